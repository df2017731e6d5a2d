/*
 * Robolectric tests for SettingsCSVExport over seeded data. The export writes three files, Roster,
 * Scores and Attendance, named after the class "Math 1" under CSVExport, and shares all three in
 * one ACTION_SEND_MULTIPLE. An end date chosen through the date picker must cut later assignments
 * and attendance days from the columns.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;

import app.dialogs.CsvExportDatePickerFragment;
import app.dialogs.EndDateClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSVExportTest {
    SettingsCSVExport screen;

    @Before
    public void open() throws Exception {
        Seed.userDb(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsCSVExport.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("darkMode", false);
        screen = Robolectric.buildActivity(SettingsCSVExport.class, intent).setup().get();
    }

    /**
     * Reads back a file that the export wrote into the CSVExport folder under the app's external
     * files directory.
     */
    static List<String> read(SettingsCSVExport screen, String name) throws Exception {
        return Files.readAllLines(new File(screen.getExternalFilesDir(null), "CSVExport/" + name).toPath());
    }

    @Test
    public void exportsRosterScoresAndAttendanceAndSharesThem() throws Exception {
        screen.exportCSV();
        List<String> roster = read(screen, "Math 1_Roster.csv");
        assertEquals("Ann,Lee,7,ann@x.org", roster.get(1));
        List<String> scores = read(screen, "Math 1_Scores.csv");
        assertTrue(scores.get(0), scores.get(0).endsWith(",Quiz 1 (10),Test 1 (100)"));
        // Each score row is first name, last name and id followed by one column per assignment, so
        // Ann has 8 and MISSING.
        assertEquals("Ann,Lee,7,8,MISSING", scores.get(1));
        assertEquals("Bob,Kim,8,10,85", scores.get(2));
        List<String> attendance = read(screen, "Math 1_Attendance.csv");
        // Attendance rows use the same three student columns followed by one code per day.
        assertEquals("Ann,Lee,7,P,UA", attendance.get(1));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(3, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void endDatePickedLimitsTheColumns() throws Exception {
        // The roster export is switched off, so only the scores and attendance files are checked
        // here.
        screen.rosterCheck.setChecked(false);
        // 1700000000000 = 14 Nov 2023, 1700086400000 = 15 Nov 2023 (UTC), 1700500000000 = 20 Nov 2023
        new EndDateClickListener(screen).onClick(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CsvExportDatePickerFragment picker = (CsvExportDatePickerFragment) screen.getFragmentManager().findFragmentByTag("datePicker");
        // The month argument is zero-based, as in DatePicker; the picked day number has to appear
        // in the end-date text.
        picker.dateSetListener.onDateSet(null, 2023, 10, 17);
        assertTrue(screen.endDateView.getText().toString(), screen.endDateView.getText().toString().contains("17"));
        screen.writeCSVFiles();
        // Three student columns remain, plus one assignment for scores and two days for
        // attendance, on or before the chosen end date.
        assertEquals(3 + 1, read(screen, "Math 1_Scores.csv").get(0).split(",").length);
        assertEquals(3 + 2, read(screen, "Math 1_Attendance.csv").get(0).split(",").length);
    }
}
