/*
 * Shows one assignment of a class as a row per student, with the student's score and comment, and
 * lets a tap edit either one. onCreate builds the class key from the year, term and class extras
 * and runs loadAssignment, which fills parallel arrays indexed by student; buildRows then makes
 * the views and refreshRows paints the values. editScore records editStudent and editField;
 * updateAssignment reads them along with enteredText, so all three must be set before it runs.
 * onStart computes statistics off the main thread and then repaints, and the menu sends a chosen
 * group to GroupGrades.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.AssignmentHideKeyboardListener;
import app.dialogs.AssignmentSubmitListener;
import app.dialogs.GradeCalculator;

/**
 * One assignment of a class: every student's score (as{classKey}{studentKey}) and comment
 * (assignmentCom{classKey}{studentKey}) at the assignment's position. A tap on a score or a
 * comment edits it; the menu grades a saved group (groupStudents{classKey}) in GroupGrades.
 */
public class ViewAssignment extends AppCompatActivity {

    public int prefsMode = MODE_PRIVATE;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    public int paddingUnit;
    public String deviceType;
    public boolean darkMode;
    public int currentYear, currentTerm, currentClass, classKey;

    /**
     * Fixed capacity of every per-student array below; studentCount says how many leading entries
     * are filled.
     */
    public int maxStudents = 200;
    public int studentCount = 0;
    public String[] firstNames = new String[maxStudents];
    public String[] lastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    public String[][] studentScores = new String[maxStudents][];
    public String[][] studentComments = new String[maxStudents][];
    public TextView[] scoreViews = new TextView[maxStudents];
    public TextView[] commentViews = new TextView[maxStudents];

    public int assignmentCount = 0;
    public int selectedAssignment = 0;
    public String assignmentTitle = "";
    public int maxPoints = 0;

    // What the edit dialog holds: the student, score (0) or comment (1), and the typed text.
    public int editStudent;
    public int editField;
    public String enteredText = "";

    public LinearLayout rowLayout;
    public TextView statisticsView;
    public GradeCalculator gradeCalculator = new GradeCalculator();

    /**
     * Reads the roster, the assignment's title and max points, and each student's score and
     * comment lists.
     */
    public void loadAssignment() {
        // Stored lists are wrapped as " ,a,b,...,z, ", so split gives a blank first and last
        // element around the real values. The roster uses four fields per student, and only the
        // first three (first name, last name, id) are read.
        String[] roster = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        // For example, " ,Ann,Lee,7,x, " splits into 6 elements, giving (6-2)/4 = 1 student.
        studentCount = (roster.length - 2) / 4;
        String[] titles = prefs.getString("title" + classKey, " , ").split(",");
        String[] points = prefs.getString("mxp" + classKey, " , ").split(",");
        assignmentCount = titles.length - 2;
        // Commas inside a title are stored as "*!" so they cannot split the list. This converts
        // them back for display.
        assignmentTitle = titles[selectedAssignment + 1].replace("*!", ",");
        try {
            // The cast truncates, so a stored "12.5" becomes 12. Text that is not a number leaves
            // maxPoints at 0.
            maxPoints = (int) Float.parseFloat(points[selectedAssignment + 1]);
        } catch (NumberFormatException e) {
            maxPoints = 0;
        }
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = roster[(i * 4) + 1];
            lastNames[i] = roster[(i * 4) + 2];
            studentIds[i] = roster[(i * 4) + 3];
            // Each per-student list has exactly assignmentCount entries, so later indexing by
            // selectedAssignment stays in range even when the stored list is short.
            studentScores[i] = readList("as" + classKey + studentKey(i));
            studentComments[i] = readList("assignmentCom" + classKey + studentKey(i));
        }
    }

    /**
     * The suffix of every per-student preference key. Changing a student's name or id changes
     * which stored lists are found.
     */
    public String studentKey(int student) {
        return firstNames[student] + lastNames[student] + studentIds[student];
    }

    /**
     * One value per assignment; values missing from a short stored list are empty.
     */
    public String[] readList(String key) {
        // The stored list must contain a+2 elements before value a exists, because the trailing
        // blank element follows the last value. For " ,9,8, " (4 elements), a=0 gives "9", a=1
        // gives "8", and a=2 gives "".
        String[] stored = prefs.getString(key, " , ").split(",");
        String[] values = new String[assignmentCount];
        for (int a = 0; a < assignmentCount; a++) {
            if (stored.length > a + 2) {
                values[a] = stored[a + 1];
            } else {
                values[a] = "";
            }
        }
        return values;
    }

    /**
     * Writes the " ,v1,...,vn, " format that readList parses. It reads assignmentCount values, so
     * the array must be at least that long.
     */
    public String joinList(String[] values) {
        StringBuilder list = new StringBuilder(" ,");
        for (int a = 0; a < assignmentCount; a++) {
            list.append(values[a]).append(",");
        }
        return list.append(" ").toString();
    }

    /**
     * Stores enteredText as the score or comment of editStudent and saves that student's list.
     */
    public void updateAssignment() {
        // Only the list for the field being edited is rewritten. The other list of the same
        // student keeps its stored value.
        if (editField == 0) {
            studentScores[editStudent][selectedAssignment] = gradeCalculator.parseScoreInput(this, enteredText, classKey);
            prefsEditor.putString("as" + classKey + studentKey(editStudent), joinList(studentScores[editStudent]));
        } else {
            // Commas are stored as "*!" and line breaks as spaces, so the comment stays one field.
            studentComments[editStudent][selectedAssignment] = enteredText.replace(",", "*!").replace("\n", " ");
            prefsEditor.putString("assignmentCom" + classKey + studentKey(editStudent), joinList(studentComments[editStudent]));
        }
        // commit writes synchronously, so a reload that happens right after (for example in
        // onRestart) sees the new value.
        prefsEditor.commit();
    }

    /**
     * Opens the edit dialog for the score (field 0) or comment (field 1) of one student.
     */
    public void editScore(int student, int field) {
        editStudent = student;
        editField = field;
        EditText text = new EditText(this);
        if (field == 0) {
            text.setHint(getString(R.string.Points));
            // The score is shown through displayScore instead of as the raw stored string.
            text.setText(gradeCalculator.displayScore(this, studentScores[student][selectedAssignment], classKey));
        } else {
            text.setHint(getString(R.string.AddComments));
            // The stored "*!" is turned back into commas so the user edits the comment as it was
            // typed.
            text.setText(studentComments[student][selectedAssignment].replace("*!", ","));
        }
        // Puts the cursor after the existing text so typing appends to it.
        text.setSelection(text.length());
        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(paddingUnit * 4, paddingUnit * 2, paddingUnit * 4, 0);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(text);
        new AlertDialog.Builder(this)
                .setTitle(firstNames[student] + " " + lastNames[student])
                .setView(layout)
                .setPositiveButton(getString(R.string.Save), new AssignmentSubmitListener(this, text))
                .setNegativeButton(getString(R.string.Cancel), new AssignmentHideKeyboardListener(this, text))
                .show();
        // Focus is requested after show so the new field is ready for typing.
        text.requestFocus();
    }

    /**
     * Recreates one row per student and keeps the score and comment views in scoreViews and
     * commentViews, which refreshRows later updates in place.
     */
    public void buildRows() {
        rowLayout.removeAllViews();
        int textColor = darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30);
        for (int i = 0; i < studentCount; i++) {
            // A final copy of the loop index, so each click listener opens its own student and not
            // the value i has after the loop.
            final int student = i;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
            TextView nameView = new TextView(this);
            nameView.setText(firstNames[i] + " " + lastNames[i]);
            nameView.setTextSize(17);
            nameView.setTextColor(textColor);
            // Name, score and comment share the row width in the ratio 2:1:2 through layout
            // weights with zero width.
            nameView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
            scoreViews[i] = new TextView(this);
            scoreViews[i].setTextSize(17);
            scoreViews[i].setGravity(Gravity.CENTER);
            scoreViews[i].setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);
            scoreViews[i].setTextColor(gradeCalculator.scoreColor(this, studentScores[i][selectedAssignment], maxPoints, classKey));
            scoreViews[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            scoreViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editScore(student, 0);
                }
            });
            commentViews[i] = new TextView(this);
            commentViews[i].setTextSize(15);
            commentViews[i].setHint(getString(R.string.Comments));
            commentViews[i].setTextColor(textColor);
            commentViews[i].setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);
            commentViews[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
            commentViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editScore(student, 1);
                }
            });
            row.addView(nameView);
            row.addView(scoreViews[i]);
            row.addView(commentViews[i]);
            rowLayout.addView(row);
        }
        // The rows are built without text; this fills in each score, its color and each comment.
        refreshRows();
    }

    /**
     * Repaints only the existing views and does not add rows, so it relies on buildRows having
     * created views for all studentCount students.
     */
    public void refreshRows() {
        for (int i = 0; i < studentCount; i++) {
            // For example, a stored score shown as "8" with maxPoints 10 displays as "8 / 10".
            scoreViews[i].setText(gradeCalculator.displayScore(this, studentScores[i][selectedAssignment], classKey) + " / " + maxPoints);
            scoreViews[i].setTextColor(gradeCalculator.scoreColor(this, studentScores[i][selectedAssignment], maxPoints, classKey));
            commentViews[i].setText(studentComments[i][selectedAssignment].replace("*!", ","));
        }
    }

    /**
     * Lists the saved groups of the class and opens GroupGrades for the chosen one. Each saved
     * group is its name, its size, then first name, last name and id of each member.
     */
    public void showGroupList() {
        final String[] groups = prefs.getString("groupStudents" + classKey, " , ").split(",");
        final int[] starts = new int[groups.length];
        // Sized to the element count, which is always at least the number of groups.
        String[] names = new String[groups.length];
        int count = 0;
        int position = 1;
        // The loop continues while a size field exists before the trailing blank element. Each
        // group advances the position by 2 plus 3 per member. For " ,G1,2,A,B,1,C,D,2, " (10
        // elements), position 1 records G1, then jumps to 1+2+6 = 9, and the check 10 < 9 ends the
        // loop.
        while (position + 1 < groups.length - 1) {
            names[count] = groups[position];
            starts[count] = position;
            count++;
            position += 2 + Integer.parseInt(groups[position + 1].trim()) * 3;
        }
        // An empty or missing group list leaves count at 0, and only a message is shown.
        if (count == 0) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.NoGroupsYet))
                    .setPositiveButton(getString(R.string.OK), null).show();
            return;
        }
        String[] choices = new String[count];
        // Trims the names array to the groups found so the dialog lists no empty entries.
        System.arraycopy(names, 0, choices, 0, count);
        new AlertDialog.Builder(this).setTitle(getString(R.string.Groups))
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int start = starts[which];
                        int size = Integer.parseInt(groups[start + 1].trim());
                        // Rebuilds the chosen group's members as a list of first name, last name
                        // and id in the same " ,...,  " wrapper format.
                        StringBuilder data = new StringBuilder(" ,");
                        for (int m = 0; m < size; m++) {
                            data.append(groups[start + 2 + m * 3]).append(",").append(groups[start + 3 + m * 3]).append(",")
                                    .append(groups[start + 4 + m * 3]).append(",");
                        }
                        Intent intent = new Intent(ViewAssignment.this, GroupGrades.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("data", data.append(" ").toString());
                        intent.putExtra("darkMode", darkMode);
                        intent.putExtra("assignmentTitle", assignmentTitle);
                        intent.putExtra("maxPoints", maxPoints);
                        intent.putExtra("totalAssignments", assignmentCount);
                        intent.putExtra("classIdInt", classKey);
                        intent.putExtra("selectedAssignmentInt", selectedAssignment);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Works out the assignment's statistics off the main thread and shows them.
     */
    public class BackgroundTask extends AsyncTask<String, String, String> {

        public float[] statistics;

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. statistics is only read in onPostExecute, which runs on the
            // main thread after this returns.
            statistics = gradeCalculator.computeStatistics(ViewAssignment.this, selectedAssignment, classKey);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Repainting here shows any values that loadAssignment reread in onRestart, since the
            // rows are not rebuilt there.
            refreshRows();
            // statistics holds count, median, mean, percent and standard deviation; the percent
            // is -1 when no student has a usable score.
            if (statistics[3] == -1) {
                statisticsView.setText(getString(R.string.AssignmentAverages) + ": -");
            } else {
                statisticsView.setText(getString(R.string.AssignmentAverages) + ": "
                        + gradeCalculator.formatDecimal((double) statistics[3]) + "%");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        selectedAssignment = extras.getInt("selectedAssignmentInt");
        // Packs the three numbers into one key used in every preference name. For example, year 3,
        // term 2 and class 5 give 30205.
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        // The base spacing in pixels. With scale 2 it is 10, and the other paddings are multiples
        // of it.
        paddingUnit = (int) (5 * scale);

        // The theme is set before any view is created so the new views pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // A light status bar is set only on API 23 and above in light mode. Every other case gets
        // a black status bar.
        if (Build.VERSION.SDK_INT >= 23 && !darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Must run before the title is set and before buildRows, because both read the arrays and
        // the title it fills.
        loadAssignment();
        getSupportActionBar().setTitle(assignmentTitle);

        statisticsView = new TextView(this);
        statisticsView.setTextSize(16);
        statisticsView.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        statisticsView.setTextColor(ContextCompat.getColor(this, darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor));
        ScrollView scrollView = new ScrollView(this);
        rowLayout = new LinearLayout(this);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rowLayout);
        mainLayout.addView(toolbar);
        mainLayout.addView(statisticsView);
        mainLayout.addView(scrollView);
        buildRows();
        setContentView(mainLayout);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back from GroupGrades: its saved scores replace the ones shown (onStart refreshes).
        loadAssignment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so the statistics line and
        // the rows are refreshed each time the screen comes back.
        new BackgroundTask().execute("hi", null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value that onOptionsItemSelected matches to open the group list.
        MenuItem groups = menu.add(0, 1, 0, getString(R.string.Groups));
        groups.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            case 1:
                showGroupList();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
