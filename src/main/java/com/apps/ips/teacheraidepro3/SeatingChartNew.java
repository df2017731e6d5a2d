/*
 * Holds the state of one seating chart screen, meaning parallel per-seat arrays of roster data,
 * grades, attendance and seat views, and defines the two listeners that act on a seat. Each seat
 * view carries its index plus 100 as its tag, and both listeners subtract 100 to reach the same
 * slot in every array. A tap toggles selection while an action mode is open. Otherwise it uses the
 * mode string to open an attendance code menu, a standards grade menu or points dialog, or a notes
 * menu. The choice is handed to listener classes together with the seat index and parallel key
 * arrays. A long press checks a seat and starts the action mode that later taps work within, and
 * countChecked must refresh checkedCount before the title or the finish decision is made.
 */
package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;
import app.dialogs.AttendanceHolder;
import app.dialogs.ChartDateHelper;
import app.dialogs.SeatingAttendanceDatePickerFragment;
import app.dialogs.DecimalCommaWatcher;
import app.dialogs.GradeCalculator;
import app.dialogs.ImageEditClickListener;
import app.dialogs.PresentStatusListener;
import app.dialogs.SaveGradeClickListener;
import app.dialogs.SeatingChartAssignListener;
import app.dialogs.SeatingChartAssignMenuListener;
import app.dialogs.SeatingChartHideKeyboardListener;
import app.dialogs.SeatingChartKeyboardHideListener;
import app.dialogs.SeatingChartMenuClickListener;
import app.dialogs.SeatingChartMenuListener;
import app.dialogs.SeatingChartPictureListener;
import app.dialogs.SeatingScoreBulkListener;
import app.dialogs.SeatingAttendanceBulkListener;
import app.dialogs.SeatingNotesSaveListener;
import app.dialogs.SeatingShuffleListener;
import app.seating.ui.listeners.CommentTextWatcher;
import app.seating.ui.listeners.ImprovementNoteCancelListener;
import app.seating.ui.listeners.ImprovementNoteSelectListener;
import app.seating.ui.listeners.ImprovementTypeClickListener;
import app.seating.ui.listeners.NeutralTypeClickListener;
import app.seating.ui.listeners.PositiveNoteCancelListener;
import app.seating.ui.listeners.PositiveNoteSelectListener;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.io.BaseEncoding;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * All per-seat arrays share one index, so a student's names, ID, grades, views and checked flag
 * for a seat sit at the same position across them.
 */
public class SeatingChartNew extends AppCompatActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {

    public interface SeatingChartListener {}

    public TextView assignmentsLabel;
    public ImageView hideHelpIcon;
    public ImageView assignmentsIcon;
    public TextView chartLabel;
    public ImageView chartIcon;
    public TextView headerLabel;
    public TextView subHeaderLabel;
    public TextView dateLabel;
    public String market;
    public LinearLayout fabContainer;
    public boolean showGenderIcons;
    public boolean standardEnabled;
    public boolean autoSave;
    public boolean speechEnabled;
    public int pickedIndex;
    public long touchDownTime;
    public float touchDownX;
    public int namePadding;
    public float touchDownY;
    public int screenWidth;
    public int extraSeatOffsetX;
    public int screenHeight;
    public int extraSeatOffsetY;
    public int screenDpWidth;
    public TypedValue typedValue;
    public LinearLayout mainLayout;
    public NestedScrollView scrollView;
    public RelativeLayout chartContainer;
    public HorizontalScrollView horizontalScroll;
    public boolean pendingRefresh;
    public boolean pendingSave;
    public boolean pendingNotice;
    public int customGradeCount;
    public TextToSpeech tts;
    public SharedPreferences prefs;
    public int seatWidth;
    public SharedPreferences.Editor prefsEditor;
    public int seatHeight;
    public boolean showTips;
    public boolean autoNext;
    public String deviceType;
    public ActionMode.Callback actionModeCallback;
    public int studentCount;
    public float scale;
    public int lastCheckedSeat;
    public int classYear;
    public int innerSeatWidth;
    public int checkedCount;
    public int classPeriod;
    public int innerSeatHeight;
    public int gradeFormat;
    public int savedLeftMargin;
    public int attendanceDayCount;
    public int savedTopMargin;
    public int assignmentCount;
    public int dragOffsetX;
    /**
     * Column index into the assignment arrays; the points dialog reads the name, maximum points,
     * grade and comment of this assignment for the tapped seat.
     */
    public int selectedAssignment;
    public int dragOffsetY;
    public String chartName;
    public int attendanceDayIndex;
    public TextView attendanceLabel;
    public LinearLayout container;
    public int chartId;
    public ImageView attendanceIcon;
    public FloatingActionButton addFab;
    public int chartKey;
    public TextView notesLabel;
    public Calendar selectedDate;
    /**
     * Compared with "Attendance", "Grades" and "Notes" in seatClickListener; any other value makes
     * a tap outside action mode do nothing.
     */
    public String mode;
    public ImageView notesIcon;
    public SeatingAttendanceDatePickerFragment datePicker;

    /**
     * These limits are read by the array initializers below, which run in declaration order, so
     * they must stay above those fields.
     */
    public int maxSeats = 200;
    public int maxStudents = 200;
    public int maxAssignments = 200;
    public int maxPeriods = 20;
    public boolean darkMode = false;
    public int selectedIndex = 0;

    /**
     * The twelve code, label and color slots run parallel to attendanceKeys; an empty code hides
     * its slot from the attendance menu, and every code must be non-null because the menu calls
     * equals on each one.
     */
    public String[] attendanceCodes = new String[12];
    public String[] attendanceLabels = new String[12];
    public int[] attendanceColors = new int[12];
    public String[] firstNames = new String[maxStudents];
    public String[] lastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    public String[] studentStatuses = new String[maxStudents];
    public String[] genders = new String[maxStudents];
    public int[] seatOrder = new int[maxSeats];
    /**
     * Two ints per seat, sized to the same 200 seats as the roster arrays.
     */
    public int[][] seatPositions = new int[maxSeats][2];
    public int accentColor = Color.rgb(100, 100, 100);
    public String[] attendanceDayLabels = new String[maxStudents];
    public long[] timestamps = new long[maxStudents];
    public String[] classNotes = new String[maxStudents];
    /**
     * Sized by maxStudents in both dimensions.
     */
    public String[][] attendance = new String[maxStudents][maxStudents];
    public String[][] attendanceCommentGrid = new String[maxStudents][maxStudents];
    public String[] assignmentNames = new String[maxAssignments];
    public int[] assignmentMaxPoints = new int[maxAssignments];
    /**
     * Rows are seat indexes and columns are assignment indexes; the points dialog reads cell
     * [seatIndex][selectedAssignment] from both this grid and the comment grid, so those cells
     * must be non-null strings.
     */
    public String[][] assignmentGrades = new String[maxSeats][maxAssignments];
    public String[][] assignmentComments = new String[maxSeats][maxAssignments];
    public String[] chartNames = new String[maxPeriods];
    /**
     * One fixed key per attendance slot; the menu hands listeners the key of the original slot,
     * not the entry's position, so keys stay correct when some codes are empty.
     */
    public final String[] attendanceKeys = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};

    /**
     * Seat widgets are indexed like the data arrays; selection recolors both seatViews and
     * seatBackgrounds so the two layers match.
     */
    public LinearLayout[] seatViews = new LinearLayout[maxSeats];
    public TextView[] firstNameViews = new TextView[maxSeats];
    public TextView[] seatNameViews = new TextView[maxSeats];
    public TextView[] scoreViews = new TextView[maxSeats];
    public LinearLayout[] photoHolders = new LinearLayout[maxSeats];
    public FrameLayout[] seatBackgrounds = new FrameLayout[maxSeats];
    public ImageView[] photos = new ImageView[maxSeats];
    public TextView[] initialViews = new TextView[maxSeats];
    public LinearLayout[] cardBacks = new LinearLayout[maxSeats];
    public int[][] extraSeatGrid = new int[maxSeats][2];
    public boolean helpVisible = false;
    public boolean seatsLocked = false;

    /**
     * Five standard slots; an empty value hides a slot from the grade menu, and slot n is always
     * keyed "S" followed by n + 1.
     */
    public String[] standardValues = new String[5];
    public String[] standardDescriptions = new String[5];
    public int[] gradeThresholds = new int[5];
    public int[] gradeRanges = new int[4];
    public String[] customGradeNames = new String[30];

    public String[] availability = new String[maxSeats];
    public String[] nicknames = new String[maxSeats];
    public String[] rosterNames = new String[maxSeats];
    public boolean showPhotos = true;
    public int chartNumber = 1;
    public boolean autoCall = true;
    public boolean useLargeIcons = false;

    /**
     * Non-null only while the selection action mode is open; both listeners reset it to null after
     * finishing it, so this null check decides whether a tap selects or acts.
     */
    public ActionMode actionMode = null;
    /**
     * Per-seat selection flags; countChecked turns them into checkedCount.
     */
    public boolean[] checked = new boolean[maxSeats];
    public String[] positiveNotes = new String[10];
    public String[] improvementNotes = new String[10];
    public boolean speakNameOnly;
    /**
     * Template number of the chart now shown. It is read from a key that differs between Chart 1
     * and Chart 2 and defaults to 0 when nothing is stored.
     */
    public int chartTemplate;
    public boolean isZoomed;
    public boolean hasSavedLayout;
    public int rosterId;
    public TextView headerTextView;
    public TextView selectionLabel;
    public LinearLayout chartLayout;
    /**
     * When this is zero on a day with attendance, the Next button of the picked-student dialog
     * shows an alert instead of picking.
     */
    public int presentCount;
    /**
     * Shared by every array below that is indexed by student position; index i in the names, IDs,
     * statuses, genders and view arrays always refers to the same student.
     */
    public int currentPeriod;
    public int seatCount;
    public ChartDateHelper chartHelper;
    public String[] monthLabels = new String[12];
    public int selectedSeat;
    public long[] attendanceTimeArray;
    public String[] notes;
    public int[] assignmentKey;
    public String[] studentOrder;
    public ImageView lockIcon;
    /**
     * Receives the resolved borderless ripple attribute. Its resourceId becomes the background of
     * every tappable bar item, label and icon built here.
     */
    public TypedValue selectableBackground;
    public boolean subscriptionActive;
    public boolean proUnlocked;
    public int currentYear;
    public int currentMP;
    /**
     * Note type chosen in the custom-note dialog. It is reset to the empty string, the neutral
     * choice, each time that dialog opens.
     */
    public String noteType;
    public TextView classNameLabel;
    public int visibleClasses;
    public ImageView noneIcon;
    public TextView noneLabel;
    /**
     * Set to the current time each time the add button opens the date picker, so the picker starts
     * on today's date.
     */
    public Calendar attendanceCalendar;
    public int maxNotes = 200;
    /**
     * 0 is Context.MODE_PRIVATE, passed when the preferences file is opened.
     */
    public int prefsMode = 0;
    /**
     * Five band colors and four score thresholds, both read from preferences in onCreate. The
     * default thresholds are 85, 75, 60 and 50.
     */
    public int[] gradeRangeColors = new int[5];
    public boolean multiSelect;
    public boolean darkTheme;
    public String[] attendanceNames;
    public boolean settingEnabled;
    public int viewMode;
    public boolean seatColorEnabled;
    public int templateObjectCount;
    public boolean changed;
    public String currentText;
    public TextView[] seatTextView;
    public boolean seatColorMode;
    public boolean hasAdobeReader;
    public boolean hasPdfViewer;

    // Tap on a seat: toggles selection in action mode, otherwise acts according to the current mode
    public View.OnClickListener seatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Seat views are tagged with their index plus 100, so tag 105 becomes seat 5.
            int seatIndex = ((Integer) view.getTag()).intValue() - 100;
            SeatingChartNew chart = SeatingChartNew.this;
            // With the action mode open, a tap only toggles selection and none of the mode actions
            // run.
            if (chart.actionMode != null) {
                // Checking a seat records it as the last checked one and paints it gray, using a
                // rounded drawable on the seat view and a flat color on its background frame.
                if (!chart.checked[seatIndex]) {
                    chart.lastCheckedSeat = seatIndex;
                    chart.checked[seatIndex] = true;
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(10.0F);
                    if (chart.darkMode) {
                        drawable.setColor(Color.rgb(150, 150, 150));
                        chart.seatBackgrounds[seatIndex].setBackgroundColor(Color.rgb(150, 150, 150));
                    } else {
                        drawable.setColor(Color.rgb(200, 200, 200));
                        chart.seatBackgrounds[seatIndex].setBackgroundColor(Color.rgb(200, 200, 200));
                    }
                    chart.seatViews[seatIndex].setBackground(drawable);
                } else {
                    // Unchecking restores the normal colors: dark gray in dark mode, or -1, which
                    // as an ARGB int is opaque white.
                    chart.checked[seatIndex] = false;
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(10.0F);
                    if (chart.darkMode) {
                        drawable.setColor(Color.rgb(70, 70, 70));
                        chart.seatBackgrounds[seatIndex].setBackgroundColor(Color.rgb(70, 70, 70));
                    } else {
                        drawable.setColor(-1);
                        chart.seatBackgrounds[seatIndex].setBackgroundColor(-1);
                    }
                    chart.seatViews[seatIndex].setBackground(drawable);
                }
                // countChecked must run before checkedCount is read, or the title would show the
                // count from before this tap.
                chart.countChecked();
                if (chart.checkedCount > 0) {
                    chart.actionMode.setTitle("" + chart.checkedCount);
                } else {
                    // Unchecking the last seat closes the action mode, and clearing the field
                    // sends the next tap to the mode branches again.
                    chart.actionMode.finish();
                    chart.actionMode = null;
                }
            } else if (chart.mode.equals("Attendance")) {
                // Without at least one attendance day there is nothing to mark, so no menu opens.
                if (chart.attendanceDayCount > 0) {
                    TextView anchor = chart.scoreViews[seatIndex];
                    PopupMenu menu = new PopupMenu(chart, anchor);
                    // The first pass counts non-empty codes to size the arrays, and the second
                    // fills them so each entry's position equals its menu item id.
                    int codeCount = 0;
                    for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                        if (!chart.attendanceCodes[codeIndex].equals("")) {
                            codeCount++;
                        }
                    }
                    String[] entries = new String[codeCount];
                    String[] keys = new String[codeCount];
                    int entryIndex = 0;
                    for (int codeIndex = 0; codeIndex < 12; codeIndex++) {
                        if (!chart.attendanceCodes[codeIndex].equals("")) {
                            // pad short codes so the labels line up
                            if (chart.attendanceCodes[codeIndex].length() == 1) {
                                // A one-letter code such as "P" gives "(P)" then four spaces
                                // before the label, a two-letter code such as "UA" gives two
                                // spaces, and longer codes get one.
                                StringBuilder builder = new StringBuilder("(");
                                builder.append(chart.attendanceCodes[codeIndex]);
                                builder.append(") ");
                                builder.append("   ");
                                entries[entryIndex] = builder.append(chart.attendanceLabels[codeIndex]).toString();
                            } else if (chart.attendanceCodes[codeIndex].length() == 2) {
                                StringBuilder builder = new StringBuilder("(");
                                builder.append(chart.attendanceCodes[codeIndex]);
                                builder.append(") ");
                                builder.append(" ");
                                entries[entryIndex] = builder.append(chart.attendanceLabels[codeIndex]).toString();
                            } else {
                                entries[entryIndex] = new StringBuilder("(").append(chart.attendanceCodes[codeIndex])
                                        .append(") ").append(chart.attendanceLabels[codeIndex]).toString();
                            }
                            // For example, if slot 1 has an empty code, entry 1 takes slot 2's key
                            // "TU", so the key still matches the code shown.
                            keys[entryIndex] = chart.attendanceKeys[codeIndex];
                            entryIndex++;
                        }
                    }
                    for (int itemIndex = 0; itemIndex < codeCount; itemIndex++) {
                        // Item ids run 0 to codeCount - 1 and index directly into keys, which
                        // AttendanceMenuListener receives with the seat index.
                        menu.getMenu().add(0, itemIndex, 0, entries[itemIndex]);
                    }
                    menu.setOnMenuItemClickListener(new SeatingChartMenuClickListener(chart, seatIndex, keys));
                    menu.show();
                }
            } else if (chart.mode.equals("Grades")) {
                // Grades mode does nothing until at least one assignment exists.
                if (chart.assignmentCount > 0) {
                    // Standards grading offers a pick list of standard values; otherwise a points
                    // entry dialog opens.
                    if (chart.standardEnabled) {
                        TextView anchor = chart.scoreViews[seatIndex];
                        PopupMenu menu = new PopupMenu(chart, anchor);
                        int standardCount = 0;
                        for (int standardIndex = 0; standardIndex < 5; standardIndex++) {
                            if (!chart.standardValues[standardIndex].equals("")) {
                                standardCount++;
                            }
                        }
                        // Four fixed entries follow the standards: missing, absent, exempt and
                        // empty.
                        int entryCount = standardCount + 4;
                        String[] entries = new String[entryCount];
                        String[] keys = new String[entryCount];
                        int entryIndex = 0;
                        for (int standardIndex = 0; standardIndex < 5; standardIndex++) {
                            if (!chart.standardValues[standardIndex].equals("")) {
                                entries[entryIndex] = chart.standardValues[standardIndex];
                                // Keys follow the original slot, so values {"A", "", "C", "", ""}
                                // produce entries A and C with keys S1 and S3.
                                keys[entryIndex] = new StringBuilder("S").append(standardIndex + 1).toString();
                                entryIndex++;
                            }
                        }
                        // After the loop entryIndex equals standardCount, so the fixed entries
                        // fill the last four slots; with two standards they land at positions 2 to
                        // 5.
                        entries[entryIndex] = chart.getString(R.string.MissingValue);
                        keys[entryIndex] = "MISSING";
                        int absentIndex = entryIndex + 1;
                        entries[absentIndex] = chart.getString(R.string.AbsentValue);
                        keys[absentIndex] = "ABSENT";
                        int exemptIndex = entryIndex + 2;
                        entries[exemptIndex] = chart.getString(R.string.ExemptValue);
                        keys[exemptIndex] = "EXEMPT";
                        int emptyIndex = entryIndex + 3;
                        entries[emptyIndex] = chart.getString(R.string.EmptyValue);
                        // The Empty entry is paired with an empty key.
                        keys[emptyIndex] = "";
                        for (int itemIndex = 0; itemIndex < entryIndex + 4; itemIndex++) {
                            menu.getMenu().add(0, itemIndex, 0, entries[itemIndex]);
                        }
                        // StandardGradeMenuListener receives both the keys and the display texts,
                        // indexed by item id.
                        menu.setOnMenuItemClickListener(new SeatingChartAssignMenuListener(chart, seatIndex, keys, entries));
                        menu.show();
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(chart);
                        // Taps outside and the back key do not dismiss the dialog, so it closes
                        // through the Save or Cancel buttons.
                        dialogBuilder.setCancelable(false);
                        float sidePaddingDp;
                        float density;
                        // Narrow screens get less side padding on the points row; for example, 400
                        // dp wide at scale 2.0 gives 50 × 2.0 = 100 px.
                        if (chart.screenDpWidth < 350) {
                            sidePaddingDp = 20.0F;
                            density = chart.scale;
                        } else {
                            sidePaddingDp = 50.0F;
                            density = chart.scale;
                        }
                        int sidePadding = (int) (density * sidePaddingDp);
                        LinearLayout dialogLayout = new LinearLayout(chart);
                        dialogLayout.setOrientation(1);
                        LinearLayout headerRow = new LinearLayout(chart);
                        headerRow.setOrientation(0);
                        headerRow.setGravity(8388611);
                        int unit = chart.namePadding;
                        int doubleUnit = unit * 2;
                        // Header padding is in multiples of paddingUnit: two units at the sides,
                        // four on top and three below.
                        headerRow.setPadding(doubleUnit, unit * 4, doubleUnit, unit * 3);
                        LinearLayout nameColumn = new LinearLayout(chart);
                        nameColumn.setOrientation(1);
                        nameColumn.setGravity(17);
                        TextView nameText = new TextView(chart);
                        nameText.setPadding(chart.namePadding * 2, 0, 0, 0);
                        nameText.setTextSize(18.0F);
                        if (chart.darkMode) {
                            nameText.setTextColor(Color.rgb(240, 240, 240));
                        } else {
                            nameText.setTextColor(Color.rgb(30, 30, 30));
                        }
                        // Full name on the first line and the student ID under it.
                        nameText.setText(chart.firstNames[seatIndex] + " " + chart.lastNames[seatIndex]);
                        TextView idText = new TextView(chart);
                        idText.setPadding(chart.namePadding * 2, 0, 0, 0);
                        idText.setTextSize(15.0F);
                        if (chart.darkMode) {
                            idText.setTextColor(Color.rgb(220, 220, 220));
                        } else {
                            idText.setTextColor(Color.rgb(60, 60, 60));
                        }
                        idText.setText(chart.studentIds[seatIndex]);
                        nameColumn.addView(nameText);
                        nameColumn.addView(idText);
                        // photo file names use the student's names with characters unsafe in file names replaced
                        String safeFirstName = chart.firstNames[seatIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                        String safeLastName = chart.lastNames[seatIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                        String safeStudentId = chart.studentIds[seatIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                        // The path is the app's external files folder plus
                        // Photos/First_Last_ID.jpg, built from the sanitized parts, so "Ann",
                        // "Lee" and "12" give Photos/Ann_Lee_12.jpg.
                        StringBuilder pathBuilder = new StringBuilder();
                        pathBuilder.append(chart.getExternalFilesDir(null));
                        pathBuilder.append("/Photos/");
                        pathBuilder.append(safeFirstName);
                        pathBuilder.append("_");
                        pathBuilder.append(safeLastName);
                        pathBuilder.append("_");
                        pathBuilder.append(safeStudentId);
                        String photoPath = pathBuilder.append(".jpg").toString();
                        // The photo is added only when the file exists; otherwise the header holds
                        // just the name column.
                        if (new File(photoPath).exists()) {
                            Bitmap bitmap = new BitmapDrawable(chart.getResources(), photoPath).getBitmap();
                            // ThumbnailUtils.extractThumbnail crops the center to a square of ten
                            // padding units, for example 80 px when paddingUnit is 8, and the
                            // rounded drawable then shows it as a circle.
                            int thumbSize = chart.namePadding * 10;
                            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);
                            RoundedBitmapDrawable roundedPhoto = RoundedBitmapDrawableFactory.create(chart.getResources(), thumbnail);
                            roundedPhoto.setCircular(true);
                            ImageView photoView = new ImageView(chart);
                            photoView.setImageDrawable(roundedPhoto);
                            headerRow.addView(photoView);
                        }
                        headerRow.addView(nameColumn);
                        dialogLayout.addView(headerRow);
                        LinearLayout divider = new LinearLayout(chart);
                        // A full-width line one pixel high separates the header from the
                        // assignment details, lighter in dark mode.
                        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                        if (chart.darkMode) {
                            divider.setBackgroundColor(Color.rgb(180, 180, 180));
                        } else {
                            divider.setBackgroundColor(Color.rgb(80, 80, 80));
                        }
                        dialogLayout.addView(divider);
                        LinearLayout assignmentRow = new LinearLayout(chart);
                        assignmentRow.setOrientation(0);
                        assignmentRow.setGravity(17);
                        int rowUnit = chart.namePadding;
                        int rowDoubleUnit = rowUnit * 2;
                        assignmentRow.setPadding(rowDoubleUnit, rowDoubleUnit, rowDoubleUnit, rowUnit);
                        TextView assignmentText = new TextView(chart);
                        assignmentText.setPadding(chart.namePadding * 2, 0, 0, 0);
                        assignmentText.setTextSize(16.0F);
                        if (chart.darkMode) {
                            assignmentText.setTextColor(Color.rgb(220, 220, 220));
                        } else {
                            assignmentText.setTextColor(Color.rgb(60, 60, 60));
                        }
                        // The stored assignment name is shown with each "*!" turned back into a
                        // comma.
                        assignmentText.setText(chart.assignmentNames[chart.selectedAssignment].replace("*!", ","));
                        assignmentRow.addView(assignmentText);
                        dialogLayout.addView(assignmentRow);
                        LinearLayout pointsRow = new LinearLayout(chart);
                        pointsRow.setOrientation(0);
                        pointsRow.setGravity(17);
                        pointsRow.setPadding(sidePadding, 0, sidePadding, chart.namePadding * 2);
                        // The points field is 140 dp wide, so 280 px at scale 2.0.
                        int pointsWidth = (int) (chart.scale * 140.0F);
                        EditText pointsInput = new EditText(chart);
                        pointsInput.setWidth(pointsWidth);
                        pointsInput.setHint(chart.getString(R.string.Points));
                        pointsInput.setInputType(8194);
                        TextView maxPointsText = new TextView(chart);
                        // Shows the assignment's maximum beside the input, for example " / 20".
                        maxPointsText.setText(new StringBuilder(" / ").append(chart.assignmentMaxPoints[chart.selectedAssignment]).toString());
                        maxPointsText.setPadding(0, 0, chart.namePadding * 3, 0);
                        maxPointsText.setTextSize(16.0F);
                        String grade = chart.assignmentGrades[seatIndex][chart.selectedAssignment];
                        // Pre-fills the field with the stored grade as formatted by
                        // GradeCalculator for the current gradeFormat.
                        pointsInput.setText(new GradeCalculator().displayScore(chart, grade, chart.chartKey));
                        // The default keyboard's id and the locale's decimal separator decide how
                        // the points field filters input below.
                        String inputMethod = Settings.Secure.getString(chart.getContentResolver(), "default_input_method");
                        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
                        // Samsung keyboards do not honour DigitsKeyListener with a comma separator
                        if (!inputMethod.contains("com.sec.android.inputmethod")) {
                            // Allows only a minus sign, digits and the locale's separator, for
                            // example "-0123456789," in a locale that writes decimals with a
                            // comma.
                            pointsInput.setKeyListener(DigitsKeyListener.getInstance(new StringBuilder("-0123456789")
                                    .append(symbols.getDecimalSeparator()).toString()));
                        } else if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
                            pointsInput.addTextChangedListener(new DecimalCommaWatcher(chart, pointsInput));
                        }
                        ImageView moreButton = new ImageView(chart);
                        // Uses the resource id held in typedValue as the button background, so
                        // typedValue must be resolved before any seat is tapped.
                        moreButton.setBackgroundResource(chart.selectableBackground.resourceId);
                        moreButton.setImageResource(R.drawable.vector_more_dots_h);
                        int buttonPadding = chart.namePadding;
                        moreButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                        if (chart.darkMode) {
                            moreButton.setColorFilter(ContextCompat.getColor(chart, R.color.ToolBarColorDark),
                                    PorterDuff.Mode.MULTIPLY);
                        } else {
                            moreButton.setColorFilter(ContextCompat.getColor(chart, R.color.ToolBarColor),
                                    PorterDuff.Mode.MULTIPLY);
                        }
                        // The options listener gets the button as its anchor and the points field
                        // it acts on.
                        moreButton.setOnClickListener(new ImageEditClickListener(chart, moreButton, pointsInput));
                        pointsRow.addView(pointsInput);
                        pointsRow.addView(maxPointsText);
                        pointsRow.addView(moreButton);
                        dialogLayout.addView(pointsRow);
                        LinearLayout commentRow = new LinearLayout(chart);
                        commentRow.setOrientation(1);
                        int commentUnit = chart.namePadding;
                        int commentSide = commentUnit * 4;
                        // The comment row is indented four units at the sides and one unit above
                        // and below.
                        commentRow.setPadding(commentSide, commentUnit, commentSide, commentUnit);
                        commentRow.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
                        EditText commentInput = new EditText(chart);
                        commentInput.setHint(chart.getString(R.string.Comments));
                        commentInput.setInputType(16385);
                        commentInput.setSingleLine(true);
                        // The stored comment is shown with "*!" restored to commas, and
                        // CommentTextWatcher is given the chart.
                        commentInput.setText(chart.assignmentComments[seatIndex][chart.selectedAssignment].replace("*!", ","));
                        commentInput.addTextChangedListener(new CommentTextWatcher(chart));
                        commentRow.addView(commentInput);
                        dialogLayout.addView(commentRow);
                        // Select-all-on-focus plus the focus request lets typing replace the
                        // pre-filled grade at once, and the soft keyboard is opened without a tap.
                        pointsInput.setSelectAllOnFocus(true);
                        pointsInput.requestFocus();
                        ((InputMethodManager) chart.getSystemService("input_method")).toggleSoftInput(2, 1);
                        dialogBuilder.setView(dialogLayout);
                        // Save receives both inputs and the seat index to store the result; Cancel
                        // receives only the points field.
                        dialogBuilder.setPositiveButton(chart.getString(R.string.Save),
                                new SaveGradeClickListener(chart, pointsInput, seatIndex, commentInput));
                        dialogBuilder.setNegativeButton(chart.getString(R.string.Cancel),
                                new SeatingChartHideKeyboardListener(chart, pointsInput));
                        dialogBuilder.show();
                    }
                }
            } else if (chart.mode.equals("Notes")) {
                // The notes menu is anchored on the whole seat view rather than the score line,
                // and it opens without any count check.
                PopupMenu menu = new PopupMenu(chart, chart.seatViews[seatIndex]);
                String[] entries = {chart.getString(R.string.PositiveNote),
                        chart.getString(R.string.ImprovementNote),
                        chart.getString(R.string.CustomNote),
                        new StringBuilder("* ").append(chart.getString(R.string.ProgressReport)).append(" *")
                                .toString()};
                // Item ids 0 to 3 follow the entry order: positive, improvement, custom note, then
                // progress report.
                for (int itemIndex = 0; itemIndex < 4; itemIndex++) {
                    menu.getMenu().add(0, itemIndex, 0, entries[itemIndex]);
                }
                // NotesMenuListener receives only the seat index and works out the action from the
                // item id.
                menu.setOnMenuItemClickListener(new SeatingChartMenuListener(chart, seatIndex));
                menu.show();
            }
        }
    };

    // Long press on a seat selects it and starts the action mode
    public View.OnLongClickListener seatLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Uses the same index-plus-100 tag scheme as a tap.
            int seatIndex = ((Integer) view.getTag()).intValue() - 100;
            SeatingChartNew chart = SeatingChartNew.this;
            // A long press only ever checks a seat; long-pressing a seat that is already checked
            // leaves it checked and just recounts.
            if (!chart.checked[seatIndex]) {
                chart.lastCheckedSeat = seatIndex;
                chart.checked[seatIndex] = true;
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(10.0F);
                if (chart.darkMode) {
                    // The selection shade is 140 gray in dark mode and 200 gray in light mode.
                    drawable.setColor(Color.rgb(140, 140, 140));
                    chart.seatBackgrounds[seatIndex].setBackgroundColor(Color.rgb(140, 140, 140));
                } else {
                    drawable.setColor(Color.rgb(200, 200, 200));
                    chart.seatBackgrounds[seatIndex].setBackgroundColor(Color.rgb(200, 200, 200));
                }
                chart.seatViews[seatIndex].setBackground(drawable);
            }
            chart.countChecked();
            if (chart.actionMode == null) {
                // The action mode starts only if none is open, and actionModeCallback must be
                // assigned before the first long press.
                chart.actionMode = chart.startActionMode(chart.actionModeCallback);
            }
            if (chart.checkedCount > 0) {
                // The title shows the current number of checked seats, for example "3".
                chart.actionMode.setTitle("" + chart.checkedCount);
            } else {
                chart.actionMode.finish();
                chart.actionMode = null;
            }
            // Returning true consumes the long press, so no tap click follows it.
            return true;
        }
    };

    public interface Marker {
    }

    /**
     * Euclidean distance between two points, e.g. (0,0) and (3,4) give 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    /**
     * Builds one comma-separated string that starts with " ,", then adds first name, last name,
     * id, x and y for each active student, and ends with a space. It writes the string under the
     * key for the current chart and commits it synchronously.
     */
    public void saveSeatCoordinates() {
        String coordinateString = " ,";
        for (int index = 0; index < studentCount; index++) {
            // Inactive students add nothing, so their seats are absent from the saved string.
            if (studentStatuses[index].equals("active")) {
                String studentPrefix = coordinateString + firstNames[index] + ","
                        + lastNames[index] + "," + studentIds[index] + ",";

                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) seatViews[index].getLayoutParams();
                if (useLargeIcons) {
                    // Margins are divided by scale so the stored values do not depend on screen
                    // density; with scale 2 a large-icon margin of 150 is stored as 75.0.
                    coordinateString = studentPrefix + (layoutParams.leftMargin / scale) + ","
                            + (layoutParams.topMargin / scale) + ",";
                } else {
                    // Small-icon positions are stored at the large-icon scale
                    coordinateString = studentPrefix + (layoutParams.leftMargin * 1.5 / scale) + ","
                            + (layoutParams.topMargin * 1.5 / scale) + ",";
                }
            }
        }
        String result = coordinateString + " ";
        if (this.chartNumber == 1) {
            prefsEditor.putString("seatCoordinates" + chartKey, result);
        } else {
            prefsEditor.putString("seatCoordinatesTwo" + chartKey, result);
        }
        // commit writes synchronously, so the coordinates are stored before the dialog reloads
        // them through loadSeatCoordinates.
        prefsEditor.commit();
    }

    /**
     * Delays the work by 250 ms so the scroll view has been laid out and getHeight returns its
     * measured size.
     */
    public void scrollToBottomSeat() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finds the largest vertical seat position among both students and template seats.
                int maxSeatPosition = 0;
                int seatIndex = 0;
                while (seatIndex < studentCount) {
                    if (seatPositions[seatIndex][1] > maxSeatPosition) {
                        maxSeatPosition = seatPositions[seatIndex][1];
                    }
                    seatIndex++;
                }
                if (chartTemplate != 0) {
                    for (int templateSeat = 0; templateSeat < templateObjectCount; templateSeat++) {
                        if (extraSeatGrid[templateSeat][1] > maxSeatPosition) {
                            maxSeatPosition = extraSeatGrid[templateSeat][1];
                        }
                    }
                }
                int containerHeight = scrollView.getHeight();
                // Acts only when the lowest seat would extend past the visible height. Example:
                // max 1200, height 800, seatHeight 180, namePadding 10 gives 1200 > 620, and the
                // offset passed on is 1200 - 800 + 180 + 10 = 590.
                if (maxSeatPosition > containerHeight - seatHeight) {
                    scrollView.smoothScrollTo(0, maxSeatPosition - containerHeight + seatHeight + namePadding);
                }
            }
        }, 250);
    }

    /**
     * Builds a dialog with four labelled rows: template 1, template 2, large icons and seat
     * movement. Save persists the choices and rebuilds the whole chart at the chosen icon size.
     */
    public void showTemplateDialog() {
        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        outerLayout.setPadding(namePadding * 6, namePadding * 2, namePadding * 2, namePadding * 2);

        // All four label columns share a width of 220 density-scaled units, so the controls line
        // up.
        int rowWidth = (int) (scale * 220);

        LinearLayout firstRow = new LinearLayout(this);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setPadding(namePadding, namePadding, namePadding, namePadding);
        TextView instructionOne = new TextView(this);
        instructionOne.setText(getString(R.string.ShowTemplate) + " 1");
        instructionOne.setPadding(0, namePadding, 0, namePadding);
        instructionOne.setTextSize(18);
        if (darkMode) {
            instructionOne.setTextColor(Color.rgb(230, 230, 230));
        } else {
            instructionOne.setTextColor(Color.rgb(30, 30, 30));
        }
        instructionOne.setWidth(rowWidth);
        final SwitchCompat checkBoxOne = new SwitchCompat(this);
        final SwitchCompat checkBoxTwo = new SwitchCompat(this);
        // Checking one template box unchecks the other, so at most one template is chosen; leaving
        // both unchecked means template 0.
        checkBoxOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBoxOne.isChecked() && checkBoxTwo.isChecked()) {
                    checkBoxTwo.setChecked(false);
                }
            }
        });
        firstRow.addView(instructionOne);
        firstRow.addView(checkBoxOne);

        LinearLayout secondRow = new LinearLayout(this);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setPadding(namePadding, namePadding, namePadding, namePadding);
        TextView instructionTwo = new TextView(this);
        instructionTwo.setText(getString(R.string.ShowTemplate) + " 2");
        instructionTwo.setPadding(0, namePadding, 0, namePadding);
        instructionTwo.setTextSize(18);
        if (darkMode) {
            instructionTwo.setTextColor(Color.rgb(230, 230, 230));
        } else {
            instructionTwo.setTextColor(Color.rgb(30, 30, 30));
        }
        instructionTwo.setWidth(rowWidth);
        checkBoxTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBoxTwo.isChecked() && checkBoxOne.isChecked()) {
                    checkBoxOne.setChecked(false);
                }
            }
        });
        secondRow.addView(instructionTwo);
        secondRow.addView(checkBoxTwo);

        // Pre-selects the box for the current template; template 0 leaves both boxes unchecked.
        if (chartTemplate == 1) {
            checkBoxOne.setChecked(true);
        }
        if (chartTemplate == 2) {
            checkBoxTwo.setChecked(true);
        }

        LinearLayout thirdRow = new LinearLayout(this);
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);
        thirdRow.setPadding(namePadding, namePadding, namePadding, namePadding);
        TextView instructionThree = new TextView(this);
        instructionThree.setText(getString(R.string.LargeIcons));
        instructionThree.setPadding(0, namePadding, 0, namePadding);
        instructionThree.setTextSize(18);
        if (darkMode) {
            instructionThree.setTextColor(Color.rgb(230, 230, 230));
        } else {
            instructionThree.setTextColor(Color.rgb(30, 30, 30));
        }
        instructionThree.setWidth(rowWidth);
        final SwitchCompat checkBoxThree = new SwitchCompat(this);
        checkBoxThree.setChecked(useLargeIcons);
        thirdRow.addView(instructionThree);
        thirdRow.addView(checkBoxThree);

        LinearLayout fourthRow = new LinearLayout(this);
        fourthRow.setOrientation(LinearLayout.HORIZONTAL);
        fourthRow.setPadding(namePadding, namePadding, namePadding, namePadding);
        TextView instructionFour = new TextView(this);
        instructionFour.setText(getString(R.string.MoveSeats));
        instructionFour.setPadding(0, namePadding, 0, namePadding);
        instructionFour.setTextSize(18);
        if (darkMode) {
            instructionFour.setTextColor(Color.rgb(230, 230, 230));
        } else {
            instructionFour.setTextColor(Color.rgb(30, 30, 30));
        }
        instructionFour.setWidth(rowWidth);
        final SwitchCompat checkBoxFour = new SwitchCompat(this);
        // The box is the inverse of seatsLocked: checked means seats may be moved.
        checkBoxFour.setChecked(!seatsLocked);
        fourthRow.addView(instructionFour);
        fourthRow.addView(checkBoxFour);

        outerLayout.addView(firstRow);
        outerLayout.addView(secondRow);
        outerLayout.addView(thirdRow);
        outerLayout.addView(fourthRow);

        AlertDialog.Builder templateAlert = new AlertDialog.Builder(this);
        templateAlert.setTitle(getString(R.string.SelectOption));
        templateAlert.setView(outerLayout);
        templateAlert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions are saved before useLargeIcons changes, so saveSeatCoordinates
                // converts margins using the icon size the seats were drawn with.
                saveSeatPositions();
                saveSeatCoordinates();
                // The old template is kept so that the view scrolls at the end only when the
                // template actually changed.
                int previousTemplate = chartTemplate;
                int newTemplate = 0;
                if (checkBoxOne.isChecked()) {
                    newTemplate = 1;
                } else if (checkBoxTwo.isChecked()) {
                    newTemplate = 2;
                }
                chartTemplate = newTemplate;
                if (chartNumber == 1) {
                    prefsEditor.putInt("seatingChartTemplateInt" + chartKey, chartTemplate);
                } else {
                    prefsEditor.putInt("seatingChartTemplateIntTwo" + chartKey, chartTemplate);
                }
                useLargeIcons = checkBoxThree.isChecked();
                prefsEditor.putBoolean("useLargeIcons", useLargeIcons);
                seatsLocked = !checkBoxFour.isChecked();
                prefsEditor.putBoolean("seatsLocked", seatsLocked);
                prefsEditor.commit();

                int chartWidth;
                int chartHeight;
                int fontSizeAdjusted;
                // Large icons are 75x90 on a 1366 square and small icons 50x60 on a 910 square,
                // both times scale. These sizes keep the 1.5 ratio used when coordinates are
                // saved.
                if (useLargeIcons) {
                    seatWidth = (int) (75 * scale);
                    seatHeight = (int) (90 * scale);
                    chartWidth = (int) (1366 * scale);
                    chartHeight = (int) (1366 * scale);
                    fontSizeAdjusted = 16;
                } else {
                    seatWidth = (int) (50 * scale);
                    seatHeight = (int) (60 * scale);
                    chartWidth = (int) (910 * scale);
                    chartHeight = (int) (910 * scale);
                    fontSizeAdjusted = 13;
                }

                // Centres a chart narrower than the screen: screen 1600 and chart 910 give a left
                // padding of (1600 - 910) / 2 = 345.
                if (screenWidth > chartWidth) {
                    int horizontalPadding = (screenWidth - chartWidth) / 2;
                    scrollView.setPadding(horizontalPadding, 0, 0, 0);
                } else {
                    scrollView.setPadding(0, 0, 0, 0);
                }

                // The inner area of a seat is 6 pixels smaller than the seat in each dimension.
                innerSeatWidth = seatWidth - 6;
                innerSeatHeight = seatHeight - 6;

                // Every container is detached first, because a view that still has a parent cannot
                // be added again.
                scrollView.removeAllViews();
                horizontalScroll.removeAllViews();
                chartContainer.removeAllViews();

                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(chartWidth, chartHeight);
                chartContainer.setLayoutParams(containerParams);
                horizontalScroll.addView(chartContainer);
                scrollView.addView(horizontalScroll);

                // Name and score text becomes 12 for large icons and 9 for small icons.
                for (int index = 0; index < studentCount; index++) {
                    firstNameViews[index].setTextSize(fontSizeAdjusted - 4);
                    seatNameViews[index].setTextSize(fontSizeAdjusted - 4);
                    scoreViews[index].setTextSize(fontSizeAdjusted - 4);
                }
                // Template seats are drawn first, then the saved coordinates are loaded before the
                // students' seats are drawn at them.
                loadTemplate();
                loadSeatCoordinates();
                placeSeats();
                updateSeatLabels();
                updateInfoBar();
                if (previousTemplate != chartTemplate) {
                    scrollToBottomSeat();
                }
            }
        });
        templateAlert.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        templateAlert.show();
    }

    /**
     * Plain alert whose only button closes it.
     */
    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder messageAlert = new AlertDialog.Builder(this);
        messageAlert.setTitle(title);
        messageAlert.setMessage(message);
        messageAlert.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        messageAlert.show();
    }

    /**
     * Lists the custom grade names with ids 0 to customGradeCount-1, then the missing, absent and
     * exempt entries. Choosing any item copies its title into editText, so the ids are never read.
     */
    public void showValueMenu(View anchorView, final EditText editText) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        for (int index = 0; index < customGradeCount; index++) {
            popupMenu.getMenu().add(Menu.NONE, index, Menu.NONE, customGradeNames[index]);
        }
        popupMenu.getMenu().add(Menu.NONE, customGradeCount, Menu.NONE, getString(R.string.MissingValue));
        popupMenu.getMenu().add(Menu.NONE, customGradeCount + 1, Menu.NONE, getString(R.string.AbsentValue));
        popupMenu.getMenu().add(Menu.NONE, customGradeCount + 2, Menu.NONE, getString(R.string.ExemptValue));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                editText.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Adds a full-screen tip layer above the content, starting hidden (GONE); a tap anywhere on it
     * hides it again and clears helpVisible.
     */
    public void showHelpOverlay() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.setVisibility(View.GONE);
                helpVisible = false;
            }
        });
        container.setVisibility(View.GONE);

        // In landscape the text is inset by a sixth of the screen width on each side.
        if (screenWidth > screenHeight) {
            container.setPadding(screenWidth / 6, 0, screenWidth / 6, 0);
        }

        int padding = (int) (scale * 10);
        TextView tipText = new TextView(this);
        tipText.setText(getString(R.string.SeatingChartHelpText));
        tipText.setTextColor(Color.WHITE);

        // The "phone" and "stablet" device types get smaller text and tighter padding than other
        // device types.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            tipText.setTextSize(14);
            tipText.setPadding(padding * 2, padding * 6, padding * 2, padding);
        } else {
            tipText.setTextSize(16);
            tipText.setPadding(padding * 4, padding * 10, padding * 4, padding * 4);
        }

        Button tutorialButton = new Button(this);
        tutorialButton.setText(getString(R.string.YouTubeTutorial));
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tutorialIntent = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("http://www.youtube.com/watch?v=j0tPpqRqadQ")
                );
                startActivity(tutorialIntent);
            }
        });

        container.addView(tipText);
        container.addView(tutorialButton);

        // addContentView places the overlay above the existing layout without replacing it.
        addContentView(container, layoutParams);
    }

    /**
     * Repaints only seats whose checked flag is false: a rounded grey drawable on the seat and the
     * same grey on its background frame, darker in dark mode. It loops up to activeStudentCount.
     */
    public void updateSeatColors() {
        for (int index = 0; index < studentCount; index++) {
            if (!checked[index]) {
                GradientDrawable seatDrawable = new GradientDrawable();
                seatDrawable.setCornerRadius(10);
                if (darkMode) {
                    seatDrawable.setColor(Color.rgb(150, 150, 150));
                    seatBackgrounds[index].setBackgroundColor(Color.rgb(150, 150, 150));
                } else {
                    seatDrawable.setColor(Color.rgb(200, 200, 200));
                    seatBackgrounds[index].setBackgroundColor(Color.rgb(200, 200, 200));
                }
                seatViews[index].setBackground(seatDrawable);
            }
        }
    }

    /**
     * Picks one student at random from those not yet called and speaks the name if speech is on.
     * It marks the student "called" in memory and in storage, then shows the student's popup.
     */
    public void pickRandomStudentNoRepeat() {
        int eligibleCount = 0;
        for (int index = 0; index < studentCount; index++) {
            // First pass: a student counts if active and, once attendance days exist, the current
            // day's code is not UA, AE or D. If nobody counts, only the alert is shown.
            if (studentStatuses[index].equals("active") &&
                    (attendanceDayCount <= 0 ||
                            (!attendance[index][attendanceDayIndex].equals("UA") &&
                                    !attendance[index][attendanceDayIndex].equals("AE") &&
                                    !attendance[index][attendanceDayIndex].equals("D")))) {
                eligibleCount++;
            }
        }

        if (eligibleCount > 0) {
            int priorityStudentCount = 0;
            // Second pass: collects students not yet called, skipping UA and AE on the current day
            // when attendance exists. Column 5 keeps the roster index as text so the flag can be
            // updated later.
            String[][] eligibleStudents = new String[studentCount][6]; // {firstName, lastName, studentId, nickname, rosterName, originalIndex}
            for (int index = 0; index < studentCount; index++) {
                if (!availability[index].equals("called") && studentStatuses[index].equals("active")) {
                    if (attendanceDayCount > 0) {
                        if (attendance[index][attendanceDayIndex].equals("UA") ||
                                attendance[index][attendanceDayIndex].equals("AE")) {
                            continue;
                        }
                        eligibleStudents[priorityStudentCount][0] = firstNames[index];
                        eligibleStudents[priorityStudentCount][1] = lastNames[index];
                        eligibleStudents[priorityStudentCount][2] = studentIds[index];
                        eligibleStudents[priorityStudentCount][3] = nicknames[index];
                        eligibleStudents[priorityStudentCount][4] = rosterNames[index];
                        eligibleStudents[priorityStudentCount][5] = "" + index;
                    } else {
                        eligibleStudents[priorityStudentCount][0] = firstNames[index];
                        eligibleStudents[priorityStudentCount][1] = lastNames[index];
                        eligibleStudents[priorityStudentCount][2] = studentIds[index];
                        eligibleStudents[priorityStudentCount][3] = nicknames[index];
                        eligibleStudents[priorityStudentCount][4] = rosterNames[index];
                        eligibleStudents[priorityStudentCount][5] = "" + index;
                    }
                    priorityStudentCount++;
                }
            }

            // Everyone is called: every flag is reset to "available" and saved. Students are
            // counted if there are no attendance days, or if their code on the last day is
            // non-empty and not UA or AE. If any count, the method calls itself once more, now
            // with the flags cleared.
            if (priorityStudentCount == 0) {
                for (int index = 0; index < studentCount; index++) {
                    availability[index] = "available";
                    saveExtraInfo(firstNames[index], lastNames[index], studentIds[index], "available");

                    if (attendanceDayCount <= 0 ||
                            (!attendance[index][attendanceDayCount - 1].equals("") &&
                                    !attendance[index][attendanceDayCount - 1].equals("UA") &&
                                    !attendance[index][attendanceDayCount - 1].equals("AE"))) {
                        priorityStudentCount++;
                    }
                }
                prefsEditor.commit();
                if (priorityStudentCount > 0) {
                    pickRandomStudentNoRepeat();
                } else {
                    showToast(getString(R.string.NoStudentAvailable));
                }
            } else {
                Random random = new Random();
                // Uniform choice among the collected students; selectedIndex is a local that hides
                // the field of the same name.
                int selectedIndex = random.nextInt(priorityStudentCount);
                String selectedFirstName = eligibleStudents[selectedIndex][0];
                String selectedLastName = eligibleStudents[selectedIndex][1];
                String selectedStudentId = eligibleStudents[selectedIndex][2];

                prefsEditor.commit();
                // A non-empty nickname is spoken instead of the first name.
                String displayName = eligibleStudents[selectedIndex][3].equals("") ?
                        selectedFirstName : eligibleStudents[selectedIndex][3];

                // Speech handling
                if (speechEnabled && tts != null) {
                    if (eligibleStudents[selectedIndex][4].equals("0")) {
                        tts.setLanguage(Locale.getDefault());
                    } else {
                        Locale spanishLocale = new Locale("es", "MX");
                        // isLanguageAvailable returns zero or more when the locale is supported.
                        // Otherwise speech falls back to the default locale and a toast is shown.
                        if (tts.isLanguageAvailable(spanishLocale) >= 0) {
                            tts.setLanguage(spanishLocale);
                        } else {
                            tts.setLanguage(Locale.getDefault());
                            showToast("Spanish voice not available.");
                        }
                    }
                    if (!speakNameOnly) {
                        // QUEUE_ADD places the name after any speech already playing rather than
                        // cutting it off.
                        tts.speak(displayName + " " + selectedLastName, TextToSpeech.QUEUE_ADD, null);
                    } else {
                        tts.speak(displayName, TextToSpeech.QUEUE_ADD, null);
                    }
                }

                // Update student availability
                saveExtraInfo(selectedFirstName, selectedLastName, selectedStudentId, "called");
                prefsEditor.commit();
                // Updates the in-memory flag so the next call skips this student without
                // reloading.
                availability[Integer.parseInt(eligibleStudents[selectedIndex][5])] = "called";

                showPickedStudentDialog(selectedFirstName, selectedLastName, selectedStudentId);

                // Card colours are refreshed only when both autoCall and autoNext are set.
                if (autoCall && autoNext) {
                    updateSeatBackgrounds();
                }
            }
        } else {
            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentAvailable));
        }
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A blank entry clears the label to white. Otherwise the first key equal to the stored value
     * sets the label's code and colour; isMatched stops later duplicates from overriding it. A
     * value matching no key leaves the label unchanged.
     */
    public void updateSeatLabel(int seatIndex) {
        if (attendance[seatIndex][attendanceDayIndex].equals("")) {
            scoreViews[seatIndex].setText("");
            scoreViews[seatIndex].setBackgroundColor(Color.WHITE);
        } else {
            boolean isMatched = false;
            for (int labelIndex = 0; labelIndex < 12; labelIndex++) {
                if (attendance[seatIndex][attendanceDayIndex].equals(attendanceKeys[labelIndex]) && !isMatched) {
                    scoreViews[seatIndex].setText(attendanceCodes[labelIndex]);
                    scoreViews[seatIndex].setBackgroundColor(attendanceColors[labelIndex]);
                    isMatched = true;
                }
            }
        }
    }

    /**
     * Formats rawScore through GradeCalculator for the assignment at the selectedIndex field. A
     * numeric result gets the point total added, e.g. "8 / 10". Any non-numeric result is shown as
     * it is, and the computed background colour is applied in both cases.
     */
    public void updateSeatScore(int seatIndex, String rawScore) {
        GradeCalculator grader = new GradeCalculator();
        String formattedScore = grader.displayScore(this, rawScore, chartKey);
        int scoreBackground = grader.scoreColor(this, rawScore,
                assignmentMaxPoints[selectedAssignment], chartKey);
        try {
            Double.parseDouble(formattedScore);
            scoreViews[seatIndex].setText(formattedScore + " / "
                    + assignmentMaxPoints[selectedAssignment]);
        } catch (NumberFormatException e) {
            scoreViews[seatIndex].setText(formattedScore);
        }
        scoreViews[seatIndex].setBackgroundColor(scoreBackground);
    }
    public interface SeatCallback {}

    /**
     * Sets names, photos or initials on the first studentCount cards, so createCardViews must have
     * filled the view arrays first. The photo size is a fraction of seatWidth: with seatWidth 100
     * it is 50 pixels, or 70 for the None and Notes charts, where updateInfoBar leaves the info
     * line empty and hidden.
     */
    public void updateSeatLabels() {
        int photoSize = (int) (seatWidth * 0.5);
        if (mode.equals("None") || mode.equals("Notes")) {
            photoSize = (int) (seatWidth * 0.7);
        }

        // Plain grey placeholder shown when a student has no photo
        Bitmap placeholder = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(placeholder);
        canvas.drawColor(Color.rgb(230, 230, 230));
        canvas.drawBitmap(placeholder, 0.0F, 0.0F, null);
        RoundedBitmapDrawable placeholderDrawable = RoundedBitmapDrawableFactory.create(getResources(), placeholder);
        placeholderDrawable.setCircular(true);

        // Students at or past studentCount keep whatever their views held before.
        for (int i = 0; i < studentCount; i++) {
            firstNameViews[i].setText(firstNames[i]);
            seatNameViews[i].setText(lastNames[i]);

            // Photo files are named first_last_id.jpg with characters invalid in file names replaced
            String firstName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String lastName = lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String studentID = studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");
            StringBuilder builder = new StringBuilder();
            builder.append(getExternalFilesDir(null));
            builder.append("/Photos/");
            builder.append(firstName);
            builder.append("_");
            builder.append(lastName);
            builder.append("_");
            builder.append(studentID);
            String photoPath = builder.append(".jpg").toString();
            // Only the file's existence decides between photo and initials; a file that exists but
            // cannot be decoded is not caught here, unlike in showPickedStudentDialog.
            boolean photoExists = new File(photoPath).exists();
            String initials = "";
            if (photoExists) {
                // extractThumbnail center-crops the photo to a square of photoSize, and the
                // rounded drawable then clips it to a circle.
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), photoPath).getBitmap(),
                        photoSize, photoSize);
                RoundedBitmapDrawable photoDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
                photoDrawable.setCircular(true);
                photos[i].setImageDrawable(photoDrawable);
                // The initials are cleared so they do not overlay the photo when a card that once
                // had none now has one.
                initialViews[i].setText("");
            } else {
                photos[i].setImageDrawable(placeholderDrawable);
                // Any gender value other than exactly "F" gets the toolbar color.
                if (genders[i].equals("F")) {
                    initialViews[i].setTextColor(ContextCompat.getColor(this, com.apps.ips.teacheraidepro3.R.color.FemaleColor));
                } else {
                    initialViews[i].setTextColor(ContextCompat.getColor(this, com.apps.ips.teacheraidepro3.R.color.ToolBarColor));
                }
                // Either name may be empty; "Ana" and "Lee" give "AL", an empty last name gives
                // "A", and two empty names give no initials.
                if (firstNames[i].length() > 0) {
                    initials = firstNames[i].substring(0, 1);
                }
                if (lastNames[i].length() > 0) {
                    initials = initials + lastNames[i].substring(0, 1);
                }
                initialViews[i].setText(initials);
            }
        }
    }

    /**
     * Copies each active student's current card position into seatPoints; cards of other statuses
     * keep their earlier stored points. The layout params are cast to RelativeLayout.LayoutParams,
     * so the cards must sit in a RelativeLayout by the time this runs, or the cast throws
     * ClassCastException.
     */
    public void saveSeatPositions() {
        for (int i = 0; i < studentCount; i++) {
            if (studentStatuses[i].equals("active")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatViews[i].getLayoutParams();
                int[][] points = seatPositions;
                points[i][0] = layoutParams.leftMargin;
                points[i][1] = layoutParams.topMargin;
            }
        }
    }

    /**
     * Chooses what the header info text and each card's info line show, using chartName. None and
     * Notes hide the card lines, Attendance shows the date at attendanceDay, and every other name
     * is treated as an assignment chart showing the column at visAssignmentNumber. When there are
     * no attendance days or no assignments, a message replaces the header and the card lines are
     * hidden.
     */
    public void updateInfoBar() {
        if (mode.equals("None") || mode.equals("Notes")) {
            selectionLabel.setText("");
            for (int i = 0; i < studentCount; i++) {
                scoreViews[i].setText("");
                scoreViews[i].setVisibility(View.INVISIBLE);
            }
        } else if (mode.equals("Attendance")) {
            // attendanceDay must be a valid index into attendanceDates and every student's
            // attendance row whenever there is at least one day.
            if (attendanceDayCount > 0) {
                selectionLabel.setText(attendanceDayLabels[attendanceDayIndex]);
                for (int i = 0; i < studentCount; i++) {
                    scoreViews[i].setVisibility(View.VISIBLE);
                    String status = attendance[i][attendanceDayIndex];
                    updateSeatLabel(i);
                }
            } else {
                selectionLabel.setText(getString(com.apps.ips.teacheraidepro3.R.string.NoAttendanceAvailable));
                for (int i = 0; i < studentCount; i++) {
                    scoreViews[i].setText("");
                    scoreViews[i].setVisibility(View.INVISIBLE);
                }
            }
        } else if (assignmentCount > 0) {
            // Stored titles use "*!" where a comma belongs, so "Quiz 1*! Part A" is shown as "Quiz
            // 1, Part A".
            selectionLabel.setText(assignmentNames[selectedAssignment].replace("*!", ","));
            for (int i = 0; i < studentCount; i++) {
                scoreViews[i].setVisibility(View.VISIBLE);
                updateSeatScore(i, assignmentGrades[i][selectedAssignment]);
            }
        } else {
            selectionLabel.setText(getString(com.apps.ips.teacheraidepro3.R.string.NoAssignmentsAvailable));
            for (int i = 0; i < studentCount; i++) {
                scoreViews[i].setText("");
                scoreViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Recomputes checkedCount from scratch each call, so it stays correct after any number of
     * changes to checked.
     */
    public void countChecked() {
        checkedCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (checked[i]) {
                checkedCount++;
            }
        }
    }

    /**
     * Shows the picked student's name, with the circular photo above it when one is found, in a
     * dialog whose buttons pick again, close, or open the random-picker settings. The text is 28
     * on "ltablet", 26 on "mtablet" and 20 on anything else. The photo is half the screen width in
     * portrait and a fifth in landscape, so a 1080-pixel-wide portrait screen gives 540.
     */
    public void showPickedStudentDialog(String firstName, String lastName, String studentID) {
        int textSize = deviceType.equals("ltablet") ? 28 : deviceType.equals("mtablet") ? 26 : 20;
        int photoSize;
        if (screenWidth < screenHeight) {
            photoSize = screenWidth / 2;
        } else {
            photoSize = screenWidth / 5;
        }
        // With scale 2.0 the unit is 10 and the layout padding is 20 pixels above and below the
        // content.
        int paddingUnit = (int) (scale * 5.0F);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = paddingUnit * 2;
        layout.setPadding(0, padding, 0, padding);
        new LinearLayout(this).setLayoutParams(new LinearLayout.LayoutParams(photoSize, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        nameLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        TextView nameTextView = new TextView(this);
        nameTextView.setTextSize(textSize);
        nameTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        if (darkMode) {
            nameTextView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            nameTextView.setTextColor(Color.rgb(100, 100, 100));
        }
        nameTextView.setTypeface(null, Typeface.BOLD);
        nameTextView.setSingleLine(true);
        // Single line with an end ellipsis, so a long name is cut with "..." rather than wrapping
        // under the photo.
        nameTextView.setText(firstName + " " + lastName);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setPadding(padding, 0, padding, 0);
        nameLayout.addView(nameTextView);

        ImageView photoView = new ImageView(this);
        StringBuilder builder = new StringBuilder();
        builder.append(getExternalFilesDir(null));
        builder.append("/Photos/");
        builder.append(firstName.replaceAll("[\\\\/?:\"*><|]", "-"));
        builder.append("_");
        builder.append(lastName.replaceAll("[\\\\/?:\"*><|]", "-"));
        builder.append("_");
        builder.append(studentID.replaceAll("[\\\\/?:\"*><|]", "-"));
        // Same first_last_id.jpg layout as updateSeatLabels, with the same character
        // replacement applied to the arguments.
        String photoPath = builder.append(".jpg").toString();
        if (new File(photoPath).exists()) {
            try {
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), photoPath).getBitmap(),
                        photoSize, photoSize);
                Resources resources = getResources();
                RoundedBitmapDrawable photoDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
                photoDrawable.setCircular(true);
                photoView.setImageDrawable(photoDrawable);
                // The photo is added before the name layout, so it appears above the name.
                layout.addView(photoView);
            } catch (Exception e) {
                // Photo could not be loaded; the dialog shows the name only
            }
        }
        layout.addView(nameLayout);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(true)
                .setPositiveButton(getString(com.apps.ips.teacheraidepro3.R.string.Next),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes after the button is pressed; each branch below either picks
                // again or shows an alert.
                SeatingChartNew chart = SeatingChartNew.this;
                // With no attendance days there is no absence to check, so a pick is always
                // attempted; otherwise a pick needs at least one available student.
                if (chart.attendanceDayCount == 0) {
                    if (chart.autoNext) {
                        chart.pickRandomStudentNoRepeat();
                    } else {
                        chart.pickRandomStudent();
                    }
                } else if (chart.presentCount == 0) {
                    chart.showMessageDialog(chart.getString(com.apps.ips.teacheraidepro3.R.string.Alert),
                            SeatingChartNew.this.getString(com.apps.ips.teacheraidepro3.R.string.AllStudentsAbsent));
                } else if (chart.autoNext) {
                    chart.pickRandomStudentNoRepeat();
                } else {
                    chart.pickRandomStudent();
                }
            }
        }).setNeutralButton(getString(com.apps.ips.teacheraidepro3.R.string.Dismiss),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }).setNegativeButton(getString(com.apps.ips.teacheraidepro3.R.string.Settings),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen receives the same scale, device type, market and dark mode
                // values this screen uses, so it can lay itself out the same way.
                Intent intent = new Intent(SeatingChartNew.this, SettingsRandomOptions.class);
                intent.putExtra("scale", SeatingChartNew.this.scale);
                intent.putExtra("deviceType", SeatingChartNew.this.deviceType);
                intent.putExtra("market", SeatingChartNew.this.market);
                intent.putExtra("darkMode", SeatingChartNew.this.darkMode);
                SeatingChartNew.this.startActivity(intent);
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Gives each of the first studentCount cards the plain or the highlighted rounded background.
     * A negative attendanceDay means no day is selected, and then every card is plain.
     */
    public void updateSeatBackgrounds() {
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setCornerRadius(10.0F);
        // The photo frames behind the circular photos are painted the same color as their card, so
        // no square edge shows around the circle.
        if (darkMode) {
            cardBg.setColor(Color.rgb(70, 70, 70));
        } else {
            cardBg.setColor(Color.WHITE);
        }

        // Highlight for students that are not available or absent on the selected day
        GradientDrawable highlightBg = new GradientDrawable();
        highlightBg.setCornerRadius(10.0F);
        if (darkMode) {
            highlightBg.setColor(Color.rgb(113, 137, 189));
        } else {
            highlightBg.setColor(Color.rgb(210, 231, 255));
        }

        for (int i = 0; i < studentCount; i++) {
            if (attendanceDayIndex >= 0) {
                // A card stays plain only when the student is "available" and that day's entry is
                // neither "UA" nor "AE"; any other combination highlights it.
                if (availability[i].equals("available") && !attendance[i][attendanceDayIndex].equals("UA")
                        && !attendance[i][attendanceDayIndex].equals("AE")) {
                    // These two drawables are shared by every card this call touches, rather than
                    // one per card.
                    seatViews[i].setBackground(cardBg);
                    if (darkMode) {
                        seatBackgrounds[i].setBackgroundColor(Color.rgb(70, 70, 70));
                    } else {
                        seatBackgrounds[i].setBackgroundColor(Color.WHITE);
                    }
                } else {
                    seatViews[i].setBackground(highlightBg);
                    if (darkMode) {
                        seatBackgrounds[i].setBackgroundColor(Color.rgb(113, 137, 189));
                    } else {
                        seatBackgrounds[i].setBackgroundColor(Color.rgb(210, 231, 255));
                    }
                }
            } else {
                seatViews[i].setBackground(cardBg);
                if (darkMode) {
                    seatBackgrounds[i].setBackgroundColor(Color.rgb(70, 70, 70));
                } else {
                    seatBackgrounds[i].setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Creates the views for all maxSeats seats, not just studentCount, so later student counts
     * need no new views. It reads seatClickListener, seatLongClickListener, namePadding,
     * largeIcons and darkMode, so these must be set before it runs. It fills nothing with student
     * data; updateSeatLabels and updateInfoBar do that afterwards.
     */
    public void createCardViews() {

        int cardPadding = (int) (scale * 2.0F);
        int secondsSize;
        // Large icons make the base size 16 sp, otherwise 13. The initials are one less (15 or 12)
        // and the names and info line four less (12 or 9).
        if (useLargeIcons) {
            secondsSize = 16;
        } else {
            secondsSize = 13;
        }

        // --- Shared drawables (created once, reused across all cards) ---
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setCornerRadius(10.0F);
        if (darkMode) {
            cardBg.setColor(Color.rgb(70, 70, 70));
        } else {
            cardBg.setColor(Color.WHITE);
        }

        GradientDrawable backBg = new GradientDrawable();
        backBg.setCornerRadius(10.0F);
        if (darkMode) {
            backBg.setColor(Color.rgb(100, 100, 100));
        } else {
            backBg.setColor(Color.rgb(200, 200, 200));
        }

        for (int i = 0; i < maxSeats; i++) {

            // --- Front of card: LinearLayout(VERTICAL) ---
            seatViews[i] = new LinearLayout(this);
            seatViews[i].setOrientation(LinearLayout.VERTICAL);
            seatViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
            seatViews[i].setBackground(cardBg);
            // Elevation with setClipToOutline draws a shadow and clips the children to the rounded
            // outline of the card background.
            seatViews[i].setElevation(5.0F);
            seatViews[i].setPadding(0, cardPadding, 0, 0);
            // The tag is the seat index plus 100, so seat 3 is tagged 103.
            seatViews[i].setTag(Integer.valueOf(i + 100));
            seatViews[i].setClipToOutline(true);
            // Each card gets the activity's touch listener plus the shared click and long-click
            // listeners; all of them must exist before this method runs.
            seatViews[i].setOnTouchListener(this);
            seatViews[i].setOnClickListener(seatClickListener);
            seatViews[i].setOnLongClickListener(seatLongClickListener);

            // --- Photo area: FrameLayout with photo + initials ---
            seatBackgrounds[i] = new FrameLayout(this);
            if (darkMode) {
                seatBackgrounds[i].setBackgroundColor(Color.rgb(70, 70, 70));
            } else {
                seatBackgrounds[i].setBackgroundColor(Color.WHITE);
            }

            photos[i] = new ImageView(this);
            photoHolders[i] = new LinearLayout(this);
            photoHolders[i].setGravity(Gravity.CENTER_HORIZONTAL);

            // Initial letters overlay (centered on top of photo)
            initialViews[i] = new TextView(this);
            if (darkMode) {
                initialViews[i].setTextColor(Color.rgb(230, 230, 230));
            } else {
                initialViews[i].setTextColor(Color.WHITE);
            }
            initialViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, secondsSize - 1);
            initialViews[i].setGravity(Gravity.CENTER);
            initialViews[i].setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // The initials are added after the photo, so they draw on top of it within the frame.
            seatBackgrounds[i].addView(photos[i]);
            seatBackgrounds[i].addView(initialViews[i]);
            photoHolders[i].addView(seatBackgrounds[i]);

            // First name
            firstNameViews[i] = new TextView(this);
            float nameSize = secondsSize - 4;
            firstNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, nameSize);
            firstNameViews[i].setGravity(Gravity.CENTER);
            firstNameViews[i].setSingleLine(true);
            if (darkMode) {
                firstNameViews[i].setTextColor(Color.rgb(220, 220, 220));
            } else {
                firstNameViews[i].setTextColor(Color.rgb(60, 60, 60));
            }
            // Negative top and bottom padding pulls the single-line names closer together on the
            // card.
            firstNameViews[i].setPadding(namePadding, -2, namePadding, -2);

            // Last name
            seatNameViews[i] = new TextView(this);
            seatNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, nameSize);
            seatNameViews[i].setGravity(Gravity.CENTER);
            seatNameViews[i].setSingleLine(true);
            if (darkMode) {
                seatNameViews[i].setTextColor(Color.rgb(220, 220, 220));
            } else {
                seatNameViews[i].setTextColor(Color.rgb(60, 60, 60));
            }
            seatNameViews[i].setPadding(namePadding, -2, namePadding, -2);

            // Assignment scores / attendance status text
            scoreViews[i] = new TextView(this);
            scoreViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, nameSize);
            // White text on the info line regardless of dark mode; its text and visibility come
            // from updateInfoBar.
            scoreViews[i].setTextColor(Color.WHITE);
            scoreViews[i].setGravity(Gravity.CENTER);
            scoreViews[i].setSingleLine(true);
            scoreViews[i].setTypeface(null, Typeface.BOLD);
            scoreViews[i].setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // Add all views to front card
            seatViews[i].addView(photoHolders[i]);
            seatViews[i].addView(firstNameViews[i]);
            seatViews[i].addView(seatNameViews[i]);
            seatViews[i].addView(scoreViews[i]);

            // --- Back of card ---
            cardBacks[i] = new LinearLayout(this);
            cardBacks[i].setOrientation(LinearLayout.VERTICAL);
            cardBacks[i].setBackground(backBg);
        }
    }

    /**
     * One request code reloads the assignments and then takes the visible assignment index from
     * the returned intent, defaulting to 0 when the extra is missing. Request code 1200 is the
     * voice data check: when it passes, a TextToSpeech engine is created with this activity as its
     * init listener; otherwise a dialog offers to open the store page for the Google speech
     * engine.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                loadAssignments();
                selectedAssignment = data.getIntExtra("visAssignmentInt", 0);
            }
        } else if (requestCode == 1200) {
            // Result of the text-to-speech data check
            if (Build.MANUFACTURER.equals("Amazon")) {
                tts = new TextToSpeech(this, this);
            } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                tts = new TextToSpeech(this, this);
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // Not cancelable, so the user has to choose between the store and Dismiss.
                dialogBuilder.setTitle(getString(com.apps.ips.teacheraidepro3.R.string.TTSAlertTitle))
                        .setMessage(getString(com.apps.ips.teacheraidepro3.R.string.TTSAlertMessage))
                        .setCancelable(false)
                        .setPositiveButton(getString(com.apps.ips.teacheraidepro3.R.string.GetFromAppStore),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Uri uri = Uri.parse("market://details?id=com.google.android.tts");
                                try {
                                    SeatingChartNew.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                } catch (ActivityNotFoundException e) {
                                    // no store app available
                                }
                            }
                        })
                        .setNegativeButton(getString(com.apps.ips.teacheraidepro3.R.string.Dismiss),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialogBuilder.create().show();
            }
        }
    }

    /**
     * Saves the chart before finishing, so changes made on this screen are written out when the
     * user leaves with Back.
     */
    @Override
    public void onBackPressed() {
        saveSeatCoordinates();
        finish();
    }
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
        mode = extras.getString("mode");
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
        chartKey = currentMP * 100 + yearPart + currentPeriod;
        seatsLocked = prefs.getBoolean("seatsLocked", false);
        // A chartNumber of 1 selects the first-chart template key, and any other value selects the
        // second-chart key. Both keys are suffixed with chartId and default to template 0.
        if (chartNumber == 1) {
            chartTemplate = prefs.getInt("seatingChartTemplateInt" + chartKey, 0);
        } else {
            chartTemplate = prefs.getInt("seatingChartTemplateIntTwo" + chartKey, 0);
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
        standardEnabled = prefs.getBoolean("standardEnabled" + chartKey, false);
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
                mode = "None";
                // A selection mode opened under the previous mode is invalidated and closed.
                // onDestroyActionMode then restores the seats and clears the count.
                if (actionMode != null) {
                    actionMode.invalidate();
                    actionMode.finish();
                }
                updateSeatLabels();
                updateInfoBar();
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
                mode = "Attendance";
                if (actionMode != null) {
                    actionMode.invalidate();
                    actionMode.finish();
                }
                updateSeatLabels();
                updateInfoBar();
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
                mode = "Grades";
                if (actionMode != null) {
                    actionMode.invalidate();
                    actionMode.finish();
                }
                getSupportActionBar().setTitle(getString(R.string.AssignmentsText));
                updateSeatLabels();
                updateInfoBar();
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
                mode = "Notes";
                if (actionMode != null) {
                    actionMode.invalidate();
                    actionMode.finish();
                }
                updateSeatLabels();
                updateInfoBar();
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
            Drawable wrappedIcon = DrawableCompat.wrap(overflowIcon);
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
                                if (!checked[a]) {
                                    checked[a] = true;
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
                        actionMode.setTitle("" + checkedCount);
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
                                    items[counter] = "(" + attendanceCodes[a] + ") " + "   " + attendanceLabels[a];
                                } else if (attendanceCodes[a].length() == 2) {
                                    items[counter] = "(" + attendanceCodes[a] + ") " + " " + attendanceLabels[a];
                                } else {
                                    items[counter] = "(" + attendanceCodes[a] + ") " + attendanceLabels[a];
                                }
                                keys[counter] = attendanceKeys[a];
                                counter++;
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
                        builder.setTitle(getString(R.string.SelectMultiAttendance));
                        // The listener gets keys in the same order as items, so a tapped row index
                        // maps straight to its slot's key.
                        builder.setItems(items, new SeatingAttendanceBulkListener(SeatingChartNew.this, keys));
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
                        positiveView.setOnClickListener(new PresentStatusListener(SeatingChartNew.this,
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
                                new SeatingNotesSaveListener(SeatingChartNew.this, noteEdit));
                        builder.setNegativeButton(getString(R.string.Cancel),
                                new SeatingChartKeyboardHideListener(SeatingChartNew.this, noteEdit));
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
                            builder.setItems(values, new SeatingChartAssignListener(SeatingChartNew.this, ratings, values));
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
                            optionsIcon.setOnClickListener(new ImageEditClickListener(SeatingChartNew.this,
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
                                    new SeatingScoreBulkListener(SeatingChartNew.this, scoreEdit, commentEdit));
                            builder.setNegativeButton(getString(R.string.Cancel),
                                    new SeatingChartHideKeyboardListener(SeatingChartNew.this, scoreEdit));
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
                mode.setTitle("" + checkedCount);
                mode.getMenuInflater().inflate(R.menu.menu_actionmode_seating_chart, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // However the selection mode ends, the seat backgrounds are restored and the count
                // is zeroed. actionMode is set to null so that the mode buttons' null checks see
                // no open mode.
                restartSeatChart();
                checkedCount = 0;
                actionMode.finish();
                actionMode.invalidate();
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode selectionMode, Menu menu) {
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
                if (mode.equals("Attendance")) {
                    gradesItem.setVisible(false);
                    if (attendanceDayCount > 0) {
                        attendanceItem.setVisible(true);
                    } else {
                        attendanceItem.setVisible(false);
                    }
                } else if (mode.equals("Grades")) {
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
                    chartTemplate = prefs.getInt("seatingChartTemplateIntTwo" + chartKey, 0);
                } else {
                    chartNumber = 1;
                    chartLabel.setText(getString(R.string.Chart) + " 1");
                    chartTemplate = prefs.getInt("seatingChartTemplateInt" + chartKey, 0);
                }
                // Rebuild order: clear all seat views, draw the new template, load that chart's
                // positions, then place the seats and refresh their contents, so seats are placed
                // only after their positions are loaded.
                chartContainer.removeAllViews();
                loadTemplate();
                loadSeatCoordinates();
                placeSeats();
                updateInfoBar();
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
                if (mode.equals("Attendance")) {
                    if (attendanceDayIndex > -1) {
                        showAttendanceDayList(selectionLabel);
                    }
                } else if (mode.equals("Grades")) {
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
                        if (autoNext) {
                            pickRandomStudentNoRepeat();
                        } else {
                            pickRandomStudent();
                        }
                    } else if (presentCount == 0) {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.AllStudentsAbsent));
                    } else if (autoNext) {
                        pickRandomStudentNoRepeat();
                    } else {
                        pickRandomStudent();
                    }
                } else {
                    showToast(getString(R.string.noStudentAdddedMessage));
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
                showTemplateDialog();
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
                    chartNames[a] = getString(R.string.Period) + " " + periodNumber;
                } else {
                    chartNames[a] = savedNames[periodNumber].replace("*!", ",");
                }
            } else {
                chartNames[a] = getString(R.string.Period) + " " + periodNumber;
            }
        }
        // All data loads finish before createSeats builds the seat views. Seat positions are
        // loaded before seats are created.
        loadStudents();
        loadAttendanceSymbols();
        loadAttendance();
        loadCustomGradeNames();
        loadSeatCoordinates();
        loadAssignments();
        createCardViews();
        // currentPeriod counts from 0, so the fallback label shows currentPeriod + 1. Example:
        // period index 0 is shown as "Period 1".
        if (chartNames[currentPeriod].equals("")) {
            classNameLabel.setText(getString(R.string.Period) + " " + (currentPeriod + 1));
        } else {
            classNameLabel.setText(chartNames[currentPeriod]);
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
                if (mode.equals("Attendance")) {
                    // In Attendance mode, a date picker opens on today's date. The fragment's
                    // static fields carry the context, listener and start date, so they are
                    // written before show.
                    attendanceCalendar = Calendar.getInstance();
                    attendanceCalendar.setTimeInMillis(System.currentTimeMillis());
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    AttendanceHolder dateListener = new AttendanceHolder(SeatingChartNew.this);
                    Calendar calendar = attendanceCalendar;
                    SeatingAttendanceDatePickerFragment fragment = new SeatingAttendanceDatePickerFragment();
                    fragment.setCancelable(true);
                    // These fields are static, so every SeatingAttendanceDatePickerFragment instance shares them
                    // and the most recent write is the one that counts.
                    SeatingAttendanceDatePickerFragment.chartHolder = dateListener;
                    SeatingAttendanceDatePickerFragment.selectedYear = calendar.get(Calendar.YEAR);
                    SeatingAttendanceDatePickerFragment.selectedMonth = calendar.get(Calendar.MONTH);
                    SeatingAttendanceDatePickerFragment.selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                    Bundle arguments = new Bundle();
                    arguments.putString("title", "Select date");
                    fragment.setArguments(arguments);
                    datePicker = fragment;
                    fragment.show(transaction, "DatePickerFragment4");
                    datePicker.setCancelable(true);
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
                        showToast(getString(R.string.AddAssignmentWarning));
                    }
                }
            }
        });

        // Sets the first bar state from the launch mode. Attendance highlights its own button. Any
        // other value, including None or Notes, gets the Assignments highlight and title while
        // chartKey keeps the value it was given. The add button is shown in both cases.
        if (mode.equals("Attendance")) {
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
        showHelpOverlay();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_seating_chart_new, menu);


        return true;
    }

    @Override
    public void onDestroy() {
        // Stops any speech in progress and releases the engine before the activity is torn down.
        // The null check covers an engine that was never created.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }

    @Override
    public void onInit(int status) {

        // Failure statuses leave the engine at its own default language.
        if (status == TextToSpeech.SUCCESS) {
            try {
                int result = tts.setLanguage(Locale.getDefault());
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // Fall back to US English if locale is unavailable
                    tts.setLanguage(Locale.US);
                } else {
                    // When the device locale is supported, the language is switched again to the
                    // locale of the engine's default voice, so that voice decides the final
                    // language.
                    tts.setLanguage(tts.getDefaultVoice().getLocale());
                }

            } catch (Exception e) {
                try {
                    // Any exception from the block above, including from the default voice lookup,
                    // falls back to US English. A second failure is ignored and the engine keeps
                    // whatever language it had.
                    tts.setLanguage(Locale.US);
                } catch (Exception e2) { /* fallback also failed */ }

            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case breaks and then reaches super.onOptionsItemSelected, so this method returns
        // the superclass result even for handled items.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Seat coordinates are written before finish() so the chart's current layout is
                // not lost when going up.
                saveSeatCoordinates();
                finish();
                break;

            case R.id.Settings:
                showTemplateDialog();
                break;

            case R.id.Help:
                // Toggles the help panel. helpVisible mirrors the container's visibility and is
                // also set by onResume for first-time tips.
                if (helpVisible) {
                    helpVisible = false;
                    container.setVisibility(View.GONE);
                } else {
                    helpVisible = true;
                    container.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.Template:

                // Saves the layout before the template editor starts, so the chart's state is
                // stored before leaving this screen.
                saveSeatCoordinates();
                Intent intent2 = new Intent(this, SeatingChartTemplate.class);
                intent2.putExtra("currentYear", currentYear);
                intent2.putExtra("scale", scale);
                intent2.putExtra("deviceType", deviceType);
                intent2.putExtra("darkMode", darkMode);
                startActivity(intent2);
                break;

            case R.id.PDF:

                // The target is a per-app external folder, and the file name comes from the
                // period's chart name.
                String outputLocation = getExternalFilesDir(null) + "/PDF/SeatingCharts/";
                String PDFname = chartNames[currentPeriod];
                // Matches backslash, slash, question mark, colon, quote, asterisk, angle brackets
                // and pipe, so "P1: Math/Sci" becomes "P1- Math-Sci_SeatingChart.pdf".
                String regex = "[\\\\/?:\"*><|]";
                // Replace invalid filename characters with a dash
                String validFilename = PDFname.replaceAll(regex, "-");
                outputLocation = outputLocation + validFilename + "_SeatingChart.pdf";

                File PDFFile = new File(outputLocation);
                // An older export with the same name is removed first, so the new file does not
                // collide with it.
                if (PDFFile.exists()) {
                    PDFFile.delete();
                }

                // Seat coordinates are saved before rendering so the bitmap reflects the latest
                // positions.
                saveSeatCoordinates();
                ChartDateHelper ph = new ChartDateHelper();

                String name = chartNames[currentPeriod].replace("*!", ",");

                Bitmap bitmap = ph.renderSeatingChart(this, name, chartNumber, currentYear, currentMP, currentPeriod);

                String html = "";
                boolean landScape = false;

                // Fits the image into a page box. The long side is set to 950 when the aspect
                // ratio is above 1.35; otherwise the short side is set to 650, and the other side
                // is scaled to match. For example, a 1400x1000 bitmap has ratio 1.4, so it gets
                // width 950 and height 950*1000/1400 = 678 in integer math. A 1200x1000 bitmap has
                // ratio 1.2, so it gets height 650 and width 780.
                if (bitmap.getWidth() > bitmap.getHeight()) {

                    double ratio = (double) bitmap.getWidth() / bitmap.getHeight();

                    if (ratio > 1.35) {
                        // Multiplies before dividing, so integer division truncates only once.
                        int height = 950 * bitmap.getHeight() / bitmap.getWidth();
                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                        byte[] byteFormat2 = stream2.toByteArray();
                        String bitmapEncoded2 = BaseEncoding.base64().encode(byteFormat2);

                        html = "<img src=\"data:image/png;base64," + bitmapEncoded2 + "\" height=\"" + height + "\" width=\"" + 950 + "\">";
                    } else {
                        int width = 650 * bitmap.getWidth() / bitmap.getHeight();
                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                        byte[] byteFormat2 = stream2.toByteArray();
                        String bitmapEncoded2 = BaseEncoding.base64().encode(byteFormat2);

                        html = "<img src=\"data:image/png;base64," + bitmapEncoded2 + " \" height=\"" + 650 + "\" width=\"" + width + "\">";
                    }
                    // Any bitmap wider than tall is marked landscape for the picture listener, in
                    // both size branches.
                    landScape = true;
                } else {
                    // Portrait branch: the same 1.35 threshold applies to height over width, with
                    // 950 for tall images and 650 for the rest.
                    double ratio = (double) bitmap.getHeight() / bitmap.getWidth();

                    if (ratio > 1.35) {
                        int width = 950 * bitmap.getWidth() / bitmap.getHeight();
                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                        byte[] byteFormat2 = stream2.toByteArray();
                        String bitmapEncoded2 = BaseEncoding.base64().encode(byteFormat2);

                        html = "<img src=\"data:image/png;base64," + bitmapEncoded2 + "\" height=\"" + 950 + "\" width=\"" + width + "\">";

                    } else {
                        int height = 650 * bitmap.getHeight() / bitmap.getWidth();
                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                        byte[] byteFormat2 = stream2.toByteArray();
                        String bitmapEncoded2 = BaseEncoding.base64().encode(byteFormat2);

                        html = "<img src=\"data:image/png;base64," + bitmapEncoded2 + "\" height=\"" + height + "\" width=\"" + 650 + "\">";
                    }
                }

                // The WebView is never attached to a window. It is laid out by hand at 1000x1400
                // so it has a size to render into, and it is padded by twice namePadding.
                WebView chartImage = new WebView(this);
                chartImage.layout(0, 0, 1000, 1400);
                WebSettings settings = chartImage.getSettings();
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                chartImage.setPadding(namePadding * 2, namePadding * 2, namePadding * 2, namePadding * 2);
                chartImage.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                // The listener receives the view, the orientation and the target file once the
                // page draws; the PDF is produced there, not in this method.
                chartImage.setPictureListener(new SeatingChartPictureListener(this, chartImage, landScape, PDFFile));

                break;


            case R.id.Reset:
                String[] options;

                // The third option, by last name, is offered only when a template is active and
                // the template has a seat for every student.
                if ((chartTemplate != 0) && (templateObjectCount >= studentCount)) {

                    options = new String[]{getString(R.string.ByRandomOrder), getString(R.string.ByRosterOrder), getString(R.string.ByLastName)};

                } else {
                    options = new String[]{getString(R.string.ByRandomOrder), getString(R.string.ByRosterOrder)};
                }

                AlertDialog.Builder shuffleSeatDialogBuilder = new AlertDialog.Builder(
                        this);
                shuffleSeatDialogBuilder.setTitle(getString(R.string.ResetSeatingChart));
                // The choice made in the dialog is handled by SeatingShuffleListener, which
                // receives this activity.
                shuffleSeatDialogBuilder.setItems(options, new SeatingShuffleListener(this));
                AlertDialog shuffleSeatAlertDialog = shuffleSeatDialogBuilder.create();
                shuffleSeatAlertDialog.show();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the seats' current positions whenever the screen leaves the foreground.
        saveSeatPositions();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // These four items must exist in menu_seating_chart_new, because their icons are used
        // without a null check.
        MenuItem item2 = menu.findItem(R.id.Reset);
        MenuItem item3 = menu.findItem(R.id.PDF);
        MenuItem item5 = menu.findItem(R.id.Template);
        MenuItem item8 = menu.findItem(R.id.Help);


        // MULTIPLY with white keeps the icon's own colours for dark mode, while dark gray darkens
        // them for light mode.
        if (darkMode) {
            item2.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item3.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item5.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item8.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        } else {
            item2.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item3.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item5.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item8.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores period, mode and chart number from the keys written in onSaveInstanceState,
        // then rebuilds the whole chart. currentYear and chartId are not in the bundle, so they
        // must already hold their values here.
        if (savedInstanceState != null) {
            currentPeriod = savedInstanceState.getInt("currentPeriod");
            chartKey = (currentYear * 10000) + (currentMP * 100) + currentPeriod;

            mode = savedInstanceState.getString("mode");
            chartNumber = savedInstanceState.getInt("seatingChartInt");

            // Each mode branch gives its own tab the toolbar colour and gives the other three tabs
            // the accent colour. Any mode other than the three named ones is treated as the chart
            // tab.
            if (mode.equals("Attendance")) {
                noneIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                noneLabel.setTextColor(accentColor);

                if (darkMode) {
                    attendanceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));

                } else {
                    attendanceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }

                assignmentsIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(accentColor);
                notesIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(accentColor);

                getSupportActionBar().setTitle(getString(R.string.Attendance));

            } else if (mode.equals("Grades")) {

                noneIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                noneLabel.setTextColor(accentColor);
                attendanceIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(accentColor);

                if (darkMode) {
                    assignmentsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                    assignmentsLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                } else {
                    assignmentsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    assignmentsLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }

                notesIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(accentColor);

                getSupportActionBar().setTitle(getString(R.string.AssignmentsText));

            } else if (mode.equals("Notes")) {
                noneIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                noneLabel.setTextColor(accentColor);
                attendanceIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(accentColor);
                assignmentsIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(accentColor);

                if (darkMode) {
                    notesIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));

                } else {
                    notesIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }

                getSupportActionBar().setTitle(getString(R.string.Notes));
            } else {

                if (darkMode) {
                    noneIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                    noneLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));

                } else {
                    noneIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    noneLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }

                attendanceIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(accentColor);
                assignmentsIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(accentColor);
                notesIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(accentColor);

                getSupportActionBar().setTitle("");
            }

            // Computed again just before use, because the preference lookups below depend on this
            // key.
            chartKey = (currentYear * 10000) + (currentMP * 100) + currentPeriod;
            standardEnabled = prefs.getBoolean("standardEnabled" + chartKey, false);
            // Clears the old seat views before drawSeats rebuilds them from the freshly loaded
            // data.
            chartContainer.removeAllViews();

            if (chartNumber == 1) {
                chartLabel.setText(getString(R.string.Chart) + " 1");
                chartTemplate = prefs.getInt("seatingChartTemplateInt" + chartKey, 0);

            } else {
                chartLabel.setText(getString(R.string.Chart) + " 2");
                chartTemplate = prefs.getInt("seatingChartTemplateIntTwo" + chartKey, 0);
            }

            // Students, coordinates, attendance and assignments must all be loaded before
            // drawSeats and updateHeader read them.
            loadStudents();
            loadSeatCoordinates();
            loadAttendance();
            loadAssignments();

            // The selected attendance day and assignment are restored after the loads and before
            // drawing, so the drawn seats use them.
            attendanceDayIndex = savedInstanceState.getInt("visAttendanceInt");
            selectedAssignment = savedInstanceState.getInt("visAssignmentInt");
            placeSeats();
            updateInfoBar();
            classNameLabel.setText(chartNames[currentPeriod]);


        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // First-run tips: the flag is cleared and committed at once, so the help panel opens only
        // once by itself.
        if (showTips) {
            showTips = false;
            prefsEditor.putBoolean("seatingTips", false);
            prefsEditor.commit();
            helpVisible = true;
            container.setVisibility(View.VISIBLE);
        }

        // Redraws in a fixed order: template grid, then student seats, then header.
        loadTemplate();
        placeSeats();
        updateInfoBar();

        // Scrolls once to the bottom seat and clears the flag, so later resumes do not scroll
        // again.
        if (pendingNotice) {
            scrollToBottomSeat();
            pendingNotice = false;
        }

        // Card colours are refreshed here only when both the highlight and call-once settings are
        // on.
        if (autoCall && autoNext) {
            updateSeatBackgrounds();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Seat coordinates are saved to preferences because the bundle below holds only the view
        // state.
        saveSeatCoordinates();
        // Save currently displayed student/period so onRestoreInstanceState can reload the correct data
        outState.putInt("currentPeriod", currentPeriod);
        // Each key here must match the names read back in onRestoreInstanceState.
        outState.putString("mode", mode);
        outState.putInt("visAttendanceInt", attendanceDayIndex);
        outState.putInt("visAssignmentInt", selectedAssignment);
        outState.putInt("seatingChartInt", chartNumber);
    }

    @Override
    public void onStart() {
        super.onStart();
        darkTheme = ((GlobalVar) getApplicationContext()).darkTheme;

        if (darkTheme && hideHelpIcon != null) {
            // In the dark theme the help-hide icon is hidden altogether.
            hideHelpIcon.setVisibility(View.GONE);
        }

        // Live from prefs
        speechEnabled = prefs.getBoolean("randomVoiceEnabled", true);
        speakNameOnly = prefs.getBoolean("speakFirstNameOnly", false);
        autoNext = prefs.getBoolean("callOneTime", true);
        autoCall = prefs.getBoolean("highlightStudents", false);

        // Both settings are comma-separated strings. Entry 0 is skipped and entries 1 to 10 fill
        // the ten slots, so for ",Good,Kind,..." slot 0 gets "Good". A string with fewer than
        // eleven pieces throws ArrayIndexOutOfBoundsException, and the target arrays must hold at
        // least ten entries.
        String settingPositiveNotes = prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes));
        String settingImprovementNotes = prefs.getString("negativeNotes", getString(R.string.DefaultNegativeNotes));
        String[] positiveNotes2 = settingPositiveNotes.split(",");
        String[] improvementNotes2 = settingImprovementNotes.split(",");

        for (int i = 0; i < 10; i++) {
            this.positiveNotes[i] = positiveNotes2[i + 1];
            improvementNotes[i] = improvementNotes2[i + 1];
        }


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Uses the chart container's size, not the seat's, as the bounds checked during
        // ACTION_MOVE.
        ViewGroup parent = chartContainer;
        int chartWidth = parent.getWidth();
        int chartHeight = parent.getHeight();
        // Raw screen coordinates stay stable while the seat itself moves, unlike coordinates
        // relative to the view.
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();

        final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        final int seatWidth2 = chartWidth;
        final int seatHeight2 = chartHeight;

        // Masking removes the pointer index, so second-finger events are matched as POINTER_DOWN
        // or POINTER_UP and ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                dragOffsetX = X - layoutParams.leftMargin;
                dragOffsetY = Y - layoutParams.topMargin;

                // Brings the touched seat to the top of the drawing order, so it passes over other
                // seats while dragged.
                v.bringToFront();
                savedLeftMargin = layoutParams.leftMargin;
                savedTopMargin = layoutParams.topMargin;

                touchDownX = event.getRawX();
                touchDownY = event.getRawY();

                touchDownTime = System.currentTimeMillis();
                if (!seatsLocked) {
                    // Stops the horizontal scroll view from taking the gesture, so the drag moves
                    // the seat instead of the chart. Locked seats leave scrolling enabled.
                    horizontalScroll.requestDisallowInterceptTouchEvent(true);
                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:

                return true;

            case MotionEvent.ACTION_POINTER_UP:

                return true;

            case MotionEvent.ACTION_UP:

                // Sorts the release: held over 800 ms with under 10 units of travel is a long
                // press; under 400 ms with under 6 units is a tap; anything else is a drag that
                // can snap. Travel is the pixel distance divided by scale.
                long currentTapTime = System.currentTimeMillis() - touchDownTime;

                if ((currentTapTime > 800) && (distance(touchDownX, touchDownY, event.getRawX(), event.getRawY()) / scale < 10)) {
                    // Long click: restore the seat position first
                    RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    // Puts back the margins saved at ACTION_DOWN before the click handlers run,
                    // undoing any small shift made during the press.
                    mParams.leftMargin = savedLeftMargin;
                    mParams.topMargin = savedTopMargin;
                    v.setLayoutParams(mParams);

                    v.performLongClick();

                } else if ((currentTapTime < 400) && (distance(touchDownX, touchDownY, event.getRawX(), event.getRawY()) / scale < 6)) {
                    // Single click: restore the seat position first
                    RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    mParams.leftMargin = savedLeftMargin;
                    mParams.topMargin = savedTopMargin;
                    v.setLayoutParams(mParams);

                    v.performClick();
                } else if (chartTemplate != 0) {

                    // Seat views are tagged with their student index plus 100, so subtracting 100
                    // gives the row in seatPositions and seatViews.
                    int id = (Integer) v.getTag() - 100;

                    // Persist current visual state to seatPositions
                    saveSeatPositions();

                    // Snap the dropped seat onto the first template seat it lies in
                    int extraSeatLocation = -1;
                    boolean openSeatFound = false;
                    // Scans template cells 0 to templateObjectCount - 1 and keeps the first one whose
                    // rectangle, edges included, contains the seat's top-left corner. Later
                    // matches are ignored.
                    for (int i = 0; i < templateObjectCount; i++) {
                        if (openSeatFound == false) {
                            if ((seatPositions[id][0] >= extraSeatGrid[i][0]) && (seatPositions[id][0] <= extraSeatGrid[i][0] + innerSeatWidth) && (seatPositions[id][1] >= extraSeatGrid[i][1]) && (seatPositions[id][1] <= extraSeatGrid[i][1] + innerSeatHeight)) {
                                openSeatFound = true;
                                extraSeatLocation = i;

                            }
                        }

                    }

                    if (openSeatFound != false) {

                        // A short 50 ms vibration signals a successful snap.
                        final Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        long milliseconds = 50;
                        v2.vibrate(milliseconds);

                        // Places the seat 3 pixels left of and above the cell, matching the -3
                        // margin that ACTION_MOVE treats as inside the chart.
                        seatPositions[id][0] = extraSeatGrid[extraSeatLocation][0] - 3;
                        seatPositions[id][1] = extraSeatGrid[extraSeatLocation][1] - 3;

                        // A fresh LayoutParams of full seat size replaces the dragged one, which
                        // also resets the seat's other margins.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                seatWidth, seatHeight);
                        params.leftMargin = seatPositions[id][0];
                        params.topMargin = seatPositions[id][1];

                        ((View) seatViews[id]).setLayoutParams(params);
                    }
                }
                return true;

            case MotionEvent.ACTION_MOVE:

                // A seat whose margins already sit outside the chart (left or top below -3, or
                // right or bottom past the chart size) ignores further movement.
                if ((lParams.leftMargin < -3) || (lParams.rightMargin > seatWidth2) || (lParams.topMargin < -3) || (lParams.bottomMargin > seatHeight2)) {

                    return false;

                } else if (seatsLocked) {

                    Log.e("TAPRO33", distance(touchDownX, touchDownY, event.getRawX(), event.getRawY()) / scale + "");
                    if ((distance(touchDownX, touchDownY, event.getRawX(), event.getRawY()) / scale) > 5) {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.SeatsCannotMoveMessage));
                    }
                    return false;

                } else {
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    ViewGroup container = chartContainer;
                    int containerWidth = container.getWidth();
                    int containerHeight = container.getHeight();

                    // Each axis is clamped on its own. For example, in a 1000-pixel-wide chart
                    // with seatWidth 150, a proposed left of 900 is not below 850, so the left
                    // margin keeps its last value while vertical movement continues.
                    if ((X - dragOffsetX > 0) && (X - dragOffsetX < (containerWidth - seatWidth))) {
                        layoutParams2.leftMargin = X - dragOffsetX;
                    }
                    if ((Y - dragOffsetY > 0) && (Y - dragOffsetY < (containerHeight - seatHeight))) {
                        layoutParams2.topMargin = Y - dragOffsetY;
                    }

                    v.setLayoutParams(layoutParams2);
                    return true;
                }

            case MotionEvent.ACTION_OUTSIDE:

                break;

        }

        // Reached only for ACTION_OUTSIDE and actions not listed above. The chart is redrawn and
        // the event is not consumed.
        chartContainer.invalidate();

        return false;
    }

    public void loadAttendance() {
        // The default " , " splits into two placeholders, so an unsaved class gets zero dates and
        // selectedDate becomes -1.
        String[] dateStrings = prefs.getString("date" + chartKey, " , ").split(",");
        attendanceDayCount = dateStrings.length - 2;
        attendanceDayIndex = attendanceDayCount - 1;
        String[] noteStrings = prefs.getString("classNotes" + chartKey, " , ").split(",");
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        // dates, dateTimes, classComments, attendance and attendanceComments must already be
        // allocated large enough, because this method only fills them.
        for (int i = 0; i < attendanceDayCount; i++) {
            // Older entries store seconds as a decimal value, newer ones milliseconds
            if (dateStrings[i + 1].contains(".")) {
                // A decimal value counts as seconds, so "12.5" becomes 12500 milliseconds before
                // it is formatted.
                long time = (long) (Double.parseDouble(dateStrings[i + 1]) * 1000.0);
                timestamps[i] = time;
                attendanceDayLabels[i] = format.format(new Date(time));
            } else {
                timestamps[i] = Long.parseLong(dateStrings[i + 1]);
                attendanceDayLabels[i] = format.format(new Date(timestamps[i]));
            }
            // A note exists only when index i + 1 falls before the trailing placeholder; otherwise
            // the date gets an empty comment.
            if (noteStrings.length - 2 > i) {
                classNotes[i] = noteStrings[i + 1];
            } else {
                classNotes[i] = "";
            }
        }
        for (int i = 0; i < studentCount; i++) {
            // Records are keyed by chartKey plus the student's names and id, so a renamed student
            // no longer matches their stored attendance.
            String[] codes = prefs.getString("attendance" + chartKey + firstNames[i] + lastNames[i] + studentIds[i], " , ").split(",");
            String[] comments = prefs.getString("attendanceCom" + chartKey + firstNames[i] + lastNames[i] + studentIds[i], " , ").split(",");
            for (int j = 0; j < attendanceDayCount; j++) {
                // The check length > j + 2 stops j + 1 from landing on the trailing placeholder;
                // dates with no stored code default to "E".
                if (codes.length > j + 2) {
                    attendance[i][j] = codes[j + 1];
                } else {
                    attendance[i][j] = "E";
                }
                if (comments.length > j + 2) {
                    attendanceCommentGrid[i][j] = comments[j + 1];
                } else {
                    attendanceCommentGrid[i][j] = "";
                }
            }
        }
    }

    public void loadCustomGradeNames() {
        String[] customGradeStrings = prefs.getString("customGrades" + chartKey, " , ").split(",");
        // Entries come in pairs and only the first item of each pair is kept as a name: "
        // ,A,x,B,y, " splits into 6 parts, giving (6 - 2) / 2 = 2 names, A and B.
        customGradeCount = (customGradeStrings.length - 2) / 2;
        for (int i = 0; i < customGradeCount; i++) {
            customGradeNames[i] = customGradeStrings[i * 2 + 1];
        }
    }

    public void loadAssignments() {
        String[] titles = prefs.getString("title" + chartKey, " , ").split(",");
        String[] maxPoints = prefs.getString("mxp" + chartKey, " , ").split(",");
        // The newest assignment, the last one, is selected by default; with no assignments
        // selectedAssignment is -1.
        assignmentCount = titles.length - 2;
        selectedAssignment = assignmentCount - 1;
        for (int i = 0; i < assignmentCount; i++) {
            assignmentNames[i] = titles[i + 1];
            try {
                // Maximum points may be stored as a decimal, which is truncated, so "9.5" gives 9;
                // text that cannot be parsed gives 0.
                assignmentMaxPoints[i] = (int) Double.parseDouble(maxPoints[i + 1].trim());
            } catch (NumberFormatException e) {
                assignmentMaxPoints[i] = 0;
            }
        }
        for (int i = 0; i < studentCount; i++) {
            String[] grades = prefs.getString("as" + chartKey + firstNames[i] + lastNames[i] + studentIds[i], " , ").split(",");
            String[] comments = prefs.getString("assignmentCom" + chartKey + firstNames[i] + lastNames[i] + studentIds[i], " , ").split(",");
            for (int j = 0; j < assignmentCount; j++) {
                if (grades.length > j + 2) {
                    assignmentGrades[i][j] = grades[j + 1];
                } else {
                    assignmentGrades[i][j] = "";
                }
                if (comments.length > j + 2) {
                    assignmentComments[i][j] = comments[j + 1];
                } else {
                    assignmentComments[i][j] = "";
                }
            }
        }
    }

    public void loadSeatCoordinates() {
        String coordinates;
        // Chart 1 and chart 2 keep their seat positions under separate keys for the same class.
        if (chartNumber == 1) {
            coordinates = prefs.getString("seatCoordinates" + chartKey, " , ");
        } else {
            coordinates = prefs.getString("seatCoordinatesTwo" + chartKey, " , ");
            // An unsaved second chart only shows an alert; loading goes on and every active
            // student gets the default position below.
            if (coordinates.equals(" , ")) {
                showMessageDialog(getString(R.string.Alert), getString(R.string.SeatingChart2Explanation));
            }
        }
        // Each seat entry holds first name, last name, id, x and y
        String[] coordinateStrings = coordinates.split(",");
        // Every match for a student is applied, so if a student appears twice, the later entry
        // wins.
        int seatCount = (coordinateStrings.length - 2) / 5;
        for (int i = 0; i < studentCount; i++) {
            if (studentStatuses[i].equals("active")) {
                boolean found = false;
                for (int j = 0; j < seatCount; j++) {
                    int offset = j * 5;
                    if (firstNames[i].equals(coordinateStrings[offset + 1]) && lastNames[i].equals(coordinateStrings[offset + 2])
                            && studentIds[i].equals(coordinateStrings[offset + 3])) {
                        double x = Double.parseDouble(coordinateStrings[offset + 4]);
                        // Stored values are scaled by density, and by a further 1 / 1.5 on small
                        // screens. With x = 100 and density 2, that gives 200 on a large screen or
                        // 133 on a small one.
                        if (useLargeIcons) {
                            seatPositions[i][0] = (int) (x * scale);
                        } else {
                            seatPositions[i][0] = (int) (x * scale / 1.5);
                        }
                        double y = Double.parseDouble(coordinateStrings[offset + 5]);
                        if (useLargeIcons) {
                            seatPositions[i][1] = (int) (y * scale);
                        } else {
                            seatPositions[i][1] = (int) (y * scale / 1.5);
                        }
                        found = true;
                    }
                }
                // Unmatched active students are placed at 30 by 10 density units, rounded to the
                // nearest pixel.
                if (!found) {
                    seatPositions[i][0] = (int) (30.0F * scale + 0.5F);
                    seatPositions[i][1] = (int) (scale * 10.0F + 0.5F);
                }
            }
        }
    }

    public void showAssignmentList(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        // Items are added newest first, and each item id is the assignment index that the click
        // handler reads back.
        for (int i = assignmentCount - 1; i >= 0; i--) {
            // Titles are shown with "*!" turned back into commas, because a raw comma would split
            // the stored list.
            menu.getMenu().add(0, i, 0, assignmentNames[i].replace("*!", ","));
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectedAssignment = item.getItemId();
                updateInfoBar();
                selectionLabel.setText(assignmentNames[selectedAssignment].replace("*!", ","));
                return true;
            }
        });
        menu.show();
    }

    public void showAttendanceDayList(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        // Newest date first; the item id is the index into dates and attendance.
        for (int i = attendanceDayCount - 1; i >= 0; i--) {
            menu.getMenu().add(0, i, 0, attendanceDayLabels[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                attendanceDayIndex = item.getItemId();
                updateInfoBar();
                selectionLabel.setText(attendanceDayLabels[attendanceDayIndex]);
                return true;
            }
        });
        menu.show();
    }

    public void showClassList(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        for (int i = 0; i < visibleClasses; i++) {
            menu.getMenu().add(0, i, 0, chartNames[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Runs before classPeriod and chartKey change, so it still works on the class
                // being left.
                saveSeatCoordinates();
                currentPeriod = item.getItemId();
                // Must be recomputed before any loader below runs, because all of them read keys
                // built from chartKey.
                chartKey = currentMP * 100 + currentYear * 10000 + currentPeriod;
                standardEnabled = prefs.getBoolean("standardEnabled" + chartKey, false);
                // Switching class always returns to chart 1 and reads that class's template
                // number.
                chartNumber = 1;
                chartLabel.setText(getString(R.string.Chart) + " 1");
                chartTemplate = prefs.getInt("seatingChartTemplateInt" + chartKey, 0);
                // Removes the old class's seat and template views before loadTemplate and
                // placeSeats add new ones.
                chartContainer.removeAllViews();
                loadCustomGradeNames();
                // Sets studentCount and the name arrays that loadSeatCoordinates, loadAttendance
                // and loadAssignments depend on.
                loadStudents();
                loadSeatCoordinates();
                loadAttendance();
                loadAssignments();
                attendanceDayIndex = attendanceDayCount - 1;
                selectedAssignment = assignmentCount - 1;
                loadTemplate();
                placeSeats();
                updateInfoBar();
                updateInfoBar();
                classNameLabel.setText(chartNames[currentPeriod]);
                return true;
            }
        });
        menu.show();
    }

    public void loadAttendanceSymbols() {
        DecimalFormatSymbols symbolpattern = DecimalFormatSymbols.getInstance(Locale.getDefault());
        prefs.getString("dseparator", "" + symbolpattern.getDecimalSeparator());
        // Symbol and label lists have a leading placeholder, so entry i is read from index i + 1.
        String[] attendanceCodes = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] attendanceLabels = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        // The palette has 18 colors, and stored color choices are indices into it.
        int[] colors = {Color.rgb(177, 65, 67),
                Color.rgb(255, 122, 122),
                Color.rgb(233, 30, 99),
                Color.rgb(255, 87, 34),
                Color.rgb(255, 152, 0),
                Color.rgb(255, 193, 7),
                Color.rgb(205, 220, 57),
                Color.rgb(139, 195, 74),
                Color.rgb(61, 142, 37),
                Color.rgb(0, 150, 136),
                Color.rgb(0, 188, 212),
                Color.rgb(0, 169, 244),
                Color.rgb(33, 150, 243),
                Color.rgb(58, 79, 146),
                Color.rgb(156, 39, 176),
                Color.rgb(103, 58, 183),
                Color.rgb(140, 140, 140),
                Color.rgb(80, 80, 80)};
        // This list has no leading placeholder and is read from index 0. With the default, the
        // first symbol gets index 8, which is rgb(61, 142, 37).
        String[] aC = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        for (int i = 0; i < 12; i++) {
            this.attendanceCodes[i] = attendanceCodes[i + 1];
            this.attendanceLabels[i] = attendanceLabels[i + 1];
            attendanceColors[i] = colors[Integer.parseInt(aC[i])];
        }
    }

    public void loadStudents() {
        String[] studentStrings = prefs.getString("classStudentNames" + chartKey, " , ").split(",");
        // Each student entry holds first name, last name, id and status
        studentCount = (studentStrings.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            int offset = i * 4;
            firstNames[i] = studentStrings[offset + 1];
            lastNames[i] = studentStrings[offset + 2];
            studentIds[i] = studentStrings[offset + 3];
            studentStatuses[i] = studentStrings[offset + 4];
            // Starts as the identity mapping, so position i refers to the same student in every
            // array.
            seatOrder[i] = i;
            // The per-year record is a comma list read by fixed position: 4 is the nickname, 5 the
            // language, 6 the gender and 11 the extra info. saveExtraInfo writes back to position
            // 11.
            String[] studentData = prefs.getString("year" + currentYear + firstNames[i] + lastNames[i] + studentIds[i],
                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").split(",");
            genders[i] = studentData[6];
            availability[i] = studentData[11];
            nicknames[i] = studentData[4];
            rosterNames[i] = studentData[5];
        }
    }

    public void loadTemplate() {
        chartContainer.removeAllViews();
        templateObjectCount = 0;
        // Template 0 means no template, so only the seats are drawn.
        if (chartTemplate != 0) {
            // Templates are keyed by number and year, not by class, so classes in the same year
            // can share one.
            String[] coordinateStrings = prefs.getString("templateCoordinates" + chartTemplate + "-" + currentYear, " , ").split(",");
            templateObjectCount = (coordinateStrings.length - 2) / 2;
            for (int i = 0; i < templateObjectCount; i++) {
                if (useLargeIcons) {
                    extraSeatGrid[i][0] = (int) (Double.parseDouble(coordinateStrings[i * 2 + 1]) * scale);
                    extraSeatGrid[i][1] = (int) (Double.parseDouble(coordinateStrings[i * 2 + 2]) * scale);
                } else {
                    extraSeatGrid[i][0] = (int) (Double.parseDouble(coordinateStrings[i * 2 + 1]) * scale / 1.5);
                    extraSeatGrid[i][1] = (int) (Double.parseDouble(coordinateStrings[i * 2 + 2]) * scale / 1.5);
                }
                // templateObjects must already hold views for every index; each is drawn at
                // objectWidth by objectHeight, with its margin nudged 3 px right and 3 px up.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(innerSeatWidth, innerSeatHeight);
                params.leftMargin = extraSeatGrid[i][0] + 3;
                params.topMargin = extraSeatGrid[i][1] - 3;
                // Added before placeSeats adds the seats, so the seats are drawn on top of the
                // template objects.
                chartContainer.addView(cardBacks[i], params);
            }
        } else {
            templateObjectCount = 0;
        }
    }

    public void placeSeats() {
        // prepareSeats runs first, so the seat views exist before they are positioned.
        updateSeatLabels();
        for (int i = 0; i < studentCount; i++) {
            // Inactive students get no view, which matches loadSeatCoordinates leaving their
            // coordinates unset.
            if (studentStatuses[i].equals("active")) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                params.leftMargin = seatPositions[i][0];
                params.topMargin = seatPositions[i][1];
                chartContainer.addView(seatViews[i], params);
            }
        }
    }

    public void pickRandomStudent() {
        // A student counts as available when active and, if any dates exist, not coded UA, AE or D
        // on the selected date.
        int availableCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (studentStatuses[i].equals("active")
                    && (attendanceDayCount <= 0 || !attendance[i][attendanceDayIndex].equals("UA") && !attendance[i][attendanceDayIndex].equals("AE")
                    && !attendance[i][attendanceDayIndex].equals("D"))) {
                availableCount++;
            }
        }
        if (availableCount > 0) {
            // The draw covers all studentCount indices. The absence check below applies only when
            // attendance dates exist.
            int index = new Random().nextInt(studentCount);
            if (!studentStatuses[index].equals("active")) {
                pickRandomStudent();
                return;
            }
            String firstName = firstNames[index];
            String lastName = lastNames[index];
            String id = studentIds[index];
            String spokenName = nicknames[index];
            if (spokenName.equals("")) {
                spokenName = firstName;
            }
            if (attendanceDayCount > 0) {
                // When the drawn student is absent, the method calls itself again to draw anew,
                // using the same counts.
                if (presentCount > 0) {
                    if (!attendance[index][attendanceDayIndex].equals("UA") && !attendance[index][attendanceDayIndex].equals("AE")
                            && !attendance[index][attendanceDayIndex].equals("D")) {
                        showPickedStudentDialog(firstName, lastName, id);
                        if (speechEnabled && tts != null) {
                            // Language "0" speaks in the device locale; any other value switches
                            // to Spanish (Mexico) before speaking.
                            if (rosterNames[index].equals("0")) {
                                tts.setLanguage(Locale.getDefault());
                            } else {
                                tts.setLanguage(new Locale("es", "MX"));
                            }
                            if (!speakNameOnly) {
                                // QUEUE_ADD appends to the speech queue, so names from quick
                                // repeated picks are spoken in turn rather than cut off.
                                tts.speak(spokenName + "  " + lastName, TextToSpeech.QUEUE_ADD, null);
                            } else {
                                tts.speak(spokenName, TextToSpeech.QUEUE_ADD, null);
                            }
                        }
                    } else {
                        // Picked student is absent, try again
                        pickRandomStudent();
                    }
                } else {
                    showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentAvailable));
                }
            } else {
                // With no attendance dates, any drawn index is highlighted and spoken without an
                // absence check.
                showPickedStudentDialog(firstName, lastName, id);
                if (speechEnabled && tts != null) {
                    if (rosterNames[index].equals("0")) {
                        tts.setLanguage(Locale.getDefault());
                    } else {
                        tts.setLanguage(new Locale("es", "MX"));
                    }
                    if (!speakNameOnly) {
                        tts.speak("    " + spokenName + " " + lastName, TextToSpeech.QUEUE_ADD, null);
                    } else {
                        tts.speak("    " + spokenName, TextToSpeech.QUEUE_ADD, null);
                    }
                }
            }
        } else {
            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentAvailable));
        }
    }

    public void restartSeatChart() {
        for (int i = 0; i < studentCount; i++) {
            // Clears every check mark before the backgrounds are reset.
            checked[i] = false;
        }
        if (seatColorMode && seatColorEnabled) {
            // In seat-color mode the seat colors are reapplied instead of the plain backgrounds
            // below.
            updateSeatColors();
        } else {
            // The same drawable instance is set as the outer background of every seat.
            GradientDrawable back = new GradientDrawable();
            back.setCornerRadius(10.0F);
            if (darkMode) {
                back.setColor(Color.rgb(70, 70, 70));
            } else {
                // -1 is opaque white (0xFFFFFFFF).
                back.setColor(-1);
            }
            for (int i = 0; i < studentCount; i++) {
                seatViews[i].setBackground(back);
                if (darkMode) {
                    seatBackgrounds[i].setBackgroundColor(Color.rgb(70, 70, 70));
                } else {
                    seatBackgrounds[i].setBackgroundColor(-1);
                }
            }
        }
    }

    public void saveExtraInfo(String firstName, String lastName, String id, String value) {
        String[] studentData = prefs.getString("year" + currentYear + firstName + lastName + id,
                " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").split(",");
        // Position 11 is the extra-info field that loadStudents reads. A value containing a comma
        // would shift every later field.
        studentData[11] = value;
        String result = " ,";
        int i = 0;
        // Rebuilds the list with its placeholders: [" ","a","b"," "] becomes " ,a,b, ", keeping
        // middle elements 1 to length - 2.
        while (i < studentData.length - 2) {
            i++;
            result = result + studentData[i] + ",";
        }
        String saved = result + " ";
        // Only stages the value in the editor; it is not saved until apply or commit is called on
        // that editor.
        prefsEditor.putString("year" + currentYear + firstName + lastName + id, saved);
    }

    public interface DateSetCallback {}
}
