/*
 * Copies the list activity's market, deviceType and darkMode fields into the OtherApps intent, as
 * extras under keys with those same names.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.OtherApps;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Closes the export sheet and opens the screen of other apps the class list can go to.
 */
public class OpenOtherAppsListener implements View.OnClickListener {

    public final ManageStudentList list;
    public final BottomSheetDialog sheet;

    public OpenOtherAppsListener(ManageStudentList list, BottomSheetDialog sheet) {
        this.list = list;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {
        // The sheet is closed before the new activity starts.
        sheet.dismiss();
        // The student-list activity serves both as the intent's Context and as the caller of
        // startActivity.
        Intent intent = new Intent(list, OtherApps.class);
        intent.putExtra("market", list.market);
        intent.putExtra("deviceType", list.deviceType);
        intent.putExtra("darkMode", list.darkMode);
        list.startActivity(intent);
    }
}
