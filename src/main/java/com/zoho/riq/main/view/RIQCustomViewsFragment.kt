/*
 * Presents custom views in a bottom-sheet dialog, with one ViewPager2 page per category and a tab
 * strip whose titles come from the category keys. onCreateView builds the binding, reads the menu
 * item list from the arguments and creates RIQCustomViewsPresenter. The presenter's
 * categoryNameVsViewsList then drives page preselection, the adapter and the tab titles in
 * onViewCreated. Page selections are forwarded to the presenter, and showOrHideProgressBar swaps
 * the pager's bottom margin and swipe state around a progress bar. The search row opens
 * RIQCustomViewsSearchFragment on top, and onDestroy clears a progress bar that is still showing.
 */
package com.zoho.riq.main.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayoutMediator
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.databinding.FragmentCustomViewsBinding
import com.zoho.riq.main.adapter.CustomViewsViewPagerAdapter
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQCustomViewsPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

import kotlin.math.abs

class RIQCustomViewsFragment: RoundedBottomSheetDialogFragment() {
    lateinit var binding: FragmentCustomViewsBinding

    var mainMenuItemClickListener: MainMenuItemClickListener? = null

    lateinit var mainMenuItemsList: ArrayList<MainMenuItem>

    lateinit var customViewsPresenter: RIQCustomViewsPresenter

    //Search
    var customViewsSearchFragment: RIQCustomViewsSearchFragment? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sizing happens in the show listener, where setDialogHeight looks up the bottom-sheet
        // container of the shown dialog.
        dialog.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            setDialogHeight(bottomSheetDialog)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCustomViewsBinding.inflate(inflater, container, false)
        // Unchecked cast: the value stored under the primary menu item list key is taken to be an
        // ArrayList of MainMenuItem.
        mainMenuItemsList = MainActivity.mainInstance.getBundleValues(
            arguments, Constants.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY
        ) as ArrayList<MainMenuItem>
        customViewsPresenter = RIQCustomViewsPresenter(
            this
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(
            this, view, disableEdgeToEdgeToContent = true
        )
        binding.titleTv.text = RIQStringsConstants.instance.CUSTOM_VIEWS_TITLE_TEXT
        binding.searchView.text = RIQStringsConstants.instance.SEARCH
        binding.categoryViewPager.adapter = CustomViewsViewPagerAdapter(customViewsPresenter)
        // Preselects the page of the category holding the currently selected view. The labelled
        // break leaves both loops at the first match, and with no match the pager stays on page 0.
        // The page index is the category's position in the map's key iteration order, the same
        // order the tab titles read through elementAt.
        loop@for((categoryName, viewsMetaList) in customViewsPresenter.categoryNameVsViewsList){
            for(viewMeta in viewsMetaList){
                if(viewMeta.viewId == MainPresenter.selectedViewMenuItem.mainMenuItemID){
                    binding.categoryViewPager.currentItem =
                        customViewsPresenter.categoryNameVsViewsList.keys.indexOf(categoryName)
                    break@loop
                }
            }
        }
        val mediator = TabLayoutMediator(
            binding.categoryTabLayout, binding.categoryViewPager
        ) { tab, position ->
            tab.text = getCategoryTitleText(customViewsPresenter.categoryNameVsViewsList.keys.elementAt(position))
        }
        mediator.attach()
        // Scales each page by its distance from the centre. Position 0 gives 1.0, position 0.5
        // gives 0.75 + 0.5 × 0.25 = 0.875, and position ±1 gives 0.75, so a fully adjacent page is
        // drawn at three quarters of its size.
        binding.categoryViewPager.setPageTransformer { page, position ->
            val nextItemVisibility = 0.75f
            val scaleFactor = nextItemVisibility + (1 - abs(position)) * (1 - nextItemVisibility)
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
        }

        binding.searchViewLayout.setOnClickListener {
            // A new search fragment is created on every tap, given this fragment, and shown
            // through the parent fragment manager.
            customViewsSearchFragment = RIQCustomViewsSearchFragment(this)
            customViewsSearchFragment?.show(parentFragmentManager,"RIQCustomViewsSearchFragment")
        }
        binding.categoryViewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The presenter receives each newly selected page index, including the index set
                // by the preselection above once the callback is registered.
                customViewsPresenter.viewPagerPageSelectAction(position)
            }
        })
    }
    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- RIQCustomViewsFragment - setDialogHeight called --->")
        val parentLayout = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(parentLayout)
        // On a 2000 px tall screen the sheet peeks at 1000 px and can expand to 2000 px, and the
        // container's height is also set to the full 2000 px.
        behavior.peekHeight = resources.displayMetrics.heightPixels/2
        behavior.maxHeight = resources.displayMetrics.heightPixels

        val layoutParams = parentLayout.layoutParams

        val displayMetrics = resources.displayMetrics
        val height = displayMetrics.heightPixels

        layoutParams?.height = height
        parentLayout.layoutParams = layoutParams
    }

    /**
     * Maps a category key from the response to its localized tab label. An unrecognised key yields
     * an empty tab title.
     */
    fun getCategoryTitleText(text: String): String{
        return when(text){
            Constants.CATEGORY_RESPONSE_FAVORITES -> RIQStringsConstants.instance.CATEGORY_FAVORITES
            Constants.CATEGORY_RESPONSE_PINNED -> RIQStringsConstants.instance.CATEGORY_PINNED
            Constants.CATEGORY_RESPONSE_CREATED_BY_ME -> RIQStringsConstants.instance.CATEGORY_CREATED_BY_ME
            Constants.CATEGORY_RESPONSE_SHARED_WITH_ME -> RIQStringsConstants.instance.CATEGORY_SHARED_WITH_ME
            Constants.CATEGORY_RESPONSE_PUBLIC_VIEWS -> RIQStringsConstants.instance.CATEGORY_PUBLIC_VIEWS
            Constants.CATEGORY_RESPONSE_OTHER_USERS_VIEWS -> RIQStringsConstants.instance.CATEGORY_OTHER_USERS_VIEWS
            else -> ""
        }
    }

    fun showOrHideProgressBar(isProgressBarVisible: Boolean) {
        // The bottom margin constants are in dp and are converted to pixels; at density 2.0, for
        // example, 10 dp becomes 20 px. Reassigning layoutParams at the end applies the new
        // margin.
        val layoutParamsProgressBar = binding.categoryViewPager.layoutParams as ViewGroup.MarginLayoutParams

        if (isProgressBarVisible) {
            layoutParamsProgressBar.bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, Constants.VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_VISIBLE,
                resources.displayMetrics
            ).toInt()
            binding.paginationProgressBar.visibility = View.VISIBLE
            // Swiping between categories is blocked while the progress bar shows and is allowed
            // again when it hides.
            binding.categoryViewPager.isUserInputEnabled = false
        } else {
            layoutParamsProgressBar.bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                Constants.VIEWS_LISTING_MARGIN_WHEN_PROGRESSBAR_IS_HIDDEN, resources.displayMetrics
            ).toInt()
            binding.paginationProgressBar.visibility = View.GONE
            binding.categoryViewPager.isUserInputEnabled = true
        }
        binding.categoryViewPager.layoutParams = layoutParamsProgressBar
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only when the host context implements MainMenuItemClickListener,
        // and onDetach clears it again.
        if (context is MainMenuItemClickListener) {
            mainMenuItemClickListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mainMenuItemClickListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the sheet is destroyed while the progress bar is still visible, the bar is hidden and
        // toggleClickOnAPICall(true) is sent to the main presenter.
        if(binding.paginationProgressBar.isVisible){
            showOrHideProgressBar(false)
            MainActivity.mainPresenter.toggleClickOnAPICall(true)
        }
    }

    companion object {
        const val TAG = "RIQCustomViewsFragment"
    }
}
