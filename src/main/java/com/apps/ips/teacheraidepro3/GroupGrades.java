/*
 * Shows one assignment's points and comments for every student in a class, lets them be edited,
 * and writes them back to the "UserDB" SharedPreferences. onCreate reads the roster, the
 * assignment details and the display settings from the intent extras. It then loads each student's
 * stored comma-separated points and comments into two grids and builds one row per student: a
 * point editor, a popup of special marks, and a comment editor. saveGrades copies the editors back
 * into the selected assignment's column and rewrites every student's whole stored row; the back
 * button and the toolbar up arrow both call it before finishing. The grids and editor arrays are
 * shared state, and the dialog and menu listeners are handed this activity so they can reach them.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import app.dialogs.GradeCalculator;
import app.dialogs.GroupGradesCopyListener;
import app.dialogs.GroupGradesMenuClickListener;
import app.dialogs.GroupGradesNoOpClickListener;

import androidx.core.graphics.drawable.DrawableCompat;

public class GroupGrades extends AppCompatActivity{
    
    public int sharedPrefsMode = 0;
    
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float scale;
    public int padding;
    public int screenWidthDp;
    
    public boolean darkMode;
    
    
    /**
     * These sizes are read by the array initializers below, which run in declaration order, so
     * changing them after construction does not resize anything.
     */
    public int maxStudents = 200;//Limit to number of students per classroom ****
    public int maxAssignments = 200;
    public int customGradeCount;
    public int classId = 0;
    public int selectedAssignment = 0;
    public String assignmentTitle = "";
    public int maxPoints;
    public int totalAssignments;
    public int studentCount = 0;
    /**
     * Holds the names parsed from the "customGrades" preference; customGradeCount says how many of
     * its 30 slots are filled.
     */
    public String[] customGradeNames = new String[30];
    public String[] studentFirstNames = new String[maxStudents];
    public String[] studentLastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    public String data;
    /**
     * Indexed [student][assignment] and holding the stored score strings; commentsGrid holds
     * comments whose commas were stored as "*!".
     */
    public String[][] pointsGrid = new String[maxStudents][maxAssignments];
    public String[][] commentsGrid = new String[maxStudents][maxAssignments];
    /**
     * Slot i belongs to the student at index i of the name arrays, and saveGrades reads exactly
     * studentCount of these.
     */
    public EditText[] pointEditors = new EditText[maxStudents];
    public EditText[] commentEditors = new EditText[maxStudents];
    
    /**
     * For each student, parses the editor text with GradeCalculator.parseScoreInput into the
     * selected column, then rebuilds the full row as " ," + every value + "," and a closing " ".
     * For example, scores "8" and "" become " ,8,, ", which splits into [" ", "8", "", " "].
     * onCreate then reads index j+1 for column j. The closing " " stops split from dropping
     * trailing empty values, which would shorten the row on the next load.
     */
    public void saveGrades(){
        GradeCalculator gradeCalculator = new GradeCalculator();
        for(int i = 0; i < studentCount; i++){
            String points = pointEditors[i].getText().toString();
            String comments = commentEditors[i].getText().toString();
            String truScore = gradeCalculator.parseScoreInput(this, points, classId);
            pointsGrid[i][selectedAssignment] = truScore;
            // Commas are the field delimiter of the stored row, so they are swapped for "*!" here
            // and swapped back when the editor is filled.
            commentsGrid[i][selectedAssignment] = comments.replace(",", "*!");
            String studentPointSaveString = " ,";
            String studentCommentSaveString = " ,";
            for(int j = 0; j < totalAssignments; j++){
                studentPointSaveString = studentPointSaveString + pointsGrid[i][j] + ",";
                studentCommentSaveString = studentCommentSaveString + commentsGrid[i][j] + ",";
            }
            studentPointSaveString = studentPointSaveString + " ";
            studentCommentSaveString = studentCommentSaveString + " ";
            // These keys must match the ones read in onCreate: a prefix, the class id, and the
            // student's first name, last name and id joined with no separator.
            prefsEditor.putString("as" + classId + studentFirstNames[i] + studentLastNames[i] + studentIds[i], studentPointSaveString);
            prefsEditor.putString("assignmentCom" + classId + studentFirstNames[i] + studentLastNames[i] + studentIds[i], studentCommentSaveString);
        }
        // commit writes synchronously, so the values are stored before the callers go on to
        // finish().
        prefsEditor.commit();
    }
    
    @Override
    public void onBackPressed(){
        // Saving first means edits reach preferences before the activity closes.
        saveGrades();
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // Mode 0 is Context.MODE_PRIVATE; the editor is kept in a field so saveGrades can reuse
        // it.
        prefs = getSharedPreferences("UserDB", sharedPrefsMode);
        prefsEditor = prefs.edit();//This is needed to update saved preferences
        
        // The caller must supply all of these extras; scale is the pixels-per-dp factor that every
        // size below is multiplied by.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        data = extras.getString("data");
        darkMode = extras.getBoolean("darkMode");
        assignmentTitle = extras.getString("assignmentTitle");
        maxPoints = extras.getInt("maxPoints");
        totalAssignments = extras.getInt("totalAssignments");
        classId = extras.getInt("classIdInt");
        selectedAssignment = extras.getInt("selectedAssignmentInt");
        padding = (int)(5*scale);
        
        // The theme has to be applied before any view is created, so this runs ahead of the layout
        // code.
        if(darkMode){
            setTheme(R.style.AppThemeDark);
        }
        else{
            setTheme(R.style.AppTheme);
        }
        
        Point self_size = new Point();
        getWindowManager().getDefaultDisplay().getSize(self_size);
        // Dividing the pixel width by scale gives the width in dp, which the row-width choice
        // below compares against 500.
        screenWidthDp = (int)(self_size.x/scale);
        
        Toolbar toolbar = new Toolbar(this);//Instantiate action bar/toolbar
        setSupportActionBar(toolbar);
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode){
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else{
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setElevation(10.0f);
        getSupportActionBar().setTitle("");
        final Drawable overflow = toolbar.getOverflowIcon();
        if(overflow != null){
            Drawable wrapped = DrawableCompat.wrap(overflow);
            if(darkMode){
                wrapped.mutate().setTint(Color.WHITE);
            }
            else{
                wrapped.mutate().setTint(Color.DKGRAY);
            }
            toolbar.setOverflowIcon(wrapped);
        }
    
        // On API 23 and later the light theme sets the light-status-bar flag so status icons stay
        // dark on the light bar color.
        if((Build.VERSION.SDK_INT >= 23)){
        
            if(!darkMode){
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            }
            else{
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        else if(darkMode){
            getWindow().setStatusBarColor(Color.BLACK);
        }
        else{
            getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
        }
        
        LinearLayout verticalLinearLayoutPar = new LinearLayout(this);
        verticalLinearLayoutPar.setOrientation(LinearLayout.VERTICAL);
        verticalLinearLayoutPar.setGravity(Gravity.CENTER_HORIZONTAL);
        if(darkMode){
            verticalLinearLayoutPar.setBackgroundColor(Color.BLACK);
        }
        else{
            verticalLinearLayoutPar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        
        //Get custom grades
        String customGradesPrefString = prefs.getString("customGrades" + classId, " , ");
        // The stored string has a leading and a trailing element around name/value pairs, and the
        // names sit at odd indices. A split giving 6 pieces yields (6-2)/2 = 2 grades with names
        // at indices 1 and 3. The default " , " splits into 2 pieces, giving 0.
        String[] customGrades = customGradesPrefString.split(",");
        customGradeCount = (customGrades.length - 2)/2;
        for(int i = 0; i < customGradeCount; i++){
            customGradeNames[i] = customGrades[(i * 2) + 1];
        }
        
        //START - Get student names
        String[] roster;
        // The roster string holds first name, last name and id triples between a leading and a
        // trailing element. For example, 8 pieces give (8-2)/3 = 2 students, read from indices 1
        // to 3 and 4 to 6.
        roster = data.split(",");
        studentCount = (roster.length - 2)/3;
        for(int i = 0; i < studentCount; i++){
            studentFirstNames[i] = roster[(i*3) + 1];
            studentLastNames[i] = roster[(i*3) + 2];
            studentIds[i] = roster[(i*3) + 3];
        }
        //END - Get student names
    
        for(int i = 0; i < studentCount; i++){//Get point and comments data
            // The default " , " splits into two pieces, so a student with no saved row gets "" in
            // every column.
            String pointsPrefString = prefs.getString(("as" + classId + studentFirstNames[i] + studentLastNames[i] + studentIds[i]), " , ");
            String[] points = pointsPrefString.split(",");
            String commentsPrefString = prefs.getString(("assignmentCom" + classId + studentFirstNames[i] + studentLastNames[i] + studentIds[i]), " , ");
            String[] comments = commentsPrefString.split(",");
            for(int j = 0; j < totalAssignments; j++){
                // Requiring length > j+2 keeps the trailing element out, so stored rows shorter
                // than totalAssignments pad the rest with "".
                if(points.length > j + 2){
                    pointsGrid[i][j] = points[j + 1];
                }
                else{
                    pointsGrid[i][j] = "";
                }
                if(comments.length > j + 2){
                    commentsGrid[i][j] = comments[j + 1];
                }
                else{
                    commentsGrid[i][j] = "";
                }
            }
        }
        
        //START - Prepare views
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout verticalLinearLayout = new LinearLayout(this);
        verticalLinearLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout studentGrade;
        LinearLayout columns = new LinearLayout(this);
        columns.setOrientation(LinearLayout.VERTICAL);
        columns.setGravity(Gravity.CENTER_HORIZONTAL);
        columns.setPadding(padding, padding, padding, padding);
        LinearLayout assignmentData = new LinearLayout(this);
        assignmentData.setOrientation(LinearLayout.HORIZONTAL);
        assignmentData.setGravity(Gravity.CENTER_HORIZONTAL);
        assignmentData.setPadding(padding, padding, padding, (padding * 2));
        // On screens narrower than 500 dp the title is the screen width minus 80 dp. For example,
        // 360 dp at scale 2 gives (360-80)*2 = 560 px. Wider screens fix the column at 500 dp and
        // the title at 400 dp.
        int studentRowWidthPixelsBase = 500;//Changes on mobile
        if(screenWidthDp < studentRowWidthPixelsBase) {
            studentRowWidthPixelsBase = (int)((screenWidthDp - 80)*scale);
        }
        else{
            columns.setLayoutParams(new LinearLayout.LayoutParams((int)(500*scale), LinearLayout.LayoutParams.WRAP_CONTENT));
            studentRowWidthPixelsBase = (int)(400*scale);
        }
        TextView assignmentTitleTextView = new TextView(this);
        assignmentTitleTextView.setText(assignmentTitle);
        assignmentTitleTextView.setTextSize(18);
        assignmentTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        assignmentTitleTextView.setPadding(padding, padding, padding, padding);
        assignmentTitleTextView.setWidth(studentRowWidthPixelsBase);
        if(darkMode){
            assignmentTitleTextView.setTextColor(Color.rgb(240, 240, 240));
        }
        else{
            assignmentTitleTextView.setTextColor(Color.rgb(20, 20, 20));
        }
        ImageView quickFill = new ImageView(this);
        quickFill.setImageResource(R.drawable.vector_paste);
        quickFill.setPadding(padding, padding, padding, padding);
        if(darkMode){
            quickFill.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else{
            quickFill.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        // Inside the anonymous listeners `this` means the listener, so the activity is captured
        // here for the dialog and menu listeners.
        final GroupGrades activity = this;
        // The Quick Fill dialog cannot be dismissed by tapping outside; its paste button passes
        // the whole activity to GroupGradesCopyListener.
        quickFill.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder
                .setTitle(getString(R.string.QuickFill))
                .setMessage(getString(R.string.QuickFillMessage))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.PasteData), new GroupGradesCopyListener(activity))
                .setNegativeButton(getString(R.string.Cancel), new GroupGradesNoOpClickListener(activity));
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        assignmentData.addView(assignmentTitleTextView);
        assignmentData.addView(quickFill);
        columns.addView(assignmentData);
        
        int pointWidth2 = (int)(100*scale);
        int commentWidth2 = (int)(180*scale);
        
        GradeCalculator gradeCalculator = new GradeCalculator();
        //START - Make student rows
        for(int i = 0; i < studentCount; i++) {
            studentGrade = new LinearLayout(this);
            studentGrade.setOrientation(LinearLayout.VERTICAL);
            studentGrade.setPadding(padding, padding * 2, padding, padding * 2);
            
            TextView studentNameTextView = new TextView(this);
            studentNameTextView.setPadding(padding, padding, padding, 0);
            String fullName = studentFirstNames[i] + " " + studentLastNames[i];
            studentNameTextView.setText(fullName);
            studentNameTextView.setTextSize(17);
            
            LinearLayout studentGradeSub = new LinearLayout(this);
            studentGradeSub.setOrientation(LinearLayout.HORIZONTAL);
            studentGradeSub.setPadding(padding, padding, padding, padding);
            studentGradeSub.setGravity(Gravity.CENTER_HORIZONTAL);
            
            
            
            //START - Make the point editors
            final int studentIndex = i;
            // GradeCalculator.displayScore turns the stored value into editor text, and saveGrades
            // later runs the edited text through parseScoreInput.
            String text = gradeCalculator.displayScore(this, pointsGrid[i][selectedAssignment], classId);
            pointEditors[i] = new EditText(this);
            pointEditors[i].setTextSize(16);
            pointEditors[i].setHint(getString(R.string.Points));
            pointEditors[i].setWidth(pointWidth2);
            pointEditors[i].setText(text);
            pointEditors[i].setSingleLine(true);
            TextView totalPoints = new TextView(this);
            totalPoints.setTextSize(16);
            totalPoints.setPadding(0, 0, padding*2, 0);
            totalPoints.setText(" / " + maxPoints);
            
            final ImageView moreIcon = new ImageView(this);
            moreIcon.setImageResource(R.drawable.vector_more_dots_h);
            moreIcon.setTag(i);
            moreIcon.setPadding(padding, padding, padding, padding);
            if(darkMode){
                moreIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            }
            else{
                moreIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            moreIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    PopupMenu popup = new PopupMenu(GroupGrades.this, moreIcon);
                    // Item ids follow a fixed layout: custom grades get 0 to customGradeCount-1,
                    // then Missing, Absent and Exempt get the next three. With 2 custom grades,
                    // Missing is id 2 and Exempt is id 4. GroupGradesMenuClickListener gets the
                    // activity and this row's index.
                    for(int i = 0; i < customGradeCount; i++){
                        popup.getMenu().add(0, i, 0, customGradeNames[i]);
                    }
                    popup.getMenu().add(0, customGradeCount, 0, getString(R.string.MissingValue));
                    popup.getMenu().add(0, customGradeCount + 1, 0, getString(R.string.AbsentValue));
                    popup.getMenu().add(0, customGradeCount + 2, 0, getString(R.string.ExemptValue));
                    popup.setOnMenuItemClickListener(new GroupGradesMenuClickListener(activity, studentIndex));
                    popup.show();
                }
            });
            
            studentGradeSub.addView(pointEditors[i]);
            studentGradeSub.addView(totalPoints);
            studentGradeSub.addView(moreIcon);
            
            
            //START - Make the comment editors
            commentEditors[i] = new EditText(this);
            commentEditors[i].setTextSize(16);
            commentEditors[i].setHint(getString(R.string.Comments));
            commentEditors[i].setWidth(commentWidth2);
            // Turns the stored "*!" back into commas for display; saveGrades reverses this.
            commentEditors[i].setText(commentsGrid[i][selectedAssignment].replace("*!", ","));
            commentEditors[i].setSingleLine(false);
            commentEditors[i].addTextChangedListener(new TextWatcher(){
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after){
                
                }
    
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count){
        
                }
    
                @Override
                public void afterTextChanged(Editable editable){
                    // Removes every newline, scanning from the end so each removal leaves the
                    // positions still to be visited unchanged. The replace call fires this watcher
                    // again, but that pass finds no newlines and changes nothing.
                    int editLen = editable.length();
                    for(int i=editLen; i>0; i--){
                        String subEdit = editable.subSequence(i-1, i).toString();
                        if(subEdit.equals("\n")){
                            editable.replace(i-1, i, "");
                        }
                    }
                }
            });
            //END - Make the comment editors
    
            if (darkMode) {
                studentNameTextView.setTextColor(Color.rgb(230, 230, 230));
                totalPoints.setTextColor(Color.rgb(230, 230, 230));
            } else {
                studentNameTextView.setTextColor(Color.rgb(30, 30, 30));
                totalPoints.setTextColor(Color.rgb(30, 30, 30));
            }
            studentGrade.addView(studentNameTextView);
            studentGrade.addView(studentGradeSub);
            studentGrade.addView(commentEditors[i]);
            columns.addView(studentGrade);
        }
        //END - Make student rows
        
        verticalLinearLayout.addView(columns);
        scrollView.addView(verticalLinearLayout);
        verticalLinearLayoutPar.addView(toolbar);
        verticalLinearLayoutPar.addView(scrollView);
        
        // The content view is set only once the toolbar, the scroll view and every student row are
        // in place.
        setContentView(verticalLinearLayoutPar);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        // Returning true shows the inflated menu.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        switch(id){
            // The toolbar up arrow saves and finishes just as the back button does. It is the only
            // handled id, so other items go straight to the superclass.
            case android.R.id.home:
                saveGrades();
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
