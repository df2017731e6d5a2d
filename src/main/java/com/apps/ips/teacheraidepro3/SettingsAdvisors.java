/*
 * Shows up to thirty advisors as cards in a scrolling list, lets the user add or edit their name,
 * mobile number and email in a dialog, and saves them in the "UserDB" shared preferences under the
 * "advisors" key. onCreate parses the stored comma-separated string into four parallel arrays,
 * builds one hidden row for every slot up front, and then calls updateAdvisorViews so only the
 * first advisorCount rows are shown. The floating add button opens showEditDialog on the next free
 * slot, and each row's popup menu hands its slot index to AdvisorMenuClickListener. The Save
 * handler writes the dialog fields back into the arrays, re-serialises every entry, commits it and
 * refreshes the rows. The arrays, the row views and advisorCount are shared state, and the same
 * index in each of them describes one advisor slot.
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import app.dialogs.AdvisorMenuClickListener;
import app.dialogs.HelpOverlayClickListener;
import app.dialogs.SettingsAdvisorsClickListener;
import app.helpers.Helpers;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

/** AppCompatActivity displaying editable list of advisors
 *  Advisor details saved in prefs as CSV string in format:
 *     , Adv1Name, Adv1MobileNumber, Adv1Email, Adv1Type, Adv2Name,...
 */

public class SettingsAdvisors extends AppCompatActivity {

    /**
     * Created once in onCreate from prefs and reused by every Save in showEditDialog, which
     * commits through it.
     */
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    /**
     * Private mode keeps the "UserDB" preferences file readable only by this app.
     */
    public int prefsMode = Context.MODE_PRIVATE;

    /**
     * Also sets the length of every per-slot array below, while the add button checks against the
     * literal 30 on its own.
     */
    public int maxAdvisors = 30;   // maximum number of advisors possible
    /**
     * Slots below this index are shown and saved; slots at or above it are hidden by
     * updateAdvisorViews and left out when the string is rebuilt.
     */
    public int advisorCount = 0;   // total count of advisors entered on device
    public boolean pendingChange;

    public boolean darkMode = false;

    /**
     * View arrays are filled for all maxAdvisors slots in onCreate, even when fewer advisors
     * exist, so any slot index below maxAdvisors can be dereferenced.
     */
    public TextView[] advNumberViews = new TextView[maxAdvisors];
    public LinearLayout[] advTextColumns = new LinearLayout[maxAdvisors];
    public TextView[] advNameViews = new TextView[maxAdvisors];
    public TextView[] advPhoneViews = new TextView[maxAdvisors];
    public TextView[] advEmailViews = new TextView[maxAdvisors];

    public ImageView[] advMenuButtons = new ImageView[maxAdvisors];

    /**
     * Parallel data arrays. Only indices below advisorCount hold real entries, and their values
     * must not contain commas because commas separate the fields in the stored string.
     */
    public String[] advNames = new String[maxAdvisors];
    public String[] advPhones = new String[maxAdvisors];
    public String[] advEmails = new String[maxAdvisors];
    public String[] advTypes = new String[maxAdvisors];

    public LinearLayout[] advLayouts = new LinearLayout[maxAdvisors];

    /**
     * Read from the intent. "ltablet" and "mtablet" allow rotation, and "phone" and "stablet" get
     * the smaller help text.
     */
    public String deviceType;
    public int textSize = 16;
    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;
    /**
     * Pixels per dp, as supplied by the caller. Every dp size in this class is multiplied by it
     * and truncated to int.
     */
    public float scale;
    public int spacing;    // 5dp in pixels

    /**
     * Hosts the floating add button and is stacked over mainLayout in the FrameLayout, so the
     * button floats above the list.
     */
    public LinearLayout bottomBar;
    /**
     * A new overlay is built on each Help tap and added over the whole content.
     */
    public LinearLayout helpLayout;

    /**
     * Reads the caller's extras and the saved advisors, applies the theme, then builds the
     * toolbar, all thirty hidden rows and the add button in code before calling setContentView.
     * The starting intent must carry extras, because scale, deviceType and darkMode are read with
     * no null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolve the selectable background attribute from the theme
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);

        // Get prefs and prefs editor
        prefs = getSharedPreferences("UserDB", prefsMode);
        // One editor is kept for the activity's lifetime, so each save reuses it.
        prefsEditor = prefs.edit();

        // Get the activity's intent that started it (getIntents allows access to variables from parent activity)
        Intent startingIntent = getIntent();
        Bundle getIntentBundle = startingIntent.getExtras();

        // Get activity variables from bundle
        scale = getIntentBundle.getFloat("scale");
        // deviceType is dereferenced with equals below, so the caller must always supply it.
        deviceType = getIntentBundle.getString("deviceType");
        darkMode = getIntentBundle.getBoolean("darkMode");

        // Apply theme depending on user preference
        if (darkMode) {
            // The theme is set before any view is created so that the views built below use it.
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Convert spacing (5dp) to proper pixels for device
        spacing = (int)(5*scale);

        // Lock screen to portrait if small device
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            // no need to do anything - allow user to choose portrait or landscape mode
        } else { // set portrait mode
            // Every deviceType other than the two tablet values, including "phone" and "stablet",
            // is locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Get saved advisors (if any)
        String[] allAdvisors = prefs.getString("advisors"," , ").split(",");
        // The stored string starts with one leading piece and is followed by groups of four
        // fields, so two pieces are subtracted before dividing. The default " , " splits into two
        // pieces, giving zero advisors. A stored " ,Ann,555,a@b,T, " splits into six pieces,
        // giving (6-2)/4 = 1 advisor. String.split drops trailing empty pieces, so the count
        // relies on the string not ending in empty fields.
        int numAdvisors = (allAdvisors.length - 2) / 4;

        // Load advisors into advisor arrays and set advisorCount
        advisorCount = 0;
        for (int loop=0; loop<numAdvisors; loop++) {
            // Groups with an empty name are skipped and later groups move down into their slot, so
            // the arrays stay packed from index 0 with no gaps.
            if (!allAdvisors[loop*4+1].equals("")) {
                advNames[advisorCount] = allAdvisors[loop * 4 + 1];
                advPhones[advisorCount] = allAdvisors[loop * 4 + 2];
                advEmails[advisorCount] = allAdvisors[loop * 4 + 3];
                advTypes[advisorCount] = allAdvisors[loop * 4 + 4];
                advisorCount++;
            }
        }

        ScrollView scrollView00 = new ScrollView(this);   // Create scrollview to hold column of advisors
        LinearLayout mainLayout = new LinearLayout(this); // Create base layout with 2 vertical sections
        mainLayout.setOrientation(LinearLayout.VERTICAL); // set container to vertical
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        ((Helpers)null).setLayoutSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, mainLayout);

        // Same 5dp value as spacing. The list's top padding is five times it, which is 25dp.
        int rightSpacing = (int)(5*scale);
        LinearLayout scrollView00Layout = new LinearLayout(this);   // Layout for advisors in scrollview00
        scrollView00Layout.setOrientation(LinearLayout.VERTICAL);
        scrollView00Layout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView00Layout.setPadding(rightSpacing,5*rightSpacing,rightSpacing,0);

        // Set up toolbar
        Toolbar toolbar = new Toolbar(this);      // create the new toolbar
        // setSupportActionBar must run before the getSupportActionBar calls below, which would
        // otherwise return null.
        setSupportActionBar(toolbar);             // make the toolbar act as an actionbar
        Drawable upArrow;
        upArrow = getDrawable(R.drawable.vector_arrow_back);  // up arrow as back button
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY keeps the arrow's shape and recolours it to the tint.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);  // set the up arrow color to dark gray
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);           // display titlebar up arrow
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.Advisors));    // set title of toolbar

        mainLayout.addView(toolbar);                        // add the toolbar to the base linearlayout
        mainLayout.addView(scrollView00);             // add the advisor scrollview to the base linearlayout

        // Set statusbar properties appropriately
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {     // for API 23 and higher
            if (!darkMode) {
                View decorView = this.getWindow().getDecorView();       // set status bar to b/w (dark icons/text)
                // The light-status-bar flag switches the status bar icons to dark so they stay
                // visible on the light toolbar colour.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {    // use black statusbar
                View decorView = this.getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility());
                this.getWindow().setStatusBarColor(Color.BLACK);
            }
        } else { // for lower APIs
            if (darkMode) {
                this.getWindow().setStatusBarColor(Color.BLACK);
            } else {
                // Below API 23 the light-status-bar flag is not available, so a mid grey keeps the
                // white icons readable.
                this.getWindow().setStatusBarColor(Color.rgb(180, 180, 180));           // set statusbar to solid gray
            }
        }

        // Get actual screen size and use it to set button/scrollview sizes appropriately
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Raw pixel size of the default display. It depends on the current orientation, so tablets
        // that rotate get different cell widths.
        screenWidth = size.x;
        screenHeight = size.y;
        screenWidthDp = (int)(screenWidth /scale);

        // Setup the advisor description cells for the scrollview
        int cellWidth;         // width of cells based on screen and orientation
        int innerCellWidth;
        int numberTextWidth = (int)(30*scale);
        // Cells take half the screen above 750dp, the full width up to 450dp and 80% in between,
        // minus 50dp of margin in each case. For example, 1080 px at scale 2.625 is 411dp, so the
        // cell is (int)(1080 - 131.25 + 0.5) = 949 px, and innerCellWidth is 949 - 131 = 818 px.
        if (screenWidthDp > 750)                {cellWidth = (int)(screenWidth*0.5 - 50*scale + 0.5);}
        else if (screenWidthDp <= 450 )         {cellWidth = (int)(screenWidth - 50*scale + 0.5f);}
        else                                    {cellWidth = (int)(screenWidth*0.8 - 50*scale + 0.5);}
        // The 50dp taken from the inner column leaves room for the three-dot menu icon in the same
        // card.
        innerCellWidth = cellWidth - (int)(50*scale);

        // Every slot gets its views now and starts as GONE. After that, adding or removing an
        // advisor only changes visibility and text through updateAdvisorViews.
        for (int loop = 0; loop < maxAdvisors; loop++) {
            // Create the row layout for this advisor
            advLayouts[loop] = new LinearLayout (this);
            advLayouts[loop].setPadding(spacing, spacing, spacing, spacing);      // (l,t,r,b)
            advLayouts[loop].setGravity(Gravity.CENTER_HORIZONTAL);
            advLayouts[loop].setClipToPadding(false);
            // Making the row clickable lets taps anywhere in the row register on it, not only on
            // its child views.
            advLayouts[loop].setClickable(true);    // Make layout clickable so that all parts can be clicked
            advLayouts[loop].setVisibility(View.GONE);

            // Create the number text layout for the cell
            advNumberViews[loop] = new TextView(this);
            advNumberViews[loop].setWidth(numberTextWidth);
            advNumberViews[loop].setPadding(spacing,0,0,0);
            advNumberViews[loop].setTextColor(Color.BLACK);
            advNumberViews[loop].setTextSize(textSize+2);
            // The two trailing spaces on 1 to 9 bring single-digit labels closer to the width of
            // the two-digit labels 10 to 30.
            if (loop < 9) {advNumberViews[loop].setText("" + (loop+1) + "  ");}
            else          {advNumberViews[loop].setText("" + (loop+1));}

            // Create the text layout for the cell
            LinearLayout baseTextView = new LinearLayout(this);
            baseTextView.setElevation(10);
            baseTextView.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            // The colour filter multiplies the white rounded rectangle down to dark grey for dark
            // mode.
            if (darkMode) {baseTextView.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);}
            baseTextView.setOrientation(LinearLayout.HORIZONTAL);
            baseTextView.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Create text columns in HBox
            advTextColumns[loop] = new LinearLayout(this);
            advTextColumns[loop].setLayoutParams(new LinearLayout.LayoutParams(innerCellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            advTextColumns[loop].setOrientation(LinearLayout.VERTICAL);
            advTextColumns[loop].setPadding(2*spacing, 2*spacing, 2*spacing, 2*spacing);

            // Create inner TextViews for advisor details: makes custom cell
            advNameViews[loop] = new TextView(this);
            advNameViews[loop].setTextSize(textSize+2);
            advNameViews[loop].setGravity(Gravity.START);
            if (darkMode) {advNameViews[loop].setTextColor(Color.rgb(230,230,230));}
            else          {advNameViews[loop].setTextColor(Color.rgb(30,30,30));}
            advNameViews[loop].setEllipsize(TextUtils.TruncateAt.END);

            advPhoneViews[loop] = new TextView(this);
            advPhoneViews[loop].setPadding(2*spacing,0,0,0);
            advPhoneViews[loop].setTextSize(textSize+2);
            advPhoneViews[loop].setGravity(Gravity.START);
            if (darkMode) {advPhoneViews[loop].setTextColor(Color.rgb(210,210,210));}
            else          {advPhoneViews[loop].setTextColor(Color.rgb(60,60,60));}
            advPhoneViews[loop].setEllipsize(TextUtils.TruncateAt.END);
            advPhoneViews[loop].setSingleLine(true);

            advEmailViews[loop] = new TextView(this);
            advEmailViews[loop].setPadding(2*spacing,0,0,0);
            advEmailViews[loop].setTextSize(textSize+2);
            advEmailViews[loop].setGravity(Gravity.START);
            if (darkMode) {advEmailViews[loop].setTextColor(Color.rgb(210,210,210));}
            else          {advEmailViews[loop].setTextColor(Color.rgb(60,60,60));}
            advEmailViews[loop].setEllipsize(TextUtils.TruncateAt.END);
            advEmailViews[loop].setSingleLine(true);

            advTextColumns[loop].addView(advNameViews[loop]);    // Add text fields to column layout
            advTextColumns[loop].addView(advPhoneViews[loop]);
            advTextColumns[loop].addView(advEmailViews[loop]);

            // 3 dots on the right to access menu
            advMenuButtons[loop] = new ImageView(this);
            advMenuButtons[loop].setPadding(spacing, 2*spacing, spacing, spacing);      // (l,t,r,b)
            advMenuButtons[loop].setImageResource(R.drawable.vector_more_vert);
            if (darkMode) {advMenuButtons[loop].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);}
            else          {advMenuButtons[loop].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);}
            // The lambda captures this copy, so each menu button reports its own slot instead of
            // the final loop value.
            final int position = loop;  // Position variable must be final to use in lambda
            advMenuButtons[loop].setOnClickListener((v) -> {

                // Create popup menu and add items to menu
                PopupMenu popupMenu = new PopupMenu(this, advMenuButtons[position]);
                String[] menuStrings = {getString(R.string.Edit), getString(R.string.Delete)};
                for (int i = 0; i < menuStrings.length; i++) {
                    // Each item id is its array index, so Edit is id 0 and Delete is id 1.
                    // AdvisorMenuClickListener receives these ids along with the slot position.
                    popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, menuStrings[i]);
                }
                popupMenu.setOnMenuItemClickListener(new AdvisorMenuClickListener(this, position));
                popupMenu.show();

            });

            baseTextView.addView(advTextColumns[loop]);
            baseTextView.addView(advMenuButtons[loop]);
            advLayouts[loop].addView(advNumberViews[loop]);
            advLayouts[loop].addView(baseTextView);
            scrollView00Layout.addView(advLayouts[loop]);
        }
        scrollView00.addView(scrollView00Layout); // add buttons layout to scrollview

        // Create plus button for adding advisors
        bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        // END|BOTTOM puts the add button in the lower right corner of the full-screen FrameLayout
        // overlay.
        bottomBar.setGravity(Gravity.END|Gravity.BOTTOM);
        bottomBar.setClipChildren(false);
        bottomBar.setClipToPadding(false);
        if (screenWidthDp > 720) {
            // Wider screens get a larger right and bottom inset, for example 25dp by 30dp instead
            // of 15dp by 15dp.
            bottomBar.setPadding(rightSpacing,rightSpacing,5*rightSpacing,2*3*rightSpacing);
        } else {
            bottomBar.setPadding(rightSpacing,rightSpacing,3*rightSpacing,3*rightSpacing);
        }

        FloatingActionButton addButton = new FloatingActionButton(this);
        Drawable addIcon = getDrawable(R.drawable.vector_add);
        // Dark mode uses a grey button with a white plus sign, and light mode uses a white button
        // with a red plus sign.
        if (darkMode) {addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
        addIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);}
        else          {addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        addIcon.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);}

        addButton.setImageDrawable(addIcon);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The new slot is the index just past the last advisor. Its fields are blanked,
                // but advisorCount only grows if Save is pressed, so cancelling leaves the list
                // unchanged.
                if (advisorCount < 30) {
                    // Create a new empty contact and pop up edit dialog
                    advNames[advisorCount] = "";
                    advEmails[advisorCount] = "";
                    advPhones[advisorCount] = "";
                    advTypes[advisorCount] = "";
                    showEditDialog(advisorCount);
                } else {
                    String popupTitle = SettingsAdvisors.this.getString(R.string.Alert);
                    String popupMessage = SettingsAdvisors.this.getString(R.string.Max30Advisors);

                    // A dismiss-only alert is shown once all 30 slots are in use.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsAdvisors.this);
                    ((Helpers) null).buildDialog(builder, popupTitle, popupMessage, true)
                            .setPositiveButton(getString(R.string.Dismiss), new SettingsAdvisorsClickListener(SettingsAdvisors.this));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            }
        });

        bottomBar.addView(addButton);

        // mainLayout is added first and bottomBar second, so the add button is drawn above the
        // scrolling list.
        FrameLayout frameLayout = new FrameLayout(this);  // frame layout contains background
        frameLayout.addView(mainLayout);                      // frame layout contains vertical advisor layout
        frameLayout.addView(bottomBar);                   // frame layout contains add button (over main layout)

        // Set the advisor view text fields based on data in arrays
        updateAdvisorViews();

        // set the view to the frame layout
        setContentView(frameLayout);

    }

    /**
     * Inflates the toolbar menu, which supplies the Help item that onOptionsItemSelected and
     * onPrepareOptionsMenu look up.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_advisor_list, menu);
        return true;
    }

    /**
     * Help lays a translucent text overlay over the screen, and the home arrow closes the
     * activity. Both cases still fall through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        switch(item.getItemId()) {
            case R.id.Help:
                // The overlay fills the window and is tinted with TipScreenColor.
                // HelpOverlayClickListener receives taps on it.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                helpLayout = new LinearLayout(this); // overlying linear layout
                helpLayout.setOrientation(LinearLayout.VERTICAL);
                helpLayout.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
                helpLayout.setPadding(spacing,8*spacing,spacing,spacing);
                helpLayout.setOnClickListener(new HelpOverlayClickListener(this));

                int paddingSize = (int)(10*scale);
                TextView helpTextView = new TextView(this);
                helpTextView.setText(getString(R.string.AdvisorHelpText));
                helpTextView.setTextColor(Color.WHITE);
                // A width smaller than the height means portrait. Larger devices in either
                // orientation get bigger text and a left inset of 20% of the screen width.
                if (screenWidth < screenHeight) {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        helpTextView.setTextSize(14);
                        helpTextView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
                    } else {
                        helpTextView.setTextSize(16);
                        // For example, a 1600 px wide portrait tablet at scale 2 has a paddingSize
                        // of 20, giving a left padding of 20*4 + 320 = 400 px.
                        helpTextView.setPadding(paddingSize*4+(int)(screenWidth *0.2), paddingSize, paddingSize, paddingSize);
                    }
                } else {    // landscape
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        helpTextView.setTextSize(14);
                        helpTextView.setPadding(paddingSize+(int)(screenWidth *0.2), paddingSize*2, paddingSize, paddingSize);
                    } else {
                        helpTextView.setTextSize(16);
                        helpTextView.setPadding((int)(screenWidth *0.2)+paddingSize, paddingSize * 3, paddingSize, paddingSize);
                    }
                }
                helpLayout.addView(helpTextView);
                // addContentView stacks the overlay on top of the FrameLayout already set as
                // content, without replacing it.
                this.addContentView(helpLayout, layoutParams);
                break;

            case android.R.id.home:
                // Closes the activity
                finish();
                break;
        }

        // The superclass result is returned for handled items too, so the return value does not
        // signal whether a case matched.
        return super.onOptionsItemSelected(item);
    }

    // Set color of help icon depending on theme
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The icon comes from menu_advisor_list and is tinted to match the toolbar text colour for
        // the current theme.
        MenuItem infoItem = menu.findItem(R.id.Help);
        if (darkMode) {
            infoItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            infoItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // Show dialog for editing advisor details
    public void showEditDialog(int position) {

        // Builds a dialog with name, phone and email fields prefilled from the slot at position.
        // Editing an existing advisor passes its index, and adding passes advisorCount. The
        // advisor type is not editable here and is kept as stored. On Save, every entry below
        // advisorCount is written back to preferences.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout editLayout = new LinearLayout(this);
        ScrollView scrollView01 = new ScrollView(this);
        editLayout.setOrientation(LinearLayout.VERTICAL);
        editLayout.setPadding(2*spacing,spacing,2*spacing,spacing);

        TextInputLayout nameTextLayout = new TextInputLayout(this);
        nameTextLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        final TextInputEditText advEditNames = new TextInputEditText(this);
        // CAP_WORDS capitalises each word of the name, and NO_SUGGESTIONS turns off the keyboard's
        // word suggestions.
        advEditNames.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        advEditNames.setTextSize(textSize+2);
        // For a new slot the add button has already set these fields to "", so the dialog opens
        // empty.
        advEditNames.setText(advNames[position]);
        advEditNames.setHint(getString(R.string.Name));
        nameTextLayout.addView(advEditNames);

        TextInputLayout phoneTextLayout = new TextInputLayout(this);
        phoneTextLayout.setHint(getString(R.string.MobileNumber));
        phoneTextLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        final TextInputEditText advEditPhones = new TextInputEditText(this);
        advEditPhones.setInputType(InputType.TYPE_CLASS_PHONE|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        advEditPhones.setTextSize(textSize+2);
        advEditPhones.setText(advPhones[position]);
        phoneTextLayout.addView(advEditPhones);

        TextInputLayout emailTextLayout = new TextInputLayout(this);
        emailTextLayout.setHint(getString(R.string.Email));
        emailTextLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        final TextInputEditText advEditEmails = new TextInputEditText(this);
        advEditEmails.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        advEditEmails.setTextSize(textSize+2);
        advEditEmails.setText(advEmails[position]);
        emailTextLayout.addView(advEditEmails);

        // Autofill is turned off on API 26 and later so the system does not offer the device
        // owner's own contact details for these fields.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            advEditNames.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            advEditPhones.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            advEditEmails.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        editLayout.addView(nameTextLayout);
        editLayout.addView(phoneTextLayout);
        editLayout.addView(emailTextLayout);

        scrollView01.addView(editLayout);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open as the dialog appears. The Save, Cancel and dismiss handlers
        // each hide it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        // Set layout
        builder.setTitle(getString(R.string.AdvisorDetails));
        builder.setView(scrollView01);
        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Store edited entries, replacing commas
                advNames[position] = (advEditNames.getText().toString().replace(","," "));
                advPhones[position] = (advEditPhones.getText().toString().replace(","," "));
                advEmails[position] = (advEditEmails.getText().toString().replace(","," "));

                advNameViews[position].setText(advNames[position]);
                advNameViews[position].setText(PhoneNumberUtils.formatNumber(advPhones[position], Locale.getDefault().getCountry()));
                advNameViews[position].setText(advEmails[position]);

                // If position equals advisor count: we are adding a new advisor
                if (position == advisorCount) {
                    advisorCount++;
                }

                // Compile new advisor data and save back to prefs
                String advisorString = " ,";
                for (int loop=0; loop<advisorCount; loop++) {
                    // advTypes is copied through unchanged, so a new advisor is saved with an
                    // empty type field.
                    advisorString += advNames[loop] + "," + advPhones[loop] + "," + advEmails[loop] + "," + advTypes[loop] + ",";
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow((advEditNames).getWindowToken(),0);

                ((Helpers)null).putPrefConcat(advisorString," ",prefsEditor,"advisors");
                // commit writes to preferences synchronously before the views are refreshed.
                prefsEditor.commit();

                // Refresh the advisor views
                updateAdvisorViews();
            }
        });
        // Cancel leaves the arrays as they were. For a new slot, advisorCount has not grown, so
        // the blanked slot stays hidden and is not saved.
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow((advEditNames).getWindowToken(),0);
            }
        });
        // Hides the keyboard however the dialog closes, including back presses and taps outside,
        // which run neither button handler.
        builder.setOnDismissListener(dialog -> ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0));
        builder.show();
        // Focus goes to the name field after show, so typing starts there with the keyboard
        // already forced open.
        advEditNames.requestFocus();
    }

    // Update advisor TextView values and set layout visibility
    public void updateAdvisorViews() {
        // Visibility is driven only by advisorCount. Rows below it show their array data, and
        // every other row is hidden, so this must run after any change to the count.
        for (int loop = 0; loop < maxAdvisors; loop++) {
            if (loop < advisorCount) {
                advLayouts[loop].setVisibility(View.VISIBLE);
                advNameViews[loop].setText(advNames[loop]);
                // Stored numbers are kept unformatted. Formatting for the device's country happens
                // only when the number is displayed.
                advPhoneViews[loop].setText(PhoneNumberUtils.formatNumber(advPhones[loop], Locale.getDefault().getCountry()));
                advEmailViews[loop].setText(advEmails[loop]);
            } else {
                advLayouts[loop].setVisibility(View.GONE);
            }
        }
    }
}
