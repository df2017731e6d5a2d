/*
 * Handles the popup menu for one class row. Item id 0 opens an editor for the class name. The
 * other items are matched by title: one links the row to a Google Classroom course from the list
 * the activity has loaded, and one removes that link. Links are saved and reloaded before the rows
 * are rebuilt, so the screen shows what was stored.
 */
package app.dialogs;

import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ManageClassroom;
import com.apps.ips.teacheraidepro3.R;

import app.helpers.Helpers;

public class ClassroomMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ManageClassroom classroom;
    /**
     * Position of the class row, used as the index into classNames and linkedCourseIds.
     */
    public final int index;

    public ClassroomMenuListener(ManageClassroom classroomActivity, int vindex) {
        classroom = classroomActivity;
        index = vindex;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Name editing is matched by item id, while the other actions are matched by their
        // localized titles.
        if (item.getItemId() == 0) {
            // Edit the class name
            AlertDialog.Builder namebuilder = new AlertDialog.Builder(classroom);
            namebuilder.setTitle(classroom.getString(R.string.EditClassNames));
            LinearLayout layout = new LinearLayout(classroom);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(classroom.paddingUnit * 2, classroom.paddingUnit, classroom.paddingUnit * 2, classroom.paddingUnit);
            // The field is 180 density-independent pixels wide; at density 2.0 that is 360 pixels.
            int width = (int) (classroom.density * 180.0F);
            EditText text = new EditText(classroom);
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            text.setWidth(width);
            // Stored class names hold commas as "*!", so these are turned back into commas before
            // editing.
            text.setText(classroom.classNames[index].replace("*!", ","));
            // For an empty name the hint shows the period number counted from 1, so row 0 shows
            // "Period 1".
            text.setHint(classroom.getString(R.string.Period) + " " + (index + 1));
            // Puts the cursor after the existing text so typing continues the name.
            text.setSelection(text.getText().length());
            layout.addView(text);
            namebuilder.setView(layout);
            namebuilder.setPositiveButton(classroom.getString(R.string.Save), new ClassroomEditSaveListener(classroom, index, text));
            namebuilder.setNegativeButton(classroom.getString(R.string.Cancel), new ClassroomKeyboardHideListener(classroom, text));
            namebuilder.create().show();
        }
        if (item.getTitle().toString().equals(classroom.getString(R.string.LinkToClassroomCourse)) ) {
            // Course names are copied into the chooser in the same order as the activity keeps
            // them; PeriodChoiceListener gets the chosen course position together with this row.
            if (classroom.courseCount > 0) { // Google Classroom courses are available
                final int pv = index;
                String[] classarray = new String[classroom.courseCount];  // Build a string array with all the classes
                for (int d=0; d<classroom.courseCount; d++) {
                    classarray[d] = classroom.courseNames[d];
                }

                AlertDialog.Builder periodbuilder = new AlertDialog.Builder(classroom);
                periodbuilder.setTitle(classroom.getString(R.string.SelectClassroomClassToLink));
                periodbuilder.setItems(classarray, new PeriodChoiceListener(classroom, pv));
                periodbuilder.show();

            } else { // No Google classes found
                // Build the Dialog's components.
                String alertMessage = classroom.getString(R.string.NoGoogleClassesFound);
                String alertTitle = classroom.getString(R.string.Alert);
                AlertDialog.Builder alertbuilder = new AlertDialog.Builder(classroom);
                Helpers.buildDialog(alertbuilder, alertTitle, alertMessage, true).setPositiveButton(classroom.getString(R.string.Dismiss), new ClassroomNoOpListener(classroom));  // just dismiss
                AlertDialog mGoogleLinkDialog = alertbuilder.create();
                mGoogleLinkDialog.show();
            }
        }
        if (item.getTitle().toString().equals(classroom.getString(R.string.UnlinkFromClassroom))) {  // Unlink this classroom from any linked Google class
            // An empty course id marks the row as unlinked; the links are saved, read back and the
            // rows redrawn so the change shows at once.
            classroom.linkedCourseIds[index] = "";
            classroom.saveLinks();
            classroom.loadLinks();
            classroom.buildClassRows();
        }
        return true;
    }
}
