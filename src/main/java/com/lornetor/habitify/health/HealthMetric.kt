package com.lornetor.habitify.health

/** A single health metric value used for habit tracking */
data class HealthMetric(
    val type:    String,
    val value:   Double,
    val dateMs:  Long
)
