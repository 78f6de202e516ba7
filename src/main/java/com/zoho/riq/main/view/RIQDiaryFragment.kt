/*
 * Shows a list of diary records inside the main screen's bottom sheet and runs the create-route
 * and add-to-route actions for the records picked from it. The list comes in through the fragment
 * arguments in onCreateView. initViews then wires a RIQDiaryPresenter, an adapter built on that
 * presenter, and click listeners on call-to-action text views that belong to MainActivity. Much of
 * the state lives outside the fragment: the bottom sheet, progress bar, map, pagination and the
 * activity's selected records are reached through static members of MainActivity and
 * MainPresenter. notifyDataSetChanged switches between the list and an empty-state message, while
 * onStart and onStop adjust the sheet peek height and pagination for as long as the fragment is
 * started.
 */
package com.zoho.riq.main.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.riq.R
import com.zoho.riq.main.adapter.RIQDiaryAdapter
import com.zoho.riq.main.interactor.RIQDiaryPresenterView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQDiaryPresenter
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

class RIQDiaryFragment : Fragment() {

    /**
     * Prefix written into every log message from this fragment.
     */
    var TAG : String = "RIQDiaryFragment"
    var diaryPresenter : RIQDiaryPresenter? = null
    /**
     * Records shown by the adapter; it is replaced in onCreateView by the list passed in the
     * arguments, and whether it is empty decides between the empty state and the list.
     */
    var diaryListing : ArrayList<Any> = ArrayList()
    var diaryRecyclerView: RecyclerView? = null
    var diaryAdapter : RIQDiaryAdapter? = null
    var noRecordsTextView: TextView? = null
    var illustrationIcon: ImageView? = null
    var recyclerViewParentLayout: RelativeLayout? = null
    /**
     * Set to true when the create-route action starts; nothing in this class reads it back.
     */
    var isAddToRoute: Boolean = false

    /**
     * Kept in parallel with selectedModuleSortIDList: each add-to-route click appends every
     * sortable field's API name here and its ID there in the same order, so an index found in one
     * list picks the matching entry in the other. Neither list is cleared between clicks.
     */
    var selectedModuleSortNameList: ArrayList<String> = java.util.ArrayList()
    var selectedModuleSortIDList: java.util.ArrayList<Long> = java.util.ArrayList()
    /**
     * Filter view, sort field and filter name chosen by the add-to-route action and kept as fields
     * rather than passed on as arguments.
     */
    var filterID: Long? = null
    var sortID: Long? = null
    var filterName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.riq_records_list_view_fragment, container, false)

        // The value stored under RECORDS_LIST replaces the default empty list; it is cast without
        // a check, so it must be an ArrayList.
        diaryListing = MainActivity.mainInstance.getBundleValues(
            arguments,
            Constants.RECORDS_LIST
        ) as ArrayList<Any>
        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - ////// diaryListing size -> ${diaryListing.size} --->")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)

    }

    fun initViews(view: View) {
        // The presenter is created first because the adapter takes it as its RIQDiaryPresenterView
        // and the click listeners below read its selection list.
        diaryPresenter = RIQDiaryPresenter(this)
        diaryRecyclerView = view.findViewById(R.id.recycler_view)
        noRecordsTextView = view.findViewById(R.id.bottom_sheet_frame_no_data_tv)
        illustrationIcon = view.findViewById(R.id.illustration_icon)
        diaryAdapter = RIQDiaryAdapter(diaryPresenter!! as RIQDiaryPresenterView)
        recyclerViewParentLayout = view.findViewById(R.id.recycler_view_parent_layout)
        // These call-to-action text views belong to the activity, so their labels and click
        // listeners are replaced each time this fragment builds its views.
        MainActivity.mainInstance.textviewCTAcreateRoute?.text = RIQStringsConstants.instance.CREATE_ROUTE
        MainActivity.mainInstance.textviewCTAaddToRoute?.text = RIQStringsConstants.instance.ADD_TO_ROUTE
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        (mLayoutManager as LinearLayoutManager).orientation = RecyclerView.VERTICAL
        diaryRecyclerView!!.layoutManager = mLayoutManager
        diaryRecyclerView!!.itemAnimator = DefaultItemAnimator()
        diaryRecyclerView!!.adapter = diaryAdapter

        // Applies the button layout for the sheet's current state; any state other than
        // half-expanded or expanded leaves the layout as it is.
        if(MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED){
            halfExpStateFabsHandling()
        }else if (MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED){
            fullExpStateFabsHandling()
        }

        // The empty state is shown right away only when the activity's horizontal progress bar is
        // not visible, so an empty list seen while a load is running does not yet show the
        // message.
        if (diaryListing.isEmpty() && (MainActivity.mainInstance.horizontalProgressBar?.visibility != View.VISIBLE)){
            notifyDataSetChanged()
        }

        MainActivity.mainInstance.textviewCTAcreateRoute?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - createRoute clicked  from Dairy--->")
            // Checks run in this order: route action allowed, at least one record selected, count
            // within the plan's stop limit. A failed check shows a toast and returns before the
            // view is disabled; with a limit of 25 and 26 selected records, for example, only the
            // stop-limit message appears and nothing is fetched.
            if (RoutesUtil.shouldAllowRouteAction()) {
                if (diaryPresenter!!.selectedRecordsList.isEmpty()) {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.SELECT_ANY_ROUTE)
                    return@setOnClickListener
                }
                else {
                    if(diaryPresenter!!.selectedRecordsList.size > PlanUtil.getMaxStopsPerRouteValue()){
                        ToastUtil.displayFailureMessage(RoutesUtil().getDisplayMessageForStopCountLimit())
                        return@setOnClickListener
                    }
                    // The clicked view is disabled and the progress bar shown before the fetch
                    // starts; this listener does not re-enable the view.
                    MainActivity.mainInstance.isViewOnClickEnabled(view,false) // disabling view
                    MainActivity.mainInstance.showProgressBar()

                    // code to get minimum of start date and pass it as event start date to server in request.
                    val dateList: ArrayList<String> = ArrayList<String>()
                    // An exception while collecting, such as an item that is not a Records, is
                    // logged, and the dates gathered before it are still used.
                    try {
                        for (i in 0 until diaryPresenter!!.selectedRecordsList.size) {
                            val record: Records =
                                diaryPresenter!!.selectedRecordsList[i] as Records
                            if (record.start_datetime != null) dateList.add(record.start_datetime!!)
                        }
                    } catch (e: Exception) {
                        RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $e --->")

                    }
                    isAddToRoute = true
                    if (!dateList.isEmpty()) {
                        // The values are sorted as strings, not parsed as dates, so the first
                        // entry is the earliest only when the format orders lexically, as
                        // zero-padded year-month-day text does.
                        dateList.sort() //sort dates in ascending order
                        // When no selected record has a start time, eventStartDate keeps whatever
                        // value it already had.
                        diaryPresenter?.eventStartDate =
                            dateList[0]
                    }
                    diaryPresenter!!.fetchFavouritePlacesRecords()
                }

            }
        }

        MainActivity.mainInstance.textviewCTAaddToRoute?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - addToRoute clicked from Dairy --->")
            if (RoutesUtil.shouldAllowRouteAction()) {
                // Unlike create route, this action has no empty-selection check; only the stop
                // limit is enforced.
                if(diaryPresenter!!.selectedRecordsList.size > PlanUtil.getMaxStopsPerRouteValue()){
                    ToastUtil.displayFailureMessage(RoutesUtil().getDisplayMessageForStopCountLimit())
                    return@setOnClickListener
                }
                MainActivity.mainInstance.isViewOnClickEnabled(view,false) // disabling view
                MainActivity.mainInstance.showProgressBar()
                MainActivity.mainPresenter.isSavedRoutes = true
                // Both lookups use the routes module ID; the !! operators throw if the module, its
                // views or its sortable fields are missing.
                val viewsMeta = MainPresenter.viewsMetaPresenter.getViewsForModule(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!)
                val fields = MainPresenter.fieldsMetaPresenter.getSortableFieldsFor(MainPresenter.modulesMetaPresenter.allModules[MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!]!!)
                for (field in fields!!) {
                    selectedModuleSortIDList.add(field.ID!!)
                    selectedModuleSortNameList.add(field.apiName!!)
                }
                // Finds the start-time field by API name and takes the ID at the same position.
                // For example, if that name sits at index 1 and the IDs are [11, 12], sortID
                // becomes 12. Repeated clicks append duplicates, but indexOf returns the first
                // match, so the result stays the same.
                val index = selectedModuleSortNameList.indexOf(Constants.SORTBY_START_TIME)
                sortID = selectedModuleSortIDList[index]
                // Every view is checked, so if several views carry the upcoming-routes system
                // name, the last one wins.
                for(viewMeta in viewsMeta!!) {
                    if (viewMeta.systemName != null && viewMeta.systemName.equals(Constants.RIQ_VIEW_UPCOMING_ROUTES_SYSTEM_NAME)) {
                        filterID = viewMeta.viewId!!
                        filterName = viewMeta.viewName


                    }
                }
                // Falls back to the module's first view only while filterID is still null; because
                // filterID is a field, a filter set by an earlier click stays in place.
                if (filterID == null) {
                    filterID = viewsMeta[0].viewId
                    filterName = viewsMeta[0].viewName
                }

                diaryPresenter?.fetchSortedRouteRecords()
            }

        }






        // The extended buttons on the map are shown only in the meetings view and hidden
        // otherwise.
        if(MainActivity.mainInstance.isMeetingsView()){
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- ${MainActivity.TAG} - hidelasso  show in dairy -> ")
            MainActivity.mainInstance.showExtendedFabsonMap()
        }else{
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- ${MainActivity.TAG} - hidelasso  hide in dairy -> ")
            MainActivity.mainInstance.hideExtendedFabsonMap()

        }
        // Rebuilds the presenter's selection from the activity's selected records: each Records
        // item in the diary whose recordID matches a selected record is added, once for every
        // matching selected record.
        diaryPresenter!!.selectedRecordsList.clear()


        if(MainActivity.mainInstance.selectedRecordsArrayList.size > 0){
            for(i in 0 until diaryListing.size){
                val diaryObject = diaryPresenter?.getDiaryObjectAt(i)
                if(diaryObject is Records){
                    for(selectedrecord in MainActivity.mainInstance.selectedRecordsArrayList){
                        if(diaryObject.recordID == selectedrecord.recordID){
                            diaryPresenter!!.selectedRecordsList.add(diaryObject)
                        }
                    }
                }
            }
        }

    }

     /**
      * Pops the top back-stack entry immediately; does nothing when the fragment has no activity.
      */
     fun closeFragment() {
        activity?.supportFragmentManager?.popBackStackImmediate()
    }

     /**
      * Refreshes the adapter, then shows either the list or the empty state, depending on whether
      * diaryListing has items.
      */
     fun notifyDataSetChanged() {
        if (diaryAdapter != null) {
            diaryAdapter?.notifyDataSetChanged()
        }
        if(diaryListing.isEmpty()){
            RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG -notifyDataSetChanged called ")

            // Empty case: clears the map, shows the illustration, picks a message, half-expands
            // the sheet and turns off pagination.
            MainActivity.mainInstance.clearMap(true)
            noRecordsTextView?.visibility = View.VISIBLE
            diaryRecyclerView?.visibility = View.INVISIBLE
            illustrationIcon?.visibility = View.VISIBLE
            illustrationIcon?.setImageResource(illustrationIcon_2)
            val routesModule = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES))
            val eventModule = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS))

            // Names the module whose name appears in the selected menu item's name, checking
            // routes first. Otherwise, when both module names exist they are joined with "/", so
            // modules named Trips and Meetings give "Trips/Meetings". Calling toString on a null
            // name yields the text "null".
            if(MainPresenter.selectedViewMenuItem.mainMenuItemName != null && MainPresenter.selectedViewMenuItem.mainMenuItemName!!.contains(routesModule?.moduleName.toString())){
                noRecordsTextView?.text = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EMPTY_MESSAGE_DIARY, arrayOf(routesModule?.moduleName.toString()))

            }else if(MainPresenter.selectedViewMenuItem.mainMenuItemName != null && MainPresenter.selectedViewMenuItem.mainMenuItemName!!.contains(eventModule?.moduleName.toString())){
                noRecordsTextView?.text = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EMPTY_MESSAGE_DIARY, arrayOf(eventModule?.moduleName.toString()))
            }else{
                if (eventModule?.moduleName != null) {
                    if (routesModule?.moduleName != null)
                        noRecordsTextView?.text = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EMPTY_MESSAGE_DIARY, arrayOf(routesModule.moduleName + "/" + eventModule.moduleName))
                    else
                        noRecordsTextView?.text = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EMPTY_MESSAGE_DIARY, arrayOf(eventModule.moduleName.toString()))
                }else
                    noRecordsTextView?.text = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EMPTY_MESSAGE_DIARY, arrayOf(routesModule?.moduleName.toString()))

            }


            // Both bottom sheet frames are made visible and the sheet is half-expanded so the
            // empty message can be seen.
            MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.VISIBLE
            MainActivity.mainInstance.bottomsheetRecordListingFrame.visibility = View.VISIBLE
            MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            MainActivity.mainInstance.enablePagination(false)
        }else{
            RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG -notifyDataSetChanged called else ")

            // Non-empty case: shows the list and hides the empty text and the illustration.
            noRecordsTextView?.visibility = View.INVISIBLE
            diaryRecyclerView?.visibility = View.VISIBLE
            illustrationIcon?.visibility = View.INVISIBLE



        }

    }

     /**
      * Empties the list in place, then shows the empty state through notifyDataSetChanged.
      */
     fun clearDiaryListingAndNotify() {
        diaryListing.clear()
        notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // While started, the sheet uses the diary peek height, and pagination is switched on only
        // when there are records.
        MainActivity.mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_diary).toInt())
        if(diaryListing.isNotEmpty()) MainActivity.mainInstance.enablePagination(true)
    }

    override fun onStop() {
        super.onStop()
        // Restores the medium peek height and turns pagination off, undoing what onStart set.
        MainActivity.mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium).toInt())
        MainActivity.mainInstance.enablePagination(false)
    }

    /**
     * Changes the margins on the parent layout's current params object; a null layout or params
     * without margins throws, and the exception is only logged.
     */
    fun setMarginBottom(marginBottom: Int) {
        try {
            val params = recyclerViewParentLayout!!.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0, 0, 0, marginBottom)
        }catch (e: Exception){
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception in setMarginBottom- $e --->")
        }
    }

    /**
     * With the sheet half-expanded and either long-click selection active or records selected in
     * the activity, this sets a 40sdp bottom margin on the list. It shows the overall button
     * layout only when records are selected, shows the create/add layout and hides the routes
     * layout.
     */
    fun halfExpStateFabsHandling() {
        try {
            if(diaryPresenter!!.isLongClicked || MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()){
                setMarginBottom(MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt())

                if(MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()){
                    MainActivity.mainInstance.overAllCTARelativeLayout?.visibility = View.VISIBLE
                }
                MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.VISIBLE
                MainActivity.mainInstance.CTAlayoutRoutes?.visibility = View.GONE
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.bottomMargin =
                    resources.getDimension(R.dimen.record_list_page_fabs_bottom_margin).toInt()
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
            }
        }catch (e: Exception){
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $e --->")
        }
    }

    /**
     * Same selection-dependent handling as halfExpStateFabsHandling, applied when the sheet is
     * fully expanded.
     */
    fun fullExpStateFabsHandling() {
        try {
            if(diaryPresenter!!.isLongClicked || MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()){
                setMarginBottom(MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt())
               if(MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()){
                    MainActivity.mainInstance.overAllCTARelativeLayout?.visibility = View.VISIBLE

                }

                MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility =
                    View.VISIBLE
                MainActivity.mainInstance.CTAlayoutRoutes?.visibility = View.GONE
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.bottomMargin =
                    resources.getDimension(R.dimen._10sdp).toInt()
                layoutParams.gravity = Gravity.BOTTOM
            }
        }catch (e: Exception){
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $e --->")
        }
    }

    fun showToastMessageForNotMappableRecords(notMappableRecsCount: Int) {

        if (notMappableRecsCount <= 1) {
            val singleModuleName =
                if (MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.moduleSingularName != null)
                    MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.moduleSingularName
                else
                    MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.moduleName!!
        }
    }

    /**
     * Hides the list, illustration, empty text and create/add layout, then refreshes the adapter;
     * the list stays invisible until notifyDataSetChanged finds records and shows it again.
     */
    fun notifyListing() {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG -CFlow notifyListing called --->")
        diaryRecyclerView?.visibility = View.INVISIBLE
        illustrationIcon?.visibility = View.GONE
        noRecordsTextView?.visibility = View.GONE
        MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        if (diaryAdapter != null) {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG -CFlow notifyDataSetChanged called inDiary  --->")
            diaryAdapter?.notifyDataSetChanged()

        }
    }

    /**
     * Drawable resource that notifyDataSetChanged sets on the illustration in the empty state.
     */
    val illustrationIcon_2: Int
        get() = R.drawable.zrq_diary_ilustration

}
