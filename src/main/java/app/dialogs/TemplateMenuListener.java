/*
 * Opens a popup of sizes 4 to 15 anchored on the given TextView and passes picks to
 * SeatingTemplateSizeMenuListener. Each item's id is its size minus 4, so id 0 is 4 and id 11 is
 * 15.
 */
package app.dialogs;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class TemplateMenuListener implements android.view.View.OnClickListener {

    public final SeatingChartTemplate template;
    public final TextView anchor;

    public TemplateMenuListener(SeatingChartTemplate screen, TextView anchor) {
        template = screen;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View view) {
        int maxct = 16;
        PopupMenu pu = new PopupMenu(template, anchor);
        for (int i = 4; i < maxct; i++) {
            pu.getMenu().add(0, i - 4, 0, "" + i);
        }
        pu.setOnMenuItemClickListener(new SeatingTemplateSizeMenuListener(template, anchor));
        pu.show();
    }
}
