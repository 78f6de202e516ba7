/*
 * Runs a record-search screen inside the main activity's bottom sheet for one module and saved
 * view, which it reads from the fragment arguments. The query field's listener also serves as the
 * search callback: each submit saves the query to history, calls the repository, and the results
 * or an empty/error state are shown in the list. Search history lives both in searchList and in
 * shared preferences as a JSON array, and showHistoryView merges the two. The back button and the
 * module name sit in the companion object, so they are shared across instances. onDestroyView
 * clears the back button only if this instance still owns it.
 */
package com.zoho.riq.main.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQSearchRecordAdapter
import com.zoho.riq.main.interactor.RIQSearchRecordPresenterView
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.RIQSearchRecordPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

class RIQSearchRecordDialogFragment : Fragment() {

    /**
     * Created in onViewCreated. Result adapters are built from it, and it receives the history
     * list.
     */
    var searchRecordPresenter: RIQSearchRecordPresenter? = null
    var noDataTV: TextView? = null
    /**
     * Set from the arguments in initViews. Forced non-null when a search is sent, so a search can
     * only run after initViews.
     */
    var selectedModuleId: Long? = null
    var selectedFilterID: Long? = null
    var isSavedRoutesFragment: Boolean? = null
    var recordsListing: ArrayList<Records> = ArrayList()

    lateinit var recentHistoryTV: TextView
    lateinit var clearTV: ImageView
    lateinit var historyView: RecyclerView

    /**
     * Queries, newest first, with no duplicates. The same instance is given to the presenter, so
     * clearing it also empties the presenter's view of history.
     */
    var searchList: ArrayList<String>? = ArrayList()
    var searchHistoryName: String? = null

    var searchRecordAdapter: RIQSearchRecordAdapter? = null
    var inputSearchView: SearchView? = null
    var searchIcon: ImageView? = null

    private var linearLayoutManager: LinearLayoutManager? = null

    companion object {
        var TAG = "RIQSearchRecordDialogFragment"
        var selectedModuleName : String ? = null
        var backAction: ImageView? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Hides the modules submenu and fully expands the shared bottom sheet so the search field
        // has room as soon as the screen opens.
        val view: View = inflater.inflate(R.layout.riq_filters_search_layout, container, false)
        MainActivity.mainInstance.crmModulesSubmenuLayout.visibility = View.GONE
        MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter must exist before initViews, since the history and result adapters use it.
        searchRecordPresenter = RIQSearchRecordPresenter(this)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, true, true)
        initViews(view)
    }

    fun initViews(view: View) {

        val recycler_view_selected_list = view.findViewById<RecyclerView>(R.id.recycler_view_selected_list)


        // The casts are non-null, so the arguments must hold the module id, module name and view
        // id, or this throws.
        selectedModuleId =
            MainActivity.mainInstance.getBundleValues(arguments, Constants.MODULE_ID_KEY) as Long
        selectedModuleName = MainActivity.mainInstance.getBundleValues(
            arguments,
            Constants.MODULE_NAME_KEY
        ) as String
        selectedFilterID =
            MainActivity.mainInstance.getBundleValues(arguments, Constants.VIEW_ID) as Long

        inputSearchView = view.findViewById(R.id.inputSearch)
        searchIcon = view.findViewById(R.id.search_icon)

        linearLayoutManager = LinearLayoutManager(activity?.applicationContext)
        linearLayoutManager?.orientation = RecyclerView.VERTICAL

        recentHistoryTV = view.findViewById(R.id.clear_all)
        clearTV = view.findViewById(R.id.clear)
        historyView = view.findViewById(R.id.search_history_list)

        recentHistoryTV.text = RIQStringsConstants.instance.CLEAR_ALL
        backAction = view.findViewById(R.id.backbtn)
        val bar = view.findViewById<ProgressBar>(R.id.progress_loading)
        noDataTV = view.findViewById(R.id.no_data_tv)
        backAction!!.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - backAction clicked --->")
            AppUtil.hideKeyboard(backAction!!, requireContext())
            MainActivity.mainInstance.isFilterBy = false
            parentFragmentManager.popBackStack()
        }
        // Opens the search field expanded, not as a collapsed icon.
        inputSearchView!!.isIconified = false
        inputSearchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener,
            DataSource.RecordsSearchCallback {
            // The most recent query sent. Replies for older queries are compared against it and
            // dropped.
            var lastSubmittedQuery: String? = null
            // Any edit hides the history and the empty message. Once the field is cleared, results
            // and progress are hidden and the history comes back.
            override fun onQueryTextChange(newText: String): Boolean {
                historyView.visibility = View.GONE
                searchIcon!!.visibility = View.GONE
                noDataTV!!.visibility = View.GONE
                if (TextUtils.isEmpty(newText)) {
                    noDataTV!!.visibility = View.GONE
                    recycler_view_selected_list.visibility = View.INVISIBLE
                    bar.visibility = View.INVISIBLE
                    historyView.visibility = View.VISIBLE
                    historyView.adapter?.notifyDataSetChanged()
                    showHistoryView()

                }

                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                historyView.visibility = View.GONE
                recycler_view_selected_list.visibility = View.INVISIBLE

                if (TextUtils.isEmpty(query)) {
                    noDataTV!!.visibility = View.GONE
                    bar.visibility = View.GONE
                } else {
                    // New queries go to the front, and a repeated query is neither added again nor
                    // moved. The list is stored as a JSON array, which showHistoryView later
                    // parses back.
                    if (!searchList!!.contains(query)) {
                        searchList?.add(0, query)
                        SharedPrefUtil.put(
                            Constants.SEARCH_HISTORY_OTHER_MODULES,
                            Gson().toJson(searchList)
                        )
                    }
                    noDataTV!!.visibility = View.GONE
                    bar.visibility = View.VISIBLE
                    // Inside the callback object below, this means the callback itself, so the
                    // listener is captured here to forward results to its own handlers.
                    val outer = this
                    val submitted = query
                    lastSubmittedQuery = query
                    DataRepository().searchRecordsWithAddress(
                        object : DataSource.RecordsSearchCallback {
                            override fun recordsSearchSuccessCallBack(paginationTokenInfo_recordsListing: Pair<PaginationTokenInfo, ArrayList<Records>>) {
                                // Drops stale replies. If ab is submitted and then abc, a late
                                // reply for ab fails this check, because lastSubmittedQuery is now
                                // abc.
                                if (submitted == lastSubmittedQuery) outer.recordsSearchSuccessCallBack(paginationTokenInfo_recordsListing)
                            }

                            override fun recordsSearchFailureCallBack(apiErrorCode: ApiErrorCodes) {
                                if (submitted == lastSubmittedQuery) outer.recordsSearchFailureCallBack(apiErrorCode)
                            }
                        },
                        selectedModuleId!!,
                        selectedFilterID!!,
                        query,
                        true
                    )

                }
                return true
            }

            override fun recordsSearchSuccessCallBack(paginationTokenInfo_recordsListing: Pair<PaginationTokenInfo, ArrayList<Records>>) {
                val suggestions = paginationTokenInfo_recordsListing.second
                val editTextQuery = inputSearchView!!.query

                // Results that arrive after the field was cleared are ignored, so they do not
                // cover the history view.
                if (editTextQuery.isNotEmpty()) {
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - Text in EditText : $suggestions")
                    // Cleared on every reply, so results from earlier searches never build up.
                    recordsListing.clear()
                    bar.visibility = View.INVISIBLE
                    recycler_view_selected_list.visibility = View.VISIBLE
                    noDataTV!!.visibility = View.GONE
                    if (suggestions.isNotEmpty()) {
                        recordsListing.addAll(suggestions)
                        // A new adapter is made for each non-empty reply, with the same layout
                        // manager instance.
                        searchRecordAdapter = RIQSearchRecordAdapter(searchRecordPresenter!! as RIQSearchRecordPresenterView)
                        recycler_view_selected_list.layoutManager = linearLayoutManager
                        recycler_view_selected_list.adapter = searchRecordAdapter
                        recycler_view_selected_list.itemAnimator = DefaultItemAnimator()
                    } else {
                        // An empty reply shows the no-data message and detaches the adapter, so no
                        // old rows stay on screen.
                        noDataTV!!.visibility = View.VISIBLE
                        recycler_view_selected_list.adapter = null
                        recycler_view_selected_list.visibility = View.INVISIBLE
                    }
                }
            }

            override fun recordsSearchFailureCallBack(apiErrorCode: ApiErrorCodes) {
                val editTextQuery = inputSearchView!!.query
                // Like the success path, an error is not shown if the field has been cleared since
                // the query was sent.
                if (editTextQuery.isNotEmpty()) {

                    noDataTV!!.visibility = View.VISIBLE
                    bar.visibility = View.INVISIBLE
                    recycler_view_selected_list.adapter = null
                    recycler_view_selected_list.visibility = View.VISIBLE

                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - recordsSearchFailureCallBack -->$apiErrorCode --- ${apiErrorCode.description}")
                }
            }

        })

        // Shows any stored history at once, before the user types.
        showHistoryView()

        clearTV.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - clearTV clicked --->")
            historyView.visibility = View.GONE
            // Clears both the in-memory list and the stored value. Otherwise the next
            // showHistoryView would merge the stored entries back in.
            searchList!!.clear()
            SharedPrefUtil.removeSharedPrefrences(Constants.SEARCH_HISTORY_OTHER_MODULES)
            historyView.adapter = null
            historyView.adapter?.notifyDataSetChanged()
        }

    }

    /**
     * Only acts when stored history exists. The stored entries are appended to searchList in
     * stored order, skipping any already present. Example: if memory holds [c] and the stored
     * value is [c, b], the list becomes [c, b]. A parse error or non-array value is logged, and
     * searchList keeps whatever it had.
     */
    fun showHistoryView() {
        try {
            searchIcon!!.visibility = View.VISIBLE
            // The presenter only gets the list reference when stored history exists.
            if (SharedPrefUtil.getString(Constants.SEARCH_HISTORY_OTHER_MODULES) != null) {
                searchRecordPresenter?.searchHistoryItems = searchList
                searchHistoryName =
                    SharedPrefUtil.getString(Constants.SEARCH_HISTORY_OTHER_MODULES)
                val element: JsonElement
                val parser = JsonParser()
                try {
                    element = parser.parse(searchHistoryName)

                    // Merge the stored history (a JSON array of queries) into the in-memory list
                    val obj = element as JsonArray
                    for (i in 0 until obj.size()) {
                        if (!searchList!!.contains(obj[i].asString)) {
                            searchList!!.add(obj[i].asString)
                        }
                    }
                    historyView.layoutManager =
                        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                } catch (e: Exception) {
                    RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $e ---> ")
                }
            }
        } catch (e: ClassCastException) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception -  $e--->")
        }
        if (searchList!!.isEmpty()) {

        }
    }

    override fun onDestroyView() {
        // backAction is shared through the companion object. It is set to null only if it still
        // points at this fragment's own button, so another instance's reference is left alone.
        if (backAction != null && backAction === view?.findViewById<ImageView>(R.id.backbtn)) {
            backAction = null
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the flag on destroy as well. The back button only resets it when the user taps
        // it, not on other ways the fragment can be removed.
        MainActivity.mainInstance.isFilterBy = false
    }


}
