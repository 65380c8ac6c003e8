package com.talnemex.astra

import android.content.SharedPreferences
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction

/**
 * func must return the transaction it was given, because commit() runs on that result.
 */
inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commit()
}

/**
 * Same pattern, but the edits are saved with apply().
 */
inline fun SharedPreferences.applyMe(func: SharedPreferences.Editor.() -> SharedPreferences.Editor) {
    edit().func().apply()
}
