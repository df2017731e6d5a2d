/*
 * A button with this listener only dismisses its dialog; the ViewStudentTablet argument is not
 * kept.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ViewStudentTablet;

public class TabletNoOpListener implements DialogInterface.OnClickListener {

    public TabletNoOpListener(ViewStudentTablet screen) {
    }

    @Override
    public void onClick(DialogInterface dlg, int button) {
    }
}
