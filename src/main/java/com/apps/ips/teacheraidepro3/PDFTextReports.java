package com.apps.ips.teacheraidepro3;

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
import b.b.k.j;
import b.b.k.k;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PDFTextReports extends k implements View.OnClickListener
{
    // Receives the date picked in the date dialog
    public interface SelectionListener {
        void onValues(int year, int month, int day);
    }

    public int termIndex, reportIndex, studentCount, classCount, dayCount;

    public Calendar calendar;
    public PdfTextReportsDatePickerDialog datePicker;
    public String dateTarget;

    public int currentTerm, currentYear;
    public String reportType;

    public LinearLayout container;

    public boolean hasEndDate, hasExtraInfo, hasParentInfo, hasContactInfo;

    public long earliestMillis;

    public int pageCount;

    public boolean hasData, isLicensed, hasSubscription, useAdobeReader;

    public SharedPreferences prefs;
    public int baseTextSize;
    public SharedPreferences.Editor prefsEditor;
    public int fontSizeTemp;

    public long selectedStartMillis, timestamp;

    public TextView classNameView, startDateView, dateRangeView, endDateView, dateLabelView, gradeView, commentView, dateView, titleView;

    public boolean darkTheme, categoryEnabled, includeComments;

    public String deviceType;

    public int screenWidthPx;
    public float density;
    public String decimalSeparator;

    public int screenWidthDp, paddingUnit, reportCount, dayIndex;

    public int count = 0;
    public boolean initialized = false;

    public int studentCapacity = 200, columnCapacity = 200, assignmentCapacity = 200, maxNotes = 100, labelCapacity = 20;

    public String[] headerLabels = new String[5], footers = new String[5];
    public String[] termNames = new String[20], termLabels = new String[20];

    public String[] lastNames = new String[200], firstNames = new String[200], studentIds = new String[200],
                    classKeys = new String[200], studentAverages = new String[200], firstNotes = new String[200],
                    studentAltInfo = new String[200], contactNames = new String[200], contactNotes = new String[200],
                    contactPhones = new String[200], contactEmails = new String[200], extraLabels = new String[200],
                    parentNotes = new String[200], studentLabels = new String[200];

    public long[] studentTimestamps = new long[200];

    public String[][] attendanceCodes = new String[200][200],
                      attendanceLabels = new String[studentCapacity][columnCapacity];
    public int[][] attendanceCounts = new int[studentCapacity][12], attendancePercents = new int[studentCapacity][12];

    public String[] assignmentTitles = new String[assignmentCapacity];
    public long[] assignmentDateMillis = new long[assignmentCapacity];
    public String[] assignmentCategories = new String[assignmentCapacity], assignmentDateLabels = new String[assignmentCapacity];
    public int[] assignmentMaxPoints = new int[assignmentCapacity];
    public String[][] studentScores = new String[studentCapacity][assignmentCapacity];

    public String[] gradeLetters = new String[studentCapacity];
    public double[] grades = new double[studentCapacity];
    public String[] gradeComments = new String[studentCapacity];

    public String reportHtml = "";

    public String[] attendanceCodeLabels = new String[12];
    public int[] attendanceCodeTotals = new int[12];

    /**
     * The twelve attendance codes line up by index with the 12 columns of attendanceCounts,
     * attendancePercents, attendanceCodeLabels and attendanceCodeTotals.
     */
    public String[] attendanceKeys = new String[] {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public int[] attendanceColors = new int[] {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99),
    		                         Color.rgb(255, 87, 34), Color.rgb(255, 152, 0),Color.rgb(255, 193, 7), Color.rgb(205, 220, 57),
    		                         Color.rgb(139, 195, 74), Color.rgb(61, 142, 37),Color.rgb(0, 150, 136), Color.rgb(0, 188, 212),
    		                         Color.rgb(0, 169, 244),Color.rgb(33, 150, 243),Color.rgb(58, 79, 146),Color.rgb(156, 39, 176),
    		                         Color.rgb(103, 58, 183),Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};

    public String[] attendanceHexColors = new String[] {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4",
								                                       "#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};

    public long rangeStart = 0, rangeEnd = 0;

    public String[] reportTypeText = new String[6];
    public String[] columnTitles = new String[labelCapacity];

    public String filterMode = "all";

    public int categoryCount = 0;
    public String[] categoryNames = new String[50], assignmentNotes = new String[50];
    public String[][] categoryScores = new String[studentCapacity][50], categoryTotals = new String[studentCapacity][50],
                      categoryPercents = new String[studentCapacity][50];

    public long[][] entryDates = new long[studentCapacity][maxNotes];
    public String[][] noteDateLabels = new String[studentCapacity][maxNotes], noteBodies = new String[studentCapacity][maxNotes],
                      entryStatuses = new String[studentCapacity][maxNotes];

    public int[] noteCounts = new int[studentCapacity];
    public boolean[] studentSelected = new boolean[studentCapacity];

    public String[] pageHtml = new String[20];

	/**
	 * Copies every page of each input PDF, in list order, into one new document written to output.
	 * The output stream is closed here, so callers must not write to it afterwards.
	 */
	public static void mergePdfs(List<InputStream> pdfStreams, OutputStream output) throws DocumentException, IOException {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, output);
        document.open();
        PdfContentByte cb = writer.getDirectContent();

        for (InputStream pdfStream : pdfStreams) {
            PdfReader reader = new PdfReader(pdfStream);

            // PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages()
            // inclusive.
            for (int pageNum = 1; pageNum <= reader.getNumberOfPages(); pageNum++) {
                // Each imported page gets its own new page and is drawn at the origin with no
                // scaling. The page keeps the writer's default size whatever the source size was.
                document.newPage();
                PdfImportedPage page = writer.getImportedPage(reader, pageNum);
                cb.addTemplate(page, 0f, 0f);
            }
        }

        // Flushing before document.close() lets buffered bytes reach the stream before the writer
        // finishes the file.
        output.flush();
        document.close();
        output.close();
    }

    /**
     * Loads the per-term assignment columns and then every student's scores. Only the first
     * dayCount entries are read, and dayCount must not exceed 200.
     */
    public void loadReportSettings() {

        // Each stored list begins with a separator, so element 0 is empty and column i sits at
        // index i + 1.
        String[] titleParts = Helpers.appendIntGetString(Helpers.newBuilderWith("title"), termIndex, prefs, "").split(",");
        String[] mxpParts   = Helpers.appendIntGetString(Helpers.newBuilderWith("mxp"),   termIndex, prefs, "").split(",");
        String[] catParts   = Helpers.appendIntGetString(Helpers.newBuilderWith("Acat"),  termIndex, prefs, "").split(",");
        String[] dateParts  = Helpers.appendIntGetString(Helpers.newBuilderWith("Adate"), termIndex, prefs, "").split(",");

        for (int i = 0; i < dayCount; i++) {

            assignmentTitles[i] = titleParts[i + 1];

            // A stored date with a decimal point holds seconds rather than milliseconds. For
            // example, "1.5" becomes 1500 ms, and "1500" is taken as 1500 ms directly.
            if (dateParts[(i + 1)].contains(".")){
                long dateValue = (long) (Double.parseDouble(dateParts[(i + 1)]) * 1000); // Decimal values are seconds; convert to milliseconds
                assignmentDateMillis[i] = dateValue;
            } else {
                long dateValue = Long.parseLong(dateParts[(i + 1)]);
                assignmentDateMillis[i] = dateValue;
            }

            // Max points may be stored as a decimal. The cast truncates it, so 12.9 becomes 12.
            assignmentMaxPoints[i] = (int) Double.parseDouble(mxpParts[(i + 1)].trim());
            assignmentCategories[i] = catParts[(i + 1)];

            ChartDateHelper chartDateHelper = new ChartDateHelper();
            assignmentDateLabels[i] = chartDateHelper.formatMonthName(this, assignmentDateMillis[i]) + " " + chartDateHelper.formatDayOfMonth(this, assignmentDateMillis[i]);
        }

        for (int i = 0; i < studentCount; i++) {

            // The default " , " splits into an empty leading and trailing part. A student with no
            // stored scores therefore gets an empty string in every column.
            String[] scoreParts = Helpers.appendPrefSplit(
                    Helpers.newBuilderWith("as").append(termIndex).append(lastNames[i]).append(firstNames[i]),
                    studentIds[i], prefs, " , ", ","
            );

            for (int j = 0; j < dayCount; j++) {
                // The stored list also ends with a separator, so the last real score is at index
                // length - 2. A column counts as present only when index j + 1 falls before that
                // trailing part.
                if (scoreParts.length > (j + 2)) {
                    studentScores[i][j] = scoreParts[(j + 1)];
                } else {
                    studentScores[i][j] = "";
                }
            }
        }
    }


    /**
     * Reads each student's notes as date, body and status triples. It also records the earliest
     * note date in earliestMillis.
     */
    public void loadNotes() {

        // Starting at the current time means earliestMillis is never later than now, even when no
        // student has notes.
        earliestMillis = System.currentTimeMillis();

        for (int i = 0; i < studentCount; i++) {

            String[] noteParts = Helpers.appendPrefSplit(
                    Helpers.newBuilderWith("sNotes").append(termIndex).append(lastNames[i]).append(firstNames[i]),
                    studentIds[i], prefs, " , ", ","
            );

            // The triples sit between an empty leading and trailing part. For example, 8 parts
            // give (8 - 2) / 3 = 2 notes, and the default " , " gives 0.
            noteCounts[i] = (noteParts.length - 2) / 3;

            for (int j = 0; j < noteCounts[i]; j++) {

                try {

                    // ---------- date ----------
                    String dateStr = noteParts[1 + j * 3];

                    // Same date rule as the assignment dates: a decimal value is seconds and is
                    // scaled by 1000.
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

                if (earliestMillis > entryDates[i][j]) {
                    earliestMillis = entryDates[i][j];
                }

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
     * Each student takes four fields, and only the first three are kept here. For example, 14
     * parts give (14 - 2) / 4 = 3 students. The count must stay within the 200-slot arrays.
     */
    public void loadStudentNames() {

        String[] studentParts = Helpers.appendIntPrefSplit(
                Helpers.newBuilderWith("classStudentNames"), termIndex, prefs, " , ", ","
        );

        studentCount = (studentParts.length - 2) / 4;

        for (int i = 0; i < studentCount; i++) {
            lastNames[i]  = studentParts[1 + i * 4];
            firstNames[i] = studentParts[2 + i * 4];
            studentIds[i] = studentParts[3 + i * 4];
        }
    }

    /**
     * The default value holds ten empty name/weight pairs. Splitting it gives 22 parts, so (22 -
     * 2) / 2 = 10 pairs, and each is skipped for having an empty name.
     */
    public void loadWeights(){
        //Get weights and categories
        String[] weightParts = Helpers.appendIntPrefSplit(
                Helpers.newBuilderWith("w"), termIndex, prefs,
                " ,,0,,0,,0,,0,,0,,0,,0,,0,,0,,0, ", ","
        );

        // This local count hides the class field of the same name, which is left unchanged.
        int count = (weightParts.length - 2) / 2;
        categoryCount = 0;


        for (int i = 0; i < count; i++) {

            int idx = 1 + i * 2;   // name position
            // Check if the category name is NOT empty
            if (!weightParts[idx].equals("")) {

                categoryNames[categoryCount] = weightParts[idx];      // name
                assignmentNotes[categoryCount] = weightParts[idx + 1];

                categoryCount++;
            }
        }
    }


    public void showMessageDialog(final String title, final String message) {

        j.a builder = new j.a(this);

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

        j alert = builder.create();
        alert.show();
    }

    public void showDatePicker() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Create the listener to receive the selected date
        SelectionListener dateListener = new SelectionListener() {
            // Only the first onValues call on this listener updates a date. Later calls from the
            // same dialog are ignored.
            public boolean initialScaleApplied = false;

            @Override
            public void onValues(int year, int month, int day) {

                if (!initialScaleApplied) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

                    // Set the appropriate field based on which was clicked
                    if (dateTarget.equals("startDate")) {
                        // The month is passed straight to Calendar, so it must be zero-based. The
                        // start is set to 00:00:01 of the chosen day.
                        cal.set(year, month, day, 0, 0, 1);
                        selectedStartMillis = cal.getTimeInMillis();
                        Date startDate = new Date(selectedStartMillis);
                        startDateView.setText(sdf.format(startDate));
                    } else {
                        // The end is set to 23:59:59, so that entries made during the chosen end
                        // day still fall inside the range.
                        cal.set(year, month, day, 23, 59, 59);
                        timestamp = cal.getTimeInMillis();
                        Date endDate = new Date(timestamp);
                        endDateView.setText(sdf.format(endDate));
                    }

                    initialScaleApplied = true;
                }
            }
        };
        // Show the dialog
        datePicker = PdfTextReportsDatePickerDialog.newInstance(PDFTextReports.this, dateListener, calendar);
        datePicker.show(ft, "DateDialogFragmentForPDF");
    }


    /**
     * Renders pageHtml[page] off screen, and the attached picture listener takes the drawn result.
     * page must be below 20, the size of pageHtml.
     */
    public void renderPage(int page) {

        final WebView webView = new WebView(this);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // A base URL is given so that relative references in the generated HTML have an origin to
        // resolve against.
        webView.loadDataWithBaseURL("http://www.gradebook.example", pageHtml[page], "text/html", "utf-8", null);

        // The view is never attached to a window, so it is given a fixed 1000 x 1400 layout to
        // draw into.
        webView.layout(0, 0, 1000, 1400);

        webView.setPictureListener(new AssignmentsPictureListener(this, webView, page));
    }

    /**
     * Same as renderPage, except the size is set before loading and a different listener receives
     * the height of 1400.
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
}
