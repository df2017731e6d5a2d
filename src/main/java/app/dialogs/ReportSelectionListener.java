/*
 * Keeps the report activity's checked array in step with a multi-choice dialog, writing each tick
 * or untick into checked at the item's index.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;

public class ReportSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

    public final PDFSubstituteReports reports;

    public ReportSelectionListener(PDFSubstituteReports reports) {
        this.reports = reports;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The dialog index is used directly, so checked must have at least as many slots as the
        // list has items.
        if(isChecked)
            reports.checked[which] = true;
        else
            reports.checked[which] = false;
    }
}
