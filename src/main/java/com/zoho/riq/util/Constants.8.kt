package com.zoho.riq.util

// This file is an excerpt of the Constants class. It holds the string constants for
// waypoint, origin/destination, record, user, map and diary arguments and keys.
// The route completion and route stop state members are declared in other parts, and are used here as:
// var ROUTE_COMPLETION_STATE_COMPLETED: String
// var ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER: String
// var ROUTE_COMPLETION_STATE_SKIPPED: String
// var ROUTE_COMPLETION_STATE_PLANNED: String
// var ROUTE_COMPLETION_STATE_INCOMPLETE: String
// var ROUTE_COMPLETION_STATE_INPROGRESS: String
// var ROUTE_STOP_PLANNED: String
// var ROUTE_STOP_INPROGRESS: String
// var ROUTE_STOP_VISITED: String
// var ROUTE_STOP_VISITED_IN_DIFF_ORDER: String
// var ROUTE_STOP_SKIPPED: String
// val RIQ_DIARY_COLOR_ARRAY: ArrayList<String>
class Constants {
    /**
     * Members of a companion object are reached as Constants.NAME without creating an instance.
     * Everything here is declared val, so callers cannot reassign it, unlike the route completion
     * and stop state members, which are var.
     */
    companion object {
        /**
         * These are argument keys. Two keys put into the same argument set must hold different
         * strings, or the later value overwrites the earlier one.
         */
        val WAYPOINT_MEETING_TYPE_ARG: String
        val WAYPOINT_START_DATETIME_ARG: String
        val WAYPOINT_END_DATETIME_ARG: String
        val MEETING_DEFAULT_START_TIME_ARG: String
        val MEETING_DEFAULT_END_TIME_ARG: String
        val WAYPOINT_API_ROUTE_ID_ARG: String

        /**
         * The origin and destination keys share one prefix, so a single set of names serves both
         * ends of a route.
         */
        val ORIGIN_DESTINATION_API_ROUTE_ID_ARG: String
        val ORIGIN_DESTINATION_RECORD_ID_ARG: String
        val ORIGIN_DESTINATION_MODULE_ID_ARG: String
        val ORIGIN_DESTINATION_LAT_ARG: String
        val ORIGIN_DESTINATION_LON_ARG: String
        val ORIGIN_DESTINATION_RECORD_NAME_ARG: String
        val ORIGIN_DESTINATION_IS_ADDRESS_ARG: String
        val ORIGIN_DESTINATION_STOP_NAME_ARG: String
        val ORIGIN_DESTINATION_PLACE_ID_ARG: String
        val RESET_RECORDS: String
        val RESET_ORIGIN: String
        val RESET_DESTINATION: String
        val IS_ORIGIN_AVAILABLE_ARG: String
        val IS_DESTINSTION_AVAILABLE_ARG: String

        val ACTION_TYPE: String
        val DATE: String
        val NEEDED_PARAMS: String
        val RECORDIDS: String
        val START_DATE: String
        val END_DATE: String
        val START_DATETIME: String
        val START_DATETIME_IN_DETAILS_PAGE: String
        val END_DATETIME: String
        val END_DATETIME_IN_DETAILS_PAGE: String
        val TITLE: String
        val ROUTE_LINE_COLOR_DEFAULT_BLUE : String
        val ROUTE_UPDATE: String
        val IS_FROM_LISTING: String
        val ROUTE_OBJECT_ORG: String

        val LEADS: String
        val CONTACTS: String
        val ACCOUNTS: String
        val DEALS: String
        val DIARY: String
        val TASKS: String
        val SALES_ORDER: String
        val PRODUCTS: String
        val INVOICES: String
        val QUOTES: String
        val VENDORS: String
        val PURCHASE_ORDERS: String
        val CASES: String
        val APPOINTMENTS: String

        val FETCH_TYPE: String
        val FROM_INDEX: String
        val TO_INDEX: String
        /**
         * The four RECORD_FETCH_TYPE_* constants share a prefix with one another, not with
         * FETCH_TYPE.
         */
        val RECORD_FETCH_TYPE_ALL: String
        val RECORD_FETCH_TYPE_INDEXEDNAMELIST: String
        val RECORD_FETCH_TYPE_ENTITYDETAIL: String
        val RECORD_FETCH_TYPE_SORTBY: String
        val RESULT: String
        val REASON: String

        val PREVIOUS_PAGE_TOKEN: String
        val NEXT_PAGE_TOKEN: String
        val PAGE_TOKEN_EXPIRY: String

        val RIQ_USERS: String
        val RIQ_EMAIL_ID: String
        val RIQ_PHOTO_URL: String
        val RIQ_ID: String
        val RIQ_ZUID: String
        val RIQ_ROLE: String
        val RIQ_PROFILE: String
        val RIQ_TYPE: String
        val LANGUAGE: String
        val RIQ_TIME_ZONE_ID: String
        val RIQ_TIME_ZONE_OFFSET: String
        val RIQ_TIME_ZONE_OFFSET_HM: String
        val RIQ_TIME_ZONE_OFFSET_MS: String

        /**
         * Both user type constants share the RIQ_USERS_TYPE_ prefix.
         */
        val RIQ_USERS_TYPE_CURRENT_USER: String
        val RIQ_USERS_TYPE_ACTIVE_USERS: String

        val SEARCH_TEXT: String
        val SEARCH_TEXT_WORD: String


        val TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF: String



        // Map Style

        val MAP_STYLE_SELECTED: String
        val MAP_STYLE_SATELLITE_PREF: String
        val MAP_STYLE_STREET_PREF: String

        // Nav app prefs
        val PREF_SELECTED_NAV_APP: String
        val NAV_APP_GOOGLE_MAPS: String
        val NAV_APP_WAZE: String

        val RIQ_RECORDS_PER_PAGE_ARG_KEY: String

        val UPDATE: String
        val ADD: String
        val MIN: String
        val HOUR: String
        val DAY_SHORT: String
        val DISPLAY_NAME_MANDATORY : String

        val ZCRM_EDIT_URL_KEY: String
        val ZCRM_DETAILS_URL_KEY: String
        val RECORDS_TYPE_ARGUMENT_KEY: String

    }
}
