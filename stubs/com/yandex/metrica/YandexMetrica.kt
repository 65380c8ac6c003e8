// Stand-in for Yandex AppMetrica, whose SDK refuses the placeholder API key: it keeps the key it
// is activated with and the events reported, so the app's reports can be read back.
package com.yandex.metrica

import android.app.Application
import android.content.Context

object YandexMetrica {
    var apiKey: String? = null
    val events = ArrayList<Pair<String, Map<String, Any>>>()

    fun activate(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    /**
     * Empty here; the SDK starts tracking activity lifecycles from this call.
     */
    fun enableActivityAutoTracking(application: Application) {}

    fun reportEvent(eventName: String, attributes: Map<String, Any>) {
        events.add(eventName to attributes)
    }
}
