/*
 * Builds the whole seating-chart screen in onCreate: it reads launch extras and stored
 * preferences, sizes seats and the chart area from the display density, builds the toolbar rows,
 * the bottom mode bar and the floating add button in code, and then loads class data and creates
 * the seats. The shared chartKey string holds the current mode. Each mode button recolors the four
 * bar items, closes any open selection mode, and redraws the seats and header for the new key.
 * While seats are selected, a contextual action mode offers bulk actions. Their dialogs pass the
 * results to listener objects, each constructed with this activity. Fields are public, so state
 * such as checkedFlags, noteType and selectedCount lives on the activity itself.
 */
package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import b.b.k.v;

import app.seating.ui.listeners.AttendanceDateListener;
import app.seating.ui.listeners.AttendanceSelectListener;
import app.seating.ui.listeners.CommentTextWatcher;
import app.seating.ui.listeners.CustomNoteCancelListener;
import app.seating.ui.listeners.CustomNoteSaveListener;
import app.seating.ui.listeners.DateDialogFragment;
import app.seating.ui.listeners.GradeCancelListener;
import app.seating.ui.listeners.GradeOptionsClickListener;
import app.seating.ui.listeners.GradeSaveListener;
import app.seating.ui.listeners.ImprovementNoteCancelListener;
import app.seating.ui.listeners.ImprovementNoteSelectListener;
import app.seating.ui.listeners.ImprovementTypeClickListener;
import app.seating.ui.listeners.NeutralTypeClickListener;
import app.seating.ui.listeners.PositiveNoteCancelListener;
import app.seating.ui.listeners.PositiveNoteSelectListener;
import app.seating.ui.listeners.PositiveTypeClickListener;
import app.seating.ui.listeners.StandardGradeSelectListener;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Displays a seating chart for a class period. Four icons along the bottom of the screen select a mode:
 * None, Attendance, Assignments or Notes. Each class period has two seating charts, Chart 1 and Chart 2.
 */
public class SeatingChartNew extends AppCompatActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {
    public TextView attendanceLabel;
    public ImageView lockIcon;
    public ImageView assignmentsIcon;
    public TextView assignmentsLabel;
    public ImageView notesIcon;
    public TextView notesLabel;
    public TextView chartLabel;
    public TextView selectionLabel;
    /**
     * Launch extra. The value "phone" makes large seat icons default to off, and any other value
     * makes them default to on; a stored preference overrides either default.
     */
    public String deviceType;
    public boolean showTips;
    /**
     * Read per chartId. When true, the bulk Grades action offers a fixed list of standards-based
     * marks instead of the points entry dialog.
     */
    public boolean standardEnabled;
    /**
     * Five density-scaled units, and most padding on the screen is a multiple of it. Example: at
     * scale 2 it is 10 px, so namePadding * 2 is 20 px.
     */
    public int namePadding;
    public int screenWidth;
    public int screenHeight;
    /**
     * Screen width in density-independent units, truncated to an integer. The thresholds 350, 600
     * and 720 choose between layouts. Example: 1080 px at scale 2.625 gives 411.
     */
    public int screenDpWidth;
    /**
     * Receives the resolved borderless ripple attribute. Its resourceId becomes the background of
     * every tappable bar item, label and icon built here.
     */
    public TypedValue selectableBackground;
    public LinearLayout mainLayout;
    public NestedScrollView scrollView;
    public RelativeLayout chartContainer;
    public HorizontalScrollView horizontalScroll;
    /**
     * Chooses which routine the dice icon calls: the no-repeat pick when true, the plain random
     * pick otherwise.
     */
    public boolean alternateRandomMode;
    /**
     * Recounted from zero on every dice tap. It holds the number of active students marked P, TU
     * or TE on the latest attendance day.
     */
    public int presentCount;
    public SharedPreferences prefs;
    /**
     * Template number of the chart now shown. It is read from a key that differs between Chart 1
     * and Chart 2 and defaults to 0 when nothing is stored.
     */
    public int chartTemplate;
    public SharedPreferences.Editor prefsEditor;
    public boolean subscriptionActive;
    public boolean proUnlocked;
    public String market;
    /**
     * Built once in onCreate and reused each time a contextual selection mode is started over the
     * seats.
     */
    public ActionMode.Callback actionModeCallback;
    public int currentYear;
    /**
     * Density factor from the launch extras. Every dp value here is multiplied by it and truncated
     * to whole pixels.
     */
    public float scale;
    public int currentMP;
    /**
     * Seat width in pixels: 75 units with large icons or 50 without. The seat height is 90 or 60
     * units.
     */
    public int seatWidth;
    /**
     * Number of checked seats as computed by countChecked. It is used as the action mode title and
     * set back to 0 when that mode ends.
     */
    public int selectedCount;
    public int currentPeriod;
    public int seatHeight;
    /**
     * Year, marking period and period combined into one number, used as a suffix on per-class
     * preference keys. onCreate shows the formula and an example.
     */
    public int chartId;
    public int innerSeatWidth;
    /**
     * Number of recorded attendance days, so the latest day is column attendanceDayCount - 1. With
     * zero days the bulk Attendance item is hidden and the dice ignores attendance.
     */
    public int attendanceDayCount;
    public int innerSeatHeight;
    /**
     * Number of assignments. Zero hides the bulk Grades item, and the add button opens a new
     * assignment at index assignmentCount.
     */
    public int assignmentCount;
    /**
     * Index of the assignment shown. The selection label opens the assignment list only when this
     * is above -1, and the points dialog reads the maximum points at this index.
     */
    public int selectedAssignment;
    /**
     * Note type chosen in the custom-note dialog. It is reset to the empty string, the neutral
     * choice, each time that dialog opens.
     */
    public String noteType;
    /**
     * Selected attendance day. A value of -1 or lower keeps the selection label from opening the
     * day list.
     */
    public int attendanceDayIndex;
    public TextView classNameLabel;
    public LinearLayout fabContainer;
    public int visibleClasses;
    public ImageView noneIcon;
    public FloatingActionButton addFab;
    public int studentCount;
    public TextView noneLabel;
    /**
     * Set to the current time each time the add button opens the date picker, so the picker starts
     * on today's date.
     */
    public Calendar attendanceCalendar;
    /**
     * Current mode: "None", "Attendance", "Grades" or "Notes" as the bar buttons set it. The
     * starting value is the "mode" launch extra.
     */
    public String chartKey;
    public ImageView attendanceIcon;
    /**
     * Holds the date picker most recently shown by the add button in Attendance mode.
     */
    public DateDialogFragment dateDialog;
    /**
     * Capacities. The per-student arrays below are also sized to 200 entries.
     */
    public int maxSeats = 200;
    public int maxStudents = 200;
    public int maxNotes = 200;
    public int maxPeriods = 20;
    public boolean darkMode = false;
    /**
     * 0 is Context.MODE_PRIVATE, passed when the preferences file is opened.
     */
    public int prefsMode = 0;
    /**
     * Twelve parallel attendance slots: code, description and color share an index. A slot with an
     * empty code is unused and is left out of the bulk attendance list.
     */
    public String[] attendanceCodes = new String[12];
    public String[] attendanceDescriptions = new String[12];
    public int[] attendanceColors = new int[12];
    /**
     * Per-student arrays indexed by the same student number. Only students whose studentStatuses
     * entry equals "active" are checked by All or counted by the dice.
     */
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentStatuses = new String[200];
    public String[] studentIds = new String[200];
    public int[] seatOrder = new int[200];
    public String[] assignmentTitles;
    public String[] attendanceDayLabels;
    /**
     * Indexed as [student][day]. The dice compares the entries in the last day column with P, TU
     * and TE.
     */
    public String[][] attendance;
    public int[] assignmentMaxPoints;
    public String[] classNames;
    /**
     * Parallel to attendanceCodes. The bulk attendance list passes the key from each used slot to
     * its listener.
     */
    public final String[] attendanceKeys;
    /**
     * One seat view per student index, together with seatBackgrounds. The All action recolors both
     * for each student it newly checks.
     */
    public LinearLayout[] seatViews;
    public FrameLayout[] seatBackgrounds;
    public boolean seatsLocked;
    public String[] standardValues;
    public String[] standardDescriptions;
    /**
     * Five band colors and four score thresholds, both read from preferences in onCreate. The
     * default thresholds are 85, 75, 60 and 50.
     */
    public int[] gradeRangeColors;
    public int[] gradeRanges;
    /**
     * Either 1 or 2. The chart label toggles it and picks the matching template key at the same
     * time.
     */
    public int chartNumber;
    public boolean multiSelect;
    public boolean useLargeIcons;
    public ActionMode actionMode;
    /**
     * Per-student selection flags. All sets them for active students, and countChecked turns them
     * into selectedCount.
     */
    public boolean[] checkedFlags;
    /**
     * Ten saved notes per kind. When the bulk note lists are built, empty entries are skipped,
     * "*!" becomes a comma and "|" becomes a line break.
     */
    public String[] positiveNotes;
    public String[] improvementNotes;

    @Override
    public void onCreate(Bundle bundle) {
        // super.onCreate runs first. setTheme further down still comes before setContentView,
        // which is where the chosen theme has to be in place for the layout to inflate with it.
        super.onCreate(bundle);
        // Purchase state comes from the application object. It decides whether the class name can
        // switch classes and whether the lock icon is added.
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        proUnlocked = globalVar.proUnlocked;
        subscriptionActive = globalVar.subscriptionActive;
        selectableBackground = new TypedValue();
        // Passing true resolves references, so resourceId names the ripple drawable itself and can
        // be used directly with setBackgroundResource.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // These extras are read without defaults, and market, deviceType and chartKey are later
        // compared with equals, so the launching screen is expected to supply all of them.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        currentMP = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        chartKey = extras.getString("mode");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        // The theme is picked before any view is inflated, so the whole layout takes the dark or
        // light styling.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Defaults to 10 when nothing has been stored yet.
        visibleClasses = prefs.getInt("visibleClasses", 10);
        prefs.getString("dateDisplayFormat", "western");
        int yearPart = currentYear * 10000;
        // Example: year 3, marking period 2 and period 5 give 30000 + 200 + 5 = 30205. Ids stay
        // distinct while the period and the marking period are both below 100.
        chartId = currentMP * 100 + yearPart + currentPeriod;
        seatsLocked = prefs.getBoolean("seatsLocked", false);
        // A chartNumber of 1 selects the first-chart template key, and any other value selects the
        // second-chart key. Both keys are suffixed with chartId and default to template 0.
        if (chartNumber == 1) {
            chartTemplate = prefs.getInt("seatingChartTemplateInt" + chartId, 0);
        } else {
            chartTemplate = prefs.getInt("seatingChartTemplateIntTwo" + chartId, 0);
        }
        prefs.getBoolean("showPhotos", true);
        showTips = prefs.getBoolean("seatingTips", true);
        // While this activity is in front, the hardware volume keys adjust the media stream, which
        // is the stream text-to-speech output plays on by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // check for text-to-speech data outside the Amazon store
        if (!market.equals("Amazon")) {
            // Asks the installed speech engine whether its voice data is present. The answer comes
            // back as an activity result under request code 1200.
            Intent intent = new Intent();
            intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
            // A device with no activity for this action throws ActivityNotFoundException. The
            // exception is caught and ignored, so setup continues without the check.
            try {
                startActivityForResult(intent, 1200);
            } catch (ActivityNotFoundException e) {
            }
        }

        // The stored string has a filler entry at each end, so the four thresholds sit at indexes
        // 1 to 4. With the default string, split gives " ", "85", "75", "60", "50", " ", and
        // gradeRanges becomes 85, 75, 60, 50. Any entry that is not a number becomes 0.
        String[] rangeValues = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");
        for (int a = 0; a < 4; a++) {
            try {
                gradeRanges[a] = Integer.parseInt(rangeValues[a + 1]);
            } catch (NumberFormatException e) {
                gradeRanges[a] = 0;
            }
        }
        standardEnabled = prefs.getBoolean("standardEnabled" + chartId, false);
        // Uses the same layout for five colors: a filler entry at each end and the colors at
        // indexes 1 to 5. The default is built from the five grade-scale color resources, written
        // as decimal integers.
        String[] rangeColors = prefs.getString("gradeRangeColors",
                " ," + getResources().getColor(R.color.GradeScaleColor1) + ","
                        + getResources().getColor(R.color.GradeScaleColor2) + ","
                        + getResources().getColor(R.color.GradeScaleColor3) + ","
                        + getResources().getColor(R.color.GradeScaleColor4) + ","
                        + getResources().getColor(R.color.GradeScaleColor5) + ", ").split(",");
        for (int a = 0; a < 5; a++) {
            gradeRangeColors[a] = Integer.parseInt(rangeColors[a + 1]);
        }

        // standards are stored as triples; the second and third entries are kept
        String[] standardItems = prefs.getString("standardValues", getString(R.string.StandardsString)).split(",");
        // Each standard takes three consecutive entries. For standard a, the value is at a * 3 + 1
        // and the description at a * 3 + 2, so five standards need at least 15 entries. Example:
        // the second standard (a = 1) reads indexes 4 and 5.
        for (int a = 0; a < 5; a++) {
            int offset = a * 3;
            standardValues[a] = standardItems[offset + 1];
            standardDescriptions[a] = standardItems[offset + 2];
        }
        // Example: at scale 2 this is 10 px.
        namePadding = (int) (scale * 5.0F);
        // Large icons default to off on phones and to on for every other device type. A stored
        // preference overrides either default.
        if (deviceType.equals("phone")) {
            useLargeIcons = prefs.getBoolean("useLargeIcons", false);
        } else {
            useLargeIcons = prefs.getBoolean("useLargeIcons", true);
        }
        // Example at scale 2: large seats are 150 by 180 px and small seats 100 by 120 px. The
        // inner sizes are six pixels less in each dimension: 144 by 174 and 94 by 114.
        if (useLargeIcons) {
            seatWidth = (int) (75.0F * scale);
            seatHeight = (int) (scale * 90.0F);
        } else {
            seatWidth = (int) (50.0F * scale);
            seatHeight = (int) (scale * 60.0F);
        }
        innerSeatWidth = seatWidth - 6;
        innerSeatHeight = seatHeight - 6;
        Point point = new Point();
        // getSize reports the display size in pixels. All later layout decisions are based on
        // these pixel values or on the dp width derived from them.
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        screenDpWidth = (int) (screenWidth / scale);
        // The layout has to be set before findViewById can return the main layout, bottom bar,
        // toolbar, rows and floating button used below.
        setContentView(R.layout.seatingchart_layout);
        mainLayout = (LinearLayout) findViewById(R.id.llMain);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        BottomAppBar bar = (BottomAppBar) findViewById(R.id.bottom_app_bar);
        if (darkMode) {
            bar.setBackgroundColor(Color.BLACK);
        } else {
            bar.setBackgroundColor(Color.rgb(245, 245, 245));
        }
        bar.setElevation(20.0F);
        bar.setPadding(0, 0, 0, 0);
        bar.setTitleTextColor(Color.WHITE);
        // By default the four items share the screen width less 28 dp. Example: 1080 px at scale
        // 2.625: 28 dp is 73 px, so each item is (1080 - 73) / 4 = 251 px.
        int barItemWidth = (screenWidth - (int) (28.0F * scale)) / 4;
        int barPadding;
        // Above 600 dp the items are fixed at 150 dp each, 600 dp in all, and the left padding
        // centers them. Example: 1600 px at scale 2 (800 dp): the padding is (1600 - 1200 - 56) /
        // 2 = 172 px and each item is 300 px.
        if (screenDpWidth > 600) {
            barPadding = (screenWidth - (int) (600.0F * scale) - (int) (28.0F * scale)) / 2;
            barItemWidth = (int) (scale * 150.0F);
        } else {
            barPadding = 0;
        }
        // A height of -1 is MATCH_PARENT. All four labels share these params objects, and all four
        // icons share the other one.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(barItemWidth, -1);
        labelParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(barItemWidth, -1);
        iconParams.gravity = Gravity.CENTER;

        // "None" mode button
        LinearLayout noneButton = new LinearLayout(this);
        // Each mode button is a vertical column with the icon over the label and a ripple
        // background.
        noneButton.setOrientation(LinearLayout.VERTICAL);
        noneButton.setBackgroundResource(selectableBackground.resourceId);
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFab.hide();
                if (darkMode) {
                    noneIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    noneLabel.setTextColor(Color.WHITE);
                } else {
                    noneIcon.setColorFilter(ContextCompat.getColor(SeatingChartNew.this, R.color.ToolBarColor),
                            PorterDuff.Mode.MULTIPLY);
                    noneLabel.setTextColor(ContextCompat.getColor(SeatingChartNew.this, R.color.ToolBarColor));
                }
                attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
                assignmentsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(Color.rgb(100, 100, 100));
                notesIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(Color.rgb(100, 100, 100));
                // chartKey is changed before the redraw, so updateSeatDisplay and updateHeader
                // both see the new mode.
                chartKey = "None";
                // A selection mode opened under the previous mode is invalidated and closed.
                // onDestroyActionMode then restores the seats and clears the count.
                if (actionMode != null) {
                    actionMode.invalidate();
                    closeActionMode();
                }
                updateSeatDisplay();
                updateHeader();
                getSupportActionBar().setTitle("");
            }
        });
        noneLabel = new TextView(this);
        noneLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        noneLabel.setText(getString(R.string.None));
        noneLabel.setLayoutParams(labelParams);
        noneLabel.setTextSize(13.0F);
        noneLabel.setGravity(Gravity.CENTER);
        noneIcon = new ImageView(this);
        noneIcon.setImageResource(R.drawable.vector_none);
        noneIcon.setLayoutParams(iconParams);
        noneButton.addView(noneIcon);
        noneButton.addView(noneLabel);

        // "Attendance" mode button
        LinearLayout attendanceButton = new LinearLayout(this);
        attendanceButton.setOrientation(LinearLayout.VERTICAL);
        attendanceButton.setBackgroundResource(selectableBackground.resourceId);
        attendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attendance and Assignments show the add button, because in those modes it adds a
                // day or an assignment. None and Notes hide it.
                addFab.show();
                noneIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                noneLabel.setTextColor(Color.rgb(100, 100, 100));
                if (darkMode) {
                    attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(Color.WHITE);
                } else {
                    attendanceIcon.setColorFilter(ContextCompat.getColor(SeatingChartNew.this, R.color.ToolBarColor),
                            PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(ContextCompat.getColor(SeatingChartNew.this, R.color.ToolBarColor));
                }
                assignmentsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(Color.rgb(100, 100, 100));
                notesIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(Color.rgb(100, 100, 100));
                // Sets the attendance key, and the same redraw and action-mode closing follow as
                // for the other buttons.
                chartKey = "Attendance";
                if (actionMode != null) {
                    actionMode.invalidate();
                    closeActionMode();
                }
                updateSeatDisplay();
                updateHeader();
                getSupportActionBar().setTitle(getString(R.string.Attendance));
            }
        });
        attendanceLabel = new TextView(this);
        attendanceLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        attendanceLabel.setText(getString(R.string.Attendance));
        attendanceLabel.setTextSize(13.0F);
        attendanceLabel.setLayoutParams(labelParams);
        attendanceLabel.setGravity(Gravity.CENTER);
        attendanceIcon = new ImageView(this);
        attendanceIcon.setImageResource(R.drawable.vector_check);
        attendanceIcon.setLayoutParams(iconParams);
        attendanceButton.addView(attendanceIcon);
        attendanceButton.addView(attendanceLabel);

        // "Assignments" mode button
        LinearLayout assignmentsButton = new LinearLayout(this);
        assignmentsButton.setOrientation(LinearLayout.VERTICAL);
        assignmentsButton.setBackgroundResource(selectableBackground.resourceId);
        assignmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFab.show();
                noneIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                noneLabel.setTextColor(Color.rgb(100, 100, 100));
                attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
                if (darkMode) {
                    assignmentsIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    assignmentsLabel.setTextColor(Color.WHITE);
                } else {
                    assignmentsIcon.setColorFilter(ContextCompat.getColor(SeatingChartNew.this, R.color.ToolBarColor),
                            PorterDuff.Mode.MULTIPLY);
                    assignmentsLabel.setTextColor(ContextCompat.getColor(SeatingChartNew.this, R.color.ToolBarColor));
                }
                notesIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(Color.rgb(100, 100, 100));
                // Assignments mode stores the key "Grades", which is the value onPrepareActionMode
                // and the selection label test for.
                chartKey = "Grades";
                if (actionMode != null) {
                    actionMode.invalidate();
                    closeActionMode();
                }
                getSupportActionBar().setTitle(getString(R.string.AssignmentsText));
                updateSeatDisplay();
                updateHeader();
            }
        });
        assignmentsLabel = new TextView(this);
        assignmentsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        assignmentsLabel.setText(getString(R.string.Assignments2));
        assignmentsLabel.setLayoutParams(labelParams);
        assignmentsLabel.setTextSize(13.0F);
        assignmentsLabel.setGravity(Gravity.CENTER);
        assignmentsIcon = new ImageView(this);
        assignmentsIcon.setImageResource(R.drawable.vector_assignment);
        assignmentsIcon.setLayoutParams(iconParams);
        assignmentsButton.addView(assignmentsIcon);
        assignmentsButton.addView(assignmentsLabel);

        // "Notes" mode button
        LinearLayout notesButton = new LinearLayout(this);
        notesButton.setOrientation(LinearLayout.VERTICAL);
        notesButton.setBackgroundResource(selectableBackground.resourceId);
        notesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFab.hide();
                noneIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                noneLabel.setTextColor(Color.rgb(100, 100, 100));
                attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
                assignmentsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(Color.rgb(100, 100, 100));
                if (darkMode) {
                    notesIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(Color.WHITE);
                } else {
                    notesIcon.setColorFilter(ContextCompat.getColor(SeatingChartNew.this, R.color.ToolBarColor),
                            PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(ContextCompat.getColor(SeatingChartNew.this, R.color.ToolBarColor));
                }
                // In Notes mode onPrepareActionMode hides both the Attendance and the Grades menu
                // items.
                chartKey = "Notes";
                if (actionMode != null) {
                    actionMode.invalidate();
                    closeActionMode();
                }
                updateSeatDisplay();
                updateHeader();
                getSupportActionBar().setTitle(getString(R.string.Notes));
            }
        });
        notesLabel = new TextView(this);
        notesLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        notesLabel.setText(getString(R.string.Notes));
        notesLabel.setLayoutParams(labelParams);
        notesLabel.setTextSize(13.0F);
        notesLabel.setGravity(Gravity.CENTER);
        notesIcon = new ImageView(this);
        notesIcon.setImageResource(R.drawable.vector_report);
        notesIcon.setLayoutParams(iconParams);
        notesButton.addView(notesIcon);
        notesButton.addView(notesLabel);

        // The four buttons sit in one full-size horizontal row. Its left padding is the centering
        // offset computed above, which is 0 on screens up to 600 dp wide.
        LinearLayout barLayout = new LinearLayout(this);
        barLayout.setPadding(barPadding, 0, 0, 0);
        barLayout.setOrientation(LinearLayout.HORIZONTAL);
        barLayout.setGravity(Gravity.CENTER_VERTICAL);
        barLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        barLayout.addView(noneButton);
        barLayout.addView(attendanceButton);
        barLayout.addView(assignmentsButton);
        barLayout.addView(notesButton);
        bar.addView(barLayout);

        // The chart scrolls in both directions: a vertical NestedScrollView wraps a horizontal
        // scroller that will hold chartContainer. The nesting is put together after the seats are
        // built.
        scrollView = new NestedScrollView(this, null);
        horizontalScroll = new HorizontalScrollView(this);
        horizontalScroll.setScrollbarFadingEnabled(false);
        // fillViewport stretches the content to at least the width of the scroller.
        horizontalScroll.setFillViewport(true);
        horizontalScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        // The toolbar becomes the support action bar, so the title calls in the mode buttons write
        // to it. The back arrow is tinted white or dark grey to match it.
        setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        toolbar.setElevation(10.0F);
        getSupportActionBar().setTitle("");
        Drawable overflowIcon = toolbar.getOverflowIcon();
        // The overflow icon is wrapped and mutated before tinting, so the tint applies to this
        // toolbar's own copy and not to drawable state shared with other users of the same
        // resource.
        if (overflowIcon != null) {
            Drawable wrappedIcon = v.m1(overflowIcon);
            if (darkMode) {
                wrappedIcon.mutate().setTint(Color.WHITE);
            } else {
                wrappedIcon.mutate().setTint(Color.DKGRAY);
            }
            toolbar.setOverflowIcon(wrappedIcon);
        }
        // On API 23 and up, the light theme sets the light status bar flag so the status icons
        // draw dark on the light bar, and the dark theme keeps the current flags with a black bar.
        // Older versions do not have that flag, so the light theme uses a mid-grey bar instead.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!darkMode) {
                int flags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else if (darkMode) {
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
        }

        // contextual action mode used while seats are selected
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The two note cases share noteIndex. Only one case runs per click, so each of
                // them starts counting from 0.
                int itemId = item.getItemId();
                int noteIndex = 0;
                switch (itemId) {
                    // Selects every active student not already checked: it sets the flag and
                    // paints the seat grey (140 in dark mode, 200 in light), with a rounded
                    // drawable on the seat view.
                    case R.id.All: {
                        for (int a = 0; a < studentCount; a++) {
                            if (studentStatuses[a].equals("active")) {
                                if (!checkedFlags[a]) {
                                    checkedFlags[a] = true;
                                    GradientDrawable drawable = new GradientDrawable();
                                    drawable.setCornerRadius(10.0F);
                                    if (darkMode) {
                                        drawable.setColor(Color.rgb(140, 140, 140));
                                        seatBackgrounds[a].setBackgroundColor(Color.rgb(140, 140, 140));
                                    } else {
                                        drawable.setColor(Color.rgb(200, 200, 200));
                                        seatBackgrounds[a].setBackgroundColor(Color.rgb(200, 200, 200));
                                    }
                                    seatViews[a].setBackground(drawable);
                                }
                            }
                        }
                        // The title is recounted from checkedFlags rather than incremented, so
                        // seats that were already checked are not counted twice.
                        countChecked();
                        actionMode.setTitle("" + selectedCount);
                        return false;
                    }
                    case R.id.Attendance: {
                        // Makes two passes over the 12 slots: the first counts used codes to size
                        // the arrays, the second fills them, so items and keys have no gaps.
                        // Example: codes in slots 0, 2 and 5 give three rows, and keys holds
                        // attendanceKeys[0], [2] and [5] in that order.
                        int symbolCount = 0;
                        for (int a = 0; a < 12; a++) {
                            if (!attendanceCodes[a].equals("")) {
                                symbolCount++;
                            }
                        }
                        String[] items = new String[symbolCount];
                        String[] keys = new String[symbolCount];
                        int counter = 0;
                        for (int a = 0; a < 12; a++) {
                            if (!attendanceCodes[a].equals("")) {
                                // pad short codes so the descriptions line up
                                if (attendanceCodes[a].length() == 1) {
                                    items[counter] = "(" + attendanceCodes[a] + ") " + "   " + attendanceDescriptions[a];
                                } else if (attendanceCodes[a].length() == 2) {
                                    items[counter] = "(" + attendanceCodes[a] + ") " + " " + attendanceDescriptions[a];
                                } else {
                                    items[counter] = "(" + attendanceCodes[a] + ") " + attendanceDescriptions[a];
                                }
                                keys[counter] = attendanceKeys[a];
                                counter++;
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
                        builder.setTitle(getString(R.string.SelectMultiAttendance));
                        // The listener gets keys in the same order as items, so a tapped row index
                        // maps straight to its slot's key.
                        builder.setItems(items, new AttendanceSelectListener(SeatingChartNew.this, keys));
                        builder.create().show();
                        return false;
                    }
                    case R.id.CustomNote: {
                        // Custom-note dialog: a multi-line text box above three type choices. All
                        // three type views go to each type listener, so a tap on one can restyle
                        // the whole row.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
                        builder.setMessage(getString(R.string.EditNote));
                        LinearLayout noteLayout = new LinearLayout(SeatingChartNew.this);
                        noteLayout.setOrientation(LinearLayout.VERTICAL);
                        noteLayout.setPadding(namePadding * 2, namePadding, namePadding * 2, namePadding);
                        EditText noteEdit = new EditText(SeatingChartNew.this);
                        // Sentences are capitalized automatically, and up to four lines are shown
                        // before the box scrolls.
                        noteEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        noteEdit.setMaxLines(4);
                        noteEdit.setSingleLine(false);
                        noteLayout.addView(noteEdit);
                        // The type labels are 80, 140 and 80 dp wide (100 dp less 20, plus 40, and
                        // less 20). The middle one holds the longer "needs improvement" text.
                        int typeWidth = (int) (scale * 100.0F);
                        TextView positiveView = new TextView(SeatingChartNew.this);
                        TextView improvementView = new TextView(SeatingChartNew.this);
                        TextView neutralView = new TextView(SeatingChartNew.this);
                        positiveView.setText(getString(R.string.Positive));
                        positiveView.setWidth(typeWidth - 20);
                        positiveView.setPadding(namePadding * 2, namePadding, namePadding * 2, namePadding);
                        positiveView.setOnClickListener(new PositiveTypeClickListener(SeatingChartNew.this,
                                positiveView, improvementView, neutralView));
                        improvementView.setText(getString(R.string.NeedsImprovement));
                        improvementView.setPadding(namePadding * 2, namePadding, namePadding * 2, namePadding);
                        improvementView.setWidth(typeWidth + 40);
                        improvementView.setOnClickListener(new ImprovementTypeClickListener(SeatingChartNew.this,
                                positiveView, improvementView, neutralView));
                        neutralView.setText(getString(R.string.Neutral));
                        neutralView.setWidth(typeWidth - 20);
                        neutralView.setPadding(namePadding * 2, namePadding, namePadding * 2, namePadding);
                        neutralView.setOnClickListener(new NeutralTypeClickListener(SeatingChartNew.this,
                                positiveView, improvementView, neutralView));
                        // neutral is the preselected note type
                        noteType = "";
                        // Greys out and unbolds the positive and improvement labels and shows
                        // neutral bold in near-black, matching noteType being empty.
                        positiveView.setTextColor(Color.rgb(100, 100, 100));
                        positiveView.setTypeface(null, Typeface.NORMAL);
                        improvementView.setTextColor(Color.rgb(100, 100, 100));
                        improvementView.setTypeface(null, Typeface.NORMAL);
                        neutralView.setTextColor(Color.rgb(30, 30, 30));
                        neutralView.setTypeface(null, Typeface.BOLD);
                        LinearLayout typeRow = new LinearLayout(SeatingChartNew.this);
                        typeRow.setGravity(Gravity.CENTER);
                        typeRow.setPadding(namePadding, namePadding, namePadding, namePadding * 2);
                        typeRow.addView(positiveView);
                        typeRow.addView(improvementView);
                        typeRow.addView(neutralView);
                        noteLayout.addView(typeRow);
                        builder.setView(noteLayout);
                        // The dialog cannot be cancelled, so only Save or Cancel closes it. Both
                        // listeners receive the text box.
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.Save),
                                new CustomNoteSaveListener(SeatingChartNew.this, noteEdit));
                        builder.setNegativeButton(getString(R.string.Cancel),
                                new CustomNoteCancelListener(SeatingChartNew.this, noteEdit));
                        builder.create().show();
                        // Focus and a forced soft keyboard are requested after show, so typing can
                        // start at once. This item returns true, as do the two note items.
                        noteEdit.requestFocus();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        return true;
                    }
                    case R.id.Grades: {
                        // With standards grading a fixed list of marks is shown. Otherwise a
                        // points entry dialog is built.
                        if (standardEnabled) {
                            int standardCount = 0;
                            for (int a = 0; a < 5; a++) {
                                if (!standardValues[a].equals("")) {
                                    standardCount++;
                                }
                            }
                            // Four entries follow the standards: missing, absent, exempt and an
                            // empty value. Example: standards 1, 3 and 4 set gives 7 rows with
                            // codes S1, S3, S4, MISSING, ABSENT, EXEMPT and "". Each S code keeps
                            // its slot number, not its row number.
                            int itemCount = standardCount + 4;
                            String[] values = new String[itemCount];
                            String[] ratings = new String[itemCount];
                            int counter = 0;
                            for (int a = 0; a < 5; a++) {
                                if (!standardValues[a].equals("")) {
                                    values[counter] = standardValues[a];
                                    ratings[counter] = "S" + (a + 1);
                                    counter++;
                                }
                            }
                            values[counter] = getString(R.string.MissingValue);
                            ratings[counter] = "MISSING";
                            values[counter + 1] = getString(R.string.AbsentValue);
                            ratings[counter + 1] = "ABSENT";
                            values[counter + 2] = getString(R.string.ExemptValue);
                            ratings[counter + 2] = "EXEMPT";
                            // counter now points at the last row. Its empty code goes with the
                            // empty-value label.
                            counter += 3;
                            values[counter] = getString(R.string.EmptyValue);
                            ratings[counter] = "";
                            AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
                            builder.setTitle(getString(R.string.SelectMultiGradeTitle));
                            // Both arrays go to the listener, so a chosen row can be mapped to its
                            // code and its label.
                            builder.setItems(values, new StandardGradeSelectListener(SeatingChartNew.this, ratings, values));
                            builder.create().show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.SelectMultiGradeTitle));
                            builder.setMessage(getString(R.string.SelectMultiGradeMessage));
                            float paddingFactor;
                            // Below 350 dp the side padding shrinks from 50 to 20 dp, so the score
                            // row fits on very narrow screens.
                            if (screenDpWidth < 350) {
                                paddingFactor = 20.0F;
                            } else {
                                paddingFactor = 50.0F;
                            }
                            int sidePadding = (int) (scale * paddingFactor);
                            LinearLayout gradeDialogLayout = new LinearLayout(SeatingChartNew.this);
                            gradeDialogLayout.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout scoreRow = new LinearLayout(SeatingChartNew.this);
                            scoreRow.setOrientation(LinearLayout.HORIZONTAL);
                            scoreRow.setGravity(Gravity.CENTER);
                            scoreRow.setPadding(sidePadding, 0, sidePadding, namePadding * 2);
                            int scoreWidth = (int) (scale * 140.0F);
                            EditText scoreEdit = new EditText(SeatingChartNew.this);
                            scoreEdit.setWidth(scoreWidth);
                            scoreEdit.setHint(getString(R.string.Points));
                            scoreEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            scoreEdit.setText("");
                            TextView pointsPossible = new TextView(SeatingChartNew.this);
                            // Shows the maximum points of selectedAssignment. The Grades item is
                            // visible only while assignmentCount is above 0.
                            pointsPossible.setText(" / " + assignmentMaxPoints[selectedAssignment]);
                            pointsPossible.setPadding(0, 0, namePadding * 3, 0);
                            pointsPossible.setTextSize(16.0F);
                            // The key listener accepts digits, a minus sign and the locale's
                            // decimal separator. Example: in a locale that writes decimals with a
                            // comma, "8,5" can be typed.
                            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
                            scoreEdit.setKeyListener(DigitsKeyListener.getInstance("-0123456789"
                                    + symbols.getDecimalSeparator()));
                            // The more-options icon is tinted like the toolbar. Its listener is
                            // given both the icon and the score box.
                            ImageView optionsIcon = new ImageView(SeatingChartNew.this);
                            optionsIcon.setBackgroundResource(selectableBackground.resourceId);
                            optionsIcon.setImageResource(R.drawable.vector_more_dots_h);
                            optionsIcon.setPadding(namePadding, namePadding, namePadding, namePadding);
                            if (darkMode) {
                                optionsIcon.setColorFilter(ContextCompat.getColor(SeatingChartNew.this,
                                        R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                            } else {
                                optionsIcon.setColorFilter(ContextCompat.getColor(SeatingChartNew.this,
                                        R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                            }
                            optionsIcon.setOnClickListener(new GradeOptionsClickListener(SeatingChartNew.this,
                                    optionsIcon, scoreEdit));
                            scoreRow.addView(scoreEdit);
                            scoreRow.addView(pointsPossible);
                            scoreRow.addView(optionsIcon);
                            gradeDialogLayout.addView(scoreRow);
                            LinearLayout commentLayout = new LinearLayout(SeatingChartNew.this);
                            commentLayout.setOrientation(LinearLayout.VERTICAL);
                            commentLayout.setPadding(namePadding * 4, namePadding, namePadding * 4, namePadding);
                            commentLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
                            EditText commentEdit = new EditText(SeatingChartNew.this);
                            commentEdit.setHint(getString(R.string.Comments));
                            commentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                            commentEdit.setSingleLine(true);
                            commentEdit.setText("");
                            // The comment box is a single line, and its text watcher is
                            // constructed with this activity.
                            commentEdit.addTextChangedListener(new CommentTextWatcher(SeatingChartNew.this));
                            commentLayout.addView(commentEdit);
                            gradeDialogLayout.addView(commentLayout);
                            // The score box gets focus and the keyboard before the dialog is
                            // shown. Select-all-on-focus means a typed score replaces any text
                            // already there.
                            scoreEdit.setSelectAllOnFocus(true);
                            scoreEdit.requestFocus();
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            builder.setView(gradeDialogLayout);
                            // Save is given both boxes and Cancel only the score box. The dialog
                            // cannot be cancelled, so one of these two buttons closes it.
                            builder.setPositiveButton(getString(R.string.Save),
                                    new GradeSaveListener(SeatingChartNew.this, scoreEdit, commentEdit));
                            builder.setNegativeButton(getString(R.string.Cancel),
                                    new GradeCancelListener(SeatingChartNew.this, scoreEdit));
                            builder.show();
                        }
                        return false;
                    }
                    case R.id.ImprovementNote: {
                        // Counts the used slots among the ten, then fills the array in slot order.
                        // Example: the stored text "Late*!again|Talk" is shown as "Late,again"
                        // over a second line "Talk".
                        int noteCount = 0;
                        for (int a = 0; a < 10; a++) {
                            if (!improvementNotes[a].equals("")) {
                                noteCount++;
                            }
                        }
                        String[] notes = new String[noteCount];
                        int counter = 0;
                        for (; noteIndex < 10; noteIndex++) {
                            if (!improvementNotes[noteIndex].equals("")) {
                                notes[counter] = improvementNotes[noteIndex].replace("*!", ",").replace("|", "\n");
                                counter++;
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
                        builder.setTitle(getString(R.string.SelectMultiStudentNote));
                        // A cancel listener is attached, so dismissing the list with back also
                        // runs code. The list listener gets the same converted strings that are
                        // displayed.
                        builder.setOnCancelListener(new ImprovementNoteCancelListener(SeatingChartNew.this));
                        builder.setItems(notes, new ImprovementNoteSelectListener(SeatingChartNew.this, notes));
                        builder.create().show();
                        return true;
                    }
                    case R.id.PositiveNote: {
                        // Builds the positive list the same way as the improvement list, with the
                        // positive notes and their own cancel and select listeners.
                        int noteCount = 0;
                        for (int a = 0; a < 10; a++) {
                            if (!positiveNotes[a].equals("")) {
                                noteCount++;
                            }
                        }
                        String[] notes = new String[noteCount];
                        int counter = 0;
                        for (; noteIndex < 10; noteIndex++) {
                            if (!positiveNotes[noteIndex].equals("")) {
                                notes[counter] = positiveNotes[noteIndex].replace("*!", ",").replace("|", "\n");
                                counter++;
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
                        builder.setTitle(getString(R.string.SelectMultiStudentNote));
                        builder.setOnCancelListener(new PositiveNoteCancelListener(SeatingChartNew.this));
                        builder.setItems(notes, new PositiveNoteSelectListener(SeatingChartNew.this, notes));
                        builder.create().show();
                        return true;
                    }
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Runs when the selection mode starts: the title is the current checked count, and
                // the contextual menu is inflated.
                countChecked();
                mode.setTitle("" + selectedCount);
                mode.getMenuInflater().inflate(R.menu.menu_actionmode_seating_chart, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // However the selection mode ends, the seat backgrounds are restored and the count
                // is zeroed. actionMode is set to null so that the mode buttons' null checks see
                // no open mode.
                resetSeatBackgrounds();
                selectedCount = 0;
                actionMode.finish();
                actionMode.invalidate();
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // only show the menu item that belongs to the current mode
                MenuItem attendanceItem = menu.findItem(R.id.Attendance);
                MenuItem gradesItem = menu.findItem(R.id.Grades);
                MenuItem allItem = menu.findItem(R.id.All);
                // The All title is rebuilt as a white span on every prepare pass, so it always
                // draws in white on the contextual bar.
                SpannableString allTitle = new SpannableString(getString(R.string.All));
                allTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, allTitle.length(), 0);
                allItem.setTitle(allTitle);
                // Example: Grades mode with assignmentCount 0 hides both the Attendance and the
                // Grades items, and Attendance mode with days recorded shows only Attendance.
                if (chartKey.equals("Attendance")) {
                    gradesItem.setVisible(false);
                    if (attendanceDayCount > 0) {
                        attendanceItem.setVisible(true);
                    } else {
                        attendanceItem.setVisible(false);
                    }
                } else if (chartKey.equals("Grades")) {
                    attendanceItem.setVisible(false);
                    if (assignmentCount > 0) {
                        gradesItem.setVisible(true);
                    } else {
                        gradesItem.setVisible(false);
                    }
                } else {
                    gradesItem.setVisible(false);
                    attendanceItem.setVisible(false);
                }
                return true;
            }
        };

        LinearLayout.LayoutParams wideParams = new LinearLayout.LayoutParams(-1, -1);
        wideParams.gravity = Gravity.CENTER;
        wideParams.weight = 2.0F;
        LinearLayout.LayoutParams narrowParams = new LinearLayout.LayoutParams(-1, -1);
        narrowParams.gravity = Gravity.CENTER;
        narrowParams.weight = 1.0F;

        // Row 1 always holds the class name and settings. On wide screens it also takes the chart,
        // selection and dice controls.
        LinearLayout row1 = (LinearLayout) findViewById(R.id.llUIRow1);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        row1.setGravity(Gravity.CENTER_VERTICAL);
        if (darkMode) {
            row1.setBackgroundColor(Color.BLACK);
        } else {
            row1.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        row1.setElevation(10.0F);
        LinearLayout classLayout = new LinearLayout(this);
        classLayout.setOrientation(LinearLayout.HORIZONTAL);
        classLayout.setPadding(namePadding, namePadding, namePadding, namePadding);
        // The lock icon is red, or a theme color in dark mode, and it is added to the row only
        // when neither pro nor a subscription is active.
        lockIcon = new ImageView(this);
        lockIcon.setImageResource(R.drawable.vector_lock_closed);
        if (darkMode) {
            lockIcon.setColorFilter(ContextCompat.getColor(this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        } else {
            lockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }
        double labelWidthBase;
        double labelWidthFactor;
        // The class label takes half the screen width below 600 dp and a quarter otherwise.
        // Example: 1080 px below 600 dp gives 540 px.
        if (screenDpWidth < 600) {
            labelWidthBase = screenWidth;
            labelWidthFactor = 0.5;
        } else {
            labelWidthBase = screenWidth;
            labelWidthFactor = 0.25;
        }
        int classLabelWidth = (int) (labelWidthBase * labelWidthFactor);
        classNameLabel = new TextView(this);
        if (darkMode) {
            classNameLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            classNameLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classNameLabel.setPadding(namePadding, 0, namePadding, 0);
        classNameLabel.setWidth(classLabelWidth);
        // Long class names wrap onto a second line instead of widening the row.
        classNameLabel.setMaxLines(2);
        classNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
        classNameLabel.setGravity(Gravity.CENTER_VERTICAL);
        classNameLabel.setBackgroundResource(selectableBackground.resourceId);
        classNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // switching classes needs a purchase or a subscription
                if (!proUnlocked && !subscriptionActive) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
                    builder.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.SeatingSubscriptionMessage))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.SubscriptionScreen),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SeatingChartNew.this, SettingsSubscription.class);
                                            intent.putExtra("scale", scale);
                                            intent.putExtra("deviceType", deviceType);
                                            intent.putExtra("market", market);
                                            intent.putExtra("darkMode", darkMode);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.Dismiss),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                    builder.create().show();
                } else {
                    // Otherwise the class list is opened, and this label is passed to it.
                    showClassList(classNameLabel);
                }
            }
        });
        if (!subscriptionActive && !proUnlocked) {
            classLayout.addView(lockIcon);
        }
        classLayout.addView(classNameLabel);

        // On narrow screens row 2 holds the chart, selection and dice controls. On wide screens it
        // is hidden after the seats are built.
        LinearLayout row2 = (LinearLayout) findViewById(R.id.llUIRow2);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        row2.setGravity(Gravity.CENTER);
        row2.setPadding(namePadding * 2, 0, namePadding * 2, 0);
        if (darkMode) {
            row2.setBackgroundColor(Color.BLACK);
        } else {
            row2.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        row2.setElevation(10.0F);

        chartLabel = new TextView(this);
        if (darkMode) {
            chartLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            chartLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        chartLabel.setPadding(namePadding * 2, namePadding, namePadding * 2, namePadding);
        chartLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
        chartLabel.setText(getString(R.string.Chart) + " 1");
        chartLabel.setBackgroundResource(selectableBackground.resourceId);
        // Label widths are a third of the screen below 600 dp and a quarter otherwise. At exactly
        // 600 dp the two-row layout is used, because the row test is > 600, but the labels take
        // quarter widths.
        if (screenDpWidth < 600) {
            chartLabel.setWidth(screenWidth / 3);
        } else {
            chartLabel.setWidth((int) (screenWidth * 0.25));
        }
        // toggles between Chart 1 and Chart 2
        chartLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seat coordinates are saved while chartNumber still names the chart being
                // left. The number and the template key change only after that.
                saveSeatCoordinates();
                if (chartNumber == 1) {
                    chartNumber = 2;
                    chartLabel.setText(getString(R.string.Chart) + " 2");
                    chartTemplate = prefs.getInt("seatingChartTemplateIntTwo" + chartId, 0);
                } else {
                    chartNumber = 1;
                    chartLabel.setText(getString(R.string.Chart) + " 1");
                    chartTemplate = prefs.getInt("seatingChartTemplateInt" + chartId, 0);
                }
                // Rebuild order: clear all seat views, draw the new template, load that chart's
                // positions, then place the seats and refresh their contents, so seats are placed
                // only after their positions are loaded.
                chartContainer.removeAllViews();
                drawChartTemplate();
                loadSeatPositions();
                placeSeats();
                refreshSeats();
            }
        });

        // The selection label is 45 dp tall.
        int selectionHeight = (int) (scale * 45.0F);
        selectionLabel = new TextView(this);
        selectionLabel.setPadding(namePadding * 2, 0, namePadding * 2, 0);
        if (darkMode) {
            selectionLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            selectionLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        if (screenDpWidth < 600) {
            selectionLabel.setWidth(screenWidth / 3);
        } else {
            selectionLabel.setWidth((int) (screenWidth * 0.25));
        }
        selectionLabel.setHeight(selectionHeight);
        selectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
        selectionLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        selectionLabel.setBackgroundResource(selectableBackground.resourceId);
        selectionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In Attendance mode a tap opens the day list, and in Grades mode the assignment
                // list, each only when something is selected. In other modes the tap does nothing.
                if (chartKey.equals("Attendance")) {
                    if (attendanceDayIndex > -1) {
                        showAttendanceDayList(selectionLabel);
                    }
                } else if (chartKey.equals("Grades")) {
                    if (selectedAssignment > -1) {
                        showAssignmentList(selectionLabel);
                    }
                }
            }
        });

        ImageView diceIcon = new ImageView(this);
        diceIcon.setImageDrawable(getDrawable(R.drawable.vector_dice));
        if (darkMode) {
            diceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            diceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        diceIcon.setPadding(namePadding, namePadding, namePadding, namePadding);
        // picks a random student, counting only students present on the latest attendance day
        diceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts active students present on the latest day, where P, TU and TE all count
                // as present. Example: three active students marked P, A and TE give presentCount
                // 2.
                presentCount = 0;
                if (attendanceDayCount > 0) {
                    for (int a = 0; a < studentCount; a++) {
                        if (studentStatuses[a].equals("active") && (attendance[a][attendanceDayCount - 1].equals("P")
                                || attendance[a][attendanceDayCount - 1].equals("TU")
                                || attendance[a][attendanceDayCount - 1].equals("TE"))) {
                            presentCount++;
                        }
                    }
                }
                // With no attendance days any student can be drawn. With days recorded but nobody
                // present, an alert is shown. Otherwise alternateRandomMode picks the routine.
                // With no students at all, a message is shown.
                if (studentCount > 0) {
                    if (attendanceDayCount == 0) {
                        if (alternateRandomMode) {
                            pickRandomStudentNoRepeat();
                        } else {
                            pickRandomStudent();
                        }
                    } else if (presentCount == 0) {
                        showAlert(getString(R.string.Alert), getString(R.string.AllStudentsAbsent));
                    } else if (alternateRandomMode) {
                        pickRandomStudentNoRepeat();
                    } else {
                        pickRandomStudent();
                    }
                } else {
                    showMessage(getString(R.string.noStudentAdddedMessage));
                }
            }
        });

        LinearLayout settingsLayout = new LinearLayout(this);
        settingsLayout.setPadding(namePadding, namePadding, namePadding, namePadding);
        settingsLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        settingsLayout.setBackgroundResource(selectableBackground.resourceId);
        // The settings area is 60% of the width on narrow screens, so its end-aligned icon sits at
        // the right edge of row 1, and 10% on wide screens.
        if (screenDpWidth < 600) {
            settingsLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.6), -1));
        } else {
            settingsLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.1), -1));
        }
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettings();
            }
        });
        ImageView settingsIcon = new ImageView(this);
        settingsIcon.setImageDrawable(getDrawable(R.drawable.vector_settings));
        if (darkMode) {
            settingsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            settingsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        settingsLayout.addView(settingsIcon);

        // wide screens put all controls in one row
        if (screenDpWidth > 600) {
            row1.addView(classLayout);
            row1.addView(chartLabel);
            row1.addView(selectionLabel);
            row1.addView(diceIcon);
            row1.addView(settingsLayout);
        } else {
            row1.addView(classLayout);
            row1.addView(settingsLayout);
            row2.addView(chartLabel);
            row2.addView(selectionLabel);
            row2.addView(diceIcon);
        }

        chartContainer = new RelativeLayout(this);
        int chartWidth;
        float chartSize;
        // The chart area is square: 1366 dp with large seats and 910 dp with small ones.
        if (useLargeIcons) {
            chartWidth = (int) (1366.0F * scale);
            chartSize = 1366.0F;
        } else {
            chartWidth = (int) (910.0F * scale);
            chartSize = 910.0F;
        }
        int chartHeight = (int) (scale * chartSize);
        // A screen wider than the chart gets left padding that centers it. Example: scale 1, small
        // seats and a 1280 px screen give (1280 - 910) / 2 = 185 px.
        if (screenWidth > chartWidth) {
            int leftPadding = (screenWidth - chartWidth) / 2;
            scrollView.setPadding(leftPadding, 0, 0, 0);
        } else {
            scrollView.setPadding(0, 0, 0, 0);
        }
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(chartWidth, chartHeight));
        if (darkMode) {
            chartContainer.setBackgroundColor(Color.rgb(30, 30, 30));
        } else {
            chartContainer.setBackgroundColor(Color.rgb(240, 240, 240));
        }

        // load class names for the marking period
        String[] savedNames = prefs.getString("cn" + (currentYear * 100 + currentMP), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int a = 0; a < maxPeriods; a++) {
            int periodNumber = a + 1;
            // This length check matters because split drops trailing empty strings, so a stored
            // list that ends in empty names comes back shorter. A missing or empty name becomes
            // "Period n" with n = a + 1, and "*!" becomes a comma.
            if (savedNames.length > periodNumber) {
                if (savedNames[periodNumber].equals("")) {
                    classNames[a] = getString(R.string.Period) + " " + periodNumber;
                } else {
                    classNames[a] = savedNames[periodNumber].replace("*!", ",");
                }
            } else {
                classNames[a] = getString(R.string.Period) + " " + periodNumber;
            }
        }
        // All data loads finish before createSeats builds the seat views. Seat positions are
        // loaded before seats are created.
        loadStudents();
        loadAttendanceSymbols();
        loadAttendance();
        loadGrades();
        loadSeatPositions();
        loadAssignments();
        createSeats();
        // currentPeriod counts from 0, so the fallback label shows currentPeriod + 1. Example:
        // period index 0 is shown as "Period 1".
        if (classNames[currentPeriod].equals("")) {
            classNameLabel.setText(getString(R.string.Period) + " " + (currentPeriod + 1));
        } else {
            classNameLabel.setText(classNames[currentPeriod]);
        }
        if (screenDpWidth > 600) {
            row2.setVisibility(View.GONE);
        }
        // Completes the nesting: the chart goes in the horizontal scroller, that goes in the
        // vertical scroller, and the vertical scroller goes in the main layout.
        horizontalScroll.addView(chartContainer);
        scrollView.addView(horizontalScroll);
        mainLayout.addView(scrollView);

        fabContainer = new LinearLayout(this);
        fabContainer.setOrientation(LinearLayout.HORIZONTAL);
        fabContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        fabContainer.setClipChildren(false);
        fabContainer.setClipToPadding(false);
        // Above 720 dp the floating area gets larger right and bottom insets.
        if (screenDpWidth > 720) {
            fabContainer.setPadding(namePadding, namePadding, namePadding * 5, namePadding * 6);
        } else {
            fabContainer.setPadding(namePadding, namePadding, namePadding * 3, namePadding * 3);
        }

        addFab = (FloatingActionButton) findViewById(R.id.fab);
        Drawable addIcon = getDrawable(R.drawable.vector_add);
        // The plus icon is white on a dark grey button in dark mode, and red on a white button in
        // light mode.
        if (darkMode) {
            addIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
        } else {
            addIcon.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addFab.setImageDrawable(addIcon);
        // adds an attendance day or a new assignment depending on the mode
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chartKey.equals("Attendance")) {
                    // In Attendance mode, a date picker opens on today's date. The fragment's
                    // static fields carry the context, listener and start date, so they are
                    // written before show.
                    attendanceCalendar = Calendar.getInstance();
                    attendanceCalendar.setTimeInMillis(System.currentTimeMillis());
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    AttendanceDateListener dateListener = new AttendanceDateListener(SeatingChartNew.this);
                    Calendar calendar = attendanceCalendar;
                    DateDialogFragment fragment = new DateDialogFragment();
                    fragment.setCancelable(true);
                    // These fields are static, so every DateDialogFragment instance shares them
                    // and the most recent write is the one that counts.
                    DateDialogFragment.activityContext = SeatingChartNew.this;
                    DateDialogFragment.dateSetListener = dateListener;
                    DateDialogFragment.initialYear = calendar.get(Calendar.YEAR);
                    DateDialogFragment.initialMonth = calendar.get(Calendar.MONTH);
                    DateDialogFragment.initialDay = calendar.get(Calendar.DAY_OF_MONTH);
                    Bundle arguments = new Bundle();
                    arguments.putString("title", "Select date");
                    fragment.setArguments(arguments);
                    dateDialog = fragment;
                    fragment.show(transaction, "DateDialogFragment");
                    dateDialog.setCancelable(true);
                } else {
                    // In other modes, a new assignment opens at index assignmentCount, the slot
                    // after the last one, and its result returns under request code 50. At least
                    // one student must exist first.
                    if (studentCount > 0) {
                        Intent intent = new Intent(SeatingChartNew.this, EditAssignment.class);
                        intent.putExtra("assignmentFirst", true);
                        intent.putExtra("currentYear", currentYear);
                        intent.putExtra("currentMP", currentMP);
                        intent.putExtra("currentPeriod", currentPeriod);
                        intent.putExtra("currentAssignment", assignmentCount);
                        intent.putExtra("scale", scale);
                        intent.putExtra("totalAssignments", assignmentCount);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("darkMode", darkMode);
                        startActivityForResult(intent, 50);
                    } else {
                        showMessage(getString(R.string.AddAssignmentWarning));
                    }
                }
            }
        });

        // Sets the first bar state from the launch mode. Attendance highlights its own button. Any
        // other value, including None or Notes, gets the Assignments highlight and title while
        // chartKey keeps the value it was given. The add button is shown in both cases.
        if (chartKey.equals("Attendance")) {
            addFab.show();
            noneIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            noneLabel.setTextColor(Color.rgb(100, 100, 100));
            if (darkMode) {
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(Color.WHITE);
            } else {
                attendanceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            assignmentsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            assignmentsLabel.setTextColor(Color.rgb(100, 100, 100));
            notesIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            notesLabel.setTextColor(Color.rgb(100, 100, 100));
            getSupportActionBar().setTitle(getString(R.string.Attendance));
        } else {
            addFab.show();
            noneIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            noneLabel.setTextColor(Color.rgb(100, 100, 100));
            attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
            if (darkMode) {
                assignmentsIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(Color.WHITE);
            } else {
                assignmentsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            notesIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            notesLabel.setTextColor(Color.rgb(100, 100, 100));
            getSupportActionBar().setTitle(getString(R.string.AssignmentsText));
        }
        // finishSetup runs last, after every view has been built and every data array loaded.
        finishSetup();
    }
}
