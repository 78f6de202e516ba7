/*
 * Shows a bottom sheet for filtering routes by owner. It opens at half the screen height and can
 * be dragged up to full height. When MainActivity's main presenter holds any route owners, a view
 * pager adapter fed by this sheet's presenter fills the tabs, and every tab gets the same users
 * title. Otherwise the pager, search bar, tabs and separator are hidden and an empty-state message
 * is shown. Tapping the search bar opens a full-screen search dialog, which can later find this
 * sheet again by its TAG.
 */
package com.zoho.riq.routes.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayoutMediator
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.databinding.FragmentCustomViewsBinding
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.adapter.RIQRouteOwnerFilterViewPagerAdapter
import com.zoho.riq.routes.presenter.RIQRouteOwnerFilterPresenter
import com.zoho.riq.util.RIQStringsConstants

class RIQRouteOwnerFilterFragment : RoundedBottomSheetDialogFragment() {

    lateinit var binding: FragmentCustomViewsBinding
    lateinit var routeOwnerFilterPresenter: RIQRouteOwnerFilterPresenter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState).apply {
            // Sizing waits for the show event, when the dialog's bottom sheet container can be
            // looked up.
            setOnShowListener { dialogInterface ->
                setDialogHeight(dialogInterface as BottomSheetDialog)
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCustomViewsBinding.inflate(inflater, container, false)
        // The presenter is created here so that it exists before onViewCreated hands it to the
        // pager adapter.
        routeOwnerFilterPresenter = RIQRouteOwnerFilterPresenter(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, false, true)
        binding.titleTv.text = RIQStringsConstants.getInstance().FILTER_BY_ROUTE_OWNER
        binding.searchView.text = RIQStringsConstants.getInstance().SEARCH
        binding.noViewsTv.text = RIQStringsConstants.getInstance().NO_USERS_FOUND

        // This reads the shared list on MainActivity's main presenter, not data held by this
        // sheet.
        if (MainActivity.mainPresenter.routeOwnersArrayList.isNotEmpty()) {
            val adapter = RIQRouteOwnerFilterViewPagerAdapter(routeOwnerFilterPresenter)
            binding.categoryViewPager.adapter = adapter

            // The position is ignored, so every tab the mediator creates gets the same title.
            TabLayoutMediator(binding.categoryTabLayout, binding.categoryViewPager) { tab, position ->
                tab.text = RIQStringsConstants.getInstance().ROUTEIQ_USERS
            }.attach()
        } else {
            binding.categoryViewPager.visibility = View.GONE
            binding.searchViewLayout.visibility = View.GONE
            binding.categoryTabLayout.visibility = View.GONE
            binding.tabViewPagerSeparator.visibility = View.GONE
            binding.noViewsLayout.visibility = View.VISIBLE
        }

        // The search dialog gets this sheet directly and is shown in the parent fragment manager,
        // the same manager it searches by TAG if it is rebuilt.
        binding.searchViewLayout.setOnClickListener {
            RIQRouteOwnerSearchFragment(this).run {
                show(this@RIQRouteOwnerFilterFragment.parentFragmentManager, RIQRouteOwnerSearchFragment.TAG)
            }
        }
    }

    /**
     * Does nothing once the fragment is detached, because the screen size comes from its context.
     * For example, on a 2400 px screen the peek is 1200, and both the maximum and the layout
     * height are 2400, so the sheet can expand to fill the screen.
     */
    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        if (isAdded && context != null) {
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(com.zoho.riq.R.id.design_bottom_sheet)
            bottomSheet?.let {
                context?.resources?.displayMetrics?.let { displayMetrics ->
                    val screenHeight = displayMetrics.heightPixels

                    BottomSheetBehavior.from(it).apply {
                        // Integer division rounds down, so a 2401 px screen gives a 1200 px peek.
                        peekHeight = screenHeight / 2
                        maxHeight = screenHeight
                    }

                    it.layoutParams = it.layoutParams?.apply {
                        height = screenHeight
                    }
                }
            }
        }
    }

    companion object {
        /**
         * This is the tag the search dialog uses to look up this sheet in the fragment manager.
         */
        val TAG = "RIQRouteOwnerFilterFragment"
    }

}
