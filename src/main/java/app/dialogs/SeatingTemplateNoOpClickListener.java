/*
 * Dialog button listener that does nothing when clicked; the constructor takes a
 * SeatingChartTemplate but keeps no reference to it.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

/**
 * No-op click listener for a SeatingChartTemplate dialog.
 */
public class SeatingTemplateNoOpClickListener implements android.content.DialogInterface.OnClickListener {

    public SeatingTemplateNoOpClickListener(SeatingChartTemplate activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
