/*
 * Room access to habit_reminders. Reminders are read per habit or across all habits. Reads other
 * than lookup by id skip soft-deleted rows, and removing a habit's reminders only flags them.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lornetor.habitify.data.model.HabitReminder

@Dao
interface HabitReminderDao {
    @Query("SELECT * FROM habit_reminders WHERE habitId = :habitId AND isDeleted = 0")
    fun getRemindersForHabit(habitId: String): LiveData<List<HabitReminder>>

    /**
     * Spans every habit and keeps only reminders that are enabled and not deleted.
     */
    @Query("SELECT * FROM habit_reminders WHERE enabled = 1 AND isDeleted = 0")
    fun getAllActiveReminders(): List<HabitReminder>

    @Query("SELECT * FROM habit_reminders WHERE habitId = :habitId AND isDeleted = 0")
    fun getRemindersForHabitSync(habitId: String): List<HabitReminder>

    /**
     * There is no isDeleted filter, so a soft-deleted reminder is still returned by its id.
     */
    @Query("SELECT * FROM habit_reminders WHERE id = :reminderId LIMIT 1")
    fun getReminderById(reminderId: String): HabitReminder?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(reminder: HabitReminder)

    @Update
    fun update(reminder: HabitReminder)

    @Delete
    fun delete(reminder: HabitReminder)
    
    /**
     * Despite its name this is a soft delete: each reminder of the habit is flagged and stamped
     * with the given time, and the rows stay in the table.
     */
    @Query("UPDATE habit_reminders SET isDeleted = 1, lastUpdated = :timestamp WHERE habitId = :habitId")
    fun deleteRemindersForHabit(habitId: String, timestamp: Long)
}
