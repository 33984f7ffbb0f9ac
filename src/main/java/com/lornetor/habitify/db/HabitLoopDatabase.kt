/*
 * Declares the database entry point as a Transacter exposing three query groups. Its companion
 * supplies the schema and a constructor-style invoke, both delegating to the schema and
 * newInstance extensions on the interface's class.
 */
package com.lornetor.habitify.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.lornetor.habitify.db.shared.schema
import com.lornetor.habitify.db.shared.newInstance

public interface HabitLoopDatabase : Transacter {
  public val completionsQueries: CompletionsQueries

  public val habitsQueries: HabitsQueries

  public val routinesQueries: RoutinesQueries

  public companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = HabitLoopDatabase::class.schema

    public operator fun invoke(driver: SqlDriver): HabitLoopDatabase =
        HabitLoopDatabase::class.newInstance(driver)
  }
}
