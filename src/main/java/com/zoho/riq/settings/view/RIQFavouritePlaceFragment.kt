/*
 * Shows favourite places as a full-screen dialog list and forwards add and edit results from the
 * place-detail dialog to a presenter. onCreateView reads the module id and name from the
 * arguments, and onViewCreated then builds the presenter, adapter and list before asking for the
 * first page. The presenter calls back through showProgress, hideProgress and
 * notifyDataSetChanged. While loading, the list's layout manager is swapped for one that cannot
 * scroll, and the scroll position is kept across the swap. Between onStart and onStop the fragment
 * is subscribed to the EventBus, and each result Bundle it receives is turned into a JSONObject
 * for an add or an update.
 */
package com.zoho.riq.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter.Companion.modulesMetaPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.settings.adapter.RIQFavouritePlaceAdapter
import com.zoho.riq.settings.interactor.RIQFavouritePlaceView
import com.zoho.riq.settings.presenter.RIQFavouritePlacePresenter
import com.zoho.riq.util.Constants.Companion.ADD_FAV_PLACE
import com.zoho.riq.util.Constants.Companion.DEF_END
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_FAVOURITE_PLACES
import com.zoho.riq.util.Constants.Companion.DEF_START
import com.zoho.riq.util.Constants.Companion.FAVLOCATION_DEF_END_POINT
import com.zoho.riq.util.Constants.Companion.FAVLOCATION_DEF_START_POINT
import com.zoho.riq.util.Constants.Companion.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME
import com.zoho.riq.util.Constants.Companion.FAV_PLACES_REC_LIST
import com.zoho.riq.util.Constants.Companion.FROM_INDEX_COUNT
import com.zoho.riq.util.Constants.Companion.FULL_ADDRESS
import com.zoho.riq.util.Constants.Companion.LAT
import com.zoho.riq.util.Constants.Companion.LON
import com.zoho.riq.util.Constants.Companion.MODULE_ID_KEY
import com.zoho.riq.util.Constants.Companion.MODULE_NAME_KEY
import com.zoho.riq.util.Constants.Companion.NAME
import com.zoho.riq.util.Constants.Companion.REC_NAME
import com.zoho.riq.util.Constants.Companion.RIQ_FAV_PLACE_ACTION_TYPE
import com.zoho.riq.util.Constants.Companion.RIQ_FAV_PLACE_RETURN_TYPE
import com.zoho.riq.util.Constants.Companion.RIQ_FAV_PLACE_RETURN_TYPE_DIALOG
import com.zoho.riq.util.Constants.Companion.RIQ_FAV_PLACE_RETURN_TYPE_MAP
import com.zoho.riq.util.Constants.Companion.RIQ_SYSTEM_NAME
import com.zoho.riq.util.Constants.Companion.SWIPE_REF_DEF_TO_INDEX
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class RIQFavouritePlaceFragment : DialogFragment(), RIQFavouritePlaceView {

    val TAG : String = "RIQFavouritePlaceFragment"
    // variables
    var addNewFavPlace : TextView? = null
    var noDataLayout: RelativeLayout? = null
    /**
     * Set from the arguments in onCreateView and returned by getSelectedModuleID.
     */
    var mod_id : Long? = null
    var mod_name : String? = null
    var isLoading = true


    /**
     * Assigned in initViews, so touching either before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var favouritePlaceAdapter : RIQFavouritePlaceAdapter
    lateinit var favouritePlaceProgressBar : ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.riq_fragment_favourite_place, container, false)


        // The non-null casts throw if the argument is missing or has a different type, so callers
        // must supply both keys.
        mod_id = MainActivity.mainInstance.getBundleValues(arguments, MODULE_ID_KEY) as Long
        mod_name = MainActivity.mainInstance.getBundleValues(arguments, MODULE_NAME_KEY) as String

        RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK," --->$TAG<---  onCreateView() > mod_id and mod_name > $mod_id , $mod_name--->")
        favouritePlaceInstance = createInstance()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, true, true);

        initViews(view)
    }

    private fun initViews(view: View) {

        // The presenter must exist before the adapter, because the adapter is built with it and
        // reads its list.
        favouritePlacePresenter = RIQFavouritePlacePresenter(this, this)
        favouritePlaceAdapter = RIQFavouritePlaceAdapter(favouritePlacePresenter)
        favouritePlaceRecyclerView = view.findViewById(R.id.favourite_place_recycler_view)
        favouritePlaceProgressBar = view.findViewById(R.id.favourite_place_progress_bar)
        noDataLayout = view.findViewById<View>(R.id.no_data_layout) as RelativeLayout
        addNewFavPlace = view.findViewById<View>(R.id.add_new_fav_place) as TextView

        // modulesMeta may be null, in which case the toolbar text below is set to null.
        val modulesMeta = modulesMetaPresenter.getModuleFor(modulesMetaPresenter.getModId(DEF_MOD_ID_FAVOURITE_PLACES))

        addNewFavPlace?.setText(RIQStringsConstants.getInstance().ADD_NEW_ADDRESS)

        val text = view.findViewById<TextView>(R.id.no_data_tv)
        val description = view.findViewById<TextView>(R.id.no_data_description)
        // The empty-state message inserts the module name taken from the arguments, not the name
        // from modulesMeta.
        text.text = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().YOU_DONT_HAVE_ANY_RECORD,
            MainActivity.mainInstance.getBundleValues(arguments, MODULE_NAME_KEY).toString()).toString()
        description.text = RIQStringsConstants.getInstance().GO_AHEAD_ADD_ONE

        val toolBar_txt = view.findViewById<TextView>(R.id.toolbarTxt)
        toolBar_txt.text = modulesMeta?.moduleName
        val close_btn = view.findViewById<ImageView>(R.id.closeBtn)

        linearLayoutManager = LinearLayoutManager(activity?.applicationContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        favouritePlaceRecyclerView.layoutManager = linearLayoutManager
        favouritePlaceRecyclerView.adapter = favouritePlaceAdapter
        favouritePlaceRecyclerView.itemAnimator = DefaultItemAnimator()

        // The adapter and layout manager are attached first, so the presenter's later
        // notifyDataSetChanged callback redraws a list that is ready.
        favouritePlacePresenter.loadingFavouritePlaceList(FROM_INDEX_COUNT, SWIPE_REF_DEF_TO_INDEX)

        addNewFavPlace?.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK," --->$TAG<---  addNewFavPlace  onClick >")
            val bundle = Bundle()
            bundle.putString(RIQ_FAV_PLACE_ACTION_TYPE, ADD_FAV_PLACE)
            // The current list goes into the bundle so the detail dialog can see the existing
            // places; the cast throws if that list is not Serializable.
            bundle.putSerializable(FAV_PLACES_REC_LIST, favouritePlacePresenter.favouritePlaceList as Serializable)
            favouritePlacePresenter.showFavPlaceDetailDialog(bundle)
        }
        // Back button clicked i.e fragment removed from stack
        close_btn.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK," --->$TAG<---  backBtn()  onClick > ")

            // Hides any running progress indicator before the dialog is dismissed.
            if (favouritePlaceProgressBar.visibility == View.VISIBLE) {
                favouritePlaceProgressBar.visibility = View.GONE
            }
            dismiss()
        }

    }
    override fun getSelectedModuleID(): Long? {
        return mod_id
    }
    /**
     * Scrolling cannot be switched off on an existing LinearLayoutManager, so a new one that
     * refuses vertical scrolling replaces it. Its saved state is restored so the visible position
     * does not jump back to the top.
     */
    override fun showProgress() {
        favouritePlaceProgressBar.visibility = View.VISIBLE
        val scrollState = favouritePlaceRecyclerView.layoutManager?.onSaveInstanceState()
        favouritePlaceRecyclerView.layoutManager = object : LinearLayoutManager(RouteIQApp.appGlobalInstance){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        scrollState?.let { favouritePlaceRecyclerView.layoutManager?.onRestoreInstanceState(it) }
    }

    override fun hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, while the close button uses GONE.
        favouritePlaceProgressBar.visibility = View.INVISIBLE
        val scrollState = favouritePlaceRecyclerView.layoutManager?.onSaveInstanceState()
        // Puts back a scrollable vertical manager, again carrying over the saved scroll state.
        favouritePlaceRecyclerView.layoutManager = object : LinearLayoutManager(RouteIQApp.appGlobalInstance){
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        scrollState?.let { favouritePlaceRecyclerView.layoutManager?.onRestoreInstanceState(it) }
    }

    override fun notifyDataSetChanged() {
        // Full rebind after the presenter changes its list; no item-level change is reported.
        favouritePlaceAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW," --->$TAG<---  onStart()  ")
        super.onStart()
        // Registering here and unregistering in onStop means results are delivered only while the
        // dialog is started.
        EventBus.getDefault().register(this);
        // Done after super.onStart, when the dialog window exists, to stretch it to full screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Static fields shared with other code; each initViews call replaces them, so they always
     * refer to the most recently built view and presenter.
     */
    companion object {
        val TAG : String = "RIQFavouritePlaceFragment"
        lateinit var favouritePlaceRecyclerView : RecyclerView
        lateinit var favouritePlaceInstance : RIQFavouritePlaceFragment
        lateinit var favouritePlacePresenter : RIQFavouritePlacePresenter
        lateinit var linearLayoutManager : LinearLayoutManager
        fun createInstance() : RIQFavouritePlaceFragment {

            return RIQFavouritePlaceFragment()
        }
    }

    /**
     * Runs on the main thread. Only RIQ_FAV_PLACE_RETURN_TYPE_DIALOG results lead to a presenter
     * call, and any other return type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onResultReceived(result: Bundle) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- "
                + " ****onResultReceived() from favplacefragment **** result "
                + result + "   ")

        if (result[RIQ_FAV_PLACE_RETURN_TYPE] == RIQ_FAV_PLACE_RETURN_TYPE_MAP) {

            // received Address

        } else if (result[RIQ_FAV_PLACE_RETURN_TYPE] == RIQ_FAV_PLACE_RETURN_TYPE_DIALOG) {

            // received rec

            val jsonObject = JSONObject()

            // A key is copied only when it is present. For example, REC_NAME "Home", LAT 12.9 and
            // LON 77.6 give a JSON with NAME, LAT and LON.
            if (result[REC_NAME] != null) {
                jsonObject.put(NAME, result[REC_NAME])
            }
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- "
                    + " ****onResultReceived() from favplacefragment contains key **** result "
                    + result.containsKey(RIQ_SYSTEM_NAME) + "   ")
            // A system name equal to FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME is left out of the JSON.
            if (result[RIQ_SYSTEM_NAME] != null && result[RIQ_SYSTEM_NAME] != FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME) {
                jsonObject.put(RIQ_SYSTEM_NAME, result[RIQ_SYSTEM_NAME])
            }
            if (result[FULL_ADDRESS] != null) {
                jsonObject.put(FULL_ADDRESS, result[FULL_ADDRESS])
            }
            // LON is written only when LAT is present, and it is written even if its own value is
            // null.
            if (result[LAT] != null) {
                jsonObject.put(LAT, result[LAT])
                jsonObject.put(LON, result[LON])
            }
            if (result[DEF_START] != null) {
                jsonObject.put(FAVLOCATION_DEF_START_POINT, result[DEF_START])
            }
            if (result[DEF_END] != null) {
                jsonObject.put(FAVLOCATION_DEF_END_POINT, result[DEF_END])
            }

            // Any action type other than ADD_FAV_PLACE, including a missing one, is treated as an
            // update.
            if(result[RIQ_FAV_PLACE_ACTION_TYPE] == ADD_FAV_PLACE) {
                RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- "
                    + " onResultReceived() A. addFavouritePlace  ")
                favouritePlacePresenter.addFavouritePlace(jsonObject)
            }
            else{
                RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- "
                        + " onResultReceived() B. updateFavouritePlace $jsonObject")
                // The update targets the record whose recID, recName and modId the presenter
                // currently holds, so these must already be set to the place being edited.
                favouritePlacePresenter.updateFavouritePlace(Records(favouritePlacePresenter.recID, favouritePlacePresenter.recName, favouritePlacePresenter.modId),jsonObject)
            }
        }
    }
    /**
     * Applies DialogFragmentTheme to the dialog.
     */
    override fun getTheme()= R.style.DialogFragmentTheme
}
