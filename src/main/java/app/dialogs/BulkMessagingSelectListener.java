/*
 * Builds a comma-separated list of the names of the classes selected on the bulk messaging screen
 * and shows it on that screen's class-select button. It scans the first visibleClasses flags in
 * classSelected and stores the joined names in pendingSubject. When at least one class is chosen,
 * the button is recolored for light or dark mode; otherwise it is reset to the Select label.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import app.helpers.Helpers;
import com.apps.ips.teacheraidepro3.BulkMessaging;
import com.apps.ips.teacheraidepro3.R;

public class BulkMessagingSelectListener implements DialogInterface.OnClickListener {

    public final BulkMessaging messaging;
    public final String[] names;

    public BulkMessagingSelectListener(BulkMessaging messaging, String[] names) {
        this.messaging = messaging;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Change the contents of the string subject and the screen button
        String newSelectContents = "";
        int classesSelectedCount = 0;
        for (int i = 0; i < this.messaging.visibleClasses; i++) {
            if (this.messaging.classSelected[i]) {
                // The ", " separator is used only when a name is already in the string, so the
                // first selected name, at any index, is added without a leading separator.
                if (i == 0 || classesSelectedCount == 0) {
                    newSelectContents = Helpers.newBuilderWith(newSelectContents).append(names[i]).toString();
                } else {
                    newSelectContents = Helpers.newBuilderPair(newSelectContents, ", ").append(names[i]).toString();
                }
                classesSelectedCount++;
            }
        }
        this.messaging.pendingSubject = newSelectContents;
        if (classesSelectedCount > 0) {
            if (this.messaging.darkMode) {
                this.messaging.selectClassesButton.setTextColor(ContextCompat.getColor(this.messaging, R.color.ToolBarColorDark));
            } else {
                this.messaging.selectClassesButton.setTextColor(ContextCompat.getColor(this.messaging, R.color.ToolBarColor));
            }
            this.messaging.selectClassesButton.setText(newSelectContents);
        } else {
            // With nothing selected, pendingSubject is left as the empty string and the button
            // shows the Select prompt in UAColor.
            this.messaging.selectClassesButton.setTextColor(ContextCompat.getColor(this.messaging, R.color.UAColor));
            this.messaging.selectClassesButton.setText(messaging.getString(R.string.Select));
        }
    }
}
