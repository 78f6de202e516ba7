/*
 * Backs a dialog fragment that shows two lists of places, saved favourite places and route stops,
 * by inflating and binding their rows and handling taps, and it handles the server and location
 * callbacks that refill or act on those lists. A row tap takes one of three paths, chosen by the
 * fragment's originDestinationFragment and isRouteDestination. It posts a bundle on EventBus and
 * closes the dialog, or it toggles a selection and hands a bundle to the fragment, or it emits a
 * JSON pick on AddEditStopFlowBus. Adding a favourite place triggers a full refetch, whose
 * callback repopulates favPlaceList and visibleStopsCount. fetchCurrentLocation routes its result
 * to onNewLocationAvailable, onMockLocationsDetected or onError. The selectedPosition,
 * selectedPoint and currentLocation fields are shared state across these paths.
 */
package com.zoho.riq.routes.presenter

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.ViewModel.AddEditStopFlowBus
import com.zoho.riq.routes.adapter.RIQStartEndStopsHolder
import com.zoho.riq.routes.interactor.RIQStartEndStopsPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQFavoritePlaceDialogFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.Constants.Companion.ADD
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_FAVOURITE_PLACES
import com.zoho.riq.util.Constants.Companion.FAVORITE_PLACES_TO_INDEX_COUNT
import com.zoho.riq.util.Constants.Companion.FROM_INDEX_COUNT
import com.zoho.riq.util.Constants.Companion.LAT
import com.zoho.riq.util.Constants.Companion.LOCATION_ACCURACY
import com.zoho.riq.util.Constants.Companion.LOCATION_PICK_SOURCE
import com.zoho.riq.util.Constants.Companion.LON
import com.zoho.riq.util.Constants.Companion.MODULE_ID
import com.zoho.riq.util.Constants.Companion.MOD_ID
import com.zoho.riq.util.Constants.Companion.NAME
import com.zoho.riq.util.Constants.Companion.ORIGIN
import com.zoho.riq.util.Constants.Companion.RECORD_FETCH_TYPE_ALL
import com.zoho.riq.util.Constants.Companion.RECORD_ID
import com.zoho.riq.util.Constants.Companion.REC_ID
import com.zoho.riq.util.Constants.Companion.REC_NAME
import com.zoho.riq.util.Constants.Companion.RIQ_ONRESULT_CALLED
import com.zoho.riq.util.Constants.Companion.ROUTE_UPDATE
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Acts as both the row binder for the fragment's two RecyclerViews and the callback target for
 * three DataSource requests, passing itself as the callback to each DataRepository call it makes.
 */
class RIQStartEndStopsPresenter(
    favplaceFrgmnt: RIQFavoritePlaceDialogFragment,
    activity: FragmentActivity
) : RIQStartEndStopsPresenterView,
    DataSource.AddFavouritePlacesRecordsCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack,
    DataSource.GetRoutesEditUpdateCallBack {
    val TAG: String = "RIQStartEndStopsPresenter"
    /**
     * The default instance created here is replaced in init by the constructor argument, so every
     * method reads and writes the fragment that was passed in.
     */
    var favoritePlaceFragment: RIQFavoritePlaceDialogFragment = RIQFavoritePlaceDialogFragment()

    /**
     * Set by addAndEditDestination to either the caller's waypoint action or ROUTE_UPDATE, and
     * that value picks which request is sent.
     */
    var actionType: String? = null
    /**
     * Index of the tapped row, or -1 when nothing is selected; both binders compare their own
     * position against this single value, and a value other than -1 disables row taps and the
     * fragment's CTAs.
     */
    var selectedPosition: Int = -1
    /**
     * Holds the NAME value of the last place submitted through addFavouritePlace.
     */
    var favPlaceRecordName: String? = null
    /**
     * True only while a current-location request started by fetchCurrentLocation is pending; the
     * location callback resets it whether or not a location arrives.
     */
    var isLocationRequested: Boolean = false
    /**
     * Last non-null location delivered to onNewLocationAvailable.
     */
    var currentLocation: Location? = null
    /**
     * Rebuilt on every tap in route-destination mode, carrying the record id, module id, name,
     * coordinates, action type and dialog return type.
     */
    var selectedPoint: Bundle? = null

    init {
        favoritePlaceFragment = favplaceFrgmnt
    }

    /**
     * Inflates the shared row layout with attachToRoot false, which leaves attaching the row to
     * the RecyclerView.
     */
    override fun createViewHolder(parent: ViewGroup, viewType: Int): RIQStartEndStopsHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.riq_fav_place_items, parent, false)
        return RIQStartEndStopsHolder(view)
    }

    /**
     * Binds one favourite-place row from favPlaceList and attaches its click handler, which reads
     * the same record captured here.
     */
    override fun bindViewHolder(viewHolder: RIQStartEndStopsHolder, position: Int) {
        val record = getRecord(position)

        viewHolder.favouritePlaceContentNameTV.text = record.recordName

        val defStartPointStatus = record.defStartPointStatus
        val defEndPointStatus = record.defEndPointStatus

        // Comparing with true makes a null status count as false, so each of the four start/end
        // combinations sets both badges explicitly and a recycled row never keeps a stale badge.
        if (defStartPointStatus == true && defEndPointStatus == true) {
            viewHolder.defStart.visibility = View.VISIBLE
            viewHolder.defEnd.visibility = View.VISIBLE
        } else if (defStartPointStatus == true) {
            viewHolder.defStart.visibility = View.VISIBLE
            viewHolder.defEnd.visibility = View.GONE
        } else if (defEndPointStatus == true) {
            viewHolder.defEnd.visibility = View.VISIBLE
            viewHolder.defStart.visibility = View.GONE
        } else {
            viewHolder.defEnd.visibility = View.GONE
            viewHolder.defStart.visibility = View.GONE
        }

        var pos = position
        // Selection colours and tick are applied only for a route destination whose title is not
        // ORIGIN; in other modes this binder leaves those views as they were.
        if (favoritePlaceFragment.isRouteDestination && favoritePlaceFragment.title != ORIGIN) {

            if (selectedPosition == position) {
                viewHolder.favouritePlaceContentLayout.setBackgroundColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqBlueHighlightLight
                    )
                )
                viewHolder.tickIV.visibility = View.VISIBLE
                viewHolder.favouritePlaceContentNameTV.setTextColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqBlueHighlight
                    )
                )
            } else {
                viewHolder.favouritePlaceContentLayout.setBackgroundColor(
                    MainActivity.mainInstance.getColor(
                        R.color.white
                    )
                )
                viewHolder.tickIV.visibility = View.GONE
                viewHolder.favouritePlaceContentNameTV.setTextColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqGreyDarkText
                    )
                )

            }
        }
        // Hides the connector line on the last row, counted against favPlaceList. For example,
        // with 4 places, row 3 gets INVISIBLE, which keeps the row's width unlike GONE.
        if (pos == favoritePlaceFragment.favPlaceList.size - 1) {
            viewHolder.verticalLine.visibility = View.INVISIBLE
        } else {
            viewHolder.verticalLine.visibility = (View.VISIBLE)
        }
        // Each bind reapplies the same rule from selectedPosition alone, so all rows agree: with a
        // selection the rows stop taking taps and the fragment's CTAs turn off, and clearing it to
        // -1 turns both back on.
        if (favoritePlaceFragment.isRouteDestination) {
            if (selectedPosition == -1) {
                viewHolder.favouritePlaceContentLayout.isEnabled = true
                favoritePlaceFragment.isCTAsEnabled(true)
            } else {
                viewHolder.favouritePlaceContentLayout.isEnabled = false
                favoritePlaceFragment.isCTAsEnabled(false)
            }


        }

        viewHolder.favouritePlaceContentLayout.setOnClickListener {
            RouteIQLogger.log(
                0,
                "RIQ_VIEW_ONCLICK",
                "<--- $TAG - favouritePlaceContentLayout clicked --->"
            )
            // When an origin/destination fragment is attached, the record goes out as an EventBus
            // bundle flagged with RIQ_ONRESULT_CALLED and the dialog closes at once.
            if (favoritePlaceFragment.originDestinationFragment != null) {
                RouteIQLogger.log(
                    0,
                    "RIQ_APP_FLOW",
                    "<--- $TAG - favouritePlaceContentLayout if --->"
                )

                val bundle = Bundle()
                bundle.putBoolean(RIQ_ONRESULT_CALLED, true)
                if (record.recordID != null) {
                    bundle.putLong(REC_ID, record.recordID!!)
                }
                if (record.moduleId != null) {
                    bundle.putLong(MOD_ID, record.moduleId!!)
                }
                bundle.putString(REC_NAME, record.recordName)

                // Longitude is read with !! only after latitude is found non-null, so a record
                // with a latitude but no longitude throws here.
                if (record.lat != null) {
                    bundle.putDouble(LAT, record.lat!!)
                    bundle.putDouble(LON, record.lon!!)
                }

                EventBus.getDefault().post(bundle)
                favoritePlaceFragment.dialog?.dismiss()
            } else if (favoritePlaceFragment.isRouteDestination) {
                // Paints the tapped row as selected right away; the notifyDataSetChanged below
                // then repaints every row from the updated selectedPosition.
                viewHolder.favouritePlaceContentLayout.setBackgroundColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqBlueHighlightLight
                    )
                )
                viewHolder.tickIV.visibility = View.VISIBLE
                viewHolder.favouritePlaceContentNameTV.setTextColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqBlueHighlight
                    )
                )

                // Toggle: with selectedPosition 2, tapping row 2 clears it to -1, while tapping
                // row 4 moves it to 4.
                if (selectedPosition == pos) {
                    selectedPosition = -1
                } else {
                    selectedPosition = pos
                }

                // A fresh bundle per tap ensures no key from an earlier record, such as
                // coordinates, carries over when the new record lacks it.
                selectedPoint = Bundle()
                if (record.recordID != null) {
                    selectedPoint?.putLong(Constants.REC_ID, record.recordID!!)
                }
                if (record.moduleId != null) {
                    selectedPoint?.putLong(Constants.MOD_ID, record.moduleId!!)
                }
                selectedPoint?.putString(Constants.REC_NAME, record.recordName)

                if (record.lat != null) {
                    selectedPoint?.putDouble(Constants.LAT, record.lat?.toDouble()!!)
                    selectedPoint?.putDouble(Constants.LON, record.lon?.toDouble()!!)
                }
                selectedPoint?.putString(
                    Constants.RIQ_FAV_PLACE_ACTION_TYPE,
                    favoritePlaceFragment.actionType
                )
                selectedPoint?.putString(
                    Constants.RIQ_FAV_PLACE_RETURN_TYPE,
                    Constants.RIQ_FAV_PLACE_RETURN_TYPE_DIALOG
                )
                // Rebinding every row applies the new highlight and the enabled state before the
                // selection is published.
                favoritePlaceFragment.favPlaceRecyclerView?.adapter?.notifyDataSetChanged()
                // The same bundle is both posted on EventBus and passed to the fragment; this path
                // sets no RIQ_ONRESULT_CALLED flag and leaves the dialog open.
                EventBus.getDefault().post(selectedPoint)
                favoritePlaceFragment.getBundleValues(selectedPoint!!)
            } else {
                // Record and module ids are written only as a pair, so a record missing either one
                // is sent by name and, when present, coordinates alone; the pick is emitted under
                // the fragment's title and then the dialog closes.
                val obj = JSONObject()
                if (record.recordID != null && record.moduleId != null) {
                    obj.put(RECORD_ID, record.recordID)
                    obj.put(MODULE_ID, record.moduleId)
                }

                obj.put(REC_NAME, record.recordName)

                if (record.lat != null) {
                    obj.put(LAT, record.lat!!)
                    obj.put(Constants.LON, record.lon)
                }
                AddEditStopFlowBus.emitPicked(favoritePlaceFragment.title.toString(), obj)
                favoritePlaceFragment.dialog?.dismiss()
            }

        }

    }

    /**
     * Row count comes from visibleStopsCount, which the fetch success callback sets to the list
     * size; it throws if that count was never set.
     */
    override fun getFavPlaceCount(): Int {
        return favoritePlaceFragment.visibleStopsCount!!
    }

    /**
     * Casts the list element to Records; the adapter's count bounds the position.
     */
    fun getRecord(position: Int): Records = favoritePlaceFragment.favPlaceList[position] as Records

    /**
     * Stop rows reuse the favourite-place row layout and holder type.
     */
    override fun createStopsViewHolder(parent: ViewGroup, viewType: Int): RIQStartEndStopsHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.riq_fav_place_items, parent, false)
        return RIQStartEndStopsHolder(view)
    }

    /**
     * Binds one stop from stopsList. Unlike the favourite binder, it shows a module icon and does
     * not touch the start/end badges or the connector line.
     */
    override fun bindStopsViewHolder(viewHolder: RIQStartEndStopsHolder, position: Int) {
        val stop = getStop(position)

        viewHolder.favouritePlaceContentNameTV.text = stop.recordName

        // setPadding takes raw pixels, so this is 8 px on every screen density; when moduleId is
        // null no image is set, and a recycled row keeps its previous icon.
        viewHolder.moduleIcon.setPadding(8, 8, 8, 8)
        if (stop.moduleId != null) {
            viewHolder.moduleIcon.setImageResource(MainPresenter.modulesMetaPresenter.getIconForModule(stop.moduleId!!))

        }

        //handle a stops here
        if (favoritePlaceFragment.isRouteDestination && favoritePlaceFragment.title != ORIGIN) {
            // Same highlight rule as favourite rows, compared against the shared selectedPosition.
            if (selectedPosition == position) {
                viewHolder.favouritePlaceContentLayout.setBackgroundColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqBlueHighlightLight
                    )
                )
                viewHolder.tickIV.visibility = View.VISIBLE
                viewHolder.favouritePlaceContentNameTV.setTextColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqBlueHighlight
                    )
                )
            } else {
                viewHolder.favouritePlaceContentLayout.setBackgroundColor(
                    MainActivity.mainInstance.getColor(
                        R.color.white
                    )
                )
                viewHolder.tickIV.visibility = View.GONE
                viewHolder.favouritePlaceContentNameTV.setTextColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqGreyDarkText
                    )
                )

            }
        }

        viewHolder.favouritePlaceContentLayout.setOnClickListener {
            RouteIQLogger.log(
                0,
                "RIQ_ROUTE",
                "<--- $TAG - stops favouritePlaceContentLayout clicked --->"
            )
            // Mirrors the favourite-row event path, with the RIQ_ONRESULT_CALLED flag added last,
            // followed by an immediate dismiss.
            if (favoritePlaceFragment.originDestinationFragment != null) {
                RouteIQLogger.log(
                    0,
                    "RIQ_ROUTE",
                    "<--- $TAG - stops favouritePlaceContentLayout if --->"
                )
                val bundle = Bundle()
                if (stop.recordID != null) {
                    bundle.putLong(REC_ID, stop.recordID!!)
                }
                if (stop.moduleId != null) {
                    bundle.putLong(MOD_ID, stop.moduleId!!)
                }
                bundle.putString(REC_NAME, stop.recordName)
                if (stop.lat != null) {
                    bundle.putDouble(LAT, stop.lat!!)
                    bundle.putDouble(LON, stop.lon!!)
                }
                bundle.putBoolean(Constants.RIQ_ONRESULT_CALLED, true)
                EventBus.getDefault().post(bundle)

                favoritePlaceFragment.dialog?.dismiss()
            } else if (favoritePlaceFragment.isRouteDestination) {
                RouteIQLogger.log(
                    0,
                    "RIQ_ROUTE",
                    "<--- $TAG - stops favouritePlaceContentLayout else if --->"
                )

                // Route-destination mode for stops: toggles the shared selection and hands the
                // built bundle to the fragment without posting it on EventBus.
                viewHolder.favouritePlaceContentLayout.setBackgroundColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqBlueHighlightLight
                    )
                )
                viewHolder.tickIV.visibility = View.VISIBLE
                viewHolder.favouritePlaceContentNameTV.setTextColor(
                    MainActivity.mainInstance.getColor(
                        R.color.riqBlueHighlight
                    )
                )

                // Toggle on the shared index: re-tapping the selected row clears it to -1, while
                // any other row becomes the selection.
                if (selectedPosition == position) {
                    selectedPosition = -1
                } else {
                    selectedPosition = position
                }

                // Accessed with !! because it was assigned just above on the same thread.
                selectedPoint = Bundle()
                if (stop.recordID != null) {
                    selectedPoint!!.putLong(REC_ID, stop.recordID!!)
                }
                if (stop.moduleId != null) {
                    selectedPoint!!.putLong(MOD_ID, stop.moduleId!!)
                }
                selectedPoint!!.putString(REC_NAME, stop.recordName)

                if (stop.lat != null) {
                    selectedPoint!!.putDouble(LAT, stop.lat!!)
                    selectedPoint!!.putDouble(LON, stop.lon!!)
                }
                selectedPoint!!.putString(
                    Constants.RIQ_FAV_PLACE_ACTION_TYPE,
                    favoritePlaceFragment.actionType
                )
                selectedPoint!!.putString(
                    Constants.RIQ_FAV_PLACE_RETURN_TYPE,
                    Constants.RIQ_FAV_PLACE_RETURN_TYPE_DIALOG
                )

                // Only the stops list is rebound here; favourite rows reflect the new
                // selectedPosition on their next bind.
                favoritePlaceFragment.stopsRecyclerView?.adapter?.notifyDataSetChanged()
                favoritePlaceFragment.getBundleValues(selectedPoint!!)
            } else {
                RouteIQLogger.log(
                    0,
                    "RIQ_ROUTE",
                    "<--- $TAG - stops favouritePlaceContentLayout else onUpdateOriginDestination() called --->"
                )
                // Builds the same JSON pick as the favourite path and emits it under the
                // fragment's title before closing the dialog.
                val obj = JSONObject()
                if (stop.recordID != null && stop.moduleId != null) {
                    obj.put(RECORD_ID, stop.recordID)
                    obj.put(MODULE_ID, stop.moduleId)
                }

                obj.put(REC_NAME, stop.recordName)

                if (stop.lat != null) {
                    obj.put(LAT, stop.lat!!)
                    obj.put(Constants.LON, stop.lon)
                }
                obj.put(REC_NAME, stop.recordName)

                AddEditStopFlowBus.emitPicked(favoritePlaceFragment.title.toString(), obj)

                favoritePlaceFragment.dialog?.dismiss()
            }
        }

        // Runs after the listener is set, so every bind also refreshes the row's enabled state and
        // the CTA state from selectedPosition.
        if (favoritePlaceFragment.isRouteDestination) {
            if (selectedPosition == -1) {
                viewHolder.favouritePlaceContentLayout.isEnabled = true
                favoritePlaceFragment.isCTAsEnabled(true)
            } else {
                viewHolder.favouritePlaceContentLayout.isEnabled = false
                favoritePlaceFragment.isCTAsEnabled(false)
            }


        }

    }

    /**
     * Unlike getFavPlaceCount, the stop count is the live list size rather than a stored count.
     */
    override fun getStopsCount(): Int {
        return favoritePlaceFragment.stopsList.size
    }

    /**
     * Casts the stop element to Records; positions come from getStopsCount.
     */
    fun getStop(position: Int): Records = favoritePlaceFragment.stopsList[position] as Records


    /**
     * getString throws JSONException when NAME is absent, and the module id lookup uses !!, so an
     * unresolved favourite-places module throws before any request is made; the result arrives on
     * the addFavouritePlacesRecords callbacks below.
     */
    fun addFavouritePlace(favPlaceJsonObject: JSONObject) {
        favPlaceRecordName = favPlaceJsonObject.getString(NAME)
        DataRepository().addFavouritePlacesRecord(
            this,
            MainPresenter.modulesMetaPresenter.getModId(DEF_MOD_ID_FAVOURITE_PLACES)!!,
            favPlaceJsonObject
        )
    }

    /**
     * After a successful add, closes the details dialog, reshows this dialog and refetches every
     * favourite place from FROM_INDEX_COUNT to FAVORITE_PLACES_TO_INDEX_COUNT, so the list reloads
     * from the server rather than being patched locally.
     */
    override fun addFavouritePlacesRecordsSuccessCallBack() {
        if (favoritePlaceFragment.riqFavPlaceDetailsFragment != null) {
            favoritePlaceFragment.riqFavPlaceDetailsFragment?.hideProgress()
            favoritePlaceFragment.riqFavPlaceDetailsFragment?.dialog?.dismiss()
        }

        favoritePlaceFragment.showDialog()
        DataRepository().fetchFavouritePlacesRecords(
            this,
            MainPresenter.modulesMetaPresenter.getModId(DEF_MOD_ID_FAVOURITE_PLACES)!!,
            FROM_INDEX_COUNT, FAVORITE_PLACES_TO_INDEX_COUNT, RECORD_FETCH_TYPE_ALL
        )
    }

    /**
     * On failure only the spinners stop; the details dialog stays open with the user's input.
     */
    override fun addFavouritePlacesRecordsFailureCallBack(apiErrorCode: ApiErrorCodes) {
        favoritePlaceFragment.progress!!.visibility = View.GONE
        if (favoritePlaceFragment.riqFavPlaceDetailsFragment != null) {
            favoritePlaceFragment.riqFavPlaceDetailsFragment?.hideProgress()
        }
    }

    /**
     * Replaces the favourite list in the order the LinkedHashMap yields its values, which is its
     * insertion order, then shows either the rows or the no-data view.
     */
    override fun fetchFavouritePlacesRecordsSuccessCallback(
        moduleId: Long?,
        allSavedAddressRecordDetailedHashmap: LinkedHashMap<Long, Records>
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            " --->$TAG<---   fetchFavouritePlacesRecordsSuccessCallback() ---> "
        )
        favoritePlaceFragment.progress!!.visibility = View.GONE

        // An empty result clears the list and rebinds before hiding the RecyclerView, so no stale
        // rows remain when it is shown again.
        if (allSavedAddressRecordDetailedHashmap.isEmpty()) {
            //List is empty show no data
            favoritePlaceFragment.favPlaceList.clear()
            favoritePlaceFragment.favPlaceRecyclerView!!.adapter!!.notifyDataSetChanged()
            favoritePlaceFragment.favPlaceRecyclerView?.visibility = View.INVISIBLE
            favoritePlaceFragment.moreTV?.visibility = View.GONE

            favoritePlaceFragment.showOrHideNoDataView()
        } else {
            // Here the List is not empty
            // Here we add the fetched ones to the "Favorite Place List"
            favoritePlaceFragment.noDataLayout?.visibility = View.GONE
            favoritePlaceFragment.favPlaceRecyclerView?.visibility = View.VISIBLE
            favoritePlaceFragment.favPlaceTitleTv.visibility = View.VISIBLE

            // Show success message
            ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.LOCATION_ADDED)

            // Copies map values into a new list first, so favPlaceList is cleared and refilled in
            // one step.
            val fetchedSavedAddressList = ArrayList<Records>()
            allSavedAddressRecordDetailedHashmap.forEach {
                fetchedSavedAddressList.add(it.value)
            }
            favoritePlaceFragment.favPlaceList.clear()
            favoritePlaceFragment.favPlaceList.addAll(fetchedSavedAddressList)
            // Sets the count read by getFavPlaceCount; this must be done before
            // notifyDataSetChanged, or the adapter would report the old size.
            favoritePlaceFragment.visibleStopsCount =
                fetchedSavedAddressList.size
            favoritePlaceFragment.favPlaceNameList.clear()
            fetchedSavedAddressList.forEach {
                // Kotlin's toString on a null recordName yields the text "null", so the name list
                // stays the same length as favPlaceList.
                favoritePlaceFragment.favPlaceNameList.add(it.recordName.toString())
            }

            favoritePlaceFragment.visibleStopsCount =
                favoritePlaceFragment.favPlaceList.size

            favoritePlaceFragment.moreTV?.visibility = View.GONE
            favoritePlaceFragment.favPlaceRecyclerView!!.adapter!!.notifyDataSetChanged()

        }
        // Passes the same list object rather than a copy, so later clears and refills here are
        // seen by the create-route fragment too.
        if (favoritePlaceFragment.createRouteFragment != null) {
            favoritePlaceFragment.createRouteFragment!!.favPlaceList = favoritePlaceFragment.favPlaceList
        }
        //Hiding select stops when no stops present
        if (favoritePlaceFragment.favPlaceList.isEmpty()) {
            // After the empty branch favPlaceList is empty, so this also shows the title and the
            // no-data layout in that case.
            favoritePlaceFragment.moreTV?.visibility = View.GONE
            favoritePlaceFragment.favPlaceTitleTv.visibility = View.VISIBLE
            favoritePlaceFragment.noDataLayout?.visibility = View.VISIBLE

        }
    }


    /**
     * A failed fetch stops the spinner and leaves the current list and visibleStopsCount
     * unchanged.
     */
    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        favoritePlaceFragment.progress!!.visibility = View.GONE
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG -  fetchFavouritePlaceRecordsFailureCallback()-->"
        )
    }

    /**
     * A null location only shows a failure toast and leaves this fragment's progress view as it
     * is; the final hideProgress still runs in both cases.
     */
    fun onNewLocationAvailable(location: Location?) {
        if (location == null) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.LOCATION_NOT_FOUND)
        } else {
            favoritePlaceFragment.progress!!.visibility = View.GONE
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onNewLocationAvailable   ==>$location -->")
            currentLocation = location
            // For a start or end point, the coordinates go out as JSON with the current-location
            // pick source and the accuracy in metres, under the fragment's title.
            if (!favoritePlaceFragment.isRouteDestination) {
                val obj = JSONObject()
                obj.put(LAT, currentLocation!!.latitude)
                obj.put(LON, currentLocation!!.longitude)
                obj.put(REC_NAME, RIQStringsConstants.instance.ADDRESS_COORDINATES)
                obj.put(LOCATION_PICK_SOURCE, Constants.LOCATION_PICK_SOURCE_CURRENT)
                obj.put(LOCATION_ACCURACY, currentLocation!!.accuracy)

                favoritePlaceFragment.updateStartEndPoint(obj, favoritePlaceFragment.title.toString())

            } else {
                //Its Called From Stops
                val bundle = Bundle()
                // For stops, a smaller bundle without pick source or accuracy is used; the
                // selection is cleared and both lists rebound so rows and CTAs re-enable before
                // the fragment receives it.
                bundle.putDouble(LAT, currentLocation!!.latitude)
                bundle.putDouble(LON, currentLocation!!.longitude)
                bundle.putString(REC_NAME, RIQStringsConstants.instance.ADDRESS_COORDINATES)
                favoritePlaceFragment.updateBtn!!.visibility = View.GONE
                selectedPosition = -1
                favoritePlaceFragment.favPlaceRecyclerView?.adapter?.notifyDataSetChanged()
                favoritePlaceFragment.stopsRecyclerView?.adapter?.notifyDataSetChanged()
                // getDimension returns pixels as a float, and toInt truncates it toward zero.
                setRecyclerViewMarginBottom(
                    MainActivity.mainInstance.resources.getDimension(
                        R.dimen._2sdp
                    )
                        .toInt()
                )
                favoritePlaceFragment.getBundleValues(bundle)

            }
        }
        favoritePlaceFragment.riqFavPlaceDetailsFragment?.hideProgress()
    }


    /**
     * A mock location is rejected: spinners stop and a failure message shows, and the location
     * itself is not used.
     */
    fun onMockLocationsDetected(p0: Location?) {
        favoritePlaceFragment.progress!!.visibility = View.GONE
        favoritePlaceFragment.riqFavPlaceDetailsFragment?.hideProgress()
        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.MOCK_LOCATION_DETECTED_DESC)
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG onMockLocationsDetected --->")
    }

    /**
     * Stops both spinners and logs the message; no toast is shown.
     */
    fun onError(message: String?) {
        favoritePlaceFragment.progress!!.visibility = View.GONE
        favoritePlaceFragment.riqFavPlaceDetailsFragment?.hideProgress()
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  onError $message --->")
    }

    /**
     * Sends the chosen record as the route's destination, either by route edit request or through
     * the routes presenter, depending on the record's module.
     */
    fun addAndEditDestination(wayPointAction: String, records: Records) {
        val obj = JSONObject()
        actionType = wayPointAction
        // A record whose module is not the favourite-places module becomes ROUTE_UPDATE. For
        // example, a saved favourite keeps wayPointAction, while a record from any other module
        // takes the routes presenter path.
        if (records.moduleId != null && !isFavoritePlaceModule(records.moduleId!!)) {
            actionType = ROUTE_UPDATE
        }
        try {
            // Coordinates are sent only for a record named ADDRESS_COORDINATES that has a
            // latitude; otherwise the record id and module id are sent, and if neither applies obj
            // stays empty.
            if (records.recordName == RIQStringsConstants.instance.ADDRESS_COORDINATES && records.lat != null) {
                obj.put(LAT, records.lat!!)
                obj.put(LON, records.lon!!)
            } else if (records.recordID != null) {
                obj.put(RECORD_ID, records.recordID!!)
                obj.put(MODULE_ID, records.moduleId)
            }
        } catch (e: JSONException) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $e --->")
        }
        // Non-ROUTE_UPDATE actions need selectedRouteRecId and reply through fetchRoutesEditUpdate
        // callbacks; the ROUTE_UPDATE path requires a non-null recordID, which the else branch
        // asserts with !!.
        if (actionType != ROUTE_UPDATE) {
            DataRepository().editAndAddDestination(
                this,
                favoritePlaceFragment.selectedRouteRecId!!,
                obj, actionType!!
            )
        } else {
            RIQRoutesFragment.routesFragmentInstance?.routesPresenter?.setWaypointAsOriginDestination(
                obj, Constants.DESTINATION, null, records.recordID!!
            )
        }

    }

    /**
     * On success the routes list refreshes with the returned routes and -1, the dialog closes, and
     * the three pick controls are re-enabled; the log line reflects the fragment's actionType, not
     * this presenter's.
     */
    override fun fetchRoutesEditUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        favoritePlaceFragment.progress!!.visibility = View.GONE
        RIQRoutesFragment.routesFragmentInstance?.routesPresenter?.updateRoutesListView(recordsListing,-1)
        favoritePlaceFragment.dialog?.dismiss()
        if (favoritePlaceFragment.actionType == ADD) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  fetchRoutesEditUpdateSuccessCallback()-->STOP_ADDED")

        } else {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  fetchRoutesEditUpdateSuccessCallback()-->STOP_UPDATED")
        }

        favoritePlaceFragment.currentLocationLayout?.isEnabled = true
        favoritePlaceFragment.chooseOnMapLayout?.isEnabled = true
        favoritePlaceFragment.addFavPlaceTV?.isEnabled = true
    }

    /**
     * Clears the selection and rebinds both lists, which re-enables rows and the fragment's CTAs
     * through the binders.
     */
    override fun fetchRoutesEditUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        favoritePlaceFragment.progress!!.visibility = View.GONE
        selectedPosition = -1
        favoritePlaceFragment.favPlaceRecyclerView?.adapter?.notifyDataSetChanged()
        favoritePlaceFragment.stopsRecyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Sets only the bottom margin, zeroing the other three; a null RecyclerView or layout params
     * that are not MarginLayoutParams throws, which is logged and ignored.
     */
    fun setRecyclerViewMarginBottom(marginBottom: Int) {
        try {
            val layoutParams =
                favoritePlaceFragment.favPlaceRecyclerView!!.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(
                0,
                0,
                0,
                marginBottom
            )
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- setRecyclerViewMarginBottom() ~  favoritePlaceFragment.favPlaceRecyclerView >  $e --->"
            )
        }
    }
    /**
     * Maps the module id to its default module id and compares it with the favourite-places
     * default id as an Int; an unknown module yields null and so false.
     */
    fun isFavoritePlaceModule(moduleID: Long): Boolean {
        val defModuleId = MainPresenter.modulesMetaPresenter.getDefModuleId(moduleID)
        val defMODIDFAVOURITEPLACES = DEF_MOD_ID_FAVOURITE_PLACES.toInt()
        return defModuleId != null && defModuleId == defMODIDFAVOURITEPLACES
    }
    /**
     * Does nothing when location services are off. Otherwise a null result goes to onError, a mock
     * location to onMockLocationsDetected and any other location to onNewLocationAvailable.
     */
    fun fetchCurrentLocation() {
        if (AppUtil.isLocationServiceEnabled(MainActivity.mainInstance)) {
            isLocationRequested = true
            CurrentLocationUtil.getCurrentLocationAfterPermissionCheck(MainActivity.mainInstance) { location ->
                if (location != null) {
                    isLocationRequested = false
                    if (CurrentLocationUtil.isMock(location)) {
                        onMockLocationsDetected(location)
                    } else {
                        onNewLocationAvailable(location)
                    }
                } else {
                    isLocationRequested = false
                    onError("Failed to get Location")
                }
            }
        }
    }
}
