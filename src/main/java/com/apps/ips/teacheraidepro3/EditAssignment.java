/*
 * Adds or edits one assignment of one class. onCreate reads the class's assignment lists and each
 * student's per-assignment attendance and comment lists from SharedPreferences into parallel
 * arrays, then builds the form in code. Nothing is stored until Save, which validates the form,
 * writes it into the arrays, bubble-sorts them by due date and serializes them through
 * saveAssignments. For a new assignment, each ticked copy class is then loaded into the same
 * arrays, given the assignment, sorted and saved, and one commit writes everything before the
 * sorted index goes back to the caller.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.AssignmentChangeListener;
import app.dialogs.AssignmentDatePickerDialog;
import app.dialogs.AssignmentNoOpClickListener;
import app.dialogs.AttendanceDateSelectListener;
import app.dialogs.ChartDateHelper;
import app.dialogs.CopyClassChoiceListener;
import app.dialogs.CopyClassesSelectListener;
import app.dialogs.HideAssignmentPanelListener;
import app.dialogs.ViewCategoriesListener;

import androidx.core.graphics.drawable.DrawableCompat;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All state is kept in public fields, and several listeners from app.dialogs are built with this
 * activity, so the fields below are the shared working set for onCreate, the dialogs, Save and the
 * instance-state callbacks.
 */
public class EditAssignment extends AppCompatActivity {
    // Assignment page: EditAssignment

    public SharedPreferences prefs;
    /**
     * One editor is used for the whole save, so the puts that saveAssignments makes for the
     * current class and for every copied class build up until the single commit at the end of the
     * Save branch.
     */
    public SharedPreferences.Editor prefsEditor;

    public String title = "";
    public String description = "";
    /**
     * Due date being edited, in epoch milliseconds; the date picker starts from it,
     * onSaveInstanceState keeps it and Save copies it into dueDates.
     */
    public Long dueDate;
    public int maxPoints;
    /**
     * Index into the class's stored attendance-date list; for a new assignment onCreate starts it
     * at the last entry, count minus one.
     */
    public int attendanceDateIndex;
    public int attendanceDateCount;
    public String category = "";

    public int currentPeriod;
    public int currentMarkingPeriod;
    public int currentYear;
    /**
     * Slot in the parallel arrays that Save writes the form into, taken from the launching intent.
     */
    public int currentAssignment;

    public EditText titleEdit;
    public EditText descriptionEdit;
    public TextView dateButton;
    public TextView categoryButton;
    public EditText maxPointsEdit;
    public TextView attendanceDateButton;

    public CheckBox attendanceCheck;

    public TextView copyButton;

    public LinearLayout attendanceLayout;

    public boolean isNewAssignment;

    /**
     * Number of filled slots in the parallel arrays; it grows by one when a new assignment is
     * saved and is replaced by each copy target's own count while copying.
     */
    public int totalAssignments;

    /**
     * Seeded from the intent, then replaced in onCreate by the count parsed from the stored
     * student list, and again for each copy target.
     */
    public int studentNumber;

    public Calendar calendar;

    /**
     * Fixed capacities that size the arrays below; the parse loops write straight into these
     * arrays by index.
     */
    public int maxAssignmentNumber = 200;
    public int maxStudentNumber = 200;
    public int maxClasses = 20;

    /**
     * Parallel arrays indexed by assignment slot: the same index in each describes one assignment,
     * so any insert or swap has to touch all of them, plus the matching column of attendance and
     * comments.
     */
    public int[] points = new int[maxAssignmentNumber];
    public String[] titles = new String[maxAssignmentNumber];
    public String[] descriptions = new String[maxAssignmentNumber];
    public String[] categories = new String[maxAssignmentNumber];
    public Long[] dueDates = new Long[maxAssignmentNumber];
    public String[] classroomIds = new String[maxAssignmentNumber];

    /**
     * Indexed [student][assignment slot], in step with the parallel assignment arrays.
     */
    public String[][] attendance = new String[maxStudentNumber][maxAssignmentNumber];
    public String[][] comments = new String[maxStudentNumber][maxAssignmentNumber];

    /**
     * Indexed by student; name, id and section are joined to form each student's per-class
     * preference keys.
     */
    public String[] studentNames = new String[maxStudentNumber];
    public String[] studentIds = new String[maxStudentNumber];
    public String[] studentSections = new String[maxStudentNumber];
    public String[] studentStatuses = new String[maxStudentNumber];

    public int paddingSize;

    /**
     * Display name per period index, with the localized Period label plus the one-based number
     * used when no name is stored.
     */
    public String[] periodNames = new String[maxClasses];

    /**
     * Both are indexed by row of the copy dialog, not by period: copyIndices maps each row back to
     * its period index, and copyChecked holds the tick state that the dialog shows.
     */
    public boolean[] copyChecked = new boolean[maxClasses];
    public int[] copyIndices = new int[maxClasses];
    public LinearLayout helpOverlay;
    public boolean helpShown;

    /**
     * Category names compacted by onStart with empty names skipped; categoryCount says how many
     * leading entries are valid.
     */
    public String[] categoryNames = new String[50];
    public int categoryCount;

    public int baseTextSize;

    public String deviceType;
    public boolean darkMode = false;

    /**
     * Year, marking period and period packed into one number that suffixes every per-class
     * preference key.
     */
    public int classKey;

    public boolean categoryEnabled;
    public boolean standardEnabled;

    public AssignmentDatePickerDialog dateDialog;

    /**
     * Per student, the attendance code stored for the chosen attendance date; Save reads it only
     * when the attendance box is ticked.
     */
    public String[] attendanceCodes = new String[maxStudentNumber];
    public int visibleClasses;
    /**
     * Index of the edited or added assignment, kept pointing at the same entry through the date
     * sort and returned to the caller.
     */
    public int selectedIndex = 0;

    public int prefMode = Context.MODE_PRIVATE;
    public int screenWidth;
    public int screenHeight;
    /**
     * Width in density-independent units, used for the 450 breakpoint that switches between a
     * full-width form and a centred fixed-width column.
     */
    public int screenWidthDp;
    public float screenScale;

    /**
     * Builds all state and the whole view tree in code. The order matters: the extras and
     * preferences are read and the theme is chosen before any view is created, the arrays are
     * filled before the form, and the form is complete before setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the theme's selectable-item background once; its resource id gives the
        // clickable TextViews below their touch feedback.
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        prefs = getSharedPreferences("UserDB", prefMode);
        prefsEditor = prefs.edit();
        calendar = Calendar.getInstance();

        // Every value below comes from the launching intent; numeric and boolean extras that are
        // missing read as 0 or false.
        Bundle extras = getIntent().getExtras();
        isNewAssignment = extras.getBoolean("assignmentFirst");
        totalAssignments = extras.getInt("totalAssignments");
        studentNumber = extras.getInt("studentNumber");
        currentYear = extras.getInt("currentYear");
        currentMarkingPeriod = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        currentAssignment = extras.getInt("currentAssignment");
        screenScale = extras.getFloat("scale");
        baseTextSize = 14;
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");

        visibleClasses = prefs.getInt("visibleClasses", 10);
        // Applied before any view is built, so every view created later in this method picks up
        // the chosen theme.
        if (darkMode) {
            this.setTheme(R.style.AppThemeDark);
        } else {
            this.setTheme(R.style.AppTheme);
        }
        // Five density-scaled units in pixels, e.g. scale 2.0 gives 10 px.
        paddingSize = (int) (5 * screenScale);
        DecimalFormatSymbols df = DecimalFormatSymbols.getInstance(Locale.getDefault());
        String dPoint = prefs.getString("dseparator", Character.toString(df.getDecimalSeparator()));

        // Example: year 3, marking period 2, period 5 gives 30000 + 200 + 5 = 30205, and this
        // feeds keys such as "title30205".
        classKey = 10000 * currentYear + 100 * currentMarkingPeriod + currentPeriod;

        categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);

        prefs.getBoolean("weightingEnabled" + classKey, false);
        standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
        // Class names are stored per year and marking period, e.g. key "cn302" for year 3 and
        // marking period 2, with period i at split index i + 1 after the leading placeholder.
        String classNames = prefs.getString("cn" + (100 * currentYear + currentMarkingPeriod), " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] split_cn = classNames.split(",");
        // Fills all maxClasses names; an empty or absent entry falls back to the Period label, and
        // "*!" is turned back into the comma it encodes.
        for (int i = 0; i < maxClasses; i++) {
            if (split_cn.length > i + 1) {
                if (split_cn[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = split_cn[i + 1].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
        // Each list is stored as " ," then values each followed by a comma, then a space; e.g.
        // titles A and B are " ,A,B, ", which splits to [" ", "A", "B", " "], so value i sits at
        // index i + 1 and the count is length minus 2. The default " , " splits to two
        // placeholders and holds no values.
        String titlesString = prefs.getString("title" + classKey, " , ");
        String descriptionsString = prefs.getString("Adescription" + classKey, " , ");
        String datesString = prefs.getString("Adate" + classKey, " , ");
        String maxpointsString = prefs.getString("mxp" + classKey, " , ");
        String categoriesString = prefs.getString("Acat" + classKey, " , ");
        String classroomIdsString = prefs.getString("AclassroomId" + classKey, "");
        String[] titlesSplit = titlesString.split(",");
        String[] descriptionsSplit = descriptionsString.split(",");
        String[] datesSplit = datesString.split(",");
        String[] maxpointsSplit = maxpointsString.split(",");
        String[] categoriesSplit = categoriesString.split(",");
        String[] classroomIdsSplit = classroomIdsString.split(",");
        // Reads totalAssignments entries from each list; the optional lists, description and
        // classroom id, fall back to an empty string when the stored list is shorter.
        for (int i = 0; i < totalAssignments; i++) {
            titles[i] = titlesSplit[i + 1];
            if (descriptionsSplit.length > i + 2) {
                descriptions[i] = descriptionsSplit[i + 1];
            } else {
                descriptions[i] = "";
            }
            try {
                // A value containing a decimal point is read as seconds and scaled to
                // milliseconds, e.g. "12.5" becomes 12500; a value that won't parse becomes the
                // current time.
                if (datesSplit[i + 1].contains(".")) {
                    double date = Double.parseDouble(datesSplit[i + 1]);
                    dueDates[i] = (long) (date * 1000L);
                } else {
                    dueDates[i] = Long.parseLong(datesSplit[i + 1]);
                }
            } catch (NumberFormatException nfe) {
                dueDates[i] = System.currentTimeMillis();
            }
            // Max points are trimmed and parsed as an int; anything unparsable becomes 0.
            try {
                points[i] = Integer.parseInt(maxpointsSplit[i + 1].trim());
            } catch (NumberFormatException nfe) {
                points[i] = 0;
            }
            categories[i] = categoriesSplit[i + 1];
            if (classroomIdsSplit.length > i + 2) {
                classroomIds[i] = classroomIdsSplit[i + 1];
            } else {
                classroomIds[i] = "";
            }
        }
        // Students are stored four values at a time, name, id, section and status, after the
        // leading placeholder; e.g. two students give 8 values plus 2 placeholders, length 10, so
        // (10 - 2) / 4 = 2.
        String studentNamesString = prefs.getString("classStudentNames" + classKey, " , ");
        String[] studentNamesSplit = studentNamesString.split(",");
        studentNumber = (studentNamesSplit.length - 2) / 4;
        for (int i = 0; i < studentNumber; i++) {
            studentNames[i] = studentNamesSplit[1 + (i * 4)];
            studentIds[i] = studentNamesSplit[2 + (i * 4)];
            studentSections[i] = studentNamesSplit[3 + (i * 4)];
            studentStatuses[i] = studentNamesSplit[4 + (i * 4)];
            // Per-student lists are keyed by prefix, classKey, name, id and section joined with no
            // separator.
            String commentsString = prefs.getString("assignmentCom" + classKey + studentNames[i] + studentIds[i] + studentSections[i], " , ");
            String attendanceString = prefs.getString("as" + classKey + studentNames[i] + studentIds[i] + studentSections[i], " , ");
            String[] commentSplit = commentsString.split(",");
            String[] attendanceSplit = attendanceString.split(",");
            // Each student's attendance and comment lists are aligned with the assignment slots;
            // entries missing from a shorter stored list become empty strings.
            for (int j = 0; j < totalAssignments; j++) {
                if (attendanceSplit.length > j + 2) {
                    attendance[i][j] = attendanceSplit[j + 1];
                } else {
                    attendance[i][j] = "";
                }
                if (commentSplit.length > j + 2) {
                    comments[i][j] = commentSplit[j + 1];
                } else {
                    comments[i][j] = "";
                }
            }
        }

        // A new assignment starts blank and due now; with standards enabled max points is preset
        // to 100 and its field is locked further down.
        if (isNewAssignment) {
            title = "";
            description = "";
            category = "";
            dueDate = System.currentTimeMillis();
            if (standardEnabled) {
                maxPoints = 100;
            } else {
                maxPoints = 0;
            }
        } else {
            // Edit mode takes the current values from extras rather than from the arrays just
            // loaded.
            title = extras.getString("title");
            description = extras.getString("description");
            category = extras.getString("category");
            maxPoints = extras.getInt("maxPoints");
            dueDate = extras.getLong("date");
        }

        // Raw display size in pixels; it drives the column width here and the help-text padding
        // later.
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        screenWidthDp = (int) (screenWidth / screenScale);

        ScrollView sv = new ScrollView(this);
        sv.setScrollbarFadingEnabled(false);

        int paddingPixel = (int) (5 * screenScale);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        // Example: 1080 px at scale 2.0 is 540 dp, over 450, so each side gets (1080 - 800) / 2 =
        // 140 px, centring a 400 dp column. At exactly 450 dp the fields are 400 dp wide but this
        // padding is not added.
        if (screenWidthDp > 450)
            ll.setPadding((int) (screenWidth - 400 * screenScale) / 2, 0, (int) (screenWidth - 400 * screenScale) / 2, 0);

        LinearLayout wholeLL = new LinearLayout(this);
        wholeLL.setOrientation(LinearLayout.VERTICAL);
        wholeLL.setGravity(Gravity.TOP);

        if (darkMode) {
            wholeLL.setBackgroundColor(Color.BLACK);
        } else {
            wholeLL.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        // The toolbar is created in code and installed as the action bar before
        // getSupportActionBar is used below.
        Toolbar mToolbar = new Toolbar(this);

        setSupportActionBar(mToolbar);
        Drawable b = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            mToolbar.setBackgroundColor(Color.BLACK);
            mToolbar.setTitleTextColor(Color.WHITE);
        } else {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            mToolbar.setTitleTextColor(Color.DKGRAY);
        }

        // The back arrow is tinted with a multiply filter so it matches the title colour of each
        // theme.
        if (darkMode) {
            b.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            b.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setHomeAsUpIndicator(b);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (!isNewAssignment)
            getSupportActionBar().setTitle(getString(R.string.EditAssignment));
        else
            getSupportActionBar().setTitle(getString(R.string.AddNewAssignment));

        // The overflow icon can be null; when present it is tinted on a mutated copy so the tint
        // does not spread to other users of the same drawable state.
        Drawable overflowDrawable = mToolbar.getOverflowIcon();

        if (overflowDrawable != null) {

            Drawable wrapDrawable = DrawableCompat.wrap(overflowDrawable);

            if (darkMode) {
                wrapDrawable.mutate().setTint(Color.WHITE);
            } else {
                wrapDrawable.mutate().setTint(Color.DKGRAY);
            }
            mToolbar.setOverflowIcon(wrapDrawable);
        }

        // From API 23 the light theme sets the light-status-bar flag so the system icons draw dark
        // on the light bar; the dark branch writes the flags back unchanged and only sets the
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!darkMode) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if (darkMode) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }
        // Toolbar first and scroll view below it, so only the form scrolls while the toolbar stays
        // fixed.
        wholeLL.addView(mToolbar);
        wholeLL.addView(sv);

        TextView headerSpaceA = new TextView(this);
        TextView headerSpaceB = new TextView(this);

        int px_out = (int) (5 * screenScale);

        headerSpaceA.setHeight(px_out);
        headerSpaceA.setText(" ");
        headerSpaceB.setHeight(px_out);
        headerSpaceB.setText(" ");

        // Field width: under 450 dp the screen width minus 70 dp, otherwise 400 dp; e.g. 720 px at
        // scale 2.0 is 360 dp, giving 720 - 140 = 580 px.
        int EditWidthA;
        if (screenWidthDp < 450) {
            EditWidthA = (int) (screenWidth - (70 * screenScale) + 0.5f);
        } else {
            EditWidthA = (int) (400 * screenScale);
        }

        int pixel_33 = (int) (3 * screenScale);

        // Attendance row, ticking box plus date chooser. For a new assignment, ticked students
        // whose code on the chosen date is absent are marked absent when saved; it is built here
        // but only added for a new assignment.
        attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.HORIZONTAL);
        attendanceLayout.setGravity(Gravity.CENTER);
        attendanceLayout.setPadding(pixel_33 * 2, pixel_33 * 3, pixel_33 * 2, pixel_33 * 2);
        ImageView attendanceImageView = new ImageView(this);
        attendanceImageView.setImageResource(R.drawable.vector_cancel);
        attendanceImageView.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        attendanceImageView.setPadding(paddingPixel, paddingPixel, 2 * paddingPixel, paddingPixel);

        attendanceCheck = new CheckBox(this);

        attendanceDateButton = new TextView(this);
        attendanceDateButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        attendanceDateButton.setWidth(EditWidthA);
        if (darkMode) {
            attendanceDateButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            attendanceDateButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        attendanceDateButton.setTextSize(baseTextSize + 2);
        attendanceDateButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        attendanceDateButton.setBackgroundResource(typedValue.resourceId);
        // Lets the user pick a different attendance date from the class's stored date list, or
        // hides the row when the class has no dates.
        attendanceDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attendanceDateCount == 0) {
                    attendanceLayout.setVisibility(View.GONE);
                } else {
                    String[] dates = new String[attendanceDateCount];
                    String[] attendanceDatesStringSplit = prefs.getString("date" + classKey, " , ").split(",");
                    int attendanceDatesStringSplitLength = attendanceDatesStringSplit.length - 2;
                    SimpleDateFormat attendanceDateFormat = new SimpleDateFormat("d MMMM, E", Locale.getDefault());
                    long[] attendanceDates = new long[attendanceDatesStringSplitLength];
                    // Labels are filled in reverse, so the newest stored date is row 0; e.g. with
                    // three dates, stored index 0 goes to row 2 and index 2 goes to row 0.
                    for (int i = 0; i < attendanceDatesStringSplitLength; i++) {
                        if (attendanceDatesStringSplit.length > i) {
                            if (attendanceDatesStringSplit[i + 1].contains(".")) {
                                attendanceDates[i] = (long) (Double.parseDouble(attendanceDatesStringSplit[i + 1]) * 1000L);
                            } else {
                                attendanceDates[i] = Long.parseLong(attendanceDatesStringSplit[i + 1]);
                            }
                        } else {
                            attendanceDates[i] = 0L;
                        }
                        // Newest date first
                        dates[attendanceDatesStringSplitLength - 1 - i] = attendanceDateFormat.format(new Date(attendanceDates[i]));
                    }
                    androidx.appcompat.app.AlertDialog.Builder alertdialog = new androidx.appcompat.app.AlertDialog.Builder(EditAssignment.this);
                    alertdialog.setTitle(getString(R.string.SelectAbsentDateTitle));
                    // The listener receives the count and the reversed labels, so a chosen row has
                    // to be mapped back to a stored index as count minus one minus row.
                    alertdialog.setItems(dates, new AttendanceDateSelectListener(EditAssignment.this, attendanceDatesStringSplitLength, dates));
                    androidx.appcompat.app.AlertDialog alert = alertdialog.create();
                    alert.show();
                }
            }
        });
        attendanceLayout.addView(attendanceImageView);
        attendanceLayout.addView(attendanceCheck);
        attendanceLayout.addView(attendanceDateButton);

        LinearLayout titleEditLayout = new LinearLayout(this);
        titleEditLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleEditLayout.setGravity(Gravity.CENTER);
        titleEditLayout.setPadding(pixel_33 * 2, pixel_33 * 3, pixel_33 * 2, pixel_33 * 2);
        ImageView titleEditImageView = new ImageView(this);
        titleEditImageView.setImageResource(R.drawable.vector_label);
        titleEditImageView.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        titleEditImageView.setPadding(paddingPixel, paddingPixel, 4 * paddingPixel, paddingPixel);
        titleEdit = new EditText(this);
        titleEdit.setHint(getString(R.string.Title));
        titleEdit.setTextSize(baseTextSize + 2);
        titleEdit.setWidth(EditWidthA);
        titleEdit.setText(title);
        titleEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Single line with sentence capitals; any commas typed are encoded as "*!" on save because
        // a comma is the list separator.
        titleEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        titleEdit.setSingleLine(true);
        titleEditLayout.addView(titleEditImageView);
        titleEditLayout.addView(titleEdit);

        LinearLayout descriptionEditLayout = new LinearLayout(this);
        descriptionEditLayout.setOrientation(LinearLayout.HORIZONTAL);
        descriptionEditLayout.setGravity(Gravity.CENTER);
        descriptionEditLayout.setPadding(pixel_33 * 2, pixel_33 * 3, pixel_33 * 2, pixel_33 * 2);
        ImageView descriptionEditImageView = new ImageView(this);
        descriptionEditImageView.setImageResource(R.drawable.vector_report);
        descriptionEditImageView.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        descriptionEditImageView.setPadding(paddingPixel, paddingPixel, 4 * paddingPixel, paddingPixel);
        descriptionEdit = new EditText(this);
        descriptionEdit.setHint(getString(R.string.DescriptionAndInstructions));
        descriptionEdit.setTextSize(baseTextSize + 2);
        descriptionEdit.setWidth(EditWidthA);
        descriptionEdit.setText(description);
        descriptionEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        descriptionEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        // Up to three visible lines; newlines typed here are encoded as "#!" on save so each
        // description stays one list entry.
        descriptionEdit.setSingleLine(false);
        descriptionEdit.setMaxLines(3);
        descriptionEditLayout.addView(descriptionEditImageView);
        descriptionEditLayout.addView(descriptionEdit);

        LinearLayout dateEditLayout = new LinearLayout(this);
        dateEditLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateEditLayout.setGravity(Gravity.CENTER);
        dateEditLayout.setPadding(pixel_33 * 2, pixel_33 * 3, pixel_33 * 2, pixel_33 * 2);

        ImageView dateEditImageView = new ImageView(this);
        dateEditImageView.setImageResource(R.drawable.vector_calendar);
        dateEditImageView.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        dateEditImageView.setPadding(paddingPixel, paddingPixel, 4 * paddingPixel, paddingPixel);

        dateButton = new TextView(this);
        dateButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        dateButton.setWidth(EditWidthA);
        if (darkMode) {
            dateButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            dateButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        dateButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        dateButton.setTextSize(baseTextSize + 2);
        dateButton.setBackgroundResource(typedValue.resourceId);
        // Opens the date picker preset to the current due date; calendar is loaded from dueDate
        // first so year, month and day come from it.
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTimeInMillis(dueDate);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                AssignmentChangeListener dateSetListener = new AssignmentChangeListener(EditAssignment.this);
                Calendar selectedCalendar = calendar;
                AssignmentDatePickerDialog datePicker = new AssignmentDatePickerDialog();
                // These are static fields, shared by every instance of the dialog class, so they
                // have to be set each time right before show.
                AssignmentDatePickerDialog.assignmentCallback = dateSetListener;
                AssignmentDatePickerDialog.year = selectedCalendar.get(Calendar.YEAR);
                AssignmentDatePickerDialog.month = selectedCalendar.get(Calendar.MONTH);
                AssignmentDatePickerDialog.day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
                Bundle args = new Bundle();
                args.putString("title", "Select due date");
                datePicker.setArguments(args);
                dateDialog = datePicker;
                datePicker.show(transaction, "DateDialogForEditAssignment");
            }
        });

        dateEditLayout.addView(dateEditImageView);

        // Only a new assignment gets a formatted due date here, the attendance row set to the
        // latest attendance date, and the keyboard on the title.
        if (isNewAssignment) {
            updateDateText();

            // Count of stored attendance dates; the index starts on the last entry, the latest
            // one.
            String[] attendanceDatesStringSplit = prefs.getString("date" + classKey, " , ").split(",");
            int attendanceDatesStringSplitLength = attendanceDatesStringSplit.length - 2;
            attendanceDateCount = attendanceDatesStringSplitLength;
            attendanceDateIndex = attendanceDateCount - 1;
            // A count of zero, or a negative count from a stored string with fewer than two parts,
            // hides the attendance row.
            if (attendanceDateCount >= 0) {
                if (attendanceDateCount == 0) {
                    attendanceLayout.setVisibility(View.GONE);
                } else {
                    String[] attendanceDatesStringSplit2 = prefs.getString("date" + classKey, " , ").split(",");
                    SimpleDateFormat attendanceDateFormat = new SimpleDateFormat("E, d MMM", Locale.getDefault());
                    long a;
                    // Reads the date at the chosen index, taking a decimal value as seconds as in
                    // the assignment list, or 0 when the list is too short.
                    if (attendanceDatesStringSplit2.length >= 2 + attendanceDateIndex) {
                        if (!attendanceDatesStringSplit2[1 + attendanceDateIndex].contains(".")) {
                            a = Long.parseLong(attendanceDatesStringSplit2[1 + attendanceDateIndex]);
                        } else {
                            double date = Double.parseDouble(attendanceDatesStringSplit2[1 + attendanceDateIndex]);
                            a = (long) (date * 1000L);
                        }
                    } else {
                        a = 0L;
                    }
                    Date attendanceSelectedDate = new Date(a);
                    attendanceDateButton.setText(attendanceDateFormat.format(attendanceSelectedDate));

                    // Preloads each student's code on that date from the "attendance" list; a
                    // student whose list is shorter than count plus 2 gets "P".
                    for (int i = 0; i < studentNumber; i++) {
                        String attendanceString = prefs.getString("attendance" + classKey + studentNames[i] +
                                studentIds[i] + studentSections[i], " , ");
                        String[] attendanceSplit = attendanceString.split(",");
                        if (attendanceSplit.length >= 2 + attendanceDateCount) {
                            attendanceCodes[i] = attendanceSplit[1 + attendanceDateIndex];
                        } else {
                            attendanceCodes[i] = "P";
                        }
                    }
                }
            } else {
                attendanceLayout.setVisibility(View.GONE);
            }
            // Focus and an implicit keyboard request on the title so a new assignment can be typed
            // at once.
            titleEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Edit mode formats the stored date the same way as updateDateText and never shows the
            // attendance row.
            ChartDateHelper formatHelper = new ChartDateHelper();
            dateButton.setText(formatHelper.formatMonthName(this, dueDate) + " " + formatHelper.formatDayOfMonth(this, dueDate) + ", " + formatHelper.formatWeekdayName(this, dueDate));
            attendanceLayout.setVisibility(View.GONE);
        }

        dateEditLayout.addView(dateButton);

        LinearLayout categoryLayout = new LinearLayout(this);
        categoryLayout.setOrientation(LinearLayout.HORIZONTAL);
        categoryLayout.setGravity(Gravity.CENTER);
        categoryLayout.setPadding(pixel_33 * 2, pixel_33 * 3, pixel_33 * 2, pixel_33 * 2);

        ImageView categoryImageView = new ImageView(this);
        categoryImageView.setImageResource(R.drawable.l_action_categories);
        categoryImageView.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        categoryImageView.setPadding(paddingPixel, paddingPixel, 4 * paddingPixel, paddingPixel);

        categoryButton = new TextView(this);
        categoryButton.setPadding(pixel_33, 0, 0, 0);
        categoryButton.setBackgroundResource(typedValue.resourceId);
        // An empty category shows the select prompt; updateCategoryColor then shows it in the
        // alert colour.
        if (category.equals("")) {
            categoryButton.setText(getString(R.string.selectImportCategory));
        } else {
            categoryButton.setText(category);
        }

        categoryButton.setWidth(EditWidthA);
        categoryButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        categoryButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        categoryButton.setTextSize(baseTextSize + 2);
        // categoryCount is filled by onStart, which runs before the user can tap; with no
        // categories an alert offers to dismiss or to view categories.
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryCount > 0) {
                    showCategoryMenu(categoryButton);
                } else {
                    androidx.appcompat.app.AlertDialog.Builder alertdialog = new androidx.appcompat.app.AlertDialog.Builder(EditAssignment.this);
                    alertdialog.setTitle(getString(R.string.Alert));
                    alertdialog.setMessage(getString(R.string.NoCategoriesEntered));
                    alertdialog.setPositiveButton(getString(R.string.Dismiss), new AssignmentNoOpClickListener(EditAssignment.this));
                    alertdialog.setNeutralButton(getString(R.string.ViewCategories), new ViewCategoriesListener(EditAssignment.this));
                    alertdialog.show();
                }
            }
        });

        categoryLayout.addView(categoryImageView);
        categoryLayout.addView(categoryButton);

        LinearLayout maxPointsEditLayout = new LinearLayout(this);
        maxPointsEditLayout.setOrientation(LinearLayout.HORIZONTAL);
        maxPointsEditLayout.setGravity(Gravity.CENTER);
        maxPointsEditLayout.setPadding(pixel_33 * 2, pixel_33 * 3, pixel_33 * 2, pixel_33 * 2);
        ImageView maxPointsImageView = new ImageView(this);
        maxPointsImageView.setImageResource(R.drawable.l_action_maxpoints);
        maxPointsImageView.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        maxPointsImageView.setPadding(paddingPixel, paddingPixel, 4 * paddingPixel, paddingPixel);

        maxPointsEdit = new EditText(this);
        maxPointsEdit.setHint(getString(R.string.MaxPoints));
        maxPointsEdit.setTextSize(baseTextSize + 2);
        maxPointsEdit.setWidth(EditWidthA);
        maxPointsEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        maxPointsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        maxPointsEdit.setSingleLine(true);

        // With standards enabled the points field is locked in both modes; a new assignment
        // without standards starts empty so the user must enter a value.
        if (isNewAssignment) {
            if (standardEnabled) {
                maxPointsEdit.setText(maxPoints + "");
                maxPointsEdit.setEnabled(false);
            } else {
                maxPointsEdit.setText("");

            }
        } else {
            maxPointsEdit.setText(maxPoints + "");
            if (standardEnabled) {
                maxPointsEdit.setEnabled(false);
            }
        }

        maxPointsEditLayout.addView(maxPointsImageView);
        maxPointsEditLayout.addView(maxPointsEdit);

        LinearLayout copyTextLayout = new LinearLayout(this);
        copyTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        copyTextLayout.setGravity(Gravity.CENTER);
        copyTextLayout.setPadding(pixel_33 * 2, pixel_33 * 3, pixel_33 * 2, pixel_33 * 2);
        ImageView copyImageView = new ImageView(this);
        copyImageView.setImageResource(R.drawable.vector_copy);
        copyImageView.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        copyImageView.setPadding(paddingPixel, paddingPixel, 4 * paddingPixel, paddingPixel);
        TextView copyText = new TextView(this);
        copyText.setText(getString(R.string.CopyTo));
        copyText.setTextSize(baseTextSize + 2);
        copyText.setWidth(EditWidthA);
        if (darkMode) {
            copyText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            copyText.setTextColor(Color.rgb(30, 30, 30));
        }
        copyTextLayout.addView(copyImageView);
        copyTextLayout.addView(copyText);

        LinearLayout copyButtonLayout = new LinearLayout(this);
        copyButtonLayout.setOrientation(LinearLayout.VERTICAL);
        copyButtonLayout.setPadding(12 * paddingSize, 2 * paddingSize, paddingSize, 2 * paddingSize);

        copyButton = new TextView(this);
        copyButton.setText(getString(R.string.Select));
        copyButton.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        copyButton.setPadding(paddingSize, 2 * paddingSize, paddingSize, 2 * paddingSize);
        copyButton.setTextSize(18);
        copyButton.setBackgroundResource(typedValue.resourceId);
        // Builds the copy dialog from every visible class except the current one.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int c = 0;
                // One row fewer than visibleClasses, relying on currentPeriod being a visible
                // index; e.g. visibleClasses 4 and currentPeriod 1 give rows for periods 0, 2 and
                // 3, so copyIndices is {0, 2, 3}.
                String[] availableClasses = new String[currentPeriod < visibleClasses ? visibleClasses - 1 : visibleClasses];
                for (int i = 0; i < visibleClasses; i++) {
                    if (i != currentPeriod) {
                        availableClasses[c] = periodNames[i];
                        copyIndices[c] = i;
                        c++;
                    }
                }
                androidx.appcompat.app.AlertDialog.Builder alertdialogbuilder = new androidx.appcompat.app.AlertDialog.Builder(EditAssignment.this);
                alertdialogbuilder.setTitle(getString(R.string.SelectRecipients));
                // copyChecked is handed over as the initial tick state, indexed by row, so earlier
                // ticks show again when the dialog is reopened.
                alertdialogbuilder.setMultiChoiceItems(availableClasses, copyChecked, new CopyClassChoiceListener(EditAssignment.this));
                alertdialogbuilder.setPositiveButton(getString(R.string.Select), new CopyClassesSelectListener(EditAssignment.this, availableClasses));
                alertdialogbuilder.setNegativeButton(getString(R.string.Cancel), new AssignmentNoOpClickListener(EditAssignment.this));
                alertdialogbuilder.show();
            }
        });

        copyButtonLayout.addView(copyButton);

        // Fixed row order; category appears only when enabled, and the attendance and copy rows
        // only for a new assignment.
        ll.addView(titleEditLayout);
        ll.addView(descriptionEditLayout);
        ll.addView(dateEditLayout);

        if (categoryEnabled) {
            ll.addView(categoryLayout);
        }
        ll.addView(maxPointsEditLayout);
        if (isNewAssignment) {
            ll.addView(attendanceLayout);
            ll.addView(copyTextLayout);
            ll.addView(copyButtonLayout);
        }
        //End of layout

        sv.addView(ll);
        // Colours the category prompt before the first layout so a missing category already shows
        // in the alert colour.
        updateCategoryColor();

        setContentView(wholeLL);
    }

    /**
     * Shows dueDate as month name, day of month and weekday name; public so code outside this
     * class can refresh the label after changing dueDate.
     */
    public void updateDateText() {
        ChartDateHelper formatHelper = new ChartDateHelper();
        dateButton.setText(formatHelper.formatMonthName(this, dueDate) + " " + formatHelper.formatDayOfMonth(this, dueDate) + ", " + formatHelper.formatWeekdayName(this, dueDate));
    }


    /**
     * Back always asks before leaving, because nothing entered is stored until Save.
     */
    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    /**
     * Non-cancelable, so only a button closes it; Cancel keeps editing and Discard finishes
     * without writing preferences.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        alertdialog.setTitle(getString(R.string.DiscardChanges))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(getString(R.string.Discard), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = alertdialog.create();
        alert.show();
    }

    /**
     * Inflates the menu that supplies the Help and Save items handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_new_assignment, menu);
        return true;
    }

    /**
     * Handles up, help and save; each case breaks out to the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showDiscardDialog();
                break;
            case R.id.Help:
                // Help toggles: the first tap adds a new full-screen overlay on top of the
                // content, and the next tap hides it and clears the flag.
                if (!helpShown) {
                    helpShown = true;
                    LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    helpOverlay = new LinearLayout(this);
                    helpOverlay.setOrientation(LinearLayout.VERTICAL);
                    helpOverlay.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
                    helpOverlay.setOnClickListener(new HideAssignmentPanelListener(this));
                    int pixel = (int) (10 * screenScale);
                    TextView helpTextView = new TextView(this);
                    helpTextView.setText(getString(R.string.addAssignmentHelpText));
                    helpTextView.setTextColor(Color.WHITE);
                    // Text size and padding depend on orientation and deviceType; e.g. a landscape
                    // phone 1000 px wide at scale 2.0 gets a left padding of 200 + 20 = 220 px.
                    if (screenWidth < screenHeight) {
                        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                            helpTextView.setTextSize(14);
                            helpTextView.setPadding(pixel, pixel, pixel, pixel);
                        } else {
                            helpTextView.setTextSize(16);
                            helpTextView.setPadding(pixel * 4 + (int) (0.2 * screenWidth), pixel * 1, pixel, pixel);
                        }
                    } else {
                        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                            helpTextView.setTextSize(14);
                            helpTextView.setPadding((int) (0.2 * screenWidth) + pixel, pixel * 2, pixel, pixel);
                        } else {
                            helpTextView.setTextSize(16);
                            helpTextView.setPadding((int) (0.2 * screenWidth) + pixel, pixel * 3, pixel, pixel);
                        }
                    }
                    helpOverlay.addView(helpTextView);
                    this.addContentView(helpOverlay, helpParams);
                } else {
                    helpOverlay.setVisibility(View.GONE);
                    helpShown = false;
                }
                break;
            case R.id.Save: // save
                // Checks run in order and stop at the first failure: title, then category when
                // categories are enabled, then max points.
                if (titleEdit.getText().toString().equals("")) {
                    showAlert(getString(R.string.Alert), getString(R.string.setAssignmentTitleMessage));
                } else if (categoryEnabled && category.equals("")) {
                    showAlert(getString(R.string.Alert), getString(R.string.SetAssignmentCategoryMessage));
                } else if (maxPointsEdit.getText().toString().equals("")) {
                    showAlert(getString(R.string.Alert), getString(R.string.EnterPointsFirst));
                } else {

                    // Input data into arrays

                    titles[currentAssignment] = titleEdit.getText().toString().replace(",", "*!");
                    // Commas in title and description become "*!" and newlines in the description
                    // become "#!", so each value stays a single entry of the comma-separated
                    // lists.
                    descriptions[currentAssignment] = descriptionEdit.getText().toString().replace(",", "*!").replace("\n", "#!");
                    if (categoryEnabled) {
                        categories[currentAssignment] = category;
                    } else {
                        categories[currentAssignment] = "";
                    }
                    dueDates[currentAssignment] = dueDate;
                    // The points field accepts digits only and was checked non-empty above, so
                    // this is parsed as a whole number.
                    maxPoints = Integer.parseInt(maxPointsEdit.getText().toString());
                    points[currentAssignment] = maxPoints;

                    // A new assignment gets an empty classroom id and an extra column in every
                    // student's attendance and comment lists.
                    if (isNewAssignment) {
                        classroomIds[currentAssignment] = "";

                        // The attendance column written below is totalAssignments minus one after
                        // this increment, which is the same slot as currentAssignment only when
                        // the caller passed the old count.
                        totalAssignments++;

                        // Update attendance array
                        for (int i = 0; i < studentNumber; i++) {
                            // Inactive students are exempt; with the box ticked, codes "UA" or
                            // "AE" become "ABSENT"; everyone else starts empty, and comments
                            // always start empty.
                            if (studentStatuses[i].equals("inactive")) {
                                attendance[i][totalAssignments - 1] = "EXEMPT";
                            } else if (attendanceCheck.isChecked()) {
                                if (attendanceCodes[i].equals("UA") || attendanceCodes[i].equals("AE")) {
                                    attendance[i][totalAssignments - 1] = "ABSENT";
                                } else {
                                    attendance[i][totalAssignments - 1] = "";
                                }
                            } else {
                                attendance[i][totalAssignments - 1] = "";
                            }
                            comments[i][totalAssignments - 1] = "";
                        }
                    }

                    int selectedV;
                    if (isNewAssignment) {
                        // The new assignment starts in the last slot before sorting; an edited one
                        // starts where it was.
                        selectedIndex = totalAssignments - 1;
                    } else {
                        selectedIndex = currentAssignment;
                    }


                    // Bubble sort by due date that moves every parallel array together and shifts
                    // selectedIndex with its entry. Example: dates [5, 7, 3] with selection 2:
                    // swapping slots 1 and 2 moves the selection to 1, then swapping 0 and 1 moves
                    // it to 0, giving [3, 5, 7] with the selection still on date 3. Equal dates
                    // are never swapped, so order among ties is kept.
                    boolean x;
                    do {
                        x = false;
                        for (int i = 0; i < totalAssignments - 1; i++) {
                            if (dueDates[i] > dueDates[i + 1]) {
                                // Keep the selected assignment index pointing at the moved entry
                                if (i == selectedIndex) {
                                    selectedV = selectedIndex;
                                    selectedIndex = selectedV + 1;
                                } else if (i + 1 == selectedIndex) {
                                    selectedV = selectedIndex;
                                    selectedIndex = selectedV - 1;
                                }
                                // Sort due dates
                                long tempLong = dueDates[i];
                                dueDates[i] = dueDates[i + 1];
                                dueDates[i + 1] = tempLong;

                                // Sort titles
                                String tempString = titles[i];
                                titles[i] = titles[i + 1];
                                titles[i + 1] = tempString;

                                // Sort descriptions
                                String tempString2 = descriptions[i];
                                descriptions[i] = descriptions[i + 1];
                                descriptions[i + 1] = tempString2;

                                // Sort points
                                int tempInt = points[i];
                                points[i] = points[i + 1];
                                points[i + 1] = tempInt;

                                // Sort categories
                                String tempString3 = categories[i];
                                categories[i] = categories[i + 1];
                                categories[i + 1] = tempString3;

                                // Sort classroom IDs
                                String tempString6 = classroomIds[i];
                                classroomIds[i] = classroomIds[i + 1];
                                classroomIds[i + 1] = tempString6;

                                // Sort attendance, comments
                                for (int j = 0; j < studentNumber; j++) {
                                    // Swaps the same two columns for every student so attendance
                                    // and comments stay with their assignment.
                                    String tempString4 = attendance[j][i];
                                    attendance[j][i] = attendance[j][i + 1];
                                    attendance[j][i + 1] = tempString4;
                                    String tempString7 = comments[j][i];
                                    comments[j][i] = comments[j][i + 1];
                                    comments[j][i + 1] = tempString7;
                                }

                                x = true;

                            }
                        }
                    } while (x);

                    // Queues the current class's lists before the copy step below overwrites the
                    // shared arrays with other classes' data.
                    saveAssignments(classKey);        //This saves the arrays

                    // Only a new assignment is copied; the loop bound equals the number of dialog
                    // rows, and each ticked row names its period through copyIndices.
                    if (isNewAssignment) {
                        for (int i = 0; i < visibleClasses - 1; i++) {
                            if (copyChecked[i]) {
                                // Send assignment to copy period
                                int copyClassKey;
                                // Same key packing as classKey, with the copy target's period
                                // index instead of the current one.
                                copyClassKey = currentYear * 10000 + currentMarkingPeriod * 100 + copyIndices[i];

                                // categoryEnabled is replaced by the target class's setting, so
                                // the copy carries the chosen category only when the target uses
                                // categories, and the field keeps the last target's value
                                // afterwards.
                                categoryEnabled = prefs.getBoolean("categoryEnabled" + copyClassKey, false);

                                String titlesCopyString;
                                String descriptionsCopyString;
                                String datesCopyString;
                                String maxpointsCopyString;
                                String categoriesCopyString;
                                String classroomIdsCopyString;
                                String[] titlesCopySplit;
                                String[] descriptionsCopySplit;
                                String[] datesCopySplit;
                                String[] maxpointsCopySplit;
                                String[] categoriesCopySplit;
                                String[] classroomIdsCopySplit;

                                titlesCopyString = prefs.getString("title" + copyClassKey, " , ");
                                descriptionsCopyString = prefs.getString("Adescription" + copyClassKey, " , ");
                                datesCopyString = prefs.getString("Adate" + copyClassKey, " , ");
                                maxpointsCopyString = prefs.getString("mxp" + copyClassKey, " , ");
                                categoriesCopyString = prefs.getString("Acat" + copyClassKey, " , ");
                                // Unlike onCreate, the classroom-id list defaults to " , " here, a
                                // list with no values.
                                classroomIdsCopyString = prefs.getString("AclassroomId" + copyClassKey, " , ");

                                titlesCopySplit = titlesCopyString.split(",");
                                descriptionsCopySplit = descriptionsCopyString.split(",");
                                datesCopySplit = datesCopyString.split(",");
                                maxpointsCopySplit = maxpointsCopyString.split(",");
                                categoriesCopySplit = categoriesCopyString.split(",");
                                classroomIdsCopySplit = classroomIdsCopyString.split(",");

                                // The target's count comes from its title list, length minus the
                                // two placeholders, and replaces totalAssignments from here on.
                                totalAssignments = titlesCopySplit.length - 2;

                                for (int j = 0; j < totalAssignments; j++) {
                                    titles[j] = titlesCopySplit[j + 1];
                                    if (descriptionsCopySplit.length > j + 2) {
                                        descriptions[j] = descriptionsCopySplit[j + 1];
                                    } else {
                                        descriptions[j] = "";
                                    }
                                    // A decimal date is read as seconds and scaled to
                                    // milliseconds, as in onCreate.
                                    if (datesCopySplit[j + 1].contains(".")) {
                                        dueDates[j] = (long) (Double.parseDouble(datesCopySplit[j + 1]) * 1000L);
                                    } else {
                                        dueDates[j] = Long.parseLong(datesCopySplit[j + 1]);
                                    }
                                    try {
                                        // Parsed through double and truncated, e.g. "10.0" becomes
                                        // 10; unparsable text becomes 0.
                                        points[j] = (int) Double.parseDouble(maxpointsCopySplit[j + 1].trim());
                                    } catch (NumberFormatException nfe) {
                                        points[j] = 0;
                                    }
                                    categories[j] = categoriesCopySplit[j + 1];
                                    if (classroomIdsCopySplit.length > j + 2) {
                                        classroomIds[j] = classroomIdsCopySplit[j + 1];
                                    } else {
                                        classroomIds[j] = "";
                                    }
                                }

                                // Students, attendance and comments of the target replace those of
                                // the current class in the same arrays, using the same four-value
                                // layout and key scheme.
                                String[] studentNamesCopySplit = prefs.getString("classStudentNames" + copyClassKey, " , ").split(",");
                                studentNumber = (studentNamesCopySplit.length - 2) / 4;
                                for (int j = 0; j < studentNumber; j++) {
                                    studentNames[j] = studentNamesCopySplit[1 + (j * 4)];
                                    studentIds[j] = studentNamesCopySplit[2 + (j * 4)];
                                    studentSections[j] = studentNamesCopySplit[3 + (j * 4)];
                                    studentStatuses[j] = studentNamesCopySplit[4 + (j * 4)];

                                    String[] commentsCopySplit = prefs.getString("assignmentCom" + copyClassKey + studentNames[j] + studentIds[j] + studentSections[j], " , ").split(",");
                                    String[] attendanceCopySplit = prefs.getString("as" + copyClassKey + studentNames[j] + studentIds[j] + studentSections[j], " , ").split(",");
                                    for (int k = 0; k < totalAssignments; k++) {
                                        if (attendanceCopySplit.length > k + 2) {
                                            attendance[j][k] = attendanceCopySplit[k + 1];
                                        } else {
                                            attendance[j][k] = "";
                                        }
                                        if (commentsCopySplit.length > k + 2) {
                                            comments[j][k] = commentsCopySplit[k + 1];
                                        } else {
                                            comments[j][k] = "";
                                        }
                                    }
                                }

                                // The assignment is appended after the target's last slot with the
                                // same encoded title and description, and the due date and points
                                // saved for the current class.
                                titles[totalAssignments] = titleEdit.getText().toString().replace(",", "*!");
                                descriptions[totalAssignments] = descriptionEdit.getText().toString().replace(",", "*!").replace("\n", "#!");
                                if (categoryEnabled) {
                                    categories[totalAssignments] = category;
                                } else {
                                    categories[totalAssignments] = "";
                                }
                                dueDates[totalAssignments] = dueDate;
                                points[totalAssignments] = maxPoints;
                                classroomIds[totalAssignments] = "";

                                // Update attendance array
                                for (int j = 0; j < studentNumber; j++) {
                                    // Copies get empty comments and either "EXEMPT" for inactive
                                    // students or an empty mark; the attendance-date choice is not
                                    // applied to other classes.
                                    comments[j][totalAssignments] = "";
                                    if (studentStatuses[j].equals("inactive")) {
                                        attendance[j][totalAssignments] = "EXEMPT";
                                    } else {
                                        attendance[j][totalAssignments] = "";
                                    }
                                }
                                // Counted only after the new slot is filled, so the sort and the
                                // save below include it.
                                totalAssignments++;
                                boolean f;

                                // Same due-date bubble sort as above but without index tracking,
                                // since the returned index refers only to the current class.
                                do {
                                    f = false;
                                    for (int j = 0; j < totalAssignments - 1; j++) {
                                        if (dueDates[j] > dueDates[j + 1]) {

                                            // Sort due dates
                                            long c = dueDates[j];
                                            dueDates[j] = dueDates[j + 1];
                                            dueDates[j + 1] = c;

                                            // Sort titles
                                            String s10 = titles[j];
                                            titles[j] = titles[j + 1];
                                            titles[j + 1] = s10;

                                            // Sort descriptions
                                            String s11 = descriptions[j];
                                            descriptions[j] = descriptions[j + 1];
                                            descriptions[j + 1] = s11;

                                            // Sort points
                                            int p5 = points[j];
                                            points[j] = points[j + 1];
                                            points[j + 1] = p5;

                                            // Sort categories
                                            String s13 = categories[j];
                                            categories[j] = categories[j + 1];
                                            categories[j + 1] = s13;

                                            // Sort classroom IDs
                                            String s16 = classroomIds[j];
                                            classroomIds[j] = classroomIds[j + 1];
                                            classroomIds[j + 1] = s16;

                                            // Sort attendance, comments
                                            for (int k = 0; k < studentNumber; k++) {
                                                String s21 = attendance[k][j];
                                                attendance[k][j] = attendance[k][j + 1];
                                                attendance[k][j + 1] = s21;
                                                String s22 = comments[k][j];
                                                comments[k][j] = comments[k][j + 1];
                                                comments[k][j + 1] = s22;
                                            }

                                            f = true;

                                        }
                                    }
                                } while (f);

                                // Queued under the target's key on the shared editor, alongside
                                // the current class's lists.
                                saveAssignments(copyClassKey);

                            }
                        }
                    }

                    // One synchronous commit writes the current class and every copy together;
                    // until this point the preferences still hold the old lists.
                    prefsEditor.commit();

                    // The sorted index goes back under "visAssignmentInt" for a new assignment and
                    // "assignmentInt" for an edit, taken before copying, so it refers to the
                    // current class.
                    if (isNewAssignment) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("visAssignmentInt", selectedIndex);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("assignmentInt", selectedIndex);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate has rebuilt the views with defaults, so the saved form values overwrite
     * them; the attendance and copy rows are restored for a new assignment only, where they were
     * saved.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore state members from saved instance
            titleEdit.setText(savedInstanceState.getString("titleETText"));
            descriptionEdit.setText(savedInstanceState.getString("descriptionETText"));
            dueDate = savedInstanceState.getLong("date");
            dateButton.setText(savedInstanceState.getString("dateButtonText"));

            categoryButton.setText(savedInstanceState.getString("categoryButtonText"));
            category = savedInstanceState.getString("categoryString");

            maxPointsEdit.setText(savedInstanceState.getString("maxPointsETText"));

            attendanceCheck.setChecked(savedInstanceState.getBoolean("attendanceDateChecked"));

            attendanceDateIndex = savedInstanceState.getInt("attendanceDateInt");
            attendanceDateButton.setText(savedInstanceState.getString("attendanceDateButtonText"));

            if (isNewAssignment) {
                for (int i = 0; i < maxClasses; i++) {
                    copyChecked[i] = savedInstanceState.getBoolean("copyBoolean" + i);
                    copyIndices[i] = savedInstanceState.getInt("copyInt" + i);
                }

                copyButton.setText(savedInstanceState.getString("copyClassesString"));

                // The copy label doubles as state: while it still reads the Select text it keeps
                // the alert colour, otherwise it takes the toolbar colour.
                if (savedInstanceState.getString("copyClassesString").equals(getString(R.string.Select))) {
                    copyButton.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
                } else {
                    copyButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }
            }
        }
        // Recoloured after category is restored, so the prompt colour matches the restored value.
        updateCategoryColor();
    }

    /**
     * Writes the keys onRestoreInstanceState reads; the copy label and all maxClasses copy ticks
     * and indices are saved only for a new assignment.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("titleETText", titleEdit.getText().toString());
        savedInstanceState.putString("descriptionETText", descriptionEdit.getText().toString());
        savedInstanceState.putString("dateButtonText", dateButton.getText().toString());
        savedInstanceState.putLong("date", dueDate);
        savedInstanceState.putString("categoryButtonText", categoryButton.getText().toString());
        savedInstanceState.putString("categoryString", category);
        savedInstanceState.putString("maxPointsETText", maxPointsEdit.getText().toString());
        savedInstanceState.putBoolean("attendanceDateChecked", attendanceCheck.isChecked());
        savedInstanceState.putInt("attendanceDateInt", attendanceDateIndex);
        savedInstanceState.putString("attendanceDateButtonText", attendanceDateButton.getText().toString());
        if (isNewAssignment) {
            savedInstanceState.putString("copyClassesString", copyButton.getText().toString());
            for (int i = 0; i < maxClasses; i++) {
                savedInstanceState.putBoolean("copyBoolean" + i, copyChecked[i]);
                savedInstanceState.putInt("copyInt" + i, copyIndices[i]);
            }
        }
    }

    /**
     * Reloads the category names on every start, so categories added on another screen appear when
     * the user returns here.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (categoryEnabled) {
            String[] weightCategoriesSplit = prefs.getString("w" + classKey, " , ").split(",");
            categoryCount = 0;
            // The "w" list holds pairs after the leading placeholder and only the first value of
            // each pair is used; e.g. [" ", "Tests", "x", "", "y", "HW", "z", " "] has length 8,
            // so 3 pairs, giving names Tests and HW and a count of 2.
            int pairCount = (weightCategoriesSplit.length - 2) / 2;
            for (int i = 0; i < pairCount; i++) {
                int w = i * 2;
                if (!weightCategoriesSplit[1 + w].equals("")) {
                    categoryNames[categoryCount] = weightCategoriesSplit[1 + w];
                    categoryCount++;
                }
            }
        }
    }

    /**
     * Each menu item's id is its index in categoryNames, so the click handler can look the name up
     * directly.
     */
    public void showCategoryMenu(View v) {
        PopupMenu popup = new PopupMenu(EditAssignment.this, v);
        for (int i = 0; i < categoryCount; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, categoryNames[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The label and the category field take the same name, and the colour is refreshed
                // so the alert tint clears.
                categoryButton.setText(categoryNames[item.getItemId()]);
                category = categoryNames[item.getItemId()];
                updateCategoryColor();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Only with categories enabled: an empty category shows in the alert colour, a chosen one in
     * the theme's toolbar colour.
     */
    public void updateCategoryColor() {
        if (categoryEnabled) {
            if (category.equals("")) {
                categoryButton.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
            } else {
                if (darkMode) {
                    categoryButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                } else {
                    categoryButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }
            }
        }
    }

    // Stores each list as " ," followed by comma terminated values and a trailing space
    public void saveAssignments(int sKey) {

        // Inverse of the parsing in onCreate: writes the six assignment lists under sKey and each
        // student's attendance and comment lists under sKey plus name, id and section. It only
        // queues puts on prefsEditor; the caller commits, and it reads totalAssignments,
        // studentNumber and the arrays as they are at the moment of the call.
        String titlesCat = " ,";
        String titlesString;
        String descriptionsCat = " ,";
        String descriptionsString;
        String datesCat = " ,";
        String datesString;
        String maxpointsCat = " ,";
        String maxpointsString;
        String categoriesCat = " ,";
        String categoriesString;
        String classroomIdsCat = " ,";
        String classroomIdsString;
        // Each value is followed by a comma; e.g. titles A and B give " ,A,B," before the trailing
        // space.
        for (int i = 0; i < totalAssignments; i++) {
            titlesCat = titlesCat + titles[i] + ",";
            descriptionsCat = descriptionsCat + descriptions[i] + ",";
            datesCat = datesCat + dueDates[i] + ",";
            maxpointsCat = maxpointsCat + points[i] + ",";
            categoriesCat = categoriesCat + categories[i] + ",";
            classroomIdsCat = classroomIdsCat + classroomIds[i] + ",";
        }
        // The trailing space keeps a final real element after the last comma, so String.split does
        // not drop empty trailing values such as an empty description or category.
        titlesString = titlesCat + " ";
        descriptionsString = descriptionsCat + " ";
        datesString = datesCat + " ";
        maxpointsString = maxpointsCat + " ";
        categoriesString = categoriesCat + " ";
        classroomIdsString = classroomIdsCat + " ";

        prefsEditor.putString("title" + sKey, titlesString);
        prefsEditor.putString("Adescription" + sKey, descriptionsString);
        prefsEditor.putString("Adate" + sKey, datesString);
        prefsEditor.putString("mxp" + sKey, maxpointsString);
        prefsEditor.putString("Acat" + sKey, categoriesString);
        prefsEditor.putString("AclassroomId" + sKey, classroomIdsString);

        // One attendance string and one comment string per student, aligned with the assignment
        // slots just written.
        for (int i = 0; i < studentNumber; i++) {
            String attendanceCat = " ,";
            String attendanceString;
            String commentsCat = " ,";
            String commentsString;
            for (int j = 0; j < totalAssignments; j++) {
                attendanceCat = attendanceCat + attendance[i][j] + ",";
                commentsCat = commentsCat + comments[i][j] + ",";
            }
            attendanceString = attendanceCat + " ";
            commentsString = commentsCat + " ";
            prefsEditor.putString("as" + sKey + studentNames[i] + studentIds[i] + studentSections[i], attendanceString);
            prefsEditor.putString("assignmentCom" + sKey + studentNames[i] + studentIds[i] + studentSections[i], commentsString);
        }
    }

    /**
     * Single-button alert used by the Save checks; Dismiss only closes it and leaves the form as
     * it was.
     */
    public void showAlert(String title, String message_text) {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        alertdialog.setTitle(title);
        alertdialog.setMessage(message_text);
        alertdialog.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertdialog.show();
    }

    public interface Callback2 {
    }
}
