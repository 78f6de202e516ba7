/*
 * Shows the criteria of the selected color view as a horizontally scrolling grid of three rows,
 * and lets the user select or clear them all at once. The criteria ids, the selected ids and the
 * map markers all live on MainActivity.colorViewsController, which the presenter and the adapter
 * share with this fragment. onCreateView builds both layout managers and the presenter before
 * onViewCreated uses them. The adapter is built only in setupCriteriaListRecyclerView, so the
 * select-all helpers work only after onViewCreated has run. While loading, the fragment swaps in a
 * grid that cannot scroll.
 */
package com.zoho.riq.colorviews.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.riq.R
import com.zoho.riq.colorviews.adapter.RIQColorViewsCriteriaListAdapter
import com.zoho.riq.colorviews.presenter.RIQColorViewsCriteriaListPresenter
import com.zoho.riq.databinding.RiqColorviewsCriteriaListFragmentBinding
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.RouteIQLogger

class RIQColorViewsCriteriaListFragment : Fragment() {

    private lateinit var recyclerViewAdapter: RIQColorViewsCriteriaListAdapter
    private lateinit var criteriaListPresenter: RIQColorViewsCriteriaListPresenter
    lateinit var binding: RiqColorviewsCriteriaListFragmentBinding
    private lateinit var scrollableLayoutManager: GridLayoutManager
    private lateinit var nonScrollableLayoutManager: NonScrollableLayoutManager

    companion object {
        const val TAG: String = "RIQColorViewsCriteriaListFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        scrollableLayoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.HORIZONTAL, false)
        nonScrollableLayoutManager = NonScrollableLayoutManager(requireContext(), 3, RecyclerView.HORIZONTAL, false)

        criteriaListPresenter = RIQColorViewsCriteriaListPresenter(this)

        binding = RiqColorviewsCriteriaListFragmentBinding.inflate(inflater, container, false)

        // Fits the map to the current color view's markers as the criteria sheet opens.
        MainActivity.mainInstance.fitToMarkersBasedOnState(MainActivity.colorViewsController.colorviewMarkers)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- RIQColorViewsCriteriaListFragment - onViewCreated called --->"
        )

        binding.criteriaTitleTv.text = MainActivity.colorViewsController.selectedColorView?.fieldObject?.fieldName

        // The checkbox is set from the shared selection before the list is bound, so it reflects
        // criteria chosen earlier.
        updateSelectAllCheckbox()

        setupCriteriaListRecyclerView()

        binding.criteriaCloseBtn.setOnClickListener {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_ONCLICK,
                "<--- RIQColorViewsCriteriaListFragment - criteriaCloseButton clicked --->"
            )
            // Closing drops the sheet back to half height before the controller removes this
            // fragment.
            MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            MainActivity.colorViewsController.closeCriteriaListFragment()
        }

        binding.criteriaSelectAllLayout.setOnClickListener {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_ONCLICK,
                "<--- RIQColorViewsCriteriaListFragment - criteriaSelectAllLayoutClicked clicked --->"
            )
            // Tells the presenter that the coming add or remove was started by select-all rather
            // than by one row.
            criteriaListPresenter.isFromSelectAll = true
            // A checked box means at least one criterion is selected. With 5 criteria and 5
            // selected, a tap clears all of them. With 2 of 5 selected, or none selected, a tap
            // selects all 5.
            if (binding.criteriaSelectAllCheckbox.isChecked) {
                if (MainActivity.colorViewsController.recordBasedCriteriaIdList.size == MainActivity.colorViewsController.selectedCriteriaIdList.size) {
                    uncheckAllCriteria()
                } else {
                    checkAllCriteria()
                }
            } else {
                checkAllCriteria()
            }
        }
    }

    private fun uncheckAllCriteria() {
        // The presenter gets a set copy of every criterion id, so duplicate ids collapse and it
        // never holds the live list. The shared selection is cleared only after that.
        criteriaListPresenter.removeUncheckedCriteriaRecords(MainActivity.colorViewsController.recordBasedCriteriaIdList.toMutableSet())
        MainActivity.colorViewsController.selectedCriteriaIdList.clear()
        recyclerViewAdapter.notifyDataSetChanged()
    }

    private fun checkAllCriteria() {
        // The markers are cleared first so that adding the records for every criterion does not
        // stack on markers already drawn.
        MainActivity.colorViewsController.colorviewMarkers.clear()
        criteriaListPresenter.addCheckedCriteriaRecords(MainActivity.colorViewsController.recordBasedCriteriaIdList.toMutableSet())
        MainActivity.colorViewsController.selectedCriteriaIdList.clear()
        // The selection becomes an exact copy of all criterion ids, which makes
        // updateSelectAllCheckbox take its all-selected branch.
        MainActivity.colorViewsController.selectedCriteriaIdList.addAll(MainActivity.colorViewsController.recordBasedCriteriaIdList)
        recyclerViewAdapter.notifyDataSetChanged()
    }

    fun showOrHideProgressBar(show: Boolean) {
        if (show) {
            binding.criteriaFragmentProgressBar.visibility = View.VISIBLE //show progressbar
            // Swapping in the non-scrolling grid stops horizontal scrolling while the progress bar
            // shows. The scrolling grid is restored when it hides.
            binding.criteriaRecyclerView.layoutManager = nonScrollableLayoutManager
        } else {
            binding.criteriaFragmentProgressBar.visibility = View.INVISIBLE //hide progressbar
            binding.criteriaRecyclerView.layoutManager = scrollableLayoutManager
        }
    }

    fun updateSelectAllCheckbox() {
        // The zero case is checked first, so an empty criteria list leaves the box unchecked. For
        // example, with 4 criteria, 0 selected gives unchecked, 4 gives the all-selected drawable,
        // and 2 gives a checked box with the plain drawable.
        when (MainActivity.colorViewsController.selectedCriteriaIdList.size) {
            0 -> {
                binding.criteriaSelectAllCheckbox.setButtonDrawable(R.drawable.checkbox)
                binding.criteriaSelectAllCheckbox.isChecked = false
            }
            MainActivity.colorViewsController.recordBasedCriteriaIdList.size -> {
                binding.criteriaSelectAllCheckbox.setButtonDrawable(R.drawable.checkbox_all_selected)
                binding.criteriaSelectAllCheckbox.isChecked = true
            }
            else -> {
                binding.criteriaSelectAllCheckbox.setButtonDrawable(R.drawable.checkbox)
                binding.criteriaSelectAllCheckbox.isChecked = true
            }
        }
    }

    private fun setupCriteriaListRecyclerView() {
        // The adapter is handed the shared criteria list itself, so notifyDataSetChanged after a
        // select-all redraws from the same data.
        recyclerViewAdapter = RIQColorViewsCriteriaListAdapter(criteriaListPresenter, MainActivity.colorViewsController.recordBasedCriteriaIdList)
        binding.criteriaRecyclerView.layoutManager = scrollableLayoutManager
        binding.criteriaRecyclerView.adapter = recyclerViewAdapter
    }

    /**
     * Is the same grid as the scrolling one, except that it refuses horizontal scrolling, so
     * setting it on the RecyclerView freezes the list in place.
     */
    inner class NonScrollableLayoutManager(
        context: Context,
        spanCount: Int,
        orientation: Int,
        reverseLayout: Boolean
    ) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

        override fun canScrollHorizontally(): Boolean {
            return false
        }
    }
}
