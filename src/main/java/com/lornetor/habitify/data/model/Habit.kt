/*
 * Models one habit as stored in Firestore, with a public no-argument constructor so Firestore can
 * build the object and then set each field from the document. @IgnoreExtraProperties lets
 * documents carry fields this class lacks. The boolean "is" properties are pinned to stored names
 * without the prefix. @Exclude keeps isSkipped and the computed values out of what Firestore
 * writes. The secondary constructor fills in the defaults for a newly created habit.
 */
package com.lornetor.habitify.data.model

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import java.util.Date
import java.util.UUID

@IgnoreExtraProperties
class Habit() {
    var id: String = UUID.randomUUID().toString()
    var name: String? = null
    var description: String? = null
    var frequency: String? = null
    var createdDate: Date? = null
    var currentStreak: Int = 0
    var bestStreak: Int = 0

    /**
     * Pins both getter and setter to the key "challenge", so reads and writes agree on one field
     * name.
     */
    @get:PropertyName("challenge")
    @set:PropertyName("challenge")
    var isChallenge: Boolean = false

    var unit: String? = null
    var goal: Int = 0
    var habitType: String? = null
    var costPerDay: Double = 0.0
    var quitDate: Long? = null
    var timeOfDay: String? = null
    var emoji: String? = null
    var icon: Int = 0
    var color: Int = 0

    @get:PropertyName("deleted")
    @set:PropertyName("deleted")
    var isDeleted: Boolean = false

    /**
     * Kept only in memory and never written to or read from Firestore.
     */
    @get:Exclude @set:Exclude var isSkipped: Boolean = false

    var frictionType: Int = 0
    var isReminderEnabled: Boolean = false
    var reminderTime: String? = null
    var reminderSound: String? = null
    var encouragement: String? = null
    var endDateType: String? = null
    var endDays: Int = 0
    var endDate: Long? = null

    @get:PropertyName("paused")
    @set:PropertyName("paused")
    var isPaused: Boolean = false

    var healthMetricType: String? = "none"

    @get:PropertyName("syncEnabled")
    @set:PropertyName("syncEnabled")
    var isSyncEnabled: Boolean = true

    var pledgeAmount: Double = 0.0

    @get:PropertyName("pledgeRedeemed")
    @set:PropertyName("pledgeRedeemed")
    var isPledgeRedeemed: Boolean = false

    var pledgeCurrency: String? = "USD"
    var pledgeCharity: String? = ""

    @get:PropertyName("focusTimerEnabled")
    @set:PropertyName("focusTimerEnabled")
    var isFocusTimerEnabled: Boolean = false

    @get:PropertyName("appBlockingEnabled")
    @set:PropertyName("appBlockingEnabled")
    var isAppBlockingEnabled: Boolean = false

    var barcodeValue: String? = ""

    var frictionAlarmTime: String? = ""
    var frictionAlarmTone: String? = ""
    var focusTimerSessions: Int = 4
    var focusTimerDuration: Int = 25

    /**
     * Set to the current time at construction; when Firestore fills the object, a stored value
     * replaces it.
     */
    var lastUpdated: Long = System.currentTimeMillis()

    /**
     * Stamps createdDate with now, sets timeOfDay to "Anytime" and endDateType to "OFF", and
     * resets streaks and flags.
     */
    constructor(
        name: String?, description: String?, frequency: String?, unit: String?,
        goal: Int, habitType: String?, emoji: String?, icon: Int, color: Int
    ) : this() {
        this.name = name; this.description = description; this.frequency = frequency
        this.createdDate = Date(); this.currentStreak = 0; this.bestStreak = 0
        this.unit = unit; this.goal = goal; this.habitType = habitType
        this.timeOfDay = "Anytime"; this.emoji = emoji; this.icon = icon; this.color = color
        this.isReminderEnabled = false; this.endDateType = "OFF"; this.isPaused = false; this.isAppBlockingEnabled = false
        this.lastUpdated = System.currentTimeMillis(); this.isDeleted = false; this.isPledgeRedeemed = false
    }

    /**
     * For unit "km" the goal is divided by 1000, e.g. 2500 gives 2.5; any other unit keeps goal as
     * is.
     */
    @get:Exclude
    val resolvedGoal: Double get() = if ("km" == unit) goal / 1000.0 else goal.toDouble()

    @get:Exclude
    val resolvedGoalDisplay: String get() {
        val value = resolvedGoal
        return if (value == value.toLong().toDouble()) value.toLong().toString() else value.toString()
    }

    /**
     * True for type "quit", or for type "restricted" once a quitDate is set.
     */
    @get:Exclude val isQuitTracker: Boolean get() = "quit" == habitType || ("restricted" == habitType && quitDate != null)

    /**
     * Whole days since quitDate in epoch milliseconds, truncated, so 36 hours gives 1; a future
     * quitDate gives a negative count.
     */
    @get:Exclude
    val daysClean: Int get() = if (quitDate == null) 0 else ((System.currentTimeMillis() - quitDate!!) / (1000L * 60 * 60 * 24)).toInt()

    /**
     * For example, 10 clean days at a costPerDay of 2.5 gives 25.0.
     */
    @get:Exclude
    val moneySaved: Double get() = daysClean * costPerDay
}
