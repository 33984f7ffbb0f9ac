/*
 * Room access to skip-credit packs. A pack counts as active while remainingAmount is above zero
 * and its expiry is unset or later than the time the query runs. clearAllowances resets team and
 * habit allocation on every pack at once.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lornetor.habitify.data.model.SkipCreditPack

@Dao
interface SkipCreditDao {
    /**
     * With the default ABORT strategy, inserting a pack whose key already exists throws.
     */
    @Insert
    fun insert(pack: SkipCreditPack)

    @Update
    fun update(pack: SkipCreditPack)

    @Delete
    fun delete(pack: SkipCreditPack)

    // Packs that still have skips and whose expiry (epoch millis) is unset or lies in the future
    @Query("SELECT * FROM skip_credit_packs WHERE remainingAmount > 0 AND (expiryDate IS NULL OR expiryDate > strftime('%s', 'now') * 1000)")
    fun getActivePacksSync(): List<SkipCreditPack>

    /**
     * strftime('%s','now') gives SQLite's current Unix seconds, and multiplying by 1000 compares
     * it with millisecond expiries. Because "now" is read only when the query runs, this LiveData
     * keeps showing a pack after it expires until a table change makes Room re-run the query.
     */
    @Query("SELECT * FROM skip_credit_packs WHERE remainingAmount > 0 AND (expiryDate IS NULL OR expiryDate > strftime('%s', 'now') * 1000)")
    fun getActivePacks(): LiveData<List<SkipCreditPack>>

    /**
     * SQLite sorts NULL as the smallest value, so packs with no expiry come last in this
     * descending order.
     */
    @Query("SELECT * FROM skip_credit_packs ORDER BY expiryDate DESC")
    fun getAllPacks(): LiveData<List<SkipCreditPack>>

    @Query("SELECT * FROM skip_credit_packs ORDER BY expiryDate DESC")
    fun getAllPacksSync(): List<SkipCreditPack>
    
    /**
     * This has no WHERE clause, so every pack loses its team allowance and habit allocation,
     * including used-up and expired ones.
     */
    @Query("UPDATE skip_credit_packs SET allowedInTeam = 0, allocatedToHabitId = NULL")
    fun clearAllowances()
}
