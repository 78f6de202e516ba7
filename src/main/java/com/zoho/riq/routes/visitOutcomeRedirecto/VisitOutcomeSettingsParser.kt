/*
 * Turns a visit outcome settings JSON object into a VisitOutcomeSettingsConfig and then stores
 * that config in shared preferences. parse reads two boolean flags and an optional nested redirect
 * object, which VORedirectConfig.fromJson turns into a config. It also takes the first key of the
 * fields object as the module name and serializes DataParser's field list into a JSON string.
 * cacheSettings takes that config, writes each value under a Constants key through SharedPrefUtil,
 * and hands the redirect config, null or not, to VOUtil, so parse runs first and its result feeds
 * cacheSettings. parseVisitOutcomeRedirect separately builds a VisitOutcomeRedirect from a
 * redirect object.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import com.google.gson.Gson
import com.zoho.riq.data.DataParser
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no mutable state of its own; everything it keeps lives in SharedPrefUtil and VOUtil.
 */
object VisitOutcomeSettingsParser {

    private const val TAG = "VOSettingsParser"

    // ── JSON key constants ─────────────────────────────────────────────────────
    private const val KEY_IS_ENABLED                = "is_enabled"
    private const val KEY_OPEN_FORM_ON_STOP_CHECK_IN = "open_form_on_stop_check_in"
    private const val KEY_VO_REDIRECT_CONFIG        = "vo_redirect_config"
    private const val KEY_REDIRECT_TYPE             = "redirect_type"
    private const val KEY_FIELD_API_NAME            = "field_api_name"
    private const val KEY_URL                       = "url"
    private const val KEY_FIELDS                    = "fields"
    private const val KEY_IS_MANDATORY              = "is_mandatory"
    private const val KEY_VIEW_ORDER                = "view_order"

    /**
     * Parses the visit outcome settings object into a [VisitOutcomeSettingsConfig],
     * reading [isEnabled], [openFormOnStopCheckIn], [voRedirectConfig] and the fields
     * (via [DataParser]).
     *
     * Example input structure:
     * ```
     * {
     *   "is_enabled": true,
     *   "open_form_on_stop_check_in": true,
     *   "vo_redirect_config": { ... },
     *   "fields": {
     *     "ModuleApiName": { ... }
     *   }
     * }
     * ```
     */
    @Throws(JSONException::class)
    fun parse(visitOutcomeObj: JSONObject): VisitOutcomeSettingsConfig {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->${TAG}<--- parse() > input JSON: $visitOutcomeObj")
        // Fields not assigned below, such as voRedirectConfig when the nested object is absent,
        // keep whatever VisitOutcomeSettingsConfig's constructor gives them.
        val output = VisitOutcomeSettingsConfig()

        // ── is_enabled flag ───────────────────────────────────────────────────
        // Use optBoolean so a missing key never throws and never falsely enables feature.
        output.isEnabled = visitOutcomeObj.optBoolean(KEY_IS_ENABLED, false)

        // ── open_form_on_stop_check_in flag ───────────────────────────────────
        output.openFormOnStopCheckIn = visitOutcomeObj.optBoolean(KEY_OPEN_FORM_ON_STOP_CHECK_IN, false)

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
            " --->${TAG}<--- parse() > isEnabled: ${output.isEnabled}, " +
            "openFormOnStopCheckIn: ${output.openFormOnStopCheckIn}")

        // ── vo_redirect_config parsing ─────────────────────────────────────────
        // Parse the nested vo_redirect_config object if present.
        val redirectConfigObj = visitOutcomeObj.optJSONObject(KEY_VO_REDIRECT_CONFIG)
        // optJSONObject yields null both when the key is missing and when its value is not an
        // object, for example a string or JSON null, so in either case the redirect config is left
        // unset.
        if (redirectConfigObj != null) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
                " --->${TAG}<--- parse() > parsing vo_redirect_config: $redirectConfigObj")
            output.voRedirectConfig = VORedirectConfig.fromJson(redirectConfigObj)
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
                " --->${TAG}<--- parse() > redirectType: ${output.voRedirectConfig?.redirectType}, " +
                "redirectEnabled: ${output.voRedirectConfig?.isEnabled}")
        }

        // ── fields parsing ─────────────────────────────────────────────────────
        // "fields" is a dynamic-key JSONObject keyed by module API name.
        // We take the first module key.
        val fieldsObj = visitOutcomeObj.optJSONObject(Constants.VISIT_OUTCOME_FIELDS_OBJECT)
        if (fieldsObj != null) {
            // keys() is consumed lazily and firstOrNull returns null for an empty object, so
            // "fields": {} leaves the module name unset.
            val moduleName = fieldsObj.keys().asSequence().firstOrNull()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
                " --->${DataParser.TAG}<---  visit outcome module api name mfirstKey  - $moduleName ")
            // An empty key is skipped too, so fieldsModuleApiName is assigned only for a non-empty
            // name.
            if (!moduleName.isNullOrEmpty()) {
                output.fieldsModuleApiName = moduleName
            }
        }
        // Reads from the whole settings object rather than fieldsObj, so this runs even when the
        // fields object is missing.
        val fields = DataParser.getVisitOutcomeFieldNames(visitOutcomeObj)

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
            " --->${DataParser.TAG}<---  visit outcome fields parsing - $fields ")

        // Stored as a string so cacheSettings can write it as a plain preference value.
        output.fieldsJson = Gson().toJson(fields)
        return output
    }

    /**
     * Persists the parsed [VisitOutcomeSettingsConfig] to [SharedPrefUtil]
     * and hands the redirect config to [VOUtil].
     *
     * Writes:
     *  • [Constants.VISIT_OUTCOME_ENABLED]                ← isEnabled
     *  • [Constants.VISIT_OUTCOME_REDIRECT_CONFIG_ENABLED] ← voRedirectConfig.isEnabled
     *  • [Constants.VISIT_OUTCOME_ENABLED_AND_OPEN_ONCHECKIN] ← openFormOnStopCheckIn
     *  • [Constants.VISIT_OUTCOME_MODULE_NAME_KEY]        ← fieldsModuleApiName
     *  • [Constants.VISIT_OUTCOME_FIELDS]                 ← fieldsJson
     */
    @Throws(JSONException::class)
    fun cacheSettings(config: VisitOutcomeSettingsConfig) {
        // Each put overwrites the previous cached value, so a settings payload with is_enabled
        // missing writes false here.
        SharedPrefUtil.put(Constants.VISIT_OUTCOME_ENABLED, config.isEnabled)
        // With no parsed redirect config the flag is written as false, not left at its old value.
        SharedPrefUtil.put(Constants.VISIT_OUTCOME_REDIRECT_CONFIG_ENABLED, config.voRedirectConfig?.isEnabled ?: false)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
            " --->${TAG}<--- cacheSettings() > VISIT_OUTCOME_ENABLED: ${config.isEnabled}, REDIRECT_CONFIG_ENABLED: ${config.voRedirectConfig?.isEnabled}")

        SharedPrefUtil.put(Constants.VISIT_OUTCOME_ENABLED_AND_OPEN_ONCHECKIN, config.openFormOnStopCheckIn)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
            " --->${TAG}<--- cacheSettings() > OPEN_ONCHECKIN: ${config.openFormOnStopCheckIn}")

        // A null module name writes nothing, so any previously cached module name stays in place.
        config.fieldsModuleApiName?.let {
            SharedPrefUtil.put(Constants.VISIT_OUTCOME_MODULE_NAME_KEY, it)
        }

        // Same rule as the module name: the fields cache is only replaced when fieldsJson is
        // non-null, and the payload is logged at level 4 rather than 0.
        config.fieldsJson?.let {
            RouteIQLogger.log(4, RouteIQLogger.RIQ_APP_FLOW,
                " --->${TAG}<--- cacheSettings() > fields JSON to cache: $it")
            SharedPrefUtil.put(Constants.VISIT_OUTCOME_FIELDS, it)
        }

        // ── voRedirectConfig caching — centralised in VOUtil ──────────────────
        VOUtil.setVORedirectConfig(config.voRedirectConfig)
        // The log labels a null config as cleared; a null voRedirectConfig is still passed to
        // VOUtil above.
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
            " --->${TAG}<--- cacheSettings() > voRedirectConfig cached: ${config.voRedirectConfig?.toJsonString() ?: "null (cleared)"}")

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
            " --->${TAG}<--- cacheSettings() > completed")
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    /**
     * Parses a JSONArray of field objects into a list of [VisitOutcomeFieldConfig].
     *
     * Each element carries [is_mandatory] and [field_api_name]:
     * ```
     * [ { "field_api_name": "...", "is_mandatory": true } ]
     * ```
     *
     * NOTE: Field parsing is currently handled via [com.zoho.riq.data.DataParser.getVisitOutcomeFieldNames];
     * this helper is not called.
     */
    @Suppress("unused")
    private fun parseFieldConfigs(
        fieldArray: JSONArray
    ): ArrayList<VisitOutcomeFieldConfig> {
        val fieldConfigList = ArrayList<VisitOutcomeFieldConfig>()
        for (i in 0 until fieldArray.length()) {
            val fieldObj = fieldArray.optJSONObject(i) ?: continue
            val config = VisitOutcomeFieldConfig()
            config.isMandatory = fieldObj.optBoolean(KEY_IS_MANDATORY, false)
            config.fieldApiName = fieldObj.optString(KEY_FIELD_API_NAME).takeIf { it.isNotEmpty() }
            fieldConfigList.add(config)
        }
        return fieldConfigList
    }

    /**
     * optString returns an empty string for a missing key, and ifEmpty turns that into null, so
     * absent and empty values look the same. For example, {"url": ""} yields url, fieldApiName and
     * the raw redirect type all null, and fromRawValue then receives null.
     */
    fun parseVisitOutcomeRedirect(json: JSONObject): VisitOutcomeRedirect {
        return VisitOutcomeRedirect().apply {
            redirectType = VORedirectType.fromRawValue(json.optString("redirect_type").ifEmpty { null })
            fieldApiName = json.optString("field_api_name").ifEmpty { null }
            url = json.optString("url").ifEmpty { null }
        }
    }
}
