/*
 * Robolectric tests drive the PDFTextReports screen over the preferences written by Seed.userDb,
 * pick each report type, and check the HTML that the screen loads into a WebView. The screen
 * builds its own WebView, so the LastWebView shadow records whichever WebView last received HTML,
 * and runReport reads the page back from it after pressing the view button. Other tests build real
 * PDFs with the com.lowagie library in a temporary folder, then check the page counts that
 * mergePdfs and the assignments merge callback produce. Tests that change the seeded data
 * overwrite single preference keys after setUp and before open(), because the screen reads them
 * when it is created.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** PDFTextReports on the seeded UserDB: the screen, the HTML of each report job, and the PDF merge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PDFTextReportsTest.LastWebView.class)
public class PDFTextReportsTest {

    /** Remembers the last WebView that got HTML, so a test can read it back through ShadowWebView. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every shadow instance; setUp clears it so a test can't read a
         * WebView left over from an earlier test.
         */
        static WebView last;
        /**
         * Robolectric injects the real WebView this shadow belongs to, which is the object the
         * tests need back.
         */
        @RealObject WebView self;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The stock shadow runs first so that getLastLoadDataWithBaseURL still returns this
            // load when a test asks for it through shadowOf.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            last = self;
        }
    }

    /**
     * A fresh folder is created for each test and removed afterward; it holds the PDFs that the
     * pdf helper writes.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // UserDB is written before any screen opens, so every test starts from the same
        // two-student class with a quiz and a test.
        Seed.userDb(context);
        // Without this reset, a test whose report never loaded HTML would read the previous test's
        // page instead of failing.
        LastWebView.last = null;
    }

    private PDFTextReports open() {
        // Year, period and marking period 0 select the first seeded entries, which the first test
        // expects to show as the term "Fall" and the class "Math 1".
        Intent intent = new Intent(context, PDFTextReports.class)
                .putExtra("currentMP", 0).putExtra("currentPeriod", 0).putExtra("currentYear", 0)
                .putExtra("deviceType", "phone").putExtra("darkMode", false).putExtra("scale", 1f);
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked as soon as this returns.
        return Robolectric.buildActivity(PDFTextReports.class, intent).setup().get();
    }

    /** Chooses a report as the report list does and presses "View PDF"; returns the HTML put into the WebView. */
    private String runReport(PDFTextReports screen, int reportName) {
        // reportType holds the report's display string rather than its resource id, so it is set
        // from that same string resource.
        screen.reportType = screen.getString(reportName);
        screen.gradeView.performClick();
        // If no WebView received HTML during the click, last is still null and this line throws,
        // which fails the test.
        return shadowOf(LastWebView.last).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void opensOnTheSeededTermAndClass() {
        PDFTextReports screen = open();
        assertEquals("Fall", screen.titleView.getText().toString());
        assertEquals("Math 1", screen.classNameView.getText().toString());
        // The names are loaded explicitly before the counts and name arrays are read.
        screen.loadStudentNames();
        assertEquals(2, screen.studentCount);
        assertEquals("Ann", screen.lastNames[0]);
        assertEquals("Kim", screen.firstNames[1]);
    }

    @Test
    public void termListShowsTheTermsVisibleInTheCurrentYear() {
        // The count of visible terms for year 0 is stored before the screen opens; the screen is
        // expected to copy it into reportIndex.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putInt("visibleTerms0", 2).commit();
        assertEquals(2, open().reportIndex);
    }

    @Test
    public void studentContactReportHoldsEachStudentsProfile() {
        String html = runReport(open(), R.string.StudentContactReportPDF);
        // The report joins first and last names with "&nbsp" and no semicolon, so the assertion
        // has to match that exact spelling.
        assertTrue(html, html.contains("Ann&nbspLee") && html.contains("5551234") && html.contains("ann@x.org"));
        assertTrue(html, html.contains("Bob&nbspKim") && html.contains("bob@x.org") && html.contains("Mom Lee"));
    }

    @Test
    public void classSnapshotCountsAbsencesMissingWorkGradesAndNotes() {
        String html = runReport(open(), R.string.ClassSnapshot);
        // Ann: one UA day, one missing test, 32% (quiz 8/10 at 40, test missing at 60), one positive and one improvement note
        assertTrue(html, html.contains("Ann") && html.contains("32.0%"));
        // This matches the whole centered bold cell, so the count 1 can't be confused with a 1
        // that appears elsewhere on the page.
        assertTrue(html, html.contains("<TD align=\"center\"><B><FONT SIZE=2>&nbsp1&nbsp</B></TD>"));
        // Bob: 91% (quiz 10/10 at 40, test 85/100 at 60)
        assertTrue(html, html.contains("Bob") && html.contains("91.0%"));
    }

    @Test
    public void attendanceSummaryShowsEachCodesTotalAndShare() {
        String html = runReport(open(), R.string.PDFAttendanceSummary);
        assertTrue(html, html.contains("Ann") && html.contains("Bob"));
        // The first student has one UA day out of the two seeded days, so the summary shows 1 and
        // 1 of 2 = 50%.
        assertTrue(html, html.contains("&nbspUA&nbsp") && html.contains("&nbsp1&nbsp(50%)&nbsp"));
    }

    @Test
    public void detailedAttendanceShowsEveryDaysSymbol() {
        String html = runReport(open(), R.string.AttendanceDetailedReportPDF);
        assertTrue(html, html.contains("Ann") && html.contains("Kim"));
        // Each day's symbol is expected to close its own table cell, so the assertion includes the
        // closing tag to tell symbols apart from names.
        assertTrue(html, html.contains("\">UA</TD>") && html.contains("\">TU</TD>"));
    }

    @Test
    public void assignmentSummaryShowsTitlesPointsAndScores() {
        String html = runReport(open(), R.string.PDFAssignmentSummary);
        assertTrue(html, html.contains("Quiz 1") && html.contains("Test 1") && html.contains("100 pts"));
        // The second student's 91.0% comes from a quiz of 10/10 weighted 40 and a test of 85/100
        // weighted 60: 40 × 1.0 + 60 × 0.85 = 40 + 51 = 91.
        assertTrue(html, html.contains("Bob") && html.contains(">85</TD>") && html.contains("91.0%"));
    }

    @Test
    public void missingAssignmentsListsOnlyTheMissingWork() {
        String html = runReport(open(), R.string.MissingAssignmentReport);
        assertTrue(html, html.contains("Ann") && html.contains("&nbspTest 1&nbsp"));
        // The first student's quiz has a score, so only the missing test may appear; any
        // appearance of the quiz title means scored work was listed.
        assertTrue(html, !html.contains("Quiz 1"));
    }

    @Test
    public void studentNotesReportShowsTheFirstStudentsNotes() {
        String html = runReport(open(), R.string.StudentNotes);
        // The report shows only one student's notes, and the assertion takes them from the first
        // student in the class.
        assertTrue(html, html.contains("Ann Lee") && html.contains("Helped a peer") && html.contains("Late again"));
    }

    @Test
    public void gradesSummaryShowsFinalGradesAndCategoryPercents() {
        String html = runReport(open(), R.string.PDFGradesSummary);
        assertTrue(html, html.contains("Quizzes") && html.contains("Tests"));
        // 85% is the second student's Tests category percent (85 of 100), checked beside the two
        // final grades.
        assertTrue(html, html.contains("32.0%") && html.contains("91.0%") && html.contains("85%"));
    }

    /**
     * Writes a PDF that has the given number of pages, each holding one paragraph with the file
     * name and the page number, and returns the file inside the temporary folder.
     */
    private File pdf(String name, int pages) throws Exception {
        File file = tmp.newFile(name);
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 0; i < pages; i++) {
            // A new page is started only between paragraphs, so the file ends up with exactly
            // `pages` pages.
            if (i > 0) document.newPage();
            document.add(new Paragraph(name + " page " + (i + 1)));
        }
        // Closing the document finishes the file; PdfReader can't parse it before this.
        document.close();
        return file;
    }

    @Test
    public void mergePdfsPutsAllPagesOfEveryInputIntoOneFile() throws Exception {
        List<InputStream> inputs = new ArrayList<>();
        inputs.add(new FileInputStream(pdf("a.pdf", 2)));
        inputs.add(new FileInputStream(pdf("b.pdf", 3)));
        File merged = new File(tmp.getRoot(), "merged.pdf");

        // The two inputs have 2 and 3 pages, so the merged file must hold 2 + 3 = 5.
        PDFTextReports.mergePdfs(inputs, new FileOutputStream(merged));

        PdfReader reader = new PdfReader(new FileInputStream(merged));
        assertEquals(5, reader.getNumberOfPages());
    }

    @Test
    public void lastAssignmentsPageMergesThePageFilesAndOpensTheReport() throws Exception {
        PDFTextReports screen = open();
        // The screen looks for page files named AllAssignments<n>.pdf in the PDF folder under the
        // app's external files directory, so the test puts them there itself.
        File pdfDir = new File(screen.getExternalFilesDir(null), "PDF");
        pdfDir.mkdirs();
        copy(pdf("p0.pdf", 1), new File(pdfDir, "AllAssignments0.pdf"));
        copy(pdf("p1.pdf", 2), new File(pdfDir, "AllAssignments1.pdf"));
        // pageCount tells the merge how many page files to read: 1 page plus 2 pages gives the 3
        // expected below.
        screen.pageCount = 2;

        // Listener index 1 is the last of the two pages (counted from 0), so reporting it ready
        // starts the merge and then opens the viewer.
        new AssignmentsMergeCallback(new AssignmentsPictureListener(screen, new WebView(screen), 1))
                .onReady(new File(pdfDir, "AllAssignments1.pdf").getPath());

        // The merged report is named from the class name "Math 1" followed by "_Assignments.pdf".
        File report = new File(pdfDir, "Math 1_Assignments.pdf");
        assertEquals(3, new PdfReader(new FileInputStream(report)).getNumberOfPages());
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer receives a content URI under the app's provider authority, not a plain file
        // path.
        assertEquals("com.apps.ips.teacheraidepro3.provider", view.getData().getAuthority());
    }

    private static void copy(File from, File to) throws Exception {
        // REPLACE_EXISTING overwrites any file already at the target, so a page file left from
        // another run can't make the copy fail.
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void assignmentSummaryOf170AssignmentsHas22Pages() {
        // Each list follows the stored format: it opens with " ," and each entry ends with a
        // comma; the closing " " is appended when the value is saved.
        StringBuilder titles = new StringBuilder(" ,"), dates = new StringBuilder(" ,"), points = new StringBuilder(" ,"),
                cats = new StringBuilder(" ,"), scores = new StringBuilder(" ,");
        for (int i = 0; i < 170; i++) {
            titles.append("Q").append(i).append(',');
            // The timestamps are one minute apart, so all 170 dates differ and rise in order.
            dates.append(1700000000000L + i * 60000L).append(',');
            points.append("10,");
            cats.append("Quizzes,");
            scores.append("9,");
        }
        // These keys replace class 0's seeded assignment titles, dates, maximum points, categories
        // and both students' scores with the 170 generated entries.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("title0", titles + " ").putString("Adate0", dates + " ").putString("mxp0", points + " ")
                .putString("Acat0", cats + " ").putString("as0AnnLee7", scores + " ").putString("as0BobKim8", scores + " ").commit();
        PDFTextReports screen = open();
        runReport(screen, R.string.PDFAssignmentSummary);
        // The page count is set while the report is built, so reading it after runReport shows how
        // many pages the summary was split into.
        assertEquals(22, screen.pageCount);
    }

    @Test
    public void restoredClassChoiceIsTheClassTheReportsRead() {
        android.os.Bundle state = new android.os.Bundle();
        // This bundle stands in for the state the screen saves, with each key it reads back when
        // it is restored.
        state.putString("reportType", "");
        // Class choice 1 is the second class, so a screen that kept its default class would show 0
        // below.
        state.putInt("reportClassInt", 1);
        state.putInt("reportTermInt", 0);
        state.putString("nameType", "name");
        state.putBoolean("showDates", false);
        state.putString("dateRangeString", "all");
        Intent intent = new Intent(context, PDFTextReports.class)
                .putExtra("currentMP", 0).putExtra("currentPeriod", 0).putExtra("currentYear", 0)
                .putExtra("deviceType", "phone").putExtra("darkMode", false).putExtra("scale", 1f);
        // setup(state) hands the bundle to the activity as saved state, so onCreate and the
        // restore steps both see it.
        PDFTextReports screen = Robolectric.buildActivity(PDFTextReports.class, intent).setup(state).get();
        assertEquals(1, screen.classIndex);
        // classKey is the key the reports use to read their data, so it must follow the restored
        // class choice and not stay on class 0.
        assertEquals(1, screen.classKey);
    }

    @Test
    public void missingAssignmentsKeepToTheChosenRange() {
        // Both of the first student's scores are set to MISSING, so without a range both the quiz
        // and the test would be listed.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putString("as0AnnLee7", " ,MISSING,MISSING, ").commit();
        PDFTextReports screen = open();
        // With the custom filter, only work whose date lies between rangeStart and rangeEnd may be
        // counted.
        screen.filterMode = "custom";
        screen.rangeStart = 1700400000000L; // Test 1 (1700500000000) is inside, Quiz 1 (1700000000000) is not
        screen.rangeEnd = 1700600000000L;
        String html = runReport(screen, R.string.MissingAssignmentReport);
        assertTrue(html, html.contains("&nbspTest 1&nbsp") && !html.contains("Quiz 1"));
    }

    @Test
    public void gradesSummaryCountsWorkDatedAfter2024() {
        // Test 1 is given a later timestamp; the final grades must stay 32.0% and 91.0%, so
        // later-dated work still counts in the summary.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putString("Adate0", " ,1700000000000,1740000000000, ").commit();
        String html = runReport(open(), R.string.PDFGradesSummary);
        assertTrue(html, html.contains("32.0%") && html.contains("91.0%"));
    }
}
