package com.lornetor.habitify.utils

import kotlinx.coroutines.CoroutineScope

/**
 * Reports a negative permission result to the callback from within a coroutine.
 */
internal class HealthConnectManagerHasAllPermissionsClosure1x2(
    private val callback: HealthConnectManager.PermissionCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onResult(false)
    }
}
