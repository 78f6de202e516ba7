package com.zoho.riq.main.presenter

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.util.ArrayList

class MainPresenter : MainPresenterView, PortalsPresenter.CallBack, ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack, DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack, DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack, DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack, DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback, DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener,
    DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback {
    private lateinit var mainActivity: MainActivity

    private lateinit var TAG: String

    /**
     * These are shared across every MainPresenter instance.
     */
    companion object {
        private lateinit var fieldsMetaPresenter: FieldsMetaPresenter
        private lateinit var modulesMetaPresenter: ModulesMetaPresenter
        private lateinit var viewsMetaPresenter: ViewsMetaPresenter
        private lateinit var selectedModMenuItem: MainMenuItem
        private lateinit var selectedViewMenuItem: MainMenuItem
    }

    private lateinit var selectedModuleFiltersNameList: ArrayList<String>
    private lateinit var selectedModuleFiltersIDList: ArrayList<Long>
    private lateinit var selectedModuleFiltersCategoryList: ArrayList<String>

    private lateinit var selectedModuleSortNameList: ArrayList<String>
    private lateinit var selectedModuleSortIDList: ArrayList<Long>

    fun getSortableFieldsForSelectedModule() {
        selectedModuleSortIDList.clear()
        selectedModuleSortNameList.clear()

        val module = modulesMetaPresenter.allModules[selectedModMenuItem.mainMenuItemID]

        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  getSortableFieldsForSelectedModule called$module--->")

        var sortableFields: ArrayList<FieldsMeta>? = null

        if (module != null) {
            sortableFields = fieldsMetaPresenter.getSortableFieldsFor(module)
        }

        // A field with a null ID or name ends filling at that field; entries added before it are
        // kept.
        try {
            sortableFields?.forEach { field ->
                selectedModuleSortIDList.add(field.id!!)
                selectedModuleSortNameList.add(field.fieldName!!)
            }
        }
        catch (e: NullPointerException) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG -  getSortableFieldsForSelectedModule - exception  ${e.printStackTrace()} --->")
        }

        // The None entry with ID 0 always sits at index 0, so both lists have at least one entry
        // even when the module is missing or has no sortable fields.
        selectedModuleSortIDList.add(0, 0)
        selectedModuleSortNameList.add(0, RIQStringsConstants.instance.NONE)
    }



    fun getViewsForSelectedModule() {

        RouteIQLogger.log(0, "TEMP_LOGS", "   --->${MainActivity.TAG}<--- viewsCacheHandling() ~  flow viewName > ${MainActivity.mainPresenter.getLastVisitedViewIDFromCache()}}")
        // These lists belong to the shared MainActivity.mainPresenter, not necessarily this
        // instance, and they are refilled from scratch on every call.
        MainActivity.mainPresenter.selectedModuleFiltersNameList.clear()
        MainActivity.mainPresenter.selectedModuleFiltersIDList.clear()
        MainActivity.mainPresenter.selectedModuleFiltersCategoryList.clear()
        val viewsList = viewsMetaPresenter.fetchViewMetaDataForModule(null, selectedModMenuItem.mainMenuItemID!!, false, true)

        if (viewsList != null && viewsList.isNotEmpty()) {

            for (item in viewsList) {
                MainActivity.mainPresenter.selectedModuleFiltersNameList.add(item.viewName!!)
                MainActivity.mainPresenter.selectedModuleFiltersIDList.add(item.viewId!!)
                MainActivity.mainPresenter.selectedModuleFiltersCategoryList.add(item.viewCategory.toString())
            }

        } else {
            // With no views for the module, the selected view shows None.
            selectedViewMenuItem.mainMenuItemName = RIQStringsConstants.instance.NONE
        }

        // A default view is stored only when no last-visited view name is saved for this module;
        // the keys are built as prefDefaultKey_moduleId_KEY.
        if (SharedPrefUtil.getString(AppUtil.prefDefaultKey + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY) == null) {
            if (isSelectedModuleRoutes() == true) {
                // Routes module defaults to the upcoming routes view
                viewsList?.forEach { viewMeta ->
                    if (viewMeta.systemName != null && viewMeta.systemName.equals(Constants.RIQ_VIEW_UPCOMING_ROUTES_SYSTEM_NAME)) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<---${TAG}  -getViewsForSelectedModule() Routes module - views set  updateFilterMenu-----> ${viewMeta.viewName}")
                        SharedPrefUtil.put(AppUtil.prefDefaultKey + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY, viewMeta.viewName!!)
                        SharedPrefUtil.put(AppUtil.prefDefaultKey + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_ID_KEY, viewMeta.viewId!!)
                    }
                }
            } else {
                // Other modules default to the first view in the fetched order.
                if (MainActivity.mainPresenter.selectedModuleFiltersNameList.size != 0 && MainActivity.mainPresenter.selectedModuleFiltersIDList.size != 0) {
                    SharedPrefUtil.put(AppUtil.prefDefaultKey + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY, MainActivity.mainPresenter.selectedModuleFiltersNameList[0])
                    SharedPrefUtil.put(AppUtil.prefDefaultKey + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_ID_KEY, MainActivity.mainPresenter.selectedModuleFiltersIDList[0]!!)
                }
            }
        }
    }


    private lateinit var recordsListing: ArrayList<Records>
    private lateinit var diaryListing: ArrayList<Any>
    var listFragment: RIQRecordsListFragment? = null

    var pendingListFragmentReload: Boolean = false

    //records displayed in NearMe List
    private lateinit var nearme_recordsListing: ArrayList<Records>
    private lateinit var nearby_recordsListing: ArrayList<Records>


    /**
     * This runs the reload deferred by loadingListFragment once the details screen has left the
     * frame.
     */
    fun consumePendingListFragmentReloadIfAny() {
        if (pendingListFragmentReload) {
            // Pending transactions run first so findFragmentById sees the fragment that is
            // actually in the frame now.
            mainActivity.supportFragmentManager.executePendingTransactions()
            // A routes screen in the frame keeps the reload pending
            if (mainActivity.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment) {
                pendingListFragmentReload = false
                if (MainActivity.isDiary()) {
                    loadDiaryListFragment(diaryListing)
                    return
                }
                loadingListFragment()
                return
            }
        }
    }

   fun loadingListFragment() {
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - loadListFragment called")
        // The details screen covers the frame, so the list is not replaced; the flag lets
        // consumePendingListFragmentReloadIfAny reload it later.
        if (mainActivity.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - loadListFragment deferred, frame covered by RIQRecordDetailsFragment")
            pendingListFragmentReload = true
            return
        }
        listFragment = RIQRecordsListFragment()
        val args = Bundle()
        val selectedModule = modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)
        // The Routes check comes first, so a Routes module never reaches the Deals match, which
        // accepts either the API name or the display name.
        if (selectedModule?.isDefMod != null && isSelectedModuleRoutes() == true) {
            args.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.ROUTES)
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - loadListFragment called for Routes-->")
        } else if (modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)?.crmModuleApiName == Constants.DEALS || modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)?.crmModuleName == Constants.DEALS) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - DF loadListFragment called for Deals-->")
            args.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.DEALS)
        } else {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - DF loadListFragment called for Records--->")
            args.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.RECORDS)
        }
        args.putSerializable(Constants.RECORDS_LIST, recordsListing)
        listFragment?.arguments = args
        // The transaction is skipped while the activity is finishing; commitAllowingStateLoss
        // still lets it run after state is saved, but then it is not restored.
        if (!mainActivity.isFinishing) {
            mainActivity.supportFragmentManager.beginTransaction().replace(R.id.records_listing_bottom_sheet_frame, listFragment as Fragment, listFragment?.TAG)
                .commitAllowingStateLoss()
        }
    }

    private fun loadNearbyListFragmentForSwitchedModule() {

        listFragment = RIQRecordsListFragment()
        val args = Bundle()
        args.putSerializable(Constants.RECORDS_LIST, nearby_recordsListing)
        args.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.NEAR_ME)
        listFragment?.arguments = args
        if (!mainActivity.isFinishing) {
            mainActivity.supportFragmentManager.beginTransaction().replace(R.id.records_listing_bottom_sheet_frame, listFragment as Fragment, listFragment?.TAG)
                .commitAllowingStateLoss()
        }

        // The route action button is hidden while the near-me list is shown.
        mainActivity.hideRouteActionCTA()

    }

    /**
     * Nearby mode checks the nearby list; otherwise the near-me list is checked.
     */
    fun hasNearbyResults(): Boolean =
        if (MainActivity.isNearby()) nearby_recordsListing.isNotEmpty() else nearme_recordsListing.isNotEmpty()




    fun showNearMeListFragment() {
        mainActivity.enablePagination(false)

            // Nearby mode shows nearby records; otherwise near-me records are shown.
            val freshPending = if (MainActivity.isNearby()) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  showNearMeListFragment NEARBY --->")
                nearby_recordsListing
            } else
                nearme_recordsListing


        // A fresh instance is used only to read the tag. With no list fragment present, nothing is
        // rebuilt, but pagination stays disabled.
        val list = MainActivity.mainInstance.supportFragmentManager.findFragmentByTag(RIQRecordsListFragment().TAG)
        val listFragment = if (list is RIQRecordsListFragment) list else null

        if (listFragment == null)
            return


        val listingArgs = Bundle()
        listingArgs.putSerializable(Constants.RECORDS_LIST, freshPending)
        listingArgs.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.NEAR_ME)
        listFragment.arguments = listingArgs

        // Detach and attach use separate transactions, and both are committed in that order. A
        // fragment that is not added is only attached.
        val ft1 = MainActivity.mainInstance.supportFragmentManager.beginTransaction()
        val ft2 = MainActivity.mainInstance.supportFragmentManager.beginTransaction()


        // Detach and re-attach so the fragment rebuilds with the new arguments
        if (listFragment.isAdded) {
            ft1.detach(listFragment).commit()
        }

        ft2.attach(listFragment).commit()


    }
}
