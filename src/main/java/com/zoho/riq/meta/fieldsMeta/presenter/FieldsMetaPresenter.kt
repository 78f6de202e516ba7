/*
 * Loads field metadata for every module, then sorts each module's fields into lookup maps keyed by
 * module id, which the getters read. fetchAllFieldsMetaData takes its data from the in-memory map,
 * from a string saved in preferences, or from the repository. The repository answers through the
 * success and failure callbacks that this class implements. Each path that yields data refills
 * fieldsModulesHashMap, runs parseFields and reports true, so the modules list from
 * MainPresenter.modulesMetaPresenter must already be loaded. getFieldTextBasedOnDatatype stands
 * apart: it turns one raw record value into display text according to its data type.
 */
package com.zoho.riq.meta.fieldsMeta.presenter

import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.text.NumberFormat
import org.json.JSONObject

/**
 * Receives the repository's fields response through DataSource.GetFieldsViewCallBack and holds the
 * parsed results for the rest of the app to query.
 */
class FieldsMetaPresenter : DataSource.GetFieldsViewCallBack {
    val TAG = "FieldsMetaPresenter"
    /**
     * Dereferenced with !! whenever a repository fetch is chosen, so it must be non-null at that
     * point.
     */
    var dataRepository: DataRepository? = DataRepository()
    /**
     * Replaced on every fetchAllFieldsMetaData call, so a repository response reaches whichever
     * callback was stored last, even if an earlier call started the request.
     */
    private var fieldsFetchedCallBack: CallBack? = null

    /**
     * Raw field list per module id, exactly as parsed. parseFields and the two lookup-by-apiName
     * methods read it, and the cached path of fetchAllFieldsMetaData treats any entry here as
     * already loaded.
     */
    private var fieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    /**
     * For each module, maps a section title to its viewable fields. The title is
     * Constants.ADDRESS_INFORMATION, Constants.MANDATORY, or the module's singular name followed
     * by a space and Constants.INFORMATION.
     */
    private var viewableFieldsModulesHashMap = HashMap<Long, HashMap<String, ArrayList<FieldsMeta>>>()
    private var routeIQFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var sortableFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    /**
     * Holds one field per module; if several fields are flagged isMandatoryName, the last one in
     * list order is kept.
     */
    private var mandatoryNameFieldModulesHashMap = HashMap<Long, FieldsMeta>()
    private var phoneFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var latFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var lonFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var emailFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var websiteFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var currencyFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var dateTimeFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var lookupFieldsModulesHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var multiSelectLookupHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    private var multiSelectPickListHashMap = HashMap<Long, ArrayList<FieldsMeta>>()
    /**
     * With ignoreCache true it always asks the repository. Otherwise a non-empty memory map is
     * reparsed and reported at once, a saved preference string is parsed into the map, and only
     * when both are missing does it fall back to the repository. The two cached branches call the
     * callback before this method returns.
     */
    fun fetchAllFieldsMetaData(callBack: CallBack, ignoreCache: Boolean) {
        fieldsFetchedCallBack = callBack
        if (ignoreCache) {
            RouteIQLogger.log(
                0,
                "TEMP_LOGS",
                "<--- $TAG - fetchAllFieldsMetaData  Api call refreshCache true --->"
            )
            dataRepository!!.fetchFieldsView(this)
        } else {
            if (fieldsModulesHashMap.isNotEmpty()) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - fetchAllFieldsMetaData  response from fieldsModulesHashMap --->"
                )
                parseFields()
                fieldsFetchedCallBack?.allFieldsMetaFetched(true)
            } else if (SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + Constants.RIQ_FIELDS_META_IN_PREF) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - fetchAllFieldsMetaData response from preferance --->"
                )
                fieldsModulesHashMap.clear()
                fieldsModulesHashMap.putAll(
                    DataParser.parseFieldsMetaDataResult(
                        SharedPrefUtil.getString(
                            AppUtil.getPrefDefaultKey() + "_" + Constants.RIQ_FIELDS_META_IN_PREF
                        )!!
                    )
                )
                parseFields()
                fieldsFetchedCallBack?.allFieldsMetaFetched(true)
            } else {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - fetchAllFieldsMetaData nee Api call --->"
                )
                dataRepository!!.fetchFieldsView(this)
            }
        }
    }


    /**
     * Replaces the whole raw map rather than merging into it, so modules missing from the response
     * lose their raw fields. Their category entries from an earlier parse stay, because
     * parseFields only writes modules it finds.
     */
    override fun fetchFieldsViewSuccessCallback(fetchFieldsModuleHashMap: HashMap<Long, ArrayList<FieldsMeta>>) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG - fetchFieldsViewSuccessCallback size  -->${fetchFieldsModuleHashMap.size} --->"
        )
        fieldsModulesHashMap.clear()
        fieldsModulesHashMap.putAll(fetchFieldsModuleHashMap)
        parseFields()
        fieldsFetchedCallBack?.allFieldsMetaFetched(true)

    }

    /**
     * Reports false before logging and leaves every map untouched, so the getters keep returning
     * whatever the last successful parse produced.
     */
    override fun fetchFieldsViewFailureCallback(apiErrorCode: ApiErrorCodes) {
        fieldsFetchedCallBack?.allFieldsMetaFetched(false)
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -fetchFieldsViewFailureCallback ->${apiErrorCode.description} -> ${apiErrorCode.code} -->"
        )
    }


    /**
     * Rebuilds the category maps from fieldsModulesHashMap, one module at a time. Entries are
     * overwritten for each module that is processed and never removed, so modules that are skipped
     * or fail keep their earlier results.
     */
    private fun parseFields() {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -parseFields size ->${MainPresenter.modulesMetaPresenter.getAllModules()} --->"
        )
        // Only modules in the modules presenter's list are processed, so raw fields under any
        // other module id are never sorted into categories.
        for (module in MainPresenter.modulesMetaPresenter.getAllModules()) {
            // Reports, diary, explore and favourite places modules carry no record fields
            if (module.defaultModuleID != Constants.DEF_MOD_ID_REPORTS && module.defaultModuleID != Constants.DEF_MOD_ID_DIARY && module.defaultModuleID != Constants.DEF_MOD_ID_EXPLORE && module.defaultModuleID != Constants.DEF_MOD_ID_FAVOURITE_PLACES) {
                // Catches only NullPointerException, which includes a failed !! on dataType or
                // moduleId. One bad field stops its module's categorisation while the loop goes on
                // to other modules. The mandatory-name entry may already have been written before
                // the throw.
                try {
                    if (fieldsModulesHashMap.containsKey(module.moduleId)) {
                        val moduleFieldsList = fieldsModulesHashMap[module.moduleId]!!
                        val viewableFields =
                            HashMap<String, ArrayList<FieldsMeta>>()
                        val sortableFields = ArrayList<FieldsMeta>()
                        val phoneField = ArrayList<FieldsMeta>()
                        val latField = ArrayList<FieldsMeta>()
                        val lonField = ArrayList<FieldsMeta>()
                        val emailField = ArrayList<FieldsMeta>()
                        val websiteField = ArrayList<FieldsMeta>()
                        val currencyField = ArrayList<FieldsMeta>()
                        val dateTimeField = ArrayList<FieldsMeta>()
                        val lookupFieldDatatypeField = ArrayList<FieldsMeta>()
                        val multiSelectLookupFieldDatatype = ArrayList<FieldsMeta>()
                        val multiSelectPicklistFieldDatatype = ArrayList<FieldsMeta>()
                        val pickListFieldsList = ArrayList<FieldsMeta>()
                        for (i in moduleFieldsList.indices) {
                            // Starts as a fresh list and is swapped for the existing section list
                            // when that section already exists, so fields build up in their
                            // original order.
                            var fieldsList = ArrayList<FieldsMeta>()
                            // Only viewable, non-system-generated fields get sections here;
                            // viewable system-generated fields go to the RouteIQ list built below.
                            if (moduleFieldsList[i].isViewable == true && !moduleFieldsList[i].isSystemGenerated) {
                                // The address check comes first, so a mandatory field whose data
                                // type contains ADDRESS_PREFIX is filed under address information,
                                // not mandatory.
                                if (moduleFieldsList[i].dataType!!.contains(Constants.ADDRESS_PREFIX)) {
                                    if (viewableFields[Constants.ADDRESS_INFORMATION] != null)
                                        fieldsList = viewableFields[Constants.ADDRESS_INFORMATION]!!
                                    fieldsList.add(moduleFieldsList[i])
                                    viewableFields[Constants.ADDRESS_INFORMATION] = fieldsList
                                } else if (moduleFieldsList[i].isMandatory == true) {
                                    if (viewableFields[Constants.MANDATORY] != null)
                                        fieldsList = viewableFields[Constants.MANDATORY]!!
                                    fieldsList.add(moduleFieldsList[i])
                                    viewableFields[Constants.MANDATORY] = fieldsList
                                } else {
                                    // A viewable, non-address, non-mandatory field goes to the
                                    // module's own section, whose title is built from
                                    // moduleSingularName. Two modules with the same singular name
                                    // would get the same title, but each lives in its own
                                    // per-module map.
                                    if (viewableFields[module.moduleSingularName + " " + Constants.INFORMATION] != null) fieldsList =
                                        viewableFields[module.moduleSingularName + " " + Constants.INFORMATION]!!
                                    fieldsList.add(moduleFieldsList[i])
                                    viewableFields[module.moduleSingularName + " " + Constants.INFORMATION] =
                                        fieldsList
                                }
                            }

                            // This check and the ones after it run for every field, whether or not
                            // it is viewable, so a single field can land in several lists.
                            if (moduleFieldsList[i].isMandatoryName == true) {
                                mandatoryNameFieldModulesHashMap[module.moduleId!!] = moduleFieldsList[i]
                            }
                            if (moduleFieldsList[i].isSortable == true) {
                                sortableFields.add(moduleFieldsList[i])
                            }
                            // Phone, latitude and longitude use a substring match, so any data
                            // type containing those constants qualifies. The checks below use
                            // exact equality.
                            if (moduleFieldsList[i].dataType!!.contains(Constants.PHONE)) {
                                phoneField.add(moduleFieldsList[i])
                            }
                            if (moduleFieldsList[i].dataType!!.contains(Constants.ADDRESS_LAT)) {
                                latField.add(moduleFieldsList[i])
                            }
                            if (moduleFieldsList[i].dataType!!.contains(Constants.ADDRESS_LON)) {
                                lonField.add(moduleFieldsList[i])
                            }
                            if (moduleFieldsList[i].dataType == Constants.EMAIL) {
                                emailField.add(moduleFieldsList[i])
                            }
                            if (moduleFieldsList[i].dataType == Constants.WEBSITE) {
                                websiteField.add(moduleFieldsList[i])
                            }
                            if (moduleFieldsList[i].dataType == Constants.REC_CURRENCY) {
                                currencyField.add(moduleFieldsList[i])
                            }
                            // DATE and DATE_TIME fields share one list;
                            // getFieldTextBasedOnDatatype formats them differently.
                            if (moduleFieldsList[i].dataType == Constants.DATE_TIME || moduleFieldsList[i].dataType == Constants.DATE) {
                                dateTimeField.add(moduleFieldsList[i])
                            }
                            // Owner, plain and user lookups are grouped together; they are the
                            // same three types that getFieldTextBasedOnDatatype reads as JSON.
                            if (moduleFieldsList[i].dataType == Constants.OWNER_LOOKUP || moduleFieldsList[i].dataType == Constants.LOOKUP || moduleFieldsList[i].dataType == Constants.USER_LOOKUP) {
                                lookupFieldDatatypeField.add(moduleFieldsList[i])
                            }
                            if (moduleFieldsList[i].dataType == Constants.MULTI_SELECT_LOOK_UP_DATATYPE || moduleFieldsList[i].dataType == Constants.MULTI_USER_LOOK_UP_DATATYPE) {
                                multiSelectLookupFieldDatatype.add(moduleFieldsList[i])
                            }
                            if (moduleFieldsList[i].dataType == Constants.MULTI_SELECT_PICKLIST_DATATYPE) {
                                multiSelectPicklistFieldDatatype.add(moduleFieldsList[i])
                            }
                            if (moduleFieldsList[i].dataType == Constants.PICKLIST && moduleFieldsList[i].pickListOptions.isNotEmpty()) {
                                pickListFieldsList.add(moduleFieldsList[i])
                            } else if (moduleFieldsList[i].dataType == Constants.MULTI_SELECT_PICKLIST && moduleFieldsList[i].pickListOptions.isNotEmpty()) {
                                pickListFieldsList.add(moduleFieldsList[i])
                            }
                        }
                        // Collects viewable system-generated fields in display order. For example,
                        // riqFieldDisplayOrder values 3, 1, 2 come out as 1, 2, 3; lists with zero
                        // or one item skip the sort.
                        val routeIqFieldsList = ArrayList<FieldsMeta>()
                        for (field in moduleFieldsList) {
                            if (field.isViewable == true && field.isSystemGenerated) {
                                routeIqFieldsList.add(field)
                            }
                        }
                        if (routeIqFieldsList.size > 1) {
                            routeIqFieldsList.sortBy { it.riqFieldDisplayOrder }
                        }
                        // Every category map is written only after the whole field loop has
                        // finished. A module whose loop throws therefore keeps its previous
                        // entries here, not partial ones.
                        viewableFieldsModulesHashMap[module.moduleId!!] = viewableFields
                        routeIQFieldsModulesHashMap[module.moduleId!!] = routeIqFieldsList
                        sortableFieldsModulesHashMap[module.moduleId!!] = sortableFields
                        phoneFieldsModulesHashMap[module.moduleId!!] = phoneField
                        latFieldsModulesHashMap[module.moduleId!!] = latField
                        lonFieldsModulesHashMap[module.moduleId!!] = lonField
                        emailFieldsModulesHashMap[module.moduleId!!] = emailField
                        websiteFieldsModulesHashMap[module.moduleId!!] = websiteField
                        currencyFieldsModulesHashMap[module.moduleId!!] = currencyField
                        dateTimeFieldsModulesHashMap[module.moduleId!!] = dateTimeField
                        lookupFieldsModulesHashMap[module.moduleId!!] = lookupFieldDatatypeField
                        multiSelectLookupHashMap[module.moduleId!!] = multiSelectLookupFieldDatatype
                        multiSelectPickListHashMap[module.moduleId!!] = multiSelectPicklistFieldDatatype
                    } else {
                        // A listed module with no raw fields is logged and left with its previous
                        // category entries, if it had any.
                        RouteIQLogger.log(
                            0,
                            "RIQ_SERVER",
                            "No fields found for module - " + module.moduleName + " - Issue to be rechecked by server team "
                        )
                    }
                } catch (e: NullPointerException) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_EXCEPTION",
                        "<--- $TAG -getSortableFieldsForSelectedModule -getSortableFieldsFor > exception - $e --->"
                    )
                }
            }
        }
    }

    /**
     * Returns the stored map itself, not a copy, so changes made by the caller show up in later
     * calls. It returns null when the module was never parsed, and an empty map when it was parsed
     * but had no viewable non-system fields.
     */
    fun getViewableFieldsFor(moduleMeta: ModulesMeta): HashMap<String, ArrayList<FieldsMeta>>? {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - getViewableFieldsFor() mod id --> ${moduleMeta.moduleId}--->")
        return if (viewableFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && viewableFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            viewableFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }

    /**
     * Null means the module was never parsed; an empty list means it has no viewable
     * system-generated fields. The list is already sorted by riqFieldDisplayOrder.
     */
    fun getRouteIQFieldsFor(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (routeIQFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && routeIQFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            routeIQFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }

    /**
     * Takes a raw module id instead of a ModulesMeta, and returns null when no field in that
     * module carried the isMandatoryName flag.
     */
    fun getMandatoryNameFieldsFor(moduleID: Long): FieldsMeta? {
        return if (mandatoryNameFieldModulesHashMap.containsKey(moduleID) && mandatoryNameFieldModulesHashMap[moduleID] != null) {
            mandatoryNameFieldModulesHashMap[moduleID]
        } else null
    }

    /**
     * This getter and the category getters below share one pattern: a stored list, which may be
     * empty, for a parsed module, and null for a module that was never parsed.
     */
    fun getSortableFieldsFor(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (sortableFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && sortableFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            sortableFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }

    fun getPhoneFieldFor(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (phoneFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && phoneFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            phoneFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }

    fun getLatFieldsFor(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (latFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && latFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            latFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }

    fun getLonFieldsFor(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (lonFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && lonFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            lonFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }


    fun getEmailField(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (emailFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && emailFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            emailFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }


    fun getWebsiteField(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (websiteFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && websiteFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            websiteFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }


    fun getCurrencyFields(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (currencyFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && currencyFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            currencyFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }


    fun getDateTimeFields(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (dateTimeFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && dateTimeFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            dateTimeFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }

    fun getLookupFields(moduleMeta: ModulesMeta): ArrayList<FieldsMeta>? {
        return if (lookupFieldsModulesHashMap.containsKey(moduleMeta.moduleId) && lookupFieldsModulesHashMap[moduleMeta.moduleId] != null) {
            lookupFieldsModulesHashMap[moduleMeta.moduleId]
        } else null
    }


    /**
     * Keeps the module's fields whose apiName appears in the list, in the list's order. For names
     * ["b", "a"] and fields a, b, c the result is [b, a]. Names with no field are skipped. An
     * unknown module gives an empty list, not null.
     */
    fun getFieldObjectsListFromFieldApiNamesList(
        moduleMeta: ModulesMeta,
        fieldApiNamesList: ArrayList<String>
    ): ArrayList<FieldsMeta> {
        val fieldObjectsList = ArrayList<FieldsMeta>()

        fieldsModulesHashMap[moduleMeta.moduleId]?.let { moduleFieldsList ->
            fieldObjectsList.addAll(moduleFieldsList.filter { item ->
                fieldApiNamesList.contains(
                    item.apiName
                )
            }.sortedBy { item ->
                fieldApiNamesList.indexOf(
                    item.apiName
                )
            })
        }

        return fieldObjectsList
    }


    /**
     * Searches the raw list, so it also finds non-viewable and system-generated fields, and
     * returns the first field whose apiName matches.
     */
    fun getFieldObjectFromFieldApiName(moduleMeta: ModulesMeta, fieldApiName: String): FieldsMeta? {
        if (fieldsModulesHashMap[moduleMeta.moduleId] != null) {
            val moduleFieldsList: ArrayList<FieldsMeta> =
                fieldsModulesHashMap[moduleMeta.moduleId]!!
            for (field in moduleFieldsList) {
                if (field.apiName == fieldApiName) {
                    return field
                }
            }
        }
        return null
    }


    /**
     * The value is compared through toString, so both Kotlin null and the literal text "null",
     * which JSON values can produce, give null.
     */
    fun getFieldTextBasedOnDatatype(
        fieldValue: Any?,
        datatype: String?,
        fieldApiName: String?,
        currencySymbol: String?
    ): String? {
        if (fieldValue == null || fieldValue.toString() == "null") {
            return null
        } else if (datatype == Constants.LOOKUP || datatype == Constants.OWNER_LOOKUP || datatype == Constants.USER_LOOKUP) {
            try {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -getFieldTextBasedOnDatatype - trying to get field value for lookup field --->")
                // The JSONObject constructor either returns an object or throws, so a value that
                // is not JSON ends in the catch and yields an empty string instead of null.
                val jsonValue : JSONObject? = JSONObject(fieldValue.toString())
                val metaName = jsonValue?.let { DataParser.getStringfromJsonObject(it, Constants.META_NAME) }
                val displayName = jsonValue?.let { DataParser.getStringfromJsonObject(it, Constants.DISPLAY_NAME) }

                // META_NAME is preferred over DISPLAY_NAME. When both are missing or empty the
                // result is an empty string, so callers can tell a blank lookup apart from an
                // absent value, which gives null.
                if (metaName != null && metaName.isNotEmpty()) {
                    return metaName
                } else if (displayName != null && displayName.isNotEmpty()) {
                    return displayName
                } else {
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -getFieldTextBasedOnDatatype - lookup field value is null or empty --->")
                    return ""
                }
            } catch (e: Exception) {
                RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG -getFieldTextBasedOnDatatype -exception > $e --->")
                return ""
            }
        } else if (datatype == Constants.DATE_TIME) {
            return DateTimeUtil.getDateTimeWithRelativeDay(fieldValue.toString())
        } else if (datatype == Constants.DATE) {
            return DateTimeUtil.getDateWithRelativeDay(fieldValue.toString())
        } else if (datatype == Constants.REC_CURRENCY) {
            // A missing symbol becomes an empty prefix. The value is tried as an Int first, then
            // as a Double, so "3000000000" goes to 3.0E9. Formatting follows the device locale: in
            // US English, "1234.5" with symbol "$" gives "$1,234.5".
            var symbol = ""
            currencySymbol?.let {
                symbol = currencySymbol
            }

            val format = NumberFormat.getInstance()

            val fieldNumber = fieldValue.toString().toIntOrNull() ?: fieldValue.toString().toDoubleOrNull()

            return symbol + format.format(fieldNumber)
        } else if (datatype == Constants.INTEGER) {
            // Probability gets a percent sign, so 40 gives "40%". For stop counts only an exact 1
            // takes the singular word; 0, 5 or an unparseable value take the plural.
            if (fieldApiName == Constants.PROBABILITY) {
                return fieldValue.toString() + "%"
            } else if (fieldApiName == Constants.STOPS_COUNT) {
                val countOfStops = if (fieldValue.toString().toIntOrNull() == 1) RIQStringsConstants.getInstance().STOP
                else RIQStringsConstants.getInstance().STOPS
                return fieldValue.toString() + " " + countOfStops
            } else {
                return fieldValue.toString()
            }
        } else {
            // Any other data type, or a null one, falls through to the value's plain string form.
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -getFieldTextBasedOnDatatype - trying to get field value for other datatype  $datatype , $fieldValue--->")
            return fieldValue.toString()
        }
    }

    /**
     * Called with true after fields are loaded from memory or preferences, or after a successful
     * fetch. Called with false when the fetch fails.
     */
    interface CallBack {
        fun allFieldsMetaFetched(success: Boolean)
    }
}
