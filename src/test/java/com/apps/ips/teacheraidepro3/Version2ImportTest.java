/*
 * Checks that importing a version-2 backup copies only the chosen term's entries into the current
 * year, with their keys renamed to that year. The test writes a backup file of tab-separated typed
 * lines under external storage. It then starts ImportFromVersion2 with current year 1, picks term
 * 1, clicks the backup through BackupSelectListener, and reads the resulting preferences.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import app.dialogs.click.listeners.BackupSelectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Version2ImportTest {

    @Test
    public void chosenTermOfAVersion2BackupGoesIntoTheCurrentYear() throws Exception {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        File dir = new File(Environment.getExternalStorageDirectory(), "TAPro2/UserBackup");
        dir.mkdirs();
        File backup = new File(dir, "v2.txt");
        Files.write(backup.toPath(), ("UserDB backup\n"
                + "S\tallStudentsList0\t ,Ann,Lee,7,Zed,Young,30, \n"
                + "S\tyear0ZedYoung30\t ,Zed,Young,30,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, \n"
                + "S\tcn1\t ,History,,, \n"
                + "S\tclassStudentNames101\t ,Zed,Young,30,active, \n"
                + "S\tas101ZedYoung30\t ,9, \n"
                + "S\tclassStudentNames201\t ,Zed,Young,30,active, \n"
                + "B\tdarkMode\ttrue\n").getBytes());
        // currentYearInt 1 is the year that the backup's year-0 keys are expected to move into, so
        // allStudentsList0 becomes allStudentsList1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportFromVersion2.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("currentYearInt", 1).putExtra("darkMode", false);
        ImportFromVersion2 screen = Robolectric.buildActivity(ImportFromVersion2.class, intent).setup().get();
        // Only term 1 is chosen, so the backup's class-201 names must be left out, as the
        // assertion on classStudentNames10201 checks.
        screen.selectedTerm = 1;
        // Clicks item 0, the only backup in the array, with no dialog passed.
        new BackupSelectListener(screen, new File[]{backup}).onClick(null, 0);

        assertEquals(" ,Ann,Lee,7,Zed,Young,30, ", prefs.getString("allStudentsList1", ""));
        assertEquals(" ,Zed,Young,30,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ", prefs.getString("year1ZedYoung30", ""));
        // The backup's cn1 is expected under cn101, and its class-101 keys under 10101.
        assertEquals(" ,History,,, ", prefs.getString("cn101", ""));
        assertEquals(" ,Zed,Young,30,active, ", prefs.getString("classStudentNames10101", ""));
        assertEquals(" ,9, ", prefs.getString("as10101ZedYoung30", ""));
        assertFalse(prefs.contains("classStudentNames10201"));
        // The backup's darkMode boolean must not be imported, and the year-0 list that existed
        // before the import must keep its own students rather than take the backup's.
        assertFalse(prefs.getBoolean("darkMode", false));
        assertEquals(" ,Ann,Lee,7,Bob,Kim,8, ", prefs.getString("allStudentsList0", ""));
    }
}
