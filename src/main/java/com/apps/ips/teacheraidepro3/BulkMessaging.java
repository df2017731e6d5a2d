/*
 * Builds, entirely in code, a form for choosing recipient groups and classes, a BCC switch and an
 * address separator, then sends one email to many people. onCreate reads the launch extras and the
 * "UserDB" preferences and lays out the views. The send menu item in onOptionsItemSelected uses
 * the selections to gather addresses from stored class rosters, student records and the advisor
 * list, checks each one with validateEmail, and opens an ACTION_SEND chooser. The public fields
 * are shared state: the dialog listener objects get this activity, and validateEmail reports
 * through validEmail rather than returning a value.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.helpers.Helpers;
import app.dialogs.BulkMessagingHideListener;
import app.dialogs.BulkMessagingSelectListener;
import app.dialogs.CancelRecipientListener;
import app.dialogs.ClassSelectListener;
import app.dialogs.DismissListener;
import app.dialogs.EmailSeparatorListener;
import app.dialogs.RecipientSelectListener;
import app.dialogs.RecipientSelectionListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BulkMessaging extends AppCompatActivity
{
	/**
	 * maxClasses and the 20-slot arrays fix the class capacity, while every loop stops at
	 * visibleClasses (preference default 10). emailCount and emailList are reset and rebuilt on
	 * each send.
	 */
	public int currentTerm, currentYear, maxClasses = 20, emailCount, spacing, textSize, screenWidth, screenWidthDp, visibleClasses, prefsMode = Context.MODE_PRIVATE;
	public float scale;
	/**
	 * sendToStudents, sendToParents and sendToAdvisors decide which address sources the send step
	 * reads; this class reads them but never assigns them.
	 */
	public boolean darkMode = false, noClassSelected, noRecipientSelected, bccEnabled, sendToStudents, sendToParents, sendToAdvisors;
	/**
	 * classSelected and recipientSelected are passed to the multi-choice dialogs as their checked
	 * states and are scanned again before sending. Recipient slots 0 to 2 follow the dialog order
	 * of students, parents, advisors.
	 */
	public boolean classSelected[] = new boolean[maxClasses], recipientSelected[] = new boolean[3];
	public String pendingSubject, pendingBody, emailList, emailSeparator, deviceType, gmailUserName;
	public String[] classNames = new String[maxClasses];
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	
	@SuppressWarnings("deprecation")
	public void onCreate( Bundle savedInstanceState )
	{
		// The extras bundle is read without a null check, so callers must always supply
		// currentYear, currentTerm, scale, deviceType and darkMode.
		super.onCreate( savedInstanceState );
		// Resolves the ripple background once, so both Select buttons get the theme's selectable
		// background through outValue.resourceId.
		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		prefs = getSharedPreferences( "UserDB", prefsMode );
		prefsEditor = prefs.edit();
		// BCC defaults to on when no choice has been stored yet; the checkbox listener writes the
		// stored value back.
		bccEnabled = prefs.getBoolean("bccEnabled", true);
		gmailUserName = prefs.getString("GmailAccountName","");
		prefs.getString("GmailPassword","");
		Bundle extras = getIntent().getExtras();
		currentYear = extras.getInt("currentYear");
		currentTerm = extras.getInt("currentTerm");
		scale = extras.getFloat("scale");
		textSize = 16;
		deviceType = extras.getString("deviceType");
		// The assignment inside the condition stores darkMode for later use and picks the theme.
		// The theme must be set before any view is built below.
		if ( darkMode = extras.getBoolean( "darkMode" ) )
			setTheme( R.style.AppThemeDark );
		else
			setTheme( R.style.AppTheme );
		// Anything other than the two tablet types is locked to portrait.
		if( !( deviceType.equals("ltablet") || deviceType.equals("mtablet") ) )
			setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		visibleClasses = prefs.getInt("visibleClasses",10);
		spacing = (int)( 5 * scale );
		// A semicolon is the default separator. It appears on the separator button and is appended
		// after every collected address.
		emailSeparator = prefs.getString("emailSeparator", ";");
		// The class-name key joins year and term, for example year 2023 and term 2 give 202302.
		String[] classStr = Helpers.getPrefSplit("cn", currentYear*100+currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", "," );
		// Entry 0 of the split names is skipped, so class x takes entry x + 1. The stored "*!"
		// marker turns back into a comma, and an empty or missing entry becomes the Period label
		// plus x + 1, for example "Period 1" for x = 0.
		for ( int x = 0; x < visibleClasses; ++x )
			if ( classStr.length > x + 1 )
				if( classStr[x+1].equals("") )
					classNames[x] = getString(R.string.Period) + " " + (x + 1);
				else
					classNames[x] = classStr[x+1].replace( "*!" , "," );
			else
				classNames[x] = getString(R.string.Period) + " " + (x + 1);
		getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		screenWidth = point.x;
		// scale turns pixels into dp. For example, 2400 px at scale 2.0 gives 1200 dp, and this
		// drives the padding tiers below and in the help overlay.
		screenWidthDp = (int)( screenWidth / scale );
		ScrollView scrollView = new ScrollView( this );
		LinearLayout mainLayout = new LinearLayout( this );
			mainLayout.setOrientation( LinearLayout.VERTICAL );
		if ( darkMode )
			mainLayout.setBackgroundColor(Color.BLACK);
		else
			mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
		LinearLayout smallLayout = new LinearLayout( this );
			smallLayout.setOrientation( LinearLayout.VERTICAL );
			smallLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			smallLayout.setPadding(spacing * 2, 0, spacing * 2, 0);
		// Wider screens narrow the form. Above 1000 dp each side gets a quarter of the pixel width
		// (600 px of a 2400 px screen), above 720 dp a tenth, and otherwise the base padding of
		// twice spacing set just above.
		if ( screenWidthDp > 1000 )
			smallLayout.setPadding( screenWidth / 4, spacing, screenWidth / 4, spacing);
		else if ( screenWidthDp > 720 )
			smallLayout.setPadding( screenWidth / 10, 0, screenWidth / 10, 0);
		Toolbar toolBar = new Toolbar( this );
		setSupportActionBar( toolBar );
			Drawable d = getDrawable( R.drawable.vector_arrow_back );
		if ( darkMode )
		{
			toolBar.setBackgroundColor( Color.BLACK );
			toolBar.setTitleTextColor( Color.WHITE );
			d.setColorFilter( Color.WHITE, PorterDuff.Mode.MULTIPLY );
		}
		else
		{
			toolBar.setBackgroundColor( ContextCompat.getColor( this, R.color.ToolBarColor2) );
			toolBar.setTitleTextColor( Color.DKGRAY );
			d.setColorFilter( Color.DKGRAY, PorterDuff.Mode.MULTIPLY );
		}
		// Sets up the support action bar so the tinted back arrow shows; a tap on it arrives as
		// android.R.id.home and finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		getSupportActionBar().setDisplayShowHomeEnabled( true );
		getSupportActionBar().setHomeAsUpIndicator( d );
		mainLayout.addView( toolBar );
		Drawable overflowIcon = toolBar.getOverflowIcon();
		if (overflowIcon != null)
		{
			overflowIcon = DrawableCompat.wrap(overflowIcon);
			overflowIcon.mutate().setTint( Color.DKGRAY );
			toolBar.setOverflowIcon(overflowIcon);
		}
		// From API 23 the light theme asks for dark status-bar icons so they stay readable on the
		// light toolbar colour. Older versions fall back to a plain gray or black bar.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			if ( !darkMode )
			{
				int flags = getWindow().getDecorView().getSystemUiVisibility();
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				getWindow().getDecorView().setSystemUiVisibility(flags);
				getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
			}
			else
			{
				int flags = getWindow().getDecorView().getSystemUiVisibility();
				getWindow().getDecorView().setSystemUiVisibility(flags);
				getWindow().setStatusBarColor(Color.BLACK);
			}
		}
		else if ( darkMode )
			getWindow().setStatusBarColor(Color.BLACK);
		else
			getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
		// Header width is the screen minus 50 dp, rounded. For example 1080 px at scale 2.75 gives
		// 1080 - 137.5 + 0.5, truncated to 943.
		int longLabelWidth = (int)((float)screenWidth - 50f * scale + 0.5f);
			LinearLayout linearLayout;
			TextView textView;
		LinearLayout bulkMessagesLayout = new LinearLayout( this );
			bulkMessagesLayout.setOrientation( LinearLayout.VERTICAL );
		Helpers.setLayoutSize( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, bulkMessagesLayout );
			int buttonW = (int)( 200f * scale );
		{
			textView = new TextView(this);
			textView.setWidth( longLabelWidth );
			textView.setText( Helpers.newBuilderWith("\n").append(getString(R.string.RecipientsHeader)).toString() );
			textView.setTextSize(textSize);
			textView.setBackgroundResource( R.drawable.border_bottom_grayline_transparent );
			if ( darkMode )
				textView.setTextColor( Color.rgb(220,220,220) );
			else
				textView.setTextColor( Color.rgb(54,54,54) );
			textView.setTypeface(null, Typeface.BOLD);
			bulkMessagesLayout.addView( textView );
			linearLayout = new LinearLayout( this );
			linearLayout.setOrientation( LinearLayout.HORIZONTAL );
			linearLayout.setPadding( spacing, spacing, spacing, spacing );
			{
				selectRecipientsButton = new TextView( this );
					selectRecipientsButton.setText( getString( R.string.Select ) );
					selectRecipientsButton.setMinWidth( buttonW );
					selectRecipientsButton.setTextColor( ContextCompat.getColor( this, R.color.UAColor) );
					selectRecipientsButton.setPadding( spacing, spacing * 2, spacing, spacing * 2);
					selectRecipientsButton.setTextSize(18f);
					selectRecipientsButton.setBackgroundResource( outValue.resourceId );
					selectRecipientsButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							// Item order here sets the meaning of recipientSelected indexes 0, 1
							// and 2.
							String[] items = {getString(R.string.Students),getString(R.string.Parents),getString(R.string.Advisors)};
							AlertDialog.Builder builder = new AlertDialog.Builder(BulkMessaging.this);
							builder.setTitle(getString(R.string.SelectRecipients));
							builder.setMultiChoiceItems(items, recipientSelected, new RecipientSelectListener(BulkMessaging.this));
							builder.setPositiveButton(getString(R.string.Select), new RecipientSelectionListener(BulkMessaging.this));
							builder.setNegativeButton(getString(R.string.Cancel), new CancelRecipientListener(BulkMessaging.this));
							builder.show();
						}
					});
				linearLayout.addView( selectRecipientsButton );
			}
			bulkMessagesLayout.addView( linearLayout );
		}
		{
			textView = new TextView(this);
			textView.setWidth( longLabelWidth );
			textView.setText( Helpers.newBuilderWith("\n").append(getString(R.string.ClassesHeader)).toString() );
			textView.setTextSize(textSize);
			textView.setBackgroundResource( R.drawable.border_bottom_grayline_transparent );
			if ( darkMode )
				textView.setTextColor( Color.rgb(220,220,220) );
			else
				textView.setTextColor( Color.rgb(54,54,54) );
			textView.setTypeface(null, Typeface.BOLD);
			bulkMessagesLayout.addView( textView );
			linearLayout = new LinearLayout( this );
				linearLayout.setOrientation( LinearLayout.HORIZONTAL );
				linearLayout.setPadding( spacing, spacing, spacing, spacing );
				selectClassesButton = new TextView( this );
				selectClassesButton.setText( getString( R.string.Select ) );
				selectClassesButton.setMinWidth( buttonW );
				selectClassesButton.setTextColor( ContextCompat.getColor( this, R.color.UAColor) );
				selectClassesButton.setPadding( spacing, spacing * 2, spacing, spacing * 2);
				selectClassesButton.setTextSize(18f);
				selectClassesButton.setBackgroundResource( outValue.resourceId );
				selectClassesButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						// Only the first visibleClasses names are offered, so dialog position x
						// matches classSelected[x] and classNames[x].
						String[] items = new String[visibleClasses];
						for( int x = 0; x < visibleClasses; ++x )
							items[x] = classNames[x];
						AlertDialog.Builder builder = new AlertDialog.Builder(BulkMessaging.this);
						builder.setTitle(getString(R.string.SelectRecipients));
						builder.setMultiChoiceItems(items, classSelected, new ClassSelectListener(BulkMessaging.this));
						// The shown item labels go to the confirm listener together with this
						// activity.
						builder.setPositiveButton(getString(R.string.Select), new BulkMessagingSelectListener(BulkMessaging.this, items));
						builder.setNegativeButton(getString(R.string.Cancel), new DismissListener(BulkMessaging.this));
						builder.show();
					}
				});
				linearLayout.addView( selectClassesButton );
			bulkMessagesLayout.addView( linearLayout );
		}
		{
			textView = new TextView(this);
			textView.setWidth( longLabelWidth );
			textView.setText( Helpers.newBuilderWith("\n").append(getString(R.string.EmailOptions)).toString() );
			textView.setTextSize(textSize);
			textView.setBackgroundResource( R.drawable.border_bottom_grayline_transparent );
			if ( darkMode )
				textView.setTextColor( Color.rgb(220,220,220) );
			else
				textView.setTextColor( Color.rgb(54,54,54) );
			textView.setTypeface(null, Typeface.BOLD);
			bulkMessagesLayout.addView( textView );
			{
				bccRow = new LinearLayout( this );
				bccRow.setOrientation( LinearLayout.HORIZONTAL );
				bccCheckBox = new CheckBox( this );
				// Every toggle is committed right away, so the BCC choice lasts across launches.
				// The listener is attached before setChecked below, so the initial check can fire
				// it once and write back the value just read.
				bccCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						bccEnabled = isChecked;
						prefsEditor.putBoolean( "bccEnabled", isChecked );
						prefsEditor.commit();
					}
				});
				TextView bccText = new TextView( this );
				bccText.setTextSize(16f);
				if ( darkMode )
					bccText.setTextColor(Color.rgb(200,200,200));
				else
					bccText.setTextColor(Color.rgb(60,60,60));
				bccText.setText(getString(R.string.UseBCC));
				bccRow.addView(bccCheckBox);
				bccRow.addView(bccText);
				bccCheckBox.setChecked( bccEnabled );
			}
			{
				separatorRow = new LinearLayout( this );
				separatorRow.setOrientation( LinearLayout.HORIZONTAL );
				separatorRow.setPadding( spacing, spacing, spacing, spacing );
				separatorButton = new TextView( this );
				// The current separator is padded with spaces to widen the coloured button.
				// EmailSeparatorListener handles the comma-or-semicolon choice.
				separatorButton.setText( Helpers.newBuilderWith("  ").append(emailSeparator).append(" ").toString() );
				separatorButton.setTextSize(20f);
					if ( darkMode )
						separatorButton.setBackgroundColor( ContextCompat.getColor(this,R.color.ToolBarColorDark) );
					else
						separatorButton.setBackgroundColor( ContextCompat.getColor(this,R.color.ToolBarColor) );
				separatorButton.setTextColor( Color.WHITE );
				separatorButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] items = {getString(R.string.UseComma),getString(R.string.UseSemicolon)};
						AlertDialog.Builder builder = new AlertDialog.Builder(BulkMessaging.this);
						builder.setTitle(getString(R.string.SelectOption));
						builder.setItems(items, new EmailSeparatorListener(BulkMessaging.this));
						builder.show();
					}
				});
				separatorLabel = new TextView( this );
				separatorLabel.setText(getString(R.string.EmailSeparator));
				separatorLabel.setPadding( spacing, 0, 0, 0 );
				if ( darkMode )
					separatorLabel.setTextColor(Color.rgb(200,200,200));
				else
					separatorLabel.setTextColor(Color.rgb(60,60,60));
				separatorLabel.setTextSize(16f);
				separatorRow.addView( separatorButton );
				separatorRow.addView( separatorLabel );
			}
			emailOptionsRow = new LinearLayout( this );
			emailOptionsRow.setOrientation( LinearLayout.VERTICAL );
			emailOptionsRow.setPadding( spacing * 3, 0, 0, 0 );
			emailOptionsRow.addView( bccRow );
			emailOptionsRow.addView( separatorRow );
			LinearLayout emailOptionsRow2 = new LinearLayout( this );
			emailOptionsRow2.setOrientation( LinearLayout.VERTICAL );
			emailOptionsRow2.setGravity( Gravity.CENTER_VERTICAL );
			emailOptionsRow2.addView( emailOptionsRow );
			bulkMessagesLayout.addView( emailOptionsRow2 );
		}
		scrollView.addView( bulkMessagesLayout );
		smallLayout.addView( scrollView );
		mainLayout.addView( smallLayout );
		setContentView( mainLayout );
	}
	
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.menu_bulk_messages, menu );
		return true;
	}

	/**
	 * helpOverlay is created on the first Help tap and helpShown flips on each tap, so Help works
	 * as a toggle.
	 */
	public LinearLayout helpOverlay;
	public boolean helpShown = false;
	
	/**
	 * Every branch breaks to the final super call, so the menu item is always passed on after
	 * handling.
	 */
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				break;
			case R.id.Help:
				if ( !helpShown )
				{
					helpShown = true;
					// MATCH_PARENT on both axes lets the overlay cover the whole content area on
					// top of the form, because addContentView adds it beside the existing root.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					helpOverlay = new LinearLayout( this );
					helpOverlay.setOrientation(LinearLayout.VERTICAL);
					helpOverlay.setPadding(spacing*6,spacing,spacing,spacing);
					helpOverlay.setBackgroundColor( ContextCompat.getColor(this, R.color.TipScreenColor));
					helpOverlay.setOnClickListener(new BulkMessagingHideListener(this));
					// The help padding grows with screen width in the same tiers as the form: a
					// fifth or a tenth of the width on wide screens, and 10 dp otherwise. The top
					// padding is always ten times that base.
					int padding = (int) (scale * 10);
					TextView helpText = new TextView(this);
					helpText.setText(getString(R.string.BulkMessagesHelpText));
					helpText.setTextColor(Color.WHITE);
					if (screenWidthDp > 1000) {
						helpText.setTextSize(16);
						helpText.setPadding(screenWidth / 5, padding * 10, screenWidth / 5, padding);
					} else if (screenWidthDp > 720) {
						helpText.setTextSize(16);
						helpText.setPadding(screenWidth / 10, padding * 10, screenWidth / 10, padding);
					} else {
						helpText.setTextSize(14);
						helpText.setPadding(padding, padding * 10, padding, padding);
					}
					helpOverlay.addView(helpText);
					this.addContentView(helpOverlay, params);
				}
				else {
					helpOverlay.setVisibility(View.GONE);
					helpShown = false;
				}
				break;
			case R.id.SendMessage:
				// Only visible class slots count as selected; a slot at or beyond visibleClasses
				// is ignored even if set.
				noClassSelected = true;
				for ( int x = 0; x < visibleClasses; ++x )
					if ( classSelected[x] )
						noClassSelected = false;
				noRecipientSelected = true;
				for ( int x = 0; x < 3; ++x )
					if ( recipientSelected[x] )
						noRecipientSelected = false;
				if ( !noClassSelected && !noRecipientSelected )
				{
					emailCount = 0;
					emailList = "";
					if ( sendToStudents || sendToParents )
					{
						for ( int x = 0; x < visibleClasses; ++x )
						{
							if ( classSelected[x] )
							{
								// A roster is read as a leading field plus four fields per
								// student; the status sits at offset 4 + 4y. For example, 10
								// entries give (10 - 2) / 4 = 2 students, whose statuses are at
								// indexes 4 and 8.
								String[] students = Helpers.getPrefSplit("classStudentNames", Helpers.multiplyAddOffset(currentTerm, 100, currentYear * 10000, x), prefs, " , ", ",");
								int numStudents = (students.length - 2) / 4;
								for (int y = 0; y < numStudents; ++y) {
									if (students[4 + 4 * y].equals("active")) {
										// The student record key is "year", the year and roster
										// fields 1 + 4y and 2 + 4y, with field 3 + 4y passed
										// separately. The default string keeps indexes 8, 18 and
										// 24, read below, inside the array when no record is
										// stored.
										String[] student = Helpers.appendPrefSplit( Helpers.newBuilderWith("year").append(currentYear).append(students[1 + 4 * y]).append(students[2 + 4 * y]), students[3 + 4 * y], prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ", ",");
										String email;
										// Index 8 holds the student address, and indexes 18 and 24
										// hold the two parent addresses. Each address is added
										// only if validateEmail sets validEmail, which must be
										// read straight after the call.
										if ( sendToStudents ) {
											email = student[8];
											validateEmail(email);
											if ( validEmail ) {
												// Every accepted address is followed by the
												// separator, so the list always ends with one.
												// emailCount counts accepted addresses, duplicates
												// included.
												emailList += email + emailSeparator;
												++emailCount;
											}
										}
										if ( sendToParents ) {
											email = student[18];
											validateEmail(email);
											if (validEmail) {
												emailList += email + emailSeparator;
												++emailCount;
											}
											email = student[24];
											validateEmail(email);
											if (validEmail) {
												emailList += email + emailSeparator;
												++emailCount;
											}
										}
									}
								}
							}
						}
					}
					if ( sendToAdvisors ) {
						// The advisor list uses the same layout of a leading field plus four per
						// entry, with the address at offset 3. For example, 6 entries give one
						// advisor, whose address is at index 3.
						String[] advisors = prefs.getString( "advisors", " , " ).split(",");
						int numAdvisors = (advisors.length - 2) / 4;
						String email;
						for ( int x = 0; x < numAdvisors; ++x) {
							email = advisors[3 + x * 4];
							validateEmail(email);
							if ( validEmail ) {
								emailList += email + emailSeparator;
								++emailCount;
							}
						}
					}
					try
					{
						String[] emails = emailList.split(Pattern.quote(emailSeparator));
						// The teacher's own stored account name goes in the To field, and the
						// gathered list goes in BCC or CC depending on the live checkbox state.
						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL, new String[]{gmailUserName});
						if (bccCheckBox.isChecked()) {
							email.putExtra(Intent.EXTRA_BCC, emails);
							showToast(emailCount + " " + getString(R.string.EmailToBCC));
						}
						else {
							email.putExtra(Intent.EXTRA_CC, emails);
							showToast(emailCount + " " + getString(R.string.EmailToCC));
						}
						email.setType("text/plain");
						startActivity(email);
					}
					catch ( ActivityNotFoundException e )
					{
						showToast("Feature not available until email account set up on device");
					}
				}
				else
				{
					// Each missing choice gets its own alert, and both messages are joined with a
					// blank line when nothing was picked.
					if ( noClassSelected && !noRecipientSelected )
						showAlert( getString(R.string.Alert), getString(R.string.Select1Class) );
					else if ( !noClassSelected && noRecipientSelected )
						showAlert( getString( R.string.Alert ), getString( R.string.PleaseSelectRecipient ) );
					else
						showAlert( getString( R.string.Alert ), getString( R.string.Select1Class ) + "\n\n" + getString( R.string.PleaseSelectRecipient ) );
				}
				break;
		}
		return super.onOptionsItemSelected( item );
	}

	public final void showToast ( String message )
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show( );
	}

	/**
	 * Runs each time the menu is prepared and tints both action icons to match the theme, the same
	 * way the back arrow is tinted in onCreate.
	 */
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		MenuItem sendMessage = menu.findItem(R.id.SendMessage );
		MenuItem help = menu.findItem(R.id.Help);
		if ( darkMode )
		{
			sendMessage.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			help.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			sendMessage.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
			help.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		return super.onPrepareOptionsMenu( menu );
	}
	
	/**
	 * These views are created in onCreate. bccCheckBox is read again at send time, so its checked
	 * state, not bccEnabled, decides between BCC and CC.
	 */
	public LinearLayout bccRow, emailOptionsRow, separatorRow;
	public TextView separatorButton, separatorLabel, selectRecipientsButton, selectClassesButton;
	public CheckBox bccCheckBox;
	/**
	 * validEmail is the result slot of validateEmail and is overwritten on every call.
	 */
	public boolean validEmail;
	
	public void validateEmail( String email )
	{
		// validEmail is reset first, so an address that does not match always leaves it false.
		validEmail = false;
		Pattern emailPattern = Pattern.compile(
				"^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
				Pattern.CASE_INSENSITIVE );
		Matcher matcher = emailPattern.matcher(email);
		if ( matcher.matches() )
			validEmail = true;
	}	

	public void showAlert( String titleText, String messageText )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( BulkMessaging.this );
		// The Dismiss handler is empty because pressing a dialog button already closes the dialog,
		// and nothing else needs to happen.
		Helpers.buildDialog( builder, titleText, messageText, false ).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface arg0, int arg1 )
			{
			}
		} );
		AlertDialog alertDialog = builder.create();
		alertDialog.show( );
	}
	
}
