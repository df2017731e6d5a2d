/*
 * The launcher and main grade-book screen, built entirely in code. onCreate reads the year, term
 * and class last used from the "UserDB" preferences, loads the names of the years, terms and
 * classes, and then the current class: its roster, assignments with every student's scores, and
 * its attendance days with every student's marks. The screen shows a header with the year, term
 * and class (each opens a chooser), and a grid with one row per student and one column per
 * assignment and per attendance day. The options menu opens the other screens with the extras
 * each of them reads. The dialog listeners in app.dialogs work directly on the public fields
 * below; several of them were written against other names for the same thing, so those names
 * are kept as second references to one object.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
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

import app.dialogs.AssignmentDeleteListener;
import app.dialogs.AttendanceMenuListener;
import app.dialogs.BackupWriter;
import app.dialogs.ChartDateHelper;
import app.dialogs.ClassDataSaveListener;
import app.dialogs.AttendanceDatePickerFragment;
import app.dialogs.DisplayOptionsOpenListener;
import app.dialogs.GradeCalculator;
import app.dialogs.ImportScoresClickListener;
import app.dialogs.NoOpDialogListener;
import app.dialogs.OpenCloudAccountListener;
import app.dialogs.OpenTermNamesListener;
import app.dialogs.ProTermChoiceListener;
import app.dialogs.RateAppClickListener;
import app.dialogs.RateAppListener;
import app.dialogs.AttendanceCodeMenuListener;
import app.dialogs.StudentListLauncher;
import app.dialogs.SwitchMarkingPeriodListener;
import app.dialogs.TeacherAideNoOpClickListener;
import app.dialogs.TeacherAideNoOpListener;
import app.dialogs.TtsMarketClickListener;
import app.dialogs.YearOneClickListener;
import app.dialogs.YearResetClickListener;
import app.dialogs.YearZeroClickListener;

/**
 * Holds all the loaded state of one class in public arrays and counts. The app.dialogs listeners
 * read and change these directly, then call one of the load, save or refresh methods here. Most of
 * those methods end in buildTable or refreshHeaders, so the screen always shows what the arrays
 * hold.
 */
public class TeacherAidePro extends AppCompatActivity {

    /**
     * Sizes of the fixed arrays below. Every loaded count of students, assignments and attendance
     * days must stay at or under these limits, because the loaders index the arrays up to the
     * count.
     */
    public static final int maxStudents = 200, maxAssignments = 200, maxDates = 400;

    // One "UserDB" file and one editor, under every name the listeners use
    public SharedPreferences prefs, preferences;
    /**
     * Both editor names refer to the single editor created in onCreate, so changes staged through
     * one name are written by a commit through the other.
     */
    public SharedPreferences.Editor editor, prefsEditor;

    /**
     * Display density. Sizes in dp are multiplied by it, so an 80 dp cell becomes 160 px at
     * density 2.
     */
    public float scale;
    /**
     * One of "ltablet", "mtablet", "stablet" or "phone", chosen from the smallest screen width,
     * and passed to every screen in screenIntent.
     */
    public String deviceType;
    public String market;
    public boolean darkMode;
    public int paddingUnit;
    /**
     * Each pair is set together in loadSettings, so both names always hold the same value.
     */
    public boolean subscribed, hasSubscription, proUnlocked, hasProUnlock;
    public boolean smsAvailable, bulkEmailEnabled, hasAdobeReader, hasGoogleViewer;

    // Year index 0..2, term 0..5 and class 0..19; classKey = year*10000 + term*100 + class
    public int currentYear, currentTerm, currentClass, classKey;
    /**
     * termCount and classCount limit how many term and class rows the choosers show. Listeners set
     * selectedTerm and selectedEntry before loadTerm and onEntrySelected read them.
     */
    public int termCount, selectedTerm, classCount, selectedEntry;
    /**
     * Three years, six terms and twenty classes, which are the index ranges that classKey
     * combines.
     */
    public String[] yearNames = new String[3], termNames = new String[6], classNames = new String[20];

    // Roster of the current class; studentData is the status field ("active"/"inactive")
    public int studentCount;
    /**
     * Each second name is the same array object as the first, not a copy, so a write through
     * either name shows through both.
     */
    public String[] firstNames = new String[maxStudents], studentFirstNames = firstNames;
    public String[] lastNames = new String[maxStudents], studentLastNames = lastNames;
    public String[] studentIds = new String[maxStudents];
    /**
     * Index s of every roster array belongs to student s, in the order the roster is stored.
     */
    public String[] studentData = new String[maxStudents], studentStatus = studentData;

    // Assignments of the current class and every student's score and comment for each
    public int assignmentCount, currentAssignment = -1;
    /**
     * Parallel arrays indexed by assignment column, 0 to assignmentCount-1, in stored order.
     * Titles keep "*!" in place of commas and are converted only when shown.
     */
    public String[] assignmentTitles = new String[maxAssignments], assignmentDescriptions = new String[maxAssignments];
    public String[] assignmentCategories = new String[maxAssignments], assignmentClassroomIds = new String[maxAssignments];
    public long[] assignmentDates = new long[maxAssignments];
    public int[] assignmentMaxPoints = new int[maxAssignments], maxPoints = assignmentMaxPoints;
    /**
     * Indexed [student][assignment]. Scores stay as stored text, so a non-numeric entry survives a
     * load and save unchanged.
     */
    public String[][] assignmentScores = new String[maxStudents][maxAssignments], scores = assignmentScores;
    public String[][] assignmentComments = new String[maxStudents][maxAssignments];
    public boolean showAllColumns = true;

    // Attendance days of the current class and every student's mark and comment for each day
    public int dateCount, dateIndex, messageDateIndex, defaultCodeIndex;
    public boolean addingDate;
    /**
     * All three names share one array of day times in milliseconds, indexed by attendance column.
     */
    public long[] attendanceDates = new long[maxDates], dateMillis = attendanceDates, columnDates = attendanceDates;
    public String[] classNotes = new String[maxDates];
    /**
     * Holds the codes from attendanceCodes, not the display symbols, indexed [student][day]. The
     * value is "" where no mark is stored.
     */
    public String[][] attendanceMarks = new String[maxStudents][maxDates], attendance = attendanceMarks, cellValues = attendanceMarks;
    public String[][] attendanceComments = new String[maxStudents][maxDates];
    /**
     * Index i ties a code to attendanceSymbols[i] and attendanceColors[i]. Stored marks use the
     * code; cells and reports show the symbol and colour at the same index.
     */
    public String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] attendanceSymbols = new String[12];
    public int[] attendanceColors = new int[12];
    public String cellType = "colors";
    /**
     * The day the date picker opens on; the "+" column resets it to now before a day is added.
     */
    public Calendar calendar = Calendar.getInstance();

    // Attendance report over several classes: one page per period, merged by AttendancePdfListener
    public int periodCount;
    /**
     * periodNames[i] and periodClasses[i] describe report page i. attendanceDateIndexes is indexed
     * by class number instead, and holds that class's day column, or -1 when the class has none.
     */
    public String[] periodNames = new String[20];
    public int[] periodClasses = new int[20], attendanceDateIndexes = new int[20];
    public WebView reportWebView;

    public String gmailAccountName;
    public GoogleAccountCredential gmailCredential;
    public Gmail gmailService;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    // Views
    public Dialog loadingDialog, progressDialog;
    /**
     * Every header name is assigned the same TextView in onCreate.
     */
    public TextView yearText, yearTextView;
    public TextView termText, termTextView, termNameText;
    public TextView classText, classTextView, classNameText, classTitleView;
    public LinearLayout rootLayout, table, chooserList;
    /**
     * buildTable recreates these with exactly studentCount rows and assignmentCount (scoreViews)
     * or dateCount (cellViews) columns, so their sizes match the data loaded at the last build.
     */
    public TextView[][] scoreViews, cellViews;
    public TextView[] gradeViews, averageViews;
    /**
     * Row and column of the highlighted score cell, or -1 when nothing is selected. The values are
     * kept across rebuilds so updateSelection can restore the highlight.
     */
    public int selectedRow = -1, selectedColumn = -1;

    // Screens of the options menu, the mode extra each gets and its title
    public final Class<?>[] menuScreens = {SeatingChartNew.class, SeatingChartNew.class, SeatingChartNew.class, SeatingChartNew.class,
            Charts.class, Charts.class, Charts.class, AtRiskStudents.class, AtRiskStudents.class, AtRiskStudents.class,
            BrowseStudents.class, BulkMessaging.class, CategoriesAndWeightingNew.class, CombineTermGrades.class,
            PDFTextReports.class, NameQuiz.class, WhatsNew.class, Settings2.class, GroupUI.class, StudentPhotos.class, ClassNotes.class};
    /**
     * Entry i here and in menuTitles belongs to menuScreens[i], and menu item id i+1 indexes all
     * three arrays. They must therefore keep the same length and order. A null mode is still sent
     * as the "mode" extra.
     */
    public final String[] menuModes = {"None", "Attendance", "Grades", "Notes", "Attendance", "Assignments", "Grades",
            "Attendance", "Grades", "Notes", null, null, null, null, null, null, null, null, null, null, null};
    public final int[] menuTitles = {R.string.None, R.string.Attendance, R.string.Grade, R.string.Notes,
            R.string.DailyAttendance, R.string.AssignmentAverages, R.string.ClassAverages,
            R.string.AtRiskAttendanceReport, R.string.AtRiskGradeReport, R.string.AtRiskNoteReport,
            R.string.SearchStudents, R.string.BulkEmail, R.string.CategoriesLabel, R.string.FinalGrades,
            R.string.MenuPDFTextReports, R.string.MenuNameQuiz, R.string.WhatsNewHeader, R.string.MenuSettings,
            R.string.Groups, R.string.Photos, R.string.ClassNotes};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are opened first, because the theme chosen next depends on a stored flag.
        prefs = preferences = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        editor = prefsEditor = prefs.edit();
        darkMode = prefs.getBoolean("darkMode", false);
        // setTheme has to run before any view is created, or the views built below would not use
        // the chosen theme.
        setTheme(darkMode ? R.style.AppThemeDark : R.style.AppTheme);

        scale = getResources().getDisplayMetrics().density;
        paddingUnit = (int) (5 * scale);
        int smallestWidth = getResources().getConfiguration().smallestScreenWidthDp;
        // For example, a smallest width of 600 dp gives "mtablet" and rotation stays free. 480 dp
        // gives "stablet", which, like "phone", is locked to portrait below.
        deviceType = smallestWidth >= 720 ? "ltablet" : smallestWidth >= 600 ? "mtablet" : smallestWidth >= 480 ? "stablet" : "phone";
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The store the app came from decides which store links and purchase flows are used
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        // Any other installer, including none (null), gives "Google". Calling equals on the
        // constant avoids a NullPointerException when the installer is null.
        market = "com.amazon.venezia".equals(installer) ? "Amazon" : "com.sec.android.app.samsungapps".equals(installer) ? "SS" : "Google";
        smsAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // The Gmail credential asks only for the send scope, and its retries use exponential
        // back-off.
        gmailCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(GmailScopes.GMAIL_SEND)).setBackOff(new ExponentialBackOff());
        // The folders the other screens write into without creating them
        for (String folder : new String[]{"Photos", "PDF", "CSVExport", "CSVImport", "UserBackup", "AutoBackup", "CloudBackup"}) {
            // mkdirs returns false and changes nothing when the folder already exists, so
            // repeating this on every launch leaves existing folders and files as they are.
            new java.io.File(getExternalFilesDir(null), folder).mkdirs();
        }

        loadingDialog = progressDialog = new ProgressDialog(this);
        // A back press cannot close this dialog; it closes only through an explicit dismiss, as in
        // RefreshTask.onPostExecute.
        loadingDialog.setCancelable(false);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(darkMode ? Color.BLACK : Color.WHITE);
        Toolbar toolbar = new Toolbar(this);
        // The toolbar has to become the action bar before getSupportActionBar is used below;
        // otherwise that call has no bar to return.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(darkMode ? Color.BLACK : ContextCompat.getColor(this, R.color.ToolBarColor2));
        toolbar.setTitleTextColor(darkMode ? Color.WHITE : Color.DKGRAY);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        rootLayout.addView(toolbar);

        // Header: year, term and class; each opens its chooser
        LinearLayout header = new LinearLayout(this);
        header.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        // headerView appends in call order, so the header reads year, term, class from left to
        // right.
        yearText = yearTextView = headerView(header);
        termText = termTextView = termNameText = headerView(header);
        classText = classTextView = classNameText = classTitleView = headerView(header);
        yearText.setOnClickListener(v -> showYearDialog());
        termText.setOnClickListener(v -> showTermDialog());
        classText.setOnClickListener(v -> showClassDialog());
        rootLayout.addView(header);

        table = new LinearLayout(this);
        table.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView horizontalScroll = new HorizontalScrollView(this);
        // The table sits in a horizontal scroll view inside a vertical one, so a grid with many
        // students and columns scrolls both ways.
        horizontalScroll.addView(table);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(horizontalScroll);
        // Height 0 with weight 1 lets the scroll view take all the height left after the toolbar
        // and header.
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Pages of the attendance report are rendered here before they are printed to PDF
        reportWebView = new WebView(this);
        // A height of one pixel keeps the report view almost invisible while it is still laid out
        // and can draw the page.
        rootLayout.addView(reportWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        setContentView(rootLayout);

        // Restored from "currentMP" and "currentPeriod". On a first run the defaults of 0 pick the
        // first year, term and class.
        currentYear = prefs.getInt("currentYear", 0);
        currentTerm = prefs.getInt("currentMP", 0);
        currentClass = prefs.getInt("currentPeriod", 0);
        // The order matters: loadSettings fills the attendance symbols and colours and
        // loadYearSettings the names, and loadClass's refreshHeaders and buildTable then display
        // both.
        loadSettings();
        loadYearSettings();
        // false means start-up never offers to copy a class from the previous term.
        loadClass(false);

        // The rating prompt returns when the time stored by RateAppListener has passed
        long nextPrompt = prefs.getLong("lastReviewPromptMS", 0);
        // On a first run the first prompt is scheduled 180 days ahead. The 1000L makes the product
        // a long; in int arithmetic, 1000*60*60*24*180 = 15,552,000,000 would overflow.
        if (nextPrompt == 0) {
            editor.putLong("lastReviewPromptMS", System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 180).commit();
        } else if (System.currentTimeMillis() > nextPrompt) {
            // Nothing in this method moves the stored time forward, so the prompt keeps appearing
            // on every launch once the time has passed, until a listener stores a new time.
            new AlertDialog.Builder(this).setTitle(getString(R.string.RateApp)).setMessage(getString(R.string.RateAppMessage))
                    .setPositiveButton(getString(R.string.OK), new RateAppListener(this))
                    .setNegativeButton(getString(R.string.Cancel), new TeacherAideNoOpListener(this)).show();
        }
        // The text-to-speech data check is skipped for Amazon installs. Its answer comes back in
        // onActivityResult under request code 1200.
        if (!market.equals("Amazon")) {
            startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), 1200);
        }
        // The screen lock of SettingsSecurity: the app closes unless the device credential is confirmed
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is asked for only on a fresh start, so a rotation or recreate() does not ask
        // again. isDeviceSecure is required because createConfirmDeviceCredentialIntent returns
        // null when the device has no secure lock.
        if (savedInstanceState == null && prefs.getBoolean("lockscreenEnabled", false) && keyguard.isDeviceSecure()) {
            startActivityForResult(keyguard.createConfirmDeviceCredentialIntent(getString(R.string.app_name), null), 1300);
        }
        // Runs on every onCreate, but the dated file name limits the actual work to once a day.
        autoBackup();
    }

    /** Once a day, a backup of UserDB into AutoBackup/ in SettingsBackupRestore's format, so it restores;
     * a linked Dropbox or Drive gets it in its AutoBackup folder through SettingsBackupRestore's upload code. */
    public void autoBackup() {
        // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device language. Since the name
        // only changes with the day, there is one file per day.
        final File file = new File(getExternalFilesDir(null), "AutoBackup/AutoBackup-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".txt");
        // The method ends if today's file already exists, and also when writeEntries returns
        // false; in both cases no upload is tried.
        if (file.exists() || !BackupWriter.writeEntries(file.getPath(), prefs.getAll())) {
            return;
        }
        // SettingsBackupRestore is created with new, not started as an activity, and is used only
        // for its cloud clients. Its prefs field must be set before connectClouds.
        final SettingsBackupRestore cloud = new SettingsBackupRestore();
        cloud.prefs = prefs;
        cloud.connectClouds(this);
        // The uploads block on the network
        new Thread(() -> {
            try {
                // Each upload runs only if connectClouds left that client non-null. With no
                // service linked, the thread does nothing.
                if (cloud.dropboxClient != null) {
                    cloud.dropboxUpload("AutoBackup", file);
                }
                if (cloud.driveService != null) {
                    cloud.driveUpload("AutoBackup", file);
                }
            } catch (Exception e) {
                // A failed upload is only printed. Today's file already exists at that point, so
                // the exists check above skips the upload on later launches that day.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Creates one header label, appends it to header and returns it so onCreate can keep a
     * reference. The larger right padding separates the three labels.
     */
    public TextView headerView(LinearLayout header) {
        TextView view = new TextView(this);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.setTextColor(darkMode ? Color.WHITE : Color.rgb(30, 30, 30));
        view.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit);
        header.addView(view);
        return view;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Other screens may have changed the theme, names, roster or scores
        if (darkMode != prefs.getBoolean("darkMode", false)) {
            recreate();
            return;
        }
        // Student list, categories and assignment import choose the class under "currentPeriod"
        currentClass = prefs.getInt("currentPeriod", currentClass);
        // Same loading order as onCreate. The false stops a copy offer from appearing on return
        // from another screen.
        loadSettings();
        loadYearSettings();
        loadClass(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen lock not confirmed: the app closes
        if (requestCode == 1300 && resultCode != RESULT_OK) {
            finish();
        }
        // Result of the text-to-speech data check: offer the engine from the store when missing
        if (requestCode == 1200 && resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.TTSAlertTitle)).setMessage(getString(R.string.TTSAlertMessage))
                    .setPositiveButton(getString(R.string.GetFromAppStore), new TtsMarketClickListener(this))
                    .setNegativeButton(getString(R.string.Dismiss), new TeacherAideNoOpClickListener(this)).show();
        }
    }

    /* ---------------------------------------------------------------------------------------------- loading */

    /** Attendance symbols and colours, the default attendance code and the purchase state. */
    public void loadSettings() {
        // The stored list's first entry is skipped, and symbols[i + 1] is the symbol for
        // attendanceCodes[i]. The list therefore needs at least thirteen entries.
        String[] symbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        // Twelve palette indexes, one per code. The default gives "P" palette[8], and gives "D"
        // and "C1" to "C4" palette[17].
        String[] colorIndexes = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        // Eighteen colours with indexes 0 to 17; every stored index must lie in that range.
        int[] palette = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34),
                Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74),
                Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244),
                Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183),
                Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
        for (int i = 0; i < 12; i++) {
            attendanceSymbols[i] = symbols[i + 1];
            // Integer.parseInt throws NumberFormatException if a stored index is not a plain
            // integer.
            attendanceColors[i] = palette[Integer.parseInt(colorIndexes[i])];
        }
        // The default index of 0 selects attendanceCodes[0], "P".
        defaultCodeIndex = prefs.getInt("defaultAttendanceIntValue", 0);
        // This cast needs the application object to be a GlobalVar; otherwise it throws
        // ClassCastException.
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        subscribed = hasSubscription = globalVar.getSubscriptionActive();
        proUnlocked = hasProUnlock = globalVar.proUnlocked;
    }

    /**
     * Reloads symbols, colours and purchase state only. The grid is not rebuilt, so new colours
     * appear only after buildTable runs.
     */
    public void reloadSettings() {
        loadSettings();
    }

    /** Year and term names, the visible terms of the year and the class names of the term. */
    public void loadYearSettings() {
        String year = getString(R.string.Year);
        // The default splits into " ", "Year 1", "Year 2", "Year 3", " ", and item(years, i)
        // returns entries 1 to 3 for i = 0 to 2.
        String[] years = prefs.getString("yearNames", " ," + year + " 1," + year + " 2," + year + " 3, ").split(",");
        // Term names are stored per year, for example under "termNames1" for year index 1; the
        // default holds six empty names.
        String[] terms = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for (int i = 0; i < 6; i++) {
            // The loop covers six terms; only its first three passes also fill the three year
            // names.
            if (i < 3) {
                yearNames[i] = item(years, i).replace("*!", ",");
            }
            // An empty name is shown as "Term " plus i+1, so an unnamed third term reads "Term 3".
            // A stored "*!" is turned back into a comma.
            termNames[i] = item(terms, i).equals("") ? getString(R.string.Term) + " " + (i + 1) : item(terms, i).replace("*!", ",");
        }
        // The number of visible terms is stored per year and defaults to all six.
        termCount = prefs.getInt("visibleTerms" + currentYear, 6);
        // Class names depend on the term, so they are reloaded whenever the year's names are.
        loadClassSettings();
    }

    /**
     * Only reloads names and counts; refreshHeaders has to follow for the header to change.
     */
    public void loadYear() {
        loadYearSettings();
    }

    /** Class names of the current year and term, stored raw ("" = unnamed, "*!" = comma). */
    public void loadClassSettings() {
        // The key uses year*100 + term, so year 1, term 2 reads "cn102". The default holds twenty
        // empty names.
        String[] names = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int i = 0; i < 20; i++) {
            // Names are kept raw here; className turns them into display text.
            classNames[i] = item(names, i);
        }
        // One count is shared by every year and term, with a default of 10.
        classCount = prefs.getInt("visibleClasses", 10);
    }

    /** Roster, assignments, scores and attendance of the class at classKey. */
    public void loadClassData() {
        // Class names are reloaded first, so the header and choosers match the class being loaded.
        loadClassSettings();
        // Each student takes four entries (first, last, id, status) between a leading and a
        // trailing entry. " ,Ann,Lee,7,active, " splits into six entries, so (6-2)/4 gives 1
        // student. The default " , " splits into two entries and gives 0.
        String[] roster = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        // Math.max guards against a list shorter than two entries, and integer division drops an
        // incomplete group.
        studentCount = Math.max(0, (roster.length - 2) / 4);
        for (int s = 0; s < studentCount; s++) {
            firstNames[s] = roster[s * 4 + 1];
            lastNames[s] = roster[s * 4 + 2];
            studentIds[s] = roster[s * 4 + 3];
            studentData[s] = roster[s * 4 + 4];
        }
        String[] titles = prefs.getString("title" + classKey, " , ").split(",");
        String[] descriptions = prefs.getString("Adescription" + classKey, " , ").split(",");
        String[] dates = prefs.getString("Adate" + classKey, " , ").split(",");
        String[] points = prefs.getString("mxp" + classKey, " , ").split(",");
        String[] categories = prefs.getString("Acat" + classKey, " , ").split(",");
        // The default "" splits into a single empty entry, so item returns "" for every
        // assignment.
        String[] classroomIds = prefs.getString("AclassroomId" + classKey, "").split(",");
        // Only the titles list decides the count. A shorter parallel list falls back to "" for its
        // missing entries through item.
        assignmentCount = Math.max(0, titles.length - 2);
        for (int a = 0; a < assignmentCount; a++) {
            assignmentTitles[a] = titles[a + 1];
            assignmentDescriptions[a] = item(descriptions, a);
            assignmentDates[a] = toMillis(item(dates, a));
            try {
                // Max points may be stored with a fraction and are truncated, so "12.5" becomes
                // 12. Unreadable text becomes 0.
                assignmentMaxPoints[a] = (int) Float.parseFloat(item(points, a));
            } catch (NumberFormatException e) {
                assignmentMaxPoints[a] = 0;
            }
            assignmentCategories[a] = item(categories, a);
            assignmentClassroomIds[a] = item(classroomIds, a);
        }
        // Keeps currentAssignment inside the newly loaded class. Out of range, it moves to the
        // last column; with no assignments it becomes -1.
        if (currentAssignment >= assignmentCount || currentAssignment < 0) {
            currentAssignment = assignmentCount - 1;
        }
        String[] days = prefs.getString("date" + classKey, " , ").split(",");
        String[] notes = prefs.getString("classNotes" + classKey, " , ").split(",");
        // Only the "date" list decides the day count; notes are filled from the parallel list.
        dateCount = Math.max(0, days.length - 2);
        for (int d = 0; d < dateCount; d++) {
            attendanceDates[d] = toMillis(days[d + 1]);
            classNotes[d] = item(notes, d);
        }
        for (int s = 0; s < studentCount; s++) {
            // Per-student data is stored under classKey followed by first name, last name and id.
            // A student whose name or id changes is therefore looked up under a different key.
            String studentKey = studentKey(s);
            String[] studentScores = prefs.getString("as" + classKey + studentKey, " , ").split(",");
            String[] comments = prefs.getString("assignmentCom" + classKey + studentKey, " , ").split(",");
            // Only columns below assignmentCount are filled. Entries left from a previously loaded
            // larger class stay in the arrays but fall outside the count.
            for (int a = 0; a < assignmentCount; a++) {
                scores[s][a] = item(studentScores, a);
                assignmentComments[s][a] = item(comments, a);
            }
            String[] marks = prefs.getString("attendance" + classKey + studentKey, " , ").split(",");
            String[] markComments = prefs.getString("attendanceCom" + classKey + studentKey, " , ").split(",");
            for (int d = 0; d < dateCount; d++) {
                attendanceMarks[s][d] = item(marks, d);
                attendanceComments[s][d] = item(markComments, d);
            }
        }
    }

    public void loadStudents() {
        loadClassData();
    }

    public void loadStudentData() {
        loadClassData();
    }

    /** Entry i of a stored " ,a,b, " list, or "" past its end. */
    public String item(String[] list, int i) {
        // " ,a,b, " splits into [" ", "a", "b", " "], 4 entries. i=0 returns "a", i=1 returns "b",
        // and i=2 returns "" because 4 < 4 is false. The trailing " " keeps a last empty entry
        // from being dropped, since String.split discards trailing empty strings.
        return i + 2 < list.length ? list[i + 1] : "";
    }

    /** A stored date: milliseconds, or seconds when it contains a ".". */
    public long toMillis(String value) {
        try {
            // "1.5" is read as seconds and gives 1500; "1500" is read as milliseconds and gives
            // 1500. Any text that parses as neither gives 0.
            return value.contains(".") ? (long) (Double.parseDouble(value) * 1000.0) : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String studentKey(int s) {
        // The parts are joined with no separator, so Ann, Lee and 7 give "AnnLee7".
        return firstNames[s] + lastNames[s] + studentIds[s];
    }

    public String className(int c) {
        // An empty name is shown as "Period " plus c+1; otherwise "*!" is turned back into a
        // comma.
        return classNames[c].equals("") ? getString(R.string.Period) + " " + (c + 1) : classNames[c].replace("*!", ",");
    }

    /** Loads the class at the current year, term and class and shows it. When the class is empty in
     * a later term and the same class of the term before has students, offers to copy it. */
    public void loadClass(boolean offerCopy) {
        // Year 1, term 2, class 3 gives 10203. The term (under 6) and class (under 20) each fit in
        // two digits, so keys never collide.
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        // Data is loaded before the header and grid are built, because both read the arrays it
        // fills.
        loadClassData();
        refreshHeaders();
        buildTable();
        // The offer appears only when it is asked for, the class is empty, the term is after the
        // first, and the same class one term earlier has at least one student. classKey - 100 is
        // that class: 10203 becomes 10103.
        if (offerCopy && studentCount == 0 && currentTerm > 0
                && prefs.getString("classStudentNames" + (classKey - 100), " , ").split(",").length > 2) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.CopyClassFromPreviousTerm))
                    .setPositiveButton(getString(R.string.Copy), new ClassDataSaveListener(this))
                    .setNegativeButton(getString(R.string.Cancel), new TeacherAideNoOpClickListener(this)).show();
        }
    }

    /** Switches to selectedTerm, chosen by ProTermChoiceListener. */
    public void loadTerm() {
        // saveState stores the term being left. The new term is then committed, and the menu is
        // rebuilt. The new term's class names are loaded before the class itself.
        saveState();
        currentTerm = selectedTerm;
        editor.putInt("currentMP", currentTerm).commit();
        invalidateOptionsMenu();
        loadYearSettings();
        loadClass(true);
    }

    /**
     * Both values are staged and then written with one synchronous commit.
     */
    public void saveState() {
        editor.putInt("currentMP", currentTerm);
        editor.putInt("currentPeriod", currentClass);
        editor.commit();
    }

    public void prepareTermChange() {
        saveState();
    }

    /* ---------------------------------------------------------------------------------------------- saving */

    /** Joins the first count values as a stored " ,a,b, " list. */
    public String joinList(String[] values, int count) {
        // {"9", null} with count 2 gives " ,9,, ", which item reads back as "9" and "".
        StringBuilder list = new StringBuilder(" ,");
        for (int i = 0; i < count; i++) {
            list.append(values[i] == null ? "" : values[i]).append(",");
        }
        return list.append(" ").toString();
    }

    /** Stages the scores of one student; the caller commits. */
    public void saveScore(int student, int column) {
        // Stages the student's whole score row up to assignmentCount under the same key
        // loadClassData reads.
        editor.putString("as" + classKey + studentKey(student), joinList(scores[student], assignmentCount));
    }

    /** Writes the attendance days, class notes and every student's marks and comments. */
    public void saveAttendance() {
        // Days are written as whole milliseconds with no ".", so toMillis reads them back as
        // milliseconds.
        StringBuilder days = new StringBuilder(" ,");
        for (int d = 0; d < dateCount; d++) {
            days.append(attendanceDates[d]).append(",");
        }
        editor.putString("date" + classKey, days.append(" ").toString());
        editor.putString("classNotes" + classKey, joinList(classNotes, dateCount));
        for (int s = 0; s < studentCount; s++) {
            editor.putString("attendance" + classKey + studentKey(s), joinList(attendanceMarks[s], dateCount));
            editor.putString("attendanceCom" + classKey + studentKey(s), joinList(attendanceComments[s], dateCount));
        }
        // The whole class's attendance is rewritten in a single commit.
        editor.commit();
    }

    /**
     * Writes every student's attendance for the class, not only the given row.
     */
    public void updateRow(int row) {
        saveAttendance();
    }

    /** Stores a score typed into a cell and updates the student's grade and the column average. */
    public void enterScore(int student, int column, String text) {
        GradeCalculator calculator = new GradeCalculator();
        // The stored value is whatever parseScoreInput returns for the trimmed text, not
        // necessarily the typed text.
        scores[student][column] = calculator.parseScoreInput(this, text.trim(), classKey);
        scoreViews[student][column].setText(scoreText(student, column));
        saveScore(student, column);
        // saveScore only stages the change, so it is committed here before the grade is recomputed
        // from stored data.
        editor.commit();
        // Only this student's grade and the column averages change, so the grid is updated in
        // place instead of rebuilt.
        updateStudentGrade(student);
        refreshStatistics();
    }

    /* ---------------------------------------------------------------------------------------------- grid */

    public TextView cell(LinearLayout row, String text, int width, int background) {
        // A fixed-width cell with the row's height. The 1-pixel margins leave gaps around each
        // cell, so the layout behind shows through as grid lines.
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(darkMode ? Color.WHITE : Color.rgb(30, 30, 30));
        view.setBackgroundColor(background);
        view.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(1, 1, 1, 1);
        row.addView(view, params);
        return view;
    }

    public LinearLayout newRow() {
        LinearLayout row = new LinearLayout(this);
        table.addView(row);
        return row;
    }

    /** Rebuilds the grid: a title row, one row per student and a row of assignment averages. */
    public void buildTable() {
        // Removes the old cells and replaces every view array. View references taken before this
        // call no longer point at shown cells.
        table.removeAllViews();
        int width = (int) (80 * scale), nameWidth = (int) (130 * scale);
        int headerColor = darkMode ? Color.rgb(60, 60, 60) : Color.rgb(220, 220, 220);
        int cellColor = darkMode ? Color.rgb(25, 25, 25) : Color.rgb(248, 248, 248);
        // The view arrays are sized to the current counts, so their indexes line up with the data
        // arrays.
        scoreViews = new TextView[studentCount][assignmentCount];
        cellViews = new TextView[studentCount][dateCount];
        gradeViews = new TextView[studentCount];
        averageViews = new TextView[assignmentCount];
        ChartDateHelper dates = new ChartDateHelper();

        // The title row holds Name, Grade, one column per assignment (title over max points), one
        // per attendance day, and a final "+".
        LinearLayout titles = newRow();
        cell(titles, getString(R.string.Name), nameWidth, headerColor);
        cell(titles, getString(R.string.Grade), width, headerColor);
        for (int a = 0; a < assignmentCount; a++) {
            final int column = a;
            cell(titles, assignmentTitles[a].replace("*!", ",") + "\n" + assignmentMaxPoints[a], width, headerColor)
                    .setOnClickListener(v -> showAssignmentMenu(column));
        }
        for (int d = 0; d < dateCount; d++) {
            final int day = d;
            // The label is built once per day and captured for that column's menu.
            final String label = dates.formatMonthName(this, attendanceDates[d]) + " " + dates.formatDayOfMonth(this, attendanceDates[d]);
            cell(titles, label, width, headerColor).setOnClickListener(v -> showDateMenu(v, day, label));
        }
        // The half-width "+" sets addingDate and resets calendar to now, so the picker opens on
        // today for a new day.
        cell(titles, "+", width / 2, headerColor).setOnClickListener(v -> {
            addingDate = true;
            calendar = Calendar.getInstance();
            showDateDialog();
        });

        // With the default of true a name reads "Ann Lee"; otherwise it reads "Lee, Ann".
        boolean firstNameFirst = prefs.getBoolean("firstNameFirst", true);
        for (int s = 0; s < studentCount; s++) {
            final int student = s;
            LinearLayout row = newRow();
            cell(row, firstNameFirst ? firstNames[s] + " " + lastNames[s] : lastNames[s] + ", " + firstNames[s], nameWidth, headerColor);
            gradeViews[s] = cell(row, gradeText(s), width, cellColor);
            for (int a = 0; a < assignmentCount; a++) {
                final int column = a;
                scoreViews[s][a] = cell(row, scoreText(s, a), width, cellColor);
                scoreViews[s][a].setOnClickListener(v -> selectCell(student, column));
            }
            for (int d = 0; d < dateCount; d++) {
                final int day = d;
                cellViews[s][d] = cell(row, symbolOf(attendanceMarks[s][d]), width, cellColor);
                cellViews[s][d].setOnClickListener(v -> showAttendanceCodes(v, student, day));
                // A cell whose mark matches no code keeps cellColor.
                updateCellColor(s, d);
            }
        }
        // With no students there is a single message row and no averages row, so every
        // averageViews entry stays null, which refreshStatistics allows for.
        if (studentCount == 0) {
            cell(newRow(), getString(R.string.NoStudentsInThisClass), nameWidth * 2, cellColor);
        } else {
            LinearLayout averages = newRow();
            cell(averages, getString(R.string.ClassAverages), nameWidth, headerColor);
            cell(averages, "", width, headerColor);
            for (int a = 0; a < assignmentCount; a++) {
                averageViews[a] = cell(averages, statisticText(a), width, headerColor);
            }
        }
        // Puts the highlight back on the selected cell after the rebuild.
        updateSelection();
    }

    /**
     * Like the other one-line names below, this rebuilds the grid from the arrays in memory; none
     * of them reloads from preferences.
     */
    public void refreshGrid() {
        buildTable();
    }

    public void refreshGrid(boolean rebuild) {
        buildTable();
    }

    public void buildAttendanceTable() {
        buildTable();
    }

    public void refreshTable() {
        buildTable();
    }

    public void refreshAssignmentList(boolean scroll) {
        buildTable();
    }

    public void refreshDates() {
        buildTable();
    }

    /** Header texts for the current year, term and class. */
    public void refreshHeaders() {
        // The current indexes are used directly on the name arrays, so they must be in range.
        yearText.setText(yearNames[currentYear]);
        termText.setText(termNames[currentTerm]);
        classText.setText(className(currentClass));
    }

    /**
     * Term names are reloaded before they are displayed, so a renamed term shows at once.
     */
    public void refreshTermViews() {
        loadYearSettings();
        refreshHeaders();
    }

    public void refreshClassLabels() {
        refreshHeaders();
    }

    public void updateLayout() {
        refreshHeaders();
    }

    public void showPanel(boolean show) {
        refreshHeaders();
    }

    /**
     * Only the options menu is rebuilt, and only when menus is true; the grid is left as it is.
     */
    public void refreshViews(boolean menus) {
        if (menus) {
            invalidateOptionsMenu();
        }
    }

    public void updateMenus() {
        invalidateOptionsMenu();
    }

    /** Highlights the selected score cell. */
    public void updateSelection() {
        // Recolours every score cell; attendance cells are left alone. The unselected colours are
        // the same ones buildTable uses for cells.
        for (int s = 0; s < scoreViews.length; s++) {
            for (int a = 0; a < scoreViews[s].length; a++) {
                boolean selected = s == selectedRow && a == selectedColumn;
                scoreViews[s][a].setBackgroundColor(selected ? Color.rgb(255, 235, 130) : darkMode ? Color.rgb(25, 25, 25) : Color.rgb(248, 248, 248));
            }
        }
    }

    public void updateCellColor(int row, int column) {
        for (int i = 0; i < 12; i++) {
            // The codes are distinct, so at most one matches. With no match the cell keeps its
            // previous colour. cellValues is attendanceMarks under another name.
            if (attendanceCodes[i].equals(cellValues[row][column])) {
                cellViews[row][column].setBackgroundColor(attendanceColors[i]);
            }
        }
    }

    public String symbolOf(String code) {
        for (int i = 0; i < 12; i++) {
            if (attendanceCodes[i].equals(code)) {
                return attendanceSymbols[i];
            }
        }
        // An unmatched code, including "", is returned unchanged, so an empty mark shows a blank
        // cell.
        return code;
    }

    /** The score as shown in its cell: numbers get " / max points". */
    public String scoreText(int student, int column) {
        // Whether to append the maximum depends on the raw stored score, not the displayed text. A
        // stored "8" with max 10 gives the displayed value plus " / 10"; "" or text gives the
        // displayed value alone.
        String shown = new GradeCalculator().displayScore(this, scores[student][column], classKey);
        try {
            Double.parseDouble(scores[student][column]);
            return shown + " / " + maxPoints[column];
        } catch (NumberFormatException e) {
            return shown;
        }
    }

    /** The student's average over all assignments with its grade-scale letter. */
    public String gradeText(int student) {
        GradeCalculator calculator = new GradeCalculator();
        // The range 0 to Long.MAX_VALUE places no date limit on which assignments count.
        float average = calculator.computeAverage(this, studentKey(student), classKey, 0, Long.MAX_VALUE);
        String letter = calculator.letterGrade(this, average, classKey);
        // A negative average shows only the letter. Otherwise, for example, 87.5 shows as the
        // formatted number, "%" and the letter.
        return average < 0 ? letter : calculator.formatDecimal((double) average) + "% " + letter;
    }

    /** The class average of one assignment in percent, or "" when nobody has a score. */
    public String statisticText(int column) {
        GradeCalculator calculator = new GradeCalculator();
        float[] statistics = calculator.computeStatistics(this, column, classKey);
        // Index 3 is shown as a percentage only when index 0 is positive and index 3 is not
        // negative.
        return statistics[0] > 0 && statistics[3] >= 0 ? calculator.formatDecimal((double) statistics[3]) + "%" : "";
    }

    public void updateStudentGrade(int student) {
        // Uses the views from the latest build, so the student index must exist in that build.
        gradeViews[student].setText(gradeText(student));
    }

    public void refreshAverages() {
        // Loops over the students present at the last build.
        for (int s = 0; s < gradeViews.length; s++) {
            updateStudentGrade(s);
        }
    }

    public void refreshStatistics() {
        for (int a = 0; a < averageViews.length; a++) {
            if (averageViews[a] != null) {
                averageViews[a].setText(statisticText(a));
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------- choosers and menus */

    public void selectCell(int student, int column) {
        // Also sets currentAssignment, so the View assignment and Group grades menu items act on
        // the last column touched.
        selectedRow = student;
        selectedColumn = column;
        currentAssignment = column;
        updateSelection();
        final EditText input = new EditText(this);
        // The input starts with the displayed form of the score. Save goes through enterScore;
        // Cancel leaves the cell highlighted.
        input.setText(new GradeCalculator().displayScore(this, scores[student][column], classKey));
        new AlertDialog.Builder(this).setTitle(firstNames[student] + " " + lastNames[student] + ": " + assignmentTitles[column].replace("*!", ","))
                .setView(input)
                .setPositiveButton(getString(R.string.Save), (dialog, which) -> enterScore(student, column, input.getText().toString()))
                .setNegativeButton(getString(R.string.Cancel), new NoOpDialogListener(this)).show();
    }

    /** Assignment column: paste scores from the clipboard, help video, edit or delete the assignment. */
    public void showAssignmentMenu(int column) {
        // The two list rows go to ImportScoresClickListener together with the column. For
        // EditAssignment, the description's "#!" becomes a newline and "*!" a comma.
        currentAssignment = column;
        new AlertDialog.Builder(this).setTitle(assignmentTitles[column].replace("*!", ","))
                .setItems(new String[]{getString(R.string.PasteData), getString(R.string.YouTubeTutorial)}, new ImportScoresClickListener(this, column))
                .setPositiveButton(getString(R.string.EditAssignment), (dialog, which) -> startActivity(screenIntent(EditAssignment.class)
                        .putExtra("assignmentFirst", false).putExtra("currentAssignment", column).putExtra("totalAssignments", assignmentCount)
                        .putExtra("title", assignmentTitles[column].replace("*!", ","))
                        .putExtra("description", assignmentDescriptions[column].replace("*!", ",").replace("#!", "\n"))
                        .putExtra("category", assignmentCategories[column]).putExtra("maxPoints", maxPoints[column])
                        .putExtra("date", assignmentDates[column])))
                .setNeutralButton(getString(R.string.Delete), (dialog, which) -> new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.ConfirmDeletion) + " " + assignmentTitles[column].replace("*!", ","))
                        .setPositiveButton(getString(R.string.Delete), new AssignmentDeleteListener(this, column))
                        .setNegativeButton(getString(R.string.Cancel), new TeacherAideNoOpClickListener(this)).show())
                .setNegativeButton(getString(R.string.Cancel), new NoOpDialogListener(this)).show();
    }

    /** Attendance day column menu, handled by AttendanceMenuListener. */
    public void showDateMenu(View anchor, int day, String label) {
        // dateIndex is set before the menu opens, so its listener and a later date dialog see the
        // same day.
        dateIndex = day;
        PopupMenu popup = new PopupMenu(this, anchor);
        int[] titles = {R.string.ShowAnotherDate, R.string.EditDate, R.string.SortStudentsByAttendanceSymbol,
                R.string.AutoMessageAttendanceText, R.string.AttendanceReport, R.string.DeleteDayText};
        // Items are added in the order of titles; AttendanceMenuListener receives the day and its
        // header label.
        for (int title : titles) {
            popup.getMenu().add(getString(title));
        }
        popup.setOnMenuItemClickListener(new AttendanceMenuListener(this, day, label));
        popup.show();
    }

    /** Attendance cell: choose one of the twelve codes. */
    public void showAttendanceCodes(View anchor, int student, int day) {
        PopupMenu popup = new PopupMenu(this, anchor);
        for (int i = 0; i < 12; i++) {
            // The item id and order equal the code index i, so a chosen item maps straight to
            // attendanceCodes[i].
            popup.getMenu().add(0, i, i, attendanceSymbols[i]);
        }
        popup.setOnMenuItemClickListener(new AttendanceCodeMenuListener(this, student, day, attendanceCodes, day, attendanceSymbols));
        popup.show();
    }

    /** A day picked in "Show another date" (AttendanceDateChoiceListener): select and show its column. */
    public void onEntrySelected() {
        dateIndex = selectedEntry;
        // Attendance columns follow the assignment columns, so with 5 assignments day 2 is
        // selected column 7.
        selectedColumn = assignmentCount + selectedEntry;
        // Scrolls by asking the first student's cell to come into view; with no students cellViews
        // has no rows to use.
        if (studentCount > 0) {
            cellViews[0][selectedEntry].requestRectangleOnScreen(new android.graphics.Rect(0, 0, cellViews[0][selectedEntry].getWidth(), 1));
        }
    }

    public void showDateDialog() {
        // The fragment reads its settings from static fields, so they are set before it is shown.
        // Each call creates a new AttendanceDateState with done false.
        AttendanceDatePickerFragment.year = calendar.get(Calendar.YEAR);
        AttendanceDatePickerFragment.month = calendar.get(Calendar.MONTH);
        AttendanceDatePickerFragment.day = calendar.get(Calendar.DAY_OF_MONTH);
        AttendanceDatePickerFragment.dateState = new AttendanceDateState(this);
        new AttendanceDatePickerFragment().show(getFragmentManager(), "attendanceDate");
    }

    /** A dialog listing labels; the caller sets a click listener on each row of chooserList. */
    public Dialog chooser(String title, String[] labels) {
        // chooserList is replaced on every call, so callers attach listeners to its rows straight
        // after, in label order.
        chooserList = new LinearLayout(this);
        chooserList.setOrientation(LinearLayout.VERTICAL);
        chooserList.setPadding(paddingUnit * 4, paddingUnit * 2, paddingUnit * 4, paddingUnit * 2);
        for (String label : labels) {
            TextView option = new TextView(this);
            option.setText(label);
            option.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            option.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);
            chooserList.addView(option);
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(chooserList).create();
        dialog.show();
        return dialog;
    }

    public void showYearDialog() {
        Dialog dialog = chooser(getString(R.string.Year), yearNames);
        // One row per year; rows 0 to 2 get the three year listeners.
        chooserList.getChildAt(0).setOnClickListener(new YearZeroClickListener(this, dialog));
        chooserList.getChildAt(1).setOnClickListener(new YearOneClickListener(this, dialog));
        chooserList.getChildAt(2).setOnClickListener(new YearResetClickListener(this, dialog));
    }

    public void showTermDialog() {
        // Copies termCount+1 entries and replaces the last one. With termCount 4 there are four
        // term rows, then "Edit term name" at index 4.
        String[] labels = Arrays.copyOf(termNames, termCount + 1);
        labels[termCount] = getString(R.string.EditTermName);
        Dialog dialog = chooser(getString(R.string.Term), labels);
        for (int t = 0; t < termCount; t++) {
            // Each term row gets its own term index.
            chooserList.getChildAt(t).setOnClickListener(new SwitchMarkingPeriodListener(this, t, dialog));
        }
        chooserList.getChildAt(termCount).setOnClickListener(new OpenTermNamesListener(this, dialog));
    }

    public void showClassDialog() {
        // Only the first classCount classes are offered.
        String[] labels = new String[classCount];
        for (int c = 0; c < classCount; c++) {
            labels[c] = className(c);
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.SelectClass)).setItems(labels, (dialog, which) -> {
            // saveState runs before currentClass changes, so it stores the class being left. The
            // selection is cleared because its row and column belong to the old grid.
            saveState();
            currentClass = which;
            editor.putInt("currentPeriod", currentClass).commit();
            selectedRow = selectedColumn = -1;
            loadClass(true);
        }).show();
    }

    public void showMessage(String message) {
        // Every message goes through the two-argument form; this one adds the Alert title.
        showMessage(getString(R.string.Alert), message);
    }

    public void showMessage(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.OK), new NoOpDialogListener(this)).show();
    }

    public void showAlert(String message) {
        showMessage(message);
    }

    public void showAlert(String title, String message) {
        showMessage(title, message);
    }

    /** Extras every screen started from here may read. */
    public Intent screenIntent(Class<?> screen) {
        // Term and class are each sent under two keys ("currentTerm"/"currentMP",
        // "currentClass"/"currentPeriod"), so a screen can read either.
        Intent intent = new Intent(this, screen);
        intent.putExtra("scale", scale);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("market", market);
        intent.putExtra("darkMode", darkMode);
        intent.putExtra("currentYear", currentYear);
        intent.putExtra("currentTerm", currentTerm);
        intent.putExtra("currentMP", currentTerm);
        intent.putExtra("currentClass", currentClass);
        intent.putExtra("currentPeriod", currentClass);
        intent.putExtra("classIdInt", classKey);
        // firstRunNumber is always 0 from this screen.
        intent.putExtra("firstRunNumber", 0);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fixed ids 100–107, 200 and 201 stay clear of the ids 1 to 21 used for menuScreens.
        menu.add(0, 100, 0, R.string.Students);
        SubMenu seating = menu.addSubMenu(0, 200, 0, R.string.SeatingChartTitle);
        SubMenu charts = menu.addSubMenu(0, 201, 0, R.string.Chart);
        // Entries 0–3 go into the seating submenu, 4–6 into the chart submenu and the rest into
        // the top menu, each with id i+1.
        for (int i = 0; i < menuScreens.length; i++) {
            (i < 4 ? seating : i < 7 ? charts : menu).add(0, i + 1, 0, menuTitles[i]);
        }
        menu.add(0, 106, 0, R.string.ViewAssignment);
        menu.add(0, 107, 0, R.string.MenuGradeOptions);
        menu.add(0, 101, 0, R.string.GroupGrades);
        menu.add(0, 102, 0, R.string.SelectTerm);
        menu.add(0, 103, 0, R.string.UIDisplayOptions);
        menu.add(0, 104, 0, R.string.CloudOptions);
        menu.add(0, 105, 0, R.string.RateApp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Ids 1 to menuScreens.length map back to index id-1, whose screen and mode extra are
        // sent.
        if (id >= 1 && id <= menuScreens.length) {
            startActivity(screenIntent(menuScreens[id - 1]).putExtra("mode", menuModes[id - 1]));
            return true;
        }
        switch (id) {
            case 100:
                new StudentListLauncher(this).run();
                return true;
            case 101:
            case 106:
                // Both items need at least one assignment, and loadClassData keeps
                // currentAssignment in range whenever one exists.
                if (assignmentCount == 0) {
                    showMessage(getString(R.string.NoAssignmentsAvailable));
                    return true;
                }
                if (id == 106) {
                    startActivity(screenIntent(ViewAssignment.class).putExtra("selectedAssignmentInt", currentAssignment));
                    return true;
                }
                // Three entries per student, with no status: " ,Ann,Lee,7, ".
                StringBuilder roster = new StringBuilder(" ,");
                for (int s = 0; s < studentCount; s++) {
                    roster.append(firstNames[s]).append(",").append(lastNames[s]).append(",").append(studentIds[s]).append(",");
                }
                startActivity(screenIntent(GroupGrades.class).putExtra("data", roster.append(" ").toString())
                        .putExtra("assignmentTitle", assignmentTitles[currentAssignment]).putExtra("maxPoints", maxPoints[currentAssignment])
                        .putExtra("totalAssignments", assignmentCount).putExtra("selectedAssignmentInt", currentAssignment));
                return true;
            case 102:
                // Newest term first; ProTermChoiceListener maps the row back to the term
                String[] terms = new String[termCount];
                for (int t = 0; t < termCount; t++) {
                    terms[termCount - 1 - t] = termNames[t];
                }
                new AlertDialog.Builder(this).setTitle(getString(R.string.SelectTerm)).setItems(terms, new ProTermChoiceListener(this)).show();
                return true;
            case 107:
                // GradeScale also gets year, term and class under names ending in "Int".
                startActivity(screenIntent(GradeScale.class).putExtra("currentYearInt", currentYear)
                        .putExtra("currentTermInt", currentTerm).putExtra("currentClassInt", currentClass));
                return true;
            case 103:
                // Called directly with a null dialog and 0, as if a dialog button had been
                // pressed.
                new DisplayOptionsOpenListener(this).onClick(null, 0);
                return true;
            case 104:
                new OpenCloudAccountListener(this).onClick(null, 0);
                return true;
            case 105:
                // The same rating dialog as at start-up, but its OK goes to RateAppClickListener.
                new AlertDialog.Builder(this).setTitle(getString(R.string.RateApp)).setMessage(getString(R.string.RateAppMessage))
                        .setPositiveButton(getString(R.string.OK), new RateAppClickListener(this))
                        .setNegativeButton(getString(R.string.Cancel), new TeacherAideNoOpClickListener(this)).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* ---------------------------------------------------------------------------------------------- attendance report */

    /** Report of the current class for one attendance day. */
    public void createAttendanceReport(int day) {
        // A report with a single page, for the current class.
        periodCount = 1;
        periodClasses[0] = currentClass;
        // Strips the characters \ / ? : " * > < | from the name used for the file.
        periodNames[0] = className(currentClass).replaceAll("[\\\\/?:\"*><|]", "");
        // Stored under the class number, because exportAttendancePdf reads
        // attendanceDateIndexes[c].
        attendanceDateIndexes[currentClass] = day;
        ChartDateHelper dates = new ChartDateHelper();
        // The label is the day of month, "-" and the month name, and page 0 starts the run.
        exportAttendancePdf(0, dates.formatDayOfMonth(this, attendanceDates[day]) + "-" + dates.formatMonthName(this, attendanceDates[day]));
    }

    public void showAttendanceReport(int day) {
        createAttendanceReport(day);
    }

    /** Report of every visible class for the day found by AttendanceReportClickListener. */
    public void createAllClassesAttendanceReport(int first, String label) {
        // One page per visible class, in class order. The caller must have filled
        // attendanceDateIndexes for each class, with -1 where a class lacks the day.
        periodCount = classCount;
        for (int c = 0; c < classCount; c++) {
            periodClasses[c] = c;
            periodNames[c] = className(c).replaceAll("[\\\\/?:\"*><|]", "");
        }
        exportAttendancePdf(first, label);
    }

    /** Renders the page of period i; AttendancePdfListener prints it and starts the next one. */
    public void exportAttendancePdf(int period, String exportFileName) {
        // Creates the PDF folder if it is missing, since the pages are written there.
        new java.io.File(getExternalFilesDir(null), "PDF").mkdirs();
        int c = periodClasses[period];
        // The same formula as classKey, but for class c in the current year and term.
        int key = currentYear * 10000 + currentTerm * 100 + c;
        int day = attendanceDateIndexes[c];
        StringBuilder html = new StringBuilder("<html><body style='margin:30;'><h3>").append(className(c)).append(" ").append(exportFileName).append("</h3>");
        String[] roster = prefs.getString("classStudentNames" + key, " , ").split(",");
        // A day of -1 or an empty roster gives a page that shows only the NoAttendance text.
        if (day == -1 || roster.length <= 2) {
            html.append(getString(R.string.NoAttendance));
        } else {
            html.append("<table border=1 cellpadding=4>");
            // Reads the same four-entry roster layout as loadClassData and builds the same student
            // key as studentKey.
            for (int s = 0; s < (roster.length - 2) / 4; s++) {
                String studentKey = roster[s * 4 + 1] + roster[s * 4 + 2] + roster[s * 4 + 3];
                String[] marks = prefs.getString("attendance" + key + studentKey, " , ").split(",");
                String[] comments = prefs.getString("attendanceCom" + key + studentKey, " , ").split(",");
                // Each row holds the name, the symbol of that day's mark, and the comment with
                // "*!" turned back into commas.
                html.append("<tr><td>").append(roster[s * 4 + 1]).append(" ").append(roster[s * 4 + 2]).append("</td><td>")
                        .append(symbolOf(item(marks, day))).append("</td><td>").append(item(comments, day).replace("*!", ",")).append("</td></tr>");
            }
            html.append("</table>");
        }
        // The listener is set before loading, so it receives the drawn page together with the
        // period index and file name it needs to continue.
        reportWebView.setPictureListener(new AttendancePdfListener(this, reportWebView, periodNames[period], period, exportFileName));
        // No base URL is given; the page uses only inline HTML.
        reportWebView.loadDataWithBaseURL(null, html.append("</body></html>").toString(), "text/html", "utf-8", null);
    }

    public void detectPdfApps() {
        // Records which of the two PDF viewers are installed.
        hasAdobeReader = installed("com.adobe.reader");
        hasGoogleViewer = installed("com.google.android.apps.pdfviewer");
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * gives false.
     */
    public boolean installed(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Passes the streams and output straight to PDFTextReports.mergePdfs and lets its exceptions
     * through.
     */
    public static void mergePdfs(ArrayList<InputStream> pdfStreams, OutputStream output) throws DocumentException, IOException {
        PDFTextReports.mergePdfs(pdfStreams, output);
    }

    /* ---------------------------------------------------------------------------------------------- nested types */

    /** State handed to AttendanceDatePickerFragment through its static field. */
    public static class DateState {
    }

    /** An attendance day being added (owner.addingDate) or moved (at owner.dateIndex). */
    public static class AttendanceDateState extends DateState {
        /**
         * The activity whose addingDate, dateIndex and calendar apply to the day.
         */
        public final TeacherAidePro owner;
        /**
         * Starts false for every new state object.
         */
        public boolean done = false;

        public AttendanceDateState(TeacherAidePro owner) {
            this.owner = owner;
        }
    }

    public interface RefreshListener {
        /**
         * Called on the main thread from onPostExecute after the grades are shown.
         */
        void onRefreshComplete();
    }

    /** Recomputes every student's grade off the main thread, then shows the grades and averages. */
    public class RefreshTask extends AsyncTask<String, Void, String[]> {
        public final RefreshListener listener;

        public RefreshTask(RefreshListener listener) {
            this.listener = listener;
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Uses the smaller of the two counts, so it never indexes past the views of the last
            // build. gradeText reads the arrays from the background thread.
            String[] grades = new String[Math.min(studentCount, gradeViews.length)];
            for (int s = 0; s < grades.length; s++) {
                grades[s] = gradeText(s);
            }
            return grades;
        }

        @Override
        protected void onPostExecute(String[] grades) {
            // Checks the bounds again, because a rebuild while the task ran can replace gradeViews
            // with a shorter array.
            for (int s = 0; s < grades.length && s < gradeViews.length; s++) {
                gradeViews[s].setText(grades[s]);
            }
            refreshStatistics();
            // Closes the loading dialog; dismissing a dialog that is not showing has no effect.
            loadingDialog.dismiss();
            if (listener != null) {
                listener.onRefreshComplete();
            }
        }
    }

    /** The refresh run after a year's data has been loaded. */
    public class LoadDataTask extends RefreshTask {
        /**
         * No listener, so nothing is called after the refresh ends.
         */
        public LoadDataTask() {
            super(null);
        }

        public LoadDataTask(RefreshListener listener) {
            super(listener);
        }
    }
}
