/*
 * Fetches visit outcome settings with a GET request that carries the org id as a header, and
 * reports the result to the caller's callback. The request is sent with this object as listener,
 * so the response comes back through onApiCallSuccess or onApiCallFailure. A 200 response that
 * passes DataParser.successFailureCheck and holds the config object is parsed, cached and sent to
 * the success callback; otherwise the failure callback is called.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRequestManager
import com.zoho.riq.data.DataSource
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.retrofitUtils.RestApiConstants
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import org.json.JSONObject

class VisitOutcomeSettingsApi: ZMRestApiListener {
    /**
     * Only the latest callback is kept, so a second fetch made before the first response replaces
     * it, and both responses then report to the second callback.
     */
    private var callback: DataSource.GetVisitOutcomeSettingsCallback? = null
    private val TAG = "VisitOutcomeSettingsApi"

    /**
     * Reads the org id stored under the current zuid joined by an underscore to
     * Constants.RIQ_ORG_ID_PREF, and returns an empty string when nothing is stored.
     */
    fun getPortalID(): String {
        var portalID: String = ""
        if (SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.RIQ_ORG_ID_PREF) != null) {
            portalID = SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.RIQ_ORG_ID_PREF)!!
        }
        return portalID
    }

    fun fetchVisitOutcomeSettings(callback: DataSource.GetVisitOutcomeSettingsCallback) {
        this.callback = callback

        val header = HashMap<String, String>()
        header.put( "z-riq-org" , getPortalID() )

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
            " --->${TAG}<--- fetchVisitOutcomeSettings() > portalID for header: ${getPortalID()}")

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
            " --->${TAG}<--- fetchVisitOutcomeSettings() > portalID for header: ${header.get("z-riq-org")}")

        val query = HashMap<String, String>()
        val api_name = "get_visit_outcome_settings"


        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL,
            " --->${TAG}<--- fetchVisitOutcomeSettings() > visit_outcome_config_get_api_start")
        // Asks for a STRING result, which onApiCallSuccess turns into text with toString.
        DataRequestManager.getInstance().onApiCallCreate(
            ZMRequestMethod.GET,
            api_name,
            RestApiConstants.getUrlPath(api_name),
            query,
            header,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    override fun onApiCallSuccess(statusCode: Int, resultContent: Any?, callType: String?, responseType: ZMRetrofitReturnType?) {
        val status = statusCode
        val content = resultContent.toString()

        if (status == 200 && DataParser.successFailureCheck(content)) {
            RouteIQLogger.log(4, RouteIQLogger.RIQ_API_SUC,
                " --->${TAG}<--- visit_outcome_config_get_api_success $content")

            // Extract visit_outcome_config from the response
            val jsonObject = JSONObject(content)
            val visitOutcomeConfigObj = jsonObject.optJSONObject(Constants.VISIT_OUTCOME_CONFIG)

            // The success callback returns Unit, so the safe-call result is non-null exactly when
            // a callback is set, which lets the early return skip the failure path.
            if (visitOutcomeConfigObj != null) {
                // Parse the config
                val config = VisitOutcomeSettingsParser.parse(visitOutcomeConfigObj)

                // Cache settings
                VisitOutcomeSettingsParser.cacheSettings(config)

                // Notify callback; without a callback fall through to the failure log
                if (callback?.fetchVisitOutcomeSettingsSuccessCallback(config) != null) return
            }
            // Reached when the config object is absent or no callback is set; the error comes from
            // DataParser.failureCheck, or from a fallback built from the HTTP status when that
            // returns null.
            RouteIQLogger.log(4, RouteIQLogger.RIQ_API_FAIL,
                " --->${TAG}<--- visit_outcome_config object missing in response")
            callback?.fetchVisitOutcomeSettingsFailureCallback(
                DataParser.failureCheck(content) ?: ApiErrorCodes(status, "FAILED", "visit_outcome_config missing")
            )
        } else {
            RouteIQLogger.log(4, RouteIQLogger.RIQ_API_FAIL,
                " --->${TAG}<--- visit_outcome_config_get_api_failure")
            // For example, status 500 with a null failureCheck result yields ApiErrorCodes(500,
            // "FAILED", "Unknown error").
            callback?.fetchVisitOutcomeSettingsFailureCallback(
                DataParser.failureCheck(content) ?: ApiErrorCodes(status, "FAILED", "Unknown error")
            )
        }
    }

    override fun onApiCallFailure(errorCode: Int, errorMessage: Any?, callType: String?, throwable: Throwable?) {
        RouteIQLogger.log(4, RouteIQLogger.RIQ_API_FAIL,
            " --->${TAG}<--- onApiCallFailure() ~ errorCode: $errorCode")
        // Failures from the request layer pass on only the error code, and the description fields
        // are fixed strings.
        callback?.fetchVisitOutcomeSettingsFailureCallback(ApiErrorCodes(errorCode, "Api failed", "------ unknown"))
    }

    companion object
}
