/*
 * Maps a dialog row to a term in reverse order and loads it: with termCount 4, row 0 selects term
 * 3 and row 3 selects term 0.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ProTermChoiceListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro pro;

    public ProTermChoiceListener(TeacherAidePro pro) {
        this.pro = pro;
    }

    @Override
    public void onClick(DialogInterface dlg, int item) {
        pro.selectedTerm = pro.termCount - 1 - item;
        pro.loadTerm();
    }
}
