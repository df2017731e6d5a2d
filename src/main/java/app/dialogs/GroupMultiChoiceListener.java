/*
 * Mirrors each checkbox toggle of a multi-choice dialog into checked[which]. The array is stored
 * by reference, so the code that created it sees every change; the GroupUI argument is not kept.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final boolean[] checked;

    public GroupMultiChoiceListener(GroupUI groupUI, boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            checked[which] = true;
        } else {
            checked[which] = false;
        }
    }
}
