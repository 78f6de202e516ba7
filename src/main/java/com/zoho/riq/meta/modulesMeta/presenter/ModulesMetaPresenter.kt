/*
 * Keeps module metadata from DataRepository in two in-memory forms, an ordered list and a map
 * keyed by module id, and maps modules to drawable resources. getModulesMeta picks the source in a
 * fixed order: a forced network fetch, the in-memory map, the modules JSON stored in shared
 * preferences, or finally the network. Network results come back through the DataSource callbacks,
 * which refill both collections and notify the CallBack saved by the latest getModulesMeta call.
 * getModId and getDefModuleId parse the stored preference JSON on every call instead of reading
 * the in-memory collections, and the icon methods combine both kinds of lookup.
 */
package com.zoho.riq.meta.modulesMeta.presenter

import android.text.TextUtils
import com.zoho.riq.R
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.Constants.Companion.ACCOUNTS
import com.zoho.riq.util.Constants.Companion.ACCOUNTS_ICON
import com.zoho.riq.util.Constants.Companion.CASES_ICON
import com.zoho.riq.util.Constants.Companion.CONTACTS
import com.zoho.riq.util.Constants.Companion.CONTACTS_ICON
import com.zoho.riq.util.Constants.Companion.DEALS
import com.zoho.riq.util.Constants.Companion.DEALS_ICON
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_DIARY
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_EVENTS
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_EXPLORE
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_REPORTS
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_ROUTES
import com.zoho.riq.util.Constants.Companion.EVENT_ICON
import com.zoho.riq.util.Constants.Companion.EXPLORE_MODID
import com.zoho.riq.util.Constants.Companion.INVOICES_ICON
import com.zoho.riq.util.Constants.Companion.LEADS
import com.zoho.riq.util.Constants.Companion.LEADS_ICON
import com.zoho.riq.util.Constants.Companion.PRODUCTS_ICON
import com.zoho.riq.util.Constants.Companion.PURCHASEORDERS_ICON
import com.zoho.riq.util.Constants.Companion.QUOTES_ICON
import com.zoho.riq.util.Constants.Companion.REPORTS_MODID
import com.zoho.riq.util.Constants.Companion.RIQ_MOD_IN_PREF
import com.zoho.riq.util.Constants.Companion.SALESORDER_ICON
import com.zoho.riq.util.Constants.Companion.TASK_ICON
import com.zoho.riq.util.Constants.Companion.VENDORS_ICON
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements GetModulesViewCallBack so that dataRepository.fetchModulesView(this) delivers its
 * success or failure result back to this same instance.
 */
class ModulesMetaPresenter : DataSource.GetModulesViewCallBack {
    /**
     * Both fields are overwritten on every getModulesMeta call, so an asynchronous result goes to
     * the most recent caller with that caller's ignore flag; isIgnoreCallback must be set by
     * getModulesMeta before a success callback arrives, because that callback dereferences it with
     * !!.
     */
    private var modulesMetaFetchedCallBack: CallBack? = null
    private var isIgnoreCallback: Boolean? = null

    val TAG = "ModulesMetaPresenter"

    var dataRepository: DataRepository? = DataRepository()

    /**
     * Rebuilt together with modulesArray in updateModuleMetaVariable; the map serves lookups by
     * id, and the list keeps the order of the parsed or fetched result.
     */
    var allModules = hashMapOf<Long, ModulesMeta>()
    private var selectedModulesMeta: ModulesMeta? = null
    private var modulesArray = ArrayList<ModulesMeta>()


    /**
     * Returns the internal list itself, so a caller's changes alter the cache, and a later refill
     * clears the list the caller is holding.
     */
    fun getAllModules(): ArrayList<ModulesMeta> {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - getAllModules --- ${modulesArray.size} --- --->")
        return modulesArray
    }


    /**
     * Checks only that the key exists; an empty stored string still counts as present.
     */
    fun modulesMetaResponseInPref(): Boolean {
        return SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + RIQ_MOD_IN_PREF) != null
    }

    interface CallBack {
        fun allModulesMetaFetchedWithErrorCode(success: Boolean, apiErrorCode: ApiErrorCodes?)

    }


    /**
     * Returns modulesArray only when the answer comes from memory or preferences and
     * ignoreCallback is true; every other path returns null, and a started network fetch reports
     * through the callback instead. With ignoreCallback true a fetch success is silent, but a
     * failure is still reported.
     */
    fun getModulesMeta(callBack: CallBack?, ignoreCache: Boolean, ignoreCallback: Boolean): ArrayList<ModulesMeta>? {
        modulesMetaFetchedCallBack = callBack
        this.isIgnoreCallback = ignoreCallback

        if (ignoreCache) {
            RouteIQLogger.log(0, "DUUMMY_LOGS", "<--- $TAG - getAllModules api call refreshCache true  --->")
            dataRepository!!.fetchModulesView(this)
        } else if (allModules.isNotEmpty()) {
            RouteIQLogger.log(0, "DUUMMY_LOGS", "<--- $TAG -  getModulesMeta  from allModules var  -> ------>")
            if (ignoreCallback) {
                return modulesArray
            } else {
                modulesMetaFetchedCallBack?.allModulesMetaFetchedWithErrorCode(true, null)
                return null
            }
        } else if (modulesMetaResponseInPref()) {
            RouteIQLogger.log(0, "DUUMMY_LOGS", "<--- $TAG - getModulesMeta from preferance  -> ------>")

            val modulesJson = SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + RIQ_MOD_IN_PREF)
            if (modulesJson != null) {
                updateModuleMetaVariable(DataParser.parseModulesMetaResult(modulesJson))
            }

            if (ignoreCallback) {
                return modulesArray
            } else {
                modulesMetaFetchedCallBack?.allModulesMetaFetchedWithErrorCode(true, null)
            }
            return null
        } else
            dataRepository!!.fetchModulesView(this)
        return null
    }

    /**
     * Clears first so a refill replaces the cache instead of merging into it. With duplicate ids,
     * for example 5, 7, 5, the list holds three entries and the map two, the later 5 winning. A
     * null moduleId throws NullPointerException part way through the loop.
     */
    fun updateModuleMetaVariable(allModulesMeta: ArrayList<ModulesMeta>) {
        modulesArray.clear()
        allModules.clear()
        for (i in 0 until allModulesMeta.size) {
            val moduleMeta = allModulesMeta[i]
            modulesArray.add(allModulesMeta[i])
            allModules[allModulesMeta[i].moduleId!!] = moduleMeta
        }
    }

    /**
     * Counts map entries, that is, distinct module ids, which can be fewer than
     * getAllModules().size when ids repeat.
     */
    fun getModulesSize(): Int {
        return allModules.values.size
    }

    override fun fetchModulesViewSuccessCallback(modules: java.util.ArrayList<ModulesMeta>) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  fetchModulesViewSuccessCallback modules size ${modules.size}  --->")

        // The cache is replaced before the listener is told, so a listener reading getAllModules
        // sees the new data.
        updateModuleMetaVariable(modules)
        if (!isIgnoreCallback!!) {
            modulesMetaFetchedCallBack?.allModulesMetaFetchedWithErrorCode(true, null)
        }
    }

    /**
     * The existing cache is left untouched on failure, and the listener is told regardless of
     * isIgnoreCallback.
     */
    override fun fetchModulesViewFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  fetchModulesViewFailureCallback Api Error code ->${apiErrorCode.description} -> ${apiErrorCode.code}  --->")

        modulesMetaFetchedCallBack?.allModulesMetaFetchedWithErrorCode(false, apiErrorCode)
    }


    /**
     * Reloads from preferences only when the id is non-null, the map is empty and the last-visited
     * module key is stored; otherwise it is a plain map lookup, and a null id finds nothing.
     */
    fun getModuleFor(modID: Long?): ModulesMeta? {
        if (modID != null && allModules.isEmpty()) {
            if (SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY) != null) {
                val modulesJson = SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + RIQ_MOD_IN_PREF)
                if (modulesJson != null) {
                    updateModuleMetaVariable(DataParser.parseModulesMetaResult(modulesJson))
                }
            }
        }
        return allModules[modID]
    }


    /**
     * A module whose iconName is set is matched against the known icon names, and an unknown name
     * gives riq_zcrm_icon_0. A module that is missing or has no iconName is resolved through its
     * default module id instead. Any exception, such as malformed stored JSON, gives
     * riq_zcrm_icon_default.
     */
    fun getIconForModule(moduleId: Long): Int {
        return try {
            if (getModuleFor(moduleId)?.iconName != null) {
                if (getModuleFor(moduleId)?.iconName.equals(LEADS_ICON)) {
                    R.drawable.riq_zcrm_icon_1
                } else if (getModuleFor(moduleId)?.iconName.equals(ACCOUNTS_ICON)) {
                    R.drawable.riq_zcrm_icon_3
                } else if (getModuleFor(moduleId)?.iconName.equals(CONTACTS_ICON)) {
                    R.drawable.riq_zcrm_icon_2
                } else if (getModuleFor(moduleId)?.iconName.equals(TASK_ICON)) {
                    R.drawable.riq_zcrm_icon_5
                } else if (getModuleFor(moduleId)?.iconName.equals(CASES_ICON)) {
                    R.drawable.riq_zcrm_icon_6
                } else if (getModuleFor(moduleId)?.iconName.equals(SALESORDER_ICON)) {
                    R.drawable.riq_zcrm_icon_7
                } else if (getModuleFor(moduleId)?.iconName.equals(PURCHASEORDERS_ICON)) {
                    R.drawable.riq_zcrm_icon_13
                } else if (getModuleFor(moduleId)?.iconName.equals(INVOICES_ICON)) {
                    R.drawable.riq_zcrm_icon_12
                } else if (getModuleFor(moduleId)?.iconName.equals(QUOTES_ICON)) {
                    R.drawable.riq_zcrm_icon_11
                } else if (getModuleFor(moduleId)?.iconName.equals(VENDORS_ICON)) {
                    R.drawable.riq_zcrm_icon_9
                } else if (getModuleFor(moduleId)?.iconName.equals(PRODUCTS_ICON)) {
                    R.drawable.riq_zcrm_icon_10
                } else if (getModuleFor(moduleId)?.iconName.equals(DEALS_ICON)) {
                    R.drawable.riq_zcrm_icon_4
                } else if (getModuleFor(moduleId)?.iconName.equals(EVENT_ICON)) {
                    R.drawable.riq_zcrm_icon_8
                } else R.drawable.riq_zcrm_icon_0


            } else {
                // A null default id, meaning the id was not found in stored preferences, falls to
                // the else branch.
                when (getDefModuleId(moduleId)) {
                    DEF_MOD_ID_ROUTES -> {
                        R.drawable.zrq_icon_routes
                    }

                    DEF_MOD_ID_REPORTS -> {
                        R.drawable.zrq_icon_reports
                    }

                    DEF_MOD_ID_EXPLORE -> {
                        R.drawable.zrq_icon_explore
                    }

                    DEF_MOD_ID_DIARY -> {
                        R.drawable.zrq_icon_diary
                    }

                    else -> {
                        R.drawable.riq_zcrm_icon_0
                    }
                }

            }
        } catch (exp: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception in getIconForModule- $exp --->")
            R.drawable.riq_zcrm_icon_default
        }
    }


    /**
     * Returns the module id of the first stored module whose default module id equals defId, or
     * null when nothing is stored or no entry matches. Malformed JSON throws here, because nothing
     * catches it in this method.
     */
    fun getModId(defId: Int): Long? {
        var moduleId: Long? = null

        val modulesJson = SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + RIQ_MOD_IN_PREF)

        if (!TextUtils.isEmpty(modulesJson) && modulesJson != null) {
            val jsonObject = JSONObject(modulesJson)

            // The modules field is read out as a string and parsed again as a JSONArray.
            var modulesArr = JSONArray(DataParser.getStringfromJsonObject(jsonObject, Constants.MODULES))
            for (i in 0 until modulesArr.length()) {
                val modObj = modulesArr.getJSONObject(i)
                val modId = DataParser.getLongfromJsonObject(modObj, Constants.MODULE_ID)
                var defModuleId = DataParser.getIntfromJsonObject(modObj, Constants.DEFAULT_MODULE_ID)
                if (defModuleId != null) {
                    if (defId == defModuleId) {
                        moduleId = modId!!
                        return moduleId
                    }
                }
            }
        }
        return moduleId
    }


    /**
     * Finds the default module id for moduleId by scanning the stored modules array; entries
     * without a default module id field are skipped.
     */
    fun getDefModuleId(moduleId: Long): Int? {
        var defId: Int? = null
        val modulesJson = SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + RIQ_MOD_IN_PREF)

        if (!TextUtils.isEmpty(modulesJson)) {
            val jsonObject = JSONObject(modulesJson!!)

            var modulesArr = JSONArray(DataParser.getStringfromJsonObject(jsonObject, Constants.MODULES))

            for (i in 0 until modulesArr.length()) {
                val modObj = modulesArr.getJSONObject(i)

                // These fixed-id checks sit inside the loop, so they answer only when the stored
                // array has at least one entry; with nothing stored, even REPORTS_MODID and
                // EXPLORE_MODID yield null.
                if (moduleId == REPORTS_MODID) {
                    return DEF_MOD_ID_REPORTS
                }

                if (moduleId == EXPLORE_MODID) {
                    return DEF_MOD_ID_EXPLORE
                }

                if (modObj.has(Constants.DEFAULT_MODULE_ID)) {
                    var modId = DataParser.getLongfromJsonObject(modObj, Constants.MODULE_ID)
                    var defModuleId = DataParser.getIntfromJsonObject(modObj, Constants.DEFAULT_MODULE_ID)

                    if (modId != null) {
                        if (moduleId == modId) {
                            defId = defModuleId!!
                            return defId
                        }
                    }
                }


            }
        }

        return defId
    }


    /**
     * Works through the shared MainPresenter.modulesMetaPresenter rather than this instance, so it
     * uses that instance's cache, and it parses the stored JSON twice, once per getDefModuleId
     * call.
     */
    fun getIllustrationIcon(moduleId: Long): Int {

        RouteIQLogger.log(0, TAG, "<--- getIllustrationIcon > moduleId - $moduleId --->")

        return try {

            if (MainPresenter.modulesMetaPresenter.getDefModuleId(moduleId) != null) {
                //default module id
                val defModId = MainPresenter.modulesMetaPresenter.getDefModuleId(moduleId)

                // Only Events, Routes and Diary have their own illustrations; other default
                // modules, such as Reports or Explore, get the accounts illustration.
                if (defModId != null && defModId == DEF_MOD_ID_EVENTS) {
                    R.drawable.zrq_events_illustration
                } else if (defModId != null && defModId == DEF_MOD_ID_ROUTES) {
                    R.drawable.zrq_routes_illustration
                } else if (defModId != null && defModId == DEF_MOD_ID_DIARY) {
                    R.drawable.zrq_diary_ilustration
                } else R.drawable.zrq_accounts_illustration


            } else {

                MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)?.moduleName

                // Matching is by substring and in this order, so an API name containing both LEADS
                // and ACCOUNTS gets the leads illustration.
                val moduleApiName: String? = MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)?.crmModuleApiName

                if (moduleApiName != null && moduleApiName.contains(LEADS)) {
                    R.drawable.zrq_leads_illustration
                } else if (moduleApiName != null && moduleApiName.contains(ACCOUNTS)) {
                    R.drawable.zrq_accounts_illustration
                } else if (moduleApiName != null && moduleApiName.contains(CONTACTS)) {
                    R.drawable.zrq_contacts_illustration
                } else if (moduleApiName != null && moduleApiName.contains(DEALS)) {
                    R.drawable.zrq_deals_illustration
                } else {
                    R.drawable.zrq_accounts_illustration
                }
            }
        } catch (exp: java.lang.Exception) {
            // Any failure during lookup falls back to the accounts illustration, the same as the
            // unmatched cases.
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception in - getIllustrationIcon $exp --->")
            R.drawable.zrq_accounts_illustration
        }

    }


}
