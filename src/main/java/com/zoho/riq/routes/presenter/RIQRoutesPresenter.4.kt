package com.zoho.riq.routes.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.CRMOperation
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import java.util.ArrayList

class RIQRoutesPresenter : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack,
    DataSource.GetRoutesAddUpdateCallBack, DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack, DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback, DataSource.EditRouteNameCallback,
    DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback,
    DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback,
    PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack, DataSource.GetDistanceUnitCallBack,
    DataSource.EndRouteCallback, DataSource.ExportRouteCallback {
    private val TAG = ""
    /**
     * Holder whose check-in/out button was last acted on. Its button is re-enabled after a
     * confirmation dialog closes.
     */
    private var currentSelectedHolderForCheckinOrOut: RIQClassicViewHolder? = null
    private var moduleId: Long = 0L
    private var routeObjectArrayList: ArrayList<RouteObject> = ArrayList()
    private var routesRecordList: ArrayList<Records> = ArrayList()
    private lateinit var routesFragment: RIQRoutesFragment


    /**
     * Asks the user to confirm checking in at the end point. Either button re-enables the selected
     * stop's check-in button.
     */
    fun showAlertToCheckinDestinationConfirm(stopRecord: Records, currentPos: Int, isOriginPlanned: Boolean) {
        try {
            // A different confirmation text is used when the origin is still planned.
            var message = if (isOriginPlanned) {
                RIQStringsConstants.getInstance().DESTINATION_CHECKIN_WITHOUT_ORIGIN_CHECKIN_CONFIRM_MESSAGE
            } else {
                RIQStringsConstants.getInstance().DESTINATION_CHECKIN_CONFIRM_MESSAGE
            }

            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance as Activity)
                .showAlertDialog(object :
                    RIQAlertDialogUtil.onClickListener {
                    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                        RouteIQLogger.log(0, "RIQ_FLOW_LOGS", " --->${TAG}<--- showAlertToCheckinDestinationConfirm() ~ onPositiveBtnClick ~ message: $message")
                        dialogInterface.dismiss()
                        // The dialog is dismissed before the request is sent. The flag true is
                        // passed to checkinOrcheckoutApi for this destination check-in.
                        checkinOrcheckoutApi(
                            stopRecord, true
                        )
                        // The button is re-enabled straight after the request is issued, not when
                        // it completes.
                        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.setEnabled(true)
                    }

                    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                        dialogInterface.dismiss()
                        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.setEnabled(true)
                        // Cancelling sends no request, so the progress indicator is hidden here.
                        getRoutesFragment().hideProgress()
                    }
                }, RIQStringsConstants.getInstance()
                    .getMessage(RIQStringsConstants.getInstance().CHECK_IN_AT, arrayOf(
                        RIQStringsConstants.getInstance().END_POINT)), message, RIQStringsConstants.getInstance().CHECKIN,
                    RIQStringsConstants.getInstance().CANCEL, null, false
                )
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<---showAlertToCheckinDestinationConfirm --> ${e.printStackTrace()}}"
            )
        }
    }

    fun crmDeepLinktoCheckin(recordItem: Records){
        // Without both ids nothing happens and nothing is logged.
        if (recordItem.moduleId != null && recordItem.crmRecordID != null) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  checkinFromRouteStop's recordName & modid & crmRecordID-> ${recordItem.crmRecordID} , operation = ${CRMOperation.CHECK_IN.value} ---> "
            )
            // The !! calls require module metadata for the record's moduleId and a non-null
            // crmRecordID. A missing module throws here.
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                MainPresenter.modulesMetaPresenter.getModuleFor(recordItem.moduleId!!)!!.crmModuleName,
                recordItem.crmRecordID!!,
                CRMOperation.CHECK_IN,
                null,
                null
            )
        }
    }

    fun crmDeepLinktoViewRecord(recordItem: Records){
        // The event is opened in the Events module when its metadata resolves. Otherwise it falls
        // back to the Meetings module name. Nothing opens without checkin_event_id.
        val module = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS))

        if (module != null && recordItem.checkin_event_id != null) {
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                module.crmModuleName,
                recordItem.checkin_event_id!!,
                CRMOperation.VIEW_NOTES,
                null,
                null
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoOpenEventRecord's recordName & modid & crmRecordID->${module.crmModuleName!!}  - ${recordItem.checkin_event_id!!} -> ${recordItem.crmRecordID} operation -> ${CRMOperation.VIEW_NOTES.value} ---> "
            )
        }
        else if (recordItem.checkin_event_id != null) {
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                Constants.DEF_MOD_NAME_MEETINGS,
                recordItem.checkin_event_id!!,
                CRMOperation.VIEW_NOTES,
                null,
                null
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoOpenEventRecord's recordName for  Constants.DEF_MOD_NAME_MEETINGS ->${Constants.DEF_MOD_NAME_MEETINGS}  - ${recordItem.checkin_event_id!!} -> ${recordItem.crmRecordID}  operation -> ${CRMOperation.VIEW_NOTES.value} ---> "
            )
        }else{
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoOpenEventRecord POD click - else case checkin_event_id is null---> ")
        }
    }

    fun crmDeepLinktoViewMeetingRecordOrRoute(integServiceMeetingId: String?){
        val module = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS))

        // An empty id is handled the same as null. If the Events module cannot be resolved, the
        // Meetings module name is used instead.
        if (module != null && integServiceMeetingId != null && integServiceMeetingId != "") {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoViewMeetingRecordOrRoute crmModuleName->${module.crmModuleName} , integServiceMeetingId-> $integServiceMeetingId, operation -> ${CRMOperation.VIEW.value}}  ----> "
            )
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                module.crmModuleName,
                integServiceMeetingId.toLong(),
                CRMOperation.VIEW,
                null,
                null
            )
        }
        else if (integServiceMeetingId != null && integServiceMeetingId != "") {
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                Constants.DEF_MOD_NAME_MEETINGS,
                integServiceMeetingId.toLong(),
                CRMOperation.VIEW,
                null,
                null
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoViewMeetingRecordOrRoute  Constants.DEF_MOD_NAME_MEETINGS , integServiceMeetingId-> $integServiceMeetingId, operation -> ${CRMOperation.VIEW.value}}  ----> "
            )
        }else{
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoViewMeetingRecordOrRoute else case checkin_event_id is null---> ")
        }
    }

    /**
     * This changes only the icon and the opacity (1.0 or 0.5). Whether the button takes clicks is
     * set separately through setEnabled.
     */
    fun showCheckinIconCTAEnableDisable(classicVH: RIQClassicViewHolder, drawable: Int, enabled: Boolean) {
        classicVH.recCheckinFab.setIconResource(drawable);

        if (enabled) {
            classicVH.recCheckinFab.setAlpha(1.0f);
        } else {
            classicVH.recCheckinFab.setAlpha(0.5f);
        }
    }

    /**
     * Does nothing while no holder is selected.
     */
    fun enableDiableStopCheckinCTA(enableDisable: Boolean) {
        currentSelectedHolderForCheckinOrOut?.run {
            currentSelectedHolderForCheckinOrOut?.recCheckinFab?.setEnabled(enableDisable)
        }
    }

    /**
     * Maps the stop's checkinStatus to the order badge and the check-in/out button. Visited and
     * skipped stops get a dimmed button. IN_PROGRESS and PLANNED stops get a full-opacity button.
     */
    fun setStopIconBasedOnCheckinStatus(classicVH: RIQClassicViewHolder, stopRecord: Records, position: Int) {
        // Needs at least one route object, because index 0 is read. Example: position 2 is
        // labelled "2" when there is an origin and "3" when there is none.
        var posLabel = position

        // Without an origin the first stop has no preceding entry, so its number is shifted by one
        if (routeObjectArrayList[0].origin == null) {
            posLabel += 1
        }
        // Start from the numbered label every time. Only the IN_PROGRESS branch swaps in the
        // image, so a reused holder does not keep it from an earlier bind. Statuses outside the
        // five below get only this reset.
        classicVH.route_order.visibility = View.VISIBLE
        classicVH.route_orderImg.visibility = View.GONE

        if (stopRecord.checkinStatus == StopStatus.VISITED.value) {
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_visited)!!)
            // A visited stop shows its status drawable instead of a number.
            classicVH.route_order.text = ""
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKOUT)
            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkout_icon, false)
        } else if (stopRecord.checkinStatus == StopStatus.VISITED_DIFF_ORDER.value) {
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_visited_order)!!)
            classicVH.route_order.text = ""
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKOUT)

            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkout_icon, false)
        } else if (stopRecord.checkinStatus == StopStatus.SKIPPED.value) {
            classicVH.route_order.text = ""
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_skipped)!!)
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKIN)
            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkin_icon, false)
        } else if (stopRecord.checkinStatus == StopStatus.IN_PROGRESS.value) {
            // The label is filled even though it is hidden below in favour of the animated image.
            classicVH.route_order.text = posLabel.toString()
            classicVH.route_order.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_inprogress)!!)
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKOUT)
            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkout_icon, true)
            classicVH.route_orderImg.visibility = View.VISIBLE
            classicVH.route_order.visibility = View.GONE
            setGifImage(classicVH.route_orderImg)
        } else if (stopRecord.checkinStatus == StopStatus.PLANNED.value) {
            classicVH.route_order.text = posLabel.toString()
            classicVH.route_order.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_inprogress)!!)
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKIN)
            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkin_icon, true)
            classicVH.recAttach.visibility = View.GONE

            // The ETA line is shown only when an arrival status type exists. Its wording comes
            // from arrival_status_text.
            if(stopRecord.arrival_status_type != null ){
                classicVH.earlyDelayTv.setText(RIQStringsConstants.getInstance().ETA_CONSTANT + " " + stopRecord.arrival_status_text)
                classicVH.earlyDelayTv.visibility = View.VISIBLE
            }else{
                classicVH.earlyDelayTv.visibility = View.GONE
            }
        }

    }

    /**
     * Requires routesFragment to be initialised. Glide ties the load to that fragment's lifecycle,
     * so it stops when the fragment is destroyed.
     */
    @SuppressLint("CheckResult")
    private fun setGifImage(view: ImageView) {
        Glide.with(routesFragment)
            .asGif()
            .load(R.raw.loading_medium)
            .into(view)
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getRoutesListingCount().
     */
    override fun getRecord(position: Int): Records {
        return routesRecordList[position]
    }

    /**
     * The count comes from routesRecordList, not from routeObjectArrayList.
     */
    override fun getRoutesListingCount(): Int {
        return routesRecordList.size;
    }
}
