/*
 * Lets the user customize twelve attendance codes, each with a symbol, a description, a
 * count-as-absence flag and a colour swatch, and choose which code is the default. onCreate reads
 * four comma-separated preference strings into the parallel arrays symbols, descriptions,
 * countAsAbsence and colorIndices, then builds the whole screen in code. Taps on the default row,
 * a code row or a swatch open dialogs whose button handlers are separate listener classes that
 * receive this activity. saveDefaults and saveColorIndices write the arrays back in the same
 * string formats that onCreate parses. The Reset menu item opens a confirmation dialog.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.helpers.Helpers;
import app.dialogs.AttendanceDefaultListener;
import app.dialogs.AttendanceDefaultsListener;
import app.dialogs.AttendanceEditSaveListener;
import app.dialogs.ColorDialogOkListener;
import app.dialogs.ColorSwatchClickListener;
import app.dialogs.DismissListener;
import app.dialogs.SettingsAttendanceKeyboardHideListener;

/**
 * Holds the view arrays and the data arrays side by side, so index i in every array describes the
 * same attendance code.
 */
public class SettingsAttendance extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Zero is Context.MODE_PRIVATE, so the "UserDB" preferences file is private to the app.
     */
    public int prefsMode=0;
    public boolean darkMode=false;
    public int screenWidth;
    public int paddingUnit;
    public float scale;
    public int screenWidthDp;
    /**
     * Text size in sp for each code row: 16 below 450dp of screen width, 17 from 450dp up.
     */
    public int itemTextSize;
    public String deviceType;

    /**
     * Sizes every array below when the field is initialised, so changing rowCount later does not
     * resize them.
     */
    public int rowCount=12;
    public TextView[] symbolViews = new TextView[rowCount];
    public TextView[] colorViews = new TextView[rowCount];
    public TextView[] descriptionViews = new TextView[rowCount];
    public ImageView[] checkIcons = new ImageView[rowCount];
    public TextView[] gapViewsLeft = new TextView[rowCount];
    public TextView[] gapViewsRight = new TextView[rowCount];

    /**
     * Working copies of the stored codes. The save methods serialise these arrays, so edits must
     * land here before saveDefaults is called.
     */
    public String[] descriptions = new String[rowCount];
    public String[] symbols = new String[rowCount];
    public boolean[] countAsAbsence = new boolean[rowCount];

    /**
     * Shows the symbol of the current default code, or the Empty string when defaultIndex is -1.
     */
    public TextView defaultPreviewView;
    /**
     * Row index of the default code, with -1 meaning no default ("Empty"). Any other value must be
     * a valid index into symbols.
     */
    public int defaultIndex;

    /**
     * Holds eighteen colours, which exactly fill the 6 by 3 swatch grid in the colour dialog.
     * Every value in colorIndices must lie between 0 and 17.
     */
    public int[] palette = {Color.rgb(177,65,67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255,87,34), Color.rgb(255, 152,0),
    Color.rgb(255,193,7), Color.rgb(205,220,57), Color.rgb(139,195,74), Color.rgb(61, 142, 37), Color.rgb(0,150,136), Color.rgb(0, 188, 212),
    Color.rgb(0,169,244), Color.rgb(33,150,243), Color.rgb(58,79,146), Color.rgb(156,39,176), Color.rgb(103,58,183), Color.rgb(140,140,140),
            Color.rgb(80,80,80)};

    /*
            0 darkred, 1 red, 2 pink, 3 deep orange, 4 orange, 5 amber, 6 lime, 7 light green,
            8 green, 9 teal, 10 cyan, 11 light blue, 12 blue, 13 indigo, 14 purple, 15 deep purple,
            16 grey, 17 dark grey
         */

    public int[] colorIndices = {8, 0, 3, 1, 5, 13, 16, 17, 17, 17, 17, 17};
    /**
     * Set from the tapped row's colour index just before the colour dialog opens, so the grid can
     * mark the current colour with "X". The field is public, so code outside this class can change
     * it while the dialog is open.
     */
    public int selectedColorIndex;

    /**
     * Reads the launch extras and preferences, then builds the toolbar, the default-code row and
     * twelve code rows in code, with no XML layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //get preferences
        prefs = getSharedPreferences("UserDB", prefsMode);
        // The editor is kept in a field so the save methods can reuse it. They commit
        // synchronously.
        prefsEditor = prefs.edit();



        // Resolves the theme's ripple drawable once. Its resource id becomes the background of
        // each clickable row, giving touch feedback.
        TypedValue outValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        Intent callingActivityIntent = getIntent();
        // The extras must contain "scale", "deviceType" and "darkMode". deviceType is dereferenced
        // below, so a missing value throws.
        Bundle b = callingActivityIntent.getExtras();

        scale = b.getFloat("scale");
        deviceType = b.getString("deviceType");
        darkMode = b.getBoolean("darkMode");

        // The theme is chosen before any view is created, because every view below is built with
        // this activity as its context.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // paddingUnit is 5dp converted to pixels. For example, with a scale of 3.0 it is 15px, and
        // all padding in this class is a multiple of it.
        paddingUnit = (int) (5 * scale);

        defaultIndex = prefs.getInt("defaultAttendanceIntValue", 0);


        // Only the "ltablet" and "mtablet" device types may rotate. Every other device type is
        // held in portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            // Not locked to portrait mode
        } else {
            //locked to portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Symbols, texts and absence flags are stored with a placeholder first element, so row i
        // is at split index i+1. Colours have no placeholder and are read at index i. String.split
        // drops trailing empty strings, so each stored string needs enough non-empty entries to
        // reach index rowCount.
        String[] symbolSplit = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] descriptionSplit = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        // The fallback is a placeholder, twelve booleans and a trailing blank, giving fourteen
        // elements after the split.
        String[] cAA = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ").split(",");
        String[] colorString = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");

        for (int i = 0; i < rowCount; i++) {
            symbols[i] = symbolSplit[i+1];
            descriptions[i] = descriptionSplit[i+1];
            // Any stored value other than exactly "true", including "TRUE" or a blank, counts as
            // false.
            if (cAA[i+1].equals("true")) {
                countAsAbsence[i] = true;
            } else {
                countAsAbsence[i] = false;
            }
            // A colour entry that is not an integer makes parseInt throw and ends onCreate.
            colorIndices[i] = Integer.parseInt(colorString[i]);
        }

        ScrollView mainScrollView = new ScrollView(this);

        LinearLayout globalLayout = new LinearLayout(this);
        globalLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            globalLayout.setBackgroundColor(Color.BLACK);
        } else {
            globalLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }


        globalLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(SettingsAttendance.this);

        setSupportActionBar(toolbar);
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
        // The home button is tinted with the upArrow drawable above, and pressing it is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.CustomizeAttendanceTitle));
        globalLayout.addView(toolbar);

        //set the color of the status bar; light status bar icons need Android M and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // From Android M on, a light status bar gets dark icons through
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. Dark mode keeps the existing flags and uses a black
            // bar.
            if(!darkMode) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                View decorView = getWindow().getDecorView();
                getWindow().getDecorView().setSystemUiVisibility(decorView.getSystemUiVisibility());
                getWindow().setStatusBarColor(Color.BLACK);
            }

        } else {
            // Below Android M the icon flag is not available, so the light theme uses a mid-grey
            // bar so that white status icons stay readable.
            if (darkMode) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }




        LinearLayout greyLine1 = new LinearLayout(this);
        greyLine1.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

        // Clickable header showing the current default code. Tapping it lists the stored codes so
        // one can be chosen as the default.
        LinearLayout defaultLayout = new LinearLayout(this);
        defaultLayout.setElevation(10);
        defaultLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        defaultLayout.setOrientation(LinearLayout.VERTICAL);
        defaultLayout.setGravity(Gravity.CENTER_VERTICAL);
        defaultLayout.setClickable(true);
        defaultLayout.setBackgroundResource(outValue.resourceId);
        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog rebuilds its list from the stored preferences, not from the in-memory
                // symbols array. Edits that have not been saved with saveDefaults therefore do not
                // appear in it.
                String[] defaultSymbols = new String[rowCount];
                String[] defaultDescriptions;


                String[] symbolSplit = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
                for (int i = 0; i < rowCount; i++) {
                    defaultSymbols[i] = symbolSplit[i+1];
                }
                String defaultText = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText));
                // The descriptions keep their leading placeholder, which is why they are read at
                // i+1 below.
                defaultDescriptions = defaultText.split(",");

                // Codes with an empty symbol are left out of the dialog, so the list has one entry
                // for each non-empty symbol, plus "Empty".
                int numberOfSymbols = 0;
                for (int i = 0; i < rowCount; i++) {
                    if (!defaultSymbols[i].equals("")) numberOfSymbols++;
                }

                // indices maps a dialog position to a row index. For example, with symbols P, A,
                // "" and T in rows 0 to 3 and the rest empty, dialogOptions is Empty, (P), (A),
                // (T) and indices is -1, 0, 1, 3.
                String[] dialogOptions = new String[numberOfSymbols + 1];
                int[] indices = new int[numberOfSymbols + 1];

                dialogOptions[0] = "Empty";
                indices[0] = -1;

                for (int i = 0, k = 0; i < rowCount; i++) {
                    if (!defaultSymbols[i].equals("")) {
                        // Shorter symbols get more spaces after the brackets: three for one
                        // character, one for two, none for three. This roughly lines up the
                        // descriptions, and the three-character cap in the edit dialog keeps every
                        // symbol in one of these cases.
                        if (defaultSymbols[i].length() == 1) {
                            dialogOptions[k + 1] = "(" + defaultSymbols[i] + ") " + "   " + defaultDescriptions[i+1];
                        } else if (defaultSymbols[i].length() == 2) {
                            dialogOptions[k + 1] = "(" + defaultSymbols[i] + ") " + " " + defaultDescriptions[i+1];
                        } else {
                            dialogOptions[k+1] = "(" + defaultSymbols[i] + ") " + defaultDescriptions[i+1];
                        }
                        indices[k+1] = i;
                        k++;
                    }
                }


                final AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(SettingsAttendance.this);
                builder.setTitle(getString(R.string.DefaultAttendanceHeader));
                // The listener receives indices and defaultSymbols so that it can turn the tapped
                // position back into a row index, with -1 for Empty.
                builder.setItems(dialogOptions, new AttendanceDefaultListener(SettingsAttendance.this, indices, defaultSymbols));
                builder.create().show();

            }
        });


        TextView defaultTextView = new TextView(this);
        defaultTextView.setText(getString(R.string.DefaultAttendance));
        defaultTextView.setTextSize(18);
        if (darkMode) {
            defaultTextView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            defaultTextView.setTextColor(Color.rgb(30, 30, 30));
        }
        defaultTextView.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit, 0);

        defaultTextView.setGravity(Gravity.CENTER);
        defaultPreviewView = new TextView(SettingsAttendance.this);
        defaultPreviewView.setGravity(Gravity.CENTER);
        if (defaultIndex == -1) {
            defaultPreviewView.setText(getString(R.string.Empty));
        } else {
            defaultPreviewView.setText(symbols[defaultIndex]);
        }
        defaultPreviewView.setPadding(paddingUnit * 3, 0, paddingUnit, paddingUnit * 2);
        if (darkMode) {
            defaultPreviewView.setTextColor(Color.rgb(180,180,180));
        } else {
            defaultPreviewView.setTextColor(Color.rgb(120, 120, 120));
        }
        defaultPreviewView.setTextSize(17);

        defaultLayout.addView(defaultTextView);
        defaultLayout.addView(defaultPreviewView);


        greyLine1.addView(defaultLayout);

        globalLayout.addView(greyLine1);

        // Each row is an outer clickable layout holding an inner horizontal layout with the
        // swatch, a gap, the symbol, a gap, the description and the absence icon.
        LinearLayout[] rowLayouts = new LinearLayout[rowCount];
        LinearLayout[] levelLayouts = new LinearLayout[rowCount];

        // Gets the screen width in pixels for the column widths below. screenWidthDp divides it
        // back by scale to pick a size class.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenWidthDp = (int) (screenWidth / scale);

        if (screenWidthDp < 450) {
            itemTextSize = 16;
        } else {
            itemTextSize = 17;
        }
        // The + 0.5f rounds to the nearest pixel instead of truncating.
        int width1 = (int) (20 * scale + 0.5f); //color swatch
        int width2 = (int) (10 * scale + 0.5f); //gap between symbol and color/description
        int width3 = (int) (50 * scale); //check icon
        int width4 = (int) (5 * scale);    //inner padding
        int symbolWidth;
        int descriptionWidth;

        // The description takes whatever width the fixed parts leave. For example, at a scale of
        // 3.0 and 1080px (360dp), it is 1080 - 180 - 60 - 150 - 60 - 60 = 570px. From 450dp it is
        // based on 70% of the width, and from 700dp on 50%.
        if (screenWidthDp < 450) {

            symbolWidth = (int) (60 * scale + 0.5f);    //symbol
            descriptionWidth = screenWidth - symbolWidth - width1 - width3 - (width2 * 2) - (width4 * 4);
        } else if (screenWidthDp < 700) {
            symbolWidth = (int) (60 * scale + 0.5f);    //symbol
            descriptionWidth = (int) (0.7 * screenWidth - symbolWidth - width1 - width3 - (width2 * 2) - (width4 * 4));
        } else {
            symbolWidth = (int) (60 * scale + 0.5f);    //symbol
            descriptionWidth = (int) (0.5 * screenWidth - symbolWidth - width1 - width3 - (width2 * 2) - (width4 * 4));
        }

        int rowHeight = (int) (50 * scale);


        for (int i = 0; i < rowCount; i++) {
            rowLayouts[i] = new LinearLayout(SettingsAttendance.this);
            Helpers.setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight, rowLayouts[i]);
            rowLayouts[i].setGravity(Gravity.CENTER);
            // All rows share one listener, which finds its row from the tag.
            rowLayouts[i].setOnClickListener(rowClickListener);
            rowLayouts[i].setClickable(true);
            rowLayouts[i].setBackgroundResource(outValue.resourceId);
            // The tag is the row index plus 100, and rowClickListener subtracts 100 to get the
            // index back.
            rowLayouts[i].setTag(i+100);

            levelLayouts[i] = new LinearLayout(SettingsAttendance.this);
            levelLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            levelLayouts[i].setGravity(Gravity.CENTER);
            levelLayouts[i].setPadding(paddingUnit * 2, 0, paddingUnit * 2, 0);
            levelLayouts[i].setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

            symbolViews[i] = new TextView(SettingsAttendance.this);
            symbolViews[i].setText(symbols[i]);
            symbolViews[i].setTextSize(itemTextSize);
            symbolViews[i].setWidth(symbolWidth);

            symbolViews[i].setPadding(width4 * 2, width4 * 2, width4, width4 * 2);

            descriptionViews[i] = new TextView(SettingsAttendance.this);
            descriptionViews[i].setText(descriptions[i]);
            descriptionViews[i].setTextSize(itemTextSize);
            if (darkMode) {
                descriptionViews[i].setTextColor(Color.rgb(230, 230, 230));
            } else {
                descriptionViews[i].setTextColor(Color.BLACK);
            }

            descriptionViews[i].setWidth(descriptionWidth);

            descriptionViews[i].setPadding(width4 * 2, width4 * 2, width4, width4 * 2);

            colorViews[i] = new TextView(SettingsAttendance.this);
            // The swatch's text is only blank spaces, which give it height. The colour itself is
            // the background that applyColorSwatches sets after all rows are built.
            colorViews[i].setText("   ");
            colorViews[i].setTextSize(itemTextSize);
            colorViews[i].setWidth(width1);

            // The loop variable is copied into a final local so that each anonymous click listener
            // keeps the index of its own row.
            final int rowIndex = i;

            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedColorIndex = colorIndices[rowIndex];

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(SettingsAttendance.this);
                    LinearLayout colorLayout = new LinearLayout(SettingsAttendance.this);
                    colorLayout.setOrientation(LinearLayout.VERTICAL);
                    colorLayout.setGravity(Gravity.CENTER);
                    colorLayout.setPadding(paddingUnit, paddingUnit * 3, paddingUnit, paddingUnit);

                    // Six columns by three rows gives eighteen swatches, one for each palette
                    // entry. The swatch position i*cols + j is also its palette index and its tag.
                    int cols = 6;
                    int rows = 3;

                    TextView[] paletteTextViews = new TextView[cols * rows];
                    int colorTextSize = (int) (30 * scale);
                    for (int i = 0; i < rows; i++) {
                        LinearLayout rowLayout = new LinearLayout(SettingsAttendance.this);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.setGravity(Gravity.CENTER);

                        for (int j = 0; j < cols; j++) {
                            LinearLayout columnLayout = new LinearLayout(SettingsAttendance.this);
                            columnLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

                            paletteTextViews[i*cols + j] = new TextView(SettingsAttendance.this);
                            paletteTextViews[i*cols + j].setWidth(colorTextSize);
                            paletteTextViews[i*cols + j].setHeight(colorTextSize);
                            paletteTextViews[i*cols + j].setTag(i*cols + j);

                            paletteTextViews[i*cols + j].setTextSize(22);
                            paletteTextViews[i*cols + j].setTextColor(Color.WHITE);
                            paletteTextViews[i*cols + j].setGravity(Gravity.CENTER);

                            paletteTextViews[i*cols + j].setBackgroundColor(palette[i*cols + j]);
                            if (((i*cols) + j) == selectedColorIndex) {
                                paletteTextViews[i*cols + j].setText("X");

                            }

                            // Every swatch gets the full swatch array, so its listener can reach
                            // the other swatches as well as the tapped one.
                            paletteTextViews[i*cols + j].setOnClickListener(new ColorSwatchClickListener(SettingsAttendance.this, paletteTextViews));

                            columnLayout.addView(paletteTextViews[i*cols + j]);
                            rowLayout.addView(columnLayout);

                        }


                        colorLayout.addView(rowLayout);



                    }

                    // The dialog cannot be cancelled by touching outside it, so it can only be
                    // closed with OK or Cancel. Only the OK listener receives the row index.
                    builder.setTitle(getString(R.string.SelectAColor))
                            .setView(colorLayout)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.OK), new ColorDialogOkListener(SettingsAttendance.this, rowIndex))
                            .setNegativeButton(getString(R.string.Cancel), new DismissListener(SettingsAttendance.this));


                    builder.create().show();



                }
            });


            checkIcons[i] =  new ImageView(SettingsAttendance.this);
            checkIcons[i].setImageResource(R.drawable.vector_storage);
            checkIcons[i].setPadding(paddingUnit * 3, paddingUnit, paddingUnit * 2, paddingUnit);
            // A code that counts as an absence shows a cancel icon tinted with UAColor. Any other
            // code shows a check icon tinted with PColor.
            if (countAsAbsence[i]) {
                checkIcons[i].setImageResource(R.drawable.vector_cancel);
                checkIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
            } else {
                checkIcons[i].setImageResource(R.drawable.vector_check);
                checkIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.PColor), PorterDuff.Mode.MULTIPLY);
            }

            // Fixed-width empty spacers, width2 wide, placed on either side of the symbol.
            gapViewsLeft[i] = new TextView(SettingsAttendance.this);
            gapViewsLeft[i].setText("");
            gapViewsLeft[i].setTextSize(itemTextSize);
            gapViewsLeft[i].setWidth(width2);

            gapViewsRight[i] = new TextView(SettingsAttendance.this);
            gapViewsRight[i].setText("");
            gapViewsRight[i].setTextSize(itemTextSize);
            gapViewsRight[i].setWidth(width2);

            levelLayouts[i].addView(colorViews[i]);
            levelLayouts[i].addView(gapViewsLeft[i]);
            levelLayouts[i].addView(symbolViews[i]);
            levelLayouts[i].addView(gapViewsRight[i]);
            levelLayouts[i].addView(descriptionViews[i]);
            levelLayouts[i].addView(checkIcons[i]);

            rowLayouts[i].addView(levelLayouts[i]);

        }

        // Below 750dp the rows are stacked in one column. Wider screens split them into two
        // columns, each half of the screen width.
        if (screenWidthDp < 750) {
            for (int i = 0; i < rowCount; i++) {
                layout.addView(rowLayouts[i]);
            }
        } else {
            //tablet layout

            LinearLayout colLayout1 = new LinearLayout(this);
            colLayout1.setOrientation(LinearLayout.VERTICAL);
            colLayout1.setPadding(paddingUnit, paddingUnit * 2, paddingUnit * 3, paddingUnit);
            colLayout1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout colLayout2 = new LinearLayout(this);
            colLayout2.setOrientation(LinearLayout.VERTICAL);
            colLayout2.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit, paddingUnit);
            colLayout2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // The offset of 6 equals rowCount / 2 only when rowCount is 12. Rows 0 to 5 go to the
            // left column and rows 6 to 11 to the right.
            for (int i = 0; i < (rowCount / 2); i++) {
                colLayout1.addView(rowLayouts[i]);
                colLayout2.addView(rowLayouts[i + 6]);
            }
            rowLayout.addView(colLayout1);
            rowLayout.addView(colLayout2);
            layout.addView(rowLayout);

        }

        // Called only after every colorViews entry exists, because it reads all twelve of them.
        applyColorSwatches();


        mainScrollView.addView(layout);
        globalLayout.addView(mainScrollView);
        setContentView(globalLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_custom_attendance, menu);
        return true;
    }

    /**
     * Runs each time the menu is prepared, tinting the Reset icon white or dark grey to match the
     * toolbar text.
     */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {

        MenuItem resetItem = menu.findItem(R.id.Reset);


        if(darkMode) {
            resetItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            resetItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }



        return super.onPrepareOptionsMenu(menu);

    }


    /**
     * The home arrow closes the screen. Reset only shows a confirmation dialog; any reset is up to
     * the listener on its positive button.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //close this screen
                finish();
                break;


            case R.id.Reset:
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(SettingsAttendance.this);
                builder.setMessage(getString(R.string.ResetCustomAttendanceTitle))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ResetTitle), new AttendanceDefaultsListener(SettingsAttendance.this))
                        .setNegativeButton(getString(R.string.Cancel), new DismissListener(SettingsAttendance.this));
                AlertDialog alert11 = builder.create();
                alert11.show();
                break;

            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Writes the colour indices with no leading placeholder and with a trailing comma. For
     * example, the defaults become "8,0,3,1,5,13,16,17,17,17,17,17,", which onCreate reads at
     * index i.
     */
    public void saveColorIndices() {

        String colorIntString = "";

        for (int i = 0; i < rowCount; i++) {
            colorIntString = colorIntString.concat(String.valueOf(colorIndices[i]) + ",");
        }

        prefsEditor.putString("attendanceColorInt", colorIntString);
        // commit writes synchronously on the calling thread, so the value is stored before the
        // method returns.
        prefsEditor.commit();
    }


    /**
     * Each entry in colorIndices selects a palette colour. An index outside 0 to 17 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void applyColorSwatches() {
        for (int i = 0; i < rowCount; i++) {
            colorViews[i].setBackgroundColor(palette[colorIndices[i]]);
        }
    }

    /**
     * Opens an edit dialog for the tapped row, with the symbol, the description and the
     * count-as-absence switch prefilled from the in-memory arrays.
     */
    public View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reverses the tag offset set in onCreate. For example, a tag of 103 gives row 3.
            int rowIndex = (int) view.getTag() - 100;
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(SettingsAttendance.this);

            LinearLayout rowAlertLayout = new LinearLayout(SettingsAttendance.this);
            rowAlertLayout.setOrientation(LinearLayout.VERTICAL);
            rowAlertLayout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

            int textWidth1 = (int) (100 * scale);
            LinearLayout rowAlertSubLayout1 = new LinearLayout(SettingsAttendance.this);
            final EditText editText1 = new EditText(SettingsAttendance.this);
            editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            editText1.setText(symbols[rowIndex]);
            editText1.setHint(getString(R.string.Symbol));
            editText1.setWidth(textWidth1);
            // Limits symbols to three characters, which is the longest case the default-code
            // dialog pads for.
            editText1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});

            rowAlertSubLayout1.addView(editText1);


            int textWidth2 = (int) (250 * scale);
            LinearLayout rowAlertSubLayout2 = new LinearLayout(SettingsAttendance.this);
            final EditText editText2 = new EditText(SettingsAttendance.this);
            editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText2.setWidth(textWidth2);
            editText2.setHint(getString(R.string.Description));
            editText2.setText(descriptions[rowIndex]);

            rowAlertSubLayout2.addView(editText2);

            LinearLayout rowAlertSubLayout3 = new LinearLayout(SettingsAttendance.this);
            rowAlertSubLayout3.setOrientation(LinearLayout.HORIZONTAL);

            TextView textView = new TextView(SettingsAttendance.this);
            textView.setText(getString(R.string.CountAsAttendance));
            textView.setPadding(paddingUnit, paddingUnit, paddingUnit * 2, paddingUnit);
            textView.setTextSize(18);
            if (darkMode) {
                textView.setTextColor(Color.rgb(230, 230, 230));
            } else {
                textView.setTextColor(Color.rgb(30, 30, 30));
            }

            SwitchCompat switch1 = new SwitchCompat(SettingsAttendance.this);
            // The switch starts from countAsAbsence, even though its label uses the
            // CountAsAttendance string.
            switch1.setChecked(countAsAbsence[rowIndex]);

            rowAlertSubLayout3.addView(textView);
            rowAlertSubLayout3.addView(switch1);

            //add sublayouts to alert dialog window
            rowAlertLayout.addView(rowAlertSubLayout1);
            rowAlertLayout.addView(rowAlertSubLayout2);
            rowAlertLayout.addView(rowAlertSubLayout3);

            //set up alert dialog window
            builder.setTitle(getString(R.string.EnterAttendanceSymbolAndDescription))
                    .setView(rowAlertLayout)
                    .setPositiveButton(getString(R.string.Save), new AttendanceEditSaveListener(SettingsAttendance.this, rowIndex, editText1, editText2, switch1))
                    .setNegativeButton(getString(R.string.Cancel), new SettingsAttendanceKeyboardHideListener(SettingsAttendance.this, editText1))
                    .setOnDismissListener(dialog -> ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));


            builder.create().show();

            // Focus and a forced soft keyboard are requested after show(), so the symbol field is
            // ready for typing as soon as the dialog opens.
            editText1.requestFocus();

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);



        }
    };


    /**
     * Serialises the three text arrays in the format onCreate reads: a " ," placeholder, then each
     * value followed by a comma. For example, symbols P, A, T and so on produce " ,P,A,T,...,".
     * The local countAsAbsence string hides the array field, so the array is read as
     * this.countAsAbsence.
     */
    public void saveDefaults() {
        String defaultSymbolName = " ,";
        String defaultExplanation= " ,";
        String countAsAbsence = " ,";

        for (int i = 0; i < rowCount; i++) {
            defaultSymbolName += symbols[i] + ",";
            defaultExplanation += descriptions[i] + ",";
            if (this.countAsAbsence[i]) {
                countAsAbsence += "true" + ",";
            } else {
                countAsAbsence += "false" + ",";
            }

        }

        // Each string is passed with " " and the editor, then a single commit writes all three
        // keys.
        Helpers.putPrefConcat(defaultSymbolName, " ", prefsEditor, "defaultAttendanceSymbols");
        Helpers.putPrefConcat(defaultExplanation, " ", prefsEditor, "defaultAttendanceText");
        Helpers.putPrefConcat(countAsAbsence, " ", prefsEditor, "defaultCountAsAbsence");
        prefsEditor.commit();
    }
}
