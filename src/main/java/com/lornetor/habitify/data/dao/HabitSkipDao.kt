/*
 * Declares the Room operations for skip records: insert replaces on conflict, delete matches the
 * given entry, and three reads return skips for one habit or for all habits, either as observable
 * LiveData or as a blocking list.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornetor.habitify.data.model.HabitSkipEntry

@Dao
interface HabitSkipDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entry: HabitSkipEntry)

    @Delete
    fun delete(entry: HabitSkipEntry)

    @Query("SELECT * FROM habit_skip_entries WHERE habitId = :habitId")
    fun getSkipsForHabit(habitId: String): LiveData<List<HabitSkipEntry>>

    @Query("SELECT * FROM habit_skip_entries WHERE habitId = :habitId")
    fun getSkipsForHabitSync(habitId: String): List<HabitSkipEntry>

    @Query("SELECT * FROM habit_skip_entries")
    fun getAllSkips(): LiveData<List<HabitSkipEntry>>
}
