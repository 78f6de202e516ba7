/*
 * Presents the color views as a bottom sheet dialog with one ViewPager page and tab per category,
 * plus a search entry and an empty state. The category map is read from the fragment arguments in
 * onCreateDialog. That step runs before onCreateView and onViewCreated, so the map is filled
 * before the pager is built. The map's insertion order sets the page and tab order. When the
 * dialog shows, its sheet is sized to the screen height.
 */
package com.zoho.riq.colorviews.view

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayoutMediator
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.colorviews.adapter.RIQColorViewsViewPagerAdapter
import com.zoho.riq.colorviews.model.ColorViews
import com.zoho.riq.colorviews.presenter.RIQColorViewsListingPresenter
import com.zoho.riq.databinding.FragmentCustomViewsBinding
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

class RIQColorViewsListingFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Its keys are category keys and its values are the color views in that category.
     * onViewCreated unwraps each value with !!, so every list must be non-null.
     */
    var categoryVsColorViews = linkedMapOf<String, ArrayList<ColorViews>?>()
    lateinit var binding: FragmentCustomViewsBinding
    lateinit var colorViewsListingPresenter: RIQColorViewsListingPresenter

    companion object {
        const val TAG: String = "RIQColorViewsListingFragment"
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The arguments must hold a LinkedHashMap under COLORVIEWS_LINKED_HASHMAP. The unchecked
        // cast is needed because generic types are erased at runtime.
        categoryVsColorViews = MainActivity.mainInstance.getBundleValues(arguments, Constants.COLORVIEWS_LINKED_HASHMAP) as LinkedHashMap<String, ArrayList<ColorViews>?>
        return super.onCreateDialog(savedInstanceState).apply {
            // The height is applied in the show listener, once the dialog's bottom sheet container
            // can be found.
            setOnShowListener {
                setDialogHeight(it as BottomSheetDialog)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The presenter is created before the pager adapter that receives it in onViewCreated.
        colorViewsListingPresenter = RIQColorViewsListingPresenter(this)
        binding = FragmentCustomViewsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)
        binding.titleTv.text = RIQStringsConstants.instance.COLOR_VIEWS_TITLE_TEXT
        binding.searchView.text = RIQStringsConstants.instance.SEARCH
        binding.noViewsTv.text = RIQStringsConstants.instance.NO_COLOR_VIEW_TEXT

        if (categoryVsColorViews.isNotEmpty()) {
            val adapter = RIQColorViewsViewPagerAdapter(colorViewsListingPresenter)
            binding.categoryViewPager.adapter = adapter

            // open the page of the category holding the selected color view
            outer@ for ((category, colorViewsListArray) in categoryVsColorViews) {
                // A category's page index is the position of its key. With keys [A, B, C] and the
                // selected view in B, the pager opens page 1. The labeled break stops at the first
                // match, and with no match the pager stays on page 0.
                for (colorView in colorViewsListArray!!) {
                    if (colorView.colorViewID == MainActivity.colorViewsController.selectedColorView?.colorViewID) {
                        binding.categoryViewPager.currentItem = categoryVsColorViews.keys.indexOf(category)
                        break@outer
                    }
                }
            }
            TabLayoutMediator(binding.categoryTabLayout, binding.categoryViewPager) { tab, position ->
                val keyVal = categoryVsColorViews.keys.elementAt(position)
                val colorViewsListWithThisCategoryDisplayName = categoryVsColorViews[keyVal]
                // A tab's label comes from the first color view in that category, not from the map
                // key.
                tab.text = colorViewsListWithThisCategoryDisplayName?.get(0)?.categoryDisplayName
            }.attach()

            binding.searchViewLayout.setOnClickListener {
                // The new search fragment is stored on the controller before it is shown, so other
                // code can reach it.
                MainActivity.colorViewsController.colorviewsSearchFragment = RIQColorViewsSearchFragment()
                MainActivity.colorViewsController.colorviewsSearchFragment?.show(parentFragmentManager, "RIQColorViewsSearchFragment")
            }
        } else {
            //when there is no colorviews
            binding.categoryViewPager.visibility = View.GONE
            binding.searchViewLayout.visibility = View.GONE
            binding.categoryTabLayout.visibility = View.GONE
            binding.tabViewPagerSeparator.visibility = View.GONE
            binding.noViewsLayout.visibility = View.VISIBLE
        }

    }

    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- RIQColorViewsListingFragment - setDialogHeight called --->")
        // design_bottom_sheet is the Material container that wraps the dialog content, and its
        // behavior controls the sheet height.
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior: BottomSheetBehavior<*> =
            BottomSheetBehavior.from(bottomSheet as View)
        // On a screen 2000 px tall, the peek height is 1000 px. The max height and the layout
        // height are both 2000 px, so the sheet can be dragged to full screen.
        val height: Int = resources.displayMetrics.heightPixels / 2
        behavior.peekHeight = height
        behavior.maxHeight = resources.displayMetrics.heightPixels
        val coordinatorLayout = bottomSheet.layoutParams
        coordinatorLayout?.height = resources.displayMetrics.heightPixels
        bottomSheet.layoutParams = coordinatorLayout
    }

    fun showOrHideProgressBar(show: Boolean) {
        // The margin constants are in dp and are converted to pixels with the display density. For
        // example, d dp at density 2.0 becomes 2d px, truncated by toInt.
        val params = binding.categoryViewPager.layoutParams as ViewGroup.MarginLayoutParams
        if (show) {
            //add margin for viewpager when progressbar is visible
            params.bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                Constants.VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_VISIBLE,
                resources.displayMetrics
            ).toInt()
            binding.paginationProgressBar.visibility = View.VISIBLE
        } else {
            params.bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                Constants.VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_HIDDEN,
                resources.displayMetrics
            ).toInt()
            binding.paginationProgressBar.visibility = View.GONE
        }
        // The params are assigned back so the pager lays out again with the new bottom margin.
        binding.categoryViewPager.layoutParams = params
    }
}
