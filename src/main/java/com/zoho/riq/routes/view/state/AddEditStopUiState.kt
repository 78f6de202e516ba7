package com.zoho.riq.routes.view.state

/**
 * State holder for the Add/Edit Stop screen.
 */

data class AddEditStopUiState(
    // ── Header ──────────────────────────────────────────────────────────────
    val toolbarTitle: String = "",
    val ctaText: String = "",

    val isOrigin: Boolean = true,

    // ── Subtitle ────────────────────────────────────────────────────────────
    val recordName: String? = null,
    val moduleName: String? = null,

    /** When non-null, used as the stop subtitle. */
    val stopSubtitleOverride: String? = null,

    /** When true, the subtitle is styled like the module name. */
    val stopSubtitleStyledAsModuleName: Boolean = false,

    val coordinateSubtitleKind: CoordinateSubtitleKind? = null,

    val isCurrentPointAddressStop: Boolean = false,

    // ── Stop Name ────────────────────────────────────────────────────────────
    val showStopNameCard: Boolean = false,
    val stopNameLabel: String = "",
    val stopNameValue: String = "",
    val stopNameInstructionText: String? = null,

    // ── Duration visibility ──────────────────────────────────────────────────
    val shouldShowAppointmentDurationToggle: Boolean = false,
    val isAppointmentDurationEnabled: Boolean = false,
    val isFlexibleRoute: Boolean = false,
    val isScheduledRoute: Boolean = false,

    // ── Flexible duration ────────────────────────────────────────────────────
    val durationParts: List<Pair<String, Boolean>> = emptyList(),
    val isMinusEnabled: Boolean = true,
    val isPlusEnabled: Boolean = true,

    // ── Scheduled duration ───────────────────────────────────────────────────
    val startTimeText: String = "",
    val endTimeText: String = "",

    // ── Loading & Save ───────────────────────────────────────────────────────
    val progressVisible: Boolean = false,
    val isRecordDetailsLoading: Boolean = false,
    val isSaveEnabled: Boolean = false,
    val meetingTimingNoteText: String? = null,
    val waypointTimingNote: String? = null,

    // ── Route Start Time card ────────────────────────────────────────────────
    val showRouteStartTimeCard: Boolean = false,
    val routeStartTimeText: String = "",

    // ── Waypoint mode ────────────────────────────────────────────────────────
    val isWaypointMode: Boolean = false,
    val showChangeModuleButton: Boolean = false,

    // ── Info icon ────────────────────────────────────────────────────────────
    val showInfoIcon: Boolean = false,

    // ── UI text ──────────────────────────────────────────────────────────────
    val descriptionBannerText: String? = null,

    // ── Advanced duration picker ─────────────────────────────────────────────
    val showAdvancedDurationPicker: Boolean = false,
    val dayPickerOptions: List<String> = emptyList(),
    val dayPickerSelectedIndex: Int = 0,
    val hourPickerValue: Int = 0,
    val minPickerOptions: List<String> = emptyList(),
    val minPickerSelectedIndex: Int = 0,

    /**
     * Incremented to make the duration labels redraw even when the other fields are unchanged.
     */
    val durationPickerRenderTick: Int = 0
) {
    /** Flexible stepper is visible when the appointment toggle is on and route is flexible. */
    val showFlexibleStepper: Boolean get() = isAppointmentDurationEnabled && isFlexibleRoute

    /** Scheduled time rows are visible when the appointment toggle is on and route is scheduled. */
    val showScheduledTimes: Boolean get() = isAppointmentDurationEnabled && isScheduledRoute
}
