package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

/**
 * Keeps the checked state of a recipient group (0 students, 1 parents, 2 advisors) while the
 * recipients dialog is open; RecipientSelectionListener applies it on Select.
 */
public class RecipientSelectListener implements DialogInterface.OnMultiChoiceClickListener {

    public final BulkMessaging messaging;

    public RecipientSelectListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        messaging.recipientSelected[which] = isChecked;
    }
}
