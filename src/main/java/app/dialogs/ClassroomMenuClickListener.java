/*
 * Popup menu handler for one classroom row that picks its action by comparing the item title with
 * localized strings. Linking shows a picker of coursework titles, and unlinking clears the row's
 * stored link and persists the change.
 */
package app.dialogs;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ManageClassroom;
import com.apps.ips.teacheraidepro3.R;

/**
 * ClassroomMenuClickListener — popup menu item click listener in ManageClassroom.
 * Handles "Link to Classroom Assignment" and "Unlink from Classroom" options.
 */
public class ClassroomMenuClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {

    public final ManageClassroom classroom;
    public final int position;

    public ClassroomMenuClickListener(ManageClassroom classroom, int position) {
        this.classroom = classroom;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle().toString().equals(classroom.getString(R.string.LinkToClassroomAssignment))) {
            // Only the first assignmentCount titles are copied, so the picker lists exactly the
            // loaded coursework.
            String[] temp = new String[classroom.assignmentCount];
            for (int i = 0; i < classroom.assignmentCount; i++) {
                temp[i] = classroom.courseWorkTitles[i];
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(classroom);
            alert.setTitle(classroom.getString(R.string.SelectAssignmentToLink));
            // The chosen index and this row's position go to ClassroomChoiceListener, which
            // performs the link itself.
            alert.setItems(temp, new ClassroomChoiceListener(classroom, position));
            alert.show();
        }
        if (item.getTitle().toString().equals(classroom.getString(R.string.UnlinkFromClassroom))) {
            // The empty string marks the row as unlinked, and both saves run before refreshList
            // redraws the rows.
            classroom.linkedAssignments[position] = "";
            classroom.saveState();
            classroom.saveClassroomList();
            classroom.refreshList();
        }
        return true;
    }
}
