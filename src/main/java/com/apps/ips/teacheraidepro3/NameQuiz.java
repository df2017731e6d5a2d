/*
 * Runs a face-recognition quiz for one class: the class's student list is read from the UserDB
 * preferences, and only students whose photo exists in the app's Photos folder are kept. Those
 * students are shown one at a time in random order as circular thumbnails, and the reveal button
 * prints the current student's name. loadStudentPhotos fills three parallel arrays and starts a
 * new round. showRandomPhoto draws one entry, removes it, and calls loadStudentPhotos again once
 * the round is used up. Picking another class from the popup, which is enabled only when licensed
 * or with pro access, changes selectedPeriod and starts a fresh round.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.util.Random;

/**
 * All state lives in public fields shared between onCreate, the click handlers and the two quiz
 * methods.
 */
public class NameQuiz extends AppCompatActivity implements View.OnClickListener {
    public boolean licensed=false;
    public boolean proAccess=false;
    public boolean darkMode=false;
    public float scale;
    public int mode_private=Context.MODE_PRIVATE;
    public SharedPreferences prefs;
    public int selectedPeriod;
    public int currentMP;
    public int currentYear;
    public String deviceType;
    public LinearLayout quizContainer;
    public TextView nameView,explanationView,nextButton,revealButton,classButton;
    public int screenWidth,screenHeight;
    public int baseTextSize;
    public int visibleClasses;
    /**
     * firstNames, lastNames and photoSuffixes are sized by maxPeriods (200 entries each), while
     * periodLabels is sized by maxStudents (20 entries).
     */
    public int maxStudents=20,maxPeriods=200;
    /**
     * firstNames, lastNames and photoSuffixes are parallel: index k in each describes the same
     * student in the current round.
     */
    public String[] firstNames=new String[maxPeriods];
    public String[] lastNames=new String[maxPeriods];
    public String[] photoSuffixes=new String[maxPeriods];
    public BitmapDrawable currentPhoto;
    /**
     * validPhotoCount is how many students of the class have a photo, while photoCount is how many
     * are still undrawn in the current round.
     */
    public int validPhotoCount;
    public int photoSize;
    public int photoCount;
    public String currentFirstName;
    public String currentLastName;
    public String currentSuffix;
    public int padUnit;
    public String[] periodLabels=new String[maxStudents];
    public ImageView photoView;


    // collects the students of the selected class that have a saved photo
    public void loadStudentPhotos(){
        validPhotoCount=0;
        // The key packs year, marking period and period into one number: year 3, period 2 and
        // class 5 give 30000+200+5 = 30205. The default " , " splits into two entries, which
        // yields zero students.
        String[] studentNames=prefs.getString("classStudentNames"+((currentYear*10000)+(currentMP*100)+selectedPeriod)," , ").split(",");
        // Each student takes four entries, of which offsets 1, 2 and 3 are the first name, last
        // name and suffix, and two entries lie outside the groups. A split length of 10 therefore
        // gives (10-2)/4 = 2 students.
        int studentCount=(studentNames.length-2)/4;
        for (int i=0;i<studentCount;i++){
            // Backslash, slash, question mark, colon, quote, asterisk, angle brackets and the bar
            // are each replaced with "-" to rebuild the photo's file name, so "O/Brien" is looked
            // up as "O-Brien".
            String testName=studentNames[i*4+1].replaceAll("[\\\\/?:\"*><|]","-")+"_"+studentNames[i*4+2].replaceAll("[\\\\/?:\"*><|]","-")+"_"+studentNames[i*4+3].replaceAll("[\\\\/?:\"*><|]","-");
            String bitmapPath=getExternalFilesDir(null)+"/Photos/"+testName+".jpg";
            if (new File(bitmapPath).exists()){
                // The unsanitized names are stored here; showRandomPhoto sanitizes them again when
                // it builds the path.
                firstNames[validPhotoCount]=studentNames[i*4+1];
                lastNames[validPhotoCount]=studentNames[i*4+2];
                photoSuffixes[validPhotoCount]=studentNames[i*4+3];
                validPhotoCount++;
            }
        }
        // Resetting photoCount to the full total starts a new round, which is why changing class
        // discards any students left over from the previous round.
        photoCount=validPhotoCount;
    }

    public void showRandomPhoto(){
        // When the round is used up the list is reloaded, so every student is shown once before
        // any repeats. nextInt needs a positive bound, so this relies on at least one photo
        // existing; the buttons that call it are hidden when there are none.
        if (photoCount==0){
            loadStudentPhotos();
        }
        Random rand=new Random();
        int gen=rand.nextInt(photoCount);
        // The current names are kept in sanitized form, so the reveal button shows "O-Brien"
        // rather than the stored "O/Brien".
        currentFirstName=firstNames[gen].replaceAll("[\\\\/?:\"*><|]","-");
        currentLastName=lastNames[gen].replaceAll("[\\\\/?:\"*><|]","-");
        currentSuffix=photoSuffixes[gen].replaceAll("[\\\\/?:\"*><|]","-");
        String bitmapPath=getExternalFilesDir(null)+"/Photos/"+currentFirstName+"_"+currentLastName+"_"+currentSuffix+".jpg";
        // The existence check guards against a photo removed after loading; in that case the
        // previous image stays on screen but the student is still removed from the round.
        if (new File(bitmapPath).exists()){
            currentPhoto=new BitmapDrawable(getResources(),bitmapPath);
            // extractThumbnail centre-crops to a photoSize square, which setCircular then clips to
            // a circle.
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(currentPhoto.getBitmap(), photoSize, photoSize);
            RoundedBitmapDrawable photoDrawable= RoundedBitmapDrawableFactory.create(getResources(),ThumbImage);
            photoDrawable.setCircular(true);
            photoView.setImageDrawable(photoDrawable);
        }
        // remove the shown student so it is not picked again in this round
        for (int i=gen;i<photoCount-1;i++){
            firstNames[i]=firstNames[i+1];
            lastNames[i]=lastNames[i+1];
            photoSuffixes[i]=photoSuffixes[i+1];
        }
        photoCount=photoCount-1;
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the quiz.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVar globalVariable = (GlobalVar) getApplicationContext();
        proAccess=globalVariable.proAccess;
        licensed=globalVariable.licensed;
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // Same preferences file, "UserDB", in which loadStudentPhotos and the class-name lookup
        // look up their keys.
        prefs = getSharedPreferences("UserDB", mode_private);

        Bundle extras=null;
        extras = getIntent().getExtras();
        baseTextSize=16;

        // currentPeriod is a zero-based class index, used directly into periodLabels and in the
        // preference key.
        selectedPeriod = extras.getInt("currentPeriod");
        currentMP = extras.getInt("currentMP");
        currentYear=extras.getInt("currentYear");
        scale=extras.getFloat("scale");
        deviceType=extras.getString("deviceType");
        darkMode=extras.getBoolean("darkMode");

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        }

        else{
            setTheme(R.style.AppTheme);
        }
        padUnit=(int)(scale*5);

        if (!(deviceType.equals("ltablet")) && !(deviceType.equals("mtablet"))){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Number of classes offered in the popup, 10 when the preference has never been saved.
        visibleClasses=prefs.getInt("visibleClasses",10);
        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        screenWidth = windowSize.x;
        screenHeight = windowSize.y;
        // The photo takes 75% of the width in portrait and 50% of the height in landscape; on a
        // 1080 by 1920 screen that is 810 pixels.
        if (screenWidth<screenHeight){
            photoSize=(int)((double)screenWidth*0.75);
        }
        else {
            photoSize=(int)((double)screenHeight*0.5);
        }



        LinearLayout mainL=new LinearLayout(this);
        mainL.setOrientation(LinearLayout.HORIZONTAL);
        mainL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout layoutPL=new LinearLayout(this);
        layoutPL.setOrientation(LinearLayout.VERTICAL);
        if (darkMode){layoutPL.setBackgroundColor(Color.BLACK);}
        else {
            layoutPL.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        Drawable backArrow=getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        // The up arrow is configured but not displayed; onOptionsItemSelected still finishes on
        // the home item if it arrives.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.MenuNameQuiz));
        layoutPL.addView(myToolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!darkMode) {
                int flags=getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                int flags=getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        else{
            if (darkMode) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
            else{
                getWindow().setStatusBarColor(Color.rgb(180,180,180));
            }
        }
        // Class names are stored under year*100+marking period, with entry 0 skipped and entries 1
        // to 20 naming periods 0 to 19.
        String[] cNames=prefs.getString("cn"+(currentYear*100+currentMP)," ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int i=0;i<maxStudents;i++){
            if (cNames.length>i+1){
                // An empty or missing entry falls back to "Period n" with n one-based, so index 0
                // becomes Period 1. "*!" turns back into a comma because commas separate the
                // stored entries.
                if (cNames[i + 1].equals("")) {
                    periodLabels[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodLabels[i] = cNames[i + 1].replace("*!", ",");
                }
            }
            else{
                periodLabels[i]=getString(R.string.Period)+" "+(i+1);
            }

        }
        LinearLayout ll1=new LinearLayout(this);
        ll1.setOrientation(LinearLayout.HORIZONTAL);

        classButton=new TextView(this);
        if (darkMode){
            classButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        }
        else {
            classButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classButton.setTextSize(18);
        classButton.setPadding(padUnit,padUnit*2,padUnit,padUnit*2);
        classButton.setGravity(Gravity.CENTER_VERTICAL);
        classButton.setWidth(screenWidth/2);
        classButton.setText(periodLabels[selectedPeriod]);
        classButton.setClickable(true);
        classButton.setBackgroundResource(outValue.resourceId);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classButton);
            }
        });
        // Without a licence or pro access the class stays fixed to the one passed in the intent.
        if (!(licensed || proAccess)) {
            classButton.setEnabled(false);
        }
        ll1.addView(classButton);
        layoutPL.addView(ll1);

        layoutPL.addView(mainL);
        quizContainer = new LinearLayout(this);
        quizContainer.setOrientation(LinearLayout.VERTICAL);
        quizContainer.setElevation(8);
        quizContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        quizContainer.setGravity(Gravity.TOP);
        mainL.addView(quizContainer);
        LinearLayout layoutROW=new LinearLayout(this);
        layoutROW.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout layoutTOP=new LinearLayout(this);
        layoutTOP.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout layoutL=new LinearLayout(this);
        layoutL.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layoutR=new LinearLayout(this);
        layoutR.setOrientation(LinearLayout.VERTICAL);
        layoutR.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout layoutLR=new LinearLayout(this);
        layoutLR.setOrientation(LinearLayout.HORIZONTAL);
        layoutLR.setGravity(Gravity.CENTER_VERTICAL);

        // Same value as padUnit, computed again.
        int padAmount=(int)(scale*5);

        explanationView=new TextView(this);
        explanationView.setPadding(padAmount*2,padAmount*2,padAmount*2,padAmount);
        explanationView.setText(getString(R.string.QuizExplanation));
        explanationView.setTextSize(baseTextSize+2);
        if (darkMode){explanationView.setTextColor(Color.rgb(230,230,230));}
        else {
            explanationView.setTextColor(Color.BLACK);
        }

        // t3 and t4 are never added to a layout; t2's blank line pushes the photo down in the
        // landscape left column.
        TextView t3=new TextView(this);
        t3.setText("");
        TextView t4=new TextView(this);
        t4.setText("");
        TextView t2=new TextView(this);
        t2.setText("\n");

        LinearLayout photoLayout=new LinearLayout(this);
        photoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        photoLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        nameView=new TextView(this);
        if (darkMode){nameView.setTextColor(Color.rgb(230,230,230));}
        else {
            nameView.setTextColor(Color.rgb(30,30,30));
        }
        nameView.setTextSize(baseTextSize+10);
        // Matching the name width to photoSize keeps long names centred under the photo.
        nameView.setWidth(photoSize);
        nameView.setPadding(padUnit*2,padUnit*2,padUnit*2,padUnit*4);
        nameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        photoLayout.addView(nameView);
        photoView=new ImageView(this);


        nextButton=new TextView(this);
        nextButton.setText(getString(R.string.Next));
        nextButton.setTextSize(20);

        nextButton.setGravity(Gravity.CENTER);
        if (darkMode) {
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        nextButton.setPadding(padUnit*2,padUnit*2,padUnit*2,padUnit*2);
        nextButton.setBackgroundResource(outValue.resourceId);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is cleared so each new photo starts unrevealed.
                showRandomPhoto();
                nameView.setText("");
            }
        });
        revealButton=new TextView(this);
        revealButton.setText(getString(R.string.RevealName));
        revealButton.setTextSize(24);
        revealButton.setGravity(Gravity.CENTER);
        revealButton.setPadding(padUnit*2,padUnit*2,padUnit*2,padUnit*2);
        if (darkMode){revealButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));}
        else {
            revealButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        revealButton.setBackgroundResource(outValue.resourceId);
        revealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the name of the most recent draw even after it has been removed from the
                // round.
                nameView.setText(currentFirstName+" "+currentLastName);
            }
        });
        layoutL.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,LinearLayout.LayoutParams.MATCH_PARENT));
        layoutR.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,LinearLayout.LayoutParams.MATCH_PARENT));

        // Portrait stacks everything in one column; landscape puts the photo and name on the left
        // half and the two buttons on the right half, each screenWidth/2 wide.
        if (screenWidth<screenHeight){
            quizContainer.addView(explanationView);
            quizContainer.addView(photoView);
            quizContainer.addView(photoLayout);
            quizContainer.addView(revealButton);
            quizContainer.addView(nextButton);
        }
        else{
            quizContainer.addView(explanationView);
            layoutL.addView(t2);
            layoutL.addView(photoView);
            layoutL.addView(photoLayout);
            layoutR.addView(revealButton);
            layoutR.addView(nextButton);
            layoutLR.addView(layoutL);
            layoutLR.addView(layoutR);
            quizContainer.addView(layoutLR);
        }

        // The first photo is drawn during onCreate, so the quiz opens already showing a face when
        // any exist.
        loadStudentPhotos();
        if (validPhotoCount>0) {
            explanationView.setText(getString(R.string.QuizExplanation));
            revealButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            showRandomPhoto();
        }
        else{
            // With no photos, only the warning and the class picker stay visible, so another class
            // can still be chosen.
            explanationView.setText(getString(R.string.NoPhotosWarning));
            photoView.setVisibility(View.GONE);
            revealButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        setContentView(layoutPL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_name_quiz, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showClassList(View v){
        PopupMenu popupMenu = new PopupMenu(this, v);
        // Menu item ids equal the class index, which the click handler uses as the new
        // selectedPeriod.
        for (int i=0;i<visibleClasses;i++){
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE,
                    periodLabels[i]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                selectedPeriod=item.getItemId();
                classButton.setText(periodLabels[selectedPeriod]);
                // Reloading resets photoCount, so the round restarts for the new class, and the
                // same visibility rules as in onCreate are applied.
                loadStudentPhotos();
                if (validPhotoCount>0) {
                    explanationView.setText(getString(R.string.QuizExplanation));
                    revealButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.VISIBLE);
                    showRandomPhoto();
                }
                else{
                    explanationView.setText(getString(R.string.NoPhotosWarning));
                    photoView.setVisibility(View.GONE);
                    revealButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onClick(View view) {
    }
}
