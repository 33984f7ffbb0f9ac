/*
 * Reads and writes rows of the `habits` table through a SqlDriver, mapping all 41 columns by fixed
 * position in the order the SQL lists them. The two read queries each come in two forms: one takes
 * a caller's mapper lambda, and the other builds `Habits` objects through that same path. `insert`
 * and `softDelete` change rows and then notify listeners registered on "habits", so any live
 * `Query` from the read methods re-runs. The column order in the SQL strings, the cursor indices
 * and the bind indices must all stay aligned, because nothing checks them by name.
 */
package com.lornetor.habitify.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Inherits from TransacterImpl, which supplies the `driver` used below and the `notifyQueries`
 * call that the write methods depend on to refresh observers.
 */
public class HabitsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Builds a Query that registers for changes on "habits" and returns only rows with isDeleted =
   * 0. The cursor lambda reads indices 0 to 40 in SELECT order. Columns read with `!!` throw
   * NullPointerException if the database holds NULL there, while the nullable ones pass null
   * through. For example, index 25 (costPerDay) and index 30 (pledgeAmount) are read with
   * getDouble, and every other number is read with getLong.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    name: String?,
    description: String?,
    frequency: String?,
    createdDate: Long?,
    currentStreak: Long,
    bestStreak: Long,
    unit: String?,
    goal: Long,
    habitType: String?,
    timeOfDay: String?,
    emoji: String?,
    icon: Long,
    color: Long,
    reminderEnabled: Long,
    reminderTime: String?,
    reminderSound: String?,
    encouragement: String?,
    endDateType: String?,
    endDate: Long?,
    endDays: Long,
    isPaused: Long,
    lastUpdated: Long,
    isDeleted: Long,
    quitDate: Long?,
    costPerDay: Double,
    isChallenge: Long,
    healthMetricType: String?,
    syncEnabled: Long,
    appBlockingEnabled: Long,
    pledgeAmount: Double,
    pledgeCurrency: String?,
    pledgeCharity: String?,
    isPledgeRedeemed: Long,
    frictionType: Long,
    barcodeValue: String?,
    frictionAlarmTime: String?,
    frictionAlarmTone: String?,
    isFocusTimerEnabled: Long,
    focusTimerSessions: Long,
    focusTimerDuration: Long,
  ) -> T): Query<T> = Query(158_146_306, arrayOf("habits"), driver, "Habits.sq", "selectAll", "SELECT habits.id, habits.name, habits.description, habits.frequency, habits.createdDate, habits.currentStreak, habits.bestStreak, habits.unit, habits.goal, habits.habitType, habits.timeOfDay, habits.emoji, habits.icon, habits.color, habits.reminderEnabled, habits.reminderTime, habits.reminderSound, habits.encouragement, habits.endDateType, habits.endDate, habits.endDays, habits.isPaused, habits.lastUpdated, habits.isDeleted, habits.quitDate, habits.costPerDay, habits.isChallenge, habits.healthMetricType, habits.syncEnabled, habits.appBlockingEnabled, habits.pledgeAmount, habits.pledgeCurrency, habits.pledgeCharity, habits.isPledgeRedeemed, habits.frictionType, habits.barcodeValue, habits.frictionAlarmTime, habits.frictionAlarmTone, habits.isFocusTimerEnabled, habits.focusTimerSessions, habits.focusTimerDuration FROM habits WHERE isDeleted = 0") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24),
      cursor.getDouble(25)!!,
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getDouble(30)!!,
      cursor.getString(31),
      cursor.getString(32),
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getString(35),
      cursor.getString(36),
      cursor.getString(37),
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!
    )
  }

  /**
   * Passes a lambda that forwards every value positionally into the Habits constructor. Reordering
   * either list would silently swap values of the same type, for example name and description,
   * which are both String?.
   */
  public fun selectAll(): Query<Habits> = selectAll { id, name, description, frequency,
      createdDate, currentStreak, bestStreak, unit, goal, habitType, timeOfDay, emoji, icon, color,
      reminderEnabled, reminderTime, reminderSound, encouragement, endDateType, endDate, endDays,
      isPaused, lastUpdated, isDeleted, quitDate, costPerDay, isChallenge, healthMetricType,
      syncEnabled, appBlockingEnabled, pledgeAmount, pledgeCurrency, pledgeCharity, isPledgeRedeemed,
      frictionType, barcodeValue, frictionAlarmTime, frictionAlarmTone, isFocusTimerEnabled,
      focusTimerSessions, focusTimerDuration ->
    Habits(
      id,
      name,
      description,
      frequency,
      createdDate,
      currentStreak,
      bestStreak,
      unit,
      goal,
      habitType,
      timeOfDay,
      emoji,
      icon,
      color,
      reminderEnabled,
      reminderTime,
      reminderSound,
      encouragement,
      endDateType,
      endDate,
      endDays,
      isPaused,
      lastUpdated,
      isDeleted,
      quitDate,
      costPerDay,
      isChallenge,
      healthMetricType,
      syncEnabled,
      appBlockingEnabled,
      pledgeAmount,
      pledgeCurrency,
      pledgeCharity,
      isPledgeRedeemed,
      frictionType,
      barcodeValue,
      frictionAlarmTime,
      frictionAlarmTone,
      isFocusTimerEnabled,
      focusTimerSessions,
      focusTimerDuration
    )
  }

  /**
   * Uses the same column mapping as selectAll but runs through SelectByIdQuery so the id is bound
   * as a parameter. Its SQL has no isDeleted filter, so a soft-deleted row is still returned.
   * Because of LIMIT 1 the result has zero or one row.
   */
  public fun <T : Any> selectById(id: String, mapper: (
    id: String,
    name: String?,
    description: String?,
    frequency: String?,
    createdDate: Long?,
    currentStreak: Long,
    bestStreak: Long,
    unit: String?,
    goal: Long,
    habitType: String?,
    timeOfDay: String?,
    emoji: String?,
    icon: Long,
    color: Long,
    reminderEnabled: Long,
    reminderTime: String?,
    reminderSound: String?,
    encouragement: String?,
    endDateType: String?,
    endDate: Long?,
    endDays: Long,
    isPaused: Long,
    lastUpdated: Long,
    isDeleted: Long,
    quitDate: Long?,
    costPerDay: Double,
    isChallenge: Long,
    healthMetricType: String?,
    syncEnabled: Long,
    appBlockingEnabled: Long,
    pledgeAmount: Double,
    pledgeCurrency: String?,
    pledgeCharity: String?,
    isPledgeRedeemed: Long,
    frictionType: Long,
    barcodeValue: String?,
    frictionAlarmTime: String?,
    frictionAlarmTone: String?,
    isFocusTimerEnabled: Long,
    focusTimerSessions: Long,
    focusTimerDuration: Long,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24),
      cursor.getDouble(25)!!,
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getDouble(30)!!,
      cursor.getString(31),
      cursor.getString(32),
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getString(35),
      cursor.getString(36),
      cursor.getString(37),
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!
    )
  }

  /**
   * The first lambda parameter is named id_ because the method's own `id` argument is already in
   * scope. id_ is the value read from the row, and that is what goes into Habits.
   */
  public fun selectById(id: String): Query<Habits> = selectById(id) { id_, name, description,
      frequency, createdDate, currentStreak, bestStreak, unit, goal, habitType, timeOfDay, emoji,
      icon, color, reminderEnabled, reminderTime, reminderSound, encouragement, endDateType, endDate,
      endDays, isPaused, lastUpdated, isDeleted, quitDate, costPerDay, isChallenge, healthMetricType,
      syncEnabled, appBlockingEnabled, pledgeAmount, pledgeCurrency, pledgeCharity, isPledgeRedeemed,
      frictionType, barcodeValue, frictionAlarmTime, frictionAlarmTone, isFocusTimerEnabled,
      focusTimerSessions, focusTimerDuration ->
    Habits(
      id_,
      name,
      description,
      frequency,
      createdDate,
      currentStreak,
      bestStreak,
      unit,
      goal,
      habitType,
      timeOfDay,
      emoji,
      icon,
      color,
      reminderEnabled,
      reminderTime,
      reminderSound,
      encouragement,
      endDateType,
      endDate,
      endDays,
      isPaused,
      lastUpdated,
      isDeleted,
      quitDate,
      costPerDay,
      isChallenge,
      healthMetricType,
      syncEnabled,
      appBlockingEnabled,
      pledgeAmount,
      pledgeCurrency,
      pledgeCharity,
      isPledgeRedeemed,
      frictionType,
      barcodeValue,
      frictionAlarmTime,
      frictionAlarmTone,
      isFocusTimerEnabled,
      focusTimerSessions,
      focusTimerDuration
    )
  }

  /**
   * Writes every column from the given Habits, including isDeleted. Passing isDeleted = 0
   * therefore brings a soft-deleted row back. With INSERT OR REPLACE, SQLite removes any existing
   * row that conflicts on a unique key before inserting, so the same call serves for both create
   * and update.
   */
  public fun insert(habits: Habits) {
    // The trailing 41 is the number of bound parameters. It must equal both the count of ?
    // placeholders and the count of bind calls. The same identifier is passed to notifyQueries
    // below.
    driver.execute(-733_919_268, """
        |INSERT OR REPLACE INTO habits (id, name, description, frequency, createdDate, currentStreak, bestStreak, unit, goal, habitType, timeOfDay, emoji, icon, color, reminderEnabled, reminderTime, reminderSound, encouragement, endDateType, endDate, endDays, isPaused, lastUpdated, isDeleted, quitDate, costPerDay, isChallenge, healthMetricType, syncEnabled, appBlockingEnabled, pledgeAmount, pledgeCurrency, pledgeCharity, isPledgeRedeemed, frictionType, barcodeValue, frictionAlarmTime, frictionAlarmTone, isFocusTimerEnabled, focusTimerSessions, focusTimerDuration) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 41) {
          // Bind indices are zero-based and follow the column list. A null nullable value is bound
          // as SQL NULL.
          bindString(0, habits.id)
          bindString(1, habits.name)
          bindString(2, habits.description)
          bindString(3, habits.frequency)
          bindLong(4, habits.createdDate)
          bindLong(5, habits.currentStreak)
          bindLong(6, habits.bestStreak)
          bindString(7, habits.unit)
          bindLong(8, habits.goal)
          bindString(9, habits.habitType)
          bindString(10, habits.timeOfDay)
          bindString(11, habits.emoji)
          bindLong(12, habits.icon)
          bindLong(13, habits.color)
          bindLong(14, habits.reminderEnabled)
          bindString(15, habits.reminderTime)
          bindString(16, habits.reminderSound)
          bindString(17, habits.encouragement)
          bindString(18, habits.endDateType)
          bindLong(19, habits.endDate)
          bindLong(20, habits.endDays)
          bindLong(21, habits.isPaused)
          bindLong(22, habits.lastUpdated)
          bindLong(23, habits.isDeleted)
          bindLong(24, habits.quitDate)
          // costPerDay and pledgeAmount are the only two Double columns, so they are the only ones
          // bound with bindDouble, at indices 25 and 30.
          bindDouble(25, habits.costPerDay)
          bindLong(26, habits.isChallenge)
          bindString(27, habits.healthMetricType)
          bindLong(28, habits.syncEnabled)
          bindLong(29, habits.appBlockingEnabled)
          bindDouble(30, habits.pledgeAmount)
          bindString(31, habits.pledgeCurrency)
          bindString(32, habits.pledgeCharity)
          bindLong(33, habits.isPledgeRedeemed)
          bindLong(34, habits.frictionType)
          bindString(35, habits.barcodeValue)
          bindString(36, habits.frictionAlarmTime)
          bindString(37, habits.frictionAlarmTone)
          bindLong(38, habits.isFocusTimerEnabled)
          bindLong(39, habits.focusTimerSessions)
          bindLong(40, habits.focusTimerDuration)
        }
    // Emitting "habits" signals every Query listening on that table, including selectAll and
    // SelectByIdQuery instances. Without this call, observers would keep showing results from
    // before the write.
    notifyQueries(-733_919_268) { emit ->
      emit("habits")
    }
  }

  /**
   * Marks the row as deleted and stamps lastUpdated instead of removing it, so selectAll stops
   * returning it while selectById still can. If no row has the given id, zero rows are updated and
   * no error is raised. Binding follows placeholder order: lastUpdated goes to index 0 and id to
   * index 1, which is the reverse of the natural "which row, then what" reading.
   */
  public fun softDelete(lastUpdated: Long, id: String) {
    driver.execute(1_668_504_088, """UPDATE habits SET isDeleted = 1, lastUpdated = ? WHERE id = ?""", 2) {
          bindLong(0, lastUpdated)
          bindString(1, id)
        }
    // Notifies the same table as insert, so a selectAll observer re-runs and drops the row just
    // flagged.
    notifyQueries(1_668_504_088) { emit ->
      emit("habits")
    }
  }

  /**
   * A dedicated Query subclass is needed because this query has a bound parameter. The id is held
   * so that each execute, including a re-run after a change notification, binds it again.
   * Listeners register on the whole table, so a write to any habit, not just this id, triggers a
   * re-run.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the "habits" key, which is the same key that insert and softDelete emit, so
     * those writes reach this listener.
     */
    public override fun addListener(listener: Listener) {
      driver.addListener("habits", listener = listener)
    }

    public override fun removeListener(listener: Listener) {
      driver.removeListener("habits", listener = listener)
    }

    /**
     * Runs the SELECT with one bound parameter and hands the cursor to the mapper supplied by the
     * Query machinery. That mapper in turn applies the row mapper given to the constructor.
     */
    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(607_609_489, """
    |SELECT habits.id, habits.name, habits.description, habits.frequency, habits.createdDate, habits.currentStreak, habits.bestStreak, habits.unit, habits.goal, habits.habitType, habits.timeOfDay, habits.emoji, habits.icon, habits.color, habits.reminderEnabled, habits.reminderTime, habits.reminderSound, habits.encouragement, habits.endDateType, habits.endDate, habits.endDays, habits.isPaused, habits.lastUpdated, habits.isDeleted, habits.quitDate, habits.costPerDay, habits.isChallenge, habits.healthMetricType, habits.syncEnabled, habits.appBlockingEnabled, habits.pledgeAmount, habits.pledgeCurrency, habits.pledgeCharity, habits.isPledgeRedeemed, habits.frictionType, habits.barcodeValue, habits.frictionAlarmTime, habits.frictionAlarmTone, habits.isFocusTimerEnabled, habits.focusTimerSessions, habits.focusTimerDuration FROM habits WHERE id = ? LIMIT 1
    """.trimMargin(), mapper, 1) {
      // Index 0 fills the single ? in WHERE id = ?.
      bindString(0, id)
    }

    /**
     * Returns a fixed label naming the source file and query, which appears when the Query is
     * printed or logged.
     */
    public override fun toString(): String = "Habits.sq:selectById"
  }
}
