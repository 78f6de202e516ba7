package com.zoho.riq.main.view

import android.widget.PopupMenu
import android.widget.TextView
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.ZCrmUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * This bottom sheet shows the details of one record. It builds its display maps from fetched
 * record info and handles the route, favourite-place, location-update and popup-menu callbacks.
 */
class RIQRecordDetailsFragment: RoundedBottomSheetDialogFragment(), RIQRecordDetailsView,
    DataSource.GetRoutesRecordsCallBack, RIQRecordDetailsPresenter.NearByFetchedCallBack,
    PopupMenu.OnMenuItemClickListener,
    DataSource.UpdateRecordLocationCallback,
    DataSource.AddFavouritePlacesRecordsCallBack , DataSource.GetFavouritePlacesRecordsCallBack{


    /**
     * These stay null until record info containing START_DATETIME_IN_DETAILS_PAGE arrives.
     */
    private var meetingStartDatetime : String? = null
    private var meetingEndDatetime : String? = null

    private var selectedRecord: Records? = null
    private var selectedModuleID: Long? = null
    private var recordDetailsInfoKeysArrayList = ArrayList<String>()
    private var recordDetailsPriorityInfoKeysArrayList = ArrayList<String>()
    private var recordDetailsInfoDefaultList = ArrayList<String>()
    private var recordDetailsRouteIQKeysArrayList = ArrayList<String>()
    private var recordDetailsAddressInfoKeysArrayList = ArrayList<String>()
    private var recordDetailsAddressLatLonList = ArrayList<String>()
    private var recordDetailsHashMap = LinkedHashMap<String, String>()
    private lateinit var recordInfoHashmapResponse: LinkedHashMap<String, String>
    private var recordDetailsCallHashMap = LinkedHashMap<String, String>()
    private var isFromRecordsList = false

    private var showMoreOrLessTV: TextView? = null

    private var recordLat: Double? = null
    private var recordLon: Double? = null

    private var record_marker: ZMarker? = null
    /**
     * This is set to true only when this fragment creates its own marker from the fetched
     * coordinates.
     */
    private var isTemporaryMarker : Boolean = false

    // Builds the detail value maps and key lists from the fetched record info, then sets up the recycler views.
    override fun getViewableFieldsAndSetupAdapter(recordInfoHashmap: LinkedHashMap<String, String>) {
        recordDetailsInfoKeysArrayList.clear()
        recordDetailsRouteIQKeysArrayList.clear()
        recordDetailsAddressInfoKeysArrayList.clear()
        recordDetailsHashMap.clear()
        this.recordInfoHashmapResponse = recordInfoHashmap


        // Identifier, currency and has-more entries are copied into the display map so the
        // adapters can read them alongside the field values.
        if (recordInfoHashmapResponse.containsKey(Constants.CRM_RECORD_ID)) {
            recordDetailsHashMap[Constants.CRM_RECORD_ID] = recordInfoHashmapResponse[Constants.CRM_RECORD_ID]!!
        }

        if (recordInfoHashmapResponse.containsKey(Constants.ZCRM_FIELD_ID)) {
            recordDetailsHashMap[Constants.ZCRM_FIELD_ID] = recordInfoHashmapResponse[Constants.ZCRM_FIELD_ID]!!
            RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - ---> V1_4_5 flow --->" +recordInfoHashmapResponse[Constants.ZCRM_FIELD_ID]!!)
        }

        if (recordInfoHashmapResponse.containsKey(Constants.CURRENCY_SYMBOL)) {
            recordDetailsHashMap[Constants.CURRENCY_SYMBOL] = recordInfoHashmapResponse[Constants.CURRENCY_SYMBOL]!!
        }



        if (recordInfoHashmapResponse.containsKey(Constants.HAS_MORE)){
            recordDetailsHashMap[Constants.HAS_MORE] = recordInfoHashmapResponse[Constants.HAS_MORE]!!
        }

        if (recordInfoHashmapResponse.containsKey(Constants.LAT)) {
            recordLat = recordInfoHashmapResponse[Constants.LAT]!!.toDouble()
        }
        if (recordInfoHashmapResponse.containsKey(Constants.LON)) {
            recordLon = recordInfoHashmapResponse[Constants.LON]!!.toDouble()
        }



        // The temporary marker is built at most once, because record_marker must still be null. It
        // is also built only when the sheet was opened from the records list and both coordinates
        // were parsed. The marker always uses the cross-module marker id.
        if (record_marker == null && isFromRecordsList && recordLat != null && recordLon != null) {
            record_marker = ZMarker(Constants.GLOBAL_SEARCH_CROSS_MODULE_MARKER_ID, recordLat!!, recordLon!!)
            isTemporaryMarker = true


            val selectedModuleMeta = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID)
            val isDealsModule = selectedModuleMeta?.crmModuleApiName == Constants.DEALS
                    || selectedModuleMeta?.moduleName == Constants.DEALS

            // Values from the fetched response win over selectedRecord, and selectedRecord is used
            // only as a fallback. Amount goes through toLongOrNull, so "1500" is used as is, while
            // "1500.50" or an empty string falls back to selectedRecord.amount.
            val mergedAmount = recordInfoHashmapResponse[Constants.AMOUNT]?.toLongOrNull()
                ?: selectedRecord?.amount
            val mergedCurrencySymbol = recordInfoHashmapResponse[Constants.CURRENCY_SYMBOL]
                ?: selectedRecord?.currencySymbol
            val mergedStage = recordInfoHashmapResponse[Constants.STAGE]
                ?: selectedRecord?.stage
            val mergedProbability = recordInfoHashmapResponse[Constants.PROBABILITY]?.toIntOrNull()
                ?: selectedRecord?.probability
            // Deal styling applies only in the Deals module, and only when at least one of amount,
            // currency, stage or probability is known. Otherwise the plain marker is centered.
            val hasMergedDealValue = isDealsModule &&
                    (mergedAmount != null || mergedCurrencySymbol != null || mergedStage != null || mergedProbability != null)

            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- RIQRecordDetailsFragment - cross-module temp marker: " +
                        "isDealsModule=$isDealsModule mergedAmount=$mergedAmount mergedStage=$mergedStage --->"
            )

            if (hasMergedDealValue) {
                record_marker = ZCrmUtils.getDealMarkerForFields(
                    requireContext(),
                    record_marker!!,
                    mergedAmount,
                    mergedCurrencySymbol,
                    mergedStage,
                    mergedProbability
                )
                // The extra true argument is passed only for the deal-styled marker.
                MainActivity.mainInstance.setCenterForRecordDetails(record_marker!!, true)
            } else {

                MainActivity.mainInstance.setCenterForRecordDetails(record_marker!!)
            }
        }




        // selectedModuleID must be set before this runs, or the !! throws. If no module meta is
        // found, the recycler views are set up with only the meta keys copied so far, and the
        // meeting datetimes below are not read.
        val selectedModuleMeta = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)
        if (selectedModuleMeta == null) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_NULL_WARN,
                "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() selectedModuleMeta is null for moduleID: ${selectedModuleID} --->"
            )
            setupRecyclerViews()
            return
        }
        RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow recordLat -> $recordLat , recordLon -> $recordLon--->")

        val viewableFields = MainPresenter.fieldsMetaPresenter.getViewableFieldsFor(selectedModuleMeta)
        val fieldsList = MainPresenter.viewsMetaPresenter.getFieldsListForViews()

        RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow fieldsList -> $fieldsList--->")

        if (viewableFields != null) {
            RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow viewableFields -> $viewableFields--->")
            for (category in viewableFields) {
                for (item in category.value) {
                    RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow item -> $item , ${category.value}--->")


                    if ((recordInfoHashmap[item.apiName!!] != null) && (recordInfoHashmap[item.apiName].toString() != "")) {

                        val rawResponse = recordInfoHashmap[item.apiName]!!.toString()
                        val useValue = if (rawResponse == "") "-" else rawResponse


                        RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow recordInfoHashmap[item.apiName] -> ${recordInfoHashmap[item.apiName]!!.toString()}--->")

                        // The raw string is stored first. The typed branches below overwrite it
                        // with a readable form when they succeed.
                        recordDetailsHashMap[item.fieldName!!] = useValue
                        if(item.dataType == Constants.MULTI_SELECT_LOOK_UP_DATATYPE){
                            // The value must be a JSON array of objects. Each object holds a
                            // nested object under zcrmLinkedModLookupAPIName, and that nested
                            // object's META_NAME is collected. For example, two entries with names
                            // "A" and "B" give "A, B", and entries with no name are dropped. A
                            // value that is not a JSON array throws here, and nothing in this
                            // method catches it.
                            val jsonArray1 = JSONArray(recordInfoHashmap[item.apiName!!])
                            val fieldValues = ArrayList<String>()
                            for (i in 0 until jsonArray1.length()) {
                                val jsonObject = jsonArray1.getJSONObject(i)
                                val nestedObject = jsonObject.optJSONObject(item.zcrmLinkedModLookupAPIName)
                                val name = nestedObject?.optString(Constants.META_NAME)
                                if (!name.isNullOrEmpty()) {
                                    fieldValues.add(name)
                                }
                            }
                            val joinedValues = fieldValues.joinToString(", ")

                            // HAS_MORE holds a JSON object that maps api names to booleans. When
                            // this field's flag is true, AND_MORE and MORE are appended to the
                            // joined names. A missing key, a missing HAS_MORE entry or unparseable
                            // JSON all count as false.
                            val hasMore = recordInfoHashmap[Constants.HAS_MORE]?.let {
                                try {
                                    val jsonObject = JSONObject(it)
                                    jsonObject.optBoolean(item.apiName, false)
                                } catch (e: Exception) {
                                    RouteIQLogger.log(
                                        0,
                                        RouteIQLogger.RIQ_EXCEPTION,
                                        "<--- RIQRecordDetailsFragment -  getViewableFieldsAndSetupAdapter() hasMore parsing exception --->" +
                                                e.message + " , " + e.getCause() + "\")--->"
                                    )
                                    false
                                }
                            } ?: false

                            val displayValue = if (hasMore) joinedValues + RIQStringsConstants.instance.AND_MORE + RIQStringsConstants.instance.MORE else joinedValues
                            // An empty joined result is shown as "-".
                            val rawResponse = if (displayValue=="") "-" else displayValue

                            recordDetailsHashMap[item.fieldName!!] = rawResponse


                        }
                        else if(item.dataType == Constants.MULTI_SELECT_PICKLIST_DATATYPE){
                            // Multi-select picklists hold a plain JSON array of strings. Empty
                            // strings are dropped before joining with ", ".
                            val jsonArray1 = JSONArray(recordInfoHashmap[item.apiName!!])


                            val values = ArrayList<String>()
                            for (i in 0 until jsonArray1.length()) {
                                val value = jsonArray1.getString(i)
                                if (!value.isNullOrEmpty()) {
                                    values.add(value)
                                }
                            }

                            val joinedValues = values.joinToString(", ")



                            val hasMore = recordInfoHashmap[Constants.HAS_MORE]?.let {
                                try {
                                    val jsonObject = JSONObject(it)
                                    jsonObject.optBoolean(item.apiName, false)
                                } catch (e: Exception) {
                                    RouteIQLogger.log(
                                        0,
                                        RouteIQLogger.RIQ_EXCEPTION,
                                        "<--- RIQRecordDetailsFragment -  getViewableFieldsAndSetupAdapter() hasMore parsing exception --->" +
                                                e.message + " , " + e.getCause() + "\")--->"
                                    )
                                    false
                                }
                            } ?: false

                            val displayValue = if (hasMore) joinedValues + RIQStringsConstants.instance.AND_MORE + RIQStringsConstants.instance.MORE else joinedValues

                            RouteIQLogger.log(
                                0,
                                "RIQ_VIEW_ONCLICK",
                                "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow multiSelectPicklist result -> $displayValue--->"
                            )

                            val rawResponse = if (displayValue=="") "-" else displayValue
                            recordDetailsHashMap[item.fieldName!!] = rawResponse


                        }
                        else if(item.dataType == Constants.MULTI_USER_LOOK_UP_DATATYPE){
                            val jsonArray1 = JSONArray(recordInfoHashmap[item.apiName!!])

                            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow multiUserLookup jsonArray1 -> $jsonArray1--->")

                            val fieldValues = ArrayList<String>()
                            for (i in 0 until jsonArray1.length()) {
                                val jsonObject = jsonArray1.getJSONObject(i)
                                // The nested object here is keyed by the field's own apiName,
                                // while the multi-select lookup branch above keys it by
                                // zcrmLinkedModLookupAPIName.
                                val nestedObject = jsonObject.optJSONObject(item.apiName)
                                val name = nestedObject?.optString(Constants.META_NAME)
                                if (!name.isNullOrEmpty()) {
                                    fieldValues.add(name)
                                }
                            }
                            val joinedValues = fieldValues.joinToString(", ")
                            val hasMore = recordInfoHashmap[Constants.HAS_MORE]?.let {
                                try {
                                    val jsonObject = JSONObject(it)
                                    jsonObject.optBoolean(item.apiName, false)
                                } catch (e: Exception) {
                                    RouteIQLogger.log(
                                        0,
                                        RouteIQLogger.RIQ_EXCEPTION,
                                        "<--- RIQRecordDetailsFragment -  getViewableFieldsAndSetupAdapter() hasMore parsing exception --->" +
                                                e.message + " , " + e.getCause() + "\")--->"
                                    )
                                    false
                                }
                            } ?: false

                            val displayValue = if (hasMore) joinedValues + RIQStringsConstants.instance.AND_MORE + RIQStringsConstants.instance.MORE else joinedValues
                            val rawResponse = if (displayValue=="") "-" else displayValue

                            recordDetailsHashMap[item.fieldName!!] = rawResponse



                        }else if ((recordInfoHashmap[item.apiName!!].toString()).trim().startsWith("{")) {
                            try {
                                val jsonObject = JSONObject(recordInfoHashmap[item.apiName]!!)

                                val name = jsonObject.optString(Constants.META_NAME)

                                if (name.isNullOrEmpty()) {
                                    val displayName = jsonObject.optString(Constants.DISPLAY_NAME)

                                    if (displayName.isNullOrEmpty()) {
                                        val displayLabel = jsonObject.optString(Constants.DISPLAY_LABEL)
                                        val rawResponse = if (displayLabel.isNullOrEmpty()) "-" else displayLabel
                                        recordDetailsHashMap[item.fieldName!!] = rawResponse
                                    } else {
                                        recordDetailsHashMap[item.fieldName!!] = displayName
                                    }
                                } else {
                                    recordDetailsHashMap[item.fieldName!!] = name
                                }

                            } catch (ex: Exception) {
                                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() json object parsing exception --->${ex.message} , ${ex.cause}\")--->")
                            }
                        }


                        // Inside address information, the LAT and LON fields are held in a
                        // separate list. They are appended after the other address keys further
                        // down, so they always show last.
                        if (category.key == Constants.ADDRESS_INFORMATION) {
                            if (item.fieldName != Constants.LAT_CAPS && item.fieldName != Constants.LON_CAPS) {
                                recordDetailsAddressInfoKeysArrayList.add(item.fieldName!!)
                            } else {
                                recordDetailsAddressLatLonList.add(item.fieldName!!)
                            }
                        } else {
                            // Fields listed in the view's fields list become priority keys. When a
                            // marker already exists, they stay only in the priority list.
                            // Otherwise they also join the default and info lists, like every
                            // other non-address field.
                            if (fieldsList != null && fieldsList.isNotEmpty() && fieldsList.contains(item.apiName)) {
                                RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow fieldsList AA fieldName -> ${item.fieldName}--->")
                                recordDetailsPriorityInfoKeysArrayList.add(item.fieldName!!)
                                if(record_marker==null){
                                    recordDetailsInfoDefaultList.add(item.fieldName!!)
                                    recordDetailsInfoKeysArrayList.add(item.fieldName!!)
                                }
                            } else {
                                RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow fieldsList AAA else  -> ${item.fieldName}--->")
                                recordDetailsInfoDefaultList.add(item.fieldName!!)
                                recordDetailsInfoKeysArrayList.add(item.fieldName!!)
                            }
                        }
                    }

                }


            }


        }



        recordDetailsRouteIQKeysArrayList.clear()
        val routeIQViewableFields = MainPresenter.fieldsMetaPresenter.getRouteIQFieldsFor(selectedModuleMeta)
        if (routeIQViewableFields != null && routeIQViewableFields.isNotEmpty()) {
            for (item in routeIQViewableFields) {
                if (item.isViewable == true) {
                    // RouteIQ fields without a field name are skipped, since the name is the
                    // display key.
                    val fieldName = item.fieldName ?: continue
                    val apiName = item.apiName
                    var returnValue = if (apiName.isNullOrEmpty()) null else recordInfoHashmap[apiName]
                    if (returnValue == null) {
                        returnValue = "-"
                    }
                    // A missing api name, a missing value, an empty string and the literal text
                    // "null" all display as "-".
                    val rawValue = if (returnValue.isEmpty() || returnValue == "null") "-" else returnValue
                    var displayValue = rawValue
                    // Only values that look like a JSON object are unwrapped, by META_NAME, then
                    // "display_name", then DISPLAY_LABEL. If none of these is present, or parsing
                    // fails, the raw JSON text is shown rather than "-".
                    if (rawValue != "-" && rawValue.trim().startsWith("{")) {
                        try {
                            val returnJsonObject = JSONObject(rawValue)
                            var nameStr = returnJsonObject.optString(Constants.META_NAME)
                            if (nameStr.isNullOrEmpty()) {
                                nameStr = returnJsonObject.optString("display_name")
                            }
                            if (nameStr.isNullOrEmpty()) {
                                nameStr = returnJsonObject.optString(Constants.DISPLAY_LABEL)
                            }
                            displayValue = if (nameStr.isNullOrEmpty()) rawValue else nameStr
                        } catch (e: Exception) {
                            RouteIQLogger.log(
                                0,
                                RouteIQLogger.RIQ_EXCEPTION,
                                "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() RouteIQ json object parsing exception --->${e.message} , ${e.cause}\")--->"
                            )
                            displayValue = rawValue
                        }
                    }

                    // Date and date-time values get relative-day formatting, but "-" is never
                    // passed to the formatter.
                    val finalValue = if (displayValue!="-"&& item.dataType == Constants.DATE_TIME) {
                        DateTimeUtil.getDateTimeWithRelativeDay(displayValue)
                    } else if (displayValue!="-"&& item.dataType == Constants.DATE) {
                        DateTimeUtil.getDateWithRelativeDay(displayValue)
                    } else {
                        if (displayValue != "-") {
                            RouteIQLogger.log(0,
                                "RIQ_VIEW_ONCLICK",
                                "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow RouteIQ Information field $fieldName with value $displayValue --->"
                            )
                        }
                        displayValue
                    }
                    recordDetailsHashMap[fieldName] = finalValue
                    recordDetailsRouteIQKeysArrayList.add(fieldName)
                }
            }
        }

        // This appends latitude and longitude after the other address fields.
        if (recordDetailsAddressLatLonList.isNotEmpty()) {
            for (i in 0 until recordDetailsAddressLatLonList.size) {
                recordDetailsAddressInfoKeysArrayList.add(recordDetailsAddressLatLonList[i])
            }

        }


        // Lookup values are replaced by the META_NAME of their JSON object. The value "0" counts
        // as empty, the same as "". A value that is not a JSON object throws here, and nothing in
        // this method catches it.
        val lookupFields = MainPresenter.fieldsMetaPresenter.getLookupFields(selectedModuleMeta)
        if(lookupFields!=null){
            for (lookupField in lookupFields) {
                if ((recordInfoHashmap[lookupField.apiName!!] != null) && (recordInfoHashmap[lookupField.apiName!!].toString() != "0") && (recordInfoHashmap[lookupField.apiName!!].toString() != "")) {
                    val jsonObject = JSONObject(recordInfoHashmap[lookupField.apiName])
                    recordDetailsHashMap[lookupField.fieldName!!] = DataParser.getStringfromJsonObject(jsonObject, Constants.META_NAME) as String
                }
            }
        }


        // Phone numbers go into the call map keyed by field name, again skipping "0" and "". Any
        // failure is logged, and setup continues without the remaining numbers.
        val moduleMetaMap = MainPresenter.modulesMetaPresenter.getAllModules()
        val phoneFieldsMeta = moduleMetaMap[selectedModuleID!!]
        if (phoneFieldsMeta != null) {
            try {
                val phoneFields = MainPresenter.fieldsMetaPresenter.getPhoneFieldFor(phoneFieldsMeta)
                if (phoneFields != null) {
                    for (phoneField in phoneFields) {
                        if ((recordInfoHashmap[phoneField.apiName!!] != null) && (recordInfoHashmap[phoneField.apiName!!].toString() != "0") && (recordInfoHashmap[phoneField.apiName!!].toString() != "")) {
                            recordDetailsCallHashMap[phoneField.fieldName!!] = recordInfoHashmap[phoneField.apiName!!].toString()
                        }
                    }
                }
            }
            catch (e: Exception) {
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_EXCEPTION,
                    "<--- RIQRecordDetailsFragment -  LinkedHashMap() exception --->${e.message} , ${e.cause}\")--->"
                )
            }
        }


        // The saved show-more/less label is restored only when it was stored, priority keys exist,
        // the sheet came from the records list, and the text view has already been created.
        if (SharedPrefUtil.getString(Constants.SHOW_MORE_OR_LESS)!=null&&recordDetailsPriorityInfoKeysArrayList?.isNotEmpty() == true && isFromRecordsList){
            RouteIQLogger.log(0,"RIQ_DATA","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter > SHOW_MORE_OR_LESS --->")
            if (showMoreOrLessTV!=null)
                showMoreOrLessTV!!.text = SharedPrefUtil.getString(Constants.SHOW_MORE_OR_LESS)
        }

        // This must run after every map and key list above is filled, since the adapters are built
        // from them.
        setupRecyclerViews()


        // The end datetime is read only when a start datetime is present, and it may still be
        // null.
        if (recordInfoHashmap.containsKey(Constants.START_DATETIME_IN_DETAILS_PAGE)) {
            this.meetingStartDatetime = recordInfoHashmap[Constants.START_DATETIME_IN_DETAILS_PAGE]
            this.meetingEndDatetime = recordInfoHashmap[Constants.END_DATETIME_IN_DETAILS_PAGE]
        }

    }


}
