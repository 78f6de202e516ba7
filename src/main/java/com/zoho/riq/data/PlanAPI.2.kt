package com.zoho.riq.data

/**
 * Keys read from the plan's "details" object; each one that is missing or unreadable falls back to
 * false or zero.
 */
const val IS_PREV_PAID = "is_previously_paid"
const val EXTEND_TRIAL_SUPPORTED = "extend_trial_supported"
const val TRIAL_ENABLED = "trial_enabled"
const val PLAN_REMAINING_DAYS = "plan_remaining_days"

const val PLAN_ID = "plan_id"
const val PLAN_NAME = "plan_name"
const val DETAILS = "details"
const val SUPPORTED_FEATURES = "supported_features"
const val EXPIRED = "expired"
const val PAID = "paid"
const val CONFIGURATIONS = "configurations"
const val ROUTE_CONFIGS = "route_configs"
const val POST_PAID_CONFIGS = "postpaid_configs"
const val MAX_STOPS_PER_ROUTE = "max_stops_per_route"
const val STORE_INFO = "store_info"
const val PAYMENTS_URL = "payments_url"
const val STORE_ACCESS_ALLOWED = "store_access_allowed"
const val INTEG_SERVICE_PLAN_INFO = "integ_service_plan_info"
const val ADDONS = "addons"
const val UPGRADE_OPTIONS = "upgrade_options"
const val ISPAID = "is_paid"

/**
 * Stops allowed per route when the plan configs lack max_stops_per_route or hold a value that
 * cannot be read as a whole number.
 */
const val WAYPOINT_EXCEED_COUNT_CONSTANT = 25
