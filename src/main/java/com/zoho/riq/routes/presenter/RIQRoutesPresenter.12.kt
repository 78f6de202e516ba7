package com.zoho.riq.routes.presenter

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RIQ_SharedPrefUtil
import com.zoho.riq.util.RouteIQLogger

class RIQRoutesPresenter(
    private val TAG: String
) : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack,
    DataSource.GetRoutesAddUpdateCallBack, DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener,
    DataSource.EditRouteCallback,
    DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack,
    DataSource.RouteStartCallback,
    DataSource.CheckinCallBack, DataSource.CheckoutCallBack,
    DataSource.ForceCheckoutCallback,
    PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack,
    DataSource.GetDistanceUnitCallBack,
    DataSource.EndRouteCallback, DataSource.ExportRouteCallback {
    private lateinit var routeObjectArrayList: ArrayList<RouteObject>
    private lateinit var routesFragment: RIQRoutesFragment
    private var selectedPosition: Int = 0
    private var recordId: Long = 0
    private var currentSelectedHolder: RIQClassicViewHolder? = null
    private var currentSelectedHolderForCheckinOrOut: RIQClassicViewHolder? = null
    private lateinit var routesRecordList: ArrayList<Records>
    private var inprogressRecord: Records? = null
    private var isFromStartAndCheckin = false

    fun hideStopActionsFabs(
        classicVH: RIQClassicViewHolder,
        routesListData: Records,
        position: Int
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_TEMP_LOGS,
            " --->$TAG<--hideStopActionsFabs------->called "
        )
        // The same LayoutParams object is mutated in each branch and then assigned back, because
        // assigning layoutParams is what makes the view lay out again with the new size.
        var params: ViewGroup.LayoutParams = classicVH.verticalViewBottom.layoutParams
        classicVH.fabActionsLayout.visibility = View.GONE
        // Branch order matters. A stop with an arrival status always gets the tall connector, even
        // when it is the last row.
        if (routesListData.arrival_status_type != null) {
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            params.width =
                MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
            params.height =
                MainActivity.mainInstance.resources.getDimension(R.dimen._20sdp).toInt()
            classicVH.verticalViewBottom.layoutParams = params
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs------->C1 if arrival_status_type exist - increase height "
            )
        } else if (position != routesRecordList.lastIndex) {
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            params.width =
                MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
            params.height =
                MainActivity.mainInstance.resources.getDimension(R.dimen._10sdp).toInt()
            classicVH.verticalViewBottom.layoutParams = params
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs------->C2 hide fab and show verticalViewBottom  and shrink it -- if it not last index click "
            )
        } else if (routeObjectArrayList[0].destination != null) {
            classicVH.verticalViewBottom.visibility = View.GONE
            params.width =
                MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
            params.height =
                MainActivity.mainInstance.resources.getDimension(R.dimen._20sdp).toInt()
            classicVH.verticalViewBottom.layoutParams = params
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs-------> C3 hide fab  and hide verticalViewBottom -- if it is valid destination click "
            )
        } else {
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            params.width =
                MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
            params.height =
                MainActivity.mainInstance.resources.getDimension(R.dimen._10sdp).toInt()
            classicVH.verticalViewBottom.layoutParams = params
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs-------> C4 hide fab  and verticalViewBottom visible and shrink it -- if is is stop point "
            )
        }
        routesFragment.setCurrentPosition(-1)

        // A failure while fitting the map is logged and not rethrown, so hiding the fabs still
        // counts as done.
        try {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs-------> on hide - fit to Route object on map "
            )
            MainActivity.mainInstance.fitToRouteObjectBasedOnState(MainActivity.mainInstance.routeObjectList)
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- hideExistingFabs() ~ fitToRouteObjectBasedOnState > $e --->"
            )
        }
    }

    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        if (message == RIQStringsConstants.instance.CHECKOUT) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - onPositiveBtnClick - in dialog  CHECKOUT clicked  to show presentVisitOutcome->"
            )
            // A missing redirect config counts as disabled.
            val isVOEnabled: Boolean = VOUtil.VORedirectConfig?.isEnabled ?: false
            if (inprogressRecord != null) {
                // Only when the visit outcome should be shown and the redirect is enabled does
                // checkout go through the check-in/out call. Otherwise the visit outcome dialog
                // opens directly and the stop check-in CTA is re-enabled.
                if(VOUtil.shouldPresentVisitOutcome() && isVOEnabled) {
                    RouteIQLogger.log(
                        0,
                        "TEMP_LOGS",
                        " --->$TAG<--- RCF - onPositiveBtnClick() ->  in-progress record check-out-> redirect to VO screen as redirect is enabled in VO config "
                    )
                    checkinOrcheckoutApi(inprogressRecord!!, false)
                }else {
                    RouteIQLogger.log(
                        0,
                        "TEMP_LOGS",
                        " --->$TAG<--- RCF - onPositiveBtnClick() ->  directly open VO dialog for in-progress stop on check-in click for in-progress stop."
                    )
                    presentVisitOutcome(inprogressRecord!!, true)
                    enableDiableStopCheckinCTA(true)
                }
            }else{
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG - onPositiveBtnClick - in dialog  CHECKOUT clicked  but inprogressRecord is null so not showing presentVisitOutcome->"
                )
            
            }
        // The check-in fab is re-enabled on every checkout confirmation, even when there was no
        // in-progress record.
        if (currentSelectedHolderForCheckinOrOut != null) {
                    currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled =
                        true
            }

        } else if (message == RIQStringsConstants.instance.REMOVE) {
            // Origin and destination are removed by key, other stops by their shown order number
            val selectedPosition: Any =
                if (selectedPosition == 0 && routeObjectArrayList[0].origin != null) {
                    Constants.ORIGIN
                } else if (selectedPosition == routesRecordList.lastIndex && routeObjectArrayList[0].destination != null) {
                    Constants.DESTINATION
                } else {
                    // The holder's order label must parse as an integer. Otherwise toInt throws.
                    currentSelectedHolder?.route_order?.text.toString().toInt()
                }
            deleteAction(recordId, selectedPosition)
        }  else if (message == RIQStringsConstants.instance.START_AND_CHECKIN) {
            // Set before the click is fired. callOnClick runs the listener synchronously, so the
            // flag is already true during that handling.
            isFromStartAndCheckin = true
            if (currentSelectedHolderForCheckinOrOut != null) {
                    currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled =
                        true
            }
            // If navigateCTAroutes is null no click happens, but the flag stays set.
            MainActivity.mainInstance.navigateCTAroutes?.callOnClick()
        }else if (message == RIQStringsConstants.instance.OKAY) {
            dialogInterface.dismiss()
        }
    }
    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        // Only the "don't show again" choice stores the end-route-manually preference.
        if (message ==  RIQStringsConstants.instance.DONT_SHOW_AGAIN){
            RIQ_SharedPrefUtil.setEndRouteManuallyDialogShown(true)
        }
        // Any negative choice re-enables the check-in fab and dismisses the dialog.
        if (currentSelectedHolderForCheckinOrOut != null) {
                currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled =
                    true
        }
        dialogInterface.dismiss()
    }

}
