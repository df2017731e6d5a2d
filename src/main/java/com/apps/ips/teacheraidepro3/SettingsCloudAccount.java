/*
 * Settings screen that lets the user link a Dropbox account or a Google Drive account for cloud
 * storage, with its whole layout built in code from launch extras (scale, device type, dark mode).
 * Turning Drive on clears any Dropbox token and unchecks Dropbox, and starting Dropbox sign-in
 * unchecks Drive. Choices persist in the "UserDB" shared preferences under "dropboxToken" and
 * "driveAccountName", and onStart and onResume rebuild the Drive service and the Dropbox client
 * from them. Once an account is linked, a background task makes sure the expected remote folders
 * exist. Account picking and auth recovery return through onActivityResult with codes 1000 and
 * 1001, and the contacts permission prompt uses 1003.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;


import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements PermissionCallbacks so EasyPermissions can route the results forwarded from
 * onRequestPermissionsResult back to this activity.
 */
public class SettingsCloudAccount extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    //GOOGLE - Local variables
    public DbxClientV2 dropboxClient;
    /**
     * Built from credential whenever an account name is known, and set to null when the Drive
     * switch is turned off.
     */
    public Drive driveService;
    /**
     * Its selected account name is the single flag onStart checks to decide whether Drive counts
     * as linked.
     */
    public GoogleAccountCredential credential;

    /**
     * Full Drive scope, handed to GoogleAccountCredential.usingOAuth2 in onCreate.
     */
    public static final String[] SCOPES = {DriveScopes.DRIVE};
    //GOOGLE - constant objects available throughout the app
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    public int privateMode = Activity.MODE_PRIVATE;
    public SharedPreferences prefs;
    public boolean darkMode = false;
    /**
     * Null means Dropbox is not linked; the value is mirrored in the "dropboxToken" preference and
     * reloaded on every onResume.
     */
    public String dropboxToken;
    /**
     * One editor is shared by the whole activity, and every change through it is followed by
     * commit(), which writes synchronously.
     */
    public SharedPreferences.Editor prefsEditor;
    public Switch dropboxSwitch;
    public Switch driveSwitch;
    public TextView dropboxPromoText;
    public TextView dropboxAccountText;
    public TextView driveAccountText;

    /**
     * "ltablet" and "mtablet" keep free rotation; any other value locks the screen to portrait.
     */
    public String deviceType;
    /**
     * Density factor from the launching intent that turns dp sizes into pixels, e.g. a scale of
     * 2.0 makes the 5 dp padding unit 10 px.
     */
    public float scale;
    public int screenWidth;
    public int screenWidthDp;
    public int paddingUnit;

    /**
     * The annotation makes EasyPermissions call this method again once GET_ACCOUNTS is granted
     * under request 1003. With a saved account name it builds the Drive service at once; otherwise
     * it opens the account chooser, whose answer arrives in onActivityResult as code 1000.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        // On API 26 and above the permission check is skipped entirely and the code goes straight
        // to the account logic.
        if(Build.VERSION.SDK_INT > 25 || EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            String drivePrefsName = prefs.getString("driveAccountName", null);
            //GOOGLE - If the preference exists, set that name as the account name and initialize the drive service
            if (drivePrefsName != null) {
                credential.setSelectedAccountName(drivePrefsName);
                // The root URL can be overridden through the "cloud.rootUrl" system property;
                // without it the library default is used.
                driveService = new Drive.Builder(httpTransport, jsonFactory, credential)
                        .setApplicationName(getString(R.string.app_name))
                        .setRootUrl(System.getProperty("cloud.rootUrl", Drive.DEFAULT_ROOT_URL))
                        .build();
                //GOOGLE - Otherwise, allow the user to select an account
            } else {
                startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        } else {
            // Shows the rationale and asks for the permission; on a grant the annotation re-runs
            // this method.
            EasyPermissions.requestPermissions(this, getString(R.string.AccessContactsDriveRationale),
                    1003, Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Static entry point that the Drive switch listener uses to reach the private chooseAccount.
     */
    public static void launchAccountChooser(SettingsCloudAccount activity) {
        activity.chooseAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 1000:
                // Only a successful result that carries extras is handled; any other result turns
                // the Drive switch off and shows that no account is selected.
                if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    // The chosen name is stored before the service is built, so onStart and
                    // chooseAccount find it on later visits.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if(accountName != null) {
                        prefsEditor.putString("driveAccountName", accountName);
                        prefsEditor.commit();
                        credential.setSelectedAccountName(accountName);
                        driveService = new Drive.Builder(httpTransport, jsonFactory, credential)
                                .setApplicationName(getString(R.string.app_name))
                                .setRootUrl(System.getProperty("cloud.rootUrl", Drive.DEFAULT_ROOT_URL))
                                .build();
                        driveAccountText.setText(credential.getSelectedAccountName());
                        String[] str = {"hi", null, null};
                        // Drive calls block on the network, so the folder check runs on a
                        // background thread.
                        DriveFolderTask gTask = new DriveFolderTask();
                        gTask.execute(str);
                    } else {
                        driveAccountText.setText(getString(R.string.NoAccountSelected));
                        driveSwitch.setChecked(false);
                    }
                } else {
                    driveAccountText.setText(getString(R.string.NoAccountSelected));
                    driveSwitch.setChecked(false);
                }
                break;
            // Code 1001 is the consent screen that DriveFolderTask opens after a
            // UserRecoverableAuthIOException; a successful result retries the folder check, and a
            // cancel changes nothing.
            case 1001:
                if(resultCode == Activity.RESULT_OK) {
                    String[] str = {"hi", null, null};
                    DriveFolderTask gTask = new DriveFolderTask();
                    gTask.execute(str);
                }
                break;
        }
    }

    /**
     * Searches Drive for a non-trashed folder named exactly "TeacherAidePro (v3)" and creates it
     * at the top level if none is found. A new instance is made for each run, so folderExists
     * starts out false every time.
     */
    public class DriveFolderTask extends AsyncTask {
        public boolean folderExists = false;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        public Object doInBackground(Object[] objects) {
            try {
                FileList result;
                String pageToken = null;

                // Pages through the results via nextPageToken until it is null; a match on any
                // page sets the flag.
                do {
                    result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for(File file : result.getFiles()) {
                        String fileId = file.getId();
                        folderExists = true;
                    }

                    pageToken = result.getNextPageToken();

                } while(pageToken != null);

                // The create call runs only when no page held a match.
                if(!folderExists) {
                    //GOOGLE - Make a "TeacherAidePro (v3)" folder
                    File fileMetadata = new File();
                    // "root" is Drive's alias for the top level of the user's own drive.
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    File folder = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();
                    String folderID = folder.getId();

                }
            } catch(IOException e) {
                // Every IO failure is logged, but only the recoverable auth type leads to a
                // prompt; any other error ends the task without creating a folder or changing the
                // UI.
                Log.e("TAPro3", "Drive folder check failed", e);
                if (e instanceof UserRecoverableAuthIOException) {
                    // The exception's intent shows the consent screen, and its result comes back
                    // to onActivityResult as code 1001.
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
        }
    }

    /**
     * Reads the linked account's email, then makes sure four top-level folders exist. For each
     * folder, a failed getMetadata leads to a create attempt, and any DbxException from that
     * create is swallowed so the remaining folders are still tried.
     */
    public class DropboxBackupTask extends AsyncTask {
        public String accountEmail = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                // If the lookup fails, the "no account" string is shown instead of an email.
                accountEmail = dropboxClient.users().getCurrentAccount().getEmail();
            } catch(Exception e) {
                accountEmail = getString(R.string.NoAccountSelected);
                Log.d("TAPro3", "CREATE dropbox files");
            }
            try {
                // Used only as an existence probe; any exception here, not just not-found, leads
                // to a create attempt.
                Metadata dir = dropboxClient.files().getMetadata("/UserBackup");
            } catch(Exception e) {
                try {
                    dropboxClient.files().createFolderV2("/UserBackup");
                } catch(DbxException f) {}
            }
            try {
                Metadata dir = dropboxClient.files().getMetadata("/AutoBackup");
            } catch(Exception e) {
                try {
                    dropboxClient.files().createFolderV2("/AutoBackup");
                } catch(DbxException f) {}
            }
            try {
                Metadata dir = dropboxClient.files().getMetadata("/CSVImport");
            } catch(Exception e) {
                try {
                    dropboxClient.files().createFolderV2("/CSVImport");
                } catch(DbxException f) {}
            }
            try {
                Metadata dir = dropboxClient.files().getMetadata("/Photos");
            } catch(Exception e) {
                try {
                    dropboxClient.files().createFolderV2("/Photos");
                } catch(DbxException f) {}
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            // Runs on the main thread, where views may be updated, after all four folder checks
            // have finished.
            dropboxAccountText.setText(accountEmail);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();

        // The launching intent must carry extras; with none, getExtras() returns null and the next
        // line throws.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        String market = extras.getString("market");

        darkMode = extras.getBoolean("darkMode");
        // The theme is chosen before any view is created, so every widget built below picks it up.
        if(darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Five dp in pixels, e.g. a scale of 3.0 gives 15 px, and every margin below is a multiple
        // of this unit.
        paddingUnit = (int) (5 * scale);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // Width in dp, e.g. 1080 px at a scale of 3.0 gives 360, which selects the side padding
        // further down.
        screenWidthDp = (int) (screenWidth / scale);

        final int screenWidthDp2 = screenWidthDp;



        // Restores the saved account name, which is null if none was ever picked, and retries
        // requests with exponential backoff.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(prefs.getString("driveAccountName", null));

        Toolbar toolbar = new Toolbar(this);
        Drawable menuIcon;
        // The toolbar is installed as the action bar here because getSupportActionBar below would
        // return null without it.
        setSupportActionBar(toolbar);
        menuIcon = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow to match the toolbar's title color.
            menuIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            menuIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(menuIcon);

        LinearLayout masterLayout = new LinearLayout(this);
        masterLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode) {
            masterLayout.setBackgroundColor(Color.BLACK);
        } else {
            masterLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        masterLayout.addView(toolbar);

        int uiOptions = 0;
        // On API 23 and above the light theme sets LIGHT_STATUS_BAR so status icons draw dark on
        // the light bar; the dark branch writes the current flags back unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!darkMode) {
                uiOptions = getWindow().getDecorView().getSystemUiVisibility();
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                uiOptions = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if(darkMode) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }

        LinearLayout pageLayout = new LinearLayout(this);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        // Wide screens get side padding, e.g. 1200 px at a scale of 2.0 is 600 dp, so each side
        // gets 1200/6 = 200 px; screens of 500 dp or less get no side padding.
        if(screenWidthDp2 > 900) {
            pageLayout.setPadding(screenWidth/4, paddingUnit, screenWidth/4, paddingUnit);
        } else if(screenWidthDp2 > 500) {
            pageLayout.setPadding(screenWidth/6, paddingUnit, screenWidth/6, paddingUnit);
        }

        TextView cloudExplanationText = new TextView(this);
        cloudExplanationText.setTextSize(15);
        if(darkMode) {
            cloudExplanationText.setTextColor(Color.rgb(210, 210, 210));
        } else {
            cloudExplanationText.setTextColor(Color.rgb(60, 60, 60));
        }
        cloudExplanationText.setText(getString(R.string.CloudExplanation));
        cloudExplanationText.setPadding(2*paddingUnit, 2*paddingUnit, 2*paddingUnit, 2*paddingUnit);

        LinearLayout dropboxRow = new LinearLayout(this);
        dropboxRow.setOrientation(LinearLayout.HORIZONTAL);
        dropboxRow.setPadding(paddingUnit, 2*paddingUnit, paddingUnit, 2*paddingUnit);

        LinearLayout dropboxTextRow = new LinearLayout(this);
        dropboxTextRow.setOrientation(LinearLayout.VERTICAL);

        TextView dropboxText = new TextView(this);
        dropboxText.setText(getString(R.string.UseDropbox));
        // A fixed 180 dp label width keeps the switches in both rows lined up.
        dropboxText.setWidth((int) (180*scale));
        dropboxText.setTextSize(18);
        dropboxText.setPadding(5*paddingUnit, paddingUnit, 4*paddingUnit, paddingUnit);
        if(darkMode) {
            dropboxText.setTextColor(Color.rgb(200, 200, 200));
        } else {
            dropboxText.setTextColor(Color.rgb(90, 90, 90));
        }

        dropboxAccountText = new TextView(this);
        dropboxAccountText.setTextSize(14);
        dropboxAccountText.setSingleLine(true);
        if(darkMode) {
            dropboxAccountText.setTextColor(Color.rgb(180, 180, 180));
        } else {
            dropboxAccountText.setTextColor(Color.rgb(120, 120, 120));
        }

        dropboxAccountText.setPadding(6*paddingUnit, paddingUnit, 4*paddingUnit, paddingUnit);
        dropboxTextRow.addView(dropboxText);
        dropboxTextRow.addView(dropboxAccountText);

        dropboxSwitch = new Switch(this);
        dropboxSwitch.setTextSize(18);
        // Checking the switch with no token unchecks Drive and leaves the activity for the Dropbox
        // sign-in flow, and onResume collects the token on return. Unchecking it with a token
        // clears the token, its preference and the client. Checking it while a token already
        // exists, as onResume does, does nothing here.
        dropboxSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    if(dropboxToken == null) {
                        // Unchecking Drive runs that switch's off branch, which also forgets the
                        // saved Drive account.
                        driveSwitch.setChecked(false);
                        Auth.startOAuth2Authentication(SettingsCloudAccount.this, "YOUR_DROPBOX_APP_KEY");
                    }
                } else {
                    if(dropboxToken != null) {
                        dropboxToken = null;
                        prefsEditor.remove("dropboxToken");
                        prefsEditor.commit();
                        dropboxAccountText.setText(getString(R.string.NoAccountSelected));
                        dropboxClient = null;
                    }
                }
            }
        });

        LinearLayout dropboxPromoLayout = new LinearLayout(this);
        dropboxPromoText = new TextView(this);
        dropboxPromoText.setText(getString(R.string.DropboxPromo));
        dropboxPromoText.setGravity(Gravity.CENTER_HORIZONTAL);
        if(darkMode) {
            dropboxPromoText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            dropboxPromoText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        dropboxPromoText.setPadding(2*paddingUnit, 0, 2*paddingUnit, 0);
        dropboxPromoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the promo text opens a web page through an ACTION_VIEW intent.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://referral.example/dropbox"));
                startActivity(browserIntent);
            }
        });
        dropboxPromoLayout.addView(dropboxPromoText);

        dropboxRow.addView(dropboxTextRow);
        dropboxRow.addView(dropboxSwitch);
        dropboxRow.addView(dropboxPromoLayout);

        LinearLayout driveRow = new LinearLayout(this);
        driveRow.setOrientation(LinearLayout.HORIZONTAL);
        driveRow.setPadding(paddingUnit, paddingUnit, paddingUnit, 3*paddingUnit);

        TextView driveText = new TextView(this);
        driveText.setText(getString(R.string.UseDrive));
        driveText.setWidth((int) (180*scale));
        if(darkMode) {
            driveText.setTextColor(Color.rgb(200, 200, 200));
        } else {
            driveText.setTextColor(Color.rgb(90, 90, 90));
        }
        driveText.setTextSize(18);
        driveText.setPadding(5*paddingUnit, paddingUnit, 4*paddingUnit, paddingUnit);

        driveAccountText = new TextView(this);
        driveAccountText.setTextSize(14);
        driveAccountText.setSingleLine(true);
        if(darkMode) {
            driveAccountText.setTextColor(Color.rgb(180, 180, 180));
        } else {
            driveAccountText.setTextColor(Color.rgb(120, 120, 120));
        }

        driveAccountText.setPadding(6*paddingUnit, paddingUnit, 4*paddingUnit, paddingUnit);

        LinearLayout driveTextRow = new LinearLayout(this);
        driveTextRow.setOrientation(LinearLayout.VERTICAL);
        driveTextRow.addView(driveText);
        driveTextRow.addView(driveAccountText);

        driveSwitch = new Switch(this);
        driveSwitch.setTextSize(18);
        // Turning Drive on drops the whole Dropbox link and opens the chooser only when no account
        // is selected, so onStart checking the switch for a saved account does not reopen it.
        // Turning Drive off clears the account name, the service and the saved preference.
        driveSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    dropboxToken = null;
                    prefsEditor.remove("dropboxToken");
                    prefsEditor.commit();
                    dropboxClient = null;
                    // The token is already null at this point, so the Dropbox listener's off
                    // branch does nothing.
                    dropboxSwitch.setChecked(false);
                    dropboxAccountText.setText(getString(R.string.NoAccountSelected));
                    if(credential.getSelectedAccountName() == null) {
                        launchAccountChooser(SettingsCloudAccount.this);
                    }
                    dropboxPromoText.setVisibility(View.VISIBLE);
                } else {
                    credential.setSelectedAccountName(null);
                    driveService = null;
                    driveAccountText.setText(getString(R.string.NoAccountSelected));
                    prefsEditor.remove("driveAccountName");
                    prefsEditor.commit();
                }
            }
        });

        driveRow.addView(driveTextRow);
        driveRow.addView(driveSwitch);

        boolean con = true;
        // A result of 0 (ConnectionResult.SUCCESS) means Play services are usable; any other code
        // leaves the Drive row off the page.
        int con2 = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if(con2 != 0) {
            con = false;
        }

        pageLayout.addView(cloudExplanationText);
        pageLayout.addView(dropboxRow);
        //GOOGLE - Only shown if Google Play services are available
        if(con) {
            pageLayout.addView(driveRow);
        }
        masterLayout.addView(pageLayout);

        setContentView(masterLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * The toolbar's back arrow closes the screen; every item still passes to super afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions run the annotated chooseAccount when request 1003 is
        // granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs before onResume, so when both a Drive account and a Dropbox token are saved, checking
     * the switch here fires the Drive listener, which removes the token before onResume reads it,
     * and Drive wins. The listener fires only when the state actually changes, so on later visits,
     * with the switch already on, it does not fire again.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(credential.getSelectedAccountName() != null) {
            driveSwitch.setChecked(true);
            driveService = new Drive.Builder(httpTransport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .setRootUrl(System.getProperty("cloud.rootUrl", Drive.DEFAULT_ROOT_URL))
                    .build();
            driveAccountText.setText(credential.getSelectedAccountName());
        } else {
            driveAccountText.setText(getString(R.string.NoAccountSelected));
        }

    }

    /**
     * Covers three cases. With no saved token and the switch on, the user is returning from
     * sign-in, so the token is taken from Auth and saved, or the switch is turned off if there is
     * none. With a saved token, the client is rebuilt and the folder task runs again on every
     * resume. With neither, the "no account" text is shown.
     */
    @Override
    // onResume() is called right after authorize() - if we were successful
    public void onResume() {
        super.onResume();

        dropboxToken = prefs.getString("dropboxToken", null);
        if(dropboxToken == null && dropboxSwitch.isChecked()) {
            String accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                dropboxToken = accessToken;
                prefsEditor.putString("dropboxToken", dropboxToken);
                prefsEditor.commit();
                // The switch is already on, so this call does not fire the listener again.
                dropboxSwitch.setChecked(true);
                //CREATE CLIENT
                DbxRequestConfig config = DbxRequestConfig.newBuilder("TeacherAidePro3")
                        .withHttpRequestor(new cloudstandin.CloudStandInServer.Requestor(System.getProperty("cloud.rootUrl"))).build();
                dropboxClient = new DbxClientV2(config, dropboxToken);
                String[] str = {"hi", null, null};
                DropboxBackupTask dTask = new DropboxBackupTask();
                dTask.execute(str);
            } else {
                // The token is null here, so the listener's off branch does nothing beyond
                // changing the switch state.
                dropboxSwitch.setChecked(false);
            }
        } else if(dropboxToken != null) {
            dropboxSwitch.setChecked(true);
            //CREATE CLIENT
            DbxRequestConfig config = DbxRequestConfig.newBuilder("TeacherAidePro3")
                    .withHttpRequestor(new cloudstandin.CloudStandInServer.Requestor(System.getProperty("cloud.rootUrl"))).build();
            dropboxClient = new DbxClientV2(config, dropboxToken);
            String[] str = {"hi", null, null};
            DropboxBackupTask dTask = new DropboxBackupTask();
            dTask.execute(str);
        } else {
            dropboxAccountText.setText(getString(R.string.NoAccountSelected));
        }
    }

    /**
     * A grant under 1003 is acted on through the annotation on chooseAccount rather than here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
