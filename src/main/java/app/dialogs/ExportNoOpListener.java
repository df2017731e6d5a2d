/*
 * A click listener that does nothing; the exporter passed to its constructor is ignored.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

public class ExportNoOpListener implements DialogInterface.OnClickListener {

    public ExportNoOpListener(SettingsCSVExport exporter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
