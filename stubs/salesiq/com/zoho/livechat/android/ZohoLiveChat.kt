// Stand-in for the support-chat SDK's unread badge: keeps the unread count and tells the listener on the main thread when it changes; written from the app's callers.
package com.zoho.livechat.android

import android.os.Handler
import android.os.Looper

class ZohoLiveChat {

    object Notification {
        private var unreadCount = 0
        private var listener: ((Int) -> Unit)? = null

        fun getBadgeCount(): Int = unreadCount

        fun setListener(listener: (Int) -> Unit) {
            this.listener = listener
        }

        /** Sets the unread count; the listener hears of it only when it changes. */
        internal fun updateBadgeCount(count: Int) {
            if (count == unreadCount) return
            unreadCount = count
            Handler(Looper.getMainLooper()).post { listener?.invoke(count) }
        }
    }
}
