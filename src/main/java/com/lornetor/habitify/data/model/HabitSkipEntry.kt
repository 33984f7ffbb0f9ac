/*
 * Room row recording that a habit was skipped on a given date, keyed by its own random UUID.
 */
package com.lornetor.habitify.data.model

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

/**
 * habitId must name an existing Habit row; deleting that habit removes its skip rows, and the
 * index serves lookups by habit.
 */
@Entity(
    tableName = "habit_skip_entries",
    foreignKeys = [ForeignKey(entity = Habit::class, parentColumns = ["id"], childColumns = ["habitId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("habitId")]
)
class HabitSkipEntry() {
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()
    var habitId: String = ""
    var skipDate: Date? = null

    constructor(habitId: String, date: Date?) : this() {
        this.habitId = habitId
        this.skipDate = date
    }
}
