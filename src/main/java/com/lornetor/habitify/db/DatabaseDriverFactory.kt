package com.lornetor.habitify.db

import app.cash.sqldelight.db.SqlDriver

/**
 * Factory for creating SqlDrivers.
 */
interface DatabaseDriverFactory {
    fun createDriver(): SqlDriver
}
