package com.lornetor.habitify.health

import kotlinx.datetime.Clock

/**
 * Maps a health type string to a [HealthMetric] using the current time window.
 */
suspend fun HealthDataProvider.fetchHealthMetric(
    type:    String,
    startMs: Long,
    endMs:   Long = Clock.System.now().toEpochMilliseconds()
): HealthMetric {
    val value = fetchMetric(type, startMs, endMs)
    return HealthMetric(type = type, value = value, dateMs = endMs)
}
