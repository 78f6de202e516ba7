package com.zoho.riq.util

/**
 * This is util class will provide utility methods for  plan category features support.
 */
object PlanUtil {
    /**
     * Update the supported features in the plan in the preference level.
     *
     * @param supportedFeaturesList
     */
    fun updateSupportedFeatureinPreference(supportedFeaturesList: ArrayList<String>) {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW, ("" +
                    " updateSupportedFeatureinPreferance() ~ list > " + supportedFeaturesList + " > - ")
        )
        // Replaces any previously stored list with this one, stored as JSON.
        GsonPreferenceUtil.putArrayListOfString(
            Constants.PREF_PLAN_SUPPORTED_FEATURES,
            supportedFeaturesList
        )
    }

    /**
     * Checks if the particular plan variable is supported in the planCategory.
     *
     * @param supportedFeatureString
     * @return true if the feature is in the plan's supported features, false otherwise
     */
    fun isFeatureSupportedinPlan(supportedFeatureString: String): Boolean {
        var isSupported = false
        // Returns false when no list is stored or it reads back as null. Matching is exact and
        // case-sensitive through contains.
        if (SharedPrefUtil.getString(Constants.PREF_PLAN_SUPPORTED_FEATURES) != null) {
            val planSupportedFeaturesList =
                GsonPreferenceUtil.getArrayListOfString(Constants.PREF_PLAN_SUPPORTED_FEATURES)
            if (planSupportedFeaturesList != null) {
                if (planSupportedFeaturesList.contains(supportedFeatureString)) {
                    isSupported = true
                }
            }
        }
        return isSupported
    }

    /*Checks if the Visit OutCome is Enabled*/
    val isVisitOutComeEnabled: Boolean
        get() = SharedPrefUtil.getBoolean(Constants.VISIT_OUTCOME_ENABLED)

    /*Checks if the Visit OutCome is Enabled and To open VisitOutComecForm*/
    val isVisitOutComeEnabledToOpenonCheckin: Boolean
        get() = SharedPrefUtil.getBoolean(Constants.VISIT_OUTCOME_ENABLED_AND_OPEN_ONCHECKIN)


    fun getVisitOutComeFields(): String? {
        return SharedPrefUtil.getString(Constants.VISIT_OUTCOME_FIELDS)
    }

    fun getVisitOutComeModuleAPIName(): String? {
        return SharedPrefUtil.getString(Constants.VISIT_OUTCOME_MODULE_NAME_KEY)
    }

    fun setMaxStopsPerRouteConfiginPreference(maxStopPerRoute: Int) {
        SharedPrefUtil.put(Constants.MAX_STOPS_PER_ROUTE_CONFIG_IN_PREF, maxStopPerRoute)
    }

    fun getMaxStopsPerRouteValue(): Int {
        // A stored 0 falls back to MAX_WAYPOINT_COUNT, so 0 can never act as a real limit. For
        // example, saving 0 makes this return MAX_WAYPOINT_COUNT.
        return if (SharedPrefUtil.getInt(Constants.MAX_STOPS_PER_ROUTE_CONFIG_IN_PREF) != 0) {
            SharedPrefUtil.getInt(Constants.MAX_STOPS_PER_ROUTE_CONFIG_IN_PREF)
        } else {
            Constants.MAX_WAYPOINT_COUNT
        }
    }
}
