/*
 * Drives the rows of the explore view list: each row is inflated from a layout, then bound to show
 * a view name and whether its module ID is selected. All selection state lives in the fragment.
 * That state is the selected ID list, a map from module ID to explore marker, and a colour pool. A
 * selected row draws a tint colour from the pool and returns it when deselected. Binding keeps the
 * map in step with the list, and a row click toggles selection within the limit and updates the
 * select-all checkbox, isSelectAll and the done button.
 */
package com.zoho.riq.main.presenter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.zoho.riq.R
import com.zoho.riq.main.adapter.RIQExploreViewItemsHolder
import com.zoho.riq.main.interactor.ExploreViewItemsPresenterView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQExploreViewFragment
import com.zoho.riq.util.ColourIndexModel
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.toastutil.ToastUtil

class RIQExploreViewPresenter(
    var exploreViewFragment: RIQExploreViewFragment
) :
    ExploreViewItemsPresenterView {

    override fun createExploreViewItemHolder(
        parent: ViewGroup,
        viewType: Int
    ): RIQExploreViewItemsHolder {
        // attachToRoot is false because the list attaches the row view itself.
        val exploreViewItemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.riq_explore_view_item, parent, false)
        return RIQExploreViewItemsHolder(exploreViewItemView)
    }

    override fun bindExploreViewItemHolder(holder: RIQExploreViewItemsHolder, position: Int) {
        // Each entry of allViewsList is cast to MainMenuItem, so any other element type at this
        // position throws ClassCastException.
        val currentItemId = (exploreViewFragment.allViewsList[position] as MainMenuItem).mainMenuItemID
        val currentViewName =
            (exploreViewFragment.allViewsList[position] as MainMenuItem).mainMenuItemName
        holder.exploreViewItemTextView.text = currentViewName


        // A selected row must end up with a marker in the map and its checkbox tinted with that
        // marker's colour.
        if (exploreViewFragment.localSelectedViewsList.contains(currentItemId)) {
            var exploreMarkerColour: ColourIndexModel? = null
            // No marker yet means the ID was selected without passing through this row's click
            // handler. So a fresh colour is drawn and stored, and later binds reuse that colour
            // instead of drawing again.
            if (exploreViewFragment.localModuleIDvsExploreMarker!![currentItemId] == null) {
                exploreMarkerColour = exploreViewFragment.localExploreColourUtil?.getNextColour()
                exploreViewFragment.localModuleIDvsExploreMarker!![currentItemId!!] =
                    MainActivity.explorePresenter.getExploreMarkerForModule(currentItemId, exploreMarkerColour!!)
                holder.exploreViewItemCheckBox.buttonTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            exploreViewFragment.requireContext(),
                            exploreMarkerColour.colour
                        )
                    )
            } else {
                // Reusing the stored colourIndex keeps a row's tint the same across rebinds and
                // scrolling.
                exploreMarkerColour = exploreViewFragment.localModuleIDvsExploreMarker!![currentItemId]?.colourIndex
                holder.exploreViewItemCheckBox.buttonTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            exploreViewFragment.requireContext(),
                            exploreMarkerColour!!.colour
                        )
                    )
            }

            holder.exploreViewItemCheckBox.isChecked = true
        } else {

            // An unselected ID that still owns a marker gives its colour back to the pool and
            // loses its map entry, keeping map and selected list in step.
            if (exploreViewFragment.localModuleIDvsExploreMarker!![currentItemId] != null) {
                val exploreMarkerColour = exploreViewFragment.localModuleIDvsExploreMarker!![currentItemId]?.colourIndex
                exploreViewFragment.localExploreColourUtil?.addColour(exploreMarkerColour!!)
                exploreViewFragment.localModuleIDvsExploreMarker?.remove(currentItemId)
            }

            // The tint is cleared here because a recycled holder may still carry the tint of the
            // row it showed before.
            holder.exploreViewItemCheckBox.buttonTintList = null
            holder.exploreViewItemCheckBox.isChecked = false
        }

        // The toggle direction comes from the checkbox's current state, and the handler acts on
        // the currentItemId captured at bind time.
        holder.exploreViewItemLayout.setOnClickListener {
            if (!holder.exploreViewItemCheckBox.isChecked) {
                // Once the selected list already holds EXPLORE_SELECTED_MODULES_LIMIT IDs,
                // clicking an unchecked row changes nothing and only shows the warning.
                if (exploreViewFragment.localSelectedViewsList.size < Constants.EXPLORE_SELECTED_MODULES_LIMIT) {
                    val exploreMarkerColour = exploreViewFragment.localExploreColourUtil?.getNextColour()
                    exploreViewFragment.localModuleIDvsExploreMarker!![currentItemId!!] =
                        MainActivity.explorePresenter.getExploreMarkerForModule(currentItemId, exploreMarkerColour!!)
                    holder.exploreViewItemCheckBox.buttonTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                exploreViewFragment.requireContext(),
                                exploreMarkerColour.colour
                            )
                        )
                    holder.exploreViewItemCheckBox.isChecked = true
                    exploreViewFragment.enableOrDisableDoneButton(true)
                    // This guard keeps the same ID from being added to the selected list twice.
                    if (!exploreViewFragment.localSelectedViewsList.contains(currentItemId)) {
                        exploreViewFragment.localSelectedViewsList.add(currentItemId)
                    }
                    // The select-all checkbox is checked whenever at least one row is selected.
                    // Its drawable tells a full selection from a partial one.
                    exploreViewFragment.selectAllCheckBox?.isChecked = true

                    // A selection counts as full at the limit or when every module ID is selected.
                    // For example, with 3 module IDs and all 3 selected, the full drawable shows
                    // even if the limit is higher.
                    if (exploreViewFragment.localSelectedViewsList.size >= Constants.EXPLORE_SELECTED_MODULES_LIMIT || exploreViewFragment.localSelectedViewsList.size == MainActivity.mainInstance.moduleIdList.size) {
                        exploreViewFragment.selectAllCheckBox?.setButtonDrawable(R.drawable.checkbox_all_selected)
                        exploreViewFragment.isSelectAll = true
                    } else {
                        exploreViewFragment.selectAllCheckBox?.setButtonDrawable(R.drawable.checkbox)
                        exploreViewFragment.isSelectAll = false
                    }
                } else {
                    // The limit value is passed as the single argument of the warning message.
                    ToastUtil.displayWarningMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EXPLORE_MAX_VIEW_SELECTION_LIMIT, arrayOf("${Constants.EXPLORE_SELECTED_MODULES_LIMIT}")))
                }

            } else {
                // Deselecting returns the row's colour to the pool and drops its marker before
                // clearing the checkbox.
                val exploreMarkerColour = exploreViewFragment.localModuleIDvsExploreMarker!![currentItemId]?.colourIndex
                exploreViewFragment.localExploreColourUtil?.addColour(exploreMarkerColour!!)
                exploreViewFragment.localModuleIDvsExploreMarker?.remove(currentItemId)
                holder.exploreViewItemCheckBox.buttonTintList = null
                holder.exploreViewItemCheckBox.isChecked = false
                if (exploreViewFragment.localSelectedViewsList.contains(currentItemId)) {
                    exploreViewFragment.localSelectedViewsList.remove(currentItemId)
                }
                // With nothing left selected, the select-all checkbox is cleared and the done
                // button disabled. The return skips the partial-state branch below.
                if (exploreViewFragment.localSelectedViewsList.size == 0) {
                    exploreViewFragment.selectAllCheckBox?.isChecked = false
                    exploreViewFragment.selectAllCheckBox?.setButtonDrawable(R.drawable.checkbox)
                    exploreViewFragment.isSelectAll = false
                    exploreViewFragment.enableOrDisableDoneButton(false)
                    return@setOnClickListener
                } else if (exploreViewFragment.localSelectedViewsList.size < Constants.EXPLORE_SELECTED_MODULES_LIMIT) {
                    exploreViewFragment.selectAllCheckBox?.isChecked = true
                    exploreViewFragment.selectAllCheckBox?.setButtonDrawable(R.drawable.checkbox)
                    exploreViewFragment.isSelectAll = false
                }
            }
        }
    }
}
