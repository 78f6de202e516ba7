/*
 * Holds one record as a set of mostly nullable, mutable fields that callers fill in after
 * construction, covering route stops, meetings, addresses and owner details. Eleven secondary
 * constructors each set a different starting subset of fields, and every one assigns the same
 * default colorCode as its first step. The class is Java-serializable, with addressData kept out
 * of the serialized form. toSerializableCopy builds a reduced copy whose recordInfos keeps only
 * string, number and boolean values.
 */
package com.zoho.riq.main.model

import com.zoho.riq.routes.model.OwnerDetails
import java.io.Serializable
import org.json.JSONObject

/**
 * There is no primary constructor, so all property initializers run before each constructor body,
 * including those declared below the constructors. The values a constructor assigns are therefore
 * not reset to null afterwards.
 */
class Records : Serializable {

    var OriginDestination: String? = null
    var distance_text: String? = null
    var duration: String? = null
    var distance_in_meters: Double? = null
    var meetingDefaultStartTime: String? = null
    var meetingDefaultEndTime: String? = null
    var moduleIdArrayList: ArrayList<Long>? = null
    var recordNameArrayList: ArrayList<String>? = null
    var recordIdArrayList: ArrayList<Long>? = null
    var viewType: Int? = null
    var originStartDateTime: String? = null
    var savedAddressTags: String? = null
    val email:String? = null
    val userName:String? = null
    val zuid:String? = null
    var systemName:String? = null
    var record_vendor: String? = null
    var mapsVendor: Int? = null
    var nonMappableReason: String? = null
    var position: Int? = null
    var checkin_event_id: Long? = null
    var checkinStatus: String? = null
    var routeCompletionStatus:String? = null
    var isOrigin: Boolean = false
    var isDestination: Boolean = false
    var isEmptyDestination: Boolean = false
    var colorViewsCriteriaID: String? = null
    var stopId: Long? = null
    var createdTime: String? = null
    var navigationUrl: String? = null
    var record_zipcode: String? = null
    var end_datetime: String? = null
    var start_datetime: String? = null
    var arrival_status_text: String? = null
    var arrival_status_type: String? = null
    var arrivalDatetime: String? = null
    var travel_distance_text: String? = null
    var travel_duration_text: String? = null
    var integServiceMeetingId: String? = null
    var integServiceMeetingUrl: String? = null
    /**
     * Starts at 0 rather than null, so a record whose probability is never set reads as 0.
     */
    var probability: Int? = 0
    /**
     * Non-null and starts empty, so entries can be added without a null check.
     */
    var phoneFieldHashMap: HashMap<String, String> = hashMapOf()
    var amount: Long? = null
    var currencySymbol: String? = null

    var isRouteAvailable: Boolean? = false
    var stopName: String? = null
    var closingDate: String? = null
    /**
     * Values are typed Any?, so anything can be stored here, but toSerializableCopy carries over
     * only the String, Number and Boolean entries.
     */
    var recordInfos: HashMap<String, Any?> = hashMapOf()
    var routeStopCustomizationInfoHashMap: HashMap<String, String?> = HashMap()
    var crmRecordID: Long? = null
    var state:String? = null
    var street:String? = null
    var recordSrcId:Long? = null
    var ownerDetails: OwnerDetails? = null
    var stage:String? = null
    /**
     * Because this is lateinit, reading it before assignment throws. Every constructor sets it
     * first, so no instance they build is in that state.
     */
    lateinit var colorCode: String

    /**
     * This is the only constructor that takes phone data, and here moduleId is non-null while the
     * other constructors accept a nullable one.
     */
    constructor(
            moduleId: Long,
            recordID: Long?,
            recordName: String?,
            phoneKey: String?,
            phoneValue: String?
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        this.phoneKey = phoneKey
        this.phoneValue = phoneValue
        this.recordName = recordName
        this.moduleId = moduleId
    }

    constructor(
        recordID: Long?,
        moduleId: Long?,
        recordName: String,
        lat: Double?,
        lon: Double?,
        record_address_type_id: Int?,
        defStartPointStatus: Boolean,
        defEndPointStatus: Boolean,
        fullAddress: String
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        // The !! throws a NullPointerException when moduleId is null, so this constructor needs a
        // module id even though the parameter type allows null.
        this.moduleId = moduleId!!
        this.recordName = recordName
        this.lat = lat
        this.lon = lon
        // The type id is stored as text: an id of 3 becomes "3", and a null id becomes the string
        // "null" rather than a null field.
        this.record_address_type = record_address_type_id.toString()
        this.defStartPointStatus = defStartPointStatus
        this.defEndPointStatus = defEndPointStatus
        this.address = fullAddress
    }

    constructor(
        recordID: Long?,
        recordName: String
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        this.recordName = recordName
    }

    constructor(
            recordID: Long?,
            recordName: String?,
            meeting_duration_mins: Int,
            moduleId: Long?,
            meeting_type: String?
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        this.recordName = recordName
        this.meeting_duration_mins = meeting_duration_mins
        this.moduleId = moduleId
        this.meeting_type = meeting_type
    }
    constructor(
            recordID: Long?,
            recordName: String?,
            lat: Double?,
            lon: Double?
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        this.recordName = recordName
        this.lat = lat
        this.lon = lon
    }

    constructor(
            recordID: Long?,
            recordName: String?,
            moduleId: Long?
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        this.recordName = recordName
        this.moduleId = moduleId
    }
    constructor(
        recordID: Long?,
        recordName: String?,
        moduleId: Long?,
        lat: Double?,
        lon: Double?
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        this.recordName = recordName
        this.moduleId = moduleId
        this.lat = lat
        this.lon = lon
    }

    /**
     * travel_distance is stored in travelDistance, while travel_duration keeps its own name. The
     * meeting times go to meetingStartDatetime and meetingEndDatetime.
     */
    constructor(
            recordID: Long?,
            recordName: String?,
            moduleId: Long?,
            status: String?,
            travel_distance: Int?,
            travel_duration: Int?,
            lat: Double?,
            lon: Double?,
            meeting_type: String?,
            meetingStartDateTime: String?,
            meetingEndDateTime: String?
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        this.recordName = recordName
        this.moduleId = moduleId
        this.travelDistance = travel_distance
        this.travel_duration = travel_duration
        this.status = status
        this.lat = lat
        this.lon = lon
        this.meeting_type = meeting_type
        this.meetingStartDatetime = meetingStartDateTime
        this.meetingEndDatetime = meetingEndDateTime
    }

    constructor(
            recordID: Long?,
            recordName: String?,
            moduleId: Long?,
            meetingStartTime: String?,
            meetingEndTime: String?,
            meeting_type: String?
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        this.recordName = recordName
        this.moduleId = moduleId
        this.meetingStartDatetime = meetingStartTime
        this.meetingEndDatetime = meetingEndTime
        this.meeting_type = meeting_type
    }

    constructor(
            recordID: Long?,
            recordName: String?,
            addressData: JSONObject
    ) {
        colorCode = "#2D8EFF"
        this.recordID = recordID
        this.recordName = recordName
        this.addressData = addressData
    }
    /**
     * This is the only constructor without a record id, leaving recordID and moduleId null.
     */
    constructor(recordName: String?, lat: Double?, lon: Double?) {
        colorCode = "#2D8EFF"
        this.lat = lat
        this.recordName = recordName
        this.lon = lon
    }

    var recordID: Long? = null
    var phoneKey: String? = null
    var phoneValue: String? = null
    var recordName: String? = null
    var moduleId: Long? = null
    var lat: Double? = null
    var lon: Double? = null
    var record_address_type: String? = null
    var defStartPointStatus: Boolean = false
    var defEndPointStatus: Boolean = false
    var isAddress: Boolean = false
    var address: String? = null

    var meeting_duration_mins: Int? = null
    var meeting_type: String? = null
    var travelDistance: Int? = null
    var travel_duration: Int? =  null
    var status: String? = null
    var meetingStartDatetime: String? = null
    var meetingEndDatetime: String? = null

    var placeId: String? = null

    @Transient
    var addressData: JSONObject? = null

    /**
     * Builds the copy with the five-argument constructor (id, name, module, coordinates) and then
     * copies a fixed list of fields. Everything else, such as phone fields, meeting times and
     * route flags, stays at its default, and colorCode gets the constructor's default value.
     * ownerDetails is assigned by reference, so the copy and the original share that object.
     */
    fun toSerializableCopy(): Records {
        val copy = Records(recordID, recordName, moduleId, lat, lon)
        copy.crmRecordID = crmRecordID
        copy.address = address
        copy.isAddress = isAddress
        copy.stopName = stopName
        copy.placeId = placeId
        copy.ownerDetails = ownerDetails
        copy.stage = stage
        copy.closingDate = closingDate
        copy.probability = probability
        copy.amount = amount
        copy.currencySymbol = currencySymbol

        // Only copy recordInfos that contain serializable types
        recordInfos.forEach { (k, v) ->
            when (v) {
                is String, is Number, is Boolean -> copy.recordInfos[k] = v
                else -> { /* skip non-serializable values */ }
            }
        }

        // The filter above also drops null values, since null matches none of the type checks, and
        // it drops lists and maps. For example, {"a" to "x", "b" to 5, "c" to null, "d" to
        // listOf(1)} leaves only a and b in the copy's recordInfos.
        return copy
    }
}
