/*
 * Builds one field's metadata from a JSON object in the init block, reading each property through
 * a DataParser getter into a read-only field. Most properties keep the nullable result of their
 * getter unchanged; only the system-generated flag and the display order get fallbacks. The raw
 * picklist array is kept next to a typed option list that init builds from it with
 * getPickerListValues.
 */
package com.zoho.riq.meta.fieldsMeta.model

import com.zoho.riq.data.DataParser
import com.zoho.riq.util.Constants
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class FieldsMeta(fieldsMetaJSONObject: JSONObject) : Serializable {
    val ID: Long?
    val zcrmFieldID: Long?
    val moduleId: Long?
    val fieldName: String?
    val apiName: String?
    val zcrmLinkedModLookupAPIName: String?
    val isViewable: Boolean?
    val isMandatory: Boolean?
    val isEditable: Boolean?
    val isCustomField: Boolean?
    val isCreatable: Boolean?
    val isSortable: Boolean?
    val isMandatoryName: Boolean?
    val isFilterable: Boolean?
    val isSystemGenerated: Boolean
    val dataType: String?
    val maxLength: Int?
    val decimalPlace: Int?
    val riqFieldDisplayOrder: Long
    val pickList: JSONArray?
    val pickListOptions: List<FieldPickListOption>

    init {
        this.ID = DataParser.getLongfromJsonObject(fieldsMetaJSONObject, Constants.FIELD_ID)
        this.zcrmFieldID = DataParser.getLongfromJsonObject(fieldsMetaJSONObject, Constants.ZCRM_FIELD_ID)
        this.moduleId = DataParser.getLongfromJsonObject(fieldsMetaJSONObject, Constants.MODULE_ID)
        this.fieldName = DataParser.getStringfromJsonObject(fieldsMetaJSONObject, Constants.FIELD_NAME)
        this.apiName = DataParser.getStringfromJsonObject(fieldsMetaJSONObject, Constants.API_NAME)
        this.zcrmLinkedModLookupAPIName = DataParser.getStringfromJsonObject(fieldsMetaJSONObject, Constants.ZCRM_LINKED_MOD_LOOKUP_API_NAME)
        this.isViewable = DataParser.getBooleanfromJsonObject(fieldsMetaJSONObject, Constants.IS_VIEWABLE)
        this.isMandatory = DataParser.getBooleanfromJsonObject(fieldsMetaJSONObject, Constants.IS_MANDATORY)
        this.isEditable = DataParser.getBooleanfromJsonObject(fieldsMetaJSONObject, Constants.IS_EDITABLE)
        this.isCustomField = DataParser.getBooleanfromJsonObject(fieldsMetaJSONObject, Constants.IS_CUSTOM_FIELD)
        this.isCreatable = DataParser.getBooleanfromJsonObject(fieldsMetaJSONObject, Constants.IS_CREATABLE)
        this.isSortable = DataParser.getBooleanfromJsonObject(fieldsMetaJSONObject, Constants.IS_SORTABLE)
        this.isMandatoryName = DataParser.getBooleanfromJsonObject(fieldsMetaJSONObject, Constants.MANDATORY_NAME)
        this.isFilterable = DataParser.getBooleanfromJsonObject(fieldsMetaJSONObject, Constants.IS_FILTERABLE)
        // Falls back to false when the getter yields null, so unlike the other Boolean flags this
        // one is never null.
        this.isSystemGenerated =
            DataParser.getBooleanfromJsonObject(fieldsMetaJSONObject, Constants.IS_SYSTEM_GENERATED) ?: false
        this.dataType = DataParser.getStringfromJsonObject(fieldsMetaJSONObject, Constants.DATA_TYPE)
        this.maxLength = DataParser.getIntfromJsonObject(fieldsMetaJSONObject, Constants.MAX_LENGTH)
        this.decimalPlace = DataParser.getIntfromJsonObject(fieldsMetaJSONObject, Constants.DECIMAL_PLACE)
        // A missing display order becomes Long.MAX_VALUE, so in an ascending sort such fields come
        // after all ordered ones, e.g. orders 3, none and 1 sort as 1, 3, MAX_VALUE.
        this.riqFieldDisplayOrder =
            DataParser.getLongfromJsonObject(fieldsMetaJSONObject, Constants.DISPLAY_ORDER)
                ?: Long.MAX_VALUE
        // optJSONArray gives null when picklist_values is absent or not an array, and
        // getPickerListValues turns that null into an empty list.
        this.pickList = fieldsMetaJSONObject.optJSONArray("picklist_values")
        // Has to follow the pickList assignment above, because that field is passed as the
        // argument.
        this.pickListOptions = getPickerListValues(pickList)
    }

    /**
     * Keeps input order and returns an empty list for null or empty input. It skips any element
     * that is not a JSON object or lacks one of the four keys, e.g. three entries where the second
     * has no id give two options.
     */
    fun getPickerListValues(pickList: JSONArray?): List<FieldPickListOption> {
        if (pickList == null || pickList.length() == 0) return emptyList()
        val list = mutableListOf<FieldPickListOption>()
        for (index in 0 until pickList.length()) {
            val option = pickList.optJSONObject(index)?: continue
            // The null fallback makes a missing key come back as null, which the check below
            // depends on.
            val apiName = option.optString("api_name",null)
            val displayName = option.optString("display_name",null)
            val id = option.optString("id",null)
            val type =  option.optString("type",null)
            if(apiName != null && displayName != null && id != null && type != null) {
                list.add(FieldPickListOption(apiName = apiName, displayName = displayName, id = id, type = type))
            }
        }
        return list
    }
}
