package com.zoho.riq.routes.presenter

import com.zoho.riq.RouteIQApp
import com.zoho.riq.routes.model.ExportFormat
import com.zoho.riq.util.download.FileDownloadUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the exported route file to Downloads, then switches to [Dispatchers.Main]
 * to hide the download progress and report the result.
 */
suspend fun downloadExportedRoute(
    app: RouteIQApp,
    exportInfo: Pair<String, String>,
    downloadFileName: String,
    exportFormat: ExportFormat,
    presenter: RIQRoutesPresenter
) {
    // Only the second element of exportInfo is used, as the Base64 content to save. The first
    // element is ignored here.
    val result = FileDownloadUtil.downloadBase64ToDownloads(
        app,
        exportInfo.second,
        downloadFileName,
        exportFormat.mimeType
    )
    // Presenter calls update the UI, so they switch to the main thread after the file is saved.
    withContext(Dispatchers.Main) {
        presenter.hideDownloadProgress()
        presenter.onRouteDownloadFinished(app, result, exportFormat)
    }
}
