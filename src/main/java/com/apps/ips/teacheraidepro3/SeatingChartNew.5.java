/*
 * Runs an Android screen that shows one class period's seating chart as draggable seat views over
 * an optional grid of template seats, and exports that chart to a PDF. Touch events on each seat
 * go through onTouch, which tells taps, long presses and drags apart and snaps a dropped seat onto
 * a template seat when a template is active. Seat coordinates, the chart number, the period and
 * the mode are stored in SharedPreferences and the instance Bundle, with preference keys built
 * from the composite chartKey. Rotation and resume redraw the chart in a fixed order: load data,
 * then draw seats, then refresh the header. A TextToSpeech engine is created for this screen, its
 * language is picked in onInit and it is shut down in onDestroy.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.dialogs.ChartDateHelper;
import app.dialogs.DatePickerFragment4;
import app.dialogs.SeatingChartPictureListener;
import app.dialogs.SeatingShuffleListener;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

/**
 * Serves as the touch listener for every seat view and as the init callback for its own
 * TextToSpeech engine.
 */
public class SeatingChartNew extends AppCompatActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {
    /**
     * Display names indexed by currentPeriod. In the PDF export, each "*!" sequence in a name is
     * turned back into a comma.
     */
    public String[] chartNames;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String mode;
    public int studentCount;
    public String[] rosterNames;
    public int currentPeriod;
    public int currentYear;
    public int chartId;
    /**
     * Composite preference key built as currentYear * 10000 + chartId * 100 + currentPeriod. For
     * example, year 1, chart id 2 and period 5 give 10205, so "standardEnabled10205" holds that
     * chart's flag. Each part must stay within its digit range (period and chartId below 100) for
     * keys to stay distinct.
     */
    public int chartKey;
    /**
     * Either 1 or another value. 1 selects the "seatingChartTemplateInt" preference keys, and any
     * other value selects the "...Two" keys and the "Chart 2" label.
     */
    public int chartNumber;
    /**
     * Zero means no template grid. Any non-zero value turns on snapping to template seats after a
     * drag, and the surname option in the reset dialog.
     */
    public int chartTemplate;
    public int attendanceDayIndex;
    public int selectedAssignment;
    public int assignmentCount;
    public int studentCount2;
    public String deviceType;
    public DatePickerFragment4 datePicker;
    /**
     * Upper bound on roster size. It matches the fixed length of firstNames.
     */
    public int maxStudents = 200;
    public String[] improvementNotes;
    public String[] positiveNotes;
    //Global Variables
    public float scale;
    public boolean darkMode = false;
    public int accentColor;
    public boolean darkTheme;
    /**
     * Distance from the finger's raw screen position to the seat's margins at ACTION_DOWN.
     * Subtracting it during ACTION_MOVE keeps the seat at the same point under the finger.
     */
    public int dragOffsetX;
    public int dragOffsetY;
    /**
     * Raw screen position of the finger at ACTION_DOWN. ACTION_UP compares it with the release
     * position to tell a tap from a drag.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Seat views indexed by student index. Each view's tag holds that index plus 100.
     */
    public LinearLayout[] seatViews;
    public boolean hasSavedLayout;
    public int namePadding;
    public boolean pendingNotice;
    public boolean standardEnabled;
    /**
     * Wall-clock time of ACTION_DOWN, used to time how long the press lasted.
     */
    public long touchDownTime;
    /**
     * Seat margins captured at ACTION_DOWN. A tap or long press puts the seat back here, so a
     * small slip of the finger does not move it.
     */
    public int savedLeftMargin;
    public int savedTopMargin;
    public int selectedIndex = 0;
    /**
     * The three attendance arrays are parallel and each holds twelve entries.
     */
    public String[] attendanceCodes = new String[12];
    public String[] attendanceLabels = new String[12];
    public int[] attendanceColors = new int[12];
    public String[] firstNames = new String[200];
    public RelativeLayout chartContainer;
    public LinearLayout container;
    public int seatWidth;
    public int seatHeight;
    public int innerSeatWidth;
    public int innerSeatHeight;
    // Seat tracking arrays for drag-and-drop
    public int[][] seatPositions;
    public TextView chartLabel;
    /**
     * Top-left corner of each template seat, indexed like seatPositions. A dropped seat snaps to
     * the first cell whose innerSeatWidth by innerSeatHeight rectangle contains its origin.
     */
    public int[][] extraSeatGrid;
    public ImageView hideHelpIcon;
    public boolean helpVisible;
    public boolean showTips;
    public boolean[] checkedFlags;
    /**
     * When true, ACTION_MOVE never moves a seat and warns the user once the finger travels more
     * than 5 units.
     */
    public boolean seatsLocked;
    //Seating Chart Variables
    public boolean speechEnabled;
    public boolean speakNameOnly;
    public boolean autoNext;
    public boolean autoCall;
    public TextToSpeech tts;
    // Main Variables
    public ImageView chartIcon;
    public ImageView attendanceIcon;
    public ImageView assignmentsIcon;
    public ImageView notesIcon;
    public TextView chartTitleLabel;
    public TextView chartLabel2;
    public TextView attendanceLabel;
    public TextView assignmentsLabel;
    public TextView notesLabel;
    public HorizontalScrollView horizontalScroll;
    public String[] attendanceNames;
    /**
     * Assigned elsewhere; no code in this class reads or writes it.
     */
    public long timestamps[];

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

                Bitmap bitmap = ph.renderSeatingChart(this, name, chartNumber, currentYear, chartId, currentPeriod);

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
                        int height = (int) (950 * bitmap.getHeight() / bitmap.getWidth());
                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                        byte[] byteFormat2 = stream2.toByteArray();
                        String bitmapEncoded2 = BaseEncoding.base64().encode(byteFormat2);

                        html = "<img src=\"data:image/png;base64," + bitmapEncoded2 + "\" height=\"" + height + "\" width=\"" + 950 + "\">";
                    } else {
                        int width = (int) (650 * bitmap.getWidth() / bitmap.getHeight());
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
                        int width = (int) (950 * bitmap.getWidth() / bitmap.getHeight());
                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                        byte[] byteFormat2 = stream2.toByteArray();
                        String bitmapEncoded2 = BaseEncoding.base64().encode(byteFormat2);

                        html = "<img src=\"data:image/png;base64," + bitmapEncoded2 + "\" height=\"" + 950 + "\" width=\"" + width + "\">";

                    } else {
                        int height = (int) (650 * bitmap.getHeight() / bitmap.getWidth());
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
                // studentCount is at least studentCount2.
                if ((chartTemplate != 0) && (studentCount >= studentCount2)) {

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
        saveCardPositions();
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
            chartKey = (currentYear * 10000) + (chartId * 100) + currentPeriod;

            mode = savedInstanceState.getString("mode");
            chartNumber = savedInstanceState.getInt("seatingChartInt");

            // Each mode branch gives its own tab the toolbar colour and gives the other three tabs
            // the accent colour. Any mode other than the three named ones is treated as the chart
            // tab.
            if (mode.equals("Attendance")) {
                chartIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                chartLabel2.setTextColor(accentColor);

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

                f().r(getString(R.string.Attendance));

            } else if (mode.equals("Grades")) {

                chartIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                chartLabel2.setTextColor(accentColor);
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

                f().r(getString(R.string.AssignmentsText));

            } else if (mode.equals("Notes")) {
                chartIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                chartLabel2.setTextColor(accentColor);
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

                f().r(getString(R.string.Notes));
            } else {

                if (darkMode) {
                    chartIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    chartLabel2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

                } else {
                    chartIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                    chartLabel2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                }

                attendanceIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(accentColor);
                assignmentsIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(accentColor);
                notesIcon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(accentColor);

                f().r("");
            }

            // Computed again just before use, because the preference lookups below depend on this
            // key.
            chartKey = (currentYear * 10000) + (chartId * 100) + currentPeriod;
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
            drawSeats();
            updateHeader();
            chartTitleLabel.setText(chartNames[currentPeriod]);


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
        drawTemplateSeats();
        drawSeats();
        updateHeader();

        // Scrolls once to the bottom seat and clears the flag, so later resumes do not scroll
        // again.
        if (pendingNotice) {
            scrollToBottomSeat();
            pendingNotice = false;
        }

        // Card colours are refreshed here only when both the highlight and call-once settings are
        // on.
        if (autoCall && autoNext) {
            updateCardColors();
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

        if (darkTheme) {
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
                    saveCardPositions();

                    // Snap the dropped seat onto the first template seat it lies in
                    int extraSeatLocation = -1;
                    boolean openSeatFound = false;
                    // Scans template cells 0 to studentCount - 1 and keeps the first one whose
                    // rectangle, edges included, contains the seat's top-left corner. Later
                    // matches are ignored.
                    for (int i = 0; i < studentCount; i++) {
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

}
