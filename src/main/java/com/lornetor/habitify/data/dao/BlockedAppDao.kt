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
    @Query("SELECT * FROM blocked_apps WHERE habit_id = :habitId")
    fun getBlockedAppsForHabit(habitId: String): LiveData<List<BlockedApp>>

    @Query("SELECT * FROM blocked_apps WHERE habit_id = :habitId")
    fun getBlockedAppsForHabitSync(habitId: String): List<BlockedApp>

    @Query("SELECT * FROM blocked_apps WHERE habit_id IN (SELECT id FROM habits WHERE is_app_blocking_enabled = 1)")
    fun getAllBlockedAppsForEnabledHabitsSync(): List<BlockedApp>
    
    @Query("SELECT * FROM blocked_apps")
    fun getAllBlockedAppsSync(): List<BlockedApp>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(blockedApp: BlockedApp)

    @Delete
    fun delete(blockedApp: BlockedApp)
    
    @Query("DELETE FROM blocked_apps WHERE habit_id = :habitId")
    fun deleteAllForHabit(habitId: String)
}
