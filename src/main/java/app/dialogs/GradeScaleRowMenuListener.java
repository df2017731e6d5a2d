/*
 * Sends a popup tap for one custom grade row to the GradeScale editing or deleting methods, with
 * the row index captured when the menu was built.
 */
package app.dialogs;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;

/**
 * Edit (id 0) or Delete (id 1) for one custom grade row.
 */
public class GradeScaleRowMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final GradeScale scale;
    public final int index;

    public GradeScaleRowMenuListener(GradeScale scale, int index) {
        this.scale = scale;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            scale.editCustomRow(index);
        } else if (item.getItemId() == 1) {
            scale.deleteCustomRow(index);
        }
        // The tap counts as consumed for any item id, even one that matched neither branch.
        return true;
    }
}
