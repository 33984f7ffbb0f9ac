/*
 * Room access to the friends table. It offers a name-ordered LiveData list, an unordered snapshot,
 * a lookup by contact string and a status-only update keyed by integer id.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lornetor.habitify.data.model.Friend

@Dao
interface FriendDao {
    @Query("SELECT * FROM friends ORDER BY name ASC")
    fun getAllFriends(): LiveData<List<Friend>>

    @Query("SELECT * FROM friends")
    fun getAllFriendsSync(): List<Friend>

    /**
     * REPLACE means that inserting a friend whose primary key already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(friend: Friend)

    @Update
    fun update(friend: Friend)

    @Delete
    fun delete(friend: Friend)

    /**
     * Returns the first friend with exactly this contact string, or null if there is none.
     */
    @Query("SELECT * FROM friends WHERE contactInfo = :contact LIMIT 1")
    fun getByContactInfo(contact: String): Friend?

    @Query("SELECT * FROM friends WHERE status = :status")
    fun getFriendsByStatus(status: String): LiveData<List<Friend>>

    /**
     * Changes only the status column. If no row has this id, nothing happens and no error is
     * raised.
     */
    @Query("UPDATE friends SET status = :status WHERE id = :id")
    fun updateStatus(id: Int, status: String)
}
