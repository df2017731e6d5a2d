/*
 * Exercises the student, assignment, group-grading and rubric-import screens, plus
 * GradeCalculator, against the seeded UserDB preferences. Each test seeds first, builds the
 * activity with the extras its caller would send, sets fields directly, saves through a menu item,
 * button or back press, and then reads the stored lists back. Lists are stored as strings wrapped
 * in space entries, such as " ,a,b, ", so positional checks split them on commas. texts() is also
 * used by CategoriesAndWeightingNewTest to search all the visible text of a screen.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.GradeCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** EditStudent, EditAssignment, GroupGrades, ImportAssignmentsCSVAuto and GradeCalculator on the seeded UserDB. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first dump of each TextView's text, one per line. Buttons and EditTexts are included
     * because they extend TextView, and other leaf views add nothing.
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    static AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the latest dialog; its listener runs from the main looper. */
    static void pressOk() {
        // The looper is idled inside latestDialog() before the click and again after it, so both
        // the dialog and the work the click posts are done by the time this returns.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks row {@code row} of the list in the latest dialog. */
    static void pickListItem(int row) {
        ListView list = latestDialog().getListView();
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    /** The extras ManageStudentList sends to EditStudent. */
    static EditStudent openStudent(boolean newStudent, String loadNameString) {
        // loadNameString is the student key, made of the names and id joined together. It is empty
        // for a new student.
        Intent intent = new Intent(app(), EditStudent.class)
                .putExtra("scale", 2f).putExtra("deviceType", "phone").putExtra("currentYear", 0)
                .putExtra("currentTerm", 0).putExtra("currentClass", 0).putExtra("newStudent", newStudent)
                .putExtra("loadNameString", loadNameString).putExtra("darkMode", false);
        return Robolectric.buildActivity(EditStudent.class, intent).setup().get();
    }

    /** The extras the seating chart sends to EditAssignment for a new assignment of class 0. */
    static EditAssignment openNewAssignment() {
        // currentAssignment equals totalAssignments, so the new assignment takes index 2, just
        // past the two seeded ones.
        Intent intent = new Intent(app(), EditAssignment.class)
                .putExtra("assignmentFirst", true).putExtra("currentYear", 0).putExtra("currentMP", 0)
                .putExtra("currentPeriod", 0).putExtra("currentAssignment", 2).putExtra("totalAssignments", 2)
                .putExtra("scale", 2f).putExtra("deviceType", "phone").putExtra("darkMode", false);
        return Robolectric.buildActivity(EditAssignment.class, intent).setup().get();
    }

    /** Title, points and the first category (Quizzes), as a teacher fills the form. */
    static void fillAssignment(EditAssignment screen, String title) {
        screen.titleEdit.setText(title);
        screen.maxPointsEdit.setText("20");
        screen.categoryButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with menu item 0, the first category, as if the
        // user had picked it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
    }

    @Test
    public void editStudentShowsSeededProfile() {
        Seed.userDb(app());
        EditStudent screen = openStudent(false, "AnnLee7");
        assertEquals("Ann", screen.firstNameField.getText().toString());
        assertEquals("5551234", screen.phoneField.getText().toString());
        assertEquals("1 Main St, Apt 2", screen.addressField.getText().toString());
        assertEquals("Mom Lee", screen.p1NameField.getText().toString());
    }

    @Test
    public void editStudentSavesChangedPhone() {
        SharedPreferences prefs = Seed.userDb(app());
        EditStudent screen = openStudent(false, "AnnLee7");
        screen.phoneField.setText("5559999");
        shadowOf(screen).clickMenuItem(R.id.Done);
        // The profile is one comma list in which index 7 is the phone and index 8 the email.
        // Checking the email shows that the neighbouring field was not disturbed.
        String[] row = prefs.getString("year0AnnLee7", "").split(",");
        assertEquals("5559999", row[7]);
        assertEquals("ann@x.org", row[8]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newStudentGoesToMasterListAndClass() {
        SharedPreferences prefs = Seed.userDb(app());
        EditStudent screen = openStudent(true, "");
        screen.firstNameField.setText("Cat");
        screen.lastNameField.setText("Day");
        screen.idField.setText("9");
        shadowOf(screen).clickMenuItem(R.id.Done);
        // The new student is appended to the year's master list as first name, last name and id,
        // and to class 0 with the status active.
        assertEquals(" ,Ann,Lee,7,Bob,Kim,8,Cat,Day,9, ", prefs.getString("allStudentsList0", ""));
        assertTrue(prefs.getString("classStudentNames0", "").contains(",Cat,Day,9,active,"));
        // The new student gets one entry for each existing attendance day and assignment: E for
        // attendance and EXEMPT for scores.
        assertEquals(" ,E,E, ", prefs.getString("attendance0CatDay9", ""));
        assertEquals(" ,EXEMPT,EXEMPT, ", prefs.getString("as0CatDay9", ""));
    }

    @Test
    public void newStudentWithoutNameIsLeftOnOk() {
        SharedPreferences prefs = Seed.userDb(app());
        EditStudent screen = openStudent(true, "");
        shadowOf(screen).clickMenuItem(R.id.Done);
        // The alert about the missing name offers OK, which closes the screen without adding
        // anyone.
        pressOk();
        assertTrue(screen.isFinishing());
        assertEquals(" ,Ann,Lee,7,Bob,Kim,8, ", prefs.getString("allStudentsList0", ""));
    }

    @Test
    public void birthdayPickerSetsTheBirthday() {
        Seed.userDb(app());
        EditStudent screen = openStudent(false, "AnnLee7");
        screen.birthdayView.performClick();
        ShadowLooper.idleMainLooper();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 4 is the fifth month. The asserts read the same numbers back
        // from the stored millis in the default time zone.
        picker.updateDate(2012, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(screen.birthMillis);
        assertEquals(2012, c.get(java.util.Calendar.YEAR));
        assertEquals(4, c.get(java.util.Calendar.MONTH));
        assertEquals(17, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    @Test
    public void editAssignmentShowsTheAssignmentBeingEdited() {
        Seed.userDb(app());
        // For an edit, the assignment's own fields come in as extras, together with its index 1
        // among the two assignments.
        Intent intent = new Intent(app(), EditAssignment.class)
                .putExtra("assignmentFirst", false).putExtra("currentYear", 0).putExtra("currentMP", 0)
                .putExtra("currentPeriod", 0).putExtra("currentAssignment", 1).putExtra("totalAssignments", 2)
                .putExtra("scale", 2f).putExtra("deviceType", "phone").putExtra("darkMode", false)
                .putExtra("title", "Test 1").putExtra("description", "").putExtra("category", "Tests")
                .putExtra("maxPoints", 100).putExtra("date", 1700500000000L);
        EditAssignment screen = Robolectric.buildActivity(EditAssignment.class, intent).setup().get();
        String shown = texts(screen.getWindow().getDecorView());
        for (String s : new String[] {"Test 1", "Tests", "100"}) assertTrue(s + " in:\n" + shown, shown.contains(s));
    }

    @Test
    public void editAssignmentAddsAnAssignmentToTheClass() {
        SharedPreferences prefs = Seed.userDb(app());
        EditAssignment screen = openNewAssignment();
        fillAssignment(screen, "Quiz 2");
        shadowOf(screen).clickMenuItem(R.id.Save);
        // The new assignment lands third in each parallel list, so title, max points and category
        // stay aligned by index.
        assertEquals(" ,Quiz 1,Test 1,Quiz 2, ", prefs.getString("title0", ""));
        assertEquals(" ,10,100,20, ", prefs.getString("mxp0", ""));
        assertEquals(" ,Quizzes,Tests,Quizzes, ", prefs.getString("Acat0", ""));
        // Existing students get an empty score for the new assignment, shown by the empty third
        // entry.
        assertEquals(" ,8,MISSING,, ", prefs.getString("as0AnnLee7", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dueDatePickedInTheDialogIsSaved() {
        SharedPreferences prefs = Seed.userDb(app());
        EditAssignment screen = openNewAssignment();
        fillAssignment(screen, "Quiz 0");
        screen.dateButton.performClick();
        ShadowLooper.idleMainLooper();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January. Sorting by due date then puts this assignment before the seeded
        // ones.
        picker.updateDate(2023, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(screen).clickMenuItem(R.id.Save);
        // Sorted by due date, the January 2023 assignment comes first.
        assertEquals(" ,Quiz 0,Quiz 1,Test 1, ", prefs.getString("title0", ""));
    }

    @Test
    public void absentOnTheChosenAttendanceDayMarksAbsent() {
        SharedPreferences prefs = Seed.userDb(app());
        // The second student's attendance is AE on the first stored day and P on the second. Row 1
        // of the day list is the older day, so the list shows the newer day first.
        prefs.edit().putString("attendance0BobKim8", " ,AE,P, ").commit();
        EditAssignment screen = openNewAssignment();
        fillAssignment(screen, "Quiz 2");
        screen.attendanceDateButton.performClick();
        pickListItem(1); // the older day: Ann P, Bob AE
        screen.attendanceCheck.setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.Save);
        assertEquals(" ,8,MISSING,, ", prefs.getString("as0AnnLee7", ""));
        // Only the student marked absent that day gets ABSENT; the student who was present gets an
        // empty score.
        assertEquals(" ,10,85,ABSENT, ", prefs.getString("as0BobKim8", ""));
    }

    @Test
    public void newAssignmentIsCopiedToTheTickedClass() {
        SharedPreferences prefs = Seed.userDb(app());
        EditAssignment screen = openNewAssignment();
        fillAssignment(screen, "Quiz 2");
        screen.copyButton.performClick();
        pickListItem(0); // the only other class: Science, Lab
        pressOk();
        // After OK, the copy button shows the name of the chosen class.
        assertEquals("Science, Lab", screen.copyButton.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.Save);
        // Class 1 had no assignments before, so the copy is its only entry, with the same 20
        // points.
        assertEquals(" ,Quiz 2, ", prefs.getString("title1", ""));
        assertEquals(" ,20, ", prefs.getString("mxp1", ""));
    }

    @Test
    public void groupGradesShowsAndSavesScores() {
        SharedPreferences prefs = Seed.userDb(app());
        // The stored comment uses *! where the text has a comma. The editor shows it with a real
        // comma, and saving turns commas back into *!.
        prefs.edit().putString("assignmentCom0AnnLee7", " ,team work*! strong,, ").commit();
        Intent intent = new Intent(app(), GroupGrades.class)
                .putExtra("scale", 2f).putExtra("data", " ,Ann,Lee,7,Bob,Kim,8, ").putExtra("darkMode", false)
                .putExtra("assignmentTitle", "Quiz 1").putExtra("maxPoints", 10).putExtra("totalAssignments", 2)
                .putExtra("classIdInt", 0).putExtra("selectedAssignmentInt", 0);
        GroupGrades screen = Robolectric.buildActivity(GroupGrades.class, intent).setup().get();
        String shown = texts(screen.getWindow().getDecorView());
        for (String s : new String[] {"Quiz 1", "Ann", "Kim"}) assertTrue(s + " in:\n" + shown, shown.contains(s));
        assertEquals("8", screen.pointEditors[0].getText().toString());
        assertEquals("team work, strong", screen.commentEditors[0].getText().toString());
        screen.pointEditors[1].setText("9");
        screen.commentEditors[1].setText("nice, work");
        // Going back saves every editor. Only the second student's first score and comment change;
        // the other entries stay as they were.
        screen.onBackPressed();
        assertEquals(" ,9,85, ", prefs.getString("as0BobKim8", ""));
        assertEquals(" ,nice*! work,, ", prefs.getString("assignmentCom0BobKim8", ""));
    }

    @Test
    public void rubricResultIsImportedAsANewAssignment() throws Exception {
        SharedPreferences prefs = Seed.userDb(app());
        // Rows in another order than the class list: each score must go to its own row's student.
        Intent intent = new Intent(app(), ImportAssignmentsCSVAuto.class).putExtra("scale", 2f)
                .putExtra("rubricData", "Essay\n20\nn,First,Last,ID,Score\n1,Bob,Kim,8,15\n2,Ann,Lee,7,18");
        // The rubric data is the title, the max points, a header row, then one row per student
        // with the score last.
        ImportAssignmentsCSVAuto screen = Robolectric.buildActivity(ImportAssignmentsCSVAuto.class, intent).setup().get();
        screen.selectClassButton.performClick();
        // Class row 0 is the first class, and category row 1 is Tests, the second category.
        pickListItem(0);
        screen.categoryView.performClick();
        pickListItem(1);
        screen.saveButton.performClick();
        pressOk();
        assertEquals(" ,Quiz 1,Test 1,Essay, ", prefs.getString("title0", ""));
        assertEquals(" ,Quizzes,Tests,Tests, ", prefs.getString("Acat0", ""));
        // Scores are matched to students by name and id rather than by row order: the first row's
        // 15 goes to the second student on the class list.
        assertEquals(" ,8,MISSING,18, ", prefs.getString("as0AnnLee7", ""));
        assertEquals(" ,10,85,15, ", prefs.getString("as0BobKim8", ""));
        // The rubric app starts it from outside
        assertTrue(app().getPackageManager().getActivityInfo(screen.getComponentName(), 0).exported);
    }

    @Test
    public void weightedAverageOfTheSeededClass() {
        Seed.userDb(app());
        GradeCalculator calculator = new GradeCalculator();
        // Quizzes 40 %, Tests 60 %: Ann 8/10 and a MISSING test (0/100), Bob 10/10 and 85/100.
        assertEquals(32f, calculator.computeAverage(app(), "AnnLee7", 0, 0L, Long.MAX_VALUE), 0.01f);
        // 0.4 × 8/10 + 0.6 × 0/100 gives 32. 0.4 × 10/10 + 0.6 × 85/100 gives 40 + 51 = 91.
        assertEquals(91f, calculator.computeAverage(app(), "BobKim8", 0, 0L, Long.MAX_VALUE), 0.01f);
    }

    @Test
    public void withoutWeightingAllPointsArePooled() {
        // With weighting off, raw points are pooled: 95 / 110 = 0.8636, or 86.36 percent.
        Seed.userDb(app()).edit().putBoolean("weightingEnabled0", false).commit();
        // Bob: (10 + 85) of (10 + 100) points.
        assertEquals(86.36f, new GradeCalculator().computeAverage(app(), "BobKim8", 0, 0L, Long.MAX_VALUE), 0.01f);
    }

    @Test
    public void standardAverageKeepsItsFraction() {
        // With standards on, S1 and S2 count as 100 and 85, and (100 + 85) / 2 = 92.5 must keep
        // its half point.
        Seed.userDb(app()).edit().putBoolean("standardEnabled0", true).putString("as0BobKim8", " ,S1,S2, ").commit();
        // Exceeding (100) and Meeting (85) points
        assertEquals(92.5f, new GradeCalculator().computeAverage(app(), "BobKim8", 0, 0L, Long.MAX_VALUE), 0.01f);
    }

    @Test
    public void copyDialogOpensForAClassBeyondTheVisibleOnes() {
        Seed.userDb(app());
        // currentPeriod 2 points past the first two classes, and the copy list still opens with
        // two entries.
        Intent intent = new Intent(app(), EditAssignment.class)
                .putExtra("assignmentFirst", true).putExtra("currentYear", 0).putExtra("currentMP", 0)
                .putExtra("currentPeriod", 2).putExtra("currentAssignment", 0).putExtra("totalAssignments", 0)
                .putExtra("scale", 2f).putExtra("deviceType", "phone").putExtra("darkMode", false);
        EditAssignment screen = Robolectric.buildActivity(EditAssignment.class, intent).setup().get();
        screen.copyButton.performClick();
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void renameRewritesOnlyThatStudentsListEntries() {
        SharedPreferences prefs = Seed.userDb(app());
        // A second entry with the same names but id 70 keeps its old first name, so only the entry
        // with the full matching name and id is renamed.
        prefs.edit().putString("allStudentsList0", " ,Ann,Lee,7,Bob,Kim,8,Ann,Lee,70, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Kim,8,active,Ann,Lee,70,active, ").commit();
        EditStudent screen = openStudent(false, "AnnLee7");
        screen.firstNameField.setText("Anna");
        shadowOf(screen).clickMenuItem(R.id.Done);
        assertEquals(" ,Anna,Lee,7,Bob,Kim,8,Ann,Lee,70, ", prefs.getString("allStudentsList0", ""));
        assertEquals(" ,Anna,Lee,7,active,Bob,Kim,8,active,Ann,Lee,70,active, ", prefs.getString("classStudentNames0", ""));
    }

    @Test
    public void renameUndoneAfterTheDuplicateAlertStillSaves() {
        SharedPreferences prefs = Seed.userDb(app());
        EditStudent screen = openStudent(false, "AnnLee7");
        screen.firstNameField.setText("Bob");
        screen.lastNameField.setText("Kim");
        screen.idField.setText("8");
        shadowOf(screen).clickMenuItem(R.id.Done); // Bob Kim 8 exists: the alert, nothing saved
        screen.firstNameField.setText("Ann");
        screen.lastNameField.setText("Lee");
        screen.idField.setText("7");
        screen.phoneField.setText("5559999");
        // With the original names restored, this second Done must save and close the screen
        // despite the earlier duplicate alert.
        shadowOf(screen).clickMenuItem(R.id.Done);
        assertEquals("5559999", prefs.getString("year0AnnLee7", "").split(",")[7]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void attendanceDayStoredInSecondsIsOffered() {
        SharedPreferences prefs = Seed.userDb(app());
        // One day is stored in seconds with a fraction and the other in milliseconds, and both
        // must be offered as attendance days.
        prefs.edit().putString("date0", " ,1700000000.0,1700086400000, ").commit();
        EditAssignment screen = openNewAssignment();
        screen.attendanceDateButton.performClick();
        assertEquals(2, latestDialog().getListView().getCount());
    }

    @Test
    public void copyToAClassWithDatesInSecondsIsSaved() {
        SharedPreferences prefs = Seed.userDb(app());
        // Class 1's existing date is in seconds with a fraction. Saving the copy rewrites it in
        // milliseconds: 1600000000.5 s becomes 1600000000500 ms.
        prefs.edit().putString("title1", " ,Old, ").putString("Adate1", " ,1600000000.5, ")
                .putString("mxp1", " ,5, ").putString("Acat1", " , , ").commit();
        EditAssignment screen = openNewAssignment();
        fillAssignment(screen, "Quiz 2");
        screen.copyButton.performClick();
        pickListItem(0);
        pressOk();
        shadowOf(screen).clickMenuItem(R.id.Save);
        assertEquals(" ,Old,Quiz 2, ", prefs.getString("title1", ""));
        assertTrue(prefs.getString("Adate1", "").startsWith(" ,1600000000500,"));
    }

    @Test
    public void copiedAssignmentGetsNoClassroomIdOfAnotherAssignment() {
        SharedPreferences prefs = Seed.userDb(app());
        // Class 0's assignments carry Classroom ids, and the copy into class 1 must get an empty
        // id rather than one of them.
        prefs.edit().putString("AclassroomId0", " ,gc1,gc2, ").commit();
        EditAssignment screen = openNewAssignment();
        fillAssignment(screen, "Quiz 2");
        screen.copyButton.performClick();
        pickListItem(0);
        pressOk();
        shadowOf(screen).clickMenuItem(R.id.Save);
        assertEquals(" ,, ", prefs.getString("AclassroomId1", ""));
    }
}
