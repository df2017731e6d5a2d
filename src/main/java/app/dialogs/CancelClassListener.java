package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

/**
 * Closes the classes dialog without updating the classes button.
 */
public class CancelClassListener implements DialogInterface.OnClickListener {

    public final BulkMessaging messaging;

    public CancelClassListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
