/*
 * Drives an Android screen where the user picks a term, a class, one of eight report types, a name
 * display and an optional date range, then turns the class data into a PDF and opens it in a
 * viewer. All class data comes from the UserDB preferences as comma-separated strings: the load
 * methods parse them into shared parallel arrays indexed by student, assignment, attendance date
 * or note, and computeGradeCounts and computeGrades derive counts, percentages and grade text from
 * those arrays. Each export method writes one HTML string, and the build methods write one string
 * per page into pageHtml for renderPage or renderScaledPage to start from page 0. The HTML is
 * loaded into an off-screen 1000 by 1400 WebView, whose picture listener prints it to a file in
 * the app's PDF folder. The per-student loaders index by studentCount and the name arrays, so
 * loadStudentNames must run before them, as the print button does. mergePdfs is a separate static
 * helper that joins several PDF streams into one.
 */
package com.apps.ips.teacheraidepro3;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.dialogs.ChartDateHelper;
import app.dialogs.PdfTextReportsDatePickerDialog;
import app.helpers.Helpers;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import app.dialogs.GradeCalculator;
import com.google.common.io.BaseEncoding;
import java.io.ByteArrayOutputStream;
import java.io.File;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ScrollView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import app.dialogs.TextReportPictureListener;
import java.text.DecimalFormatSymbols;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.widget.PopupMenu;
import androidx.core.content.FileProvider;
import app.dialogs.PdfSaveCallback;
import app.dialogs.DateRangeClickListener;
import app.dialogs.ReportDateClickListener;
import app.common.ui.support.ReportEndDateClickListener;
import app.dialogs.ReportsNoOpClickListener;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import android.annotation.SuppressLint;

/**
 * The View.OnClickListener interface is met only by the empty onClick near the end; each clickable
 * view in onCreate gets its own anonymous listener instead.
 */
public class PDFTextReports extends AppCompatActivity implements View.OnClickListener
{
    // Receives the date picked in the date dialog
    public interface SelectionListener {
        /**
         * month goes straight into Calendar.set, so it follows Calendar's zero-based month
         * numbering.
         */
        void onValues(int year, int month, int day);
    }

    /**
     * classKey packs year, term and class as currentYear * 10000 + currentTerm * 100 + classIndex,
     * so year 3, term 2, class 5 give 30205; it keeps the three apart only while term and class
     * stay below 100. Most preference keys end in it, so every change of year, term or class
     * rebuilds it. reportIndex is how many terms the term menu lists and classCount how many
     * classes the class menu lists.
     */
    public int classKey, reportIndex, studentCount, classCount, dayCount;

    /**
     * Starting date handed to the date dialog; set to the current time in onCreate.
     */
    public Calendar calendar;
    public PdfTextReportsDatePickerDialog datePicker;
    /**
     * Picks which bound the next date dialog result updates: the value "startDate" sets the start,
     * any other value sets the end.
     */
    public String dateTarget;

    public int currentTerm, currentYear;
    /**
     * Localized title of the chosen report, compared with string resources by the print button;
     * while it is empty the button only shows an alert asking for a report.
     */
    public String reportType = "";

    public LinearLayout container;

    /**
     * hasEndDate is read from the standardEnabled preference and, when true, drops the points and
     * category columns from the grades summary and skips gradeLetters in computeGrades. The other
     * three flags are set by the contact report and decide whether its extra, contact and parent
     * columns are printed.
     */
    public boolean hasEndDate, hasExtraInfo, hasParentInfo, hasContactInfo;

    /**
     * Oldest note date seen by loadNotes; it starts at the load time, so it stays there when no
     * note is older.
     */
    public long earliestMillis;

    /**
     * Number of pages stored in pageHtml for the current multi-page report, counting the short
     * last page.
     */
    public int pageCount;

    /**
     * hasData comes from the weightingEnabled preference; it adds the category weight table to
     * assignment pages and removes the points column from the grades summary. isLicensed and
     * hasSubscription come from the application object; when both are false every report gets a
     * watermark and the term and class are locked to the first ones. useAdobeReader is set by
     * checkPdfViewers.
     */
    public boolean hasData, isLicensed, hasSubscription, useAdobeReader;

    /**
     * The UserDB preferences opened in onCreate; every loader reads from it, and showNameOptions
     * writes nameType back through prefsEditor.
     */
    public SharedPreferences prefs;
    public int baseTextSize;
    public SharedPreferences.Editor prefsEditor;
    public int fontSizeTemp;

    /**
     * Start and end picked in the range dialog: selectRangePopup seeds them from the current range
     * or zero, and the date dialog listener overwrites them. A zero start means nothing has been
     * picked yet.
     */
    public long selectedStartMillis, timestamp;

    public TextView classNameView, startDateView, dateRangeView, endDateView, dateLabelView, gradeView, commentView, dateView, titleView;

    /**
     * categoryEnabled comes from the categoryEnabled preference; it adds the category row to
     * assignment pages, per-category columns to the grades summary, and makes computeGrades fill
     * the category arrays.
     */
    public boolean darkTheme, categoryEnabled, includeComments;

    public String deviceType;

    public int screenWidthPx;
    /**
     * Holds the dseparator preference or the locale's separator; formatNumber and computeGrades
     * treat "." as dot decimals with comma grouping and any other value as comma decimals with dot
     * grouping.
     */
    public String decimalSeparator;

    /**
     * paddingUnit is the base spacing in pixels, and the layout code uses multiples of it.
     */
    public int screenWidthDp, paddingUnit, reportCount, dayIndex;

    public int count = 0;
    public boolean initialized = false;

    /**
     * Fixed array sizes. The loaders index the arrays by counts read from preferences, so stored
     * students, dates, assignments and notes per student must stay within these sizes.
     */
    public int studentCapacity = 200, columnCapacity = 200, assignmentCapacity = 200, maxNotes = 100, labelCapacity = 20;

    /**
     * Filled in onCreate from the second and third entries of the first five triples in the
     * standardValues preference.
     */
    public String[] headerLabels = new String[5], footers = new String[5];
    /**
     * termNames holds the display name of each of the six terms, from the termNames preference or
     * a "Term n" default.
     */
    public String[] termNames = new String[20], termLabels = new String[20];

    /**
     * Parallel arrays indexed by student position: loadStudentNames fills names and IDs, and the
     * contact report fills the others from each student's yearly record. classKeys instead holds
     * one file-safe name per class, written by loadPeriodNames.
     */
    public String[] lastNames = new String[200], firstNames = new String[200], studentIds = new String[200],
                    classKeys = new String[200], studentAverages = new String[200], firstNotes = new String[200],
                    studentAltInfo = new String[200], contactNames = new String[200], contactNotes = new String[200],
                    contactPhones = new String[200], contactEmails = new String[200], extraLabels = new String[200],
                    parentNotes = new String[200], studentLabels = new String[200];

    public long[] studentTimestamps = new long[200];

    /**
     * attendanceCodes holds the stored code for each student and date column, attendanceLabels the
     * display text for that code taken from attendanceMeanings.
     */
    public String[][] attendanceCodes = new String[studentCapacity][columnCapacity],
                      attendanceLabels = new String[studentCapacity][columnCapacity];
    /**
     * Per student and attendance key, how many in-range dates carry the key and that count as a
     * truncated whole percent of the in-range dates; both filled by computeGradeCounts.
     */
    public int[][] attendanceCounts = new int[studentCapacity][12], attendancePercents = new int[studentCapacity][12];

    /**
     * Assignment arrays filled by loadReportSettings and indexed by assignment column from 0 to
     * dayCount - 1.
     */
    public String[] assignmentTitles = new String[assignmentCapacity];
    /**
     * Assignment dates in milliseconds; the assignment, missing and snapshot reports filter on
     * them.
     */
    public long[] assignmentDateMillis = new long[assignmentCapacity];
    /**
     * assignmentCategories holds each assignment's category text, and assignmentDateLabels its
     * month name and day of month.
     */
    public String[] assignmentCategories = new String[assignmentCapacity], assignmentDateLabels = new String[assignmentCapacity];
    /**
     * Maximum points per assignment, with any fraction dropped when parsed.
     */
    public int[] assignmentMaxPoints = new int[assignmentCapacity];
    /**
     * Raw stored score per student and assignment, empty where the stored list is shorter; the
     * exact strings MISSING and ABSENT are what the missing and snapshot reports count.
     */
    public String[][] studentScores = new String[studentCapacity][assignmentCapacity];

    /**
     * Points-system text per student from GradeCalculator.totalScoreText, printed in the grades
     * summary's points column.
     */
    public String[] gradeLetters = new String[studentCapacity];
    /**
     * Average per student from computeGrades; -1 means no grade.
     */
    public double[] grades = new double[studentCapacity];
    public String[] gradeComments = new String[studentCapacity];

    public String reportHtml = "";

    public String[] attendanceCodeLabels = new String[12];
    public int[] attendanceCodeTotals = new int[12];

    /**
     * The 12 stored attendance codes. Position k pairs with attendanceMeanings[k],
     * attendanceColors0[k] and attendanceHexColors[k], and attendanceCounts[s][k] counts it.
     */
    public String[] attendanceKeys = new String[] {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    /**
     * Palette of 18 colors; the attendanceColorInt preference lists one index into it per
     * attendance key.
     */
    public int[] attendanceColors = new int[] {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99),
    		                         Color.rgb(255, 87, 34), Color.rgb(255, 152, 0),Color.rgb(255, 193, 7), Color.rgb(205, 220, 57),
    		                         Color.rgb(139, 195, 74), Color.rgb(61, 142, 37),Color.rgb(0, 150, 136), Color.rgb(0, 188, 212),
    		                         Color.rgb(0, 169, 244),Color.rgb(33, 150, 243),Color.rgb(58, 79, 146),Color.rgb(156, 39, 176),
    		                         Color.rgb(103, 58, 183),Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};

    /**
     * Defaults that onCreate replaces for all 12 keys with colors picked from the palette before
     * any report can be built.
     */
    public String[] attendanceHexColors = new String[] {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4",
								                                       "#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};

    /**
     * Bounds of the report range in milliseconds; the date filters use them only while filterMode
     * is not "all", and the report titles print them only then.
     */
    public long rangeStart = 0, rangeEnd = 0;

    public String[] reportTypeText = new String[6];
    public String[] columnTitles = new String[labelCapacity];

    /**
     * Any value other than "all" turns on the date filters in each report that checks it.
     */
    public String filterMode = "all";

    /**
     * Number of named categories kept by loadWeights, which is how far categoryNames and
     * assignmentNotes are filled.
     */
    public int categoryCount = 0;
    /**
     * categoryNames holds category names packed to the front; assignmentNotes holds each
     * category's weight text, which buildGradeHtml prints with a percent sign.
     */
    public String[] categoryNames = new String[50], assignmentNotes = new String[50];
    /**
     * Per student and category, earned points, possible points and whole-percent text from
     * computeGrades; all three are blank where the category has no possible points.
     */
    public String[][] categoryScores = new String[studentCapacity][50], categoryTotals = new String[studentCapacity][50],
                      categoryPercents = new String[studentCapacity][50];

    /**
     * Note dates in milliseconds per student and note, filled by loadNotes.
     */
    public long[][] entryDates = new long[studentCapacity][maxNotes];
    /**
     * A note's date label, HTML body and status letter; the snapshot counts status P and status N
     * separately.
     */
    public String[][] noteDateLabels = new String[studentCapacity][maxNotes], noteBodies = new String[studentCapacity][maxNotes],
                      entryStatuses = new String[studentCapacity][maxNotes];

    /**
     * Number of notes per student from loadNotes, the limit for every note loop.
     */
    public int[] noteCounts = new int[studentCapacity];
    /**
     * Set by the notes report for each student with at least one note that passes the range
     * filter.
     */
    public boolean[] studentSelected = new boolean[studentCapacity];

    /**
     * (200 + 7) / 8 = 25 slots, one per page; the assignment report fills 8 columns per page and
     * the detailed attendance report 25 dates per page.
     */
    public String[] pageHtml = new String[(assignmentCapacity + 7) / 8];

    public boolean reportOption;
    public int maxStudents = 200;
    public String[] shortLabels = new String[5];
    /**
     * Attendance dates in milliseconds by date column, filled by loadAttendance; its size comes
     * from maxStudents.
     */
    public long[] assignmentDates = new long[maxStudents];
    /**
     * Final grade display text per student, built by computeGrades and printed in the grade,
     * assignment and snapshot reports.
     */
    public String[] finalGrades = new String[maxStudents];
    /**
     * Number of stored attendance dates, set by the print button as the date list length minus its
     * two placeholder ends.
     */
    public int dateCount;
    public int screenWidthOriginal;
    /**
     * Screen width in dp, used in onCreate to choose paddings and view widths.
     */
    public int screenWidthDP;
    /**
     * Holds the remainder of the paging division in multi-page reports, that is how many columns
     * the last short page gets.
     */
    public int fontSize;
    /**
     * True when the gradeScale list's enabled entry is "true"; computeGrades then puts a letter
     * grade before the percent.
     */
    public boolean gradeScaleEnabled;
    /**
     * "name", "id" or any other value (showNameOptions stores "both"): chooses last and first name
     * columns, the ID column, or all three in each report.
     */
    public String nameType;
    /**
     * Pixels per dp, passed in by the launching intent; onCreate multiplies dp sizes by it.
     */
    public float scale;
    /**
     * Index of the chosen class; it indexes classNames and is the last part of classKey.
     */
    public int classIndex;
    public int prefsMode = 0;
    public int maxDates = 200;
    public int maxAssignments = 200;
    public int maxCategories = 20;
    public String [] classLabels = new String[20];
    public String [] comments = new String[200];
    public String [] contactInfo = new String[200];
    public String [] classFees = new String[200];
    public String [] feesPaid = new String[200];
    public String [] dayNames = new String[200];
    public String [] dayNotes = new String[200];
    public String [] parentEmails = new String[200];
    public int [][] studentGrades;
    public String [] assignmentTypes;
    /**
     * Display text per attendance key from the defaultAttendanceSymbols preference; an empty entry
     * drops that key's column from the attendance summary.
     */
    public String [] attendanceMeanings = new String[12];
    /**
     * Actual color per attendance key, looked up in the palette in onCreate.
     */
    public int [] attendanceColors0 = new int[12];
    public String [] optionLabels;
    public String [] optionValues;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    static final String STATE_TYPE_SELECTED = "reportType";
    static final String CLASS_CHOICE ="reportClassInt";
    static final String TERM_CHOICE = "reportTermInt";
    static final String NAME_TYPE = "nameType";
    static final String SHOW_DATES = "showDates";
    static final String START_DATE = "startDate";
    static final String END_DATE = "endDate";
    static final String DATE_RANGE = "dateRangeString";

    public int classCapacity = 200;
    public String[] reserveNames= new String[studentCapacity];
    public boolean isTablet;
    public String[] schoolNames = new String[studentCapacity];
    public boolean googlePdfViewerInstalled;
    public long timeMillis;
	public int capacity = 200;
    public String[] reportTitles= new String[capacity];
    public boolean textReports;
	/**
	 * Per class, the class name with "*!" turned back into commas, filled by loadPeriodNames.
	 */
	public String [] commentLines = new String[maxAssignments];
	public String contactPhoneNumbers[] = new String[capacity];
	public String [] studentDetails = new String[capacity];
	public String [] studentExtras = new String[capacity];
	public String titleStrings[];
	/**
	 * Display name of each class for the current year and term, filled by loadPeriodNames and used
	 * in report titles and PDF file names.
	 */
	public String [] classNames = new String[maxAssignments];
	// together with hasEndDate, skips loading the total score text
	public boolean omitScoreText;
	public String[] headingStrings = new String[5];
	public int studentIndex;
	public long timeStamp;
	public TextView statusText;

	/**
	 * Copies every page of each input PDF, in list order, into one new PDF written to output. Each
	 * input is read into a PdfReader and closed at once, and each page is placed unscaled at the
	 * origin of a fresh page of the document's default size. The method closes output at the end,
	 * so the caller must not write to it afterwards.
	 */
	public static void mergePdfs(List<InputStream> pdfStreams, OutputStream output) throws DocumentException, IOException {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, output);
        document.open();
        PdfContentByte cb = writer.getDirectContent();

        for (InputStream pdfStream : pdfStreams) {
            PdfReader reader = new PdfReader(pdfStream);
            pdfStream.close();

            // iText numbers pages from 1, so the loop runs up to getNumberOfPages inclusive.
            for (int pageNum = 1; pageNum <= reader.getNumberOfPages(); pageNum++) {
                // A new page before each import puts every source page on its own page instead of
                // stacking them.
                document.newPage();
                PdfImportedPage page = writer.getImportedPage(reader, pageNum);
                cb.addTemplate(page, 0f, 0f);
            }
        }

        // document.close writes the end of the PDF structure; the stream is closed after it.
        output.flush();
        document.close();
        output.close();
    }

    /**
     * Parses the title, max points, category and date lists for classKey into the assignment
     * arrays, then each student's score list into studentScores. Entry 0 of each list is a
     * placeholder, so assignment i sits at index i + 1. dayCount must already match the stored
     * lists, and loadStudentNames must have run because the score keys use the name arrays.
     */
    public void loadReportSettings() {

        // With an empty default these lists split to a single empty entry, so whenever dayCount is
        // positive the stored lists must hold at least dayCount + 1 entries.
        String[] titleParts = Helpers.appendIntGetString(Helpers.newBuilderWith("title"), classKey, prefs, "").split(",");
        String[] mxpParts   = Helpers.appendIntGetString(Helpers.newBuilderWith("mxp"),   classKey, prefs, "").split(",");
        String[] catParts   = Helpers.appendIntGetString(Helpers.newBuilderWith("Acat"),  classKey, prefs, "").split(",");
        String[] dateParts  = Helpers.appendIntGetString(Helpers.newBuilderWith("Adate"), classKey, prefs, "").split(",");

        for (int i = 0; i < dayCount; i++) {

            assignmentTitles[i] = titleParts[i + 1];

            // Integer strings are already milliseconds; the decimal branch scales seconds, so
            // "12.5" becomes 12500.
            if (dateParts[(i + 1)].contains(".")){
                long dateValue = (long) (Double.parseDouble(dateParts[(i + 1)]) * 1000); // Decimal values are seconds; convert to milliseconds
                assignmentDateMillis[i] = dateValue;
            } else {
                long dateValue = Long.parseLong(dateParts[(i + 1)]);
                assignmentDateMillis[i] = dateValue;
            }

            // Stored maximum points may carry a fraction; the int cast drops it, so 9.9 becomes 9.
            assignmentMaxPoints[i] = (int) Double.parseDouble(mxpParts[(i + 1)].trim());
            assignmentCategories[i] = catParts[(i + 1)];

            // Each label is the month name, a space, then the day of month for that assignment's
            // date.
            ChartDateHelper chartDateHelper = new ChartDateHelper();
            assignmentDateLabels[i] = chartDateHelper.formatMonthName(this, assignmentDateMillis[i]) + " " + chartDateHelper.formatDayOfMonth(this, assignmentDateMillis[i]);
        }

        for (int i = 0; i < studentCount; i++) {

            // Score lists are read per student using the student's names and ID; the default " , "
            // splits to two entries, which leaves every score empty.
            String[] scoreParts = Helpers.appendPrefSplit(
                    Helpers.newBuilderWith("as").append(classKey).append(lastNames[i]).append(firstNames[i]),
                    studentIds[i], prefs, " , ", ","
            );

            for (int j = 0; j < dayCount; j++) {
                // The > j + 2 test keeps the trailing placeholder out: " ,a,b, " splits into 4
                // entries, so assignments 0 and 1 get a and b and every later column gets an empty
                // string.
                if (scoreParts.length > (j + 2)) {
                    studentScores[i][j] = scoreParts[(j + 1)];
                } else {
                    studentScores[i][j] = "";
                }
            }
        }
    }


    /**
     * Reads each student's note list, three entries per note after the leading placeholder: date,
     * body and status. It fills noteCounts, entryDates, noteDateLabels, noteBodies and
     * entryStatuses and lowers earliestMillis to the oldest date. loadStudentNames must run first.
     */
    public void loadNotes() {

        // Starting at the current time means a class with no older notes leaves earliestMillis at
        // the load time.
        earliestMillis = System.currentTimeMillis();

        for (int i = 0; i < studentCount; i++) {

            String[] noteParts = Helpers.appendPrefSplit(
                    Helpers.newBuilderWith("sNotes").append(classKey).append(lastNames[i]).append(firstNames[i]),
                    studentIds[i], prefs, " , ", ","
            );

            // Entry 0 and the trailing entry are placeholders, so 2 notes give 1 + 6 + 1 = 8
            // entries and (8 - 2) / 3 = 2; a partial trailing group is dropped by the integer
            // division.
            noteCounts[i] = (noteParts.length - 2) / 3;

            for (int j = 0; j < noteCounts[i]; j++) {

                try {

                    // ---------- date ----------
                    String dateStr = noteParts[1 + j * 3];

                    // Same rule as the assignment dates: a decimal point marks seconds, while an
                    // integer string is already milliseconds.
                    if (dateStr.contains(".")) {
                        // Values with a decimal point are seconds,
                        // convert seconds → milliseconds
                        double seconds = Double.parseDouble(dateStr);
                        entryDates[i][j] = (long) (seconds * 1000);
                    } else {
                        entryDates[i][j] = Long.parseLong(dateStr);
                    }

                } catch (NumberFormatException e) {
                    // Fallback if the date can't be parsed
                    entryDates[i][j] = System.currentTimeMillis();
                }

                // Track the oldest note across all students.
                if (earliestMillis > entryDates[i][j]) {
                    earliestMillis = entryDates[i][j];
                }

                // Builds the month-day label; below, the body's "*!" marks become commas again,
                // because commas separate stored fields, and "|" becomes an HTML line break.
                ChartDateHelper chartDateHelper = new ChartDateHelper();
                noteDateLabels[i][j] =
                        chartDateHelper.formatMonthName(this, entryDates[i][j])
                                + " "
                                + chartDateHelper.formatDayOfMonth(this, entryDates[i][j]);

                // ---------- body ----------
                noteBodies[i][j] =
                        noteParts[2 + j * 3]
                                .replace("*!", ",")
                                .replace("|", "<br>");

                // ---------- status ----------
                entryStatuses[i][j] = noteParts[3 + j * 3];
            }
        }
    }

    /**
     * Reads the class roster list for classKey, four entries per student after the leading
     * placeholder, and keeps the first three as last name, first name and ID. It sets
     * studentCount, which the per-student loaders and every report loop use.
     */
    public void loadStudentNames() {

        String[] studentParts = Helpers.appendIntPrefSplit(
                Helpers.newBuilderWith("classStudentNames"), classKey, prefs, " , ", ","
        );

        // One student gives 1 + 4 + 1 = 6 entries and (6 - 2) / 4 = 1; the default " , " gives 0.
        studentCount = (studentParts.length - 2) / 4;

        for (int i = 0; i < studentCount; i++) {
            lastNames[i]  = studentParts[1 + i * 4];
            firstNames[i] = studentParts[2 + i * 4];
            studentIds[i] = studentParts[3 + i * 4];
        }
    }

    /**
     * Reads name and weight pairs for classKey and keeps only pairs whose name is not empty,
     * packing them to the front of categoryNames and assignmentNotes.
     */
    public void loadWeights(){
        //Get weights and categories
        String[] weightParts = Helpers.appendIntPrefSplit(
                Helpers.newBuilderWith("w"), classKey, prefs,
                " ,,0,,0,,0,,0,,0,,0,,0,,0,,0,,0, ", ","
        );

        // The default has a placeholder at each end and ten pairs with empty names: 22 entries,
        // (22 - 2) / 2 = 10 pairs, none kept, so categoryCount ends at 0.
        int count = (weightParts.length - 2) / 2;
        categoryCount = 0;


        for (int i = 0; i < count; i++) {

            // Pair i starts at 1 + 2i: the name is there and the weight right after it.
            int idx = 1 + i * 2;   // name position
            // Check if the category name is NOT empty
            if (!weightParts[idx].equals("")) {

                categoryNames[categoryCount] = weightParts[idx];      // name
                assignmentNotes[categoryCount] = weightParts[idx + 1];

                // Only named pairs advance categoryCount, so a blank pair in the middle does not
                // leave a gap.
                categoryCount++;
            }
        }
    }


    /**
     * Shows a dialog with a title, a message and one Dismiss button that only closes it; the print
     * button uses it for every "nothing to print" case.
     */
    public void showMessageDialog(final String title, final String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        Helpers.buildDialog(builder, title, message, true)
                .setNegativeButton(
                        getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        }
                );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the date dialog seeded with calendar and writes the first picked date into the start
     * or end bound chosen by dateTarget, updating the matching view with a "d MMM yyyy" label.
     */
    public void showDatePicker() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Create the listener to receive the selected date
        SelectionListener dateListener = new SelectionListener() {
            // Guards the listener so only its first callback takes effect; any later onValues call
            // from the same dialog is ignored.
            public boolean initialScaleApplied = false;

            @Override
            public void onValues(int year, int month, int day) {

                if (!initialScaleApplied) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

                    // Set the appropriate field based on which was clicked
                    if (dateTarget.equals("startDate")) {
                        // A start is set to one second past midnight and an end to 23:59:59, so an
                        // inclusive range covers both chosen days in full.
                        cal.set(year, month, day, 0, 0, 1);
                        selectedStartMillis = cal.getTimeInMillis();
                        Date startDate = new Date(selectedStartMillis);
                        startDateView.setText(sdf.format(startDate));
                    } else {
                        cal.set(year, month, day, 23, 59, 59);
                        // The picked end is kept in timestamp, which selectRangePopup also seeds
                        // from rangeEnd.
                        timestamp = cal.getTimeInMillis();
                        Date endDate = new Date(timestamp);
                        endDateView.setText(sdf.format(endDate));
                    }

                    initialScaleApplied = true;
                }
            }
        };
        // Show the dialog
        datePicker = PdfTextReportsDatePickerDialog.newInstance(dateListener, calendar);
        datePicker.show(ft, "DateDialogFragmentForPDF");
    }


    /**
     * Renders pageHtml[page] off screen, and the attached picture listener takes the drawn result.
     * page must be below the size of pageHtml.
     */
    public void renderPage(int page) {

        final WebView webView = new WebView(this);
        // Overview mode with a wide viewport lets the page lay out at its own width and then fit
        // the view.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL("http://www.gradebook.example", pageHtml[page], "text/html", "utf-8", null);

        // An off-screen WebView has no size until layout is called; 1000 by 1400 pixels is the
        // page area it draws into.
        webView.layout(0, 0, 1000, 1400);

        // Rendering continues in the listener, which is given this activity, the view and the page
        // index.
        webView.setPictureListener(new AssignmentsPictureListener(this, webView, page));
    }

    /**
     * Renders pageHtml[page] off screen like renderPage, but lays the view out before loading and
     * gives the detailed attendance listener the 1400 page height as well.
     */
    public void renderScaledPage(int page) {

        final WebView webView = new WebView(this);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL("http://www.gradebook.example", pageHtml[page], "text/html", "utf-8", null);
        webView.setPictureListener(
                new DetailedAttendancePictureListener(this, 1400, webView, page)
        );
    }

    // Builds the HTML for the assignment grade report
    public String buildGradeHtml(int startDay, int endDay) {
        // Returns one page covering assignment columns startDay up to but not including endDay,
        // with every student row. startDay must be below endDay because the last column carries
        // the rounded header. loadStudentNames, loadReportSettings and computeGrades must run
        // first, since names, finalGrades, scores and the assignment arrays are read here.
        StringBuilder html = new StringBuilder();

        // An existing Logo.png in the reports folder switches the header to a table holding the
        // logo and the header text.
        File file = new File(Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");

        boolean headerWritten = false;
        if (file.exists()) {
            BitmapDrawable d = new BitmapDrawable(getResources(),
                    Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap bm = d.getBitmap();
            int intrinsicHeight = 50;
            // The logo is shown 50 high with its width kept in proportion, from a bitmap four
            // times that size: a 300 by 100 image gives width 150, a 600 by 200 bitmap, shown as
            // 150 by 50. The integer division truncates.
            int intrinsicWidth = (bm.getWidth() * intrinsicHeight / bm.getHeight());
            Bitmap userImage1 = Bitmap.createScaledBitmap(bm, intrinsicWidth * 4, 200, true);
            ByteArrayOutputStream userImageByteStream = new ByteArrayOutputStream();
            userImage1.compress(Bitmap.CompressFormat.PNG, 100, userImageByteStream);
            byte[] userImageByteArray = userImageByteStream.toByteArray();
            // Base64 data puts the image inside the HTML string itself, so the page needs no file
            // reference.
            String encoded = BaseEncoding.base64().encode(userImageByteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append("<img src=\"data:image/png;base64," + encoded + "\" width=\"" + intrinsicWidth +
                    "\" height=\"" + intrinsicHeight + "\"></TD>");
            html.append("<TD><I><FONT SIZE=2>");

            StringBuilder headerStr2 = new StringBuilder();
            // The stored header text separates its lines with "#!".
            String[] headerItems = headerText.split("#!");
            for (int i = 0; i < headerItems.length; i++)
                headerStr2.append(Helpers.appendReplaced(headerItems[i], "*!", ",", new StringBuilder(), "<BR>"));
            html.append(headerStr2.toString());
            Helpers.appendThree(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
            headerWritten = true;
        }

        // Without a logo the header text is still printed as plain lines, unless it is empty.
        if (!headerWritten) {
            if (!headerText.equals("")) {
                StringBuilder headerStr2 = new StringBuilder();
                String[] headerItems = headerText.split("#!");
                for (int i = 0; i < headerItems.length; i++)
                    headerStr2.append(Helpers.appendReplaced(headerItems[i], "*!", ",", new StringBuilder(), "<BR>"));
                html.append(headerStr2.toString() + "<BR><BR>");
            }
        }

        // --- Range-filtered header title ---
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String rangeStr = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);
        // With no range filter the title shows no dates.
        if (filterMode.equals("all")) rangeStr = "";

        html.append(Helpers.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append("&nbsp")
                .append(getString(R.string.Assignments)).append("&nbsp&nbsp&nbsp&nbsp").append(rangeStr).append(" <BR><BR>")
                .toString());

        html.append("<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n\n");

        // The watermark appears only when neither a license nor a subscription is active.
        if (!hasSubscription && !isLicensed) {
            html.append(Helpers.newBuilderWith("<div class = \"watermark\">")
                    .append(getString(R.string.WaterMarkText)).append("</div>").toString());
        }

        // Weighted classes get a small table of category names and weights above the grades.
        if (hasData) {
            html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            for (int i = 0; i < categoryCount; i++) {
                html.append(Helpers.newBuilderWith("<TR><TD><FONT SIZE=1>").append(categoryNames[i])
                        .append("</TD><TD><FONT SIZE=1>").append(assignmentNotes[i]).append("%</TD></TR>").toString());
            }
            html.append("</TABLE><BR>");
        }

        // --- Grade table with RANGE-FILTERED columns ---
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        String emptyCells;
        int width;
        // nameType decides the blank header cells over the name columns and each assignment
        // column's width share. emptyCells fills the name columns plus the final grade column in
        // the category, date and points rows: 3 cells for names, 2 for ID, 4 for both.
        if (nameType.equals("name")) {
            html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            html.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            emptyCells = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
            width = 9;
        } else if (nameType.equals("id")) {
            html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            emptyCells = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
            width = 11;
        } else {
            Helpers.appendThree(html,"<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\" width=\"6%\">&nbsp</Th>");
            emptyCells = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
            width = 9;
        }
        // Final grade column header
        html.append(Helpers.newBuilderPair("<Th BGCOLOR=\"#0F73C6\" width=\"10%\"" +
                " align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>").append(getString(R.string.FinalGrade)).append("&nbsp</B></Th>").toString());

        // Column headers — only range-filtered assignments (startDay..endDay)
        for (int i = startDay; i < endDay; i++) {
            // The last column on the page gets the rounded top-right corner.
            if (i < (endDay - 1)) {
                StringBuilder headerStr = new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\" width=\"").append(width)
                        .append("%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                                append("<FONT SIZE=2>");
                html.append(Helpers.appendReplaced(assignmentTitles[i], "*!", ",", headerStr, "&nbsp</B></Th>"));
            }
            else {
                StringBuilder headerStr = new StringBuilder()
                        .append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\" width=\"").
                                append(width)
                        .append("%\"" + " align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=2>");
                html.append(Helpers.appendReplaced(assignmentTitles[i], "*!", ",", headerStr, "&nbsp</B></Th>"));
            }
        }
        html.append("</TR>");
        // Category row
        if (categoryEnabled) {
            html.append("<TR>");
            html.append(emptyCells);
            for (int i = startDay; i < endDay; i++) {
                html.append(Helpers.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp",
                        "<FONT SIZE=2>").append(assignmentCategories[i]).append("&nbsp</B></TD>").toString());
            }
            html.append("</TR>");
        }

        // Date row
        html.append("<TR>");
        html.append(emptyCells);
        // The date row shows each assignment's month and day label.
        for (int i = startDay; i < endDay; i++) {
            html.append(Helpers.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp",
                    "<FONT SIZE=2>").append(assignmentDateLabels[i]).append("&nbsp</B></TD>").toString());
        }
        // Points row
        Helpers.appendThree(html,"</TR>", "<TR>", emptyCells);
        // The points row shows each assignment's whole-number maximum followed by pts.
        for (int i = startDay; i < endDay; i++) {
            html.append(Helpers.newBuilderPair("<TD BGCOLOR=\"#0F73C6\"" +
                    " align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>").append(assignmentMaxPoints[i]).append(" pts&nbsp</B></TD>").toString());
        }
        html.append("</TR>");

        // Student rows — final grades + only range-filtered score cells
        GradeCalculator calc = new GradeCalculator();
        // Row colors alternate between two light grays by student position.
        for (int st = 0; st < studentCount; st++) {
            html.append("<TR " + (st % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
            if (nameType.equals("name")) {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>",
                                "<FONT SIZE=2>", "&nbsp"),
                        lastNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),
                        firstNames[st], "&nbsp</B></TD>", html);
            } else if (nameType.equals("id")) {
                Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"),
                        studentIds[st], "&nbsp</B></TD>", html);
            } else {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=2>",
                                                "&nbsp"),
                                        lastNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),
                                firstNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),
                        studentIds[st], "&nbsp</B></TD>", html);
            }
            // Final grade cell
            Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<TD align=\"center\">",
                    "<FONT SIZE=2>"), finalGrades[st], "</TD>", html);

            // Score cells — only range-filtered columns
            for (int i = startDay; i < endDay; i++) {
                // GradeCalculator supplies the display text and a color int; the color is masked
                // to its low 24 bits and printed as six hex digits, so 0xFFB14143 becomes #B14143.
                String dispScore = calc.displayScore(this, studentScores[st][i], classKey);
                String color = String.format("#%06X", (0xFFFFFF & calc.scoreColor(this, studentScores[st][i], assignmentMaxPoints[i], classKey)));
                // A blank display score still gets an empty cell so the columns stay aligned.
                if (dispScore.equals("")) html.append("<TD align=\"center\"><FONT SIZE=2>&nbsp</TD>");
                else html.append("<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + color + "\">" + dispScore + "</TD>");
            }
            html.append("</TR>");
        }
        html.append("</TABLE>");
        return html.toString();
    }

    // Builds the HTML for the attendance report
    public String buildAttendanceHtml(int startDay, int endDay) {
        // Returns one page of the detailed attendance report for date columns startDay up to but
        // not including endDay: a month header row, a day-of-month row and one row per student
        // with each code's label in its color. loadStudentNames and loadAttendance must run first.
        StringBuilder html = new StringBuilder();

        File file = new File(Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");

        boolean headerWritten = false;
        if (file.exists()) {
            BitmapDrawable d = new BitmapDrawable(getResources(),
                    Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap bm = d.getBitmap();
            int intrinsicHeight = 50;
            int intrinsicWidth = (bm.getWidth() * intrinsicHeight / bm.getHeight());
            Bitmap userImage1 = Bitmap.createScaledBitmap(bm, intrinsicWidth * 4, 200, true);
            ByteArrayOutputStream userImageByteStream = new ByteArrayOutputStream();
            userImage1.compress(Bitmap.CompressFormat.PNG, 100, userImageByteStream);
            byte[] userImageByteArray = userImageByteStream.toByteArray();
            String encoded = BaseEncoding.base64().encode(userImageByteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append("<img src=\"data:image/png;base64," + encoded + "\" width=\"" + intrinsicWidth +
                    "\" height=\"" + intrinsicHeight + "\"></TD>");
            html.append("<TD><I><FONT SIZE=3>");

            StringBuilder headerStr2 = new StringBuilder();
            String[] headerItems = headerText.split("#!");
            for (int i = 0; i < headerItems.length; i++)
                headerStr2.append(Helpers.appendReplaced(headerItems[i], "*!", ",", new StringBuilder(), "<BR>"));
            html.append(headerStr2.toString());
            Helpers.appendThree(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
            headerWritten = true;
        }

        if (!headerWritten) {
            if (!headerText.equals("")) {
                StringBuilder headerStr2 = new StringBuilder();
                String[] headerItems = headerText.split("#!");
                for (int i = 0; i < headerItems.length; i++)
                    headerStr2.append(Helpers.appendReplaced(headerItems[i], "*!", ",", new StringBuilder(), "<BR>"));
                html.append(headerStr2.toString() + "<BR><BR>");
            }
        }

        // --- Range-filtered title ---
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String rangeStr = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);
        // With no range filter the title shows no dates.
        if (filterMode.equals("all")) rangeStr = "";

        html.append(Helpers.newBuilderWith("<body cellpadding=\"2\" style='margin:20;'>").append(classNames[classIndex])
                .append(" ").append(getString(R.string.AttendanceDetailedReportPDF)).append("&nbsp&nbsp&nbsp&nbsp")
                .append(rangeStr).append(" <BR><BR>").toString());

        StringBuilder headerHtml = new StringBuilder();
        headerHtml.append("<html><head>");
        headerHtml.append("<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n\n");
        headerHtml.append("</head>");
        html.append(headerHtml.toString());

        // The watermark appears only when neither a license nor a subscription is active.
        if (!hasSubscription && !isLicensed) {
            html.append(Helpers.newBuilderWith("<div class = \"watermark\">")
                    .append(getString(R.string.WaterMarkText)).append("</div>").toString());
        }

        // --- Attendance table with RANGE-FILTERED columns ---
        html.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");
        ChartDateHelper chd = new ChartDateHelper();

        // Group the days by month: first day index and number of days for each month
        int[] monthLen = new int[12];
        int[] startInd = new int[12];
        // Groups consecutive columns into month spans; the first pass matches curMonth, so
        // monthLen[0] counts up from zero. Columns in months 9, 9, 10, 10 give monthLen 2 and 2,
        // startInd startDay and startDay + 2, and monthCount 1. A month that comes back after
        // another one starts a new span, and the arrays hold 12 spans.
        int curMonth = chd.getMonthNumber(this, assignmentDates[startDay]);
        int monthCount = 0;
        startInd[0] = startDay;
        monthLen[0] = 0;
        for (int i = startDay; i < endDay; i++) {
            int mn = chd.getMonthNumber(this, assignmentDates[i]);
            if (mn != curMonth) {
                monthCount++;
                startInd[monthCount] = i;
                curMonth = mn;
                monthLen[monthCount] = 1;
            } else {
                monthLen[monthCount]++;
            }
        }

        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else {
            Helpers.appendThree(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>", "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }

        // One header cell per span, with the span's length as colspan and the month name of its
        // first date as label.
        for (int i = 0; i <= monthCount; i++) {
            StringBuilder tmps = new StringBuilder();
            tmps.append("<th BGCOLOR=\"#0F73C6\" colspan=\"").append(monthLen[i])
                    .append("\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>")
                    .append(chd.formatMonthName(this, assignmentDates[startInd[i]])).append("</th>");
            html.append(tmps.toString());
        }
        html.append("</TR>");

        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else {
            Helpers.appendThree(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>", "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }

        // The second header row shows the day of month of each column.
        for (int i = startDay; i < endDay; i++) {
            Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR " +
                            "= \"FFFFFF\"><B>",
                    "<FONT SIZE=3>", "&nbsp"), chd.formatDayOfMonth(this, assignmentDates[i]), "&nbsp</B></TD>", html);
        }
        html.append("</TR>");

        // Row colors alternate between two light grays by student position.
        for (int st = 0; st < studentCount; st++) {
            html.append("<TR " + (st % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
            if (nameType.equals("name")) {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                        lastNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[st],
                        "&nbsp</B></TD>", html);
            } else if (nameType.equals("id")) {
                Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[st],
                        "&nbsp</B></TD>", html);
            } else {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                                        lastNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"),
                                firstNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"),
                        studentIds[st], "&nbsp</B></TD>", html);
            }

            for (int i = startDay; i < endDay; i++) {
                // Empty codes give blank cells; otherwise the matching key picks the label's
                // color, and a code matching none of the 12 keys adds no cell.
                if (attendanceCodes[st][i].equals("")) {
                    html.append("<TD>&nbsp</TD>");
                } else {
                    for (int kk = 0; kk < 12; kk++) {
                        if (attendanceCodes[st][i].equals(attendanceKeys[kk])) {
                            Helpers.appendTwoAndCopy(Helpers.newBuilderWith("<TD align=\"center\"><FONT SIZE=3 FONT COLOR =\"")
                                            .append(attendanceHexColors[kk]).append("\">"), attendanceLabels[st][i], "</TD>",
                                    html);
                        }
                    }
                }
            }
            html.append("</TR>");
        }
        html.append("</TABLE>");
        return html.toString();
    }

    /**
     * For each student, counts how many in-range attendance dates carry each of the 12 keys and
     * turns each count into a whole percent of the in-range dates, truncated: 3 of 40 gives 300 /
     * 40 = 7. With no in-range dates the percents stay 0 and no division happens. loadAttendance
     * must run first so codes and dates cover dateCount columns.
     */
    public void computeGradeCounts() {
        // count the dates in range for the percentages
        int rangeCount = 0;
        for (int i = 0; i < dateCount; i++) {
            // The range test is inclusive at both ends and skipped entirely while filterMode is
            // "all".
            if (!filterMode.equals("all") && (assignmentDates[i] < rangeStart || assignmentDates[i] > rangeEnd)) continue;
            rangeCount++;
        }
        for (int st = 0; st < studentCount; st++) {
            for (int key = 0; key < 12; key++) {
                // Counts are reset per student because the arrays keep values from earlier
                // reports.
                attendanceCounts[st][key] = 0;
                attendancePercents[st][key] = 0;
            }
            for (int i = 0; i < dateCount; i++) {
                if (!filterMode.equals("all") && (assignmentDates[i] < rangeStart || assignmentDates[i] > rangeEnd)) continue;
                for (int key = 0; key < 12; key++) {
                    if (attendanceCodes[st][i].equals(attendanceKeys[key])) attendanceCounts[st][key]++;
                }
            }
            if (rangeCount > 0) {
                for (int key = 0; key < 12; key++) {
                    attendancePercents[st][key] = attendanceCounts[st][key] * 100 / rangeCount;
                }
            }
        }
    }

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    /**
     * Builds the whole screen in code: reads the extras and preferences, sets the theme and status
     * bar, loads term and class names, and wires the term, class, report, name and range pickers
     * plus the print button, whose listener runs each report.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The license and subscription flags live on the application object.
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isLicensed = globalVar.licensed;
        hasSubscription = globalVar.subscribed;

        // All class data lives in the "UserDB" preferences as comma-separated strings, keyed by a
        // prefix plus classKey or student fields.
        prefs = this.getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // Resolves the theme's selectable background so the clickable text views show touch
        // feedback.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        sdf.format(date);
        calendar = Calendar.getInstance();

        // The launching intent must supply currentMP, currentPeriod, currentYear, deviceType,
        // darkMode and scale, since these are read directly from the extras.
        Bundle extras = getIntent().getExtras();
        currentTerm = extras.getInt("currentMP");
        classIndex = extras.getInt("currentPeriod");
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");

        classCount = prefs.getInt("visibleClasses", 10);
        // Number of terms offered in the term menu for this year, 6 by default.
        reportIndex = prefs.getInt("visibleTerms" + currentYear, 6);

        darkTheme = extras.getBoolean("darkMode");

        // The theme is chosen before any view is created, so the views built below use it.
        if (darkTheme) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        if (!deviceType.equals("ltablet")&&!deviceType.equals("mtablet"))  {
            //portrait mode only
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // key combining year, term and class
        classKey = (currentYear*10000)+(currentTerm*100)+(classIndex);

        // Pixel scale passed by the caller. All pixel sizes below are dp values multiplied by
        // it, so paddingUnit is 5dp (10px at scale 2).
        scale=extras.getFloat("scale");
        paddingUnit = (int) (5 * scale);

        nameType = prefs.getString("nameType", "name");

        prefs.getBoolean("includePercent", true);

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Uses the stored separator, or else the locale's decimal separator turned into a
        // one-character string.
        decimalSeparator = prefs.getString("dseparator", ""+symbols.getDecimalSeparator());
        String defaultAttendanceSymbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
        // Entry 0 of the symbols list is a placeholder, so key i's meaning is array[i + 1], and
        // the list needs at least 13 entries.
        String[] array = defaultAttendanceSymbols.split(",");

        // Each entry is an index into this.attendanceColors, not a color value. The default has 12
        // entries, one per attendance slot.
        String attendanceColors = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");
        // This list has no leading placeholder, so key i reads array3[i]; each entry is a palette
        // position, and the default has 12 of them.
        String[] array3 = attendanceColors.split(",");

        for (int i = 0; i < 12; i++) {
            attendanceMeanings[i] = array[i + 1];
            attendanceColors0[i]=this.attendanceColors[Integer.parseInt(array3[i])];
            // Hex form of the chosen color for the HTML, from its low 24 bits as six hex digits.
            attendanceHexColors[i]=String.format("#%06X", (0xFFFFFF & attendanceColors0[i]));
        }
        String standardDefault = getString(R.string.StandardsString);
        String standardsArray = prefs.getString("standardValues", standardDefault);
        String[] array10 = standardsArray.split(",");
        // standardValues holds triples after a leading placeholder; triple i sits at 3i + 1 to 3i
        // + 3 and its second and third entries are kept, so five triples need at least 16 entries.
        for(int i = 0; i < 5; i++) {
            headerLabels[i] = array10[3 * i + 1];
            footers[i] = array10[3 * i + 2];
        }

        Point point = new Point();
        // Display width in pixels; divided by scale it gives the dp width that picks the layout
        // below.
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidthOriginal = point.x;
        screenWidthDP = (int) (screenWidthOriginal / scale);

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        if (darkTheme) {
            main.setBackgroundColor(Color.BLACK);
        } else {
            main.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        main.setGravity(Gravity.CENTER_HORIZONTAL);
        main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        ScrollView scrollBox = new ScrollView(this);
        scrollBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        scrollBox.setFillViewport(true);

        LinearLayout tableLayout = new LinearLayout(this);
        tableLayout.setOrientation(LinearLayout.VERTICAL);
        tableLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Side padding grows with the screen: under 450 dp two paddingUnits, under 900 dp a tenth
        // of the width on each side, otherwise a quarter.
        if (screenWidthDP < 450) {
            tableLayout.setPadding(2*paddingUnit,0,2*paddingUnit,0);
        } else if(screenWidthDP < 900){
            tableLayout.setPadding(screenWidthOriginal/10,0,screenWidthOriginal/10,0);
        } else {
            tableLayout.setPadding(screenWidthOriginal/4,paddingUnit,screenWidthOriginal/4,paddingUnit);        }
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        //set up the toolbar
        final Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
            Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkTheme) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The title shows currentYear + 1, so a stored year of 0 reads as 1.
        String title = getString(R.string.Year)+" "+(currentYear+1) + " "+ getString(R.string.MenuPDFTextReports);
        getSupportActionBar().setTitle(title);
        main.addView(toolbar);

        // The light status bar flag needs API level 23, so older versions only get a status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!darkTheme) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                //make status bar contents dark
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if (darkTheme) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.rgb(180,180,180));
            }
        }

        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);

        final LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(LinearLayout.HORIZONTAL);


            baseTextSize = 15;
        // The header labels span the width minus 50 dp, where the + 0.5 rounds to the nearest
        // pixel before the cast.
        int titleWidth = (int) (screenWidthOriginal-(50*scale)+0.5f);
        int reportSelectorWidth = screenWidthOriginal/ 3;
        int textWidth0 = (int) (160 * scale + 0.5f);
        // Wider screens give the selector buttons a smaller share of the width and the picker
        // views more fixed width.
        if (screenWidthDP > 900) {
            reportSelectorWidth = screenWidthOriginal / 6;
            textWidth0 = (int) (240 * scale);
        } else if (screenWidthDP > 700) {
            reportSelectorWidth = screenWidthOriginal / 5;
             textWidth0 = (int) (200 * scale);
        }



        //first creates the row labels then the rows
        final TextView titleLabel = new TextView(this);
        titleLabel.setWidth(titleWidth);
        String reportNameString = Helpers.newBuilderWith("\n").append(getString(R.string.PDFTermHeader)).toString();
        titleLabel.setText(reportNameString);
        titleLabel.setTextSize(baseTextSize);
        titleLabel.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        if (darkTheme) {
            titleLabel.setTextColor(Color.rgb(210,210,210));
        } else {
            titleLabel.setTextColor(Color.rgb(54, 54, 54));
        }
        titleLabel.setTypeface(null, Typeface.BOLD);

        titleView = new TextView(this);
        titleView.setWidth(textWidth0);
        if (darkTheme) {
            titleView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            titleView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        titleView.setTextSize(baseTextSize+4);
        titleView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        titleView.setClickable(true);
        titleView.setBackgroundResource(outValue.resourceId);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTermList(titleView);
            }
        });
        //get saved term names
        String[] termNames0 = Helpers.appendIntPrefSplit(Helpers.newBuilderWith("termNames"), currentYear, prefs, " ,,,,,,, ", ",");

        // The default " ,,,,,,, " splits to eight entries, a placeholder, six empty names and a
        // placeholder, so term t reads index t + 1 and falls back to "Term t+1" while empty.
        for (int term0=0; term0<6; term0++) {
            if (termNames0[term0+1].equals("")) { //nothing has been saved yet
                termNames[term0] = getString(R.string.Term) + " " + (term0 + 1);
            } else {
                // "*!" marks stand for commas inside a stored name, since commas separate the
                // list.
                termNames[term0] = termNames0[term0+1].replace("*!", ",");
            }
        }
        titleView.setText(termNames[currentTerm]);
        classNameView = new TextView(this);
        classNameView.setWidth(textWidth0);
        if (darkTheme) {
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classNameView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        classNameView.setTextSize(baseTextSize+4);
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(outValue.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classNameView);
            }
        });

        // Must run before classNameView gets its text, which reads classNames.
        loadPeriodNames();

        linearLayout1.addView(titleView);
        linearLayout1.addView(classNameView);

        // Without a license or subscription only the first term and first class are available.
        // classKey is rebuilt so that every preference lookup uses term 0 and class 0.
        if(!hasSubscription && !isLicensed) {
            currentTerm=0;
            titleView.setText(termNames[0]);
            titleView.setEnabled(false);
            titleView.setTextColor(Color.rgb(180,180,180));
            classIndex = 0;
            classNameView.setText(classNames[0]);
            classNameView.setEnabled(false);
            classNameView.setTextColor(Color.rgb(180,180,180));
            classKey = (currentYear * 10000) + (currentTerm * 100) + (classIndex);
        } else {
            classNameView.setText(classNames[classIndex]);
        }

        //LAYOUT FOR REPORT SELECTION
        final TextView reportNameLabel = new TextView(this);
        reportNameLabel.setWidth(titleWidth);
        String reportNameString2 = Helpers.newBuilderWith("\n").append(getString(R.string.PDFReportHeader)).toString();
        reportNameLabel.setText(reportNameString2);
        reportNameLabel.setTextSize(baseTextSize);
        reportNameLabel.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        if (darkTheme) {
            reportNameLabel.setTextColor(Color.rgb(210,210,210));
        } else {
            reportNameLabel.setTextColor(Color.rgb(54, 54, 54));
        }
        reportNameLabel.setTypeface(null, Typeface.BOLD);
        // dateView opens the report menu and shows the chosen report's title.
        dateView = new TextView(this);
        dateView.setWidth(textWidth0);
        dateView.setTextSize(baseTextSize+4);
        // The accent color stays until a report is picked, when showReportList switches it to the
        // toolbar color.
        dateView.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        dateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        String rangeString = getString(R.string.Select);
        dateView.setText(rangeString);
        dateView.setClickable(true);
        dateView.setBackgroundResource(outValue.resourceId);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportList(dateView);
            }
        });

        // commentView opens the name display menu and shows the current choice.
        commentView = new TextView(this);
        commentView.setWidth(textWidth0);
        if (darkTheme) {
            commentView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            commentView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        commentView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        commentView.setTextSize(baseTextSize+4);
        commentView.setClickable(true);
        commentView.setBackgroundResource(outValue.resourceId);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameOptions(commentView);
            }
        });

        // The label follows the stored nameType; any value other than name or id shows the
        // combined option.
        if (nameType.equals("name")) {
            commentView.setText(getString(R.string.UseName));
        } else if (nameType.equals("id")) {
            commentView.setText(getString(R.string.UseId));
        } else {
            commentView.setText(getString(R.string.UseNameAndID));
        }

        linearLayout2.addView(dateView);
        linearLayout2.addView(commentView);

        dateLabelView = new TextView(this);
        dateLabelView.setWidth(titleWidth);
        String reportNameString3 = Helpers.newBuilderWith("\n").append(getString(R.string.PDFDateHeader)).toString();
        dateLabelView.setText(reportNameString3);
        dateLabelView.setTextSize(baseTextSize);
        dateLabelView.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        if (darkTheme) {
            dateLabelView.setTextColor(Color.rgb(210,210,210));
        } else {
            dateLabelView.setTextColor(Color.rgb(54, 54, 54));
        }
        dateLabelView.setTypeface(null, Typeface.BOLD);

        int textWidth02 = (int) (260 * scale);
        dateRangeView = new TextView(this);
        dateRangeView.setWidth(textWidth02);
        if (darkTheme) {
            dateRangeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            dateRangeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        dateRangeView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateRangeView.setTextSize(baseTextSize+4);
        dateRangeView.setClickable(true);
        dateRangeView.setBackgroundResource(outValue.resourceId);
        // The range starts unfiltered; its row stays hidden until a report that uses dates is
        // picked.
        dateRangeView.setText(getString(R.string.All));
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRangePopup(dateRangeView);
            }
        });
        linearLayout4.addView(dateRangeView);

        //print button
        gradeView = new TextView(this);
        gradeView.setGravity(Gravity.CENTER);
        gradeView.setTextSize(baseTextSize+8);
        if (darkTheme) {
            gradeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            gradeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        gradeView.setPadding(6*paddingUnit,paddingUnit,6*paddingUnit,paddingUnit);
        gradeView.setText(getString(R.string.MenuViewPDF));
        gradeView.setClickable(true);
        gradeView.setBackgroundResource(outValue.resourceId);
        // Print button handler: with a report picked, it recounts students, attendance dates and
        // assignments from preferences for the current classKey, then runs the chosen report's
        // loaders and export, or shows an alert when there is nothing to print. Each report is its
        // own if-block compared with a localized title.
        gradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!reportType.equals("")) {

                    String[] classStudentNames = Helpers.appendIntPrefSplit(Helpers.newBuilderWith("classStudentNames"), classKey, prefs, " , ", ",");
                    // The roster has 1 + 4 entries per student + 1, so (length - 2) / 4 gives the
                    // students.
                    studentCount = (classStudentNames.length - 2) / 4;

                    String[] dateValue = Helpers.appendIntPrefSplit(Helpers.newBuilderWith("date"), classKey, prefs, " , ", ",");
                    // Dates and titles have one entry each between the two placeholder ends, so
                    // their counts are length - 2.
                    dateCount = dateValue.length - 2;

                    String[] titleValue = Helpers.appendIntPrefSplit(Helpers.newBuilderWith("title"), classKey, prefs, " , ", ",");
                    dayCount = titleValue.length - 2;

                    // The contact report loads the roster, then replaces names and IDs with the
                    // fields of each student's yearly record.
                    if (reportType.equals(getString(R.string.StudentContactReportPDF))) {

                        if (studentCount>0) {
                            loadStudentNames();

                            hasExtraInfo=false;
                            hasContactInfo=false;
                            hasParentInfo=false;
                            for (int n=0; n<studentCount; n++) {
                                // The yearly record is keyed by year and the student's names and
                                // ID rather than by classKey; the default gives a record with
                                // empty fields at the positions read below.
                                String[] name0 = Helpers.appendPrefSplit(Helpers.newBuilderWith("year").append(currentYear).append(lastNames[n]).append(firstNames[n]), studentIds[n], prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ", ",");

                                lastNames[n] = name0[1];
                                firstNames[n] = name0[2];
                                studentIds[n] = name0[3];
                                comments[n] = name0[7];
                                studentAverages[n] = name0[8];
                                studentAltInfo[n] = name0[9];
                                //check for non-blank entries to determine which fields to print
                                if (!studentAltInfo[n].equals("")) {
                                    hasExtraInfo=true;
                                }
                                // Fields 15 to 18 feed the contact column and 21 to 24 the parent
                                // column; each flag turns on once any student has a non-empty
                                // field in its group, and after that its checks are skipped.
                                contactInfo[n] = name0[15];
                                classFees[n] = name0[16];
                                feesPaid[n] = name0[17];
                                contactNotes[n] = name0[18];
                                //check for non-blank entries to determine which fields to print
                                if (!hasContactInfo) {
                                    if (!contactInfo[n].equals("")) {
                                        hasContactInfo = true;
                                    }
                                    if (!classFees[n].equals("")) {
                                        hasContactInfo = true;
                                    }
                                    if (!feesPaid[n].equals("")) {
                                        hasContactInfo = true;
                                    }
                                    if (!contactNotes[n].equals("")) {
                                        hasContactInfo = true;
                                    }
                                }
                                dayNames[n] = name0[21];
                                dayNotes[n] = name0[22];
                                parentEmails[n] = name0[23];
                                parentNotes[n] = name0[24];
                                if (!hasParentInfo) {
                                    if (!dayNames[n].equals("")) {
                                        hasParentInfo = true;
                                    }
                                    if (!dayNotes[n].equals("")) {
                                        hasParentInfo = true;
                                    }
                                    if (!parentEmails[n].equals("")) {
                                        hasParentInfo = true;
                                    }
                                    if (!parentNotes[n].equals("")) {
                                        hasParentInfo = true;
                                    }
                                }
                            }

                            StringBuilder pdfDir1 = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
                            // The characters \ / ? : " * > < | in the class name become "-", so a
                            // class named Math 7/8 gets the file Math 7-8_Student_Info.pdf in the
                            // PDF folder.
                            String finalPdfPath =  Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDir1, "_Student_Info.pdf");

                            File finalPdf = new File(finalPdfPath);
                            // Any old file is removed first so the new PDF replaces it.
                            if (finalPdf.exists()) {
                                finalPdf.delete();
                            }
                            WebView mWebView = new WebView(PDFTextReports.this);
                            mWebView.getSettings().setLoadWithOverviewMode(true);
                            mWebView.getSettings().setUseWideViewPort(true);

                            // The report is built as one HTML string. The WebView renders it, and
                            // TextReportPictureListener receives the WebView and the target file.
                            StringBuilder stringBuffer1 = new StringBuilder("<html><head>");
                            stringBuffer1.append("<style>\n" +
                                    "th.straight {color: #FFFFFF;}\n" +
                                    "th.roundRight {border-radius: 0 10px 0 0;\n" +
                                    "    color: #FFFFFF}\n" +
                                    "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                                    "    color: #FFFFFF}\n" +
                                    "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                                    "color: #FFFFFF}\n" +
                                    "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                                    "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                                    ".watermark {\n" +
                                    "    position: absolute;\n" +
                                    "    color: #929292;\n" +
                                    "    opacity: 0.25;\n" +
                                    "    font-size: 130;\n" +
                                    "    width: 100%;\n" +
                                    "    top: 10%;    \n" +
                                    "    text-align: center;\n" +
                                    "    z-index: 0;\n" +
                                    "}" +
                                    "</style>\n\n");
                            stringBuffer1.append("</head>");
                            // The watermark appears only when neither a license nor a subscription
                            // is active.
                            if(!hasSubscription && !isLicensed) {
                                stringBuffer1.append(Helpers.newBuilderWith("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>").toString());
                            }

                            String dir = Helpers.appendReportsDir(PDFTextReports.this, null, new StringBuilder(), "/Logo.png");
                            File myPath = new File(dir);

                            String pdfHeaderText = prefs.getString("pdfHeaderText", "");
                            int bitmapWidth, bitmapHeight;
                            // Same logo sizing as the other reports: 50 high, width in proportion,
                            // drawn from a bitmap four times that size.
                            if (myPath.exists()) {
                                Resources resources = getResources();
                                String bitmapPath0 = Helpers.appendReportsDir(PDFTextReports.this, null, new StringBuilder(), "/Logo.png");
                                Drawable d = new BitmapDrawable(resources, bitmapPath0);
                                Bitmap bitmap0 = ((BitmapDrawable)d).getBitmap();
                                bitmapWidth = bitmap0.getWidth();
                                bitmapHeight = bitmap0.getHeight();
                                int height = 50;
                                int width = height*bitmapWidth/bitmapHeight;
                                int boxHeight = 200;
                                int boxWidth = 4 * width;
                                //  scale the image
                                Bitmap bm0 = Bitmap.createScaledBitmap(bitmap0, boxWidth, boxHeight, true);

                                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                                bm0.compress(Bitmap.CompressFormat.PNG, 100, baos1);
                                byte[] imageBytes1 = baos1.toByteArray();
                                String encoded1 = BaseEncoding.base64().encode(imageBytes1);
                                stringBuffer1.append("<TABLE BORDER=\"0\">");
                                stringBuffer1.append("<TR><TD>");
                                stringBuffer1.append(Helpers.newBuilderMixed("<img src=\"data:image/png;base64,", encoded1, "\" width=\"", width, "\" height=\"").append(height).append("\"></TD>").toString());
                                stringBuffer1.append("<TD><I><FONT SIZE=3>");
                                String pdfHeaderText2 = pdfHeaderText;
                                String[] array = pdfHeaderText2.split("#!");
                                for (int i = 0; i < array.length; i++) {
                                    stringBuffer1.append(Helpers.appendReplaced(array[i], "*!", ",", new StringBuilder(), "<BR>"));
                                }
                                Helpers.appendThree(stringBuffer1, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
                            } else if (!pdfHeaderText.equals("")) {
                                String pdfHeaderText2 = pdfHeaderText;
                                String[] array = pdfHeaderText2.split("#!");
                                for (int i = 0; i < array.length; i++) {
                                    stringBuffer1.append(Helpers.appendReplaced(array[i], "*!", ",", new StringBuilder(), "<BR>"));
                                }
                                stringBuffer1.append("<BR><BR>");
                            }

                            stringBuffer1.append(Helpers.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.StudentInformation)).append("<BR><BR>").toString());

                            stringBuffer1.append("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");
                            // One bordered row per student, with the name cell first and the
                            // optional columns after it.
                            for (int u=0; u<studentCount; u++) {
                                stringBuffer1.append("<TR>");
                                Helpers.appendTwoAndCopy(Helpers.appendFlushCopy(Helpers.appendFlushCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append(lastNames[u]).append("&nbsp"), firstNames[u], "</B><BR/>", stringBuffer1), studentAverages[u], "<BR/>", stringBuffer1), comments[u], "</TD>", stringBuffer1);

                                // Optional columns appear only when some student had data for
                                // them; studentAltInfo's "!*" marks become line breaks.
                                if (hasExtraInfo) {//studentAltInfo
                                    StringBuilder stringBuffer = Helpers.newBuilderPair("<TD>", "<FONT SIZE=3>");
                                    stringBuffer1.append(Helpers.appendReplaced(studentAltInfo[u], "!*", "<BR/>", stringBuffer, "</TD>"));
                                }
                                if (hasContactInfo) {
                                    StringBuilder stringBuffer = Helpers.newBuilderPair("<TD>", "<FONT SIZE=3>");
                                    Helpers.appendTwoAndCopy(Helpers.appendFlushCopy(Helpers.appendFlushCopy(stringBuffer, contactInfo[u], "<BR/>", stringBuffer1).append(classFees[u]).append("&nbsp"), feesPaid[u], "<BR/>", stringBuffer1), contactNotes[u], "</TD>", stringBuffer1);
                                }
                                if (hasParentInfo) {
                                    StringBuilder stringBuffer = Helpers.newBuilderPair("<TD>", "<FONT SIZE=3>");
                                    Helpers.appendTwoAndCopy(Helpers.appendFlushCopy(Helpers.appendFlushCopy(stringBuffer, dayNames[u], "<BR/>", stringBuffer1).append(dayNotes[u]).append("&nbsp"), parentEmails[u], "<BR/>", stringBuffer1), parentNotes[u], "</TD>", stringBuffer1);
                                }
                                stringBuffer1.append("</TR>");
                            }
                            stringBuffer1.append("</TABLE>");


                            String summary1 = stringBuffer1.toString();

                            // The page loads with no base URL; the listener receives the WebView
                            // and the file to write.
                            mWebView.loadDataWithBaseURL(null, summary1, "text/html", "utf-8", null);
                            mWebView.layout(0, 0, 1000, 1400);
                            mWebView.setPictureListener(new TextReportPictureListener(PDFTextReports.this, mWebView, finalPdf));


                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }

                    // The snapshot's order matters: attendance needs the roster,
                    // computeGradeCounts needs attendance, and exportQuickSummary reads the
                    // counts, finalGrades, scores and notes.
                    if (reportType.equals(getString(R.string.ClassSnapshot))) {

                        if(studentCount > 0) {

                            loadStudentNames();
                            loadAttendance();
                            loadReportSettings();
                            loadNotes();
                            computeGradeCounts();
                            computeGrades();
                            exportQuickSummary();
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    // The attendance summary first counts in-range dates so an empty range gets
                    // its own alert instead of an empty table.
                    if (reportType.equals(getString(R.string.PDFAttendanceSummary))) {
                        loadStudentNames();
                        loadAttendance();
                        if (studentCount>0) {
                            if (dateCount>0) {
                                int count20 =0;
                                for (int i1=0; i1<dateCount; i1++) {
                                    if (!filterMode.equals("all")) {
                                        if (assignmentDates[i1] < rangeStart||assignmentDates[i1] > rangeEnd) {
                                            continue;
                                        }
                                    }
                                    count20++;
                                }
                                if (count20 > 0) {
                                    computeGradeCounts();
                                    generatePdfReport();
                                } else {
                                    showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceInRange));
                                }
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    // The detailed attendance report splits the in-range dates into pages of 25
                    // columns each.
                    if (reportType.equals(getString(R.string.AttendanceDetailedReportPDF))) {

                        if (studentCount>0) {
                            if (dateCount>0) {
                                loadStudentNames();
                                loadAttendance();
                        //find the first entry matching rangeStart
                        boolean first = true;
                        int index1=-1, index2=-1;
                        // index1 becomes the first date column at or after rangeStart and index2
                        // the last one before rangeEnd; every column between them goes into the
                        // report, so stored dates are expected in ascending order.
                        for (int n=0; n<dateCount; n++) {
                            if (filterMode.equals("all")||assignmentDates[n]>=rangeStart) {
                                if (first) {
                                    index1 = n;
                                    first=false;
                                }
                            }
                        }
                        //find the last entry
                        for (int n=0; n<dateCount; n++) {
                            if (filterMode.equals("all")||assignmentDates[n]<rangeEnd) {
                                index2 = n;
                            }
                        }
                        // count2 is the number of columns in that block; a range that catches
                        // nothing leaves index1 at -1 or index2 below index1, and falls through to
                        // the alert.
                        int count2 = index2+1-index1;
                        if (index1 != -1 && index2 + 1 != -1 && count2 >= 1) {

                            // 25 dates per page
                            pageCount = count2 / 25;
                            // fontSize keeps the remainder: 60 columns give 2 full pages and 10
                            // left over, so a third page spans index1 + 50 up to index2 + 1 and
                            // pageCount ends at 3.
                            fontSize = count2 % 25;

                            for (int b = 0; b < pageCount; b++) {
                                pageHtml[b] = buildAttendanceHtml(b * 25 + index1, (b + 1) * 25 + index1);
                            }
                            if (fontSize>0) {
                                pageHtml[pageCount] = buildAttendanceHtml(pageCount * 25 + index1, index2 + 1);
                                pageCount = pageCount + 1;
                            }
                            StringBuilder pdfDir = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
                            String finalPdfPath =  Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDir, "_Attendance_Detailed.pdf");
                            File finalPdf = new File(finalPdfPath);
                            if (finalPdf.exists()) {
                                finalPdf.delete();
                            }
                            //delete files left over from previous attempts
                            for (int u2=0; u2<pageCount; u2++) {
                                // Per-page file names join DetailedAttendance, the page number and
                                // .pdf in the PDF folder; old ones are removed before rendering.
                                String name0 = Helpers.appendIntAndString(new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/DetailedAttendance"), u2, ".pdf");

                                File newFile = new File(name0);
                                if (newFile.exists()) {
                                    newFile.delete();
                                }
                            }
                            // Only page 0 is started here; its listener receives the page index.
                            renderScaledPage(0);
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceInDateRange));
                        }                        } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }

                    // The grades summary lists one final grade per student over the whole term and
                    // ignores the date range.
                    if (reportType.equals(getString(R.string.PDFGradesSummary))) {
                        if (studentCount>0) {
                            if (dayCount > 0) {
                                // Default grade scale: a placeholder, the enabled flag false, then
                                // letter and minimum percent pairs; the es_MX and pt_BR locales
                                // get their own defaults.
                                String gradeScaleDefaultValue = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,"+
                                        "D+,67,D,63,D-,60,F,0, ";
                                String locale = Locale.getDefault().toString();
                                if (locale.equals("es_MX")) {
                                    gradeScaleDefaultValue = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50 ";
                                } else if (locale.equals("pt_BR")) {
                                    gradeScaleDefaultValue = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30, ";
                                }
                                String[] array = Helpers.appendIntPrefSplit(Helpers.newBuilderWith("gradeScale"), classKey, prefs, gradeScaleDefaultValue, ",");

                                // Entry 1 of the grade scale list is its enabled flag.
                                if (array[1].equals("true")) {
                                    gradeScaleEnabled = true;
                                } else {
                                    gradeScaleEnabled = false;
                                }
                                // hasEndDate reads the standardEnabled preference and hasData the
                                // weightingEnabled one; both change which columns exportGradesPdf
                                // prints.
                                hasEndDate = Helpers.appendIntGetBoolean(Helpers.newBuilderWith("standardEnabled"), classKey, prefs,false);
                                categoryEnabled = Helpers.appendIntGetBoolean(Helpers.newBuilderWith("categoryEnabled"), classKey, prefs,false);
                                hasData = Helpers.appendIntGetBoolean(Helpers.newBuilderWith("weightingEnabled"), classKey, prefs,false);

                                // Category weights are needed only when category columns are
                                // printed.
                                if (categoryEnabled) {
                                    loadWeights();
                                }
                                loadStudentNames();
                                loadReportSettings();
                                // computeGrades needs the names, the settings and the flags above
                                // set before it runs.
                                computeGrades();
                                exportGradesPdf();
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    if (reportType.equals(getString(R.string.PDFAssignmentSummary))) {
                        if (studentCount>0) {
                            if (dayCount > 0) {
                                categoryEnabled = Helpers.appendIntGetBoolean(Helpers.newBuilderWith("categoryEnabled"), classKey, prefs,false);
                                hasData = Helpers.appendIntGetBoolean(Helpers.newBuilderWith("weightingEnabled"), classKey, prefs,false);
                                hasEndDate = Helpers.appendIntGetBoolean(Helpers.newBuilderWith("standardEnabled"), classKey, prefs,false);
                                String[] array = Helpers.appendIntPrefSplit(Helpers.newBuilderWith("gradeScale"), classKey, prefs, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ", ",");

                                if (array[1].equals("true")) {
                                    gradeScaleEnabled = true;
                                } else {
                                    gradeScaleEnabled = false;
                                }
                                if (categoryEnabled) {
                                    loadWeights();
                                }
                                loadStudentNames();
                                loadReportSettings();
                                computeGrades();
                                //find the first entry matching rangeStart
                                boolean first = true;
                                int index1=-1, index2=-1;
                                // Same block search as the detailed attendance report, over
                                // assignment dates and with an inclusive end.
                                for (int n=0; n<dayCount; n++) {
                                    if (filterMode.equals("all")||assignmentDateMillis[n]>=rangeStart) {
                                        if (first) {
                                            index1 = n;
                                            first=false;
                                        }
                                    }
                                }
                                //find the last entry
                                for (int n=0; n<dayCount; n++) {
                                    if (filterMode.equals("all")||assignmentDateMillis[n]<=rangeEnd) {
                                        index2 = n;
                                    }
                                }
                                int count2 = index2+1-index1;
                                if (index2 + 1 != -1 && index1 != -1 && count2 >= 1) {

                                    // 8 assignments per page
                                    pageCount = count2 / 8;
                                    // Eight assignments per page: 19 columns from index1 3 give
                                    // pages 3 to 10 and 11 to 18, and with a remainder of 3 a last
                                    // page for 19 to 21.
                                    fontSize = count2 % 8;

                                    for (int b = 0; b < pageCount; b++) {
                                        pageHtml[b] = buildGradeHtml(b * 8 + index1, (b + 1) * 8 + index1);
                                    }
                                    if (fontSize>0) {
                                        pageHtml[pageCount] = buildGradeHtml(pageCount * 8 + index1, index2 + 1);
                                        pageCount = pageCount + 1;
                                    }
                                    StringBuilder pdfDir = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
                                    String finalPdfPath =  Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDir, "_Assignments.pdf");
                                    File finalPdf = new File(finalPdfPath);
                                    if (finalPdf.exists()) {
                                        finalPdf.delete();
                                    }
                                    //delete files left over from previous attempts
                                    for (int u2=0; u2<pageCount; u2++) {
                                        // Per-page files AllAssignments0.pdf, AllAssignments1.pdf
                                        // and so on are removed before rendering.
                                        String name0 = getExternalFilesDir(null) + "/PDF/AllAssignments" + u2 + ".pdf";
                                        File newFile = new File(name0);
                                        if (newFile.exists()) {
                                            newFile.delete();
                                        }
                                    }

                                    renderPage(0);

                                } else {
                                    showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsInDateRange));
                                }
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    if(reportType.equals(getString(R.string.MissingAssignmentReport))) {
                        if (studentCount>0) {
                            if (dayCount > 0) {
                                loadStudentNames();
                                loadReportSettings();
                                // The missing report reads names, titles, dates and scores only;
                                // it needs no grades.
                                exportMissingAssignmentsPdf();

                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    if(reportType.equals(getString(R.string.StudentNotes))) {
                        if (studentCount>0) {
                            StringBuilder pdfDir2 = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
                            String pdfPath =  Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDir2, "_Student_Notes.pdf");
                            File finalPdf = new File(pdfPath);
                            if (finalPdf.exists()) {
                                finalPdf.delete();
                            }
                            for (int u3=0; u3<studentCount; u3++) {
                                // Per-student files 0.pdf, 1.pdf and so on in the PDF folder are
                                // cleared first.
                                String name0 = getExternalFilesDir(null)+"/PDF/"+u3+".pdf";
                                File newFile = new File(name0);
                                if (newFile.exists()) {
                                    newFile.delete();
                                }

                            }
                            loadStudentNames();
                            loadNotes();
                            for (int u3=0; u3<studentCount; u3++) {
                                studentSelected[u3] = false;
                                for (int u4 = 0; u4 < noteCounts[u3]; u4++) {
                                    // && binds tighter than ||, so the test reads: all dates, or a
                                    // date within rangeStart to rangeEnd inclusive. A student is
                                    // selected when any note passes.
                                    if (filterMode.equals("all") || entryDates[u3][u4] >= rangeStart && entryDates[u3][u4] <= rangeEnd) {
                                        studentSelected[u3] = true;
                                    }
                                }
                            }
                            // Starts with the first student; loadStudentNotes builds and renders
                            // the page for one student index.
                            loadStudentNotes(0);
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }
                    }

                } else {
                    showMessageDialog(getString(R.string.Alert), getString(R.string.SelectReportType));
                }}
            });
        // The range label and picker start hidden until a report that filters by date is chosen.
        dateLabelView.setVisibility(View.GONE);
        dateRangeView.setVisibility(View.GONE);

        LinearLayout linearLayout5 = new LinearLayout(this);
        linearLayout5.setGravity(Gravity.CENTER);
        linearLayout5.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit*4);
        linearLayout5.addView(gradeView);

        //substitute documents button
        TextView substituteDocuments = new TextView(this);
        substituteDocuments.setGravity(Gravity.CENTER);
        substituteDocuments.setWidth(reportSelectorWidth);
        substituteDocuments.setTextSize(baseTextSize+8);
        if (darkTheme) {
            substituteDocuments.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            substituteDocuments.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        substituteDocuments.setPadding(paddingUnit, paddingUnit*2,paddingUnit,paddingUnit*2);
        substituteDocuments.setText(getString(R.string.SubstituteDocuments));
        substituteDocuments.setBackgroundResource(outValue.resourceId);
        substituteDocuments.setClickable(true);
        substituteDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the substitute reports screen with the current class, term, year, scale,
                // device type and theme.
                Intent newIntent = new Intent(PDFTextReports.this, PDFSubstituteReports.class);
                newIntent.putExtra("currentClass", classIndex);
                newIntent.putExtra("currentTerm",currentTerm);
                newIntent.putExtra("currentYear",currentYear);
                newIntent.putExtra("scale", scale);
                newIntent.putExtra("deviceType", deviceType);
                newIntent.putExtra("darkMode", darkTheme);
                startActivity(newIntent);
            }
        });

        LinearLayout linearLayout6 = new LinearLayout(this);
        linearLayout6.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        int startBorderHeight = (int) (20*scale);
        TextView addSpace = new TextView(this);
        addSpace.setText(" ");
        addSpace.setHeight(startBorderHeight);

        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setCornerRadius(20);
        if (darkTheme) {
            backgroundShape.setColor(Color.rgb(180, 180, 180)); // Specify a solid color
        } else {
            backgroundShape.setColor(Color.rgb(120, 120, 120)); // Specify a solid color
        }

            TextView subMessage = new TextView(this);
            subMessage.setPadding(4*paddingUnit, 4*paddingUnit, 4*paddingUnit,
                    4*paddingUnit);
            subMessage.setTextSize(16);
            subMessage.setBackground(backgroundShape);
            subMessage.setTextColor(Color.WHITE);
            subMessage.setText(getString(R.string.PDFReportsFor)+" "+classNames[classIndex]
                    +" "+getString(R.string.ActivateSubscriptionForPDFReports));

        container.addView(titleLabel);
        container.addView(linearLayout1);
        container.addView(reportNameLabel);
        container.addView(linearLayout2);
        container.addView(dateLabelView);
        container.addView(linearLayout4);

        tableLayout.addView(container);
        tableLayout.addView(addSpace);
        tableLayout.addView(linearLayout5);
        // The subscription message is added only when neither a license nor a subscription is
        // active.
        if(!hasSubscription && !isLicensed) {
            tableLayout.addView(subMessage);
        }
        tableLayout.addView(linearLayout6);
        tableLayout.addView(substituteDocuments);

        scrollBox.addView(tableLayout);
        main.addView(scrollBox);
        setContentView(main);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // The up arrow closes this screen.
            case android.R.id.home:finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the picks saved by onSaveInstanceState onto the views built in onCreate, which runs
     * first; classKey is rebuilt from the restored term and class with the current year.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            this.reportType = savedInstanceState.getString(STATE_TYPE_SELECTED);
            this.classIndex = savedInstanceState.getInt(CLASS_CHOICE);
            this.currentTerm = savedInstanceState.getInt(TERM_CHOICE);
            classKey = (currentYear * 10000) + (currentTerm * 100) + (classIndex);
            this.nameType = savedInstanceState.getString(NAME_TYPE);


            classNameView.setText(classNames[classIndex]);
            // An empty report type shows Select again; otherwise the saved title is shown.
            if(reportType.equals("")){
                dateView.setText(getString(R.string.Select));
            }else{
                dateView.setText(reportType);
            }


            // The range row is shown again only if it was visible when saved, and the saved bounds
            // are restored only then.
            boolean showDates = savedInstanceState.getBoolean(SHOW_DATES);
            filterMode = savedInstanceState.getString(DATE_RANGE);
            if(showDates){
                dateLabelView.setVisibility(View.VISIBLE);
                dateRangeView.setVisibility(View.VISIBLE);
                rangeStart = savedInstanceState.getLong(START_DATE);
                rangeEnd = savedInstanceState.getLong(END_DATE);
                // While unfiltered the picker says All; otherwise it shows both bounds as "d MMM
                // yyyy".
                if(filterMode.equals("all")){
                    dateRangeView.setText(getString(R.string.All));
                }else{
                    Date date = new Date(rangeStart);
                    Date date2 = new Date(rangeEnd);
                    String format = "d MMM yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                    dateRangeView.setText(sdf.format(date) + " - " + sdf.format(date2));
                }
            }

            if(nameType.equals("name")){
                commentView.setText(getString(R.string.UseName));
            }else if(nameType.equals("id")){
                commentView.setText(getString(R.string.UseId));
            }else{
                commentView.setText(getString(R.string.UseNameAndID));
            }

            // A saved report type also gets the picked color back.
            if(!reportType.equals("")){
                if(darkTheme){
                    dateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                }else {
                    dateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }
            }
        }
    }

    /**
     * Saves the report, class, term, name display, range mode, range bounds and whether the range
     * row was visible.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TYPE_SELECTED,this.reportType);
        outState.putInt(CLASS_CHOICE,this.classIndex);
        outState.putInt(TERM_CHOICE,this.currentTerm);
        outState.putString(NAME_TYPE,this.nameType);
        // isShown is false when the view or any of its parents is hidden, which is how a hidden
        // range row is recorded.
        if(dateRangeView.isShown()){
            outState.putBoolean(SHOW_DATES,true);
        }else{
            outState.putBoolean(SHOW_DATES,false);
        }
        outState.putLong(START_DATE,rangeStart);
        outState.putLong(END_DATE,rangeEnd);
        outState.putString(DATE_RANGE,filterMode);
    }

    /**
     * Sets each flag when its viewer package is installed; getApplicationInfo throws
     * NameNotFoundException otherwise, which leaves the flag false.
     */
    public void checkPdfViewers(){
        useAdobeReader = false;
        googlePdfViewerInstalled = false;

        try {
            getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            useAdobeReader = true;
        } catch (PackageManager.NameNotFoundException ignored) {}

        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            googlePdfViewerInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {}
    }


    /**
     * Formats a percentage with exactly one decimal, rounding half up, and grouped by thousands:
     * 87.25 gives 87.3 with a dot separator and 87,3 otherwise, and 1234.56 gives 1,234.6.
     */
    public String formatNumber(Double d){
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if(decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }else{
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        DecimalFormat df = new DecimalFormat("###,###.###",symbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        return df.format(d);
    }

    /**
     * Writes the attendance summary PDF: one row per student and one column per attendance key
     * that has a meaning, each cell showing the count and percent from computeGradeCounts.
     * loadStudentNames, loadAttendance and computeGradeCounts must run first.
     */
    public void generatePdfReport() {
        File file = new File(getExternalFilesDir(null) + "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf");
        if (file.exists()) {
            file.delete();
        }

        final StringBuilder myHTML = new StringBuilder();
        // Here the logo is looked up directly in the app's files folder.
        String imagePath = getExternalFilesDir(null) + "/Logo.png";
        File imgFileThumb = new File(imagePath);
        String headerString = prefs.getString("pdfHeaderText","");

        if(imgFileThumb.exists()){
            Resources myResource = getResources();
            final Bitmap bmp = new BitmapDrawable(myResource, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int imageScaleMaxHeight = 50;
            int imageScaleWidth = bmp.getWidth() * imageScaleMaxHeight / bmp.getHeight();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, imageScaleWidth*4, 200, true);
            // Embed the logo as a base64 PNG in the page
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] myByteArray = stream.toByteArray();
            String imageStringPdf = BaseEncoding.base64().encode(myByteArray);

            myHTML.append("<TABLE BORDER=\"0\">");
            myHTML.append("<TR><TD>");
            myHTML.append("<img src=\"data:image/png;base64," + imageStringPdf + "\" width=\"" + imageScaleWidth + "\" height=\"" + imageScaleMaxHeight + "\"></TD>");
            myHTML.append("<TD><I><FONT SIZE=3>");

            String[] myStringUp=headerString.split("#!");
            for(int y=0;y<myStringUp.length;y++){
                // "*!" marks become commas again and each header line ends with a line break.
                myHTML.append(myStringUp[y].replace("*!", ",") + "<BR>");
            }

            myHTML.append("</I></TD></TR>");
            myHTML.append("</TABLE>");
            myHTML.append("<BR><BR>");
        }else{
            if(!headerString.equals("")) {
                String[] myStringUp = headerString.split("#!");
                for (int y = 0; y < myStringUp.length; y++) {
                    myHTML.append(myStringUp[y].replace("*!", ",") + "<BR>");
                }
                myHTML.append("<BR><BR>");
            }
        }

        Locale locale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", locale);
        String date1 = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);
        String dateRange ="";
        // With no range filter the title shows no dates.
        if(filterMode.equals("all")){
            dateRange = "";
        }else{
            dateRange = date1;
        }
        myHTML.append("<body style='margin:20;'>" + classNames[classIndex] + "&nbsp" + getString(R.string.PDFAttendanceSummary) + "&nbsp&nbsp&nbsp&nbsp" + dateRange + " <BR><BR>");
        myHTML.append("<style>\n");
        myHTML.append("th.straight {color: #FFFFFF;}\n");
        myHTML.append("th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n");
        myHTML.append("th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n");
        myHTML.append("th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n");
        myHTML.append("td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n");
        myHTML.append("td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n");
        myHTML.append((".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}"));
        myHTML.append("</style>\n\n");
        // The watermark appears only when neither a license nor a subscription is active.
        if(!hasSubscription && !isLicensed) {
            myHTML.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        }
        myHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        if(nameType.equals("name")){
            myHTML.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            myHTML.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }else if(nameType.equals("id")){
            myHTML.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }else{
            myHTML.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            myHTML.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            myHTML.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        // The last used attendance code gets the rounded right header corner
        int noXAttendanceColumn=0;
        for(int h=0;h<12;h++){
            if(!attendanceMeanings[h].equals("")){
                noXAttendanceColumn = h;
            }
        }

        // Keys with an empty meaning are skipped in both the header and the rows, so the columns
        // stay aligned.
        for(int h=0;h<12;h++){
            if(!attendanceMeanings[h].equals("")) {
                if(h==noXAttendanceColumn){
                    myHTML.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp" + attendanceMeanings[h] + "&nbsp</B></Th>");
                }else {
                    myHTML.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp" + attendanceMeanings[h] + "&nbsp</B></Th>");
                }
            }
        }
        myHTML.append("</TR>");

        int rowintP=0;
        String rowColor = "";

        for(int j=0; j< studentCount; j++){
            rowintP = j;
            // Row colors alternate between two light grays by student position.
            if ((rowintP % 2) == 0) {
                rowColor = "BGCOLOR=\"#F5F5F5\"";
            } else {
                rowColor = "BGCOLOR=\"#EBEBEB\"";
            }

            myHTML.append("<TR "+rowColor+">");
            if(nameType.equals("name")){
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[j] + "&nbsp</B></TD>");
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[j] + "&nbsp</B></TD>");
            }else if(nameType.equals("id")){
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[j] + "&nbsp</B></TD>");
            }else{
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[j] + "&nbsp</B></TD>");
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[j] + "&nbsp</B></TD>");
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[j] + "&nbsp</B></TD>");
            }

            for (int k = 0; k < 12; k++) {
                if(!attendanceMeanings[k].equals("")) {
                    // Zero counts stay blank; otherwise the cell shows count and percent, e.g. 3
                    // (7%).
                    if (attendanceCounts[j][k] == 0) {
                        myHTML.append("<TD align=\"center\"><FONT SIZE=3>&nbsp</TD>");
                    } else {
                        myHTML.append("<TD align=\"center\">" + "<FONT SIZE=3>" + "&nbsp" + attendanceCounts[j][k] + "&nbsp(" + attendancePercents[j][k] + "%)&nbsp</TD>");
                    }
                }
            }

            myHTML.append("</TR>");
        }

        myHTML.append("</TABLE>");
        final WebView myWebView = new WebView(PDFTextReports.this);
        final int width = 1000;
        final int height = 1400;
        myWebView.layout(0, 0, width, height);
            final WebSettings settings = myWebView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            myWebView.loadDataWithBaseURL(null, myHTML.toString(), "text/html", "utf-8", null);
            // Called after each redraw; it acts only once loading reaches 100 and the content has
            // height.
            myWebView.setPictureListener(new WebView.PictureListener(){
                private boolean initialScaleApplied = false;

                @Override
                public void onNewPicture(WebView view, Picture picture)
                {
                    if (view.getProgress() == 100 && (view.getContentHeight() > 0)){
                        // Content taller than one page is scaled down once and rendered again
                        if (view.getContentHeight() > height && !initialScaleApplied){
                            int contentPixelsHeight = view.getContentHeight();
                            double scaleHeight = 100 * height;
                            // scaleHeight is 100 * height, so initialScale works out to 100 *
                            // height / contentHeight, a percentage. For example, with height 1400
                            // and content 2800 high, scaleHeight is 140000 and the initial scale
                            // is 140000 / 2800 = 50.
                            double initialScale = scaleHeight / ((double) contentPixelsHeight);
                            view.setInitialScale((int)initialScale);

                            // Overview mode and wide viewport go off so the new initial scale
                            // applies; invalidate forces another picture, and that one prints even
                            // if the content is still taller.
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);

                            view.invalidate();
                            initialScaleApplied = true;
                        }
                        else{
                            // Removing the listener first keeps later redraws from printing again.
                            view.setPictureListener(null);
                            // Prints to the same path deleted at the start, under the app's files
                            // folder; onReady then opens the file.
                            android.print.PdfPrint.print(PDFTextReports.this, myWebView, getExternalFilesDir(null), "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf", false, new PdfSaveCallback() {
                                @Override
                                public void onReady(String savedPdfPath){
                                    // The content URI comes from the app's FileProvider, whose
                                    // authority is the package name plus .provider.
                                    Uri pdfLink = FileProvider.getUriForFile(
                                            PDFTextReports.this,
                                            getApplicationContext().getPackageName() + ".provider",
                                            file
                                    );


                                    checkPdfViewers();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(pdfLink, "application/pdf");
                                    // An installed viewer is chosen in the order checked; with
                                    // neither flag set the system picks a viewer.
                                    if(useAdobeReader) {
                                        intent.setPackage("com.adobe.reader");
                                    }else if(googlePdfViewerInstalled){
                                        intent.setPackage("com.google.android.apps.pdfviewer");
                                    }
                                    // Lets the viewer read the file through the content URI.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                }
                                @Override
                                public void onError() {
                                }
                            });
                        }
                    }
                }
            });
    }

    /**
     * Offers All or a specific range. All resets the bounds to a fixed early start and the current
     * time plus 365 days; the other option opens a dialog with start and end pickers whose Save
     * and Dismiss buttons are handled by separate listener classes.
     */
    public void selectRangePopup(View view){
        PopupMenu popupMenu = new PopupMenu(this,view);
        final String[] labels = new String[]
                {
                        getString(R.string.All),
                        getString(R.string.SpecificDateRange),
                };
        for (int m = 0; m < labels.length; m++) {
            popupMenu.getMenu().add(Menu.NONE, m, Menu.NONE, labels[m]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    rangeStart = 1483254000000L;
                    // The L suffix keeps the product in long: 365 * 24 * 60 * 60 * 1000 is
                    // 31,536,000,000, past the int maximum of 2,147,483,647.
                    rangeEnd = System.currentTimeMillis()+(365L*24*60*60*1000);
                    dateRangeView.setText(labels[item.getItemId()]);
                    filterMode = "all";
                }
                if (item.getItemId() == 1) {

                    final SimpleDateFormat mSdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    // With no range yet the pickers start at zero; otherwise they start from the
                    // current bounds.
                    if(filterMode.equals("all")){
                        selectedStartMillis = 0;
                        timestamp = 0;
                    }else{
                        selectedStartMillis = rangeStart;
                        timestamp = rangeEnd;
                    }
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(PDFTextReports.this);
                            LinearLayout ll = new LinearLayout(PDFTextReports.this);
                            ll.setOrientation(LinearLayout.VERTICAL);

                            LinearLayout myStartLayout = new LinearLayout(PDFTextReports.this);
                            myStartLayout.setOrientation(LinearLayout.HORIZONTAL);
                            myStartLayout.setPadding(2 * paddingUnit, 2 * paddingUnit, paddingUnit, paddingUnit);
                            TextView myStartDate = new TextView(PDFTextReports.this);
                            myStartDate.setText(getString(R.string.StartDate) + ":");
                            myStartDate.setWidth((int) (140 * scale));
                            myStartDate.setPadding(paddingUnit, paddingUnit, 4 * paddingUnit, paddingUnit);
                            myStartDate.setTextSize(16);

                            startDateView = new TextView(PDFTextReports.this);
                            startDateView.setText(getString(R.string.Select));
                            startDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

                            if (darkTheme) {
                                startDateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColorDark));
                            } else {
                                startDateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColor));
                            }
                            startDateView.setTextSize(16);

                            // A zero start means nothing has been picked, so the view keeps
                            // Select.
                            if (selectedStartMillis == 0) {
                                startDateView.setText(getString(R.string.Select));
                            } else {
                                startDateView.setText(mSdf.format(new Date(rangeStart)));
                            }

                            // Tapping a date view opens the picker through listener classes that
                            // receive this activity.
                            startDateView.setOnClickListener(new ReportDateClickListener(PDFTextReports.this));

                            myStartLayout.addView(myStartDate);
                            myStartLayout.addView(startDateView);

                            LinearLayout myTermLayout = new LinearLayout(PDFTextReports.this);
                            myTermLayout.setOrientation(LinearLayout.HORIZONTAL);
                            myTermLayout.setPadding(2 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                            TextView myEndDate = new TextView(PDFTextReports.this);
                            myEndDate.setText(getString(R.string.EndDate) + ":");
                            myEndDate.setWidth((int) (140 * scale));
                            myEndDate.setPadding(paddingUnit, paddingUnit, 4 * paddingUnit, paddingUnit);
                            myEndDate.setTextSize(16);

                            endDateView = new TextView(PDFTextReports.this);
                            endDateView.setText(getString(R.string.Select));
                            endDateView.setWidth((int) (140 * scale));
                            endDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

                            if (darkTheme) {
                                endDateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColorDark));
                            } else {
                                endDateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColor));
                            }
                            endDateView.setTextSize(16);
                            if (selectedStartMillis == 0) {
                                startDateView.setText(getString(R.string.Select));
                            } else {
                                endDateView.setText(mSdf.format(new Date(rangeEnd)));
                            }
                            endDateView.setOnClickListener(new ReportEndDateClickListener(PDFTextReports.this));

                            myTermLayout.addView(myEndDate);
                            myTermLayout.addView(endDateView);
                            ll.addView(myStartLayout);
                            ll.addView(myTermLayout);

                            // The dialog cannot be cancelled by tapping outside, so it closes only
                            // through Save or Dismiss.
                            builder2.setTitle(getString(R.string.SelectDateRange))
                                    .setView(ll)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Save), new DateRangeClickListener(PDFTextReports.this,mSdf))
                                    .setNegativeButton(getString(R.string.Dismiss), new ReportsNoOpClickListener(PDFTextReports.this));
                            AlertDialog alert2 = builder2.create();
                            alert2.show();
                        }
                        return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Item ids 0, 1 and 2 map to name, id and both; the choice updates the label and is saved to
     * preferences at once.
     */
    public void showNameOptions(View v) {
        PopupMenu nameOptionsMenu = new PopupMenu(this, v);

        final String[] nameOptions = {getString(R.string.UseName), getString(R.string.UseId), getString(R.string.UseNameAndID)};

        for (int i = 0; i < nameOptions.length; i++) {
            nameOptionsMenu.getMenu().add(0, i, 0, nameOptions[i]);
        }

        nameOptionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem nameItem) {
                int nameIndex;
                nameIndex = nameItem.getItemId();
                if (nameIndex == 0) {
                    nameType = "name";
                    commentView.setText(getString(R.string.UseName));
                }

                if (nameIndex == 1) {
                    nameType = "id";
                    commentView.setText(getString(R.string.UseId));
                }

                if (nameIndex == 2) {
                    nameType = "both";
                    commentView.setText(getString(R.string.UseNameAndID));
                }
                prefsEditor.putString("nameType", nameType);
                // commit writes synchronously, so the choice is stored before the menu callback
                // returns.
                prefsEditor.commit();

                return true;
            }
        });

        nameOptionsMenu.show();
    }

    /**
     * Lists eight reports with item ids equal to their array index, so reportNum indexes
     * reportNames directly. The student contact report (0) and the grades summary (7) hide the
     * range row; all others show it with the current range.
     */
    public void showReportList(View view) {
        PopupMenu reportListMenu = new PopupMenu(PDFTextReports.this, view);

        final String[] reportNames = {getString(R.string.StudentContactReportPDF), getString(R.string.ClassSnapshot), getString(R.string.PDFAttendanceSummary), getString(R.string.AttendanceDetailedReportPDF), getString(R.string.PDFAssignmentSummary), getString(R.string.MissingAssignmentReport), getString(R.string.StudentNotes), getString(R.string.PDFGradesSummary)};

        for (int i = 0; i < reportNames.length; i++) {
            reportListMenu.getMenu().add(0, i, 0, reportNames[i]);
        }

        reportListMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item1) {
                int reportNum = item1.getItemId();
                dateView.setText(reportNames[reportNum]);
                reportType = reportNames[reportNum];
                // These two reports ignore the date range, so its row is hidden for them.
                if (reportNum == 0 || reportNum == 7) {
                    dateLabelView.setVisibility(View.GONE);
                    dateRangeView.setVisibility(View.GONE);
                } else {
                    dateLabelView.setVisibility(View.VISIBLE);
                    dateRangeView.setVisibility(View.VISIBLE);
                    if (filterMode.equals("all")) {
                        dateRangeView.setText(getString(R.string.All));
                    } else {
                        Date start = new Date(rangeStart);
                        SimpleDateFormat fmt = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        Date end = new Date(rangeEnd);
                        fmt = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        dateRangeView.setText(fmt.format(start) + " - " + fmt.format(end));
                    }
                }

                if (darkTheme) {
                    dateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColorDark));
                } else {
                    dateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColor));
                }

                return true;
            }
        });

        reportListMenu.show();
    }

    /**
     * Lists the first reportIndex terms; picking one rebuilds classKey and reloads the class
     * names, which are stored per year and term.
     */
    public void showTermList(View termView) {
        PopupMenu termListMenu = new PopupMenu(PDFTextReports.this, termView);

        for (int i = 0; i < reportIndex; i++) {
            termListMenu.getMenu().add(0, i, 0, termNames[i]);
        }

        termListMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                titleView.setText(termNames[item.getItemId()]);
                currentTerm = item.getItemId();
                classKey = currentYear * 10000 + currentTerm * 100 + classIndex;
                loadPeriodNames();
                classNameView.setText(classNames[classIndex]);
                return true;
            }
        });

        termListMenu.show();
    }

    /**
     * Lists classCount class names; picking one sets classIndex and rebuilds classKey with the
     * current year and term.
     */
    public void showClassList(View classView) {
        PopupMenu classListMenu = new PopupMenu(PDFTextReports.this, classView);

        for (int i = 0; i < classCount; i++) {
            classListMenu.getMenu().add(0, i, 0, classNames[i]);
        }

        classListMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                classNameView.setText(classNames[item.getItemId()]);
                classIndex = item.getItemId();
                classKey = currentYear * 10000 + currentTerm * 100 + classIndex;
                return true;
            }
        });

        classListMenu.show();
    }

    /**
     * Writes the grades summary PDF: names and final grade, then, unless hasEndDate is set, the
     * points column when hasData is off and one column per named category other than the default
     * category when categories are on. Header and row cells use the same conditions so columns
     * line up. Names, settings and computeGrades must come first, plus loadWeights when categories
     * are on.
     */
    public void exportGradesPdf() {
        StringBuilder htmlBuilder = new StringBuilder();
        String logoB64;

        File reportHeaderFile = new File(Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
        String pdfHeaderText = prefs.getString("pdfHeaderText", "");

        if (reportHeaderFile.exists()) {
            Resources res = getResources();
            String filePath = Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png");
            Drawable d = (Drawable) new BitmapDrawable(res, filePath);
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

            int imageHeight = 50;
            // The logo is 50 high with its width in proportion, drawn at four times that size: a
            // 200 by 100 image gives 100 by 50, drawn from a 400 by 200 bitmap.
            int imageWidth = imageHeight * bitmap.getWidth() / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, 4 * imageWidth, 4 * imageHeight, true);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] byteArray = byteStream.toByteArray();

            logoB64 = BaseEncoding.base64().encode(byteArray);

            htmlBuilder.append("<TABLE BORDER=\"0\">");

            htmlBuilder.append("<TR><TD>");
            htmlBuilder.append(Helpers.newBuilderMixed("<img src=\"data:image/png;base64,", logoB64, "\" width=\"", imageWidth, "\" height=\"").append(imageHeight).append("\"></TD>").toString());

            htmlBuilder.append("<TD><I><FONT SIZE=3>");

            String[] classData = pdfHeaderText.split("#!");

            for (int t = 0; t < classData.length; t++) {
                StringBuilder cleanBuilder = new StringBuilder();
                String cleanString = classData[t];
                cleanString = Helpers.appendReplaced(cleanString, "*!", ",", cleanBuilder, "<BR>");
                htmlBuilder.append(cleanString);
            }

            Helpers.appendThree(htmlBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            if (!pdfHeaderText.equals("")) {
                String[] classData = pdfHeaderText.split("#!");

                for (int t = 0; t < classData.length; t++) {
                    StringBuilder cleanBuilder = new StringBuilder();
                    String cleanString = classData[t];
                    cleanString = Helpers.appendReplaced(cleanString, "*!", ",", cleanBuilder, "<BR>");
                    htmlBuilder.append(cleanString);
                }
                htmlBuilder.append("<BR><BR>");
            }
        }

        htmlBuilder.append(Helpers.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.PDFGradesSummary)).append(" <BR><BR>").toString());

        htmlBuilder.append("<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n\n");

        // The watermark appears only when neither a license nor a subscription is active.
        if (!hasSubscription && !isLicensed) {
            htmlBuilder.append(Helpers.newBuilderWith("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>").toString());
        }

        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        if (nameType.equals("name")) {
            htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else {
            if (nameType.equals("id")) {
                htmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            } else {
                Helpers.appendThree(htmlBuilder, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            }
        }

        htmlBuilder.append(Helpers.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>").append(getString(R.string.FinalGrade)).append("&nbsp</B></Th>").toString());

        // Points and category columns are printed only while hasEndDate is false; the rows below
        // use the same test.
        if (!hasEndDate) {
            if (!hasData) {
                if (!categoryEnabled) {
                    // The points column gets the rounded corner only when no category columns
                    // follow it.
                    htmlBuilder.append(Helpers.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>").append(getString(R.string.PointsSystem)).append("&nbsp</B></Th>").toString());
                } else {
                    htmlBuilder.append(Helpers.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>").append(getString(R.string.PointsSystem)).append("&nbsp</B></Th>").toString());
                }
            }

            if (categoryEnabled) {
                for (int c = 0; c < categoryCount; c++) {
                    if (!categoryNames[c].equals("")) {
                        if (!categoryNames[c].equals(getString(R.string.defaultCategory))) {
                            // The rounded corner goes to the category at the last index.
                            if (c == categoryCount - 1) {
                                Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), categoryNames[c], "&nbsp</B></Th>", htmlBuilder);
                            } else {
                                Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), categoryNames[c], "&nbsp</B></Th>", htmlBuilder);
                            }
                        }
                    }
                }
            }
        }

        htmlBuilder.append("</TR>");
        for (int s = 0; s < studentCount; s++) {
            // Row colors alternate between two light grays by student position.
            htmlBuilder.append("<TR " + (s % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
            if (nameType.equals("name")) {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), lastNames[s], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", htmlBuilder);
            } else {
                if (nameType.equals("id")) {
                    Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[s], "&nbsp</B></TD>", htmlBuilder);
                } else {
                    Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), lastNames[s], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[s], "&nbsp</B></TD>", htmlBuilder);
                }
            }

            Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD align=\"center\">", "<FONT SIZE=3>", "&nbsp"), finalGrades[s], "&nbsp</TD>", htmlBuilder);

            if (!hasEndDate) {
                if (!hasData) {
                    // gradeLetters is filled by computeGrades only while hasEndDate and
                    // omitScoreText are both false.
                    Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD align=\"center\">", "<FONT SIZE=3>", "&nbsp"), gradeLetters[s], "&nbsp</TD>", htmlBuilder);
                }

                if (categoryEnabled) {
                    for (int c = 0; c < categoryCount; c++) {
                        if (!categoryNames[c].equals("")) {
                            if (!categoryNames[c].equals(getString(R.string.defaultCategory))) {
                                // categoryPercents is indexed by student first and category
                                // second, so each row needs at least categoryCount entries.
                                Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<TD align=\"center\">", "<FONT SIZE=3>"), categoryPercents[s][c], "</TD>", htmlBuilder);
                            }
                        }
                    }
                }
            }
            htmlBuilder.append("</TR>");
        }

        htmlBuilder.append("</TABLE>");
        StringBuilder pdfPathBuilder = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
        String pdfFileName = Helpers.appendReplacedRegex(classNames[classIndex],"[\\\\/?:\"*><|]","-",pdfPathBuilder,"_Final_Grades.pdf");
        final File file = new File(pdfFileName);

        if (file.exists()) {
            file.delete();
        }

        final WebView webView = new WebView(this);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "utf-8", null);

        webView.setPictureListener(new WebView.PictureListener() {
            public boolean initialScaleApplied = false;
            public void onNewPicture(WebView view, Picture picture) {
                // Acts only after loading reaches 100 and the content has height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Content taller than one page: rescale once and wait for the next render
                    if (view.getContentHeight() > 1400 && !initialScaleApplied) {
                        int scale = Helpers.webViewScaledOffset(view, 1400 * 100,1);
                        // The initial scale is set once; overview and wide viewport go off so it
                        // takes effect, and the next picture prints whatever height results.
                        view.setInitialScale(scale);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        initialScaleApplied = true;
                    } else {
                        // The listener is removed before printing so later redraws do not print
                        // again.
                        view.setPictureListener(null);
                        android.print.PdfPrint.print(PDFTextReports.this, webView, getExternalFilesDir(null), Helpers.appendReplacedRegex(classNames[classIndex],"[\\\\/?:\"*><|]","-",Helpers.newBuilderWith("/PDF/"),"_Final_Grades.pdf"), false, new PdfSaveCallback() {
                            public void onReady(String pdfPath) {

                                // The URI points at the same file that was deleted before
                                // rendering, now written by the print call.
                                Uri textResultUri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", file);

                                checkPdfViewers();
                                Intent intentView = new Intent(Intent.ACTION_VIEW);
                                intentView.setDataAndType(textResultUri, "application/pdf");
                                if (useAdobeReader) {
                                    intentView.setPackage("com.adobe.reader");
                                } else {
                                    if (googlePdfViewerInstalled) {
                                        intentView.setPackage("com.google.android.apps.pdfviewer");
                                    }
                                }
                                intentView.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intentView);
                            }

                            public void onError() {
                            }
                        });
                    }
                }
            }
        });

    }

    public interface DateSetListener {
        void onDateSet(int year, int month, int day);
    }

    // Builds the Missing Assignments report as HTML and exports it as a PDF
    public void exportMissingAssignmentsPdf() {
        // Lists, for each student with at least one in-range MISSING or ABSENT score, the titles
        // of those assignments one per line; students without any get no row. loadStudentNames and
        // loadReportSettings must run first.
        final File file;
        // path of the Missing Assignments PDF
        StringBuilder missingAssignmentsFileName = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
        // Invalid file-name characters in the class name become "-" before
        // _Missing_Assignments.pdf is added.
        file = new File(Helpers.appendReplacedRegex(classNames[classIndex],"[\\\\/?:\"*><|]","-", missingAssignmentsFileName, "_Missing_Assignments.pdf"));
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        String htmlString = "";

        StringBuilder sb = new StringBuilder();
        // add extra info
        File logoFile = new File(Helpers.appendReportsDir(this, null, new StringBuilder(),"/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText","");
        if (logoFile.exists()){
            //resize the image
            Resources resources = getResources();
            Drawable drawable = new BitmapDrawable(resources,Helpers.appendReportsDir(this, null, new StringBuilder(),"/Logo.png"));
            Bitmap bitMap = ((BitmapDrawable)drawable).getBitmap();
            int logoHeight = 50;
            // The logo is 50 high with its width in proportion, drawn from a bitmap four times
            // that size.
            int logoWidth = (bitMap.getWidth()*logoHeight)/bitMap.getHeight();
            bitMap = Bitmap.createScaledBitmap(bitMap, logoWidth * 4, logoHeight * 4, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            String imageB64 = BaseEncoding.base64().encode(byteArray);

            sb.append("<TABLE BORDER=\"0\">");
            sb.append("<TR><TD>");
            sb.append(Helpers.newBuilderMixed("<img src=\"data:image/png;base64,", imageB64, "\" width=\"", logoWidth, "\" height=\"")
                    .append(50).append("\"></TD>").toString());
            sb.append("<TD><I><FONT SIZE=3>");
            String[] split = headerText.split("#!");
            for (int i = 0; i < split.length; i++) {
                sb.append(Helpers.appendReplaced(split[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            Helpers.appendThree(sb, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        } else if (!headerText.equals("")){
            String[]split = headerText.split("#!");
            for (int i=0; i<split.length; i++){
                sb.append(Helpers.appendReplaced(split[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            sb.append("<BR><BR>");
        }

        Locale currentLocale = Locale.getDefault();


            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", currentLocale);

            String dateRange = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);

            // With no range filter the title shows no dates.
            if (filterMode.equals("all")){
                dateRange = "";
            }
            sb.append(Helpers.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex])
                    .append("&nbsp").append(getString(R.string.MissingAssignmentReport)).append("&nbsp&nbsp&nbsp&nbsp")
                    .append(dateRange).append("<BR><BR>").toString());
            sb.append("<style>\n" +
                    "th.straight {color: #FFFFFF;}\n" +
                    "th.roundRight {border-radius: 0 10px 0 0;\n" +
                    "    color: #FFFFFF}\n" +
                    "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                    "    color: #FFFFFF}\n" +
                    "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                    "color: #FFFFFF}\n" +
                    "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                    "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"+

                    ".watermark {\n" +
                    "    position: absolute;\n" +
                    "    color: #929292;\n" +
                    "    opacity: 0.25;\n" +
                    "    font-size: 130;\n" +
                    "    width: 100%;\n" +
                    "    top: 10%;    \n" +
                    "    text-align: center;\n" +
                    "    z-index: 0;\n" +
                    "}" +
                    "</style>\n\n");
            // The watermark appears only when neither a license nor a subscription is active.
            if (!hasSubscription && !isLicensed) {
                sb.append(Helpers.newBuilderWith("<div class = \"watermark\">")
                        .append(getString(R.string.WaterMarkText))
                        .append("</div>").toString());

            }



            //columns
            sb.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");
            if (nameType.equals("name")){
                sb.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
                sb.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            } else if (nameType.equals("id")){
                sb.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            } else {

                Helpers.appendThree(sb,"<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>",
                        "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            }
            sb.append(Helpers
                    .newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp", "<FONT SIZE=3>")
                    .append(getString(R.string.MissingAssignmentReport)).append("&nbsp</B></TD>").toString());

            sb.append("</TR>");

            // N counts printed rows rather than students, so colors alternate among the rows
            // shown: if only students 0 and 2 have missing work they get the first and second
            // gray.
            int N = 0;      //Used to alternate background color
            for (int i = 0; i < studentCount; i++) {
                if (N % 2 == 0) {
                    htmlString = "BGCOLOR=\"#F5F5F5\"";
                } else {
                    htmlString = "BGCOLOR=\"#EBEBEB\"";
                }


                int missingCount = 0;
                String assignmentList = "";

                // Assumes studentScores[i] and assignmentTitles each hold at least dayCount entries
                // and that no entry is null, since equals is called on each value.
                for (int j = 0; j < dayCount; j++) {
                    // The range test is inclusive at both ends and is skipped while filterMode is
                    // "all".
                    if (!filterMode.equals("all") && (assignmentDateMillis[j] < rangeStart || assignmentDateMillis[j] > rangeEnd)) {
                        continue;
                    }
                    // Only the exact strings MISSING and ABSENT count as missing work.
                    if (studentScores[i][j].equals("MISSING") || studentScores[i][j].equals("ABSENT")) {
                        // Titles after the first are separated by a line break.
                        if (missingCount > 0) {
                            assignmentList = Helpers.concatStrings(assignmentList,"<BR>");
                        }
                        assignmentList = Helpers.appendReplaced(assignmentTitles[j], "*!", ",", Helpers.newBuilderPair(assignmentList, "&nbsp"), "&nbsp");
                        missingCount++;
                    }
                }

                // Students with nothing missing in range are left out of the table.
                if (missingCount > 0) {
                    sb.append("<TR " + htmlString + ">");

                    if (nameType.equals("name")){
                        Helpers.appendTwoAndCopy(Helpers
                                .appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                                        lastNames[i], "&nbsp</B></TD>", sb, "<TD><B>")
                                .append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", sb);
                    } else if (nameType.equals("id")) {
                        Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                                studentIds[i], "&nbsp</B></TD>", sb);
                    } else {
                        Helpers.appendTwoAndCopy(Helpers
                                .appendFlushNewBuilder(Helpers
                                        .appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                                                lastNames[i], "&nbsp</B></TD>", sb, "<TD><B>")
                                        .append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", sb, "<TD><B>")
                                .append("<FONT SIZE=3>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", sb);
                    }

                    sb.append("<TD>" + assignmentList);


                    sb.append("</TD></TR>");

                    N++;
                }
            }
            sb.append("</TABLE>");

        final WebView mWebView  = new WebView(this);
        mWebView.layout(0,0,1000,1400);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        String data = sb.toString();

            mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

            //Our webview listener which notifies when the html page is loaded, so it can be exported as a PDF.
            mWebView.setPictureListener(new WebView.PictureListener() {
                public boolean initialScaleApplied = false;
                @SuppressLint("NewApi")
                @Override
                public void onNewPicture(WebView view, Picture picture) {

                    // Waits for loading to reach 100 and for content with height before scaling or
                    // printing.
                    if (view.getProgress() == 100) {
                        if (view.getContentHeight() > 0
                                ) {
                            if (view.getContentHeight() > 1400 && !initialScaleApplied ) {
                                // Shrinks the page once when it is taller than 1400 pixels; the
                                // next picture then prints.
                                view.setInitialScale(Helpers.webViewScaledOffset(view,1400 * 100,1));
                                view.getSettings().setLoadWithOverviewMode(false);
                                view.getSettings().setUseWideViewPort(false);
                                view.invalidate();
                                initialScaleApplied = true;
                            } else{
                                // The listener is removed before printing so later redraws do not
                                // print again.
                                view.setPictureListener(null);
                                android.print.PdfPrint.print(PDFTextReports.this, mWebView, getExternalFilesDir(null), Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", Helpers.newBuilderWith("/PDF/"), "_Missing_Assignments.pdf"), false, new PdfSaveCallback() {
                                    @Override
                                    public void onReady(String s) {
                                        Uri uri = null;
                                        // The URI points at the file deleted before rendering, now
                                        // written by the print call.
                                        uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", file);
                                        checkPdfViewers();

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(uri, "application/pdf");
                                        if (useAdobeReader) {
                                            intent.setPackage("com.adobe.reader");
                                        } else if (googlePdfViewerInstalled) {
                                            intent.setPackage("com.google.android.apps.pdfviewer");
                                        }
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }


                                    @Override
                                    public void onError() {

                                    }
                                });
                            }
                        }
                        }
                    }
                }
            );

    }

    /**
     * Builds the notes page for one student: a header with the student's name or ID and one row
     * per in-range note with its date label and body, or a no-notes message. The page is rendered
     * off screen and the notes listener receives the student index. loadStudentNames and loadNotes
     * must run first.
     */
    public void loadStudentNotes(final int studentIndex) {

        final WebView mWebView = new WebView(this);
        mWebView.layout(0, 0, 1000, 1400);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        StringBuilder sb = new StringBuilder();


        String htmlString = "";


        // add extra info
        File logoFile = new File(Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");
        // An existing logo is shown 50 high with its width in proportion, drawn at four times that
        // size.
        if (logoFile.exists()) {
            //resize the image
            Resources resources = getResources();
            Drawable drawable = new BitmapDrawable(resources, Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap bitMap = ((BitmapDrawable) drawable).getBitmap();
            int logoHeight = 50;
            int logoWidth = (bitMap.getWidth() * logoHeight) / bitMap.getHeight();
            bitMap = Bitmap.createScaledBitmap(bitMap, logoWidth * 4, logoHeight * 4, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            String imageB64 = BaseEncoding.base64().encode(byteArray);

            sb.append("<TABLE BORDER=\"0\">");
            sb.append("<TR><TD>");
            sb.append(Helpers.newBuilderMixed("<img src=\"data:image/png;base64,", imageB64, "\" width=\"", logoWidth, "\" height=\"")
                    .append(50).append("\"></TD>").toString());
            sb.append("<TD><I><FONT SIZE=2>");
            String[] split = headerText.split("#!");
            for (int i = 0; i < split.length; i++) {
                sb.append(Helpers.appendReplaced(split[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            Helpers.appendThree(sb, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        } else if (!headerText.equals("")) {
            String[] split = headerText.split("#!");
            for (int i = 0; i < split.length; i++) {
                sb.append(Helpers.appendReplaced(split[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            sb.append("<BR><BR>");
        }

        Locale currentLocale = Locale.getDefault();

        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", currentLocale);

        String dateRange = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);

        // With no range filter the title shows no dates.
        if (filterMode.equals("all")) {
            dateRange = "";
        }

        sb.append(Helpers.newBuilderWith("<body style='margin:20;'>")
                .append(classNames[classIndex]).append("&nbsp")
                .append(getString(R.string.StudentNotes)).append("&nbsp&nbsp&nbsp&nbsp")
                .append(dateRange)
                .append("<BR><BR>")
                .toString());

        sb.append("<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +

                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n\n");
        // The watermark appears only when neither a license nor a subscription is active.
        if (!hasSubscription && !isLicensed) {
            sb.append(Helpers.newBuilderWith("<div class = \"watermark\">")
                    .append(getString(R.string.WaterMarkText))
                    .append("</div>").toString());

        }

        boolean containsVisibleNote = false;
        // The first pass only checks whether any note passes the range filter.
        for (int noteIndex = 0; noteIndex < noteCounts[studentIndex]; noteIndex++) {
            if (filterMode.equals("all") || entryDates[studentIndex][noteIndex] >= rangeStart && entryDates[studentIndex][noteIndex] <= rangeEnd) {
                containsVisibleNote = true;
            }

        }
        if (containsVisibleNote) {
            sb.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");
            int N = 0;      //Used to alternate background color
            // A header cell spanning both columns carries the student's name, ID or both.
            sb.append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=2>");
            if (nameType.equals("name")) {
                sb.append(lastNames[studentIndex] + " " + firstNames[studentIndex]);
            } else if (nameType.equals("id")) {
                sb.append(studentIds[studentIndex]);
            } else {
                sb.append(lastNames[studentIndex] + " " + firstNames[studentIndex] + " " + studentIds[studentIndex]);
            }
            sb.append("</TH>");

            for (int noteIndex = 0; noteIndex < noteCounts[studentIndex]; noteIndex++) {
                // Same precedence as the selection test: all dates, or a date in the inclusive
                // range.
                if (filterMode.equals("all") || entryDates[studentIndex][noteIndex] >= rangeStart && entryDates[studentIndex][noteIndex] <= rangeEnd) {

                    if (N % 2 == 0) {
                        htmlString = "BGCOLOR=\"#F5F5F5\"";
                    } else {
                        htmlString = "BGCOLOR=\"#EBEBEB\"";
                    }
                    sb.append("<TR " + htmlString + ">");

                    // The helper adds the date and body cells for the note; its return value
                    // becomes N for the next row's color.
                    N =Helpers.appendAndAddInts(
                            Helpers.appendFlushNewBuilder(new StringBuilder()
                            .append("<TD><B>").append("<FONT SIZE=2>"), noteDateLabels[studentIndex][noteIndex],
                            "</B></TD>", sb, "<TD>")
                            .append("<FONT SIZE=2>"), noteBodies[studentIndex][noteIndex],
                            "</TD></TR>", sb, N, 1);


                }
            }

            sb.append("</TABLE></BR>");
        } else {
            // Without in-range notes the page still names the student and states that no notes are
            // available.
            if (nameType.equals("name")) {
                sb.append(lastNames[studentIndex] + " " + firstNames[studentIndex]);
            } else if (nameType.equals("id")) {
                sb.append(studentIds[studentIndex]);
            } else {
                sb.append(lastNames[studentIndex] + " " + firstNames[studentIndex] + " " + studentIds[studentIndex]);
            }
            sb.append("<br><br>");
            sb.append(getString(R.string.NoStudentNotesAvailable));
        }


        String data = sb.toString();

            mWebView.loadDataWithBaseURL("http://www.gradebook.example", data, "text/html", "utf-8", null);

            mWebView.setPictureListener(new StudentNotesPictureListener(this, 1400, mWebView, studentIndex));
    }

	// Compute the final grades
	public void computeGrades(){
		// For each student, asks GradeCalculator for the average over a wide date window, builds
		// the finalGrades text, and with categories on fills the category score, total and percent
		// arrays. Names must be loaded and gradeScaleEnabled, hasEndDate and categoryEnabled set
		// first.
		GradeCalculator gradeC = new GradeCalculator();
		// bounds wide enough to cover any term
		long termStart = 1451635200000L;
		// The end bound runs past the current time so every assignment in the term falls inside the grade range.
		long termEnd = 8424000000L + System.currentTimeMillis();
		// Students are looked up by last name, first name and ID joined together.
		for (int s = 0; s < studentCount; s++){
			// students are keyed by last name, first name and ID
			grades[s] = gradeC.computeAverage(PDFTextReports.this, lastNames[s] + firstNames [s] + studentIds[s], classKey, termStart, termEnd);
			if (!hasEndDate && !omitScoreText) {
				gradeLetters[s] = gradeC.totalScoreText(PDFTextReports.this, lastNames[s] + firstNames [s] + studentIds[s], classKey);
			}
			// An average of -1 means no grade and prints the NoGradeText string.
			if (grades[s] == -1){
				finalGrades[s] = getString(R.string.NoGradeText);
			} else if (gradeScaleEnabled){
				String grade = gradeC.letterGrade(PDFTextReports.this, this.grades[s], classKey);
				// With a grade scale the text is the letter, three spaces and the percent in
				// parentheses, such as the letter followed by (87.3%).
				finalGrades[s] = grade + "   (" + formatNumber(this.grades[s]) + "%)";
			} else {
				finalGrades[s] = formatNumber(grades[s]) + "%";
			}
			if (categoryEnabled){
				// generate category displays for grade breakdown
				// convenience array to hold the results of the call to categoryTotals,
				// pairs of earned and possible points
				float[] catScore = gradeC.categoryTotals(PDFTextReports.this, classKey, lastNames[s] + firstNames[s] + studentIds[s], termStart, 8424000000L + System.currentTimeMillis());
				// categoryTotals returns earned and possible pairs, so category x sits at 2x and
				// 2x + 1, and there are length / 2 categories.
				for (int x = 0; x < catScore.length/2; x++){
					// Zero possible points leave all three entries blank and keep the division
					// below from running.
					if (catScore[(x*2)+1] == 0) {
						// what to do if no data for this category
						categoryScores[s][x] = "";
						categoryTotals[s][x] = "";
						categoryPercents[s][x] = "";
					} else {
						categoryScores[s][x] = "" + catScore[x*2];
						categoryTotals[s][x] = "" + catScore[(x*2)+1];
						// whole-number percentage with the separators of the chosen format
						// US format is for example 123,456
						DecimalFormatSymbols dotSymbol = new DecimalFormatSymbols();
						DecimalFormat precisionFormat;
						if (decimalSeparator.equals(".")) {
							// US format
							dotSymbol.setDecimalSeparator('.');
							dotSymbol.setGroupingSeparator(',');
						} else {
							// European format
							dotSymbol.setDecimalSeparator(',');
							dotSymbol.setGroupingSeparator('.');
						}
						precisionFormat = new DecimalFormat("###,###.###", dotSymbol);
						precisionFormat.setRoundingMode(RoundingMode.HALF_UP);
						precisionFormat.setMinimumFractionDigits(0);
						precisionFormat.setMaximumFractionDigits(0);
						// The percent is rounded half up to a whole number: 17 of 23 is 73.9 and
						// prints 74%.
						categoryPercents[s][x] = precisionFormat.format((catScore[x*2] * 100) / catScore[(x*2)+1]) + "%";
					}
				}
			}
		}
	}

	// load the attendance marks of every student and the dates they belong to
	public void loadAttendance(){
		// For each student reads the attendance list for classKey and the student's names and ID,
		// keeps dateCount codes after the leading placeholder along with their labels, then reads
		// the class date list into assignmentDates. loadStudentNames must run first and dateCount
		// must be set.
		String[] strAttData;
		// load the attendance into a 2D string array, using the same number for the name
		for (int x = 0; x < studentCount; x++){
			String stud = lastNames[x] + firstNames[x] + studentIds[x];
			String returnVal;
			// The default " , " splits into two entries, enough only when dateCount is 0 or 1.
			returnVal = prefs.getString("attendance" + classKey + stud, " , ");
			strAttData = returnVal.split(",");
			// transfer the string array to the attendance array, skipping the leading entry
			for (int z =0; z < dateCount; z++){
				// The list must hold at least dateCount + 1 entries; entry 0 is the placeholder.
				attendanceCodes[x][z] = strAttData[z+1];
				// translate the stored code into its display value
				if (attendanceCodes[x][z].equals("")){
					attendanceLabels[x][z] = "";
				} else {
					// A code that matches none of the 12 keys leaves the label slot as it was.
					for (int w = 0; w < 12; w++){
						if (attendanceCodes[x][z].equals(attendanceKeys[w])){
							attendanceLabels[x][z] = attendanceMeanings[w];
						}
					}
				}
			}
		}
		String[] strDateData;
		String strDates;
		strDates = prefs.getString("date" + classKey, " , ");
		strDateData = strDates.split(",");
		// transfer the date string array to the long array
		for (int x = 0; x < dateCount; x++){
			// As with the assignment dates, decimal values are seconds and integer strings
			// milliseconds.
			if (strDateData[x+1].contains(".")) {
				long datesLong = (long) (Double.parseDouble(strDateData[x + 1])*1000);
				assignmentDates[x] = datesLong;
			} else {
				assignmentDates[x] = Long.parseLong(strDateData[x + 1]);
			}
		}
	}

	// load the period names being used
	public void loadPeriodNames(){
		// Reads the class names for currentYear and currentTerm and fills all maxAssignments slots
		// of classNames, classKeys and commentLines; missing or empty entries become "Period n".
		String [] returnVal;
		// The key is cn plus year * 100 + term, so year 3 term 2 reads cn302; it does not include
		// the class, unlike classKey.
		returnVal = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
		for (int i = 0; i < maxAssignments; i++){
			// A short list falls back to "Period n" for every slot past its end.
			if(returnVal.length > i+1) {
				if(returnVal[i + 1].equals("")) {
					classNames[i] = getString(R.string.Period) + " " + (i + 1);
					classKeys[i] = getString(R.string.Period) + " " + (i + 1);
					commentLines[i] = getString(R.string.Period) + " " + (i+1);
				}
				else {
					classNames[i] = returnVal[i + 1].replace("*!",",");
					// classKeys holds the name with the file-name characters \ / ? : " * > < |
					// replaced by "-".
					classKeys[i] = classNames[i].replace("*!",",").replaceAll("[\\\\/?:\"*><|]", "-");
					commentLines[i] = classNames[i].replace("*!",",");
				}
			}
			else {
				classNames[i] = getString(R.string.Period) + " " + (i + 1);
				classKeys[i] = getString(R.string.Period) + " " + (i + 1);
				commentLines[i] = getString(R.string.Period) + " " + (i+1);
			}
		}
	}
	/**
	 * Required by View.OnClickListener; the views use their own listeners, so this does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
	// generate a quick summary report with the number of absences, missing assignments, the grade
	// and the positive and improvement notes of every student, limited to the report date range
	// unless all dates are reported
	public void exportQuickSummary(){
		// Writes the class snapshot PDF: one row per student with the count of the second
		// attendance key, in-range MISSING and ABSENT scores, the final grade, and in-range notes
		// with status P and with status N. Names, attendance, settings and notes must be loaded
		// and computeGradeCounts and computeGrades run, in the order the print button uses.
		Resources res;
		String PDF_PATH = this.getExternalFilesDir(null) + "/PDF/";
		// make the file name
		// \/:*?"<>| are the disallowed characters in file names
		String regExPath = PDF_PATH + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_QuickSummary.pdf";
		File file = new File(regExPath);
		if (file.exists()){
			file.delete();
		}
		StringBuilder stLongLine = new StringBuilder();
		String header = "";

		// see if there is a logo
		String path = getExternalFilesDir(null) + "/Logo.png";
		File f = new File(path);
		
		// if there is a logo show it at 4:1 aspect ratio for the log, and the school information
		// if there is no logo, then just show the text
		String headerPrefName;
		headerPrefName = "pdfHeaderText";
		header = prefs.getString(headerPrefName, "");

		if(f.exists()){
			// get the log into a bitmap
			res = getResources();
			// get the path string into a bitmap
			path = getExternalFilesDir(null) + "/Logo.png";
			BitmapDrawable bitmap = new BitmapDrawable(res, path);
			Bitmap logoColor = bitmap.getBitmap();
			int w = logoColor.getWidth();
			int h = logoColor.getHeight();
			// The width must be scaled with the old height before h is set to 50: a 300 by 100
			// logo gives w = 150, then h = 50.
			w = (w*50)/h;
			h = 50;
			// The bitmap is drawn at four times the shown size, 600 by 200 in that example, and
			// shown at w by h.
			int magnification = 4;
			int width = w * magnification;
			int height = h * magnification;
			Bitmap resized = Bitmap.createScaledBitmap(logoColor, width, height, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			resized.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] image = stream.toByteArray();
			String img_str = BaseEncoding.base64().encode(image);
			stLongLine.append("<TABLE BORDER=\"0\">");
			stLongLine.append("<TR><TD>");
			// logo
			stLongLine.append("<img src=\"data:image/png;base64," + img_str + "\" width=\"" + w + "\" height=\"" + h + "\"></TD>");
			// school name
			stLongLine.append("<TD><I><FONT SIZE=2>");
			String[] explodedHeader = header.split("#!");
			for (int i = 0; i < explodedHeader.length; i++){
				// "*!" marks become commas again and each header line ends with a line break.
				stLongLine.append(explodedHeader[i].replace("*!", ",") + "<BR>");
			}
			stLongLine.append("</I></TD></TR>").append("</TABLE>").append("<BR><BR>");
		}
		else {
			// no picture, so just show school name
			if (!header.equals("")) {
				String[] explodedHeader = header.split("#!");
				for (int i = 0; i < explodedHeader.length; i++) {
					stLongLine.append(explodedHeader[i].replace("*!", ",") + "<BR>");
				}
				stLongLine.append("<BR><BR>");
			}
		}

    // get date format
    Locale userLocale = Locale.getDefault();
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", userLocale);
    // show table header with dates that fall between the start and end date

    String calStart = dateFormat.format(rangeStart);
    String calEnd = dateFormat.format(rangeEnd);
    String headerRange = calStart + " - "+ calEnd;
		// The range is printed in the title only when a filter is set.
		stLongLine.append("<body style='margin:20;'>" + classNames[classIndex] + "&nbsp" + getString(R.string.ClassSnapshot) + "&nbsp&nbsp&nbsp&nbsp" + (!filterMode.equals("all") ? headerRange : "") + " <BR><BR>");
		stLongLine.append("<style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n" +
			"    color: #FFFFFF}\n" +
			"th.roundLR {border-radius: 10px 10px 0 0;\n" +
			"    color: #FFFFFF}\n" +
			"th.roundLeft {border-radius: 10px 0 0 0;\n" +
			"color: #FFFFFF}\n" +
			"td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
			"td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
			".watermark {\n" +
			"    position: absolute;\n" +
			"    color: #929292;\n" +
			"    opacity: 0.25;\n" +
			"    font-size: 130;\n" +
			"    width: 100%;\n" +
			"    top: 10%;    \n" +
			"    text-align: center;\n" +
			"    z-index: 0;\n" +
			"}</style>\n\n");
		// The watermark appears only when neither a license nor a subscription is active.
		if (!hasSubscription && !isLicensed) {
			stLongLine.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
		}
		stLongLine.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
		// empty header cells above the name columns
		if (nameType.equals("name")) {
			stLongLine.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
			stLongLine.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		}
		else if (nameType.equals("id")) {
			stLongLine.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		}
		else {
			stLongLine.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>").append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>").append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		}
		stLongLine.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=2>" + "&nbsp" + getString(R.string.NumberOfAbsences) + "&nbsp</B></Th>");
		stLongLine.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp");
		stLongLine.append(getString(R.string.NumMissingAssignments)).append("&nbsp</B></Th>");
		stLongLine.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp");
		stLongLine.append(getString(R.string.Grade)).append("&nbsp</B></Th>");
		stLongLine.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp");
		stLongLine.append(getString(R.string.PositiveNote)).append("&nbsp</B></Th>");
		stLongLine.append("<Th  class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp");
		stLongLine.append(getString(R.string.ImprovementNote)).append("&nbsp</B></Th></TR>");
		// Row colors alternate between two light grays by student position.
		for (int i = 0; i < studentCount; i++){
			// alternate row colors
			stLongLine.append("<TR " + (i%2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
			// depending on the name display preference show the names, the ID or both
			if (nameType.equals("name")) {
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + lastNames[i] + "&nbsp</B></TD>");
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + firstNames[i] + "&nbsp</B></TD>");
			}
			else if (nameType.equals("id")) {
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + studentIds[i] + "&nbsp</B></TD>");
			}
			else {
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + lastNames[i] + "&nbsp</B></TD>");
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + firstNames[i] + "&nbsp</B></TD>");
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + studentIds[i] + "&nbsp</B></TD>");
			}
			// number of absences
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + attendanceCounts[i][1] + "&nbsp</B></TD>");
			// number of missing assignments
			int absTotal = 0;
			// The absence cell above shows attendanceCounts[i][1], the count for key "UA", already
			// limited to the range by computeGradeCounts; this loop counts in-range MISSING and
			// ABSENT scores.
			for (int j = 0; j < dayCount; j++){
				// skip dates not in the report date range
				if (!filterMode.equals("all") && (assignmentDateMillis[j] < rangeStart || assignmentDateMillis[j] > rangeEnd)){
					continue;
				}
				if (studentScores[i][j].equals("MISSING") || studentScores[i][j].equals("ABSENT")){
					absTotal++;
				}
			}
			// print number of missing assignments and the grade
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + absTotal + "&nbsp</B></TD>");
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + finalGrades[i] + "&nbsp</B></TD>");
			// number of positive notes
			int posCount = 0, negCount = 0;
			// Notes outside the range are skipped only while a filter is set.
			for (int z = 0; z < noteCounts[i]; z++){
				if (!filterMode.equals("all") && (entryDates[i][z] < rangeStart || entryDates[i][z] > rangeEnd)) {
					continue;
				}
				// Only the exact status P counts as a positive note.
				if (entryStatuses[i][z].equals("P")){
					posCount++;
				}
			}
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + posCount + "&nbsp</B></TD>");
			// number of improvement notes
			for (int z = 0; z < noteCounts[i]; z++){
				if (!filterMode.equals("all") && (entryDates[i][z] < rangeStart || entryDates[i][z] > rangeEnd)) {
					continue;
				}
				// Only the exact status N counts as an improvement note.
				if (entryStatuses[i][z].equals("N")){
					negCount++;
				}
			}
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + negCount + "&nbsp</B></TD>");
			stLongLine.append("</TR>");
		}
		stLongLine.append("</TABLE>");
		
		WebView webView = new WebView(this);
		webView.layout(0,0,1000,1400);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadDataWithBaseURL(null, stLongLine.toString(), "text/html", "utf-8", null);

		// target file, opened in a viewer once the PDF is written
		File target = file;
		// wait in a PictureListener until the web view has rendered the report,
		// then create the PDF file from it
		webView.setPictureListener(new WebView.PictureListener() {
			// boolean to track if there was an initial scaling operation
			// so only do it once per file
			public boolean initialScaleApplied = false;
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				// see if there is excess height to scale for
				if(view.getProgress() == 100){
					if(view.getContentHeight() > 0) {
						// content taller than 1400 pixels is scaled down once to fit
						if (view.getContentHeight() > 1400 && !initialScaleApplied) {
							// The scale percent is 140000 / content height, truncated: content
							// 3500 high gives 40.
							view.setInitialScale((int) ((1400 * 100) / (double) view.getContentHeight()));
							view.getSettings().setLoadWithOverviewMode(false);
							view.getSettings().setUseWideViewPort(false);
							view.invalidate();
							initialScaleApplied = true;
						} else {
							// prevent page load finished code from running
							// more than once for any page
							view.setPictureListener(null);
							// write the PDF file from the web view, the callback passed as
							// the last argument runs when the PDF file is written
							android.print.PdfPrint.print(
									// app context
									PDFTextReports.this,
									// web view to print as PDF representing full contents of webpage
									webView,
									// app specific directory for the file, report is saved in /PDF/
									getExternalFilesDir(null),
									// report file name
									"/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_QuickSummary.pdf",
									false,
									// callback to run on completion of PDF file becoming available
									new PdfSaveCallback(){
										@Override public void onError() { }
										// start a PDF file viewer app with file in target
 										@Override
										public void onReady(String path) {
											// The URI points at target, the same file deleted
											// before rendering and now written by the print call.
											Uri contentUri = FileProvider.getUriForFile(PDFTextReports.this,
													getApplicationContext().getPackageName() + ".provider",
													target);
											checkPdfViewers();
											// invoke PDF file viewer app
											Intent openFile = new Intent(Intent.ACTION_VIEW);
											openFile.setDataAndType(contentUri, "application/pdf");
										 	// let the viewer read the file
											openFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											// direct the file to the preferred PDF reader
										 	if (useAdobeReader) {
										 		// An installed viewer is chosen in the order
										 		// checked; with neither flag set the system picks a
										 		// viewer.
										 		openFile.setPackage("com.adobe.reader");
											} else if (googlePdfViewerInstalled) {
												openFile.setPackage("com.google.android.apps.pdfviewer");
											}
											// start an activity
											startActivity(openFile);
										}
									});
						}
					} else {
						// do nothing, next picture will provide scaling information
					}
				} else {
					// do nothing, no PDF is generated until the page is finished loading
				}
			}
		});	}
}
