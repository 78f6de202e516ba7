package com.zoho.riq.util

object Constants {
    private const val FINGERPRINT_KEY = "fingerPrintKey"
    private const val FINGERPRINT_IF_ENABLED = "ifEnabled"

    private const val RESPONSE = "response"
    private const val STATUS = "status"

    private const val APP_ID = "appId"
    private const val VERSION = "version"
    private const val VERSION_NAME = "versionName"
    private const val DB_VERSION = "dbVersion"
    private const val BUILD_VARIANT = "buildVariant"
    private const val INTERNAL_VERSION = "internalVersion"
    private const val COUNTRY = "country"

    private const val CONTENT_TYPE_KEY = "Content-Type"
    private const val SCOPE_KEY = "scope"
    private const val ACCEPT_KEY = "Accept"
    private const val CURRENCY = "currency"
    private const val TIMEZONE = "tz"
    private const val OSVERSION = "osversion"
    private const val EMAIL_ID = "emailId"
    private const val ZD_CURRENT_AUTH_TOKEN = "zdCurrentAuthToken"
    private const val ACCESS_TOKEN = "access_token"
    private const val REFRESH_TOKEN = "refresh_token"
    private const val RECORDS_CROLIB = "recordsCroAuthToken"
    // Constant for all List Views in RIQ
    private const val ALL_LIST_VIEW = "All"

    // Tab Positions for ViewPager
    const val RECORDS_TAB = 0
    /**
     * Zero-based ViewPager indexes, so they must follow the order in which the tabs are added.
     */
    const val ROUTE_TAB = 1

    // Fetch type
    const val FETCH_LIKE = 1
    const val FETCH_RADIUS = 2
    /**
     * Shares the value 3 with FETCH_TYPE_COLOR_VIEWS; changing one without the other splits the
     * color-view fetch type in two.
     */
    const val FETCH_COLOR_VIEWS = 3

    //per category size for all categories response
    private const val PER_CATEGORY_SIZE = "per_category_size"
    /**
     * Held as a string rather than an Int, so it is passed and compared as text.
     */
    private const val PER_CATEGORY_SIZE_DEFAULT_VALUE = "6"

    //category keys in all categories response
    private const val CATEGORY_RESPONSE_FAVORITES = "favorites"
    private const val CATEGORY_RESPONSE_PINNED = "pinned"
    private const val CATEGORY_RESPONSE_CREATED_BY_ME = "created_by_me"
    private const val CATEGORY_RESPONSE_SHARED_WITH_ME = "shared_with_me"
    private const val CATEGORY_RESPONSE_PUBLIC_VIEWS = "public_views"
    private const val CATEGORY_RESPONSE_OTHER_USERS_VIEWS = "other_users_views"

    // API Error Code
    private const val API_ERROR_CODE_471 = 471

    //filters
    private const val FILTERS = "filters"
    private const val SAVED_FILTER_ID = "filterId"
    private const val SAVED_FILTER_NAME = "filterName"
    private const val SAVED_FILTERS_LIST_BUNDLE_KEY = "savedFiltersList"
    private const val VIEW_FILTER_ID = "viewFilterId"


    //Icons
    private const val DEFAULT_ICON = "default_icon"
    private const val PLACEHOLDER_ICON = "place_holder"
    private const val LEADS_ICON = "lead"
    private const val CONTACTS_ICON = "contact"
    private const val ACCOUNTS_ICON = "account"
    private const val DEALS_ICON = "deal"
    private const val TASK_ICON = "task"
    private const val CASES_ICON = "case"
    private const val SALESORDER_ICON = "sales_order"
    private const val EVENT_ICON = "event"
    private const val VENDORS_ICON = "vendor"
    private const val PRODUCTS_ICON = "product"
    private const val QUOTES_ICON = "quote"
    private const val INVOICES_ICON = "invoice"
    private const val PURCHASEORDERS_ICON = "purchase_order"

    // Constants related to list of features which are supported, e.g. user check in
    private const val SUPPORTED_FEATURES = "features"
    private const val AUTO_CHECK_IN_OUT_FEATURE = "auto_check_in_out"
    private const val RESTRICTED_CHECK_IN_OUT_FEATURE = "restricted_check_in_out"
    private const val RECORD_CHECK_IN_OUT_FEATURE = "record_check_in_out"
    private const val ROUTE_PROGRESS_TRACKING_FEATURE = "route_progress_tracking"
    private const val VISIT_OUTCOME_FEATURE = "visit_outcome"
    private const val ROUTE_STOP_ADDRESS_SEARCH_FEATURE = "route_stop_address_search"

    // Key of the adjust_record_location flag
    private const val ADJUST_RECORD_LOCATION = "adjust_record_location"
    /**
     * The flag value is the text "1", not a number, so compare it as a string.
     */
    private const val ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY = "1"
    const val  ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY_KEY = "ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY"

    // Pin marker entry points
    const val NEARBY_PIN_MARKER = "NearbyPinMarker"
    const val LONG_PRESS_PIN_MARKER = "LongPressPinMarker"

    // Entrypoints for the flows of Explore.
    const val FROM_EXPLORE = "FromExplore"
    const val FROM_LOCATION = "FromLocation"
    const val FROM_LONG_PRESS = "FromLongPress"

    const val COLOR_VIEWS = "color_views"
    const val COMPANY = "Company"
    const val ACCOUNT_NAME = "Account Name"
    const val EVENTS = "Events"
    const val FROM = "From"
    const val TO = "To"
    const val DUE_DATE = "Due Date"
    const val PURCHASE_ORDER = "Purchase Order"

    const val DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_XXX =
        "yyyy-MM-dd'T'HH:mm:ss XXX"
    const val DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_SSSSSS =
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSS"
    /**
     * Identical to DATETIME_OUTPUT_FORMAT_DD_MMM_YYYY_HH_MM_A; hh is a 12-hour clock, so the a
     * marker is what tells AM from PM.
     */
    const val DATETIME_DEFAULT_OUTPUT_FORMAT = "dd MMM yyyy hh:mm a"

    const val DATE_INPUT_FORMAT_YYYY_MM_DD = "yyyy-MM-dd"
    /**
     * A single d is not zero-padded, so day 9 prints as 9, not 09.
     */
    const val DATE_OUTPUT_FORMAT_DD_MMM_YYYY = "d MMM yyyy"
    /**
     * Despite the name, this yields only a 12-hour time with a marker, such as 09:05 PM.
     */
    const val DATE_DEFAULT_OUTPUT_FORMAT = "hh:mm a"
    /**
     * Single d and h print 9 rather than 09; the DD/HH variant below pads both.
     */
    const val DATETIME_OUTPUT_FORMAT_D_MMM_YYYY_HH_MM_A = "d MMM yyyy h:mm a"
    const val DATETIME_OUTPUT_FORMAT_DD_MMM_YYYY_HH_MM_A = "dd MMM yyyy hh:mm a"
    /**
     * Day before month and no year, so 03/04 is the third of April.
     */
    const val DATETIME_DATE_MONTH = "dd/MM"

    private const val DAY = "DAY"

    private const val EDITABLE = "editable"
    private const val COLOR_VIEW_ID = "id"
    private const val CATEGORY_DISPLAY_NAME = "category_display_name"
    private const val CATEGORY = "category"
    private const val COLOR_VIEW_CRITERIA = "criteria"
    private const val USER_INFO = "user_info"
    private const val PHOTO_URL = "photo_url"
    private const val COMPARATOR = "comparator"
    private const val CRITERIA_ID = "criteria_id"
    private const val POSITION = "position"
    private const val VALUE = "value"
    private const val COLOR_CODE = "color_code"
    /**
     * Must keep the same value as FETCH_COLOR_VIEWS, since both stand for the same fetch type.
     */
    private const val FETCH_TYPE_COLOR_VIEWS = 3
    /**
     * Same string as CRITERIA_ID, so both names read the same response key.
     */
    private const val COLOR_VIEW_CRITERIA_ID = "criteria_id"
    private const val FIELD_API_NAME = "field_api_name"
    private const val RIQ_BLUE_HIGHLIGHT = "#1070d8"
    private const val OTHERS_CRITERIA_ID = "others"
    /**
     * Page size for color view items; for example, 61 items take three pages of 30, 30 and 1.
     */
    private const val COLORVIEW_ITEMS_PER_PAGE = 30


    // COMPARATORS and DynamicColorViewCriteriaTypes
    const val EQUAL = "IS"
    const val CONTAINS = "CONTAINS"
    const val STARTS_WITH = "STARTS WITH"
    const val ENDS_WITH = "ENDS WITH"
    const val GREATER_THAN = "GREATER THAN"
    const val LESS_THAN = "LESS THAN"
    /**
     * Unlike the comparators above, these type values are lowercase, so compare them with the
     * exact case.
     */
    const val BETWEEN = "between"
    const val DATETIME = "datetime"
    const val INTEGER = "integer"
    const val DOUBLE = "double"
    const val IN_LAST = "IN LAST"
    const val IN_NEXT = "IN NEXT"
    const val AFTER = "AFTER"
    const val BEFORE = "BEFORE"

    /** Intent Keys Constants for ColorViews */
    const val COLORVIEWS_LINKED_HASHMAP = "linked_hash_map"

    /** DYNAMIC_COLOR_VIEW_CRITERIA_SET contains the list of dynamic criteria that can be given inputs from UI */
    val DYNAMIC_COLOR_VIEW_CRITERIA_SET: Set<String> =
        hashSetOf(IN_LAST, IN_NEXT, AFTER, BEFORE, BETWEEN)

    /** Constants for ViewPicker */
    const val DAY_PICKER_MAX_VALUE = 90
    /**
     * 23 and 59 are the last hour and minute of a day, so these ceilings are themselves valid
     * values.
     */
    const val HOUR_PICKER_MAX_VALUE = 23
    const val MIN_PICKER_MAX_VALUE = 59

    /** Constants for Address */
    const val EMPTY_ADDRESS = ""
    const val INVALID_ADDRESS = "Invalid"
    const val ADDRESS_CONVERSION_NOT_STARTED = "AddressConversionNotStarted"
    const val ADDRESS_CONVERSION_FAILED = "AddressConversionFailed"
    const val ADDRESS_CONVERSION_PAUSED = "AddressConversionPaused"
    const val ON_DEMAND_ADDRESS_CONVERSION = "RetryFailedRecord"

    /** Map related */
    /**
     * RECORD_CREDITS_EXHAUSTED is a key flag which points to whether the user's record credit is exhausted or not.
     */
    const val RECORD_CREDITS_EXHAUSTED = "RECORD_CREDITS_EXHAUSTED"

    /**
     * RECORD_CREDITS_EXHAUSTED_PREF is a key for the event about Record Credits getting exhausted.
     */
    const val RECORD_CREDITS_EXHAUSTED_PREF = "RECORD_CREDITS_EXHAUSTED_PREF"

    /**
     * ROUTE_CREDITS_EXHAUSTED_PREF is a key for the event about Route Credits getting exhausted.
     */
    const val ROUTE_CREDITS_EXHAUSTED_PREF = "ROUTE_CREDITS_EXHAUSTED_PREF"

    const val RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE = "Record not available in this view or the sync process is in queue."
    const val RECORD_NOT_PART_OF_INTEGRATED_VIEWS = "Record not part of any mapview APIs. Due to this record will not be fetched for cards or on Pinned screen in map."
    const val RECORD_SYNC_FAILED_OR_IN_QUEUE = "Record sync failed or the record sync is in queue. Pls wait until the process completes"


    /** All Common Constants for APIs **/
    const val MESSAGE = "message"
    const val DETAILS = "details"
    const val FILENAME = "filename"
    const val CONTENT = "content"

    //Export Fallback Name
    const val EXPORT_FILE_NAME_FALLBACK = "RIQ_"

    //API Statuses
    const val API_FAILED_STATUS = "FAILED"

    // List of Failure Messages
    const val CHECK_IN_FAILURE = "Check-In Failure"
    const val CHECK_OUT_FAILURE = "Check-Out Failure"
    const val ROUTE_START_FAILURE = "Route Start Failure"
    const val ROUTE_END_FAILURE = "Route End Failure"

    const val USER_IMAGE_BG_COLOR_GREY = "#D0D0D0"

    /**
     * Bundle key for the route owners
     */
    const val ROUTE_OWNERS_BUNDLE_KEY = "route_owners_bundle_key"

    /**
     * Constant for Route Markers
     */
    const val DEFAULT_START_MARKER_ID: String = "default_start_marker"
    const val DEFAULT_END_MARKER_ID: String = "default_end_marker"

    /**
     * Requestcode for LocationActivity if the location permission is not relevant to user action
     */
    const val LOCATION_PERMISSION_REQUEST_CODE_NO_ACTION = 300

    // maximum length for CRM record name for route
    private var MAX_STOP_NAME_LENGTH = 0

    /**
     * This HTML entity is the bullet character U+2022, so it shows as a symbol only where the text
     * is rendered as HTML.
     */
    const val HTML_DASH = "&#8226;"
    const val CHECKIN_RECORD_NAME_ARG = "CHECKIN_RECORD_NAME_ARG"
    const val CHECKIN_RECORD_POS_ARG = "CHECKIN_RECORD_POS_ARG"
    const val CHECKIN_TARGET_IS_ORIGIN = "CHECKIN_TARGET_IS_ORIGIN"
    const val CHECKIN_TARGET_IS_DESTINATION = "CHECKIN_TARGET_IS_DESTINATION"
    const val CHECKIN_RECORD_TYPE = "CHECKIN_RECORD_TYPE"

    const val CHECK_IN_OR_CHECK_OUT_FAILURE = "CHECK_IN_OR_CHECK_OUT_FAILURE"
    const val CHECKIN_STOP_LOCATION_LAT = "CHECKIN_STOP_LOCATION_LAT"
    const val CHECKIN_STOP_LOCATION_LON = "CHECKIN_STOP_LOCATION_LON"
    const val CHECKIN_CURRENT_LOCATION_LAT = "CHECKIN_CURRENT_LOCATION_LAT"
    const val CHECKIN_CURRENT_LOCATION_LON = "CHECKIN_CURRENT_LOCATION_LON"

    const val CHECKIN_FAIL_STOP_RECORD_MARKER_ID = "CHECKIN_FAIL_STOP_RECORD_MARKER_ID"
    const val CHECKIN_FAIL_STOP_RECORD_SHAPE_ID = "CHECKIN_FAIL_STOP_RECORD_SHAPE_ID"
    const val CHECKIN_FAIL_CURRENT_LOC_RECORD_MARKER_ID = "CHECKIN_FAIL_CURRENT_LOC_RECORD_MARKER_ID"

    // Constants related to visitOutcome
    const val RADIO_BUTTON_DISABLED_STATUS = "Disabled"
    const val VISIT_OUTCOME_VISITED_RECORD_POSITION = "VISIT_OUTCOME_VISITED_RECORD_POSITION"
    /**
     * -1 lies outside any list index, so it marks that no visited position was passed.
     */
    const val VISIT_OUTCOME_VISITED_RECORD_POSITION_DEFAULT_VALUE = -1
    const val VISIT_OUTCOME_LOCATION_INPUT_ENABLED_STATUS = "LocationInputEnabled"
    const val VISIT_OUTCOME_LOCATION_INPUT_ENABLED_STATUS_VALUE = true
    const val VISIT_OUTCOME_LOCATION_INPUT_TEXT = "VISIT_OUTCOME_LOCATION_INPUT_TEXT"
    const val VISIT_OUTCOME_LOCATION_INPUT_STATIC_TEXT = "Adjust Location (optional)"
    const val VISIT_OUTCOME_DEFAULT_SELECTED_RADIO_BUTTON_KEY = "VISIT_OUTCOME_DEFAULT_SELECTED_RADIO_BUTTON_KEY"
    /**
     * -1 lies outside any radio button index, so it means no button is preselected.
     */
    const val VISIT_OUTCOME_DEFAULT_SELECTED_RADIO_BUTTON_DEFAULT_VALUE = -1
    const val VISIT_OUTCOME_ADJUSTED_LOCATION = "VISIT_OUTCOME_ADJUSTED_LOCATION"
    const val VISIT_OUTCOME_DEFAULT_LOCATION = "VISIT_OUTCOME_DEFAULT_LOCATION"
    const val VISIT_OUTCOME_RECORD_ADDRESS = "VISIT_OUTCOME_RECORD_ADDRESS"
    /**
     * Kept apart from the -1 defaults in this block, so this case is never read as nothing
     * selected.
     */
    const val VISIT_OUTCOME_RECORD_ADDRESS_DIFFERENT_FROM_DEFAULT_LOCATION_ADDRESS_LOCATION = -999
    const val VISIT_OUTCOME_RECORD_ADDRESS_FROM_LOCATION_BUNDLE_KEY = "VISIT_OUTCOME_RECORD_ADDRESS_FROM_LOCATION_BUNDLE_KEY"
    const val VISIT_OUTCOME_RECORD_ADDRESS_DIFFERENT_FROM_DEFAULT_LOCATION_ADDRESS_LABEL = "Record Location"
    const val VISIT_OUTCOME_VISITED_RECORD_POSITION_FOR_BUNDLE_KEY = "VISIT_OUTCOME_VISITED_RECORD_POSITION_FOR_BUNDLE_KEY"

    // Saved Statuses Constants
    const val STATUS_SUCCESS = "Success"

    // Constants related to location retry mechanism
    const val LOCATION_RETRY_ATTEMPTS_MAX = 1

    /**
     * Milliseconds, so 1000 is a one-second pause; LOCATION_RETRY_ATTEMPTS_MAX above caps how many
     * times it is spent.
     */
    const val LOCATION_RETRY_DELAY_MS = 1000

    // mac address is loosely followed - sometimes it shows as BSSID, sometimes as MAC Address
    // but we are meaning mac address and wifiinfo in both cases of BSSID or mac address
    const val BSSID = "bssid"

    /** Constants for position ids */
    const val POSITION_ID = "position_id"
    /**
     * The range limits for position values; 0 sits below POSITION_MIN and 100 above POSITION_MAX.
     */
    const val POSITION_MIN = 1
    const val POSITION_MAX = 99

    const val POSITION_NAME = "position_name"
    const val ADMIN_ID = "admin_id"
}
