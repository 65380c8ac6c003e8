/*
 * Robolectric tests that drive MainActivity through launch, links, notification taps, menu items
 * and result callbacks. Each test checks the outcome through the WebView's last loaded URL, the
 * title and the stub SDK objects. launch() brings the activity to resumed, and the test then acts
 * through the controller, the shadow or the public callbacks. The expected page is PAGE, then the
 * code, then "&show=", then an optional item. The OneSignal, YandexMetrica and FirebaseAnalytics
 * objects are single instances that outlive each test, so their handler, tags and event lists
 * carry over between tests.
 */
package com.talnemex.astra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.yandex.metrica.YandexMetrica;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page URL ends with the id parameter, so the code follows directly: code demo with no
     * item gives ...?id=demo&show=.
     */
    static final String PAGE = "https://repo.example/webapp/index.html?id=";

    /**
     * setup() runs create, start and resume, so the first page is already loaded when it returns.
     */
    static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static String url(MainActivity activity) {
        // Returns the URL of the last loadUrl call, so a reload on resume shows up here.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    static String title(MainActivity activity) {
        return activity.getTitle().toString();
    }

    static Intent scanned(String value) {
        var barcode = new Barcode();
        barcode.displayValue = value;
        return new Intent().putExtra("Barcode", barcode);
    }

    static <T> T last(List<T> list) {
        // This throws on an empty list, but callers only use it on event lists that launch has
        // already filled.
        return list.get(list.size() - 1);
    }

    @Test
    public void launchShowsTheDemoCodeAndResumeRestoresTheSavedOne() {
        var controller = launch();
        var activity = controller.get();
        assertEquals("Astra - demo", title(activity));
        assertEquals(PAGE + "demo&show=", url(activity));
        WebView webView = activity.findViewById(R.id.webview);
        assertTrue(webView.getSettings().getJavaScriptEnabled() && shadowOf(webView).getWebViewClient() != null);
        assertTrue(OneSignal.INSTANCE.getNotificationOpenedHandler() instanceof AstraNotificationOpenedHandler);
        assertEquals("YOUR_YANDEX_METRICA_API_KEY", YandexMetrica.INSTANCE.getApiKey());

        // commit() writes synchronously, so the value is in place before resume reloads with the
        // saved code.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("LastCode", "saved").commit();
        controller.pause().resume();
        assertEquals(PAGE + "saved&show=", url(activity));
    }

    @Test
    public void linksWithAnIdSetTheCode() {
        var link = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE + "first"));
        var controller = launch(link);
        assertEquals("Astra - first", title(controller.get()));
        // Only an id parameter on a view intent counts: the third link uses another parameter and
        // the fourth is a send action, so second stays the code.
        controller.newIntent(link.setData(Uri.parse(PAGE + "second")));
        controller.newIntent(link.setData(Uri.parse(PAGE.replace("id", "other") + "third")));
        controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse(PAGE + "fourth")));
        assertEquals("Astra - second", title(controller.get()));
    }

    static void tap(JSONObject data) {
        OneSignal.INSTANCE.getNotificationOpenedHandler().notificationOpened(
                new OSNotificationOpenResult(new OSNotification(new OSNotificationPayload(data))));
        // Runs whatever the handler posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNotificationTapReloadsTheSavedCodeWithItsItemOnce() throws Exception {
        var controller = launch();
        var activity = controller.get();
        tap(new JSONObject().put("item", "42"));
        // The item goes into show while the code stays demo; it survives one resume and is dropped
        // on the next.
        assertEquals(PAGE + "demo&show=42", url(activity));
        controller.pause().resume();
        assertEquals(PAGE + "demo&show=42", url(activity));
        controller.pause().resume();
        assertEquals(PAGE + "demo&show=", url(activity));

        var app = (AstraApplication) activity.getApplication();
        app.setAnchor("7");
        // A tap without an item reloads with show empty even though an anchor was set.
        tap(new JSONObject());
        assertEquals(PAGE + "demo&show=", url(activity));
        app.setAnchor("7");
        // A null payload is accepted and leaves the anchor as 7.
        tap(null);
        assertEquals("7", app.getAnchor());
        // Tapping after destroy must not throw; that is the only check here.
        controller.pause().stop().destroy();
        tap(new JSONObject().put("item", "9"));
    }

    @Test
    public void scanStartsTheScannerAndASuccessfulScanSetsItsCode() {
        var activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_scan);
        var started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), started.getComponent().getClassName());
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertTrue(started.getBooleanExtra("AutoFocus", false) && !started.getBooleanExtra("UseFlash", true));

        // Null data, a failed status and a foreign request code are each ignored, so the title
        // stays demo; only 9001 with success and a barcode sets QR1.
        activity.onActivityResult(9001, CommonStatusCodes.SUCCESS, null);
        activity.onActivityResult(9001, CommonStatusCodes.ERROR, scanned("error"));
        activity.onActivityResult(9002, CommonStatusCodes.SUCCESS, scanned("other"));
        assertEquals("Astra - demo", title(activity));
        activity.onActivityResult(9001, CommonStatusCodes.SUCCESS, scanned("QR1"));
        assertEquals("Astra - QR1", title(activity));
    }

    @Test
    public void openInBrowserViewsTheCurrentPage() {
        var activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_open_in_browser);
        var browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(PAGE + "demo&show=", browse.getDataString());
    }

    static String edit(MainActivity activity, String text, int button) {
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Edit Account Number", shadowOf(dialog).getTitle().toString());
        // Relies on the dialog's focus being its EditText, whose prefill is the current code and
        // is returned as held.
        var field = (EditText) dialog.getCurrentFocus();
        var held = field.getText().toString();
        field.setText(text);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return held;
    }

    @Test
    public void editSetsWhatWasTypedOnOk() {
        var activity = launch().get();
        assertEquals("demo", edit(activity, "typed", AlertDialog.BUTTON_POSITIVE));
        // The prefill shows the code that OK set; Cancel discards the typed text.
        assertEquals("typed", edit(activity, "ignored", AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Astra - typed", title(activity));
        // An empty entry is accepted as the code, leaving nothing after "Astra - ".
        edit(activity, "", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Astra - ", title(activity));
    }

    @Test
    public void aCodeChangeIsReportedTaggedAndSaved() {
        var activity = launch().get();
        // The stub lists keep every event from earlier tests, so last() takes the newest.
        var report = last(YandexMetrica.INSTANCE.getEvents());
        assertEquals("Set New \u0421ode", report.getFirst());
        assertEquals(Map.of("Source", "restored", "Value", "demo"), report.getSecond());
        var event = last(FirebaseAnalytics.getInstance(activity).getEvents());
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, event.getFirst());
        assertEquals("restored", event.getSecond().getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        assertEquals("demo", event.getSecond().getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("demo", OneSignal.INSTANCE.getTags().get("id"));
        assertEquals("demo", PreferenceManager.getDefaultSharedPreferences(activity).getString("LastCode", ""));
    }

    @Test
    public void utilsCommitTheTransactionAndSaveTheEdits() {
        var activity = launch().get();
        var fragment = new Fragment();
        UtilsKt.inTransaction(activity.getSupportFragmentManager(), transaction -> transaction.add(fragment, "added"));
        // The transaction is committed but not yet run, so isAdded is true only after pending
        // transactions execute.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragment.isAdded());
        var preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        UtilsKt.applyMe(preferences, editor -> editor.putString("key", "value"));
        assertEquals("value", preferences.getString("key", ""));
    }
}
