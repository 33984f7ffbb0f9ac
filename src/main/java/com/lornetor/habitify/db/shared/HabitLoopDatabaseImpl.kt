/*
 * Builds the database object on one SqlDriver and hands that same driver to the completions,
 * habits and routines query classes. It also carries the schema used to set up storage.
 * Schema.create runs three CREATE TABLE statements in order and reports version 1. Schema.migrate
 * returns QueryResult.Unit without running any statement.
 */
package com.lornetor.habitify.db.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.lornetor.habitify.db.CompletionsQueries
import com.lornetor.habitify.db.HabitLoopDatabase
import com.lornetor.habitify.db.HabitsQueries
import com.lornetor.habitify.db.RoutinesQueries

/**
 * All three query properties are built from the constructor's driver. Notifications from one query
 * class therefore reach listeners that queries registered on that same driver.
 */
internal class HabitLoopDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), HabitLoopDatabase {
  public override val completionsQueries: CompletionsQueries = CompletionsQueries(driver)

  public override val habitsQueries: HabitsQueries = HabitsQueries(driver)

  public override val routinesQueries: RoutinesQueries = RoutinesQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 1

    // trimMargin strips each line's leading | before the SQL is sent. None of the tables declares
    // a foreign key, so their creation order is not forced by references.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      driver.execute(null, """
          |CREATE TABLE completions (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    habitId TEXT NOT NULL,
          |    completionDate INTEGER, -- epoch millis
          |    value REAL NOT NULL DEFAULT 1.0,
          |    note TEXT,
          |    lastUpdated INTEGER NOT NULL,
          |    isDeleted INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Many NOT NULL columns have a DEFAULT, so an insert that leaves them out still succeeds.
      // lastUpdated has no default and must always be supplied.
      driver.execute(null, """
          |CREATE TABLE habits (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    name TEXT,
          |    description TEXT,
          |    frequency TEXT,
          |    createdDate INTEGER, -- stored as epoch millis (Long)
          |    currentStreak INTEGER NOT NULL DEFAULT 0,
          |    bestStreak INTEGER NOT NULL DEFAULT 0,
          |    unit TEXT,
          |    goal INTEGER NOT NULL DEFAULT 0,
          |    habitType TEXT,
          |    timeOfDay TEXT,
          |    emoji TEXT,
          |    icon INTEGER NOT NULL DEFAULT 0,
          |    color INTEGER NOT NULL DEFAULT 0,
          |    reminderEnabled INTEGER NOT NULL DEFAULT 0,
          |    reminderTime TEXT,
          |    reminderSound TEXT,
          |    encouragement TEXT,
          |    endDateType TEXT,
          |    endDate INTEGER,
          |    endDays INTEGER NOT NULL DEFAULT 0,
          |    isPaused INTEGER NOT NULL DEFAULT 0,
          |    lastUpdated INTEGER NOT NULL,
          |    isDeleted INTEGER NOT NULL DEFAULT 0,
          |    quitDate INTEGER,
          |    costPerDay REAL NOT NULL DEFAULT 0.0,
          |    isChallenge INTEGER NOT NULL DEFAULT 0,
          |    healthMetricType TEXT DEFAULT 'none',
          |    syncEnabled INTEGER NOT NULL DEFAULT 1,
          |    appBlockingEnabled INTEGER NOT NULL DEFAULT 0,
          |    pledgeAmount REAL NOT NULL DEFAULT 0.0,
          |    pledgeCurrency TEXT DEFAULT 'USD',
          |    pledgeCharity TEXT DEFAULT '',
          |    isPledgeRedeemed INTEGER NOT NULL DEFAULT 0,
          |    frictionType INTEGER NOT NULL DEFAULT 0,
          |    barcodeValue TEXT DEFAULT '',
          |    frictionAlarmTime TEXT DEFAULT '',
          |    frictionAlarmTone TEXT DEFAULT '',
          |    isFocusTimerEnabled INTEGER NOT NULL DEFAULT 0,
          |    focusTimerSessions INTEGER NOT NULL DEFAULT 4,
          |    focusTimerDuration INTEGER NOT NULL DEFAULT 25
          |)
          """.trimMargin(), 0)
      // habitIds is plain TEXT holding a JSON array. The database neither parses it nor checks
      // that the ids exist in habits.
      driver.execute(null, """
          |CREATE TABLE routines (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    name TEXT,
          |    type TEXT,
          |    habitIds TEXT, -- JSON array of habitId strings
          |    lastUpdated INTEGER NOT NULL,
          |    isDeleted INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // Returns without executing anything, whatever oldVersion, newVersion or callbacks are passed.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
