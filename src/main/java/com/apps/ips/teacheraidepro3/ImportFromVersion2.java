/*
 * Shows a screen for importing backups from a TAPro2/UserBackup folder on external storage, with
 * its whole layout built in code from display settings passed in the launching intent. The term
 * text opens a seven-choice term list handled by ImportVersionClickListener. The hints text lists
 * the backup files and hands the chosen one to BackupSelectListener, but only after selectedTerm
 * has left -1, so a term has to be chosen first. The last text opens a tutorial video in the
 * YouTube app when it is installed, otherwise in a browser.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.click.listeners.BackupSelectListener;
import app.dialogs.ImportVersionClickListener;

import java.io.File;

/**
 * Public fields let the dialog listeners, which receive this activity, read and change the
 * screen's state.
 */
public class ImportFromVersion2 extends AppCompatActivity {
    /**
     * Filled from the "currentYearInt" extra.
     */
    public int currentYear=0;
    public float scale;
    public TextView termButton;
    public boolean darkMode=false;
    public String deviceType;
    public int screenWidth;
    public int screenHeight;
    /**
     * Base spacing unit in pixels, scale times 5, so padding grows with screen density.
     */
    public int padUnit;
    /**
     * -1 means no term chosen yet, and the hints handler refuses to list backups while it stays
     * -1.
     */
    public int selectedTerm=-1;

    /**
     * Shows a message with a single dismiss button; the empty listener is enough because tapping
     * the button closes the dialog.
     */
    public void showAlert(String title,String txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(txt);
        builder.setPositiveButton(getString(R.string.Dismiss),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The caller must supply extras with "scale", "currentYearInt" and "deviceType"; a missing
        // bundle or device type makes the reads below throw.
        super.onCreate(savedInstanceState);
        Bundle extras=null;
        extras=getIntent().getExtras();
        scale=extras.getFloat("scale");
        currentYear=extras.getInt("currentYearInt");
        deviceType=extras.getString("deviceType");
        // darkMode is passed as its own default, so an intent without the extra keeps the light
        // theme.
        darkMode=extras.getBoolean("darkMode",darkMode);
        // The theme is set before any view is created so that the views pick up its styling.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        }

        else{
            setTheme(R.style.AppTheme);
        }
        // With a scale of 2.0 this gives 10 pixels; values are truncated toward zero.
        padUnit=(int)(scale*5);
        // Any device type other than the two tablet kinds is held in portrait, while tablets keep
        // whatever orientation they start in.
        if (!(deviceType.equals("ltablet")) && !(deviceType.equals("mtablet"))){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        // Window size in pixels, used later to tell portrait from landscape and to size the side
        // padding.
        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        screenWidth = windowSize.x;
        screenHeight = windowSize.y;

        LinearLayout mainLayout=new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (darkMode){mainLayout.setBackgroundColor(Color.BLACK);}
        else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        Drawable backArrow=getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow so it matches the title colour on the chosen toolbar
            // background.
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        mainLayout.addView(myToolbar);

        // From Android M the light-status-bar flag gives dark icons on the light bar; older
        // releases lack the flag, so a mid grey bar is used to keep white icons readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!darkMode) {
                int flags=getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                int flags=getWindow().getDecorView().getSystemUiVisibility();
                // The dark branch writes the flags back unchanged, so the light-status-bar bit
                // stays as it already was.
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
        TextView infoBlock=new TextView(this);
        infoBlock.setTextSize(15);
        if (darkMode){infoBlock.setTextColor(Color.rgb(230,230,230));}
        else {
            infoBlock.setTextColor(Color.rgb(30,30,30));
        }
        // In landscape each side gets a quarter of the width, keeping the text in the middle half;
        // with a width of 2000 that is 500 pixels per side.
        if(screenWidth<screenHeight){
            infoBlock.setPadding(padUnit*4,padUnit*4,padUnit*3,padUnit*4);
        }
        else{
            infoBlock.setPadding(screenWidth/4,padUnit*2,screenWidth/4,padUnit*3);
        }
        infoBlock.setText(getString(R.string.ImportVersion2Description));

        termButton=new TextView(this);
        termButton.setGravity(Gravity.CENTER_HORIZONTAL);
        termButton.setText(getString(R.string.SelectTerm));
        termButton.setPadding(padUnit,padUnit,padUnit,padUnit*3);
        termButton.setTextSize(19);
        termButton.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        termButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entry 0 offers all six terms together, and entries 1 to 6 offer one term each.
                String[] terms=new String[7];
                terms[0]=getString(R.string.Term)+" 1 - 6";
                terms[1]=getString(R.string.Term)+" 1";
                terms[2]=getString(R.string.Term)+" 2";
                terms[3]=getString(R.string.Term)+" 3";
                terms[4]=getString(R.string.Term)+" 4";
                terms[5]=getString(R.string.Term)+" 5";
                terms[6]=getString(R.string.Term)+" 6";
                AlertDialog.Builder builder2 = new AlertDialog.Builder(ImportFromVersion2.this);
                builder2.setTitle(getString(R.string.SelectV2TermToImport));
                // The int array lines up with terms by position: the all-terms entry pairs with
                // 10, and Term 1 through Term 6 pair with 0 through 5.
                builder2.setItems(terms, new ImportVersionClickListener(ImportFromVersion2.this,terms,new int[]{10,0,1,2,3,4,5}));
                AlertDialog alert = builder2.create();
                alert.show();
            }
        });
        TextView hints=new TextView(this);
        hints.setGravity(Gravity.CENTER_HORIZONTAL);
        hints.setText(getString(R.string.HintsImportV2Text));
        hints.setTextSize(20);
        if (darkMode) {
            hints.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            hints.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        hints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: term chosen, then folder present, then files
                // present, each failing with its own alert.
                if (selectedTerm==-1){
                    showAlert(getString(R.string.Alert),getString(R.string.SelectTermFirst));
                }
                else{
                    File f=new File(Environment.getExternalStorageDirectory() + "/TAPro2/UserBackup");
                    if (f.exists()){
                        // let the user pick one of the version 2 backup files
                        File[] files=new File(Environment.getExternalStorageDirectory().toString()+"/TAPro2/UserBackup").listFiles();
                        // listFiles returns null when the path cannot be listed, for example when
                        // it is not a directory, so null and an empty array both lead to the
                        // no-files alert.
                        if (files!=null && files.length>0){
                            String[] fileNames=new String[files.length];
                            for (int i=0;i<files.length;i++){
                                fileNames[i]=files[i].getName();
                            }
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(ImportFromVersion2.this);
                            builder3.setTitle(getString(R.string.SelectV2Backup));
                            // The listener gets the same File array that the names were built
                            // from, so the tapped row index selects the matching file.
                            builder3.setItems(fileNames, new BackupSelectListener(ImportFromVersion2.this,files));
                            AlertDialog alert = builder3.create();
                            alert.show();
                        }
                        else{
                            showAlert(getString(R.string.Alert),getString(R.string.NoFilesPresent));
                        }
                    }
                    else{
                        showAlert(getString(R.string.Alert),getString(R.string.NoV2BackupExists));
                    }
                }
            }
        });
        TextView videoTutorial=new TextView(this);
        videoTutorial.setGravity(Gravity.CENTER_HORIZONTAL);
        videoTutorial.setText(getString(R.string.YouTubeTutorial));
        videoTutorial.setPadding(padUnit,padUnit*5,padUnit,padUnit);
        videoTutorial.setTextSize(20);
        if (darkMode) {
            videoTutorial.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            videoTutorial.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        videoTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getApplicationInfo throws NameNotFoundException when the package is absent, and
                // that result chooses between the app's own link scheme and a web address.
                boolean youtubeInstalled=false;
                try {
                    getPackageManager().getApplicationInfo("com.google.android.youtube",0);
                    youtubeInstalled=true;
                } catch (PackageManager.NameNotFoundException e) {
                    youtubeInstalled=false;
                }
                if (youtubeInstalled) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("vnd.youtube:" + "TAsvMYg_wDw")));
                }
                else {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=TAsvMYg_wDw")));
                }
            }
        });
        mainLayout.addView(infoBlock);
        mainLayout.addView(termButton);
        mainLayout.addView(hints);
        mainLayout.addView(videoTutorial);
        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        // The toolbar's back arrow finishes the activity; the item is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();

        }

        return super.onOptionsItemSelected(item);
    }
}
