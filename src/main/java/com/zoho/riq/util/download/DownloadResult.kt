package com.zoho.riq.util.download

import android.net.Uri

/**
 * Result of a file download.
 */
sealed class DownloadResult {
    /**
     * [uri] points to the saved file.
     */
    data class Success(
        val uri      : Uri,
        val fileName : String,
        val mimeType : String
    ) : DownloadResult()
    /**
     * The user-facing text for a failure comes from reason.message.
     */
    data class Failure(val reason: FailureReason) : DownloadResult()
}
