/*
 * An in-memory achievement record: a type and tier with display text, an icon and an unlock state,
 * identified by a string built from its type and tier.
 */
package com.lornetor.habitify.data.model

import java.util.Date

data class Achievement @JvmOverloads constructor(
    val type: Type,
    val tier: Int,
    val title: String,
    val description: String,
    val iconResId: Int,
    var isUnlocked: Boolean = false,
    var unlockDate: Date? = null
) {
    enum class Type {
        HABITS_FINISHED,
        PERFECT_DAYS,
        BEST_STREAK
    }

    /**
     * Recomputed on each access. For example, type BEST_STREAK with tier 3 gives "BEST_STREAK_3".
     */
    val id: String
        get() = "${type.name}_$tier"
}
