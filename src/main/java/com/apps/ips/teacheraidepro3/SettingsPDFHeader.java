/*
 * Lets the user edit the text and logo used as a PDF header. The text lives in headerText:
 * onCreate loads it from the "UserDB" preferences key "pdfHeaderText", and it is written back when
 * the user presses back or the up arrow. Tapping the text box opens a dialog whose Save and Cancel
 * buttons are handled by SettingsPdfHeaderSaveListener and PdfHeaderKeyboardDismisser. The logo
 * menu's Select Photo item starts a gallery pick with request code 2; onActivityResult then
 * downsamples and scales the image, saves it as Logo.png in the app's external files directory and
 * shows a thumbnail in logoView. onActivityResult reads scale and logoView, so it relies on
 * onCreate having already run.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import app.dialogs.PdfHeaderKeyboardDismisser;
import app.dialogs.SettingsPdfHeaderSaveListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.helpers.Helpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SettingsPDFHeader extends AppCompatActivity {


    /**
     * Base spacing in pixels: 5 times scale, set in onCreate, so a scale of 2 gives 10 px.
     */
    public int padding;
    /**
     * Read from the launching intent; it picks the theme and every dark or light colour in
     * onCreate.
     */
    public boolean darkMode = false;
    /**
     * Pixel multiplier from the intent extra "scale", used to turn the fixed sizes below into
     * pixels; if the extra is absent getFloat gives 0, which collapses every scaled size to zero.
     */
    public float scale;

    /**
     * Stored form of the header text, in which "*!" stands for a comma and "#!" for a newline; it
     * is decoded only for display.
     */
    public String headerText = "";
    public TextView headerView;
    public ImageView logoView;

    /**
     * Opened in onCreate; prefsEditor must exist before onBackPressed or the up arrow commits
     * headerText.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int prefsMode = MODE_PRIVATE;

    // rotates a bitmap by the given angle in degrees
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        // The matrix rotation happens inside createBitmap with filtering on, and the result is a
        // new bitmap; a 90 or 270 degree turn swaps the sides, so a 400x300 source becomes
        // 300x400.
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    /** Load a bitmap from the given URI, downsampled by powers of two while both sides stay at least 300 pixels. */
    public final Bitmap loadBitmap(Uri selectedImage) throws FileNotFoundException {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the dimensions into options. The stream is read to the end,
        // so a second stream is opened below for the real decode.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            Helpers.closeQuietly(in);
        }
        // Halves both sides while both halves stay at least 300. Example: 2000x1500 goes to
        // 1000x750 (scale 2), then 500x375 (scale 4); 250 is below 300, so it stops at 4. An image
        // under 600 on either side keeps scale 1.
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < 300 || height_tmp / 2 < 300) break;
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        // A fresh Options is used so inJustDecodeBounds is false and the pixels are actually
        // decoded, at 1/scale of each side.
        options.inSampleSize = scale;
        in = getContentResolver().openInputStream(selectedImage);
        try {
            // decodeStream returns null for data it cannot decode. The caller then fails on
            // getWidth, and that exception reaches onActivityResult's outer catch.
            bm = BitmapFactory.decodeStream(in, null, options);
        } finally {
            Helpers.closeQuietly(in);
        }
        return bm;
    }



    /** Handles the image picked from the gallery: saves it as the logo file and shows a thumbnail of it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2 matches the request started in showMoreMenu. resultCode is not examined; only a
        // non-null Intent is required.
        if (requestCode == 2 && data != null) {
            try {
                Uri selectedImage = data.getData();

                // If the Intent carries no URI, this throws, and the outer catch reports it as a
                // toast.
                String uriString = data.getData().toString();

                Bitmap my_btmp = null;

                // Google Photos content URIs are re-parsed from their string form
                if (uriString.startsWith("content://com.google.android.apps.photos.content")) {
                    Uri newSelectedImage = Uri.parse(uriString);
                    my_btmp = loadBitmap(newSelectedImage);
                } else {
                    my_btmp = loadBitmap(selectedImage);
                }

                // create scaled bitmap from original
                int MAXDIM = 500; // target height
                // Scales to 500 px tall with the width kept in proportion. Multiplying before
                // dividing keeps integer precision: 1000x750 gives 500*1000/750 = 666 wide.
                my_btmp = Bitmap.createScaledBitmap(my_btmp, MAXDIM * my_btmp.getWidth() / my_btmp.getHeight(), MAXDIM, true);

                // The same fixed path is used by onCreate, by the thumbnail code below and by the
                // delete item in showMoreMenu, so they all see one shared logo file.
                String fileName = getExternalFilesDir(null) + "/Logo.png";

                File file = new File(fileName);

                OutputStream fOut;

                try {
                    // Opening the stream replaces any earlier logo.
                    fOut = new FileOutputStream(file);

                    // PNG is lossless, so the quality argument of 90 is ignored for this format.
                    my_btmp.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                    fOut.flush();
                    fOut.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // on Samsung devices, rotate the saved logo according to the source image's EXIF orientation
                String manufacturer = Build.MANUFACTURER;
                // The comparison is exact and case-sensitive against Build.MANUFACTURER.
                if (manufacturer.equals("samsung")) {

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Looks up the picked image's file path through the MediaStore DATA column. A
                    // null cursor or a missing row throws, and the outer catch reports it.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String picturePath = cursor.getString(columnIndex);

                    // The orientation is read from the source file, because the bitmap saved above
                    // was re-encoded from pixels and carries no EXIF data.
                    ExifInterface exif = new ExifInterface(picturePath);

                    Resources res = getResources();
                    fileName = getExternalFilesDir(null) + "/Logo.png";
                    // Reloads the 500 px version just written, so the rotation works on the scaled
                    // image rather than the original.
                    Drawable drawable = new BitmapDrawable(res, fileName);
                    Bitmap currentCit = ((BitmapDrawable) drawable).getBitmap();

                    // Standard EXIF orientation values: 6 needs a 90 degree clockwise turn, 8
                    // needs 270, and 3 needs 180. Any other value leaves the bitmap as it is.
                    if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        currentCit = rotateBitmap(currentCit, 90);
                    } else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        currentCit = rotateBitmap(currentCit, 270);
                    } else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        currentCit = rotateBitmap(currentCit, 180);
                    }

                    try {
                        fOut = new FileOutputStream(file);

                        // Rewrites the same file with the possibly rotated bitmap, JPEG-encoded.
                        // This runs even when no orientation case matched.
                        currentCit.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.flush();
                        fOut.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // show selected image
                int dp100 = (int) (100 * scale);
                Resources res = getResources();
                Drawable d = new BitmapDrawable(res, getExternalFilesDir(null) + "/Logo.png");
                int width = dp100 * ((BitmapDrawable) d).getBitmap().getWidth() / ((BitmapDrawable) d).getBitmap().getHeight();
                Bitmap thumbImage = ThumbnailUtils.extractThumbnail(((BitmapDrawable) d).getBitmap(), width, dp100);
                logoView.setImageBitmap(thumbImage);

            } catch (Exception e) {
                // Any failure in the whole pick-and-save sequence ends here and is shown to the
                // user as the exception's text.
                Toast.makeText(SettingsPDFHeader.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // commit writes synchronously, so the value is stored before finish() closes the screen.
        // Whatever headerText holds at this moment is saved.
        prefsEditor.putString("pdfHeaderText", headerText);
        prefsEditor.commit();

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Must run before anything touches prefsEditor or reads headerText.
        prefs = getSharedPreferences("UserDB", prefsMode);

        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        // getExtras() returns null if the launching intent has no extras, which would throw here.
        // Callers must therefore pass "scale" and "darkMode".
        scale = extras.getFloat("scale");

        darkMode = extras.getBoolean("darkMode");
        // The theme is set before any view is created, so the widgets built below are inflated
        // with it.
        if( darkMode == true ) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        headerText = prefs.getString("pdfHeaderText", "" );


        // Every padding below is a multiple of this value.
        padding = (int) (5 * scale);

        // initialize layout
        LinearLayout mainLayout = new LinearLayout(this);

        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        if (darkMode == true) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        // Lets children draw into the layout's padding area.
        mainLayout.setClipToPadding(false);


        // set up toolbar
        Toolbar toolbar = new Toolbar(this);
        // The toolbar must be installed as the action bar before getSupportActionBar() is used
        // below, otherwise those calls would have no bar to act on.
        setSupportActionBar(toolbar);

        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode == true) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the up-arrow vector to match the title colour.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        mainLayout.addView(toolbar);


        // set status bar color
        if (Build.VERSION.SDK_INT >= 23) {
            if( darkMode == true ) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            }
        } else {
            if( darkMode == true ) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                // Below API 23 dark icons are not available, so a mid grey is used instead of the
                // light toolbar colour.
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }


        // set up description
        final TextView description = new TextView(this);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setText(getString(R.string.PDFHeaderTitle));
        description.setTextSize(16);
        if (darkMode == true) {
            // A light grey of 230 on the black background, against 30 in light mode.
            description.setTextColor(Color.rgb(30+200, 30+200, 30+200));
        } else {
            description.setTextColor(Color.rgb(30, 30, 30));
        }
        description.setPadding(2 * padding, padding, 2 * padding, 2 * padding);
        mainLayout.addView(description);


        // centered layout holding the header text view
        float dp250 = 250 * scale; // default: 250dp
        float dp100 = 100 * scale; // default: 100dp
        // dp400 holds 300 times scale, not 400; it becomes the width of the logo view.
        float dp400 = 300 * scale; // default: 300dp

        final LinearLayout left_layout = new LinearLayout(this);
        left_layout.setPadding(padding * 2, padding, padding * 2, padding);
        left_layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // text input button
        headerView = new TextView(this);
        // Decodes the stored text for display, commas first and then newlines. For example,
        // "School*! Room 5#!Term 1" shows as "School, Room 5" over "Term 1".
        headerView.setText(headerText.replace("*!", ",").replace("#!", "\n"));

        // A fixed 250 by 100 box, scaled, so long text is clipped rather than growing the view.
        headerView.setHeight((int) dp100);
        headerView.setWidth((int) dp250);
        headerView.setPadding(padding, padding, padding, padding);
        if (darkMode == true) {
            headerView.setTextColor(Color.rgb(30 + 180, 30 + 180, 30 + 180));
            headerView.setBackgroundColor(Color.rgb(70, 70, 70));
        } else {
            headerView.setTextColor(Color.rgb(30 + 30, 30 + 30, 30 + 30));
            headerView.setBackgroundColor(Color.rgb(220, 220, 220));
        }

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // dialog for entering header text
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsPDFHeader.this);

                LinearLayout alertDialogView = new LinearLayout(SettingsPDFHeader.this);

                alertDialogView.setOrientation(LinearLayout.VERTICAL);
                alertDialogView.setPadding(padding, padding * 2, padding, padding);

                final TextInputLayout textInputLayout = new TextInputLayout(SettingsPDFHeader.this);
                textInputLayout.setHint(getString(R.string.PDFHeaderText));
                textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

                final TextInputEditText input_title = new TextInputEditText(SettingsPDFHeader.this);
                // Capitalises sentences and turns off suggestions. Together with
                // setSingleLine(false) and setMaxLines(6), the field can show up to six lines.
                input_title.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                input_title.setTextSize(16);
                input_title.setSingleLine(false);
                input_title.setMaxLines(6);

                // The field starts from the decoded text, so the user edits real commas and line
                // breaks.
                input_title.setText(headerText.replace("*!", ",").replace("#!", "\n"));

                textInputLayout.addView(input_title);

                // disable autofill for text input
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Autofill can only be disabled on API 26 and above.
                    input_title.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                }

                alertDialogView.addView(textInputLayout);


                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Forces the keyboard open before the dialog appears. The dismiss listener below
                // hides it however the dialog is closed.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);


                alertDialog.setTitle(getString(R.string.EnterText));
                alertDialog.setView(alertDialogView);

                // The Save listener is handed both the activity and the field it needs to read.
                alertDialog.setPositiveButton(getString(R.string.Save), new SettingsPdfHeaderSaveListener(SettingsPDFHeader.this, input_title));
                alertDialog.setNegativeButton(getString(R.string.Cancel), new PdfHeaderKeyboardDismisser(SettingsPDFHeader.this, input_title));


                // show the dialog
                alertDialog.setOnDismissListener(dialogInterface -> imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));
                alertDialog.show();

                // show keyboard
                input_title.requestFocus();
            }
        });


        left_layout.addView(headerView);
        mainLayout.addView(left_layout);


        // set logo layout with logo and 3 dots button
        LinearLayout images_layout = new LinearLayout(this);
        images_layout.setPadding(2 * padding, padding, 2 * padding, padding);
        images_layout.setOrientation(LinearLayout.HORIZONTAL);
        images_layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // add a description
        final TextView logo_description = new TextView(this);
        logo_description.setText(getString(R.string.Logo));
        logo_description.setTextSize(16);
        if (darkMode == true) {
            logo_description.setTextColor(Color.rgb(30+200, 30+200, 30+200));
        } else {
            logo_description.setTextColor(Color.rgb(30, 30, 30));
        }
        logo_description.setPadding(2 * padding, padding, 2 * padding, 2 * padding);

        // 3 dots more
        final ImageView moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.vector_more_dots_h);
        moreButton.setPadding(padding, padding, padding, padding);

        if (darkMode == true) {
            moreButton.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            moreButton.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(moreButton);
            }
        });


        // load file initially if present
        int width = (int) dp400;
        int height = (int) dp100;

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(width, height);

        logoView = new ImageView(this);
        logoView.setLayoutParams(imgParams);

        // An existing logo is shown at startup with the same sizing as after a pick. Example: with
        // scale 1.5 the height is 150, so a 666x500 logo becomes 150*666/500 = 199 wide.
        if (new File(getExternalFilesDir(null) + "/Logo.png").exists()) {

            Drawable d = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png");

            int dp = height;

            int width_logo = dp * ((BitmapDrawable) d).getBitmap().getWidth() / ((BitmapDrawable) d).getBitmap().getHeight();

            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(((BitmapDrawable) d).getBitmap(), width_logo, dp);

            logoView.setImageBitmap(thumbImage);
        }

        images_layout.addView(logo_description);
        images_layout.addView(moreButton);
        mainLayout.addView(images_layout);

        // The logo view is added to the main column rather than to images_layout, so it sits below
        // the label and menu row.
        mainLayout.addView(logoView);


        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow saves and closes exactly as onBackPressed does.
                prefsEditor.putString("pdfHeaderText", headerText);
                prefsEditor.commit();
                finish();
                return super.onOptionsItemSelected(item);

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    public void showMoreMenu(View v) {

        // Item id 0 is Select Photo and id 1 is Delete; the click listener below tells them apart
        // by these ids.
        PopupMenu popup = new PopupMenu(this, v);

        popup.getMenu().add(0, 0, 0, getString(R.string.SelectPhoto));

        // Delete is offered only while a logo file exists.
        if (new File(getExternalFilesDir(null) + "/Logo.png").exists()) {
            popup.getMenu().add(0, 1, 0, getString(R.string.Delete));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    try {
                        // Request code 2 is what onActivityResult checks for. Any exception from
                        // starting the chooser is dropped, and the menu simply closes.
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.SelectPhotoGallery)), 2);
                    } catch (Exception e) {
                    }
                }
                if (item.getItemId() == 1) {
                    File file = new File(getExternalFilesDir(null) + "/Logo.png");
                    // Existence is checked again because the file can change between building the
                    // menu and the click.
                    if (file.exists()) {
                        file.delete();
                        // Clears the shown thumbnail so the screen matches the deleted file.
                        logoView.setImageBitmap(null);
                    }
                }
                // Returns true for every item, marking the click as handled.
                return true;
            }
        });
        popup.show(); // showing popup menu
    }
}
