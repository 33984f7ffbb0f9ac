/*
 * Room access to the routines table, with name-ordered lists, filtering by type string and a
 * per-id LiveData lookup.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lornetor.habitify.data.model.Routine

@Dao
interface RoutineDao {
    @Query("SELECT * FROM routines ORDER BY name ASC")
    fun getAllRoutines(): LiveData<List<Routine>>

    /**
     * The type is matched exactly, so case and spelling must match the stored value.
     */
    @Query("SELECT * FROM routines WHERE type = :type ORDER BY name ASC")
    fun getRoutinesByType(type: String): LiveData<List<Routine>>

    /**
     * Emits null while no routine has this id.
     */
    @Query("SELECT * FROM routines WHERE id = :routineId")
    fun getRoutineById(routineId: String): LiveData<Routine?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(routine: Routine)

    @Update
    fun update(routine: Routine)

    @Delete
    fun delete(routine: Routine)
}
