/*
 * Shows one class's student groups as cards in a scrolling screen and lets the user make groups at
 * random, add empty ones, rename or delete them, move students in and out, and export them.
 * onCreate reads the launch extras, builds the class key that names the saved lists, then calls
 * loadGroups and refreshGroups. Every later edit changes the shared arrays in place and calls
 * refreshGroups(true). That call works out again which students are in no group, saves, and
 * rebuilds every card. The listener classes in app.dialogs are given this activity and its public
 * fields, so those fields are shared state rather than private details.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.EmptyGroupUiClickListener;
import app.dialogs.GroupAssignListener;
import app.dialogs.GroupHideKeyboardListener;
import app.dialogs.GroupMultiChoiceListener;
import app.dialogs.GroupNameEditListener;
import app.dialogs.GroupPdfExporter;

import java.util.Random;

/**
 * Student groups of one class, made at random or chosen by hand, named, saved as
 * groupStudents{classKey} (" ,name,size,First,Last,ID,…,name,size,…, ") and exported as a PDF
 * picture of the group cards.
 */
public class GroupUI extends AppCompatActivity {

    public int prefsMode = MODE_PRIVATE;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    public float density;
    public int paddingUnit;
    public String deviceType;
    public boolean darkMode, darkBackground;
    public boolean adobeReaderInstalled, pdfViewerInstalled;
    public int currentYear, currentTerm, currentClass, classKey;
    public String[] classNames;
    public int selectedClass;

    /**
     * Sizes of the fixed arrays below. maxGroups also limits addGroup and the highest value of the
     * random-groups picker.
     */
    public int maxStudents = 200;
    public int maxGroups = 30;
    public int studentCount = 0;
    public String[] studentNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    public String[] studentDetails = new String[maxStudents];

    // Members of all groups one after another: group g holds groupSizes[g] members starting
    // after the members of the groups before it; lastIndex is the last member's index. One spare
    // slot lets GroupAssignListener grow the list before it shifts.
    public int groupCount = 0;
    public int lastIndex = -1;
    public String[] groupNames = new String[maxGroups];
    public int[] groupSizes = new int[maxGroups];
    public String[] memberNames = new String[maxStudents + 1];
    public String[] memberIds = new String[maxStudents + 1];
    public String[] memberDetails = new String[maxStudents + 1];

    // Students of the class in no group, offered by "add students"
    public int candidateCount = 0;
    public String[] candidateNames = new String[maxStudents];
    public String[] candidateIds = new String[maxStudents];
    public String[] candidateDetails = new String[maxStudents];

    public RelativeLayout groupLayout;
    public LinearLayout[] groupViews = new LinearLayout[maxGroups];
    public TextView[] groupLabels = new TextView[maxGroups];
    /**
     * Left and top pixel offsets of each card, written by refreshGroups just before cardLayout
     * reads them.
     */
    public int[][] groupPositions = new int[maxGroups][2];

    /**
     * Reads the class roster (name shown, id, and "First,Last,ID") and the saved groups.
     */
    public void loadGroups() {
        // The stored roster has a " " field at each end, with four fields per student between
        // them. The end fields keep String.split from dropping trailing empty fields. The default
        // " , " splits into two fields and so gives no students.
        String[] roster = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        // Example: " ,Ann,Lee,7,x, " splits into 6 fields, and (6 - 2) / 4 = 1 student. The fourth
        // field of each student is not read here.
        studentCount = (roster.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            studentNames[i] = roster[(i * 4) + 1] + " " + roster[(i * 4) + 2];
            studentIds[i] = roster[(i * 4) + 3];
            studentDetails[i] = roster[(i * 4) + 1] + "," + roster[(i * 4) + 2] + "," + roster[(i * 4) + 3];
        }
        // Same framing as the roster: a group is its name, its size, then three fields for each
        // member.
        String[] groups = prefs.getString("groupStudents" + classKey, " , ").split(",");
        groupCount = 0;
        lastIndex = -1;
        int position = 1;
        // Continues while a size field lies before the closing " ". Example: " ,A,1,Ann,Lee,7, "
        // has 7 fields. position 1 reads size 1 and members from fields 3 to 5, then moves to 6,
        // where 7 < 6 fails and the loop stops.
        while (position + 1 < groups.length - 1) {
            groupNames[groupCount] = groups[position];
            // trim lets a count with surrounding spaces still parse.
            groupSizes[groupCount] = Integer.parseInt(groups[position + 1].trim());
            for (int m = 0; m < groupSizes[groupCount]; m++) {
                int field = position + 2 + m * 3;
                lastIndex++;
                memberNames[lastIndex] = groups[field] + " " + groups[field + 1];
                memberIds[lastIndex] = groups[field + 2];
                memberDetails[lastIndex] = groups[field] + "," + groups[field + 1] + "," + groups[field + 2];
            }
            position += 2 + groupSizes[groupCount] * 3;
            groupCount++;
        }
    }

    /**
     * Stages the groups; writes them at once when commit is true.
     */
    public void saveGroups(boolean commit) {
        // Writes the format loadGroups reads. Members are taken in flat order, so memberDetails
        // must already be ordered group by group.
        StringBuilder groups = new StringBuilder(" ,");
        int member = 0;
        for (int g = 0; g < groupCount; g++) {
            groups.append(groupNames[g]).append(",").append(groupSizes[g]).append(",");
            for (int m = 0; m < groupSizes[g]; m++) {
                groups.append(memberDetails[member]).append(",");
                member++;
            }
        }
        // The closing " " keeps the last real field from ending the string with an empty field.
        prefsEditor.putString("groupStudents" + classKey, groups.append(" ").toString());
        // With false the value is only staged on the shared editor and is written by a later
        // commit on it.
        if (commit) {
            prefsEditor.commit();
        }
    }

    /**
     * Sum of the sizes of earlier groups. Example: sizes 3, 2, 4 give group 2 a start of 5. Any
     * change to groupSizes moves the start of every later group.
     */
    public int groupStart(int group) {
        int start = 0;
        for (int g = 0; g < group; g++) {
            start += groupSizes[g];
        }
        return start;
    }

    /**
     * Works out the students in no group, lays the group cards out in rows (each row as tall as
     * its largest group) and, when save is true, saves the groups.
     */
    public void refreshGroups(boolean save) {
        // Matching uses the full "First,Last,ID" string, so two students with the same name but
        // different IDs stay apart. A member matching no roster entry just stays in its group.
        candidateCount = 0;
        for (int i = 0; i < studentCount; i++) {
            boolean grouped = false;
            for (int m = 0; m <= lastIndex; m++) {
                if (memberDetails[m].equals(studentDetails[i])) {
                    grouped = true;
                }
            }
            if (!grouped) {
                candidateNames[candidateCount] = studentNames[i];
                candidateIds[candidateCount] = studentIds[i];
                candidateDetails[candidateCount] = studentDetails[i];
                candidateCount++;
            }
        }
        // Saving comes before the rebuild. Each editing method relies on this call to make its
        // change stick.
        if (save) {
            saveGroups(true);
        }

        groupLayout.removeAllViews();
        // Cards are a fixed 160dp wide with 10dp gaps.
        int cardWidth = (int) (160 * density);
        int margin = (int) (10 * density);
        int layoutWidth = Math.min(getResources().getDisplayMetrics().widthPixels, (int) (1366 * density));
        // Example: density 2 and a screen 1080px wide give (1080 - 20) / (320 + 20) = 3 columns.
        // At least one column is kept on very narrow screens.
        int columns = Math.max(1, (layoutWidth - margin) / (cardWidth + margin));
        int rowTop = margin;
        for (int rowStart = 0; rowStart < groupCount; rowStart += columns) {
            int rowSize = 1;
            for (int g = rowStart; g < Math.min(groupCount, rowStart + columns); g++) {
                rowSize = Math.max(rowSize, groupSizes[g]);
            }
            // 44dp for the name and padding, plus 24dp per line of the row's largest group. A row
            // of empty groups still gets one line. Example: largest size 4 gives 140dp.
            int cardHeight = (int) ((44 + 24 * rowSize) * density);
            for (int g = rowStart; g < Math.min(groupCount, rowStart + columns); g++) {
                // Example: with cardWidth 320 and margin 20, the third card of a row starts at 20
                // + 2 × 340 = 700px.
                groupPositions[g][0] = margin + (g - rowStart) * (cardWidth + margin);
                groupPositions[g][1] = rowTop;
                groupLayout.addView(groupCard(g), cardLayout(g, cardWidth, cardHeight));
            }
            rowTop += cardHeight + margin;
        }
        // Room for the margin GroupPdfExporter keeps around the cards
        groupLayout.setPadding(0, 0, margin, margin);
    }

    /**
     * The RelativeLayout places each card only through these margins.
     */
    public RelativeLayout.LayoutParams cardLayout(int group, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = groupPositions[group][0];
        params.topMargin = groupPositions[group][1];
        return params;
    }

    /**
     * A card with the group's name (tap to rename) and its members (tap to manage the group).
     */
    public LinearLayout groupCard(final int group) {
        // The view and label are stored by group index and rebuilt on every refresh, so older
        // references go stale.
        groupViews[group] = new LinearLayout(this);
        groupViews[group].setOrientation(LinearLayout.VERTICAL);
        groupViews[group].setBackgroundColor(Color.rgb(245, 245, 245));
        groupViews[group].setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        groupLabels[group] = new TextView(this);
        groupLabels[group].setText(groupNames[group]);
        groupLabels[group].setTextSize(18);
        groupLabels[group].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        groupLabels[group].setPadding(0, paddingUnit, 0, paddingUnit);
        groupLabels[group].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameGroup(group);
            }
        });
        groupViews[group].addView(groupLabels[group]);
        // Members come from this group's slice of the flat arrays.
        int start = groupStart(group);
        for (int m = start; m < start + groupSizes[group]; m++) {
            TextView member = new TextView(this);
            member.setText(memberNames[m]);
            member.setTextSize(15);
            member.setTextColor(Color.rgb(30, 30, 30));
            groupViews[group].addView(member);
        }
        // Taps on the label go to renameGroup; taps elsewhere on the card open the member list.
        groupViews[group].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroup(group);
            }
        });
        return groupViews[group];
    }

    /**
     * The group index and the edit box go to the Save listener. The edit box also goes to the
     * Cancel listener.
     */
    public void renameGroup(int group) {
        EditText text = new EditText(this);
        text.setText(groupNames[group]);
        text.setSingleLine(true);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(paddingUnit * 4, paddingUnit * 2, paddingUnit * 4, 0);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(text);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Name))
                .setView(layout)
                .setPositiveButton(getString(R.string.Save), new GroupNameEditListener(this, group, text))
                .setNegativeButton(getString(R.string.Cancel), new GroupHideKeyboardListener(this, text))
                .show();
    }

    /**
     * Lists the group's members (a tap takes one out of the group) with buttons to add students
     * who are in no group and to delete the group.
     */
    public void showGroup(final int position) {
        // start is fixed when the dialog opens. Each tap reopens the dialog through removeMember,
        // so the index is read afresh before the next tap.
        final int start = groupStart(position);
        String[] members = new String[groupSizes[position]];
        System.arraycopy(memberNames, start, members, 0, groupSizes[position]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(groupNames[position])
                .setItems(members, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which counts from 0 within the group; adding start turns it into a flat
                        // index.
                        removeMember(position, start + which);
                    }
                })
                .setNegativeButton(getString(R.string.OK), new EmptyGroupUiClickListener(this))
                .setNeutralButton(getString(R.string.Delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroup(position);
                    }
                });
        // candidateCount comes from the last refresh, so the button appears only when some student
        // is in no group.
        if (candidateCount > 0) {
            builder.setPositiveButton(getString(R.string.AddStudents), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addStudents(position);
                }
            });
        }
        builder.show();
    }

    public void addStudents(int position) {
        boolean[] selected = new boolean[candidateCount];
        String[] names = new String[candidateCount];
        System.arraycopy(candidateNames, 0, names, 0, candidateCount);
        // The same selected array goes to both listeners, so the ticks are visible when OK is
        // pressed. The insertion index is just past the group's last member. Example: sizes 3, 2
        // and adding to group 0 give index 3.
        new AlertDialog.Builder(this)
                .setTitle(groupNames[position])
                .setMultiChoiceItems(names, selected, new GroupMultiChoiceListener(this, selected))
                .setPositiveButton(getString(R.string.OK), new GroupAssignListener(this, selected, position, groupStart(position) + groupSizes[position]))
                .setNegativeButton(getString(R.string.Cancel), new EmptyGroupUiClickListener(this))
                .show();
    }

    public void removeMember(int group, int member) {
        // Shifts every later member left over the removed one. Example: lastIndex 4, removing 1
        // moves entries 2 to 4 into 1 to 3.
        for (int m = member; m < lastIndex; m++) {
            memberNames[m] = memberNames[m + 1];
            memberIds[m] = memberIds[m + 1];
            memberDetails[m] = memberDetails[m + 1];
        }
        lastIndex--;
        groupSizes[group]--;
        // Only this group's size drops, so later groups keep their members while their starts move
        // down by one.
        refreshGroups(true);
        // Reopened so more members can be removed one after another.
        showGroup(group);
    }

    public void deleteGroup(int group) {
        while (groupSizes[group] > 0) {
            // Earlier sizes do not change in this loop, so the start stays the same while the
            // group's first member is removed each time. Its members become students in no group
            // at the next refresh.
            int member = groupStart(group);
            for (int m = member; m < lastIndex; m++) {
                memberNames[m] = memberNames[m + 1];
                memberIds[m] = memberIds[m + 1];
                memberDetails[m] = memberDetails[m + 1];
            }
            lastIndex--;
            groupSizes[group]--;
        }
        // Names and sizes of later groups move up one slot. Their members are already in order in
        // the flat arrays.
        for (int g = group; g < groupCount - 1; g++) {
            groupNames[g] = groupNames[g + 1];
            groupSizes[g] = groupSizes[g + 1];
        }
        groupCount--;
        refreshGroups(true);
    }

    /**
     * The new group goes last with no members and is numbered by the new count. At maxGroups the
     * call does nothing.
     */
    public void addGroup() {
        if (groupCount < maxGroups) {
            groupNames[groupCount] = getString(R.string.Group) + " " + (groupCount + 1);
            groupSizes[groupCount] = 0;
            groupCount++;
            refreshGroups(true);
        }
    }

    /**
     * Replaces the groups with number groups of all the class's students in random order, dealt
     * out in turn so the sizes differ by one at most.
     */
    public void makeRandomGroups(int number) {
        // Fisher–Yates shuffle: each position from the end swaps with a random position at or
        // before it.
        int[] order = new int[studentCount];
        for (int i = 0; i < studentCount; i++) {
            order[i] = i;
        }
        Random random = new Random();
        for (int i = studentCount - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        // All previous groups are dropped. The flat arrays are filled again from index 0.
        groupCount = number;
        lastIndex = -1;
        for (int g = 0; g < number; g++) {
            groupNames[g] = getString(R.string.Group) + " " + (g + 1);
            groupSizes[g] = 0;
            // Deals the shuffled students in turn. Example: 7 students in 3 groups give group 0
            // positions 0, 3 and 6, and groups 1 and 2 two students each. Filling one group at a
            // time keeps the flat order grouped.
            for (int i = g; i < studentCount; i += number) {
                lastIndex++;
                memberNames[lastIndex] = studentNames[order[i]];
                memberIds[lastIndex] = studentIds[order[i]];
                memberDetails[lastIndex] = studentDetails[order[i]];
                groupSizes[g]++;
            }
        }
        refreshGroups(true);
    }

    public void showRandomGroupsDialog() {
        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(1);
        // At least 1 and at most maxGroups or the student count. With no students, OK makes one
        // empty group.
        picker.setMaxValue(Math.max(1, Math.min(maxGroups, studentCount)));
        // Starts at 2, or at 1 when 1 is the maximum.
        picker.setValue(Math.min(2, picker.getMaxValue()));
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.NumberOfGroups))
                .setView(picker)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makeRandomGroups(picker.getValue());
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new EmptyGroupUiClickListener(this))
                .show();
    }

    /**
     * Draws the groups on a white background and hands them to GroupPdfExporter, which puts the
     * dark background back when done.
     */
    public void exportPdf() {
        // With no groups there is nothing to draw.
        if (groupCount == 0) {
            return;
        }
        // The white background is set now. post runs the exporter from the message queue
        // afterwards, with darkMode so it knows which background to restore.
        groupLayout.setBackgroundColor(Color.WHITE);
        darkBackground = false;
        groupLayout.post(new GroupPdfExporter(this, darkMode));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One editor is shared by every save in this screen.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // The launching intent must carry these extras; otherwise getExtras returns null and the
        // next line fails.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        // Example: year 3, term 2, class 5 give 30205. This number ends the names of both the
        // roster and the groups entries.
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        density = getResources().getDisplayMetrics().density;
        paddingUnit = (int) (5 * scale);
        // The class list for year and term, framed by " " fields like the other lists. The copy
        // drops the two end fields.
        String[] classList = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        classNames = new String[classList.length - 2];
        System.arraycopy(classList, 1, classNames, 0, classNames.length);
        selectedClass = currentClass;

        // Chosen before any view is built, so new views pick up the theme.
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
        groupLayout = new RelativeLayout(this);
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            groupLayout.setBackgroundColor(Color.rgb(30, 30, 30));
            darkBackground = true;
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            groupLayout.setBackgroundColor(Color.WHITE);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Stored class names hold "*!" where the shown name has a comma, since commas separate the
        // fields.
        getSupportActionBar().setTitle(getString(R.string.Groups) + ": " + classNames[selectedClass].replace("*!", ","));

        // The light status bar flag needs API 23. Otherwise a black bar is used.
        if (Build.VERSION.SDK_INT >= 23 && !darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.addView(groupLayout, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(toolbar);
        mainLayout.addView(scrollView);

        // Nothing has changed yet, so the first refresh does not save.
        loadGroups();
        refreshGroups(false);
        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1 to 3 are the cases handled in onOptionsItemSelected.
        menu.add(0, 1, 0, getString(R.string.RandomGroups)).setIcon(R.drawable.vector_dice).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 2, 0, getString(R.string.AddGroup)).setIcon(R.drawable.vector_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 3, 0, getString(R.string.ViewPDF)).setIcon(R.drawable.l_action_pdf).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 1:
                showRandomGroupsDialog();
                break;
            case 2:
                addGroup();
                break;
            case 3:
                exportPdf();
                break;
        }
        // The result of the superclass is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }
}
