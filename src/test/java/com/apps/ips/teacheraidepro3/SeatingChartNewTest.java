/*
 * Drives the seating chart activity under Robolectric against preferences seeded before each test.
 * It checks what each mode shows and what each tap, popup, dialog, listener or menu action writes
 * back to those preferences. Charts are started either directly from an intent that carries the
 * mode and the year, term and period indexes, or through the main screen's options menu, so that
 * they get the intent that screen builds. Helpers select two seats into the action mode, gather a
 * dialog's text fields in layout order and fire the newest popup menu's listener. Template tests
 * first save a six-desk template through the template editor and pick it for the class, so the
 * chart then places seats on those desks.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import com.google.common.io.BaseEncoding;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.SeatingAttendanceDatePickerFragment;
import app.dialogs.SeatingAttendanceBulkListener;
import app.dialogs.SeatingTemplateApplyListener;

/** The seating chart on the seeded class: its modes and the jobs its listeners do. */
@RunWith(RobolectricTestRunner.class)
public class SeatingChartNewTest {

    /**
     * The seeded UserDB file, seeded again before each test; tests read it to see what the chart
     * saved.
     */
    private SharedPreferences prefs;

    @Before
    public void seed() {
        // Seeding comes first so that every chart opened later in a test reads the two students,
        // two days and two assignments.
        prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "default_input_method",
                "com.example/.Keyboard");
    }

    /**
     * Builds the chart from an intent with index 0 for year, term and period, a scale of 2 and the
     * given mode name, and runs it through its lifecycle until it is resumed and visible.
     */
    private SeatingChartNew open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeatingChartNew.class)
                .putExtra("scale", 2f).putExtra("currentYear", 0).putExtra("currentMP", 0).putExtra("currentPeriod", 0)
                .putExtra("mode", mode).putExtra("deviceType", "phone").putExtra("market", "Google").putExtra("darkMode", false);
        return Robolectric.buildActivity(SeatingChartNew.class, intent).setup().get();
    }

    /** Opens the chart as the main screen does: its options menu item (1 None, 2 Attendance, 3 Grades, 4 Notes). */
    private SeatingChartNew launch(int menuItem) {
        // The main screen is created first so that the chart receives the exact intent that screen
        // starts, extras included, and not one built here.
        TeacherAidePro main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        shadowOf(main).clickMenuItem(menuItem);
        return Robolectric.buildActivity(SeatingChartNew.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Long-presses the first seat, taps the second and gives the selection's action menu. */
    private static Menu selectBoth(SeatingChartNew chart) {
        chart.seatViews[0].performLongClick();
        chart.seatViews[1].performClick();
        // The action mode exists only after the long press has started it; the tap then adds the
        // second seat to the selection.
        return chart.actionMode.getMenu();
    }

    /**
     * Walks the view tree depth first in child order, so the first EditText collected is the one
     * laid out first; in the grade dialog that is the score, and the second is the comment.
     */
    private static void collectEditTexts(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEditTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Calls the newest popup menu's item listener directly with the item at the given index; when
     * a pick opens another popup, the next call acts on that newer popup.
     */
    private static void clickPopupItem(int index) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.shadow.api.Shadow.<ShadowPopupMenu>extract(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(index));
    }

    @Test
    public void opensInEveryModeWithTheSeededStudentsSeated() {
        // In every mode both seeded students must be seated in the chart container, and the label
        // must show the first class name from the seeded list.
        for (String mode : new String[] {"None", "Attendance", "Grades", "Notes"}) {
            SeatingChartNew chart = open(mode);
            assertEquals(2, chart.studentCount);
            // The first-name view holds the first name, and the seat-name views hold last names.
            assertEquals("Ann", chart.firstNameViews[0].getText().toString());
            assertEquals("Lee", chart.seatNameViews[0].getText().toString());
            assertEquals("Kim", chart.seatNameViews[1].getText().toString());
            assertEquals(chart.chartContainer, chart.seatViews[1].getParent());
            assertEquals("Math 1", chart.classNameLabel.getText().toString());
        }
        // Attendance shows the latest day's code and Grades the latest assignment's score.
        assertEquals("UA", open("Attendance").scoreViews[0].getText().toString());
        // The second student's latest score, 85, over the 100 maximum points of the second
        // assignment.
        assertEquals("85 / 100", open("Grades").scoreViews[1].getText().toString());
    }

    @Test
    public void gradeDialogSavesTheScoreAndComment() {
        SeatingChartNew chart = open("Grades");
        // In Grades mode a seat tap opens the score dialog for the latest assignment.
        chart.seatViews[0].performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> inputs = new ArrayList<>();
        collectEditTexts(dialog.getWindow().getDecorView(), inputs);
        inputs.get(0).setText("92");
        inputs.get(1).setText("well, done");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the positive button run before the saved
        // values are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest assignment changes: MISSING becomes 92 and the first score 8 stays. The
        // comma typed in the comment is stored as *! so it does not split the comma list.
        assertEquals(" ,8,92, ", prefs.getString("as0AnnLee7", ""));
        assertEquals(" ,good,well*! done, ", prefs.getString("assignmentCom0AnnLee7", ""));
        assertEquals("92 / 100", chart.scoreViews[0].getText().toString());
    }

    @Test
    public void attendanceModeMarksTheTappedStudent() {
        SeatingChartNew chart = open("Attendance");
        chart.seatViews[1].performClick();
        // Item 1 of the attendance popup sets UA, so the second student's latest day goes from P
        // to UA and the first day, TU, stays.
        clickPopupItem(1);
        assertEquals(" ,TU,UA, ", prefs.getString("attendance0BobKim8", ""));
        assertEquals("UA", chart.scoreViews[1].getText().toString());
    }

    @Test
    public void bulkAttendanceMarksEveryCheckedStudent() {
        SeatingChartNew chart = open("Attendance");
        chart.seatViews[0].performLongClick();
        chart.seatViews[1].performClick();
        assertNotNull(chart.actionMode);
        assertEquals(2, chart.checkedCount);
        // Choice 6 of the bulk listener sets E on the latest day for both checked students and
        // leaves their first day alone.
        new SeatingAttendanceBulkListener(chart, chart.attendanceKeys).onClick(null, 6);
        assertEquals(" ,P,E, ", prefs.getString("attendance0AnnLee7", ""));
        assertEquals(" ,TU,E, ", prefs.getString("attendance0BobKim8", ""));
    }

    @Test
    public void notesMenuAddsASavedNoteToTheStudent() {
        SeatingChartNew chart = open("Notes");
        chart.seatViews[1].performClick();
        // The first pick opens a second popup of quick notes, and the second pick takes that
        // popup's first entry.
        clickPopupItem(0);
        clickPopupItem(0);
        String notes = prefs.getString("sNotes0BobKim8", "");
        assertTrue(notes, notes.contains(",Great participation,"));
    }

    @Test
    public void addingAnAttendanceDayStoresItForEveryStudent() {
        SeatingChartNew chart = open("Attendance");
        // The add button opens a date picker; its listener is then called directly with a date, as
        // choosing one would do.
        chart.addFab.performClick();
        SeatingAttendanceDatePickerFragment picker = chart.datePicker;
        picker.dateSetListener.onDateSet(null, 2023, 10, 16);
        // A value like " ,a,b,c, " splits into five pieces, the blank ends included, so length
        // minus 2 counts the days: 3 after one is added to the seeded two.
        assertEquals(3, prefs.getString("date0", "").split(",").length - 2);
        assertEquals(3, chart.attendanceDayCount);
        // The new day is appended after the two seeded days and starts as P.
        assertEquals(" ,P,UA,P, ", prefs.getString("attendance0AnnLee7", ""));
    }

    /** Lays out template 1 of this year in the template editor (6 desks, 4 a row) and picks it for the seeded class. */
    private void layOutTemplateOfSixSeats() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeatingChartTemplate.class)
                .putExtra("scale", 2f).putExtra("currentYear", 0).putExtra("deviceType", "phone").putExtra("darkMode", false);
        SeatingChartTemplate template = Robolectric.buildActivity(SeatingChartTemplate.class, intent).setup().get();
        // Seat count and row length are set on the editor's fields directly, and the apply
        // listener with choice 0 saves the layout as template 1 of year 0.
        template.totalSeats = 6;
        template.rowCount = 4;
        new SeatingTemplateApplyListener(template, template.templateLabel).onClick(null, 0);
        // commit writes synchronously, so the chart opened next reads this template choice.
        prefs.edit().putInt("seatingChartTemplateInt0", 1).commit();
    }

    @Test
    public void templateSeatsLaidOutInTheEditorShowOnTheChart() {
        layOutTemplateOfSixSeats();
        // The saved value holds one x,y pair per desk between the blank ends: six desks give 14
        // pieces, and 14 / 2 - 1 = 6.
        assertEquals(6, prefs.getString("templateCoordinates1-0", "").split(",").length / 2 - 1);
        SeatingChartNew chart = open("None");
        assertEquals(1, chart.chartTemplate);
        assertEquals(6, chart.templateObjectCount);
        // The sixth desk's card back is a child of the container only when all six template
        // objects are drawn.
        assertEquals(chart.chartContainer, chart.cardBacks[5].getParent());
    }

    @Test
    @Config(shadows = PDFTextReportsTest.LastWebView.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfPagePicturesTheSeatsOnTheTemplateDesks() {
        layOutTemplateOfSixSeats();
        // Native graphics mode gives the chart picture real pixels, and the LastWebView shadow
        // keeps the web view that the PDF page is loaded into.
        shadowOf(open("None")).clickMenuItem(R.id.PDF);
        String html = shadowOf(PDFTextReportsTest.LastWebView.last).getLastLoadDataWithBaseURL().data;
        // The 500 x 500 chart picture is fitted into a 650 x 650 box.
        assertTrue(html, html.startsWith("<img src=\"data:image/png;base64,") && html.endsWith("\" height=\"650\" width=\"650\">"));
        // The base64 text runs from the first comma, after "base64", to the next quote found from
        // index 10; starting there skips the quote at index 9 that opens the src value.
        byte[] png = BaseEncoding.base64().decode(html.substring(html.indexOf(',') + 1, html.indexOf('"', 10)).trim());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Both seeded students' seats are at (45, 15), drawn over the desk at (15, 30); the desk at (285, 135) is empty.
        assertEquals(Color.rgb(235, 235, 235), picture.getPixel(60, 100));
        assertEquals(Color.rgb(200, 200, 200), picture.getPixel(320, 180));
    }

    @Test
    public void selectionOffersTheModesActionAndAppliesItToEverySelectedStudent() {
        // Menu item 2 opens the chart in Attendance mode, so the selection's action menu must show
        // the Attendance action.
        Menu menu = selectBoth(launch(2));
        assertTrue(menu.findItem(R.id.Attendance).isVisible());
        menu.performIdentifierAction(R.id.Attendance, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(" ,P,TU, ", prefs.getString("attendance0AnnLee7", ""));
        assertEquals(" ,TU,TU, ", prefs.getString("attendance0BobKim8", ""));

        // Item 3 reopens the chart in Grades mode with a new selection of both seats.
        menu = selectBoth(launch(3));
        assertTrue(menu.findItem(R.id.Grades).isVisible());
        menu.performIdentifierAction(R.id.Grades, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> inputs = new ArrayList<>();
        collectEditTexts(dialog.getWindow().getDecorView(), inputs);
        inputs.get(0).setText("70");
        // The single score 70 replaces the latest assignment's score for both students, and their
        // first scores, 8 and 10, are kept.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" ,8,70, ", prefs.getString("as0AnnLee7", ""));
        assertEquals(" ,10,70, ", prefs.getString("as0BobKim8", ""));
    }

    @Test
    public void seatDroppedOnTheSixthDeskSnapsOntoIt() {
        layOutTemplateOfSixSeats();
        SeatingChartNew chart = launch(1);
        View seat = chart.seatViews[0];
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) seat.getLayoutParams();
        // The pointer starts at (100, 100) and moves by the gap between the seat's current margins
        // and a point 5 px inside the sixth desk's corner, so a seat that follows the pointer ends
        // up just inside that desk.
        int x = 100 + chart.extraSeatGrid[5][0] + 5 - at.leftMargin, y = 100 + chart.extraSeatGrid[5][1] + 5 - at.topMargin;
        seat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        seat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        seat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        at = (RelativeLayout.LayoutParams) seat.getLayoutParams();
        // On release the seat snaps to 3 px up and left of the desk's grid point, whatever small
        // offset it was dropped with.
        assertEquals(chart.extraSeatGrid[5][0] - 3, at.leftMargin);
        assertEquals(chart.extraSeatGrid[5][1] - 3, at.topMargin);
    }

    @Test
    public void positiveQuickNoteFromASeatIsStoredAsPositive() {
        SeatingChartNew chart = launch(4);
        chart.seatViews[1].performClick();
        clickPopupItem(0);
        // Item 0 of the first popup picks the positive list; the saved note ends with its text and
        // the P flag before the closing blank.
        clickPopupItem(0);
        String notes = prefs.getString("sNotes0BobKim8", "");
        assertTrue(notes, notes.endsWith(",Great participation,P, "));
        chart.seatViews[1].performClick();
        // Item 1 picks the negative list, whose first note is saved with the N flag.
        clickPopupItem(1);
        clickPopupItem(0);
        notes = prefs.getString("sNotes0BobKim8", "");
        assertTrue(notes, notes.endsWith(",N, "));
    }

    @Test
    public void resetByLastNameSeatsInLastNameOrderAndEachSeatKeepsItsStudent() {
        layOutTemplateOfSixSeats();
        SeatingChartNew chart = launch(2);
        // Position 2 of the reset list reseats the class by last name.
        shadowOf(chart).clickMenuItem(R.id.Reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // The seat that shows Lee marks Ann Lee, and Bob Kim keeps his own days.
        assertEquals("Lee", chart.seatNameViews[0].getText().toString());
        chart.seatViews[0].performClick();
        // Popup item 5 sets W. Only the student keyed AnnLee7 gets it on the latest day, which
        // shows that seat and student still match after the reorder.
        clickPopupItem(5);
        assertEquals(" ,P,W, ", prefs.getString("attendance0AnnLee7", ""));
        assertEquals(" ,TU,P, ", prefs.getString("attendance0BobKim8", ""));
        // Reopened, Kim sits at the first desk, left of Lee at the second.
        SeatingChartNew reopened = launch(1);
        assertTrue(reopened.seatPositions[1][0] < reopened.seatPositions[0][0]);
    }

    @Test
    public void theDiceNeverCallsAnInactiveStudent() {
        // The second student is marked inactive, and the class is left with no days.
        prefs.edit().putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Kim,8,inactive, ")
                .putString("date0", " , ").commit();
        SeatingChartNew chart = open("None");
        // Call-once mode: after Ann is called the list resets, and Bob, having no seat, is never called.
        chart.pickRandomStudentNoRepeat();
        chart.pickRandomStudentNoRepeat();
        // Field 11 of a student's year record holds the called mark; for the inactive student it
        // must never be "called".
        assertTrue(!prefs.getString("year0BobKim8", "").split(",")[11].equals("called"));
    }

    @Test
    public void resetByLastNameSeatsTheActiveStudentAndNotTheInactiveOne() {
        layOutTemplateOfSixSeats();
        prefs.edit().putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Kim,8,inactive, ").commit();
        SeatingChartNew chart = launch(1);
        // Choice 2 of the shuffle listener is the last-name reset. The active student's seat view
        // stays in the container, and the inactive student's has no parent.
        new app.dialogs.SeatingShuffleListener(chart).onClick(null, 2);
        assertEquals(chart.chartContainer, chart.seatViews[0].getParent());
        assertEquals(null, chart.seatViews[1].getParent());
    }

    @Test
    public void randomResetWithoutTemplateKeepsTheActiveStudentSeated() {
        prefs.edit().putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Kim,8,inactive, ").commit();
        SeatingChartNew chart = launch(1);
        // Random order varies between runs, so twelve shuffles with choice 0 give the inactive
        // student several chances to be seated wrongly.
        for (int i = 0; i < 12; i++) {
            new app.dialogs.SeatingShuffleListener(chart).onClick(null, 0);
            assertEquals(chart.chartContainer, chart.seatViews[0].getParent());
            assertEquals(null, chart.seatViews[1].getParent());
        }
    }
}
