package com.zoho.riq.util

import java.util.ArrayList

/**
 * A companion object holds these, so callers read them as Constants.NAME without making an
 * instance.
 */
class Constants {
  companion object {
    val MAX_WAYPOINT_COUNT: Int
    val LAST_USED_ROUTE_TYPE_IN_PREF: String
    /**
     * These four view names are var rather than val, so any code can reassign them at runtime, and
     * every later reader sees the new value.
     */
    var TODAYS_ROUTES_VIEW_TEXT_SYS_NAME: String
    var TOMORROWS_ROUTES_VIEW_TEXT_SYS_NAME: String
    var NEXT_WEEK_ROUTES_VIEW_TEXT_SYS_NAME: String
    var UPCOMING_ROUTES_VIEW_TEXT_SYS_NAME: String
    /**
     * Being val fixes only the reference. The list contents stay mutable and shared by every
     * caller, and java.util.ArrayList does no synchronization of its own.
     */
    val PRESENT_ROUTE_SYS_NAME_VIEWSLIST: ArrayList<String>
    val RIQ_ROUTES_TOTAL_MEETING_DURATION_TEXT: String
    val RIQ_ROUTES_TOTAL_TRAVEL_DURATION_TEXT: String
    val RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DISTANCE: String
    val RIQ_ROUTES_TOTAL_ACTUAL_TRAVEL_DURATION: String
    val RIQ_ROUTES_TOTAL_ACTUAL_VISITS_DURATION: String
    val RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION: String
    val RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION: String
    val RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION: String
    val RIQ_ROUTES_TOTAL_TRAVEL_DISTANCE_DEVIATION_INT: String
    val RIQ_ROUTES_TOTAL_TRAVEL_DURATION_DEVIATION_INT: String
    val RIQ_ROUTES_TOTAL_VISITS_DURATION_DEVIATION_INT: String
    val RIQ_ROUTES_SCHEDULED_AUTO_END_DATETIME: String
    val PHONE_STRING: String
    val MOBILE: String
    val MEETING_DURATION_MINS: String
    val REC_WAYPOINT_POINTTYPE: String
    val DELAY: String
    val REC_WAYPOINT_ACTION_ADD: String
    val REC_WAYPOINT_ACTION_EDIT: String
    val REC_WAYPOINT_ACTION_DELETE: String
    val ROUTE_START_TIME_KEY: String
    val ORIGIN: String
    val DESTINATION: String
    val ROUTE_ORIGIN_EDIT: String
    val ROUTE_DESTINATION_EDIT: String
    val ROUE_ORIGIN_ADD: String
    val ROUTE_DESTINATION_ADD: String
    val PRECISE_POLYLINE: String
    val ROUTE_WAYPOINT_META: String
    val END_TIME: String
    val RIQ_VIEW_UPCOMING_ROUTES_SYSTEM_NAME: String
    val SAVED_ROUTES_LIST: String
    val ADD_RECORD_OBJECT: String
    val REC_CREATED_BY: String
    val REC_CURRENCY: String
    val REC_IS_PHOTO_AVAILABLE: String
    val DISPLAY_NAME: String
    val DISPLAY_LABEL: String
    val REC_TOTALDISTANCE: String
    val REC_TOTAL_MEETING_DURATION: String
    val REC_CREATED_TIME: String
    val FAV_PLACE_CREATED_TIME: String
    val REC_RECORD_SOURCE_ID: String
    val REC_TOTALDURATION: String
    val ROUTE_AVAILABLE: String
    val NAVIGATION_URL: String
    val STOPS_COUNT: String
    val COMPLETED_VISITS_STOPS_COUNT: String
    val MEETING_TIME_TYPE: String
    val TRAVEL_DURATION_TEXT: String
    val TRAVEL_DISTANCE_TEXT: String
    val DURATION_FIELD_KEY: String
    val DISTANCE_FIELD_KEY: String
    val FORMATTED_TEXT_FIELD_SUFFIX: String
    val META_TRAVEL_DISTANCE: String
    val ARRIVAL_STATUS_TEXT: String
    val ARRIVAL_STATUS_TYPE: String
    val META_TRAVEL_DURATION: String
    val MEETING_TYPE: String
    val WAYPOINT_POSITION: String
    val ROUTE_OWNER: String
    val ROUTE_OWNER_CAPS: String
    val CUSTOM: String
    val DURATION: String
    val TIME_FORMAT: String
    val DATE_AND_TIME_FORMAT: String
    val API_DATETIME_FORMAT: String
    val DATETIME_FORMAT: String
    val REC_DETAILS_PAGE_DAY_FORMAT: String
    val API_DATE_FORMAT: String
    val DATE_FORMAT: String
    val DAY_FORMAT: String
  }
}
