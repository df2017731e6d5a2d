/*
 * Hides the bulk messaging help overlay when it is clicked.
 */
package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingHideListener implements View.OnClickListener {

    final private BulkMessaging messaging;

    public BulkMessagingHideListener(BulkMessaging b) {
        this.messaging = b;
    }

    @Override
    public void onClick(View view) {
        // GONE also frees the overlay's layout space, and clearing helpShown keeps the screen's
        // flag in step with what is visible.
        messaging.helpOverlay.setVisibility(View.GONE);
        messaging.helpShown = false;
    }
}
