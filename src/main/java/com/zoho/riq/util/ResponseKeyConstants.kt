/*
 * Holds fixed string keys, such as lat, lon and place_id, for reading fields out of response data.
 */
package com.zoho.riq.util

object ResponseKeyConstants {

    val LABEL = "label"

    val LAT = "lat"

    val LON = "lon"

    val ADDRESS = "address"

    val PLACE_ID = "place_id"

    val NAME = "name"
    val RESULT = "result"

}
