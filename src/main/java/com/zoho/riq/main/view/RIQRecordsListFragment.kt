/*
 * Shows a list of records in the main screen's bottom sheet and drives the actions around it:
 * search in filter mode with a saved query history, plus the create-route and add-to-route
 * buttons. onCreateView reads the record type and list from the arguments, then initViews builds a
 * fresh RIQRecordsPresenter and adapter and installs click and query listeners that mostly act on
 * the static MainActivity.mainInstance and MainActivity.mainPresenter. The create-route buttons
 * fetch favourite places first, and both favourites callbacks pass the current selection to
 * loadCreateRouteFragment, which fills in and shows a RIQCreateRouteFragment. Add to route fetches
 * route records, and its callback copies the selection into a RIQSavedRoutesDialogFragment. A
 * click hands state to its later callback through fields such as isAddToRoute, eventStartDate,
 * filterID, sortID and filterName, so those fields must be set before the request is sent.
 */
package com.zoho.riq.main.view

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQRecordsAdapter
import com.zoho.riq.main.adapter.RIQSearchHistoryAdapter
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.interactor.RIQRecordsListFragmentView
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordsPresenter
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.LongPressActionUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import org.json.JSONObject
import java.util.Calendar
import java.util.Collections
import java.util.TimeZone

/**
 * A RIQRecordsListFragment use to display Records Listing View
 * This fragment triggers API calls to retrieve records  using the presenter.
 * Implements the RIQRecordsListFragmentView, GetRoutesRecordsCallBack for response handling.
 */
class RIQRecordsListFragment : Fragment(), RIQRecordsListFragmentView,
    DataSource.GetRoutesRecordsCallBack, DataSource.GetFavouritePlacesRecordsCallBack {
    /**
     * Prefix used in every log line written by this fragment.
     */
    var TAG: String = "RIQRecordsListFragment"
    /**
     * Set from the arguments in onCreateView. It is compared with RIQRecordTypeEnum.ROUTES and
     * NEAR_ME, and once with Constants.ROUTES, to choose the routes buttons, the empty-state text,
     * pagination in onStart and onStop, and the cleanup in onDestroy.
     */
    override var recordsType: String? = null
    /**
     * The last non-empty query passed to onQueryTextSubmit. Nothing in this class reads it back.
     */
    var currentQuery: String? = null
    private var riqSavedRoutesDialogFragment: RIQSavedRoutesDialogFragment? = null
    /**
     * Backing list for the on-screen records. updateRecords replaces it with a new ArrayList, and
     * empty search results or search failures clear it. handleNotifyListingChange decides between
     * the list and the empty state by whether this list is empty.
     */
    override var recordsListing: ArrayList<Records> = ArrayList()
    var recordsRecyclerViewAdapter: RIQRecordsAdapter? = null
    var recordsList: ArrayList<Records>? = null
    /**
     * Captured once in onCreateView. onDestroy compares it with the current
     * MainActivity.isNearby() value and clears the selection only when nearby mode was on at
     * creation and has since been turned off.
     */
    var isNearBy = false
    var illustrationIcon: ImageView? = null
    var riqRecordsPresenter: RIQRecordsPresenter? = null
    var searchIcon: ImageView? = null
    var noRecordsTextView: TextView? = null
    var noRecordsDescriptionTV: TextView? = null
    /**
     * View id used for the add-to-route routes fetch. It is assigned only inside the add-to-route
     * click and never reset, so the first value found is reused on later clicks.
     * fetchRoutesRecordsSuccessCallback unwraps it with !!, so it must be set before that callback
     * runs.
     */
    var filterID: Long? = null
    /**
     * True after the create-route button under the list (textviewCTAcreateRoute) is clicked, and
     * false after the routes CTA is clicked. The favourites callbacks forward it to
     * loadCreateRouteFragment.
     */
    var isAddToRoute = false
    /**
     * Id of the routes module's start-time sort field, found in the add-to-route click and
     * unwrapped with !! in fetchRoutesRecordsSuccessCallback.
     */
    var sortID: Long? = null
    var filterName: String? = null
    /**
     * Earliest start_datetime among the selected records, or null. The favourites callbacks pass
     * it on, and loadCreateRouteFragment builds a scheduled route when it is non-null and a
     * flexible route when it is null.
     */
    var eventStartDate: String? = null
    /**
     * Search history kept in memory, most recent first. showHistoryView hands this same list
     * instance to the presenter as searchHistoryItems, so an edit made through either reference is
     * seen by both.
     */
    var searchList: ArrayList<String>? = ArrayList()
    var historyView: RecyclerView? = null
    lateinit var historyLayout: LinearLayout
    var clearAll: TextView? = null
    /**
     * Raw JSON text of the saved history for the current module, read from SharedPrefUtil in
     * showHistoryView.
     */
    var searchHistoryName: String? = null
    /**
     * Filled in parallel with selectedModuleSortIDList, so that index i in both lists describes
     * the same field. Every add-to-route click appends the fields again without clearing either
     * list, and indexOf returns the first match, so the two lists still pair up correctly.
     */
    var selectedModuleSortNameList: ArrayList<String> = ArrayList()
    var selectedModuleSortIDList: ArrayList<Long> = ArrayList()
    /**
     * The last routes response from the add-to-route fetch. It is passed to the dialog and also
     * saved as JSON under DEF_SAVED_ROUTE_RECORDS.
     */
    var savedRoutesList: ArrayList<Records> = ArrayList()
    /**
     * Incremented on each non-empty submit. Nothing in this class reads it.
     */
    var submitCount: Int = 0
    var recyclerViewParentLayout: RelativeLayout? = null
    /**
     * Results of the last search. It is cleared when a search returns nothing or fails.
     */
    var currentRecords: ArrayList<Records> = ArrayList()
    /**
     * Latest non-empty text typed in the search view. Typing alone sends no request.
     */
    var currentTypedText: String? = null
    /**
     * Default start and end points taken from the favourite places.
     * fetchFavouritePlacesRecordsSuccessCallback resets and fills all four fields on every call,
     * and loadCreateRouteFragment copies them into the create-route screen and saves them to
     * SharedPrefUtil.
     */
    var defOrigin:Boolean?=false
    var defDestination:Boolean?=false
    var originObject: JSONObject = JSONObject()
    var destinationObject: JSONObject = JSONObject()
    companion object {
        // Held in the companion object, so it is shared by every instance of this fragment. Each
        // initViews call overwrites it with the newest fragment's RecyclerView.
        var recordsRecyclerView: RecyclerView? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val v: View = inflater.inflate(R.layout.riq_records_list_view_fragment, container, false)
        // If getBundleValues returns null or a non-String for this key, the cast throws and the
        // view is never created.
        recordsType = MainActivity.mainInstance.getBundleValues(
            arguments, Constants.RECORDS_TYPE_ARGUMENT_KEY
        ) as String
        RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - loadListFragment called for recordsType - $recordsType-->")
        isNearBy = MainActivity.isNearby()
        // Unchecked cast, so the arguments must carry an ArrayList of Records under RECORDS_LIST.
        recordsListing = MainActivity.mainInstance.getBundleValues(arguments, Constants.RECORDS_LIST) as ArrayList<Records>
        // Must come after recordsType and recordsListing are set, because initViews reads both of
        // them.
        initViews(v)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    /**
     * Initializes the views and sets up click listeners.
     */
    fun initViews(v: View) {
        MainActivity.mainInstance.showSwipeButton()
        MainActivity.mainInstance.showExtendedFabsonMap()
        // The long-click flag is read before riqRecordsPresenter is replaced below, so a rebuilt
        // view keeps the selection mode of the previous presenter.
        var isLongClicked = false
        if (MainActivity.mainPresenter.listFragment?.riqRecordsPresenter != null) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - initViews isLongClicked called  - $isLongClicked-->")
            isLongClicked = riqRecordsPresenter?.isLongClicked!!
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - initViews isLongClicked called  - $isLongClicked-->")
        }
        riqRecordsPresenter = RIQRecordsPresenter(this, this)
        riqRecordsPresenter!!.isLongClicked = isLongClicked
        if (recordsType == RIQRecordTypeEnum.NEAR_ME.value) {
            MainActivity.mainInstance.crmModulesSubmenuLayout.visibility=View.VISIBLE
        } else {
            MainActivity.mainInstance.crmModulesSubmenuLayout.visibility=View.VISIBLE
        }
        MainActivity.mainInstance.clearActionSubmenuLayout.visibility = View.GONE
        MainActivity.mainInstance.calendarSubmenuLayout.visibility = View.GONE
        // The new presenter's selection is rebuilt from the activity-wide selection, matched by
        // recordID, so only records present in this listing are reselected. For example, if the
        // global ids are 5 and 9 and the listing holds 9 and 12, the selection becomes the
        // listing's record 9.
        riqRecordsPresenter!!.selectedRecordsList.clear()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "${MainActivity.TAG}----selectedRecordsArrayList is not null ${riqRecordsPresenter!!.selectedRecordsList.size}" )
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
            "${MainActivity.TAG}----selectedRecordsArrayList is not null ${MainActivity.mainInstance.selectedRecordsArrayList.size}" )
        if (MainActivity.mainInstance.selectedRecordsArrayList.size > 0) {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
                "${MainActivity.TAG}----selectedRecordsArrayList is not null ${MainActivity.mainInstance.selectedRecordsArrayList.size}" )
            for (r in recordsListing) {
                for (s in MainActivity.mainInstance.selectedRecordsArrayList) {
                    if (r.recordID == s.recordID) {
                        riqRecordsPresenter!!.selectedRecordsList.add(r)
                    }
                }
            }
        }
        // Writes the shared companion field. Other code that reaches recordsRecyclerView therefore
        // sees this fragment's list.
        recordsRecyclerView = v.findViewById(R.id.recycler_view)
        noRecordsTextView = v.findViewById(R.id.bottom_sheet_frame_no_data_tv)
        noRecordsDescriptionTV = v.findViewById(R.id.no_data_description)
        illustrationIcon = v.findViewById(R.id.illustration_icon)
        recordsRecyclerView?.isNestedScrollingEnabled = true
        recyclerViewParentLayout = v.findViewById(R.id.recycler_view_parent_layout)
        MainActivity.mainInstance.textviewCTAcreateRoute?.text =
            RIQStringsConstants.instance!!.CREATE_ROUTE
        MainActivity.mainInstance.textviewCTAaddToRoute?.text =
            RIQStringsConstants.instance!!.ADD_TO_ROUTE
        MainActivity.mainInstance.createRouteCTAroutes?.text =
            RIQStringsConstants.instance!!.CREATE_ROUTE
        historyView = v.findViewById<View>(R.id.search_history_list) as RecyclerView
        clearAll = v.findViewById<View>(R.id.clear_all) as TextView
        historyLayout = v.findViewById<View>(R.id.history_view) as LinearLayout
        clearAll?.text = RIQStringsConstants.instance!!.CLEAR_ALL
        // The adapter is built on the presenter, so the presenter must exist before this line.
        recordsRecyclerViewAdapter = RIQRecordsAdapter(riqRecordsPresenter!!)
        val recordsRecyclerViewLayoutManager = LinearLayoutManager(context)
        recordsRecyclerViewLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recordsRecyclerView!!.layoutManager = recordsRecyclerViewLayoutManager
        recordsRecyclerView!!.itemAnimator = DefaultItemAnimator()
        recordsRecyclerView!!.adapter = recordsRecyclerViewAdapter

        // An empty starting listing shows the empty state at once. NEAR_ME uses the nearby
        // message, and every other type uses the "you don't have any" message filled in with the
        // selected module's name.
        if (recordsListing.isEmpty()) {
            if (recordsType == RIQRecordTypeEnum.NEAR_ME.value) {
                handleNotifyListingChange(RIQStringsConstants.instance!!.NEARBY_NO_RECS_FOUND)
                RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - loadListFragment case 1 called for nearby-->")
            } else {
                RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - loadListFragment case 2 called for empty records -->")
                handleNotifyListingChange(
                    RIQStringsConstants.instance!!.getMessage(
                        RIQStringsConstants.instance!!.YOU_DONT_HAVE_ANY_RECORD,
                        MainPresenter.selectedModMenuItem.mainMenuItemName.toString()
                    ).toString()
                )
            }
        }
        // One-shot flag: the nearby pin is dropped at the long-press location, and the flag is
        // cleared so the pin is not added again on the next initViews.
        if (MainActivity.mainInstance.switchToExploreModule) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -fetchExploreRecordsSuccessCallback () refresh listing >  true--->")
            LongPressActionUtil.addNearByPinMarker(MainActivity.onLongPressLocation)
            MainActivity.mainInstance.switchToExploreModule = false
        }
        // A routes listing that opens with the sheet collapsed is lifted to half expanded, and the
        // sheet's bottom margin is reset first.
        if (recordsType == RIQRecordTypeEnum.ROUTES.value) {
            if (MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
                MainActivity.mainInstance.setBottomSheetBottomMargin(0)
                MainActivity.bottomSheetBehavior!!.state = (BottomSheetBehavior.STATE_HALF_EXPANDED)
            }
        }
        // for routes

        if (recordsType == RIQRecordTypeEnum.ROUTES.value && !MainActivity.mainInstance.isFilterBy && MainActivity.mainPresenter.isSelectedModuleRoutes() == true) {
            // Runs only for the routes listing outside filter mode while the routes module is
            // selected. It reserves bottom space so the create-route CTA does not cover the last
            // rows, shows that CTA, and hides the combined create/add layout and the lasso and
            // select-all buttons.
            setMarginBottom(MainActivity.mainInstance.resources.getDimension(R.dimen._47sdp).toInt())
            MainActivity.mainInstance.overAllCTARelativeLayout?.visibility = View.VISIBLE
            MainActivity.mainInstance.CTAlayoutRoutes!!.visibility = View.VISIBLE
            // The tint only shows whether a route action is allowed: the highlight colour when it
            // is, a muted colour when it is not. The click handler checks shouldAllowRouteAction()
            // again before doing anything.
            val createRoutebgColor = if (RoutesUtil.shouldAllowRouteAction(false)) ContextCompat.getColor(
                MainActivity.mainInstance, R.color.riqBlueHighlight
            ) else ContextCompat.getColor(
                MainActivity.mainInstance, R.color.createRoutebgColor
            )
            MainActivity.mainInstance.CTAlayoutRoutes?.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_create_routebg)
            MainActivity.mainInstance.CTAlayoutRoutes?.backgroundTintList =
                    ColorStateList.valueOf(createRoutebgColor)
            MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
            MainActivity.mainInstance.hideLassoAndSelectAllFabs()
            RouteIQLogger.log(0,RouteIQLogger.RIQ_API_FAIL, "<--- $TAG - listing  if Routes   hidelasso>")
            // Starts a new route from nothing: the selection is emptied, so the create-route
            // screen opens with no stops. The progress bar shown here is hidden by whichever
            // favourites callback runs.
            MainActivity.mainInstance.CTAlayoutRoutes?.setOnClickListener {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - createNewRouteLayout clicked  called --->")
                if (RoutesUtil.shouldAllowRouteAction()) {
                    RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - createNewRouteLayout clicked --->")
                    MainActivity.mainInstance.showProgressBar()
                    riqRecordsPresenter!!.selectedRecordsList.clear()
                    isAddToRoute = false
                    eventStartDate = null
                    // The favourites callback opens the create-route screen with the selection
                    // that was just cleared and no start date.
                    DataRepository().fetchFavouritePlacesRecords(
                        this,
                        MainPresenter.modulesMetaPresenter!!.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)!!,
                        Constants.FROM_INDEX_COUNT,
                        Constants.FAVORITE_PLACES_TO_INDEX_COUNT,
                        Constants.RECORD_FETCH_TYPE_ALL
                    )
                }
            }
        } else if (recordsType == Constants.ROUTES && MainActivity.mainInstance.isFilterBy) {
            // Filter mode on the routes type, compared here through Constants.ROUTES: all route
            // buttons and the reserved margin are removed so the search results use the full
            // height.
            setMarginBottom(0)
            MainActivity.mainInstance.overAllCTARelativeLayout?.visibility = View.GONE
            MainActivity.mainInstance.CTAlayoutRoutes!!.visibility = View.GONE
            MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        }

        // Filter mode means search mode. Pagination and the empty state are hidden, and the
        // history panel takes the list's place until a query is submitted.
        if (MainActivity.mainInstance.isFilterBy) {
            MainActivity.mainInstance.enablePagination(false)
            MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
            noRecordsTextView?.visibility = View.GONE
            noRecordsDescriptionTV?.visibility = View.GONE
            illustrationIcon?.visibility = View.GONE
            recordsRecyclerView!!.visibility = View.GONE
            historyLayout.visibility = View.VISIBLE
            // Focusing the search field fully expands the sheet. While the query is empty the list
            // stays hidden, so only the history is visible.
            MainActivity.mainInstance.routesSearchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
                    MainActivity.mainInstance.setBottomSheetBottomMargin(0)
                    RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - inputSearch setOnQueryTextFocusChangeListener  clicked b --->$hasFocus")
                    if (hasFocus) {
                        MainActivity.bottomSheetBehavior!!.state = (BottomSheetBehavior.STATE_EXPANDED)
                    }
                    if (MainActivity.mainInstance.routesSearchView.query.isEmpty()) {
                        recordsRecyclerView!!.visibility = View.GONE
                    }
                }

            // Uses the close button inside the appcompat SearchView. Clearing the query with
            // submit set to false sends no search. The history is shown even if notifying its
            // adapter throws.
            val closeBtn = MainActivity.mainInstance.routesSearchView.findViewById(R.id.search_close_btn) as ImageView
            closeBtn.setOnClickListener {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - closeBtn clicked --->")
                MainActivity.mainInstance.routesSearchView.setQuery("", false)
                try {
                    historyView!!.visibility = View.VISIBLE
                    historyView!!.adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    historyView!!.visibility = View.VISIBLE
                }

                recordsRecyclerView!!.visibility = View.GONE
            }
            // Opening with an empty query runs the close path once, so the screen starts out in
            // its history state.
            if (MainActivity.mainInstance.routesSearchView.query.isEmpty()) {
                closeBtn.performClick()
            }

            // One object both listens to the SearchView and receives the search results, so the
            // callbacks share closeBtn and the fragment's views.
            val searchListener =
                object : SearchView.OnQueryTextListener, DataSource.RecordsSearchCallback {
                    // No request is sent while typing. Empty text brings the history back, and any
                    // other text hides both the history and the list until the query is submitted.
                    override fun onQueryTextChange(newText: String): Boolean {
                        illustrationIcon?.visibility = View.INVISIBLE
                        noRecordsTextView?.visibility = View.INVISIBLE
                        if (TextUtils.isEmpty(newText)) {
                            recordsRecyclerView!!.visibility = View.GONE
                            historyLayout.visibility = View.VISIBLE
                            historyView?.visibility = View.VISIBLE
                            try {
                                showHistoryView()
                            } catch (e: Exception) {
                                RouteIQLogger.log(
                                    0,
                                    RouteIQLogger.RIQ_EXCEPTION,
                                    " --->" + MainActivity.TAG + "<---  onQueryTextChange() ~ showHistoryView() > ${e.message} --->"
                                )
                            }
                        } else {
                            historyLayout.visibility = View.GONE
                            recordsRecyclerView!!.visibility = View.GONE
                            currentTypedText = newText
                        }
                        noRecordsTextView?.visibility = View.GONE
                        return true
                    }

                    // Hides the keyboard and all result views, and shows the progress bar before
                    // the request. The matching callback hides it again.
                    override fun onQueryTextSubmit(query: String): Boolean {
                        historyView!!.visibility = View.GONE
                        recordsRecyclerView!!.visibility = View.GONE
                        noRecordsTextView!!.visibility = View.GONE
                        illustrationIcon?.visibility = View.INVISIBLE
                        noRecordsTextView?.visibility = View.INVISIBLE
                        AppUtil.hideKeyboard(MainActivity.mainInstance.routesSearchView, context!!)
                        MainActivity.mainInstance.routesSearchView.clearFocus()
                        closeBtn.visibility = View.GONE
                        MainActivity.mainInstance.showProgressBar()
                        // Only a non-empty query is saved to the history and sent to the server.
                        if (!TextUtils.isEmpty(query)) {
                            // History is kept most recent first. A repeated query is moved to the
                            // front rather than duplicated, and it takes the casing of the latest
                            // submit. Stored entries and the query are compared trimmed, but the
                            // untrimmed query is what gets stored.
                            if (!searchList!!.containsIgnoreCase(query.trim())) {
                                searchList?.add(0, query)
                                if (MainActivity.mainPresenter.isSelectedModuleRoutes() != null && MainActivity.mainPresenter.isSelectedModuleRoutes()!!) {
                                    // The list is persisted as JSON, for example
                                    // ["park", "main st"], which showHistoryView reads back with
                                    // JsonParser.
                                    SharedPrefUtil.put(
                                        Constants.SEARCH_HISTORY_ROUTE_MODULE,
                                        Gson().toJson(searchList)
                                    )
                                } else {
                                    SharedPrefUtil.put(
                                        Constants.SEARCH_HISTORY_OTHER_MODULES,
                                        Gson().toJson(searchList)
                                    )

                                }
                            } else {
                                // containsIgnoreCase has already found a match, so index is not -1
                                // here. For example, with ["park", "Main St"] and the query "main
                                // st", entry 1 is removed and the list becomes ["main st",
                                // "park"].
                                val index = indexOfIgnoreCase(searchList, query.trim())
                                searchList?.removeAt(index)
                                searchList?.add(0, query)
                                if (MainActivity.mainPresenter.isSelectedModuleRoutes() != null && MainActivity.mainPresenter.isSelectedModuleRoutes()!!) {
                                    SharedPrefUtil.put(
                                        Constants.SEARCH_HISTORY_ROUTE_MODULE,
                                        Gson().toJson(searchList)
                                    )
                                } else {
                                    SharedPrefUtil.put(
                                        Constants.SEARCH_HISTORY_OTHER_MODULES,
                                        Gson().toJson(searchList)
                                    )
                                }
                            }
                            historyView!!.adapter?.notifyDataSetChanged()

                            noRecordsTextView!!.text = ""

                            currentQuery = query
                            submitCount += 1
                            // Searches within the currently selected module and view. Results come
                            // back to recordsSearchSuccessCallBack or recordsSearchFailureCallBack
                            // on this same object.
                            DataRepository().searchRecordsWithAddress(
                                this as DataSource.RecordsSearchCallback,
                                MainPresenter.selectedModMenuItem.mainMenuItemID!!,
                                MainPresenter.selectedViewMenuItem.mainMenuItemID!!,
                                query, true
                            )
                        }
                        return true
                    }

                    // A response that arrives after the user has emptied the query is dropped,
                    // apart from hiding the progress bar, so it cannot cover the history view
                    // again.
                    override fun recordsSearchSuccessCallBack(
                        paginationTokenInfo_recordsListing:
                        Pair<PaginationTokenInfo, ArrayList<Records>>
                    ) {
                        val recordsList = paginationTokenInfo_recordsListing.second
                        MainActivity.mainInstance.hideProgressBar()
                        if (MainActivity.mainInstance.routesSearchView.query.length > 0) {
                            currentRecords = recordsList
                            RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - recordsSearchSuccessCallBack --->")
                            recordsRecyclerView!!.visibility = View.VISIBLE
                            historyLayout.visibility = View.GONE
                            if (recordsList.isNotEmpty()) {
                                // Diffs against the previous rows so the adapter gets item-level
                                // changes instead of a full rebind.
                                updateRecords(recordsList)

                                noRecordsTextView!!.visibility = View.GONE
                                recordsRecyclerView!!.visibility = View.VISIBLE
                                // The map is wiped and the record markers are reloaded through the
                                // main presenter after the list changes.
                                MainActivity.mainInstance.clearMap()
                                MainActivity.mainPresenter.reloadRecordMarkersOnMap()
                                MainActivity.mainInstance.setBottomSheetBottomMargin(0)
                                MainActivity.bottomSheetBehavior!!.state =
                                    (BottomSheetBehavior.STATE_HALF_EXPANDED)
                            } else {
                                // Both lists are cleared so handleNotifyListingChange sees an
                                // empty listing. FILTERBY_NO_RECS_FOUND makes it show
                                // NO_RESULTS_FOUND with the module illustration.
                                MainActivity.mainInstance.hideProgressBar()
                                currentRecords.clear()
                                recordsListing.clear()
                                handleNotifyListingChange(Constants.FILTERBY_NO_RECS_FOUND)
                            }
                            if (recordsType == RIQRecordTypeEnum.ROUTES.value) {
                                if (MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
                                    MainActivity.mainInstance.setBottomSheetBottomMargin(0)
                                    MainActivity.bottomSheetBehavior!!.state =
                                        (BottomSheetBehavior.STATE_HALF_EXPANDED)
                                }
                            }
                            MainActivity.mainInstance.hideProgressBar()
                        }
                    }

                    // A failed search is shown the same way as a search with no results, and is
                    // also ignored once the query has been emptied.
                    override fun recordsSearchFailureCallBack(apiErrorCode: ApiErrorCodes) {
                        MainActivity.mainInstance.hideProgressBar()
                        if (MainActivity.mainInstance.routesSearchView.query.length > 0) {
                            currentRecords.clear()
                            MainActivity.mainInstance.hideProgressBar()
                            recordsListing.clear()
                            handleNotifyListingChange(Constants.FILTERBY_NO_RECS_FOUND)

                            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - recordsSearchFailureCallBack apiErrorCode: $apiErrorCode --->")
                        }
                    }

                }
            MainActivity.mainInstance.routesSearchView.setOnQueryTextListener(searchListener)

            // The starting state follows the current query: the history with a cleared map when
            // the query is empty, otherwise the results list.
            if (MainActivity.mainInstance.routesSearchView.query.isEmpty()) {
                showHistoryView()
                MainActivity.mainInstance.clearMap()
            } else {
                historyLayout.visibility = View.GONE
                recordsRecyclerView!!.visibility = View.VISIBLE
            }

            // Ignored while the horizontal progress bar is visible. Otherwise it leaves filter
            // mode, restores the select-all colours and reloads the default listing.
            MainActivity.mainInstance.routesSeachBackButton.setOnClickListener {
                RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK, "<--- $TAG - routes search backbtn clicked")
                MainActivity.mainInstance.filterby_clicked = false
                try {
                    if (MainActivity.mainInstance.horizontalProgressBar != null && MainActivity.mainInstance.horizontalProgressBar?.visibility == View.VISIBLE) {
                        return@setOnClickListener
                    }
                    MainActivity.mainInstance.interChangeSelectAllFabColors(false)
                    MainActivity.mainInstance.isFilterBy = false
                    reloadDefaultRecords()
                } catch (e: Exception) {
                    RouteIQLogger.log(0,"RIQ_EXCEPTION", "<--- $TAG backbtn onclick - exception - $e ---> ")
                }
            }
        }
        // Create route from the current selection. Selections larger than the plan's stop limit
        // are rejected with a toast, and v is made unclickable until a favourites callback enables
        // it again.
        MainActivity.mainInstance.textviewCTAcreateRoute?.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,"<--- $TAG - create route button clicked --->")
            if (RoutesUtil.shouldAllowRouteAction()) {
                if (riqRecordsPresenter!!.selectedRecordsList.size > PlanUtil.getMaxStopsPerRouteValue()) {
                    ToastUtil.displayFailureMessage(RoutesUtil().getDisplayMessageForStopCountLimit())
                    return@setOnClickListener
                }
                MainActivity.mainInstance.isViewOnClickEnabled(v, false)
                MainActivity.mainInstance.showProgressBar()
                // Collects the start times of the selected records; records without one are
                // skipped. Collections.sort orders the strings as text, so the first entry is the
                // earliest only when all of them use one fixed-width format.
                var startDate: ArrayList<String> = ArrayList()
                try {
                    for (i in 0 until (riqRecordsPresenter!!.selectedRecordsList).size) {
                        val currentRecord = (riqRecordsPresenter!!.selectedRecordsList)[i]
                        if (currentRecord.start_datetime != null) {
                            startDate.add(currentRecord.start_datetime!!)
                        }
                    }
                } catch (e: Exception) {
                    RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- $TAG createRoute?.setOnClickListener - exception - $e --->")
                }
                // Marks this path as add to route for the favourites callback. A null
                // eventStartDate later makes loadCreateRouteFragment build a flexible route.
                isAddToRoute = true
                eventStartDate = if (startDate.isNotEmpty()) {
                    Collections.sort(startDate)
                    startDate[0]
                } else {
                    null
                }
                DataRepository().fetchFavouritePlacesRecords(
                    this,
                    MainPresenter.modulesMetaPresenter!!.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)!!,
                    Constants.FROM_INDEX_COUNT,
                    Constants.FAVORITE_PLACES_TO_INDEX_COUNT,
                    Constants.RECORD_FETCH_TYPE_ALL
                )
                // Restores the module submenu. handleNotifyListingChange only shows the empty
                // message when recordsListing is empty; otherwise it just refreshes the list.
                MainActivity.mainInstance.crmModulesSubmenuLayout.visibility=View.VISIBLE
                MainActivity.mainInstance.clearActionSubmenuLayout.visibility = View.GONE
                MainActivity.mainInstance.calendarSubmenuLayout.visibility = View.GONE
                handleNotifyListingChange(
                    RIQStringsConstants.instance!!.getMessage(
                        RIQStringsConstants.instance!!.YOU_DONT_HAVE_ANY_RECORD,
                        MainPresenter.selectedModMenuItem.mainMenuItemName.toString()
                    ).toString()
                )
            }
        }
        // Add the selection to an existing route. setSavedRoutes(true) is the flag
        // fetchRoutesRecordsSuccessCallback checks before it opens the saved-routes dialog.
        MainActivity.mainInstance.textviewCTAaddToRoute?.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,"<--- $TAG - add to route button clicked --->")
            if (RoutesUtil.shouldAllowRouteAction()) {
                if (riqRecordsPresenter!!.selectedRecordsList.size > PlanUtil.getMaxStopsPerRouteValue()) {
                    ToastUtil.displayFailureMessage(RoutesUtil().getDisplayMessageForStopCountLimit())
                    return@setOnClickListener
                }
                MainActivity.mainInstance.isViewOnClickEnabled(v, false)
                MainActivity.mainInstance.showProgressBar()
                MainActivity.mainPresenter.setSavedRoutes(true)
                val modulesList: HashMap<Long, ModulesMeta> =
                    MainPresenter.modulesMetaPresenter!!.allModules
                val moduleMetaValue =
                    MainPresenter.modulesMetaPresenter!!.getModId(Constants.DEF_MOD_ID_ROUTES)
                        ?.let { modulesList[it] }

                // The sortable fields of the routes module give the id and API name pairs that are
                // searched for the start-time field below.
                val sortedList_scheduled = MainPresenter.fieldsMetaPresenter!!
                    .getSortableFieldsFor(moduleMetaValue!!)
                for (fieldsMeta in sortedList_scheduled!!) {
                    selectedModuleSortIDList.add(fieldsMeta.ID!!)
                    selectedModuleSortNameList.add(fieldsMeta.apiName!!)
                }
                // sortID becomes the field id stored at the same position as
                // Constants.SORTBY_START_TIME, so routes can be sorted by start time.
                val selectedPosition = selectedModuleSortNameList.indexOf(
                    Constants.SORTBY_START_TIME
                )
                sortID = selectedModuleSortIDList[selectedPosition]
                try {
                    val list: ArrayList<ViewsMeta>? =
                        MainPresenter.viewsMetaPresenter.fetchViewMetaDataForModule(
                            null, MainPresenter.modulesMetaPresenter!!.getModId(Constants.DEF_MOD_ID_ROUTES)!!, false, true
                        )
                    // Prefers the upcoming-routes view among the permitted system views. filterID
                    // is only assigned here, never cleared, so once set it is kept for later
                    // clicks. If no view is permitted, indexing [0] throws and the catch below
                    // logs it and restores the screen.
                    if (list != null) {
                        //--- filter views of a module based on permitted View Systems ----//
                        val allowedViewsMetaList: List<ViewsMeta> = list
                            .filter {
                                Constants.PRESENT_ROUTE_SYS_NAME_VIEWSLIST.contains(it.systemName)
                            }
                        for (viewsMeta in allowedViewsMetaList) {
                            if (viewsMeta.systemName != null && viewsMeta.systemName == Constants.RIQ_VIEW_UPCOMING_ROUTES_SYSTEM_NAME) {
                                filterID = viewsMeta.viewId!!
                                filterName = viewsMeta.viewName
                            }
                        }
                        if (filterID == null) {
                            filterID = allowedViewsMetaList[0].viewId
                            filterName = allowedViewsMetaList[0].viewName
                        }

                        // Routes are requested sorted by start time, earliest first, starting at
                        // FROM_INDEX_COUNT and capped at MODULES_MAX_LIMIT.
                        val sortBy_asc = Constants.SORT_BY_ORDER_ASCENDING
                        DataRepository().fetchRouteRecords(
                            this,
                            MainPresenter.modulesMetaPresenter!!.getModId(Constants.DEF_MOD_ID_ROUTES)!!,
                            Constants.FROM_INDEX_COUNT,
                            Constants.MODULES_MAX_LIMIT,
                            filterID!!,
                            sortID!!, sortBy_asc
                        )
                    } else {
                        // With no view list, the progress bar is hidden and clicks are enabled
                        // again, so the screen does not stay locked.
                        RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- $TAG addToRoute?.setOnClickListener - exception --->")
                        MainActivity.mainInstance.hideProgressBar()
                        MainActivity.mainInstance.isViewOnClickEnabled(v, true)
                    }
                } catch (e: Exception) {
                    RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- $TAG addToRoute?.setOnClickListener - exception --->")
                    MainActivity.mainInstance.hideProgressBar()
                    MainActivity.mainInstance.isViewOnClickEnabled(v, true)
                }
            }
        }

    }

    /**
     * Pops the top entry off the activity's back stack.
     */
    fun closeFragment() {
        // Runs the pop at once instead of queueing it. With no attached activity the safe call
        // does nothing.
        activity?.supportFragmentManager?.popBackStackImmediate()
    }

    /**
     * Handles the notification of listing changes.
     * should be called on UI thread only
     *
     * @param message The message to be displayed.
     */
    override fun handleNotifyListingChange(message: String) {
        // The whole refresh is posted to the UI thread and skipped if the activity is finishing or
        // destroyed. The adapter is always notified. The empty state is shown only when
        // recordsListing is empty and message is not empty; otherwise the else branch shows the
        // list. For example, FILTERBY_NO_RECS_FOUND with no records shows NO_RESULTS_FOUND with
        // the illustration.
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,"<--- $TAG -CFlow handleNotifyListingChange  --->")
        try {
            val currentActivity: FragmentActivity? = activity
            if (currentActivity != null ) {
                if (currentActivity.isFinishing || currentActivity.isDestroyed) {
                    RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,"<--- $TAG -CFlow notifyDataSetChanged called handleNotifyListingChange currentActivity is finished  --->")
                } else {
                    currentActivity.runOnUiThread {
                        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,"<--- $TAG -CFlow notifyDataSetChanged called handleNotifyListingChange  --->")
                        recordsRecyclerViewAdapter?.notifyDataSetChanged()
                        RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - CFlow notifyDataSetChanged called ${recordsListing.size}, message: ->$message")
                        if (recordsListing.isEmpty() && message.isNotEmpty()) {
                            // The map is cleared for every empty message except the nearby one,
                            // and it is kept while a switch to the explore module is pending.
                            if (message != RIQStringsConstants.instance!!.NEARBY_NO_RECS_FOUND) {
                                if (!MainActivity.mainInstance.switchToExploreModule) {
                                    RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - CFlow notifyDataSetChanged 1 called , message: ->$message")
                                    MainActivity.mainInstance.clearMap(true)
                                }
                                RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - CFlow notifyDataSetChanged 2 called message: ->$message")
                            }
                            // moduleName is null when no module id is selected. The branches below
                            // unwrap it with !!, so they rely on a module being selected.
                            val moduleName: String? = if (MainPresenter.selectedModMenuItem.mainMenuItemID != null) MainPresenter.selectedModMenuItem.mainMenuItemName as String else null
                            noRecordsTextView?.visibility = View.VISIBLE
                            noRecordsDescriptionTV?.visibility = View.GONE
                            // Only the three known empty messages show the illustration and a
                            // text. Any other message hides all of the empty-state views.
                            if (message.contains(RIQStringsConstants.instance!!.getMessage(
                                    RIQStringsConstants.instance!!.YOU_DONT_HAVE_ANY_RECORD,
                                    MainPresenter.selectedModMenuItem.mainMenuItemName.toString()
                                )) || message.contains(RIQStringsConstants.instance!!.NEARBY_NO_RECS_FOUND) || message.contains(Constants.FILTERBY_NO_RECS_FOUND)){
                                illustrationIcon?.visibility = View.VISIBLE
                                if (message.contains(RIQStringsConstants.instance!!.NEARBY_NO_RECS_FOUND)) {
                                    noRecordsTextView?.text = RIQStringsConstants.instance!!.NEARBY_NO_RECS_FOUND
                                } else if (message.contains(Constants.FILTERBY_NO_RECS_FOUND)) {
                                    noRecordsTextView?.text = RIQStringsConstants.instance!!.NO_RESULTS_FOUND
                                } else {
                                    // The routes and favourite-places modules use the module empty
                                    // message and hide the description. Explore depends on how
                                    // many views are selected, and any other module uses the
                                    // module empty message.
                                    if (MainActivity.mainPresenter.isSelectedModuleRoutes() != null && MainActivity.mainPresenter.isSelectedModuleRoutes()!!) {
                                        noRecordsTextView?.text = RIQStringsConstants.instance!!.getMessage(RIQStringsConstants.instance!!.EMPTY_MESSAGE_MODULE, moduleName!!)
                                        noRecordsDescriptionTV?.visibility = View.GONE
                                    } else if(MainActivity.mainPresenter.isSelectedModuleFavouritePlaces() != null && MainActivity.mainPresenter.isSelectedModuleFavouritePlaces()!!) {
                                        noRecordsTextView?.text = RIQStringsConstants.instance!!.getMessage(RIQStringsConstants.instance!!.EMPTY_MESSAGE_MODULE, moduleName!!)
                                        noRecordsDescriptionTV?.visibility = View.GONE
                                    } else if (MainActivity.mainPresenter.isSelectedModuleExplore() != null && MainActivity.mainPresenter.isSelectedModuleExplore()!!) {
                                        // With exactly one explore view selected, the message
                                        // names that view's module. With more than one, a generic
                                        // text is used.
                                        if (MainActivity.explorePresenter.exploreSelectedViewsList.size == 1) {
                                            noRecordsTextView?.text = RIQStringsConstants.instance!!.getMessage(RIQStringsConstants.instance!!.SINGLE_MODULE_EMPTY_MESSAGE,
                                                MainPresenter.modulesMetaPresenter!!.getModuleFor(MainActivity.explorePresenter.exploreSelectedViewsList[0])!!.moduleName!!
                                            )
                                        } else {
                                            noRecordsTextView?.text = RIQStringsConstants.instance!!.MULTIPLE_MODULES_EMPTY_MESSAGE
                                        }
                                    } else {
                                        noRecordsTextView?.text = RIQStringsConstants.instance!!.getMessage(RIQStringsConstants.instance!!.EMPTY_MESSAGE_MODULE, moduleName!!)
                                    }
                                }
                                MainActivity.mainInstance.bottomsheetRecordListingFrame.visibility = View.VISIBLE

                                if (illustrationIcon != null) {
                                    illustrationIcon?.setImageResource(MainPresenter.modulesMetaPresenter.getIllustrationIcon(MainPresenter.selectedModMenuItem.mainMenuItemID!!))
                                }
                                recordsRecyclerView?.visibility = View.GONE
                                MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.VISIBLE
                            } else {
                                illustrationIcon?.visibility = View.INVISIBLE
                                noRecordsTextView?.visibility = View.INVISIBLE
                                noRecordsDescriptionTV?.visibility = View.INVISIBLE
                            }
                            // Applied in every empty-state case, whichever text was chosen.
                            MainActivity.mainInstance.bottomsheetRecordListingFrame.background = MainActivity.mainInstance
                                .getDrawable(R.drawable.riq_bg_icon_without_corner_radius)
                        } else {
                            RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - notifyDataSetChanged called else ")
                            noRecordsTextView?.visibility = View.INVISIBLE
                            recordsRecyclerView?.visibility = View.VISIBLE
                            illustrationIcon?.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG notifyDataSetChanged()  - exception - $e --->")
        }
    }

    /**
     * Updates the search records
     *
     * @param newData The data for updating records.
     */
    fun updateRecords(newData: List<Records>) {
        // The diff is computed while recordsListing still holds the old rows. calculateDiff
        // finishes before returning, so clearing and replacing the list afterwards is safe.
        // Updates are dispatched only after the replacement, so the adapter binds the new rows.
        val result = DiffUtil.calculateDiff(RecordsDiffCallback(recordsListing, newData))
        recordsListing.clear()
        recordsListing = ArrayList(newData)
        RouteIQLogger.log(0,"RIQ_FLOW","<--- $TAG CFlow updateRecords in Recordlisting - to avoid exception - diffutil --->")
        result.dispatchUpdatesTo(recordsRecyclerViewAdapter!!)
    }

    /**
     * Shows the history view.
     */
    fun showHistoryView() {
        // If neither module's history key is stored, the panel is hidden and nothing is loaded.
        // The history replaces the list only in filter mode with no records selected in the
        // activity.
        try {
            if (SharedPrefUtil.getString(Constants.SEARCH_HISTORY_OTHER_MODULES) == null && SharedPrefUtil.getString(Constants.SEARCH_HISTORY_ROUTE_MODULE) == null) {
               historyLayout.visibility = View.GONE
            } else {
                if (MainActivity.mainInstance.selectedRecordsArrayList.isEmpty() && MainActivity.mainInstance.isFilterBy) {
                    historyLayout.visibility = View.VISIBLE
                    recordsRecyclerView!!.visibility = View.GONE
                    clearAll!!.visibility = View.VISIBLE
                } else {
                    historyLayout.visibility = View.GONE
                    recordsRecyclerView!!.visibility = View.VISIBLE
                    clearAll!!.visibility = View.GONE
                }

                // The presenter and this fragment then share one list instance, which the history
                // adapter built below reads through the presenter.
                riqRecordsPresenter?.searchHistoryItems = searchList
                searchHistoryName = if (MainActivity.mainPresenter.isSelectedModuleRoutes() != null && MainActivity.mainPresenter.isSelectedModuleRoutes()!!) {
                    SharedPrefUtil.getString(Constants.SEARCH_HISTORY_ROUTE_MODULE)
                } else {
                    SharedPrefUtil.getString(Constants.SEARCH_HISTORY_OTHER_MODULES)
                }
                // The saved JSON array is merged into searchList, skipping entries already present
                // when compared trimmed and ignoring case. For example, ["Park"] merged with
                // ["park","Main"] gives ["Park","Main"]. A missing or non-array value ends in the
                // catch, and the history adapter is not set in that case.
                val parser = JsonParser()

                try {
                    val jArray: JsonArray = parser.parse(searchHistoryName) as JsonArray
                    for (i in 0 until jArray.size()) {
                        if (!searchList!!.any { it.trim().equals(jArray[i].asString.trim(), ignoreCase = true) }) {
                            searchList!!.add(jArray[i].asString)
                        }
                    }
                    historyView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    historyView!!.adapter = RIQSearchHistoryAdapter(riqRecordsPresenter!!)
                } catch (e: Exception) {
                    RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- $TAG showHistoryView() JsonParser - exception - $e --->")
                }

                // Clear all empties the memory list and the presenter's list, and removes only the
                // current module's saved key. The other module's history stays stored.
                clearAll!!.setOnClickListener { v: View? ->
                    try {
                        searchList?.clear()
                        riqRecordsPresenter?.searchHistoryItems?.clear()
                        historyView!!.adapter?.notifyDataSetChanged()
                        historyLayout.visibility = View.VISIBLE
                        recordsRecyclerView!!.visibility = View.GONE
                        clearAll!!.visibility = View.GONE
                        if (MainActivity.mainPresenter.isSelectedModuleRoutes() != null && MainActivity.mainPresenter.isSelectedModuleRoutes()!!) {
                            SharedPrefUtil.removeSharedPrefrences(Constants.SEARCH_HISTORY_ROUTE_MODULE)
                        } else {
                            SharedPrefUtil.removeSharedPrefrences(Constants.SEARCH_HISTORY_OTHER_MODULES)
                        }
                    } catch (e: Exception) {
                        RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- $TAG showHistoryView() clearAll clicked - exception - $e --->")
                    }
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- $TAG showHistoryView()  - exception - $e --->")
        }
        // Runs after every path, so an empty history never leaves a blank panel showing.
        if (searchList!!.isEmpty()) {
            historyLayout.visibility = View.GONE
        }
    }

    /**
     * Matching ignores case and the entries' surrounding spaces.
     */
    fun Collection<String>.containsIgnoreCase(item: String): Boolean {
        // Only the entries are trimmed here, so callers trim the item themselves, as
        // onQueryTextSubmit does.
        return this.firstOrNull { it.trim().equals(item, ignoreCase = true) } != null
    }

    /**
     * Returns the first entry that equals text once trimmed, ignoring case, or -1 if none does. A
     * null list makes the cast throw instead of returning -1.
     */
    fun indexOfIgnoreCase(searchList: ArrayList<String>?, text: String?): Int {
        val size = searchList?.size as Int
        for (i in 0 until size) {
            if (searchList!![i].trim().equals(text, ignoreCase = true)) {
                return i
            }
        }
        return -1
    }

    /**
     * Reloads the default records.
     */
    fun reloadDefaultRecords() {
        // Leaves search mode: the sheet returns to half expanded, the module submenu replaces the
        // search submenu, and this fragment hides its history, empty state and list. The new
        // records come from mainPresenter.fetchRecords.
        MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        MainActivity.mainInstance.crmModulesSubmenuLayout.visibility=View.VISIBLE
        MainActivity.mainInstance.routeSearchSubmenuLayout.visibility = View.GONE
        MainActivity.mainInstance.calendarSubmenuLayout.visibility = View.GONE
        historyLayout.visibility = View.GONE
        illustrationIcon?.visibility = View.INVISIBLE
        noRecordsTextView?.visibility = View.INVISIBLE
        noRecordsDescriptionTV?.visibility = View.INVISIBLE
        if (recordsRecyclerView != null) recordsRecyclerView!!.visibility = View.GONE

        MainActivity.mainPresenter.fetchRecords()
    }

    /**
     * Called when the fetch routes records API call is successful.
     *
     * @param paginationTokenInfo_routesAPIResponseList The pagination info and the list of routes records.
     */
    override fun fetchRoutesRecordsSuccessCallback(
        paginationTokenInfo_routesAPIResponseList:
        Pair<PaginationTokenInfo, ArrayList<Records>>
    ) {
        // The pagination token is stored on the main presenter. Each selected record is rebuilt
        // with new HashMap instances for its info and stop customisation, so adding or removing
        // map entries in the dialog does not change the selection's maps. The map values
        // themselves are shared.
        MainActivity.mainPresenter.paginationTokenInfo = paginationTokenInfo_routesAPIResponseList.first
        val routesAPIResponseList = paginationTokenInfo_routesAPIResponseList.second
        riqSavedRoutesDialogFragment = RIQSavedRoutesDialogFragment()
        //Saved Routes List & Records for Add to Route
        savedRoutesList.clear()
        savedRoutesList.addAll(routesAPIResponseList)
        val recordsList: ArrayList<Records> = ArrayList()
        recordsList.clear()

        for (i in riqRecordsPresenter!!.selectedRecordsList) {
            val currentRecord = i
            val deepCopyRecord =
                Records(currentRecord.recordID, currentRecord.recordName, currentRecord.moduleId)
            deepCopyRecord.recordInfos =
                HashMap(currentRecord.recordInfos)
            deepCopyRecord.routeStopCustomizationInfoHashMap = HashMap(currentRecord.routeStopCustomizationInfoHashMap)
            deepCopyRecord.lat = currentRecord.lat
            deepCopyRecord.lon = currentRecord.lon
            deepCopyRecord.address = currentRecord.address
            // The end time is copied only together with a start time.
            if (currentRecord.start_datetime != null) {
                deepCopyRecord.start_datetime = currentRecord.start_datetime
                deepCopyRecord.end_datetime = currentRecord.end_datetime
            }

            recordsList.add(deepCopyRecord)
        }
        val data = Bundle()
        data.putSerializable(Constants.ADD_RECORD_OBJECT, recordsList)
        data.putSerializable(Constants.SAVED_ROUTES_LIST, savedRoutesList)
        // filterID, sortID and filterName are unwrapped here, so the add-to-route click must have
        // set all three before this callback runs.
        data.putLong(Constants.FILTER_ID_ARG, filterID!!)
        data.putLong(Constants.SORT_ID_ARG, sortID!!)
        data.putString(Constants.SAVED_ROUTES_FILTER_NAME_ARG, filterName!!)
        data.putLong(
            Constants.MODULE_ID_KEY,
            MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!
        )
        riqSavedRoutesDialogFragment?.arguments = data
        val gson = Gson()
        val json: String = gson.toJson(savedRoutesList)
        SharedPrefUtil.put(Constants.DEF_SAVED_ROUTE_RECORDS, json)

        // Opens the dialog only when no dialog with its tag is already attached and the
        // saved-routes flag from the add-to-route click is set. The throwaway instances are
        // created only to read TAG.
        if((parentFragmentManager.findFragmentByTag(RIQSavedRoutesDialogFragment().TAG)==null) && MainActivity.mainPresenter.isSavedRoutes()) {
            riqSavedRoutesDialogFragment?.show(
                parentFragmentManager,
                RIQSavedRoutesDialogFragment().TAG
            )
        }
        // Re-enables the clicks that the add-to-route button turned off.
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)
    }

    /**
     * Called when the fetch records API call fails.
     *
     * @param apiErrorCode The error code.
     */
    override fun fetchRoutesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        // On failure the progress bar is hidden and clicks are enabled again; no dialog is shown.
        MainActivity.mainInstance.hideProgressBar()
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -fetchRoutesRecordsFailureCallback() > apiErrorCode $apiErrorCode -->")
    }

    /**
     * Handles the list fragment FABs when the expanded state is half.
     */
    fun halfExpStateFabsHandling() {
        // In long-click mode or with an activity-wide selection, the list keeps the 47sdp bottom
        // margin, and the CTA visibility is refreshed only when something is selected. Otherwise
        // only the routes module outside filter mode refreshes its CTAs.
        try {
            val listFragment = MainActivity.mainPresenter.listFragment
            if (listFragment!!.riqRecordsPresenter!!.isLongClicked || MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
                MainActivity.mainPresenter.listFragment!!.setMarginBottom(
                    MainActivity.mainInstance.resources.getDimension(R.dimen._47sdp).toInt()
                )
                if (MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
                    riqRecordsPresenter?.updateCTAVisibilityActions()
                }
                val p = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                p.bottomMargin =
                    resources.getDimension(R.dimen.record_list_page_fabs_bottom_margin).toInt()
                p.gravity = Gravity.CENTER
            } else {
                if (MainActivity.mainPresenter.isSelectedModuleRoutes() != null && MainActivity.mainPresenter.isSelectedModuleRoutes()!!
                    && !MainActivity.mainInstance.isFilterBy
                ) {
                    riqRecordsPresenter?.updateCTAVisibilityActions()
                    val p = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    p.bottomMargin = resources.getDimension(R.dimen.record_list_page_fabs_bottom_margin).toInt()
                    p.gravity = Gravity.CENTER
                }
            }
        }catch (e: Exception){
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG halfExpStateFabsHandling() - exception - $e ---> ")
        }
    }

    /**
     * Handles the list fragment FABs when the expanded state is full
     *
     */
    fun fullExpStateFabsHandling(){
        // Matches the half-expanded handling, except that the routes branch also sets the 47sdp
        // bottom margin before refreshing its CTAs.
        try {
            val listFragment = MainActivity.mainPresenter.listFragment
            if (listFragment!!.riqRecordsPresenter!!.isLongClicked || MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
                MainActivity.mainPresenter.listFragment!!.setMarginBottom(
                    MainActivity.mainInstance.resources.getDimension(R.dimen._47sdp).toInt()
                )
                if (!MainActivity.mainInstance.selectedRecordsArrayList.isEmpty()) {
                    riqRecordsPresenter?.updateCTAVisibilityActions()
                }
                val p = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                p.bottomMargin =
                    resources.getDimension(R.dimen._10sdp).toInt()
                p.gravity = Gravity.BOTTOM
            } else {
                if (MainActivity.mainPresenter.isSelectedModuleRoutes() != null && MainActivity.mainPresenter.isSelectedModuleRoutes()!!
                    && !MainActivity.mainInstance.isFilterBy
                ) {
                    MainActivity.mainPresenter.listFragment!!.setMarginBottom(
                        MainActivity.mainInstance.resources.getDimension(R.dimen._47sdp).toInt()
                    )
                    riqRecordsPresenter?.updateCTAVisibilityActions()
                    RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,"<-- $TAG fullExpStateFabsHandling -> if routes outerCTACreateAndAddToRoutesLayout gone() showBothButtons indirect -->")
                    val p = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    p.bottomMargin =
                        resources.getDimension(R.dimen._10sdp).toInt()
                    p.gravity = Gravity.BOTTOM
                }
            }
        }catch (e: Exception){
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG fullExpStateFabsHandling() - exception - $e ---> ")
        }

    }

    /**
     * Lifecycle callback for Fragment.onStart().
     */
    override fun onStart() {
        // The explore module uses its own peek height. With records showing, NEAR_ME shows the
        // nearby count without pagination. Outside filter mode, the reports and explore modules
        // change neither control, and any other module turns pagination on.
        super.onStart()
        try {
            if (MainActivity.mainPresenter.isSelectedModuleExplore() != null && MainActivity.mainPresenter.isSelectedModuleExplore()!!) {
                MainActivity.mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_explore).toInt())
            } else {
                MainActivity.mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium).toInt())
            }
            MainActivity.mainInstance.calendarSubmenuLayout.visibility = View.GONE
            MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.VISIBLE
            MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.VISIBLE
            if (recordsListing.isNotEmpty()) {
                if (recordsType == RIQRecordTypeEnum.NEAR_ME.value) {
                    MainActivity.mainInstance.enablePagination(false)
                    MainActivity.mainInstance.enableNearPaginationCountVisibility(true)
                } else if (MainActivity.mainInstance != null) {
                    if (!MainActivity.mainInstance.isFilterBy) {
                        if (MainActivity.mainPresenter.isSelectedModuleReports() != null && MainActivity.mainPresenter.isSelectedModuleReports()!!
                        ) {
                        } else if (MainActivity.mainPresenter.isSelectedModuleExplore() != null && MainActivity.mainPresenter.isSelectedModuleExplore()!!
                        ) {
                        } else if (MainActivity.mainPresenter.isSelectedModuleExplore() != null && MainActivity.mainPresenter.isSelectedModuleExplore()!! && !MainActivity.mainInstance.addToRouteFromRecordDetails) {
                            MainActivity.mainInstance.enableNearPaginationCountVisibility(true)
                        } else {
                            MainActivity.mainInstance.enablePagination(true)
                        }
                    }
                }
            } // for empty display do nothing

        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<---  onStart() ~ if recordListing not empty hide/show pagination - exception - ${e.message} --->"
            )
        }
    }

    /**
     * Lifecycle callback for Fragment.onStop().
     */
    override fun onStop() {
        // Turns off the control onStart may have turned on: the nearby count for NEAR_ME,
        // pagination for every other type.
        super.onStop()
        if (recordsType == RIQRecordTypeEnum.NEAR_ME.value) {
            MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
        } else {
            MainActivity.mainInstance.enablePagination(false)
        }
    }


    /**
     * Sets the margin bottom of the recycler view parent layout.
     *
     * @param marginBottom The margin bottom value.
     */
    fun setMarginBottom(marginBottom: Int) {
        // Changes the existing layout params in place. With no parent layout yet, nothing happens.
        try {
            if (recyclerViewParentLayout != null) {
                val params = recyclerViewParentLayout!!.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 0, marginBottom)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- $TAG setMarginBottom() - exception -$marginBottom ${Unit} ---> ")
        }
    }


    /**
     * Loads the CreateRouteFragment with the given parameters.
     *
     * @param isAddToRoute isAddToRoute.
     * @param startDate startDate.
     * @param selectedRecordsList selectedRecordsList
     * @param favPlaceArrayList favPlaceArrayList
     */
    fun loadCreateRouteFragment(
        isAddToRoute: Boolean,
        startDate: String?,
        selectedRecordsList: ArrayList<Records>,
        favPlaceArrayList:ArrayList<Records>
    ) {
        // The create-route fragment stored on the main presenter is reused, so a route already
        // being edited is kept. Its arguments are replaced on every call. The selection is also
        // saved as RESET_RECORDS JSON, and the current user becomes the route owner.
        DateTimeUtil.init()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- loadCreateRouteFragment start()  ")
        RouteIQLogger.log(0, "loadCreateRouteFragment","<--- ${DateTimeUtil.getUserTimeZoneID()} ${TimeZone.getTimeZone(DateTimeUtil.getUserTimeZoneID())}() } ---> ")
        val sdf = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)
        sdf.timeZone = DateTimeUtil.getUserTimeZone()
        val calendar= DateTimeUtil.getCalenderInstance()
        var timeStamp = 0L
        //create a new/ user already created fragment - Check if a CreateRouteFragment already exists, else create a new one
        val createRouteFragment: RIQCreateRouteFragment
        if(MainActivity.mainPresenter.createRouteFragment!=null ){
            createRouteFragment = MainActivity.mainPresenter.createRouteFragment!!
        }else{
            createRouteFragment = RIQCreateRouteFragment()
            MainActivity.mainPresenter.createRouteFragment= createRouteFragment
        }
        val data = Bundle()
        data.putLong(Constants.MODULE_ID_KEY, MainPresenter.selectedModMenuItem.mainMenuItemID!!)
        data.putString(Constants.MODULE_NAME_KEY,MainPresenter.selectedModMenuItem.mainMenuItemName)
        data.putString(Constants.ACTION_TYPE,Constants.ADD)
        data.putSerializable(Constants.ADD_RECORD_OBJECT, selectedRecordsList)
        createRouteFragment.arguments = data
        val gson = Gson()
        val json: String = gson.toJson(selectedRecordsList)
        SharedPrefUtil.put(Constants.RESET_RECORDS, json)
        createRouteFragment.routeOwnerID = AppUtil.userID.toLong()
        createRouteFragment.routeOwnerName = AppUtil.userName

        var cHour: Int
        var cMin: Int
        // A start date gives a scheduled route starting Constants.HR_IN_MILLIS before the earliest
        // event start. Without one, the route is flexible and starts HR_IN_MILLIS after the
        // current time. Either way, the hour and minute come from the shifted calendar.
        if (startDate != null) {
            RouteIQLogger.log(0, "loadCreateRouteFragment", "<--- $TAG startDate() --${DateTimeUtil.getUserTimeZone()} ---> ")
            val resultTimeInMilli: Long = DateTimeUtil.getMilliSecondsFromDate(startDate, Constants.API_DATETIME_FORMAT)
            calendar.timeInMillis = resultTimeInMilli-Constants.HR_IN_MILLIS
            cHour = DateTimeUtil.getHourOfDayFromCalender(calendar)
            cMin = DateTimeUtil.getMinsFromCalender(calendar)
            createRouteFragment.timeString = sdf.format(calendar.timeInMillis).toString()
            createRouteFragment.routeType = Constants.SCHEDULED
            SharedPrefUtil.put(Constants.ROUTE_TYPE_ARG, Constants.SCHEDULED)
            createRouteFragment.dateString = DateTimeUtil.formattedDate(calendar)
            createRouteFragment.defaultStartDate = DateTimeUtil.formattedDateWithoutDay(calendar)
        } else {
            RouteIQLogger.log(0, "loadCreateRouteFragment","<--- ${DateTimeUtil.getUserTimeZoneID()} ${TimeZone.getTimeZone(DateTimeUtil.getUserTimeZoneID())}() } ---> ")
            createRouteFragment.routeType = Constants.FLEXIBLE
            SharedPrefUtil.put(Constants.ROUTE_TYPE_ARG, Constants.FLEXIBLE)
            calendar.add(Calendar.MILLISECOND,Constants.HR_IN_MILLIS)
            cHour = DateTimeUtil.getHourOfDayFromCalender(calendar)
            cMin = DateTimeUtil.getMinsFromCalender(calendar)
            createRouteFragment.timeString = sdf.format(calendar.timeInMillis).toString()
            createRouteFragment.dateString = DateTimeUtil.formattedDate(calendar)
        }
        createRouteFragment.startHours = cHour
        createRouteFragment.startMins = cMin
        createRouteFragment.selectedDateMonth = DateTimeUtil.getMonth(calendar)
        createRouteFragment.selectedDateYear = DateTimeUtil.getYear(calendar)
        createRouteFragment.selectedDay = DateTimeUtil.getDate(calendar)
        createRouteFragment.favPlaceList = favPlaceArrayList

        // The date is rebuilt as a day-month-year string with the month value increased by one.
        // For example, day 5, month value 2 and year value Y give "5-3-Y". It is then combined
        // with the start hour and minute and stored in seconds.
        val dd = createRouteFragment.selectedDay
        val mm = createRouteFragment.selectedDateMonth!!.toInt() + 1
        val yy = createRouteFragment.selectedDateYear
        val s = "$dd-$mm-$yy"
        val d = DateTimeUtil.getFormattedDateFromTime(s, cHour, cMin)
        createRouteFragment.selected_starttime = DateTimeUtil.getSecondsFromMillis  (d.time)
        // These come from the last successful favourites callback. The failure callback does not
        // reset them.
        createRouteFragment.isOriginAvailable = defOrigin!!
        createRouteFragment.isDestinationAvailable = defDestination!!
        createRouteFragment.originObject = originObject
        createRouteFragment.destinationObject = destinationObject
        val gson2 = Gson()
        val json2: String = gson2.toJson(originObject)
        val json3: String = gson2.toJson(destinationObject)
        // The origin, the destination and their flags are saved alongside RESET_RECORDS.
        SharedPrefUtil.put(Constants.RESET_ORIGIN, json2)
        SharedPrefUtil.put(Constants.RESET_DESTINATION,json3)
        SharedPrefUtil.put(Constants.IS_ORIGIN_AVAILABLE_ARG,defOrigin!!)
        SharedPrefUtil.put(Constants.IS_DESTINSTION_AVAILABLE_ARG,defDestination!!)
        //create new fragment is shown
        val tx = MainActivity.mainInstance.supportFragmentManager.beginTransaction()
        // Replaces the content of the bottom-sheet frame and adds the change to the back stack, so
        // Back returns to this listing.
        tx.replace(R.id.records_listing_bottom_sheet_frame, (createRouteFragment as Fragment), "RIQCreateRouteFragment").addToBackStack("RIQCreateRouteFragment").commit()

    }

    fun showToastMessageForNotMappableRecords(notMappableRecsCount: Int) {
        if (notMappableRecsCount <= 1) {
            val moduleName = if (MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.moduleSingularName != null) {
                MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.moduleSingularName
            } else {
                MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.moduleName!!
            }
        }
    }
    /**
     * Resets the default points, then fills origin and destination from favourites flagged as
     * default start or end. If several are flagged, JSONObject.put overwrites the keys, so the
     * last one in map order wins. The selection is copied into a new list before the create-route
     * screen opens.
     */
    override fun fetchFavouritePlacesRecordsSuccessCallback(
        moduleId: Long?,
        allFavouritePlaceRecordDetailedHashmap: LinkedHashMap<Long, Records>
    ) {
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG -hey  fetchFavouritePlaceRecordsSuccessCallback()  ${allFavouritePlaceRecordDetailedHashmap.size}")
        MainActivity.mainInstance.hideProgressBar()
        val favPlaceArrayList = ArrayList<Records>()
        defOrigin=false
        defDestination=false
        originObject = JSONObject()
        destinationObject = JSONObject()
        for ((_, value) in allFavouritePlaceRecordDetailedHashmap) {
            favPlaceArrayList.add(value)

            if (value.defStartPointStatus) {
                defOrigin = true
                originObject.put(Constants.RECORD_ID, value.recordID)
                originObject.put(Constants.MODULE_ID, value.moduleId)
                originObject.put(Constants.REC_NAME, value.recordName)
                originObject.put(Constants.LAT,  value.lat)
                originObject.put(Constants.LON,  value.lon)
            }
            if (value.defEndPointStatus) {
                defDestination = true
                destinationObject.put(Constants.RECORD_ID, value.recordID)
                destinationObject.put(Constants.MODULE_ID, value.moduleId)
                destinationObject.put(Constants.REC_NAME, value.recordName)
                destinationObject.put(Constants.LAT, value.lat)
                destinationObject.put(Constants.LON, value.lon)
            }
        }
        val selectedRecordsList = ArrayList<Records>()
        selectedRecordsList.addAll(riqRecordsPresenter!!.selectedRecordsList)
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- fetchFavouritePlaceRecordsSuccessCallback()  eventStartDate --> $eventStartDate")
        // Both branches open the create-route screen. The null branch passes null explicitly,
        // giving a flexible route.
        if(eventStartDate!=null){
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- fetchFavouritePlaceRecordsSuccessCallback()  loading create route with event start date --> $eventStartDate")
            loadCreateRouteFragment(
                isAddToRoute,
                eventStartDate,
                selectedRecordsList,
                favPlaceArrayList
            )

        }else{
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- fetchFavouritePlaceRecordsSuccessCallback()  loading create route with event start date --> $eventStartDate")
            loadCreateRouteFragment(
                isAddToRoute,
                null,
                selectedRecordsList,
                favPlaceArrayList
            )
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- fetchFavouritePlaceRecordsSuccessCallback()  end ")
        }

        MainActivity.mainInstance.isViewOnClickEnabled(view, true)

    }

    /**
     * On failure the create-route screen still opens with the same selection, but with no
     * favourite places. The default points stay as they were.
     */
    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        MainActivity.mainInstance.hideProgressBar()
        val favPlaceArrayList = ArrayList<Records>()
        val selectedRecordsList = ArrayList<Records>()
        selectedRecordsList.addAll(riqRecordsPresenter!!.selectedRecordsList)
        if(eventStartDate!=null){
            loadCreateRouteFragment(
                isAddToRoute,
                eventStartDate,
                selectedRecordsList,
                favPlaceArrayList
            )
        }else{
            loadCreateRouteFragment(
                isAddToRoute,
                null,
                selectedRecordsList,
                favPlaceArrayList
            )
        }
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -fetchFavouritePlaceRecordsFailureCallback()   ")
    }

    /**
     * Lifecycle callback for Fragment.onDestroy().
     */
    override fun onDestroy() {
        // Clears the selection only for a NEAR_ME list that was created in nearby mode after
        // nearby mode has been switched off.
        super.onDestroy()
        if (recordsType == RIQRecordTypeEnum.NEAR_ME.value && isNearBy && !MainActivity.isNearby()) {
            isNearBy = false
            riqRecordsPresenter?.clearSelection()
        }
    }

    /**
     * Handles the action when the Route Owner Filter is clicked.
     * This function is invoked when user click Route Owner Filter from RIQRecordsSubMenuView.
     *
     */
    fun routeOwnerFilterClickAction() {
        // If no route owners are cached yet, they are fetched first; otherwise the owner filter
        // opens straight away.
        RouteIQLogger.log(0,  RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - routeOwnerFilterClickAction called --->")
        if (MainActivity.mainPresenter.routeOwnersArrayList.isEmpty()) {
            riqRecordsPresenter?.fetchUsers()
        } else {
            riqRecordsPresenter?.openRouteOwnerFilterFragment()
        }
    }

    /**
     * Handles the action when the Route Owner Filter is closed.
     * This function is invoked when user click the cross mark in the Route Owner Filter Fragment
     *
     * @param refreshCall Boolean flag indicating whether to refresh the records or not
     */
    fun routeOwnerFilterCloseAction(refreshCall: Boolean) {
        // Undoes the owner filter: it restores the search button's opacity, clears the selected
        // owner id and resets the filter button. With refreshCall, the range count is reset before
        // every record fetch type is reloaded.
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - routeOwnerFilterCloseAction called --->")
        MainActivity.mainInstance.filterby_button_layout?.alpha = 1.0f
        MainActivity.mainPresenter.selectedOwnerFilterId = null
        MainActivity.mainInstance.route_owner_filter?.changeDefaultState(SubMenuButtonType.NORMAL)
        if (refreshCall) {
            MainActivity.mainPresenter.resetRangeCount()
            MainActivity.mainPresenter.fetchRecordsForAllRecordFetchTypes()
        }
    }

    /**
     *Disable certain elements when the user clicks the filter button while the filter is active
     */
    fun checkAndDisableRouteSearchButton() {
        // Dims the search button while an owner filter is active. routeOwnerFilterCloseAction
        // restores full opacity.
        if (MainActivity.mainPresenter.selectedOwnerFilterId != null) {
            MainActivity.mainInstance.filterby_button_layout?.alpha = 0.5f
        }
    }

    /**
     * Shows or hides the progress bar.
     *
     * This function is to show or hide the progress bar before making APi call.
     * When true, the progress bar is shown and button clicks are disabled; when false,
     * the progress bar is hidden and button clicks are enabled.
     *
     * @param show A boolean indicating whether to show (true) or hide (false) the progress bar.
     */
    fun showOrHideProgressBar(show: Boolean) {
        // Shows or hides the progress bar together with blocking or restoring clicks through the
        // main presenter, so the two states always change at the same time.
        if (show) {
            MainActivity.mainInstance.showProgressBar()
            MainActivity.mainPresenter.toggleClickOnAPICall(false)
        } else {
            MainActivity.mainInstance.hideProgressBar()
            MainActivity.mainPresenter.toggleClickOnAPICall(true)
        }
    }

    /**
     * Gets the SavedRoutes instance
     */

    fun getSavedRoutesFragmentInstanceFromRecordsListing(): RIQSavedRoutesDialogFragment? {
        // The dialog instance created by the last fetchRoutesRecordsSuccessCallback, or whatever
        // the setter stored.
        return riqSavedRoutesDialogFragment
    }

    /**
     * Sets the SavedRoutes instance
     */
    fun setSavedRoutesFragmentInstanceFromRecordsListing(newSavedRoutesFragmentInstance: RIQSavedRoutesDialogFragment?) {
        // Replaces the stored dialog reference, including with null.
        riqSavedRoutesDialogFragment = newSavedRoutesFragmentInstance
    }

}
