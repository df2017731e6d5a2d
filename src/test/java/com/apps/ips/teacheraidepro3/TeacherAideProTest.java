/*
 * Exercises the main grade-book screen on seeded data. setUp makes AsyncTasks run inline and adds
 * cn1, cn100 and classStudentNames100 entries, giving the class under key 100 a single student. It
 * then builds TeacherAidePro and discards the activities that opening started. Each test drives
 * the screen's views, menus, dialogs and popups, then checks what was written back (rosters,
 * per-student score and attendance lists, dates) together with the screen's fields. The asserted
 * keys show how class keys are formed: 100 per term, 10000 per year and 1 per period.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.dialogs.SendAttendanceListener;
import app.dialogs.SettingsFileImporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** One test per job of the main grade-book screen, on the seeded UserDB (classKey 0). */
@RunWith(RobolectricTestRunner.class)
public class TeacherAideProTest {

    private SharedPreferences prefs;
    private TeacherAidePro activity;

    @Before
    public void setUp() {
        // With Runnable::run as the executor, AsyncTask background work runs on the calling
        // thread. Results posted back to the main thread still need an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        prefs.edit().putString("cn1", " ,Algebra,,,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames100", " ,Cy,Doe,9,active, ")
                .putString("cn100", " ,Chem,,,,,,,,,,,,,,,,,,,, ").commit();
        activity = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        // Clears what starting the screen launched, so getNextStartedActivity returns only what
        // each test itself caused.
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Dialog buttons deliver their click through the main looper. */
    private void click(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same steps as the overload above, but for AppCompat dialogs. DatePickerDialog extends the
     * framework AlertDialog, so it uses the other overload.
     */
    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog latestDialog() {
        // Idles first, so that a dialog posted by the last action has been shown before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsSeededClass() {
        assertEquals("Year 1", activity.yearText.getText().toString());
        assertEquals("Fall", activity.termText.getText().toString());
        assertEquals("Math 1", activity.classText.getText().toString());
        assertEquals(2, activity.studentCount);
        // scoreViews is indexed [student][assignment]. The first student's 8 on the first
        // assignment is shown over that assignment's maximum of 10.
        assertEquals("8 / 10", activity.scoreViews[0][0].getText().toString());
        // cellViews is indexed [student][date]; the first student reads P on the first day.
        assertEquals("P", activity.cellViews[0][0].getText().toString());
    }

    @Test
    public void switchTerm() {
        // Tapping the term text fills chooserList with one row per term, and row 1 is the second
        // term.
        activity.termText.performClick();
        activity.chooserList.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("currentMP", 0));
        // Moving to the second term adds 100 to the class key. The class then loads the
        // one-student roster from classStudentNames100, which starts with Cy.
        assertEquals(100, activity.classKey);
        assertEquals("Spring", activity.termText.getText().toString());
        assertEquals("Algebra", activity.classText.getText().toString());
        assertEquals("Cy", activity.firstNames[0]);
    }

    @Test
    public void switchTermFromMenu() {
        // Menu id 102 opens a list dialog. Clicking a row through the ListView runs that dialog's
        // item listener.
        activity.onOptionsItemSelected(new RoboMenuItem(102));
        // newest term first: with six visible terms, row 4 is the second term
        latestDialog().getListView().performItemClick(null, 4, 4);
        assertEquals(1, prefs.getInt("currentMP", 0));
        // The second term's class holds the single student added in setUp.
        assertEquals(1, activity.studentCount);
    }

    @Test
    public void refreshOfAClassWithAssignmentsButNoStudents() {
        // A roster made only of the blank head and tail means no students, while the seeded
        // assignments remain.
        prefs.edit().putString("classStudentNames0", " , ").commit();
        activity.loadClass(false);
        // RefreshTask is built with a null argument and runs on the inline executor from setUp;
        // the idle applies what it posted.
        activity.new RefreshTask(null).execute("hi", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.studentCount);
    }

    @Test
    public void switchYear() {
        activity.yearText.performClick();
        activity.chooserList.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("currentYear", 0));
        // A year adds 10000 to the class key, and the second year's class loads with no students.
        assertEquals(10000, activity.classKey);
        assertEquals("Year 2", activity.yearText.getText().toString());
        assertEquals(0, activity.studentCount);
    }

    @Test
    public void switchingToTheFirstYearClearsTheSelectedCell() {
        // Opening a score cell's dialog selects that cell, and the negative button closes the
        // dialog without entering a score.
        activity.scoreViews[1][0].performClick();
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        activity.yearText.performClick();
        // Choosing the first year, which is the one already shown, must still reset selectedRow
        // and selectedColumn to -1.
        activity.chooserList.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, activity.selectedRow);
        assertEquals(-1, activity.selectedColumn);
    }

    @Test
    public void enterScore() {
        activity.scoreViews[1][0].performClick();
        AlertDialog dialog = latestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("7");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The second student's list holds one entry per assignment after the blank head: the typed
        // 7 goes first and 85 for the second assignment stays.
        assertEquals(" ,7,85, ", prefs.getString("as0BobKim8", ""));
        assertEquals("7 / 10", activity.scoreViews[1][0].getText().toString());
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null when there is none.
     */
    private EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pasteScoresWhereARowHasMoreCells() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Pasted rows are tab-separated as first name, last name, number, then scores. The extra
        // "late" cell in the second row tests cells beyond the target column.
        clipboard.setPrimaryClip(ClipData.newPlainText("scores", "Ann\tLee\t7\t9\nBob\tKim\t8\t6\tlate"));
        activity.showAssignmentMenu(0);
        // Item 0 of column 0's assignment menu pastes the clipboard into that column.
        latestDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first student's 9 fills assignment 0, and the seeded MISSING for assignment 1 stays.
        assertEquals(" ,9,MISSING, ", prefs.getString("as0AnnLee7", ""));
        // The extra cell is ignored, so the second student's 85 for assignment 1 is untouched.
        assertEquals(" ,6,85, ", prefs.getString("as0BobKim8", ""));
    }

    @Test
    public void deleteAssignment() {
        activity.showAssignmentMenu(0);
        // The neutral button of the assignment menu asks to delete, and the positive button of the
        // follow-up dialog confirms it.
        click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Removing assignment 0 drops its entry from every parallel list (titles, each student's
        // scores, max points), so the old index 1 becomes index 0.
        assertEquals(" ,Test 1, ", prefs.getString("title0", ""));
        assertEquals(" ,MISSING, ", prefs.getString("as0AnnLee7", ""));
        assertEquals(" ,100, ", prefs.getString("mxp0", ""));
        assertEquals(1, activity.assignmentCount);
    }

    @Test
    public void markAttendance() {
        activity.cellViews[0][0].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Popup item 3 sets the code AE on the first day; the second day's UA stays.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
        assertEquals(" ,AE,UA, ", prefs.getString("attendance0AnnLee7", ""));
    }

    @Test
    public void addAttendanceDay() {
        // addingDate is set before showDateDialog, so the picked date adds a new day rather than
        // changing an existing one.
        activity.addingDate = true;
        activity.showDateDialog();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 15);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        // date0 keeps a blank head and tail, so three days split into 5 parts; length - 1 gives 4.
        assertEquals(4, prefs.getString("date0", "").split(",").length - 1);
        // The new day gets P and lands third, after the existing P and UA.
        assertEquals(" ,P,UA,P, ", prefs.getString("attendance0AnnLee7", ""));
        assertEquals(3, activity.dateCount);
    }

    @Test
    public void sortByAttendanceSymbol() {
        // showDateMenu takes the cell, the date index and its label. Item 2 sorts the roster by
        // that day's symbols.
        activity.showDateMenu(activity.cellViews[0][1], 1, "Nov 15");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        // The second student, marked P on day 1, moves ahead of the first, marked UA, and the
        // reordered roster is stored.
        assertEquals(" ,Bob,Kim,8,active,Ann,Lee,7,active, ", prefs.getString("classStudentNames0", ""));
        assertEquals("Bob", activity.firstNames[0]);
    }

    @Test
    public void attendanceReportRendersTheDay() {
        activity.showDateMenu(activity.cellViews[0][1], 1, "Nov 15");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(4));
        // getLastLoadDataWithBaseURL returns the HTML handed to reportWebView; the UA row also
        // carries that day's note.
        String html = shadowOf(activity.reportWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Ann Lee</td><td>UA</td><td>sick"));
        assertTrue(html.contains("Bob Kim</td><td>P</td>"));
    }

    @Test
    public void returnsToTheClassChosenElsewhere() {
        prefs.edit().putInt("currentPeriod", 1).commit();
        // onRestart rereads currentPeriod, which another screen may have changed, so the class key
        // becomes 1 in the first year and term.
        activity.onRestart();
        assertEquals(1, activity.classKey);
        assertEquals("Science, Lab", activity.classText.getText().toString());
    }

    @Test
    public void deleteAttendanceDay() {
        activity.showDateMenu(activity.cellViews[0][0], 0, "Nov 14");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 5 deletes the day at index 0 after confirmation. The date list and every attendance
        // list lose their first entry together.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(5));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,1700086400000, ", prefs.getString("date0", ""));
        assertEquals(" ,UA, ", prefs.getString("attendance0AnnLee7", ""));
    }

    @Test
    public void copyClassFromPreviousTerm() {
        prefs.edit().remove("classStudentNames100").commit();
        // currentTerm is set and the year settings are reloaded first, so that loadClass resolves
        // key 100, which now has no roster.
        activity.currentTerm = 1;
        activity.loadYearSettings();
        activity.loadClass(true);
        // Loading with true offers to copy from the previous term. The positive button copies the
        // roster and the weights list into key 100.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Ann,Lee,7,active,Bob,Kim,8,active, ", prefs.getString("classStudentNames100", ""));
        assertEquals(" ,Quizzes,40,Tests,60, ", prefs.getString("w100", ""));
        assertEquals(2, activity.studentCount);
    }

    @Test
    public void menuOpensScreensWithTheirExtras() {
        // Menu ids from 1 to menuScreens.length map in order onto menuScreens and menuModes. Each
        // Intent must carry deviceType, that mode and currentPeriod 0.
        for (int id = 1; id <= activity.menuScreens.length; id++) {
            activity.onOptionsItemSelected(new RoboMenuItem(id));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(activity.menuScreens[id - 1].getName(), started.getComponent().getClassName());
            assertEquals(activity.deviceType, started.getStringExtra("deviceType"));
            assertEquals(activity.menuModes[id - 1], started.getStringExtra("mode"));
            assertEquals(0, started.getIntExtra("currentPeriod", -1));
        }
        activity.onOptionsItemSelected(new RoboMenuItem(100));
        Intent students = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageStudentList.class.getName(), students.getComponent().getClassName());
        assertEquals("Year 1", students.getStringExtra("yearName"));
        assertEquals("Math 1", students.getStringExtra("className"));
        activity.onOptionsItemSelected(new RoboMenuItem(101));
        Intent groups = shadowOf(activity).getNextStartedActivity();
        // Id 101 sends first name, last name and number for each student, without the status
        // field, plus the first assignment's title and maximum.
        assertEquals(" ,Ann,Lee,7,Bob,Kim,8, ", groups.getStringExtra("data"));
        assertEquals("Test 1", groups.getStringExtra("assignmentTitle"));
        assertEquals(100, groups.getIntExtra("maxPoints", 0));
        activity.onOptionsItemSelected(new RoboMenuItem(106));
        Intent assignment = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewAssignment.class.getName(), assignment.getComponent().getClassName());
        assertEquals(1, assignment.getIntExtra("selectedAssignmentInt", -1));
        activity.onOptionsItemSelected(new RoboMenuItem(103));
        assertEquals(SettingsDisplayOptions.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(104));
        assertEquals(SettingsCloudAccount.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.termText.performClick();
        // The chooser row after the last term, at index termCount, opens the term names screen.
        activity.chooserList.getChildAt(activity.termCount).performClick();
        assertEquals(SettingsTermNames.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateApp() {
        activity.market = "Amazon";
        activity.onOptionsItemSelected(new RoboMenuItem(105));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("amzn://"));
    }

    @Test
    public void ratePromptWhenDueStoresNextPrompt() {
        // A last-prompt time of 1 ms is long past, so the newly built screen shows the prompt on
        // start, and confirming it stores a time in the future.
        prefs.edit().putLong("lastReviewPromptMS", 1).commit();
        TeacherAidePro restarted = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        restarted.market = "Amazon";
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getLong("lastReviewPromptMS", 0) > System.currentTimeMillis());
    }

    @Test
    public void namesWithCommasShowCommas() {
        prefs.edit().putString("yearNames", " ,2024*! 25,Year 2,Year 3, ").putString("termNames0", " ,Fall*! early,Spring,,,,, ").commit();
        activity.onRestart();
        // The stored *! is shown as a comma once the screen restarts.
        assertEquals("2024, 25", activity.yearText.getText().toString());
        assertEquals("Fall, early", activity.termText.getText().toString());
    }

    @Test
    public void gradeOptionsTurnOnStandardsAndTheGradesFollow() {
        // Records the grade text before the change; after standards are turned on and the screen
        // restarts, the text must differ.
        String weighted = activity.gradeViews[0].getText().toString();
        activity.onOptionsItemSelected(new RoboMenuItem(107));
        // GradeScale is built from the Intent that menu id 107 started, and the Standards switch
        // is found among rowLayout's direct children by its label.
        GradeScale scale = Robolectric.buildActivity(GradeScale.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup rows = scale.rowLayout;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof SwitchCompat && ((SwitchCompat) rows.getChildAt(i)).getText().equals(scale.getString(R.string.Standards))) {
                ((SwitchCompat) rows.getChildAt(i)).setChecked(true);
            }
        }
        assertTrue(prefs.getBoolean("standardEnabled0", false));
        activity.onRestart();
        assertTrue(weighted, !weighted.equals(activity.gradeViews[0].getText().toString()));
    }

    @Test
    public void editAssignmentFromItsColumn() {
        activity.showAssignmentMenu(0);
        // The positive button of the assignment menu starts EditAssignment, which is then built
        // from that very Intent.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        EditAssignment edit = Robolectric.buildActivity(EditAssignment.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Quiz 1", edit.titleEdit.getText().toString());
        edit.titleEdit.setText("Quiz 1, retake");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.Save));
        // The comma in the new title is stored as *!, and the scores are unchanged.
        assertEquals(" ,Quiz 1*! retake,Test 1, ", prefs.getString("title0", ""));
        assertEquals(" ,8,MISSING, ", prefs.getString("as0AnnLee7", ""));
        activity.onRestart();
        assertEquals("Quiz 1, retake", activity.assignmentTitles[0].replace("*!", ","));
    }

    @Test
    public void smsNoticeOpensTheSmsScreen() {
        // Only the SMS box is checked; the same unchecked box fills both of the other option
        // slots.
        CheckBox sms = new CheckBox(activity), off = new CheckBox(activity);
        sms.setChecked(true);
        new SendAttendanceListener(activity, 1, sms, off, off).onClick(null, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SMSIntentView.class.getName(), started.getComponent().getClassName());
        assertEquals("5551234", started.getStringExtra("numbers"));
        assertTrue(started.getStringExtra("message").contains("Ann Lee"));
    }

    @Test
    public void screenLockClosesTheAppUnlessConfirmed() {
        prefs.edit().putBoolean("lockscreenEnabled", true).commit();
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // Each result gets a freshly built, locked screen. Only RESULT_CANCELED may make it
        // finish.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            TeacherAidePro locked = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
            Intent ask;
            do {
                // Each call removes one started Intent, so the loop discards everything started
                // before the confirm-credential request.
                ask = shadowOf(locked).getNextStartedActivity();
            } while (!KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL.equals(ask.getAction()));
            shadowOf(locked).receiveResult(ask, result, null);
            assertEquals(result == Activity.RESULT_CANCELED, locked.isFinishing());
        }
    }

    @Test
    public void startWritesOneBackupADayThatRestores() {
        // The launch in setUp already wrote one backup file.
        File[] backups = new File(activity.getExternalFilesDir(null), "AutoBackup").listFiles();
        assertEquals(1, backups.length);
        Robolectric.buildActivity(TeacherAidePro.class).setup();
        // A second launch keeps the count at 1, and reading the file back with readEntries yields
        // the seeded roster.
        assertEquals(1, new File(activity.getExternalFilesDir(null), "AutoBackup").listFiles().length);
        assertEquals(" ,Ann,Lee,7,active,Bob,Kim,8,active, ", SettingsFileImporter.readEntries(backups[0]).get("classStudentNames0"));
    }
}
