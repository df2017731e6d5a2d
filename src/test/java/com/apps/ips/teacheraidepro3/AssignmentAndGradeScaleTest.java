/*
 * Robolectric tests that open ViewAssignment, GradeScale and CombineTermGrades over preferences
 * seeded by Seed.userDb, act through views and dialogs, and then check the exact strings stored.
 * find locates widgets inside dialogs and screens. saveLatestDialog fills and confirms whichever
 * dialog a click just opened. Each test idles the main looper after pressing a dialog button, so
 * work posted by the button finishes before the stored values are read.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.dialogs.GradeCalculator;
import app.dialogs.GradeScaleMenuItemListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssignmentAndGradeScaleTest {

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first view
     * of the type, or null when the tree has none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Assumes the most recent dialog is an AlertDialog containing an EditText; otherwise the cast
     * or the setText call fails and the test errors out.
     */
    static void saveLatestDialog(String typed) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedScoreAndCommentAreSaved() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        Intent intent = GroupsAndNotesTest.intent(ViewAssignment.class).putExtra("selectedAssignmentInt", 1);
        ViewAssignment screen = Robolectric.buildActivity(ViewAssignment.class, intent).setup().get();
        assertEquals("Test 1", screen.assignmentTitle);
        // Row 0 is Ann Lee; her seeded scores " ,8,MISSING, " should become " ,8,92, " because
        // only assignment 1 changes.
        screen.scoreViews[0].performClick();
        saveLatestDialog("92");
        assertEquals(" ,8,92, ", prefs.getString("as0AnnLee7", ""));
        screen.commentViews[0].performClick();
        // The comma the user typed is stored as "*!", so it cannot split the comma-separated
        // record.
        saveLatestDialog("Retake, passed");
        assertEquals(" ,good,Retake*! passed, ", prefs.getString("assignmentCom0AnnLee7", ""));

        // A saved group opens GroupGrades with just its members and this assignment.
        prefs.edit().putString("groupStudents0", " ,Group 1,0,Group 2,1,Bob,Kim,8, ").commit();
        screen.showGroupList();
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 1 is clicked; the test expects the started screen to receive only Bob
        // Kim's fields as data.
        groups.getListView().performItemClick(null, 1, 1);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupGrades.class.getName(), started.getComponent().getClassName());
        assertEquals(" ,Bob,Kim,8, ", started.getStringExtra("data"));
        assertEquals(1, started.getIntExtra("selectedAssignmentInt", -1));
        assertEquals(2, started.getIntExtra("totalAssignments", -1));
    }

    @Test
    public void gradeScaleIsSavedSortedAndUsedByCombineTermGrades() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GradeScale.class).putExtra("scale", 2.0f)
                .putExtra("deviceType", "phone").putExtra("currentYearInt", 0).putExtra("currentTermInt", 0).putExtra("currentClassInt", 0);
        GradeScale screen = Robolectric.buildActivity(GradeScale.class, intent).setup().get();
        // Turning the switch on saves the scale with the flag "true" ahead of the rows, starting
        // with A+ at 97.
        find(screen.getWindow().getDecorView(), SwitchCompat.class).setChecked(true);
        assertTrue(prefs.getString("gradeScale0", ""), prefs.getString("gradeScale0", "").startsWith(" ,true,A+,97,"));

        // The last row (F, 0) becomes "E" from 50: it moves up above F's old place, under D-.
        new GradeScaleMenuItemListener(screen, screen.scaleCount - 1).onMenuItemClick(new RoboMenuItem(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The parent of the first EditText holds the fields in order: child 0 is the letter and
        // child 1 is the lower percentage.
        ViewGroup fields = (ViewGroup) find(dialog.getWindow().getDecorView(), EditText.class).getParent();
        ((EditText) fields.getChildAt(1)).setText("50");
        ((EditText) fields.getChildAt(0)).setText("E");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getString("gradeScale0", ""), prefs.getString("gradeScale0", "").endsWith(",D-,60,E,50, "));
        // With rows ...D- 60, E 50, a score of 55 is below 60 but at least 50, so the letter is E.
        assertEquals("E", new GradeCalculator().letterGrade(screen, 55, 0));

        Intent combine = new Intent(RuntimeEnvironment.getApplication(), CombineTermGrades.class).putExtra("scale", 2.0f)
                .putExtra("deviceType", "phone").putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("currentPeriod", 0)
                .putExtra("classIdInt", 0);
        CombineTermGrades grades = Robolectric.buildActivity(CombineTermGrades.class, combine).setup().get();
        // loadGrades reads the scale saved above, and its "true" flag has to turn letter grades
        // on.
        grades.loadGrades();
        assertTrue(grades.useLetterGrades);
    }

    @Test
    public void fullGradeScaleAndCustomGradesOfferNoAddButton() {
        // Builds 30 rows from 30 down to 1, such as " ,true,G30,30,...,G1,1, ", together with 30
        // custom grades in the same shape.
        StringBuilder scale = new StringBuilder(" ,true,");
        StringBuilder custom = new StringBuilder(" ,");
        for (int i = 30; i > 0; i--) {
            scale.append("G").append(i).append(",").append(i).append(",");
            custom.append("C").append(i).append(",").append(i).append(",");
        }
        Seed.userDb(RuntimeEnvironment.getApplication()).edit().putString("gradeScale0", scale.append(" ").toString())
                .putString("customGrades0", custom.append(" ").toString()).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GradeScale.class).putExtra("scale", 2.0f)
                .putExtra("deviceType", "phone").putExtra("currentYearInt", 0).putExtra("currentTermInt", 0).putExtra("currentClassInt", 0);
        GradeScale screen = Robolectric.buildActivity(GradeScale.class, intent).setup().get();
        assertEquals(30, screen.scaleCount);
        assertEquals(30, screen.customCount);
        // Any ImageView among the rows counts as an add button, and with 30 rows of each kind none
        // may appear.
        for (int i = 0; i < screen.rowLayout.getChildCount(); i++) {
            assertTrue(!(screen.rowLayout.getChildAt(i) instanceof android.widget.ImageView));
        }
    }
}
