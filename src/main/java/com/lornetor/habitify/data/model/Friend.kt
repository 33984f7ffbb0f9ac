/*
 * Holds a friend's name and contact info, with id defaulting to zero and status to "accepted".
 */
package com.lornetor.habitify.data.model

data class Friend(
    var id: Int = 0,
    var name: String,
    var contactInfo: String,
    var status: String = "accepted"
) {
    constructor(name: String, contactInfo: String) : this(0, name, contactInfo, "accepted")
}
