package com.zoho.riq.main.interactor

/**
 * LinkedHashMap keeps fields in insertion order for the adapter.
 */
interface RIQRecordDetailsView {
    /**
     * To get viewable fields and setup adapter
     *
     * @param recordInfoHashmap - record info map
     */
    fun getViewableFieldsAndSetupAdapter(recordInfoHashmap: LinkedHashMap<String, String>)
}
