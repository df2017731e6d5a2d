/*
 * Shows a settings screen where the user links a Google account to Google Classroom, then builds
 * an OAuth2 credential and a Classroom client and checks the link by fetching the course list. The
 * account name is kept under "classRoomAccountName" in the "UserDB" preferences, and the
 * credential, the on-screen label and the client all depend on it. onCreate loads the name into
 * the credential, and onStart rebuilds the label and client from it. When no account is set, a tap
 * on the account row checks Google Play Services and calls chooseAccount; the picker's result in
 * onActivityResult saves the name, builds the client and starts ClassroomCoursesTask. A long press
 * clears the name, the credential and the client, so the next tap starts the flow again.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.AfterPermissionGranted;

import app.dialogs.SettingsClassroomErrorDialog;
import app.dialogs.ShowErrorMessageRunnable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCoursesResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//"spacing" is 5 * "scale"

public class SettingsGoogleClassroom extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    //constants and variables:
    public static final String[] SCOPES = {
            "https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos",
            "https://www.googleapis.com/auth/classroom.coursework.students",
            "https://www.googleapis.com/auth/classroom.coursework.me",
            "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"
    };
    /**
     * Mode used when onCreate opens the "UserDB" preferences; chooseAccount opens the same file
     * with MODE_PRIVATE directly.
     */
    public int prefsMode = Context.MODE_PRIVATE;
    public String deviceType;
    public String accountName;
    /**
     * Opened in onCreate; editor is its one editor, shared by onActivityResult and the long-press
     * handler, and both commit right after changing "classRoomAccountName".
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * A null selected account name on this credential is how the tap handler and onStart decide
     * that no account is linked; the long-press handler replaces it with a new credential that has
     * no account.
     */
    public GoogleAccountCredential credential;
    /**
     * Set from the launching Intent's extras in onCreate, together with scale and deviceType.
     */
    public boolean darkMode = false;
    public float scale;
    /**
     * Base padding unit in pixels; most paddings in onCreate are multiples of it.
     */
    public int spacing;
    /**
     * Read from the default display in onCreate and used only to pad the layout on tablets.
     */
    public int screenHeight;
    public int screenWidth;
    public ScrollView scrollView;
    /**
     * Label under the account row: red (UAColor in dark mode) while no account is set, PColor with
     * the name once one is linked.
     */
    public TextView accountNameText;
    /**
     * The transport and JSON factory are reused by each Classroom client built in onActivityResult
     * and onStart.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    /**
     * Null until an account is linked and set back to null on long press; ClassroomCoursesTask
     * calls it with no null check, so it must be built before the task starts, as onActivityResult
     * does.
     */
    public com.google.api.services.classroom.Classroom classroomService;

    /**
     * EasyPermissions calls this method again once request 1003 is granted, so the account lookup
     * resumes without another tap. On API 25 and below GET_ACCOUNTS must be held first; on later
     * versions the lookup runs at once. In both cases a saved name is reused, and otherwise the
     * account picker is started with request code 1000.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {

        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion <= 25) {

            if (!EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
                // Returns at once; the outcome of the permission dialog arrives in
                // onRequestPermissionsResult.
                EasyPermissions.requestPermissions(this,
               getString(R.string.ClassroomAccessRequest),
               1003, Manifest.permission.GET_ACCOUNTS);
            } else {
                //only once the permission is granted do we try to get the account name:
                String savedAccountName = getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("classRoomAccountName", null);
                if (savedAccountName != null) {
                    // Only the credential is updated here; classroomService is built later by
                    // onStart, not by this call.
                    credential.setSelectedAccountName(savedAccountName);
                } else {
                    // The picker's answer arrives in onActivityResult, which saves the name and
                    // builds the client.
                    startActivityForResult(credential.newChooseAccountIntent(), 1000);
                }
            }

        } else {
            //no permission check from API 26 on:
            String savedAccountName = getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("classRoomAccountName", null);
            if (savedAccountName != null) {
                credential.setSelectedAccountName(savedAccountName);
            } else {
                startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        }

    }

    /**
     * Long toast used by the tap and long-press handlers for status messages.
     */
    public static void showToast(SettingsGoogleClassroom activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks that the linked account can reach Classroom. It shows a blocking spinner, lists the
     * user's courses off the UI thread, sends failures to an error dialog or the consent screen,
     * and always returns null.
     */
    public class ClassroomCoursesTask extends AsyncTask<String, Void, String> {

        /**
         * Created when the task object is built, which happens on the UI thread in
         * onActivityResult.
         */
        public ProgressDialog progressDialog = new ProgressDialog(SettingsGoogleClassroom.this);

        @Override
        public void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.LinkingToClassroomAccount));
            if (darkMode) {
                // In dark mode the dialog window's background is made transparent.
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                // Blocking network request; any I/O or authorization failure goes to the catch
                // blocks below, and a null course list leaves courseInfo empty.
                List<Course> courses = classroomService.courses().list().setPageSize(0).execute().getCourses();

                // Flat layout: first the course count as a string, then each course's name
                // followed by its ID, so two courses give five entries.
                List<String> courseInfo = new ArrayList<>();
                if (courses != null) {
                    courseInfo.add("" + courses.size());
                    for (Course course : courses) {
                        //add the course name:
                        courseInfo.add(course.getName());
                        //add the course ID:
                        courseInfo.add(course.getId());

                    }
                }

            } catch (GooglePlayServicesAvailabilityIOException e) {
                // doInBackground runs on a worker thread, so the dialog is posted to the UI
                // thread; the status code tells it which Google Play Services problem to show.
                runOnUiThread(new SettingsClassroomErrorDialog(SettingsGoogleClassroom.this, e.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException e) {
                // Thrown when the user must first grant the scopes; the consent screen is started
                // with code 1001, and onActivityResult acts only on code 1000.
                startActivityForResult(e.getIntent(), 1001);
            } catch (Exception e) {
                // Any other failure shows its message text in an error dialog.
                runOnUiThread(new ShowErrorMessageRunnable(SettingsGoogleClassroom.this, new StringBuilder("The following error occurred:\n")
                        .append(e.getMessage()).toString()));
            }

            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // The null check and reset mean the dialog is dismissed only once.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Acts only on an OK result from the account picker (code 1000) that carries a name. It saves
     * the name, builds the client, marks the label and starts the course fetch; a cancel or a
     * missing name leaves everything unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            String chosenAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (chosenAccountName != null) {
                credential.setSelectedAccountName(chosenAccountName);
                editor.putString("classRoomAccountName", chosenAccountName);
                // commit writes synchronously, so chooseAccount and onStart read the new name
                // straight away.
                editor.commit();

                // The root URL comes from the "cloud.rootUrl" system property if one is set, and
                // otherwise from the library default.
                classroomService = new com.google.api.services.classroom.Classroom.Builder(httpTransport, jsonFactory, credential)
                        .setApplicationName(getString(R.string.app_name)).setRootUrl(System.getProperty("cloud.rootUrl", com.google.api.services.classroom.Classroom.DEFAULT_ROOT_URL)).build();

                accountNameText.setText(" " + chosenAccountName);
                accountNameText.setTextColor(ContextCompat.getColor(SettingsGoogleClassroom.this, R.color.PColor));

                // The arguments are ignored by doInBackground.
                new ClassroomCoursesTask().execute("hi", null, null);


            }
        }
    }

    /**
     * Builds the whole screen in code: a toolbar on top of a ScrollView that holds the explanation
     * text and the clickable account row.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        sharedPreferences = getSharedPreferences("UserDB", prefsMode);
        editor = sharedPreferences.edit();
        // The saved name is null when no account has been linked, which leaves the credential
        // without an account.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff())
                 .setSelectedAccountName(sharedPreferences.getString("classRoomAccountName", null));

        // The launching Intent must carry extras, including deviceType; if either is missing, this
        // method throws at getFloat or at deviceType.equals.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // For example, scale 2.0 gives spacing 10, so the header text gets 20 px on the left and
        // 40 px on top.
        spacing = (int) (5.0f * scale);

        //determine the screen dimensions:
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Every deviceType other than "ltablet" and "mtablet" is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            //only allow rotation for tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            linearLayout1.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout1.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        scrollView = new ScrollView(this);

        LinearLayout topLayout = new LinearLayout(SettingsGoogleClassroom.this);
        topLayout.setOrientation(LinearLayout.VERTICAL);

        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            // Portrait tablets get a tenth of the width on each side (1200 px wide gives 120 px);
            // landscape gets a quarter (1920 px gives 480 px, leaving 960 px for content).
            if (screenWidth < this.screenHeight) {
                topLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
            } else {
                topLayout.setPadding(screenWidth / 4, spacing, screenWidth / 4, spacing);
            }
        }

        final Toolbar toolbar = new Toolbar(this);

        // The getSupportActionBar calls below configure this toolbar.
        setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // The back arrow is tinted to match the title color of the current theme.
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.GoogleClassroomSettings));

        linearLayout1.addView(toolbar);

        //modify the status bar to match the toolbar color:
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!darkMode) {
                // In light mode, the light-status-bar flag switches to dark icons on the light
                // toolbar color.
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                // In dark mode the flags are written back unchanged, so the light-status-bar flag
                // is not added.
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if (darkMode) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                // Below API 23 the dark-icon flag is not used, so a mid gray is used instead of
                // the light toolbar color.
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }

        TextView headerText = new TextView(this);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if (darkMode) {
            headerText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            headerText.setTextColor(Color.rgb(30, 30, 30));
        }
        headerText.setText(getString(R.string.GoogleClassroomGeneralExplanation));
        headerText.setPadding(spacing * 2, spacing * 4, spacing, spacing);

        LinearLayout headerTextLayout = new LinearLayout(SettingsGoogleClassroom.this);
        headerTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerTextLayout.setPadding(spacing * 3, spacing * 2, spacing, spacing * 3);

        LinearLayout linearLayout2 = new LinearLayout(SettingsGoogleClassroom.this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);

        LinearLayout PDFNameLayout1 = new LinearLayout(SettingsGoogleClassroom.this);
        PDFNameLayout1.setOrientation(LinearLayout.VERTICAL);
        PDFNameLayout1.setGravity(Gravity.CENTER_VERTICAL);
        PDFNameLayout1.setPadding(spacing * 3, spacing * 2, spacing, spacing * 2);
        PDFNameLayout1.setClickable(true);
        // The selectableItemBackground resolved at the start of onCreate gives the row its touch
        // feedback.
        PDFNameLayout1.setBackgroundResource(typedValue.resourceId);

        PDFNameLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // With no account linked, Google Play Services must report SUCCESS before
                // chooseAccount runs. A user-recoverable error also shows a fix dialog; any other
                // failure shows only the toast.
                if (credential.getSelectedAccountName() == null) {
                    boolean proceed = true;
                    int availablePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SettingsGoogleClassroom.this);
                    if (GooglePlayServicesUtil.isUserRecoverableError(availablePlayServices)) {
                        proceed = false;
                        runOnUiThread(new SettingsClassroomErrorDialog(SettingsGoogleClassroom.this, availablePlayServices));
                    } else if (availablePlayServices != ConnectionResult.SUCCESS) {
                        proceed = false;
                    }
                    if (proceed) {
                        chooseAccount();
                    } else {
                        showToast(SettingsGoogleClassroom.this, "Google Play Services required: after installing, close and relaunch this app.");
                    }
                } else {
                    // With an account already linked, a tap only hints that a long press resets
                    // it.
                    showToast(SettingsGoogleClassroom.this, getString(R.string.LongPressToResetAccount));
                }
            }
        });

        PDFNameLayout1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Resets everything a link sets: the saved preference, the label, the credential
                // and the client, so the next tap goes back to chooseAccount.
                accountNameText.setText(getString(R.string.NotSet));
                editor.remove("classRoomAccountName");
                accountName = null;
                editor.commit();
                if (darkMode) {
                    accountNameText.setTextColor(ContextCompat.getColor(SettingsGoogleClassroom.this, R.color.UAColor));
                } else {
                    accountNameText.setTextColor(Color.RED);
                }
                // New credential with the same scopes but no selected account, so
                // getSelectedAccountName returns null.
                credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                        .setBackOff(new ExponentialBackOff());
                classroomService = null;
                showToast(SettingsGoogleClassroom.this, "Account has been removed.");
                return true;
            }
        });

        TextView PDFName1 = new TextView(this);
        PDFName1.setText(getString(R.string.ClassroomAccount));
        PDFName1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        if (darkMode) {
            PDFName1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            PDFName1.setTextColor(Color.rgb(30, 30, 30));
        }

        // Starts as "not set"; onStart replaces the text when the credential already has an
        // account.
        accountNameText = new TextView(this);
        accountNameText.setText(getString(R.string.NotSet));
        accountNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        if (darkMode) {
            accountNameText.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        } else {
            accountNameText.setTextColor(Color.RED);
        }

        PDFNameLayout1.addView(PDFName1);
        PDFNameLayout1.addView(accountNameText);

        topLayout.addView(headerText);
        topLayout.addView(PDFNameLayout1);

        scrollView.addView(topLayout);

        linearLayout1.addView(scrollView);
        setContentView(linearLayout1);

    }

    /**
     * Inflates menu_blank; the only item handled is the home arrow.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's back arrow closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call the callbacks below and rerun chooseAccount through
        // its @AfterPermissionGranted(1003) annotation.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A grant is handled by the annotated chooseAccount, so nothing is needed here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * After a denial nothing changes; the next tap on the account row asks again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Runs after onCreate and each time the screen returns to the foreground. When the credential
     * has an account, it shows the saved name in PColor and rebuilds classroomService from the
     * current credential.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (credential.getSelectedAccountName() != null) {
            accountNameText.setText(new StringBuilder(" ")
                       .append(sharedPreferences.getString("classRoomAccountName", null)).toString());
            accountNameText.setTextColor(ContextCompat.getColor(this, R.color.PColor));
            classroomService = new com.google.api.services.classroom.Classroom.Builder(httpTransport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name)).setRootUrl(System.getProperty("cloud.rootUrl", com.google.api.services.classroom.Classroom.DEFAULT_ROOT_URL)).build();
        }
    }
}
