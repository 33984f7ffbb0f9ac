package com.lornetor.habitify.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.lornetor.habitify.data.model.SkipCreditPack
import com.lornetor.habitify.data.repository.HabitRepository
import java.util.Calendar

/**
 * Skip credit manager.
 * Month detection and expiry calculation use java.util.Calendar in the local
 * time zone, so monthly-allowance resets follow civil calendar months.
 * Expiry timestamps are stored as epoch millis.
 */
class SkipCreditManager private constructor(private val context: Context) {

    private val repository: HabitRepository = HabitRepository.getInstance(context.applicationContext as Application)
    private val prefs: SharedPreferences = context.getSharedPreferences("skip_credits_prefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_LAST_ALLOWANCE_MONTH = "last_allowance_month"
        private const val MONTHLY_ALLOWANCE = 2
        private const val MAX_ACCUMULATED_CREDITS = 10

        @Volatile
        private var instance: SkipCreditManager? = null

        @JvmStatic
        fun getInstance(context: Context): SkipCreditManager {
            return instance ?: synchronized(this) {
                instance ?: SkipCreditManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Automatically checks for and dispenses credits if a new month has started.
     */
    fun refreshMonthlyAllowance() {
        val calendar = Calendar.getInstance()
        val currentMonthYear = "${calendar.get(Calendar.YEAR)}_${calendar.get(Calendar.MONTH)}"
        val lastSavedMonth = prefs.getString(KEY_LAST_ALLOWANCE_MONTH, "")

        if (currentMonthYear != lastSavedMonth) {
            // New month detected.
            val totalCredits = getAvailableCreditsCount()
            if (totalCredits < MAX_ACCUMULATED_CREDITS) {
                val amountToAdd = minOf(MONTHLY_ALLOWANCE, MAX_ACCUMULATED_CREDITS - totalCredits)
                if (amountToAdd > 0) {
                    val newPack = SkipCreditPack(
                        type = "ALLOWANCE",
                        totalAmount = amountToAdd,
                        remainingAmount = amountToAdd,
                        expiryDate = null
                    )
                    repository.insertSkipCreditPack(newPack)
                }
            }
            prefs.edit().putString(KEY_LAST_ALLOWANCE_MONTH, currentMonthYear).apply()
        }
    }

    /**
     * Calculates the total number of currently valid, unexpired skip credits.
     */
    fun getAvailableCreditsCount(): Int {
        val packs = repository.getActiveSkipCreditPacksSync()
        return packs.filter { !it.isExpired() }.sumOf { it.remainingAmount }
    }

    /**
     * Consumes one credit, deducting from the pack with the earliest expiry first.
     */
    fun consumeCredit(): Boolean {
        val packs = repository.getActiveSkipCreditPacksSync()
            .filter { !it.isExpired() }
            .sortedBy { it.expiryDate ?: Long.MAX_VALUE } // Use earliest expiries first; packs without expiry last

        if (packs.isNotEmpty()) {
            val firstPack = packs[0]
            firstPack.remainingAmount -= 1
            repository.updateSkipCreditPack(firstPack)
            return true
        }
        return false
    }

    /**
     * Save a purchased credit pack that expires after the given number of months.
     */
    fun addPurchasedCredits(amount: Int, validityMonths: Int) {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, validityMonths)
        val expiry = calendar.timeInMillis

        val purchasedPack = SkipCreditPack(
            type = "PURCHASED",
            totalAmount = amount,
            remainingAmount = amount,
            expiryDate = expiry
        )
        repository.insertSkipCreditPack(purchasedPack)
    }
}
