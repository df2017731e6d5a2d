/*
 * Builds a CSV for the other app (described above) and sends it. The bottom sheet is dismissed
 * first, then the class's stored student records are read in two passes. The first pass decides
 * which optional columns appear. The second builds one line per student with the same column set
 * on every line. The text and the caller's display settings go to the notes app through an
 * explicit ACTION_SEND intent.
 */
package app.dialogs;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import static app.helpers.Helpers.appendPrefSplit;
import static app.helpers.Helpers.appendTwo;
import static app.helpers.Helpers.concatStrings;
import static app.helpers.Helpers.newBuilderWith;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Builds a CSV of student names plus any filled student id and email columns and sends it to the notes app's
 * import screen.
 */
public class SendToNotesListener implements View.OnClickListener {

    public final BottomSheetDialog sheet;
    /**
     * Supplies the student count, the name and id arrays used to build preference keys, the
     * preferences, and the settings passed to the other app.
     */
    public final ManageStudentList studentList;

    public SendToNotesListener(ManageStudentList studentList, BottomSheetDialog sheet) {
        this.studentList = studentList;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        // The sheet closes before any work is done, so it is gone even if the launch below fails.
        sheet.dismiss();
        // only export the optional columns that at least one student has filled
        boolean hasStudentId = false;
        boolean hasEmail = false;
        boolean hasParent1Email = false;
        boolean hasParent2Email = false;
        for(int i=0; i<studentList.studentCount2; i++){

            // Once all four flags are true, later records are no longer read in this pass.
            if(!hasStudentId || !hasEmail || !hasParent1Email || !hasParent2Email) {
                // Each stored record is split on commas; fields 3, 8, 18 and 24 hold the student id
                // and the three emails, and the default string has enough fields for all of them.
                String[] profile = appendPrefSplit(newBuilderWith("year").append(studentList.currentYear).append(studentList.classFirstNames[i]).append(studentList.classLastNames[i]), studentList.classStudentIds[i], studentList.prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ", ",");
                // Empty means not filled; a student with no stored record gets the default string,
                // whose fields here are empty, so that student sets no flag.
                if(!profile[3].equals(""))
                    hasStudentId = true;
                if(!profile[8].equals(""))
                    hasEmail = true;
                if(!profile[18].equals(""))
                    hasParent1Email = true;
                if(!profile[24].equals(""))
                    hasParent2Email = true;
            }
        }
        // Lines are joined with "\n" and no newline follows the last one.
        String text = "";
        for(int a=0; a<studentList.studentCount2; a++){
            String[] profile = appendPrefSplit(newBuilderWith("year").append(studentList.currentYear).append(studentList.classFirstNames[a]).append(studentList.classLastNames[a]), studentList.classStudentIds[a], studentList.prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ", ",");
            if(a > 0){
                text = concatStrings(text,  "\n");
            }
            // Each line starts with " ," then fields 1 and 2, each followed by a comma; example "
            // ,Ann,Lee," before any optional columns.
            text = appendTwo(newBuilderWith(appendTwo(newBuilderWith(concatStrings(text, " ,")), profile[1], ",")), profile[2], ",") ;
            // The optional columns are chosen by the class-wide flags, not per student, so a
            // student missing a value gets an empty cell and the columns stay aligned.
            if(hasStudentId)
                text = appendTwo(newBuilderWith(text), profile[3], ",");
            if(hasEmail)
                text = appendTwo(newBuilderWith(text), profile[8], ",");
            if(hasParent1Email)
                text = appendTwo(newBuilderWith(text), profile[18], ",");
            if(hasParent2Email)
                text = appendTwo(newBuilderWith(text), profile[24], ",");
            // The trailing space closes each line in the same framing the app uses for its stored
            // records.
            text = concatStrings(text, " ");
        }

        // An explicit component targets the notes app's import screen; startActivity throws
        // ActivityNotFoundException when that activity is not installed.
        ComponentName comp = new ComponentName("com.apps.ips.teachernotes3", "com.apps.ips.teachernotes3.ImportCSVView");
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The density, device type, market and theme travel with the text so the other app can
        // match this app's display; fromAnotherApp marks the data as coming in from outside.
        intent.putExtra("scale", studentList.density);
        intent.putExtra("deviceType", studentList.deviceType);
        intent.putExtra("market", studentList.market);
        intent.putExtra("darkMode", studentList.darkMode);
        intent.putExtra("fromAnotherApp", true);
        intent.putExtra("otherAppData", text);
        intent.setComponent(comp);
        studentList.startActivity(intent);

    }
}
