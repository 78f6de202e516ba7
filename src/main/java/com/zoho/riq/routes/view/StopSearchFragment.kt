/*
 * Shows a full-screen dialog for searching the records of one module, with recent searches shown
 * while the query is empty. onViewCreated creates a StopSearchPresenter bound to this fragment.
 * initViews then reads the module id, module name and route type from the arguments and hands that
 * presenter to the menu, results and history adapters. Each keystroke clears the old results and
 * arms a 750 ms Timer, and only the last pending timer calls searchRecords on the UI thread.
 * Emptying the query goes back to showHistoryView, which merges a JSON array stored in shared
 * preferences into waypointSearchList and gives the same list object to the presenter.
 */
package com.zoho.riq.routes.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zoho.riq.R
import com.zoho.riq.main.adapter.RIQCustomModulesMenuAdapter
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQSelectedModuleAdapter
import com.zoho.riq.routes.adapter.RIQWaypointHistoryAdapter
import com.zoho.riq.routes.presenter.StopSearchPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.util.Timer
import java.util.TimerTask

class StopSearchFragment : DialogFragment() {
    companion object {
        var TAG: String = "StopSearchFragment"
    }

    private var linearLayoutManager: LinearLayoutManager? = null
    lateinit var historyRecyclerView: RecyclerView
    lateinit var selectedModulesRecyclerView:RecyclerView
    lateinit var horizontalRecyclerView: RecyclerView
    var noDataLayout: RelativeLayout? = null
    lateinit var searchHistoryView: NestedScrollView
    var selectedModuleId: Long? = null
    var selectedModuleName: String? = null
    var inputSearch: SearchView? = null
    var backbtn : ImageView? = null
    var clearAllTV: TextView? = null
    lateinit var recentSearchLayout:LinearLayout
    var waypointSearchHistoryName: String? = null
    /**
     * Cleared on every query change and in showNoData; onResume checks whether it is empty to
     * decide if a search should run again.
     */
    var recordsListing: ArrayList<Records> = ArrayList()
    var selectedModuleAdapter: RIQSelectedModuleAdapter? = null
    var stopSearchPresenter: StopSearchPresenter? = null
    var routeType: String? = null
    var illustrationIcon: ImageView? = null
    var addPointFrgmnt: RIQAddAndEditWaypointFragment? = null
    var fromAddPointFrgmnt: Boolean? = false
    /**
     * Deduplicated recent-search strings, filled from preferences by showHistoryView; the
     * presenter gets a reference to this same list object, not a copy.
     */
    var waypointSearchList: ArrayList<String>? = ArrayList()
    /**
     * Position of the selected module in the main presenter's menu id list, or -1 when the id is
     * not in that list, as indexOf returns.
     */
    var moduleFromApi: Int? = null
    var searchIcon: ImageView? = null
    var progress : ProgressBar? = null
    var query: String? = null
    /**
     * The pending debounce timer, replaced on every keystroke and cancelled in onDestroyView.
     */
    var timer: Timer? = null
    var noDataTV: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.riq_fragment_selected_module_list, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        stopSearchPresenter = StopSearchPresenter(this)
        initViews(view)
    }


    fun initViews(view:View) {

        selectedModulesRecyclerView = view.findViewById(R.id.recycler_view_selected_list)
        horizontalRecyclerView = view.findViewById(R.id.horizontal_recycler_view)
        noDataLayout = view.findViewById(R.id.no_data_layout)
        val inputSearchViewParent = view.findViewById(R.id.search_view_) as View
        val toolSearchViewParent = view.findViewById(R.id.search_tool_view) as View
        illustrationIcon = view.findViewById(R.id.illustration_icon)
        recentSearchLayout = view.findViewById(R.id.recent_search_layout)
        val args = arguments
        // These casts are non-nullable, so a missing or differently typed argument throws here and
        // the rest of the view setup never runs.
        selectedModuleId = MainActivity.mainInstance.getBundleValues(args,Constants.MODULE_ID_KEY) as Long
        selectedModuleName = MainActivity.mainInstance.getBundleValues(args,Constants.MODULE_NAME_KEY) as String
        inputSearch = view.findViewById<SearchView>(R.id.inputSearch)
        searchIcon = view.findViewById(R.id.search_icon)

        clearAllTV = view.findViewById(R.id.clear_all) as TextView
        clearAllTV?.text = RIQStringsConstants.instance.CLEAR_ALL

        searchHistoryView = view.findViewById(R.id.search_history_view)
        horizontalRecyclerView.visibility = View.VISIBLE
        inputSearchViewParent.visibility = View.GONE
        toolSearchViewParent.visibility = View.VISIBLE
        routeType = MainActivity.mainInstance.getBundleValues(args, Constants.ROUTE_TYPE_ARG) as String
        linearLayoutManager = LinearLayoutManager(activity?.applicationContext)
        // setAdapterToRecyclerView reads this manager, so it has to be assigned before that call
        // further down.
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        historyRecyclerView = view.findViewById(R.id.search_history_list)
        progress = view.findViewById(R.id.progress_loading)
        backbtn = view.findViewById(R.id.backbtn)
        noDataTV = view.findViewById(R.id.no_data_tv)
        horizontalRecyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        // The presenter is created in onViewCreated before initViews runs, so the non-null
        // assertion holds on this path.
        horizontalRecyclerView.setAdapter(RIQCustomModulesMenuAdapter(stopSearchPresenter!!))
        setAdapterToRecyclerView()
        stopSearchPresenter?.updateSelectedModuleSubtextFieldObjectsList(selectedModuleId)
        backbtn!!.setOnClickListener { RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<---"+ TAG +" - backbtn clicked --->")
            AppUtil.hideKeyboard((backbtn as View),requireContext())
            dismiss()
        }
        // With a SEARCH string of "Search" and a module named "Contacts", the hint reads "Search
        // Contacts".
        inputSearch!!.queryHint =RIQStringsConstants.instance.SEARCH + " " + selectedModuleName
        moduleFromApi = MainActivity.mainPresenter.customModulesMenuIDList.indexOf(selectedModuleId!!)

        val closeBtnInSV = inputSearch!!.findViewById(R.id.search_close_btn) as ImageView
        closeBtnInSV.setOnClickListener{ RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<---"+ TAG +" - closeBtnInSV clicked --->")
            // Setting an empty query also fires onQueryTextChange, whose empty branch itself calls
            // showHistoryView.
            inputSearch!!.setQuery("", false)
            showHistoryView()
        }

        // Opens the search field expanded rather than collapsed to an icon.
        inputSearch!!.isIconified = false
        inputSearch!!.setOnQueryTextListener(object :
                androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting skips the debounce and searches at once.
                stopSearchPresenter?.searchRecords()
                return true
            }
            override fun onQueryTextChange(newText: String): Boolean {
                // Old results are cleared before any branch runs, so rows from a previous query
                // are never left on screen.
                searchHistoryView.visibility = View.GONE
                recordsListing.clear()
                selectedModulesRecyclerView.adapter?.notifyDataSetChanged()
                if (TextUtils.isEmpty(newText)) {
                    recentSearchLayout.visibility = View.VISIBLE
                    selectedModulesRecyclerView.visibility = View.GONE
                    noDataLayout!!.visibility = View.GONE
                    progress?.visibility = View.INVISIBLE
                    historyRecyclerView.visibility = View.VISIBLE
                    searchIcon!!.visibility = View.GONE
                    historyRecyclerView.adapter?.notifyDataSetChanged()
                    showHistoryView()
                } else {
                    searchIcon!!.visibility = View.VISIBLE
                    noDataLayout!!.visibility = View.GONE
                    // The live query is read again instead of newText; in this branch newText is
                    // never empty.
                    if(inputSearch?.query?.isNotEmpty()!!) {
                        processRegSearch(newText)
                    }
                }
                return true
            }
        })
        searchIcon!!.setOnClickListener {
            inputSearch!!.setQuery("", false)
            showHistoryView()
        }
        // Sets the starting screen: history when some exists, otherwise an empty search.
        showHistoryView()

    }

    fun showHistoryView() {
        try {
            noDataLayout!!.visibility = View.GONE
            // With no stored history the else branch hides the sections, but the block after the
            // try still has the final say based on the list held in memory.
            if (SharedPrefUtil.getString(Constants.SEARCH_HISTORY_OTHER_MODULES) != null) {
                // Shares the list by reference, so any entry added below is also seen through the
                // presenter.
                stopSearchPresenter?.waypointSearchHistoryItems = waypointSearchList
                recentSearchLayout.visibility = View.VISIBLE
                selectedModulesRecyclerView.visibility = View.VISIBLE
                progress?.visibility = View.GONE
                waypointSearchHistoryName = SharedPrefUtil.getString(Constants.SEARCH_HISTORY_OTHER_MODULES)
                var parser = JsonParser()
                try {
                    // The stored value must be a JSON array of strings. Anything else fails the
                    // cast, goes to the catch and leaves the list unchanged. If the list holds
                    // "Park" and the array is ["Park","Main"], only "Main" is added.
                    var values = parser.parse(waypointSearchHistoryName) as JsonArray
                    for (i in 0 until values.size()) {
                        if (!waypointSearchList!!.contains(values.get(i).asString))
                            waypointSearchList!!.add(values.get(i).asString)
                    }

                    historyRecyclerView.visibility = View.VISIBLE
                    if (waypointSearchList?.isNotEmpty()!!)
                        clearAllTV!!.visibility = View.VISIBLE
                    else
                        clearAllTV!!.visibility = View.GONE

                    historyRecyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
                    // A new adapter is attached on every call, so the rows reflect the list as it
                    // is merged here.
                    historyRecyclerView.setAdapter(RIQWaypointHistoryAdapter(stopSearchPresenter!!))

                } catch (e: Exception) {
                    RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION," --->"+ TAG +"<--- showHistoryView() ~  parsing >   "+e+" --->")
                }

                // After the key is removed from preferences, later calls take the else branch
                // until a new history is saved.
                clearAllTV!!.setOnClickListener {
                    RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<---"+ TAG +" - clearAllTV clicked --->")
                    if (waypointSearchList != null)
                        waypointSearchList?.clear()

                    if (stopSearchPresenter?.waypointSearchHistoryItems != null) {
                        stopSearchPresenter?.waypointSearchHistoryItems?.clear()
                    }
                    historyRecyclerView.adapter?.notifyDataSetChanged()
                    selectedModulesRecyclerView.visibility = View.GONE
                    clearAllTV!!.visibility = View.GONE
                    SharedPrefUtil.removeSharedPrefrences((Constants.SEARCH_HISTORY_OTHER_MODULES))
                    recentSearchLayout.visibility = View.VISIBLE
                }
            }
            else{
                recentSearchLayout.visibility = View.GONE
                selectedModulesRecyclerView.visibility = View.GONE
                clearAllTV!!.visibility = View.GONE
            }
        }
        catch (ex : ClassCastException){
            RouteIQLogger.log(4,"RIQ_EXCEPTION","<--- " + TAG + " - exception - " + ex + " --->")
        }
        // Decides the final visibility from the in-memory list, overriding what the branches above
        // set; the results list stays hidden in both cases.
        if(waypointSearchList!!.isEmpty()) {
            recentSearchLayout.visibility = View.GONE
            selectedModulesRecyclerView.visibility = View.GONE
            clearAllTV!!.visibility = View.GONE
        }
        else{
            recentSearchLayout.visibility = View.VISIBLE
            selectedModulesRecyclerView.visibility = View.GONE
            searchHistoryView.visibility = View.VISIBLE
            if (waypointSearchList?.isNotEmpty()!!)
                clearAllTV!!.visibility = View.VISIBLE
            else
                clearAllTV!!.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Stretches the dialog window to full screen; this has to run after the dialog exists,
        // which is why it is in onStart.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    // Debounces typing: the search runs only after input has paused
    private fun processRegSearch(newText: String) {
        query = newText
        // Cancelling the previous timer means typing "ab" and then "abc" within 750 ms starts only
        // one search, 750 ms after the last key.
        if(timer != null) timer!!.cancel()
        timer = Timer()
        val delay: Long = 750
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's background thread, so view work is posted to the
                // UI thread; it is skipped when the fragment has no activity.
                activity?.runOnUiThread {
                    noDataLayout!!.visibility = View.GONE
                    selectedModulesRecyclerView.visibility = View.GONE
                    // The query is checked again because it may have been cleared during the
                    // delay.
                    if(inputSearch?.query?.isNotEmpty()!!) {
                        stopSearchPresenter?.searchRecords()
                    }
                }
            }
        }, delay)
    }

    override fun onResume() {
        super.onResume()
        // This also runs on the first resume after setup: the list is empty and the no-data panel
        // is gone, so searchRecords is called even with an empty query.
        if (recordsListing.isEmpty()) {
            if (noDataLayout != null && noDataLayout!!.visibility == View.GONE) {
                stopSearchPresenter?.searchRecords()
            }
        }
    }

    override fun onDestroyView() {
        // Stops a pending search from touching views after they are destroyed.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    override fun getTheme(): Int {
        return R.style.DialogFragmentTheme
    }
    fun setAdapterToRecyclerView() {
        // Uses the vertical manager built in initViews; calling this first would assign a null
        // layout manager.
        selectedModuleAdapter = RIQSelectedModuleAdapter(stopSearchPresenter!!)
        selectedModulesRecyclerView.layoutManager = linearLayoutManager
        selectedModulesRecyclerView.adapter = selectedModuleAdapter
        selectedModulesRecyclerView.itemAnimator = DefaultItemAnimator()
    }
    fun showNoData() {
        activity?.let {
            // Skips the update while the activity is finishing or destroyed; the work is posted to
            // the UI thread, so this method can be called from a background thread.
            if(!it.isFinishing && !it.isDestroyed){
                it.runOnUiThread {
                    recordsListing.clear()
                    selectedModulesRecyclerView.adapter?.notifyDataSetChanged()
                    progress?.visibility = View.INVISIBLE
                    selectedModulesRecyclerView.visibility = View.GONE
                    noDataLayout!!.visibility = View.VISIBLE
                    // The empty-state illustration depends on the module id, so each module can
                    // show its own image.
                    illustrationIcon!!.setImageResource(MainPresenter.modulesMetaPresenter.getIllustrationIcon(selectedModuleId!!))
                    noDataTV!!.text = RIQStringsConstants.instance.NO_RESULTS_FOUND
                }
            }
        }
    }
}
