/*
 * Sets up app-wide analytics and push handling once per process, and keeps anchor as a hand-off
 * slot that the notification handler fills and MainActivity reads.
 */
package com.talnemex.astra

import android.app.Application

import com.onesignal.OneSignal
import com.yandex.metrica.YandexMetrica

class AstraApplication : Application() {
    val yandex_API_key: String = "YOUR_YANDEX_METRICA_API_KEY"

    /**
     * Empty means nothing is pending; setNewCode uses a non-empty value once and resets it to
     * empty.
     */
    var anchor: String = ""

    override fun onCreate() {
        super.onCreate()

        YandexMetrica.activate(applicationContext, yandex_API_key)

        YandexMetrica.enableActivityAutoTracking(this)

        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .setNotificationOpenedHandler(AstraNotificationOpenedHandler(this))
            .init()
    }
}
