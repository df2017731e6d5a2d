/*
 * Lists the students stored for the current year, filters them as the user types a name or ID, and
 * opens either a student view or a progress report for a chosen row. onCreate reads preferences,
 * measures the screen to pick a device type and widths, and builds the whole layout in code. It
 * then parses the stored student list into parallel arrays, finds each student's class for the
 * current term, sorts by last then first name, writes the list back if the order changed, and
 * calls filterStudents to fill the list. Row views carry their array index as a tag, so the click
 * listeners read names, IDs and classes from the same index. onStart shows the tips overlay the
 * first time only.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.DismissListener;

import java.text.Collator;
import java.util.Locale;

public class BrowseStudents extends AppCompatActivity {

    // SharesPrefs
    public SharedPreferences prefs;
    /**
     * One editor shared by onCreate, which saves the re-sorted list, and onStart, which clears the
     * tips flag; each write is followed by commit().
     */
    public SharedPreferences.Editor prefsEditor;
    public boolean darkMode;

    // Files
    public int   currentYear, currentTerm;

    // Global stuff
    public int SPmode = MODE_PRIVATE;
    /**
     * One of "phone", "mtablet" or "ltablet", set in onCreate from the smallest screen side in dp;
     * it picks widths, orientation lock and text sizes, and is passed on to the next screens.
     */
    public String deviceType;
    /**
     * Display density, used to turn dp values into pixels, for example 5 dp at density 3 gives 15
     * px.
     */
    public float scale;
    /**
     * Base padding unit of 5 dp in pixels; most paddings and the search field width are multiples
     * of it.
     */
    public int screenWidth, screenHeight, spacing;
    /**
     * Holds the theme's selectableItemBackground resource id, reused as the touch-feedback
     * background of every clickable row and icon.
     */
    public TypedValue tv;
    /**
     * Comma-separated list read from "allStudentsList" + year: a leading blank field, then first
     * name, last name and ID for each student, then a trailing blank field.
     */
    public String yearString, studentsListData;
    /**
     * Only passed on as an extra to the progress report screen.
     */
    public String market = "Google";

    //My variables
    public int maxStudents = 2000;
    /**
     * Number of students parsed from the stored list; it must stay at or below maxStudents because
     * every array here is sized once from that limit.
     */
    public int studentCount;
    /**
     * Parallel arrays: index i in the name, ID, class and view arrays always refers to the same
     * student, and the sort swaps all four data arrays together to keep that true.
     */
    public String[] studentFirstNames = new String[maxStudents];
    public String[] studentLastNames = new String[maxStudents];
    public String[] studentIDs = new String[maxStudents];
    public LinearLayout studentListLayout;
    public TextView noMatchesView;
    /**
     * Rows shown by the last filterStudents call; zero makes it show noMatchesView.
     */
    public int matchCount;

    public EditText inputSearch;
    /**
     * Class index k of each student in the current term, or -1 when no class list holds that
     * student; the report listener uses it to decide between opening a report and showing an
     * alert.
     */
    public int[] currentClasses = new int[maxStudents];
    /**
     * Upper bound on class slots scanned per term when looking up each student's class.
     */
    public int maxClasses = 20;

    /**
     * Row views built once in onCreate and reused by filterStudents, which only detaches and
     * re-attaches them rather than creating new ones.
     */
    public LinearLayout studentListEntry[] = new LinearLayout[maxStudents];
    public LinearLayout studentListNameLayout[] = new LinearLayout[maxStudents];
    public TextView studentListNameText[] = new TextView[maxStudents];
    public TextView studentListInfoText[] = new TextView[maxStudents];
    public ImageView studentListReportIcon[] = new ImageView[maxStudents];

    // Tips
    public boolean tipsShowing = false;
    /**
     * Created anew on each showTipsOverlay call; hiding only sets it to GONE.
     */
    public LinearLayout tipsOverlayLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVar globalVariable = ((GlobalVar) getApplicationContext());
        int field;

        tv = new TypedValue();
        // Resolving the attribute fills tv.resourceId, which is the drawable later set as a row
        // background to give the standard touch highlight.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true);

        // Initialize and retrieve the prefs
        prefs = getSharedPreferences("UserDB", SPmode);
        prefsEditor = prefs.edit();
        // The theme is chosen before any view is created, since every view below is built from
        // this activity's context and takes its styling from it.
        darkMode = prefs.getBoolean("darkMode", false);
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        currentYear = prefs.getInt("currentYear", 0);
        // The term is stored under the "currentMP" key and is used, with the year, to build the
        // class list keys.
        currentTerm = prefs.getInt("currentMP", 0);

        // The stored year is zero-based, so year 0 is shown as "Year 1".
        yearString = "Year " + (currentYear + 1);

        // Scale factor
        scale = getResources().getDisplayMetrics().density;

        // Get the device dimensions
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Get the device type
        int smallestWidth;
        // Pixel sizes are divided by density to get dp, for example 1080 x 1920 px at density 3
        // gives 360 x 640 dp.
        int widthDP = (int) (screenWidth / scale);
        int heightDP = (int) (screenHeight / scale);
        if (widthDP <= heightDP)
            smallestWidth = widthDP;
        else
            smallestWidth = heightDP;

        // The smaller side decides the type, so rotation does not change it: 360 dp is a phone,
        // 600 dp an mtablet, 800 dp an ltablet; only phones get locked to portrait.
        if (smallestWidth < 480) {
            deviceType = "phone";
        } else if (smallestWidth < 720) {
            deviceType = "mtablet";
        } else {
            deviceType = "ltablet";
        }

        // Set the screen orientation to portrait
        if ((!deviceType.equals("ltablet")) && (!deviceType.equals("mtablet")))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Create basic spacing
        spacing = (int) (5 * scale);

        // Create the main layout
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            mainLayout.setBackgroundColor(Color.BLACK);
        else
            mainLayout.setBackgroundColor(ContextCompat.getColor(BrowseStudents.this, R.color.ToolBarColor2));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Create the primary layout that will contain everything,  EXCEPT for the toolbar
        LinearLayout primaryLayout = new LinearLayout(this);
        primaryLayout.setOrientation(LinearLayout.VERTICAL);
        primaryLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Double top padding separates the search bar from the toolbar; clip-to-padding is off so
        // the elevation shadows of the cards are not cut at the padding edge.
        primaryLayout.setPadding(spacing, spacing * 2, spacing, spacing);
        primaryLayout.setClipToPadding(false);

        int searchBarWidth;
        // Uses the current width in dp, not the smallest side, so a tablet in landscape gets a
        // narrower share: 360 dp gives two thirds, 600 dp half, 900 dp a quarter of the screen.
        if (widthDP < 480)
            searchBarWidth = screenWidth * 2 / 3;
        else if (widthDP < 820)
            searchBarWidth = screenWidth / 2;
        else
            searchBarWidth = screenWidth / 4;

        // Create the searchbar and add it to the primary layout
        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setPadding(spacing * 2, 0, spacing * 2, 0);
        searchLayout.setGravity(Gravity.CENTER_VERTICAL);
        searchLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        // MULTIPLY with a dark grey darkens the white rounded background for dark mode while
        // keeping its shape.
        if (darkMode)
            searchLayout.getBackground()
                    .setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
        searchLayout.setElevation(10f);

        // Set the size
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(searchBarWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchLayout.setLayoutParams(param);

        // Create and add the search icon
        ImageView magView = new ImageView(this);
        magView.setPadding(spacing, spacing, spacing * 2, spacing);
        magView.setImageDrawable(getDrawable(R.drawable.vector_search));
        if (darkMode)
            magView.setColorFilter(ContextCompat.getColor(BrowseStudents.this, R.color.ToolBarColorDark),
                    PorterDuff.Mode.MULTIPLY);
        else
            magView.setColorFilter(ContextCompat.getColor(BrowseStudents.this, R.color.ToolBarColor),
                    PorterDuff.Mode.MULTIPLY);

        // Create and add the cancel button
        final ImageView cancelView = new ImageView(this);
        cancelView.setPadding(spacing, spacing, spacing, spacing);
        cancelView.setImageDrawable(getDrawable(R.drawable.vector_cancel));
        if (darkMode)
            cancelView.setColorFilter(Color.rgb(180, 180, 180), PorterDuff.Mode.MULTIPLY);
        else
            cancelView.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);

        // Clearing the text fires afterTextChanged, which refilters to the full list and hides
        // this button again.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputSearch.setText("");
            }
        });

        inputSearch = new EditText(this);
        inputSearch.setBackgroundResource(android.R.color.transparent);
        inputSearch.setHint(getString(R.string.SearchStudents));
        // Width left after the search and cancel icons and the bar's side padding take their share
        // of the bar.
        inputSearch.setWidth(searchBarWidth - spacing * 18);
        // Capitalizes words as typed; matching is unaffected because both the query and the names
        // are lowercased before comparing.
        inputSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Go through the loaded names and display only those that contain the string entered
                filterStudents(inputSearch.getText().toString().toLowerCase(Locale.getDefault()));

                // The cancel icon is shown only while there is text to clear; INVISIBLE rather
                // than GONE keeps its space so the field does not shift.
                if (arg0.length() > 0) {
                    cancelView.setVisibility(View.VISIBLE);
                } else {
                    cancelView.setVisibility(View.INVISIBLE);
                }
            }

        });

        searchLayout.addView(magView);
        searchLayout.addView(inputSearch);
        searchLayout.addView(cancelView);
        // Starts hidden because the field starts empty and afterTextChanged has not yet run.
        cancelView.setVisibility(View.INVISIBLE);

        // Create and add the student layout
        LinearLayout studentLayout = new LinearLayout(this);
        studentLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        studentLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode)
            studentLayout.getBackground()
                    .setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
        studentLayout.setElevation(10f);

        // Create paddings
        studentLayout.setPadding(spacing, spacing, spacing, spacing);

        // Set the size
        if (deviceType.equals("phone"))
            param = new LinearLayout.LayoutParams(screenWidth * 4 / 5 + (int) (30 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        else if (deviceType.equals("mtablet"))
            param = new LinearLayout.LayoutParams(screenWidth * 3 / 5 + (int) (30 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        else
            param = new LinearLayout.LayoutParams(screenWidth * 2 / 5 + (int) (30 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);

        // The card is 30 dp wider than the inner list to leave room for its own padding around the
        // list.
        studentLayout.setLayoutParams(param);

        LinearLayout studentLayout2 = new LinearLayout(this);
        studentLayout2.setOrientation(LinearLayout.VERTICAL);
        int listLayoutWidth;
        if (deviceType.equals("phone")) {
            // Phones give the list four fifths of the width, mid tablets three fifths and large
            // tablets two fifths, for example 1080 px on a phone gives 864 px.
            listLayoutWidth = screenWidth * 4 / 5;
        } else if (deviceType.equals("mtablet")) {
            listLayoutWidth = screenWidth * 3 / 5;
        } else {
            listLayoutWidth = screenWidth * 2 / 5;
        }
        studentLayout2.setLayoutParams(new LinearLayout.LayoutParams(listLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        // Create and add the yearTitle layout
        TextView yearTitle = new TextView(this);
        yearTitle.setTextSize(20);
        // The format string takes yearString, for example "Year 1", as its argument.
        yearTitle.setText(String.format(getResources().getString(R.string.YearMasterTitle), yearString));
        yearTitle.setPadding(spacing * 2, spacing, spacing * 2, spacing * 3);

        if (darkMode)
            yearTitle.setTextColor(Color.rgb(200, 200, 200));
        else
            yearTitle.setTextColor(Color.rgb(60, 60, 60));

        studentLayout2.addView(yearTitle);

        // Create and add the studentList
        ScrollView studentScroll = new ScrollView(this);
        studentListLayout = new LinearLayout(this);
        studentListLayout.setOrientation(LinearLayout.VERTICAL);

        // The list sits inside a ScrollView so long class lists scroll within the card while the
        // title stays fixed above it.
        studentScroll.addView(studentListLayout);
        studentLayout2.addView(studentScroll);
        studentLayout.addView(studentLayout2);

        // A single view reused by every filterStudents call that finds no matches; it is attached
        // only after the list is cleared.
        noMatchesView = new TextView(this);
        noMatchesView.setTextSize(18);
        noMatchesView.setText(getString(R.string.NoMatchingStudentsFound));
        noMatchesView.setPadding(spacing, spacing, spacing, spacing);

        // Create the toolbar that will be at the top
        Toolbar toolbar = new Toolbar(this);
        // Must run before getSupportActionBar() below, which returns the action bar built from
        // this toolbar.
        setSupportActionBar(toolbar);

        // Set the toolbar color and layout
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(BrowseStudents.this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        // The title is blanked so only the back arrow and menu icons show.
        toolbar.setTitle("");
        // Enables the back arrow; its press arrives as android.R.id.home in onOptionsItemSelected,
        // which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Set the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, the light status bar flag makes the status icons dark so they stay
            // visible on the light toolbar color.
            if (!darkMode) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(BrowseStudents.this, R.color.ToolBarColor2));
            } else {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if (darkMode)
                getWindow().setStatusBarColor(Color.BLACK);
            else
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
        }

        // Add the views to the main Layout
        mainLayout.addView(toolbar);
        mainLayout.addView(primaryLayout);

        // Add the views to the primaryLayout
        primaryLayout.addView(searchLayout);

        // ********* Load the students
        // Load the string with all the students
        studentsListData = " , ";
        // The default " , " splits into two blank fields, which gives a count of zero when no list
        // is saved for this year.
        studentsListData = prefs.getString("allStudentsList" + currentYear, studentsListData);

        // Example: " ,Ann,Lee,7,Bo,Kim,9, " splits into 8 fields, the blank first and last fields
        // plus two triples.
        String[] sArr = studentsListData.split(",");
        // Subtracts the two blank edge fields and divides by three, so 8 fields give (8 - 2) / 3 =
        // 2 students.
        studentCount = (sArr.length - 2) / 3;

        TextView emptyTextView = new TextView(this);
        emptyTextView.setText(" ");
        // A blank text line adds a gap between the search bar and the student card.
        primaryLayout.addView(emptyTextView);

        float listWidth;
        if (deviceType.equals("phone"))
            listWidth = screenWidth * 4 / 5;
        else if (deviceType.equals("mtablet"))
            listWidth = screenWidth * 3 / 5;
        else
            listWidth = screenWidth * 2 / 5;

        // Set the name width
        int nameWidth = (int) (listWidth - scale * 60);

        // Name, info and icon colors are picked once here and applied to every row in the loop
        // below.
        int AUCBlack, AUCGray, AUCBlue;
        if (darkMode) {
            AUCBlack = Color.rgb(200, 200, 200);
            AUCGray = Color.rgb(170, 170, 170);
            AUCBlue = ContextCompat.getColor(BrowseStudents.this, R.color.ToolBarColorDark);
        } else {
            AUCBlack = Color.rgb(100, 100, 100);
            AUCGray = Color.rgb(140, 140, 140);
            AUCBlue = ContextCompat.getColor(BrowseStudents.this, R.color.ToolBarColor);
        }

        for (int i = 0; i < studentCount; i++) {
            // Offset by one to skip the leading blank field, so student 1 reads fields 4, 5 and 6.
            int j = 3 * i;
            studentFirstNames[i] = sArr[j + 1];
            studentLastNames[i] = sArr[j + 2];
            studentIDs[i] = sArr[j + 3];

            // Set the basics for the studentListEntries and add to the layout
            studentListNameLayout[i] = new LinearLayout(this);
            studentListNameLayout[i].setOrientation(LinearLayout.VERTICAL);
            // The tag is the array index; because views stay at their index while the sort moves
            // data between indices, filterStudents relabels each row from the sorted arrays and
            // the tag still points at the right student.
            studentListNameLayout[i].setTag(i);
            // Gives each tappable row the touch highlight resolved into tv at the start of
            // onCreate.
            studentListNameLayout[i].setBackgroundResource(tv.resourceId);
            studentListNameLayout[i].setOnClickListener(browseClickListener);

            studentListNameText[i] = new TextView(this);
            studentListNameText[i].setTextSize(16);
            studentListNameText[i].setPadding(spacing, spacing, spacing, 0);
            studentListNameText[i].setWidth(nameWidth);
            studentListNameText[i].setSingleLine(true);

            studentListInfoText[i] = new TextView(this);
            studentListInfoText[i].setTextSize(12);
            studentListInfoText[i].setPadding(spacing * 4, 0, spacing, spacing);
            studentListInfoText[i].setSingleLine(true);

            studentListNameText[i].setTextColor(AUCBlack);
            studentListInfoText[i].setTextColor(AUCGray);

            studentListNameLayout[i].addView(studentListNameText[i]);
            studentListNameLayout[i].addView(studentListInfoText[i]);

            studentListReportIcon[i] = new ImageView(this);
            // The report icon carries the same index as its row so reportClickListener can look up
            // that student's class.
            studentListReportIcon[i].setTag(i);
            studentListReportIcon[i].setPadding(spacing, spacing, spacing, spacing);
            studentListReportIcon[i].setImageResource(R.drawable.vector_report);
            studentListReportIcon[i].setBackgroundResource(tv.resourceId);
            studentListReportIcon[i].setColorFilter(AUCBlue);
            studentListReportIcon[i].setOnClickListener(reportClickListener);

            // Set the basics for studentListEntry and add in studentLayout
            studentListEntry[i] = new LinearLayout(this);
            // Each entry holds the tappable name block on the left and the report icon on the
            // right, centered vertically.
            studentListEntry[i].setOrientation(LinearLayout.HORIZONTAL);
            studentListEntry[i].setGravity(Gravity.CENTER_VERTICAL);
            studentListEntry[i].addView(studentListNameLayout[i]);
            studentListEntry[i].addView(studentListReportIcon[i]);
        }

        // Get the class of each student and load into an array
        for (int i = 0; i < studentCount; i++) {
            // -1 stays when no class list in this term contains the student.
            currentClasses[i] = -1;
            boolean stop = false;
            String currentName = studentFirstNames[i] + "," + studentLastNames[i] + "," + studentIDs[i];
            for (int k = 0; k < maxClasses; k++) {
                if (!stop) {
                    // Key number is year * 10000 + term * 100 + class, for example year 1, term 2,
                    // class 3 gives 10203.
                    field = currentYear * 10000;
                    field = field + currentTerm * 100 + k;
                    String aString = prefs.getString("classStudentNames" + field, " , ");
                    // Matching looks for "first,last,id" as whole comma-separated fields, so the
                    // first class whose stored list contains those fields wins; -1 means no class
                    // was found and no report is offered.
                    if (("," + aString + ",").contains("," + currentName + ",")) {
                        currentClasses[i] = k;
                        stop = true;
                    }
                }
            }
        }

        // Alphabetize names
        // Last first
        boolean copied = false;
        boolean madeChanges;
        String s;
        Collator lastNameCollator = Collator.getInstance();
        // Bubble sort on last names with the default locale collator, repeated until a full pass
        // makes no swap; every parallel array is swapped in step.
        do {
            madeChanges = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (lastNameCollator.compare(studentLastNames[i], studentLastNames[i + 1]) > 0) {
                    s = studentFirstNames[i + 1];
                    studentFirstNames[i + 1] = studentFirstNames[i];
                    studentFirstNames[i] = s;

                    s = studentLastNames[i + 1];
                    studentLastNames[i + 1] = studentLastNames[i];
                    studentLastNames[i] = s;

                    s = studentIDs[i + 1];
                    studentIDs[i + 1] = studentIDs[i];
                    studentIDs[i] = s;

                    // Classes
                    int t;
                    t = currentClasses[i + 1];
                    currentClasses[i + 1] = currentClasses[i];
                    currentClasses[i] = t;

                    madeChanges = true;
                    // Set by either sort pass so the stored list is rewritten only when the order
                    // actually changed.
                    copied = true;
                }
            }
        } while (madeChanges);

        // Alphabetize first last same last
        do {
            madeChanges = false;
            for (int i = 0; i < studentCount - 1; i++) {
                // Only adjacent students with identical last names are compared by first name, so
                // the last-name order from the first pass is kept.
                if (studentLastNames[i].equals(studentLastNames[i + 1])) {
                    if (lastNameCollator.compare(studentFirstNames[i], studentFirstNames[i + 1]) > 0) {
                        Log.e("TAPRO33", "sameLastName");
                        s = studentFirstNames[i + 1];
                        studentFirstNames[i + 1] = studentFirstNames[i];
                        studentFirstNames[i] = s;

                        s = studentLastNames[i + 1];
                        studentLastNames[i + 1] = studentLastNames[i];
                        studentLastNames[i] = s;

                        s = studentIDs[i + 1];
                        studentIDs[i + 1] = studentIDs[i];
                        studentIDs[i] = s;

                        // classes
                        int t;
                        t = currentClasses[i + 1];
                        currentClasses[i + 1] = currentClasses[i];
                        currentClasses[i] = t;

                        madeChanges = true;
                        copied = true;
                    }
                }
            }
        } while (madeChanges);

        // Rebuilds the stored string in the same layout the parser expects, blank field first and
        // last, so the next load sees the sorted order.
        if (copied) {
            studentsListData = " ,";
            for (int i = 0; i < studentCount; i++) {
                studentsListData = studentsListData + studentFirstNames[i] + "," + studentLastNames[i] + "," + studentIDs[i] + ",";
            }
            studentsListData = studentsListData + " ";
            prefsEditor.putString("allStudentsList" + currentYear, studentsListData);
            // commit() writes synchronously, so the sorted list is on disk before the screens
            // opened from here read it.
            prefsEditor.commit();
        }

        // Load the students into the layout
        filterStudents(inputSearch.getText().toString());

        // Show the main layout and add the student list to the primaryLayout
        setContentView(mainLayout);
        // The student card is added after the content view is set; it appears below the search bar
        // and spacer already in primaryLayout.
        primaryLayout.addView(studentLayout);

        // This line was to keep the keyboard from appearing when the app starts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Expects text already lowercased; the first call passes an empty string, which every name
     * contains, so all students are shown on load.
     */
    public void filterStudents(String text) {
        // Clear the entire studentListLayout
        studentListLayout.removeAllViews();

        // All rows are detached first because a view can have only one parent, and re-adding a row
        // still attached would throw.
        matchCount = 0;
        for (int i = 0; i < studentCount; i++) {
            // A student matches when the query is a substring of the first name, last name or ID,
            // all lowercased with the default locale; for example "le" matches last name "Lee" and
            // ID "L7" does not.
            if (studentFirstNames[i].toLowerCase(Locale.getDefault()).contains(text) || studentLastNames[i].toLowerCase(Locale.getDefault()).contains(text) || studentIDs[i].toLowerCase(Locale.getDefault()).contains(text)) {

                String name = studentLastNames[i] + ", ";
                studentListNameText[i].setText(name + studentFirstNames[i]);
                studentListInfoText[i].setText(studentIDs[i]);
                // Rows are re-added in array order, so the filtered list keeps the sorted order.
                studentListLayout.addView(studentListEntry[i]);

                matchCount++;
            }
        }

        // With no matching row the placeholder message is shown in place of the list.
        if (matchCount == 0) {
            studentListLayout.addView(noMatchesView);
        }
    }

    public View.OnClickListener reportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent myIntent;
            AlertDialog.Builder alertDialog;

            // The tag set in onCreate is an Integer index into the parallel arrays.
            int i = (int) view.getTag();

            // If there is a report on file
            if (currentClasses[i] != -1) {
                myIntent = new Intent(BrowseStudents.this, ProgressReport.class);
                // The report screen gets the student through studentString and the class index,
                // with the student position fixed at 0.
                myIntent.putExtra("currentStudent", 0);
                myIntent.putExtra("scale", scale);
                myIntent.putExtra("deviceType", deviceType);
                myIntent.putExtra("market", market);
                myIntent.putExtra("darkMode", darkMode);
                myIntent.putExtra("currentYear", currentYear);
                myIntent.putExtra("currentTerm", currentTerm);
                myIntent.putExtra("currentClass", currentClasses[i]);

                // Define information on form
                myIntent.putExtra("mode", "Attendance");
                myIntent.putExtra("isClassView", false);
                // First name, last name and ID are joined with no separator to identify the
                // student to the next screen.
                myIntent.putExtra("studentString", studentFirstNames[i] + studentLastNames[i] + studentIDs[i]);
                startActivity(myIntent);
            } else {
                alertDialog = new AlertDialog.Builder(BrowseStudents.this);
                // Setting Dialog Title
                alertDialog
                        .setTitle(getString(R.string.Alert))
                        .setMessage(getString(R.string.NoProgressReportAvailable))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.Dismiss), new DismissListener(BrowseStudents.this));

                // Shown when currentClasses is -1, meaning no class in the current term lists this
                // student.
                alertDialog.create().show();
            }
        }
    };

    public View.OnClickListener browseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent myIntent;

            // Index of the tapped row, taken from the tag on the name block.
            int i = (int) view.getTag();

            myIntent = new Intent(BrowseStudents.this, ViewStudentTablet.class);
            // The index is passed with the student string and the year, with mode "browse" telling
            // the next screen how it was opened.
            myIntent.putExtra("i", i);
            myIntent.putExtra("scale", scale);
            myIntent.putExtra("deviceType", deviceType);
            myIntent.putExtra("currentYear", currentYear);
            myIntent.putExtra("darkMode", darkMode);
            myIntent.putExtra("studentString", studentFirstNames[i] + studentLastNames[i] + studentIDs[i]);

            // Define information on form
            myIntent.putExtra("mode", "browse");
            // ViewStudentTablet is opened for every device type, not only tablets.
            startActivity(myIntent);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_student_locator, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.TipsOverlay:
                // The same menu item opens the overlay or hides the one showing, with tipsShowing
                // tracking which.
                if (!tipsShowing)
                    showTipsOverlay();
                else {
                    tipsOverlayLayout.setVisibility(View.GONE);
                    tipsShowing = false;
                }
                break;
            case android.R.id.home:
                // The toolbar back arrow closes this screen.
                finish();
                break;
        }

        // The super call still runs after the cases above are handled.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;

        menuItem = menu.findItem(R.id.TipsOverlay);
        // The icon is tinted white or dark grey to match the toolbar colors set in onCreate.
        if (darkMode)
            menuItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else
            menuItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag defaults to true, so the tips appear on the first visit; it is then saved as
        // false, so later starts skip them.
        boolean show = prefs.getBoolean("studentLocatorTips", true);
        if (show) {
            showTipsOverlay();
            prefsEditor.putBoolean("studentLocatorTips", false);
            prefsEditor.commit();
        }

    }

    /**
     * Builds a full-screen translucent overlay with the tips text and adds it over the current
     * content.
     */
    public void showTipsOverlay() {
        tipsShowing = true;
        LinearLayout.LayoutParams paramView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        tipsOverlayLayout = new LinearLayout(this);
        tipsOverlayLayout.setOrientation(LinearLayout.VERTICAL);
        tipsOverlayLayout.setBackgroundColor(ContextCompat.getColor(BrowseStudents.this, R.color.TipScreenColor));

        // A tap anywhere on the overlay hides it and resets tipsShowing so the menu item can open
        // it again.
        tipsOverlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsOverlayLayout.setVisibility(View.GONE);
                tipsShowing = false;
            }
        });

        int tvPadding = (int) (10 * scale);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.StudentLocatorTips));
        tv.setTextColor(Color.WHITE);
        // set the padding
        if (screenWidth < screenHeight) {
            if (deviceType.equals("phone"))
                tv.setTextSize(16);
            else
                tv.setTextSize(18);

            // In portrait the text gets a large top padding so it starts below the toolbar area.
            tv.setPadding(tvPadding * 2, tvPadding * 6, tvPadding * 2, tvPadding * 2);
        } else {
            if (deviceType.equals("phone"))
                tv.setTextSize(16);
            else
                tv.setTextSize(18);
            // In landscape the side paddings of a fifth of the screen width each keep the text in
            // the middle three fifths.
            tv.setPadding(screenWidth / 5, tvPadding * 2, screenWidth / 5, tvPadding * 2);
        }

        // Tutorial link; not added to the overlay
        TextView closeText = new TextView(this);
        closeText.setText("Add Students YouTube Tutorial");
        closeText.setTextSize(22);
        closeText.setTextColor(Color.WHITE);
        closeText.setTypeface(null, Typeface.BOLD);
        closeText.setPadding(spacing * 4, spacing * 3, spacing, spacing);

        closeText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent youtubeIntent;

            boolean isAppInstalled = false;
            try {
                getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
                isAppInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isAppInstalled = false;
            }

            if (isAppInstalled) {
                String videoLink = "ObE62aLd9lw";
                if (deviceType.equals("mtablet") || deviceType.equals("ltablet"))
                    videoLink = "vLLD5O6he1A";
                youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoLink));
                startActivity(youtubeIntent);
            } else {
                String videoLink = "http://www.youtube.com/watch?v=ObE62aLd9lw";
                if (deviceType.equals("mtablet") || deviceType.equals("ltablet"))
                    videoLink = "http://www.youtube.com/watch?v=vLLD5O6he1A";
                youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
                startActivity(youtubeIntent);
            }
        }
    });

        tipsOverlayLayout.addView(tv);

        // addContentView places the overlay on top of the existing layout at full size instead of
        // replacing it.
        addContentView(tipsOverlayLayout, paramView);
    }
}
