package com.zoho.riq.util.download

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zoho.riq.R
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import java.util.concurrent.atomic.AtomicInteger

/**
 * Posts the "file saved" notification once a download has been saved. Tapping the body or the
 * open action opens the file, the share action shares it with another application.
 */
internal object DownloadNotificationUtil {

    private const val TAG            = "DownloadNotificationUtil"
    private const val CHANNEL_ID     = "riq_downloads"
    private const val NOTIFICATION_ID_BASE  = 4700
    private const val NOTIFICATION_ID_RANGE = 100_000
    private const val REQUEST_CODES_PER_NOTIFICATION = 3
    // Notification ids start from a timestamp based value.
    private val nextNotificationId = AtomicInteger(
        NOTIFICATION_ID_BASE + (System.currentTimeMillis() % NOTIFICATION_ID_RANGE).toInt()
    )

    /**
     * Posts the notification and returns true when it went out successfully.
     */
    fun showDownloadCompleteNotification(
        context  : Context,
        uri      : Uri,
        fileName : String,
        mimeType : String
    ): Boolean {
        val applicationContext = context.applicationContext
        if (!canPostNotifications(applicationContext)) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW,
                "<--- $TAG - download finished but notifications are not permitted --->"
            )
            return false
        }
        // Any failure while building or posting is logged and reported as false instead of
        // reaching the caller.
        return try {
            // Runs before notify because a notification posted to a missing channel is dropped on
            // Android 8 and later.
            createChannel(applicationContext)
            // getAndIncrement gives each call its own id, even with concurrent callers. Each
            // download therefore gets a separate notification instead of replacing the previous
            // one. The first id lies in 4700..104699; a clock ending in 12345 ms starts at 17045.
            val notificationId = nextNotificationId.getAndIncrement()
            // A range of request codes is reserved per notification id so that the pending
            // intents of different notifications never collide.
            val baseRequestCode = notificationId * REQUEST_CODES_PER_NOTIFICATION
            // Id 17045 gives request code 51135 for open and 51136 for share.
            val openPendingIntent  = getActivityPendingIntent(
                context     = applicationContext,
                requestCode = baseRequestCode,
                intent      = buildOpenIntent(applicationContext, uri, fileName, mimeType)
            )
            val sharePendingIntent = getActivityPendingIntent(
                context     = applicationContext,
                requestCode = baseRequestCode + 1,
                intent      = buildShareIntent(uri, fileName, mimeType)
            )
            val strings = RIQStringsConstants.instance
            // Auto cancel clears the notification when its body is tapped. The action buttons do
            // not clear it.
            val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.rq_download_done_icon)
                .setContentTitle(fileName)
                .setContentText(null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(true)
                .setContentIntent(openPendingIntent)
                .addAction(0, strings.OPEN,  openPendingIntent)
                .addAction(0, strings.SHARE, sharePendingIntent)
                .build()
            NotificationManagerCompat
                .from(applicationContext)
                .notify(notificationId, notification)
            true
        } catch (exception: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG - exception while posting the download notification - ${exception.message} --->"
            )
            false
        }
    }

    /**
     * POST_NOTIFICATIONS only exists from Android 13, on older versions showing a notification
     * never needs extra permission, the user toggle is the only thing that matters there.
     */
    private fun canPostNotifications(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            if (!granted) {
                return false
            }
        }
        // On Android 13 and later the permission and the user toggle must both allow
        // notifications.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun createChannel(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return
        // An existing channel is left as it is, so changed name or description strings never reach
        // a channel that was already created.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) != null) {
            return
        }
        // IMPORTANCE_LOW so that completing a download does not buzz the device.
        val channel = NotificationChannel(
            CHANNEL_ID,
            RIQStringsConstants.instance.DOWNLOAD_ROUTE,
            NotificationManager.IMPORTANCE_LOW
        )
        channel.description = RIQStringsConstants.instance.DOWNLOAD_NOTIFICATION_CHANNEL_DESC
        channel.setShowBadge(false)
        channel.enableVibration(false)
        channel.setSound(null, null)
        notificationManager.createNotificationChannel(channel)
    }

    private fun buildOpenIntent(
        context  : Context,
        uri      : Uri,
        fileName : String,
        mimeType : String
    ): Intent {
        val openIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        // Also false when resolving throws, so any lookup failure falls back to the chooser.
        if (canBeHandled(context, openIntent)) {
            return openIntent
        }
        // Nothing on the device handles this mime type, fall back to the system chooser so
        // that the user still gets a sheet of applications rather than nothing at all.
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - no app handles $mimeType, the open action falls back to a chooser --->"
        )
        // The chooser is what gets started from the notification outside an activity, so it needs
        // NEW_TASK and carries the read grant itself.
        return Intent.createChooser(openIntent, fileName).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }

    private fun buildShareIntent(
        uri      : Uri,
        fileName : String,
        mimeType : String
    ): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // Both extras, so that every target reads the file name back whichever one it
            // looks at.
            putExtra(Intent.EXTRA_SUBJECT, fileName)
            putExtra(Intent.EXTRA_TITLE, fileName)
            // No NEW_TASK here because the chooser, not this intent, is the one launched from the
            // notification.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return Intent.createChooser(shareIntent, fileName).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }

    private fun canBeHandled(context: Context, intent: Intent): Boolean {
        return try {
            // MATCH_DEFAULT_ONLY limits the check to activities that startActivity would actually
            // reach.
            context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
        } catch (exception: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG - exception while resolving the open intent - ${exception.message} --->"
            )
            false
        }
    }

    /**
     * The chooser intents differ only in their extras, which PendingIntent matching ignores. With
     * a shared request code, FLAG_UPDATE_CURRENT would point older notifications at the newest
     * file. FLAG_IMMUTABLE is required from Android 12.
     */
    private fun getActivityPendingIntent(context: Context, requestCode: Int, intent: Intent): PendingIntent {
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
