package com.lornetor.habitify.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lornetor.habitify.R

@Entity(tableName = "challenges")
class Challenge {
    /**
     * With autoGenerate, an id of 0 is treated as unset and SQLite assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    
    /**
     * Null until the challenge is known to the server. ChallengeDao.getByServerId looks rows up by
     * this value.
     */
    var serverId: String? = null

    var frequency: String? = "Everyday"
    var unit: String? = "times"
    var goal: Int = 1
    var habitType: String? = "good"
    var emoji: String? = "Anytime"
    var icon: Int = R.drawable.ic_workout  // Icon resource ID
    var color: Int = -10354450             // ARGB color value (#6200EE)

    /**
     * endDays keeps its value of 30 even while endDateType is "OFF".
     */
    var endDateType: String? = "OFF"
    var endDays: Int = 30

    var title: String? = null
    var description: String? = null
    var participantType: String? = null
    var friendId: Int = 0
    var isPrebuilt: Boolean = false
    var prebuiltId: String? = null

    var isCreator: Boolean = false


    /**
     * An empty constructor lets Room and other reflective mappers build the object and then set
     * its fields.
     */
    constructor()
    /**
     * Sets only the challenge details. Every habit-style field keeps the default declared above.
     */
    constructor(title: String?, description: String?, participantType: String?, friendId: Int, isPrebuilt: Boolean, prebuiltId: String?, isCreator: Boolean) {
        this.title = title
        this.description = description
        this.participantType = participantType
        this.friendId = friendId
        this.isPrebuilt = isPrebuilt
        this.prebuiltId = prebuiltId
        this.isCreator = isCreator
    }
}
