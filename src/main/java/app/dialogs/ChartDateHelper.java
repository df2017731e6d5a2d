/*
 * Turns data kept in the "UserDB" shared preferences into pictures and date labels.
 * renderSeatingChart reads one class's student list, saved seat positions and optional desk
 * template. It builds an off-screen RelativeLayout of seat boxes showing a photo or initials, lays
 * it out by hand and draws it into a bitmap. The four date methods read "dateDisplayFormat" and
 * express a millisecond timestamp as a day number, weekday name, month number or month name. They
 * support the western, persian and islamic calendars, and hebrew on API 24 and above. Every public
 * method reloads prefs first, so prefsMode must be set before the call.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.HebrewCalendar;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.R;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.helpers.Helpers;
import jalali.JalaliCalendar;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ChartDateHelper {

    /**
     * Overwritten at the start of every public method, so it only holds the last preferences
     * object loaded.
     */
    public SharedPreferences prefs;
    /**
     * Passed as the mode to getSharedPreferences; 0 equals Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;

    /**
     * Renders an off-screen seating chart to a bitmap. chartNumber == 1 selects the first saved chart and
     * any other value selects the second. Only students whose status field is "active" are drawn.
     */
    public Bitmap renderSeatingChart(Context context, String title, int chartNumber, int year, int term, int classIndex) {
        // Display density, used to turn the dp sizes and the stored coordinates below into pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same classKey ends every per-class key read below: the name list, the chart template
        // number and the seat coordinates.
        int classKey = Helpers.multiplyAddOffset(term, 100, year * 10000, classIndex);
        String status;
        String first;
        String ln;
        String studentId;
        int activeCount = 0;

        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String[] namesAll=Helpers.getPrefSplit("classStudentNames",classKey,prefs, " , " ,",");
        // The split list holds one leading element, then four fields per student (first name, last
        // name, id, status), then one trailing element. Ten elements give two students, read from
        // indexes 1 to 4 and 5 to 8. The default " , " yields two elements and so no students.
        int namesLength=(namesAll.length-2)/4;

        String[] fNames = new String[namesLength];
        String[] lNames = new String[namesLength];
        String[] cNames = new String[namesLength];

        final int incrementedPadding3 = (int)(5*scale);
        // Only active students are copied, packed from index 0. activeCount ends as their number,
        // and the slots past it stay null and are never read.
        for(int i=0;i<namesLength;i++)
        {
            first = namesAll[i*4+1];
            ln = namesAll[i*4+2];
            studentId = namesAll[i*4+3];
            status = namesAll[i*4+4];
            if (status.equals("active")) {
                fNames[activeCount] = first;
                lNames[activeCount] = ln;
                cNames[activeCount] = studentId;
                activeCount++;
            }
        }

        int templateNumber;
        int holderWidth;
        int holderHeight;

        RelativeLayout seatingChartHolder = new RelativeLayout(context);
        seatingChartHolder.setBackgroundColor(Color.rgb(250, 250, 250));

        // Seat sizes are dp times density: at density 2 a seat is 150 by 180 pixels and the photo
        // icon is 105 pixels square.
        final int seatBoxWidth = (int) (75*scale);
        final int seatBoxHeight = (int) (90*scale);
        final int iconWidth = (int) (seatBoxWidth*.7);
        // The 6-pixel border is not scaled, so template desks end up 6 pixels narrower and shorter
        // than seat boxes at any density.
        final int seatBoxBorder = 6;
        final int widthDesk = seatBoxWidth - seatBoxBorder;
        final int heightDesk = seatBoxHeight - seatBoxBorder;

        // Template number 0, the default, means the chart has no desk template.
        if(chartNumber==1) {
            templateNumber = prefs.getInt("seatingChartTemplateInt" + classKey, 0);
        }
        else{
            templateNumber = prefs.getInt("seatingChartTemplateIntTwo" + classKey, 0);
        }

        LinearLayout[] seatingChartTemplates = new LinearLayout[200];
        int[][] templateCoordinates = new int[200][2];
        int templateLength=0;
        GradientDrawable seatBoxTemplate2 = new GradientDrawable();
        seatBoxTemplate2.setCornerRadius(10);
        seatBoxTemplate2.setColor(Color.rgb(200, 200, 200));
        if(templateNumber!=0) {

            // Template coordinates are keyed by template number and year and stored as x,y pairs
            // between one leading and one trailing element. Values are parsed as doubles and
            // truncated to ints.
            String[] tempCoords = prefs.getString("templateCoordinates" + templateNumber+"-"+year, " , ").split(",");
            templateLength = (tempCoords.length - 2) / 2;

            for (int i = 0; i < templateLength; i++) {
                seatingChartTemplates[i] = new LinearLayout(context);
                seatingChartTemplates[i].setOrientation(LinearLayout.VERTICAL);
                // Every template desk shares the one darker gray GradientDrawable.
                seatingChartTemplates[i].setBackground(seatBoxTemplate2);
                templateCoordinates[i][0] = (int) Double.parseDouble(tempCoords[i * 2 + 1]);
                templateCoordinates[i][1] = (int) Double.parseDouble(tempCoords[i * 2 + 2]);

            }
        }



        //coordinates for seats arrays
        LinearLayout[] seatBox = new LinearLayout[activeCount];
        ImageView[] mImageView = new ImageView[activeCount];
        LinearLayout[] imageHolder = new LinearLayout[activeCount];
        TextView[] firstName = new TextView[activeCount];
        TextView[] lastName = new TextView[activeCount];
        FrameLayout[] ivholder = new FrameLayout[activeCount];
        TextView[] imagePlaceHolderText = new TextView[activeCount];
        int[][] coordinatesXY = new int[activeCount][2];



        String[] tempCoords;
        final int padding2 = (int) (2*scale);
        if(chartNumber==1) {
            tempCoords = Helpers.getPrefString("seatCoordinates",classKey,prefs,  " , ").split(",");
        }
        else {
            tempCoords = Helpers.getPrefString("seatCoordinatesTwo",classKey,prefs,  " , ").split(",");
        }
        // Saved seats come in groups of five after the leading element: first name, last name, id,
        // x, y.
        int savedSeatCount=(tempCoords.length-2)/5;
        // One rounded bitmap filled with the toolbar color is built once and shared by every seat
        // whose student has no photo.
        Bitmap imageAllWhite = Bitmap.createBitmap(iconWidth, iconWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas5 = new Canvas(imageAllWhite);
        canvas5.drawColor(ContextCompat.getColor(context,R.color.ToolBarColor));
        canvas5.drawBitmap(imageAllWhite, 0, 0, null);
        RoundedBitmapDrawable roundedAllWhite=Helpers.createRoundedBitmap(context.getResources(), imageAllWhite,true);
        roundedAllWhite.getPaint().setColor(Color.GRAY);



        GradientDrawable seatBoxTemplate = new GradientDrawable();
        seatBoxTemplate.setCornerRadius(10);
        seatBoxTemplate.setColor(Color.rgb(235, 235, 235));

        //creation of seats
        for(int i=0;i<activeCount;i++) {

            boolean placed = false;
            // A student is matched on first name, last name and id together. The loop does not
            // stop at a match, so if several saved entries match, the last one wins.
            for (int j = 0; j < savedSeatCount; j++) {

                if (fNames[i].equals(tempCoords[j * 5 + 1]) && lNames[i].equals(tempCoords[j * 5 + 2]) && cNames[i].equals(tempCoords[j * 5 + 3])) {
                    coordinatesXY[i][0] = (int) Double.parseDouble(tempCoords[j * 5 + 4]);
                    coordinatesXY[i][1] = (int) Double.parseDouble(tempCoords[j * 5 + 5]);
                    placed = true;
                }
            }
            // Students with no saved position all start at (30, 10), so several of them sit on top
            // of each other.
            if (!placed) {
                coordinatesXY[i][0] = 30;
                coordinatesXY[i][1] = 10;
            }


            //create seat box with rounded background.
            seatBox[i] = new LinearLayout(context);
            seatBox[i].setOrientation(LinearLayout.VERTICAL);
            seatBox[i].setGravity(Gravity.CENTER_HORIZONTAL);
            seatBox[i].setBackground(seatBoxTemplate);
            seatBox[i].setElevation(5);
            seatBox[i].setPadding(incrementedPadding3, padding2, incrementedPadding3, padding2);

            //create imageview, borderholder and textview for seat, add textview and imageview to imageholder, add imageholder and textviews to seat box
            mImageView[i] = new ImageView(context);
            ivholder[i] = new FrameLayout(context);
            ivholder[i].setBackgroundColor(Color.WHITE);
            imagePlaceHolderText[i] = new TextView(context);
            imagePlaceHolderText[i].setTextColor(Color.WHITE);
            imagePlaceHolderText[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            imagePlaceHolderText[i].setGravity(Gravity.CENTER);
            imagePlaceHolderText[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageHolder[i] = new LinearLayout(context);
            imageHolder[i].setGravity(Gravity.CENTER_HORIZONTAL);
            ivholder[i].addView(mImageView[i]);
            ivholder[i].addView(imagePlaceHolderText[i]);
            imageHolder[i].addView(ivholder[i]);

            //Add names and add to seatBox
            firstName[i] = new TextView(context);
            firstName[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            firstName[i].setSingleLine(true);
            firstName[i].setPadding(incrementedPadding3, -2, incrementedPadding3, -2);
            firstName[i].setTextColor(Color.rgb(30,30,30));
            firstName[i].setText(fNames[i]);
            lastName[i] = new TextView(context);
            lastName[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            lastName[i].setSingleLine(true);
            lastName[i].setPadding(incrementedPadding3, -2, incrementedPadding3, -2);
            lastName[i].setTextColor(Color.rgb(30,30,30));
            lastName[i].setText(lNames[i]);

            seatBox[i].addView(imageHolder[i]);
            seatBox[i].addView(firstName[i]);
            seatBox[i].addView(lastName[i]);





            // Backslash, slash, ?, :, double quote, *, >, < and | are replaced by a hyphen in each
            // name part so the parts can form a file name.
            String photoFileName3 = fNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String photoFileName4 = lNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String photoFileName5 = cNames[i].replaceAll("[\\\\/?:\"*><|]", "-");

            // A photo is looked up as Photos/first_last_id.jpg under the app's external files
            // directory; names Ana and Lee with id 7 give Photos/Ana_Lee_7.jpg.
            String photoFile = context.getExternalFilesDir(null) + "/Photos/" + photoFileName3 + "_" + photoFileName4 + "_" + photoFileName5 + ".jpg";

            if(Helpers.fileExists(photoFile)) {
                imageHolder[i].setBackgroundColor(Color.rgb(235,235,235));
                ivholder[i].setBackgroundColor(Color.rgb(235,235,235));
                // The photo is center-cropped to an iconWidth square before rounding, so every
                // seat image has the same size.
                Bitmap temp3 = ThumbnailUtils.extractThumbnail(new BitmapDrawable(context.getResources(), photoFile).getBitmap(),iconWidth , iconWidth);
                RoundedBitmapDrawable temp4=Helpers.createRoundedBitmap(context.getResources(), temp3,true);
                mImageView[i].setImageDrawable(temp4);
                imagePlaceHolderText[i].setText("");
            }
            else {
                imageHolder[i].setBackgroundColor(Color.rgb(235,235,235));
                ivholder[i].setBackgroundColor(Color.rgb(235,235,235));
                mImageView[i].setImageDrawable(roundedAllWhite);
                // Without a photo the seat shows initials: Ana Lee gives "AL", an empty first name
                // gives just "L", and two empty names give an empty label.
                String placeHolderText = "";
                if(fNames[i].length()>0) {
                    placeHolderText = fNames[i].substring(0,1);
                }
                if(lNames[i].length()>0) {
                    placeHolderText = Helpers.newBuilderWith(placeHolderText).append(lNames[i].substring(0,1)).toString();
                }
                imagePlaceHolderText[i].setText(placeHolderText);
            }
        }

        //find lowest and highest x and y to set size of seating chart holder
        int lowestXvalue=1366;
        // The search starts at 1366 for the minima and 0 for the maxima, in stored coordinate
        // units. With no students and no template the values stay that way, the computed size goes
        // negative, and the 500 floor below takes over.
        int lowestYvalue=1366;
        int highestXvalue=0;
        int highestYvalue=0;

        for(int i=0;i<activeCount;i++) {
            if( coordinatesXY[i][0]<lowestXvalue) {
                lowestXvalue = coordinatesXY[i][0];
            }
            if( coordinatesXY[i][0]>highestXvalue) {
                highestXvalue = coordinatesXY[i][0];
            }
            if( coordinatesXY[i][1]<lowestYvalue) {
                lowestYvalue = coordinatesXY[i][1];
            }
            if( coordinatesXY[i][1]>highestYvalue) {
                highestYvalue = coordinatesXY[i][1];
            }
        }
        // Template desks widen the bounds too, so desks lying outside all seats still fall inside
        // the picture.
        if(templateNumber!=0) {
            for (int i = 0; i < templateLength; i++) {
                if( templateCoordinates[i][0]<lowestXvalue) {
                    lowestXvalue = templateCoordinates[i][0];
                }
                if( templateCoordinates[i][0]>highestXvalue) {
                    highestXvalue = templateCoordinates[i][0];
                }
                if( templateCoordinates[i][1]<lowestYvalue) {
                    lowestYvalue = templateCoordinates[i][1];
                }
                if( templateCoordinates[i][1]>highestYvalue) {
                    highestYvalue = templateCoordinates[i][1];
                }
            }

        }

        // Width adds 100 to the x span and height adds 130 to the y span, with a floor of 500 for
        // each. Seats spanning x 30 to 330 give 400, which is raised to 500. These sizes stay in
        // stored units and are not multiplied by density.
        holderWidth = highestXvalue - lowestXvalue + 60 + 40;
        holderHeight = highestYvalue - lowestYvalue + 90 + 40;
        if(holderWidth<500) {
            holderWidth=500;
        }
        if(holderHeight<500) {
            holderHeight=500;
        }
        //position seat boxes
        final int deskMargin2 = -20;
        // The minimum is moved 20 units back and then scaled, which leaves a 20-unit margin at the
        // left and top. At density 2 with a lowest x of 30, lowestXvalue becomes 20, and a seat
        // stored at x 30 gets a left margin of 60 - 20 = 40 pixels.
        lowestXvalue+=deskMargin2;
        lowestXvalue*=scale;
        lowestYvalue+=deskMargin2;
        lowestYvalue*=scale;

        RelativeLayout.LayoutParams seatParameters;
        seatingChartHolder.setLayoutParams(new LinearLayout.LayoutParams(holderWidth, holderHeight));

        // Template desks are added before the seats, so the seats, added later and raised by
        // elevation, draw over them.
        if(templateNumber!=0) {
            for (int i = 0; i < templateLength; i++) {

                seatParameters = new RelativeLayout.LayoutParams(widthDesk, heightDesk);
                seatParameters.leftMargin = (int) (templateCoordinates[i][0] * scale)-lowestXvalue;
                seatParameters.topMargin = (int) (templateCoordinates[i][1] * scale)-lowestYvalue;
                seatingChartHolder.addView(seatingChartTemplates[i], seatParameters);
            }

        }

        for(int i=0;i<activeCount;i++) {
            seatParameters = new RelativeLayout.LayoutParams(seatBoxWidth, seatBoxHeight);
            seatParameters.leftMargin = (int) (coordinatesXY[i][0]*scale)-lowestXvalue;
            seatParameters.topMargin =  (int) (coordinatesXY[i][1]*scale)-lowestYvalue;

            seatingChartHolder.addView(seatBox[i], seatParameters);


        }


        TextView textTitle = new TextView(context);
        textTitle.setTextSize(15);
        textTitle.setTextColor(Color.rgb(30,30,30));
        // The title joins the given title, the localized seating-chart word and the chart number,
        // separated by spaces.
        String textString = title+ " " +context.getString(R.string.SeatingChartTitle)+ " " + chartNumber;
        textTitle.setText(textString);
        RelativeLayout.LayoutParams textParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title's left margin is half of (holderWidth - 200) times density: a width of 500 at
        // density 2 gives 300 pixels.
        int textOffset=(int)((holderWidth-200)*scale/2);
        textParameters.leftMargin=textOffset;
        textParameters.topMargin=0;
        seatingChartHolder.addView(textTitle,textParameters);
        // The layout is never attached to a window, so it is measured and laid out by hand before
        // its size can be read and it can be drawn.
        seatingChartHolder.measure(holderWidth, holderHeight);
        seatingChartHolder.layout(0, 0, seatingChartHolder.getMeasuredWidth(), seatingChartHolder.getMeasuredHeight());

        seatingChartHolder.setDrawingCacheEnabled(true);
        int height = seatingChartHolder.getHeight();
        int width = seatingChartHolder.getWidth();

        // The bitmap takes the laid-out size, and draw paints the whole view tree onto it through
        // the canvas.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(b);
        seatingChartHolder.layout(0, 0, width, height);

        seatingChartHolder.draw(c2);

        // The drawing cache enabled above is turned off and freed before returning, so only the
        // bitmap is kept.
        seatingChartHolder.setDrawingCacheEnabled(false);
        seatingChartHolder.destroyDrawingCache();
        return b;
    }

    /**
     * Each branch checks dateDisplayFormat on its own, so an unknown format, or hebrew below API
     * 24, returns an empty string.
     */
    public String formatDayOfMonth(Context context, long weekMilli) {
        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String calendarType=prefs.getString("dateDisplayFormat", "western");
        SimpleDateFormat day;
        String dayFinal="";
        day=new SimpleDateFormat("d", Locale.getDefault());
        Date dateD = new Date(weekMilli);
        // Western days use SimpleDateFormat pattern "d" in the default locale and time zone, so
        // there is no leading zero.
        if(calendarType.equals("western")) {
            dayFinal=day.format(dateD);
        }
        if(calendarType.equals("persian")) {
            // The Persian path rebuilds a GregorianCalendar from the local year, month and day,
            // dropping the time of day, before JalaliCalendar converts it.
            Calendar mDate = Calendar.getInstance();
            mDate.setTime(dateD);
            int dayInt = mDate.get(Calendar.DATE);
            int monthInt = mDate.get(Calendar.MONTH);
            int yearInt = mDate.get(Calendar.YEAR);
            GregorianCalendar g = new GregorianCalendar(yearInt, monthInt, dayInt);
            JalaliCalendar today = new JalaliCalendar(g);
            dayFinal=Integer.toString(today.day);
        }
        if(calendarType.equals("islamic")) {
            // Joda DateTime reads the timestamp in the default time zone and re-expresses it in
            // the Islamic chronology.
            DateTime islamicDate = new DateTime(weekMilli).withChronology(IslamicChronology.getInstance());
            dayFinal=Integer.toString(islamicDate.getDayOfMonth());

        }
        // android.icu.util.HebrewCalendar is only available from API 24, hence the check for
        // SDK_INT above 23.
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion > 23 ) {
            if(calendarType.equals("hebrew")) {
                HebrewCalendar hebrewCalendar= new HebrewCalendar(dateD);
                dayFinal=Integer.toString(hebrewCalendar.get(HebrewCalendar.DAY_OF_MONTH));
            }
        }
        return dayFinal;
    }

    public String formatWeekdayName(Context context, long weekMilli) {
        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String calendarType=prefs.getString("dateDisplayFormat", "western");
        SimpleDateFormat day;
        String weekdayName="";
        // Western names are short forms such as "Mon" from pattern EEE in the default locale.
        day=new SimpleDateFormat("EEE", Locale.getDefault());
        Date dateD = new Date(weekMilli);
        if(calendarType.equals("western")) {
            weekdayName=day.format(dateD);
        }
        if(calendarType.equals("persian")) {
            Calendar mDate = Calendar.getInstance();
            mDate.setTime(dateD);
            int dayInt = mDate.get(Calendar.DATE);
            int monthInt = mDate.get(Calendar.MONTH);
            int yearInt = mDate.get(Calendar.YEAR);
            GregorianCalendar g = new GregorianCalendar(yearInt, monthInt, dayInt);
            // A date falls on the same weekday in the Gregorian and the Persian calendar.
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the cases map those
            // numbers to the Persian names.
            switch (g.get(Calendar.DAY_OF_WEEK)) {
                case 1:
                    weekdayName = "یک‌شنبه";
                    break;
                case 2:
                    weekdayName= "دوشنبه";
                    break;
                case 3:
                    weekdayName= "سه‌شنبه";
                    break;
                case 4:
                    weekdayName="چهارشنبه";
                    break;
                case 5:
                    weekdayName="پنجشنبه";
                    break;
                case 6:
                    weekdayName="جمعه";
                    break;
                case 7:
                    weekdayName="شنبه";
                    break;
                default:
                    weekdayName="نامعلوم";
            }
        }
        if(calendarType.equals("islamic")) {
            DateTime islamicDate = new DateTime(weekMilli).withChronology(IslamicChronology.getInstance());
            // Joda numbers weekdays from 1 for Monday to 7 for Sunday. Subtracting one indexes the
            // comma list, which must start with Monday and hold seven names.
            weekdayName=context.getResources().getString(R.string.IslamicDaysOfWeekNative).split(",")[islamicDate.dayOfWeek().get()-1];

        }
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion > 23 ) {
            if(calendarType.equals("hebrew")) {
                HebrewCalendar hebrewCalendar= new HebrewCalendar(dateD);
                // ICU counts DAY_OF_WEEK from 1 for Sunday to 7 for Saturday, so this list must
                // start with Sunday.
                weekdayName=context.getResources().getString(R.string.HebrewDaysOfWeekNative).split(",")[hebrewCalendar.get(HebrewCalendar.DAY_OF_WEEK)-1];
            }
        }
        return weekdayName;
    }

    /**
     * Western and Hebrew months are zero-based from the calendar fields. The Persian value comes
     * straight from today.month.
     */
    public int getMonthNumber(Context context, long weekMilli) {
        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String calendarType=prefs.getString("dateDisplayFormat", "western");
        int month=0;
        Date dateD = new Date(weekMilli);
        if(calendarType.equals("western")) {
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTimeInMillis(weekMilli);
            // Calendar.MONTH gives 0 for January and 11 for December.
            month = gregorianCalendar.get(Calendar.MONTH);
        }

        if(calendarType.equals("persian")) {
            Calendar mDate = Calendar.getInstance();
            mDate.setTime(dateD);
            int dayInt = mDate.get(Calendar.DATE);
            int monthInt = mDate.get(Calendar.MONTH);
            int yearInt = mDate.get(Calendar.YEAR);

            GregorianCalendar g = new GregorianCalendar(yearInt, monthInt, dayInt);
            JalaliCalendar today = new JalaliCalendar(g);
            month=today.month;
        }
        if(calendarType.equals("islamic")) {
            DateTime islamicDate = new DateTime(weekMilli).withChronology(IslamicChronology.getInstance());
            // Joda months run from 1 to 12, so unlike the western and hebrew values this one is
            // one-based.
            month=islamicDate.getMonthOfYear();

        }
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion > 23 ) {
            if(calendarType.equals("hebrew")) {
                HebrewCalendar hebrewCalendar= new HebrewCalendar(dateD);
                month=hebrewCalendar.get(HebrewCalendar.MONTH);
            }
        }
        return month;
    }

    public String formatMonthName(Context context, long weekMilli) {
        prefs = context.getSharedPreferences("UserDB", prefsMode);
        String calendarType=prefs.getString("dateDisplayFormat", "western");
        SimpleDateFormat day;
        String monthName="";
        Date dateD = new Date(weekMilli);
        if(calendarType.equals("western")) {
            // Pattern MMMM gives the full month name in the default locale.
            day=new SimpleDateFormat("MMMM", Locale.getDefault());
            monthName=day.format(dateD);
        }
        if(calendarType.equals("persian")) {
            Calendar mDate = Calendar.getInstance();
            mDate.setTime(dateD);
            int dayInt = mDate.get(Calendar.DATE);
            int monthInt = mDate.get(Calendar.MONTH);
            int yearInt = mDate.get(Calendar.YEAR);

            GregorianCalendar g = new GregorianCalendar(yearInt, monthInt, dayInt);
            JalaliCalendar today = new JalaliCalendar(g);
            int m=today.month;
            // today.month is used as a one-based month and reduced by one to index the resource list.
            monthName = context.getResources().getString(R.string.PersianMonthsNative).split(",")[m-1];
        }
        if(calendarType.equals("islamic")) {
            DateTime islamicDate = new DateTime(weekMilli).withChronology(IslamicChronology.getInstance());
            int a=islamicDate.getMonthOfYear();
            // Islamic months 1 to 12 map to list entries 0 to 11.
            monthName=context.getResources().getString(R.string.IslamicMonthsNative).split(",")[a-1];

        }
        if(Build.VERSION.SDK_INT > 23 ) {
            if(calendarType.equals("hebrew")) {
                HebrewCalendar hebrewCalendar= new HebrewCalendar(dateD);
                int m=hebrewCalendar.get(HebrewCalendar.MONTH);
                // ICU numbers Hebrew months from 0 to 12, including a slot for the leap month. The
                // value therefore indexes the list directly, and the list needs thirteen names.
                monthName=context.getResources().getString(R.string.HebrewMonthsNative).split(",")[m];
            }
        }
        return monthName;
    }


}
