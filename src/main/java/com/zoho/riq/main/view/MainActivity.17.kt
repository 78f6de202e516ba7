package com.zoho.riq.main.view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.accounts.zohoaccounts.utils.ImageUtil
import com.zoho.accounts.zohoutil.coillib.ImageErrorCodes
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.model.Record
import com.zoho.riq.main.model.Records
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger

class MainActivity : AppCompatActivity(), MainView,
    ZMapsCallback, ZMapsBean.DrawingToolListener,
    ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener,
    MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener,
    ZMapsListener.OnCameraTouchListener {
    lateinit var routesList: ArrayList<com.zoho.riq.routes.model.RouteObject>
    private var markersList: ArrayList<ZMarker>? = null
    private var settingsBtn: ImageView? = null
    private var settingsBtnOldUi: ImageView? = null
    private var settingsBtnActive: ImageView? = null

    private var isSelectAllBtnClicked: Boolean = false
    /**
     * Keeps records across repeated select-all calls. Each call merges into it and does not
     * replace it.
     */
    private var selectedRecordsArrayList: ArrayList<Records> = ArrayList()
    private var isCreateRouteFragment: Boolean = false
    private var selectedMarkersFromSelectallBtn: ArrayList<ZMarker>? = null

    override fun selectAllRecordsAction() {

        try {

            val selectedColorView = colorViewsController.getSelectedColorView()

            var markersRecordArrayList = ArrayList<Record>()

            var mapMarkersList: ArrayList<com.zoho.maps.zmaps_bean.model.ZMarker> =
                ArrayList<com.zoho.maps.zmaps_bean.model.ZMarker>()
            // A selected color view limits select-all to its own markers. Otherwise all map
            // markers are used, and a null markersList counts as none.
            if (selectedColorView != null) {
                mapMarkersList.addAll(colorViewsController.colorviewMarkers)
            } else {
                if (markersList != null) {
                    mapMarkersList.addAll(markersList!!)
                }
            }


            RouteIQLogger.log(
                Log.INFO,
                RouteIQLogger.RIQ_APP_FLOW,
                "<--- " + TAG + " - <---selectAllRecordsAction  >isLongClicked ->  markers --> " + mapMarkersList.size
            )

            // This holds the same list object as mapMarkersList, so the later removal of
            // non-record markers shows here too. The size logged just below is taken before that
            // removal.
            selectedMarkersFromSelectallBtn =
                mapMarkersList
            RouteIQLogger.log(
                Log.INFO,
                RouteIQLogger.RIQ_APP_FLOW,
                "<--- " + TAG + " - <---selectAllRecordsAction  >isLongClicked ->  selectedMarkersFromSelectallBtn --> " + selectedMarkersFromSelectallBtn!!.size
            )

            // With no markers at all, select-all is switched off, and its button colors are reset
            // in the else branch.
            if (mapMarkersList.size > 0) {
                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  markers --> " + mapMarkersList.size
                )
                val markersListTobeRemoved = ArrayList<com.zoho.maps.zmaps_bean.model.ZMarker>()
                // remove markers that are no records and the source and destination markers; record marker id format -> 202_45
                for (zMarker in mapMarkersList) {
                    var markerID = zMarker.markerId!!
                    // An id without an underscore is dropped. An id with one is dropped only if it
                    // equals the origin or destination id. With no create-route fragment, both
                    // comparisons are against null, so every such id is kept.
                    if (markerID.contains("_")) {
                        if (markerID == mainPresenter.getValidCreateRouteFragmentInstance()?.originMarkerId ||
                            markerID == mainPresenter.getValidCreateRouteFragmentInstance()?.destinationMarkerId
                        ) {
                            markersListTobeRemoved.add(zMarker)

                        }
                    } else {
                        markersListTobeRemoved.add(zMarker)
                    }
                }
                // Removal happens in a separate pass because removing from mapMarkersList while
                // the loop above iterates it would throw ConcurrentModificationException.
                if (markersListTobeRemoved.size > 0) {
                    for (marker in markersListTobeRemoved) {
                        mapMarkersList.remove(marker)
                    }
                }
                for (marker in mapMarkersList) {
                    var markerID = marker.markerId!!
                    // An id such as "202_45" passes 45 as the first Record argument and 202 as the
                    // third. Any parts after a second underscore are ignored. A part that is not a
                    // number makes toLong throw, which ends the action in the catch below.
                    val markerDetails = markerID.split("_")
                    val record: Record = Record(
                        markerDetails[1].toLong(),
                        marker.snippet!!,
                        markerDetails[0].toLong(),
                        marker.lat,
                        marker.lon
                    )

                    markersRecordArrayList.add(record)

                }

                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  selectedMarkersRecordArrayList --> " + markersRecordArrayList.size
                )

                var selectedRecordsArrayList_l: ArrayList<Records> = ArrayList<Records>()
                for (record in markersRecordArrayList) {
                    selectedRecordsArrayList_l.add(Records(record.ID, record.name, record.moduleID))
                }

                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  selectedMarkersRecordArrayList --> " + markersRecordArrayList.size
                )

                // Pagination and the near-me count are turned off before the selection is shown.
                enablePagination(false)
                enableNearPaginationCountVisibility(false)
                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  selectedMarkersRecordArrayList --> " + markersRecordArrayList.size
                )
                // Only markers that survived the filtering above are given the selected icon.
                mainPresenter.setSelectedMarkerIcon(mapMarkersList)



                // In create-route mode, the records go to that fragment's selectAll and not to the
                // running selection. The call does nothing if no valid fragment exists.
                if (!isCreateRouteFragment) {
                    getBottomsheetRecordListingFrame().background =
                        mainInstance.getDrawable(
                            R.drawable.riq_bg_icon_corner_radius_bottom
                        )
                    // Merges the new records into the running selection. Old entries whose
                    // recordID reappears are dropped, then the new entries are appended. For
                    // example, an old selection {1,2} merged with new {2,3} becomes {1,2,3}, and
                    // entry 2 now comes from the new list.
                    val setDiff = ArrayList<Records>()
                    for (markerRec in selectedRecordsArrayList) {
                        for (rec in selectedRecordsArrayList_l) {
                            if (rec.recordID == markerRec.recordID) {
                                setDiff.add(markerRec)

                            }
                        }
                    }
                    // The removed entries are the very objects taken from
                    // selectedRecordsArrayList, so removeAll matches them even without a
                    // value-based equals.
                    selectedRecordsArrayList.removeAll(setDiff.toSet())
                    selectedRecordsArrayList.addAll(selectedRecordsArrayList_l)
                    RouteIQLogger.log(
                        Log.INFO,
                        RouteIQLogger.RIQ_APP_FLOW,
                        "<--- " + TAG + " - <--- selectAllRecordsAction >after addall ->  selectedRecordsArrayList --> " + selectedRecordsArrayList.size
                    )

                    // Going over the plan's stop limit does not trim the selection; every record
                    // stays in it.
                    if (selectedRecordsArrayList.size > PlanUtil.getMaxStopsPerRouteValue()) {
                        RoutesUtil().getDisplayMessageForStopCountLimit()
                    }

                    // When the details fragment fills the sheet frame, only the count is refreshed
                    // and the top back-stack entry is popped. The sheet layout is left unchanged.
                    if (mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {
                        RouteIQLogger.log(
                            Log.INFO,
                            RouteIQLogger.RIQ_APP_FLOW,
                            "<--- " + TAG + " - <--- selectAllRecordsAction >iff ->  RIQRecordDetailsFragment --> " + selectedRecordsArrayList.size
                        )

                        mainInstance.getBottomsheetRecordListingFrame().visibility =
                            View.VISIBLE
                        mainInstance.getBottomsheetSubmenuFrame().visibility = View.VISIBLE

                        mainInstance.getCrmModulesSubmenuLayout().visibility = View.GONE
                        mainInstance.getClearActionSubmenuLayout().visibility = View.VISIBLE
                        mainInstance.getSelectionNearmeDistanceTv().visibility = View.GONE
                        mainInstance.getSelectionNearmeTv().visibility = View.GONE

                        //Expand the bottomSheet
                        mainInstance.setBottomSheetBottomMargin(0)
                        colorViewsController.closeCriteriaListFragment()
                        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED


                        //detach and attach the list fragment to refresh it
                        val fragment: Fragment =
                            if (isDiary) {
                                RouteIQLogger.log(
                                    Log.INFO,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " - <--ww- selectAllRecordsAction if --> " + selectedRecordsArrayList.size
                                )
                                var riqDairyFragment =
                                    mainInstance.supportFragmentManager.findFragmentByTag(
                                        RIQDiaryFragment().TAG

                                    ) as RIQDiaryFragment
                                riqDairyFragment.setMarginBottom(
                                    mainInstance.resources.getDimension(
                                        R.dimen._30sdp
                                    )
                                        .toInt()
                                )
                                riqDairyFragment
                            } else {
                                RouteIQLogger.log(
                                    Log.INFO,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " - <--ww- selectAllRecocordsAction >iff ->  RIQRecordDetailsFragment --> " + selectedRecordsArrayList.size
                                )
                                var riqRecordsListFragment =
                                    mainInstance.supportFragmentManager.findFragmentByTag(
                                        RIQRecordsListFragment().TAG

                                    ) as RIQRecordsListFragment
                                riqRecordsListFragment.setMarginBottom(
                                    mainInstance.resources.getDimension(
                                        R.dimen._30sdp
                                    )
                                        .toInt()
                                )
                                riqRecordsListFragment
                            }
                        val manager = mainInstance.supportFragmentManager
                        // Detaching and then attaching destroys and recreates the fragment's view,
                        // so its list is rebuilt from the updated selection. Both commits run
                        // asynchronously, in this order.
                        var updateFragDetach: FragmentTransaction =
                            manager.beginTransaction()
                        var updateFragAttach: FragmentTransaction =
                            manager.beginTransaction()
                        updateFragDetach.detach(fragment)
                        updateFragDetach.commit()
                        updateFragAttach.attach(fragment)
                        updateFragAttach.commit()
                        mainInstance.getSelectionCountTv().text =
                            selectedRecordsArrayList.size.toString()
                        RouteIQLogger.log(
                            Log.INFO,
                            RouteIQLogger.RIQ_APP_FLOW,
                            "<--- " + TAG + " - <--- selectAllRecordsAction =====flow done======== --> " + selectedRecordsArrayList.size
                        )
                    } else {
                        RouteIQLogger.log(
                            Log.INFO,
                            RouteIQLogger.RIQ_APP_FLOW, "<--- " + TAG + " - <--- selectAllRecordsAction >after else pp ->  selectedRecordsArrayList --> " + selectedRecordsArrayList.size
                        )
                        mainInstance.getSelectionCountTv().text =
                            mainInstance.selectedRecordsArrayList.size.toString()
                        supportFragmentManager.popBackStack()

                    }

                } else {
                    RouteIQLogger.log(
                        Log.INFO,
                        RouteIQLogger.RIQ_APP_FLOW, "<--- " + TAG + " - <--- selectAllRecordsAction selectAll --> " + selectedRecordsArrayList.size
                    )

                    mainPresenter.getValidCreateRouteFragmentInstance()?.selectAll(
                        selectedRecordsArrayList_l
                    )


                }


            } else {
                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  isSelectAllBtnClicked -->else case "
                )
                isSelectAllBtnClicked = false
                interChangeSelectAllFabColors(false)

            }
        } catch (e: Exception) {
            // Any exception in this action ends up here and is only logged. Fields set before the
            // failure keep their new values.
            RouteIQLogger.log(
                Log.INFO,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->" + TAG + "<--- selectAllRecordsAction  returnSelectedMarkersRecordArray() ~ markerID String > toLong exception - ${e.message} --->"
            )
        }

    }

    /**
     * Returns null only when there are no stops and no default start or end. Otherwise the order
     * is default start, then the stops in list order, then default end, joined by "/". For
     * example, a start at 12.9,77.6 and one stop at 13.0,77.7 give "12.9,77.6/13.0,77.7".
     */
    fun generateStringURL(routesList: ArrayList<Records>): String? {


        if (routesList.size == 0 && RIQRoutesFragment.startStopRecords.size == 0) {
            return null
        }
        val stringOfPoints: ArrayList<String> =
            ArrayList()//will contain the pointsList in string format as ["Lat1,Lon1","Lat2,Lon2",---].
        if (RIQRoutesFragment.startStopRecords.containsKey("defstart")) {
            stringOfPoints.add(
                "${RIQRoutesFragment.startStopRecords["defstart"]?.lat},${RIQRoutesFragment.startStopRecords["defstart"]?.lon}"
            )
        }
        for (i in routesList.indices) {
            stringOfPoints.add(
                "${routesList[i].lat},${routesList[i].lon}")
        }
        if (RIQRoutesFragment.startStopRecords.containsKey("defend")) {
            stringOfPoints.add(
                "${RIQRoutesFragment.startStopRecords["defend"]?.lat},${RIQRoutesFragment.startStopRecords["defend"]?.lon}"
            )
        }
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- stringOfPoints " + " add to route ==>${stringOfPoints}"
        )


        return stringOfPoints.joinToString("/")
    }

    /**
     * Month and day are zero-padded to two digits, and the year is used as given. Month 3 and day
     * 7 give "-03-07". The month is not shifted, so callers must pass a 1-based value.
     */
    fun getDayMonthInApiFormat(year: Int, month: Int, dayCount: Int): String {
        var tstAppDateString = "$year-" + (if (month < 10) "0$month" else "$month") +
                "-" + (if (dayCount < 10) "0$dayCount" else "$dayCount")

        return tstAppDateString
    }

    private var photoBitmap: Bitmap? = null

    /**
     * A null bitmap is ignored, so the buttons keep the image set in photoFetchInitiated. Each
     * button is updated only if it is bound.
     */
    override fun photoFetchComplete(bitmap: Bitmap?, isProfileChanged: Boolean) {
        //get complete - set to imageview
        if (bitmap != null) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_NULL_WARN,
                "<--- user profile photoFetchComplete ->}"
            )
            val newBitMap = ImageUtil.getCircularBitmap(bitmap)
            if (settingsBtn != null) {
                settingsBtn?.setImageBitmap(newBitMap)
            }
            if (settingsBtnOldUi != null) {
                settingsBtnOldUi?.setImageBitmap(newBitMap)
            }
            if (settingsBtnActive != null) {
                settingsBtnActive?.setImageBitmap(newBitMap)
            }

            // The circular copy is kept so the photo can be applied again without a new fetch.
            photoBitmap = ImageUtil.getCircularBitmap(bitmap)
        }
    }


    /**
     * A failure is only logged, and the buttons keep whatever image they already show.
     */
    override fun photoFetchFailed(error: ImageErrorCodes) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_EXCEPTION,
            "<---user profile photoFetchFailed-->"+" "+error.trace+"}"
        )
    }

    /**
     * This shows the interim drawable while the fetch runs. settingsBtn must already be bound
     * here, because the !! throws otherwise. The other two buttons are optional.
     */
    override fun photoFetchInitiated(photo: Drawable?) {

        if (photo != null) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_NULL_WARN,
                "<--- user profile photoFetchInitiated  -->}"
            )
            settingsBtn!!.setImageDrawable(photo)
            if (settingsBtnOldUi != null) {
                settingsBtnOldUi?.setImageDrawable(photo)
            }
            if (settingsBtnActive != null) {
                settingsBtnActive?.setImageDrawable(photo)
            }
        }
        //set while fetch in progress
    }

}
