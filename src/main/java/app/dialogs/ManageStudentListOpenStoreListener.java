/*
 * Opens a fixed store page from a dialog button, using an ACTION_VIEW intent.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListOpenStoreListener implements DialogInterface.OnClickListener {

    private final ManageStudentList list;

    public ManageStudentListOpenStoreListener(ManageStudentList msl) {
        this.list = msl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The URI's custom scheme resolves only if an installed app handles it; if none does,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse("amzn://apps/android?p=com.zoho.sheet.android");

        list.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
