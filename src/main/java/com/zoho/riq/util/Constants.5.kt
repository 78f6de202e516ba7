package com.zoho.riq.util

class Constants {
    /**
     * Entries are plain val rather than const val, so they are read through getters and cannot be
     * used where a compile-time constant is required, such as annotation arguments.
     */
    companion object {
        // String Constant
        val APP_NAME = ""
        /**
         * The only mutable entry. Any code may reassign it at runtime, and because it lives in the
         * companion object, every reader in the process sees the new value. Nothing here saves it,
         * so it returns to its initial value on each process start.
         */
        var RIQ_DOMAIN: String = ""
        val RIQ_APP_PLAY_STORE_URL = ""
        val IS_FIRST_OPEN = ""
        val PRIVACY_SHOWN = ""
        val RIQ_DEV = ""
        val AUTHORIZATION = ""
        val USERAGENT = ""
        val OAUTHTOKEN = ""
        val KEY_AUTHTOKEN = ""
        val IS_APP_LOGIN_DONE = ""
        val KEY_ZUID = ""
        /**
         * HTTP 401 Unauthorized. It is an Int, unlike the string entries around it, so it is meant
         * to be compared with a response status code.
         */
        val AUTH_FAILURE_ERROR_CODE = 401
        val IS_AUTH_FAILED = ""
        val KEY_USER_ID = ""
        val APP_VERSION = ""
        val PLATFORM = ""
        val PLATFORM_ANDROID = ""
        val APP_UPGRADE_LINK = ""
        val APP_LATEST_VERSION = ""
        val ALLOWED = ""
        val APP_VERSION_IGNORE = ""
        val APP_CURRENT_VERSION_DEPRECATED = ""
        val RIQ_CRM_REDIRECT_URL = ""
        val GOOGLE_PACKAGE = ""
        val UI_TEXT_API_LAST_CHECKED_TIME = ""
        val PLAN_EXP_API_LAST_CHECKED_TIME = ""
        val SALES_IQ_API_KEY = ""
        val SALES_IQ_ACCESS_KEY = ""
        val FIRST_TIME_LOCATION_PERMISSION_REQUEST_EXPLORE = ""
        val RIQ_SEARCH_RECENT_ARRAY_LIST_PREF = ""
        val RIQ_GLOBAL_SEARCH_RECENT_PREF_SUFFIX = ""
        val RIQ_PORTALS_IN_PREF: String =""
        val PORTAL_NAME: String = ""
        val ORG_NAME: String = ""
        val PORTAL_CHOSE: String = ""
        val ZCRM_ORG_ID_IN_PREF: String = ""
        val DOMAIN_IN_PREF: String = ""
        val ZMAPS_API_KEY_PREF: String = ""
        val RIQ_MOD_IN_PREF: String = ""
        val RIQ_VIEWS_META_IN_PREF: String = ""
        val RIQ_FIELDS_META_IN_PREF: String = ""
        val RIQ_USER_IN_PREF: String = ""
        val RIQ_PLAN_IN_PREF: String = ""
        val RIQ_UI_TEXT_IN_PREF: String = ""
        val MAX_STOPS_PER_ROUTE_CONFIG_IN_PREF = ""
        val PREF_KEY_USER_NAME = ""
        val PREF_KEY_USER_ROLE_NAME = ""
        val PREF_KEY_EMAIL_ADDRESS = ""
        val PREF_KEY_USER_LOCALE = ""
        val PREF_DISTANCE_UNIT = ""
        val PREF_IS_LAT_LON_VIEWABLE_IN_DETAILS = ""
        val PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RESTRICTED = ""
        val PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_KM = ""
        val PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_MILE = ""
        val PREF_ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY = ""

        val NEAR_ME_RADIUS_DISTANCE_PREF_KEY = ""
        val END_ROUTE_MANUALLY_DIALOG_SHOWN_PREF_KEY = ""
        val ROUTE_AUTO_END_BUFFER_IN_MINUTES_PREF_KEY = ""
        val RADIUS_IN_MILE_PKEY:String = ""
        val RADIUS_IN_KM_PKEY:String = ""

        val ROUTE_START_RADIUS_IN_KM_PKEY = ""
        val ROUTE_START_RADIUS_IN_MILE_PKEY = ""
        val ROUTE_END_RADIUS_IN_KM_PKEY = ""
        val ROUTE_END_RADIUS_IN_MILE_PKEY = ""

        val RIQ_REPORTS_SELECTED_TYPE = ""

        val LAST_VISITED_VIEW_NAME_KEY = ""
        val LAST_VISITED_VIEW_ID_KEY = ""

        val RIQ_SORT_BY_FIELD_NAME = ""
        val LAST_VISITED_SORTBY_NAME_KEY = ""
        val LAST_VISITED_SORTBY_ID_KEY = ""
        val LAST_VISITED_SORTBY_ORDER_KEY = ""
        val LAST_VISITED_DAIRY_DATE_KEY = ""
        val RETRY_OVERLAY_CLICK_COUNT_PREF_KEY = ""
        val LAST_SELECTED_EXPLORE_VIEW_MODULES = ""

        val IS_SELECT_ALL = ""
        val LOCATION_REQUESTED = ""

        // Status values
        val STATUS = ""
    }
}
