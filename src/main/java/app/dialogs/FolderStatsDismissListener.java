/*
 * Dismisses the bottom sheet first, then calls confirmDelete on SettingsFolderStats with the fixed
 * key autobackupFiles. The clicked view is ignored, so one instance serves exactly one sheet.
 */
package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FolderStatsDismissListener implements android.view.View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final SettingsFolderStats stats;

    public FolderStatsDismissListener(SettingsFolderStats stats, BottomSheetDialog dialog) {
        this.stats = stats;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        stats.confirmDelete("autobackupFiles");
    }
}
