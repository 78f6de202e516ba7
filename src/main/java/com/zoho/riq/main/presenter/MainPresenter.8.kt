package com.zoho.riq.main.presenter

import android.content.res.ColorStateList
import androidx.recyclerview.widget.RecyclerView
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.R
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.PaginationViewHolder
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.interactor.PaginationScrollListener
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RouteIQLogger

class MainPresenter(private var mainActivity: MainActivity) : MainPresenterView, PortalsPresenter.CallBack,
    ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack, DataSource.GetSampleDataAddCallback,
    DataSource.GetNearMeRecordsWithRadiusCallBack, DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack, DataSource.GetDistanceUnitCallBack,
    DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack, DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback, DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener,
    DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback {

    private var isCountFetch: Boolean = false
    private var lastSelectedPagePosition: Int = 0
    private var TAG: String = ""

    private var recordsPerPage: Int = Constants.RECORDS_PER_PAGE_COUNT
    private val diaryRecordsPerPage: Int = Constants.DIARY_RECORDS_PER_PAGE_COUNT
    private var selectedPageRecordsRangeFrom: Int = 0
    private var selectedPageRecordsRangeTo: Int = 0
    /**
     * The selected page is identified by its label text, not its position. Both binding and
     * addNewRanges find it by string equality.
     */
    private var selectedPageRecordsRangeText: String = ""
    private var paginationTextArrayList: ArrayList<String> = arrayListOf<String>()
    private var paginationTokenInfo: PaginationTokenInfo? = null
    private var firstFetch: Boolean = false
    private var selectedPaginationViewHolder: PaginationViewHolder? = null
    private var isPaginationClickEnabled: Boolean = false

    // Pagination bar: binding and coloring its holders, building and trimming the
    // page range labels, and keeping the pagination adapter and scroll listener in sync.
    @Override
    override fun bindPaginationViewHolder(holder: PaginationViewHolder, position: Int) {
        var paginationText = paginationTextArrayList[position]
        // Labels longer than 8 characters use a smaller text size so they fit the card.
        if(paginationText.length > 8) holder.paginationTextView?.setTextSize(10f) else holder.paginationTextView?.setTextSize(12f)
        holder.paginationTextView?.text = paginationText
        // A label containing "1 - 0" or "0 - 0" means an empty range. The whole label list is then
        // cleared instead of being bound.
        if (!paginationTextArrayList[position].contains("1 - 0") && !paginationTextArrayList[position].contains("0 - 0")) {
            if (position == 0) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - bindPaginationViewHolder margin if first item > ${paginationTextArrayList[position]}--->")
                val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
                lp.marginEnd = mainActivity.resources.getDimension(R.dimen._3sdp).toInt()
                lp.marginStart = mainActivity.resources.getDimension(R.dimen._12sdp).toInt()
                holder.itemView.layoutParams = lp
            } else if (position == paginationTextArrayList.count() - 1) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - bindPaginationViewHolder margin else if last item > ${paginationTextArrayList[position]}--->")
                val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
                lp.marginStart = mainActivity.resources.getDimension(R.dimen._3sdp).toInt()
                // The end margin of the last label is half the bar width minus half the item
                // width. This lets the label scroll to the centre.
                lp.marginEnd = (mainActivity.paginationRecyclerView!!.width / 2) - (holder.itemView.width / 2)
                holder.itemView.layoutParams = lp
            }
            else {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - bindPaginationViewHolder margin else others > ${paginationTextArrayList[position]}--->")
                val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
                lp.marginStart = mainActivity.resources.getDimension(R.dimen._3sdp).toInt()
                lp.marginEnd = mainActivity.resources.getDimension(R.dimen._3sdp).toInt()
                holder.itemView.layoutParams = lp
            }

            if (paginationTextArrayList[position] == selectedPageRecordsRangeText) {
                paginationHolderColorInversion(holder)
            } else {
                paginationHolderDefaultColor(holder)
            }
            holder.itemView.setOnClickListener {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - holder.itemView clicked --->")
                if (isPaginationClickEnabled) {
                    if (selectedPageRecordsRangeText != paginationTextArrayList[position]) {
                        val valuesFromPaginationRange = DataParser.getFromAndToIndexFromPaginationRangeText(paginationTextArrayList[position])
                        selectedPageRecordsRangeFrom = valuesFromPaginationRange[0]
                        selectedPageRecordsRangeTo = valuesFromPaginationRange[1]
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - bindPaginationViewHolder OnClick > ${paginationTextArrayList[position]}--->")
                        paginationHolderColorInversion(holder)
                        // The record selection is cleared whenever a different page is chosen.
                        MainActivity.mainInstance.selectedRecordsArrayList.clear()
                        val layoutManager = mainActivity.riqPaginationLayoutManager
                        if (layoutManager == null || layoutManager.findFirstCompletelyVisibleItemPosition() != position) {
                            // The offset centres the tapped label in the bar. The scroll is
                            // skipped when the label is already the first fully visible item.
                            mainActivity.riqPaginationLayoutManager?.scrollToPositionWithOffset(
                                /* position = */ position,
                                /* offset = */ (mainActivity.paginationRecyclerView!!.width / 2) - (holder as PaginationViewHolder).itemView.width / 2
                            )
                        }
                        // Routes and diary refetch without page tokens.
                        if (isSelectedModuleRoutes() == true || isSelectedModuleDiary() == true) {
                            fetchRecordsForAllRecordFetchTypes()
                            return@setOnClickListener
                        }
                        if (paginationTokenInfo == null) {
                            fetchRecordsForAllRecordFetchTypes()
                            return@setOnClickListener
                        }
                        // The page tokens are reused only while their expiry lies in the future. A
                        // missing expiry, or a date that parses to null (taken as 0), restarts
                        // from the first page.
                        if ((paginationTokenInfo?.pageTokenExpiry == null) || ((paginationTokenInfo?.pageTokenExpiry?.let {
                                DateTimeUtil.getMillisecondsFromDate(
                                    it,
                                    Constants.DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_XXX
                                )
                            } ?: 0L) <= System.currentTimeMillis())
                        ) {
                            loadFirstPage()
                            return@setOnClickListener
                        } else {
                            // Tokens only reach the adjacent pages. Moving right uses
                            // nextPageToken and moving left uses previousPageToken.
                            // lastSelectedPagePosition is updated only on this token path.
                            if (lastSelectedPagePosition < position) {
                                fetchRecordsForAllRecordFetchTypes(
                                    nextPageToken = paginationTokenInfo?.nextPageToken
                                )
                            } else if (lastSelectedPagePosition > position) {
                                fetchRecordsForAllRecordFetchTypes(
                                    previousPageToken = paginationTokenInfo?.previousPageToken
                                )
                            }
                            lastSelectedPagePosition = position
                        }
                    } else {
                        // Tapping the page that is already selected opens the records-per-page
                        // choice, except in the diary.
                        if (selectedPageRecordsRangeText == paginationTextArrayList[position] && !MainActivity.isDiary) {
                            showRecordsPerPageSelectionDialog()
                        }
                    }
                }
            }
        }else{
            paginationTextArrayList.clear()
        }
    }

    private fun loadFirstPage() {
        resetRangeCount()
        fetchRecordsForAllRecordFetchTypes()
        lastSelectedPagePosition = 0
    }

    @Override
    override fun getRangeCount(): Int {
        return paginationTextArrayList.size
    }

    /**
     * Only one holder is highlighted at a time, so the previous holder is reset first. Both states
     * use a white background, so selection shows only through the text colour.
     */
    fun paginationHolderColorInversion(holder: PaginationViewHolder) {
        if (selectedPaginationViewHolder != null) {
            paginationHolderDefaultColor(selectedPaginationViewHolder!!)
        }
        selectedPaginationViewHolder = holder
        selectedPaginationViewHolder!!.paginationCardView?.setBackgroundTintList(
            ColorStateList.valueOf(
                mainActivity.getColor(
                    R.color.white
                )
            )
        );
        selectedPaginationViewHolder!!.paginationTextView?.setTextColor(
            mainActivity.getColor(
                R.color.riqBlueHighlight
            )
        );
    }

    fun paginationHolderDefaultColor(holder: PaginationViewHolder) {
        holder.paginationCardView?.setBackgroundTintList(
            ColorStateList.valueOf(
                mainActivity.getColor(
                    R.color.white
                )
            )
        );
        holder.paginationTextView?.setTextColor(mainActivity.getColor(R.color.black));
    }

    /**
     * Clears the more-records flags and disables pagination. It then leaves a single label from
     * FROM_INDEX_COUNT spanning one page; with a from index of 1 and 50 per page, that label is "1
     * - 50".
     */
    fun resetRangeCount() {
        DataParser.moreRecords = null
        DataParser.allViewInDiary = null
        mainActivity.enablePagination(false)
        firstFetch = true
        paginationTextArrayList.clear()
        selectedPageRecordsRangeFrom = Constants.FROM_INDEX_COUNT
        // The diary pages by its own per-page count.
        selectedPageRecordsRangeTo = if (MainActivity.isDiary) diaryRecordsPerPage else recordsPerPage
        selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"
        paginationTextArrayList.add(selectedPageRecordsRangeText)
        lastSelectedPagePosition = 0
        notifyPaginationAdapter()
        setPaginationSwipeListener()
    }

    fun addNewRanges(recordsAPIResponseListSize: Int) {
        val pagePerCount = if (MainActivity.isDiary) diaryRecordsPerPage else recordsPerPage
        val selectedPageIndex = paginationTextArrayList.indexOf(selectedPageRecordsRangeText)
        // Any one or two labels after the selected page are dropped and rebuilt from this
        // response. At most two are added back below.
        if (paginationTextArrayList.size == selectedPageIndex + 3) {
            paginationTextArrayList.removeAt(selectedPageIndex + 2)
            paginationTextArrayList.removeAt(selectedPageIndex + 1)
        } else if (paginationTextArrayList.size == selectedPageIndex + 2) {
            paginationTextArrayList.removeAt(selectedPageIndex + 1)
        }
        // In the diary during a count fetch, the next label spans exactly the returned count. For
        // example, from 1 with 20 per page and 5 records gives "21 - 25".
        if (MainActivity.isDiary && isCountFetch) {
            val newFrom1 = selectedPageRecordsRangeFrom + diaryRecordsPerPage
            val newTo1 = newFrom1 + recordsAPIResponseListSize - 1
            val newRange = "$newFrom1 - $newTo1"
            paginationTextArrayList.add(newRange)
        } else {
            // Receiving more records than one page holds adds a label for the surplus. For
            // example, from 1 with 50 per page and 60 records gives "51 - 60".
            if (recordsAPIResponseListSize - pagePerCount > 0) {
                val newFrom1 = selectedPageRecordsRangeFrom + pagePerCount
                val newTo1 = selectedPageRecordsRangeFrom + recordsAPIResponseListSize - 1
                val newRange1 = "$newFrom1 - $newTo1"
                paginationTextArrayList.add(newRange1)
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onScrollStateChanged > addNewRanges > newRange 1 - $newFrom1 - $newTo1--->")
            }
            // When more records exist, a further label is added by shifting the last label by one
            // page, so "51 - 60" becomes "101 - 110". In the diary this happens only when the
            // first label is not the one selected.
            if (DataParser.moreRecords == true && (!MainActivity.isDiary || (selectedPageRecordsRangeText != paginationTextArrayList[0]))) {
                val latestRangeText = paginationTextArrayList[paginationTextArrayList.lastIndex]
                val latestRangeFromIndex = DataParser.getFromAndToIndexFromPaginationRangeText(latestRangeText)
                val newFrom2 = latestRangeFromIndex[0] + pagePerCount
                val newTo2 = latestRangeFromIndex[1] + pagePerCount
                val newRange2 = "$newFrom2 - $newTo2"
                paginationTextArrayList.add(newRange2)
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onScrollStateChanged > addNewRanges > newRange 2 - $newFrom2 - $newTo2")
            }
        }
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onScrollStateChanged >  addNewRanges > 2 paginationTextArrayList.size - ${paginationTextArrayList.size} --->")
        notifyPaginationAdapter()
    }

    /**
     * Finds the last label that starts with "<from> - ", then removes it and every label after it.
     * The trailing space keeps "5 - " from matching "51 - 60". If nothing matches, index stays 0
     * and the whole list is removed.
     */
    fun removeAndAddExistingRange(recordsAPIResponseListSize: Int) {
        var index = 0
        val numbringRangeIteratorList = paginationTextArrayList.iterator()
        while (numbringRangeIteratorList.hasNext()) {
            val range = numbringRangeIteratorList.next()
            if (range.startsWith("$selectedPageRecordsRangeFrom - ")) {
                index = paginationTextArrayList.indexOf(range)
            }
        }
        val last = paginationTextArrayList.lastIndex
        if (index <= last) {
            for (i in last downTo index) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - removeAndAddExistingRange > loop index - $i,   - ${paginationTextArrayList[i]}--->")
                paginationTextArrayList.removeAt(i)
            }
        }
        // A non-empty response rewrites the selected label to the real count. For example, from 51
        // with 7 records gives "51 - 57".
        if (recordsAPIResponseListSize > 0) {
            val rangeFrom = selectedPageRecordsRangeFrom
            val rangeTo = recordsAPIResponseListSize + selectedPageRecordsRangeFrom - 1
            selectedPageRecordsRangeTo = rangeTo
            selectedPageRecordsRangeText = "$rangeFrom - $rangeTo"
            paginationTextArrayList.add(selectedPageRecordsRangeText)
        } else {
            // An empty page falls back to the label before it and refetches that page. index is
            // above 0 here, because an index of 0 leaves the list empty.
            if (paginationTextArrayList.size != 0) {
                selectedPageRecordsRangeText = paginationTextArrayList[index - 1]
                val latestRangeFromIndex =
                    DataParser.getFromAndToIndexFromPaginationRangeText(selectedPageRecordsRangeText)
                selectedPageRecordsRangeFrom = latestRangeFromIndex[0]
                selectedPageRecordsRangeTo = latestRangeFromIndex[1]
                if (MainActivity.isDiary) {
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -PriLog isDiary fetchDiaryRecords api call =====> --->")
                    // Refetching the diary requires currentlySelectedDate to be set.
                    fetchDiaryRecords(mainActivity.currentlySelectedDate!!)
                } else {
                    fetchRecords()
                }
            }
        }
        notifyPaginationAdapter()
    }

    fun notifyPaginationAdapter() {
        // A full refresh is used because labels are removed and inserted at varying positions.
        mainActivity.paginationRecyclerView?.adapter?.notifyDataSetChanged()
    }

    fun setPaginationSwipeListener() {
        // Existing listeners are cleared first so that every reset leaves exactly one
        // PaginationScrollListener attached.
        mainActivity.paginationRecyclerView?.clearOnScrollListeners();
        // riqPaginationLayoutManager must be set before this is called.
        mainActivity.paginationRecyclerView?.addOnScrollListener(PaginationScrollListener(mainActivity.riqPaginationLayoutManager!!) as RecyclerView.OnScrollListener);
    }
}
