package com.zoho.riq.routes.presenter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.routeUtil.RoutePointPayloadUtil
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger
import org.json.JSONObject

class RIQRoutesPresenter: RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack, DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack, DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback, DataSource.EditRouteNameCallback,
    DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback, DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback,
    PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack, DataSource.GetDistanceUnitCallBack, DataSource.EndRouteCallback, DataSource.ExportRouteCallback {

    private var routesFragment: RIQRoutesFragment
    private var routesPresenter: RIQRoutesPresenter
    private val TAG : String
    private lateinit var routesRecordList: ArrayList<Records>
    private var dataRepository: DataRepository? = null
    private lateinit var waypointList: ArrayList<Records>
    private var originObj: JSONObject? = null
    private var destinationObj: JSONObject? = null
    var selectedPosition: Int = -1
    private lateinit var routeObjectArrayList: ArrayList<RouteObject>

    /** Shows the action FABs of the tapped stop and centres the map on it */
    fun showStopActionsFabs(classicVH: RIQClassicViewHolder, routesListData: Records, position: Int,
                                    subtextFieldObjectsList: ArrayList<FieldsMeta>){
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_TEMP_LOGS,
            " --->" + TAG + "<--showStopActionsFabs------->AB called position ->  $position "
        )
        // The last row stands for the "add end point" placeholder when it has no destination.
        // Tapping it opens the destination picker and returns early, so selectedPosition and the
        // previously selected row are left unchanged.
        if (position == routesRecordList.lastIndex && routesListData.isEmptyDestination()) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->" + TAG + "<--showStopActionsFabs-------> AB1  if last index clicked and it is Add End Point . "
            )
            routesFragment.handleDestinationClick()
            return
        }else {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->" + TAG + "<--showStopActionsFabs-------> AB2  if any index clicked other than  -  Add End Point . "
            )
            val param = classicVH.verticalViewBottom.layoutParams
            // A second tap on a row whose action FABs are already showing hides them instead of
            // showing them again.
            if (classicVH.fabActionsLayout.visibility == View.VISIBLE) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_TEMP_LOGS,
                    " --->" + TAG + "<--showStopActionsFabs------->B1 valid start/stop/end clicked to hideStopActionsFabs "
                )
                hideStopActionsFabs(classicVH, routesListData, position)
            } else {
                classicVH.fabActionsLayout.visibility = View.VISIBLE
                routesFragment.setCurrentPosition(position)
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_TEMP_LOGS,
                    " --->" + TAG + "<--showStopActionsFabs------->B2 valid start/stop/end clicked to hideStopActionsFabs pos -> " + routesFragment.getCurrentPosition()?.let {
                        it
                    } + " ")
                // The order of these branches matters. Branch two is reached only for the last
                // row, because branch one already takes every other row that has an arrival
                // status. If no branch matches (the last row when the route has no destination),
                // the connector keeps whatever state the recycled holder had.
                when {
                    routesListData.arrival_status_type != null && position != routesRecordList.lastIndex -> {
                        // The connector is 56 tall when the early/delay label is visible, so it
                        // spans the taller row. Otherwise it is 40.
                        if (routesListData.arrival_status_type != null && classicVH.earlyDelayTv.visibility == View.VISIBLE){
                            param.width = MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
                            param.height = MainActivity.mainInstance.resources.getDimension(R.dimen._56sdp).toInt()
                        }else{
                            param.width = MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
                            param.height = MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
                        }
                        classicVH.verticalViewBottom.visibility = View.VISIBLE
                        classicVH.verticalViewBottom.layoutParams = param
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
                            " --->"+TAG+"<--showStopActionsFabs-------> B2.1 if arrival_status_type exist and  clicking start or stop point other than valid destination ")
                    }
                    // This throws if routeObjectArrayList is empty. Only the first route object's
                    // destination is checked.
                    routesListData.arrival_status_type != null && routeObjectArrayList[0].destination != null -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
                            " --->"+TAG+"<--showStopActionsFabs-------> B2.2 arrival_status_type exist and valid destination clicked ")
                        classicVH.verticalViewBottom.visibility = View.GONE
                        param.width = MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
                        param.height = MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
                        classicVH.verticalViewBottom.layoutParams = param
                    }
                    position != routesRecordList.lastIndex -> {
                        classicVH.verticalViewBottom.visibility = View.VISIBLE
                        param.width = MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
                        param.height = MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
                        classicVH.verticalViewBottom.layoutParams = param
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
                            " --->"+TAG+"<--showStopActionsFabs-------> B2.3   start or stop clicked  ")
                    }
                    routeObjectArrayList[0].destination != null -> {
                        classicVH.verticalViewBottom.visibility = View.GONE
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
                            " --->"+TAG+"<--showStopActionsFabs-------> B2.4 valid  destination clicked  ")
                    }
                }
                routesFragment.setCurrentPosition(position)
                // The map is centred only when both coordinates exist, but the zoom below is
                // applied either way.
                if (routesListData.lat != null && routesListData.lon != null) {
                    MainActivity.zmapMap.setCenter(
                        routesListData.lat!!,
                        routesListData.lon!!
                    )
                } else {
                    RouteIQLogger.log(
                        0,
                        "TEMP_LOGS",
                        "<--- $TAG - no lat & lon found  -->"
                    )
                }
                MainActivity.zmapMap.setZoom(Constants.ZOOM_MARKER_ON_MAP.toInt())
                val moduleObject: ModulesMeta? = MainPresenter.modulesMetaPresenter.getModuleFor(routesListData.moduleId)
                val defaultModuleId = moduleObject?.defaultModuleID
                // the subtext is left untouched for event stops
                if (!(defaultModuleId != null && defaultModuleId == Constants.DEF_MOD_ID_EVENTS)) {
                    // set subtext
                    getFormattedSubtitleText(routesListData, subtextFieldObjectsList).let {
                        // Subtext is shown when at least one entry is non-null. A null entry is
                        // rendered as a dash, so a missing primary still keeps the secondary
                        // aligned.
                        if (it.isNotEmpty() && it.any { s -> s != null }) {
                            classicVH.subtextLayout.visibility = View.VISIBLE
                            classicVH.primarySubtextTV.text =
                                it[0] ?: Html.fromHtml(Constants.HTML_DASH, Html.FROM_HTML_MODE_LEGACY)
                            if (it.size > 1) {
                                classicVH.secondarySubtextTV.visibility = View.VISIBLE
                                classicVH.secondarySubtextTV.text =
                                    it[1] ?: Html.fromHtml(Constants.HTML_DASH, Html.FROM_HTML_MODE_LEGACY)
                                // This is posted so that item and text widths are read after
                                // layout. Before the first layout pass they would be 0.
                                classicVH.itemView.post {
                                    // For example, an item 720 px wide gives 360. A primary
                                    // subtext at least that wide is constrained so it cannot
                                    // overlap the secondary.
                                    val width50p = (50 * classicVH.itemView.width) / 100
                                    if (classicVH.primarySubtextTV.width >= width50p) {
                                        // reposition primary subtext
                                        val layoutParams2: ConstraintLayout.LayoutParams =
                                            classicVH.primarySubtextTV.layoutParams as ConstraintLayout.LayoutParams
                                        // In a ConstraintLayout a width of 0 means match
                                        // constraints, so the primary subtext stretches only up to
                                        // the secondary's start and wraps or truncates there.
                                        layoutParams2.width = 0 // set zero to make it flexible
                                        classicVH.primarySubtextTV.layoutParams = layoutParams2
                                        ConstraintSet().apply {
                                            clone(classicVH.subtextLayout)
                                            connect(
                                                classicVH.primarySubtextTV.id,
                                                ConstraintSet.END,
                                                classicVH.secondarySubtextTV.id,
                                                ConstraintSet.START
                                            )
                                            applyTo(classicVH.subtextLayout)
                                        }
                                        // The secondary is capped at the parent's end only when
                                        // the primary was also wide.
                                        if (classicVH.secondarySubtextTV.width >= width50p) {
                                            // reposition secondary subtext
                                            val layoutParams3: ConstraintLayout.LayoutParams =
                                                classicVH.secondarySubtextTV.layoutParams as ConstraintLayout.LayoutParams
                                            layoutParams3.width = 0
                                            classicVH.secondarySubtextTV.layoutParams = layoutParams3
                                            ConstraintSet().apply {
                                                clone(classicVH.subtextLayout)
                                                connect(
                                                    classicVH.secondarySubtextTV.id,
                                                    ConstraintSet.END,
                                                    ConstraintSet.PARENT_ID,
                                                    ConstraintSet.END
                                                )
                                                applyTo(classicVH.subtextLayout)
                                            }
                                        }
                                    } else {
                                        // The holder is recycled, so the narrow case must undo an
                                        // earlier width of 0 and end constraint. Otherwise a short
                                        // subtext would keep a stretched layout from another row.
                                        val layoutParams2: ConstraintLayout.LayoutParams =
                                            classicVH.primarySubtextTV.layoutParams as ConstraintLayout.LayoutParams
                                        layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT // revert to wrap_content
                                        classicVH.primarySubtextTV.layoutParams = layoutParams2
                                        ConstraintSet().apply {
                                            clone(classicVH.subtextLayout)
                                            clear(classicVH.primarySubtextTV.id, ConstraintSet.END)
                                            applyTo(classicVH.subtextLayout)
                                        }
                                    }
                                }
                            }
                        } else {
                            classicVH.subtextLayout.visibility = View.GONE
                        }
                    }
                }
            }
        }
        // Rebinding the previously selected row collapses its FABs. An exception here is only
        // logged, and selectedPosition is still updated.
        try {
            if (selectedPosition != position) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_TEMP_LOGS,
                    " --->" + TAG + "<--showStopActionsFabs-------> notifyItemChanged called "
                )
                routesFragment.routesRecyclerView?.adapter?.notifyItemChanged(selectedPosition)
            }
        }catch (e:Exception){
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- "+TAG+" - showStopActions-Fabs exception - "+e+" --->")
        }
        // This is updated on every tap that reaches here, including a second tap on the same row
        // that hid its FABs.
        selectedPosition = position
        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
            " --->" + TAG + "<--- ---showStopActionsFabs --- ---> After resting selectedPosition ---> " + selectedPosition + " ")
    }

    /** Renames the current route */
    fun editRouteName(name: String) {
        routesFragment.showProgress()
        // This throws if the fragment has no recordID. The progress indicator stays up until a
        // callback handles it.
        DataRepository().editRouteName(this, routesFragment.recordID!!, name)
    }

    override fun editRouteNameSuccessCallBack(recordsListing: ArrayList<RouteObject>) {
        routesFragment.updateRouteName()
        routesPresenter.updateRoutesListView(recordsListing, -1)
    }

    /**
     * On failure the edit dialog is dismissed and the edited flag is reset, so the name shown
     * stays the old one.
     */
    override fun editRouteNameFailureCallBack(apiErrorCode: ApiErrorCodes) {
        routesFragment.hideProgress()
        routesFragment.editAlertDialog?.dismiss()
        MainActivity.mainPresenter.setRouteNameEdited(false)
    }

    /** Updates the waypoint as a start/end point
     * @param selectedRecordID : record ID of the waypoint to drop from the waypoint list when [promotedWaypoint] is not found
     * */
    fun setWaypointAsOriginDestination(
        startEndPointJson: JSONObject,
        isOriginOrDestination: String,
        startTime: String?,
        selectedRecordID: Long?,
        promotedWaypoint: Records? = null
    ) {
        // This stays -1 when neither lookup matches. In that case no waypoint is removed, and
        // every waypoint is sent along with the new endpoint.
        var waypointIndex = -1

        // Prefer matching the exact stop being promoted when the caller passes it.
        promotedWaypoint?.let { target ->
            waypointIndex = waypointList.indexOfFirst { RoutePointPayloadUtil.isSameRouteStop(it, target) }
        }

        // Otherwise fall back to matching by record ID.
        if (waypointIndex == -1) {
            for (i in waypointList.indices) {
                // A null selectedRecordID never matches. Only the first waypoint with that record
                // ID is taken.
                if (selectedRecordID != null && waypointList[i].recordID != null && waypointList[i].recordID == selectedRecordID) {
                    waypointIndex = i
                    break
                }
            }
        }
        // The explicit start time wins over the fragment's. startDate!! below throws if both are
        // null.
        val startDate: String? = startTime ?: routesFragment.startDateTime
        // Only the side being set takes the new JSON. The other side is rebuilt from the current
        // route, and getOrNull keeps an empty route list from throwing. Any other value of
        // isOriginOrDestination leaves both payloads as they were last stored.
        if (isOriginOrDestination == Constants.ORIGIN) {
            originObj = startEndPointJson
            destinationObj = buildRoutePointPayload(routeObjectArrayList.getOrNull(0)?.destination)
        } else if (isOriginOrDestination == Constants.DESTINATION) {
            destinationObj = startEndPointJson
            originObj = buildRoutePointPayload(routeObjectArrayList.getOrNull(0)?.origin)
        }
        val waypointsArray = ArrayList<JSONObject>()
        for (i in waypointList.indices) {
            waypointsArray.add(buildRoutePointPayload(waypointList[i]))
        }
        // The promoted stop is dropped so it is not sent as both a waypoint and an endpoint. For
        // example, with waypoints A, B, C and B set as destination, A and C are sent as waypoints
        // and B as the destination. Indices match because waypointsArray mirrors waypointList one
        // to one.
        if (waypointIndex != -1) {
            waypointsArray.removeAt(waypointIndex)
        }

        // When no waypoints remain, the update goes through editRoute, which takes no waypoint
        // list.
        if (waypointsArray.isNotEmpty()) {
            dataRepository!!.editRouteWithWaypoints(
                this,
                routesFragment.recordID!!,
                waypointsArray,
                routesFragment.recordName!!,
                startDate!!, Constants.RECORD_FETCH_TYPE_ALL,
                routesFragment.routeType!!,
                originObj,
                destinationObj,
                Constants.ROUTE_UPDATE,
                routesFragment.routeOwnerID!!
            )
        } else {
            dataRepository!!.editRoute(
                this,
                routesFragment.recordID!!,
                routesFragment.recordName.toString(),
                startDate!!,
                routesFragment.routeType!!,
                originObj,
                destinationObj,
                Constants.ROUTE_UPDATE,
                routesFragment.routeOwnerID!!
            )
        }
    }
}
