/*
 * Immutable preset for a habit, with syncing on unless stated otherwise.
 */
package com.lornetor.habitify.data.model

data class HabitTemplate(
    val icon: Int, val name: String, val description: String, val isSyncEnabled: Boolean = true
)
