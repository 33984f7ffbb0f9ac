/*
 * Room row for a note attached to a habit, keyed by a random UUID string made when the object is
 * created, and hidden by flagging isDeleted rather than removing the row.
 */
package com.lornetor.habitify.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity(tableName = "habit_notes")
class HabitNote() {
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()
    var habitId: String? = null
    var title: String? = null
    var content: String? = null
    /**
     * The constructor below overwrites this, so passing null there leaves noteType null instead of
     * "text".
     */
    var noteType: String? = "text"
    var checklistJson: String? = null
    var imagePathsJson: String? = null
    /**
     * createdDate holds a Date while lastUpdated holds epoch milliseconds from
     * System.currentTimeMillis.
     */
    var createdDate: Date? = Date()
    var lastUpdated: Long = System.currentTimeMillis()
    var isDeleted: Boolean = false

    constructor(habitId: String?, title: String?, noteType: String?) : this() {
        this.habitId = habitId
        this.title = title
        this.noteType = noteType
    }
}
