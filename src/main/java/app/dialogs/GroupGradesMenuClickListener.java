package app.dialogs;

import android.view.MenuItem;

import com.apps.ips.teacheraidepro3.GroupGrades;

/**
 * GroupGradesMenuClickListener — popup menu item click listener for GroupGrades.
 * Copies the title of the chosen item into the point editor at the given position.
 */
public class GroupGradesMenuClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {

    public final GroupGrades grades;
    public final int position;

    public GroupGradesMenuClickListener(GroupGrades grades, int position) {
        this.grades = grades;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Puts the chosen menu item's title into the editor unchanged. position must be a valid
        // index into pointEditors.
        grades.pointEditors[position].setText(item.getTitle());
        return true;
    }
}
