/*
 * Shows a settings dialog for the shared map in MainActivity, covering map style (street or
 * satellite), the traffic overlay, the distance unit and the preferred navigation app.
 * onCreateView reads the stored distance unit into metric before calling initViews, because
 * initViews sets the distance switch and label colours from it; it then repaints the style and
 * traffic state from SharedPrefUtil. Style and traffic changes go straight to MainActivity.zmapMap
 * and are saved to preferences at once. A unit change goes through DataRepository and reaches
 * metric, the preference and MainActivity.nearMeUnit only when the success callback runs. The
 * fragment is the callback target for both the fetch and the update, so those callbacks touch its
 * views directly.
 */
package com.zoho.riq.settings.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.maps.gmaps_sdk.ZMap
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.settings.adapter.NavigationAppsAdapter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQNavigationUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

class RIQMapSettingsFragment : DialogFragment(), DataSource.UpdateDistanceUnitCallBack, DataSource.GetDistanceUnitCallBack {
    val TAG = RIQHelpAndSupportFragment::class.java.simpleName
    /**
     * Unit last confirmed, read from PREF_DISTANCE_UNIT in onCreateView and replaced only by the
     * fetch and update success callbacks. The switch listener compares against it to decide
     * whether to call the server.
     */
    var metric: String? = null
    /**
     * Unit the switch currently shows: Constants.MILE when checked and Constants.km when not. It
     * stays null until the switch listener first runs.
     */
    var selectedUnit: String? = null

    var onTV: TextView? = null
    var offTV: TextView? = null
    var trafficOverlaySwitch: SwitchCompat? = null
    var distanceSwitch: SwitchCompat? = null
    var mileTV : TextView? = null
    var kmTV: TextView? = null

    private var navigationAppRecyclerView: RecyclerView? = null
    private var navigationAppAdapter: NavigationAppsAdapter? = null
    private var navigationAppInfoTV: TextView? = null

    var satelliteMapStyleCV: CardView? = null
    var satelliteMapStyleTV: TextView? = null
    var streetMapStyleCV: CardView? = null
    var streetMapStyleTV: TextView? = null

    companion object {
        /**
         * Lives in the companion, so it outlives any one view of the dialog; only onDestroy clears
         * it.
         */
        private var mapSettingsFragmentInstance: RIQMapSettingsFragment? = null

        /**
         * Every caller gets the one instance kept in the companion until it is destroyed, so its
         * fields, including metric and selectedUnit, carry over while it lives.
         */
        fun getInstance(): RIQMapSettingsFragment {
            if (null == mapSettingsFragmentInstance) {
                mapSettingsFragmentInstance = RIQMapSettingsFragment()
            }
            return mapSettingsFragmentInstance!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference only when it still points at this object, so destroying an
        // older instance cannot drop a newer one that getInstance has since handed out.
        if (mapSettingsFragmentInstance === this) {
            mapSettingsFragmentInstance = null
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.riq_map_settings_layout, container, false)
        // Must run before initViews, which picks the switch position and label colours from
        // metric; a null value falls into the mile branch there.
        metric = SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, layout, autoDetectiveLayoutChange = true, useRootInsetsOnly = true)
        initViews(layout)
        // A missing preference shows street, and a stored satellite value shows satellite. Any
        // other stored value that is not the street value leaves both cards as the layout draws
        // them. Only the card highlight changes here; the map style itself is not set.
        if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == null) {
            setMapStyleStreet()
        } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) != null && SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == Constants.MAP_STYLE_SATELLITE_PREF) {
            setMapStyleSatellite()
        } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == Constants.MAP_STYLE_STREET_PREF) {
            setMapStyleStreet()
        }

        // Applies the stored traffic flag again after initViews has attached the switch listener.
        // The switch already holds this state, so CompoundButton.setChecked sends no change event
        // and the listener does not rewrite the preference.
        if (SharedPrefUtil.getBoolean(Constants.TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF)) {
            MainActivity.zmapMap.showTraffic(true)
            trafficSwitchOn()
        } else {
            MainActivity.zmapMap.showTraffic(false)
            trafficSwitchOff()
        }
        return layout
    }

    /**
     * Finds the views, sets every label from RIQStringsConstants, builds the navigation app list,
     * wires the listeners and then asks the server for the unit when a portal is stored. Order
     * matters: the first distance block sets the switch before its listener exists, so the initial
     * state never triggers an update request.
     */
    fun initViews(view: View) {
        val mapStylesTV = view.findViewById<TextView>(R.id.map_style_tv)
        val satelliteMapStyleCL = view.findViewById<ConstraintLayout>(R.id.satellite_layout)
        val streetMapStyleCL = view.findViewById<ConstraintLayout>(R.id.street_layout)
        val trafficOverlayTV = view.findViewById<TextView>(R.id.traffic_overlay_tv)
        val distanceUnitTV = view.findViewById<TextView>(R.id.distance_tv)
        val tittleTVToolbar = view.findViewById<TextView>(R.id.toolbarTxt)
        val backBtnToolbar = view.findViewById<ImageView>(R.id.closeBtn)
        onTV = view.findViewById(R.id.ON)
        offTV = view.findViewById(R.id.OFF)
        trafficOverlaySwitch = view.findViewById(R.id.traffic_overlay_switch)
        distanceSwitch = view.findViewById(R.id.dis_switch)
        satelliteMapStyleCV = view.findViewById(R.id.satellite_iv)
        streetMapStyleCV = view.findViewById(R.id.street_iv)
        satelliteMapStyleTV = view.findViewById(R.id.satellite_tv)
        streetMapStyleTV = view.findViewById(R.id.street_tv)
        mileTV = view.findViewById(R.id.miles)
        kmTV = view.findViewById(R.id.KM)
        val navigationAppTitleTV = view.findViewById<TextView>(R.id.navigation_app_title_tv)
        navigationAppRecyclerView = view.findViewById(R.id.navigation_app_rv)
        navigationAppInfoTV = view.findViewById(R.id.navigation_app_info_tv)

        tittleTVToolbar.text = RIQStringsConstants.instance.MAPSETTINGS
        mapStylesTV!!.text = RIQStringsConstants.instance.MAPSTYLE
        satelliteMapStyleTV?.text = RIQStringsConstants.instance.SATELLITE
        streetMapStyleTV?.text = RIQStringsConstants.instance.STREET
        onTV?.text = RIQStringsConstants.instance.SHOW
        offTV?.text = RIQStringsConstants.instance.HIDE
        trafficOverlayTV!!.text = RIQStringsConstants.instance.TRAFFICOVERLAY
        distanceUnitTV!!.text = RIQStringsConstants.instance.DISTANCE_UNIT_TXT
        kmTV?.text = RIQStringsConstants.instance.KM
        mileTV?.text = RIQStringsConstants.instance.MI
        navigationAppTitleTV?.text = RIQStringsConstants.instance.NAVIGATION_APP_TXT

        setupNavigationAppSection()

        // Sets the map to satellite, highlights the satellite card and saves the choice. When
        // Explore is the selected module, it also swaps each Explore marker to its module's
        // satellite icon.
        satelliteMapStyleCL.setOnClickListener{
            if (MainActivity.zmapMap.gMapStyle != 4) {
                MainActivity.zmapMap.setGMapStyle(ZMap.GMapStyle.SATELLITE_LABEL)
                setMapStyleSatellite()
                SharedPrefUtil.put(Constants.MAP_STYLE_SELECTED, Constants.MAP_STYLE_SATELLITE_PREF)

                // Marker icons are swapped only while Explore is the selected module; with any
                // other module, markers keep their current icons.
                if(MainActivity.mainPresenter.isSelectedModuleExplore() == true){
                    if(MainActivity.zmapMap.getAllMarkers().isNotEmpty()){
                        for(Marker in MainActivity.zmapMap.getAllMarkers()){
                            // The current location marker keeps its own icon
                            if(MainActivity.zmapMap.currentLocationMarker != null && (MainActivity.zmapMap.currentLocationMarker == null || Marker.markerId == MainActivity.zmapMap.currentLocationMarker!!.markerId)){
                                continue
                            }
                            // Explore marker ids start with the module ID followed by '_'
                            if(Marker.markerId.contains('_')){
                                // Example: markerId "12_abc" gives moduleID 12, which looks up
                                // that module's icons in explorePresenter.moduleIDvsExploreMarker.
                                // A module with no entry yields null icons.
                                val moduleID = Marker.markerId.substringBefore('_').toLong()
                                val satelliteIcon = MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleID]?.satelliteIcon
                                val selectedSatelliteIcon = MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleID]?.selectedSatelliteIcon
                                // Markers currently showing R.drawable.marker_selected_dark get
                                // the selected satellite icon; every other marker gets the plain
                                // satellite icon.
                                if (Marker.icon != R.drawable.marker_selected_dark) {
                                    Marker.setIcon(satelliteIcon, ZMarker.ZMarkerIconType.Drawable)
                                } else {
                                    Marker.setIcon(selectedSatelliteIcon, ZMarker.ZMarkerIconType.Drawable)
                                }
                                // Passes the changed marker to the map as a group marker so its
                                // new icon is applied.
                                MainActivity.zmapMap.updateMarkerIcon(Marker, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP))
                            }
                        }
                    }
                }
            }
        }

        // Counterpart of the satellite handler for the ROADMAP style: it highlights the street
        // card, saves the street preference and uses each module's street icons.
        streetMapStyleCL.setOnClickListener{
            if (MainActivity.zmapMap.gMapStyle != 1) {
                MainActivity.zmapMap.setGMapStyle(ZMap.GMapStyle.ROADMAP)
                setMapStyleStreet()
                SharedPrefUtil.put(Constants.MAP_STYLE_SELECTED, Constants.MAP_STYLE_STREET_PREF)

                if(MainActivity.mainPresenter.isSelectedModuleExplore() == true){
                    if(MainActivity.zmapMap.getAllMarkers().isNotEmpty()){
                        for(Marker in MainActivity.zmapMap.getAllMarkers()){
                            // The current location marker keeps its own icon
                            if(MainActivity.zmapMap.currentLocationMarker != null && (MainActivity.zmapMap.currentLocationMarker == null || Marker.markerId == MainActivity.zmapMap.currentLocationMarker!!.markerId)){
                                continue
                            }
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  temo logs - " + Marker.markerId + " ---> ")
                            // Explore marker ids start with the module ID followed by '_'
                            if(Marker.markerId.contains('_')){
                                val moduleID = Marker.markerId.substringBefore('_').toLong()
                                val streetIcon = MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleID]?.streetIcon
                                val selectedStreetIcon = MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleID]?.selectedStreetIcon
                                // Markers currently showing R.drawable.marker_selected_black get
                                // the selected street icon; all others get the plain street icon.
                                if (Marker.icon != R.drawable.marker_selected_black) {
                                    Marker.setIcon(streetIcon, ZMarker.ZMarkerIconType.Drawable)
                                } else {
                                    Marker.setIcon(selectedStreetIcon, ZMarker.ZMarkerIconType.Drawable)
                                }
                                MainActivity.zmapMap.updateMarkerIcon(Marker, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP))
                            }
                        }
                    }
                }
            }
        }

        // Paints the traffic switch from the stored flag before the listener below is attached, so
        // this first setChecked cannot write the preference.
        if (SharedPrefUtil.getBoolean(Constants.TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF)) {
            MainActivity.zmapMap.showTraffic(true)
            trafficSwitchOn()
        } else {
            MainActivity.zmapMap.showTraffic(false)
            trafficSwitchOff()
        }

        // Each toggle updates the map overlay, the Show/Hide label colours and the stored flag.
        // trafficSwitchOn and trafficSwitchOff set isChecked to the value it already has, so they
        // do not re-enter this listener.
        trafficOverlaySwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                MainActivity.zmapMap.showTraffic(true)
                trafficSwitchOn()
                SharedPrefUtil.put(Constants.TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF, true)
            } else {
                MainActivity.zmapMap.showTraffic(false)
                trafficSwitchOff()
                SharedPrefUtil.put(Constants.TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF, false)
            }
        }

        // Sets the switch before its listener is attached. Constants.km leaves it unchecked, and
        // any other value, including null, checks it for miles.
        if (metric == Constants.km) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  initViews() > if (metric == Constants.km) - " + metric + " ---> ")
            distanceSwitch?.isChecked = false
            kmTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            mileTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.background_grey))
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  initViews() >  else (metric == Constants.km) else - " + metric + " ---> ")
            distanceSwitch?.isChecked = true
            kmTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.background_grey))
            mileTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
        }

        // Each change records the chosen unit in selectedUnit and recolours the labels. If that
        // unit differs from metric, it sends the unit to the server with this fragment as the
        // callback.
        distanceSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  initViews() distanceSwitch() setOnCheckedChangeListener > metric 1 - " + metric + " --->")
            if (isChecked) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  initViews() distanceSwitch() setOnCheckedChangeListener > if checked --->")
                selectedUnit = Constants.MILE
                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " -* metric " + metric + " ---> ")
                mileTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
                kmTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.background_grey))
            } else {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  initViews() distanceSwitch()  setOnCheckedChangeListener > else checked --->")
                selectedUnit = Constants.km
                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - * metric  " + metric + " ---> ")
                kmTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
                mileTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.background_grey))
            }

            // The server is called only when the chosen unit differs from metric. metric changes
            // only in the fetch and update success callbacks, so if a km-to-mile update fails,
            // switching back to km sends no request.
            if (selectedUnit != null && selectedUnit != metric) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  initckedChangeListener > out selectedUnit != metric  " + metric + ", " + selectedUnit + "--->")
                // Example: metric equals Constants.km and the user checks the switch. selectedUnit
                // becomes Constants.MILE and updateMetricSystem is called, but metric keeps its
                // value until updateDistanceUnitSuccessCallback runs.
                DataRepository().updateMetricSystem(this, selectedUnit!!)

            }
        }

        // Sets the same state as the block above, this time with the listener attached. setChecked
        // notifies only on a change, and the value already matches, so no update request follows.
        if (metric == Constants.km) {
            distanceSwitch?.isChecked = false
            kmTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            mileTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.background_grey))
        } else {
            distanceSwitch?.isChecked = true
            kmTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.background_grey))
            mileTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
        }

        // The portal key is AppUtil.getZuId() followed by "_" and Constants.PORTAL_CHOSE. The unit
        // is fetched from the server only when that value is non-empty; otherwise the stored unit
        // stays in use.
        val portal = SharedPrefUtil.getString(AppUtil.getZuId().toString() + "_" + Constants.PORTAL_CHOSE)
        if (!portal.isNullOrEmpty()) {
            DataRepository().getMetricSystem(this)
        }

        // The toolbar close button dismisses the dialog.
        backBtnToolbar.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  backBtn()  onClick > ")
            dismiss()
        }
    }

    /**
     * Picks the app shown as selected: the stored id if it is still among the available apps,
     * otherwise the default. Example: if the stored id names an app that is no longer available,
     * selectedNavAppId falls back to Google Maps when present, else to the first listed app.
     */
    private fun setupNavigationAppSection() {
        // The first() call below needs this list to hold at least one app; with an empty list it
        // throws NoSuchElementException.
        val availableApps = RIQNavigationUtil.getAvailableNavigationApps()
        val storedId = SharedPrefUtil.getString(Constants.PREF_SELECTED_NAV_APP)
        // Prefer Google Maps when available, otherwise the first available app
        val defaultId = when {
            availableApps.any { it.id == Constants.NAV_APP_GOOGLE_MAPS } -> Constants.NAV_APP_GOOGLE_MAPS
            else -> availableApps.first().id
        }
        val selectedNavAppId = when {
            storedId == null -> defaultId
            availableApps.any { it.id == storedId } -> storedId
            else -> defaultId
        }

        // Looks up the full app entry for the chosen id so its info text can be shown before any
        // tap.
        val selectedApp = availableApps.firstOrNull { it.id == selectedNavAppId }
        updateNavigationAppInfo(selectedApp)

        // The adapter starts with selectedNavAppId marked. Each tap saves the tapped app's id and
        // refreshes the info text.
        navigationAppAdapter = NavigationAppsAdapter(availableApps, selectedNavAppId) { app ->
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  Navigation app selected: ${app.id} --->")
            SharedPrefUtil.put(Constants.PREF_SELECTED_NAV_APP, app.id)
            updateNavigationAppInfo(app)
        }

        navigationAppRecyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = navigationAppAdapter
            isNestedScrollingEnabled = false
        }
    }

    /**
     * Shows the app's infoMessage when there is one; a null app or a null message hides the text
     * view.
     */
    private fun updateNavigationAppInfo(app: RIQNavigationUtil.NavigationApp?) {
        if (app?.infoMessage != null) {
            navigationAppInfoTV?.text = app.infoMessage
            navigationAppInfoTV?.visibility = View.VISIBLE
        } else {
            navigationAppInfoTV?.visibility = View.GONE
        }
    }

    /**
     * Highlights the satellite card and label in blue and resets the street card to white with
     * dark text. It changes view colours only, not the map; setMapStyleStreet does the reverse.
     */
    fun setMapStyleSatellite() {
        satelliteMapStyleTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
        satelliteMapStyleCV?.setCardBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
        streetMapStyleTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
        streetMapStyleCV?.setCardBackgroundColor(Color.WHITE)
    }

    fun setMapStyleStreet() {
        streetMapStyleTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
        streetMapStyleCV?.setCardBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
        satelliteMapStyleTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
        satelliteMapStyleCV?.setCardBackgroundColor(Color.WHITE)
    }

    /**
     * Checks the switch and highlights the Show label. The caller decides whether the map overlay
     * and the preference change as well.
     */
    fun trafficSwitchOn() {
        trafficOverlaySwitch?.isChecked = true
        onTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
        offTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.background_grey))
    }

    /**
     * Unchecks the switch and highlights the Hide label; the map and the preference are left to
     * the caller.
     */
    fun trafficSwitchOff() {
        trafficOverlaySwitch?.isChecked = false
        offTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
        onTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.background_grey))
    }

    /**
     * Stores the confirmed unit in preferences, in metric and in MainActivity.nearMeUnit, so the
     * next toggle compares against the server's value. The switch and labels stay as the user set
     * them.
     */
    override fun updateDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<---  updateDistanceUnitSuccessCallback()   ")
        val metricSystem: String? = settingsMeta.metricSystem.toString()
        if (metricSystem != null) {
            SharedPrefUtil.put(Constants.PREF_DISTANCE_UNIT, metricSystem)
            metric = metricSystem
            MainActivity.nearMeUnit = metricSystem
        }
    }

    /**
     * Only logs. metric and the stored unit keep their earlier values, while the switch keeps the
     * user's choice.
     */
    override fun updateDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<---  updateDistanceUnitFailureCallback() > apiErrorCode - " + apiErrorCode + "--->")
    }

    /**
     * The server's unit replaces the stored and in-memory unit. The bounding-box limit is stored
     * and handed to the Explore presenter, falling back to EXPLORE_DEFAULT_AREA_METERS when
     * maxBoundingBoxArea is null; toInt drops any fraction.
     */
    override fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
        SharedPrefUtil.put(Constants.PREF_DISTANCE_UNIT, settingsMeta.metricSystem.toString())
        metric = settingsMeta.metricSystem.toString()
        SharedPrefUtil.put(Constants.MAX_BOUNDING_BOX_AREA_KEY, settingsMeta.maxBoundingBoxArea?.toInt() ?: Constants.EXPLORE_DEFAULT_AREA_METERS)
        MainActivity.nearMeUnit = SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)
        MainActivity.explorePresenter.customAreaLimit = settingsMeta.maxBoundingBoxArea?.toInt() ?: Constants.EXPLORE_DEFAULT_AREA_METERS
        // metric is already updated, so any change here re-enters the listener with selectedUnit
        // equal to metric and sends no update request. Example: the stored unit is Constants.km
        // and the server returns a string equal to Constants.MILE. The switch becomes checked, and
        // the listener sets selectedUnit to MILE, recolours for miles and skips the call.
        distanceSwitch?.isChecked = metric == Constants.MILE
        // Sets the km colours directly. This covers the case where the switch was already
        // unchecked, so the listener does not run.
        if (metric == Constants.km) {
            kmTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            mileTV!!.setTextColor(MainActivity.mainInstance.getColor(R.color.background_grey))
        }
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<---  fetchDistanceUnitSuccessCallback() >  - " + SharedPrefUtil.getString(Constants.RADIUS_IN_MILE_PKEY) + " --->")
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<---  fetchDistanceUnitSuccessCallback() >  - " + SharedPrefUtil.getString(Constants.RADIUS_IN_KM_PKEY) + " --->")
    }

    override fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<---  fetchDistanceUnitFailureCallback() > apiErrorCode - " + apiErrorCode + "--->")
    }

    /**
     * Styles the dialog with R.style.DialogFragmentTheme instead of the default dialog theme.
     */
    override fun getTheme(): Int = R.style.DialogFragmentTheme
}
