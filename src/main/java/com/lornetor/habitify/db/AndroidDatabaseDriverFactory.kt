/*
 * Builds the Android SQLDelight driver for the shared habitloop database. It loads
 * AndroidSqliteDriver through reflection and calls its constructor that takes a schema, a context
 * and a file name.
 */
package com.lornetor.habitify.db

import android.content.Context
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

class AndroidDatabaseDriverFactory(private val context: Context) : DatabaseDriverFactory {
    override fun createDriver(): SqlDriver {
        return try {
            // The driver class is resolved through reflection
            val driverClass = Class.forName("app.cash.sqldelight.driver.android.AndroidSqliteDriver")
            val schema = HabitLoopDatabase.Schema
            // The constructor is looked up by these exact parameter types, so the call fails if
            // the class has no constructor with that signature.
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
            // Any failure in the class lookup, instantiation or cast is rethrown as
            // IllegalStateException, with the original exception kept as the cause.
            throw IllegalStateException("Failed to create AndroidSqliteDriver: ${e.message}", e)
        }
    }
}
