package com.zoho.riq.main.interactor

import android.view.ViewGroup
import com.zoho.riq.main.adapter.RIQRecordDetailsViewHolder

/**
 * Record details have three lists: route iq info, info and address info. Each has its own size,
 * create and bind calls and a per-position key for localized strings. Create calls may return
 * null. showNearMeRecords needs marker id, coordinates and module id.
 */
interface RIQRecordDetailsPresenterView {
    /**
     * To get route iq details info key for localized string
     */
    fun getRouteIQInfoKey(position: Int): String

    /**
     * To get info key for localized string
     */
    fun getInfoKey(position: Int): String

    /**
     * To get address info key for localized string
     */
    fun getAddressInfoKey(position: Int): String

    // route iq info size
    /**
     * To get # of items in record detail route iq info
     */
    fun getRecordDetailsRouteIQInfoSize(): Int

    /**
     * To create view holder for record details route iq info list
     */
    fun createRecordDetailsRouteIQInfoViewHolder(parent: ViewGroup, viewType: Int): RIQRecordDetailsViewHolder

    /**
     * To bind data to view holder of  record details route IQ info adapter
     */
    fun bindRecordDetailsRouteIQInfoViewHolder(holder: RIQRecordDetailsViewHolder, position: Int)

    // info size
    /**
     * To get # of items in record detail info
     */
    fun getRecordDetailsInfoSize(): Int

    /**
     * To create view holder for record details info list
     */
    fun createRecordDetailsInfoViewHolder(parent: ViewGroup, viewType: Int): RIQRecordDetailsViewHolder

    /**
     * To bind data to view holder of  record details info
     */
    fun bindRecordDetailsInfoViewHolder(holder: RIQRecordDetailsViewHolder, position: Int)

    // address info size
    /**
     * To get # of items in record detail address info
     */
    fun getRecordDetailsAddressInfoSize(): Int

    /**
     * To create view holder for record details address info list
     */
    fun createRecordDetailsAddressInfoViewHolder(parent: ViewGroup, viewType: Int): RIQRecordDetailsViewHolder

    /**
     * To bind data to view holder for record details address info list
     */
    fun bindRecordDetailsAddressInfoViewHolder(holder: RIQRecordDetailsViewHolder, position: Int)

    /**
     * To load record detail presenter api requests
     */
    fun loadRecordDetails()

    /**
     * To load near me records for the clicked record
     */
    fun showNearMeRecords(markerID: String, lat: Double, lon: Double, moduleID: Long)
}
