/*
 * Handles the popup menu that picks how one of a student's parents receives messages: Email, SMS,
 * both or none. Each choice sets that parent's label to a localized string and sets the matching
 * field to a fixed code word: "Email", "SMS", "Both" or "None".
 */
package app.dialogs;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

public class EditStudentReplyMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final EditStudent student;
    /**
     * A value of 1 selects the first parent's view and field, and any other value selects the
     * second parent's.
     */
    private final int column;

    public EditStudentReplyMenuListener(EditStudent editStudent, int col) {
        this.student = editStudent;
        this.column = col;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true when an item is handled, and false for any other id, so that click is not
        // reported as consumed.
        switch (item.getItemId()) {
            case R.id.Email:
                if (column == 1) {

                    student.p1MessageView.setText(student.getString(R.string.Email));
                    // The stored code stays in English whatever the UI language, while the label
                    // follows the locale.
                    student.parent1Messages = "Email";
                } else {
                    student.p2MessageView.setText(student.getString(R.string.Email));
                    student.parent2Messages = "Email";
                }
                return true;
            case R.id.SMS:
                if (column == 1) {
                    student.p1MessageView.setText(student.getString(R.string.SMS));
                    student.parent1Messages = "SMS";
                } else {
                    student.p2MessageView.setText(student.getString(R.string.SMS));
                    student.parent2Messages = "SMS";
                }
                return true;
            case R.id.Both:
                if (column == 1) {
                    // The Both choice is labelled with the EmailAndSMS string but stored as
                    // "Both".
                    student.p1MessageView.setText(student.getString(R.string.EmailAndSMS));
                    student.parent1Messages = "Both";
                } else {
                    student.p2MessageView.setText(student.getString(R.string.EmailAndSMS));
                    student.parent2Messages = "Both";
                }
                return true;
            case R.id.None:
                if (column == 1) {
                    student.p1MessageView.setText(student.getString(R.string.None));
                    student.parent1Messages = "None";
                } else {
                    student.p2MessageView.setText(student.getString(R.string.None));
                    student.parent2Messages = "None";
                }
                return true;
            default:
                return false;
        }
    }
}
