/*
 * Shows one student's progress report and turns it into PDFs, either for that student or for each
 * active student of the class. onCreate reads the intent extras and the flags stored in
 * SharedPreferences and builds the screen. It must then call loadReportData before resetTable,
 * because resetTable and buildReportHtml read only the arrays and range fields that loadReportData
 * fills. Every PDF goes through the same steps: HTML is loaded into the off-screen reportView, a
 * picture listener waits for the page to finish, and PdfPrint writes the file. Emailing all
 * reports is a chain in which saveStudentPdf calls sendReport, which calls saveStudentPdf for the
 * next index until the index passes studentCount.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialogs.ProgressReportDatePickerFragment;
import app.dialogs.EmailAllReportsListener;
import app.dialogs.EmailProgressReportListener;
import app.dialogs.GradeCalculator;
import app.dialogs.NoOpProgressReportListener;
import app.dialogs.OpenEmailOptionsListener;
import app.dialogs.PdfHeaderSettingsClickListener;
import app.dialogs.PdfSaveCallback;
import app.dialogs.ProgressCommentSaveListener;
import app.dialogs.ProgressReportCheckListener;
import app.dialogs.ProgressReportCustomRangeListener;
import app.dialogs.ProgressReportDeleteListener;
import app.dialogs.ProgressReportDismissListener;
import app.dialogs.ProgressReportItemListener;
import app.dialogs.ProgressReportKeyboardHideListener;
import app.dialogs.ProgressReportNoOpClickListener;
import app.dialogs.ProgressReportNoOpListener;
import app.dialogs.ReportOptionsListener;
import app.helpers.Helpers;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One student's progress over the chosen date range: scores with comments, category averages,
 * attendance totals and notes. The report is shown as HTML, saved as PDF, and emailed to the
 * parents; from the menu the same is done for the whole class.
 */
public class ProgressReport extends AppCompatActivity {

    // ProgressReportDatePickerFragment keeps its target under this type and casts it back to DatePickedHandler
    public interface DatePickedListener {
    }

    /**
     * Target handed to the date picker fragment; it carries only a flag and the activity whose
     * dateMode and date fields the picked date is meant for.
     */
    public static class DatePickedHandler implements DatePickedListener {
        // set once the picked date has been applied
        public boolean handled = false;
        /**
         * The activity that opened the picker.
         */
        public final ProgressReport report;

        public DatePickedHandler(ProgressReport report) {
            this.report = report;
        }
    }

    /**
     * Both SharedPreferences.Editor fields are set to the same editor object in onCreate, so a
     * commit through either writes the edits made through the other.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor, editor;
    public float scale;
    /**
     * Only dateMode has an initial value; the other strings stay null until onCreate or
     * loadReportData sets them. dateMode names what the next picked date is for: "notes",
     * "startDate" or "endDate".
     */
    public String deviceType, market, mode, studentKey, dateRangeString, dateMode = "";
    public boolean darkMode, isClassView, useAdobeReader, googlePdfViewerInstalled;
    public boolean includeHeader, includeAttendanceLegend, includeAttendance, includeAssignments, includeCharts, includeStudentNotes;
    /**
     * These two are not read from preferences in onCreate; they start true. buildReportHtml needs
     * includeNotes and includeStudentNotes both true before it shows notes.
     */
    public boolean includeComments = true, includeNotes = true;
    public int padding, textSize;
    /**
     * classKey packs year, term and class into one number that prefixes most preference keys for
     * the class; see onCreate for the formula.
     */
    public int currentYear, currentTerm, currentClass, classIndex, classKey;
    public int studentIndex, studentCount, reportCount, studentReports, totalReports, selectedIndex, currentIndex;
    public int assignmentCount, entryCount, currentNoteIndex;
    /**
     * reportStartDate and reportEndDate are the inclusive millisecond bounds that every section of
     * the report filters on. The custom pair is kept separately, so switching back to the term
     * range does not lose it.
     */
    public long reportStartDate, reportEndDate, customStartDate, customEndDate;
    public int maxStudents = 200, maxNotes = 300;

    public String[] classNames = new String[20];
    /**
     * Field initializers run in order, so maxStudents is already 200 when these arrays are
     * allocated. Index s is the s-th active student found by loadReportData.
     */
    public String[] firstNames = new String[maxStudents], lastNames = new String[maxStudents], studentIds = new String[maxStudents];
    // One entry per report (student of the class)
    public String[] periodNames = new String[maxStudents], termNames = new String[maxStudents], studentNames = new String[maxStudents],
                    subjectNames = new String[maxStudents], yearNames = new String[maxStudents];
    // Title of the report for the term and for a custom range; currentIndex chooses one
    public String[] reportTitles = new String[2];
    /**
     * Assignment comments of the current student, one per assignment index, in the stored form
     * with "*!" for commas; commentButtons holds the matching views.
     */
    public String[] comments = new String[200];
    public TextView[] commentButtons = new TextView[200];
    // The student's notes: time, text ("*!" for commas, "|" for line breaks) and type "P", "N" or ""
    public long[] entryTimes = new long[maxNotes];
    /**
     * noteDates is the same array object as entryTimes, not a copy, so a date written through
     * either name is seen through both.
     */
    public long[] noteDates = entryTimes;
    public String[] entryNotes = new String[maxNotes], entryTypes = new String[maxNotes];

    public TextView nameText, dateRangeText, startDateText, endDateText, statusText;
    public WebView reportView, previewView;
    public LinearLayout commentLayout, entryTable;
    public ScrollView scrollView;
    /**
     * One calculator serves every student. Each report asks it again for the average and the
     * category totals with that student's key and the current range.
     */
    public GradeCalculator calculator = new GradeCalculator();
    /**
     * Formats every date on screen, in the report titles and in the PDFs as day, short month name
     * and four-digit year, in the device locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
    /**
     * Twelve attendance codes. Position j pairs with counts[j], with symbols[j + 1] and with
     * descriptions[j + 1] in buildReportHtml, so the order must match the stored symbol and text
     * lists.
     */
    public String[] attendanceKeys = new String[] {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};

    public String accountName;
    public Gmail gmailService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every stored value for classes, students, notes and report options lives in this one
        // private preferences file.
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        editor = prefsEditor;

        Bundle extras = getIntent().getExtras();
        // getExtras is not checked for null, so the caller must always supply these extras. scale
        // is the display density factor used to turn dp values into pixels.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        studentIndex = extras.getInt("currentStudent");
        studentKey = extras.getString("studentString");
        mode = extras.getString("mode");
        isClassView = extras.getBoolean("isClassView");

        // The theme is set before any view is created or setContentView is called, so every view
        // built below picks it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Only the two tablet device types may rotate; every other device type is held in
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Large tablets get 16dp text and all others 14dp. padding is 10dp in pixels; at a scale
        // of 2.0 it is 20.
        textSize = deviceType.equals("ltablet") ? 16 : 14;
        padding = (int) (10 * scale);
        classIndex = currentClass;
        // Example: year 2, term 1, class 3 gives 2 × 10000 + 1 × 100 + 3 = 20103. The packing
        // stays unique only while term and class stay below 100.
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;

        // The six section switches default to on when nothing has been stored. showOptionsDialog
        // shows them in the same order.
        includeHeader = prefs.getBoolean("reportIncludeHeader", true);
        includeAttendanceLegend = prefs.getBoolean("reportIncludeAttendanceLegend", true);
        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        includeAssignments = prefs.getBoolean("reportIncludeAssignments", true);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);
        includeStudentNotes = prefs.getBoolean("reportIncludeStudentNotes", true);

        LinearLayout activityLayout = new LinearLayout(this);
        activityLayout.setOrientation(LinearLayout.VERTICAL);
        activityLayout.setBackgroundColor(darkMode ? Color.BLACK : Color.WHITE);

        Toolbar tb = new Toolbar(this);
        setSupportActionBar(tb);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            tb.setBackgroundColor(Color.BLACK);
            tb.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow to match the toolbar text color of the chosen theme.
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            tb.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            tb.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.ProgressReport));
        activityLayout.addView(tb);

        LinearLayout mainLayout = Helpers.createReportLayout(this, LinearLayout.VERTICAL);
        mainLayout.setPadding(padding, padding, padding, padding);

        nameText = newText(textSize + 4, Typeface.BOLD);
        // From the class (seating chart) the teacher can move to another student of the class
        if (isClassView) {
            // Picking a name rebuilds studentKey from the parallel name arrays. loadReportData
            // then matches that key again to set studentIndex, and resetTable redraws everything.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first studentCount names are offered; copyOf drops the unused null
                    // slots of the 200-slot array.
                    String[] names = Arrays.copyOf(studentNames, studentCount);
                    new AlertDialog.Builder(ProgressReport.this).setTitle(getString(R.string.Students)).setItems(names, (dialog, which) -> {
                        studentKey = firstNames[which] + lastNames[which] + studentIds[which];
                        loadReportData();
                        resetTable();
                    }).create().show();
                }
            });
        }
        mainLayout.addView(nameText);

        dateRangeText = newText(textSize, Typeface.NORMAL);
        dateRangeText.setTextColor(ContextCompat.getColor(this, R.color.PColor));
        // Tapping the range title opens the same chooser as the menu item.
        dateRangeText.setOnClickListener(v -> showDateRangeDialog());
        mainLayout.addView(dateRangeText);

        previewView = new WebView(this);
        // File access lets the preview load Logo.png relative to the base URL from baseUrl().
        previewView.getSettings().setAllowFileAccess(true);
        mainLayout.addView(previewView);

        mainLayout.addView(newText(textSize + 2, Typeface.BOLD));
        ((TextView) mainLayout.getChildAt(mainLayout.getChildCount() - 1)).setText(getString(R.string.Comments));
        commentLayout = Helpers.createReportLayout(this, LinearLayout.VERTICAL);
        mainLayout.addView(commentLayout);

        final TextView notesHeader = newText(textSize + 2, Typeface.BOLD);
        notesHeader.setText(getString(R.string.StudentNotes));
        mainLayout.addView(notesHeader);
        Button addNoteButton = new Button(this);
        addNoteButton.setText(getString(R.string.AddNotes));
        addNoteButton.setOnClickListener(v -> {
            // Preset positive notes, stored with "*!" for commas and "|" for line breaks
            String[] presets = prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes)).split(",");
            ArrayList<String> choices = new ArrayList<>();
            for (int i = 1; i < presets.length - 1; i++) {
                if (!presets[i].equals("")) {
                    choices.add(presets[i].replace("*!", ",").replace("|", "\n"));
                }
            }
            String[] entries = choices.toArray(new String[0]);
            // The listener gets the same decoded array as the dialog, so the tapped position maps
            // to the text shown.
            new AlertDialog.Builder(ProgressReport.this).setTitle(getString(R.string.PositiveNote))
                    .setItems(entries, new ProgressReportItemListener(ProgressReport.this, entries)).create().show();
        });
        mainLayout.addView(addNoteButton);
        entryTable = Helpers.createReportLayout(this, LinearLayout.VERTICAL);
        mainLayout.addView(entryTable);

        Button allStudentsButton = new Button(this);
        allStudentsButton.setText(Helpers.appendProgressString(this, R.string.PDFReportsFor, new StringBuilder(), " " + getString(R.string.All) + " " + getString(R.string.Students)));
        // This listener handles the all-students PDF request; it gets only the activity.
        allStudentsButton.setOnClickListener(new ProgressReportDeleteListener(this));
        mainLayout.addView(allStudentsButton);

        scrollView = new ScrollView(this);
        scrollView.addView(mainLayout);
        activityLayout.addView(scrollView);

        // Off-screen page used to print the PDFs
        reportView = new WebView(this);
        // reportView is never added to the layout. The explicit 1000 × 1400 layout gives it a size
        // so it can render pages for printing while off screen.
        reportView.layout(0, 0, 1000, 1400);
        reportView.getSettings().setAllowFileAccess(true);
        reportView.getSettings().setLoadWithOverviewMode(true);
        reportView.getSettings().setUseWideViewPort(true);

        setContentView(activityLayout);

        // Data must be loaded before resetTable, which reads the arrays and the range fields
        // filled here.
        loadReportData();
        resetTable();

        if (mode.equals("Notes")) {
            // post delays the scroll until after layout; before that, notesHeader.getTop() would
            // still be 0.
            scrollView.post(() -> scrollView.scrollTo(0, notesHeader.getTop()));
        }
    }

    /**
     * Creates text views that share one look: size in dp, the given style, a grey that suits the
     * theme, and half the padding on each side.
     */
    public TextView newText(int size, int style) {
        TextView text = new TextView(this);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text.setTypeface(null, style);
        text.setTextColor(darkMode ? Color.rgb(220, 220, 220) : Color.rgb(60, 60, 60));
        text.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        return text;
    }

    /**
     * Reads the class, the student, the date range, the student's comments and notes.
     */
    public void loadReportData() {
        // Each stored list has a padding entry at each end, so real items sit at indices 1 to
        // length − 2. The bound checks below read an item only when that index is a real one, and
        // otherwise fall back to a default.
        String[] yearList = prefs.getString("yearNames", " ,Year 1,Year 2,Year 3, ").split(",");
        String[] termList = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        String[] classList = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int c = 0; c < 20; c++) {
            // Example: " ,Math,,Art, " splits into five parts. Class 0 becomes Math and class 2
            // becomes Art. Class 1 is empty, and for class 3 the index falls on the padding entry,
            // so both get "Period" followed by their number.
            classNames[c] = (c + 1 < classList.length - 1 && !classList[c + 1].equals("")) ? classList[c + 1].replace("*!", ",") : getString(R.string.Period) + " " + (c + 1);
        }
        // An empty or missing term name becomes "Term" plus its one-based number. A missing year
        // name becomes "".
        String termName = (currentTerm + 1 < termList.length - 1 && !termList[currentTerm + 1].equals("")) ? termList[currentTerm + 1].replace("*!", ",") : getString(R.string.Term) + " " + (currentTerm + 1);
        String yearName = currentYear + 1 < yearList.length - 1 ? yearList[currentYear + 1].replace("*!", ",") : "";

        // Roster: first, last, id, status; only active students get a report
        String[] roster = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        studentCount = 0;
        for (int s = 0; s < (roster.length - 2) / 4; s++) {
            // Students whose status is not "active" are skipped, so studentCount counts active
            // students only and the arrays stay packed with no gaps.
            if (roster[s * 4 + 4].equals("active")) {
                firstNames[studentCount] = roster[s * 4 + 1];
                lastNames[studentCount] = roster[s * 4 + 2];
                studentIds[studentCount] = roster[s * 4 + 3];
                studentNames[studentCount] = firstNames[studentCount] + " " + lastNames[studentCount];
                periodNames[studentCount] = classNames[classIndex];
                subjectNames[studentCount] = classNames[classIndex];
                termNames[studentCount] = termName;
                yearNames[studentCount] = yearName;
                // The first name, last name and id joined with no separator form the key used in
                // the notes, comment and attendance preference keys.
                if ((firstNames[studentCount] + lastNames[studentCount] + studentIds[studentCount]).equals(studentKey)) {
                    studentIndex = studentCount;
                }
                studentCount++;
            }
        }
        reportCount = studentCount;
        selectedIndex = studentIndex;
        // If no roster entry matched studentKey, studentIndex keeps its earlier value. The key is
        // then rebuilt from that index, when it is in range, so key and index stay in step.
        if (studentIndex < studentCount) {
            studentKey = firstNames[studentIndex] + lastNames[studentIndex] + studentIds[studentIndex];
        }

        // The range is the whole term unless a custom one was chosen
        dateRangeString = prefs.getString("dateRangeString", "Term");
        // With nothing stored, the custom range defaults to one month back from now through now.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        customStartDate = prefs.getLong("reportStartDate", month.getTimeInMillis());
        customEndDate = prefs.getLong("reportEndDate", System.currentTimeMillis());
        reportTitles[0] = termName;
        reportTitles[1] = dateFormat.format(new Date(customStartDate)) + " - " + dateFormat.format(new Date(customEndDate));
        // Only "Custom" uses the stored pair. The term choice uses 0 through Long.MAX_VALUE, so
        // every date falls inside the range and nothing is filtered out.
        if (dateRangeString.equals("Custom")) {
            currentIndex = 1;
            reportStartDate = customStartDate;
            reportEndDate = customEndDate;
        } else {
            currentIndex = 0;
            reportStartDate = 0;
            reportEndDate = Long.MAX_VALUE;
        }

        // The assignment count is the number of titles between the two padding entries.
        assignmentCount = prefs.getString("title" + classKey, " , ").split(",").length - 2;
        String[] savedComments = prefs.getString("assignmentCom" + classKey + studentKey, " , ").split(",");
        for (int i = 0; i < assignmentCount; i++) {
            // Assignments beyond the stored comment list get an empty comment, so every slot up to
            // assignmentCount holds a string.
            comments[i] = i + 1 < savedComments.length - 1 ? savedComments[i + 1] : "";
        }

        String[] notes = prefs.getString("sNotes" + classKey + studentKey, " , ").split(",");
        // Notes are stored as three values each (time, text, type), so a list of n notes has 3n +
        // 2 parts. The time must parse as a long.
        entryCount = (notes.length - 2) / 3;
        for (int i = 0; i < entryCount; i++) {
            entryTimes[i] = Long.parseLong(notes[i * 3 + 1]);
            entryNotes[i] = notes[i * 3 + 2];
            entryTypes[i] = notes[i * 3 + 3];
        }
    }

    /**
     * Redraws the whole screen for the current student.
     */
    public void resetTable() {
        // When the roster is empty or the index points past it, the name line shows the no-student
        // message instead.
        nameText.setText(studentIndex < studentCount ? studentNames[studentIndex] + " - " + classNames[classIndex] : getString(R.string.NoStudentAvailable));
        dateRangeText.setText(reportTitles[currentIndex]);

        commentLayout.removeAllViews();
        // Titles are read again here. Index i + 1 relies on assignmentCount having been computed
        // from this same key in loadReportData.
        String[] titles = prefs.getString("title" + classKey, " , ").split(",");
        for (int i = 0; i < assignmentCount; i++) {
            final int index = i;
            TextView titleView = newText(textSize, Typeface.NORMAL);
            titleView.setText(titles[i + 1].replace("*!", ","));
            commentLayout.addView(titleView);
            commentButtons[i] = newText(textSize, Typeface.NORMAL);
            commentButtons[i].setPadding(padding * 2, 0, padding, padding);
            // An empty comment shows a grey italic prompt instead of text.
            if (comments[i].equals("")) {
                commentButtons[i].setText(getString(R.string.AddComments));
                commentButtons[i].setTypeface(null, Typeface.ITALIC);
                commentButtons[i].setTextColor(Color.rgb(180, 180, 180));
            } else {
                commentButtons[i].setText(comments[i].replace("*!", ","));
            }
            // index is a final copy of i, so each button edits its own comment when the listener
            // runs later.
            commentButtons[i].setOnClickListener(v -> {
                EditText commentText = new EditText(ProgressReport.this);
                commentText.setText(comments[index].replace("*!", ","));
                new AlertDialog.Builder(ProgressReport.this).setTitle(titles[index + 1].replace("*!", ",")).setView(commentText)
                        .setPositiveButton(getString(R.string.Save), new ProgressCommentSaveListener(ProgressReport.this, commentText, index))
                        .setNegativeButton(getString(R.string.Cancel), new ProgressReportKeyboardHideListener(ProgressReport.this, commentText))
                        .create().show();
            });
            commentLayout.addView(commentButtons[i]);
        }
        // Rebuilding the notes and the HTML preview here keeps the whole screen in step after any
        // reload.
        buildEntryTable();
        updateReportView();
    }

    /**
     * Lists the student's notes; tapping a date changes it.
     */
    public void buildEntryTable() {
        entryTable.removeAllViews();
        // With no notes, a single italic message takes the place of the list.
        if (entryCount == 0) {
            TextView empty = newText(textSize, Typeface.ITALIC);
            empty.setText(getString(R.string.NoStudentNotesAvailable));
            entryTable.addView(empty);
        }
        for (int i = 0; i < entryCount; i++) {
            final int index = i;
            TextView dateView = newText(textSize, Typeface.BOLD);
            dateView.setText(dateFormat.format(new Date(entryTimes[i])) + "  " + noteType(entryTypes[i]));
            // Storing the mode and the note index before opening the picker tells the date
            // handling which note the picked date belongs to.
            dateView.setOnClickListener(v -> {
                dateMode = "notes";
                currentNoteIndex = index;
                showDatePicker(entryTimes[index]);
            });
            entryTable.addView(dateView);
            TextView noteView = newText(textSize, Typeface.NORMAL);
            noteView.setText(entryNotes[i].replace("*!", ",").replace("|", "\n"));
            entryTable.addView(noteView);
        }
    }

    /**
     * "P" and "N" get their own labels; every other value, including "", is shown as neutral.
     */
    public String noteType(String type) {
        if (type.equals("P")) {
            return getString(R.string.Positive);
        } else if (type.equals("N")) {
            return getString(R.string.NeedsImprovement);
        }
        return getString(R.string.Neutral);
    }

    /**
     * Saves the notes in the stored layout " ,time,text,type,...,time,text,type, ".
     */
    public void saveEntries() {
        // Writes the same padded layout that loadReportData reads. Example: one note with time
        // 123, text Good and type P gives " ,123,Good,P, ".
        StringBuilder notesOut = new StringBuilder(" ,");
        for (int i = 0; i < entryCount; i++) {
            notesOut.append(entryTimes[i]).append(",").append(entryNotes[i]).append(",").append(entryTypes[i]).append(",");
        }
        notesOut.append(" ");
        prefsEditor.putString("sNotes" + classKey + studentKey, notesOut.toString());
        // commit writes synchronously, so the preview built next and any later reload see the new
        // notes.
        prefsEditor.commit();
        updateReportView();
    }

    public void saveNotes() {
        saveEntries();
    }

    public void refreshNotes() {
        buildEntryTable();
    }

    public void updateReportView() {
        // The base URL lets relative paths such as Logo.png resolve inside the app's external
        // files folder.
        previewView.loadDataWithBaseURL(baseUrl(), buildReportHtml(studentIndex), "text/html", "utf-8", null);
    }

    public String baseUrl() {
        return "file://" + getExternalFilesDir(null) + "/";
    }

    /**
     * The report of student a of the class over the chosen date range.
     */
    public String buildReportHtml(int a) {
        // Builds the report from scratch for student a, so it can be called for any index, not
        // only the student on screen.
        StringBuilder html = new StringBuilder("<html><body style='margin:20;font-family:sans-serif;'>");
        if (a >= studentCount) {
            return html.append(getString(R.string.NoStudentAvailable)).append("</body></html>").toString();
        }
        // The key of student a, not studentKey, is used for every lookup, so reports for other
        // students of the class come out right.
        String key = firstNames[a] + lastNames[a] + studentIds[a];
        boolean inRange;

        if (includeHeader) {
            String headerText = prefs.getString("pdfHeaderText", "");
            html.append("<TABLE BORDER=\"0\"><TR>");
            // The logo cell is added only when Logo.png exists in the external files folder.
            if (new File(getExternalFilesDir(null) + "/Logo.png").exists()) {
                html.append("<TD><img src=\"Logo.png\" height=\"50\"></TD>");
            }
            // In the stored header text, "#!" separates lines and "*!" stands in for a comma.
            html.append("<TD><I>").append(headerText.replace("#!", "<BR>").replace("*!", ",")).append("</I></TD></TR></TABLE><BR>");
        }
        html.append("<H2>").append(studentNames[a]).append("</H2>");
        html.append(periodNames[a]).append(" - ").append(termNames[a]).append(" - ").append(yearNames[a]).append("<BR>");
        // currentIndex selects the title: 0 for the term, 1 for the custom range.
        html.append(getString(R.string.ProgressReport)).append(": ").append(reportTitles[currentIndex]).append("<BR><BR>");

        float average = calculator.computeAverage(this, key, classKey, reportStartDate, reportEndDate);
        html.append("<B>").append(getString(R.string.Grade)).append(": ");
        // A returned average of -1 means no grade could be computed and prints N/A; any other
        // value prints with its letter grade.
        if (average == -1) {
            html.append("N/A");
        } else {
            html.append(calculator.formatDecimal((double) average)).append("% ").append(calculator.letterGrade(this, average, classKey));
        }
        html.append("</B><BR><BR>");

        if (calculator.categoriesEnabled) {
            float[] totals = calculator.categoryTotals(this, classKey, key, reportStartDate, reportEndDate);
            html.append("<TABLE BORDER=\"0\" CELLPADDING=\"4\">");
            for (int c = 0; c < calculator.categoryCount; c++) {
                html.append("<TR><TD>").append(calculator.categoryNames[c].replace("*!", ",")).append(" (").append(calculator.categoryWeights[c]).append("%)</TD><TD>");
                // totals holds two values per category, earned at 2c and possible at 2c + 1.
                // Example: 45 of 50 gives 90%. Categories with no possible points print N/A and
                // get no bar.
                if (totals[c * 2 + 1] > 0) {
                    double percent = totals[c * 2] * 100.0 / totals[c * 2 + 1];
                    html.append(calculator.formatDecimal(percent)).append("%</TD>");
                    if (includeCharts) {
                        // The bar is 2 px per percent, capped at 200 px: 90% gives 180 px, and
                        // 120% gives 200 px.
                        html.append("<TD><div style='background:#3D8E25;height:12px;width:").append((int) Math.min(percent * 2, 200)).append("px;'></div></TD>");
                    }
                } else {
                    html.append("N/A</TD>");
                }
                html.append("</TR>");
            }
            html.append("</TABLE><BR>");
        }

        if (includeAssignments) {
            String[] studentComments = prefs.getString("assignmentCom" + classKey + key, " , ").split(",");
            html.append("<B>").append(getString(R.string.Assignments)).append("</B><BR><TABLE BORDER=\"1\" CELLPADDING=\"4\" style='border-collapse:collapse;'>");
            int shown = 0;
            for (int gr = 0; gr < calculator.assignmentCount; gr++) {
                // Only assignments dated inside the range, both ends included, get a row. shown
                // counts them so an empty table can be explained below.
                if (calculator.assignmentDates[gr] >= reportStartDate && calculator.assignmentDates[gr] <= reportEndDate) {
                    html.append("<TR><TD>").append(dateFormat.format(new Date(calculator.assignmentDates[gr]))).append("</TD><TD>")
                            .append(calculator.assignmentNames[gr].replace("*!", ",")).append("</TD><TD>")
                            .append(calculator.displayScore(this, calculator.assignmentScores[gr], classKey)).append(" / ")
                            .append(calculator.formatDecimal((double) calculator.assignmentPoints[gr])).append("</TD>");
                    if (includeComments) {
                        // The comment column comes from student a's stored comments, decoded;
                        // assignments past the end of that list get an empty cell.
                        html.append("<TD>").append(gr + 1 < studentComments.length - 1 ? studentComments[gr + 1].replace("*!", ",") : "").append("</TD>");
                    }
                    html.append("</TR>");
                    shown++;
                }
            }
            html.append("</TABLE>");
            if (shown == 0) {
                html.append(getString(R.string.NoAssignmentsInDateRange));
            }
            html.append("<BR>");
        }

        String[] symbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        if (includeAttendance) {
            String[] days = prefs.getString("date" + classKey, " , ").split(",");
            String[] marks = prefs.getString("attendance" + classKey + key, " , ").split(",");
            int[] counts = new int[12];
            // Dates and marks are walked in step from index 1 and stop at the last real item of
            // the shorter list.
            for (int d = 1; d < days.length - 1 && d < marks.length - 1; d++) {
                // A date containing "." is stored in seconds
                long day = days[d].contains(".") ? (long) (Double.parseDouble(days[d]) * 1000.0) : Long.parseLong(days[d].trim());
                inRange = day >= reportStartDate && day <= reportEndDate;
                for (int j = 0; j < 12; j++) {
                    // Each in-range day adds one to the count of the code that equals its mark
                    // exactly; a mark matching none of the twelve codes is not counted.
                    if (inRange && marks[d].equals(attendanceKeys[j])) {
                        counts[j]++;
                    }
                }
            }
            html.append("<B>").append(getString(R.string.Attendance)).append("</B><BR><TABLE BORDER=\"1\" CELLPADDING=\"4\" style='border-collapse:collapse;'><TR>");
            for (int j = 0; j < 12; j++) {
                // The symbol list is padded like the other stored lists, so code j has its symbol
                // at j + 1.
                html.append("<TD>").append(symbols[j + 1]).append("</TD>");
            }
            html.append("</TR><TR>");
            for (int j = 0; j < 12; j++) {
                html.append("<TD>").append(counts[j]).append("</TD>");
            }
            html.append("</TR></TABLE><BR>");
        }
        if (includeAttendanceLegend) {
            String[] descriptions = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
            for (int j = 0; j < 12; j++) {
                // Each code is followed by a comma except the twelfth, which ends the legend with
                // two line breaks.
                html.append(symbols[j + 1]).append(" = ").append(descriptions[j + 1]).append(j < 11 ? ", " : "<BR><BR>");
            }
        }

        if (includeStudentNotes && includeNotes) {
            // Notes are read straight from preferences for student a, not from the entry arrays,
            // which hold only the student on screen.
            String[] notes = prefs.getString("sNotes" + classKey + key, " , ").split(",");
            html.append("<B>").append(getString(R.string.StudentNotes)).append("</B><BR>");
            for (int n = 0; n < (notes.length - 2) / 3; n++) {
                long time = Long.parseLong(notes[n * 3 + 1]);
                if (time >= reportStartDate && time <= reportEndDate) {
                    html.append(dateFormat.format(new Date(time))).append(" (").append(noteType(notes[n * 3 + 3])).append("): ")
                            .append(notes[n * 3 + 2].replace("*!", ",").replace("|", "<BR>")).append("<BR>");
                }
            }
        }
        return html.append("</body></html>").toString();
    }

    /**
     * One page of the class's progress: each student's grade and category averages, 25 students a page.
     */
    public String buildClassHtml(int page) {
        // The heading uses the selected student's subject, term and year; loadReportData gives
        // every active student the same values.
        StringBuilder html = new StringBuilder("<html><body style='margin:20;font-family:sans-serif;'>");
        html.append("<H2>").append(subjectNames[selectedIndex]).append(" - ").append(termNames[selectedIndex]).append(" - ").append(yearNames[selectedIndex]).append("</H2>");
        html.append(getString(R.string.ClassAverages)).append(": ").append(reportTitles[currentIndex]).append("<BR><BR>");
        html.append("<TABLE BORDER=\"1\" CELLPADDING=\"4\" style='border-collapse:collapse;'>");
        // Each page holds 25 students: page 0 covers indices 0–24 and page 1 covers 25–49, ending
        // early at studentCount.
        for (int a = page * 25; a < studentCount && a < page * 25 + 25; a++) {
            String key = firstNames[a] + lastNames[a] + studentIds[a];
            float average = calculator.computeAverage(this, key, classKey, reportStartDate, reportEndDate);
            html.append("<TR><TD>").append(studentNames[a]).append("</TD><TD>")
                    .append(average == -1 ? "N/A" : calculator.formatDecimal((double) average) + "% " + calculator.letterGrade(this, average, classKey)).append("</TD>");
            if (calculator.categoriesEnabled) {
                float[] totals = calculator.categoryTotals(this, classKey, key, reportStartDate, reportEndDate);
                for (int c = 0; c < calculator.categoryCount; c++) {
                    html.append("<TD>").append(calculator.categoryNames[c].replace("*!", ",")).append(": ")
                            .append(totals[c * 2 + 1] > 0 ? calculator.formatDecimal(totals[c * 2] * 100.0 / totals[c * 2 + 1]) + "%" : "N/A").append("</TD>");
                }
            }
            html.append("</TR>");
        }
        return html.append("</TABLE></body></html>").toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 1 to 6 are the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.SelectDateRange));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.ReportOptions));
        menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.ViewPDF));
        menu.add(Menu.NONE, 4, Menu.NONE, getString(R.string.Email));
        menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.EmailAllReports));
        menu.add(Menu.NONE, 6, Menu.NONE, getString(R.string.ClassAverages));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
            case 1:
                showDateRangeDialog();
                return true;
            case 2:
                showOptionsDialog();
                return true;
            case 3:
                saveStudentPdf(studentIndex, "view");
                return true;
            case 4:
                saveStudentPdf(studentIndex, "email");
                return true;
            case 5:
                showEmailAllDialog();
                return true;
            case 6:
                // The class's progress, viewed or sent on
                String[] actions = new String[]{getString(R.string.ViewPDF), getString(R.string.Send)};
                new AlertDialog.Builder(this).setTitle(getString(R.string.ClassAverages)).setItems(actions, (dialog, which) -> {
                    // The page count is studentCount / 25 rounded up, with a minimum of one: 60
                    // students give (60 + 24) / 25 = 3, and 0 students still give one page.
                    totalReports = Math.max(1, (studentCount + 24) / 25);
                    // Rendering always starts at page 0; choice 0 views the file and choice 1
                    // shares it.
                    renderReport(which == 0 ? "view" : "share", 0);
                }).create().show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDateRangeDialog() {
        String[] choices = new String[]{getString(R.string.Term) + ": " + reportTitles[0], getString(R.string.SpecificDateRange)};
        new AlertDialog.Builder(this).setTitle(getString(R.string.SelectDateRange)).setItems(choices, (dialog, which) -> {
            // Choosing the term saves that choice and reloads, so loadReportData resets the range
            // to 0 through Long.MAX_VALUE.
            if (which == 0) {
                dateRangeString = "Term";
                prefsEditor.putString("dateRangeString", dateRangeString);
                prefsEditor.commit();
                loadReportData();
                resetTable();
            } else {
                showCustomRangeDialog();
            }
        }).create().show();
    }

    public void showCustomRangeDialog() {
        LinearLayout rangeLayout = Helpers.createReportLayout(this, LinearLayout.VERTICAL);
        rangeLayout.setPadding(padding * 2, padding, padding * 2, padding);
        startDateText = newText(textSize + 2, Typeface.NORMAL);
        // The dialog starts from the stored custom dates, not from the range now in use.
        startDateText.setText(dateFormat.format(new Date(customStartDate)));
        startDateText.setOnClickListener(v -> {
            dateMode = "startDate";
            showDatePicker(customStartDate);
        });
        endDateText = newText(textSize + 2, Typeface.NORMAL);
        endDateText.setText(dateFormat.format(new Date(customEndDate)));
        endDateText.setOnClickListener(v -> {
            dateMode = "endDate";
            showDatePicker(customEndDate);
        });
        rangeLayout.addView(newText(textSize, Typeface.BOLD));
        ((TextView) rangeLayout.getChildAt(0)).setText(getString(R.string.StartDate));
        rangeLayout.addView(startDateText);
        rangeLayout.addView(newText(textSize, Typeface.BOLD));
        ((TextView) rangeLayout.getChildAt(2)).setText(getString(R.string.EndDate));
        rangeLayout.addView(endDateText);
        new AlertDialog.Builder(this).setTitle(getString(R.string.SpecificDateRange)).setView(rangeLayout)
                .setPositiveButton(getString(R.string.OK), new ProgressReportCustomRangeListener(this, dateFormat))
                .setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpClickListener(this))
                .create().show();
    }

    public void showDatePicker(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The picker reads its starting date from static fields, so they must be set before show.
        // Calendar.MONTH is zero-based, so March is 2.
        ProgressReportDatePickerFragment.year = calendar.get(Calendar.YEAR);
        ProgressReportDatePickerFragment.month = calendar.get(Calendar.MONTH);
        ProgressReportDatePickerFragment.day = calendar.get(Calendar.DAY_OF_MONTH);
        ProgressReportDatePickerFragment.pickerTarget = new DatePickedHandler(this);
        // The framework FragmentManager is used here, not the support one.
        new ProgressReportDatePickerFragment().show(getFragmentManager(), "datePicker");
    }

    public void showOptionsDialog() {
        LinearLayout optionsLayout = Helpers.createReportLayout(this, LinearLayout.VERTICAL);
        optionsLayout.setPadding(padding * 2, padding, padding * 2, padding);
        // Same order as ReportOptionsListener reads them
        int[] labels = new int[]{R.string.PDFHeader, R.string.AttendanceLegend, R.string.Attendance, R.string.Assignments, R.string.Chart, R.string.StudentNotes};
        boolean[] values = new boolean[]{includeHeader, includeAttendanceLegend, includeAttendance, includeAssignments, includeCharts, includeStudentNotes};
        CheckBox[] boxes = new CheckBox[6];
        for (int i = 0; i < 6; i++) {
            boxes[i] = new CheckBox(this);
            boxes[i].setText(getString(labels[i]));
            boxes[i].setChecked(values[i]);
            optionsLayout.addView(boxes[i]);
        }
        TextView headerSettings = newText(textSize, Typeface.NORMAL);
        headerSettings.setText(getString(R.string.PDFHeaderTitle));
        headerSettings.setTextColor(ContextCompat.getColor(this, R.color.PColor));
        headerSettings.setOnClickListener(new PdfHeaderSettingsClickListener(this));
        optionsLayout.addView(headerSettings);
        new AlertDialog.Builder(this).setTitle(getString(R.string.ReportOptions)).setView(optionsLayout)
                .setPositiveButton(getString(R.string.OK), new ReportOptionsListener(this, boxes))
                .setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpListener(this))
                .create().show();
    }

    /**
     * Emailing all reports goes through the Gmail account linked in the bulk email options.
     */
    public void showEmailAllDialog() {
        // Without a stored Gmail account, bulk email cannot run; the dialog offers to open the
        // email options and the method stops.
        accountName = prefs.getString("GmailAccountName", null);
        if (accountName == null) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.BulkEmailDisabled)).setMessage(getString(R.string.SetupBulkEmail))
                    .setPositiveButton(getString(R.string.EmailOptions), new OpenEmailOptionsListener(this))
                    .setNegativeButton(getString(R.string.Cancel), new NoOpProgressReportListener(this))
                    .create().show();
            return;
        }
        // The credential asks only for the Gmail send scope, and ExponentialBackOff retries failed
        // token requests with growing delays.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(GmailScopes.GMAIL_SEND)).setBackOff(new ExponentialBackOff());
        credential.setSelectedAccountName(accountName);
        // The root URL can be overridden by the "cloud.rootUrl" system property; otherwise Gmail's
        // default is used.
        gmailService = new Gmail.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), credential).setApplicationName(getString(R.string.app_name)).setRootUrl(System.getProperty("cloud.rootUrl", Gmail.DEFAULT_ROOT_URL)).build();

        // The check listener and the send listener share this array, so boxes toggled in the
        // dialog are what the send listener receives.
        boolean[] flags = new boolean[]{includeCharts, includeComments, includeNotes};
        new AlertDialog.Builder(this).setTitle(getString(R.string.EmailAllReports))
                .setMultiChoiceItems(new String[]{getString(R.string.Chart), getString(R.string.Comments), getString(R.string.StudentNotes)}, flags, new ProgressReportCheckListener(this, flags))
                .setPositiveButton(getString(R.string.Send), new EmailAllReportsListener(this, flags))
                .setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpListener(this))
                .create().show();
    }

    /**
     * The parents' email addresses of student a (profile fields 18 and 24).
     */
    public ArrayList<String> parentEmails(int a) {
        // The profile is a stored comma list keyed by year and student key. Fields 18 and 24 are
        // taken only when present and containing "@", so the list may hold zero, one or two
        // addresses.
        String[] profile = prefs.getString("year" + currentYear + firstNames[a] + lastNames[a] + studentIds[a], " , ").split(",");
        ArrayList<String> emails = new ArrayList<>();
        for (int field : new int[]{18, 24}) {
            if (field < profile.length && profile[field].contains("@")) {
                emails.add(profile[field].trim());
            }
        }
        return emails;
    }

    public String reportPath(int a) {
        // Each part has the characters \ / ? : " * > < | replaced by "-" so it is valid in a file
        // name. Example: a period named "Math 1/2" becomes "Math 1-2".
        return "/PDF/ProgressReports/" + periodNames[a].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + termNames[a].replaceAll("[\\\\/?:\"*><|]", "-")
                + "_" + studentNames[a].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + reportTitles[currentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Progress_Report.pdf";
    }

    /**
     * Prints student a's report to its PDF, then views it, offers it by email, or (emailing all)
     * sends it and goes on to the next student.
     */
    public void saveStudentPdf(final int a, final String action) {
        // Any index at or past studentCount does nothing; this is what ends the email-all chain
        // after the last student.
        if (a >= studentCount) {
            return;
        }
        final String relPath = reportPath(a);
        final File pdfFile = new File(getExternalFilesDir(null) + relPath);
        reportView.loadDataWithBaseURL(baseUrl(), buildReportHtml(a), "text/html", "utf-8", null);
        reportView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // The listener can fire before the page is done. It waits for full progress and a
                // non-zero content height, then removes itself so the page is printed only once.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    view.setPictureListener(null);
                    android.print.PdfPrint.print(ProgressReport.this, reportView, getExternalFilesDir(null), relPath, false, new PdfSaveCallback() {
                        @Override
                        public void onReady(String file) {
                            // The file is shared through the app's FileProvider authority, the
                            // package name plus ".provider".
                            Uri reportUri = FileProvider.getUriForFile(ProgressReport.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                            if (action.equals("view")) {
                                checkPdfViewers();
                                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                                openIntent.setDataAndType(reportUri, "application/pdf");
                                // Adobe Reader is tried first and then Google's viewer. If neither
                                // is installed, no package is set and the system picks any PDF
                                // app; when none exists, a toast is shown.
                                if (useAdobeReader) {
                                    openIntent.setPackage("com.adobe.reader");
                                } else if (googlePdfViewerInstalled) {
                                    openIntent.setPackage("com.google.android.apps.pdfviewer");
                                }
                                openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(openIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(ProgressReport.this, "No PDF reader available.", Toast.LENGTH_LONG).show();
                                }
                            } else if (action.equals("email")) {
                                showEmailDialog(a, reportUri);
                            } else {
                                // Any action other than "view" or "email" means the email-all
                                // chain.
                                sendReport(a, pdfFile);
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Lets the teacher choose which parents get student a's report.
     */
    public void showEmailDialog(int a, Uri reportUri) {
        // studentIndex is set to a, so the email listener works on the student whose PDF was just
        // made.
        studentIndex = a;
        ArrayList<String> emails = parentEmails(a);
        String[] addresses = emails.toArray(new String[0]);
        boolean[] selected = new boolean[addresses.length];
        // Every parent address starts checked; the check listener and the email listener share the
        // selected array.
        Arrays.fill(selected, true);
        new AlertDialog.Builder(this).setTitle(getString(R.string.SelectRecipients))
                .setMultiChoiceItems(addresses, selected, new ProgressReportCheckListener(this, selected))
                .setPositiveButton(getString(R.string.Email), new EmailProgressReportListener(this, selected, addresses, reportUri))
                .setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpListener(this))
                .create().show();
    }

    /**
     * Sends student a's report to the parents through Gmail, then prints the next student's.
     */
    public void sendReport(final int a, final File pdfFile) {
        final ArrayList<String> emails = parentEmails(a);
        final String subject = classNames[classIndex] + " " + getString(R.string.ProgressReport);
        final String body = getString(R.string.PleaseFindProgressReportFor) + " " + studentNames[a];
        final String[] sendError = new String[1];
        // The Gmail request is network work, so it runs on its own thread; the UI is touched again
        // only inside runOnUiThread.
        new Thread(() -> {
            try {
                // A student with no parent address sends nothing, but the chain still moves on to
                // the next student below.
                if (!emails.isEmpty()) {
                    // The first address goes into createMimeMessage and the rest are added as TO
                    // recipients. The body is a multipart of the text and the PDF.
                    MimeMessage email = SettingsBulkEmailOptions.createMimeMessage(emails.get(0), accountName, subject, body);
                    for (int i = 1; i < emails.size(); i++) {
                        email.addRecipient(Message.RecipientType.TO, new InternetAddress(emails.get(i)));
                    }
                    MimeBodyPart textPart = new MimeBodyPart();
                    textPart.setText(body);
                    MimeBodyPart pdfPart = new MimeBodyPart();
                    pdfPart.attachFile(pdfFile);
                    MimeMultipart content = new MimeMultipart();
                    content.addBodyPart(textPart);
                    content.addBodyPart(pdfPart);
                    email.setContent(content);
                    gmailService.users().messages().send("me", SettingsBulkEmailOptions.toGmailMessage(email)).execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The error is kept in a one-element array so the UI-thread block below can read
                // it and show it.
                sendError[0] = e.toString();
            }
            runOnUiThread(() -> {
                if (sendError[0] != null) {
                    showAlert(getString(R.string.EmailAllReports), studentNames[a] + ": " + sendError[0]);
                }
                // Progress reads like "3 / 20 Name" before the next student's PDF is started, so
                // an error for one student does not stop the rest.
                statusText.setText((a + 1) + " / " + reportCount + "  " + studentNames[a]);
                saveStudentPdf(a + 1, "emailAll");
            });
        }).start();
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.Dismiss), new ProgressReportDismissListener(this))
                .create().show();
    }

    /**
     * Starts the PDF of all students' reports at the given student.
     */
    public void generatePdf(int start) {
        // the merged file goes there
        new File(getExternalFilesDir(null) + "/PDF/ProgressReports").mkdirs();
        // studentReports is set to the number of active students before the first page is
        // rendered.
        studentReports = studentCount;
        renderPage(start);
    }

    public void renderPage(int page) {
        // The page number is passed to buildReportHtml as a student index, so each page is one
        // student's report; the picture listener receives the same number.
        reportView.loadDataWithBaseURL(baseUrl(), buildReportHtml(page), "text/html", "utf-8", null);
        reportView.setPictureListener(new ProgressReportPictureListener(this, page));
    }

    public void renderReport(String action, int page) {
        // Same pattern for the class summary: page is the 25-student page, and action decides view
        // or share once the page is printed.
        reportView.loadDataWithBaseURL(baseUrl(), buildClassHtml(page), "text/html", "utf-8", null);
        reportView.setPictureListener(new ClassProgressPictureListener(this, page, action));
    }

    public void shareReport(Uri reportUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, classNames[classIndex] + " " + getString(R.string.ProgressReport));
        shareIntent.putExtra(Intent.EXTRA_STREAM, reportUri);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read grant lets the chosen app open the PDF through its content URI.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.Send)));
    }

    public void checkPdfViewers() {
        // Both flags are cleared first; getApplicationInfo throws NameNotFoundException for a
        // package that is not installed, so each flag is set only when its lookup succeeds.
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

    public static void mergePdfs(ArrayList<InputStream> pdfStreams, OutputStream output) throws DocumentException, IOException {
        // The merge is done by PDFTextReports.mergePdfs, which receives the streams and the output
        // unchanged.
        PDFTextReports.mergePdfs(pdfStreams, output);
    }
}
