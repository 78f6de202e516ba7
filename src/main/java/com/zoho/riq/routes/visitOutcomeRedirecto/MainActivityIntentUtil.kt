/*
 * Reacts to a deep link returning from the CRM app. It stamps a redirect time for the stop of the
 * pending callback, then shows a toast chosen by the intent's "crmSaveRecordStatus" extra. State
 * passes through VORedirectCallbackHandler, whose single stored callback is consumed here before
 * any new one is written. As a result, the online branch reads back exactly the meta it has just
 * saved.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import android.app.Activity
import android.content.Intent

import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * Handles redirect callbacks arriving via deep link.
 */
object MainActivityIntentUtil {

    /**
     * Processes the deep link data of [intent], shows the saved status reported by the CRM app
     * and resets the activity's intent afterwards.
     */
    fun handleIntent(activity: Activity, intent: Intent?) {
        if(intent == null) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- RIQRecordDetailsFragment - handleIntent called with null intent in RoutesFragment --->")
            return
        }
        RouteIQLogger.log(0, "RIQ_DATA","<--- RIQRecordDetailsFragment - handleIntent called in RoutesFragment --->")
        intent.apply {
            val dataUri = intent.data
            val metaURI =  intent.data
            val scheme = metaURI?.scheme
            // The scheme only affects logging; the steps below run for any intent whose data URI
            // is non-null, whatever its scheme.
            if(scheme == "zriq") {
                RouteIQLogger.log(0, "RIQ_DATA","<--- RIQRecordDetailsFragment - handleIntent called with zriq scheme in RoutesFragment --->")
            }
            RouteIQLogger.log(0, "RIQ_DATA","<--- RIQRecordDetailsFragment - From deep link intent uriData ---> $dataUri")

            // Without a data URI nothing is consumed or shown, though the activity's intent is
            // still reset afterwards.
            dataUri?.let {
                val savedStatusFromCRMApp = intent.getStringExtra("crmSaveRecordStatus")
                // Consuming empties the stored callback, so it can be read only once; its stop ID
                // keys the redirect time kept in memory.
                val currentCallback = VORedirectCallbackHandler.consumePendingCallback()
                if(currentCallback != null) {
                    VORedirectCallbackHandler.saveVORedirectTime(currentCallback.stopID)
                }else{
                    RouteIQLogger.log(0, "RIQ_DATA","<--- RIQRecordDetailsFragment - From deep link intent metaURI is null when trying to save redirect time --->")
                }
                RouteIQLogger.log(0, "RIQ_DATA","<--- RIQRecordDetailsFragment - From deep link intent savedStatusFromCRMApp ---> $savedStatusFromCRMApp ")
                // A missing extra becomes the string "null" here, which matches neither raw value,
                // so no toast appears; the same holds for any unknown status.
                when(savedStatusFromCRMApp.toString()) {
                    CRMSavedStatus.ONLINE_SAVED.rawValue -> {
                        // If the URI yields no meta, a placeholder built from empty strings and -1
                        // is used, still marked as an online save.
                        val metaFromUri  =
                            VORedirectCallbackHandler.parseCallbackUri(dataUri)?.copy(savedStatus = CRMSavedStatus.ONLINE_SAVED) ?: VORedirectCallbackMeta("","",-1,null,false,CRMSavedStatus.ONLINE_SAVED)
                        VORedirectCallbackHandler.savePendingCallback(metaFromUri)
                        // Reading back goes through the stored JSON form; if that parses to null,
                        // no toast is shown.
                        val metaFromUri2  = VORedirectCallbackHandler.consumePendingCallback()
                        RouteIQLogger.log(0, "RIQ_DATA","<--- RIQRecordDetailsFragment - From deep link intent metaFromUri after saving to pending callback and consuming metaFromUri---> $metaFromUri2  ")
                        metaFromUri2?.let {
                            RouteIQLogger.log(0, "RIQ_DATA","<--- RIQRecordDetailsFragment - From deep link intent metaFromUri.savedStatus ---> ${metaFromUri2.savedStatus} , ${metaFromUri2.isCheckoutFlow}, ${metaFromUri2.savedStatus}")
                            // Checkout-flow callbacks get their own success text; all others get
                            // the plain one.
                            if(metaFromUri2.isCheckoutFlow){
                                ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT)
                            }else{
                                ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.VISIT_OUTCOME_REDIRECT_SAVED)
                            }
                        }
                    }
                    // An offline save in the CRM app shows a warning instead, with the CRM name
                    // filled into both placeholders of the message.
                    CRMSavedStatus.OFFLINE_SAVED.rawValue -> {
                        ToastUtil.displayWarningMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VISIT_OUTCOME_SAVED_OFFLINE_IN_ZOHO_CRM,RIQStringsConstants.instance.ZOHO_CRM,RIQStringsConstants.instance.ZOHO_CRM))
                    }
                }
            }



            // Detach the processed data from the intent.
            activity.intent = Intent()
        }
    }
}
