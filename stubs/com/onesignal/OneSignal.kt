// Stand-in for the OneSignal push SDK, which needs an account and Google Play services: it keeps
// the opened handler that init() registers and the tags sent, so a notification can be opened.
package com.onesignal

import android.content.Context
import org.json.JSONObject

object OneSignal {
    enum class OSInFocusDisplayOption { Notification }

    interface NotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenResult?)
    }

    var notificationOpenedHandler: NotificationOpenedHandler? = null
    val tags = HashMap<String, String>()

    fun startInit(context: Context) = Builder()

    /**
     * Stores the tag locally only; the SDK sends it to OneSignal.
     */
    fun sendTag(key: String, value: String) {
        tags[key] = value
    }

    class Builder {
        private var handler: NotificationOpenedHandler? = null

        /**
         * Ignores the option, which the SDK applies.
         */
        fun inFocusDisplaying(option: OSInFocusDisplayOption) = this

        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = this

        fun setNotificationOpenedHandler(handler: NotificationOpenedHandler) = apply { this.handler = handler }

        fun init() {
            notificationOpenedHandler = handler
        }
    }
}

class OSNotificationOpenResult(val notification: OSNotification?)

class OSNotification(val payload: OSNotificationPayload?)

class OSNotificationPayload(val additionalData: JSONObject?)
