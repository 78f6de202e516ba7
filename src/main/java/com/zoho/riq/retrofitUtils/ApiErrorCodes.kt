/*
 * Holds an API error's code, status and description, with a factory for a fallback value.
 */
package com.zoho.riq.retrofitUtils

class ApiErrorCodes(val code: Int, val status: String, val description: String) {

    override fun toString(): String {
        // Leaves out the description, so default() prints as "0 : UNKNOWN".
        return "$code : $status"
    }

    companion object {
        fun default(): ApiErrorCodes {
            return ApiErrorCodes(0, "UNKNOWN", "No description available")
        }
    }

}
