/*
 * Lists the ways a download can fail; the message getter maps each one to a localized text from
 * RIQStringsConstants, looked up on every access rather than stored.
 */
package com.zoho.riq.util.download

import com.zoho.riq.util.RIQStringsConstants

/**
 * Captures the reason a download failed.
 * */
enum class FailureReason {
    EMPTY_CONTENT,
    PERMISSION_MISSING,
    DOWNLOADS_UNAVAILABLE,
    WRITE_FAILED;

    /**
     * Localized string describing this failure.
     * */
    val message: String
        get() = when (this) {
            // EMPTY_CONTENT has no text of its own and shows the generic error message.
            EMPTY_CONTENT          -> RIQStringsConstants.instance.ERROR_OCCURED
            PERMISSION_MISSING     -> RIQStringsConstants.instance.STORAGE_PERMISSION_MSG
            DOWNLOADS_UNAVAILABLE  -> RIQStringsConstants.instance.DOWNLOADS_FOLDER_UNAVAILABLE
            WRITE_FAILED           -> RIQStringsConstants.instance.DOWNLOAD_FAILED
        }
}
