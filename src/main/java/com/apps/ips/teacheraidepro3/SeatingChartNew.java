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

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;

import app.dialogs.AttendanceMenuListener;
import app.dialogs.CancelGradeClickListener;
import app.dialogs.CommentTextWatcher;
import app.dialogs.DatePickerFragment4;
import app.dialogs.DecimalCommaWatcher;
import app.dialogs.GradeCalculator;
import app.dialogs.GradeOptionsClickListener;
import app.dialogs.NotesMenuListener;
import app.dialogs.SaveGradeClickListener;
import app.dialogs.StandardGradeMenuListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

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
    public int paddingUnit;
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
    public DatePickerFragment4 datePicker;

    /**
     * These limits are read by the array initializers below, which run in declaration order, so
     * they must stay above those fields; arrays sized with a literal 200 keep that size even if a
     * limit changes.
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
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] studentStatuses = new String[200];
    public String[] genders = new String[200];
    public int[] seatOrder = new int[200];
    /**
     * Two ints per seat, sized to the same 200 seats as the roster arrays.
     */
    public int[][] seatPositions = new int[200][2];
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
                    menu.setOnMenuItemClickListener(new AttendanceMenuListener(chart, seatIndex, keys));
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
                        menu.setOnMenuItemClickListener(new StandardGradeMenuListener(chart, seatIndex, keys, entries));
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
                        int unit = chart.paddingUnit;
                        int doubleUnit = unit * 2;
                        // Header padding is in multiples of paddingUnit: two units at the sides,
                        // four on top and three below.
                        headerRow.setPadding(doubleUnit, unit * 4, doubleUnit, unit * 3);
                        LinearLayout nameColumn = new LinearLayout(chart);
                        nameColumn.setOrientation(1);
                        nameColumn.setGravity(17);
                        TextView nameText = new TextView(chart);
                        nameText.setPadding(chart.paddingUnit * 2, 0, 0, 0);
                        nameText.setTextSize(18.0F);
                        if (chart.darkMode) {
                            nameText.setTextColor(Color.rgb(240, 240, 240));
                        } else {
                            nameText.setTextColor(Color.rgb(30, 30, 30));
                        }
                        // Full name on the first line and the student ID under it.
                        nameText.setText(chart.firstNames[seatIndex] + " " + chart.lastNames[seatIndex]);
                        TextView idText = new TextView(chart);
                        idText.setPadding(chart.paddingUnit * 2, 0, 0, 0);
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
                            int thumbSize = chart.paddingUnit * 10;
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
                        int rowUnit = chart.paddingUnit;
                        int rowDoubleUnit = rowUnit * 2;
                        assignmentRow.setPadding(rowDoubleUnit, rowDoubleUnit, rowDoubleUnit, rowUnit);
                        TextView assignmentText = new TextView(chart);
                        assignmentText.setPadding(chart.paddingUnit * 2, 0, 0, 0);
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
                        pointsRow.setPadding(sidePadding, 0, sidePadding, chart.paddingUnit * 2);
                        // The points field is 140 dp wide, so 280 px at scale 2.0.
                        int pointsWidth = (int) (chart.scale * 140.0F);
                        EditText pointsInput = new EditText(chart);
                        pointsInput.setWidth(pointsWidth);
                        pointsInput.setHint(chart.getString(R.string.Points));
                        pointsInput.setInputType(8194);
                        TextView maxPointsText = new TextView(chart);
                        // Shows the assignment's maximum beside the input, for example " / 20".
                        maxPointsText.setText(new StringBuilder(" / ").append(chart.assignmentMaxPoints[chart.selectedAssignment]).toString());
                        maxPointsText.setPadding(0, 0, chart.paddingUnit * 3, 0);
                        maxPointsText.setTextSize(16.0F);
                        String grade = chart.assignmentGrades[seatIndex][chart.selectedAssignment];
                        // Pre-fills the field with the stored grade as formatted by
                        // GradeCalculator for the current gradeFormat.
                        pointsInput.setText(new GradeCalculator().formatGrade(chart, grade, chart.gradeFormat));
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
                        moreButton.setBackgroundResource(chart.typedValue.resourceId);
                        moreButton.setImageResource(R.drawable.vector_more_dots_h);
                        int buttonPadding = chart.paddingUnit;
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
                        moreButton.setOnClickListener(new GradeOptionsClickListener(chart, moreButton, pointsInput));
                        pointsRow.addView(pointsInput);
                        pointsRow.addView(maxPointsText);
                        pointsRow.addView(moreButton);
                        dialogLayout.addView(pointsRow);
                        LinearLayout commentRow = new LinearLayout(chart);
                        commentRow.setOrientation(1);
                        int commentUnit = chart.paddingUnit;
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
                                new CancelGradeClickListener(chart, pointsInput));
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
                menu.setOnMenuItemClickListener(new NotesMenuListener(chart, seatIndex));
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
}
