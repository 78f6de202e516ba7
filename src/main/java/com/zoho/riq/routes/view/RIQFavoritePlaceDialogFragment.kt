/*
 * Shows a bottom sheet where the user picks a route start or end point from favourite places,
 * existing stops, the current location or a map pin. onCreateView reads the title, favourite
 * places and optional stops from the arguments. initViews then creates RIQStartEndStopsPresenter,
 * which backs both lists and answers the location and selection actions. updateStartEndPoint
 * routes a picked place in one of three ways, chosen by which of createRouteFragment and
 * originDestinationFragment is set and by isRouteDestination: AddEditStopFlowBus, an EventBus
 * post, or getBundleValues. The fragment listens on EventBus between onStart and onStop for
 * Bundles sent back by the favourite-place details dialog. isRouteDestination and actionType are
 * read in initViews, so they must be set before the view is created for the labels to match.
 */
package com.zoho.riq.routes.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.routes.ViewModel.AddEditStopFlowBus
import com.zoho.riq.routes.adapter.RIQStartEndStopsAdapter
import com.zoho.riq.routes.adapter.RIQStopsAdapter
import com.zoho.riq.routes.interactor.RIQStartEndStopsPresenterView
import com.zoho.riq.routes.presenter.RIQStartEndStopsPresenter
import com.zoho.riq.settings.view.RIQFavouritePlaceDetailsDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class RIQFavoritePlaceDialogFragment : RoundedBottomSheetDialogFragment() {
    val TAG: String = "RIQFavoritePlaceDialogFragment"
    var title: String? = null
    var favPlaceList = ArrayList<Records>()
    var stopsList = ArrayList<Records>()
    /**
     * Starts at the default visible count. initViews and the more click handler widen it to
     * favPlaceList.size when every favourite should be listed.
     */
    var visibleStopsCount: Int? = Constants.FAV_PLACE_DEF_VISIBLE_ITEM_COUNT
    var progress: ProgressBar? = null
    var currentLocationLayout: LinearLayout? = null
    var currentLocationTV: TextView? = null
    var chooseOnMapLayout: LinearLayout? = null
    var chooseOnMapTV: TextView? = null
    var noDataLayout: RelativeLayout? = null
    var toolbarText: TextView? = null
    var closeBtn: ImageView? = null
    var updateBtn: TextView? = null
    var noDataTVTitle: TextView? = null
    var noDataTVDescription: TextView? = null
    var favPlaceRecyclerView: RecyclerView? = null
    var stopsRecyclerView: RecyclerView? = null
    var moreTV: TextView? = null
    var addFavPlaceTV: TextView? = null
    lateinit var addFavPlaceLayout: CoordinatorLayout
    var favPlaceNameList = ArrayList<String>()
    /**
     * Chooses whether updateStartEndPoint applies the pick here through getBundleValues or emits
     * it on AddEditStopFlowBus. It also picks the update button label.
     */
    var isRouteDestination = false
    lateinit var addLayout: LinearLayout
    /**
     * Compared with Constants.ADD and Constants.EDIT in getBundleValues. Any other value builds
     * the record but passes it nowhere.
     */
    var actionType: String? = null
    /**
     * Rebuilt from scratch on every onResultReceived, so fields from an earlier result never carry
     * over.
     */
    var addressJsonObj: JSONObject = JSONObject()
    lateinit var recyclerViewSeparator: View
    /**
     * When set, and createRouteFragment is null, picks are posted on EventBus and map pins go to
     * its showDialogFragment. onDestroyView also asks it to show its dialog again.
     */
    var originDestinationFragment: RIQRouteOriginDestinationFragment? = null
    var riqFavPlaceDetailsFragment: RIQFavouritePlaceDetailsDialogFragment? = null
    var startEndStopsPresenter: RIQStartEndStopsPresenter? = null
    lateinit var favPlaceTitleTv: TextView
    var selectedRouteRecId: Long? = null
    /**
     * Checked first in updateStartEndPoint; when non-null, every pick goes to AddEditStopFlowBus.
     */
    var createRouteFragment: RIQCreateRouteFragment ?= null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Set in the show listener because the design_bottom_sheet container that setDialogHeight
        // resizes is looked up only once the dialog is showing.
        dialog.setOnShowListener { dialog ->
            setDialogHeight(dialog as BottomSheetDialog)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewReturn = inflater.inflate(R.layout.riq_fav_place_selection_layout, container, false)
        // Callers must supply arguments. The unchecked casts here and below throw if the Bundle or
        // the FAVOURITE_PLACES list is missing.
        val args = arguments as Bundle
        title = args.getString(Constants.TITLE)
        favPlaceList = args.get(Constants.FAVOURITE_PLACES) as ArrayList<Records>

        // stopsList is filled only when the key is present. Otherwise it stays empty, which hides
        // the stops list in initViews.
        if (args.get(Constants.STOPS_LIST_ARG) != null) {
            stopsList = MainActivity.getMainInstance().getBundleValues(args, Constants.STOPS_LIST_ARG) as ArrayList<Records>
        }
        // Published so other code can reach the live sheet through getInstance. onDestroyView
        // clears it only if it still points at this fragment.
        instance = this
        return viewReturn
    }

    companion object {
        var instance: RIQFavoritePlaceDialogFragment? = null
        /**
         * Renamed on the JVM because the companion property instance already generates a
         * getInstance getter with the same signature.
         */
        @JvmName("instanceAccessor") fun getInstance() = instance
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, navigationBarPlaceholder = true)
        initViews(view)
    }


    fun initViews(view: View) {
        // Created before the adapters because both setAdapter methods dereference
        // startEndStopsPresenter with !!.
        startEndStopsPresenter = RIQStartEndStopsPresenter(this, requireActivity())
        progress = view.findViewById(R.id.progress_bar)
        addFavPlaceTV = view.findViewById(R.id.add_fav_place)
        currentLocationLayout = view.findViewById(R.id.current_location_layout)
        currentLocationTV = view.findViewById(R.id.user_current_location_tv)
        chooseOnMapLayout = view.findViewById(R.id.choose_on_map_layout)
        chooseOnMapTV = view.findViewById(R.id.choose_on_map_tv)
        noDataLayout = view.findViewById(R.id.noDataLayout)
        toolbarText = view.findViewById(R.id.toolbarTxt)
        closeBtn = view.findViewById(R.id.closeBtn)
        updateBtn = view.findViewById(R.id.update_tv)
        noDataTVTitle = view.findViewById(R.id.title)
        noDataTVDescription = view.findViewById(R.id.description)
        favPlaceRecyclerView = view.findViewById(R.id.riq_fav_place_selection_recycler_view)
        stopsRecyclerView = view.findViewById(R.id.stops_recycler_view)
        moreTV = view.findViewById(R.id.more_tv)
        moreTV?.text = RIQStringsConstants.getInstance().MORE
        recyclerViewSeparator = view.findViewById(R.id.view2)
        addLayout = view.findViewById(R.id.add_layout)
        addFavPlaceLayout = view.findViewById(R.id.add_fav_place_layout)
        favPlaceTitleTv = view.findViewById(R.id.fav_place_title_tv)
        // A list one longer than the default count shows the more link and keeps the shorter view.
        // A list at or under the default count shows every item and hides the link.
        if (favPlaceList.size > Constants.FAV_PLACE_DEF_VISIBLE_ITEM_COUNT) {
            moreTV?.visibility = View.VISIBLE
        }
        else {
            visibleStopsCount = favPlaceList.size
            moreTV?.visibility = View.GONE
        }

        // With no stops, the stops list, separator and more link are hidden and every favourite is
        // shown, overriding the branch above even for long lists.
        if (stopsList.isEmpty()) {
            stopsRecyclerView?.visibility = View.GONE
            recyclerViewSeparator.visibility = View.GONE
            moreTV?.visibility = View.GONE
            visibleStopsCount = favPlaceList.size
        }

        setAdapterToRecyclerView()
        setAdapterToStopsRecyclerView()
        updateBtn?.text = RIQStringsConstants.getInstance().UPDATE
        currentLocationTV?.text = RIQStringsConstants.getInstance().USE_CURRENT_LOCATION
        chooseOnMapTV?.text = RIQStringsConstants.getInstance().CHOOSE_ON_MAP

        // In every branch the add-favourite layout is shown and addLayout is hidden. Only the
        // toolbar text depends on whether title is ORIGIN.
        if (title == Constants.ORIGIN) {
            addLayout.visibility = View.GONE
            addFavPlaceLayout.visibility = View.VISIBLE
            toolbarText!!.text = RIQStringsConstants.getInstance().SELECT_START_POINT
        }
        else {
            toolbarText!!.text = RIQStringsConstants.getInstance().SELECT_END_POINT
            if(isRouteDestination){
                addFavPlaceLayout.visibility = View.VISIBLE
                addLayout.visibility = View.GONE
            }else{
                addFavPlaceLayout.visibility = View.VISIBLE
                addLayout.visibility = View.GONE
            }
        }

        // Registered while onViewCreated runs, before the fragment is started, which the Activity
        // Result API requires.
        val activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                // Missing extras fall back to 0.0, so a result without coordinates yields a point
                // at 0,0.
                val latitude = intent?.getDoubleExtra(Constants.LAT, 0.0)
                val longitude = intent?.getDoubleExtra(Constants.LON, 0.0)
                val favLocationJsonObject = JSONObject()
                favLocationJsonObject.put(Constants.LAT, latitude)
                favLocationJsonObject.put(Constants.LON, longitude)
                favLocationJsonObject.put(
                    Constants.REC_NAME,
                    RIQStringsConstants.getInstance().ADDRESS_COORDINATES
                )

                // Without originDestinationFragment, the pin is tagged as a map-pin source and
                // routed through updateStartEndPoint. With it, the sheet closes and the
                // coordinates are handed to showDialogFragment instead.
                if(originDestinationFragment == null){
                    favLocationJsonObject.put(Constants.LOCATION_PICK_SOURCE, Constants.LOCATION_PICK_SOURCE_MAP_PIN)
                    updateStartEndPoint(favLocationJsonObject, title?:"")
                }
                else {
                    val bundle = Bundle()
                    bundle.putDouble(Constants.LAT, latitude ?: 0.0)
                    bundle.putDouble(Constants.LON, longitude ?: 0.0)
                    bundle.putString(
                        Constants.REC_NAME,
                        RIQStringsConstants.getInstance().ADDRESS_COORDINATES
                    )
                    dialog?.dismiss()
                    originDestinationFragment?.showDialogFragment(bundle)
                }
            }
        }
        // Sets the count to the full list size and redraws the whole favourites list. The progress
        // bar is shown and hidden in the same call.
        moreTV?.setOnClickListener {
            showProgressBar()
            visibleStopsCount = favPlaceList.size
            moreTV?.visibility = View.GONE
            favPlaceRecyclerView?.adapter?.notifyDataSetChanged()
            hideProgressBar()
        }

        // Both lookups fetch the same favourite-places module. Its singular name fills the no-data
        // title and its plural name fills the list heading.
        val modMeta: ModulesMeta? = MainPresenter.getModulesMetaPresenter().getModuleFor(MainPresenter.getModulesMetaPresenter().getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES))
        val singularModuleName: String? = modMeta?.moduleSingularName
        val pluralModMeta: ModulesMeta? = MainPresenter.getModulesMetaPresenter().getModuleFor(MainPresenter.getModulesMetaPresenter().getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES))
        val pluralModuleName: String? = pluralModMeta?.moduleName
        favPlaceTitleTv.text = pluralModuleName
        addFavPlaceTV?.text = RIQStringsConstants.getInstance().ADD_NEW_ADDRESS
        noDataTVTitle?.text = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().YOU_DONT_HAVE_ANY_RECORD, arrayOf(singularModuleName.toString())).toString()
        noDataTVDescription?.text = RIQStringsConstants.getInstance().GO_AHEAD_ADD_ONE
        // INVISIBLE keeps the list's space in the layout. Whether the no-data panel appears is
        // then decided from stopsList in showOrHideNoDataView.
        if (favPlaceList.isEmpty()) {
            favPlaceRecyclerView?.visibility = View.INVISIBLE
            showOrHideNoDataView()
            moreTV?.visibility = View.GONE
        }

        closeBtn?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - closeBtn clicked --->")
            dialog?.dismiss()
        }

        // Only a route destination switches between ADD and UPDATE by actionType. Other sheets
        // keep the UPDATE label set above.
        if(isRouteDestination){
            if(actionType == Constants.ADD){
                updateBtn!!.text = RIQStringsConstants.getInstance().ADD
            }
            else{
                updateBtn!!.text = RIQStringsConstants.getInstance().UPDATE
            }
        }
        updateBtn?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - updateBtn clicked --->")
            // The presenter must already hold a selected point, a Bundle, when the button is
            // tapped; otherwise the !! throws. That Bundle then goes through getBundleValues like
            // any other pick.
            val favPlace = startEndStopsPresenter!!.selectedPoint!!
            getBundleValues(favPlace)
        }

        addFavPlaceTV?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - favPlaceAddLayout clicked --->")
            // Opens the details dialog in add mode with the current favourites and a
            // back-reference to this sheet. The new place returns later as an EventBus Bundle
            // handled by onResultReceived.
            val favPlaceDetailsFragment = RIQFavouritePlaceDetailsDialogFragment()
            favPlaceDetailsFragment.riqFavoritePlaceDialogFragment = this
            riqFavPlaceDetailsFragment = favPlaceDetailsFragment

            val favPlacesBundle = Bundle()
            favPlacesBundle.putString(
                Constants.RIQ_FAV_PLACE_ACTION_TYPE,
                Constants.ADD_FAV_PLACE
            )
            favPlacesBundle.putSerializable(Constants.FAV_PLACES_REC_LIST, favPlaceList as Serializable?)
            favPlaceDetailsFragment.setArguments(favPlacesBundle)

            // The tag lookup keeps a second details dialog from opening while one is already
            // attached.
            if (MainActivity.getMainInstance().getSupportFragmentManager()
                    .findFragmentByTag(favPlaceDetailsFragment.TAG) == null
            ) {
                favPlaceDetailsFragment.show(
                    MainActivity.getMainInstance().getSupportFragmentManager(),
                    favPlaceDetailsFragment.TAG
                )

            }
        }

        currentLocationLayout?.setOnClickListener {
            // With location services on, fetchCurrentLocation is always called. The spinner
            // appears only when permissions are already granted. With services off, the GPS
            // provider dialog is shown instead.
            if(AppUtil.isLocationServiceEnabled(MainActivity.getMainInstance())){
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - currentLocationLayout clicked ---> ")
                if(AppUtil.checkLocationPermissions(requireContext())){
                    progress?.visibility = View.VISIBLE
                }
                startEndStopsPresenter?.fetchCurrentLocation()
            }
            else{
                MainActivity.getMainInstance().showGpsLocationProviderDialog()
            }
        }

        chooseOnMapLayout?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - chooseOnMapLayout clicked --->")
            val intent = Intent(context, RIQLocationPickerActivity::class.java)
            activityResultLauncher.launch(intent)
        }
    }

    fun setAdapterToRecyclerView() {
        // The presenter, cast to its view interface, serves as the data source and click handler
        // for the favourites adapter; the stops adapter below uses the same presenter.
        val adapter = RIQStartEndStopsAdapter(startEndStopsPresenter!! as RIQStartEndStopsPresenterView)
        val layoutManager = LinearLayoutManager(activity as Context?)
        layoutManager.orientation = RecyclerView.VERTICAL
        favPlaceRecyclerView!!.setLayoutManager(layoutManager)
        favPlaceRecyclerView!!.setItemAnimator(DefaultItemAnimator())
        favPlaceRecyclerView!!.adapter = adapter
    }

    fun setAdapterToStopsRecyclerView() {
        val stopsAdapter = RIQStopsAdapter(startEndStopsPresenter!! as RIQStartEndStopsPresenterView)
        val layoutManager = LinearLayoutManager(activity as Context?)
        layoutManager.orientation = RecyclerView.VERTICAL
        stopsRecyclerView!!.layoutManager = layoutManager
        stopsRecyclerView!!.itemAnimator = DefaultItemAnimator()
        stopsRecyclerView!!.adapter = stopsAdapter
    }

    /**
     * Re-shows the sheet after a favourite is added from the details dialog.
     */
    fun showDialog(){
        dialog?.show()
    }

    override fun onStart() {
        super.onStart()
        // Events arrive only while started, so Bundles posted while stopped are not received. A
        // Bundle this fragment posts in updateStartEndPoint also reaches onResultReceived, but it
        // has no RIQ_FAV_PLACE_RETURN_TYPE and is ignored.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultReceived(result: Bundle) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- "+" ****onResultReceived()**** from favplacedialog result $result"+"   ")
        addressJsonObj = JSONObject()
        if(result.get(Constants.RIQ_FAV_PLACE_RETURN_TYPE) == Constants.RIQ_FAV_PLACE_RETURN_TYPE_DIALOG){

            if (result.get(Constants.REC_NAME) != null) {
                addressJsonObj.put(Constants.NAME, result.get(Constants.REC_NAME))
            }
            if (result.get(Constants.FULL_ADDRESS) != null) {
                addressJsonObj.put(Constants.FULL_ADDRESS, result.get(Constants.FULL_ADDRESS))
            }
            if (result.get(Constants.RIQ_SYSTEM_NAME) != null && result.get(Constants.RIQ_SYSTEM_NAME) != Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME) {
                addressJsonObj.put(Constants.RIQ_SYSTEM_NAME, result.get(Constants.RIQ_SYSTEM_NAME))
            }
            if (result.get(Constants.LAT) != null && result.get(Constants.LON) != null) {
                addressJsonObj.put(Constants.LAT, result.get(Constants.LAT))
                addressJsonObj.put(Constants.LON, result.get(Constants.LON))
            }
            if (result.get(Constants.FAVLOCATION_DEF_START_POINT) != null) {
                addressJsonObj.put(Constants.FAVLOCATION_DEF_START_POINT, result.get(Constants.FAVLOCATION_DEF_START_POINT))
            }
            if (result.get(Constants.FAVLOCATION_DEF_END_POINT) != null) {
                addressJsonObj.put(Constants.FAVLOCATION_DEF_END_POINT, result.get(Constants.FAVLOCATION_DEF_END_POINT))
            }
            if(result.get(Constants.RIQ_FAV_PLACE_ACTION_TYPE) == Constants.ADD_FAV_PLACE){
                progress?.visibility = View.VISIBLE
                startEndStopsPresenter!!.addFavouritePlace(addressJsonObj)
                showDialog()
            }
        }
    }

    /**
     * Lets the origin/destination screen show its own dialog again once this sheet goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RouteIQLogger.log(0, "RIQ_ROUTE", "<--- $TAG" + " ---> showDialogFrgmnt() called--->")
        originDestinationFragment?.showDialogFrgmnt()
        // The identity check keeps a newer sheet's reference from being wiped when an older one is
        // destroyed.
        if (instance === this) instance = null
    }

    fun updateStartEndPoint(
        originDestinationObject: JSONObject,
        title: String
    ) {
        RouteIQLogger.log(0, "RIQ_ROUTE", "<--- $TAG" + " - updateStartEndPoint called" + " }--->")
        // Checked in order: createRouteFragment, then originDestinationFragment, then
        // isRouteDestination. The first match wins.
        if(createRouteFragment != null){
            AddEditStopFlowBus.emitPicked(title, originDestinationObject)
            dialog?.dismiss()
        }
        else if(originDestinationFragment != null){
            val args = Bundle()
            // The object must hold LAT and LON as Double and must include REC_NAME. JSONObject.get
            // throws on a missing key, and the casts throw on other types.
            args.putDouble(Constants.LAT, originDestinationObject.get(Constants.LAT) as Double)
            args.putDouble(Constants.LON, originDestinationObject.get(Constants.LON) as Double)
            args.putString(Constants.REC_NAME, originDestinationObject.get(Constants.REC_NAME).toString())
            args.putBoolean(Constants.RIQ_ONRESULT_CALLED, true)
            EventBus.getDefault().post(args)
            dialog?.dismiss()
        }
        else {
            if(isRouteDestination){
                val args = Bundle()
                args.putDouble(Constants.LAT, originDestinationObject.get(Constants.LAT) as Double)
                args.putDouble(Constants.LON, originDestinationObject.get(Constants.LON) as Double)
                args.putString(Constants.REC_NAME, originDestinationObject.get(Constants.REC_NAME).toString())
                args.putBoolean(Constants.RIQ_ONRESULT_CALLED, true)
                // Before applying the pick, this hides the update button, clears the list
                // selection, redraws the favourites and shrinks the list's bottom margin.
                updateBtn?.visibility = View.GONE
                startEndStopsPresenter?.selectedPosition = RecyclerView.NO_POSITION
                favPlaceRecyclerView?.adapter?.notifyDataSetChanged()
                startEndStopsPresenter?.setRecyclerViewMarginBottom(MainActivity.getMainInstance().getResources().getDimension(R.dimen._2sdp).toInt())
                getBundleValues(args)
            }
            else{
                AddEditStopFlowBus.emitPicked(title, originDestinationObject)
                dialog?.dismiss()            }
        }
    }

    /**
     * Turns a pick Bundle into a Records and hands it to the presenter as an add or edit waypoint.
     * For example, REC_NAME Home with LAT 12.5, LON 77.6 and no REC_ID gives Records(Home, 12.5,
     * 77.6) with no recordID set. Nothing in this method hides the progress bar.
     */
    fun getBundleValues(bundle: Bundle) {
        progress!!.visibility = View.VISIBLE
        val recName = if(bundle.get(Constants.REC_NAME) != null) bundle.get(Constants.REC_NAME) as String else null
        val latitude: Double?
        val longitude: Double?
        if(bundle.get(Constants.LAT) != null){
            latitude = bundle.get(Constants.LAT) as Double
            longitude = bundle.get(Constants.LON) as Double
        }
        else {
            latitude = null
            longitude = null
        }
        val record = Records(recName, latitude, longitude)
        if(bundle.get(Constants.REC_ID) != null){
            record.recordID = bundle.get(Constants.REC_ID) as Long
        }
        if(bundle.get(Constants.MOD_ID) != null){
            record.moduleId = bundle.get(Constants.MOD_ID) as Long
        }
        // Tags the record with this sheet's title so the presenter can tell a start point from an
        // end point.
        record.OriginDestination = title
        if(actionType == Constants.ADD ){
            startEndStopsPresenter?.addAndEditDestination(Constants.REC_WAYPOINT_ACTION_ADD, record)
        }
        else if(actionType == Constants.EDIT) {
            startEndStopsPresenter?.addAndEditDestination(Constants.REC_WAYPOINT_ACTION_EDIT, record)
        }
    }

    // Expands the sheet to 97% of the screen height and skips the collapsed state
    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        // The container exists only after the dialog is shown, which is why this runs from the
        // show listener.
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
            R.id.design_bottom_sheet
        )!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Skipping the collapsed state means a downward drag closes the sheet rather than leaving
        // it half-open.
        behavior.skipCollapsed =true
        val layoutParams: ViewGroup.LayoutParams? = bottomSheet.layoutParams
        val windowHeight: Int = resources.displayMetrics.heightPixels
        // On a screen 2000 px tall the sheet becomes 1940 px high.
        layoutParams?.height = (windowHeight * 0.97).toInt()
        bottomSheet.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Toggles only the current-location, choose-on-map and add-favourite actions. The favourites
     * and stops lists stay usable.
     */
    fun isCTAsEnabled(isEnabled : Boolean){
        currentLocationLayout?.isEnabled = isEnabled
        chooseOnMapLayout?.isEnabled = isEnabled
        addFavPlaceTV?.isEnabled = isEnabled
    }
    /**
     * Decides from stopsList rather than favPlaceList. When stops exist, both the no-data panel
     * and the favourites heading are hidden.
     */
    fun showOrHideNoDataView() {
        if (stopsList.isNotEmpty()) {
            noDataLayout?.visibility = View.GONE
            favPlaceTitleTv.visibility = View.GONE
        } else {
            noDataLayout?.visibility = View.VISIBLE
        }
    }
    fun showProgressBar() {
        progress?.visibility = View.VISIBLE
    }
    /**
     * INVISIBLE rather than GONE, so hiding the spinner does not shift the surrounding layout.
     */
    fun hideProgressBar() {
        progress?.visibility = View.INVISIBLE
    }
}
