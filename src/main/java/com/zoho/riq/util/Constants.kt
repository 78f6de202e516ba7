package com.zoho.riq.util

import java.util.ArrayList

/**
 * Everything lives in the companion object, so callers read it as Constants.NAME without making an
 * instance. Reading any lateinit entry before something has assigned it throws
 * UninitializedPropertyAccessException instead of giving an empty string.
 */
class Constants {
    companion object {
        val DAY_PICKER_MIN_VALUE = 0
        val HOUR_PICKER_MIN_VALUE = 0
        val MIN_PICKER_MIN_VALUE = 0
        val ORIGIN_DESTINATION_TIMING_ENABLED = false

        /**
         * Both sides that write and read a value under one of these keys must use this same
         * string. A changed value is not found under the old name.
         */
        const val JSON_OBJECT = "json_object"
        const val CHECKIN_OBJECT = "check_in_obj"
        const val CHECKOUT_OBJECT = "check_out_obj"
        const val STOP_ID = "stop_id"
        const val STOP_FORCE_CHECK_OUT = "stop_force_check_out"

        //region PREFS

        const val USER_ADMIN_BOOL_KEY = "riq_user_admin_bool"
        /**
         * These strings are storage keys. If one changes, whatever was saved under the old string
         * is no longer found, and reads behave as if nothing was ever stored.
         */
        const val USER_ADMIN_BOOL_ENABLE_KEY = "riq_user_admin_enable_bool"

        const val STORE_ACCESS_ENABLED_KEY = "is_store_access_enabled_pref"

        const val IS_CRM_PAID_BOOL_KEY = "is_CRM_Paid_key_bool_pref"

        /**
         * Unlike the const keys above, this entry and the lateinit ones after it have no value
         * until something assigns them at runtime. Reading one before that assignment throws.
         */
        lateinit var APP_NAME: String

        lateinit var RIQ_DOMAIN: String

        lateinit var RIQ_APP_PLAY_STORE_URL: String

        lateinit var IS_FIRST_OPEN: String
        lateinit var PRIVACY_SHOWN: String

        lateinit var RIQ_DEV: String
        lateinit var AUTHORIZATION: String
        lateinit var USERAGENT: String

        lateinit var OAUTHTOKEN: String
        lateinit var KEY_AUTHTOKEN: String

        lateinit var IS_APP_LOGIN_DONE: String
        const val IS_ADMIN = "is_admin"

        lateinit var KEY_ZUID: String

        val AUTH_FAILURE_ERROR_CODE = 0
        lateinit var IS_AUTH_FAILED: String
        lateinit var KEY_USER_ID: String

        lateinit var APP_VERSION: String
        lateinit var PLATFORM: String
        lateinit var PLATFORM_ANDROID: String
        lateinit var APP_UPGRADE_LINK: String
        lateinit var APP_LATEST_VERSION: String
        lateinit var ALLOWED: String
        lateinit var APP_VERSION_IGNORE: String
        lateinit var APP_CURRENT_VERSION_DEPRECATED: String
        lateinit var RIQ_CRM_REDIRECT_URL: String
        lateinit var GOOGLE_PACKAGE: String
        lateinit var UI_TEXT_API_LAST_CHECKED_TIME: String
        lateinit var PLAN_EXP_API_LAST_CHECKED_TIME: String
        lateinit var SALES_IQ_API_KEY: String
        lateinit var SALES_IQ_ACCESS_KEY: String
        lateinit var FIRST_TIME_LOCATION_PERMISSION_REQUEST_EXPLORE: String

        lateinit var RIQ_SEARCH_RECENT_ARRAY_LIST_PREF: String
        lateinit var RIQ_GLOBAL_SEARCH_RECENT_PREF_SUFFIX: String
        lateinit var RIQ_PORTALS_IN_PREF: String
        lateinit var PORTAL_NAME: String
        lateinit var ORG_NAME: String
        lateinit var PORTAL_CHOSE: String
        lateinit var ZCRM_ORG_ID_IN_PREF: String
        lateinit var DOMAIN_IN_PREF: String
        lateinit var ZMAPS_API_KEY_PREF: String
        lateinit var RIQ_MOD_IN_PREF: String
        lateinit var RIQ_VIEWS_META_IN_PREF: String
        lateinit var RIQ_FIELDS_META_IN_PREF: String
        lateinit var RIQ_USER_IN_PREF: String
        lateinit var RIQ_PLAN_IN_PREF: String
        lateinit var RIQ_UI_TEXT_IN_PREF: String
        lateinit var MAX_STOPS_PER_ROUTE_CONFIG_IN_PREF: String
        lateinit var PREF_KEY_USER_NAME: String
        lateinit var PREF_KEY_USER_ROLE_NAME: String
        lateinit var PREF_KEY_EMAIL_ADDRESS: String
        lateinit var PREF_KEY_USER_LOCALE: String
        lateinit var PREF_DISTANCE_UNIT: String
        lateinit var PREF_IS_LAT_LON_VIEWABLE_IN_DETAILS: String
        lateinit var PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RESTRICTED: String
        lateinit var PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_KM: String
        lateinit var PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_MILE: String
        lateinit var PREF_ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY: String
        lateinit var NEAR_ME_RADIUS_DISTANCE_PREF_KEY: String
        lateinit var END_ROUTE_MANUALLY_DIALOG_SHOWN_PREF_KEY: String
        lateinit var ROUTE_AUTO_END_BUFFER_IN_MINUTES_PREF_KEY: String
        lateinit var RADIUS_IN_MILE_PKEY: String
        lateinit var RADIUS_IN_KM_PKEY: String
        lateinit var ROUTE_START_RADIUS_IN_KM_PKEY: String
        lateinit var ROUTE_START_RADIUS_IN_MILE_PKEY: String
        lateinit var ROUTE_END_RADIUS_IN_KM_PKEY: String
        lateinit var ROUTE_END_RADIUS_IN_MILE_PKEY: String

        lateinit var RIQ_REPORTS_SELECTED_TYPE: String

        lateinit var LAST_VISITED_VIEW_NAME_KEY: String
        lateinit var LAST_VISITED_VIEW_ID_KEY: String
        lateinit var RIQ_SORT_BY_FIELD_NAME: String
        lateinit var LAST_VISITED_SORTBY_NAME_KEY: String
        lateinit var LAST_VISITED_SORTBY_ID_KEY: String
        lateinit var LAST_VISITED_SORTBY_ORDER_KEY: String
        lateinit var LAST_VISITED_DAIRY_DATE_KEY: String
        lateinit var RETRY_OVERLAY_CLICK_COUNT_PREF_KEY: String
        lateinit var LAST_SELECTED_EXPLORE_VIEW_MODULES: String

        /**
         * Plan ids are strings, so match them with string equality. The number 740104 does not
         * equal "740104", and padding or whitespace makes a match fail. Each PAYG id sits beside
         * the plain id with the same tier name.
         */
        const val PAYG_STANDARD_PLAN_ID = "740104"
        const val STANDARD_PLAN_ID = "740103"
        const val PAYG_PROFESSIONAL_PLAN_ID = "740106"
        const val PROFESSIONAL_PLAN_ID = "740105"

        //endregion

        //region Common

        private lateinit var IS_SELECT_ALL: String
        /**
         * Private lateinit entries can be assigned and read only from inside Constants. Other
         * classes cannot reach them through Constants.NAME.
         */
        private lateinit var LOCATION_REQUESTED: String
        private lateinit var STATUS_CODE: String
        private lateinit var UNIVERSAL_SUCCESS: String
        private lateinit var STATUS: String
        private lateinit var SUCCESS: String

        //endregion
        private lateinit var ORGS: String
        private lateinit var ORG_ID: String
        private lateinit var RIQ_ORG_ID_PREF: String
        private lateinit var ZCRM_ORG_ID: String
        lateinit var ZMAPS_API_KEY: String
        private lateinit var PRIMARY_VALUE: String
        private lateinit var IS_ENABLE: String
        private lateinit var MAP_VENDOR: String
        lateinit var DOMAIN_PORTAL_NAME: String
        lateinit var PORTAL_DETAIL: String

        //region Mods info
        private lateinit var BASE_SERVICE_INFO: String
        private lateinit var BASE_SERVICE_NAME: String
        private lateinit var BASE_SERVICE_ORG_ID: String
        private lateinit var BASE_SERVICE_NAME_DEF: String
        private lateinit var MODULE_SOURCE: String
        private lateinit var BASE_SERVICE_NAME_KEY: String
        private lateinit var BASE_SERVICE_ORG_ID_KEY: String
        private lateinit var MODULES: String
        private lateinit var LAST_VISITED_MODULE_ID_KEY: String
        private lateinit var LAST_VISITED_MODULE_NAME_KEY: String
        private lateinit var MODULE_NAME: String
        private lateinit var MOD_ID: String
        private lateinit var MODULE_ID: String
        private lateinit var DEFAULT_MODULE_ID: String
        private lateinit var MODULE_TYPE_ID: String
        private lateinit var MODULE_ID_KEY: String
        private lateinit var DEF_MODULE_ID_KEY: String
        private lateinit var MODULE_NAME_KEY: String
        private lateinit var IS_ADDRESS_MODULE: String
        private lateinit var IS_ADDRESS: String
        //endregion

        //region Customization Info Strings
        private lateinit var ICON_NAME: String
        private lateinit var CUSTOMIZATION_INFO: String
        lateinit var ROUTE_STOP_CUSTOMIZATION_INFO: String
        private lateinit var LIST: String
        private lateinit var ROUTE_STOP: String
        private lateinit var ROUTE_STOP_CURRENCY_SYMBOL: String
        private lateinit var MARKER: String
        private lateinit var PRIMARY_FIELDS: String
        private lateinit var SECONDARY_FIELDS: String
        private lateinit var MARKER_ICON_COLOR_CODE: String
        private lateinit var MARKER_ICON_NAME: String

        private lateinit var ADDRESS_TYPE: String
        private lateinit var FIELD_MAPPING: String
        private lateinit var ADDRESS_FIELDS_MAPPING: String
        private lateinit var MAPPING_LAT: String
        private lateinit var MAPPING_LON: String
        private lateinit var ADDRESS_LAT_DATATYPE: String
        private lateinit var ADDRESS_LON_DATATYPE: String
        private lateinit var ADDRESS_COORDINATES: String
        private lateinit var UN_STRUCTURED: String
        private lateinit var STRUCTURED: String
        //endregion

        //region ID values used for menu items
        lateinit var MAIN_MENU_ITEM_TYPE_MODULES: String
        lateinit var MAIN_MENU_ITEM_TYPE_VIEWS: String
        lateinit var MAIN_MENU_ITEM_TYPE_SORT_BY: String

        lateinit var MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY: String
        lateinit var MAIN_MENU_SECONDARY_MENU_ITEM_ARRAY_LIST_KEY: String

        //endregion

        lateinit var NEAR_ME_RADIUS_CACHED: String
        private lateinit var MAPVIEW: String
        lateinit var ZOOM_MARKER_ON_MAP: String
        lateinit var ZOOM_MARKER_ON_MAP_EXPLORE: String
        private lateinit var REPORTS: String
        private lateinit var REPORTS_CLUSTER_ID: String
        private lateinit var REPORTS_HEATMAP_ID: String

        //region Types of Address Fields in info - phone, email, web and datetime
        private lateinit var PHONE: String
        private lateinit var EMAIL: String
        private lateinit var WEBSITE: String
        private lateinit var DATE_TIME: String

        // end
        private lateinit var FIELD_ID: String
        lateinit var ZCRM_FIELD_ID: String
        lateinit var ADDRESS_LAT: String
        lateinit var ADDRESS_LON: String
        lateinit var ADDRESS: String

        //endregion

        lateinit var CRM_WHOLE_MODULE_SYNC: String
        lateinit var CRM_MODULE_API_NAME: String
        lateinit var CRM_MODULE_NAME: String
        private lateinit var IS_VIEW_SUPPORTED: String
        private lateinit var FIELDS: String
        private lateinit var IS_CUSTOM_FIELD: String
        private lateinit var IS_CREATABLE: String
        private lateinit var IS_FILTERABLE: String
        private lateinit var IS_SORTABLE: String
        private lateinit var IS_MANDATORY: String
        private lateinit var IS_VIEWABLE: String
        private lateinit var IS_EDITABLE: String
        private lateinit var FIELD_NAME: String
        private lateinit var API_NAME: String
        private lateinit var DATA_TYPE: String
        private lateinit var MAX_LENGTH: String
        private lateinit var DECIMAL_PLACE: String
        private lateinit var MANDATORY_NAME: String
        private lateinit var PICKLIST_VALUE: String
        private lateinit var PICKLIST: String
        private lateinit var MULTI_SELECT_PICKLIST: String
        private lateinit var SALUTATION: String
        private lateinit var RIQ_CATEGORY_KEY: String
        private lateinit var RIQ_IS_DEFAULT_FILTER_KEY: String
        private lateinit var MANDATORY: String
        private lateinit var MULTI_SELECT_LOOK_UP_DATATYPE: String
        private lateinit var MULTI_USER_LOOK_UP_DATATYPE: String
        private lateinit var PROFILE_IMAGE_DATATYPE: String
        private lateinit var MULTI_SELECT_PICKLIST_DATATYPE: String
        private lateinit var ZCRM_LINKED_MOD_LOOKUP_API_NAME: String

        //region Generic values
        lateinit var IS_SYSTEM_GENERATED: String
        lateinit var DISPLAY_ORDER: String
        private lateinit var RECORD_ID: String
        private lateinit var VIEW_ID: String
        private lateinit var RIQ_SYSTEM_NAME: String
        private lateinit var ADDR_OBJ: String

        private lateinit var REC_ID: String
        private lateinit var ROUTE_ID_KEY: String
        private lateinit var PREVIOUS_PAGE_TAG_KEY: String
        private lateinit var RECORD_NAME_KEY: String
        private lateinit var SEARCH_HISTORY_OTHER_MODULES: String
        private lateinit var SEARCH_HISTORY_ROUTE_MODULE: String
        //endregion

        private lateinit var SHOW_MORE_OR_LESS: String
        private lateinit var LAT: String
        private lateinit var LON: String
        private lateinit var LAT_CAPS: String
        private lateinit var LON_CAPS: String
        lateinit var LOCATION_PICK_SOURCE: String
        lateinit var LOCATION_PICK_SOURCE_CURRENT: String
        lateinit var LOCATION_PICK_SOURCE_MAP_PIN: String
        lateinit var LOCATION_ACCURACY: String
        lateinit var LOCATION_PICKER_MODE: String
        /**
         * These two modes differ only by their string. Whatever sets LOCATION_PICKER_MODE and
         * whatever checks it must compare against these exact values.
         */
        val LOCATION_PICKER_MODE_EDIT: String = "location_pick_mode_edit"
        val LOCATION_PICKER_MODE_VIEW: String = "location_pick_mode_view"
        val LOCATION_SUBTITLE_TEXT_ARG: String = "location_subtitle_text"

        private lateinit var NAME: String
        private lateinit var META_NAME: String
        private lateinit var CRM_RECORD_ID: String
        private lateinit var RECORD_OBJECT: String
        private lateinit var SINGULAR_NAME: String
        private lateinit var RECORDS_ADDRESS: String
        private lateinit var RECORD_FETCH_TYPE_MAPPABLEBULK: String
        private lateinit var RECORDS: String
        private lateinit var UI_TEXT: String
        private lateinit var NEAR_ME: String
        private lateinit var VIEWS: String
        private lateinit var MORE_RECORDS: String
        private lateinit var ALL_RECORDS: String
        private lateinit var INFO: String
        private lateinit var TOTAL_COUNT: String
        private lateinit var ADDRESS_TYPE_ID: String
        private lateinit var ADDRESS_INFORMATION: String
        lateinit var ADDRESS_PREFIX: String
        lateinit var PLACE_ID: String
        private lateinit var INFORMATION: String
        private lateinit var FULL_ADDRESS: String
        private lateinit var VENUE: String
        lateinit var RECORD_DETAILS_HASHMAP_ARG: String
        private lateinit var NON_MAPPABLE_REASON: String
        lateinit var RECORD_DETAILS_MINIMAL_MODE_KEY: String
        lateinit var RECORD_DETAILS_OPENED_FROM_SEARCH_KEY: String
        lateinit var RECORD_DETAILS_SEARCH_RECORD_KEY: String
        lateinit var PRESERVE_MAP_MARKERS_KEY: String
        lateinit var ROUTE_DETAILS_OPENED_FROM_SEARCH_KEY: String
        private lateinit var OWNER: String
        private lateinit var USER_ID: String
        private lateinit var ZCRM_MODULE_API_NAME: String
        private lateinit var ZCRM_RECORD_ID: String
        private lateinit var SORT_BY: String
        private lateinit var SORT_ORDER: String
        private lateinit var SORT_BY_FIELD_ID: String
        private lateinit var SORT_BY_ORDER: String
        private lateinit var SORT_BY_ORDER_ASCENDING: String
        private lateinit var SORT_BY_ORDER_DESCENDING: String
        private lateinit var SOURCE_LAT: String
        private lateinit var SOURCE_LON: String
        lateinit var SORT_NONE: String

        private lateinit var FILTER_NEAR_ME_SUFFIX: String
        private lateinit var FILTERS_DEF_RECORDS: String
        private lateinit var FILTER_ID_ARG: String
        lateinit var FILTERBY_NO_RECS_FOUND: String
        private lateinit var OWNER_FILTER_ID: String
        private lateinit var CRM_VIEW_ENABLED : String
        private lateinit var CRM_VIEW_DISABLED : String
        private lateinit var RIQ_VIEWS: String
        lateinit var LASSO_DRAWN_SHAPE_ID: String
        lateinit var LASSO_MARKERS_LIST: String
        lateinit var SELECT_ALL_MARKERS_LIST: String

        lateinit var NEAR_ME_BOUNDS: String
        lateinit var NEAR_ME_RADIUS_IN_MILE_KEY: String
        lateinit var NEAR_ME_RADIUS_IN_KM_KEY: String
        lateinit var FETCH_TYPE_NEAR_ME_WITH_RADIUS: String
        lateinit var NEAR_ME_DISTANCE_IN_METERS_KEY: String
        lateinit var NEAR_ME_DISTANCE_TEXT_KEY: String


        lateinit var MODULE_MENU_ID_SELECTED_KEY: String
        lateinit var MODULE_MENU_NAME_SELECTED_KEY: String
        lateinit var MODULE_MENU_DEF_ID_SELECTED_KEY: String
        lateinit var FILTER_VIEW_ID_SELECTED_KEY: String
        lateinit var CURRENT_RECORD_NAME_SELECTED: String
        /**
         * This is a Long, so it compares directly with Long record ids. Kotlin rejects == between
         * an Int and a Long, so an Int id must be converted first.
         */
        val EMPTY_DESTINATION_RECORD_ID = 0L

        private lateinit var ROUTES: String

        // Favourite location attributes
        private lateinit var REC_WAYPOINT_POSITION: String
        private lateinit var REC_WAYPOINT_ACTION: String
        private lateinit var FAVLOCATION_DEF_START_POINT: String
        private lateinit var FAVLOCATION_DEF_END_POINT: String

        // Saved route listing attributes
        private lateinit var STARTDATE: String
        private lateinit var SORTBY_START_TIME: String

        // Saved route editing attributes
        private lateinit var WAYPOINT_ACTION_ALTER_POSITION: String
        private lateinit var FROM_POSITION: String
        private lateinit var TO_POSITION: String
        private lateinit var ROUTE_EDIT: String
        private lateinit var DEF_SAVED_ROUTE_RECORDS: String
        val MAX_WAYPOINT_COUNT = 0

        lateinit var LAST_USED_ROUTE_TYPE_IN_PREF: String

        lateinit var TODAYS_ROUTES_VIEW_TEXT_SYS_NAME: String
        lateinit var TOMORROWS_ROUTES_VIEW_TEXT_SYS_NAME: String
        lateinit var NEXT_WEEK_ROUTES_VIEW_TEXT_SYS_NAME: String
        lateinit var UPCOMING_ROUTES_VIEW_TEXT_SYS_NAME: String
        /**
         * This is a mutable java.util.ArrayList shared through the companion. Any holder of the
         * reference can add or remove names, and every other reader sees the change.
         */
        lateinit var PRESENT_ROUTE_SYS_NAME_VIEWSLIST: ArrayList<String>

        lateinit var RIQ_ROUTES_TOTAL_MEETING_DURATION_TEXT: String
        lateinit var RIQ_ROUTES_TOTAL_TRAVEL_DURATION_TEXT: String
        lateinit var RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DISTANCE: String
        lateinit var RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DURATION: String
        lateinit var RIQ_ROUTES_TOTAL_ACTUAL_VISITS_DURATION: String
        lateinit var RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION: String
        lateinit var RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION: String
        lateinit var RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION: String
        lateinit var RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION_INT: String
        lateinit var RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION_INT: String
        lateinit var RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION_INT: String
        lateinit var RIQ_ROUTES_SCHEDULED_AUTO_END_DATETIME: String

        lateinit var PHONE_STRING: String
        lateinit var MOBILE: String
        lateinit var MEETING_DURATION_MINS: String


        //region favourite locations
        lateinit var REC_WAYPOINT_POINTTYPE: String
        lateinit var DELAY: String
        lateinit var REC_WAYPOINT_ACTION_ADD: String
        lateinit var REC_WAYPOINT_ACTION_EDIT: String
        lateinit var REC_WAYPOINT_ACTION_DELETE: String
//endregion


        lateinit var ROUTE_START_TIME_KEY: String
        lateinit var ORIGIN: String
        lateinit var DESTINATION: String

        lateinit var ROUTE_ORIGIN_EDIT: String
        lateinit var ROUTE_DESTINATION_EDIT: String

        lateinit var ROUE_ORIGIN_ADD: String
        lateinit var ROUTE_DESTINATION_ADD: String


        lateinit var PRECISE_POLYLINE: String
        lateinit var ROUTE_WAYPOINT_META: String
        lateinit var END_TIME: String

        lateinit var RIQ_VIEW_UPCOMING_ROUTES_SYSTEM_NAME: String

        lateinit var SAVED_ROUTES_LIST: String
        lateinit var ADD_RECORD_OBJECT: String


        // for records operation
        lateinit var REC_CREATED_BY: String
        lateinit var REC_CURRENCY: String
        lateinit var REC_IS_PHOTO_AVAILABLE: String
        lateinit var DISPLAY_NAME: String
        lateinit var DISPLAY_LABEL: String
        lateinit var REC_TOTALDISTANCE: String
        lateinit var REC_TOTAL_MEETING_DURATION: String

        lateinit var REC_CREATED_TIME: String
        lateinit var FAV_PLACE_CREATED_TIME: String

        lateinit var REC_RECORD_SOURCE_ID: String

        lateinit var REC_TOTALDURATION: String

        lateinit var ROUTE_AVAILABLE: String

        lateinit var NAVIGATION_URL: String

        lateinit var STOPS_COUNT: String

        lateinit var COMPLETED_VISITS_STOPS_COUNT: String

        lateinit var MEETING_TIME_TYPE: String

        lateinit var TRAVEL_DURATION_TEXT: String

        lateinit var TRAVEL_DISTANCE_TEXT: String

        lateinit var DURATION_FIELD_KEY: String
        lateinit var DISTANCE_FIELD_KEY: String
        lateinit var FORMATTED_TEXT_FIELD_SUFFIX: String
        lateinit var META_TRAVEL_DISTANCE: String
        lateinit var ARRIVAL_STATUS_TEXT: String
        lateinit var ARRIVAL_STATUS_TYPE: String
        lateinit var META_TRAVEL_DURATION: String
        lateinit var MEETING_TYPE: String
        lateinit var WAYPOINT_POSITION: String

        lateinit var ROUTE_OWNER: String
        lateinit var ROUTE_OWNER_CAPS: String

        val CUSTOM = "custom"
        lateinit var DURATION: String
        lateinit var TIME_FORMAT: String
        lateinit var DATE_AND_TIME_FORMAT: String
        lateinit var API_DATETIME_FORMAT: String
        val DATETIME_FORMAT: String = "HH:mm a, dd-MMM-yy"
        /**
         * "E" gives the short day name and "MMM" the short month name, both in the formatter's
         * locale. "yyyy" keeps all four year digits, while "yy" elsewhere keeps only the last two.
         */
        val REC_DETAILS_PAGE_DAY_FORMAT: String =
            "E, dd-MMM-yyyy"
        private lateinit var API_DATE_FORMAT: String
        /**
         * Month and day are padded: "dd" prints the fifth day as "05".
         */
        val DATE_FORMAT: String = "MMM dd, yyyy"
        /**
         * "EEEE" gives the full day name in the formatter's locale. This pattern has no year, so
         * dates a year apart format the same.
         */
        val DATE_FORMAT_IN_VISIT_OUTCOME: String = "EEEE, MMM dd"
        /**
         * "hh" is the 12-hour clock (01–12), so the "a" marker is what tells morning from
         * afternoon.
         */
        val DATETIME_FORMAT_IN_VISIT_OUTCOME: String = "EEE, dd MMM yyyy, hh:mm a"
        /**
         * A single "d" is not padded, so the fifth day prints "5" rather than "05". The range is
         * 1–31.
         */
        val DAY_FORMAT: String = "d"
        val MONTH_FORMAT: String = "MMM"

        lateinit var DATE_ONLY_FORMAT: String
        lateinit var EMPTY_MONTH_DATE: String


        lateinit var OWNER_LOOKUP: String
        lateinit var USER_LOOKUP: String
        private lateinit var LOOKUP: String

        // Bundle argument keys
        val ORIGIN_DESTINATION_ARG = "favlocationArgument"

        /**
         * These bundle keys must match between the side that puts an argument and the side that
         * reads it. A renamed value makes the read miss the argument.
         */
        val ADD_EDIT_ARG = "recordDetails"
        lateinit var RECORD_NAME_ARG: String
        val DATE_STRING_ARG = "dateAndTimeString"
        lateinit var PROBABILITY: String
        lateinit var CURRENCY_SYMBOL: String
        lateinit var HAS_MORE: String
        lateinit var AMOUNT: String
        lateinit var STAGE: String
        lateinit var CLOSING_DATE: String
        lateinit var CLOSED_WON: String
        lateinit var CLOSED_LOST: String

        /**
         * Start and end use separate keys, so the two times stay distinct in one bundle. Reusing
         * one key would make the second put overwrite the first.
         */
        val EVENT_START_TIME_ARG = "event_start_time"
        val EVENT_END_TIME_ARG = "event_end_time"
        val EVENT_START_DATE_ARG = "event_date"

        lateinit var RECORDS_LIST: String
        val SAVED_ROUTES_FILTER_ID_ARG = "saved_routes_filter_id_arg"
        val SAVED_ROUTES_FILTER_NAME_ARG = "saved_routes_filter_name_arg"
        val SORT_ID_ARG = "sort_id_arg"

        lateinit var ROUTE_TYPE: String
    }
}
