/*
 * Room row that ties an app's package name, with an optional display name, to a habit through
 * habitId.
 */
package com.lornetor.habitify.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "blocked_apps")
class BlockedApp() {
    /**
     * Zero means unset, so Room assigns the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var habitId: String = ""
    var packageName: String = ""
    var appName: String? = null

    constructor(habitId: String, packageName: String, appName: String?) : this() {
        this.habitId = habitId
        this.packageName = packageName
        this.appName = appName
    }
}
