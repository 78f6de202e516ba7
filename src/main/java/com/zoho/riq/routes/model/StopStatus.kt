/*
 * Enumerates five states a route stop can be in, each mapping through its StopStatusValue value
 * getter to a string in Constants.
 */
package com.zoho.riq.routes.model

import com.zoho.riq.util.Constants

/**
 * Each getter reads Constants on every access rather than storing the string.
 */
enum class StopStatus : StopStatusValue {

    VISITED {
        override val value: String
            get() = Constants.ROUTE_STOP_VISITED
    },
    VISITED_DIFF_ORDER {
        override val value: String
            get() = Constants.ROUTE_STOP_VISITED_IN_DIFF_ORDER
    },
    PLANNED {
        override val value: String
            get() = Constants.ROUTE_STOP_PLANNED
    },
    SKIPPED {
        override val value: String
            get() = Constants.ROUTE_STOP_SKIPPED
    },
    IN_PROGRESS {
        override val value: String
            get() = Constants.ROUTE_STOP_INPROGRESS
    }
}
