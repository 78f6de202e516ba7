/*
 * Mutable, serializable holder for one route's data: timing, origin, destination, waypoints,
 * owner, stop counts, planned and actual durations and distances, and their deviations. Every
 * field is nullable and starts as null. Default serialization covers all fields except infoDict,
 * which the custom writeObject and readObject carry as a JSON string.
 */
package com.zoho.riq.routes.model

import com.zoho.riq.main.model.Records
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.ArrayList
import org.json.JSONObject

class RouteObject : Serializable {

    var viewType: Int? = null
    var waypointMeta :  ArrayList<Records>? = null
    var totalDuration:Long? = null
    var moduleID  : Long? = null
    var recordSourceID  : Int? = null
    var recordID  : Long? = null
    var createdTime : String? = null
    var navigation_url : String? = null
    var startTime : String? = null
    var start_datetime : String? = null
    var end_datetime : String? = null
    var createdBy  : Long? = null

    var origin: Records? = null
    var destination: Records? = null
    var distributionID: String? = null
    var name: String? = null
    var routeOwnerName : String? = null
    var routeOwnerID : String? = null
    /**
     * Marked transient because org.json.JSONObject is not Serializable; writeObject and readObject
     * carry its contents instead.
     */
    @Transient
    var infoDict: JSONObject? = null
    var displayName: String? = null
    var routeType : String? = null
    var routeAvailable : Boolean? = null
    var startDate: String? = null
    var currency:String? = null
    var count:Int? = null
    var stopsCount:Int? = null
    var stopsCompletedVisitCount:Int? = null
    var totalDistanceText: String? = null
    var totalTravelDistanceDeviation: String? = null
    var totalTravelDistanceDeviationInt: Int? = null
    var totalVisitsDurationDeviationInt: Int? = null
    var totalTravelDurationDeviationInt: Int? = null
    var totalVisitsDurationDeviation: String? = null
    var totalTravelDurationDeviation: String? = null
    var totalTravelDurationStr: String? = null
    var totalMeetingDuration: Int? = null
    var totalMeetingDurationStr: String? = null
    var routeObjCompletionStatus: String? = null
    var routeColor: String? = null
    var precisePolyline: String? = null
    var isPhotAvailble: Boolean? = null
    var scheduledAutoEndDateTime: String? = null
    var meeting_time_type: String? = null
    var totalActualVisitsDurationText: String? = null
    var totalActualTravelDurationText: String? = null
    var totalActualTravelDistanceText: String? = null
    var integServiceMeetingId: String? = null
    var integServiceMeetingUrl: String? = null
    var ownerDetails: OwnerDetails? = null

    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        // Written after the default fields, so readObject must read it in the same position. A
        // null infoDict is written as null.
        out.writeObject(infoDict?.toString())
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // A null string leaves infoDict null. Otherwise the JSON text is parsed back into a new
        // JSONObject, and malformed text would throw here.
        infoDict = (input.readObject() as String?)?.let { JSONObject(it) }
    }
}
