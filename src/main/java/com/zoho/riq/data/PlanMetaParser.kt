/*
 * Turns a plan JSON payload into a PlanMeta. Plan identity, feature list, route stop limit,
 * postpaid settings, trial and payment details, integration service entries, add-on credits and
 * store info are each read with fallbacks, so missing keys give defaults rather than exceptions.
 * The postpaid config is parsed before the add-on credits because the credit balances depend on
 * it. Parsing also writes shared state: the plan id goes to shared preferences, and the CRM-paid
 * and store-access flags go to AppUtil.
 */
package com.zoho.riq.data

import com.zoho.riq.meta.PlanMeta.model.AddOnCredit
import com.zoho.riq.meta.PlanMeta.model.AddOnCreditType
import com.zoho.riq.meta.PlanMeta.model.IntegServicePlanInfo
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.meta.PlanMeta.model.PostpaidConfig
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import org.json.JSONArray
import org.json.JSONObject

object PlanMetaParser {

    /**
     * Convenience overload; a malformed string makes the JSONObject constructor throw before any
     * parsing happens.
     */
    fun parseToPlan(jsonString: String): PlanMeta {
        return parseToPlan(JSONObject(jsonString))
    }

    fun parseToPlan(json: JSONObject): PlanMeta {
        // An empty or missing string id falls back to the integer form, so an absent id becomes
        // "0" rather than an empty string.
        val planID: String = json.optString(PLAN_ID).ifEmpty {
            json.optInt(PLAN_ID, 0).toString()
        }
        val planName: String = json.optString(PLAN_NAME, "")

        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            " ---><---  parseToPlan() >  planID --> $planID --- planName --> $planName"
        )

        val plan = PlanMeta()
        plan.planId = planID
        plan.planName = planName
        // Side effect: every parse overwrites the stored plan id, even when the id was absent and
        // defaulted to "0".
        SharedPrefUtil.put(Constants.PLAN_ID_PREF, planID)

        //features
        plan.supportedFeatures = DataParser.getArrayListfromJsonObject(json, SUPPORTED_FEATURES)

        //route configs
        val configurations: JSONObject? = json.optJSONObject(CONFIGURATIONS)
        val routeConfigs: JSONObject? = configurations?.optJSONObject(ROUTE_CONFIGS)
        // The stop limit is tried as a number, then as a numeric string, and falls back to
        // WAYPOINT_EXCEED_COUNT_CONSTANT when the key is absent or unparsable.
        val maxStopsPerRoute = if (routeConfigs?.has(MAX_STOPS_PER_ROUTE) == true) {
            routeConfigs.optInt(MAX_STOPS_PER_ROUTE, -1).takeIf { it != -1 }
                ?: routeConfigs.optString(MAX_STOPS_PER_ROUTE).toIntOrNull() ?: WAYPOINT_EXCEED_COUNT_CONSTANT
        } else {
            WAYPOINT_EXCEED_COUNT_CONSTANT
        }

        plan.maxStopsPerRoute = maxStopsPerRoute

        //post paid configs
        val postPaidConfigs = configurations?.optJSONObject(POST_PAID_CONFIGS) ?: JSONObject()
        plan.postpaidConfig = getPostPaidConfigs(postPaidConfigs)

        //Details
        val details: JSONObject = json.optJSONObject(DETAILS) ?: JSONObject()
        val isExpired: Boolean = details.optBoolean(EXPIRED, false)
        val isExtendTrialSupported: Boolean = details.optBoolean(EXTEND_TRIAL_SUPPORTED, false)
        val isPaid: Boolean = details.optBoolean(PAID, false)
        // The -1 sentinel marks "not an int", so the string form is parsed next; a value readable
        // in neither form becomes 0 days.
        val planRemainingDays: Int = details.optInt(PLAN_REMAINING_DAYS, -1).takeIf {
            it != -1
        } ?: details.optString(PLAN_REMAINING_DAYS).toIntOrNull() ?: 0
        val isTrialEnabled: Boolean = details.optBoolean(TRIAL_ENABLED, false)
        val isPreviouslyPaid: Boolean = details.optBoolean(IS_PREV_PAID, false)
        plan.expired = isExpired
        plan.isExtentedTrialSupported = isExtendTrialSupported
        plan.isPreviouslyPaid = isPreviouslyPaid
        plan.trialEnabled = isTrialEnabled
        plan.planRemainingDays = planRemainingDays
        plan.paid = isPaid

        //Integservice
        plan.integServicePlanInfos = getIntegServiceInfos(json.optJSONArray(INTEG_SERVICE_PLAN_INFO))

        //Addon credits
        val addonsArray: JSONArray? = json.optJSONArray(ADDONS)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," ---><---  parseToPlan() > plan.postpaidConfig  --> ${plan.postpaidConfig}")
        // The postpaid config parsed above drives the postpaid balances and thresholds computed
        // for each credit.
        plan.addOnCredits = getAddOnCredits(addonsArray, plan.postpaidConfig).toMutableMap()

        //Store info
        val storeInfo: JSONObject = json.optJSONObject(STORE_INFO) ?: JSONObject()
        val paymentsUrl: String = storeInfo.optString(PAYMENTS_URL, "")
        val storeAccessAllowed: Boolean = storeInfo.optBoolean(STORE_ACCESS_ALLOWED, false)
        // Mirrors the flag into global AppUtil state as well as into the returned plan.
        AppUtil.isStoreAccessAllowed = storeAccessAllowed
        plan.storeAccessAllowed = storeAccessAllowed
        plan.paymentsUrl = paymentsUrl

        return plan
    }

    /**
     * Empty limit strings are stored as null rather than "", so callers can tell an unset limit
     * from a set one.
     */
    private fun getPostPaidConfigs(json: JSONObject): PostpaidConfig {
        val isOptionEnabled: Boolean = json.optBoolean("is_enabled", false)
        val maxACLimit: String? = json.optString("max_ac_limit").takeIf { it.isNotEmpty() }
        val maxRTCLimit: String? = json.optString("max_rtc_limit").takeIf { it.isNotEmpty() }
        val postpaidConfig = PostpaidConfig(isOptionEnabled)
        postpaidConfig.maxACLimits = maxACLimit
        postpaidConfig.maxRTCLimits = maxRTCLimit
        return postpaidConfig
    }

    /**
     * Entries that are not objects, or that lack a name or org id, are dropped; a null array gives
     * an empty list.
     */
    private fun getIntegServiceInfos(jsonArray: JSONArray?): List<IntegServicePlanInfo> {
        jsonArray ?: return emptyList()
        val integServicePlanInfos: MutableList<IntegServicePlanInfo> = mutableListOf()

        for (i in 0 until jsonArray.length()) {
            val integServicePlanInfoJSON = jsonArray.optJSONObject(i) ?: continue
            val name: String? = integServicePlanInfoJSON.optString("integ_service_name").takeIf { it.isNotEmpty() }
            val orgID: String? = integServicePlanInfoJSON.optString("integ_service_org_id").takeIf { it.isNotEmpty() }
            if( name == null || orgID == null ) continue

            val integServicePlanInfo = IntegServicePlanInfo(name, orgID)

            RouteIQLogger.log(0, "TAG"," ---><---  getIntegServiceInfos() > name  --> $name --- orgID --> $orgID")

            // Only the entry whose org id matches the current CRM org has its plan_info read;
            // other entries keep null plan details.
            if( AppUtil.zcrmOrgId == orgID ){
                val planInfoJSON: JSONObject? = integServicePlanInfoJSON.optJSONObject("plan_info")
                if (planInfoJSON != null) {
                    integServicePlanInfo.planName = planInfoJSON.optString("plan_name").takeIf { it.isNotEmpty() }
                    integServicePlanInfo.isPaid = planInfoJSON.optBoolean("is_paid")
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," ---><---  getIntegServiceInfos() > integServicePlanInfo.planName  --> ${integServicePlanInfo.planName} --- integServicePlanInfo.isPaid --> ${integServicePlanInfo.isPaid}")
                    // The global CRM-paid flag changes only when a matching entry has plan_info.
                    // It is true only for an explicit is_paid of true, and a later matching entry
                    // overrides an earlier one.
                    AppUtil.isCRMPaid = integServicePlanInfo.isPaid == true
                }
            }
            integServicePlanInfos.add(integServicePlanInfo)
        }
        return integServicePlanInfos
    }

    /**
     * Builds one AddOnCredit per credit type. Entries are skipped when they are not objects, when
     * "available" is missing or not an integer, or when the type is not recognised.
     */
    private fun getAddOnCredits(
        jsonArray: JSONArray?,
        postpaidConfig: PostpaidConfig? = null
    ) : Map<AddOnCreditType, AddOnCredit> {
        jsonArray ?: return emptyMap()

        val map: MutableMap<AddOnCreditType, AddOnCredit> = mutableMapOf()

        for (i in 0 until jsonArray.length()) {
            val json = jsonArray.optJSONObject(i) ?: continue
            val type: String? = json.optString("type").takeIf { it.isNotEmpty() }
            val creditType = AddOnCreditType.getValue(type)
            // A missing string id falls back to the integer id, giving "0" when neither form is
            // present.
            val id: String? = json.optString("id").takeIf { it.isNotEmpty() } ?: json.optInt("id").toString()
            val availableCredits: String? = json.optString("available").takeIf { it.isNotEmpty() }

            val prepaidCreditsAvailable = availableCredits?.toIntOrNull() ?: continue
            if( id == null || creditType == null) continue

            val addOnCredit = AddOnCredit(id, creditType, prepaidCreditsAvailable)
            addOnCredit.prepaidCreditsAvailable = prepaidCreditsAvailable

            //freeCredits
            val freeCreditAvailable = json.optJSONObject("free")
            freeCreditAvailable?.let {
                val freeCredits = it.optString("available", "0").toIntOrNull() ?: 0
                addOnCredit.freeAvailableCredits = freeCredits
                // Free credits are added to the prepaid count, so prepaidCreditsAvailable is the
                // total usable prepaid balance. For example, 10 available plus 5 free gives 15.
                addOnCredit.prepaidCreditsAvailable += freeCredits
            }

            //post paid configs
            val postPaidAvailable = json.optJSONObject("postpaid")
            postPaidAvailable?.let {
                val usedCredits = it.optString("used", "0").toIntOrNull() ?: 0
                addOnCredit.postpaidCreditsUsed = usedCredits
            }

            //setup post paid credits
            val isPostPaidEnabled: Boolean = postpaidConfig?.isEnabled == true
            // When postpaid is enabled, exhaustion is judged by the postpaid balance alone;
            // otherwise it is judged by the prepaid total.
            if (postpaidConfig != null && isPostPaidEnabled){
                val limit = when(addOnCredit.type){
                    AddOnCreditType.ADDRESS_CREDITS -> postpaidConfig.maxACLimitsValue
                    AddOnCreditType.ROUTE_CREDITS -> postpaidConfig.maxRTCLimitsValue
                    else -> 0
                }
                // Types other than address and route credits use a limit of 0, so any used credits
                // make the balance negative.
                val balance = limit.minus(addOnCredit.postpaidCreditsUsed ?: 0)
                addOnCredit.postpaidCreditsAvailable = balance

                // Example: a limit of 1000 with 995 used leaves a balance of 5, which is 0.5% and
                // formats as "0.5%". A limit of 200 with 50 used leaves 150, which is 75% and
                // formats as "75%". A balance of zero or below gives "0%".
                addOnCredit.postpaidThreshold = if (balance > 0) {
                    var percent = balance.toDouble() / limit * 100
                    // Whole percentages above 1, one decimal place below it
                    if (percent > 1) percent = Math.rint(percent)
                    val format = if (percent < 1) "%.1f%%" else "%.0f%%"
                    String.format(format, percent)
                } else {
                    "0%"
                }
                addOnCredit.isExhausted = balance <= 0
            }else{
                addOnCredit.isExhausted = addOnCredit.prepaidCreditsAvailable <= 0
            }

            // Keyed by type, so a later entry of the same type replaces an earlier one.
            map[creditType] = addOnCredit
        }
        return map
    }
}
