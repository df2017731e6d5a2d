/*
 * Lets the user rename three school years and up to six terms per year, and choose for each year
 * how many terms are visible (one to six), all stored in the "UserDB" shared preferences. onCreate
 * reads the launching intent's extras and the saved year names and visible-term counts, builds the
 * whole screen in code (year tabs, year-name view, seek bar, scrollable term rows) and loads the
 * selected year's term names through loadTermNames. Clicking a tab changes the shared selectedYear
 * field, refreshes every dependent view and reloads the term names. Name edits and deletions go to
 * dialog listener classes that are handed this activity. Visible-term counts are changed only in
 * memory by the seek bar and are written out by saveVisibleTerms on back, on the toolbar home icon
 * and on state save.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.TermNamesNoOpClickListener;
import app.dialogs.SaveTermNamesClickListener;
import app.dialogs.TermNamesDialogListener;
import app.dialogs.TermNameSaveListener;
import app.dialogs.DeleteTermClickListener;

import app.helpers.Helpers;

public class SettingsTermNames extends AppCompatActivity {


    // Get shared prefs
    public SharedPreferences prefs;
    /**
     * One editor taken from prefs in onCreate and reused by every saveVisibleTerms call, so it
     * must not be used before onCreate has run.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Mode passed to getSharedPreferences; MODE_PRIVATE limits the file to this app's user ID.
     */
    public int privateMode = Context.MODE_PRIVATE;
    /**
     * Copied from the "darkMode" extra in onCreate; picks the theme and every black/grey versus
     * themed colour choice below.
     */
    public boolean darkMode = false;
    /**
     * Device class string from the extras; only "ltablet" and "mtablet" let the screen rotate.
     */
    public String deviceType;
    /**
     * Pixels per dp passed in by the caller, multiplied into every padding and the dialog width,
     * e.g. 2.0 gives a base padding of 10 px.
     */
    public float scale;


    // Declare Views and variables
    public LinearLayout yearTabs;
    /**
     * Six term name views, one per term slot, created in onCreate and rewritten in place by the
     * tab listeners when the year changes.
     */
    public TextView[] termViews;
    /**
     * Delete icons paired index-for-index with termViews; each opens a confirmation for its own
     * term slot.
     */
    public ImageView[] deleteIcons;
    /**
     * Tab labels and their underline strips; exactly one label/underline pair is coloured as
     * selected, the other two are grey with a transparent underline.
     */
    public TextView year1Label;
    public TextView year2Label;
    public TextView year3Label;
    public TextView yearUnderline1;
    public TextView yearUnderline2;
    public TextView yearUnderline3;
    /**
     * Shows "<count> <VisibleTerms>" and is refreshed whenever the seek bar or the selected year
     * changes.
     */
    public TextView visibleTermsLabel;
    /**
     * Tappable text showing the selected year's name; a tap opens the rename dialog.
     */
    public TextView yearNameView;
    /**
     * Range 0..5, mapped to 1..6 visible terms by adding one.
     */
    public SeekBar visibleTermsSeekBar;

    /**
     * Base spacing in pixels, scale * 5; most paddings in the layout are multiples of it.
     */
    public int padding;
    /**
     * Display width in pixels, read once in onCreate; widthDp is the same width converted to dp.
     */
    public int screenWidth;
    public int widthDp;

    /**
     * Index of the year being edited, 0, 1 or 2; it picks the slot in visibleTerms and yearNames
     * and the preference key used by loadTermNames, so it must be set before any of those is read.
     */
    public int selectedYear;
    /**
     * Visible term count per year, indexed by year; values stay in 1..6 because they only ever
     * come from prefs (default 6) or from seek bar progress + 1.
     */
    public int[] visibleTerms = new int[3];
    /**
     * Display names of the three years taken from fields 1..3 of the "yearNames" preference.
     */
    public String[] yearNames = new String[3];
    /**
     * Names of the six terms of the selected year only; loadTermNames overwrites all six every
     * time the year changes.
     */
    public String[] termNames = new String[6];



    /**
     * Fills termNames from the preference "termNames" + selectedYear, e.g. "termNames2" for the
     * third year. The stored value is a comma-separated list whose field 0 is a placeholder and
     * fields 1..6 are the term names, so the split must yield at least seven pieces. The default "
     * ,,,,,,, " splits into eight pieces with fields 1..6 empty, so a year never saved shows "Term
     * 1" to "Term 6". Stored names keep commas as "*!"; callers turn those back into commas only
     * for display.
     */
    public void loadTermNames () {
        StringBuilder skey = new StringBuilder();
        // Get current term names of the selected year
        String saveString = prefs.getString(skey.append("termNames").append(selectedYear).toString(), " ,,,,,,, ");

        // Split the saved string into term names
        String termArray[] = saveString.split(",");

        // Fall back to a default name for empty entries
        for (int x = 0; x < 6; x++) {
            // An empty field means no custom name; the shown name becomes the localised Term word
            // plus the 1-based slot number, e.g. slot index 3 becomes "Term 4".
            if (termArray[x + 1].equals("")) {
                termNames[x] = getString(R.string.Term) + " " + (x + 1);
            } else {
                termNames[x] = termArray[x + 1];
            }
        }
    }

    /**
     * Writes all three counts, not just the selected year's, because the seek bar may have changed
     * any year during the visit. commit() writes synchronously, so the values are on disk before
     * the following finish() returns control to the previous screen.
     */
    public void saveVisibleTerms () {
        // Save visible term counts
        prefsEditor.putInt("visibleTerms0", visibleTerms[0]);
        prefsEditor.putInt("visibleTerms1", visibleTerms[1]);
        prefsEditor.putInt("visibleTerms2", visibleTerms[2]);
        prefsEditor.commit();
    }



    /**
     * System back saves the in-memory counts first; without the save, seek bar changes made on
     * this screen would be lost.
     */
    @Override
    public void onBackPressed() {
        saveVisibleTerms();

        // Finish activity to return to previous screen
        finish();
    }




    /**
     * Builds the entire screen in code. It needs the extras "scale", "currentYear", "deviceType"
     * and "darkMode"; if the extras bundle is missing getExtras returns null and the first read
     * fails.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Get attributes from theme
        TypedValue outValue = new TypedValue();
        // Resolves the platform's selectable background (the touch highlight) so tabs, the year
        // name and term views can reuse it through outValue.resourceId.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);


        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();
        Bundle extras = getIntent().getExtras();


        // The year passed in becomes the first selected tab; it is used directly as an index into
        // arrays of length 3.
        scale = extras.getFloat("scale");
        selectedYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        // The theme is set before any view below is created, so views built with this context take
        // the dark or light theme.
        if (darkMode) {setTheme(R.style.AppThemeDark);}
        else {setTheme(R.style.AppTheme);}


        // Counts default to 6 (all terms visible) for years that have never been saved.
        visibleTerms[0] = prefs.getInt("visibleTerms0", 6);
        visibleTerms[1] = prefs.getInt("visibleTerms1", 6);
        visibleTerms[2] = prefs.getInt("visibleTerms2", 6);


        padding = (int)(scale * 5);

        // Only tablets may rotate
        if ( ! ((deviceType.equals("ltablet")) || (deviceType.equals("mtablet")))) {
            // Prevent rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Get width from display
        Point size = new Point();
        // getSize gives the usable display size in pixels; only the width is kept.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        // Get width in dp
        widthDp =  (int) (screenWidth / scale);


        // Set main layout that houses elements
        LinearLayout mainLayout = new LinearLayout (this);
        // Vertical stack, top to bottom: toolbar, year tabs, year name, visible-term control,
        // scrolling term list.
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) { mainLayout.setBackgroundColor(Color.BLACK); }
        else { mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2)); }


        // Create toolbar
        Toolbar toolbar = new Toolbar(this);
        // Use toolbar as the action bar
        setSupportActionBar(toolbar);
        // Get back icon drawable
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);


        // The up arrow is tinted with MULTIPLY so it matches the toolbar text colour in each
        // theme.
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }


        // Show back navigation icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Show title
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Set navigation back icon
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Set title with string
        getSupportActionBar().setTitle(getString(R.string.TermSettings));


        // Add toolbar to layout
        mainLayout.addView(toolbar);


        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (dark status icons) exists only from API 23 (M); below
        // that only the bar colour can be changed, so the light theme uses a mid grey that keeps
        // the default white icons readable.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Change icons in status bar, set to dark
            if (!darkMode) {
                // Get current flags and add dark icon flag
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                // OR-ing keeps the flags already set on the decor view and adds only the dark-icon
                // flag.
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                // Keep current flags
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                // In dark mode the flags are written back unchanged, so the light-status-bar flag
                // is not added and the icons stay light on the black bar.
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {// We can't change the icons here
            if (darkMode) { getWindow().setStatusBarColor(Color.BLACK); }
            else { getWindow().setStatusBarColor(Color.rgb(180, 180, 180)); }
        }


        // Side padding depends on the screen width
        int padding2;
        // Narrow screens get smaller side margins. Example: 1080 px at scale 2.75 gives widthDp
        // 392, below 450, so padding2 = 108 px and viewWidth = 1080 * 0.9 - 216 = 756 px. A 700
        // dp-or-wider screen uses a quarter of the width per side.
        if      (widthDp < 450) {padding2 = screenWidth / 10;}
        else if (widthDp < 700) {padding2 = screenWidth / 5;}
        else                    {padding2 = screenWidth / 4;}

        // This will be the width for text views
        int viewWidth = (int)(screenWidth * .9 - padding2 * 2);


        // Get current year names
        String yearNameString = prefs.getString("yearNames", " ," + getString(R.string.Year) + " 1," + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3,");

        // Split from prefs string and put into the three array variables
        String yearNameArray[] = yearNameString.split(",");
        // The default " ,Year 1,Year 2,Year 3," splits into four pieces (the trailing empty one is
        // dropped), so fields 1..3 hold the names and field 0 is a placeholder, the same layout as
        // the term list.
        yearNames[0] = yearNameArray[1];
        yearNames[1] = yearNameArray[2];
        yearNames[2] = yearNameArray[3];


        // Height of the tab underline
        int underHeight = (int)(scale * 4);


        // Create year tabs

        yearTabs = new LinearLayout(this); {
            // Three tabs in a centred row; each tab is a vertical pair of label and underline.
            yearTabs.setOrientation(LinearLayout.HORIZONTAL);
            yearTabs.setGravity(Gravity.CENTER);
            yearTabs.setPadding(padding, padding, padding, padding);


            // Year 1

            LinearLayout year1Tab = new LinearLayout(this); {
                // Clickable with the resolved selectable background so the whole tab, not just the
                // label, shows touch feedback.
                year1Tab.setClickable(true);
                year1Tab.setBackgroundResource(outValue.resourceId);
                year1Tab.setOrientation(LinearLayout.VERTICAL);
                // This listener reads year1Label and the other label and underline fields, which
                // are assigned after the listener is created but before the screen is shown, so
                // they are set by the time a click arrives.
                year1Tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Highlights tab 1 and greys the others; grey is lighter (180) on black
                        // and darker (120) on the light background.
                        if (darkMode) {
                            year1Label.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColorDark));
                            yearUnderline1.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColorDark));
                            year2Label.setTextColor(Color.rgb(180, 180, 180));
                            yearUnderline2.setBackgroundColor(Color.TRANSPARENT);
                            year3Label.setTextColor(Color.rgb(180, 180, 180));
                            yearUnderline3.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            year1Label.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                            yearUnderline1.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                            year2Label.setTextColor(Color.rgb(120, 120, 120));
                            yearUnderline2.setBackgroundColor(Color.TRANSPARENT);
                            year3Label.setTextColor(Color.rgb(120, 120, 120));
                            yearUnderline3.setBackgroundColor(Color.TRANSPARENT);
                        }

                        // selectedYear is changed before setProgress on purpose: setProgress fires
                        // onProgressChanged, which writes into visibleTerms[selectedYear]; with
                        // the old index still set it would copy this year's count into the
                        // previous year. Here it only rewrites the same value.
                        selectedYear = 0;
                        yearNameView.setText(yearNames[selectedYear].replace("*!", ","));
                        visibleTermsSeekBar.setProgress(visibleTerms[selectedYear] - 1);
                        visibleTermsLabel.setText(visibleTerms[selectedYear] + " " + getString(R.string.VisibleTerms));

                        // Reloads the six names for the new year and pushes them into the existing
                        // term views rather than rebuilding the rows.
                        loadTermNames();
                        for (int x = 0; x < 6; x++) {
                            termViews[x].setText(termNames[x].replace("*!", ","));
                        }
                    }
                });
            }


            // Tab captions are always the generic Year word plus a number; the custom year names
            // appear only in yearNameView.
            year1Label = new TextView(this); {
                year1Label.setText(getString(R.string.Year) + " 1");
                year1Label.setTextSize(18);
                year1Label.setPadding(padding * 2, padding, padding * 2, 0);
            }

            yearUnderline1 = new TextView(this); {
                // Height of scale * 4 pixels; the underline's background colour alone marks the
                // selected tab.
                yearUnderline1.setHeight(underHeight);
            }

            year1Tab.addView(year1Label);
            year1Tab.addView(yearUnderline1);




            // Year 2

            LinearLayout year2Tab = new LinearLayout(this); {
                // Same setup as the first tab, plus centred gravity for its children.
                year2Tab.setClickable(true);
                year2Tab.setBackgroundResource(outValue.resourceId);
                year2Tab.setOrientation(LinearLayout.VERTICAL);
                year2Tab.setGravity(Gravity.CENTER);

                year2Tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same recolouring as the first tab, with the highlight moved to tab 2.
                        if (darkMode) {
                            year1Label.setTextColor(Color.rgb(180, 180, 180));
                            yearUnderline1.setBackgroundColor(Color.TRANSPARENT);
                            year2Label.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColorDark));
                            yearUnderline2.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColorDark));
                            year3Label.setTextColor(Color.rgb(180, 180, 180));
                            yearUnderline3.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            year1Label.setTextColor(Color.rgb(120, 120, 120));
                            yearUnderline1.setBackgroundColor(Color.TRANSPARENT);
                            year2Label.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                            yearUnderline2.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                            year3Label.setTextColor(Color.rgb(120, 120, 120));
                            yearUnderline3.setBackgroundColor(Color.TRANSPARENT);
                        }


                        // Set before setProgress for the same reason as in the first tab's
                        // listener.
                        selectedYear = 1;
                        yearNameView.setText(yearNames[selectedYear].replace("*!", ","));
                        visibleTermsLabel.setText(visibleTerms[selectedYear] + " " + getString(R.string.VisibleTerms));
                        visibleTermsSeekBar.setProgress(visibleTerms[selectedYear] - 1);


                        loadTermNames();
                        for (int x = 0; x < 6; x++) {
                            termViews[x].setText(termNames[x].replace("*!", ","));
                        }
                    }
                });
            }

            year2Label = new TextView(this); {
                year2Label.setText(getString(R.string.Year) + " 2");
                year2Label.setTextSize(18);
                year2Label.setPadding(padding * 2, padding, padding * 2, 0);
            }

            yearUnderline2 = new TextView(this); {
                yearUnderline2.setHeight(underHeight);
            }

            year2Tab.addView(year2Label);
            year2Tab.addView(yearUnderline2);





            // Year 3

            LinearLayout year3Tab = new LinearLayout(this); {
                // Same setup as the first tab.
                year3Tab.setClickable(true);
                year3Tab.setBackgroundResource(outValue.resourceId);
                year3Tab.setOrientation(LinearLayout.VERTICAL);
                year3Tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Highlight moves to tab 3; the other two are greyed as in the other
                        // listeners.
                        if (darkMode) {
                            year1Label.setTextColor(Color.rgb(180, 180, 180));
                            yearUnderline1.setBackgroundColor(Color.TRANSPARENT);
                            year2Label.setTextColor(Color.rgb(180, 180, 180));
                            yearUnderline2.setBackgroundColor(Color.TRANSPARENT);
                            year3Label.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColorDark));
                            yearUnderline3.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColorDark));
                        } else {
                            year1Label.setTextColor(Color.rgb(120, 120, 120));
                            yearUnderline1.setBackgroundColor(Color.TRANSPARENT);
                            year2Label.setTextColor(Color.rgb(120, 120, 120));
                            yearUnderline2.setBackgroundColor(Color.TRANSPARENT);
                            year3Label.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                            yearUnderline3.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                        }

                        // Set before setProgress, as in the other tabs, so the seek bar callback
                        // writes into this year's slot.
                        selectedYear = 2;
                        yearNameView.setText(yearNames[selectedYear].replace("*!", ","));
                        visibleTermsSeekBar.setProgress(visibleTerms[selectedYear] - 1);
                        visibleTermsLabel.setText(visibleTerms[selectedYear] + " " + getString(R.string.VisibleTerms));

                        loadTermNames();
                        for (int x = 0; x < 6; x++) {
                            termViews[x].setText(termNames[x].replace("*!", ","));
                        }
                    }
                });
            }

            year3Label = new TextView(this); {
                year3Label.setText(getString(R.string.Year) + " 3");
                year3Label.setTextSize(18);
                year3Label.setPadding(padding * 2, padding, padding * 2, 0);
            }

            yearUnderline3 = new TextView(this); {
                yearUnderline3.setHeight(underHeight);
            }

            year3Tab.addView(year3Label);
            year3Tab.addView(yearUnderline3);




            // Tab order in the row matches year indexes 0, 1, 2.
            yearTabs.addView(year1Tab);
            yearTabs.addView(year2Tab);
            yearTabs.addView(year3Tab);



            // Set tabs based on year selected

            if (selectedYear == 0) {
                // Initial highlight mirrors what the matching tab listener would do; the final
                // else covers every other value, which is 2 for a valid index.
                if (darkMode) {
                    year1Label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                    yearUnderline1.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                    year2Label.setTextColor(Color.rgb(180, 180, 180));
                    yearUnderline2.setBackgroundColor(Color.TRANSPARENT);
                    year3Label.setTextColor(Color.rgb(180, 180, 180));
                    yearUnderline3.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    year1Label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                    yearUnderline1.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                    year2Label.setTextColor(Color.rgb(120, 120, 120));
                    yearUnderline2.setBackgroundColor(Color.TRANSPARENT);
                    year3Label.setTextColor(Color.rgb(120, 120, 120));
                    yearUnderline3.setBackgroundColor(Color.TRANSPARENT);
                }
            } else if (selectedYear == 1) {
                if (darkMode) {
                    year1Label.setTextColor(Color.rgb(180, 180, 180));
                    yearUnderline1.setBackgroundColor(Color.TRANSPARENT);
                    year2Label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                    yearUnderline2.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                    year3Label.setTextColor(Color.rgb(180, 180, 180));
                    yearUnderline3.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    year1Label.setTextColor(Color.rgb(120, 120, 120));
                    yearUnderline1.setBackgroundColor(Color.TRANSPARENT);
                    year2Label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                    yearUnderline2.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                    year3Label.setTextColor(Color.rgb(120, 120, 120));
                    yearUnderline3.setBackgroundColor(Color.TRANSPARENT);
                }
            } else { // 2
                if (darkMode) {
                    year1Label.setTextColor(Color.rgb(180, 180, 180));
                    yearUnderline1.setBackgroundColor(Color.TRANSPARENT);
                    year2Label.setTextColor(Color.rgb(180, 180, 180));
                    yearUnderline2.setBackgroundColor(Color.TRANSPARENT);
                    year3Label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                    yearUnderline3.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                } else {
                    year1Label.setTextColor(Color.rgb(120, 120, 120));
                    yearUnderline1.setBackgroundColor(Color.TRANSPARENT);
                    year2Label.setTextColor(Color.rgb(120, 120, 120));
                    yearUnderline2.setBackgroundColor(Color.TRANSPARENT);
                    year3Label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                    yearUnderline3.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }
            }
        }



        // Create year name views
        LinearLayout yearNameLayout = new LinearLayout(this); {
            // Side padding padding2 centres the name view in the area that viewWidth was computed
            // for.
            yearNameLayout.setPadding(padding2, padding * 2, padding2, padding * 3);
            yearNameLayout.setOrientation(LinearLayout.VERTICAL);


            yearNameView = new TextView(this); {
                // "*!" is turned back into a comma for display, because the stored lists are split
                // on commas.
                yearNameView.setText(yearNames[selectedYear].replace("*!", ","));
                yearNameView.setWidth(viewWidth);
                yearNameView.setGravity(Gravity.CENTER);
                yearNameView.setTextSize(20);
                yearNameView.setBackgroundResource(outValue.resourceId);
                yearNameView.setPadding(padding, padding, padding, padding);
                yearNameView.setSingleLine(true);

                if (darkMode) {
                    yearNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                } else {
                    yearNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }



                // Input type is set on a plain TextView; editing happens in the dialog opened by
                // the click listener below.
                yearNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                // Opens a one-field dialog prefilled with the selected year's name; the positive
                // and negative listeners both receive this activity and the EditText.
                yearNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create dialog
                        AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsTermNames.this);
                        dialog.setTitle(getString(R.string.EditYearName));
                        // Create inner layout, set padding
                        LinearLayout layout = new LinearLayout(SettingsTermNames.this);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setPadding(padding * 2, padding, padding * 2, padding);


                        // Dialog field width of 180 dp in pixels, e.g. 360 px at scale 2.
                        int dialogWidth = (int)(180 * scale);
                        final EditText editText = new EditText(SettingsTermNames.this);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        editText.setWidth(dialogWidth);
                        editText.setText(yearNames[selectedYear].replace("*!", ","));
                        // The hint shows the generic 1-based year label, visible when the field is
                        // cleared.
                        editText.setHint(getString(R.string.Year) + " " + (selectedYear + 1));
                        // Moves the cursor to the end of the prefilled text so typing appends.
                        editText.setSelection(editText.getText().length());
                        layout.addView(editText);


                        dialog.setView(layout);
                        dialog.setPositiveButton(getString(R.string.Save), new SaveTermNamesClickListener(SettingsTermNames.this, editText));
                        dialog.setNegativeButton(getString(R.string.Cancel), new TermNamesDialogListener(SettingsTermNames.this, editText));
                        // Hides the keyboard however the dialog closes (buttons, back or outside
                        // tap), using the activity's decor view token since the dialog's own views
                        // are already gone.
                        dialog.setOnDismissListener(dialogInterface -> ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));
                        dialog.create().show();

                        // Focus and the forced keyboard come after show() so the field is on
                        // screen to receive input right away.
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });
            }

            yearNameLayout.addView(yearNameView);
        }


        // Create terms per year views
        LinearLayout visibleTermsLayout = new LinearLayout(this); {
            // Label on the left, seek bar to its right filling the remaining width.
            visibleTermsLayout.setOrientation(LinearLayout.HORIZONTAL);
            visibleTermsLayout.setPadding(padding2, padding * 3, padding2, padding * 2);
            visibleTermsLayout.setGravity(Gravity.CENTER);


            visibleTermsLabel = new TextView(this); {
                visibleTermsLabel.setTextSize(18);
                // Starts from the selected year's count, e.g. "6 <VisibleTerms>" when nothing is
                // saved.
                visibleTermsLabel.setText(visibleTerms[selectedYear] + " " + getString(R.string.VisibleTerms));
            }



            LinearLayout seekBarLayout = new LinearLayout(this); {
                // The wrapper fills the row so the seek bar inside can stretch to match its
                // parent.
                Helpers.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, seekBarLayout);
                seekBarLayout.setPadding(0, padding * 2, 0, padding);


                visibleTermsSeekBar = new SeekBar(this); {
                    // Max 5 gives six positions, 0..5, mapped to 1..6 terms so a year can never
                    // have zero visible terms.
                    visibleTermsSeekBar.setMax(5);
                    // Set layout params
                    visibleTermsSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    visibleTermsSeekBar.setMinimumWidth(300);
                    // Initial progress is set before the change listener is attached, so it
                    // triggers no write into visibleTerms.
                    visibleTermsSeekBar.setProgress(visibleTerms[selectedYear] - 1);



                    // Changes only the in-memory count and the label; nothing is saved until
                    // saveVisibleTerms runs on leaving or on state save.
                    visibleTermsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // The user drag and the programmatic setProgress from the tab
                            // listeners both land here, since fromUser is not checked. Example:
                            // progress 3 stores 4 visible terms for the current year.
                            visibleTerms[selectedYear] = progress + 1;
                            visibleTermsLabel.setText(visibleTerms[selectedYear] + " " + getString(R.string.VisibleTerms));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {}

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {}
                    });
                }


                // The label goes straight into the row while the seek bar goes into its own
                // wrapper, added to the row afterwards.
                visibleTermsLayout.addView(visibleTermsLabel);
                seekBarLayout.addView(visibleTermsSeekBar);
            }

            visibleTermsLayout.addView(seekBarLayout);
        }




        // Create term views

        // Load term names from storage
        loadTermNames();

        // Six rows, each a term name view followed by its delete icon; every slot is always built,
        // whatever the visible-term count.
        LinearLayout termsLayout = new LinearLayout(this); {
            termsLayout.setOrientation(LinearLayout.VERTICAL);
            termsLayout.setPadding(padding2, padding * 2, padding2, padding);


            // Local copy of the dark mode flag
            final boolean finalDarkMode = darkMode;
            // Kept local; the rows are only needed while the layout is built.
            final LinearLayout[] termLayouts = new LinearLayout[6];
            termViews = new TextView[6];
            deleteIcons = new ImageView[6];

            // Create array of term layouts, will act as selectable line item
            for (int x = 0; x < 6; x++) {

                termLayouts[x] = new LinearLayout(this); {
                    termLayouts[x].setOrientation(LinearLayout.HORIZONTAL);
                    termLayouts[x].setPadding(padding, padding, padding, padding);
                    termLayouts[x].setGravity(Gravity.CENTER);


                    // The anonymous listener cannot capture the changing loop variable x, so each
                    // row gets its own final copy of the slot index.
                    final int finalX = x;
                    termViews[x] = new TextView(this); {
                        termViews[x].setHint(getString(R.string.Term) + " " + (x + 1));
                        // termNames was filled by loadTermNames just above, so each row starts
                        // with the selected year's name.
                        termViews[x].setText(termNames[x].replace("*!", ","));
                        termViews[x].setWidth(viewWidth);
                        termViews[x].setTextSize(18);
                        termViews[x].setBackgroundResource(outValue.resourceId);
                        termViews[x].setPadding(padding, padding, padding, padding);
                        termViews[x].setGravity(Gravity.CENTER);
                        termViews[x].setSingleLine(true);
                        if (finalDarkMode) {
                            termViews[x].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                        } else {
                            termViews[x].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                        }


                        // As with the year name, editing happens in a dialog, not in this view.
                        termViews[x].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                        // The dialog reads termNames[finalX] at click time, so after a tab change
                        // it shows the newly selected year's name for this slot.
                        termViews[x].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Create dialog
                                AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsTermNames.this);
                                dialog.setTitle(getString(R.string.EditTermName));
                                // Create inner layout, set padding
                                LinearLayout layout = new LinearLayout(SettingsTermNames.this);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.setPadding(padding * 2, padding, padding * 2, padding);


                                // Same 180 dp dialog field width as the year-name dialog.
                                int dialogWidth = (int)(180 * scale);
                                final EditText editText = new EditText(SettingsTermNames.this);
                                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                editText.setWidth(dialogWidth);
                                editText.setText(termNames[finalX].replace("*!", ","));
                                editText.setHint(getString(R.string.Term) + " " + (finalX + 1));
                                editText.setSelection(editText.getText().length());
                                layout.addView(editText);


                                dialog.setView(layout);
                                // The save listener is given this activity, the 0-based slot index
                                // and the EditText.
                                dialog.setPositiveButton(getString(R.string.Save), new TermNameSaveListener(SettingsTermNames.this, finalX, editText));
                                dialog.setNegativeButton(getString(R.string.Cancel), new TermNamesDialogListener(SettingsTermNames.this, editText));
                                // Hides the keyboard on every kind of dismissal, as in the
                                // year-name dialog.
                                dialog.setOnDismissListener(dialogInterface -> ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));
                                dialog.create().show();

                                // The keyboard is forced open only after the dialog is on screen
                                // and the field has focus.
                                editText.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }
                        });
                    }


                    // A second final copy of x with the same value, captured by the delete
                    // listener.
                    final int finalX2 = x;
                    deleteIcons[x] = new ImageView(this); {
                        deleteIcons[x].setImageResource(R.drawable.vector_delete);
                        if (finalDarkMode) {
                            // Tinted with MULTIPLY to match the term text colour for the current
                            // theme.
                            deleteIcons[x].setColorFilter(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                        } else {
                            deleteIcons[x].setColorFilter(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                        }

                        // Asks for confirmation; only the positive button passes the slot index on
                        // to DeleteTermClickListener.
                        deleteIcons[x].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Create dialog
                                AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsTermNames.this);
                                // Title uses the name at click time, so it names the slot's term
                                // in the currently selected year.
                                dialog.setTitle(termNames[finalX2].replace("*!", ",") + " " + getString(R.string.Alert));
                                dialog.setMessage(getString(R.string.AllTermDataWillBeDeleted));
                                dialog.setPositiveButton(getString(R.string.DeleteText), new DeleteTermClickListener(SettingsTermNames.this, finalX2));
                                dialog.setNegativeButton(getString(R.string.Cancel), new TermNamesNoOpClickListener(SettingsTermNames.this));
                                dialog.show();
                            };
                        });
                    }


                    // Each row holds the name view, viewWidth wide, followed by its delete icon.
                    termLayouts[x].addView(termViews[x]);
                    termLayouts[x].addView(deleteIcons[x]);
                }


                // Add layout to parent layout
                termsLayout.addView(termLayouts[x]);
            }
        }


        // Only the term list scrolls; the tabs, year name and seek bar above it stay fixed.
        ScrollView scrollView = new ScrollView(this); {
            scrollView.addView(termsLayout);
        }





        // Set views to main layout
        mainLayout.addView(yearTabs);
        // Added in the same order as the vertical stack described at the top of onCreate.
        mainLayout.addView(yearNameLayout);
        mainLayout.addView(visibleTermsLayout);
        mainLayout.addView(scrollView);


        // Set main layout as content view
        setContentView(mainLayout);
    }



    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflates menu_blank; returning true lets the toolbar show the menu, here used only for
        // the up arrow handling.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home (up arrow) item is handled; any other id goes straight to the superclass.
        final int itemId = item.getItemId();
        // Handle navigation icon press
        if (itemId == android.R.id.home) {
            // Same save-then-finish sequence as onBackPressed, so the up arrow and system back
            // keep the same counts.
            saveVisibleTerms();

            // Finish activity to return to previous screen
            finish();
        }

        // The superclass is still called after finish(); finishing does not stop this method from
        // returning normally.
        return super.onOptionsItemSelected(item);
    }




    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        // The superclass saves view state first; the counts are then committed to preferences so
        // seek bar changes survive if the system kills the activity while it is in the background.
        super.onSaveInstanceState(savedInstanceState);

        saveVisibleTerms();
    }
}
