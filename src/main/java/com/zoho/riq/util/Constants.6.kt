package com.zoho.riq.util

/**
 * Holds no instance state. Every key lives in the companion object and is read as Constants.NAME,
 * so each value is shared across the process and any reassignment is seen by every reader.
 */
class Constants {
    /**
     * These are lateinit vars rather than const val, so none is a compile-time constant and none
     * can be used as an annotation argument.
     */
    companion object {
        /**
         * Every property here starts unset. Reading one before it is assigned throws
         * UninitializedPropertyAccessException, and the String type means a null can never be
         * stored. Code outside this class cannot check isInitialized on them, so each must be
         * assigned before its first read anywhere.
         */
        lateinit var MAIN_MENU_SECONDARY_MENU_ITEM_ARRAY_LIST_KEY: String
        lateinit var NEAR_ME_RADIUS_CACHED: String
        lateinit var MAPVIEW: String
        lateinit var ZOOM_MARKER_ON_MAP: String
        lateinit var ZOOM_MARKER_ON_MAP_EXPLORE: String
        lateinit var REPORTS: String
        lateinit var REPORTS_CLUSTER_ID: String
        lateinit var REPORTS_HEATMAP_ID: String
        lateinit var PHONE: String
        lateinit var EMAIL: String
        lateinit var WEBSITE: String
        lateinit var DATE_TIME: String
        lateinit var FIELD_ID: String
        lateinit var ZCRM_FIELD_ID: String
        lateinit var ADDRESS_LAT: String
        lateinit var ADDRESS_LON: String
        lateinit var ADDRESS: String
        lateinit var CRM_WHOLE_MODULE_SYNC: String
        lateinit var CRM_MODULE_API_NAME: String
        lateinit var CRM_MODULE_NAME: String
        lateinit var IS_VIEW_SUPPORTED: String
        lateinit var FIELDS: String
        lateinit var IS_CUSTOM_FIELD: String
        lateinit var IS_CREATABLE: String
        lateinit var IS_FILTERABLE: String
        lateinit var IS_SORTABLE: String
        lateinit var IS_MANDATORY: String
        lateinit var IS_VIEWABLE: String
        lateinit var IS_EDITABLE: String
        lateinit var FIELD_NAME: String
        lateinit var API_NAME: String
        lateinit var DATA_TYPE: String
        lateinit var MAX_LENGTH: String
        lateinit var DECIMAL_PLACE: String
        lateinit var MANDATORY_NAME: String
        lateinit var PICKLIST_VALUE: String
        lateinit var PICKLIST: String
        lateinit var MULTI_SELECT_PICKLIST: String
        lateinit var SALUTATION: String

        /**
         * Used to denote the category of a field in zcrm record
         */
        lateinit var RIQ_CATEGORY_KEY: String

        /**
         * Used to find if a zcrm view is default or not
         */
        lateinit var RIQ_IS_DEFAULT_FILTER_KEY: String
        lateinit var MANDATORY: String
        lateinit var MULTI_SELECT_LOOK_UP_DATATYPE: String
        lateinit var MULTI_USER_LOOK_UP_DATATYPE: String
        lateinit var PROFILE_IMAGE_DATATYPE: String
        lateinit var MULTI_SELECT_PICKLIST_DATATYPE: String
        lateinit var ZCRM_LINKED_MOD_LOOKUP_API_NAME: String
        lateinit var IS_SYSTEM_GENERATED: String
        lateinit var DISPLAY_ORDER: String
        lateinit var RECORD_ID: String
        lateinit var VIEW_ID: String
        lateinit var RIQ_SYSTEM_NAME: String
        lateinit var ADDR_OBJ: String
        lateinit var REC_ID: String
        lateinit var ROUTE_ID_KEY: String
        lateinit var PREVIOUS_PAGE_TAG_KEY: String
        lateinit var RECORD_NAME_KEY: String
        lateinit var SEARCH_HISTORY_OTHER_MODULES: String
        lateinit var SEARCH_HISTORY_ROUTE_MODULE: String
        lateinit var SHOW_MORE_OR_LESS: String
        lateinit var LAT: String
        lateinit var LON: String
        lateinit var LAT_CAPS: String
        lateinit var LON_CAPS: String
        lateinit var LOCATION_PICK_SOURCE: String
        lateinit var LOCATION_PICK_SOURCE_CURRENT: String
        lateinit var LOCATION_PICK_SOURCE_MAP_PIN: String
        lateinit var LOCATION_ACCURACY: String
        lateinit var LOCATION_PICKER_MODE: String
        lateinit var LOCATION_PICKER_MODE_EDIT: String
        lateinit var LOCATION_PICKER_MODE_VIEW: String
        lateinit var LOCATION_SUBTITLE_TEXT_ARG: String
        lateinit var NAME: String
        lateinit var META_NAME: String
        lateinit var CRM_RECORD_ID: String
        lateinit var RECORD_OBJECT: String
        lateinit var SINGULAR_NAME: String
        lateinit var RECORDS_ADDRESS: String

        lateinit var RECORD_FETCH_TYPE_MAPPABLEBULK: String

        lateinit var RECORDS: String
        lateinit var UI_TEXT: String
        lateinit var NEAR_ME: String
        lateinit var VIEWS: String
        lateinit var MORE_RECORDS: String
        lateinit var ALL_RECORDS: String
        lateinit var INFO: String
        lateinit var TOTAL_COUNT: String
        lateinit var ADDRESS_TYPE_ID: String
        lateinit var ADDRESS_INFORMATION: String
        lateinit var ADDRESS_PREFIX: String
        lateinit var PLACE_ID: String
        lateinit var INFORMATION: String
        lateinit var FULL_ADDRESS: String
        lateinit var VENUE: String
        lateinit var RECORD_DETAILS_HASHMAP_ARG: String
        lateinit var NON_MAPPABLE_REASON: String
        lateinit var RECORD_DETAILS_MINIMAL_MODE_KEY: String
        lateinit var RECORD_DETAILS_OPENED_FROM_SEARCH_KEY: String
        lateinit var RECORD_DETAILS_SEARCH_RECORD_KEY: String
        lateinit var PRESERVE_MAP_MARKERS_KEY: String
        lateinit var OWNER: String
        lateinit var USER_ID: String
    }
}
