/*
 * Builds and refreshes a seating chart screen where each student is a card with a circular photo
 * or initials, first and last names, and an info line. createCardViews must run first, because it
 * fills the parallel view arrays for every seat. updateSeatLabels, updateInfoBar and
 * updateSeatBackgrounds then fill the first studentCount entries from the parallel student arrays,
 * all indexed by the same student position. Depending on chartName, the info line shows the
 * selected day's attendance or the visible assignment's score, and card backgrounds follow
 * availability and that day's attendance. Card positions are read back from layout margins into
 * seatPoints, a dialog shows a randomly picked student, activity results reload assignments or
 * start text-to-speech, and leaving the screen saves the chart.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.shared.core.util.ChartHelper;

/**
 * The activity is its own touch listener for every seat card and its own init listener for the
 * text-to-speech engine created in onActivityResult.
 */
public class SeatingChartNew extends AppCompatActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {

    public TextView headerTextView;
    public TextView infoTextView;
    public String deviceType;
    public LinearLayout chartLayout;
    public int namePadding;
    public int screenWidth;
    public int screenHeight;
    public boolean randomNoRepeat;
    /**
     * When this is zero on a day with attendance, the Next button of the picked-student dialog
     * shows an alert instead of picking.
     */
    public int availableStudentCount;
    public TextToSpeech tts;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean pendingSave;
    public String market;
    public float scale;
    public int seatWidth;
    public int checkedCount;
    /**
     * Shared by every array below that is indexed by student position; index i in the names, IDs,
     * statuses, genders and view arrays always refers to the same student.
     */
    public int currentPeriod;
    public int attendanceDayCount;
    public int assignmentCount;
    public int visAssignmentNumber;
    public int attendanceDay;
    public int seatCount;
    public int studentCount;
    public String chartName;
    public ChartHelper chartHelper;
    /**
     * Matches the 200-slot student arrays; createCardViews builds this many cards, so every view
     * array must hold at least maxSeats entries.
     */
    public int maxSeats = 200;
    public int maxStudents = 200;
    public boolean darkMode = false;
    public int selectedIndex = 0;
    public String[] monthLabels = new String[12];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIDs = new String[200];
    public String[] studentStatuses = new String[200];
    public String[] genders = new String[200];
    /**
     * Row i holds the left margin in [i][0] and the top margin in [i][1] of student i's card, as
     * copied by saveSeatPositions.
     */
    public int[][] seatPoints;
    public int selectedSeat;
    /**
     * Indexed by attendanceDay, so its length must be at least attendanceDayCount.
     */
    public String[] attendanceDates;
    public long[] attendanceTimeArray;
    public String[] notes;
    /**
     * Indexed [student][day]; updateSeatBackgrounds compares the entries with "UA" and "AE".
     */
    public String[][] dailyAttendanceArray;
    public String[] assignmentTitles;
    public int[] assignmentKey;
    /**
     * Indexed [student][assignment]; updateInfoBar reads the column at visAssignmentNumber.
     */
    public String[][] assignmentScores;
    public LinearLayout[] seatCards;
    public TextView[] firstNameTextViews;
    public TextView[] lastNameTextViews;
    public TextView[] infoTextViews;
    public LinearLayout[] photoLayouts;
    public FrameLayout[] photoFrames;
    public ImageView[] photoImageViews;
    public TextView[] initialsTextViews;
    public LinearLayout[] seatBackLayouts;
    /**
     * Only the exact value "available" keeps a card unhighlighted in updateSeatBackgrounds.
     */
    public String[] availability;
    public String[] studentOrder;
    public boolean largeIcons;
    /**
     * countChecked counts the true entries among the first studentCount students.
     */
    public boolean[] checked;
    public View.OnClickListener seatClickListener;
    public View.OnLongClickListener seatLongClickListener;

    public interface SeatCallback {}

    /**
     * Sets names, photos or initials on the first studentCount cards, so createCardViews must have
     * filled the view arrays first. The photo size is a fraction of seatWidth: with seatWidth 100
     * it is 50 pixels, or 70 for the None and Notes charts, where updateInfoBar leaves the info
     * line empty and hidden.
     */
    public void updateSeatLabels() {
        int photoSize = (int) (seatWidth * 0.5);
        if (chartName.equals("None") || chartName.equals("Notes")) {
            photoSize = (int) (seatWidth * 0.7);
        }

        // Plain grey placeholder shown when a student has no photo
        Bitmap placeholder = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(placeholder);
        canvas.drawColor(Color.rgb(230, 230, 230));
        canvas.drawBitmap(placeholder, 0.0F, 0.0F, null);
        RoundedBitmapDrawable placeholderDrawable = RoundedBitmapDrawableFactory.create(getResources(), placeholder);
        placeholderDrawable.setCircular(true);

        // Students at or past studentCount keep whatever their views held before.
        for (int i = 0; i < studentCount; i++) {
            firstNameTextViews[i].setText(firstNames[i]);
            lastNameTextViews[i].setText(lastNames[i]);

            // Photo files are named first_last_id.jpg with characters invalid in file names replaced
            String firstName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String lastName = lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String studentID = studentIDs[i].replaceAll("[\\\\/?:\"*><|]", "-");
            StringBuilder builder = new StringBuilder();
            builder.append(getExternalFilesDir(null));
            builder.append("/Photos/");
            builder.append(firstName);
            builder.append("_");
            builder.append(lastName);
            builder.append("_");
            builder.append(studentID);
            String photoPath = builder.append(".jpg").toString();
            // Only the file's existence decides between photo and initials; a file that exists but
            // cannot be decoded is not caught here, unlike in showPickedStudentDialog.
            boolean photoExists = new File(photoPath).exists();
            String initials = "";
            if (photoExists) {
                // extractThumbnail center-crops the photo to a square of photoSize, and the
                // rounded drawable then clips it to a circle.
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), photoPath).getBitmap(),
                        photoSize, photoSize);
                RoundedBitmapDrawable photoDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
                photoDrawable.setCircular(true);
                photoImageViews[i].setImageDrawable(photoDrawable);
                // The initials are cleared so they do not overlay the photo when a card that once
                // had none now has one.
                initialsTextViews[i].setText("");
            } else {
                photoImageViews[i].setImageDrawable(placeholderDrawable);
                // Any gender value other than exactly "F" gets the toolbar color.
                if (genders[i].equals("F")) {
                    initialsTextViews[i].setTextColor(ContextCompat.getColor(this, com.apps.ips.teacheraidepro3.R.color.FemaleColor));
                } else {
                    initialsTextViews[i].setTextColor(ContextCompat.getColor(this, com.apps.ips.teacheraidepro3.R.color.ToolBarColor));
                }
                // Either name may be empty; "Ana" and "Lee" give "AL", an empty last name gives
                // "A", and two empty names give no initials.
                if (firstNames[i].length() > 0) {
                    initials = firstNames[i].substring(0, 1);
                }
                if (lastNames[i].length() > 0) {
                    initials = initials + lastNames[i].substring(0, 1);
                }
                initialsTextViews[i].setText(initials);
            }
        }
    }

    /**
     * Copies each active student's current card position into seatPoints; cards of other statuses
     * keep their earlier stored points. The layout params are cast to RelativeLayout.LayoutParams,
     * so the cards must sit in a RelativeLayout by the time this runs, or the cast throws
     * ClassCastException.
     */
    public void saveSeatPositions() {
        for (int i = 0; i < studentCount; i++) {
            if (studentStatuses[i].equals("active")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatCards[i].getLayoutParams();
                int[][] points = seatPoints;
                points[i][0] = layoutParams.leftMargin;
                points[i][1] = layoutParams.topMargin;
            }
        }
    }

    /**
     * Chooses what the header info text and each card's info line show, using chartName. None and
     * Notes hide the card lines, Attendance shows the date at attendanceDay, and every other name
     * is treated as an assignment chart showing the column at visAssignmentNumber. When there are
     * no attendance days or no assignments, a message replaces the header and the card lines are
     * hidden.
     */
    public void updateInfoBar() {
        if (chartName.equals("None") || chartName.equals("Notes")) {
            infoTextView.setText("");
            for (int i = 0; i < studentCount; i++) {
                infoTextViews[i].setText("");
                infoTextViews[i].setVisibility(View.INVISIBLE);
            }
        } else if (chartName.equals("Attendance")) {
            // attendanceDay must be a valid index into attendanceDates and every student's
            // attendance row whenever there is at least one day.
            if (attendanceDayCount > 0) {
                infoTextView.setText(attendanceDates[attendanceDay]);
                for (int i = 0; i < studentCount; i++) {
                    infoTextViews[i].setVisibility(View.VISIBLE);
                    String status = dailyAttendanceArray[i][attendanceDay];
                    updateAttendanceLabel(i);
                }
            } else {
                infoTextView.setText(getString(com.apps.ips.teacheraidepro3.R.string.NoAttendanceAvailable));
                for (int i = 0; i < studentCount; i++) {
                    infoTextViews[i].setText("");
                    infoTextViews[i].setVisibility(View.INVISIBLE);
                }
            }
        } else if (assignmentCount > 0) {
            // Stored titles use "*!" where a comma belongs, so "Quiz 1*! Part A" is shown as "Quiz
            // 1, Part A".
            infoTextView.setText(assignmentTitles[visAssignmentNumber].replace("*!", ","));
            for (int i = 0; i < studentCount; i++) {
                infoTextViews[i].setVisibility(View.VISIBLE);
                updateScoreLabel(i, assignmentScores[i][visAssignmentNumber]);
            }
        } else {
            infoTextView.setText(getString(com.apps.ips.teacheraidepro3.R.string.NoAssignmentsAvailable));
            for (int i = 0; i < studentCount; i++) {
                infoTextViews[i].setText("");
                infoTextViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Recomputes checkedCount from scratch each call, so it stays correct after any number of
     * changes to checked.
     */
    public void countChecked() {
        checkedCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (checked[i]) {
                checkedCount++;
            }
        }
    }

    /**
     * Shows the picked student's name, with the circular photo above it when one is found, in a
     * dialog whose buttons pick again, close, or open the random-picker settings. The text is 28
     * on "ltablet", 26 on "mtablet" and 20 on anything else. The photo is half the screen width in
     * portrait and a fifth in landscape, so a 1080-pixel-wide portrait screen gives 540.
     */
    public void showPickedStudentDialog(String firstName, String lastName, String studentID) {
        int textSize = deviceType.equals("ltablet") ? 28 : deviceType.equals("mtablet") ? 26 : 20;
        int photoSize;
        if (screenWidth < screenHeight) {
            photoSize = screenWidth / 2;
        } else {
            photoSize = screenWidth / 5;
        }
        // With scale 2.0 the unit is 10 and the layout padding is 20 pixels above and below the
        // content.
        int paddingUnit = (int) (scale * 5.0F);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = paddingUnit * 2;
        layout.setPadding(0, padding, 0, padding);
        new LinearLayout(this).setLayoutParams(new LinearLayout.LayoutParams(photoSize, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        nameLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        TextView nameTextView = new TextView(this);
        nameTextView.setTextSize(textSize);
        nameTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        if (darkMode) {
            nameTextView.setTextColor(Color.rgb(230, 230, 230));
        } else {
            nameTextView.setTextColor(Color.rgb(100, 100, 100));
        }
        nameTextView.setTypeface(null, Typeface.BOLD);
        nameTextView.setSingleLine(true);
        // Single line with an end ellipsis, so a long name is cut with "..." rather than wrapping
        // under the photo.
        nameTextView.setText(firstName + " " + lastName);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setPadding(padding, 0, padding, 0);
        nameLayout.addView(nameTextView);

        ImageView photoView = new ImageView(this);
        StringBuilder builder = new StringBuilder();
        builder.append(getExternalFilesDir(null));
        builder.append("/Photos/");
        builder.append(firstName);
        builder.append("_");
        builder.append(lastName);
        builder.append("_");
        builder.append(studentID);
        // Same first_last_id.jpg layout as updateSeatLabels, but the arguments are used as passed,
        // with no character replacement here.
        String photoPath = builder.append(".jpg").toString();
        if (new File(photoPath).exists()) {
            try {
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), photoPath).getBitmap(),
                        photoSize, photoSize);
                Resources resources = getResources();
                RoundedBitmapDrawable photoDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
                photoDrawable.setCircular(true);
                photoView.setImageDrawable(photoDrawable);
                // The photo is added before the name layout, so it appears above the name.
                layout.addView(photoView);
            } catch (Exception e) {
                // Photo could not be loaded; the dialog shows the name only
            }
        }
        layout.addView(nameLayout);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(true)
                .setPositiveButton(getString(com.apps.ips.teacheraidepro3.R.string.Next),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes after the button is pressed; each branch below either picks
                // again or shows an alert.
                SeatingChartNew chart = SeatingChartNew.this;
                // With no attendance days there is no absence to check, so a pick is always
                // attempted; otherwise a pick needs at least one available student.
                if (chart.attendanceDayCount == 0) {
                    if (chart.randomNoRepeat) {
                        chart.pickRandomStudentNoRepeat();
                    } else {
                        chart.pickRandomStudent();
                    }
                } else if (chart.availableStudentCount == 0) {
                    chart.showAlertDialog(chart.getString(com.apps.ips.teacheraidepro3.R.string.Alert),
                            SeatingChartNew.this.getString(com.apps.ips.teacheraidepro3.R.string.AllStudentsAbsent));
                } else if (chart.randomNoRepeat) {
                    chart.pickRandomStudentNoRepeat();
                } else {
                    chart.pickRandomStudent();
                }
            }
        }).setNeutralButton(getString(com.apps.ips.teacheraidepro3.R.string.Dismiss),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }).setNegativeButton(getString(com.apps.ips.teacheraidepro3.R.string.Settings),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen receives the same scale, device type, market and dark mode
                // values this screen uses, so it can lay itself out the same way.
                Intent intent = new Intent(SeatingChartNew.this, SettingsRandomOptions.class);
                intent.putExtra("scale", SeatingChartNew.this.scale);
                intent.putExtra("deviceType", SeatingChartNew.this.deviceType);
                intent.putExtra("market", SeatingChartNew.this.market);
                intent.putExtra("darkMode", SeatingChartNew.this.darkMode);
                SeatingChartNew.this.startActivity(intent);
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Gives each of the first studentCount cards the plain or the highlighted rounded background.
     * A negative attendanceDay means no day is selected, and then every card is plain.
     */
    public void updateSeatBackgrounds() {
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setCornerRadius(10.0F);
        // The photo frames behind the circular photos are painted the same color as their card, so
        // no square edge shows around the circle.
        if (darkMode) {
            cardBg.setColor(Color.rgb(70, 70, 70));
        } else {
            cardBg.setColor(Color.WHITE);
        }

        // Highlight for students that are not available or absent on the selected day
        GradientDrawable highlightBg = new GradientDrawable();
        highlightBg.setCornerRadius(10.0F);
        if (darkMode) {
            highlightBg.setColor(Color.rgb(113, 137, 189));
        } else {
            highlightBg.setColor(Color.rgb(210, 231, 255));
        }

        for (int i = 0; i < studentCount; i++) {
            if (attendanceDay >= 0) {
                // A card stays plain only when the student is "available" and that day's entry is
                // neither "UA" nor "AE"; any other combination highlights it.
                if (availability[i].equals("available") && !dailyAttendanceArray[i][attendanceDay].equals("UA")
                        && !dailyAttendanceArray[i][attendanceDay].equals("AE")) {
                    // These two drawables are shared by every card this call touches, rather than
                    // one per card.
                    seatCards[i].setBackground(cardBg);
                    if (darkMode) {
                        photoFrames[i].setBackgroundColor(Color.rgb(70, 70, 70));
                    } else {
                        photoFrames[i].setBackgroundColor(Color.WHITE);
                    }
                } else {
                    seatCards[i].setBackground(highlightBg);
                    if (darkMode) {
                        photoFrames[i].setBackgroundColor(Color.rgb(113, 137, 189));
                    } else {
                        photoFrames[i].setBackgroundColor(Color.rgb(210, 231, 255));
                    }
                }
            } else {
                seatCards[i].setBackground(cardBg);
                if (darkMode) {
                    photoFrames[i].setBackgroundColor(Color.rgb(70, 70, 70));
                } else {
                    photoFrames[i].setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Creates the views for all maxSeats seats, not just studentCount, so later student counts
     * need no new views. It reads seatClickListener, seatLongClickListener, namePadding,
     * largeIcons and darkMode, so these must be set before it runs. It fills nothing with student
     * data; updateSeatLabels and updateInfoBar do that afterwards.
     */
    public void createCardViews() {

        int cardPadding = (int) (scale * 2.0F);
        int secondsSize;
        // Large icons make the base size 16 sp, otherwise 13. The initials are one less (15 or 12)
        // and the names and info line four less (12 or 9).
        if (largeIcons) {
            secondsSize = 16;
        } else {
            secondsSize = 13;
        }

        // --- Shared drawables (created once, reused across all cards) ---
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setCornerRadius(10.0F);
        if (darkMode) {
            cardBg.setColor(Color.rgb(70, 70, 70));
        } else {
            cardBg.setColor(Color.WHITE);
        }

        GradientDrawable backBg = new GradientDrawable();
        backBg.setCornerRadius(10.0F);
        if (darkMode) {
            backBg.setColor(Color.rgb(100, 100, 100));
        } else {
            backBg.setColor(Color.rgb(200, 200, 200));
        }

        for (int i = 0; i < maxSeats; i++) {

            // --- Front of card: LinearLayout(VERTICAL) ---
            seatCards[i] = new LinearLayout(this);
            seatCards[i].setOrientation(LinearLayout.VERTICAL);
            seatCards[i].setGravity(Gravity.CENTER_HORIZONTAL);
            seatCards[i].setBackground(cardBg);
            // Elevation with setClipToOutline draws a shadow and clips the children to the rounded
            // outline of the card background.
            seatCards[i].setElevation(5.0F);
            seatCards[i].setPadding(0, cardPadding, 0, 0);
            // The tag is the seat index plus 100, so seat 3 is tagged 103.
            seatCards[i].setTag(Integer.valueOf(i + 100));
            seatCards[i].setClipToOutline(true);
            // Each card gets the activity's touch listener plus the shared click and long-click
            // listeners; all of them must exist before this method runs.
            seatCards[i].setOnTouchListener(this);
            seatCards[i].setOnClickListener(seatClickListener);
            seatCards[i].setOnLongClickListener(seatLongClickListener);

            // --- Photo area: FrameLayout with photo + initials ---
            photoFrames[i] = new FrameLayout(this);
            if (darkMode) {
                photoFrames[i].setBackgroundColor(Color.rgb(70, 70, 70));
            } else {
                photoFrames[i].setBackgroundColor(Color.WHITE);
            }

            photoImageViews[i] = new ImageView(this);
            photoLayouts[i] = new LinearLayout(this);
            photoLayouts[i].setGravity(Gravity.CENTER_HORIZONTAL);

            // Initial letters overlay (centered on top of photo)
            initialsTextViews[i] = new TextView(this);
            if (darkMode) {
                initialsTextViews[i].setTextColor(Color.rgb(230, 230, 230));
            } else {
                initialsTextViews[i].setTextColor(Color.WHITE);
            }
            initialsTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, secondsSize - 1);
            initialsTextViews[i].setGravity(Gravity.CENTER);
            initialsTextViews[i].setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // The initials are added after the photo, so they draw on top of it within the frame.
            photoFrames[i].addView(photoImageViews[i]);
            photoFrames[i].addView(initialsTextViews[i]);
            photoLayouts[i].addView(photoFrames[i]);

            // First name
            firstNameTextViews[i] = new TextView(this);
            float nameSize = secondsSize - 4;
            firstNameTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, nameSize);
            firstNameTextViews[i].setGravity(Gravity.CENTER);
            firstNameTextViews[i].setSingleLine(true);
            if (darkMode) {
                firstNameTextViews[i].setTextColor(Color.rgb(220, 220, 220));
            } else {
                firstNameTextViews[i].setTextColor(Color.rgb(60, 60, 60));
            }
            // Negative top and bottom padding pulls the single-line names closer together on the
            // card.
            firstNameTextViews[i].setPadding(namePadding, -2, namePadding, -2);

            // Last name
            lastNameTextViews[i] = new TextView(this);
            lastNameTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, nameSize);
            lastNameTextViews[i].setGravity(Gravity.CENTER);
            lastNameTextViews[i].setSingleLine(true);
            if (darkMode) {
                lastNameTextViews[i].setTextColor(Color.rgb(220, 220, 220));
            } else {
                lastNameTextViews[i].setTextColor(Color.rgb(60, 60, 60));
            }
            lastNameTextViews[i].setPadding(namePadding, -2, namePadding, -2);

            // Assignment scores / attendance status text
            infoTextViews[i] = new TextView(this);
            infoTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, nameSize);
            // White text on the info line regardless of dark mode; its text and visibility come
            // from updateInfoBar.
            infoTextViews[i].setTextColor(Color.WHITE);
            infoTextViews[i].setGravity(Gravity.CENTER);
            infoTextViews[i].setSingleLine(true);
            infoTextViews[i].setTypeface(null, Typeface.BOLD);
            infoTextViews[i].setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // Add all views to front card
            seatCards[i].addView(photoLayouts[i]);
            seatCards[i].addView(firstNameTextViews[i]);
            seatCards[i].addView(lastNameTextViews[i]);
            seatCards[i].addView(infoTextViews[i]);

            // --- Back of card ---
            seatBackLayouts[i] = new LinearLayout(this);
            seatBackLayouts[i].setOrientation(LinearLayout.VERTICAL);
            seatBackLayouts[i].setBackground(backBg);
        }
    }

    /**
     * One request code reloads the assignments and then takes the visible assignment index from
     * the returned intent, defaulting to 0 when the extra is missing. Request code 1200 is the
     * voice data check: when it passes, a TextToSpeech engine is created with this activity as its
     * init listener; otherwise a dialog offers to open the store page for the Google speech
     * engine.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                loadAssignments();
                visAssignmentNumber = data.getIntExtra("visAssignmentInt", 0);
            }
        } else if (requestCode == 1200) {
            // Result of the text-to-speech data check
            if (Build.MANUFACTURER.equals("Amazon")) {
                tts = new TextToSpeech(this, this);
            } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                tts = new TextToSpeech(this, this);
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // Not cancelable, so the user has to choose between the store and Dismiss.
                dialogBuilder.setTitle(getString(com.apps.ips.teacheraidepro3.R.string.TTSAlertTitle))
                        .setMessage(getString(com.apps.ips.teacheraidepro3.R.string.TTSAlertMessage))
                        .setCancelable(false)
                        .setPositiveButton(getString(com.apps.ips.teacheraidepro3.R.string.GetFromAppStore),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Uri uri = Uri.parse("market://details?id=com.google.android.tts");
                                SeatingChartNew.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        })
                        .setNegativeButton(getString(com.apps.ips.teacheraidepro3.R.string.Dismiss),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialogBuilder.create().show();
            }
        }
    }

    /**
     * Saves the chart before finishing, so changes made on this screen are written out when the
     * user leaves with Back.
     */
    @Override
    public void onBackPressed() {
        saveChartData();
        finish();
    }
}
