/*
 * Shows the phone numbers passed by the launching intent, one per line, above an editable message,
 * and hands both to the phone's messaging app when Send is tapped. Numbers, display scale, theme
 * and the starting text are read once in onCreate. The numbers stay in a field so the click
 * handler can read them later. The message is read from the edit box at the moment of the tap. If
 * no app accepts the intent, an alert is shown instead, and the toolbar's up arrow closes the
 * screen.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.SmsIntentViewNoOpListener;

/**
 * Writes a text message to the given phone numbers (extra "numbers", separated by ";") and hands
 * it to the phone's messaging app. The message starts from the extra "message", else from the SMS
 * header text of the bulk message settings.
 */
public class SMSIntentView extends AppCompatActivity {

    public SharedPreferences prefs;
    public float scale;
    public boolean darkMode;
    public String numbers;
    public EditText messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        // The launching intent must carry extras; with none, getExtras returns null and the reads
        // below throw.
        Bundle extras = getIntent().getExtras();
        // A missing "scale" reads as 0.0, which makes the padding below zero.
        scale = extras.getFloat("scale");
        darkMode = extras.getBoolean("darkMode");
        numbers = extras.getString("numbers", "");
        // The stored header text is only the fallback, so a "message" extra wins even when it is
        // empty.
        String message = extras.getString("message", prefs.getString("smsHeaderText", ""));

        // The theme is set before any view is created here, so the new widgets pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Example: a scale of 1.5 gives 15 px of padding on every side of the number list.
        int padding = (int) (10 * scale);

        LinearLayout activityLayout = new LinearLayout(this);
        activityLayout.setOrientation(LinearLayout.VERTICAL);
        activityLayout.setBackgroundColor(darkMode ? Color.BLACK : Color.WHITE);

        Toolbar tb = new Toolbar(this);
        // This must come before getSupportActionBar, which returns null until a toolbar is set.
        setSupportActionBar(tb);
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
        getSupportActionBar().setTitle(getString(R.string.SendSMS));
        activityLayout.addView(tb);

        TextView numbersView = new TextView(this);
        numbersView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        numbersView.setTextColor(darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30));
        // Example: "555;777" is shown as two lines, "555" and "777".
        numbersView.setText(numbers.replace(";", "\n"));
        numbersView.setPadding(padding, padding, padding, padding);
        activityLayout.addView(numbersView);

        messageText = new EditText(this);
        messageText.setText(message);
        activityLayout.addView(messageText);

        Button sendButton = new Button(this);
        sendButton.setText(getString(R.string.Send));
        sendButton.setOnClickListener(v -> {
            // The numbers go into the URI unchanged, semicolons included, e.g. "smsto:555;777".
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
            // The text is read at click time, so edits made after the screen opened are sent.
            sms.putExtra("sms_body", messageText.getText().toString());
            try {
                startActivity(sms);
            } catch (ActivityNotFoundException e) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.Alert)).setMessage(getString(R.string.NoSmsAppAvailable))
                        .setPositiveButton(getString(R.string.Dismiss), new SmsIntentViewNoOpListener(this)).create().show();
            }
        });
        activityLayout.addView(sendButton);

        setContentView(activityLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled on the toolbar in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
