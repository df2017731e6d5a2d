/*
 * When the delete dialog is confirmed, removes the assignment at the stored position. It shifts
 * every later entry one slot left in the teacher's parallel assignment arrays and in every
 * student's score and comment row, then lowers assignmentCount. It then rebuilds comma-separated
 * strings from what remains: one score list and one comment list per student, plus six metadata
 * lists for the class. Each string goes through the teacher's shared prefsEditor under a key that
 * includes classKey, the editor is committed, and the assignment list is refreshed. All state
 * changed here lives on the TeacherAidePro instance passed in.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

import app.helpers.Helpers;

public class AssignmentDeleteListener implements DialogInterface.OnClickListener{

    /**
     * Activity whose arrays, counters and preference editor are edited in place on click.
     */
    public final TeacherAidePro teacher;
    /**
     * Index of the assignment to delete; it must be below assignmentCount when the click arrives.
     */
    public final int position;

    public AssignmentDeleteListener(TeacherAidePro teacher, int position) {
        this.teacher = teacher;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dlg, int i) {
         int indexRemove = position;
            // Shifts each later assignment one slot left, reusing the click parameter i as the
            // index. With a count of 4 and position 1, slots 1 and 2 receive entries 2 and 3, and
            // slot 3 keeps a stale copy that the lowered count hides.
            for (i = indexRemove; i < teacher.assignmentCount - 1; i++) {
                teacher.assignmentTitles[i] = teacher.assignmentTitles[i + 1];
                teacher.assignmentDescriptions[i] = teacher.assignmentDescriptions[i + 1];
                teacher.assignmentDates[i] = teacher.assignmentDates[i + 1];
                teacher.assignmentCategories[i] = teacher.assignmentCategories[i + 1];
                teacher.assignmentMaxPoints[i] = teacher.assignmentMaxPoints[i + 1];
                teacher.assignmentClassroomIds[i] = teacher.assignmentClassroomIds[i + 1];
                for (int ii = 0; ii < teacher.studentCount; ii++) {
                    teacher.assignmentScores[ii][i] = teacher.assignmentScores[ii][i + 1];
                    teacher.assignmentComments[ii][i] = teacher.assignmentComments[ii][i + 1];
                }
            }
            // This is checked against the old count. If the selection was the last entry, it moves
            // back one so it stays inside the shorter list; deleting the only assignment leaves it
            // at -1.
            if (teacher.currentAssignment==teacher.assignmentCount-1) {
                teacher.currentAssignment--;
            }
            teacher.assignmentCount--;

            String tempValue=" ,";
            String tempValue2=" ,";
            String tempValue3;
            String tempValue4;
            String tempValue5;
            String tempValue6;
            String tempStringValue;
            // Each student's scores and comments are rebuilt from the shortened arrays, starting
            // from a leading " ," text. Each value is passed to Helpers together with a comma, and
            // the result is passed to concatStrings with " " after the loop.
            for(i=0;i<teacher.studentCount;i++) {
                tempValue=" ,";
                tempValue2=" ,";
                // The key suffix joins first name, last name and id with no separator between
                // them.
                tempStringValue=teacher.studentFirstNames[i]+teacher.studentLastNames[i]+teacher.studentIds[i];
                for(int ii=0;ii<teacher.assignmentCount;ii++) {
                    tempValue=Helpers.appendTwo(Helpers.newBuilderWith(tempValue), teacher.assignmentScores[i][ii],",");
                    tempValue2=Helpers.appendTwo(Helpers.newBuilderWith(tempValue2), teacher.assignmentComments[i][ii],",");
                }
                tempValue=Helpers.concatStrings(tempValue, " ");
                tempValue2=Helpers.concatStrings(tempValue2, " ");
                teacher.prefsEditor.putString(Helpers.newBuilderWith("as").append(teacher.classKey).append(tempStringValue).toString(), tempValue);
                teacher.prefsEditor.putString(Helpers.newBuilderWith("assignmentCom").append(teacher.classKey).append(tempStringValue).toString(), tempValue2);

            }

            // The six class-wide lists restart from " " followed by a comma, so no text from the
            // per-student loop carries over.
            tempValue=" ,";
            tempValue2=" ,";
            tempValue3=" ,";
            tempValue4=" ,";
            tempValue5=" ,";
            tempValue6=" ,";
            for(int ii=0;ii<teacher.assignmentCount;ii++)
            {
                tempValue=Helpers.appendTwo(Helpers.newBuilderWith(tempValue), teacher.assignmentTitles[ii],",");
                tempValue2=Helpers.appendTwo(Helpers.newBuilderWith(tempValue2), teacher.assignmentDescriptions[ii],",");
                tempValue3=Helpers.appendLongAndString(Helpers.newBuilderWith(tempValue3), teacher.assignmentDates[ii],",");
                tempValue4=Helpers.appendIntAndString(Helpers.newBuilderWith(tempValue4), teacher.assignmentMaxPoints[ii],",");
                tempValue5=Helpers.appendTwo(Helpers.newBuilderWith(tempValue5), teacher.assignmentCategories[ii],",");
                tempValue6=Helpers.appendTwo(Helpers.newBuilderWith(tempValue6), teacher.assignmentClassroomIds[ii],",");
            }
            Helpers.putPrefConcat(tempValue, " ", teacher.prefsEditor, Helpers.newBuilderWith("title").append(teacher.classKey).toString());
            Helpers.putPrefConcat(tempValue2, " ", teacher.prefsEditor, Helpers.newBuilderWith("Adescription").append(teacher.classKey).toString());
            Helpers.putPrefConcat(tempValue3, " ", teacher.prefsEditor, Helpers.newBuilderWith("Adate").append(teacher.classKey).toString());
            Helpers.putPrefConcat(tempValue4, " ", teacher.prefsEditor, Helpers.newBuilderWith("mxp").append(teacher.classKey).toString());
            Helpers.putPrefConcat(tempValue5, " ", teacher.prefsEditor, Helpers.newBuilderWith("Acat").append(teacher.classKey).toString());
            Helpers.putPrefConcat(tempValue6, " ", teacher.prefsEditor, Helpers.newBuilderWith("AclassroomId").append(teacher.classKey).toString());
            // commit() writes synchronously, so the stored lists match the arrays before the list
            // is redrawn.
            teacher.prefsEditor.commit();

            teacher.refreshAssignmentList(false);

    }
}
