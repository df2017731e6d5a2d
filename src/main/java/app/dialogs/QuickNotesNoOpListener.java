/*
 * Serves as a click handler that performs no action, so a dialog button using it only gets the
 * dialog's default dismissal.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsQuickNotes;

/** Dialog click listener that does nothing. */
public class QuickNotesNoOpListener
        implements DialogInterface.OnClickListener
{
    /**
     * The activity argument is accepted but not stored.
     */
    public QuickNotesNoOpListener(SettingsQuickNotes settingsQuickNotes)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
