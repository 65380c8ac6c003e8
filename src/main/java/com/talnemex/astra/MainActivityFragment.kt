/*
 * Hosts the web view from fragment_main that the activity drives through reloadUrl after each code
 * change. Each call re-applies permissive settings, loads about:blank and then the target so the
 * view starts from an empty page, and sets a plain WebViewClient so links open inside the view.
 */
package com.talnemex.astra

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.fragment_main.view.*

class MainActivityFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun reloadUrl(url: String) {
        // requireView is the Utils extension and throws if called before the view exists or after
        // it is destroyed.
        requireView().webview.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
        }

        requireView().webview.loadUrl("about:blank")
        requireView().webview.loadUrl(url)
        requireView().webview.webViewClient = object : WebViewClient() {
        }
    }
}
