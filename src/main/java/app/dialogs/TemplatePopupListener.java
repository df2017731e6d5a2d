/*
 * Opens a popup listing seat counts from 1 up to the smaller of maxSeats and 180, where each
 * item's id is one less than its label. Picks go to SeatingTemplateMenuListener.
 */
package app.dialogs;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class TemplatePopupListener implements android.view.View.OnClickListener {

    public final SeatingChartTemplate template;
    public final TextView anchor;

    public TemplatePopupListener(SeatingChartTemplate screen, TextView anchor) {
        template = screen;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View view) {
        int maxct;
        // For example, a maxSeats of 30 lists 1 to 30, while 250 is capped at 180 items; zero or
        // less gives an empty menu.
        if (180 > template.maxSeats) {
            maxct = template.maxSeats;
        } else {
            maxct = 180;
        }
        PopupMenu pu = new PopupMenu(template, anchor);
        for (int i = 0; i < maxct; i++) {
            pu.getMenu().add(0, i, 0, "" + (i + 1));
        }
        pu.setOnMenuItemClickListener(new SeatingTemplateMenuListener(template, anchor));
        pu.show();
    }
}
