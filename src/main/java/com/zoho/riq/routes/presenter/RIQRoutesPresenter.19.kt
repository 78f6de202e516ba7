package com.zoho.riq.routes.presenter

import android.content.DialogInterface
import android.view.MenuItem
import android.widget.PopupMenu
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.interactor.RIQRoutesView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.routeUtil.RouteEditableUtil
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackHandler
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectType
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQNavigationUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * One instance serves as the callback for many repository requests, for the popup menu and for
 * alert dialogs. These share the selection state below.
 */
class RIQRoutesPresenter : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack, DataSource.GetRoutesAddUpdateCallBack, DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack, DataSource.GetFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback, DataSource.EditRouteNameCallback,
    DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback, DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback, PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack, DataSource.GetDistanceUnitCallBack,DataSource.EndRouteCallback,DataSource.ExportRouteCallback {

    val TAG: String = ""
    private lateinit var routesView: RIQRoutesView
    private lateinit var routesRecordList: ArrayList<Records>
    private lateinit var routesFragment: RIQRoutesFragment
    private var originRecord: Records? = null
    /**
     * This is the row the popup menu acts on. Menu clicks and the record-details callback both
     * index routesRecordList with it.
     */
    private var selectedPosition: Int = 0
    var currentSelectedHolder: RIQClassicViewHolder? = null
    private var moduleId: Long = 0
    private var recordDetailsFragment: RIQRecordDetailsFragment? = null

    private lateinit var routeObjectArrayList: ArrayList<RouteObject>




    override fun forceCheckoutFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, TAG, "<--- RCP forceCheckoutFailureCallback ~ code: " + apiErrorCode.code + ", reason: " + apiErrorCode.description + " --->")
        routesFragment.hideProgress()
        // When the error has no description, the generic error text is shown.
        ToastUtil.displayFailureMessage(apiErrorCode.description ?: RIQStringsConstants.getInstance().ERROR_OCCURED)
    }

    /**
     * Any exception in the branches below, including a bad selectedPosition, an empty route list
     * or an unset holder, is caught and logged, and the click still counts as handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onMenuItemClick --->")
        try {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - onMenuItemClick  B--->" + routesRecordList[selectedPosition].toString()
            )
            val routesRecord = routesRecordList[selectedPosition]
            // Menu actions are matched by their displayed title
            if (item.toString() == RIQStringsConstants.getInstance().OPEN_STOP_MEETING) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - Open Stop Meeting onMenuItemClick --->")
                if (routesRecord.integServiceMeetingId != null) {
                    crmDeepLinktoViewMeetingRecordOrRoute(routesRecord.integServiceMeetingId!!)
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().VISIT_OUTCOME) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - Open Visit Outcome Meeting onMenuItemClick --->")

                val voRedirectConfig = VOUtil.getVORedirectConfig()
                val isConfigEnabled = voRedirectConfig?.isEnabled ?: false
                val redirectType = voRedirectConfig?.redirectType

                // A custom-module visit outcome is only allowed while the stop is in progress. The
                // warning depends on the status: planned asks for a check-in first, skipped has
                // its own message, and any other status gets the before-checkout text. This is the
                // only branch that returns false.
                if (isConfigEnabled && redirectType == VORedirectType.CUSTOM_MODULE && routesRecord.checkinStatus != StopStatus.IN_PROGRESS.value) {
                    val msg = if (routesRecord.checkinStatus == StopStatus.PLANNED.value) {
                        RIQStringsConstants.getInstance().VO_AFTER_CHECK_IN
                    } else if (routesRecord.checkinStatus == StopStatus.SKIPPED.value) {
                        RIQStringsConstants.getInstance().VO_FOR_SKIPPED
                    } else {
                        RIQStringsConstants.getInstance().VO_BEFORE_CHECK_OUT
                    }
                    ToastUtil.displayWarningMessage(msg)
                    return false
                }

                if (isConfigEnabled && redirectType == VORedirectType.CUSTOM_MODULE) {
                    // A saved redirect time, keyed by the stop id as text, means an outcome was
                    // already recorded for this stop, so the user confirms before adding another
                    // one.
                    val lastSavedTime = VORedirectCallbackHandler.getVORedirectTime(routesRecord.stopId.toString())
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- $TAG - Visit Outcome redirect config is for CUSTOM_MODULE and enabled, lastSaved time for stopId ${routesRecord.stopId} is $lastSavedTime --->"
                    )

                    if (lastSavedTime != null) {
                        showAddAnotherVOConfirmation(routesRecord, lastSavedTime, false)
                    } else {
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- $TAG - Visit Outcome redirect config is for CUSTOM_MODULE and enabled, but no lastSaved time found for stopId ${routesRecord.stopId} --->"
                        )
                        presentVisitOutcome(routesRecord, false)
                    }
                } else {
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- $TAG - Visit Outcome redirect config is either not enabled or not for CUSTOM_MODULE, opening VO directly --->"
                    )
                    presentVisitOutcome(routesRecord, false)
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().ADD_NEXT_STOP) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - ADD NEXT STOP onMenuItemClick --->")
                val routeEditableUtil = RouteEditableUtil()
                // Whether a stop can be added, edited or deleted is checked against the first
                // route object, which these branches treat as the current route.
                if (routeEditableUtil.handleAddNextStopAction(
                        routeObjectArrayList[0]
                    )
                ) {
                    addStop(currentSelectedHolder!!, selectedPosition)
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().EDIT) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - EDIT onMenuItemClick --->")
                val routeEditableUtil = RouteEditableUtil()
                if (routeEditableUtil.handleStopEditable(
                        routeObjectArrayList[0],
                        routesRecord
                    )
                ) {
                    recEdit(currentSelectedHolder!!, selectedPosition)
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().DELETE) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - DELETE onMenuItemClick")
                val routeEditableUtil = RouteEditableUtil()
                if (routeEditableUtil.handleStopDeletable(
                        routeObjectArrayList[0],
                        routesRecord
                    )
                ) {
                    // The stop name is cut to MAX_STOP_NAME_LENGTH for the warning, and " - "
                    // stands in when there is no name.
                    var pointName: String = if (routesRecordList[selectedPosition].recordName != null) {
                        RIQStringsConstants.getInstance().getMessage(
                            RIQStringsConstants.getInstance().DELETE_STOP_WARNING,
                            AppUtil.truncateToMaxLength(
                                routesRecordList[selectedPosition].recordName.toString(),
                                Constants.MAX_STOP_NAME_LENGTH
                            )
                        )
                    } else {
                        RIQStringsConstants.getInstance().getMessage(
                            RIQStringsConstants.getInstance().DELETE_STOP_WARNING,
                            " - "
                        )
                    }

                    // The presenter itself is the listener, so the remove button is handled by its
                    // own onPositiveBtnClick.
                    RIQAlertDialogUtil.getInstance(MainActivity.mainInstance).showAlertDialog(
                        this,
                        pointName,
                        RIQStringsConstants.getInstance().REMOVE,
                        RIQStringsConstants.getInstance().CANCEL, null, false
                    )
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().NAVIGATE_FOLLOWING_STOPS) {
                // Waze takes only one stop, so navigating through the following stops is refused.
                // The click still counts as handled.
                if (RIQNavigationUtil.selectedNavAppId == Constants.NAV_APP_WAZE) {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().WAZE_SINGLE_STOP_INFO)
                    return true
                }
                // The record carries its own list index into the navigation call.
                routesRecord.position = selectedPosition
                val isInProgress =
                    routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value
                RoutesUtil().stopsNavigationFrom(routesRecordList, routesRecord, selectedPosition, isInProgress)
            } else if (item.toString() == RIQStringsConstants.getInstance().FORCE_CHECKOUT) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - FORCE_CHECKOUT onMenuItemClick --->")
                // The route owner's name and ID come from the first route object.
                showForceCheckoutConfirmation(routesRecord, routeObjectArrayList[0].routeOwnerName, routeObjectArrayList[0].routeOwnerID)
            } else {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - ELSE onMenuItemClick")

                // calls record details API
                if (routesRecordList[selectedPosition].recordName != null) {
                    routesView.showProgress()
                    recordDetailsFragment = RIQRecordDetailsFragment()
                    MainActivity.mainPresenter.setDetailsFragment(recordDetailsFragment)
                    //fetch details now
                    if (MainActivity.mainInstance.supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment") == null) {
                        if (recordDetailsFragment != null) {
                            var dataRepository = DataRepository()
                            dataRepository.fetchRecordDetails(
                                this,
                                routesRecordList[selectedPosition].recordID, routesRecordList[selectedPosition].moduleId!!,
                                Constants.Companion.RECORD_FETCH_TYPE_ENTITYDETAIL
                            )
                        }
                    }
                } else {
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- $TAG - onMenuItemClick ${routesRecordList[selectedPosition].recordName}--->"
                    )
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - DELETE onMenuItemClick - getRecord exception ${e.localizedMessage}->")
        }
        return true
    }

    fun showAddAnotherVOConfirmation(stopRecord: Records, lastSavedDate: Long, checkout: Boolean) {
        // This conversion runs outside the try, so a failure here goes to the caller.
        val userPrefTime = DateTimeUtil.convertToUserPrefTimeDate(lastSavedDate)
        val descStr = RIQStringsConstants.getInstance().formatStringWithParams(RIQStringsConstants.getInstance().ADD_ANOTHER_VO_ALERT_DESC, userPrefTime)
        try {
            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)
                .showAlertDialog(
                    object : RIQAlertDialogUtil.onClickListener{
                        override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                            dialogInterface.dismiss()
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA",
                                "<--- $TAG - onPositiveBtnClick - ADD_ANOTHER_VO_ALERT_YES clicked  onAddAnotherVOConfirmed  to show presentVisitOutcome-> inprogressRecord $inprogressRecord"
                            )
                            // The checkout flag is passed through unchanged, so the outcome opens
                            // in the same mode the confirmation was asked for.
                            onAddAnotherVOConfirmed(stopRecord, checkout = checkout)
                        }

                        override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                            dialogInterface.dismiss()
                        }

                    }, RIQStringsConstants.getInstance().ADD_ANOTHER_VO_ALERT_TITLE, descStr, RIQStringsConstants.getInstance().ADD_ANOTHER_VO_ALERT_YES,
                    RIQStringsConstants.getInstance().CANCEL, null, false
                )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<---" + "showAlertToStartRouteBeforeCheckin --> " + e + "}")
        }
    }

    fun onAddAnotherVOConfirmed(stopRecord: Records, checkout: Boolean) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG - onAddAnotherVOConfirmed - user confirmed to add another VO, showing presentVisitOutcome --->"
        )
        presentVisitOutcome(stopRecord, checkout)
    }

    /**
     * Stop positions are counted as if an origin row always led the list, so pos is shifted by one
     * when the route has no origin. For example, with no origin, selecting row 2 gives pos 3 and
     * the new stop goes in at 4. With an origin, row 3 gives pos 3 and the new stop also goes in
     * at 4.
     */
    fun addStop(classicVH: RIQClassicViewHolder, position: Int) {
        var pos = position
        if (routeObjectArrayList[0].origin == null) {
            pos += 1
        }
        val record = routesRecordList[position]
        if (position == routesRecordList.size - 1) {
            // When the route has a destination, the last row is that destination, so no stop is
            // added after it.
            if (!(routeObjectArrayList[0].destination == null && !routeObjectArrayList[0].destination!!.isEmptyDestination)) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - addStop()  -- stopRecord destination  --->")
                return
            }
        }
        // The new stop goes right after the selected row
        val paramPosition = if (position == 0 && routeObjectArrayList[0].origin != null)
            classicVH.adapterPosition + 1
        else pos + 1
        try {
            // For the origin row the seed is its start time. An origin without one adds nothing.
            if (position == 0 && routeObjectArrayList[0].origin != null) {
                if (record.originStartDateTime != null) {
                    showAddpointFragment(paramPosition, record.originStartDateTime!!)
                }
            } else {
                // A stop with no meeting end time gets a waypoint added directly. Otherwise the
                // add-point screen is seeded with that end time, so the new stop can follow it.
                if (record.meetingEndDatetime == null) {
                    addWaypoint(paramPosition)
                } else {
                    showAddpointFragment(paramPosition, record.meetingEndDatetime!!)
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->" + TAG + "<---  addStop().setOnClick() ~ routeObjectArrayList[0] origin is non null > " + e + " --->")
        }
    }

    fun recEdit(classicVH: RIQClassicViewHolder, position: Int) {
        var pos = position
        if (routeObjectArrayList[0].origin == null) {
            pos += 1
        }
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - recEdit  -- destination clicked--->$position")
        val routesRecord = routesRecordList[position]
        // Origin and destination rows use the origin/destination dialog. Every other row is edited
        // as a stop, with the origin-adjusted position.
        if (position == 0 && routeObjectArrayList[0].origin != null) {
            // The origin row is kept here for use after the dialog closes.
            originRecord = routesRecord
            showEditOriginDestinationDialog(routesRecord, Constants.ORIGIN, Constants.EDIT)
        } else if (position == routesRecordList.size - 1 && routeObjectArrayList[0].destination != null) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - recEdit  -- destination clicked--->")
            showEditOriginDestinationDialog(
                routesRecord,
                Constants.DESTINATION,
                Constants.EDIT
            )
        } else {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - recEdit  -- destination showEditRouteRecordFragments--->")
            showEditRouteRecordFragments(routesRecord, pos)
        }
    }

    /**
     * The details are looked up again through selectedPosition. It must not change while the fetch
     * is pending, or the fragment gets the id and name of another row.
     */
    override fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String, String>) {
        routesView.hideProgress()
        enableEndRouteCTAClickable()
        // The selected marker is reset before the details fragment is loaded.
        MainActivity.mainInstance.selectedMarkerID = 0
        loadRecordDetailsFragmentHandler(
            routesRecordList[selectedPosition].moduleId,
            routesRecordList[selectedPosition].recordID,
            routesRecordList[selectedPosition].recordName,
            recordDetailsHashmap
        )
    }
}
