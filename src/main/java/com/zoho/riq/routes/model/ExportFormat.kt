package com.zoho.riq.routes.model

import com.zoho.riq.R
import com.zoho.riq.util.RIQStringsConstants

enum class ExportFormat(
    /** internal backend-facing action type identifying the export file type. */
    val apiActionType: String,
    /** MIME type of the exported file */
    val mimeType: String,
    val fileExtension: String,
    /** Menu item id associated with the export format */
    val menuItemId: Int
) {
    PDF("export_route", "application/pdf", "pdf", R.string.menu_export_route_pdf),
    CSV("export_route_csv", "text/csv", "csv", R.string.menu_export_route_csv);

    /** Localized label of the export format. */
    val title: String
        get() = when (this) {
            PDF -> RIQStringsConstants.instance.EXPORT_AS_PDF
            CSV -> RIQStringsConstants.instance.EXPORT_AS_CSV
        }

    /**
     * Appends the extension only if it is missing, ignoring case: "Route.PDF" stays as is, "Route"
     * becomes "Route.pdf".
     */
    fun getFileNameWithExtension(fileName: String): String {
        return if (fileName.endsWith(".$fileExtension", ignoreCase = true)) fileName else "$fileName.$fileExtension"
    }

    companion object {
        /**
         * A null or unknown action type falls back to PDF, so this never returns null.
         */
        fun getFormatFor(apiActionType: String?): ExportFormat =
            entries.firstOrNull { it.apiActionType == apiActionType } ?: PDF

        /**
         * Unlike getFormatFor, this returns null when no format has the menu id.
         */
        fun getFormatForMenuItem(menuItemId: Int?): ExportFormat? =
            entries.firstOrNull { it.menuItemId == menuItemId }

    }
}
