package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/** Keeps the checked flags of a multi-choice dialog in step with the user's choices */
public class ProgressReportCheckListener
        implements DialogInterface.OnMultiChoiceClickListener
{
    public final boolean[] checked;

    /**
     * The checked array is written in place, so the caller sees the choices without copying. The
     * progress report argument is not kept.
     */
    public ProgressReportCheckListener(ProgressReport progressReport, boolean[] checked)
    {
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int arrayOfBoolean, boolean bolean)
    {
        // The index comes from the dialog item position, so checked must have at least as many
        // entries as there are items.
        if (bolean)
        {
            checked[arrayOfBoolean] = true;
        }
        else
        {
            checked[arrayOfBoolean] = false;
        }
    }
}
