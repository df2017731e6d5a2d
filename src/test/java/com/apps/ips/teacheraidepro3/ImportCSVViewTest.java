/*
 * Robolectric tests for ImportCSVView covering both ways a roster arrives: a CSV file the user
 * picks from the CSVImport folder, and text passed in the otherAppData extra. Both read the master
 * list, the class roster and the per-student keys back from the preferences Seed.userDb returns.
 * find walks the view tree so the file row can be clicked by its label, and intent builds the
 * launch extras with the fromAnotherApp switch.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportCSVViewTest {

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if none does; a view is checked before its children.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Intent intent(boolean fromAnotherApp, String data) {
        return new Intent(RuntimeEnvironment.getApplication(), ImportCSVView.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("darkMode", false).putExtra("fromAnotherApp", fromAnotherApp).putExtra("otherAppData", data);
    }

    @Test
    public void pickedRosterFileAddsBothStudentsToMasterListAndClass() throws Exception {
        android.content.SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        // The file sits in CSVImport under the app's external files directory, which is created
        // here because it may not exist yet.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CSVImport");
        dir.mkdirs();
        // The header row does not appear in the expected lists, the quoted name carries a comma,
        // and Ann Lee 7 is already in the seeded list, so she must not be added again.
        Files.write(new File(dir, "roster.csv").toPath(), "First name,Last name,ID\nCara,Diaz,11\n\"Eli, Jr\",Fox,12\nAnn,Lee,7\n".getBytes());
        ImportCSVView screen = Robolectric.buildActivity(ImportCSVView.class, intent(false, "")).setup().get();
        find(screen.getWindow().getDecorView(), "roster.csv").performClick();

        // The comma inside the quoted name becomes a space, giving a double space in Eli  Jr, so
        // each student still takes three comma-separated fields here and four on the roster.
        assertEquals(" ,Ann,Lee,7,Bob,Kim,8,Cara,Diaz,11,Eli  Jr,Fox,12, ", prefs.getString("allStudentsList0", ""));
        assertEquals(" ,Ann,Lee,7,active,Bob,Kim,8,active,Cara,Diaz,11,active,Eli  Jr,Fox,12,active, ", prefs.getString("classStudentNames0", ""));
        // A new student's profile key is year0 followed by first name, last name and id joined
        // together; the attendance and assignment strings hold two E and two EXEMPT entries here.
        assertEquals(" ,Cara,Diaz,11,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ", prefs.getString("year0CaraDiaz11", ""));
        assertEquals(" ,E,E, ", prefs.getString("attendance0CaraDiaz11", ""));
        assertEquals(" ,EXEMPT,EXEMPT, ", prefs.getString("as0CaraDiaz11", ""));
    }

    @Test
    public void dataFromAnotherAppIsImportedAtOnce() {
        android.content.SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        // With fromAnotherApp true, building the activity alone imports the passed text, and no
        // click is needed.
        Robolectric.buildActivity(ImportCSVView.class, intent(true, "Gus,Hall,21\n")).setup();
        assertTrue(prefs.getString("allStudentsList0", "").contains(",Gus,Hall,21,"));
        assertTrue(prefs.getString("classStudentNames0", "").contains(",Gus,Hall,21,active,"));
    }
}
