/*
 * Adds extensions: inTransaction and applyMe run a builder block on a new FragmentTransaction or
 * SharedPreferences.Editor, which the block must return, then commit or apply it; requireView
 * returns the fragment's view or throws.
 */
package com.talnemex.astra

import android.content.SharedPreferences
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.View

inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commit()
}

inline fun SharedPreferences.applyMe(func: SharedPreferences.Editor.() -> SharedPreferences.Editor) {
    edit().func().apply()
}

/**
 * The fragment's view; support-fragment 28.0.0 has no requireView().
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
