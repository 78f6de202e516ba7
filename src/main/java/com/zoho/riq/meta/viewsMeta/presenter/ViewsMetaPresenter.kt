/*
 * Keeps each module's list of views (and, for fetched modules, a per-category more-records flag
 * map) in memory and mirrors the raw view JSON in shared preferences under the key prefDefaultKey
 * + "_" + moduleId + "_" + RIQ_VIEWS_META_IN_PREF. Callers go through fetchAllViewsMetaData or
 * fetchViewMetaDataForModule, which check in order: forced refresh, the in-memory map, stored
 * preferences, then the network via fetchViewsInternal. Reports and explore views are built
 * locally from the modules meta instead of being requested. currentModuleViews and
 * currentModuleCategoryVsMoreRecords hold copies for the selected module and are refilled in place
 * by moduleChangeAction or after a fetch.
 */
package com.zoho.riq.meta.viewsMeta.presenter

import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import org.json.JSONArray
import org.json.JSONObject

class ViewsMetaPresenter {
    val TAG: String = "ViewsMetaPresenter"
    /**
     * Keyed by module id; an entry is written either from a network response or when
     * fetchAllViewsMetaData or fetchViewMetaDataForModule parses the stored preference string.
     */
    var allModulewiseViewsHashMap: HashMap<Long?, ArrayList<ViewsMeta>> = HashMap()
    var fieldsListForViews: ArrayList<String> = ArrayList()
    /**
     * Filled in place (clear then addAll), so any holder of this list object sees the selected
     * module's views without being handed a new reference.
     */
    var currentModuleViews: ArrayList<ViewsMeta>? = ArrayList()
    var currentModuleCategoryVsMoreRecords: HashMap<String, Boolean>? = HashMap()
    /**
     * Only filled by a successful network response in fetchViewsInternal, so modules loaded from
     * preferences or built locally have no entry here.
     */
    private val allModuleWiseCategoryVsMoreRecordsHashMap: HashMap<Long, HashMap<String, Boolean>> = HashMap()

    interface CallBack {
        fun allViewsMetaFetched(success: Boolean)
    }

    /**
     * With ignoreCallback true nothing is reported back and callers read the map afterwards. On
     * the network paths the callback fires once per module whose fetch succeeds, so it can be
     * called several times.
     */
    fun fetchAllViewsMetaData(callBack: CallBack?, isIgnoreCache: Boolean, ignoreCallback: Boolean) {

        if (isIgnoreCache) {
            RouteIQLogger.log(
                0,
                "TEMP_LOGS",
                "<--- $TAG - fetchAllViewsMetaData Api call refreshCache true --->"
            )

            fetchAllViewsInternal(callBack, ignoreCallback)
        } else if (allModulewiseViewsHashMap.isNotEmpty()) {

            RouteIQLogger.log(
                0,
                "TEMP_LOGS",
                "<--- $TAG - fetchAllViewsMetaData from variable allModulewiseViewsHashMap --->"
            )

            if (!ignoreCallback)
                callBack?.allViewsMetaFetched(true)

        } else if (!isAllViewsMetaPresentInPref()) {

            RouteIQLogger.log(
                0,
                "TEMP_LOGS",
                "<--- $TAG - fetchAllViewsMetaData new Api --->"
            )

            fetchAllViewsInternal(callBack, ignoreCallback)
        } else {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG -fetchAllViewsMetaData from preferance --->"
                )


            var modulesMeta = MainPresenter.modulesMetaPresenter.getModulesMeta(null,
                ignoreCache = false,
                ignoreCallback = true)
            for(modulesMetaItem in modulesMeta!!){
                // Modules whose isViewSupported is null or false are skipped, and so is the
                // reports default module, even though the preference check counted it.
                if(modulesMetaItem.isViewSupported != true || (modulesMetaItem.defaultModuleID!=null && (modulesMetaItem.defaultModuleID== Constants.DEF_MOD_ID_REPORTS))){
                    //skip
                }
                else{
                    RouteIQLogger.log(
                        0,
                        "TEMP_LOGS",
                        "<--- $TAG -fetchAllViewsMetaData else 2 if --->"
                    )
                    // isAllViewsMetaPresentInPref found a stored entry for each view-supported
                    // module, so the !! holds here.
                    allModulewiseViewsHashMap[modulesMetaItem.moduleId] = DataParser.parseViewsMeta(SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + modulesMetaItem.moduleId + "_" + Constants.RIQ_VIEWS_META_IN_PREF)!!)
                }
            }


            if (!ignoreCallback)
                callBack?.allViewsMetaFetched(true)
        }
    }

    /**
     * Returns the list only when ignoreCallback is true and the data is already in memory or
     * preferences; every other path returns null, and results arrive through the callback or the
     * shared maps.
     */
    fun fetchViewMetaDataForModule(callBack: CallBack?, moduleId: Long, ignoreCache: Boolean, ignoreCallback: Boolean): ArrayList<ViewsMeta>? {

        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG - fetchViewMetaDataForModule moduleId - $moduleId --->"
        )

        if (ignoreCache) {
            RouteIQLogger.log(
                0,
                "TEMP_LOGS",
                "<--- $TAG - fetchViewMetaDataForModule api call refreshCache true --->"
            )

            fetchViewsInternal(moduleId, callBack, ignoreCallback)
        } else if (getViewsForModule(moduleId) != null && getViewsForModule(moduleId)!!.isNotEmpty()) {

            RouteIQLogger.log(
                0,
                "TEMP_LOGS",
                "<--- $TAG -fetchViewMetaDataForModule from variable --->"
            )

            if (ignoreCallback)
                return getViewsForModule(moduleId)
            else
                callBack?.allViewsMetaFetched(true)

        } else if (isModuleViewsMetaPresentInPref(moduleId)) {

                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG -fetchViewMetaDataForModule from preferance --->"
                )

            // Unlike getViewsForModule, this path stores the parsed list in the map so later
            // lookups skip the parse.
            allModulewiseViewsHashMap[moduleId] = DataParser.parseViewsMeta(SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + moduleId + "_" + Constants.RIQ_VIEWS_META_IN_PREF)!!)

            if (ignoreCallback)
                return getViewsForModule(moduleId)
            else
                callBack?.allViewsMetaFetched(true)
        }
        else {
            RouteIQLogger.log(
                0,
                "TEMP_LOGS",
                "<--- $TAG - fetchViewsInternal new api call --->"
            )

            fetchViewsInternal(moduleId, callBack, ignoreCallback )
        }
        return null
    }

    /**
     * Reading from preferences here parses the string on each call and does not save the result in
     * the map.
     */
    fun getViewsForModule(moduleId: Long): ArrayList<ViewsMeta>? {
        return if(allModulewiseViewsHashMap.containsKey(moduleId) && allModulewiseViewsHashMap[moduleId]!=null)
            allModulewiseViewsHashMap[moduleId]
        else if(SharedPrefUtil.getString(AppUtil.getPrefDefaultKey()+"_"+moduleId+"_"+Constants.RIQ_VIEWS_META_IN_PREF)!=null){
            DataParser.parseViewsMeta(SharedPrefUtil.getString(AppUtil.getPrefDefaultKey()+"_"+moduleId+"_"+Constants.RIQ_VIEWS_META_IN_PREF).toString())
        }
        else null
    }

    fun getCategoryVsMoreRecordsHashMapForModule(moduleId: Long): HashMap<String, Boolean>? {
        return allModuleWiseCategoryVsMoreRecordsHashMap[moduleId]
    }

    /**
     * Returns a single space when the module has no entry in the map, and null when it has one but
     * no view with this id matches.
     */
    fun getViewNameForSelectedModule(moduleId: Long, viewId: Long): String? {

        if (allModulewiseViewsHashMap.containsKey(moduleId) && allModulewiseViewsHashMap[moduleId] != null) {

            allModulewiseViewsHashMap[moduleId]!!.let {

                var viewName: String? = null
                // The loop does not stop at a match, so if two views share the id the last one's
                // name is returned.
                for (i in 0 until it.size) {
                    if (it[i].viewId != null && it[i].viewId == viewId)
                        viewName = it[i].viewName
                }
                return viewName
            }
        }
        return " "
    }

    /**
     * Returns false when the modules meta is null, so the caller falls back to the network path.
     */
    private fun isAllViewsMetaPresentInPref(): Boolean {
        if(MainPresenter.modulesMetaPresenter.getModulesMeta(null,
                ignoreCache = false,
                ignoreCallback = true) != null) {
            var modulesMeta = MainPresenter.modulesMetaPresenter.getModulesMeta(
                null,
                ignoreCache = false,
                ignoreCallback = true
            )
            for (modulesMetaItem in modulesMeta!!) {
                if (modulesMetaItem.isViewSupported == true)
                    // Example: module 42 is checked under prefDefaultKey + "_42_" + the views-meta
                    // suffix; one missing key is enough to return false.
                    if(SharedPrefUtil.getString(AppUtil.getPrefDefaultKey()+"_"+modulesMetaItem.moduleId+"_"+Constants.RIQ_VIEWS_META_IN_PREF)==null)
                        return false
            }
            return true
        }
        else
            return false
    }

    private fun isModuleViewsMetaPresentInPref(moduleId: Long): Boolean {
        return SharedPrefUtil.getString(AppUtil.getPrefDefaultKey()+"_"+moduleId+"_"+Constants.RIQ_VIEWS_META_IN_PREF)!=null
    }

    /**
     * Network results update memory, preferences and the current-module copies. The two local
     * branches only write preferences, and they invoke no callback, so their views reach memory
     * later through a preference read.
     */
    private fun fetchViewsInternal(moduleId: Long, viewsMetaFetchCallBack: CallBack?, ignoreCallback: Boolean ) {

        if(moduleId==Constants.REPORTS_MODID)
        {
            // views are built locally from the modules meta

            val obj = JSONObject()

            val arr = JSONArray()
            var modulesMeta = MainPresenter.modulesMetaPresenter.getModulesMeta(null,
                ignoreCache = false,
                ignoreCallback = true)
            for(modulesMetaItem in modulesMeta!!){
                // A module is included if it is not a default module, or if it is the events
                // default module. Each entry uses the module id as the view id and the module name
                // as the display name.
                if(!modulesMetaItem.isDefMod || (modulesMetaItem.isDefMod && modulesMetaItem.defModId == Constants.DEF_MOD_ID_EVENTS)) {
                    val views = JSONObject()
                    views.put(Constants.VIEW_ID, modulesMetaItem.moduleId)
                    views.put(Constants.DISPLAY_NAME_MANDATORY, modulesMetaItem.moduleName)
                    arr.put(views)
                }
            }
            obj.put(Constants.VIEWS, arr)
            // Written as an object with a single VIEWS array, so DataParser.parseViewsMeta can
            // read it like an API response.
            SharedPrefUtil.put(AppUtil.getPrefDefaultKey()+"_"+moduleId+"_"+Constants.RIQ_VIEWS_META_IN_PREF, obj.toString())
        }
        else if(moduleId==Constants.EXPLORE_MODID){
            // views are built locally from the modules meta

            val obj = JSONObject()

            val arr = JSONArray()
            var modulesMeta = MainPresenter.modulesMetaPresenter.getModulesMeta(null,
                ignoreCache = false,
                ignoreCallback = true)
            for(modulesMetaItem in modulesMeta!!){
                if(!modulesMetaItem.isDefMod || (modulesMetaItem.isDefMod && modulesMetaItem.defModId == Constants.DEF_MOD_ID_EVENTS)) {
                    val views = JSONObject()
                    views.put(Constants.VIEW_ID, modulesMetaItem.moduleId)
                    views.put(Constants.DISPLAY_NAME_MANDATORY, modulesMetaItem.moduleName)
                    arr.put(views)
                }
            }
            obj.put(Constants.VIEWS, arr)
            SharedPrefUtil.put(AppUtil.getPrefDefaultKey()+"_"+moduleId+"_"+Constants.RIQ_VIEWS_META_IN_PREF, obj.toString())
        }
        else {

            val getSpecificModuleViewsCallback =
                object : DataSource.GetSpecificModuleViewsCallback {
                    override fun fetchSpecificModuleViewsSuccessCallback(resultContentString: String) {

                       var parsedViewList = DataParser.parseViewsMeta(resultContentString)
                        // The flags are merged into a fresh map, and that map becomes this
                        // module's entry in the module-wise table.
                        var tempCategoryVsMoreRecordsHashMap = DataParser.parseMoreRecordsForViews(null,resultContentString)
                        var parsedCategoryVsMoreRecordsHashMap : HashMap<String, Boolean> =HashMap()

                        DataParser.updateCategoryVsMoreRecordsHashMap(tempCategoryVsMoreRecordsHashMap,parsedCategoryVsMoreRecordsHashMap)
                        allModuleWiseCategoryVsMoreRecordsHashMap[moduleId] = parsedCategoryVsMoreRecordsHashMap
                        allModulewiseViewsHashMap[moduleId] = parsedViewList

                        // Only an empty current-module copy is refilled, and it is refilled from
                        // the selected module rather than from moduleId. The first response to
                        // arrive fills the views shown on screen, and later responses leave them
                        // alone.
                        if (currentModuleCategoryVsMoreRecords != null && currentModuleCategoryVsMoreRecords!!.isEmpty()) {
                            getCategoryVsMoreRecordsHashMapForModule(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.let {
                                currentModuleCategoryVsMoreRecords?.putAll(it)
                            }
                        }
                        if (currentModuleViews != null && currentModuleViews!!.isEmpty()) {
                            // getViewsForModule may fall back to preferences, so the selected
                            // module's views can appear even if its own response has not arrived
                            // yet.
                            getViewsForModule(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.let {
                                currentModuleViews?.addAll(it)
                            }
                        }
                        // Saved after the memory update so that a later fetchAllViewsMetaData or
                        // fetchViewMetaDataForModule can take the preference path instead of the
                        // network.
                        SharedPrefUtil.put(
                            AppUtil.getPrefDefaultKey()+"_"+moduleId+"_"+Constants.RIQ_VIEWS_META_IN_PREF,
                            resultContentString
                        )
                        if (viewsMetaFetchCallBack != null && !ignoreCallback)
                            viewsMetaFetchCallBack.allViewsMetaFetched(true)
                    }

                    override fun fetchSpecificModuleViewsFailureCallback(apiErrorCode: ApiErrorCodes) {

                    }

                }

            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  fetchViewsInternal moduleid- $moduleId --->"
            )

            // Views are requested grouped by category with the default page size per category; the
            // more-records flags parsed above come from this grouping.
            DataRepository().fetchSpecificModuleViews(
                getSpecificModuleViewsCallback,
                moduleId,
                null,
                null,
                Constants.GROUP_BY_CATEGORY,
                null,
                Constants.PER_CATEGORY_SIZE_DEFAULT_VALUE
            )
        }
    }

    /**
     * Call after MainPresenter.selectedModMenuItem changes. Its mainMenuItemID must be non-null or
     * the !! throws, and a module not fetched yet leaves the flag map empty.
     */
    fun moduleChangeAction(){
        currentModuleViews?.clear()
        getViewsForModule(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.let{
            currentModuleViews?.addAll(it)
        }

        currentModuleCategoryVsMoreRecords?.clear()
        getCategoryVsMoreRecordsHashMapForModule(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.let{
            currentModuleCategoryVsMoreRecords?.putAll(it)
        }

    }

    /**
     * Uses getAllModules rather than getModulesMeta, and starts one independent request for each
     * view-supported module. The requests are not ordered, so responses may come back in any
     * order.
     */
    private fun fetchAllViewsInternal(viewsMetaFetchCallBack: CallBack?, ignoreCallback: Boolean ) {

        // A view-supported module whose id matches the reports or explore constant is built
        // locally by fetchViewsInternal instead of requested.
        var modulesMeta = MainPresenter.modulesMetaPresenter.getAllModules()
        for (modulesMetaItem in modulesMeta) {
            if(modulesMetaItem.isViewSupported==true)
                fetchViewsInternal(modulesMetaItem.moduleId!!, viewsMetaFetchCallBack, ignoreCallback)

        }
    }

    /**
     * The list is cleared at once and then replaced with a new object when the response arrives.
     * Code holding the old reference keeps the cleared list, and a failure leaves it empty.
     */
    fun fetchFieldsForView() {
        fieldsListForViews.clear()

        val getFieldsForViewsCallback = object : DataSource.GetFieldsForViewsCallback{
            override fun fetchFieldsForViewSuccessCallback(resultContentString: String) {
               fieldsListForViews = DataParser.parseFieldsMeta(resultContentString)
            }

            override fun fetchFieldsForViewsFailureCallback(apiErrorCode: ApiErrorCodes) {

                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -  fetchFieldsForViewsFailureCallback dana --->"
                )
            }

        }
        // Both the selected module and the selected view must have non-zero ids, otherwise no
        // request is made. A null id throws at the !! before the comparison.
        if (MainPresenter.selectedModMenuItem.mainMenuItemID!! != 0L && MainPresenter.selectedViewMenuItem.mainMenuItemID!! != 0L) {
            DataRepository().fetchFieldsForViews(
                getFieldsForViewsCallback, MainPresenter.selectedModMenuItem.mainMenuItemID!!
                ,MainPresenter.selectedViewMenuItem.mainMenuItemID!!)
        }
    }


}
