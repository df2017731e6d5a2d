/*
 * Combines a class's per-term averages into one weighted final grade for each active student, then
 * exports the result as a PDF table or as a shared CSV file. onCreate builds the whole screen in
 * code: a class picker, one row per term with a weight label and a switch, and the two export
 * buttons. updateTermVisibility sets what is shown, based on which terms have a stored roster.
 * Toggling switches spreads weights over the checked terms in termWeights. Each export checks that
 * at least two terms are checked, then calls loadStudents before loadGrades, because loadGrades
 * reads the names, ids and studentCount that loadStudents fills. Rosters and grade scales come
 * from the "UserDB" SharedPreferences, keyed by ids of the form year*10000 + term*100 + period.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import androidx.appcompat.widget.SwitchCompat;

import common.base.app.helpers.CancelInputClickListener;
import app.dialogs.GradeCalculator;
import app.dialogs.GradeInputClickListener;
import common.base.app.helpers.PdfPictureListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The grade, name and weight arrays here are indexed the same way throughout: students by the
 * packed position loadStudents gives them, and terms from 0 to 5.
 */
public class CombineTermGrades extends AppCompatActivity {

    public LinearLayout mainLayout;
    /**
     * pdfButton and csvButton are visible only when at least two terms have rosters;
     * needTwoTermsText is visible otherwise, as set by updateTermVisibility.
     */
    public TextView pdfButton,classButton,csvButton, needTwoTermsText;

    /**
     * Added before the class button only when the user has neither premium nor a subscription;
     * onStart hides it once a subscription is seen.
     */
    public ImageView lockIcon;

    /**
     * Per-term arrays of length 6, indexed by term 0 to 5; weightLabels show termWeights as text
     * such as "50 %".
     */
    public TextView[] weightLabels;
    public TextView[] termLabels;
    /**
     * Display names for the six terms, taken from the "termNames" preference with "*!" turned back
     * into commas, or "Term n" when blank.
     */
    public String[] termNames;
    /**
     * One horizontal row per term, hidden when that term has no roster for the current period.
     */
    public LinearLayout[] termRows;

    /**
     * Display names for periods 0 to periodCount-1, indexed by currentPeriod; also used in the
     * export file names and in the class picker.
     */
    public String[] periodNames;


    public int screenWidth;
    /**
     * currentYear, currentTerm and currentPeriod come from the launching intent; currentPeriod and
     * classId change when another class is picked in showClassList, and studentCount counts only
     * the active students loaded by loadStudents.
     */
    public int screenWidthDp,currentYear, currentTerm, currentPeriod, classId,
            studentCount, visibleClassCount,
            termsWithGrades;
    /**
     * Capacity of the per-student arrays below; loadStudents writes one slot per active student,
     * starting at 0.
     */
    public int maxStudents =200;
    public int prefsMode = Activity.MODE_PRIVATE;
    public int paddingUnit;
    /**
     * Read from the launching intent and used for the theme and for every color choice below.
     */
    public boolean darkMode=false;
    /**
     * Number of period names built in onCreate, so periodNames holds indices 0 to 19.
     */
    public int periodCount = 20;
    /**
     * Weight percent per term; -1 marks an unset weight, which the switch listener assigns to
     * every term before spreading 100 percent over the checked ones.
     */
    public int[] termWeights = new int[6];

    /**
     * Parallel arrays filled by loadStudents; position i describes the same student in each of
     * them.
     */
    public String[] firstNames = new String[maxStudents];
    public String[] lastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    public String[] studentStatuses = new String[maxStudents];

    // per student: one grade for each of the 6 terms, index 6 holds the combined grade
    public double[][] grades = new double[maxStudents][7];
    /**
     * Set by loadGrades from the second field of the class's "gradeScale" preference; when true,
     * each exported percentage is paired with a letter grade.
     */
    public boolean useLetterGrades;

    public SharedPreferences prefs;
    public String deviceType;
    /**
     * Density scale passed in by the caller, used to turn dp sizes into pixels, e.g. 600 dp at
     * scale 2.0 becomes 1200 px.
     */
    public float displayScale;

    /**
     * Switches that select which terms enter the combined grade; their listener recomputes
     * termWeights on every change.
     */
    public SwitchCompat[] termCheckBoxes =new SwitchCompat[6];
    /**
     * Either "." or ","; formatGrade uses the other of the two characters for grouping.
     */
    public String decimalSeparator;
    public boolean dataLoaded = false;
    public boolean listShown = false;
    /**
     * firstNameFirst sets the name order in the PDF; hasPremium and isSubscribed gate the class
     * picker and the PDF watermark.
     */
    public boolean firstNameFirst,hasPremium,isSubscribed;




    /**
     * Fills grades[i][0..5] with each active student's average in every term, and grades[i][6]
     * with the weighted combination of the checked terms. loadStudents must run first. A term
     * score of -1 means the student is not on that term's roster, and that term is left out of the
     * sum.
     */
    public void loadGrades(){
        GradeCalculator calculator = new GradeCalculator();
        String yearAndTermString;
        String scaleString;

        // Default scale string used when the class has no "gradeScale" entry; its second field is
        // "false", which leaves letter grades off.
        yearAndTermString = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";

        Locale current = Locale.getDefault();

        if(current.toString().equals("es_MX")){
            yearAndTermString = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        }else if(current.toString().equals("pt_BR")){
            yearAndTermString = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        }

        // Only field [1] is read: the stored or default scale string is split on commas, and
        // "true" in that field turns letter grades on.
        scaleString = prefs.getString("gradeScale" + classId, yearAndTermString).split(",")[1];
        if(scaleString.equals("true")){
            useLetterGrades = true;
        }else {
            useLetterGrades = false;
        }


        for(int j=0;j<6;j++) {

            if (termCheckBoxes[j].isEnabled()) {
                // Roster key for term j of the same year and period, e.g. currentYear 3, term 2
                // and period 5 give 30000 + 200 + 5 = 30205.
                int termClassId = currentYear*10000 + j*100 + currentPeriod;
                // The default " , " is a roster with no students, so every student gets -1 for
                // that term.
                String studentPrefFilter = prefs.getString("classStudentNames" + termClassId, " , ");
                for (int i = 0; i < studentCount; i++) {
                    // name1 matches the comma-separated roster layout; name2, the same three
                    // fields joined without separators, is the key passed to computeAverage.
                    String name1 = firstNames[i] + "," + lastNames[i] + "," + studentIds[i];
                    String name2 = firstNames[i] + lastNames[i] + studentIds[i];

                    // The roster is searched for "first,last,id" as whole comma-separated fields,
                    // so a student missing from that term's roster gets -1 rather than a zero
                    // average.
                    if (!("," + studentPrefFilter + ",").contains("," + name1 + ",")) {
                        grades[i][j]=-1;
                    } else {
                        // grades dated from January 2016 until 90 days from now
                        grades[i][j] =calculator.computeAverage(this, name2, termClassId, 1451635200000L, (System.currentTimeMillis() + 7776000000L));
                    }

                }
            }
        }
        // Combines the checked terms for each student: each term that has a grade adds grade *
        // weight / 100 to the sum.
        for(int i =0;i<studentCount;i++){
            double gradeSum=0;
            boolean sumByTerms =false;
            for(int n=0;n<6;n++){
                // Unchecked terms and terms marked -1 are skipped, and a skipped term's weight is
                // not passed on to the others, so the sum uses only the weights of the terms
                // present.
                if(termCheckBoxes[n].isChecked()&&grades[i][n]!=-1){
                    // Example: weights 50 and 50 with term averages 90 and 70 give 45 + 35 = 80.
                    gradeSum=gradeSum+((grades[i][n]*(double)termWeights[n])/100);
                    sumByTerms=true;
                }
            }
            // If no checked term had a grade, the combined score is -1, which both exports print
            // as the no-grade text.
            if(sumByTerms){grades[i][6]=gradeSum;}
            else{grades[i][6]=-1;}
        }
    }

    /**
     * Shows a term row only when that term's roster for the current year and period holds at least
     * one student, and counts such terms in termsWithGrades. With fewer than two such terms
     * nothing can be combined, so every row and both export buttons are hidden and
     * needTwoTermsText is shown instead. It changes those views, so it must run after onCreate has
     * built them.
     */
    public void updateTermVisibility(){
        termsWithGrades=0;
        String[]termGradePrefs;
        int tempId;
        for(int n=0;n<6;n++){
            tempId = currentYear*10000 + n*100+currentPeriod;
            termGradePrefs = prefs.getString("classStudentNames" + tempId, " , ").split(",");
            // A roster string is a leading field, then four fields per student, then a trailing
            // field, so (length - 2) / 4 is the student count. For example, " ,F,L,7,active, "
            // splits into 6 parts and gives 1, while the default " , " gives 0.
            if(!(((termGradePrefs.length)-2)/4>0)){
                termRows[n].setVisibility(View.GONE);
            }else{
                termRows[n].setVisibility(View.VISIBLE);
                termsWithGrades++;
            }
        }
        if(termsWithGrades>=2){
            pdfButton.setVisibility(View.VISIBLE);
            csvButton.setVisibility(View.VISIBLE);
            needTwoTermsText.setVisibility(View.GONE);
        }else{
            for(int n=0;n<6;n++){
                termRows[n].setVisibility(View.GONE);
            }
            pdfButton.setVisibility(View.GONE);
            csvButton.setVisibility(View.GONE);
            needTwoTermsText.setVisibility(View.VISIBLE);
        }

    }
    public int checkedTermCount;
    /**
     * Stores in checkedTermCount how many term switches are on; both export handlers call this
     * first and require at least two.
     */
    public void countCheckedTerms(){
        checkedTermCount =0;
        for(int i =0;i<6;i++){
            if(termCheckBoxes[i].isChecked()){
                checkedTermCount++;
            }
        }
    }

    /**
     * Formats a percentage with at most one decimal, rounding half up, using the separator from
     * preferences and the other character for grouping. With ".", 87.25 becomes "87.3", 90.0
     * becomes "90" and 1234.5 becomes "1,234.5"; with ",", they become "87,3", "90" and "1.234,5".
     */
    public String formatGrade(Double d){
        String formattedString;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if(decimalSeparator.equals(".")) {

            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }else{
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        DecimalFormat formatter = new DecimalFormat("###,###.###", symbols);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(1);

        formattedString = formatter.format(d);
        return formattedString;
    }
    /**
     * Rebuilds the student arrays from the roster of classId. It keeps only records whose status
     * field is "active" and packs them from index 0, so studentCount ends up as the number of
     * active students, and inactive students never reach loadGrades or the exports.
     */
    public void loadStudents() {
        String[] dataPrefs = prefs.getString("classStudentNames" + classId, " , ").split(",");
        // Uses the same layout as updateTermVisibility: four fields per student between a leading
        // field and a trailing field.
        int numberOfStudents=(dataPrefs.length-2)/4;
        studentCount=0;

        for(int n=0;n<numberOfStudents; n++){
            // Record n occupies fields 4n+1 to 4n+4: first name, last name, id and status.
            if(dataPrefs[(n*4)+4].equals("active")){
                firstNames[studentCount]=dataPrefs[(n*4)+1];
                lastNames[studentCount]=dataPrefs[(n*4)+2];
                studentIds[studentCount]=dataPrefs[(n*4)+3];
                studentStatuses[studentCount]=dataPrefs[(n*4)+4];
                studentCount++;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subscription flags come from the application object; onStart refreshes isSubscribed
        // later.
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isSubscribed = globalVar.isSubscribed;
        hasPremium = globalVar.hasPremium;

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable-item background once, and reuses it as the touch
        // feedback of every clickable text view below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Every preference read in this activity goes to the "UserDB" file.
        prefs = getSharedPreferences("UserDB", prefsMode);
        SharedPreferences.Editor editor = prefs.edit();

        Intent intent = getIntent();
        // The caller must pass these extras; when there are none, getExtras returns null and the
        // next line throws.
        Bundle extras = intent.getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentPeriod = extras.getInt("currentPeriod");
        // classId selects the roster that loadStudents reads; showClassList rebuilds it as
        // year*10000 + term*100 + period.
        classId = extras.getInt("classIdInt");
        displayScale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        darkMode = extras.getBoolean("darkMode");
        if(darkMode){
            setTheme(R.style.AppThemeDark);
        }else{
            setTheme(R.style.AppTheme);
        }

        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());

        // The "dseparator" preference overrides the locale's decimal separator, which is used as
        // the default.
        decimalSeparator = prefs.getString("dseparator",otherSymbols.getDecimalSeparator()+"");


        // Base padding of 5 dp converted to pixels; the paddings below are multiples of it.
        paddingUnit = (int)(5*displayScale);

        visibleClassCount = prefs.getInt("visibleClasses", 10);
        firstNameFirst = prefs.getBoolean("firstNameFirst", true);


        // tablets may rotate, phones stay in portrait
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // The width in dp decides between the narrow layout and the wide layout further down.
        screenWidthDp = (int) (screenWidth/displayScale);




        LinearLayout mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lLayout = new LinearLayout(this);
        lLayout.setOrientation(LinearLayout.VERTICAL);

        mainLayout = new LinearLayout(CombineTermGrades.this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(1);
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColor2));
        }

        Toolbar mActionBar = new Toolbar(this);
        // The code-built toolbar becomes the action bar, so the items from onCreateOptionsMenu
        // appear on it.
        setSupportActionBar(mActionBar);

        Drawable upArrow;
        // The back arrow is tinted to match the toolbar's text color in each theme.
        upArrow = getDrawable(R.drawable.vector_arrow_back);

        if(darkMode){
            mActionBar.setBackgroundColor(Color.BLACK);
            mActionBar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }else{
            mActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            mActionBar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        mainLayout.addView(mActionBar);

        // From API 23, the light-status-bar flag gives dark icons on the light bar; in dark mode
        // the current flags are written back unchanged.
        if(android.os.Build.VERSION.SDK_INT >=23){
            if(!darkMode){
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColor2));
            }else{
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor( Color.BLACK);
            }
        }else{
            if(darkMode){
                getWindow().setStatusBarColor( Color.BLACK);
            }else{
                // Below API 23 the light-status-bar flag is not available, so light mode uses a
                // mid-grey bar.
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }





        LinearLayout mainContentLayout = new LinearLayout(this);
        mainContentLayout.setOrientation(LinearLayout.VERTICAL);
        mainContentLayout.setGravity(1);
        mainContentLayout.setPadding(paddingUnit*3,paddingUnit,paddingUnit*3,paddingUnit);

        // On screens wider than 700 dp, the content is fixed at 600 dp and the class button takes
        // a quarter of the screen; otherwise it takes half. Example: 1080 px at scale 2.5 is 432
        // dp, so the button is 540 px wide.
        int mainLayoutWidth = (int)(600 * displayScale);
        int columnWidth = screenWidth/2;
        if(!(screenWidthDp>700)){
        }else{
            columnWidth=screenWidth/4;
            mainContentLayout.setLayoutParams(new LinearLayout.LayoutParams(mainLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        LinearLayout classLayout = new LinearLayout(this);
        classLayout.setOrientation(LinearLayout.HORIZONTAL);
        classLayout.setGravity(Gravity.CENTER_VERTICAL);

        lockIcon = new ImageView(CombineTermGrades.this);
        lockIcon.setImageResource(R.drawable.vector_lock_closed);

        if(darkMode) {
            lockIcon.setColorFilter(ContextCompat.getColor(CombineTermGrades.this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        }else{
            lockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }


        classButton = new TextView(CombineTermGrades.this);
        classButton.setTextSize(19);
        classButton.setWidth(columnWidth);
        if(darkMode) {
            classButton.setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColorDark));
        }else{
            classButton.setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColor));
        }

        classButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit,paddingUnit);
        classButton.setClickable(true);
        classButton.setBackgroundResource(outValue.resourceId);

        classButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching classes is locked: without premium or a subscription, a tap only shows
                // an alert.
                if(!hasPremium&&!isSubscribed) {
                    showAlert(getString(R.string.Alert),getString(R.string.CombineTermSubscriptionMessage));
                }else{
                    showClassList(classButton);
                }
            }
        });

        // The lock icon is added only when the feature is locked at creation time; onStart can
        // hide it later.
        if(!hasPremium&&!isSubscribed)classLayout.addView(lockIcon);
        classLayout.addView(classButton);

        final TextView labelText = new TextView(this);
        labelText.setText(getString(R.string.Weighting));
        labelText.setTextSize(18);
        if(darkMode) {
            labelText.setTextColor(Color.rgb(230,230,230));
        }else{
            labelText.setTextColor(Color.rgb(30,30,30));
        }

        labelText.setGravity(Gravity.END);

        LinearLayout labelLayout = new LinearLayout(CombineTermGrades.this);
        labelLayout.setOrientation(LinearLayout.VERTICAL);
        labelLayout.setPadding(paddingUnit*2,paddingUnit,paddingUnit*2,paddingUnit);
        labelLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        int rightSideWidth = (int)(200*displayScale);

        LinearLayout rightLabelLayout  = new LinearLayout(CombineTermGrades.this);
        rightLabelLayout.setLayoutParams(new LinearLayout.LayoutParams(rightSideWidth,LinearLayout.LayoutParams.MATCH_PARENT));

        rightLabelLayout.setGravity(Gravity.END);
        rightLabelLayout.addView(labelText);

        labelLayout.addView(rightLabelLayout);

        int termGradeWidth = (int)(50*displayScale);
        int termNameWidth = (int)(160*displayScale);

        termNames=new String[6];

        // Term names are stored as one comma-separated string with a leading field. The trailing "
        // " field keeps String.split from dropping the empty names before it, so indices 1 to 6
        // exist for the default.
        String[] termNamesString = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");

        for (int f = 0; f <6 ; f++) {
            // A blank name falls back to "Term n", with n counted from 1.
            if(termNamesString[f+1].equals("")){
                termNames[f] = getString(R.string.Term) + " " + (f+1);
            }else {
                // Commas inside a name are stored as "*!" because commas separate the fields; they
                // are restored here.
                termNames[f] = termNamesString[f+1].replace("*!", ",");
            }
        }



        weightLabels = new TextView[6];
        termLabels = new TextView[6];
        termRows = new LinearLayout[6];


        for(int n=0;n<6;n++){
            // Final copy of the loop index, used inside the listeners created in this pass.
            final int termIndex = n;
            termRows[n]=new LinearLayout(this);
            termRows[n].setOrientation(LinearLayout.HORIZONTAL);
            termRows[n].setPadding(paddingUnit*2,0,paddingUnit*2,paddingUnit);
            termRows[n].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            termLabels[n] = new TextView(this);
            termLabels[n].setText(""+termNames[n]);
            termLabels[n].setTextSize(18);
            termLabels[n].setPadding(paddingUnit*2,paddingUnit,paddingUnit*2,0);
            termLabels[n].setWidth(termNameWidth);

            if(darkMode) {
                termLabels[n].setTextColor(Color.rgb(230,230,230));
            }else{
                termLabels[n].setTextColor(Color.rgb(30,30,30));
            }

             // Tapping this label opens a dialog for a custom weight; the switch listener clears
             // or rewrites its text.
             weightLabels[n] = new TextView(this);
            weightLabels[n].setWidth(termGradeWidth);
            if(darkMode) {
                weightLabels[n].setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColorDark));
            }else{
                weightLabels[n].setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColor));
            }

            weightLabels[n].setText("");
            weightLabels[n].setTextSize(18);
            weightLabels[n].setInputType(InputType.TYPE_CLASS_NUMBER);
            weightLabels[n].setClickable(true);
            weightLabels[n].setBackgroundResource(outValue.resourceId);
            weightLabels[n].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A weight can be edited only while its term is checked.
                    if (termCheckBoxes[termIndex].isChecked()) {
                        final int n = termIndex;
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CombineTermGrades.this);
                        alertDialogBuilder.setMessage(termNames[n] + " " + getString(R.string.Weighting));

                        LinearLayout dialogLayout = new LinearLayout(CombineTermGrades.this);
                        dialogLayout.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout gradeLayout = new LinearLayout(CombineTermGrades.this);
                        gradeLayout.setOrientation(LinearLayout.HORIZONTAL);
                        gradeLayout.setGravity(Gravity.CENTER);
                        final EditText editText = new EditText(CombineTermGrades.this);
                        editText.setWidth((int)(80*displayScale));
                        editText.setHint("%");
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        gradeLayout.addView(editText);
                        dialogLayout.addView(gradeLayout);

                        InputMethodManager imm = (InputMethodManager) CombineTermGrades.this.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        // Forces the soft keyboard open for the number field; the dismiss listener
                        // hides it again.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                        alertDialogBuilder.setView(dialogLayout);
                        // Saving is handled by GradeInputClickListener, which gets the term index
                        // and the field; cancelling is handled by CancelInputClickListener.
                        alertDialogBuilder.setPositiveButton(getString(R.string.Save),new GradeInputClickListener(CombineTermGrades.this,n,editText));
                        alertDialogBuilder.setNegativeButton(getString(R.string.Cancel), new CancelInputClickListener(CombineTermGrades.this,editText));
                        alertDialogBuilder.setOnDismissListener(dialogInterface -> imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));
                        alertDialogBuilder.show();

                        // The field is focused after the dialog is shown, so typing goes straight
                        // into it.
                        editText.requestFocus();

                    }
                }
            });

            termCheckBoxes[n] = new SwitchCompat(this);
            termCheckBoxes[n].setPadding(paddingUnit*6,paddingUnit,paddingUnit*2,paddingUnit);
            // Any change resets every weight to -1 and then spreads 100 percent evenly over the
            // checked terms, so a custom weight entered earlier is replaced whenever a switch
            // changes.
            termCheckBoxes[n].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int numberChecked = 0;

                    for(int n=0;n<6;n++){
                        termWeights[n]=-1;
                        if(termCheckBoxes[n].isChecked()){
                            numberChecked++;
                        }
                    }
                    // With zero or one term checked, no weight is shown and all weights stay -1;
                    // both exports refuse to run in that state.
                    if(numberChecked==0||numberChecked==1){
                        for(int n=0;n<6;n++){
                            weightLabels[n].setText("");
                        }
                    }
                    //equalizing weights
                    if(numberChecked==2){
                        // Two checked terms get 50 percent each.
                        for(int n=0;n<6;n++){
                            if(termCheckBoxes[n].isChecked()){
                                termWeights[n]=50;
                                weightLabels[n].setText(termWeights[n]+" %");
                            }else {
                                weightLabels[n].setText("");
                            }
                        }
                    }else if(numberChecked==3){
                        // 100 does not divide evenly by three, so the checked terms get 33, 33 and
                        // 34 in term order, which sums to 100.
                        int[] equalizedWeights={33,33,34};
                        int q=0;
                        for(int n=0;n<6;n++){
                            if(termCheckBoxes[n].isChecked()){
                                termWeights[n]=equalizedWeights[q];
                                weightLabels[n].setText(termWeights[n]+" %");
                                q++;
                            }else {
                                weightLabels[n].setText("");
                            }
                        }
                    }else if(numberChecked==4){
                        // Four checked terms get 25 percent each.
                        for(int n=0;n<6;n++){
                            if(termCheckBoxes[n].isChecked()){
                                termWeights[n]=25;
                                weightLabels[n].setText(termWeights[n]+" %");
                            }else {
                                weightLabels[n].setText("");
                            }
                        }
                    }else if(numberChecked==5){
                        for(int n=0;n<6;n++){
                            if(termCheckBoxes[n].isChecked()){
                                termWeights[n]=20;
                                weightLabels[n].setText(termWeights[n]+" %");
                            }else {
                                weightLabels[n].setText("");
                            }
                        }
                    }else if(numberChecked==6){
                        // Six terms get 16, 16, 17, 17, 17 and 17, which also sums to 100; the
                        // first two checked terms receive the smaller share.
                        int[] equalizedWeights={16,16,17,17,17,17};
                        int q=0;
                        for(int n=0;n<6;n++){
                            if(termCheckBoxes[n].isChecked()){
                                termWeights[n]=equalizedWeights[q];
                                weightLabels[n].setText(termWeights[n]+" %");
                                q++;
                            }else {
                                weightLabels[n].setText("");
                            }
                        }
                    }
                }
            });

            // Each row shows the term name, then the weight label, then the switch.
            termRows[n].addView(termLabels[n]);
            termRows[n].addView(weightLabels[n]);
            termRows[n].addView(termCheckBoxes[n]);
            labelLayout.addView(termRows[n]);
        }

        ScrollView studentScroll = new ScrollView(this);
        studentScroll.setScrollbarFadingEnabled(false);
        studentScroll.setHorizontalFadingEdgeEnabled(false);

        pdfButton = new TextView(this);
        pdfButton.setText(getString(R.string.ViewPDF));
        pdfButton.setTextSize(22);
        pdfButton.setGravity(Gravity.CENTER);
        pdfButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit*2,paddingUnit*2);


        if(darkMode) {
            pdfButton.setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColorDark));
        }else{
            pdfButton.setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColor));
        }

        pdfButton.setClickable(true);
        pdfButton.setBackgroundResource(outValue.resourceId);
        pdfButton.setOnClickListener(new View.OnClickListener() {
            // Kept in the listener so the path built on a click is the file handed to
            // PdfPictureListener.
            File pdfFile;
            @Override
            public void onClick(View v) {

                countCheckedTerms();
                if (checkedTermCount >= 2) {

                    // Builds the target path in the app's external files directory, replacing
                    // characters not allowed in file names with "-"; e.g. "Math 1/2" gives "Math
                    // 1-2_Final_Combined_Grades.pdf".
                    String dest = getExternalFilesDir(null) + "/PDF/" + periodNames[currentPeriod].replaceAll("[\\\\/?:\"*><|]", "-") + "_Final_Combined_Grades.pdf";
                    pdfFile = new File(dest);
                    // Any existing file with the same name is removed before the new one is
                    // written.
                    if (pdfFile.exists()) {
                        pdfFile.delete();
                    }

                    GradeCalculator calculator = new GradeCalculator();
                    // Data is reloaded on every click so the export matches the current switches,
                    // weights and rosters; loadStudents must come before loadGrades.
                    loadStudents();
                    loadGrades();
                    final StringBuilder partialHTMLtext = new StringBuilder();

                    // Title line: the period name followed by the localized final-grades label.
                    partialHTMLtext.append(new StringBuilder().append("<body style='margin:30;'>").append(periodNames[currentPeriod]).append(" ").append(getString(R.string.FinalGrades)).append(" <BR><BR>").toString());

                    // Styles for the rounded header cells and for the watermark text.
                    partialHTMLtext.append("<html><head>" +
                            "<style>"+
                            "\nth.straight {color: #FFFFFF;}" +
                            "\nth.roundRight {border-radius: 0 10px 0 0;\n" +
                            "    color: #FFFFFF}" +
                            "\nth.roundLR {border-radius: 10px 10px 0 0;\n" +
                            "    color: #FFFFFF}"+
                            "\nth.roundLeft {border-radius: 10px 0 0 0;\n" +
                            "color: #FFFFFF}" +
                            "\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}" +
                            "\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}" +
                            "\n.watermark {\n" +
                            "    position: absolute;\n" +
                            "    color: #929292;\n" +
                            "    opacity: 0.25;\n" +
                            "    font-size: 130;\n" +
                            "    width: 100%;\n" +
                            "    top: 10%;    \n" +
                            "    text-align: center;\n" +
                            "    z-index: 0;\n" +
                            "}" +

                            "</style>\n\n" +
                            "</head>");

                    // Without premium or a subscription, a large faded watermark text is laid over
                    // the table.
                    if (!hasPremium && !isSubscribed) {
                        partialHTMLtext.append(new StringBuilder().append("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>").toString());
                    }

                    partialHTMLtext.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");

                    partialHTMLtext.append("<TR>");
                    // Header row: a blank corner cell, the final-grade column, then one column per
                    // checked term with its weight.
                    partialHTMLtext.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</TD>");
                    partialHTMLtext.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>" + getString(R.string.FinalGrade) + "</B></TD>");

                    // Finds the highest-index checked term, so that only its header cell gets the
                    // rounded right corner.
                    int lastChecked = 0;
                    for (int n = 0; n < 6; n++) {
                        if (termCheckBoxes[n].isChecked()) {
                            lastChecked = n;
                        }
                    }
                    for (int n = 0; n < 6; n++) {
                        if (termCheckBoxes[n].isChecked()) {
                            if (n == lastChecked) {
                                // The header text is the term name with its weight, e.g. "Term 2
                                // (50%)".
                                partialHTMLtext.append(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>").append("<FONT SIZE=3>").append("&nbsp").append(termNames[n]).append("&nbsp(").append(termWeights[n]).append("%)&nbsp</B></TD>").toString());
                            } else {
                                partialHTMLtext.append(new StringBuilder().append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=3>").append("&nbsp").append(termNames[n]).append("&nbsp(").append(termWeights[n]).append("%)&nbsp</B></TD>").toString());
                            }
                        }
                    }
                    partialHTMLtext.append("</TR>");

                    // One row per active student: name, combined grade, then each checked term in
                    // term order, so the columns line up with the header.
                    for (int l = 0; l < studentCount; l++) {

                        partialHTMLtext.append("<TR>");
                        // The name order follows the firstNameFirst preference: "First Last" or
                        // "Last, First".
                        if (firstNameFirst) {
                            partialHTMLtext.append(new StringBuilder().append("<TD ").append("BGCOLOR=\"#EBEBEB\"").append("><B>").append("<FONT SIZE=3>").append(firstNames[l]).append("&nbsp").append(lastNames[l]).append("</B></TD>").toString());
                        } else {
                            partialHTMLtext.append(new StringBuilder().append("<TD ").append("BGCOLOR=\"#EBEBEB\"").append("><B>").append("<FONT SIZE=3>").append(lastNames[l]).append(",&nbsp").append(firstNames[l]).append("</B></TD>").toString());
                        }

                        // -1 means no checked term had a grade, so the localized no-grade text is
                        // shown instead.
                        if (grades[l][6] == -1) {
                            partialHTMLtext.append(new StringBuilder().append("<TD ").append("BGCOLOR=\"#EBEBEB\"").append(">").append("<FONT SIZE=3>").append("&nbsp&nbsp").append(getString(R.string.NoGradeText)).append("&nbsp&nbsp</TD>").toString());
                        } else {
                            if (useLetterGrades) {
                                // In letter-grade mode, the letter from the class's scale comes
                                // first, with the percentage in parentheses.
                                String letterGrade = calculator.letterGrade(CombineTermGrades.this, grades[l][6], classId);
                                partialHTMLtext.append(new StringBuilder().append("<TD ").append("BGCOLOR=\"#EBEBEB\"").append(">").append("<FONT SIZE=3>").append("&nbsp&nbsp").append(letterGrade).append("  (").append(formatGrade(grades[l][6])).append("%)&nbsp&nbsp</TD>").toString());
                            } else {
                                partialHTMLtext.append(new StringBuilder().append("<TD ").append("BGCOLOR=\"#EBEBEB\"").append(">").append("<FONT SIZE=3>").append("&nbsp&nbsp").append(formatGrade(grades[l][6])).append("%&nbsp&nbsp</TD>").toString());
                            }
                        }
                        for (int n = 0; n < 6; n++) {
                            if (termCheckBoxes[n].isChecked()) {
                                // Here -1 means the student is not on that term's roster.
                                if (grades[l][n] == -1) {
                                    partialHTMLtext.append(new StringBuilder().append("<TD ").append("BGCOLOR=\"#EBEBEB\"").append(">").append("<FONT SIZE=3>").append("&nbsp&nbsp").append(getString(R.string.NoGradeText)).append("&nbsp&nbsp</TD>").toString());
                                } else {
                                    if (useLetterGrades) {
                                        String letterGrade = calculator.letterGrade(CombineTermGrades.this, grades[l][n], classId);
                                        partialHTMLtext.append(new StringBuilder().append("<TD ").append("BGCOLOR=\"#EBEBEB\"").append(">").append("<FONT SIZE=3>").append("&nbsp&nbsp").append(letterGrade).append("  (").append(formatGrade(grades[l][n])).append("%)&nbsp&nbsp</TD>").toString());
                                    } else {
                                        partialHTMLtext.append(new StringBuilder().append("<TD ").append("BGCOLOR=\"#EBEBEB\"").append(">").append("<FONT SIZE=3>").append("&nbsp&nbsp").append(formatGrade(grades[l][n])).append("%&nbsp&nbsp</TD>").toString());
                                    }
                                }
                            }
                        }
                        partialHTMLtext.append("</TR>");
                    }

                    partialHTMLtext.append("</TABLE>");

                    WebView webView = new WebView(CombineTermGrades.this);

                    final String htmlText=partialHTMLtext.toString();

                    // The WebView is created here and not added to any layout, so it is given a
                    // fixed 1000 x 1400 layout for the page to render into.
                    webView.layout(0, 0, 1000, 1400);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
                    // PdfPictureListener receives the activity, the WebView and the target file,
                    // and is called back as the loaded page is drawn.
                    webView.setPictureListener(new PdfPictureListener(CombineTermGrades.this, webView, pdfFile));
                } else {
                    // Reached when fewer than two terms are checked.
                    showAlert(getString(R.string.Alert), getString(R.string.AtLeast2TermsSelected));
                }
            }
        });

        csvButton = new TextView(this);
        csvButton.setText(getString(R.string.ExportCSV));
        csvButton.setTextSize(22);
        csvButton.setGravity(Gravity.CENTER);
        csvButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit*2,paddingUnit*2);
        if(darkMode) {
            csvButton.setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColorDark));
        }else{
            csvButton.setTextColor(ContextCompat.getColor(CombineTermGrades.this, R.color.ToolBarColor));
        }

        csvButton.setClickable(true);
        csvButton.setBackgroundResource(outValue.resourceId);
        csvButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                countCheckedTerms();
                if(checkedTermCount>=2) {
                    GradeCalculator calculator = new GradeCalculator();
                    loadStudents();
                    loadGrades();
                    // Header line: the period title, then last name, first name and the combined
                    // percentage; letter-grade mode adds a final-grade column.
                    String itemsString = periodNames[currentPeriod] + " Final Grades" + "\n" +
                            getString(R.string.importStudentLastName) + "," + getString(R.string.importStudentFirstName) + ",";
                    if (useLetterGrades) {
                        itemsString = itemsString + getString(R.string.Percent) + "," + getString(R.string.FinalGrade);
                    } else {
                        itemsString = itemsString + getString(R.string.Percent);
                    }
                    for (int n = 0; n < 6; n++) {
                        if (termCheckBoxes[n].isChecked()) {

                            // Each checked term adds a "Term n" column; with letter grades, a
                            // blank column follows it for the letter, matching the two values per
                            // term in the rows.
                            itemsString = itemsString + "," + getString(R.string.Term) + " " + (n + 1);
                            if(useLetterGrades){itemsString = itemsString + ", ";}
                        }
                    }
                    itemsString = itemsString + "\n";
                    for (int l = 0; l < studentCount; l++) {
                        // Rows follow the header order: last name, first name, combined grade,
                        // then each checked term.
                        itemsString = itemsString + lastNames[l] + "," + firstNames[l];
                        // A missing grade fills as many columns as a present one: the no-grade
                        // text, plus a blank letter column in letter-grade mode.
                        if (grades[l][6] == -1) {
                            itemsString = itemsString + "," + getString(R.string.NoGradeText);
                            if (useLetterGrades) {
                                itemsString = itemsString + ", ";
                            }
                        } else {
                            if (useLetterGrades) {
                                String letterGrade = calculator.letterGrade(CombineTermGrades.this, grades[l][6], classId);
                                // Values are quoted because formatGrade can output a comma as the
                                // decimal or grouping separator; with "," set, 85.5 becomes
                                // "85,5%", which unquoted would split into two columns.
                                itemsString = itemsString + ",\"" + formatGrade(grades[l][6]) + "%\",\"" + letterGrade + "\"";

                            } else {
                                itemsString = itemsString + ",\"" + formatGrade(grades[l][6]) + "%\"";

                            }
                        }
                        for (int n = 0; n < 6; n++) {
                            if (termCheckBoxes[n].isChecked()) {
                                if (grades[l][n] == -1) {
                                    itemsString = itemsString + "," + getString(R.string.NoGradeText);
                                    if (useLetterGrades) {
                                        itemsString = itemsString + ", ";
                                    }
                                } else {
                                    if (useLetterGrades) {
                                        String letterGrade = calculator.letterGrade(CombineTermGrades.this, grades[l][n], classId);
                                        itemsString = itemsString + ",\"" + formatGrade(grades[l][n]) + "%\",\"" + letterGrade + "\"";

                                    } else {
                                        itemsString = itemsString + ",\"" + formatGrade(grades[l][n]) + "%\"";

                                    }
                                }
                            }
                        }
                        // A newline ends the student's row.
                        itemsString = itemsString + "\n";

                    }
                    // As in the PDF path, characters that are not allowed in file names are
                    // replaced with "-".
                    File endfile = new File(getExternalFilesDir(null) + "/CSVExport/" + periodNames[currentPeriod].replaceAll("[\\\\/?:\"*><|]", "-") + "_FinalGrades.csv");
                    // Creates the CSVExport directory if needed; FileWriter replaces any existing
                    // file of the same name.
                    endfile.getParentFile().mkdirs();


                    try {
                        // If the write fails, the error message is shown and the handler returns
                        // before anything is shared.
                        BufferedWriter out = new BufferedWriter(new FileWriter(endfile));
                        out.write(itemsString);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showAlert(getString(R.string.Alert), e.getLocalizedMessage());
                        return;
                    }

                    // The file is shared through the FileProvider registered under the package
                    // name plus ".provider"; FLAG_GRANT_READ_URI_PERMISSION lets the receiving app
                    // read it.
                    Uri pdfURI = FileProvider.getUriForFile(CombineTermGrades.this,getApplicationContext().getPackageName() + ".provider", endfile);
                    // ACTION_SEND with type text/plain lets the user pick any app that accepts the
                    // attached file.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, periodNames[currentPeriod] + " " + getString(R.string.FinalGradesCSVFile));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.HereAreFinalGradesCSV) + " " + periodNames[currentPeriod]);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, pdfURI);
                    emailIntent.setType("text/plain");
                    emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(emailIntent);
                }else{
                    showAlert(getString(R.string.Alert), getString(R.string.AtLeast2TermsSelected));
                }

            }
        });

        // Rounded grey background for the message shown when fewer than two terms have rosters.
        GradientDrawable textBackground = new GradientDrawable();
        textBackground.setCornerRadius(20);
        textBackground.setColor(Color.rgb(120, 120, 120));

        needTwoTermsText = new TextView(this);
        needTwoTermsText.setText(getString(R.string.CombineGradesNeed2Terms));
        needTwoTermsText.setTextColor(Color.rgb(230, 230, 230));
        needTwoTermsText.setBackground(textBackground);
        needTwoTermsText.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit * 3, paddingUnit * 2);
        needTwoTermsText.setTextSize(18);
        // Starts hidden; updateTermVisibility decides whether it is shown.
        needTwoTermsText.setVisibility(View.GONE);



        mainContentLayout.addView(classLayout);
        mainContentLayout.addView(labelLayout);
        mainContentLayout.addView(pdfButton);
        mainContentLayout.addView(csvButton);
        mainContentLayout.addView(needTwoTermsText);
        mainLayout.addView(mainContentLayout);



        // Built before the class button's text is set and before any click can reach showClassList
        // or the exports, all of which index this array.
        periodNames = new String[periodCount];

        // Period names are stored per year and term; e.g. currentYear 3 and term 2 give the key
        // "cn302".
        int tempVal = currentYear * 100 + currentTerm;

        // The default holds twenty empty names between the leading and trailing fields.
        String[] periodTabNamesString = prefs.getString("cn" + tempVal, " ,,,,,,,,,,,,,,,,,,,,,").split(",");

        for (int f = 0; f < periodCount; f++) {
            // A stored string may hold fewer names than periodCount; missing entries and blank
            // entries both become "Period n".
            if(periodTabNamesString.length>f+1){
                if (periodTabNamesString[f + 1].equals("")) {
                    periodNames[f] = getString(R.string.Period) + " " + (f + 1);
                } else {
                    periodNames[f] = periodTabNamesString[f + 1].replace("*!", ",");
                }
            }else{
                periodNames[f] = getString(R.string.Period) + " " + (f + 1);
            }


        }



        // Must run after the term rows, both buttons and the message exist, because it changes
        // their visibility.
        updateTermVisibility();

        classButton.setText(periodNames[currentPeriod]);

        // The whole screen is built in code and attached only here.
        setContentView(mainLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_combine_terms, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.HelpVideo:
                // The help item opens the tutorial video in an external viewer.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=3-wJ5koBnrQ"));
                startActivity(intent);
                break;
            // The toolbar's back arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The plain Help item of the shared menu is hidden; only the video help stays, tinted like
        // the toolbar text.
        MenuItem item = menu.findItem(R.id.Help);
        item.setVisible(false);
        MenuItem item2 = menu.findItem(R.id.HelpVideo);
        if(darkMode){
            item2.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }else {
            item2.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return true;
    }
    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the subscription flag each time the screen becomes visible, so a subscription
        // made elsewhere unlocks the class picker on return; hasPremium is not refreshed here.
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isSubscribed = globalVar.isSubscribed;
        if (isSubscribed) {
            lockIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a message dialog with a single Dismiss button; its handler does nothing, so tapping it
     * only closes the dialog.
     */
    public void showAlert(String title, String text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(text)
                .setTitle(title)
                .setCancelable(true);
        // Add the buttons
        alertDialogBuilder.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }



    /**
     * Lists the first visibleClassCount period names with item ids equal to their period index, so
     * the chosen id is used directly as currentPeriod.
     */
    public void showClassList(View anchor){

        PopupMenu popupMenu = new PopupMenu(CombineTermGrades.this, anchor);

        for(int i=0;i<visibleClassCount;i++) {
            popupMenu.getMenu().add(0, i, 0, periodNames[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                classButton.setText(periodNames[item.getItemId()]);
                currentPeriod = item.getItemId();

                // Rebuilt in the same year*10000 + term*100 + period form, so loadStudents reads
                // the newly chosen class's roster.
                classId = (currentYear*10000 + currentTerm*100 + currentPeriod);
                updateTermVisibility();

                //reset all checked terms when new class is selected

                for(int n = 0; n <6;n++ ) {
                    // Weights and switches are cleared for the new class; setChecked(false) fires
                    // the switch listener only for switches that were on, so this explicit reset
                    // also covers the case where none were.
                    termWeights[n]=-1;
                    weightLabels[n].setText("");
                    termCheckBoxes[n].setChecked(false);
                }

                return true;
            }
        });
        popupMenu.show();
    }

}
