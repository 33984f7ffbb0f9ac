/*
 * Room queries for the completions table. Almost every read hides soft-deleted rows through
 * isDeleted = 0. Deletions set that flag and bump lastUpdated, and getCompletionsModifiedSince
 * returns rows by lastUpdated alone, so a sync pass sees both edits and deletions. Range and day
 * queries compare completionDate numerically.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornetor.habitify.data.model.CompletionEntry
import java.util.Date

@Dao
interface CompletionDao {
    @Query("SELECT * FROM completions WHERE habitId = :habitId AND isDeleted = 0 ORDER BY completionDate DESC")
    fun getCompletionsForHabit(habitId: String): LiveData<List<CompletionEntry>>

    /**
     * BETWEEN includes both endpoints, so an entry stamped exactly at endDate is included.
     */
    @Query("SELECT * FROM completions WHERE habitId = :habitId AND isDeleted = 0 AND completionDate BETWEEN :startDate AND :endDate")
    fun getCompletionsInRange(habitId: String, startDate: Date, endDate: Date): LiveData<List<CompletionEntry>>

    /**
     * Same filter as the LiveData range query, but it returns a single entry. When several rows
     * match, only the first one Room reads is returned, and null is returned when none match.
     */
    @Query("SELECT * FROM completions WHERE habitId = :habitId AND isDeleted = 0 AND completionDate BETWEEN :startDate AND :endDate")
    fun getCompletionInRangeSync(habitId: String, startDate: Date, endDate: Date): CompletionEntry?

    @Query("SELECT * FROM completions WHERE habitId = :habitId AND isDeleted = 0 AND completionDate >= :startDate AND completionDate < :startDate + 86400000")
    fun getCompletionsForDateSync(habitId: String, startDate: Date): List<CompletionEntry>

    /**
     * The upper bound adds 86400000 ms (24 hours) to date. If date is a midnight in epoch
     * milliseconds, for example 0, the query matches 0 through 86399999 and returns at most one
     * row.
     */
    @Query("SELECT * FROM completions WHERE habitId = :habitId AND isDeleted = 0 AND completionDate >= :date AND completionDate < :date + 86400000 LIMIT 1")
    fun getCompletionForDate(habitId: String, date: Date): CompletionEntry?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entry: CompletionEntry)

    /**
     * This is a physical delete by primary key. softDelete keeps the row so it can still be
     * synced.
     */
    @Delete
    fun delete(entry: CompletionEntry)
    
    /**
     * Soft-deleted rows are excluded from this count.
     */
    @Query("SELECT COUNT(*) FROM completions WHERE isDeleted = 0")
    fun getTotalCompletionsCount(): LiveData<Int>

    @Query("SELECT * FROM completions WHERE isDeleted = 0")
    fun getAllCompletions(): LiveData<List<CompletionEntry>>

    @Query("SELECT * FROM completions WHERE isDeleted = 0")
    fun getAllCompletionsSync(): List<CompletionEntry>

    /**
     * There is no isDeleted filter, so soft-deleted rows are returned too. The comparison is
     * strictly greater, so a row whose lastUpdated equals timestamp is skipped.
     */
    @Query("SELECT * FROM completions WHERE lastUpdated > :timestamp")
    fun getCompletionsModifiedSince(timestamp: Long): List<CompletionEntry>

    /**
     * Bumping lastUpdated together with the flag is what makes the deletion show up in
     * getCompletionsModifiedSince.
     */
    @Query("UPDATE completions SET isDeleted = 1, lastUpdated = :timestamp WHERE id = :entryId")
    fun softDelete(entryId: String, timestamp: Long)

    /**
     * This flags every completion of the habit, whether or not it was already deleted, and all of
     * them get the same timestamp.
     */
    @Query("UPDATE completions SET isDeleted = 1, lastUpdated = :timestamp WHERE habitId = :habitId")
    fun softDeleteByHabitId(habitId: String, timestamp: Long)

    /**
     * Unlike the other range queries, this one spans all habits. Both bounds are inclusive.
     */
    @Query("SELECT * FROM completions WHERE isDeleted = 0 AND completionDate BETWEEN :startDate AND :endDate")
    fun getCompletionsForDate(startDate: Date, endDate: Date): List<CompletionEntry>
}
