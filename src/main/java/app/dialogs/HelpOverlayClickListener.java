/*
 * Tapping the overlay detaches it from its parent view group, so it leaves the layout instead of
 * just being hidden.
 */
package app.dialogs;

import android.view.View;
import android.view.ViewGroup;

import com.apps.ips.teacheraidepro3.SettingsAdvisors;

/**
 * Removes the advisor screen's help overlay when it is tapped.
 */
public class HelpOverlayClickListener implements View.OnClickListener {

    public final SettingsAdvisors advisors;

    public HelpOverlayClickListener(SettingsAdvisors advisors) {
        this.advisors = advisors;
    }

    /**
     * The overlay must still be attached when tapped, because its parent is cast and used
     * directly.
     */
    @Override
    public void onClick(View view) {
        ((ViewGroup) advisors.helpLayout.getParent()).removeView(advisors.helpLayout);
    }
}
