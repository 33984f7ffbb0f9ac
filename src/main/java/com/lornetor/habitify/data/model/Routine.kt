/*
 * Models a routine whose habit IDs are stored as a single JSON array string in habitIds. Assigning
 * name, type or habitIds stamps lastUpdated with the current time, but emoji and color do not.
 * getHabitIdList and setHabitIdList convert between that string and a list.
 */
package com.lornetor.habitify.data.model

import org.json.JSONArray
import org.json.JSONException
import java.util.UUID

class Routine {
    var id: String = UUID.randomUUID().toString()

    var name: String? = null
        set(name) {
            field = name
            lastUpdated = System.currentTimeMillis()
        }
    var type: String? = null
        set(type) {
            field = type
            lastUpdated = System.currentTimeMillis()
        }
    var habitIds: String? = null
        set(ids) {
            field = ids
            lastUpdated = System.currentTimeMillis()
        }

    var emoji: String? = null
    var color: Int = 0

    var lastUpdated: Long = System.currentTimeMillis()
    var isDeleted: Boolean = false

    constructor()

    constructor(name: String?, type: String?, habitIds: String?, emoji: String?, color: Int) {
        this.name = name
        this.type = type
        this.habitIds = habitIds
        this.emoji = emoji
        this.color = color
        this.lastUpdated = System.currentTimeMillis()
        this.isDeleted = false
    }

    fun getHabitIdList(): List<String> {
        val list = ArrayList<String>()
        // A null or empty habitIds returns an empty list without parsing.
        if (habitIds.isNullOrEmpty()) return list
        // If the string is not a valid JSON array, or an element cannot be read as a string, the
        // exception is swallowed and the elements read so far are returned.
        try {
            val arr = JSONArray(habitIds!!)
            for (i in 0 until arr.length()) {
                list.add(arr.getString(i))
            }
        } catch (_: JSONException) {
        }
        return list
    }

    fun setHabitIdList(ids: List<String>) {
        // For example, the list a, b becomes the string ["a","b"], which getHabitIdList reads back
        // in the same order.
        val json = JSONArray(ids)
        this.habitIds = json.toString()
        this.lastUpdated = System.currentTimeMillis()
    }
}
