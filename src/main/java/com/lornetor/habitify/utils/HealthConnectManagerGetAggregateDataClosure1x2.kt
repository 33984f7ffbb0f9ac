package com.lornetor.habitify.utils

import kotlinx.coroutines.CoroutineScope

/**
 * Delivers an aggregate-data failure to the callback from within a coroutine.
 */
internal class HealthConnectManagerGetAggregateDataClosure1x2(
    private val callback: HealthConnectManager.AggregateCallback,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onError(e)
    }
}
