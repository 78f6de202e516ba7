package com.zoho.riq.util

// This file shows part of the Constants class: the companion object's constant
// properties for categories, icons, features, location pins, date formats, colour
// views, criteria operators and request keys.
// The members listed below are declared in other parts of the class and are used here:
// var MAX_STOP_NAME_LENGTH: Int
// val ADDRESS_CONVERSION_FAILED: String
// val ADDRESS_CONVERSION_NOT_STARTED: String
// val ADDRESS_CONVERSION_PAUSED: String
// val API_FAILED_STATUS: String
// val CHECKIN_CURRENT_LOCATION_LAT: String
// val CHECKIN_CURRENT_LOCATION_LON: String
// val CHECKIN_FAIL_CURRENT_LOC_RECORD_MARKER_ID: String
// val CHECKIN_FAIL_STOP_RECORD_MARKER_ID: String
// val CHECKIN_FAIL_STOP_RECORD_SHAPE_ID: String
// val CHECKIN_RECORD_NAME_ARG: String
// val CHECKIN_RECORD_POS_ARG: String
// val CHECKIN_RECORD_TYPE: String
// val CHECKIN_STOP_LOCATION_LAT: String
// val CHECKIN_STOP_LOCATION_LON: String
// val CHECKIN_TARGET_IS_DESTINATION: String
// val CHECKIN_TARGET_IS_ORIGIN: String
// val CHECK_IN_FAILURE: String
// val CHECK_IN_OR_CHECK_OUT_FAILURE: String
// val CHECK_OUT_FAILURE: String
// val CONTENT: String
// val DAY_PICKER_MAX_VALUE: Int
// val DAY_PICKER_MIN_VALUE: Int
// val DEFAULT_END_MARKER_ID: String
// val DEFAULT_START_MARKER_ID: String
// val DETAILS: String
class Constants {

    /**
     * These are plain vals, not const, so Kotlin reads each one through a companion getter rather
     * than inlining it, and Java callers need Constants.Companion.
     */
    companion object {

        //Category
        val CATEGORY_RESPONSE_FAVORITES = "Favorites"
        val CATEGORY_RESPONSE_PINNED = "Pinned"
        val CATEGORY_RESPONSE_CREATED_BY_ME = "Created by Me"
        val CATEGORY_RESPONSE_SHARED_WITH_ME = "Shared with Me"
        val CATEGORY_RESPONSE_PUBLIC_VIEWS = "Public Views"
        val CATEGORY_RESPONSE_OTHER_USERS_VIEWS = "Other Users' Views"
        val API_ERROR_CODE_471 = 471

        val FILTERS = "Filters"
        val SAVED_FILTER_ID = "id"
        val SAVED_FILTER_NAME = "name"
        val SAVED_FILTERS_LIST_BUNDLE_KEY = "SAVED_FILTERS"
        val VIEW_FILTER_ID = "VIEW_FILTER_ID"

        //Icon module names
        val DEFAULT_ICON = "defaultIcon"
        val PLACEHOLDER_ICON = "placeholderIcon"
        val LEADS_ICON = "Leads"
        val CONTACTS_ICON = "Contacts"
        val ACCOUNTS_ICON = "Accounts"
        val DEALS_ICON = "Deals"
        val TASK_ICON = "Tasks"
        val CASES_ICON = "Cases"
        val SALESORDER_ICON = "Salesorders"
        val EVENT_ICON = "Events"
        val VENDORS_ICON = "Vendors"
        val PRODUCTS_ICON = "Products"
        val QUOTES_ICON = "Quotes"
        val INVOICES_ICON = "Invoices"
        val PURCHASEORDERS_ICON = "PurchaseOrders"

        //Features
        val SUPPORTED_FEATURES = "SupportedFeatures"
        val AUTO_CHECK_IN_OUT_FEATURE = "automatic_check_in_and_out"
        val RESTRICTED_CHECK_IN_OUT_FEATURE = "restricted_check_in_and_out"
        val RECORD_CHECK_IN_OUT_FEATURE = "custom_record_check_in_out"
        val ROUTE_PROGRESS_TRACKING_FEATURE = "route_progress_tracking"
        val VISIT_OUTCOME_FEATURE = "visit_outcome"
        val ROUTE_STOP_ADDRESS_SEARCH_FEATURE = "route_stop_address_search"
        val ADJUST_RECORD_LOCATION = "move_stop_location"
        val ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY = "move_stop_location_mobile_mode_only"
        /**
         * This upper-case key is a separate string from the lower-case feature name above it.
         */
        val ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY_KEY = "MOVE_STOP_LOCATION_MOBILE_ONLY"

        // Pin marker identifiers
        val NEARBY_PIN_MARKER = "20000.0"
        val LONG_PRESS_PIN_MARKER = "10000.0"

        // Source identifiers
        val FROM_EXPLORE = "1"
        val FROM_LOCATION = "2"
        val FROM_LONG_PRESS = "3"

        val COLORVIEWS_LINKED_HASHMAP = "colorviews_linked_hashmap"

        //Api request values
        val MESSAGE = "message"

        val COLOR_VIEWS = "Color Views"
        val COMPANY = "Company"
        val ACCOUNT_NAME = "Account Name"
        val EVENTS = "Events"
        val FROM = "from"
        val TO = "to"
        val DUE_DATE = "Due Date"
        val PURCHASE_ORDER = "Purchase Orders"
        val CATEGORY = "category"

        //get colorviews key values
        val EDITABLE = "editable"
        val COLOR_VIEW_ID = "colorViewId"
        val CATEGORY_DISPLAY_NAME = "categoryDisplayName"
        val COLOR_VIEW_CRITERIA = "criteria"
        val USER_INFO = "userInfo"
        val PHOTO_URL = "photoUrl"
        val COMPARATOR = "comparator"
        val CRITERIA_ID = "criteriaId"
        val POSITION = "position"
        val VALUE = "value"
        val COLOR_CODE = "colorCode"
        val FETCH_TYPE_COLOR_VIEWS = "fetchTypeColorViews"
        val COLOR_VIEW_CRITERIA_ID = "colorViewCriteriaId"
        val FIELD_API_NAME = "fieldApiName"
        /**
         * This is a six-digit #RRGGBB value with no alpha byte.
         */
        val RIQ_BLUE_HIGHLIGHT = "#FFEDF7"
        val OTHERS_CRITERIA_ID = "others_criteria_id"
        /**
         * The number of colour-view entries per page.
         */
        val COLORVIEW_ITEMS_PER_PAGE = 15

        //criteria comparator
        val EQUAL = "Is"
        val CONTAINS = "Contains"
        val STARTS_WITH = "Starts with"

        val ENDS_WITH = "Ends with"

        val GREATER_THAN = "Greater Than"
        val LESS_THAN = "Less Than"
        val BETWEEN = "Between"
        val DATETIME = "Date Time"
        val INTEGER = "Integer"
        val DOUBLE = "Decimal"

        val IN_LAST = "in the last"
        val IN_NEXT = "in the next"
        val AFTER = "after"
        val BEFORE = "before"

        // Date and time formats
        val DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_XXX = "yyyy-MM-dd'T'HH:mm:ssXXX"
        val DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_SSSSSS = "yyyy-MM-dd'T'HH:mm:ss.ssssss"
        /**
         * hh is the 12-hour clock and relies on the "a" marker: 14:05 prints as "02:05 PM".
         */
        val DATETIME_DEFAULT_OUTPUT_FORMAT = "MM/dd/yyyy hh:mm a"
        /**
         * A single d leaves the day unpadded ("5"), while the dd pattern below pads it ("05").
         */
        val DATETIME_OUTPUT_FORMAT_D_MMM_YYYY_HH_MM_A = "d MMM yyyy hh:mm a"
        val DATETIME_OUTPUT_FORMAT_DD_MMM_YYYY_HH_MM_A = "dd MMM, yyyy hh:mm a"
        val DATETIME_DATE_MONTH = "MMM dd"
        val DATE_INPUT_FORMAT_YYYY_MM_DD = "yyyy-MM-dd"
        /**
         * Uses a single d, so days print without a leading zero.
         */
        val DATE_OUTPUT_FORMAT_DD_MMM_YYYY = "d MMM yyyy"
        val DATE_DEFAULT_OUTPUT_FORMAT = "MM/dd/yyyy"
        val DAY = "day"
    }
}
