/*
 * Robolectric tests open ProgressReport for the first seeded student and check the HTML preview,
 * the custom date range, saving an assignment comment and the email intent, plus two nearby
 * screens, ViewStudentTablet and SMSIntentView. open() passes the extras the report needs, html()
 * reads the last page loaded into the report's previewView, and latestAlert() runs pending
 * main-looper work so a dialog the screen posted is showing before a test presses its buttons. The
 * dialog tests change the screen's state, confirm, idle the looper again, and then check both the
 * UserDB preferences and the re-rendered HTML.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** ProgressReport on the seeded class: Ann Lee (Quiz 1 8/10, Test 1 MISSING, weights 40/60). */
@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test starts from the same seeded UserDB before a screen opens.
        Seed.userDb(context);
    }

    private ProgressReport open(String mode) {
        // studentString is the same suffix that the per-student preference keys use, such as
        // assignmentCom0AnnLee7, and mode picks which extra section the report shows.
        Intent intent = new Intent(context, ProgressReport.class)
                .putExtra("currentStudent", 0).putExtra("scale", 2.0f).putExtra("deviceType", "phone")
                .putExtra("market", "Google").putExtra("darkMode", false).putExtra("currentYear", 0)
                .putExtra("currentTerm", 0).putExtra("currentClass", 0).putExtra("mode", mode)
                .putExtra("isClassView", false).putExtra("studentString", "AnnLee7");
        return Robolectric.buildActivity(ProgressReport.class, intent).setup().get();
    }

    private static String html(ProgressReport report) {
        // previewView belongs to the report itself, so the stock WebView shadow is enough to read
        // back the last HTML it was given.
        return shadowOf(report.previewView).getLastLoadDataWithBaseURL().data;
    }

    private static AlertDialog latestAlert() {
        // Dialogs and clicks may be posted to the main looper; idling runs that work so the latest
        // dialog is the one just opened.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsScoresAveragesAttendanceAndNotes() {
        String shown = html(open("Attendance"));
        assertTrue(shown, shown.contains("Ann Lee"));
        assertTrue(shown, shown.contains("Quiz 1") && shown.contains("8 / 10") && shown.contains("good"));
        // Quizzes 8/10 = 80%, Tests 0/100 (missing): 40 * 0.8 + 60 * 0 = 32
        assertTrue(shown, shown.contains("32%"));
        // Each category row shows its name with its weight and then its percent: Quizzes, weighted
        // 40, scored 8/10 = 80%.
        assertTrue(shown, shown.contains("Quizzes (40%)</TD><TD>80%"));
        assertTrue(shown, shown.contains("Helped a peer") && shown.contains("Late again"));
    }

    @Test
    public void customDateRangeLeavesOutLaterAssignments() {
        ProgressReport report = open("Notes");
        // The dialog is opened first and the range fields are set directly on the report; the
        // positive button then applies those fields.
        report.showCustomRangeDialog();
        // The range covers Quiz 1's timestamp 1700000000000 but ends before Test 1's
        // 1700500000000.
        report.customStartDate = 1699000000000L;
        report.customEndDate = 1700050000000L;
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String shown = html(report);
        // Only Quiz 1 lies in the range: the Quizzes category alone gives 80
        assertTrue(shown, shown.contains("80% "));
        // The note that falls outside the range must disappear as well, not just the later
        // assignment.
        assertTrue(shown, !shown.contains("Test 1") && !shown.contains("Late again"));
        // Applying the range stores both the choice "Custom" and the end date in UserDB, where
        // later report runs read them.
        assertEquals("Custom", context.getSharedPreferences("UserDB", 0).getString("dateRangeString", ""));
        assertEquals(1700050000000L, context.getSharedPreferences("UserDB", 0).getLong("reportEndDate", 0));
    }

    /**
     * Searches the view tree depth-first and returns the first EditText, or null if there is none;
     * the comment dialog's field is found this way.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void savedCommentGoesToUserDb() {
        ProgressReport report = open("Attendance");
        // Comment button 1 belongs to the second assignment, which is why the second entry of the
        // stored list changes below.
        report.commentButtons[1].performClick();
        AlertDialog dialog = latestAlert();
        editText(dialog.getWindow().getDecorView()).setText("Retake, please");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The comma typed in the comment is stored as "*!", because commas separate the entries of
        // this list, and the HTML shows it turned back into a comma.
        assertEquals(" ,good,Retake*! please, ", context.getSharedPreferences("UserDB", 0).getString("assignmentCom0AnnLee7", ""));
        assertTrue(html(report).contains("Retake, please"));
    }

    @Test
    public void emailGoesToTheParentInTheProfile() {
        ProgressReport report = open("Attendance");
        // The URI passed here is the PDF that the email attaches; the dialog only needs it to
        // build the send intent.
        report.showEmailDialog(report.studentIndex, Uri.parse("content://com.apps.ips.teacheraidepro3.provider/report.pdf"));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The recipient is taken from the parent contact in the student's profile, and the body
        // names the student.
        assertTrue(sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("mom@x.org"));
        assertEquals("application/pdf", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Ann Lee"));
    }

    @Test
    public void studentViewShowsProfileAndClasses() {
        Intent intent = new Intent(context, ViewStudentTablet.class).putExtra("i", 0).putExtra("scale", 2.0f)
                .putExtra("deviceType", "phone").putExtra("currentYear", 0).putExtra("darkMode", false)
                .putExtra("studentString", "AnnLee7").putExtra("mode", "browse");
        ViewStudentTablet view = Robolectric.buildActivity(ViewStudentTablet.class, intent).setup().get();
        // Collects every text shown on the screen with the texts helper from
        // SettingsPDFHeaderTest.
        String shown = SettingsPDFHeaderTest.texts(view.getWindow().getDecorView());
        assertTrue(shown, shown.contains("mom@x.org") && shown.contains("1 Main St, Apt 2") && shown.contains("Fall - Math 1"));
    }

    @Test
    public void smsViewHandsTheMessageToTheMessagingApp() {
        Intent intent = new Intent(context, SMSIntentView.class).putExtra("scale", 2.0f).putExtra("darkMode", false)
                .putExtra("numbers", "5551;5552").putExtra("message", "Field trip tomorrow");
        SMSIntentView view = Robolectric.buildActivity(SMSIntentView.class, intent).setup().get();
        ((android.view.ViewGroup) view.messageText.getParent()).getChildAt(3).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The semicolon-separated numbers pass unchanged into the smsto URI, and the message goes
        // in the sms_body extra.
        assertEquals("smsto:5551;5552", sent.getData().toString());
        assertEquals("Field trip tomorrow", sent.getStringExtra("sms_body"));
    }
}
