/*
 * Handles a long press on the map. It drops a pin marker at the pressed point and, after a 500 ms
 * delay, shows a small options dialog offering create record, nearby records and explore. Each
 * option dismisses the dialog and hands the location to createRecordAction, nearByLongPressAction
 * or switchToExploreModule. Dismissing the dialog in any way removes the pin and clears
 * MainActivity.mainInstance.longPressActionState. All state is shared through statics on
 * MainActivity (mapUtil, zmapMap, dialog, mainInstance) and through MainPresenter's selected
 * module. isMapActionAllowed and getToastMessageBasedonModule read that same selection to decide
 * whether a map action may run and which message explains a refusal.
 */
package com.zoho.riq.util

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson
import com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP
import com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.TERRAIN
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * Stateless singleton: every method reads or writes the static map, dialog and presenter state on
 * MainActivity and MainPresenter instead of holding fields of its own.
 */
object LongPressActionUtil {
    /**
     * Entry point for a long press. The pin is added first, because showPopupDialog later shows
     * the dialog only if a marker with LONG_PRESS_PIN_MARKER still exists on the map.
     */
    fun addPinMarkerAndShowMapOptions(
        zmap: ZMap,
        activity: MainActivity,
        onLongPressLocation: Location,
        fromExploreorCurrentLoc: String
    ) {
        // Places the pin and starts the camera move synchronously; the dialog below is only
        // scheduled, so the camera animation begins before the options appear.
        addPinMarkerOnMap(zmap, onLongPressLocation, fromExploreorCurrentLoc)
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_LP_MAP,
            "<--- " + MainActivity.TAG + " - addPinMarkerOnMaptoFitTopCenter > current zoom  --->" + zmap.currentZoom + "\")--->"
        )
        // Returns at once; the dialog is built and shown on the main looper 500 ms later.
        showPopupDialog(activity, onLongPressLocation)
    }

    /**
     * Puts a single long-press pin at the given location, sizes and styles it for the current map
     * style, lifts it above other markers, and moves the camera toward it. fromExploreorCurrentLoc
     * is declared nullable but is force-unwrapped at the end, so a null value throws.
     */
    fun addPinMarkerOnMap(
        zmapMap: ZMap,
        onLongPressLocation: Location,
        fromExploreorCurrentLoc: String?
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_LP_MAP,
            "<--- addPinMarkerOnMap -> " + onLongPressLocation.getLatitude() + " , " + onLongPressLocation.getLongitude() + ", from -> " + fromExploreorCurrentLoc + "}----> "
        )
        // Removing any earlier pin with the same id first keeps at most one long-press pin on the
        // map when the user long-presses again.
        MainActivity.mapUtil.removeMarker(Constants.LONG_PRESS_PIN_MARKER)
        val marker: ZMarker = ZMarker(
            Constants.LONG_PRESS_PIN_MARKER,
            onLongPressLocation.getLatitude(),
            onLongPressLocation.getLongitude()
        )

        // The icon is picked by map style: ROADMAP and TERRAIN each get their own drawable. For
        // any other style setIcon is never called, so the marker keeps whatever default icon
        // ZMarker has.
        if (MainActivity.mapUtil.getGMapStyle() == ROADMAP.value) {
            marker.setIcon(R.drawable.longpress_pin_marker, ZMarker.ZMarkerIconType.Drawable)
        } else if (MainActivity.mapUtil.getGMapStyle() == TERRAIN.value) {
            marker.setIcon(
                R.drawable.longpress_pin_marker_satellite,
                ZMarker.ZMarkerIconType.Drawable
            )
        }
        // The size comes from a dimension resource; getDimension returns pixels as a float, and
        // toInt truncates it (for example 42.75 px becomes 42).
        marker.setMarkerSize(
            (RouteIQApp.Companion.getAppGlobalInstance().getResources()
                .getDimension(R.dimen.long_press_pin_marker_size)).toInt()
        )
        // The marker is added straight to the passed map, then looked up again through
        // MainActivity.mapUtil by id to reach the native marker.
        zmapMap.addMarker(marker, false)
        val addedMarker: ZMarker? =
            MainActivity.mapUtil.getMarker(Constants.LONG_PRESS_PIN_MARKER)
        if (addedMarker != null) {
            // The cast assumes the wrapped native marker is a Google Maps Marker and throws
            // ClassCastException otherwise. A z-index of 6 draws the pin above markers with a
            // lower z-index.
            val nativeMarker: Marker = addedMarker.getNativeMarker() as Marker
            nativeMarker.setZIndex(6f)
        }
        // The camera is fitted around the pressed location. The source string tells
        // animateToBoundsNew where the press came from and must be non-null here.
        MainActivity.mapUtil
            .animateToBoundsNew(zmapMap, onLongPressLocation, fromExploreorCurrentLoc!!)
    }

    /**
     * Builds, shows and positions the options dialog on the main thread after 500 ms. The dialog
     * is stored in the static MainActivity.dialog, which every option listener dismisses.
     */
    fun showPopupDialog(activity: MainActivity, onLongPressLocation: Location) {
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            // The delay means the activity may have finished in the meantime; building a dialog on
            // a finishing or destroyed activity would fail, so the runnable simply does nothing in
            // that case.
            if (activity.isFinishing || activity.isDestroyed) {
                return@Runnable
            }
            RouteIQLogger.log(
                0, "LongPressActionUtil",
                "Showing long press options dialog--> " + RouteIQServiceConfig.isLongPressCreateRecordEnabled()
            )
            val optionsLayout: View
            // Two layouts exist depending on the service config; the create-record views are
            // looked up only in the enabled branch below, which reads the same flag again.
            if (RouteIQServiceConfig.isLongPressCreateRecordEnabled()) {
                RouteIQLogger.log(
                    0, "LongPressActionUtil",
                    "Inflating long press dialog layout with create record option--> "
                )
                optionsLayout = activity.layoutInflater.inflate(R.layout.menu_dialog_on_map, null)
            } else {
                RouteIQLogger.log(
                    0, "LongPressActionUtil",
                    "Inflating long press dialog layout without create record option--> "
                )
                optionsLayout = activity.layoutInflater.inflate(
                    R.layout.menu_dialog_on_map_without_create_record,
                    null
                )
            }

            // The flag is read a second time here, so the create-record setup always matches the
            // layout chosen above.
            if (RouteIQServiceConfig.isLongPressCreateRecordEnabled()) {
                RouteIQLogger.log(
                    0, "LongPressActionUtil",
                    "Initializing create record option in long press dialog--> "
                )
                val createFieldOption: TextView = optionsLayout.findViewById(R.id.create_record_textview)
                val create_imageview: ImageView =
                    optionsLayout.findViewById(R.id.create_record_image)
                // The label gets the module's singular name only when the selected module has
                // metadata. Otherwise the text from the layout stays. The selected menu item id
                // must be non-null, or the force-unwrap throws.
                if (MainPresenter.modulesMetaPresenter
                        .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!) != null
                ) {
                    createFieldOption.setText(
                        RIQStringsConstants.Companion.getInstance().getMessage(
                            RIQStringsConstants.Companion.getInstance().CREATE_RECORD,
                            arrayOf(
                                MainPresenter.modulesMetaPresenter
                                    .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)
                                    ?.moduleSingularName.toString()
                            )
                        )
                    )
                }
                // The option is greyed when the module has no metadata, no address types, or no
                // ADDRESS_COORDINATES type. The click listener below is still attached, and
                // createRecordAction runs its own coordinates check.
                val fieldsMeta: ModulesMeta? =
                    MainPresenter.modulesMetaPresenter.getModuleFor(
                        MainPresenter.selectedModMenuItem.mainMenuItemID!!
                    )
                val addressTypes: ArrayList<String>? = fieldsMeta?.addressTypes
                // Short-circuiting matters here: fieldsMeta is tested for null before addressTypes
                // is used, so an unknown module goes straight to the greyed state without a null
                // dereference.
                if (fieldsMeta == null || addressTypes == null || !addressTypes.contains(Constants.ADDRESS_COORDINATES)) {
                    RouteIQLogger.log(
                        0,
                        "LongPressActionUtil",
                        "Disabling create record option in long press dialog--> "
                    )
                    createFieldOption.setTextColor(
                        MainActivity.mainInstance.getColor(R.color.riqGrey)
                    )
                    create_imageview.setColorFilter(
                        activity.getColor(R.color.riqGrey),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                // A click starts record creation first and then dismisses the shared dialog; the
                // dismiss listener then removes the pin.
                createFieldOption.setOnClickListener(View.OnClickListener { view ->
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_LP_MAP,
                        "<--- " + MainActivity.TAG + " option_one  clicked ---> "
                    )
                    createRecordAction(onLongPressLocation)
                    if (MainActivity.dialog != null) {
                        MainActivity.dialog!!.dismiss()
                    }
                })
            }
            val tv_nearbyFields: TextView = optionsLayout.findViewById(R.id.nearby_record_textview)
            val tv_exploreFields: TextView =
                optionsLayout.findViewById(R.id.explore_record_textview)
            // The nearby label uses the module's plural name, moduleName, whereas the create label
            // above uses moduleSingularName; without metadata the layout text is kept.
            if (MainPresenter.modulesMetaPresenter
                    .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!) != null
            ) {
                tv_nearbyFields.setText(
                    RIQStringsConstants.Companion.getInstance().getMessage(
                        RIQStringsConstants.Companion.getInstance().NEARBY_RECORD,
                        arrayOf(
                            MainPresenter.modulesMetaPresenter
                                .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)
                                ?.moduleName.toString()
                        )
                    )
                )
            }
            tv_exploreFields.setText(RIQStringsConstants.Companion.getInstance().EXPLORE_RECORDS)
            // A fresh dialog replaces any earlier one held in MainActivity.dialog, so later
            // dismiss calls act on this one.
            MainActivity.dialog = AlertDialog.Builder(activity).setView(optionsLayout).create()
            if (MainActivity.dialog != null && MainActivity.dialog!!.window != null) {
                MainActivity.dialog!!.window!!.setDimAmount(0.2f)
            }
            if (MainActivity.dialog != null && MainActivity.dialog!!.window != null) {
                MainActivity.dialog!!.window!!
                    .setBackgroundDrawableResource(R.drawable.arrow_top_rounded_bg)
            }

            // The dialog is shown only while the long-press pin is still on the map. If the pin
            // was removed during the 500 ms delay, the dialog is created and configured but never
            // shown.
            if (MainActivity.mapUtil
                    .getMarker(Constants.LONG_PRESS_PIN_MARKER) != null
            ) {
                if (MainActivity.dialog != null) {
                    MainActivity.dialog!!.show()
                }
            }

            // position the dialog horizontally centred, just below the vertical middle of the screen
            val displayMetrics: DisplayMetrics = DisplayMetrics()
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
            // Example: a screen 2000 px tall at density 2.75 gives 1000 + (4 × 2.75 = 11) = 1011
            // px, so the dialog's top edge sits 11 px below the vertical middle.
            var height: Int = displayMetrics.heightPixels / 2
            height =
                (height + ((4 * activity.getResources().getDisplayMetrics().density).toInt()))
            // Gravity TOP makes y an offset from the top of the screen, which is why the computed
            // height is used directly as y.
            var windowAttributes: WindowManager.LayoutParams? = null
            if (MainActivity.dialog != null && MainActivity.dialog!!.getWindow() != null) windowAttributes =
                MainActivity.dialog!!.getWindow()!!.getAttributes()
            if (windowAttributes != null) windowAttributes.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            if (windowAttributes != null) windowAttributes.y = height
            if (MainActivity.dialog != null && MainActivity.dialog!!.getWindow() != null) MainActivity.dialog!!.getWindow()!!
                .setAttributes(windowAttributes)

            // dialog width is 40% of the screen width
            var width: Int = displayMetrics.widthPixels - ((displayMetrics.widthPixels * 60) / 100)
            // Example: a 1080 px wide screen gives 1080 − (1080 × 60 / 100 = 648) = 432 px.
            // Integer division truncates, and the height wraps the content.
            if (MainActivity.dialog != null && MainActivity.dialog!!.getWindow() != null) MainActivity.dialog!!.getWindow()!!
                .setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Nearby option: refreshes the cached radius, clears the map, records the press point
            // as the nearby centre, then starts the bounded nearby fetch.
            tv_nearbyFields.setOnClickListener(View.OnClickListener { view ->
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_LP_MAP,
                    "<--- " + MainActivity.TAG + " option_two  clicked -> " + MainActivity.nearMeUnit + " , " + MainActivity.mainInstance.distanceCached + " "
                )
                // The radius is reread from shared preferences on every click, so a value changed
                // elsewhere since the dialog opened is picked up.
                MainActivity.mainInstance.distanceCached =
                    SharedPrefUtil.getInt(
                        Constants.NEAR_ME_RADIUS_CACHED
                    )
                // A stored radius of 0 is treated as unset: SEEK_BAR_DEFAULT_VALUE is written and
                // then read back, so the field and the preference agree.
                if (MainActivity.mainInstance.distanceCached != null && MainActivity.mainInstance
                        .distanceCached == 0
                ) {
                    SharedPrefUtil.put(
                        Constants.NEAR_ME_RADIUS_CACHED,
                        Constants.SEEK_BAR_DEFAULT_VALUE
                    )
                    MainActivity.mainInstance.distanceCached =
                        SharedPrefUtil.getInt(
                            Constants.NEAR_ME_RADIUS_CACHED
                        )
                }
                // Clearing the map before the fetch removes the long-press pin and earlier
                // markers, so only the new nearby results are drawn.
                MainActivity.zmapMap.clearMap(true)
                // A new Location object receives copies of the latitude and longitude, so later
                // changes to onNearByMapActionLocation do not alter the press location captured by
                // these listeners.
                MainActivity.onNearByMapActionLocation = Location("")
                MainActivity.onNearByMapActionLocation
                    ?.setLatitude(onLongPressLocation.getLatitude())
                MainActivity.onNearByMapActionLocation
                    ?.setLongitude(onLongPressLocation.getLongitude())
                // Both the cached radius and MainActivity.nearMeUnit are force-unwrapped here;
                // either being null throws before the fetch starts.
                nearByLongPressAction(
                    onLongPressLocation,
                    MainActivity.mainInstance.distanceCached
                        !!, MainActivity.nearMeUnit!!
                )
                if (MainActivity.dialog != null) {
                    MainActivity.dialog!!.dismiss()
                }
            })
            // Explore option: switches the main menu to the explore module, then dismisses the
            // dialog.
            tv_exploreFields.setOnClickListener(View.OnClickListener { view ->
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_LP_MAP,
                    "<--- " + MainActivity.TAG + " option_three  clicked "
                )
                switchToExploreModule(onLongPressLocation)
                if (MainActivity.dialog != null) {
                    MainActivity.dialog!!.dismiss()
                }
            })
            if (MainActivity.dialog != null) {
                // This fires on every dismissal, whether from an option click, a tap outside or
                // back, so the pin removal and state reset below always follow the dialog closing.
                MainActivity.dialog!!.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface ->
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_LP_MAP,
                        "<--- " + MainActivity.TAG + " dialog  dismissed "
                    )
                    // The pin is removed through a new MapUtil wrapping MainActivity.zmapMap, not
                    // through MainActivity.mapUtil.
                    removeMarker(Constants.LONG_PRESS_PIN_MARKER)
                    MainActivity.mainInstance.longPressActionState = false
                })
            }
        }, 500)
    }

    /**
     * Starts a radius search around the long-pressed point. Example: nearMeUnit equal to
     * Constants.MILE selects the mile key; any other value, including null, selects the kilometre
     * key. radiusValue is nullable but force-unwrapped, so null throws.
     */
    fun nearByLongPressAction(
        onLongPressLocation: Location,
        radiusValue: Int?,
        nearMeUnit: String?
    ) {
        val nearMeUnitKey: String
        if (nearMeUnit == Constants.MILE) {
            nearMeUnitKey = Constants.NEAR_ME_RADIUS_IN_MILE_KEY
        } else {
            nearMeUnitKey = Constants.NEAR_ME_RADIUS_IN_KM_KEY
        }
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_LP_MAP,
            "<--- " + MainActivity.TAG + " nearByLongPressAction -> " + onLongPressLocation.getLatitude() + " , " + onLongPressLocation.getLongitude() + " , " + radiusValue + ", " + nearMeUnitKey + " "
        )
        // The bottom-sheet behaviour must already exist, since it is force-unwrapped. It is moved
        // to state 6 before records are fetched.
        MainActivity.bottomSheetBehavior!!.setState(6)
        // These mode flags are set before the presenter call, so they are already in place when
        // drawBoundsAndFetchRecordsWithinBoundsFromPoint runs.
        MainActivity.isLongPress = true
        MainActivity.isNearMe = true
        MainActivity.isNearby = false
        MainActivity.mainPresenter.drawBoundsAndFetchRecordsWithinBoundsFromPoint(
            onLongPressLocation,
            nearMeUnitKey,
            radiusValue!!
        )
    }

    /**
     * Opens record creation for the selected module with the long-pressed coordinates prefilled,
     * by mapping coordinate fields to a JSON string of field id to value.
     */
    fun createRecordAction(onLongPressLocation: Location) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_LP_MAP,
            "<--- createRecordAction -> " + onLongPressLocation.getLatitude() + " , " + onLongPressLocation.getLongitude() + "}----> "
        )
        val fieldsMeta: ModulesMeta? =
            MainPresenter.modulesMetaPresenter.getModuleFor(
                MainPresenter.selectedModMenuItem.mainMenuItemID!!
            )
        // Only a module whose address types are known and lack ADDRESS_COORDINATES is refused with
        // a warning. A null module or null address types pass this check, and the null module is
        // caught by the next check.
        if (fieldsMeta != null && fieldsMeta.addressTypes != null && !fieldsMeta.addressTypes!!
                .contains(Constants.ADDRESS_COORDINATES)
        ) {
            ToastUtil.displayWarningMessage(
                RIQStringsConstants.Companion.getInstance()
                    .RECORD_CREATION_VIA_MAPSUPPORTED_ADDRESS_COORDINATES_MODULE
            )
            return
        }
        // With no metadata for the selected module the method ends silently: no toast, no
        // redirect.
        if (MainPresenter.modulesMetaPresenter
                .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!) != null
        ) {
            var supportedRecordsModule: ModulesMeta? =
                MainPresenter.modulesMetaPresenter
                    .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)
            val moduleName: String? = MainPresenter.modulesMetaPresenter
                .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)
                ?.crmModuleName
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_LP_MAP,
                "<--- createRecordAction -> " + supportedRecordsModule?.addressTypes
                    ?.contains(Constants.ADDRESS_COORDINATES) + " ----> "
            )

            // addressFields is iterated by entry; only the value, a field API name, is used to
            // look up field metadata.
            val addressFieldName = supportedRecordsModule?.addressFields
            val jsonMap: MutableMap<String?, String?> = HashMap()
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_LP_MAP,
                "<--- createRecordAction  addressFieldName -> " + addressFieldName + "}----> "
            )
            if (addressFieldName != null) {
                // Example: if two address fields resolve to metadata of type ADDRESS_LAT with id
                // 101 and ADDRESS_LON with id 102, a press at 12.5, 80.2 yields
                // {"101":"12.5","102":"80.2"}. Fields of any other type, or with no metadata, are
                // skipped.
                for ((key, value) in addressFieldName) {
                    val recordDetails: FieldsMeta? =
                        MainPresenter.fieldsMetaPresenter
                            .getFieldObjectFromFieldApiName(
                                MainPresenter.modulesMetaPresenter
                                    .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)!!,
                                value
                            )
                    // Keys are the field ids converted to strings, so two fields sharing an id
                    // would overwrite each other, the later one winning.
                    if (recordDetails?.dataType == Constants.ADDRESS_LAT) {
                        jsonMap[recordDetails?.zcrmFieldID.toString()] =
                            onLongPressLocation.getLatitude().toString()
                    } else if (recordDetails?.dataType == Constants.ADDRESS_LON) {
                        jsonMap[recordDetails?.zcrmFieldID.toString()] =
                            onLongPressLocation.getLongitude().toString()
                    }
                }

                var jsonString: String? = ""
                val gson: Gson = Gson()
                // When no coordinate field was found, the map is empty and nothing is opened; only
                // a log line is written.
                if (!jsonMap.isEmpty()) {
                    jsonString = gson.toJson(jsonMap).toString()
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_LP_MAP,
                        "<--- createRecordAction  jsonString -> " + jsonString + "}---->" + CRMOperation.ADD.value + " "
                    )
                    // The record is opened for adding in the module named by crmModuleName. The
                    // JSON string carries the prefilled coordinates, and the two null arguments
                    // are passed unchanged.
                    RIQDeeplinkIntent.getInstance()
                        .redirectToCrmApp(moduleName, null, CRMOperation.ADD, null, jsonString)
                } else {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_LP_MAP,
                        "<--- createRecordAction  filldata is empty ----> "
                    )
                    return
                }
            } else {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_LP_MAP,
                    "<--- createRecordAction  addressFieldName is null ----> "
                )
            }
        }
    }

    /**
     * Sets the switch flag before triggering the menu click, so the flag is already true while
     * onMenuItemClick handles the explore item. The location argument is not read here.
     */
    fun switchToExploreModule(onLongPressLocation: Location) {
        MainActivity.mainInstance.switchToExploreModule = true
        MainActivity.mainInstance
            .onMenuItemClick(
                MainMenuItem(
                    Constants.EXPLORE_MODID,
                    RIQStringsConstants.getInstance().EXPLORE,
                    Constants.MAIN_MENU_ITEM_TYPE_MODULES
                )
            )
    }

    /**
     * Places the nearby-centre pin with the same icon and size rules as the long-press pin but its
     * own id. A null location adds nothing.
     */
    fun addNearByPinMarker(markerLocation: Location?) {
        if (markerLocation != null) {
            val marker: ZMarker = ZMarker(
                Constants.NEARBY_PIN_MARKER,
                markerLocation.getLatitude(),
                markerLocation.getLongitude()
            )

            if (MainActivity.mapUtil.getGMapStyle() == ROADMAP.value) {
                marker.setIcon(R.drawable.longpress_pin_marker, ZMarker.ZMarkerIconType.Drawable)
            } else if (MainActivity.mapUtil.getGMapStyle() == TERRAIN.value) {
                marker.setIcon(
                    R.drawable.longpress_pin_marker_satellite,
                    ZMarker.ZMarkerIconType.Drawable
                )
            }
            marker.setMarkerSize(
                RouteIQApp.Companion.getAppGlobalInstance().getResources()
                    .getDimension(R.dimen.long_press_pin_marker_size).toInt()
            )
            // Any earlier nearby pin is removed just before the new one is added through
            // MainActivity.mapUtil, so at most one nearby pin stays on the map.
            MainActivity.mapUtil.removeMarker(marker.getMarkerId())
            MainActivity.mapUtil.addMarker(marker, false)
            val addedMarker: ZMarker? =
                MainActivity.mapUtil.getMarker(Constants.NEARBY_PIN_MARKER)
            if (addedMarker != null) {
                val nativeMarker: Marker = addedMarker.getNativeMarker() as Marker
                nativeMarker.setZIndex(6f)
            }
        }
    }

    /**
     * Removes a marker by id through a MapUtil built over MainActivity.zmapMap on each call.
     */
    fun removeMarker(markerID: String) {
        val mapUtil = MapUtil(MainActivity.zmapMap)
        mapUtil.removeMarker(markerID)
    }

    /**
     * Returns the message that explains why a long press (fromCurrentLocation false) or a tap on
     * the current location (true) is refused in the current state. It returns an empty string when
     * no case applies.
     */
    fun getToastMessageBasedonModule(fromCurrentLocation: Boolean): String? {
        var message: String? = ""
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null) {
            // By Kotlin precedence this reads: isDefMod is null (including when the module has no
            // metadata), or isDefMod is set and the selected module is none of reports, diary and
            // explore. In the second case those three flags must be non-null, or the force-unwraps
            // throw.
            if (MainPresenter.modulesMetaPresenter
                    .getModuleFor(
                        MainPresenter.selectedModMenuItem.mainMenuItemID!!
                    )?.isDefMod == null || MainPresenter.modulesMetaPresenter
                    .getModuleFor(
                        MainPresenter.selectedModMenuItem.mainMenuItemID!!
                    )?.isDefMod != null && !MainActivity.mainPresenter
                    .isSelectedModuleReports!! && !MainActivity.mainPresenter
                    .isSelectedModuleDiary!! && !MainActivity.mainPresenter
                    .isSelectedModuleExplore!!
            ) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_LP_MAP,
                    "<--- longpress isMapActionAllowed false -1  show message ---->" + MainActivity.mainPresenter.isSelectedModuleRoutes + " "
                )
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_LP_MAP,
                    "<--- longpress isMapActionAllowed false -12  show message ---->" + (MainActivity.mainInstance
                        .getSupportFragmentManager().findFragmentById(
                            R.id.records_listing_bottom_sheet_frame
                        ) is RIQRoutesFragment) + " "
                )
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_LP_MAP,
                    "<--- longpress RIQCreateRouteFragment - 13 show message ---->" + (MainActivity.mainInstance
                        .getSupportFragmentManager().findFragmentById(
                            R.id.records_listing_bottom_sheet_frame
                        ) is RIQCreateRouteFragment) + " "
                )
                // Routes mode, or a routes fragment in the bottom sheet, gives the module-level
                // messages, the same text used for reports, explore and diary.
                if (MainActivity.mainPresenter.isSelectedModuleRoutes == true
                    || MainActivity.mainInstance.getSupportFragmentManager()
                        .findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment
                ) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_LP_MAP,
                        "<--- longpress isMapActionAllowed false - 3 show message ---->" + MainActivity.mainPresenter.isSelectedModuleRoutes + " "
                    )
                    if (fromCurrentLocation) {
                        message =
                            RIQStringsConstants.Companion.getInstance().TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE
                    } else {
                        message = RIQStringsConstants.Companion.getInstance().LONGPRESS_ACTION_DENIED_TEXT
                    }
                } else {
                    // A route being created in the bottom sheet gets its own messages; this is
                    // checked only when the routes case above did not match.
                    if (MainActivity.mainInstance.getSupportFragmentManager()
                            .findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment
                    ) {
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_LP_MAP,
                            "<--- longpress isMapActionAllowed false - 4 show message ---->" + MainActivity.mainPresenter.isSelectedModuleRoutes + " "
                        )
                        if (fromCurrentLocation) {
                            message =
                                RIQStringsConstants.Companion.getInstance().TAP_ACTIONS_ON_CURRENT_LOCATION_DURING_ROUTE_CREATION
                        } else {
                            message =
                                RIQStringsConstants.Companion.getInstance().LONGPRESS_ACTION_DURING_ROUTE_CREATION
                        }
                    } else if (!MainActivity.mainInstance
                            .selectedRecordsArrayList
                            .isEmpty()
                    ) {
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_LP_MAP,
                            "<--- longpress isMapActionAllowed false - 5 show message ---->" + MainActivity.mainPresenter.isSelectedModuleRoutes + " "
                        )
                        if (fromCurrentLocation) {
                            message =
                                RIQStringsConstants.Companion.getInstance().TAP_ACTIONS_ON_CURRENT_LOCATION_SELECTED_STATE
                        } else {
                            message =
                                RIQStringsConstants.Companion.getInstance().LONGPRESS_ACTION_DENIED_TEXT_SELECTION
                        }
                    } else {
                        // No blocking state applies, so the empty message is returned; this
                        // matches the case where isMapActionAllowed returns true.
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_LP_MAP,
                            "<--- longpress isMapActionAllowed false - 6 show message ---->" + MainActivity.mainPresenter.isSelectedModuleRoutes + " "
                        )
                        message = ""
                    }
                }
            } else if (MainActivity.mainPresenter.isSelectedModuleReports == true) {
                if (fromCurrentLocation) {
                    message =
                        RIQStringsConstants.Companion.getInstance().TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE
                } else {
                    message = RIQStringsConstants.Companion.getInstance().LONGPRESS_ACTION_DENIED_TEXT
                }
            } else if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                if (fromCurrentLocation) {
                    message =
                        RIQStringsConstants.Companion.getInstance().TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE
                } else {
                    message = RIQStringsConstants.Companion.getInstance().LONGPRESS_ACTION_DENIED_TEXT
                }
            } else if (MainActivity.mainPresenter.isSelectedModuleDiary == true) {
                if (fromCurrentLocation) {
                    message =
                        RIQStringsConstants.Companion.getInstance().TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE
                } else {
                    message = RIQStringsConstants.Companion.getInstance().LONGPRESS_ACTION_DENIED_TEXT
                }
            }
        } else if (MainActivity.mainPresenter.isSelectedModuleReports == true) {
            if (fromCurrentLocation) {
                message =
                    RIQStringsConstants.Companion.getInstance().TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE
            } else {
                message = RIQStringsConstants.Companion.getInstance().LONGPRESS_ACTION_DENIED_TEXT
            }
        } else if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
            if (fromCurrentLocation) {
                message =
                    RIQStringsConstants.Companion.getInstance().TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE
            } else {
                message = RIQStringsConstants.Companion.getInstance().LONGPRESS_ACTION_DENIED_TEXT
            }
        } else if (MainActivity.mainPresenter.isSelectedModuleDiary == true) {
            if (fromCurrentLocation) {
                message =
                    RIQStringsConstants.Companion.getInstance().TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE
            } else {
                message = RIQStringsConstants.Companion.getInstance().LONGPRESS_ACTION_DENIED_TEXT
            }
        }
        return message
    }


    /**
     * Computed on every read from the current selection. It is true on one path only: the same
     * first condition as in getToastMessageBasedonModule holds, the module is not routes, no
     * routes fragment is in the bottom sheet, and no records are selected.
     */
    val isMapActionAllowed: Boolean
        get() {
            if (MainPresenter.selectedModMenuItem.mainMenuItemID != null) {
                // Same precedence as in getToastMessageBasedonModule: isDefMod null, or isDefMod
                // set with reports, diary and explore all false. The three flags must be non-null
                // when that second part is evaluated.
                if (MainPresenter.modulesMetaPresenter
                        .getModuleFor(
                            MainPresenter.selectedModMenuItem.mainMenuItemID!!
                        )?.isDefMod == null || MainPresenter.modulesMetaPresenter
                        .getModuleFor(
                            MainPresenter.selectedModMenuItem.mainMenuItemID!!
                        )?.isDefMod != null && !MainActivity.mainPresenter
                        .isSelectedModuleReports!! && !MainActivity.mainPresenter
                        .isSelectedModuleDiary!! && !MainActivity.mainPresenter
                        .isSelectedModuleExplore!!
                ) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_LP_MAP, "<--- isMapActionAllowed  calledd ----> "
                    )
                    if (MainActivity.mainPresenter.isSelectedModuleRoutes == true
                        || MainActivity.mainInstance.getSupportFragmentManager()
                            .findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment
                    ) {
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_LP_MAP,
                            "<--- isMapActionAllowed Routes  calledd ----> "
                        )
                        return false
                    } else {
                        // A non-empty selection of records blocks map actions even outside routes.
                        if (!MainActivity.mainInstance
                                .selectedRecordsArrayList
                                .isEmpty()
                        ) {
                            return false
                        } else {
                            return true
                        }
                    }
                } else if (MainActivity.mainPresenter.isSelectedModuleReports == true
                    || MainActivity.mainPresenter.isSelectedModuleDiary == true
                ) {
                    return false
                }
            } else if (MainActivity.mainPresenter.isSelectedModuleReports == true
                || MainActivity.mainPresenter.isSelectedModuleDiary == true
            ) {
                return false
            }
            // Every state not matched above, including no selected item with no reports or diary
            // flag, is treated as not allowed.
            return false
        }
}
