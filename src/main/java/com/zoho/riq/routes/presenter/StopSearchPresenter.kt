/*
 * Drives a stop search dialog by binding its three lists for StopSearchFragment: module chips,
 * search history rows and search results. It reads and writes the fragment's query, listing and
 * selected module. searchRecords sends the typed text to DataRepository, and
 * recordsSearchSuccessCallBack swaps the fragment's recordsListing and refreshes the results
 * adapter. Tapping a result that has coordinates posts a Bundle on the default EventBus and
 * dismisses the dialog. The info icon stores the record's ids, fetches its details and shows
 * RIQRecordDetailsFragment; when that dialog closes with a changed location, the search runs
 * again.
 */
package com.zoho.riq.routes.presenter

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQCustomModulesMenuHolder
import com.zoho.riq.main.adapter.RIQSearchHistoryHolder
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.DetailsDialogDismissListener
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQSelectedModuleHolder
import com.zoho.riq.routes.interactor.RIQSelectedModulePresenterView
import com.zoho.riq.routes.view.StopSearchFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Serves as the adapter callback for all three lists, as the receiver of search and record-detail
 * results and as the dismiss listener of the details dialog it opens.
 */
class StopSearchPresenter(selectedModuleListFragment: StopSearchFragment) : RIQSelectedModulePresenterView,
    DataSource.RecordsSearchCallback, DataSource.GetRecordDetailsCallBack,
    DetailsDialogDismissListener {

    val TAG = "RIQSelectedModuleListPresenter"
    /**
     * Set once in init, yet nullable, and most methods dereference it with !!, so clearing it to
     * null makes those calls throw NullPointerException.
     */
    var stopSearchFragment: StopSearchFragment?
    lateinit var recordDetailsFragment: RIQRecordDetailsFragment
    val dataRepository = DataRepository()
    /**
     * These three fields carry the tapped record's identity across the asynchronous details fetch;
     * a second tap before the callback arrives overwrites them, so the details shown belong to the
     * last tap.
     */
    var waypointModuleId:Long? = null
    var waypointRecordId:Long? = null
    var waypointRecordName:String? = null
    /**
     * Supplies the history row texts by position; an index past its end throws inside the bind's
     * try block and is only logged.
     */
    var waypointSearchHistoryItems: ArrayList<String>? = arrayListOf<String>()
    /**
     * Index of the highlighted module chip, with -1 meaning none; moduleFromApi sets it on the
     * very first chip bind, and chip taps set it afterwards.
     */
    var currentSelectedPosition: Int = -1
    /**
     * Counts chip binds so that the moduleFromApi preselection applies only while it is still
     * zero.
     */
    private var count = 0
    /**
     * Field metadata used to format the subtext lines of each result row;
     * updateSelectedModuleSubtextFieldObjectsList refills it when the module changes.
     */
    val selectedModuleSubtextFieldObjectList = ArrayList<FieldsMeta>()

    init {
        this.stopSearchFragment = selectedModuleListFragment
    }

    /**
     * The results adapter's size comes straight from the fragment's list, so replacing that list
     * and notifying the adapter keeps the two in step.
     */
    override fun getModuleRecordsCount(): Int {
        return stopSearchFragment!!.recordsListing.size
    }

    override fun selectedModuleAdapterCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.riq_waypoint_selection_list_view, parent, false)
        return RIQSelectedModuleHolder(view)
    }
    /**
     * Plain index into recordsListing, so a position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    override fun getRecord(position: Int): Records = stopSearchFragment!!.recordsListing[position]

    override fun selectedModuleAdapterBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds only for holders built by selectedModuleAdapterCreateViewHolder.
        val selectedModuleHolder = holder as RIQSelectedModuleHolder
        val recordData = getRecord(position)
        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - selectedModuleAdapterBindViewHolder recordData -> ${recordData.recordName} --->")
        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - selectedModuleAdapterBindViewHolder recordData -> ${recordData.moduleId} --->")
        val routeLat = recordData.lat
        val routeLon = recordData.lon
        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - selectedModuleAdapterBindViewHolder recordData -> $routeLat,  $routeLon --->")
        val subtextFormattedList = DataParser.getFormattedSubtextListFromRecordObject(recordData,
            selectedModuleSubtextFieldObjectList)
        // Holders are recycled, so both subtext views are hidden first; without this reset, a row
        // with no subtext would still show the previous record's text.
        selectedModuleHolder.subtextLayout.visibility = View.GONE
        selectedModuleHolder.secondarySubtextTv.visibility = View.GONE
        if (subtextFormattedList.isNotEmpty()) {
            // The loop only looks for the first non-null entry; once one is found it always shows
            // entries 0 and 1, with a dash for a null entry, and then breaks. For example, [null,
            // "Chennai"] skips index 0, then shows a dash as primary and "Chennai" as secondary.
            for (subtextStr in subtextFormattedList) {
                if (subtextStr != null) {
                    selectedModuleHolder.subtextLayout.visibility = View.VISIBLE
                    selectedModuleHolder.primarySubtextTv.text =
                        subtextFormattedList.get(0) ?: Html.fromHtml(Constants.HTML_DASH, Html.FROM_HTML_MODE_LEGACY)
                    if (subtextFormattedList.size > 1) {
                        selectedModuleHolder.secondarySubtextTv.visibility = View.VISIBLE
                        selectedModuleHolder.secondarySubtextTv.text =
                            subtextFormattedList.get(1) ?: Html.fromHtml(Constants.HTML_DASH, Html.FROM_HTML_MODE_LEGACY)
                        // Once laid out, constrain any subtext wider than half the row so both fit side by side
                        selectedModuleHolder.itemView.post {
                            // Widths are read inside post because they are zero until layout. For
                            // example, with a 1000 px row and a 600 px primary, 600 >= 500, so the
                            // primary gets width 0 (match constraint) and ends at the secondary's
                            // start.
                            val parentWidth: Int = selectedModuleHolder.itemView.width

                            val primarySubTextWidth = selectedModuleHolder.primarySubtextTv.width
                            if (primarySubTextWidth >= parentWidth / 2) {
                                val param = selectedModuleHolder.primarySubtextTv.layoutParams as ConstraintLayout.LayoutParams
                                param.width = 0
                                selectedModuleHolder.primarySubtextTv.layoutParams = param
                                val constraintSet = ConstraintSet()
                                constraintSet.clone(selectedModuleHolder.subtextLayout)
                                constraintSet.connect(
                                    selectedModuleHolder.primarySubtextTv.id,
                                    ConstraintSet.END,
                                    selectedModuleHolder.secondarySubtextTv.id,
                                    ConstraintSet.START
                                )
                                constraintSet.applyTo(selectedModuleHolder.subtextLayout)
                                // The secondary width is checked only when the primary was over
                                // half; if it is also over half, it is constrained to the parent's
                                // end so that both share the row.
                                val secondSubTextWidth = selectedModuleHolder.secondarySubtextTv.width

                                if (secondSubTextWidth >= parentWidth / 2) {
                                    val param =
                                        selectedModuleHolder.secondarySubtextTv.layoutParams as ConstraintLayout.LayoutParams
                                    param.width = 0
                                    selectedModuleHolder.secondarySubtextTv.layoutParams = param
                                    val constraintSet = ConstraintSet()
                                    constraintSet.clone(selectedModuleHolder.subtextLayout)
                                    constraintSet.connect(
                                        selectedModuleHolder.secondarySubtextTv.id,
                                        ConstraintSet.END,
                                        ConstraintSet.PARENT_ID,
                                        ConstraintSet.END
                                    )
                                    constraintSet.applyTo(selectedModuleHolder.subtextLayout)
                                }
                            }
                        }
                    }
                    break
                }
            }
        }
        // Records without coordinates are dimmed and marked with an asterisk
        if (recordData.lat != null && recordData.lon != null) {
            selectedModuleHolder.mainTextLayout.alpha = 1F
            selectedModuleHolder.recordName.text = recordData.recordName
        } else {
            selectedModuleHolder.mainTextLayout.alpha = 0.5F
            selectedModuleHolder.recordName.text = recordData.recordName + " *"
        }

        // The listener captures this bind's recordData, so it acts on the record shown when the
        // row was last bound.
        selectedModuleHolder.recordLayout.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - recordLayout clicked --->")
            // Hides the keyboard before the dialog may close, so it does not stay open over the
            // map.
            AppUtil.hideKeyboard(selectedModuleHolder.recordLayout, stopSearchFragment!!.requireContext())
            if (recordData.lat != null && recordData.lon != null) {
                val bundle = Bundle()
                // Both ids are forced with !!, so a mappable record lacking either one throws here
                // instead of posting.
                bundle.putLong(Constants.REC_ID, recordData.recordID!!)
                bundle.putString(Constants.REC_NAME, recordData.recordName)
                bundle.putLong(Constants.MOD_ID, recordData.moduleId!!)
                // Events modules add extra data: start and end as Calendar objects, and start also
                // in seconds; each is added only when that datetime is present.
                if (MainPresenter.modulesMetaPresenter.getDefModuleId(stopSearchFragment?.selectedModuleId!!) == Constants.DEF_MOD_ID_EVENTS){
                    recordData.start_datetime?.let {
                        val eventStartTime =
                            DateTimeUtil.getCalenderInstance()
                        eventStartTime.setTime(
                            DateTimeUtil.parseDateString(
                                recordData.start_datetime,
                                Constants.API_DATETIME_FORMAT
                            )
                        )
                        bundle.putSerializable(Constants.EVENT_START_TIME_ARG, eventStartTime)
                        bundle.putLong(
                            Constants.EVENT_START_DATE_ARG,
                            DateTimeUtil.getSecondsFromCalender(eventStartTime))

                    }
                    recordData.end_datetime?.let {
                        val eventEndTime =
                            DateTimeUtil.getCalenderInstance()
                        eventEndTime.setTime(
                            DateTimeUtil.parseDateString(
                                recordData.end_datetime,
                                Constants.API_DATETIME_FORMAT
                            )
                        )
                            bundle.putSerializable(Constants.EVENT_END_TIME_ARG, eventEndTime)
                    }
                    // For routes other than scheduled ones, the meeting length in minutes is
                    // added. For example, 10:00 to 10:45 gives 2700 seconds, so 45; the integer
                    // division truncates, so 90 seconds gives 1.
                    if (stopSearchFragment?.routeType != Constants.SCHEDULED){
                        recordData.start_datetime?.let {
                            val eventStartTimeInSecs = DateTimeUtil.getSecondsFromDate(
                                it.toString(),
                                Constants.API_DATETIME_FORMAT
                            )
                            if (recordData.end_datetime != null) {
                                val eventEndTimeInSecs = DateTimeUtil.getSecondsFromDate(
                                    recordData.end_datetime.toString(),
                                    Constants.API_DATETIME_FORMAT
                                )
                                val secs = eventEndTimeInSecs - eventStartTimeInSecs
                                val minutes = (secs / 60).toInt()
                                bundle.putInt(Constants.MEETING_DURATION_MINS_ARG, minutes)
                            }
                        }
                    }
                }
                recordData.lat?.let { bundle.putDouble(Constants.LAT, it) }
                recordData.lon?.let { bundle.putDouble(Constants.LON, it) }
                bundle.putString(Constants.MODULE_NAME, stopSearchFragment!!.selectedModuleName!!)
                bundle.putString(Constants.ROUTE_TYPE_ARG, stopSearchFragment!!.routeType)
                // Every EventBus subscriber to Bundle receives the selection; the dialog closes
                // right after, and the bundle also carries the module name and route type.
                EventBus.getDefault().post(bundle)
                stopSearchFragment?.dismiss()
            }
            else {
                // Non-mappable records are not selected; the user only sees a warning toast.
                val modId = MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)
                val nonMappableRecordName = MainPresenter.modulesMetaPresenter.getModuleFor(modId)?.moduleSingularName as String
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED)
            }
        }

        selectedModuleHolder.infoIv.setOnClickListener {
            RouteIQLogger.log(4, RouteIQLogger.RIQ_ONCLICK, "<--- $TAG -  infoIv clicked --->")
            // A fresh details dialog is built on each tap, with this presenter as its dismiss
            // listener, and is registered on mainPresenter as the current details fragment.
            recordDetailsFragment = RIQRecordDetailsFragment(this)
            MainActivity.mainPresenter.detailsFragment = recordDetailsFragment
            waypointModuleId = recordData.moduleId
            waypointRecordId = recordData.recordID
            waypointRecordName = recordData.recordName
            // Fetches only while no fragment tagged RIQRecordDetailsFragment exists in the
            // activity, so repeated taps do not stack details dialogs.
            if (null == MainActivity.mainInstance.supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment") && recordDetailsFragment != null) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - fetchRecordDetails called --->")
                stopSearchFragment?.progress?.visibility = View.VISIBLE
                // Clicks stay disabled until fetchRecordDetailsSuccessCallback or
                // fetchRecordDetailsFailureCallback re-enables them with true.
                MainActivity.mainPresenter.toggleClickOnAPICall(false)
                // The result is delivered to this presenter's fetchRecordDetails callbacks; no
                // request is made when moduleId is null.
                recordData.moduleId?.let { dataRepository.fetchRecordDetails(this, recordData.recordID, it, Constants.RECORD_FETCH_TYPE_ENTITYDETAIL) }
            } else {
                RouteIQLogger.log(4, "RIQ_VIEW_ONCLICK", "  --->$TAG<---  infoIV setOnCLick() -->else")
            }
        }
    }
    /**
     * Undoes the loading state, resets selectedMarkerID to 0, and then shows the details using the
     * waypoint fields stored at tap time.
     */
    override fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String, String>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- $TAG - fetchRecordDetailsSuccessCallback called --->")
        stopSearchFragment?.progress?.visibility = View.GONE
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
        MainActivity.mainInstance.selectedMarkerID = 0L
        recordDetailsFragmentHandler(
            waypointModuleId,
            waypointRecordId,
            waypointRecordName,
            recordDetailsHashmap
        )
    }
    /**
     * Only restores the progress bar and clicks; the user gets no message and no dialog opens.
     */
    override fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, "<--- $TAG - fetchRecordDetailsFailureCallback called --->")
        stopSearchFragment?.progress?.visibility = View.GONE
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
    }

    /**
     * Builds the details arguments; a null name, module id or record id throws on its !! before
     * anything is shown.
     */
    private fun recordDetailsFragmentHandler(
        moduleId: Long?,
        recordId: Long?,
        recordName: String?,
        recordDetailsHashmap: LinkedHashMap<String, String>
    ) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG recordDetailsFragmentHandler called---> $recordId")

        val bundle = Bundle()
        bundle.putString(Constants.RECORD_NAME_KEY, recordName!!)
        bundle.putLong(Constants.MODULE_ID_KEY, moduleId!!)
        // The record id is stored under ROUTE_ID_KEY, and PREVIOUS_PAGE_TAG_KEY records
        // StopSearchFragment.TAG as the previous page.
        bundle.putLong(Constants.ROUTE_ID_KEY, recordId!!)
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.RECORDS)
        bundle.putString(Constants.PREVIOUS_PAGE_TAG_KEY, StopSearchFragment.TAG)

        bundle.putSerializable(
            Constants.RECORD_DETAILS_HASHMAP_ARG,
            recordDetailsHashmap
        )
        MainActivity.mainPresenter.detailsFragment = recordDetailsFragment
        recordDetailsFragment.isFromRecordsList = false
        recordDetailsFragment.setArguments(bundle)
        MainActivity.mainInstance.hideSwipeBtnAndExtendedFabsonMap()
        // Any exception from show, such as FragmentManager's IllegalStateException after state is
        // saved, is logged and not rethrown.
        try {
            val fragment = stopSearchFragment?.parentFragmentManager?.findFragmentByTag("RIQRecordDetailsFragment")
            // Skips show when the dialog is already visible, so a duplicate success callback does
            // not add it a second time.
            if (stopSearchFragment != null && !recordDetailsFragment.isVisible) {
                recordDetailsFragment.show(
                    stopSearchFragment!!.parentFragmentManager,
                    "RIQRecordDetailsFragment"
                )
            }
        } catch (e: Exception) {
            RouteIQLogger.log(4, "RIQ_EXCEPTION", "<--- $TAG - recordDetailsFragmentHandler > RIQRecordDetailsFragment > missing - $e --->")
        }
    }

    private fun getFirstLetters(recordName: String?): String {
        return recordName!!.take(2).uppercase(Locale.getDefault())
    }

    override fun createCustomModulesMenuViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RIQCustomModulesMenuHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.riq_modules_rv_items, parent, false)
        return RIQCustomModulesMenuHolder(view)
    }

    override fun bindCustomModulesMenuViewHolder(
        holder: RIQCustomModulesMenuHolder,
        position: Int
    ) {
        val customModuleId = (MainActivity.mainPresenter.customModulesMenuIDList[position] as Number).toLong()
        // Each chip is first given the default grey styling because holders are recycled; the
        // checks below then apply the highlight.
        try {
            holder.customModulesTextView.text =
                MainActivity.mainPresenter.customModulesMenuNameList[position]
            holder.customModulesLayout.isClickable =
                true
            holder.customModulesTextView.setTextColor(
                MainActivity.mainInstance.applicationContext.getColor(
                    R.color.riqGreyDarkText
                )
            )
            holder.customModulesLayout.background = MainActivity.mainInstance.applicationContext
                .getDrawable(R.drawable.riq_custom_modules_bg)
        } catch (e: Exception) {
            RouteIQLogger.log(4, "RIQ_EXCEPTION", "<--- $TAG - exception - $e ---> ")
        }
        try {
            // Only the first bind ever, while count is 0, takes moduleFromApi as the selected
            // position; count then rises on every bind, so later rebinds do not undo a user's tap.
            if (stopSearchFragment!!.moduleFromApi != null && count == 0) {
                currentSelectedPosition = stopSearchFragment!!.moduleFromApi!!
            }
        } catch (e: Exception) {
            RouteIQLogger.log(4, "RIQ_EXCEPTION", "<--- $TAG - exception - $e ---> ")
        }
        count++
        holder.customModulesLayout.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - customModulesLayout clicked --->")
            currentSelectedPosition = position
            holder.customModulesTextView.setTextColor(
                MainActivity.mainInstance.applicationContext.getColor(
                    R.color.riqBlueHighlight
                )
            )
            holder.customModulesLayout.background = MainActivity.mainInstance.applicationContext
                .getDrawable(R.drawable.riq_rounded_corner_stroke)
            stopSearchFragment?.horizontalRecyclerView?.adapter?.notifyDataSetChanged()
            stopSearchFragment?.selectedModuleId =
                MainActivity.mainPresenter.customModulesMenuIDList[position]
            stopSearchFragment?.selectedModuleName =
                MainActivity.mainPresenter.customModulesMenuNameList[position]
            // Passing false clears the text without submitting, so no search is sent for the empty
            // query.
            stopSearchFragment?.inputSearch!!.setQuery("", false)
            stopSearchFragment?.selectedModulesRecyclerView?.visibility = View.GONE
            stopSearchFragment?.inputSearch!!.queryHint =
                RIQStringsConstants.instance.SEARCH +
                        " " + MainActivity.mainPresenter.customModulesMenuNameList[position]
                    .toString()

            updateSelectedModuleSubtextFieldObjectsList(stopSearchFragment?.selectedModuleId)
        }

        // The selected chip gets the blue stroke; for scheduled routes every other chip gets the
        // grey styling explicitly, and for other routes it keeps the grey set at the top of this
        // method.
        if (currentSelectedPosition == position) {
            holder.customModulesTextView.setTextColor(
                MainActivity.mainInstance.applicationContext.getColor(
                    R.color.riqBlueHighlight
                )
            )
            holder.customModulesLayout.background = MainActivity.mainInstance.applicationContext
                .getDrawable(R.drawable.riq_rounded_corner_stroke)
        } else if (stopSearchFragment!!.routeType == Constants.SCHEDULED) {
            holder.customModulesTextView.setTextColor(
                MainActivity.mainInstance.applicationContext.getColor(
                    R.color.riqGreyDarkText
                )
            )
            holder.customModulesLayout.background = MainActivity.mainInstance.applicationContext
                .getDrawable(R.drawable.riq_custom_modules_bg)
        }
    }

    /**
     * The count comes from the names list, while taps index customModulesMenuIDList by the same
     * position, so both lists must be the same length.
     */
    override fun getCustomModulesCount(): Int {
        return MainActivity.mainPresenter.customModulesMenuNameList.size
    }

    override fun searchHistoryViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RIQSearchHistoryHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.riq_search_history_items, parent, false)
        return RIQSearchHistoryHolder(view)
    }

    override fun searchHistoryBindViewHolder(holder: RIQSearchHistoryHolder, position: Int) {
        try {
            holder.searchHistoryTextView.text = waypointSearchHistoryItems!![position]
            holder.searchHistoryLayout.setOnClickListener {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - searchHistoryLayout clicked --->")
                // Passing true submits the query, so the fragment's query listener runs the search
                // for the tapped history text.
                stopSearchFragment?.inputSearch!!.setQuery(waypointSearchHistoryItems!![position], true)
                MainActivity.paginationRelativeLayout?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            RouteIQLogger.log(4, "RIQ_EXCEPTION", "<--- $TAG - exception - $e ---> ")
        }
    }

    override fun getSearchHistoryItemsCount(): Int {
        // The history row count comes from the fragment's waypointSearchList, not from
        // waypointSearchHistoryItems, which supplies the texts.
        return stopSearchFragment?.waypointSearchList!!.size
    }

    /**
     * Needs at least two characters: "a" does nothing, while "ab" searches. A new text goes to the
     * front of the history, but only if it is not already present, and the whole list is saved as
     * its toString, for example "[ab, xy]". The module is saved too, and results come back to
     * recordsSearchSuccessCallBack or recordsSearchFailureCallBack.
     */
    fun searchRecords() {
        if (stopSearchFragment?.inputSearch!!.query != null) {
            val enteredText = stopSearchFragment?.inputSearch!!.query.toString()
            if (enteredText.length >= 2) {
                if (!(stopSearchFragment?.waypointSearchList!!.contains(enteredText))) {
                    stopSearchFragment?.waypointSearchList!!.add(0, enteredText)
                    SharedPrefUtil.put(Constants.SEARCH_HISTORY_OTHER_MODULES, stopSearchFragment?.waypointSearchList.toString())

                }
                SharedPrefUtil.put(Constants.LAST_SEARCHED_MODULE_IN_PREF, stopSearchFragment?.selectedModuleId!!)
                stopSearchFragment?.progress?.visibility = View.VISIBLE
                dataRepository.searchRecordsWithAddress(
                    this,
                    stopSearchFragment?.selectedModuleId!!,
                    enteredText, addressInfo = true, fromIndex = Constants.FROM_INDEX_COUNT, toIndex = Constants.SEARCH_API_TO_INDEX_COUNT
                )
            }
        }
    }

    /**
     * If the query was emptied while the request was pending, history is shown instead of stale
     * results. Otherwise the listing is replaced with a copy of the results, or the empty state is
     * shown when none came back.
     */
    override fun recordsSearchSuccessCallBack(paginationTokenInfo_recordsListing: Pair<PaginationTokenInfo, ArrayList<Records>>) {
        val recordsList = paginationTokenInfo_recordsListing.second
        if (stopSearchFragment?.inputSearch!!.query.length > 0) {
            stopSearchFragment?.progress?.visibility = View.INVISIBLE
            stopSearchFragment?.noDataLayout?.visibility = View.GONE
            stopSearchFragment?.recordsListing?.clear()
            stopSearchFragment?.selectedModulesRecyclerView?.visibility =  View.VISIBLE
            if (recordsList.isNotEmpty()) {
                stopSearchFragment?.selectedModulesRecyclerView?.visibility =  View.VISIBLE
                stopSearchFragment?.recordsListing?.clear()
                stopSearchFragment?.recordsListing = ArrayList(recordsList)
                stopSearchFragment?.selectedModulesRecyclerView!!.adapter?.notifyDataSetChanged()
            } else {
                stopSearchFragment?.showNoData()
            }
        } else {
            stopSearchFragment?.showHistoryView()
        }
    }

    /**
     * An error leads to the empty state only while there is still a query; with an empty query,
     * nothing is changed.
     */
    override fun recordsSearchFailureCallBack(apiErrorCode: ApiErrorCodes) {
        if (stopSearchFragment?.inputSearch!!.query.length > 0) {
            RouteIQLogger.log(
                0, StopSearchFragment.TAG,
                "<--- recordsSearchFailureCallBack() > apiErrorCode: " +
                        "$apiErrorCode --->"
            )
            stopSearchFragment?.showNoData()
        }
    }

    /**
     * Looks up the module's secondary field API names and converts them to FieldsMeta. When the
     * module or that list is missing, the previous entries are kept.
     */
    fun updateSelectedModuleSubtextFieldObjectsList(selectedModuleId: Long?) {
        val selectedModuleData = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleId)
        val recordsSecondaryFieldsList = selectedModuleData?.recordsSecondaryFieldsArrayList
        if (null != recordsSecondaryFieldsList) {
            selectedModuleSubtextFieldObjectList.clear()
            selectedModuleSubtextFieldObjectList.addAll(
                MainPresenter.fieldsMetaPresenter
                    .getFieldObjectsListFromFieldApiNamesList(
                        selectedModuleData,
                        recordsSecondaryFieldsList
                    )
            )
        }
    }
    /**
     * A changed location can turn a dimmed, unselectable row into a mappable one, so the current
     * query is searched again to refresh the rows.
     */
    override fun onDetailsDialogDismissed(isLocationUpdated: Boolean, recordLat: Double?, recordLon: Double?) {
        if (isLocationUpdated) {
            searchRecords()
        }
    }
}
