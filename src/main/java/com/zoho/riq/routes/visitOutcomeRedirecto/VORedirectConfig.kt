/*
 * Holds visit-outcome redirect settings parsed from configuration JSON. fromJsonString wraps
 * fromJson, logging malformed input and returning null. fromJson always reads is_enabled. Only for
 * an enabled config does it read redirect_type, and then only the keys that type uses, leaving the
 * other fields null. toJsonString writes every non-null field back under the same keys, so its
 * output parses again through fromJson.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import com.zoho.riq.util.RouteIQLogger
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class VORedirectConfig : Serializable {
    /**
     * Stays false when the key is absent, and a disabled config from fromJson keeps every other
     * field null.
     */
    var isEnabled: Boolean = false
    var redirectType: VORedirectType? = null
    var redirectPage: String? = null
    var fieldAPIName: String? = null
    var moduleName: String? = null
    var layoutId: String? = null
    var integServiceFieldIdToAutofill: String? = null
    var visitOutcomeRedirect : VisitOutcomeRedirect ? = null
    companion object {
        const val KEY_IS_ENABLED = "is_enabled"
        const val KEY_REDIRECT_URL = "url"
        const val KEY_REDIRECT_TYPE = "redirect_type"
        const val KEY_REDIRECT_PAGE = "redirect_page"
        const val KEY_FIELD_API_NAME = "field_api_name"
        const val KEY_MODULE_NAME = "module_name"
        const val KEY_LAYOUT_ID = "layout_id"
        const val KEY_AUTOFILL_FIELD_API_NAME = "integ_service_field_id_to_autofill"

        /**
         * Null or empty input returns null without logging. JSON that cannot be parsed is logged
         * under the VORedirectConfig tag together with the raw string, and null is returned.
         */
        fun fromJsonString(jsonString: String?): VORedirectConfig?{
            if (jsonString.isNullOrEmpty()){
                return null
            }
            return try {
                val json = JSONObject(jsonString)
                fromJson(json)
            }catch (e: Exception){
                RouteIQLogger.log(data = "fromJsonString() > parse error: ${e.message}, json: $jsonString",tag = "VORedirectConfig")
                null
            }
        }

        /**
         * Never returns null, and missing keys only leave fields at their defaults.
         */
        fun fromJson(json: JSONObject): VORedirectConfig{
            val config = VORedirectConfig()
            config.isEnabled = json.optBoolean(KEY_IS_ENABLED, false)

            // Type-specific keys are ignored when disabled, even if present.
            if (!config.isEnabled){
                return config
            }

            // optString gives "" for a missing key, and ifEmpty turns that into null.
            // fromRawValue(null) then gives null, which reaches the empty null branch.
            val redirectTypeStr = json.optString(KEY_REDIRECT_TYPE).ifEmpty { null }
            config.redirectType = VORedirectType.fromRawValue(redirectTypeStr)

            // Each type reads only its own keys. For example,
            // {"is_enabled":true,"redirect_type":"CUSTOM_MODULE","module_name":"M1"} sets
            // moduleName to "M1" and leaves layoutId, redirectPage and fieldAPIName null.
            when(config.redirectType){
                VORedirectType.ASSOCIATED_STOP_MEETING, VORedirectType.ASSOCIATED_RECORD ->{
                    config.redirectPage = json.optString(KEY_REDIRECT_PAGE).ifEmpty { null }
                }
                VORedirectType.OPEN_URL_FIELD ->{
                    config.fieldAPIName = json.optString(KEY_FIELD_API_NAME).ifEmpty { null }

                    RouteIQLogger.log(data = "---><--- fromJson() > parsing OPEN_URL_FIELD   ", tag = "TAG")
                    RouteIQLogger.log(data = "---><--- fromJson() > parsed OPEN_URL_FIELD fieldAPIName: ${config.fieldAPIName}  ", tag = "TAG")
                    RouteIQLogger.log(data = "---><--- fromJson() > parsed OPEN_URL_FIELD visitOutcomeRedirect: redirectType: ${config.visitOutcomeRedirect?.redirectType   }, fieldApiName: ${config.visitOutcomeRedirect?.fieldApiName   }, url: ${config.visitOutcomeRedirect?.url   }  ", tag = "TAG")
                }
                VORedirectType.CUSTOM_MODULE ->{
                    config.moduleName = json.optString(KEY_MODULE_NAME).ifEmpty { null }
                    // Present keys with an empty string value are stored as null, the same as
                    // absent keys.
                    config.layoutId = json.optString(KEY_LAYOUT_ID).ifEmpty{null}
                    config.integServiceFieldIdToAutofill = json.optString(KEY_AUTOFILL_FIELD_API_NAME).ifEmpty { null }
                }
                null ->{
                    // Unknown or missing redirect type: nothing more to parse
                }
            }
            return config
        }
    }

    /**
     * For a disabled config from fromJson the output is just {"is_enabled":false}. Fields set
     * directly on the object are still written, whatever isEnabled is.
     */
    @Throws(JSONException::class)
    fun toJsonString(): String{
        val json = JSONObject().apply {
            put(KEY_IS_ENABLED, isEnabled)
            // Writes rawValue, the string VORedirectType.fromRawValue matches when parsing.
            redirectType?.let { put(KEY_REDIRECT_TYPE, it.rawValue) }
            redirectPage?.let { put(KEY_REDIRECT_PAGE, it)}
            fieldAPIName?.let { put(KEY_FIELD_API_NAME, it)}
            moduleName?.let { put(KEY_MODULE_NAME, it)}
            layoutId?.let { put(KEY_LAYOUT_ID, it)}
            integServiceFieldIdToAutofill?.let {  put(KEY_AUTOFILL_FIELD_API_NAME, it)}
        }
        return json.toString()
    }

}
