/*
 * Restores the ten positive and ten negative quick notes to the defaults in two comma-separated
 * string resources, then redraws the fields.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsQuickNotes;

public class ResetQuickNotesListener
        implements DialogInterface.OnClickListener
{
    public final SettingsQuickNotes activity;

    public ResetQuickNotesListener(SettingsQuickNotes activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String[] posArray = activity.getString(R.string.DefaultPositiveNotes).split(",");
        String[] negArray = activity.getString(R.string.DefaultNegativeNotes).split(",");
        // Part 0 of each split is skipped and note i comes from part i + 1, so each resource needs
        // at least 11 parts and both note arrays need 10 slots.
        for (int i = 0; i < 10; i++)
        {
            activity.positiveNotes[i] = posArray[i + 1];
            activity.negativeNotes[i] = negArray[i + 1];
        }

        // Redrawing comes after both arrays are filled, so the fields show the restored values.
        activity.populateFields();
    }
}
