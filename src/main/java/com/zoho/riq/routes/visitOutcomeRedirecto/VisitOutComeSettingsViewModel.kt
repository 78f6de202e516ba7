/*
 * Starts a visit outcome settings fetch; on success it stores the redirect config through VOUtil
 * and logs it, and on failure it only logs. The response arrives later through the callback
 * object, which VisitOutcomeSettingsApi calls from its listener methods.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import com.zoho.riq.data.DataSource
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.RouteIQLogger

class VisitOutComeSettingsViewModel {

    private val visitOutcomeSettingsApi = VisitOutcomeSettingsApi()

    fun fetchVisitOutcomeSettings() {
        visitOutcomeSettingsApi.fetchVisitOutcomeSettings(object : DataSource.GetVisitOutcomeSettingsCallback {
            override fun fetchVisitOutcomeSettingsSuccessCallback(config: VisitOutcomeSettingsConfig) {
                RouteIQLogger.log(0, "RIQ_FLOW_LOGS",
                    "VO settings loaded: enabled=${config.isEnabled}")

                // store the redirect config, then read it back for logging
                VOUtil.setVORedirectConfig(config.voRedirectConfig)
                // Reading back goes through the JSON round trip, so a null redirect config comes
                // back null and nothing is logged for it.
                val redirectConfig = VOUtil.getVORedirectConfig()
                redirectConfig?.let {
                    RouteIQLogger.log(0, "RIQ_FLOW_LOGS",
                        "VO redirect config: type=${it.redirectType}, enabled=${it.isEnabled}")
                }
            }

            override fun fetchVisitOutcomeSettingsFailureCallback(apiErrorCode: ApiErrorCodes) {
                RouteIQLogger.log(0, "RIQ_FLOW_LOGS",
                    "VO settings failed: ${apiErrorCode.code} - ${apiErrorCode.description}")
            }
        })
    }
}
