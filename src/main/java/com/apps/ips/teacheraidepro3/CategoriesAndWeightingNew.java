/*
 * Lets the user view and edit the grading categories, and optional weights, of one class chosen by
 * year, term and period from the launching intent. onCreate builds the whole view tree in code,
 * including fifty reusable category rows. onStart then calls loadSettings, which reads the class's
 * switches and category list from the UserDB preferences, and updateVisibility, which shows either
 * the category editor or a standards notice. refreshCategoryList copies the in-memory name and
 * weight arrays into the first categoryCount rows, and showEditCategoryDialog changes those
 * arrays, writes the whole list back and refreshes. Every stored value is keyed by settingsKey, so
 * a change of period must recompute it before loadSettings runs, as showClassList and
 * onRestoreInstanceState do.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.CategoriesMenuClickListener;
import app.dialogs.CopyCategoriesClickListener;
import app.dialogs.HelpTipClickListener;
import app.dialogs.YouTubeClickListener;
import app.helpers.Helpers;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CategoriesAndWeightingNew extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    /**
     * Suffix of every per-class preference key, recomputed whenever currentPeriod changes. For
     * year 2, term 3 and period 4 it is 20304; the parts stay separate only while term and period
     * are below 100.
     */
    public int settingsKey;

    public float displayScale;
    public int baseTextSize;

    /**
     * Parallel arrays of the class's categories, where only indexes below categoryCount are
     * meaningful. Slot categoryCount is used as scratch space for a category being added. Weights
     * keep a dot as decimal mark and are converted only for display.
     */
    public String[] categoryNames = new String[50];
    public String[] categoryWeights = new String[50];

    /**
     * Number of valid entries in categoryNames and categoryWeights. loadSettings rebuilds it from
     * preferences, and saving a new category raises it by one.
     */
    public int categoryCount = 0;

    /**
     * Per-class switch states, mirrored in preferences under categoryEnabled, weightingEnabled and
     * standardEnabled followed by settingsKey. The switch listeners force weighting off whenever
     * categories are turned off.
     */
    public boolean categoryEnabled;
    public boolean weightingEnabled;
    public boolean standardEnabled;

    public int preferenceMode = Context.MODE_PRIVATE;

    public LinearLayout categoryList;

    public boolean darkMode = false;

    public TextView categoryHeader;
    public TextView weightingHeader;
    /**
     * Views of the fifty prebuilt rows, indexed like categoryNames. refreshCategoryList only fills
     * and attaches the first categoryCount of them.
     */
    public TextView[] categoryNameViews = new TextView[50];
    public TextView[] categoryWeightViews = new TextView[50];

    public ImageView[] menuIcons = new ImageView[50];
    public LinearLayout headerLayout;
    public LinearLayout toggleLayout;
    public LinearLayout fabLayout;
    public TextView classTV;


    public LinearLayout helpLayout;
    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;
    public int maxVisibleRowsDefault = 20;
    /**
     * Display names of the classes, indexed by period. They are filled in onCreate for the first
     * visibleClassCount periods and used by the class picker and the header text.
     */
    public String[] periodNames = new String[20];

    public LinearLayout[] categoryRows = new LinearLayout[50];
    public LinearLayout[] categoryContents = new LinearLayout[50];
    public TypedValue selectableBackground;
    public LinearLayout standardsLayout;
    public TextView standardsMessageView;
    public TextView gradeOptionsView;
    public LinearLayout contentLayout;

    /**
     * Year names offered by the copy dialog, taken from entries one to three of the
     * comma-separated yearNames preference.
     */
    public String[] copyYearNames = new String[3];
    public String[] unusedNames = new String[6];
    public String[] periodLabels = new String[20];

    public SwitchCompat categorySwitch;

    public SwitchCompat weightingSwitch;
    public String deviceType;
    public int visibleClassCount;
    public int spacing;

    /**
     * Decimal mark used when showing weights. A stored dseparator preference takes precedence over
     * the device locale's mark.
     */
    public String decimalSeparator;

    public boolean dirty;







    @Override
    public void onCreate(Bundle savedInstanceState) {
        int i;
        super.onCreate(savedInstanceState);
        // Resolves the theme's selectable background once, so the class header and every row's
        // menu icon can share its resource id.
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
        prefs = getSharedPreferences("UserDB", preferenceMode);
        prefsEditor = prefs.edit();

        // The launching intent must supply currentYear, currentMP, currentPeriod, scale,
        // deviceType and darkMode, because the bundle and deviceType are used directly.
        Intent currentIntent = getIntent();
        Bundle currentBundle = currentIntent.getExtras();
        currentYear = currentBundle.getInt("currentYear");
        currentTerm = currentBundle.getInt("currentMP");
        currentPeriod = currentBundle.getInt("currentPeriod");
        baseTextSize = 14;//14
        displayScale = currentBundle.getFloat("scale");
        deviceType = currentBundle.getString("deviceType");

        //get current theme setting
        darkMode = currentBundle.getBoolean("darkMode");
        // The theme is chosen before any view below is built, so widgets created afterwards pick
        // up its colors.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);  // Light theme
        }


        // Number of classes offered in the picker, 10 by default. It has to stay within the 20
        // slots of periodNames and periodLabels.
        visibleClassCount = prefs.getInt("visibleClasses", 10);
        // settings of a class are stored under a key made of year, term and period
        settingsKey =  (currentYear * 10000) + (currentTerm * 100) + currentPeriod;

        DecimalFormatSymbols  symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        decimalSeparator = prefs.getString("dseparator", symbols.getDecimalSeparator() + "");

        prefs.getBoolean("vibrateTouch", false);
        spacing = (int) (5 * displayScale);



        // Only large and medium tablets may rotate; every other device type is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //get device dimensions
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // The width in dp drives the layout breakpoints at 450 and 720 used below. For example,
        // 1080 pixels at scale 3 gives 360 dp, which is the narrow case.
        screenWidthDp = (int) (screenWidth / displayScale);


        categoryList = new LinearLayout(this);
        categoryList.setOrientation(LinearLayout.VERTICAL);
        categoryList.setGravity(Gravity.CENTER);
        // On wide screens the list is inset by a fifth of the pixel width on each side, keeping
        // the rows near the centre.
        if (screenWidthDp > 720) {
            categoryList.setPadding(screenWidth / 5, 0, screenWidth / 5, 0);
        }


        // The finished tree is a FrameLayout that holds coordLayout, with fabLayout drawn on top
        // of it. coordLayout puts the toolbar above overallLayout, which holds contentLayout, and
        // contentLayout ends in this ScrollView around categoryList.
        ScrollView overallScroll = new ScrollView(this);
        LinearLayout overallLayout = new LinearLayout(this);
        overallLayout.setOrientation(LinearLayout.HORIZONTAL);
        overallLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout coordLayout = new LinearLayout(this);
        coordLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            coordLayout.setBackgroundColor(0xff000000);
        } else {
            coordLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        Drawable backArrowIcon = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(0xff000000);
            toolbar.setTitleTextColor(0xffffffff);
            backArrowIcon.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);

        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(0xff444444);
            backArrowIcon.setColorFilter(0xff444444, PorterDuff.Mode.MULTIPLY);

        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrowIcon);

        coordLayout.addView(toolbar);
        coordLayout.addView(overallLayout);


        // From Android M, the light status bar flag gives dark status icons on the light toolbar
        // color. In dark mode the existing flags are written back unchanged and the bar is painted
        // black.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (darkMode) {
                int flags = this.getWindow().getDecorView().getSystemUiVisibility();
                this.getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(0xff000000);
            } else {
                int flags = this.getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                this.getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            }
        } else if (darkMode) {
            getWindow().setStatusBarColor(0xff000000);
        } else {
            getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
        }


        contentLayout = new LinearLayout(this);
        contentLayout.setGravity(Gravity.TOP | Gravity.CENTER);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setElevation(8);


        Helpers.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, contentLayout);
        overallLayout.addView(contentLayout);


        // Class names for the term are stored under cn with key year*100+term, one comma-separated
        // slot per period starting at index 1. Period i therefore reads entry i+1. Blank or
        // missing entries fall back to the localized word for period plus its number, and *! is
        // turned back into a comma.
        String[] classNameValues = Helpers.getPrefSplit("cn", currentYear * 100 + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (i = 0; i < visibleClassCount; i++) {
            if (classNameValues.length > i + 1) {
                if (classNameValues[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = classNameValues[i + 1].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        LinearLayout classLayout = new LinearLayout(this);
        classLayout.setOrientation(LinearLayout.HORIZONTAL);
        classTV = new TextView(this);

        if (darkMode) {
            classTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            classTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classTV.setTextSize(18);
        classTV.setPadding(spacing * 3, spacing * 2, spacing, spacing * 2);
        classTV.setGravity(Gravity.CENTER_VERTICAL);
        classTV.setWidth(screenWidth / 2);
        classTV.setText(periodNames[currentPeriod]);
        classTV.setClickable(true);
        classTV.setBackgroundResource(selectableBackground.resourceId);
        // Tapping the class name opens showClassList, which switches to another period of the same
        // year and term.
        classTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classTV);
            }
        });

        classLayout.addView(classTV);


        contentLayout.addView(classLayout);

        // Shown instead of the category editor when the class uses standards. Its button opens
        // GradeScale for the same year, term and class.
        standardsLayout = new LinearLayout(this);
        standardsLayout.setOrientation(LinearLayout.VERTICAL);
        standardsMessageView = new TextView(this);
        standardsMessageView.setText(getString(R.string.StandardsEnabledMessage));
        if (darkMode) {
            standardsMessageView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            standardsMessageView.setTextColor(Color.rgb(30, 30, 30));
        }


        standardsMessageView.setPadding(spacing * 3, spacing * 4, spacing * 3, spacing);
        standardsMessageView.setGravity(Gravity.CENTER);
        standardsMessageView.setTextSize(18);
        gradeOptionsView = new TextView(this);
        gradeOptionsView.setTextSize(20);
        gradeOptionsView.setGravity(Gravity.CENTER);
        if (darkMode) {
            gradeOptionsView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            gradeOptionsView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        gradeOptionsView.setText(getString(R.string.MenuGradeOptions));
        gradeOptionsView.setPadding(0, spacing * 3, 0, spacing);
        gradeOptionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CategoriesAndWeightingNew.this, GradeScale.class);
                myIntent.putExtra("scale", displayScale);
                myIntent.putExtra("deviceType", deviceType);
                myIntent.putExtra("currentYearInt", currentYear);
                myIntent.putExtra("currentTermInt", currentTerm);
                myIntent.putExtra("currentClassInt", currentPeriod);
                startActivity(myIntent);
            }
        });
        standardsLayout.addView(standardsMessageView);

        standardsLayout.addView(gradeOptionsView);

        contentLayout.addView(standardsLayout);

        toggleLayout = new LinearLayout(this);
        toggleLayout.setOrientation(LinearLayout.VERTICAL);
        toggleLayout.setGravity(Gravity.CENTER);
        int toggleHeight = (int) (120 * displayScale);
        toggleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, toggleHeight));
        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);


        // The switches start from the field defaults here. onStart's loadSettings later sets them
        // to the stored values.
        int switchHeight = (int) (35 * displayScale + 0.5f);
        categorySwitch = new SwitchCompat(this);
        categorySwitch.setMinHeight(switchHeight);
        categorySwitch.setChecked(categoryEnabled);
        categorySwitch.setText(Helpers.newBuilderWith(" ").append(getString(R.string.CategoriesLabel)).append("   ").toString());
        categorySwitch.setTextSize(baseTextSize+2);
        categorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning categories off first clears weightingEnabled and unchecks the weighting
                // switch while categoryEnabled is still true. The weighting listener therefore
                // takes its enabled branch, stores weighting as off and refreshes the list. Only
                // after that is categoryEnabled cleared and stored here.
                if (b) {
                    categoryEnabled = true;
                } else {
                    weightingEnabled = false;
                    weightingSwitch.setChecked(false);
                    categoryEnabled = false;
                }
                // commit writes synchronously, so the stored flag already matches the switch when
                // the next loadSettings reads it.
                prefsEditor.putBoolean(Helpers.newBuilderWith("categoryEnabled").append(settingsKey).toString(), categoryEnabled);
                prefsEditor.commit();


            }
        });


        weightingSwitch = new SwitchCompat(this);
        weightingSwitch.setMinHeight(switchHeight);
        weightingSwitch.setChecked(weightingEnabled);
        weightingSwitch.setText(Helpers.newBuilderWith(" ").append(getString(R.string.Weighting)).append("   ").toString());
        weightingSwitch.setTextSize(baseTextSize+2);
        weightingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // With categories off, the weighting switch snaps back to unchecked. That
                // setChecked call re-enters this listener with b false, which unchecks again
                // without any further change. In every branch the resulting weightingEnabled is
                // saved.
                if (!categoryEnabled) {
                    weightingSwitch.setChecked(false);
                } else {
                    if (b) {
                        weightingEnabled = true;
                    } else {
                        weightingEnabled = false;
                    }
                    // Refreshing shows or hides the weight column and its header to match the new
                    // state.
                    refreshCategoryList();
                }
                prefsEditor.putBoolean(Helpers.newBuilderWith("weightingEnabled").append(settingsKey).toString(), weightingEnabled);
                prefsEditor.commit();
            }
        });

        toggleLayout.addView(categorySwitch);
        toggleLayout.addView(weightingSwitch);



        int reservedWidth = (int)(50 * displayScale);
        int valueColumnWidth;
        int categoryColumnWidth;
       // Narrow screens give the name column what is left of 90 percent of the width after the
       // weight column and 50 dp reserved for the menu icon. At 1080 pixels and scale 3 that is
       // 972 - 150 - 150 = 672 pixels. Medium and wide screens use 40 percent and about 27 percent
       // of the width instead.
       if (screenWidthDp < 450) {
            valueColumnWidth = (int)(50 * displayScale);
            categoryColumnWidth = (int)  (0.9 * screenWidth - valueColumnWidth - reservedWidth);
        } else if (screenWidthDp < 720) {
           valueColumnWidth = (int)(70 * displayScale);
           categoryColumnWidth = (int) (0.8 * screenWidth/2);
        }else {
           valueColumnWidth = (int)(100 * displayScale);
           categoryColumnWidth = (int) (0.8 * screenWidth/3);
        }

        // The default string has a blank first entry, so years 1 to 3 land at indexes 1 to 3 after
        // splitting. A stored value must therefore keep at least four comma-separated entries for
        // the reads below.
        String currentYearNames = prefs.getString("yearNames", Helpers.newBuilderWith(" ,").append(getString(R.string.Year)).append(" 1,").append(getString(R.string.Year)).append(" 2,").append(getString(R.string.Year)).append(" 3, ").toString());
        String[] currentYearNamesArray = currentYearNames.split(",");
        copyYearNames[0] = currentYearNamesArray[1];
        copyYearNames[1] = currentYearNamesArray[2];
        copyYearNames[2] = currentYearNamesArray[3];

        int headerSpacing = (int)(4*displayScale);

        categoryHeader = new TextView(this);
        categoryHeader.setText(getString(R.string.CategoryText));
        categoryHeader.setTextSize(baseTextSize+4);
        if (darkMode) {
            categoryHeader.setTextColor(Color.rgb(230, 230, 230));
        } else {
            categoryHeader.setTextColor(0xff000000);
        }
        categoryHeader.setWidth(categoryColumnWidth);
        categoryHeader.setGravity(Gravity.CENTER);
        categoryHeader.setTypeface(null, Typeface.BOLD);
        weightingHeader = new TextView(this);
        weightingHeader.setText(getString(R.string.Weighting));
        weightingHeader.setTextSize(baseTextSize+4);
        if (darkMode) {
            weightingHeader.setTextColor(Color.rgb(230, 230, 230));
        } else {
            weightingHeader.setTextColor(0xff000000);
        }
        weightingHeader.setGravity(Gravity.CENTER);
        weightingHeader.setTypeface(null, Typeface.BOLD);

        headerLayout.setPadding(0, headerSpacing*4, 0, headerSpacing);
        headerLayout.addView(categoryHeader);
        headerLayout.addView(weightingHeader);


        // All fifty rows are built once here. refreshCategoryList later only attaches the ones in
        // use, so no views are created when the list changes.
        for (i = 0; i < 50; i++) {
            categoryRows[i] = new LinearLayout(this);
            categoryRows[i].setGravity(Gravity.CENTER);
            categoryRows[i].setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
            categoryContents[i] = new LinearLayout(this);
            categoryContents[i].setOrientation(LinearLayout.HORIZONTAL);
            Helpers.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, categoryContents[i]);
            categoryContents[i].setPadding(spacing, spacing, spacing, spacing);
            categoryContents[i].setGravity(Gravity.CENTER);
            categoryContents[i].setClickable(true);


            categoryNameViews[i] = new TextView(this);
            categoryNameViews[i].setWidth(categoryColumnWidth);
            categoryNameViews[i].setSingleLine(true);
            categoryNameViews[i].setTextSize(baseTextSize+4);
            categoryNameViews[i].setPadding(spacing, spacing, spacing * 2, spacing);
            if (darkMode) {
                categoryNameViews[i].setTextColor(Color.rgb(210, 210, 210));
            } else {
                categoryNameViews[i].setTextColor(Color.rgb(60, 60, 60));
            }
            categoryNameViews[i].setGravity(Gravity.CENTER);
            categoryWeightViews[i] = new TextView(this);
            categoryWeightViews[i].setWidth(valueColumnWidth);
            categoryWeightViews[i].setSingleLine(true);
            categoryWeightViews[i].setGravity(Gravity.CENTER);
            if (darkMode) {
                categoryWeightViews[i].setTextColor(Color.rgb(210, 210, 210));
            } else {
                categoryWeightViews[i].setTextColor(Color.rgb(60, 60, 60));
            }
            categoryWeightViews[i].setPadding(spacing * 2, spacing, spacing, spacing);
            categoryWeightViews[i].setTextSize(baseTextSize+4);

            menuIcons[i] = new ImageView(this);
            menuIcons[i].setImageResource(R.drawable.vector_more_vert);

            menuIcons[i].setPadding(spacing, spacing, spacing, spacing);

            menuIcons[i].setBackgroundResource(selectableBackground.resourceId);
            if (darkMode) {
                menuIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                menuIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            // The row index is captured for each row so its popup reports which category was
            // chosen. Item id 0 is Edit and id 1 is Delete, and CategoriesMenuClickListener
            // receives both the item and the row.
            final int rowIndex = i;
            menuIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu standardMenu = new PopupMenu(CategoriesAndWeightingNew.this, menuIcons[rowIndex]);
                    String[] standardList = {getString(R.string.Edit), getString(R.string.Delete)};
                    for (int k = 0; k < 2; k++) {
                        standardMenu.getMenu().add(Menu.NONE, k, Menu.NONE, standardList[k]);
                    }
                    standardMenu.setOnMenuItemClickListener(new CategoriesMenuClickListener(CategoriesAndWeightingNew.this, rowIndex));

                    standardMenu.show();
                }
            });
            categoryContents[i].addView(categoryNameViews[i]);
            categoryContents[i].addView(categoryWeightViews[i]);
            categoryContents[i].addView(menuIcons[i]);

            categoryRows[i].addView(categoryContents[i]);


        }
        contentLayout.addView(toggleLayout);
        contentLayout.addView(headerLayout);



        // floating add button in the bottom right corner
        fabLayout = new LinearLayout(this);
        fabLayout.setOrientation(LinearLayout.HORIZONTAL);
        fabLayout.setGravity(Gravity.BOTTOM | Gravity.END);
        fabLayout.setClipChildren(false);
        fabLayout.setClipToPadding(false);
        if (screenWidthDp > 720) {
            fabLayout.setPadding(spacing, spacing, spacing * 5, spacing * 6);
        } else {
            fabLayout.setPadding(spacing, spacing, spacing * 3, spacing * 3);
        }
        FloatingActionButton fab0 = new FloatingActionButton(this);
        Drawable plusDrawable = getDrawable(R.drawable.vector_add);

        if (darkMode) {
            fab0.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            plusDrawable.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        } else {
            fab0.setBackgroundTintList(ColorStateList.valueOf(0xffffffff));
            plusDrawable.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }

        fab0.setImageDrawable(plusDrawable);
        fab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new category is staged in the first unused slot with an empty name and weight.
                // The dialog is then opened at position categoryCount, which it treats as new. The
                // count rises only on Save, so Cancel leaves the staged slot outside the valid
                // range. Through this button at most 49 categories can be created.
                if (categoryCount <= 48) {
                    categoryNames[categoryCount] = "";
                    categoryWeights[categoryCount] = "";
                    showEditCategoryDialog(categoryCount);
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.Max10Categories));
                }
            }
        });


        fabLayout.addView(fab0);




        FrameLayout overallFrame = new FrameLayout(this);
        overallFrame.addView(coordLayout);
        overallFrame.addView(fabLayout);

        overallScroll.addView(categoryList);
        contentLayout.addView(overallScroll);

        setContentView(overallFrame);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weighting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. Copy lists the three year names and hands the choice to
        // CopyCategoriesClickListener. Help overlays a full-screen tip layout through
        // addContentView, with HelpTipClickListener as its click handler.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.Copy:
                AlertDialog.Builder copyBuilder = new AlertDialog.Builder(this);
                copyBuilder.setTitle(getString(R.string.CopyCategoriesYearMessage));
                copyBuilder.setItems(copyYearNames, new CopyCategoriesClickListener(this));
                AlertDialog YearListSelection = copyBuilder.create();
                YearListSelection.show();
                break;
            case R.id.Help:
                LinearLayout.LayoutParams helpLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                helpLayout = new LinearLayout(this);
                helpLayout.setOrientation(LinearLayout.VERTICAL);
                helpLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.TipScreenColor));
                helpLayout.setOnClickListener(new HelpTipClickListener(this));
                int textDimension = (int) (10 * displayScale);
                TextView helpText = new TextView(this);
                helpText.setText(getString(R.string.CategoriesHelpText));
                helpText.setTextColor(0xffffffff);
                // Portrait phones and small tablets get a small side inset. Every other case
                // pushes the text in by a fifth of the screen width in pixels. Each case leaves a
                // top gap of ten times 10 dp.
                if (screenWidth < screenHeight) {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        helpText.setTextSize(15);
                        helpText.setPadding(textDimension * 2, textDimension * 10, textDimension * 2, textDimension);
                    } else {
                        helpText.setTextSize(16);
                        helpText.setPadding((int) (screenWidth * 0.2), textDimension * 10, textDimension, textDimension);
                    }
                } else {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        helpText.setTextSize(14);
                        helpText.setPadding((int) (screenWidth * 0.2) + textDimension, textDimension * 10, textDimension, textDimension);
                    } else {
                        helpText.setTextSize(16);
                        helpText.setPadding((int) (screenWidth * 0.2) + textDimension, textDimension * 10, textDimension, textDimension);
                    }
                }

                TextView helpVideoLink = new TextView(this);
                helpVideoLink.setText(getString(R.string.YouTubeTutorial));
                helpVideoLink.setPadding(spacing * 6, spacing * 2, spacing * 3, spacing * 2);
                helpVideoLink.setTextSize(22);
                helpVideoLink.setTextColor(0xffffffff);
                helpVideoLink.setOnClickListener(new YouTubeClickListener(this));
                helpLayout.addView(helpText);
                helpLayout.addView(helpVideoLink);
                addContentView(helpLayout, helpLayoutParams);

                break;
        }

        // Every item, handled above or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items must exist in menu_weighting. Their icons are tinted to match the toolbar's
        // text color.
        MenuItem helpMenu = menu.findItem(R.id.Help);
        MenuItem copyMenu = menu.findItem(R.id.Copy);

        if (darkMode) {
            helpMenu.getIcon().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
            copyMenu.getIcon().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        } else {
            helpMenu.getIcon().setColorFilter(0xff444444, PorterDuff.Mode.MULTIPLY);
            copyMenu.getIcon().setColorFilter(0xff444444, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so the settings loaded there belong to the intent's
        // period. This reloads them for the saved period, recomputing the key first, and rebuilds
        // the visible rows.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            currentPeriod = savedInstanceState.getInt("currentPeriod");
            settingsKey = (currentYear * 10000) + (currentTerm * 100) + currentPeriod;
            classTV.setText(periodNames[currentPeriod]);
            loadSettings();
            updateVisibility();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Only the selected period is saved, since year and term come back from the intent.
        savedInstanceState.putInt("currentPeriod", currentPeriod);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start picks up any preference changes made while the screen was
        // stopped.
        loadSettings();
        updateVisibility();
    }

    public void loadSettings() {
        String[] holdCategories;

        // Standards mode hides the add button, because the category list is not shown then.
        standardEnabled = Helpers.appendIntGetBoolean(Helpers.newBuilderWith("standardEnabled"), settingsKey, prefs, false);
        if (!standardEnabled) {
            fabLayout.setVisibility(View.VISIBLE);
        } else {
            fabLayout.setVisibility(View.GONE);
        }

        // Both flags are read before either switch is set. The switch listeners read and write
        // these fields, and they commit whenever a state actually changes, so setting the switches
        // first would store stale values.
        weightingEnabled = Helpers.appendIntGetBoolean(Helpers.newBuilderWith("weightingEnabled"), settingsKey, prefs, false);
        categoryEnabled = Helpers.appendIntGetBoolean(Helpers.newBuilderWith("categoryEnabled"), settingsKey, prefs, false);
        categorySwitch.setChecked(categoryEnabled);
        weightingSwitch.setChecked(weightingEnabled);

        // categories are stored as " ,name,weight,name,weight, "
        holdCategories = Helpers.appendIntPrefSplit(Helpers.newBuilderWith("w"), settingsKey, prefs, " , ", ",");

        categoryCount = 0;
        // Each category takes two entries after one leading blank slot, and a trailing blank
        // closes the list, so pairs = (length - 2) / 2. For [" ", A, 20, B, 80, " "] that gives 2,
        // and a result of two blanks gives 0. Index 2j+2 always stays below length - 1. Pairs with
        // an empty name are skipped and later pairs shift down, so the arrays stay dense.
        for (int j = 0; j < (holdCategories.length - 2) / 2; j++) {
            if (!holdCategories[2 * j + 1].equals("")) {
                categoryNames[categoryCount] = holdCategories[2 * j + 1];
                categoryWeights[categoryCount] = holdCategories[2 * j + 2];
                categoryCount++;

            }
        }
    }

    /**
     * This fills periodLabels the same way onCreate fills periodNames. CopyCategoriesDialogListener
     * calls it for the class list of the copy dialog.
     */
    public void loadPeriodNames() {
        int i;
        //Put in a blank for the initial class 0, since that's not used

        String[] holdClasses = Helpers.getPrefSplit("cn", currentYear * 100 + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (i = 0; i < visibleClassCount; i++) {

            if (holdClasses.length > i + 1) {
                if (holdClasses[i + 1].equals("")) {
                    periodLabels[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    //Commas are saved as *! in strings. Need to change them back before displaying
                    periodLabels[i] = holdClasses[i + 1].replace("*!", ",");
                }
            } else {
                periodLabels[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

    }

    /**
     * Shows a titled message with a single dismiss button that only closes the dialog.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }


    /**
     * Rebuilds the visible list from the arrays by detaching every row, then re-adding rows 0 to
     * categoryCount - 1 in order. Rows beyond the count may keep old text but remain detached.
     */
    public void refreshCategoryList() {
        categoryList.removeAllViews();
        if (weightingEnabled) {
            weightingHeader.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the header's space, so the centred category header
            // does not move.
            weightingHeader.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < categoryCount; i++) {
            categoryNameViews[i].setText(categoryNames[i]);
            if (weightingEnabled) {
                categoryWeightViews[i].setVisibility(View.VISIBLE);
                //Blank category weights are shown blank
                if (categoryWeights[i].trim().equals("")) {
                    categoryWeightViews[i].setText("");
                } else if (decimalSeparator.equals(".")) {
                    categoryWeightViews[i].setText(categoryWeights[i]);
                } else {
                    categoryWeightViews[i].setText(categoryWeights[i].replace(".", ","));
                }
            } else {
                categoryWeightViews[i].setVisibility(View.INVISIBLE);
            }


            categoryRows[i].setVisibility(View.VISIBLE);
            categoryList.addView(categoryRows[i]);

        }
        // On narrow screens a blank 70 dp spacer follows the last row, leaving room below it where
        // the floating add button sits.
        if (screenWidthDp < 450) {
            int addLayoutHeight = (int)(70 * displayScale);
            TextView blankText = new TextView(this);
            blankText.setText("");
            blankText.setHeight(addLayoutHeight);
            categoryList.addView(blankText);
        }

    }

    /**
     * Edits the category at position, or adds one when position equals categoryCount. The fields
     * start from categoryNames[position] and categoryWeights[position], so the caller must fill
     * both slots first, as the add button does.
     */
    public void showEditCategoryDialog(final int position) {
        AlertDialog.Builder categoryEditBuilder = new AlertDialog.Builder(this);
        LinearLayout layoutX = new LinearLayout(this);
        layoutX.setOrientation(LinearLayout.HORIZONTAL);
        layoutX.setPadding(spacing*3, spacing, spacing, spacing*3);
        int categoryNameTextWidth = (int)(230*displayScale);
        final EditText categoryName = new EditText(this);
        categoryName.setHint(getString(R.string.CategoryName));
        categoryName.setSingleLine(true);
        categoryName.setWidth(categoryNameTextWidth);
        categoryName.setText(categoryNames[position]);
        categoryName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        layoutX.addView(categoryName);
        final EditText userInput2 = new EditText(this);
        userInput2.setHint(getString(R.string.Weighting));
        userInput2.setText(categoryWeights[position]);
        userInput2.setWidth(categoryNameTextWidth/2);
        // Number input accepts digits only, which matches the Integer.parseInt used on save.
        userInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
        userInput2.setSingleLine(true);

        // The weight field is added only while weighting is on. Otherwise Save keeps the existing
        // weight, apart from the blank-to-zero rule below.
        if (weightingEnabled) {
            layoutX.addView(userInput2);
        }


        if (position < categoryCount) {
            categoryEditBuilder.setTitle(getString(R.string.EditCategory));
        } else {
            categoryEditBuilder.setTitle(getString(R.string.NewCategory));
        }
        // The keyboard is forced open before the dialog shows. Save, Cancel and dismissal each
        // hide it again.
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
        categoryName.requestFocus();

        categoryEditBuilder.setView(layoutX);

        categoryEditBuilder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String CatName;//cat name before edit
                String REALLYEDITS; //the returned Really edits string from internal database
                // For an existing category, a changed name is also updated inside this class's
                // Acat list. The stored text is trimmed, each ,old, occurrence becomes ,new, and
                // the result is wrapped in spaces again. For example, ,Tests,Quiz, with Tests
                // renamed to Exams becomes ,Exams,Quiz, because only whole comma-delimited names
                // match.
                if (position != categoryCount) {
                    CatName = categoryNames[position];
                    // Commas in the name become spaces, because commas separate the entries of the
                    // stored lists.
                    categoryNames[position] = categoryName.getText().toString().replace(",", " ").trim();
                    if (!CatName.equals(categoryNames[position])) {
                        REALLYEDITS = prefs.getString("Acat" + settingsKey, " , ").trim().replace("," + CatName + ",", "," + categoryNames[position] + ",");

                        prefsEditor.putString("Acat" + settingsKey, " " + REALLYEDITS + " ");
                        prefsEditor.commit();
                    }
                } else {
                    categoryNames[position] = categoryName.getText().toString().replace(",", " ").trim();
                }
                if (position == categoryCount) {
                    categoryCount++;
                }
                // With weighting on, the text must parse as a whole number, or the weight becomes
                // 0; empty input also gives 0. With weighting off, an existing weight is kept and
                // only a blank one is set to 0.
                if (weightingEnabled) {
                    try {
                        categoryWeights[position] = "" + Integer.parseInt(userInput2.getText().toString());
                    } catch (NumberFormatException ex) {
                        categoryWeights[position] = "0";
                    }
                } else {
                    if (categoryWeights[position].equals("")) {
                        categoryWeights[position] = "0";
                    }
                }
                //save category list
                String saveCategories = " ,";
                for (int i = 0; i < categoryCount; i++) {
                    saveCategories = Helpers.newBuilderWith(saveCategories).append(categoryNames[i]).append(",").append(categoryWeights[i]).append(",").toString();
                }
                Helpers.putPrefConcat(saveCategories, " ", prefsEditor, Helpers.newBuilderWith("w").append(settingsKey).toString());
                prefsEditor.commit();


                // Refreshing after the save shows the new or renamed row and its weight at once.
                refreshCategoryList();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(categoryName.getWindowToken(), 0);

            }
        });
        categoryEditBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(categoryName.getWindowToken(), 0);
            }
        });
        categoryEditBuilder.setOnDismissListener(dialogInterface -> inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));
        AlertDialog Renamedialog = categoryEditBuilder.create();
        Renamedialog.show();
    }

    /**
     * Switches between two modes. Standards mode shows only the notice and the grade options
     * button. Category mode shows the switches, header and list, and it alone refreshes the rows,
     * since the list is hidden in standards mode.
     */
    public void updateVisibility() {
        if (standardEnabled) {
            toggleLayout.setVisibility(View.GONE);
            categoryRows[0].setVisibility(View.GONE);
            categoryList.setVisibility(View.GONE);
            standardsLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
        } else {
            toggleLayout.setVisibility(View.VISIBLE);
            categoryRows[0].setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.VISIBLE);
            standardsLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            refreshCategoryList();
        }
    }

    /**
     * Lists the first visibleClassCount class names with the period number as item id, so picking
     * an item sets currentPeriod directly.
     */
    public void showClassList(View v) {

        PopupMenu classMenu = new PopupMenu(this, v);

        for (int i = 0; i < visibleClassCount; i++) {
            classMenu.getMenu().add(Menu.NONE, i, Menu.NONE, periodNames[i]);
        }
        classMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentPeriod = item.getItemId();
                // The key is recomputed before loading, so loadSettings reads the new period's
                // settings rather than the previous one's.
                settingsKey = (currentYear * 10000) + (currentTerm * 100) + currentPeriod;

                loadSettings();
                updateVisibility();

                // The header text is updated last, after the new class's switches and rows are
                // shown.
                classTV.setText(periodNames[currentPeriod]);
                return true;
            }
        });

        classMenu.show();
    }


}
