package com.lornetor.habitify.db

import android.content.Context
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

class AndroidDatabaseDriverFactory(private val context: Context) : DatabaseDriverFactory {
    override fun createDriver(): SqlDriver {
        return try {
            // Driver class and schema are both resolved through reflection
            val driverClass = Class.forName("app.cash.sqldelight.android.driver.AndroidSqliteDriver")
            val schema = HabitLoopDatabase::class.java.getField("Schema").get(null)
            driverClass.getConstructor(
                SqlSchema::class.java,
                Context::class.java,
                String::class.java
            ).newInstance(
                schema,
                context,
                "habitloop_shared.db"
            ) as SqlDriver
        } catch (e: Exception) {
            throw IllegalStateException("Failed to create AndroidSqliteDriver: ${e.message}", e)
        }
    }
}
