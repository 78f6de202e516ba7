/*
 * Shows the user's saved filters in a bottom sheet with a tabbed ViewPager2. onCreateDialog adds a
 * show listener that sizes the sheet. onCreateView reads the filter list from the arguments
 * through MainActivity.getBundleValues and creates the presenter. onViewCreated then binds the
 * title, pager and tabs, so the lateinit presenter is always set before the pager adapter is built
 * from it. When the fragment is destroyed without a saved filter chosen, MainActivity's
 * filterby_clicked flag is cleared.
 */
package com.zoho.riq.main.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.main.adapter.RIQSavedFiltersViewPagerAdapter
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQSavedFiltersPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants

class RIQSavedFiltersFragment : RoundedBottomSheetDialogFragment() {
    lateinit var titleTV: TextView
    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout

    lateinit var savedFiltersPresenter: RIQSavedFiltersPresenter
    lateinit var savedFiltersArrayList: ArrayList<SavedFilter>

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Sizing runs in the show listener, each time the dialog is shown. The cast assumes the
        // parent class returns a BottomSheetDialog; any other Dialog type throws here.
        dialog.setOnShowListener { dialogInterface -> setDialogHeight(dialogInterface as BottomSheetDialog) }
        return dialog
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.riq_saved_filters_fragment, container, false)
        // Both lateinit fields are assigned here, before onViewCreated or any later callback reads
        // them.
        savedFiltersArrayList = MainActivity.mainInstance.getBundleValues(arguments, Constants.SAVED_FILTERS_LIST_BUNDLE_KEY) as ArrayList<SavedFilter>
        savedFiltersPresenter = RIQSavedFiltersPresenter(this)
        return view
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, navigationBarPlaceholder = true)
        titleTV = view.findViewById(R.id.title_tv)
        tabLayout = view.findViewById(R.id.saved_filters_tab_layout)
        viewPager = view.findViewById(R.id.saved_filters_view_pager)
        titleTV.text = RIQStringsConstants.instance.SAVED_FILTERS_TITLE_TEXT
        val riqSavedFiltersViewPagerAdapter = RIQSavedFiltersViewPagerAdapter(savedFiltersPresenter)
        viewPager.adapter = riqSavedFiltersViewPagerAdapter
        // Every tab gets the same title; how many tabs appear depends only on the adapter's item
        // count.
        TabLayoutMediator(tabLayout, viewPager) { tab, _ -> tab.text = RIQStringsConstants.instance.SAVED_ZOHO_CRM_FILTERS }.attach()
    }

    // Peek and max height are half the screen; the sheet itself spans the full screen height
    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        // Throws if the dialog has no design_bottom_sheet container.
        val bottomSheet: FrameLayout = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheet)
        // Example: with a 2400 px tall display, peek and max height are both 1200 px, while the
        // sheet's layout height is set to 2400 px.
        behavior.setPeekHeight(resources.displayMetrics.heightPixels / 2)
        behavior.setMaxHeight(resources.displayMetrics.heightPixels / 2)
        val layoutParams: ViewGroup.LayoutParams? = bottomSheet.layoutParams
        layoutParams?.height = resources.displayMetrics.heightPixels
        bottomSheet.setLayoutParams(layoutParams)
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        // Covers both no selected filter and a selected filter without an id; a filter with an id
        // leaves the flag as it is.
        if (MainPresenter.selectedSavedFilter?.filterID == null) {
            MainActivity.mainInstance.filterby_clicked = false
        }
    }

    companion object {
        val TAG = "RIQSavedFiltersFragment"
    }
}
