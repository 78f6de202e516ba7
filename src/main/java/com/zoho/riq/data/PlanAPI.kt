/*
 * Fetches the plan for the currently chosen portal and returns the parsed PlanMeta through
 * DataSource.GetPlanCallBack. getPlan sends a GET through DataRequestManager with this object as
 * the ZMRestApiListener, so the result arrives in onApiCallSuccess or onApiCallFailure. On an
 * accepted response the raw body is cached in SharedPrefUtil under a per-user, per-portal key
 * before the plan object is parsed. The single getPlanCallBack field is overwritten by each
 * getPlan call, so one instance reports only to its most recent caller.
 */
package com.zoho.riq.data

import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.retrofitUtils.RestApiConstants
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

import java.util.HashMap

import org.json.JSONObject

class PlanAPI: ZMRestApiListener {

    private var getPlanCallBack: DataSource.GetPlanCallBack? = null

    private val TAG = "PlanAPI_REPO"

    /**
     * Looks up the key zuId + "_" + Constants.RIQ_ORG_ID_PREF and falls back to an empty string
     * when nothing is stored. For example, a zuId of 42 reads the key "42_" followed by that
     * constant.
     */
    fun getPortalID(): String {
        return if (SharedPrefUtil.getString(AppUtil.zuId+"_"+Constants.RIQ_ORG_ID_PREF)!=null) SharedPrefUtil.getString(AppUtil.zuId+"_"+Constants.RIQ_ORG_ID_PREF)!! else ""
    }

    fun getPlan(callBack: DataSource.GetPlanCallBack){

        val requestHeaderMap = HashMap<String, String> ()
        // The portal id travels as the z-riq-org header; if no id is stored, the header is sent
        // with an empty value.
        requestHeaderMap["z-riq-org"] = getPortalID()

        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- getPlan() > portalID for header: ${getPortalID()}")
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- getPlan() > portalID for header: ${requestHeaderMap["z-riq-org"]}")

        val requestQueryMap = HashMap<String, String> ()
        requestQueryMap[Constants.INTEG_SERVICE_PLAN_INFO_NEEDED] = "true"

        // "plan_fetch_1.1" is passed both as the call type and as the key RestApiConstants uses to
        // resolve the URL path. The STRING return type is why onApiCallSuccess treats
        // resultContent as text.
        DataRequestManager.getInstance().onApiCallCreate(ZMRequestMethod.GET,
            "plan_fetch_1.1", RestApiConstants.getUrlPath("plan_fetch_1.1"), requestQueryMap, requestHeaderMap, this, ZMRetrofitReturnType.STRING)
        getPlanCallBack = callBack
    }

    override fun onApiCallSuccess(statusCode: Int, resultContent: Any?, callType: String?, responseType: ZMRetrofitReturnType?) {
        val resultContentString = resultContent.toString()
        // Success needs both HTTP 200 and DataParser.successFailureCheck accepting the body; a 200
        // whose body fails that check still takes the failure branch.
        if(statusCode == 200 && DataParser.successFailureCheck(resultContentString)){
            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC," --->$TAG<---   fetchPlanSuccessCallback() ---> ")
            // The key is zuId, the stored PORTAL_CHOSE value and Constants.RIQ_PLAN_IN_PREF joined
            // by underscores. Caching happens before the plan object is checked, so a body without
            // one is still stored.
            SharedPrefUtil.put(AppUtil.zuId+"_"+ SharedPrefUtil.getString(AppUtil.zuId+"_"+Constants.PORTAL_CHOSE)+"_"+Constants.RIQ_PLAN_IN_PREF, resultContentString)
            val planJSONObject = JSONObject(resultContentString).optJSONObject(Constants.PLAN)
            var planMetaParseResponse: PlanMeta
            // A body lacking a Constants.PLAN object is reported as a failure, using the error
            // DataParser.failureCheck extracts from that same body.
            if(planJSONObject!=null) {
                planMetaParseResponse = PlanMetaParser.parseToPlan(planJSONObject)
                getPlanCallBack?.fetchPlanSuccessCallback(planMetaParseResponse)
            }
            else getPlanCallBack?.fetchPlanFailureCallback(DataParser.failureCheck(resultContentString)!!)
        }
        else{
            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL," --->$TAG<---   fetchPlanFailureCallback() ---> ")
            getPlanCallBack?.fetchPlanFailureCallback(DataParser.failureCheck(resultContentString)!!)
        }
    }

    override fun onApiCallFailure(errorCode: Int, errorMessage: Any?, callType: String?, throwable: Throwable?) {
        // Transport failures wrap the numeric error code and the listener's errorMessage into an
        // ApiErrorCodes with the fixed text "Api failed".
        getPlanCallBack?.fetchPlanFailureCallback(ApiErrorCodes(errorCode, "Api failed", "------ errorMessage-> $errorMessage"))
    }

}

/**
 * These are top-level constants, so they are visible across this package without a class
 * qualifier.
 */
const val IS_PREV_PAID = "is_previously_paid"
const val EXTEND_TRIAL_SUPPORTED = "extend_trial_supported"
const val TRIAL_ENABLED = "trial_enabled"
const val PLAN_REMAINING_DAYS = "plan_remaining_days"

const val PLAN_ID = "plan_id"
const val PLAN_NAME = "plan_name"
const val DETAILS = "details"
const val SUPPORTED_FEATURES = "supported_features"
const val EXPIRED = "expired"
const val PAID = "paid"
const val CONFIGURATIONS = "configurations"
const val ROUTE_CONFIGS = "route_configs"
const val POST_PAID_CONFIGS = "postpaid_configs"
const val MAX_STOPS_PER_ROUTE = "max_stops_per_route"
const val STORE_INFO = "store_info"
const val PAYMENTS_URL = "payments_url"
const val STORE_ACCESS_ALLOWED = "store_access_allowed"
const val INTEG_SERVICE_PLAN_INFO = "integ_service_plan_info"
const val ADDONS = "addons"
const val UPGRADE_OPTIONS = "upgrade_options"
const val ISPAID = "is_paid"

/**
 * This is the only Int among these top-level constants; the others are String keys.
 */
const val WAYPOINT_EXCEED_COUNT_CONSTANT = 25
