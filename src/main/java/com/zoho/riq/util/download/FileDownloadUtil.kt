package com.zoho.riq.util.download

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.zoho.riq.util.RouteIQLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Single place to push a file into the device's Downloads folder where users can find it.
 *
 * From Android 10 onwards the file is written into the public Downloads collection through
 * MediaStore. Below that, the file is written into the public Downloads directory directly,
 * which needs the storage permission; without it the attempt fails with the permission
 * reason kept on the result.
 *
 * A clashing name is never overwritten: the saved name may differ from the one given, and
 * the name actually kept is reported on the result.
 *
 * The caller supplies the mime type, so the same path covers any kind of file. Empty content
 * fails up front, so no empty file is created.
 *
 * On success the result carries a content uri for the saved file: the MediaStore entry on
 * Android 10 and up, and a FileProvider uri on older versions.
 */
object FileDownloadUtil {

    private const val TAG = "FileDownloadUtil" // No I18n

    // FileProvider authority used for the downloads handed out on Android below 10.
    private const val DOWNLOAD_PROVIDER_AUTHORITY = "com.zoho.riq.downloadprovider" // No I18n

    // How far past a clash the explicit-path save walks for a free name before settling for
    // a time-stamped one.
    private const val MAX_NAME_ATTEMPTS = 100

    /**
     * The runtime permissions the save still needs that have not been granted yet. Storage
     * is asked for only on Android below 10, where the Downloads save goes through the
     * plain directory path; notifications only on Android 13 and up.
     */
    fun getMissingDownloadPermissions(context: Context): Array<String> {
        val missing = mutableListOf<String>()
        if (isStoragePermissionRequired() && !hasStoragePermission(context)) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        // Empty when everything needed is already granted, for example on Android 10 to 12, where
        // neither permission is asked for.
        return missing.toTypedArray()
    }

    /**
     * Whether saved downloads go through the plain Downloads path that runtime storage
     * access guards, which is only below Android 10.
     */
    fun isStoragePermissionRequired(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    /**
     * Whether storage access is currently granted, automatically satisfied on Android 10
     * and up where the Downloads collection is written instead.
     */
    fun hasStoragePermission(context: Context): Boolean {
        if (!isStoragePermissionRequired()) return true
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Decodes the base64 content and saves it into the device's Downloads folder. A
     * convenience for callers holding the file as a base64 string instead of raw bytes.
     */
    fun downloadBase64ToDownloads(
        context: Context,
        base64String: String,
        fileName: String,
        mimeType: String
    ): DownloadResult {
        // Undecodable input is also reported as EMPTY_CONTENT, not as a separate reason.
        val fileData = decodeBase64(base64String)
            ?: return DownloadResult.Failure(FailureReason.EMPTY_CONTENT)
        return downloadToDownloads(context, fileData, fileName, mimeType)
    }

    /**
     * Saves the raw content bytes into the device's Downloads folder under the given name
     * and mime type, and reports where it landed.
     */
    fun downloadToDownloads(
        context: Context,
        fileData: ByteArray,
        fileName: String,
        mimeType: String
    ): DownloadResult {
        // This check comes before the version branch, so neither path creates a MediaStore entry
        // or a file for empty content.
        if (fileData.isEmpty()) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - nothing to download, file content is empty --->")
            return DownloadResult.Failure(FailureReason.EMPTY_CONTENT)
        }

        val appContext = context.applicationContext
        // Splits on the same version boundary as isStoragePermissionRequired, so only the
        // directory path ever checks storage permission.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveThroughMediaStore(appContext, fileData, fileName, mimeType)
        } else {
            saveIntoDownloadsDirectory(appContext, fileData, fileName, mimeType)
        }
    }

    /**
     * Turns the base64 content back into bytes. Empty input, undecodable input, or content
     * that decodes to nothing yields null.
     */
    private fun decodeBase64(base64String: String): ByteArray? {
        if (base64String.isEmpty()) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - empty file content to download --->")
            return null
        }
        return try {
            // Malformed base64 makes decode throw IllegalArgumentException, which is caught below
            // and turned into null.
            val decoded = Base64.decode(base64String, Base64.DEFAULT)
            if (decoded == null || decoded.isEmpty()) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - decoded file content is empty --->")
                null
            } else {
                decoded
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - exception while decoding file content - ${e.message} --->")
            null
        }
    }

    /**
     * Places the content into the public Downloads collection through MediaStore, which marks
     * the pending entry while writing so no other app sees a half-written file, then reads
     * the name actually kept back for the result.
     */
    private fun saveThroughMediaStore(
        context: Context,
        fileData: ByteArray,
        fileName: String,
        mimeType: String
    ): DownloadResult {
        val resolver = context.contentResolver

        val details = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        val uri = try {
            // Both a thrown exception and a null uri end up as DOWNLOADS_UNAVAILABLE.
            resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, details)
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - exception while creating a Downloads entry - ${e.message} --->")
            null
        }

        if (uri == null) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - Downloads is unavailable, MediaStore gave no entry --->")
            return DownloadResult.Failure(FailureReason.DOWNLOADS_UNAVAILABLE)
        }

        try {
            // If no stream is returned, an exception is thrown so the catch below removes the
            // pending entry. The use block closes the stream before IS_PENDING is cleared, so the
            // entry only becomes visible once the bytes are flushed.
            resolver.openOutputStream(uri)?.use { it.write(fileData) }
                ?: throw IOException("No output stream for the Downloads entry") // No I18n

            // Clearing the pending flag is what makes the file visible to everyone else.
            details.clear()
            details.put(MediaStore.MediaColumns.IS_PENDING, 0)
            // The ContentValues were cleared just above, so this update sends only IS_PENDING and
            // leaves the name, type and path as inserted.
            resolver.update(uri, details, null, null)

            // If the lookup fails or finds no row, the requested name is reported, which may
            // differ from the one MediaStore kept.
            val savedName = queryDisplayName(context, uri) ?: fileName
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<--- FileDownloadUtil - download saved to Downloads as $savedName --->")
            return DownloadResult.Success(uri, savedName, mimeType)
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - exception while writing the download - ${e.message} --->")
            // Drop the pending entry so a half-written file never lingers.
            try {
                // A failed delete is only logged. The result is WRITE_FAILED either way.
                resolver.delete(uri, null, null)
            } catch (deleteException: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - exception while dropping the pending entry - ${deleteException.message} --->")
            }
            return DownloadResult.Failure(FailureReason.WRITE_FAILED)
        }
    }

    /**
     * Reads back the name MediaStore actually kept, since it can differ from the one given
     * once the provider resolves any collision in the collection.
     */
    private fun queryDisplayName(context: Context, uri: Uri): String? {
        return try {
            // A null cursor falls through to null, the same as an empty one.
            context.contentResolver.query(
                uri,
                arrayOf(MediaStore.MediaColumns.DISPLAY_NAME),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - exception while reading the saved name - ${e.message} --->")
            null
        }
    }

    /**
     * The pre-Android 10 path writes into the public Downloads directory itself once the
     * storage permission is granted, and scans the file in afterwards for it to show up in
     * other apps. It never overwrites: a clashing name gets a number stamped before the
     * extension, and once the numbers run out a time-derived one is used.
     */
    private fun saveIntoDownloadsDirectory(
        context: Context,
        fileData: ByteArray,
        fileName: String,
        mimeType: String
    ): DownloadResult {
        // Checked again here because callers may skip getMissingDownloadPermissions; a denied
        // permission fails before any file is created.
        if (!hasStoragePermission(context)) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - download needs storage permission on this android version --->")
            return DownloadResult.Failure(FailureReason.PERMISSION_MISSING)
        }

        // Checked before the Downloads folder is resolved, so an unmounted card reports
        // DOWNLOADS_UNAVAILABLE rather than failing later on write.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - external storage is not mounted - ${Environment.getExternalStorageState()} --->")
            return DownloadResult.Failure(FailureReason.DOWNLOADS_UNAVAILABLE)
        }

        val downloadsDir = try {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - exception while resolving the Downloads folder - ${e.message} --->")
            null
        }
        // The folder is created when it does not exist yet.
        if (downloadsDir == null || (!downloadsDir.exists() && !downloadsDir.mkdirs())) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - Downloads folder is unavailable, it could not be resolved or created --->")
            return DownloadResult.Failure(FailureReason.DOWNLOADS_UNAVAILABLE)
        }
        // A folder the app cannot write into is reported as unavailable.
        if (!downloadsDir.isDirectory || !downloadsDir.canWrite()) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - Downloads folder is not writable --->")
            return DownloadResult.Failure(FailureReason.DOWNLOADS_UNAVAILABLE)
        }

        // The name is chosen before the write, so the file written may not carry the requested
        // name.
        val file = getNonClashingFile(downloadsDir, fileName)
        try {
            FileOutputStream(file).use { it.write(fileData) }

            // Scan the new file so it shows up in other apps.
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                arrayOf(mimeType),
                null
            )

            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<--- FileDownloadUtil - download saved to Downloads as ${file.name} --->")
            // If the path is not covered by this provider's configuration, getUriForFile throws,
            // so a file that was fully written is still deleted below and the save reports
            // WRITE_FAILED.
            val shareableUri = FileProvider.getUriForFile(context, DOWNLOAD_PROVIDER_AUTHORITY, file)
            return DownloadResult.Success(shareableUri, file.name, mimeType)
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- FileDownloadUtil - exception while writing the download - ${e.message} --->")
        }
        // Whatever got written on a failed write is dropped so no partial file lingers.
        file.delete()
        return DownloadResult.Failure(FailureReason.WRITE_FAILED)
    }

    /**
     * Picks a name in the folder that is free at this moment, stamping a number on before
     * the extension. The walk is bounded, after which a name stamped with the current time
     * is handed back.
     */
    private fun getNonClashingFile(directory: File, fileName: String): File {
        val first = File(directory, fileName)
        if (!first.exists()) return first

        // Splits at the last dot only: "archive.tar.gz" becomes "archive.tar" and "gz", so a clash
        // gives "archive.tar(1).gz". A name with no dot keeps its whole text as the base and gets
        // no extension, as in "notes(1)".
        val baseName = fileName.substringBeforeLast('.', fileName)
        val extension = fileName.substringAfterLast('.', "")
        val extensionPart = if (extension.isEmpty()) "" else ".$extension" // No I18n

        // Tries the suffixes (1) through (99); for example, with "report.pdf" and "report(1).pdf"
        // both taken, "report(2).pdf" is returned.
        for (index in 1 until MAX_NAME_ATTEMPTS) {
            val candidate = File(directory, "$baseName($index)$extensionPart") // No I18n
            if (!candidate.exists()) return candidate
        }

        // Reached only when all 99 numbered names exist. The millisecond clock value takes the
        // number's place, and this name is returned without an existence check.
        return File(directory, "$baseName(${System.currentTimeMillis()})$extensionPart")
    }
}
