/*
 * Sends every backend request the app makes and routes each response back to the screen that asked
 * for it. Each public request method stores the caller's DataSource callback in a field, builds
 * parameters through APIUtil, sometimes starts an AppticsUtil timing, and passes a call-type
 * string to onApiCallCreate. onApiCallCreate gets an OAuth token from IAMOAuth2SDK, adds headers,
 * resolves the domain and sends the request through ZMRestApiUtil with this object as the
 * listener. The library then calls onApiCallSuccess or onApiCallFailure with the same call-type
 * string, and a when block on that string picks the DataParser method and the stored callback.
 * Callbacks, selectedModuleId, selectedRecordId, fetchType and trackId are plain fields, so a
 * response is handled with the values left by the most recent request that set them, and most
 * requests include the portal name saved for the current user.
 */
package com.zoho.riq.data

import android.text.TextUtils
import android.view.View
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRestApiUtil
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.retrofitUtils.RestApiConstants
import com.zoho.riq.routes.model.ExportFormat
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQFavoritePlaceDialogFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.APIUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.net.SocketTimeoutException
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

// Holds the callback references, the selected ids and the track id,
// and the lookups for the saved portal name and RIQ org ID.
class DataRepository : ZMRestApiListener {
    /**
     * Included in every log message this class writes, so request, token and response logs for one
     * call can be matched by searching for this prefix.
     */
    private val TAG = "DataRepository-APICALL"

    /**
     * Each callback field holds the listener of the latest request of its kind. A new request of
     * the same kind replaces it, and the response handlers read the field when the response
     * arrives, not when the request was sent.
     */
    private var createPortalCallBack: DataSource.CreatePortalCallBack? = null
    private var updatePortalCallBack: DataSource.UpdatePortalCallBack? = null
    private var getPortalsCallBack: DataSource.GetPortalsCallBack? = null
    private var deletePortalCallBack: DataSource.DeletePortalCallBack? = null

    //ASSIGN CALL BACKS

    private var getModuleRecordsCallBack: DataSource.GetModuleRecordsCallBack? = null
    /**
     * Reached only from the records_fetch branch when fetchType equals
     * RECORD_FETCH_TYPE_ENTITYDETAIL, because record details share the records_fetch call type
     * with listings, bulk, near-me, diary and colour-view fetches.
     */
    private var getRecordDetailsCallBack: DataSource.GetRecordDetailsCallBack? = null

    private var deleteRecordsCallBack: DataSource.DeleteRecordsCallBack? = null
    /**
     * Set by fetchReports. The records_fetch response reaches it only when the fetchType passed to
     * fetchReports equals RECORD_FETCH_TYPE_MAPPABLEBULK, and the result is parsed with
     * parseAllBulkRecordsResult against selectedModuleId.
     */
    private var getModuleAllBulkRecordsCallBack: DataSource.GetModuleAllBulkRecordsCallBack? = null

    /**
     * Set by fetchSavedFilters and answered with DataParser.parseSavedFilters on success.
     */
    private var getSavedFiltersCallback: DataSource.GetSavedFiltersCallback? = null

    /**
     * Used on both paths: onApiCallSuccess for parsed module metadata, and onApiCallFailure for -1
     * and other error codes, where it is checked for null first.
     */
    private var getModulesViewCallBack: DataSource.GetModulesViewCallBack? = null

    /**
     * Set by fetchUsers. A failure reported through onApiCallFailure always carries fixed
     * network-failure text, whatever the error code.
     */
    private var getUsersViewCallBack: DataSource.GetUsersViewCallBack? = null



    /**
     * Called with safe calls in both outcomes, so a record_lookup response that arrives with no
     * listener registered is ignored.
     */
    private var lookupRecordCallBack: DataSource.LookupRecordCallBack? = null

    /**
     * Called with safe calls in both handlers. A places_search response with no listener
     * registered is skipped, while the records and owners searches below dereference their fields
     * directly.
     */
    private var placesSearchCallback: DataSource.PlacesSearchCallback? = null
    /**
     * Shared by searchRecords and both searchRecordsWithAddress overloads, which all send the
     * records_search call type. The latest of them receives the response.
     */
    private var recordsSearchCallback: DataSource.RecordsSearchCallback? = null
    /**
     * Set by searchOwner. Its success is parsed with parseUserMeta, the same parser users_view
     * uses.
     */
    private var ownersSearchCallback: DataSource.OwnersSearchCallback? = null

    /**
     * Set by addSampleData and given the result of DataParser.parseSampleDataResult on success.
     */
    private var addSampleDataCallback: DataSource.GetSampleDataAddCallback? = null

    /**
     * Receives HomePageRedirection outcomes. On a transport failure it gets errorMessage when the
     * library supplied a String, otherwise the fixed text "Network failed".
     */
    private var zCRMUserCheckCallback: DataSource.ZCRMUserCheckCallback? = null

    /**
     * Set by fetchFavouritePlacesRecords. Its success callback also receives selectedModuleId,
     * which that method stores just before sending.
     */
    private var getFavouritePlacesRecordsCallBack: DataSource.GetFavouritePlacesRecordsCallBack? = null
    private var addFavouritePlacesRecordsCallBack: DataSource.AddFavouritePlacesRecordsCallBack? = null
    private var updateFavouritePlacesRecordsCallBack: DataSource.UpdateFavouritePlacesRecordsCallBack? = null
    private var deleteFavouritePlacesAddressRecordCallBack: DataSource.DeleteFavouritePlacesRecordsCallBack? = null


    /**
     * Name to save as the chosen portal once a portal_update succeeds. updatePortal sets it and
     * nothing clears it afterwards; a null value leaves the saved choice as it was.
     */
    private var editedCurrentPortalName: String?=null
    /**
     * Set by getExtendTrial. Success passes the raw response text, and onApiCallFailure checks it
     * for null before reporting.
     */
    private var getExtendTrialCallback: DataSource.GetExtendTrialCallBack? = null

    /**
     * Set by fetchRouteRecords. Both handlers tolerate a null field here, the success handler
     * through safe calls and the failure handler through an explicit check.
     */
    private var getRoutesRecordsCallBack: DataSource.GetRoutesRecordsCallBack?=null
    /**
     * Set by fetchRouteRecordsDetails. The route detail response is parsed with
     * parseRouteRecordsListing, the parser shared by most route edit responses.
     */
    private var getRoutesRecordDetailCallBack: DataSource.GetRoutesRecordDetailCallBack? = null
    private var getRoutesCreateCallback: DataSource.GetRoutesCreateCallBack? = null
    private var getRoutesDeleteUpdateCallback: DataSource.GetRoutesDeleteUpdateCallBack? = null

    /**
     * Shared by addWayPoint and addToExistingRoute, which both send route_waypoint_add_update.
     */
    private var getRoutesAddUpdateCallback: DataSource.GetRoutesAddUpdateCallBack? = null
    private var getRoutesEditUpdateCallback: DataSource.GetRoutesEditUpdateCallBack? = null
    private var getRoutesAlterWaypointPositionCallBack: DataSource.GetRoutesAlterWaypointPositionCallBack? = null
    /**
     * Set by both fetchDiaryRecords overloads and reached from records_fetch only when fetchType
     * equals FETCH_TYPE_DIARY.
     */
    private var getDiaryCallBack: DataSource.GetDiaryCallBack?=null
    private var getDiaryPolylineCallBack: DataSource.GetDiaryPolylineCallback?=null
    /**
     * Used by makeRecordCheckin's check_in call type, which is separate from the stop_check_in and
     * stop_check_out calls below.
     */
    private var getRecordCheckinCallBack: DataSource.RecordCheckinCallBack?=null
    /**
     * The visit-outcome callbacks are the only ones whose requests get the org-id header and path
     * rewrite in onTokenFetchComplete.
     */
    private var getVisitOutcomeCallBack: DataSource.GetVisitOutcomeFieldsCallBack? = null
    private var updateVisitOutcomeFieldsCallBack: DataSource.UpdateVisitOutcomeFieldsCallBack? = null
    /**
     * Stop check-in and check-out failures are parsed with DataParser.checkinFailureParsing
     * instead of failureCheck.
     */
    private var getCheckinCallBack: DataSource.CheckinCallBack? = null
    private var getCheckoutCallBack: DataSource.CheckoutCallBack? = null
    /**
     * Set by updateMetricSystem for the settings_update call. The matching read goes through
     * getDistanceUnitCallBack below with settings_fetch.
     */
    private var getUpdateDistanceUnitCallBack: DataSource.UpdateDistanceUnitCallBack? = null

    /**
     * Both settings callbacks receive the result of parseSettingsResponse, so the fetch and the
     * update hand their callers the same shape.
     */
    private var getDistanceUnitCallBack: DataSource.GetDistanceUnitCallBack? = null
    /**
     * Set by getRecordsByDate. That method may register it without sending anything when no portal
     * name is saved.
     */
    private var getHomeTabRecordsOnDateCallBack: DataSource.GetHomeTabRecordsOnDateCallBack? = null
    private var getHomeTabRecordsExistOnDateListCallBack: DataSource.GetHomeTabRecordsExistOnDateListCallBack? = null



    /**
     * Read once when the repository is built and sent as the user-agent header on every request,
     * including a retry with a retained token.
     */
    private val userAgent = AppUtil.getUserAgent()
    /**
     * Module id of the latest request that set it. Listing, search, places, bulk, near-me,
     * colour-view and favourite responses are parsed against it, and route_records_fetch requires
     * it to be non-null.
     */
    private var selectedModuleId: Long? = null
    private var selectedDefModuleId: Int? = null
    /**
     * Set by makeRouteStart, makeCheckin, makeCheckout and makeRecordCheckin and passed back with
     * their success results, so the caller learns which record the response is about.
     */
    private var selectedRecordId: Long? = null
    /**
     * Module id used for favourite place add and delete. Both methods store the argument here and
     * then require it to be non-null.
     */
    private var selectedSavedAddressModuleId: Long? = null
    /**
     * Reached from records_fetch only when fetchType equals FETCH_TYPE_NEAR_ME_WITH_RADIUS, with
     * the body parsed by parseNearMeRecordsWithRadius.
     */
    private var getNearMeRecordsWithRadiusCallBack: DataSource.GetNearMeRecordsWithRadiusCallBack? = null
    /**
     * Selects the parser and callback for a records_fetch response, since seven kinds of fetch
     * share that call type. A value that matches none of those branches leaves the response
     * unhandled.
     */
    private var fetchType: String? = null
    private var getRouteStartCallback: DataSource.RouteStartCallback? = null
    /**
     * Reached from records_fetch when fetchType equals FETCH_TYPE_COLOR_VIEWS.
     * fetchColorviewRecords sets both this field and fetchType.
     */
    private var getRecordsForColorViewCallback: DataSource.GetRecordsForColorViewCallback? = null
    private var getSpecificModuleViewsCallback: DataSource.GetSpecificModuleViewsCallback? = null

    /**
     * The three colour-view callbacks come from requests that share
     * APIUtil.getColorviewFetchParams but use different call types, so each response reaches its
     * own field.
     */
    private var getColorViewCriteriaCallback: DataSource.GetColorViewCriteriaCallback? = null
    private var getColorViewsForModuleCallback: DataSource.GetColorViewsForModuleCallback? = null
    /**
     * Called with safe calls, so a record_location_update response with no listener registered is
     * dropped.
     */
    private var updateRecordLocationCallback: DataSource.UpdateRecordLocationCallback? = null
    /**
     * Called with safe calls on success and on both failure paths. Its failure body is parsed with
     * checkinFailureParsing.
     */
    private var endRouteCallback: DataSource.EndRouteCallback? = null
    private var editRouteCallback: DataSource.EditRouteCallback? = null
    private var editRouteNameCallback: DataSource.EditRouteNameCallback? = null
    private var deleteRouteCallback: DataSource.DeleteRouteCallback? = null
    /**
     * Set by fetchFieldsForViews. Its success passes the raw response text unparsed.
     */
    private var getFieldsForViewsCallback: DataSource.GetFieldsForViewsCallback? = null
    private var searchColorViewsInModuleCallback: DataSource.SearchColorViewsInModuleCallback? = null
    private var searchSpecificModuleViewsCallback: DataSource.SearchSpecificModuleViewsCallback? = null
    private var getSpecificModulesFilterCallback: DataSource.GetSpecificModulesFilterCallback? = null
    /**
     * Set by fetchFieldsView. On success the raw metadata is also cached in SharedPrefUtil before
     * the parsed form is passed on.
     */
    private var getFieldsViewCallBack: DataSource.GetFieldsViewCallBack? = null
    /**
     * Shared by both export formats. Its success callback receives the format derived from the
     * call type along with the raw body.
     */
    private var exportRouteCallback: DataSource.ExportRouteCallback? = null
    private var getFiltersNearMeRadiusCallback: DataSource.GetFiltersNearMeRadiusCallBack? = null
    /**
     * Set by getUIText and given the result of DataParser.parseUIText on success.
     */
    private var uiTextCallback: DataSource.UITextCallback? = null
    /**
     * Set by fetchExploreRecords. The response is parsed against Constants.EXPLORE_MODID, not
     * selectedModuleId.
     */
    private var getExploreRecordsCallback: DataSource.GetExploreRecordsCallback? = null
    /**
     * Holds the handle returned by the most recent AppticsUtil.startTrackApi call. Response
     * branches that call endTrackApi pass this field with the HTTP status code, so a later request
     * that starts its own timing replaces the handle an earlier one is still waiting on.
     */
    var trackId = 0


    /**
     * Returns the portal name saved under the current user's zuId + "_" + PORTAL_CHOSE, or an
     * empty string when nothing is stored; the preference is read once for the null test and again
     * for the value. Request builders call it for each request, so a choice made with
     * setSelectedPortal or saved after a successful portal_update applies from the next request.
     */
    fun getPortalName(): String {
        return if(SharedPrefUtil.getString(AppUtil.getZuId() + "_" +Constants.PORTAL_CHOSE) !=null) {
            SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE)!!
        } else {
            return ""
        }
    }

    /**
     * The JvmName renames this property's getter, which would otherwise compile to getPortalName()
     * and clash with the function above. Each read calls getPortalName again, so it reflects the
     * current preference rather than a cached value.
     */
    @get:JvmName("portalNameValue")
    private val portalName: String get() = getPortalName()

    /**
     * Same two-read lookup as getPortalName, under RIQ_ORG_ID_PREF. onTokenFetchComplete sends the
     * result as the z-riq-org header for the two visit-outcome calls, and it is empty when nothing
     * is stored.
     */
    fun getRIQOrgID(): String {
        return if(SharedPrefUtil.getString(AppUtil.getZuId() + "_" +Constants.RIQ_ORG_ID_PREF) !=null) {
            SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.RIQ_ORG_ID_PREF)!!
        } else {
            return ""
        }
    }

    // Routes an API failure to the callback registered for its call type, falls back to a
    // generic message when none matches, and then re-enables the main screen's views.
    override fun onApiCallFailure(errorCode: Int, errorMessage: Any?, callType: String?, throwable: Throwable?) {
        // Read once before any branching, so the auth-failure branch runs only while the flag is
        // still false. A later failure with the same code, once the flag is true, goes through the
        // normal routing in the else branch.
        val isAuthFailed = SharedPrefUtil.getBoolean(Constants.IS_AUTH_FAILED)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---Main  onApiCallFailure() ~ calltype--> " + callType + ", errorCode--> " + errorCode)

        // Everything inside this try, including the callbacks it invokes, is covered by the catch
        // at the end, so an exception here does not skip the dialog progress hiding that follows
        // the try.
        try {
            // Example: a failure with AUTH_FAILURE_ERROR_CODE while the flag is false shows the
            // session-expired toast, sets the flag to true and removes the IAM user. This branch
            // routes to no callback and does not re-enable the main screen's views; only the two
            // dialog spinner hides after the try run.
            if (errorCode == Constants.AUTH_FAILURE_ERROR_CODE && !isAuthFailed) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.SESSION_EXPIRED)
                SharedPrefUtil.put(Constants.IS_AUTH_FAILED, true)
                AppUtil.removeIAMUser(RouteIQApp.appGlobalInstance)
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->" + TAG + "<---if  onApiCallFailure() 401 exception - oauth failure-->")
            } else {
                RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<--- onApiCallFailure() ~ calltype - " + callType)
                // Only logged here. The user-facing handling of -1 is left to the call-type
                // branches below and to the generic else branch.
                if (errorCode == -1) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<--- onApiCallFailure() ~ calltype - " + callType + "  by ===> Network failure ")
                }
                // Both throwable checks only write logs; nothing is resent from this method.
                if (throwable is SocketTimeoutException) {
                    RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<--- onApiCallFailure() ~ calltype try Retry - " + callType + "  by ===> SocketTimeoutException ")
                } else if (throwable is Exception) {
                    RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<--- onApiCallFailure() ~ calltype try Retry - " + callType + "  by ===> " + throwable.message + " ")
                }

                // callType is the string the request method gave onApiCallCreate, or 630 or 631
                // reported by onTokenFetchFailed under the same string. A new request type needs a
                // label here, or its failures get only the generic toast in the else branch.
                when (callType) {
                    "HomePageRedirection" -> {
                        RouteIQLogger.log(0, "RIQ_API_FAIL",
                                " --->" + TAG + "<--- onApiCallFailure() ~ calltype - " + callType + "  by ===> Home page redirection api failure ")
                        if (errorCode == -1) {
                            RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<---onApiCallFailure()---> Newww HOME_PAGE_REDIRECTION failure callback ---> Network failure ")
                            // Both branches build the same ApiErrorCodes and differ only in
                            // logging. errorMessage is used only when it is a String, so a null or
                            // non-String message becomes "Network failed".
                            zCRMUserCheckCallback!!.zCRMUserCheckfailureCallback(ApiErrorCodes(errorCode, "Api failed",
                                    errorMessage as? String ?: "Network failed"))
                        } else {
                            zCRMUserCheckCallback!!.zCRMUserCheckfailureCallback(ApiErrorCodes(errorCode, "Api failed",
                                    errorMessage as? String ?: "Network failed"))
                        }
                    }

                    "records_search" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   recordsSearchFailureCallBack() ---> ")
                        // The records and owners search failures ignore errorMessage and always
                        // report the generic ERROR_OCCURED text.
                        recordsSearchCallback!!.recordsSearchFailureCallBack(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "owners_search" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   ownersSearchFailureCallBack() ---> ")
                        ownersSearchCallback!!.ownersSearchFailureCallBack(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "places_search" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   placesSearchFailureCallBack() ---> ")
                        // Safe call here, so a places_search failure with no listener registered
                        // is skipped instead of reaching the catch below.
                        placesSearchCallback?.placesSearchFailureCallBack(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }


                    "export_route",
                    "export_route_csv" -> {
                        // Both export call types share this path, matching exportRoute, which
                        // sends exportFormat.apiActionType as the call type.
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   exportRouteFailureCallBack() ---> ")
                        exportRouteCallback?.exportRouteFailureCallback(ApiErrorCodes(errorCode, Constants.API_FAILED_STATUS, RIQStringsConstants.instance.ERROR_OCCURED))
                    }

                    "end_route" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   endRouteFailureCallBack() ---> ")
                        // Safe call, matching the success handler, so an end_route failure with no
                        // registered listener is skipped.
                        endRouteCallback?.endRouteFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "route_edit_update" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   editRouteFailureCallBack() ---> ")
                        // Reports the generic error text for route_edit_update, the call type used
                        // by editRoute and editRouteWithWaypoints.
                        editRouteCallback!!.editRouteFailureCallBack(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "route_start" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   editRouteFailureCallBack() ---> ")
                        getRouteStartCallback!!.routeStartFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }

                    "route_create" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   fetchCreateRoutesFailureCallback() ---> ")
                        // route_create failures report the fixed "Network failed  " text, with its
                        // trailing spaces, whatever the error code.
                        getRoutesCreateCallback!!.fetchCreateRoutesFailureCallback(ApiErrorCodes(errorCode, "Api failed", "Network failed  "))
                    }

                    "route_details_fetch" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   fetchRoutesRecordDetailFailureCallback() ---> ")
                        // The route detail and route list callbacks are checked for null before
                        // use, so a failure for a screen that never registered one is dropped
                        // quietly.
                        if (getRoutesRecordDetailCallBack != null)
                            getRoutesRecordDetailCallBack!!.fetchRoutesRecordDetailFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }

                    "route_records_fetch" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   fetchRoutesRecordsFailureCallback() ---> ")
                        if (getRoutesRecordsCallBack != null)
                            getRoutesRecordsCallBack!!.fetchRoutesRecordsFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "route_waypoint_add_update" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---onApiCallFailure()--->   recordsSearchFailureCallBack() --->")
                        getRoutesAddUpdateCallback!!.fetchRoutesAddUpdateFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "modules_view" -> {
                        // Both branches pass errorMessage through when it is a String. They differ
                        // only in the status text ("Api failed" versus "Api Failed") and in the
                        // extra log on -1.
                        if (errorCode == -1) {
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---onApiCallFailure()---> Newww fetchModulesViewFailureCallback() ---> " + (errorCode))
                            if (getModulesViewCallBack != null)
                                getModulesViewCallBack!!.fetchModulesViewFailureCallback(ApiErrorCodes(errorCode, "Api failed", (errorMessage as? String) ?: "Network failed"))
                        } else {
                            if (getModulesViewCallBack != null)
                                getModulesViewCallBack!!.fetchModulesViewFailureCallback(ApiErrorCodes(errorCode, "Api Failed", (errorMessage as? String) ?: "Network failed"))
                        }
                    }

                    "users_view" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   fetchUsersViewFailureCallback() ---> ")
                        // Like route_create, users_view failures always carry the fixed
                        // network-failure text, so the callback cannot tell a server error from a
                        // lost connection.
                        getUsersViewCallBack!!.fetchUsersViewFailureCallback(ApiErrorCodes(errorCode, "Api failed", "Network failed  "))
                    }
                    "extend_trial_fetch" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---  ACTION_EXTEND_TRIAL_FETCH() ---> ")
                        if (getExtendTrialCallback != null) {
                            getExtendTrialCallback!!.fetchExtendTrialFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                        }
                    }
                    "portal_fetch" -> {
                        // 630 and 631 are the codes onTokenFetchFailed reports for
                        // IAMErrorCodes.NETWORK_ERROR and general_error. Token failures and
                        // transport failures (-1) therefore reach the portal screen as "Network
                        // failed" for both title and message, while any other code carries
                        // errorMessage when it is a String.
                        if (errorCode == -1 || errorCode == 630 || errorCode == 631) {
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---onApiCallFailure()---> Newww fetchPortalsFailureCallback() ---> Network failure ")
                            getPortalsCallBack?.fetchPortalsFailureCallback(ApiErrorCodes(errorCode, "Network failed", "Network failed"))
                        } else {
                            getPortalsCallBack?.fetchPortalsFailureCallback(ApiErrorCodes(errorCode, "Api Failed", (errorMessage as? String) ?: "Network failed"))
                        }
                    }
                    "update_visitOutcome" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---  ACTION_GET_VISIT_OUTCOME() ---> ")
                        // Both visit-outcome failures are delivered only when a listener is
                        // registered, and always with ERROR_OCCURED.
                        if (updateVisitOutcomeFieldsCallBack != null) {
                            updateVisitOutcomeFieldsCallBack!!.updateVisitOutcomeFieldsFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                        }
                    }
                    "get_visitOutcome" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---  ACTION_GET_VISIT_OUTCOME() ---> ")
                        if (getVisitOutcomeCallBack != null) {
                            getVisitOutcomeCallBack!!.getVisitOutcomeFieldsFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                        }
                    }
                    "custom_views_search" -> {
                        // No callback is invoked for this call type. The only visible reaction is
                        // the customViewsSearchFragment spinner being hidden further down.
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<--- search searchSpecificModuleViewsFailureCallback() ---> ")
                    }

                    else -> {
                        RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<--- onApiCallFailure() ~ calltype - " + callType + " no specific handling in failure callback")
                        // Example: an unlisted call type failing with -1 shows the short
                        // NO_INTERNET_CONNECTION toast; the same call failing with any other code,
                        // such as 500, shows the ERROR_OCCURED toast.
                        if (errorCode == -1) {
                            RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<---onApiCallFailure()---> Newww generic failure handling ---> Network failure ")
                            ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.instance.NO_INTERNET_CONNECTION)
                        } else {
                            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ERROR_OCCURED)
                        }
                    }
                }
                // After routing, the main screen is put back into an interactive state whatever
                // the call type: sort button enabled, module and filter views enabled, clicks
                // re-enabled, progress bar hidden. This undoes the disabling that screens apply
                // while a request is running.
                if (MainActivity.mainInstance != null) {
                    if (MainActivity.mainInstance != null) {
                        MainActivity.mainInstance!!.disableSortButton(false)
                    }
                    if (MainActivity.mainInstance != null) {
                        MainActivity.mainInstance!!.isModuleAndFiltersViewEnabled(true)
                    }
                    if (MainActivity.mainInstance != null) {
                        MainActivity.mainInstance!!.isViewOnClickEnabled(true)
                    }
                    if (RIQRoutesFragment.routesFragmentInstance != null) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---onApiCallFailure all views click Enabled--->")

                        // When the routes fragment exists, its root view gets clicks back as well,
                        // through the MainActivity overload that takes a view.
                        MainActivity.mainInstance?.isViewOnClickEnabled(RIQRoutesFragment.routesFragmentInstance!!.view, true)
                    }
                    if (MainActivity.mainInstance != null)
                        MainActivity.mainInstance!!.hideProgressBar()
                    // Hides the custom views search spinner. This is the only feedback a
                    // custom_views_search failure gets, because its branch above calls no
                    // callback.
                    if (MainActivity.mainInstance?.customViewsFragment != null)
                        if (MainActivity.mainInstance?.customViewsFragment?.customViewsSearchFragment != null) {
                            MainActivity.mainInstance?.customViewsFragment?.customViewsSearchFragment?.showOrHideProgressBar(false)
                        }
                }
            }

        } catch (e: Exception) {
            // Catches any exception from the routing and view updates above, including one thrown
            // inside a callback. It is only logged, and the dialog spinner hides after the try
            // still run.
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION,
                    " --->" + TAG + "<---  onApiCallFailure()  -, -> MainActivity.mainInstance null exception - " + e.message + " --->")
        }

        // Runs on every path, including the auth-failure branch, so the settings dialog and the
        // favourite-place dialog drop their spinners after any failed call, whichever branch ran.
        RIQSettingsDialogFragment.hideProgressBar()
        if (RIQFavoritePlaceDialogFragment.getInstance() != null) {
            if (RIQFavoritePlaceDialogFragment.getInstance()?.progress != null) {
                if (RIQFavoritePlaceDialogFragment.getInstance() != null)
                    RIQFavoritePlaceDialogFragment.getInstance()?.progress?.visibility = View.GONE
            }
        }
    }

    // Routes each API response by its call type to the matching success or failure callback.
    override fun onApiCallSuccess(statusCode:Int, resultContent:Any?, callType: String?, responseType : ZMRetrofitReturnType?) {
        // The body is turned into text before dispatch. A null resultContent becomes the text
        // "null" through Kotlin's nullable toString, and that text is what the parsers then see.
        val result = resultContent.toString()
        // Logs only when the body is empty; non-empty responses are logged inside their own branch
        // instead.
        if(result.isEmpty())
            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---  onApiCallSuccess() ~ calltype - $callType")
        // Each branch applies one rule: success needs HTTP 200 and
        // DataParser.successFailureCheck(result) returning true. Anything else goes to the failure
        // callback with DataParser.failureCheck(result), which most branches require to be
        // non-null. Example: status 200 with a body that successFailureCheck rejects still takes
        // the failure path.
        when (callType) {
            "portal_delete" -> {
                // Branches that call endTrackApi close the timing their request method started,
                // using the shared trackId field and the HTTP status code.
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deletePortalSuccessCallback() ---> ")
                    deletePortalCallBack!!.deletePortalSuccessCallback()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   deletePortalFailureCallback() --->")
                    deletePortalCallBack!!.deletePortalFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "fields_view" -> {
                // The timing is closed before the outcome is decided, so failed responses are
                // timed too.
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchFieldsViewSuccessCallback() ---> ")
                    // The raw fields metadata is cached under the preference default key before
                    // parsing, so the cached copy is the same text the parser receives.
                    SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + Constants.RIQ_FIELDS_META_IN_PREF, result)
                    getFieldsViewCallBack!!.fetchFieldsViewSuccessCallback(DataParser.parseFieldsMetaDataResult(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchFieldsViewFailureCallback() --->")
                    getFieldsViewCallBack!!.fetchFieldsViewFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "users_view" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchUsersViewSuccessCallback() --->$result ")
                    // Users are parsed with parseUserMeta; owners_search uses the same parser
                    // further down.
                    getUsersViewCallBack!!.fetchUsersViewSuccessCallback(DataParser.parseUserMeta(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchUsersViewFailureCallback() ---> ")
                    getUsersViewCallBack!!.fetchUsersViewFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "modules_view" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    // Same caching pattern as fields_view: the raw module list goes under
                    // RIQ_MOD_IN_PREF before it is parsed and passed on.
                    SharedPrefUtil.put((AppUtil.getPrefDefaultKey() + "_" + Constants.RIQ_MOD_IN_PREF), result)
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchModulesViewSuccessCallback() --->")
                    getModulesViewCallBack!!.fetchModulesViewSuccessCallback(DataParser.parseModulesMetaResult(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchModulesViewFailureCallback() --->")
                    getModulesViewCallBack!!.fetchModulesViewFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "explore_records_fetch" -> {
                // Parsed against Constants.EXPLORE_MODID instead of selectedModuleId.
                // fetchExploreRecords sends a list of module ids and does not set a selected
                // module.
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchExploreRecordsSuccessCallback() ---> ")
                    getExploreRecordsCallback!!.fetchExploreRecordsSuccessCallback(DataParser.parseRecordsListing(Constants.EXPLORE_MODID, result))
                } else {
                    getExploreRecordsCallback!!.fetchExploreRecordsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "filters_fields_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchFieldsForViewSuccessCallback() --->")
                    // Hands the raw response text to the callback unparsed, as custom_views_fetch,
                    // custom_views_search and filters_fetch do below.
                    getFieldsForViewsCallback!!.fetchFieldsForViewSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchFieldsForViewsFailureCallback() ---> ")
                    getFieldsForViewsCallback!!.fetchFieldsForViewsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "filters_fetch_radius" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, "RIQ_API_SUCCESS", "<--- $TAG fetchFiltersNearMeRadiusSuccessCallback() --->")
                    // selectedModuleId here is the value left by an earlier request, because
                    // fetchFilterNearMeRadius does not set it. Both ids are passed along with the
                    // radius result.
                    getFiltersNearMeRadiusCallback!!.fetchFiltersNearMeRadiusSuccessCallback(selectedDefModuleId, selectedModuleId, DataParser.parseAllBulkRecordsResultFiltersRadius(
                            result))
                } else {
                    RouteIQLogger.log(0, "RIQ_API_FAILURE", "<--- $TAG fetchFiltersNearMeRadiusFailureCallback() --->")
                    getFiltersNearMeRadiusCallback!!.fetchFiltersNearMeRadiusFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "saved_filters_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   searchSpecificModuleViewsSuccessCallback() --->")
                    // Saved filters are parsed with parseSavedFilters. The request sets
                    // selectedModuleId, but this parser does not use it.
                    getSavedFiltersCallback!!.fetchSavedFiltersSuccessCallback(DataParser.parseSavedFilters(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   searchSpecificModuleViewsFailureCallback() ---> ")
                    getSavedFiltersCallback!!.fetchSavedFiltersFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "records_add_sample" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   addSampleDataSuccessCallback() ---> ")
                    // No timing is closed for sample data, because addSampleData starts none.
                    addSampleDataCallback!!.addSampleDataSuccessCallback(DataParser.parseSampleDataResult(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   addSampleDataFailureCallback() ---> ")
                    addSampleDataCallback!!.addSampleDataFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "extend_trial_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchExtendTrialSuccessCallback() ---> ")
                    // The raw response text goes to the callback, just as the polyline and
                    // home-tab record responses do below.
                    getExtendTrialCallback!!.fetchExtendTrialSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchExtendTrialFailureCallback() ---> ")
                    getExtendTrialCallback!!.fetchExtendTrialFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "records_fetch" -> {
                // This timing close covers every records_fetch variant, including those whose
                // request methods start no timing, so it uses whatever handle trackId holds at the
                // time.
                AppticsUtil.endTrackApi(trackId, statusCode)
                // The seven records_fetch shapes are told apart only by the fetchType the request
                // method stored. SORTBY and INDEXEDNAMELIST reach the same listing callback. If a
                // second records_fetch is sent before the first answers, both responses are
                // handled under the second request's fetchType and module id.
                if (fetchType == Constants.RECORD_FETCH_TYPE_SORTBY) {
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchModuleRecordsSuccessCallback() ---> ")
                        getModuleRecordsCallBack!!.fetchModuleRecordsSuccessCallback(selectedModuleId,
                                DataParser.parseRecordsListing(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchModuleRecordsFailureCallback() ---> ")
                        getModuleRecordsCallBack!!.fetchModuleRecordsFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.RECORD_FETCH_TYPE_ENTITYDETAIL) {
                    // Example: fetchRecordDetails(cb, 42, 7, RECORD_FETCH_TYPE_ENTITYDETAIL) sets
                    // fetchType and selectedModuleId 7, so this branch parses the body with
                    // parseRecordsDetails(7, result) and calls that callback.
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRecordDetailsSuccessCallback() ---> ")
                        getRecordDetailsCallBack!!.fetchRecordDetailsSuccessCallback(DataParser.parseRecordsDetails(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRecordDetailsFailureCallback() ---> ")
                        getRecordDetailsCallBack!!.fetchRecordDetailsFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.RECORD_FETCH_TYPE_INDEXEDNAMELIST) {
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchModuleRecordsSuccessCallback() ---> ")
                        getModuleRecordsCallBack!!.fetchModuleRecordsSuccessCallback(selectedModuleId,
                                DataParser.parseRecordsListing(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchModuleRecordsFailureCallback() ---> ")
                        getModuleRecordsCallBack!!.fetchModuleRecordsFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.RECORD_FETCH_TYPE_MAPPABLEBULK) {
                    // Bulk results are parsed by parseAllBulkRecordsResult, which takes the body
                    // first and the module id second, the reverse order of the listing parsers.
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchModuleAllBulkRecordsSuccessCallback() --->")
                        getModuleAllBulkRecordsCallBack!!.fetchModuleAllBulkRecordsSuccessCallback(selectedModuleId,
                                DataParser.parseAllBulkRecordsResult(result, selectedModuleId))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchModuleAllBulkRecordsFailureCallback() ---> ")
                        getModuleAllBulkRecordsCallBack!!.fetchModuleAllBulkRecordsFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.FETCH_TYPE_NEAR_ME_WITH_RADIUS) {
                    // Near-me results come from fetchNearMeRecords, which must have passed
                    // FETCH_TYPE_NEAR_ME_WITH_RADIUS as its fetchType for this branch to run.
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchNearMeRecordsWithRadiusSuccessCallBack() --->")
                        getNearMeRecordsWithRadiusCallBack!!.fetchNearMeRecordsWithRadiusSuccessCallBack(selectedModuleId,
                                DataParser.parseNearMeRecordsWithRadius(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchNearMeRecordsWithRadiusFailureCallBack() ---> ")
                        getNearMeRecordsWithRadiusCallBack!!.fetchNearMeRecordsWithRadiusFailureCallBack(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.FETCH_TYPE_DIARY) {
                    // Diary records are parsed from the body alone; no module id is passed, and
                    // the diary fetch methods do not set one.
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchDiarySuccessCallback() --->")
                        getDiaryCallBack!!.fetchDiarySuccessCallback(DataParser.parseDiaryRecords(result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchDiaryFailureCallback() ---> ")
                        getDiaryCallBack!!.fetchDiaryFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.FETCH_TYPE_COLOR_VIEWS) {
                    // Colour-view records are parsed with the ordinary listing parser against the
                    // module id fetchColorviewRecords stored.
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRecordsForColorViewSuccessCallback() --->")
                        getRecordsForColorViewCallback!!.fetchRecordsForColorViewSuccessCallback(DataParser.parseRecordsListing(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRecordsForColorViewFailureCallback() --->")
                        getRecordsForColorViewCallback!!.fetchRecordsForColorViewFailureCallback(DataParser.failureCheck(result)!!)
                    }
                }
            }
            "records_delete" -> {
                // No timing is closed here, because deleteRecord starts none.
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deletePortalFailureCallback() ---> ")
                    RouteIQLogger.log(0, "RIQ_API_SUCCESS", "<--- $TAG deleteRecordsSuccessCallBack() --->")
                    deleteRecordsCallBack!!.deleteRecordsSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deletePortalFailureCallback() ---> ")
                    RouteIQLogger.log(0, "RIQ_API_FAILURE", "<--- $TAG deleteRecordsFailureCallBack() --->")
                    deleteRecordsCallBack!!.deleteRecordsFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "settings_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   updateDistanceUnitSuccessCallback() ---> ")
                    // Parsed with parseSettingsResponse, as settings_fetch is, so the update and
                    // the read hand their callbacks the same type.
                    getUpdateDistanceUnitCallBack!!.updateDistanceUnitSuccessCallback(DataParser.parseSettingsResponse(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   updateDistanceUnitFailureCallback() ---> ")
                    getUpdateDistanceUnitCallBack!!.updateDistanceUnitFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_fetch_polyline" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchDiaryPolylineSuccessCallback() ---> ")
                    // The raw polyline body goes straight to the callback; the request asked only
                    // for the field named by Constants.PRECISE_POLYLINE.
                    getDiaryPolylineCallBack!!.fetchDiaryPolylineSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchDiaryPolylineFailureCallback() ---> ")
                    getDiaryPolylineCallBack!!.fetchDiaryPolylineFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "places_search" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   placesSearchSuccessCallBack() ---> ")
                    // Parsed against selectedModuleId, which searchPlaces does not set, so the
                    // module id is the one left by an earlier request.
                    placesSearchCallback?.placesSearchSuccessCallBack(DataParser.parseRecordsListing(selectedModuleId, result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   placesSearchFailureCallBack() ---> ")
                    placesSearchCallback?.placesSearchFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "UiText" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   uiTextSuccessCallback() ---> ")
                    // UI text is parsed with parseUIText; the request carried no portal name.
                    uiTextCallback!!.uiTextSuccessCallback(DataParser.parseUIText(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   uiTextfailureCallback() ---> ")
                    uiTextCallback!!.uiTextfailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "portal_fetch" -> {
                // The timing is closed before either outcome, pairing with the startTrackApi in
                // fetchPortals.
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchPortalsSuccessCallback() ")
                    // Caches the raw portal list under the user's zuId before parsing, so the
                    // cached copy holds the server's text exactly.
                    SharedPrefUtil.put(AppUtil.zuId + "_" + Constants.RIQ_PORTALS_IN_PREF, result)
                    getPortalsCallBack!!.fetchPortalsSuccessCallback(DataParser.parsePortalsResult(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<--- Api  fetchPortalsFailureCallback() ---> statuscode -> $statusCode")
                    // failureCheck may return null on this path; the fallback builds an
                    // ApiErrorCodes from the HTTP status. Example: status 503 with an unparseable
                    // body gives code 503, "Api failed", "Network failed".
                    getPortalsCallBack?.fetchPortalsFailureCallback(DataParser.failureCheck(result)?:ApiErrorCodes(statusCode, "Api failed", "Network failed"))
                }
            }
            "fav_loc_records_delete" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deleteFavouritePlacesRecordsSuccessCallBack() ---> ")
                    // Delete returns no data, so the success callback takes no arguments, as the
                    // add and update callbacks below also do.
                    deleteFavouritePlacesAddressRecordCallBack!!.deleteFavouritePlacesRecordsSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   deleteFavouritePlacesRecordsSuccessCallBack() ---> ")
                    deleteFavouritePlacesAddressRecordCallBack!!.deleteFavouritePlacesRecordsFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "fav_loc_records_add" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   addFavouritePlacesRecordsSuccessCallBack() ---> ")
                    // No timing is closed for adds; addFavouritePlacesRecord starts none.
                    addFavouritePlacesRecordsCallBack!!.addFavouritePlacesRecordsSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   addFavouritePlacesRecordsFailureCallBack() ---> ")
                    addFavouritePlacesRecordsCallBack!!.addFavouritePlacesRecordsFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "fav_loc_records_update" ->{
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   updateFavouritePlacesRecordsSuccessCallBack() ---> ")
                    updateFavouritePlacesRecordsCallBack!!.updateFavouritePlacesRecordsSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   updateFavouritePlacesRecordsFailureCallBack() ---> ")
                    updateFavouritePlacesRecordsCallBack!!.updateFavouritePlacesRecordsFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "fav_loc_records_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    // Passes selectedModuleId, which fetchFavouritePlacesRecords set just before
                    // sending, together with the parsed favourite places.
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchFavouritePlacesRecordsSuccessCallback() ---> ")
                    getFavouritePlacesRecordsCallBack!!.fetchFavouritePlacesRecordsSuccessCallback(selectedModuleId,
                            DataParser.parseFavouritePlaceAllRecords(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchFavouritePlacesRecordsFailureCallback() ---> ")
                    getFavouritePlacesRecordsCallBack!!.fetchFavouritePlacesRecordsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "check_in" -> {
                // Record check-in returns selectedRecordId with the parsed response, so the caller
                // can match it to the record it checked in.
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_RECORD_CHECKIN   checkinSuccessCallback() ---> ")
                    getRecordCheckinCallBack!!.recordCheckinSuccessCallback(selectedRecordId, DataParser.parseRecordCheckinResponse(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---ACTION_RECORD_CHECKIN   checkinFailureCallback() $result---> ")
                    // Failures of check_in, stop_check_in, stop_check_out and end_route are parsed
                    // with checkinFailureParsing instead of failureCheck.
                    getRecordCheckinCallBack!!.recordCheckinFailureCallback(DataParser.checkinFailureParsing(result)!!)
                }
            }
            "portal_create" -> {
                // Portal creation returns no data; only success or failure is reported.
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   createPortalSuccessCallback() --->")
                    createPortalCallBack!!.createPortalSuccessCallback()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   createPortalFailureCallback() --->")
                    createPortalCallBack!!.createPortalFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "portal_update" -> {
                // The timing close pairs with updatePortal's startTrackApi.
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    // Example: updatePortal(..., editedPortalName = "North") followed by a
                    // successful response saves "North" under zuId + "_" + PORTAL_CHOSE, so the
                    // next getPortalName() returns it. A failed update or a null name leaves the
                    // saved choice unchanged.
                    if(editedCurrentPortalName!=null) SharedPrefUtil.put(AppUtil.zuId + "_" + Constants.PORTAL_CHOSE, editedCurrentPortalName!!)
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   updatePortalSuccessCallback() ---> ")
                    updatePortalCallBack!!.updatePortalSuccessCallback()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   updatePortalFailureCallback() --->")
                    updatePortalCallBack!!.updatePortalFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_records_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesRecordsSuccessCallback() ---> ")
                    // selectedModuleId must be non-null here; fetchRouteRecords sets it just
                    // before sending.
                    getRoutesRecordsCallBack?.fetchRoutesRecordsSuccessCallback(DataParser.parseRecordsListing(selectedModuleId!!, result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesRecordsFailureCallback() ---> ")
                    getRoutesRecordsCallBack?.fetchRoutesRecordsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_details_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesRecordDetailSuccessCallback() ---> ")
                    // Route details are parsed with parseRouteRecordsListing, the parser the route
                    // create and edit responses below also use.
                    getRoutesRecordDetailCallBack?.fetchRoutesRecordDetailSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesRecordDetailFailureCallback() ---> ")
                    getRoutesRecordDetailCallBack?.fetchRoutesRecordDetailFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_delete" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deleteRouteSuccessCallBack() ---> ")
                    // Reached from both deleteMultipleRoutes and deleteRoute, which share the
                    // route_delete call type and callback.
                    deleteRouteCallback!!.deleteRouteSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   deleteRecordFailureCallBack() ---> ")
                    deleteRouteCallback!!.deleteRecordFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "route_name_edit_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   editRouteNameSuccessCallBack() ---> ")
                    // route_name_edit_update is sent by both editRouteName and updateRouteName, so
                    // whichever registered last receives the renamed route.
                    editRouteNameCallback!!.editRouteNameSuccessCallBack(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   editRouteNameFailureCallBack() ---> ")
                    editRouteNameCallback!!.editRouteNameFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "route_edit_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   editRouteSuccessCallBack() ---> ")
                    // Safe calls here, but the failure path in onApiCallFailure dereferences
                    // editRouteCallback directly.
                    editRouteCallback?.editRouteSuccessCallBack(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   editRouteFailureCallBack() ---> ")
                    editRouteCallback?.editRouteFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "route_origin_destination_add_edit" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesEditUpdateSuccessCallback() ---> ")
                    // Origin/destination edits and waypoint edits share
                    // getRoutesEditUpdateCallback and the same parser; only the call type differs.
                    getRoutesEditUpdateCallback!!.fetchRoutesEditUpdateSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesEditUpdateFailureCallback() ---> ")
                    getRoutesEditUpdateCallback!!.fetchRoutesEditUpdateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_waypoint_edit_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesEditUpdateSuccessCallback() ---> ")
                    // Reached from updateEditWaypointRoute, the only sender of
                    // route_waypoint_edit_update.
                    getRoutesEditUpdateCallback!!.fetchRoutesEditUpdateSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesEditUpdateFailureCallback() ---> ")
                    getRoutesEditUpdateCallback!!.fetchRoutesEditUpdateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_start" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_ROUTE_START   routeStartSuccessCallback() ---> ")
                    // Passes selectedRecordId from makeRouteStart with the status parsed by
                    // parseResponseForStatus.
                    getRouteStartCallback!!.routeStartSuccessCallback(selectedRecordId, DataParser.parseResponseForStatus(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---ACTION_ROUTE_START   routeStartFailureCallback() ---> ")
                    getRouteStartCallback!!.routeStartFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_create" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchCreateRouteSuccessCallBack() ---> ")
                    // Route creation, from either createRouteWithWaypoints or createRouteName,
                    // returns the new route parsed with parseRouteRecordsListing.
                    getRoutesCreateCallback!!.fetchCreateRouteSuccessCallBack(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchCreateRoutesFailureCallback() ---> ")
                    getRoutesCreateCallback!!.fetchCreateRoutesFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_waypoint_add_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesAddUpdateSuccessCallback() ---> ")
                    // Reached from addWayPoint and addToExistingRoute; both start timing with the
                    // same API id.
                    getRoutesAddUpdateCallback!!.fetchRoutesAddUpdateSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesAddUpdateFailureCallback() ---> ")
                    getRoutesAddUpdateCallback!!.fetchRoutesAddUpdateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_waypoint_delete_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesDeleteUpdateSuccessCallback() ---> ")
                    // Reached from updateDeleteWaypointRoute and updateOriginDestinationDelete.
                    // The second starts no timing, so endTrackApi uses the handle of an earlier
                    // request.
                    getRoutesDeleteUpdateCallback!!.fetchRoutesDeleteUpdateSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesDeleteUpdateFailureCallback() ---> ")
                    getRoutesDeleteUpdateCallback!!.fetchRoutesDeleteUpdateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_waypoint_alter_update_alter_position" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deletefetchRoutesAlterWaypointPositionSuccessCallbackPortalFailureCallback() ---> ")
                    // Reordered routes come back through the same route parser as the other edits.
                    getRoutesAlterWaypointPositionCallBack!!.fetchRoutesAlterWaypointPositionSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesAlterWaypointPositionFailureCallback() ---> ")
                    getRoutesAlterWaypointPositionCallBack!!.fetchRoutesAlterWaypointPositionFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "stop_check_in" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_STOP_CHECKIN   checkinSuccessCallback() ---> ")
                    // Stop check-in returns selectedRecordId from makeCheckin with the parsed
                    // status.
                    getCheckinCallBack!!.checkinSuccessCallback(selectedRecordId, DataParser.parseResponseForStatus(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_STOP_CHECKIN   checkinFailureCallback() --->$result ")
                    getCheckinCallBack!!.checkinFailureCallback(DataParser.checkinFailureParsing(result)!!)
                }
            }
            "stop_check_out" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_STOP_CHECKOUT   checkoutSuccessCallback() ---> ")
                    getCheckoutCallBack!!.checkoutSuccessCallback(selectedRecordId, DataParser.parseResponseForStatus(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---ACTION_STOP_CHECKOUT   checkoutFailureCallback() --->$result ")
                    getCheckoutCallBack!!.checkoutFailureCallback(DataParser.checkinFailureParsing(result)!!)
                }
            }
            "export_route", "export_route_csv" -> {
                // Both export formats share this branch because exportRoute uses the format's
                // apiActionType as the call type.
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- exportRouteSuccessCallback() --->")
                    // The callback receives the raw body and ExportFormat.getFormatFor(callType),
                    // derived from the call type because both formats arrive in this one branch.
                    exportRouteCallback?.exportRouteSuccessCallback(result, ExportFormat.getFormatFor(callType))
                } else {
                    exportRouteCallback?.exportRouteFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "end_route" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- endRouteSuccessCallback() --->")
                    endRouteCallback?.endRouteSuccessCallback(DataParser.parseEndRouteResults(result))
                } else {
                    // end_route failures use checkinFailureParsing; the success body is parsed
                    // with parseEndRouteResults.
                    endRouteCallback?.endRouteFailureCallback(DataParser.checkinFailureParsing(result)!!)
                }
            }
            "color_views_criteria_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchColorViewCriteriaSuccessCallback() --->")
                    // Colour-view criteria are parsed with parseColorViewCriteria;
                    // fetchColorViewCriteria set selectedModuleId, but this parser does not use
                    // it.
                    getColorViewCriteriaCallback!!.fetchColorViewCriteriaSuccessCallback(DataParser.parseColorViewCriteria(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchColorViewCriteriaFailureCallback() --->")
                    getColorViewCriteriaCallback!!.fetchColorViewCriteriaFailureCallback(DataParser.failureCheck(result)!!)
                }

            }
            "color_views_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchColorViewsForModuleSuccessCallback() --->")
                    // Colour views for a module and colour-view search results both go through
                    // parseColorViews.
                    getColorViewsForModuleCallback!!.fetchColorViewsForModuleSuccessCallback(DataParser.parseColorViews(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchColorViewsForModuleFailureCallback() --->")
                    getColorViewsForModuleCallback!!.fetchColorViewsForModuleFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "color_views_search" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   searchColorViewsInModuleSuccessCallback() --->")
                    // Search results are parsed the same way as the full colour-view list above.
                    searchColorViewsInModuleCallback!!.searchColorViewsInModuleSuccessCallback(DataParser.parseColorViews(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   searchColorViewsInModuleFailureCallback() --->")
                    searchColorViewsInModuleCallback!!.searchColorViewsInModuleFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "HomePageRedirection" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   zCRMUserCheckSuccessCallback() ---> $result ")
                    // HomePageRedirection carries no portal name and is parsed with
                    // parseZCRMUserMeta.
                    zCRMUserCheckCallback!!.zCRMUserCheckSuccessCallback(DataParser.parseZCRMUserMeta(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   zCRMUserCheckfailureCallback() ---> ")
                    zCRMUserCheckCallback!!.zCRMUserCheckfailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "home_tab_date_list_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchHomeTabRecordsExistOnDateListSuccessCallBack() ---> ")
                    // Dates with records are parsed with parseHomeTabRecordsExistsDateList.
                    getHomeTabRecordsExistOnDateListCallBack!!.fetchHomeTabRecordsExistOnDateListSuccessCallBack(DataParser.parseHomeTabRecordsExistsDateList(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchHomeTabRecordsExistOnDateListFailureCallBack() ---> ")
                    getHomeTabRecordsExistOnDateListCallBack!!.fetchHomeTabRecordsExistOnDateListFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "home_tab_records_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchHomeTabRecordsOnDateSuccessCallback() ---> ")
                    // Home-tab records pass through as raw text. This branch runs only if
                    // getRecordsByDate actually sent a request.
                    getHomeTabRecordsOnDateCallBack!!.fetchHomeTabRecordsOnDateSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchHomeTabRecordsOnDateFailureCallback() ---> ")
                    getHomeTabRecordsOnDateCallBack!!.fetchHomeTabRecordsOnDateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "settings_fetch" -> {
                // Pairs with getMetricSystem's startTrackApi before the outcome is decided.
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchDistanceUnitSuccessCallback() --->$result ")
                    getDistanceUnitCallBack!!.fetchDistanceUnitSuccessCallback(DataParser.parseSettingsResponse(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchDistanceUnitFailureCallback() ---> ")
                    getDistanceUnitCallBack!!.fetchDistanceUnitFailureCallback(DataParser.failureCheck(result)!!)
                }

            }
            "record_location_update" -> {
                if (statusCode == 200 &&  DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- updateRecordLocationSuccesCallback() --->")
                    // Location updates return no data; both outcomes use safe calls.
                    updateRecordLocationCallback?.updateRecordLocationSuccessCallback()
                } else {
                    updateRecordLocationCallback?.updateRecordLocationFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "get_visitOutcome" -> {
                if (statusCode == 200 &&  DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- getVisitOutComeValuesSuccessCallback() --->$result")
                    // Visit outcome fields and values are parsed with
                    // getVisitOutcomeFieldAndValue.
                    getVisitOutcomeCallBack?.getVisitOutcomeFieldsSuccessCallback(DataParser.getVisitOutcomeFieldAndValue(result))
                } else {
                    getVisitOutcomeCallBack?.getVisitOutcomeFieldsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "update_visitOutcome" -> {
                if (statusCode == 200 &&  DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- updateVisitOutComeSuccessCallback() --->")
                    // The updated visit outcome response is parsed with parseEndRouteResults, the
                    // parser end_route also uses.
                    updateVisitOutcomeFieldsCallBack?.updateVisitOutcomeFieldsSuccessCallback(DataParser.parseEndRouteResults(result))
                } else {
                    updateVisitOutcomeFieldsCallBack?.updateVisitOutcomeFieldsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "records_search" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   recordsSearchSuccessCallBack() ---> ")
                    // Parsed against selectedModuleId set by searchRecords or
                    // searchRecordsWithAddress; the second overload of the latter accepts a null
                    // module id.
                    recordsSearchCallback!!.recordsSearchSuccessCallBack(DataParser.parseRecordsListing(selectedModuleId, result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   recordsSearchFailureCallBack() ---> ")
                    recordsSearchCallback!!.recordsSearchFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "custom_views_search" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   searchSpecificModuleViewsSuccessCallback() --->")
                    // Custom-view search results pass through as raw text; this branch calls
                    // endTrackApi although searchSpecificModuleViews starts no timing.
                    searchSpecificModuleViewsCallback!!.searchSpecificModuleViewsSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   searchSpecificModuleViewsFailureCallback() ---> ")
                    searchSpecificModuleViewsCallback!!.searchSpecificModuleViewsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "owners_search" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   ownersSearchSuccessCallBack() ---> ")
                    // Owners are parsed with parseUserMeta, the same shape users_view delivers.
                    ownersSearchCallback!!.ownersSearchSuccessCallBack(DataParser.parseUserMeta(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   ownersSearchFailureCallBack() ---> ")
                    ownersSearchCallback!!.ownersSearchFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "custom_views_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchSpecificModuleViewsSuccessCallback() --->")
                    // Custom views pass through as raw text; fetchSpecificModuleViews also set
                    // selectedModuleId, which this branch does not use.
                    getSpecificModuleViewsCallback!!.fetchSpecificModuleViewsSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchSpecificModuleViewsFailureCallback() --->$result ")
                    getSpecificModuleViewsCallback!!.fetchSpecificModuleViewsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "filters_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 &&  DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchSpecificModulesFiltersSuccessCallback() --->")
                    // No request method here sends filters_fetch as its call type;
                    // fetchFilterNearMeRadius uses that URL under filters_fetch_radius.
                    getSpecificModulesFilterCallback!!.fetchSpecificModulesFiltersSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchSpecificModulesFiltersFailureCallback() --->")
                    getSpecificModulesFilterCallback!!.fetchSpecificModulesFiltersFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "record_lookup" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   lookupRecordSuccessCallback() ---> ")
                    // Lookup uses safe calls and parseRecordLookup.
                    lookupRecordCallBack?.lookupRecordSuccessCallback(DataParser.parseRecordLookup(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   lookupRecordFailureCallback() ---> ")
                    // A null from failureCheck falls back to ApiErrorCodes.default(), so the
                    // lookup failure callback always gets a value.
                    lookupRecordCallBack?.lookupRecordFailureCallback(DataParser.failureCheck(result) ?: ApiErrorCodes.default())
                }
            }
            else -> RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   No matching action found ---> ")
        }
    }

    /**
     * Reports true when a non-empty portal name is saved for the current user. TextUtils.isEmpty
     * treats both a missing and an empty value as "not chosen".
     */
    fun portalSelectedCheck(callBack: DataSource.GetChosenPortalCallBack) {
        if (TextUtils.isEmpty(SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE))) {
            callBack.portalChosenCallback(false)
        } else {
            callBack.portalChosenCallback(true)
        }
    }

    /**
     * Saves the portal under the same key getPortalName reads, then echoes the name to the
     * callback. Every request built after this uses the new portal.
     */
    fun setSelectedPortal(callBack: DataSource.SetPortalSelectCallBack, portalName: String) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - setSelectedPortal portal name - $portalName --->")

        SharedPrefUtil.put(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE, portalName)
        callBack.selectPortalCallback(portalName)
    }

    /**
     * Uses the no-argument params builder, so the request does not depend on a saved portal. The
     * response is cached and parsed in the portal_fetch branch of onApiCallSuccess.
     */
    fun fetchPortals(callBack: DataSource.GetPortalsCallBack) {
        getPortalsCallBack = callBack

        val postParams = APIUtil.getPostParams()

        // The literal is an API id passed unchanged to AppticsUtil.startTrackApi; the returned
        // handle replaces trackId.
        trackId = AppticsUtil.startTrackApi(2087790244470L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "portal_fetch",
            RestApiConstants.getUrlPath("portal_fetch"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Uses the org and portal names given by the caller, not the saved portal; the response only
     * signals success or failure.
     */
    fun createPortal(callBack: DataSource.CreatePortalCallBack, orgName: String, portalName: String) {
        createPortalCallBack = callBack

        val postParams = APIUtil.getPostParams(orgName, portalName)

        trackId = AppticsUtil.startTrackApi(2087992227061L, "POST")
        onApiCallCreate(
            ZMRequestMethod.POST,
            "portal_create",
            RestApiConstants.getUrlPath("portal_create"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * editedPortalName is held until the portal_update response arrives and becomes the saved
     * choice only if the update succeeds.
     */
    fun updatePortal(
        callBack: DataSource.UpdatePortalCallBack,
        orgId: Long?,
        portalName: String,
        orgName: String,
        editedPortalName: String?
    ) {
        editedCurrentPortalName = editedPortalName
        updatePortalCallBack = callBack

        val postParams = APIUtil.getPostParams(orgId, portalName, orgName)

        trackId = AppticsUtil.startTrackApi(2087992227191L, "POST")
        onApiCallCreate(
            ZMRequestMethod.POST,
            "portal_update",
            RestApiConstants.getUrlPath("portal_update"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Sent with the saved portal name; no timing is started and the raw response reaches the
     * callback.
     */
    fun getExtendTrial(callBack: DataSource.GetExtendTrialCallBack) {
        getExtendTrialCallback = callBack
        val postParams = APIUtil.getPostParams(getPortalName())
        onApiCallCreate(
            ZMRequestMethod.POST,
            "extend_trial_fetch",
            RestApiConstants.getUrlPath("extend_trial_fetch"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Reads the portal's settings through settings_fetch; the response is timed and parsed with
     * parseSettingsResponse.
     */
    fun getMetricSystem(callBack: DataSource.GetDistanceUnitCallBack) {
        getDistanceUnitCallBack = callBack
        val postParams = APIUtil.getPostParams(getPortalName())
        trackId =
            AppticsUtil.startTrackApi(2087790244668L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "settings_fetch",
            RestApiConstants.getUrlPath("settings_fetch"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To update the current metric system
     *
     * @param callBack Callback to parent
     * @param metric   Metric system to be saved
     */
    fun updateMetricSystem(callBack: DataSource.UpdateDistanceUnitCallBack, metric: String?) {
        // metric must be non-null: the !! below throws NullPointerException before any request is
        // built if it is null.
        getUpdateDistanceUnitCallBack = callBack
        val postParams = APIUtil.getPostParams(getPortalName(), metric!!, 0)

        trackId =
            AppticsUtil.startTrackApi(2087996599151L, "POST")
        onApiCallCreate(
            ZMRequestMethod.POST,
            "settings_update",
            RestApiConstants.getUrlPath("settings_update"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * The route and stop ids travel in the params map only as far as onTokenFetchComplete, which
     * moves them into the URL path and replaces the portal name with the z-riq-org header. That
     * rewrite happens only because the call type is get_visitOutcome.
     */
    fun getVisitOutComeValues(callBack: DataSource.GetVisitOutcomeFieldsCallBack, routeID: String, stopID: String) {
        getVisitOutcomeCallBack = callBack
        val visitsParam = APIUtil.getVisitsParam(getPortalName(), routeID, stopID)
        onApiCallCreate(
            ZMRequestMethod.GET,
            "get_visitOutcome",
            RestApiConstants.getUrlPath("get_visitOutcome"),
            visitsParam,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * The only PUT request in this class. It gets the same path rewrite and org header as
     * getVisitOutComeValues because its call type is update_visitOutcome.
     */
    fun updateVisitOutComeValues(
        callBack: DataSource.UpdateVisitOutcomeFieldsCallBack,
        visitOutcomeJsonObject: String,
        routeID: String,
        stopID: String
    ) {
        updateVisitOutcomeFieldsCallBack = callBack
        val updatedVisitsParam =
            APIUtil.getUpdatedVisitsParam(getPortalName(), visitOutcomeJsonObject, routeID, stopID)
        onApiCallCreate(
            ZMRequestMethod.PUT,
            "update_visitOutcome",
            RestApiConstants.getUrlPath("update_visitOutcome"),
            updatedVisitsParam,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * fromIndex and toIndex default to null and are passed on as given, together with the type
     * string.
     */
    fun fetchUsers(callBack: DataSource.GetUsersViewCallBack, fromIndex: Int? = null, toIndex: Int? = null, type: String) {
        getUsersViewCallBack = callBack

        val postParams = APIUtil.getPostParams(getPortalName(), fromIndex, toIndex, type)

        trackId = AppticsUtil.startTrackApi(2087790244548L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "users_view",
            RestApiConstants.getUrlPath("users_view"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * The successful response is cached under RIQ_MOD_IN_PREF before the parsed modules reach the
     * callback.
     */
    fun fetchModulesView(callBack: DataSource.GetModulesViewCallBack) {
        getModulesViewCallBack = callBack

        val postParams = APIUtil.getPostParams(getPortalName())

        trackId = AppticsUtil.startTrackApi(2087790244576L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "modules_view",
            RestApiConstants.getUrlPath("modules_view"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Same flow as fetchModulesView: timed request, raw metadata cached, parsed result delivered.
     */
    fun fetchFieldsView(callBack: DataSource.GetFieldsViewCallBack) {
        getFieldsViewCallBack = callBack

        val postParams = APIUtil.getPostParams(getPortalName())

        trackId = AppticsUtil.startTrackApi(2087790244598L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "fields_view",
            RestApiConstants.getUrlPath("fields_view"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Sets selectedModuleId for this request; paging, type and category arguments default to null
     * and go to APIUtil.getPostParamsViews unchanged.
     */
    fun fetchSpecificModuleViews(
        callBack: DataSource.GetSpecificModuleViewsCallback,
        moduleId: Long, fromIndex: Int? = null, toIndex: Int? = null, type: String? = null,
        category: String? = null, perCategorySize: String? = null
    ) {

        getSpecificModuleViewsCallback = callBack
        selectedModuleId = moduleId

        val postParamsViews = APIUtil.getPostParamsViews(
            getPortalName(),
            moduleId,
            fromIndex,
            toIndex,
            type,
            category,
            perCategorySize
        )

        trackId =
            AppticsUtil.startTrackApi(2087790244618L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "custom_views_fetch",
            RestApiConstants.getUrlPath("custom_views_fetch"),
            postParamsViews,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Shares selectedModuleId with every other module request. A failure reaches no callback, only
     * the fragment spinner hide in onApiCallFailure.
     */
    fun searchSpecificModuleViews(callback: DataSource.SearchSpecificModuleViewsCallback, moduleId: Long, searchText: String) {

        searchSpecificModuleViewsCallback = callback
        selectedModuleId = moduleId

        val postParamsViewsSearch = APIUtil.getPostParamsViewsSearch(
            getPortalName(),
            moduleId,
            searchText
        )

        onApiCallCreate(
            ZMRequestMethod.GET,
            "custom_views_search",
            RestApiConstants.getUrlPath("custom_views_search"),
            postParamsViewsSearch,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Sets selectedModuleId and sends the module and view ids with the saved portal name.
     */
    fun fetchSavedFilters(callback: DataSource.GetSavedFiltersCallback, moduleId: Long, viewId: Long) {
        getSavedFiltersCallback = callback
        selectedModuleId = moduleId

        val postParamsSavedFilters = APIUtil.getPostParamsSavedFilters(
            getPortalName(),
            moduleId,
            viewId
        )
        onApiCallCreate(
            ZMRequestMethod.GET,
            "saved_filters_fetch",
            RestApiConstants.getUrlPath("saved_filters_fetch"),
            postParamsSavedFilters,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the near me radius of the selected filter.
     * @param callBack Callback to parent
     * @param filterId - ID of the selected filter
     */
    fun fetchFilterNearMeRadius(callBack: DataSource.GetFiltersNearMeRadiusCallBack, filterId: Long) {
        // Sent to the filters_fetch URL but under its own call type, so the response reaches the
        // radius callback rather than getSpecificModulesFilterCallback.
        getFiltersNearMeRadiusCallback = callBack
        val postParamsNearMe = APIUtil.getPostParamsNearMe(
            getPortalName(),
            filterId
        )

        onApiCallCreate(
            ZMRequestMethod.POST,
            "filters_fetch_radius",
            RestApiConstants.getUrlPath("filters_fetch"),
            postParamsNearMe,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the records of resp module
     * @param callBack Callback to parent
     * @param moduleId - ID of the selected module
     * @param fromIndex - start value
     * @param toIndex - end value
     * @param fetchType - Type of the fetch
     */
    fun fetchRecords(callBack: DataSource.GetModuleRecordsCallBack, moduleId: Long, fromIndex: Int, toIndex: Int, fetchType: String) {
        // fetchType is stored before sending because the records_fetch response branch reads it to
        // choose the parser and callback. No timing is started here.
        getModuleRecordsCallBack = callBack
        selectedModuleId = moduleId
        this.fetchType = fetchType
        val urlParams = APIUtil.getPostParams(getPortalName(), moduleId, fromIndex, toIndex, fetchType)

        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            urlParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To fetch the records of resp module based on the selected custom view
     * @param callBack Callback to parent
     * @param moduleId - ID of the selected module
     * @param fromIndex - start value
     * @param toIndex - end value
     * @param viewID - ID of the selected custom view
     * @param fetchType - Type of the fetch
     */
    fun fetchRecordsListing(
        callBack: DataSource.GetModuleRecordsCallBack,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        viewID: Long,
        previousPageToken: String?,
        nextPageToken: String?,
        fetchType: String
    ){
        // Both page tokens go to APIUtil unchanged, nulls included; fetchType decides which
        // records_fetch branch handles the response.
        getModuleRecordsCallBack = callBack
        selectedModuleId = moduleId
        this@DataRepository.fetchType = fetchType


        val urlParams = APIUtil.getPostParamsForRecordsFetch(
            getPortalName(),
            moduleId,
            fromIndex,
            toIndex,
            viewID,
            previousPageToken,
            nextPageToken
        )

        // Starts timing with the same API id used by the other records_fetch requests that are
        // timed.
        trackId =
            AppticsUtil.startTrackApi(2087993895527L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            urlParams,
            this,
            ZMRetrofitReturnType.STRING
        )

    }

    /**
     * To get the records of resp module based on the selected filter.
     * @param callBack Callback to parent
     * @param fromIndex - Start value
     * @param toIndex - End value
     * @param filterID - ID of the selected filter
     * @param viewID - ID of the selected custom view
     * @param moduleID - ID of the selected module
     * @param previousPageToken - PageToken to get the previous set of records
     * @param nextPageToken - PageToken to get the next set of records
     * @param  fetchType - Type of the fetch
     */
    fun fetchFilteredRecords(
        callBack: DataSource.GetModuleRecordsCallBack,
        fromIndex: Int,
        toIndex: Int,
        filterID: Long,
        viewID: Long,
        moduleID: Long,
        previousPageToken: String?,
        nextPageToken: String?,
        fetchType: String
    ){
        // Calls a different getPostParamsForRecordsFetch overload than fetchRecordsListing; here
        // the indices come before the filter, view and module ids, and the order must match that
        // overload's signature.
        this@DataRepository.getModuleRecordsCallBack = callBack
        selectedModuleId = moduleID
        this@DataRepository.fetchType = fetchType

        val urlParams = APIUtil.getPostParamsForRecordsFetch(
            getPortalName(),
            fromIndex,
            toIndex,
            filterID,
            viewID,
            moduleID,
            previousPageToken,
            nextPageToken
        )

        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            urlParams,
            this,
            ZMRetrofitReturnType.STRING
        )

    }

    /**
     * To get additional fields for resp module based on the selected filter
     * @param callBack Callback to parent
     * @param filterId - ID of the selected filter
     * @param moduleId - ID of the selected module
     */
    fun fetchFieldsForViews(callBack: DataSource.GetFieldsForViewsCallback, moduleId: Long, filterId: Long) {
        // Sets selectedModuleId; this getPostParams overload takes filterId first, unlike most
        // overloads, which lead with the portal name.
        getFieldsForViewsCallback = callBack

        selectedModuleId = moduleId

        val postParams = APIUtil.getPostParams(filterId, getPortalName(), moduleId)
        onApiCallCreate(
            ZMRequestMethod.GET,
            "filters_fields_fetch",
            RestApiConstants.getUrlPath("filters_fields_fetch"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the Details of the selected record
     * @param callBack Callback to parent
     * @param recordID - ID of the selected record
     * @param moduleId - ID of the selected module
     * @param  fetchType - Type of the fetch
     */
    fun fetchRecordDetails(callBack: DataSource.GetRecordDetailsCallBack, recordID: Long?, moduleId: Long, fetchType: String) {
        // recordID must be non-null. The request goes out as records_fetch, and the answer reaches
        // this callback only when fetchType is RECORD_FETCH_TYPE_ENTITYDETAIL.
        getRecordDetailsCallBack = callBack
        selectedModuleId = moduleId
        this@DataRepository.fetchType = fetchType
        val postParams = APIUtil.getPostParams(getPortalName(), moduleId, recordID!!)
        trackId =
            AppticsUtil.startTrackApi(2087993895527L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            postParams
            ,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the Details of Lookup records
     * @param callBack Callback to parent
     * @param zcrmModuleApiName - API name of the selected lookup module
     * @param zcrmRecordId - ID of the selected lookup record
     */
    fun lookupRecord(callBack: DataSource.LookupRecordCallBack, zcrmModuleApiName: String, zcrmRecordId: Long){
        // Does not touch selectedModuleId; the module is identified by its API name in the params.
        lookupRecordCallBack = callBack

        val lookupParams = APIUtil.getLookupParams(getPortalName(), zcrmModuleApiName, zcrmRecordId)
        onApiCallCreate(
            ZMRequestMethod.GET,
            "record_lookup",
            RestApiConstants.getUrlPath("record_lookup"),
            lookupParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the sorted records of resp module based on the selected filter
     * @param callBack Callback to parent
     * @param moduleId - ID of the selected module
     * @param fromIndex - start value
     * @param toIndex - end value
     * @param filterId - ID of the selected filter
     * @param sortbyFieldId - ID of the field which needs to be sorted
     * @param sortbyOrder - Order in which the field needs to be sorted
     * @param previousPageToken - PageToken to get the previous set of records
     * @param nextPageToken - PageToken to get the next set of records
     * @param fetchType - Type of the fetch
     */
    fun fetchSortedModuleRecords(
        callBack: DataSource.GetModuleRecordsCallBack,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        filterId: Long,
        sortbyFieldId: Long,
        sortbyOrder: String,
        previousPageToken: String?,
        nextPageToken: String?,
        fetchType: String
    ){
        // Sort field, order, filter and page tokens all go into one getPostParamsForRecordsFetch
        // overload; the response goes to the listing callback under the given fetchType.
        getModuleRecordsCallBack = callBack
        selectedModuleId = moduleId
        this@DataRepository.fetchType = fetchType

        val urlParams = APIUtil.getPostParamsForRecordsFetch(
            getPortalName(),
            moduleId,
            fromIndex,
            toIndex,
            filterId,
            sortbyFieldId,
            sortbyOrder,
            previousPageToken,
            nextPageToken
        )

        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            urlParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Combines sort, view filter and page tokens in one params builder; state is set before
     * sending, as in the other records_fetch methods.
     */
    fun fetchFilteredAndSortedRecords(
        callBack: DataSource.GetModuleRecordsCallBack,
        fromIndex: Int,
        toIndex: Int,
        sortbyFieldId: Long,
        sortbyOrder: String,
        viewFilterID: Long,
        viewID: Long,
        moduleID: Long,
        previousPageToken: String?,
        nextPageToken: String?,
        fetchType: String
    ) {
        this.getModuleRecordsCallBack = callBack
        this.selectedModuleId = moduleID
        this.fetchType = fetchType
        val params = APIUtil.getPostParamsFilteredAndSortedRecordsFetch(
            getPortalName(), fromIndex, toIndex, sortbyFieldId, sortbyOrder,
            viewFilterID, viewID, moduleID, previousPageToken, nextPageToken
        )
        onApiCallCreate(
            ZMRequestMethod.GET, "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * viewFilterId and colorViewId may be null and are passed through as given. The response
     * reaches this callback only when fetchType equals FETCH_TYPE_NEAR_ME_WITH_RADIUS.
     */
    fun fetchNearMeRecords(
        callback: DataSource.GetNearMeRecordsWithRadiusCallBack, moduleId: Long, fromIndex: Int, toIndex: Int,
        viewId: Long, srcLat: Double, srcLon: Double, radius: Int, radiusUnit: String,
        fetchType: String, viewFilterId: Long?, colorViewId: String?
    ) {
        this.getNearMeRecordsWithRadiusCallBack = callback
        this.selectedModuleId = moduleId
        this.fetchType = fetchType
        val params = APIUtil.getNearMeRecordsFetchParams(
            getPortalName(), moduleId, viewId, fromIndex, toIndex, srcLat, srcLon,
            radius, radiusUnit, viewFilterId, colorViewId
        )
        trackId = AppticsUtil.startTrackApi(
            2087993895527L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET, "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Both ids must be non-null; the !! throws NullPointerException before any request is built
     * otherwise.
     */
    fun deleteRecord(
        callBack: DataSource.DeleteRecordsCallBack,
        deleteRecordModuleId: Long?,
        deleteRecordId: Long?
    ) {
        this.deleteRecordsCallBack = callBack
        val params = APIUtil.getPostParams(getPortalName(), deleteRecordModuleId!!, deleteRecordId!!)
        onApiCallCreate(
            ZMRequestMethod.POST, "records_delete",
            RestApiConstants.getUrlPath("records_delete"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Does not set selectedModuleId; the diary parser works from the response body alone.
     */
    fun fetchDiaryRecords(
        callBack: DataSource.GetDiaryCallBack,
        moduleId: Long,
        filterId: Long,
        fromIndex: Int,
        toIndex: Int,
        date: String,
        fetchType: String
    ) {
        this.getDiaryCallBack = callBack
        this.fetchType = fetchType
        val params = APIUtil.getPostParamsDiary(
            getPortalName(), moduleId, fromIndex, toIndex, filterId, date
        )
        trackId = AppticsUtil.startTrackApi(
            2087993895527L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET, "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Example: a totalCount of {"a":1} is sent as %7B%22a%22%3A1%7D. A null totalCount becomes the
     * text "null", which is then encoded and sent.
     */
    fun fetchDiaryRecords(
        callBack: DataSource.GetDiaryCallBack,
        moduleId: Long,
        filterId: Long,
        fromIndex: Int,
        toIndex: Int,
        date: String,
        totalCount: JSONObject?,
        fetchType: String
    ) {
        this.getDiaryCallBack = callBack
        this.fetchType = fetchType
        val totalCountEncoded = URLEncoder.encode(totalCount.toString(), "utf-8")
        val params = APIUtil.getPostParamsDiary(
            getPortalName(), moduleId, fromIndex, toIndex, filterId, date, totalCountEncoded
        )
        trackId = AppticsUtil.startTrackApi(
            2087993895527L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET, "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Example: a one-element array such as ["name"] becomes the text ["name"] and is sent as
     * %5B%22name%22%5D; the route ids are turned into JSON by DataParser.parseArrayToJson.
     */
    fun fetchDiaryPolylines(
        callback: DataSource.GetDiaryPolylineCallback,
        listOfRouteObjects: ArrayList<RouteObject>
    ) {
        this.getDiaryPolylineCallBack = callback
        val arrayField = JSONArray()
        arrayField.put(Constants.PRECISE_POLYLINE)
        val fieldNames = arrayField.toString()
        val fieldNamesEncoded = URLEncoder.encode(fieldNames, "utf-8")
        val listOfUniqueIds = DataParser.parseArrayToJson(listOfRouteObjects)
        val params =
            APIUtil.getPostParamsDiaryPolyline(getPortalName(), listOfUniqueIds, fieldNamesEncoded)
        onApiCallCreate(
            ZMRequestMethod.GET,
            "route_fetch_polyline",
            RestApiConstants.getUrlPath("route_fetch_polyline"),
            params,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Sets selectedModuleId and fetchType; the response goes to the favourite-places branch, not
     * records_fetch, because the call type differs.
     */
    fun fetchFavouritePlacesRecords(
        callBack: DataSource.GetFavouritePlacesRecordsCallBack,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        fetchType: String
    ) {
        this.getFavouritePlacesRecordsCallBack = callBack
        this.selectedModuleId = moduleId
        this.fetchType = fetchType
        val params = APIUtil.getPostParams(getPortalName(), moduleId, fromIndex, toIndex, fetchType)
        trackId = AppticsUtil.startTrackApi(
            2087993895527L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET,
            "fav_loc_records_fetch",
            RestApiConstants.getUrlPath("fav_loc_records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * savedAddressModuleId is stored in selectedSavedAddressModuleId first and must be non-null
     * there.
     */
    fun addFavouritePlacesRecord(
        callBack: DataSource.AddFavouritePlacesRecordsCallBack,
        savedAddressModuleId: Long?,
        savedAddressRecordObject: JSONObject
    ) {
        this.selectedSavedAddressModuleId = savedAddressModuleId
        this.addFavouritePlacesRecordsCallBack = callBack
        val params = APIUtil.getPostParams(
            getPortalName(), selectedSavedAddressModuleId!!, savedAddressRecordObject
        )
        onApiCallCreate(
            ZMRequestMethod.POST, "fav_loc_records_add",
            RestApiConstants.getUrlPath("fav_loc_records_add"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Both the module and record ids must be non-null; the delete is timed and closed in
     * fav_loc_records_delete.
     */
    fun deleteFavouritePlacesRecord(
        callBack: DataSource.DeleteFavouritePlacesRecordsCallBack,
        savedAddressModuleId: Long?,
        savedAddressRecordId: Long?
    ) {
        this.selectedSavedAddressModuleId = savedAddressModuleId
        this.deleteFavouritePlacesAddressRecordCallBack = callBack
        val params = APIUtil.getPostParams(
            getPortalName(), selectedSavedAddressModuleId!!, savedAddressRecordId!!
        )
        trackId = AppticsUtil.startTrackApi(
            2087994818269L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.POST,
            "fav_loc_records_delete",
            RestApiConstants.getUrlPath("fav_loc_records_delete"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Takes its module and record ids from savedAddressData; both must be non-null.
     */
    fun updateFavouritePlacesRecord(
        callBack: DataSource.UpdateFavouritePlacesRecordsCallBack,
        savedAddressData: Records,
        savedAddressRecordObject: JSONObject
    ) {
        this.updateFavouritePlacesRecordsCallBack = callBack
        val params = APIUtil.getPostParams(
            getPortalName(), savedAddressData.moduleId!!, savedAddressData.recordID!!,
            savedAddressRecordObject
        )
        onApiCallCreate(
            ZMRequestMethod.POST, "fav_loc_records_update",
            RestApiConstants.getUrlPath("fav_loc_records_update"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Sends only the saved portal name; no timing is started.
     */
    fun addSampleData(callBack: DataSource.GetSampleDataAddCallback) {
        this.addSampleDataCallback = callBack
        val params = APIUtil.getPostParams(getPortalName())
        onApiCallCreate(
            ZMRequestMethod.POST,
            "records_add_sample",
            RestApiConstants.getUrlPath("records_add_sample"),
            params,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Sorting and owner filter default to null and pass through unchanged; moduleID is stored
     * because the response branch requires a non-null selectedModuleId.
     */
    fun fetchRouteRecords(
        callBack: DataSource.GetRoutesRecordsCallBack,
        moduleID: Long,
        fromIndex: Int,
        toIndex: Int,
        filterId: Long,
        sortbyFieldId: Long? = null,
        sortbyOrder: String? = null,
        ownerFilterId: Long? = null
    ) {
        this.getRoutesRecordsCallBack = callBack
        this.selectedModuleId = moduleID
        val params = APIUtil.getPostParamsRouteRecordsGet(
            getPortalName(), fromIndex, toIndex, filterId, sortbyFieldId, sortbyOrder, ownerFilterId
        )
        trackId = AppticsUtil.startTrackApi(
            2085591081604L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET,
            "route_records_fetch",
            RestApiConstants.getUrlPath("route_records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Example: recordID 42 produces the route_details_fetch path followed by "/42"; a null
     * recordID produces "/null".
     */
    fun fetchRouteRecordsDetails(
        callBack: DataSource.GetRoutesRecordDetailCallBack,
        recordID: Long?
    ) {
        this.getRoutesRecordDetailCallBack = callBack
        val params = APIUtil.getPostParams(getPortalName())
        trackId = AppticsUtil.startTrackApi(
            2085591081604L,
            "POST"
        )
        val urlPath =
            RestApiConstants.getUrlPath("route_details_fetch") + "/" + recordID
        onApiCallCreate(
            ZMRequestMethod.GET,
            "route_details_fetch",
            urlPath,
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Shares route_delete and deleteRouteCallback with deleteRoute, so only the latest registered
     * callback receives the answer.
     */
    fun deleteMultipleRoutes(callBack: DataSource.DeleteRouteCallback, recordIDs: ArrayList<String>) {
        this.deleteRouteCallback = callBack
        val params = APIUtil.getPostParams(getPortalName(), recordIDs)
        onApiCallCreate(
            ZMRequestMethod.POST,
            "route_delete",
            RestApiConstants.getUrlPath("route_delete"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Shares route_create and its callback with createRouteName; the two differ only in the
     * getPostParam overload, this one with waypoint metadata.
     */
    fun createRouteWithWaypoints(
        callBack: DataSource.GetRoutesCreateCallBack,
        moduleId: Long, waypointMeta: ArrayList<JSONObject>, routeName: String, startTime: String,
        fetchType: String, routeType: String, originObj: JSONObject?, destinationObject: JSONObject?,
        routeOwnerID: Long
    ) {
        this.getRoutesCreateCallback = callBack
        val params = APIUtil.getPostParam(
            getPortalName(),
            waypointMeta,
            routeName,
            startTime, routeType, originObj, destinationObject, routeOwnerID
        )
        onApiCallCreate(
            ZMRequestMethod.POST, "route_create",
            RestApiConstants.getUrlPath("route_create"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Same call type as createRouteWithWaypoints but with a getPostParam overload that takes no
     * waypoints.
     */
    fun createRouteName(
        callBack: DataSource.GetRoutesCreateCallBack,
        routeName: String, startTime: String, routeType: String,
        originObj: JSONObject?, destinationObject: JSONObject?, routeOwnerID: Long
    ) {
        this.getRoutesCreateCallback = callBack
        val params = APIUtil.getPostParam(
            getPortalName(), startTime, originObj, destinationObject,
            routeType, routeName, routeOwnerID
        )
        onApiCallCreate(
            ZMRequestMethod.POST, "route_create",
            RestApiConstants.getUrlPath("route_create"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Three call types go to the route_update URL: route_edit_update here and in editRoute, and
     * route_name_edit_update in editRouteName and updateRouteName, so each response reaches a
     * different callback.
     */
    fun editRouteWithWaypoints(
        callBack: DataSource.EditRouteCallback,
        recordID: Long, waypointMeta: ArrayList<JSONObject>, routeName: String, startTime: String,
        fetchType: String, routeType: String, originObj: JSONObject?, destinationObject: JSONObject?,
        waypointAction: String, routeOwnerID: Long
    ) {
        this.editRouteCallback = callBack
        val params = APIUtil.getPostParam(
            getPortalName(),
            waypointMeta,
            routeName,
            startTime, routeType, originObj, destinationObject, recordID, routeOwnerID,
            waypointAction
        )
        onApiCallCreate(
            ZMRequestMethod.POST,
            "route_edit_update",
            RestApiConstants.getUrlPath("route_update"),
            params,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun editRoute(
        callBack: DataSource.EditRouteCallback,
        recordID: Long,
        routeName: String, startTime: String, routeType: String, originObj: JSONObject?,
        destinationObject: JSONObject?, waypointAction: String, routeOwnerID: Long
    ) {
        this.editRouteCallback = callBack
        val params = APIUtil.getPostParam(
            getPortalName(),
            routeName,
            startTime, routeType, originObj, destinationObject, recordID, routeOwnerID,
            waypointAction
        )
        onApiCallCreate(
            ZMRequestMethod.POST,
            "route_edit_update",
            RestApiConstants.getUrlPath("route_update"),
            params,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Uses the portalName property, which reads the same preference as getPortalName().
     */
    fun editRouteName(callBack: DataSource.EditRouteNameCallback, recordID: Long, routeName: String){
        editRouteNameCallback = callBack

        val params = APIUtil.getPostParamsRouteRename(portalName, recordID, routeName)
        val callType = "route_name_edit_update"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_update"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * recordID must be non-null; the request is timed with its own API id.
     */
    fun deleteRoute(callBack: DataSource.DeleteRouteCallback, recordID: Long?){
        deleteRouteCallback = callBack

        val params = APIUtil.getPostParams(portalName, recordID!!)
        val callType = "route_delete"
        val trackAPI : Long = 2087995722737
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_delete"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * A non-null filterId selects the params overload that includes it. Both overloads request
     * results from FROM_INDEX_COUNT to SEARCH_API_TO_INDEX_COUNT.
     */
    fun searchRecords(callback: DataSource.RecordsSearchCallback, moduleId: Long, filterId: Long?, query: String){
        recordsSearchCallback = callback
        selectedModuleId = moduleId
        val callType = "records_search"
        val params = if(filterId != null){
            APIUtil.getPostParams(
                portalName, moduleId, filterId, query,
                Constants.FROM_INDEX_COUNT, Constants.SEARCH_API_TO_INDEX_COUNT
            )                                             //to show views in the search result
        }else{
            APIUtil.getPostParams(
                portalName, moduleId, query,
                Constants.FROM_INDEX_COUNT, Constants.SEARCH_API_TO_INDEX_COUNT
            )
        }
        val trackAPI : Long = 2087993895945               //RecordSearch
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("records_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    /**
     * Sends the place id with the saved portal name; the result is parsed against
     * selectedModuleId, which this method does not set.
     */
    fun searchPlaces(callback: DataSource.PlacesSearchCallback, placeId: String){
        placesSearchCallback = callback
        val callType = "places_search"
        val params = APIUtil.getPlacesSearchParams(portalName, placeId)
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("places_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    /**
     * Owner search asks for the range FROM_INDEX_COUNT to USERS_TO_INDEX_COUNT.
     */
    fun searchOwner(callback: DataSource.OwnersSearchCallback, searchText: String){
        ownersSearchCallback = callback
        val callType = "owners_search"
        val params = APIUtil.getPostParamsOwnerSearch(
            portalName, Constants.FROM_INDEX_COUNT,
            Constants.USERS_TO_INDEX_COUNT, searchText
        )
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("owners_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    /**
     * Adds a view id and the addressInfo flag to the fixed search range.
     */
    fun searchRecordsWithAddress(callback: DataSource.RecordsSearchCallback, moduleId: Long, viewId: Long, query: String, addressInfo: Boolean){
        val callType = "records_search"
        recordsSearchCallback = callback
        selectedModuleId = moduleId

        val params = APIUtil.getPostParams(
            portalName, moduleId, viewId, query,
            Constants.FROM_INDEX_COUNT, Constants.SEARCH_API_TO_INDEX_COUNT, addressInfo
        )
        val trackAPI : Long = 2087993895945               //RecordSearch
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("records_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    /**
     * Unlike the overload above, this one takes its range from the caller and accepts a null
     * moduleId, which is stored as selectedModuleId.
     */
    fun searchRecordsWithAddress(callback: DataSource.RecordsSearchCallback, moduleId: Long?, query: String, addressInfo: Boolean, fromIndex: Int, toIndex: Int){
        val callType = "records_search"
        recordsSearchCallback = callback
        selectedModuleId = moduleId

        val params = APIUtil.getPostParams(
            portalName, moduleId, query,
            fromIndex, toIndex, addressInfo
        )

        val trackAPI : Long = 2087993895945               //RecordSearch
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("records_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    /**
     * recordID must be non-null.
     */
    fun updateRouteName(callBack: DataSource.EditRouteNameCallback, recordID: Long?, routeName: String){
        editRouteNameCallback = callBack

        // Sends the same rename request as editRouteName, without tracking.
        val params = APIUtil.getPostParamsRouteRename(portalName, recordID!!, routeName)
        val callType = "route_name_edit_update"
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_update"),params,this,ZMRetrofitReturnType.STRING)
    }


    /**
     * Sent as route_waypoint_edit_update, which the success handler routes to
     * getRoutesEditUpdateCallback along with origin and destination edits.
     */
    fun updateEditWaypointRoute(callBack: DataSource.GetRoutesEditUpdateCallBack, recordID: Long, wayPointMeta: JSONArray, waypointAction: String, hardRefresh: Boolean?){
        getRoutesEditUpdateCallback = callBack

        val params = APIUtil.getPostParams(portalName, recordID, wayPointMeta, waypointAction)
        val callType = "route_waypoint_edit_update"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_edit_update"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * Passes Constants.DESTINATION to the params builder, while editAndAddOrigin uses an overload
     * that takes startTime and no such constant.
     */
    fun editAndAddDestination(callBack: DataSource.GetRoutesEditUpdateCallBack, recordID: Long, recordObject: JSONObject, waypointAction: String){
        getRoutesEditUpdateCallback = callBack

        val params = APIUtil.getPostParams(recordID, Constants.DESTINATION, recordObject, portalName, waypointAction)
        val callType = "route_origin_destination_add_edit"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_origin_destination_add_edit"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * Not timed; the response shares route_origin_destination_add_edit with editAndAddDestination
     * and editOriginRec.
     */
    fun editAndAddOrigin(callBack: DataSource.GetRoutesEditUpdateCallBack, recordID: Long, recordObject: JSONObject, waypointAction: String, startTime: String){
        getRoutesEditUpdateCallback = callBack
        var params: HashMap<String, String> = HashMap()
        val callType = "route_origin_destination_add_edit"
        params = APIUtil.getPostParams(recordID, recordObject, portalName, waypointAction, startTime)
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_origin_destination_add_edit"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * Sends only the start time and action, with no record object.
     */
    fun editOriginRec(callBack: DataSource.GetRoutesEditUpdateCallBack, recordID: Long, waypointAction: String, startTime: String){
        getRoutesEditUpdateCallback = callBack

        val params = APIUtil.getPostParams(recordID, portalName, waypointAction, startTime)
        val callType = "route_origin_destination_add_edit"

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_origin_destination_add_edit"),params,this,ZMRetrofitReturnType.STRING)
    }



    /**
     * Takes waypoints as a JSONArray, while addToExistingRoute takes an ArrayList of JSONObject
     * through a different overload.
     */
    fun addWayPoint(callBack: DataSource.GetRoutesAddUpdateCallBack, recordID: Long, wayPointMeta: JSONArray, waypointAction: String, hardRefresh: Boolean?){
        getRoutesAddUpdateCallback = callBack

        val params = APIUtil.getPostParams(portalName, recordID, wayPointMeta, waypointAction)
        val callType = "route_waypoint_add_update"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_add_update"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * Also sets selectedModuleId, which the route add response does not use.
     */
    fun addToExistingRoute(callBack: DataSource.GetRoutesAddUpdateCallBack, moduleId: Long, recordID: Long, wayPointMeta: ArrayList<JSONObject>, waypointAction: String, hardRefresh: Boolean?){
        getRoutesAddUpdateCallback = callBack
        selectedModuleId = moduleId

        val params = APIUtil.getPostParams(portalName, recordID, wayPointMeta, waypointAction)
        val callType = "route_waypoint_add_update"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_add_update"),params,this,ZMRetrofitReturnType.STRING)
    }


    /**
     * waypointPosition is typed Any and handed to the params builder as given.
     */
    fun updateDeleteWaypointRoute(callBack: DataSource.GetRoutesDeleteUpdateCallBack, moduleId: Long, recordID: Long, waypointPosition: Any, waypointAction: String, hardRefresh: Boolean?){
        getRoutesDeleteUpdateCallback = callBack
        selectedModuleId = moduleId

        val params = APIUtil.getPostParams(portalName, recordID, waypointPosition, waypointAction)
        val callType = "route_waypoint_delete_update"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_delete_update"),params,this,ZMRetrofitReturnType.STRING)
    }


    /**
     * Same call type as updateDeleteWaypointRoute, but moduleId is also sent in the params and no
     * timing is started.
     */
    fun updateOriginDestinationDelete(callBack: DataSource.GetRoutesDeleteUpdateCallBack, moduleId: Long, recordID: Long, waypointPosition: String , waypointAction: String, hardRefresh: Boolean?){
        getRoutesDeleteUpdateCallback = callBack
        selectedModuleId = moduleId

        val params = APIUtil.getPostParams(portalName, moduleId, recordID, waypointPosition, waypointAction)
        val callType = "route_waypoint_delete_update"

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_delete_update"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * Both positions and moduleId go to the server with Constants.WAYPOINT_ACTION_ALTER_POSITION
     * as the action; the reordered route comes back through parseRouteRecordsListing.
     */
    fun alterWaypointPosition(callback: DataSource.GetRoutesAlterWaypointPositionCallBack, moduleId: Long, recordID: Long, fromPosition: Int, toPosition: Int) {
        getRoutesAlterWaypointPositionCallBack = callback
        selectedModuleId = moduleId

        val callType = "route_waypoint_alter_update_alter_position"

        val params = APIUtil.getPostParams(portalName, recordID, fromPosition, toPosition, Constants.WAYPOINT_ACTION_ALTER_POSITION, moduleId)
        val trackAPI : Long = 2087995722213
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_alter_update_alter_position"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * The params are built before the portal check, so they are built even when nothing is sent.
     */
    fun getRecordsByDate(callBack: DataSource.GetHomeTabRecordsOnDateCallBack, date: String, fromIndex: Int, toIndex: Int) {
        getHomeTabRecordsOnDateCallBack = callBack

        val params = APIUtil.getPostParams(portalName, date, fromIndex, toIndex)
        val callType = "home_tab_records_fetch"

        // An empty saved portal sends nothing, and the callback registered above is never called,
        // so the caller receives neither success nor failure.
        if(portalName.isNotEmpty()){
            onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("home_tab_records_fetch"),params,this,ZMRetrofitReturnType.STRING)
        }
    }

    /**
     * No portal check here, unlike getRecordsByDate; both dates go to the server as given.
     */
    fun getRecordsExistOnDateList(callBack: DataSource.GetHomeTabRecordsExistOnDateListCallBack, startDate: String, endDate: String) {
        getHomeTabRecordsExistOnDateListCallBack = callBack

        val params = APIUtil.getPostParams(portalName, startDate, endDate)
        val callType = "home_tab_date_list_fetch"

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("home_tab_date_list_fetch"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * Timed records_fetch for bulk records; the fetchType passed in must be
     * RECORD_FETCH_TYPE_MAPPABLEBULK for the response to reach this callback.
     */
    fun fetchReports(callBack: DataSource.GetModuleAllBulkRecordsCallBack, moduleId: Long, fromIndex: Int, toIndex: Int, fetchType: String) {
        getModuleAllBulkRecordsCallBack = callBack
        this.selectedModuleId = moduleId
        this.fetchType = fetchType
        val trackAPI : Long = 2087993895527
        val callType = "records_fetch"
        val params = APIUtil.getPostParams(portalName, moduleId, fromIndex, toIndex, fetchType)
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.GET,callType,RestApiConstants.getUrlPath("records_fetch"),params, this, ZMRetrofitReturnType.STRING)
    }

    /**
     * The bounding box and module ids are JSON-encoded by DataParser before they go into the
     * params.
     */
    fun fetchExploreRecords(callback: DataSource.GetExploreRecordsCallback, boundingBox: JSONObject, moduleIDs: ArrayList<Long>) {
        getExploreRecordsCallback = callback
        val params = APIUtil.getPostParamsExplore(portalName, DataParser.encodeJSONObject(boundingBox), DataParser.parseModulesArrayToJson(moduleIDs))
        val callType = "explore_records_fetch"
        onApiCallCreate(ZMRequestMethod.GET,callType,RestApiConstants.getUrlPath("explore_records_fetch"),params, this, ZMRetrofitReturnType.STRING)
    }

    /**
     * Records the route id in selectedRecordId so the route_start success returns it to the
     * caller.
     */
    fun makeRouteStart(callBack: DataSource.RouteStartCallback, recordId: Long, lat: Double, lon: Double) {
        getRouteStartCallback = callBack
        selectedRecordId = recordId
        val params = APIUtil.getPostRouteStartParams(portalName, recordId, lat, lon)
        onApiCallCreate(ZMRequestMethod.POST,"route_start",RestApiConstants.getUrlPath("route_start"),params, this, ZMRetrofitReturnType.STRING)
    }

    /**
     * methodName serves as both the call type and the key for RestApiConstants.getUrlPath, so the
     * two cannot drift apart.
     */
    fun makeCheckin(callBack: DataSource.CheckinCallBack, recordId: Long,
                    stopId: Long, checkInObject: JSONObject) {
        getCheckinCallBack = callBack
        selectedRecordId = recordId
        val urlParams = APIUtil.getPostCheckinParams(portalName, recordId, stopId, checkInObject)
        val methodName = "stop_check_in"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * Same pattern as makeCheckin, with stop_check_out as both the call type and the URL key.
     */
    fun makeCheckout(callBack: DataSource.CheckoutCallBack, recordId: Long,
                     stopId: Long, checkOutObject: JSONObject) {
        getCheckoutCallBack = callBack
        selectedRecordId = recordId
        val urlParams = APIUtil.getPostCheckoutParams(portalName, recordId, stopId, checkOutObject)
        val methodName = "stop_check_out"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * Record check-in sends the module id as well, and answers through check_in rather than
     * stop_check_in.
     */
    fun makeRecordCheckin(callBack: DataSource.RecordCheckinCallBack, moduleId: Long, recordId: Long,
        checkInObject: JSONObject) {
        getRecordCheckinCallBack = callBack
        selectedRecordId = recordId
        val urlParams = APIUtil.getPostRecordCheckinParams(portalName, moduleId, recordId, checkInObject)
        val methodName = "check_in"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * Sends no params, so it does not depend on a saved portal.
     */
    fun getZCRMUserCheck(callback: DataSource.ZCRMUserCheckCallback) {
        zCRMUserCheckCallback = callback;
        val urlParams = APIUtil.getPostParams()
        val methodName = "HomePageRedirection"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * Like getZCRMUserCheck, this request carries no params; the response is parsed by
     * parseUIText.
     */
    fun getUIText(callback: DataSource.UITextCallback) {
        uiTextCallback = callback;
        val urlParams = APIUtil.getPostParams()
        val methodName = "UiText"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * The eight-argument colour-view builder is shared by three requests. This one fills type,
     * paging and category and leaves the search text and colour view id null.
     */
    fun fetchColorViewsForModule(callback: DataSource.GetColorViewsForModuleCallback,
                                 moduleId: Long,
                                 type: String?,
                                 fromIndex: Int?,
                                 toIndex: Int?,
                                 category: String?) {
        getColorViewsForModuleCallback = callback
        selectedModuleId = moduleId
        val colorviewFetchParams = APIUtil.getColorviewFetchParams(
            portalName,
            moduleId,
            type,
            null,
            null,
            fromIndex,
            toIndex,
            category
        )
        val methodName = "color_views_fetch"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), colorviewFetchParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * Fills only the search text slot of the shared colour-view builder.
     */
    fun searchColorViewsInModule(
        callback: DataSource.SearchColorViewsInModuleCallback,
        moduleId: Long,
        searchText: String
    ) {
        searchColorViewsInModuleCallback = callback;
        selectedModuleId = moduleId
        val colorviewFetchParams = APIUtil.getColorviewFetchParams(
            portalName,
            moduleId,
            null,
            searchText,
            null,
            null,
            null,
            null
        )
        val methodName = "color_views_search"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), colorviewFetchParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * Fills only the colour view id slot of the shared colour-view builder.
     */
    fun fetchColorViewCriteria(callback: DataSource.GetColorViewCriteriaCallback, moduleId: Long,
                               colorViewId: String) {
        getColorViewCriteriaCallback = callback
        selectedModuleId = moduleId
        val colorviewFetchParams = APIUtil.getColorviewFetchParams(
            portalName,
            moduleId,
            null,
            null,
            colorViewId,
            null,
            null,
            null
        )
        val methodName = "color_views_criteria_fetch"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), colorviewFetchParams,
            this@DataRepository, ZMRetrofitReturnType.STRING)
    }

    /**
     * Goes out as records_fetch; the fetchType passed in must be FETCH_TYPE_COLOR_VIEWS for the
     * colour-view callback to receive the result.
     */
    fun fetchColorviewRecords(callback: DataSource.GetRecordsForColorViewCallback, fromIndex: Int,
                              toIndex: Int, colorViewId: String, viewId: Long, moduleId: Long,
                              viewFilterID: Long?, sortbyFieldId: Long?, sortbyOrder: String?,
                              previousPageToken: String?, nextPageToken: String?, fetchType: String
    ) {
        getRecordsForColorViewCallback = callback
        selectedModuleId = moduleId
        this.fetchType = fetchType
        val colorviewRecordFetchParams = APIUtil.getColorviewRecordFetchParams(
            portalName, fromIndex, toIndex, colorViewId, viewId, moduleId, viewFilterID, sortbyFieldId,
            sortbyOrder, previousPageToken, nextPageToken
        )
        val methodName = "records_fetch"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), colorviewRecordFetchParams,
            this@DataRepository, ZMRetrofitReturnType.STRING)
    }

    /**
     * Sends the new address object for the record; the success callback carries no data.
     */
    fun updateRecordLocation(
        callback: DataSource.UpdateRecordLocationCallback,
        moduleId: Long,
        recordId: Long,
        addrObj: JSONObject
    ) {
        updateRecordLocationCallback = callback
        selectedModuleId = moduleId
        val recordLocationUpdateParams =
            APIUtil.getRecordLocationUpdateParams(portalName, moduleId, recordId, addrObj)
        val methodName = "record_location_update"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), recordLocationUpdateParams,
            this@DataRepository, ZMRetrofitReturnType.STRING)
    }

    /**
     * Sends the route id with the end position; the success body is parsed with
     * parseEndRouteResults.
     */
    fun endRoute(callback: DataSource.EndRouteCallback, recordID: Long, lat: Double, lon: Double) {
        endRouteCallback = callback
        val endRouteParams = APIUtil.getEndRouteParams(portalName, recordID, lat, lon)
        val methodName = "end_route"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), endRouteParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * exportFormat.apiActionType is both the call type and the URL key; the handlers recognise
     * only export_route and export_route_csv.
     */
    fun exportRoute(callback: DataSource.ExportRouteCallback, recordID: Long, exportFormat: ExportFormat) {
        exportRouteCallback = callback
        val exportRouteParams = APIUtil.getExportRouteParams(portalName, recordID)
        val methodName = exportFormat.apiActionType
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), exportRouteParams,
            this@DataRepository, ZMRetrofitReturnType.STRING)
    }

    /**
     * Fetches a token for the current IAM user and, once it arrives, sends the request with the
     * authorization and user-agent headers to the domain transformURL resolves. If the token fetch
     * fails, it retries with a retained token when the user has been signed out, resets the screen
     * and reports network or general errors through onApiCallFailure.
     */
    private fun onApiCallCreate(
        httpMethodType: ZMRequestMethod, methodName: String, urlPath: String?,
        urlParam: HashMap<String, String>, restApiListener: ZMRestApiListener,
        responseDataType: ZMRetrofitReturnType
    ) {
        RouteIQLogger.log(
            0, "RIQ_DATA", "<---Agent :- " + TAG + "  " + userAgent + "---?")
        // Captured by the failure callback below, which fills it from AppUtil.checkAndLogout when
        // the user is no longer signed in.
        var retainedToken: IAMToken? = null
        try {
            // With no current IAM user, nothing is sent and neither listener method is called, so
            // the caller's callback gets no answer.
            val currentUser = IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance().baseContext).zohoCurrentUser
            if (currentUser != null) {
                currentUser.getToken(RouteIQApp.getAppGlobalInstance().baseContext, object : IAMTokenCallback() {

                    override fun onTokenFetchInitiated() {
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- $TAG onTokenFetchInitiated()--->"
                        )
                    }

                    override fun onTokenFetchComplete(iamToken: IAMToken?) {
                        // The Authorization value is Constants.OAUTHTOKEN followed directly by the
                        // token text; the user agent is the value read when the repository was
                        // built.
                        val headerMap: HashMap<String, String> = hashMapOf(
                            Constants.AUTHORIZATION to Constants.OAUTHTOKEN+iamToken?.getToken(),
                            Constants.USERAGENT to userAgent
                        )


                        // Shadows the parameter because Kotlin parameters are read-only and the
                        // visit-outcome path needs rewriting.
                        var urlPath = urlPath
                        // Visit outcome calls send the org id as a header and put the route and stop ids in the path
                        if (methodName == "get_visitOutcome" ||
                            methodName == "update_visitOutcome"
                        ) {
                            // Runs only when the params contain the portal name, and changes the
                            // map in place. Example: urlPath p with ROUTE_ID_KEY 11 and stop_id 22
                            // becomes p/11/22, and those two keys and the portal name are removed.
                            if (urlParam.isNotEmpty()) {
                                if (urlParam[Constants.PORTAL_NAME] != null) {
                                    RouteIQLogger.log(
                                        0, RouteIQLogger.RIQ_APP_FLOW,
                                        "<--- " + TAG + " onTokenFetchComplete() - orgID -> " +
                                                getRIQOrgID() + " --->");
                                    headerMap["z-riq-org"] = getRIQOrgID();
                                    urlParam.remove(Constants.PORTAL_NAME);
                                    val routeID = urlParam.get(Constants.ROUTE_ID_KEY);
                                    val stopid = urlParam.get("stop_id");
                                    RouteIQLogger.log(
                                        0, RouteIQLogger.RIQ_APP_FLOW,
                                        "<--- " + TAG + " onTokenFetchComplete() - routeID -> " +
                                                routeID + " --->");
                                    RouteIQLogger.log(
                                        0, RouteIQLogger.RIQ_APP_FLOW,
                                        "<--- " + TAG + " onTokenFetchComplete() - stopID -> " +
                                                stopid + " --->");
                                    urlPath = "$urlPath/$routeID/$stopid";
                                    urlParam.remove(Constants.ROUTE_ID_KEY);
                                    urlParam.remove("stop_id");
                                }
                            }
                        }
                        RouteIQLogger.log(
                            0, RouteIQLogger.RIQ_APP_FLOW,
                            "<--- " + TAG + " onTokenFetchComplete() - mpath -> " +
                                    urlPath + " --->");
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- onTokenFetchComplete request params - $${urlParam.toString()} --->"
                        )
                        // When transformURL(RIQ_DOMAIN) returns null, the request is not sent and
                        // neither listener method is called.
                        if (IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance())
                                .transformURL(Constants.RIQ_DOMAIN) != null
                        ) {
                            val riqDomain =
                                IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance())
                                    .transformURL(Constants.RIQ_DOMAIN)
                            RouteIQLogger.log(
                                0,
                                RouteIQLogger.RIQ_APP_FLOW,
                                " --->" + TAG + "<---  APICALL () >  onTokenFetchComplete() ->--- domain ---> " + riqDomain
                            )
                            // restApiListener is this repository at every call site, so the
                            // library's answer reaches onApiCallSuccess or onApiCallFailure with
                            // methodName as the call type.
                            ZMRestApiUtil.sendRequest(
                                httpMethodType,
                                methodName,
                                riqDomain!!,
                                urlPath,
                                headerMap,
                                urlParam,
                                restApiListener,
                                responseDataType
                            )
                        }
                    }

                    // Steps run in this order: retry with a retained token if the user is signed
                    // out, re-enable the main screen and hide dialog spinners, then report
                    // NETWORK_ERROR as 630 and general_error as 631 through onApiCallFailure.
                    // Other IAM errors stop after the screen reset.
                    override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes) {
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- " + TAG + " during OnApiCreate() onTokenFetchFailed() from sso : errorCode -> " + iamErrorCodes
                        )
                        val userExist =
                            IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance().baseContext).isUserSignedIn
                        if (!userExist) {
                            // Signed out: retry the request with the token kept by the logout check
                            retainedToken = AppUtil.checkAndLogout(RouteIQApp.getAppGlobalInstance())
                            // The retry reuses the original urlPath and urlParam without the
                            // visit-outcome rewrite or org header, and happens only when
                            // checkAndLogout returned a token.
                            if (retainedToken != null) {
                                val headerMap =
                                    hashMapOf(Constants.AUTHORIZATION to Constants.OAUTHTOKEN+retainedToken?.token,
                                        Constants.USERAGENT to userAgent)
                                RouteIQLogger.log(
                                    0,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " onTokenFetchFailed() - =========> retainedToken"
                                )
                                if (IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance())
                                        .transformURL(Constants.RIQ_DOMAIN) != null
                                ) {
                                    val riqDomain =
                                        IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance())
                                            .transformURL(Constants.RIQ_DOMAIN)
                                    RouteIQLogger.log(
                                        0,
                                        RouteIQLogger.RIQ_APP_FLOW,
                                        " --->" + TAG
                                                + "<---  login() >  onTokenFetchComplete() retain domain --> " + riqDomain + " -- ==="
                                    )
                                    ZMRestApiUtil.sendRequest(
                                        httpMethodType,
                                        methodName,
                                        riqDomain!!,
                                        urlPath,
                                        headerMap,
                                        urlParam,
                                        restApiListener,
                                        responseDataType
                                    )
                                }
                            }
                        } else {
                            RouteIQLogger.log(
                                0,
                                RouteIQLogger.RIQ_APP_FLOW,
                                "<--- TAG onTokenFetchFailed() - isUserExist = true"
                            )
                            // While the user is still signed in, a network error is only logged
                            // here; it is reported below as 630.
                            if (iamErrorCodes == IAMErrorCodes.NETWORK_ERROR) {
                                RouteIQLogger.log(
                                    0,
                                    TAG,
                                    "<--- " + TAG + " User exist but onTokenFetchFailed() - NETWORK_ERROR --->"
                                )
                            }
                        }
                        // Mirrors the screen reset in onApiCallFailure. It runs even after a retry
                        // was sent, and before the failure report below.
                        if (MainActivity.getMainInstance() != null) {
                            MainActivity.getMainInstance().isModuleAndFiltersViewEnabled(true)
                            MainActivity.getMainInstance().isViewOnClickEnabled(true)
                            if (RIQRoutesFragment.routesFragmentInstance != null) MainActivity.getMainInstance()
                                .isViewOnClickEnabled(
                                    RIQRoutesFragment.routesFragmentInstance!!.view,
                                    true
                                )
                            MainActivity.getMainInstance().hideProgressBar()
                        }
                        RIQSettingsDialogFragment.hideProgressBar()
                        if (RIQFavoritePlaceDialogFragment.getInstance() != null && RIQFavoritePlaceDialogFragment.getInstance()?.progress != null) {
                            RIQFavoritePlaceDialogFragment.getInstance()?.progress?.setVisibility(
                                View.GONE
                            )
                        }
                        // Example: a NETWORK_ERROR while fetching portals calls
                        // onApiCallFailure(630, ..., "portal_fetch", ...), which that branch
                        // reports as "Network failed"; the return skips the general_error check.
                        if (iamErrorCodes == IAMErrorCodes.NETWORK_ERROR) {
                            onApiCallFailure(
                                630,
                                iamErrorCodes.description,
                                methodName,
                                Throwable(iamErrorCodes.description)
                            )
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA", "<--- " + TAG + " onTokenFetchFailed() - NETWORK_ERROR --->"
                            )
                            return
                        }
                        // general_error is reported as 631, which the portal_fetch branch treats
                        // the same way as 630.
                        if (iamErrorCodes == IAMErrorCodes.general_error) {
                            onApiCallFailure(
                                631,
                                iamErrorCodes.description,
                                methodName,
                                Throwable(iamErrorCodes.description)
                            )
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA", "<--- " + TAG + " onTokenFetchFailed() - General error  --->"
                            )
                        }
                    }
                }, false)
            }
        } catch (e: Exception) {
            // Only logged; onApiCallFailure is not called from here, so the caller's failure
            // callback does not fire for an exception caught here.
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_EXCEPTION,
                "<--- " + TAG + " token fetch - catch - " + e.message + " --->"
            )
        }
    }

    /**
     * instance() builds a new repository on every call. Callbacks and selected ids live per
     * instance, so a response only reaches callbacks registered on the object that sent the
     * request.
     */
    companion object {
        fun instance() = DataRepository()
    }
}
