/*
 * Builds a screen of tappable rows for backing up, restoring, emailing and syncing the "UserDB"
 * preferences, and carries out those actions. Each row opens a dialog whose listener is given this
 * activity and calls back into its public methods and fields. Device folders are listed here with
 * File. Cloud listing, download and upload run in AsyncTask inner classes, which record an error
 * string in doInBackground and show one alert in onPostExecute. The tasks take their input from
 * shared fields (restoreLocation, selectedOption, restoreChoice, selectedFileName/Id,
 * selectedFile, selectedName/Value), so those must be set before a task is started. connectClouds
 * runs before the rows are built because the cloud rows appear only when a client exists.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialogs.BackupRestoreClickListener;
import app.dialogs.BackupRestoreListener;
import app.dialogs.BackupRestoreSelectListener;
import app.dialogs.BackupTargetClickListener;
import app.dialogs.BackupWriter;
import app.dialogs.CloudSyncListener;
import app.dialogs.RestoreBackupClickListener;
import app.dialogs.RestoreChoiceClickListener;
import app.dialogs.RestoreChoiceListener;
import app.dialogs.SettingsFileImporter;
import app.dialogs.SettingsRestoreClickListener;
import app.dialogs.SettingsWriter;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backs up all of "UserDB" to a file in UserBackup/, restores a backup from the device
 * (UserBackup/, AutoBackup/) or from the linked cloud, emails a backup, backs up and restores the
 * settings alone (UserBackup/Settings/), and syncs the two CloudBackup/ files with the linked
 * Dropbox or Drive account. The file format is BackupWriter's.
 */
public class SettingsBackupRestore extends AppCompatActivity {
    //GOOGLE - Local variables
    public DbxClientV2 dropboxClient;
    /**
     * Null unless a Drive account name is stored; being non-null makes Drive a restore target and
     * shows the cloud rows.
     */
    public Drive driveService;
    /**
     * Always built by connectClouds; saveBackup tests its account name to decide on a Drive
     * upload.
     */
    public GoogleAccountCredential driveCredential;
    /**
     * The Dropbox token read from prefs; null means dropboxClient is never built.
     */
    public String accessToken;

    /**
     * Full Drive scope, passed to the OAuth2 credential.
     */
    public static final String[] SCOPES = {DriveScopes.DRIVE};
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    public int privateMode = 0;
    public SharedPreferences prefs;
    public float scale;
    public float density;
    /**
     * Base spacing of 5 × scale, e.g. scale 2 gives 10 px; rows and margins use multiples of it.
     */
    public int padding;
    public int currentYear;
    public String deviceType;
    public String market;
    public boolean darkMode = false;
    public String settingsPath;

    // Backup chosen in the backup list, uploaded by DropboxUploadTask/DriveUploadTask; null for the
    // cloud-sync files.
    public String selectedFile;
    // "Device", "Dropbox" or "Drive", set by chooseLocation
    public String restoreLocation = "Device";
    // 0 = UserBackup, 1 = AutoBackup folder of the cloud
    public int selectedOption;
    /**
     * Parallel to backupFileIds: entry i of each describes the same cloud file, filled by
     * listDriveFolder or listDropboxFolder.
     */
    public String[] backupFileNames = new String[0];
    /**
     * Drive file ids, or lowercase Dropbox paths, used as the download key.
     */
    public String[] backupFileIds = new String[0];
    /**
     * The cloud file RestoreTask downloads: the name sets the local file name, the id is passed to
     * download.
     */
    public String selectedFileName, selectedFileId;
    /**
     * Device files in the order shown by chooseLocation, so a tapped index selects the file.
     */
    public File[] restoreFiles = new File[0];
    /**
     * Index into restoreFiles, read by RestoreTask for a device restore.
     */
    public int restoreChoice;
    // Backups offered for email: names shown, paths used
    public String[] itemNames = new String[0];
    public String[] itemValues = new String[0];
    /**
     * Read by ItemTask: the name becomes the email subject, the value is the file path.
     */
    public String selectedName, selectedValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background so each row gets the standard pressed
        // feedback through outValue.resourceId.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        prefs = getSharedPreferences("UserDB", privateMode);
        // The extras are required; with none, getExtras returns null and the reads below throw.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        currentYear = extras.getInt("currentYear");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Only "ltablet" and "mtablet" may rotate; all other devices are locked to portrait.
        // deviceType must not be null here.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        density = scale;
        padding = (int) (5.0f * scale);
        // Where backupSettings writes and showSettingsFiles looks.
        settingsPath = getExternalFilesDir(null) + "/UserBackup/Settings";

        // Must run before the rows below, since the cloud rows depend on the clients it creates.
        connectClouds(this);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            linearLayout.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.BackupRestore));
        linearLayout.addView(myToolbar);

        // The light status bar flag exists from API 23; it gives dark icons on the light toolbar
        // color.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!darkMode) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Side margins of 4 × padding, e.g. 40 px at scale 2.
        rows.setPadding(padding * 4, 0, padding * 4, 0);
        // The rows sit in a ScrollView so all of them stay reachable on short screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(rows);
        linearLayout.addView(scrollView);

        addRow(rows, outValue, getString(R.string.BackupData), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackupList();
            }
        });
        addRow(rows, outValue, getString(R.string.RestoreData), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreTargets();
            }
        });
        addRow(rows, outValue, getString(R.string.EmailBackup), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmailList();
            }
        });
        addRow(rows, outValue, getString(R.string.BackupSettings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupSettings();
            }
        });
        addRow(rows, outValue, getString(R.string.RestoreSettings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsFiles();
            }
        });
        // Cloud sync only with a linked account
        if (dropboxClient != null || driveService != null) {
            addRow(rows, outValue, getString(R.string.CloudSync), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the sync uploads the CloudBackup files, not a chosen backup
                    selectedFile = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                    builder.setTitle(getString(R.string.CloudSync));
                    // The listener receives this activity, with selectedFile already cleared
                    // above.
                    builder.setPositiveButton(getString(R.string.OK), new CloudSyncListener(SettingsBackupRestore.this));
                    builder.setNegativeButton(getString(R.string.Cancel), null);
                    builder.show();
                }
            });
            addRow(rows, outValue, getString(R.string.CloudRestore), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                    builder.setTitle(getString(R.string.CloudRestore));
                    builder.setPositiveButton(getString(R.string.OK), new SettingsRestoreClickListener(SettingsBackupRestore.this));
                    builder.setNegativeButton(getString(R.string.Cancel), null);
                    builder.show();
                }
            });
        }
        setContentView(linearLayout);
    }

    /**
     * Adds one clickable text row and a divider below it; outValue must hold the resource resolved
     * in onCreate.
     */
    public void addRow(LinearLayout parent, TypedValue outValue, String text, View.OnClickListener listener) {
        TextView row = new TextView(this);
        row.setText(text);
        // Without a unit, setTextSize takes scaled pixels (sp).
        row.setTextSize(17);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding * 3, padding * 4, padding, padding * 4);
        if (darkMode) {
            row.setTextColor(Color.rgb(230, 230, 230));
        } else {
            row.setTextColor(Color.rgb(30, 30, 30));
        }
        row.setClickable(true);
        row.setBackgroundResource(outValue.resourceId);
        row.setOnClickListener(listener);
        parent.addView(row);
        View line = new View(this);
        line.setBackgroundColor(Color.rgb(180, 180, 180));
        // A full-width divider 1 px high.
        parent.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /** The clients of the linked Drive account and Dropbox token in prefs; TeacherAidePro's daily backup uses them too. */
    public void connectClouds(Context context) {
        //Credentials: the account name must be set before the service is built
        driveCredential = GoogleAccountCredential.usingOAuth2(context.getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        // A missing account name stores null, which leaves driveService unbuilt.
        driveCredential.setSelectedAccountName(prefs.getString("driveAccountName", null));
        if (driveCredential.getSelectedAccountName() != null) {
            // The root URL comes from the system property "cloud.rootUrl" when set, else the Drive
            // library default.
            driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                    .setApplicationName(context.getString(R.string.app_name))
                    .setRootUrl(System.getProperty("cloud.rootUrl", Drive.DEFAULT_ROOT_URL))
                    .build();
        }
        // No existing client is cleared here; a null token just leaves dropboxClient as it was.
        accessToken = prefs.getString("dropboxToken", null);
        if (accessToken != null) {
            DbxRequestConfig config = DbxRequestConfig.newBuilder("TeacherAidePro3")
                    .withHttpRequestor(new cloudstandin.CloudStandInServer.Requestor(System.getProperty("cloud.rootUrl"))).build();
            dropboxClient = new DbxClientV2(config, accessToken);
        }
    }

    /** Files of a folder under the app's external files, by name; none when it is missing. */
    public List<File> listBackupFiles(String folder) {
        // The folder argument must begin with "/", as it is appended directly to the external
        // files path.
        List<File> list = new ArrayList<>();
        // listFiles returns null when the folder is missing or is not a directory.
        File[] files = new File(getExternalFilesDir(null) + folder).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders, such as Settings inside UserBackup, are skipped.
                if (file.isFile()) {
                    list.add(file);
                }
            }
        }
        // Files compare by path, so within one folder they sort by name, case-sensitively.
        Collections.sort(list);
        return list;
    }

    /** Item 0 makes a new backup file; the others write the current data into that file. */
    public void showBackupList() {
        List<File> files = listBackupFiles("/UserBackup");
        // One extra slot for the new-file entry; e.g. two files give three items, with file i at
        // index i + 1.
        String[] fileNames = new String[files.size() + 1];
        fileNames[0] = getString(R.string.NewBackupFile);
        for (int i = 0; i < files.size(); i++) {
            fileNames[i + 1] = files.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.BackupData));
        // The listener gets the names so it can map a tapped index back to a file.
        builder.setItems(fileNames, new BackupRestoreListener(this, fileNames));
        builder.show();
    }

    public void showRestoreTargets() {
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.Device));
        if (dropboxClient != null) {
            options.add(getString(R.string.Dropbox));
        }
        if (driveService != null) {
            options.add(getString(R.string.Drive));
        }
        // With no cloud linked the target dialog is skipped.
        if (options.size() == 1) {
            chooseLocation("Device");
        } else {
            // The order is Device, then Dropbox, then Drive, leaving out the unlinked ones; the
            // listener maps an index through this array.
            String[] optionArray = options.toArray(new String[0]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.RestoreData));
            builder.setItems(optionArray, new BackupTargetClickListener(this, optionArray));
            builder.show();
        }
    }

    /** Device: lists the backups of UserBackup and AutoBackup; a cloud: asks for the folder first. */
    public void chooseLocation(String location) {
        // OptionTask and RestoreTask branch on this value later.
        restoreLocation = location;
        if (location.equals("Device")) {
            List<File> files = listBackupFiles("/UserBackup");
            // UserBackup files come first, then AutoBackup, each sorted separately; dialog indices
            // match restoreFiles.
            files.addAll(listBackupFiles("/AutoBackup"));
            if (files.isEmpty()) {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
                return;
            }
            restoreFiles = files.toArray(new File[0]);
            String[] names = new String[restoreFiles.length];
            for (int i = 0; i < restoreFiles.length; i++) {
                // The folder prefix, e.g. "AutoBackup/x.txt", tells apart files of the same name
                // in both folders.
                names[i] = restoreFiles[i].getParentFile().getName() + "/" + restoreFiles[i].getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.SelectFileToRestore));
            builder.setItems(names, new RestoreChoiceClickListener(this));
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.SelectOption));
            // Item 0 is UserBackup and item 1 AutoBackup, the same numbering as selectedOption.
            builder.setItems(new String[]{"UserBackup", "AutoBackup"}, new BackupRestoreClickListener(this));
            builder.show();
        }
    }

    public void showEmailList() {
        List<File> files = listBackupFiles("/UserBackup");
        files.addAll(listBackupFiles("/AutoBackup"));
        if (files.isEmpty()) {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            return;
        }
        itemNames = new String[files.size()];
        itemValues = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            itemNames[i] = files.get(i).getName();
            // Same index as itemNames: the dialog shows the bare name and the listener uses the
            // full path.
            itemValues[i] = files.get(i).getPath();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.EmailBackup));
        builder.setItems(itemNames, new BackupRestoreSelectListener(this));
        builder.show();
    }

    public void backupSettings() {
        // A year-month-day_hour-minute-second stamp; Locale.US keeps the digits the same whatever
        // the device language.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Each call writes a new file named Settings_ plus the stamp plus .txt.
        new SettingsWriter().writeSettings(this, settingsPath + "/Settings_" + stamp + ".txt", prefs);
        showAlert(getString(R.string.Alert), getString(R.string.FileHasBeenSaved));
    }

    public void showSettingsFiles() {
        // The listener receives the File array so a tapped index selects its file.
        List<File> list = listBackupFiles("/UserBackup/Settings");
        if (list.isEmpty()) {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            return;
        }
        File[] files = list.toArray(new File[0]);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.RestoreSettings));
        builder.setItems(names, new RestoreBackupClickListener(this, files));
        builder.show();
    }

    /** Writes a new backup file from the typed name, uploads it to a linked cloud, and emails it when asked. */
    public void saveBackup(String name, boolean email) {
        // A blank or spaces-only name is refused before anything is written.
        if (name.trim().equals("")) {
            showAlert(getString(R.string.NoNameWarningTitle), getString(R.string.NoNameWarningMessage));
            return;
        }
        // Each of \ / ? : " * > < | becomes "-"; e.g. "  Term:1 " becomes "Term-1.txt".
        String fileName = name.trim().replaceAll("[\\\\/?:\"*><|]", "-") + ".txt";
        File file = new File(getExternalFilesDir(null) + "/UserBackup/" + fileName);
        new BackupWriter().writeData(this, file.getPath(), prefs);
        // True once an upload task was started; those tasks show their own saved alert, so the
        // local one is skipped.
        boolean something = false;
        if (dropboxClient != null) {
            // Set before execute because the task reads it on its background thread.
            selectedFile = fileName;
            new DropboxUploadTask().execute("hi", null, null);
            something = true;
        }
        // Tests the credential's account name, which connectClouds also used to decide whether to
        // build driveService.
        if (driveCredential.getSelectedAccountName() != null) {
            selectedFile = fileName;
            new DriveUploadTask().execute("hi", null, null);
            something = true;
        }
        // With email the share sheet opens at once, while any uploads still run.
        if (email) {
            emailBackup(file, fileName);
        } else if (!something) {
            showAlert(getString(R.string.Alert), getString(R.string.FileHasBeenSaved));
        }
    }

    public void emailBackup(File file, String name) {
        // The authority must match a FileProvider declared for the app, and the file must lie in
        // one of its paths.
        Uri uri = FileProvider.getUriForFile(this, "com.apps.ips.teacheraidepro3.provider", file);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.BackupRestore) + ": " + name);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setType("text/plain");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            showAlert(getString(R.string.Alert), getString(R.string.NoEmailAppAvailable));
        }
    }

    /** Replaces all of UserDB with the entries of a backup file; false when the file is no backup. */
    public boolean restoreBackup(File file) {
        Map<String, Object> entries = SettingsFileImporter.readEntries(file);
        // Returning before edit() leaves UserDB untouched when the file is not a backup.
        if (entries == null) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first means keys missing from the backup do not survive the restore.
        editor.clear();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            SettingsFileImporter.putEntry(editor, entry.getKey(), entry.getValue());
        }
        // commit writes synchronously; this method is called from the background tasks below.
        editor.commit();
        return true;
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        // The button only closes the dialog.
        builder.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Nothing to do on dismiss
            }
        });
        builder.create().show();
    }

    //Cloud helpers (run on the tasks' threads)
    /** Id of a folder of the Drive app folder "TeacherAidePro (v3)", made when missing. */
    public String driveFolderId(String folderName) throws IOException {
        // The top folder is searched without a parent, so it is found anywhere in Drive, and it is
        // created under root when missing.
        String parentId = findDriveFolder("TeacherAidePro (v3)", null);
        return findDriveFolder(folderName, parentId);
    }

    public String findDriveFolder(String name, String parentId) throws IOException {
        String folderId = null;
        String pageToken = null;
        do {
            FileList result = driveService.files().list()
                    .setQ("name='" + name + "'" + (parentId == null ? "" : " and '" + parentId + "' in parents") + " and mimeType='application/vnd.google-apps.folder' and trashed = false")
                    .setSpaces("drive")
                    .setFields("nextPageToken, files(id, name)")
                    .setPageToken(pageToken)
                    .execute();
            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                // With several matches, the last one listed is kept.
                folderId = file.getId();
            }
            // A null token means the last page has been read.
            pageToken = result.getNextPageToken();
        } while (pageToken != null);
        // Nothing matched, so the folder is created; callers get an id or an IOException.
        if (folderId == null) {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setParents(Collections.singletonList(parentId == null ? "root" : parentId));
            fileMetadata.setName(name);
            fileMetadata.setMimeType("application/vnd.google-apps.folder");
            folderId = driveService.files().create(fileMetadata).setFields("id").execute().getId();
        }
        return folderId;
    }

    /** Names into backupFileNames and ids into backupFileIds, for the files of a Drive folder. */
    public void listDriveFolder(String folderName) throws IOException {
        List<String> names = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Creates the folder when missing, so a new account yields empty arrays rather than an
        // error.
        String folderId = driveFolderId(folderName);
        String pageToken = null;
        do {
            FileList result = driveService.files().list()
                    .setSpaces("drive")
                    .setQ("'" + folderId + "' in parents and trashed = false")
                    .setOrderBy("createdTime")
                    .setFields("nextPageToken, files(id, name)")
                    .setPageToken(pageToken).execute();
            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                names.add(file.getName());
                ids.add(file.getId());
            }
            pageToken = result.getNextPageToken();
        } while (pageToken != null);
        backupFileNames = names.toArray(new String[0]);
        backupFileIds = ids.toArray(new String[0]);
    }

    public void listDropboxFolder(String folderName) throws DbxException {
        List<String> names = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // A missing folder throws ListFolderErrorException, which OptionTask treats as no files.
        ListFolderResult result = dropboxClient.files().listFolder("/" + folderName);
        while (true) {
            for (Metadata entry : result.getEntries()) {
                // Only file entries are kept; folders are skipped.
                if (entry instanceof FileMetadata) {
                    names.add(entry.getName());
                    // The lowercase path serves as the id later passed to download.
                    ids.add(entry.getPathLower());
                }
            }
            // While more entries exist, the cursor fetches the next batch.
            if (!result.getHasMore()) break;
            result = dropboxClient.files().listFolderContinue(result.getCursor());
        }
        backupFileNames = names.toArray(new String[0]);
        backupFileIds = ids.toArray(new String[0]);
    }

    public void driveUpload(String folderName, File file) throws IOException {
        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        fileMetadata.setName(file.getName());
        // Each upload creates a new Drive file, so uploading the same name again adds another
        // copy.
        fileMetadata.setParents(Collections.singletonList(driveFolderId(folderName)));
        driveService.files().create(fileMetadata, new FileContent("text/plain", file)).setFields("id").execute();
    }

    public void dropboxUpload(String folderName, File file) throws DbxException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            // OVERWRITE replaces a file already at that Dropbox path.
            dropboxClient.files().uploadBuilder("/" + folderName + "/" + file.getName())
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(in);
        }
    }

    /** Downloads a Drive file id or Dropbox path into file. */
    public void download(String location, String id, File file) throws DbxException, IOException {
        // Creates the missing parent folders so the output stream can be opened.
        file.getParentFile().mkdirs();
        // A failed download leaves a partial file; RestoreTask downloads to a ".part" file for
        // that reason.
        try (OutputStream out = new FileOutputStream(file)) {
            if (location.equals("Dropbox")) {
                dropboxClient.files().download(id).download(out);
            } else {
                driveService.files().get(id).executeMediaAndDownloadTo(out);
            }
        }
    }

    /** Restores the two CloudBackup files after a sync task downloaded them. */
    public boolean restoreCloudFiles() {
        String dir = getExternalFilesDir(null) + "/CloudBackup/";
        // The result reflects the data file only; the settings file is imported either way.
        boolean restored = restoreBackup(new File(dir + "BackupDataForCloudSync.txt"));
        new SettingsFileImporter().importSettings(dir + "BackupSettingsForCloudSync.txt", this);
        return restored;
    }

    /** Lists the chosen cloud folder (selectedOption) and offers its files for restore. */
    public class OptionTask extends AsyncTask<String, String, String> {
        public String error;

        @Override
        public String doInBackground(String... params) {
            String folder = selectedOption == 0 ? "UserBackup" : "AutoBackup";
            // Cleared first, so a failed or missing listing leaves no names from an earlier run.
            backupFileNames = new String[0];
            backupFileIds = new String[0];
            try {
                if (restoreLocation.equals("Dropbox")) {
                    listDropboxFolder(folder);
                } else {
                    listDriveFolder(folder);
                }
            } catch (ListFolderErrorException e) {
                // A missing folder sets no error: the arrays stay empty and onPostExecute reports
                // no files.
                if (!e.errorValue.isPath() || !e.errorValue.getPathValue().isNotFound()) {
                    error = e.toString();
                }
            } catch (DbxException | IOException e) {
                error = e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // An error comes first, then the file list, then the no-files alert.
            if (error != null) {
                showAlert(getString(R.string.Alert), error);
            } else if (backupFileNames.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                // The listener indexes backupFileNames and backupFileIds with the tapped position.
                builder.setItems(backupFileNames, new RestoreChoiceListener(SettingsBackupRestore.this));
                builder.show();
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }
    }

    /** Emails the backup chosen in the email list (selectedName, path in selectedValue). */
    public class ItemTask extends AsyncTask<String, String, String> {
        public File file;

        @Override
        public String doInBackground(String... params) {
            // Only the File is built here; the email intent is started from onPostExecute.
            file = new File(selectedValue);
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            emailBackup(file, selectedName);
        }
    }

    /** Restores the chosen backup: restoreFiles[restoreChoice] on the device, else the downloaded cloud file. */
    public class RestoreTask extends AsyncTask<String, String, String> {
        public boolean restored;
        public String error;

        @Override
        public String doInBackground(String... params) {
            File file;
            if (restoreLocation.equals("Device")) {
                // restoreChoice must be an index into the array that chooseLocation filled.
                file = restoreFiles[restoreChoice];
            } else {
                String folder = selectedOption == 0 ? "UserBackup" : "AutoBackup";
                // The download goes into the matching local folder, so a cloud restore also leaves
                // a local copy.
                file = new File(getExternalFilesDir(null) + "/" + folder + "/" + selectedFileName);
                // Downloading to ".part" first keeps an existing local file of that name intact if
                // the download fails.
                File part = new File(file.getPath() + ".part");
                try {
                    download(restoreLocation, selectedFileId, part);
                } catch (DbxException | IOException e) {
                    part.delete();
                    error = e.toString();
                    return null;
                }
                // If the rename fails, the data is read from the ".part" file instead.
                if (!part.renameTo(file)) {
                    file = part;
                }
            }
            // False when SettingsFileImporter does not accept the file.
            restored = restoreBackup(file);
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (error != null) {
                showAlert(getString(R.string.Alert), error);
            } else if (restored) {
                showAlert(getString(R.string.Alert), getString(R.string.DataRestored));
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NotABackupFile));
            }
        }
    }

    /** Dropbox: fetches the CloudBackup files and restores them. */
    public class CloudSyncTask extends AsyncTask<String, String, String> {
        public boolean restored;
        public String error;

        @Override
        public String doInBackground(String... params) {
            String dir = getExternalFilesDir(null) + "/CloudBackup/";
            try {
                download("Dropbox", "/CloudBackup/BackupDataForCloudSync.txt", new File(dir + "BackupDataForCloudSync.txt"));
                download("Dropbox", "/CloudBackup/BackupSettingsForCloudSync.txt", new File(dir + "BackupSettingsForCloudSync.txt"));
                // Runs only after both downloads succeeded.
                restored = restoreCloudFiles();
            } catch (DownloadErrorException e) {
                // A missing cloud file is not an error; restored stays false and the user sees the
                // no-files alert.
                if (!e.errorValue.isPath() || !e.errorValue.getPathValue().isNotFound()) {
                    error = e.toString();
                }
            } catch (DbxException | IOException e) {
                error = e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (error != null) {
                showAlert(getString(R.string.Alert), error);
            } else if (restored) {
                showAlert(getString(R.string.Alert), getString(R.string.DataRestored));
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }
    }

    /** Drive: fetches the newest CloudBackup files and restores them. */
    public class GoogleSyncTask extends AsyncTask<String, String, String> {
        public boolean restored;
        public String error;

        @Override
        public String doInBackground(String... params) {
            String dir = getExternalFilesDir(null) + "/CloudBackup/";
            try {
                // Also creates CloudBackup on Drive when missing, giving an empty list.
                listDriveFolder("CloudBackup");
                boolean dataFound = false;
                boolean settingsFound = false;
                // the last file listed under each name wins
                for (int i = 0; i < backupFileNames.length; i++) {
                    if (backupFileNames[i].equals("BackupDataForCloudSync.txt") || backupFileNames[i].equals("BackupSettingsForCloudSync.txt")) {
                        // With the list ordered oldest first, the newest copy of each name is
                        // written last over the same local file.
                        download("Drive", backupFileIds[i], new File(dir + backupFileNames[i]));
                        dataFound |= backupFileNames[i].equals("BackupDataForCloudSync.txt");
                        settingsFound |= backupFileNames[i].equals("BackupSettingsForCloudSync.txt");
                    }
                }
                // Both files are required; with either missing, restored stays false.
                if (dataFound && settingsFound) {
                    restored = restoreCloudFiles();
                }
            } catch (DbxException | IOException e) {
                error = e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (error != null) {
                showAlert(getString(R.string.Alert), error);
            } else if (restored) {
                showAlert(getString(R.string.Alert), getString(R.string.DataRestored));
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }
    }

    /** Dropbox: uploads the two CloudBackup files. */
    public class CloudUploadTask extends AsyncTask<String, String, String> {
        public String error;

        @Override
        public String doInBackground(String... params) {
            String dir = getExternalFilesDir(null) + "/CloudBackup/";
            try {
                // The first failure stops the second upload.
                dropboxUpload("CloudBackup", new File(dir + "BackupDataForCloudSync.txt"));
                dropboxUpload("CloudBackup", new File(dir + "BackupSettingsForCloudSync.txt"));
            } catch (DbxException | IOException e) {
                error = e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (error != null) {
                showAlert(getString(R.string.Alert), error);
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.FileHasBeenSaved));
            }
        }
    }

    /** Drive: uploads UserBackup/selectedFile, or the two CloudBackup files when none is selected. */
    public class DriveUploadTask extends AsyncTask<String, String, String> {
        public String error;

        @Override
        public String doInBackground(String... params) {
            String dir = getExternalFilesDir(null).toString();
            try {
                // A null selectedFile means the cloud-sync upload of the two CloudBackup files.
                if (selectedFile != null) {
                    driveUpload("UserBackup", new File(dir + "/UserBackup/" + selectedFile));
                } else {
                    driveUpload("CloudBackup", new File(dir + "/CloudBackup/BackupDataForCloudSync.txt"));
                    driveUpload("CloudBackup", new File(dir + "/CloudBackup/BackupSettingsForCloudSync.txt"));
                }
            } catch (IOException e) {
                error = e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (error != null) {
                showAlert(getString(R.string.Alert), error);
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.FileHasBeenSaved));
            }
        }
    }

    /** Dropbox: uploads UserBackup/selectedFile. */
    public class DropboxUploadTask extends AsyncTask<String, String, String> {
        public String error;

        @Override
        public String doInBackground(String... params) {
            try {
                // selectedFile must be set before execute; saveBackup does this.
                dropboxUpload("UserBackup", new File(getExternalFilesDir(null) + "/UserBackup/" + selectedFile));
            } catch (DbxException | IOException e) {
                error = e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (error != null) {
                showAlert(getString(R.string.Alert), error);
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.FileHasBeenSaved));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toolbar's up arrow, which closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
