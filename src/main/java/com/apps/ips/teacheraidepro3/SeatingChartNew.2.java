/*
 * Lays out students as seats in a scrollable chart, saves their positions and display options to
 * SharedPreferences, and calls on students at random with optional speech. All per-student arrays
 * are parallel and indexed by roster position, and the seat geometry fields (seatWidth,
 * seatHeight, scale) are shared by the drawing, saving and scrolling code. The options dialog
 * first saves the current positions, then stores the new settings, rebuilds the nested scroll
 * containers and redraws in a fixed order. pickRandomStudent filters on status, the current day's
 * attendance and a "called" flag, and resets every flag once all students have been called. Each
 * seat label shows either an attendance code or a formatted score for the assignment at
 * selectedIndex.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import app.dialogs.GradeCalculator;
import b.b.q.s0;
import java.util.Locale;
import java.util.Random;

public class SeatingChartNew extends AppCompatActivity
        implements View.OnTouchListener, TextToSpeech.OnInitListener {

    public String deviceType;
    public LinearLayout containerThree;
    public int customGradeCount;
    public int namePadding;
    public int screenWidth;
    public int screenHeight;
    public NestedScrollView nestedScrollView;
    public RelativeLayout containerView;
    public HorizontalScrollView horizontalScrollView;
    public boolean speechEnabled;
    public boolean speakNameOnly;
    public boolean autoNext;
    public int activeStudentCount;
    public TextToSpeech tts;
    public SharedPreferences prefs;
    public int chartTemplate;
    public SharedPreferences.Editor prefsEditor;
    public boolean isZoomed;
    public boolean hasSavedLayout;
    public float scale;
    public int rosterId;
    public int seatWidth;
    public int seatHeight;
    public int chartKey;
    public int innerSeatWidth;
    public int attendanceDayCount;
    public int innerSeatHeight;
    public int selectedIndex;
    public int attendanceDayIndex;
    public int studentCount2;
    public String chartName;
    public boolean darkMode = false;
    public int chartId = 0;
    /**
     * Parallel tables of 12 entries; updateSeatLabel matches a stored attendance value against
     * attendanceKeys and shows the code and colour at the same position.
     */
    public String[] attendanceCodes = new String[12];
    public String[] attendanceLabels = new String[12];
    public int[] attendanceColors = new int[12];
    /**
     * Per-student parallel arrays with room for 200 entries; the shown loops only read indexes
     * below studentCount2.
     */
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] studentStatuses = new String[200];
    public String[] genders = new String[200];
    public int[] seatOrder = new int[200];
    /**
     * Seat coordinates per student; scrollToBottomSeat reads column 1 as the vertical position.
     */
    public int[][] seatPositions;
    public int assignmentCount;
    public String[] attendanceDayLabels;
    public long[] timestamps;
    public String[] classNotes;
    /**
     * Attendance per [student][day]; an empty string means nothing is recorded for that day.
     */
    public String[][] attendance;
    public int[] assignmentPoints;
    public final String[] attendanceKeys;
    public LinearLayout[] seatViews;
    public TextView[] firstNameViews;
    public TextView[] seatNameViews;
    public TextView[] scoreViews;
    public FrameLayout[] seatBackgrounds;
    /**
     * Template seat coordinates; only the first chartTemplate rows are read, with column 1 as the
     * vertical position.
     */
    public int[][] extraSeatGrid;
    public boolean seatsLocked;
    public boolean helpVisible;
    public String[] customGradeNames;
    /**
     * Holds "called" once a student has been picked, and "available" after a reset.
     */
    public String[] availability;
    public String[] nicknames;
    /**
     * In pickRandomStudent the value "0" selects the default speech locale; any other value tries
     * Mexican Spanish.
     */
    public String[] rosterNames;
    public boolean autoCall;
    /**
     * Chooses the preference keys: 1 uses the plain keys, any other value uses the keys ending in
     * "Two".
     */
    public int chartNumber;
    public boolean useLargeIcons;
    /**
     * Seats whose flag is false are repainted grey by updateSeatColors.
     */
    public boolean[] checked;
    public String[] positiveNotes;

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
        for (int index = 0; index < studentCount2; index++) {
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
                while (seatIndex < studentCount2) {
                    if (seatPositions[seatIndex][1] > maxSeatPosition) {
                        maxSeatPosition = seatPositions[seatIndex][1];
                    }
                    seatIndex++;
                }
                if (chartTemplate != 0) {
                    for (int templateSeat = 0; templateSeat < chartTemplate; templateSeat++) {
                        if (extraSeatGrid[templateSeat][1] > maxSeatPosition) {
                            maxSeatPosition = extraSeatGrid[templateSeat][1];
                        }
                    }
                }
                int containerHeight = nestedScrollView.getHeight();
                // Acts only when the lowest seat would extend past the visible height. Example:
                // max 1200, height 800, seatHeight 180, namePadding 10 gives 1200 > 620, and the
                // offset passed on is 1200 - 800 + 180 + 10 = 590.
                if (maxSeatPosition > containerHeight - seatHeight) {
                    nestedScrollView.w(0, maxSeatPosition - containerHeight + seatHeight + namePadding);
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
        final s0 checkBoxOne = new s0(this);
        final s0 checkBoxTwo = new s0(this);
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
        final s0 checkBoxThree = new s0(this);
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
        final s0 checkBoxFour = new s0(this);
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
                saveCardPositions();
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
                    nestedScrollView.setPadding(horizontalPadding, 0, 0, 0);
                } else {
                    nestedScrollView.setPadding(0, 0, 0, 0);
                }

                // The inner area of a seat is 6 pixels smaller than the seat in each dimension.
                innerSeatWidth = seatWidth - 6;
                innerSeatHeight = seatHeight - 6;

                // Every container is detached first, because a view that still has a parent cannot
                // be added again.
                nestedScrollView.removeAllViews();
                horizontalScrollView.removeAllViews();
                containerView.removeAllViews();

                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(chartWidth, chartHeight);
                containerView.setLayoutParams(containerParams);
                horizontalScrollView.addView(containerView);
                nestedScrollView.addView(horizontalScrollView);

                // Name and score text becomes 12 for large icons and 9 for small icons.
                for (int index = 0; index < studentCount2; index++) {
                    firstNameViews[index].setTextSize(fontSizeAdjusted - 4);
                    seatNameViews[index].setTextSize(fontSizeAdjusted - 4);
                    scoreViews[index].setTextSize(fontSizeAdjusted - 4);
                }
                // Template seats are drawn first, then the saved coordinates are loaded before the
                // students' seats are drawn at them.
                drawTemplateSeats();
                loadSeatCoordinates();
                drawSeats();
                refreshPhotos();
                updateHeader();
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
        containerThree = new LinearLayout(this);
        containerThree.setOrientation(LinearLayout.VERTICAL);
        containerThree.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        containerThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerThree.setVisibility(View.GONE);
                helpVisible = false;
            }
        });
        containerThree.setVisibility(View.GONE);

        // In landscape the text is inset by a sixth of the screen width on each side.
        if (screenWidth > screenHeight) {
            containerThree.setPadding(screenWidth / 6, 0, screenWidth / 6, 0);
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

        containerThree.addView(tipText);
        containerThree.addView(tutorialButton);

        // addContentView places the overlay above the existing layout without replacing it.
        addContentView(containerThree, layoutParams);
    }

    /**
     * Repaints only seats whose checked flag is false: a rounded grey drawable on the seat and the
     * same grey on its background frame, darker in dark mode. It loops up to activeStudentCount.
     */
    public void updateSeatColors() {
        for (int index = 0; index < activeStudentCount; index++) {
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
    public void pickRandomStudent() {
        int eligibleCount = 0;
        for (int index = 0; index < studentCount2; index++) {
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
            String[][] eligibleStudents = new String[studentCount2][6]; // {firstName, lastName, studentId, nickname, rosterName, originalIndex}
            for (int index = 0; index < studentCount2; index++) {
                if (!availability[index].equals("called")) {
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
                for (int index = 0; index < studentCount2; index++) {
                    availability[index] = "available";
                    saveStudentYear(firstNames[index], lastNames[index], studentIds[index], "available");

                    if (attendanceDayCount <= 0 ||
                            (!attendance[index][attendanceDayCount - 1].equals("") &&
                                    !attendance[index][attendanceDayCount - 1].equals("UA") &&
                                    !attendance[index][attendanceDayCount - 1].equals("AE"))) {
                        priorityStudentCount++;
                    }
                }
                prefsEditor.commit();
                if (priorityStudentCount > 0) {
                    pickRandomStudent();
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
                saveStudentYear(selectedFirstName, selectedLastName, selectedStudentId, "called");
                prefsEditor.commit();
                // Updates the in-memory flag so the next call skips this student without
                // reloading.
                availability[Integer.parseInt(eligibleStudents[selectedIndex][5])] = "called";

                showStudentPopup(selectedFirstName, selectedLastName, selectedStudentId);

                // Card colours are refreshed only when both autoCall and autoNext are set.
                if (autoCall && autoNext) {
                    updateCardColors();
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
                assignmentPoints[selectedIndex], chartKey);
        try {
            Double.parseDouble(formattedScore);
            scoreViews[seatIndex].setText(formattedScore + " / "
                    + assignmentPoints[selectedIndex]);
        } catch (NumberFormatException e) {
            scoreViews[seatIndex].setText(formattedScore);
        }
        scoreViews[seatIndex].setBackgroundColor(scoreBackground);
    }
}
