/*
 * Turns a tapped push notification into an in-app event: it stores the payload's item value on the
 * application and broadcasts it locally as ACTION_ATTACH_DATA for MainActivity's receiver.
 */
package com.talnemex.astra

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

class AstraNotificationOpenedHandler(val app: AstraApplication) :
    OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    override fun notificationOpened(result: OSNotificationOpenResult?) {
        val data = result?.notification?.payload?.additionalData
        if (data != null) {
            // A payload without item gives an empty string, which setNewCode treats as no anchor.
            app.anchor = data.optString("item", "")
            val intent = Intent()
            intent.action = Intent.ACTION_ATTACH_DATA
            intent.putExtra("anchor", app.anchor)
            LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
        }
    }
}
