// Stand-in for the support-chat SDK: keeps the visitor, shows a plain chat screen of its own over the current activity, and forgets the visitor on sign-out; written from the app's callers.
package com.zoho.salesiqembed

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.listeners.UnRegisterListener
import java.lang.ref.WeakReference

object ZohoSalesIQ {

    var application: Application? = null
        private set
    var appKey: String? = null
        private set
    var accessKey: String? = null
        private set
    var themeRes = 0
        private set
    var themeFollowsOS = true
        private set
    /** The chat screen now shown, if any. */
    var chatScreen: Dialog? = null
        private set

    private var resumedActivity: WeakReference<Activity>? = null

    object Visitor {
        var visitorName: String? = null
            private set
        var visitorEmail: String? = null
            private set

        fun setName(name: String?) {
            visitorName = name
        }

        fun setEmail(email: String?) {
            visitorEmail = email
        }
    }

    /** Keeps the keys and follows which activity is in front, so present() has a window to show on. */
    fun init(application: Application, appKey: String, accessKey: String) {
        this.application = application
        this.appKey = appKey
        this.accessKey = accessKey
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumedActivity = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (resumedActivity?.get() === activity) resumedActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun setTheme(themeRes: Int) {
        this.themeRes = themeRes
    }

    fun syncThemeWithOS(sync: Boolean) {
        themeFollowsOS = sync
    }

    /**
     * Shows the chat screen over the activity in front: who is chatting, and a close button.
     * Opening it reads the unread messages, so the badge goes to 0.
     */
    fun present() {
        val activity = resumedActivity?.get() ?: return
        val screen = Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        content.addView(TextView(activity).apply {
            text = "Support chat"
            textSize = 20f
        })
        content.addView(TextView(activity).apply {
            text = listOfNotNull(Visitor.visitorName, Visitor.visitorEmail).joinToString(" · ")
        })
        content.addView(TextView(activity).apply {
            text = "No messages yet."
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
        })
        content.addView(Button(activity).apply {
            text = "Close"
            setOnClickListener { screen.dismiss() }
        })
        screen.setContentView(content)
        screen.setOnDismissListener { if (chatScreen === screen) chatScreen = null }
        chatScreen = screen
        screen.show()
        ZohoLiveChat.Notification.updateBadgeCount(0)
    }

    /** Forgets the visitor and its unread count, then answers on the main thread. */
    fun unregisterVisitor(context: Context, listener: UnRegisterListener) {
        Visitor.setName(null)
        Visitor.setEmail(null)
        ZohoLiveChat.Notification.updateBadgeCount(0)
        chatScreen?.dismiss()
        Handler(Looper.getMainLooper()).post { listener.onSuccess() }
    }
}
