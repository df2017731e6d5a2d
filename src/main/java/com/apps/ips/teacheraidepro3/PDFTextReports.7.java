package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.dialogs.GradeCalculator;
import app.dialogs.PdfSaveCallback;
import app.dialogs.PdfTextReportsDatePickerDialog;
import b.b.k.k;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PDFTextReports extends k implements View.OnClickListener {
	// either this flag or isLicensed suppresses the watermark
	public boolean hasSubscription;

	public int currentTerm;
	public int currentYear;
	public int classListIndex;
	public PdfTextReportsDatePickerDialog datePicker;

  //Shared preferences object
	public SharedPreferences prefs;
	// date range to use for the report
	public long rangeStart, rangeEnd;
	// "all" reports every date, anything else limits the report to the date range
	public String dateRangeType;
	// arrays to hold report data
	public String [] commentLines;
	// note types per student, "P" for positive and "N" for improvement
	public String attendance[][];
	// dates of the notes per student
	public long [][] noteDates;
	// number of notes per student
	public int [] noteCounts;
	public int capacity = 200;
	public String [] lastNames = new String[capacity];
	public String [] firstNames = new String[capacity];
	public String [] studentIds = new String[capacity];
	public String [] emails = new String[capacity];
	public String contactPhoneNumbers[] = new String[capacity];
	public String [] studentDetails = new String[capacity];
	public String [] studentExtras = new String[capacity];
	public int studentCount;
	public int dateCount;
	public long assignmentDates[] = new long[capacity];
	public String titleStrings[];
	public int maxAssignments = 20;
	public String [] classNames = new String[maxAssignments];
	public String [] classKeys = new String[maxAssignments];
	public String [][] attendanceCodes;
	public String [][] attendanceValues;
	// counters for each type of attendance mark
	public int [][] totals;
	// dates of assignments. Used to check if they fall inside the report date range
	public long [] assignmentDueDates;
	public String [] assignmentNames;
	// status of each assignment per student, e.g. "MISSING" or "ABSENT"
	public String [][] assignmentStatus;
	public String [] finalGrade;
	public double [] grade;
	public String[] letterGrade;
	public boolean hasEndDate;
	// together with hasEndDate, skips loading the total score text
	public boolean omitScoreText;
	// show the letter grade in front of the percentage
	public boolean showLetterGrade;
	// compute the category breakdown of the grades
	public boolean useCategories;
	// category breakdown per student: earned points, percentages and possible points
	public String [][] assignmentTotals;
	public String [][] assignmentPercents;
	public String [][] assignmentPossible;
	// packaged values from reference files
	public String [] attValsReference;
	public String [] attKeysReference;
	// decimal separator, "." or ","
	public String decimalFormat;
	// period to report on
	public int periodIndex;
	// number of assignments checked for missing work
	public int dayCount;
	public boolean isLicensed;
	// preferred PDF viewer apps
	public boolean useAdobeReader;
	public boolean googlePdfViewerInstalled;
	// holds the name display preference
	public String nameType;
	public String[] headingStrings = new String[5];
	public int reportType;
	public int studentIndex;
	public long timeStamp;
	public TextView statusText;

	// Compute the final grades
	public void computeGrades(){
		GradeCalculator gradeC = new GradeCalculator();
		// fixed bounds wide enough to cover any term
		long termStart = 1451635200000L;
		// Fixed bounds are used so every assignment in the term falls inside the grade range.
		long termEnd = 1735718400000L;
		for (int s = 0; s < studentCount; s++){
			// students are keyed by last name, first name and ID
			grade[s] = gradeC.computeAverage(PDFTextReports.this, lastNames[s] + firstNames [s] + studentIds[s], currentTerm, termStart, termEnd);
			// The total score text is loaded only when there is no end date and it is not omitted.
			if (!hasEndDate && !omitScoreText) {
				letterGrade[s] = gradeC.totalScoreText(PDFTextReports.this, lastNames[s] + firstNames [s] + studentIds[s], currentTerm);
			}
			// A value of -1 from the calculator means no grade, shown as the no-grade text instead
			// of a percentage.
			if (grade[s] == -1){
				finalGrade[s] = getString(R.string.NoGradeText);
			} else if (showLetterGrade){
				String grade = gradeC.letterGrade(PDFTextReports.this, (double) this.grade[s], currentTerm);
				finalGrade[s] = grade + "   (" + formatNumber(this.grade[s]) + "%)";
			} else {
				finalGrade[s] = formatNumber(grade[s]) + "%";
			}
			if (useCategories){
				// generate category displays for grade breakdown
				// convenience array to hold the results of the call to categoryTotals,
				// pairs of earned and possible points
				float[] catScore = gradeC.categoryTotals(PDFTextReports.this, currentTerm, lastNames[s] + firstNames[s] + studentIds[s], termStart, 8424000000L + System.currentTimeMillis());
				// The result holds earned and possible points in pairs, so category x uses entries
				// 2x and 2x+1.
				for (int x = 0; x < catScore.length/2; x++){
					// Zero possible points leaves the category blank, which also keeps the
					// percentage below from dividing by zero.
					if (catScore[(x*2)+1] == 0) {
						// what to do if no data for this category
						assignmentTotals[s][x] = "";
						assignmentPossible[s][x] = "";
						assignmentPercents[s][x] = "";
					} else {
						assignmentTotals[s][x] = "" + catScore[x*2];
						assignmentPossible[s][x] = "" + catScore[(x*2)+1];
						// whole-number percentage with the separators of the chosen format
						// US format is for example 123,456
						DecimalFormatSymbols dotSymbol = new DecimalFormatSymbols();
						DecimalFormat precisionFormat;
						if (decimalFormat.equals(".")) {
							// US format
							dotSymbol.setDecimalSeparator('.');
							dotSymbol.setGroupingSeparator(',');
						} else {
							// European format
							dotSymbol.setDecimalSeparator(',');
							dotSymbol.setGroupingSeparator('.');
						}
						precisionFormat = new DecimalFormat("###,###.###", dotSymbol);
						precisionFormat.setRoundingMode(RoundingMode.HALF_UP);
						precisionFormat.setMinimumFractionDigits(0);
						precisionFormat.setMaximumFractionDigits(0);
						// Percent is earned times 100 over possible, rounded half up to a whole
						// number, e.g. 45 of 60 gives "75%".
						assignmentPercents[s][x] = precisionFormat.format((catScore[x*2] * 100) / catScore[(x*2)+1]) + "%";
					}
				}
			}
		}
	}

	// load the attendance marks of every student and the dates they belong to
	public void loadAttendance(){
		String[] strAttData;
		// load the attendance into a 2D string array, using the same number for the name
		for (int x = 0; x < studentCount; x++){
			String stud = lastNames[x] + firstNames[x] + studentIds[x];
			String returnVal;
			returnVal = prefs.getString("attendance" + currentTerm + stud, " , ");
			strAttData = returnVal.split(",");
			// transfer the string array to the attendance array, skipping the leading entry
			for (int z =0; z < dateCount; z++){
				// Stored strings start with a placeholder entry, so date z is at index z+1; the
				// string must hold at least dateCount+1 entries or this throws.
				attendanceCodes[x][z] = strAttData[z+1];
				// translate the stored code into its display value
				if (attendanceCodes[x][z].equals("")){
					attendanceValues[x][z] = "";
				} else {
					// A code not found among the first 12 reference keys leaves the previous
					// display value in place.
					for (int w = 0; w < 12; w++){
						if (attendanceCodes[x][z].equals(attKeysReference[w])){
							attendanceValues[x][z] = attValsReference[w];
						}
					}
				}
			}
		}
		String[] strDateData;
		String strDates;
		strDates = prefs.getString("date" + currentTerm, " , ");
		strDateData = strDates.split(",");
		// transfer the date string array to the long array
		for (int x = 0; x < dateCount; x++){
			// Dates stored with a decimal point are in seconds and are converted to milliseconds,
			// e.g. "1600000000.5" becomes 1600000000500.
			if (strDateData[x+1].contains(".")) {
				long datesLong = (long) (Double.parseDouble(strDateData[x + 1])*1000);
				assignmentDates[x] = datesLong;
			} else {
				assignmentDates[x] = Long.parseLong(strDateData[x + 1]);
			}
		}
	}

	// load the period names being used
	public void loadPeriodNames(){
		String [] returnVal;
		// Period names are keyed by year and class list, e.g. year 3 and list 2 give "cn302";
		// index 0 of the split is a placeholder, so period i is at i+1.
		returnVal = prefs.getString("cn" + (currentYear * 100 + classListIndex), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
		for (int i = 0; i < maxAssignments; i++){
			// Missing or empty entries fall back to "Period" followed by the 1-based number.
			if(returnVal.length > i+1) {
				if(returnVal[i + 1].equals("")) {
					classNames[i] = getString(R.string.Period) + " " + (i + 1);
					classKeys[i] = getString(R.string.Period) + " " + (i + 1);
					commentLines[i] = getString(R.string.Period) + " " + (i+1);
				}
				else {
					classNames[i] = returnVal[i + 1].replace("*!",",");
					// "*!" is the stored escape for a comma; the key also replaces characters not
					// allowed in file names with "-".
					classKeys[i] = classNames[i].replace("*!",",").replaceAll("[\\\\/?:\"*><|]", "-");
					commentLines[i] = classNames[i].replace("*!",",");
				}
			}
			else {
				classNames[i] = getString(R.string.Period) + " " + (i + 1);
				classKeys[i] = getString(R.string.Period) + " " + (i + 1);
				commentLines[i] = getString(R.string.Period) + " " + (i+1);
			}
		}
	}
	@Override
	public void onClick(View v) {
		
	}
	// generate a quick summary report with the number of absences, missing assignments, the grade
	// and the positive and improvement notes of every student, limited to the report date range
	// unless all dates are reported
	public void exportQuickSummary(){
		Resources res;
		String PDF_PATH = this.getExternalFilesDir(null) + "/PDF/";
		// make the file name
		// \/:*?"<>| are the disallowed characters in file names
		String regExPath = PDF_PATH + classNames[periodIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_QuickSummary.pdf";
		File file = new File(regExPath);
		// An old report with the same name is deleted first so the viewer never opens a stale
		// file.
		if (file.exists()){
			file.delete();
		}
		StringBuilder stLongLine = new StringBuilder();
		String header = "";

		// see if there is a logo
		String path = getExternalFilesDir(null) + "/Logo.png";
		File f = new File(path);
		
		// if there is a logo show it at 4:1 aspect ratio for the log, and the school information
		// if there is no logo, then just show the text
		String headerPrefName;
		headerPrefName = "pdfHeaderText";
		header = prefs.getString(headerPrefName, "");

		if(f.exists()){
			// get the log into a bitmap
			res = getResources();
			// get the path string into a bitmap
			path = getExternalFilesDir(null) + "/Logo.png";
			BitmapDrawable bitmap = new BitmapDrawable(res, path);
			Bitmap logoColor = bitmap.getBitmap();
			int w = logoColor.getWidth();
			int h = logoColor.getHeight();
			// The logo is scaled to 50 pixels high keeping its aspect ratio, e.g. 400x100 becomes
			// 200x50, then drawn at four times that size for sharpness while shown at the smaller
			// size.
			w = (w*50)/h;
			h = 50;
			int magnification = 4;
			int width = w * magnification;
			int height = h * magnification;
			Bitmap resized = Bitmap.createScaledBitmap(logoColor, width, height, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			resized.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] image = stream.toByteArray();
			String img_str = BaseEncoding.base64().encode(image);
			stLongLine.append("<TABLE BORDER=\"0\">");
			stLongLine.append("<TR><TD>");
			// logo
			stLongLine.append("<img src=\"data:image/png;base64," + img_str + "\" width=\"" + w + "\" height=\"" + h + "\"></TD>");
			// school name
			stLongLine.append("<TD><I><FONT SIZE=2>");
			// Header lines are separated by "#!" and commas are stored as "*!".
			String[] explodedHeader = header.split("#!");
			for (int i = 0; i < explodedHeader.length; i++){
				stLongLine.append(explodedHeader[i].replace("*!", ",") + "<BR>");
			}
			stLongLine.append("</I></TD></TR>").append("</TABLE>").append("<BR><BR>");
		}
		else {
			// no picture, so just show school name
			if (!header.equals("")) {
				String[] explodedHeader = header.split("#!");
				for (int i = 0; i < explodedHeader.length; i++) {
					stLongLine.append(explodedHeader[i].replace("*!", ",") + "<BR>");
				}
				stLongLine.append("<BR><BR>");
			}
		}

    // get date format
    Locale userLocale = Locale.getDefault();
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", userLocale);
    // show table header with dates that fall between the start and end date

    String calStart = dateFormat.format(rangeStart);
    String calEnd = dateFormat.format(rangeEnd);
    String headerRange = calStart + " - "+ calEnd;
		// The date range is shown in the title only when the report is limited to a range.
		stLongLine.append("<body style='margin:20;'>" + classNames[periodIndex] + "&nbsp" + getString(R.string.ClassSnapshot) + "&nbsp&nbsp&nbsp&nbsp" + (!dateRangeType.equals("all") ? headerRange : "") + " <BR><BR>");
		stLongLine.append("<style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n" +
			"    color: #FFFFFF}\n" +
			"th.roundLR {border-radius: 10px 10px 0 0;\n" +
			"    color: #FFFFFF}\n" +
			"th.roundLeft {border-radius: 10px 0 0 0;\n" +
			"color: #FFFFFF}\n" +
			"td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
			"td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
			".watermark {\n" +
			"    position: absolute;\n" +
			"    color: #929292;\n" +
			"    opacity: 0.25;\n" +
			"    font-size: 130;\n" +
			"    width: 100%;\n" +
			"    top: 10%;    \n" +
			"    text-align: center;\n" +
			"    z-index: 0;\n" +
			"}</style>\n\n");
		// The watermark appears only when neither a subscription nor a license is present.
		if (!hasSubscription && !isLicensed) {
			stLongLine.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
		}
		stLongLine.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
		// empty header cells above the name columns
		if (nameType.equals("name")) {
			stLongLine.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
			stLongLine.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		}
		else if (nameType.equals("id")) {
			stLongLine.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		}
		else {
			stLongLine.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>").append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>").append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
		}
		stLongLine.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=2>" + "&nbsp" + getString(R.string.NumberOfAbsences) + "&nbsp</B></Th>");
		stLongLine.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp");
		stLongLine.append(getString(R.string.NumMissingAssignments)).append("&nbsp</B></Th>");
		stLongLine.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp");
		stLongLine.append(getString(R.string.Grade)).append("&nbsp</B></Th>");
		stLongLine.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp");
		stLongLine.append(getString(R.string.PositiveNote)).append("&nbsp</B></Th>");
		stLongLine.append("<Th  class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>").append("<FONT SIZE=2>").append("&nbsp");
		stLongLine.append(getString(R.string.ImprovementNote)).append("&nbsp</B></Th></TR>");
		for (int i = 0; i < studentCount; i++){
			// alternate row colors
			stLongLine.append("<TR " + (i%2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
			// depending on the name display preference show the names, the ID or both
			if (nameType.equals("name")) {
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + lastNames[i] + "&nbsp</B></TD>");
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + firstNames[i] + "&nbsp</B></TD>");
			}
			else if (nameType.equals("id")) {
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + studentIds[i] + "&nbsp</B></TD>");
			}
			else {
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + lastNames[i] + "&nbsp</B></TD>");
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + firstNames[i] + "&nbsp</B></TD>");
				stLongLine.append("<TD><B><FONT SIZE=2>&nbsp" + studentIds[i] + "&nbsp</B></TD>");
			}
			// number of absences
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + totals[i][1] + "&nbsp</B></TD>");
			// number of missing assignments
			int absTotal = 0;
			for (int j = 0; j < dayCount; j++){
				// skip dates not in the report date range
				if (!dateRangeType.equals("all") && (assignmentDueDates[j] < rangeStart || assignmentDueDates[j] > rangeEnd)){
					continue;
				}
				// Both missing and absent assignments count as missing work.
				if (assignmentStatus[i][j].equals("MISSING") || assignmentStatus[i][j].equals("ABSENT")){
					absTotal++;
				}
			}
			// print number of missing assignments and the grade
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + absTotal + "&nbsp</B></TD>");
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + finalGrade[i] + "&nbsp</B></TD>");
			// number of positive notes
			int posCount = 0, negCount = 0;
			for (int z = 0; z < noteCounts[i]; z++){
				if (!dateRangeType.equals("all") && (noteDates[i][z] < rangeStart || noteDates[i][z] > rangeEnd)) {
					continue;
				}
				if (attendance[i][z].equals("P")){
					posCount++;
				}
			}
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + posCount + "&nbsp</B></TD>");
			// number of improvement notes
			for (int z = 0; z < noteCounts[i]; z++){
				if (!dateRangeType.equals("all") && (noteDates[i][z] < rangeStart || noteDates[i][z] > rangeEnd)) {
					continue;
				}
				if (attendance[i][z].equals("N")){
					negCount++;
				}
			}
			stLongLine.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + negCount + "&nbsp</B></TD>");
			stLongLine.append("</TR>");
		}
		stLongLine.append("</TABLE>");
		
		WebView webView = new WebView(this);
		// The web view is laid out at a fixed 1000 by 1400 pixels since it is never attached to
		// the screen; 1400 is the page height used for scaling below.
		webView.layout(0,0,1000,1400);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadDataWithBaseURL(null, stLongLine.toString(), "text/html", "utf-8", null);

		// target file, opened in a viewer once the PDF is written
		File target = file;
		// wait in a PictureListener until the web view has rendered the report,
		// then create the PDF file from it
		webView.setPictureListener(new WebView.PictureListener() {
			// boolean to track if there was an initial scaling operation
			// so only do it once per file
			public boolean initialScaleApplied = false;
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				// see if there is excess height to scale for
				if(view.getProgress() == 100){
					if(view.getContentHeight() > 0) {
						// content taller than 1400 pixels is scaled down once to fit
						if (view.getContentHeight() > 1400 && !initialScaleApplied) {
							// Content taller than the 1400-pixel page is zoomed out once by
							// percent, e.g. height 2800 gives an initial scale of 50; the flag
							// keeps the redraw from scaling again.
							view.setInitialScale((int) ((1400 * 100) / (double) view.getContentHeight()));
							// Overview mode and wide viewport are turned off so the explicit
							// initial scale takes effect instead of the automatic fit.
							view.getSettings().setLoadWithOverviewMode(false);
							view.getSettings().setUseWideViewPort(false);
							view.invalidate();
							initialScaleApplied = true;
						} else {
							// prevent page load finished code from running
							// more than once for any page
							view.setPictureListener(null);
							// write the PDF file from the web view, the callback passed as
							// the last argument runs when the PDF file is written
							b.b.k.v.I(
									// app context
									PDFTextReports.this,
									// web view to print as PDF representing full contents of webpage
									webView,
									// app specific directory for the file, report is saved in /PDF/
									getExternalFilesDir(null),
									// report file name
									"/PDF/" + classNames[periodIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_QuickSummary.pdf",
									false,
									// callback to run on completion of PDF file becoming available
									new PdfSaveCallback(){
										@Override public void onError() { }
										// start a PDF file viewer app with file in target
 										@Override
										public void onReady(String path) {
											// The file is shared through the app's FileProvider
											// authority, the package name followed by ".provider",
											// as a content URI.
											Uri contentUri = FileProvider.getUriForFile(PDFTextReports.this,
													getApplicationContext().getPackageName() + ".provider",
													target);
											// The viewer preference flags are refreshed just
											// before they are used to choose the target app.
											checkPdfViewers();
											// invoke PDF file viewer app
											Intent openFile = new Intent(Intent.ACTION_VIEW);
											openFile.setDataAndType(contentUri, "application/pdf");
										 	// let the viewer read the file
											openFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											// direct the file to the preferred PDF reader
										 	if (useAdobeReader) {
										 		openFile.setPackage("com.adobe.reader");
											} else if (googlePdfViewerInstalled) {
												openFile.setPackage("com.google.android.apps.pdfviewer");
											}
											// start an activity
											startActivity(openFile);
										}
									});
						}
					} else {
						// do nothing, next picture will provide scaling information
					}
				} else {
					// do nothing, no PDF is generated until the page is finished loading
				}
			}
		});	}

	public interface SelectionListener {
		void onValues(int saveType, int reportKind, int childIndex);
	}
}
