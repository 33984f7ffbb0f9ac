/*
 * Room row for one reminder of a habit, keyed by a random UUID, enabled by default and marked
 * removed through isDeleted.
 */
package com.lornetor.habitify.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "habit_reminders")
class HabitReminder() {
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()
    var habitId: String? = null
    var time: String? = null
    var label: String? = null
    var soundUri: String? = null
    /**
     * The property is isEnabled but the stored column is named enabled.
     */
    @ColumnInfo(name = "enabled")
    var isEnabled: Boolean = true
    var isDeleted: Boolean = false
    var lastUpdated: Long = System.currentTimeMillis()

    constructor(habitId: String?, time: String?, label: String?) : this() {
        this.habitId = habitId
        this.time = time
        this.label = label
    }
}
