package com.zoho.riq.routes.presenter

import android.widget.PopupMenu
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.interactor.RIQRoutesView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Date

class RIQRoutesPresenter : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack,
    DataSource.GetRoutesAddUpdateCallBack, DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack, DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener,  DataSource.EditRouteCallback,  DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack,
    DataSource.RouteStartCallback, DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback,
    PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack, DataSource.GetDistanceUnitCallBack,
    DataSource.EndRouteCallback, DataSource.ExportRouteCallback {

    private val TAG =""
    private  var  selectedPosition:Int = 0
    private lateinit var routesView: RIQRoutesView
    private lateinit var routeObjectArrayList: ArrayList<RouteObject>
    private lateinit var routesFragment: RIQRoutesFragment

    var remainingStopsArrayList: ArrayList<Records>? = null
    var sublistofStopsArrayList: ArrayList<Records>? = null
    /**
     * Invoked at the end of every successful fetch, after the list has been updated.
     */
    private var presentVOClosure: (() -> Unit)? = null

    override fun fetchRoutesRecordDetailSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - DRT_PRI RRDP refresh fetchRoutesRecordDetailSuccessCallback  -${recordsListing.size}-->"
        )
        showRoutesViews()

        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - fetchRecordDetailsSuccessCallback  invoked --> " + presentVOClosure
        )
        // Reads the first record, so an empty listing throws here before the progress indicator is
        // hidden.
        routesFragment.routeType=recordsListing[0].routeType
        routesView.hideProgress()
        if(routesFragment.routesActionType == Constants.ROUTE_EDIT)
        {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - DRT_PRI RRDP refresh fetchRoutesRecordDetailSuccessCallback  ROUTE_EDIT--->"
            )
            // Cleared and refilled rather than reassigned, so anything holding this list instance
            // sees the new contents.
            routeObjectArrayList.clear()
            routeObjectArrayList.addAll(recordsListing)
            loadCreateFragment(false, routeObjectArrayList)
        }
        else if (routesFragment.indexOfSelectedItem!=-1)
        {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - DRT_PRI RRDP refresh fetchRoutesRecordDetailSuccessCallback  position based--->"
            )
            // When the first route has no origin, the position passed on is one less than the
            // fragment's selected index. A selected index of 0 then becomes -1, the same value the
            // no-selection branch passes.
            selectedPosition = if (recordsListing[0].origin!=null)
                routesFragment.indexOfSelectedItem
            else
                routesFragment.indexOfSelectedItem-1


            updateRoutesListView(recordsListing, selectedPosition)
        }
        else
        {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - DRT_PRI RRDP refresh fetchRoutesRecordDetailSuccessCallback  else--->"
            )
            updateRoutesListView(recordsListing, -1)
        }

        // The action type is reset before the closure runs, so the closure never sees ROUTE_EDIT.
        // It runs only after the views have been updated.
        routesFragment.routesActionType = ""
        presentVOClosure?.invoke()
    }

    /**
     * On failure the action type is not reset and the closure is not run, so both carry over to
     * the next fetch.
     */
    override fun fetchRoutesRecordDetailFailureCallback(apiErrorCode: ApiErrorCodes) {
        showRoutesViews()
        routesView.hideProgress()
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - fetchRoutesRecordDetailFailureCallback ->" + apiErrorCode.description + " -> " + apiErrorCode.code + " --->"
        )

    }


    /**
     * Expects a non-empty list and uses only the first route. Only planned or in-progress routes
     * get auto-end text; all others have it cleared and the bar hidden.
     */
    fun updateRouteAutoEndTime(route: ArrayList<RouteObject>) {


        val routeCompleteStatus = route[0].routeObjCompletionStatus
        RouteIQLogger.log(
            0,
            TAG,
            "===>ERR uto route end time not applicable for routeCompleteStatus : $routeCompleteStatus"
        )

         if (routeCompleteStatus == RouteStatus.PLANNED.value || routeCompleteStatus == RouteStatus.IN_PROGRESS.value)

         {
             RouteIQLogger.log(
                 0,
                 TAG,
                 "====>ERR  routeAutoEndTime: ${route[0].scheduledAutoEndDateTime}"
             )
             RouteIQLogger.log(
                 0,
                 TAG,
                 "====>ERR  routeAutoEndTime: ${route[0].end_datetime}"
             )

             var routeAutoEndTime : String? = route[0].scheduledAutoEndDateTime
             // Without a scheduled auto-end time, the fallback is the planned end plus 3 hours.
             // For example, an end of 18:00+05:30 gives 21:00+05:30. OffsetDateTime.parse throws
             // on a string that is not ISO offset date-time.
             if (routeAutoEndTime == null || routeAutoEndTime.isEmpty())
                 {
                  if(route[0].end_datetime != null)
                     {

                         val endTime = OffsetDateTime.parse(route[0].end_datetime)
                         val autoendApplicableTime: OffsetDateTime = endTime.plusHours(3)
                         routeAutoEndTime = autoendApplicableTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

                     }

                 }
             // Clearing the text matters beyond this method: showEndRoute shows the bar only when
             // this text is non-null.
             if (routeAutoEndTime == null || routeAutoEndTime.isEmpty())
             {
                 MainActivity.mainInstance.getBottomInfoBar()?.text = null
                 routesFragment.hidebottomInfoBarLayout()
                 return
             }



                 val routeAutoEndTimeString =
                     DateTimeUtil.getFormattedDateTimeFromApiDate(routeAutoEndTime, "hh:mm a")
                 val completeTime = DateTimeUtil.getFormattedDateWithoutTime(
                     routeAutoEndTime, Constants.DATETIME_DATE_MONTH
                 )
                 val dayLabel = DateTimeUtil.getDayLabel(routeAutoEndTime)
             RouteIQLogger.log(
                 0,
                 TAG,
                 "ERR Route TIME_FORMAT  time -> $routeAutoEndTimeString ($dayLabel, $completeTime)"
             )

                 MainActivity.mainInstance.getBottomInfoBar()?.text =
                     RIQStringsConstants.getInstance().getMessage(
                         RIQStringsConstants.getInstance().ROUTE_AUTO_ENDS_AT,
                         routeAutoEndTimeString, dayLabel, completeTime
                     )


         }

            else {

            MainActivity.mainInstance.getBottomInfoBar()?.text = null
            routesFragment.hidebottomInfoBarLayout()
        }
    }
        /**
         * A member extension, callable only where this presenter is the receiver in scope.
         */
        fun Date.add(milliseconds: Long): Date {
            return Date(this.time + milliseconds)
        }
        fun checkAndShowEndRouteCTA(route: ArrayList<RouteObject>) {
    // Without the tracking feature in the plan, both the CTA and the bar stay hidden whatever the
    // route state.
    val isFeatureSupportedinPlan = PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE)
      if (!isFeatureSupportedinPlan) {
            RouteIQLogger.log(
                0,
                TAG,
                "ERR showEndRoute - End Route CTA is not supported in the current plan."
            )
          showEndRouteCTA(false)
          routesFragment.hidebottomInfoBarLayout()

          return
      }

      RouteIQLogger.log(
          0,
          TAG,
          "ERR showEndRoute - End Route CTA is supported in the current plan routeAvailable -> ${routeObjectArrayList[0].routeAvailable}"
      )


          val startTimeStr = route[0].start_datetime
          val endTimeStr = route[0].end_datetime
          val startTime = startTimeStr?.let { OffsetDateTime.parse(it).toInstant().toEpochMilli() }
          val endTime = endTimeStr?.let {
              OffsetDateTime.parse(it).toInstant().toEpochMilli()
          }
          // A missing start or end hides both the bar and the CTA, so the time threshold is never
          // evaluated without both bounds.
          if (startTime == null || endTime == null) {
              // Handle null values case
              RouteIQLogger.log(
                  0,
                  TAG,
                  "ERR Case 4 "
              )
              showEndRoute(false, false)
              return
          }
          else
          {
              RouteIQLogger.log(
                  0,
                  TAG,
                  " ERREnd Route CTA is supported in the current plan. startTime -> $startTimeStr" + " , " + (startTime / 1000)
              )
              RouteIQLogger.log(
                  0,
                  TAG,
                  " ERREnd Route CTA is supported in the current plan. endTimeStr -> $endTimeStr" + " , " + (endTime / 1000)
              )
          }

          // All comparisons are in whole seconds. For a 09:00–17:00 route the total is 28800 s and
          // 10% is 2880 s, so this is true from 16:12 on. It is also true once the end has passed,
          // because the remaining time is negative then.
          val currentTime = System.currentTimeMillis() / 1000
          // Total duration of the route
          val totalDuration = (endTime / 1000) - (startTime / 1000)
          // Check if 10% or less of the route duration is left
          val isUnderTimeThreshold = endTime / 1000 - currentTime <= totalDuration * 0.10


          if (route[0].routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value) {
              val isDestinationCheckedIn =
                  route[0].destination?.checkinStatus == StopStatus.IN_PROGRESS.value
              RouteIQLogger.log(
                  0,
                  TAG,
                  " ERREnd Route CTA is supported in the current plan. isDestinationCheckedIn -> $isDestinationCheckedIn"
              )
              // A checked-in destination shows the CTA regardless of stop counts or time.
              if (isDestinationCheckedIn) {
                  showEndRoute(true, true)
              } else {

                  // Get the count of completed stops
                  val completedStopsCount = route[0].stopsCompletedVisitCount ?: 0

                  // Get the total stop count
                  val totalStopCount = route[0].stopsCount ?: 0

                  // Check if the origin was skipped
                  val isOriginSkipped = route[0].origin?.checkinStatus == StopStatus.SKIPPED.value

                  // Calculate routeResolvedStopsCount
                  val routeResolvedStopsCount = completedStopsCount + if (isOriginSkipped) 1 else 0

                  RouteIQLogger.log(
                      0,
                      TAG,
                      " ERREnd Route CTA is supported in the current plan. completedStopsCount -> $completedStopsCount" + " , totalStopCount -> $totalStopCount" + " , isOriginSkipped -> $isOriginSkipped" + " , routeResolvedStopsCount -> $routeResolvedStopsCount"
                  )
                  // Calculate if at least 70% of stops are in a final state
                  val isSeventyPercentStops = if (totalStopCount == 1) {
                      routeResolvedStopsCount == 1 // Only one stop to resolve
                  }
                  else {
                      routeResolvedStopsCount >= Math.floor(totalStopCount * 0.7) // 70% check
                  }
                  RouteIQLogger.log(
                      0,
                      TAG,
                      "ERR Case 1 isSeventyPercentStops -> $isSeventyPercentStops"+" ,  routeResolvedStopsCount -> $routeResolvedStopsCount"+" "
                  )
                  val show = isSeventyPercentStops|| isUnderTimeThreshold
                  showEndRoute(show, show)

              }

          }
          else if(route[0].routeObjCompletionStatus == RouteStatus.PLANNED.value) {
              RouteIQLogger.log(
                  0,
                  TAG,
                  "ERR Case 2 planned  "
              )
              // A planned route can show the bar near its end but never the CTA.
              showEndRoute(isUnderTimeThreshold, false)
          } else {
              // Route is neither in progress nor planned
              RouteIQLogger.log(
                  0,
                  TAG,
                  "ERR Case 3 "
              )
              showEndRoute(false, false)
          }

  }

    /**
     * The bar appears only when show is true and the bar already has text. showCTA is ignored when
     * show is false.
     */
    fun showEndRoute(show: Boolean, showCTA: Boolean = false) {

        RouteIQLogger.log(
            0,
            TAG,
            "ERR showEndRoute called with show: $show, showCTA: $showCTA"
        )

        if (show) {
            if(MainActivity.mainInstance.getBottomInfoBar()?.text != null) {
                RouteIQLogger.log(
                    0,
                    TAG,
                    "ERR bottomInfoBar show : $show"
                )
                routesFragment.showbottomInfoBarLayout()
            }
            else
            {

                routesFragment.hidebottomInfoBarLayout()
            }

            showEndRouteCTA(showCTA)
        }
        else
        {
            routesFragment.hidebottomInfoBarLayout()
            showEndRouteCTA( false)

        }

    }

    fun showEndRouteCTA( showCTA: Boolean) {

        if (showCTA) {

            routesFragment.showEndRouteCTA()
            RouteIQLogger.log(
                0,
                TAG,
                "ERR showEndRouteCTA called with  showEndRouteCTA : $showCTA"
            )
        }
        else
        {
            routesFragment.hideEndRouteCTA()
            RouteIQLogger.log(
                0,
                TAG,
                "ERR showEndRouteCTA called with hideEndRouteCTA  : $showCTA"
            )
        }

    }


}
