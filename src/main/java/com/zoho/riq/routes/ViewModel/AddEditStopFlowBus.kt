/*
 * Process-wide event bus that carries results out of the add/edit stop sheet. The view model reads
 * record picks for an origin or destination through recordPicked. It sends finished origin,
 * destination or waypoint results through the other three flows: one for a route being created,
 * one for an existing route. No flow replays, so a value emitted while nothing collects is lost.
 * Each emit method uses tryEmit and never suspends.
 */
package com.zoho.riq.routes.ViewModel

import com.zoho.riq.main.model.Records
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

object AddEditStopFlowBus {
    /**
     * replay 0 means a late collector never sees an earlier pick. The one-slot extra buffer lets
     * tryEmit succeed while a collector is still busy with the previous value.
     */
    private val _recordPicked = MutableSharedFlow<OriginDestinationPick>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val recordPicked = _recordPicked.asSharedFlow()

    private val _originDestinationSetToCreateRouteFlow =
        MutableSharedFlow<OriginDestinationToCreateRouteSet>(
            replay = 0,
            extraBufferCapacity = 1
        )
    val originDestinationSetToCreateRouteFlow =
        _originDestinationSetToCreateRouteFlow.asSharedFlow()

    private val _waypointSetToCreateRouteFlow =
        MutableSharedFlow<WaypointToCreateRouteSet>(
            replay = 0,
            extraBufferCapacity = 1
        )
    val waypointSetToCreateRouteFlow =
        _waypointSetToCreateRouteFlow.asSharedFlow()

    private val _originDestinationSetToExistingRoute =
        MutableSharedFlow<OriginDestinationToExistingRouteSet>(
            replay = 0,
            extraBufferCapacity = 1
        )
    val originDestinationSetToExistingRoute =
        _originDestinationSetToExistingRoute.asSharedFlow()

    /**
     * Wraps the pick so collectors can filter on title; AddEditStopViewModel only reacts when
     * title equals its own title.
     */
    fun emitPicked(title: String, point: JSONObject, promotedWaypoint: Records? = null) {
        _recordPicked.tryEmit(
            OriginDestinationPick(title, point, promotedWaypoint)
        )
    }

    /**
     * The three emit overloads are picked by the event's static type, and each goes to its own
     * flow.
     */
    fun emit(
        event: OriginDestinationToCreateRouteSet
    ) {
        _originDestinationSetToCreateRouteFlow.tryEmit(event)
    }

    fun emit(
        event: WaypointToCreateRouteSet
    ) {
        _waypointSetToCreateRouteFlow.tryEmit(event)
    }

    fun emit(
        event: OriginDestinationToExistingRouteSet
    ) {
        _originDestinationSetToExistingRoute.tryEmit(event)
    }
}
