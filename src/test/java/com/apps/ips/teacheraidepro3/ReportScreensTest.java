/*
 * Robolectric tests open six report screens over the seeded UserDB and check their fields, their
 * saved preferences, the HTML they render and the intents they start. A LastWebView shadow records
 * the last WebView given HTML so that PDF pages built inside a screen can be read back. Small
 * helpers idle the main looper before taking the latest dialog, tap dialog list items and popup
 * menu items the way a user would, and search view trees for text or an EditText. Tests that need
 * different data overwrite single UserDB keys after setUp and before opening the screen, because
 * each screen reads them when it is created.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The report screens (CombineTermGrades, Charts, AtRiskStudents, BrowseStudents, BulkMessaging, NameQuiz) on the seeded UserDB. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportScreensTest.LastWebView.class)
public class ReportScreensTest {

    /** Remembers the last WebView that got HTML, so a test can read it back through ShadowWebView. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Shared across instances and cleared in setUp, so a test can only read a WebView loaded
         * during that test.
         */
        static WebView last;
        @RealObject WebView self;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The stock shadow still records the load, which lastHtml reads back through shadowOf.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            last = self;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Seed.userDb(context);
        // Prevents a test from reading a page left over from an earlier test.
        LastWebView.last = null;
    }

    private static String lastHtml() {
        // Throws if no WebView received HTML during the test, since last is then still null.
        return shadowOf(LastWebView.last).getLastLoadDataWithBaseURL().data;
    }

    private static AlertDialog latestAlert() {
        // Runs posted work first, so the dialog a click queued is shown and is the latest one.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the dialog's button handler and any work it posts finish
        // before the test checks the result.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gets the row view from the adapter and performs an item click on it, which fires the
     * dialog's choice listener as a tap would; the position also serves as the row id.
     */
    private static void checkItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void clickPopupItem(int position) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the menu item at that index, in menu
        // order, rather than tapping on screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(position));
    }

    /**
     * Returns true if any TextView in the tree is itself VISIBLE and contains the text; only each
     * view's own visibility is checked, not its parents'.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    // ------------------------------------------------------------------ CombineTermGrades

    private CombineTermGrades openCombineTermGrades() {
        // a second term (Spring, classKey 100) with one assignment, so two terms can be combined
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("classStudentNames100", " ,Ann,Lee,7,active,Bob,Kim,8,active, ")
                .putString("title100", " ,Essay, ").putString("Adate100", " ,1700000000000, ")
                .putString("mxp100", " ,10, ").putString("Acat100", " ,, ")
                .putString("as100AnnLee7", " ,9, ").putString("as100BobKim8", " ,7, ")
                .commit();
        // The Spring term added above scores the Essay 9/10 and 7/10, giving the two students 90%
        // and 70% for that term.
        Intent intent = new Intent(context, CombineTermGrades.class)
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("currentPeriod", 0)
                .putExtra("classIdInt", 0).putExtra("scale", 1f).putExtra("deviceType", "phone")
                .putExtra("darkMode", false);
        CombineTermGrades screen = Robolectric.buildActivity(CombineTermGrades.class, intent).setup().get();
        // Both term boxes are checked before returning, so every CombineTermGrades test starts
        // with the two terms chosen for combining.
        screen.termCheckBoxes[0].setChecked(true);
        screen.termCheckBoxes[1].setChecked(true);
        return screen;
    }

    @Test
    public void combineTermGradesShowsBothTermsAndPutsTheFinalGradesInThePdfPage() {
        CombineTermGrades screen = openCombineTermGrades();
        assertEquals("Fall", screen.termLabels[0].getText().toString());
        assertEquals("Spring", screen.termLabels[1].getText().toString());
        // Only two terms have data, so the third term's row is hidden.
        assertEquals(View.VISIBLE, screen.termRows[1].getVisibility());
        assertEquals(View.GONE, screen.termRows[2].getVisibility());
        // Each term's weight label shows a number, a space and a percent sign; the first term
        // starts at 50.
        assertEquals("50 %", screen.weightLabels[0].getText().toString());

        screen.pdfButton.performClick();

        String html = lastHtml();
        assertTrue(html.contains("Math 1"));
        // Ann: Fall 32% (quiz 80% at 40, test missing at 60), Spring 90% -> 61%; Bob: 91% and 70% -> 80.5%
        assertTrue(html, html.contains("Ann") && html.contains("61%") && html.contains("32%") && html.contains("90%"));
        assertTrue(html, html.contains("Bob") && html.contains("80.5%"));
    }

    @Test
    public void combineTermGradesWritesTheCsvAndSharesIt() throws Exception {
        CombineTermGrades screen = openCombineTermGrades();
        // The CSV is written into the CSVExport folder, and the test creates that folder first.
        new File(screen.getExternalFilesDir(null), "CSVExport").mkdirs();

        screen.csvButton.performClick();

        String csv = new String(Files.readAllBytes(new File(screen.getExternalFilesDir(null), "CSVExport/Math 1_FinalGrades.csv").toPath()), StandardCharsets.UTF_8);
        // Each CSV row holds the last name, the first name, the combined percent and then each
        // term's percent, every percent in quotes.
        assertTrue(csv, csv.contains("Lee,Ann,\"61%\",\"32%\",\"90%\""));
        assertTrue(csv, csv.contains("Kim,Bob,\"80.5%\",\"91%\",\"70%\""));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The share intent carries the written file as its stream, identified by the
        // "_FinalGrades.csv" suffix.
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("_FinalGrades.csv"));
    }

    @Test
    public void combineTermGradesWeightDialogSavesATypedWeightAndCancelKeepsIt() {
        CombineTermGrades screen = openCombineTermGrades();

        screen.weightLabels[0].performClick();
        AlertDialog dialog = latestAlert();
        // Cancel must leave the weight at its starting value of 50.
        clickButton(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(50, screen.termWeights[0]);

        screen.weightLabels[0].performClick();
        dialog = latestAlert();
        // The dialog exposes no field for its input, so the EditText is found by searching the
        // dialog's view tree.
        android.widget.EditText input = (android.widget.EditText) findEditText(dialog.getWindow().getDecorView());
        input.setText("70");
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(70, screen.termWeights[0]);
        // Saving updates both the stored weight and its label, which uses the same "number %"
        // format.
        assertEquals("70 %", screen.weightLabels[0].getText().toString());
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null if there is none.
     */
    private static View findEditText(View view) {
        if (view instanceof android.widget.EditText) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    // ------------------------------------------------------------------ Charts

    private Charts openCharts(String mode) {
        // The mode extra selects which chart the screen shows; these tests use the attendance
        // chart.
        Intent intent = new Intent(context, Charts.class)
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("currentClass", 0)
                .putExtra("deviceType", "phone").putExtra("scale", 1f).putExtra("mode", mode)
                .putExtra("market", "Google").putExtra("darkMode", false);
        return Robolectric.buildActivity(Charts.class, intent).setup().get();
    }

    @Test
    public void chartsCountsEachDaysAttendanceCodes() {
        Charts charts = openCharts("Attendance");
        // day 1: Ann P, Bob TU; day 2: Ann UA, Bob P (codes P=0, UA=1, TU=2)
        assertEquals(1, charts.attendanceCounts[0][0]);
        assertEquals(1, charts.attendanceCounts[0][2]);
        assertEquals(1, charts.attendanceCounts[1][1]);
        assertEquals(1, charts.attendanceCounts[1][0]);
        assertEquals(0, charts.attendanceCounts[1][2]);
        assertTrue(showsText(charts.getWindow().getDecorView(), "Math 1"));
    }

    @Test
    public void chartsFreeTierClassSwitchShowsTheSubscriptionAlertAndDismisses() {
        Charts charts = openCharts("Attendance");
        // Tapping the class name shows an alert instead of switching classes; the negative button
        // must close it.
        charts.classNameView.performClick();
        AlertDialog alert = latestAlert();
        assertTrue(alert.isShowing());
        clickButton(alert, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(alert.isShowing());
    }

    // ------------------------------------------------------------------ AtRiskStudents

    private AtRiskStudents openAtRisk(String mode) {
        // No class extra is passed; the screen checks the students of the given year and term.
        Intent intent = new Intent(context, AtRiskStudents.class)
                .putExtra("scale", 1f).putExtra("currentYear", 0).putExtra("currentTerm", 0)
                .putExtra("mode", mode).putExtra("deviceType", "phone").putExtra("darkMode", false);
        return Robolectric.buildActivity(AtRiskStudents.class, intent).setup().get();
    }

    @Test
    public void atRiskListsAnnForHerLowAverageAndNotBob() {
        AtRiskStudents atRisk = openAtRisk("Grades");
        // Only the first student qualifies: she has one missing test and a 32% average, while the
        // second student has 91% and nothing missing.
        assertEquals(1, atRisk.gradeRowCount);
        assertEquals("Ann", atRisk.gradeRows[0][0]);
        // Column 3 holds the missing-work count and column 5 the advisor name from the seeded
        // advisors list.
        assertEquals("1", atRisk.gradeRows[0][3]);
        assertEquals("Ms Adv", atRisk.gradeRows[0][5]);
        assertTrue(showsText(atRisk.getWindow().getDecorView(), "Ann"));
        assertFalse(showsText(atRisk.getWindow().getDecorView(), "Bob"));
    }

    @Test
    public void atRiskListsAnnForHerAbsenceOnceTheThresholdIsOne() {
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("attendanceCriteria", " ,1,2,1,-1,2,-1, ").commit();
        AtRiskStudents atRisk = openAtRisk("Attendance");
        assertEquals(1, atRisk.attendanceRowCount);
        assertEquals("Ann", atRisk.attendanceRows[0][0]);
        // Column 3 holds the number of matching days, here the single UA day.
        assertEquals("1", atRisk.attendanceRows[0][3]);
    }

    @Test
    public void atRiskCountsTheCodeThatTheChosenSymbolLabelNames() {
        // label 4 of defaultAttendanceSymbols (index 3) is AE, as SettingsAttendance, Charts and the seating chart read it
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("attendance0BobKim8", " ,AE,AE, ")
                .putString("attendanceCriteria", " ,2,2,3,-1,2,-1, ").commit();
        AtRiskStudents atRisk = openAtRisk("Attendance");
        assertEquals("AE", atRisk.absentSymbolView1.getText().toString());
        assertEquals(1, atRisk.attendanceRowCount);
        assertEquals("Bob", atRisk.attendanceRows[0][0]);
        // Both AE days are counted, giving 2.
        assertEquals("2", atRisk.attendanceRows[0][3]);
    }

    @Test
    public void atRiskMissingCountMenuSavesTheCriterion() {
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("gradeCriteria", " ,MISSING,ABSENT,2,30, ").commit();
        AtRiskStudents atRisk = openAtRisk("Grades");
        assertEquals(0, atRisk.gradeRowCount);

        atRisk.missingCountView.performClick();
        // Popup item 0 sets the missing count to 1, so the first student's one missing test now
        // lists her.
        clickPopupItem(0);

        assertEquals(" ,MISSING,ABSENT,1,30, ", context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("gradeCriteria", ""));
        assertEquals(1, atRisk.gradeRowCount);
        // The new count is written into the stored criterion, the rows are rebuilt at once and the
        // label shows the new value.
        assertEquals("1", atRisk.missingCountView.getText().toString());
    }

    @Test
    public void atRiskGradePercentMenuSavesTheThreshold() {
        AtRiskStudents atRisk = openAtRisk("Grades");
        atRisk.gradePercentView.performClick();
        // Item 5 of the percent menu is 50; the choice replaces only the percent entry of the
        // stored criterion.
        clickPopupItem(5);
        assertEquals(50, atRisk.gradePercentThreshold);
        assertEquals("50%", atRisk.gradePercentView.getText().toString());
        // The other entries keep their defaults: MISSING, ABSENT and a count of 2.
        assertEquals(" ,MISSING,ABSENT,2,50, ", context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("gradeCriteria", ""));
    }

    @Test
    public void atRiskListsAnnWhenHerAverageEqualsTheThreshold() {
        // Ann's average is 32%; the criterion reads "Grade (%) <=" 32%
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("gradeCriteria", " ,MISSING,ABSENT,9,32, ").commit();
        // A count of 9 can't be reached, so only the grade percent decides, and an average equal
        // to the threshold is listed.
        AtRiskStudents atRisk = openAtRisk("Grades");
        assertEquals(1, atRisk.gradeRowCount);
        assertEquals("Ann", atRisk.gradeRows[0][0]);
    }

    @Test
    public void atRiskSecondGradeTokenMenuLeavesOutTheAbsentTokenChosenFirst() {
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("gradeCriteria", " ,ABSENT,None,2,70, ").commit();
        AtRiskStudents atRisk = openAtRisk("Grades");
        atRisk.missingSymbolView2.performClick();
        clickPopupItem(2);   // the last of None, Missing value, No grade
        // Once ABSENT is the first token, the second menu leaves it out; the entry chosen here is
        // stored as an empty string, which shows as an empty slot between commas.
        assertEquals("", atRisk.gradeAbsentValue);
        assertEquals(" ,ABSENT,,2,70, ", context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("gradeCriteria", ""));
    }

    @Test
    public void atRiskSecondTardyMenuOpensWhenTheFirstTardySymbolIsBlank() {
        // TU (index 2, the default first tardy symbol) was cleared in the attendance settings
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("defaultAttendanceSymbols", " ,P,UA,,AE,TE,W,E,D,C1,C2,C3,C4, ").commit();
        AtRiskStudents atRisk = openAtRisk("Attendance");
        atRisk.tardySymbolView2.performClick();
        // The menu still opens with 12 items although the first tardy symbol is blank.
        assertEquals(12, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
    }

    @Test
    public void atRiskFirstTardyMenuOpensWhenTheSecondTardySymbolIsBlank() {
        // C4 (index 11), chosen as the second tardy symbol, was cleared in the attendance settings
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("defaultAttendanceSymbols", " ,P,UA,TU,AE,TE,W,E,D,C1,C2,C3,, ")
                .putString("attendanceCriteria", " ,2,2,1,-1,2,11, ").commit();
        AtRiskStudents atRisk = openAtRisk("Attendance");
        atRisk.tardySymbolView1.performClick();
        // The first tardy menu opens with 11 items while the second tardy symbol is blank.
        assertEquals(11, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
    }

    @Test
    public void atRiskSymbolMenusSetTheTokensCountedAsMissing() {
        AtRiskStudents atRisk = openAtRisk("Grades");
        atRisk.missingSymbolView2.performClick();
        // Item 0 of the second symbol menu sets the absent token to None.
        clickPopupItem(0);   // None
        assertEquals("None", atRisk.gradeAbsentValue);

        atRisk.missingSymbolView1.performClick();
        // Item 2 of the first symbol menu sets the missing token to ABSENT; both choices are saved
        // into gradeCriteria.
        clickPopupItem(2);   // Absent value
        assertEquals("ABSENT", atRisk.gradeMissingValue);
        assertEquals(" ,ABSENT,None,2,70, ", context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("gradeCriteria", ""));
    }

    @Test
    public void atRiskPdfPageListsAnn() {
        AtRiskStudents atRisk = openAtRisk("Grades");
        // The PDF menu item builds the at-risk page as HTML in a WebView, which LastWebView
        // records.
        shadowOf(atRisk).clickMenuItem(R.id.PDF);
        String html = lastHtml();
        assertTrue(html, html.contains("Ann") && html.contains("Lee") && html.contains("Math 1"));
        assertFalse(html.contains("Bob"));
    }

    @Test
    public void atRiskTipsOpenTheTutorialAndHideOnTap() {
        AtRiskStudents atRisk = openAtRisk("Notes");
        // The tips overlay opens over the screen; its child 1 starts a video intent and a tap on
        // the overlay itself hides it again.
        shadowOf(atRisk).clickMenuItem(R.id.TipsOverlay);
        assertTrue(atRisk.tipsVisible);
        ViewGroup tips = atRisk.tipsLayout;
        tips.getChildAt(1).performClick();
        Intent video = shadowOf(atRisk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().contains("youtube.com"));

        tips.performClick();
        assertEquals(View.GONE, tips.getVisibility());
        assertFalse(atRisk.tipsVisible);
    }

    // ------------------------------------------------------------------ BrowseStudents

    @Test
    public void browseStudentsListsBothStudentsAndOpensTheReportOfOneInAClass() {
        // No intent extras are passed; the screen lists the seeded students on its own.
        BrowseStudents browse = Robolectric.buildActivity(BrowseStudents.class).setup().get();
        assertTrue(showsText(browse.studentListLayout, "Lee, Ann"));
        assertTrue(showsText(browse.studentListLayout, "Kim, Bob"));

        // The list may be ordered differently from the seed (names show last name first), so the
        // row is found by first name.
        int ann = browse.studentFirstNames[0].equals("Ann") ? 0 : 1;
        browse.studentListReportIcon[ann].performClick();
        Intent report = shadowOf(browse).getNextStartedActivity();
        assertEquals("com.apps.ips.teacheraidepro3.ProgressReport", report.getComponent().getClassName());
        // The report receives the studentString that identifies the student in the preference
        // keys.
        assertEquals("AnnLee7", report.getStringExtra("studentString"));
    }

    @Test
    public void browseStudentsAlertsForAStudentInNoClassAndDismisses() {
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("allStudentsList0", " ,Ann,Lee,7,Bob,Kim,8,Cy,Ng,9, ").commit();
        BrowseStudents browse = Robolectric.buildActivity(BrowseStudents.class).setup().get();
        int cy = 0;
        while (!browse.studentFirstNames[cy].equals("Cy")) cy++;
        browse.studentListReportIcon[cy].performClick();
        // No activity starts for a student who is in no class; an alert is shown instead.
        assertEquals(null, shadowOf(browse).getNextStartedActivity());
        AlertDialog alert = latestAlert();
        assertTrue(alert.isShowing());
        clickButton(alert, DialogInterface.BUTTON_POSITIVE);
        assertFalse(alert.isShowing());
    }

    // ------------------------------------------------------------------ BulkMessaging

    private BulkMessaging openBulkMessaging() {
        Intent intent = new Intent(context, BulkMessaging.class)
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("scale", 1f)
                .putExtra("deviceType", "phone").putExtra("darkMode", false);
        return Robolectric.buildActivity(BulkMessaging.class, intent).setup().get();
    }

    @Test
    public void bulkMessagingSendsToTheChosenClassesStudentsAndParents() {
        // the account SettingsBulkEmailOptions stores
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("GmailAccountName", "teacher@x.org").commit();
        BulkMessaging messaging = openBulkMessaging();

        // Recipient items 0 and 1 are Students and Parents, as the button text confirms once the
        // dialog is confirmed.
        messaging.selectRecipientsButton.performClick();
        AlertDialog recipients = latestAlert();
        checkItem(recipients, 0);
        checkItem(recipients, 1);
        clickButton(recipients, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Students, Parents", messaging.selectRecipientsButton.getText().toString());

        messaging.selectClassesButton.performClick();
        AlertDialog classes = latestAlert();
        // The class named "Science, Lab" keeps its comma in the list, so names are not split on
        // commas when they are shown.
        assertEquals("Math 1", classes.getListView().getAdapter().getItem(0).toString());
        assertEquals("Science, Lab", classes.getListView().getAdapter().getItem(1).toString());
        checkItem(classes, 0);
        clickButton(classes, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Math 1", messaging.selectClassesButton.getText().toString());

        shadowOf(messaging).clickMenuItem(R.id.SendMessage);
        Intent mail = shadowOf(messaging).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to the stored account, and the recipients are placed in BCC.
        assertEquals("teacher@x.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String bcc = String.join(",", mail.getStringArrayExtra(Intent.EXTRA_BCC));
        // The BCC order follows the class roster: the first student, that student's parent, then
        // the second student.
        assertEquals("ann@x.org,mom@x.org,bob@x.org", bcc);
    }

    @Test
    public void bulkMessagingMailsAnAddressWithALongDomainEnding() {
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("advisors", " ,Ms Adv,5550000,adv@district.school,0, ").commit();
        BulkMessaging messaging = openBulkMessaging();
        messaging.selectRecipientsButton.performClick();
        AlertDialog recipients = latestAlert();
        // Item 2 is the advisors entry; the class still has to be chosen before sending.
        checkItem(recipients, 2);
        clickButton(recipients, DialogInterface.BUTTON_POSITIVE);
        messaging.selectClassesButton.performClick();
        AlertDialog classes = latestAlert();
        checkItem(classes, 0);
        clickButton(classes, DialogInterface.BUTTON_POSITIVE);

        shadowOf(messaging).clickMenuItem(R.id.SendMessage);
        Intent mail = shadowOf(messaging).getNextStartedActivity();
        assertEquals("adv@district.school", String.join(",", mail.getStringArrayExtra(Intent.EXTRA_BCC)));
    }

    @Test
    public void bulkMessagingCancelKeepsTheRecipientsLastSelected() {
        BulkMessaging messaging = openBulkMessaging();
        messaging.selectRecipientsButton.performClick();
        AlertDialog recipients = latestAlert();
        checkItem(recipients, 2);
        // Cancel throws away the check just made, so neither the selection array nor the advisors
        // flag changes.
        clickButton(recipients, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(messaging.recipientSelected[2]);
        assertFalse(messaging.sendToAdvisors);

        // nothing chosen: Send alerts instead of mailing
        shadowOf(messaging).clickMenuItem(R.id.SendMessage);
        assertEquals(null, shadowOf(messaging).getNextStartedActivity());
        // With no recipients chosen, Send starts nothing and shows an alert instead.
        assertTrue(latestAlert().isShowing());
    }

    @Test
    public void bulkMessagingSeparatorChoiceIsShownAndStored() {
        BulkMessaging messaging = openBulkMessaging();
        messaging.separatorButton.performClick();
        AlertDialog choice = latestAlert();
        // Choosing item 0 takes effect at once, with no confirm button, setting the separator to a
        // comma.
        checkItem(choice, 0);
        assertEquals(",", messaging.emailSeparator);
        // The button shows the separator padded with spaces so a single comma stays readable.
        assertEquals("  ,   ", messaging.separatorButton.getText().toString());
        assertEquals(",", context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("emailSeparator", ""));
    }

    // ------------------------------------------------------------------ NameQuiz

    @Test
    public void nameQuizShowsAStudentWithAPhotoAndRevealsTheName() throws Exception {
        // The quiz looks for photos in the Photos folder of the app's external files directory,
        // named first name, last name and id joined by underscores.
        File photos = new File(context.getExternalFilesDir(null), "Photos");
        photos.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(photos, "Ann_Lee_7.jpg"))) {
            // Any decodable JPEG is enough; a blank 40 × 40 bitmap is compressed into the file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(context, NameQuiz.class)
                .putExtra("currentPeriod", 0).putExtra("currentMP", 0).putExtra("currentYear", 0)
                .putExtra("scale", 1f).putExtra("deviceType", "phone").putExtra("darkMode", false);
        NameQuiz quiz = Robolectric.buildActivity(NameQuiz.class, intent).setup().get();

        // Only the first student has a photo file, so the quiz finds exactly one valid photo.
        assertEquals(1, quiz.validPhotoCount);
        assertEquals("Math 1", quiz.classButton.getText().toString());
        assertEquals(View.VISIBLE, quiz.photoView.getVisibility());
        // The name stays hidden until the reveal button is pressed, after which it shows first
        // name then last name.
        quiz.revealButton.performClick();
        assertEquals("Ann Lee", quiz.nameView.getText().toString());
    }
}
