/*
 * Exposes the implementation through extensions on KClass<HabitLoopDatabase>: schema returns the
 * shared Schema object, and newInstance wraps the given driver in HabitLoopDatabaseImpl.
 */
package com.lornetor.habitify.db.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.lornetor.habitify.db.HabitLoopDatabase
import kotlin.reflect.KClass

internal val KClass<HabitLoopDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = HabitLoopDatabaseImpl.Schema

internal fun KClass<HabitLoopDatabase>.newInstance(driver: SqlDriver): HabitLoopDatabase =
    HabitLoopDatabaseImpl(driver)
