package com.zoho.riq.main.interactor

import com.zoho.riq.main.model.Records

/**
 * recordsType is nullable; the listing is never null and starts empty before data arrives.
 */
interface RIQRecordsListFragmentView {
    // Global parameter
    var recordsType: String?
    // Data parameter
    var recordsListing: ArrayList<Records>

    /**
     * To handle notify listing changes in adapter
     *
     * @param message - passed message string
     */
    fun handleNotifyListingChange(message: String)
}
