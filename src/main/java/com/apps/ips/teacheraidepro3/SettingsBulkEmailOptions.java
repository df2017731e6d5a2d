/*
 * Builds a settings screen, entirely in code, where the user sets a WhatsApp country calling code
 * and links a Gmail account for sending bulk email. onCreate reads display options from the
 * launching intent's extras, restores the saved account name and calling code from the "UserDB"
 * preferences, and assembles the views. Selecting an account runs checkPlayServicesAndAccount,
 * then chooseAccount (which asks for GET_ACCOUNTS on older platforms), then the system account
 * picker. onActivityResult stores the chosen account, builds the Gmail client and sends a test
 * email through SendTestEmailTask, which uses createMimeMessage, toGmailMessage and
 * sendGmailMessage off the main thread. Request codes 1000 to 1003 route each launched activity or
 * permission request back to its handler.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import pub.devrel.easypermissions.EasyPermissions;

import app.dialogs.BulkEmailDismissListener;
import app.dialogs.SettingsBulkEmailWhatsAppListener;
import app.dialogs.BulkEmailKeyboardDismisser;

import app.helpers.Helpers;

import pub.devrel.easypermissions.AfterPermissionGranted;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SettingsBulkEmailOptions extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {


    /**
     * Copied from the intent extras in onCreate; it picks the theme and every colour choice, and
     * makes the progress dialog's background transparent.
     */
    public boolean darkMode = false;
    /**
     * deviceType sets the text size and whether orientation is locked; market decides whether a
     * Gmail credential is created at start and which markets open the account flow on click. Both
     * come from the extras and must be non-null, because equals is called on them.
     */
    public String deviceType, market;
    /**
     * Pixels per dp, supplied by the caller; it turns dp amounts into pixel padding and the pixel
     * screen width into dp.
     */
    public float densityScale;
    public Display display;
    public int screenWidth, screenHeight, screenWidthDp;

    /**
     * testEmailLayout holds the test email button and is shown only while an account is linked;
     * gmailSectionLayout groups the account row and that button.
     */
    public LinearLayout testEmailLayout, gmailSectionLayout;
    /**
     * Base padding in pixels, five dp scaled by densityScale; text sizes elsewhere are given in
     * dp.
     */
    public int paddingUnit;
    public int textSize;
    /**
     * Every setting on this screen is stored in the "UserDB" preferences; the one editor is reused
     * for each write and committed right after it.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;


    /**
     * Created in onCreate only for the Google market; otherwise checkPlayServicesAndAccount
     * creates it on first use. Its selected account name decides whether the test button does
     * anything.
     */
    public GoogleAccountCredential credential;
    public TextView accountNameView, generalExplanationView, gmailExplanationView;
    /**
     * Saved Gmail account, or null when none is linked; the account row's click handler starts the
     * selection flow only while this is null.
     */
    public String accountName;


    /**
     * Null until an account is known; rebuilt after an account is chosen, at start for a saved
     * account, and on each test button tap, so it always wraps the current credential.
     */
    public Gmail gmailService;
    /**
     * Requests only the Gmail send permission, which is all that sendGmailMessage uses.
     */
    public static final String[] SCOPES = { GmailScopes.GMAIL_SEND };

    /**
     * The same transport and JSON factory feed every Gmail.Builder call in this class.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    static {
        new File(
                System.getProperty("user.home"),
                ".credentials/gmail-java-quickstart");
    }

    /**
     * The calling code without its leading "+", persisted under "whatsAppCode".
     */
    public String whatsAppCode = "";
    public TextView whatsAppCodeView;
    public int retryCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        // retryCount is still 0 when it is passed here as the mode argument.
        prefs = getSharedPreferences("UserDB",retryCount);
        prefsEditor = prefs.edit();

        // The launching intent must carry extras; "scale", "deviceType", "market" and "darkMode"
        // are read from them with no defaults checked.
        Bundle assessmentBundle = getIntent().getExtras();
        densityScale = assessmentBundle.getFloat("scale");
        deviceType = assessmentBundle.getString("deviceType");
        market = assessmentBundle.getString("market");


        darkMode = assessmentBundle.getBoolean("darkMode");

        // The theme is chosen before any view is built, so every view created below inflates with
        // the chosen theme.
        if (darkMode){
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }


        // For example, a density of 2.0 gives 10 pixels.
        paddingUnit = (int) (5 * densityScale);

        // Large tablets get 16 dp text and everything else 14 dp; the views below add 2 to 5 dp to
        // this base.
        if (deviceType.equals("ltablet")){
            textSize = 16;
        } else if (deviceType.equals("mtablet")){
            textSize = 14;
        } else {
            textSize = 14;
        }


        // Only the two tablet types may rotate; phones are locked to portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs.getString("smsHeaderText","");
        // An empty stored code falls back to the device locale's country, looked up in
        // getCallingCode. A country missing from that table yields null, so whatsAppCode can be
        // null after this step.
        whatsAppCode = prefs.getString("whatsAppCode","");

        if (whatsAppCode.equals("")){
            whatsAppCode = getCallingCode(getResources().getConfiguration().locale.getCountry());

        }

        // accountName defaults to null here, which later means "no account linked"; for other
        // markets it stays null because it is never read from preferences.
        if (market.equals("Google")){
            credential = GoogleAccountCredential.usingOAuth2(
                    getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());
            accountName = prefs.getString("GmailAccountName", null);
        }

        display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
        // For example, 1600 pixels at density 2.0 gives 800 dp, which falls in the middle padding
        // band below.
        screenWidthDp = (int) (screenWidth / densityScale);

        LinearLayout activityLayout=new LinearLayout(this);
        activityLayout.setOrientation(LinearLayout.VERTICAL);

        if (darkMode) {
            activityLayout.setBackgroundColor(Color.BLACK);
        } else {
            activityLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        LinearLayout internalLayout = new LinearLayout(this);
        internalLayout.setOrientation(LinearLayout.VERTICAL);

        // Wide screens get side margins so the options column does not stretch: at 1000 dp on a
        // 2000 pixel screen each side gets 500 pixels; between 601 and 900 dp each side gets a
        // tenth of the width.
        if (screenWidthDp > 900) {
            internalLayout.setPadding(screenWidth / 4, (int) (5 * densityScale), screenWidth / 4, (int) (5 * densityScale));
        } else if (screenWidthDp > 600) {
            internalLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
        }
        Toolbar tb = new Toolbar(this);
        setSupportActionBar(tb);
        // The back arrow is tinted to match the toolbar title colour in each mode.
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            tb.setBackgroundColor(Color.BLACK);
            tb.setTitleTextColor(Color.WHITE);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            tb.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            tb.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.BulkEmailSettings));

        activityLayout.addView(tb);

        // From API 23 the light status bar flag makes the status icons dark on the light toolbar
        // colour. Older versions lack that flag, so light mode uses a grey bar that white icons
        // stay readable on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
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
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }

        // Scrollbars stay visible so the user can see that the options extend below the screen.
        ScrollView mainScrollView = new ScrollView(this);
        mainScrollView.setScrollbarFadingEnabled(false);
        LinearLayout optionsLayout = new LinearLayout(this);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);


        // Computed with the same formula as paddingUnit, five dp in pixels.
        int halfPaddingUnit = (int) (5 * densityScale);


        TextView whatsAppHeaderView = new TextView(this);
        whatsAppHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize +2);
        if (darkMode){
            whatsAppHeaderView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            whatsAppHeaderView.setTextColor(Color.rgb(30, 30, 30));
        }

        whatsAppHeaderView.setText(getString(R.string.WhatsApp));
        whatsAppHeaderView.setTypeface(null, Typeface.BOLD);
        whatsAppHeaderView.setPadding( 2 * halfPaddingUnit, 2 * halfPaddingUnit,halfPaddingUnit, halfPaddingUnit);

        TextView whatsAppExplanation = new TextView(this);
        whatsAppExplanation.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize +2);
        if (darkMode){
            whatsAppExplanation.setTextColor(Color.rgb(230, 230, 230));
        } else {
            whatsAppExplanation.setTextColor(Color.rgb(30, 30, 30));
        }
        whatsAppExplanation.setText(getString(R.string.WhatsAppInfo));
        whatsAppExplanation.setPadding( 2 * halfPaddingUnit,  2 * halfPaddingUnit, halfPaddingUnit, halfPaddingUnit);

        whatsAppCodeView = new TextView(this);
        // The code is shown with a "+" prefix, while the stored and edited value has none.
        Helpers.appendAndSetText(Helpers.newBuilderWith("+"), whatsAppCode, whatsAppCodeView);
        whatsAppCodeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize +5);

        if (darkMode){
            whatsAppCodeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            whatsAppCodeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        whatsAppCodeView.setPadding( 2 * paddingUnit, paddingUnit, 2 * paddingUnit, paddingUnit);

        // Tapping the code opens an edit dialog prefilled with the current code.
        whatsAppCodeView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsBulkEmailOptions.this);
                        alertDialogBuilder.setTitle(getString(R.string.WhatsAppCodeAlertTitle));
                        alertDialogBuilder.setMessage(getString(R.string.WhatsAppCodeAlertMessage));

                        LinearLayout alertLayout = new LinearLayout(SettingsBulkEmailOptions.this);
                        alertLayout.setOrientation(LinearLayout.VERTICAL);
                        alertLayout.setPadding(2 * paddingUnit, paddingUnit, 2 * paddingUnit, paddingUnit);


                        final EditText inputBox = new EditText(SettingsBulkEmailOptions.this);
                        inputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        inputBox.setHint(getString(R.string.WhatsAppCountryCode));
                        inputBox.setText(whatsAppCode);
                        // The later phone input type replaces the text type set above, so the
                        // keyboard shows digits.
                        inputBox.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
                        inputBox.setSingleLine(true);
                        // The cursor is placed after the prefilled code, so typing appends rather
                        // than inserts at the start.
                        int position = inputBox.length();
                        Editable etext = inputBox.getText();
                        Selection.setSelection(etext, position, position);

                        alertLayout.addView(inputBox);

                        // The soft keyboard is forced open with the dialog; the dismiss listener
                        // below hides it again whichever button closes the dialog.
                        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


                        alertDialogBuilder.setView (alertLayout);
                        // Save and Cancel are both handed the input box; the dialog itself keeps
                        // no reference to the entered text.
                        alertDialogBuilder.setPositiveButton(getString(R.string.Save), new SettingsBulkEmailWhatsAppListener(SettingsBulkEmailOptions.this, inputBox));
                        alertDialogBuilder.setNegativeButton(getString(R.string.Cancel), new BulkEmailKeyboardDismisser(SettingsBulkEmailOptions.this, inputBox));
                        alertDialogBuilder.setOnDismissListener(dialog -> imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));
                        alertDialogBuilder.show();
                    }
                });



        TextView explanationView = new TextView(this);
        explanationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize +2);
        if (darkMode){
            explanationView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            explanationView.setTextColor(Color.rgb(30, 30, 30));
        }

        explanationView.setText(getString(R.string.BulkSMSExplanation));
        explanationView.setPadding( 2 * halfPaddingUnit, 2 * halfPaddingUnit, halfPaddingUnit, halfPaddingUnit);

        TextView bulkEmailHeaderView = new TextView(this);
        bulkEmailHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize +2);
        if (darkMode){
            bulkEmailHeaderView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            bulkEmailHeaderView.setTextColor(Color.rgb(30, 30, 30));
        }

        bulkEmailHeaderView.setText(getString(R.string.BulkEmail));
        bulkEmailHeaderView.setTypeface(null, Typeface.BOLD);
        bulkEmailHeaderView.setPadding( 2 * halfPaddingUnit, 2 * halfPaddingUnit, halfPaddingUnit, halfPaddingUnit);

        generalExplanationView = new TextView(this);
        generalExplanationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize +2);
        if (darkMode){
            generalExplanationView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            generalExplanationView.setTextColor(Color.rgb(30, 30, 30));
        }

        generalExplanationView.setText(getString(R.string.BulkEmailGeneralExplanation));
        generalExplanationView.setPadding( 2 * halfPaddingUnit, 4 * halfPaddingUnit, halfPaddingUnit, halfPaddingUnit);

        gmailExplanationView = new TextView(this);
        gmailExplanationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize +2);
        if (darkMode){
            gmailExplanationView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            gmailExplanationView.setTextColor(Color.rgb(30, 30, 30));
        }

        gmailExplanationView.setText(getString(R.string.BulkEmailGmailExplanation));
        gmailExplanationView.setPadding( 2 * halfPaddingUnit, 2 * halfPaddingUnit, halfPaddingUnit, 2 * halfPaddingUnit);


        LinearLayout gmailAccountLayout = new LinearLayout(this);
        gmailAccountLayout.setOrientation(LinearLayout.HORIZONTAL);
        gmailAccountLayout.setGravity(Gravity.CENTER_VERTICAL);
        gmailAccountLayout.setPadding(3 * halfPaddingUnit,
                2 * halfPaddingUnit, halfPaddingUnit, 3 * halfPaddingUnit);

        gmailSectionLayout = new LinearLayout(this);
        gmailSectionLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout gmailSelectAccount = new LinearLayout(this);
        gmailSelectAccount.setOrientation(LinearLayout.VERTICAL);
        gmailSelectAccount.setGravity(Gravity.CENTER_VERTICAL);
        gmailSelectAccount.setPadding(3 * halfPaddingUnit, 2 * halfPaddingUnit, halfPaddingUnit, 2 * halfPaddingUnit);


        // selectableItemBackground, resolved at the top of onCreate, gives the account row the
        // theme's touch feedback.
        gmailSelectAccount.setClickable(true);
        gmailSelectAccount.setBackgroundResource(typedValue.resourceId);

        gmailSelectAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no account linked, both markets enter the selection flow. For "SS" the
                // credential was never created in onCreate, so checkPlayServicesAndAccount creates
                // it. With an account already linked, the tap only shows an alert with a dismiss
                // button.
                if (market.equals("Google") ||market.equals("SS")){
                    if (accountName == null) {
                        checkPlayServicesAndAccount();
                    } else {
                        String title = getString(R.string.Alert);
                        String message = getString(R.string.LongPressToResetAccount);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingsBulkEmailOptions.this);
                        Helpers.buildDialog(dialogBuilder, title, message, true)
                                .setNegativeButton(getString(R.string.Dismiss), new BulkEmailDismissListener(SettingsBulkEmailOptions.this));
                        dialogBuilder.create().show();
                    }
                } else if (market.equals("Amazon")){
                }
            }
        });

        // Long press unlinks the account. It clears the stored name, the field and the client,
        // hides the test button and replaces the credential.
        gmailSelectAccount.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View e) {
                accountNameView.setText(getString(R.string.NotSet));
                prefsEditor.remove("GmailAccountName");
                accountName = null;
                prefsEditor.commit();
                accountNameView.setTextColor(Color.RED);
                testEmailLayout.setVisibility(View.GONE);
                // A fresh credential has no selected account, so the next check sends the user
                // back to the account picker instead of reusing the old one.
                credential = GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(SCOPES))
                        .setBackOff(new ExponentialBackOff());
                gmailService = null;
                Toast.makeText(SettingsBulkEmailOptions.this, getString(R.string.AccountRemoved), Toast.LENGTH_LONG).show();
                return true;
            }
        });

        TextView selectAccountTV = new TextView(this);
        selectAccountTV.setText(getString(R.string.SelectGmailAccount));


        selectAccountTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize +3);
        if (darkMode){
            selectAccountTV.setTextColor(Color.rgb(230, 230, 230));
        } else {
            selectAccountTV.setTextColor(Color.rgb(30, 30, 30));
        }
        accountNameView = new TextView(this);
        accountNameView.setText(getString(R.string.NotSet));
        accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize +2);
        if (darkMode){
            accountNameView.setTextColor(Color.rgb(180, 180, 180));
        } else {
            accountNameView.setTextColor(Color.rgb(120, 120, 120));
        }



        gmailSelectAccount.addView(selectAccountTV);
        gmailSelectAccount.addView(accountNameView);



        testEmailLayout = new LinearLayout(this);
        testEmailLayout.setOrientation(LinearLayout.HORIZONTAL);
        testEmailLayout.setGravity(Gravity.CENTER_VERTICAL);
        testEmailLayout.setPadding(3 * halfPaddingUnit, 2 * halfPaddingUnit, halfPaddingUnit, 2 * halfPaddingUnit);

        Button testEmailButton = new Button(this);
        String finalMessage = Helpers.newBuilderWith(" ").append(getString(R.string.TestEmail)).append(" ").toString();
        testEmailButton.setText(finalMessage);
        testEmailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize);
        testEmailButton.setPadding(halfPaddingUnit, halfPaddingUnit, halfPaddingUnit, halfPaddingUnit);
        testEmailButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a credential holding a selected account there is nothing to send
                        // from, so the tap is ignored.
                        if (credential == null || credential.getSelectedAccountName() == null) {
                            // do nothing
                        } else {
                            if (isNetworkConnected()) {
                                // The client is rebuilt on each tap so it uses the credential's
                                // current account, and the task starts only after the network
                                // check passes.
                                gmailService = new Gmail.Builder(httpTransport, jsonFactory, credential).setApplicationName(getString(R.string.app_name)).setRootUrl(System.getProperty("cloud.rootUrl", Gmail.DEFAULT_ROOT_URL)).build();
                                new SendTestEmailTask().execute(new String[]{"hi", null, null});
                            } else {
                                Toast.makeText(SettingsBulkEmailOptions.this, "No network connection available.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        testEmailLayout.addView(testEmailButton);

        // For the Google market, a saved account is restored into the credential and the client is
        // built at once, so the test button works without re-choosing the account.
        if (market.equals("Google")){
            if (accountName != null){
                accountNameView.setText(accountName);
                credential.setSelectedAccountName(accountName);
                testEmailLayout.setVisibility(View.VISIBLE);
                accountNameView.setTextColor(ContextCompat.getColor(this, R.color.PColor));
                gmailService = new Gmail.Builder(httpTransport, jsonFactory, credential).setApplicationName(getString(R.string.app_name)).setRootUrl(System.getProperty("cloud.rootUrl", Gmail.DEFAULT_ROOT_URL)).build();
            } else {
                accountNameView.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
                testEmailLayout.setVisibility(View.GONE);
            }
        }

        LinearLayout leftSideLayout = new LinearLayout(SettingsBulkEmailOptions.this);
        leftSideLayout.setOrientation(LinearLayout.VERTICAL);

        gmailSectionLayout.addView(gmailSelectAccount);
        gmailSectionLayout.addView(testEmailLayout);



        optionsLayout.addView(whatsAppHeaderView);
        optionsLayout.addView(whatsAppExplanation);
        optionsLayout.addView(whatsAppCodeView);
        optionsLayout.addView(bulkEmailHeaderView);
        optionsLayout.addView(explanationView);
        optionsLayout.addView(gmailExplanationView);
        optionsLayout.addView(gmailSectionLayout);

        // In portrait the options are wrapped in one extra vertical layout; in landscape they go
        // straight into the padded container.
        if (screenWidth < screenHeight) {
            leftSideLayout.addView(optionsLayout);
            internalLayout.addView(leftSideLayout);
        } else {
            internalLayout.addView(optionsLayout);
        }

        mainScrollView.addView(internalLayout);
        activityLayout.addView(mainScrollView);
        setContentView(activityLayout);

    } // end of OnCreate


    /**
     * Returns false when there is no active network, and when the active network exists but is not
     * connected.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen; the call still falls through to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }





    /**
     * Raw AsyncTask, so parameters and result are plain Objects; doInBackground always returns the
     * Long 0, which onPostExecute casts back.
     */
    public class SendTestEmailTask extends AsyncTask {
        /**
         * Each task instance owns its own dialog, which is why a new task is created for every
         * send.
         */
        public ProgressDialog pDialog = new ProgressDialog(SettingsBulkEmailOptions.this);

        @Override
        public Object doInBackground(Object[] testMessage) {
            Long result = 0L;
            String[] message = (String[]) testMessage;

            Date now = new Date(System.currentTimeMillis());
            // Day, abbreviated month, year and 24-hour time in the device locale, appended to the
            // body so repeated test emails can be told apart.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
            String date = formatter.format(now);


            try {
                // The test email is sent from the linked account to itself. sendGmailMessage
                // reports its own send failures, so this catch mainly sees errors from building
                // the message.
                sendGmailMessage(gmailService, accountName, createMimeMessage(accountName, accountName, getString(R.string.GmailTestSubject), getString(R.string.GmailTestMessage) + "\n\n" + date));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        public void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the dialog is hidden here instead.
            pDialog.hide();
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread after the send attempt, whether it succeeded or failed, so
            // the spinner always closes.
            super.onPostExecute((Long) result);
            pDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            String message = getString(R.string.SendingATestMessage);

            pDialog.setMessage(message);
            // The spinner cannot be dismissed by the user, which blocks the screen until the send
            // finishes.
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (darkMode) {
                pDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            pDialog.show();
        }
    }



    /**
     * Handles results from the account picker (1000), the Gmail consent screen (1001) and the Play
     * Services error dialog (1002).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The account picker was started from chooseAccount; a cancelled pick, or one with no
            // account name, changes nothing.
            case 1000:
                if (resultCode == RESULT_OK) {
                    // Get the result data from the returned Intent.
                    if (data != null && data.getExtras() != null) {
                        // This local name shadows the field; the field is updated explicitly
                        // further down.
                        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        if (accountName != null) {
                            testEmailLayout.setVisibility(View.VISIBLE);
                            // The account is set on the credential before the client is built, so
                            // the client authorises as that account.
                            credential.setSelectedAccountName(accountName);
                            gmailService = new Gmail.Builder(
                                    httpTransport, jsonFactory, credential)
                                    .setApplicationName(getString(R.string.app_name))
                                    .setRootUrl(System.getProperty("cloud.rootUrl", Gmail.DEFAULT_ROOT_URL))
                                    .build();
                            // The name is persisted first, so it survives restarts and onCreate
                            // restores it for the Google market.
                            prefsEditor.putString("GmailAccountName", accountName);
                            this.accountName = accountName;
                            prefsEditor.commit();

                            accountNameView.setText(accountName);
                            accountNameView.setTextColor(getResources().getColor(R.color.PColor));
                            // A test email goes out right away, which also triggers the consent
                            // screen if the account has not yet authorised sending.
                            new SendTestEmailTask().execute(new String[]{"hi", null, null});
                        }
                    }
                }
                break;
            // After the user grants consent, the flow re-enters checkPlayServicesAndAccount; it
            // does not resend the test email.
            case 1001: // REQUEST_AUTHORIZATION
                if (resultCode == RESULT_OK) {
                    Log.e("TAPRO33", "getresults");
                    checkPlayServicesAndAccount();
                }
                break;
            // Returned from the error dialog shown in checkPlayServicesAndAccount; a successful
            // fix reruns the check.
            case 1002:
                if (resultCode == RESULT_OK) {
                    // Google Play Services installed but must try again
                    checkPlayServicesAndAccount();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call the @AfterPermissionGranted(1003) method once
        // GET_ACCOUNTS is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs again through EasyPermissions after a 1003 permission grant, as well as directly from
     * checkPlayServicesAndAccount.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        // On API levels above 25 the account picker works without GET_ACCOUNTS, so the permission
        // is checked only on older versions.
        if (Build.VERSION.SDK_INT > 25 || EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            // With a name already stored, it is applied to the credential and the check reruns,
            // and the picker is not shown.
            if (accountName != null) {
                credential.setSelectedAccountName(accountName);
                checkPlayServicesAndAccount();
            } else {
                // The picker's answer arrives in onActivityResult under request code 1000.
                startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        } else {
            // The rationale string is shown if needed. A denial leaves the screen unchanged,
            // because onPermissionsDenied is empty.
            EasyPermissions.requestPermissions(SettingsBulkEmailOptions.this, getString(R.string.NeedContactsForAuthorization), 1003, Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Entry point of the account flow. Play Services must be usable before any credential work,
     * then the credential must exist, then an account must be selected.
     */
    public final void checkPlayServicesAndAccount() {
        int connectionStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        boolean playServicesAvailable = connectionStatusCode == ConnectionResult.SUCCESS;

        if (!playServicesAvailable) {
            GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
            int code = gaa.isGooglePlayServicesAvailable(this);
            // Only errors the user can fix get a dialog, whose result returns as 1002; any other
            // failure ends the flow silently.
            if (gaa.isUserResolvableError(code)) {
                Dialog dialog = gaa.getErrorDialog(this, code, 1002);
                dialog.show();
            }
        } else {
            // Needed for markets other than Google, whose onCreate skips creating the credential.
            if (credential == null) {
                credential = GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(SCOPES))
                        .setBackOff(new ExponentialBackOff());
            }
            if (credential.getSelectedAccountName() == null) {
                chooseAccount();
            } else {
                isNetworkConnected();

            }
        }
    }

    /**
     * Builds a plain-text email; each address must parse as an InternetAddress or a
     * MessagingException is thrown.
     */
    public static MimeMessage createMimeMessage(String to, String from, String subject, String bodyText) throws MessagingException {
        Properties props = new Properties();
        // The session is used only to construct the message; sending goes through the Gmail API,
        // not through mail transport.
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        InternetAddress t1 = new InternetAddress(to);
        InternetAddress t2 = new InternetAddress(from);
        email.setFrom(new InternetAddress(from));
        email.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }


    /**
     * Must run off the main thread, because execute blocks on the network. userId is the linked
     * account name passed in by the caller.
     */
    public void sendGmailMessage(Gmail service, String userId, MimeMessage email) {
        try {
            com.google.api.services.gmail.model.Message message = toGmailMessage(email);
            com.google.api.services.gmail.model.Message returnedMessage = service.users().messages().send(userId, message)
                    .execute();
        } catch (UserRecoverableAuthIOException e) {

            e.printStackTrace();
            SettingsBulkEmailOptions.this.startActivityForResult(e.getIntent(), 1001);
        } catch (Exception e) {
            // Any other send failure is logged and shown, and the progress dialog still closes
            // through onPostExecute.
            Log.e("TAPro3", e.toString());
            // The Toast is posted to the main thread because this method runs inside
            // doInBackground.
            runOnUiThread(() -> Toast.makeText(SettingsBulkEmailOptions.this, e.toString(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * The Gmail API takes a whole message as its raw field. The MIME message is serialised with
     * all headers and the bytes are encoded as URL-safe base64.
     */
    public static com.google.api.services.gmail.model.Message toGmailMessage(MimeMessage email) throws IOException, MessagingException {
        MimeMessage simpleEmail = email;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        simpleEmail.writeTo(buffer);
        byte[] rawMessage = buffer.toByteArray();
        String encodedEmail = BaseEncoding.base64Url().encode(rawMessage);
        com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
        message.setRaw(encodedEmail);
        return message;
    }


    /**
     * Maps a two-letter country code to its phone calling code as a string without "+", or returns
     * null when the country is not in the table.
     */
    public String getCallingCode(String locale) {
        // Country code and calling code pairs, separated by ";"
        String[] rawList = ("AF;93;" + "AE;971;" + "AL;355;" + "AN;599;" + "AS;1;" + "AD;376;" + "AO;244;" +
                "AI;1;" + "AG;1;" + "AR;54;" + "AM;374;" + "AW;297;" + "AU;61;" + "AT;43;" + "AZ;994;" + "BS;1;" +
                "BH;973;" + "BF;226;" + "BI;257;" + "BD;880;" + "BB;1;" + "BY;375;" + "BE;32;" + "BZ;501;" +
                "BJ;229;" + "BM;1;" + "BT;975;" + "BA;387;" + "BW;267;" + "BR;55;" + "BG;359;" + "BO;591;" + "BL;590;" +
                "BN;673;" + "CC;61;" + "CD;243;" + "CI;225;" + "KH;855;" + "CM;237;" + "CA;1;" + "CV;238;" + "KY;345;" +
                "CF;236;" + "CH;41;" + "CL;56;" + "CN;86;" + "CX;61;" + "CO;57;" + "KM;269;" + "CG;242;" + "CK;682;" +
                "CR;506;" + "CU;53;" + "CY;357;" + "CZ;420;" + "DE;49;" + "DK;45;" + "DJ;253;" + "DM;1;" + "DO;1;" +
                "DZ;213;" + "EC;593;" + "EG;20;" + "ER;291;" + "EE;372;" + "ES;34;" + "ET;251;" + "FM;691;" + "FK;500;" +
                "FO;298;" + "FJ;679;" + "FI;358;" + "FR;33;" + "GB;44;" + "GF;594;" + "GA;241;" + "GS;500;" + "GM;220;" +
                "GE;995;" + "GH;233;" + "GI;350;" + "GQ;240;" + "GR;30;" + "GG;44;" + "GL;299;" + "GD;1;" + "GP;590;" +
                "GU;1;" + "GT;502;" + "GN;224;" + "GW;245;" + "GY;592;" + "HT;509;" + "HR;385;" + "HN;504;" +
                "HU;36;" + "HK;852;" + "IR;98;" + "IM;44;" + "IL;972;" + "IO;246;" + "IS;354;" + "IN;91;" +
                "ID;62;" + "IQ;964;" + "IE;353;" + "IT;39;" + "JM;1;" + "JP;81;" + "JO;962;" + "JE;44;" +
                "KP;850;" + "KR;82;" + "KZ;7;" + "KE;254;" + "KI;686;" + "KW;965;" + "KG;996;" +
                "KN;1;" + "LC;1;" + "LV;371;" + "LB;961;" + "LK;94;" + "LS;266;" + "LR;231;" +
                "LI;423;" + "LT;370;" + "LU;352;" + "LA;856;" + "LY;218;" + "MO;853;" +
                "MK;389;" + "MG;261;" + "MW;265;" + "MY;60;" + "MV;960;" + "ML;223;" + "MT;356;" + "MH;692;" +
                "MQ;596;" + "MR;222;" + "MU;230;" + "MX;52;" + "MC;377;" + "MN;976;" + "ME;382;" + "MP;1;" +
                "MS;1;" + "MA;212;" + "MM;95;" + "MF;590;" + "MD;373;" + "MZ;258;" + "NA;264;" + "NR;674;" +
                "NP;977;" + "NL;31;" + "NC;687;" + "NZ;64;" + "NI;505;" + "NE;227;" + "NG;234;" + "NU;683;" +
                "NF;672;" + "NO;47;" + "OM;968;" + "PK;92;" + "PM;508;" + "PW;680;" + "PF;689;" + "PA;507;" +
                "PG;675;" + "PY;595;" + "PE;51;" + "PH;63;" + "PL;48;" + "PN;872;" + "PT;351;" + "PR;1;" +
                "PS;970;" + "QA;974;" + "RO;40;" + "RE;262;" + "RS;381;" + "RU;7;" + "RW;250;" + "SM;378;" +
                "SA;966;" + "SN;221;" + "SC;248;" + "SL;232;" + "SG;65;" + "SK;421;" + "SI;386;" + "SB;677;" +
                "SH;290;" + "SD;249;" + "SR;597;" + "SZ;268;" + "SE;46;" + "SV;503;" + "ST;239;" + "SO;252;" +
                "SJ;47;" + "SY;963;" + "TW;886;" + "TZ;255;" + "TL;670;" + "TD;235;" + "TJ;992;" + "TH;66;" +
                "TG;228;" + "TK;690;" + "TO;676;" + "TT;1;" + "TN;216;" + "TR;90;" + "TM;993;" +
                "TC;1;" + "TV;688;" + "UG;256;" + "UA;380;" + "US;1;" + "UY;598;" + "UZ;998;" +
                "VA;379;" + "VE;58;" + "VN;84;" + "VG;1;" + "VI;1;" + "VC;1;" + "VU;678;" + "WS;685;" +
                "WF;681;" + "YE;967;" + "YT;262;" + "ZA;27;" + "ZM;260;" + "ZW;263").split(";");


        HashMap<String, String> locale_to_calling_code = new HashMap<>();
        // Entries are read in pairs: index 2i is the country and 2i+1 is the code, so i = 0 maps
        // AF to 93. Halving the length ignores any unpaired trailing entry.
        for (int i = 0; i < rawList.length / 2; i++) {
            locale_to_calling_code.put(rawList[2 * i], rawList[2 * i + 1]);
        }
        // Lookup is case-sensitive, so only uppercase country codes match.
        String callingCode = locale_to_calling_code.get(locale);
        return callingCode;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {}

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {}


}
