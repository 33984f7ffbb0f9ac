/*
 * Room access to wallets keyed by a string id, with a LiveData read, a synchronous read, a
 * replacing insert and an update.
 */
package com.lornetor.habitify.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lornetor.habitify.data.model.Wallet

@Dao
interface WalletDao {
    /**
     * Emits null while no wallet has this id.
     */
    @Query("SELECT * FROM wallets WHERE id = :id")
    fun getWallet(id: String): LiveData<Wallet?>

    @Query("SELECT * FROM wallets WHERE id = :id")
    fun getWalletSync(id: String): Wallet?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(wallet: Wallet)

    @Update
    fun update(wallet: Wallet)
}
