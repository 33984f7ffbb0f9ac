/*
 * Immutable category entry pairing an icon and its tint with a name and description.
 */
package com.lornetor.habitify.data.model

data class HabitCategory(val icon: Int, val name: String, val description: String, val iconTint: Int)
