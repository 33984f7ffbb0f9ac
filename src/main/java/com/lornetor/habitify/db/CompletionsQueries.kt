/*
 * Reads and writes rows of the completions table through a SqlDriver, returning reads as
 * observable Query objects and running writes as plain statements. Each read maps the seven
 * columns, in a fixed order, either through a caller's mapper or into Completions. After each
 * write, listeners on the completions table are notified so those queries can run again. Rows are
 * never removed: deletion sets isDeleted to 1 and stamps lastUpdated, and both reads keep only
 * rows with isDeleted = 0.
 */
package com.lornetor.habitify.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class CompletionsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor positions 0 to 6 follow the SELECT column order; every column except completionDate and
   * note is asserted non-null with !!, so a null there throws while mapping.
   */
  public fun <T : Any> selectByHabitId(habitId: String, mapper: (
    id: String,
    habitId: String,
    completionDate: Long?,
    value: Double,
    note: String?,
    lastUpdated: Long,
    isDeleted: Long,
  ) -> T): Query<T> = SelectByHabitIdQuery(habitId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getDouble(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!
    )
  }

  /**
   * The trailing underscores keep the lambda parameters from shadowing the outer habitId parameter
   * and the value_ property name.
   */
  public fun selectByHabitId(habitId: String): Query<Completions> = selectByHabitId(habitId) {
      id, habitId_, completionDate, value_, note, lastUpdated, isDeleted ->
    Completions(
      id,
      habitId_,
      completionDate,
      value_,
      note,
      lastUpdated,
      isDeleted
    )
  }

  /**
   * This query binds no arguments, so it is built with the library's Query factory and keyed to
   * the completions table for change notification.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    habitId: String,
    completionDate: Long?,
    value: Double,
    note: String?,
    lastUpdated: Long,
    isDeleted: Long,
  ) -> T): Query<T> = Query(1829397910, arrayOf("completions"), driver, "Completions.sq",
      "selectAll",
      "SELECT completions.id, completions.habitId, completions.completionDate, completions.value, completions.note, completions.lastUpdated, completions.isDeleted FROM completions WHERE isDeleted = 0") {
      cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getDouble(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!
    )
  }

  public fun selectAll(): Query<Completions> = selectAll { id, habitId, completionDate, value_,
      note, lastUpdated, isDeleted ->
    Completions(
      id,
      habitId,
      completionDate,
      value_,
      note,
      lastUpdated,
      isDeleted
    )
  }

  /**
   * On a conflict with an existing row, INSERT OR REPLACE replaces that row instead of failing, so
   * this also serves as an update. The caller's isDeleted is written as given, so inserting with 1
   * hides the row from both reads.
   */
  public fun insert(completions: Completions): Unit {
    driver.execute(-2090358328,
        """INSERT OR REPLACE INTO completions (id, habitId, completionDate, value, note, lastUpdated, isDeleted) VALUES (?, ?, ?, ?, ?, ?, ?)""",
        7) {
          bindString(0, completions.id)
          bindString(1, completions.habitId)
          bindLong(2, completions.completionDate)
          bindDouble(3, completions.value_)
          bindString(4, completions.note)
          bindLong(5, completions.lastUpdated)
          bindLong(6, completions.isDeleted)
        }
    // Without this call, queries listening on completions would keep returning stale results after
    // the write.
    notifyQueries(-2090358328) { emit -> emit("completions") }
  }

  public fun softDelete(lastUpdated: Long, id: String): Unit {
    driver.execute(1937696260,
        """UPDATE completions SET isDeleted = 1, lastUpdated = ? WHERE id = ?""",
        2) {
          bindLong(0, lastUpdated)
          bindString(1, id)
        }
    notifyQueries(1937696260) { emit -> emit("completions") }
  }

  /**
   * Marks every completion of one habit as deleted in one statement and gives them all the same
   * lastUpdated; if no rows match, nothing changes and no error is raised.
   */
  public fun softDeleteByHabitId(lastUpdated: Long, habitId: String): Unit {
    driver.execute(1173989300,
        """UPDATE completions SET isDeleted = 1, lastUpdated = ? WHERE habitId = ?""",
        2) {
          bindLong(0, lastUpdated)
          bindString(1, habitId)
        }
    notifyQueries(1173989300) { emit -> emit("completions") }
  }

  /**
   * Keeps habitId so that each run binds it again. Listeners attach to the whole completions
   * table, so a write for any habit re-runs this query.
   */
  private inner class SelectByHabitIdQuery<out T : Any>(
    public val habitId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("completions", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("completions", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-415151731,
        """SELECT completions.id, completions.habitId, completions.completionDate, completions.value, completions.note, completions.lastUpdated, completions.isDeleted FROM completions WHERE habitId = ? AND isDeleted = 0""",
        mapper, 1) {
      bindString(0, habitId)
    }

    override fun toString(): String = "Completions.sq:selectByHabitId"
  }
}
