/*
 * Hides the seating template's help overlay with GONE, which removes it from layout, and clears
 * helpVisible so that the flag matches the screen.
 */
package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class HideTemplateListener implements android.view.View.OnClickListener {

    public final SeatingChartTemplate template;

    public HideTemplateListener(SeatingChartTemplate screen) {
        template = screen;
    }

    @Override
    public void onClick(View view) {
        template.helpOverlay.setVisibility(View.GONE);
        template.helpVisible = false;
    }
}
