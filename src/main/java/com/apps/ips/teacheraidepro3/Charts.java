/*
 * Builds a charts screen from the "UserDB" shared preferences, showing either one class or every
 * visible class, and draws each chart as plain coloured TextView bars. The charts are attendance
 * per day, assignment averages, and a student grade distribution or class averages. onCreate reads
 * the intent extras and the stored colour, cutoff, symbol and class-name settings, builds the tab
 * bar, the one/all toggle and the class picker, then calls refreshChart. Tab, toggle and picker
 * clicks change the shared fields mode, showSingleClass and currentClass and call refreshChart,
 * which reloads the shared arrays through the load methods and rebuilds chartContainer from
 * scratch. The toolbar menu item exports whatever chartContainer currently shows to a PDF file.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialogs.ChartDateHelper;
import app.dialogs.ChartsPictureListener;
import app.dialogs.DismissListener;
import app.dialogs.GradeCalculator;
import app.dialogs.OpenSubscriptionListener;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The public fields are shared state between the load methods, which fill them, and the chart
 * builders, which read them. The arrays are sized once from the capacity constants, and the counts
 * parsed from preferences are used as indexes into them.
 */
public class Charts extends AppCompatActivity {

    /**
     * Held in a field while the export HTML renders; the picture listener set on it in
     * onOptionsItemSelected is given the file name and target file.
     */
    public WebView pdfWebView;

    /**
     * Set by detectPdfReaders just before the PDF intent is built; they decide which viewer
     * package that intent targets.
     */
    public boolean adobeReaderInstalled, pdfViewerInstalled;

    /**
     * premium comes from the application object and is re-read in onStart, while subscribed is
     * read only in onCreate. When both are false, the term and class are pinned to 0, the class
     * name opens an alert instead of the picker, and the one/all toggle stays hidden.
     */
    public boolean premium, subscribed;

    /**
     * currentClass indexes classNames and selects the class loaded for single-class charts.
     * visibleClasses is read from preferences with a default of 10 and bounds both the all-classes
     * loops and the class picker.
     */
    public int currentYear, currentTerm, currentClass, visibleClasses;
    /**
     * Combined key year * 10000 + term * 100 + class; for example year 3, term 2, class 5 gives
     * 30205. It is recomputed whenever currentClass changes and is passed to computeStatistics.
     */
    public int currentClassId;

    /**
     * Capacities of the fixed arrays below. Counts parsed from preferences index into these arrays
     * with no bound check, so stored data must stay within these sizes.
     */
    public int screenWidthPx, screenWidthDp, maxStudents = 200, maxAssignments = 200, maxGrades = 200, maxPeriods = 20;

    /**
     * deviceType decides whether portrait orientation is forced. refreshChart and updateTabColors
     * compare mode with "Attendance" and "Assignments" and treat any other value as the grades
     * chart.
     */
    public String deviceType, mode;

    /**
     * Five dp converted to pixels in onCreate; it is the base unit for most padding and for the
     * bar-width arithmetic.
     */
    public int margin;

    /**
     * Pixels per dp, taken from the intent extras; every dp size in this screen is multiplied by
     * it.
     */
    public float scale;

    public ImageView lockIcon, attendanceIcon, assignmentsIcon, percentIcon;

    public boolean showSingleClass;

    public boolean darkMode = false;

    public TextView attendanceText, assignmentsText, gradesText, classNameView, oneClassText, allClassesText, oneClassBar, allClassesBar;

    public LinearLayout chartContainer,classToggleLayout;

    public ScrollView scrollView;

    public String market = "";

    /**
     * Zero is passed as the SharedPreferences mode, which equals Context.MODE_PRIVATE.
     */
    public int prefsModeInt = 0;

    /**
     * Colour of the two inactive tabs and of the unselected side of the one/all toggle.
     */
    public int textColorValue = Color.rgb(100,100,100);

    public SharedPreferences prefs;

    public String decimalSeparator;

    /**
     * Filled in onCreate for all maxPeriods slots, so every index below maxPeriods holds either a
     * stored name or a "Period n" fallback.
     */
    public String[] classNames = new String[maxPeriods];

    /**
     * Parallel per-student arrays filled by loadClassStudents. First name, last name and id are
     * concatenated to form each student's preference keys.
     */
    public String[] studentFirstNames = new String[maxStudents], studentLastNames = new String[maxStudents], studentIds = new String[maxStudents], studentExtras = new String[maxStudents];
    public long[] attendanceDates = new long[maxAssignments];
    /**
     * Both arrays are indexed [student][date]: the first holds the raw attendance code for each
     * day, the second holds the symbol matched to that code.
     */
    public String[][] attendanceRecords = new String[maxStudents][maxAssignments], attendanceSymbolRecords = new String[maxStudents][maxAssignments];
    /**
     * attendanceCounts is [date][code] for the single-class chart; attendanceCountsAll is
     * [class][code], summed over all of a class's dates and students.
     */
    public int[][] attendanceCounts = new int[maxAssignments][12], attendanceCountsAll = new int[maxPeriods][12];

    /**
     * attendanceCodes fixes the order shared by attendanceSymbols and attendanceColors, so index x
     * in each of the three refers to the same status.
     */
    public String[] attendanceSymbols = new String[12], attendanceCodes = {"P","UA","TU","AE","TE","W","E","D","C1","C2","C3","C4"};

    public int[] attendanceColors = new int[12];

    /**
     * Labels from the "standardValues" preference, one per triple, five entries; standardValues
     * below holds the matching numbers.
     */
    public String[] standardLabels = new String[5];

    public int[] standardValues = new int[5];


    public int studentCount, dateCount, assignmentCount;



    /**
     * Per-assignment arrays filled by loadAssignments for one class at a time; assignmentGrades is
     * [student][assignment].
     */
    public String[] assignmentNames = new String[maxGrades], assignmentCategories = new String[maxGrades];
    public long[] assignmentDates = new long[maxGrades];
    public String[][] assignmentGrades = new String[maxStudents][maxGrades];

    /**
     * Indexed by assignment, not by student: showAssignmentAverages stores one class-wide value
     * per assignment here.
     */
    public float[] studentAverages = new float[maxGrades];
    /**
     * gradeDistribution counts students per 10-point bucket. gradeBounds (4 cutoffs) and
     * gradeColors (5 colours) colour average bars using strict greater-than. distributionBounds
     * and distributionColors colour distribution buckets using greater-or-equal.
     */
    public int[] gradeDistribution = new int[10], gradeColors = new int[5], gradeBounds = new int[5], distributionColors = new int[5], distributionBounds = new int[4];





    /**
     * Probes two PDF viewer packages by package name; getApplicationInfo throws
     * NameNotFoundException when a package is absent, which leaves that flag false. Both flags are
     * reset first, so a viewer removed since the last export is not targeted.
     */
    public void detectPdfReaders() {
        adobeReaderInstalled = false;
        pdfViewerInstalled = false;
        try {
            getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            adobeReaderInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            pdfViewerInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Formats with exactly one decimal place, rounding half up, according to the stored separator
     * choice. A "." setting uses '.' as the decimal mark with ',' grouping; any other value swaps
     * the two. For example, 1234.56f becomes "1,234.6", or "1.234,6" with the comma setting.
     * decimalSeparator must already be set, as onCreate does, before this is called.
     */
    public String formatGrade(float value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        DecimalFormat df = new DecimalFormat("###,###.###", symbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(1);  //All Averages shown to tenths
        df.setMaximumFractionDigits(1);  //All Averages shown to tenths
        return (df.format(value));
    }

    /**
     * Fills assignmentNames, assignmentDates, assignmentCategories and the per-student grade
     * matrix for one class. Each preference value is a comma list with a blank first and last
     * element, defaulting to " , ", so the count is the number of parts minus two and item i sits
     * at parts[i + 1]. For example, " ,Quiz,Test, " gives two names. loadClassStudents must run
     * first because studentCount and the name arrays build the grade keys.
     */
    public void loadAssignments(int fromClass) {
        int period;
        String[] gradePart;

        // Same year/term/class key layout as currentClassId, but built for the class passed in, so
        // all-classes loops can load any period.
        period = currentYear * 10000 + currentTerm * 100 + fromClass;

        prefs.getBoolean("standardEnabled" + period, false);

        prefs.getBoolean("categoryEnabled" + period, false);

        prefs.getBoolean("weightingEnabled" + period, false);

        String assignmentNameList, assignmentCategoryList, dateList;

        assignmentNameList = prefs.getString("title" + period, " , ");

        assignmentCategoryList = prefs.getString("Acat" + period, " , ");

        dateList = prefs.getString("Adate" + period, " , ");


        String[] assignmentNameParts = assignmentNameList.split(",");

        String[] assignmentCategoryParts = assignmentCategoryList.split(",");

        String[] assignmentDateParts = dateList.split(",");

        // The trailing blank element keeps this count right. String.split drops trailing empty
        // strings, but " " is not empty, so " ,A,, " still splits into four parts and gives two
        // assignments.
        assignmentCount = assignmentNameParts.length - 2;

        for (int i = 0; i < assignmentCount; i++) {
            assignmentNames[i] = assignmentNameParts[i + 1];

            // A value containing a decimal point is scaled by 1000 and truncated, so "1.5" becomes
            // 1500; a whole number is kept as is. The date and category lists are indexed by the
            // name count, so they must hold at least as many items.
            if (assignmentDateParts[i + 1].contains(".")) {
                assignmentDates[i] = (long) (Double.parseDouble(assignmentDateParts[i + 1]) * 1000.0);
            } else {
                assignmentDates[i] = Long.parseLong(assignmentDateParts[i + 1]);
            }

            assignmentCategories[i] = assignmentCategoryParts[i + 1];
        }

        for (int j = 0; j < studentCount; j++) {
            // Grades are stored per student under "as" + period + first name + last name + id, in
            // assignment order. Each grade string must have at least assignmentCount entries after
            // its leading blank.
            gradePart = prefs.getString("as" + period + studentFirstNames[j] + studentLastNames[j] + studentIds[j], " , ").split(",");

            for (int p = 0; p < assignmentCount; p++) {
                assignmentGrades[j][p] = gradePart[p+1];
            }

        }

    }

    /**
     * Reads the class's date list into attendanceDates and sets dateCount, then reads each
     * student's record into attendanceRecords and attendanceSymbolRecords. It uses the same list
     * format as loadAssignments. It needs loadClassStudents to have run, and for the symbols it
     * needs the attendanceSymbols array that onCreate fills.
     */
    public void loadAttendance(int fromClass) {

        String[] studentRecordParts;

        int x, day, period;


        period = currentYear * 10000 + currentTerm * 100 + fromClass;

        String[] dateList = prefs.getString("date" + period, " , ").split(",");

        dateCount = dateList.length - 2;

        for (day = 0; day < dateCount; day++) {
            if (dateList[day + 1].contains(".")) {
                attendanceDates[day] = (long) (Double.parseDouble(dateList[day + 1]) * 1000.0);
            } else {
                attendanceDates[day] = Long.parseLong(dateList[day + 1]);
            }
        }

        for (int stud=0; stud < studentCount; stud++) {
            studentRecordParts = prefs.getString("attendance" + period + studentFirstNames[stud] + studentLastNames[stud] + studentIds[stud], " , ").split(",");
            for (day = 0; day < dateCount; day++) {

                // An entry counts only when at least one more element, the trailing blank, follows
                // it. For " ,P,UA, " (length 4), day 0 reads "P" and day 1 reads "UA". Day 2 fails
                // 4 > 4 and becomes empty, so a record shorter than the date list leaves the later
                // days blank.
                if (studentRecordParts.length > (day + 2)) {
                    attendanceRecords[stud][day] = studentRecordParts[day + 1];

                } else { //no attendance data for student and date
                    attendanceRecords[stud][day] = "";

                }
                if (attendanceRecords[stud][day].equals("")) { //no attendance data for student and date
                    attendanceSymbolRecords[stud][day] = "";
                } else {
                    // Linear search over the 12 codes; the index of the matching code selects the
                    // display symbol from attendanceSymbols.
                    for (x = 0; x < 12; x++) {
                        if (attendanceRecords[stud][day].equals(attendanceCodes[x])) {
                            attendanceSymbolRecords[stud][day] = attendanceSymbols[x];
                        }
                    }

                }
            }
        }

    }

    /**
     * Parses the class roster, which stores four fields per student (first name, last name, id,
     * extra) after the leading blank, so studentCount is (parts - 2) / 4. For " ,Ann,Lee,7,x, "
     * that is (6 - 2) / 4 = 1 student. Integer division drops any incomplete group of four.
     */
    public void loadClassStudents(int fromClass) {
        String[] classStudents;
        int period, student1Index;
        period = currentYear * 10000 + currentTerm * 100 + fromClass;
        classStudents = prefs.getString("classStudentNames" + period, " , ").split(",");
        studentCount = (classStudents.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            // Student i's four fields start at 4i + 1, which skips the leading blank element.
            student1Index = (i * 4) + 1;
            studentFirstNames[i] = classStudents[student1Index];
            studentLastNames[i] = classStudents[student1Index+1];
            studentIds[i] = classStudents[student1Index+2];
            studentExtras[i] = classStudents[student1Index+3];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String color1, color2, color3, color4, color5;
        GlobalVar globalVar;
        int vPadding;

        globalVar = (GlobalVar) getApplicationContext();
        premium = globalVar.premiumUnlocked;
        subscribed = globalVar.subscriptionActive;

        TypedValue typedValue = new TypedValue();

        // Resolves the borderless ripple attribute once; its resourceId becomes the background of
        // every clickable tab, toggle side and the class name.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);

        prefs = getSharedPreferences("UserDB", prefsModeInt);

        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        deviceType = extras.getString("deviceType");
        scale = extras.getFloat("scale");
        mode = extras.getString("mode");

        market = extras.getString("market");

        darkMode = extras.getBoolean("darkMode");

        // setTheme runs after super.onCreate but before setContentView, so the layout inflated
        // below picks up the chosen theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        visibleClasses = prefs.getInt("visibleClasses", 10);

        // Without a subscription or a premium unlock, the charts are pinned to term 0, class 0
        // regardless of the extras.
        if (!subscribed && !premium) {
            currentTerm = 0;
            currentClass = 0;
        }

        currentClassId = currentYear * 10000 + currentTerm * 100 + currentClass;
        showSingleClass = true;



        margin = (int) (5 * scale);

        // Only devices reported as "ltablet" or "mtablet" may rotate; every other deviceType is
        // locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Builds the default "gradeRangeColors" value from the five colour resources in the stored
        // format. The five integers sit between a blank first and last element, so index i + 1
        // holds colour i.
        color1 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor1);
        color2 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor2);
        color3 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor3);
        color4 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor4);
        color5 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor5);

        color1 = " ," + color1 + "," + color2 + "," + color3 + "," + color4 + "," + color5 + ", ";


        String grades = prefs.getString("gradeRangeColors", color1);

        String[] gradeArray = grades.split(",");

        for (int i = 0; i < 5; i++) {
            // Colours are stored as decimal ints. A non-numeric entry throws here, whereas the
            // bounds below fall back to 0.
            distributionColors[i] = Integer.parseInt(gradeArray[i+1]);
        }

        grades = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");

        gradeArray = grades.split(",");

        // Four descending cutoffs, default 85, 75, 60 and 50. An entry that does not parse becomes
        // 0 instead of failing.
        for (int i = 0; i < 4; i++) {
            try {
                distributionBounds[i] = Integer.parseInt(gradeArray[i + 1]);
            } catch (NumberFormatException nfEx) {
                distributionBounds[i] = 0;
            }
        }





        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A stored separator takes priority; when none is stored, the locale's decimal separator
        // is used as a one-character string.
        decimalSeparator = prefs.getString("dseparator", "" + symbols.getDecimalSeparator());

        Point screenSize = new Point();
        // Screen width in pixels and in dp. The dp value picks the layout branch at the 450, 600,
        // 700 and 800 thresholds, and the pixel value sizes the bars.
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidthPx = screenSize.x;
        screenWidthDp = (int) (screenWidthPx / scale);

        setContentView(R.layout.main_layout);

        LinearLayout llMain = findViewById(R.id.llMain);

        llMain.setOrientation(LinearLayout.VERTICAL);

        if (darkMode) {
            llMain.setBackgroundColor(Color.BLACK);
        } else {
            llMain.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        BottomAppBar bab = findViewById(R.id.bottom_app_bar);

        bab.setElevation(20);

        bab.setPadding(0,0,0,0);
        if (darkMode) {
            bab.setBackgroundColor(Color.BLACK);
        } else {
            bab.setBackgroundColor(Color.rgb(245, 245, 245));
        }
        bab.setTitleTextColor(Color.WHITE);

        // The tabs share the width left over after a 28 dp slot (112 * 0.25). Above 600 dp each
        // tab is fixed at 200 dp and the left padding centres the 600 dp row. For example, at
        // scale 2 and 1440 px (720 dp), tabMargin = (1440 - 1200 - 56) / 2 = 92 px and tabWidth =
        // 400 px.
        int iconSize = (int) (112 * scale * 0.25);
        int screenWidth = screenWidthPx;
        int tabWidth = (screenWidth - iconSize) / 3;
        int tabMargin = 0;
        if (screenWidthDp > 600) {
            tabMargin = (screenWidth - (int) (600 * scale) - iconSize) / 2;
            tabWidth = (int) (200 * scale);
        }

        // These two params objects are shared by all three tabs' icons and labels, so editing one
        // changes every tab.
        LinearLayout.LayoutParams llpText1 = new LinearLayout.LayoutParams (tabWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        llpText1.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams llpIcon1 = new LinearLayout.LayoutParams (tabWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        llpIcon1.gravity = Gravity.CENTER;



        LinearLayout attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.VERTICAL);

        attendanceLayout.setBackgroundResource(typedValue.resourceId);

        // Switching to attendance re-enables the one/all toggle for paid users. It shows the class
        // name only in single-class view, because the all-classes chart covers every class.
        attendanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "Attendance";
                updateTabColors();
                if (subscribed || premium) {
                    classToggleLayout.setVisibility(View.VISIBLE);
                }
                if (showSingleClass) {
                    classNameView.setVisibility(View.VISIBLE);
                } else {
                    classNameView.setVisibility(View.GONE);
                }
                refreshChart();
            }
        });

        attendanceText = new TextView(this);
        attendanceText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        attendanceText.setText(getString(R.string.Attendance));
        attendanceText.setTextSize(13);
        attendanceText.setLayoutParams(llpText1);
        attendanceText.setGravity(Gravity.CENTER);

        attendanceIcon = new ImageView(this);
        attendanceIcon.setImageResource(R.drawable.vector_check);
        attendanceIcon.setLayoutParams(llpIcon1);

        attendanceLayout.addView(attendanceIcon);
        attendanceLayout.addView(attendanceText);

        LinearLayout assignmentsLayout = new LinearLayout(this);
        assignmentsLayout.setOrientation(LinearLayout.VERTICAL);
        assignmentsLayout.setBackgroundResource(typedValue.resourceId);
        // Assignment averages are single-class only, because refreshChart calls
        // showAssignmentAverages whatever showSingleClass is. That is why the toggle is hidden and
        // the class name kept visible here.
        assignmentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "Assignments";

                updateTabColors();
                classToggleLayout.setVisibility(View.GONE);

                classNameView.setVisibility(View.VISIBLE);
                refreshChart();
            }
        });

        assignmentsText = new TextView(this);
        assignmentsText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        assignmentsText.setText(getString(R.string.Assignments2));

        assignmentsText.setLayoutParams(llpText1);
        assignmentsText.setTextSize(13);
        assignmentsText.setGravity(Gravity.CENTER);

        assignmentsIcon = new ImageView(this);
        assignmentsIcon.setImageResource(R.drawable.vector_assignment);
        assignmentsIcon.setLayoutParams(llpIcon1);



        assignmentsLayout.addView(assignmentsIcon);
        assignmentsLayout.addView(assignmentsText);

        LinearLayout gradesLayout = new LinearLayout(this);
        gradesLayout.setOrientation(LinearLayout.VERTICAL);
        gradesLayout.setBackgroundResource(typedValue.resourceId);
        // Same visibility rules as the attendance tab. The grades chart is the student
        // distribution in single-class view and the class averages otherwise.
        gradesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "Grades";

                updateTabColors();

                if (subscribed || premium) {
                    classToggleLayout.setVisibility(View.VISIBLE);
                }
                if (showSingleClass) {
                    classNameView.setVisibility(View.VISIBLE);
                } else {
                    classNameView.setVisibility(View.GONE);
                }
                refreshChart();

            }
        });

        gradesText = new TextView(this);
        gradesText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        gradesText.setText(getString(R.string.CustomizeGradeTitle));

        gradesText.setLayoutParams(llpText1);
        gradesText.setTextSize(13);
        gradesText.setGravity(Gravity.CENTER);

        percentIcon = new ImageView(this);

        percentIcon.setImageResource(R.drawable.l_action_percent);
        percentIcon.setLayoutParams(llpIcon1);


        gradesLayout.addView(percentIcon);
        gradesLayout.addView(gradesText);

        LinearLayout image_label = new LinearLayout(this);

        // The left padding centres the three tabs on wide screens; it is 0 below 600 dp, where the
        // tabs already fill the width.
        image_label.setPadding(tabMargin, 0,0,0);
        image_label.setOrientation(LinearLayout.HORIZONTAL );
        image_label.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams lp2 = new  LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);

        image_label.setLayoutParams(lp2);



        image_label.addView(attendanceLayout);
        image_label.addView(assignmentsLayout);
        image_label.addView(gradesLayout);


        bab.addView(image_label);

        scrollView = new ScrollView(this);


        // A Toolbar built in code becomes the action bar, so the PDF menu item and the up arrow
        // appear on it; it is added to llMain near the end of onCreate.
        Toolbar toolbar = new Toolbar(this);

        setSupportActionBar(toolbar);

        // The up arrow is tinted with a multiply filter to match each theme's toolbar text colour.
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);




        if (darkMode) {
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

        toolbar.setElevation(10);





        // On API 23 and later, the light status bar flag gives dark icons over the light bar,
        // while dark mode writes the current flags back unchanged. Older versions get a fixed grey
        // or black bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!darkMode) {

                int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag

                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // add LIGHT_STATUS_BAR to flag

                getWindow().getDecorView().setSystemUiVisibility(flags);

                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));

            } else {

                int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag

                getWindow().getDecorView().setSystemUiVisibility(flags);

                getWindow().setStatusBarColor(Color.BLACK);

            }

        } else {

            if (darkMode) {

                getWindow().setStatusBarColor(Color.BLACK);

            } else {

                getWindow().setStatusBarColor(Color.rgb(180,180,180));

            }


        }
        // Recover symbols for Attendance Symbol Column



        String attendanceSymbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));

        // Symbols use the list format with a leading blank, so symbol i is part i + 1. The local
        // variable shadows the field, which is why the loop writes through this.attendanceSymbols.
        String[] attendanceSymbolParts = attendanceSymbols.split(",");

        // A palette of 18 colours; the stored "attendanceColorInt" list holds an index into it for
        // each of the 12 attendance codes.
        int[] preColors = {Color.rgb(177,65,67), Color.rgb(255,122,122), Color.rgb(233,30,99),
                Color.rgb(255,87, 34), Color.rgb(255,152, 0), Color.rgb(255,193,7),
                Color.rgb(205,220,57), Color.rgb(139,195,74), Color.rgb(61,142,37),
                Color.rgb(0, 150, 136), Color.rgb(0,188,212), Color.rgb(0,169,244),
                Color.rgb(33, 150, 243), Color.rgb(58,79,146), Color.rgb(156,39,176),
                Color.rgb(103,58,183), Color.rgb(140, 140, 140), Color.rgb(80,80, 80),
        };
        // Unlike the other lists, this one has no leading blank, so code i's palette index is part
        // i itself, not part i + 1. With the default, code 0 gets palette entry 8 and the last
        // five codes share entry 17. A non-number or an index above 17 fails in the loop below.
        String preColorsInt = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");


        String[] attendanceColorParts = preColorsInt.split(",");

        for (int i=0; i<12; i++) {
            this.attendanceSymbols[i] = attendanceSymbolParts[i+1];
            attendanceColors[i] = preColors[Integer.parseInt(attendanceColorParts[i])];
        }

        // Grade Standards Symbols
        String standardValues = prefs.getString("standardValues", " ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, ");

        // Five triples follow a leading blank: the label is at 1 + 3i and the value at 3 + 3i, and
        // the middle field is not read here. With the default, the first triple yields "Exceeding"
        // and 100, and the empty fifth triple yields "" and 0.
        String[] standardValueParts = standardValues.split(",");

        for (int i=0; i<5; i++) {
            standardLabels[i] = standardValueParts[1+3*i];
            try {
                this.standardValues[i] = Integer.parseInt(standardValueParts[3 + 3 * i]);
            } catch (NumberFormatException nfEx) {
                this.standardValues[i] = 0;
            }
        }
        // Grade Range Cutoffs

        grades = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");

        // gradeBounds reads the same stored list as distributionBounds but has no fallback, so a
        // non-numeric cutoff throws here.
        gradeArray = grades.split(",");

        for (int i = 0; i < 4; i++) {
            gradeBounds[i] = Integer.parseInt(gradeArray[i+1]);
        }

        // Grade Range Colors


        color1 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor1);
        // The same stored colours load a second time into gradeColors, so both arrays end up
        // equal: one colours the distribution buckets and the other colours the average bars.
        color2 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor2);
        color3 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor3);
        color4 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor4);
        color5 = "" + ContextCompat.getColor(this, R.color.GradeScaleColor5);

        color1 = " ," + color1 + "," + color2 + "," + color3 + "," + color4 + "," + color5 + ", ";


        grades = prefs.getString("gradeRangeColors", color1);

        gradeArray = grades.split(",");

        for (int i = 0; i < 5; i++) {
            gradeColors[i] = Integer.parseInt(gradeArray[i+1]);
        }


        // Class names for this year and term are stored under "cn" + (year * 100 + term), for
        // example 302 for year 3, term 2. An empty or missing entry falls back to the Period
        // string plus the 1-based number. A stored "*!" is shown as a comma, which lets a name
        // contain a comma inside this comma-split list.
        String[] classNameData = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for (int i = 0; i < maxPeriods; i++) {
            if (classNameData.length > (i + 1)) { //have class names to display
                if (classNameData[(i + 1)].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                }
                else {
                    classNames[i] = classNameData[(i + 1)].replace("*!", ",");
                }
            } else {
                classNames[i]= getString(R.string.Period) + " " + (i + 1);
            }
        }

        LinearLayout classSelector = new LinearLayout(this);

        classSelector.setOrientation(LinearLayout.VERTICAL);

        classSelector.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (darkMode) {
            classSelector.setBackgroundColor(Color.BLACK);
        } else {
            classSelector.setBackgroundColor(Color.WHITE);
        }

        classSelector.setElevation(10);

        LinearLayout.LayoutParams classParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        classParams.gravity = Gravity.CENTER;
        classParams.weight = 1;

        vPadding = (int) (4*scale);

        // The one/all toggle is two clickable columns, each a label over a thin bar whose colour
        // marks the selected choice.
        classToggleLayout = new LinearLayout(this);

        classToggleLayout.setOrientation(LinearLayout.HORIZONTAL);

        classToggleLayout.setGravity(Gravity.CENTER);

        classToggleLayout.setPadding(margin, margin, margin, margin);

        LinearLayout oneClassLayout = new LinearLayout(this);

        oneClassLayout.setClickable(true);

        oneClassLayout.setBackgroundResource(typedValue.resourceId);

        oneClassLayout.setOrientation(LinearLayout.VERTICAL);

        // Choosing one class colours its own label and bar, clears the other side's, and shows the
        // class name again before redrawing.
        oneClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (darkMode) {
                    oneClassText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark));
                    oneClassBar.setBackgroundColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark));
                } else {
                    oneClassText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                    oneClassBar.setBackgroundColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                }
                allClassesText.setTextColor(textColorValue);
                allClassesBar.setBackgroundColor(Color.TRANSPARENT);

                showSingleClass = true;
                classNameView.setVisibility(View.VISIBLE);
                refreshChart();

            }
        });

        oneClassText = new TextView(this);

        oneClassText.setText(getString(R.string.OneClass));

        oneClassText.setTextSize(18);

        oneClassText.setPadding(margin * 2, margin, margin * 2, 0);

        oneClassBar = new TextView(this);

        oneClassBar.setHeight(vPadding);

        oneClassLayout.addView(oneClassText);

        oneClassLayout.addView(oneClassBar);

        LinearLayout allClassLayout = new LinearLayout(this);

        allClassLayout.setClickable(true);

        allClassLayout.setBackgroundResource(typedValue.resourceId);

        allClassLayout.setOrientation(LinearLayout.VERTICAL);

        allClassLayout.setGravity(Gravity.CENTER);

        // Choosing all classes hides the class name, because those charts list every visible
        // class, and keeps the toggle hidden while in Assignments mode.
        allClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneClassText.setTextColor(textColorValue);
                oneClassBar.setBackgroundColor(Color.TRANSPARENT);
                if (darkMode) {
                    allClassesText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark));
                    allClassesBar.setBackgroundColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark));
                } else {
                    allClassesText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                    allClassesBar.setBackgroundColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                }
                showSingleClass = false;
                if (mode.equals("Assignments")) {
                    classToggleLayout.setVisibility(View.GONE);
                } else {
                    classToggleLayout.setVisibility(View.VISIBLE);
                }
                classNameView.setVisibility(View.GONE);
                refreshChart();
            }
        });

        allClassesText = new TextView(this);

        allClassesText.setText(getString(R.string.AllClasses));

        allClassesText.setTextSize(18);

        allClassesText.setPadding(margin * 2, margin, margin * 2, 0);

        allClassesBar = new TextView(this);

        allClassesBar.setHeight(vPadding);

        allClassLayout.addView(allClassesText);
        allClassLayout.addView(allClassesBar);



        classToggleLayout.addView(oneClassLayout);

        classToggleLayout.addView(allClassLayout);

        LinearLayout classLayout = new LinearLayout(this);

        classLayout.setOrientation(LinearLayout.HORIZONTAL);

        classLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Side padding grows with screen width (a tenth, a fifth or a quarter of the screen) to
        // keep the class name near the centre.
        if (screenWidthDp < 450) {
            classLayout.setPadding(screenWidthPx/10, 0,screenWidthPx/10,10);
        } else if (screenWidthDp < 700) {
            classLayout.setPadding(screenWidthPx/5, 0,screenWidthPx/5,0);
        } else {
            classLayout.setPadding(screenWidthPx/4, 0,screenWidthPx/4,0);
        }

        // The lock is added only for free users and is hidden again in onStart once premium or
        // subscribed is true.
        lockIcon = new ImageView(this);

        lockIcon.setImageResource(R.drawable.vector_lock_closed);

        if (darkMode) {

            lockIcon.setColorFilter(ContextCompat.getColor(this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);

        } else {

            lockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        }



        int classWidth = (int) (250 * scale);

        classNameView = new TextView(this);

        classNameView.setTextSize(18);

        classNameView.setWidth(classWidth);

        classNameView.setText(classNames[currentClass]);

        if (darkMode) {
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        classNameView.setPadding(margin * 2, margin, margin, margin);

        classNameView.setClickable(true);

        classNameView.setBackgroundResource(typedValue.resourceId);

        // Free users get an alert whose message is built from classNames[0] and term 1, with one
        // button leading to the subscription screen and one that dismisses. Paid users get the
        // class picker instead.
        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!subscribed && !premium) {

                    String data = getString(R.string.DataChartsAvailableFor) + " " + classNames[0] + ", " +
                            getString(R.string.Term) + " 1.  " + getString(R.string.ActivateSubscriptionForCharts);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Charts.this);
                    builder.setTitle(getString(R.string.Alert)).setMessage(data)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.SubscriptionScreen),
                                    new OpenSubscriptionListener(Charts.this))
                            .setNegativeButton(getString(R.string.Dismiss),
                                    new DismissListener(Charts.this));
                    builder.create().show();

                } else {

                    showClassList(classNameView);

                }
            }
        });

        if (!subscribed && !premium) {
            classLayout.addView(lockIcon);
        }
        classLayout.addView(classNameView);

        // Colours the tab that matches the incoming mode and sets the toggle's visibility; the
        // lines below then mark "one class" as selected, matching showSingleClass = true.
        updateTabColors();


        if (darkMode) {
            oneClassText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            oneClassBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            oneClassText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            oneClassBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        }

        allClassesText.setTextColor(textColorValue);
        allClassesBar.setBackgroundColor(Color.TRANSPARENT);

        // Every chart is built into chartContainer, the scroll view's only child; the PDF export
        // measures and draws that child.
        chartContainer = new LinearLayout(this);
        chartContainer.setOrientation(LinearLayout.VERTICAL);
        chartContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        chartContainer.setPadding(0,margin, 0, margin);
        chartContainer.setClipToPadding(false);

        scrollView.addView(chartContainer);



        llMain.addView(toolbar);

        classSelector.addView(classToggleLayout);
        classSelector.addView(classLayout);

        if (!subscribed && !premium) {
            classToggleLayout.setVisibility(View.GONE);
        }



        llMain.addView(classSelector);
        llMain.addView(scrollView);


        // Draws the first chart only after chartContainer and classNameView exist, because every
        // chart branch uses them.
        refreshChart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_charts, menu);
        return true;
    }

    /**
     * Handles the up arrow by finishing, and the PDF item by exporting the current chart. The file
     * name depends on mode and showSingleClass. The chart content is rendered to a bitmap, then
     * either handed to a WebView as an embedded PNG or drawn on a single PdfDocument page and
     * opened in a viewer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String pdfFile;
        int id = item.getItemId();

        // finish is not followed by a return, so the up arrow also reaches the superclass call at
        // the end of this method.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.PDF) {

            int width, height;

            if (mode.equals("Attendance")) {
                if (showSingleClass) {
                    // The characters \ / ? : " * > < | in the class name become "-" so the name
                    // can be used in a file name. For example, "Math 7/8" gives "Math
                    // 7-8_AttendanceChart.pdf".
                    pdfFile = "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_AttendanceChart.pdf";
                } else {
                    pdfFile = "/PDF/AllClassesAttendanceChart.pdf";
                }
            } else if (mode.equals("Assignments")) {
                pdfFile = "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_AssignmentChart.pdf";
            } else {
                if (showSingleClass) {
                    pdfFile = "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_GradeDistributionChart.pdf";
                } else {
                    pdfFile = "/PDF/AllClassesGradeChart.pdf";
                }

            }
            // make pdf file from scrollView

            File pdfOut = new File (getExternalFilesDir(null) + pdfFile);

            // The file lives in a PDF folder under the app's external files directory, and an
            // earlier export of the same chart is deleted first.
            if (pdfOut.exists()) {
                pdfOut.delete();
            }

            scrollView.setDrawingCacheEnabled(true);

            // The bitmap is sized from the container's full laid-out height, not the visible
            // scroll area, so off-screen bars are drawn too. Laying the scroll view out to that
            // size before draw lets it render the whole content.
            height = scrollView.getChildAt(0).getHeight();
            width = scrollView.getChildAt(0).getWidth();

            scrollView.layout(0, 0, width, height);

            // Uses 4 bytes per pixel, so a 1080 x 6000 px chart needs about 26 MB.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(bitmap);

            scrollView.draw(c);


            // Single-class attendance and assignments, whose row count grows with dates or
            // assignments, go through a WebView; every other chart is scaled onto one fixed page
            // below.
            if ((mode.equals("Attendance") && showSingleClass) || mode.equals("Assignments")) {


                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                // The bitmap is encoded as PNG at quality 100 and then Base64, so the image
                // travels inside the HTML as a data URI.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                byte[] byteArray = byteArrayOutputStream .toByteArray();

                String encoded = BaseEncoding.base64().encode(byteArray);

                String data;

                int totalHeight;
                // The image height is 100 per row, capped at 1000: 7 dates give 700 and 15 give
                // 1000.
                totalHeight = 100 * (mode.equals("Attendance") ? dateCount : assignmentCount);

                data ="<TABLE BORDER=\"0\"><TR><TD><img src=\"data:image/png;base64," + encoded + "\" height=\"" + ( totalHeight > 1000 ? 1000 : totalHeight) + "\"></TD></TR></TABLE>";

                pdfWebView = new WebView(this);

                // The WebView is never attached to a window, so it is given a 1000 x 1400 layout
                // by hand; the wide viewport and overview mode fit the content to that width.
                pdfWebView.layout(0, 0, 1000, 1400);

                pdfWebView.getSettings().setLoadWithOverviewMode(true);
                pdfWebView.getSettings().setUseWideViewPort(true);
                pdfWebView.loadDataWithBaseURL("http://www.sample.example", data, "text/html", "utf-8",  null);

                // ChartsPictureListener receives this activity, the file name and the target file,
                // and is called when the WebView reports a new picture.
                pdfWebView.setPictureListener(new ChartsPictureListener(this, pdfFile, pdfOut));

            } else {

                // Fits the bitmap into 900 x 1300 while keeping its aspect ratio. For example, a
                // 1080 x 2400 bitmap first scales to 900 x 2000; that exceeds 1300, so it becomes
                // 585 x 1300.
                int newBitmapWidth = 900;
                int newBitmapHeight = bitmap.getHeight() * 900 / bitmap.getWidth();

                if (newBitmapHeight > 1300) {
                    newBitmapHeight = 1300;
                    newBitmapWidth = bitmap.getWidth() * 1300 / bitmap.getHeight();
                }

                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newBitmapWidth, newBitmapHeight, true);
                try {
                    PdfDocument pdfDoc = new PdfDocument();

                    // One 1000 x 1400 page with the image drawn at (50, 100). A 900-wide image
                    // leaves 50 on each side, and a 1300-high one reaches the bottom edge.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(1000, 1400, 1).create();

                    PdfDocument.Page page1 = pdfDoc.startPage(pageInfo);

                    page1.getCanvas().drawBitmap(newBitmap, 50, 100, null);
                    pdfDoc.finishPage(page1);


                    try {
                        // try-with-resources closes the stream, and the finally block closes the
                        // document even if writeTo throws; an IOException then shows as a toast.
                        try (FileOutputStream pdfStream = new FileOutputStream(pdfOut)) {
                            pdfDoc.writeTo(pdfStream);
                        } finally {
                            pdfDoc.close();
                        }
                        // Rebuilds chartContainer after the bitmap pass, which had re-laid-out the
                        // scroll view at its content's full size.
                        refreshChart();

                        // The authority must match this app's FileProvider declaration. The
                        // content URI together with FLAG_GRANT_READ_URI_PERMISSION lets the viewer
                        // read the file without direct file access.
                        Uri path = FileProvider.getUriForFile(this, "com.apps.ips.teacheraidepro3.provider", pdfOut);


                        detectPdfReaders();


                        // open the pdf, preferring Adobe Reader, then Google PDF Viewer
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");

                        // The intent targets the first viewer package found. With neither
                        // installed it stays open to any PDF handler, and if there is no handler
                        // at all, ActivityNotFoundException reaches the outer catch and shows a
                        // toast.
                        if (adobeReaderInstalled) {
                            intent.setPackage("com.adobe.reader");
                        } else  {
                            if (pdfViewerInstalled) {
                                intent.setPackage("com.google.android.apps.pdfviewer");
                            }
                        }

                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(intent);
                    } catch (IOException ex) {
                        Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "No PDF reader available.", Toast.LENGTH_LONG).show();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared and tints the PDF icon to match the theme.
        MenuItem pdfIcon = menu.findItem(R.id.PDF);

        if (darkMode) {
            pdfIcon.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            pdfIcon.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentClass = savedInstanceState.getInt("currentClassInt");
            currentClassId = currentYear * 10000 + currentTerm * 100 + currentClass;
            mode = savedInstanceState.getString("mode");
            showSingleClass = savedInstanceState.getBoolean("showSingleClass");
            classNameView.setText(classNames[currentClass]);
            refreshChart();
            updateTabColors();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the class, mode and toggle choice are saved; everything else is rebuilt from the
        // intent and preferences in onCreate.
        savedInstanceState.putInt("currentClassInt", currentClass);
        savedInstanceState.putString("mode", mode);
        savedInstanceState.putBoolean("showSingleClass", showSingleClass);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only premium is re-read here, so an unlock made while this screen was covered removes
        // the lock icon on return. currentTerm and currentClass, zeroed in onCreate, are not
        // restored.
        premium = ((GlobalVar) getApplicationContext()).premiumUnlocked;

        if (premium || subscribed) {
            lockIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the current class's roster and assignments, asks GradeCalculator for each assignment's
     * statistics, and draws one horizontal bar per assignment. Each row is a FrameLayout holding a
     * filled part, a grey remainder and a percent label, with the assignment name laid over the
     * bar.
     */
    public void showAssignmentAverages() {

        loadClassStudents(currentClass);

        loadAssignments(currentClass);

        GradeCalculator gradeCalc = new GradeCalculator();

        for (int i = 0; i < assignmentCount; i++) {
            // computeStatistics gets this activity, the assignment index and currentClassId;
            // element 3 of its result is stored as that assignment's bar value.
            float[] stats = gradeCalc.computeStatistics(this, i, currentClassId);

            studentAverages[i] = stats[3];
        }

        chartContainer.removeAllViews();

        LinearLayout assignmentLayout = new LinearLayout(this);
        assignmentLayout.setOrientation(LinearLayout.VERTICAL);
        assignmentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        assignmentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(this);

        title.setGravity(Gravity.CENTER_HORIZONTAL);

        title.setText(classNames[currentClass] + " " + getString(R.string.AssignmentAverages));

        if (darkMode) {
            title.setTextColor(Color.rgb(180,180,180));
        } else {
            title.setTextColor(Color.rgb(30, 30, 30));
        }

        title.setTextSize(18);

        title.setPadding(4*margin,margin,margin,margin);

        chartContainer.addView(title);


        // The 60 dp label column is subtracted so that bar plus label fit 90%, 70% or 50% of the
        // screen width. For example, 1080 px at scale 3 (360 dp) gives 972 - 180 = 792 px.
        int textWidth = (int) (60 * scale);
        int barWidth;
        if (screenWidthDp < 450) {
            barWidth = (int) (screenWidthPx * 0.9) - textWidth;
        } else if (screenWidthDp < 800) {
            barWidth = (int) (screenWidthPx * 0.70) - textWidth;
        } else {
            barWidth = (int) (screenWidthPx * 0.50) - textWidth;
        }
        int barHeight = (int) (30 * scale);
        // The row arrays are sized by maxAssignments, but only the first assignmentCount slots are
        // built.
        FrameLayout[] assignmentFrame = new FrameLayout[maxAssignments];
        LinearLayout[] assignmentLayout2 = new LinearLayout[maxAssignments];

        TextView[] studentAverageView = new TextView[maxAssignments];
        TextView[] studentAverageView2 = new TextView[maxAssignments];
        TextView[] studentAverageView3 = new TextView[maxAssignments];
        TextView[] studentAverageName = new TextView[maxAssignments];

        for (int i = 0; i < assignmentCount; i++) {

            assignmentFrame[i] =  new  FrameLayout(this);

            assignmentLayout2[i] = new LinearLayout(this);

            assignmentLayout2[i].setOrientation(LinearLayout.HORIZONTAL);

            assignmentLayout2[i].setPadding(margin,margin,margin,margin);

            assignmentLayout2[i].setClipToPadding(false);

            LinearLayout nameFrame = new LinearLayout(this);

            nameFrame.setOrientation(LinearLayout.VERTICAL);

            nameFrame.setGravity(Gravity.CENTER_VERTICAL);

            nameFrame.setLayoutParams(new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.MATCH_PARENT));

            studentAverageName[i] = new TextView(this);

            studentAverageName[i].setTextColor(Color.WHITE);

            studentAverageName[i].setHeight(barHeight);

            studentAverageName[i].setWidth(barWidth);

            studentAverageName[i].setGravity(Gravity.CENTER_VERTICAL);

            studentAverageName[i].setPadding(margin * 2, 0, 0, 0);

            studentAverageName[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            studentAverageName[i].setEllipsize(TextUtils.TruncateAt.END);

            studentAverageName[i].setMaxLines(1);

            studentAverageName[i].setText(assignmentNames[i].replace("*!", ","));

            studentAverageView[i] = new TextView(this);

            studentAverageView[i].setHeight(barHeight);

            studentAverageView[i].setElevation(4);

            // The filled part is capped at 105% of barWidth, so averages above 100 overflow only
            // slightly. For example, 80% of 792 px is 633 px.
            if (studentAverages[i] > 105) {
                studentAverageView[i].setWidth(barWidth * 105 / 100);
            } else {
                studentAverageView[i].setWidth((int) (barWidth * studentAverages[i] / 100));
            }

            // Uses strict greater-than: with the default cutoffs an average of exactly 85 gets
            // gradeColors[1], not [0], and 50 or below gets gradeColors[4].
            if (studentAverages[i] > gradeBounds[0]) {
                studentAverageView[i].setBackgroundColor(gradeColors[0]);
            } else if (studentAverages[i] > gradeBounds[1]) {
                studentAverageView[i].setBackgroundColor(gradeColors[1]);
            } else if (studentAverages[i] > gradeBounds[2]) {
                studentAverageView[i].setBackgroundColor(gradeColors[2]);
            } else if (studentAverages[i] > gradeBounds[3]) {
                studentAverageView[i].setBackgroundColor(gradeColors[3]);
            } else {
                studentAverageView[i].setBackgroundColor(gradeColors[4]);
            }

            studentAverageView[i].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            studentAverageView2[i] = new TextView(this);

            studentAverageView2[i].setHeight(barHeight);

            // The grey remainder is barWidth minus the average's share, so for averages from 0 to
            // 100 the fill and the remainder together equal barWidth.
            studentAverageView2[i].setWidth((int) ((1 - studentAverages[i] / 100) * barWidth));

            if (darkMode) {
                studentAverageView2[i].setBackgroundColor(Color.rgb(100,100,100));
            } else {
                studentAverageView2[i].setBackgroundColor(Color.rgb(200,200,200));
            }

            studentAverageView2[i].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            studentAverageView3[i] = new TextView(this);

            studentAverageView3[i].setHeight(barHeight);

            if (darkMode) {
                studentAverageView3[i].setTextColor(Color.rgb(200,200,200));
            } else {
                studentAverageView3[i].setTextColor(Color.rgb(80,80,80));
            }

            studentAverageView3[i].setWidth(textWidth);

            studentAverageView3[i].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            // -1 marks an assignment with no average, and its percent label is left empty.
            if (studentAverages[i] != -1) {
                studentAverageView3[i].setText(formatGrade(studentAverages[i]) + "%");
            }

            assignmentLayout2[i].addView(studentAverageView[i]);

            assignmentLayout2[i].addView(studentAverageView2[i]);

            assignmentLayout2[i].addView(studentAverageView3[i]);

            nameFrame.addView(studentAverageName[i]);

            assignmentFrame[i].addView(assignmentLayout2[i]);

            // Added after the bar row, so the name is drawn on top of the bars inside the
            // FrameLayout.
            assignmentFrame[i].addView(nameFrame);

            assignmentLayout.addView(assignmentFrame[i]);
        }

        chartContainer.addView(assignmentLayout);

    }

    /**
     * Clears and rebuilds chartContainer for the current mode and showSingleClass. Single class
     * shows daily attendance bars, assignment averages, or a 10-bucket grade distribution. All
     * classes shows one attendance bar and one average bar per visible class, and Assignments mode
     * uses the single-class chart. Each branch reloads its data through the load methods, which
     * overwrite the shared arrays, so nothing is cached between calls.
     */
    public void refreshChart() {

        int period, barWidth;


        if (showSingleClass) {
            if (mode.equals("Attendance")) {

                ChartDateHelper cdh = new ChartDateHelper();

                loadClassStudents(currentClass);

                loadAttendance(currentClass);


                // All maxAssignments rows are zeroed, not only dateCount rows, so no tally from an
                // earlier, longer class remains in the array.
                for (int j = 0; j < maxAssignments; j++) {
                    for (int x = 0; x < 12; x++) {
                        attendanceCounts[j][x] = 0;
                    }
                }

                // attendanceCounts[j][x] becomes the number of students with code x on date j;
                // codes outside the 12 known ones are not counted.
                for (int j = 0; j < dateCount; j++) {
                    for (int i = 0; i < studentCount; i++) {
                        for (int x = 0; x < 12; x++) {
                            if (attendanceRecords[i][j].equals(attendanceCodes[x])) {
                                attendanceCounts[j][x]++;
                            }
                        }
                    }
                }


                chartContainer.removeAllViews();

                LinearLayout attendanceLayout = new LinearLayout(this);
                attendanceLayout.setOrientation(LinearLayout.VERTICAL);
                attendanceLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                attendanceLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                attendanceLayout.setClipToPadding(false);

                TextView title = new TextView(this);

                title.setGravity(Gravity.CENTER_HORIZONTAL);

                title.setText(classNames[currentClass] + " " + getString(R.string.DailyAttendance));

                if (darkMode) {
                    title.setTextColor(Color.rgb(180,180,180));
                } else {
                    title.setTextColor(Color.rgb(30, 30, 30));
                }

                title.setTextSize(18);

                title.setPadding(4*margin,margin,margin,margin);

                chartContainer.addView(title);


                // Attendance bars span 90%, 70% or 50% of the screen. No label column is reserved
                // because the date text is drawn over the bar.
                if (screenWidthDp < 450) {
                    barWidth = (int) (screenWidthPx * 0.9);
                } else if (screenWidthDp >= 800) {
                    barWidth = screenWidthPx / 2;
                } else {
                    barWidth = (int) (screenWidthPx * 0.7);
                }
                int barHeight = (int) (30 * scale);
                FrameLayout[] attendanceFrame = new FrameLayout[maxAssignments];
                LinearLayout[] attendanceLayouts = new LinearLayout[maxAssignments];

                TextView[] attendanceDate = new TextView[maxAssignments];
                TextView[][] attendanceViews = new TextView[maxAssignments][12];

                for (int i = 0; i < dateCount; i++) {

                    attendanceFrame[i] =  new  FrameLayout(this);
                    attendanceLayouts[i] = new LinearLayout(this);
                    attendanceLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
                    attendanceLayouts[i].setPadding(margin,margin,margin,margin);
                    attendanceLayouts[i].setClipToPadding(false);

                    attendanceDate[i] = new TextView(this);

                    attendanceDate[i].setTextColor(Color.WHITE);

                    attendanceDate[i].setHeight(barHeight);

                    attendanceDate[i].setGravity(Gravity.CENTER_VERTICAL);

                    attendanceDate[i].setPadding(margin * 2, 0, 0, 0);

                    // The label is the weekday, month and day of month, each formatted by
                    // ChartDateHelper from the stored timestamp.
                    String dateText = cdh.formatWeekdayName(this, attendanceDates[i]) + ", " +
                            cdh.formatMonthName(this, attendanceDates[i]) + " " +
                            cdh.formatDayOfMonth(this, attendanceDates[i]);

                    attendanceDate[i].setText(dateText);

                    for (int x = 0; x < 12; x++) {
                        attendanceViews[i][x] = new TextView(this);
                        attendanceViews[i][x].setHeight(barHeight);
                        attendanceViews[i][x].setElevation(4);

                        // Each code present on a date becomes a segment proportional to its share
                        // of the class. For example, 24 of 30 students at a barWidth of 900 px
                        // gives 24 * 900 / 30 = 720 px. Codes with zero count add no view, and
                        // students without a record leave the row short of full width.
                        if (attendanceCounts[i][x] > 0) {
                            attendanceViews[i][x].setWidth(attendanceCounts[i][x] * barWidth / studentCount);
                            attendanceViews[i][x].setBackgroundColor(attendanceColors[x]);

                            attendanceLayouts[i].addView(attendanceViews[i][x]);
                        }
                    }

                    attendanceFrame[i].addView(attendanceLayouts[i]);
                    attendanceFrame[i].addView(attendanceDate[i]);

                    attendanceLayout.addView(attendanceFrame[i]);

                }

                chartContainer.addView(attendanceLayout);

            } else if (mode.equals("Assignments")) {
                showAssignmentAverages();

            } else { // Grade Distribution


                chartContainer.removeAllViews();

                loadClassStudents(currentClass);
                loadAssignments(currentClass);

                //ignore "-1" (ungraded) averages

                for (int x = 0; x < 10; x++) {
                    // Buckets are reset on every redraw because gradeDistribution is a shared
                    // field.
                    gradeDistribution[x] = 0;
                }

                GradeCalculator gradeCalc = new GradeCalculator();

                float gradeAverage;

                period = currentYear * 10000 + currentTerm * 100 + currentClass;

                // Compute grade for every student in course; count it in its 10% range

                for (int s = 0; s < studentCount; s++) {
                    // The start bound is a fixed constant, and the end bound is a fixed offset
                    // added to the current time; both are passed unchanged to computeAverage.
                    long startDate = 1451635200000L;
                    long endDate = 7776000000L + System.currentTimeMillis();
                    // The student key is first name + last name + id, the same concatenation the
                    // load methods use in their preference keys.
                    String key = "" + studentFirstNames[s] + studentLastNames[s] + studentIds[s];
                    gradeAverage = gradeCalc.computeAverage(this, key, period, startDate, endDate);

                    if (gradeAverage != -1) {
                        // The loop tests 90, 80, and so on down to 0, and counts only the first
                        // match. For example, 87 first passes at x = 1 (80) and lands in bucket 8,
                        // 100 lands in bucket 9, and an average below 0 matches nothing and is not
                        // counted.
                        boolean done = false;
                        for (int x = 0; x < 10; x++) {
                            if (gradeAverage >= (90 - 10 * x)) {
                                if (!done) {
                                    gradeDistribution[9 - x]++;
                                    done = true;
                                }
                            }
                        }

                    }
                }

                TextView title = new TextView(this);

                title.setGravity(Gravity.CENTER_HORIZONTAL);

                title.setText(classNames[currentClass] + " " + getString(R.string.StudentGradeDistribution));

                if (darkMode) {
                    title.setTextColor(Color.rgb(180,180,180));
                } else {
                    title.setTextColor(Color.rgb(30, 30, 30));
                }

                title.setTextSize(18);

                title.setPadding(4*margin,margin,margin,margin);

                chartContainer.addView(title);

                // Bars start at 30 dp and shrink until 10 bars plus 11 double margins fit
                // graphWidth. For example, at 1080 px and scale 3, graphWidth is 972, margin is
                // 15, and (972 - 330) / 10 = 64 px, which is below 90 px, so bars are 64 px wide.
                // Wide screens keep 30 dp bars in a graph 15 bar-widths wide.
                barWidth = (int) (30 * scale);
                int barHeight = (int) (200 * scale);
                // Starts at 1 so the height division is safe when every bucket is empty; the
                // tallest bucket then gets the full 200 dp.
                int maxBarHeight = 1;
                int newBarWidth, graphWidth;


                if (screenWidthDp < 450) {
                    graphWidth = (int) (screenWidthPx * 0.9);
                    newBarWidth = (int) ((graphWidth - margin*2*11)/10.);
                } else if (screenWidthDp < 800) {
                    graphWidth = (int) (screenWidthPx * 0.6);
                    newBarWidth = (int) ((graphWidth - margin*2*11)/10.);
                } else {
                    graphWidth = 15 * barWidth;
                    newBarWidth = barWidth;
                }

                if (newBarWidth <= barWidth) {
                    barWidth = newBarWidth;
                }

                for (int x = 0; x < 10; x++) {
                    if (gradeDistribution[x] > maxBarHeight) {
                        maxBarHeight = gradeDistribution[x];
                    }
                }

                LinearLayout gradeLayout = new LinearLayout(this);
                gradeLayout.setOrientation(LinearLayout.HORIZONTAL);
                gradeLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                gradeLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);

                if (darkMode) {
                    // Multiplying the white rounded background by dark grey turns it into a dark
                    // panel for dark mode.
                    gradeLayout.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                }

                gradeLayout.setElevation(5);

                // Narrow screens drop the side padding so the ten columns get the full graph
                // width.
                if (screenWidthDp < 450) {
                    gradeLayout.setPadding(0,margin,0,margin);
                } else {
                    gradeLayout.setPadding(4*margin,margin,4*margin,margin);
                }

                gradeLayout.setLayoutParams(new LinearLayout.LayoutParams(graphWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                LinearLayout[] gradeFrame = new LinearLayout[10];

                TextView[] gradeValue = new TextView[10];
                TextView[] gradeName = new TextView[10];

                for (int x = 0; x < 10; x++) {

                    gradeFrame[x] = new LinearLayout(this);

                    gradeFrame[x].setPadding(margin, 0, margin, margin);

                    gradeFrame[x].setOrientation(LinearLayout.VERTICAL);

                    gradeFrame[x].setGravity(Gravity.BOTTOM);

                    gradeFrame[x].setClipToPadding(false);

                    gradeValue[x] = new TextView(this);

                    gradeValue[x].setWidth(barWidth);

                    gradeValue[x].setText(""+gradeDistribution[x]);

                    gradeValue[x].setTextColor(Color.WHITE);

                    gradeValue[x].setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    // Heights scale against the tallest bucket. For example, with a maximum of 8
                    // and a barHeight of 600 px, a bucket of 2 is 150 px high.
                    gradeValue[x].setHeight(gradeDistribution[x] * barHeight / maxBarHeight);

                    gradeValue[x].setElevation(4);


                    // Each bucket is coloured by its lower edge x * 10, using greater-or-equal.
                    // With the default cutoffs, the 80% bucket gets distributionColors[1] (80 >=
                    // 75), the 50% bucket gets [3], and the 0% to 40% buckets get [4].
                    if ((x*10) >= distributionBounds[0]) {
                        gradeValue[x].setBackgroundColor(distributionColors[0]);
                    } else if ((x*10) >= distributionBounds[1]) {
                        gradeValue[x].setBackgroundColor(distributionColors[1]);
                    } else if ((x*10) >= distributionBounds[2]) {
                        gradeValue[x].setBackgroundColor(distributionColors[2]);
                    } else if ((x*10) >= distributionBounds[3]) {
                        gradeValue[x].setBackgroundColor(distributionColors[3]);
                    } else {
                        gradeValue[x].setBackgroundColor(distributionColors[4]);
                    }

                    // Empty buckets are zero-height anyway; clearing the colour also leaves no
                    // coloured mark behind their white "0".
                    if (gradeDistribution[x] == 0) {
                        gradeValue[x].setBackgroundColor(Color.TRANSPARENT);
                    }

                    gradeName[x] = new TextView(this);

                    gradeName[x].setGravity(Gravity.CENTER);
                    gradeName[x].setSingleLine(true);
                    gradeName[x].setTextSize(11);

                    if (darkMode) {
                        gradeName[x].setTextColor(Color.rgb(200,200,200));
                    } else {
                        gradeName[x].setTextColor(Color.rgb(60, 60, 60));
                    }

                    // Each column is labelled by its lower edge, from 0% to 90%.
                    gradeName[x].setText((x*10) + "%");

                    gradeFrame[x].addView(gradeValue[x]);
                    gradeFrame[x].addView(gradeName[x]);

                    gradeLayout.addView(gradeFrame[x]);

                }

                chartContainer.addView(gradeLayout);

            }
        } else {
            //Charts for multiple classes
            if (mode.equals("Attendance")) {

                chartContainer.removeAllViews();

                LinearLayout attendanceLayout = new LinearLayout(this);
                attendanceLayout.setOrientation(LinearLayout.VERTICAL);
                attendanceLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                attendanceLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                TextView title = new TextView(this);

                title.setGravity(Gravity.CENTER_HORIZONTAL);

                title.setText(getString(R.string.AllClassesAttendance));

                if (darkMode) {
                    title.setTextColor(Color.rgb(180,180,180));
                } else {
                    title.setTextColor(Color.rgb(30, 30, 30));
                }

                title.setTextSize(18);

                title.setPadding(4*margin,margin,margin,margin);

                chartContainer.addView(title);

                int barHeight = (int) (30 * scale);
                double barRatio;

                if (screenWidthDp < 450) {
                    barRatio = 0.9;
                } else if (screenWidthDp < 800) {
                    barRatio = 0.7;
                } else {
                    barRatio = 0.5;
                }
                barWidth = (int) (screenWidthPx * barRatio);

                // The row arrays are sized by visibleClasses and indexed by class number.
                FrameLayout[] attendanceFrame = new FrameLayout[visibleClasses];
                LinearLayout[] attendanceLayouts = new LinearLayout[visibleClasses];

                TextView[][] attendanceViews = new TextView[visibleClasses][12];

                TextView[] attendanceClasses = new TextView[visibleClasses];


                // Each class is loaded in turn into the same shared arrays, so its tally must be
                // taken before the next load overwrites them.
                for (period = 0; period < visibleClasses; period++) {

                    loadClassStudents(period);

                    loadAttendance(period);

                    // A class with no dates or no students gets a full-width grey bar labelled as
                    // having no attendance, which also keeps the divisor below above zero.
                    if (dateCount > 0 && studentCount > 0) {

                        for (int i = 0; i < visibleClasses; i++) {
                            for (int x = 0; x < 12; x++) {
                                attendanceCountsAll[period][x] = 0;
                            }
                        }

                        for (int d = 0; d < dateCount; d++) {
                            for (int stud = 0; stud < studentCount; stud++) {
                                for (int x = 0; x < 12; x++) {
                                    if (attendanceRecords[stud][d].equals(attendanceCodes[x])) {
                                        attendanceCountsAll[period][x]++;
                                    }
                                }
                            }
                        }


                        attendanceFrame[period] = new FrameLayout(this);
                        attendanceLayouts[period] = new LinearLayout(this);
                        attendanceLayouts[period].setOrientation(LinearLayout.HORIZONTAL);
                        attendanceLayouts[period].setPadding(margin, margin, margin, margin);
                        attendanceLayouts[period].setClipToPadding(false);

                        for (int x = 0; x < 12; x++) {

                            attendanceViews[period][x] = new TextView(this);
                            attendanceViews[period][x].setHeight(barHeight);
                            // Each segment is a code's share of all date-student cells. For
                            // example, 10 dates and 20 students make 200 cells, and 180 present
                            // marks at a barWidth of 900 px give 810 px.
                            attendanceViews[period][x].setWidth(attendanceCountsAll[period][x] * barWidth / (dateCount * studentCount));
                            attendanceViews[period][x].setBackgroundColor(attendanceColors[x]);
                            attendanceViews[period][x].setElevation(4);
                            attendanceLayouts[period].addView(attendanceViews[period][x]);


                        }

                        attendanceClasses[period] = new TextView(this);
                        attendanceClasses[period].setText(classNames[period]);
                        attendanceClasses[period].setTextColor(Color.WHITE);
                        attendanceClasses[period].setPadding(margin * 2, 0, 0, 0);
                        attendanceClasses[period].setGravity(Gravity.CENTER_VERTICAL);

                    } else {
                        attendanceFrame[period] =  new  FrameLayout(this);
                        attendanceLayouts[period] = new LinearLayout(this);
                        attendanceLayouts[period].setOrientation(LinearLayout.HORIZONTAL);
                        attendanceLayouts[period].setPadding(margin,margin,margin,margin);
                        attendanceLayouts[period].setClipToPadding(false);

                        attendanceViews[period][0] = new TextView(this);
                        attendanceViews[period][0].setHeight(barHeight);
                        attendanceViews[period][0].setWidth(barWidth);

                        if (darkMode) {
                            attendanceViews[period][0].setBackgroundColor(Color.rgb(100,100,100));
                        } else {
                            attendanceViews[period][0].setBackgroundColor(Color.rgb(200,200,200));
                        }

                        attendanceViews[period][0].setElevation(4);
                        attendanceLayouts[period].addView(attendanceViews[period][0]);

                        attendanceClasses[period] = new TextView(this);
                        attendanceClasses[period].setHeight(barHeight);
                        attendanceClasses[period].setText(classNames[period] + " - " + getString(R.string.NoAttendance));
                        attendanceClasses[period].setTextColor(Color.WHITE);
                        attendanceClasses[period].setPadding(margin * 2, 0, 0, 0);
                        attendanceClasses[period].setGravity(Gravity.CENTER_VERTICAL);

                    }



                    attendanceFrame[period].addView(attendanceLayouts[period]);
                    attendanceFrame[period].addView(attendanceClasses[period]);

                    attendanceLayout.addView(attendanceFrame[period]);

                }

                chartContainer.addView(attendanceLayout);

            } else if (mode.equals("Assignments")) {
                showAssignmentAverages();


            } else if (mode.equals("Grades")) {


                chartContainer.removeAllViews();
                LinearLayout avgLayout = new LinearLayout(this);
                avgLayout.setOrientation(LinearLayout.VERTICAL);
                avgLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                avgLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                TextView title = new TextView(this);
                title.setText(getString(R.string.ClassAverages));
                title.setGravity(Gravity.CENTER_HORIZONTAL);

                if (darkMode) {
                    title.setTextColor(Color.rgb(180,180,180));
                } else {
                    title.setTextColor(Color.rgb(30, 30, 30));
                }

                title.setTextSize(18);

                title.setPadding(4*margin,margin,margin,margin);

                chartContainer.addView(title);

                int barHeight = (int) (30 * scale);
                int textWidth = (int) (60 * scale);
                if (screenWidthDp < 450) {
                    barWidth = (int) (screenWidthPx * 0.9) - textWidth;
                } else if (screenWidthDp < 800) {
                    barWidth = (int) (screenWidthPx * 0.70) - textWidth;
                } else {
                    barWidth = (int) (screenWidthPx * 0.50) - textWidth;
                }

                FrameLayout[] avgFrame = new FrameLayout[visibleClasses];
                LinearLayout[] avgLayouts = new LinearLayout[visibleClasses];

                TextView[] avgFill = new TextView[visibleClasses];
                TextView[] avgEmpty = new TextView[visibleClasses];
                TextView[] avgText = new TextView[visibleClasses];

                TextView[] avgClasses = new TextView[visibleClasses];

                GradeCalculator gradeCalc = new GradeCalculator();

                float classTotal = 0, classAvg;
                int classCount = 0;


                // A class's average is the mean of its students' averages, skipping students whose
                // average is -1.
                for (period = 0; period < visibleClasses; period++) {
                    loadClassStudents(period);
                    loadAssignments(period);
                    int period1;

                    period1 = currentYear * 10000 + currentTerm * 100 + period;

                    classTotal = 0;
                    classCount = 0;

                    for (int s = 0; s < studentCount; s++) {
                        long startDate = 1451635200000L;
                        long endDate = 7776000000L + System.currentTimeMillis();
                        String key = "" + studentFirstNames[s] + studentLastNames[s] + studentIds[s];
                        float gradeAverage = gradeCalc.computeAverage(this, key, period1, startDate, endDate);


                        if (gradeAverage != -1) {
                            classTotal = classTotal + gradeAverage;
                            classCount++;
                        }
                    }

                    // -1 means there is no data: either no student had an average, or their total
                    // is not above zero. Such a class gets an empty fill, a full grey bar and no
                    // percent text.
                    classAvg = -1;
                    if (classCount > 0) {
                        if (classTotal > 0) {
                            classAvg = classTotal / classCount;
                        }
                    }

                    avgFrame[period] = new  FrameLayout(this);
                    avgLayouts[period] = new LinearLayout(this);
                    avgLayouts[period].setOrientation(LinearLayout.HORIZONTAL);
                    avgLayouts[period].setPadding(margin, margin, margin, margin);
                    avgLayouts[period].setClipToPadding(false);

                    avgClasses[period] = new TextView(this);
                    avgClasses[period].setTextColor(Color.WHITE);
                    avgClasses[period].setHeight(barHeight);
                    avgClasses[period].setGravity(Gravity.CENTER_VERTICAL);
                    avgClasses[period].setPadding(margin * 2, 0, 0, 0);
                    avgClasses[period].setText(classNames[period]);

                    avgFill[period] = new TextView(this);
                    avgFill[period].setHeight(barHeight);
                    avgFill[period].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    avgFill[period].setElevation(4);


                    if (classAvg != -1) {

                        // The fill width is the average's share of barWidth, coloured with the
                        // same strict cutoffs as the assignment bars. For example, 72.5 with the
                        // default cutoffs gets gradeColors[2].
                        avgFill[period].setWidth((int) (barWidth * classAvg / 100));

                        if (classAvg > gradeBounds[0]) {
                            avgFill[period].setBackgroundColor(gradeColors[0]);
                        } else if (classAvg > gradeBounds[1]) {
                            avgFill[period].setBackgroundColor(gradeColors[1]);
                        } else if (classAvg > gradeBounds[2]) {
                            avgFill[period].setBackgroundColor(gradeColors[2]);
                        } else if (classAvg > gradeBounds[3]) {
                            avgFill[period].setBackgroundColor(gradeColors[3]);
                        } else {
                            avgFill[period].setBackgroundColor(gradeColors[4]);
                        }


                    } else {
                        avgFill[period].setWidth(0);
                    }

                    avgEmpty[period] = new TextView(this);
                    avgEmpty[period].setHeight(barHeight);
                    avgEmpty[period].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                    if (classAvg != -1) {

                        avgEmpty[period].setWidth((int) ((1 - classAvg / 100) * barWidth));

                    } else {
                        avgEmpty[period].setWidth(barWidth);

                    }

                    if (darkMode) {

                        avgEmpty[period].setBackgroundColor(Color.rgb(100,100,100));

                    } else {

                        avgEmpty[period].setBackgroundColor(Color.rgb(200,200,200));

                    }

                    avgText[period] = new TextView(this);

                    avgText[period].setHeight(barHeight);

                    if (darkMode) {
                        avgText[period].setTextColor(Color.rgb(180,180,180));
                    } else {
                        avgText[period].setTextColor(Color.rgb(80, 80, 80));
                    }

                    avgText[period].setWidth(textWidth);

                    avgText[period].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                    if (classAvg != -1) {
                        avgText[period].setText("" + formatGrade(classAvg) + "%");
                    }

                    avgLayouts[period].addView(avgFill[period]);

                    avgLayouts[period].addView(avgEmpty[period]);

                    avgLayouts[period].addView(avgText[period]);

                    avgFrame[period].addView(avgLayouts[period]);

                    avgFrame[period].addView(avgClasses[period]);


                    avgLayout.addView(avgFrame[period]);

                }

                chartContainer.addView(avgLayout);

            }
        }

    }

    /**
     * Highlights the tab for the current mode in the toolbar colour (its dark variant in dark
     * mode) and greys the other two; any mode other than Attendance or Assignments highlights the
     * grades tab. It then sets the toggle: hidden for free users and in Assignments mode,
     * otherwise shown with the underline on the choice that matches showSingleClass.
     */
    public void updateTabColors() {
        if (mode.equals("Attendance")) {
            if (darkMode) {
                attendanceIcon.setColorFilter(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                attendanceText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark));
            } else {
                attendanceIcon.setColorFilter(ContextCompat.getColor(Charts.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                attendanceText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
            }
            assignmentsIcon.setColorFilter(textColorValue, PorterDuff.Mode.MULTIPLY);
            assignmentsText.setTextColor(textColorValue);
            percentIcon.setColorFilter(textColorValue, PorterDuff.Mode.MULTIPLY);
            gradesText.setTextColor(textColorValue);
        } else if (mode.equals("Assignments")) {
            attendanceIcon.setColorFilter(textColorValue, PorterDuff.Mode.MULTIPLY);
            attendanceText.setTextColor(textColorValue);
            if (darkMode) {
                assignmentsIcon.setColorFilter(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                assignmentsText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark));
            } else {
                assignmentsIcon.setColorFilter(ContextCompat.getColor(Charts.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                assignmentsText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
            }
            percentIcon.setColorFilter(textColorValue, PorterDuff.Mode.MULTIPLY);
            gradesText.setTextColor(textColorValue);
        } else {
            attendanceIcon.setColorFilter(textColorValue, PorterDuff.Mode.MULTIPLY);
            attendanceText.setTextColor(textColorValue);
            assignmentsIcon.setColorFilter(textColorValue, PorterDuff.Mode.MULTIPLY);
            assignmentsText.setTextColor(textColorValue);
            if (darkMode) {
                percentIcon.setColorFilter(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                gradesText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColorDark));
            } else {
                percentIcon.setColorFilter(ContextCompat.getColor(Charts.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                gradesText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
            }
        }

        if (subscribed || premium) {
            if (mode.equals("Assignments")) {
                classToggleLayout.setVisibility(View.GONE);
            } else {
                classToggleLayout.setVisibility(View.VISIBLE);

                if (showSingleClass) {
                    if (darkMode) {
                        oneClassText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                        oneClassBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                    } else {
                        oneClassText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                        oneClassBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));

                    }

                    allClassesText.setTextColor(textColorValue);
                    allClassesBar.setBackgroundColor(Color.TRANSPARENT);

                } else {
                    if (darkMode) {

                        allClassesText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                        allClassesBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));

                    } else {
                        allClassesText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                        allClassesBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                    }
                    oneClassText.setTextColor(textColorValue);
                    oneClassBar.setBackgroundColor(Color.TRANSPARENT);
                }

            }
        } else {
            classToggleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the first visibleClasses class names, and each item's id is its class index. A click
     * therefore sets currentClass directly, updates the name, recomputes currentClassId and
     * redraws.
     */
    public void showClassList(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        for (int i = 0; i < visibleClasses; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, classNames[i]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                classNameView.setText(classNames[item.getItemId()]);
                currentClass = item.getItemId();
                currentClassId = currentYear * 10000 + currentTerm * 100 + currentClass;

                refreshChart();

                return true;
            }
        });
        popupMenu.show();
    }
}
