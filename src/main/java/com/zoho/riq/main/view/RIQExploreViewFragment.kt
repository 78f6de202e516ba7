/*
 * A bottom sheet lets the user pick which modules the explore view shows. On creation it copies
 * the explore presenter's marker map, colour list and selection into local fields, so edits stay
 * local until Done is pressed. The select-all row and the list adapter, which gets the presenter
 * built here, change that local selection. Done checks the count against the limit, writes the
 * copies back to the explore presenter, saves the selection in preferences, updates the main
 * screen's module label and count, refetches explore and dismisses. A show listener opens the
 * sheet fully expanded.
 */
package com.zoho.riq.main.view

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.main.adapter.RIQExploreViewItemsAdapter
import com.zoho.riq.main.model.ExploreMarker
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQExploreViewPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.ExploreColourUtil
import com.zoho.riq.util.GsonPreferenceUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil

class RIQExploreViewFragment : RoundedBottomSheetDialogFragment() {
    /**
     * Built in onCreateView and handed to the adapter in setAdapterToRecyclerView, so it must
     * exist before initViews runs.
     */
    var exploreViewPresenter: RIQExploreViewPresenter? = null
    /**
     * Replaced from the fragment arguments on every onCreateView; resetLocalSelectedViewsList
     * takes IDs from it in list order.
     */
    var allViewsList:ArrayList<MainMenuItem> = ArrayList()
    var viewsRecyclerView : RecyclerView? = null
    var viewItemsAdapter : RIQExploreViewItemsAdapter? = null
    var selectAllLayout: ConstraintLayout? = null
    var selectAllCheckBox: CheckBox? = null
    var doneButton: TextView?=null
    /**
     * Drives the select-all checkbox drawable and is saved under IS_SELECT_ALL whenever Done is
     * pressed within the limit.
     */
    var isSelectAll: Boolean = false
    var selectAllTV: TextView? = null
    /**
     * Set on any Done press within the limit, even when the selection is empty and the sheet stays
     * open.
     */
    var isDoneClicked : Boolean = false
    /**
     * Working copy of the presenter's marker map; select-all clears it, and it is written back
     * only on a Done with a non-empty selection.
     */
    var localModuleIDvsExploreMarker: HashMap<Long, ExploreMarker>? = null
    var localExploreColourUtil: ExploreColourUtil? = null
    /**
     * Module IDs chosen in this sheet; restoring from preferences replaces the list object rather
     * than adding to it.
     */
    var localSelectedViewsList = ArrayList<Long>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The height setup waits for the show event, when the sheet's internal container
            // exists to be found.
            setOnShowListener { dialog -> setDialogHeight(dialog as BottomSheetDialog) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.riq_explore_view_fragment, container, false)
        allViewsList.clear()
        // Copying into a new map means clearing this one on select-all leaves the presenter's map
        // untouched until Done.
        localModuleIDvsExploreMarker = HashMap(MainActivity.getExplorePresenter().moduleIDvsExploreMarker)
        localExploreColourUtil = ExploreColourUtil()
        localExploreColourUtil?.exploreColoursList?.clear()
        localExploreColourUtil?.exploreColoursList?.addAll(MainActivity.getExplorePresenter().exploreColourUtil.exploreColoursList)
        allViewsList = MainActivity.mainInstance.getBundleValues(arguments, Constants.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY) as ArrayList<MainMenuItem>
        // With nothing stored, the sheet starts in the select-all state.
        isSelectAll = SharedPrefUtil.getBoolean(Constants.IS_SELECT_ALL, true)
        exploreViewPresenter = RIQExploreViewPresenter(this)

        // If the last selected modules are not saved, take the selection from the explore presenter.
        // Else, restore the saved selection, falling back to the presenter's selection when its first module is unknown.
        if (SharedPrefUtil.getString(Constants.LAST_SELECTED_EXPLORE_VIEW_MODULES) == null)
            localSelectedViewsList.addAll(MainActivity.getExplorePresenter().exploreSelectedViewsList)
        else {
            localSelectedViewsList = GsonPreferenceUtil.getArrayListOfLong(Constants.LAST_SELECTED_EXPLORE_VIEW_MODULES)
            // Only the first saved ID is looked up; if the meta presenter finds no default module
            // ID for it, the whole saved list is replaced by the presenter's selection.
            if (MainPresenter.getModulesMetaPresenter().getModuleFor(localSelectedViewsList[0])?.defaultModuleID == null) {
                localSelectedViewsList.clear()
                localSelectedViewsList.addAll(MainActivity.getExplorePresenter().exploreSelectedViewsList)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)
        initViews(view)
    }

    private fun initViews(view: View) {
        // Initialising variables
        viewsRecyclerView = view.findViewById(R.id.explore_views_recycler_view)
        selectAllLayout = view.findViewById(R.id.explore_select_all_layout)
        selectAllCheckBox = view.findViewById(R.id.explore_select_all_checkbox)
        doneButton = view.findViewById(R.id.done_btn)
        selectAllTV = view.findViewById(R.id.explore_select_all_tv)

        //Setting text to views
        selectAllTV?.setText(RIQStringsConstants.getInstance().MODULES)
        doneButton?.setText(RIQStringsConstants.getInstance().DONE)
        selectAllCheckBox?.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.riqBlueHighlight)))
        // The box always starts checked; only its drawable shows whether the select-all state is
        // on.
        selectAllCheckBoxHandling(true, isSelectAll)

        setAdapterToRecyclerView()

        doneButton?.setOnClickListener {
            // Count check comes first: above the limit nothing is written and a warning with the
            // limit filled in is shown.
            if (localSelectedViewsList.size <= Constants.EXPLORE_SELECTED_MODULES_LIMIT) {
                isDoneClicked = true
                if (localSelectedViewsList.size > 0) {
                    MainActivity.getExplorePresenter().moduleIDvsExploreMarker.clear()
                    // The presenter's old map is cleared, then replaced by a new map built from
                    // the local markers.
                    MainActivity.getExplorePresenter().moduleIDvsExploreMarker = HashMap(localModuleIDvsExploreMarker!!)
                    MainActivity.getExplorePresenter().exploreColourUtil.exploreColoursList.clear()
                    MainActivity.getExplorePresenter().exploreColourUtil.exploreColoursList.addAll(localExploreColourUtil!!.exploreColoursList)
                    GsonPreferenceUtil.putArrayListOfLong(Constants.LAST_SELECTED_EXPLORE_VIEW_MODULES, localSelectedViewsList)
                    // Assigns this fragment's list object itself, so afterwards the presenter and
                    // this fragment share one list.
                    MainActivity.getExplorePresenter().exploreSelectedViewsList = localSelectedViewsList
                    // Unless every custom module is selected, the label names the first custom
                    // module, in custom-module order, that is selected; with 3 selected the count
                    // text reads the ampersand, then "2", then the "more" text.
                    if (MainActivity.getExplorePresenter().exploreSelectedViewsList.size != MainActivity.getMainPresenter().getCustomModulesMenuIDList().size || MainActivity.getExplorePresenter().exploreSelectedViewsList.size == 0) {
                        for (moduleID in MainActivity.getMainPresenter().getCustomModulesMenuIDList()) {
                            if (MainActivity.getExplorePresenter().exploreSelectedViewsList.contains(moduleID)) {
                                if (MainActivity.mainInstance.filtersMenuTextView != null) {
                                    MainActivity.mainInstance.filtersMenuTextView?.setText(MainPresenter.getModulesMetaPresenter().getModuleFor(moduleID)?.moduleName.toString())
                                }
                                if (MainActivity.getExplorePresenter().exploreSelectedViewsList.size == 1) {
                                    MainActivity.mainInstance.exploreModulesSelectedCountTV?.setVisibility(View.GONE)
                                } else {
                                    MainActivity.mainInstance.exploreModulesSelectedCountTV?.setVisibility(View.VISIBLE)
                                    var moduleSelectedCountString: String? = RIQStringsConstants.getInstance().AMPERSAND + " " + (MainActivity.getExplorePresenter().exploreSelectedViewsList.size - 1) + " " + RIQStringsConstants.getInstance().MORE
                                    MainActivity.mainInstance.exploreModulesSelectedCountTV?.setText(moduleSelectedCountString)
                                }
                                // Stops at the first match so only one module names the label.
                                break
                            }
                        }
                    } else {
                        // Selection size equals the custom module count, so the label shows all
                        // modules and the count is hidden.
                        MainActivity.mainInstance.filtersMenuTextView?.setText(RIQStringsConstants.getInstance().ALL_MODULES)
                        MainActivity.mainInstance.exploreModulesSelectedCountTV?.setVisibility(View.GONE)
                    }
                    // Refetch runs after the presenter state and labels are updated, then the
                    // sheet closes.
                    MainActivity.getExplorePresenter().fetchExplore(true)
                    this.dismiss()
                } else {
                    // An empty selection keeps the sheet open with a warning, though the
                    // select-all flag below is still saved.
                    val message: String = RIQStringsConstants.getInstance().EXPLORE_MIN_VIEW_SELECTION_LIMIT
                    ToastUtil.displayWarningMessage(message)
                }
                if (isSelectAll)
                    SharedPrefUtil.put(Constants.IS_SELECT_ALL, true)
                else
                    SharedPrefUtil.put(Constants.IS_SELECT_ALL, false)
            } else {
                val message: String = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().EXPLORE_MAX_VIEW_SELECTION_LIMIT, Constants.EXPLORE_SELECTED_MODULES_LIMIT.toString())
                ToastUtil.displayWarningMessage(message)
            }
        }

        selectAllLayout?.setOnClickListener {
            // Both branches start from a fresh colour helper and an empty marker map.
            localExploreColourUtil = ExploreColourUtil()
            localModuleIDvsExploreMarker?.clear()
            val isUnchecked = selectAllCheckBox != null && !selectAllCheckBox!!.isChecked
            // Deselects all only when the box is checked and the selection is full or at the
            // limit; with a limit of 5, eight modules and two selected, it instead selects the
            // first five.
            if (!isUnchecked && ((localSelectedViewsList.size == MainActivity.mainInstance.moduleIdList.size) || (localSelectedViewsList.size >= Constants.EXPLORE_SELECTED_MODULES_LIMIT))) {
                isSelectAll = false
                localSelectedViewsList.clear()
                enableOrDisableDoneButton(false)
                viewItemsAdapter?.notifyDataSetChanged()
            } else {
                isSelectAll = true
                localSelectedViewsList.clear()
                resetLocalSelectedViewsList()
                enableOrDisableDoneButton(true)
                viewItemsAdapter?.notifyDataSetChanged()
            }
            // After a click the checkbox's checked state and drawable both follow isSelectAll.
            selectAllCheckBoxHandling(isSelectAll, isSelectAll)
        }
    }

    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        // Throws if the dialog has no standard bottom sheet container.
        val sheetInternal: FrameLayout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)!!
        val sheetBehavior = BottomSheetBehavior.from<View>(sheetInternal)
        // Skipping the collapsed state keeps the sheet from resting at its collapsed height when
        // dragged down.
        sheetBehavior.skipCollapsed = true
        sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun setAdapterToRecyclerView() {
        //RecyclerView adapter and its animation
        viewItemsAdapter = RIQExploreViewItemsAdapter(exploreViewPresenter!!)
        val layoutManager = LinearLayoutManager(activity as Context?)
        layoutManager.orientation = RecyclerView.VERTICAL
        viewsRecyclerView!!.layoutManager = layoutManager
        viewsRecyclerView!!.adapter = viewItemsAdapter
        viewsRecyclerView!!.itemAnimator = DefaultItemAnimator()
    }

    private fun selectAllCheckBoxHandling(isChecked: Boolean, isSelectAll: Boolean) {
        selectAllCheckBox?.setChecked(isChecked)
        if (isSelectAll) {
            selectAllCheckBox?.setButtonDrawable(R.drawable.checkbox_all_selected)
        } else {
            selectAllCheckBox?.setButtonDrawable(R.drawable.checkbox)
        }
    }

    private fun resetLocalSelectedViewsList() {
        // Adds the first min(size, limit) IDs, for example 5 of 8 items when the limit is 5; an
        // item with a null ID throws.
        for (i in 0..<allViewsList.size) {
            if (i < Constants.EXPLORE_SELECTED_MODULES_LIMIT) {
                localSelectedViewsList.add(allViewsList.get(i).mainMenuItemID!!)
            }
        }
    }

    /**
     * Only changes look and activated state; the Done click handler does not read it and rechecks
     * the counts itself.
     */
    fun enableOrDisableDoneButton(isEnable: Boolean) {
        if (isEnable) {
            doneButton?.setAlpha(1f)
            doneButton?.setActivated(true)
        } else {
            doneButton?.setAlpha(0.5f)
            doneButton?.setActivated(false)
        }
    }

    companion object {
        const val TAG: String = "RIQExploreViewFragment"
    }
}
