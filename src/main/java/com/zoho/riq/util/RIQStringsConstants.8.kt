package com.zoho.riq.util

// String properties used for user-facing messages, titles and labels.
class RIQStringsConstants {

    /**
     * These are per-instance var properties, not compile-time constants. Every new
     * RIQStringsConstants starts with all of them empty, and text set on one instance is not seen
     * by another.
     */
    var SIGN_OUT_TITLE          : String            = ""
    var PLAYSTORE_REDIRECTION   : String            = ""
    var DELETE_WARNING          : String            = ""
    var DELETE_STOP_WARNING     : String            = ""
    var DISCARD_ALERT_TITLE     : String            = ""
    var DISCARD_ALERT_MSG		: String 			= ""
    var END_ROUTE_WARNING       : String            = ""
    var END_ROUTE_DESCRIPTION   : String            = ""
    var PLAN_ENDS_TODAY         : String            = ""
    var PROFESSIONAL_PLAN_ENDS_TODAY         : String            = ""
    var WANT_TO_HOP_FOR_LONGER_RIDE         : String            = ""
    var THANKS_FOR_TRYING_RQ         : String            = ""
    var THANKS_FOR_TRYING_RQ_PROFESSIONAL         : String            = ""
    var PLAN_ALMOST_UP_VIEW     : String            = ""
    var PICK_A_PLAN_DESCRIPTION : String            = ""
    var PICK_A_PLAN             : String            = ""
    var YOUR_PLAN_HAS_EXPIRED_TITLE : String        = ""
    var EXPIRED_ORG             : String            = ""
    var YOUR_FREE_TRIAL_HAS_ENDS_TITLE    : String  = ""
    var YOUR_FREE_TRIAL_HAS_ALMOST_UP_TITLE : String = ""
    var YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE : String  = ""

    /**
     * The 15 appears only in the property name. No duration is stored or checked here, so the text
     * set on it must carry any day count itself.
     */
    var YOUR_15_DAY_FREE_TRIAL_HAS_EXPIRED_TITLE :String = ""
    var ENDS_TODAY              : String            = ""
    var PLAN_SUBSCRIPTION_EXPIRED : String          = ""
    var PLAN_RENEW_DESC         : String            = ""
    var ROUTEIQ_DISABLED        : String            = ""
    var ROUTEIQ_DISABLED_ADMIN_DESC : String        = ""
    var ROUTEIQ_DISABLED_NON_ADMIN_DESC : String    = ""
    var BUY_ADDRESS_CREDITS : String                = ""
    var NO_ORG_IN_ZCRM_DESCRIPTION : String         = ""
    var NO_ORG_IN_ZCRM          : String            = ""
    var FETCHING_ACCOUNT_DETAILS: String        = ""
    var NO_RESULTS_FOUND          : String         = ""
    var NO_USERS_FOUND          : String            = ""
    var EMPTY_MESSAGE_MODULE     : String   = ""
    var SHOW_MORE               : String            = ""
    var SHOW_LESS               : String            = ""
    var MODULE_INFORMATION_TITLE   : String         = ""
    var ADDRESS_INFORMATION_TITLE   : String        = ""
    var ROUTEIQ                  : String           = ""
    var NO_RECORDS_SELECTED      : String           = ""
    var NO_RECORDS_TO_SELECT    : String            = ""
    var SELECTED_RECORDS_NOT_SUPPORTED : String     = ""
    var DO_CHANGES              : String            = ""
    var MAX_SIGNIN_LIMIT_REACHED : String = ""
    var NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED : String = ""
    var NON_INTEGRATED_RECORD_CANNOT_BE_SELECTED : String =""
    var NON_MAPPABLE_RECORD_CANNOT_BE_ADDED : String =""
    var ROUTES_NOT_FOUND              : String = ""
    var FEATURE_NOT_SUPPORTED_FOR_MODULE            : String = ""
    var LOCATION_ADDED               : String = ""
    var LOCATION_DELETED               : String = ""
    var YOU_DONT_HAVE_ANY_RECORD: String=""
    var GO_AHEAD_ADD_ONE: String=""
    var ALLOW_ACCESS_TO_YOUR_LOCATION: String=""
    var LOCATION_SERVICE_DISABLED: String=""
    var NEARBY_NO_RECS_FOUND:String=""
}
