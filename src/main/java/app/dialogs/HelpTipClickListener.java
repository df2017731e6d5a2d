package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;

/**
 * Hides the help overlay of CategoriesAndWeightingNew when it is tapped.
 */
public class HelpTipClickListener implements View.OnClickListener {

    public final CategoriesAndWeightingNew categories;

    public HelpTipClickListener(CategoriesAndWeightingNew categories) {
        this.categories = categories;
    }

    @Override
    public void onClick(View view) {
        categories.helpLayout.setVisibility(View.GONE);
    }
}
