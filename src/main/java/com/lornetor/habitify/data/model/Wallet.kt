/*
 * Holds one wallet's balance and currency code. updateBalance and updateCurrency change a value
 * and stamp lastUpdated, while assigning the var properties directly leaves the timestamp
 * unchanged.
 */
package com.lornetor.habitify.data.model

data class Wallet(
    var id: String = "default_user_wallet",
    var balance: Double = 0.0,
    var currency: String = "USD",
    var lastUpdated: Long = System.currentTimeMillis()
) {
    fun updateBalance(newBalance: Double) {
        this.balance = newBalance
        this.lastUpdated = System.currentTimeMillis()
    }

    fun updateCurrency(newCurrency: String) {
        this.currency = newCurrency
        this.lastUpdated = System.currentTimeMillis()
    }
}
