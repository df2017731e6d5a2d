/*
 * Passes a tap in one scale row's popup menu to GradeScale, using the row index fixed at
 * construction. Item ids other than 0 and 1 are ignored.
 */
package app.dialogs;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;

/**
 * Edit (id 0) or Delete (id 1) for one row of the letter-grade scale.
 */
public class GradeScaleMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final GradeScale scale;
    public final int index;

    public GradeScaleMenuItemListener(GradeScale scale, int index) {
        this.scale = scale;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            scale.editScaleRow(index);
        } else if (item.getItemId() == 1) {
            scale.deleteScaleRow(index);
        }
        // Returns true for every id, unknown ones included, so the menu treats the tap as handled
        // even when nothing ran.
        return true;
    }
}
