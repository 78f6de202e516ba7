/*
 * Declares the one string value each StopStatus constant supplies.
 */
package com.zoho.riq.routes.model

sealed interface StopStatusValue {
    val value: String
}
