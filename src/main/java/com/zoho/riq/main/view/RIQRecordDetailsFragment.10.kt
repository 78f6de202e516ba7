/*
 * Shows one record's details in a bottom sheet and passes the user's actions on to the main
 * activity's map, progress bar and pagination controls, mostly through the static
 * MainActivity.mainInstance. The selected record's ids, name, coordinates and info map are shared
 * state: they name the map marker, fill the menu deeplinks and are copied into the record that the
 * saved-routes dialog receives. Data-source callbacks for saved routes, favourite places and
 * location updates each re-enable the views disabled while the request ran, then show a dialog or
 * a snackbar. Location events reach the fragment over EventBus only between onStart, which
 * registers it, and onStop, which unregisters it and restores the record-list or nearby
 * pagination.
 */
package com.zoho.riq.main.view

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.CRMOperation
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Bottom sheet fragment that displays the details of a selected record.
 */
class RIQRecordDetailsFragment : RoundedBottomSheetDialogFragment(),
    RIQRecordDetailsView, DataSource.GetRoutesRecordsCallBack, RIQRecordDetailsPresenter.NearByFetchedCallBack,
    PopupMenu.OnMenuItemClickListener, DataSource.UpdateRecordLocationCallback,
    DataSource.AddFavouritePlacesRecordsCallBack, DataSource.GetFavouritePlacesRecordsCallBack {
    private var addTasksFloatingActionButton: FloatingActionButton? = null
    private var back: ImageButton? = null
    private var adjustLoc: ImageButton? = null
    private var recordName: TextView? = null
    private var moduleName: TextView? = null
    private var savedRoutesbtnextended: ExtendedFloatingActionButton? = null
    private var closebtn: ImageButton? = null
    private var rq_webView: WebView? = null
    private var rootView: View? = null

    private var  mainLayout:ConstraintLayout? = null


    /**
     * Assigned only in setDialogHeight; reading either lateinit property before that runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomSheet: FrameLayout
    lateinit var behavior: BottomSheetBehavior<*>
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var backButton: ImageView? = null
    private var zBehavior: BottomSheetBehavior<FrameLayout>? = null

    private var selectedRecordName: String? = null

    private var mainpresenter: MainPresenter? = null
    private var presenter: RIQRecordDetailsPresenter? = null
    private var actionBartxt: TextView? = null
    /**
     * Marker most recently placed by addWaypointMarker; updateRecordLocationSuccessCallback reads
     * its coordinates to store them and redraw it.
     */
    private var record_marker: ZMarker? = null

    /**
     * Together with selectedModuleID this forms the marker id, and both are force-unwrapped in the
     * menu and location-update paths, so they must be set before those run.
     */
    private var selectedRecordID: Long? = null
    private var selectedModuleID: Long? = null
    private var ico_refresh: ImageView? = null
    private var ico_close: ImageView? = null

    /**
     * Info map for the record, read by Constants keys such as FULL_ADDRESS, CRM_RECORD_ID and
     * ZCRM_DETAILS_URL_KEY; it must be initialised before any menu or saved-routes callback reads
     * it.
     */
    private lateinit var recordInfoHashmapResponse: LinkedHashMap<String?, String?>
    private var headerView: View? = null
    /**
     * Cached coordinates, refreshed from record_marker after a successful location update and
     * passed to getLocationforRecord on refresh events.
     */
    private var recordLat: Double? = null
    private var recordLon: Double? = null

    /**
     * Compared with RIQRecordTypeEnum values in onStop to decide which pagination control comes
     * back.
     */
    private var recordType: String? = null
    /**
     * While false, a successful saved-routes fetch also closes this sheet through backButton; a
     * refresh event resets it to false.
     */
    private var openedFromSearch: Boolean = false
    /**
     * The end time is copied into the saved-route record only when this start time is non-null.
     */
    private var meetingStartDatetime: String? = null
    private var meetingEndDatetime: String? = null

    /**
     * sortID, filterID and filterName are force-unwrapped in fetchRoutesRecordsSuccessCallback, so
     * all three must be set before that callback arrives.
     */
    private var sortID: Long? = null


    private var filterID: Long? = null
    private var filterName: String? = null
    private var riqSavedRoutesDialogFragment: RIQSavedRoutesDialogFragment? = null
    /**
     * Emptied and refilled on every routes fetch, so it holds only the latest result.
     */
    private var savedRoutesList = ArrayList<Records>()

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space; isProgressVisible reads the same
     * view.
     */
    fun showOrHideProgressBar(showBoolean: Boolean) {
        if(showBoolean){
            (MainActivity.mainInstance.horizontalProgressBar)?.visibility = View.VISIBLE
        }else{
            (MainActivity.mainInstance.horizontalProgressBar)?.visibility = View.INVISIBLE
        }

    }

    override fun fetchRoutesRecordsSuccessCallback(paginationTokenInfo_routesAPIResponseList: Pair<PaginationTokenInfo?, ArrayList<Records>>) {
        RouteIQLogger.log(0,"RIQ_DATA","<--- RIQRecordDetailsFragment - " +
                    "fetchRoutesRecordsSuccessCallback ---> ")

        // Only the records list is used; the pagination token in the pair's first slot is ignored
        // here.
        val routesAPIResponseList = paginationTokenInfo_routesAPIResponseList.second
        MainActivity.mainInstance.setAddToRouteFromRecordDetails(true)
        // Clearing before addAll keeps repeated fetches from stacking duplicate routes.
        savedRoutesList.clear()
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)
        MainActivity.mainInstance.hideProgressBar()
        showOrHideProgressBar(false)
        savedRoutesList.addAll(routesAPIResponseList)

        // Builds the record to add to a route; for example, with meetingStartDatetime null, both
        // start and end keep their defaults even when meetingEndDatetime has a value.
        val dbRecord = Records(selectedRecordID,selectedRecordName,selectedModuleID).apply {
            // A new HashMap is a shallow copy, so later changes to recordInfoHashmapResponse do
            // not reach the record handed to the dialog.
            this.recordInfos = HashMap(recordInfoHashmapResponse)
            this.lat = recordLat
            this.lon = recordLon
            this.address = recordInfoHashmapResponse[Constants.FULL_ADDRESS]
            if (meetingStartDatetime != null) {
                this.start_datetime = meetingStartDatetime
                this.end_datetime = meetingEndDatetime
            }
        }

        val recordsList: ArrayList<Records> = ArrayList()
        recordsList.clear()
        recordsList.add(dbRecord)
        riqSavedRoutesDialogFragment = RIQSavedRoutesDialogFragment()
        val bundle = Bundle()
        bundle.putSerializable(Constants.ADD_RECORD_OBJECT, recordsList)
        // The routes list is also stored as Gson JSON under DEF_SAVED_ROUTE_RECORDS, next to the
        // serialized copy in the bundle.
        SharedPrefUtil.put(
            Constants.DEF_SAVED_ROUTE_RECORDS,
            Gson().toJson(savedRoutesList)
        )
        bundle.putSerializable(Constants.SAVED_ROUTES_LIST, savedRoutesList)
        bundle.putLong(Constants.FILTER_ID_ARG, filterID!!)
        bundle.putString(Constants.SAVED_ROUTES_FILTER_NAME_ARG, filterName!!)
        bundle.putLong(Constants.SORT_ID_ARG, sortID!!)
        // The routes module id comes from the modules metadata; a null lookup throws here.
        bundle.putLong(
            Constants.MODULE_ID_KEY,
            MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!
        )
       riqSavedRoutesDialogFragment?.arguments = bundle
        // The dialog is shown only when none with the same tag is attached and the presenter is in
        // saved-routes mode; otherwise the prepared arguments go unused.
        if (parentFragmentManager.findFragmentByTag(RIQSavedRoutesDialogFragment().TAG) == null &&
            MainActivity.mainPresenter.isSavedRoutes
        ) {
                riqSavedRoutesDialogFragment?.show(
                    parentFragmentManager,
                    RIQSavedRoutesDialogFragment().TAG
                )
        }
        if (!openedFromSearch) {
            backButton?.callOnClick()
        }
    }

    /**
     * Restores the progress bar and view clicks and logs the error; the user gets no message on
     * this path.
     */
    override fun fetchRoutesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        MainActivity.mainInstance.hideProgressBar()
        showOrHideProgressBar(false)
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)
        RouteIQLogger.log(0,"RIQ_DATA","<--- RIQRecordDetailsFragment - " +
                "fetchRoutesRecordsFailureCallback apiErrorCode - " +
                apiErrorCode.getDescription() + " ---> ")

    }

    /**
     * Registration here must pair with the unregister in onStop, or EventBus would keep delivering
     * events to a stopped fragment.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        RouteIQLogger.log(0,RouteIQLogger.RIQ_LIFECYCYCLE_FLOW, "<--- RIQRecordDetailsFragment --- " +
                "LifeCylce ---- onStart() called in  Record details fragment---> ")
        // Peek height uses the medium record dimension, converted from pixels as a float to an
        // Int.
        MainActivity.mainInstance.setBottomSheetPeekHeight(
            resources.getDimension
                (R.dimen.bottom_sheet_peek_height_medium_record).toInt()
        )

        // Record-list pagination and the nearby count stay off while details are shown; onStop
        // turns them back on.
        MainActivity.mainInstance.enablePagination(false)
        MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshCurrentLocation) {
        RouteIQLogger.log(Log.DEBUG,"RIQ_DATA","<--- RIQRecordDetailsFragment - onMessageEvent ---> ")
        // Acts only when the event status equals the stored DEF_RQ_KEY string and no request is in
        // progress; updateRecordLocationSuccessCallback posts exactly that value, so this runs
        // after a saved location change.
        if (event.status == SharedPrefUtil.get(Constants.DEF_RQ_KEY).toString() && !isProgressVisible()) {
            MainActivity.mainInstance.enablePagination(false)
            openedFromSearch = false
            MainActivity.mainInstance.getLocationforRecord(recordLat, recordLon)
        }
    }

    @Suppress("unused")
          @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateRecordWithLatLong) {
        RouteIQLogger.log(Log.DEBUG,"RIQ_DATA","<--- RIQRecordDetailsFragment - onMessageEvent ---> ")
        // Pagination off, extra map bottom padding for the FAB, a waypoint marker at the event's
        // coordinates, then a deeplink refresh.
        MainActivity.mainInstance.enablePagination(false)
        MainActivity.mainInstance.changeMapPadding(resources.getDimensionPixelSize(R.dimen.allViewsExtraBottomViewHeightWithFab))
        MainActivity.mainInstance.addWaypointMarker(event.lat, event.lon)
        updateDeepLinksBasedOnWifi()
    }

    override fun onStop() {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_LIFECYCYCLE_FLOW, "<--- RIQRecordDetailsFragment - " +
                "onStop() called in RecordDetails Fragment ---> ")
        // Unregisters before super.onStop so no event is handled during teardown.
        EventBus.getDefault().unregister(this)
        super.onStop()
        // Pagination is restored only when the nearby view, the create-route screen and a
        // RIQRoutesFragment in the listing frame are all absent.
        if (!MainActivity.isNearby() && !MainActivity.mainInstance
                .isCreateRouteFragment && !(MainActivity.mainInstance
                .supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment)
        ) {
            // For near-me records in near-me mode, or the explore module, the nearby count shows
            // only when there are nearby results or the module is explore.
            if ((recordType == RIQRecordTypeEnum.NEAR_ME.value &&
                        MainActivity.isNearMe()) || MainActivity.mainPresenter.isSelectedModuleExplore == true
            ) {
                if (MainActivity.mainPresenter.hasNearbyResults() || MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                    MainActivity.mainInstance.enableNearPaginationCountVisibility(true)
                } else {
                    MainActivity.mainInstance
                        .enableNearPaginationCountVisibility(false)
                }
            } else if (recordType == RIQRecordTypeEnum.RECORDS.value && !MainActivity.isNearMe() &&
                !MainActivity.isLongPress()
            ) {
                MainActivity.mainInstance.enablePagination(true)
            }
        }
    }

    fun addWaypointMarker(lat: Double, lon: Double) {
        // The marker id joins the module and record ids, such as module 5 and record 42 giving
        // "5_42"; a null id becomes the text "null".
        val zMarker = ZMarker("${selectedModuleID}_$selectedRecordID", lat, lon).apply {
            setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
        }
        MainActivity.zmapMap.updateMarker(zMarker)
       record_marker = zMarker

        // Shows the listing frame at half height and centres the map on the new marker.
        MainActivity.mainInstance.bottomsheetRecordListingFrame.visibility = View.VISIBLE
        MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        MainActivity.mainInstance
                .setCenterForRecordDetails(
                    record_marker!!
                )
    }

    fun hideAndShowExtendedFabsOnMap() {
        // In diary mode the FABs follow the meetings view; otherwise the routes module or a routes
        // screen hides them, and every other case shows them.
        val meetingsView = MainActivity.mainInstance.isMeetingsView
        if (MainActivity.isDiary()) {
            if (meetingsView) {
                MainActivity.mainInstance.showExtendedFabsonMap()
            } else {
                MainActivity.mainInstance.hideExtendedFabsonMap()
            }
        } else {
            if (MainActivity.mainPresenter.isSelectedModuleRoutes == true) {
                RouteIQLogger.log(
                  0, "TEMP_LOGS", "  --->RIQRecordDetailsFragment<---  " +
                            "hideAndShowExtendedFabsOnMap() >  hideExtendedFabsonMap() ---> "
                )
                MainActivity.mainInstance.hideExtendedFabsonMap()

            } else if (MainActivity.mainInstance.isFromRoutesFrgmnt ||
                MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment
            ) {
                RouteIQLogger.log(
                   0, "TEMP_LOGS", "  --->RIQRecordDetailsFragment<---" +
                            "  hideAndShowExtendedFabsOnMap() >  hideExtendedFabsonMap() ---> "
                )
                MainActivity.mainInstance.hideExtendedFabsonMap()

            } else {
                RouteIQLogger.log(
                    0, "TEMP_LOGS", "  --->RIQRecordDetailsFragment<---  " +
                            "hideAndShowExtendedFabsOnMap() >  showExtendedFabsonMap() ---> "
                )
                MainActivity.mainInstance.showExtendedFabsonMap()

            }
        }
    }

    fun isProgressVisible(): Boolean {
        // True only when the activity's horizontal bar exists and is VISIBLE, so a null bar counts
        // as not busy.
        return (MainActivity.mainInstance.horizontalProgressBar)?.visibility == View.VISIBLE
    }

    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout

        behavior = BottomSheetBehavior.from(bottomSheet)
        // skipCollapsed makes a dragged-down sheet hide instead of collapsing, and isFitToContents
        // false allows the half-expanded state at the 0.5 ratio.
        behavior.skipCollapsed = true
        behavior.isFitToContents = false
        behavior.halfExpandedRatio = 0.5f
        val layoutParams = bottomSheet.layoutParams

        // Sheet height is the screen height minus the bottom system bar inset
        var bottomInset = 0
        // Falls back to the sheet itself when the dialog has no window, so insets still come from
        // an attached view.
        val decorView = bottomSheetDialog.window?.decorView ?: bottomSheet
        val systemBarInsets = ViewCompat.getRootWindowInsets(decorView)
            ?.getInsets(WindowInsetsCompat.Type.systemBars())
        systemBarInsets?.bottom?.let {
            bottomInset = it
        }
        // For example, heightPixels 2400 with a 48 px bottom bar inset gives a 2352 px sheet; with
        // no insets the whole screen height is used.
        val bottomSheetHeight = resources.displayMetrics.heightPixels - bottomInset

        layoutParams?.height = bottomSheetHeight
        bottomSheet.layoutParams = layoutParams

        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    /**
     * Matches the item by its toString text against the configured labels; it returns true,
     * marking the click handled, even when no label matches.
     */
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        when {
            menuItem.toString() == RouteIQServiceConfig.getShared().getOpenInServiceLabel() -> {
                // A missing key gives null and skips the deeplink; a value that is not numeric
                // makes toLong throw NumberFormatException.
                val recordID = recordInfoHashmapResponse[Constants.CRM_RECORD_ID]?.toLong()
                // A missing URL becomes the text "null" through Kotlin's nullable toString.
                val crmDetailsURL = recordInfoHashmapResponse[Constants.ZCRM_DETAILS_URL_KEY].toString()
                if (recordID != null) {
                    RouteIQLogger.log(
                        0, "RIQ_DATA",
                        "<--- RIQRecordDetailsFragment - setupEditAction crm " +
                                "deeplink <--" + AppUtil.getZuId() + " " + recordID + " "
                                + MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)!!.moduleName + "   ---> "
                    )
                    // Opens the record in the CRM app with the VIEW operation, using the module's
                    // CRM name and the details URL.
                    RIQDeeplinkIntent.instance.redirectToCrmApp(
                        MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)!!.crmModuleName, recordID, CRMOperation.VIEW,
                        null,crmDetailsURL
                    )
                }
            }
            menuItem.toString() == RouteIQServiceConfig.getShared().getEditInServiceLabel() -> {
                recordEditAction()
            }
            menuItem.toString() == RIQStringsConstants.getInstance().ADJUST_LOCATION -> {
                updateCoordinatesAction()
            }
        }

        return true
    }

    override fun addFavouritesPlacesRecordsSuccessCallback(favouritesRecords: Records) {
        RouteIQLogger.log(Log.DEBUG,"RIQ_DATA","<--- RIQRecordDetailsFragment - " +
                "addFavouritesPlacesRecordsSuccessCallback ---> ")
        // Runs in lifecycleScope, so the refresh and snackbar are cancelled if the fragment's
        // lifecycle ends first.
        lifecycleScope.launch {
            MainActivity.mainInstance.fetchAndUpdateFavouritePlaces()
            MainActivity.mainPresenter.setFavoritesUpdated(true)
            showCustomSnackbar(resources.getString(R.string.awarenessBannerAdded))
            MainActivity.mainInstance.hideProgressBar()
            MainActivity.mainInstance.isViewOnClickEnabled(savedRoutesbtnextended, true)
            MainActivity.mainInstance.isViewOnClickEnabled(addTasksFloatingActionButton, true)
        }

    }

    /**
     * Every favourites failure path hides the progress bar, re-enables both buttons and shows the
     * generic failed snackbar.
     */
    override fun addFavouritesPlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(Log.DEBUG, "RIQ_DATA", "<--- RIQRecordDetailsFragment - " +
                "addFavouritesPlacesRecordsFailureCallback apiErrorCode - " +
                apiErrorCode.getDescription() + " ---> ")
        MainActivity.mainInstance.hideProgressBar()
        MainActivity.mainInstance.isViewOnClickEnabled(savedRoutesbtnextended, true)
        MainActivity.mainInstance.isViewOnClickEnabled(addTasksFloatingActionButton, true)
        showCustomSnackbar(resources.getString(R.string.failed))
    }

    override fun fetchFavouritesPlacesRecordsSuccessCallback(favouritePlacesRecords: FavouritePlacesRecords?) {
        MainActivity.mainInstance.isViewOnClickEnabled(savedRoutesbtnextended, true)
        MainActivity.mainInstance.isViewOnClickEnabled(addTasksFloatingActionButton, true)
        // Gson returns null for null input, so with no stored banner text infoAwareness is null.
        val infoAwareness = Gson().fromJson(infoAwarenessText, InfoAwarenessModel::class.java)
        // With no banner, data is added when the response is null or has records; a banner whose
        // id matches the first record adds directly, and a differing id, such as 7 against 9,
        // first clears the stored banner.
        if ((favouritePlacesRecords == null || favouritePlacesRecords.recordsList
                ?.isEmpty() == false)
            && infoAwareness == null
        ) {
            addDataForFavourites()
        } else if (infoAwareness != null
            && infoAwareness.infoAwarenessId == favouritePlacesRecords?.recordsList?.getOrNull(0)?.recordId
        ) {
            addDataForFavourites()
        } else if (infoAwareness != null
            && infoAwareness.infoAwarenessId != favouritePlacesRecords?.recordsList?.getOrNull(0)?.recordId
        ) {
            MainActivity.mainInstance.removeInfoAwarenessBannerFromSP()
            addDataForFavourites()
        } else if (infoAwareness != null && !(favouritePlacesRecords?.recordsList?.isNullOrEmpty() == true)) {
            MainActivity.mainInstance.removeInfoAwarenessBannerFromSP()
            addDataForFavourites()
        } else {
            showCustomSnackbar(resources.getString(R.string.awarenessBannerAlreadyAdded))
        }
    }

    override fun fetchFavouritesPlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(Log.DEBUG,"RIQ_DATA", "<--- RIQRecordDetailsFragment - " +
                "fetchFavouritesPlacesRecordsFailureCallback apiErrorCode - " +
                apiErrorCode.getDescription() + " ---> ")
        MainActivity.mainInstance.hideProgressBar()
        MainActivity.mainInstance.isViewOnClickEnabled(savedRoutesbtnextended, true)
        MainActivity.mainInstance.isViewOnClickEnabled(addTasksFloatingActionButton, true)
        showCustomSnackbar(resources.getString(R.string.failed))
    }

    override fun updateRecordLocationSuccessCallback(string: String) {
        // Runs in its own IO-dispatcher scope, not tied to the fragment lifecycle: the database
        // write happens first, then the map marker and cached coordinates are updated on the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            // With no marker the database and map stay untouched, but the refresh event is still
            // posted.
            record_marker?.let {
                DBHelper.getInstance(context).updateMarkerCoordinates(selectedModuleID!!,
                    selectedRecordID!!, record_marker?.latitude!!, record_marker?.longitude!!)
                withContext(Dispatchers.Main) {
                    MainActivity.zmapMap.updateMarker(it)
                    recordLat = record_marker?.latitude
                    recordLon = record_marker?.longitude
                }
            }
            // Posts the stored DEF_RQ_KEY value, which is what
            // onMessageEvent(RefreshCurrentLocation) checks for.
            MainActivity.EventbusPost(RefreshCurrentLocation(SharedPrefUtil.get(
                Constants.DEF_RQ_KEY).toString()))
        }
        // The success snackbar is built right away, without waiting for the coroutine, and nothing
        // shows if rootView or mainlayout is missing.
        rootView?.findViewById<ConstraintLayout>(R.id.mainlayout)
            ?.let { it1 ->
                val snackbarAdvanced = SnackbarAdvanced(
                    requireContext(), getResources()
                        .getString(R.string.updateLocation, selectedRecordName),
                    MOSnackAlert.alertType.SUCCESS, it1, 0, 1.0
                )
                snackbarAdvanced.setActionTextColor(Color.WHITE)
                snackbarAdvanced.setAction(getActionBarString(R.string.ok))
                // The action only logs; dismissal is left to the snackbar itself.
                snackbarAdvanced.setOnClickListener(View.OnClickListener { v: View? ->
                    RouteIQLogger.log(Log.WARN,"RIQ_Location","close clicked")
                })
                snackbarAdvanced.show()
            }
    }

    override fun updateRecordLocationFailureCallback(apiErrorCode: ApiErrorCodes) {
        // Same snackbar layout as the success path but with the ERROR type and generic failed
        // text; cached coordinates stay as they were.
        rootView?.findViewById<ConstraintLayout>(R.id.mainlayout)
            ?.let { it1 ->
                val snackbarAdvanced = SnackbarAdvanced(
                    requireContext(),
                        getResources()
                            .getString(R.string.failed),
                    MOSnackAlert.alertType.ERROR, it1, 0, 1.0
                )
                snackbarAdvanced.setActionTextColor(Color.WHITE)
                snackbarAdvanced.setAction(getActionBarString(R.string.ok))
                snackbarAdvanced.setOnClickListener(View.OnClickListener { v: View? ->
                    RouteIQLogger.log(Log.WARN,"RIQ_Location","close clicked")
                })
                snackbarAdvanced.show()
            }
    }


    /**
     * Companion values are shared by every instance in the process; infoAwarenessText is what
     * fetchFavouritesPlacesRecordsSuccessCallback parses.
     */
    companion object {
        private val LOG_TAG = "RIQ_" + RIQRecordDetailsFragment::class.java.canonicalName
        private val routesAPIResponseList: ArrayList<Records?> = ArrayList()
        private var infoAwarenessText: String? = null
        private var areTasksEnabled: Boolean = false
    }
}
