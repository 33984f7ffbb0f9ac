/*
 * Room row for one money movement tied to a habit, with the amount as a Double and currency
 * defaulting to USD.
 */
package com.lornetor.habitify.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * As a data class, equality compares every field, id included.
 */
@Entity(tableName = "pledge_transactions")
data class PledgeTransaction(
    @PrimaryKey
    var id: String = UUID.randomUUID().toString(),
    var habitId: String? = null,
    var type: String? = null,
    var amount: Double = 0.0,
    var currency: String? = "USD",
    var timestamp: Long = System.currentTimeMillis(),
    var description: String? = null
)
