package com.zoho.riq.util

/**
 * Each const val is inlined into its callers at compile time, so changing one means rebuilding
 * every module that uses it. The var members are single shared fields, and a write to one is seen
 * everywhere in the process.
 */
@Suppress("ArrayInDataClass", "PropertyName")
object Constants {
    /**
     * These are private, so they can only be referenced inside Constants.
     */
    private const val RECORD_TYPE_SELECTED = "recordTypeSelected"
    private const val RECORD_TYPE = "recordType"
    private const val START_HOURS_ARG = "startHours"
    private const val START_MINS_ARG = "startMins"
    private const val DATE_FROM_API_ARG = "dateFromApi"
    private const val FORCE_APPOINTMENT_DURATION_ON_ARG = "forceAppointmentDurationOn"
    private const val AUTO_OPEN_START_TIME_PICKER_ARG = "autoOpenStartTimePicker"
    private const val AUTO_OPEN_ON_TIME_TAB_ARG = "autoOpenOnTimeTab"
    const val WAYPOINT_RECORD_ID_ARG = "recordId"
    const val WAYPOINT_RECORD_NAME_ARG = "recordName"
    const val WAYPOINT_MODULE_ID_ARG = "moduleId"
    const val WAYPOINT_LAT = "lat"
    const val WAYPOINT_LON = "lon"
    const val WAYPOINT_PLACE_ID_ARG = "placeId"
    const val WAYPOINT_STOP_NAME_ARG = "stopName"
    const val FLEXIBLE = "Flexible"
    const val SCHEDULED = "Scheduled"
    const val ROUTE_TYPE_ARG = "routeType"
    const val WAYPOINT_POSITION_BUNDLE_KEY = "waypointPosition"
    const val MEETING_DURATION_MINS_ARG = "mDurationInMins"
    const val ADDRESS_STOP_MARKER_ID = "address"
    const val WAYPOINT_MODE_ARG = "mode"
    const val WAYPOINT_IS_ADDRESS_ARG = "isAddressSearched"
    const val WAYPOINT_MEETING_TYPE_ARG = "meetingType"
    /**
     * This is the same string as RIQ_MEETING_START_DATETIME, and WAYPOINT_END_DATETIME_ARG
     * likewise matches RIQ_MEETING_END_DATETIME. Either name addresses the same entry.
     */
    const val WAYPOINT_START_DATETIME_ARG = "planStartDateTime"
    const val WAYPOINT_END_DATETIME_ARG = "planEndDateTime"
    const val MEETING_DEFAULT_START_TIME_ARG = "meetingDefaultStartTime"
    const val MEETING_DEFAULT_END_TIME_ARG = "meetingDefaultEndTime"
    const val WAYPOINT_API_ROUTE_ID_ARG = "routeId"
    /**
     * These keys differ from the WAYPOINT_* keys, so origin/destination values and waypoint values
     * can sit in one Bundle without overwriting each other.
     */
    const val ORIGIN_DESTINATION_API_ROUTE_ID_ARG = "origindestinationroute_id"
    const val ORIGIN_DESTINATION_RECORD_ID_ARG = "origindestinationrecord_id"
    const val ORIGIN_DESTINATION_MODULE_ID_ARG = "origindestinationmodule_id"
    const val ORIGIN_DESTINATION_LAT_ARG = "origindestinationlat"
    const val ORIGIN_DESTINATION_LON_ARG = "origindestinationlon"
    const val ORIGIN_DESTINATION_RECORD_NAME_ARG = "origindestinationrecord_name"
    const val ORIGIN_DESTINATION_IS_ADDRESS_ARG = "origindestinationis_address"
    const val ORIGIN_DESTINATION_STOP_NAME_ARG = "origindestinationstop_Name"
    const val ORIGIN_DESTINATION_PLACE_ID_ARG = "origindestinationplace_id"
    const val RESET_RECORDS = "reset_Records"
    const val RESET_ORIGIN = "reset_Origin"
    const val RESET_DESTINATION = "reset_Destination"
    const val IS_ORIGIN_AVAILABLE_ARG = "is_origin_available"
    const val IS_DESTINSTION_AVAILABLE_ARG = "is_destination_available"




    //Route Path URL params
    @Suppress("MemberVisibilityCanBePrivate")
    const val ACTION_TYPE = "action_type"
    const val DATE = "date"
    const val NEEDED_PARAMS = "neededParams"
    const val RECORDIDS = "record_ids"


    const val START_DATE = "start_date"
    const val END_DATE = "end_date"
    const val START_DATETIME = "start_datetime"
    const val START_DATETIME_IN_DETAILS_PAGE = "start_datetime_in_details_page"
    const val END_DATETIME = "end_datetime"
    const val END_DATETIME_IN_DETAILS_PAGE = "end_datetime_in_details_page"
    const val TITLE = "title"


    const val ROUTE_LINE_COLOR_DEFAULT_BLUE = "line_color_default_blue"
    const val ROUTE_UPDATE = "route_update"


    const val IS_FROM_LISTING = "is_from_listing"

    //Route Object fields
    const val ROUTE_OBJECT_ORG = "routeOwner"

    const val LEADS = "Leads"
    const val CONTACTS = "Contacts"
    const val ACCOUNTS = "Accounts"
    const val DEALS = "Deals"
    const val DIARY = "Diary"
    const val TASKS = "Tasks"
    const val SALES_ORDER = "SalesOrders"
    const val PRODUCTS = "Products"
    const val INVOICES = "Invoices"
    const val QUOTES = "Quotes"
    const val VENDORS = "Vendors"
    const val PURCHASE_ORDERS = "PurchaseOrders"
    const val CASES = "Cases"
    const val APPOINTMENTS = "Appointments"

    //Records API param
    const val FETCH_TYPE = "fetchType"
    const val FROM_INDEX = "fromIndex"
    const val TO_INDEX = "toIndex"
    /**
     * These are the values accepted for the FETCH_TYPE parameter. FETCH_TYPE_DIARY adds another.
     */
    const val RECORD_FETCH_TYPE_ALL = "all"
    const val RECORD_FETCH_TYPE_INDEXEDNAMELIST = "indexedname_list"
    const val RECORD_FETCH_TYPE_ENTITYDETAIL = "entity_detail"
    const val RECORD_FETCH_TYPE_SORTBY = "sort_by"
    const val RESULT = "Result"
    const val REASON = "reason"
    const val PREVIOUS_PAGE_TOKEN = "previous_page_token"
    const val NEXT_PAGE_TOKEN = "next_page_token"
    const val PAGE_TOKEN_EXPIRY = "page_token_expiry"

    /**
     * The suppression attaches to the next declaration despite the blank line, so it applies to
     * RIQ_USERS. The annotations above RIQ_PHOTO_URL and RIQ_ZUID work the same way.
     */
    @Suppress("SpellCheckingInspection")

    const val RIQ_USERS = "users"
    const val RIQ_EMAIL_ID = "email_id"

    @Suppress("SpellCheckingInspection")

    const val RIQ_PHOTO_URL = "photo_path"
    const val RIQ_ID = "id"
    @Suppress("SpellCheckingInspection")

    const val RIQ_ZUID = "zuid"
    const val RIQ_ROLE = "role"
    const val RIQ_PROFILE = "profile"
    const val RIQ_TYPE = "type"
    const val LANGUAGE = "language"
    const val RIQ_TIME_ZONE_ID = "time_zone_id"
    const val RIQ_TIME_ZONE_OFFSET = "time_zone_offset"
    const val RIQ_TIME_ZONE_OFFSET_HM = "timezone_offset"
    /**
     * This is the same key string as RIQ_TIME_ZONE_OFFSET_HM, so both constants read or write one
     * and the same field.
     */
    const val RIQ_TIME_ZONE_OFFSET_MS = "timezone_offset"
    const val RIQ_USERS_TYPE_CURRENT_USER = "current_user"
    const val RIQ_USERS_TYPE_ACTIVE_USERS = "active_users"

    //Search Text fields
    const val SEARCH_TEXT = "search_text"
    const val SEARCH_TEXT_WORD = "word"


    const val TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF = "trafficOverlaySwitchChecked"
    const val MAP_STYLE_SELECTED = "mapStyleSelected"
    const val MAP_STYLE_SATELLITE_PREF = "Satellite"
    const val MAP_STYLE_STREET_PREF = "Terrain"
    const val PREF_SELECTED_NAV_APP = "selectedNavApp"
    const val NAV_APP_GOOGLE_MAPS = "GmapsNav"
    const val NAV_APP_WAZE = "WazeNav"

    const val RIQ_RECORDS_PER_PAGE_ARG_KEY = "records_per_page"
    const val UPDATE = "update"
    const val ADD = "add"
    const val MIN = "min"
    const val HOUR = "hour"
    const val DAY_SHORT = "d"
    const val DISPLAY_NAME_MANDATORY = "display_name_mandatory"


    //WebUris
    const val ZCRM_EDIT_URL_KEY = "edit_url"
    const val ZCRM_DETAILS_URL_KEY = "show_url"

    //Diary
    const val RECORDS_TYPE_ARGUMENT_KEY = "records_type_key"
    const val FETCH_TYPE_DIARY="diary"

    //Diary Marker Colors
    const val RIQ_DIARY_COLOR_BRANDY_PUNCH = "#D8BF85"
    const val RIQ_DIARY_COLOR_BREAKER_BAY = "#5CB7BC"
    const val RIQ_DIARY_COLOR_BUDDHA_GOLD = "#baba37"
    const val RIQ_DIARY_COLOR_DODGER_BLUE = "#1b92f8"
    const val RIQ_DIARY_COLOR_GREEN_SMOKE = "#94C471"
    const val RIQ_DIARY_COLOR_HELIOTROPE = "#c790f9"
    const val RIQ_DIARY_COLOR_MAUVELOUS = "#ee9bb6"
    const val RIQ_DIARY_COLOR_NEON_CARROT = "#f89f29"
    const val RIQ_DIARY_COLOR_TRENDY_PINK = "#945199"
    /**
     * This is a mutable ArrayList shared by all callers, so adding, removing or reordering entries
     * changes the colour for every index. Its order differs from the declaration order above. It
     * holds nine colours, so valid indices run from 0 to 8.
     */
    val RIQ_DIARY_COLOR_ARRAY = arrayListOf(RIQ_DIARY_COLOR_HELIOTROPE, RIQ_DIARY_COLOR_MAUVELOUS,
        RIQ_DIARY_COLOR_TRENDY_PINK, RIQ_DIARY_COLOR_BUDDHA_GOLD, RIQ_DIARY_COLOR_BRANDY_PUNCH,
        RIQ_DIARY_COLOR_BREAKER_BAY, RIQ_DIARY_COLOR_GREEN_SMOKE, RIQ_DIARY_COLOR_NEON_CARROT,
        RIQ_DIARY_COLOR_DODGER_BLUE)

    //parse constants
    const val PARSE_STOP_STATUS = "stop_status"
    const val PARSE_ROUTE_STATUS = "route_status"
    const val PARSE_STOP_ID = "stop_id"
    const val CHECKIN_EVENT_ID = "check_in_event_id"
    const val DISTRIBUTION_ID = "distribution_id"

    const val INTEG_SERVICE_MEETING_ID = "meetingID"
    const val INTEG_SERVICE_MEETING_URL = "meetingURL"
    const val DEF_MOD_NAME_MEETINGS = "Meetings"
    /**
     * This is a var, so any code can reassign it at runtime. Status strings are compared as exact
     * text, including the "(ORDER DIFFERED)" suffix with its space and parentheses.
     */
    var ROUTE_COMPLETION_STATE_COMPLETED = "COMPLETED"
    var ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER = "COMPLETED(ORDER DIFFERED)"
    var ROUTE_COMPLETION_STATE_SKIPPED = "SKIPPED"
    /**
     * This holds the same text as ROUTE_STOP_PLANNED, and the IN_PROGRESS and SKIPPED pairs match
     * too. A bare status string alone can't tell a route state from a stop state.
     */
    var ROUTE_COMPLETION_STATE_PLANNED = "PLANNED"
    var ROUTE_COMPLETION_STATE_INCOMPLETE = "INCOMPLETE"
    var ROUTE_COMPLETION_STATE_INPROGRESS = "IN_PROGRESS"
    var ROUTE_STOP_PLANNED = "PLANNED"
    var ROUTE_STOP_INPROGRESS = "IN_PROGRESS"
    var ROUTE_STOP_VISITED = "VISITED"
    var ROUTE_STOP_VISITED_IN_DIFF_ORDER = "VISITED(ORDER DIFFERED)"
    var ROUTE_STOP_SKIPPED = "SKIPPED"

    const val VISIT_OUTCOME_CONFIG = "VO_configs"
    const val VISIT_OUTCOME_ENABLED = "VO_enabled"
    const val VISIT_OUTCOME_ENABLED_AND_OPEN_ONCHECKIN = "VO_enabled_and_open_oncheckin"
    /**
     * These visit outcome keys are vars, while their neighbours are const, so they can change at
     * runtime.
     */
    var VISIT_OUTCOME_UPDATE_JSONDATA = "update_jsondata"
    var VISIT_OUTCOME_FIELDS = "fields"
    var VISIT_OUTCOME_FIELDS_OBJECT = "VO_fields"
    var VISIT_OUTCOME_MODULE_NAME_KEY = "module"
    const val VISIT_OUTCOME_REDIRECT_CONFIG_ENABLED = "objectredirector_enabled"
    const val VO_REDIRECT_CONFIG = "in_VO_redirector_config"

    var ROUTE_OPEN_VO = "VO"
    var OPEN_VISIT_OUTCOME_AND_OUT_ACTION = "openFormAndOut"
    var OPEN_FORM_ON_STOP_CHECK_IN = "openFormOnCheckIn"



    /**
     * With 0 as the start, TO_INDEX_COUNT 199 spans 200 positions when both ends count. That
     * matches 200, the largest entry in RECORDS_PER_PAGE_ARRAY.
     */
    const val FROM_INDEX_COUNT = 0
    const val TO_INDEX_COUNT = 199
    const val SWIPE_REF_DEF_TO_INDEX = 1000
    const val USERS_TO_INDEX_COUNT = 50
    const val DIARY_TO_INDEX_COUNT = 199
    const val SEARCH_API_TO_INDEX_COUNT = 10
    const val RECORDS_SEARCH_API_TO_INDEX_COUNT = 50
    const val FAVORITE_PLACES_TO_INDEX_COUNT = 10
    /**
     * With a start of 0, 49 spans 50 positions when both ends count.
     */
    const val TO_INDEX_COUNT_REPORTS = 49
    const val TO_INDEX_COUNT_NEARME_RADIUS = 25
    const val TO_INDEX_COUNT_VIEWS = 10


    /**
     * These are three separate mutable ArrayLists with equal contents, so changing one leaves the
     * others as they are.
     */
    val RECORDS_PER_PAGE_ARRAY_ROUTE = arrayListOf(10, 25, 50, 100, 200)
    val RECORDS_PER_PAGE_ARRAY_DEALS = arrayListOf(10, 25, 50, 100, 200)
    val RECORDS_PER_PAGE_ARRAY = arrayListOf(10, 25, 50, 100, 200)
    const val MODULES_MAX_LIMIT = 30
    const val ROUTE_LINE_WIDTH = 5
    const val RADIUS_MULTIPLIER_KM_TO_METER = 1000

    /**
     * This is a Double, so arithmetic with Int radii promotes to Double. One mile is 1609.34 m, so
     * 5 miles is 8046.7 m. For km, 5 km × RADIUS_MULTIPLIER_KM_TO_METER gives 5000 m.
     */
    const val RADIUS_DIVISOR_MILES_TO_METER = 1609.34
    const val THOUSAND = 1000
    const val PADDING_PIXEL_SMALL = 50
    const val PADDING_PIXEL_MEDIUM = 100
    const val PADDING_PIXEL_BIG = 200
    const val PADDING_CRITERIA_PAGE_HEIGHT = 500
    const val WAYPOINT_MARKER_TEXT_SIZE = 35
    const val MARKER_PADDING_TOP = 30
    const val MARKER_PADDING_BOTTOM = 10
    const val MARKER_PADDING_START = 10
    const val MARKER_PADDING_END = 10


    const val HALF_EXPAND_PADDING=100


    /**
     * This is a var while min and default are const. The default of 6 must stay within min..max,
     * and with step 1 the range 5..10 gives six positions. Lowering the max below 6 would put the
     * default out of range.
     */
    var SEEK_BAR_MAX_VALUE = 10
    const val SEEK_BAR_MIN_VALUE = 5
    const val SEEK_BAR_DEFAULT_VALUE = 6
    const val SEEK_BAR_ICREMENT_VALUE = 1


    /**
     * Each built-in module ID is a distinct value, and reusing one would make two modules compare
     * equal.
     */
    const val DEF_MOD_ID_ROUTES = 1000
    const val DEF_MOD_ID_FAVOURITE_PLACES = 333
    const val DEF_MOD_ID_EVENTS = 222
    const val DEF_MOD_ID_DIARY = 111
    /**
     * This is typed Long while DEF_MOD_ID_REPORTS is Int. Kotlin won't compile == between a Long
     * and an Int, so one side needs converting first. EXPLORE_MODID has the same typing.
     */
    const val REPORTS_MODID = 1001L
    const val DEF_MOD_ID_REPORTS = 14445
    const val SUBMENU_SPACING=2f
    const val VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_VISIBLE = 2f
    const val VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_HIDDEN = 2f



    const val VIEW_ITEMS_PER_PAGE=10
    /**
     * Taken as binary megabytes, this is 2 × 1024 × 1024 = 2,097,152 bytes.
     */
    const val LOG_FILE_SIZE_LIMIT_IN_MB=2
    const val LOGCAT_FILE_NAME="logcat"


    const val DEFAULT_MAP_ZOOM = 6
    const val DEFAULT_MAP_ZOOM_16 = 16
    const val DEFAULT_MAP_ZOOM_17 = 17
    /**
     * This minimum of 15 sits close to DEFAULT_MAP_ZOOM_16 and _17. DEFAULT_MAP_ZOOM at 6 is much
     * further out.
     */
    const val MIN_DEFAULT_MAP_ZOOM=15

    const val EXPLORE = "explore"
    const val EXPLORE_MODID = 1002L
    const val DEF_MOD_ID_EXPLORE = 14446
    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    const val HR_IN_MILLIS = 3600000
    const val ONE_DAY_IN_HRS=24
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the same half hour as MINIMUM_DURATION_IN_SECS and
     * DEF_MEETING_DURATION_MINS.
     */
    const val HALF_AN_HR_IN_MILLIS = 1800000
    /**
     * 30 × 60 = 1800 s.
     */
    const val MINIMUM_DURATION_IN_SECS = 1800
    const val DEF_MEETING_DURATION_MINS = 30

    const val ONE_HOUR_IN_MINUTES = 60

    const val MINUTES_IN_TEXT="mins"

    const val PREF_PLAN_SUPPORTED_FEATURES = "features"


    const val SETTINGS = "settings"

    const val RESTRICTED_CHECKINOUT_OBJECT = "restrict_check_in_out"

    const val RESTRICTED_CHECKIN_ENABLED = "enabled_check_in"

    const val RESTRICTED_CHECKOUT_ENABLED = "enabled_check_out"
    const val RESTRICTED_CHECKIN_ENABLED_PREF = "isCheckInRestrictionEnabled"
    const val RESTRICTED_CHECKOUT_ENABLED_PREF = "isCheckOutRestrictionEnabled"


    const val RESTRICTED_ROUTE_START_END_OBJECT = "restrict_route_start_end"

    const val IS_RESTRICTED_ROUTE_START_ENABLED = "enabled_route_start"
    const val IS_RESTRICTED_ROUTE_END_ENABLED = "enabled_route_end"

    const val ROUTE_START_RADIUS_KM = "route_start_radius_km"
    const val ROUTE_START_RADIUS_MILE = "route_start_radius_mile"
    const val ROUTE_END_RADIUS_KM = "route_end_radius_km"
    const val ROUTE_END_RADIUS_MILE = "route_end_radius_mile"

    const val RESTRICTED_ROUTE_START_ENABLED_PREF = "isRouteStartRestrictionEnabled"
    const val RESTRICTED_ROUTE_END_ENABLED_PREF = "isRouteEndRestrictionEnabled"


    const val ROUTE_AUTO_END_BUFFER_OBJECT = "route_auto_end_buffer"

    const val ROUTE_AUTO_END_BUFFER_UNIT_TYPE = "unit_type"

    const val ADJUST_LOCATION_OBJ = "adjust_location"

    const val ADJUST_LOCATION_GEO_BOUNDARY_RESTRICTION_ENABLED = "enabled"

    const val IS_LAT_LON_VIEWABLE_IN_REC_DETAIL = "is_latlng_viewable_in_rd"

    const val ROUTE_PLAN_AS_EVENT_OBJ = "plan_as_event"
    const val ROUTE_PLAN_AS_EVENT = "planEvent"
    const val ROUTE_STOPS_AS_EVENT = "stopEvent"

    const val MAX_BOUNDING_BOX_AREA = "max_bbox_area"
    const val MAX_BOUNDING_BOX_AREA_KEY = "maxBoundingBoxArea"
    const val METRIC_SYSTEM = "metric_system"
    const val DISTANCE_UNIT = "dist_unit"
    const val ON_DEMAND_GEOCODING = "on_demand_geocoding"

    const val DISTANCE_UNIT_KEY = "distance_unit"
    const val ON_DEMAND_GEOCODING_KEY = "is_on_demand_geocoding"
    /**
     * This is the same string as ADJUST_LOCATION_GEO_BOUNDARY_RESTRICTION_ENABLED.
     */
    const val IS_ENABLED = "enabled"
    const val RADIUS_IN_KM = "radius_km"
    const val RADIUS_IN_MILE = "radius_mile"

    const val MILE = "Miles"
    const val km = "km"

    const val MAX_RADIUS_OF_NEAR_ME = "max_radius"


    const val PLAN = "plan"
    const val EXPIRED = "expired"
    const val REC_CREDITS_AVAIL = "rc_avail"
    const val REC_CREDITS_NEEDED = "rc_needed"
    const val PAID = "paid"
    const val  TRIAL_ENABLED = "extend_trial_enabled"
    const val PLAN_REMINING_DAYS = "remaining_days"
    const val CONFIGS = "configs"
    const val ROUTE_CONFIGS = "route_configs"
    const val MAX_STOPS_PER_ROUTE = "max_stops_per_route"

    const val PAYMENTS_URL = "payments_url"
    const val EXTEND_TRIAL_SUPPORTED = "extend_trial"

    const val PLAN_NAME = "plan_name"
    const val IS_PREVIOUSLY_PAID = "previously_paid"



    const val FAVOURITE_PLACES = "FavouritePlaces"
    const val REC_NAME = "name"
    const val DEF_START = "default_start"
    const val DEF_END = "default_end"
    const val FAVOURITE_PLACE_TAG_HOME = "Home"
    const val FAVOURITE_PLACE_TAG_WORK = "Work"
    const val FAVOURITE_PLACE_TAG_OTHERS = "Others"
    const val FAVOURITE_PLACE_WORK_SYSTEM_NAME = "FavPlace_Work"
    const val FAVOURITE_PLACE_HOME_SYSTEM_NAME = "FavPlace_Home"
    const val FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME = "FavPlace_Custom"
    const val EDIT = "Edit"
    const val ADD_FAV_PLACE = "Add"
    /**
     * This holds the same text as EDIT, so the two can't be told apart by value.
     */
    const val EDIT_FAV_PLACE = "Edit"
    const val FAV_PLACE_DEF_VISIBLE_ITEM_COUNT = 2


    const val FAV_PLACES_REC_LIST = "Fav_places_rec_list"
    const val STOPS_LIST_ARG = "stops_args"
    const val IS_ORIGIN_DESTINATION_SEARCH_ARG = "is_origin_destination_search_arg"
    const val GLOBAL_SEARCH_PLACE_PREVIEW_ARG = "place_preview"
    const val GLOBAL_SEARCH_PLACE_PREVIEW_LABEL_ARG = "place_preview_label"
    const val GLOBAL_SEARCH_CURRENT_LOCATION_PREVIEW_ARG = "current_location_preview"
    const val GLOBAL_SEARCH_SUPPRESS_MODULE_TAG_ARG = "suppress_module_tag"
    const val RIQ_FAV_PLACE_MARKER_ID = "fav_place"

    const val RIQ_EXISTING_MARKER_ID = "existing_location"
    const val RIQ_CURRENT_LOCATION_YOU_MARKER_ID = "current_location_you"
    const val RIQ_CURRENT_LOCATION_ID = "current_location"
    const val RIQ_VIEW_LOCATION_MARKER_ID = "view_location"

    const val GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID = "selected_place"

    const val GLOBAL_SEARCH_CROSS_MODULE_MARKER_ID = "global_search_cross_module_marker"

    const val  FAVOURITE_PLACE_RECORD_ARG = "RecordArg"
    /**
     * This is the same string as ACTION_TYPE. Putting both into one Bundle or map leaves only the
     * last value.
     */
    const val RIQ_FAV_PLACE_ACTION_TYPE = "action_type"
    const val RIQ_FAV_PLACE_RETURN_TYPE= "return_type"
    const val RIQ_ONRESULT_CALLED= "onresult_called"
    const val RIQ_FAV_PLACE_RETURN_TYPE_DIALOG= "return_to_dialog"
    const val RIQ_FAV_PLACE_RETURN_TYPE_MAP= "return_to_map"
    const val RIQ_SEARCH_LABEL_KEY = "label"

    const val IS_FAV_PLACE_LIST_AVAIL_IN_CACHE = "fav_place_list_avail_in_cache"
    const val IS_FAV_PLACE_LIST_AVAIL_IN_CACHE_GO_TO = "fav_place_list_avail_in_cache_go_to"



    const val HELP_RESOURCES_REDIRECT_URL_LINK = "https://www.mapsvendor.example/ro/maps/help.html"
    const val ZCRM_USER = "zcrm"
    const val REDIRECT_URL ="redirect_url"
    const val KNOW_MORE_REDIRECT_URL_LINK = "https://r.mapslinks.example/v2/knowmore"
    const val ADDRESS_CREDITS_URL = "https://www.mapsvendor.example/ro/maps/series-k-pricing.html"
    const val REDIRECTION_DELAY_IN_SECONDS = 2000
    const val CRM_APP_PLAY_STORE_URL = "market://details?id=com.zoho.crm"
    const val BIGIN_APP_PLAY_STORE_URL = "market://details?id=com.zoho.bigin.android"



    const val USER_META_LIST_ARG = "user_meta_list"
    const val USER_ID_ARG = "user_id"
    /**
     * This is the same string as REC_NAME, so the two share one key wherever both are used.
     */
    const val USER_NAME_ARG = "name"
    const val IS_PLAN_EXPIRED_ARG= "is_expired"
    const val IS_EXTEND_TRIAL_SUPPORTED_ARG= "is_extend_trial_supported"

    const val IS_TRIAL_ENABLED_ARG="is_trial_enabled"
    const val IS_PAID_ARG= "is_paid"
    /**
     * This matches PLAN_NAME. PLAN_ID_ARG, PLAN_ID and PLAN_ID_PREF's "plan_id" neighbours
     * likewise share text, as do REMAINING_DAYS_ARG and PLAN_REMINING_DAYS, and IS_PAID and PAID.
     */
    const val PLAN_NAME_ARG="plan_name"
    const val PLAN_ID_ARG="plan_id"
    const val USER_ROLE_NAME_ARG="role_name"
    const val IS_PREVIOUSLY_PAID_ARG = "is_previously_paid"
    const val PAYMENT_URL_ARG = "payment_url"
    const val REMAINING_DAYS_ARG = "remaining_days"

    /**
     * This is a String, so it has to be parsed before any numeric comparison. Compared as text,
     * "100" sorts before "90".
     */
    const val TRIAL_LIMIT = "90"



    const val RIQ_MEETING_START_DATETIME = "planStartDateTime"
    const val RIQ_MEETING_END_DATETIME = "planEndDateTime"
    const val RIQ_ROUTE_START_DATETIME = "routeStartDateTime"

    const val RIQ_ARRIVAL_DATETIME = "arrivalTime"


    const val FLEX_PLAN_ID="Flex plan_id"

    /**
     * Profile IDs are strings, so a match needs an exact text comparison with "1" or "3".
     */
    const val ADMINISTRATOR_PROFILE = "1"
    const val STANDARD_PROFILE = "3"

    const val ADDRESS_CREDITS_TYPE="location"
    const val ROUTE_CREDITS_TYPE="route"
    const val USER_CREDITS_TYPE="user"
    const val TRACKER_CREDITS_TYPE="tracker"


    const val INTEG_SERVICE_PLAN_INFO_NEEDED ="needPlanInfo"
    const val INTEG_SERVICE_PLAN_INFO = "planInfo"
    const val CONFIGURATIONS = "configurations"
    const val POSTPAID_CONFIGS="postpaid_configs"
    const val ADD_ONS="add_ons"
    const val MAX_AC_LIMIT="max_ac_limit"
    const val MAX_RTC_LIMIT="max_rtc_limit"
    const val INTEG_SERVICE_NAME = "serviceName"
    const val INTEG_SERVICE_ORG_ID = "serviceOrgId"
    const val PLAN_INFO ="plan_info"
    const val IS_PAID="paid"
    const val ADD_ON_TYPE = "add_on_type"
    const val ADD_ON_AVAILABLE_CREDIT = "available"
    const val ADD_ON_FREE = "x_FREE"
    const val ADD_ON_POSTPAID = "x_POSTPAID"
    const val POSTPAID_USED = "postpaid_used"

    //App update constants
    var UPDATE_NOW = "update_now"
    var IGNORE = "ignore"
    var APP_UPDATE_TITLE = "title"
    var APP_UPDATE_CONTENT_COMPULSORY = "content_compulsory"
    var APP_UPDATE_CONTENT_NOT_COMPULSORY = "content_not_compulsory"

    //Explore fields
    const val BOUNDING_BOX = "bounds"
    const val MODULE_IDS = "module_ids"
    const val MIN_LAT = "min_lat"
    const val MIN_LON = "min_lon"
    const val MAX_LAT = "max_lat"
    const val MAX_LON = "max_lon"
    const val RECENT = "recent"
    const val ALL_MODULES = "ALL"
    const val EXPLORE_SELECTED_MODULES_LIMIT = 10
    /**
     * This is a var, so its value at any moment depends on earlier writes anywhere in the app.
     * EXPLORE_MAX_RECORDS_LIMIT behaves the same way.
     */
    var EXPLORE_DEFAULT_AREA_METERS = 100000

    var EXPLORE_MAX_RECORDS_LIMIT = 200

    const val ROUTES_LISTING_MIN_LOADCOUNT = 6

    const val MIN_WAYPOINT_COUNT_SCROLL_FAB=10

    const val ROUTES_LISTING_SCROLL_REFRESH_LIMIT = 5
    const val ROUTES_LISTING_SCROLL_UP_LIMIT = 2
    const val AREA_CHANGE_DIFF_LIMIT = 50


    /**
     * 30 × 24 × 3600 = 2,592,000 s.
     */
    const val SECONDS_30_DAYS = 2592000

    const val RECENT_PLACES_LIMIT = 7

    const val GLOBAL_SEARCH_RECENT_LIMIT = 6
    const val GLOBAL_SEARCH_FAVORITES_LIMIT = 2

    const val GLOBAL_SEARCH_LAUNCH_MODE = "global_search_launch_mode"

    const val GMAPS_NAVIGATION_LIMIT = 500


    const val PLAN_ID ="plan_id"
    const val PLAN_ID_PREF = "plan_id_pref"


    //Module field properties
    const val RIQ_FAVORITE_KEY = "is_favorite_field"
    const val RIQ_PINNED_KEY = "is_pinned"
    const val RIQ_PINNED_DISPLAY_ORDER_KEY = "pinned_display_order"
    const val RIQ_VIEW_ENABLED_KEY = "is_view_enabled"
    const val CATEGORY_MORE_RECORDS = "more_records"
    const val GROUP_BY_CATEGORY = "grouped_by_category"
}
