package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.ManageStudentListNoOpListener;
import app.dialogs.ManageStudentListOpenStoreListener;
import app.helpers.Helpers;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import h.a.a.c_2;
import java.util.Arrays;
import java.util.Locale;

/**
 * Builds the whole student-list screen in code: an all-students column on the left, the selected
 * class's roster on the right, a seek bar for the number of visible classes, and an add button
 * that opens import options over a dim panel.
 */
public class ManageStudentList extends AppCompatActivity implements c_2 {
    public static final String[] SCOPES_DRIVE = {"https://www.googleapis.com/auth/drive"};
    public int selectedIndex;
    public TextView allCountView;
    public String classStudentNames;
    public TextView classCountView;
    public TextView classSelectorText;
    public FloatingActionButton addButton;
    public FloatingActionButton importSheetsButton;
    public FloatingActionButton importClassroomButton;
    public Animation miniFab1OpenAnim;
    public Animation miniFab1CloseAnim;
    public Animation miniFab2OpenAnim;
    public Animation miniFab2CloseAnim;
    public String market;
    public GoogleAccountCredential driveCredential;
    public LinearLayout allStudentsContainer;
    public LinearLayout classListLayout;
    public EditText searchField;
    public LinearLayout rootLayout;
    public int paddingUnit;
    public TypedValue selectableBackground;
    public float density;
    public TextView statusView;
    public TextView emptyView;
    public SeekBar seekBar;
    public TextView newStudentLabel;
    public TextView importClassroomLabel;
    public int labelTextSize;
    public TextView importSheetsLabel;
    public LinearLayout addStudentRow;
    public LinearLayout importClassroomRow;
    public LinearLayout importSheetsRow;
    public LinearLayout bottomPanel;
    public int studentCount;
    public LinearLayout importSheetsContainer;
    public int classStudentCount;
    public LinearLayout dimPanel;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String yearName;
    public int visibleClassCount;
    public String deviceType;
    public int screenWidth;
    public int screenHeight;
    public GoogleAccountCredential classroomCredential;
    public int screenWidthDp;
    public int currentYear;
    public int currentTerm;
    public int loadIndex;
    public int currentClass;
    public int courseCount;
    public int maxStudents = 2000;
    public int maxStudents2 = 200;
    public boolean darkMode = false;
    public int prefsMode = 0;
    /**
     * Sized to match maxStudents (2000); the name arrays are indexed together, so a first name and
     * last name at the same index belong to one student.
     */
    public String[] studentLastNames = new String[2000];
    public String[] studentFirstNames = new String[2000];
    /**
     * Sized to match maxStudents2 (200), the number of row views kept for one class roster.
     */
    public TextView[] studentRows = new TextView[200];
    public boolean editing = false;
    /**
     * Holds Classroom course IDs; loadIndex selects the entry the roster import reads, and index 0
     * is filled directly when the class is already linked.
     */
    public String[] courseIds = new String[100];
    /**
     * Indexed by currentClass; an empty string means this class has not yet been linked to a
     * Classroom course.
     */
    public String[] classIds;
    public boolean visibleClassesChanged;
    public String[] termNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefsMode is 0, which is Context.MODE_PRIVATE, so "UserDB" stays private to this app.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        //Load background button color
        selectableBackground = new TypedValue();
        // Resolving with resolveRefs=true makes resourceId usable directly as a background, giving
        // the standard touch ripple on the clickable views below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        miniFab1OpenAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.mini_fab1_open);
        miniFab1CloseAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.mini_fab1_close);
        miniFab2OpenAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.mini_fab2_open);
        miniFab2CloseAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.mini_fab2_close);

        //Google credentials
        classroomCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES_CLASSROOM))
                .setBackOff(new ExponentialBackOff());
        driveCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES_DRIVE))
                .setBackOff(new ExponentialBackOff());

        // The extras must be present: getExtras() is dereferenced without a check, and deviceType
        // and market are later compared with equals(), so launching without them fails here or on
        // first use.
        Bundle bundle = getIntent().getExtras();
        currentYear = bundle.getInt("currentYear",0);
        currentTerm = bundle.getInt("currentTerm",0);
        deviceType = bundle.getString("deviceType");
        yearName = bundle.getString("yearName");
        market = bundle.getString("market");
        darkMode = bundle.getBoolean("darkMode",darkMode);
        // The selected class comes from preferences, not from the intent, so it persists across
        // launches; it must be a valid index into classIds and the class data.
        currentClass = (prefs.getInt("currentPeriod",0));
        visibleClassCount = (prefs.getInt("visibleClasses",10));
        // Only the two tablet device types may rotate; every other value, including any unknown
        // one, is locked to portrait.
        if((!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //locks phone to portrait
        }
        // The theme is chosen before any view is created below, so every view built afterwards
        // picks up the dark or light styling.
        if(darkMode) setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);


        density = (getResources().getDisplayMetrics().density);
        // One padding unit is 5 dp in pixels; for example, a density of 2.0 gives 10 px, and
        // paddingUnit*16 is then 160 px.
        paddingUnit = (int) (density * 5);
        // termNames must be filled before the class column is built, because
        // termNames[currentTerm] is read there.
        loadTermNames();
        prefs.getInt("visibleClasses",10);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Screen width in dp drives the breakpoints below; for example, 1080 px at density 3.0
        // gives 360 dp, which is in the narrowest band.
        screenWidthDp = (int) (screenWidth/density);

        FrameLayout rootLayoutContainer = new FrameLayout(this);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode) {
            rootLayout.setBackgroundColor(Color.BLACK);
        }
        else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        }
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setGravity(1);
        containerLayout.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit);
        containerLayout.setClipToPadding(false);

        LinearLayout topRowContainer = new LinearLayout(this);
        topRowContainer.setOrientation(LinearLayout.VERTICAL);
        topRowContainer.setGravity(Gravity.CENTER);

        //Create manage Google Classroom row
        LinearLayout manageClassroomRow = new LinearLayout(this);
        manageClassroomRow.setGravity(Gravity.CENTER_VERTICAL);
        manageClassroomRow.setOrientation(LinearLayout.HORIZONTAL);
        manageClassroomRow.setLayoutParams(new LinearLayout.LayoutParams((int) (density * 250), ViewGroup.LayoutParams.WRAP_CONTENT));

        manageClassroomRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online and signed in opens Classroom management; online without a chosen account
                // goes to Classroom settings first; offline only shows a toast.
                if(isOnline(com.apps.ips.teacheraidepro3.ManageStudentList.this)) {
                    if(!(classroomCredential.getSelectedAccountName() == null)){

                        Intent newClassroomActivity = new Intent(com.apps.ips.teacheraidepro3.ManageStudentList.this, ManageClassroom.class);
                        newClassroomActivity.putExtra("scale", density);
                        newClassroomActivity.putExtra("deviceType", deviceType);
                        newClassroomActivity.putExtra("darkMode",darkMode);
                        newClassroomActivity.putExtra("currentYear", currentYear);
                        newClassroomActivity.putExtra("currentTerm", currentTerm);
                        newClassroomActivity.putExtra("currentClass", currentClass);
                        startActivity(newClassroomActivity);

                    }
                    else {
                        Intent newSettingsClassroom = new Intent(com.apps.ips.teacheraidepro3.ManageStudentList.this, SettingsGoogleClassroom.class);
                        newSettingsClassroom.putExtra("scale", density);
                        newSettingsClassroom.putExtra("deviceType", deviceType);
                        newSettingsClassroom.putExtra("darkMode",darkMode);
                        startActivity(newSettingsClassroom);
                    }
                }
                else {
                    showToast(com.apps.ips.teacheraidepro3.ManageStudentList.this, "No network connection available.");
                }
            }
        });

        ImageView importIcon = new ImageView(this);
        importIcon.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        importIcon.setImageDrawable(getDrawable(R.drawable.icon_classroom));

        TextView importLabel = new TextView(this);
        importLabel.setText(getString(R.string.ManageGoogleClassroom));
        importLabel.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        importLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if(darkMode) {
            importLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColorDark));
        }
        else {
            importLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        }
        manageClassroomRow.addView(importIcon);
        manageClassroomRow.addView(importLabel);

        topRowContainer.addView(manageClassroomRow);

        // Side margins shrink as a share of the width on smaller screens: one tenth below 450 dp,
        // one fifth below 700 dp, one quarter above.
        int margin;
        if(screenWidthDp < 450) {
            margin = screenWidth/10;
            labelTextSize = 14;
        }
        else if(screenWidthDp < 700) {
            margin = screenWidth/5;
            labelTextSize = 16;
        }
        else {
            margin = screenWidth/4;
            labelTextSize = 16;
        }

        LinearLayout modifyClassesRow = new LinearLayout(this);
        modifyClassesRow.setOrientation(LinearLayout.HORIZONTAL);
        modifyClassesRow.setPadding(margin,paddingUnit,margin,paddingUnit*3);
        modifyClassesRow.setGravity(Gravity.CENTER);

        statusView = new TextView(this);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if(darkMode){
            statusView.setTextColor(Color.WHITE);
        }
        else {
            statusView.setTextColor(Color.rgb(30,30,30));
        }
        statusView.setText(visibleClassCount + " " + getString(R.string.VisibleClasses));

        LinearLayout seekContainer = new LinearLayout(this);
        seekContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(this);
        // The progress range 0..19 maps to 1..20 visible classes, so the stored count is offset by
        // one both here and in the listener.
        seekBar.setMax(19);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        seekBar.setMinimumWidth(300);
        seekBar.setProgress(visibleClassCount-1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                visibleClassCount = progress+1;
                statusView.setText(visibleClassCount + " " + getString(R.string.VisibleClasses));
                // This only marks the count as changed; nothing in this method writes it back to
                // preferences.
                visibleClassesChanged = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        modifyClassesRow.addView(statusView);
        seekContainer.addView(seekBar);
        modifyClassesRow.addView(seekContainer);

        // Each column takes half the width below 450 dp, two fifths below 900 dp, and a quarter
        // above, so two columns together fill at most the full width.
        int searchSize;
        if(screenWidthDp < 450) {
            searchSize = screenWidth/2;
        }
        else if(screenWidthDp < 900) {
            searchSize = screenWidth*2/5;
        }
        else {
            searchSize = screenWidth/4;
        }
        //search UI
        LinearLayout searchContainer = new LinearLayout(this);
        searchContainer.setOrientation(LinearLayout.HORIZONTAL);
        searchContainer.setGravity(Gravity.CENTER);
        searchContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if(darkMode) searchContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
        else searchContainer.getBackground().setColorFilter(Color.rgb(245, 245, 245), PorterDuff.Mode.MULTIPLY);
        searchContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //search icon
        ImageView searchIcon = new ImageView(this);
        searchIcon.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        searchIcon.setImageDrawable(getDrawable(R.drawable.vector_search));
        searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        if(darkMode) {
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else {
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        //clear search field button
        ImageView clearSearchField = new ImageView(this);
        clearSearchField.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        clearSearchField.setImageDrawable(getDrawable(R.drawable.vector_cancel));
        if(darkMode) {
            clearSearchField.setColorFilter(Color.rgb(180,180,180), PorterDuff.Mode.MULTIPLY);
        }
        else {
            clearSearchField.setColorFilter(Color.rgb(80,80,80), PorterDuff.Mode.MULTIPLY);
        }
        clearSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });

        searchField = new EditText(this);
        searchField.setBackgroundResource(android.R.color.transparent);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchField.setHint(getString(R.string.SearchStudents));
        // Leaves room for the search icon and the clear button; if searchSize is small enough, the
        // subtraction can give a zero or negative width.
        searchField.setWidth(searchSize - paddingUnit*16); //space for search icon
        searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit, using a lower-cased query in the device locale;
                // the clear button is shown only while there is text, so an empty field hides it.
                filterStudents(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                if(s.length() > 0) clearSearchField.setVisibility(View.VISIBLE);
                else clearSearchField.setVisibility(View.INVISIBLE);
            }
        });
        searchContainer.addView(searchIcon);
        searchContainer.addView(searchField);
        searchContainer.addView(clearSearchField);
        // The clear button starts hidden because the field starts empty and afterTextChanged has
        // not run yet.
        clearSearchField.setVisibility(View.INVISIBLE);

        LinearLayout alignmentContainer = new LinearLayout(this);
        alignmentContainer.setOrientation(LinearLayout.HORIZONTAL);
        alignmentContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        alignmentContainer.setPadding(paddingUnit,paddingUnit*2,0,paddingUnit*2);
        alignmentContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        alignmentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if(darkMode) alignmentContainer.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
        alignmentContainer.setElevation(5);

        int allStudentsWidth;
        if(screenWidthDp < 450) {
            allStudentsWidth = screenWidth/2;
        }
        else if(screenWidthDp < 900) {
            allStudentsWidth = screenWidth*2/5;
        }
        else {
            allStudentsWidth = screenWidth/4;
        }

        /////////////////////////////ALL STUDENTS column, left side/////////////////
        //set up LinearLayout for all students
        LinearLayout allStudentsMainContainer = new LinearLayout(this);
        allStudentsMainContainer.setOrientation(LinearLayout.VERTICAL);
        Helpers.setLayoutSize(allStudentsWidth,ViewGroup.LayoutParams.MATCH_PARENT,allStudentsMainContainer);
        allStudentsMainContainer.setPadding(0,0, paddingUnit, 0);

        int fabHeight = (int) (density * 50);

        //header
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView allStudentsTitle = new TextView(this);
        allStudentsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        allStudentsTitle.setGravity(Gravity.CENTER_VERTICAL);
        allStudentsTitle.setSingleLine(false);
        allStudentsTitle.setMaxLines(2);
        allStudentsTitle.setPadding(paddingUnit*2, paddingUnit, paddingUnit, paddingUnit);
        allStudentsTitle.setHeight(fabHeight);
        // Nine padding units are held back from the column width to leave room for the more button
        // beside the title.
        allStudentsTitle.setWidth(allStudentsWidth-paddingUnit*9);
        allStudentsTitle.setText(String.format(getResources().getString(R.string.YearMasterTitle), yearName));
        if(darkMode) {
            allStudentsTitle.setTextColor(Color.WHITE);
        }
        else {
            allStudentsTitle.setTextColor(Color.rgb(60,60,60));
        }
        ImageView masterMoreButton = new ImageView(this);
        masterMoreButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        masterMoreButton.setClickable(true);
        masterMoreButton.setBackgroundResource(selectableBackground.resourceId); //sets on touch background
        masterMoreButton.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if(darkMode) {
            masterMoreButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else {
            masterMoreButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        masterMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                masterListOptionsPopup(masterMoreButton);
            }
        });
        titleRow.addView(allStudentsTitle);
        titleRow.addView(masterMoreButton);

        //number of students
        allCountView = new TextView(this);
        allCountView.setGravity(Gravity.CENTER);
        allCountView.setPadding(paddingUnit,0,paddingUnit,paddingUnit*3);
        if(darkMode) {
            allCountView.setTextColor(Color.rgb(220,220,220));
        }
        else {
            allCountView.setTextColor(Color.rgb(90,90,90));
        }
        allCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

        //all students list
        ScrollView allScrollView = new ScrollView(this);
        allStudentsContainer = new LinearLayout(this);
        allStudentsContainer.setOrientation(LinearLayout.VERTICAL);
        allScrollView.addView(allStudentsContainer);
        allStudentsMainContainer.addView(searchContainer);
        allStudentsMainContainer.addView(titleRow);
        allStudentsMainContainer.addView(allCountView);
        allStudentsMainContainer.addView(allScrollView);
        /////////////////////////////END ALL STUDENTS column////////////////////////////
        int classSize;

        if(screenWidthDp < 450) {
            classSize = screenWidth/2;
        }
        else if(screenWidthDp < 900) {
            classSize = screenWidth*2/5;
        }
        else {
            classSize = screenWidth/4;
        }
        //////////////////////////CLASS LIST column/////////////////////////
        LinearLayout classMainContainer = new LinearLayout(this);
        classMainContainer.setOrientation(LinearLayout.VERTICAL);
        classMainContainer.setLayoutParams(new LinearLayout.LayoutParams(classSize, ViewGroup.LayoutParams.MATCH_PARENT));

        //container row for class selector and more button
        LinearLayout classTitleRow = new LinearLayout(this);
        classTitleRow.setOrientation(LinearLayout.HORIZONTAL);
        classTitleRow.setGravity(Gravity.CENTER_VERTICAL);

        int termTitleHeight = (int) (density * 45);

        //term title
        TextView classSelectorLabel = new TextView(this);
        classSelectorLabel.setGravity(Gravity.CENTER_VERTICAL);
        classSelectorLabel.setMaxLines(2);
        // currentTerm from the intent must be a valid index into termNames, or this throws.
        classSelectorLabel.setText(termNames[currentTerm]);
        classSelectorLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        classSelectorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classSelectorLabel.setHeight(termTitleHeight);
        if(darkMode) {
            classSelectorLabel.setTextColor(Color.rgb(240, 240, 240));
        }
        else {
            classSelectorLabel.setTextColor(Color.rgb(30, 30, 30));
        }

        //class selector
        classSelectorText = new TextView(this);
        classSelectorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Uses the all-students width, not classSize; the two are computed by the same rule, so
        // both columns line up.
        classSelectorText.setWidth(allStudentsWidth-(paddingUnit*9));
        classSelectorText.setGravity(Gravity.CENTER_VERTICAL);
        classSelectorText.setSingleLine(false);
        classSelectorText.setMaxLines(2);
        classSelectorText.setHeight(fabHeight);
        classSelectorText.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        if(darkMode) {
            classSelectorText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        }
        else {
            classSelectorText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classSelectorText.setClickable(true);
        classSelectorText.setBackgroundResource(selectableBackground.resourceId); //sets on touch background
        classSelectorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classSelectorText);
            }
        });

        //more button
        ImageView classMoreButton = new ImageView(this);
        classMoreButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit*2,paddingUnit*2);
        classMoreButton.setClickable(true);
        classMoreButton.setBackgroundResource(selectableBackground.resourceId); //sets on touch background
        classMoreButton.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if(darkMode) {
            classMoreButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else {
            classMoreButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        classMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classMorePopup(classMoreButton);
            }
        });

        //add views to class row container
        classTitleRow.addView(classSelectorText);
        classTitleRow.addView(classMoreButton);
        //class count
        classCountView = new TextView(this);
        classCountView.setGravity(Gravity.CENTER);
        classCountView.setPadding(paddingUnit,0,paddingUnit,paddingUnit*3);
        if(darkMode) {
            classCountView.setTextColor(Color.rgb(220,220,220));
        }
        else {
            classCountView.setTextColor(Color.rgb(90,90,90));
        }
        classCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

        //scrollView for class list
        ScrollView classScrollView = new ScrollView(this);
        classListLayout = new LinearLayout(this);
        classListLayout.setOrientation(LinearLayout.VERTICAL);
        Helpers.setLayoutSize(classSize,ViewGroup.LayoutParams.WRAP_CONTENT,classListLayout);
        // Bottom padding on narrower screens keeps the last roster rows scrollable above the
        // floating buttons.
        if(screenWidthDp < 900) classListLayout.setPadding(0,0,0,paddingUnit*10);
        classScrollView.addView(classListLayout);

        //add everything to classMainContainer
        classMainContainer.addView(classSelectorLabel);
        classMainContainer.addView(classTitleRow);
        classMainContainer.addView(classCountView);
        classMainContainer.addView(classScrollView);
        //////////////////////END OF CLASS LIST COLUMN///////////////////////

        //vertical divider line
        LinearLayout verticalDivider1 = new LinearLayout(this);
        if(darkMode) {
            verticalDivider1.setBackgroundColor(Color.rgb(200, 200,200));
        }
        else {
            verticalDivider1.setBackgroundColor(Color.rgb(30, 30,30));
        }

        // A 1 px divider, fixed in pixels rather than dp, so it stays a hairline at any density.
        verticalDivider1.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        alignmentContainer.addView(allStudentsMainContainer);
        alignmentContainer.addView(verticalDivider1);
        alignmentContainer.addView(classMainContainer);

        ////NO STUDENTS MESSAGE
        emptyView = new TextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        emptyView.setText(getString(R.string.NoMatchingStudentsFound));
        emptyView.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);


        Toolbar toolBar = new Toolbar(this);

        setSupportActionBar(toolBar);

        Drawable arrow = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode) {
            toolBar.setBackgroundColor(Color.BLACK);
            toolBar.setTitleTextColor(Color.WHITE);
            arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2)); //light mode light toolbar color
            toolBar.setTitleTextColor(Color.DKGRAY); //light mode dark text color
            arrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        toolBar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(arrow);

        rootLayout.addView(toolBar);

        // Light status-bar icons need API 23 (M); below that, light mode uses a mid-grey bar so
        // white icons stay readable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!darkMode) {
                View decorView;
                decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
            }
            else {
                View decorView = getWindow().getDecorView(); //get window and view objects
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility());
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        else if(darkMode) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        else {
            getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
        }

        // The Classroom row is added only when Play Services are available, since the Classroom
        // credentials depend on them; the classroom import option below is gated the same way.
        if(checkGooglePlayServices()) containerLayout.addView(topRowContainer);
        containerLayout.addView(modifyClassesRow);

        // An empty 12 dp text line used as vertical spacing between the seek-bar row and the
        // columns.
        TextView blankLKJ = new TextView(this);
        blankLKJ.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        blankLKJ.setText(" ");
        containerLayout.addView(blankLKJ);

        containerLayout.addView(alignmentContainer);

        addStudentRow = new LinearLayout(this);
        addStudentRow.setOrientation(LinearLayout.HORIZONTAL);
        addStudentRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if(screenWidthDp > 720) addStudentRow.setPadding(paddingUnit, paddingUnit, paddingUnit*5, paddingUnit*6);
        else addStudentRow.setPadding(paddingUnit, paddingUnit, paddingUnit*3, paddingUnit*3);
        addStudentRow.setClipChildren(false);
        addStudentRow.setClipToPadding(false);

        //Create add button
        addButton = new FloatingActionButton(this);
        Drawable addIcon = getDrawable(R.drawable.vector_add);
        if(darkMode) addIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else addIcon.setColorFilter(ContextCompat.getColor(this,R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        addButton.setImageDrawable(addIcon);
        if(darkMode) addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70,70, 70)));
        else addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE)); //white fab
        // The first tap enters editing mode and opens the import options; a second tap while they
        // are open adds a new student. Both import rows call resetAddButton, which leaves this
        // mode again.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!editing) {
                    editing = true;
                    //show dimPanel
                    dimPanel.setClickable(true);
                    // The dim panel sits over the whole screen; making it clickable here lets a
                    // tap outside the options close them.
                    if(darkMode) dimPanel.setBackgroundColor(ContextCompat.getColor(ManageStudentList.this,R.color.FloatingScreenColorDark)); //show dim panel
                    else dimPanel.setBackgroundColor(ContextCompat.getColor(ManageStudentList.this,R.color.FloatingScreenColor)); //show dim panel

                    //set add button to "show options" mode
                    Drawable icon = getDrawable(R.drawable.vector_add); //button icon
                    icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    addButton.setImageDrawable(icon);
                    if(darkMode) addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark)));
                    else addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ManageStudentList.this,R.color.fabRed)));

                    //show import options
                    importSheetsRow.setClickable(true);
                    newStudentLabel.setVisibility(View.VISIBLE);
                    importSheetsContainer.startAnimation(miniFab1OpenAnim);
                    // The classroom option is animated in and made tappable only under the same
                    // Play Services check that decides whether it exists.
                    if(checkGooglePlayServices()) {
                        importClassroomRow.setClickable(true);
                        bottomPanel.startAnimation(miniFab2OpenAnim);
                    }
                }
                else {
                    addNewStudent();
                }
            }
        });

        //Create new student label
        newStudentLabel = new TextView(this);
        newStudentLabel.setText(getString(R.string.NewStudent));
        newStudentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        newStudentLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if(darkMode) newStudentLabel.setTextColor(Color.rgb(230, 230, 230));
        else newStudentLabel.setTextColor(Color.rgb(30, 30, 30));
        newStudentLabel.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        addStudentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewStudent();
            }
        });
        TextView dummy5 = new TextView(this);
        // The empty text's right padding is a fixed gap between the label and the button.
        dummy5.setText(""); //just to force it to be larger than necessary for padding
        dummy5.setPadding(0,0,paddingUnit*5,0);
        addStudentRow.addView(newStudentLabel);
        addStudentRow.addView(dummy5);
        addStudentRow.addView(addButton);

        LinearLayout topRowRightContainer = new LinearLayout(this);
        topRowRightContainer.setOrientation(LinearLayout.HORIZONTAL);
        topRowRightContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        topRowRightContainer.addView(addStudentRow);

        Drawable importDrawable = getDrawable(R.drawable.vector_import);
        if(darkMode) importDrawable.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else importDrawable.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        //Create import from classroom row
        importClassroomRow = new LinearLayout(this);
        importClassroomRow.setOrientation(LinearLayout.HORIZONTAL);
        importClassroomRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if(screenWidthDp > 720) importClassroomRow.setPadding(paddingUnit, paddingUnit, paddingUnit*6, paddingUnit*4);
        else importClassroomRow.setPadding(paddingUnit, 0, paddingUnit*9/2, paddingUnit*4);
        importClassroomRow.setClipToPadding(false);
        importClassroomRow.setClipChildren(false);
        importClassroomRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAddButton();

                if(isOnline(com.apps.ips.teacheraidepro3.ManageStudentList.this)) {
                    if(!(classroomCredential.getSelectedAccountName() == null)){
                        //if they never set up
                        if(classIds[currentClass].equals("")) {
                            //get list of courses
                            courseCount = 0;
                            new ClassroomCoursesTask().execute("hi",null,null);
                        }
                        //if they already have set up
                        else {
                            loadIndex = 0;
                            courseIds[0] = classIds[currentClass];
                            // Trimmed before the roster import so that leading or trailing
                            // whitespace in the current roster text is not carried into it.
                            classStudentNames = classStudentNames.trim();
                            new RosterImportTask().execute("hi",null,null);
                        }
                    }
                    else {
                        Intent newSettingsClassroom = new Intent(com.apps.ips.teacheraidepro3.ManageStudentList.this, SettingsGoogleClassroom.class);
                        newSettingsClassroom.putExtra("scale", density);
                        newSettingsClassroom.putExtra("deviceType", deviceType);
                        newSettingsClassroom.putExtra("darkMode",darkMode);
                        startActivity(newSettingsClassroom);
                    }
                }
                else {
                    showAlertDialog(getString(R.string.Alert), getString(R.string.no_network));
                }
            }
        });
        bottomPanel = new LinearLayout(this);
        bottomPanel.setOrientation(LinearLayout.HORIZONTAL);
        bottomPanel.setGravity(Gravity.END | Gravity.BOTTOM);
        bottomPanel.addView(importClassroomRow);


        ////////////IMPORT FROM CLASSROOM/////
        importClassroomButton = new FloatingActionButton(this);
        if(darkMode) importClassroomButton.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        else importClassroomButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE)); //white fab
        importClassroomButton.setImageDrawable(importDrawable);
        // Size 1 is FloatingActionButton.SIZE_MINI.
        importClassroomButton.setSize(1); //sets to MINI, overriding default
        // The mini buttons are not clickable themselves, so taps reach the enclosing row's
        // listener.
        importClassroomButton.setClickable(false);

        //create class import label
        importClassroomLabel = new TextView(this);
        importClassroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        importClassroomLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if(darkMode) importClassroomLabel.setTextColor(Color.rgb(230, 230, 230));
        else importClassroomLabel.setTextColor(Color.rgb(30, 30, 30));
        importClassroomLabel.setText(getString(R.string.ImportFromGoogleClassroom));
        importClassroomLabel.setMaxWidth(screenWidth*2/3);
        importClassroomLabel.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        //create dummy spacer
        TextView dummy4 = new TextView(this);
        dummy4.setText(""); //just to force it to be larger than necessary for padding
        dummy4.setPadding(0,0,paddingUnit*6,0);

        importClassroomRow.addView(importClassroomLabel);
        importClassroomRow.addView(dummy4);
        importClassroomRow.addView(importClassroomButton);

        importSheetsRow = new LinearLayout(this);
        importSheetsRow.setOrientation(LinearLayout.HORIZONTAL);
        importSheetsRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if(screenWidthDp > 720) importSheetsRow.setPadding(paddingUnit, paddingUnit, paddingUnit*6, paddingUnit*4);
        else importSheetsRow.setPadding(paddingUnit, 0, paddingUnit*9/2, paddingUnit*4);
        importSheetsRow.setClipToPadding(false);
        importSheetsRow.setClipChildren(false);
        importSheetsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAddButton();
                //check for Zoho app
                PackageManager packageManager = getPackageManager();
                boolean appInstalled = true;
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is missing,
                    // which is the only way appInstalled becomes false.
                    packageManager.getApplicationInfo("com.zoho.sheet.android", 0); //throws exception if not found
                }
                catch (PackageManager.NameNotFoundException e) {
                    appInstalled = false;
                }

                // Only under the "Amazon" market without that spreadsheet app does a store prompt
                // appear; every other case opens the CSV import view directly.
                if (market.equals("Amazon") && !appInstalled) {
                    //if Amazon and Zoho app not found, advise to download
                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageStudentList.this);
                    builder.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.ZohoSheetMessage))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.GetZohoSheetsApp),
                                    new ManageStudentListOpenStoreListener(ManageStudentList.this))
                            .setNegativeButton(getString(R.string.Dismiss),
                                    new ManageStudentListNoOpListener(ManageStudentList.this));
                    builder.create().show();
                }
                else {
                    //if Google play, or has app Zoho
                    Intent newImportView = new Intent(com.apps.ips.teacheraidepro3.ManageStudentList.this, ImportCSVView.class);
                    newImportView.putExtra("scale", density);
                    newImportView.putExtra("deviceType", deviceType);
                    newImportView.putExtra("market",market);
                    newImportView.putExtra("darkMode",darkMode);
                    newImportView.putExtra("fromAnotherApp",false);
                    newImportView.putExtra("otherAppData","");
                    startActivity(newImportView);
                }
            }
        });
        importSheetsContainer = new LinearLayout(this);
        importSheetsContainer.setOrientation(LinearLayout.HORIZONTAL);
        importSheetsContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        importSheetsContainer.addView(importSheetsRow);

        ////////////IMPORT FROM SHEETS/////
        importSheetsButton = new FloatingActionButton(this);
        if(darkMode) importSheetsButton.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        else importSheetsButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE)); //white fab
        importSheetsButton.setImageDrawable(importDrawable);
        importSheetsButton.setSize(1); //sets to MINI, overriding default
        importSheetsButton.setClickable(false);

        //create sheets import label
        importSheetsLabel = new TextView(this);
        importSheetsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        importSheetsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if(darkMode) importSheetsLabel.setTextColor(Color.rgb(230, 230, 230));
        else importSheetsLabel.setTextColor(Color.rgb(30, 30, 30));

        // A market value other than "Google", "SS" or "Amazon" leaves this label without text.
        if(market.equals("Google") || market.equals("SS")) {
            importSheetsLabel.setText(getString(R.string.ImportFromGoogleSheets));
        }
        else if(market.equals("Amazon")) {
            importSheetsLabel.setText(getString(R.string.TitleImportCSV));
        }
        importSheetsLabel.setMaxWidth(screenWidth*2/3);
        importSheetsLabel.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        //create dummy spacer
        TextView dummy2 = new TextView(this);
        dummy2.setText(""); //just to force it to be larger than necessary for padding
        dummy2.setPadding(0,0,paddingUnit*6,0);

        //add views to container
        importSheetsRow.addView(importSheetsLabel);
        importSheetsRow.addView(dummy2);
        importSheetsRow.addView(importSheetsButton);
        ///////////END IMPORT FROM SHEETS

        dimPanel = new LinearLayout(this);
        dimPanel.setOrientation(LinearLayout.VERTICAL);
        dimPanel.setGravity(Gravity.END | Gravity.BOTTOM);
        dimPanel.setClipToPadding(false);
        dimPanel.setClipChildren(false);

        dimPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dim panel only has an effect while editing; outside editing mode
                // the panel is not clickable, so taps pass through to the list below.
                if(editing) {
                    editing = false;
                    resetAddButton();
                }
            }
        });
        // The panel starts pass-through so the screen underneath stays usable until the add button
        // is pressed.
        dimPanel.setClickable(false);

        // Children stack top to bottom with bottom gravity, so the classroom option sits highest,
        // then the sheets option, then the add row.
        dimPanel.addView(bottomPanel);
        dimPanel.addView(importSheetsContainer);
        dimPanel.addView(topRowRightContainer);

        // INVISIBLE, not GONE, keeps the option rows' space reserved so the open animations play
        // at their final positions; the new-student label uses GONE so it takes no space until
        // shown.
        bottomPanel.setVisibility(View.INVISIBLE);
        importSheetsContainer.setVisibility(View.INVISIBLE);
        newStudentLabel.setVisibility(View.GONE);

        rootLayout.addView(containerLayout);

        ///// MAIN ROOT LAYOUT ///////
        rootLayoutContainer.addView(rootLayout);
        // Added after rootLayout, so within the FrameLayout the dim panel and its buttons are
        // drawn above the content.
        rootLayoutContainer.addView(dimPanel);

        // Counting must come first so createStudentViews knows how many rows to build.
        countStudents();
        createStudentViews();

        setContentView(rootLayoutContainer);
        // Keeps the keyboard from opening for the search field when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //keeps the keyboard hidden on start
    }

}
