// Stand-in for Firebase Analytics, which needs a Firebase project's config and Google Play
// services: one instance that keeps the events logged, so the app's reports can be read back.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    val events = ArrayList<Pair<String, Bundle?>>()

    /**
     * Only appends to events; the real logEvent sends the event to Firebase.
     */
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    object Param {
        const val CONTENT_TYPE = "content_type"
        const val ITEM_ID = "item_id"
    }

    object Event {
        const val SELECT_CONTENT = "select_content"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
