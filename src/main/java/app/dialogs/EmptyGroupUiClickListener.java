/*
 * Listener for buttons that only close the dialog; the GroupUI argument is not used.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class EmptyGroupUiClickListener implements android.content.DialogInterface.OnClickListener {

    public EmptyGroupUiClickListener(GroupUI groupUI) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) { // Just dismisses the dialog
    }
}
