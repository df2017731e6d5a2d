/*
 * Runs when the copy dialog's Select button is pressed. It turns the copyChecked flags kept by
 * CopyClassChoiceListener into the copy button's label and colour, so copyChecked must have an
 * entry for every index of classNames.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.EditAssignment;
import com.apps.ips.teacheraidepro3.R;

/**
 * Shows the classes ticked in the copy dialog on the copy label, or the Select text in the alert
 * colour when none is ticked.
 */
public class CopyClassesSelectListener implements DialogInterface.OnClickListener {

    public final EditAssignment assignment;
    public final String[] classNames;

    public CopyClassesSelectListener(EditAssignment assignment, String[] classNames) {
        this.assignment = assignment;
        this.classNames = classNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selected = "";
        for (int i = 0; i < classNames.length; i++) {
            if (assignment.copyChecked[i]) {
                // Names are joined with ", " in class order, so ticks on rows 0 and 2 of A, B, C
                // give "A, C".
                selected = selected.equals("") ? classNames[i] : selected + ", " + classNames[i];
            }
        }
        // An empty string means no class is ticked, so the button goes back to the prompt.
        if (selected.equals("")) {
            assignment.copyButton.setText(assignment.getString(R.string.Select));
            assignment.copyButton.setTextColor(ContextCompat.getColor(assignment, R.color.UAColor));
        } else {
            assignment.copyButton.setText(selected);
            assignment.copyButton.setTextColor(ContextCompat.getColor(assignment, R.color.ToolBarColor));
        }
    }
}
