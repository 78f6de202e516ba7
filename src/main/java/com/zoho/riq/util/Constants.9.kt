package com.zoho.riq.util

class Constants {
    companion object {

        //Visit Outcome
        val VISIT_OUTCOME_CONFIG = "visitoutcome"
        val VISIT_OUTCOME_ENABLED = "isenabled"
        var VISIT_OUTCOME_UPDATE_JSONDATA: String = "visitoutcomeupdatejsondata"
        var VISIT_OUTCOME_FIELDS: String = "visitoutcomefields"
        var VISIT_OUTCOME_FIELDS_OBJECT: String = "visitoutcomefieldsobject"
        var VISIT_OUTCOME_MODULE_NAME_KEY: String = "visitoutcomemodulename"
        val VISIT_OUTCOME_REDIRECT_CONFIG_ENABLED = "redirectconfigenabled"
        val VO_REDIRECT_CONFIG = "VisitOutcomeRedirect"
        val VISIT_OUTCOME_ENABLED_AND_OPEN_ONCHECKIN = "openonCheckin"
        var ROUTE_OPEN_VO: String = "routeopenvo"
        var OPEN_VISIT_OUTCOME_AND_OUT_ACTION: String = "openvisitoutcomeandoutaction"
        var OPEN_FORM_ON_STOP_CHECK_IN:String = "openformonstopcheckin"


        // Module Index
        val FROM_INDEX_COUNT: Int = 0
        val TO_INDEX_COUNT: Int = 50
        val SWIPE_REF_DEF_TO_INDEX: Int = 100
        val USERS_TO_INDEX_COUNT: Int = 100
        val DIARY_TO_INDEX_COUNT: Int = 40
        val SEARCH_API_TO_INDEX_COUNT: Int = 40
        val RECORDS_SEARCH_API_TO_INDEX_COUNT: Int = 30
        val FAVORITE_PLACES_TO_INDEX_COUNT: Int = 100
        val TO_INDEX_COUNT_REPORTS: Int = 10
        val TO_INDEX_COUNT_NEARME_RADIUS: Int = 10
        val TO_INDEX_COUNT_VIEWS: Int = 100
        val RECORDS_PER_PAGE_ARRAY_ROUTE: ArrayList<Int> = arrayListOf(50, 100, 150, 200)
        val RECORDS_PER_PAGE_ARRAY_DEALS: ArrayList<Int> = arrayListOf(50, 100, 150, 200,250,300,350)
        val RECORDS_PER_PAGE_ARRAY: ArrayList<Int> = arrayListOf(25, 50, 100, 200)
        val MODULES_MAX_LIMIT: Int = 200

        //MAP
        val ROUTE_LINE_WIDTH: Int = 4
        val RADIUS_MULTIPLIER_KM_TO_METER: Int = 1000
        /**
         * There are 1609.34 meters in a mile, so dividing by it converts meters to miles, e.g.
         * 8046.7 m / 1609.34 = 5 miles.
         */
        val RADIUS_DIVISOR_MILES_TO_METER: Double = 1609.34
        val THOUSAND: Int = 1000
        val PADDING_PIXEL_SMALL: Int = 100
        val PADDING_PIXEL_MEDIUM: Int = 130
        val PADDING_PIXEL_BIG: Int = 200
        val PADDING_CRITERIA_PAGE_HEIGHT: Int = 750
        val WAYPOINT_MARKER_TEXT_SIZE: Int = 24
        val MARKER_PADDING_TOP: Int = 5
        val MARKER_PADDING_BOTTOM: Int = 5
        val MARKER_PADDING_START: Int = 5
        val MARKER_PADDING_END: Int = 5

        //FORMS
        val HALF_EXPAND_PADDING: Int = 120

        //SEEKBAR
        var SEEK_BAR_MAX_VALUE: Int = 100
        val SEEK_BAR_MIN_VALUE: Int = 0
        val SEEK_BAR_DEFAULT_VALUE: Int = 25
        val SEEK_BAR_ICREMENT_VALUE: Int = 25

        //Check In
        val DEF_MOD_ID_ROUTES: Int = 0
        val DEF_MOD_ID_FAVOURITE_PLACES: Int = 0
        val DEF_MOD_ID_EVENTS: Int = 0
        val DEF_MOD_ID_DIARY: Int = 0

        //Reports
        val REPORTS_MODID: Long = -4
        /**
         * Holds the same -4 as REPORTS_MODID, as an Int instead of a Long. Both must change
         * together.
         */
        val DEF_MOD_ID_REPORTS: Int = -4
        val SUBMENU_SPACING: Float = 1F
        val VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_VISIBLE = 10f
        val VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_HIDDEN = 30f
        val VIEW_ITEMS_PER_PAGE = 25

        //Settings
        val LOG_FILE_SIZE_LIMIT_IN_MB: Int = 3
        val LOGCAT_FILE_NAME = "zcrm_mobile.log"

        val DEFAULT_MAP_ZOOM: Int = 6
        val DEFAULT_MAP_ZOOM_16: Int = 16
        val DEFAULT_MAP_ZOOM_17: Int = 17
        val MIN_DEFAULT_MAP_ZOOM: Int = 1

        //Explore Controller
        val EXPLORE: String = "Explore"
        val EXPLORE_MODID: Long = -8
        /**
         * Holds the same -8 as EXPLORE_MODID, as an Int instead of a Long. Both must change
         * together.
         */
        val DEF_MOD_ID_EXPLORE: Int = -8

        // Autocalculation
        val HR_IN_MILLIS: Int = 3600000
        val ONE_DAY_IN_HRS: Int = 24
        /**
         * Half of HR_IN_MILLIS: 30 × 60 × 1000 = 1,800,000.
         */
        val HALF_AN_HR_IN_MILLIS: Int = 1800000
        /**
         * 420 s is 7 minutes.
         */
        val MINIMUM_DURATION_IN_SECS: Int = 420
        val DEF_MEETING_DURATION_MINS: Int = 30
        val ONE_HOUR_IN_MINUTES: Int = 60
        val MINUTES_IN_TEXT: String = "min"

        // Plan settings
        val PREF_PLAN_SUPPORTED_FEATURES: String = "Pref_Plan_Supported"

        val SETTINGS:String = "settings"
        val RESTRICTED_CHECKINOUT_OBJECT:String = "restrictedcheckinout"
        /**
         * This key and RESTRICTED_CHECKIN_ENABLED_PREF differ only in the case of the first
         * letter. String keys are case-sensitive, so they are two distinct keys.
         */
        val RESTRICTED_CHECKIN_ENABLED:String = "isCheckinRestrictionEnabled"
        val RESTRICTED_CHECKOUT_ENABLED:String = "isCheckoutRestrictionenabled"
        val RESTRICTED_CHECKIN_ENABLED_PREF:String = "IsCheckinRestrictionEnabled"

    }
}
