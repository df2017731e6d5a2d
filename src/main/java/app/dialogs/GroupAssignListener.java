/*
 * Adds every candidate checked in selected to the group at position. Each candidate's name, id and
 * details go into the group's three parallel member arrays at endIndex, and groupSizes[position]
 * and lastIndex each grow by one per insert. Afterwards the groups are refreshed and that group is
 * shown.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupAssignListener implements DialogInterface.OnClickListener {

    public final GroupUI group;
    public final boolean[] selected;
    public final int position;
    public final int endIndex;

    public GroupAssignListener(GroupUI group, boolean[] selected, int position, int endIndex) {
        this.group = group;
        this.selected = selected;
        this.position = position;
        this.endIndex = endIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int shift;
        int i2;

        for (int i = 0; i < group.candidateCount; i++) {
            if (selected[i]) {
                group.groupSizes[position]++;
                // Raised before the shift, so a lastIndex of 5 becomes 6; with endIndex 3 the loop
                // copies slots 5→6, 4→5 and 3→4, freeing slot 3.
                group.lastIndex++;
                // make room at endIndex by shifting the later members up by one
                for (i2 = group.lastIndex; i2 > endIndex; i2--) {
                    shift = i2 - 1;
                    group.memberNames[i2] = group.memberNames[shift];
                    group.memberIds[i2] = group.memberIds[shift];
                    group.memberDetails[i2] = group.memberDetails[shift];
                }
                // Every insert reuses endIndex, so two checked candidates end up in reverse order,
                // with the later one at endIndex and the earlier one just after it.
                group.memberNames[endIndex] = group.candidateNames[i];
                group.memberIds[endIndex] = group.candidateIds[i];
                group.memberDetails[endIndex] = group.candidateDetails[i];
            }
        }
        group.refreshGroups(true);
        group.showGroup(position);
    }

}
