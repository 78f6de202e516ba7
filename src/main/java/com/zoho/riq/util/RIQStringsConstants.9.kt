package com.zoho.riq.util

// String properties for route, stop, download, credit and plan-expiry messages.
class RIQStringsConstants {
    /**
     * Every property is a non-null String declared var, so any holder of an instance may replace a
     * message at any time and none can be set to null. Each instance keeps its own values, so a
     * change on one object is not seen through another.
     */
    var ROUTE_DELETED: String
    var ROUTE_UPDATED: String
    var ROUTE_NAME_UPDATED: String
    var STOP_ADDED: String
    var STOP_UPDATED: String
    var DATETIME_EDIT_IN_MEETINGS: String
    var RECORD_TIMINGS_UPDATED_FOR_SCHEDULED_ROUTE: String
    var RECORD_TIMINGS_UPDATED_FOR_FLEXIBLE_ROUTE: String
    var STOP_NAME: String
    var START_POINT_NAME: String
    var END_POINT_NAME: String
    var STOP_NAME_INSTRUCTION_FOR_ADDRESS: String
    var STOP_NAME_INSTRUCTION_FOR_COORDINATES: String
    var CURRENT_LOCATION_STOP_TITLE: String
    var DROPPED_PIN_STOP_TITLE: String
    var LOCATION_ACCURACY_SUBTEXT: String
    var ADDRESS_STOP_SUBTEXT: String
    var PLACE_STOP_SUBTEXT: String
    var EXCEED_WAYPOINT_COUNT: String
    var ALLOWED_STOP_COUNT: String
    var REMOVE: String
    var PHONE_FIELD_NOT_AVAILABLE: String
    var CHECKIN_FEATURE_NOT_AVAILABLE: String
    var STOP_DELETED: String
    var ETA_CONSTANT: String
    var SELECT_ANY_ROUTE: String
    var DELAY: String
    var EARLY: String
    var ONLY_ROUTE_OWNER_CAN_PERFORM_ACTION: String
    var NO_ROUTE_TO_DOWNLOAD: String
    var DOWNLOAD_ROUTE: String
    var EXPORT_AS_PDF: String
    var EXPORT_AS_CSV: String
    var DOWNLOAD_COMPLETE: String
    var DOWNLOAD_COMPLETE_CHECK_DOWNLOADS: String
    var DOWNLOAD_FAILED: String
    var DOWNLOADS_FOLDER_UNAVAILABLE: String
    var DOWNLOAD_NOTIFICATION_CHANNEL_DESC: String
    var STORAGE_PERMISSION_MSG: String
    var OPEN: String
    var SHARE: String
    var FOR: String
    var AT: String
    var PLAN_EXPIRED_DONT_WORRY_DESC: String
    var PLAN_EXPIRED_VIEW: String
    var PROFESSIONAL_UPGRADE: String
    var RENEW: String
    var AVAILABLE_CREDITS: String
    var AVAILABLE_THRESHOLDS: String
    var ADDRESS_CREDITS: String
    var ROUTE_CREDITS: String
    var USER_CREDITS: String
    /**
     * Exhaustion messages come in prepaid and postpaid forms, each with a separate all-credits
     * variant.
     */
    var PREPAID_CREDITS_EXHAUSTED: String
    var PREPAID_ALL_CREDITS_EXHAUSTED: String
    var POSTPAID_CREDITS_EXHAUSTED: String
    var POSTPAID_ALL_CREDITS_EXHAUSTED: String
    var CONTACT_ADMIN: String
    var CONTACT_SUPPORT: String
    var VISIT_STORE_LINK: String
    var STORE: String
    var ADDRESS_CREDITS_LINK: String
    var PREPAID_CREDIT_EXHAUSTED_ADMIN: String
}
