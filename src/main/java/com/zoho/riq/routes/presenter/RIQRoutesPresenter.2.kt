package com.zoho.riq.routes.presenter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.routeUtil.RouteEditableUtil
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQNavigationUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * Presenter for the route screen. It implements the data-source callbacks, the alert dialog
 * listener and the popup menu listener itself, so results for dialogs and menus opened from any
 * row arrive back here.
 */
class RIQRoutesPresenter : RIQRoutesPresenterView,
    DataSource.GetRoutesRecordDetailCallBack, DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack, DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener,
    DataSource.EditRouteCallback, DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback, DataSource.CheckinCallBack,
    DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback, PopupMenu.OnMenuItemClickListener,
    DataSource.GetRecordDetailsCallBack, DataSource.GetDistanceUnitCallBack,DataSource.EndRouteCallback, DataSource.ExportRouteCallback {

    private val TAG = RIQRoutesPresenter::class.java.simpleName
    /**
     * Set by the delete and more-menu clicks before a dialog or popup opens. The shared callbacks
     * use it to tell which row the action was for.
     */
    private var currentSelectedHolder : RIQClassicViewHolder ?= null
    /**
     * Holds the holder most recently bound with an IN_PROGRESS record. The field is never cleared
     * on rebind, so it can still point at a holder that now shows another stop.
     */
    private var inprogressHolder : RIQClassicViewHolder ?= null
    /**
     * Paired with currentSelectedHolder and set in the same click handlers.
     */
    private var selectedPosition = 0
    private var lastAppointmentTime : String ?= null
    private lateinit var routesFragment: RIQRoutesFragment
    private lateinit var routesRecordList: ArrayList<Records>
    private lateinit var routeObjectArrayList: ArrayList<RouteObject>
    private var isOriginDestinationCheckinEnabled = false

    // Binds a stop row of the classic route view: sets visibility, alpha and text for the row's
    // buttons and labels, and wires their click handlers (details, edit, delete, more menu,
    // check-in, call, add).
    private fun classicRouteViewHolder(classicVH: RIQClassicViewHolder, position: Int) {
        // Fetched once and changed in place below. It is written back through the setter so the
        // new size is applied.
        val layoutParams = classicVH.verticalViewBottom.layoutParams
        val record = getRecord(position)
        // Stores the current position on the record so later callbacks that get only the record
        // see where it sits in the list.
        record.position = position
        if (record.checkinStatus == StopStatus.IN_PROGRESS.value) {
            inprogressHolder = classicVH
        }
        val moduleFor = MainPresenter.modulesMetaPresenter
            .getModuleFor(record.moduleId)
        val secondaryFields = ArrayList<Any>()
        if (moduleFor != null) {
            val secondaryFieldsApinamesList = moduleFor.stopsSecondaryFieldsArrayList
            val secondaryFieldsArrayList =
                MainPresenter.fieldsMetaPresenter
                .getFieldObjectsListFromFieldApiNamesList(
                    moduleFor,
                    secondaryFieldsApinamesList
                )
            secondaryFields.addAll(secondaryFieldsArrayList)
        }
        classicVH.noStopsTV.text = RIQStringsConstants.instance.NO_STOPS
        if (classicVH.recordName != null) {
            classicVH.recordName.text = record.recordName
        }
        // Sets a baseline on every bind. Later code only turns some of these on, so a rebound row
        // would otherwise keep views from its previous stop.
        classicVH.verticalViewBottom.visibility = View.GONE
        classicVH.durationLayout.visibility = View.GONE
        classicVH.meetingStartEndTime.visibility = View.GONE
        classicVH.fabActionsLayout.visibility = View.GONE
        classicVH.earlyDelayTv.visibility = View.GONE
        // Alpha here is only a visual enabled/disabled cue. Whether delete actually runs is
        // decided by handleStopDeletable in the click handler. Dimmed cases: a planned route whose
        // fragment type is FLEXIBLE, an in-progress route that has an origin, and any route that
        // is neither planned nor in progress.
        if (RouteEditableUtil().isPlannedOrInprogressRoute(routeObjectArrayList[0])) {
            if (RouteEditableUtil().isPlannedRoute(routeObjectArrayList[0]) && routesFragment.routeType == Constants.FLEXIBLE){
                classicVH.recDelete.alpha = 0.5f
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---1 Flex to schedule type change - delete is in diabled state --->"
                )
            } else if (RouteEditableUtil().isInProgressRoute(routeObjectArrayList[0]) && routeObjectArrayList[0].origin != null){
                classicVH.recDelete.alpha = 0.5f
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---2 Flex to schedule type change - delete is in diabled state --->"
                )
            } else if (RouteEditableUtil().isInProgressRoute(routeObjectArrayList[0]) && (routeObjectArrayList[0].destination != null || (record.checkinStatus != null && record.checkinStatus == StopStatus.PLANNED.value))) {
                classicVH.recDelete.alpha = 1f
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---3 Flex to schedule type change - delete is in diabled state --->"
                )
            } else {
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---4 Flex to schedule type change - delete is in diabled state --->"
                )
                classicVH.recDelete.alpha = 1.0f
            }
        } else {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<---5 Flex to schedule type change - delete is in diabled state --->"
            )
            classicVH.recDelete.alpha = 0.5f
        }
        // Edit is dimmed when the route is not planned or in progress, or is in progress with an
        // origin. The click is still gated separately by handleStopEditable.
        if (!RouteEditableUtil().isPlannedOrInprogressRoute(routeObjectArrayList[0])) {
            classicVH.recEdit.alpha = 0.5f
        } else if (RouteEditableUtil().isInProgressRoute(routeObjectArrayList[0]) && routeObjectArrayList[0].origin != null) {
            classicVH.recEdit.alpha = 0.5f
        } else {
            classicVH.recEdit.alpha = 1.0f
        }
        // Add is dimmed for every in-progress route, not only those with an origin.
        if (!(RouteEditableUtil().isPlannedOrInprogressRoute(routeObjectArrayList[0]))) {
            classicVH.recAdd.alpha = 0.5f
        } else if ((RouteEditableUtil().isInProgressRoute(routeObjectArrayList[0]))) {
            classicVH.recAdd.alpha = 0.5f
        } else {
            classicVH.recAdd.alpha = 1.0f
        }
        // Origin and destination rows show the check-in actions only when the stop has a meeting
        // duration and origin/destination check-in is enabled. Otherwise they get edit, delete and
        // add.
        if (record.isOrigin || record.isDestination) {
            classicVH.recordName.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
            if (record.meeting_duration_mins != null && isOriginDestinationCheckinEnabled) {
                classicVH.recNavigation.visibility = View.VISIBLE
                classicVH.recCall.visibility = View.VISIBLE
                classicVH.recCheckinFabLayout.visibility = View.VISIBLE
                classicVH.recMore.visibility = View.VISIBLE
                classicVH.recDelete.visibility = View.GONE
                classicVH.recEdit.visibility = View.GONE
                classicVH.recAdd.visibility = View.GONE
                classicVH.recAttach.visibility = View.GONE
            } else {
                classicVH.recDelete.visibility = View.VISIBLE
                classicVH.recEdit.visibility = View.VISIBLE
                classicVH.recAdd.visibility = View.VISIBLE
                classicVH.recAttach.visibility = View.GONE
                classicVH.recMore.visibility = View.GONE
                classicVH.recCheckinFabLayout.visibility = View.GONE
            }
        } else {
            // The empty-destination placeholder row is drawn in the highlight colour and keeps its
            // stop action buttons at whatever visibility they already had.
            if (record.isEmptyDestination) {
                classicVH.fabActionsLayout.visibility = View.GONE
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---TEMP_LOGS if isEmptyDestination --->$position"
                )
                classicVH.recordName.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            } else {
                classicVH.recordName.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
                classicVH.recDelete.visibility = View.GONE
                classicVH.recEdit.visibility = View.GONE
                classicVH.recAdd.visibility = View.GONE
                showAttachCTAIcon(classicVH, position)
                classicVH.recMore.visibility = View.VISIBLE
                classicVH.recCheckinFabLayout.visibility = View.VISIBLE
            }
        }
        // With no waypoints, the "no stops" layout replaces the top connector and the fragment's
        // bottom margin drops to 0. With waypoints, the margin is _40sdp.
        if (routesFragment.waypointsCount != 0) {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<---RCF -2 else of waypointsCount == 0 --->"
            )
            classicVH.verticalViewTop.visibility = View.VISIBLE
            classicVH.noStopsLayout.visibility = View.GONE
            routesFragment.setMarginBottom(
                MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
            )
        } else {
            classicVH.noStopsLayout.visibility = View.VISIBLE
            if (routeObjectArrayList[0].destination != null || (routeObjectArrayList[0].destination != null && routeObjectArrayList[0].destination!!.isEmptyDestination) || routeObjectArrayList[0].destination == null) {
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---RCF  if destination record verticalViewTop Gone --->"
                )
                classicVH.verticalViewTop.visibility = View.GONE
            }
            routesFragment.setMarginBottom(0)
        }
        // This activity-level CTA is rewritten on every row bind. Its value depends only on
        // routeObjectArrayList[0], so every row writes the same result.
        val addAStop = RouteEditableUtil().routeAddStopAction(routeObjectArrayList[0], false)
        MainActivity.mainInstance.addStopPlusCTA?.visibility =
            if (addAStop) View.VISIBLE else View.GONE
        MainActivity.mainInstance.addStopPlusCTA?.alpha = 1.0f
        MainActivity.mainInstance.updateNavigationCTAConstraints()
        // Sets the status-based icon first. The origin and destination branches below replace the
        // badge only when hasStatusDrivenStopIcon is false.
        setStopIconBasedOnCheckinStatus(classicVH, record, position)
        // The first row has no line above it. The last row has no line below it when the route has
        // a destination or the row is the empty-destination placeholder.
        if (position == 0) {
            classicVH.verticalViewTop.visibility = View.GONE
        } else if (position == routesRecordList.lastIndex) {
            if (routeObjectArrayList[0].destination != null || record.isEmptyDestination) {
                classicVH.verticalViewBottom.visibility = View.GONE
            }
        }
        // Call and check-in are hidden on the origin row (position 0) and the destination row
        // (last index). The exception is when origin/destination check-in is enabled and that
        // endpoint has a meeting duration. An empty destination never gets them.
        if ((position == 0 && !(isOriginDestinationCheckinEnabled && routeObjectArrayList[0].origin?.meeting_duration_mins != null) && record.isOrigin)
            || (position == routesRecordList.lastIndex && !(isOriginDestinationCheckinEnabled && routeObjectArrayList[0].destination?.meeting_duration_mins != null && !record.isEmptyDestination) && record.isDestination)) {
            classicVH.recCall.visibility = View.GONE
            classicVH.recCheckinFabLayout.visibility = View.GONE
            // On the last row, add stays available only while the route has no destination.
            if (position == routesRecordList.lastIndex) {
                if (routeObjectArrayList[0].destination != null) {
                    classicVH.recAdd.visibility = View.GONE
                } else {
                    classicVH.recAdd.visibility = View.VISIBLE
                }
            } else {
                classicVH.recAdd.visibility = View.VISIBLE
            }
        } else {
            classicVH.recCall.visibility = View.VISIBLE
            classicVH.recCheckinFabLayout.visibility = View.VISIBLE
        }
        if (record.meetingStartDatetime != null && record.meetingEndDatetime != null && routesFragment.waypointsCount != 0) {
            classicVH.meetingStartEndTime.visibility = View.VISIBLE
            classicVH.meetingStartEndTime.text = DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingStartDatetime!!, "hh:mm a") + " - " + DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingEndDatetime!!, "hh:mm a")
            // Holds the end time of whichever row with a meeting was bound most recently. Binding
            // order decides the value, so it is not necessarily the last stop's.
            lastAppointmentTime = record.meetingEndDatetime
        } else {
            classicVH.meetingStartEndTime.visibility = View.GONE
        }
        // origin
        if (position == 0 && routeObjectArrayList[0].origin != null) {
            var meetingStartEndTimetxt = ""
            meetingStartEndTimetxt = if (record.meetingStartDatetime != null && record.meetingEndDatetime != null) {
                DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingStartDatetime!!, "hh:mm a") + " - " + DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingEndDatetime!!, "hh:mm a")
            } else {
                // will come here when no meeting details are present ~ show orig start time alone
                DateTimeUtil.getFormattedDateTimeFromApiDate(record.originStartDateTime, "hh:mm a")
            }
            classicVH.meetingStartEndTime.visibility = View.VISIBLE
            classicVH.meetingStartEndTime.text = meetingStartEndTimetxt
            if (!hasStatusDrivenStopIcon(record.checkinStatus)) {
                classicVH.route_order.text = ""
                classicVH.route_order.background = roundedBgForRouteOrder(Constants.ORIGIN)
            }
        }
        // Connector length below the row depends on layout state and on whether an ETA label is
        // shown. Collapsed: 20sdp with ETA, 10sdp without. Expanded: 50sdp with ETA, 30sdp
        // without. The width is always 2sdp.
        if (classicVH.fabActionsLayout.visibility == View.GONE) {
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            if (record.arrival_status_type != null) {
                classicVH.earlyDelayTv.text ="${RIQStringsConstants.instance.ETA_CONSTANT} ${record.arrival_status_text}"
                (if (record.arrival_status_type == Constants.DELAY) {
                    classicVH.earlyDelayTv.setTextColor(
                        MainActivity.mainInstance.getColor(
                            R.color.riq_orange_color
                        )
                    )
                } else {
                    classicVH.earlyDelayTv.setTextColor(
                        MainActivity.mainInstance.getColor(
                            R.color.active_green
                        )
                    )
                })
                layoutParams.width = MainActivity.mainInstance.resources.getDimension(
                    R.dimen._2sdp
                ).toInt()
                layoutParams.height = MainActivity.mainInstance.resources.getDimension(
                    R.dimen._20sdp
                ).toInt()
                classicVH.verticalViewBottom.layoutParams = layoutParams
                classicVH.verticalViewBottom.visibility = View.VISIBLE
            } else {
                layoutParams.width = MainActivity.mainInstance.resources.getDimension(
                    R.dimen._2sdp
                ).toInt()
                layoutParams.height = MainActivity.mainInstance.resources.getDimension(
                    R.dimen._10sdp
                ).toInt()
                classicVH.verticalViewBottom.layoutParams = layoutParams
                classicVH.verticalViewBottom.visibility = View.VISIBLE
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---RCF -5.1.1 fabActionsLayout visibility visible->"
                )
            }
        } else {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<---RCF -5 fabActionsLayout visibility visible->"
            )
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            try {
                if (record.arrival_status_type != null) {
                    classicVH.earlyDelayTv.text = "${RIQStringsConstants.instance.ETA_CONSTANT} ${record.arrival_status_text}"
                    (if (record.arrival_status_type == Constants.DELAY) {
                        classicVH.earlyDelayTv.setTextColor(
                            MainActivity.mainInstance.getColor(
                                R.color.riq_orange_color
                            )
                        )
                    } else {
                        classicVH.earlyDelayTv.setTextColor(
                            MainActivity.mainInstance.getColor(
                                R.color.active_green
                            )
                        )
                    })
                    classicVH.verticalViewBottom.visibility = View.VISIBLE
                    layoutParams.width = MainActivity.mainInstance.resources.getDimension(
                        R.dimen._2sdp
                    ).toInt()
                    layoutParams.height = MainActivity.mainInstance.resources.getDimension(
                        R.dimen._50sdp
                    ).toInt()
                    classicVH.verticalViewBottom.layoutParams = layoutParams
                } else {
                    classicVH.verticalViewBottom.visibility = View.VISIBLE
                    layoutParams.width = MainActivity.mainInstance.resources.getDimension(
                        R.dimen._2sdp
                    ).toInt()
                    layoutParams.height = MainActivity.mainInstance.resources.getDimension(
                        R.dimen._30sdp
                    ).toInt()
                    classicVH.verticalViewBottom.layoutParams = layoutParams
                }
            } catch (e: Exception) {
                RouteIQLogger.log(
                    0, "RIQ_EXCEPTION",
                    "<--- $TAG -classicRouteViewHolder()  exception - $e ---> "
                )
            }
        }
        // The destination row gets the destination badge and no travel duration. Its time is the
        // meeting range if present, otherwise the arrival time. The time text is left empty when
        // there is no arrival time or no waypoints.
        if (position == routesRecordList.lastIndex) {
            if (routeObjectArrayList[0].destination != null || record.isEmptyDestination) {
                classicVH.noStopsLayout.visibility = View.GONE
                if (!hasStatusDrivenStopIcon(record.checkinStatus)) {
                    classicVH.route_order.text = ""
                    classicVH.route_order.background = roundedBgForRouteOrder(Constants.DESTINATION)
                }
                classicVH.durationLayout.visibility = View.GONE
                if (classicVH.fabActionsLayout.visibility == View.GONE) {
                    classicVH.verticalViewBottom.visibility = View.GONE
                } else {
                    classicVH.verticalViewBottom.visibility = View.VISIBLE
                }
                if (record.arrivalDatetime != null && routesFragment.waypointsCount != 0) {
                    var meetingStartEndTimetxt = ""
                    meetingStartEndTimetxt = if (record.meetingStartDatetime != null && record.meetingEndDatetime != null) {
                        DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingStartDatetime!!, "hh:mm a") + " - " + DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingEndDatetime!!, "hh:mm a")
                    } else {
                        DateTimeUtil.getFormattedDateTimeFromApiDate(record.arrivalDatetime, "hh:mm a")
                    }
                    classicVH.meetingStartEndTime.visibility = View.VISIBLE
                    classicVH.meetingStartEndTime.text = meetingStartEndTimetxt
                } else {
                    classicVH.meetingStartEndTime.text = ""
                }
            }
        }
        try {
            // The condition passes when either text exists or there are any waypoints. If either
            // text is null, the !! throws, the catch logs it, and durationLayout keeps its earlier
            // visibility.
            if (record.travel_duration_text != null || record.travel_distance_text != null || routesFragment.waypointsCount != 0) {
                val duration = "${record.travel_duration_text!!} (${record.travel_distance_text!!}) "
                classicVH.durationLayout.visibility = View.VISIBLE
                classicVH.travelTimeDuration.text = duration
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<---  classicRouteViewHolder() ~ travel_duration_text  and travel_distance_text non null > ${e.localizedMessage} --->"
            )
        }
        // Full alpha means both coordinates exist. The navigation click handler tests alpha ==
        // 1.0f before using lat!!/lon!!, so these two must stay in step.
        if (record.lat != null && record.lon != null) {
            classicVH.recNavigation.alpha = 1f
        } else {
            classicVH.recNavigation.alpha = 0.5f
        }
        // Address stops get a dimmed check-in button when the plan lacks route progress tracking.
        // This matches the refusal in the check-in click handler.
        if (record.isAddress) {
            if (!PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE)) {
                classicVH.recCheckinFab.alpha = 0.5f
            }
        }
        // The call button is dimmed under the same empty-map condition the click handler checks
        // before loading the call action.
        if (record.phoneFieldHashMap.isEmpty()) {
            classicVH.recCall.alpha = 0.5f
        } else {
            classicVH.recCall.alpha = 1f
        }
        // Taps on the row are ignored while the fragment disallows UI actions.
        classicVH.recDetailsLayout.setOnClickListener { v: View? ->
            if (routesFragment.allowUiActions) {
                showStopActionsFabs(
                    classicVH,
                    record,
                    position,
                    secondaryFields
                )
            }
        }
        classicVH.recEdit.setOnClickListener { v: View? ->
            if (RouteEditableUtil().handleStopEditable(routeObjectArrayList[0], record)) {
                recEdit(classicVH, position)
            }
        }

        classicVH.recAttach.setOnClickListener { v: View? -> crmDeepLinktoViewRecord(record) }

        classicVH.recNavigation.setOnClickListener { v: View? ->
            if (classicVH.recNavigation.alpha == 1.0f) routesFragment.context?.let { ctx ->
                RIQNavigationUtil.navigateTo(
                    ctx,
                    record.lat!!,
                    record.lon!!
                )
            } else {
                ToastUtil.displayFailureMessage(
                    RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_NAVIGATE
                )
            }
        }
        // The holder and position are recorded before the deletable check, so they are updated
        // even when the delete is refused.
        classicVH.recDelete.setOnClickListener { v: View? ->
            currentSelectedHolder = classicVH
            selectedPosition = position
            if (RouteEditableUtil().handleStopDeletable(routeObjectArrayList[0], record)) {
                RouteIQLogger.log(
                    0, "TEMP_LOGS",
                    "   --->$TAG<--- recDelete clicked() ~ origin/dest -> "
                )
            } else {
                return@setOnClickListener
            }
            val instance = RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)
            // The dialog result comes back to this presenter. A null stop name gives the warning
            // with an empty name. A non-null name is truncated to MAX_STOP_NAME_LENGTH.
            instance.showAlertDialog(
                this@RIQRoutesPresenter,
                if (record.recordName != null) RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.DELETE_STOP_WARNING,
                    AppUtil.truncateToMaxLength(record.recordName.toString(), Constants.MAX_STOP_NAME_LENGTH)
                ) else RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.DELETE_STOP_WARNING, ""
                ),
                RIQStringsConstants.instance.REMOVE, RIQStringsConstants.instance.CANCEL,
                null, false
            )
        }
        /**
         * menu pop up creation
         */
        classicVH.recMore.setOnClickListener { v: View? ->
            currentSelectedHolder = classicVH
            selectedPosition = position
            routesFragment.context?.let { ctx ->
                val pw = ContextThemeWrapper(
                    ctx,
                    R.style.PopUpMenuTheme
                )
                val popup = PopupMenu(pw, classicVH.recMore)
                popup.gravity = Gravity.END
                val menuTitle = if (record.recordName != null)
                    getMenuTitleWithInfo(record.recordName.toString(), 25)
                else getMenuTitleWithInfo("", 25)
                // Stop info is left out for address stops, unnamed stops and stops from the
                // favourite places module. It is still offered when the module metadata cannot be
                // found.
                if (!record.isAddress && record.recordName != null) {
                    val stopModule =
                        MainPresenter.modulesMetaPresenter
                        .getModuleFor(record.moduleId)
                    if (stopModule != null) {
                        val defaultModuleId = stopModule.defaultModuleID
                        if (!(defaultModuleId != null && defaultModuleId == Constants.DEF_MOD_ID_FAVOURITE_PLACES)) {
                            val details = popup.menu.add(
                                Menu.NONE,
                                R.string.stop_menu_stop_info,
                                Menu.NONE, menuTitle
                            )
                        }
                    } else {
                        val details = popup.menu.add(
                            Menu.NONE,
                            R.string.stop_menu_stop_info,
                            Menu.NONE, menuTitle
                        )
                    }
                }
                // The open-meeting item appears only for a non-null, non-empty meeting id.
                if (record.integServiceMeetingId != null && record.integServiceMeetingId != "") {
                    val meeting = popup.menu
                        .add(
                            Menu.NONE,
                            R.string.stop_menu_open_stop_meeting, Menu.NONE,
                            RIQStringsConstants.instance.OPEN_STOP_MEETING
                        )
                }

                val voFields = PlanUtil.visitOutComeFields
                RouteIQLogger.log(
                    0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option check PlanUtil.isVisitOutComeEnabled()-> " + PlanUtil.isVisitOutComeEnabled + " "
                )
                RouteIQLogger.log(
                    0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option check voFields-> " + voFields + " "
                )

                // Visit outcome needs the plan feature, the setting enabled and a non-empty
                // meeting id. It is also skipped when the outcome field list is null or the
                // literal string "[]".
                if (
                    (PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) && PlanUtil.isVisitOutComeEnabled)
                    && (record.integServiceMeetingId != null && record.integServiceMeetingId != "")
                ) {
                    RouteIQLogger.log(
                        0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option visible "
                    )
                    if (voFields == null || voFields == "[]") {
                        RouteIQLogger.log(
                            0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option hidden as voFields is empty  and hidden"
                        )
                    } else {
                        val visitOutcome = popup.menu
                            .add(
                                Menu.NONE,
                                R.string.menu_visitOutcome, Menu.NONE,
                                RIQStringsConstants.instance.VISIT_OUTCOME
                            )
                    }
                } else {
                    RouteIQLogger.log(
                        0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option hidden "
                    )
                }

                // Add next stop and navigate following stops are both omitted on the destination,
                // since no stop follows it.
                if (!record.isDestination) {
                    val addStop = popup.menu
                        .add(
                            Menu.NONE,
                            R.string.stop_menu_add_next_stop, Menu.NONE,
                            RIQStringsConstants.instance.ADD_NEXT_STOP
                        )
                }
                val edit = popup.menu.add(
                    Menu.NONE,
                    R.string.stop_menu_edit, Menu.NONE,
                    RIQStringsConstants.instance.EDIT
                )

                // Add "Force Checkout" option if user is admin and stop is in checked-in status
                if (shouldForceCheckoutOptionBeAdded(record)) {
                    RouteIQLogger.log(
                        0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- Force checkout option will be added in popup menu for this stop as user is admin and stop is in checked-in status "
                    )
                    val forceCheckout = popup.menu
                        .add(
                            Menu.NONE,
                            R.string.stop_menu_force_checkout, Menu.NONE,
                            RIQStringsConstants.instance.FORCE_CHECKOUT
                        )
                } else {
                    RouteIQLogger.log(
                        0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- Force checkout option will NOT be added in popup menu for this stop either because user is not admin or stop is not in checked-in status or required features are not supported "
                    )
                }

                val delete = popup.menu
                    .add(
                        Menu.NONE,
                        R.string.stop_menu_delete, Menu.NONE,
                        RIQStringsConstants.instance.DELETE
                    )
                // Colours the whole Delete title red by spanning from 0 to its full length.
                val s = SpannableString(delete.title)
                s.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            RouteIQApp.appGlobalInstance,
                            R.color.cta_red
                        )
                    ), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                delete.title = s
                if (!record.isDestination) {
                    val navigateFollowingStops = popup.menu
                        .add(
                            Menu.NONE,
                            R.string.stop_menu_navigate_following_stops, Menu.NONE,
                            RIQStringsConstants.instance.NAVIGATE_FOLLOWING_STOPS
                        )
                }
                popup.setOnMenuItemClickListener(this@RIQRoutesPresenter)
                popup.show()
            }
        }
        classicVH.recCheckinFab.setOnClickListener { v ->
            RouteIQLogger.log(
                0, "TEMP_LOGS", "   --->" + TAG + "<---RCFFF direct ->recCheckinFab click "
            )
            // Disabled on tap to block repeated taps. Each rejection path below re-enables it. The
            // progress-tracking path returns without re-enabling it here.
            classicVH.recCheckinFab.isEnabled = false
            // Check-in and check-out are allowed only for routes dated today.
            if (!checkTodayOrNot()) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY)
                classicVH.recCheckinFab.isEnabled = true
                return@setOnClickListener
            }
            // With route progress tracking, status is updated in-app. Without it, the action is
            // handed to a CRM deep link.
            if (PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE)) {
                RouteIQLogger.log(
                    0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - recCheckinFab click -> call updateStopStatus() from checkin and show VO "
                )
                updateStopStatus(classicVH, record, position)
                return@setOnClickListener
            } else {
                // Without progress tracking, address stops and favourite places stops cannot be
                // checked in.
                if (record.isAddress) {
                    classicVH.recCheckinFab.isEnabled = true
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.CHECKIN_OUT_ADDRESS_NOT_SUPPORTED_IN_CURRENT_EDITION)
                    return@setOnClickListener
                }
                val stopModule =
                    MainPresenter.modulesMetaPresenter
                    .getModuleFor(record.moduleId)
                if (stopModule != null) {
                    val defaultModuleId = stopModule.defaultModuleID
                    if (defaultModuleId != null && defaultModuleId == Constants.DEF_MOD_ID_FAVOURITE_PLACES) {
                        classicVH.recCheckinFab.isEnabled = true
                        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.CHECKIN_OUT_ADDRESS_NOT_SUPPORTED_IN_CURRENT_EDITION)
                        return@setOnClickListener
                    }
                }
                crmDeepLinktoCheckin(record)
            }
            classicVH.recCheckinFab.isEnabled = true
        }
        classicVH.recCall.setOnClickListener { v: View? ->
            if (!record.phoneFieldHashMap.isEmpty()) {
                loadCallAction(record.phoneFieldHashMap)
            } else {
                ToastUtil.displayFailureMessage(
                    RIQStringsConstants.instance.PHONE_FIELD_NOT_AVAILABLE
                )
            }
        }
        // Adding is gated by handleAddNextStopAction, not by the alpha set above.
        classicVH.recAdd.setOnClickListener { v: View? ->
            if (RouteEditableUtil().handleAddNextStopAction(routeObjectArrayList[0])) {
                addStop(classicVH, position)
            }
        }
    }
}
