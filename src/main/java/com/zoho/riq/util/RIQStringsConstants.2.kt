package com.zoho.riq.util

// User-facing message and label strings for check-in, visit outcome, record,
// route and alert flows.
class RIQStringsConstants {
 /**
  * Every property reads its entry from stringsList when an instance is constructed, in declaration
  * order. The !! throws a NullPointerException at the first key that is absent or maps to null, so
  * the whole object fails to build. All keys must already be in stringsList before this class is
  * instantiated.
  */
 var ORIGIN_CHECKIN_BEFORE_START_MESSAGE =
  stringsList["ORIGIN_CHECKIN_BEFORE_START_MESSAGE"]!!

 /**
  * Each property keeps the value read at construction. A later change to stringsList does not
  * reach an existing instance unless the property is reassigned or a new instance is built.
  */
 var DESTINATION_CHECKIN_BEFORE_START_MESSAGE =
  stringsList["DESTINATION_CHECKIN_BEFORE_START_MESSAGE"]!!

 var DESTINATION_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE =
  stringsList["DESTINATION_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE"]!!

 var STOP_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE =
  stringsList["STOP_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE"]!!

 /**
  * These are var, so any holder of an instance can overwrite a label at runtime. The overwrite
  * affects only that instance, not stringsList or other instances.
  */
 var CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY =
  stringsList["CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY"]!!

 var ORIGIN_NOT_CHECKED_OUT_ALERT_MESSAGE =
  stringsList["ORIGIN_NOT_CHECKED_OUT_ALERT_MESSAGE"]!!

 var CHECK_IN_STOP = stringsList["CHECK_IN_STOP"]!!

 var START_CHECKIN_NOT_ALLOWED_AFTER_STOP_CHECKIN =
  stringsList["START_CHECKIN_NOT_ALLOWED_AFTER_STOP_CHECKIN"]!!

 var CHECK_IN_AT = stringsList["CHECK_IN_AT"]!!

 var END_POINT = stringsList["END_POINT"]!!

 var DESTINATION_CHECKIN_WITHOUT_ORIGIN_CHECKIN_CONFIRM_MESSAGE =
  stringsList["DESTINATION_CHECKIN_WITHOUT_ORIGIN_CHECKIN_CONFIRM_MESSAGE"]!!

 var DESTINATION_CHECKIN_CONFIRM_MESSAGE =
  stringsList["DESTINATION_CHECKIN_CONFIRM_MESSAGE"]!!

 var COLOR_VIEW = stringsList["COLOR_VIEW"]!!

 var COLOR_VIEWS_TITLE_TEXT = stringsList["COLOR_VIEWS_TITLE_TEXT"]!!

 var NO_COLOR_VIEW_TEXT = stringsList["NO_COLOR_VIEW_TEXT"]!!

 var AFTER = stringsList["AFTER"]!!

 var BEFORE = stringsList["BEFORE"]!!

 var IN_THE_LAST = stringsList["IN_THE_LAST"]!!

 var IN_THE_NEXT = stringsList["IN_THE_NEXT"]!!

 /**
  * The quoted key must match the key stored in stringsList letter for letter, as written here.
  * Renaming the property is harmless, but editing the quoted text breaks the lookup and
  * construction then throws.
  */
 var HOUR_SINLGE = stringsList["HOUR_SINLGE"]!!

 /**
  * The key is matched exactly as spelled, the same as for HOUR_SINLGE.
  */
 var MIN_SINLGE = stringsList["MIN_SINLGE"]!!

 var DAYS = stringsList["DAYS"]!!

 var HOURS = stringsList["HOURS"]!!

 var MINS = stringsList["MINS"]!!

 var NON_MAPPABLE = stringsList["NON_MAPPABLE"]!!

 var REASON = stringsList["REASON"]!!

 var ACTION = stringsList["ACTION"]!!

 var EMPTY_ADDRESS = stringsList["EMPTY_ADDRESS"]!!

 var INVALID_ADDRESS = stringsList["INVALID_ADDRESS"]!!

 var ADDRESS_CONVERSION_NOT_STARTED = stringsList["ADDRESS_CONVERSION_NOT_STARTED"]!!

 var ADDRESS_CONVERSION_FAILED = stringsList["ADDRESS_CONVERSION_FAILED"]!!

 var ADDRESS_CONVERSION_PAUSED = stringsList["ADDRESS_CONVERSION_PAUSED"]!!

 var ON_DEMAND_ADDRESS_CONVERSION = stringsList["ON_DEMAND_ADDRESS_CONVERSION"]!!

 var RECORD_CREDITS_EXHAUSTED = stringsList["RECORD_CREDITS_EXHAUSTED"]!!

 var ADDRESS_CREDITS_EXHAUSTED = stringsList["ADDRESS_CREDITS_EXHAUSTED"]!!

 var WAIT_TILL_IT_COMPLETES = stringsList["WAIT_TILL_IT_COMPLETES"]!!

 var WAIT_FOR_ROUTEIQ_TO_TRY_AGAIN = stringsList["WAIT_FOR_ROUTEIQ_TO_TRY_AGAIN"]!!

 var BUY_RECORD_CREDITS = stringsList["BUY_RECORD_CREDITS"]!!

 var CHOOSE_ON_MAP_SUPPORTED_FOR_ADDRESS_COORDINATES = stringsList["CHOOSE_ON_MAP_SUPPORTED_FOR_ADDRESS_COORDINATES"]!!

 var NON_INTEGRATED_RECORD = stringsList["NON_INTEGRATED_RECORD"]!!

 var NON_INTEGRATED_RECORDS = stringsList["NON_INTEGRATED_RECORDS"]!!

 var INTEGRATED_RECORDS = stringsList["INTEGRATED_RECORDS"]!!

 var NON_INTEGRATED_RECORDS_CANNOT_BE_ADDED_TO_ROUTES = stringsList["NON_INTEGRATED_RECORDS_CANNOT_BE_ADDED_TO_ROUTES"]!!

 var RECORDS_NOT_SYNCED = stringsList["RECORDS_NOT_SYNCED"]!!

 var RECORDS_NOT_SYNCED_OR_NOT_PART_OF_INTEGRATED_VIEWS = stringsList["RECORDS_NOT_SYNCED_OR_NOT_PART_OF_INTEGRATED_VIEWS"]!!

 var RECORD_NOT_PART_OF_INTEGRATED_VIEWS = stringsList["RECORD_NOT_PART_OF_INTEGRATED_VIEWS"]!!

 var RECORD_SYNC_FAILED_OR_IN_QUEUE = stringsList["RECORD_SYNC_FAILED_OR_IN_QUEUE"]!!

 var NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS = stringsList["NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS"]!!

 var FEATURE_NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS = stringsList["FEATURE_NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS"]!!

 var OWNER = stringsList["OWNER"]!!

 var ROUTE_OWNER = stringsList["ROUTE_OWNER"]!!

 var FILTER_BY_ROUTE_OWNER = stringsList["FILTER_BY_ROUTE_OWNER"]!!

 var ROUTEIQ_USERS = stringsList["ROUTEIQ_USERS"]!!

 var SEARCH_NOT_SUPPORTED = stringsList["SEARCH_NOT_SUPPORTED"]!!

 var OPEN_IN_INTEG_SERVICE = stringsList["OPEN_IN_INTEG_SERVICE"]!!

 var EDIT_IN_INTEG_SERVICE = stringsList["EDIT_IN_INTEG_SERVICE"]!!

 var TITLE_BIGIN = stringsList["TITLE_BIGIN"]!!

 var TITLE_ZOHO_CRM = stringsList["TITLE_ZOHO_CRM"]!!

 var TITLE_ROUTEIQ_PLANNER = stringsList["TITLE_ROUTEIQ_PLANNER"]!!

 var TITLE_BIGIN_BY_ZOHO_CRM = stringsList["TITLE_BIGIN_BY_ZOHO_CRM"]!!

 var ROUTEIQ_FOR_HOST_SERVICE = stringsList["ROUTEIQ_FOR_HOST_SERVICE"]!!

 var CREATE_RECORD = stringsList["CREATE_RECORD"]!!

 var NEARBY_RECORD = stringsList["NEARBY_RECORD"]!!

 var EXPLORE_RECORDS = stringsList["EXPLORE_RECORDS"]!!

 var RECORD_CREATION_VIA_MAPSUPPORTED_ADDRESS_COORDINATES_MODULE = stringsList["RECORD_CREATION_VIA_MAPSUPPORTED_ADDRESS_COORDINATES_MODULE"]!!

 var LONGPRESS_ACTION_DENIED_TEXT = stringsList["LONGPRESS_ACTION_DENIED_TEXT"]!!

 var LONGPRESS_ACTION_DENIED_TEXT_SELECTION = stringsList["LONGPRESS_ACTION_DENIED_TEXT_SELECTION"]!!

 var LONGPRESS_ACTION_DURING_ROUTE_CREATION = stringsList["LONGPRESS_ACTION_DURING_ROUTE_CREATION"]!!

 var TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE = stringsList["TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE"]!!

 var TAP_ACTIONS_ON_CURRENT_LOCATION_SELECTED_STATE = stringsList["TAP_ACTIONS_ON_CURRENT_LOCATION_SELECTED_STATE"]!!

 var TAP_ACTIONS_ON_CURRENT_LOCATION_DURING_ROUTE_CREATION = stringsList["TAP_ACTIONS_ON_CURRENT_LOCATION_DURING_ROUTE_CREATION"]!!

 var END_ROUTE_WARNING_DESC = stringsList["END_ROUTE_WARNING_DESC"]!!

 var ROUTE_AUTO_ENDS_AT = stringsList["ROUTE_AUTO_ENDS_AT"]!!

 var IMPORTANT_UPDATE = stringsList["IMPORTANT_UPDATE"]!!

 var ROUTE_DOESNT_AUTO_END_AFTER_LAST_CHECKOUT = stringsList["ROUTE_DOESNT_AUTO_END_AFTER_LAST_CHECKOUT"]!!

 var ROUTE_NOT_ENDED_MANUALLY_DESC = stringsList["ROUTE_NOT_ENDED_MANUALLY_DESC"]!!

 var DONT_SHOW_AGAIN = stringsList["DONT_SHOW_AGAIN"]!!

 var OKAY = stringsList["OKAY"]!!

 var FILL_VO_AND_CHECK_OUT_BEFORE_END = stringsList["FILL_VO_AND_CHECK_OUT_BEFORE_END"]!!

 var REDIRECTING_IN = stringsList["REDIRECTING_IN"]!!

 var VISIT_OUTCOME = stringsList["VISIT_OUTCOME"]!!

 var VISIT_OUTCOME_SAVE_SUCCESS = stringsList["VISIT_OUTCOME_SAVE_SUCCESS"]!!

 var VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS = stringsList["VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS"]!!

 var MANDATORY_FIELD_NOT_BE_EMPTY = stringsList["MANDATORY_FIELD_NOT_BE_EMPTY"]!!

 var ENTER_VALID_FIELD_VALUE = stringsList["ENTER_VALID_FIELD_VALUE"]!!

 var MAX_ALLOWED_CHARACTERS_LENGTH = stringsList["MAX_ALLOWED_CHARACTERS_LENGTH"]!!

 var BACK = stringsList["BACK"]!!

 var SAVE_AND_CHECKOUT = stringsList["SAVE_AND_CHECKOUT"]!!

 var VISIT_OUTCOME_REDIRECTING_COUNTDOWN =
  stringsList["VISIT_OUTCOME_REDIRECTING_COUNTDOWN"]!!

 var VISIT_OUTCOME_REDIRECT_SAVED = stringsList["VISIT_OUTCOME_REDIRECT_SAVED"]!!

 var VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT = stringsList["VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT"]!!

 var CHECK_IN_SUCCESS_VISIT_OUTCOME_REDIRECTING =
  stringsList["CHECK_IN_SUCCESS_VISIT_OUTCOME_REDIRECTING"]!!

 var VISIT_OUTCOME_SAVED_OFFLINE_IN_ZOHO_CRM =
  stringsList["VISIT_OUTCOME_SAVED_OFFLINE_IN_ZOHO_CRM"]!!

 var ADD_ANOTHER_VO_ALERT_TITLE = stringsList["ADD_ANOTHER_VO_ALERT_TITLE"]!!

 var ADD_ANOTHER_VO_ALERT_DESC = stringsList["ADD_ANOTHER_VO_ALERT_DESC"]!!

 var ADD_ANOTHER_VO_ALERT_YES = stringsList["ADD_ANOTHER_VO_ALERT_YES"]!!

 var VO_AFTER_CHECK_IN = stringsList["VO_AFTER_CHECK_IN"]!!

 var VO_BEFORE_CHECK_OUT = stringsList["VO_BEFORE_CHECK_OUT"]!!

 var VO_FOR_SKIPPED = stringsList["VO_FOR_SKIPPED"]!!

 var VO_URL_EMPTY = stringsList["VO_URL_EMPTY"]!!

 /**
  * The key is matched exactly as spelled, with three P's. Changing it makes the lookup return null
  * and the constructor throw.
  */
 var VO_NOT_SUPPPORTED_FOR_ADDRESS_STOPS =
  stringsList["VO_NOT_SUPPPORTED_FOR_ADDRESS_STOPS"]!!

 var ZOHO_CRM = stringsList["ZOHO_CRM"]!!

 var FORCE_CHECKOUT = stringsList["FORCE_CHECKOUT"]!!

 var FORCE_CHECKOUT_ALERT_ADMIN_DESC = stringsList["FORCE_CHECKOUT_ALERT_ADMIN_DESC"]!!

 var CHECKOUT_SUCCESS = stringsList["CHECKOUT_SUCCESS"]!!

 var FORCE_CHECKOUT_ALERT_DESC = stringsList["FORCE_CHECKOUT_ALERT_DESC"]!!

 var FORCE_CHECKOUT_SUCCESS = stringsList["FORCE_CHECKOUT_SUCCESS"]!!

 /**
  * A new label needs its key added to stringsList as well as here. Without it, every construction
  * of this class throws, not just the screens that use the new label.
  */
 var MAP_NOT_SUPPORTED = stringsList["MAP_NOT_SUPPORTED"]!!

}
