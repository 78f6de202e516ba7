package com.zoho.riq.util

import org.json.JSONObject

/**
 * Holds each user-facing text as a mutable, nullable property on one shared object. The
 * constructor is public, so an object built with RIQStringsConstants() has its own fields, all
 * null, and does not see values set on instance.
 */
class RIQStringsConstants {

    companion object {
        /**
         * Backing field for instance. It stays null until the getter is first read and is never
         * reset in this class, so later reads keep getting the same object.
         */
        private var stringsConstantsInstance: RIQStringsConstants? = null

        // Lazily creates the shared instance on first access.
        val instance: RIQStringsConstants
            get() {
                // Only the first read creates the object. Later reads skip this branch and return
                // the stored one.
                if (stringsConstantsInstance == null) {
                    stringsConstantsInstance = RIQStringsConstants()
                }
                // The non-null assertion relies on the branch above, which fills the field
                // whenever it was null.
                return stringsConstantsInstance!!
            }
    }

    /**
     * The log tag is the application class's simple name, so log lines from here carry that name
     * and not this class's.
     */
    private val TAG = RouteIQApplication::class.java.simpleName
    private var resultJSONObject: JSONObject? = null
    /**
     * Every text property below starts as null, and nothing in this class assigns one. Each reads
     * null until some caller sets it, so readers need a fallback before showing the text. The
     * properties are public vars on the shared instance, so a value set by one caller is seen by
     * every other caller of instance.
     */
    var RETRY: String? = null
    var RETRY_TITLE: String? = null
    var RETRY_DESCRIPTION: String? = null
    var POOR_INTERNET_CONNECTION_TITLE: String? = null
    var POOR_INTERNET_CONNECTION_DESCRIPTION: String? = null
    var APPLY: String? = null
    var DELETE: String? = null
    var CLEAR: String? = null
    var CREATE: String? = null
    var EDIT: String? = null
    var END_ROUTE: String? = null
    var ADD: String? = null
    var UPDATE: String? = null
    var RENAME: String? = null
    var OPEN_ROUTE_MEETING: String? = null
    var DONE: String? = null
    var CANCEL: String? = null
    var SAVE: String? = null
    var CLEAR_ALL: String? = null
    var TIME: String? = null
    var DATE: String? = null
    var YES: String? = null
    var NO: String? = null
    var LOCATION_PERMISSION_DIALOG_LATER: String? = null
    var HOME: String? = null
    var WORK: String? = null
    var REPLACE: String? = null
    var CONFIRM_LOCATION: String? = null
    var MORE: String? = null
    var LOAD_MORE_RESULTS: String? = null
    var SEARCH_IN_MODULE_HINT: String? = null
    var SEARCH_INSTEAD_FOR: String? = null
    var AND_MORE: String? = null

    var USE_CURRENT_LOCATION: String? = null
    var MARK_AS_DEFAULT: String? = null
    var ADD_STOP: String? = null
    var ADD_TO_ROUTE: String? = null
    var NAVIGATE: String? = null
    var NAVIGATE_FOLLOWING_STOPS: String? = null
    var NO_UPCOMING_STOPS_TO_NAVIGATE: String? = null
    var DISCARD: String? = null
    var SELECT: String? = null
    var COPY_INSTALLATION_LINK: String? = null
    var INSTALL_NOW: String? = null
    var SIGN_UP_FOR_ZCRM: String? = null
    var SIGN_IN_USING_ZOHO: String? = null
    var KNOW_MORE: String? = null
    var MI: String? = null
    var KM: String? = null
    var METER: String? = null
    var SHOW: String? = null
    var HIDE: String? = null
    var SATELLITE: String? = null
    var STREET: String? = null

    //Not Installed Action
    var INSTALL_ZCRM_TO_DO_THIS_ACTION: String? = null
    var INSTALL_ZCRM_TO_DO_THIS_ACTION_GENERIC: String? = null
    var CALL_PERMISSION_MSG: String? = null
    var PERMISSION_NEEDED: String? = null
    var LOCATION_PERMISSION_NEEDED: String? = null
    var LOCATION_PERMISSION_NEEDED_DESC: String? = null
    var ENABLE_PRECISE_LOCATION: String? = null
    var NO_ORG_IN_RIQ_DESCRITION: String? = null
    var CHOOSE_PHONE_NUMBER: String? = null
    var ENTER_CUSTOM_NAME: String? = null
    var FAV_LOCATION_REPLACE: String? = null
    var SELECT_ADDRESS_TO_ADD: String? = null
    var SEARCH_FOR_A_PLACE: String? = null
    var SELECT_VALID_LOCATION: String? = null
    var CHOOSE_ON_MAP: String? = null
    var ADJUST_LOCATION: String? = null
    var EXISTING_COORDINATES: String? = null
    var ADDRESS_UPDATE_SUCCESSFUL: String? = null

    //Corrective steps
    var ADJUST_LOCATION_GEO_BOUND_RESTRICTED_RADIUS: String? = null
    var UPDATE_COORDINATES_GPS_DESC: String? = null
    var UPDATE_COORDINATES_DESC: String? = null
    var MODULE_ADDRESS_TYPE_NOT_COORDINATES: String? = null
    var RECORD_ADDRESS_ALERT_TITLE: String? = null
    var RECORD_ADDRESS_ALERT_DESC: String? = null
    var RECORD_EXISTING_ADDRESS_ALERT_DESC: String? = null

    //RouteIQ
    var BUY_DISABLE_HOST_SERVICE_IS_NOT_PAID: String? = null
    var ROUTE_NAME_IS_MANDATORY: String? = null
    var SET_TIME: String? = null
    var CHANGE_ROUTE_OWNER: String? = null
    var ENTER_ROUTE_NAME: String? = null
    var ADD_END_POINT: String? = null
    var ADD_START_POINT: String? = null
    var SELECT_STOP: String? = null
    var SELECT_OWNER: String? = null
    var NO_STOPS: String? = null
    var STOPS: String? = null
    var STOP: String? = null
    var VISITS: String? = null
    var PERMISSION_DENIED: String? = null
    var NO_LAT_LON_VALUES_TO_NAVIGATE: String? = null
    var NO_LAT_LON_VALUES_TO_CHECKIN: String? = null
    var CALL_PERMISSION_TITLE: String? = null
    var NO_INTERNET_CONNECTION: String? = null
    var POOR_INTERNET_CONNECTION: String? = null
    var ERROR_OCCURED: String? = null
    var SESSION_EXPIRED: String? = null
    var NO_APPLICATION_FOUND: String? = null
    var EMAIL: String? = null
    var PHONE: String? = null
    var BROWSER: String? = null
    var SUPPORTED_APP_REQUIRED: String? = null
    var NO_LAT_LNG_TO_SEARCH_NEARBY: String? = null
    var GOOGLE_MAPS: String? = null
    var NAVIGATION_APP_TXT: String? = null
    var WAZE_MAPS: String? = null
    var WAZE_SINGLE_STOP_INFO: String? = null
    var NOTE_SINGLE_POINT_NAVIGATION: String? = null
    var SELECT_LOCATION: String? = null
    var NAME_IS_MANDATORY: String? = null
    var NAME_AND_LOCATION_MANDATORY: String? = null
    var NAME_NOT_AVAILABLE: String? = null
    var START_TIME_MANDATORY: String? = null

    // search location alert messages
    var STOP_POINT_MANDATORY: String? = null
    var ROUTE_START_POINT_MANDATORY: String? = null
    var ROUTE_END_POINT_MANDATORY: String? = null
    var APPOINTMENT_START_END_MANDATORY: String? = null
    var ROUTE_START_END_POINT_MANDATORY: String? = null
    var SET_TIMING_FOR_ALL_STOPS: String? = null
    var LOCATION_NOT_FOUND: String? = null
    var LOCATION_NOT_FOUND_PERMISSION: String? = null
    var GETTING_YOUR_CURRENT_LOCATION: String? = null
    var MOCK_LOCATION_DETECTED_DESC: String? = null
    var INVALID_START_TIME: String? = null
    var INVALID_END_TIME: String? = null
    var NO_ORG_IN_RIQ: String? = null
    var TODAY: String? = null
    var TOMORROW: String? = null
    var YESTERDAY: String? = null
    var SEARCH: String? = null
    var SELECTED: String? = null
    var NAME: String? = null
    var SIGN_OUT: String? = null
    var NONE: String? = null
    var REPORTS: String? = null
    var FILTER_BY: String? = null
    var NEAR_BY: String? = null
    var EMPTY_MESSAGE_DIARY: String? = null
    var DISABLED_VIEWS: String? = null
    var ROUTEIQ_VIEWS: String? = null
    var NEAR_ME: String? = null
    var MILES: String? = null
    var MILE: String? = null
    var AM: String? = null
    var PM: String? = null
    var RIQ_SORT_BY: String? = null
    var SORT_BY_FROM_CURRENT_LOCATION: String? = null
    var SORT_BY_FROM_RECORD: String? = null
    var NON_MAPPABLE_RECORD: String? = null
    var RECORDS: String? = null
    var RECORDS_PER_PAGE_TITLE: String? = null
    var FILTER_MODULE_BY_NAME: String? = null
    var SEARCH_MODULE_BY_NAME: String? = null
    var DELETE_FAV_PLACE_TITLE: String? = null
    var LOCATION: String? = null
    var START_LOCATION: String? = null
    var END_LOCATION: String? = null
    var MAKE_DEFAULT_START: String? = null
    var MAKE_DEFAULT_END: String? = null
    var REMOVE_DEFAULT_START: String? = null
    var REMOVE_DEFAULT_END: String? = null
    var ADDRESS_COORDINATES: String? = null
    var ADD_NEW_ADDRESS: String? = null
    var OTHERS: String? = null
    var CREATE_ROUTE: String? = null
    var NEW_ROUTE_NAME: String? = null
    var RENAME_ROUTE: String? = null
    var EDIT_ROUTE: String? = null
    var FLEXIBLE_TIMING: String? = null
    var SCHEDULED_TIMING: String? = null
    var START_TIME: String? = null
    var ROUTE_START_TIME: String? = null
    var START: String? = null
    var END: String? = null
    var END_TIME: String? = null
    var ITINERARY: String? = null
    var START_POINT: String? = null

    // stop screen strings
    var NEW_STOP: String? = null
    var EDIT_STOP: String? = null
    var SELECT_END_POINT: String? = null
    var SELECT_START_POINT: String? = null
    var APPOINTMENT_DURATION: String? = null
    var APPOINTMENT_TIMING: String? = null
    var MEETING_TIMING_FLEXIBLE_ROUTE_NOTE: String? = null
    var MEETING_TIMING_SCHEDULED_ROUTE_NOTE: String? = null
    var DURATION: String? = null
    var ADDRESS: String? = null
    var FULL_ADDRESS: String? = null
    var TRIAL: String? = null
    var DISTANCE_UNIT_TXT: String? = null
    var APP_CURRENT_VERSION: String? = null
    var RECORD_CREDITS: String? = null
    var REMAINING_DAYS_COUNT: String? = null
    var AVAILABLE_SUFFIX: String? = null
    var NEEDED_SUFFIX: String? = null

    //Drawer actions
    var SEND_FEEDBACK: String? = null
    var PRIVACY: String? = null
    var CHATWITHOUREXPERTS: String? = null
    var TRAFFICOVERLAY: String? = null
    var HELP_RESOURCES: String? = null
    var SETTINGS: String? = null
    var MAPSTYLE: String? = null
    var MAPSETTINGS: String? = null
    var HELP_AND_SUPPORT: String? = null
    var SUBSCRIPTION_TXT: String? = null

    var EXTEND_TRIAL: String? = null
    var CONTINUE: String? = null
    var BUY_NOW: String? = null
    var UPGRADE_NOW: String? = null

    var WANT_TO_EXIT: String? = null

    var SIGN_OUT_TITLE: String? = null

    // messages
    var PLAYSTORE_REDIRECTION: String? = null
    var DELETE_WARNING: String? = null
    var DELETE_STOP_WARNING: String? = null
    var DISCARD_ALERT_TITLE: String? = null
    var DISCARD_ALERT_MSG: String? = null
    var END_ROUTE_WARNING: String? = null
    var END_ROUTE_DESCRIPTION: String? = null
    var PLAN_ENDS_TODAY: String? = null
    var PROFESSIONAL_PLAN_ENDS_TODAY: String? = null
    var WANT_TO_HOP_FOR_LONGER_RIDE: String? = null
    var THANKS_FOR_TRYING_RQ: String? = null
    var THANKS_FOR_TRYING_RQ_PROFESSIONAL: String? = null
    var PLAN_ALMOST_UP_VIEW: String? = null
    var PICK_A_PLAN_DESCRIPTION: String? = null
    var PICK_A_PLAN: String? = null
    var YOUR_PLAN_HAS_EXPIRED_TITLE: String? = null
    var EXPIRED_ORG: String? = null
    var YOUR_FREE_TRIAL_HAS_ENDS_TITLE: String? = null
    var YOUR_FREE_TRIAL_HAS_ALMOST_UP_TITLE: String? = null
    var YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE: String? = null
    var YOUR_15_DAY_FREE_TRIAL_HAS_EXPIRED_TITLE: String? = null
    var ENDS_TODAY: String? = null
    var PLAN_SUBSCRIPTION_EXPIRED: String? = null
    var PLAN_RENEW_DESC: String? = null
    var ROUTEIQ_DISABLED: String? = null
    var ROUTEIQ_DISABLED_ADMIN_DESC: String? = null
    var ROUTEIQ_DISABLED_NON_ADMIN_DESC: String? = null
    var BUY_ADDRESS_CREDITS: String? = null
    var NO_ORG_IN_ZCRM_DESCRIPTION: String? = null
    var NO_ORG_IN_ZCRM: String? = null
    var FETCHING_ACCOUNT_DETAILS: String? = null
    var NO_RESULTS_FOUND: String? = null
    var NO_USERS_FOUND: String? = null
    var EMPTY_MESSAGE_MODULE: String? = null
    var SHOW_MORE: String? = null
    var SHOW_LESS: String? = null
    var MODULE_INFORMATION_TITLE: String? = null
    var ADDRESS_INFORMATION_TITLE: String? = null
    var ROUTEIQ: String? = null
    var NO_RECORDS_SELECTED: String? = null
    var NO_RECORDS_TO_SELECT: String? = null
    var SELECTED_RECORDS_NOT_SUPPORTED: String? = null
    var DO_CHANGES: String? = null
    var MAX_SIGNIN_LIMIT_REACHED: String? = null
    var NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED: String? = null
    var NON_INTEGRATED_RECORD_CANNOT_BE_SELECTED: String? = null
    var NON_MAPPABLE_RECORD_CANNOT_BE_ADDED: String? = null
    var ROUTES_NOT_FOUND: String? = null
    var FEATURE_NOT_SUPPORTED_FOR_MODULE: String? = null
    var LOCATION_ADDED: String? = null
    var LOCATION_DELETED: String? = null
    var YOU_DONT_HAVE_ANY_RECORD: String? = null
    var GO_AHEAD_ADD_ONE: String? = null
    var ALLOW_ACCESS_TO_YOUR_LOCATION: String? = null
    var LOCATION_SERVICE_DISABLED: String? = null
    var NEARBY_NO_RECS_FOUND: String? = null
    var ROUTE_DELETED: String? = null
    var ROUTE_UPDATED: String? = null
    var ROUTE_NAME_UPDATED: String? = null
    var STOP_ADDED: String? = null
    var STOP_UPDATED: String? = null
    var DATETIME_EDIT_IN_MEETINGS: String? = null
    var RECORD_TIMINGS_UPDATED_FOR_SCHEDULED_ROUTE: String? = null
    var RECORD_TIMINGS_UPDATED_FOR_FLEXIBLE_ROUTE: String? = null
    var STOP_NAME: String? = null
    var START_POINT_NAME: String? = null
    var END_POINT_NAME: String? = null
    var STOP_NAME_INSTRUCTION_FOR_ADDRESS: String? = null
    var STOP_NAME_INSTRUCTION_FOR_COORDINATES: String? = null
    var CURRENT_LOCATION_STOP_TITLE: String? = null
    var DROPPED_PIN_STOP_TITLE: String? = null
    var LOCATION_ACCURACY_SUBTEXT: String? = null
    var ADDRESS_STOP_SUBTEXT: String? = null
    var PLACE_STOP_SUBTEXT: String? = null
    var EXCEED_WAYPOINT_COUNT: String? = null
    var ALLOWED_STOP_COUNT: String? = null
    var REMOVE: String? = null
    var PHONE_FIELD_NOT_AVAILABLE: String? = null
    var CHECKIN_FEATURE_NOT_AVAILABLE: String? = null
    var STOP_DELETED: String? = null
    var ETA_CONSTANT: String? = null
    var SELECT_ANY_ROUTE: String? = null
    var DELAY: String? = null
    var EARLY: String? = null
    var ONLY_ROUTE_OWNER_CAN_PERFORM_ACTION: String? = null
    var NO_ROUTE_TO_DOWNLOAD: String? = null
    var DOWNLOAD_ROUTE: String? = null
    var EXPORT_AS_PDF: String? = null
    var EXPORT_AS_CSV: String? = null
    var DOWNLOAD_COMPLETE: String? = null
    var DOWNLOAD_COMPLETE_CHECK_DOWNLOADS: String? = null
    var DOWNLOAD_FAILED: String? = null
    var DOWNLOADS_FOLDER_UNAVAILABLE: String? = null
    var DOWNLOAD_NOTIFICATION_CHANNEL_DESC: String? = null
    var STORAGE_PERMISSION_MSG: String? = null
    var OPEN: String? = null
    var SHARE: String? = null
    var FOR: String? = null
    var AT: String? = null
    var PLAN_EXPIRED_DONT_WORRY_DESC: String? = null
    var PLAN_EXPIRED_VIEW: String? = null
    var PROFESSIONAL_UPGRADE: String? = null
    var RENEW: String? = null
    var AVAILABLE_CREDITS: String? = null
    var AVAILABLE_THRESHOLDS: String? = null
    var ADDRESS_CREDITS: String? = null
    var ROUTE_CREDITS: String? = null
    var USER_CREDITS: String? = null
    var PREPAID_CREDITS_EXHAUSTED: String? = null
    var PREPAID_ALL_CREDITS_EXHAUSTED: String? = null
    var POSTPAID_CREDITS_EXHAUSTED: String? = null
    var POSTPAID_ALL_CREDITS_EXHAUSTED: String? = null
    var CONTACT_ADMIN: String? = null
    var CONTACT_SUPPORT: String? = null
    var VISIT_STORE_LINK: String? = null
    var STORE: String? = null
    var ADDRESS_CREDITS_LINK: String? = null
    var PREPAID_CREDIT_EXHAUSTED_ADMIN: String? = null
    var POSTPAID_CREDIT_EXHAUSTED_ADMIN: String? = null
    var SOME_RECORDS_ARE_NON_MAPPABLE: String? = null
    var ALL_RECORDS_ARE_NON_MAPPABLE: String? = null
    var INSUFFICIENT_ROUTE_CREDITS: String? = null
    var USER_NEED_TO_BE_ADMIN: String? = null
    var MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE: String? = null
    var MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE_TITLE: String? = null
    var ON_DEMAND_ADDRESS_CONVERSION_IN_PROGRESS: String? = null
    var UPDATE_NOW: String? = null
    var IGNORE: String? = null
    var APP_UPDATE_TITLE: String? = null
    var APP_UPDATE_CONTENT_COMPULSORY: String? = null
    var APP_UPDATE_CONTENT_NOT_COMPULSORY: String? = null
    var VIEWS_NOT_AVAILABLE: String? = null
    var UNDEFINED: String? = null
    var MANAGE_YOUR_PRIVACY: String? = null
    var EXPLORE_WAY_TO_INCREASE_PRIVACY: String? = null
    var CUSTOMIZE_PRIVACY: String? = null
    var GOTO: String? = null
    var MODULES: String? = null
    var EXPLORE_MIN_VIEW_SELECTION_LIMIT: String? = null
    var EXPLORE_MAX_VIEW_SELECTION_LIMIT: String? = null
    var ALL_MODULES: String? = null
    var NO_MODULES_FOUND: String? = null
    var AREA_LIMIT_KM: String? = null
    var AREA_LIMIT_MI: String? = null
    var EXPLORE: String? = null
    var SINGLE_MODULE_EMPTY_MESSAGE: String? = null
    var MULTIPLE_MODULES_EMPTY_MESSAGE: String? = null
    var EXPLORE_MAX_RECORDS_LIMIT_SINGLE_MODULE: String? = null
    var EXPLORE_MAX_RECORDS_LIMIT_MULTIPLE_MODULES: String? = null
    var AMPERSAND: String? = null
    var ASTERISK: String? = null
    var FAVOURITE_PLACES: String? = null
    var RECENT: String? = null
    var RECENT_SEARCHES: String? = null
    var CUSTOM_VIEWS_TITLE_TEXT: String? = null
    var CATEGORY_FAVORITES: String? = null
    var CATEGORY_PINNED: String? = null
    var CATEGORY_CREATED_BY_ME: String? = null
    var CATEGORY_SHARED_WITH_ME: String? = null
    var CATEGORY_PUBLIC_VIEWS: String? = null
    var CATEGORY_OTHER_USERS_VIEWS: String? = null
    var DISABLED_VIEW_TOAST: String? = null
    var SAVED_FILTERS_TITLE_TEXT: String? = null
    var SAVED_ZOHO_CRM_FILTERS: String? = null
    var NO_SAVED_FILTERS: String? = null
    var ROUTE_COMPLETION_STATE_COMPLETED: String? = null
    var ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER: String? = null
    var ROUTE_COMPLETION_STATE_SKIPPED: String? = null
    var ROUTE_COMPLETION_STATE_PLANNED: String? = null
    var ROUTE_COMPLETION_STATE_INCOMPLETE: String? = null
    var ROUTE_COMPLETION_STATE_INPROGRESS: String? = null
    var CHECKOUT_BEFORE_CHECKIN_ALERT: String? = null
    var ALREADY_CHECKED_IN: String? = null
    var TODAYS_ROUTE_ONLY: String? = null
    var RECORD_CHECKIN_SUCCESS: String? = null
    var CHECKIN_SUCCESS: String? = null
    var CHECKIN_NOT_ALLOWED_RANGE: String? = null
    var CHECKOUT_NOT_ALLOWED_RANGE: String? = null
    var ROUTE_SUMMARY: String? = null
    var CHECKOUT: String? = null
    var CHECKIN: String? = null
    var ADD_NOTES: String? = null
    var ADD_NEXT_STOP: String? = null
    var OPEN_STOP_MEETING: String? = null
    var CHECKIN_ONLY_FORINPROGROUTES: String? = null
    var CHECKIN_ADDRESS_STOP: String? = null
    var CHECKIN_OUT_ADDRESS_NOT_SUPPORTED_IN_CURRENT_EDITION: String? = null
    var ROUTE_CANT_BE_UPDATED: String? = null
    var START_POINT_CANNOT_BE_DELETED_FLEXIBLE: String? = null
    var END_POINT_CANNOT_BE_DELETED_FLEXIBLE: String? = null
    var DRT_ROUTE_CANT_BE_EDITED: String? = null
    var DRT_ROUTE_CANT_BE_DELETED: String? = null
    var INPROGRESS_ROUTE_OWNER_CANT_BE_EDITED: String? = null
    var PLANNED_ROUTE_ONLY_EDITED_WIZARD: String? = null
    var ADD_TO_ROUTE_SUPPORT_ONLY_FOR_PLANNED: String? = null
    var INPROGRESS_STOPS_CANT_BE_EDITED: String? = null
    var ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED: String? = null
    var INPROGRESS_START_END_POINT_CANT_BE_EDITED: String? = null
    var INPROGRESS_ROUTE_UPDATE_NOT_ALLOWED: String? = null
    var STOP_INSERT_NOT_ALLOWED: String? = null
    var ADD_STOP_NOT_ALLOWED_AFTER_DESTINATION_CHECKIN: String? = null
    var ROUTE_FEATURES_ARE_NOT_AVAILABLE_FOR_THIS_PLAN: String? = null
    var AUTO_CHECK_IN_TITLE: String? = null
    var AUTO_CHECK_IN_TITLE_FAILED: String? = null
    var ROUTE_NOT_STARTED: String? = null
    var START_AND_CHECKIN: String? = null
    var CHECKIN_RESTRICTED: String? = null
    var YOU: String? = null
    var CHECKIN_RECORD_FAIL_MESSAGE: String? = null
    var CHECKIN_ROUTE_FAIL_MESSAGE: String? = null
    var CHECKOUT_RESTRICTED: String? = null
    var CHECKOUT_STOP_FAIL_MESSAGE: String? = null
    var ORIGIN_CHECKIN_FAIL_MESSAGE: String? = null
    var ORIGIN_CHECKOUT_FAIL_MESSAGE: String? = null
    var DESTINATION_CHECKIN_FAIL_MESSAGE: String? = null
    var DESTINATION_CHECKOUT_FAIL_MESSAGE: String? = null
    var ROUTE_START_RESTRICTED: String? = null
    var ROUTE_START_FAIL_MESSAGE: String? = null
    var ROUTE_END_RESTRICTED: String? = null
    var ROUTE_END_FAIL_MESSAGE: String? = null
    var CHECKIN_BEFORE_START_MESSAGE: String? = null
}
