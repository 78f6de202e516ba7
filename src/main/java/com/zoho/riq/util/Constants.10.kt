package com.zoho.riq.util

/**
 * Every value here is a plain val inside a companion object, not a const, so it is read through a
 * getter and cannot be used where Kotlin requires a compile-time constant, such as an annotation
 * argument.
 */
class Constants {
    companion object {
        /**
         * These strings serve as keys shared between the code that writes a value and the code
         * that reads it back, so changing one breaks any data or arguments stored under the old
         * string.
         */
        val FAVOURITE_PLACES = "favourite_places"

        val REC_NAME: String = "name"

        val DEF_START = "start"

        val DEF_END = "end"

        val FAVOURITE_PLACE_TAG_HOME = "home"

        val FAVOURITE_PLACE_TAG_WORK = "work"

        val FAVOURITE_PLACE_TAG_OTHERS = "others"

        val FAVOURITE_PLACE_WORK_SYSTEM_NAME = "RIQ_work"

        val FAVOURITE_PLACE_HOME_SYSTEM_NAME = "RIQ_home"

        val FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME = "RIQ_custom"

        val EDIT = "edit"

        val ADD_FAV_PLACE = "addFavPlace"

        val EDIT_FAV_PLACE = "editFavPlace"

        val FAV_PLACE_DEF_VISIBLE_ITEM_COUNT: Int = 5

        val FAV_PLACES_REC_LIST = "RecList"

        val STOPS_LIST_ARG = "StopsList"

        val IS_ORIGIN_DESTINATION_SEARCH_ARG = "isOriginDestinationSearch"

        val GLOBAL_SEARCH_PLACE_PREVIEW_ARG = "IntentGlobalSearchPlacePreview"

        val GLOBAL_SEARCH_PLACE_PREVIEW_LABEL_ARG = "IntentGlobalSearchPlacePreviewLabel"

        val GLOBAL_SEARCH_CURRENT_LOCATION_PREVIEW_ARG = "IntentGlobalSearchCurrentLocationPreview"

        val GLOBAL_SEARCH_SUPPRESS_MODULE_TAG_ARG = "IntentGlobalSearchSuppressModuleTag"

        // RIQ_MARKER IDs

        val RIQ_FAV_PLACE_MARKER_ID = "RIQ_FAV_PLACE_MARKER"

        val RIQ_EXISTING_MARKER_ID = "RIQ_EXISTING_MARKER_ID"

        val RIQ_CURRENT_LOCATION_YOU_MARKER_ID = "RIQ_CURRENT_LOCATION_YOU_MARKER"

        val RIQ_CURRENT_LOCATION_ID = "RIQ_CURRENT_LOCATION_ID"

        val RIQ_VIEW_LOCATION_MARKER_ID = "RIQ_VIEW_LOCATION_MARKER_ID"

        val GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID = "GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID"

        val GLOBAL_SEARCH_CROSS_MODULE_MARKER_ID = "GLOBAL_SEARCH_CROSS_MODULE_MARKER_ID"

        val FAVOURITE_PLACE_RECORD_ARG = "FavouritePlaceRecord"

        val RIQ_FAV_PLACE_ACTION_TYPE = "FAVOURITE_PLACE_ACTION_TYPE"

        val RIQ_FAV_PLACE_RETURN_TYPE = "RIQ_FAV_PLACE_RETURN_TYPE"

        val RIQ_ONRESULT_CALLED = "onResultCalled"

        val RIQ_FAV_PLACE_RETURN_TYPE_DIALOG = "RIQ_FAV_PLACE_RETURN_TYPE_DIALOG"

        val RIQ_FAV_PLACE_RETURN_TYPE_MAP = "RIQ_FAV_PLACE_RETURN_TYPE_MAP"

        val RIQ_SEARCH_LABEL_KEY = "RIQ_SEARCH_LABEL_KEY"

        val IS_FAV_PLACE_LIST_AVAIL_IN_CACHE = "RIQ_IS_FAV_PLACE_LIST_AVAIL_IN_CACHE"

        val IS_FAV_PLACE_LIST_AVAIL_IN_CACHE_GO_TO = "RIQ_IS_FAV_PLACE_LIST_AVAIL_IN_CACHE_GO_TO"

        val HELP_RESOURCES_REDIRECT_URL_LINK = "h_r"

        val ZCRM_USER = "zcrmuser"

        val REDIRECT_URL = "redirect_url"

        val KNOW_MORE_REDIRECT_URL_LINK = "k_m"

        val ADDRESS_CREDITS_URL = "a_c_u"

        /**
         * The value is in seconds, so code that needs milliseconds must convert it: 10 × 1000 =
         * 10000.
         */
        val REDIRECTION_DELAY_IN_SECONDS = 10

        val CRM_APP_PLAY_STORE_URL =
            "https://play.google.com/store/apps/details?id=com.zoho.crm"
        val BIGIN_APP_PLAY_STORE_URL =
            "https://play.google.com/store/apps/details?id=com.zoho.bigin"

        val USER_META_LIST_ARG = "userMetaList"

        val USER_ID_ARG = "userId"

        val USER_NAME_ARG = "fullName"

        val IS_PLAN_EXPIRED_ARG = "isPlanExpired"

        val IS_EXTEND_TRIAL_SUPPORTED_ARG = "isExtendTrialSupported"

        val IS_TRIAL_ENABLED_ARG = "isTrialEnabled"

        val IS_PAID_ARG = "isPaid"

        val PLAN_NAME_ARG = "planName"

        val PLAN_ID_ARG = "planId"

        val USER_ROLE_NAME_ARG = "roleName"

        val IS_PREVIOUSLY_PAID_ARG = "isPreviouslyPaid"

        val PAYMENT_URL_ARG = "headerUrl"

        val REMAINING_DAYS_ARG = "remainingdays"

        val TRIAL_LIMIT = "triallimit"

        val RIQ_MEETING_START_DATETIME = "riqMeetingStartDateTimeMillis"

        val RIQ_MEETING_END_DATETIME = "riqMeetingEndDateTimeMillis"

        val RIQ_ROUTE_START_DATETIME = "riqRouteStartDateTimeMillis"

        val RIQ_ARRIVAL_DATETIME = "riqArrivalDateTimeMillis"

        /**
         * This is held as a string rather than a number, so it only matches an id that is also
         * compared as text.
         */
        val FLEX_PLAN_ID = "599440000001385754"

        val ADMINISTRATOR_PROFILE = "Administrator"

        val STANDARD_PROFILE = "Standard"

        val ADDRESS_CREDITS_TYPE = "address"

        val ROUTE_CREDITS_TYPE = "route"

        val USER_CREDITS_TYPE = "user"

        val TRACKER_CREDITS_TYPE = "track"

        val INTEG_SERVICE_PLAN_INFO_NEEDED = "isPlanInfoRequired"

        val INTEG_SERVICE_PLAN_INFO = "planInfo"

        val CONFIGURATIONS = "configurations"

        val POSTPAID_CONFIGS = "postpaid_configs"

        val ADD_ONS = "add_ons"

        val EXTEND_TRIAL_SUPPORTED = "extend_trial_supported"

        val PLAN_NAME = "plan_name"

        val IS_PREVIOUSLY_PAID = "is_previously_paid"

    }
}
