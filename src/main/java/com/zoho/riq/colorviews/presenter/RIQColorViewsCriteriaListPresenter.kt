/*
 * Drives the rows of a color-view criteria list and keeps the records listing and map markers in
 * step with which criteria are checked. onCreateViewHolder and onBindViewHolder build each row
 * from a list of criteria ids, reading criteria objects, record lists and the current selection
 * from MainActivity.colorViewsController. Tapping a row calls addCheckedCriteriaRecords or
 * removeUncheckedCriteriaRecords. These update selectedCriteriaIdList, the fragment's select-all
 * checkbox, the listing for the current mode (near me, nearby or default) and the map markers,
 * then reload the list fragment. Any existing record selection is cleared before the listing
 * changes.
 */
package com.zoho.riq.colorviews.presenter

import android.graphics.Bitmap
import android.graphics.Color
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zoho.riq.R
import com.zoho.riq.colorviews.adapter.RIQCriteriaListViewHolder
import com.zoho.riq.colorviews.model.ColorViewCriteria
import com.zoho.riq.colorviews.view.RIQColorViewsCriteriaListFragment
import com.zoho.riq.data.DataParser
import com.zoho.riq.databinding.RiqColorviewCriteriaItemBinding
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.OnBitmapLoadedListener
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.UserImageUtil

/**
 * Keeps the fragment only to reach its select-all checkbox through the binding; the criteria,
 * listing and map state are read from MainActivity's shared fields.
 */
class RIQColorViewsCriteriaListPresenter(
    private val criteriaListFragment: RIQColorViewsCriteriaListFragment) {

    /**
     * Read by removeMarkersFromMap to skip the camera refit; a row tap always resets it to false,
     * and it is public so other callers can set it before a bulk removal.
     */
    var isFromSelectAll = false
    /**
     * Built once from MainActivity.zmapMap when the presenter is constructed, so marker removal
     * goes to the map instance that existed at that time.
     */
    private val mapUtil = MapUtil(MainActivity.zmapMap)

    /**
     * attachToParent is false, so the inflated row is not added to parent here; the list that owns
     * the holder attaches it.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQCriteriaListViewHolder {
        val layoutInflator = LayoutInflater.from(parent.context)
        val criteriaItemBinding = RiqColorviewCriteriaItemBinding.inflate(
            layoutInflator,
            parent,
            false
        )
        val criteriaViewHolder =
            RIQCriteriaListViewHolder(criteriaItemBinding)
        return criteriaViewHolder
    }

    fun onBindViewHolder(
        holder: RIQCriteriaListViewHolder,
        position: Int,
        recordBasedCriteriaIdList: ArrayList<String>
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - onBindViewHolder called --->"
        )
        // Any id other than OTHERS_CRITERIA_ID must be a key in criteriaIdVsCriteriaObject, or the
        // !! below throws NullPointerException.
        val criteriaId = recordBasedCriteriaIdList[position]
        var criteria: ColorViewCriteria
        // The "others" row has no entry in criteriaIdVsCriteriaObject, so it is built here.
        // position equal to the list size places it after every real criterion.
        if (criteriaId == Constants.OTHERS_CRITERIA_ID) {
            criteria = ColorViewCriteria(
                criteriaID = Constants.OTHERS_CRITERIA_ID,
                displayName = RIQStringsConstants.instance.OTHERS,
                value = RIQStringsConstants.instance.OTHERS,
                colorCode = Constants.RIQ_BLUE_HIGHLIGHT,
                position = recordBasedCriteriaIdList.size, comparator = null, userInfo = null
            )
        } else {
            criteria =
                MainActivity.colorViewsController.criteriaIdVsCriteriaObject[criteriaId]!!
        }
        // The others row carries a null userInfo, so it gets whatever the parser returns for null.
        val photoUrl = DataParser.getPhotoUrlFromUserInfoJson(criteria.userInfo)
        holder.criteriaItemBinding.criteriaTv.text = getFormattedDisplayName(
            criteria,
            MainActivity.colorViewsController.selectedColorView?.fieldObject?.dataType
        )
        // A null comparator becomes "", which reaches the helper's final branch and clears both
        // texts, so a recycled row does not keep an old prefix or suffix.
        val comparator = criteria.comparator ?: ""
        val prefixTitle = holder.criteriaItemBinding.criteriaPrefixTv
        val suffixTitle = holder.criteriaItemBinding.criteriaSuffixTv
        handleCriteriaNamePrefixAndSuffixBasedOnComparator(comparator, prefixTitle, suffixTitle)
        // The image is cleared and the tag set to criteriaId before the asynchronous load, so a
        // late bitmap for a holder that has since been rebound to another criterion fails the tag
        // check in onBitmapLoaded and is dropped.
        if (MainActivity.colorViewsController.selectedColorView?.fieldObject?.dataType == Constants.OWNER_LOOKUP && photoUrl != null) {
            holder.criteriaItemBinding.userImageIv.visibility = View.VISIBLE
            holder.criteriaItemBinding.userImageIv.setImageDrawable(null)
            holder.criteriaItemBinding.userImageIv.tag = criteriaId
            UserImageUtil.setBitmapImage(
                url = photoUrl,
                3f,
                Color.parseColor(Constants.USER_IMAGE_BG_COLOR_GREY),
                object : OnBitmapLoadedListener {
                    override fun onBitmapLoaded(bitmap: Bitmap) {
                        if (holder.criteriaItemBinding.userImageIv.tag == criteriaId) {
                            holder.criteriaItemBinding.userImageIv.setImageBitmap(bitmap)
                        }
                    }

                    override fun onBitmapLoadError() {
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_API_FAIL,
                            "<--- $TAG - user photo load failed --->"
                        )
                    }
                })
        } else {
            // Resetting the tag to null also makes any load still pending from an earlier binding
            // fail its tag check.
            holder.criteriaItemBinding.userImageIv.visibility = View.GONE
            holder.criteriaItemBinding.userImageIv.tag = null
        }
        // Shows the record count for this id, e.g. "(4)"; an id with no entry gives a null size,
        // which the string concatenation prints as null.
        holder.criteriaItemBinding.criteriaColorviewCountTv.text =
            "(" + (MainActivity.colorViewsController.criteriaIdVsRecordsList[criteriaId] as ArrayList<*>?)?.size + ")"
        // Color.parseColor throws IllegalArgumentException if colorCode is not a parseable color
        // string.
        holder.criteriaItemBinding.criteriaCheckbox.buttonTintList =
            ColorStateList.valueOf(Color.parseColor(criteria.colorCode))
        // The checked state comes from the shared selection rather than from the view, so recycled
        // rows show the right state.
        holder.criteriaItemBinding.criteriaCheckbox.isChecked =
            MainActivity.colorViewsController.selectedCriteriaIdList.contains(criteria.criteriaID)
        // Each tap flips the checkbox and sends a one-element set, so the add and remove paths
        // handle a single criterion the same way as a bulk set.
        holder.criteriaItemBinding.criteriaLayout.setOnClickListener {
            isFromSelectAll = false
            if (!holder.criteriaItemBinding.criteriaCheckbox.isChecked) {
                holder.criteriaItemBinding.criteriaCheckbox.isChecked = true
                addCheckedCriteriaRecords(mutableSetOf(criteriaId))
            } else {
                holder.criteriaItemBinding.criteriaCheckbox.isChecked = false
                removeUncheckedCriteriaRecords(mutableSetOf(criteriaId))
            }
        }
        // Built from the texts already set above, so this must stay after them; a CONTAINS
        // criterion named "abc" gives the tooltip "*abc*".
        holder.criteriaItemBinding.criteriaLayout.tooltipText =
            "" + holder.criteriaItemBinding.criteriaPrefixTv.text +
                    holder.criteriaItemBinding.criteriaTv.text +
                    holder.criteriaItemBinding.criteriaSuffixTv.text
    }

    fun getItemCount(recordBasedCriteriaIdList: ArrayList<String>): Int {
        return recordBasedCriteriaIdList.size
    }

    /**
     * Removes the ids from the selection, gathers their records, strips them from the active
     * listing and the map, then reloads the list fragment. The select-all box keeps the plain
     * drawable and stays checked while at least one criterion remains selected.
     */
    fun removeUncheckedCriteriaRecords(criteriaIdList: Set<String>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - removeUncheckedCriteriaRecords called")
        MainActivity.colorViewsController.selectedCriteriaIdList.removeAll(criteriaIdList.toSet())
        if (MainActivity.colorViewsController.selectedCriteriaIdList.isEmpty()) {
            criteriaListFragment.binding.criteriaSelectAllCheckbox.apply {
                setButtonDrawable(R.drawable.checkbox)
                isChecked = false
            }
        } else {
            criteriaListFragment.binding.criteriaSelectAllCheckbox.apply {
                setButtonDrawable(R.drawable.checkbox)
                isChecked = true
            }
        }
        // Clears any record or lasso selection first, so it does not point at records that are
        // about to leave the listing.
        if (MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
            clearRecordSelection()
        }
        val recordsList = ArrayList<Records>()
        // Each id must have an entry in criteriaIdVsRecordsList, or the !! throws.
        for (recordID in criteriaIdList) {
            recordsList.addAll(MainActivity.colorViewsController.criteriaIdVsRecordsList[recordID]!!)
        }
        removeRecordsFromListing(recordsList)
        removeMarkersFromMap(recordsList)
        // Either mode flag shows the near-me list; otherwise the default list is reloaded.
        if (MainActivity.isNearMe || MainActivity.isNearby) {
            MainActivity.mainPresenter.showNearMeListFragment()
        } else {
            MainActivity.mainPresenter.loadingListFragment()
        }
    }

    /**
     * Adds the ids to the selection, appends their records to the listing for the current mode,
     * adds their markers and refits the map. Example: with 3 ids in recordBasedCriteriaIdList,
     * checking the third makes both sizes 3, so the all-selected drawable shows; at 2 of 3 the
     * plain drawable shows, still checked.
     */
    fun addCheckedCriteriaRecords(criteriaIdList: Set<String>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - addCheckedCriteriaRecords called - criteriaIdList size: ${criteriaIdList.size}")
        MainActivity.colorViewsController.selectedCriteriaIdList.addAll(criteriaIdList)
        if (MainActivity.colorViewsController.selectedCriteriaIdList.size == MainActivity.colorViewsController.recordBasedCriteriaIdList.size) {
            criteriaListFragment.binding.criteriaSelectAllCheckbox.apply {
                setButtonDrawable(R.drawable.checkbox_all_selected)
                isChecked = true
            }
        } else {
            criteriaListFragment.binding.criteriaSelectAllCheckbox.apply {
                setButtonDrawable(R.drawable.checkbox)
                isChecked = true
            }
        }
        if (MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
            clearRecordSelection()
        }
        val recordsList = ArrayList<Records>()
        for (recordID in criteriaIdList) {
            recordsList.addAll(MainActivity.colorViewsController.criteriaIdVsRecordsList[recordID]!!)
        }
        // The mode flags are tested in the same order as in removeRecordsFromListing, so both
        // paths act on the same listing.
        if (MainActivity.isNearMe) {
            MainActivity.mainPresenter.nearme_recordsListing.addAll(recordsList)
            // Reordering after the append keeps the new records in colorviewRecords order instead
            // of at the end.
            reorderRecordsListing(MainActivity.mainPresenter.nearme_recordsListing)
        } else if (MainActivity.isNearby) {
            MainActivity.mainPresenter.nearby_recordsListing.addAll(recordsList)
            reorderRecordsListing(MainActivity.mainPresenter.nearby_recordsListing)
        } else {
            MainActivity.mainPresenter.recordsListing.addAll(recordsList)
            reorderRecordsListing(MainActivity.mainPresenter.recordsListing)
        }
        MainActivity.colorViewsController.loadColorviewMarkers(recordsList, false)
        // The refit covers every color-view marker, not only the ones just added.
        MainActivity.mainInstance.fitToMarkersBasedOnState(MainActivity.colorViewsController.colorviewMarkers)
        // Chooses the fragment by nearme_clicked, whereas the remove path checks isNearMe and
        // isNearby.
        if (MainActivity.mainInstance.nearme_clicked == true) {
            MainActivity.mainPresenter.showNearMeListFragment()
        } else {
            MainActivity.mainPresenter.loadingListFragment()
        }
    }

    /**
     * Marker ids are built as "<mainMenuItemID>_<recordID>", e.g. menu item 5 and record 42 give
     * "5_42". Matching markers are dropped from colorviewMarkers and from the map, then the camera
     * is refit to what remains unless isFromSelectAll is set.
     */
    private fun removeMarkersFromMap(recordsList: ArrayList<Records>) {
        val selectedModMenuItem = MainPresenter.selectedModMenuItem
        val markerIDList: ArrayList<String> = ArrayList()
        for (record in recordsList) {
            markerIDList.add("${selectedModMenuItem.mainMenuItemID}_${record.recordID}")
        }
        MainActivity.colorViewsController.colorviewMarkers.removeIf { markerIDList.contains(it.markerId) }
        mapUtil.removeMarkers(markerIDList)
        if (!isFromSelectAll) {
            MainActivity.mainInstance.fitToMarkersBasedOnState(MainActivity.colorViewsController.colorviewMarkers)
        }
    }

    /**
     * Matching uses the records' equals through contains, so each listing entry is checked against
     * the whole removal list.
     */
    private fun removeRecordsFromListing(recordsList: java.util.ArrayList<Records>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - removeRecordsFromListing called - recordsList size: ${recordsList.size} --->")
        if(MainActivity.isNearMe){
            MainActivity.mainPresenter.nearme_recordsListing.removeIf { recordsList.contains(it) }
        } else if(MainActivity.isNearby){
            MainActivity.mainPresenter.nearby_recordsListing.removeIf { recordsList.contains(it) }
        } else {
            MainActivity.mainPresenter.recordsListing.removeIf { recordsList.contains(it) }
        }
    }

    /**
     * Builds the row label from the criterion's displayName and comparator. GREATER_THAN and
     * LESS_THAN only format dates, because the symbol goes in the prefix view. EQUAL adds "= " for
     * numeric and currency types, and adds "= " plus a formatted date for date types unless value
     * is in DYNAMIC_COLOR_VIEW_CRITERIA_SET. The relative and before/after comparators prepend a
     * localized phrase, and any other comparator returns displayName unchanged.
     */
    private fun getFormattedDisplayName(criteria: ColorViewCriteria, datatype: String?): String? {
        var previewValue = criteria.displayName
        val comparator = criteria.comparator
        if (comparator == Constants.GREATER_THAN) {
            return (if (datatype == Constants.DATETIME || datatype == Constants.DATE) {
                formatDateAndDateTime(
                    previewValue,
                    datatype
                )
            } else {
                previewValue
            }).toString()
        } else if (comparator == Constants.LESS_THAN) {
            return (if (datatype == Constants.DATETIME || datatype == Constants.DATE) {
                formatDateAndDateTime(
                    previewValue,
                    datatype
                )
            } else {
                previewValue
            }).toString()
        } else if (comparator == Constants.EQUAL) {
            if (datatype == Constants.INTEGER || datatype == Constants.DOUBLE || datatype == Constants.REC_CURRENCY) {
                previewValue = "= $previewValue"
            }
            if (datatype == Constants.DATETIME || datatype == Constants.DATE) {
                if (!Constants.DYNAMIC_COLOR_VIEW_CRITERIA_SET.contains(criteria.value)) {
                    previewValue = "= " + formatDateAndDateTime(previewValue, datatype)
                }
            }
        } else if (comparator == Constants.BETWEEN) {
            // BETWEEN values hold both bounds joined by "~"; for a numeric field "10~20" becomes
            // "10 - 20". A value without "~" makes get(1) throw IndexOutOfBoundsException.
            val rangeDetailsList: List<String>? = previewValue?.split("~")
            previewValue = if (datatype == Constants.DATETIME) {
                val datetime1 = DateTimeUtil.formatAnyDateTime(
                    rangeDetailsList?.get(0) ?: "",
                    Constants.DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_XXX,
                    Constants.DATETIME_OUTPUT_FORMAT_D_MMM_YYYY_HH_MM_A
                )
                val datetime2 = DateTimeUtil.formatAnyDateTime(
                    rangeDetailsList?.get(1) ?: "",
                    Constants.DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_XXX,
                    Constants.DATETIME_OUTPUT_FORMAT_D_MMM_YYYY_HH_MM_A
                )
                "$datetime1 - $datetime2"
            } else if (datatype == Constants.DATE) {
                val date1 = DateTimeUtil.formatAnyDateTime(
                    rangeDetailsList?.get(0) ?: "",
                    Constants.DATE_INPUT_FORMAT_YYYY_MM_DD,
                    Constants.DATE_OUTPUT_FORMAT_DD_MMM_YYYY
                )
                val date2 = DateTimeUtil.formatAnyDateTime(
                    rangeDetailsList?.get(1) ?: "",
                    Constants.DATE_INPUT_FORMAT_YYYY_MM_DD,
                    Constants.DATE_OUTPUT_FORMAT_DD_MMM_YYYY
                )
                "$date1 - $date2"
            } else {
                "${rangeDetailsList?.get(0)} - ${rangeDetailsList?.get(1)}"
            }
        } else if (comparator == Constants.IN_LAST) {
            return RIQStringsConstants.instance.IN_THE_LAST + " " + previewValue
        } else if (comparator == Constants.IN_NEXT) {
            return RIQStringsConstants.instance.IN_THE_NEXT + " " + previewValue
        } else if (comparator == Constants.AFTER) {
            return RIQStringsConstants.instance.AFTER + " " + previewValue
        } else if (comparator == Constants.BEFORE) {
            return RIQStringsConstants.instance.BEFORE + " " + previewValue
        }
        return previewValue
    }

    /**
     * A null or blank input gives "". Datatypes other than DATE and DATETIME, and any formatting
     * exception, return the input unchanged.
     */
    private fun formatDateAndDateTime(displayName: String?, datatype: String?): String {
        if (displayName.isNullOrBlank()) return ""
        var formatedDataTime: String = displayName
        try {
            if (datatype == Constants.DATETIME) {
                formatedDataTime = DateTimeUtil.formatAnyDateTime(
                    formatedDataTime,
                    Constants.DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_XXX,
                    Constants.DATETIME_OUTPUT_FORMAT_D_MMM_YYYY_HH_MM_A
                )
            } else if (datatype == Constants.DATE) {
                formatedDataTime = DateTimeUtil.formatAnyDateTime(
                    formatedDataTime,
                    Constants.DATE_INPUT_FORMAT_YYYY_MM_DD,
                    Constants.DATE_OUTPUT_FORMAT_DD_MMM_YYYY
                )
            }
        } catch (e: Exception) {
        }
        return formatedDataTime
    }

    /**
     * Every branch sets both views, so a recycled row never keeps the previous criterion's
     * symbols.
     */
    private fun handleCriteriaNamePrefixAndSuffixBasedOnComparator(
        criteriaComparator: String,
        prefixTv: TextView,
        suffixTv: TextView
    ) {
        if (criteriaComparator == Constants.CONTAINS) {
            prefixTv.text = "*"
            suffixTv.text = "*"
        } else if (criteriaComparator == Constants.STARTS_WITH) {
            prefixTv.text = "*"
            suffixTv.text = ""
        } else if (criteriaComparator == Constants.ENDS_WITH) {
            suffixTv.text = "*"
            prefixTv.text = ""
        } else if (criteriaComparator == Constants.GREATER_THAN) {
            prefixTv.text = "> "
            suffixTv.text = ""
        } else if (criteriaComparator == Constants.LESS_THAN) {
            prefixTv.text = "< "
            suffixTv.text = ""
        } else {
            prefixTv.text = ""
            suffixTv.text = ""
        }
    }

    // Puts the listing back into the order of the color view records
    private fun reorderRecordsListing(recordsListing: ArrayList<Records>) {
        // Records in the listing that are absent from colorviewRecords are dropped; e.g.
        // colorviewRecords [A, B, C] and listing [C, X, A] give [A, C].
        val reorderedRecords = ArrayList<Records>()
        for (record in MainActivity.colorViewsController.colorviewRecords) {
            if (recordsListing.contains(record)) {
                reorderedRecords.add(record)
            }
        }
        // Cleared and refilled in place, so the list object held by mainPresenter is updated
        // rather than replaced.
        recordsListing.clear()
        recordsListing.addAll(reorderedRecords)
    }

    /**
     * Resets every kind of record selection: the records presenter's selection, the select-all
     * button state and markers, the lasso flag and the drawn shape.
     */
    private fun clearRecordSelection() {
        val listFragment = MainActivity.mainPresenter.listFragment
        listFragment?.riqRecordsPresenter?.clearSelection()

        MainActivity.mainInstance.interChangeSelectAllFabColors(false)
        MainActivity.mainInstance.isSelectAllBtnClicked = false
        // The select-all markers are removed only while selectedRecordsArrayList is still
        // non-empty, so this check must come before that list is cleared below.
        if (MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
            MainActivity.zmapMap.removeMarkers(Constants.SELECT_ALL_MARKERS_LIST)
        }
        MainActivity.mainInstance.selectedMarkersFromSelectallBtn.clear()
        MainActivity.lassoPresenter.isLasso = false
        MainActivity.mainInstance.selectedRecordsArrayList.clear()
        MainActivity.lassoPresenter.removeDrawnShapeFromZmap()
    }

    companion object {
        /**
         * Prefixed to every log message this presenter writes.
         */
        const val TAG = "RIQColorViewsCriteriaListPresenter"
    }
}
