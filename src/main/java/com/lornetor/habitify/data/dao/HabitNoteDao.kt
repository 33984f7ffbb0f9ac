/*
 * Room access to habit_notes. Reads skip soft-deleted notes, and softDelete marks a note with a
 * timestamp instead of removing it. delete still removes the row outright.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lornetor.habitify.data.model.HabitNote

@Dao
interface HabitNoteDao {
    @Query("SELECT * FROM habit_notes WHERE habitId = :habitId AND isDeleted = 0 ORDER BY createdDate DESC")
    fun getNotesForHabit(habitId: String): LiveData<List<HabitNote>>

    @Query("SELECT * FROM habit_notes WHERE id = :noteId AND isDeleted = 0")
    fun getNoteByIdSync(noteId: String): HabitNote?

    @Query("SELECT * FROM habit_notes WHERE id = :noteId AND isDeleted = 0")
    fun getNoteById(noteId: String): LiveData<HabitNote?>

    /**
     * No conflict strategy is given, so Room's default ABORT applies and inserting a note whose id
     * already exists throws rather than overwriting it.
     */
    @Insert
    fun insert(note: HabitNote)

    @Update
    fun update(note: HabitNote)

    /**
     * Keeps the row but hides it from every read in this DAO, and records the time of deletion in
     * lastUpdated.
     */
    @Query("UPDATE habit_notes SET isDeleted = 1, lastUpdated = :timestamp WHERE id = :id")
    fun softDelete(id: String, timestamp: Long)
    
    /**
     * Physically removes the row, so it leaves no soft-deleted trace.
     */
    @Delete
    fun delete(note: HabitNote)
}
