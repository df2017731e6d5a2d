package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialogs.PdfTextReportsDatePickerDialog;
import app.dialogs.PdfSaveCallback;
import app.dialogs.DateRangeClickListener;
import app.dialogs.ReportDateClickListener;
import app.common.ui.support.ReportEndDateClickListener;
import app.dialogs.ReportsNoOpClickListener;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener{


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    static final String STATE_TYPE_SELECTED = "reportType";
    static final String CLASS_CHOICE ="reportClassInt";
    static final String TERM_CHOICE = "reportTermInt";
    static final String NAME_TYPE = "nameType";
    static final String SHOW_DATES = "showDates";
    static final String START_DATE = "startDate";
    static final String END_DATE = "endDate";
    static final String DATE_RANGE = "dateRangeString";



    public String reportType;
    public String nameType;
    public int capacity = 200;
    public long rangeStart,rangeEnd,timestamp,selectedStartMillis;
    public TextView startDateView,endDateView,dateView,titleView,commentView,dateRangeView,dateLabelView;
    public TextView classNameView;
    public PdfTextReportsDatePickerDialog helper;
    public int classIndex,currentTerm;
    public boolean hasSubscription,isLicensed,useAdobeReader,googlePdfViewerInstalled;
    public String filterMode;
    public SharedPreferences prefs;
    public float density;
    public String decimalSeparator;
    public int paddingUnit;
    public boolean darkTheme = false;
    public int baseTextSize;
    public int studentCapacity = 200;
    public int classCapacity = 200;
    public String[] headerLabels = new String[5];
    public String[] classNames = new String[20];
    public String[] lastNames= new String[studentCapacity];
    public String[] firstNames = new String[studentCapacity];
    public String[] studentIds = new String[studentCapacity];
    public String[] firstNotes = new String[studentCapacity];
    public String[] contactEmails= new String[studentCapacity];
    public String[] extraLabels = new String[studentCapacity];
    public String[] reserveNames= new String[studentCapacity];
    public String[] attendanceMeanings;
    public int[][] attendancePercents,attendanceCounts;
    public String[] assignmentTitles,assignmentDates2;

    public int studentCount;

    public boolean isTablet;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            this.reportType = savedInstanceState.getString(STATE_TYPE_SELECTED);
            this.classIndex = savedInstanceState.getInt(CLASS_CHOICE);
            this.currentTerm = savedInstanceState.getInt(TERM_CHOICE);
            this.nameType = savedInstanceState.getString(NAME_TYPE);


            // The views are refilled from the restored fields. This relies on onCreate having
            // already created the views and filled classNames.
            classNameView.setText(classNames[classIndex]);
            if(reportType.equals("")){
                dateView.setText(getString(R.string.Select));
            }else{
                dateView.setText(reportType);
            }


            boolean showDates = savedInstanceState.getBoolean(SHOW_DATES);
            filterMode = savedInstanceState.getString(DATE_RANGE);
            if(showDates){
                dateLabelView.setVisibility(View.VISIBLE);
                dateRangeView.setVisibility(View.VISIBLE);
                rangeStart = savedInstanceState.getLong(START_DATE);
                rangeEnd = savedInstanceState.getLong(END_DATE);
                // In "all" mode the label shows the All text instead of the stored range, since
                // that stored range is not a user choice.
                if(filterMode.equals("all")){
                    dateRangeView.setText(getString(R.string.All));
                }else{
                    Date date = new Date(rangeStart);
                    Date date2 = new Date(rangeEnd);
                    String format = "d MMM yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                    dateRangeView.setText(sdf.format(date) + " - " + sdf.format(date2));
                }
            }

            if(nameType.equals("name")){
                commentView.setText(getString(R.string.UseName));
            }else if(nameType.equals("id")){
                commentView.setText(getString(R.string.UseId));
            }else{
                commentView.setText(getString(R.string.UseNameAndID));
            }

            if(!reportType.equals("")){
                if(darkTheme){
                    dateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                }else {
                    dateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TYPE_SELECTED,this.reportType);
        outState.putInt(CLASS_CHOICE,this.classIndex);
        outState.putInt(TERM_CHOICE,this.currentTerm);
        outState.putString(NAME_TYPE,this.nameType);
        // Whether the date row was visible is saved as a flag, so that onRestoreInstanceState can
        // show it again along with the range.
        if(dateRangeView.isShown()){
            outState.putBoolean(SHOW_DATES,true);
        }else{
            outState.putBoolean(SHOW_DATES,false);
        }
        outState.putLong(START_DATE,rangeStart);
        outState.putLong(END_DATE,rangeEnd);
        outState.putString(DATE_RANGE,filterMode);
    }

    public void checkPdfViewers(){
        useAdobeReader = false;
        googlePdfViewerInstalled = false;

        try {
            getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            useAdobeReader = true;
        } catch (PackageManager.NameNotFoundException ignored) {}

        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            googlePdfViewerInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {}
    }


    /**
     * The output always has exactly one decimal place, rounded half up. Any decimal separator
     * setting other than "." uses ',' for decimals and '.' for grouping. For example, 1234.56
     * becomes "1,234.6" or "1.234,6".
     */
    public String formatNumber(Double d){
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if(decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }else{
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        DecimalFormat df = new DecimalFormat("###,###.###",symbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        return df.format(d);
    }

    public void generatePdfReport() {
        // Characters not allowed in file names are replaced with "-". For example, "Math 7/8"
        // becomes "Math 7-8_Attendance_Summary.pdf".
        File file = new File(getExternalFilesDir(null) + "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf");
        // Any report left from an earlier run is deleted first, so the viewer opened later only
        // sees the newly written file.
        if (file.exists()) {
            file.delete();
        }

        final StringBuilder myHTML = new StringBuilder();
        String imagePath = getExternalFilesDir(null) + "/Logo.png";
        File imgFileThumb = new File(imagePath);
        String headerString = prefs.getString("pdfHeaderText","");

        if(imgFileThumb.exists()){
            Resources myResource = getResources();
            final Bitmap bmp = new BitmapDrawable(myResource, getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int imageScaleMaxHeight = 50;
            // The logo is drawn 50 high with its width scaled to keep the aspect ratio. For
            // example, a 400x200 logo gets a width of 400 * 50 / 200 = 100.
            int imageScaleWidth = bmp.getWidth() * imageScaleMaxHeight / bmp.getHeight();
            // The bitmap is stored at four times the display size (for example 400x200 when shown
            // at 100x50) so the logo stays sharp when the page is drawn into the PDF. The height
            // is fixed at 200 and does not follow the source height.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, imageScaleWidth*4, 200, true);
            // Embed the logo as a base64 PNG in the page
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] myByteArray = stream.toByteArray();
            String imageStringPdf = BaseEncoding.base64().encode(myByteArray);

            myHTML.append("<TABLE BORDER=\"0\">");
            myHTML.append("<TR><TD>");
            myHTML.append("<img src=\"data:image/png;base64," + imageStringPdf + "\" width=\"" + imageScaleWidth + "\" height=\"" + imageScaleMaxHeight + "\"></TD>");
            myHTML.append("<TD><I><FONT SIZE=3>");

            // In the stored header text, "#!" separates lines and "*!" stands in for a comma.
            String[] myStringUp=headerString.split("#!");
            for(int y=0;y<myStringUp.length;y++){
                myHTML.append(myStringUp[y].replace("*!", ",") + "<BR>");
            }

            myHTML.append("</I></TD></TR>");
            myHTML.append("</TABLE>");
            myHTML.append("<BR><BR>");
        }else{
            // Without a logo, the header block is left out entirely when the header text is empty,
            // which avoids adding leading blank lines.
            if(!headerString.equals("")) {
                String[] myStringUp = headerString.split("#!");
                for (int y = 0; y < myStringUp.length; y++) {
                    myHTML.append(myStringUp[y].replace("*!", ",") + "<BR>");
                }
                myHTML.append("<BR><BR>");
            }
        }

        Locale locale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", locale);
        String date1 = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);
        String dateRange ="";
        // In "all" mode the title shows no dates, because the range in that mode spans from a
        // fixed start time up to a year past now.
        if(filterMode.equals("all")){
            dateRange = "";
        }else{
            dateRange = date1;
        }
        myHTML.append("<body style='margin:20;'>" + classNames[classIndex] + "&nbsp" + getString(R.string.PDFAttendanceSummary) + "&nbsp&nbsp&nbsp&nbsp" + dateRange + " <BR><BR>");
        myHTML.append("<style>\n");
        myHTML.append("th.straight {color: #FFFFFF;}\n");
        myHTML.append("th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n");
        myHTML.append("th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n");
        myHTML.append("th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n");
        myHTML.append("td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n");
        myHTML.append("td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n");
        myHTML.append((".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}"));
        myHTML.append("</style>\n\n");
        // The watermark is shown only when the user has neither a subscription nor a license.
        if(!hasSubscription && !isLicensed) {
            myHTML.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        }
        myHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        // The blank header cells must match the name columns written per row below: two for
        // "name", one for "id", and three for any other value.
        if(nameType.equals("name")){
            myHTML.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            myHTML.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }else if(nameType.equals("id")){
            myHTML.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }else{
            myHTML.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            myHTML.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            myHTML.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        // The last used attendance code gets the rounded right header corner
        int noXAttendanceColumn=0;
        // The loop remembers the highest index with a non-empty meaning. Both this loop and the
        // ones below assume attendanceMeanings has at least 12 entries.
        for(int h=0;h<12;h++){
            if(!attendanceMeanings[h].equals("")){
                noXAttendanceColumn = h;
            }
        }

        for(int h=0;h<12;h++){
            if(!attendanceMeanings[h].equals("")) {
                if(h==noXAttendanceColumn){
                    myHTML.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp" + attendanceMeanings[h] + "&nbsp</B></Th>");
                }else {
                    myHTML.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp" + attendanceMeanings[h] + "&nbsp</B></Th>");
                }
            }
        }
        myHTML.append("</TR>");

        int rowintP=0;
        String rowColor = "";

        // Rows are written for indexes 0 to studentCount-1, so studentCount must not exceed the
        // length of the name arrays or of attendanceCounts.
        for(int j=0; j< studentCount; j++){
            rowintP = j;
            // Rows alternate between two shades of grey, starting with the lighter one on the
            // first row.
            if ((rowintP % 2) == 0) {
                rowColor = "BGCOLOR=\"#F5F5F5\"";
            } else {
                rowColor = "BGCOLOR=\"#EBEBEB\"";
            }

            myHTML.append("<TR "+rowColor+">");
            if(nameType.equals("name")){
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[j] + "&nbsp</B></TD>");
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[j] + "&nbsp</B></TD>");
            }else if(nameType.equals("id")){
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[j] + "&nbsp</B></TD>");
            }else{
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[j] + "&nbsp</B></TD>");
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[j] + "&nbsp</B></TD>");
                myHTML.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[j] + "&nbsp</B></TD>");
            }

            for (int k = 0; k < 12; k++) {
                if(!attendanceMeanings[k].equals("")) {
                    // A zero count is written as an empty cell. Cells are still emitted so that
                    // the row stays aligned with the header columns.
                    if (attendanceCounts[j][k] == 0) {
                        myHTML.append("<TD align=\"center\"><FONT SIZE=3>&nbsp</TD>");
                    } else {
                        myHTML.append("<TD align=\"center\">" + "<FONT SIZE=3>" + "&nbsp" + attendanceCounts[j][k] + "&nbsp(" + attendancePercents[j][k] + "%)&nbsp</TD>");
                    }
                }
            }

            myHTML.append("</TR>");
        }

        myHTML.append("</TABLE>");
        final WebView myWebView = new WebView(PDFTextReports.this);
        // The page is laid out at a fixed 1000x1400 pixels. The height check in the picture
        // listener compares against this same height.
        final int width = 1000;
        final int height = 1400;
        myWebView.layout(0, 0, width, height);
            final WebSettings settings = myWebView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            myWebView.loadDataWithBaseURL(null, myHTML.toString(), "text/html", "utf-8", null);
            myWebView.setPictureListener(new WebView.PictureListener(){
                private boolean initialScaleApplied = false;

                @Override
                public void onNewPicture(WebView view, Picture picture)
                {
                    // Nothing is done until the page has fully loaded (progress 100) and has a
                    // measurable height, because an earlier picture callback would see partial
                    // content.
                    if (view.getProgress() == 100 && (view.getContentHeight() > 0)){
                        // Content taller than one page is scaled down once and rendered again
                        if (view.getContentHeight() > height && !initialScaleApplied){
                            int contentPixelsHeight = view.getContentHeight();
                            double scaleHeight = 100 * height;
                            // scaleHeight is 100 * height, so initialScale works out to 10000 *
                            // height / contentHeight, a percentage. For example, with height 1400
                            // and content 2800 high, scaleHeight is 140000 and the initial scale
                            // is 140000 * 100 / 2800 = 5000.
                            double initialScale = 100 * scaleHeight / ((double) contentPixelsHeight);
                            view.setInitialScale((int)initialScale);

                            // Overview mode and the wide viewport are turned off so that the
                            // explicit initial scale set above takes effect on the next render.
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);

                            view.invalidate();
                            // This flag limits the scale-down to one pass, so the next picture
                            // after the rescale goes on to be saved even if the content height
                            // still exceeds one page.
                            initialScaleApplied = true;
                        }
                        else{
                            // The listener is removed before saving so that later repaints of the
                            // WebView do not start a second save.
                            view.setPictureListener(null);
                            b.b.k.v.I(PDFTextReports.this, myWebView, getExternalFilesDir(null), "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf", false, new PdfSaveCallback() {
                                @Override
                                public void onReady(String savedPdfPath){
                                    // The URI is built from the file computed at the start of the
                                    // report, so the save path passed above must keep the same
                                    // folder and sanitized name as that file.
                                    Uri pdfLink = FileProvider.getUriForFile(
                                            PDFTextReports.this,
                                            getApplicationContext().getPackageName() + ".provider",
                                            file
                                    );


                                    checkPdfViewers();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(pdfLink, "application/pdf");
                                    // Adobe Reader is preferred when installed, then Google's PDF
                                    // viewer. If neither is installed, the intent has no package
                                    // set and the system picks any handler.
                                    if(useAdobeReader) {
                                        intent.setPackage("com.adobe.reader");
                                    }else if(googlePdfViewerInstalled){
                                        intent.setPackage("com.google.android.apps.pdfviewer");
                                    }
                                    // The read grant is required because the viewer app opens the
                                    // PDF through the content URI and has no direct access to this
                                    // app's files.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                }
                                @Override
                                public void onError() {
                                }
                            });
                        }
                    }
                }
            });
    }


    public interface SelectionListener{
        void onValues(int year, int month, int day);
    }


    /**
     * Item ids match the indexes in labels: 0 means all dates and 1 opens the custom start/end
     * date dialog.
     */
    public void selectRangePopup(View view){
        PopupMenu popupMenu = new PopupMenu(this,view);
        final String[] labels = new String[]
                {
                        getString(R.string.All),
                        getString(R.string.SpecificDateRange),
                };
        for (int m = 0; m < labels.length; m++) {
            popupMenu.getMenu().add(Menu.NONE, m, Menu.NONE, labels[m]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // The "All" choice sets a fixed early start time and an end one year after
                    // now, so that the whole range of dates falls inside it.
                    rangeStart = 1483254000000L;
                    rangeEnd = System.currentTimeMillis()+(long)(365L*24*60*60*1000);
                    dateRangeView.setText(labels[item.getItemId()]);
                    filterMode = "all";
                }
                if (item.getItemId() == 1) {

                    final SimpleDateFormat mSdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    // Coming from "all" mode, both stored times are cleared, so the dialog opens
                    // with "Select" rather than the fixed all-dates range.
                    if(filterMode.equals("all")){
                        selectedStartMillis = 0;
                        timestamp = 0;
                    }else{
                        selectedStartMillis = rangeStart;
                        timestamp = rangeEnd;
                    }
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(PDFTextReports.this);
                            LinearLayout ll = new LinearLayout(PDFTextReports.this);
                            ll.setOrientation(LinearLayout.VERTICAL);

                            LinearLayout myStartLayout = new LinearLayout(PDFTextReports.this);
                            myStartLayout.setOrientation(LinearLayout.HORIZONTAL);
                            myStartLayout.setPadding(2 * paddingUnit, 2 * paddingUnit, paddingUnit, paddingUnit);
                            TextView myStartDate = new TextView(PDFTextReports.this);
                            myStartDate.setText(getString(R.string.StartDate) + ":");
                            myStartDate.setWidth((int) (140 * density));
                            myStartDate.setPadding(paddingUnit, paddingUnit, 4 * paddingUnit, paddingUnit);
                            myStartDate.setTextSize(16);

                            startDateView = new TextView(PDFTextReports.this);
                            startDateView.setText(getString(R.string.Select));
                            startDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

                            if (darkTheme) {
                                startDateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColorDark));
                            } else {
                                startDateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColor));
                            }
                            startDateView.setTextSize(16);

                            // Non-zero stored values show the previously chosen range in the
                            // picker labels.
                            if (selectedStartMillis == 0) {
                                startDateView.setText(getString(R.string.Select));
                            } else {
                                startDateView.setText(mSdf.format(new Date(rangeStart)));
                            }

                            startDateView.setOnClickListener(new ReportDateClickListener(PDFTextReports.this));

                            myStartLayout.addView(myStartDate);
                            myStartLayout.addView(startDateView);

                            LinearLayout myTermLayout = new LinearLayout(PDFTextReports.this);
                            myTermLayout.setOrientation(LinearLayout.HORIZONTAL);
                            myTermLayout.setPadding(2 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                            TextView myEndDate = new TextView(PDFTextReports.this);
                            myEndDate.setText(getString(R.string.EndDate) + ":");
                            myEndDate.setWidth((int) (140 * density));
                            myEndDate.setPadding(paddingUnit, paddingUnit, 4 * paddingUnit, paddingUnit);
                            myEndDate.setTextSize(16);

                            endDateView = new TextView(PDFTextReports.this);
                            endDateView.setText(getString(R.string.Select));
                            endDateView.setWidth((int) (140 * density));
                            endDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

                            if (darkTheme) {
                                endDateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColorDark));
                            } else {
                                endDateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColor));
                            }
                            endDateView.setTextSize(16);
                            if (selectedStartMillis == 0) {
                                startDateView.setText(getString(R.string.Select));
                            } else {
                                endDateView.setText(mSdf.format(new Date(rangeEnd)));
                            }
                            endDateView.setOnClickListener(new ReportEndDateClickListener(PDFTextReports.this));

                            myTermLayout.addView(myEndDate);
                            myTermLayout.addView(endDateView);
                            ll.addView(myStartLayout);
                            ll.addView(myTermLayout);

                            builder2.setTitle(getString(R.string.SelectDateRange))
                                    .setView(ll)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Save), new DateRangeClickListener(PDFTextReports.this,mSdf))
                                    .setNegativeButton(getString(R.string.Dismiss), new ReportsNoOpClickListener(PDFTextReports.this));
                            AlertDialog alert2 = builder2.create();
                            alert2.show();
                        }
                        return true;
            }
        });

        popupMenu.show();
    }
}
