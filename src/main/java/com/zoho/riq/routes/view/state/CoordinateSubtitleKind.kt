package com.zoho.riq.routes.view.state

/**
 * Presentation-only markers for the coordinate block.
 */
enum class CoordinateSubtitleKind {
    /**
     * Declaration order sets ordinal values, so reordering changes ordinal-based comparisons.
     */
    CURRENT_LOCATION,

    DROPPED_PIN,

    PLACE
}
