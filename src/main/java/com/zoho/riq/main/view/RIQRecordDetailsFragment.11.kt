package com.zoho.riq.main.view

import android.location.Location
import android.view.View
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import org.json.JSONObject

class RIQRecordDetailsFragment : RoundedBottomSheetDialogFragment(), RIQRecordDetailsView, DataSource.GetRoutesRecordsCallBack,
    RIQRecordDetailsPresenter.NearByFetchedCallBack, PopupMenu.OnMenuItemClickListener,
    DataSource.UpdateRecordLocationCallback, DataSource.AddFavouritePlacesRecordsCallBack, DataSource.GetFavouritePlacesRecordsCallBack {

    private var progressBar : ProgressBar? = null
    private var selectedModuleID: Long? = null
    private var selectedRecordID: Long? = null
    private var record_marker: ZMarker? = null

    lateinit var behavior: BottomSheetBehavior<*>

    private var recordLat: Double? = null
    private var recordLon: Double? = null
    private var modifiedLat: Double? = null
    private var modifiedLon: Double? = null
    private var selectedRecordName: String? = null

    private var isFromRecordsList = false

    private var nonMappableActionButtonEnabled = false

    private var isLocationUpdated = false

    private var nestedScrollViewInRecordDetails: NestedScrollView? = null

    override fun updateRecordLocationSuccessCallback() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- RIQRecordDetailsFragment - updateRecordLocation success callback --->")
        MainActivity.getMainPresenter().setLocationUpdated(true)
        isLocationUpdated = true
        progressBar?.visibility =  View.INVISIBLE
        // behavior is lateinit and may not be set when the callback arrives; the check avoids an
        // UninitializedPropertyAccessException.
        if (::behavior.isInitialized) {
            behavior.isDraggable = true
        }
        MainActivity.getMainInstance().isModuleAndFiltersViewEnabled(true)
        MainActivity.getMainPresenter().toggleClickOnAPICall(true)
        MainActivity.getMainInstance().fromRoutesFrgmnt = false
        ToastUtil.displaySuccessMessage(RIQStringsConstants.getInstance().ADDRESS_UPDATE_SUCCESSFUL)
        showOrHideProgressBar(false)

        // The marker takes the new coordinates before recordLat and recordLon are overwritten; a
        // null modified value puts the marker at 0.0 while the stored field stays null.
        record_marker?.lat = modifiedLat ?: 0.0
        record_marker?.lon = modifiedLon ?: 0.0
        this.recordLat = modifiedLat
        this.recordLon = modifiedLon

        // Only one of the near-me or nearby lists is patched, but the main records list below is
        // always patched too, so every listing shows the new coordinates.
        if (MainActivity.isNearMe) {
            updateRecordInRecordsList(MainActivity.getMainPresenter().nearme_recordsListing)
        } else if (MainActivity.isNearby) {
            updateRecordInRecordsList(MainActivity.getMainPresenter().nearby_recordsListing)
            // If the edited record is the anchor of the nearby search, the search centre moves
            // with it.
            if (selectedRecordID == MainActivity.getMainPresenter().nearByRecordID) {
                val location = Location("")
                location.latitude = recordLat ?: 0.0
                location.longitude = recordLon ?: 0.0
                MainActivity.getMainPresenter().setNearMeTargetLocation(location)
            }
        }
        updateRecordInRecordsList(MainActivity.getMainPresenter().recordsListing)

        // Opened from a route: reload the route details so the route picks up the new location.
        // Otherwise, move the existing marker or create one.
        if (!isFromRecordsList && !MainActivity.getMainInstance().isCreateRouteFragment) {
            val routesDetailsFragment = MainActivity.getMainPresenter().routesDetailsFragment
            if (routesDetailsFragment != null) {
                val presenter = routesDetailsFragment.routesPresenter
                if (presenter != null) {
                    presenter.loadingRoutesDetailsList()
                }
            }
        } else {
            if (record_marker != null) {
                if (RoutesUtil.shouldAllowRouteAction(false)) {
                    addToRouteFab.alpha = 1F
                } else {
                    addToRouteFab.alpha = 0.5F
                }
                MainActivity.getZmapMap()
                    .updateMarker(record_marker, true)
            } else {
                val id = selectedModuleID
                val newRouteRecordId = selectedRecordID
                // The marker id joins module and record id, e.g. module 12 and record 345 give
                // "12_345".
                val recordPosition = "${id}_$newRouteRecordId"
                val zMarker = ZMarker(
                    recordPosition, recordLat ?: 0.0,
                    recordLon ?: 0.0
                )
                zMarker.markerSize = RouteIQApp.getAppGlobalInstance().resources
                    .getDimension(R.dimen.marker_size_dimens).toInt()
                zMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                zMarker.snippet = selectedRecordName
                MainActivity.getZmapMap()
                    .addMarker(zMarker, true)
                val markerList: ArrayList<ZMarker>? = MainActivity.getMainInstance().markersList
                // The new marker is also tracked in the activity's marker list, and kept here so a
                // later update moves it instead of adding a second one.
                markerList?.add(zMarker)

                record_marker = zMarker
            }
        }

        // Add-to-route looks enabled only when both coordinates are known and a route action is
        // allowed; otherwise it is dimmed to 0.5.
        if (recordLat != null && recordLon != null) {
            if (RoutesUtil.shouldAllowRouteAction(false)) {
                addToRouteFab.alpha = 1F
            } else {
                addToRouteFab.alpha = 0.5F
            }

        } else {
            addToRouteFab.alpha = 0.5F
        }

        navigateFab.alpha = 1F
        nearByFab.alpha = 1F
        checkinFab.alpha = 1F
        applySearchRiqModuleNearbyGate()
        // The record now has a location, so the non-mappable panel is hidden.
        nonMappableLayout.visibility = View.GONE
    }

    /**
     * On failure only the UI is restored; the stored and marker coordinates keep their previous
     * values.
     */
    override fun updateRecordLocationFailureCallback(errorCodes: ApiErrorCodes) {
        nestedScrollViewInRecordDetails?.visibility = View.VISIBLE
        progressBar?.visibility =  View.INVISIBLE
        if (::behavior.isInitialized) {
            behavior.isDraggable = true
        }
        showOrHideProgressBar(false)
        MainActivity.getMainInstance().isModuleAndFiltersViewEnabled(true)
        MainActivity.getMainPresenter().toggleClickOnAPICall(true)
    }

    private fun updateRecordLocationTask(
        moduleID: Long, recordID: Long, jsonObject: JSONObject,
        isFromModuleAdapter: Boolean
    ) {
        DataRepository().updateRecordLocation(
            this,
            moduleID,
            recordID,
            jsonObject
        )
    }

    /**
     * Only the first record with a matching id is changed; if none matches, the list is left as it
     * is.
     */
    private fun updateRecordInRecordsList(recordsList: ArrayList<Records>) {
        for (itr: Records in recordsList) {
            if (selectedRecordID == itr.recordID) {
                itr.setLat(modifiedLat)
                itr.setLon(modifiedLon)
                break
            }
        }
    }

    /**
     * Empty or invalid addresses offer the adjust-location action, conversion states hide the
     * action buttons, and exhausted credits offer a purchase. A reason matching none of these
     * leaves both text views unchanged.
     */
    private fun setNonMappableReasonAndActionValues(nonMappableReason: String?, reasonValueTextview: TextView, actionValueTextview: TextView) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<--- RIQRecordDetailsFragment - non mappable reason: $nonMappableReason")

        if (nonMappableReason == Constants.EMPTY_ADDRESS) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().EMPTY_ADDRESS
            actionButtonsLayout.visibility = View.VISIBLE
            nonMappableActionTv.text = RIQStringsConstants.getInstance().ADJUST_LOCATION
            enableAdjustLocationDidSelectButton()
        } else if (nonMappableReason == Constants.INVALID_ADDRESS) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().INVALID_ADDRESS
            actionButtonsLayout.visibility = View.VISIBLE
            nonMappableActionTv.text = RIQStringsConstants.getInstance().ADJUST_LOCATION
            enableAdjustLocationDidSelectButton()
        } else if (nonMappableReason == Constants.ADDRESS_CONVERSION_NOT_STARTED) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().ADDRESS_CONVERSION_NOT_STARTED
            actionValueTextview.text = RIQStringsConstants.getInstance().WAIT_TILL_IT_COMPLETES
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.ADDRESS_CONVERSION_FAILED) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().ADDRESS_CONVERSION_FAILED
            actionValueTextview.text = RIQStringsConstants.getInstance().WAIT_FOR_ROUTEIQ_TO_TRY_AGAIN
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.ADDRESS_CONVERSION_PAUSED) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().ADDRESS_CONVERSION_PAUSED
            actionValueTextview.text = "-"
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.ON_DEMAND_ADDRESS_CONVERSION) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().ON_DEMAND_ADDRESS_CONVERSION
            actionValueTextview.text = "-"
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE) {
            val moduleMeta: ModulesMeta? = MainPresenter.getModulesMetaPresenter().getModuleFor(selectedModuleID)
            // The wording depends on whether the module syncs as a whole or only through
            // integrated views.
            reasonValueTextview.text = if (moduleMeta?.crmWholeModuleSync == true) RIQStringsConstants.getInstance().RECORDS_NOT_SYNCED else
                RIQStringsConstants.getInstance().RECORDS_NOT_SYNCED_OR_NOT_PART_OF_INTEGRATED_VIEWS
            actionValueTextview.text = "-"
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.RECORD_CREDITS_EXHAUSTED) {
            actionButtonsLayout.visibility = View.VISIBLE
            // The flex plan counts address credits; other plans count record credits.
            if (AppUtil.getPlanID() == Constants.FLEX_PLAN_ID) {
                reasonValueTextview.text = RIQStringsConstants.getInstance().ADDRESS_CREDITS_EXHAUSTED
                nonMappableActionTv.text = RIQStringsConstants.getInstance().BUY_ADDRESS_CREDITS
            } else {
                reasonValueTextview.text = RIQStringsConstants.getInstance().RECORD_CREDITS_EXHAUSTED
                nonMappableActionTv.text = RIQStringsConstants.getInstance().BUY_RECORD_CREDITS
            }
            nonMappableActionIv.visibility = View.GONE
            enableBuyNowDidSelectButton()
        }
    }

    /**
     * The flag is kept in step with the dimmed look, so the enabled state can be read without
     * checking alpha.
     */
    private fun enableOrDisableNonMappableActionButton(enable: Boolean) {
        if(enable) {
            nonMappableActionButton.alpha = 1F
            nonMappableActionButtonEnabled = true
        } else {
            nonMappableActionButton.alpha = 0.5F
            nonMappableActionButtonEnabled = false
        }
    }

    /**
     * On the flex plan the button needs a paid CRM and either an admin user or store access; on
     * other plans it needs an admin user.
     */
    fun enableBuyNowDidSelectButton() {
        if (AppUtil.getPlanID() == Constants.FLEX_PLAN_ID) {
            if (AppUtil.isCRMPaid()) {
                if (!AppUtil.isAdminUser() && !AppUtil.isStoreAccessAllowed()) {
                    enableOrDisableNonMappableActionButton(false)
                } else {
                    enableOrDisableNonMappableActionButton(true)
                }
            } else {
                enableOrDisableNonMappableActionButton(false)
            }
        } else {
            if (!AppUtil.isAdminUser()) {
                enableOrDisableNonMappableActionButton(false)
            } else {
                enableOrDisableNonMappableActionButton(true)
            }
        }
    }

    fun enableAdjustLocationDidSelectButton() {
        // selectedModuleID must be set before this runs; the !! throws a NullPointerException
        // otherwise.
        val moduleMeta: ModulesMeta? = MainPresenter.getModulesMetaPresenter().getModuleFor(selectedModuleID!!)

        if (moduleMeta != null) {
            val addressTypes = moduleMeta.addressTypes
            if (addressTypes != null) {
                // Adjusting the location is offered only when the module stores coordinates. A
                // missing module meta or missing address types disables the button.
                if (addressTypes.contains(Constants.ADDRESS_COORDINATES)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<--- RIQRecordDetailsFragment - enableAdjustLocationDidSelectButton: address type is coordinates, enabling action button --->")
                    enableOrDisableNonMappableActionButton(true)
                } else {
                    enableOrDisableNonMappableActionButton(false)
                }
            } else {
                enableOrDisableNonMappableActionButton(false)
            }
        } else {
            enableOrDisableNonMappableActionButton(false)
        }
    }

}
