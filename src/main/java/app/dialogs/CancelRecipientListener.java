package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

/**
 * Cancels the recipients dialog: the checks go back to the groups last chosen with Select.
 */
public class CancelRecipientListener implements DialogInterface.OnClickListener {

    public final BulkMessaging messaging;

    public CancelRecipientListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        messaging.recipientSelected[0] = messaging.sendToStudents;
        messaging.recipientSelected[1] = messaging.sendToParents;
        messaging.recipientSelected[2] = messaging.sendToAdvisors;
        dialog.dismiss();
    }
}
