package com.zoho.riq.main.presenter

import android.os.Bundle
import android.view.View
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.data.PlanAPI
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.MainActivity.Companion.bottomSheetLayout
import com.zoho.riq.main.view.MainActivity.Companion.explorePresenter
import com.zoho.riq.main.view.MainActivity.Companion.nearMeUnit
import com.zoho.riq.main.view.RIQPlanExpiryFragment
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.settings.composeSettings.PlanExpiredFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_DIARY
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_EVENTS
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_EXPLORE
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_REPORTS
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_ROUTES
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.util.Collections

class MainPresenter private constructor() : MainPresenterView, PortalsPresenter.CallBack,
        ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack,
        DataSource.GetUsersViewCallBack, DataSource.GetSampleDataAddCallback,
        DataSource.GetNearMeRecordsWithRadiusCallBack,
        DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack,
        DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack,
        DataSource.GetPlanCallBack,
        DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback, DataSource.GetDiaryPolylineCallback, DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback, ZMapsPermissionListener {
    private var TAG = MainPresenter::class.java.simpleName
    private lateinit var mainActivity: MainActivity
    private lateinit var customModulesMenuNameList: ArrayList<String>
    private lateinit var customModulesMenuIDList: ArrayList<Long>
    private lateinit var customModulesMenuIconList: ArrayList<Int>
    private var longTypeCheck: Long = 0
    private lateinit var defMenuModulesMenuNameList: ArrayList<String>
    private lateinit var defMenuModulesMenuIDList: ArrayList<Long>
    private lateinit var defMenuModulesMenuIconList: ArrayList<Int>
    private lateinit var planAPI: PlanAPI

    /**
     * These are shared by every MainPresenter instance, and each must be assigned before first use
     * or the access throws.
     */
    companion object {
        private lateinit var fieldsMetaPresenter: FieldsMetaPresenter
        private lateinit var modulesMetaPresenter: ModulesMetaPresenter
        private lateinit var viewsMetaPresenter: ViewsMetaPresenter
        private lateinit var selectedModMenuItem: MainMenuItem
        private lateinit var selectedViewMenuItem: MainMenuItem
    }

    /**
     * The bottom sheet and the map action buttons are hidden so that nothing stays usable behind
     * the expired-plan dialog.
     */
    fun showComposePlanExpiredScreen(bundle: Bundle) {
        bottomSheetLayout?.visibility = View.GONE
        MainActivity.getMainInstance().isModuleAndFiltersViewEnabled(false)
        MainActivity.getMainInstance().lassoBtn?.visibility = View.GONE
        MainActivity.getMainInstance().selectAllFab?.visibility = View.GONE
        MainActivity.getMainInstance().colorViewsFab?.visibility = View.GONE
        MainActivity.getMainInstance().riqActionsFABLayout?.visibility = View.GONE

        val planExpiredFragment = PlanExpiredFragment()
        planExpiredFragment.arguments = bundle

        // The dialog is only shown when no fragment with this tag is present, so repeated calls do
        // not stack copies.
        if (mainActivity.supportFragmentManager.findFragmentByTag(planExpiredFragment.TAG) == null) {
            planExpiredFragment.show(mainActivity.supportFragmentManager, planExpiredFragment.TAG)
        }
    }

    fun showPlanExpiryFragment(bundle: Bundle) {
        bottomSheetLayout?.visibility = View.GONE
        val riqPlanExpiryFragment = RIQPlanExpiryFragment()
        riqPlanExpiryFragment.arguments = bundle

        // Replaces the outer content and adds the transaction to the back stack, so Back returns
        // to the previous content. Unlike the dialog, there is no duplicate check here.
        val fragmentTransaction = mainActivity.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.outer_content_frame, riqPlanExpiryFragment)
        fragmentTransaction.addToBackStack(riqPlanExpiryFragment.TAG)
        fragmentTransaction.commit()
    }

    fun fetchPlanApi() {
        planAPI.getPlan(this)
    }

    override fun fetchPlanFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchPlanFailureCallback ${apiErrorCode.description}")
    }

    override fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
        // The unit is taken from shared preferences, not from settingsMeta.
        nearMeUnit = SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)
        // Falls back to the default explore area when settings carry no maximum bounding-box area.
        explorePresenter.customAreaLimit =
            settingsMeta.maxBoundingBoxArea?.toInt() ?: Constants.EXPLORE_DEFAULT_AREA_METERS
    }

    override fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchSettingsFailureCallback ${apiErrorCode.description}--->")
    }

    override fun allModulesMetaFetchedWithErrorCode(
            success: Boolean,
            apiErrorCode: ApiErrorCodes?
    ) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - allModulesMetaFetched success  - $success --->" +
                "apiErrorCode-> ${apiErrorCode?.code.toString()} ")
        if (success) {
            // Passes a null callback and builds the menus from the returned list.
            val modulesList = modulesMetaPresenter.getModulesMeta(null, false, true)
            val orderedList = orderModules(modulesList!!)
            val count = orderedList?.size
            for (i in 0 until count!!) {
                val moduleName = orderedList[i].moduleName
                // Routes, Explore, Reports and Diary go to the default menu. Non-default modules
                // and Events go to the custom menu. Every other default module is dropped.
                if (((orderedList[i].isDefMod) && (orderedList[i].defModId) == DEF_MOD_ID_ROUTES) ||
                    ((orderedList[i].isDefMod) && (orderedList[i].defModId) == DEF_MOD_ID_EXPLORE) ||
                    ((orderedList[i].isDefMod) && (orderedList[i].defModId) == DEF_MOD_ID_REPORTS) ||
                    ((orderedList[i].isDefMod) && (orderedList[i].defModId) == DEF_MOD_ID_DIARY)
                ) {
                    // The ID, name and icon lists are parallel and must stay index-aligned,
                    // because the selection below reads all three at the same index.
                    defMenuModulesMenuIDList.add(orderedList[i].moduleId!!)
                    defMenuModulesMenuNameList.add(moduleName!!)
                    defMenuModulesMenuIconList.add(
                        modulesMetaPresenter.getIconForModule(
                            orderedList[i].moduleId!!
                        )
                    )
                    val moduleMenuItem = MainMenuItem(
                        orderedList[i].moduleId!!,
                        moduleName!!,
                        Constants.MAIN_MENU_ITEM_TYPE_MODULES, modulesMetaPresenter.getIconForModule(
                            orderedList[i].moduleId!!
                        )
                    )
                    MainActivity.getMainInstance()
                        .defModulesMainMenuItemArraylist.add(moduleMenuItem)
                } else {
                    // Of the remaining default modules only Events is listed with the custom modules
                    if (orderedList[i].isDefMod && (orderedList[i].defModId != DEF_MOD_ID_EVENTS))
                    {
                        continue
                    }
                    customModulesMenuNameList.add(moduleName!!)
                    customModulesMenuIDList.add(orderedList[i].moduleId!!)
                    customModulesMenuIconList.add(
                        modulesMetaPresenter.getIconForModule(
                            orderedList[i].moduleId!!
                        )
                    )

                    val moduleMenuItem = MainMenuItem(
                        orderedList[i].moduleId!!,
                        moduleName!!,
                        Constants.MAIN_MENU_ITEM_TYPE_MODULES,
                        modulesMetaPresenter.getIconForModule(orderedList[i].moduleId!!)
                    )
                    MainActivity.getMainInstance()
                        .customModulesMainMenuItemArraylist.add(moduleMenuItem)
                }
            }
            // Only the custom-menu IDs, Events included, are added here. Default-menu modules are
            // not.
            mainActivity.moduleIdList.addAll(customModulesMenuIDList)
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -  allModulesMetaFetched customModulesMenuNameList module name  - ${customModulesMenuNameList.joinToString(separator = ",",prefix = "-",postfix = "-")}" +
                    " --->  ")

            if(explorePresenter != null)
                explorePresenter.defaultExploreViewsSelection()

            // Views are fetched before branching, so both the cached and the uncached path request
            // them.
            viewsMetaPresenter.fetchAllViewsMetaData(null, true, true)

            // No module id cached yet
            if ((longTypeCheck) == lastVisitedModuleIDFromCache) {
                // With no cached module, the first custom entry is selected, falling back to the
                // first default entry. This assumes at least one of Routes, Explore, Reports or
                // Diary was listed, since otherwise index 0 of the default lists throws.
                if ((customModulesMenuIDList.size == 0) || (customModulesMenuNameList.size == 0) || (customModulesMenuIconList.size == 0)) {
                    selectedModMenuItem.mainMenuItemID = defMenuModulesMenuIDList[0]
                    selectedModMenuItem.mainMenuItemName = defMenuModulesMenuNameList[0]
                    selectedModMenuItem.mainMenuItemIcon = defMenuModulesMenuIconList[0]
                } else {
                    selectedModMenuItem.mainMenuItemID = customModulesMenuIDList[0]
                    selectedModMenuItem.mainMenuItemName = customModulesMenuNameList[0]
                    selectedModMenuItem.mainMenuItemIcon = customModulesMenuIconList[0]
                }
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -  allModulesMetaFetched -> if moduleid in pref is null - fetchViewsMetaForModule, fetchAllFieldsMetaData, updateModuleMenu ---> ")
                // The selected module is filled in above before this fetch, because its completion
                // in allFieldsMetaFetched goes on to getSortableFieldsForSelectedModule.
                fieldsMetaPresenter.fetchAllFieldsMetaData(this, false)
                mainActivity.updateModuleMenu()
            } else {
                RouteIQLogger.log(0, "TEMP_LOGS","<--- $TAG - allgetPoresMetaFetched -> if moduleid in pref is non-null - modulesCacheHandling--->")
                mainActivity.modulesCacheHandling()
                modulesMetaPresenter.getModulesMeta(this, true, true)
                fieldsMetaPresenter.fetchAllFieldsMetaData(this, true)
                fetchSettingsApi()
                fetchPlanApi()
                fetchUserMeta()
            }
        } else { // Failure
            // Used only as the log fallback when apiErrorCode is null.
            val integer: Int? = null
            RouteIQLogger.log(0, "TEMP_LOGS","<--- $TAG - showRetryScreen when allModulesMetaFetched returned false  (failure) apiErrorCode -> ${apiErrorCode?.code.toString()}--->")
            // Codes -1 and 630 get the poor-connection wording. Every other code, and a null code,
            // gets the generic retry text. The two later branches differ only in what they log.
            if ((apiErrorCode != null && apiErrorCode.code == -1) || (apiErrorCode != null && apiErrorCode.code == 630)) {
                RouteIQLogger.log(0, "TEMP_LOGS","<--- $TAG - showRetryScreen when allModulesMetaFetched returned(failure)  before showRetryScreen apiErrorCode => ${apiErrorCode.code.toString() + ""}  --->")
                mainActivity.showRetryScreen(
                    true,
                    RIQStringsConstants.getInstance().POOR_INTERNET_CONNECTION_TITLE,
                    RIQStringsConstants.getInstance()
                        .POOR_INTERNET_CONNECTION_DESCRIPTION
                )
            } else if (apiErrorCode != null && apiErrorCode.code != 904) {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - allModulesMetaFetched api failure without code 904 -showRetryScreen apiErrorCode => ${apiErrorCode.code.toString() + ""}  --->")
                mainActivity.showRetryScreen(
                    true,
                    RIQStringsConstants.getInstance().RETRY_TITLE,
                    RIQStringsConstants.getInstance().RETRY_DESCRIPTION
                )
            } else {
                mainActivity.showRetryScreen(
                    true,
                    RIQStringsConstants.getInstance().RETRY_TITLE,
                    RIQStringsConstants.getInstance().RETRY_DESCRIPTION
                )
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - allModulesMetaFetched api failure with code 904 showRetryScreen apiErrorCode => ${apiErrorCode?.code ?: integer}  --->")
            }
        }
    }

    /**
     * Sorts the list in place by defaultModuleID, highest first, and returns that same list. It
     * then swaps Routes and Diary only when Diary sits after Routes, so Diary always ends up ahead
     * of Routes. For example, with Routes at index 1 and Diary at index 3, they trade places. If
     * either module is missing, the sorted order is kept.
     */
    private fun orderModules(modules: ArrayList<ModulesMeta>): ArrayList<ModulesMeta> {
        if (modules.size > 1) {
            modules.sortByDescending { it.defaultModuleID }
        }

        // Swapping Routes with Diary
        var e: MutableIterator<ModulesMeta> = modules.iterator()
        var first = 0
        var last = -1
        while (e.hasNext()) {
            val id = e.next()
            if (id.defaultModuleID == Constants.DEF_MOD_ID_ROUTES) {
                last = first
                break
            }
            first++
        }

        e = modules.iterator()
        first = 0
        var last1 = -1
        while (e.hasNext()) {
            val id = e.next()
            if (id.defaultModuleID != null && id.defaultModuleID == Constants.DEF_MOD_ID_DIARY) {
                last1 = first
                break
            }
            first++
        }
        if(last != -1 && last1 != -1 && last1 > last)
            Collections.swap(modules, last, last1)

        return modules
    }

    override fun allFieldsMetaFetched(success: Boolean) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -  allFieldsMetaFetched - $success  ---> ")
        if (success) {
            getSortableFieldsForSelectedModule()
        }
    }

    /**
     * Keyed by the default pref key, e.g. "K_" + LAST_VISITED_MODULE_NAME_KEY.
     */
    val lastVisitedModuleNameFromCache: String
        get() = SharedPrefUtil.getString(
            AppUtil.getPrefDefaultKey()
                .toString() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY
        )!!

    val lastVisitedModuleIDFromCache: Long
        get() = SharedPrefUtil.getLong(
            AppUtil.getPrefDefaultKey()
                .toString() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY
        )

    /**
     * Reads the companion selection, which throws if selectedModMenuItem has not been assigned
     * yet.
     */
    val lastVisitedViewIDFromCache: Long
        get() = getLastVisitedViewIDFromCache(selectedModMenuItem.mainMenuItemID)

    /**
     * View keys are scoped per module, e.g. default key "K" and module 12 give "K_12_" +
     * LAST_VISITED_VIEW_ID_KEY. A null moduleId becomes the text "null" in the key.
     */
    fun getLastVisitedViewIDFromCache(moduleId: Long?): Long {
        return SharedPrefUtil.getLong(
            AppUtil.getPrefDefaultKey()
                .toString() + "_" + moduleId  + "_" + Constants.LAST_VISITED_VIEW_ID_KEY
        )
    }

    val lastVisitedViewNameFromCache: String?
        get() = SharedPrefUtil.getString(
            AppUtil.getPrefDefaultKey()
                .toString() + "_" +selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY
        )

    /**
     * Unlike the other cache keys, this one has no default-key prefix. It is built from module and
     * view names rather than IDs, so renaming either one reads a different entry.
     */
    val lastVisitedSortByNameFromCache: String?
        get() = SharedPrefUtil.getString(
            selectedModMenuItem.mainMenuItemName + "_" + selectedViewMenuItem.mainMenuItemName + "_" + Constants.LAST_VISITED_SORTBY_NAME_KEY
        )

}
