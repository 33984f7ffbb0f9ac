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
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var description: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var frequency: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var createdDate: Date? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var currentStreak: Int = 0
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var bestStreak: Int = 0
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    @get:PropertyName("challenge")
    @set:PropertyName("challenge")
    var isChallenge: Boolean = false
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    var unit: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var goal: Int = 0
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var habitType: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var costPerDay: Double = 0.0
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var quitDate: Long? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var timeOfDay: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var emoji: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var icon: Int = 0
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var color: Int = 0
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    @get:PropertyName("deleted")
    @set:PropertyName("deleted")
    var isDeleted: Boolean = false
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    @get:Exclude @set:Exclude var isSkipped: Boolean = false

    var frictionType: Int = 0
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var isReminderEnabled: Boolean = false
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var reminderTime: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var reminderSound: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var encouragement: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var endDateType: String? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var endDays: Int = 0
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var endDate: Long? = null
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    @get:PropertyName("paused")
    @set:PropertyName("paused")
    var isPaused: Boolean = false
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    var healthMetricType: String? = "none"
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    @get:PropertyName("syncEnabled")
    @set:PropertyName("syncEnabled")
    var isSyncEnabled: Boolean = true
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    var pledgeAmount: Double = 0.0
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    @get:PropertyName("pledgeRedeemed")
    @set:PropertyName("pledgeRedeemed")
    var isPledgeRedeemed: Boolean = false
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    var pledgeCurrency: String? = "USD"
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var pledgeCharity: String? = ""
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    @get:PropertyName("focusTimerEnabled")
    @set:PropertyName("focusTimerEnabled")
    var isFocusTimerEnabled: Boolean = false
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    @get:PropertyName("appBlockingEnabled")
    @set:PropertyName("appBlockingEnabled")
    var isAppBlockingEnabled: Boolean = false
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    var barcodeValue: String? = ""
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    var frictionAlarmTime: String? = ""
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var frictionAlarmTone: String? = ""
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var focusTimerSessions: Int = 4
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }
    var focusTimerDuration: Int = 25
        set(value) { field = value; lastUpdated = System.currentTimeMillis() }

    var lastUpdated: Long = System.currentTimeMillis()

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

    @get:Exclude
    val resolvedGoal: Double get() = if ("km" == unit) goal / 1000.0 else goal.toDouble()

    @get:Exclude
    val resolvedGoalDisplay: String get() {
        val value = resolvedGoal
        return if (value == value.toLong().toDouble()) value.toLong().toString() else value.toString()
    }

    @get:Exclude val isQuitTracker: Boolean get() = "quit" == habitType || ("restricted" == habitType && quitDate != null)

    @get:Exclude
    val daysClean: Int get() = if (quitDate == null) 0 else ((System.currentTimeMillis() - quitDate!!) / (1000L * 60 * 60 * 24)).toInt()

    @get:Exclude
    val moneySaved: Double get() = daysClean * costPerDay
}
