package com.lornetor.habitify.health

/**
 * Platform health provider interface.
 */
interface HealthDataProvider {
    /** True if this device supports the health sync feature */
    val isAvailable: Boolean

    /**
     * Fetch a single metric value for [type] between [startMs]..[endMs].
     */
    suspend fun fetchMetric(
        type:    String,
        startMs: Long,
        endMs:   Long
    ): Double
}
