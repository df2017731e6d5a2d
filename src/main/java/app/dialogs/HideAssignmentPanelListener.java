/*
 * Closes the help overlay in the assignment editor: View.GONE removes the panel from the layout,
 * and helpShown is cleared so the activity's flag matches what is shown.
 */
package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.EditAssignment;

/**
 * HideAssignmentPanelListener — hides the helpOverlay panel in EditAssignment.
 */
public class HideAssignmentPanelListener implements android.view.View.OnClickListener {

    public final EditAssignment assignment;

    public HideAssignmentPanelListener(EditAssignment assignment) {
        this.assignment = assignment;
    }

    @Override
    public void onClick(android.view.View view) {
        assignment.helpOverlay.setVisibility(View.GONE);
        assignment.helpShown = false;
    }
}
