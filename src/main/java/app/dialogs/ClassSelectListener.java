package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

/**
 * Keeps the checked state of a class while the classes dialog is open; BulkMessagingSelectListener
 * shows the choice on Select.
 */
public class ClassSelectListener implements DialogInterface.OnMultiChoiceClickListener {

    public final BulkMessaging messaging;

    public ClassSelectListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        messaging.classSelected[which] = isChecked;
    }
}
