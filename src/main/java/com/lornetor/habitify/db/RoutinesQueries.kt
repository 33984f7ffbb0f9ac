/*
 * Runs SQL on the routines table through a SqlDriver: a select by type that skips rows marked
 * deleted, an upsert of a whole row, and an update of name, habitIds and lastUpdated by id.
 * Selects return a Query that turns each cursor row into a value through a mapper the caller
 * supplies. The overload without a mapper builds Routines. Both writes call notifyQueries with the
 * table name "routines", the same name SelectByTypeQuery uses when it registers listeners. Live
 * select queries therefore re-run after each write.
 */
package com.lornetor.habitify.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class RoutinesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Column indices 0 to 5 follow the SELECT column order. The id, lastUpdated and isDeleted
   * columns are read with !! because the schema declares them NOT NULL.
   */
  public fun <T : Any> selectByType(type: String?, mapper: (
    id: String,
    name: String?,
    type: String?,
    habitIds: String?,
    lastUpdated: Long,
    isDeleted: Long,
  ) -> T): Query<T> = SelectByTypeQuery(type) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!
    )
  }

  public fun selectByType(type: String?): Query<Routines> = selectByType(type) { id, name,
      type_, habitIds, lastUpdated, isDeleted ->
    Routines(
      id,
      name,
      type_,
      habitIds,
      lastUpdated,
      isDeleted
    )
  }

  public fun insert(routines: Routines) {
    // INSERT OR REPLACE replaces the row that already has the same id instead of failing on the
    // primary key.
    driver.execute(1_209_573_644, """INSERT OR REPLACE INTO routines (id, name, type, habitIds, lastUpdated, isDeleted) VALUES (?, ?, ?, ?, ?, ?)""", 6) {
          bindString(0, routines.id)
          bindString(1, routines.name)
          bindString(2, routines.type)
          bindString(3, routines.habitIds)
          bindLong(4, routines.lastUpdated)
          bindLong(5, routines.isDeleted)
        }
    notifyQueries(1_209_573_644) { emit ->
      emit("routines")
    }
  }

  public fun update(
    name: String?,
    habitIds: String?,
    lastUpdated: Long,
    id: String,
  ) {
    driver.execute(1_554_519_836, """UPDATE routines SET name = ?, habitIds = ?, lastUpdated = ? WHERE id = ?""",
        4) {
      bindString(0, name)
      bindString(1, habitIds)
      bindLong(2, lastUpdated)
      bindString(3, id)
    }
    notifyQueries(1_554_519_836) { emit ->
      emit("routines")
    }
  }

  private inner class SelectByTypeQuery<out T : Any>(
    public val type: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("routines", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("routines", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT routines.id, routines.name, routines.type, routines.habitIds, routines.lastUpdated, routines.isDeleted FROM routines WHERE type ${ if (type == null) "IS" else "=" } ? AND isDeleted = 0""",
        mapper, 1) {
      bindString(0, type)
    }

    override fun toString(): String = "Routines.sq:selectByType"
  }
}
