/*
 * Reads health totals from Health Connect on behalf of the app. Callers check availability and
 * permissions, then ask for one metric summed over a time range. Each request starts its own
 * coroutine on the IO dispatcher and delivers its result through a callback interface on the main
 * thread. The object holds no mutable state; every call resolves its client again, preferring the
 * one returned by HealthConnectProvider.installed() over the SDK's own client.
 */
package com.lornetor.habitify.utils

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import stubs.HealthConnectProvider
import java.time.Instant

object HealthConnectManager {

    /**
     * Returns true when HealthConnectProvider.installed() supplies a client; otherwise only an SDK
     * status of SDK_AVAILABLE counts, so a provider that is missing or needs an update gives
     * false.
     */
    @JvmStatic
    fun isAvailable(context: Context): Boolean {
        return HealthConnectProvider.installed() != null || HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE
    }

    /** The served client, or the provider stand-in a run installs where no Health Connect provider runs. */
    private fun client(context: Context): HealthConnectClient = HealthConnectProvider.installed() ?: HealthConnectClient.getOrCreate(context)

    /**
     * Read-only permissions for seven record types. hasAllPermissions compares grants against this
     * exact set, so adding a type here makes earlier grants fall short until the user grants the
     * new one.
     */
    @JvmStatic
    fun getPermissions(): Set<String> {
        return setOf(
            HealthPermission.getReadPermission(StepsRecord::class),
            HealthPermission.getReadPermission(HydrationRecord::class),
            HealthPermission.getReadPermission(SleepSessionRecord::class),
            HealthPermission.getReadPermission(TotalCaloriesBurnedRecord::class),
            HealthPermission.getReadPermission(DistanceRecord::class),
            HealthPermission.getReadPermission(ExerciseSessionRecord::class),
            HealthPermission.getReadPermission(NutritionRecord::class)
        )
    }

    @JvmStatic
    fun hasAllPermissions(context: Context, callback: PermissionCallback) {
        // The client is resolved on the calling thread before the coroutine starts.
        val healthConnectClient = client(context)
        // Each call creates a fresh scope that no lifecycle cancels, so the callback can fire
        // after the caller has gone away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val grantedPermissions = healthConnectClient.permissionController.getGrantedPermissions()
                // Extra grants are ignored, but missing any one of the seven gives false.
                val hasAll = grantedPermissions.containsAll(getPermissions())
                withContext(Dispatchers.Main) { callback.onResult(hasAll) }
            } catch (e: Exception) {
                // A failure while reading grants is reported as "not all granted", not as an
                // error.
                withContext(Dispatchers.Main) { callback.onResult(false) }
            }
        }
    }

    @JvmStatic
    fun getAggregateData(
        context: Context,
        metricType: String,
        startTime: Instant,
        endTime: Instant,
        callback: AggregateCallback
    ) {
        // This check runs synchronously, so this onError reaches the caller on its own thread
        // rather than on Main.
        if (!isAvailable(context)) {
            callback.onError(Exception("Health Connect not available"))
            return
        }

        val healthConnectClient = client(context)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val timeRangeFilter = TimeRangeFilter.between(startTime, endTime)
                // If metricType matches no branch, total stays 0.0 and onResult(0.0) is sent, not
                // an error.
                var total = 0.0

                // Matching is case-insensitive, so "Steps" and "STEPS" select the same branch.
                when (metricType.lowercase()) {
                    "steps" -> {
                        val request = AggregateRequest(
                            metrics = setOf(StepsRecord.COUNT_TOTAL),
                            timeRangeFilter = timeRangeFilter
                        )
                        val response = healthConnectClient.aggregate(request)
                        // The aggregate is null when no records fall in the range, which yields
                        // 0.0.
                        total = response[StepsRecord.COUNT_TOTAL]?.toDouble() ?: 0.0
                    }
                    "water" -> {
                        val request = AggregateRequest(
                            metrics = setOf(HydrationRecord.VOLUME_TOTAL),
                            timeRangeFilter = timeRangeFilter
                        )
                        val response = healthConnectClient.aggregate(request)
                        total = response[HydrationRecord.VOLUME_TOTAL]?.inMilliliters ?: 0.0
                    }
                    "sleep" -> {
                        val request = AggregateRequest(
                            metrics = setOf(SleepSessionRecord.SLEEP_DURATION_TOTAL),
                            timeRangeFilter = timeRangeFilter
                        )
                        val response = healthConnectClient.aggregate(request)
                        // Reported in hours. toMinutes truncates seconds, so 7h 29m 50s becomes
                        // 449 minutes, and 449 / 60.0 gives about 7.483 hours.
                        total = response[SleepSessionRecord.SLEEP_DURATION_TOTAL]?.toMinutes()?.div(60.0) ?: 0.0
                    }
                    "calories" -> {
                        val request = AggregateRequest(
                            metrics = setOf(TotalCaloriesBurnedRecord.ENERGY_TOTAL),
                            timeRangeFilter = timeRangeFilter
                        )
                        val response = healthConnectClient.aggregate(request)
                        // Energy is reported in kilocalories. Distance below is in kilometers, and
                        // water above is in milliliters.
                        total = response[TotalCaloriesBurnedRecord.ENERGY_TOTAL]?.inKilocalories ?: 0.0
                    }
                    "distance" -> {
                        val request = AggregateRequest(
                            metrics = setOf(DistanceRecord.DISTANCE_TOTAL),
                            timeRangeFilter = timeRangeFilter
                        )
                        val response = healthConnectClient.aggregate(request)
                        total = response[DistanceRecord.DISTANCE_TOTAL]?.inKilometers ?: 0.0
                    }
                }
                withContext(Dispatchers.Main) { callback.onResult(total) }
            } catch (e: Exception) {
                // Any exception thrown while building the filter or aggregating is passed to
                // onError on Main.
                withContext(Dispatchers.Main) { callback.onError(e) }
            }
        }
    }

    /**
     * Both callback interfaces run on Main, except for the early unavailability error described
     * above.
     */
    interface PermissionCallback { fun onResult(hasAll: Boolean) }
    interface AggregateCallback { fun onResult(total: Double); fun onError(e: Exception) }
}
