/*
 * Shows a web page for an account code and keeps that code in step with deep links, notification
 * broadcasts, barcode scans, manual edits and resume. Every path ends in setNewCode, which reports
 * analytics, tags the push subscription, saves the code under LastCode, retitles the screen and
 * reloads the fragment's web view. Notification anchors arrive either as a broadcast extra or
 * through the application's anchor field, which setNewCode uses once. Because onResume restores
 * LastCode, each resume reloads the page.
 */
package com.talnemex.astra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity
import com.google.android.gms.vision.barcode.Barcode
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal
import com.yandex.metrica.YandexMetrica

import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalLayout

class MainActivity : AppCompatActivity() {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * onActivityResult matches this to recognise the scanner's reply; any other request code goes
     * to the superclass.
     */
    private val RC_BARCODE_CAPTURE = 9001
    private val TAG = "MainActivity"
    /**
     * Prefills the edit dialog; demo is also the default when LastCode is absent.
     */
    var curCode = "demo"
    /**
     * Built by setNewCode and opened by the browser menu item.
     */
    private var curUrl = ""
    private lateinit var notificationReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // For example, a VIEW link with ?id=42 sets code 42 and saves it, so the following
        // onResume restores 42 and loads the page again.
        handleIntent(getIntent())

        // Registered for the activity's lifetime and paired with the unregistration in onDestroy.
        val filter = IntentFilter(Intent.ACTION_ATTACH_DATA)
        notificationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let { handleIntent(intent) }
            }
        }
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(notificationReceiver, filter)
    }

    override fun onDestroy() {
        // Without this the local broadcast manager would keep delivering to, and referencing, a
        // destroyed activity.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(notificationReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // The !! relies on the non-null default demo.
        val savedCode = PreferenceManager.getDefaultSharedPreferences(this).getString("LastCode", "demo")
        setNewCode(savedCode!!, "restored")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Two independent checks run on the same intent: a VIEW link sets the code from its id query
     * parameter, and an ATTACH_DATA intent keeps the saved code and passes the anchor extra on.
     */
    private fun handleIntent(intent: Intent) {
        val appLinkAction = intent.action
        val appLinkData: Uri? = intent.data
        if (Intent.ACTION_VIEW == appLinkAction && appLinkData != null) {
            // A link without id is ignored; an empty value such as ?id= is still applied.
            val id = appLinkData.getQueryParameter("id")
            if (id != null) {
                setNewCode(id, "intent")
            }
        }

        if (Intent.ACTION_ATTACH_DATA == appLinkAction) {
            val anchor = intent.getStringExtra("anchor")
            if (anchor != null) {
                val saved = PreferenceManager.getDefaultSharedPreferences(this).getString("LastCode", "demo")
                // Only the anchor changes: saved code 42 with anchor A1 yields a query of
                // id=42&show=A1.
                setNewCode(saved!!, "intent", anchor)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_scan -> {
                val intent = Intent(this, BarcodeCaptureActivity::class.java)
                intent.putExtra("AutoFocus", true)
                intent.putExtra("UseFlash", false)
                // The reply returns through onActivityResult under RC_BARCODE_CAPTURE.
                startActivityForResult(intent, RC_BARCODE_CAPTURE)
                true
            }
            R.id.action_open_in_browser -> {
                // browse's Boolean result becomes the handler's return value.
                browse(curUrl)
            }
            R.id.action_edit -> {
                val dialog = alert {
                    title = "Edit Account Number"
                    customView {
                        verticalLayout {
                            horizontalPadding = dip(10)
                            val input = editText {
                                hint = "Account Number"
                                horizontalPadding = dip(10)
                                maxLines = 1
                                inputType = InputType.TYPE_CLASS_TEXT
                                imeOptions = EditorInfo.IME_ACTION_DONE
                                // Prefilled so that pressing OK without edits re-applies the
                                // current code.
                                setText(curCode)
                                requestFocus()
                            }

                            negativeButton("Cancel") { }
                            positiveButton("OK") {
                                // Any text is accepted, including an empty one, and follows the
                                // same path as every other source.
                                setNewCode(input.text.toString(), "manual")
                            }
                        }
                    }
                }
                dialog.show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * source only labels the analytics events (restored, intent, manual or qrcode); anchor
     * defaults to empty, which means use any pending application anchor.
     */
    private fun setNewCode(code: String, source: String, anchor: String = "") {
        YandexMetrica.reportEvent("Set New \u0421ode", hashMapOf("Source" to source, "Value" to code))
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, source)
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, code)
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

        // Tags the push subscription with key id set to the current code.
        OneSignal.sendTag("id", code)
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("LastCode", code).apply()
        curCode = code
        title = resources.getString(R.string.app_name) + " - " + code
        // An explicit anchor wins; otherwise a pending one from the application is used and
        // cleared, so a later reload such as onResume drops it.
        var anch = anchor
        if (anch.isEmpty()) {
            val app = application as AstraApplication
            if (app.anchor.isNotEmpty()) {
                anch = app.anchor
                app.anchor = ""
            }
        }

        // Both values are URL-encoded; code 42 with no anchor ends the query in id=42&show= with
        // an empty show. The page reloads only if the first attached fragment is a
        // MainActivityFragment; otherwise the address is just kept for the browser item.
        curUrl = "https://repo.example/webapp/index.html?id=" + Uri.encode(code) + "&show=" + Uri.encode(anch)
        (supportFragmentManager.fragments[0] as? MainActivityFragment)?.reloadUrl(curUrl)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The !! assumes a successful result always carries the Barcode extra.
                    val barcode = data.getParcelableExtra<Barcode>("Barcode")!!
                    setNewCode(barcode.displayValue, "qrcode")
                    Log.d(TAG, "Barcode read: " + barcode.displayValue)
                } else {
                    Log.d(TAG, "No barcode captured, intent data is null")
                }
            } else {
                // A non-success result is only logged and leaves the current code unchanged.
                Log.d(TAG, "Barcode Error: " + CommonStatusCodes.getStatusCodeString(resultCode))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
