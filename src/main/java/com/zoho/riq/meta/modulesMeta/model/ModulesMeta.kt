/*
 * Builds one module's metadata from a JSON object in the init block, reading scalar properties
 * with DataParser getters and deriving collections for address types, the address field mapping,
 * list and route-stop field API names, and marker info. Two computed properties at the end read
 * defaultModuleID on every access, so they track any later change to that var. The constructor
 * declares JSONException, so Java callers must handle it.
 */
package com.zoho.riq.meta.modulesMeta.model

import com.zoho.riq.data.DataParser
import com.zoho.riq.util.Constants
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class ModulesMeta @Throws(JSONException::class) constructor(modulesMetaJSONObject: JSONObject) : Serializable {
    /**
     * Mutable, like moduleId, while the other properties are read-only; isDefMod and defModId are
     * both derived from this value.
     */
    var defaultModuleID: Int? = null
    var moduleId: Long? = null
    val moduleName: String?
    val moduleSource: String?
    val moduleSingularName: String?
    val isAddressModule: Boolean?
    val moduleTypeID: Int?
    val moOrgId: Long?
    val crmWholeModuleSync: Boolean?
    val isViewSupported: Boolean?
    val crmModuleApiName: String?
    val crmModuleName: String?
    val iconName: String?
    val addressTypes: ArrayList<String>
    val addressFields: Map<String, String>
    val recordsPrimaryFieldsArrayList: ArrayList<String>
    val recordsSecondaryFieldsArrayList: ArrayList<String>
    val stopsPrimaryFieldsArrayList: ArrayList<String>
    val stopsSecondaryFieldsArrayList: ArrayList<String>
    val markerInfo: HashMap<String, String>


    init {
        this.defaultModuleID =
            DataParser.getIntfromJsonObject(modulesMetaJSONObject, Constants.DEFAULT_MODULE_ID)
        this.moduleId =
            DataParser.getLongfromJsonObject(modulesMetaJSONObject, Constants.MODULE_ID)
        // Only the module name is trimmed, so surrounding whitespace is removed here but kept in
        // every other string property.
        this.moduleName =
            (DataParser.getStringfromJsonObject(modulesMetaJSONObject, Constants.MODULE_NAME))?.trim()
        this.moduleSource =
            DataParser.getStringfromJsonObject(modulesMetaJSONObject, Constants.MODULE_SOURCE)
        this.moduleSingularName =
            DataParser.getStringfromJsonObject(modulesMetaJSONObject, Constants.SINGULAR_NAME)
        this.isAddressModule =
            DataParser.getBooleanfromJsonObject(modulesMetaJSONObject, Constants.IS_ADDRESS_MODULE)
        this.moduleTypeID =
            DataParser.getIntfromJsonObject(modulesMetaJSONObject, Constants.MODULE_TYPE_ID)
        this.moOrgId =
            DataParser.getLongfromJsonObject(modulesMetaJSONObject, Constants.ORG_ID)
        this.crmWholeModuleSync =
            DataParser.getBooleanfromJsonObject(modulesMetaJSONObject, Constants.CRM_WHOLE_MODULE_SYNC)
        this.isViewSupported =
            DataParser.getBooleanfromJsonObject(modulesMetaJSONObject, Constants.IS_VIEW_SUPPORTED)
        this.crmModuleApiName =
            DataParser.getStringfromJsonObject(modulesMetaJSONObject, Constants.CRM_MODULE_API_NAME)
        this.crmModuleName =
            DataParser.getStringfromJsonObject(modulesMetaJSONObject, Constants.CRM_MODULE_NAME)
        this.iconName =
            DataParser.getStringfromJsonObject(modulesMetaJSONObject, Constants.ICON_NAME)
        this.addressTypes = DataParser.getArrayListfromJsonObject(modulesMetaJSONObject, Constants.ADDRESS_TYPE)
        this.addressFields = DataParser.parseMappingData(modulesMetaJSONObject, Constants.FIELD_MAPPING)
        // Four calls share one helper: the first key chooses the section (LIST for records,
        // ROUTE_STOP for stops), and the second key chooses primary or secondary fields.
        this.recordsPrimaryFieldsArrayList = DataParser.getFieldApiNameListFromModulesJson(modulesMetaJSONObject,
            Constants.LIST, Constants.PRIMARY_FIELDS
        )
        this.recordsSecondaryFieldsArrayList = DataParser.getFieldApiNameListFromModulesJson(
            modulesMetaJSONObject,
            Constants.LIST, Constants.SECONDARY_FIELDS
        )
        this.stopsPrimaryFieldsArrayList = DataParser.getFieldApiNameListFromModulesJson(
            modulesMetaJSONObject,
            Constants.ROUTE_STOP, Constants.PRIMARY_FIELDS
        )
        this.stopsSecondaryFieldsArrayList = DataParser.getFieldApiNameListFromModulesJson(modulesMetaJSONObject,
            Constants.ROUTE_STOP, Constants.SECONDARY_FIELDS
        )
        this.markerInfo = DataParser.getMarkerInfoFromModulesJson(modulesMetaJSONObject)
    }

    /**
     * Yields defaultModuleID when isDefMod holds and null otherwise, e.g. an ID of 4 gives 4 and a
     * missing ID gives null.
     */
    val defModId: Int?
        get() = if (isDefMod) this.defaultModuleID else null

    /**
     * True exactly when defaultModuleID is non-null, and checked again on every read.
     */
    val isDefMod: Boolean
        get() = this.defaultModuleID != null
}
