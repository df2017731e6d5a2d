package app.dialogs;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.ImportFromVersion2;
import com.apps.ips.teacheraidepro3.R;

/**
 * ImportVersionClickListener — item click listener for ImportFromVersion2.
 * Shows the chosen label on the term button, stores the matching value in
 * activity.selectedTerm and recolours the button.
 */
public class ImportVersionClickListener implements android.content.DialogInterface.OnClickListener {

    public final ImportFromVersion2 activity;
    public final String[] labels;
    public final int[] values;

    public ImportVersionClickListener(ImportFromVersion2 activity, String[] labels, int[] values) {
        this.activity = activity;
        this.labels = labels;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // labels and values are parallel arrays indexed by the dialog's item position. They must
        // have the same length and order, or the label and the stored term will not match.
        activity.termButton.setText(labels[which]);
        activity.selectedTerm = values[which];
        activity.termButton.setTextColor(ContextCompat.getColor(activity, R.color.PColor));
    }
}
