/*
 * Room access to pledge_transactions. Rows are only inserted and read; the DAO has no update or
 * delete.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornetor.habitify.data.model.PledgeTransaction

@Dao
interface PledgeTransactionDao {
    /**
     * REPLACE overwrites any transaction that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(transaction: PledgeTransaction)

    @Query("SELECT * FROM pledge_transactions ORDER BY timestamp DESC")
    fun getAllTransactions(): LiveData<List<PledgeTransaction>>

    /**
     * This query has no ORDER BY, so unlike getAllTransactions the order of rows is not defined.
     */
    @Query("SELECT * FROM pledge_transactions WHERE habitId = :habitId")
    fun getTransactionsForHabit(habitId: String): LiveData<List<PledgeTransaction>>
}
