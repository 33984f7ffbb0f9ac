/*
 * Room queries for the habits table. Reads hide soft-deleted rows through isDeleted = 0 and list
 * the newest createdDate first. softDelete sets the flag and stamps lastUpdated, and
 * getHabitsModifiedSince filters on lastUpdated alone, so a sync pass picks up both edits and
 * deletions.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lornetor.habitify.data.model.Habit

@Dao
interface HabitDao {
    @Query("SELECT * FROM habits WHERE isDeleted = 0 ORDER BY createdDate DESC")
    fun getAllHabits(): LiveData<List<Habit>>

    @Query("SELECT * FROM habits WHERE isDeleted = 0 ORDER BY createdDate DESC")
    fun getAllHabitsSync(): List<Habit>

    /**
     * Emits null while the id is missing or the habit is soft-deleted.
     */
    @Query("SELECT * FROM habits WHERE id = :habitId AND isDeleted = 0 LIMIT 1")
    fun getHabitById(habitId: String): LiveData<Habit?>

    @Query("SELECT * FROM habits WHERE id = :habitId AND isDeleted = 0 LIMIT 1")
    fun getHabitByIdSync(habitId: String): Habit?

    @Query("SELECT * FROM habits WHERE name = :habitName AND isDeleted = 0 LIMIT 1")
    fun getHabitByName(habitName: String): LiveData<Habit?>

    /**
     * The query is identical to getAllHabitsSync, so both return the same non-deleted list in the
     * same order.
     */
    @Query("SELECT * FROM habits WHERE isDeleted = 0 ORDER BY createdDate DESC")
    fun getActiveHabitsList(): List<Habit>

    /**
     * Returns just one arbitrary qualifying habit, which is enough to answer whether any live
     * habit has app blocking on. It returns null if none does.
     */
    @Query("SELECT * FROM habits WHERE appBlockingEnabled = 1 AND isDeleted = 0 LIMIT 1")
    fun getAnyAppBlockingEnabledHabitSync(): Habit?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(habit: Habit)

    @Update
    fun update(habit: Habit)

    @Delete
    fun delete(habit: Habit)

    /**
     * A soft delete: the row stays in the table and only disappears from the isDeleted = 0 reads.
     */
    @Query("UPDATE habits SET isDeleted = 1, lastUpdated = :timestamp WHERE id = :habitId")
    fun softDelete(habitId: String, timestamp: Long)

    @Query("SELECT COUNT(*) FROM habits WHERE isDeleted = 0")
    fun getTotalHabitsCount(): LiveData<Int>

    /**
     * Soft-deleted habits are included here. The comparison is strictly greater, so a timestamp
     * equal to lastUpdated does not match.
     */
    @Query("SELECT * FROM habits WHERE lastUpdated > :timestamp")
    fun getHabitsModifiedSince(timestamp: Long): List<Habit>
}
