/*
 * Closes the bottom sheet it was given when clicked; the SettingsFolderStats argument is accepted
 * but not kept.
 */
package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetDismissListener implements View.OnClickListener {

    public final BottomSheetDialog dialog;

    public BottomSheetDismissListener(SettingsFolderStats folderStats, BottomSheetDialog mBottomSheetDialog) {
        dialog = mBottomSheetDialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
    }
}
