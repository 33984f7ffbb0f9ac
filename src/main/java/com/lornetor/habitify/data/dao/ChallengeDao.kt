/*
 * Room access to the challenges table. A locally generated integer id sits alongside an optional
 * serverId, so a challenge that is already stored can be found by its server key before it is
 * inserted or updated.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lornetor.habitify.data.model.Challenge

@Dao
interface ChallengeDao {
    @Query("SELECT * FROM challenges ORDER BY id DESC")
    fun getAllChallenges(): LiveData<List<Challenge>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(challenge: Challenge): Long

    @Update
    fun update(challenge: Challenge)

    @Delete
    fun delete(challenge: Challenge)
    
    /**
     * Yields the first matching row, or null when no challenge carries that serverId.
     */
    @Query("SELECT * FROM challenges WHERE serverId = :serverId LIMIT 1")
    fun getByServerId(serverId: String): Challenge?

    @Query("SELECT COUNT(*) FROM challenges")
    fun getChallengeCountSync(): Int
}
