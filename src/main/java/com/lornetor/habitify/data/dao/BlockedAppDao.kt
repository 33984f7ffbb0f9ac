/*
 * Room queries for the blocked_apps table, where each row is tied to a habit by habitId. One read
 * returns LiveData for observers. The others return plain lists for callers off the main thread,
 * and Room rejects main-thread queries unless the database builder allows them.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornetor.habitify.data.model.BlockedApp

@Dao
interface BlockedAppDao {
    @Query("SELECT * FROM blocked_apps WHERE habitId = :habitId")
    fun getBlockedAppsForHabit(habitId: String): LiveData<List<BlockedApp>>

    @Query("SELECT * FROM blocked_apps WHERE habitId = :habitId")
    fun getBlockedAppsForHabitSync(habitId: String): List<BlockedApp>

    /**
     * The subquery limits results to apps whose habit has app blocking switched on and is not
     * soft-deleted. Rows of deleted habits stay in the table and are only filtered out here.
     */
    @Query("SELECT * FROM blocked_apps WHERE habitId IN (SELECT id FROM habits WHERE appBlockingEnabled = 1 AND isDeleted = 0)")
    fun getAllBlockedAppsForEnabledHabitsSync(): List<BlockedApp>
    
    @Query("SELECT * FROM blocked_apps")
    fun getAllBlockedAppsSync(): List<BlockedApp>

    /**
     * REPLACE makes inserting a row with an existing primary key overwrite that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(blockedApp: BlockedApp)

    @Delete
    fun delete(blockedApp: BlockedApp)
    
    /**
     * This is a hard delete of every row for the habit, unlike the soft-delete flags used by the
     * habit, completion and note tables.
     */
    @Query("DELETE FROM blocked_apps WHERE habitId = :habitId")
    fun deleteAllForHabit(habitId: String)
}
