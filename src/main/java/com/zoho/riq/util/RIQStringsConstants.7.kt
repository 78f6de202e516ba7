package com.zoho.riq.util

// Settable string properties used for labels, titles and messages.
class RIQStringsConstants {

    /**
     * Every property here is lateinit with no initializer, so a new instance holds no text.
     * Reading any property before it is assigned throws UninitializedPropertyAccessException
     * instead of returning null or an empty string. Assign every one that will be read before the
     * instance is used, or check it with ::NAME.isInitialized.
     */
    lateinit var FILTER_BY: String
    lateinit var NEAR_BY: String
    lateinit var EMPTY_MESSAGE_DIARY: String
    lateinit var DISABLED_VIEWS: String
    lateinit var ROUTEIQ_VIEWS: String
    lateinit var NEAR_ME: String
    lateinit var MILES: String
    lateinit var MILE: String
    lateinit var AM: String
    lateinit var PM: String
    lateinit var RIQ_SORT_BY: String
    lateinit var SORT_BY_FROM_CURRENT_LOCATION: String
    lateinit var SORT_BY_FROM_RECORD: String
    lateinit var NON_MAPPABLE_RECORD: String
    lateinit var RECORDS: String
    lateinit var RECORDS_PER_PAGE_TITLE: String
    lateinit var FILTER_MODULE_BY_NAME: String
    lateinit var SEARCH_MODULE_BY_NAME: String
    lateinit var DELETE_FAV_PLACE_TITLE: String
    lateinit var LOCATION: String
    lateinit var START_LOCATION: String
    lateinit var END_LOCATION: String
    lateinit var MAKE_DEFAULT_START: String
    lateinit var MAKE_DEFAULT_END: String
    lateinit var REMOVE_DEFAULT_START: String
    lateinit var REMOVE_DEFAULT_END: String
    lateinit var ADDRESS_COORDINATES: String
    lateinit var ADD_NEW_ADDRESS: String
    lateinit var OTHERS: String

    /**
     * Each property is assigned on its own and per instance, so filling one block leaves the
     * others unset, and separate instances never share values.
     */
    lateinit var CREATE_ROUTE: String
    lateinit var NEW_ROUTE_NAME: String
    lateinit var RENAME_ROUTE: String
    lateinit var EDIT_ROUTE: String
    lateinit var FLEXIBLE_TIMING: String
    lateinit var SCHEDULED_TIMING: String
    lateinit var START_TIME: String
    lateinit var ROUTE_START_TIME: String
    lateinit var START: String
    lateinit var END: String
    lateinit var END_TIME: String
    lateinit var ITINERARY: String

    lateinit var START_POINT: String
    lateinit var NEW_STOP: String
    lateinit var EDIT_STOP: String
    lateinit var SELECT_END_POINT: String
    lateinit var SELECT_START_POINT: String

    lateinit var APPOINTMENT_DURATION: String
    lateinit var APPOINTMENT_TIMING: String
    lateinit var MEETING_TIMING_FLEXIBLE_ROUTE_NOTE: String
    lateinit var MEETING_TIMING_SCHEDULED_ROUTE_NOTE: String
    lateinit var DURATION: String
    lateinit var ADDRESS: String
    lateinit var FULL_ADDRESS: String

    lateinit var TRIAL: String
    lateinit var DISTANCE_UNIT_TXT: String
    /**
     * Being var, any value can be reassigned later, and later reads return the newest assignment.
     */
    lateinit var APP_CURRENT_VERSION: String
    lateinit var RECORD_CREDITS: String
    lateinit var REMAINING_DAYS_COUNT: String
    lateinit var AVAILABLE_SUFFIX: String
    lateinit var NEEDED_SUFFIX: String
    lateinit var SEND_FEEDBACK: String
    lateinit var PRIVACY: String
    lateinit var CHATWITHOUREXPERTS: String
    lateinit var TRAFFICOVERLAY: String
    lateinit var HELP_RESOURCES: String
    lateinit var SETTINGS: String
    lateinit var MAPSTYLE: String
    lateinit var MAPSETTINGS: String
    lateinit var HELP_AND_SUPPORT: String
    lateinit var SUBSCRIPTION_TXT: String
    lateinit var EXTEND_TRIAL: String
    lateinit var CONTINUE: String
    lateinit var BUY_NOW: String
    lateinit var UPGRADE_NOW: String
    lateinit var WANT_TO_EXIT: String
}
