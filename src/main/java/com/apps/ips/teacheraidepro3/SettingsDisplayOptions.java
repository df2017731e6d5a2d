/*
 * Builds, entirely in code, a settings screen for how student names, a secondary data line, dates
 * and list scrolling are shown, and saves each choice to the "UserDB" SharedPreferences. onCreate
 * reads the launching Intent's extras and the stored preferences into fields, picks a theme and
 * sizes from the screen width, then assembles the view tree row by row. Listeners and the two
 * popup-menu helpers change those same fields, commit them at once, and redraw a preview through
 * updateSampleNames or updateDatePreview. The scroll and reverse-order switches are only written
 * by saveSettings, which runs when the user leaves through back or the toolbar home button, or
 * toggles dark mode.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.ChartDateHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

/**
 * All state lives in public fields shared by onCreate, the anonymous listeners and the helper
 * methods. The view fields stay null until onCreate builds them, so updateSampleNames,
 * updateDatePreview and saveSettings must not run before that.
 */
public class SettingsDisplayOptions extends AppCompatActivity {

    public Display display;
    public int screenWidth;
    /**
     * Density factor taken from the "scale" extra; dp values are multiplied by it to get pixels,
     * and pixels are divided by it to get dp.
     */
    public float scale;
    /**
     * Base spacing in pixels, 5 dp scaled. Most rows use multiples of it.
     */
    public int padding;
    public SharedPreferences.Editor preferencesEditor;
    public SharedPreferences preferences;
    /**
     * Mode passed to getSharedPreferences; 0 is the private mode.
     */
    public int preferencesMode = 0;
    /**
     * Entries at index 1 and 2 of the comma-separated custom-titles preference. They serve as menu
     * labels, sample text and the secondary-data label.
     */
    public String customTitle1;
    public String customTitle2;
    /**
     * Device class from the extras. Only "ltablet" and "mtablet" escape the portrait lock in
     * onCreate.
     */
    public String deviceType;
    /**
     * Holds "id", "name", "custom1" or "custom2". It selects both the sample text and the label of
     * the secondary-data row.
     */
    public String secondaryData;

    /**
     * Read once in onCreate. Changing it through its switch commits the value and restarts the
     * screen, so every color choice below is made exactly once per instance.
     */
    public boolean darkMode = false;
    /**
     * Starting values for the two switches only. saveSettings reads the switches' checked state
     * instead, so these fields go stale after the user toggles.
     */
    public boolean scrollViewEnabled;
    public boolean reverseOrder;

    public SwitchCompat scrollViewSwitch;
    public SwitchCompat reverseOrderSwitch;

    /**
     * Row that holds the reverse-order switch. It is shown only while scrollViewSwitch is checked.
     */
    public LinearLayout reverseOrderLayout;

    public SwitchCompat darkModeSwitch;
    public SwitchCompat firstNameFirstSwitch;
    public SwitchCompat studentNumbersSwitch;

    public TextView secondaryDataView;
    public TextView sampleLine1View;
    public TextView sampleLine2View;
    public TextView dateFormatView;
    public TextView datePreviewView;

    /**
     * Comes from the "currentYear" extra. It is appended to "customTitles" to form the per-year
     * preference key for custom titles.
     */
    public int currentYear;

    /**
     * Screen width in dp. Values above 800 count as wide and values above 450 as medium; both the
     * text size and the option widths are chosen from these bands.
     */
    public int scaledWidth;
    public int textSize;
    /**
     * Guards the dark-mode listener. onStart clears it while setting the switch programmatically,
     * so that call does not commit the value and restart the activity.
     */
    public boolean switchListenerActive = false;
    public boolean firstNameFirst;
    public boolean studentNumbers;
    /**
     * One of "western", "persian", "islamic" or "hebrew". Any other stored value is labelled as
     * Hebrew in onCreate.
     */
    public String dateDisplayFormat = "western";

    /**
     * Called from onBackPressed and from the home button before finish(), and from the dark-mode
     * listener before the restart. It is the only place the
     * scroll-view and reverse-order choices are persisted. The two name flags are written again
     * here even though their listeners already committed them.
     */
    public void saveSettings() {
        preferencesEditor.putBoolean("firstNameFirst", firstNameFirst);
        preferencesEditor.putBoolean("studentNumbers", studentNumbers);
        preferencesEditor.putBoolean("useScrollView", scrollViewSwitch.isChecked());
        preferencesEditor.putBoolean("reverseOrder", reverseOrderSwitch.isChecked());
        // commit() writes synchronously, so the values are on disk before finish() runs.
        preferencesEditor.commit();
    }

    /**
     * Formats the current moment through ChartDateHelper as "weekday, month day" and shows it
     * under the chosen calendar label. selectDateDisplayFormat calls it only after committing the
     * new format.
     */
    public void updateDatePreview() {
        ChartDateHelper chartDateHelper = new ChartDateHelper();
        long currentTime = System.currentTimeMillis();
        String weekdayString = chartDateHelper.formatWeekdayName(this, currentTime);
        String monthString = chartDateHelper.formatMonthName(this, currentTime);
        String dayNumber = chartDateHelper.formatDayOfMonth(this, currentTime);
        datePreviewView.setText(weekdayString + ", " + monthString + " " + dayNumber);
    }

    public void updateSampleNames() {
        String studentNumberString = "";
        // Numbering is shown as a literal "1. " in front of the first line only.
        if (studentNumbers) studentNumberString = "1. ";
        if (firstNameFirst) {
            if (secondaryData.equals("id")) {
                String firstNameLastName = new StringBuilder(studentNumberString)
                        .append(getString(R.string.FirstNameExample))
                        .append(" ")
                        .append(getString(R.string.LastNameExample))
                        .toString();
                sampleLine1View.setText(firstNameLastName);
                sampleLine2View.setText("37543346");
            } else if (secondaryData.equals("name")) {
                sampleLine1View.setText(new StringBuilder(studentNumberString).append(getString(R.string.FirstNameExample)).toString());
                sampleLine2View.setText(getString(R.string.LastNameExample));
            } else if (secondaryData.equals("custom1")) {
                String firstNameLastName = new StringBuilder(studentNumberString)
                        .append(getString(R.string.FirstNameExample))
                        .append(" ")
                        .append(getString(R.string.LastNameExample))
                        .toString();
                sampleLine1View.setText(firstNameLastName);
                sampleLine2View.setText(customTitle1);
            } else if (secondaryData.equals("custom2")) {
                String firstNameLastName = new StringBuilder(studentNumberString)
                        .append(getString(R.string.FirstNameExample))
                        .append(" ")
                        .append(getString(R.string.LastNameExample))
                        .toString();
                sampleLine1View.setText(firstNameLastName);
                sampleLine2View.setText(customTitle2);
            }
        } else { // last name first
            // Same four modes with the surname leading.
            if (secondaryData.equals("id")) {
                // In "id" mode the surname and first name are joined by ", ".
                String lastNameFirstName = new StringBuilder(studentNumberString)
                        .append(getString(R.string.LastNameExample))
                        .append(", ")
                        .append(getString(R.string.FirstNameExample))
                        .toString();
                sampleLine1View.setText(lastNameFirstName);
                sampleLine2View.setText("37543346");
            } else if (secondaryData.equals("name")) {
                sampleLine1View.setText(new StringBuilder(studentNumberString).append(getString(R.string.LastNameExample)).toString());
                sampleLine2View.setText(getString(R.string.FirstNameExample));
            } else if (secondaryData.equals("custom1")) {
                // The custom modes here join the two names with a plain space, not the comma used
                // in "id" mode.
                String lastNameFirstName = new StringBuilder(studentNumberString)
                        .append(getString(R.string.LastNameExample))
                        .append(" ")
                        .append(getString(R.string.FirstNameExample))
                        .toString();
                sampleLine1View.setText(lastNameFirstName);
                sampleLine2View.setText(customTitle1);
            } else if (secondaryData.equals("custom2")) {
                String lastNameFirstName = new StringBuilder(studentNumberString)
                        .append(getString(R.string.LastNameExample))
                        .append(" ")
                        .append(getString(R.string.FirstNameExample))
                        .toString();
                sampleLine1View.setText(lastNameFirstName);
                sampleLine2View.setText(customTitle2);
            }
        }
    }

    /**
     * Saves first, because saveSettings reads the switches and the activity is about to finish.
     */
    @Override
    public void onBackPressed() {
        saveSettings();
        finish();
    }

    /**
     * The order here matters. Extras and preferences are read first, then the theme is chosen,
     * then sizes are derived from the display, and only then are views built, because every view's
     * colors and sizes come from those fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the borderless selectable-background attribute of the current theme. Its
        // resourceId is later reused as the background of the clickable rows to give touch
        // feedback.
        TypedValue attribute = new TypedValue();
        this.getTheme().resolveAttribute(
                android.R.attr.selectableItemBackgroundBorderless, attribute, true);
        // Every preference in this screen lives in the "UserDB" file. The editor is created once
        // and reused for all writes.
        preferences = this.getSharedPreferences("UserDB", preferencesMode);
        preferencesEditor = preferences.edit();

        //get user interface preferences and device info
        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry these extras. getExtras() is dereferenced directly, and
        // deviceType must be non-null because equals is called on it.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        extras.getString("market");
        currentYear = extras.getInt("currentYear");

        darkMode = preferences.getBoolean("darkMode", false);

        // The theme is set before any view is constructed, so the views pick up the light or dark
        // theme.
        if (darkMode) {
            this.setTheme(R.style.AppThemeDark);
        } else {
            this.setTheme(R.style.AppTheme);
        }
        // Any device type other than the two tablet values is locked to portrait.
        if (!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        preferences.getInt("visibleClasses", 10);
        // Defaults when nothing is stored: first name first, no numbering, western dates and "id"
        // as the secondary data.
        firstNameFirst = preferences.getBoolean("firstNameFirst", true);
        studentNumbers = preferences.getBoolean("studentNumbers", false);
        dateDisplayFormat = preferences.getString("dateDisplayFormat", "western");

        secondaryData = preferences.getString("secondaryData", "id");
        // The key is "customTitles" followed by currentYear, so each year keeps its own titles.
        // The default comes from the CustomStudent string resource.
        String customTitlesString = preferences.getString(
                new StringBuilder("customTitles").append(currentYear).toString(),
                getString(R.string.CustomStudent)
        );
        // The stored string must split on commas into at least three parts, because indexes 1 and
        // 2 are read directly and index 0 is ignored.
        String[] customTitleArray = customTitlesString.split(",");
        customTitle1 = customTitleArray[1];
        customTitle2 = customTitleArray[2];

        // Example: with scale 2.0, padding = (int) (5 * 2.0) = 10 px.
        this.padding = (int) (5 * scale);

        // get screen size
        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        // screen size in dp
        scaledWidth = (int) (screenWidth / scale);
        // Example: 1080 px at scale 2.625 gives (int) 411.4 = 411 dp, so textSize is 14. A 2560 px
        // screen at scale 2 gives 1280 dp, so textSize is 16.
        if (scaledWidth > 800) {
            textSize = 16;
        } else if (scaledWidth > 450) {
            textSize = 14;
        } else {
            textSize = 14;
        }

        // Scroll view defaults to on and reverse order to off.
        scrollViewEnabled = preferences.getBoolean("useScrollView", true);
        reverseOrder = preferences.getBoolean("reverseOrder", false);

        //used for settings
        ScrollView settingsOptionScrollView = new ScrollView(this);
        // Scrollbars stay visible instead of fading, so the user can see the list scrolls.
        settingsOptionScrollView.setScrollbarFadingEnabled(false);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        
        // The back arrow is tinted with MULTIPLY so it matches the title color: white on black or
        // dark gray on the light toolbar color.
        Drawable arrowIcon = this.getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            arrowIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            arrowIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(arrowIcon);
        getSupportActionBar().setTitle(this.getString(R.string.UIDisplayOptions));

        // The toolbar is added before the scroll view, so it stays fixed above the scrolling
        // options.
        mainLayout.addView(myToolbar);

        LinearLayout settingsScreen = new LinearLayout(this);
        settingsScreen.setOrientation(LinearLayout.VERTICAL);
        settingsScreen.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        mainLayout.addView(settingsOptionScrollView);

        // From API 23 the light theme sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, OR-ed into the
        // existing flags, so status icons are drawn dark on the light toolbar color. The dark
        // theme uses a black bar.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!darkMode) {
                this.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                this.getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if (darkMode) {
                this.getWindow().setStatusBarColor(Color.BLACK);
            } else {
                this.getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }

        // set layout for various screen sizes
        int optionWidth = 0;
        int optionWidth2 = 0;
        // optionWidth is the width of the whole options column and optionWidth2 the width of each
        // label. Example: 1280 dp on a 2560 px screen gives 1280 and 768 px. 411 dp on 1080 px
        // gives 1080 and (int) 594.0 = 594 px.
        if (scaledWidth > 800) {
            optionWidth = screenWidth/2;
            optionWidth2 = (int) (screenWidth*0.3);
        } else if (scaledWidth > 450) {
            optionWidth = (int) (screenWidth * 0.8);
            optionWidth2 = (int) (screenWidth*0.5);
        } else {
            optionWidth2 = (int) (screenWidth*.55);
            optionWidth = screenWidth;
        }
        // rowHeight is numerically the same as padding (5 dp in pixels). It is used for the row
        // insets below.
        int rowHeight = (int) (scale * 5);
        // end layout setup. start creating options

        LinearLayout darkModeLayout = new LinearLayout(this);
        darkModeLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The extra bottom padding, three times the base, separates the dark-mode row from the
        // name section.
        darkModeLayout.setPadding(padding, padding, padding, padding*3);
        TextView darkModeView = new TextView(this);
        darkModeView.setWidth(optionWidth2);
        darkModeView.setText(this.getString(R.string.DarkMode));
        darkModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+2);
        darkModeView.setPadding(padding*3, padding, padding, padding);
        if (!darkMode) {
            darkModeView.setTextColor(Color.rgb(30, 30, 30));
        } else {
            darkModeView.setTextColor(Color.WHITE);
        }
        // This switch is not given its checked state here. onStart does that with the listener
        // guard cleared, which keeps setChecked from triggering a restart.
        darkModeSwitch = new SwitchCompat(this);

        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only reacts once onStart has re-enabled the guard. Otherwise the programmatic
                // setChecked in onStart would commit and restart in a loop.
                if (switchListenerActive) {
                    darkMode = isChecked;
                    preferencesEditor.putBoolean("darkMode", darkMode);
                    saveSettings();
                    // Restarts the screen with the same Intent, so the extras are still present.
                    // onCreate then reads the new darkMode and rebuilds every view in the other
                    // theme.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            }
        });
        darkModeLayout.addView(darkModeView);
        darkModeLayout.addView(darkModeSwitch);

        LinearLayout displaySettingsLayout = new LinearLayout(this);
        displaySettingsLayout.setOrientation(LinearLayout.VERTICAL);
        // The column is fixed at optionWidth, so on wide screens the options sit centered at half
        // the screen width.
        LinearLayout.LayoutParams screenLayoutParams = new LinearLayout.LayoutParams(optionWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        displaySettingsLayout.setLayoutParams(screenLayoutParams);

        TextView note3 = new TextView(this);
        note3.setText(this.getString(R.string.SelectNameCapitalization));
        note3.setTextSize(textSize);
        note3.setTypeface(null, Typeface.BOLD);
        note3.setPadding(rowHeight, rowHeight, rowHeight, rowHeight*3);
        if (!darkMode) {
            note3.setTextColor(Color.rgb(54, 54, 54));
        } else {
            note3.setTextColor(Color.rgb(230, 230, 230));
        }

        int listWidth;

        // Sample line width is 200 dp rounded to pixels. Example: at scale 2, (int) (400 + 0.5) =
        // 400 px.
        listWidth = (int)(200 * scale + 0.5f);

        sampleLine1View = new TextView(this);
        if (darkMode) {
            sampleLine1View.setTextColor(Color.rgb(230, 230, 230));
        } else {
            sampleLine1View.setTextColor(Color.rgb(30, 30, 30));
        }
        sampleLine1View.setGravity(Gravity.CENTER);
        sampleLine1View.setWidth(listWidth);
        sampleLine1View.setTextSize(textSize+2);

        sampleLine2View = new TextView(this);
        if (darkMode) {
            sampleLine2View.setTextColor(Color.rgb(230, 230, 230));
        } else {
            sampleLine2View.setTextColor(Color.rgb(30, 30, 30));
        }
        sampleLine2View.setGravity(Gravity.CENTER);
        sampleLine2View.setWidth(listWidth);
        sampleLine2View.setPadding(padding*2, 0, 0, 0);
        sampleLine2View.setTextSize(textSize);

        // Both sample views must exist before this call, since it writes into them.
        updateSampleNames();

        LinearLayout studentNumbersLayout = new LinearLayout(this);
        studentNumbersLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentNumbersLayout.setGravity(Gravity.CENTER_VERTICAL);
        studentNumbersLayout.setPadding(rowHeight * 3, rowHeight * 2, rowHeight, rowHeight * 2);
        studentNumbersLayout.setClickable(true);
        studentNumbersLayout.setBackgroundResource(attribute.resourceId);
        // Tapping anywhere on the row flips the field and pushes it into the switch. The switch's
        // own listener then commits the value and refreshes the preview, so the tap path and the
        // switch path end in the same state.
        studentNumbersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentNumbers) {
                    studentNumbers = false;
                } else {
                    studentNumbers = true;
                }
                studentNumbersSwitch.setChecked(studentNumbers);
            }
        });

        TextView studentNumbersView = new TextView(this);
        studentNumbersView.setTextSize(textSize);
        studentNumbersView.setWidth(optionWidth2);
        studentNumbersView.setText(this.getString(R.string.LabelStudentNumbers));
        if (darkMode) {
            studentNumbersView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            studentNumbersView.setTextColor(Color.rgb(30, 30, 30));
        }
        studentNumbersView.setTextSize(textSize+2);
        
        studentNumbersSwitch = new SwitchCompat(this);
        // Initialised before the listener is attached, so setting the stored value does not
        // trigger a commit.
        studentNumbersSwitch.setChecked(studentNumbers);
        studentNumbersSwitch.setTextSize(textSize+4);
        
        studentNumbersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists immediately and redraws the samples, so the preview and storage always
                // match the switch.
                if (isChecked) {
                    studentNumbers = true;
                } else {
                    studentNumbers = false;
                }
                preferencesEditor.putBoolean("studentNumbers", studentNumbers);
                preferencesEditor.commit();
                updateSampleNames();
            }
        });
        
        studentNumbersLayout.addView(studentNumbersView);
        studentNumbersLayout.addView(studentNumbersSwitch);

        LinearLayout firstNameFirstLayout = new LinearLayout(this);
        firstNameFirstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstNameFirstLayout.setGravity(Gravity.CENTER_VERTICAL);
        firstNameFirstLayout.setPadding(rowHeight*3, rowHeight*2, rowHeight, rowHeight*2);
        firstNameFirstLayout.setClickable(true);
        firstNameFirstLayout.setBackgroundResource(attribute.resourceId);
        // Same tap-to-toggle pattern as the numbering row. The switch listener does the commit and
        // the preview refresh.
        firstNameFirstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstNameFirst) {
                    firstNameFirst = false;
                } else {
                    firstNameFirst = true;
                }
                firstNameFirstSwitch.setChecked(firstNameFirst);
            }
        });

        TextView firstNameFirstView = new TextView(this);
        firstNameFirstView.setTextSize(textSize);
        firstNameFirstView.setWidth(optionWidth2);
        firstNameFirstView.setText(this.getString(R.string.LabelFirstNameFirst));
        if (darkMode) {
            firstNameFirstView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            firstNameFirstView.setTextColor(Color.rgb(30, 30, 30));
        }
        firstNameFirstView.setTextSize(textSize+2);
        
        firstNameFirstSwitch = new SwitchCompat(this);
        firstNameFirstSwitch.setChecked(firstNameFirst);
        firstNameFirstSwitch.setTextSize(textSize+4);
        
        // Writes firstNameFirst immediately and redraws the sample lines so the order change is
        // visible at once.
        firstNameFirstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    firstNameFirst = true;
                } else {
                    firstNameFirst = false;
                }
                preferencesEditor.putBoolean("firstNameFirst", firstNameFirst);
                preferencesEditor.commit();
                updateSampleNames();
            }
        });
        
        firstNameFirstLayout.addView(firstNameFirstView);
        firstNameFirstLayout.addView(firstNameFirstSwitch);

        // secondary data row: student ID, name, or a custom value
        LinearLayout secondaryDisplayLayout = new LinearLayout(this);
        secondaryDisplayLayout.setOrientation(LinearLayout.HORIZONTAL);
        secondaryDisplayLayout.setGravity(Gravity.CENTER_VERTICAL);
        secondaryDisplayLayout.setPadding(rowHeight*3, rowHeight*2, rowHeight, rowHeight*2);

        TextView secondaryDisplayView = new TextView(this);
        secondaryDisplayView.setTextSize(textSize);
        secondaryDisplayView.setWidth(optionWidth2);
        secondaryDisplayView.setText(this.getString(R.string.SecondaryData));
        if (darkMode) {
            secondaryDisplayView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            secondaryDisplayView.setTextColor(Color.rgb(30, 30, 30));
        }
        secondaryDisplayView.setTextSize(textSize+2);

        secondaryDataView = new TextView(this);
        secondaryDataView.setTextSize(textSize);
        secondaryDataView.setWidth(optionWidth2);
        secondaryDataView.setPadding(padding, padding, padding, padding);
        if (darkMode) {
            secondaryDataView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            secondaryDataView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        secondaryDataView.setTextSize(textSize+2);
        secondaryDataView.setBackgroundResource(attribute.resourceId);
        // The label doubles as a button. Its popup is anchored to the label itself.
        secondaryDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSecondaryData(secondaryDataView);
            }
        });
        
        secondaryDisplayLayout.addView(secondaryDisplayView);
        secondaryDisplayLayout.addView(secondaryDataView);

        // Labels the row from the stored value. "name" shows the short Name string here, while the
        // popup offers the two-line variant.
        if (secondaryData.equals("id")) {
            secondaryDataView.setText(getString(R.string.StudentID));
        } else if (secondaryData.equals("name")) {
            secondaryDataView.setText(getString(R.string.Name));
        } else if (secondaryData.equals("custom1")) {
            secondaryDataView.setText(customTitle1);
        } else if (secondaryData.equals("custom2")) {
            secondaryDataView.setText(customTitle2);
        }

        // date display row
        LinearLayout dateFormatLayout = new LinearLayout(this);
        dateFormatLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateFormatLayout.setGravity(Gravity.CENTER_VERTICAL);
        dateFormatLayout.setPadding(rowHeight*3, rowHeight*2, rowHeight, rowHeight*2);

        TextView dateFormatLabelView = new TextView(this);
        dateFormatLabelView.setTextSize(textSize);
        dateFormatLabelView.setWidth(optionWidth2);
        dateFormatLabelView.setText(this.getString(R.string.DateDisplayFormat));
        if (darkMode) {
            dateFormatLabelView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            dateFormatLabelView.setTextColor(Color.rgb(30, 30, 30));
        }
        dateFormatLabelView.setTextSize(textSize+2);

        dateFormatView = new TextView(this);
        dateFormatView.setTextSize(textSize);
        dateFormatView.setWidth(optionWidth2);
        if (darkMode) {
            dateFormatView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            dateFormatView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        dateFormatView.setTextSize(textSize+2);
        dateFormatView.setPadding(padding, padding, padding, padding);
        // Any unrecognised stored format falls through to the Hebrew label.
        if (dateDisplayFormat.equals("western")) {
            dateFormatView.setText(getString(R.string.WesternCalendar));
        } else if (dateDisplayFormat.equals(("persian"))) {
            dateFormatView.setText(getString(R.string.PersianCalendar));
        } else if (dateDisplayFormat.equals("islamic")) {
            dateFormatView.setText(getString(R.string.IslamicCalendar));
        } else {
            dateFormatView.setText(getString(R.string.HebrewCalendar));
        }

        datePreviewView = new TextView(this);
        datePreviewView.setTextSize(textSize);
        datePreviewView.setWidth(optionWidth2);
        datePreviewView.setPadding(padding, 0, padding*2, 0);
        if (darkMode) {
            datePreviewView.setTextColor(Color.rgb(200, 200, 200));
        } else {
            datePreviewView.setTextColor(Color.rgb(60, 60, 60));
        }

        LinearLayout dateFormatAndPreviewLayout = new LinearLayout(this);
        dateFormatAndPreviewLayout.setOrientation(LinearLayout.VERTICAL);
        // The calendar label and the date preview are grouped so that a tap on either opens the
        // same menu, anchored at the label.
        dateFormatAndPreviewLayout.setBackgroundResource(attribute.resourceId);
        dateFormatAndPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateDisplayFormat(dateFormatView);
            }
        });
        dateFormatAndPreviewLayout.addView(dateFormatView);
        dateFormatAndPreviewLayout.addView(datePreviewView);
        
        dateFormatLayout.addView(dateFormatLabelView);
        dateFormatLayout.addView(dateFormatAndPreviewLayout);

        // Called once datePreviewView exists, so the preview is filled before the screen is shown.
        updateDatePreview();

        // LinearLayout for with scroll view settings
        LinearLayout scrollViewLayout = new LinearLayout(this);
        scrollViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollViewLayout.setGravity(Gravity.CENTER_VERTICAL);
        scrollViewLayout.setPadding(rowHeight*3, rowHeight*2, rowHeight, rowHeight*2);

        TextView scrollViewTextView = new TextView(this);
        scrollViewTextView.setTextSize(textSize);
        scrollViewTextView.setWidth(optionWidth2);
        scrollViewTextView.setText(this.getString(R.string.ScrollViewText));
        if (darkMode) {
            scrollViewTextView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            scrollViewTextView.setTextColor(Color.rgb(30, 30, 30));
        }
        scrollViewTextView.setTextSize(textSize+2);

        scrollViewSwitch = new SwitchCompat(this);
        scrollViewSwitch.setChecked(scrollViewEnabled);
        // A click listener rather than a checked-change listener, so only user taps toggle the
        // reverse-order row. The initial visibility is set separately after the tree is built.
        scrollViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(scrollViewSwitch.isChecked()) {
                    reverseOrderLayout.setVisibility(View.VISIBLE);
                } else {
                    reverseOrderLayout.setVisibility(View.GONE);
                }
            }
        });
        scrollViewLayout.addView(scrollViewTextView);
        scrollViewLayout.addView(scrollViewSwitch);

        // linear layout for the reverse order setting
        reverseOrderLayout = new LinearLayout(this);
        reverseOrderLayout.setOrientation(LinearLayout.HORIZONTAL);
        reverseOrderLayout.setGravity(Gravity.CENTER_VERTICAL);
        reverseOrderLayout.setPadding(rowHeight*3, rowHeight*2, rowHeight, rowHeight*2);

        TextView reverseOrderTextView = new TextView(this);
        reverseOrderTextView.setTextSize(textSize);
        reverseOrderTextView.setWidth(optionWidth2);
        reverseOrderTextView.setText(this.getString(R.string.ReverseOrderText));
        if (darkMode) {
            reverseOrderTextView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            reverseOrderTextView.setTextColor(Color.rgb(30, 30, 30));
        }
        reverseOrderTextView.setTextSize(textSize+2);

        reverseOrderSwitch = new SwitchCompat(this);
        reverseOrderSwitch.setChecked(reverseOrder);

        reverseOrderLayout.addView(reverseOrderTextView);
        reverseOrderLayout.addView(reverseOrderSwitch);

        // The order of these addView calls is the on-screen order, top to bottom.
        displaySettingsLayout.addView(darkModeLayout);
        displaySettingsLayout.addView(note3);
        displaySettingsLayout.addView(sampleLine1View);
        displaySettingsLayout.addView(sampleLine2View);
        displaySettingsLayout.addView(studentNumbersLayout);
        displaySettingsLayout.addView(firstNameFirstLayout);
        displaySettingsLayout.addView(secondaryDisplayLayout);
        displaySettingsLayout.addView(dateFormatLayout);
        displaySettingsLayout.addView(scrollViewLayout);
        displaySettingsLayout.addView(reverseOrderLayout);
        
        settingsScreen.addView(displaySettingsLayout);
        settingsOptionScrollView.addView(settingsScreen);
        
        // Applies the starting visibility to match the stored scroll setting, because the click
        // listener above never runs during setup.
        if (scrollViewSwitch.isChecked()) {
            reverseOrderLayout.setVisibility(View.VISIBLE);
        } else {
            reverseOrderLayout.setVisibility(View.GONE);
        }
        
        setContentView(mainLayout);
    }
    
    /**
     * Inflates menu_blank. Returning true makes the action bar show the menu, which gives the
     * toolbar its home button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem option) {
        int id = option.getItemId();
        // The toolbar back arrow saves and closes, just like the system back button. Other items
        // go to the superclass.
        if (id == android.R.id.home) {
            saveSettings();
            this.finish();
        }
        return super.onOptionsItemSelected(option);
    }

    /**
     * Runs after onCreate and again whenever the activity returns to the foreground. It syncs the
     * dark-mode switch to the field while the guard is off, so only real user toggles restart the
     * screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        switchListenerActive = false;
        darkModeSwitch.setChecked(darkMode);
        switchListenerActive = true;
    }

    /**
     * Shows a popup of calendar choices whose item ids 0 to 3 match their array positions. A pick
     * updates the field and label, commits the value and redraws the date preview.
     */
    public void selectDateDisplayFormat(View menuAnchor) {
        
        String optionWestern = getString(R.string.WesternCalendar);
        String optionPersian = getString(R.string.PersianCalendar);
        String optionIslamic = getString(R.string.IslamicCalendar);
        String optionHebrew = getString(R.string.HebrewCalendar);

        PopupMenu DateMenu = new PopupMenu(this, menuAnchor);
        // The Hebrew option is offered only above API 23. On API 23 and lower only ids 0 to 2 can
        // occur.
        if (Build.VERSION.SDK_INT > 23) {
            String[] menuOptions = { optionWestern, optionPersian, optionIslamic, optionHebrew };
            for (int i = 0; i < menuOptions.length; i++)
                DateMenu.getMenu().add(0, i, 0, menuOptions[i]);
        } else {
            String[] menuOptions = { optionWestern, optionPersian, optionIslamic };
            for (int i = 0; i < menuOptions.length; i++)
                DateMenu.getMenu().add(0, i, 0, menuOptions[i]);
        }
        DateMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Separate if checks rather than else-if. Each id matches at most one branch, so
                // exactly one format is set per pick.
                if (item.getItemId() == 0) {
                    dateDisplayFormat = "western";
                    dateFormatView.setText(getString(R.string.WesternCalendar));
                }
                if (item.getItemId() == 1) {
                    dateDisplayFormat = "persian";
                    dateFormatView.setText(getString(R.string.PersianCalendar));
                }
                if (item.getItemId() == 2) {
                    dateDisplayFormat = "islamic";
                    dateFormatView.setText(getString(R.string.IslamicCalendar));
                }
                if (item.getItemId() == 3) {
                    dateDisplayFormat = "hebrew";
                    dateFormatView.setText(getString(R.string.HebrewCalendar));
                }

                // Commits before the preview is redrawn, so the stored value and the preview text
                // agree.
                preferencesEditor.putString("dateDisplayFormat", dateDisplayFormat);
                preferencesEditor.commit();
                updateDatePreview();
                return true;
            }
        });
        DateMenu.show();
    }
    
    /**
     * Offers ID, name and the two custom titles as popup items with ids 0 to 3 in array order. A
     * pick sets secondaryData, relabels the row, commits and redraws the sample names.
     */
    public void selectSecondaryData(View menuAnchor) {
        String optionId = getString(R.string.StudentID);
        String optionName = getString(R.string.NameSplitOn2Lines);
        String optionCustom1 = customTitle1;
        String optionCustom2 = customTitle2;
        PopupMenu menu = new PopupMenu(this, menuAnchor);
        // The name entry uses the two-line label in the menu, but the row shows the short Name
        // string after it is picked.
        String[] menuOptions = { optionId, optionName, optionCustom1, optionCustom2 };
        for (int i = 0; i < menuOptions.length; i++)
            menu.getMenu().add(0, i, 0, menuOptions[i]);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    secondaryData = "id";
                    secondaryDataView.setText(getString(R.string.StudentID));
                }
                if (item.getItemId() == 1) {
                    secondaryData = "name";
                    secondaryDataView.setText(getString(R.string.Name));
                }
                if (item.getItemId() == 2) {
                    secondaryData = "custom1";
                    secondaryDataView.setText(customTitle1);
                }
                if (item.getItemId() == 3) {
                    secondaryData = "custom2";
                    secondaryDataView.setText(customTitle2);
                }

                // The new value is saved before the preview is rebuilt. updateSampleNames then
                // reads the updated field.
                preferencesEditor.putString("secondaryData", secondaryData);
                preferencesEditor.commit();
                updateSampleNames();
                return true;

            }
        });
        menu.show();
    }
}
