/*
 * Stores the email separator picked in a list dialog: position 0 gives a comma and position 1 a
 * semicolon, then the button label is redrawn and the choice is saved under emailSeparator.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

import app.helpers.Helpers;

public class EmailSeparatorListener implements DialogInterface.OnClickListener {
    public final BulkMessaging messaging;

    public EmailSeparatorListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            messaging.emailSeparator = ",";
        }
        if (which == 1) {
            messaging.emailSeparator = ";";
        }
        // Any other position keeps the old separator, yet it is still redrawn and saved again.
        messaging.separatorButton.setText(Helpers.newBuilderWith("  ").append(messaging.emailSeparator).append("   ").toString());
        messaging.prefsEditor.putString("emailSeparator",messaging.emailSeparator);
        messaging.prefsEditor.commit();
    }
}
