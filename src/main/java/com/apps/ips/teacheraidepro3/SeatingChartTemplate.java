/*
 * Shows an editable seating-chart template in which the user drags numbered seat tiles on a square
 * canvas, adds seats with a floating button, removes one through a popup, and switches between two
 * templates. Seat views come from a fixed pool built once in onCreate, and loadSeatPositions
 * places the first seatCount of them from a comma-separated coordinate string kept in
 * SharedPreferences per template and year. saveSeatPositions writes the current margins back under
 * the same key on back, on the home button, when the state is saved and before a template switch.
 * onTouch moves a seat by changing its margins and turns a short press into a click.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.HideTemplateListener;
import app.dialogs.SeatTemplateClickListener;
import app.dialogs.SeatingTemplateApplyListener;
import app.dialogs.SeatingTemplateNoOpClickListener;
import app.dialogs.TemplateMenuListener;
import app.dialogs.TemplatePopupListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SeatingChartTemplate extends AppCompatActivity implements View.OnTouchListener {
    public int currentYear;
    /**
     * Number of pool views now on the canvas, so it is also the index of the next free pool view;
     * onTouch, the FAB, save and remove only look at indexes below it.
     */
    public int seatCount; // set when the layout is loaded
    public ScrollView seatScroll;
    public HorizontalScrollView horizontalScroll;
    public RelativeLayout seatCanvas;
    public LinearLayout bottomBar;
    public LinearLayout contentLayout;
    public LinearLayout helpOverlay;
    public boolean helpVisible = false;
    public int screenWidth;
    public int screenHeight;
    public int basePadding;
    public float scale;
    public boolean darkMode = false;
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    public int prefsMode = 0;
    /**
     * Lets onStart scroll to the lowest seat only on its first run, not each time the activity
     * comes back to the foreground.
     */
    public boolean needsInitialScroll = true;
    /**
     * Size of the seat pool; the arrays below are sized from it, so it must be set before they are
     * built.
     */
    public int maxSeats = 200;
    public String deviceType;
    public boolean useLargeIcons = false;
    /**
     * Pool of seat tiles made once in onCreate; a tile's index is also its label minus one and its
     * tag minus 100.
     */
    public LinearLayout[] seatViews = new LinearLayout[maxSeats];
    public TextView[] seatLabels = new TextView[maxSeats];
    public int seatWidth, seatHeight;
    /**
     * Pixel positions {left, top} written only by loadSeatPositions; drags change the views'
     * layout params, not this array.
     */
    public int[][] seatPositions = new int[maxSeats][2];
    public int cellGap;
    public int screenWidthDp;
    public int totalSeats;
    public int rowCount;
    public int templateNumber = 1; // Default to Template 1
    public TextView templateLabel;
    /**
     * Raw screen point of the last ACTION_DOWN, which ACTION_UP compares against to tell a tap
     * from a drag.
     */
    public float lastTouchRawX, lastTouchRawY;
    // Offset between the touch point and the dragged seat's top-left corner
    public int dragOffsetX, dragOffsetY;


    public void loadSeatPositions() {
        // The pool views are re-added below, and a view that still has a parent cannot be added
        // again, so the canvas must be emptied first.
        seatCanvas.removeAllViews();  // Always clear canvas before reload
        // The key joins template and year, so each template in each year has its own layout; an
        // unsaved key gives " , ", which splits into two blanks and so zero seats.
        String saved = prefs.getString("templateCoordinates" + templateNumber + "-" + currentYear, " , ");
        String[] coords = saved.split(",");
        // The stored form is a blank, then x,y pairs, then a trailing blank, so two entries are
        // not coordinates; for example " ,10.0,20.0, " splits into four entries and gives one
        // seat.
        seatCount = (coords.length - 2) / 2;

        for (int i = 0; i < seatCount; i++) {
            // Stored values are dp at large-icon size; with scale 2, a stored 150 becomes 300 px
            // for large icons or 150*2/1.5 = 200 px for small ones, because small seats and the
            // small canvas are two thirds of the large ones.
            if (useLargeIcons)            {
                seatPositions[i][0] = (int)(Double.parseDouble(coords[(i * 2) + 1]) * scale);
                seatPositions[i][1] = (int)(Double.parseDouble(coords[(i * 2) + 2]) * scale);
            }
            else
            {
                seatPositions[i][0] = (int)(Double.parseDouble(coords[(i * 2) + 1]) * scale /1.5);
                seatPositions[i][1] = (int)(Double.parseDouble(coords[(i * 2) + 2]) * scale /1.5);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
            params.leftMargin = seatPositions[i][0];
            params.topMargin = seatPositions[i][1];
            // Views are added in index order, so seat i always takes the i-th stored pair; this is
            // how labels renumber after a removal.
            seatCanvas.addView(seatViews[i], params);


        }
    }



    public void saveSeatPositions() {
        // Starts with the leading blank that loadSeatPositions skips, and the trailing blank is
        // added when the value is put, so the count (length - 2) / 2 stays right.
        String coordString = " ,";
        for (int i = 0; i < seatCount; i++) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seatViews[i].getLayoutParams();
            if (useLargeIcons)
            {
                // Margins are turned back into large-icon dp, the reverse of loadSeatPositions;
                // for a small-icon seat at 200 px with scale 2, 200*1.5/2 gives 150.0.
                coordString += (params.leftMargin / scale) + ",";
                coordString += (params.topMargin / scale) + ",";
            } else
            {
                coordString += ((params.leftMargin*1.5) / scale) + ",";
                coordString += ((params.topMargin *1.5) / scale) + ",";
            }
        }
        prefsEditor.putString("templateCoordinates" + templateNumber + "-" + currentYear, coordString + " ");
        // commit writes at once, so a reload straight after (as in the remove popup or a template
        // switch) reads the new value.
        prefsEditor.commit();
    }


    public void scrollToLowestSeat() {
        // The delay lets layout finish first; before that seatScroll.getHeight() can still be 0
        // and the scroll target would be wrong.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the top edge of each seat from the last load counts, so seats dragged since
                // then are judged by their loaded place.
                int bottomMost = 0;
                for (int i = 0; i < seatCount; i++) {
                    if (seatPositions[i][1] > bottomMost) {
                        bottomMost = seatPositions[i][1];
                    }
                }
                int screenHeight = seatScroll.getHeight();
                // Scrolls only when the lowest seat's bottom edge falls below the view; for
                // example bottom 1000, view 800, seat 180 and padding 10 give a scroll to 390.
                if (bottomMost > screenHeight - seatHeight) {
                    seatScroll.smoothScrollTo(0, bottomMost - screenHeight + seatHeight + basePadding);
                }
            }
        }, 250);
    }


    @Override
    public void onBackPressed()
    {
        // Positions live only in layout params until saved, so they are written out before the
        // activity closes.
        saveSeatPositions();
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue outValue = new TypedValue();
        // Resolves the borderless ripple used as the template label's touch feedback further down.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);


        prefs = getSharedPreferences("UserDB",prefsMode);
        prefsEditor =  prefs.edit();
        Bundle extras = getIntent().getExtras();

        // The starting intent must carry scale, currentYear, deviceType and darkMode; deviceType
        // is compared with equals straight away, so it must not be absent.
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        boolean portrait = prefs.getBoolean("seatingPortrait",true);
        // Phones default to small icons and other devices to large ones unless the user's stored
        // choice says otherwise.
        if (deviceType.equals("phone"))
        {
            useLargeIcons = prefs.getBoolean("useLargeIcons",false);
        }
        else
        {
            useLargeIcons = prefs.getBoolean("useLargeIcons",true);
        }
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        basePadding = (int)(5*scale);
        if (useLargeIcons) {
            // Large seats are 75 x 90 dp and small ones 50 x 60 dp, a 1.5 ratio that matches the
            // factor in the coordinate conversion.
            seatWidth = (int) (75 * scale);
            seatHeight = (int) (90 * scale);
            cellGap = (int)(15 * scale); // separate grid spacing
        }
        else
        {
            seatWidth = (int) (50 * scale);
            seatHeight = (int) (60 * scale);
            cellGap = (int)(10 * scale); // separate grid spacing
        }
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Screen width in dp, used later to choose the bottom bar padding for wide screens above
        // 720 dp.
        screenWidthDp = (int) (screenWidth / scale);



        DisplayMetrics realDisplayMetrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);

        // Root layout for content
        contentLayout = new LinearLayout(SeatingChartTemplate.this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            contentLayout.setBackgroundColor(Color.BLACK);
        else
            contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        seatScroll = new ScrollView(this);
        horizontalScroll = new HorizontalScrollView(this);
        LinearLayout.LayoutParams hsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        horizontalScroll.setLayoutParams(hsParams);

        // --- Main Layout: Divide screen into sections ---
        LinearLayout mainLayout = new LinearLayout(SeatingChartTemplate.this);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int seatPanelWidth;
        // Phones and small tablets get a quarter of the screen width for the side panel, other
        // devices a fifth.
        if (deviceType.equals("phone") || deviceType.equals("stablet"))
            seatPanelWidth = screenWidth / 4;
        else
            seatPanelWidth = screenWidth / 5;
        LinearLayout leftSidebar = new LinearLayout(SeatingChartTemplate.this);
        LinearLayout.LayoutParams leftSidebarParams = new LinearLayout.LayoutParams(seatPanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        leftSidebar.setLayoutParams(leftSidebarParams);
        leftSidebar.setOrientation(LinearLayout.VERTICAL);
        leftSidebar.setGravity(Gravity.CENTER_VERTICAL);

        // Right: Seating Template
        LinearLayout rightPanel = new LinearLayout(SeatingChartTemplate.this);
        rightPanel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rightPanelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        rightPanel.setLayoutParams(rightPanelParams);
        mainLayout.addView(leftSidebar);
        mainLayout.addView(rightPanel);

        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        // Load icons with color filters based on theme
        Drawable icon = getDrawable(R.drawable.vector_arrow_back);

        // Set toolbar colors based on dark mode
        if (darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        getSupportActionBar().setTitle(getString(R.string.SeatingTemplates));
        myToolbar.setElevation(10f);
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
        }
        else
        if (darkMode)
            getWindow().setStatusBarColor(Color.BLACK);
        else
            getWindow().setStatusBarColor(Color.rgb(180, 180, 180));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Layout params for the template label, given to it after the label row is built.
        params.weight = 3;
        // Below toolbar: Template label
        LinearLayout templateLabelLayout = new LinearLayout(this);
        templateLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
        templateLabelLayout.setGravity(Gravity.CENTER_VERTICAL);
        templateLabelLayout.setPadding(basePadding, basePadding*2, basePadding, basePadding);
        if (darkMode)
            templateLabelLayout.setBackgroundColor(Color.BLACK);
        else
            templateLabelLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));

        templateLabel = new TextView(this);
        templateLabel.setText(getString(R.string.Template) + " " + templateNumber);
        if (darkMode)
            templateLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        else
            templateLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        templateLabel.setTextSize(18);
        templateLabel.setGravity(Gravity.CENTER_VERTICAL);
        templateLabel.setBackgroundResource(outValue.resourceId);
        // Tapping the label opens the template chooser, which saves the current layout before
        // loading another.
        templateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show template selection menu
                showTemplateMenu(templateLabel);
            }
        });
        templateLabelLayout.addView(templateLabel);

        seatCanvas = new RelativeLayout(SeatingChartTemplate.this);
        int seatCanvasHeight;
        int seatCanvasWidth;
        if (useLargeIcons)
        {
            // The canvas is square, 1366 dp for large icons and 910 dp for small ones, roughly the
            // same 1.5 ratio as the seats, so a layout keeps its shape in either mode.
            seatCanvasHeight = (int) (1366 * scale);
            seatCanvasWidth = (int) (1366 * scale);
        }
        else
        {
            seatCanvasHeight = (int) (910 * scale);
            seatCanvasWidth = (int) (910 * scale);
        }
        // When the screen is wider than the canvas, left padding centers it; for example a 3000 px
        // screen and a 1820 px canvas give 590 px of padding.
        if (screenWidth > seatCanvasWidth)   {
            int pad = (screenWidth - seatCanvasWidth) / 2;
            seatScroll.setPadding(pad, 0, 0, 0);
        } else  {
            seatScroll.setPadding(0, 0, 0, 0);
        }
        LinearLayout.LayoutParams seatCanvasParams = new LinearLayout.LayoutParams(seatCanvasWidth, seatCanvasHeight);
        seatCanvas.setLayoutParams(seatCanvasParams);
        if (darkMode)
            seatCanvas.setBackgroundColor(Color.rgb(30, 30, 30));  // Very dark gray instead of pure black
        else
            seatCanvas.setBackgroundColor(Color.rgb(240, 240, 240)); // Very light gray instead of pure white

        contentLayout.addView(myToolbar);           // toolbar
        contentLayout.addView(templateLabelLayout); // template selection
        horizontalScroll.addView(seatCanvas);
        // Nesting a horizontal scroller inside a vertical one lets the canvas pan both ways;
        // onTouch must stop both from taking a drag.
        seatScroll.addView(horizontalScroll);
        contentLayout.addView(seatScroll);


        templateLabelLayout.setElevation(10f);
        templateLabel.setHeight((int)(50 * scale));
        templateLabel.setLayoutParams(params);

        bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.END | Gravity.BOTTOM);
        bottomBar.setClipChildren(false);
        bottomBar.setClipToPadding(false);
        // Screens wider than 720 dp get more right and bottom padding so the FAB sits further in
        // from the corner.
        if (screenWidthDp > 720) {
            bottomBar.setPadding(basePadding, basePadding, basePadding * 5, basePadding * 6);
        } else {
            bottomBar.setPadding(basePadding, basePadding, basePadding * 3, basePadding * 3);
        }

        FloatingActionButton fab = new FloatingActionButton(this);
        Drawable addIcon = getDrawable(R.drawable.vector_add);

        if (darkMode) {
            // Dark gray button that stands out from the background
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            addIcon.setColorFilter(Color.rgb(240, 240, 240), PorterDuff.Mode.MULTIPLY);
        } else {
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            addIcon.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }

        fab.setImageDrawable(addIcon);
        // Adds the next free pool view near the bottom-right of what is visible, using the scroll
        // offsets to turn screen space into canvas space; for example with no scroll, a 1080 px
        // screen, 150 px seats and scale 2, the left margin is 1080-150-40 = 890.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);

                int hScroll = horizontalScroll.getScrollX();
                int vScroll = seatScroll.getScrollY();
                // Place the new seat near the bottom-right of the visible area
                int newLeft = hScroll + Math.min(screenWidth, seatCanvas.getWidth()) - seatWidth - (int)(20 * scale);
                int newTop = vScroll + seatScroll.getHeight() - seatHeight - (int)(90 * scale);
                params.leftMargin = newLeft;
                params.topMargin = newTop;
                seatCanvas.addView(seatViews[seatCount], params);
                // The new seat is not stored until the next save, so seatCount must grow here for
                // saveSeatPositions to include it.
                seatCount++;
            }
        });
        bottomBar.addView(fab);

        // One drawable object is set as the background of every seat tile.
        final GradientDrawable seatBackground = new GradientDrawable();
        seatBackground.setCornerRadius(10);
        if (darkMode)
            seatBackground.setColor(Color.rgb(90, 90, 90));
        else
            seatBackground.setColor(Color.WHITE);

        // The whole pool must exist before loadSeatPositions runs, because it adds seatViews
        // entries straight to the canvas.
        for (int i = 0; i < maxSeats; i++) {
            seatViews[i] = new LinearLayout(this);
            seatViews[i].setBackground(seatBackground);
            seatViews[i].setGravity(Gravity.CENTER);
            seatViews[i].setClipToOutline(true);
            seatViews[i].setOnTouchListener(this);

            // The tag carries index plus 100; showRemoveSeatPopup subtracts 100 from it to find
            // which seat to drop.
            seatViews[i].setTag(i + 100);
            seatViews[i].setElevation(10f);

            // Capture index for the click listener
            final int seatIndex = i;
            // Clicks reach this listener only through performClick in onTouch, which consumes
            // every touch and calls it for short presses.
            seatViews[i].setOnClickListener(new SeatTemplateClickListener(SeatingChartTemplate.this, seatIndex));
            seatLabels[i] = new TextView(this);
            // Labels are 1-based, so pool view 0 reads "1".
            seatLabels[i].setText("" + (i + 1));
            seatLabels[i].setTextSize(16f);
            if (darkMode)
                seatLabels[i].setTextColor(Color.rgb(220, 220, 220));
            else
                seatLabels[i].setTextColor(Color.DKGRAY);
            seatViews[i].addView(seatLabels[i]);
        }

        // Runs before setContentView; seat views only need the canvas in place here, not a
        // finished layout.
        loadSeatPositions();
        FrameLayout root = new FrameLayout(SeatingChartTemplate.this);
        root.addView(contentLayout);
        // The bottom bar is stacked above the scrolling content in a FrameLayout, so the FAB
        // floats over the canvas.
        root.addView(bottomBar);
        setContentView(root);
        LinearLayout.LayoutParams overlayParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Help overlay shown on top of the content
        int pad2 = (int)(scale * 10);
        TextView helpText = new TextView(this);
        helpText.setText(getString(R.string.SeatingChartTemplateHelpText));
        helpText.setTextColor(Color.WHITE);
        if (deviceType.equals("phone") || deviceType.equals("stablet"))
        {
            helpText.setTextSize(14);
            helpText.setPadding(pad2, pad2 * 6, pad2, pad2 );
        }   else {
            helpText.setTextSize(16);
            helpText.setPadding(pad2 * 4, pad2 * 6, pad2 * 4, pad2 * 4);
        }

        // Full-screen tip panel that starts hidden; onStart shows it on first use and the Help
        // menu item toggles it, with helpVisible kept in step.
        helpOverlay = new LinearLayout(SeatingChartTemplate.this);

        helpOverlay.setOrientation(LinearLayout.VERTICAL);
        helpOverlay.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        helpOverlay.setOnClickListener(new HideTemplateListener(SeatingChartTemplate.this));
        helpOverlay.addView(helpText);
        helpOverlay.setVisibility(View.GONE);
        // Added with addContentView so it lies over the whole content, the FAB included.
        addContentView(helpOverlay, overlayParams);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_seating_template, menu);
        return true;
    }

    public void showRemoveSeatPopup(View anchor) {
        final View anchorView = anchor;
        PopupMenu popup = new PopupMenu(this, anchorView);
        popup.getMenu().add(0, 0, 0, getString(R.string.Remove));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Turns the anchor's tag back into a pool index, which is why every seat's tag is
                // set to index plus 100.
                int seatIndexToRemove = ((Integer) anchorView.getTag()) - 100;
                String coordString = " ,";
                // Rebuilds the stored string without the removed seat instead of editing views,
                // then reloads; seats after it shift down one index. With five seats, removing
                // index 2 keeps pairs 0, 1, 3 and 4, so the tile labelled 3 now sits where seat 4
                // was.
                for (int i = 0; i < seatCount; i++) {
                    if (i == seatIndexToRemove) continue; // Skip removed seat
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seatViews[i].getLayoutParams();
                    if (useLargeIcons) {
                        coordString += (params.leftMargin / scale) + ",";
                        coordString += (params.topMargin / scale) + ",";
                    } else {
                        coordString += ((params.leftMargin * 1.5) / scale) + ",";
                        coordString += ((params.topMargin * 1.5) / scale) + ",";
                    }
                }
                prefsEditor.putString("templateCoordinates" + templateNumber + "-" + currentYear, coordString + " ");
                prefsEditor.commit();
                // Reloading after the commit resets seatCount from the shortened string and
                // re-adds only the seats that remain.
                loadSeatPositions();
                return true;
            }
        });
        popup.show();
    }

    public void showTemplateMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        // Item ids 0 and 1 map to templates 1 and 2 by adding one below.
        popup.getMenu().add(0, 0, 0, getString(R.string.Template) + " 1");
        popup.getMenu().add(0, 1, 0, getString(R.string.Template) + " 2");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Save current seat positions
                saveSeatPositions();
                // If Template is selected from menu, change template
                int clickedMenuItem = item.getItemId() + 1;
                templateNumber = clickedMenuItem;

                // Update the template label text
                templateLabel.setText(getString(R.string.Template) + " " + templateNumber);
                // Load positions for the selected template
                loadSeatPositions();
                // Loading already set seatPositions for the new template, which this delayed
                // scroll reads.
                scrollToLowestSeat();
                return true;
            }
        });
        popup.show();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {

                // The home arrow saves and closes the same way the back button does.
                saveSeatPositions();
                finish();
                break;

            }

            case R.id.Help:
                // Flips the overlay so that helpVisible always matches whether it is shown.
                if (helpVisible)
                {
                    helpVisible = false;
                    helpOverlay.setVisibility(View.GONE);
                }
                else
                {
                    helpVisible = true;
                    helpOverlay.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.Reset: {
                LinearLayout optionsLayout = new LinearLayout(this);
                optionsLayout.setOrientation(LinearLayout.VERTICAL);

                // Create the horizontal LinearLayout for the options dialog
                LinearLayout optionsRowLayout = new LinearLayout(this);
                optionsRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                optionsRowLayout.setPadding(basePadding, basePadding, basePadding, basePadding);

                // Label for the total seats choice
                TextView selectedTextView1 = new TextView(this);
                selectedTextView1.setText(getString(R.string.TotalSeats));
                selectedTextView1.setTextSize(18);
                if (darkMode)
                    selectedTextView1.setTextColor(Color.rgb(230, 230, 230));
                else
                    selectedTextView1.setTextColor(Color.rgb(30, 30, 30));
                selectedTextView1.setPadding(basePadding, basePadding, basePadding, basePadding);

                // Create a TextView to display the "selected" word
                final TextView optionsTextView = new TextView(this);
                optionsTextView.setText(getString(R.string.Select));
                optionsTextView.setTextSize(18);
                if (darkMode)
                    optionsTextView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                else
                    optionsTextView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                optionsTextView.setPadding(basePadding, basePadding, basePadding, basePadding);


                // Add an OnClickListener to the "selected" TextView to show the options menu
                optionsTextView.setOnClickListener(new TemplatePopupListener(
                        SeatingChartTemplate.this,
                        optionsTextView));

                optionsRowLayout.addView(selectedTextView1);
                optionsRowLayout.addView(optionsTextView);

                // Row for choosing how many seats go in each row; it is added first, so it appears
                // at the top of the dialog.
                LinearLayout optionsRowLayout2 = new LinearLayout(this);
                optionsRowLayout2.setOrientation(LinearLayout.HORIZONTAL);
                optionsRowLayout2.setPadding(basePadding, basePadding, basePadding, basePadding);

                // Label for the seats per row choice
                TextView seatsInRowLabelTextView = new TextView(this);
                seatsInRowLabelTextView.setText(getString(R.string.SeatsPerRow) + ":");
                seatsInRowLabelTextView.setTextSize(18);
                if (darkMode)
                    seatsInRowLabelTextView.setTextColor(Color.rgb(230, 230, 230));
                else
                    seatsInRowLabelTextView.setTextColor(Color.rgb(30, 30, 30));
                seatsInRowLabelTextView.setPadding(basePadding, basePadding, basePadding, basePadding);

                // Create a TextView to display the seats per row selection
                final TextView seatsInRowOptionsTextView = new TextView(this);
                seatsInRowOptionsTextView.setText(getString(R.string.Select));
                seatsInRowOptionsTextView.setTextSize(18);
                if (darkMode)
                    seatsInRowOptionsTextView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                else
                    seatsInRowOptionsTextView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

                seatsInRowOptionsTextView.setPadding(basePadding, basePadding, basePadding, basePadding);

                // Add an OnClickListener to the options TextView to show the popup menu
                seatsInRowOptionsTextView.setOnClickListener(new TemplateMenuListener(
                        SeatingChartTemplate.this,
                        seatsInRowOptionsTextView));

                optionsRowLayout2.addView(seatsInRowLabelTextView);
                optionsRowLayout2.addView(seatsInRowOptionsTextView);

                optionsLayout.addView(optionsRowLayout2);
                optionsLayout.addView(optionsRowLayout);


                // Both choices start at zero each time the dialog opens, so values picked in an
                // earlier dialog do not carry over.
                totalSeats = 0;
                rowCount = 0;
                // Create the AlertDialog
                AlertDialog.Builder seatingLayoutChoiceMenu =
                        new AlertDialog.Builder(SeatingChartTemplate.this);
                seatingLayoutChoiceMenu.setTitle(getString(R.string.NewSeatingLayout));
                seatingLayoutChoiceMenu.setView(optionsLayout);

                // Set up positive and negative buttons
                seatingLayoutChoiceMenu.setPositiveButton(getString(R.string.Save),
                        new SeatingTemplateApplyListener(
                                SeatingChartTemplate.this,
                                optionsTextView));
                seatingLayoutChoiceMenu.setNegativeButton(getString(R.string.Cancel),
                        new SeatingTemplateNoOpClickListener(SeatingChartTemplate.this));

                // Show the AlertDialog
                seatingLayoutChoiceMenu.show();
                break;
            }

        }


        // Every case falls through to the superclass here, including those already handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem resetItem = menu.findItem(R.id.Reset);
        MenuItem helpItem = menu.findItem(R.id.Help);

        // Tints the Reset and Help icons to match the toolbar text color; both items must be in
        // the inflated menu.
        if (darkMode) {
            resetItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            helpItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            resetItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            helpItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here keeps seat moves when the activity is stopped or rebuilt, for example on
        // rotation.
        saveSeatPositions();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if we need to show help overlay
        if (prefs.getBoolean("seatingTemplateHelp", true)) {
            helpVisible = true;
            helpOverlay.setVisibility(View.VISIBLE);
            prefsEditor.putBoolean("seatingTemplateHelp", false);
            prefsEditor.commit();
        }

        if (needsInitialScroll) {
            // Scrolling happens here instead of in onCreate; the delayed post still waits for
            // layout to finish.
            scrollToLowestSeat();
            needsInitialScroll = false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int canvasWidth = seatCanvas.getWidth();
        int canvasHeight = seatCanvas.getHeight();
        // Raw screen coordinates stay the same while the canvas scrolls under the finger, so drags
        // are measured in screen space.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Check if the touch event is within the canvas bounds
        if (lParams.leftMargin < 0 ||
                lParams.rightMargin > canvasWidth ||
                lParams.topMargin < 0 ||
                lParams.bottomMargin > canvasHeight) {
            return false;
        }
        switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Multi-touch events are consumed without action
                return true;

            case MotionEvent.ACTION_DOWN: {
                lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Keeps the gap between finger and seat corner so the seat does not jump under the
                // finger when the drag starts.
                dragOffsetX = x - lParams.leftMargin;
                dragOffsetY = y - lParams.topMargin;
                view.bringToFront();
                // The disallow request travels up the parent chain, so neither scroll view steals
                // the gesture as a scroll while a seat is dragged.
                horizontalScroll.requestDisallowInterceptTouchEvent(true);
                lastTouchRawX = event.getRawX();
                lastTouchRawY = event.getRawY();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                // Update position
                if (x - dragOffsetX > 0 && x - dragOffsetX < canvasWidth - seatWidth)
                    lParams.leftMargin = x - dragOffsetX;
                if (y - dragOffsetY > 0 && y - dragOffsetY < canvasHeight - seatHeight)
                    lParams.topMargin = y - dragOffsetY;
                view.setLayoutParams(lParams);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Tap/drag detection
                float startRawX = lastTouchRawX;
                float startRawY = lastTouchRawY;
                float endRawX = event.getRawX();
                float endRawY = event.getRawY();
                float deltaX = startRawX - endRawX;
                float deltaY = startRawY - endRawY;

                float distance = (float)Math.sqrt(deltaX*deltaX + deltaY*deltaY);
                // Movement under 6 dp counts as a tap; at scale 2 an 8 px move is 4 dp and so
                // clicks the seat, while a 20 px move is 10 dp and does not.
                if (distance/scale < 6) {
                    // It's a tap, call performClick
                    view.performClick();
                }
                return true;
            }
            default:
                break;
        }

        // Reached only for actions not handled above, such as a cancelled gesture, which is left
        // unconsumed.
        seatCanvas.invalidate();
        return false;
    }

}
