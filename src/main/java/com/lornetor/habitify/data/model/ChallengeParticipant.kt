/*
 * A participant in a challenge, holding an id, contact details, progress, rank and status, with
 * one method that picks a label for display.
 */
package com.lornetor.habitify.data.model

class ChallengeParticipant {
    var userId: String? = null
    var email: String? = null
    var phone: String? = null
    var totalProgress: Double = 0.0
    var rank: Int = 0
    var status: String? = null

    constructor()

    /**
     * This constructor always sets status to "accepted" and leaves phone null.
     */
    constructor(userId: String?, email: String?, totalProgress: Double, rank: Int) {
        this.userId = userId
        this.email = email
        this.totalProgress = totalProgress
        this.rank = rank
        this.status = "accepted"
    }

    fun getDisplayName(): String {
        if (!email.isNullOrEmpty()) {
            val atIndex = email!!.indexOf('@')
            if (atIndex > 0) {
                return email!!.substring(0, atIndex)
            }
            return email!!
        }
        if (!phone.isNullOrEmpty()) {
            return phone!!
        }
        return userId ?: "Unknown"
    }
}
