/*
 * Enumerates six route completion states. Each constant overrides the value property of
 * RouteStatusValue with a getter that reads its string from Constants on every access, so callers
 * use that string rather than the enum name.
 */
package com.zoho.riq.routes.model

import com.zoho.riq.util.Constants

enum class RouteStatus : RouteStatusValue{

    COMPLETED {
        override val value: String
            get() = Constants.ROUTE_COMPLETION_STATE_COMPLETED
    },
    COMPLETED_DIFF_ORDER {
        override val value: String
            get() = Constants.ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER
    },
    SKIPPED {
        override val value: String
            get() = Constants.ROUTE_COMPLETION_STATE_SKIPPED
    },
    PLANNED {
        override val value: String
            get() = Constants.ROUTE_COMPLETION_STATE_PLANNED
    },
    IN_COMPLETE {
        override val value: String
            get() = Constants.ROUTE_COMPLETION_STATE_INCOMPLETE
    },
    IN_PROGRESS {
        override val value: String
            get() = Constants.ROUTE_COMPLETION_STATE_INPROGRESS
    }
}
