/*
 * Lets the user edit two grading schemes: five percentage bands for a points system, and five
 * standards, each with a title, an abbreviation and a percent. Both are stored in the "UserDB"
 * SharedPreferences as comma-joined strings. onCreate builds the whole view tree in code, reads
 * the stored strings into the field arrays, and fills the labels. The two tab buttons set mode and
 * call showSelectedContainer, which swaps the matching container into the scroll view. Tapping a
 * row opens an AlertDialog whose Save and Cancel buttons are handed to listener objects along with
 * this activity, the edit fields and the row index. saveValues writes the arrays back in the same
 * format they were read in.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Service;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.GradeRangeSaveListener;
import app.dialogs.GradeSymbolDismissListener;
import app.dialogs.GradeSymbolSaveListener;

public class SettingsGradeSymbols extends AppCompatActivity
{
	/**
	 * prefsMode 0 is passed to getSharedPreferences as the file mode (MODE_PRIVATE). onCreate sets
	 * textSize to 16 and padding to 5 * scale.
	 */
	public int prefsMode = 0, textSize, padding;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public float scale;
	public boolean darkMode = false;
	public String deviceType;
	/**
	 * Resolved once in onCreate; its resourceId gives the borderless ripple background used by
	 * every clickable tab and label.
	 */
	public TypedValue selectableBackground;
	
	public LinearLayout pointsContainer, standardsContainer, contentLayout;
	public TextView pointsLabel, pointsIndicator, standardsLabel, standardsIndicator;
	/**
	 * Points rows, labels and swatches are indexed 0 to 4, from the highest band down to the
	 * lowest.
	 */
	public LinearLayout[] pointRows = new LinearLayout[5];
	public TextView[] rangeLabels = new TextView[5], colorSwatches = new TextView[5];
	/**
	 * Four lower bounds are enough for five bands: band i runs from bound i up to bound i-1, band
	 * 0 is everything at or above bound 0, and band 4 is everything below bound 3.
	 */
	public String[] gradeRangeBounds = new String[4];
	/**
	 * One color per band, read from prefs and shared by both the points swatches and the standards
	 * swatches.
	 */
	public int[] gradeColors = new int[5];
	public TextView[] standardLabels = new TextView[5], standardSwatches = new TextView[5];
	/**
	 * Parallel arrays: index i of each array describes standard i.
	 */
	public String[] standardTitles = new String[5], standardAbbreviations = new String[5], standardPercents = new String[5];
	public ScrollView scrollView;
	
	/**
	 * Either "points" or "standards"; it picks which container is shown and is carried across
	 * recreation through the saved instance state.
	 */
	public String mode = "points";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		selectableBackground = new TypedValue();
		// Fills selectableBackground with the theme's borderless ripple drawable, which the
		// clickable views below use as their background.
		getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);
		prefs = getSharedPreferences("UserDB", prefsMode);
		prefsEditor = prefs.edit();

		Bundle extras = getIntent().getExtras();
		// The intent must carry scale, deviceType and darkMode. scale multiplies every size given
		// in density units below.
		scale = extras.getFloat("scale");
		deviceType = extras.getString("deviceType");
		
		darkMode = extras.getBoolean("darkMode");
		// The theme is chosen from the darkMode extra before any views are created.
		if(darkMode) setTheme(R.style.AppThemeDark);
		else setTheme(R.style.AppTheme);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		textSize = 16;
		// Only deviceType "ltablet" or "mtablet" may rotate; every other device is locked to
		// portrait.
		if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// For example, scale 2.0 gives padding 10 px, and several margins below use multiples of
		// it.
		padding = (int)(5 * scale);

		LinearLayout mainLayout = new LinearLayout(this);
		if(darkMode) mainLayout.setBackgroundColor(Color.BLACK);
		else mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		Toolbar toolbar = new Toolbar(this);
		setSupportActionBar(toolbar);
		// The back arrow is tinted with a MULTIPLY filter so it matches the toolbar title color in
		// each theme.
		Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
		if(darkMode){
			toolbar.setBackgroundColor(Color.BLACK);
			toolbar.setTitleTextColor(Color.WHITE);
			backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}
		else{
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
			toolbar.setTitleTextColor(Color.DKGRAY);
			backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(backArrow);
		getSupportActionBar().setTitle(getString(R.string.CustomizeGradeTitle));
		mainLayout.addView(toolbar);
		// On API 23 and later the light theme sets the light-status-bar flag so the status icons
		// draw dark on the pale bar. Dark mode keeps the existing flags on a black bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(!darkMode){
				int flags = getWindow().getDecorView().getSystemUiVisibility();
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				getWindow().getDecorView().setSystemUiVisibility(flags);
				getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
			}
			else{
				int flags = getWindow().getDecorView().getSystemUiVisibility();
				getWindow().getDecorView().setSystemUiVisibility(flags);
				getWindow().setStatusBarColor(Color.BLACK);
			}
		}
		else if(darkMode) getWindow().setStatusBarColor(Color.BLACK);
		else getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
		
		// A 4 * scale pixel bar under each tab label: it takes the accent color when its tab is
		// selected and is transparent otherwise.
		int indicatorHeight = (int)(4 * scale);
		LinearLayout btnLayout = new LinearLayout(this);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setElevation(10);
		
		LinearLayout pointsButton = new LinearLayout(this);
		pointsButton.setOrientation(LinearLayout.VERTICAL);
		pointsButton.setClickable(true);
		pointsButton.setBackgroundResource(selectableBackground.resourceId);
		// Recolors both tabs, then sets mode and swaps the container. The same color pairs are
		// repeated in onCreate and in onRestoreInstanceState, so a color change must be made in
		// all three places.
		pointsButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{
				if(darkMode){
					pointsLabel.setTextColor(ContextCompat.getColor(SettingsGradeSymbols.this,	R.color.ToolBarColorDark));
					pointsIndicator.setBackgroundColor(ContextCompat.getColor(SettingsGradeSymbols.this, R.color.ToolBarColorDark));
					standardsLabel.setTextColor(Color.rgb(230, 230, 230));
					standardsIndicator.setBackgroundColor(Color.TRANSPARENT);
				}
				else{
					pointsLabel.setTextColor(ContextCompat.getColor(SettingsGradeSymbols.this,	R.color.ToolBarColor));
					pointsIndicator.setBackgroundColor(ContextCompat.getColor(SettingsGradeSymbols.this, R.color.ToolBarColor));
					standardsLabel.setTextColor(Color.rgb(30, 30, 30));
					standardsIndicator.setBackgroundColor(Color.TRANSPARENT);
				}

				mode = "points";
				showSelectedContainer();
			}
		});
		pointsLabel = new TextView(this);
		pointsLabel.setText(getString(R.string.PointsSystem));
		pointsLabel.setTextSize(18);
		pointsLabel.setPadding(padding*4, 0, padding*4, 0);
		pointsIndicator = new TextView(this);
		pointsIndicator.setHeight(indicatorHeight);
		pointsButton.addView(pointsLabel);
		pointsButton.addView(pointsIndicator);
		
		LinearLayout standardsButton = new LinearLayout(this);
		standardsButton.setOrientation(LinearLayout.VERTICAL);
		standardsButton.setClickable(true);
		standardsButton.setBackgroundResource(selectableBackground.resourceId);
		standardsButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{
				if(darkMode){
					pointsLabel.setTextColor(Color.rgb(230, 230, 230));
					pointsIndicator.setBackgroundColor(Color.TRANSPARENT);
					standardsLabel.setTextColor(ContextCompat.getColor(SettingsGradeSymbols.this,	R.color.ToolBarColorDark));
					standardsIndicator.setBackgroundColor(ContextCompat.getColor(SettingsGradeSymbols.this, R.color.ToolBarColorDark));
				}
				else{
					pointsLabel.setTextColor(Color.rgb(30, 30, 30));
					pointsIndicator.setBackgroundColor(Color.TRANSPARENT);
					standardsLabel.setTextColor(ContextCompat.getColor(SettingsGradeSymbols.this,	R.color.ToolBarColor));
					standardsIndicator.setBackgroundColor(ContextCompat.getColor(SettingsGradeSymbols.this, R.color.ToolBarColor));
				}
				
				mode = "standards";
				showSelectedContainer();
			}
		});
		standardsLabel = new TextView(this);
		standardsLabel.setText(getString(R.string.Standards));
		standardsLabel.setTextSize(18);
		standardsLabel.setPadding(padding*4, 0, padding*4, 0);
		standardsIndicator = new TextView(this);
		standardsIndicator.setHeight(indicatorHeight);
		standardsButton.addView(standardsLabel);
		standardsButton.addView(standardsIndicator);
		
		btnLayout.addView(pointsButton);
		btnLayout.addView(standardsButton);
		
		// Starts with the points tab highlighted, which matches mode's default of "points".
		if(darkMode){
			pointsLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
			pointsIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
			standardsLabel.setTextColor(Color.rgb(230, 230, 230));
			standardsIndicator.setBackgroundColor(Color.TRANSPARENT);
		}
		else{
			pointsLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
			pointsIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
			standardsLabel.setTextColor(Color.rgb(30, 30, 30));
			standardsIndicator.setBackgroundColor(Color.TRANSPARENT);
		}
		
		scrollView = new ScrollView(this);
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The extra top padding (4x) separates the content from the tab bar.
		contentLayout.setPadding(padding, padding * 4, padding, padding);
		scrollView.addView(contentLayout);
		
		pointsContainer = new LinearLayout(this);
		pointsContainer.setOrientation(LinearLayout.VERTICAL);
		pointsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Adding 0.5f rounds to the nearest pixel: scale 1.5 gives 150 * 1.5 + 0.5 = 225.5, so
		// 225, and a swatch of 30 * 1.5 + 0.5 = 45.5, so 45.
		int rangeLabelWidth = (int)(150 * scale + 0.5f);
		int swatchSize = (int)(30 * scale + 0.5f);

		TextView[] spaceLabel = new TextView[5];
		for(int i = 0; i < 5; i++){
			colorSwatches[i] = new TextView(this);
			colorSwatches[i].setText(" ");
			colorSwatches[i].setWidth(swatchSize);
			colorSwatches[i].setHeight(swatchSize);
			
			rangeLabels[i] = new TextView(this);
			rangeLabels[i].setWidth(rangeLabelWidth);
			// Tag 100 + i lets the single shared click listener recover the row: tag 103 means
			// band 3.
			rangeLabels[i].setTag(100 + i);
			rangeLabels[i].setTextSize(textSize);
			rangeLabels[i].setClickable(true);
			rangeLabels[i].setPadding(padding*2, padding, padding*2, padding);
			rangeLabels[i].setBackgroundResource(selectableBackground.resourceId);
			// All five range labels share pointRangeClickListener, which tells them apart only by
			// tag.
			rangeLabels[i].setOnClickListener(pointRangeClickListener);
			if(darkMode) rangeLabels[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
			else rangeLabels[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
			
			spaceLabel[i] = new TextView(this);
			spaceLabel[i].setText("     ");
			
			pointRows[i] = new LinearLayout(this);
			pointRows[i].setOrientation(LinearLayout.HORIZONTAL);
			pointRows[i].setGravity(Gravity.CENTER);
			pointRows[i].setPadding(padding, padding*2, padding, padding*2);
			pointRows[i].addView(colorSwatches[i]);
			pointRows[i].addView(spaceLabel[i]);
			pointRows[i].addView(rangeLabels[i]);
			pointsContainer.addView(pointRows[i]);
		}
		
		standardsContainer = new LinearLayout(this);
		standardsContainer.setOrientation(LinearLayout.VERTICAL);
		standardsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout[] standardRows = new LinearLayout[5];
		TextView[] spaceLabels = new TextView[5];
		for(int i = 0; i < 5; i++){
			standardLabels[i] = new TextView(this);
			standardLabels[i].setWidth(rangeLabelWidth);
			// Standards use tags starting at 300, so standardClickListener subtracts 300 to get
			// the row index.
			standardLabels[i].setTag(300 + i);
			standardLabels[i].setTextSize(textSize);
			standardLabels[i].setGravity(Gravity.CENTER);
			// Multi-line is required because each standard label shows a title, an abbreviation
			// and a percent on separate lines.
			standardLabels[i].setSingleLine(false);
			standardLabels[i].setClickable(true);
			standardLabels[i].setBackgroundResource(selectableBackground.resourceId);
			standardLabels[i].setOnClickListener(standardClickListener);
			if(darkMode) standardLabels[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
			else standardLabels[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
			
			spaceLabels[i] = new TextView(this);
			spaceLabels[i].setText("     ");
			
			standardSwatches[i] = new TextView(this);
			standardSwatches[i].setText(" ");
			standardSwatches[i].setWidth(swatchSize);
			standardSwatches[i].setHeight(swatchSize);

			standardRows[i] = new LinearLayout(this);
			standardRows[i].setOrientation(LinearLayout.HORIZONTAL);
			standardRows[i].setGravity(Gravity.CENTER);
			standardRows[i].setPadding(padding, padding*2, padding, padding*2);
			standardRows[i].addView(standardSwatches[i]);
			standardRows[i].addView(spaceLabels[i]);
			standardRows[i].addView(standardLabels[i]);
			standardsContainer.addView(standardRows[i]);
		}

		// The stored string has a leading " ," and a trailing ", " placeholder, so the real values
		// sit at split indices 1 to 4. The default " ,85,75,60,50, " splits into " ", 85, 75, 60,
		// 50, " ", which gives bounds 85, 75, 60, 50. The trailing " " is not empty, so split
		// keeps it.
		String[] rangeVals = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");
		for(int i = 0; i < 4; i++)
			gradeRangeBounds[i] = rangeVals[i + 1];
		//Default values for grade scale colors
		String defGradeColors = " ," + ContextCompat.getColor(this, R.color.GradeScaleColor1) + ","
									 + ContextCompat.getColor(this, R.color.GradeScaleColor2) + ","
								  	 + ContextCompat.getColor(this, R.color.GradeScaleColor3) + ","
									 + ContextCompat.getColor(this, R.color.GradeScaleColor4) + ","
									 + ContextCompat.getColor(this, R.color.GradeScaleColor5) + ", ";
		
		// Colors use the same placeholder layout with five values at indices 1 to 5. Each value is
		// an int color written as a signed decimal number, which parseInt reads back directly.
		String[] colorVals = prefs.getString("gradeRangeColors", defGradeColors).split(",");
		for(int i = 0; i < 5; i++)
			gradeColors[i] = Integer.parseInt(colorVals[i + 1]);
		
		// Swatch backgrounds are set from the loaded colors before the labels are filled.
		for(int i = 0; i < 5; i++)
			colorSwatches[i].setBackgroundColor(gradeColors[i]);

		// Range labels are filled once here from the loaded bounds; after that, updateRangeLabels
		// redraws them from whatever gradeRangeBounds holds.
		updateRangeLabels();
		
		// Fifteen values follow the leading placeholder as title, abbreviation, percent triples:
		// standard i reads indices 3i+1 to 3i+3, so standard 4 reads 13, 14 and 15.
		String[] standardVals = prefs.getString("standardValues", getString(R.string.StandardsString)).split(",");
		for(int i = 0; i < 5; i++) {
			standardTitles[i] = standardVals[i * 3 + 1];
			standardAbbreviations[i] = standardVals[i * 3 + 2];
			standardPercents[i] = standardVals[i * 3 + 3];
		}
		
		// Standard i reuses the color of band i, so both lists show the same five colors in the
		// same order.
		for(int i = 0; i < 5; i++)
			standardSwatches[i].setBackgroundColor(gradeColors[i]);
		
		updateStandardLabels();
		
		mainLayout.addView(btnLayout);
		mainLayout.addView(scrollView);
		// Shows the container for the default mode before the layout is attached; a restored mode
		// is applied later, in onRestoreInstanceState.
		showSelectedContainer();
		setContentView(mainLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_settings_grades, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The toolbar's up arrow closes the screen; the item is still passed to the superclass.
		if (id == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// This runs after onCreate, so all the views already exist. The restored mode is
		// re-highlighted here and its container swapped in, replacing the default points view.
		if(state != null){
			mode = state.getString("mode");
			if(mode.equals("points")){
				if(darkMode){
					pointsLabel.setTextColor(ContextCompat.getColor(SettingsGradeSymbols.this,	R.color.ToolBarColorDark));
					pointsIndicator.setBackgroundColor(ContextCompat.getColor(SettingsGradeSymbols.this, R.color.ToolBarColorDark));
					standardsLabel.setTextColor(Color.rgb(230, 230, 230));
					standardsIndicator.setBackgroundColor(Color.TRANSPARENT);
				}
				else{
					pointsLabel.setTextColor(ContextCompat.getColor(SettingsGradeSymbols.this,	R.color.ToolBarColor));
					pointsIndicator.setBackgroundColor(ContextCompat.getColor(SettingsGradeSymbols.this, R.color.ToolBarColor));
					standardsLabel.setTextColor(Color.rgb(30, 30, 30));
					standardsIndicator.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			else if(mode.equals("standards")){
				if(darkMode){
					pointsLabel.setTextColor(Color.rgb(230, 230, 230));
					pointsIndicator.setBackgroundColor(Color.TRANSPARENT);
					standardsLabel.setTextColor(ContextCompat.getColor(SettingsGradeSymbols.this,	R.color.ToolBarColorDark));
					standardsIndicator.setBackgroundColor(ContextCompat.getColor(SettingsGradeSymbols.this, R.color.ToolBarColorDark));
				}
				else{
					pointsLabel.setTextColor(Color.rgb(30, 30, 30));
					pointsIndicator.setBackgroundColor(Color.TRANSPARENT);
					standardsLabel.setTextColor(ContextCompat.getColor(SettingsGradeSymbols.this,	R.color.ToolBarColor));
					standardsIndicator.setBackgroundColor(ContextCompat.getColor(SettingsGradeSymbols.this, R.color.ToolBarColor));
				}
			}
			showSelectedContainer();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		// Saving mode keeps the selected tab when the activity is recreated, for example on a
		// tablet rotation.
		state.putString("mode", mode);
	}
	
	public View.OnClickListener pointRangeClickListener = new View.OnClickListener(){
		public void onClick(View view)
		{
			// Maps tags 100 to 104 back to bands 0 to 4.
			int index = (int)view.getTag() - 100;
			// Band 4 has no bound of its own; it is simply everything below bound 3, so there is
			// nothing to edit.
			if(index == 4){ //Not customizable
				String toastString = getString(R.string.ValueNotCustomizable);
				showToast(SettingsGradeSymbols.this, toastString);
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsGradeSymbols.this);
				builder.setTitle(getString(R.string.EnterLowerPercentRange));
				LinearLayout layout = new LinearLayout(SettingsGradeSymbols.this);
				layout.setPadding(2*padding, padding, 2*padding, padding);

				// The field width scales with the device, for example 80 px at scale 1.0 or 160 px
				// at scale 2.0.
				int editTextWidth = (int) (80 * scale);
				final EditText editText = new EditText(SettingsGradeSymbols.this);
				editText.setSingleLine(true);
				editText.setText("" + gradeRangeBounds[index]);
				editText.setWidth(editTextWidth);
				editText.setLines(1);
				// TYPE_CLASS_NUMBER limits the keyboard to digits, since the value is a percentage
				// bound.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				layout.addView(editText);
				
				builder.setView(layout);
				// Saving is delegated to GradeRangeSaveListener, which receives this activity, the
				// field and the band index; Cancel goes to GradeSymbolDismissListener with the
				// same field.
				builder.setPositiveButton(getString(R.string.Save), new GradeRangeSaveListener(SettingsGradeSymbols.this, editText, index));
				builder.setNegativeButton(getString(R.string.Cancel), new GradeSymbolDismissListener(SettingsGradeSymbols.this, editText));
				// Whatever way the dialog closes, the soft keyboard is hidden using the window
				// token of the activity's decor view.
				builder.setOnDismissListener(dialogInterface -> ((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));
				builder.show();
				// Focus goes to the field only after show(), because the dialog's view hierarchy
				// must exist before focus can be requested in it.
				editText.requestFocus();
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
				// SHOW_FORCED opens the keyboard straight away; the dismiss listener above closes
				// it again.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
	};
	
	public View.OnClickListener standardClickListener = new View.OnClickListener(){
		public void onClick(View view)
		{
			// Maps tags 300 to 304 to standards 0 to 4; the dialog title shows the 1-based number,
			// so tag 302 appears as 3.
			int index = (int)view.getTag() - 300;
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsGradeSymbols.this);
			builder.setTitle(getString(R.string.CustomizeStandard) + " " + (index + 1));
			LinearLayout layout = new LinearLayout(SettingsGradeSymbols.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(2*padding, padding, 2*padding, padding);
			
			//Label EditText
			int editTextWidth = 100;
			// The field widths are a fixed 100 px each and are not multiplied by scale.
			final EditText labelEditText = new EditText(SettingsGradeSymbols.this);
			labelEditText.setSingleLine(true);
			labelEditText.setText(standardTitles[index]);
			labelEditText.setHint("Title");
			labelEditText.setWidth(editTextWidth);
			labelEditText.setLines(1);
			// CAP_WORDS capitalizes each word of the title on the keyboard.
			labelEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			
			//Abbreviation EditText
			editTextWidth = 100;
			final EditText abbrevEditText = new EditText(SettingsGradeSymbols.this);
			abbrevEditText.setSingleLine(true);
			abbrevEditText.setText(standardAbbreviations[index]);
			abbrevEditText.setHint(getString(R.string.Abbreviation));
			abbrevEditText.setWidth(editTextWidth);
			abbrevEditText.setLines(1);
			abbrevEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			
			//Percent equivalent EditText
			editTextWidth = 100;
			final EditText percentEditText = new EditText(SettingsGradeSymbols.this);
			percentEditText.setSingleLine(true);
			percentEditText.setText(standardPercents[index]);
			percentEditText.setHint(getString(R.string.PercentValue));
			percentEditText.setWidth(editTextWidth);
			percentEditText.setLines(1);
			// The percent field accepts digits only.
			percentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			layout.addView(labelEditText);
			layout.addView(abbrevEditText);
			layout.addView(percentEditText);
			
			builder.setView(layout);
			// GradeSymbolSaveListener receives all three fields and the index; Cancel passes only
			// the title field to GradeSymbolDismissListener.
			builder.setPositiveButton(getString(R.string.Save), new GradeSymbolSaveListener(SettingsGradeSymbols.this, labelEditText, index, abbrevEditText, percentEditText));
			builder.setNegativeButton(getString(R.string.Cancel), new GradeSymbolDismissListener(SettingsGradeSymbols.this, labelEditText));
			builder.setOnDismissListener(dialogInterface -> ((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));
			builder.show();
			// The title field gets focus first, so typing starts there once the forced keyboard
			// appears.
			labelEditText.requestFocus();
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	};
	
	public void showSelectedContainer()
	{
		// Clearing first keeps exactly one container attached. Adding a container that still has a
		// parent would throw an IllegalStateException.
		contentLayout.removeAllViews();
		//Current mode will need to be saved and restored on rotation
		if(mode.equals("points"))
			contentLayout.addView(pointsContainer);
		else if(mode.equals("standards"))
			contentLayout.addView(standardsContainer);
	}
	public void updateRangeLabels()
	{
		// With bounds 85, 75, 60, 50 the labels read ">= 85%", "75% - 85%", "60% - 75%", "50% -
		// 60%" and "<50%".
		rangeLabels[0].setText(">= " + gradeRangeBounds[0] + "%");
		rangeLabels[1].setText(gradeRangeBounds[1] + "% - " + gradeRangeBounds[0] + "%");
		rangeLabels[2].setText(gradeRangeBounds[2] + "% - " + gradeRangeBounds[1] + "%");
		rangeLabels[3].setText(gradeRangeBounds[3] + "% - " + gradeRangeBounds[2] + "%");
		rangeLabels[4].setText("<" + gradeRangeBounds[3] + "%");
	}
	public void updateStandardLabels()
	{
		for(int i = 0; i < 5; i++){
			// An empty title marks the standard as unused. The newlines keep the same three-line
			// shape as a filled label, so the row height does not change.
			if(standardTitles[i].equals(""))
				standardLabels[i].setText("\n" + getString(R.string.NotUsed) + "\n");
			else
				standardLabels[i].setText(standardTitles[i] + "\n" + "(" + standardAbbreviations[i] + ")" + "\n" + standardPercents[i] + "%");
		}
	}
	/**
	 * Rebuilds the same placeholder format that onCreate parses. For points, bounds 85, 75, 60, 50
	 * become " ,85,75,60,50, ". Colors are never written here. A type other than "points" or
	 * "standards" only commits the editor. commit writes synchronously.
	 */
	public void saveValues(String type)
	{
		if(type.equals("points")){
			String gradeRangeValues = " ,";
			for(int i = 0; i < 4; i++) gradeRangeValues += gradeRangeBounds[i] + ",";
			gradeRangeValues = gradeRangeValues + " ";
			prefsEditor.putString("gradeRangeValues", gradeRangeValues);
		}
		if(type.equals("standards")){
			// Writes five triples, fifteen fields in all, between the leading " ," and the
			// trailing " ", matching the indices 3i+1 to 3i+3 read in onCreate.
			String standardValues = " ,";
			for(int i = 0; i < 5; i++)
				standardValues += standardTitles[i] + "," + standardAbbreviations[i] + "," + standardPercents[i] + ",";
			standardValues = standardValues + " ";
			
			prefsEditor.putString("standardValues", standardValues);
		}
		prefsEditor.commit();
	}
	
	/**
	 * Static helper that shows a long toast tied to the given activity.
	 */
	public static void showToast(SettingsGradeSymbols activity, String string)
	{
		Toast.makeText(activity, string, Toast.LENGTH_LONG).show();
	}
}
