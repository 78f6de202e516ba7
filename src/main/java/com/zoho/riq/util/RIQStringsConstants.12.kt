package com.zoho.riq.util

// Holds the app's display strings.
class RIQStringsConstants {

    /**
     * Every property here is lateinit with no initializer, and the class assigns none of them.
     * Each must be set on this instance before it is read. Reading one first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var START_CHECKIN_NOT_ALLOWED_AFTER_STOP_CHECKIN: String
    lateinit var CHECK_IN_AT: String
    lateinit var END_POINT: String
    lateinit var DESTINATION_CHECKIN_CONFIRM_MESSAGE: String
    lateinit var CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY: String
    lateinit var ORIGIN_NOT_CHECKED_OUT_ALERT_MESSAGE: String
    lateinit var STOP_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE: String
    lateinit var CHECK_IN_STOP: String
    lateinit var DESTINATION_CHECKIN_WITHOUT_ORIGIN_CHECKIN_CONFIRM_MESSAGE: String
    lateinit var COLOR_VIEW: String
    lateinit var COLOR_VIEWS_TITLE_TEXT: String
    lateinit var NO_COLOR_VIEW_TEXT: String
    /**
     * Being var, any value can be reassigned later. A caller that copied an earlier read keeps the
     * old text.
     */
    lateinit var AFTER: String
    lateinit var BEFORE: String
    lateinit var IN_THE_LAST: String
    lateinit var IN_THE_NEXT: String
    lateinit var HOUR_SINLGE: String
    lateinit var MIN_SINLGE: String
    lateinit var DAYS: String
    lateinit var HOURS: String
    lateinit var MINS: String
    lateinit var NON_MAPPABLE: String
    lateinit var REASON: String
    lateinit var ACTION: String
    lateinit var EMPTY_ADDRESS: String
    lateinit var INVALID_ADDRESS: String
    lateinit var ADDRESS_CONVERSION_NOT_STARTED: String
    lateinit var ADDRESS_CONVERSION_FAILED: String
    lateinit var ADDRESS_CONVERSION_PAUSED: String
    lateinit var ON_DEMAND_ADDRESS_CONVERSION: String
    lateinit var RECORD_CREDITS_EXHAUSTED: String
    lateinit var ADDRESS_CREDITS_EXHAUSTED: String
    lateinit var WAIT_TILL_IT_COMPLETES: String
    lateinit var WAIT_FOR_ROUTEIQ_TO_TRY_AGAIN: String
    lateinit var BUY_RECORD_CREDITS: String
    lateinit var CHOOSE_ON_MAP_SUPPORTED_FOR_ADDRESS_COORDINATES: String
    lateinit var NON_INTEGRATED_RECORD: String
    lateinit var NON_INTEGRATED_RECORDS: String
    lateinit var INTEGRATED_RECORDS: String
    lateinit var NON_INTEGRATED_RECORDS_CANNOT_BE_ADDED_TO_ROUTES: String
    lateinit var RECORDS_NOT_SYNCED: String
    lateinit var RECORDS_NOT_SYNCED_OR_NOT_PART_OF_INTEGRATED_VIEWS: String
    lateinit var RECORD_NOT_PART_OF_INTEGRATED_VIEWS: String
    lateinit var RECORD_SYNC_FAILED_OR_IN_QUEUE: String
    lateinit var NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS: String
    lateinit var FEATURE_NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS: String

    lateinit var OWNER: String
    lateinit var ROUTE_OWNER: String
    lateinit var FILTER_BY_ROUTE_OWNER: String
    lateinit var ROUTEIQ_USERS: String
    lateinit var SEARCH_NOT_SUPPORTED: String

    lateinit var OPEN_IN_INTEG_SERVICE: String
    lateinit var EDIT_IN_INTEG_SERVICE: String

    /**
     * Lateinit String cannot hold null. To show "no text", assign a string such as an empty one,
     * not null.
     */
    lateinit var TITLE_BIGIN: String
    lateinit var TITLE_ZOHO_CRM: String
    lateinit var TITLE_ROUTEIQ_PLANNER: String
    lateinit var TITLE_BIGIN_BY_ZOHO_CRM: String
}
