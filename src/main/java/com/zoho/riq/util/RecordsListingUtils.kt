/*
 * Declares an empty class that has no members and no behavior.
 */
package com.zoho.riq.util

class RecordsListingUtils {
}
