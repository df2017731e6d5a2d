/*
 * Starts SettingsBulkEmailOptions from the progress report when a dialog button is pressed. The
 * report's scale, deviceType, market and darkMode are passed as intent extras under those same key
 * names, and the button index is ignored.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

public class OpenEmailOptionsListener implements DialogInterface.OnClickListener {

    public final ProgressReport report;

    public OpenEmailOptionsListener(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void onClick(DialogInterface dlg, int item) {
        Intent intent = new Intent(report, SettingsBulkEmailOptions.class);
        intent.putExtra("scale", report.scale);
        intent.putExtra("deviceType", report.deviceType);
        intent.putExtra("market", report.market);
        intent.putExtra("darkMode", report.darkMode);
        report.startActivity(intent);

    }
}
