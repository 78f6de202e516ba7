package com.zoho.riq.util

// Holds UI string constants, among them the messages for credit, map plotting, app update,
// privacy, explore, favourites, saved filters, route completion and check-in.
class RIQStringsConstants {

    /**
     * Every field is lateinit and nothing in this class assigns any of them, so each must be set
     * before its first read. Reading an unset field throws UninitializedPropertyAccessException.
     * The type is non-null String, so an absent text has to be stored as some string, not null.
     */
    lateinit var POSTPAID_CREDIT_EXHAUSTED_ADMIN: String
    lateinit var SOME_RECORDS_ARE_NON_MAPPABLE: String
    lateinit var ALL_RECORDS_ARE_NON_MAPPABLE: String
    lateinit var INSUFFICIENT_ROUTE_CREDITS: String
    lateinit var USER_NEED_TO_BE_ADMIN: String
    lateinit var MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE: String
    lateinit var MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE_TITLE: String
    lateinit var ON_DEMAND_ADDRESS_CONVERSION_IN_PROGRESS: String
    lateinit var UPDATE_NOW: String
    lateinit var IGNORE: String
    lateinit var APP_UPDATE_TITLE: String
    lateinit var APP_UPDATE_CONTENT_COMPULSORY: String
    lateinit var APP_UPDATE_CONTENT_NOT_COMPULSORY: String
    lateinit var VIEWS_NOT_AVAILABLE: String
    lateinit var UNDEFINED: String
    lateinit var MANAGE_YOUR_PRIVACY: String
    lateinit var EXPLORE_WAY_TO_INCREASE_PRIVACY: String
    lateinit var CUSTOMIZE_PRIVACY: String
    lateinit var GOTO: String
    lateinit var MODULES: String
    lateinit var EXPLORE_MIN_VIEW_SELECTION_LIMIT: String
    lateinit var EXPLORE_MAX_VIEW_SELECTION_LIMIT: String
    lateinit var ALL_MODULES: String
    lateinit var NO_MODULES_FOUND: String
    /**
     * Each distance unit has its own field. The one for the unit being shown must be assigned
     * before use.
     */
    lateinit var AREA_LIMIT_KM: String
    lateinit var AREA_LIMIT_MI: String
    lateinit var EXPLORE: String
    /**
     * The single-module and multiple-module texts are separate fields, and each needs its own
     * assignment.
     */
    lateinit var SINGLE_MODULE_EMPTY_MESSAGE: String
    lateinit var MULTIPLE_MODULES_EMPTY_MESSAGE: String
    lateinit var EXPLORE_MAX_RECORDS_LIMIT_SINGLE_MODULE: String
    lateinit var EXPLORE_MAX_RECORDS_LIMIT_MULTIPLE_MODULES: String
    lateinit var AMPERSAND: String
    lateinit var ASTERISK: String
    lateinit var FAVOURITE_PLACES: String
    lateinit var RECENT: String
    lateinit var RECENT_SEARCHES: String
    lateinit var CUSTOM_VIEWS_TITLE_TEXT: String
    lateinit var CATEGORY_FAVORITES: String
    lateinit var CATEGORY_PINNED: String
    lateinit var CATEGORY_CREATED_BY_ME: String
    lateinit var CATEGORY_SHARED_WITH_ME: String
    lateinit var CATEGORY_PUBLIC_VIEWS: String
    lateinit var CATEGORY_OTHER_USERS_VIEWS: String
    lateinit var DISABLED_VIEW_TOAST: String
    lateinit var SAVED_FILTERS_TITLE_TEXT: String
    lateinit var SAVED_ZOHO_CRM_FILTERS: String
    lateinit var NO_SAVED_FILTERS: String
    lateinit var ROUTE_COMPLETION_STATE_COMPLETED: String
    lateinit var ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER: String
    lateinit var ROUTE_COMPLETION_STATE_SKIPPED: String
    lateinit var ROUTE_COMPLETION_STATE_PLANNED: String
    lateinit var ROUTE_COMPLETION_STATE_INCOMPLETE: String
    lateinit var ROUTE_COMPLETION_STATE_INPROGRESS: String
    lateinit var CHECKOUT_BEFORE_CHECKIN_ALERT: String
    lateinit var ALREADY_CHECKED_IN: String
    lateinit var TODAYS_ROUTE_ONLY: String

}
