/*
 * Drives a records list shown in a RecyclerView inside a bottom sheet and keeps it in step with
 * the map's markers and a multi-select mode. The adapter asks this presenter for counts and view
 * holders; binding chooses a routes/events row or a plain record row, fills in name, subtext and
 * dates, and attaches click and long-click handlers. A long press on a mappable row turns on
 * selection mode (isLongClicked). After that, taps add or remove records in selectedRecordsList
 * and selectedHolder, recolour the matching markers through changeMarkerColor, and refresh the
 * submenu and route buttons through setupSubMenu; clearSelection ends the mode. Outside selection
 * mode a tap asks the main presenter for record details or, for routes, fetches route details and
 * opens a routes fragment once they arrive. The class also receives DataRepository callbacks for
 * route deletion, the route-owner user list and a background settings refresh.
 */
package com.zoho.riq.main.presenter

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.gmaps_sdk.ZMap
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQRecordsHolder
import com.zoho.riq.main.adapter.RIQRoutesEventsHolder
import com.zoho.riq.main.adapter.RIQSearchHistoryHolder
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.interactor.RIQRecordsListFragmentView
import com.zoho.riq.main.interactor.RIQRecordsPresenterView
import com.zoho.riq.main.model.ExploreMarker
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.routeUtil.CommonUtil
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.RIQRouteOwnerFilterFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.OnBitmapLoadedListener
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.SubtextUtil
import com.zoho.riq.util.UserImageUtil
import com.zoho.riq.util.toastutil.ToastUtil

import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar

/**
 * RIQRecordsPresenter
 * This class implements the RIQRecordsPresenterView interface that contains the contract between the View and the Presenter
 *
 * @param riqRecordsListFragmentView it points to an instance of RIQRecordsListFragmentView
 * @param riqRecordsListFragment the records listing fragment
 *
 */
class RIQRecordsPresenter(
    var riqRecordsListFragmentView: RIQRecordsListFragmentView,
    var riqRecordsListFragment: RIQRecordsListFragment,
) :
    RIQRecordsPresenterView, DataSource.DeleteRouteCallback, DataSource.GetRoutesRecordDetailCallBack, DataSource.GetUsersViewCallBack, DataSource.GetDistanceUnitCallBack {

    /**
     * Prefix used in this presenter's log messages.
     */
    val TAG = "RIQRecordsPresenter"
    /**
     * True while selection mode is on. A long press on a mappable row sets it, and so does binding
     * a row while selectedRecordsList is non-empty. Only clearSelection sets it back to false. Tap
     * handlers read it to decide between toggling a selection and opening details.
     */
    var isLongClicked = false
    /**
     * Records currently selected. Tap handlers add, test and remove entries by equality of the
     * Records object, but binding re-highlights rows by comparing recordID. In selection mode
     * setupSubMenu assigns this same list object to MainActivity.selectedRecordsArrayList, so both
     * names then refer to one list.
     */
    var selectedRecordsList: ArrayList<Records> = ArrayList()
    /**
     * View holders currently drawn as selected, kept so clearSelection can reset their tick and
     * background. Holders for a position can be bound more than once, so every add is guarded by a
     * contains check to avoid duplicates.
     */
    var selectedHolder: ArrayList<RecyclerView.ViewHolder> = ArrayList()
    /**
     * Strings shown by the search history adapter. searchHistoryBindViewHolder dereferences it
     * with !!, so it must stay non-null while that adapter is in use.
     */
    var searchHistoryItems: ArrayList<String>? = ArrayList()
     var notMappableRecordsCount = 0
    /**
     * The routes fragment most recently created by showRoutesDetailsPage. It is null until the
     * first route is opened and is exposed through
     * getRouteDetailsFragmentInstanceFromRecordsPresenter.
     */
    private var routeDetailsFragment: RIQRoutesFragment? = null
    var routesToBeDeleted: ArrayList<String>? = ArrayList()
    /**
     * subtitleFieldObjectsList this ArrayList stores fields for current module
     *
     */
    var subtitleFieldObjectsList: ArrayList<FieldsMeta> = ArrayList()

    /**
     * moduleName this holds the modulename of current module as per DB
     *
     */
    val moduleName: String? =
        MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID)?.moduleName

    /**
     * crmApiModuleName this holds the moduleApiName in CRM for the current module
     *
     */
    val crmApiModuleName: String? =
        MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID)?.crmModuleApiName

    /**
     * dataRepository this holds the DataRepository instance which provides data to the presenter
     *
     */
    val dataRepository = DataRepository()

    /**
     *  routeOwnersArrayList to save all the users who are the route owners of atleast one route in the org
     */
    val routeOwnersArrayList = ArrayList<UsersMeta>()

    /**
     * init block which fills subtitleFieldObjectsList from the secondary fields of the current module
     *
     */
    init {
        // populate subtitle Field objects list from the secondary fields provided in module_meta
        MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID)
            ?.apply {
                // Turns the module's secondary field API names into FieldsMeta objects for row
                // subtexts. If the module lookup or the names list is null,
                // subtitleFieldObjectsList stays empty, and subtext formatting later receives an
                // empty field list.
                val secondaryFieldsApiList: ArrayList<String>? = recordsSecondaryFieldsArrayList
                secondaryFieldsApiList?.let {
                    subtitleFieldObjectsList =
                        MainPresenter.fieldsMetaPresenter.getFieldObjectsListFromFieldApiNamesList(
                            this,
                            secondaryFieldsApiList
                        )
                }
            }
    }

    /**
     * getRecordsCount() - Overrides the method by the RecordsAdapter. This provides the number of the items
     * @return length of the object array
     */
    override fun getRecordsCount(): Int {
        // The count is read straight from the fragment view's recordsListing, so that list must be
        // updated before the adapter is notified of changes.
        return riqRecordsListFragmentView.recordsListing.size
    }

    /**
     * getItemId() - Overrides the method by the RecordsAdapter. This provides the ID of the adapter
     * @return always 0
     */
    override fun getItemId(position: Int): Long {
        // Returns 0 for every position, whatever record it holds.
        return 0
    }

    /**
     * getItemViewType) - Overrides the method by the RecordsAdapter. This provides the type of the item view
     * @param position - adapter position
     * @return position of the adapter
     */
    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position. createRecordsViewHolder ignores the viewType value.
        return position
    }

    /**
     * getRecord() - Overrides the method by the RecordsAdapter. This returns the item at the selected position
     * @param position - adapter position in recyclerview
     * @return item object of the selected position
     */
    override fun getRecord(position: Int): Records {
        // Indexes recordsListing directly, so a position past the end of the list throws
        // IndexOutOfBoundsException.
        return riqRecordsListFragmentView.recordsListing[position]
    }

    /**
     * createRecordsViewHolder() - inflates the routes/events holder layout for events and routes, otherwise the records holder layout.
     * @param parent - parent view group
     * @param viewType - type of view
     *
     * @return RIQRoutesEventsHolder or RIQRecordsHolder
     */
    override fun createRecordsViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Events modules and ROUTES lists use the routes/events row layout; all other lists use
        // the record row layout. The module check is compared with == true, so a null result
        // counts as not events. Layouts are inflated with the main activity as context rather than
        // parent.context.
        return if (MainActivity.mainPresenter.isSelectedModuleEvents() == true || riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.ROUTES.value) {
            val view: View =
                LayoutInflater.from(MainActivity.mainInstance)
                    .inflate(R.layout.riq_routes_and_events_holder, parent, false)
            RIQRoutesEventsHolder(
                view
            )
        } else {
            val view: View =
                LayoutInflater.from(MainActivity.mainInstance)
                    .inflate(R.layout.riq_records_holder_layout, parent, false)
            RIQRecordsHolder(
                view
            )
        }
    }

    /**
     * bindRecordsViewHolder() - configures the holder for the object at the given position.
     * @param holder - RIQRoutesEventsHolder or RIQRecordsHolder instance
     * @param position - position of the items in the array list
     */
    override fun bindRecordsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Dispatches on the holder's class. A holder of any other class is left unbound.
        when (holder) {
            is RIQRoutesEventsHolder -> {

                configureRoutesEventsHolder(holder, position)
            }
            is RIQRecordsHolder -> {
                /**
                 * call configureRecordsHolder with the holder
                 */
                configureRecordsHolder(holder, position)

            }
        }
    }

    /**
     * showRoutesDetailsPage()
     * @param  recordName - record name
     * @param routeObject - route details to show
     *
     */
    fun showRoutesDetailsPage(recordName: String,
                                      moduleId: Long,
                                      recordID: Long,
                                      routeObject: ArrayList<RouteObject>) {

        // Creates a new routes fragment on each call and registers it with the main presenter
        // before the transaction. Its arguments carry the record name, module id, route id, the
        // full route object list and the ROUTES list type.
        routeDetailsFragment = RIQRoutesFragment()
        MainActivity.mainPresenter.setRoutesDetailsFragment(routeDetailsFragment)
        val bundle = Bundle()
        bundle.putString(Constants.RECORD_NAME_KEY, recordName)
        bundle.putLong(Constants.MODULE_ID_KEY, moduleId)
        bundle.putLong(Constants.ROUTE_ID_KEY, recordID)
        bundle.putSerializable(Constants.ROUTE_OBJECT_ORG, routeObject)
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.ROUTES)

        routeDetailsFragment?.arguments = bundle
        // Stores the from-listing flag in shared preferences before the fragment is shown, and
        // hides the map's swipe button and extended FABs.
        SharedPrefUtil.put(Constants.IS_FROM_LISTING,true)
        MainActivity.mainInstance.hideSwipeBtnAndExtendedFabsonMap()
        // Replaces the content of the bottom sheet frame and adds the transaction to the back
        // stack under the fragment's TAG, so Back returns to the listing. commit() schedules the
        // transaction rather than running it at once.
        MainActivity.mainInstance.supportFragmentManager.beginTransaction()
            .replace(
                R.id.records_listing_bottom_sheet_frame,
                routeDetailsFragment as Fragment,
                routeDetailsFragment?.TAG
            )
            .addToBackStack(routeDetailsFragment?.TAG)
            .commit()
    }

    /**
     * configureRecordsHolder()
     * @param holder - RIQRecordsHolder instance which holds the views of a record row
     * @param position - position of the items in the array list
     *
     */
    fun configureRecordsHolder(holder: RIQRecordsHolder, position: Int) {

        // Sets the row's look first: name, subtext, deal date, distance and any restored selection
        // highlight. This part runs inside a try. The click and long-click listeners come after
        // it, so they are attached even if the styling part throws.
        val recordData = getRecord(position)
        try {
            // A record counts as mappable only when both lat and lon are non-null. A non-mappable
            // name gets " *" appended and is ellipsized in the middle, so the star stays visible:
            // a long "Acme Corporation Holdings" shows as "Acme Cor…ings *".
            if (recordData.lat != null && recordData.lon != null) {
                holder.recordsName.text = recordData.recordName
                holder.recordsName.ellipsize = TextUtils.TruncateAt.END
                holder.nonMappableIcon.visibility = View.GONE
            } else {
                holder.recordsName.text = recordData.recordName + " *"
                holder.recordsName.ellipsize = TextUtils.TruncateAt.MIDDLE
                holder.nonMappableIcon.visibility = View.VISIBLE
            }
            // Subtext comes from the module's secondary fields. If bindSubtext reports false and
            // the Explore module is selected, the subtext falls back to the module name, looked up
            // by the record's own moduleId rather than the selected menu item's module.
            val formattedSubtextList =
                DataParser.getFormattedSubtextListFromRecordObject(recordData, subtitleFieldObjectsList)
            if (!SubtextUtil.bindSubtext(
                    holder.subtextLayout,
                    holder.recordPrimarySubtextTV,
                    holder.recordSecondarySubtextTV,
                    formattedSubtextList
                )
            ) {
                if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                    //explore -> moduleName
                    val modulesMeta =
                        MainPresenter.modulesMetaPresenter.getModuleFor(recordData.moduleId)
                    val moduleName = modulesMeta?.moduleName
                    SubtextUtil.bindSubtext(
                        holder.subtextLayout,
                        holder.recordPrimarySubtextTV,
                        holder.recordSecondarySubtextTV,
                        arrayListOf(moduleName)
                    )
                }
            }
            /**
             * for deals types of record instances, set the date layout - month/date
             */
            if (riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.DEALS.value || crmApiModuleName == Constants.DEALS) {
                // The deal date block shows when the list type is DEALS or the module's CRM API
                // name equals the Deals constant. Each part of the closing date is first parsed
                // with getFormattedDateWithoutTime and, on ParseException, with
                // getFormattedDateFromApiDate, so two input formats are accepted. An exception
                // from the fallback reaches the outer catch and skips the rest of the styling.
                holder.dealsDateLayout.visibility = View.VISIBLE
                if (recordData.closingDate != null && recordData.closingDate!!.isNotEmpty()) {
                    try {
                        holder.dealsMonthText.setText(
                            DateTimeUtil.getFormattedDateWithoutTime(
                                recordData.closingDate!!,
                                Constants.MONTH_FORMAT
                            )
                        )
                    } catch (e: ParseException) {
                        holder.dealsMonthText.setText(
                            DateTimeUtil.getFormattedDateFromApiDate(
                                recordData.closingDate!!,
                                Constants.MONTH_FORMAT
                            )
                        )
                    }
                    try {
                        holder.dealsDateText.setText(
                            DateTimeUtil.getFormattedDateWithoutTime(
                                recordData.closingDate!!,
                                Constants.DATE_ONLY_FORMAT
                            )
                        )
                    } catch (e: ParseException) {
                        holder.dealsDateText.setText(
                            DateTimeUtil.getFormattedDateFromApiDate(
                                recordData.closingDate!!,
                                Constants.DATE_ONLY_FORMAT
                            )
                        )
                    }
                } else {
                    // A null or empty closing date only sets the month view, to EMPTY_MONTH_DATE.
                    holder.dealsMonthText.setText(Constants.EMPTY_MONTH_DATE)
                    RouteIQLogger.log(0,
                        RouteIQLogger.RIQ_APP_FLOW, "<-- $TAG riqRecordsListFragmentView recordsType -->")
                }
            }
            // Resets the row to the unselected look before the selection check below. A bound
            // holder may still show an earlier highlight, and the loop below re-applies the
            // highlight only if the record is still selected.
            holder.recordsLayout
                .setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
            holder.recordsSelectedTick.visibility = View.GONE
            // Set the distance if its coming from getNearMe module
            if (riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.RECORDS.value ||
                riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.DEALS.value
            ) {
                // RECORDS and DEALS lists hide the distance view and require it to exist (!!).
                // NEAR_ME lists show distance_text. Other list types leave the view as it is.
                holder.recordsDistance!!.visibility = View.GONE
            } else if (riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.NEAR_ME.value) {
                holder.recordsDistance?.visibility = View.VISIBLE
                holder.recordsDistance?.setText(recordData.distance_text)
            }
            // If a selection exists when this row binds, the presenter re-enters selection mode:
            // pagination and the near-me count are disabled, isLongClicked is set, and the row is
            // highlighted and added to selectedHolder when its recordID matches a selected record.
            // Without a selection, and outside the routes module, the route action overlays are
            // hidden; a null routes flag counts as not routes.
            if (selectedRecordsList.size > 0) {
                MainActivity.mainInstance.enablePagination(false)
                MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
                isLongClicked = true
                for (records in selectedRecordsList) {
                    if (recordData.recordID == records.recordID) {
                        if (!selectedHolder.contains(holder)) {
                            selectedHolder.add(holder)
                        }
                        holder.recordsSelectedTick.visibility = View.VISIBLE
                        holder.recordsLayout
                            .setBackgroundColor(
                                MainActivity.mainInstance
                                    .getColor(R.color.riqGreyBgSelector)
                            )
                        RouteIQLogger.log(0,
                            RouteIQLogger.RIQ_APP_FLOW,
                            "<--- $TAG - <--- configureRecordsHolder >" + "holder > $holder --->")
                    }
                }
                setupSubMenu()
            }
        else if (MainActivity.mainPresenter.isSelectedModuleRoutes != true) {
            MainActivity.mainInstance.overAllCTARelativeLayout?.setVisibility(View.INVISIBLE)
            MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.setVisibility(View.GONE)
            MainActivity.mainInstance.CTAlayoutRoutes?.setVisibility(View.GONE)
        }
        } catch (e:Exception) {
            // Any exception while styling is logged and swallowed. The row may then be only partly
            // styled, but binding continues to the listeners.
            RouteIQLogger.log(0, "RIQ_EXCEPTION",
                "<--- $TAG - <---CFlow configureRecordsHolder >exception > $e --->")
        }
        // A long press starts selection mode only when it is not already on and the record is
        // mappable. The existing selection list is cleared, so this record becomes the only entry,
        // although selectedHolder is not cleared. Markers whose id contains the record id's
        // decimal text are recoloured.
        holder.recordsLayout.setOnLongClickListener { view: View? ->
            RouteIQLogger.log(0, "RIQ_FLOW",
                "<--- $TAG - <---CFlow configureRecordsHolder >recordsLayout onclick >--->")
            if (!isLongClicked) {
                if (recordData.lat != null && recordData.lon != null) {
                    MainActivity.mainInstance.enablePagination(false)
                    MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
                    isLongClicked = true
                    MainActivity.mainInstance.allowCameraIdle = false
                    for (marker in MainActivity.zmapMap.getAllMarkers()) {
                        if (marker.markerId.contains(recordData.recordID.toString())) {
                            // In Explore, the selected icon depends on the map style: roadmap uses
                            // the dark marker and terrain the black one; any other style leaves
                            // the marker unchanged. Other modules use the orange marker.
                            if (MainActivity.mainPresenter.isSelectedModuleExplore != null && MainActivity.mainPresenter.isSelectedModuleExplore as Boolean) {
                                if (ZMap.GMapStyle.ROADMAP.value != null && MainActivity.zmapMap.gMapStyle == ZMap.GMapStyle.ROADMAP.value.toInt()) {
                                    changeMarkerColor(marker, R.drawable.marker_selected_dark)
                                } else if (ZMap.GMapStyle.TERRAIN.value != null && MainActivity.zmapMap.gMapStyle == ZMap.GMapStyle.TERRAIN.value.toInt()) {
                                    changeMarkerColor(marker, R.drawable.marker_selected_black)
                                }
                            } else {
                                // If the marker is a normal module record
                                changeMarkerColor(marker, R.drawable.rq_def_marker_orange)
                            }
                        }
                    }
                    holder.recordsSelectedTick.visibility = View.VISIBLE
                    // The tick was shown just above, and here the list is cleared before this
                    // record is added at the end.
                    selectedRecordsList.clear()
                    holder.recordsLayout
                        .setBackgroundColor(
                            MainActivity.mainInstance
                                .getColor(R.color.riqGreyBgSelector)
                        )

                    // Adds bottom margin so the submenu bar does not cover the list.
                    // clearSelection sets the margin back to 0.
                    riqRecordsListFragment.setMarginBottom(
                        MainActivity.mainInstance.resources.getDimension(
                            R.dimen._47sdp
                        ).toInt()
                    )
                    // Shows the create/add-to-route buttons as soon as selection mode starts.
                    updateCTAVisibilityActions()

                    selectedRecordsList.add(recordData)
                    selectedHolder.add(holder)

                    // Publishes the selection to MainActivity and switches the submenu to its
                    // selection state, now holding one record.
                    setupSubMenu()

                    MainActivity.mainInstance.selectionCountTv?.text = selectedRecordsList.size.toString()

                    if (selectedRecordsList.size == 0) {
                        MainActivity.mainInstance.nearme_close_img?.performClick()
                    }
                } else {
                    // A non-mappable record cannot start selection mode; the user only sees a
                    // warning.
                    ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED)
                }

            } else {
                // In selection mode a long press acts like a tap, toggling this row through the
                // click listener. Returning true consumes the long press so no second click fires.
                holder.recordsLayout.performClick()
            }
            true
        }

        // Markers are fetched up front for the toggle paths. In selection mode a tap toggles the
        // record; otherwise RECORDS, NEAR_ME and DEALS lists open record details, and other list
        // types only refresh the submenu.
        holder.recordsLayout.setOnClickListener { v: View? ->
            val markers: ArrayList<ZMarker> = MainActivity.zmapMap.getAllMarkers()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK,
                "<--- $TAG - <--- configureRecordsHolder >" + "isLongClicked ->  markers --> ${markers.size}")
            if (isLongClicked) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
                    "<--- $TAG - <--- configureRecordsHolder >" + "isLongClicked ->  if> $isLongClicked --->" + "${recordData.lat} , ${recordData.lon}")
                if (recordData.lat != null && recordData.lon != null) {
                    // Adding a record: highlight the row, add the record and holder with duplicate
                    // guards, and recolour matching markers with the same style rules as the long
                    // press.
                    if (!selectedRecordsList.contains(recordData)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
                            "<--- $TAG - <--- configureRecordsHolder >" + "setOnClickListener -> selectedRecordsList if> ${selectedRecordsList.size} --->")

                            holder.recordsLayout
                                .setBackgroundColor(
                                    MainActivity.mainInstance
                                        .getColor(R.color.riqGreyBgSelector)
                                )
                            holder.recordsSelectedTick.visibility = View.VISIBLE
                        if (!selectedRecordsList.contains(recordData)) {
                            selectedRecordsList.add(recordData)
                        }
                        if (!selectedHolder.contains(holder)) {
                            selectedHolder.add(holder)
                        }
                        for (marker in markers) {
                            if (marker.markerId.contains(recordData.recordID.toString())) {
                                if (MainActivity.mainPresenter.isSelectedModuleExplore != null && MainActivity.mainPresenter.isSelectedModuleExplore!!) {
                                    if (ZMap.GMapStyle.ROADMAP.value != null && MainActivity.zmapMap.gMapStyle == ZMap.GMapStyle.ROADMAP.value.toInt()) {
                                        changeMarkerColor(marker, R.drawable.marker_selected_dark)
                                    } else if (ZMap.GMapStyle.TERRAIN.value != null && MainActivity.zmapMap.gMapStyle == ZMap.GMapStyle.TERRAIN.value.toInt()) {
                                        changeMarkerColor(marker, R.drawable.marker_selected_black)
                                    }
                                } else {
                                    changeMarkerColor(marker, R.drawable.rq_def_marker_orange)
                                }
                            }
                        }
                    } else {
                        // Removing a record: un-highlight the row, drop the record, and restore
                        // each matching marker to its unselected icon. In order of precedence, the
                        // nearby target marker gets its origin pin at pin size; Deals markers get
                        // their stage colour; Explore markers get the module icon for the map
                        // style; otherwise the colour-view bitmap or the default blue marker is
                        // used.
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
                            "<--- $TAG - <--- configureRecordsHolder >" + "setOnClickListener -> selectedRecordsList else> ${selectedRecordsList.size} --->")
                        holder.recordsLayout
                            .setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
                        holder.recordsSelectedTick.visibility = View.GONE
                        if (selectedRecordsList.contains(recordData)) {

                            selectedRecordsList.remove(recordData)

                            for (obj in markers) {
                                 if (obj.markerId.contains(recordData.recordID.toString())) {
                                    // Only the marker whose id exactly equals the nearby target's
                                    // id gets the pin treatment. Places targets reuse the origin
                                    // icon at the long-press size, and others use the purple
                                    // marker at the near-me size.
                                    if (MainActivity.mainPresenter.nearByTargetMarker != null) {
                                        if (obj.markerId == MainActivity.mainPresenter.nearByTargetMarker?.markerId) {
                                            if(MainActivity.mainPresenter.nearByTargetIsPlacesRecord) {
                                                /**
                                                 * use the same icon which we had added at the beginning and just adjust its size.
                                                 */
                                                changeMarkerColor(obj, MainActivity.mapUtil.nearByOriginIconRes(isPlacesRecord = true), markerSize = MainActivity.mainInstance.resources.getDimension(R.dimen.long_press_pin_marker_size).toInt())

                                            } else {
                                                changeMarkerColor(obj, R.drawable.rq_dm_def_marker_purple, markerSize = MainActivity.mainInstance.resources.getDimension(R.dimen.near_me_pin_marker_size).toInt())
                                            }
                                        } else {
                                            if (crmApiModuleName == Constants.DEALS || moduleName == Constants.DEALS) {
                                                changeMarkerColor(obj, getDealsMarker(recordData))
                                            } else if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {

                                                // Explore icons are looked up by the record's
                                                // moduleId. Using them with !! requires an
                                                // ExploreMarker entry for that module with both
                                                // icons set.
                                                val streetIcon = (MainActivity.explorePresenter.moduleIDvsExploreMarker?.get(recordData.moduleId)as ExploreMarker?)?.streetIcon
                                                val satelliteIcon= (MainActivity.explorePresenter.moduleIDvsExploreMarker?.get(recordData.moduleId) as ExploreMarker?)?.satelliteIcon

                                                if (ZMap.GMapStyle.ROADMAP.value != null && MainActivity.zmapMap.gMapStyle == ZMap.GMapStyle.ROADMAP.value.toInt()) {

                                                    changeMarkerColor(obj, streetIcon!!)
                                                } else if (ZMap.GMapStyle.TERRAIN.value != null && MainActivity.zmapMap.gMapStyle == ZMap.GMapStyle.TERRAIN.value.toInt()) {
                                                    changeMarkerColor(obj, satelliteIcon!!)
                                                }

                                            }
                                            else {

                                                // When a colour view is selected, the marker bitmap
                                                // is looked up by the record's colorCode, and !!
                                                // requires that code to be in colorCodeVsMarkerIcon.
                                                if (MainActivity.colorViewsController.selectedColorView != null) {

                                                    val bitmap = MainActivity.colorViewsController.colorCodeVsMarkerIcon[recordData.colorCode]
                                                    changeMarkerColor(obj, bitmap!!, ZMarker.ZMarkerIconType.Bitmap)

                                                } else {
                                                    changeMarkerColor(obj, R.drawable.rq_def_marker_blue)
                                                }
                                            }
                                        }

                                    } else {

                                        // Same icon choice as above for when no nearby target
                                        // exists. Note that the colour-view branch here tests
                                        // selectedColorView?.colorViewID rather than
                                        // selectedColorView.
                                        if (crmApiModuleName == Constants.DEALS || moduleName == Constants.DEALS) {
                                            changeMarkerColor(obj, getDealsMarker(recordData))
                                        } else if (MainActivity.mainPresenter.isSelectedModuleExplore == true){

                                            /**
                                             * set marker image according to module
                                             * based on current mapType
                                             */
                                            RouteIQLogger.log(0, "RIQ_NULL_WARNING", "<--- $TAG MainActivity.mainPresenter.nearByTargetMarker is null --->")

                                            val streetIcon = (MainActivity.explorePresenter.moduleIDvsExploreMarker?.get(recordData.moduleId)as ExploreMarker?)?.streetIcon
                                            val satelliteIcon= (MainActivity.explorePresenter.moduleIDvsExploreMarker?.get(recordData.moduleId) as ExploreMarker?)?.satelliteIcon

                                            if (ZMap.GMapStyle.ROADMAP.value != null && MainActivity.zmapMap.gMapStyle == ZMap.GMapStyle.ROADMAP.value.toInt()) {
                                                changeMarkerColor(obj, streetIcon!!)
                                            } else if (ZMap.GMapStyle.TERRAIN.value != null && MainActivity.zmapMap.gMapStyle == ZMap.GMapStyle.TERRAIN.value.toInt()) {
                                                changeMarkerColor(obj, satelliteIcon!!)
                                            }
                                        } else if (MainActivity.colorViewsController.selectedColorView?.colorViewID != null) {

                                            val bitmap = MainActivity.colorViewsController.colorCodeVsMarkerIcon[recordData.colorCode]
                                            changeMarkerColor(obj, bitmap!!, ZMarker.ZMarkerIconType.Bitmap)

                                        } else {
                                            changeMarkerColor(obj, R.drawable.rq_def_marker_blue)
                                        }
                                    }

                                    // An unselected marker is also dropped from the lasso
                                    // selection and the select-all selection, so those lists stop
                                    // treating it as selected.
                                    if (MainActivity.lassoPresenter.lassoSelectedModulesMarkersArrayList.contains( obj )) {
                                        MainActivity.lassoPresenter.lassoSelectedModulesMarkersArrayList.remove(
                                            obj
                                        )
                                    }
                                    if (MainActivity.mainInstance.selectedMarkersFromSelectallBtn.contains( obj )) {
                                        MainActivity.mainInstance.selectedMarkersFromSelectallBtn.remove(
                                            obj
                                        )
                                    }
                                }
                            }
                            // Removes the record from MainActivity's selected list as well, for
                            // the case where that list is a different object from
                            // selectedRecordsList.
                            if (MainActivity.mainInstance.selectedRecordsArrayList.contains(recordData)) {
                                MainActivity.mainInstance.selectedRecordsArrayList.remove(recordData)
                            }

                            if (selectedHolder.contains(holder)) {
                                selectedHolder.remove(holder)
                            }
                        }
                    }
                    // The counter shows the list size after the toggle. For example, with 3
                    // selected, tapping a selected row shows "2".
                    MainActivity.mainInstance.selectionCountTv?.text = selectedRecordsList.size.toString()
                }
                else {
                    // Non-mappable records cannot be toggled in selection mode; the user only sees
                    // a warning.
                    ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED)
                }

            }
            else if (riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.RECORDS.value ||
                riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.NEAR_ME.value || riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.DEALS.value) {
                // fetch record details for Records, NearMe and Deals
                MainActivity.mainInstance.allowCameraIdle = false
                // Outside selection mode, camera-idle handling is turned off before the details
                // request, and the list's own recordsType is passed through.
                MainActivity.mainPresenter.fetchRecordDetails(recordData.moduleId, recordData.recordID, recordData.recordName, riqRecordsListFragmentView.recordsType)
            }
            // The submenu is refreshed after every tap. If the selection is now empty outside the
            // routes module, the route action overlays are hidden, but isLongClicked stays true
            // until clearSelection runs.
            setupSubMenu()
            if (selectedRecordsList.size == 0 && MainActivity.mainPresenter.isSelectedModuleRoutes != true) {
                MainActivity.mainInstance.overAllCTARelativeLayout?.setVisibility(View.INVISIBLE)
                MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.setVisibility(View.GONE)
                MainActivity.mainInstance.CTAlayoutRoutes?.setVisibility(View.GONE)
            }
        }
        // Update submenu
        setupSubMenu()
    }

    /**
     * shows the CTA layout with the create route / add to route buttons
     */
    fun updateCTAVisibilityActions() {
        // Shows the overall action bar and the create/add container, and hides the routes-only
        // layout. If no route module exists only the create button is shown; otherwise both
        // buttons are. Called on a long press and from setupSubMenu whenever the selection is
        // non-empty.
        MainActivity.mainInstance.overAllCTARelativeLayout?.visibility = View.VISIBLE
        MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.VISIBLE
        MainActivity.mainInstance.CTAlayoutRoutes?.visibility = View.GONE
        if (!RoutesUtil().isRouteModuleExist()) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW,
                "<-- $TAG updateCTAVisibilityActions -> showCreateRouteButtonOnly() -->"
            )
            MainActivity.mainInstance.showCreateRouteButtonOnly()
        } else {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW,
                "<-- $TAG updateCTAVisibilityActions -> showBothButtons() -->"
            )
            MainActivity.mainInstance.showBothButtons()
        }
    }

    /**
     * configureRoutesEventsHolder() - Sets the name of a crm record or events
     *
     * @param holder RIQRoutesEventsHolder instance
     * @param position - object's list position
     *
     */
    fun configureRoutesEventsHolder(holder: RIQRoutesEventsHolder, position: Int) {

        // Styles a compact row used for routes and events. Routes rows get owner and completion
        // icons plus field subtext; other rows get an event time subtext. Both kinds then get date
        // columns, a restored selection state and click handlers.
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<-- $TAG configureRoutesEventsHolder() -->"
        )
        // get the events records from the list using specified position
        val recordData = getRecord(position)
        /**
         * Set Routes name to holder
         */
        holder.routesEventsNameTV.text = recordData.recordName
        // Resets the background and tick to the unselected look before the selection check further
        // down.
        holder.routesEventsLayout
            .setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
        holder.routesEventsSelectedIV.visibility = View.GONE


            // Set the distance if its coming from getNearMe module
        if (riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.NEAR_ME.value){
            holder.routesEventsDetailsDistanceTV.visibility = View.VISIBLE
            holder.routesEventsDetailsDistanceTV.setText(recordData.distance_text)
        }

        // Starts empty. A non-route row without start_datetime passes this empty list to
        // bindSubtext.
        var formattedSubTextList = ArrayList<String?>()
        // This branch reads recordsType from the fragment itself, while the rest of the method
        // reads it from riqRecordsListFragmentView. Routes rows show the owner icon, a completion
        // status icon when a status is present, and subtext built from secondary fields.
        if (riqRecordsListFragment.recordsType == RIQRecordTypeEnum.ROUTES.value) {
            holder.routeOwnerIV.visibility = View.VISIBLE
            RouteIQLogger.log(0, "RIQ_RCP", "<--- $TAG recordData.routeCompletionStatus -> ${recordData.routeCompletionStatus} --->")
            if(recordData.routeCompletionStatus!=null) {
                holder.routesEventsNavigateIV.visibility = View.VISIBLE
                holder.routesEventsNavigateIV.setImageResource(CommonUtil.getIconForRouteCompletionStatus(recordData.routeCompletionStatus!!))
            }
            // The owner photo loads asynchronously, and the bitmap is set on this holder when it
            // arrives. On a load error nothing is set, so the image view keeps its current
            // content.
            recordData.ownerDetails?.photoUrl?.let { photoUrl ->
                UserImageUtil.setBitmapImage(
                    photoUrl,
                    3f,
                    Color.parseColor(Constants.USER_IMAGE_BG_COLOR_GREY),
                    object : OnBitmapLoadedListener {
                        override fun onBitmapLoaded(bitmap: Bitmap) {
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<---$TAG - onBitmapLoaded called --->")
                            holder.routeOwnerIV.setImageBitmap(bitmap)
                        }
                        override fun onBitmapLoadError() {
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<---$TAG - onBitmapLoadError called --->")
                        }
                    })
            }

            formattedSubTextList  = DataParser.getFormattedSubtextListFromRecordObject(
                recordData,
                subtitleFieldObjectsList
            )
        } else {
            // Non-route rows hide the navigate icon and mark non-mappable records with " *" and an
            // icon, as record rows do.
            holder.routesEventsNavigateIV.visibility = View.GONE
            if (recordData.lat != null && recordData.lon != null) {
                holder.routesEventsNameTV.setText(recordData.recordName)
                holder.routesEventsNameTV.ellipsize = TextUtils.TruncateAt.END
                holder.nonMappableIcon.visibility = View.GONE
            } else {
                holder.routesEventsNameTV.ellipsize = TextUtils.TruncateAt.MIDDLE
                holder.routesEventsNameTV.setText(recordData.recordName + " *")
                holder.routesEventsNameTV.ellipsize = TextUtils.TruncateAt.MIDDLE
                holder.nonMappableIcon.visibility = View.VISIBLE
            }
            // Builds the event subtext from start and end times. With month "Apr", date "23" and
            // day "Tue", isToday returns the Today, Tomorrow or Yesterday label when "Apr 23"
            // matches that day, otherwise "Tue,". The result reads like "Tue, <start> - <end>", or
            // without the end part when end_datetime is null.
            if (recordData.start_datetime != null) {
                val month = DateTimeUtil.getFormattedDateTimeFromApiDate(
                    recordData.start_datetime!!,
                    Constants.MONTH_FORMAT
                ) // eg Apr
                val date = DateTimeUtil.getFormattedDateTimeFromApiDate(
                    recordData.start_datetime!!,
                    Constants.DATE_ONLY_FORMAT
                ) // eg 23
                val day = DateTimeUtil.getFormattedDateTimeFromApiDate(
                    recordData.start_datetime!!,
                    Constants.DAY_FORMAT
                ) // eg Tue

                // show date time on records listing in format [Today/Tomorrow/Yesterday/day] HH:SS - HH:SS
                val formattedTime = DateTimeUtil.getFormattedDateTimeFromApiDate(recordData.start_datetime!!, Constants.TIME_FORMAT)
                formattedSubTextList = if(recordData.end_datetime != null){
                    val endFormattedTime = DateTimeUtil.getFormattedDateTimeFromApiDate(recordData.end_datetime!!, Constants.TIME_FORMAT)
                    arrayListOf("${isToday(month, date, day)} $formattedTime - $endFormattedTime")
                } else {
                    arrayListOf("${isToday(month, date, day)} $formattedTime")
                }
            }
        }

        // Binds the subtext. For rows where nothing was formatted, bindSubtext receives an empty
        // list.
        SubtextUtil.bindSubtext(
            holder.subtextLayout,
            holder.routesEventsPrimarySubtextTV,
            holder.routesEventsSecondarySubtextTV,
            formattedSubTextList
        )
        // The date columns come from start_datetime. Without one they are set to empty text, so an
        // earlier date does not remain on the holder.
        if (recordData.start_datetime != null) {
            holder.routesEventsDateDayTV.setText(
                DateTimeUtil.getFormattedDateTimeFromApiDate(
                    recordData.start_datetime!!,
                    Constants.DATE_ONLY_FORMAT
                )
            )
            holder.routesEventsDateMonthTV.setText(
                DateTimeUtil.getFormattedDateTimeFromApiDate(
                    recordData.start_datetime!!,
                    Constants.MONTH_FORMAT
                )
            )
        } else {
            holder.routesEventsDateDayTV.setText("")
            holder.routesEventsDateMonthTV.setText("")
        }
       // Restores selection mode during binding for a RECORDS list with a non-empty selection, or
       // a NEAR_ME list whose MainActivity selection is non-empty. && binds tighter than ||, which
       // gives the grouping shown. Rows are matched by recordID.
       if ((selectedRecordsList.size > 0 && riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.RECORDS.value) ||
            riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.NEAR_ME.value && MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()
        ) {
            isLongClicked = true
            MainActivity.mainInstance.enablePagination(false)
            MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
            for (records in selectedRecordsList) {
                if (recordData.recordID == records.recordID) {
                    if (!selectedHolder.contains(holder)) {
                        selectedHolder.add(holder)
                    }
                    holder.routesEventsSelectedIV.visibility = View.VISIBLE
                    holder.routesEventsLayout
                        .setBackgroundColor(
                            MainActivity.mainInstance
                                .getColor(R.color.riqGreyBgSelector)
                        )
                }
            }
            setupSubMenu()
        } else if (MainActivity.mainPresenter.isSelectedModuleRoutes != true) {
            MainActivity.mainInstance.overAllCTARelativeLayout?.setVisibility(View.INVISIBLE)
            MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.setVisibility(View.GONE)
            MainActivity.mainInstance.CTAlayoutRoutes?.setVisibility(View.GONE)
        }
        // A long press starts selection only for RECORDS or NEAR_ME lists when selection mode is
        // off and the record is mappable. Unlike record rows, matching markers turn orange
        // whatever the module or map style. During selection, only RECORDS lists turn the long
        // press into a tap; all cases return true.
        holder.routesEventsLayout.setOnLongClickListener {
            if ((riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.RECORDS.value ||
                riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.NEAR_ME.value) && !isLongClicked
            ) {
                if (recordData.lat != null && recordData.lon != null) {
                    isLongClicked = true
                    selectedRecordsList.clear()
                    MainActivity.mainInstance.enablePagination(false)
                    MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
                    holder.routesEventsLayout
                        .setBackgroundColor(
                            MainActivity.mainInstance
                                .getColor(R.color.riqGreyBgSelector)
                        )
                    holder.routesEventsSelectedIV.visibility = View.VISIBLE
                    selectedRecordsList.add(recordData)
                    selectedHolder.add(holder)
                    setupSubMenu()

                    for (marker in MainActivity.zmapMap.getAllMarkers()) {
                        if (marker.markerId.contains(recordData.recordID.toString())) {
                            changeMarkerColor(marker, R.drawable.rq_def_marker_orange)
                        }
                    }
                    updateCTAVisibilityActions()

                    MainActivity.mainInstance.selectionCountTv?.text = selectedRecordsList.size.toString()
                    if (selectedRecordsList.size == 0) {
                        MainActivity.mainInstance.nearme_close_img?.performClick()
                    }
                } else {
                    ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED)
                }
            } else if (riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.RECORDS.value && isLongClicked) {
                holder.routesEventsLayout.performClick()
            }
            true
        }

        // Tapping the owner icon shows the route owner's display name in a toast.
        holder.routeOwnerIV.setOnClickListener{
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, "<---$TAG - routeOwnerIV clicked --->")
            ToastUtil.displaySuccessMessage("${RIQStringsConstants.instance.OWNER} ${recordData.ownerDetails?.displayName}")
        }

        // In selection mode, RECORDS and NEAR_ME rows toggle the record. Removing it restores
        // markers more simply than on record rows: the nearby target gets its pin at the matching
        // size, and other markers turn blue. Outside selection mode, RECORDS and NEAR_ME rows open
        // details with the RECORDS type, and ROUTES rows fetch route details.
        holder.routesEventsLayout.setOnClickListener { it: View ->
            val markers: ArrayList<ZMarker> =MainActivity.zmapMap.getAllMarkers()
            if (isLongClicked && (riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.RECORDS.value || riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.NEAR_ME.value)) {
                if (recordData.lat != null && recordData.lon != null) {
                    if (!selectedRecordsList.contains(recordData)) {
                        holder.routesEventsLayout
                            .setBackgroundColor(
                                MainActivity.mainInstance
                                    .getColor(R.color.riqGreyBgSelector)
                            )
                        holder.routesEventsSelectedIV.visibility = View.VISIBLE
                        if (!selectedRecordsList.contains(recordData)) {
                            selectedRecordsList.add(recordData)
                        }
                        if (!selectedHolder.contains(holder)) {
                            selectedHolder.add(holder)
                        }
                        for (marker in markers) {
                            if (marker.markerId.contains(recordData.recordID.toString())) {
                                changeMarkerColor(marker, R.drawable.rq_def_marker_orange)
                            }
                        }
                    } else {
                        holder.routesEventsLayout
                            .setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
                        holder.routesEventsSelectedIV.visibility = View.GONE
                        if (selectedRecordsList.contains(recordData)) {
                            selectedRecordsList.remove(recordData)
                        }
                        if (MainActivity.mainInstance.selectedRecordsArrayList.contains(recordData)) {
                            MainActivity.mainInstance.selectedRecordsArrayList.remove(recordData)
                        }
                        if (selectedHolder.contains(holder)) {
                            selectedHolder.remove(holder)
                        }
                        for (obj in markers) {
                            if (obj.markerId.contains(recordData.recordID.toString())) {
                                if (MainActivity.lassoPresenter.lassoSelectedModulesMarkersArrayList.contains( obj )) {
                                    MainActivity.lassoPresenter.lassoSelectedModulesMarkersArrayList.remove(
                                        obj
                                    )
                                }
                                if (MainActivity.mainInstance.selectedMarkersFromSelectallBtn.contains( obj )) {
                                    MainActivity.mainInstance.selectedMarkersFromSelectallBtn.remove(
                                        obj
                                    )
                                }
                                if (MainActivity.mainPresenter.nearByTargetMarker != null) {
                                    if (obj.markerId == MainActivity.mainPresenter.nearByTargetMarker?.markerId) {
                                        if(MainActivity.mainPresenter.nearByTargetIsPlacesRecord){
                                            // markerSize is set on the marker first and then
                                            // passed on, so the size stored on the marker and the
                                            // size applied to it match.
                                            obj.markerSize = MainActivity.mainInstance.resources.getDimension(R.dimen.long_press_pin_marker_size).toInt()
                                            changeMarkerColor(obj, MainActivity.mapUtil.nearByOriginIconRes(isPlacesRecord = true), markerSize = obj.markerSize)

                                        } else {
                                            obj.markerSize = MainActivity.mainInstance.resources.getDimension(R.dimen.near_me_pin_marker_size).toInt()
                                            changeMarkerColor(obj, R.drawable.rq_dm_def_marker_purple, markerSize = obj.markerSize)
                                        }
                                    } else {
                                        changeMarkerColor(obj, R.drawable.rq_def_marker_blue)
                                    }
                                } else {
                                    RouteIQLogger.log(0, "RIQ_NULL_WARNING","<--- $TAG MainActivity.mainPresenter.nearByTargetMarker is null --->")
                                    changeMarkerColor(obj, R.drawable.rq_def_marker_blue)
                                }
                            }
                        }
                    }
                    MainActivity.mainInstance.selectionCountTv?.text = selectedRecordsList.size.toString()
                } else {
                    ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED)
                }
            } else if (riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.RECORDS.value || riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.NEAR_ME.value) {
                MainActivity.mainPresenter.fetchRecordDetails(recordData.moduleId, recordData.recordID, recordData.recordName, Constants.RECORDS)
            } else if (riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.ROUTES.value) {
                // For routes, list clicks are disabled before the fetch. The route fetch and
                // progress bar start only when the main presenter allows clicks; the fetch
                // callbacks re-enable the list.
                MainActivity.mainInstance.horizontalProgressBar!!.visibility = View.GONE
                MainActivity.mainInstance.isViewOnClickEnabled(riqRecordsListFragment.view, false)
                if (MainActivity.mainPresenter.isClickEnabled){
                    MainActivity.mainInstance.showProgressBar()
                    fetchRouteDetails(recordData.recordID)
                }
            }
            setupSubMenu()
            if (selectedRecordsList.size == 0 && MainActivity.mainPresenter.isSelectedModuleRoutes != true) {
                MainActivity.mainInstance.overAllCTARelativeLayout?.setVisibility(View.INVISIBLE)
                MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.setVisibility(View.GONE)
                MainActivity.mainInstance.CTAlayoutRoutes?.setVisibility(View.GONE)
            }
        }
        // Update submenu
        setupSubMenu()
    }

    /**
     * Returns a drawable resource id, which callers pass to changeMarkerColor with the default
     * Drawable icon type. The stage is compared by string equality, so a null or unknown stage
     * gets the blue marker.
     */
    fun getDealsMarker(record: Records): Int{
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - getDealsMarker  --->")
        var deafultIcon = 0
        // Closed won deals get the green marker, closed lost deals the red one, and every other
        // stage the blue one.
        if(record.stage == Constants.CLOSED_WON){
            deafultIcon = R.drawable.rq_def_marker_green
        } else if (record.stage == Constants.CLOSED_LOST){
            deafultIcon = R.drawable.rq_def_marker_red
        } else {
            val dealsStage = record.probability?.toInt()
                deafultIcon = R.drawable.rq_def_marker_blue

        }

        return deafultIcon
    }

    /**
     * SetUp SubMenu according to Records Selection
     *
     */
    fun setupSubMenu() {
        // In selection mode this gives MainActivity the list object itself, not a copy, so later
        // changes to selectedRecordsList show up there too. It then switches the submenu to the
        // clear-action bar, hides search, go-to and history, updates the count and margin, and
        // shows route buttons only when something is selected.
        if (isLongClicked) {
            MainActivity.mainInstance.selectedRecordsArrayList = selectedRecordsList
            MainActivity.mainInstance.clearActionSubmenuLayout?.setVisibility(View.VISIBLE)
            MainActivity.mainInstance.routeSearchSubmenuLayout?.visibility = View.GONE
            MainActivity.mainInstance.goToSubmenuLayout?.visibility = View.GONE
            riqRecordsListFragment.historyLayout.visibility = View.GONE
            MainActivity.mainInstance.selectionCountTv?.text = selectedRecordsList.size.toString()
            MainActivity.mainInstance.crmModulesSubmenuLayout?.setVisibility(View.VISIBLE)

            riqRecordsListFragment.setMarginBottom(
                (MainActivity.mainInstance.resources.getDimension(
                    R.dimen._47sdp
                )).toInt()
            )
            if( selectedRecordsList.size > 0) {
                updateCTAVisibilityActions()
            }

            // FAB layout follows the bottom sheet state: half-expanded and expanded each have
            // their own handling, and other states get none. Both bottomSheetBehavior and
            // listFragment must be non-null here.
            if( MainActivity.bottomSheetBehavior!!.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                MainActivity.mainPresenter.listFragment!!.halfExpStateFabsHandling()
            } else if ( MainActivity.bottomSheetBehavior!!.getState() == BottomSheetBehavior.STATE_EXPANDED ) {
                MainActivity.mainPresenter.listFragment!!.fullExpStateFabsHandling()
            }
            // NEAR_ME lists keep their near-me labels in the submenu; other list types hide the
            // near-me distance, the near-me label, the separator and the clear text.
            if ( riqRecordsListFragmentView.recordsType == RIQRecordTypeEnum.NEAR_ME.value ) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  newSetupSubMenu unwanted code sub_menu_nearme_layout is made gone --->")
            } else {
                MainActivity.mainInstance.selectionNearmeDistanceTv?.visibility = View.GONE
                MainActivity.mainInstance.selectionNearmeTv?.visibility = View.GONE
                MainActivity.mainInstance.selectionClearSeparator?.visibility = View.GONE
                MainActivity.mainInstance.clearTV?.visibility = View.GONE
            }
        } else if (!isLongClicked) {
            // Outside selection mode, non-NEAR_ME lists hide the calendar submenu. The CRM modules
            // submenu is shown for every list type, and the clear-action bar is hidden.
            if ( riqRecordsListFragmentView.recordsType != RIQRecordTypeEnum.NEAR_ME.value) {
                MainActivity.mainInstance.calendarSubmenuLayout?.visibility = View.GONE
                MainActivity.mainInstance.crmModulesSubmenuLayout?.visibility = View.VISIBLE
            }
            MainActivity.mainInstance.crmModulesSubmenuLayout?.visibility = View.VISIBLE
            MainActivity.mainInstance.clearActionSubmenuLayout?.setVisibility(View.GONE)
        }
    }

    /**
     * Builds "month date" and compares it with today, built from getMonthName and getDate, and
     * with the getTomorrow and getYesterday strings. A match needs exactly the same text, for
     * example "Apr 23". The label returned ends in a comma: the Today/Tomorrow/Yesterday string,
     * or the weekday passed in.
     */
    fun isToday(month: String, dateInt: String, day: String ): String {
        val month_date =  "$month $dateInt"

        val toDay = DateTimeUtil.getCalenderInstance()
        val todayString = "${DateTimeUtil.getMonthName(toDay.get(Calendar.MONTH))} ${ DateTimeUtil.getDate( toDay )}"
        val tomorrowString = DateTimeUtil.getTomorrow()
        val yesterDayString = DateTimeUtil.getYesterday()
        return when(month_date) {
            todayString -> "${RIQStringsConstants.instance.TODAY},"
            tomorrowString -> "${RIQStringsConstants.instance.TOMORROW},"
            yesterDayString -> "${RIQStringsConstants.instance.YESTERDAY},"
            else -> {
                "$day,"
            }
        }
    }

    override fun createSearchHistoryViewHolder(parent: ViewGroup, viewType: Int): RIQSearchHistoryHolder {
        // Search history rows inflate with parent.context, unlike the record rows above.
        val view: View = LayoutInflater.from( parent.context ).inflate(R.layout.riq_search_history_items, parent, false)
        return RIQSearchHistoryHolder(view)
    }

    override fun searchHistoryBindViewHolder(holder: RIQSearchHistoryHolder, position: Int) {
        // A tap puts the item's text into the search view and submits it (the true argument) and
        // shows the pagination bar. The position is captured when the row is bound.
        holder.searchHistoryTextView.text = searchHistoryItems!![position]
        holder.searchHistoryLayout.setOnClickListener {
            MainActivity.mainInstance.routesSearchView.setQuery(searchHistoryItems!![position], true)
            MainActivity.paginationRelativeLayout?.visibility = View.VISIBLE
        }
    }

    override fun getCount(): Int {
        // The history count comes from the fragment's searchList and throws if it is null. Binding
        // indexes searchHistoryItems with the same positions, so that list needs at least as many
        // entries as searchList.
        return riqRecordsListFragment.searchList?.size!!
    }

    /**
     * Sets the marker's icon and size and adds it to the map again so the change is drawn. The
     * Drawable type expects a resource id; the colour-view path passes a Bitmap with the Bitmap
     * type. getDimension returns pixels as a Float and toInt truncates it, so 24.7 becomes 24. The
     * default size is read from app resources on each call.
     */
    fun changeMarkerColor(zmarker: ZMarker, icon: Any, iconType: ZMarker.ZMarkerIconType = ZMarker.ZMarkerIconType.Drawable, markerSize: Int = RouteIQApp.appGlobalInstance.resources.getDimension(R.dimen.marker_size_dimens).toInt())
    {
        RouteIQLogger.log(0, "changeMarkerColor", "<---  changeMarkerColor() overall --> ")
        zmarker.setIcon(icon, iconType)
        zmarker.setMarkerSize(markerSize)
        MainActivity.zmapMap.addMarker(zmarker, false)
    }

    /**
     * This function unselects the selected records:
     * 1. clears the selected records list (except in explore)
     * 2. changes isLongClicked to false
     * 3. resets the selection tick and background of the selected holders
     * 4. updates the bottom submenu
     *
     */
    fun clearSelection() {

        // The selection list is kept in the Explore module and cleared everywhere else.
        // selectedHolder is cleared in all modules further down.
        if(MainActivity.mainPresenter.isSelectedModuleExplore != true) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, "   --->${MainActivity.TAG}<---  closeIconOnclick() ~ clearSelection> ")

            selectedRecordsList.clear()
        }

        isLongClicked = false

        // The calendar submenu is hidden unless this is a NEAR_ME list while nearby or near-me
        // mode is on. For example, a NEAR_ME list with both flags false still hides it.
        if ( riqRecordsListFragmentView.recordsType != RIQRecordTypeEnum.NEAR_ME.value || ( !MainActivity.isNearby && !MainActivity.isNearMe ) ) {
            MainActivity.mainInstance.calendarSubmenuLayout?.visibility = View.GONE
        }
        MainActivity.mainInstance.crmModulesSubmenuLayout?.visibility = View.VISIBLE
        riqRecordsListFragment.setMarginBottom( 0 )
        MainActivity.mainInstance.overAllCTARelativeLayout?.setVisibility(View.INVISIBLE)

        // Resets the tick and background of each remembered holder according to its row class,
        // then forgets all of them.
        for ( index in 0 until selectedHolder.size ) {
            if ( selectedHolder[index] is RIQRecordsHolder ) {
                val holder = selectedHolder[index] as RIQRecordsHolder
                holder.recordsSelectedTick.visibility = View.GONE
                holder.recordsLayout
                    .setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
            } else if ( selectedHolder[index] is RIQRoutesEventsHolder ) {
                val holder = selectedHolder[index] as RIQRoutesEventsHolder
                holder.routesEventsSelectedIV.visibility = View.GONE
                holder.routesEventsLayout
                    .setBackgroundColor(
                        MainActivity.mainInstance
                            .getColor(R.color.white)
                    )
            }
        }
        selectedHolder.clear()
        // Outside the routes module, with a filter active, the modules submenu comes back. An
        // empty search query also brings back the history layout and hides the records list.
        if ( MainActivity.mainPresenter.isSelectedModuleRoutes!=true ) {
            if ( MainActivity.mainInstance.isFilterBy && MainActivity.mainInstance.routesSearchView.query.isNotEmpty() ) {
                MainActivity.mainInstance.crmModulesSubmenuLayout?.visibility = View.VISIBLE
                MainActivity.mainInstance.clearActionSubmenuLayout?.visibility = View.GONE
                MainActivity.mainInstance.routeSearchSubmenuLayout?.visibility = View.GONE
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  filter by true ---> ")
            } else if ( MainActivity.mainInstance.isFilterBy && MainActivity.mainInstance.routesSearchView.query.isEmpty() ) {
                MainActivity.mainInstance.crmModulesSubmenuLayout?.visibility = View.VISIBLE
                MainActivity.mainInstance.clearActionSubmenuLayout?.visibility = View.GONE
                MainActivity.mainInstance.routeSearchSubmenuLayout?.visibility = View.GONE
                riqRecordsListFragment.historyLayout.visibility = View.VISIBLE
                RIQRecordsListFragment.recordsRecyclerView?.visibility = View.GONE
            }
        }

    }

    /**
     * deleteMultipleRoutes - deletes the routes for a list of Records ID
     * @param recordIdArrayList  - list of record id to be deleted
     */
    fun deleteMultipleRoutes(recordIdArrayList: ArrayList<String>) {
        // Passes this presenter as the callback. A successful delete reloads the records through
        // the main presenter; a failure is only logged.
        dataRepository.deleteMultipleRoutes(this@RIQRecordsPresenter, recordIdArrayList)
    }

    override fun deleteRouteSuccessCallBack() {
        MainActivity.mainPresenter.fetchRecords()
    }

    override fun deleteRecordFailureCallBack(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0, "RIQ_DATA", "<--- $TAG - <--- deleteRouteSuccessCallBack -  " + apiErrorCode + "--->"
        )
    }

    /**
     * fetchRouteDetails - calls the fetchRouteDetails with reference of RoutesDetailCallBack as dataSource callback.
     * @param  recordID - for which records routes should fetch
     */
    fun fetchRouteDetails(recordID: Long?) {
        // Disables clicks on the list until one of the two route-detail callbacks turns them back
        // on.
        MainActivity.mainInstance.isViewOnClickEnabled(riqRecordsListFragment.view, false)
        dataRepository.fetchRouteRecordsDetails(this@RIQRecordsPresenter, recordID)
    }

    /**
     * fetchRoutesRecordDetailSuccessCallback(routeObject: ArrayList<RouteObject>) - Success response from Repo Layer to Presenter Layer
     *@param  routeObject - Success routes data object
     *
     */
    override fun fetchRoutesRecordDetailSuccessCallback(routeObject: ArrayList<RouteObject>) {

        // Clicks are re-enabled before the page opens. The page takes its name, module id and
        // route id from the first route object, so the response must be non-empty and these fields
        // non-null (!!).
        MainActivity.mainInstance.isViewOnClickEnabled(riqRecordsListFragment.view, true)
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - <--- fetchRoutesRecordDetailSuccessCallback called -->"
        )
        showRoutesDetailsPage(routeObject[0].displayName!!,
                routeObject[0].moduleID!!.toLong(),
                routeObject[0].recordID!!,
                routeObject)

        MainActivity.mainInstance.hideProgressBar()
        // Settings refresh is skipped only when the visit outcome feature is both unsupported in
        // the plan and not enabled. If either is true, refreshSettingsApiBG runs.
        if ( (!PlanUtil.isFeatureSupportedinPlan( Constants.VISIT_OUTCOME_FEATURE ) && !PlanUtil.isVisitOutComeEnabled)) {
            return
        }
        refreshSettingsApiBG()
    }

    /**
     * fetchRoutesRecordDetailFailureCallback(apiErrorCode: ApiErrorCodes) - Failure response from Repo Layer to Presenter Layer
     * @param apiErrorCode  Failure details
     */
    override fun fetchRoutesRecordDetailFailureCallback(apiErrorCode: ApiErrorCodes) {
        // Undoes the loading state the same way as the success path, then logs the error
        // description and code.
        MainActivity.mainInstance.isViewOnClickEnabled(riqRecordsListFragment.view, true)
        MainActivity.mainInstance.hideProgressBar()
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchRoutesRecordDetailFailureCallback ->" + apiErrorCode.description + " -> " + apiErrorCode.code+" --->")
    }

    /**
     * refreshSettingsApiBG() - refreshes the settings (metric system) in the background
     */
    fun refreshSettingsApiBG() {
        // Requests the distance unit settings with this presenter as the callback. Both callbacks
        // only log, so nothing is stored here.
        dataRepository.getMetricSystem(this)
    }

    override fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            " --->$TAG<---settings refresh for VO " + " fetchDistanceUnitSuccessCallback() >" + "settingsMeta->"
        )
    }

    override fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            " --->$TAG<---settings refresh for VO " + " fetchDistanceUnitFailureCallback() >" + " apiErrorCode - $apiErrorCode--->"
        )
    }

    /**
     * fetchUsers() calls the fetchUsersApi with reference of RIQRecordsPresenter as dataSource callback.
     *
     */
    fun fetchUsers() {
        // Shows the fragment's progress bar and requests active users, with null for the two
        // middle arguments.
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - fetchUsers called --->" )
        riqRecordsListFragment.showOrHideProgressBar(true)
        dataRepository.fetchUsers( this as DataSource.GetUsersViewCallBack, null, null,
            Constants.RIQ_USERS_TYPE_ACTIVE_USERS
        )
    }

    /**
     * fetchUsersViewSuccessCallback() - Success response from Repo Layer to Presenter Layer
     *@param users  Success users data object
     *
     */
    override fun fetchUsersViewSuccessCallback( users: ArrayList<UsersMeta>) {
        // addAll appends the users to the main presenter's route owner list without clearing it
        // first, then opens the owner filter.
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- $TAG - fetchUsersViewSuccessCallback called - size: ${users.size} --->" )
        riqRecordsListFragment.showOrHideProgressBar(false)
        MainActivity.mainPresenter.routeOwnersArrayList.addAll(users)
        openRouteOwnerFilterFragment()
    }

    /**
     * fetchUsersViewFailureCallback() - Failure response from Repo Layer to Presenter Layer
     * @param apiErrorCode Failure details
     */
    override fun fetchUsersViewFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, "<--- $TAG - fetchUsersViewFailureCallback called --->" )
        riqRecordsListFragment.showOrHideProgressBar(false)
    }

    /**
     * openRouteOwnerFilterFragment() - opens RIQRouteOwnerFilterFragment with the route owners list
     *
     */
    fun openRouteOwnerFilterFragment() {
        // The owner list goes into the bundle as a Serializable ArrayList. The dialog is shown
        // only when no fragment with its TAG is already in the parent fragment manager, so
        // repeated taps do not stack copies.
        val bundle = Bundle()
        bundle.putSerializable(Constants.ROUTE_OWNERS_BUNDLE_KEY, MainActivity.mainPresenter.routeOwnersArrayList)
        val fragment =
            RIQRouteOwnerFilterFragment()
        fragment.arguments = bundle
        if ( riqRecordsListFragment.parentFragmentManager.findFragmentByTag(
                RIQRouteOwnerFilterFragment.TAG ) == null
        ) {
            fragment.show( riqRecordsListFragment.parentFragmentManager,
                RIQRouteOwnerFilterFragment.TAG
            )
        }
    }

    fun getRouteDetailsFragmentInstanceFromRecordsPresenter(): RIQRoutesFragment? {
        // Returns null until showRoutesDetailsPage has run once.
        return routeDetailsFragment
    }

}
