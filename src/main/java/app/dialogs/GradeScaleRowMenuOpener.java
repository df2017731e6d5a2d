/*
 * Opens the Edit/Delete popup for one custom grade-scale row, anchored at that row's more button,
 * and hands the choice to a GradeScaleRowMenuListener built with the same row index.
 */
package app.dialogs;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class GradeScaleRowMenuOpener implements View.OnClickListener {
    public final GradeScale scale;
    /**
     * index selects the row in customRowMoreButtons and is passed unchanged to the menu listener.
     */
    public final int index;

    public GradeScaleRowMenuOpener(GradeScale scale, int index) {
        this.scale = scale;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        final ImageView moreButton = scale.customRowMoreButtons[index];
        PopupMenu gradeScaleMenu = new PopupMenu(scale, moreButton);
        String[] menuChoices = {scale.getString(R.string.Edit), scale.getString(R.string.Delete)};
        for (int i = 0; i < menuChoices.length; i++) {
            // Item ids equal the array positions: 0 is Edit and 1 is Delete.
            gradeScaleMenu.getMenu().add(Menu.NONE, i, Menu.NONE, menuChoices[i]);
        }
        gradeScaleMenu.setOnMenuItemClickListener(new GradeScaleRowMenuListener(scale, index));
        gradeScaleMenu.show();
    }
}
