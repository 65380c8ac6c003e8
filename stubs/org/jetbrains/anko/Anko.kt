// Stand-in for Anko (org.jetbrains.anko), which no registry serves: only the members that
// MainActivity calls, done with the framework's AlertDialog, views and intents.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

class AlertBuilder(val ctx: Context) {
    internal val builder = AlertDialog.Builder(ctx)

    /**
     * Readable here; Anko's title has no usable getter.
     */
    var title: CharSequence? = null

    fun positiveButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.setTitle(title).show()
}

fun AlertBuilder.customView(dsl: ViewGroup.() -> Unit) {
    builder.setView(FrameLayout(ctx).apply(dsl))
}

fun Context.alert(init: AlertBuilder.() -> Unit) = AlertBuilder(this).apply(init)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.browse(url: String): Boolean = try {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    true
} catch (e: ActivityNotFoundException) {
    false
}

/**
 * The getter returns paddingLeft; Anko's property has no usable getter and throws.
 */
var View.horizontalPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

private fun <T : View> ViewGroup.add(view: T, init: T.() -> Unit): T {
    view.init()
    addView(view)
    return view
}

fun ViewGroup.verticalLayout(init: LinearLayout.() -> Unit) =
    add(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }, init)

fun ViewGroup.editText(init: EditText.() -> Unit) = add(EditText(context), init)
