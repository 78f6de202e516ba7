/*
 * Turns the server's JSON response strings into the app's model objects, and turns some models
 * back into JSON or URL-encoded text. Several parsers also write parsed settings into shared
 * preferences and app-wide flags. Most parsers build an org.json JSONObject and read each key
 * through the helpers getStringfromJsonObject, getLongfromJsonObject, getIntfromJsonObject,
 * getDoublefromJsonObject and getBooleanfromJsonObject, which return null for a missing key
 * instead of throwing. Nested arrays are often fetched as JSON text through
 * getStringfromJsonObject and then parsed again with JSONArray. Four mutable fields on the object
 * hold state left by the latest list, bulk or diary parse. Parsers that consult MainPresenter need
 * modules metadata, and for some fields metadata, to be loaded before they run.
 */
package com.zoho.riq.data

import com.google.gson.Gson
import com.zoho.riq.colorviews.model.ColorViewCriteria
import com.zoho.riq.colorviews.model.ColorViews
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.meta.portalsMeta.model.Portals
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta
import com.zoho.riq.meta.zcrmUserMeta.model.ZcrmUserMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.OwnerDetails
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectType
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.routes.visitOutcomeRedirecto.VisitOutComeSettingsViewModel
import com.zoho.riq.routes.visitOutcomeRedirecto.VisitOutcomeFieldsMetaData
import com.zoho.riq.routes.visitOutcomeRedirecto.VisitOutcomeRedirect
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.search.model.Places
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RIQ_SharedPrefUtil
import com.zoho.riq.util.ResponseKeyConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SettingsUtil
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton object, so the four var fields below are shared by every caller in the process.
 * Parsers overwrite them with no synchronisation, so a later read sees whichever parse wrote last.
 */
object DataParser {

    /**
     * Placed between arrows in every log line written here, so this parser's messages can be found
     * by searching the log.
     */
    val TAG = "DataParser"

    /**
     * Written by parseRecordsListing, by the public parseAllBulkRecordsResult and by
     * parseDiaryRecords, but only when the response carries MORE_RECORDS. Otherwise the value left
     * by an earlier response stays in place.
     */
    var moreRecords: Boolean? = null
    /**
     * Set on each parseDiaryRecords call that gets past the JSON parse. It is true only when the
     * response has a top-level MODULE_ID whose value is a JSON string, which selects the
     * single-module diary branch.
     */
    var allViewInDiary: Boolean? = null
    /**
     * Starts as an empty object. parseDiaryRecords merges TOTAL_COUNT entries into it as text, and
     * nothing in this object ever clears it, so keys from earlier responses remain until replaced.
     */
    var totalCount: JSONObject? = JSONObject()
    /**
     * Set by parseRecordsListing only when the response has SORT_BY_FIELD_ID, so an earlier page's
     * value survives a response that omits it.
     */
    var sortByFieldId: Long? = null

    /**
     * Returns true if the status code returns the success
     * otherwise false
     */
    internal fun successFailureCheck(resultContent: String): Boolean {
        try {
            val jsonObject = JSONObject(resultContent)

            // getString also returns a numeric value as text, so the check against
            // UNIVERSAL_SUCCESS is a string comparison whether the server quoted the code or not.
            val statusCode = jsonObject.getString(Constants.STATUS_CODE)
            if (statusCode == Constants.UNIVERSAL_SUCCESS)
                return true
        } catch (e: Exception) {
            // Malformed JSON or a missing STATUS_CODE lands here and yields false. That is the
            // same result as a non-success code, so callers cannot tell the two apart.
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " successFailureCheck() ~ exception - " + e.message + " --->"
            )
        }
        return false
    }


    /**
     * Returns the api error codes (error code, status and error reason) when the status code is not a success,
     * otherwise null
     * */
    internal fun failureCheck(resultContent: String): ApiErrorCodes? {
        try {
            val jsonObject = JSONObject(resultContent)

            // A missing or empty STATUS_CODE makes the !! throw. The catch below logs it and the
            // method returns null, which is the same answer a success gives.
            val statusCode =
                getStringfromJsonObject(jsonObject, Constants.STATUS_CODE)!!

            var status: String? = null
            var apiErrorReason: String? = null

            if (statusCode != Constants.UNIVERSAL_SUCCESS) {

                // toInt throws NumberFormatException for a non-numeric code. The general catch
                // turns that into a null result before any toast is shown.
                val errorCode = statusCode.toInt()

                // STATUS must be present here. If it is absent, the throw is logged and null comes
                // back even though the code signalled a failure.
                status = getStringfromJsonObject(jsonObject, Constants.STATUS)!!
                // The parser shows a toast itself: the server reason when it is non-empty,
                // otherwise the generic ERROR_OCCURED text. Callers also receive the ApiErrorCodes
                // for their own handling.
                if (jsonObject.has(Constants.REASON)) {
                    apiErrorReason =
                        getStringfromJsonObject(jsonObject, Constants.REASON) ?: ""
                    if (apiErrorReason.isEmpty()) {
                        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ERROR_OCCURED)
                    } else
                        ToastUtil.displayFailureMessage(apiErrorReason)
                } else {
                    // With no REASON key, the module/filter controls and view clicks on
                    // MainActivity.mainInstance are re-enabled. This needs that activity instance
                    // to exist when the parser runs.
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ERROR_OCCURED)
                    MainActivity.mainInstance.isModuleAndFiltersViewEnabled(true)
                    MainActivity.mainInstance.isViewOnClickEnabled(true)
                }

                RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->"
                        + TAG + "<--- " + " failureCheck() ~ errorCode -> " + errorCode
                        + " , status-- " + status + " , apiErrorReason--> " + apiErrorReason + " ")

                // When REASON was absent, apiErrorReason is still null and toString turns it into
                // the text "null". Example: a response with STATUS_CODE "401", STATUS "x" and no
                // REASON gives ApiErrorCodes(401, "x", "null").
                return ApiErrorCodes(errorCode, status, apiErrorReason.toString())
            }

        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " failureCheck() ~ exception - " + e.message + " --->"
            )
        }
        return null
    }


    /**
     * Decodes a failure response the same way failureCheck does, but never shows a toast. Only the
     * missing-REASON case touches the UI, by re-enabling the main activity's module, filter and
     * view-click controls. Success, malformed JSON, a missing STATUS_CODE or STATUS, and a
     * non-numeric code all return null.
     */
    internal fun checkinFailureParsing(resultContent: String): ApiErrorCodes? {
        try {
            val jsonObject = JSONObject(resultContent)

            val statusCode =
                getStringfromJsonObject(jsonObject, Constants.STATUS_CODE)!!

            var status: String? = null
            var apiErrorReason: String? = null

            if (statusCode != Constants.UNIVERSAL_SUCCESS) {

                val errorCode = statusCode.toInt()
                status = getStringfromJsonObject(jsonObject, Constants.STATUS)!!

                if (jsonObject.has(Constants.REASON)) {
                    apiErrorReason =
                        getStringfromJsonObject(jsonObject, Constants.REASON) ?: ""
                } else {
                    MainActivity.mainInstance.isModuleAndFiltersViewEnabled(true)
                    MainActivity.mainInstance.isViewOnClickEnabled(true)
                }

                RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->"
                        + TAG + "<--- " + " failureCheck() ~ errorCode -> " + errorCode
                        + " , status-- " + status + " , apiErrorReason--> " + apiErrorReason + " ")

                // As in failureCheck, a missing REASON reaches ApiErrorCodes as the text "null",
                // not as an empty string.
                return ApiErrorCodes(errorCode, status, apiErrorReason.toString())
            }

        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " failureCheck() ~ exception - " + e.message + " --->"
            )
        }
        return null
    }

    /**
     * Returns the REASON text for a non-success response, and null for success or for any parse
     * problem.
     */
    internal fun failureReason(resultContent: String): String? {
        try {
            val jsonObject = JSONObject(resultContent)

            val statusCode =
                getStringfromJsonObject(jsonObject, Constants.STATUS_CODE)

            // A missing STATUS_CODE gives null here. Null also differs from UNIVERSAL_SUCCESS, so
            // the REASON is still read in that case.
            if (statusCode != Constants.UNIVERSAL_SUCCESS) {

                // A missing or empty REASON makes the !! throw. The catch logs it and the method
                // returns null, just as it does on success.
                val status = getStringfromJsonObject(jsonObject, Constants.REASON)!!
                return status
            }

        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " failureReason() ~ exception - " + e.message + " --->"
            )
        }
        return null
    }

    /**
     * Compares the STATUS text with SUCCESS rather than checking STATUS_CODE. Only JSONException
     * is caught. The declared Boolean? result is never null here: the method returns true on
     * success and false otherwise.
     */
    internal fun parseSampleDataResult(sampleDataResult: String): Boolean? {
        try {
            val jsonObject = JSONObject(sampleDataResult)

            val stringfromJsonObject =
                getStringfromJsonObject(jsonObject, Constants.STATUS)
            if (stringfromJsonObject == Constants.SUCCESS)
                return true
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseSampleDataResult() ~ exception - " + e.message + " "
            )
        }
        return false
    }


    /**
     * Same STATUS-equals-SUCCESS test as parseSampleDataResult. Malformed JSON is logged and
     * returns false.
     */
    fun parseResponseForStatus(resultContentString: String): Boolean? {
        try {
            val jsonObject = JSONObject(resultContentString)

            val stringfromJsonObject =
                getStringfromJsonObject(jsonObject, Constants.STATUS)
            if (stringfromJsonObject == Constants.SUCCESS)
                return true
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseSampleDataResult() ~ exception - " + e.message + " "
            )
        }
        return false
    }


    fun parseRecordCheckinResponse(resultContentString: String): Long? {
        try {
            val jsonObject = JSONObject(resultContentString)
            val stringfromJsonObject =
                getStringfromJsonObject(jsonObject, Constants.STATUS)
            if (stringfromJsonObject == Constants.SUCCESS)
                // On success this returns CHECKIN_EVENT_ID as a Long, or null when that key is
                // absent, empty or not numeric. A non-success STATUS also returns null, so null
                // alone does not say which case occurred.
                return getLongfromJsonObject(jsonObject, Constants.CHECKIN_EVENT_ID)
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseSampleDataResult() ~ exception - " + e.message + " "
            )
        }
        return null
    }

    /**
     * Builds one Portals per entry of the ORGS array. Each entry carries ids, names, flags, map
     * settings and base-service details, and the parsed values are logged for each portal.
     */
    internal fun parsePortalsResult(portals: String): ArrayList<Portals> {

        val arrayOfAllPortals = ArrayList<Portals>()
        try {
            val portalsJsonObject = JSONObject(portals)
            // optString returns the ORGS array as its JSON text, and the next line parses that
            // text again into a JSONArray.
            val jsonArrayOfOrgs =
                getStringfromJsonObject(portalsJsonObject, Constants.ORGS)
            val arrayOfOrgsObj = JSONArray(jsonArrayOfOrgs)
            for (i in 0 until arrayOfOrgsObj.length()) {
                val orgsObj = arrayOfOrgsObj.getJSONObject(i)

                val orgId = getLongfromJsonObject(orgsObj, Constants.ORG_ID)
                val orgName = getStringfromJsonObject(orgsObj, Constants.ORG_NAME)
                val isPrimaryPortal =
                    getBooleanfromJsonObject(orgsObj, Constants.PRIMARY_VALUE)
                val isAdminEnable =
                    getBooleanfromJsonObject(orgsObj, Constants.IS_ENABLE)

                val orgsUrlName =
                    getStringfromJsonObject(orgsObj, Constants.DOMAIN_PORTAL_NAME)
                val mapVendor = getIntfromJsonObject(orgsObj, Constants.MAP_VENDOR)
                val zcrmOrgId = getLongfromJsonObject(orgsObj, Constants.ZCRM_ORG_ID)
                val zmapsApikey =
                    getStringfromJsonObject(orgsObj, Constants.ZMAPS_API_KEY)

                // Defaults are service name BASE_SERVICE_NAME_DEF and org id taken from zcrmOrgId.
                // A BASE_SERVICE_INFO object overrides both, with its own fallbacks of the literal
                // "zcrm" and zcrmOrgId when its keys are missing or empty.
                var baseServiceName = Constants.BASE_SERVICE_NAME_DEF
                var baseServiceOrgID = zcrmOrgId?.toString()

                if (orgsObj.has(Constants.BASE_SERVICE_INFO)) {
                    val serviceObj = orgsObj.optJSONObject(Constants.BASE_SERVICE_INFO)
                    if (serviceObj != null) {
                        baseServiceName =
                            getStringfromJsonObject(serviceObj, Constants.BASE_SERVICE_NAME)
                                ?: "zcrm"
                        baseServiceOrgID =
                            getStringfromJsonObject(serviceObj, Constants.BASE_SERVICE_ORG_ID)
                                ?: zcrmOrgId?.toString()
                    }
                }

                // Every org must have a non-empty DOMAIN_PORTAL_NAME, because orgsUrlName is
                // forced with !!.
                val portalObject = Portals(
                    orgId, zcrmOrgId, orgName, orgsUrlName!!, isPrimaryPortal,
                    isAdminEnable, mapVendor, zmapsApikey, baseServiceName, baseServiceOrgID
                )

                RouteIQLogger.log(
                    0,
                    "DataParser",
                    " --->$TAG<--- " + " parsePortalsResult() ~ parsed portal data - "
                            + "riqOrgID: $orgId, "
                            + "zcrmOrgId: $zcrmOrgId, "
                            + "orgName: $orgName, "
                            + "portalName: $orgsUrlName, "
                            + "primaryValue: $isPrimaryPortal, "
                            + "isAdminEnable: $isAdminEnable, "
                            + "mapVendor: $mapVendor, "
                            + "baseServiceName: $baseServiceName, "
                            + "baseServiceOrgID: $baseServiceOrgID"
                )

                arrayOfAllPortals.add(portalObject)
            }
        } catch (e: JSONException) {
            // A JSONException stops the loop but keeps the portals already added, so the returned
            // list can be shorter than ORGS.
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parsePortalsResult() ~ exception - " + e.message + " "
            )
        }
        return arrayOfAllPortals

    }


    /**
     * Nothing is caught here, so malformed JSON or a missing ZCRM_USER flag throws to the caller.
     * A present but non-boolean flag reads as false. When the flag is true, REDIRECT_URL must be
     * present and non-empty; when false, the redirect is null.
     */
    fun parseZCRMUserMeta(response : String) : ZcrmUserMeta{
        val zcrmUserJsonObject = JSONObject(response)
        val isZCRMUser = getBooleanfromJsonObject(zcrmUserJsonObject,Constants.ZCRM_USER)!!
        val redirectUrl = if (isZCRMUser) {
            getStringfromJsonObject(zcrmUserJsonObject, Constants.REDIRECT_URL)!!
        } else {
            null
        }

        return ZcrmUserMeta(redirectUrl, isZCRMUser)
    }

    /**
     * Returns the nested UI_TEXT object, or a new empty object when the key is absent. Malformed
     * input throws to the caller.
     */
    fun parseUIText(response: String): JSONObject {
        var uiTextObj = JSONObject()
        val modulesJsonObject = JSONObject(response)
        if (modulesJsonObject.has(Constants.UI_TEXT)) {
            uiTextObj = modulesJsonObject.getJSONObject(Constants.UI_TEXT)
        }
        return uiTextObj
    }


    /**
     * Builds a ModulesMeta for each server module in response order. It then appends synthetic
     * Reports and Explore modules unless the response already mentions them.
     */
    internal fun parseModulesMetaResult(modules: String): ArrayList<ModulesMeta> {

        val arraylistOfAllModules = ArrayList<ModulesMeta>()
        try {
            val modulesJsonObject = JSONObject(modules)
            val modulesJsonArray = getStringfromJsonObject(modulesJsonObject, Constants.MODULES)
            val allModulesJsonArray = JSONArray(modulesJsonArray)

            for (i in 0 until allModulesJsonArray.length()) {
                val moduleJsonObject = allModulesJsonArray.getJSONObject(i)
                //creating the object for the module
                val moduleObj = ModulesMeta(moduleJsonObject)
                arraylistOfAllModules.add(moduleObj)
            }
            //Manually adding the Reports Module to the Array
            if (!modules.contains(RIQStringsConstants.instance.REPORTS)) {
                // The guard above is a plain substring test on the whole raw response. If the
                // REPORTS name appears anywhere in it, even inside another value, this synthetic
                // module is skipped. Otherwise it is appended after the server modules with fixed
                // ids and view support switched on.
                val moduleJsonObject = JSONObject()
                moduleJsonObject.put(Constants.MODULE_NAME, RIQStringsConstants.instance.REPORTS)
                moduleJsonObject.put(Constants.MODULE_ID, Constants.REPORTS_MODID)
                moduleJsonObject.put(Constants.DEFAULT_MODULE_ID, Constants.DEF_MOD_ID_REPORTS)
                moduleJsonObject.put(Constants.IS_VIEW_SUPPORTED, true)

                val moduleObj = ModulesMeta(moduleJsonObject)
                arraylistOfAllModules.add(moduleObj)
            }

            //Manually adding the Explore Module to the Array
            if (!modules.contains(RIQStringsConstants.instance.EXPLORE)) {
                // Same substring rule for EXPLORE. The Explore entry always comes last when it is
                // added.
                val moduleJsonObject = JSONObject()
                moduleJsonObject.put(Constants.MODULE_NAME, RIQStringsConstants.instance.EXPLORE)
                moduleJsonObject.put(Constants.MODULE_ID, Constants.EXPLORE_MODID)
                moduleJsonObject.put(Constants.DEFAULT_MODULE_ID, Constants.DEF_MOD_ID_EXPLORE)
                moduleJsonObject.put(Constants.IS_VIEW_SUPPORTED, true)

                val moduleObj = ModulesMeta(moduleJsonObject)
                arraylistOfAllModules.add(moduleObj)
            }

        } catch (e: JSONException) {
            // A JSONException keeps the modules already parsed. The throw also skips both
            // synthetic-module blocks, so in that case neither Reports nor Explore is appended.
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseModulesMetaResult() ~ exception - " + e.message + " "
            )
        }
        return arraylistOfAllModules
    }


    //We receive all the fields of all the Modules, so we need to add the fields to relevant modules
    internal fun parseFieldsMetaDataResult(fields: String): HashMap<Long, ArrayList<FieldsMeta>> {
        //adding all the fields to the generic hashmap which holds fields for all the modules
        //1. getting the modules available for the org and then getting all the field for each of it and updating it

        val hashMapOfModulesWithFields = HashMap<Long, ArrayList<FieldsMeta>>()
        try {
            val jsonObject = JSONObject(fields)
            // FIELDS must be present and non-empty. The !! throws otherwise, and that exception is
            // not caught by the JSONException handler below.
            val stringfromJsonObject =
                getStringfromJsonObject(jsonObject, Constants.FIELDS)!!

            // FIELDS comes back as JSON text and is parsed again as an object whose keys are
            // module ids.
            val fieldJSON = JSONObject(stringfromJsonObject)
            // Module ids come from MainPresenter.modulesMetaPresenter, so modules metadata must
            // already be parsed and stored. Fields listed under any other module id are ignored,
            // and an empty module map gives an empty result.
            val listSupportedModule = MainPresenter.modulesMetaPresenter.allModules.keys

            for (currentModuleId in listSupportedModule) {

                val moduleId: Long = currentModuleId
                // Keys are module ids written as decimal text; for example, module 12 is looked up
                // as "12". A module with no entry gets no key in the result, rather than an empty
                // list.
                if (fieldJSON.has(moduleId.toString())) {
                    val moduleFieldMetaArray = fieldJSON.getJSONArray(moduleId.toString())
                    val arrayListOfFields = ArrayList<FieldsMeta>()
                    for (i in 0 until moduleFieldMetaArray.length()) {
                        val fieldObj = moduleFieldMetaArray.getJSONObject(i)
                        val customField = FieldsMeta(fieldObj)
                        arrayListOfFields.add(customField)
                    }
                    hashMapOfModulesWithFields[moduleId] = arrayListOfFields
                }
            }

        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseFieldsMetaDataResult() ~ exception - " + e.message + " "
            )
        }

        return hashMapOfModulesWithFields
    }

    /**
     * No catch here, so malformed JSON throws to the caller, while a missing VIEWS key returns an
     * empty list. Each property is read with the null-returning helpers, so a view lacking a key
     * gets null for it.
     */
    fun parseViewsMeta(resultContent: String): ArrayList<ViewsMeta> {
        val viewMetaArray = ArrayList<ViewsMeta>()

        val jsonObject = JSONObject(resultContent)
        if (jsonObject.has(Constants.VIEWS)) {
            val jsonViewsArray = jsonObject.getJSONArray(Constants.VIEWS)
            for (i in 0 until jsonViewsArray.length()) {
                val currentItemObj = jsonViewsArray.getJSONObject(i)
                val id = getLongfromJsonObject(currentItemObj, Constants.VIEW_ID)
                val displayName =
                    getStringfromJsonObject(currentItemObj, Constants.DISPLAY_NAME)
                val riqSystemName =
                    getStringfromJsonObject(currentItemObj, Constants.RIQ_SYSTEM_NAME)
                val criteriaId =
                    getStringfromJsonObject(currentItemObj, Constants.RIQ_CATEGORY_KEY)
                val favoriteId =
                    getIntfromJsonObject(currentItemObj, Constants.RIQ_FAVORITE_KEY)
                val viewEnabled =
                    getBooleanfromJsonObject(currentItemObj, Constants.RIQ_VIEW_ENABLED_KEY)
                val pinnedDisplyOrder = getIntfromJsonObject(
                    currentItemObj,
                    Constants.RIQ_PINNED_DISPLAY_ORDER_KEY
                )
                val isPinned = getBooleanfromJsonObject(currentItemObj, Constants.RIQ_PINNED_KEY)

                val viewsMetaObj = ViewsMeta(
                    id,
                    displayName,
                    riqSystemName,
                    criteriaId,
                    favoriteId,
                    viewEnabled,
                    isPinned,
                    pinnedDisplyOrder
                )
                viewMetaArray.add(viewsMetaObj)
            }
        }
        return viewMetaArray
    }


    /**
     * Builds a map from category to more-records flag. A plain MORE_RECORDS flag is stored under
     * the given category, or under an empty key when none is passed. If CATEGORY_MORE_RECORDS is
     * also present, its object replaces that map entirely. Example: MORE_RECORDS true with
     * category "c1" gives {"c1": true}.
     */
    fun parseMoreRecordsForViews(category: String? = null, resultContent: String): JSONObject {
        val jsonObject = JSONObject(resultContent)
        var map = JSONObject()
        if (jsonObject.has(Constants.MORE_RECORDS)) {
            val moreRecords = jsonObject.getBoolean(Constants.MORE_RECORDS)
            map = JSONObject().put(category ?: "", moreRecords)
        }
        if (jsonObject.has(Constants.CATEGORY_MORE_RECORDS)) {
            map = jsonObject.getJSONObject(Constants.CATEGORY_MORE_RECORDS)
        }
        return map
    }

    /**
     * Returns ALL_RECORDS, or null when the key is absent. A present but non-boolean value reads
     * as false because optBoolean is used.
     */
    fun parseAllRecordsForViews(resultContent: String): Boolean? {
        val jsonObject = JSONObject(resultContent)
        return getBooleanfromJsonObject(jsonObject, Constants.ALL_RECORDS)
    }


    //This is not the actual records fetch, this is to fetch the fields details inside the record
    fun parseFieldsMeta(resultContent: String): ArrayList<String> {
        val arrayOfField = ArrayList<String>()
        val jsonObject = JSONObject(resultContent)
        if (jsonObject.has(Constants.VIEWS)) {
            val displayNameArray = jsonObject.getJSONArray(Constants.VIEWS)
            // Only the first VIEWS entry is read. An empty VIEWS array makes get(0) throw, and
            // FIELDS must be a JSON array or the cast throws. Each element is added in its string
            // form, so a numeric id becomes text such as "42".
            val dispObject = displayNameArray.get(0) as JSONObject

            val arrayofFileds =
                dispObject.get(Constants.FIELDS) as JSONArray

            for (i in 0 until arrayofFileds.length()) {
                arrayOfField.add(arrayofFileds.get(i).toString())
            }
        }
        return arrayOfField
    }

    //parsing the saved filters for the view
    fun parseSavedFilters(resultContent: String): ArrayList<SavedFilter> {
        // A missing FILTERS key yields an empty list. Each entry must be a JSON object or the cast
        // throws, and its id and name may be null.
        val arrSavedFilters = ArrayList<SavedFilter>()
        val jsonObject = JSONObject(resultContent)
        if (jsonObject.has(Constants.FILTERS)) {
            val displayNameArray = jsonObject.getJSONArray(Constants.FILTERS)
            for (i in 0 until displayNameArray.length()) {
                val dispObject = displayNameArray.get(i) as JSONObject
                val filID = getLongfromJsonObject(dispObject, Constants.SAVED_FILTER_ID)
                val filName =
                    getStringfromJsonObject(dispObject, Constants.SAVED_FILTER_NAME)

                val savedFilterObj = SavedFilter(filID, filName)
                arrSavedFilters.add(savedFilterObj)
            }
        }
        return arrSavedFilters
    }

    /**
     * Parses one page of a record list into its pagination info and a list of Records. It also
     * updates the shared moreRecords and sortByFieldId fields. A JSONException stops at the
     * failing record and returns the records built so far, along with whatever pagination info had
     * already been read.
     */
    internal fun parseRecordsListing(
        selectedModuleId: Long?,
        records: String
    ): Pair<PaginationTokenInfo, ArrayList<Records>> {
        val records_array = ArrayList<Records>()
        // Starts with every token field null, so the returned pair always has pagination info even
        // when the response has neither MORE_RECORDS nor INFO.
        var pagination_info = PaginationTokenInfo(null, null, null, null, null, null, null)
        try {
            val jsonObject = JSONObject(records)

            var recordJSONArray = JSONArray()
            if (jsonObject.has(Constants.MORE_RECORDS)) {
                //checking for the more records in the source
                moreRecords = jsonObject.get(Constants.MORE_RECORDS) as Boolean
                RouteIQLogger.log(
                    0,
                    "DataParser",
                    " --->$TAG<---$moreRecords  parseRecordsListing() ~ more records from the response "
                )

                // Set before INFO is read because the INFO branch replaces pagination_info and
                // copies this value into the new object. Reading INFO first would lose the flag.
                pagination_info.moreRecords = moreRecords
            }


            if (jsonObject.has(Constants.SORT_BY_FIELD_ID)) {
                sortByFieldId = getLongfromJsonObject(jsonObject, Constants.SORT_BY_FIELD_ID)
            }

            if (jsonObject.has(Constants.INFO)) {
                val infoJSONObject = jsonObject.getJSONObject(Constants.INFO)
                val previousPageToken =
                    getStringfromJsonObject(infoJSONObject, Constants.PREVIOUS_PAGE_TOKEN)
                val nextPageToken =
                    getStringfromJsonObject(infoJSONObject, Constants.NEXT_PAGE_TOKEN)
                val pageTokenExpiry =
                    getStringfromJsonObject(infoJSONObject, Constants.PAGE_TOKEN_EXPIRY)

                val fromIndex = getIntfromJsonObject(infoJSONObject, Constants.FROM_INDEX)
                val toIndex = getIntfromJsonObject(infoJSONObject, Constants.TO_INDEX)

                // This local shadows the object's sortByFieldId. It holds the SORT_BY text from
                // INFO, goes only into the pagination info, and leaves the shared Long field
                // untouched.
                val sortByFieldId = getStringfromJsonObject(infoJSONObject, Constants.SORT_BY)
                val sortOrderOfFieldId =
                    getStringfromJsonObject(infoJSONObject, Constants.SORT_ORDER)

                pagination_info = PaginationTokenInfo(
                    previousPageToken,
                    nextPageToken,
                    pageTokenExpiry,
                    fromIndex,
                    toIndex,
                    sortByFieldId,
                    sortOrderOfFieldId,
                    pagination_info.moreRecords
                )
            }

            if (jsonObject.has(Constants.RECORDS)) {
                val records_string_array =
                    getStringfromJsonObject(jsonObject, Constants.RECORDS)
                // RECORDS comes back as JSON text and is parsed again. Without the key, the loop
                // runs over an empty array and no records are returned.
                recordJSONArray = JSONArray(records_string_array)
            }


            for (i in 0 until recordJSONArray.length()) {
                val recordInfoJSONObject = recordJSONArray.getJSONObject(i)

                val id = getLongfromJsonObject(recordInfoJSONObject, Constants.RECORD_ID)
                val crmRecordId =
                    getLongfromJsonObject(recordInfoJSONObject, Constants.CRM_RECORD_ID)

                var displayName =
                    getStringfromJsonObject(recordInfoJSONObject, Constants.DISPLAY_NAME_MANDATORY)

                // META_NAME, when present, replaces the DISPLAY_NAME_MANDATORY value read just
                // above.
                if (recordInfoJSONObject.has(Constants.META_NAME)) {
                    displayName = recordInfoJSONObject.getString(Constants.META_NAME)
                }

                val startDateTime: String?
                val endDateTime: String?
                val latitude: Double?
                val longitude: Double?

                if (recordInfoJSONObject.has(Constants.START_DATETIME))
                    // Dates are null when their key is absent. getDouble on the coordinates below
                    // throws JSONException for a non-numeric LAT or LON, which ends the loop at
                    // that record.
                    startDateTime =
                        getStringfromJsonObject(recordInfoJSONObject, Constants.START_DATETIME)
                else startDateTime = null

                if (recordInfoJSONObject.has(Constants.END_DATETIME))
                    endDateTime =
                        getStringfromJsonObject(recordInfoJSONObject, Constants.END_DATETIME)
                else endDateTime = null

                if (recordInfoJSONObject.has(Constants.LAT))
                    latitude = recordInfoJSONObject.getDouble(Constants.LAT)
                else latitude = null

                if (recordInfoJSONObject.has(Constants.LON))
                    longitude = recordInfoJSONObject.getDouble(Constants.LON)
                else longitude = null


                var currentRecordAddress: String? = null
                currentRecordAddress =
                    if (recordInfoJSONObject.has(Constants.FULL_ADDRESS))
                        recordInfoJSONObject.getString(Constants.FULL_ADDRESS)
                    else
                        null


                // VENUE, when present, replaces FULL_ADDRESS as the record's address.
                if (recordInfoJSONObject.has(Constants.VENUE))
                    currentRecordAddress = recordInfoJSONObject.getString(Constants.VENUE)

                // Chooses a constructor by what is known: address plus both coordinates,
                // coordinates only, or name only. An address without both coordinates is not
                // stored. Every record needs a name from one of the two name keys because of
                // displayName!!.
                val recordObj: Records = if (currentRecordAddress != null && latitude != null && longitude != null) {
                    Records(id, displayName!!, latitude, longitude).apply{
                        this.address = currentRecordAddress
                    }
                } else if (latitude != null && longitude != null) {
                    Records(id, displayName!!, latitude, longitude)
                } else {
                    Records(id, displayName!!)
                }


                // without a selected module (or for explore) the module id comes from the record or the response
                if (selectedModuleId != null && selectedModuleId != Constants.EXPLORE_MODID) {
                    recordObj.moduleId = selectedModuleId
                } else if (recordInfoJSONObject.has(Constants.MODULE_ID))
                    // Example: with selectedModuleId null, a record carrying MODULE_ID 7 gets 7. A
                    // record without it gets the response-level MODULE_ID, and getLong throws if
                    // that is missing too.
                    recordObj.moduleId = recordInfoJSONObject.getLong(Constants.MODULE_ID)
                else
                    recordObj.moduleId = jsonObject.getLong(Constants.MODULE_ID)

                recordObj.crmRecordID = crmRecordId
                if (startDateTime != null)
                    recordObj.start_datetime = startDateTime

                if (endDateTime != null)
                    recordObj.end_datetime = endDateTime

                //parsing the navigation  and route details from the api response
                if (recordInfoJSONObject.has(Constants.NAVIGATION_URL)) {
                    recordObj.navigationUrl =
                        recordInfoJSONObject.getString(Constants.NAVIGATION_URL)
                }
                // Read even when ROUTE_AVAILABLE is absent, in which case isRouteAvailable becomes
                // null.
                recordObj.isRouteAvailable =
                    getBooleanfromJsonObject(recordInfoJSONObject, Constants.ROUTE_AVAILABLE)
                if (recordInfoJSONObject.has(Constants.PARSE_ROUTE_STATUS)) {
                    recordObj.routeCompletionStatus = getStringfromJsonObject(
                        recordInfoJSONObject,
                        Constants.PARSE_ROUTE_STATUS
                    )
                }

                //fetching the deal related details
                if (recordInfoJSONObject.has(Constants.STAGE)) {
                    recordObj.stage = recordInfoJSONObject.getString(Constants.STAGE)
                }
                if (recordInfoJSONObject.has(Constants.PROBABILITY)) {
                    recordObj.probability = recordInfoJSONObject.getInt(Constants.PROBABILITY)

                }
                if (recordInfoJSONObject.has(Constants.CURRENCY_SYMBOL)) {
                    recordObj.currencySymbol =
                        recordInfoJSONObject.getString(Constants.CURRENCY_SYMBOL)
                }
                if (recordInfoJSONObject.has(Constants.AMOUNT)) {
                    recordObj.amount = recordInfoJSONObject.getLong(Constants.AMOUNT)
                }
                if (recordInfoJSONObject.has(Constants.CLOSING_DATE)) {
                    recordObj.closingDate = recordInfoJSONObject.getString(Constants.CLOSING_DATE)
                }

                if (recordInfoJSONObject.has(Constants.COLOR_VIEW_CRITERIA_ID)) {
                    recordObj.colorViewsCriteriaID =
                        recordInfoJSONObject.getString(Constants.COLOR_VIEW_CRITERIA_ID)
                }

                if (recordInfoJSONObject.has(Constants.COLOR_CODE)) {
                    recordObj.colorCode = recordInfoJSONObject.getString(Constants.COLOR_CODE)
                }

                if (recordInfoJSONObject.has(Constants.NON_MAPPABLE_REASON)) {
                    recordObj.nonMappableReason =
                        recordInfoJSONObject.getString(Constants.NON_MAPPABLE_REASON)
                }

                if (recordInfoJSONObject.has(Constants.OWNER)) {
                    recordObj.ownerDetails = getOwnerDetailsFromJsonObject(recordInfoJSONObject)
                }
                // Every raw value, including those already mapped above, is copied into
                // recordInfos by key. getFormattedSubtextListFromRecordObject later looks subtext
                // values up there by API name.
                for (key in recordInfoJSONObject.keys()) {
                    recordObj.recordInfos[key] = getAnyFromJsonObject(recordInfoJSONObject,key)
                }
                records_array.add(recordObj)
            }

        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseRecordsListing() ~ exception - " + e.message + " "
            )
        }

        return Pair(pagination_info, records_array)
    }


    /**
     * Returns the address parts of the first record in RECORDS as an ordered map from key to text.
     * The display name is read through the module's mandatory name field from
     * MainPresenter.fieldsMetaPresenter, so fields metadata must be loaded. Later records are
     * parsed, but only the first one's addressData feeds the result.
     */
    internal fun parseRecordsDetails(
        moduleId: Long?,
        resultFetchApi: String
    ): LinkedHashMap<String, String> {
        val records_array = ArrayList<Records>()
        val parsedDetailsHashMap = LinkedHashMap<String, String>()

        try {
            val jsonObject = JSONObject(resultFetchApi)

            val records_string_array =
                getStringfromJsonObject(jsonObject, Constants.RECORDS)
            val recordJSONArray = JSONArray(records_string_array)
            for (i in 0 until recordJSONArray.length()) {
                val recordInfoJSONObject = recordJSONArray.getJSONObject(i)
                val id: Long? =
                    if (recordInfoJSONObject.has(Constants.RECORD_ID))
                        getLongfromJsonObject(recordInfoJSONObject, Constants.RECORD_ID)
                    else
                        null

                var displayName: String? = null

                // moduleId and the name field's apiName are forced with !!. Only a JSONException
                // from reading the value is absorbed here, and it leaves displayName null.
                try {
                    val displayNameReqField =
                        MainPresenter.fieldsMetaPresenter.getMandatoryNameFieldsFor(moduleId!!)
                    displayName = getStringfromJsonObject(recordInfoJSONObject, displayNameReqField?.apiName!!)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                records_array.add(Records(id, displayName, recordInfoJSONObject))
            }

            val detailed_address_array = ArrayList<String>()

            // addressData comes from the Records model built from the raw JSON. The first record
            // must exist and have address data for the key walk below to run.
            val addressObj = records_array[0].addressData
            val addressObjectKeysIterator = addressObj?.keys()

            while (addressObjectKeysIterator!!.hasNext()) {
                detailed_address_array.add(addressObjectKeysIterator.next())
            }

            //removing the all the string with numeric only in it
            for (i in detailed_address_array.indices) {

                // The regex must match the whole key, so keys made only of digits are skipped.
                // Example: keys street, 1 and city yield entries for street and city only. Keys
                // whose value is missing or empty are also left out.
                if (!(detailed_address_array[i].matches("\\d+".toRegex()))) {
                    val textAddressFields =
                        getStringfromJsonObject(
                            records_array[0].addressData,
                            detailed_address_array[i]
                        )
                    if (textAddressFields != null) {
                        parsedDetailsHashMap[detailed_address_array[i]] = textAddressFields
                    }
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return parsedDetailsHashMap
    }

    /**
     * Flattens every record in RECORDS into one map of key to value text. A key repeated across
     * records keeps the last record's value but stays at the position of its first insertion,
     * since LinkedHashMap keeps insertion order on replace. Empty values are skipped.
     */
    fun parseRecordLookup(response: String): LinkedHashMap<String, String> {

        val detailsHashMap = LinkedHashMap<String, String>()
        try {
            val jsonObject = JSONObject(response)

            val recordsArray =
                getStringfromJsonObject(jsonObject, Constants.RECORDS)

            val actualJSONArray = JSONArray(recordsArray)

            for (i in 0 until actualJSONArray.length()) {
                val infoJSONObj = actualJSONArray.getJSONObject(i)
                val allKeysIterator = infoJSONObj.keys()

                while (allKeysIterator.hasNext()) {
                    val key = allKeysIterator.next()
                    val valueForCurrentKey =
                        getStringfromJsonObject(infoJSONObj, key)
                    if (valueForCurrentKey != null) {
                        detailsHashMap[key] = valueForCurrentKey
                    }
                }
            }

        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseRecordLookup() ~ exception - " + e.message + " "
            )
        }

        return detailsHashMap
    }


    /**
     * Parses map-marker records in one of two shapes. A single-module RECORDS array is tagged with
     * selectedModuleId; a RESULT object keyed by module id text is tagged with each module's id.
     * Only modules known to MainPresenter.modulesMetaPresenter are read from RESULT. The outer
     * JSON parse is not guarded, while per-array failures are absorbed by the private overload.
     */
    fun parseAllBulkRecordsResult(
        response: String,
        selectedModuleId: Long?
    ): HashMap<Long, Records> {

        val bulkHashMap = HashMap<Long, Records>()


        val responseJsonObject = JSONObject(response)
        if (responseJsonObject.has(Constants.MORE_RECORDS))
            // MORE_RECORDS must be a JSON boolean for the cast. The shared field keeps its earlier
            // value when the key is absent.
            moreRecords = responseJsonObject.get(Constants.MORE_RECORDS) as Boolean


        if (responseJsonObject.has(Constants.RECORDS)) {

            // RECORDS takes priority: when both keys are present, RESULT is ignored.
            bulkHashMap.putAll(parseAllBulkRecordsResult(selectedModuleId, responseJsonObject, bulkHashMap));
        } else if (responseJsonObject.has(Constants.RESULT)) {

            val resultObj = responseJsonObject.getJSONObject(Constants.RESULT)
            // Copied into a list so it can be indexed. Modules are visited in the key order of the
            // module map.
            val listSupportedModule = ArrayList(MainPresenter.modulesMetaPresenter.allModules.keys)
            for (i in 0 until listSupportedModule.size) {

                if (resultObj.has(listSupportedModule[i].toString())) {

                    val currentJsonObj = resultObj.getJSONObject(listSupportedModule[i].toString())

                    // All modules share one map keyed by record id. A record id appearing under
                    // two modules keeps the entry from the module visited last.
                    bulkHashMap.putAll(parseAllBulkRecordsResult(listSupportedModule[i], currentJsonObj, bulkHashMap))
                }
            }

        }
        return bulkHashMap
    }

    /**
     * Returns the parsed response unchanged. Malformed JSON throws to the caller.
     */
    fun parseAllBulkRecordsResultFiltersRadius(response: String): JSONObject {
        val responseJsonObject = JSONObject(response)
        return responseJsonObject

    }

    /**
     * Parses near-me search results into Records tagged with selectedModuleId, which must be
     * non-null. Distance in meters and its display text are kept when present, and deal fields are
     * copied as in parseRecordsListing. Every raw key also goes into recordInfos. A JSONException
     * keeps the records built before it.
     */
    fun parseNearMeRecordsWithRadius(selectedModuleId: Long?, response: String): ArrayList<Records> {
        val records_array = ArrayList<Records>()
        try {
            val jsonObject = JSONObject(response)
            var recordJSONArray = JSONArray()

            if (jsonObject.has(Constants.RECORDS)) {
                val records_string_array =
                    getStringfromJsonObject(jsonObject, Constants.RECORDS)
                recordJSONArray = JSONArray(records_string_array)
            }

            for (i in 0 until recordJSONArray.length()) {
                val recordInfoJSONObject = recordJSONArray.getJSONObject(i)

                val id = getLongfromJsonObject(recordInfoJSONObject, Constants.RECORD_ID)

                val displayName =
                    getStringfromJsonObject(recordInfoJSONObject, Constants.DISPLAY_NAME_MANDATORY)

                val distance_in_meters: Double? = if (recordInfoJSONObject.has(Constants.NEAR_ME_DISTANCE_IN_METERS_KEY))
                    // getDoublefromJsonObject gives NaN rather than null for a present but
                    // non-numeric distance, so NaN can reach distance_in_meters.
                    getDoublefromJsonObject(recordInfoJSONObject, Constants.NEAR_ME_DISTANCE_IN_METERS_KEY)
                else null

                val distance_text: String? = if (recordInfoJSONObject.has(Constants.NEAR_ME_DISTANCE_TEXT_KEY))
                    getStringfromJsonObject(recordInfoJSONObject, Constants.NEAR_ME_DISTANCE_TEXT_KEY)
                else null

                val latitude: Double?
                val longitude: Double?

                latitude = if (recordInfoJSONObject.has(Constants.LAT))
                    recordInfoJSONObject.getDouble(Constants.LAT)
                else
                    null

                longitude = if (recordInfoJSONObject.has(Constants.LON))
                    recordInfoJSONObject.getDouble(Constants.LON)
                else
                    null

                val start_datetime: String?
                val end_datetime: String?

                start_datetime = if (recordInfoJSONObject.has(Constants.START_DATETIME))
                    getStringfromJsonObject(recordInfoJSONObject, Constants.START_DATETIME)
                else
                    null

                end_datetime = if (recordInfoJSONObject.has(Constants.END_DATETIME))
                    getStringfromJsonObject(recordInfoJSONObject, Constants.END_DATETIME)
                else
                    null

                val records = Records(id, displayName, selectedModuleId!!, latitude, longitude)
                if (distance_in_meters != null) {
                    records.distance_in_meters = distance_in_meters
                }
                if (distance_text != null) {
                    records.distance_text = distance_text
                }

                if (start_datetime != null) {
                    records.start_datetime = start_datetime
                }

                if (end_datetime != null) {
                    records.end_datetime = end_datetime
                }

                //parsing for stage,amount, currency, date, cf or related fix
                if (recordInfoJSONObject.has(Constants.STAGE)) {
                    records.stage = recordInfoJSONObject.getString(Constants.STAGE)
                }

                if (recordInfoJSONObject.has(Constants.PROBABILITY)) {
                    records.probability = recordInfoJSONObject.getInt(Constants.PROBABILITY)
                }

                if (recordInfoJSONObject.has(Constants.CURRENCY_SYMBOL)) {
                    records.currencySymbol = recordInfoJSONObject.getString(Constants.CURRENCY_SYMBOL)
                }

                if (recordInfoJSONObject.has(Constants.AMOUNT)) {
                    records.amount = recordInfoJSONObject.getLong(Constants.AMOUNT)
                }

                if (recordInfoJSONObject.has(Constants.CLOSING_DATE)) {
                    records.closingDate = recordInfoJSONObject.getString(Constants.CLOSING_DATE)
                }

                if (recordInfoJSONObject.has(Constants.COLOR_VIEW_CRITERIA_ID)) {
                    records.colorViewsCriteriaID = recordInfoJSONObject.getString(Constants.COLOR_VIEW_CRITERIA_ID)
                }

                if (recordInfoJSONObject.has(Constants.COLOR_CODE)) {
                    records.colorCode = recordInfoJSONObject.getString(Constants.COLOR_CODE)
                }

                if (recordInfoJSONObject.has(Constants.NON_MAPPABLE_REASON)) {
                    records.nonMappableReason = recordInfoJSONObject.getString(Constants.NON_MAPPABLE_REASON)
                }

                for (key in recordInfoJSONObject.keys()) {
                    records.recordInfos[key] = getAnyFromJsonObject(recordInfoJSONObject,key)
                }

                records_array.add(records)


            }
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseNearMeRecordsWithRadius() ~ exception - " + e.message + " "
            )
        }

        return records_array
    }

    /**
     * Adds each record that has both coordinates to bulkHashMap, keyed by id and tagged with
     * selectedModuleId, and returns that same map. Any failure outside the per-record reads,
     * including a missing or malformed RECORDS array, is logged and ends parsing for this array.
     */
    private fun parseAllBulkRecordsResult(selectedModuleId: Long?, responseJsonObject: JSONObject, bulkHashMap: HashMap<Long, Records>): HashMap<Long, Records> {

        try {
            val infoJsonArray = JSONArray(getStringfromJsonObject(responseJsonObject, Constants.RECORDS))

            for (i in 0 until infoJsonArray.length()) {

                val infoJSONObj = infoJsonArray.getJSONObject(i)

                var id: Long? = null
                var displayName: String? = null
                var latitude: Double? = null
                var longitude: Double? = null

                // The helpers used here catch their own JSONExceptions and return null, and has()
                // does not throw. A bad value therefore leaves just that field null, and a record
                // then missing either coordinate is skipped below.
                try {
                    id = if (infoJSONObj.has(Constants.RECORD_ID))
                        getLongfromJsonObject(infoJSONObj, Constants.RECORD_ID)
                    else null

                    displayName = getStringfromJsonObject(infoJSONObj, Constants.DISPLAY_NAME_MANDATORY)

                    latitude = if (infoJSONObj.has(Constants.LAT))
                        getDoublefromJsonObject(infoJSONObj, Constants.LAT)
                    else null

                    longitude = if (infoJSONObj.has(Constants.LON))
                        getDoublefromJsonObject(infoJSONObj, Constants.LON)
                    else null

                } catch (e: JSONException) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_EXCEPTION,
                        " --->$TAG<--- " + " parseAllBulkRecordsResult() ~ exception - " + e.message + " "
                    )
                }
                // Example: a record with id 5, lat 12.9 and lon 80.2 is stored under 5. A record
                // with id 6 and no LON is skipped. A later record with id 5 replaces the first.
                if (latitude != null && longitude != null) {
                    val records = Records(id, displayName, latitude, longitude)

                    records.moduleId = selectedModuleId
                    if (infoJSONObj.has(Constants.NON_MAPPABLE_REASON)) {
                        records.nonMappableReason = infoJSONObj.getString(Constants.NON_MAPPABLE_REASON)
                    }
                    // a record without an id is kept under a null key
                    (bulkHashMap as HashMap<Long?, Records>)[id] = records
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseAllBulkRecordsResult() ~ exception - " + e.message + " --->"
            )
        }

        return bulkHashMap
    }

    /**
     * Parses saved favourite places into a map keyed by record id, in response order. Gaps are
     * filled with defaults: UNDEFINED for a missing name key, FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME
     * for the system name, and an empty address prefix. An exception on any place is logged and
     * stops the loop, keeping the places already added.
     */
    fun parseFavouritePlaceAllRecords(response: String): LinkedHashMap<Long, Records> {

        val bulkHashMap = LinkedHashMap<Long, Records>()

        try {

            val responseJsonObject = JSONObject(response)
            val infoJsonArray = JSONArray((getStringfromJsonObject(
                responseJsonObject,
                Constants.RECORDS
            )))

            for (i in 0 until infoJsonArray.length()) {

                // Every field is reset for each place, so no value carries over from the previous
                // entry.
                var id: Long? = null
                var moduleId: Long? = null
                var displayName: String? = null
                var latitude: Double? = null
                var longitude: Double? = null
                var systemName: String? = null
                var addressTypeID: Int? = null
                var defaultStartPoint: Boolean? = null
                var defaultEndPoint: Boolean? = null
                var addressPrefix: String = ""

                val infoJSONObj = infoJsonArray.getJSONObject(i)

                // A non-numeric LAT or LON makes getDouble throw. This inner catch prints the
                // error and leaves that coordinate, and any read after it in the block, null,
                // while the place itself is still kept.
                try {
                    id = if (infoJSONObj.has(Constants.RECORD_ID))
                        getLongfromJsonObject(infoJSONObj, Constants.RECORD_ID)
                    else null

                    moduleId = if (infoJSONObj.has(Constants.MODULE_ID))
                        getLongfromJsonObject(infoJSONObj, Constants.MODULE_ID)
                    else null

                    latitude = if (infoJSONObj.has(Constants.LAT))
                        infoJSONObj.getDouble(Constants.LAT)
                    else null

                    longitude = if (infoJSONObj.has(Constants.LON))
                        infoJSONObj.getDouble(Constants.LON)
                    else null

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // A place without a name key gets the UNDEFINED text instead of null.
                displayName = if (infoJSONObj.has(Constants.DISPLAY_NAME_MANDATORY))
                    getStringfromJsonObject(infoJSONObj, Constants.DISPLAY_NAME_MANDATORY)
                else RIQStringsConstants.instance.UNDEFINED

                systemName = if (infoJSONObj.has(Constants.RIQ_SYSTEM_NAME))
                    getStringfromJsonObject(infoJSONObj, Constants.RIQ_SYSTEM_NAME)
                else
                    Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME

                addressTypeID = if (infoJSONObj.has(Constants.ADDRESS_TYPE_ID))
                    infoJSONObj.getInt(Constants.ADDRESS_TYPE_ID)
                else null

                // Both default start and end flags must be present as booleans, because they are
                // forced with !! when the Records is built.
                defaultStartPoint = if (infoJSONObj.has(Constants.FAVLOCATION_DEF_START_POINT))
                    infoJSONObj.getBoolean(Constants.FAVLOCATION_DEF_START_POINT)
                else null

                defaultEndPoint = if (infoJSONObj.has(Constants.FAVLOCATION_DEF_END_POINT))
                    infoJSONObj.getBoolean(Constants.FAVLOCATION_DEF_END_POINT)
                else null

                if (infoJSONObj.has(Constants.RECORD_ID))
                    id = getLongfromJsonObject(infoJSONObj, Constants.RECORD_ID)

                addressPrefix = if (infoJSONObj.has(Constants.FULL_ADDRESS))
                    getStringfromJsonObject(infoJSONObj, Constants.FULL_ADDRESS)!!
                else ""

                val records = Records(
                    id, moduleId, displayName!!, latitude, longitude,
                    addressTypeID, defaultStartPoint!!, defaultEndPoint!!, addressPrefix
                )

                if (systemName != null) {
                    records.systemName = systemName
                }
                // createdTime is set only when FAV_PLACE_CREATED_TIME is present, so the model's
                // own default applies otherwise.
                if (infoJSONObj.has(Constants.FAV_PLACE_CREATED_TIME))
                    records.createdTime = getStringfromJsonObject(infoJSONObj, Constants.FAV_PLACE_CREATED_TIME)


                // a record without an id is kept under a null key
                (bulkHashMap as LinkedHashMap<Long?, Records>)[id] = records
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseFavouritePlaceAllRecords() ~ exception - " + e.message + " --->"
            )
        }

        return bulkHashMap
    }


    /**
     * Maps each date key in MainPresenter.DATE_STRING_ARRAY to whether RESULT says records exist
     * on it. RESULT and every listed key must be present with boolean values; otherwise getBoolean
     * or getJSONObject throws to the caller.
     */
    fun parseHomeTabRecordsExistsDateList(resultContent: String): HashMap<String, Boolean> {
        val recordsExistDateList = HashMap<String, Boolean>()
        val jsonObject = JSONObject(resultContent)
        val resultJSON = jsonObject.getJSONObject(Constants.RESULT)
        for (i in 0 until MainPresenter.DATE_STRING_ARRAY.size) {
            val recordsExistForDate = resultJSON.getBoolean(MainPresenter.DATE_STRING_ARRAY[i])
            recordsExistDateList[MainPresenter.DATE_STRING_ARRAY[i]] = recordsExistForDate
        }
        return recordsExistDateList
    }


    /**
     * Builds a RouteObject for each entry in RECORDS, but only when STATUS_CODE equals
     * UNIVERSAL_SUCCESS; a failure status returns an empty list. Any exception is printed, and the
     * routes parsed before it are returned.
     */
    fun parseRouteRecordsListing(routesResponseSample: String): ArrayList<RouteObject> {
        val arrRouteObj = ArrayList<RouteObject>()
        try {
            val responseJson = JSONObject(routesResponseSample)
            val statusCode: String? =
                getStringfromJsonObject(responseJson, Constants.STATUS_CODE)

            if (statusCode == Constants.UNIVERSAL_SUCCESS) {
                val routesArray: String? =
                    getStringfromJsonObject(responseJson, Constants.RECORDS)
                val routesArrayObject = JSONArray(routesArray)
                for (i in 0 until routesArrayObject.length()) {
                    val routeJSONObject = routesArrayObject.getJSONObject(i)
                    arrRouteObj.add(getRouteObject(routeJSONObject))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return arrRouteObj
    }

    /**
     * Parses diary entries into a mixed list of RouteObject and Records. A top-level string
     * MODULE_ID sends all entries to one branch: routes when it matches the routes module id,
     * events otherwise. Without it, getDiaryRecordsListing decides per entry. It also updates
     * moreRecords, allViewInDiary and totalCount, and returns what was collected when an exception
     * occurs.
     */
    fun parseDiaryRecords(resultContent: String): ArrayList<Any> {
        val arrayOfDiaryRecords = ArrayList<Any>()
        try {
            val jsonObject = JSONObject(resultContent)

            if (jsonObject.has(Constants.MORE_RECORDS)) {
                moreRecords = jsonObject.get(Constants.MORE_RECORDS) as Boolean
            }

            // A numeric top-level MODULE_ID makes this false, so that response takes the
            // per-record branch even though it names one module.
            allViewInDiary = jsonObject.has(Constants.MODULE_ID) && jsonObject.get(Constants.MODULE_ID) is String

            if (jsonObject.has(Constants.TOTAL_COUNT)) {
                // TOTAL_COUNT must be a JSON object for this cast. Its values are stored as text;
                // for example, {"a": 5} puts "a" → "5" into totalCount, replacing any earlier "a"
                // while keeping keys from previous calls.
                val totalCountJson = jsonObject.get(Constants.TOTAL_COUNT) as JSONObject
                val arrayofKEYS = ArrayList<String>()

                val jsonKeys = totalCountJson.keys()
                while (jsonKeys.hasNext()) {
                    arrayofKEYS.add(jsonKeys.next())
                }
                // the counts are merged into the shared total count object
                for (i in arrayofKEYS.indices) {
                    totalCount!!.put(arrayofKEYS[i], totalCountJson.get(arrayofKEYS[i]).toString())
                }
            }

            if (allViewInDiary!!) {
                // The routes module id comes from
                // modulesMetaPresenter.getModId(DEF_MOD_ID_ROUTES), so modules metadata must be
                // loaded. The comparison is done on text to match the string MODULE_ID.
                val moduleId: String = jsonObject.get(Constants.MODULE_ID).toString()
                //View Record
                if (moduleId == MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES).toString()) {
                    val record_array = jsonObject.getJSONArray(Constants.RECORDS)
                    for (i in 0 until record_array.length()) {
                        val recordJSONObject = record_array.getJSONObject(i)
                        arrayOfDiaryRecords.add(getSingleDiaryRouteObject(recordJSONObject))
                    }
                } else {
                    //Event Record
                    val record_array = jsonObject.getJSONArray(Constants.RECORDS)
                    // Every event gets the top-level module id. toLong runs for each record, so
                    // non-numeric text fails on the first record and no events are returned from
                    // this branch.
                    for (i in 0 until record_array.length()) {
                        val recordJSONObject = record_array.getJSONObject(i)
                        arrayOfDiaryRecords.add(
                            getSingleDiaryEventRecord(
                                recordJSONObject,
                                moduleId.toLong()
                            )
                        )
                    }
                }
            } else {
                //parse the diary with generic type
                arrayOfDiaryRecords.addAll(getDiaryRecordsListing(jsonObject))
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " parseDiaryRecords() ~ exception - " + e.message + " "
            )
        }
        return arrayOfDiaryRecords
    }

    /**
     * Classifies each record by its own MODULE_ID: routes-module entries become RouteObject, and
     * all others become event Records. moduleId is declared outside the loop, so a record without
     * MODULE_ID reuses the previous record's id. The first record must carry one for the event
     * branch's !! to hold.
     */
    private fun getDiaryRecordsListing(jsonObject: JSONObject): ArrayList<Any> {
        val arrayOfDiaryRecords = ArrayList<Any>()
        if (jsonObject.has(Constants.RECORDS)) {
            var moduleId: String? = null
            val record_array = jsonObject.getJSONArray(Constants.RECORDS)
            for (i in 0 until record_array.length()) {
                if (record_array.getJSONObject(i).has(Constants.MODULE_ID))
                    moduleId = record_array.getJSONObject(i).get(Constants.MODULE_ID).toString()
                if (moduleId == MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES).toString()) {
                    //View Record
                    val recordJSONObject = record_array.getJSONObject(i)
                    arrayOfDiaryRecords.add(getSingleDiaryRouteObject(recordJSONObject))
                } else {
                    //Event Record
                    val recordJSONObject = record_array.getJSONObject(i)
                    arrayOfDiaryRecords.add(getSingleDiaryEventRecord(recordJSONObject, moduleId!!.toLong()))
                }
            }
        }
        return arrayOfDiaryRecords
    }

    /**
     * Builds an event Records with id, name, module, coordinates, dates and owner. Coordinates are
     * null when absent and NaN when not numeric. Every raw key is copied into recordInfos so
     * subtext lines can later be formatted from it.
     */
    private fun getSingleDiaryEventRecord(jsonObject: JSONObject, moduleID: Long): Records {

        val recordObj: Records?
        val id = getLongfromJsonObject(jsonObject, Constants.RECORD_ID)
        val displayName = getStringfromJsonObject(jsonObject, Constants.DISPLAY_NAME_MANDATORY)
        val latitude = getDoublefromJsonObject(jsonObject, Constants.LAT)
        val longitude = getDoublefromJsonObject(jsonObject, Constants.LON)

        recordObj = Records(id, displayName, moduleID, latitude, longitude)
        recordObj.start_datetime = getStringfromJsonObject(jsonObject, Constants.START_DATETIME)
        recordObj.end_datetime = getStringfromJsonObject(jsonObject, Constants.END_DATETIME)
        recordObj.ownerDetails = getOwnerDetailsFromJsonObject(jsonObject)

        if (jsonObject.has(Constants.NON_MAPPABLE_REASON)) {
            recordObj.nonMappableReason = jsonObject.getString(Constants.NON_MAPPABLE_REASON)
        }
        for (key in jsonObject.keys()) {
            recordObj.recordInfos[key] = getAnyFromJsonObject(jsonObject,key)
        }

        return recordObj
    }

    /**
     * Turns one route stop, whether origin, destination or waypoint, into Records, filling travel,
     * meeting, check-in and arrival details. Phone fields for the stop's module come from
     * MainPresenter metadata, so modules and fields metadata must be loaded; failures there are
     * logged and only skip the phone values.
     */
    private fun parseWaypointRecord(waypointJsonObject: JSONObject): Records {

        val recordObj = Records(
            getLongfromJsonObject(waypointJsonObject, Constants.RECORD_ID),
            getStringfromJsonObject(waypointJsonObject, Constants.DISPLAY_NAME_MANDATORY),
            getLongfromJsonObject(waypointJsonObject, Constants.MODULE_ID),
            getStringfromJsonObject(waypointJsonObject, Constants.STATUS),
            getIntfromJsonObject(waypointJsonObject, Constants.META_TRAVEL_DISTANCE),
            getIntfromJsonObject(waypointJsonObject, Constants.META_TRAVEL_DURATION),
            getDoublefromJsonObject(waypointJsonObject, Constants.LAT),
            getDoublefromJsonObject(waypointJsonObject, Constants.LON),
            getStringfromJsonObject(waypointJsonObject, Constants.MEETING_TIME_TYPE),
            getStringfromJsonObject(waypointJsonObject, Constants.RIQ_MEETING_START_DATETIME),
            getStringfromJsonObject(waypointJsonObject, Constants.RIQ_MEETING_END_DATETIME)
        )
        //updating the status when it is fetched from there itself
        recordObj.checkinStatus = getStringfromJsonObject(waypointJsonObject, Constants.PARSE_STOP_STATUS)
        recordObj.stopId = getLongfromJsonObject(waypointJsonObject, Constants.PARSE_STOP_ID)
        recordObj.checkin_event_id =
            getLongfromJsonObject(waypointJsonObject, Constants.CHECKIN_EVENT_ID)
        recordObj.integServiceMeetingId =
            getStringfromJsonObject(waypointJsonObject, Constants.INTEG_SERVICE_MEETING_ID)
        recordObj.integServiceMeetingUrl =
            getStringfromJsonObject(waypointJsonObject, Constants.INTEG_SERVICE_MEETING_URL)
        recordObj.arrival_status_text =
            getStringfromJsonObject(waypointJsonObject, Constants.ARRIVAL_STATUS_TEXT)
        recordObj.arrival_status_type =
            getStringfromJsonObject(waypointJsonObject, Constants.ARRIVAL_STATUS_TYPE)
        recordObj.travel_duration_text =
            getStringfromJsonObject(waypointJsonObject, Constants.TRAVEL_DURATION_TEXT)
        recordObj.travel_distance_text =
            getStringfromJsonObject(waypointJsonObject, Constants.TRAVEL_DISTANCE_TEXT)

        //the waypoint also has the phone field values which need to get mapped
        val currentModuleObj = MainPresenter.modulesMetaPresenter.getModuleFor(recordObj.moduleId)
        try {
            val transportModesField =
                MainPresenter.fieldsMetaPresenter.getPhoneFieldFor(currentModuleObj!!)
            if (transportModesField != null) {
                // Each phone field's value is read by its apiName and stored under its fieldName.
                // For example, a field with apiName "a_phone" and fieldName "Mobile" stores the
                // stop's a_phone value under "Mobile". Fields with no value are left out.
                for (field in transportModesField!!) {
                    val valueAsStringForPhoneField =
                        getStringfromJsonObject(waypointJsonObject, field.apiName.toString())
                    if (valueAsStringForPhoneField != null) {
                        recordObj.phoneFieldHashMap[field.fieldName.toString()] =
                            valueAsStringForPhoneField
                    }
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION, "<--- " +
                        "- " + " getPhoneFieldFor() exception --->" + e.message + " , " + e.cause + "\")--->"
            )
        }



        if (waypointJsonObject.has(Constants.MEETING_DURATION_MINS))
            recordObj.meeting_duration_mins = getIntfromJsonObject(waypointJsonObject, Constants.MEETING_DURATION_MINS)

        if (waypointJsonObject.has(Constants.ADDRESS_PREFIX))
            // isAddress is set only when ADDRESS_PREFIX is present, and a present non-boolean
            // value reads as false.
            recordObj.isAddress = getBooleanfromJsonObject(waypointJsonObject, Constants.ADDRESS_PREFIX) ?: false

        if (waypointJsonObject.has(Constants.META_NAME)) {
            recordObj.stopName = getStringfromJsonObject(waypointJsonObject, Constants.META_NAME)
        }

        if (waypointJsonObject.has(Constants.PLACE_ID)) {
            recordObj.placeId = getStringfromJsonObject(waypointJsonObject, Constants.PLACE_ID)
        }

        if (waypointJsonObject.has(Constants.CRM_RECORD_ID)) {
            val crmRecordId = getLongfromJsonObject(waypointJsonObject, Constants.CRM_RECORD_ID)
            // When CRM_RECORD_ID is present, it must parse as a Long because of the !!.
            recordObj.crmRecordID = crmRecordId!!
        }

        if (waypointJsonObject.has(Constants.ROUTE_STOP_CUSTOMIZATION_INFO)) {
            val routeStopObject = waypointJsonObject.getJSONObject(Constants.ROUTE_STOP_CUSTOMIZATION_INFO)
            val routeStopCustomizationInfoHashMap = HashMap<String, String?>()

            val keys = routeStopObject.keys()
            while (keys.hasNext()) {
                val currentKey = keys.next()
                val fieldString = getStringfromJsonObject(routeStopObject, currentKey)
                // A key whose value is empty maps to null, so callers see the key with no text
                // rather than a missing key.
                routeStopCustomizationInfoHashMap[currentKey] = fieldString
            }

            recordObj.routeStopCustomizationInfoHashMap = routeStopCustomizationInfoHashMap
        }


        return recordObj
    }

    /**
     * Fills a RouteObject from one route entry. This covers summary totals, owner capability,
     * deviations, stop counts, and the origin, destination and waypoint stops, each parsed through
     * parseWaypointRecord. Keys read unconditionally become null when absent; keys behind a has()
     * check leave the model's default in place instead.
     */
    private fun getRouteObject(routeObject: JSONObject): RouteObject {
        //creating a object
        val currentRouteobj = RouteObject()
        currentRouteobj.createdBy = getLongfromJsonObject(routeObject, Constants.REC_CREATED_BY)
        currentRouteobj.currency = getStringfromJsonObject(routeObject, Constants.REC_CURRENCY)
        currentRouteobj.isPhotAvailble =
            getBooleanfromJsonObject(routeObject, Constants.REC_IS_PHOTO_AVAILABLE)
        currentRouteobj.displayName = getStringfromJsonObject(routeObject, Constants.DISPLAY_NAME)
        currentRouteobj.routeAvailable =
            getBooleanfromJsonObject(routeObject, Constants.ROUTE_AVAILABLE)
        currentRouteobj.navigation_url =
            getStringfromJsonObject(routeObject, Constants.NAVIGATION_URL)
        currentRouteobj.start_datetime =
            getStringfromJsonObject(routeObject, Constants.START_DATETIME)
        currentRouteobj.end_datetime =
            getStringfromJsonObject(routeObject, Constants.END_DATETIME)

        currentRouteobj.totalDistanceText =
            getStringfromJsonObject(routeObject, Constants.REC_TOTALDISTANCE)
        currentRouteobj.totalDuration =
            getLongfromJsonObject(routeObject, Constants.REC_TOTALDURATION)

        currentRouteobj.totalMeetingDuration =
            getIntfromJsonObject(routeObject, Constants.REC_TOTAL_MEETING_DURATION)


        currentRouteobj.routeType = getStringfromJsonObject(routeObject, Constants.ROUTE_TYPE)
        currentRouteobj.distributionID =
            getStringfromJsonObject(routeObject, Constants.DISTRIBUTION_ID)
        currentRouteobj.routeObjCompletionStatus =
            getStringfromJsonObject(routeObject, Constants.PARSE_ROUTE_STATUS)

        //fetching the precise polyline when the route available key is present
        if (routeObject.has(Constants.ROUTE_AVAILABLE))
            currentRouteobj.precisePolyline =
                getStringfromJsonObject(routeObject, Constants.PRECISE_POLYLINE)


        //getting the owner capability of the particular object
        if (routeObject.has(Constants.ROUTE_OWNER_CAPS)) {
            val routeOwnerCapsJSONObject =
                routeObject.getJSONObject(Constants.ROUTE_OWNER_CAPS)
            if (routeOwnerCapsJSONObject.has(Constants.RIQ_ID))
                // The owner id is stored as text whatever its JSON type, so 42 becomes "42".
                currentRouteobj.routeOwnerID = routeOwnerCapsJSONObject.get(Constants.RIQ_ID).toString()
            if (routeOwnerCapsJSONObject.has(Constants.META_NAME))
                currentRouteobj.routeOwnerName = routeOwnerCapsJSONObject.get(Constants.META_NAME).toString()
        }


        //setting the created time and ids
        currentRouteobj.createdTime =
            getStringfromJsonObject(routeObject, Constants.REC_CREATED_TIME)
        currentRouteobj.recordSourceID =
            getIntfromJsonObject(routeObject, Constants.REC_RECORD_SOURCE_ID)
        currentRouteobj.moduleID = getLongfromJsonObject(routeObject, Constants.MODULE_ID)
        currentRouteobj.recordID = getLongfromJsonObject(routeObject, Constants.RECORD_ID)
        currentRouteobj.name = getStringfromJsonObject(routeObject, Constants.REC_NAME)
        currentRouteobj.startDate = getStringfromJsonObject(routeObject, Constants.STARTDATE)

        currentRouteobj.meeting_time_type =
            getStringfromJsonObject(routeObject, Constants.MEETING_TIME_TYPE)
        currentRouteobj.integServiceMeetingId =
            getStringfromJsonObject(routeObject, Constants.INTEG_SERVICE_MEETING_ID)
        currentRouteobj.integServiceMeetingUrl =
            getStringfromJsonObject(routeObject, Constants.INTEG_SERVICE_MEETING_URL)

        if (routeObject.has(Constants.META_NAME))
            // META_NAME, when present, replaces the REC_NAME value assigned above.
            currentRouteobj.name = getStringfromJsonObject(routeObject, Constants.META_NAME)

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_MEETING_DURATION_TEXT)) {
            currentRouteobj.totalMeetingDurationStr = getStringfromJsonObject(
                routeObject,
                Constants.RIQ_ROUTES_TOTAL_MEETING_DURATION_TEXT
            )
        }

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_TRAVEL_DURATION_TEXT)) {
            currentRouteobj.totalTravelDurationStr = getStringfromJsonObject(
                routeObject,
                Constants.RIQ_ROUTES_TOTAL_TRAVEL_DURATION_TEXT
            )
        }

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DISTANCE)) {
            currentRouteobj.totalActualTravelDistanceText =
                getStringfromJsonObject(routeObject, Constants.RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DISTANCE)
        }

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DURATION)) {
            currentRouteobj.totalActualTravelDurationText =
                getStringfromJsonObject(routeObject, Constants.RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DURATION)
        }

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_ACTUAL_VISITS_DURATION)) {
            currentRouteobj.totalActualVisitsDurationText =
                getStringfromJsonObject(routeObject, Constants.RIQ_ROUTES_TOTAL_ACTUAL_VISITS_DURATION)
        }

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION)) {
            currentRouteobj.totalTravelDurationDeviation =
                getStringfromJsonObject(routeObject, Constants.RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION)
        }

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION)) {
            currentRouteobj.totalTravelDistanceDeviation =
                getStringfromJsonObject(routeObject, Constants.RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION)
        }

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION)) {
            currentRouteobj.totalVisitsDurationDeviation =
                getStringfromJsonObject(routeObject, Constants.RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION)
        }

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION_INT)) {
            currentRouteobj.totalTravelDurationDeviationInt = getIntfromJsonObject(
                routeObject,
                Constants.RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION_INT
            )
        }

        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION_INT)) {
            currentRouteobj.totalTravelDistanceDeviationInt = getIntfromJsonObject(
                routeObject,
                Constants.RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION_INT
            )
        }


        if (routeObject.has(Constants.RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION_INT)) {
            currentRouteobj.totalVisitsDurationDeviationInt = getIntfromJsonObject(
                routeObject,
                Constants.RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION_INT
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - " +
                        "DT1  updateRouteSummaryDashBoardValues() - deviation  " + " " + currentRouteobj.totalVisitsDurationDeviationInt + "---> "
            )
        }

        if (routeObject.has(Constants.RIQ_ROUTES_SCHEDULED_AUTO_END_DATETIME)) {
            currentRouteobj.scheduledAutoEndDateTime =
                getStringfromJsonObject(routeObject, Constants.RIQ_ROUTES_SCHEDULED_AUTO_END_DATETIME)

            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - " +
                        "DT1  scheduledAutoEndDateTime() ->   " + currentRouteobj.scheduledAutoEndDateTime + "---> "
            )
        }
        //storing the stops count, falling back to the number of waypoints
        if (routeObject.has(Constants.STOPS_COUNT)) {
            currentRouteobj.stopsCount = getIntfromJsonObject(routeObject, Constants.STOPS_COUNT)
        } else if (routeObject.has(Constants.ROUTE_WAYPOINT_META)) {
            // Example: with no STOPS_COUNT and a waypoint array of 3 entries, stopsCount becomes
            // 3. Origin and destination are not counted.
            currentRouteobj.stopsCount =
                JSONArray(getStringfromJsonObject(routeObject, Constants.ROUTE_WAYPOINT_META)).length()
        }

        //storing the completed visits counts for gettting the correct visits values
        if (routeObject.has(Constants.COMPLETED_VISITS_STOPS_COUNT)) {
            currentRouteobj.stopsCompletedVisitCount =
                getIntfromJsonObject(routeObject, Constants.COMPLETED_VISITS_STOPS_COUNT)
        }

        currentRouteobj.ownerDetails = getOwnerDetailsFromJsonObject(routeObject)


        //for the start time recording in the Routes Object
        if (routeObject.has(Constants.ORIGIN)) {
            val origin = routeObject.getJSONObject(Constants.ORIGIN)
            val originObj = parseWaypointRecord(origin)
            // The origin stop keeps its own RIQ_ROUTE_START_DATETIME. The route-level value of the
            // same key is stored separately into startTime just below.
            originObj.originStartDateTime = getStringfromJsonObject(origin, Constants.RIQ_ROUTE_START_DATETIME)
            currentRouteobj.origin = originObj
        }
        if (routeObject.has(Constants.RIQ_ROUTE_START_DATETIME)) {
            currentRouteobj.startTime = getStringfromJsonObject(routeObject, Constants.RIQ_ROUTE_START_DATETIME)
        }

        if (routeObject.has(Constants.DESTINATION)) {
            val destination = routeObject.getJSONObject(Constants.DESTINATION)
            val destinationRecord = parseWaypointRecord(destination)
            if (destination.has(Constants.RIQ_ARRIVAL_DATETIME)) {
                val arrivalDatetime = getStringfromJsonObject(destination, Constants.RIQ_ARRIVAL_DATETIME)
                // When RIQ_ARRIVAL_DATETIME is present, it must be non-empty because of the !!.
                destinationRecord.arrivalDatetime = arrivalDatetime!!
            }
            currentRouteobj.destination = destinationRecord
        }

        //detur stops data

        if (routeObject.has(Constants.ROUTE_WAYPOINT_META)) {
            val waypointArray = ArrayList<Records>()
            val waypointJSONArray =
                JSONArray(getStringfromJsonObject(routeObject, Constants.ROUTE_WAYPOINT_META))
            for (j in 0 until waypointJSONArray.length()) {
                val waypointJsonObject = waypointJSONArray.getJSONObject(j)
                val recordObj = parseWaypointRecord(waypointJsonObject)
                waypointArray.add(recordObj)
            }
            // Waypoints keep the array order. Without ROUTE_WAYPOINT_META, waypointMeta is not
            // assigned.
            currentRouteobj.waypointMeta = waypointArray
        }

        return currentRouteobj
    }

    /**
     * Same parse as getRouteObject, plus the raw JSON kept in infoDict. In this code only this
     * path sets infoDict, which getFormattedSubtextListFromRouteObject reads to format fields by
     * API name.
     */
    private fun getSingleDiaryRouteObject(jsonObject: JSONObject): RouteObject {

        val recordObj: RouteObject = getRouteObject(jsonObject)
        recordObj.infoDict = jsonObject

        return recordObj
    }

    /**
     * Returns the raw value for key (String, Number, Boolean, JSONObject, JSONArray or
     * JSONObject.NULL), or null for a null object or a missing key.
     */
    fun getAnyFromJsonObject(jsonObject: JSONObject?, key: String): Any? {
        try {

            if (jsonObject != null) {
                if (jsonObject.has(key))
                    return jsonObject.opt(key)
            }
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " getAnyFromJsonObject() ~ str > $key >exception - ${e.message} "
            )
        }
        return null
    }

    /**
     * Returns null when the object is null or the key is absent. A present key gives true for a
     * JSON true or the text true, and false for anything else.
     */
    fun getBooleanfromJsonObject(jsonObject: JSONObject?, key: String): Boolean? {
        try {
            if (jsonObject != null) {
                if (jsonObject.has(key))
                    return jsonObject.optBoolean(key)
            }
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " getBooleanfromJsonObject() ~ str > $key >exception - ${e.message} "
            )
        }
        return null
    }


    /**
     * Returns the value's text form, so numbers, objects and arrays come back as text; for
     * example, {"n": 5} gives "5". This is what lets callers re-parse nested arrays. An empty
     * string is treated like a missing key and returns null.
     */
    fun getStringfromJsonObject(jsonObject: JSONObject?, key: String): String? {
        try {
            if (jsonObject != null) {
                if (jsonObject.has(key)) {
                    val theString = jsonObject.optString(key, "")
                    return if (theString.isNotEmpty()) theString.toString() else null
                }
            }
        } catch (e: JSONException) {
            RouteIQLogger.log(
                4,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " getStringfromJsonObject() ~ str > $key >exception - ${e.message} "
            )
        }
        return null
    }


    /**
     * this returns null if the data is not present
     * we should do the check of null and do the manual assigning for that case
     */
    fun getLongfromJsonObject(jsonObject: JSONObject?, key: String): Long? {
        // Reads the value as text and parses it with toLong. A value of 42 or "42" gives 42, while
        // 4.5, 42.0 or "abc" gives null after logging the NumberFormatException; an empty value
        // gives null silently.
        try {
            if (jsonObject != null) {
                if (jsonObject.has(key)) {
                    val theString: String = jsonObject.optString(key, "")
                    if (theString.isNotEmpty()) return theString.toLong()
                }
            }
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " getLongfromJsonObject() ~ str > $key > JSONException - ${e.message} "
            )
        } catch (e: NumberFormatException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " getLongfromJsonObject() ~ str > $key > NumberFormatException - ${e.message} "
            )
        }
        return null
    }


    /**
     * Returns null only when the object is null or the key is absent. A present value that is not
     * numeric gives NaN from optDouble, so callers that check only for null can receive NaN.
     */
    fun getDoublefromJsonObject(jsonObject: JSONObject?, key: String): Double? {
        try {
            if (jsonObject != null) {
                if (jsonObject.has(key)) {
                    return jsonObject.optDouble(key)
                }
            }
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " getDoublefromJsonObject() ~ str > $key >exception - ${e.message} "
            )
        }
        return null
    }

    /**
     * getInt also accepts numeric text such as "7". A value it cannot convert throws
     * JSONException, which is logged and gives null.
     */
    fun getIntfromJsonObject(jsonObject: JSONObject?, key: String): Int? {
        try {
            if (jsonObject != null) {
                if (jsonObject.has(key)) {
                    return jsonObject.getInt(key)
                }
            }
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " getIntfromJsonObject() ~ str > $key >exception - ${e.message} "
            )
        }
        return null
    }

    /**
     * Copies the label, coordinates and place id of each RESULT entry into fixed keys of one map,
     * so with several entries the last one wins. ADDRESS_PREFIX receives the same label text.
     * Coordinates are stored as text, so 12.5 becomes "12.5". A JSONException stops the loop and
     * returns whatever the map already holds.
     */
    fun getFavPlaceAddressHashMap(jsonObject: JSONObject): HashMap<String, String> {
        val placeHashMap = HashMap<String, String>()
        try {
            val resultJsonArray = jsonObject.getJSONArray(ResponseKeyConstants.RESULT)
            for (i in 0 until resultJsonArray.length()) {
                val placeJson = resultJsonArray.getJSONObject(i)
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---parsing ----> getFavPlaceAddressHashMap > placeJson -> $placeJson -  --->"
                )
                val labelForAutoCompletePlace =
                    placeJson.getString(Constants.RIQ_SEARCH_LABEL_KEY).toString()
                val latitude = placeJson.getDouble(Constants.LAT).toString()
                val longitude = placeJson.getDouble(Constants.LON).toString()


                placeHashMap[Constants.RIQ_SEARCH_LABEL_KEY] = labelForAutoCompletePlace
                placeHashMap[Constants.LAT] = latitude
                placeHashMap[Constants.LON] = longitude

                placeHashMap[Constants.ADDRESS_PREFIX] = placeJson.getString(Constants.RIQ_SEARCH_LABEL_KEY)
                placeHashMap[Constants.PLACE_ID] = placeJson.getString(Constants.PLACE_ID)
            }

        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " getZMapsAddressObjFromJsonObj() ~  exception - ${e.message} "
            )
        }
        return placeHashMap
    }

    /**
     * Returns the string forms of the array under key, or an empty list when the object is null or
     * the key is absent. getString turns numbers into text, so 3 becomes "3".
     */
    fun getArrayListfromJsonObject(jsonObject: JSONObject?, key: String): ArrayList<String> {
        var arrayOfString = JSONArray()
        val arrayOfStrings = ArrayList<String>()
        try {
            if (jsonObject != null) {
                if (jsonObject.has(key)) {
                    arrayOfString = jsonObject.optJSONArray(key)
                    for (i in 0 until arrayOfString.length()) {
                        arrayOfStrings.add(arrayOfString.getString(i))
                    }
                }
            }
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- " + " getStringfromJsonObject() ~ str > $key >exception - ${e.message} "
            )
        }
        return arrayOfStrings
    }

    /**
     * Parses RIQ_USERS into UsersMeta. RIQ_USERS and each user's RIQ_ROLE object must exist, and
     * each user needs a non-empty email; otherwise the exception reaches the caller. The admin
     * flag comes from the literal key is_admin and defaults to false. AppUtil.isAdminUser is
     * assigned for every user, so it ends up with the last user's flag, and an empty array leaves
     * it unchanged.
     */
    fun parseUserMeta(resultContent: String): ArrayList<UsersMeta> {
        val userMetaList = ArrayList<UsersMeta>()
        val riqUsersJSONObject = JSONObject(resultContent)
        val usersJSONArray = riqUsersJSONObject.getJSONArray(Constants.RIQ_USERS)

        for (i in 0 until usersJSONArray.length()) {
            val userObj = usersJSONArray[i] as JSONObject
            val user_roleId = getLongfromJsonObject(userObj.getJSONObject(Constants.RIQ_ROLE), Constants.RIQ_ID)
            val user_roleName =  getStringfromJsonObject(userObj.getJSONObject(Constants.RIQ_ROLE), Constants.META_NAME)
            val user_id = getLongfromJsonObject(userObj,Constants.RIQ_ID)
            val userIsAdmin = getBooleanfromJsonObject(userObj, "is_admin")
            val user_isAdmin = if (userIsAdmin is Boolean) userIsAdmin else null

            val isAdmin = user_isAdmin ?: false
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - " +
                        "parseUserMeta() -  isAdmin: ${isAdmin} --->"
            )
            val user_displayName = getStringfromJsonObject(userObj, Constants.DISPLAY_NAME_MANDATORY)
            val user_email = getStringfromJsonObject(userObj , Constants.RIQ_EMAIL_ID)
            val user_status = getStringfromJsonObject(userObj, Constants.STATUS)
            val user_photoUrl =
                getStringfromJsonObject(userObj, Constants.RIQ_PHOTO_URL)

            val user_Timezone_offset = getStringfromJsonObject(userObj, Constants.RIQ_TIME_ZONE_OFFSET)
            val user_zuid = getLongfromJsonObject(userObj, Constants.RIQ_ZUID)
            val user_Timezone_offset_MS = getLongfromJsonObject(userObj , Constants.RIQ_TIME_ZONE_OFFSET_MS)
            // toString on a missing offset yields the text "null", which is what UsersMeta then
            // receives. The role name passed below goes through the same conversion.
            val uset_tz_offset_hm = getStringfromJsonObject(userObj, Constants.RIQ_TIME_ZONE_OFFSET_HM).toString()
            val tz_id = getStringfromJsonObject(userObj, Constants.RIQ_TIME_ZONE_ID)
            val lang = getStringfromJsonObject(userObj, Constants.LANGUAGE)

            val currentUserObj =
                UsersMeta(
                    user_displayName,
                    user_id,
                    user_email!!,
                    user_roleName.toString(),
                    user_photoUrl,
                    user_roleId,
                    user_status,
                    user_Timezone_offset  ,
                    user_zuid ,
                    user_Timezone_offset_MS,
                    uset_tz_offset_hm,
                    tz_id,
                    lang)

            currentUserObj.isAdmin = isAdmin
            userMetaList.add(currentUserObj)

            AppUtil.isAdminUser = isAdmin

        }

        return userMetaList
    }

    /**
     * Serialises users back into the RIQ_USERS shape that parseUserMeta reads, with only the role
     * id inside RIQ_ROLE. Role name, user id, millisecond offset and time-zone id are not written.
     * A round trip through parseUserMeta therefore leaves them null, or the text "null" for the
     * role name.
     */
    fun getUsersMetaAsJSON(usersMetaList: ArrayList<UsersMeta>): JSONObject {
        val jsonObject = JSONObject()
        val usersJsonArray = JSONArray()
        for (user in usersMetaList) {
            val currentUserObjJSON = JSONObject()
            val roleInfoObj = JSONObject()
            roleInfoObj.put(Constants.RIQ_ID, user.user_roleId)
            currentUserObjJSON.put(Constants.RIQ_ROLE, roleInfoObj)

            currentUserObjJSON.put(Constants.DISPLAY_NAME_MANDATORY, user.user_displayName)
            currentUserObjJSON.put(Constants.RIQ_EMAIL_ID, user.user_emailID)
            currentUserObjJSON.put(Constants.RIQ_PHOTO_URL, user.user_photoUrl)
            currentUserObjJSON.put(Constants.STATUS, user.user_status)
            currentUserObjJSON.put(Constants.RIQ_TIME_ZONE_OFFSET, user.user_timezoneOffset)
            currentUserObjJSON.put(Constants.RIQ_TIME_ZONE_OFFSET_HM, user.uset_tz_offset_hm)
            currentUserObjJSON.put(Constants.RIQ_ZUID, user.user_zuid)
            currentUserObjJSON.put(Constants.LANGUAGE, user.lang)
            currentUserObjJSON.put("is_admin", user.isAdmin)

            usersJsonArray.put(currentUserObjJSON)

        }

        jsonObject.put(Constants.RIQ_USERS, usersJsonArray)
        return jsonObject
    }


    /**
     * Builds a JSON array of route record ids as strings and URL-encodes it as UTF-8 form text.
     * Example: ids 12 and 34 give ["12","34"], encoded as %5B%2212%22%2C%2234%22%5D. A null
     * recordID is written as the text null.
     */
    fun parseArrayToJson(listOfRouteObjects: ArrayList<RouteObject>): String {

        val jsonArray = JSONArray()
        for (i in 0 until listOfRouteObjects.size)
            jsonArray.put(listOfRouteObjects[i].recordID.toString())
        return URLEncoder.encode(jsonArray.toString(), "utf-8");
    }

    /**
     * Same encoding for module ids: ids 5 and 9 give ["5","9"] before URL encoding.
     */
    fun parseModulesArrayToJson(listOfModules: ArrayList<Long>): String {

        val jsonArray = JSONArray()
        for (i in 0 until listOfModules.size)
            jsonArray.put(listOfModules[i].toString())
        return URLEncoder.encode(jsonArray.toString(), "utf-8");
    }

    /**
     * URL-encodes the object's JSON text. A null argument encodes the text null, because toString
     * is called on the nullable value.
     */
    fun encodeJSONObject(jsonObject: JSONObject?): String {
        return URLEncoder.encode(jsonObject.toString(), "utf-8")
    }


    /**
     * Writes a ModulesMeta back out under the same key constants used when reading modules.
     * org.json's put removes a key whose value is null, so null properties are left out of the
     * object.
     */
    fun getModulesMetaAsJsonObject(modulesMeta: ModulesMeta): JSONObject {
        val modulesMetaJsonObject = JSONObject()

        modulesMetaJsonObject.put(Constants.DEFAULT_MODULE_ID, modulesMeta.defaultModuleID)
        modulesMetaJsonObject.put(Constants.MODULE_ID, modulesMeta.moduleId)
        modulesMetaJsonObject.put(Constants.MODULE_NAME, modulesMeta.moduleName)

        modulesMetaJsonObject.put(Constants.SINGULAR_NAME, modulesMeta.moduleSingularName)
        modulesMetaJsonObject.put(Constants.IS_ADDRESS_MODULE, modulesMeta.isAddressModule)
        modulesMetaJsonObject.put(Constants.MODULE_TYPE_ID, modulesMeta.moduleTypeID)
        modulesMetaJsonObject.put(Constants.ORG_ID, modulesMeta.moOrgId)

        modulesMetaJsonObject.put(
            Constants.CRM_WHOLE_MODULE_SYNC,
            modulesMeta.crmWholeModuleSync
        )
        modulesMetaJsonObject.put(Constants.IS_VIEW_SUPPORTED, modulesMeta.isViewSupported)

        return modulesMetaJsonObject
    }


    /**
     * Writes a FieldsMeta back out under the field key constants. As with modules, a null property
     * leaves its key out.
     */
    fun getFieldsMetaAsJsonObject(fieldsMeta: FieldsMeta): JSONObject {
        val fieldMetaJSONObject = JSONObject()

        fieldMetaJSONObject.put(Constants.FIELD_ID, fieldsMeta.ID)
        fieldMetaJSONObject.put(Constants.ZCRM_FIELD_ID, fieldsMeta.zcrmFieldID)
        fieldMetaJSONObject.put(Constants.MODULE_ID, fieldsMeta.moduleId)
        fieldMetaJSONObject.put(Constants.FIELD_NAME, fieldsMeta.fieldName)
        fieldMetaJSONObject.put(Constants.API_NAME, fieldsMeta.apiName)
        fieldMetaJSONObject.put(Constants.IS_VIEWABLE, fieldsMeta.isViewable)
        fieldMetaJSONObject.put(Constants.IS_MANDATORY, fieldsMeta.isMandatory)
        fieldMetaJSONObject.put(Constants.IS_EDITABLE, fieldsMeta.isEditable)
        fieldMetaJSONObject.put(Constants.IS_CUSTOM_FIELD, fieldsMeta.isCustomField)
        fieldMetaJSONObject.put(Constants.IS_CREATABLE, fieldsMeta.isCreatable)
        fieldMetaJSONObject.put(Constants.IS_SORTABLE, fieldsMeta.isSortable)
        fieldMetaJSONObject.put(Constants.MANDATORY_NAME, fieldsMeta.isMandatoryName)
        fieldMetaJSONObject.put(Constants.IS_FILTERABLE, fieldsMeta.isFilterable)
        fieldMetaJSONObject.put(Constants.DATA_TYPE, fieldsMeta.dataType)
        fieldMetaJSONObject.put(Constants.MAX_LENGTH, fieldsMeta.maxLength)
        fieldMetaJSONObject.put(Constants.DECIMAL_PLACE, fieldsMeta.decimalPlace)

        return fieldMetaJSONObject
    }


    /**
     * Splits text like "1 - 200" into [1, 200]. The separator must be exactly space, hyphen,
     * space; non-numeric parts or a missing second part throw.
     */
    fun getFromAndToIndexFromPaginationRangeText(paginationTextRange: String): ArrayList<Int> {
        val fromToIndexArr =
            paginationTextRange.split(" - ")
        return arrayListOf(fromToIndexArr[0].toInt(), fromToIndexArr[1].toInt())
    }


    /**
     * Maps each RESULT entry to its label and place id, in order. A missing RESULT throws
     * JSONException, and a null argument fails at the !!. Missing keys in an entry also throw to
     * the caller.
     */
    fun parseJsonToAutoCompletePlaces(jsonObject: JSONObject?): ArrayList<AutoCompletePlaces> {
        val resultJsonArray = jsonObject?.getJSONArray(ResponseKeyConstants.RESULT)
        val arrayOfSearchPlaces = ArrayList<AutoCompletePlaces>()
        for (i in 0 until resultJsonArray!!.length()) {
            val placeJson = resultJsonArray.getJSONObject(i)
            val labelForAutoCompletePlace = placeJson.getString(ResponseKeyConstants.LABEL)
            val placeId = placeJson.getString(ResponseKeyConstants.PLACE_ID)
            arrayOfSearchPlaces.add(
                AutoCompletePlaces(
                    labelForAutoCompletePlace,
                    placeId
                )
            )
        }
        return arrayOfSearchPlaces
    }

    /**
     * Returns a Places built from the last RESULT entry, since earlier entries are overwritten. An
     * empty RESULT leaves place null and the final !! throws. NAME is optional and becomes an
     * empty string when absent.
     */
    fun parseJsontoPlaces(jsonObject: JSONObject?): Places {
        var place: Places? = null
        val resultJsonArray = jsonObject!!.getJSONArray(ResponseKeyConstants.RESULT)
        for (i in 0 until resultJsonArray.length()) {
            val placeJson = resultJsonArray.getJSONObject(i)
            val labelForAutoCompletePlace =
                placeJson.getString(ResponseKeyConstants.LABEL).toString()
            val latitude = placeJson.getDouble(ResponseKeyConstants.LAT)
            val longitude = placeJson.getDouble(ResponseKeyConstants.LON)
            val placeId = placeJson.getString(ResponseKeyConstants.PLACE_ID)

            val mName = placeJson.optString(ResponseKeyConstants.NAME)

            place = Places(labelForAutoCompletePlace, latitude, longitude, placeId, mName)

        }
        return place!!
    }

    /**
     * Parses color views together with a map from category to more-records flag. A plain
     * MORE_RECORDS flag is keyed by the category of the last parsed view, or by an empty key if
     * there were none. CATEGORY_MORE_RECORDS, when present, replaces that map. Example: two views
     * in category c1 with MORE_RECORDS true give {"c1": true}.
     */
    fun parseColorViews(resultContent: String): Pair<JSONObject, ArrayList<ColorViews>> {
        val colorViewsArray = ArrayList<ColorViews>()
        val jsonObject = JSONObject(resultContent)
        var moreRecordsForCategories = JSONObject()
        var categoryId: String? = null
        if (jsonObject.has(Constants.RECORDS)) {
            val colorViewsArrayJson = jsonObject.getJSONArray(Constants.RECORDS)
            for (i in 0 until colorViewsArrayJson.length()) {
                val colorViewsObjJson = colorViewsArrayJson.getJSONObject(i)
                val editable = getBooleanfromJsonObject(colorViewsObjJson, Constants.EDITABLE)
                val colorViewId = getStringfromJsonObject(colorViewsObjJson, Constants.COLOR_VIEW_ID)
                val categoryDisplayName = getStringfromJsonObject(colorViewsObjJson, Constants.CATEGORY_DISPLAY_NAME)
                categoryId = getStringfromJsonObject(colorViewsObjJson, Constants.CATEGORY)
                val colorViewDisplayName = getStringfromJsonObject(colorViewsObjJson, Constants.DISPLAY_NAME)
                val colorViewsObj = ColorViews(colorViewId, categoryDisplayName, categoryId, colorViewDisplayName, editable)
                colorViewsArray.add(colorViewsObj)
            }
        }
        if (jsonObject.has(Constants.MORE_RECORDS)) {
            val moreRecords = jsonObject.getBoolean(Constants.MORE_RECORDS)
            moreRecordsForCategories = JSONObject().put(categoryId ?: "", moreRecords)
        }
        if (jsonObject.has(Constants.CATEGORY_MORE_RECORDS)) {
            moreRecordsForCategories = jsonObject.getJSONObject(Constants.CATEGORY_MORE_RECORDS)
        }
        return Pair(moreRecordsForCategories, colorViewsArray)
    }

    /**
     * Returns the criteria list together with the response's FIELD_API_NAME, or an empty name when
     * it is absent. Each criterion keeps its USER_INFO object as it is, or null, and its position
     * may be null.
     */
    fun parseColorViewCriteria(resultContent: String): Pair<String, ArrayList<ColorViewCriteria>> {
        val colorViewsCriteriaArray = ArrayList<ColorViewCriteria>()
        val jsonObject = JSONObject(resultContent)
        if (jsonObject.has(Constants.COLOR_VIEW_CRITERIA)) {
            val colorViewsArrayJson = jsonObject.getJSONArray(Constants.COLOR_VIEW_CRITERIA)
            for (i in 0 until colorViewsArrayJson.length()) {
                val colorViewsObjJson = colorViewsArrayJson.getJSONObject(i)
                val comparator = getStringfromJsonObject(colorViewsObjJson, Constants.COMPARATOR)
                val criteriaId = getStringfromJsonObject(colorViewsObjJson, Constants.CRITERIA_ID)
                val position = getIntfromJsonObject(colorViewsObjJson, Constants.POSITION)
                val displayName = getStringfromJsonObject(colorViewsObjJson, Constants.DISPLAY_NAME)
                val value = getStringfromJsonObject(colorViewsObjJson, Constants.VALUE)
                val colorCode = getStringfromJsonObject(colorViewsObjJson, Constants.COLOR_CODE)
                val userInfo = if (colorViewsObjJson.has(Constants.USER_INFO)) colorViewsObjJson.getJSONObject(Constants.USER_INFO) else null
                val colorViewsObj = ColorViewCriteria(comparator,
                        criteriaId, displayName, value, colorCode, userInfo, position)
                colorViewsCriteriaArray.add(colorViewsObj)
            }
        }
        val fieldApiName = if (jsonObject.has(Constants.FIELD_API_NAME)) {
            jsonObject.getString(Constants.FIELD_API_NAME)
        } else ""
        return Pair(fieldApiName, colorViewsCriteriaArray)
    }

    fun getPhotoUrlFromUserInfoJson(jsonObject: JSONObject?): String? {
        return if (jsonObject != null) {
            // An empty PHOTO_URL also gives null, through getStringfromJsonObject.
            getStringfromJsonObject(jsonObject, Constants.PHOTO_URL)
        } else null
    }

    /**
     * Merges the flags into the given map, replacing existing entries with the same category key.
     * Every value must be a boolean or its text form, since getBoolean throws otherwise.
     */
    fun updateCategoryVsMoreRecordsHashMap(jsonObject: JSONObject, categoryVsMoreRecords: HashMap<String, Boolean>) {
        val jsonKeys = jsonObject.keys()
        while (jsonKeys.hasNext()) {
            val key = jsonKeys.next()
            val value = jsonObject.getBoolean(key)
            categoryVsMoreRecords[key] = value
        }
    }

    /**
     * Walks CUSTOMIZATION_INFO, then customizationType, then fieldType, and returns the strings in
     * that array. Any missing level gives an empty list, while a level of the wrong JSON type
     * throws.
     */
    fun getFieldApiNameListFromModulesJson(modulesJsonObject: JSONObject, customizationType: String, fieldType: String): ArrayList<String> {
        val arrayOfFieldApiNames = ArrayList<String>()
        if (modulesJsonObject.has(Constants.CUSTOMIZATION_INFO)) {
            val customizationInfoObj = modulesJsonObject.getJSONObject(Constants.CUSTOMIZATION_INFO)
            if (customizationInfoObj.has(customizationType)) {
                val meetingDetailsObj = customizationInfoObj.getJSONObject(customizationType)
                if (meetingDetailsObj.has(fieldType)) {
                    val fieldsArray = meetingDetailsObj.getJSONArray(fieldType)
                    for (i in 0 until fieldsArray.length()) {
                        arrayOfFieldApiNames.add(fieldsArray.getString(i))
                    }
                }
            }
        }

        return arrayOfFieldApiNames
    }


    /**
     * Copies up to three marker settings from CUSTOMIZATION_INFO's MARKER object under their own
     * key constants. Absent keys are simply left out of the map.
     */
    fun getMarkerInfoFromModulesJson(modulesJsonObject: JSONObject): HashMap<String, String> {
        val markerChargeHashMap = HashMap<String, String>()
        if (modulesJsonObject.has(Constants.CUSTOMIZATION_INFO)) {
            val customizationInfoObj = modulesJsonObject.getJSONObject(Constants.CUSTOMIZATION_INFO)
            if (customizationInfoObj.has(Constants.MARKER)) {
                val markerInfoObject = customizationInfoObj.getJSONObject(Constants.MARKER)
                if (markerInfoObject.has(Constants.MARKER_ICON_COLOR_CODE)) {
                    val iconColorCode = markerInfoObject.getString(Constants.MARKER_ICON_COLOR_CODE)
                    markerChargeHashMap[Constants.MARKER_ICON_COLOR_CODE] = iconColorCode
                }
                if (markerInfoObject.has(Constants.MARKER_ICON_NAME)) {
                    val iconName = markerInfoObject.getString(Constants.MARKER_ICON_NAME)
                    markerChargeHashMap[Constants.MARKER_ICON_NAME] = iconName
                }
                if (markerInfoObject.has(Constants.FIELD_API_NAME)) {
                    val fieldApiName = markerInfoObject.getString(Constants.FIELD_API_NAME)
                    markerChargeHashMap[Constants.FIELD_API_NAME] = fieldApiName
                }
            }
        }

        return markerChargeHashMap
    }

    /**
     * Reads the SETTINGS object into a SettingsMeta. As a side effect it stores many values in
     * SharedPrefUtil, RIQ_SharedPrefUtil, SettingsUtil and AppUtil, and may start a visit outcome
     * settings fetch. Without SETTINGS it returns an empty SettingsMeta and changes nothing.
     * Optional sections run only when their key is present, so stored values for absent sections
     * stay in place.
     */
    fun parseSettingsResponse(response: String): SettingsMeta {

        val riqSettingsJSONObject = JSONObject(response)
        val settingsObject = SettingsMeta()
        if (riqSettingsJSONObject.has(Constants.SETTINGS)) {
            val settingsJSONObject = riqSettingsJSONObject.getJSONObject(Constants.SETTINGS)
            settingsObject.metricSystem =
                getStringfromJsonObject(settingsJSONObject, Constants.METRIC_SYSTEM)
            settingsObject.distanceUnit =
                getStringfromJsonObject(settingsJSONObject, Constants.DISTANCE_UNIT)
            settingsObject.onDemandGeocoding =
                getStringfromJsonObject(settingsJSONObject, Constants.ON_DEMAND_GEOCODING)

            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<--- " + " onDemandGeocoding - " + AppUtil.onDemandGeocoding + " "
            )

            //These values get stored in the sharepref from here directly.

            SharedPrefUtil.put(Constants.PREF_DISTANCE_UNIT, settingsObject.metricSystem.toString())
            // A missing distanceUnit is stored as an empty string. metricSystem on the line above
            // goes through toString instead, which stores the text "null" when it is absent.
            SharedPrefUtil.put(Constants.DISTANCE_UNIT_KEY, settingsObject.distanceUnit ?: "")

            AppUtil.onDemandGeocoding = settingsObject.onDemandGeocoding
            if (settingsJSONObject.has(Constants.MAX_RADIUS_OF_NEAR_ME)) {
                val radiusMaxDistance =
                    getIntfromJsonObject(settingsJSONObject, Constants.MAX_RADIUS_OF_NEAR_ME)
                if (radiusMaxDistance != null) {
                    //putting the value in the sharepref and to fetch where it needs to be fetched
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_APP_FLOW,
                        " --->$TAG<--- " + " radiusMaxDistance - " + radiusMaxDistance + " "
                    )
                    SharedPrefUtil.put(
                        Constants.NEAR_ME_RADIUS_DISTANCE_PREF_KEY,
                        radiusMaxDistance
                    )
                }
            }

            ///Getting the route auto end buffer time in minutes.
            if (settingsJSONObject.has(Constants.ROUTE_AUTO_END_BUFFER_OBJECT)) {
                val autoEndBufferObject =
                    settingsJSONObject.getJSONObject(Constants.ROUTE_AUTO_END_BUFFER_OBJECT)
                val unitType =
                    getStringfromJsonObject(
                        autoEndBufferObject,
                        Constants.ROUTE_AUTO_END_BUFFER_UNIT_TYPE
                    )

                // The buffer is used only when its unit is MINUTES_IN_TEXT. Any other unit leaves
                // routeAutoEndTimeInMinutes null and the stored buffer unchanged.
                if (unitType == Constants.MINUTES_IN_TEXT) {
                    settingsObject.routeAutoEndTimeInMinutes =
                        getIntfromJsonObject(autoEndBufferObject, Constants.VALUE)
                    if (settingsObject.routeAutoEndTimeInMinutes != null) {
                        RIQ_SharedPrefUtil.setRouteAutoEndBufferInMinutes(
                            settingsObject.routeAutoEndTimeInMinutes!!
                        )

                    }
                }
            }
            //Getting the visit outcome configuration details.
            if (settingsJSONObject.has(Constants.VISIT_OUTCOME_CONFIG)) {
                val visitOutcomeObj =
                    settingsJSONObject.getJSONObject(Constants.VISIT_OUTCOME_CONFIG)
                settingsObject.visitOutcomeEnabled =
                    getBooleanfromJsonObject(visitOutcomeObj, Constants.IS_ENABLED)
                settingsObject.openVisitOutcomeFormOnCheckin = getBooleanfromJsonObject(
                    visitOutcomeObj,
                    Constants.OPEN_FORM_ON_STOP_CHECK_IN
                )

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<--- " + " visit outcome enabled - " + settingsObject.visitOutcomeEnabled + " " +
                            ", openVisitOutcomeFormOnCheckin - " + settingsObject.openVisitOutcomeFormOnCheckin + " "
                )

                // When VISIT_OUTCOME_CONFIG is present, both IS_ENABLED and
                // OPEN_FORM_ON_STOP_CHECK_IN must be present too, because of the !!.
                SharedPrefUtil.put(
                    Constants.VISIT_OUTCOME_ENABLED,
                    settingsObject.visitOutcomeEnabled!!
                )
                SharedPrefUtil.put(
                    Constants.VISIT_OUTCOME_ENABLED_AND_OPEN_ONCHECKIN,
                    settingsObject.openVisitOutcomeFormOnCheckin!!
                )
                RouteIQLogger.log(
                    0,
                    "RIQ_APP_FLOW",
                    " --->$TAG<--- " + " visit outcome open form on open checkin enabled - " + SharedPrefUtil.getBoolean(
                        Constants.VISIT_OUTCOME_ENABLED_AND_OPEN_ONCHECKIN
                    ) + " " +
                            ", visit outcome enabled - " + SharedPrefUtil.getBoolean(Constants.VISIT_OUTCOME_ENABLED) + " "
                )

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<--- " + " visit outcome obj - " + visitOutcomeObj + " "
                )

                val arrVisitOutcomeFields = getVisitOutcomeFieldNames(visitOutcomeObj)

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<--- " + " visit outcome fields 1- " + arrVisitOutcomeFields + " "
                )

                // The field list is serialised to JSON text with Gson before storage, so an empty
                // list is stored as [].
                val visitOutcomeFieldsStringArray = Gson().toJson(arrVisitOutcomeFields)
                SharedPrefUtil.put(Constants.VISIT_OUTCOME_FIELDS, visitOutcomeFieldsStringArray)
                val visitOutcomeModuleNameKeyJson = visitOutcomeObj.optJSONObject(
                    Constants.VISIT_OUTCOME_FIELDS_OBJECT
                )
                // optJSONObject returns null when the fields object is absent, and the key is
                // then null. Only the first key is used as the module API name, the same
                // one getVisitOutcomeFieldNames reads.
                val visitOutcomeModuleNameApiNameKey =
                    visitOutcomeModuleNameKeyJson?.keys()?.asSequence()?.firstOrNull()

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<--- " + " visit outcome module api name mfirstKey  - " + visitOutcomeModuleNameApiNameKey + " "
                )

                // The module key is written only when one was found, so a value from an earlier
                // response stays in prefs otherwise.
                if (visitOutcomeModuleNameApiNameKey != null && visitOutcomeModuleNameApiNameKey.isNotEmpty()) {
                    SharedPrefUtil.put(
                        Constants.VISIT_OUTCOME_MODULE_NAME_KEY,
                        visitOutcomeModuleNameApiNameKey
                    )
                }

                // Reads back the flag stored above, so this follows IS_ENABLED from this response.
                // Enabled starts a fresh visit outcome settings fetch; disabled clears any
                // redirect config through VOUtil.
                if (SharedPrefUtil.getBoolean(Constants.VISIT_OUTCOME_ENABLED)) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_APP_FLOW",
                        " --->$TAG<--- " + " visit outcome feature is enabled and so make an api call to visitoutcome settings api to get the latest settings for visit outcome module "
                    )
                    VisitOutComeSettingsViewModel().fetchVisitOutcomeSettings()
                } else {
                    RouteIQLogger.log(
                        0,
                        "RIQ_APP_FLOW",
                        " --->$TAG<--- " + " visit outcome feature is not enabled so clearing the visit outcome redirect to settings if any "
                    )
                    VOUtil.setVORedirectConfig(null)
                }

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<--- " + " visit outcome module api name - " + visitOutcomeModuleNameApiNameKey + " "
                )
            }
            // Both restricted sections below reuse these two locals. Each value is copied into
            // settingsObject right after it is read, so the reuse does not mix values between
            // sections.
            var radiusMile: String? = null
            var radiusKM: String? = null
            //Restricted Checkin configuration.
            if (settingsJSONObject.has(Constants.RESTRICTED_CHECKINOUT_OBJECT)) {
                val restrictedCheckinObjOj =
                    settingsJSONObject.getJSONObject(Constants.RESTRICTED_CHECKINOUT_OBJECT)
                settingsObject.restrictedCheckinEnabled =
                    getBooleanfromJsonObject(
                        restrictedCheckinObjOj,
                        Constants.RESTRICTED_CHECKIN_ENABLED
                    )

                settingsObject.restrictedCheckoutEnabled =
                    getBooleanfromJsonObject(
                        restrictedCheckinObjOj,
                        Constants.RESTRICTED_CHECKOUT_ENABLED
                    )

                // A missing radius becomes the text "null" through toString and is stored in prefs
                // that way.
                radiusKM =
                    getStringfromJsonObject(restrictedCheckinObjOj, Constants.RADIUS_IN_KM)
                        .toString()
                settingsObject.radiusKM = radiusKM

                radiusMile =
                    getStringfromJsonObject(restrictedCheckinObjOj, Constants.RADIUS_IN_MILE)
                        .toString()
                settingsObject.radiusMile = radiusMile

                // When RESTRICTED_CHECKINOUT_OBJECT is present, both restricted flags must be
                // present too, because of the !!.
                SharedPrefUtil.put(
                    Constants.RESTRICTED_CHECKIN_ENABLED_PREF,
                    settingsObject.restrictedCheckinEnabled!!
                )
                SharedPrefUtil.put(
                    Constants.RESTRICTED_CHECKOUT_ENABLED_PREF,
                    settingsObject.restrictedCheckoutEnabled!!
                )
                SharedPrefUtil.put(Constants.RADIUS_IN_MILE_PKEY, radiusMile)
                SharedPrefUtil.put(Constants.RADIUS_IN_KM_PKEY, radiusKM)

            }

            if (settingsJSONObject.has(Constants.RESTRICTED_ROUTE_START_END_OBJECT)) {
                val restrictStartEndRouteObj =
                    settingsJSONObject.getJSONObject(Constants.RESTRICTED_ROUTE_START_END_OBJECT)
                settingsObject.restrictedRouteStartEnabled =
                    getBooleanfromJsonObject(
                        restrictStartEndRouteObj,
                        Constants.IS_RESTRICTED_ROUTE_START_ENABLED
                    )

                settingsObject.restrictedRouteEndEnabled =
                    getBooleanfromJsonObject(
                        restrictStartEndRouteObj,
                        Constants.IS_RESTRICTED_ROUTE_END_ENABLED
                    )

                // Start and end radii are read separately, and the same toString rule turns
                // missing ones into the text "null". Both route flags must be present for the !!
                // below.
                radiusKM =
                    getStringfromJsonObject(restrictStartEndRouteObj, Constants.ROUTE_START_RADIUS_KM)
                        .toString()
                settingsObject.routeStartRadiusKM = radiusKM

                radiusMile =
                    getStringfromJsonObject(restrictStartEndRouteObj, Constants.ROUTE_START_RADIUS_MILE)
                        .toString()
                settingsObject.routeStartRadiusMile = radiusMile

                radiusKM =
                    getStringfromJsonObject(restrictStartEndRouteObj, Constants.ROUTE_END_RADIUS_KM)
                        .toString()
                settingsObject.routeEndRadiusKM = radiusKM

                radiusMile =
                    getStringfromJsonObject(restrictStartEndRouteObj, Constants.ROUTE_END_RADIUS_MILE)
                        .toString()
                settingsObject.routeEndRadiusMile = radiusMile

                SharedPrefUtil.put(
                    Constants.RESTRICTED_ROUTE_START_ENABLED_PREF,
                    settingsObject.restrictedRouteStartEnabled!!
                )
                SharedPrefUtil.put(
                    Constants.RESTRICTED_ROUTE_END_ENABLED_PREF,
                    settingsObject.restrictedRouteEndEnabled!!
                )

                SharedPrefUtil.put(Constants.ROUTE_START_RADIUS_IN_KM_PKEY, settingsObject.routeStartRadiusKM.toString())
                SharedPrefUtil.put(Constants.ROUTE_START_RADIUS_IN_MILE_PKEY, settingsObject.routeStartRadiusMile.toString())
                SharedPrefUtil.put(Constants.ROUTE_END_RADIUS_IN_KM_PKEY, settingsObject.routeEndRadiusKM.toString())
                SharedPrefUtil.put(Constants.ROUTE_END_RADIUS_IN_MILE_PKEY, settingsObject.routeEndRadiusMile.toString())
            }

            //Adjust location Object.
            if (settingsJSONObject.has(Constants.ADJUST_LOCATION_OBJ)) {
                val adjustLocObj =
                    settingsJSONObject.getJSONObject(Constants.ADJUST_LOCATION_OBJ)

                // Missing adjust-location flags default to false here instead of failing.
                val adjustRecordLocationGeoBoundRestricted =
                    getBooleanfromJsonObject(adjustLocObj, Constants.ADJUST_LOCATION_GEO_BOUNDARY_RESTRICTION_ENABLED)
                        ?: false
                RouteIQLogger.log(
                    0,
                    "RIQ_VIEW_ONCLICK",
                    "<--- " + TAG + " - " +
                            "updateAdjustRecordLocationObj - adjustRecordLocationGeoBoundRestricted -> " + adjustRecordLocationGeoBoundRestricted + " --->"
                )
                val adjustLocationViaMobileOnly =
                    getBooleanfromJsonObject(
                        adjustLocObj,
                        Constants.ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY
                    )
                        ?: false

                SettingsUtil.setAdjustLocationViaMobileOnly(adjustLocationViaMobileOnly)
                SettingsUtil.setAdjustRecordLocationGeoBoundRestricted(
                    adjustRecordLocationGeoBoundRestricted
                )
                // Radii are passed on only when geo-boundary restriction is on. Otherwise, and
                // also when the key is missing, the setter receives the text "null".
                SettingsUtil.setAdjustRecordLocationGeoBoundRadiusKM(
                    (if (adjustRecordLocationGeoBoundRestricted) getStringfromJsonObject(
                        adjustLocObj,
                        Constants.RADIUS_IN_KM
                    ) else null).toString()
                )
                SettingsUtil.setAdjustRecordLocationGeoBoundRadiusMile(
                    (if (adjustRecordLocationGeoBoundRestricted) getStringfromJsonObject(
                        adjustLocObj,
                        Constants.RADIUS_IN_MILE
                    ) else null).toString()
                )
                RouteIQLogger.log(
                    0,
                    "RIQ_VIEW_ONCLICK",
                    "<--- " + TAG + " - " +
                            "updateAdjustRecordLocationObj - adjustRecordLocationGeoBoundRadiusKM -> " + SettingsUtil.adjustRecordLocationGeoBoundRadiusKM + " --->"
                )
                RouteIQLogger.log(
                    0,
                    "RIQ_VIEW_ONCLICK",
                    "<--- " + TAG + " - " +
                            "updateAdjustRecordLocationObj - adjustRecordLocationGeoBoundRadiusKM -> " + SettingsUtil.adjustRecordLocationGeoBoundRadiusMile + " --->"
                )
                RouteIQLogger.log(
                    0,
                    "RIQ_VIEW_ONCLICK",
                    "<--- " + TAG + " - " +
                            "updateAdjustRecordLocationObj - adjustRecordLocationGeoBoundRestricted -> " + SettingsUtil.adjustRecordLocationGeoBoundRestricted + " --->"
                )
            }

            // Read whenever SETTINGS exists. When absent, EXPLORE_DEFAULT_AREA_METERS is stored
            // instead, which replaces any older stored area.
            settingsObject.maxBoundingBoxArea =
                getIntfromJsonObject(settingsJSONObject, Constants.MAX_BOUNDING_BOX_AREA)
            SharedPrefUtil.put(
                Constants.MAX_BOUNDING_BOX_AREA_KEY,
                settingsObject.maxBoundingBoxArea ?: Constants.EXPLORE_DEFAULT_AREA_METERS
            )
        }
        return settingsObject
    }

    /**
     * Takes the first key of VISIT_OUTCOME_FIELDS_OBJECT as the module API name and turns each
     * object in that key's array into a map of raw values. Non-object entries are skipped, and a
     * missing object, key or array gives an empty list. Example: {"m": [{"a": 1}, 5]} under that
     * key yields [{a=1}].
     */
    fun getVisitOutcomeFieldNames(json: JSONObject): ArrayList<HashMap<String, Any>> {
        val result = ArrayList<HashMap<String, Any>>()

        val visitOutcomeModuleNameKeyJson = json.optJSONObject(
            Constants.VISIT_OUTCOME_FIELDS_OBJECT
        )
        val visitOutcomeModuleNameApiNameKey =
            visitOutcomeModuleNameKeyJson?.keys()?.asSequence()?.firstOrNull()
        if (visitOutcomeModuleNameApiNameKey != null) {
            val fields =
                visitOutcomeModuleNameKeyJson.optJSONArray(visitOutcomeModuleNameApiNameKey)

            if (fields != null) {

                for (i in 0 until fields.length()) {
                    val fieldObjJson = fields.optJSONObject(i)
                    if (fieldObjJson != null) {
                        val fieldObj = HashMap<String, Any>()
                        val keys = fieldObjJson.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = fieldObjJson.get(key)
                            fieldObj[key] = value
                        }
                        result.add(fieldObj)
                    }
                }
                RouteIQLogger.log(
                    0,
                    "RIQ_VIEW_ONCLICK",
                    "<--- " + TAG + " - getVisitOutcomeFieldNames  result -> " + result + " --->"
                )
            }
        }
        return result
    }

    fun getFormattedSubtextListFromRecordObject(
        record: Records,
        subtextFieldObjectsList: ArrayList<FieldsMeta>
    ): ArrayList<String?> {
        // Formats one subtext per field from the record's recordInfos, passing the record's
        // currency symbol. The result follows the order and size of subtextFieldObjectsList, with
        // null where a field cannot be formatted.
        return getFormattedSubtextList(
            subtextFieldObjectsList,
            currencySymbol = record.currencySymbol
        ) { apiName -> record.recordInfos[apiName] }
    }

    fun getFormattedSubtextListFromRouteObject(
        route: RouteObject,
        subtextFieldObjectsList: ArrayList<FieldsMeta>
    ): ArrayList<String?> {
        // Same formatting for a route, with values looked up in infoDict and no currency symbol
        // passed. In this code infoDict is set only by getSingleDiaryRouteObject.
        return getFormattedSubtextList(subtextFieldObjectsList) { apiName ->
            getAnyFromJsonObject(route.infoDict, apiName)
        }
    }

    private fun getFormattedSubtextList(
        subtextFieldObjectsList: ArrayList<FieldsMeta>,
        currencySymbol: String? = null,
        fieldValueOf: (String) -> Any?
    ): ArrayList<String?> {
        // fieldValueOf hides where values live, so record and route callers share the same
        // formatting rules.
        val formattedSubtextList = ArrayList<String?>()
        for (fieldMeta in subtextFieldObjectsList) {
            formattedSubtextList.add(getFormattedSubtextForField(fieldMeta, currencySymbol, fieldValueOf))
        }
        return formattedSubtextList
    }

    fun getFormattedRouteStopSubtextList(
        record: Records,
        subtextFieldObjectsList: ArrayList<FieldsMeta>
    ): ArrayList<String?> {
        // Reads from the stop's routeStopCustomizationInfoHashMap instead of recordInfos, and
        // takes the currency symbol from the same map under ROUTE_STOP_CURRENCY_SYMBOL. Values
        // that are not strings become null before formatting.
        val formattedSubtextList = ArrayList<String?>()
        for (fieldMeta in subtextFieldObjectsList) {
            val value = record.routeStopCustomizationInfoHashMap[fieldMeta.apiName] as? String
            val currencySymbol = record.routeStopCustomizationInfoHashMap[Constants.ROUTE_STOP_CURRENCY_SYMBOL] as? String
            formattedSubtextList.add(MainPresenter.fieldsMetaPresenter.getFieldTextBasedOnDatatype(value, fieldMeta.dataType, fieldMeta.apiName, currencySymbol))
        }
        return formattedSubtextList
    }

    // duration and distance fields use their formatted text when it is present
    private fun getFormattedSubtextForField(
        fieldMeta: FieldsMeta,
        currencySymbol: String? = null,
        fieldValueOf: (String) -> Any?
    ): String? {
        // A field without an apiName gives null. The formatted-text key is apiName followed by
        // FORMATTED_TEXT_FIELD_SUFFIX, and it is used only when its value is a string. Otherwise
        // the raw value is formatted by its data type.
        val apiName = fieldMeta.apiName ?: return null
        if (apiName.contains(Constants.DURATION_FIELD_KEY) || apiName.contains(Constants.DISTANCE_FIELD_KEY)) {
            val text = fieldValueOf("$apiName${Constants.FORMATTED_TEXT_FIELD_SUFFIX}") as? String
            if (text != null) {
                return text
            }
        }
        return MainPresenter.fieldsMetaPresenter.getFieldTextBasedOnDatatype(fieldValueOf(apiName), fieldMeta.dataType, apiName, currencySymbol)
    }
    fun parseEndRouteResults(resultContent: String): String? {
        val jsonObject = JSONObject(resultContent)
        // Returns MESSAGE or null. Malformed JSON throws to the caller.
        return if (jsonObject.has(Constants.MESSAGE)) jsonObject.getString(Constants.MESSAGE) else null
    }


    /**
     * Builds OwnerDetails from the OWNER object's USER_ID, PHOTO_URL and DISPLAY_NAME, each null
     * when missing. Returns null without OWNER, and throws if OWNER is not a JSON object.
     */
    private fun getOwnerDetailsFromJsonObject(jsonObject: JSONObject): OwnerDetails? {

        if (jsonObject.has(Constants.OWNER)) {
            val ownerObj: JSONObject = jsonObject.getJSONObject(Constants.OWNER)
            val id = getLongfromJsonObject(ownerObj, Constants.USER_ID)
            val photoUrl = getStringfromJsonObject(ownerObj, Constants.PHOTO_URL)
            val user_name = getStringfromJsonObject(ownerObj, Constants.DISPLAY_NAME)
            return OwnerDetails(id, photoUrl, user_name)
        }
        return null
    }

    /**
     * Returns one mapped value read from key, then FIELD_MAPPING, then subkey. A missing subkey
     * gives the text "null" because of toString, while a missing key or FIELD_MAPPING gives a real
     * null.
     */
    fun parseMappingData(jsonObject: JSONObject?, key : String, subkey : String): String? {

        return if (jsonObject != null && jsonObject.has(key)) {
            val addressJsonObj = jsonObject.getJSONObject(key)
            if (addressJsonObj.has(Constants.FIELD_MAPPING))
                getStringfromJsonObject(
                    addressJsonObj.getJSONObject(Constants.FIELD_MAPPING),
                    subkey
                ).toString()
            else null
        } else null

    }

    /**
     * Copies every entry under key, then ADDRESS_FIELDS_MAPPING, as text. A missing level gives an
     * empty map, and a non-string value is returned as its text form.
     */
    fun parseMappingData(jsonObject:JSONObject?, key: String): Map<String, String>{
        val fieldMappingHashMap = mutableMapOf<String, String>()
        if (jsonObject != null && jsonObject.has(key)) {
            val addressJsonObj = jsonObject.getJSONObject(key)
            if (addressJsonObj.has(Constants.ADDRESS_FIELDS_MAPPING)) {
                val mapppingsJsonObj = addressJsonObj.getJSONObject(Constants.ADDRESS_FIELDS_MAPPING)
                val allKeys = mapppingsJsonObj.keys()
                while (allKeys.hasNext()) {
                    val eachKey = allKeys.next()
                    fieldMappingHashMap[eachKey] = mapppingsJsonObj.getString(eachKey)
                }
            }
        }
        return fieldMappingHashMap

    }

    /**
     * Returns the file name and the CSV text, each an empty string when absent.
     */
    fun parseRouteExportInfo(resultContent: String): Pair<String, String>{
        val jsonObject = JSONObject(resultContent)
        val fileName = if (jsonObject.has(Constants.FILENAME)) jsonObject.getString(
            Constants.FILENAME
        )
        else ""
        val csvData = if (jsonObject.has(Constants.CONTENT)) jsonObject.getString(
            Constants.CONTENT
        )
        else ""
        return Pair(fileName, csvData)
    }

    /**
     * Builds VisitOutcomeFieldsMetaData. Each entry of fields maps its field_api_name to a map
     * holding value and, when present, $currency_symbol; a later entry with the same name replaces
     * an earlier one. A redirect object, when present and not JSON null, supplies the url, the
     * field API name and a VORedirectType parsed from redirect_type.
     */
    fun getVisitOutcomeFieldAndValue(resultContentString: String): VisitOutcomeFieldsMetaData {
        RouteIQLogger.log(
            0,
            "RIQ_VIEW_ONCLICK",
            "<--- " + TAG + " - " +
                    "parseVisitOutcomeFields  resultContentString -> ${resultContentString} --->"
        )
        val keyValue: MutableMap<String, MutableMap<String, Any>> = mutableMapOf()
        val resultContentJsonObj = JSONObject(resultContentString)

        if (resultContentJsonObj.has("fields")) {
            val formDataVOArray = resultContentJsonObj.getJSONArray("fields")
            for (j in 0 until formDataVOArray.length()) {
                val jsonFormVOObj = formDataVOArray.getJSONObject(j)
                val key = jsonFormVOObj.optString("field_api_name")
                if (key != null) {
                    var keyString: String = jsonFormVOObj.optString(Constants.CURRENCY_SYMBOL)
                    RouteIQLogger.log(
                        0,
                        "RIQ_VIEW_ONCLICK",
                        "<--- " + TAG + " - " +
                                "parseVisitOutcomeFields  key -> ${key} " + " , " + "${keyString}  --->"
                    )

                    val keyObj: MutableMap<String, Any> = mutableMapOf()
                    keyObj["value"] = jsonFormVOObj.opt("value")
                    // The backslash only escapes Kotlin's template sign, so the JSON key checked
                    // is $currency_symbol.
                    if (jsonFormVOObj.has("\$currency_symbol")) {
                        keyObj["\$currency_symbol"] = jsonFormVOObj.opt("\$currency_symbol")
                    }
                    keyValue[key] = keyObj
                }

            }
        }

        RouteIQLogger.log(
            0,
            "RIQ_VIEW_ONCLICK",
            "<--- " + TAG + " - " +
                    "parseVisitOutcomeFields  keyValue -> ${keyValue} --->"
        )

        val formData = VisitOutcomeFieldsMetaData()

        formData.fieldsMeta = keyValue
        // The has and isNull checks together exclude an explicit JSON null redirect, in which case
        // formData.redirect is left unset.
        val redirectJsonObject =
            if (resultContentJsonObj.has("redirect") && !resultContentJsonObj.isNull("redirect")) resultContentJsonObj.optJSONObject(
                "redirect"
            ) else null
        if (redirectJsonObject != null) {
            val redirectConfig = VisitOutcomeRedirect()

            redirectConfig.url = getStringfromJsonObject(redirectJsonObject, "url")
            redirectConfig.fieldApiName = getStringfromJsonObject(
                redirectJsonObject,
                "field_api_name"
            )
            val redirectType = getStringfromJsonObject(
                redirectJsonObject,
                "redirect_type"
            )
            redirectConfig.redirectType = VORedirectType.fromRawValue(redirectType)
            formData.redirect = redirectConfig
        }

        return formData

    }

    /**
     * Parses the text and sets key to value, replacing any existing value for that key. Malformed
     * JSON throws to the caller.
     */
    fun addKeyValueToJsonString(
        jsonString: String,
        key: String,
        value: Any
    ): JSONObject {
        val jsonObject = JSONObject(jsonString)
        jsonObject.put(key, value)
        return jsonObject
    }

    fun convertStringToJsonObject(jsonString: String): JSONObject {
        return JSONObject(jsonString)
    }
}
