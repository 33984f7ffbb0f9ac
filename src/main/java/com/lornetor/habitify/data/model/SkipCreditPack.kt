package com.lornetor.habitify.data.model

import java.util.UUID

data class SkipCreditPack(val id: String = UUID.randomUUID().toString(),

    val type: String,

    var remainingAmount: Int,
    val totalAmount: Int,
    val purchaseDate: Long = System.currentTimeMillis(),
    val expiryDate: Long? = null
) {
    fun isExpired(): Boolean {
        return expiryDate != null && System.currentTimeMillis() > expiryDate
    }

    val isValid: Boolean
        // Logic to check validity
        // 1. Must have remaining balance
        // 2. Must NOT be expired
        get() = remainingAmount > 0 && !isExpired()
}
