/*
 * Drives the diary list in the bottom sheet. Each row is bound either as a route or as an event
 * record, and a long-press starts a multi-select mode whose choices are mirrored on the map
 * markers and in the selection toolbar of the host activity. From a selection, one of two flows
 * follows. Create-route first fetches favourite places to find a default origin and destination,
 * then opens the create-route screen. Add-to-route first fetches route records, then opens the
 * saved-routes dialog. Tapping a route row fetches that route's details and opens the route
 * details screen. The selection state (isLongClicked, selectedRecordsList, selectedHolder) is
 * shared with the activity through its companion instances and has to be reset as a group, which
 * clearDiarySelection does.
 */
package com.zoho.riq.main.presenter

import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQDiaryHolder
import com.zoho.riq.main.interactor.RIQDiaryPresenterView
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter.Companion.fieldsMetaPresenter
import com.zoho.riq.main.presenter.MainPresenter.Companion.modulesMetaPresenter
import com.zoho.riq.main.presenter.MainPresenter.Companion.selectedModMenuItem
import com.zoho.riq.main.view.MainActivity.Companion.bottomSheetBehavior
import com.zoho.riq.main.view.MainActivity.Companion.lassoPresenter
import com.zoho.riq.main.view.MainActivity.Companion.mainInstance
import com.zoho.riq.main.view.MainActivity.Companion.mainPresenter
import com.zoho.riq.main.view.MainActivity.Companion.mapUtil
import com.zoho.riq.main.view.MainActivity.Companion.zmapMap
import com.zoho.riq.main.view.RIQDiaryFragment
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.routeUtil.CommonUtil
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.Constants.Companion.ADD_RECORD_OBJECT
import com.zoho.riq.util.Constants.Companion.API_DATETIME_FORMAT
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_EVENTS
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_FAVOURITE_PLACES
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_ROUTES
import com.zoho.riq.util.Constants.Companion.DEF_SAVED_ROUTE_RECORDS
import com.zoho.riq.util.Constants.Companion.DIARY
import com.zoho.riq.util.Constants.Companion.FAVORITE_PLACES_TO_INDEX_COUNT
import com.zoho.riq.util.Constants.Companion.FILTER_ID_ARG
import com.zoho.riq.util.Constants.Companion.FLEXIBLE
import com.zoho.riq.util.Constants.Companion.FROM_INDEX_COUNT
import com.zoho.riq.util.Constants.Companion.HR_IN_MILLIS
import com.zoho.riq.util.Constants.Companion.IS_FROM_LISTING
import com.zoho.riq.util.Constants.Companion.MODULES_MAX_LIMIT
import com.zoho.riq.util.Constants.Companion.MODULE_ID_KEY
import com.zoho.riq.util.Constants.Companion.RECORD_FETCH_TYPE_ALL
import com.zoho.riq.util.Constants.Companion.RESET_DESTINATION
import com.zoho.riq.util.Constants.Companion.RESET_ORIGIN
import com.zoho.riq.util.Constants.Companion.RESET_RECORDS
import com.zoho.riq.util.Constants.Companion.ROUTE_ID_KEY
import com.zoho.riq.util.Constants.Companion.ROUTE_TYPE_ARG
import com.zoho.riq.util.Constants.Companion.SAVED_ROUTES_FILTER_NAME_ARG
import com.zoho.riq.util.Constants.Companion.SAVED_ROUTES_LIST
import com.zoho.riq.util.Constants.Companion.SCHEDULED
import com.zoho.riq.util.Constants.Companion.SORT_BY_ORDER_ASCENDING
import com.zoho.riq.util.Constants.Companion.SORT_ID_ARG
import com.zoho.riq.util.Constants.Companion.TIME_FORMAT
import com.zoho.riq.util.Constants.Companion.USER_IMAGE_BG_COLOR_GREY
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.OnBitmapLoadedListener
import com.zoho.riq.util.RIQNavigationUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.SubtextUtil
import com.zoho.riq.util.UserImageUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

/**
 * Serves as the list presenter for the fragment passed in. It also receives three repository
 * callbacks: all favourite places, the route records list, and one route's details.
 */
class RIQDiaryPresenter(val diaryFragment: RIQDiaryFragment) :    RIQDiaryPresenterView,
                                                                  DataSource.GetFavouritePlacesRecordsCallBack,
                                                                  DataSource.GetRoutesRecordsCallBack,
                                                                  DataSource.GetRoutesRecordDetailCallBack {
    /**
     * Each of these three fragment fields holds the last instance this presenter created, so the
     * getters and the setter at the end of the class can hand it to other code.
     */
    private var createRouteFragment: RIQCreateRouteFragment? = null
    private var riqSavedRoutesDialogFragment: RIQSavedRoutesDialogFragment? = null
    private var routesFragment: RIQRoutesFragment? = null
    val TAG = "RIQDiaryPresenter"
    /**
     * Holds the event records currently chosen in selection mode. Taps add and remove records by
     * equality. setupSubMenu assigns this same list object to the activity's
     * selectedRecordsArrayList.
     */
    var selectedRecordsList = ArrayList<Records>()
    /**
     * Rows recycle, so every bind removes its holder from this list and adds it back only if that
     * holder still shows a selected record. clearDiarySelection repaints whatever is left here.
     */
    var selectedHolder = ArrayList<RecyclerView.ViewHolder>() // for to remove the bg color selection
    /**
     * True while multi-select mode is on. While it is true, a tap on an event row toggles that
     * row's selection instead of opening the record details.
     */
    var isLongClicked = false
    /**
     * Reset to zero each time setupSubMenu runs in selection mode.
     */
    var notMappableRecordsCount = 0
    /**
     * Set to true when the last favourite-places response flagged a place as the default start.
     * loadCreateRouteFragment unwraps this with !!, so it must never be set to null.
     */
    var defOrigin: Boolean? = false
    var defDestination: Boolean? = false
    /**
     * Receives record id, module id, name, lat and lon of the default origin place. The success
     * callback replaces it with a fresh object on every response.
     */
    var originObject = JSONObject()
    var destinationObject = JSONObject()
    var savedRoutesList = ArrayList<Records>()
    /**
     * When set, create-route opens as a scheduled route timed from this value, which is parsed
     * with API_DATETIME_FORMAT. When null, the route opens as flexible.
     */
    var eventStartDate:String? = null
    var isAddToRoute = false
    /**
     * Caches subtitle field metadata per module id. A null key is allowed, and modules with no
     * metadata are cached as empty lists.
     */
    private val subtitleFieldObjectsHashMap : HashMap<Long?, ArrayList<FieldsMeta>> = HashMap<Long?, ArrayList<FieldsMeta>>()

    /**
     * Inflates with the activity as context and attachToRoot false, because the RecyclerView
     * attaches the row itself.
     */
    override fun createDiaryViewHolder(parent: ViewGroup, viewType: Int): RIQDiaryHolder {
        val view: View = LayoutInflater.from(mainInstance).inflate(R.layout.riq_diary_holder_layout, parent, false)
        return RIQDiaryHolder(view)
    }

    /**
     * Rows are either RouteObject or Records. Holders are recycled, so each branch resets every
     * view and listener it uses. An item of any other type gets only the hidden tick and the
     * trailing setupSubMenu call.
     */
    override fun bindDiaryViewHolder(holder: RIQDiaryHolder, position: Int) {
        val diaryObject: Any = getDiaryObjectAt(position)
        holder.selectedItemIV.visibility = View.GONE
        if (diaryObject is RouteObject) {
            // Route rows cannot be selected or navigated to. These lines clear any listeners left
            // behind by an event row that used this holder before.
            holder.itemView.setOnLongClickListener(null)
            holder.diaryNavigateIV.setOnClickListener(null)
            holder.diaryNavigateIV.isClickable = false
            holder.diaryLayout.setBackgroundColor(mainInstance.getColor(R.color.white))
            // A route row is never shown as selected, so this holder must not be repainted by
            // clearDiarySelection.
            selectedHolder.remove(holder)
            holder.diaryRoutesDetailsStopIV.visibility = View.GONE
            holder.diaryEventsDetailsTimeIV.visibility = View.GONE
            holder.diaryDetailsImageLayout.visibility = View.GONE
            holder.diaryNavigateIV.visibility = View.VISIBLE
            holder.selectedItemIV.visibility = View.INVISIBLE

            val ownerImageUrl :String? =  diaryObject.ownerDetails?.photoUrl
            setOwnerImage(ownerImageUrl, holder.routeMeetingOwnerIV)

            // The completion icon appears only when a status exists. INVISIBLE, rather than GONE,
            // keeps the icon's space so the row layout does not shift.
            if (diaryObject.routeObjCompletionStatus != null) {
                holder.diaryNavigateIV.visibility = View.VISIBLE
                holder.diaryNavigateIV.setImageResource(CommonUtil.getIconForRouteCompletionStatus(diaryObject.routeObjCompletionStatus!!))
            } else {
                holder.diaryNavigateIV.visibility = View.INVISIBLE
            }
            // routeColor must be a string that Color.parseColor accepts, such as #RRGGBB; any
            // other value makes this bind throw.
            holder.diaryColorIV.setBackgroundColor(Color.parseColor(diaryObject.routeColor))
            holder.diaryNameTV.text = diaryObject.name
            val waypointMetaSize: Int? = diaryObject.stopsCount
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- diaryObject.waypointMeta //////" +
                        "waypointMetaSize -> $waypointMetaSize --->")
            // Subtitle values come from the route object using the cached field list for its
            // module, so the field lookup runs once per module id.
            val formattedSubtextListFromRouteObject =
                DataParser.getFormattedSubtextListFromRouteObject(diaryObject, getSubtitleFieldObjectsList(diaryObject.moduleID))
            SubtextUtil.bindSubtext(holder.subtextLayout
                , holder.diaryPrimarySubtextTV
                , holder.diarySecondarySubtextTV, formattedSubtextListFromRouteObject)
            // Taps do nothing while mainPresenter.isClickEnabled is false. When routeAvailable is
            // false, a warning is shown but the details are still fetched. routeAvailable must be
            // non-null because of the !!.
            holder.itemView.setOnClickListener(View.OnClickListener {
                if (mainPresenter.isClickEnabled) {
                    if (!diaryObject.routeAvailable!!) {
                        ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().ROUTES_NOT_FOUND)
                    }
                    // The progress bar shown here is hidden by
                    // fetchRoutesRecordDetailSuccessCallback or
                    // fetchRoutesRecordDetailFailureCallback.
                    mainInstance.showProgressBar()
                    fetchRouteDetails(diaryObject.recordID)
                }
            })
            holder.routeMeetingOwnerIV.setOnClickListener {
                val ownerName :String? = diaryObject.ownerDetails?.displayName
                routeMeetingOwnerImageClickAction(ownerName)
            }
        } else if (diaryObject is Records) {
            holder.diaryLayout.setBackgroundColor(mainInstance.getColor(R.color.white))
            selectedHolder.remove(holder)
            holder.diaryEventsDetailsTimeIV.visibility = View.VISIBLE
            holder.diaryRoutesDetailsStopIV.visibility = View.GONE
            holder.diaryDetailsImageLayout.visibility = View.VISIBLE
            holder.selectedItemIV.visibility = View.INVISIBLE
            holder.diaryNavigateIV.visibility = View.INVISIBLE

            val ownerImageUrl :String? =  diaryObject.ownerDetails?.photoUrl
            setOwnerImage(ownerImageUrl, holder.routeMeetingOwnerIV)

            holder.diaryColorIV.setBackgroundColor(mainInstance.getColor(R.color.white))
            holder.diaryNameTV.text = diaryObject.recordName
            // Builds at most one subtext entry. A start time alone gives a single formatted time;
            // a start and an end give "start - end". With no start, the list is empty, even if an
            // end exists.
            val date = ArrayList<String>()
            if(diaryObject.start_datetime != null) {
                var formattedStartTime =
                    DateTimeUtil.getFormattedDateTimeFromApiDate(diaryObject.start_datetime!!, TIME_FORMAT)
                if(diaryObject.end_datetime != null){
                    formattedStartTime += " - " + DateTimeUtil.getFormattedDateTimeFromApiDate(diaryObject.end_datetime!!, TIME_FORMAT)
                }
                date.add(formattedStartTime)
            }
            SubtextUtil.bindSubtext(holder.subtextLayout,holder.diaryPrimarySubtextTV,holder.diarySecondarySubtextTV, date)
            holder.itemView.setOnClickListener(View.OnClickListener {
                // Marker snapshot taken at tap time. Both toggle branches below search it for
                // markers whose id contains this record's id text.
                val allMarkers: List<ZMarker> = zmapMap.getAllMarkers()
                if (isLongClicked) {
                    // Only records with coordinates can be selected, because each selection is
                    // mirrored by recolouring the record's map marker.
                    if (diaryObject.lat != null && diaryObject.lon != null) {
                        if (!selectedRecordsList.contains(diaryObject)) {
                            holder.diaryLayout.setBackgroundColor(mainInstance.getColor(R.color.riqGreyBgSelector))
                            holder.selectedItemIV.setVisibility(View.VISIBLE)
                            holder.diaryNavigateIV.setVisibility(View.INVISIBLE)
                            if (!selectedRecordsList.contains(diaryObject)) {
                                selectedRecordsList.add(diaryObject)
                            }
                            // for changing the background color if it is in selection mode
                            if (!selectedHolder.contains(holder)) {
                                selectedHolder.add(holder)
                            }

                            // Selecting a row turns its matching markers orange, marking them as
                            // part of the selection.
                            var i = 0
                            while (i < allMarkers.size) {
                                val marker: ZMarker = allMarkers.get(i)
                                if (marker.getMarkerId().contains(diaryObject.recordID.toString())) {
                                    changeMarkerColor(marker,R.drawable.rq_def_marker_orange)
                                }
                                i += 1
                            }
                        } else {
                            holder.diaryLayout.setBackgroundColor(mainInstance.getColor(R.color.white))
                            holder.selectedItemIV.setVisibility(View.GONE)
                            holder.diaryNavigateIV.setVisibility(View.VISIBLE)
                            if (selectedRecordsList.contains(diaryObject)) {
                                selectedRecordsList.remove(diaryObject)
                                var index = 0
                                while (index < allMarkers.size) {
                                    val marker: ZMarker = allMarkers.get(index)
                                    if (marker.getMarkerId().contains(diaryObject.recordID.toString())) {
                                        // If the marker is the current near-by target, it gets
                                        // back that target's size and icon; a places-record target
                                        // and any other target each have their own pair. Any other
                                        // marker goes back to the default blue icon.
                                        if (mainPresenter.nearByTargetMarker != null && marker.getMarkerId() == (mainPresenter.nearByTargetMarker!!.getMarkerId())
                                        ) {
                                            if (mainPresenter.nearByTargetIsPlacesRecord) {
                                                marker.setMarkerSize(
                                                    mainInstance.getResources().getDimension(R.dimen.long_press_pin_marker_size).toInt()
                                                )
                                                changeMarkerColor(
                                                    marker,
                                                    mapUtil.nearByOriginIconRes(true)
                                                )

                                            } else {
                                                marker.setMarkerSize(
                                                    mainInstance.getResources().getDimension(R.dimen.near_me_pin_marker_size).toInt()
                                                )
                                                changeMarkerColor(
                                                    marker,
                                                    R.drawable.rq_dm_def_marker_purple
                                                )
                                            }
                                        } else {
                                            changeMarkerColor(marker, R.drawable.rq_def_marker_blue)
                                        }
                                        // Also drops the marker from the lasso selection and from
                                        // the select-all selection, so neither of them still
                                        // counts this record.
                                        if (lassoPresenter.lassoSelectedModulesMarkersArrayList.contains(
                                                marker
                                            )
                                        ) {
                                            lassoPresenter.lassoSelectedModulesMarkersArrayList.remove(
                                                marker
                                            )
                                        }
                                        if (mainInstance.selectedMarkersFromSelectallBtn.contains(
                                                marker
                                            )
                                        ) {
                                            mainInstance.selectedMarkersFromSelectallBtn.remove(
                                                marker
                                            )
                                        }
                                    }
                                    index += 1
                                }
                            }
                            // Keeps the activity's list in step with this one.
                            if (mainInstance.selectedRecordsArrayList.contains(diaryObject)) {
                                mainInstance.selectedRecordsArrayList.remove(diaryObject)
                            }
                            // for changing the background color on the basis of is selection
                            if (selectedHolder.contains(holder)) {
                                selectedHolder.remove(holder)
                            }
                        }
                        // Refreshes the count after every toggle. For example, deselecting one of
                        // three selected rows shows 2.
                        mainInstance.selectionCountTv.setText("" + selectedRecordsList.size)
                    } else {
                        ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED)
                    }
                } else {
                    // Outside selection mode, a tap opens the event's details through
                    // mainPresenter under the events module id. If that module id cannot be found,
                    // the tap is only logged.
                    val modId: Long? = modulesMetaPresenter.getModId(DEF_MOD_ID_EVENTS)
                    if (modId != null) {
                        mainPresenter.fetchRecordDetails(
                            modId, diaryObject.recordID
                            , diaryObject.recordName, DIARY
                        )
                    } else {
                        RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION, " --->" + TAG + "<--- " +
                                    " bindDiaryViewHolder() ~  diaryObject item onclick DEF_MOD_ID_EVENTS is null --->")
                    }
                }
                // Runs after every tap so the submenu reflects the new selection. When the
                // selection becomes empty, the CTA bars are hidden, unless the routes module is
                // the one selected; in that case the empty branch leaves them as they are.
                setupSubMenu()
                if (selectedRecordsList.size == 0) {
                    if (mainPresenter.isSelectedModuleRoutes != null && mainPresenter.isSelectedModuleRoutes!!) {
                    } else {
                        mainInstance.overAllCTARelativeLayout?.visibility = View.INVISIBLE
                        mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                        mainInstance.CTAlayoutRoutes?.visibility=View.GONE
                    }
                }
            })
            holder.routeMeetingOwnerIV.setOnClickListener{
                val ownerName :String? = diaryObject.ownerDetails?.displayName
                routeMeetingOwnerImageClickAction(ownerName)
            }
            // Builds a Location from the record's coordinates and hands it to the navigation
            // helper. Without coordinates, it shows a failure toast instead.
            holder.diaryNavigateIV.setOnClickListener {
                RouteIQLogger.log(0,RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<--- dairy event onclick  navigateToGoogleMaps lat,lon  ==>" + diaryObject.lat + " " + diaryObject.lon + "--->")
                if (diaryObject.lat != null && diaryObject.lon != null) {
                    val def_location = Location("")
                    def_location.setLatitude(diaryObject.lat!!)
                    def_location.setLongitude(diaryObject.lon!!)
                    RIQNavigationUtil.navigateTo(
                        diaryFragment.requireContext(),
                        def_location
                    )
                } else {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NO_LAT_LON_VALUES_TO_NAVIGATE)
                }
            }
            // Non-mappable records get a trailing " *" and middle ellipsizing, so the asterisk at
            // the end stays visible when the name is truncated.
            try {
                if (diaryObject.nonMappableReason == null) {
                    holder.diaryNameTV.setEllipsize(TextUtils.TruncateAt.END)
                    holder.diaryNameTV.setText(diaryObject.recordName)
                    holder.nonMappableIcon.visibility=View.GONE
                } else {
                    holder.diaryNameTV.setEllipsize(TextUtils.TruncateAt.MIDDLE)
                    holder.diaryNameTV.setText(diaryObject.recordName + " *")
                    holder.nonMappableIcon.visibility=View.VISIBLE
                }
            } catch (e: Exception) {
                RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION, " --->" + TAG + "<--- " +
                            " bindDiaryViewHolder() ~  diaryObject lat lon null - " + e.message + " --->")
            }
            // Restores selection state when a row is rebound. Any existing selection turns the
            // mode on, and this holder is repainted if its recordID matches one of the selected
            // records.
            if (selectedRecordsList.size > 0) {
                isLongClicked = true
                updateCTAVisibilityActions()
                for (r in selectedRecordsList) {
                    if (diaryObject.recordID == r.recordID) {
                        if (!selectedHolder.contains(holder)) {
                            selectedHolder.add(holder)
                        }
                        holder.selectedItemIV.visibility = View.VISIBLE
                        holder.diaryNavigateIV.setVisibility(View.INVISIBLE)
                        holder.diaryLayout.setBackgroundColor(mainInstance.getColor(R.color.riqGreyBgSelector))
                    }
                }
                setupSubMenu()
            } else {
                mainInstance.overAllCTARelativeLayout?.visibility = View.INVISIBLE
                mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                mainInstance.CTAlayoutRoutes?.visibility = View.GONE
            }
            // Acts only in the meetings view. The first long-press on a mappable record starts
            // selection mode with that record as the only selection. Once the mode is on, a
            // long-press performs a normal click and so toggles the row. Returning true consumes
            // the event, so no extra click follows.
            holder.itemView.setOnLongClickListener {
                if (mainInstance.isMeetingsView()) {
                    if (!isLongClicked) {
                        if (diaryObject.lat != null && diaryObject.lon != null) {
                            isLongClicked = true
                            val allMarkers: List<ZMarker> = zmapMap.getAllMarkers()
                            // Cleared first so a new selection never carries records over from an
                            // earlier session.
                            selectedRecordsList.clear()
                            selectedRecordsList.add(diaryObject)
                            selectedHolder.add(holder)
                            setupSubMenu()
                            var i = 0
                            while (i < allMarkers.size) {
                                val marker: ZMarker = allMarkers.get(i)
                                if (marker.getMarkerId().contains(diaryObject.recordID.toString())) {
                                    changeMarkerColor(marker,R.drawable.rq_def_marker_orange)
                                }
                                i += 1
                            }
                            holder.selectedItemIV.visibility = View.VISIBLE
                            holder.diaryNavigateIV.visibility = View.INVISIBLE
                            holder.diaryLayout.setBackgroundColor(mainInstance.getColor(R.color.riqGreyBgSelector))
                            // The bottom margin makes room for the CTA bar that becomes visible
                            // just below.
                            diaryFragment.setMarginBottom((mainInstance.resources.getDimension(R.dimen._40sdp).toInt()))
                            mainInstance.overAllCTARelativeLayout?.visibility = View.VISIBLE
                            mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.VISIBLE
                            mainInstance.CTAlayoutRoutes?.visibility = View.GONE
                            // Without a routes module there is nothing to add to, so only the
                            // create-route button is shown.
                            if (!RoutesUtil().isRouteModuleExist()) {
                                mainInstance.showCreateRouteButtonOnly()
                            } else {
                                mainInstance.showBothButtons()
                            }
                            mainInstance.selectionCountTv.setText("" + selectedRecordsList.size)
                            if (selectedRecordsList.size == 0) {
                                mainInstance.nearme_close_img?.performClick()
                            }
                        } else {
                            ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED)
                        }
                    } else {
                        holder.itemView.performClick()
                    }
                }
                true
            }
        }
        // Runs after every bind, so the submenu also matches the current state for non-event rows.
        setupSubMenu()
    }

    /**
     * Shows the create/add-to-route bar and hides the routes CTA bar. Callers use it whenever the
     * selection holds at least one record.
     */
    fun updateCTAVisibilityActions() {
        mainInstance.overAllCTARelativeLayout?.visibility = View.VISIBLE
        mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.VISIBLE
        mainInstance.CTAlayoutRoutes?.visibility = View.GONE
    }

    /**
     * Returns the cached list when one exists. Otherwise it builds the list from the module's
     * secondary-field API names and caches the result, even when it is empty. For example, an id
     * with no module metadata returns an empty list on every later call, without looking the
     * module up again.
     */
    private fun getSubtitleFieldObjectsList(moduleId: Long?): ArrayList<FieldsMeta>{
        var subtitleFieldObjectsList :ArrayList<FieldsMeta>? = subtitleFieldObjectsHashMap.get(moduleId)

        if(subtitleFieldObjectsList != null) {
            return subtitleFieldObjectsList
        }

        subtitleFieldObjectsList = ArrayList<FieldsMeta>()
        val modulesMeta = modulesMetaPresenter.getModuleFor(moduleId)
        if(modulesMeta != null) {
            val subtitleFieldList: java.util.ArrayList<String> =  modulesMeta.recordsSecondaryFieldsArrayList
            val subtitleFieldObjects = fieldsMetaPresenter.getFieldObjectsListFromFieldApiNamesList(modulesMeta, subtitleFieldList)
            subtitleFieldObjectsList.addAll(subtitleFieldObjects)
        } else {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- getSubtitleFieldObjectsList() ~ " +
                        "module meta not found for moduleId -> $moduleId --->")
        }
        subtitleFieldObjectsHashMap.put(moduleId, subtitleFieldObjectsList)
        return subtitleFieldObjectsList
    }



    /**
     * The count and the items both come from the fragment's diaryListing, whose elements are
     * RouteObject or Records.
     */
    override fun getDiaryCount(): Int {
        return diaryFragment.diaryListing.size
    }

    override fun getDiaryObjectAt(position: Int): Any {
        return diaryFragment.diaryListing.get(position)
    }

    /**
     * Passes the route data in a bundle and replaces the bottom-sheet content with the routes
     * fragment. The transaction goes on the back stack, so Back returns to the diary. The
     * IS_FROM_LISTING preference is set to true, and mainPresenter keeps a reference to the new
     * fragment.
     */
    fun showRoutesDetailsPage(
        recordName: String, moduleId: Long,
        recordID: Long,routeObject: ArrayList<RouteObject>
    ) {
        routesFragment = RIQRoutesFragment()
        val bundle = Bundle()
        bundle.putString(Constants.RECORD_NAME_KEY, recordName)
        bundle.putLong(MODULE_ID_KEY, moduleId)
        bundle.putLong(ROUTE_ID_KEY, recordID)
        bundle.putSerializable(Constants.ROUTE_OBJECT_ORG, routeObject)
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, DIARY)
        routesFragment?.arguments = bundle
        SharedPrefUtil.put(IS_FROM_LISTING, true)
        mainPresenter.routesDetailsFragment = routesFragment
        mainInstance.hideSwipeBtnAndExtendedFabsonMap()
        mainInstance.supportFragmentManager.beginTransaction()
            .replace(
                R.id.records_listing_bottom_sheet_frame, routesFragment!!,
                routesFragment!!.TAG
            )
            .addToBackStack(
                routesFragment!!
                    .TAG
            )
            .commit()
    }


    /**
     * Sets a drawable icon on the marker, then adds the marker to the map again so the new icon is
     * shown.
     */
    fun changeMarkerColor(zmarker: ZMarker,icon:Int) {
        zmarker.setIcon(icon, ZMarker.ZMarkerIconType.Drawable)
        zmapMap.addMarker(zmarker, false)
    }

    /**
     * Switches the submenu between two states. Selection mode shows the clear-action and module
     * submenus with the count; otherwise the module and calendar submenus are shown and the
     * clear-action submenu is hidden.
     */
    fun setupSubMenu() {
        if (isLongClicked) {
            // Assigns the list itself, not a copy, so the activity sees every later change made to
            // selectedRecordsList.
            mainInstance.selectedRecordsArrayList = selectedRecordsList
            mainInstance.clearActionSubmenuLayout.visibility = View.VISIBLE
            mainInstance.routeSearchSubmenuLayout.visibility = View.GONE
            mainInstance.selectionCountTv.setText("" + selectedRecordsList.size)
            mainInstance.crmModulesSubmenuLayout.visibility = View.VISIBLE
            mainInstance.calendarSubmenuLayout.visibility = View.GONE
            diaryFragment.setMarginBottom((mainInstance.resources.getDimension(R.dimen._40sdp).toInt()))
            if (selectedRecordsList.size > 0) {    // CTA actions while long press on diary holder and selected items.
                updateCTAVisibilityActions()
            }
            notMappableRecordsCount = 0
            if (!RoutesUtil().isRouteModuleExist()) {
                mainInstance.showCreateRouteButtonOnly()
            } else {
                mainInstance.showBothButtons()
            }
            /**Fabs handling when selection the items**/
            if (bottomSheetBehavior!!.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                diaryFragment.halfExpStateFabsHandling()
            } else if (bottomSheetBehavior!!.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                diaryFragment.fullExpStateFabsHandling()
            }
            mainInstance.selectionNearmeDistanceTv.visibility = View.GONE
            mainInstance.selectionNearmeTv.visibility = View.GONE
            mainInstance.selectionClearSeparator.visibility = View.GONE
            mainInstance.clearTV.visibility = View.GONE
        } else if (!isLongClicked) {
            mainInstance.crmModulesSubmenuLayout.visibility = View.VISIBLE
            mainInstance.calendarSubmenuLayout.visibility = View.VISIBLE
            mainInstance.clearActionSubmenuLayout.visibility = View.GONE
        }
    }

    /**
     * Requests every favourite place in the range from FROM_INDEX_COUNT to
     * FAVORITE_PLACES_TO_INDEX_COUNT. Both callbacks below then open create-route. The
     * favourite-places module id must exist, or the !! throws.
     */
    fun fetchFavouritePlacesRecords(){
        DataRepository().fetchFavouritePlacesRecords(
            this,
            modulesMetaPresenter.getModId(DEF_MOD_ID_FAVOURITE_PLACES)!!,
            FROM_INDEX_COUNT,
            FAVORITE_PLACES_TO_INDEX_COUNT,
            RECORD_FETCH_TYPE_ALL
        )
    }

    /**
     * Requests route records using the fragment's filter and sort, in ascending order. filterID
     * and sortID must be non-null. The progress bar shown after the request starts is hidden by
     * the callbacks.
     */
    fun fetchSortedRouteRecords() {
        DataRepository().fetchRouteRecords(
            this,
            modulesMetaPresenter.getModId(DEF_MOD_ID_ROUTES)!!,
            FROM_INDEX_COUNT, MODULES_MAX_LIMIT, diaryFragment.filterID!!,
            diaryFragment.sortID!!, SORT_BY_ORDER_ASCENDING
        )
        mainInstance.showProgressBar()
    }


    //    1.FavouritePlace records => SuccessCallBack
    override fun fetchFavouritePlacesRecordsSuccessCallback(moduleId: Long?,
        allFavouritePlaceRecordDetailedHashmap: LinkedHashMap<Long, Records>) {
        // Turns the places map into a list and finds the default origin and destination among the
        // places. It then opens create-route with the current selection.
        RouteIQLogger.log(0,RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<--- fetchFavouritePlaceRecordsSuccessCallback()  " +
                    allFavouritePlaceRecordDetailedHashmap.size)
        mainInstance.hideProgressBar()
        mainInstance.isViewOnClickEnabled(diaryFragment.view, true)
        val allFavouritePlaceRecordDetailedList: ArrayList<Records> = ArrayList()
        // Resets the defaults so that a place flagged in an earlier response cannot carry over
        // into this one.
        defOrigin = false
        defDestination = false
        originObject = JSONObject()
        destinationObject = JSONObject()
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- fetchFavouritePlaceRecordsSuccessCallback()  allFavouritePlaceRecordDetailedHashmap --> " + Gson().toJson(allFavouritePlaceRecordDetailedHashmap))
        // If several places are flagged as the default start or end, each one overwrites the same
        // keys. The last one in the map's iteration order wins, for example the third of three
        // flagged places.
        for ((_, favPlaceRecordDetails) in allFavouritePlaceRecordDetailedHashmap) {
            allFavouritePlaceRecordDetailedList.add(favPlaceRecordDetails)
            if (favPlaceRecordDetails.defStartPointStatus) {
                defOrigin = true
                originObject.put(Constants.RECORD_ID, favPlaceRecordDetails.recordID)
                originObject.put(Constants.MODULE_ID, favPlaceRecordDetails.moduleId)
                originObject.put(Constants.REC_NAME, favPlaceRecordDetails.recordName)
                originObject.put(Constants.LAT, favPlaceRecordDetails.lat)
                originObject.put(Constants.LON, favPlaceRecordDetails.lon)
            }
            if (favPlaceRecordDetails.defEndPointStatus) {
                defDestination = true
                destinationObject.put(Constants.RECORD_ID, favPlaceRecordDetails.recordID)
                destinationObject.put(Constants.MODULE_ID, favPlaceRecordDetails.moduleId)
                destinationObject.put(Constants.REC_NAME, favPlaceRecordDetails.recordName)
                destinationObject.put(Constants.LAT, favPlaceRecordDetails.lat)
                destinationObject.put(Constants.LON, favPlaceRecordDetails.lon)
            }
        }
        val selectedList: ArrayList<Records> = ArrayList<Records>()
        // Tags each selected record with the events module id. This changes the shared Records
        // objects in place, not copies of them.
        for (rec in selectedRecordsList) {
            rec.moduleId = modulesMetaPresenter.getModId(DEF_MOD_ID_EVENTS)
        }
        // The create-route screen gets a new list object, but the Records inside it are the same
        // objects as in selectedRecordsList.
        selectedList.addAll(selectedRecordsList)
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- fetchFavouritePlaceRecordsSuccessCallback()  eventStartDate --> $eventStartDate")
        if(eventStartDate != null) {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- fetchFavouritePlaceRecordsSuccessCallback()  loading create route with event start date --> $eventStartDate")
            loadCreateRouteFragment(eventStartDate!!, selectedList,allFavouritePlaceRecordDetailedList)
        }else {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- fetchFavouritePlaceRecordsSuccessCallback()  loading create route with event start date --> $eventStartDate")
            loadCreateRouteFragment(null, selectedList,allFavouritePlaceRecordDetailedList)
        }
    }

    //    1.FavouritePlace records => FailureCallback
    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        // On failure, create-route still opens, with an empty favourite-places list. defOrigin and
        // defDestination keep whatever values the last successful response left, which is false
        // before any response.
        mainInstance.hideProgressBar()
        mainInstance.isViewOnClickEnabled(diaryFragment.view, true)
        val allFavouriteRecordDetailsList: ArrayList<Records> = ArrayList()
        val selectedList: ArrayList<Records> = ArrayList<Records>()
        for (rec in selectedRecordsList) {
            rec.moduleId = modulesMetaPresenter.getModId(DEF_MOD_ID_EVENTS)
        }
        selectedList.addAll(selectedRecordsList)
        if(eventStartDate != null) {
            loadCreateRouteFragment(eventStartDate!!, selectedList,allFavouriteRecordDetailsList)
        }else {
            loadCreateRouteFragment(null, selectedList,allFavouriteRecordDetailsList)
        }
        RouteIQLogger.log(0,RouteIQLogger.RIQ_API_FAIL," --->" + TAG + "<--- fetchFavouritePlaceRecordsFailureCallback()   " )
    }

    /**
     * Builds the create-route fragment from the selection and the favourite places. It chooses
     * scheduled or flexible timing, stores the reset state in shared preferences, and then
     * replaces the bottom-sheet content.
     */
    fun loadCreateRouteFragment(startDate:String?, selectedRecordsList: ArrayList<Records>, favPlaceArrayList:ArrayList<Records>){
        val sdf: SimpleDateFormat = DateTimeUtil.getDateTimePattern(TIME_FORMAT)
        sdf.timeZone = DateTimeUtil.getUserTimeZone()
        val start_calendar: Calendar = DateTimeUtil.getCalenderInstance()
        var startTimeInMillis = 0L

        createRouteFragment = RIQCreateRouteFragment()
        val createRouteFragBundle = Bundle()
        // The selected menu item's id must be non-null because of the !!.
        createRouteFragBundle.putLong(Constants.MODULE_ID_KEY, selectedModMenuItem.mainMenuItemID!!)
        createRouteFragBundle.putString(Constants.MODULE_NAME_KEY, selectedModMenuItem.mainMenuItemName)
        createRouteFragBundle.putString(Constants.ACTION_TYPE, Constants.ADD)
        createRouteFragBundle.putSerializable(Constants.ADD_RECORD_OBJECT, selectedRecordsList)
        createRouteFragment!!.arguments = createRouteFragBundle

        val gson = Gson()
        val selectedRecordsObject: String = gson.toJson(selectedRecordsList)
        // The selected records are stored as JSON under RESET_RECORDS. The origin and destination
        // are stored the same way further down.
        SharedPrefUtil.put(RESET_RECORDS, selectedRecordsObject)
        createRouteFragment!!.routeOwnerID = AppUtil.userID.toLong()
        createRouteFragment!!.routeOwnerName = AppUtil.userName
        var hours = 0
        var mins = 0

        // Scheduled route: the start is the event start minus HR_IN_MILLIS. If HR_IN_MILLIS is one
        // hour, an event at 10:30 gives a start of 09:30, so hours is 9 and mins is 30.
        if(startDate != null) {
            startTimeInMillis = DateTimeUtil.getMilliSecondsFromDate(startDate, API_DATETIME_FORMAT) - HR_IN_MILLIS
            start_calendar.setTimeInMillis(startTimeInMillis)
            hours = DateTimeUtil.getHourOfDayFromCalender(start_calendar)
            mins = DateTimeUtil.getMinsFromCalender(start_calendar)

            createRouteFragment!!.timeString = sdf.format(start_calendar.getTimeInMillis()).toString()
            createRouteFragment!!.routeType = SCHEDULED
            SharedPrefUtil.put(ROUTE_TYPE_ARG, SCHEDULED)
            createRouteFragment!!.dateString =
                DateTimeUtil.formattedDate(start_calendar)
            createRouteFragment!!.defaultStartDate =
                DateTimeUtil.formattedDateWithoutDay(
                        start_calendar)
        }
        else {
            // Flexible route: the start is the current time plus HR_IN_MILLIS. Calendar.add takes
            // an Int, so the constant must fit in an Int. No defaultStartDate is set on this path.
            createRouteFragment!!.routeType = FLEXIBLE
            SharedPrefUtil.put(ROUTE_TYPE_ARG, FLEXIBLE)
            start_calendar.add(Calendar.MILLISECOND, HR_IN_MILLIS)
            hours = DateTimeUtil.getHourOfDayFromCalender(start_calendar)
            mins = DateTimeUtil.getMinsFromCalender(start_calendar)

            createRouteFragment!!.timeString = sdf.format(start_calendar.getTimeInMillis()).toString()
            createRouteFragment!!.dateString =
            DateTimeUtil.formattedDate(start_calendar)
        }

        createRouteFragment!!.startHours = hours
        createRouteFragment!!.startMins = mins

        createRouteFragment!!.selectedDateMonth = DateTimeUtil.getMonth(start_calendar)
        createRouteFragment!!.selectedDateYear = DateTimeUtil.getYear(start_calendar)
        createRouteFragment!!.selectedDay = DateTimeUtil.getDate(start_calendar)

        // Builds day-month-year from the fragment fields and adds 1 to the stored month. For
        // example, day 5, selectedDateMonth 2 and year Y give "5-3-Y".
        val dateStr: String = (createRouteFragment!!.selectedDay.toString() + "-"
                +(createRouteFragment!!.selectedDateMonth!! + 1) + "-"
                + createRouteFragment!!.selectedDateYear)
        val dateSelected: Date = DateTimeUtil.getFormattedDateFromTime(dateStr, hours, mins)
        // The chosen start is handed over as seconds, converted from the milliseconds of the
        // parsed date.
        val selected_starttime: Long? = DateTimeUtil.getSecondsFromMillis(dateSelected.getTime())
        createRouteFragment!!.selected_starttime = selected_starttime

        // Both flags are unwrapped with !!, which holds because this class only ever assigns true
        // or false to them.
        createRouteFragment!!.isOriginAvailable = defOrigin!!
        createRouteFragment!!.isDestinationAvailable  = defDestination!!
        createRouteFragment!!.favPlaceList = favPlaceArrayList
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- loadCreateRouteFragment()  selectedRecordsList --> checking }")
        createRouteFragment!!.originObject = originObject
        createRouteFragment!!.destinationObject = destinationObject

        // Origin and destination are stored as JSON, together with their availability flags.
        val resetOrigin:String = gson.toJson(originObject)
        val resetDestination:String = gson.toJson(destinationObject)

        SharedPrefUtil.put(RESET_ORIGIN, resetOrigin)
        SharedPrefUtil.put(RESET_DESTINATION, resetDestination)
        SharedPrefUtil.put(Constants.IS_ORIGIN_AVAILABLE_ARG, defOrigin!!)
        SharedPrefUtil.put(Constants.IS_DESTINSTION_AVAILABLE_ARG, defDestination!!)

        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- loadCreateRouteFragment()  selectedRecordsList --> createRouteFragment -> $createRouteFragment }")
        // Uses the fixed tag "RIQCreateRouteFragment" for both the replace and the back-stack
        // entry, so Back returns to the diary.
        val ft: FragmentTransaction = mainInstance.supportFragmentManager.beginTransaction()
        ft.replace(R.id.records_listing_bottom_sheet_frame, createRouteFragment!!, "RIQCreateRouteFragment")
            .addToBackStack("RIQCreateRouteFragment")
            .commit()
    }

    //    2.Routes records => SuccessCallBack
    override fun fetchRoutesRecordsSuccessCallback(
        paginationTokenInfo_routesAPIResponseList: Pair<PaginationTokenInfo, ArrayList<Records>>,
    ) {
        // Keeps the fetched routes in savedRoutesList and builds the add-to-route dialog with a
        // copy of the selection.
        val routesRecordList = paginationTokenInfo_routesAPIResponseList.second
        mainInstance.hideProgressBar()
        mainInstance.isViewOnClickEnabled(diaryFragment.view, true)
        // A new dialog instance is created for every response, and the getter returns this latest
        // one.
        riqSavedRoutesDialogFragment = RIQSavedRoutesDialogFragment()
        val selectedList: ArrayList<Records> = ArrayList()
        savedRoutesList.clear()
        savedRoutesList.addAll(routesRecordList)

        // Each selected record is copied into a new Records object, including copies of its two
        // maps, so later edits to stop data in the dialog do not change the diary's records. The
        // moduleId is still set on the original record first. Fields not copied here keep the
        // defaults of the new object.
        for (selectedRecord in selectedRecordsList) {
            selectedRecord.moduleId = modulesMetaPresenter.getModId(DEF_MOD_ID_EVENTS);
            val newRecord = Records(
                selectedRecord.recordID,
                selectedRecord.recordName,
                selectedRecord.moduleId
            );
            newRecord.recordInfos = HashMap(selectedRecord.recordInfos); // Create a copy of the HashMap
            newRecord.routeStopCustomizationInfoHashMap = HashMap(selectedRecord.routeStopCustomizationInfoHashMap); // Create a copy of the HashMap
            newRecord.lat = selectedRecord.lat;
            newRecord.lon = selectedRecord.lon;
            newRecord.address = selectedRecord.address;
            // The end time is copied only when a start time exists.
            if(selectedRecord.start_datetime != null) {
                newRecord.start_datetime = selectedRecord.start_datetime;
                newRecord.end_datetime = selectedRecord.end_datetime;
            }
            selectedList.add(newRecord);
        }


        val bundle = Bundle()
        bundle.putSerializable(ADD_RECORD_OBJECT, selectedList)
        bundle.putSerializable(SAVED_ROUTES_LIST, savedRoutesList)
        // filterID, sortID and filterName must all be non-null, as must the routes module id.
        bundle.putLong(FILTER_ID_ARG, diaryFragment.filterID!!)
        bundle.putLong(SORT_ID_ARG, diaryFragment.sortID!!)
        bundle.putString(SAVED_ROUTES_FILTER_NAME_ARG, diaryFragment.filterName!!)
        bundle.putLong(MODULE_ID_KEY, modulesMetaPresenter.getModId(DEF_MOD_ID_ROUTES)!!)
        riqSavedRoutesDialogFragment!!.arguments = bundle
        val gson = Gson()
        // The fetched route records are also stored as JSON under DEF_SAVED_ROUTE_RECORDS.
        val savedRoutesRecsIdList: String = gson.toJson(savedRoutesList)
        SharedPrefUtil.put(DEF_SAVED_ROUTE_RECORDS, savedRoutesRecsIdList)
        // The dialog is shown only when mainPresenter.isSavedRoutes is true and no fragment with
        // this tag is already attached, which prevents duplicate dialogs. A fresh dialog instance
        // is created here only to read its TAG.
        if (diaryFragment.parentFragmentManager.findFragmentByTag(RIQSavedRoutesDialogFragment().TAG) == null &&
            mainPresenter.isSavedRoutes
        ) {
            riqSavedRoutesDialogFragment!!.show(
                diaryFragment.parentFragmentManager,
                RIQSavedRoutesDialogFragment().TAG
            )
        }
    }

    //    2.Routes records => FailureCallback
    override fun fetchRoutesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        // Ends selection mode by clearing the list and the flag. It leaves row colours and
        // selectedHolder as they are; the next bind resets each row to white, because the
        // selection is then empty.
        mainInstance.hideProgressBar()
        mainInstance.isViewOnClickEnabled(diaryFragment.view, true)
        selectedRecordsList.clear()
        isLongClicked = false
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchRoutesRecordsFailureCallback() > apiErrorCode $apiErrorCode")
    }

    /**
     * Fully resets selection mode. It clears the list and the flag, hides the CTA bars, shows the
     * calendar submenu, removes the bottom margin, repaints each tracked row and then empties
     * selectedHolder. Only RIQDiaryHolder instances are ever added to selectedHolder, so the cast
     * holds.
     */
    fun clearDiarySelection() {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---  nearme_close_img onClick  is Done to clear the selection --->")
        selectedRecordsList.clear()
        isLongClicked = false
        mainInstance.overAllCTARelativeLayout?.visibility = View.INVISIBLE
        mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        mainInstance.CTAlayoutRoutes?.visibility=View.GONE
       mainInstance.calendarSubmenuLayout.visibility = View.VISIBLE
        mainInstance.crmModulesSubmenuLayout.visibility = View.GONE
        diaryFragment.setMarginBottom(0)
        for (i in selectedHolder.indices) {
            val holder: RIQDiaryHolder = selectedHolder.get(i) as RIQDiaryHolder
            holder.selectedItemIV.visibility = View.GONE
            holder.diaryLayout.setBackgroundColor(mainInstance.getColor(R.color.white))
        }
        selectedHolder.clear()
    }

    /**
     * Disables clicks on the fragment view until one of the detail callbacks turns them back on.
     */
    fun fetchRouteDetails(recordID: Long?) {
        mainInstance.isViewOnClickEnabled(diaryFragment.view, false)
        DataRepository().fetchRouteRecordsDetails(this, recordID)
    }

    /**
     * Only the first route object is read. The list must be non-empty, and that object must have a
     * non-null displayName, moduleID and recordID.
     */
    override fun fetchRoutesRecordDetailSuccessCallback(routeObject : ArrayList<RouteObject>) {
        mainInstance.isViewOnClickEnabled(diaryFragment.view, true)
        mainInstance.hideProgressBar()
        var recordName: String = routeObject[0].displayName!!
        val moduleId: Long = routeObject[0].moduleID!!
        val recordID: Long = routeObject[0].recordID!!
        showRoutesDetailsPage(recordName, moduleId, recordID,routeObject)
    }

    /**
     * Turns clicks back on, hides the progress bar and logs the error. The diary stays on screen.
     */
    override fun fetchRoutesRecordDetailFailureCallback(apiErrorCode: ApiErrorCodes) {
        mainInstance.isViewOnClickEnabled(diaryFragment.view, true)
        mainInstance.hideProgressBar()
        RouteIQLogger.log(0,RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<--- fetchRoutesRecordDetailFailureCallback ->" +
                    apiErrorCode.description + " -> " + apiErrorCode.code + " --->")
    }



    /**
     * With a null URL nothing is set, so a recycled view keeps its previous bitmap. Otherwise the
     * bitmap arrives through the listener, and a load error is only logged.
     */
    private fun setOwnerImage(photoUrl: String?, imageView: ImageView) {
        if(photoUrl != null) {
            UserImageUtil.setBitmapImage(photoUrl,3F,Color.parseColor(USER_IMAGE_BG_COLOR_GREY),object:OnBitmapLoadedListener{
                override fun onBitmapLoaded(bitmap: Bitmap) {
                    RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,"<---$TAG - onBitmapLoaded called --->")
                    imageView.setImageBitmap(bitmap)
                }

                override fun onBitmapLoadError() {
                    RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,"<---$TAG - onBitmapLoadError called --->")
                }
            })
        }
    }

    /**
     * Shows the owner's name in a toast. A null name appears as the text "null", because of string
     * concatenation.
     */
    private fun routeMeetingOwnerImageClickAction(displayName: String?) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,"<---$TAG - routeMeetingOwnerIV clicked --->")
        ToastUtil.displaySuccessMessage(RIQStringsConstants.getInstance().OWNER + " " + displayName)
    }

    /**
     * These accessors hand out the fragments last created or stored by this presenter. The setter
     * lets other code replace or clear the dialog reference.
     */
    fun getCreateRouteFragmentInstanceFromDiary(): RIQCreateRouteFragment? {
        return createRouteFragment
    }

    fun getSavedRoutesFragmentInstanceFromDiary(): RIQSavedRoutesDialogFragment? {
        return riqSavedRoutesDialogFragment
    }

    fun setSavedRoutesFragmentInstanceFromDiary(riqSavedRoutesDialogFragment: RIQSavedRoutesDialogFragment?) {
        this.riqSavedRoutesDialogFragment = riqSavedRoutesDialogFragment
    }

    fun getRouteDetailsFragmentInstanceFromDiary(): RIQRoutesFragment? {
        return routesFragment
    }
}
