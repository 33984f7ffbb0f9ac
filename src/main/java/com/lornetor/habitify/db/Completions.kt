/*
 * Holds one completion row for a habit, with isDeleted stored as a Long rather than a Boolean.
 */
package com.lornetor.habitify.db

data class Completions(
    val id: String,
    val habitId: String,
    val completionDate: Long?,
    val value_: Double,
    val note: String?,
    val lastUpdated: Long,
    val isDeleted: Long
)
