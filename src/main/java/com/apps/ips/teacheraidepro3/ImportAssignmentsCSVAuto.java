/*
 * Shows a rubric passed in the launching intent as a read-only table, and walks the user through
 * choosing a class (step 1) and then a category and a save target (step 2). onCreate does all the
 * work in order: it reads preferences and extras, picks the theme, and builds the toolbar and the
 * nested scroll views. It then parses the rubric text into four column arrays and fills one
 * TableRow of TextViews per rubric row. The class, category and save choices go through dialogs
 * whose listeners receive this activity. The activity's public fields (selectedClass,
 * selectedClassIndex, categoryView, saveRow and so on) are the state those listeners can reach.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import app.dialogs.AutoImportChoiceListener;
import app.dialogs.ImportAssignmentsAutoNoOpListener;
import app.dialogs.ImportAssignmentsCategoryListener;
import app.dialogs.ImportAssignmentsConfirmListener;
import app.dialogs.ObservableHorizontalScrollView;
import app.dialogs.SelectionCallback;

public class ImportAssignmentsCSVAuto extends AppCompatActivity {

    /**
     * All preferences are read from the private "UserDB" store opened in onCreate; the editor is
     * kept so code holding this activity can write back to the same store.
     */
    public SharedPreferences prefs; public SharedPreferences.Editor prefsEditor; public int prefsMode = Activity.MODE_PRIVATE;
    public float displayScale; public String rubricText;
    public int currentYear; public int currentMarkingPeriod;
    public boolean darkMode;

    /**
     * Fixed capacities for the parsed rubric and the cell grid; rowCapacity equals maxRows, so the
     * row arrays below are 400 long.
     */
    public int maxRows=400;
    public int maxColumns=200;
    public int rowCapacity=maxRows;
    /**
     * Each array holds one comma field of every rubric row: firstColumn gets field 1, secondColumn
     * field 2, and so on; field 0 of each row is never stored.
     */
    public String [] firstColumn = new String[maxRows];
    public String [] secondColumn = new String[maxRows];
    public String [] thirdColumn = new String[maxRows];
    public String [] fourthColumn = new String[maxRows];

    public int [] rowValues = new int[maxRows];
    public String maxPoints;
    public TextView titleView; public TextView pointsView; public TextView categoryView;
    public LinearLayout selectRow; public TextView selectClassButton; public TextView instructionText;
    public int selectedClassIndex; public String selectedClass;
    public LinearLayout saveRow; public TextView saveButton;

    public String selectedCategoryName = ""; public int padding; public boolean categoriesEnabled;

    public int rosterCount;
    public String[] rosterFirstNames = new String[400];
    public String[] rosterLastNames = new String[400];
    public String[] rosterIds = new String[400];
    public boolean[] rowMatched = new boolean[maxRows];

    /**
     * Back simply closes the screen; nothing selected here is saved on the way out.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * cellScale is the extra size multiplier (1.5, set in onCreate) applied on top of displayScale
     * to the corner and cell dimensions.
     */
    public String titleLine; public double cellScale;
    public TextView cornerView; public TextView headerCell;
    public TableLayout leftTable; public TableLayout dataTable; public LinearLayout topRow;
    /**
     * The header and data scrollers are linked by callbacks in onCreate so horizontal scrolling in
     * either one moves the other.
     */
    public ObservableHorizontalScrollView headerScroll = null;
    public ObservableHorizontalScrollView dataScroll = null;
    public TableRow[] leftRows = new TableRow[rowCapacity];
    public TableRow[] dataRows = new TableRow[rowCapacity];
    /**
     * Indexed [row][column]; onCreate only fills columns 0 to 3 of the first rowCount rows.
     */
    public TextView[][] cellViews = new TextView[maxRows][maxColumns];
    public int rowCount; public int screenWidth; public int screenHeight; public String screenSize;

    /**
     * Sets the header strip to the width of the first data cell plus 4 pixels, which matches the
     * 2-pixel left and right margins given to each cell. It does nothing when there are no rubric
     * rows.
     */
    public void alignHeaderWidth() {
        if (cellViews[0][0] != null) {
            int headerWidth = cellViews[0][0].getWidth() + 4;
            headerCell.setWidth(headerWidth);
        }
    }

    /**
     * A view's width is 0 until the first layout pass, so the header is aligned again here once
     * the window is shown and cells have real sizes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        alignHeaderWidth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        cellScale = 1.5;
        Bundle extras = getIntent().getExtras();
        // displayScale defaults to 2 when absent and drives every pixel size below; for example,
        // padding becomes 5 × 2 = 10 pixels.
        displayScale = extras.getFloat("scale",2f);
        rubricText = extras.getString("rubricData","");

        currentYear = prefs.getInt("currentYear", 0);
        currentMarkingPeriod = prefs.getInt("currentMP", 0);
        darkMode = prefs.getBoolean("darkMode", false);
        padding = (int) (5f*displayScale);

        // The theme is chosen before any view is created so the views built afterwards pick it up.
        if (darkMode) {
            this.setTheme(R.style.AppThemeDark);
        } else {
            this.setTheme(R.style.AppTheme);
        }

        // In the default case only a toast is shown and screenSize stays null; the size check
        // below then treats it as a tablet.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSize = "ltablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSize = "mtablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSize = "stablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSize = "phone";
                break;
            default:
                Toast.makeText(this, "Screen size is neither xlarger, large, normal or small", Toast.LENGTH_LONG).show();
                break;
        }

        String cloudChoice = prefs.getString("cloudService", "none");

        // Locks the screen to the orientation it had at launch; the sensor variants still allow a
        // 180° flip. For example, a 1080×1920 display stays in portrait.
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        if (screenWidth < screenHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Both tables are black, and the cells on top are white or dark grey with small margins,
        // so the black shows through as grid lines.
        leftTable = new TableLayout(this); leftTable.setBackgroundColor(Color.BLACK);
        dataTable = new TableLayout(this); dataTable.setBackgroundColor(Color.BLACK);

        //Create root layout
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        if (darkMode) {
            layout.setBackgroundColor(Color.rgb(15,15,15));
        } else {
            layout.setBackgroundColor(Color.rgb(233,233,233));
        }
        final Toolbar tb = new Toolbar(this);
        setSupportActionBar(tb);
        Drawable d = this.getResources().getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            tb.setBackgroundColor(Color.BLACK);
            tb.setTitleTextColor(Color.WHITE);
        } else {
            d.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            tb.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            tb.setTitleTextColor(Color.DKGRAY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(d);
        getSupportActionBar().setTitle(getString(R.string.TitleRubricScorerImport));

        // On API 23 and later, light mode sets the light-status-bar flag so the icons are drawn
        // dark on the light bar; the dark branch writes the existing flags back unchanged.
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
        } else {
            if (darkMode) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.rgb(180,180,180));
            }
        }
        layout.addView(tb);

        topRow = new LinearLayout(this);
        topRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout dataRow = new LinearLayout(this);
        dataRow.setOrientation(LinearLayout.HORIZONTAL);

        // Nesting: the vertical leftScrollView holds leftTable beside dataScroll, and dataScroll
        // holds dataTable. Scrolling vertically therefore moves both tables together, while
        // scrolling horizontally moves only the data.
        LinearLayout verticalPartOfDataRow = new LinearLayout(this);
        verticalPartOfDataRow.setOrientation(LinearLayout.VERTICAL);

        LinearLayout studentDataRows = new LinearLayout(this);
        studentDataRows.setOrientation(LinearLayout.HORIZONTAL);

        ScrollView leftScrollView = new ScrollView(this);
        leftScrollView.setScrollbarFadingEnabled(false);
        leftScrollView.setHorizontalFadingEdgeEnabled(false);

        headerScroll = new ObservableHorizontalScrollView(this);
        headerScroll.setScrollbarFadingEnabled(false);
        dataScroll = new ObservableHorizontalScrollView(this);
        dataScroll.setScrollbarFadingEnabled(false);

        // Each scroller copies its position to the other. View.scrollTo reports a change only when
        // the position really differs, so the echo from the mirrored view stops after one round.
        SelectionCallback headerScrollView = new SelectionCallback() {
            @Override
            public void onSelected(ObservableHorizontalScrollView view,int l, int t, int oldl, int oldt) {
                dataScroll.scrollTo(l,t);
            }
        };
        headerScroll.setScrollViewListener(headerScrollView);

        SelectionCallback dataScrollView = new SelectionCallback() {
            @Override
            public void onSelected(ObservableHorizontalScrollView view,int l, int t, int oldl, int oldt) {
                headerScroll.scrollTo(l,t);
            }
        };
        dataScroll.setScrollViewListener(dataScrollView);

        // Adding 0.5 before truncating rounds to the nearest pixel; at scale 2, 30 × 2 × 1.5 + 0.5
        // = 90.5 gives 90.
        int cornerWidth = (int) (30f*displayScale*cellScale + 0.5);
        int cornerHeight = (int) (30f*displayScale*cellScale + 0.5);

        cornerView = new TextView(this);
        cornerView.setWidth(cornerWidth);
        cornerView.setHeight(cornerHeight);
        cornerView.setBackgroundColor(Color.rgb(233, 233, 233));
        headerCell = new TextView(this);
        headerCell.setHeight(cornerHeight);
        headerCell.setBackgroundColor(Color.rgb(233, 233, 233));

        int panelPadding = (int) (4f*displayScale);

        dataScroll.addView(dataTable);

        verticalPartOfDataRow.addView(dataScroll);

        studentDataRows.addView(leftTable);
        studentDataRows.addView(verticalPartOfDataRow);

        leftScrollView.addView(studentDataRows);
        // This local shadows the field of the same name with the same value (5 × displayScale).
        // instructionText uses the field via this.padding, and the rows and buttons below use the
        // local.
        int padding = (int) (5f * displayScale);

        instructionText = new TextView(this);
        instructionText.setText(getString(R.string.ImportAssignmentSelectClassText));
        instructionText.setPadding(this.padding,this.padding,this.padding,this.padding);
        if ("phone".equals(screenSize) || "stablet".equals(screenSize)) {
            instructionText.setTextSize(15);
        } else {
            instructionText.setTextSize(16);
        }

        if (darkMode) {
            instructionText.setTextColor(Color.rgb(235,235,235));
        } else {
            instructionText.setTextColor(Color.rgb(30,30,30));
        }

        selectRow = new LinearLayout(this);
        selectRow.setOrientation(LinearLayout.HORIZONTAL);
        selectRow.setPadding(padding,padding,padding,padding);
        selectClassButton = new TextView(this);

        selectClassButton.setTextSize(15);
        selectClassButton.setTextColor(Color.WHITE);
        selectClassButton.setTypeface(null,Typeface.BOLD);
        selectClassButton.setText((new StringBuilder()).append(" ").append(getString(R.string.SelectClass).toUpperCase()).toString());
        selectClassButton.setPadding(padding,padding,padding,padding);
        if (darkMode) {
            selectClassButton.setBackgroundColor(Color.rgb(150,150,150));
            selectClassButton.setTextColor(Color.WHITE);
        } else {
            selectClassButton.setBackgroundColor(Color.rgb(150,150,150));
            selectClassButton.setTextColor(Color.WHITE);
        }

        // Class names are stored as one comma list under "cn" + (year × 100 + period); year 3,
        // period 2 gives "cn302". Entry 0 is skipped, and entries 1 to 20 map to periods 1 to 20.
        // A blank or missing entry falls back to "Period n", and "*!" is turned back into the
        // comma it stands for.
        selectClassButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] selection = new String[20];
                String[] namedClasses = prefs.getString("cn" + (currentYear*100+currentMarkingPeriod),
                        " ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, ").split(",");
                for (int i = 0; i < 20; i++) {
                    if (namedClasses.length > i+1) {
                        if (namedClasses[i + 1].equals("")) {
                            selection[i] = getString(R.string.Period) + " " + (i + 1);
                        } else {
                            selection[i] = namedClasses[i + 1].replace("*!", ",");
                        }
                    } else {
                        selection[i] = getString(R.string.Period) + " " + (i + 1);
                    }
                }
                // Only the first visibleClasses names (default 10) are offered, so a tapped item's
                // position is its period number minus one.
                int athenaeVisiblePeriods = prefs.getInt("visibleClasses",10);
                String[] visibleSelection = new String[athenaeVisiblePeriods];
                for (int j = 0; j < athenaeVisiblePeriods; j++) {
                    visibleSelection[j] = selection[j];
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ImportAssignmentsCSVAuto.this);
                builder.setTitle(getString(R.string.ImportAssignmentSelectClassText));
                builder.setItems(visibleSelection, new ImportAssignmentsCategoryListener(ImportAssignmentsCSVAuto.this,visibleSelection));
                builder.show();
            }
        });

        TextView selectRowStep = new TextView(this);
        selectRowStep.setText(getString(R.string.Step) + " 1: ");
        if (darkMode) {
            selectRowStep.setTextColor(Color.rgb(235,235,235));
        } else {
            selectRowStep.setTextColor(Color.rgb(30,30,30));
        }

        selectRowStep.setTextSize(15);
        selectRow.addView(selectRowStep);

        selectRow.addView(selectClassButton);

        saveRow = new LinearLayout(this);
        saveRow.setOrientation(LinearLayout.HORIZONTAL);
        saveRow.setPadding(padding,padding,padding,padding);
        saveButton = new TextView(this);

        saveButton.setTextSize(15);
        saveButton.setTextColor(Color.WHITE);
        saveButton.setTypeface(null, Typeface.BOLD);
        saveButton.setText((new StringBuilder()).append(" ").append(getString(R.string.SaveTo).toUpperCase()).toString());
        saveButton.setPadding(padding,padding,padding,padding);
        saveButton.setBackgroundColor(Color.rgb(150,150,150));
        // The confirm dialog's title uses selectedClass as it stands when tapped. The Import and
        // Cancel actions are handled entirely by the two listener objects, which get this
        // activity.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImportAssignmentsCSVAuto.this);
                builder.setTitle(getString(R.string.ImportAssignmentAlertTitle) + " " + selectedClass)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.Import), new ImportAssignmentsConfirmListener(ImportAssignmentsCSVAuto.this))
                        .setNegativeButton(getString(R.string.Cancel), new ImportAssignmentsAutoNoOpListener(ImportAssignmentsCSVAuto.this));
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        TextView saveRowStep = new TextView(this);
        saveRowStep.setText(getString(R.string.Step) + " 2: ");
        saveRowStep.setTextSize(15);
        if (darkMode) {
            saveRowStep.setTextColor(Color.rgb(235,235,235));
        } else {
            saveRowStep.setTextColor(Color.rgb(30,30,30));
        }
        saveRow.addView(saveRowStep);
        saveRow.addView(saveButton);
        // Step 2 starts hidden, and onCreate never shows it; it stays GONE until other code
        // holding this activity changes its visibility.
        saveRow.setVisibility(View.GONE);

        titleView = new TextView(this);
        titleView.setTextSize(17); titleView.setPadding(this.padding,this.padding,this.padding,0);
        pointsView = new TextView(this);
        pointsView.setTextSize(17); pointsView.setPadding(this.padding,0,this.padding,this.padding);
        categoryView = new TextView(this);
        categoryView.setTextSize(17);
        categoryView.setPadding(this.padding,0,this.padding,this.padding);
        categoryView.setTextColor(ContextCompat.getColor(this,R.color.UAColor));
        categoryView.setText(getString(R.string.SelectCategory));
        // The category picker also starts hidden, and onCreate never shows it.
        categoryView.setVisibility(View.GONE);
        categoryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Category data is keyed by year*10000 + period*100 + selectedClassIndex; for
                // example, year 3, period 2, class 5 give "w30205". Names sit at odd indices 1,
                // 3, 5 and so on, and the loop stops two entries short of the end.
                final String[] infoString = prefs.getString("w" + (currentYear*10000+currentMarkingPeriod*100+selectedClassIndex), " , ").split(",");
                // Two passes are used because the result array must be sized before it is filled.
                // The first pass counts usable names, skipping blanks and the NotSet text; the
                // second copies them. For example, " ,Tests,40,Quizzes,20, " splits into 6
                // entries, so (6 − 2) / 2 = 2 names are read: "Tests" at index 1 and "Quizzes" at
                // index 3.
                int counter = 0;
                for (int i = 0; i < (infoString.length - 2) / 2; i++) {
                    if (!infoString[(i+1)*2-1].equals("") && !infoString[(i+1)*2-1].equals(getString(R.string.NotSet))) {
                        counter++;
                    }
                }
                String[] availableCategories = new String[counter];
                counter = 0;
                for (int i = 0; i < (infoString.length - 2) / 2; i++) {
                    if (!infoString[(i+1)*2-1].equals("") && !infoString[(i+1)*2-1].equals(getString(R.string.NotSet))) {
                        availableCategories[counter] = infoString[(i+1)*2-1];
                        counter++;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ImportAssignmentsCSVAuto.this);
                builder.setTitle(getString(R.string.SelectCategory));
                builder.setItems(availableCategories, new AutoImportChoiceListener(ImportAssignmentsCSVAuto.this,availableCategories));
                builder.show();
            }
        });
        if (darkMode) {
            titleView.setTextColor(Color.rgb(235,235,235));
            pointsView.setTextColor(Color.rgb(235,235,235));
        } else {
            titleView.setTextColor(Color.rgb(30,30,30));
            pointsView.setTextColor(Color.rgb(30,30,30));
        }
        final LinearLayout leftView = new LinearLayout(this);
        leftView.setOrientation(LinearLayout.VERTICAL);
        // In landscape the controls panel takes one third of the screen width; on a
        // 1920-pixel-wide screen that is 640 pixels, and the table panel gets the rest.
        LinearLayout.LayoutParams leftViewGLP = new LinearLayout.LayoutParams((screenWidth) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftView.setLayoutParams(leftViewGLP);
        leftView.setPadding(panelPadding,panelPadding,panelPadding,panelPadding);
        LinearLayout rightView = new LinearLayout(this);
        rightView.setOrientation(LinearLayout.VERTICAL);
        rightView.setPadding(panelPadding,panelPadding,panelPadding,panelPadding);
        LinearLayout contentRow = new LinearLayout(this);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.addView(leftView);
        contentRow.addView(rightView);
        // Portrait stacks the controls above the table in the root layout. Landscape places them
        // side by side through contentRow.
        if (screenWidth < screenHeight) {
            layout.addView(instructionText);
            layout.addView(selectRow);
            layout.addView(saveRow);
            layout.addView(titleView);
            layout.addView(pointsView);
            layout.addView(categoryView);
            layout.addView(leftScrollView);
        } else {
            leftView.addView(instructionText);
            leftView.addView(selectRow);
            leftView.addView(saveRow);
            leftView.addView(titleView);
            leftView.addView(pointsView);
            leftView.addView(categoryView);

            rightView.addView(leftScrollView);

            layout.addView(contentRow);
        }

        setContentView(layout);

        // The first line is the title and the second the maximum points. The third line is never
        // read, and table rows start at the fourth line, so a rubric of 5 lines gives rowCount 2.
        // Each row needs at least five comma fields, because fields 1 to 4 are read.
        String[] rowsOfRubric = rubricText.split("\n");
        titleLine = rowsOfRubric[0]; maxPoints = rowsOfRubric[1];
        rowCount = rowsOfRubric.length-3;

        for (int i = 0; i < rowCount; i++) {
            String[] splitRowOfRubric = rowsOfRubric[i+3].split(",");
            firstColumn[i] = splitRowOfRubric[1]; secondColumn[i] = splitRowOfRubric[2]; thirdColumn[i] = splitRowOfRubric[3];
            fourthColumn[i] = splitRowOfRubric[4];
        }

        // Cells are at least 80 × scale × 1.5 pixels wide, rounded; at scale 2 that is 240.5,
        // truncated to 240.
        int minCellWidth = (int) (80f*displayScale*cellScale + 0.5);
        int cellTextPadding = (int) (4f*displayScale);

        // Creates one data row and one left row per rubric row, plus four styled cells each; the
        // cells get their text later when the table is assembled.
        for (int i = 0; i < rowCount; i++) {
            dataRows[i] = new TableRow(this);
            leftRows[i] = new TableRow(this);
            for (int j = 0; j < 4; j++) {
                cellViews[i][j] = new TextView(this);
                if (darkMode) {
                    cellViews[i][j].setTextColor(Color.rgb(235,235,235));
                    cellViews[i][j].setBackgroundColor(Color.rgb(60,60,60));
                } else {
                    cellViews[i][j].setTextColor(Color.BLACK);
                    cellViews[i][j].setBackgroundColor(Color.WHITE);
                }
                cellViews[i][j].setMinWidth(minCellWidth);
                cellViews[i][j].setTextSize(15);
                cellViews[i][j].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                cellViews[i][j].setPadding(cellTextPadding,cellTextPadding,cellTextPadding,cellTextPadding);
            }
        }

        // One params object is shared by every cell, giving 2-pixel horizontal and 1-pixel
        // vertical margins between cells.
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.setMargins(2, 1, 2, 1);

        // The tables and rows are emptied before anything is added, so every view ends up with
        // only one parent during the additions below.
        leftTable.removeAllViews(); dataTable.removeAllViews(); topRow.removeAllViews();
        for (int i = 0; i < rowCount; i++) {
            leftRows[i].removeAllViews();
        }

        for (int i = 0; i < rowCount; i++) {
            dataRows[i].removeAllViews();
        }

        // The left table receives one row per rubric row, but no cells are added to these rows
        // here.
        for (int i = 0; i < rowCount; i++) {
            leftTable.addView(leftRows[i], new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Only the title has its "*!" markers turned back into commas; the column texts are shown
        // exactly as split.
        titleView.setText(titleLine.replace("*!", ","));
        pointsView.setText(maxPoints + " " + getString(R.string.Points));

        for (int i = 0; i < rowCount; i++) {
            cellViews[i][0].setText(firstColumn[i]);
            cellViews[i][1].setText(secondColumn[i]);
            cellViews[i][2].setText(thirdColumn[i]);
            cellViews[i][3].setText(fourthColumn[i]);

            dataRows[i].addView(cellViews[i][0], params);
            dataRows[i].addView(cellViews[i][1], params);
            dataRows[i].addView(cellViews[i][2], params);
            dataRows[i].addView(cellViews[i][3], params);

            dataTable.addView(dataRows[i], new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Runs before any layout pass, when the first cell's width is still 0;
        // onWindowFocusChanged repeats it once real widths are known.
        alignHeaderWidth();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * The toolbar's up arrow closes the screen like Back does; the item is still passed to the
     * superclass afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing extra is saved, so after a recreation the screen is rebuilt from the intent extras
     * and the selections made earlier are not restored.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
