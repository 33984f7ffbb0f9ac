package com.lornetor.habitify.utils

import kotlinx.coroutines.CoroutineScope

/**
 * Delivers the permission check result to the callback from within a coroutine.
 */
internal class HealthConnectManagerHasAllPermissionsClosure1x1(
    private val callback: HealthConnectManager.PermissionCallback,
    private val hasAll: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onResult(hasAll)
    }
}
