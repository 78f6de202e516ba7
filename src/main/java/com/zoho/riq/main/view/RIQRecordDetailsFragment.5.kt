package com.zoho.riq.main.view

import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.MenuInflater
import android.view.View
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

class RIQRecordDetailsFragment:
    RoundedBottomSheetDialogFragment(),
    RIQRecordDetailsView,
    DataSource.GetRoutesRecordsCallBack,
    RIQRecordDetailsPresenter.NearByFetchedCallBack,
    PopupMenu.OnMenuItemClickListener,
    DataSource.UpdateRecordLocationCallback,
    DataSource.AddFavouritePlacesRecordsCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack
{


    private var checkinFabLayout: RelativeLayout? = null
    private var isFromRecordsList: Boolean = false
    private var isTemporaryMarker: Boolean = false
    private var minimalAddressLabelTv: TextView? = null
    private var minimalAddressLayout: View? = null
    private var minimalAddressValueTv: TextView? = null
    private var nestedScrollViewInRecordDetails: NestedScrollView? = null
    private var recordInfoHashmapResponse: LinkedHashMap<String, String> = LinkedHashMap()
    private var recordLat: Double? = null
    private var recordLon: Double? = null
    private var selectedRecordID: Long? = null
    private var selectedModuleID: Long? = null
    /** True when the details view was opened from a global search result. */
    private var openedFromSearch: Boolean = false
    /** When true, only the header, the address and the CTA row are shown. */
    private var isMinimalMode: Boolean = false

    // Returns every CTA button to visible, full opacity and enabled, undoing any gating applied
    // earlier. The navigate button's layout visibility is not changed here.
    private fun resetCtaRow() {
        checkinFabLayout?.visibility = View.VISIBLE
        callFabLayout.visibility = View.VISIBLE
        addToRouteFabLayout.visibility = View.VISIBLE
        nearByFabLayout.visibility = View.VISIBLE
        checkinFab.alpha = 1.0f
        checkinFab.isEnabled = true
        callFab.alpha = 1.0f
        callFab.setImageResource(R.drawable.zrq_icon_call)
        addToRouteFab.alpha = 1.0f
        navigateFab.alpha = 1.0f
        nearByFab.alpha = 1.0f
    }

    // Compared with true so that a null result counts as not in that module.
    private fun isInRoutesOrDiaryModule(): Boolean =
        MainActivity.mainPresenter.isSelectedModuleRoutes() == true ||
            MainActivity.mainPresenter.isSelectedModuleDiary() == true

    private fun isNearbyBlockedForSearchInRiqModule(): Boolean {
        if (!openedFromSearch || !isMinimalMode) {
            return false
        }
        return isInRoutesOrDiaryModule()
    }

    /**
     * True when opened from search outside minimal mode, with a selected module, while the user is in Routes/Diary.
     */
    fun shouldSwitchModuleForNearby(): Boolean {
        // This is the reverse of isNearbyBlockedForSearchInRiqModule on minimal mode, so at most
        // one of the two is true at a time.
        if (!openedFromSearch || isMinimalMode) {
            return false
        }
        if (selectedModuleID == null) {
            return false
        }
        return isInRoutesOrDiaryModule()
    }

    /**
     * Whether nearby starts from the temporary marker.
     */
    fun nearbyOriginUsesPin(): Boolean =
        isTemporaryMarker &&
            !shouldSwitchModuleForNearby() &&
            selectedModuleID != MainPresenter.selectedModMenuItem.mainMenuItemID

    // Only for search results in minimal mode inside Routes or Diary. The button stays visible but
    // dimmed, and its click listener is replaced by a warning toast, which is skipped while
    // progress is visible.
    private fun applySearchRiqModuleNearbyGate() {
        if (!isNearbyBlockedForSearchInRiqModule()) {
            return
        }
        nearByFabLayout.visibility = View.VISIBLE
        nearByFab.alpha = 0.5f
        nearByFab.setOnClickListener {
            if (!isProgressVisible) {
                ToastUtil.displayWarningMessage(
                    RIQStringsConstants.instance.getMessage(
                        RIQStringsConstants.instance.FEATURE_NOT_SUPPORTED_FOR_MODULE,
                        arrayOf(RIQStringsConstants.instance.NEAR_BY)
                    )
                )
            }
        }
    }

    // This replaces all padding on the scroll view, so left, top and right become zero. The bottom
    // padding keeps the last rows from sitting under the pinned CTA row.
    private fun reserveSpaceForPinnedCTARow() {
        val extraBottomPaddingPx = resources
            .getDimension(R.dimen.record_details_cta_row_reserved_height)
            .toInt()
        nestedScrollViewInRecordDetails?.setPadding(0, 0, 0, extraBottomPaddingPx)
    }



    fun showPopupActionForPickRecordLatLonFeature() {
        val contextThemeWrapper = ContextThemeWrapper(requireContext(), R.style.PopUpMenuTheme)
        val popupMenu = PopupMenu(contextThemeWrapper, more)
        popupMenu.gravity = Gravity.END
        val inflate: MenuInflater = popupMenu.menuInflater
        inflate.inflate(R.menu.riq_record_details_menu_pickup_latlon, popupMenu.menu)

        // Without the plan feature, the adjust-location item is hidden rather than disabled.
        if (PlanUtil.isFeatureSupportedinPlan(Constants.ADJUST_RECORD_LOCATION)) {
            popupMenu.menu.findItem(R.id.modify_location).setTitle(RIQStringsConstants.instance.ADJUST_LOCATION)
        } else {
            popupMenu.menu.findItem(R.id.modify_location).isVisible = false
        }

        // For a known module, the labels name that module's source, falling back to TITLE_ZOHO_CRM
        // when the source is null. For an unknown module, the generic labels are used.
        if (MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID) != null) {
            val currentModule = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID)
            val moduleSource = currentModule?.moduleSource ?: RIQStringsConstants.instance.TITLE_ZOHO_CRM
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - showPopupActionForPickRecordLatLonFeature() module source is  ---> $moduleSource")
            if (RouteIQServiceConfig.shared.isOpenEditRecordEnabled()) {
                popupMenu.menu.findItem(R.id.view_record).title = RouteIQServiceConfig.shared.openInServiceLabelForModule(moduleSource.toString())
                popupMenu.menu.findItem(R.id.edit_record).title = RouteIQServiceConfig.shared.editInServiceLabelForModule(moduleSource.toString())
            } else {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - showPopupActionForPickRecordLatLonFeature() open edit record feature is not enabled --->")
                popupMenu.menu.findItem(R.id.view_record).isVisible = false
                popupMenu.menu.findItem(R.id.edit_record).isVisible = false
            }
        } else if (RouteIQServiceConfig.shared.isOpenEditRecordEnabled()) {
            popupMenu.menu.findItem(R.id.view_record).title = RouteIQServiceConfig.shared.openInServiceLabel
            popupMenu.menu.findItem(R.id.edit_record).title = RouteIQServiceConfig.shared.editInServiceLabel
        } else {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - showPopupActionForPickRecordLatLonFeature() open edit record feature is not enabled --->")
            popupMenu.menu.findItem(R.id.view_record).isVisible = false
            popupMenu.menu.findItem(R.id.edit_record).isVisible = false
        }

        popupMenu.setOnMenuItemClickListener(this)
        popupMenu.show()
    }

    // Clicks are re-enabled and the progress bar is hidden before closing, which then closes as a
    // nearby dismissal.
    override fun nearbyFetchedSuccess() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_LP_MAP,"<--- RIQRecordDetailsFragment - nearByFab clicked record_marker!!.markerId.contains_ else case --->" )
        MainActivity.mainInstance?.isViewOnClickEnabled(view, enabled = true)
        MainActivity.mainInstance?.horizontalProgressBar?.visibility  = View.GONE
        closeRecordDetails(true)

    }

    /**
     * Closes the details as a nearby dismissal.
     */
    fun closeForLongPressNearby() {
        closeRecordDetails(true)
    }

    /**
     * Closes the details on system back.
     */
    fun onSystemBackPressed() {
        closeRecordDetails()
    }

    private fun closeRecordDetails(dismissedByNearby: Boolean = false) {
        MainActivity.mainInstance.isAllowCameraIdle = true
        // While progress is visible, the close is ignored apart from logging, but camera idle has
        // already been re-allowed above.
        if(!isProgressVisible){
            MainActivity.mainInstance.selectedMarkerID = 0
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked --->" )
            if(!MainActivity.mainInstance.isCreateRouteFragment){
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked > isCreateRouteFragment  hideAndShowExtendedFabsOnMap() --->" )
                hideAndShowExtendedFabsOnMap()
            }

            // When not opened from the records list, the details are a plain dialog: dismiss it
            // and return early, so no back-stack pop, pending list reload or search reopen
            // happens.
            if(!isFromRecordsList){
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked > isFromRecordsList > ${!isFromRecordsList}--->" )
                dismiss()
                MainActivity.mainInstance.showExtendedFabsonMap()
                return
            }
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked > showSwipeButton > popBackStack--->" )
            MainActivity.mainInstance.showSwipeButton()
            // A nearby close that returns to routes, or whose nearby switches module, first taps
            // the near-me close button and then pops with a null name, which with
            // POP_BACK_STACK_INCLUSIVE clears the whole back stack. Any other close pops only up
            // to and including the "RIQRecordDetailsFragment" entry.
            val popToName = if (dismissedByNearby && (returnsToRoutesFragment || MainActivity.mainPresenter.getNearBySwitchesModule())) {
                MainActivity.mainInstance.nearme_close_img?.performClick()
                null
            } else "RIQRecordDetailsFragment"
            MainActivity.mainInstance.supportFragmentManager.popBackStackImmediate(popToName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // The bottom sheet menu is forced visible only after a nearby close that left the menu
            // bars not shown. A plain back leaves them as the visible page set them.
            if (MainActivity.mainInstance.updateMenuBarsForVisiblePage() != MainActivity.MenuBars.SHOWN
                && dismissedByNearby
            ) { // Restore the bottom sheet menu after a nearby close.
                MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.VISIBLE
                MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.VISIBLE
                MainActivity.mainInstance.bottomsheetRecordListingFrame.background = MainActivity.mainInstance.getDrawable(R.drawable.riq_bg_icon_corner_radius_bottom)
            }
            // This runs after the pop, so a pending list reload applies to the page now on top.
            MainActivity.mainPresenter.consumePendingListFragmentReloadIfAny()
            // A nearby close ends the global search, while a plain back returns the user to it.
            if (openedFromSearch) {
                if (dismissedByNearby) {
                    MainActivity.mainPresenter.globalSearchController.closeGlobalSearch()
                } else {
                    MainActivity.mainPresenter.globalSearchController.reopenGlobalSearchIfHidden()
                }
            }

        } else {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked loadingggg--->" )
        }
    }

    private fun setupMinimalMode() {
        // A missing or unparsable value keeps the coordinate already held instead of clearing it.
        recordInfoHashmapResponse[Constants.LAT]?.toDoubleOrNull()?.let { recordLat = it }
        recordInfoHashmapResponse[Constants.LON]?.toDoubleOrNull()?.let { recordLon = it }
        // The search marker is placed only when both coordinates are known.
        if (openedFromSearch && recordLat != null && recordLon != null) {
            MainActivity.mainInstance.recDetailMarker = ZMarker(
                Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID,
                recordLat!!,
                recordLon!!
            )
            MainActivity.mainInstance.fitMarkerToHalfExpandedState(MainActivity.mainInstance.recDetailMarker!!)
        }
        // Hide the full record info card.
        view?.findViewById<View?>(R.id.riq_record_details_info_recyclerview_layout)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.show_more_content)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.riq_record_details_recycler_view_divider)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.riq_record_details_address_info_recyclerview_layout)?.visibility = View.GONE
        // Hide the "more options" button.
        more.visibility = View.INVISIBLE
        // "FULL ADDRESS" when a record is selected, "ADDRESS" otherwise.
        val hasSelectedRecordId = selectedRecordID != null
        minimalAddressLabelTv?.text = if (hasSelectedRecordId) RIQStringsConstants.instance.FULL_ADDRESS else RIQStringsConstants.instance.ADDRESS
        // A missing address shows an empty value, but the layout is still made visible.
        minimalAddressValueTv?.text = recordInfoHashmapResponse[Constants.FULL_ADDRESS] ?: ""
        minimalAddressLayout?.visibility = View.VISIBLE
        showCtaRow()
    }

    companion object {
        /**
         * Returns false when no fragment has the tag. A non-null dialog means the fragment is
         * shown as a dialog rather than embedded.
         */
        fun isShownAsDialog(fm: FragmentManager): Boolean {
            val fragment = fm.findFragmentByTag("RIQRecordDetailsFragment") as? RIQRecordDetailsFragment
            return fragment?.dialog != null
        }
    }


}
