/*
 * Builds comma-separated student rows from stored records and sends them in an ACTION_SEND intent
 * to another app's import activity. A first pass over all studentCount2 students finds which of
 * four optional fields (3, 8, 18, 24) is non-empty for at least one student. The second pass
 * writes fields 1 and 2 for everyone, plus each optional field found, so every row has the same
 * columns.
 */
package app.dialogs;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.helpers.Helpers;

public class ExportToRubricScorerListener implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public ExportToRubricScorerListener(ManageStudentList list, BottomSheetDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View viewParam) {

        // The bottom sheet is closed before the export work starts, so it is gone by the time the
        // other app opens.
        dialog.dismiss();
        int n = 0; String exportText ="";
        int hasStudentId = 0;
        int hasEmail = 0;
        int hasParent1Email = 0;
        int hasParent2Email = 0;
        String parts[];

        // First pass: find which optional columns hold data for any student
        while(n < list.studentCount2)
        {
            // Once all four flags are set, no later student can change them, so the remaining
            // lookups are skipped.
            if( (hasStudentId == 0) || (hasEmail == 0) || (hasParent1Email == 0) || (hasParent2Email == 0)  )
            {
                // Helpers.appendPrefSplit gets the year-and-name key, the student id, prefs, a
                // default record and ',' as separator; the code then reads parts by field number.
                parts = Helpers.appendPrefSplit(Helpers.newBuilderWith("year").append( list.currentYear ).append( list.classFirstNames[n] ).append( list.classLastNames[n] ), list.classStudentIds[n], list.prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, " , ",");

                if( ! (parts[3].equals("")) )
                {
                    hasStudentId = 1;
                }
                if( ! (parts[8].equals("")) )
                {
                    hasEmail = 1;
                }
                if( ! (parts[18].equals("")) )
                {
                    hasParent1Email = 1;
                }
                if( ! (parts[24].equals("")) )
                {
                    hasParent2Email = 1;
                }
            }
            n = n + 1;
        }

        // The second pass repeats the same lookup for each student and writes one line per
        // student, with lines separated by newlines.
        int i = 0;
        while(i < list.studentCount2)
        {
            parts = Helpers.appendPrefSplit(Helpers.newBuilderWith("year").append( list.currentYear ).append( list.classFirstNames[i] ).append( list.classLastNames[i] ), list.classStudentIds[i], list.prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, " , ",");

            if(i > 0)
            {
                exportText = Helpers.concatStrings(exportText, "\n");
            }

            // Each row starts with a space and an empty first column, then fields 1 and 2, each
            // followed by a comma.
            exportText = Helpers.concatStrings(exportText, " ,");
            exportText = Helpers.appendTwo(Helpers.newBuilderWith(exportText), parts[1],",");
            exportText = Helpers.appendTwo(Helpers.newBuilderWith(exportText), parts[2],",");
            // For example, if only one of three students has field 8, all three rows get a field 8
            // column, left empty for the other two.
            if(hasStudentId==1){exportText = Helpers.appendTwo(Helpers.newBuilderWith(exportText), parts[3],",");}
            if(hasEmail==1){exportText = Helpers.appendTwo(Helpers.newBuilderWith(exportText), parts[8],",");}
            if(hasParent1Email==1){exportText = Helpers.appendTwo(Helpers.newBuilderWith(exportText), parts[18],",");}
            if(hasParent2Email==1){exportText = Helpers.appendTwo(Helpers.newBuilderWith(exportText), parts[24],",");}
            // A single space closes each row after its last comma.
            exportText = Helpers.concatStrings(exportText," ");

            i++;
        }

        // An explicit ComponentName sends the intent straight to that package's import activity
        // rather than through a chooser.
        ComponentName componentName = new ComponentName("com.apps.ips.rubricscorer2",
                "com.apps.ips.rubricscorer2.ImportCSVView");
        Intent startSendIntent = new Intent(Intent.ACTION_SEND);
        startSendIntent.putExtra("scale", list.density);
        startSendIntent.putExtra("deviceType", list.deviceType);
        startSendIntent.putExtra("market", list.market);
        startSendIntent.putExtra("darkMode", list.darkMode);
        startSendIntent.putExtra("fromAnotherApp", true);
        startSendIntent.putExtra("otherAppData", exportText);
        startSendIntent.setComponent(componentName);
        list.startActivity(startSendIntent);

    }
}
