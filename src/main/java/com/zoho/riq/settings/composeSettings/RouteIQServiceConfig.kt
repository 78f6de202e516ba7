package com.zoho.riq.settings.composeSettings

import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQStringsConstants

object RouteIQServiceConfig {
    
    // MARK: - Enums
    
    /**
     * Supported integrated service names
     */
    enum class ServiceName(val rawValue: String) {
        ZCRM("zcrm"),
        ZBIGIN("zbigin"),
        ZRIQ_PLANNER("zriq_planner"),
        /**
         * The empty raw value makes an empty base service name resolve to this entry directly.
         */
        UNKNOWN("");

        companion object {
            /**
             * Keys are the raw values, so they must be unique and lowercase; with a duplicate the
             * later entry wins and the earlier one can never be found.
             */
            private val BY_RAW = entries.associateBy { it.rawValue }
            /**
             * Kotlin's lowercase() does not depend on the device locale, so "ZCRM" maps to ZCRM.
             * An empty or unmatched name gives UNKNOWN.
             */
            fun fromRawValue(value: String): ServiceName =
                BY_RAW[value.lowercase()] ?: UNKNOWN
        }
    }
    
    /**
     * Feature flag keys used for plan gating
     */
    object SupportedFeatureKeys {
        const val SAVED_FILTERS = "saved_filters"
        const val LONG_PRESS_ON_MAP_TO_CREATE_RECORD = "long_press_on_map_to_create_record_in_mobile"
        const val OPEN_EDIT_REC_INTEG_SERVICE_IN_MOBILE = "open_edit_rec_integ_service_in_mobile"
        const val RECORD_CHECK_IN_OUT = "record_check_in_out"
        const val CHECKIN_REDIRECT_TO_INTEG_SERVICE_IN_MOBILE = "checkin_redirect_to_integ_service_in_mobile"
    }
    
    // MARK: - Properties
    
    /**
     * Tag for logging purposes
     */
    private const val TAG = "RouteIQServiceConfig"

    // MARK: - Singleton
    
    @JvmStatic
    fun getShared(): RouteIQServiceConfig {
        // Returns the object itself, so Java callers using the static method and Kotlin callers
        // share one instance.
        return this
    }
    
    // MARK: - Service Detection
    
    /**
     * Detect current integrated service from the base service name
     */
    fun getCurrentServiceName(): ServiceName {
        return ServiceName.fromRawValue(AppUtil.baseServiceName)
    }
    
    /**
     * Get current service org ID
     */
    fun getCurrentServiceOrgID(): String? {
        // Only an empty string becomes null; a string of spaces is returned unchanged.
        return AppUtil.baseServiceOrgID.ifEmpty { null }
    }
    
    // MARK: - Feature Flags
    
    /**
     * Check if a feature is supported
     * @param featureKey The key of the feature
     * @return true if feature is supported, false otherwise
     */
    private fun isFeatureSupported(featureKey: String): Boolean {
        return PlanUtil.isFeatureSupportedinPlan(featureKey)
    }
    
    /**
     * Check if Saved Filters are enabled
     */
    fun isSavedFiltersEnabled(): Boolean {
        return isFeatureSupported(SupportedFeatureKeys.SAVED_FILTERS)
    }
    
    /**
     * Check if long press to create record is supported
     */
    fun isLongPressCreateRecordEnabled(): Boolean {
        return isFeatureSupported(SupportedFeatureKeys.LONG_PRESS_ON_MAP_TO_CREATE_RECORD)
    }
    
    /**
     * Check if open/edit record in integ service is supported
     */
    fun isOpenEditRecordEnabled(): Boolean {
        return isFeatureSupported(SupportedFeatureKeys.OPEN_EDIT_REC_INTEG_SERVICE_IN_MOBILE)
    }
    
    /**
     * Check if activity check-in is enabled.
     * Two relevant keys:
     * - RECORD_CHECK_IN_OUT
     * - CHECKIN_REDIRECT_TO_INTEG_SERVICE_IN_MOBILE
     */
    fun isCheckInEnabled(): Boolean {
        // Either key turns check-in on, so whenever deep links are allowed check-in is on as well.
        return isFeatureSupported(SupportedFeatureKeys.CHECKIN_REDIRECT_TO_INTEG_SERVICE_IN_MOBILE) ||
                isFeatureSupported(SupportedFeatureKeys.RECORD_CHECK_IN_OUT)
    }
    
    /**
     * Check if deep link is allowed
     */
    fun isDeepLinkAllowed(): Boolean {
        // This uses the same key as the redirect half of the check-in check.
        return isFeatureSupported(SupportedFeatureKeys.CHECKIN_REDIRECT_TO_INTEG_SERVICE_IN_MOBILE)
    }
    
    // MARK: - Labels
    
    /**
     * Get "Open in <service>" label for a specific module source
     * @param moduleSource The name of the module to open
     * @return Formatted label with the module source filled in
     */
    fun openInServiceLabelForModule(moduleSource: String): String {
        // The caller's module name fills the label, not the current service's display name.
        return RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().OPEN_IN_INTEG_SERVICE, arrayOf(moduleSource))
    }
    
    /**
     * Get "Edit in <service>" label for a specific module source
     * @param moduleSource The name of the module to edit
     * @return Formatted label with the module source filled in
     */
    fun editInServiceLabelForModule(moduleSource: String): String {
        return RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().EDIT_IN_INTEG_SERVICE, arrayOf(moduleSource))
    }
    
    /**
     * Get "Open in <service>" label based on current integrated service
     */
    fun getOpenInServiceLabel(): String {
        return RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().OPEN_IN_INTEG_SERVICE, arrayOf(getServiceDisplayName()))
    }
    
    /**
     * Get "Edit in <service>" label based on current integrated service
     */
    fun getEditInServiceLabel(): String {
        return RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().EDIT_IN_INTEG_SERVICE, arrayOf(getServiceDisplayName()))
    }

    /**
     * Get a display name for the current service
     */
    fun getServiceDisplayName(): String {
        return when (getCurrentServiceName()) {
            ServiceName.ZCRM -> RIQStringsConstants.getInstance().TITLE_ZOHO_CRM
            ServiceName.ZBIGIN -> RIQStringsConstants.getInstance().TITLE_BIGIN
            ServiceName.ZRIQ_PLANNER -> RIQStringsConstants.getInstance().TITLE_ROUTEIQ_PLANNER
            // An unknown service falls back to the CRM title. The when is exhaustive, so any new
            // enum entry must get its own branch before this compiles.
            ServiceName.UNKNOWN -> RIQStringsConstants.getInstance().TITLE_ZOHO_CRM
        }
    }
}
