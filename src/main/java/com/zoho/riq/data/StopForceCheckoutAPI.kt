/*
 * Sends a forced stop check-out request and routes the result to a
 * DataSource.ForceCheckoutCallback. makeForceCheckout stores the callback and record id in fields,
 * posts the portal name, record id and stop id, and registers this object as the REST listener.
 * The response handlers read those fields back, so a second call made before the first response
 * arrives replaces the callback and record id that the first response will use. A success reply
 * passes the record id and parsed status to the callback, and every failure path reports an
 * ApiErrorCodes.
 */
package com.zoho.riq.data

import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.retrofitUtils.RestApiConstants
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

/**
 * API handler for stop forced checkout operation.
 * Implements ZMRestApiListener to handle callbacks directly.
 */
class StopForceCheckoutAPI : ZMRestApiListener {

    private val TAG = "StopForceCheckoutAPI"

    /**
     * Shared between the request and the asynchronous callbacks; it stays null until
     * makeForceCheckout runs, and the handlers then notify no one.
     */
    private var forceCheckoutCallback: DataSource.ForceCheckoutCallback? = null
    /**
     * Returned to the caller on success, so the caller can tell which record the check-out applied
     * to.
     */
    private var selectedRecordId: Long? = null

    fun makeForceCheckout(
        callback: DataSource.ForceCheckoutCallback,
        recordId: Long,
        stopId: Long
    ) {
        this.forceCheckoutCallback = callback
        this.selectedRecordId = recordId

        val bodyParams = HashMap<String, String>()
        bodyParams[Constants.PORTAL_NAME] = getPortalName()
        bodyParams[Constants.RECORD_ID] = recordId.toString()
        bodyParams["stop_id"] = stopId.toString()

        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_API_CALL,
            " --->$TAG<--- makeForceCheckout() ~ recordId: $recordId, stopId: $stopId"
        )

        // The response comes back as a string, and this object receives it through
        // onApiCallSuccess or onApiCallFailure.
        DataRequestManager.getInstance().onApiCallCreate(
            ZMRequestMethod.POST,
            "stop_force_check_out",
            RestApiConstants.getUrlPath("stop_force_check_out"),
            bodyParams,
            HashMap(),
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    override fun onApiCallSuccess(
        statusCode: Int,
        resultContent: Any?,
        callType: String?,
        responseType: ZMRetrofitReturnType?
    ) {
        val content = resultContent.toString()
        // HTTP 200 alone is not enough; the body must also pass successFailureCheck, otherwise the
        // reply is handled as a failure.
        val parsed = statusCode == 200 &&
                DataParser.successFailureCheck(content)

        if (parsed) {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_API_SUC,
                " --->$TAG<--- forceCheckoutSuccessCallback() --->"
            )
            forceCheckoutCallback?.forceCheckoutSuccessCallback(
                selectedRecordId,
                DataParser.parseResponseForStatus(content)
            )
        } else {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_API_FAIL,
                " --->$TAG<--- forceCheckoutFailureCallback() --->${content}"
            )
            // Prefers the server's parsed error details; when the body cannot be parsed, a generic
            // error carrying the HTTP status code is sent instead.
            val errors = DataParser.checkinFailureParsing(content)
            if (errors != null) {
                forceCheckoutCallback?.forceCheckoutFailureCallback(errors)
            } else {
                forceCheckoutCallback?.forceCheckoutFailureCallback(
                    ApiErrorCodes(statusCode, "FAILED", "An error occurred")
                )
            }
        }
    }

    override fun onApiCallFailure(
        errorCode: Int,
        errorMessage: Any?,
        callType: String?,
        throwable: Throwable?
    ) {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_API_FAIL,
            " --->$TAG<--- onApiCallFailure() ~ errorCode: $errorCode"
        )
        // Transport-level failures always produce a generic error carrying only the error code.
        forceCheckoutCallback?.forceCheckoutFailureCallback(
            ApiErrorCodes(errorCode, "FAILED", "An error occurred")
        )
    }

    /**
     * The portal preference is keyed per user by the zuid prefix, and it falls back to an empty
     * string when nothing is stored.
     */
    private fun getPortalName(): String {
        return SharedPrefUtil.getString(
            AppUtil.getZuId() + "_" + Constants.Companion.PORTAL_CHOSE
        ) ?: ""
    }
}
