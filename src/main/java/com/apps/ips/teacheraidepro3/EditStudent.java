/*
 * Runs the screen that creates or edits one student's record. onCreate builds every view in code,
 * loadStudentData fills the fields from a comma-separated row in the "UserDB" SharedPreferences,
 * and the Done action in onOptionsItemSelected rebuilds that row and writes it back. A new student
 * is appended to the year list and to the current class, with blank attendance and assignment
 * rows. An edited student whose name or ID changed has keys, list entries, class data and the
 * photo file moved to the new identity. Photos are JPEG files under the app's external Photos
 * folder, and camera, gallery and crop results return through onActivityResult.
 */
package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.dialogs.AppSettingsListener;
import app.dialogs.BirthdayPickerDialog;
import app.dialogs.ClearDateClickListener;
import app.dialogs.EditStudentCallback;
import app.dialogs.EditStudentFinishListener;
import app.dialogs.EditStudentNoOpListener;
import app.dialogs.EditStudentReplyMenuListener;
import app.dialogs.PickContactClickListener;
import app.dialogs.StudentEditDismissListener;
import app.helpers.Helpers;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements OnInitListener so the TextToSpeech engine created in onActivityResult reports
 * readiness to onInit here. Most state lives in public fields shared by onCreate, the anonymous
 * listeners and the app.dialogs helper classes, which are all constructed with this activity.
 */
public class EditStudent extends AppCompatActivity
        implements
        TextToSpeech.OnInitListener {

    /**
     * Refilled by showAdvisorPicker on every open with only the non-empty advisor names, packed
     * from index 0. advisorCount says how many slots are valid, and showAdvisorMenu uses each
     * slot's index as its menu item id so a click maps straight back to the name.
     */
    public String[] advisorNames = new String[30];
    /**
     * Both are opened on the "UserDB" file in onCreate. Every write in this class goes through
     * prefsEditor, and nothing reaches storage until commit is called in the Done handler or in
     * the custom titles dialog.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Display density passed in by the caller. It multiplies dp sizes into pixels throughout, and
     * dividing the pixel width by it gives screenWidthDp.
     */
    public float scale;
    /**
     * Together these select the class period. The Done handler combines them as year*10000 +
     * term*100 + class, so year 3, term 1, class 2 gives the key suffix 30102.
     */
    public int currentYear, currentTerm, currentClass;
    public TextView advisorView, birthdayView, genderView, p1MessageView, p2MessageView,
            showParentFieldsLabel, phoneticLabelOne, phoneticLabelTwo;
    public EditText firstNameField, lastNameField, idField, phoneField, emailField,
            phoneticField, customValueField1, customValueField2,
            p1NameField, p1Phone1Field, p1Phone2Field, p1EmailField,
            p2NameField, p2Phone1Field, p2Phone2Field, p2EmailField, addressField;
    public Calendar birthCalendar;
    /**
     * Zero means no birth date has been chosen. In that case the birthday click handler leaves
     * birthCalendar at its current-time default when it seeds the picker.
     */
    public long birthMillis;
    /**
     * Working copies of one student row. firstName, lastName and studentId are refreshed from the
     * fields on Done. The saved* copies keep the identity the record was loaded under, and renames
     * and updatePhotoView's file name are built from them.
     */
    public String firstName, lastName, savedFirstName, savedLastName, savedStudentId, parent1Name, parent1Phone1, parent1Phone2, parent1Email,
            parent1MessageType, parent1Messages, parent2Name, parent2Phone1, parent2Phone2, parent2Email,
            parent2MessageType, parent2Messages,
            advisor, gender, loadNameString, email, rowData, phone, phoneticName, studentId, language, address,
            customValue1, customValue2, customInfo1, customInfo2, customInfo3, customInfo4;
    /**
     * The two custom field titles, read from parts 1 and 2 of the "customTitles" plus year
     * preference and rewritten by showCustomTitlesDialog.
     */
    public String[] customTitles = new String[2];
    public LinearLayout parentOneLayout, parentTwoLayout, scrollContent, mainColumn, extraEmailLayout;
    public TextView[] customTitleViews = new TextView[4];
    public ScrollView scrollView;
    /**
     * Read in onStart. Null means no Dropbox client is built, and a rename then uploads nothing.
     */
    public String dropboxToken;
    /**
     * nameDuplicate and nameChanged are recomputed on each Done press. newStudent comes from the
     * caller; it switches photo naming to TempPhoto.jpg and switches saving to the append path.
     */
    public boolean nameDuplicate, nameChanged, darkMode = false, newStudent;
    /**
     * Null until the engine check started in onCreate returns to onActivityResult. The speak
     * button does nothing while it is null, and onDestroy shuts it down only when it was set.
     */
    public TextToSpeech tts;
    /**
     * maxStudentsPerClass bounds the inner loop that walks class keys during a rename. prefsMode 0
     * is the private mode passed to getSharedPreferences.
     */
    public int screenWidth, screenWidthDp, maxStudentsPerClass = 20, fontSize,
            prefsMode = 0, photoSize,
            photoPixels;
    /**
     * Shows the circular thumbnail or placeholder chosen by updatePhotoView and by the photo
     * result handlers. Tapping it opens showPhotoMenu.
     */
    public ImageView photoView;
    public double tabletSpacing;
    public String deviceType;
    public int advisorCount, padding;
    public TextView spacerView1, spacerView2;
    /**
     * Keeps a reference to the last birthday picker shown from the birthday field.
     */
    public BirthdayPickerDialog birthdayPicker;
    /**
     * Built in onStart when a token exists and used only by DropboxUploadTask.
     */
    public DbxClientV2 dropboxClient;

    /**
     * Long toast helper. It is static so the anonymous listeners can call it with
     * EditStudent.this.
     */
    public static void showToast(EditStudent editStudent, String messageText) {
        Toast.makeText(editStudent, messageText, Toast.LENGTH_LONG).show();
    }

    /**
     * Rotate an image if required.
     *
     * @param bitmap The Bitmap to be rotated.
     * @param angle  The rotation angle in degrees.
     * @return The rotated Bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        // createBitmap with the rotation matrix returns a new bitmap whose bounds fit the turned
        // image, so a 400x300 source rotated by 90 degrees comes back as 300x400. The final true
        // turns on filtering while resampling.
        int widthSeven = bitmap.getWidth();
        int heightSeven = bitmap.getHeight();

        // Matrix manipulation
        Matrix matrix = new Matrix();
        // Rotate the Bitmap
        matrix.postRotate(angle);

        // Recreate the new Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, widthSeven, heightSeven, matrix, true);
    }

    /**
     * True when any of the eight parent name, phone or email strings is non-empty. onCreate and
     * onRestoreInstanceState use it to start the parent sections expanded, or collapsed behind the
     * show label. It reads the string fields set by loadStudentData, not the EditText contents, so
     * loadStudentData must run first.
     */
    public boolean hasContactInfo() {
        return !parent1Name.equals("")
                || !parent1Phone1.equals("")
                || !parent1Phone2.equals("")
                || !parent1Email.equals("")
                || !parent2Name.equals("")
                || !parent2Phone1.equals("")
                || !parent2Phone2.equals("")
                || !parent2Email.equals("");
    }

    // Decodes the image with a sample size that keeps it at about 300 pixels or more on each side.
    public final Bitmap decodeSampledBitmap(Uri selectedImage)
            throws FileNotFoundException {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass reads only the image header into outWidth and outHeight and allocates no
        // pixels, so even a very large picture is measured cheaply.
        options.inJustDecodeBounds = true;
        InputStream boundsStream = getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            Helpers.closeQuietly(boundsStream);
        }

        // Calculate inSampleSize
        int width = options.outWidth;
        int height = options.outHeight;
        // Each pass halves both sides and doubles inSampleSize only while both halves stay at 300
        // or more. A 4000x3000 image goes 2000x1500 (2), 1000x750 (4), 500x375 (8), then 250 stops
        // it, so it decodes at 500x375. An image under 600 on either side keeps 1.
        int inSampleSize = 1;

        while (true){
            width = width/2;
            if (width < 300) break;
            height = height/2;
            if (height < 300) break;
            inSampleSize = inSampleSize * 2;
        }

        // Decode bitmap with inSampleSize set
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // A second stream is needed because the first was consumed and closed by the bounds pass.
        InputStream pixelStream = getContentResolver().openInputStream(selectedImage);
        try {
            // Returns null when the stream cannot be decoded. In the gallery handler, the next
            // getHeight call then throws into its catch.
            return BitmapFactory.decodeStream(pixelStream, null, options);
        } finally {
            Helpers.closeQuietly(pixelStream);
        }

    }

    /**
     * Asks before leaving. Nothing is written to preferences until Done, so Discard simply
     * finishes and drops the edits. setCancelable(false) means a tap outside cannot dismiss the
     * dialog, and Cancel keeps editing.
     */
    public void confirmDiscard() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.DiscardChanges))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(getString(R.string.Discard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Sets nameDuplicate when the year list already holds the entered first name, last name and ID
     * as neighbouring comma-bounded values. The list is a flat run such as " ,Al,Bo,7,Cy,Di,8, ",
     * so entering Cy, Di and 8 searches for ",Cy,Di,8," and finds it.
     */
    public void checkDuplicateStudent (){
        nameDuplicate = false;
        String sString, firstNameTwo, lastNameTwo, idTwo;
        // Read the list of all students.
        sString = prefs.getString("allStudentsList" + currentYear, " , ").trim();
        // Commas are stripped, not replaced, and the ends trimmed before the search key is built.
        // The result feeds only nameDuplicate.
        firstNameTwo = firstNameField.getText().toString().replace(",", "").trim();
        lastNameTwo = lastNameField.getText().toString().replace(",", "").trim();
        idTwo = idField.getText().toString().replace(",", "").trim();

        if (sString.contains("," + firstNameTwo + "," + lastNameTwo + "," + idTwo + ",")) {
            nameDuplicate = true;
        }
    }

    // Handles TTS, importing, and cropping activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is tested by its own if rather than else-if. The codes come from
        // onCreate (1200), showPhotoMenu (1, 2, 3) and onRequestPermissionsResult (10).
        super.onActivityResult(requestCode, resultCode, data);
        // Assigned only in the gallery branch.
        Uri uriFile;

        // If the request code is from the TTS check and is successful, start the TTS.
        // Otherwise, offer to install the TTS engine.
        if (requestCode == 1200 && !Build.BRAND.equals("chromium")) {
            // On devices whose manufacturer matches this value, the engine is created without
            // looking at the check result. Elsewhere it is created only when the voice data check
            // passed; otherwise the install prompt is shown.
            if (Build.MANUFACTURER.equals("Amazon")) {
                // Passing this as the listener routes engine readiness to onInit, which chooses
                // the speech language.
                tts = new TextToSpeech(this, this);
            } else {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // Set the text to speech
                    tts = new TextToSpeech(this, this);
                } else {
                    // Bring up options to install the TTS engine.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.TTSAlertTitle))
                            .setMessage(getString(R.string.TTSAlertMessage))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.GetFromAppStore), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Opens the store page for the speech engine. If no store app
                                    // can handle the link, nothing is opened.
                                    Uri myuri = Uri.parse("market://details?id=com.google.android.tts");
                                    Intent in = new Intent(Intent.ACTION_VIEW, myuri);
                                    try {
                                        startActivity(in);
                                    } catch (ActivityNotFoundException e) {
                                        // no store app available
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    alertDialogBuilder.create().show();
                }
            }
        }
        // Process results from the supported activities
        if (requestCode == 1  && resultCode == RESULT_OK) {
            // 1 = Rename and store the photo from the camera.
            // If the photo cannot be read, a generic empty icon is used in place of the photo.
            String filePathImage = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
            // inSampleSize 4 decodes a quarter of the width and height, one sixteenth of the
            // pixels. For example, a 4000x3000 capture becomes 1000x750 before it is stored.
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = 4;

            // The image is always retrieved from the temporary file, TempPhoto, which is stored in
            // the directory.
            Bitmap profilePicture = BitmapFactory.decodeFile(filePathImage, sampleOptions);

            // Set up a blank photo placeholder using the empty student photo icon from app resources
            Bitmap blankProfile = Bitmap.createBitmap(photoPixels, photoPixels, Bitmap.Config.ARGB_8888);
            Drawable blankIcon = getDrawable(R.drawable.vector_student_profile);
            Canvas canvas = new Canvas(blankProfile);
            canvas.drawColor(Color.rgb(80, 80, 80));
            blankIcon.setBounds(0, 0, photoPixels, photoPixels);
            blankIcon.draw(canvas);
            RoundedBitmapDrawable photoBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), blankProfile);
            // Only the new-student branch below uses this drawable, as its fallback when the
            // temporary file cannot be turned into a thumbnail.
            photoBitmapDrawable.setCircular(true);

            try {
                // A new student has no name-based file yet, so the capture stays in TempPhoto.jpg
                // until Done renames it. Only a thumbnail is shown here, and no rotation is
                // applied in this branch.
                if (newStudent) {
                    try {
                        BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), filePathImage);
                        // extractThumbnail crops the centre to a photoPixels square before it is
                        // made circular.
                        Bitmap bitMapThumbail = ThumbnailUtils.extractThumbnail(photoDrawable.getBitmap(), photoPixels, photoPixels);
                        RoundedBitmapDrawable bitMapRoundedThumbnail = RoundedBitmapDrawableFactory.create(getResources(), bitMapThumbail);
                        bitMapRoundedThumbnail.setCircular(true);
                        photoView.setImageDrawable(bitMapRoundedThumbnail);
                    } catch (Exception e) {
                        photoView.setImageDrawable(photoBitmapDrawable);
                    }

                } else {
                    // Create variables for filenames that are appropriate for the current student
                    // and any existing letter/character illegal for file name:
                    String studentFirstName = savedFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String studentLastName = savedLastName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String studentID = savedStudentId.replaceAll("[\\\\/?:\"*><|]", "-");
                    // The target is the name the record was loaded under, which is the path
                    // updatePhotoView reads. Characters barred from file names are swapped for
                    // '-', so a first name "A/B" gives "A-B".
                    File pictureFile = new File(getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentLastName + "_" + studentID + ".jpg");

                    try {
                        // First write stores the sampled bitmap at JPEG quality 90.
                        // Bitmap.compress writes no EXIF orientation, which is why the orientation
                        // below is read from the temporary file instead.
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        //write the bytes in file
                        profilePicture.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Code to correct phone picture rotation
                    BitmapDrawable tempPortrait = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentLastName + "_" + studentID + ".jpg");
                    // Reads back the file just written, so the rotation starts from the saved
                    // copy.
                    Bitmap tempBitmap = tempPortrait.getBitmap();
                    //extract rotation info
                    ExifInterface exifSix = new ExifInterface(filePathImage);
                    // A missing tag yields ORIENTATION_UNDEFINED. That falls to the default case
                    // and leaves the bitmap as it is.
                    int orientation = exifSix.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    // Only the three pure rotations are handled. Mirrored orientation codes also
                    // fall through unchanged.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            tempBitmap = rotateBitmap(tempBitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            tempBitmap = rotateBitmap(tempBitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            tempBitmap = rotateBitmap(tempBitmap, 270);
                            break;
                        default:
                            break;
                    }
                    try {
                        // Second write to the same file replaces the unrotated copy with the
                        // rotated one.
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        //write the bytes in file
                        tempBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Redraws photoView from the file now on disk.
                    updatePhotoView();
                }

            } catch (Exception e) {
                // the photo could not be processed
                e.printStackTrace();
                // Any exception in this branch, such as a null bitmap when the temporary file
                // cannot be decoded, ends here with a toast. Writes that finished before the
                // failure stay on disk.
                showToast(this, "The photo could not be saved");
            }

        }
        // No resultCode test here. A cancelled pick with no data throws at getData and ends in the
        // outer catch without changing anything.
        if (requestCode == 2) { // 2 = Rename, store, and set the photo from Images.
            try {
                uriFile = data.getData();
                Bitmap myBitmap;
                // Sampled first, so a large gallery image is never decoded at full size.
                myBitmap = decodeSampledBitmap(uriFile);
                int myHeight = myBitmap.getHeight();
                int myWidth = myBitmap.getWidth();
                // Rescales to exactly 1000 pixels high while keeping the aspect ratio. The width
                // uses integer division, so 500x375 gives 500000/375 = 1333 and the result is
                // 1333x1000.
                double scaleWidth = (1000 * myWidth) / myHeight;
                myBitmap = Bitmap.createScaledBitmap(myBitmap, (int) scaleWidth, 1000, true);

                Bitmap blankProfile = Bitmap.createBitmap(photoPixels, photoPixels, Bitmap.Config.ARGB_8888);
                Drawable blankIcon = getDrawable(R.drawable.vector_student_profile);
                Canvas canvas = new Canvas(blankProfile);
                canvas.drawColor(Color.rgb(80, 80, 80));
                blankIcon.setBounds(0, 0, photoPixels, photoPixels);
                blankIcon.draw(canvas);
                RoundedBitmapDrawable photoBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), blankProfile);
                photoBitmapDrawable.setCircular(true);

                File pictureFile;
                // A new student's import goes to TempPhoto.jpg, the same file the camera uses, so
                // whichever came last is the one Done renames.
                if (newStudent) {
                    String filePath = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                    pictureFile = new File(filePath);

                    try {
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        //write the bytes in file
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    try {
                        BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), filePath);
                        Bitmap thumbnailBitMap = ThumbnailUtils.extractThumbnail(photoDrawable.getBitmap(), photoPixels, photoPixels);
                        RoundedBitmapDrawable bitMapRoundedThumbnail = RoundedBitmapDrawableFactory.create(getResources(), thumbnailBitMap);
                        bitMapRoundedThumbnail.setCircular(true);
                        photoView.setImageDrawable(bitMapRoundedThumbnail);
                    } catch (Exception e) {
                        // On failure the plain vector icon is shown, not a circular placeholder.
                        photoView.setImageDrawable(blankIcon);
                    }
                } else {
                    // Create variables for filenames that are appropriate for the current student
                    String studentFirstName = savedFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String studentLastName = savedLastName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String studentID = savedStudentId.replaceAll("[\\\\/?:\"*><|]", "-");
                    // An existing student's name-based file is overwritten directly.
                    pictureFile = new File(getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentLastName + "_" + studentID + ".jpg");

                    try {
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        //write the bytes in file
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Rotation is applied only above API 23, the level where ExifInterface gained
                    // its InputStream constructor.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        // Code to correct picture rotation for newer phones
                        try (InputStream inputStreamSix = getContentResolver().openInputStream(uriFile)) {
                            ExifInterface exifQuatline = new ExifInterface(inputStreamSix);
                            // Rereads the rescaled copy from disk so it can be rotated.
                            BitmapDrawable myDrawable2 = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentLastName + "_" + studentID + ".jpg");
                            Bitmap myBitmap2 = myDrawable2.getBitmap();
                            // The string values 6, 8 and 3 are the EXIF codes for 90, 270 and 180
                            // degrees. A missing Orientation tag makes getAttribute return null,
                            // which matches none of them, so the image is kept unrotated.
                            if ("6".equalsIgnoreCase(exifQuatline.getAttribute("Orientation"))) {
                                myBitmap2 = rotateBitmap(myBitmap2, 90);
                            } else if ("8".equalsIgnoreCase(exifQuatline.getAttribute("Orientation"))) {
                                myBitmap2 = rotateBitmap(myBitmap2, 270);
                            } else if ("3".equalsIgnoreCase(exifQuatline.getAttribute("Orientation"))) {
                                myBitmap2 = rotateBitmap(myBitmap2, 180);
                            }
                            // Overwrites the rescaled file with the rotated bitmap.
                            try {
                                FileOutputStream fos = new FileOutputStream(pictureFile);
                                //write the bytes in file
                                myBitmap2.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                fos.flush();
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Refreshes the circle from the file. Only the existing-student branch reaches
                    // this; a new student's thumbnail was set directly above.
                    updatePhotoView();
                }
            } catch (Exception e) {
                // the selected image could not be processed
            }
        }
        // The crop activity wrote its result straight into the student's photo file through
        // EXTRA_OUTPUT, so only the view needs refreshing.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // 3 = Rename and store after adjusting the photo cropping
            updatePhotoView();
        }
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // read contacts
            Cursor cur = null;
            try {
                String contactId;
                String firstName;
                String lastName;
                String phoneNumber = "";
                String emailAddress = "";

                Uri uri = data.getData();
                cur = getContentResolver().query(uri, null, null, null, null);
                // Only the first row of the picked contact is read.
                boolean firstRun = cur.moveToFirst();
                if (firstRun) {
                    int idx = cur.getColumnIndex(ContactsContract.Contacts._ID);
                    contactId = cur.getString(idx);
                    int idxTwo = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String name = cur.getString(idxTwo);
                    // The display name is split on spaces. The first word becomes the first name
                    // and the remaining words are joined with no separator, so "Ana Mia Lu" gives
                    // first "Ana" and last "MiaLu".
                    firstName = name;
                    lastName = "";
                    String[] filterArray = name.split(" ");
                    // A name made only of spaces splits into an empty array, and then the whole
                    // name stays as the first name.
                    if (filterArray.length > 0){
                        firstName = filterArray[0];
                        for (int m = 1; m < filterArray.length; m++){
                            lastName = lastName + filterArray[m];
                        }
                    }
                } else {
                    contactId = "";
                    firstName = "";
                    lastName = "";
                }
                // Get Phone Number
                String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (Integer.parseInt(hasPhone) > 0) {
                    // Finds phone rows belonging to this contact, passing the id as a selection
                    // argument.
                    Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                    // Each row overwrites phoneNumber, so the last number returned wins when the
                    // contact has several. The email loop below behaves the same way.
                    while (pCur.moveToNext()) {
                        int idxTwo = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        phoneNumber = pCur.getString(idxTwo);
                    }
                    pCur.close();
                }
                // Get Email
                Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (emailCur.moveToNext()) {
                    int idxTwo = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    emailAddress = emailCur.getString(idxTwo);
                }
                emailCur.close();

                // Contact data fills only the student's own name, phone and email fields. The
                // parent fields are left untouched.
                firstNameField.setText(firstName);
                lastNameField.setText(lastName);
                phoneField.setText(phoneNumber);
                emailField.setText(emailAddress);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The main cursor is closed here even after an exception. The phone and email
                // cursors are closed right after their loops.
                if (cur != null) {
                    cur.close();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same discard confirmation as the toolbar up arrow instead of
        // closing at once.
        confirmDiscard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize shared preferences for the app
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // Resolve the borderless selectable background from the theme
        final TypedValue value = new TypedValue();
        // The resolved resource id is reused below as the ripple background of every clickable
        // row.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);

        // Volume buttons control the media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        birthCalendar = Calendar.getInstance();

        // Get the data passed in from the calling activity
        Bundle startBundle = getIntent().getExtras();
        // The starting intent must carry extras, and deviceType must be present, since
        // deviceType.equals is called below. newStudent decides whether loadStudentData uses the
        // default row.
        int i = startBundle.getInt("i");
        tabletSpacing = startBundle.getDouble("tabletSpacing");
        scale = startBundle.getFloat("scale");
        fontSize = 14;
        deviceType = startBundle.getString("deviceType");
        int totalStudents = startBundle.getInt("totalStudents");
        boolean firstTime = startBundle.getBoolean("firstTime");
        newStudent = startBundle.getBoolean("newStudent");
        // For an existing student this must be first name, last name and ID run together, the same
        // suffix the Done handler uses for the "year" key.
        loadNameString = startBundle.getString("loadNameString");

        // Get the current dark mode setting from the calling activity
        darkMode = startBundle.getBoolean("darkMode", darkMode);
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Handhelds are kept in portrait orientation
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Device capability checks; the results are not used
        getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            int numberOfCameras = cameraManager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            // camera cannot be accessed
        }

        // Determine the class period currently selected in the calling activity to which this
        // student will be added/loaded.
        currentYear = startBundle.getInt("currentYear");
        currentTerm = startBundle.getInt("currentTerm", 0);
        currentClass = startBundle.getInt("currentClass", 0);

        // Get the titles of the custom student values from SharedPreferences.
        String customStudentTitles = prefs.getString("customTitles" + currentYear, getString(R.string.CustomStudent));
        String[] customStudentTitlesArray = customStudentTitles.split(",");

        customTitles[0] = customStudentTitlesArray[1];
        customTitles[1] = customStudentTitlesArray[2];

        // Determine the screen width in terms of actual screen pixels and in terms of dp size.
        // Pixels refer to actual pixels on screen, whereas dp (density-independent pixels) refers
        // to the amount of space that is used.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        // For example, 1080 pixels at scale 2.625 is 411 dp, which selects the handheld sizes and
        // the single-column layout below.
        screenWidthDp = (int) (screenWidth / scale);

        // Create the top layout for the activity
        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            headerLayout.setBackgroundColor(Color.BLACK);
        } else {
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Create the top toolbar for the activity and set it as the action bar for the activity
        Toolbar assessmentToolbar = new Toolbar(this);
        // Making the toolbar the action bar puts the Done item from onCreateOptionsMenu on it. The
        // up arrow arrives in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(assessmentToolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            assessmentToolbar.setBackgroundColor(Color.BLACK);
            assessmentToolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            assessmentToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            assessmentToolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        // Set up the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Set title
        if (newStudent) {
            getSupportActionBar().setTitle(getString(R.string.NewStudent));
        } else {
            getSupportActionBar().setTitle(getString(R.string.EditStudentTitle));
        }
        assessmentToolbar.setElevation(10);
        headerLayout.addView(assessmentToolbar);

        // Set the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

        // Create a ScrollView for the entire screen.
        ScrollView topScrollView = new ScrollView(this);
        topScrollView.setScrollbarFadingEnabled(false);
        ViewGroup.LayoutParams topParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topScrollView.setLayoutParams(topParams);
        topScrollView.setFillViewport(true);
        topScrollView.setElevation(8);

        // Layout holding a separate scroll view; it is not attached to the screen.
        LinearLayout topLeftLayout = new LinearLayout(this);
        LinearLayout.LayoutParams topLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topLeftLayout.setLayoutParams(topLeftParams);

        scrollContent = new LinearLayout(this);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(this);
        scrollView.addView(scrollContent);
        topLeftLayout.addView(scrollView);

        // Create the layout that will contain the main column of fields.
        mainColumn = new LinearLayout(this);
        mainColumn.setOrientation(LinearLayout.VERTICAL);
        // 5 dp in pixels, reused as row padding throughout.
        padding = (int) (5 * scale);
        mainColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainColumn.setGravity(Gravity.CENTER_HORIZONTAL);

        // Set up the photo for the entry fields.
        if (screenWidthDp < 900) {
            photoSize = (int) (120 * scale);
        } else {
            photoSize = (int) (150 * scale);
        }
        photoPixels = photoSize;

        // The photo band is twice the photo height, leaving space around the circle.
        int photoHeightNewOne = photoPixels * 2;
        // Padding that shrinks the camera icon box toward the photo's centre. At scale 2.625 the
        // photo is 315 px, so the padding is 157 - 39 = 118 px on each side.
        int photoPadding = (photoSize / 2) - (int) (15 * scale);
        // Create the layout that holds the photo
        LinearLayout photoLayout = new LinearLayout(this);
        photoLayout.setOrientation(LinearLayout.VERTICAL);
        photoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, photoHeightNewOne));
        photoLayout.setGravity(Gravity.CENTER);
        // Background behind the photo
        if (darkMode) {
            photoLayout.setBackgroundColor(Color.rgb(30, 30, 30));
        } else {
            photoLayout.setBackgroundColor(Color.rgb(242, 242, 242));
        }
        photoLayout.setFocusableInTouchMode(true);

        // Create the linear layout that will hold the camera image icon, which is drawn over the
        // photoView.
        LinearLayout blankBox = new LinearLayout(this);
        blankBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, photoPixels));
        blankBox.setPadding(photoPadding, photoPadding, photoPadding, photoPadding);
        blankBox.setGravity(Gravity.CENTER);

        ImageView cameraIcon = new ImageView(this);
        cameraIcon.setPadding(padding, padding, padding, padding);
        cameraIcon.setImageResource(R.drawable.vector_camera);
        blankBox.addView(cameraIcon);

        photoView = new ImageView(this);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoMenu(photoView);
            }
        });

        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(photoSize, photoSize);
        // FrameLayout stacks its children, so blankBox with the camera icon, added second, is
        // drawn over photoView.
        FrameLayout cameraFrameLayout = new FrameLayout(this);
        cameraFrameLayout.setLayoutParams(photoParams);
        cameraFrameLayout.addView(photoView);
        cameraFrameLayout.addView(blankBox);
        photoLayout.addView(cameraFrameLayout);

        // Create the layout that holds the student fields.
        LinearLayout entryLayout = new LinearLayout(this);
        entryLayout.setOrientation(LinearLayout.VERTICAL);
        entryLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        entryLayout.setGravity(Gravity.START);

        // Spacer view; it is not attached to the screen.
        int spacerHeight = (int) (5 * scale);
        TextView spacerView0 = new TextView(this);
        spacerView0.setHeight(spacerHeight);
        spacerView0.setText(" ");

        // The two parent sections are filled below. They are hidden or shown together by
        // hasContactInfo and by the show-parent row.
        parentOneLayout = new LinearLayout(this);
        parentOneLayout.setOrientation(LinearLayout.VERTICAL);
        parentOneLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        parentTwoLayout = new LinearLayout(this);
        parentTwoLayout.setOrientation(LinearLayout.VERTICAL);
        parentTwoLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Row layout that is not attached to the screen
        LinearLayout importLayout = new LinearLayout(this);
        importLayout.setOrientation(LinearLayout.HORIZONTAL);
        importLayout.setGravity(Gravity.START);
        int imageHeight = (int) (5 * scale);
        int imageWidth = (int) (30 * scale);

        ImageView importImage = new ImageView(this);
        importImage.setImageResource(R.drawable.vector_import_export);
        if (darkMode) {
            importImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            importImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        importImage.setPadding(imageHeight, imageHeight, imageHeight, imageHeight);
        // Opens the import prompt; PickContactClickListener handles the positive choice. The
        // contact pick itself is started with request code 10 from onRequestPermissionsResult, and
        // its result fills the student fields.
        importImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditStudent.this);
                alertDialogBuilder.setTitle(getString(R.string.ImportStudentInfo))
                        .setMessage(getString(R.string.ImportStudentContactMessage))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.OpenContacts), new PickContactClickListener(EditStudent.this))
                        .setNegativeButton(getString(R.string.Cancel), new StudentEditDismissListener(EditStudent.this));
                alertDialogBuilder.create().show();
            }
        });

        // Set width of entry fields depending on screen width and size
        int nameFieldWidth;
        // Widths follow the screen: above 650 dp, 60% of the width minus 80 dp; above 450 dp, 80%
        // minus 120 dp; otherwise the width minus 120 dp. At 1080 px and scale 2.625, imageWidth
        // is 78, so fields are 1080 - 312 = 768 px and name fields 768 - 105 = 663 px.
        int tempColumnWidth = (int) (40 * scale);
        if (screenWidthDp > 650) {  // large and extra large tablets
            double entryWidth = screenWidth * 0.60 - (2 * tempColumnWidth);
            nameFieldWidth = (int) entryWidth;
        } else if (screenWidthDp > 450) {  // small tablets and large screen handhelds
            double entryWidth = screenWidth * 0.80 - (4 * imageWidth);
            nameFieldWidth = (int) entryWidth;
        } else {  // smaller screen handhelds
            nameFieldWidth = screenWidth - (4 * imageWidth);
        }
        // The name fields leave room for the icon next to them
        int nameEntryWidth = (int) (nameFieldWidth - (scale * 40));

        // Create the entry fields
        LinearLayout firstNameLayout = new LinearLayout(this);
        firstNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstNameLayout.setPadding(padding, padding, padding, padding);
        firstNameField = new EditText(this);
        firstNameField.setWidth(nameEntryWidth);
        firstNameField.setTextSize(fontSize + 2);
        firstNameField.setHint(getString(R.string.FirstNameHeader));
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        firstNameLayout.addView(firstNameField);
        firstNameLayout.addView(importImage);

        LinearLayout phoneticNameLayout = new LinearLayout(this);
        phoneticNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        phoneticNameLayout.setPadding(padding, padding, padding, padding);
        phoneticField = new EditText(this);
        phoneticField.setWidth(nameEntryWidth);
        phoneticField.setTextSize(fontSize + 2);
        phoneticField.setHint(getString(R.string.PhoneticHint));
        phoneticField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ImageView phoneticSound = new ImageView(this);
        phoneticSound.setPadding(imageHeight, imageHeight, imageHeight, imageHeight);
        phoneticSound.setImageResource(R.drawable.vector_play);
        if (darkMode) {
            phoneticSound.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            phoneticSound.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        // Speaks the phonetic spelling if one is typed, otherwise the first name, otherwise
        // toasts. Language "0" uses the device locale. "1" asks for Mexican Spanish and falls back
        // to the device locale with a toast when isLanguageAvailable returns a negative code.
        // QUEUE_ADD queues repeated taps instead of cutting off speech.
        phoneticSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tts != null) {
                    if (!phoneticField.getText().toString().equals("")) {
                        if (language.equals("0")) {
                            tts.setLanguage(Locale.getDefault());
                            tts.speak(phoneticField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        } else {
                            if (tts.isLanguageAvailable(new Locale("es", "MX")) >= 0) {
                                tts.setLanguage(new Locale("es", "MX"));
                            } else {
                                tts.setLanguage(Locale.getDefault());
                                EditStudent.showToast(EditStudent.this, "Spanish voice not available");
                            }
                            tts.speak(phoneticField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        }
                    } else {
                        if (!firstNameField.getText().toString().equals("")) {
                            if (language.equals("0")) {
                                tts.setLanguage(Locale.getDefault());
                                tts.speak(firstNameField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                            } else {
                                if (tts.isLanguageAvailable(new Locale("es", "MX")) >= 0) {
                                    tts.setLanguage(new Locale("es", "MX"));
                                } else {
                                    tts.setLanguage(Locale.getDefault());
                                    EditStudent.showToast(EditStudent.this, "Spanish voice not available");
                                }
                                tts.speak(firstNameField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                            }
                        } else {
                            EditStudent.showToast(EditStudent.this, getString(R.string.NoNameForTTS));
                        }
                    }
                }
            }
        });
        phoneticNameLayout.addView(phoneticField);
        phoneticNameLayout.addView(phoneticSound);

        LinearLayout lastNameLayout = new LinearLayout(this);
        lastNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        lastNameLayout.setPadding(padding, padding, padding, padding);
        lastNameField = new EditText(this);
        lastNameField.setWidth(nameEntryWidth);
        lastNameField.setTextSize(fontSize + 2);
        lastNameField.setHint(getString(R.string.LastNameHeader));
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameLayout.addView(lastNameField);

        LinearLayout languageLayoutToContainViews = new LinearLayout(this);
        languageLayoutToContainViews.setOrientation(LinearLayout.HORIZONTAL);
        languageLayoutToContainViews.setPadding(padding, padding, padding, padding);

        // Selecting the default phonetic language
        LinearLayout languageLayout1 = new LinearLayout(this);
        languageLayout1.setClickable(true);
        languageLayout1.setBackgroundResource(value.resourceId);
        phoneticLabelOne = new TextView(this);
        phoneticLabelOne.setText(getString(R.string.DefaultPhoneticLanguage));
        phoneticLabelOne.setGravity(Gravity.CENTER);
        phoneticLabelOne.setPadding(padding, padding * 2, padding, padding * 2);
        phoneticLabelOne.setWidth(nameFieldWidth / 3);

        // Clicking a language row only sets the language string and highlights its label. The
        // choice is stored as part 5 of the row on Done.
        languageLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                language = "0";

                if (darkMode) {
                    phoneticLabelOne.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark));
                } else {
                    phoneticLabelOne.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor));
                }
                phoneticLabelOne.setTypeface(null, Typeface.BOLD);
                phoneticLabelTwo.setTextColor(Color.rgb(180, 180, 180));
                phoneticLabelTwo.setTypeface(null, Typeface.NORMAL);
            }
        });
        languageLayout1.addView(phoneticLabelOne);
        LinearLayout languageLayout2 = new LinearLayout(this);
        languageLayout2.setClickable(true);
        languageLayout2.setBackgroundResource(value.resourceId);
        phoneticLabelTwo = new TextView(this);
        phoneticLabelTwo.setText(getString(R.string.AlternatePhoneticLanguage));
        phoneticLabelTwo.setGravity(Gravity.CENTER);
        phoneticLabelTwo.setWidth(nameFieldWidth / 3);
        phoneticLabelTwo.setPadding(padding, padding * 2, padding, padding * 2);

        // Selecting the alternate phonetic language
        languageLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alternate choice is stored as "1"; any value other than "0" makes the speak
                // button try the Spanish voice.
                language = "1";
                phoneticLabelOne.setTextColor(Color.rgb(180, 180, 180));
                phoneticLabelOne.setTypeface(null, Typeface.NORMAL);

                if (darkMode) {
                    phoneticLabelTwo.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColorDark));
                } else {
                    phoneticLabelTwo.setTextColor(ContextCompat.getColor(EditStudent.this, R.color.ToolBarColor));
                }
                phoneticLabelTwo.setTypeface(null, Typeface.BOLD);
            }
        });
        languageLayout2.addView(phoneticLabelTwo);

        languageLayoutToContainViews.addView(languageLayout1);
        languageLayoutToContainViews.addView(languageLayout2);

        // The layout that will hold all of the student information fields
        LinearLayout entryFieldsLayout = new LinearLayout(this);
        entryFieldsLayout.setOrientation(LinearLayout.VERTICAL);
        entryFieldsLayout.addView(firstNameLayout);
        entryFieldsLayout.addView(lastNameLayout);
        entryFieldsLayout.addView(phoneticNameLayout);
        entryFieldsLayout.addView(languageLayoutToContainViews);

        // Add the icon that will be shown next to the student fields
        int sImageHeight = (int) (3 * scale);
        LinearLayout personLayout = new LinearLayout(this);
        personLayout.setOrientation(LinearLayout.HORIZONTAL);
        personLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView personIcon = new ImageView(this);
        personIcon.setPadding(imageHeight * 3, imageHeight * 3, imageHeight * 3, imageHeight);
        personIcon.setImageResource(R.drawable.vector_student_profile);
        personIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        personLayout.addView(personIcon);
        personLayout.addView(entryFieldsLayout);
        entryLayout.addView(personLayout);

        // Create the layout to hold the student ID field
        LinearLayout numberFieldLayout = new LinearLayout(this);
        numberFieldLayout.setOrientation(LinearLayout.VERTICAL);
        numberFieldLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        idField = new EditText(this);
        idField.setWidth(nameFieldWidth);
        idField.setTextSize(fontSize + 2);
        idField.setHint(getString(R.string.IDHeader));
        idField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        numberFieldLayout.addView(idField);
        LinearLayout idLayout = new LinearLayout(this);
        idLayout.setOrientation(LinearLayout.HORIZONTAL);
        idLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView numberIcon = new ImageView(this);
        numberIcon.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        numberIcon.setImageResource(R.drawable.vector_label);
        numberIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        idLayout.addView(numberIcon);
        idLayout.addView(numberFieldLayout);
        entryLayout.addView(idLayout);
        int popupRowHeight = (int) (40 * scale);
        int popupMinimumWidth = (int) (80 * scale);

        LinearLayout spacerLayout1 = new LinearLayout(this);
        spacerLayout1.setOrientation(LinearLayout.HORIZONTAL);
        spacerLayout1.setGravity(Gravity.CENTER_VERTICAL);
        spacerLayout1.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        spacerLayout1.setClipToPadding(false);
        spacerLayout1.setClickable(true);
        spacerLayout1.setBackgroundResource(value.resourceId);
        // The whole gender row is the touch target, and the popup is anchored on genderView.
        spacerLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenderMenu(genderView);
            }
        });

        ImageView genderIcon = new ImageView(this);
        genderIcon.setImageResource(R.drawable.vector_arrow_drop_down);
        genderIcon.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);
        genderView = new TextView(this);
        genderView.setPadding(padding, 0, 0, 0);
        if (darkMode) {
            genderView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            genderView.setTextColor(Color.rgb(80, 80, 80));
        }
        genderView.setWidth(popupMinimumWidth);
        genderView.setHeight(popupRowHeight);
        genderView.setTextSize(fontSize + 2);
        genderView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        spacerLayout1.addView(genderView);
        spacerLayout1.addView(genderIcon);
        LinearLayout genderLayout = new LinearLayout(this);
        genderLayout.setOrientation(LinearLayout.HORIZONTAL);
        genderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView spacerLayout1Icon = new ImageView(this);
        spacerLayout1Icon.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        spacerLayout1Icon.setImageResource(R.drawable.l_action_gender);
        spacerLayout1Icon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        genderLayout.addView(spacerLayout1Icon);
        genderLayout.addView(spacerLayout1);
        entryLayout.addView(genderLayout);
        LinearLayout spacerLayout2 = new LinearLayout(this);
        spacerLayout2.setOrientation(LinearLayout.VERTICAL);
        spacerLayout2.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        birthdayView = new TextView(this);
        birthdayView.setTextColor(Color.BLACK);
        birthdayView.setWidth(nameFieldWidth);
        birthdayView.setHeight(popupRowHeight);
        birthdayView.setTextSize(fontSize + 2);
        birthdayView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //date dialog create here
                if (birthMillis != 0) birthCalendar.setTimeInMillis(birthMillis);

                // The fragment is shown through the platform FragmentManager, not the support one.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                EditStudentCallback targetDate = new EditStudentCallback(EditStudent.this);
                BirthdayPickerDialog picker = new BirthdayPickerDialog();
                // The picker reads its activity, callback and starting date from static fields, so
                // these must be set before show. Only the title travels in the arguments bundle.
                BirthdayPickerDialog.activity = EditStudent.this;
                BirthdayPickerDialog.callback = targetDate;
                BirthdayPickerDialog.year = birthCalendar.get(Calendar.YEAR);
                BirthdayPickerDialog.month = birthCalendar.get(Calendar.MONTH);
                BirthdayPickerDialog.day = birthCalendar.get(Calendar.DAY_OF_MONTH);
                Bundle args = new Bundle();
                args.putString("title", "Select birth date");
                picker.setArguments(args);
                birthdayPicker = picker;
                picker.show(ft, "DateDialogForBirthdayNew");
            }
        });
        // A long press offers a reset handled by ClearDateClickListener. Returning true stops the
        // normal click from also opening the picker.
        birthdayView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditStudent.this);
                alertDialogBuilder.setTitle(getString(R.string.ResetBirthdayHeader))
                        .setCancelable(true)
                        .setNeutralButton(getString(R.string.ResetTitle), new ClearDateClickListener(EditStudent.this))
                        .setNegativeButton(getString(R.string.Cancel), new StudentEditDismissListener(EditStudent.this));
                alertDialogBuilder.show();
                return true;
            }
        });
        spacerLayout2.addView(birthdayView);

        // The birthday row is built but not attached to the screen
        LinearLayout birthDayLayout = new LinearLayout(this);
        birthDayLayout.setOrientation(LinearLayout.HORIZONTAL);
        birthDayLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView spacerLayout2Icon = new ImageView(this);
        spacerLayout2Icon.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        spacerLayout2Icon.setImageResource(R.drawable.l_action_cake);
        spacerLayout2Icon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        birthDayLayout.addView(spacerLayout2Icon);
        birthDayLayout.addView(spacerLayout2);

        LinearLayout contactLayout1 = new LinearLayout(this);
        contactLayout1.setOrientation(LinearLayout.VERTICAL);
        contactLayout1.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        phoneField = new EditText(this);
        phoneField.setTextSize(fontSize + 2);
        phoneField.setHint(getString(R.string.PhoneHeader));
        phoneField.setWidth(nameFieldWidth);
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        contactLayout1.addView(phoneField);
        LinearLayout contactLayout = new LinearLayout(this);
        contactLayout.setOrientation(LinearLayout.HORIZONTAL);
        contactLayout.setGravity(Gravity.CENTER_VERTICAL);
        contactLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView contactIcon = new ImageView(this);
        contactIcon.setPadding(imageHeight * 3, imageHeight, imageHeight * 3, imageHeight);
        contactIcon.setImageResource(R.drawable.vector_phone);
        contactIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        contactLayout.addView(contactIcon);
        contactLayout.addView(contactLayout1);
        entryLayout.addView(contactLayout);
        LinearLayout contactLayout2 = new LinearLayout(this);
        contactLayout2.setOrientation(LinearLayout.VERTICAL);
        contactLayout2.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        emailField = new EditText(this);
        emailField.setTextSize(fontSize + 2);
        emailField.setHint(getString(R.string.EmailHeader));
        emailField.setWidth(nameFieldWidth);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        contactLayout2.addView(emailField);
        LinearLayout emailLayout = new LinearLayout(this);
        emailLayout.setOrientation(LinearLayout.HORIZONTAL);
        emailLayout.setGravity(Gravity.CENTER_VERTICAL);
        emailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView emailIcon = new ImageView(this);
        emailIcon.setPadding(imageHeight * 3, imageHeight, imageHeight * 3, imageHeight);
        emailIcon.setImageResource(R.drawable.vector_email);
        emailIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        emailLayout.addView(emailIcon);
        emailLayout.addView(contactLayout2);
        entryLayout.addView(emailLayout);

        LinearLayout addressOuterLayout = new LinearLayout(this);
        addressOuterLayout.setOrientation(LinearLayout.VERTICAL);
        addressOuterLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        addressField = new EditText(this);
        addressField.setTextSize(fontSize + 2);
        addressField.setHint(getString(R.string.Address));
        addressField.setWidth(nameFieldWidth);
        addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        extraEmailLayout = new LinearLayout(this);
        extraEmailLayout.setOrientation(LinearLayout.VERTICAL);
        extraEmailLayout.addView(addressField);

        addressOuterLayout.addView(extraEmailLayout);
        LinearLayout addressLayout = new LinearLayout(this);
        addressLayout.setOrientation(LinearLayout.HORIZONTAL);
        addressLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView addressIcon = new ImageView(this);
        addressIcon.setPadding(imageHeight * 3, imageHeight * 3, imageHeight * 3, imageHeight);
        addressIcon.setImageResource(R.drawable.vector_gps_place);
        addressIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        addressLayout.addView(addressIcon);
        addressLayout.addView(addressOuterLayout);
        entryLayout.addView(addressLayout);

        LinearLayout advisorLayout = new LinearLayout(this);
        advisorLayout.setOrientation(LinearLayout.HORIZONTAL);
        advisorLayout.setGravity(Gravity.CENTER_VERTICAL);
        advisorLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        // Two thirds of the field width minus 40 dp, leaving room for the drop-down and edit
        // icons. With 768 px fields at scale 2.625 this is 512 - 105 = 407 px.
        int popupWidth = (int) (((nameFieldWidth * 2) / 3) - (scale * 40));

        ImageView advisorPicker = new ImageView(this);
        advisorPicker.setImageResource(R.drawable.vector_arrow_drop_down);
        if (darkMode) {
            advisorPicker.setColorFilter(Color.rgb(150, 150, 150), PorterDuff.Mode.MULTIPLY);
        } else {
            advisorPicker.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);
        }
        advisorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvisorPicker();
            }
        });
        advisorView = new TextView(this);
        if (darkMode) {
            advisorView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            advisorView.setTextColor(Color.rgb(80, 80, 80));
        }
        advisorView.setWidth(popupWidth);
        advisorView.setHeight(popupRowHeight);
        advisorView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        advisorView.setTextSize(fontSize + 2);
        advisorView.setClickable(true);
        advisorView.setBackgroundResource(value.resourceId);
        advisorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvisorPicker();
            }
        });

        ImageView advisorEdit = new ImageView(this);
        advisorEdit.setImageResource(R.drawable.vector_edit);
        if (darkMode) {
            advisorEdit.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            advisorEdit.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        advisorEdit.setPadding(imageHeight, imageHeight * 2, imageHeight, imageHeight);
        // Opens the advisor settings screen. New names appear the next time showAdvisorPicker
        // runs, because it rereads the "advisors" preference on every open.
        advisorEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(EditStudent.this, SettingsAdvisors.class);
                settingsIntent.putExtra("scale", scale);
                settingsIntent.putExtra("tabletSpacing", tabletSpacing);
                settingsIntent.putExtra("fontSize", fontSize);
                settingsIntent.putExtra("deviceType", deviceType);
                settingsIntent.putExtra("darkMode", darkMode);
                startActivity(settingsIntent);
            }
        });

        advisorLayout.addView(advisorView);
        advisorLayout.addView(advisorPicker);
        advisorLayout.addView(advisorEdit);

        LinearLayout advisorOuterLayout = new LinearLayout(this);
        advisorOuterLayout.setOrientation(LinearLayout.HORIZONTAL);
        advisorOuterLayout.setGravity(Gravity.CENTER_VERTICAL);
        advisorOuterLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView advisorIcon = new ImageView(this);
        advisorIcon.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        advisorIcon.setImageResource(R.drawable.vector_advisor);
        advisorIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        advisorOuterLayout.addView(advisorIcon);
        advisorOuterLayout.addView(advisorLayout);
        entryLayout.addView(advisorOuterLayout);

        customTitleViews[0] = new TextView(this);
        customTitleViews[0].setGravity(Gravity.BOTTOM);
        customTitleViews[0].setWidth(nameFieldWidth);
        // The leading space offsets the title. showCustomTitlesDialog later sets the text without
        // it.
        customTitleViews[0].setText(" " + customTitles[0]);
        customTitleViews[0].setTextSize(fontSize);
        if (darkMode) {
            customTitleViews[0].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            customTitleViews[0].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        // Tapping either title opens the dialog that renames both titles for the whole year, not
        // just for this student.
        customTitleViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomTitlesDialog();
            }
        });
        customValueField1 = new EditText(this);
        customValueField1.setTextSize(fontSize + 2);
        customValueField1.setWidth(nameFieldWidth);
        customValueField1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        customValueField1.setHint(getString(R.string.CustomValue));
        customTitleViews[1] = new TextView(this);
        customTitleViews[1].setGravity(Gravity.BOTTOM);
        customTitleViews[1].setWidth(nameFieldWidth);
        customTitleViews[1].setText(" " + customTitles[1]);
        customTitleViews[1].setTextSize(fontSize);
        if (darkMode) {
            customTitleViews[1].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            customTitleViews[1].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        customTitleViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomTitlesDialog();
            }
        });
        customValueField2 = new EditText(this);
        customValueField2.setTextSize(fontSize + 2);
        customValueField2.setWidth(nameFieldWidth);
        customValueField2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        customValueField2.setHint(getString(R.string.CustomValue));
        LinearLayout customNamesValuesLayout = new LinearLayout(this);
        customNamesValuesLayout.setOrientation(LinearLayout.VERTICAL);
        customNamesValuesLayout.setPadding(padding * 10, 0, 0, 0);
        customNamesValuesLayout.addView(customTitleViews[0]);
        customNamesValuesLayout.addView(customValueField1);
        customNamesValuesLayout.addView(customTitleViews[1]);
        customNamesValuesLayout.addView(customValueField2);
        LinearLayout customLayout = new LinearLayout(this);
        customLayout.setOrientation(LinearLayout.HORIZONTAL);
        customLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        customLayout.addView(customNamesValuesLayout);
        LinearLayout customOuterLayout = new LinearLayout(this);
        customOuterLayout.setOrientation(LinearLayout.HORIZONTAL);
        customOuterLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        customOuterLayout.addView(customLayout);
        entryLayout.addView(customOuterLayout);

        final LinearLayout showParentLayout = new LinearLayout(this);
        showParentLayout.setGravity(Gravity.CENTER);
        showParentLayout.setClickable(true);
        showParentLayout.setBackgroundResource(value.resourceId);

        // Once revealed, the parent sections stay visible for the rest of this screen.
        showParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveal the parent fields
                showParentFieldsLabel.setVisibility(View.GONE);
                parentOneLayout.setVisibility(View.VISIBLE);
                parentTwoLayout.setVisibility(View.VISIBLE);
            }
        });
        showParentFieldsLabel = new TextView(this);
        showParentFieldsLabel.setText(getString(R.string.ShowParentFields));
        showParentFieldsLabel.setTextSize(18);
        if (darkMode) {
            showParentFieldsLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            showParentFieldsLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        showParentFieldsLabel.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        showParentLayout.addView(showParentFieldsLabel);
        ImageView parentImportImage = new ImageView(this);
        parentImportImage.setImageResource(R.drawable.vector_import_export);
        if (darkMode) {
            parentImportImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            parentImportImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        parentImportImage.setPadding(imageHeight, imageHeight * 2, imageHeight, imageHeight);
        parentImportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Parent 1 layout
        LinearLayout p1NameLayout = new LinearLayout(this);
        p1NameLayout.setOrientation(LinearLayout.HORIZONTAL);
        p1NameLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        p1NameField = new EditText(this);
        p1NameField.setTextSize(fontSize + 2);
        p1NameField.setWidth(nameFieldWidth);
        p1NameField.setHint(getString(R.string.importParent1Name));
        p1NameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Set again by loadStudentData, which runs later in onCreate and overwrites this early
        // value.
        p1NameField.setText(parent1Name);
        p1NameField.setWidth(nameFieldWidth);
        p1NameLayout.addView(p1NameField);
        p1NameLayout.addView(parentImportImage);
        LinearLayout p1NameIconLayout = new LinearLayout(this);
        p1NameIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        p1NameIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView p1IconImage = new ImageView(this);
        p1IconImage.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        p1IconImage.setImageResource(R.drawable.vector_parent);
        p1IconImage.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p1NameIconLayout.addView(p1IconImage);
        p1NameIconLayout.addView(p1NameLayout);
        parentOneLayout.addView(p1NameIconLayout);

        // Parent 1 phone fields
        LinearLayout p1ContactOuterLayout = new LinearLayout(this);
        p1ContactOuterLayout.setOrientation(LinearLayout.VERTICAL);
        p1ContactOuterLayout.setPadding(sImageHeight, 0, sImageHeight, sImageHeight * 3);
        LinearLayout p1ContactInnerLayout = new LinearLayout(this);
        p1ContactInnerLayout.setOrientation(LinearLayout.VERTICAL);
        p1Phone1Field = new EditText(this);
        p1Phone1Field.setTextSize(fontSize + 2);
        p1Phone1Field.setWidth(nameFieldWidth);
        p1Phone1Field.setHint(getString(R.string.MobileNumber));
        p1Phone1Field.setInputType(InputType.TYPE_CLASS_PHONE);
        p1Phone2Field = new EditText(this);
        p1Phone2Field.setTextSize(fontSize + 2);
        p1Phone2Field.setWidth(nameFieldWidth);
        p1Phone2Field.setHint(getString(R.string.MobileNumber));
        p1Phone2Field.setInputType(InputType.TYPE_CLASS_PHONE);
        p1Phone2Field.setWidth(nameFieldWidth);
        LinearLayout p1AdditionalPhoneLayout = new LinearLayout(this);
        p1AdditionalPhoneLayout.setOrientation(LinearLayout.VERTICAL);
        TextView p1Primary = new TextView(this);
        p1Primary.setWidth(nameFieldWidth);
        String primaryPhoneText = "   " + getString(R.string.PrimaryPhoneText).toUpperCase(Locale.getDefault());
        p1Primary.setText(primaryPhoneText);
        p1Primary.setTextSize(fontSize - 2);
        if (darkMode) {
            p1Primary.setTextColor(Color.LTGRAY);
        } else {
            p1Primary.setTextColor(Color.DKGRAY);
        }
        TextView p1Alternate = new TextView(this);
        p1Alternate.setWidth(nameFieldWidth);
        String alternatePhoneText = "   " + getString(R.string.AlternatePhoneText).toUpperCase(Locale.getDefault());
        p1Alternate.setText(alternatePhoneText);
        p1Alternate.setTextSize(fontSize - 2);
        if (darkMode) {
            p1Alternate.setTextColor(Color.LTGRAY);
        } else {
            p1Alternate.setTextColor(Color.DKGRAY);
        }
        p1ContactInnerLayout.addView(p1Phone1Field);
        p1ContactInnerLayout.addView(p1Primary);
        p1AdditionalPhoneLayout.addView(p1Phone2Field);
        p1AdditionalPhoneLayout.addView(p1Alternate);
        p1ContactOuterLayout.addView(p1ContactInnerLayout);
        p1ContactOuterLayout.addView(p1AdditionalPhoneLayout);
        LinearLayout p1ContactLayout = new LinearLayout(this);
        p1ContactLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView p1ContactIcon = new ImageView(this);
        p1ContactIcon.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        p1ContactIcon.setImageResource(R.drawable.vector_phone);
        p1ContactIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p1ContactLayout.addView(p1ContactIcon);
        p1ContactLayout.addView(p1ContactOuterLayout);
        parentOneLayout.addView(p1ContactLayout);

        LinearLayout p1EmailLayout = new LinearLayout(this);
        p1EmailLayout.setOrientation(LinearLayout.HORIZONTAL);
        p1EmailLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        p1EmailField = new EditText(this);
        p1EmailField.setTextSize(fontSize + 2);
        p1EmailField.setWidth(nameFieldWidth);
        p1EmailField.setHint(getString(R.string.EmailHeader));
        p1EmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        p1EmailLayout.addView(p1EmailField);
        LinearLayout p1EmailIconLayout = new LinearLayout(this);
        p1EmailIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        p1EmailIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView p1EmailIcon = new ImageView(this);
        p1EmailIcon.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        p1EmailIcon.setImageResource(R.drawable.vector_email);
        p1EmailIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p1EmailIconLayout.addView(p1EmailIcon);
        p1EmailIconLayout.addView(p1EmailLayout);
        parentOneLayout.addView(p1EmailIconLayout);

        // Horizontal clickable row for the parent 1 message setting
        int p1MessagePopupWidth = (int) (120 * scale);
        LinearLayout p1MessageLayout = new LinearLayout(this);
        p1MessageLayout.setOrientation(LinearLayout.HORIZONTAL);
        p1MessageLayout.setGravity(Gravity.CENTER_VERTICAL);
        p1MessageLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        p1MessageLayout.setClickable(true);
        p1MessageLayout.setBackgroundResource(value.resourceId);
        // The popup's choice is applied by EditStudentReplyMenuListener. Its second argument, 1
        // here and 2 for the second parent, is the only difference between the two listeners.
        p1MessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView v = p1MessageView;
                PopupMenu popup = new PopupMenu(EditStudent.this, v);
                popup.inflate(R.menu.menu_simple_message_options);
                Menu menu = popup.getMenu();

                popup.setOnMenuItemClickListener(new EditStudentReplyMenuListener(EditStudent.this, 1));
                popup.show();
            }
        });
        ImageView p1SpacerIconLayout = new ImageView(this);
        p1SpacerIconLayout.setImageResource(R.drawable.vector_arrow_drop_down);
        p1SpacerIconLayout.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);
        p1MessageView = new TextView(this);
        p1MessageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        p1MessageView.setTextSize(fontSize + 2);
        if (darkMode) {
            p1MessageView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            p1MessageView.setTextColor(Color.rgb(80, 80, 80));
        }
        p1MessageView.setHeight(popupRowHeight);
        p1MessageView.setPadding(padding, 0, 0, 0);

        p1MessageView.setWidth(p1MessagePopupWidth);
        p1MessageLayout.addView(p1MessageView);
        p1MessageLayout.addView(p1SpacerIconLayout);
        LinearLayout p1MessageIcon = new LinearLayout(this);
        p1MessageIcon.setOrientation(LinearLayout.HORIZONTAL);
        p1MessageIcon.setGravity(Gravity.CENTER_VERTICAL);
        ImageView p1MessageImage = new ImageView(this);
        p1MessageImage.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        p1MessageImage.setImageResource(R.drawable.l_action_email_auto);
        p1MessageImage.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p1MessageIcon.addView(p1MessageImage);
        p1MessageIcon.addView(p1MessageLayout);
        parentOneLayout.addView(p1MessageIcon);

        spacerView1 = new TextView(this);
        spacerView1.setText("");
        // 15 dp, rounded to the nearest pixel by the + 0.5.
        spacerView1.setHeight((int) (scale * 15 + 0.5f));
        spacerView2 = new TextView(this);
        spacerView2.setText("");
        spacerView2.setHeight((int) (scale * 15 + 0.5f));
        TextView spacerView3 = new TextView(this);
        spacerView3.setText("");
        spacerView3.setHeight((int) (scale * 15 + 0.5f));
        // Parent 2 layout
        ImageView parent2ImportImage = new ImageView(this);
        parent2ImportImage.setImageResource(R.drawable.vector_import_export);
        if (darkMode) {
            parent2ImportImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            parent2ImportImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        parent2ImportImage.setPadding(imageHeight, imageHeight * 2, imageHeight, imageHeight);
        parent2ImportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        p2NameField = new EditText(this);
        p2NameField.setTextSize(fontSize + 2);
        p2NameField.setWidth(nameFieldWidth);
        p2NameField.setHint(getString(R.string.importParent2Name));
        p2NameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        LinearLayout p2NameLayout = new LinearLayout(this);
        p2NameLayout.setOrientation(LinearLayout.HORIZONTAL);
        p2NameLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        p2NameLayout.addView(p2NameField);
        p2NameLayout.addView(parent2ImportImage);
        LinearLayout p2NameIconLayout = new LinearLayout(this);
        p2NameIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView p2IconImage = new ImageView(this);
        p2IconImage.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        p2IconImage.setImageResource(R.drawable.vector_parent);
        p2IconImage.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p2NameIconLayout.addView(p2IconImage);
        p2NameIconLayout.addView(p2NameLayout);
        parentTwoLayout.addView(p2NameIconLayout);

        LinearLayout p2PhoneOuterLayout = new LinearLayout(this);
        p2PhoneOuterLayout.setOrientation(LinearLayout.VERTICAL);
        p2PhoneOuterLayout.setPadding(sImageHeight, 0, sImageHeight, sImageHeight * 3);
        LinearLayout p2PhoneInnerLayout = new LinearLayout(this);
        p2PhoneInnerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout p2PhoneLayout2 = new LinearLayout(this);
        p2PhoneLayout2.setOrientation(LinearLayout.VERTICAL);
        p2Phone1Field = new EditText(this);
        p2Phone1Field.setTextSize(fontSize + 2);
        p2Phone1Field.setWidth(nameFieldWidth);
        p2Phone1Field.setHint(getString(R.string.MobileNumber));
        p2Phone1Field.setInputType(InputType.TYPE_CLASS_PHONE);
        p2Phone1Field.setWidth(nameFieldWidth);
        p2Phone2Field = new EditText(this);
        p2Phone2Field.setTextSize(fontSize + 2);
        p2Phone2Field.setWidth(nameFieldWidth);
        p2Phone2Field.setHint(getString(R.string.MobileNumber));
        p2Phone2Field.setInputType(InputType.TYPE_CLASS_PHONE);
        TextView p2PrimaryHint = new TextView(this);
        p2PrimaryHint.setWidth(nameFieldWidth);
        String primaryPhoneText2 = "   " + getString(R.string.PrimaryPhoneText).toUpperCase(Locale.getDefault());
        p2PrimaryHint.setText(primaryPhoneText2);
        p2PrimaryHint.setTextSize(fontSize - 2);
        if (darkMode) {
            p2PrimaryHint.setTextColor(Color.LTGRAY);
        } else {
            p2PrimaryHint.setTextColor(Color.DKGRAY);
        }
        TextView p2AlternateHint = new TextView(this);
        p2AlternateHint.setWidth(nameFieldWidth);
        String alternatePhoneText2 = "   " + getString(R.string.AlternatePhoneText).toUpperCase(Locale.getDefault());
        p2AlternateHint.setText(alternatePhoneText2);
        p2AlternateHint.setTextSize(fontSize - 2);
        if (darkMode) {
            p2AlternateHint.setTextColor(Color.LTGRAY);
        } else {
            p2AlternateHint.setTextColor(Color.DKGRAY);
        }
        p2PhoneInnerLayout.addView(p2Phone1Field);
        p2PhoneInnerLayout.addView(p2PrimaryHint);
        p2PhoneLayout2.addView(p2Phone2Field);
        p2PhoneLayout2.addView(p2AlternateHint);
        p2PhoneOuterLayout.addView(p2PhoneInnerLayout);
        p2PhoneOuterLayout.addView(p2PhoneLayout2);
        LinearLayout parent2ContactLayout = new LinearLayout(this);
        parent2ContactLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView p2ContactImage = new ImageView(this);
        p2ContactImage.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        p2ContactImage.setImageResource(R.drawable.vector_phone);
        p2ContactImage.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        parent2ContactLayout.addView(p2ContactImage);
        parent2ContactLayout.addView(p2PhoneOuterLayout);
        parentTwoLayout.addView(parent2ContactLayout);

        LinearLayout p2EmailLayout = new LinearLayout(this);
        p2EmailLayout.setOrientation(LinearLayout.HORIZONTAL);
        p2EmailLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        p2EmailField = new EditText(this);
        p2EmailField.setTextSize(fontSize + 2);
        p2EmailField.setWidth(nameFieldWidth);
        p2EmailField.setHint(getString(R.string.EmailHeader));
        p2EmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        p2EmailLayout.addView(p2EmailField);
        LinearLayout p2EmailIconLayout = new LinearLayout(this);
        p2EmailIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        p2EmailIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView p2EmailIcon = new ImageView(this);
        p2EmailIcon.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        p2EmailIcon.setImageResource(R.drawable.vector_email);
        p2EmailIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        p2EmailIconLayout.addView(p2EmailIcon);
        p2EmailIconLayout.addView(p2EmailLayout);
        parentTwoLayout.addView(p2EmailIconLayout);

        LinearLayout p2MessageIconLayout = new LinearLayout(this);
        p2MessageIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        p2MessageIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        p2MessageIconLayout.setPadding(sImageHeight, sImageHeight * 3, sImageHeight, sImageHeight * 3);
        p2MessageIconLayout.setClickable(true);
        p2MessageIconLayout.setBackgroundResource(value.resourceId);
        p2MessageIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView v = p2MessageView;
                PopupMenu popup = new PopupMenu(EditStudent.this, v);
                popup.inflate(R.menu.menu_simple_message_options);
                Menu menu = popup.getMenu();

                popup.setOnMenuItemClickListener(new EditStudentReplyMenuListener(EditStudent.this, 2));
                popup.show();
            }
        });
        ImageView parentSpacerIcon2 = new ImageView(this);
        parentSpacerIcon2.setImageResource(R.drawable.vector_arrow_drop_down);
        parentSpacerIcon2.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);
        p2MessageView = new TextView(this);
        p2MessageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        p2MessageView.setTextSize(fontSize + 2);
        if (darkMode) {
            p2MessageView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            p2MessageView.setTextColor(Color.rgb(80, 80, 80));
        }
        p2MessageView.setPadding(padding, 0, 0, 0);
        p2MessageView.setWidth(p1MessagePopupWidth);
        p2MessageView.setHeight(popupRowHeight);
        p2MessageIconLayout.addView(p2MessageView);
        p2MessageIconLayout.addView(parentSpacerIcon2);
        LinearLayout parent2MessageIconLayout = new LinearLayout(this);
        parent2MessageIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        parent2MessageIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView p2MessageIconImage = new ImageView(this);
        p2MessageIconImage.setPadding(imageHeight * 3, imageHeight * 2, imageHeight * 3, imageHeight);
        p2MessageIconImage.setImageResource(R.drawable.l_action_email_auto);
        p2MessageIconImage.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        parent2MessageIconLayout.addView(p2MessageIconImage);
        parent2MessageIconLayout.addView(p2MessageIconLayout);
        parentTwoLayout.addView(parent2MessageIconLayout);

        // From API 26, every entry field is excluded from autofill, so the system does not offer
        // its saved entries in them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            firstNameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            phoneticField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            lastNameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            idField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            phoneField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            emailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            addressField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p1NameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p1Phone1Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p1Phone2Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p1EmailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p2NameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p2Phone1Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p2Phone2Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p2EmailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        // On wide screens the photo sits beside the scrolling fields; otherwise everything
        // scrolls in one column.
        if (screenWidthDp > 650) { // Large tablets
            topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // The photo column takes a third of the screen width, and the scroll view beside it
            // fills the rest.
            photoLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));

            topLayout.addView(photoLayout);
            topLayout.addView(topScrollView);
            topScrollView.addView(mainColumn);
            mainColumn.addView(entryLayout);
            mainColumn.addView(showParentLayout);
            mainColumn.addView(spacerView1);
            mainColumn.addView(parentOneLayout);
            mainColumn.addView(spacerView2);
            mainColumn.addView(parentTwoLayout);
            mainColumn.addView(spacerView3);
            headerLayout.addView(topLayout);
        } else {    // Medium and small tablets and handhelds
            mainColumn.addView(photoLayout);
            mainColumn.addView(entryLayout);
            mainColumn.addView(showParentLayout);
            mainColumn.addView(spacerView1);
            mainColumn.addView(parentOneLayout);
            mainColumn.addView(spacerView2);
            mainColumn.addView(parentTwoLayout);
            mainColumn.addView(spacerView3);
            topScrollView.addView(mainColumn);
            headerLayout.addView(topScrollView);
        }

        // Perform the Check for Text To Speech capability
        if (!Build.BRAND.equals("chromium")) {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            try {
                // The result is handled in onActivityResult with request code 1200.
                startActivityForResult(checkIntent, 1200);
            } catch (ActivityNotFoundException e) {
                //nothing to do here
            }
        }

        // Prefill the fields or use default data for a new student.
        loadStudentData();

        // Runs after loadStudentData because it reads the parent message choices set there.
        // Unknown values are normalised to None.
        updateMessageLabels();

        // Also after loading, since the photo file name comes from the loaded name and ID.
        updatePhotoView();

        // Parent sections start collapsed behind the show label only when the loaded record has no
        // parent details at all.
        if (!hasContactInfo()) {
            showParentFieldsLabel.setVisibility(View.VISIBLE);
            parentOneLayout.setVisibility(View.GONE);
            parentTwoLayout.setVisibility(View.GONE);
        } else {
            showParentFieldsLabel.setVisibility(View.GONE);
            parentOneLayout.setVisibility(View.VISIBLE);
            parentTwoLayout.setVisibility(View.VISIBLE);
        }

        // Both parent import icons are hidden.
        parentImportImage.setVisibility(View.GONE);
        parent2ImportImage.setVisibility(View.GONE);

        // If the student is new then give focus to first name entry field and open keyboard.
        if (newStudent) {
            firstNameField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the keyboard open for a new student so typing can begin immediately.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // The whole view tree is built before it is attached. headerLayout is the root holding the
        // toolbar and then either the two-column or the single scrolling layout.
        setContentView(headerLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_student, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any speech and releases the engine. This is skipped when the engine was never
        // created.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                // setLanguage returns a status. Missing data or unsupported falls back to US
                // English; otherwise the default voice's locale is applied. getDefaultVoice can
                // return null, and any exception drops to the US fallback in the catch.
                int result = tts.setLanguage(Locale.getDefault());
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(Locale.US);
                } else {
                    tts.setLanguage(tts.getDefaultVoice().getLocale());
                }
            } catch (Exception e) {
                try {
                    tts.setLanguage(Locale.US);
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar's up arrow and the Done item. Any other id goes to the superclass.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            confirmDiscard();
            return true;
        } else if (id == R.id.Done) {
            // When both names are blank nothing is saved. OK is handled by
            // EditStudentFinishListener, and only the message text differs between new and
            // existing students.
            if (firstNameField.getText().toString().equals("") && lastNameField.getText().toString().equals("")) {
                if (newStudent) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.NoNameWarningTitle))
                            .setMessage(getString(R.string.NoNameWarningMessage))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.OK), new EditStudentFinishListener(this))
                            .setNegativeButton(getString(R.string.Cancel), new StudentEditDismissListener(this));
                    alertDialogBuilder.create().show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.NoNameWarningTitle))
                            .setMessage(getString(R.string.NameBlankNoChangesMadeWarning))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.OK), new EditStudentFinishListener(this))
                            .setNegativeButton(getString(R.string.Cancel), new StudentEditDismissListener(this));
                    alertDialogBuilder.create().show();
                }
            } else {
                // Reset so that flags from an earlier Done press cannot block this
                // save.
                nameDuplicate = false;
                nameChanged = false;
                // Check to see if it is a new student or edited one.
                // If new - check for entered name against full list of students.
                String firstNameTwo;
                String lastNameTwo;
                String idTwo;
                // A new student is always checked. An existing one is checked only when its
                // identity changed, so saving an unchanged record never reports itself as a
                // duplicate.
                if (newStudent) {
                    checkDuplicateStudent();
                } else {
                    // Only check for duplicates if the name or ID changed
                    firstNameTwo = firstNameField.getText().toString().replace(",", "").trim();
                    lastNameTwo = lastNameField.getText().toString().replace(",", "").trim();
                    idTwo = idField.getText().toString().replace(",", "").trim();
                    // The comparison uses the same comma stripping and trimming as the duplicate
                    // search, so editing only spaces at the ends does not count as a change.
                    if (!savedFirstName.equals(firstNameTwo) || !savedLastName.equals(lastNameTwo) || !savedStudentId.equals(idTwo)) {
                        nameChanged = true;
                    }
                    if (nameChanged){
                        checkDuplicateStudent();
                    }
                }
                // If student/number doesn't exist on the list save else abort
                if (!nameDuplicate) {
                    // The literal placeholder text is stored as an empty advisor.
                    if (advisor.equals("Select Advisor")) {
                        advisor = "";
                    }
                    // Gather information to apply to row
                    firstName = firstNameField.getText().toString().replace(",", " ").replace("\n", "").replace( "\r", "").trim();
                    lastName = lastNameField.getText().toString().replace(",", " ").replace("\n", "").replace( "\r", "").trim();
                    phone = phoneField.getText().toString().replace(",", "").replace("\n", "").replace( "\r", "") ;
                    email = emailField.getText().toString().replace(",", " ").replace("\n", "").replace( "\r", "") ;
                    studentId = idField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "").trim();
                    phoneticName = phoneticField.getText().toString().replace(",", " ").replace("\n", "").replace(
                            "\r", "");
                    // Address commas are encoded as "!*" so they survive the split, and
                    // loadStudentData turns "!*" back into commas. The custom values below only
                    // lose their commas.
                    address = addressField.getText().toString().replace(",", "!*").replace("\n", "").replace( "\r", "");
                    customValue1 = customValueField1.getText().toString().replace(",", " ");
                    customValue2 = customValueField2.getText().toString().replace(",", " ");
                    parent1Name = p1NameField.getText().toString().replace(",", " ").replace("\n", "").replace( "\r", "") ;
                    parent1Phone1 = p1Phone1Field.getText().toString().replace(",", "").replace("\n", "").replace( "\r", "") ;
                    parent1Email = p1EmailField.getText().toString().replace(",", " ").replace("\n", "").replace( "\r", "") ;
                    parent1Phone2 = p1Phone2Field.getText().toString().replace(",", "").replace("\n", "").replace( "\r", "") ;

                    parent2Name = p2NameField.getText().toString().replace(",", " ").replace("\n", "").replace( "\r", "") ;
                    parent2Phone1 = p2Phone1Field.getText().toString().replace(",", "").replace("\n", "").replace( "\r", "") ;
                    parent2Email = p2EmailField.getText().toString().replace(",", " ").replace("\n", "").replace( "\r", "") ;
                    parent2Phone2 = p2Phone2Field.getText().toString().replace(",", "").replace("\n", "").replace( "\r", "") ;
                    // Construct the row of student data
                    rowData = " ," + firstName + ",";
                    rowData = rowData + lastName + ",";
                    rowData = rowData + studentId + ",";
                    rowData = rowData + phoneticName + ",";
                    rowData = rowData + language + ",";
                    rowData = rowData + gender + ",";
                    rowData = rowData + phone + ",";
                    rowData = rowData + email + ",";
                    rowData = rowData + address + ",";
                    rowData = rowData + advisor + ",";
                    // The four customInfo values are carried through unchanged from the loaded
                    // row; no field on this screen edits them.
                    rowData = rowData + customInfo1 + ",";
                    rowData = rowData + customInfo2 + ",";
                    rowData = rowData + customInfo3 + ",";
                    rowData = rowData + customInfo4 + ",";

                    rowData = rowData + parent1Name + ",";
                    rowData = rowData + parent1Phone1 + ",";
                    rowData = rowData + parent1Phone2 + ",";
                    rowData = rowData + parent1Email + ",";
                    rowData = rowData + parent1MessageType + ",";
                    rowData = rowData + parent1Messages + ",";

                    rowData = rowData + parent2Name + ",";
                    rowData = rowData + parent2Phone1 + ",";
                    rowData = rowData + parent2Phone2 + ",";
                    rowData = rowData + parent2Email + ",";
                    rowData = rowData + parent2MessageType + ",";
                    rowData = rowData + parent2Messages + ",";

                    rowData = rowData + customValue1 + ",";
                    rowData = rowData + customValue2 + ", ";

                    // If this is a new student, then give the temporary photo file, if any, the
                    // student's file name.
                    if (newStudent) {
                        String studentFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String studentLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String studentID = studentId.toString().replaceAll("[\\\\/?:\"*><|]", "-");
                        String NewFilePath = getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentLastName + "_" + studentID + ".jpg";
                        File NewFile = new File(NewFilePath);

                        String oldFilePath = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                        File oldFile = new File(oldFilePath);

                        // Without a temporary photo nothing is renamed.
                        if (oldFile.exists()) {
                            oldFile.renameTo(NewFile);
                        }
                        // Save to the list of all students.
                        String sString = " " + prefs.getString("allStudentsList" + currentYear, " , ").trim();
                        sString = sString + firstName + "," + lastName + "," + studentId + ", ";
                        prefsEditor.putString("allStudentsList" + currentYear, sString);

                        // Save information to sPref for the currently displayed class period.
                        int yearKey = currentYear * 10000;
                        int periodKey = currentTerm * 100 + yearKey;
                        int classPeriod = periodKey + currentClass;

                        String savePref = " " + prefs.getString("classStudentNames" + classPeriod, " , ").trim();
                        // Class roster entries carry a fourth value, "active", after the ID.
                        savePref = savePref + firstName + "," + lastName + "," + studentId + "," + "active, ";
                        prefsEditor.putString("classStudentNames" + classPeriod, savePref);

                        String[] periodNames = prefs.getString("date" + classPeriod, " , ").split(",");
                        String[] periodAssignemnts = prefs.getString("title" + classPeriod, " , ").split(",");
                        // A stored list " ,d1,d2, " splits into 4 parts, so 2 days, while the
                        // default " , " gives 0. Each day gets "E" in attendance and an empty
                        // comment slot, so 2 days give " ,E,E, " and " ,,, ".
                        int numberOfDays = periodNames.length - 2;
                        int numberOfAssignments = periodAssignemnts.length - 2;
                        String eList = " ,";
                        String emptyList = " ,";
                        for (int oo = 0; oo < numberOfDays; oo++) {
                            // Empty list
                            eList = eList + "E,";
                            emptyList = emptyList + ",";
                        }
                        String emptySpreadsheetAttendance = eList + " ";
                        String emptySpreadsheetComment = emptyList + " ";
                        eList = " ,";
                        emptyList = " ,";
                        // The same build for assignments, marking each one "EXEMPT" so a student
                        // added mid-term gets no grade for earlier work.
                        for (int oo = 0; oo < numberOfAssignments; oo++) {
                            // Empty list
                            eList = eList + "EXEMPT,";
                            emptyList = emptyList + ",";
                        }
                        String emptyAssignmentSpreadsheetAttendance = eList + " ";
                        String emptyAssignmentSpreadsheetComment = emptyList + " ";
                        // Per-student keys append first name, last name and ID with no separator.
                        // This is the same run used as loadNameString and in the year key.
                        prefsEditor.putString("attendance" + classPeriod + firstName + lastName + studentId, emptySpreadsheetAttendance);
                        prefsEditor.putString("as" + classPeriod + firstName + lastName + studentId, emptyAssignmentSpreadsheetAttendance);
                        prefsEditor.putString("attendanceCom" + classPeriod + firstName + lastName + studentId, emptySpreadsheetComment);
                        prefsEditor.putString("assignmentCom" + classPeriod + firstName + lastName + studentId, emptyAssignmentSpreadsheetComment);
                        prefsEditor.putString("year" + currentYear + firstName + lastName + studentId, rowData);
                        // commit writes synchronously before finish closes the screen.
                        prefsEditor.commit();

                    } else {  // An existing student is being edited.

                        SharedPreferences sharedPrefs4 = prefs;
                        String updatedString = sharedPrefs4.getString("allStudentsList" + currentYear, " , ");
                        String newNameOldIdOne = firstName + "," + lastName + "," + studentId;
                        String oldNameOneOldId = savedFirstName + "," + savedLastName + "," + savedStudentId;
                        String newSNameIdOne = firstName + lastName + studentId;
                        String oldSNameIdOne = savedFirstName + savedLastName + savedStudentId;

                        // The rename runs only when the identity changed. Otherwise only the row
                        // is overwritten under its unchanged key.
                        if (nameChanged) {  // rename the photo file, if it exists
                            String studentFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String studentLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String studentID = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                            // New and old paths use the same character substitution, so the photo
                            // follows the record to its new name.
                            String newFilePath = getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentLastName + "_" + studentID + ".jpg";
                            File newFileTwo = new File(newFilePath);
                            studentFirstName = savedFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
                            studentLastName = savedLastName.replaceAll("[\\\\/?:\"*><|]", "-");
                            studentID = savedStudentId.replaceAll("[\\\\/?:\"*><|]", "-");
                            String oldFilePath = getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentLastName + "_" + studentID + ".jpg";
                            File oldFileTwo = new File(oldFilePath);
                            if (oldFileTwo.exists()) {
                                oldFileTwo.renameTo(newFileTwo);

                                // Upload the photo to Dropbox
                                if (dropboxToken != null) {
                                    // The task rebuilds the file name from the updated name
                                    // fields, so it uploads the file just renamed. The arguments
                                    // passed here are not read.
                                    new DropboxUploadTask().execute("hi", null, null);
                                }
                            }

                            // The old year key is removed before the row is written under the new
                            // identity, so no copy is left behind.
                            prefsEditor.remove("year" + currentYear + oldSNameIdOne);
                            prefsEditor.putString("year" + currentYear + firstName + lastName + studentId, rowData);
                            // String replace changes every occurrence of the old ",first,last,id,"
                            // entry in the year list.
                            String replacedPrefString = updatedString.replace("," + oldNameOneOldId + ",", "," + newNameOldIdOne + ",");
                            prefsEditor.putString("allStudentsList" + currentYear, replacedPrefString);
                            // Loop through all of the classes with their students and notes
                            for (int p = 0; p < 6; p++) {
                                int studentCount = maxStudentsPerClass;
                                for (int t = 0; t < studentCount; t++) {
                                    int classKey = p * 100 + currentYear * 10000 + t;
                                    String studentName = prefs.getString("classStudentNames" + classKey, " , ");
                                    // Slots whose roster is still the default " , " are skipped
                                    // entirely.
                                    if (!studentName.equals(" , ")) {
                                        if (studentName.contains("," + oldNameOneOldId + ",")) {
                                            String updatedString2 = studentName.replace("," + oldNameOneOldId + ",", "," + newNameOldIdOne + ",");
                                            prefsEditor.putString("classStudentNames" + classKey, updatedString2);
                                        }
                                        // Each per-student value (attendance comments, assignment
                                        // comments, attendance, assignments, notes) is copied to
                                        // the new key and the old key removed, but only when the
                                        // value is non-empty.
                                        String prefComment = prefs.getString("attendanceCom" + classKey + oldSNameIdOne, "");
                                        if (!prefComment.equals("")) {
                                            prefsEditor.putString("attendanceCom" + classKey + newSNameIdOne, prefComment);
                                            prefsEditor.remove("attendanceCom" + classKey + oldSNameIdOne);

                                        }
                                        String prefComment2 = prefs.getString("assignmentCom" + classKey + oldSNameIdOne, "");
                                        if (!prefComment2.equals("")) {
                                            prefsEditor.putString("assignmentCom" + classKey + newSNameIdOne, prefComment2);
                                            prefsEditor.remove("assignmentCom" + classKey + oldSNameIdOne);
                                        }
                                        String prefComment3 = prefs.getString("attendance" + classKey + oldSNameIdOne, "");
                                        if (!prefComment3.equals("")) {
                                            prefsEditor.putString("attendance" + classKey + newSNameIdOne, prefComment3);
                                            prefsEditor.remove("attendance" + classKey + oldSNameIdOne);
                                        }
                                        String prefComment4 = prefs.getString("as" + classKey + oldSNameIdOne, "");
                                        if (!prefComment4.equals("")) {
                                            prefsEditor.putString("as" + classKey + newSNameIdOne, prefComment4);
                                            prefsEditor.remove("as" + classKey + oldSNameIdOne);
                                        }
                                        String prefComment5 = prefs.getString("sNotes" + classKey + oldSNameIdOne, "");
                                        if (!prefComment5.equals("")) {
                                            prefsEditor.putString("sNotes" + classKey + newSNameIdOne, prefComment5);
                                            prefsEditor.remove("sNotes" + classKey + oldSNameIdOne);
                                        }
                                        // Seating and group lists are rewritten by replacing the
                                        // old ",first,last,id," run wherever it appears.
                                        String tempSeats = prefs.getString("seatCoordinates" + classKey, "");
                                        if (!tempSeats.equals("")) {
                                            if (tempSeats.contains("," + oldNameOneOldId + ",")) {
                                                String updatedString3 = tempSeats.replace("," + oldNameOneOldId + ",", "," + newNameOldIdOne + ",");
                                                prefsEditor.putString("seatCoordinates" + classKey, updatedString3);
                                            }
                                        }

                                        tempSeats = prefs.getString("groupStudents" + classKey, "");
                                        if (!tempSeats.equals("")) {
                                            if (tempSeats.contains("," + oldNameOneOldId + ",")) {
                                                String updatedString3 = tempSeats.replace("," + oldNameOneOldId + ",", "," + newNameOldIdOne + ",");
                                                prefsEditor.putString("groupStudents" + classKey, updatedString3);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // With an unchanged identity, the row simply overwrites its existing
                            // key.
                            prefsEditor.putString("year" + currentYear + firstName + lastName + studentId, rowData);
                        }
                        // One commit writes the whole batch: the row, the lists and every moved
                        // key.
                        prefsEditor.commit();
                    }

                    // Close the activity
                    if (!newStudent) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("studentString", firstName + lastName + studentId);
                        // The result goes to the parent activity when this one is embedded,
                        // otherwise to this activity.
                        if (getParent() == null) {
                            setResult(RESULT_OK, returnIntent);
                        } else {
                            getParent().setResult(RESULT_OK, returnIntent);
                        }
                    }
                    finish();
                } else {
                    // A duplicate blocks the save and keeps the screen open for changes.
                    String alert = getString(R.string.Alert);
                    String studentExists = getString(R.string.StudentExistsMessage);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(alert);
                    alertDialogBuilder.setMessage(studentExists);
                    alertDialogBuilder.setPositiveButton(getString(R.string.Dismiss), new EditStudentNoOpListener(this));
                    alertDialogBuilder.show();
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Handles the result of the contacts permission request.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checking the request code of our request
        switch (requestCode) {
            // Code 101 is the contacts permission request. A grant starts the contact picker,
            // whose result returns with code 10.
            case 101: {

                // If permission is granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 10);

                } else {
                    // Show a dialog pointing to the app settings if permission is not granted
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)) {

                        String message = getString(R.string.ApprovePDFStorageDenied)
                                + getString(R.string.SelectAppSettings);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage(message)
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.AppSettings), new AppSettingsListener(this))
                                .setNegativeButton(R.string.Exit, new StudentEditDismissListener(this));
                        alertDialogBuilder.create().show();
                    }

                }
            }
            break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate and onStart, so these values replace what loadStudentData put in the
        // fields. Gender, language and advisor must have been saved by onSaveInstanceState, since
        // equals is called on them.
        if (savedInstanceState != null) {
            firstNameField.setText(savedInstanceState.getString("firstName"));
            lastNameField.setText(savedInstanceState.getString("lastName"));
            phoneField.setText(savedInstanceState.getString("sPhone"));
            emailField.setText(savedInstanceState.getString("sEmail"));
            phoneticField.setText(savedInstanceState.getString("sPhoneticName"));
            idField.setText(savedInstanceState.getString("sId"));
            addressField.setText(savedInstanceState.getString("sAddress"));

            customValueField1.setText(savedInstanceState.getString("custom1"));
            customValueField2.setText(savedInstanceState.getString("custom2"));

            p1NameField.setText(savedInstanceState.getString("p1Name"));
            p1Phone1Field.setText(savedInstanceState.getString("p1Phone1"));
            p1Phone2Field.setText(savedInstanceState.getString("p1Phone2"));
            p1EmailField.setText(savedInstanceState.getString("p1Email"));
            parent1Messages = savedInstanceState.getString("p1Messages");

            p2NameField.setText(savedInstanceState.getString("p2Name"));
            p2Phone1Field.setText(savedInstanceState.getString("p2Phone1"));
            p2Phone2Field.setText(savedInstanceState.getString("p2Phone2"));
            p2EmailField.setText(savedInstanceState.getString("p2Email"));
            parent2Messages = savedInstanceState.getString("p2Messages");

            // Any gender value other than "M" or "F" shows as not set.
            gender = savedInstanceState.getString("sGender");
            if (gender.equals("M")) {
                genderView.setText(getString(R.string.Male));
            } else if (gender.equals("F")) {
                genderView.setText(getString(R.string.Female));
            } else {
                genderView.setText(getString(R.string.NotSet));
            }

            language = savedInstanceState.getString("sLanguage");
            if (language.equals("0")) {
                if (darkMode) {
                    phoneticLabelOne.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                } else {
                    phoneticLabelOne.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }
                phoneticLabelOne.setTypeface(null, Typeface.BOLD);
                phoneticLabelTwo.setTextColor(Color.rgb(220, 220, 220));
                phoneticLabelTwo.setTypeface(null, Typeface.NORMAL);
            } else {
                phoneticLabelOne.setTextColor(Color.rgb(220, 220, 220));
                phoneticLabelOne.setTypeface(null, Typeface.NORMAL);
                if (darkMode) {
                    phoneticLabelTwo.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                } else {
                    phoneticLabelTwo.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }
                phoneticLabelTwo.setTypeface(null, Typeface.BOLD);
            }

            advisor = savedInstanceState.getString("sAdvisor");
            if (advisor.equals("")) {
                advisorView.setText(getString(R.string.SelectAdvisorHeader));
            } else {
                advisorView.setText(advisor);
            }

            // Runs after the restored message choices are in place, normalising unknown ones to
            // None.
            updateMessageLabels();

            // Visibility is decided from the parent strings loaded in onCreate, not from the
            // restored field text.
            if (!hasContactInfo()) {
                showParentFieldsLabel.setVisibility(View.VISIBLE);
                parentOneLayout.setVisibility(View.GONE);
                parentTwoLayout.setVisibility(View.GONE);
            } else {
                showParentFieldsLabel.setVisibility(View.GONE);
                parentOneLayout.setVisibility(View.VISIBLE);
                parentTwoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the typed field text, plus the gender, language, advisor and message choices that
        // live only in string fields, so onRestoreInstanceState can put them back.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("firstName", firstNameField.getText().toString());
        savedInstanceState.putString("lastName", lastNameField.getText().toString());
        savedInstanceState.putString("sPhone", phoneField.getText().toString());
        savedInstanceState.putString("sEmail", emailField.getText().toString());
        savedInstanceState.putString("sPhoneticName", phoneticField.getText().toString());
        savedInstanceState.putString("sId", idField.getText().toString());
        savedInstanceState.putString("sAddress", addressField.getText().toString());
        savedInstanceState.putString("sGender", gender);
        savedInstanceState.putString("sLanguage", language);
        savedInstanceState.putString("sAdvisor", advisor);
        savedInstanceState.putString("custom1", customValueField1.getText().toString());
        savedInstanceState.putString("custom2", customValueField2.getText().toString());

        savedInstanceState.putString("p1Name", p1NameField.getText().toString());
        savedInstanceState.putString("p1Phone1", p1Phone1Field.getText().toString());
        savedInstanceState.putString("p1Phone2", p1Phone2Field.getText().toString());
        savedInstanceState.putString("p1Email", p1EmailField.getText().toString());
        savedInstanceState.putString("p1Messages", parent1Messages);

        savedInstanceState.putString("p2Name", p2NameField.getText().toString());
        savedInstanceState.putString("p2Phone1", p2Phone1Field.getText().toString());
        savedInstanceState.putString("p2Phone2", p2Phone2Field.getText().toString());
        savedInstanceState.putString("p2Email", p2EmailField.getText().toString());
        savedInstanceState.putString("p2Messages", parent2Messages);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Create a Dropbox client
        dropboxToken = prefs.getString("dropboxToken", null);
        if (dropboxToken != null) {
            // The client is configured with an identifier and a custom HTTP requestor whose root
            // URL comes from the "cloud.rootUrl" system property.
            DbxRequestConfig config = DbxRequestConfig.newBuilder("TeacherAidePro3")
                    .withHttpRequestor(new cloudstandin.CloudStandInServer.Requestor(System.getProperty("cloud.rootUrl"))).build();
            dropboxClient = new DbxClientV2(config, dropboxToken);
        }
    }

    /**
     * Lets the user rename both custom titles. Saving updates the visible labels and the year-wide
     * preference at once.
     */
    public void showCustomTitlesDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding * 2, padding, padding * 2, padding);
        int popupMinimumWidth;
        popupMinimumWidth = (int) (2000 * scale);
        final EditText[] editTitles = new EditText[2];
        LinearLayout[] editLayouts = new LinearLayout[2];

        for (int u = 0; u < 2; u++) {
            editLayouts[u] = new LinearLayout(this);
            editLayouts[u].setOrientation(LinearLayout.HORIZONTAL);

            editTitles[u] = new EditText(this);
            editTitles[u].setMinimumWidth(popupMinimumWidth);
            editTitles[u].setText(customTitles[u]);
            editTitles[u].setSingleLine(true);
            editLayouts[u].addView(editTitles[u]);
            linearLayout.addView(editLayouts[u]);
        }

        scrollView.addView(linearLayout);
        alertDialogBuilder.setTitle(getString(R.string.CustomStudentEditTitle));
        alertDialogBuilder.setView(scrollView);
        alertDialogBuilder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Builds " ,t1,t2, ", with commas and newlines in the titles turned into spaces,
                // so onCreate's split finds the titles at parts 1 and 2.
                String saveString = " ,";
                for (int u = 0; u < 2; u++) {
                    customTitles[u] = editTitles[u].getText().toString().replace(",", " ").replace("\n", " ");
                    customTitleViews[u].setText(customTitles[u]);
                    saveString = saveString + customTitles[u] + ",";
                }
                prefsEditor.putString("customTitles" + currentYear, saveString + " ");

                // Commit the new values
                prefsEditor.commit();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Parses one comma-separated row into the string fields and the on-screen fields. The views
     * must already exist, so it runs late in onCreate.
     */
    public void loadStudentData() {

        String[] savedStudentData;
        // If this is a new student then populate with default data.  Otherwise, populate the fields
        // with the student information.
        if (newStudent) {
            // The default row splits into 28 parts: language "0", gender "M", each parent's
            // message type "0" and choice "Email", and every other field empty.
            rowData = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ";
        } else {
            rowData = prefs.getString("year" + currentYear + loadNameString, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
        }
        savedStudentData = rowData.split(",");

        firstName = savedStudentData[1];
        savedFirstName = firstName;
        lastName = savedStudentData[2];
        savedLastName = lastName;
        studentId = savedStudentData[3];
        savedStudentId = studentId;
        phoneticName = savedStudentData[4];
        language = savedStudentData[5];
        gender = savedStudentData[6];
        phone = savedStudentData[7];
        email = savedStudentData[8];
        address = savedStudentData[9];
        // Restores commas that the Done handler encoded as "!*".
        address = address.replace("!*", ",");
        advisor = savedStudentData[10];
        customInfo1 = savedStudentData[11];
        customInfo2 = savedStudentData[12];
        customInfo3 = savedStudentData[13];
        customInfo4 = savedStudentData[14];

        parent1Name = savedStudentData[15];
        parent1Phone1 = savedStudentData[16];
        parent1Phone2 = savedStudentData[17];
        parent1Email = savedStudentData[18];
        parent1MessageType = savedStudentData[19];
        parent1Messages = savedStudentData[20];
        parent2Name = savedStudentData[21];
        parent2Phone1 = savedStudentData[22];
        parent2Phone2 = savedStudentData[23];
        parent2Email = savedStudentData[24];
        parent2MessageType = savedStudentData[25];
        parent2Messages = savedStudentData[26];
        // Saved rows split into 30 parts and carry both custom values. Shorter rows, such as the
        // default, get empty strings instead.
        if (savedStudentData.length > 28) {
            customValue1 = savedStudentData[27];
        } else {
            customValue1 = "";
        }
        if (savedStudentData.length > 29) {
            customValue2 = savedStudentData[28];
        } else {
            customValue2 = "";
        }

        // Populate the entry fields
        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        idField.setText(studentId);
        phoneField.setText(phone);
        emailField.setText(email);
        phoneticField.setText(phoneticName);
        // The selected language label is drawn bold in the accent colour and the other in light
        // grey.
        if (language.equals("0")) {
            if (darkMode) {
                phoneticLabelOne.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                phoneticLabelOne.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            phoneticLabelOne.setTypeface(null, Typeface.BOLD);
            phoneticLabelTwo.setTextColor(Color.rgb(220, 220, 220));
            phoneticLabelTwo.setTypeface(null, Typeface.NORMAL);
        } else {
            phoneticLabelOne.setTextColor(Color.rgb(220, 220, 220));
            phoneticLabelOne.setTypeface(null, Typeface.NORMAL);
            if (darkMode) {
                phoneticLabelTwo.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                phoneticLabelTwo.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            phoneticLabelTwo.setTypeface(null, Typeface.BOLD);
        }
        addressField.setText(address);

        // Custom values
        customValueField1.setText(customValue1);
        customValueField2.setText(customValue2);

        if (gender.equals("M")) {
            genderView.setText(getString(R.string.Male));
        } else if (gender.equals("F")) {
            genderView.setText(getString(R.string.Female));
        } else {
            genderView.setText(getString(R.string.NotSet));
        }
        // An empty advisor shows the select prompt instead.
        if (advisor.equals("")) {
            advisorView.setText(getString(R.string.SelectAdvisorHeader));
        } else {
            advisorView.setText(advisor);
        }

        // Populate the parent 1 fields
        p1NameField.setText(parent1Name );
        p1Phone1Field.setText(parent1Phone1 );
        p1Phone2Field.setText(parent1Phone2);
        p1EmailField.setText(parent1Email );

        // Populate the parent 2 fields
        p2NameField.setText(parent2Name );
        p2Phone1Field.setText(parent2Phone1 );
        p2Phone2Field.setText(parent2Phone2);
        p2EmailField.setText(parent2Email );
    }

    /**
     * The "advisors" list holds four values per advisor with the name first. " ,N1,a,b,c,N2,d,e,f,
     * " splits into 10 parts, (10 - 2) / 4 = 2 advisors, with names at parts 1 and 5. Blank names
     * are skipped, and with none left a toast replaces the menu.
     */
    public void showAdvisorPicker() {
        String advisorNamesString = prefs.getString("advisors", " , ");
        String[] advisorNamesArray = advisorNamesString.split(",");
        int numberOfAdvisors = (advisorNamesArray.length - 2) / 4;
        String advisorName1;
        advisorCount = 0;
        for (int c = 0; c < numberOfAdvisors; c++) {
            int q = (c * 4) + 1;
            advisorName1 = advisorNamesArray[q];
            if (!advisorName1.equals("")) {
                advisorNames[advisorCount] = advisorName1;
                advisorCount++;
            }
        }
        if (advisorCount > 0) {
            showAdvisorMenu(advisorView);
        } else {
            Toast.makeText(this, getString(R.string.NoAdvisorsAvailable), Toast.LENGTH_LONG).show();
        }
    }

    public void showAdvisorMenu(View v) {
        PopupMenu popup = new PopupMenu(EditStudent.this, v);

        // Item ids equal the array indexes, which the click handler uses to look the name back up.
        for (int o = 0; o < advisorCount; o++) {
            popup.getMenu().add(0, o, 0, advisorNames[o]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                advisorView.setText(advisorNames[id]);
                advisor = advisorNames[id];
                return true;
            }
        });
        popup.show();
    }

    /**
     * Only the male and female items are handled. Any other item returns false and changes
     * nothing.
     */
    public void showGenderMenu(View v) {
        PopupMenu popup = new PopupMenu(EditStudent.this, v);
        popup.inflate(R.menu.menu_simple_gender_options);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.Male:
                        genderView.setText(getString(R.string.Male));
                        gender = "M";
                        return true;
                    case R.id.Female:
                        genderView.setText(getString(R.string.Female));
                        gender = "F";
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        popup.show();
    }

    public void showPhotoMenu(View v) {
        String studentFirstName;
        String studentLastName;
        String studentID;
        String fileName;

        // Create variables for filenames that are appropriate for the current student
        if (!newStudent) {
            // Uses the loaded name values, the same ones updatePhotoView uses until a save changes
            // them.
            studentFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
            studentLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
            studentID = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
            fileName = studentFirstName + "_" + studentLastName + "_" + studentID + ".jpg";
        } else {
            fileName = "TempPhoto.jpg";

        }

        String filePath = getExternalFilesDir(null) + "/Photos/" + fileName;
        File pictureFile = new File(filePath);
        PopupMenu popup = new PopupMenu(EditStudent.this, v);
        popup.inflate(R.menu.menu_simple_photo_options);
        Menu menu = popup.getMenu();

        // Hide the camera option if the device has no camera
        if (!getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            menu.findItem(R.id.Camera).setVisible(false);
        }
        // remove options to crop and delete the photo if a photo doesn't exist
        if (!pictureFile.exists()) {
            menu.findItem(R.id.Crop).setVisible(false);
            menu.findItem(R.id.Delete).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.Camera: {
                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String tempFileName = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                        File picFile = new File(tempFileName);
                        // The capture target is always TempPhoto.jpg, shared through the app's
                        // FileProvider so the camera app can write to it.
                        Uri contentUri = FileProvider.getUriForFile(EditStudent.this,
                                getApplicationContext().getPackageName() + ".provider", picFile);

                        camera.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Grants read and write access on the URI to every activity that can take
                        // the capture, since the chooser may pick any of them.
                        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(camera,
                                PackageManager.MATCH_DEFAULT_ONLY)) {
                            String packageOne = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageOne, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        try {
                            // The result arrives with code 1, and a missing camera app is ignored.
                            startActivityForResult(camera, 1);
                        } catch (Exception e) {
                            // no camera app available
                        }
                        return true;
                    }
                    case R.id.Crop: {
                        String fileNameNow;
                        // Create variables for filenames that are appropriate for the current student
                        if (!newStudent) {
                            String cropFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String cropLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String cropID = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                            fileNameNow = cropFirstName + "_" + cropLastName + "_" + cropID + ".jpg";
                        } else {
                            fileNameNow = "TempPhoto.jpg";
                        }

                        String filePathCrop = getExternalFilesDir(null) + "/Photos/" + fileNameNow;
                        File picFile = new File(filePathCrop);

                        // Asks for a 1:1 crop at 256x256, written back over the same file through
                        // EXTRA_OUTPUT. The result arrives with code 3.
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        Uri contentUri = FileProvider.getUriForFile(EditStudent.this,
                                "com.apps.ips.teacheraidepro3.provider", picFile);
                        cropIntent.setDataAndType(contentUri, "image/*");
                        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

                        cropIntent.putExtra("crop", "true");
                        cropIntent.putExtra("aspectX", 1);
                        cropIntent.putExtra("aspectY", 1);
                        cropIntent.putExtra("outputX", 256);
                        cropIntent.putExtra("outputY", 256);
                        cropIntent.putExtra("return-data", true);
                        startActivityForResult(cropIntent, 3);
                        return true;
                    }
                    case R.id.Delete: {
                        String deleteFileName;
                        if (!newStudent) {
                            String deleteFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String deleteLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String deleteID = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                            deleteFileName = deleteFirstName + "_" + deleteLastName + "_" + deleteID + ".jpg";
                        } else {
                            deleteFileName = "TempPhoto.jpg";
                        }

                        String filePathDel = getExternalFilesDir(null) + "/Photos/" + deleteFileName;
                        File deleteFile = new File(filePathDel);

                        // After deleting, the view falls back to the coloured placeholder.
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                            updatePhotoView();
                        }
                        return true;
                    }
                    case R.id.Gallery: {
                        // The chooser's result arrives with code 2. A missing gallery app is
                        // ignored.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        try {
                            startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.SelectPhotoGallery)), 2);
                        } catch (Exception e) {
                            // no gallery app available
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });

        popup.show();
    }

    /**
     * Maps each parent's stored message choice to its label. Any value other than Email, SMS or
     * Both is rewritten to "None" with message type "0", which the next save stores.
     */
    public void updateMessageLabels() {
        if (parent1Messages.equals("Email")) {
            p1MessageView.setText(getString(R.string.Email));
        } else if (parent1Messages.equals("SMS")) {
            p1MessageView.setText(getString(R.string.SMS));
        } else if (parent1Messages.equals("Both")) {
            p1MessageView.setText(getString(R.string.EmailAndSMS));
        } else {
            parent1Messages = "None";
            parent1MessageType = "0";
            p1MessageView.setText(getString(R.string.None));
        }
        if (parent2Messages.equals("Email")) {
            p2MessageView.setText(getString(R.string.Email));
        } else if (parent2Messages.equals("SMS")) {
            p2MessageView.setText(getString(R.string.SMS));
        } else if (parent2Messages.equals("Both")) {
            p2MessageView.setText(getString(R.string.EmailAndSMS));
        } else {
            parent2Messages = "None";
            parent2MessageType = "0";
            p2MessageView.setText(getString(R.string.None));
        }
    }

    /**
     * Chooses TempPhoto.jpg for a new student and the loaded name and ID otherwise, then shows a
     * circular thumbnail or the placeholder.
     */
    public void updatePhotoView() {
        // Set up the profile picture icon with an appropriate size.
        // If no photo can be read, a plain colored placeholder is used in place of the photo.
        String fileName;
        if (newStudent) {
            fileName = "TempPhoto.jpg";
        } else {
            // Create variables for filenames that are appropriate for the current student
            // and any existing letter/character illegal for file name:
            String studentFirstName = savedFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
            String studentLastName = savedLastName.replaceAll("[\\\\/?:\"*><|]", "-");
            String studentID = savedStudentId.replaceAll("[\\\\/?:\"*><|]", "-");
            fileName = studentFirstName + "_" + studentLastName + "_" + studentID + ".jpg";
        }

        String path = getExternalFilesDir(null) + "/Photos/" + fileName;
        Bitmap emptyProfile = Bitmap.createBitmap(photoPixels, photoPixels, Bitmap.Config.ARGB_8888);
        // The transparent ColorDrawable draws nothing, so the placeholder is just a circle in the
        // toolbar colour.
        Drawable emptyIcon = new ColorDrawable(Color.TRANSPARENT);
        Canvas canvas = new Canvas(emptyProfile);
        if (darkMode) {
            canvas.drawColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            canvas.drawColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        emptyIcon.setBounds(0, 0, photoPixels, photoPixels);
        emptyIcon.draw(canvas);
        RoundedBitmapDrawable photoBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), emptyProfile);
        photoBitmapDrawable.setCircular(true);

        if (new File(path).exists()) {
            try {
                BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), path);
                Bitmap thumbnailBitMap = ThumbnailUtils.extractThumbnail(photoDrawable.getBitmap(), photoPixels, photoPixels);
                RoundedBitmapDrawable bitMapRoundedThumbnail = RoundedBitmapDrawableFactory.create(getResources(), thumbnailBitMap);
                bitMapRoundedThumbnail.setCircular(true);
                photoView.setImageDrawable(bitMapRoundedThumbnail);
            } catch (Exception e) {
                photoView.setImageDrawable(photoBitmapDrawable);
            }
        } else {
            photoView.setImageDrawable(photoBitmapDrawable);
        }
    }

    /**
     * Uploads the current student's photo to the Dropbox folder "/Photos/" in the background. It
     * is started after a rename and relies on dropboxClient built in onStart.
     */
    public class DropboxUploadTask extends AsyncTask<String, Object, String> {

        public File photoFile;

        @Override
        public String doInBackground(String... params) {
            String first = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
            String last = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
            String studentName = studentId.replaceAll("[\\\\/?:\"*><|]", "-");

            String fileName = first + "_" + last + "_" + studentName + ".jpg";

            String dropboxFilePath = "/Photos/" + fileName;
            String filePath = getExternalFilesDir(null) + "/Photos/";
            // Kept in a field, but only this method reads it.
            photoFile = new File(filePath, fileName);

            try (InputStream in = new FileInputStream(photoFile)) {
                // OVERWRITE replaces any remote file of the same name.
                dropboxClient.files().uploadBuilder(dropboxFilePath)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException e) {
                // Upload and file errors are only logged, and nothing is reported back to the
                // screen.
                Log.e("TAPro33", e.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(String string) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public interface UploadCallback {}
}
