package com.zoho.riq.util

class RIQStringsConstants {

    private val TAG: String = RIQStringsConstants::class.java.simpleName

    companion object {

        private var stringsConstantsInstance: RIQStringsConstants? = null

        // Lazily created shared instance
        val instance: RIQStringsConstants
            get() {
                // The first access creates the instance, and later accesses return that same
                // object, so values assigned to it are shared.
                if (stringsConstantsInstance == null) {
                    stringsConstantsInstance = RIQStringsConstants()
                }
                return stringsConstantsInstance!!
            }
    }

    /////////////////////////////////////// Route Module ////////////////////////////////////////

    lateinit var ROUTEIQ_FOR_HOST_SERVICE: String

    // Add Records From Map Module
    lateinit var CREATE_RECORD: String
    /**
     * Each of these lateinit strings must be assigned before it is first read. Reading one that is
     * still unset throws UninitializedPropertyAccessException.
     */
    lateinit var NEARBY_RECORD: String
    lateinit var EXPLORE_RECORDS: String

    // Record Creation Via MapSupported Address Coordinates Module
    lateinit var RECORD_CREATION_VIA_MAPSUPPORTED_ADDRESS_COORDINATES_MODULE: String

    // LongPress Action Denied Warning Module
    lateinit var LONGPRESS_ACTION_DENIED_TEXT: String
    lateinit var LONGPRESS_ACTION_DENIED_TEXT_SELECTION: String
    lateinit var LONGPRESS_ACTION_DURING_ROUTE_CREATION: String

    // Tap Actions On Current Location Module
    lateinit var TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE: String
    lateinit var TAP_ACTIONS_ON_CURRENT_LOCATION_SELECTED_STATE: String
    lateinit var TAP_ACTIONS_ON_CURRENT_LOCATION_DURING_ROUTE_CREATION: String

    // Showing warning if route doesn't autoEnd after last checkout
    lateinit var END_ROUTE_WARNING_DESC: String
    lateinit var ROUTE_AUTO_ENDS_AT: String
    lateinit var IMPORTANT_UPDATE: String
    lateinit var ROUTE_DOESNT_AUTO_END_AFTER_LAST_CHECKOUT: String
    lateinit var ROUTE_NOT_ENDED_MANUALLY_DESC: String
    lateinit var DONT_SHOW_AGAIN: String
    lateinit var OKAY: String
    lateinit var FILL_VO_AND_CHECK_OUT_BEFORE_END: String
    lateinit var REDIRECTING_IN: String

    /////////////////////////////////////// Visit Outcome Module ////////////////////////////////////////

    /**
     * Visit Outcome strings
     */

    lateinit var VISIT_OUTCOME: String
    lateinit var VISIT_OUTCOME_SAVE_SUCCESS: String
    lateinit var VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS: String
    lateinit var MANDATORY_FIELD_NOT_BE_EMPTY: String
    lateinit var ENTER_VALID_FIELD_VALUE: String
    lateinit var MAX_ALLOWED_CHARACTERS_LENGTH: String
    lateinit var BACK: String
    lateinit var SAVE_AND_CHECKOUT: String
    lateinit var VISIT_OUTCOME_REDIRECTING_COUNTDOWN: String
    lateinit var VISIT_OUTCOME_REDIRECT_SAVED: String
    lateinit var VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT: String
    lateinit var CHECK_IN_SUCCESS_VISIT_OUTCOME_REDIRECTING: String
    lateinit var VISIT_OUTCOME_SAVED_OFFLINE_IN_ZOHO_CRM: String
    lateinit var ADD_ANOTHER_VO_ALERT_TITLE: String
    lateinit var ADD_ANOTHER_VO_ALERT_DESC: String
    lateinit var ADD_ANOTHER_VO_ALERT_YES: String
    lateinit var VO_AFTER_CHECK_IN: String
    lateinit var VO_BEFORE_CHECK_OUT: String
    lateinit var VO_FOR_SKIPPED: String

    lateinit var VO_URL_EMPTY: String
    lateinit var VO_NOT_SUPPPORTED_FOR_ADDRESS_STOPS: String

    lateinit var ZOHO_CRM: String
    lateinit var FORCE_CHECKOUT: String
    lateinit var FORCE_CHECKOUT_ALERT_ADMIN_DESC: String
    lateinit var CHECKOUT_SUCCESS: String
    lateinit var FORCE_CHECKOUT_ALERT_DESC: String
    lateinit var FORCE_CHECKOUT_SUCCESS: String
    lateinit var MAP_NOT_SUPPORTED: String


    /////////////////////////////////////// Strings Const Util Functions ////////////////////////////////////////

    // Replaces each "{i}" placeholder in the value with params[i]
    fun getMessage(responseValue: String, params: Array<String>): String {
        var messageString = responseValue
        for (index in params.indices) {
            // This replaces every occurrence of "{index}" in turn. A param whose text contains
            // "{n}" for a later index is substituted again. Placeholders with no matching param
            // stay as written, and an empty array returns the input unchanged. For example, "Ends
            // at {0}" with ["6 PM"] becomes "Ends at 6 PM".
            messageString = messageString.replace("{$index}", params[index])
        }
        // The log line shows the string after substitution.
        RouteIQLogger.log(0, TAG, "<--- i18N message $messageString --->")
        return messageString
    }

    fun formatStringWithParams(
        template: String,
        params: Array<String>
    ): String {
        var result = template

        // This does the same ordered substitution as getMessage but without logging.
        for ((index, param) in params.withIndex()) {
            result = result.replace("{$index}", param)
        }
        return result
    }
}
