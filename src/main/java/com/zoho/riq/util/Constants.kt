/*
 * Holds the app's shared string keys, request and response field names, format patterns, colour
 * codes and numeric limits as properties of one companion object, so preference reads, argument
 * bundles and JSON parsing all use the same literal for each key. Properties initialise top to
 * bottom when the companion is first touched, so a value built from another one, such as SCHEDULED
 * from CUSTOM or the lists built from the route view names, has to be declared after what it
 * reads. RIQ_DOMAIN and SEEK_BAR_MAX_VALUE are var, and the arrayListOf values are mutable lists
 * shared by every reader, so a change made by one caller is seen by all later ones. Many keys
 * carry the same string as another key, and editing one of them leaves its twin unchanged.
 */
package com.zoho.riq.util

import java.util.ArrayList

/**
 * Everything lives in the companion object, so callers read it as Constants.NAME without making an
 * instance.
 */
class Constants {

    /**
     * The companion object lets Kotlin callers write Constants.NAME directly. From Java, a plain
     * val is reached through a generated getter such as Constants.Companion.getAPP_NAME(). A const
     * val further down becomes a static field on Constants whose value is copied into each caller
     * at compile time, so changing a const also needs its callers rebuilt.
     */
    companion object {

        /**
         * A build-time switch: as a val initialised to false, it can only be turned on by editing
         * this line, and any code branching on it sees false for the whole run.
         */
        val ORIGIN_DESTINATION_TIMING_ENABLED: Boolean = false
        val APP_NAME: String = "RouteIQ"
        /**
         * Read once, when the companion is first initialised, from the JVM system property
         * riq.domain. System.getProperty returns null when the property is not set, and the Elvis
         * operator then supplies the built-in default. Because this is a var, a later assignment
         * replaces it for every later reader, but a copy already taken into another variable keeps
         * the old domain.
         */
        var RIQ_DOMAIN: String = System.getProperty("riq.domain") ?: "https://routeiq.zoho.com/"

        //SharedPreference
        val IS_FIRST_OPEN: String = "is_first_open"
        /**
         * The preference keys from here on are looked up by exact string. Changing a value makes
         * anything saved under the old string unreachable, because a lookup with the new key finds
         * nothing and falls back to the caller's default.
         */
        val PRIVACY_SHOWN: String = "privacy_shown"
        val PREF_ZOWNERS_GET_COMPLETED: String = "zowners_get_completed"
        val PREF_ZROLES_GET_COMPLETED: String = "zroles_get_completed"
        val RIQ_DEV: String = "riqdev"
        /**
         * These are HTTP header names. The HTTP standard makes header matching case-insensitive,
         * so the capitalisation here only affects how the header is written out.
         */
        val AUTHORIZATION: String = "Authorization"
        val USERAGENT: String = "User-Agent"
        /**
         * The trailing space separates the scheme from the token: concatenating this with an
         * access token yields the scheme, one space, then the token. Trimming the string would run
         * the two together in the Authorization header value.
         */
        val OAUTHTOKEN: String = "Zoho-oauthtoken "
        val KEY_AUTHTOKEN: String = "authtoken"
        val IS_APP_LOGIN_DONE: String = "IsAPPLoginDone"
        val KEY_ZUID: String = "zuId"
        /**
         * Declared without a type, so Kotlin infers Int, matching the HTTP 401 Unauthorized status
         * code. It is a number, unlike the String UNIVERSAL_SUCCESS further down.
         */
        val AUTH_FAILURE_ERROR_CODE = 401
        val IS_AUTH_FAILED: String = "IS_AUTH_FAILED"
        val KEY_USER_ID: String = "user_id"
        val APP_VERSION: String = "app_version"
        val PLATFORM: String = "platform"
        val PLATFORM_ANDROID: String = "android"
        val APP_UPGRADE_LINK: String = "upgrade_link"
        val APP_LATEST_VERSION: String = "latest_version"
        val ALLOWED: String = "allowed"
        val APP_VERSION_IGNORE: String = "version_update_ignore"
        val APP_CURRENT_VERSION_DEPRECATED = "current_app_deprecated_boolean"
        val RIQ_CRM_REDIRECT_URL: String = "https://www.zoho.com/crm/"
        /**
         * An Android application id. PackageManager lookups and Intent.setPackage compare it as an
         * exact string, so it must match the installed app's id character for character.
         */
        val GOOGLE_PACKAGE: String = "com.google.android.apps.maps"
        val UI_TEXT_API_LAST_CHECKED_TIME: String = "ui_text_api_last_checked_time"
        val PLAN_EXP_API_LAST_CHECKED_TIME: String = "plan_exp_api_last_checked_time"

        //SalesIQ
        val SALES_IQ_API_KEY =
            "YOUR_SALES_IQ_API_KEY"
        val SALES_IQ_ACCESS_KEY =
            "YOUR_SALES_IQ_ACCESS_KEY"

        /**
         * The stored key is exactly this string. The value, not the property name, is what reaches
         * storage, so editing the text loses any flag already written under it.
         * LAST_VISITED_DAIRY_DATE_KEY further down works the same way: its name and its stored
         * string differ, and only the string counts.
         */
        val FIRST_TIME_LOCATION_PERMISSION_REQUEST_EXPLORE: String =
            "first_time_location_premission_request_explore"
        val RIQ_SEARCH_RECENT_ARRAY_LIST_PREF: String = "selected_array_list_pref"
        val RIQ_GLOBAL_SEARCH_RECENT_PREF_SUFFIX: String = "global_search_recent"
        val RIQ_PORTALS_IN_PREF: String = "portals_in_pref"
        val PORTAL_NAME: String = "portal_name"
        val ORG_NAME: String = "org_name"
        val PORTAL_CHOSE: String = "portalselected"
        val ZCRM_ORG_ID_IN_PREF: String = "zcrm_org_id_pref"
        val DOMAIN_IN_PREF: String = "domain_in_pref"
        val ZMAPS_API_KEY_PREF: String = "zmaps_api_key_Pref"
        val RIQ_MOD_IN_PREF: String = "mod_in_pref"
        val RIQ_VIEWS_META_IN_PREF: String = "views_meta_in_pref"
        val RIQ_FIELDS_META_IN_PREF: String = "fields_meta_in_pref"
        val RIQ_USER_IN_PREF: String = "users_in_pref"
        val RIQ_PLAN_IN_PREF: String = "plan_in_pref"
        val RIQ_UI_TEXT_IN_PREF: String = "ui_text_in_pref"
        val MAX_STOPS_PER_ROUTE_CONFIG_IN_PREF: String = "max_stops_per_route_in_pref"
        val PREF_KEY_USER_NAME = "userName"
        val PREF_KEY_USER_ROLE_NAME = "userRoleName"
        val PREF_KEY_EMAIL_ADDRESS = "emailAddress"
        val PREF_KEY_USER_LOCALE = "userLocale"
        val PREF_DISTANCE_UNIT = "pref_distance_unit"
        val PREF_IS_LAT_LON_VIEWABLE_IN_DETAILS: String = "pref_riq_is_lat_lon_viewable_in_details"
        /**
         * The geo-bound radius is kept under two separate keys, one per unit, so a km value and a
         * mile value are stored side by side. Neither is computed from the other here, so reading
         * the other unit's key returns that unit's own stored number, not a converted one.
         */
        val PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RESTRICTED: String =
            "pref_riq_adjust_record_location_geo_bound_restricted"
        val PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_KM: String =
            "pref_riq_adjust_record_location_geo_bound_radius_km"
        val PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_MILE: String =
            "pref_riq_adjust_record_location_geo_bound_radius_mile"
        val PREF_ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY: String =
            "pref_riq_adjust_record_location_via_mobile_loc_only"
        val NEAR_ME_RADIUS_DISTANCE_PREF_KEY: String = "riq_near_me_distance_pref"
        val END_ROUTE_MANUALLY_DIALOG_SHOWN_PREF_KEY: String =
            "riq_end_route_manually_dialog_shown"
        val ROUTE_AUTO_END_BUFFER_IN_MINUTES_PREF_KEY: String =
            "route_auto_end_buffer_key"
        /**
         * Radius keys come in km and mile pairs for near-me, route start and route end. Each pair
         * is two independent entries. RADIUS_MULTIPLIER_KM_TO_METER and
         * RADIUS_DIVISOR_MILES_TO_METER further down are the factors for turning either unit into
         * meters.
         */
        val RADIUS_IN_MILE_PKEY = "radius_in_mile"
        val RADIUS_IN_KM_PKEY = "radius_in_km"
        val ROUTE_START_RADIUS_IN_KM_PKEY = "route_start_radius_in_km"
        val ROUTE_START_RADIUS_IN_MILE_PKEY = "route_start_radius_in_mile"
        val ROUTE_END_RADIUS_IN_KM_PKEY = "route_end_radius_in_km"
        val ROUTE_END_RADIUS_IN_MILE_PKEY = "route_end_radius_in_mile"

        /**
         * Key strings may contain spaces and capitals, as this one and
         * CURRENT_RECORD_NAME_SELECTED do. Lookups still compare the whole string exactly, spaces
         * included.
         */
        val RIQ_REPORTS_SELECTED_TYPE = "Reports selected type"
        val LAST_VISITED_VIEW_NAME_KEY: String = "last_visited_view_name_key"
        val LAST_VISITED_VIEW_ID_KEY: String = "last_visited_view_id_key"
        val RIQ_SORT_BY_FIELD_NAME: String = "sort_by_name"
        val LAST_VISITED_SORTBY_NAME_KEY: String = "last_visited_sortby_name_key"
        val LAST_VISITED_SORTBY_ID_KEY: String = "last_visited_sortby_id_key"
        val LAST_VISITED_SORTBY_ORDER_KEY: String = "last_visited_sortby_order_key"
        val LAST_VISITED_DAIRY_DATE_KEY: String = "last_visited_diary_date_key"
        val RETRY_OVERLAY_CLICK_COUNT_PREF_KEY: String = "retry_overlay_click_count_pref_key"
        val LAST_SELECTED_EXPLORE_VIEW_MODULES: String = "last_selected_explore_view_modules"

        val IS_SELECT_ALL = "isSelectAll"
        val LOCATION_REQUESTED = "location_requested"

        // Base Request Params Keys
        val STATUS_CODE = "status_code"

        // Standard response params
        val UNIVERSAL_SUCCESS = "200"
        val STATUS = "status"
        /**
         * SUCCESS is upper case, while STATUS_SUCCESS near the end is mixed case. String equality
         * is case-sensitive, so the two are unequal unless compared with ignoreCase = true.
         * UNIVERSAL_SUCCESS above is the String 200, so an Int status code must be turned into
         * text, or the constant into a number, before the two can be compared.
         */
        val SUCCESS = "SUCCESS"

        //Org Keys
        val ORGS = "orgs"
        val ORG_ID = "org_id"
        /**
         * RIQ_ORG_ID_PREF and ORG_ID are different strings, so a value saved under one key is not
         * found through the other.
         */
        val RIQ_ORG_ID_PREF = "riq_org_id"
        val ZCRM_ORG_ID = "zcrm_org_id"
        val ZMAPS_API_KEY = "zmaps_api_key"
        val PRIMARY_VALUE = "is_primary"
        val IS_ENABLE = "is_enable"
        val MAP_VENDOR = "map_vendor_id"

        //Portal Keys
        val DOMAIN_PORTAL_NAME = "portal_name"
        /**
         * DOMAIN_PORTAL_NAME holds the same string as PORTAL_NAME in the preference block. Equal
         * strings make the same key, so either constant reaches the same entry, while editing one
         * leaves the other unchanged.
         */
        val PORTAL_DETAIL = "portalDetails"

        //Base Service
        val BASE_SERVICE_INFO = "base_service_info"
        val BASE_SERVICE_NAME = "base_service_name"
        val BASE_SERVICE_ORG_ID = "base_service_org_id"
        /**
         * BASE_SERVICE_NAME_DEF holds a lowercase service name value, not a key name.
         * BASE_SERVICE_NAME and BASE_SERVICE_NAME_KEY are two different key strings, one for the
         * field and one with the riq_ prefix, so a value written under one is not read back
         * through the other.
         */
        val BASE_SERVICE_NAME_DEF = "zcrm"
        val MODULE_SOURCE = "module_source"
        val BASE_SERVICE_NAME_KEY = "riq_base_service_name"
        val BASE_SERVICE_ORG_ID_KEY = "riq_base_service_org_id"

        //Mod Keys
        val MODULES = "modules"
        /**
         * Module keys come in several near-identical forms, such as mod_id, module_id and
         * module_id_key. Each is a separate string, so the writer and the reader of an entry must
         * use the same constant.
         */
        val LAST_VISITED_MODULE_ID_KEY: String = "last_visited_module_id"
        val LAST_VISITED_MODULE_NAME_KEY: String = "last_visited_module_name"
        val MODULE_NAME = "module_name"
        val MOD_ID = "mod_id"
        val MODULE_ID = "module_id"
        val DEFAULT_MODULE_ID = "default_module_id"
        val MODULE_TYPE_ID = "module_type_id"
        val MODULE_ID_KEY = "module_id_key"
        val DEF_MODULE_ID_KEY = "def_module_id_key"
        val MODULE_NAME_KEY = "module_name_key"
        val IS_ADDRESS_MODULE = "is_address_module"
        val IS_ADDRESS = "is_address"
        val ICON_NAME = "icon_name"

        //Customization Info Keys


        val CUSTOMIZATION_INFO = "customization_info"
        val ROUTE_STOP_CUSTOMIZATION_INFO = "route_stop_customization_info"
        val LIST = "list"
        val ROUTE_STOP = "route_stop"
        /**
         * The backslash escapes the dollar sign, so the stored text starts with a literal $ and
         * Kotlin does not try to insert a variable named currency_symbol. CURRENCY_SYMBOL in the
         * deal block holds the identical string.
         */
        val ROUTE_STOP_CURRENCY_SYMBOL = "\$currency_symbol"
        val MARKER = "marker"
        val PRIMARY_FIELDS = "primary_fields"
        val SECONDARY_FIELDS = "secondary_fields"
        val MARKER_ICON_COLOR_CODE = "marker_icon_color_code"
        val MARKER_ICON_NAME = "marker_icon_name"
        val ADDRESS_TYPE = "address_type"
        val FIELD_MAPPING = "field_mapping"
        val ADDRESS_FIELDS_MAPPING = "address_fields_mapping"
        /**
         * MAPPING_LAT and MAPPING_LON are upper case, LAT and LON further down are lower case, and
         * LAT_CAPS and LON_CAPS are capitalised. The three spellings are three different keys.
         */
        val MAPPING_LAT = "LAT"
        val MAPPING_LON = "LON"
        val ADDRESS_LAT = "addresslat"
        val ADDRESS_LON = "addresslon"
        /**
         * ADDRESS_LAT_DATATYPE and ADDRESS_LON_DATATYPE carry the same strings as ADDRESS_LAT and
         * ADDRESS_LON. A data-type check and a field-name check made against these constants
         * therefore compare against identical text.
         */
        val ADDRESS_LAT_DATATYPE = "addresslat"
        val ADDRESS_LON_DATATYPE = "addresslon"
        val ADDRESS_COORDINATES = "user_provided_coordinates"

        /**
         * The two address kinds. As plain strings, any other spelling read from data matches
         * neither of them.
         */
        val UN_STRUCTURED = "un_structured"
        val STRUCTURED = "structured"

        /**
         * The menu type values include a space in Sort By, so they must be compared as whole
         * strings exactly as written. The two ARRAY_LIST_KEY strings below are separate keys for
         * the primary and the secondary items.
         */
        val MAIN_MENU_ITEM_TYPE_MODULES = "Modules"
        val MAIN_MENU_ITEM_TYPE_VIEWS = "Views"
        val MAIN_MENU_ITEM_TYPE_SORT_BY = "Sort By"
        val MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY = "main_menu_primary_item_array_list"
        val MAIN_MENU_SECONDARY_MENU_ITEM_ARRAY_LIST_KEY = "main_menu_secondary_item_array_list"
        val NEAR_ME_RADIUS_CACHED = "near_me_cached"
        val MAPVIEW = "mapview"
        /**
         * These zoom levels are Strings, unlike the Int DEFAULT_MAP_ZOOM values further down. A
         * caller needs toInt() or toFloat() before passing them to a numeric map API, and that
         * conversion throws on non-numeric text.
         */
        val ZOOM_MARKER_ON_MAP = "16"
        val ZOOM_MARKER_ON_MAP_EXPLORE = "12"

        val REPORTS = "Reports"
        val REPORTS_CLUSTER_ID = "reports_cluster"
        val REPORTS_HEATMAP_ID = "reports_heatmap"

        val PHONE = "phone"
        val EMAIL = "email"
        val WEBSITE = "website"
        val DATE_TIME = "datetime"
        val FIELD_ID = "field_id"
        val ZCRM_FIELD_ID = "zcrm_field_id"
        /**
         * ADDRESS is capitalised, while ADDRESS_PREFIX and the other address keys are lower case.
         * Case-sensitive comparison keeps them apart.
         */
        val ADDRESS = "Address"

        //crm settings keys
        val CRM_WHOLE_MODULE_SYNC = "crm_whole_module_sync"
        val CRM_MODULE_API_NAME = "crm_module_apiname"
        val CRM_MODULE_NAME = "crm_module_name"
        val IS_VIEW_SUPPORTED = "is_view_supported"
        val FIELDS = "fields"
        val IS_CUSTOM_FIELD = "is_custom_field"
        val IS_CREATABLE = "is_creatable"
        val IS_FILTERABLE = "is_filterable"
        val IS_SORTABLE = "is_sortable"
        val IS_MANDATORY = "is_mandatory"
        val IS_VIEWABLE = "is_viewable"
        val IS_EDITABLE = "is_editable"
        val FIELD_NAME = "field_name"
        val API_NAME = "api_name"
        val DATA_TYPE = "data_type"
        val MAX_LENGTH = "max_length"
        val DECIMAL_PLACE = "decimal_place"
        val MANDATORY_NAME = "mandatory_name"
        val PICKLIST_VALUE = "picklist_values"
        val PICKLIST = "picklist"
        /**
         * MULTI_SELECT_PICKLIST and MULTI_SELECT_PICKLIST_DATATYPE hold the same text, so either
         * one matches that data type.
         */
        val MULTI_SELECT_PICKLIST = "multiselectpicklist"
        val SALUTATION = "salutation"
        val RIQ_CATEGORY_KEY = "category"
        /**
         * Capitalised with underscores, unlike most keys here. Only the exact casing shown matches
         * it.
         */
        val RIQ_IS_DEFAULT_FILTER_KEY = "Is_Default_Filter"
        val MANDATORY = "Mandatory"
        val MULTI_SELECT_LOOK_UP_DATATYPE = "multiselectlookup"
        val MULTI_USER_LOOK_UP_DATATYPE = "multiuserlookup"
        val PROFILE_IMAGE_DATATYPE = "profileimage"
        val MULTI_SELECT_PICKLIST_DATATYPE = "multiselectpicklist"
        val ZCRM_LINKED_MOD_LOOKUP_API_NAME = "zcrm_linked_mod_lookup_api_name"
        val IS_SYSTEM_GENERATED = "is_system_generated"
        val DISPLAY_ORDER = "display_order"
        val RECORD_ID = "record_id"
        val VIEW_ID = "view_id"
        val RIQ_SYSTEM_NAME = "system_name"
        val ADDR_OBJ = "addr_obj"
        val REC_ID = "rec_id"
        val ROUTE_ID_KEY = "record_id_key"
        val PREVIOUS_PAGE_TAG_KEY = "prev_page_tag_key"
        val RECORD_NAME_KEY = "record_name_key"
        val SEARCH_HISTORY_OTHER_MODULES = "search_history_other_modules"
        val LAST_SEARCHED_MODULE_IN_PREF = "last_searched_module_in_pref"
        val SEARCH_HISTORY_ROUTE_MODULE = "search_history_route_module"
        val SHOW_MORE_OR_LESS = "SHOW_MORE_OR_LESS"



        // Location Picker Properties
        val LAT = "lat"
        val LON = "lon"

        //Add Edit Stops
        val LAT_CAPS = "Lat"
        /**
         * LAT_CAPS and LON_CAPS differ from LAT and LON only in the first letter. Map and bundle
         * keys are case-sensitive, so they name distinct entries, and reading Lat where lat was
         * written returns nothing.
         */
        val LON_CAPS = "Lon"
        val LOCATION_PICK_SOURCE = "location_pick_source"

        // Location pick source values
        val LOCATION_PICK_SOURCE_CURRENT = "current_location"
        /**
         * Values for the LOCATION_PICK_SOURCE key, one for the current location and one for a map
         * pin. LOCATION_ACCURACY just below is a separate key beside them, not a third source
         * value.
         */
        val LOCATION_PICK_SOURCE_MAP_PIN = "map_pin"
        val LOCATION_ACCURACY= "location_accuracy"
        val LOCATION_PICKER_MODE = "location_picker_mode"
        /**
         * The two values a LOCATION_PICKER_MODE entry can take here: edit_pin and view_only. Any
         * other string matches neither.
         */
        val LOCATION_PICKER_MODE_EDIT = "edit_pin"
        val LOCATION_PICKER_MODE_VIEW = "view_only"
        val LOCATION_SUBTITLE_TEXT_ARG = "location_subtitle_text"
        val NAME = "Name"
        val META_NAME = "name"
        val CRM_RECORD_ID = "crm_record_id"
        val RECORD_OBJECT = "record_obj"
        val SINGULAR_NAME = "singular_name"
        val RECORDS_ADDRESS = "address_info"
        /**
         * A fetch type value in camel case, like the RECORD_FETCH_TYPE values in the
         * synchronization block. Fetch type strings are compared as exact text.
         */
        val RECORD_FETCH_TYPE_MAPPABLEBULK = "MappableBulk"

        val RECORDS = "records"
        val UI_TEXT = "ui_text"
        val NEAR_ME = "nearme"
        val VIEWS = "views"
        val MORE_RECORDS = "more_records"
        val ALL_RECORDS = "all_records"
        val INFO = "info"
        val TOTAL_COUNT = "total_count"
        val ADDRESS_TYPE_ID = "address_type_id"
        val ADDRESS_INFORMATION = "Address Information"
        val ADDRESS_PREFIX = "address"
        val PLACE_ID = "place_id"
        val INFORMATION = "Information"
        val FULL_ADDRESS = "Full_Address"

        //Venue Keys
        val VENUE = "Venue"
        val RECORD_DETAILS_HASHMAP_ARG: String = "record_details_hashmap_arg"
        val NON_MAPPABLE_REASON: String = "non_mappable_reason"

        //Minimal mode and Flags key for Record Details
        val RECORD_DETAILS_MINIMAL_MODE_KEY = "record_details_minimal_mode_key"
        val RECORD_DETAILS_OPENED_FROM_SEARCH_KEY = "record_details_opened_from_search_key"
        val RECORD_DETAILS_SEARCH_RECORD_KEY = "record_details_search_record_key"
        val PRESERVE_MAP_MARKERS_KEY = "preserve_map_markers_key"
        val ROUTE_DETAILS_OPENED_FROM_SEARCH_KEY = "route_details_opened_from_search_key"

        val OWNER = "owner"

        /**
         * USER_ID equals KEY_USER_ID from the preference block, so both constants reach the same
         * key.
         */
        val USER_ID = "user_id"
        val ZCRM_MODULE_API_NAME = "zcrm_module_api_name"
        val ZCRM_RECORD_ID = "zcrm_record_id"
        val SORT_BY = "sort_by"
        val SORT_ORDER = "sort_order"

        //Sort By Params Keys
        val SORT_BY_FIELD_ID = "sortby_field_id"
        /**
         * The sort order values are the lowercase asc and desc. SORT_NONE, the capitalised None,
         * is a separate string, so a check for ascending or descending does not catch it.
         */
        val SORT_BY_ORDER = "sortby_order"
        val SORT_BY_ORDER_ASCENDING = "asc"
        val SORT_BY_ORDER_DESCENDING = "desc"
        val SOURCE_LAT = "source_lat"
        val SOURCE_LON = "source_lon"
        val SORT_NONE = "None"
        val FILTER_NEAR_ME_SUFFIX = "near me"
        val FILTERS_DEF_RECORDS = "FiltersDefRecs"
        val FILTER_ID_ARG = "FilterIdArg"
        val FILTERBY_NO_RECS_FOUND: String = "Filterby No Records Found"
        val OWNER_FILTER_ID = "owner_filter_id"

        //Crm View Enabled or Disabled
        val CRM_VIEW_ENABLED = "crm_view_enabled"
        val CRM_VIEW_DISABLED = "crm_view_disabled"

        //Views
        val RIQ_VIEWS = "routeiq_view"

        //NearMe
        val LASSO_DRAWN_SHAPE_ID = "lassoDrawnShape"
        val LASSO_MARKERS_LIST = "lassoMarkerslist"
        val SELECT_ALL_MARKERS_LIST = "selectAllMarkerslist"
        val NEAR_ME_BOUNDS = "NearMeBounds"
        /**
         * These hold the same strings as RADIUS_IN_MILE and RADIUS_IN_KM in the settings block
         * further down, so both pairs address the same fields.
         */
        val NEAR_ME_RADIUS_IN_MILE_KEY: String = "radius_mile"
        val NEAR_ME_RADIUS_IN_KM_KEY: String = "radius_km"
        val FETCH_TYPE_NEAR_ME_WITH_RADIUS: String = "NearMeWithRadius"
        /**
         * The numeric distance and its formatted text sit under different keys, distance and
         * distance_text. Reading one key never returns the other form.
         */
        val NEAR_ME_DISTANCE_IN_METERS_KEY: String = "distance"
        val NEAR_ME_DISTANCE_TEXT_KEY = "distance_text"

        //Module menu selection
        val MODULE_MENU_ID_SELECTED_KEY: String = "module_menu_id_selected"
        val MODULE_MENU_NAME_SELECTED_KEY: String = "module_menu_name_selected"
        val MODULE_MENU_DEF_ID_SELECTED_KEY: String = "module_menu_def_id_selected"
        val FILTER_VIEW_ID_SELECTED_KEY: String = "filter_view_id_selected"
        val CURRENT_RECORD_NAME_SELECTED: String = "current selected record name"

        //Route Module Keys
        val EMPTY_DESTINATION_RECORD_ID: Long = 1111111
        val ROUTES = "Routes"
        /**
         * REC_WAYPOINT_POSITION and WAYPOINT_POSITION further down hold the same string.
         */
        val REC_WAYPOINT_POSITION = "waypoint_position"
        val REC_WAYPOINT_ACTION = "waypoint_action"

        val FAVLOCATION_DEF_START_POINT = "Default_Start_Point"
        val FAVLOCATION_DEF_END_POINT = "Default_End_Point"
        val STARTDATE = "Start Date"

        val SORTBY_START_TIME = "start_time"
        val WAYPOINT_ACTION_ALTER_POSITION = "alter_position"
        val FROM_POSITION = "from_position"
        val TO_POSITION = "to_position"
        val ROUTE_EDIT = "Route edit"
        val DEF_SAVED_ROUTE_RECORDS = "def_saved_route_records"
        /**
         * An Int cap that shares the value 25 with GMAPS_NAVIGATION_LIMIT and
         * MAX_STOP_NAME_LENGTH. They are separate constants, so changing one leaves the others
         * alone.
         */
        val MAX_WAYPOINT_COUNT = 25
        val LAST_USED_ROUTE_TYPE_IN_PREF: String = "last_used_route_type_in_pref"
        val TODAYS_ROUTES_VIEW_TEXT_SYS_NAME: String = "TODAYS_ROUTES"
        val TOMORROWS_ROUTES_VIEW_TEXT_SYS_NAME: String = "TOMORROWS_ROUTES"
        val NEXT_WEEK_ROUTES_VIEW_TEXT_SYS_NAME: String = "NEXT_WEEK_ROUTES"
        val UPCOMING_ROUTES_VIEW_TEXT_SYS_NAME: String = "UPCOMING_ROUTES"
        /**
         * Built from the four view names above, and this order fixes each name's index. It must
         * stay below them because companion properties initialise in declaration order.
         * arrayListOf returns one mutable list shared by all callers, so adding or removing an
         * item changes it for every reader.
         */
        val PRESENT_ROUTE_SYS_NAME_VIEWSLIST = arrayListOf(
            TODAYS_ROUTES_VIEW_TEXT_SYS_NAME,
            TOMORROWS_ROUTES_VIEW_TEXT_SYS_NAME,
            NEXT_WEEK_ROUTES_VIEW_TEXT_SYS_NAME,
            UPCOMING_ROUTES_VIEW_TEXT_SYS_NAME
        )

        val RIQ_ROUTES_TOTAL_MEETING_DURATION_TEXT = "total_meeting_duration_text"
        val RIQ_ROUTES_TOTAL_TRAVEL_DURATION_TEXT = "total_travel_duration_text"
        val RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DISTANCE = "actual_travel_distance_text"
        val RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DURATION = "actual_travel_duration_text"
        val RIQ_ROUTES_TOTAL_ACTUAL_VISITS_DURATION = "total_actual_visits_duration_text"
        val RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION = "travel_distance_deviation_text"
        val RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION = "travel_duration_deviation_text"
        val RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION = "visits_duration_deviation_text"

        /**
         * The _INT keys name the raw deviation numbers, and the _TEXT keys above name their
         * formatted text. Each pair differs only by the _text suffix, the same one as
         * FORMATTED_TEXT_FIELD_SUFFIX.
         */
        val RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION_INT = "travel_distance_deviation"
        val RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION_INT = "travel_duration_deviation"
        val RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION_INT = "visits_duration_deviation"
        val RIQ_ROUTES_SCHEDULED_AUTO_END_DATETIME = "scheduled_auto_end_datetime"
        val PHONE_STRING = "Phone"
        val MOBILE = "Mobile"
        val MEETING_DURATION_MINS = "meeting_duration_mins"
        val REC_WAYPOINT_POINTTYPE = "point_type"
        val DELAY = "delay"
        val REC_WAYPOINT_ACTION_ADD = "add"
        val REC_WAYPOINT_ACTION_EDIT = "edit"
        val REC_WAYPOINT_ACTION_DELETE = "delete"
        val ROUTE_START_TIME_KEY = "route_start_time_key"
        val ORIGIN = "origin"
        val DESTINATION = "destination"
        val ROUTE_ORIGIN_EDIT = "Edit origin"
        val ROUTE_DESTINATION_EDIT = "Edit destination"
        val ROUE_ORIGIN_ADD = "Add origin"
        val ROUTE_DESTINATION_ADD = "Add destination"
        val PRECISE_POLYLINE: String = "precise_polyline"
        val ROUTE_WAYPOINT_META: String = "waypoint_meta"
        val END_TIME: String = "end_time"
        /**
         * Same string as UPCOMING_ROUTES_VIEW_TEXT_SYS_NAME, so it equals the last entry of
         * PRESENT_ROUTE_SYS_NAME_VIEWSLIST.
         */
        val RIQ_VIEW_UPCOMING_ROUTES_SYSTEM_NAME = "UPCOMING_ROUTES"
        val SAVED_ROUTES_LIST = "savedRoutesList"
        val ADD_RECORD_OBJECT = "record_object_to_add"
        /**
         * Created By and Created Time are label-style strings with spaces and capitals.
         * FAV_PLACE_CREATED_TIME is the snake-case created_time, so none of them ever matches
         * another.
         */
        val REC_CREATED_BY = "Created By"
        val REC_CURRENCY = "currency"
        val REC_IS_PHOTO_AVAILABLE = "is_photo_available"
        val DISPLAY_NAME = "display_name"
        val DISPLAY_LABEL = "display_label"
        val REC_TOTALDISTANCE = "total_travel_distance_text"
        val REC_TOTAL_MEETING_DURATION = "total_meeting_duration"
        val REC_CREATED_TIME = "Created Time"
        val FAV_PLACE_CREATED_TIME = "created_time"
        val REC_RECORD_SOURCE_ID = "record_source_id"
        val REC_TOTALDURATION = "total_travel_duration"
        val ROUTE_AVAILABLE = "route_available"
        val NAVIGATION_URL = "navigation_url"
        val STOPS_COUNT = "stops_count"
        val COMPLETED_VISITS_STOPS_COUNT = "completed_visits_count"
        val MEETING_TIME_TYPE = "meeting_time_type"
        val TRAVEL_DURATION_TEXT = "travel_duration_text"
        val TRAVEL_DISTANCE_TEXT = "travel_distance_text"

        /**
         * These suffixes compose with a base name. travel plus DURATION_FIELD_KEY gives
         * travel_duration, which equals META_TRAVEL_DURATION. Adding FORMATTED_TEXT_FIELD_SUFFIX
         * then gives travel_duration_text, which equals TRAVEL_DURATION_TEXT. The distance pair
         * works the same way.
         */
        val DURATION_FIELD_KEY: String = "_duration"
        val DISTANCE_FIELD_KEY = "_distance"
        val FORMATTED_TEXT_FIELD_SUFFIX: String = "_text"

        val META_TRAVEL_DISTANCE: String = "travel_distance"
        val ARRIVAL_STATUS_TEXT = "arrival_status_text"
        val ARRIVAL_STATUS_TYPE = "arrival_status_type"
        val META_TRAVEL_DURATION: String = "travel_duration"
        val MEETING_TYPE: String = "meeting_type"
        val WAYPOINT_POSITION: String = "waypoint_position"
        val ROUTE_OWNER: String = "route_owner"
        val ROUTE_OWNER_CAPS: String = "Route_Owner"
        /**
         * CUSTOM holds the string scheduled. SCHEDULED further down is assigned from it, so both
         * constants carry the same value and a check against either one also matches the other.
         */
        val CUSTOM: String = "scheduled"
        val DURATION: String = "duration"

        //Date Keys
        val TIME_FORMAT = "hh:mm a"
        /**
         * The pattern letters follow the java.text and java.time conventions. TIME_FORMAT above
         * uses hh with a, a 12-hour clock, so 14:05 prints as 02:05 PM. HH here is the 24-hour
         * clock and prints 14:05.
         */
        val DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm"
        /**
         * XXX writes the zone offset with a colon, such as +05:30, and writes Z for a zero offset.
         * The quoted T is a literal letter between the date and the time.
         */
        val API_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX"

        /**
         * The same layout without the offset, so text parsed with it carries no zone and is read
         * in whatever zone the formatter is set to.
         */
        val DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
        val REC_DETAILS_PAGE_DAY_FORMAT = "EEE, dd MMM yyyy"
        /**
         * A single d or M prints without zero padding, so day 5 prints as 5 rather than 05. When
         * parsing, one or two digits are both accepted.
         */
        val API_DATE_FORMAT = "d-M-yyyy HH:mm"
        val DATE_FORMAT = "yyyy-MM-dd"
        /**
         * Both visit-outcome patterns put the day before the month. The date-time pattern adds a
         * 12-hour time with an AM or PM marker.
         */
        val DATE_FORMAT_IN_VISIT_OUTCOME = "dd/MM/yyyy"
        val DATETIME_FORMAT_IN_VISIT_OUTCOME = "dd/MM/yyyy hh:mm a"
        val DAY_FORMAT = "EEE"
        val MONTH_FORMAT = "MMM"
        val DATE_ONLY_FORMAT = "dd"
        /**
         * A single underscore rather than a date, so none of the patterns above can parse it.
         */
        val EMPTY_MONTH_DATE = "_"

        //Field Data types
        val OWNER_LOOKUP = "ownerlookup"
        val USER_LOOKUP = "userlookup"
        val LOOKUP = "lookup"
        val ORIGIN_DESTINATION_ARG = "originDestination"
        val ADD_EDIT_ARG = "addOrEdit"
        val RECORD_NAME_ARG = "record_name"
        val DATE_STRING_ARG = "DateString"

        //Deal Module
        val PROBABILITY = "Probability"
        /**
         * Escaped dollar signs again: both strings begin with a literal $, which stops Kotlin from
         * treating them as templates.
         */
        val CURRENCY_SYMBOL = "\$currency_symbol"
        val HAS_MORE = "\$has_more"
        val AMOUNT = "Amount"
        val STAGE = "Stage"
        val CLOSING_DATE = "Closing_Date"
        /**
         * Stage values with spaces and capitals, compared as exact text with case and spacing
         * included.
         */
        val CLOSED_WON = "Closed Won"
        val CLOSED_LOST = "Closed Lost"

        val EVENT_START_TIME_ARG = "EVENT_START_TIME"
        val EVENT_END_TIME_ARG = "EVENT_END_TIME"
        val EVENT_START_DATE_ARG = "EVENT_START_DATE"

        val RECORDS_LIST = "recordlist"

        //Argument Keys for Add And Edit Routes
        val SAVED_ROUTES_FILTER_ID_ARG = "saved_routes_filter_id"
        val SAVED_ROUTES_FILTER_NAME_ARG = "saved_routes_filter_name"
        val SORT_ID_ARG = "sort_ID"

        val ROUTE_TYPE = "route_type"
        val RECORD_TYPE_SELECTED = "record_type_selected"
        val RECORD_TYPE = "record_type"
        val START_HOURS_ARG = "Start_Hours"
        val START_MINS_ARG = "Start_Mins"
        val DATE_FROM_API_ARG = "Date_From_Api"
        val FORCE_APPOINTMENT_DURATION_ON_ARG = "force_appointment_duration_on_arg"
        val AUTO_OPEN_START_TIME_PICKER_ARG = "auto_open_start_time_picker_arg"
        val AUTO_OPEN_ON_TIME_TAB_ARG = "auto_open_on_time_tab_arg"
        val WAYPOINT_RECORD_ID_ARG = "waypoint_recordID"
        val WAYPOINT_RECORD_NAME_ARG = "waypoint_record_name"
        val WAYPOINT_MODULE_ID_ARG = "waypoint_module_id"
        val WAYPOINT_LAT = "waypoint_lat"
        val WAYPOINT_LON = "waypoint_lon"
        val WAYPOINT_PLACE_ID_ARG = "waypoint_place_id"
        val WAYPOINT_STOP_NAME_ARG = "waypoint_stop_name_arg"
        val FLEXIBLE = "flexible"
        val SCHEDULED = CUSTOM
        @JvmName("scheduledAccessor") fun getSCHEDULED() = SCHEDULED
        val ROUTE_TYPE_ARG = "route_type_arg"
        val WAYPOINT_POSITION_BUNDLE_KEY = "waypoint_position_bundle_key"
        val MEETING_DURATION_MINS_ARG = "meeting_duration_mins_arg"
        val ADDRESS_STOP_MARKER_ID = "address_stop"
        val WAYPOINT_MODE_ARG = "waypoint_mode_arg"
        val WAYPOINT_IS_ADDRESS_ARG = "waypoint_is_address_arg"
        val WAYPOINT_MEETING_TYPE_ARG = "waypoint_meeting_type_arg"

        val WAYPOINT_START_DATETIME_ARG = "waypoint_start_datetime_arg"
        val WAYPOINT_END_DATETIME_ARG = "waypoint_end_datetime_arg"
        val MEETING_DEFAULT_START_TIME_ARG = "meeting_default_start_time_arg"
        val MEETING_DEFAULT_END_TIME_ARG = "meeting_default_end_time_arg"
        val WAYPOINT_API_ROUTE_ID_ARG = "waypoint_api_route_id_arg"
        /**
         * The origin and destination arguments mirror the WAYPOINT_ ones above field by field but
         * use their own strings. A value written under one of these keys is not found under the
         * matching WAYPOINT_ key.
         */
        val ORIGIN_DESTINATION_API_ROUTE_ID_ARG = "origin_destination_api_route_id_arg"
        val ORIGIN_DESTINATION_RECORD_ID_ARG = "origin_destination_record_id_arg"
        val ORIGIN_DESTINATION_MODULE_ID_ARG = "origin_destination_module_id_arg"
        val ORIGIN_DESTINATION_LAT_ARG = "origin_destination_lat_arg"
        val ORIGIN_DESTINATION_LON_ARG = "origin_destination_lon_arg"
        val ORIGIN_DESTINATION_RECORD_NAME_ARG = "origin_destination_record_name_arg"
        val ORIGIN_DESTINATION_IS_ADDRESS_ARG = "origin_destination_is_address_arg"
        val ORIGIN_DESTINATION_STOP_NAME_ARG = "origin_destination_stop_name_arg"
        val ORIGIN_DESTINATION_PLACE_ID_ARG = "origin_destination_place_id_arg"
        val RESET_RECORDS = "reset_records"
        val RESET_ORIGIN = "reset_origin"
        val RESET_DESTINATION = "reset_destination"
        val IS_ORIGIN_AVAILABLE_ARG = "origin_available"
        val IS_DESTINSTION_AVAILABLE_ARG = "destination_available"

        // Smart Optimization Params
        val ACTION_TYPE = "Action_Type"
        val DATE = "date"
        val NEEDED_PARAMS = "needed_params"
        val RECORDIDS = "record_ids"
        val START_DATE = "start_date"
        val END_DATE = "end_date"

        val START_DATETIME = "start_datetime"
        /**
         * START_DATETIME is snake case, while the _IN_DETAILS_PAGE variants are capitalised with
         * underscores. FROM and TO further down hold the same capitalised strings as these two.
         */
        val START_DATETIME_IN_DETAILS_PAGE = "Start_DateTime"
        val END_DATETIME = "end_datetime"
        val END_DATETIME_IN_DETAILS_PAGE = "End_DateTime"
        val TITLE = "Title"

        //Route Update Params
        val ROUTE_LINE_COLOR_DEFAULT_BLUE = "#0672DB"
        val ROUTE_UPDATE = "whole_route_update"
        val IS_FROM_LISTING = "is_from_listing"
        val ROUTE_OBJECT_ORG = "route_object_org"

        val LEADS = "Leads"
        val CONTACTS = "Contacts"
        val ACCOUNTS = "Accounts"
        val DEALS = "Deals"
        val DIARY = "Diary"
        val TASKS = "Tasks"
        /**
         * Module names with underscores in the multi-word ones, such as Sales_Orders and
         * Purchase_Orders. A label written with a space instead would not match.
         */
        val SALES_ORDER = "Sales_Orders"
        val PRODUCTS = "Products"
        val INVOICES = "Invoices"
        val QUOTES = "Quotes"
        val VENDORS = "Vendors"
        val PURCHASE_ORDERS = "Purchase_Orders"
        val CASES = "Cases"
        val APPOINTMENTS = "Appointments"

        /**
         * Synchronization Constants
         */
        val FETCH_TYPE = "fetch_type"
        val FROM_INDEX = "from_index"
        val TO_INDEX = "to_index"

        // fetch_type values
        val RECORD_FETCH_TYPE_ALL = "all"
        /**
         * Fetch type values, camel case apart from all. MappableBulk above, and NearMeWithRadius
         * and color_views further down, follow the same pattern of exact-text values.
         */
        val RECORD_FETCH_TYPE_INDEXEDNAMELIST = "indexedNameList"
        val RECORD_FETCH_TYPE_ENTITYDETAIL = "entityDetail"
        val RECORD_FETCH_TYPE_SORTBY = "sortBy"
        val RESULT = "result"
        val REASON = "reason"
        val PREVIOUS_PAGE_TOKEN = "previous_page_token"
        val NEXT_PAGE_TOKEN = "next_page_token"
        val PAGE_TOKEN_EXPIRY = "page_token_expiry"

        //Users Constants
        val RIQ_USERS = "users"
        val RIQ_EMAIL_ID = "email_id"
        val RIQ_PHOTO_URL = "photo_url"
        val RIQ_ID = "id"
        val RIQ_ZUID = "zuid"
        val RIQ_ROLE = "role"
        val RIQ_PROFILE = "profile"
        val RIQ_TYPE = "type"
        val LANGUAGE = "language"
        val RIQ_TIME_ZONE_ID = "timezone_id"
        val RIQ_TIME_ZONE_OFFSET = "timezone_offset"//+05:30
        val RIQ_TIME_ZONE_OFFSET_HM = "timezone_offset_hm"//05:30
        val RIQ_TIME_ZONE_OFFSET_MS = "timezone_offset_ms"//-28800000 (represent this offset in milliseconds)
        /**
         * The two user-type values, both capitalised camel case and compared as exact text.
         */
        val RIQ_USERS_TYPE_CURRENT_USER = "CurrentUser"
        val RIQ_USERS_TYPE_ACTIVE_USERS = "ActiveUsers"
        val SEARCH_TEXT = "search_text"
        val SEARCH_TEXT_WORD = "word"

        // TrafficOverlay
        val TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF = "trafficOverlaySwitchChecked"

        // Map Type
        val MAP_STYLE_SELECTED = "mapStyleSelected"
        val MAP_STYLE_SATELLITE_PREF = "satellite"
        val MAP_STYLE_STREET_PREF = "street"

        //Navigation
        val PREF_SELECTED_NAV_APP = "pref_selected_nav_app"
        /**
         * The stored values for PREF_SELECTED_NAV_APP. A saved string other than these two matches
         * neither.
         */
        val NAV_APP_GOOGLE_MAPS = "google_maps"
        val NAV_APP_WAZE = "waze"

        val RIQ_RECORDS_PER_PAGE_ARG_KEY = "selected_records_per_page"

        // Buttons of Alert dialog
        val UPDATE = "Update"
        val ADD = "Add"
        val MIN: String = "min"
        val HOUR: String = "h"
        val DAY_SHORT = "d"
        /**
         * Same string as DISPLAY_NAME and SAVED_FILTER_NAME.
         */
        val DISPLAY_NAME_MANDATORY = "display_name"

        // ZCRM edit url key
        val ZCRM_EDIT_URL_KEY = "zcrm_edit_url"
        val ZCRM_DETAILS_URL_KEY = "zcrm_details_url"

        val RECORDS_TYPE_ARGUMENT_KEY: String = "records_listing_type"

        val FETCH_TYPE_DIARY: String = "fetch_type_diary"

        //Diary Keys
        val RIQ_DIARY_COLOR_BRANDY_PUNCH = "#6F3475"
        val RIQ_DIARY_COLOR_BREAKER_BAY = "#674ea7"
        val RIQ_DIARY_COLOR_BUDDHA_GOLD = "#38761d"
        val RIQ_DIARY_COLOR_DODGER_BLUE = "#76a5af"
        val RIQ_DIARY_COLOR_GREEN_SMOKE = "#5b5b5b"
        val RIQ_DIARY_COLOR_HELIOTROPE = "#f1c232"
        val RIQ_DIARY_COLOR_MAUVELOUS = "#ce7e00"
        val RIQ_DIARY_COLOR_NEON_CARROT = "#e06666"
        val RIQ_DIARY_COLOR_TRENDY_PINK = "#a64d79"

        /**
         * The list order, not the declaration order above, decides which colour each index gets:
         * index 0 is RIQ_DIARY_COLOR_GREEN_SMOKE and index 8 is RIQ_DIARY_COLOR_BREAKER_BAY. With
         * nine entries, an index outside 0 to 8 throws IndexOutOfBoundsException. Like the other
         * arrayListOf values, it is one mutable list shared by every caller.
         */
        val RIQ_DIARY_COLOR_ARRAY = arrayListOf(
            RIQ_DIARY_COLOR_GREEN_SMOKE,
            RIQ_DIARY_COLOR_HELIOTROPE,
            RIQ_DIARY_COLOR_BRANDY_PUNCH,
            RIQ_DIARY_COLOR_MAUVELOUS,
            RIQ_DIARY_COLOR_DODGER_BLUE,
            RIQ_DIARY_COLOR_TRENDY_PINK,
            RIQ_DIARY_COLOR_NEON_CARROT,
            RIQ_DIARY_COLOR_BUDDHA_GOLD,
            RIQ_DIARY_COLOR_BREAKER_BAY
        )

        // Parse Stop Status to riq defined values
        val PARSE_STOP_STATUS = "stop_status"
        /**
         * PARSE_ROUTE_STATUS has the same text as STATUS in the response block, so both name the
         * same field.
         */
        val PARSE_ROUTE_STATUS = "status"
        val PARSE_STOP_ID = "stop_id"
        val CHECKIN_EVENT_ID = "check_in_event_id"
        val DISTRIBUTION_ID = "distribution_id"

        val INTEG_SERVICE_MEETING_ID = "integ_service_meeting_id"
        val INTEG_SERVICE_MEETING_URL = "integ_service_meeting_url"
        val DEF_MOD_NAME_MEETINGS = "Meetings"

        // RouteCompletionState key names
        val ROUTE_COMPLETION_STATE_COMPLETED = "completed"
        val ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER = "completed_diff_order"
        val ROUTE_COMPLETION_STATE_SKIPPED = "skipped"
        val ROUTE_COMPLETION_STATE_PLANNED = "planned"
        val ROUTE_COMPLETION_STATE_INCOMPLETE = "incomplete"
        val ROUTE_COMPLETION_STATE_INPROGRESS = "in_progress"

        // RouteStop Status key names
        val ROUTE_STOP_PLANNED = "planned"
        /**
         * The stop statuses share planned, in_progress and skipped with the route completion
         * states above. One of those strings alone therefore does not tell a stop status from a
         * route state. visited and visited_diff_order occur only in the stop group, and completed,
         * completed_diff_order and incomplete occur only in the route group.
         */
        val ROUTE_STOP_INPROGRESS = "in_progress"
        val ROUTE_STOP_VISITED = "visited"
        val ROUTE_STOP_VISITED_IN_DIFF_ORDER = "visited_diff_order"
        val ROUTE_STOP_SKIPPED = "skipped"

        val VISIT_OUTCOME_CONFIG = "visit_outcome_config"
        val VISIT_OUTCOME_ENABLED = "visitoutcome_settings_key"
        val VISIT_OUTCOME_ENABLED_AND_OPEN_ONCHECKIN = "visitoutcome_open_checkin_key"

        val VISIT_OUTCOME_UPDATE_JSONDATA = "data"
        val VISIT_OUTCOME_FIELDS = "riq_visit_outcome_fields"
        val VISIT_OUTCOME_FIELDS_OBJECT = "fields"
        val VISIT_OUTCOME_MODULE_NAME_KEY = "riq_visit_outcome_module_name_key"
        val VISIT_OUTCOME_REDIRECT_CONFIG_ENABLED =
            "visitoutcome_redirect_config_enabled_key"

        val VO_REDIRECT_CONFIG = "riq_vo_redirect_config"
        val ROUTE_OPEN_VO = "open_route_and_visit_outcome"
        val OPEN_VISIT_OUTCOME_AND_OUT_ACTION = "visit_outcome_and_check_out_stop"
        val OPEN_FORM_ON_STOP_CHECK_IN = "open_form_on_stop_check_in"

        //Sync Keys
        val FROM_INDEX_COUNT = 1
        /**
         * The index limits are set per kind of data: 25 here, 100 for swipe refresh, users, views
         * and favourite places, 10 for diary and search, 5000 for reports and 2000 for near-me
         * radius. Each is an independent Int, so raising one leaves the rest unchanged.
         */
        val TO_INDEX_COUNT = 25
        val SWIPE_REF_DEF_TO_INDEX = 100
        val USERS_TO_INDEX_COUNT = 100
        val DIARY_TO_INDEX_COUNT = 10
        val SEARCH_API_TO_INDEX_COUNT = 10
        val RECORDS_SEARCH_API_TO_INDEX_COUNT = 25
        val FAVORITE_PLACES_TO_INDEX_COUNT = 100
        val TO_INDEX_COUNT_REPORTS = 5000
        val TO_INDEX_COUNT_NEARME_RADIUS = 2000
        val TO_INDEX_COUNT_VIEWS = 100

        // Records Per Page Values
        val RECORDS_PER_PAGE_ARRAY_ROUTE = arrayListOf(10, 25, 50, 100)
        /**
         * The page-size choices are in ascending order. The deals list adds 200 to the route list,
         * and the general list continues up to 1000. Each is a separate mutable ArrayList, so
         * editing one does not affect the others.
         */
        val RECORDS_PER_PAGE_ARRAY_DEALS = arrayListOf(10, 25, 50, 100, 200)
        val RECORDS_PER_PAGE_ARRAY = arrayListOf(10, 25, 50, 100, 200, 400, 800, 1000)

        val MODULES_MAX_LIMIT: Int = 100
        val ROUTE_LINE_WIDTH: Int = 2
        /**
         * Multiplying kilometres by 1000 gives meters, so 5 km becomes 5000. The mile constant
         * below is a miles-per-meter factor, so miles are divided by it: 5 / 0.00062137 is about
         * 8046.7 meters.
         */
        val RADIUS_MULTIPLIER_KM_TO_METER: Int = 1000
        val RADIUS_DIVISOR_MILES_TO_METER:Double = 0.00062137
        val THOUSAND: Int = 1000
        val PADDING_PIXEL_SMALL: Int = 20
        val PADDING_PIXEL_MEDIUM: Int = 25
        val PADDING_PIXEL_BIG: Int = 50
        val PADDING_CRITERIA_PAGE_HEIGHT: Int = 100
        val WAYPOINT_MARKER_TEXT_SIZE: Int = 9
        val MARKER_PADDING_TOP: Int = 10
        val MARKER_PADDING_BOTTOM: Int = 100
        val MARKER_PADDING_START: Int = 10
        val MARKER_PADDING_END: Int = 10
        val HALF_EXPAND_PADDING: Int = 55

        // Near Me Radius Layout Constants
        var SEEK_BAR_MAX_VALUE = 100
        /**
         * SEEK_BAR_MAX_VALUE above is a var, so the top of the range can change at run time while
         * the minimum stays 1. With a step of 1 and a default of 5, bounds set from these cover
         * every whole value from 1 to the current maximum.
         */
        val SEEK_BAR_MIN_VALUE = 1
        val SEEK_BAR_DEFAULT_VALUE = 5
        val SEEK_BAR_ICREMENT_VALUE = 1

        // Views ModulesItem
        val DEF_MOD_ID_ROUTES: Int = 1
        val DEF_MOD_ID_FAVOURITE_PLACES: Int = 2
        val DEF_MOD_ID_EVENTS: Int = 3
        val DEF_MOD_ID_DIARY: Int = 4
        /**
         * REPORTS_MODID is a Long 1, while DEF_MOD_ID_ROUTES is an Int 1. Kotlin rejects ==
         * between a Long and an Int, so comparing the two needs toLong() or toInt(). EXPLORE_MODID
         * below is also a Long.
         */
        val REPORTS_MODID: Long =1
        /**
         * DEF_MOD_ID_REPORTS at 201 and DEF_MOD_ID_EXPLORE at 202 sit apart from the 1 to 4 used
         * by the other default module ids, so none of these Int ids collide.
         */
        val DEF_MOD_ID_REPORTS = 201
        /**
         * Float literals with an f or F suffix. An Int in their place would need converting
         * wherever a Float is expected.
         */
        val SUBMENU_SPACING: Float = 18f
        val VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_VISIBLE = 85F
        val VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_HIDDEN = 40F
        val VIEW_ITEMS_PER_PAGE = 50

        //Log File constants

        //File size limit in MB
        val LOG_FILE_SIZE_LIMIT_IN_MB = 1
        val LOGCAT_FILE_NAME = "logcat.txt"

        //MapUi
        val DEFAULT_MAP_ZOOM = 15
        /**
         * Int zoom levels. For map zoom, a larger number is a closer view, so 17 is the closest of
         * these defaults and MIN_DEFAULT_MAP_ZOOM at 2 is far out.
         */
        val DEFAULT_MAP_ZOOM_16 = 16
        val DEFAULT_MAP_ZOOM_17 = 17

        // Minimum map zoom value
        val MIN_DEFAULT_MAP_ZOOM = 2


        // Explore
        val EXPLORE: String = "Explore"
        val EXPLORE_MODID: Long = 2L
        val DEF_MOD_ID_EXPLORE: Int = 202

        // Time Related
        val HR_IN_MILLIS = 60*60*1000//min*second*millis
        /**
         * HR_IN_MILLIS above works out to 60 × 60 × 1000 = 3,600,000 ms and is computed in Int.
         * Multiplying it by up to 596 hours still fits in an Int, but 597 hours or more would
         * overflow.
         */
        val ONE_DAY_IN_HRS = 24
        /**
         * 30 × 60 × 1000 = 1,800,000 ms, half of HR_IN_MILLIS.
         */
        val HALF_AN_HR_IN_MILLIS = 30*60*1000//min*second*millis
        /**
         * 5 × 60 = 300. Unlike the two values above, this one is in seconds, so it must be
         * multiplied by 1000 before it is compared with a millisecond value.
         */
        val MINIMUM_DURATION_IN_SECS = 5*60 // Minimum duration is 5 min.
        /**
         * Thirty minutes, counted in minutes, while HALF_AN_HR_IN_MILLIS is the same span in
         * milliseconds. ONE_HOUR_IN_MINUTES below turns hours into minutes, so 2 hours is 120.
         */
        val DEF_MEETING_DURATION_MINS = 30

        // 1 hour -> 60 minutes
        val ONE_HOUR_IN_MINUTES = 60
        val MINUTES_IN_TEXT = "minutes"

        //plan api keys
        val PREF_PLAN_SUPPORTED_FEATURES = "pref_plan_supported_features"

        val SETTINGS = "settings"
        val RESTRICTED_CHECKINOUT_OBJECT = "restricted_checkinout_obj"
        val RESTRICTED_CHECKIN_ENABLED = "is_restricted_checkin_enabled"
        val RESTRICTED_CHECKOUT_ENABLED = "is_restricted_checkout_enabled"
        /**
         * The _PREF variants are separate preference keys beside the setting names above. Each
         * differs from its counterpart only by the _pref suffix.
         */
        val RESTRICTED_CHECKIN_ENABLED_PREF = "is_restricted_checkin_enabled_pref"
        val RESTRICTED_CHECKOUT_ENABLED_PREF = "is_restricted_checkout_enabled_pref"

        val RESTRICTED_ROUTE_START_END_OBJECT = "restricted_route_start_end_obj"
        val IS_RESTRICTED_ROUTE_START_ENABLED = "is_restricted_route_start_enabled"
        val IS_RESTRICTED_ROUTE_END_ENABLED = "is_restricted_route_end_enabled"
        val ROUTE_START_RADIUS_KM = "route_start_radius_km"
        val ROUTE_START_RADIUS_MILE = "route_start_radius_mile"
        val ROUTE_END_RADIUS_KM = "route_end_radius_km"
        val ROUTE_END_RADIUS_MILE = "route_end_radius_mile"
        val RESTRICTED_ROUTE_START_ENABLED_PREF = "is_restricted_route_start_enabled_pref"
        val RESTRICTED_ROUTE_END_ENABLED_PREF = "is_restricted_route_end_enabled_pref"

        val ROUTE_AUTO_END_BUFFER_OBJECT = "route_auto_end_buffer_obj"
        val ROUTE_AUTO_END_BUFFER_UNIT_TYPE = "unit_type"

        val ADJUST_LOCATION_OBJ = "adjust_location_obj"
        val ADJUST_LOCATION_GEO_BOUNDARY_RESTRICTION_ENABLED = "adjust_location_geo_boundary_restriction_enabled"
        val IS_LAT_LON_VIEWABLE_IN_REC_DETAIL = "is_lat_lon_viewable_in_rec_detail"

        val ROUTE_PLAN_AS_EVENT_OBJ = "route_plan_as_event_obj"
        val ROUTE_PLAN_AS_EVENT = "route_plan_as_event"
        val ROUTE_STOPS_AS_EVENT = "route_stops_as_event"

        val MAX_BOUNDING_BOX_AREA = "max_area_of_bounding_box_in_meters"
        /**
         * Built by concatenation, so its value is max_area_of_bounding_box_in_meters_key. It must
         * stay after MAX_BOUNDING_BOX_AREA for the same initialisation-order reason as the lists.
         */
        val MAX_BOUNDING_BOX_AREA_KEY = MAX_BOUNDING_BOX_AREA + "_key"

        val METRIC_SYSTEM: String = "metric_system"
        val DISTANCE_UNIT: String = "distance_unit"
        val ON_DEMAND_GEOCODING: String = "on_demand_geocoding"
        /**
         * Built by concatenation into distance_unit_key. Like the key above, it must follow the
         * string it reads.
         */
        val DISTANCE_UNIT_KEY: String = DISTANCE_UNIT + "_key"
        val ON_DEMAND_GEOCODING_KEY: String = DISTANCE_UNIT_KEY

        val IS_ENABLED: String = "is_enabled"
        val RADIUS_IN_KM: String = "radius_km"
        /**
         * RADIUS_IN_KM and RADIUS_IN_MILE carry the same strings as the NEAR_ME_RADIUS keys, so
         * the two pairs are interchangeable as keys.
         */
        val RADIUS_IN_MILE: String = "radius_mile"
        val MILE = "mile"
        /**
         * Named in lower case, unlike its neighbour MILE. Both hold a lowercase unit word.
         */
        val km = "km"
        val MAX_RADIUS_OF_NEAR_ME = "max_radius_of_near_me"

        val PLAN: String = "plan"
        val EXPIRED: String = "expired"
        val REC_CREDITS_AVAIL: String = "record_credits_available"
        val REC_CREDITS_NEEDED: String = "record_credits_needed"
        val PAID: String = "paid"
        val TRIAL_ENABLED: String = "trial_enabled"
        val PLAN_REMINING_DAYS: String = "plan_remaining_days"
        val CONFIGS: String = "configs"
        val ROUTE_CONFIGS: String = "route_configs"
        val MAX_STOPS_PER_ROUTE: String = "max_stops_per_route"
        val PAYMENTS_URL: String = "payments_url"
        val EXTEND_TRIAL_SUPPORTED: String = "extend_trial_supported"
        val PLAN_NAME = "plan_name"
        val IS_PREVIOUSLY_PAID = "is_previously_paid"

        //Favorite Places
        val FAVOURITE_PLACES = "Favourite Places"
        val REC_NAME = "recordName"
        val DEF_START = "default_start"
        val DEF_END = "default_end"
        /**
         * The tag values Home, Work and Others are capitalised words, while the SYSTEM_NAME values
         * are separate upper-case strings. A tag and a system name never equal each other.
         */
        val FAVOURITE_PLACE_TAG_HOME = "Home"
        val FAVOURITE_PLACE_TAG_WORK = "Work"
        val FAVOURITE_PLACE_TAG_OTHERS = "Others"
        val FAVOURITE_PLACE_WORK_SYSTEM_NAME = "RIQ_DEFAULT_WORK"
        val FAVOURITE_PLACE_HOME_SYSTEM_NAME = "RIQ_DEFAULT_HOME"
        val FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME = "CUSTOM"
        val EDIT = "Edit"
        val ADD_FAV_PLACE = "Add Favorite Place"
        val EDIT_FAV_PLACE = "Edit Favorite Place"

        val FAV_PLACE_DEF_VISIBLE_ITEM_COUNT = 4
        val FAV_PLACES_REC_LIST = "FavPlacesRecordList"
        val STOPS_LIST_ARG = "stops_list_arg"
        val IS_ORIGIN_DESTINATION_SEARCH_ARG = "is_origin_destination_search_arg"
        val GLOBAL_SEARCH_PLACE_PREVIEW_ARG = "global_search_place_preview_arg"
        val GLOBAL_SEARCH_PLACE_PREVIEW_LABEL_ARG = "global_search_place_preview_label_arg"
        val GLOBAL_SEARCH_CURRENT_LOCATION_PREVIEW_ARG = "global_search_current_location_preview_arg"
        val GLOBAL_SEARCH_SUPPRESS_MODULE_TAG_ARG = "global_search_suppress_module_tag_arg"
        /**
         * Marker ids are plain strings, some with spaces or mixed case. Each one here differs from
         * the others, and any comparison is on the exact text.
         */
        val RIQ_FAV_PLACE_MARKER_ID: String = "Favourite Place Marker"
        val RIQ_EXISTING_MARKER_ID = "ExistingMarker"
        val RIQ_CURRENT_LOCATION_YOU_MARKER_ID = "CurrentLocationMarker_YOU"
        val RIQ_CURRENT_LOCATION_ID = "CurrentLocationMarkerID"
        val RIQ_VIEW_LOCATION_MARKER_ID = "ViewLocationMarker"
        val GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID = "global_search_selected_place_marker"
        val GLOBAL_SEARCH_CROSS_MODULE_MARKER_ID = "GlobalSearchCrossModuleRecordMarker"
        val FAVOURITE_PLACE_RECORD_ARG = "favourite_place_record_arg"
        val RIQ_FAV_PLACE_ACTION_TYPE = "favourite_place_action_type"
        /**
         * The value type is the same text as RIQ_TYPE and ADD_ON_TYPE, so all three constants name
         * the same field key.
         */
        val RIQ_FAV_PLACE_RETURN_TYPE = "type"
        val RIQ_ONRESULT_CALLED = "onEventResultCallback"
        val RIQ_FAV_PLACE_RETURN_TYPE_DIALOG = "dialog"
        val RIQ_FAV_PLACE_RETURN_TYPE_MAP = "map"

        //Search Keys
        val RIQ_SEARCH_LABEL_KEY = "label"

        //Favorite Places
        val IS_FAV_PLACE_LIST_AVAIL_IN_CACHE = "is_fav_place_list_avail_in_cache"
        val IS_FAV_PLACE_LIST_AVAIL_IN_CACHE_GO_TO = "is_fav_place_list_avail_in_cache_go_to"

        //Help Resources
        val HELP_RESOURCES_REDIRECT_URL_LINK =
            "https://help.zoho.com/portal/en/kb/routeiq/user-guide/mobile"

        val ZCRM_USER = "zcrm_user"
        val REDIRECT_URL = "redirect_url"
        val KNOW_MORE_REDIRECT_URL_LINK =
            "https://help.zoho.com/portal/en/kb/routeiq/introduction/articles/introduction-to-routeiq-for-zoho-crm#Prerequisites_to_use_RouteIQ"
        val ADDRESS_CREDITS_URL =
            "https://help.zoho.com/portal/en/kb/routeiq/pricing-and-add-ons/articles/address-credits-add-on"
        val REDIRECTION_DELAY_IN_SECONDS = 3000

        val CRM_APP_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.zoho.crm"
        val BIGIN_APP_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.zoho.bigin"
        val RIQ_APP_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.zoho.riq"
        //Settings
        val USER_META_LIST_ARG = "user_meta_arg"
        val USER_ID_ARG = "user_id_arg"
        val USER_NAME_ARG = "user_name_arg"
        val IS_PLAN_EXPIRED_ARG = "is_plan_expired_arg"
        val IS_EXTEND_TRIAL_SUPPORTED_ARG = "is_extend_trial_supported_arg"
        val IS_TRIAL_ENABLED_ARG = "is_trial_enabled_arg"
        val IS_PAID_ARG = "is_paid_arg"
        val PLAN_NAME_ARG = "plan_name_arg"
        val PLAN_ID_ARG = "plan_id_arg"
        val USER_ROLE_NAME_ARG = "plan_role_name_arg"
        val IS_PREVIOUSLY_PAID_ARG = "is_previously_paid_arg"
        val PAYMENT_URL_ARG = "payment_url_arg"
        val REMAINING_DAYS_ARG="trail_remaining_days"
        /**
         * A String, not an Int. Arithmetic with it needs toInt(), which throws
         * NumberFormatException on non-numeric text.
         */
        val TRIAL_LIMIT ="15"
        val RIQ_MEETING_START_DATETIME ="meeting_start_time"
        val RIQ_MEETING_END_DATETIME ="meeting_end_time"
        val RIQ_ROUTE_START_DATETIME ="start_time"
        val RIQ_ARRIVAL_DATETIME ="arrival_datetime"

        //Plan
        val FLEX_PLAN_ID = "740113"
        val ADMINISTRATOR_PROFILE: String ="Administrator"
        val STANDARD_PROFILE: String ="Standard"

        // Add Ons
        val ADDRESS_CREDITS_TYPE = "address_credits"
        val ROUTE_CREDITS_TYPE = "route_credits"
        /**
         * USER_CREDITS_TYPE is users, the same string as RIQ_USERS.
         */
        val USER_CREDITS_TYPE = "users"
        val TRACKER_CREDITS_TYPE = "tracker"

        val INTEG_SERVICE_PLAN_INFO_NEEDED = "integ_service_plan_info_needed"
        val INTEG_SERVICE_PLAN_INFO = "integ_service_plan_info"

        val CONFIGURATIONS = "configurations"
        val POSTPAID_CONFIGS = "postpaid_configs"
        val ADD_ONS = "addons"
        val MAX_AC_LIMIT = "max_ac_limit"
        val MAX_RTC_LIMIT = "max_rtc_limit"

        val INTEG_SERVICE_NAME = "integ_service_name"
        val INTEG_SERVICE_ORG_ID = "integ_service_org_id"

        val PLAN_INFO = "plan_info"
        val IS_PAID = "is_paid"

        val ADD_ON_TYPE = "type"
        val ADD_ON_AVAILABLE_CREDIT = "available"
        val ADD_ON_FREE = "free"
        val ADD_ON_POSTPAID = "postpaid"
        val POSTPAID_USED = "used"


        // App Update Availability
        val UPDATE_NOW: String = "Update Now"
        val IGNORE: String = "Ignore"
        val APP_UPDATE_TITLE = "RouteIQ App is now available in Playstore"
        /**
         * The compulsory message ends in a newline, so text appended after it starts on a new
         * line.
         */
        val APP_UPDATE_CONTENT_COMPULSORY: String = "Your version of RouteIQ is no longer supported.\n"
        val APP_UPDATE_CONTENT_NOT_COMPULSORY: String = "We recommend that you update RouteIQ to the Playstore version and enjoy our new and exciting features."

        val BOUNDING_BOX = "bounding_box"
        val MODULE_IDS = "module_ids"
        /**
         * A bounding box is given by its minimum and maximum latitude and longitude. When the box
         * does not cross the 180th meridian, min_lat is the southern edge and max_lon is the
         * eastern one.
         */
        val MIN_LAT = "min_lat"
        val MIN_LON = "min_lon"
        val MAX_LAT = "max_lat"
        val MAX_LON = "max_lon"
        val RECENT = "Recent"
        val ALL_MODULES = "All Modules"

        /**
         * Independent Int limits. EXPLORE_MAX_RECORDS_LIMIT equals TO_INDEX_COUNT_NEARME_RADIUS at
         * 2000 without being tied to it, so changing one does not change the other.
         */
        val EXPLORE_SELECTED_MODULES_LIMIT = 10
        val EXPLORE_DEFAULT_AREA_METERS = 1000000
        val EXPLORE_MAX_RECORDS_LIMIT = 2000
        val ROUTES_LISTING_MIN_LOADCOUNT = 1000
        val MIN_WAYPOINT_COUNT_SCROLL_FAB = 5
        val ROUTES_LISTING_SCROLL_REFRESH_LIMIT = 10
        val ROUTES_LISTING_SCROLL_UP_LIMIT = 10
        val AREA_CHANGE_DIFF_LIMIT = 10
        /**
         * 30 days in seconds: 30 × 24 × 60 × 60 = 2,592,000. Multiplying it by 1000 for
         * milliseconds gives 2,592,000,000, which overflows Int, so that conversion needs a Long.
         */
        val SECONDS_30_DAYS = 2592000
        val RECENT_PLACES_LIMIT = 10

        val GLOBAL_SEARCH_RECENT_LIMIT = 5
        val GLOBAL_SEARCH_FAVORITES_LIMIT = 5
        val GLOBAL_SEARCH_LAUNCH_MODE = "global_search_launch_mode"

        val GMAPS_NAVIGATION_LIMIT = 25

        val PLAN_ID = "plan_id"
        val PLAN_ID_PREF = "plan_id_pref"

        //fav, pinned_views, views
        val RIQ_FAVORITE_KEY = "favorite"
        val RIQ_PINNED_KEY = "pinned"
        val RIQ_PINNED_DISPLAY_ORDER_KEY = "pinned_display_order"
        val RIQ_VIEW_ENABLED_KEY = "riq_view_enabled"
        val CATEGORY_MORE_RECORDS = "category_more_records"
        val GROUP_BY_CATEGORY = "group_by_category"
        val PER_CATEGORY_SIZE = "per_category_size"
        /**
         * The String 50, unlike the Int page sizes elsewhere. It can be sent as text directly but
         * needs toInt() for arithmetic.
         */
        val PER_CATEGORY_SIZE_DEFAULT_VALUE = "50"
        /**
         * favorite is also the value of RIQ_FAVORITE_KEY. The pinned category string pinned_views
         * differs from RIQ_PINNED_KEY, which is just pinned.
         */
        val CATEGORY_RESPONSE_FAVORITES = "favorite"
        val CATEGORY_RESPONSE_PINNED = "pinned_views"
        val CATEGORY_RESPONSE_CREATED_BY_ME = "created_by_me"
        val CATEGORY_RESPONSE_SHARED_WITH_ME = "shared_with_me"
        val CATEGORY_RESPONSE_PUBLIC_VIEWS = "public_views"
        val CATEGORY_RESPONSE_OTHER_USERS_VIEWS = "other_users_views"
        /**
         * An Int code. Compare it with an Int status, not with a String such as UNIVERSAL_SUCCESS.
         */
        val API_ERROR_CODE_471 = 471

        // Filters
        val FILTERS = "filters"
        /**
         * SAVED_FILTER_ID is filter_id, which differs from VIEW_FILTER_ID and OWNER_FILTER_ID.
         */
        val SAVED_FILTER_ID = "filter_id"
        val SAVED_FILTER_NAME = "display_name"
        val SAVED_FILTERS_LIST_BUNDLE_KEY = "saved_filters_list_bundle_key"
        val VIEW_FILTER_ID = "view_filter_id"

        // Different Icons By Module
        val DEFAULT_ICON = "riq_zcrm_icon_default"
        /**
         * The icon names end in a number from 0 to 13, one per module constant, while DEFAULT_ICON
         * ends in default instead. They are plain strings, so the compiler does not catch a typo.
         */
        val PLACEHOLDER_ICON = "riq_zcrm_icon_0"
        val LEADS_ICON = "riq_zcrm_icon_1"
        val CONTACTS_ICON = "riq_zcrm_icon_2"
        val ACCOUNTS_ICON = "riq_zcrm_icon_3"
        val DEALS_ICON = "riq_zcrm_icon_4"
        val TASK_ICON = "riq_zcrm_icon_5"
        val CASES_ICON = "riq_zcrm_icon_6"
        val SALESORDER_ICON = "riq_zcrm_icon_7"
        val EVENT_ICON = "riq_zcrm_icon_8"
        val VENDORS_ICON = "riq_zcrm_icon_9"
        val PRODUCTS_ICON = "riq_zcrm_icon_10"
        val QUOTES_ICON = "riq_zcrm_icon_11"
        val INVOICES_ICON = "riq_zcrm_icon_12"
        val PURCHASEORDERS_ICON = "riq_zcrm_icon_13"

        val SUPPORTED_FEATURES = "supported_features"
        val AUTO_CHECK_IN_OUT_FEATURE = "auto_check_in_out"
        val RESTRICTED_CHECK_IN_OUT_FEATURE = "restricted_check_in_out"
        val RECORD_CHECK_IN_OUT_FEATURE = "record_check_in_out"
        val ROUTE_PROGRESS_TRACKING_FEATURE = "route_progress_tracking"
        val VISIT_OUTCOME_FEATURE = "visit_outcome"
        val ROUTE_STOP_ADDRESS_SEARCH_FEATURE = "route_stop_address_search"
        val ADJUST_RECORD_LOCATION = "adjust_record_location"
        /**
         * The feature string, this preference key and
         * PREF_ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY near the top are three different
         * strings. They are not interchangeable.
         */
        val ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY = "adjust_record_location_via_mobile_current_loc_only"
        val ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY_KEY= "pref_adjust_record_location_via_gps"

        // Global Map Marker UI
        val NEARBY_PIN_MARKER = "NearByPinMarkerID"
        val LONG_PRESS_PIN_MARKER = "pin_marker_on_map_longpress"
        val FROM_EXPLORE: String = "from_explore"
        val FROM_LOCATION: String = "from_location"
        val FROM_LONG_PRESS = "from_longpress"

        val COLOR_VIEWS = "color_views"
        val COMPANY = "Company"
        val ACCOUNT_NAME = "Account_Name"
        val EVENTS = "Events"
        /**
         * FROM and TO carry the same strings as START_DATETIME_IN_DETAILS_PAGE and
         * END_DATETIME_IN_DETAILS_PAGE.
         */
        val FROM = "Start_DateTime"
        val TO = "End_DateTime"
        val DUE_DATE = "Due_Date"
        val PURCHASE_ORDER = "PO_Date"
        /**
         * Same pattern text as API_DATETIME_FORMAT. Changing one does not change the other.
         */
        val DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_XXX: String = "yyyy-MM-dd'T'HH:mm:ssXXX"
        val DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_SSSSSS: String = "yyyy-MM-dd HH:mm:ss.SSSSSS"
        /**
         * Text inside single quotes is printed as is, so the word at appears between the date and
         * the 12-hour time.
         */
        val DATETIME_DEFAULT_OUTPUT_FORMAT = "EEE, dd MMM yyyy 'at' hh:mm a"
        val DATE_INPUT_FORMAT_YYYY_MM_DD: String = "yyyy-MM-dd"
        val DATE_OUTPUT_FORMAT_DD_MMM_YYYY: String = "dd MMM yyyy"
        val DATE_DEFAULT_OUTPUT_FORMAT: String = "EEE, dd MMM yyyy"
        /**
         * d prints the day without padding and dd pads it to two digits, so day 7 appears as 7 in
         * the first pattern and 07 in the second.
         */
        val DATETIME_OUTPUT_FORMAT_D_MMM_YYYY_HH_MM_A: String = "d MMM yyyy, hh:mm a"
        val DATETIME_OUTPUT_FORMAT_DD_MMM_YYYY_HH_MM_A: String = "dd MMM yyyy, hh:mm a"
        val DATETIME_DATE_MONTH: String = "dd MMM"
        val DAY: String = "EEE"
        val EDITABLE = "editable"
        val COLOR_VIEW_ID = "color_view_id"
        val CATEGORY_DISPLAY_NAME = "category_display_name"
        val CATEGORY = "category"
        val COLOR_VIEW_CRITERIA = "color_view_criterias"
        val USER_INFO = "user_info"
        val PHOTO_URL = "photo_url"
        val COMPARATOR = "comparator"
        val CRITERIA_ID = "criteria_id"
        val POSITION = "position"
        val VALUE = "value"
        val COLOR_CODE = "color_code"
        val FETCH_TYPE_COLOR_VIEWS = "color_views"
        val COLOR_VIEW_CRITERIA_ID = "color_view_criteria_id"
        val FIELD_API_NAME = "field_api_name"
        val RIQ_BLUE_HIGHLIGHT = "#2D8EFF"
        val OTHERS_CRITERIA_ID = "others"
        val COLORVIEW_ITEMS_PER_PAGE = 10

        //Color view Comparator
        val EQUAL = "equal"
        val CONTAINS = "contains"
        val STARTS_WITH = "starts_with"
        val ENDS_WITH = "ends_with"
        val GREATER_THAN = "greater_than"
        val LESS_THAN = "less_than"
        val BETWEEN = "between"
        /**
         * Same string as DATE_TIME in the field block, so either constant matches the same value.
         */
        val DATETIME = "datetime"
        val INTEGER = "integer"
        val DOUBLE = "double"
        val IN_LAST = "in_last"
        val IN_NEXT = "in_next"
        val AFTER = "after"
        val BEFORE = "before"
        val COLORVIEWS_LINKED_HASHMAP = "colorviews_linked_hashmap"
        /**
         * setOf makes this a read-only set of fifteen literal tokens. Each backslash stops Kotlin
         * from evaluating ${...} as a template, so the stored text really holds the dollar sign
         * and braces. contains matches whole strings only, so surrounding spaces or a different
         * case give no match. TOMORROWPLUS and TOMORROW_PLUS are separate entries.
         */
        val DYNAMIC_COLOR_VIEW_CRITERIA_SET = setOf(
            "\${TODAY}",
            "\${YESTERDAY}",
            "\${TOMORROW}",
            "\${TILL_YESTERDAY}",
            "\${TOMORROWPLUS}",
            "\${TOMORROW_PLUS}",
            "\${THIS_WEEK}",
            "\${LAST_WEEK}",
            "\${NEXT_WEEK}",
            "\${THIS_MONTH}",
            "\${LAST_MONTH}",
            "\${NEXT_MONTH}",
            "\${THIS_YEAR}",
            "\${LAST_YEAR}",
            "\${NEXT_YEAR}"
        )


        // Day, Hour, Min Picker
        val DAY_PICKER_MIN_VALUE: Int = 0
        /**
         * Counting both ends, 0 to 10 gives eleven day values.
         */
        val DAY_PICKER_MAX_VALUE: Int = 10

        val HOUR_PICKER_MIN_VALUE: Int = 0
        /**
         * 0 to 23 covers the 24 hours of a day.
         */
        val HOUR_PICKER_MAX_VALUE: Int = 23

        val MIN_PICKER_MIN_VALUE: Int = 0
        /**
         * 0 to 11 gives twelve positions in all.
         */
        val MIN_PICKER_MAX_VALUE: Int = 11

        /**
         * Address state values, each a distinct snake-case string. RECORD_CREDITS_EXHAUSTED is a
         * state value, while its _PREF twin is a separate preference key.
         */
        val EMPTY_ADDRESS = "empty_address"
        val INVALID_ADDRESS = "invalid_address"
        val ADDRESS_CONVERSION_NOT_STARTED = "address_conversion_not_started"
        val ADDRESS_CONVERSION_FAILED = "address_conversion_failed"
        val ADDRESS_CONVERSION_PAUSED = "address_conversion_paused"
        val ON_DEMAND_ADDRESS_CONVERSION = "on_demand_address_conversion"
        val RECORD_CREDITS_EXHAUSTED = "record_credits_exhausted"
        val RECORD_CREDITS_EXHAUSTED_PREF = "record_credits_exhausted_pref"
        val ROUTE_CREDITS_EXHAUSTED_PREF = "route_credits_exhausted_pref"
        val RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE = "record_may_not_be_available_in_view_or_in_queue"
        val RECORD_NOT_PART_OF_INTEGRATED_VIEWS = "record_not_part_of_integrated_views"
        val RECORD_SYNC_FAILED_OR_IN_QUEUE = "record_sync_failed_or_in_queue"
        val MESSAGE = "message"
        val DETAILS = "details"

        // Bulk Address Conversion
        val FILENAME = "filename"
        val CONTENT = "content"
        val EXPORT_FILE_NAME_FALLBACK = "temp"
        val API_FAILED_STATUS = "Api failed"

        // Check-In Failure Constants
        val CHECK_IN_FAILURE = "check_in_restricted"
        /**
         * CHECK_IN_FAILURE holds check_in_restricted while CHECK_OUT_FAILURE holds
         * check_out_failure. The two follow different patterns, so code matching on the text must
         * use the exact values.
         */
        val CHECK_OUT_FAILURE = "check_out_failure"

        val ROUTE_START_FAILURE = "route_start_restricted"
        val ROUTE_END_FAILURE = "route_end_restricted"

        //Route Owner Color
        val USER_IMAGE_BG_COLOR_GREY = "#D2D2D2"
        val ROUTE_OWNERS_BUNDLE_KEY = "route_owners_bundle_key"
        // Start And End Marker ID
        val DEFAULT_START_MARKER_ID = "DEFAULT_START_MARKER_ID"
        val DEFAULT_END_MARKER_ID = "DEFAULT_END_MARKER_ID"

        //Permission Contants
        val LOCATION_PERMISSION_REQUEST_CODE_NO_ACTION = 14

        // Max Stop Name Length
        val MAX_STOP_NAME_LENGTH: Int = 25

        // HTML em dash entity
        val HTML_DASH = "&mdash;"

        /**
         * The value of each check-in argument key repeats its constant name in upper case. It is
         * still compared case-sensitively.
         */
        val CHECKIN_RECORD_NAME_ARG = "CHECKIN_RECORD_NAME_ARG"
        val CHECKIN_RECORD_POS_ARG = "CHECKIN_RECORD_POS_ARG"
        val CHECKIN_TARGET_IS_ORIGIN = "CHECKIN_TARGET_IS_ORIGIN"
        val CHECKIN_TARGET_IS_DESTINATION = "CHECKIN_TARGET_IS_DESTINATION"
        val CHECKIN_RECORD_TYPE = "CHECKIN_RECORD_TYPE"
        val CHECK_IN_OR_CHECK_OUT_FAILURE = "CHECK_IN_OR_CHECK_OUT_FAILURE"
        val CHECKIN_STOP_LOCATION_LAT = "CHECKIN_STOP_LOCATION_LAT"
        val CHECKIN_STOP_LOCATION_LON = "CHECKIN_STOP_LOCATION_LON"
        val CHECKIN_CURRENT_LOCATION_LAT = "CHECKIN_CURRENT_LOCATION_LAT"
        val CHECKIN_CURRENT_LOCATION_LON = "CHECKIN_CURRENT_LOCATION_LON"

        val CHECKIN_FAIL_STOP_RECORD_MARKER_ID = "CHECKIN_FAIL_STOP_RECORD_MARKER_ID"
        val CHECKIN_FAIL_STOP_RECORD_SHAPE_ID = "CHECKIN_FAIL_STOP_RECORD_SHAPE_ID"
        val CHECKIN_FAIL_CURRENT_LOC_RECORD_MARKER_ID = "CHECKIN_FAIL_CURRENT_LOC_RECORD_MARKER_ID"

        /**
         * From here on the members are const val. They are compile-time constants inlined at every
         * use, allowed in annotations, and exposed to Java as static fields on Constants itself
         * rather than through Companion getters.
         */
        const val JSON_OBJECT = "json_object"
        const val CHECKIN_OBJECT = "check_in_obj"
        const val CHECKOUT_OBJECT = "check_out_obj"
        const val STOP_ID = "stop_id"
        const val STOP_FORCE_CHECK_OUT = "stop_force_check_out"

        //region PREFS

        const val USER_ADMIN_BOOL_KEY = "riq_user_admin_bool"
        const val USER_ADMIN_BOOL_ENABLE_KEY = "riq_user_admin_enable_bool"

        const val STORE_ACCESS_ENABLED_KEY = "is_store_access_enabled_pref"

        const val IS_CRM_PAID_BOOL_KEY = "is_CRM_Paid_key_bool_pref"
        const val IS_ADMIN = "is_admin"

        /**
         * Plan ids held as Strings, like FLEX_PLAN_ID. Comparing them with a numeric id needs a
         * conversion.
         */
        const val PAYG_STANDARD_PLAN_ID = "740104"
        const val STANDARD_PLAN_ID = "740103"
        const val PAYG_PROFESSIONAL_PLAN_ID = "740106"
        const val PROFESSIONAL_PLAN_ID = "740105"

        //endregion

        private const val FINGERPRINT_KEY = "fingerPrintKey"
        /**
         * These private members are visible only inside Constants and its companion, so no caller
         * outside this class can refer to them.
         */
        private const val FINGERPRINT_IF_ENABLED = "ifEnabled"

        private const val RESPONSE = "response"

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
         * Zero-based tab positions, 0 for the first page and 1 for the second.
         */
        const val ROUTE_TAB = 1

        // Fetch type
        const val FETCH_LIKE = 1
        /**
         * Distinct Int codes from 1 to 3. Because they are const, a when branch over them compiles
         * against the literal values.
         */
        const val FETCH_RADIUS = 2
        const val FETCH_COLOR_VIEWS = 3

        // Constants related to visitOutcome
        const val RADIO_BUTTON_DISABLED_STATUS = "Disabled"
        const val VISIT_OUTCOME_VISITED_RECORD_POSITION = "VISIT_OUTCOME_VISITED_RECORD_POSITION"
        /**
         * -1 lies below every zero-based position, so it cannot be mistaken for a real item. The
         * default for the selected radio button uses the same value.
         */
        const val VISIT_OUTCOME_VISITED_RECORD_POSITION_DEFAULT_VALUE = -1
        const val VISIT_OUTCOME_LOCATION_INPUT_ENABLED_STATUS = "LocationInputEnabled"
        /**
         * A const Boolean default. const val accepts Booleans as well as Strings and numbers.
         */
        const val VISIT_OUTCOME_LOCATION_INPUT_ENABLED_STATUS_VALUE = true
        const val VISIT_OUTCOME_LOCATION_INPUT_TEXT = "VISIT_OUTCOME_LOCATION_INPUT_TEXT"
        /**
         * Display text rather than a key, as is the Record Location label further down.
         */
        const val VISIT_OUTCOME_LOCATION_INPUT_STATIC_TEXT = "Adjust Location (optional)"
        const val VISIT_OUTCOME_DEFAULT_SELECTED_RADIO_BUTTON_KEY = "VISIT_OUTCOME_DEFAULT_SELECTED_RADIO_BUTTON_KEY"
        const val VISIT_OUTCOME_DEFAULT_SELECTED_RADIO_BUTTON_DEFAULT_VALUE = -1
        const val VISIT_OUTCOME_ADJUSTED_LOCATION = "VISIT_OUTCOME_ADJUSTED_LOCATION"
        const val VISIT_OUTCOME_DEFAULT_LOCATION = "VISIT_OUTCOME_DEFAULT_LOCATION"
        const val VISIT_OUTCOME_RECORD_ADDRESS = "VISIT_OUTCOME_RECORD_ADDRESS"
        /**
         * A negative Int like the -1 defaults, but a different number, so a check for -1 does not
         * catch it.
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
         * Paired with a maximum of one attempt, this delay is 1000 ms, one second.
         */
        const val LOCATION_RETRY_DELAY_MS = 1000

        // mac address is loosely followed - sometimes it shows as BSSID, sometimes as MAC Address
        // but we are meaning mac address and wifiinfo in both cases of BSSID or mac address
        const val BSSID = "bssid"

        /** Constants for position ids */
        const val POSITION_ID = "position_id"
        /**
         * The bounds are 1 and 99, and counting both ends there are 99 whole numbers between them.
         */
        const val POSITION_MIN = 1
        const val POSITION_MAX = 99

        const val POSITION_NAME = "position_name"
        const val ADMIN_ID = "admin_id"
    }
}
