/*
 * Reads and writes a few record-location and record-detail display settings through
 * SharedPrefUtil, using one preference key per setting. Each property getter reads the stored
 * value on every access with no caching, and each set function writes straight back under the same
 * key.
 */
package com.zoho.riq.util

object SettingsUtil {

    val adjustLocationViaMobileOnly
        get() = SharedPrefUtil.getBoolean(Constants.ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY_KEY)

    fun setAdjustLocationViaMobileOnly(value: Boolean) = SharedPrefUtil.put(Constants.ADJUST_RECORD_LOCATION_VIA_MOBILE_LOC_ONLY_KEY, value)

    val adjustRecordLocationGeoBoundRestricted
        get() = SharedPrefUtil.getBoolean(Constants.PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RESTRICTED)

    fun setAdjustRecordLocationGeoBoundRestricted(value: Boolean) = SharedPrefUtil.put(Constants.PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RESTRICTED, value)

    val adjustRecordLocationGeoBoundRadiusKM
        get() = SharedPrefUtil.getString(Constants.PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_KM)

    /**
     * A null value throws at value!! before anything is stored. The kilometre and mile radii are
     * kept as separate strings, with no conversion between them here.
     */
    fun setAdjustRecordLocationGeoBoundRadiusKM(value: String?) = SharedPrefUtil.put(Constants.PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_KM, value!!)

    val adjustRecordLocationGeoBoundRadiusMile
        get() = SharedPrefUtil.getString(Constants.PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_MILE)

    fun setAdjustRecordLocationGeoBoundRadiusMile(value: String?) = SharedPrefUtil.put(Constants.PREF_ADJUST_RECORD_LOCATION_GEO_BOUND_RADIUS_MILE, value!!)

    val showLatLonInRecordDetails
        get() = SharedPrefUtil.getBoolean(Constants.PREF_IS_LAT_LON_VIEWABLE_IN_DETAILS)

    fun setShowLatLonInRecordDetails(value: Boolean) = SharedPrefUtil.put(Constants.PREF_IS_LAT_LON_VIEWABLE_IN_DETAILS, value)

}
