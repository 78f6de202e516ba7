/*
 * Shows a bottom sheet where the user picks a route's start or end place and, for a start point, a
 * start date and time, then saves that choice. initViews reads the arguments: the mode (origin or
 * destination, add or edit), the route record id, favourite places, stops and the API date string.
 * It then fills the date and time fields from that string and wires the listeners. A place is
 * picked in a favourite-place dialog, and its result comes back as an EventBus Bundle or a direct
 * showDialogFragment call, which sets the selected name, ids and coordinates. Saving either hands
 * the start point to a linked create-route fragment or sends it to the presenter as an add or
 * edit, and in edit mode isSaveBtnEnable_2 decides whether an edit may be sent.
 */
package com.zoho.riq.routes.view

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.main.model.Records
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.main.view.MainActivity.Companion.mainInstance
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.presenter.RIQOriginDestinationPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants.Companion.ADD
import com.zoho.riq.util.Constants.Companion.ADD_EDIT_ARG
import com.zoho.riq.util.Constants.Companion.API_DATETIME_FORMAT
import com.zoho.riq.util.Constants.Companion.DATE_STRING_ARG
import com.zoho.riq.util.Constants.Companion.DESTINATION
import com.zoho.riq.util.Constants.Companion.FAVOURITE_PLACES
import com.zoho.riq.util.Constants.Companion.FAV_PLACES_REC_LIST
import com.zoho.riq.util.Constants.Companion.LAT
import com.zoho.riq.util.Constants.Companion.LON
import com.zoho.riq.util.Constants.Companion.MODULE_ID
import com.zoho.riq.util.Constants.Companion.MOD_ID
import com.zoho.riq.util.Constants.Companion.ORIGIN
import com.zoho.riq.util.Constants.Companion.ORIGIN_DESTINATION_ARG
import com.zoho.riq.util.Constants.Companion.RECORD_ID
import com.zoho.riq.util.Constants.Companion.RECORD_NAME_ARG
import com.zoho.riq.util.Constants.Companion.REC_ID
import com.zoho.riq.util.Constants.Companion.REC_NAME
import com.zoho.riq.util.Constants.Companion.REC_WAYPOINT_ACTION_ADD
import com.zoho.riq.util.Constants.Companion.REC_WAYPOINT_ACTION_EDIT
import com.zoho.riq.util.Constants.Companion.RIQ_ONRESULT_CALLED
import com.zoho.riq.util.Constants.Companion.STOPS_LIST_ARG
import com.zoho.riq.util.Constants.Companion.TIME_FORMAT
import com.zoho.riq.util.Constants.Companion.TITLE
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The picked place, date and time live in the mutable fields below until save, and the companion
 * instance points at the fragment whose view was created last.
 */
class RIQRouteOriginDestinationFragment : RoundedBottomSheetDialogFragment() {
    val TAG = "RIQRouteOriginDestinationFragment"

    lateinit var saveBtn: TextView
    lateinit var inputSearchTV: TextView
    lateinit var startDate: TextView
    lateinit var startTime: TextView
    /**
     * Formatted start date as first shown; isSaveBtnEnable_2 compares against it to detect a date
     * change.
     */
    var defStartDate: String? = null
    val timeFormat = DateTimeUtil.getDateTimePattern(TIME_FORMAT)
    var progress: ProgressBar? = null
    var selectedRecName: String? = null
    var selectedRecID: Long? = null
    var selectedModID: Long? = null
    var lat: Double? = null
    var lon: Double? = null
    var defaultLat: Double? = null
    var defaultLon: Double? = null
    /**
     * Day, month and year of the chosen start date; the month is zero-based as in Calendar.MONTH
     * and DatePickerDialog.
     */
    var selectedDay: Int? = null
    var selectedDateMonth: Int? = null
    var selectedDateYear: Int? = null
    var selectedStartTime: String? = null
    var selectedStartDate: String? = null
    /**
     * Start minute and 24-hour start hour, loaded from the API date string and then replaced by
     * the time picker.
     */
    var startMins: Int = 0
    var startHours: Int = 0
    lateinit var bundle: Bundle
    lateinit var addOrEdit: String
    var selectedRouteRecId: Long? = null
    var originDestinationPresenter: RIQOriginDestinationPresenter? = null
    var favPlaceList = ArrayList<Records>()
    var stopsList = ArrayList<Records>()
    /**
     * Start time from the API string in "hh:mm a" form, the baseline for detecting a time change
     * in edit mode.
     */
    var timeTvFromApi: String? = null
    var dateString: String? = null
    var position: Int? = null
    /**
     * When set, save passes the start point straight to this fragment instead of calling the
     * presenter.
     */
    var createRouteFragment: RIQCreateRouteFragment? = null
    /**
     * Recomputed by isSaveBtnEnable_2; only the edit branch of save checks it.
     */
    var isSaveBtnEnable: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.riq_route_origin_destination_fragment, container, false)
        // Published for other screens; onDestroyView clears it only if it still points here.
        instance = this
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(fragment = this, applyTopPadding = true, applyBottomPadding = true, rootView = view)
        initViews(view)
    }

    fun initViews(view: View) {
        val startDateTitle = view.findViewById<TextView>(R.id.origin_start_date_title)
        startDate = view.findViewById(R.id.origin_start_date)
        val timerIcon = view.findViewById<ImageView>(R.id.timer)
        val startTimeTitle = view.findViewById<TextView>(R.id.origin_start_time_title)
        startTime = view.findViewById(R.id.origin_start_time)
        val closeBtn = view.findViewById<ImageView>(R.id.closeBtn)
        val searchViewMenuLayout = view.findViewById<RelativeLayout>(R.id.search_view_menu_layout)
        inputSearchTV = view.findViewById(R.id.inputSearch)
        val strtDest = view.findViewById<LinearLayout>(R.id.origin_destiny_Layout)
        progress = view.findViewById(R.id.progress)
        val toolbarTxt = view.findViewById<TextView>(R.id.toolbarTxt)
        saveBtn = view.findViewById(R.id.add_stop)
        startTimeTitle.text = RIQStringsConstants.instance.START_TIME

        // Arguments are required: the !! throws if none were passed, and the casts below throw if
        // a value has another type (RECORD_ID must be a non-null Long).
        bundle = arguments!!
        val type = mainInstance.getBundleValues(arguments, ORIGIN_DESTINATION_ARG) as String

        addOrEdit = mainInstance.getBundleValues(arguments, ADD_EDIT_ARG) as String

        selectedRouteRecId = mainInstance.getBundleValues(arguments, RECORD_ID) as Long

        // Favourite places are appended to the existing list, while the stops list is replaced
        // outright.
        if (bundle.getSerializable(FAV_PLACES_REC_LIST) != null) {
            val recList = bundle.getSerializable(FAV_PLACES_REC_LIST) as ArrayList<Records>
            favPlaceList.addAll(recList)
        }

        if (bundle[STOPS_LIST_ARG] != null) {
            stopsList = mainInstance.getBundleValues(bundle, STOPS_LIST_ARG) as ArrayList<Records>
        }

        // For a destination the date and time controls are made INVISIBLE, so they keep their
        // space in the layout but cannot be seen or tapped.
        if (type == ORIGIN) {
            strtDest.visibility = View.VISIBLE
            toolbarTxt.text = RIQStringsConstants.instance.START_POINT
        } else if (type == DESTINATION) {
            startTimeTitle.visibility = View.INVISIBLE
            timerIcon.visibility = View.INVISIBLE
            startTime.visibility = View.INVISIBLE
            startDateTitle.visibility = View.INVISIBLE
            startDate.visibility = View.INVISIBLE
        }

        inputSearchTV.hint = RIQStringsConstants.instance.SELECT_START_POINT

        // Alias handed to the favourite-place dialog so that it holds a reference back to this
        // fragment.
        val riqAddStopFragmentInstance = this
        originDestinationPresenter = RIQOriginDestinationPresenter(this, DataRepository())

        closeBtn.setOnClickListener { riqAddStopFragmentInstance.dialog?.dismiss() }
        searchViewMenuLayout.setOnClickListener {
            val placesDialogFrgmnt = RIQFavoritePlaceDialogFragment()
            // This local bundle shadows the field; it only carries the title, favourites and stops
            // to the dialog.
            val bundle = Bundle()
            bundle.putString(TITLE, type)
            bundle.putSerializable(FAVOURITE_PLACES, favPlaceList)
            bundle.putSerializable(STOPS_LIST_ARG, stopsList)
            placesDialogFrgmnt.arguments = bundle
            placesDialogFrgmnt.originDestinationFragment = riqAddStopFragmentInstance
            placesDialogFrgmnt.show(parentFragmentManager, placesDialogFrgmnt.TAG)
        }
        dateString = bundle.getString(DATE_STRING_ARG)
        timeTvFromApi = DateTimeUtil.getFormattedDateTimeFromApiDate(dateString.toString(), "hh:mm a")

        // In edit mode the search field starts with selectedRecName, which is whatever that field
        // holds when the view is built.
        if (addOrEdit == ADD) saveBtn.text = RIQStringsConstants.instance.ADD
        else {
            saveBtn.setText(RIQStringsConstants.instance.UPDATE)
            inputSearchTV.text = selectedRecName
            startTime.text = timeTvFromApi
        }

        val calendarCon: Calendar = DateTimeUtil.getCalenderInstance()
        // The !! throws if the date string is missing or does not parse with API_DATETIME_FORMAT,
        // so edits and adds alike need a valid DATE_STRING_ARG.
        calendarCon.time = DateTimeUtil.parseDateString(dateString, API_DATETIME_FORMAT)!!
        val millis: Long = calendarCon.timeInMillis
        val date = timeFormat.format(millis).toString()
        val upperCaseTime = DateTimeUtil.convertTimeStringToUpperCase(date)
        startTime.text = upperCaseTime
        if (upperCaseTime != null) {
            // The second assignment overrides the calendar hour with the "HH" field of the API
            // string, so startHours is always in 0..23.
            startHours = DateTimeUtil.getHourOfDayFromCalender(calendarCon)
            startHours = DateTimeUtil.getFormattedDateTimeFromApiDate(dateString!!, "HH").toInt()
            startMins = DateTimeUtil.getFormattedDateTimeFromApiDate(dateString!!, "mm").toInt()
            // Written in the same "hh:mm a" format as timeTvFromApi, so the time field and its
            // baseline match right after loading.
            startTime.text = DateTimeUtil.getFormattedDateTimeFromApiDate(dateString!!, "hh:mm a")
        }
        selectedDateMonth = calendarCon.get(Calendar.MONTH)
        selectedDateYear = calendarCon.get(Calendar.YEAR)
        selectedDay = calendarCon.get(Calendar.DAY_OF_MONTH)

        // The three-argument Calendar.set only resets year, month and day, so the loaded hour and
        // minute stay on the calendar.
        calendarCon.set(selectedDateYear!!, selectedDateMonth!!, selectedDay!!)
        startDate.text = DateTimeUtil.formattedDate(calendarCon)
        defStartDate = startDate.text.toString()
        selectedStartDate = DateTimeUtil.getDateMonthYear(calendarCon)


        startDate.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG --->  startDate onClick()  ")

            val dialog = DatePickerDialog(requireContext(), R.style.DatePickerTheme, { view, year, month, dayOfMonth ->
                startDate.text = DateTimeUtil.getFormattedDayFromDate(dayOfMonth, month, year, dayOfMonth)
                // The picker month is zero-based, so month index 2 on day 5 is stored as "5-3-"
                // followed by the year.
                selectedStartDate = "$dayOfMonth-${month + 1}-$year"
                RouteIQLogger.log(0,"selectedDate",selectedStartDate.toString())
                selectedDateMonth = month
                selectedDateYear = year
                selectedDay = dayOfMonth
                isSaveBtnEnable_2()
            }, selectedDateYear!!, selectedDateMonth!!, selectedDay!!)

            // getButton is called only after show(), because the dialog buttons do not exist until
            // the dialog has been shown.
            dialog.updateDate(selectedDateYear!!, selectedDateMonth!!, selectedDay!!)
            dialog.show()

            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).text = RIQStringsConstants.instance.DONE
            dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).text = RIQStringsConstants.instance.CANCEL
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(mainInstance.getColor(R.color.riqBlueHighlight))
            dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(mainInstance.getColor(R.color.riqBlueHighlight))
        }
        startTime.setOnClickListener {
            // The lambda parameters shadow the hour and minute fields, so "this." is needed to
            // write the picked values back to the fragment.
            val timePickerDialog = TimePickerDialog(
                context, R.style.TimePickerTheme, { view, startHours, startMins ->
                    this.startHours = startHours
                    this.startMins = startMins
                    startTime.text = DateTimeUtil.getFormattedTime(startHours, startMins)
                    // When a start date is set, save rebuilds selectedStartTime from the date,
                    // hour and minute, so this value only stands if that rebuild is skipped.
                    selectedStartTime = DateTimeUtil.getFormattedDateInUserTimezone(DateTimeUtil.convertHourMinToSeconds(startHours, startMins))
                    isSaveBtnEnable_2()
                }, startHours, startMins, false)
            timePickerDialog.updateTime(startHours, startMins)
            timePickerDialog.show()
            timePickerDialog.getButton(TimePickerDialog.BUTTON_POSITIVE).setTextColor(mainInstance.getColor(R.color.riqBlueHighlight))
            timePickerDialog.getButton(TimePickerDialog.BUTTON_POSITIVE).text = RIQStringsConstants.instance.DONE
            timePickerDialog.getButton(TimePickerDialog.BUTTON_NEGATIVE).text = RIQStringsConstants.instance.CANCEL
            timePickerDialog.getButton(TimePickerDialog.BUTTON_NEGATIVE).setTextColor(mainInstance.getColor(R.color.riqBlueHighlight))
        }
        saveBtn.setOnClickListener {

            RouteIQLogger.log(0, "RIQ_DATA", "<--- ${TAG} --->  saveBtn onclick()  --->")
            AppUtil.hideKeyboard(saveBtn, requireContext())
                if (selectedStartDate != null) {
                    // Combines the day-month-year string with startHours and startMins; for a
                    // destination the result is computed but selectedStartTime is left as it was.
                    val date = DateTimeUtil.getFormattedDateFromTime(selectedStartDate!!, startHours, startMins)
                    if (!type.equals(DESTINATION))
                        selectedStartTime = DateTimeUtil.getFormattedDateInUserTimezone(DateTimeUtil.getSecondsFromMillis(date.time))
                }

            // With no place chosen, only a warning toast is shown and nothing is saved.
            if (selectedRecName != null) {
                if (type == ORIGIN) {
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- ${TAG} --->  saveBtn onclick()  ORIGIN--->")


                    // Only an origin with a start time reaches the save paths, and showProgress
                    // runs before any of them.
                    if (selectedStartTime != null) {
                        showProgress()
                        val pointRec = Records(selectedRecID, selectedRecName, selectedModID, lat, lon)
                        pointRec.OriginDestination = type

                        // Local route creation: the point goes to the create-route fragment's
                        // listener as JSON, its start time is updated and the sheet closes without
                        // a server call. The !! throws if that fragment has no listener.
                        if (createRouteFragment != null) {
                            RouteIQLogger.log(0, "RIQ_DATA", "<--- ${TAG} --->  saveBtn onclick()  onUpdateOriginDestination()--->")
                            val routeData = JSONObject()
                            routeData.put(RECORD_ID, pointRec.recordID)
                            routeData.put(MODULE_ID, pointRec.moduleId)
                            routeData.put(REC_NAME, selectedRecName)
                            routeData.put(LAT, pointRec.lat)
                            routeData.put(LON, pointRec.lon)
                            var selectedItemUpdateListener = createRouteFragment!!.selectedItemUpdateListener!!
                            selectedItemUpdateListener.onUpdateOriginDestination(routeData, type)
                            createRouteFragment!!.updateStartTime(startHours, startMins, selectedDay!!, selectedDateMonth!!, selectedDateYear!!)
                            dialog?.dismiss()
                        } else if (addOrEdit == ADD) originDestinationPresenter!!.addAndEditOrigin(
                            REC_WAYPOINT_ACTION_ADD, selectedStartTime!!, pointRec
                        )
                        else if (isSaveBtnEnable){
                            // An edit is sent only when isSaveBtnEnable is true; otherwise the
                            // spinner shown above is hidden again and the user is asked to make
                            // changes.
                            originDestinationPresenter!!.addAndEditOrigin(REC_WAYPOINT_ACTION_EDIT, selectedStartTime!!, pointRec)
                        }else{
                            hideProgress()
                            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DO_CHANGES)
                        }
                    }
                }
            } else {
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.SELECT_ADDRESS_TO_ADD)
            }
        }
        // Sets the initial button alpha from the loaded values; in add mode this is dimmed until a
        // place is chosen.
        isSaveBtnEnable_2()
    }

    fun showProgress() {
        progress!!.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress!!.visibility = View.GONE
    }

    /**
     * EventBus registration is tied to onStart and onStop, so results are delivered only while the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()
        dialog?.show()
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The identity check stops an older fragment's teardown from clearing the reference to a
        // newer one.
        if (instance === this) instance = null
    }
    /**
     * Subscribing to Any makes this method receive every event posted on the default bus; types
     * other than Bundle and ArrayList fall through and only refresh the button state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultReceived(result: Any) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- " + " ****onResultReceived()**** result $result   ")
        when (result) {
            is Bundle -> {
                try {
                    val jsonObject: Bundle = result

                    // A Bundle counts as a place result only when RIQ_ONRESULT_CALLED is true.
                    if (jsonObject.getBoolean(RIQ_ONRESULT_CALLED)) {
                        // A missing name leaves selectedRecName unchanged but clears the search
                        // text, while missing ids reset the ids to null.
                        val recName: String?
                        if (jsonObject[REC_NAME] != null) {
                            recName = jsonObject[REC_NAME] as String
                            selectedRecName = recName
                        } else recName = null
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - ^^^^^^^^^^^^^^^^   here checkrobin called bundle contains key()   $recName --->")
                        if (jsonObject[REC_ID] != null) selectedRecID = jsonObject[REC_ID] as Long?
                        else selectedRecID = null

                        if (jsonObject[MOD_ID] != null) selectedModID = jsonObject[MOD_ID] as Long?
                        else selectedModID = null

                        // Coordinates are replaced only when both LAT and LON are present;
                        // otherwise the previous ones are kept.
                        if (jsonObject[LAT] != null && jsonObject[LON] != null) {
                            lat = jsonObject[LAT] as Double?
                            lon = jsonObject[LON] as Double?
                        }
                        inputSearchTV.setText(recName)
                        // Errors from re-showing the dialog are ignored so that the place fields
                        // set above still stand.
                        try {
                            showDialogFrgmnt()
                        } catch (exp: java.lang.Exception) {
                        }
                    }
                } catch (e: Exception) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->$TAG<--- onResultReceived() ~  exception  >   $e --->")
                }
            }
            is ArrayList<*> -> {
                // The list is cast unchecked to RouteObject items and passed to the routes
                // screen's presenter with -1, doing nothing if that screen or its presenter is
                // null.
                val originDestinationList = result as ArrayList<RouteObject>
                RIQRoutesFragment.routesFragmentInstance?.routesPresenter?.updateRoutesListView(originDestinationList, -1)
            }
        }
        // Runs after every event, including ignored ones; it uses the lateinit views and
        // addOrEdit, so it depends on initViews having run.
        isSaveBtnEnable_2()
    }

    fun showDialogFrgmnt() {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG --->^^^ showDialogFrgmnt() called--->")
        dialog?.show()

    }

    // In edit mode, saving is allowed only once date, time or place differ from the loaded values
    fun isSaveBtnEnable_2(){
        // Checks run in order: date text, time text, coordinates against defaultLat and
        // defaultLon, then the search text against RECORD_NAME_ARG. The first difference found
        // enables saving.
        if (addOrEdit != ADD) {
            if (startDate.text!=defStartDate) isSaveBtnEnable=true
            else if(startTime.text!=timeTvFromApi)isSaveBtnEnable=true
            else if (lat!=null && ((defaultLat!=lat) || (defaultLon!=lon))) isSaveBtnEnable=true
            else isSaveBtnEnable = (inputSearchTV.text.toString() != bundle.getString(RECORD_NAME_ARG))
        }else{
            // In add mode this method only ever switches the flag on, and it stays on once any
            // place has been chosen.
            if (selectedRecName!=null)isSaveBtnEnable=true
        }

        isSaveBtnEnable.let {
            // The alpha is only a visual cue; the button stays clickable, and save itself checks
            // the flag for edits.
            if (isSaveBtnEnable) saveBtn.alpha = 1.0f
            else saveBtn.alpha = 0.5f
        }
    }

    
    /**
     * Direct counterpart of the EventBus Bundle path, but without the RIQ_ONRESULT_CALLED check,
     * and it refreshes the button before re-showing the sheet.
     */
    fun showDialogFragment(bundle: Bundle) {
        val recName: String?
        if (bundle[REC_NAME] != null) {
            recName = bundle[REC_NAME] as String
            selectedRecName = recName
        } else recName = null
        if (bundle[REC_ID] != null) selectedRecID = bundle[REC_ID] as Long?
        else selectedRecID = null

        if (bundle[MOD_ID] != null) selectedModID = bundle[MOD_ID] as Long?
        else selectedModID = null


        // Whenever LAT is present, LON must be present too, because the non-null cast of a missing
        // LON throws.
        if (bundle[LAT] != null) {
            lat = bundle[LAT] as Double
            lon = bundle[LON] as Double
        }
        inputSearchTV.setText(recName)
        isSaveBtnEnable_2()
        try {
            showDialogFrgmnt()
        } catch (exp: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $exp --->")
        }
    }

    companion object {
        /**
         * Set in onCreateView and cleared in onDestroyView.
         */
        var instance: RIQRouteOriginDestinationFragment? = null
    }
}
