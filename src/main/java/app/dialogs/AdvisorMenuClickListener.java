package app.dialogs;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.SettingsAdvisors;

import app.helpers.Helpers;

/**
 * Handles an advisor row's menu: item 0 (Edit) opens the edit dialog for the row; item 1 (Delete)
 * removes the advisor, moves the later ones up, saves the list to "advisors" in the same
 * " ,name,phone,email,type, " layout as the edit dialog and refreshes the rows.
 */
public class AdvisorMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final SettingsAdvisors advisors;
    public final int position;

    public AdvisorMenuClickListener(SettingsAdvisors advisors, int position) {
        this.advisors = advisors;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            advisors.showEditDialog(position);
        } else {
            for (int loop = position; loop < advisors.advisorCount - 1; loop++) {
                advisors.advNames[loop] = advisors.advNames[loop + 1];
                advisors.advPhones[loop] = advisors.advPhones[loop + 1];
                advisors.advEmails[loop] = advisors.advEmails[loop + 1];
                advisors.advTypes[loop] = advisors.advTypes[loop + 1];
            }
            advisors.advisorCount--;

            String advisorString = " ,";
            for (int loop = 0; loop < advisors.advisorCount; loop++) {
                advisorString += advisors.advNames[loop] + "," + advisors.advPhones[loop] + "," + advisors.advEmails[loop] + "," + advisors.advTypes[loop] + ",";
            }
            Helpers.putPrefConcat(advisorString, " ", advisors.prefsEditor, "advisors");
            advisors.prefsEditor.commit();
            advisors.updateAdvisorViews();
        }
        return true;
    }
}
