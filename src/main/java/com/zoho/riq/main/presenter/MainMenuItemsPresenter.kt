/*
 * Binds the rows of a two-list bottom-sheet menu and handles taps on them. Every list, flag and
 * selected ID comes from the fragment passed in, and the current selections are read from static
 * fields on MainPresenter. Colours are resolved through MainActivity.mainInstance. An adapter
 * calls the count methods, then create, then bind. Bind highlights the row whose ID matches the
 * current selection and attaches a click handler. A tap either hands the item to the fragment's
 * click listener and resets the listing, map and lasso state, or, in saved-routes mode, posts the
 * item's ID and name as a Bundle on the default EventBus.
 */
package com.zoho.riq.main.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zoho.riq.R
import com.zoho.riq.main.adapter.MainMenuItemsViewHolder
import com.zoho.riq.main.interactor.MainMenuItemsPresenterView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.MainMenuItemsFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

import org.greenrobot.eventbus.EventBus

/**
 * Holds no menu data of its own; each method reads the fragment's current fields, so changes the
 * fragment makes to its lists or flags show on the next bind.
 */
class MainMenuItemsPresenter(var mainMenuItemsFragment: MainMenuItemsFragment) : MainMenuItemsPresenterView {

    /**
     * Prefix written into every log line below, so entries from this presenter can be found
     * together.
     */
    val TAG = "MainMenuItemsPresenter"

    /**
     * The adapter's item count for the primary list; bind indexes the same list by position, so
     * the count and the list contents must change together.
     */
    override fun getMenuPrimaryItemCount(): Int {
        return mainMenuItemsFragment.mainMenuPrimaryItemsList.size
    }

    /**
     * Count for the secondary list, kept in step with the list that bindMenuSecondaryItemHolder
     * indexes.
     */
    override fun getMenuSecondaryItemCount(): Int {
        return mainMenuItemsFragment.mainMenuSecondaryItemsList.size
    }

    /**
     * Inflates with attachToRoot false because the list attaches the row itself; both lists use
     * this one row layout.
     */
    override fun createMenuPrimaryItemHolder(parent: ViewGroup, viewType: Int): MainMenuItemsViewHolder {
        var itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.riq_main_menu_item_element_layout, parent, false)
        return MainMenuItemsViewHolder(itemView)
    }


    /**
     * Holders are reused across positions, so the category header is hidden first and every branch
     * below sets both the selected and the unselected styling; otherwise a reused row could keep a
     * highlight or header from its previous item.
     */
    override fun bindMenuPrimaryItemHolder(holder: MainMenuItemsViewHolder, position: Int) {

        holder.viewsCategoryLayout.visibility = View.GONE

        // The !! throws a NullPointerException when the fragment has no menu type set; the
        // secondary bind checks for null instead.
        when (mainMenuItemsFragment.mainMenuItemType!!) {
            // Module rows show an icon and are tinted blue when their ID equals
            // MainPresenter.selectedModMenuItem's ID, grey otherwise.
            Constants.MAIN_MENU_ITEM_TYPE_MODULES -> {

                holder.mainMenuItemImageView.visibility = View.VISIBLE
                // The icon is a resource ID, and the !! requires every module item to carry one.
                holder.mainMenuItemImageView.setImageResource((mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemIcon!!)

                if ((mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID ==
                    MainPresenter.selectedModMenuItem.mainMenuItemID
                ) {
                    holder.mainMenuContainer.setBackgroundColor(
                        MainActivity.mainInstance.getColor
                            (R.color.riqBlueHighlightLight)
                    )
                    holder.mainMenuItemTextView.setTextColor(
                        MainActivity.mainInstance.getColor(R.color.colorPrimary)
                    )
                    holder.mainMenuItemSelectedImageView.visibility = View.VISIBLE
                    holder.mainMenuItemImageView.setColorFilter(
                        MainActivity.mainInstance.getColor(R.color.colorPrimary)
                    )
                } else {
                    holder.mainMenuContainer.setBackgroundColor(
                        MainActivity.mainInstance.getColor
                            (R.color.white)
                    )
                    holder.mainMenuItemSelectedImageView.visibility = View.GONE
                    holder.mainMenuItemTextView.setTextColor(
                        MainActivity.mainInstance.getColor(R.color.riqGreyDarkText)
                    )
                    holder.mainMenuItemImageView.setColorFilter(
                        MainActivity.mainInstance.getColor(R.color.riqGreyDarkText)
                    )
                }
            }
            // Sort rows have no icon handling; only the background, tick and text colour follow
            // the selected sort item.
            Constants.MAIN_MENU_ITEM_TYPE_SORT_BY -> {

                if ((mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID ==
                    MainPresenter.selectedSortMenuItem.mainMenuItemID
                ) {
                    holder.mainMenuContainer.setBackgroundColor(
                        MainActivity.mainInstance.getColor
                            (R.color.riqBlueHighlightLight)
                    )
                    holder.mainMenuItemSelectedImageView.visibility = View.VISIBLE
                    holder.mainMenuItemTextView.setTextColor(
                        MainActivity.mainInstance.getColor(R.color.colorPrimary)
                    )
                } else {
                    holder.mainMenuContainer.setBackgroundColor(
                        MainActivity.mainInstance.getColor
                            (R.color.white)
                    )
                    holder.mainMenuItemSelectedImageView.visibility = View.GONE
                    holder.mainMenuItemTextView.setTextColor(
                        MainActivity.mainInstance.getColor(R.color.riqGreyDarkText)
                    )
                }
            }


            // In the views menu a row gets a section header if it is the first item of a group.
            // The first riqView item is labelled ROUTEIQ_VIEWS, but only when crmDisabledViews is
            // non-empty, and the first crmDisabledViews item is labelled DISABLED_VIEWS. For
            // example, with riqView [A, B] and crmDisabledViews [C], row A gets ROUTEIQ_VIEWS and
            // row C gets DISABLED_VIEWS; with crmDisabledViews empty, A gets no header.
            Constants.MAIN_MENU_ITEM_TYPE_VIEWS -> {

                holder.viewsCategoryLayout.visibility = View.GONE

                // Any exception here, such as a failed cast, is only logged; the highlight logic
                // after the catch still runs for the row.
                try {
                    //  Filter Header
                    if (!mainMenuItemsFragment.riqView.isEmpty() &&
                        (mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID == (mainMenuItemsFragment.riqView[0] as MainMenuItem).mainMenuItemID
                    ) {

                        if (!mainMenuItemsFragment.crmDisabledViews.isEmpty()) {
                            holder.viewsCategoryLayout.visibility = View.VISIBLE
                            holder.viewsCategoryText.setText(RIQStringsConstants.instance.ROUTEIQ_VIEWS)

                        }

                    } else if (!mainMenuItemsFragment.crmDisabledViews.isEmpty() &&
                        (mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID == (mainMenuItemsFragment.crmDisabledViews[0] as MainMenuItem).mainMenuItemID
                    ) {
                        holder.viewsCategoryLayout.visibility = View.VISIBLE
                        holder.viewsCategoryText.setText(RIQStringsConstants.instance.DISABLED_VIEWS)


                    } else if (!mainMenuItemsFragment.crmEnabledViews.isEmpty() &&
                        (mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID == (mainMenuItemsFragment.crmEnabledViews[0] as MainMenuItem).mainMenuItemID
                    ) {


                        holder.viewsCategoryLayout.visibility = View.GONE

                    }
                } catch (e: Exception) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_EXCEPTION,
                        " --->${TAG}<--- " +
                                " MainMenuItemsPresenter () > bindMenuPrimaryItemHolder > MAIN_MENU_ITEM_TYPE_VIEWS ~ exception - " + e.message + " "
                    )

                }

                //  List IDs section for Saved routes and Views
                if (!mainMenuItemsFragment.isSavedRoutes) {                                       //  for normal flow

                    // In the normal flow the highlight follows the globally selected view in
                    // MainPresenter.
                    if ((mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID ==
                        MainPresenter.selectedViewMenuItem.mainMenuItemID
                    ) {
                        holder.mainMenuContainer.setBackgroundColor(
                            MainActivity.mainInstance.getColor
                                (R.color.riqBlueHighlightLight)
                        )
                        holder.mainMenuItemSelectedImageView.visibility = View.VISIBLE
                        holder.mainMenuItemTextView.setTextColor(
                            MainActivity.mainInstance.getColor(R.color.colorPrimary)
                        )
                    } else {
                        holder.mainMenuContainer.setBackgroundColor(
                            MainActivity.mainInstance.getColor
                                (R.color.white)
                        )
                        holder.mainMenuItemSelectedImageView.visibility = View.GONE
                        holder.mainMenuItemTextView.setTextColor(
                            MainActivity.mainInstance.getColor(R.color.riqGreyDarkText)
                        )
                    }
                } else {                                                                      //  for saved routes flow
                    // In the saved-routes flow the highlight follows the fragment's existingItemId
                    // instead.
                    if ((mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID ==
                        mainMenuItemsFragment.existingItemId
                    ) {
                        holder.mainMenuContainer.setBackgroundColor(
                            MainActivity.mainInstance.getColor
                                (R.color.riqBlueHighlightLight)
                        )
                        holder.mainMenuItemSelectedImageView.visibility = View.VISIBLE
                        holder.mainMenuItemTextView.setTextColor(
                            MainActivity.mainInstance.getColor(R.color.colorPrimary)
                        )
                    } else {

                        holder.mainMenuContainer.setBackgroundColor(
                            MainActivity.mainInstance.getColor
                                (R.color.white)
                        )
                        holder.mainMenuItemTextView.setTextColor(
                            MainActivity.mainInstance.getColor(R.color.riqGreyDarkText)
                        )
                        holder.mainMenuItemSelectedImageView.visibility = View.GONE
                    }
                }
            }
        }

        // The name is set after styling for every menu type.
        holder.mainMenuItemTextView.setText((mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemName)

        // The lambda captures this bind's position and re-reads the list entry at that index when
        // tapped.
        holder.mainMenuContainer.setOnClickListener {
            // Tapping the item that is already current (existingItemId) does nothing.
            if ((mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID !=
                mainMenuItemsFragment.existingItemId
            ) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_DATA,
                    " --->${TAG}<--- " +
                            " MainMenuItemsPresenter () > mainMenuContainer.setOnClickListener > selectedMenu primary > index - " + position + ", Name -  " + (mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemName + " "
                )

                var selectedMenuId =
                    (mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID

                // Picking a module clears the near-me flag. isDiary becomes true only when the
                // module's default ID equals DEF_MOD_ID_DIARY, and a null lookup result counts as
                // false. The !! on the ID throws if the item has none.
                if (mainMenuItemsFragment.mainMenuItemType == Constants.MAIN_MENU_ITEM_TYPE_MODULES) {
                    MainActivity.isNearMe = false
                    var modLabel = MainPresenter.modulesMetaPresenter.getDefModuleId(selectedMenuId!!)
                    MainActivity.isDiary =
                        modLabel != null && modLabel == Constants.DEF_MOD_ID_DIARY

                    // This reads selectedModMenuItem before the click listener further down runs,
                    // and its !! throws if that item's name is null.
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_APP_DATA,
                        " --->${TAG}<--- " +
                                " MainMenuItemsPresenter () MainActivity.isDiary> " + MainActivity.isDiary + " " + MainPresenter.selectedModMenuItem.mainMenuItemName!! + " "
                    )

                }
                // The category is stringified so it can be compared with the CRM_VIEW_DISABLED
                // constant.
                var isDisabledModulesOrView =
                    (mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemCategory?.toString()

                // A match only produces a log entry; the code below runs the same way whether or
                // not the view is disabled.
                if (mainMenuItemsFragment.mainMenuItemType == Constants.MAIN_MENU_ITEM_TYPE_VIEWS &&
                    isDisabledModulesOrView == Constants.CRM_VIEW_DISABLED
                ) {

                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_APP_DATA,
                        " --->${TAG}<--- " +
                                " MainMenuItemsPresenter () > mainMenuContainer.setOnClickListener > CRM_VIEW_DISABLED "
                    )

                }

                // The normal flow notifies the fragment's listener, while saved routes publish a
                // Bundle; only one of the two paths runs per tap.
                if (!mainMenuItemsFragment.isSavedRoutes) {


                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_APP_DATA,
                        " --->${TAG}<--- " +
                                " MainMenuItemsPresenter () > mainMenuContainer.setOnClickListener > isSavedRoutes == false "
                    )

                    // Rows whose name contains FILTER_NEAR_ME_SUFFIX, ignoring case, do nothing
                    // further here. The !! throws if the name is null.
                    if (!(mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemName!!.contains(
                            Constants.FILTER_NEAR_ME_SUFFIX,
                            true
                        )
                    ) {

                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_APP_DATA,
                            " --->${TAG}<--- " +
                                    " MainMenuItemsPresenter () > mainMenuContainer.setOnClickListener > isDisabledModulesOrView == false "
                        )

                        // The listener is optional, and a null listener is skipped by the safe
                        // call while the reset steps below still run.
                        mainMenuItemsFragment.mainMenuItemClickListener?.onMenuItemClick(
                            mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem
                        )

                        // Simulates a tap on the near-me close control, if it exists, so that
                        // panel shuts through its own handler.
                        MainActivity.mainInstance.nearme_close_img?.performClick()

                        // The reset happens after the listener has been notified: the listing and
                        // map, the drawn lasso shape and the selected records are cleared, then
                        // the sheet height is updated and the sheet is closed.
                        MainActivity.mainPresenter.clearListingAndMap()
                        MainActivity.lassoPresenter.removeDrawnShapeFromZmap()
                        MainActivity.mainInstance.selectedRecordsArrayList?.clear()
                        MainActivity.mainInstance.updatePeekHeightAndSubmenu()
                        mainMenuItemsFragment.closeBottomSheet()
                    }
                } else {
                    // In saved-routes mode the listener is not called. The ID (the !! throws if
                    // null) and the name travel in a Bundle posted to the default EventBus, so any
                    // subscriber registered for Bundle events receives them.
                    var bundle = Bundle()
                    bundle.putLong(Constants.SAVED_ROUTES_FILTER_ID_ARG,
                        (mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemID!!)
                    bundle.putString(Constants.SAVED_ROUTES_FILTER_NAME_ARG,
                        (mainMenuItemsFragment.mainMenuPrimaryItemsList[position] as MainMenuItem).mainMenuItemName)
                    EventBus.getDefault().post(bundle)
                    MainActivity.mainInstance.updatePeekHeightAndSubmenu()
                    mainMenuItemsFragment.closeBottomSheet()
                }
            }
        }
    }

    /**
     * Uses the same row layout as the primary list.
     */
    override fun createMenuSecondaryItemHolder(parent: ViewGroup, viewType: Int): MainMenuItemsViewHolder {
        var itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.riq_main_menu_item_element_layout, parent, false)
        return MainMenuItemsViewHolder(itemView)
    }

    /**
     * Only the modules type gets styling here. For other types a row receives only its text and
     * click handler, so colours left from an earlier binding of that holder stay as they were.
     */
    override fun bindMenuSecondaryItemHolder(holder: MainMenuItemsViewHolder, position: Int) {

        holder.viewsCategoryLayout.visibility = View.GONE

        // Unlike the primary bind, a null menu type is tolerated and simply skips the styling.
        if (mainMenuItemsFragment.mainMenuItemType != null) {

            when (mainMenuItemsFragment.mainMenuItemType!!) {


                Constants.MAIN_MENU_ITEM_TYPE_MODULES -> {
                    // Same selected and unselected styling rule as primary module rows: match on
                    // MainPresenter.selectedModMenuItem's ID and tint the icon to match.
                    holder.mainMenuItemImageView.visibility = View.VISIBLE
                    holder.mainMenuItemImageView.setImageResource((mainMenuItemsFragment.mainMenuSecondaryItemsList[position] as MainMenuItem).mainMenuItemIcon!!)

                    if ((mainMenuItemsFragment.mainMenuSecondaryItemsList[position] as MainMenuItem).mainMenuItemID ==
                        MainPresenter.selectedModMenuItem.mainMenuItemID
                    ) {
                        holder.mainMenuContainer.setBackgroundColor(
                            MainActivity.mainInstance.getColor
                                (R.color.riqBlueHighlightLight)
                        )
                        holder.mainMenuItemSelectedImageView.visibility = View.VISIBLE
                        holder.mainMenuItemTextView.setTextColor(
                            MainActivity.mainInstance.getColor(R.color.colorPrimary)
                        )
                        holder.mainMenuItemImageView.setColorFilter(
                            MainActivity.mainInstance.getColor(R.color.colorPrimary)
                        )
                    } else {
                        holder.mainMenuContainer.setBackgroundColor(
                            MainActivity.mainInstance.getColor
                                (R.color.white)
                        )
                        holder.mainMenuItemSelectedImageView.visibility = View.GONE
                        holder.mainMenuItemTextView.setTextColor(
                            MainActivity.mainInstance.getColor(R.color.riqGreyDarkText)
                        )
                        holder.mainMenuItemImageView.setColorFilter(
                            MainActivity.mainInstance.getColor(R.color.riqGreyDarkText)
                        )
                    }
                }
            }
        }

        holder.mainMenuItemTextView.setText((mainMenuItemsFragment.mainMenuSecondaryItemsList[position] as MainMenuItem).mainMenuItemName)

        // Here the near-me close and the clearing of selected records happen before the item is
        // examined, so they run for any tap on a row that is not current.
        holder.mainMenuContainer.setOnClickListener {

            if ((mainMenuItemsFragment.mainMenuSecondaryItemsList[position] as MainMenuItem).mainMenuItemID !=
                mainMenuItemsFragment.existingItemId
            ) {
                MainActivity.mainInstance.nearme_close_img?.performClick()
                MainActivity.mainInstance.selectedRecordsArrayList?.clear()
                var selectedMenuId =
                    (mainMenuItemsFragment.mainMenuSecondaryItemsList[position] as MainMenuItem).mainMenuItemID

                // Sets isNearMe and isDiary by the same rule as the primary list, before the
                // near-me check below reads isDiary.
                if (mainMenuItemsFragment.mainMenuItemType == Constants.MAIN_MENU_ITEM_TYPE_MODULES) {
                    MainActivity.isNearMe = false
                    var modLabel = MainPresenter.modulesMetaPresenter.getDefModuleId(selectedMenuId!!)
                    MainActivity.isDiary =
                        modLabel != null && modLabel == Constants.DEF_MOD_ID_DIARY
                }

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_DATA,
                    " --->${TAG}<--- " +
                            " MainMenuItemsPresenter () > bindMenuSecondaryItemHolder > selectedMenu secondary > index - " + position + ", Name -  " + (mainMenuItemsFragment.mainMenuSecondaryItemsList[position] as MainMenuItem).mainMenuItemName + " "
                )

                // A non-near-me item goes to the listener, and then the listing, map and lasso
                // shape are cleared; the sheet is closed before its height is updated, the reverse
                // of the primary order.
                if (!(mainMenuItemsFragment.mainMenuSecondaryItemsList[position] as MainMenuItem).mainMenuItemName!!.contains(
                        Constants.FILTER_NEAR_ME_SUFFIX,
                        true
                    )
                ) {

                    mainMenuItemsFragment.mainMenuItemClickListener?.onMenuItemClick(
                        mainMenuItemsFragment.mainMenuSecondaryItemsList[position] as MainMenuItem
                    )
                    MainActivity.mainPresenter.clearListingAndMap()
                    MainActivity.lassoPresenter.removeDrawnShapeFromZmap()
                    mainMenuItemsFragment.closeBottomSheet()
                    MainActivity.mainInstance.updatePeekHeightAndSubmenu()
                } else {
                    if (!MainActivity.isDiary) {
                        MainActivity.mainPresenter.loadingListFragment()
                    }
                    MainActivity.mainPresenter.clearListingAndMap()
                    MainActivity.lassoPresenter.removeDrawnShapeFromZmap()
                    mainMenuItemsFragment.closeBottomSheet()
                    MainActivity.mainInstance.updatePeekHeightAndSubmenu()
                }
             }
        }
    }
}
