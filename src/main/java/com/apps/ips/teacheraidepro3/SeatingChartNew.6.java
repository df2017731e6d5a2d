/*
 * Loads one class's students, seat positions, attendance, assignments and layout template from
 * SharedPreferences and shows them as movable seats on a seating chart. Every stored list is a
 * comma-separated string with a placeholder at each end, so counts are the split length minus two
 * and real items start at index 1. chartKey joins year, term and class period, and nearly every
 * preference key is built from it. loadStudents must run before the attendance, assignment and
 * seat loaders, because they walk studentCount and key each student by first name, last name and
 * id. loadTemplate clears the layout before placeSeats adds the seat views.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class SeatingChartNew extends AppCompatActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {
    public TextView chartNumberTextView;
    public TextView selectionTextView;
    public boolean settingEnabled;
    public boolean standardEnabled;
    public int customGradeCount;
    public int viewMode;
    public RelativeLayout seatLayout;
    public boolean speakNames;
    public boolean speakFirstNameOnly;
    public boolean seatColorEnabled;
    public int availableStudentCount;
    public TextToSpeech textToSpeech;
    public SharedPreferences prefs;
    public int templateNumber;
    public SharedPreferences.Editor editor;
    public int templateObjectCount;
    public boolean changed;
    public int year;
    public float density;
    public int term;
    public int seatWidth;
    public int classPeriod;
    /**
     * Built as year * 10000 + term * 100 + classPeriod; for example year 5, term 2, period 3 gives
     * 50203.
     */
    public int chartKey;
    public int objectWidth;
    public int numberOfDates;
    public int objectHeight;
    public int numberOfAssignments;
    public int selectedAssignment;
    public int selectedDate;
    public TextView classNameTextView;
    public int classPeriodCount;
    public int studentCount;
    public String currentText;
    public boolean darkTheme = false;
    public String[] attendanceSymbols = new String[12];
    public String[] attendanceText = new String[12];
    public int[] attendanceColors = new int[12];
    /**
     * Student arrays hold at most 200 entries and share one index i across names, ids, status and
     * per-student data.
     */
    public String[] fNames = new String[200];
    public String[] lNames = new String[200];
    public String[] ids = new String[200];
    public String[] active = new String[200];
    public String[] genders = new String[200];
    public int[] studentIndex = new int[200];
    /**
     * Per student, [0] is the left margin and [1] the top margin in pixels, set only for active
     * students.
     */
    public int[][] seatCoordinates;
    public String[] dates;
    public long[] dateTimes;
    public String[] classComments;
    /**
     * Indexed [student][date], with date indices matching dates and dateTimes.
     */
    public String[][] attendance;
    public String[][] attendanceComments;
    public String[] testNames;
    public int[] testMaxScores;
    public String[][] testGrades;
    public String[][] testComments;
    public String[] classNames;
    public LinearLayout[] ll_SeatChartSeat;
    public TextView[] seatTextView;
    public FrameLayout[] seatBackground;
    public LinearLayout[] templateObjects;
    public int[][] templateCoordinates;
    public String[] customGradeNames;
    public String[] extraInfo;
    public String[] nicknames;
    public String[] languages;
    public boolean seatColorMode;
    public int chartNumber;
    public boolean largeScreen;
    public boolean[] isStudentChecked;

    public void loadAttendance() {
        // The default " , " splits into two placeholders, so an unsaved class gets zero dates and
        // selectedDate becomes -1.
        String[] dateStrings = prefs.getString("date" + chartKey, " , ").split(",");
        numberOfDates = dateStrings.length - 2;
        selectedDate = numberOfDates - 1;
        String[] noteStrings = prefs.getString("classNotes" + chartKey, " , ").split(",");
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        // dates, dateTimes, classComments, attendance and attendanceComments must already be
        // allocated large enough, because this method only fills them.
        for (int i = 0; i < numberOfDates; i++) {
            // Older entries store seconds as a decimal value, newer ones milliseconds
            if (dateStrings[i + 1].contains(".")) {
                // A decimal value counts as seconds, so "12.5" becomes 12500 milliseconds before
                // it is formatted.
                long time = (long) (Double.parseDouble(dateStrings[i + 1]) * 1000.0);
                dateTimes[i] = time;
                dates[i] = format.format(new Date(time));
            } else {
                dateTimes[i] = Long.parseLong(dateStrings[i + 1]);
                dates[i] = format.format(new Date(dateTimes[i]));
            }
            // A note exists only when index i + 1 falls before the trailing placeholder; otherwise
            // the date gets an empty comment.
            if (noteStrings.length - 2 > i) {
                classComments[i] = noteStrings[i + 1];
            } else {
                classComments[i] = "";
            }
        }
        for (int i = 0; i < studentCount; i++) {
            // Records are keyed by chartKey plus the student's names and id, so a renamed student
            // no longer matches their stored attendance.
            String[] codes = prefs.getString("attendance" + chartKey + fNames[i] + lNames[i] + ids[i], " , ").split(",");
            String[] comments = prefs.getString("attendanceCom" + chartKey + fNames[i] + lNames[i] + ids[i], " , ").split(",");
            for (int j = 0; j < numberOfDates; j++) {
                // The check length > j + 2 stops j + 1 from landing on the trailing placeholder;
                // dates with no stored code default to "E".
                if (codes.length > j + 2) {
                    attendance[i][j] = codes[j + 1];
                } else {
                    attendance[i][j] = "E";
                }
                if (comments.length > j + 2) {
                    attendanceComments[i][j] = comments[j + 1];
                } else {
                    attendanceComments[i][j] = "";
                }
            }
        }
    }

    public void loadCustomGradeNames() {
        String[] customGradeStrings = prefs.getString("customGrades" + chartKey, " , ").split(",");
        // Entries come in pairs and only the first item of each pair is kept as a name: "
        // ,A,x,B,y, " splits into 6 parts, giving (6 - 2) / 2 = 2 names, A and B.
        customGradeCount = (customGradeStrings.length - 2) / 2;
        for (int i = 0; i < customGradeCount; i++) {
            customGradeNames[i] = customGradeStrings[i * 2 + 1];
        }
    }

    public void loadAssignments() {
        String[] titles = prefs.getString("title" + chartKey, " , ").split(",");
        String[] maxPoints = prefs.getString("mxp" + chartKey, " , ").split(",");
        // The newest assignment, the last one, is selected by default; with no assignments
        // selectedAssignment is -1.
        numberOfAssignments = titles.length - 2;
        selectedAssignment = numberOfAssignments - 1;
        for (int i = 0; i < numberOfAssignments; i++) {
            testNames[i] = titles[i + 1];
            try {
                // Maximum points may be stored as a decimal, which is truncated, so "9.5" gives 9;
                // text that cannot be parsed gives 0.
                testMaxScores[i] = (int) Double.parseDouble(maxPoints[i + 1].trim());
            } catch (NumberFormatException e) {
                testMaxScores[i] = 0;
            }
        }
        for (int i = 0; i < studentCount; i++) {
            String[] grades = prefs.getString("as" + chartKey + fNames[i] + lNames[i] + ids[i], " , ").split(",");
            String[] comments = prefs.getString("assignmentCom" + chartKey + fNames[i] + lNames[i] + ids[i], " , ").split(",");
            for (int j = 0; j < numberOfAssignments; j++) {
                if (grades.length > j + 2) {
                    testGrades[i][j] = grades[j + 1];
                } else {
                    testGrades[i][j] = "";
                }
                if (comments.length > j + 2) {
                    testComments[i][j] = comments[j + 1];
                } else {
                    testComments[i][j] = "";
                }
            }
        }
    }

    public void loadSeatCoordinates() {
        String coordinates;
        // Chart 1 and chart 2 keep their seat positions under separate keys for the same class.
        if (chartNumber == 1) {
            coordinates = prefs.getString("seatCoordinates" + chartKey, " , ");
        } else {
            coordinates = prefs.getString("seatCoordinatesTwo" + chartKey, " , ");
            // An unsaved second chart only shows an alert; loading goes on and every active
            // student gets the default position below.
            if (coordinates.equals(" , ")) {
                showMessageDialog(getString(R.string.Alert), getString(R.string.SeatingChart2Explanation));
            }
        }
        // Each seat entry holds first name, last name, id, x and y
        String[] coordinateStrings = coordinates.split(",");
        // Every match for a student is applied, so if a student appears twice, the later entry
        // wins.
        int seatCount = (coordinateStrings.length - 2) / 5;
        for (int i = 0; i < studentCount; i++) {
            if (active[i].equals("active")) {
                boolean found = false;
                for (int j = 0; j < seatCount; j++) {
                    int offset = j * 5;
                    if (fNames[i].equals(coordinateStrings[offset + 1]) && lNames[i].equals(coordinateStrings[offset + 2])
                            && ids[i].equals(coordinateStrings[offset + 3])) {
                        double x = Double.parseDouble(coordinateStrings[offset + 4]);
                        // Stored values are scaled by density, and by a further 1 / 1.5 on small
                        // screens. With x = 100 and density 2, that gives 200 on a large screen or
                        // 133 on a small one.
                        if (largeScreen) {
                            seatCoordinates[i][0] = (int) (x * density);
                        } else {
                            seatCoordinates[i][0] = (int) (x * density / 1.5);
                        }
                        double y = Double.parseDouble(coordinateStrings[offset + 5]);
                        if (largeScreen) {
                            seatCoordinates[i][1] = (int) (y * density);
                        } else {
                            seatCoordinates[i][1] = (int) (y * density / 1.5);
                        }
                        found = true;
                    }
                }
                // Unmatched active students are placed at 30 by 10 density units, rounded to the
                // nearest pixel.
                if (!found) {
                    seatCoordinates[i][0] = (int) (30.0F * density + 0.5F);
                    seatCoordinates[i][1] = (int) (density * 10.0F + 0.5F);
                }
            }
        }
    }

    public void showAssignmentList(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        // Items are added newest first, and each item id is the assignment index that the click
        // handler reads back.
        for (int i = numberOfAssignments - 1; i >= 0; i--) {
            // Titles are shown with "*!" turned back into commas, because a raw comma would split
            // the stored list.
            menu.getMenu().add(0, i, 0, testNames[i].replace("*!", ","));
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectedAssignment = item.getItemId();
                updateSeatViews();
                selectionTextView.setText(testNames[selectedAssignment].replace("*!", ","));
                return true;
            }
        });
        menu.show();
    }

    public void showAttendanceDayList(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        // Newest date first; the item id is the index into dates and attendance.
        for (int i = numberOfDates - 1; i >= 0; i--) {
            menu.getMenu().add(0, i, 0, dates[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectedDate = item.getItemId();
                updateSeatViews();
                selectionTextView.setText(dates[selectedDate]);
                return true;
            }
        });
        menu.show();
    }

    public void showClassList(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        for (int i = 0; i < classPeriodCount; i++) {
            menu.getMenu().add(0, i, 0, classNames[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Runs before classPeriod and chartKey change, so it still works on the class
                // being left.
                saveSeatCoordinates();
                classPeriod = item.getItemId();
                // Must be recomputed before any loader below runs, because all of them read keys
                // built from chartKey.
                chartKey = term * 100 + year * 10000 + classPeriod;
                standardEnabled = prefs.getBoolean("standardEnabled" + chartKey, false);
                // Switching class always returns to chart 1 and reads that class's template
                // number.
                chartNumber = 1;
                chartNumberTextView.setText(getString(R.string.Chart) + " 1");
                templateNumber = prefs.getInt("seatingChartTemplateInt" + chartKey, 0);
                // Removes the old class's seat and template views before loadTemplate and
                // placeSeats add new ones.
                seatLayout.removeAllViews();
                loadCustomGradeNames();
                // Sets studentCount and the name arrays that loadSeatCoordinates, loadAttendance
                // and loadAssignments depend on.
                loadStudents();
                loadSeatCoordinates();
                loadAttendance();
                loadAssignments();
                selectedDate = numberOfDates - 1;
                selectedAssignment = numberOfAssignments - 1;
                loadTemplate();
                placeSeats();
                updateSeatViews();
                updateToolbar();
                classNameTextView.setText(classNames[classPeriod]);
                return true;
            }
        });
        menu.show();
    }

    public void loadAttendanceSymbols() {
        DecimalFormatSymbols symbolpattern = DecimalFormatSymbols.getInstance(Locale.getDefault());
        prefs.getString("dseparator", "" + symbolpattern.getDecimalSeparator());
        // Symbol and label lists have a leading placeholder, so entry i is read from index i + 1.
        String[] attendanceCodes = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] attendanceLabels = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        // The palette has 18 colors, and stored color choices are indices into it.
        int[] colors = {Color.rgb(177, 65, 67),
                Color.rgb(255, 122, 122),
                Color.rgb(233, 30, 99),
                Color.rgb(255, 87, 34),
                Color.rgb(255, 152, 0),
                Color.rgb(255, 193, 7),
                Color.rgb(205, 220, 57),
                Color.rgb(139, 195, 74),
                Color.rgb(61, 142, 37),
                Color.rgb(0, 150, 136),
                Color.rgb(0, 188, 212),
                Color.rgb(0, 169, 244),
                Color.rgb(33, 150, 243),
                Color.rgb(58, 79, 146),
                Color.rgb(156, 39, 176),
                Color.rgb(103, 58, 183),
                Color.rgb(140, 140, 140),
                Color.rgb(80, 80, 80)};
        // This list has no leading placeholder and is read from index 0. With the default, the
        // first symbol gets index 8, which is rgb(61, 142, 37).
        String[] aC = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        for (int i = 0; i < 12; i++) {
            attendanceSymbols[i] = attendanceCodes[i + 1];
            attendanceText[i] = attendanceLabels[i + 1];
            attendanceColors[i] = colors[Integer.parseInt(aC[i])];
        }
    }

    public void loadStudents() {
        String[] studentStrings = prefs.getString("classStudentNames" + chartKey, " , ").split(",");
        // Each student entry holds first name, last name, id and status
        studentCount = (studentStrings.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            int offset = i * 4;
            fNames[i] = studentStrings[offset + 1];
            lNames[i] = studentStrings[offset + 2];
            ids[i] = studentStrings[offset + 3];
            active[i] = studentStrings[offset + 4];
            // Starts as the identity mapping, so position i refers to the same student in every
            // array.
            studentIndex[i] = i;
            // The per-year record is a comma list read by fixed position: 4 is the nickname, 5 the
            // language, 6 the gender and 11 the extra info. saveExtraInfo writes back to position
            // 11.
            String[] studentData = prefs.getString("year" + year + fNames[i] + lNames[i] + ids[i],
                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").split(",");
            genders[i] = studentData[6];
            extraInfo[i] = studentData[11];
            nicknames[i] = studentData[4];
            languages[i] = studentData[5];
        }
    }

    public void loadTemplate() {
        seatLayout.removeAllViews();
        templateObjectCount = 0;
        // Template 0 means no template, so only the seats are drawn.
        if (templateNumber != 0) {
            // Templates are keyed by number and year, not by class, so classes in the same year
            // can share one.
            String[] coordinateStrings = prefs.getString("templateCoordinates" + templateNumber + "-" + year, " , ").split(",");
            templateObjectCount = (coordinateStrings.length - 2) / 2;
            for (int i = 0; i < templateObjectCount; i++) {
                if (largeScreen) {
                    templateCoordinates[i][0] = (int) (Double.parseDouble(coordinateStrings[i * 2 + 1]) * density);
                    templateCoordinates[i][1] = (int) (Double.parseDouble(coordinateStrings[i * 2 + 2]) * density);
                } else {
                    templateCoordinates[i][0] = (int) (Double.parseDouble(coordinateStrings[i * 2 + 1]) * density / 1.5);
                    templateCoordinates[i][1] = (int) (Double.parseDouble(coordinateStrings[i * 2 + 2]) * density / 1.5);
                }
                // templateObjects must already hold views for every index; each is drawn at
                // objectWidth by objectHeight, with its margin nudged 3 px right and 3 px up.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(objectWidth, objectHeight);
                params.leftMargin = templateCoordinates[i][0] + 3;
                params.topMargin = templateCoordinates[i][1] - 3;
                // Added before placeSeats adds the seats, so the seats are drawn on top of the
                // template objects.
                seatLayout.addView(templateObjects[i], params);
            }
        } else {
            templateObjectCount = 0;
        }
    }

    public void placeSeats() {
        // prepareSeats runs first, so the seat views exist before they are positioned.
        prepareSeats();
        for (int i = 0; i < studentCount; i++) {
            // Inactive students get no view, which matches loadSeatCoordinates leaving their
            // coordinates unset.
            if (active[i].equals("active")) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, objectHeightForSeats());
                params.leftMargin = seatCoordinates[i][0];
                params.topMargin = seatCoordinates[i][1];
                seatLayout.addView(ll_SeatChartSeat[i], params);
            }
        }
    }

    public void pickRandomStudent() {
        // A student counts as available when active and, if any dates exist, not coded UA, AE or D
        // on the selected date.
        int availableCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (active[i].equals("active")
                    && (numberOfDates <= 0 || !attendance[i][selectedDate].equals("UA") && !attendance[i][selectedDate].equals("AE")
                    && !attendance[i][selectedDate].equals("D"))) {
                availableCount++;
            }
        }
        if (availableCount > 0) {
            // The draw covers all studentCount indices. The absence check below applies only when
            // attendance dates exist.
            int index = new Random().nextInt(studentCount);
            String firstName = fNames[index];
            String lastName = lNames[index];
            String id = ids[index];
            String spokenName = nicknames[index];
            if (spokenName.equals("")) {
                spokenName = firstName;
            }
            if (numberOfDates > 0) {
                // When the drawn student is absent, the method calls itself again to draw anew,
                // using the same counts.
                if (availableStudentCount > 0) {
                    if (!attendance[index][selectedDate].equals("UA") && !attendance[index][selectedDate].equals("AE")
                            && !attendance[index][selectedDate].equals("D")) {
                        highlightStudent(firstName, lastName, id);
                        if (speakNames && textToSpeech != null) {
                            // Language "0" speaks in the device locale; any other value switches
                            // to Spanish (Mexico) before speaking.
                            if (languages[index].equals("0")) {
                                textToSpeech.setLanguage(Locale.getDefault());
                            } else {
                                textToSpeech.setLanguage(new Locale("es", "MX"));
                            }
                            if (!speakFirstNameOnly) {
                                // QUEUE_ADD appends to the speech queue, so names from quick
                                // repeated picks are spoken in turn rather than cut off.
                                textToSpeech.speak(spokenName + "  " + lastName, TextToSpeech.QUEUE_ADD, null);
                            } else {
                                textToSpeech.speak(spokenName, TextToSpeech.QUEUE_ADD, null);
                            }
                        }
                    } else {
                        // Picked student is absent, try again
                        pickRandomStudent();
                    }
                } else {
                    showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentAvailable));
                }
            } else {
                // With no attendance dates, any drawn index is highlighted and spoken without an
                // absence check.
                highlightStudent(firstName, lastName, id);
                if (speakNames && textToSpeech != null) {
                    if (languages[index].equals("0")) {
                        textToSpeech.setLanguage(Locale.getDefault());
                    } else {
                        textToSpeech.setLanguage(new Locale("es", "MX"));
                    }
                    if (!speakFirstNameOnly) {
                        textToSpeech.speak("    " + spokenName + " " + lastName, TextToSpeech.QUEUE_ADD, null);
                    } else {
                        textToSpeech.speak("    " + spokenName, TextToSpeech.QUEUE_ADD, null);
                    }
                }
            }
        } else {
            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentAvailable));
        }
    }

    public void restartSeatChart() {
        for (int i = 0; i < studentCount; i++) {
            // Clears every check mark before the backgrounds are reset.
            isStudentChecked[i] = false;
        }
        if (seatColorMode && seatColorEnabled) {
            // In seat-color mode the seat colors are reapplied instead of the plain backgrounds
            // below.
            applySeatColors();
        } else {
            // The same drawable instance is set as the outer background of every seat.
            GradientDrawable back = new GradientDrawable();
            back.setCornerRadius(10.0F);
            if (darkTheme) {
                back.setColor(Color.rgb(70, 70, 57));
            } else {
                // -1 is opaque white (0xFFFFFFFF).
                back.setColor(-1);
            }
            for (int i = 0; i < studentCount; i++) {
                ll_SeatChartSeat[i].setBackground(back);
                if (darkTheme) {
                    seatBackground[i].setBackgroundColor(Color.rgb(70, 70, 70));
                } else {
                    seatBackground[i].setBackgroundColor(-1);
                }
            }
        }
    }

    public void saveExtraInfo(String firstName, String lastName, String id, String value) {
        String[] studentData = prefs.getString("year" + year + firstName + lastName + id,
                " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").split(",");
        // Position 11 is the extra-info field that loadStudents reads. A value containing a comma
        // would shift every later field.
        studentData[11] = value;
        String result = " ,";
        int i = 0;
        // Rebuilds the list with its placeholders: [" ","a","b"," "] becomes " ,a,b, ", keeping
        // middle elements 1 to length - 2.
        while (i < studentData.length - 2) {
            i++;
            result = result + studentData[i] + ",";
        }
        String saved = result + " ";
        // Only stages the value in the editor; it is not saved until apply or commit is called on
        // that editor.
        editor.putString("year" + year + firstName + lastName + id, saved);
    }

    public interface SeatListener {}
}
