package com.zoho.riq.routes.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.adapter.RIQSpinnerAdapter
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.Constants.Companion.REC_NAME
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.RouteIQLogger.Companion.getRIQ_EXCEPTION
import com.zoho.riq.util.RouteIQLogger.Companion.getRIQ_ONCLICK
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.time.LocalDateTime
import java.util.ArrayList
import org.json.JSONObject

/**
 * Bottom sheet for creating a route (action type ADD) or editing one (EDIT). It gets selected-item
 * updates through RIQSelectedItemUpdateListener and alert button clicks through
 * RIQAlertDialogUtil.onClickListener.
 */
class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(),
    RIQSelectedItemUpdateListener,RIQAlertDialogUtil.onClickListener {


    //LOCAL VARIABLES
    private var selectedDate: String? = null
    private var selectedDateYear: Int? = null
    /**
     * Zero-based month, as Calendar uses: the date string and LocalDateTime.of both add 1 before
     * use.
     */
    private var selectedDateMonth:Int? = null
    private var selectedDay:Int? = null
    /**
     * Start time in seconds, not millis: it is multiplied by Constants.THOUSAND before going into
     * a Calendar, and save stores it through getSecondsFromMillis.
     */
    private var selected_starttime: Long? = null
    private var startHours: Int? = null
    private var startMins: Int? = null
    private var defaultOrigin: String? = null
    private var defaultDestination: String? = null
    /**
     * Origin and destination are emptied in place by the delete handlers and are not reassigned in
     * this file, so every holder of this instance sees the cleared state.
     */
    private var originObject: JSONObject = JSONObject()
    var isOriginDeleted: Boolean=false
    var isDestinationDeleted: Boolean =false
    private var destinationObject: JSONObject = JSONObject()
    private var createRoutePresenter: RIQCreateRoutePresenter? = null
    private var moduleId: Long?=null
    private var mapUtil: MapUtil?=null
    private var defaultStartDate: String?=null
    private var isKeyBoardDownClicked:Boolean=false
    private var routeName:String?=null
    private var routeOwnerName:String?=null
    private var dateString:String?=null
    private var timeString:String?=null
    private var routeType:String?=null
    private var moduleName:String?=null
    private var routeNameET : EditText?=null

    //INITIALIZATION TOOLBAR VIEWS
    private var routeNameLayout : RelativeLayout?=null
    private var stopsCountTV : TextView?=null
    private var routeNameETCloseTV : ImageView?=null
    private var routeStartDateTV: TextView?=null
    private var routeStartTimeTV: TextView?=null
    private var originLayout : RelativeLayout?=null
    private var destinationLayout : RelativeLayout?=null
    private var createRouteBtn: TextView?=null
    private var addStopLayout: RelativeLayout?=null
    private var closeBtn: ImageView?=null
    private var backBtn: ImageView?=null
    private var toolBarTxt: TextView?=null
    private var addStopTV: TextView?=null
    private var recyclerView: RecyclerView?=null
    private var isOriginAvailable:Boolean=false
    private var isDestinationAvailable:Boolean=false
    private var routeOwner:TextView?=null
    private var routeOwnerLayout: RelativeLayout?=null
    private var originTV: TextView?=null
    private var originDeleteIV: ImageView?=null
    private var destinationTV: TextView?=null
    private var destinationDeleteIV: ImageView?=null
    private var selectedDateMilliSecondsTime:Long?=null
    private var nestedScrollViewInWizard: NestedScrollView?=null
    private var selectedRecords: ArrayList<Records>?=null
    private var routeTypeLayout: RelativeLayout?=null
    lateinit var routeTypeSelectionSpinner: Spinner
    lateinit var routeTypeArray:Array<String>
    private var routeTypeTV: TextView?=null
    private var createRouteProgressBar:LinearLayout?=null
    private var insuff_Layout: LinearLayout?=null
    private var insufficientWarningBannerTV: TextView?=null
    private var defRouteName: String?=null
    private var originStartTimeLayout: ConstraintLayout?=null
    private var destinationTimeLayout: ConstraintLayout?=null
    private var originStartTimeTV: TextView?=null
    private var destinationTimeTV: TextView?=null
    lateinit var startText: TextView
    lateinit var endText: TextView
    lateinit var itineraryTv: TextView


    private var actionType: String?=null
    private var isWizardrouteTypeChanged:Boolean=false
    lateinit var spinnerAdapter:RIQSpinnerAdapter
    private var originObjectFromMap: JSONObject?=null
    private var originObjectFromWizard: JSONObject?=null
    private var DestinationObjectFromMap: JSONObject?=null
    private var DestinationObjectFromWizard: JSONObject?=null
    private var selectedRecord: Records?=null


    private val selectedStopMarkers = arrayListOf<ZMarker>()

//SETTING TOOLBAR AND ROUTE DETAILS

    /** Function that initialises views and modify it according to the action type*/
    @RequiresApi(Build.VERSION_CODES.O)
    @SuppressLint("SetTextI18n")
    fun initViews(view: View) {
        //INITIALIZE VIEWS
        closeBtn=view.findViewById<View>(R.id.closeBtn) as ImageView
        backBtn=view.findViewById<View>(R.id.backBtn) as ImageView
        toolBarTxt=view.findViewById<View>(R.id.toolbarTxt) as TextView
        routeNameLayout=view.findViewById<View>(R.id.route_name_layout) as RelativeLayout
        stopsCountTV=view.findViewById<View>(R.id.stop_count) as TextView
        routeNameET=view.findViewById<View>(R.id.route_name_tv) as EditText
        routeNameETCloseTV=view.findViewById<View>(R.id.close_btn) as ImageView
        routeStartDateTV=view.findViewById<View>(R.id.start_date) as TextView
        routeStartTimeTV=view.findViewById<View>(R.id.start_time) as TextView
        originTV = view.findViewById<View>(R.id.origin_name) as TextView
        originStartTimeLayout = view.findViewById<View>(R.id.origin_time_layout) as ConstraintLayout
        originStartTimeTV = view.findViewById<View>(R.id.start_point_start_time) as TextView
        destinationTimeLayout = view.findViewById<View>(R.id.destination_time_layout) as ConstraintLayout
        destinationTimeTV = view.findViewById<View>(R.id.end_point_time) as TextView
        originDeleteIV = view.findViewById<View>(R.id.delete_origin) as ImageView
        destinationTV = view.findViewById<View>(R.id.destination_name) as TextView
        destinationDeleteIV = view.findViewById<View>(R.id.delete_destination) as ImageView
        createRouteBtn=view.findViewById<View>(R.id.create_route) as TextView
        insuff_Layout=view.findViewById<View>(R.id.insufficient_warning_banner_layout) as LinearLayout
        insufficientWarningBannerTV=view.findViewById<View>(R.id.insufficient_warning_banner) as TextView
        insufficientWarningBannerTV?.text=RIQStringsConstants.getInstance().INSUFFICIENT_ROUTE_CREDITS
        recyclerView=view.findViewById<View>(R.id.create_route_recycler_view) as RecyclerView
        routeTypeTV=view.findViewById<View>(R.id.route_type_tv) as TextView
        originLayout=view.findViewById<View>(R.id.origin_layout) as RelativeLayout
        destinationLayout=view.findViewById<View>(R.id.destination_layout) as RelativeLayout
        addStopLayout=view.findViewById<View>(R.id.add_stop_layout) as RelativeLayout
        addStopTV=view.findViewById<View>(R.id.add_stop) as TextView
        routeOwner=view.findViewById<View>(R.id.route_owner_tv) as TextView
        routeOwnerLayout=view.findViewById<View>(R.id.route_owner_layout) as RelativeLayout
        nestedScrollViewInWizard=view.findViewById<View>(R.id.nested) as NestedScrollView
        routeTypeLayout=view.findViewById<View>(R.id.route_type_layout) as RelativeLayout
        createRouteProgressBar=view.findViewById<View>(R.id.create_route_progressbar) as LinearLayout
        itineraryTv = view.findViewById(R.id.itinerary_tv)
        startText = view.findViewById(R.id.start_txt)
        endText = view.findViewById(R.id.end_txt)

        //SETTING THE TEXT
        itineraryTv.text= RIQStringsConstants.getInstance().ITINERARY
        addStopTV?.text= RIQStringsConstants.getInstance().ADD_STOP
        routeNameET?.hint= RIQStringsConstants.getInstance().ENTER_ROUTE_NAME
        startText.text= RIQStringsConstants.getInstance().START
        endText.text= RIQStringsConstants.getInstance().END

        //SHOW THE INSUFFICIENT WARNING BANNER ONLY WHEN ACTION TYPE ITS IS EDIT AND ROUTE CREDITS ARE NOT ENOUGH
        if (actionType==Constants.getEDIT() && !RoutesUtil.shouldAllowRouteAction(false)){
            insuff_Layout?.visibility=View.VISIBLE
        }else{
            insuff_Layout?.visibility=View.GONE
        }

        //ROUTE NAME EDIT

        //TO HANDLE THE BASED ON WHETHER THE TEXT IS EMPTY OR NOT
        routeNameET?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2:Int) {
                // i2 is the count of inserted characters, so 0 means the edit only removed text.
                // It does not mean the field is empty. afterTextChanged runs next and sets the
                // close icon from the whole text, so the final state follows emptiness.
                if(i2==0){
                    routeNameETCloseTV?.visibility=View.INVISIBLE
                    isActionBtnEnabled()
                }else{
                    routeNameETCloseTV?.visibility=View.VISIBLE
                    isRouteNameEdited(charSequence.toString())
                }
            }
            override fun afterTextChanged(editable: Editable) {
                if(editable.toString().isNotEmpty()){
                    routeNameETCloseTV?.visibility=View.VISIBLE
                    isRouteNameEdited(editable.toString())
                }else{
                    routeNameETCloseTV?.visibility=View.INVISIBLE
                    isActionBtnEnabled()
                }
            }
        })

        //HIDE THE KEYBOARD WHEN THE ROUTE NAME LOSES FOCUS
        routeNameET?.setOnFocusChangeListener { v, hasFocus ->
            if(!hasFocus) LiveChatUtil.hideKeyboard(v)
        }
        //TO CLEAR THE ISSUED TEXT
        routeNameETCloseTV?.setOnClickListener{
            routeNameET?.text?.clear()
            isActionBtnEnabled()
        }

        //ROUTE TYPE SPINNER HELPER FUNCTIONS
        routeTypeArray = arrayOf(
            RIQStringsConstants.getInstance().FLEXIBLE_TIMING,
            RIQStringsConstants.getInstance().SCHEDULED_TIMING)

        //TO INITIALIZE THE SPINNER
        routeTypeSelectionSpinner = view.findViewById<View>(R.id.route_type_selection_spinner) as Spinner
        //INSTANCE FOR SPINNER ADAPTER W.R.T TO the ARRAY MENTIONED ABOVE
        spinnerAdapter=RIQSpinnerAdapter(requireActivity(), routeTypeArray)
        routeTypeSelectionSpinner.adapter = spinnerAdapter

        //ADD STOP CLICK
        addStopLayout?.setOnClickListener {
            addWaypoint(-1)
        }

        //SHOW THE ROUTE OWNER NAME IF AVAILABLE
        if(routeOwnerName!=null){
            RouteIQLogger.log(0,"updateOwnerName","<--- RIQCreateRouteFragment routeOwnerName -> ${routeOwnerName}---> ")
            updateOwnerName(routeOwnerName!!)

        }else{
            //DEFAULT WHEN THE OWNER IS NOT PRESENT
            routeOwner?.text= RIQStringsConstants.getInstance().SELECT_OWNER
        }
        //TO HANDLE ROUTE OWNER LAYOUT CLICK
        routeOwnerLayout?.setOnClickListener {
            AppUtil.hideKeyboard(routeOwner!!,requireContext())
            routeNameET?.clearFocus()
            createRoutePresenter?.fetchUserMeta()
            showProgressBar()
        }

        //ADD START POINT AND END POINT LAYOUT SETTING THE BACKGROUND TINT AND SETTINTG TO THE TEXT
        originLayout!!.setTint(MainActivity.getMainInstance().resources.getColor(R.color.riq_green_color,null))
        destinationLayout!!.setTint(MainActivity.getMainInstance().resources.getColor(R.color.riq_red_color,null))
        addStopLayout!!.setTint(MainActivity.getMainInstance().resources.getColor(R.color.riqBlueHighlight,null))

        //SET THE ADAPTER WHEN RECORDS ARE AVAILABLE
        if (selectedRecords != null) {
            setAdapterToRecyclerView()
        }

        //CRATE NEW START POINT FRAGMENT WHEN THE START POINT IS CLICKED
        originLayout?.setOnCLick {
            routeNameET?.clearFocus()
            RouteIQLogger.log(0,"RIQ_ROUTE","<--- RIQCreateRouteFragment - originLayout clicked --->")
            showAddEditStopDialogFragment(Constants.getORIGIN()) }
        // CREATE A NEW DESTINATION FRAGMENT WHEN THE END POINT IS CLICKED
        destinationLayout?.setOnCLick {
            routeNameET?.clearFocus()
            RouteIQLogger.log(0,"RIQ_ROUTE","<--- RIQCreateRouteFragment - destinationLayout clicked --->")
            showAddEditStopDialogFragment(Constants.getDESTINATION())
        }

        if(routeType == Constants.getSCHEDULED()){
            routeTypeTV!!.text = RIQStringsConstants.getInstance().SCHEDULED_TIMING
        }else{
            routeTypeTV!!.text = RIQStringsConstants.getInstance().FLEXIBLE_TIMING
        }

        routeTypeSelectionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            @SuppressLint("SuspiciousIndentation")
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View?,
                position: Int, id: Long
            ) {
                AppUtil.hideKeyboard(routeTypeSelectionSpinner,context!!)
                routeNameET?.clearFocus()
                val item = spinnerAdapter.getItem(position)
                try {
                    (view as TextView).text = ""
                } catch (e: Exception) {
                    RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- RIQCreateRouteFragment - exception - $e ---> ")
                }
                RouteIQLogger.log(0,"pri ","<--- RIQCreateRouteFragment - item - $item ---> ")
                updateRouteType(item!!)
                if(actionType ==Constants.getEDIT()){
                    // In edit mode the existing markers are redrawn to match the newly chosen
                    // route type.
                    updateMarkerIconBasedOnRouteType()
                }

            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // TO UPDATE THE DEFAULT DURATION TO 0 IF THERE ARE NO STOPS IN THE ROUTE.
        if (selectedRecords!!.isEmpty()) {
            updateDuration(0)
        }
        // timeString is rebuilt only when both hour and minute are known; otherwise it keeps any
        // earlier value.
        if (startHours != null && startMins != null)
            timeString = DateTimeUtil.getFormattedTime(startHours!!, startMins!!)
        routeStartTimeTV!!.text=timeString

        // To set bg for the update button
        if(actionType == Constants.getEDIT()){
            isUpdateButtonEnabled()
        }
        if(actionType ==Constants.getADD()){
            //To Retrieve name from sharedPref when action type is add
            val tempRouteName = "$moduleName RT $timeString"
            SharedPrefUtil.put(Constants.RECORD_NAME_KEY,tempRouteName)
            toolBarTxt?.text= RIQStringsConstants.getInstance().CREATE_ROUTE
            // Posted, so setText runs after initViews returns. The text watcher then fires and
            // updates the close icon and button state.
            routeNameET?.post { routeNameET?.setText(tempRouteName, TextView.BufferType.EDITABLE) }

        }else{
            //To Retrieve name from args bundle when action type is edit
            val routeName = MainActivity.getMainInstance().getBundleValues(
                arguments,
                Constants.RECORD_NAME_KEY) as String

            SharedPrefUtil.put(Constants.RECORD_NAME_KEY,routeName)
            toolBarTxt?.text= RIQStringsConstants.getInstance().EDIT_ROUTE
            routeNameET?.post { routeNameET?.setText(routeName, TextView.BufferType.EDITABLE) }
            defRouteName=routeName

        }
        //Start point and end point are set and added into the origin object and destination object
        setOriginAndDestination(originObject,destinationObject)


        refreshOriginAndDestinationMarkers()
        //To get the default origin and destination Name
        try {
            // get() throws when the object has no REC_NAME, e.g. when no origin or destination is
            // set. The catch leaves the defaults null, and if the origin fails the destination
            // default is not read either.
            defaultOrigin = originObject.get(REC_NAME) as String
            defaultDestination = destinationObject.get(REC_NAME) as String
        }catch (e: Exception){
            RouteIQLogger.log(0, getRIQ_EXCEPTION(), " --->RIQCreateRouteFragment<--- initViews() ~ originObject parsing >  exception  >   $e --->")
        }


        //Origin delete
        originDeleteIV?.setOnClickListener {
            originTV?.text= RIQStringsConstants.getInstance().ADD_START_POINT
            startText.visibility = View.GONE
            originStartTimeLayout?.visibility=View.GONE
            originDeleteIV?.visibility=View.INVISIBLE
            try {
                // Markers are keyed by record name. getString throws when the name is absent, and
                // the marker removal is then skipped.
                MainActivity.getZmapMap().removeMarker(originObject.getString(REC_NAME))

            }catch (e : Exception){

            }
            // The copy is taken before clearing so refreshStopMarker still gets the deleted
            // origin's data.
            var copyOriginObj=JSONObject(originObject.toString())
            // Removes keys one at a time instead of assigning a new JSONObject, so the shared
            // instance is emptied in place.
            while (originObject.length() > 0) {
                originObject.remove(originObject.keys().next())
            }
            isOriginAvailable=false
            isOriginDeleted=true
            refreshOriginAndDestinationMarkers()
            refreshStopMarker(copyOriginObj)
            // For scheduled routes the button state is not re-evaluated on delete; save checks
            // timings instead.
            if (routeType != Constants.getSCHEDULED()){
                isActionBtnEnabled()
            }
            getWaypointCount()
            // Duration falls back to 0 when there is no presenter.
            updateDuration(createRoutePresenter?.getDuration() ?: 0)
        }

        destinationDeleteIV?.setOnClickListener {
            RouteIQLogger.log(0,"RIQ_ROUTE","<--- RIQCreateRouteFragment - destinationDeleteIV clicked --->")
            destinationTV?.text= RIQStringsConstants.getInstance().ADD_END_POINT
            endText.visibility = View.GONE
            destinationDeleteIV?.visibility=View.INVISIBLE
            destinationTimeLayout?.visibility=View.GONE
            try {
                MainActivity.getZmapMap().removeMarker(destinationObject.getString(REC_NAME))
            }catch (e : Exception ){

            }
            // Called before clearing, so it still sees the destination's fields; the origin
            // handler uses a copy for the same need.
            refreshStopMarker(destinationObject)

            while (destinationObject.length() > 0) {
                destinationObject.remove(destinationObject.keys().next())
            }
            isDestinationAvailable=false
            isDestinationDeleted=true
            refreshOriginAndDestinationMarkers()
            if (routeType != Constants.getSCHEDULED()){
                isActionBtnEnabled()
            }
            getWaypointCount()
            updateDuration(createRoutePresenter?.getDuration() ?: 0)


        }

        //click back button
        closeBtn?.setOnClickListener {

        }
        backBtn?.setOnClickListener {
                RIQAlertDialogUtil.getInstance(MainActivity.getMainInstance() as Activity).showAlertDialog(
                    this,
                    RIQStringsConstants.getInstance().DISCARD_ALERT_TITLE,
                    RIQStringsConstants.getInstance().DISCARD_ALERT_MSG,
                    RIQStringsConstants.getInstance().DISCARD,
                    RIQStringsConstants.getInstance().CANCEL, null,false)
                // Set after the discard dialog is shown, so dialogButtonClicked dismisses the
                // sheet only when the dialog came from the back button.
                isKeyBoardDownClicked=true
            }



        val calendarDateTime = DateTimeUtil.getCalenderInstance()
        if(timeString!=null){
            // This local shadows the startHours field; the field is filled from it below only when
            // the field is still null.
            val startHours=DateTimeUtil.getHourOfDayFromCalender(calendarDateTime)

                //Non-events: show the date of the selected start time
                if (MainPresenter.getModulesMetaPresenter().getDefModuleId(moduleId!!) != Constants.getDEF_MOD_ID_EVENTS() && actionType!=Constants.getEDIT() && !MainActivity.isDiary()){
                    // Seconds to millis, e.g. 1_700_000_000 s becomes 1_700_000_000_000 ms.
                    calendarDateTime.timeInMillis =
                        (selected_starttime!! * Constants.THOUSAND)
                    if (this.startHours == null) {
                        this.startHours = startHours
                        startMins = DateTimeUtil.getMinsFromCalender(calendarDateTime)
                    }
                        // Non-event modules outside diary in ADD mode show the date of the chosen
                        // start time. Events, diary and EDIT show dateString as given.
                        routeStartDateTV!!.text = DateTimeUtil.formattedDate(calendarDateTime)

                defaultStartDate = DateTimeUtil.formattedDateWithoutDay(calendarDateTime)

                }else{//Events
                    routeStartDateTV!!.text=dateString
                }
            if (actionType == Constants.getEDIT()){
                isUpdateButtonEnabled()
            }
        }

        //SELECTED DATE
        selectedDate = "$selectedDay-${(selectedDateMonth!!.plus(1))}-$selectedDateYear"

        //SETTING A DATE PICKER
        routeStartDateTV?.setOnClickListener {
            RouteIQLogger.log(0,getRIQ_ONCLICK(),"<--- RIQCreateRouteFragment - routeStartDateTV clicked --->")
            routeNameET?.clearFocus()
            AppUtil.hideKeyboard(routeStartDateTV!!,requireContext())
            // When origin/destination timing is on and a scheduled route has an origin, the start
            // time is edited through the origin instead of the generic picker.
            if (Constants.getORIGIN_DESTINATION_TIMING_ENABLED() && routeType == Constants.getSCHEDULED() && isOriginSet()){
                openRouteStartTimeViaOrigin(false)
                return@setOnClickListener
            }

            DateTimeUtil.init()


                // LocalDateTime.of needs a month of 1 to 12, hence the +1. It throws if any field
                // is null or out of range, e.g. hour 24.
                val defaultDateTime = LocalDateTime.of(selectedDateYear!!, selectedDateMonth!! + 1,selectedDay!!,startHours!!,startMins!!).toString()
                setPendingDateTimePicker(
                    PendingDateTimePicker(
                        defaultDateTime,
                        0
                    ) { selectedDateTime ->
                        applyPickedStartDateTime(selectedDateTime)
                    }
                )


        }

        //SETTING THE TIME PICKER
        routeStartTimeTV?.setOnClickListener {
            RouteIQLogger.log(0,getRIQ_ONCLICK(),"<--- RIQCreateRouteFragment - routeStartTimeTV clicked --->")
            routeNameET?.clearFocus()
            AppUtil.hideKeyboard(routeStartTimeTV!!,requireContext())
            if (Constants.getORIGIN_DESTINATION_TIMING_ENABLED() && routeType == Constants.getSCHEDULED() && isOriginSet()){
                openRouteStartTimeViaOrigin(true)
                return@setOnClickListener
            }
            val defaultDateTime = LocalDateTime.of(selectedDateYear!!, selectedDateMonth!! + 1,selectedDay!!,startHours!!,startMins!!).toString()
            setPendingDateTimePicker(
                PendingDateTimePicker(
                    defaultDateTime,
                    1
                ) { selectedDateTime ->
                    applyPickedStartDateTime(selectedDateTime)
                }
            )
        }

        //ON CUSTOM CLICK UPDATE BUTTON AND SAVE BUTTON
        createRouteBtn?.setOnCLick {

            RouteIQLogger.log(0,"TEMP_LOGS","<--- RIQCreateRouteFragment -Save Btn Clicked  $selected_starttime $selectedDate $startHours $startMins")

            // Blocks repeat taps while saving. Every path that rejects input re-enables the view;
            // the paths that hand off to the presenter leave it disabled.
            MainActivity.getMainInstance().isViewOnClickEnabled(view,false)
            routeNameET?.clearFocus()
            AppUtil.hideKeyboard(createRouteBtn!!,requireContext())
            if (selectedDate!=null){
                val formattedDate = DateTimeUtil.getFormattedDateFromTime(selectedDate!!,startHours!!,startMins!!)

                if (selected_starttime==null){
                    val calendar = DateTimeUtil.getCalenderInstance()
                    // set(year, month, day) keeps the Calendar's current time of day. Only events
                    // and diary get a default start, one hour after that time, in seconds. Other
                    // modules leave it null.
                    calendar[selectedDateYear!!, selectedDateMonth!!] = (selectedDay)!!

                    if (MainPresenter.getModulesMetaPresenter().getDefModuleId(moduleId!!) == Constants.getDEF_MOD_ID_EVENTS() || MainActivity.isDiary()){
                        selected_starttime =  DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis + Constants.HR_IN_MILLIS)
                        RouteIQLogger.log(0,"TEMP_LOGS","<--- RIQCreateRouteFragment - Save Btn Clicked if selected_starttime  $selected_starttime ")

                    }
                }else{
                    // Converts the chosen date and time from millis to seconds, e.g. 90_000 ms
                    // becomes 90 s.
                    selected_starttime = DateTimeUtil.getSecondsFromMillis(formattedDate.time)
                    RouteIQLogger.log(0,"TEMP_LOGS","<--- RIQCreateRouteFragment -S ave Btn Clicked else selected_starttime $selected_starttime ")
                }
            }
            // Trimmed, so a name of only spaces counts as empty. The toast for that case is shown
            // by the separate check below.
            if (routeNameET?.text?.trim().toString().isNotEmpty()) {
                if(routeStartTimeTV?.getText()!=null){
                    if (routeStartDateTV?.getText()!=null){
                        routeName = routeNameET?.text.toString()

                        if (selected_starttime==null) {
                            if (MainPresenter.getModulesMetaPresenter().getDefModuleId(moduleId!!) == Constants.getDEF_MOD_ID_EVENTS() || MainActivity.isDiary()){
                                // Fallback for events and diary when the earlier branch left the
                                // start time null: one hour after calendarDateTime, in seconds.
                                selected_starttime =  DateTimeUtil.getSecondsFromMillis(calendarDateTime.timeInMillis + Constants.HR_IN_MILLIS)
                                RouteIQLogger.log(0,"TEMP_LOGS","<--- RIQCreateRouteFragment -S ave Btn Clicked if if  selected_starttime $selected_starttime )")
                            }
                        }
                        // Flexible routes must pass the origin/destination check and have timings
                        // for all stops. Scheduled routes must have all stop timings and both
                        // endpoint schedules.
                        if (routeType != Constants.getSCHEDULED()){
                            if(isCreateBtnEnable(isOriginAvailable,isDestinationAvailable)){
                                if (selectedRecords != null && selectedRecords!!.isNotEmpty()) {
                                    if (createRoutePresenter != null && !createRoutePresenter!!.isDurationNotAvailable()) {
                                        // The stop count may not exceed the plan's limit; the
                                        // button is re-enabled so the user can remove stops and
                                        // retry.
                                        if(getWaypointCount() > PlanUtil.maxStopsPerRouteValue){
                                            MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                            showMaxWaypointCountToast()
                                            return@setOnCLick
                                        }
                                        createRoutePresenter?.addListOfRecords()
                                    }else{
                                        isActionBtnEnabled()
                                        MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().SET_TIMING_FOR_ALL_STOPS)
                                    }
                                } else {
                                    // With no stops the route is created from its name alone.
                                    createRoutePresenter?.createRouteApiwithNameAlone()
                                }
                            }else{
                                MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                showToastMessage(isOriginAvailable,isDestinationAvailable)
                            }
                        }else{
                            if (createRoutePresenter?.isDurationNotAvailable() == true || isOriginOrDestinationScheduleMissing()){
                                isActionBtnEnabled()
                                MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().SET_TIMING_FOR_ALL_STOPS)
                            }else{
                                if (selectedRecords != null && selectedRecords!!.isNotEmpty()) {
                                    if(getWaypointCount() > PlanUtil.maxStopsPerRouteValue){
                                        MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                        showMaxWaypointCountToast()
                                        return@setOnCLick
                                    }
                                    createRoutePresenter?.addListOfRecords()
                                } else {
                                    createRoutePresenter?.createRouteApiwithNameAlone()
                                }
                            }
                        }
                    }
                }
            }
            // Kept outside the nested checks so an empty name always re-enables the button and
            // shows the toast.
            if (routeNameET?.text.toString().trim().isEmpty()){
                MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ROUTE_NAME_IS_MANDATORY)
            }
         }

        if(actionType ==Constants.getADD()) {
            createRouteBtn?.text = RIQStringsConstants.getInstance().SAVE
            routeName = routeNameET?.text.toString()
            //TO UPDATE LAST USED ROUTE TYPE IN ADD MODE IF THERE IS NO ROUTE TYPE AVAILABLE IN THE ARGS.
            if(SharedPrefUtil.getString(Constants.LAST_USED_ROUTE_TYPE_IN_PREF)!=null){
                moduleId?.let {
                    if (MainPresenter.getModulesMetaPresenter()
                            .getDefModuleId(it) == Constants.getDEF_MOD_ID_ROUTES()
                    ) {
                        routeType = SharedPrefUtil.getString(Constants.LAST_USED_ROUTE_TYPE_IN_PREF)
                        routeType?.let {
                            SharedPrefUtil.put(Constants.ROUTE_TYPE_ARG, it)
                        }

                    }
                }
            }
            if (routeType != Constants.getSCHEDULED()) {
                updateRouteType(RIQStringsConstants.getInstance().FLEXIBLE_TIMING)
                isActionBtnEnabled()
            }else{
                updateRouteType(RIQStringsConstants.getInstance().SCHEDULED_TIMING)
                // setSelection can trigger onItemSelected later, which calls updateRouteType
                // again; in EDIT mode it also redraws markers.
                routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition(RIQStringsConstants.getInstance().SCHEDULED_TIMING))
            }
        } else {
            createRouteBtn?.text = RIQStringsConstants.getInstance().UPDATE
            //To Retrieve name from args bundle when action type is edit
            routeName = MainActivity.getMainInstance().getBundleValues(
                arguments,
                Constants.RECORD_NAME_KEY
            ) as String
            if (routeType == Constants.getSCHEDULED()) {
                updateRouteType(RIQStringsConstants.getInstance().SCHEDULED_TIMING)
                routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition(RIQStringsConstants.getInstance().SCHEDULED_TIMING))
            } else {
                updateRouteType(RIQStringsConstants.getInstance().FLEXIBLE_TIMING)
                routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition(RIQStringsConstants.getInstance().FLEXIBLE_TIMING))
            }
        }

        createRoutePresenter?.getSelectedStopMarkers()?.let { mapUtil?.fitToMarkersFromRecordObjectsForHalfExpandedState(it) }
    }

    /**
     * Shows the owner name with each space-separated word capitalised, e.g. "north team" becomes
     * "North Team". Only the first letter changes. Also hides the progress bar shown while user
     * meta loads.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @SuppressLint("SyntheticAccessor")
    fun updateOwnerName(name:String) {
        routeOwnerName=name
        routeOwnerName?.let {
            routeOwner?.text = it.split(" ").map { word -> word.capitalize() }.joinToString(" ")
        }
        hideProgressBar()
    }

    //TO HIDE AND SHOW  THE PROGRESS BAR WHEN THE OWNER IS FETCHED FROM USER META API
    private fun showProgressBar(){
        createRouteProgressBar?.visibility=View.VISIBLE
    }
   /**
    * Called once the owner has arrived from the user meta request, ending the wait started on the
    * owner-row click.
    */
   fun hideProgressBar(){
        createRouteProgressBar?.visibility=View.GONE
    }

    /** Handles the alert dialog button click */
    override fun dialogButtonClicked(message: String?) {
        // Dismisses only when the dialog came from the back button, and resets the flag so a later
        // dialog does not dismiss the sheet.
        if (isKeyBoardDownClicked){
            isKeyBoardDownClicked = false
            this.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Makes sure bottomSheetCallback is not registered while resumed; removing a callback that
        // was never added does nothing.
        sheetBehaviour?.removeBottomSheetCallback(bottomSheetCallback)

    }

    /**
     * On reaching half-expanded state, fits the map camera to the selected stop markers for the
     * sheet's half height.
     */
    private val bottomSheetCallback =  object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if(newState==BottomSheetBehavior.STATE_HALF_EXPANDED){
                mapUtil?.let { it.fitToMarkersFromRecordObjectsForHalfExpandedState(createRoutePresenter?.getSelectedStopMarkers()) }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }
    /**
     * Views are bound only after the first layout, so initViews runs against a laid-out view.
     * requireView throws if the view does not exist.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onFirstLayoutComplete() {
        super.onFirstLayoutComplete()
        initViews(requireView())

    }


}
