/*
 * Maps each of the two integration targets to the deep-link scheme, package id, display title and
 * Play Store link for that app, each picked by an exhaustive when over the enum constants.
 */
package com.zoho.riq.util.enumfiles

import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants

enum class IntegServiceAppTarget(val serviceName: String) {
    CRM("CRM"),
    BIGIN("Bigin");

    fun getScheme(): String = when (this) {
        CRM -> "zohocrm://?"
        BIGIN -> "zohobigin://?"
    }

    fun getAppId(): String = when (this) {
        CRM -> "com.zoho.crm"
        BIGIN -> "com.zoho.bigin"
    }

    fun getAppName(): String = when (this) {
        CRM -> RIQStringsConstants.instance.TITLE_ZOHO_CRM
        BIGIN -> RIQStringsConstants.instance.TITLE_BIGIN
    }

    fun getPlayStoreUrl(): String = when (this) {
        CRM -> Constants.CRM_APP_PLAY_STORE_URL
        BIGIN -> Constants.BIGIN_APP_PLAY_STORE_URL
    }

    companion object {

        fun resolveFromBaseService(): IntegServiceAppTarget {
            // Only ZBIGIN selects BIGIN; every other current service name falls back to CRM.
            return when (RouteIQServiceConfig.getCurrentServiceName()) {
                RouteIQServiceConfig.ServiceName.ZBIGIN -> BIGIN
                else -> CRM
            }
        }
    }
}
