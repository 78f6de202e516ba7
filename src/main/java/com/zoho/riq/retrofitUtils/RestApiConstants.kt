/*
 * Maps action-name keys to relative REST path strings. Each path is built from private
 * compile-time constants: a version prefix, then a resource folder, then an operation word. The
 * public ACTION_* constants, plus a few other public names, serve as the keys. Only init() fills
 * the private map, so getUrlPath returns null and getAPI_URL_PATH returns an empty map until
 * init() has run. Several keys resolve to the same path, so a path alone does not tell which
 * action asked for it.
 */
package com.zoho.riq.retrofitUtils

/**
 * As an object there is one map for all callers, so init() needs to run only once; calling it
 * again just writes the same values back.
 */
object RestApiConstants {
    /**
     * VISITOUTCOME is public and init uses it as a path segment twice: after the bare v2 prefix
     * and after the v2 settings folder.
     */
    const val VISITOUTCOME= "visit_outcome"
    /**
     * These three names are map keys, not path pieces; init stores their paths under them at the
     * end of the table.
     */
    const val APP_UPDATE_CHECK="AppUpdateCheck"
    const val HOME_PAGE_REDIRECTION="HomePageRedirection"
    const val UI_TEXT= "UiText"
    /**
     * Version prefixes end in a slash so a folder can follow directly; none start with one, so
     * every resulting path is relative. For example, "api/v1/" + "portals/" + "create" gives
     * "api/v1/portals/create".
     */
    private const val API_VERSION = "api/v1/"
    private const val API_VERSION_V2 = "api/v2/"
    private const val API_VERSION_1_1 = "api/v1.1/"
    private const val URL_PATH_PORTALS = API_VERSION + "portals/"
    private const val URL_PATH_USERS = API_VERSION + "users/"
    const val URL_PATH_APP_VERSION_CHECK = API_VERSION + "mobile/check_version"
    const val HOME_PAGE_REDIRECTION_URL = API_VERSION + "homepage_redirect"
    const val UI_TEXT_URL = API_VERSION + "ui_text/"
    private const val LOOKUP = "lookup"
    private const val URL_PATH_PLACES = API_VERSION + "places/"
    private const val URL_PATH_FIELDS = API_VERSION + "fields/"
    private const val URL_PATH_VIEWS = API_VERSION + "views/"
    private const val URL_PATH_CUSTOM_VIEWS = API_VERSION_1_1 + "views/"
    /**
     * Operation words carry no slashes because they are always the last segment of a path.
     */
    private const val GET = "get"
    private const val CREATE = "create"
    private const val DELETE = "delete"
    private const val UPDATE = "update"
    private const val ADD = "add"
    private const val SEARCH = "search"
    /**
     * This folder has no version prefix, unlike the other resource folders.
     */
    private const val URL_PATH_USERS_FILE = "file/"
    private const val URL_PATH_USERS_DOWNLOADS = "download"
    /**
     * The template expands to "api/v1/views/filters/", so saved filters resolve to
     * "api/v1/views/filters/get".
     */
    private const val URL_PATH_SAVED_FILTERS = "${API_VERSION}views/filters/"
    private const val URL_PATH_MODULES=API_VERSION+ "modules/"
    private const val URL_PATH_ROUTE = API_VERSION + "route/"
    /**
     * There is no trailing slash because this value is stored as a complete path,
     * "api/v1.1/route", rather than as a folder for an operation word.
     */
    private const val URL_PATH_ROUTE_V1_1 = API_VERSION_1_1 + "route"
    private const val URL_PATH_RECORD_CHECKIN = API_VERSION + "check_in/"
    private const val STOP_CHECKIN = "stop_check_in"
    private const val STOP_CHECKOUT = "stop_check_out"
    private const val STOP_FORCE_CHECKOUT = "stop_force_check_out"
    private const val STOP_START = "start"
    private const val GET_POLYLINES = "get_polylines"
    private const val URL_PATH_PLAN = API_VERSION + "plan/"
    /**
     * Like the v1.1 route path, this value is used whole: "api/v1.1/plan".
     */
    private const val URL_PATH_PLAN_V1_1 = API_VERSION_1_1 + "plan"
    private const val URL_PATH_RECORDS = API_VERSION + "records/"
    private const val INVITE = "invite"
    private const val SAMPLE_DATA = "sample_data"
    private const val ADD_SAMPLE = "add_sample"
    private const val DELETE_SAMPLE = "delete_sample"
    private const val RECORD_COUNT = "records_count"
    private const val IMPORTS = "imports"
    private const val IMPORT_INFO = "import_info"
    private const val JOB_INFO = "job_info"
    private const val MASS_UPDATE = "mass_update"
    /**
     * This value is never put into the map, so getUrlPath cannot return it; it is public so other
     * code can share the exact string.
     */
    const val HEADER_ORD_ID_KEY = "z-riq-org"
    private const val URL_PATH_SETTINGS = API_VERSION + "settings/"
    private const val URL_PATH_SETTINGS_V2 = API_VERSION_V2 + "settings/"
    private const val HOME_TAB = "hometab"
    private const val EXTEND_TRIAL="extendtrial"
    private const val LOCATION="location"
    private const val URL_PATH_COLOR_VIEWS = API_VERSION + "color_views/"
    private const val PICKLIST="picklist"
    private const val END = "end"
    private const val EXPORT = "export"
    private const val EXPORT_CSV = "export_csv"


     /**
      * ACTION_* values matter only as map keys. Two constants with equal text would share one map
      * entry, and the later put in init would replace the earlier path.
      */
     const val ACTION_PORTAL_CREATE = "portal_create"
    const val ACTION_PORTAL_FETCH = "portal_fetch"
    const val ACTION_PORTAL_DELETE = "portal_delete"
    const val ACTION_PORTAL_UPDATE = "portal_update"
    const val ACTION_USERS_INVITE = "users_invite"
    const val ACTION_USERS_UPDATE = "users_update"
    const val ACTION_USERS_CREATE = "users_add"
    const val ACTION_USERS_DELETE = "users_delete"
    const val ACTION_USERS_GET = "users_view"
    const val ACTION_SEARCH_OWNERS = "owners_search"
    const val ACTION_RECORDS_FETCH = "records_fetch"
    const val ACTION_RECORDS_UPDATE = "records_update"
    const val ACTION_RECORDS_CREATE = "records_add"
    const val ACTION_RECORDS_DELETE = "records_delete"
    const val ACTION_RECORDS_ADDSAMPLE = "records_add_sample"
    const val ACTION_RECORDS_DELETESAMPLE = "records_delete_sample"
    const val ACTION_SEARCH_RECORDS = "records_search"
    const val ACTION_FAV_LOC_RECORDS_FETCH = "fav_loc_records_fetch"
    const val ACTION_FAV_LOC_RECORDS_CREATE = "fav_loc_records_add"
    const val ACTION_FAV_RECORDS_DELETE = "fav_loc_records_delete"
    const val ACTION_HOME_TAB_FETCH = "home_tab_records_fetch"
    const val ACTION_HOME_TAB_DATE_LIST_FETCH = "home_tab_date_list_fetch"
    const val ACTION_FAV_LOC_RECORDS_UPDATE = "fav_loc_records_update"
    const val ACTION_SEARCH_PLACES = "places_search"
    const val ACTION_MODULES_VIEW="modules_view"
    const val ACTION_FIELDS_VIEW ="fields_view"
    const val ACTION_VIEWS_FETCH = "filters_fetch"
    const val ACTION_CUSTOM_VIEWS_FETCH = "custom_views_fetch"
    const val ACTION_CUSTOM_VIEWS_SEARCH = "custom_views_search"
    const val ACTION_VIEWS_FIELDS_FETCH = "filters_fields_fetch"
    const val ACTION_SAVED_FILTERS_FETCH = "saved_filters_fetch"
    const val ACTION_USERS_PHOTO_URL = "users_photourl"
    const val ACTION_ROUTE_RECORDS_FETCH = "route_records_fetch"
    const val ACTION_ROUTE_DETAILS_FETCH = "route_details_fetch"
    const val ACTION_EXPLORE_RECORDS_FETCH = "explore_records_fetch"
    const val ACTION_RECORDS_FILTER_RADIUS = "filters_fetch_radius"
    const val ACTION_ROUTE_EDIT_UPDATE = "route_edit_update"
    const val ACTION_ROUTENAME_EDIT_UPDATE = "route_name_edit_update"
    const val ACTION_FIELDS_DELETE = "fields_delete"
    const val ACTION_MODULES_CREATE = "modules_add"
    const val ACTION_MODULES_DELETE="modules_delete"
    const val ACTION_FILTERS_ADD="filters_add"
    const val ACTION_FILTERS_DELETE="filters_delete"
    const val ACTION_FILTERS_UPDATE="filters_update"

    const val ACTION_ROUTE_DELETE = "route_delete"
    const val ACTION_ROUTE_FETCH = "route_fetch"
    const val ACTION_ROUTE_CREATE = "route_create"
    const val ACTION_ROUTE_GETPOLYLINE = "route_fetch_polyline"
    const val ACTION_ROUTE_WAYPOINT_DELETE_UPDATE="route_waypoint_delete_update"
    const val ACTION_ROUTE_WAYPOINT_ALTER_UPDATE="route_waypoint_alter_update"
    const val ACTION_ROUTE_WAYPOINT_EDIT_UPDATE="route_waypoint_edit_update"
    const val ACTION_ROUTE_WAYPOINT_ADD_UPDATE="route_waypoint_add_update"
    const val ACTION_ROUTE_ORIGIN_DESTINATION_ADD_EDIT="route_origin_destination_add_edit"
    const val ACTION_ROUTE_WAYPOINT_ALTER_POSITION_UPDATE="route_waypoint_alter_update_alter_position"

    const val ACTION_ROUTE_UPDATE = "route_update"
    const val ACTION_RECORD_CHECKIN = "check_in"
    const val ACTION_RECORD_LOOKUP = "record_lookup"

    const val ACTION_STOP_CHECKOUT = "stop_check_out"
    const val ACTION_STOP_FORCE_CHECKOUT = "stop_force_check_out"
    const val ACTION_STOP_CHECKIN = "stop_check_in"
    const val ACTION_ROUTE_START = "route_start"

    const val ACTION_PLAN_FETCH = "plan_fetch"
    /**
     * The "1.1" in the key text keeps it distinct from ACTION_PLAN_FETCH, which maps to
     * "api/v1/plan/get".
     */
    const val ACTION_PLAN_FETCH_V1_1 = "plan_fetch_1.1"

    const val ACTION_SETTINGS_FETCH="settings_fetch"
    const val ACTION_SETTINGS_UPDATE="settings_update"
    const val ACTION_GET_VISIT_OUTCOME_SETTINGS="get_visit_outcome_settings"
    const val ACTION_GET_VISIT_OUTCOME="get_visitOutcome"
    const val ACTION_UPDATE_VISIT_OUTCOME="update_visitOutcome"
    const val ACTION_EXTEND_TRIAL_FETCH="extend_trial_fetch"

    const val ACTION_COLOR_VIEWS_FETCH="color_views_fetch"
    const val ACTION_COLOR_VIEWS_SEARCH="color_views_search"
    const val ACTION_COLOR_VIEWS_CRITERIA_FETCH="color_views_criteria_fetch"

    const val ACTION_RECORD_LOCATION_UPDATE = "record_location_update"
    const val ACTION_END_ROUTE = "end_route"
    const val ACTION_EXPORT_ROUTE = "export_route"
    const val ACTION_EXPORT_ROUTE_CSV = "export_route_csv"

    /**
     * This is a plain map lookup. It returns null for any key init never stores, and for every key
     * if init has not run. For example, ACTION_PORTAL_FETCH gives "api/v1/portals/get" after init
     * and null before.
     */
    fun getUrlPath(actionType: String): String? {
        return API_URL_PATH[actionType]
    }

    /**
     * This returns the map object itself, not a copy, so a caller's put or remove changes what
     * getUrlPath answers for every other caller.
     */
    fun getAPI_URL_PATH(): HashMap<String, String> {
        return API_URL_PATH
    }

    /**
     * The map starts empty when the object is first used; in this object only init writes to it.
     */
    private val API_URL_PATH  = HashMap<String, String>()
    /**
     * Each assignment is a HashMap put, so writing a key again replaces its earlier value and the
     * last write for a key is the one lookups see.
     */
    fun init() {
        // Portal paths join the portals folder with an operation word; here "api/v1/portals/" +
        // "create".
        API_URL_PATH[ACTION_PORTAL_CREATE] = "${URL_PATH_PORTALS}$CREATE"
        API_URL_PATH[ACTION_PORTAL_FETCH] = "${URL_PATH_PORTALS}$GET"
        API_URL_PATH[ACTION_PORTAL_DELETE] = "${URL_PATH_PORTALS}$DELETE"
        API_URL_PATH[ACTION_PORTAL_UPDATE] = "${URL_PATH_PORTALS}$UPDATE"

        API_URL_PATH[ACTION_USERS_INVITE] = "${URL_PATH_USERS}$INVITE"
        API_URL_PATH[ACTION_USERS_UPDATE] = "${URL_PATH_USERS}$UPDATE"
        API_URL_PATH[ACTION_USERS_CREATE] = "${URL_PATH_USERS}$ADD"
        API_URL_PATH[ACTION_USERS_DELETE] = "${URL_PATH_USERS}$DELETE"
        API_URL_PATH[ACTION_USERS_GET] = "${URL_PATH_USERS}$GET"

        API_URL_PATH[ACTION_SEARCH_OWNERS] = "${URL_PATH_USERS}$SEARCH"
        API_URL_PATH[ACTION_RECORDS_FETCH] = "${URL_PATH_RECORDS}$GET"
        API_URL_PATH[ACTION_RECORD_LOOKUP] = "${URL_PATH_RECORDS}$LOOKUP"
        API_URL_PATH[ACTION_RECORDS_CREATE] = "${URL_PATH_RECORDS}$ADD"
        
        API_URL_PATH[ACTION_RECORDS_UPDATE] = "${URL_PATH_RECORDS}$UPDATE"
        API_URL_PATH[ACTION_RECORDS_UPDATE] = "${URL_PATH_RECORDS}$MASS_UPDATE"
        API_URL_PATH[ACTION_RECORDS_DELETE] = "${URL_PATH_RECORDS}$DELETE"

        API_URL_PATH[ACTION_RECORDS_ADDSAMPLE] = "${URL_PATH_RECORDS}$ADD_SAMPLE"
        API_URL_PATH[ACTION_RECORDS_DELETESAMPLE] = "${URL_PATH_RECORDS}$DELETE_SAMPLE"

        API_URL_PATH[ACTION_SEARCH_RECORDS] = "${URL_PATH_RECORDS}$SEARCH"

        // This favourite-location key shares "api/v1/records/get" with ACTION_RECORDS_FETCH,
        // ACTION_ROUTE_FETCH and ACTION_EXPLORE_RECORDS_FETCH.
        API_URL_PATH[ACTION_FAV_LOC_RECORDS_FETCH] = "${URL_PATH_RECORDS}$GET"
        API_URL_PATH[ACTION_FAV_LOC_RECORDS_CREATE] = "$URL_PATH_RECORDS$ADD"
        API_URL_PATH[ACTION_FAV_RECORDS_DELETE] = "${URL_PATH_RECORDS}$DELETE"
        API_URL_PATH[ACTION_FAV_LOC_RECORDS_UPDATE] = "$URL_PATH_RECORDS$UPDATE"
        // The home-tab fetch and its date-list fetch both resolve to "api/v1/records/hometab".
        API_URL_PATH[ACTION_HOME_TAB_FETCH] = "$URL_PATH_RECORDS$HOME_TAB"
        API_URL_PATH[ACTION_HOME_TAB_DATE_LIST_FETCH] = "$URL_PATH_RECORDS$HOME_TAB"

        API_URL_PATH[ACTION_SEARCH_PLACES] = "$URL_PATH_PLACES$SEARCH"

        API_URL_PATH[ACTION_MODULES_VIEW] = "$URL_PATH_MODULES$GET"
        API_URL_PATH[ACTION_FIELDS_VIEW] = "$URL_PATH_FIELDS$GET"

        API_URL_PATH[ACTION_VIEWS_FETCH] = "$URL_PATH_VIEWS$GET"
        // Custom views fetch uses the v1.1 views folder, giving "api/v1.1/views/get", while the
        // other views keys here stay under "api/v1/views/".
        API_URL_PATH[ACTION_CUSTOM_VIEWS_FETCH] = "$URL_PATH_CUSTOM_VIEWS$GET"
        API_URL_PATH[ACTION_CUSTOM_VIEWS_SEARCH] = "$URL_PATH_VIEWS$SEARCH"
        // This key resolves to the same "api/v1/views/get" as ACTION_VIEWS_FETCH.
        API_URL_PATH[ACTION_VIEWS_FIELDS_FETCH] = "${URL_PATH_VIEWS}$GET"
        API_URL_PATH[ACTION_SAVED_FILTERS_FETCH] = "${URL_PATH_SAVED_FILTERS}$GET"


        API_URL_PATH[ACTION_USERS_PHOTO_URL] =
            "${URL_PATH_USERS_FILE}$URL_PATH_USERS_DOWNLOADS"

        // Route records and route details both resolve to the complete path "api/v1.1/route".
        API_URL_PATH[ACTION_ROUTE_RECORDS_FETCH] = URL_PATH_ROUTE_V1_1
        API_URL_PATH[ACTION_ROUTE_DETAILS_FETCH] = URL_PATH_ROUTE_V1_1
        API_URL_PATH[ACTION_ROUTE_FETCH] = "${URL_PATH_RECORDS}$GET"

        API_URL_PATH[ACTION_ROUTE_CREATE] = "${URL_PATH_ROUTE}$CREATE"
        API_URL_PATH[ACTION_ROUTE_DELETE] = "${URL_PATH_ROUTE}$DELETE"
        API_URL_PATH[ACTION_ROUTE_GETPOLYLINE] =
            "${URL_PATH_ROUTE}$GET_POLYLINES"

        // The four waypoint keys, the origin/destination key, the waypoint position key and
        // ACTION_ROUTE_UPDATE all resolve to "api/v1/route/update".
        API_URL_PATH[ACTION_ROUTE_WAYPOINT_DELETE_UPDATE] =
            "${URL_PATH_ROUTE}$UPDATE"
        API_URL_PATH[ACTION_ROUTE_WAYPOINT_ALTER_UPDATE] =
            "${URL_PATH_ROUTE}$UPDATE"
        API_URL_PATH[ACTION_ROUTE_WAYPOINT_EDIT_UPDATE] =
            "${URL_PATH_ROUTE}$UPDATE"
        API_URL_PATH[ACTION_ROUTE_WAYPOINT_ADD_UPDATE] = "${URL_PATH_ROUTE}$UPDATE"
        API_URL_PATH[ACTION_ROUTE_ORIGIN_DESTINATION_ADD_EDIT] = "${URL_PATH_ROUTE}$UPDATE"
        API_URL_PATH[ACTION_ROUTE_WAYPOINT_ALTER_POSITION_UPDATE] = "${URL_PATH_ROUTE}$UPDATE"

        API_URL_PATH[ACTION_ROUTE_UPDATE] =
            "${URL_PATH_ROUTE}$UPDATE"

        // Stop actions append their own segment to the route folder, for example
        // "api/v1/route/stop_check_in".
        API_URL_PATH[ACTION_STOP_CHECKIN] = "${URL_PATH_ROUTE}$STOP_CHECKIN"
        API_URL_PATH[ACTION_STOP_CHECKOUT] = "${URL_PATH_ROUTE}$STOP_CHECKOUT"
        API_URL_PATH[ACTION_STOP_FORCE_CHECKOUT] = "${URL_PATH_ROUTE}$STOP_FORCE_CHECKOUT"
        // Starting a route uses the "start" segment, giving "api/v1/route/start".
        API_URL_PATH[ACTION_ROUTE_START] =
            "${URL_PATH_ROUTE}$STOP_START"

        // Record check-in has its own folder: "api/v1/check_in/add".
        API_URL_PATH[ACTION_RECORD_CHECKIN] =
            "${URL_PATH_RECORD_CHECKIN}$ADD"

        API_URL_PATH[ACTION_PLAN_FETCH] = "${URL_PATH_PLAN}$GET"
        API_URL_PATH[ACTION_PLAN_FETCH_V1_1] = URL_PATH_PLAN_V1_1

        API_URL_PATH[ACTION_SETTINGS_FETCH]="${URL_PATH_SETTINGS}$GET"
        API_URL_PATH[ACTION_SETTINGS_UPDATE]="${URL_PATH_SETTINGS}$UPDATE"
        // Getting and updating a visit outcome both resolve to "api/v2/visit_outcome"; the
        // settings variant two lines down gives "api/v2/settings/visit_outcome".
        API_URL_PATH[ACTION_GET_VISIT_OUTCOME]="$API_VERSION_V2$VISITOUTCOME"
        API_URL_PATH[ACTION_UPDATE_VISIT_OUTCOME]="$API_VERSION_V2$VISITOUTCOME"
        API_URL_PATH[ACTION_GET_VISIT_OUTCOME_SETTINGS]="${URL_PATH_SETTINGS_V2}$VISITOUTCOME"
        // Unlike most entries, these two store the public path constants unchanged, with no
        // operation word appended.
        API_URL_PATH[APP_UPDATE_CHECK]=URL_PATH_APP_VERSION_CHECK
        API_URL_PATH[HOME_PAGE_REDIRECTION]=HOME_PAGE_REDIRECTION_URL
        // UI_TEXT_URL already ends in a slash, so this gives "api/v1/ui_text/get".
        API_URL_PATH[UI_TEXT]="$UI_TEXT_URL$GET"

        // Extend trial sits under the plan folder: "api/v1/plan/extendtrial".
        API_URL_PATH[ACTION_EXTEND_TRIAL_FETCH]= "${URL_PATH_PLAN}$EXTEND_TRIAL"

        API_URL_PATH[ACTION_EXPLORE_RECORDS_FETCH]= "${URL_PATH_RECORDS}$GET"
        API_URL_PATH[ACTION_COLOR_VIEWS_FETCH]= "${URL_PATH_COLOR_VIEWS}$GET"
        API_URL_PATH[ACTION_COLOR_VIEWS_SEARCH]= "${URL_PATH_COLOR_VIEWS}$SEARCH"
        // Criteria fetch shares "api/v1/color_views/get" with ACTION_COLOR_VIEWS_FETCH.
        API_URL_PATH[ACTION_COLOR_VIEWS_CRITERIA_FETCH]= "${URL_PATH_COLOR_VIEWS}$GET"

        // This gives "api/v1/records/location".
        API_URL_PATH[ACTION_RECORD_LOCATION_UPDATE]= "${URL_PATH_RECORDS}$LOCATION"

        // The last three entries give "api/v1/route/end", "api/v1/route/export" and
        // "api/v1/route/export_csv".
        API_URL_PATH[ACTION_END_ROUTE]= "${URL_PATH_ROUTE}${END}"
        API_URL_PATH[ACTION_EXPORT_ROUTE]= "${URL_PATH_ROUTE}${EXPORT}"
        API_URL_PATH[ACTION_EXPORT_ROUTE_CSV]= "${URL_PATH_ROUTE}${EXPORT_CSV}"

    }
}
