/*
 * Shows saved route records in a tall bottom sheet. The user can search them, switch the route
 * view, add the chosen records to a planned route, or start a new route from them. The first list
 * comes from the fragment arguments. A typed query is debounced by a Timer and then sent to
 * DataRepository.searchRecords. A change of view arrives as an EventBus Bundle and triggers
 * fetchRouteRecords, whose result is cached as JSON under DEF_SAVED_ROUTE_RECORDS;
 * showDefaultRecords reads that cache back whenever the query is cleared. Creating a route first
 * fetches favourite places to find default origin and destination, then builds
 * RIQCreateRouteFragment. savedRoutesList is the shared state that each path clears or refills
 * before it notifies the adapter.
 */
package com.zoho.riq.routes.view

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.MainMenuItemsFragment
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQSavedRoutesAdapter
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.presenter.RIQSavedRoutesPresenter
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import kotlin.Pair
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import java.util.TimeZone

/**
 * The fragment passes itself as the callback for the three repository calls it makes: record
 * search, route record fetch and favourite places fetch.
 */
class RIQSavedRoutesDialogFragment :
    RoundedBottomSheetDialogFragment(),
    DataSource.RecordsSearchCallback,
    DataSource.GetRoutesRecordsCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack {
    /**
     * Starts as the list from the arguments. It is later replaced by search results, fetched view
     * records or the cached default records, and each query change empties it first.
     */
    var savedRoutesList: ArrayList<Records> = ArrayList()
    var itemClickListener: MainMenuItemClickListener? = null
    var recyclerView: RecyclerView? = null
    var routesSearchView: SearchView? = null
    var noDataLayout: RelativeLayout? = null
    var overallSavedRoutesLayout: RelativeLayout? = null
    var progressBar: ProgressBar? = null
    /**
     * Id of the route view in use. It scopes both searchRecords and fetchRouteRecords, and
     * onResultReceived overwrites it when another view is chosen.
     */
    var filterID: Long? = null
    var modID: Long? = null
    var filterName: String? = null
    var sortID: Long? = null
    var noRoutesTv: TextView? = null
    /**
     * Holds at most one pending debounced search, because processRegSearch cancels the previous
     * timer before it creates a new one.
     */
    var timer: Timer? = null
    var query: String? = null
    var createRouteCTA: TextView? = null
    var addToRouteCTA: TextView? = null
    var riqSavedRoutesPresenter: RIQSavedRoutesPresenter? = null
    lateinit var routeViewTv: TextView
    lateinit var backBtn: ImageView
    /**
     * Records handed in under ADD_RECORD_OBJECT. Their start times set the route schedule, and the
     * list itself goes to the create-route fragment.
     */
    var selectedList: ArrayList<Records>? = null
    /**
     * Earliest start_datetime among selectedList, found by string sort. It stays null while none
     * of the records carries one.
     */
    var eventStartDate: String? = null
    /**
     * The default origin and destination flags and JSON objects are rebuilt by the favourite
     * places success callback. They keep their earlier values when that fetch fails.
     */
    var defOrigin: Boolean? = false
    var defDestination: Boolean? = false
    var originObject: JSONObject = JSONObject()
    var destinationObject: JSONObject = JSONObject()
    var isAddToRoute: Boolean = false
    var createRouteFrgmnt: RIQCreateRouteFragment? = null
    /**
     * Resolved once, when the instance is constructed, from the module metadata for the routes
     * module. routeModuleNameArr supplies the lowercased name used in the search hint.
     */
    val routeModule = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES))
    val routeModuleNameArr = arrayOf(routeModule?.moduleName.toString().lowercase())

    val TAG = "RIQSavedRoutesDialogFragment"
    /**
     * The height is set in the show listener because the dialog's bottom sheet container is only
     * available once the dialog is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { setDialogHeight(it as BottomSheetDialog) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The arguments must carry the selected records, the saved list, filter id, sort id and
        // module id. Each is cast to a non-null type, so each one has to be present; only the
        // filter name may be null.
        val view = inflater.inflate(R.layout.riq_saved_routes_page, container, false)
        selectedList = MainActivity.mainInstance.getBundleValues(
            arguments,
            Constants.ADD_RECORD_OBJECT
        ) as ArrayList<Records>
        savedRoutesList =
            MainActivity.mainInstance.getBundleValues(arguments, Constants.SAVED_ROUTES_LIST)
                as ArrayList<Records>
        filterID = MainActivity.mainInstance.getBundleValues(arguments, Constants.FILTER_ID_ARG) as Long
        sortID = MainActivity.mainInstance.getBundleValues(arguments, Constants.SORT_ID_ARG) as Long
        modID = MainActivity.mainInstance.getBundleValues(arguments, Constants.MODULE_ID_KEY) as Long
        filterName = MainActivity.mainInstance.getBundleValues(
            arguments,
            Constants.SAVED_ROUTES_FILTER_NAME_ARG
        ) as String?
        MainActivity.mainInstance.hideProgressBar()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (dialog as? com.google.android.material.bottomsheet.BottomSheetDialog)?.behavior?.state =
            BottomSheetBehavior.STATE_EXPANDED
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(
            this,
            view,
            applyBottomPadding = true
        )
        initViews(view)
        disableBottomSheetDraggableBehavior()
    }

    fun initViews(view: View) {
        recyclerView = view.findViewById<RecyclerView>(R.id.saved_routes_recycler_view)!!
        routesSearchView = view.findViewById<SearchView>(R.id.routes_search_view)!!
        progressBar = view.findViewById<ProgressBar>(R.id.saved_route_progressBar)!!
        noRoutesTv = view.findViewById<TextView>(R.id.no_routes_found)!!
        noDataLayout = view.findViewById<RelativeLayout>(R.id.no_data_layout)!!
        overallSavedRoutesLayout =
            view.findViewById<RelativeLayout>(R.id.overall_saved_routes_layout)!!
        createRouteCTA = view.findViewById<TextView>(R.id.create_route)!!
        addToRouteCTA = view.findViewById<TextView>(R.id.add_to_route)!!
        routeViewTv = view.findViewById<TextView>(R.id.routeViewTv)
        backBtn = view.findViewById(R.id.savedRoutesBackBtn)

        // The presenter must be created before setAdapterToRecyclerView, which dereferences it
        // with !!.
        riqSavedRoutesPresenter = RIQSavedRoutesPresenter(this)
        val moduleName =
            MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES))?.moduleName
        routesSearchView!!.queryHint =
            RIQStringsConstants.instance.getMessage(
                RIQStringsConstants.instance.SEARCH_MODULE_BY_NAME,
                routeModuleNameArr
            )
        noRoutesTv!!.text =
            RIQStringsConstants.instance.getMessage(
                RIQStringsConstants.instance.YOU_DONT_HAVE_ANY_RECORD,
                arrayOf(moduleName.toString())
            ).toString()
        addToRouteCTA?.text = RIQStringsConstants.instance.ADD_TO_ROUTE
        createRouteCTA?.text = RIQStringsConstants.instance.CREATE_ROUTE
        routeViewTv.text = filterName
        // When route actions are not allowed, both CTAs only get the disabled tint. Their click
        // handlers still run but return early through shouldAllowRouteAction(true).
        if (!RoutesUtil.shouldAllowRouteAction(false)) {
            val color = ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.disabledBlueColorCTA
                )
            )
            createRouteCTA?.backgroundTintList = color
            createRouteCTA?.alpha = 1.0f
            addToRouteCTA?.backgroundTintList = color
            addToRouteCTA?.alpha = 1.0f
        }
        setAdapterToRecyclerView()

        // An empty initial list shows the no-data state with the create CTA. Otherwise only the
        // add-to-route CTA is offered.
        if (savedRoutesList.isEmpty()) {
            showNoDataTV()
        } else {
            addToRouteCTA?.visibility = View.VISIBLE
            createRouteCTA?.visibility = View.GONE
        }

        val closeButton = this.routesSearchView!!.findViewById(R.id.search_close_btn) as ImageView
        // The close button resets the query, clears the selection to -1 (no route chosen) and
        // empties the list. It then restores the cached default records rather than refetching
        // them.
        closeButton.setOnClickListener {
            routesSearchView!!.setQuery("", false)
            routesSearchView!!.clearFocus()
            AppUtil.hideKeyboard(routesSearchView!!, requireContext())
            savedRoutesList.clear()
            riqSavedRoutesPresenter!!.selectedPosition = -1
            recyclerView!!.adapter!!.notifyDataSetChanged()
            recyclerView!!.visibility = View.GONE
            addToRouteCTA?.visibility = View.GONE
            createRouteCTA?.visibility = View.GONE
            showDefaultRecords()
        }
        val searchEditId =
            this.routesSearchView!!.findViewById(R.id.search_src_text) as TextView
        // Removes the search text field's padding.
        searchEditId.setPadding(0, 0, 0, 0)
        routesSearchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every text change drops the current list and selection. Empty text restores the
            // cached defaults at once, while any other text goes through the debounced search.
            // Returning false leaves the SearchView's own handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    savedRoutesList.clear()
                    addToRouteCTA?.visibility = View.GONE
                    createRouteCTA?.visibility = View.GONE
                    riqSavedRoutesPresenter!!.selectedPosition = -1
                    showDefaultRecords()
                } else {
                    savedRoutesList.clear()
                    riqSavedRoutesPresenter!!.selectedPosition = -1
                    addToRouteCTA?.visibility = View.GONE
                    createRouteCTA?.visibility = View.GONE
                    noDataLayout!!.visibility = View.GONE
                    processRegSearch(newText)
                }
                return false
            }
        })

        // Builds the view picker from the routes module's views, keeping only those whose
        // systemName is in PRESENT_ROUTE_SYS_NAME_VIEWSLIST.
        routeViewTv.setOnClickListener {
            val modViewsMeta =
                MainPresenter.viewsMetaPresenter.fetchViewMetaDataForModule(
                    null,
                    modID!!,
                    false,
                    true
                )

            val views = modViewsMeta!!.filter {
                Constants.PRESENT_ROUTE_SYS_NAME_VIEWSLIST.contains(it.systemName)
            }

            val viewNameArr = views.map {
                it.viewName!!
            }
            val viewsIdArr = views.map {
                it.viewId!!
            }
            val riqViewsFragment = MainMenuItemsFragment()
            val viewsArr = ArrayList<MainMenuItem>()
            // Ids and names are paired by index. This relies on both lists coming from the same
            // filtered views list, in the same order.
            for (i in 0 until viewsIdArr.size) {
                viewsArr.add(
                    MainMenuItem(
                        viewsIdArr[i],
                        viewNameArr[i],
                        Constants.MAIN_MENU_ITEM_TYPE_VIEWS
                    )
                )
            }
            riqViewsFragment.isSavedRoutes = true
            // existingItemId lets the picker mark the view that is currently applied.
            riqViewsFragment.existingItemId = filterID
            val viewBundle = Bundle()
            viewBundle.putSerializable(
                com.zoho.riq.util.Constants.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY,
                viewsArr
            )
            riqViewsFragment.arguments = viewBundle
            // The picker is shown only if no fragment with its tag is already attached, so
            // repeated taps do not stack copies.
            if (parentFragmentManager.findFragmentByTag(MainMenuItemsFragment.TAG) == null) {
                riqViewsFragment.show(
                    parentFragmentManager,
                    MainMenuItemsFragment.TAG
                )
            }
        }

        backBtn.setOnClickListener {
            closeBottomSheet()
        }
        addToRouteCTA?.setOnClickListener {
            if (!RoutesUtil.shouldAllowRouteAction(true)) return@setOnClickListener
            // A selectedPosition of -1 means no route is chosen. A chosen route must also have
            // PLANNED status before its waypoints can be updated.
            val selectedPosition = riqSavedRoutesPresenter?.selectedPosition
            if (selectedPosition == -1) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.SELECT_ANY_ROUTE)
            } else {
                val routeStatus = riqSavedRoutesPresenter?.selectedRouteStatus
                if (routeStatus != RouteStatus.PLANNED.value) {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ADD_TO_ROUTE_SUPPORT_ONLY_FOR_PLANNED)
                    return@setOnClickListener
                }
                progressBar?.visibility = View.VISIBLE
                // Clicks on the sheet are disabled while the update runs, and the progress bar is
                // shown.
                MainActivity.mainInstance.isViewOnClickEnabled(view, false)
                riqSavedRoutesPresenter!!.updateRoute(Constants.REC_WAYPOINT_ACTION_ADD)
            }
        }
        createRouteCTA?.setOnClickListener {
            if (!RoutesUtil.shouldAllowRouteAction(true)) return@setOnClickListener
            // Collects the start times of the selected records. A selected list that is null or
            // otherwise faulty is caught and logged, and the loop keeps whatever times it gathered
            // before the failure.
            val arr = ArrayList<String>()
            try {
                for (i in selectedList!!.indices) {
                    if (selectedList!![i].start_datetime != null) {
                        arr.add(selectedList!![i].start_datetime!!)
                    }
                }
            } catch (ex: Exception) {
                RouteIQLogger.log(
                    0,
                    "RIQ_EXCEPTION",
                    "<--- $TAG - exception - $ex --->"
                )
            }
            isAddToRoute = true
            // After a plain string sort the first entry is taken as the earliest, which holds only
            // for fixed-width, largest-unit-first datetime strings. When arr is empty,
            // eventStartDate keeps its previous value.
            if (arr.isNotEmpty()) {
                arr.sort()
                eventStartDate = arr[0]
            }
            progressBar?.visibility = View.VISIBLE
            MainActivity.mainInstance.isViewOnClickEnabled(view, false)
            val dataRepository = DataRepository()
            // Both the success and the failure callback of this fetch continue to
            // loadCreateRouteFragment. The fetch only decides whether default origin and
            // destination are filled in.
            dataRepository.fetchFavouritePlacesRecords(
                this,
                MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)!!,
                Constants.FROM_INDEX_COUNT,
                Constants.FAVORITE_PLACES_TO_INDEX_COUNT,
                Constants.RECORD_FETCH_TYPE_ALL
            )
        }
    }


    /**
     * Clears the main presenter's saved-routes flag before dismissing the sheet.
     */
    fun closeBottomSheet() {
        MainActivity.mainPresenter.setSavedRoutes(false)
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host implements MainMenuItemClickListener; otherwise
        // it stays null.
        if (context is MainMenuItemClickListener) {
            itemClickListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        itemClickListener = null
    }

    /**
     * Dismisses the sheet and pops the back stack up to and including the entry named
     * RIQRecordDetailsFragment.
     */
    fun closeRecordDetailsPage() {
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG--> closeRecordDetailsPage - called --->"
        )
        dismiss()
        MainActivity.mainInstance.supportFragmentManager.popBackStack(
            "RIQRecordDetailsFragment",
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    fun setAdapterToRecyclerView() {
        // Requires riqSavedRoutesPresenter to be set already; the adapter is built around it.
        val adapter = RIQSavedRoutesAdapter(riqSavedRoutesPresenter!!)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView!!.layoutManager = linearLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = adapter
    }

    /**
     * Searches the routes module within the current filterID. The results arrive in
     * recordsSearchSuccessCallBack or recordsSearchFailureCallBack.
     */
    fun searchRoutes(query: String) {
        recyclerView!!.visibility = View.GONE
        showProgress()
        addToRouteCTA?.visibility = View.GONE
        createRouteCTA?.visibility = View.GONE
        val dataRepository = DataRepository()
        dataRepository.searchRecords(
            this, MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!,
            filterID, query
        )
    }

    /**
     * Restores the list that fetchRoutesRecordsSuccessCallback last cached. Any exception while
     * reading, parsing or using the cache ends in the no-data state.
     */
    fun showDefaultRecords() {
        try {
            recyclerView!!.visibility = View.VISIBLE
            noDataLayout!!.visibility = View.GONE
            hideProgress()
            savedRoutesList.clear()

            val fetchedItems = SharedPrefUtil.getString(Constants.DEF_SAVED_ROUTE_RECORDS)
            val gson = Gson()
            val type = object : TypeToken<ArrayList<Records?>?>() {}.type
            // savedRoutesList is reassigned to a new list object here, unlike the other paths,
            // which clear and refill it.
            savedRoutesList = gson.fromJson(fetchedItems, type)

            if (savedRoutesList.isNotEmpty()) {
                addToRouteCTA?.visibility = View.VISIBLE
                addToRouteCTA?.alpha =
                    if (RoutesUtil.shouldAllowRouteAction(false)) 0.5f else 1.0f
                createRouteCTA?.visibility = View.GONE
            } else {
                showNoDataTV()
            }
            recyclerView!!.adapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- showDefaultRecords() ~  recyclerView!!.adapter  not null  >   $e --->"
            )
            showNoDataTV()
        }
    }

    /**
     * Replaces the initial empty-module message with NO_RESULTS_FOUND. It still offers the create
     * CTA, so the selected records can go into a new route when no route matches.
     */
    fun showNoDataTV() {
        noRoutesTv!!.text = RIQStringsConstants.instance.NO_RESULTS_FOUND
        noDataLayout!!.visibility = View.VISIBLE
        recyclerView!!.visibility = View.GONE
        addToRouteCTA!!.visibility = View.GONE
        createRouteCTA!!.visibility = View.VISIBLE
        hideProgress()
    }

    override fun recordsSearchSuccessCallBack(paginationTokenInfo_recordsListing: Pair<PaginationTokenInfo, ArrayList<Records>>) {
        val recordslisting = paginationTokenInfo_recordsListing.second
        val searchQuery: CharSequence = routesSearchView!!.query
        // A response that arrives after the query was cleared is ignored, so a late search result
        // cannot overwrite the restored default records.
        if (searchQuery.isNotEmpty()) {
            recyclerView!!.visibility = View.VISIBLE
            try {
                if (recordslisting.size != 0) {
                    hideProgress()
                    noDataLayout!!.visibility = View.GONE
                    createRouteCTA!!.visibility = View.GONE
                    addToRouteCTA?.visibility = View.VISIBLE
                    addToRouteCTA?.alpha =
                        if (RoutesUtil.shouldAllowRouteAction(false)) 0.5f else 1.0f
                    savedRoutesList.clear()
                    savedRoutesList.addAll(recordslisting)
                    recyclerView!!.adapter!!.notifyDataSetChanged()
                } else {
                    showNoDataTV()
                }
            } catch (e: Exception) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_EXCEPTION,
                    " --->$TAG<--- recordsSearchSuccessCallBack() ~  recordListing >  recyclerView!!.adapter  not null  >   $e --->"
                )
            }
        }
    }

    override fun recordsSearchFailureCallBack(apiErrorCode: ApiErrorCodes) {
        AppUtil.hideKeyboard(routesSearchView!!, requireContext())
        hideProgress()
        val searchQuery: CharSequence = routesSearchView!!.query
        // The no-data state is shown only while a query is still typed. With an empty query the
        // default records already on screen stay.
        if (searchQuery.isNotEmpty()) {
            showNoDataTV()
        }
    }

    /**
     * Turns off clicks on the fragment's view. hideProgress turns them back on, so every
     * showProgress needs a matching hideProgress on both the success and the failure path.
     */
    fun showProgress() {
        noDataLayout!!.visibility = View.GONE
        addToRouteCTA!!.visibility = View.GONE
        createRouteCTA!!.visibility = View.GONE
        progressBar!!.visibility = View.VISIBLE
        MainActivity.mainInstance.isViewOnClickEnabled(view, false)
    }

    fun hideProgress() {
        progressBar!!.visibility = View.GONE
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // Cancels any pending debounced search so it cannot run against a destroyed view.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Registered from onStart to onStop, so onResultReceived is delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sets the sheet to 97% of the screen height, for example 1940 px on a 2000 px screen.
     * skipCollapsed stops it from resting at a collapsed height when it is hidden.
     */
    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        val parentLayout = bottomSheetDialog.findViewById<FrameLayout?>(
            com.zoho.riq.R.id.design_bottom_sheet
        )
        val behavior = BottomSheetBehavior.from(parentLayout!!)
        behavior.skipCollapsed = true
        val layoutParams = parentLayout.layoutParams
        val layoutParamsHeight = (resources.displayMetrics.heightPixels * 0.97).toInt()
        layoutParams?.height = layoutParamsHeight
        parentLayout.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Delivered on the main thread with the new view's name and id. filterID!! and sortID!! below
     * require both to be non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultReceived(result: Bundle) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG - onResultReceived() -  $result --->"
        )
        routeViewTv.text = result.get(Constants.SAVED_ROUTES_FILTER_NAME_ARG) as String?
        filterID = result.get(Constants.SAVED_ROUTES_FILTER_ID_ARG) as Long?
        addToRouteCTA?.visibility = View.GONE
        createRouteCTA?.visibility = View.GONE
        // Clearing the query can fire the listener's empty-text branch, which restores the cached
        // defaults. showProgress and hiding the list come after it, so the loading state stays
        // until the fetch answers.
        routesSearchView!!.setQuery("", false)
        showProgress()
        recyclerView?.visibility = View.GONE
        // Fetches up to MODULES_MAX_LIMIT route records of the chosen view from FROM_INDEX_COUNT,
        // in ascending order by sortID.
        DataRepository().fetchRouteRecords(
            this,
            MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!,
            Constants.FROM_INDEX_COUNT, Constants.MODULES_MAX_LIMIT, filterID!!,
            sortID!!, Constants.SORT_BY_ORDER_ASCENDING
        )
    }

    override fun fetchRoutesRecordsSuccessCallback(paginationTokenInfo_routesAPIResponseList: Pair<PaginationTokenInfo, ArrayList<Records>>) {
        hideProgress()
        savedRoutesList.clear()
        // A new view's list invalidates any previous selection.
        riqSavedRoutesPresenter?.selectedPosition = -1
        val recordsList = paginationTokenInfo_routesAPIResponseList.second
        if (recordsList.size != 0) {
            noDataLayout!!.visibility = View.GONE
            createRouteCTA!!.visibility = View.GONE
            recyclerView!!.visibility = View.VISIBLE
            addToRouteCTA?.visibility = View.VISIBLE
            addToRouteCTA?.alpha = if (RoutesUtil.shouldAllowRouteAction(false)) 0.5f else 1.0f
            savedRoutesList.addAll(recordsList)
            // Caches the fetched list as JSON so that clearing a later search brings back this
            // view's records.
            val json = Gson().toJson(savedRoutesList)
            SharedPrefUtil.put(Constants.DEF_SAVED_ROUTE_RECORDS, json)
            recyclerView!!.adapter!!.notifyDataSetChanged()
        } else {
            savedRoutesList.clear()
            showNoDataTV()
            MainActivity.mainInstance.hideProgressBar()
            // An empty result removes the cache, so later calls to showDefaultRecords show the
            // no-data state.
            SharedPrefUtil.removeSharedPrefrences(Constants.DEF_SAVED_ROUTE_RECORDS)
        }
    }

    override fun fetchRoutesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        hideProgress()
        MainActivity.mainInstance.hideProgressBar()
        showNoDataTV()
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -  fetchRoutesRecordsFailureCallback < apiErrorCode < " + apiErrorCode
        )
        // A failed fetch also drops the cache, so the previous view's records are not restored.
        SharedPrefUtil.removeSharedPrefrences(Constants.DEF_SAVED_ROUTE_RECORDS)
    }

    /**
     * Configures RIQCreateRouteFragment with the selected module, the ADD action, the selected
     * records and the current user as owner. RESET_* snapshots of the records, origin, destination
     * and their flags are stored in SharedPrefUtil, then the sheet is swapped for the create-route
     * page.
     */
    fun loadCreateRouteFragment(
        isAddToRoute: Boolean,
        startDate: String?,
        selectedRecordsList: ArrayList<Records>
    ) {
        val timeFormat = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)
        var calendar = DateTimeUtil.getCalenderInstance()
        var selectedTime: Long? = 0
        createRouteFrgmnt = RIQCreateRouteFragment()
        val bundle = Bundle()
        bundle.putLong(Constants.MODULE_ID_KEY, MainPresenter.getSelectedModMenuItem().mainMenuItemID!!)
        bundle.putString(
            Constants.MODULE_NAME_KEY,
            MainPresenter.getSelectedModMenuItem().mainMenuItemName
        )
        bundle.putString(Constants.ACTION_TYPE, Constants.ADD)
        bundle.putSerializable(
            Constants.ADD_RECORD_OBJECT,
            selectedRecordsList
        )
        createRouteFrgmnt?.arguments = bundle
        val gson = Gson()
        val json = gson.toJson(selectedRecordsList)
        SharedPrefUtil.put(Constants.RESET_RECORDS, json)
        createRouteFrgmnt!!.routeOwnerID = AppUtil.userID.toLong()
        createRouteFrgmnt!!.routeOwnerName = AppUtil.userName
        // With an event start time, the route is SCHEDULED to begin HR_IN_MILLIS before the
        // earliest event, and the time is formatted in the user's time zone. defaultStartDate is
        // set only in this branch.
        if (startDate != null) {
            calendar = DateTimeUtil.getCalenderInstance()
            timeFormat.timeZone = DateTimeUtil.getUserTimeZone()
            calendar.timeInMillis =
                DateTimeUtil.getMilliSecondsFromDate(
                    startDate,
                    Constants.API_DATETIME_FORMAT
                ) - Constants.HR_IN_MILLIS
            createRouteFrgmnt!!.startHours = DateTimeUtil.getHourOfDayFromCalender(calendar)
            createRouteFrgmnt!!.startMins = DateTimeUtil.getMinsFromCalender(calendar)
            createRouteFrgmnt!!.timeString = timeFormat.format(calendar.timeInMillis).toString()
            createRouteFrgmnt!!.routeType = Constants.SCHEDULED
            SharedPrefUtil.put(Constants.ROUTE_TYPE_ARG, Constants.SCHEDULED)
            createRouteFrgmnt!!.dateString = DateTimeUtil.formattedDate(calendar)
            createRouteFrgmnt!!.defaultStartDate =
                DateTimeUtil.formattedDateWithoutDay(calendar)
        } else {
            // Without a start time, the route is FLEXIBLE and starts HR_IN_MILLIS after the
            // current time.
            timeFormat.timeZone = TimeZone.getTimeZone(
                DateTimeUtil.getUserTimeZoneID()
            )
            calendar = DateTimeUtil.getCalenderInstance()
            calendar.add(Calendar.MILLISECOND, Constants.HR_IN_MILLIS)
            createRouteFrgmnt!!.startHours = DateTimeUtil.getHourOfDayFromCalender(calendar)
            createRouteFrgmnt!!.startMins = DateTimeUtil.getMinsFromCalender(calendar)
            createRouteFrgmnt!!.timeString = timeFormat.format(calendar.timeInMillis).toString()
            createRouteFrgmnt!!.routeType = Constants.FLEXIBLE
            SharedPrefUtil.put(Constants.ROUTE_TYPE_ARG, Constants.FLEXIBLE)
            createRouteFrgmnt!!.dateString = DateTimeUtil.formattedDate(calendar)
        }
        // Day, month and year are read from whichever calendar the branch above left, so they
        // match the start time just computed.
        createRouteFrgmnt!!.selectedDateMonth = DateTimeUtil.getMonth(calendar)
        createRouteFrgmnt!!.selectedDateYear = DateTimeUtil.getYear(calendar)
        createRouteFrgmnt!!.selectedDay = DateTimeUtil.getDate(calendar)
        // Month is zero-based in Calendar, hence the +1 for the day-month-year string
        selectedTime = DateTimeUtil.getSecondsFromMillis(
            DateTimeUtil.getFormattedDateFromTime(
                "${createRouteFrgmnt!!.selectedDay}-${createRouteFrgmnt!!.selectedDateMonth!! + 1}-${createRouteFrgmnt!!.selectedDateYear}",
                createRouteFrgmnt!!.startHours!!,
                createRouteFrgmnt!!.startMins!!
            ).time
        )
        createRouteFrgmnt!!.selected_starttime = selectedTime
        // Both flags start as false and are only ever set to true or false, so these !! are
        // non-null in every case shown.
        createRouteFrgmnt!!.isOriginAvailable = defOrigin!!
        createRouteFrgmnt!!.isDestinationAvailable = defDestination!!
        createRouteFrgmnt!!.originObject = originObject
        createRouteFrgmnt!!.destinationObject = destinationObject
        val originJSON = gson.toJson(originObject)
        val destinationJSON = gson.toJson(destinationObject)
        SharedPrefUtil.put(Constants.RESET_ORIGIN, originJSON)
        SharedPrefUtil.put(Constants.RESET_DESTINATION, destinationJSON)
        SharedPrefUtil.put(Constants.IS_ORIGIN_AVAILABLE_ARG, defOrigin!!)
        SharedPrefUtil.put(Constants.IS_DESTINSTION_AVAILABLE_ARG, defDestination!!)
        if (createRouteFrgmnt != null) {
            // The sheet is closed first. The create fragment then replaces
            // records_listing_bottom_sheet_frame and is pushed onto the back stack under its own
            // name, so back returns from it.
            this.closeBottomSheet()
            MainActivity.mainInstance.supportFragmentManager.beginTransaction().replace(
                R.id.records_listing_bottom_sheet_frame,
                createRouteFrgmnt!!, "RIQCreateRouteFragment"
            ).addToBackStack("RIQCreateRouteFragment").commit()
        }
    }

    override fun fetchFavouritePlacesRecordsSuccessCallback(
        moduleId: Long?,
        allFavouritePlaceRecordDetailedHashmap: LinkedHashMap<Long, Records>
    ) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG - fetchFavouritePlaceRecordsSuccessCallback()  ${allFavouritePlaceRecordDetailedHashmap.size}"
        )
        MainActivity.mainInstance.hideProgressBar()
        // Origin and destination are reset before scanning, so defaults from an earlier fetch do
        // not survive.
        defOrigin = false
        defDestination = false
        originObject = JSONObject()
        destinationObject = JSONObject()
        // Each record flagged as default start or end fills the matching JSON object. If several
        // records carry the same flag, put replaces the keys and the last one in the map's
        // insertion order wins.
        for ((_, value) in allFavouritePlaceRecordDetailedHashmap) {
            if (value.defStartPointStatus) {
                defOrigin = true
                originObject.put(Constants.RECORD_ID, value.recordID)
                originObject.put(Constants.MODULE_ID, value.moduleId)
                originObject.put(Constants.REC_NAME, value.recordName)
                originObject.put(Constants.LAT, value.lat)
                originObject.put(Constants.LON, value.lon)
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
        if (eventStartDate != null) {
            // selectedList must be non-null to reach the create-route page.
            loadCreateRouteFragment(isAddToRoute, eventStartDate, selectedList!!)
        } else {
            loadCreateRouteFragment(isAddToRoute, null, selectedList!!)
        }
        hideProgress()
    }

    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        MainActivity.mainInstance.hideProgressBar()
        // On failure the origin and destination fields are not reset, so they still hold the
        // result of any earlier successful fetch, or the initial false and empty values.
        if (eventStartDate != null) {
            loadCreateRouteFragment(isAddToRoute, eventStartDate, selectedList!!)
        } else {
            loadCreateRouteFragment(isAddToRoute, null, selectedList!!)
        }
        hideProgress()
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG -fetchFavouritePlaceRecordsFailureCallback()   "
        )
    }

    // Restarts a short delay on each keystroke so only the last query is searched
    private fun processRegSearch(query: String) {
        this.query = query
        if (this.timer != null) {
            this.timer!!.cancel()
        }
        this.timer = Timer()
        // The task runs on the Timer's own thread, so the UI work is posted through runOnUiThread,
        // and it is skipped when the fragment has no activity. For example, typing "a" then "b"
        // within 750 ms cancels the first task, and only "ab" is searched 750 ms after the last
        // key.
        this.timer!!.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    // The query is read again when the task fires. If it was emptied during the
                    // delay, the default records are shown instead of a search.
                    val searchQuery: CharSequence = routesSearchView!!.query
                    if (searchQuery.isNotEmpty()) {
                        noDataLayout!!.visibility = View.GONE
                        recyclerView?.visibility = View.GONE
                        searchRoutes(query)
                    } else {
                        showDefaultRecords()
                    }
                }
            }
        }, 750L)
    }
}
