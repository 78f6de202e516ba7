/*
 * Shows a full-height bottom sheet with a primary list and an optional secondary list of menu
 * items, both taken from the fragment arguments. The menu type comes from the first item. For
 * views it regroups the primary items. For sort-by it shows a toolbar that flips the sort order
 * stored in MainPresenter. The sort order is saved when the view is created and compared again in
 * onDestroy, so records are refetched only when the order really changed. Sizing of the sheet is
 * applied when the dialog is shown.
 */
package com.zoho.riq.main.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.main.adapter.MainMenuPrimaryItemsAdapter
import com.zoho.riq.main.adapter.MainMenuSecondaryItemsAdapter
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainMenuItemsPresenterView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.presenter.MainMenuItemsPresenter
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.util.Constants.Companion.CRM_VIEW_DISABLED
import com.zoho.riq.util.Constants.Companion.CRM_VIEW_ENABLED
import com.zoho.riq.util.Constants.Companion.MAIN_MENU_ITEM_TYPE_MODULES
import com.zoho.riq.util.Constants.Companion.MAIN_MENU_ITEM_TYPE_SORT_BY
import com.zoho.riq.util.Constants.Companion.MAIN_MENU_ITEM_TYPE_VIEWS
import com.zoho.riq.util.Constants.Companion.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY
import com.zoho.riq.util.Constants.Companion.MAIN_MENU_SECONDARY_MENU_ITEM_ARRAY_LIST_KEY
import com.zoho.riq.util.Constants.Companion.RIQ_VIEWS
import com.zoho.riq.util.Constants.Companion.SORT_BY_ORDER_ASCENDING
import com.zoho.riq.util.Constants.Companion.SORT_BY_ORDER_DESCENDING
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

/**
 * Adapters get the presenter built in onViewCreated rather than the lists, so that presenter must
 * exist before either adapter is set.
 */
class MainMenuItemsFragment : RoundedBottomSheetDialogFragment() {
    var mainMenuItemsPrimaryRecyclerView: RecyclerView? = null
    var mainMenuItemsSecondaryRecyclerView: RecyclerView? = null
    var mainMenuItemsPresenterView: MainMenuItemsPresenterView? = null
    var mainMenuPrimaryItemsAdapter: MainMenuPrimaryItemsAdapter? = null
    var mainMenuSecondaryItemsAdapter: MainMenuSecondaryItemsAdapter? = null
    var mainMenuPrimaryItemsList: ArrayList<MainMenuItem> = ArrayList()
    var mainMenuSecondaryItemsList: ArrayList<MainMenuItem> = ArrayList()
    var mainMenuItemClickListener: MainMenuItemClickListener? = null
    var mainMenuItemType:String?=null
    /**
     * Read only in initViews, so it must be set before the view is created. When true, the views
     * menu skips the selected-item lookup and the regrouping.
     */
    var isSavedRoutes:Boolean=false
    /**
     * Id of the currently selected module, view or sort item, depending on mainMenuItemType.
     */
    var existingItemId:Long?=null
    var sortByToolbar:RelativeLayout?=null
    var sortByOrderIV:ImageView?=null
    var dividerView:View?=null
    /**
     * Sort order captured when the view is created, used by onDestroy to detect a net change.
     */
    private var existingSortOrder:String?=null
    lateinit var mainMenuSortBytitleTextview:TextView
    /**
     * Grouping buckets for the views menu; they are cleared before each regroup so repeated view
     * creation does not duplicate items.
     */
    var crmEnabledViews:ArrayList<MainMenuItem> = ArrayList()
    var riqView:ArrayList<MainMenuItem> = ArrayList()
    var crmDisabledViews:ArrayList<MainMenuItem> = ArrayList()


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sizing waits for the show event, when the dialog's sheet container can be looked up.
        dialog.setOnShowListener {
            setDialogHeight(it as BottomSheetDialog)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.riq_main_menu_item_bottom_dialog_fragment_layout, container, false)
        // Emptied so items from an earlier view don't linger; initViews then replaces both lists
        // from the arguments.
        mainMenuPrimaryItemsList.clear()
        mainMenuSecondaryItemsList.clear()
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created first because both set-adapter methods dereference it with !!.
        mainMenuItemsPresenterView = MainMenuItemsPresenter(this)
        existingSortOrder=MainPresenter.getSelectedModuleSortOrder()
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this,view)
        initViews(view)
    }

    fun initViews(view: View) {
       mainMenuItemsPrimaryRecyclerView=view.findViewById(R.id.main_menu_items_primary_recycler_view)
        mainMenuItemsSecondaryRecyclerView=view.findViewById(R.id.main_menu_items_secondary_recycler_view)
        sortByToolbar=view.findViewById(R.id.main_menu_sort_by_toolbar)
        sortByOrderIV=view.findViewById(R.id.main_menu_sort_by_order_image_view)
        dividerView=view.findViewById(R.id.main_menu_items_divider)
        mainMenuSortBytitleTextview=view.findViewById(R.id.main_menu_sort_by_title_text_view)
        mainMenuSortBytitleTextview.text=RIQStringsConstants.getInstance().RIQ_SORT_BY
        // The primary list is always read from the arguments. The secondary list and its adapter
        // are set up only when its key is present, which is also the only path that unhides the
        // divider and the secondary list.
        @Suppress("UNCHECKED_CAST")
        mainMenuPrimaryItemsList= MainActivity.getMainInstance().getBundleValues(arguments,MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY) as ArrayList<MainMenuItem>
        arguments?.let {
            if (it.get(MAIN_MENU_SECONDARY_MENU_ITEM_ARRAY_LIST_KEY) != null) {
                @Suppress("UNCHECKED_CAST")
                mainMenuSecondaryItemsList =
                    MainActivity.getMainInstance().getBundleValues(it, MAIN_MENU_SECONDARY_MENU_ITEM_ARRAY_LIST_KEY) as ArrayList<MainMenuItem>
                setAdapterToSecondaryRecyclerView()
            }
        }
        // The type is taken from the first primary item, falling back to the first secondary item.
        // For example, an empty primary list with a sort item in the secondary list gives SORT_BY.
        // If both lists are empty, the type stays null and none of the type branches below run.
        if(mainMenuPrimaryItemsList.size>0)
        {
            mainMenuItemType = mainMenuPrimaryItemsList.get(0).mainMenuItemType
        }
        else if(mainMenuSecondaryItemsList.size>0)
        {
            mainMenuItemType = mainMenuSecondaryItemsList.get(0).mainMenuItemType
        }
        if(mainMenuItemType.equals(MAIN_MENU_ITEM_TYPE_MODULES))
        {
            existingItemId = MainPresenter.getSelectedModMenuItem().mainMenuItemID
        }
        if(mainMenuItemType.equals(MAIN_MENU_ITEM_TYPE_VIEWS))
        {
            if (!isSavedRoutes)
                existingItemId = MainPresenter.selectedViewMenuItem.mainMenuItemID

            // != true treats a null answer as "not reports", so the regrouping still runs.
            if(MainActivity.getMainPresenter().isSelectedModuleReports()!=true && !isSavedRoutes)
            {
                riqView.clear()
                crmEnabledViews.clear()
                crmDisabledViews.clear()
                // Order within each group is kept, and items of any other category are dropped.
                // For example, [RIQ a, ENABLED b, DISABLED c, RIQ d] becomes [b, a, d, c].
                for (mainMenuObj in mainMenuPrimaryItemsList) {
                    if (mainMenuObj.mainMenuItemCategory==RIQ_VIEWS) {
                        riqView.add(mainMenuObj)
                    }else if(mainMenuObj.mainMenuItemCategory==CRM_VIEW_ENABLED){
                        crmEnabledViews.add(mainMenuObj)
                    }else if(mainMenuObj.mainMenuItemCategory==CRM_VIEW_DISABLED){
                        crmDisabledViews.add(mainMenuObj)
                    }
                }
                mainMenuPrimaryItemsList.clear()
                mainMenuPrimaryItemsList.addAll(crmEnabledViews)
                mainMenuPrimaryItemsList.addAll(riqView)
                mainMenuPrimaryItemsList.addAll(crmDisabledViews)

            }
        }
        // Set after the regrouping so the primary list is already in its final order.
        setAdapterToPrimaryRecyclerView()
        if(mainMenuItemType.equals(MAIN_MENU_ITEM_TYPE_SORT_BY)) {
            existingItemId=MainPresenter.selectedSortMenuItem.mainMenuItemID
            sortByToolbar?.visibility=View.VISIBLE
            // Any stored order other than ascending shows the descending icon.
            if(MainPresenter.getSelectedModuleSortOrder()== SORT_BY_ORDER_ASCENDING) {
                sortByOrderIV?.setImageResource(R.drawable.zrq_icon_sort_order_asc)
            }
            else{
                sortByOrderIV?.setImageResource(R.drawable.zrq_icon_sort_order_desc)
            }
            // Each tap writes the new order to MainPresenter at once. No refetch happens here;
            // onDestroy handles that when the sheet goes away.
            sortByOrderIV?.setOnClickListener {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - sortByOrderIV clicked --->")
                if(MainPresenter.getSelectedModuleSortOrder()== SORT_BY_ORDER_ASCENDING) {
                    MainPresenter.setSelectedModuleSortOrder(SORT_BY_ORDER_DESCENDING)
                    sortByOrderIV?.setImageResource(R.drawable.zrq_icon_sort_order_desc)
                }
                else{
                    MainPresenter.setSelectedModuleSortOrder(SORT_BY_ORDER_ASCENDING)
                    sortByOrderIV?.setImageResource(R.drawable.zrq_icon_sort_order_asc)
                }
            }
        }
    }

    fun closeBottomSheet()
    {
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host becomes the click listener only if it implements the interface; otherwise the
        // field stays null.
        if (context is MainMenuItemClickListener) {
            mainMenuItemClickListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so the fragment holds no reference to the departed host.
        mainMenuItemClickListener = null
    }

    fun setAdapterToPrimaryRecyclerView() {
        // Requires onViewCreated to have built the presenter and initViews to have found the list
        // view, or the !! throws.
        mainMenuPrimaryItemsAdapter = MainMenuPrimaryItemsAdapter(mainMenuItemsPresenterView!!)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        mainMenuItemsPrimaryRecyclerView!!.layoutManager = layoutManager
        mainMenuItemsPrimaryRecyclerView!!.itemAnimator = DefaultItemAnimator()
        mainMenuItemsPrimaryRecyclerView!!.adapter = mainMenuPrimaryItemsAdapter
    }

    fun setAdapterToSecondaryRecyclerView() {
        // The divider and the secondary list are made visible only here, so they show only when
        // secondary items were supplied.
        dividerView?.visibility=View.VISIBLE
        mainMenuItemsSecondaryRecyclerView?.visibility=View.VISIBLE
        mainMenuSecondaryItemsAdapter = MainMenuSecondaryItemsAdapter(mainMenuItemsPresenterView!!)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        mainMenuItemsSecondaryRecyclerView!!.layoutManager = layoutManager
        mainMenuItemsSecondaryRecyclerView!!.itemAnimator = DefaultItemAnimator()
        mainMenuItemsSecondaryRecyclerView!!.adapter = mainMenuSecondaryItemsAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Compares against the snapshot from onViewCreated. For example, ascending → descending →
        // ascending leaves no net change, so nothing is refetched. Menus of other types never
        // trigger this. On a change, the sort menu is updated, the range count is reset and
        // records are fetched for all fetch types.
        if(mainMenuItemType.equals(MAIN_MENU_ITEM_TYPE_SORT_BY)&&existingSortOrder!=MainPresenter.getSelectedModuleSortOrder()) {
            MainActivity.getMainInstance().updateSortMenu()
            MainActivity.getMainPresenter().resetRangeCount()
            MainActivity.getMainPresenter().fetchRecordsForAllRecordFetchTypes()
        }
    }

    companion object {
        val TAG = "MainMenuItemsFragment"
    }
    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        // Uses the material dialog's sheet container; !! throws if it is absent.
        val bottomSheet: FrameLayout = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)

        // skip COLLAPSED state
        behavior.skipCollapsed = true
        // fixed height at 97% of screen
        val layoutParams = bottomSheet.layoutParams
        // For example, a 2000-pixel-tall display gives 1940 pixels, truncated by toInt.
        val windowHeight = (resources.displayMetrics.heightPixels * 0.97).toInt()
        layoutParams?.height = windowHeight
        // start in EXPANDED
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

}
