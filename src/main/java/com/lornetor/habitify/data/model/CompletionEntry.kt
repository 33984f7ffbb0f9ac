/*
 * A completion record stored by Room and mapped by Firestore. Its id is built from habitId and the
 * local calendar day when both are given. With the DAO's REPLACE insert, a second completion for
 * the same habit on the same day overwrites the first. lastUpdated and isDeleted carry the
 * soft-delete and sync state that CompletionDao queries on.
 */
package com.lornetor.habitify.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

@Entity(tableName = "completions")
@IgnoreExtraProperties
class CompletionEntry {
    /**
     * This random UUID is only a fallback. The two-argument and three-argument constructors
     * replace it with generateId.
     */
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()
    var completionDate: Date? = null

    var habitId: String? = null
    var value: Double = 0.0
    
    /**
     * Set when the object is created, not when it is saved. Callers must update it for
     * getCompletionsModifiedSince to notice edits.
     */
    var lastUpdated: Long = System.currentTimeMillis()
    
    /**
     * Firestore's bean mapping would otherwise name this property "deleted" after dropping the
     * "is" prefix. The explicit name keeps the stored field as "isDeleted" for both reads and
     * writes.
     */
    @get:PropertyName("isDeleted")
    @set:PropertyName("isDeleted")
    var isDeleted: Boolean = false

    constructor()

    constructor(habitId: String?, completionDate: Date?) {
        this.habitId = habitId
        this.completionDate = completionDate
        this.id = generateId(habitId, completionDate)
    }

    constructor(habitId: String?, completionDate: Date?, value: Double) {
        this.habitId = habitId
        this.completionDate = completionDate
        this.value = value
        this.id = generateId(habitId, completionDate)
    }

    companion object {
        /**
         * Formats the date in the device's default time zone as yyyy-MM-dd, giving
         * habitId_yyyy-MM-dd. The same habit and day always yield the same id, but a time-zone
         * change can shift which day an instant falls on.
         */
        fun generateId(habitId: String?, date: Date?): String {
            // If either input is null, a random id is returned, so such entries never collide with
            // each other.
            if (habitId == null || date == null) return UUID.randomUUID().toString()
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            return "${habitId}_${sdf.format(date)}"
        }
    }
}
