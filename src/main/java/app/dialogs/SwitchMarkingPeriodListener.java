package app.dialogs;

import android.app.Dialog;
import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/** On click switches to the chosen marking period: saves it as "currentMP", recomputes the class key,
 * updates the term and class texts, clears the selection, reloads the data and dismisses the dialog */
public class SwitchMarkingPeriodListener
        implements View.OnClickListener
{
    public final TeacherAidePro activity;
    public final int position;
    public final Dialog dialog;

    public SwitchMarkingPeriodListener(TeacherAidePro activity, int position, Dialog dialog)
    {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    @SuppressWarnings({"all"})
    public void onClick(View v)
    {
        // The loading dialog is shown before the reload so the user sees progress during the data
        // switch.
        activity.loadingDialog.show();
        activity.prepareTermChange();
        // update current marking period
        activity.currentTerm = position;
        // currentMP is committed at once, so the chosen period survives a restart.
        activity.editor.putInt("currentMP", activity.currentTerm);
        activity.editor.commit();
        // set up menus for current marking period
        activity.invalidateOptionsMenu();
        activity.refreshTermViews();
        // classKey uses the same year*10000 + period*100 + class layout as the preference keys. It
        // must be recomputed before loadClassData.
        activity.classKey = ((activity.currentYear * 10000) + (activity.currentTerm * 100)) + activity.currentClass;
        activity.loadClassData();
        // "*!" stands for a stored comma and is turned back into "," for display.
        activity.termNameText.setText(activity.termNames[activity.currentTerm].replace("*!",","));
        activity.classNameText.setText(activity.classNames[activity.currentClass].replace("*!",","));
        // Clearing the selection to -1 prevents a row or column from the old period staying
        // selected.
        activity.selectedRow = -1;
        activity.selectedColumn = -1;
        activity.updateSelection();
        activity.new RefreshTask(null).execute("hi", null, null);
        activity.refreshHeaders();
        activity.refreshGrid(true);

        dialog.dismiss();
    }
}
