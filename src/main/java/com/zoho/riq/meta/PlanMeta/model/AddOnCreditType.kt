/*
 * Names the four kinds of add-on credit, each paired with a lowercase raw string. getValue turns a
 * raw string back into a constant, while the parcel code uses the constant's name instead.
 */
package com.zoho.riq.meta.PlanMeta.model

enum class AddOnCreditType(val rawValue: String) {
    ADDRESS_CREDITS("address_credits"),    // No I18N
    ROUTE_CREDITS("route_credits"),        // No I18N
    USER_CREDITS("users"),           // No I18N
    TRACKER_CREDITS("tracker");            // No I18N

    companion object {
        /**
         * Matching is exact and case-sensitive, so "users" gives USER_CREDITS, while null or any
         * other string gives null.
         */
        fun getValue(typeString: String?): AddOnCreditType? {
            if(typeString == ADDRESS_CREDITS.rawValue) {
                return ADDRESS_CREDITS
            }
            if(typeString == ROUTE_CREDITS.rawValue) {
                return ROUTE_CREDITS
            }
            if(typeString == USER_CREDITS.rawValue) {
                return USER_CREDITS
            }
            if (typeString == TRACKER_CREDITS.rawValue) {
                return TRACKER_CREDITS
            }
            return null
        }
    }

}
