/*
 * Opens a popup menu with Edit and Delete for one row of the grade scale, anchored on that row's
 * "more" image. The chosen item is handed to GradeScaleMenuItemListener together with the same row
 * index.
 */
package app.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class GradeScaleItemClickListener implements View.OnClickListener {

    public final GradeScale scale;
    /**
     * Row index into scaleRowMoreButtons; it is also passed to the menu listener so the action
     * applies to this row.
     */
    public final int index;

    public GradeScaleItemClickListener(GradeScale scale, int index) {
        this.scale = scale;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        ImageView anchor = scale.scaleRowMoreButtons[index];
        PopupMenu popup = new PopupMenu(scale, anchor);
        String[] options = {scale.getString(R.string.Edit), scale.getString(R.string.Delete)};
        // Item ids equal the option positions, so the menu listener receives 0 for Edit and 1 for
        // Delete.
        for (int i = 0; i < 2; i++) {
            popup.getMenu().add(0, i, 0, options[i]);
        }
        popup.setOnMenuItemClickListener(new GradeScaleMenuItemListener(scale, index));
        popup.show();
    }
}
