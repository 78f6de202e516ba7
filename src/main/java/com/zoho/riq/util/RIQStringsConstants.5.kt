package com.zoho.riq.util

import org.json.JSONObject

/**
 * Holds display strings as mutable properties, plus a lookup into a JSON object of localized
 * messages.
 */
class RIQStringsConstants {

    private val TAG = javaClass.simpleName
    /**
     * While this is null, getMessage returns null for every key.
     */
    private var resultJSONObject: JSONObject? = null

    /**
     * Each text defaults to an empty string, so reading one before it is assigned gives "" rather
     * than null.
     */
    var RETRY: String = ""
    var RETRY_TITLE: String = ""
    var RETRY_DESCRIPTION: String = ""
    var POOR_INTERNET_CONNECTION_TITLE: String = ""
    var POOR_INTERNET_CONNECTION_DESCRIPTION: String = ""
    var APPLY: String = ""
    var DELETE: String = ""
    var CLEAR: String = ""
    var CREATE: String = ""
    var EDIT: String = ""
    var END_ROUTE: String = ""
    var ADD: String = ""
    var UPDATE: String = ""
    var RENAME: String = ""
    var OPEN_ROUTE_MEETING: String = ""
    var DONE: String = ""
    var CANCEL: String = ""
    var SAVE: String = ""
    var CLEAR_ALL: String = ""
    var TIME: String = ""
    var DATE: String = ""
    var YES: String = ""
    var NO: String = ""
    var LOCATION_PERMISSION_DIALOG_LATER: String = ""
    var HOME: String = ""
    var WORK: String = ""
    var REPLACE: String = ""
    var CONFIRM_LOCATION: String = ""
    var MORE: String = ""
    var LOAD_MORE_RESULTS: String = ""
    var SEARCH_IN_MODULE_HINT: String = ""
    var SEARCH_INSTEAD_FOR: String = ""
    var AND_MORE: String = ""
    var USE_CURRENT_LOCATION: String = ""
    var MARK_AS_DEFAULT: String = ""

    var ADD_STOP: String = ""
    var ADD_TO_ROUTE: String = ""
    var NAVIGATE: String = ""
    var NAVIGATE_FOLLOWING_STOPS: String = ""
    var NO_UPCOMING_STOPS_TO_NAVIGATE: String = ""

    var DISCARD: String = ""
    var SELECT: String = ""
    var COPY_INSTALLATION_LINK: String = ""
    var INSTALL_NOW: String = ""
    var SIGN_UP_FOR_ZCRM: String = ""
    var SIGN_IN_USING_ZOHO : String = ""
    var KNOW_MORE: String = ""
    var MI: String = ""
    var KM:String = ""
    var METER: String = ""
    var SHOW: String = ""
    var HIDE: String = ""
    var SATELLITE: String = ""
    var STREET: String = ""
    var INSTALL_ZCRM_TO_DO_THIS_ACTION: String = ""
    var INSTALL_ZCRM_TO_DO_THIS_ACTION_GENERIC: String = ""
    var CALL_PERMISSION_MSG: String = ""
    var PERMISSION_NEEDED: String = ""
    var LOCATION_PERMISSION_NEEDED: String = ""
    var LOCATION_PERMISSION_NEEDED_DESC: String = ""
    var ENABLE_PRECISE_LOCATION: String = ""
    var NO_ORG_IN_RIQ_DESCRITION: String = ""
    var CHOOSE_PHONE_NUMBER: String = ""
    var ENTER_CUSTOM_NAME: String = ""
    var FAV_LOCATION_REPLACE: String = ""
    var SELECT_ADDRESS_TO_ADD: String = ""
    var SEARCH_FOR_A_PLACE: String = ""
    var SELECT_VALID_LOCATION: String = ""
    var CHOOSE_ON_MAP: String = ""
    var ADJUST_LOCATION: String = ""
    var EXISTING_COORDINATES: String = ""
    var ADDRESS_UPDATE_SUCCESSFUL: String = ""

    // Returns the string stored under the key in the result JSON, or null if it is missing or not a string
    fun getMessage(key: String?): String? {
        return try {
            // A null object makes the cast of null fail, and a missing key or a non-string value
            // also throws, so all these cases end in the catch.
            resultJSONObject?.get(key) as String
        } catch (e: Exception) {
            // Every miss is logged, including lookups made before the JSON is set.
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $e --->")
            null
        }
    }
}
