package com.zoho.riq.routes.ViewModel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Bus that delivers stop-search picks to their collectors.
 *
 * [MutableSharedFlow] with replay = 0 ensures no stale pick is delivered to
 * a subscriber that re-attaches later.
 */
object StopSearchFlowBus {
    private val _recordPicked = MutableSharedFlow<StopSearchPick>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val recordPicked: SharedFlow<StopSearchPick> = _recordPicked.asSharedFlow()

    fun emit(pick: StopSearchPick) {
        // Never suspends; the result is ignored, so a pick is lost when nobody collects or the
        // one-slot buffer is full.
        _recordPicked.tryEmit(pick)
    }
}
