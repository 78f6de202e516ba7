/*
 * Reads visit outcome settings from shared preferences and stores or loads the redirect config as
 * a JSON string. setVORedirectConfig and getVORedirectConfig form a round trip through the
 * Constants.VO_REDIRECT_CONFIG key, where an empty string stands for no config.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

object VOUtil {

    /**
     * The value comes straight from SharedPrefUtil.getBoolean, with no fallback of its own.
     */
    fun isVisitOutComeEnabled(): Boolean{
        val enabled = SharedPrefUtil.getBoolean(Constants.VISIT_OUTCOME_ENABLED)
        return enabled
    }

    fun shouldPresentVisitOutcome(): Boolean{

        // checking both license plan of org and integration visit outcome
        return (PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) &&
                isVisitOutComeEnabled())
    }

    fun isVisitOutComeEnabledToOpenonCheckin(): Boolean{
            val isVisitOutComeEnabledToOpenonCheckin = SharedPrefUtil.getBoolean(Constants.VISIT_OUTCOME_ENABLED_AND_OPEN_ONCHECKIN)
            return isVisitOutComeEnabledToOpenonCheckin
    }

    fun getVisitOutComeFields(): String?{
        val visitOutComeFields = SharedPrefUtil.getString(Constants.VISIT_OUTCOME_FIELDS)
        return visitOutComeFields
    }

    fun getVisitOutComeModuleAPIName(): String?{
        val visitOutComeFields = SharedPrefUtil.getString(Constants.VISIT_OUTCOME_MODULE_NAME_KEY)
        return visitOutComeFields
    }

    /**
     * A null config is written as an empty string rather than removed, so a later
     * getVORedirectConfig sees an empty value and returns null.
     */
    fun setVORedirectConfig(config: VORedirectConfig?) {
        if (config != null) {
            SharedPrefUtil.put(Constants.VO_REDIRECT_CONFIG, config.toJsonString())
        } else {
            SharedPrefUtil.put(Constants.VO_REDIRECT_CONFIG, "")
        }
    }

    /**
     * Returns null when the stored value is missing or empty; otherwise parsing is handed to
     * VORedirectConfig.fromJsonString and its result is returned as is.
     */
    fun getVORedirectConfig(): VORedirectConfig? {
        val json = SharedPrefUtil.getString(Constants.VO_REDIRECT_CONFIG)

        // Debug: Log what's in SharedPreferences
        if (json?.isNotEmpty() == true) {
            RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "VOUtil.getVORedirectConfig() > cached JSON: $json")
            return VORedirectConfig.fromJsonString(json)
        } else {
            RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "VOUtil.getVORedirectConfig() > SharedPref is null or empty, key: ${Constants.VO_REDIRECT_CONFIG}")
            return null
        }
    }

}
