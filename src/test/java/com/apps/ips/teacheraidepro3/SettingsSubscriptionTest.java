/*
 * Opens the subscription screen for the Google, SS and Amazon markets and follows the subscribe or
 * refresh path for each. Every path must end unpaid: the NotSubscribed status, a visible subscribe
 * button and a false subscription flag on GlobalVar. Where a store answers with an alert, message
 * reads the text from the newest dialog.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The subscription screen through the billing stand-ins in stubs/: every store answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubscriptionTest {

    /**
     * Sends the extras the screen reads; only the market differs between the tests.
     */
    private SettingsSubscription openSubscription(String market) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSubscription.class)
                .putExtra("scale", 2f).putExtra("deviceType", "phone").putExtra("market", market)
                .putExtra("darkMode", false);
        return Robolectric.buildActivity(SettingsSubscription.class, intent).setup().get();
    }

    /**
     * Reads the dialog's standard message view, where an AlertDialog puts its message text.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void subscriptionScreenShowsUnpaid() {
        SettingsSubscription screen = openSubscription("Google");
        assertEquals(screen.getString(R.string.NotSubscribed), screen.statusView.getText().toString());
        assertEquals(View.VISIBLE, screen.subscribeButton.getVisibility());
        // The price view is expected to stay empty while the user is unpaid.
        assertEquals("", screen.priceView.getText().toString());
        // The flag lives on the Application object, so it is checked alongside the screen's own
        // status view.
        assertFalse(((GlobalVar) screen.getApplication()).getSubscriptionActive());
    }

    @Test
    public void googleSubscribeSaysBillingNotAvailable() {
        SettingsSubscription screen = openSubscription("Google");
        screen.subscribeButton.performClick();
        // In the Google market, subscribing shows the billing-not-available message and leaves the
        // status unchanged.
        assertEquals(screen.getString(R.string.GoogleAccountPurchaseNotAvailable), message(ShadowDialog.getLatestDialog()));
        assertEquals(screen.getString(R.string.NotSubscribed), screen.statusView.getText().toString());
    }

    @Test
    public void samsungPaymentErrorIsShownAndNothingIsOwned() {
        SettingsSubscription screen = openSubscription("SS");
        screen.subscribeButton.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Only a non-empty message is required, because the SS error text comes from the store and
        // not from app resources.
        assertFalse(message(alert).isEmpty());
        assertEquals(screen.getString(R.string.NotSubscribed), screen.statusView.getText().toString());
        // getInt falls back to -1000 when the key is absent. Reading -1000 therefore means the
        // failed payment scheduled no license check.
        assertEquals(-1000, screen.userPrefs.getInt("nextLicenseCheckInDays", -1000));
    }

    @Test
    public void amazonRestoreFindsNoReceipt() {
        SettingsSubscription screen = openSubscription("Amazon");
        ArrayList<View> refresh = new ArrayList<>();
        // findViewsWithText collects every view whose text contains the Refresh string, and the
        // first match is clicked.
        screen.getWindow().getDecorView().findViewsWithText(refresh, screen.getString(R.string.Refresh), View.FIND_VIEWS_WITH_TEXT);
        refresh.get(0).performClick();
        // Advances the clock by one second so that delayed callbacks from the restore run before
        // the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(screen.getString(R.string.NotSubscribed), screen.statusView.getText().toString());
        assertFalse(((GlobalVar) screen.getApplication()).getSubscriptionActive());
    }
}
