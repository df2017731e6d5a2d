package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.dialogs.ResetClassConfirmListener;
import app.dialogs.ResetClassCancelListener;
import app.dialogs.RemoveAllStudentsConfirmListener;
import app.dialogs.ManageListDismissListener;
import app.dialogs.ManageStudentListSaveListener;
import app.dialogs.ManageStudentListKeyboardHideListener;
import app.dialogs.ExportToRubricScorerListener;
import app.dialogs.ShareStudentListListener;
import app.dialogs.SendToNotesListener;
import app.dialogs.OpenOtherAppsListener;
import app.dialogs.CancelExportListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import h.a.a.c_2;

public class ManageStudentList extends AppCompatActivity
		implements c_2{

	//Int variables
	public int current_year,currentClass,paddingUnit,firstStudentRow,currentPosition;
	public int maxStudents=2000,selectedIndex=0,studentCount,studentCount2,screenWidth2,classId;

	//Float variables
	public float density;

	//String variables
	public String assessmentData,attendanceData,attendanceComment,assignmentComment,classStudentNames;

	//Boolean variables
	public boolean darkMode=false;

	//String array variables
	public String[] studentIds=new String[maxStudents];
	public String[] studentLastNames=new String[maxStudents];
	public String[] studentEmails=new String[maxStudents];
	public String[] classLastNames=new String[200];
	public String[] classFirstNames=new String[200];
	public String[] classMiddleNames=new String[200];
	public String[] classExtras=new String[200];
	public String[] periodNames;
	public String[] classroomIds;

	//TextView array variables
	public TextView[] studentTvs=new TextView[200];

	//Shared preferences variables
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;


	//Handle on click listener operations for options menu for class
	public void classMorePopup(View v) {
		//Show the class options popup menu
		PopupMenu popup = new PopupMenu(this, v);

				//Menu options depend on whether class is linked to Classroom
				String[] menuItems;
				//Class is unlinked
				if (classroomIds[currentClass].equals(""))
				{
					// Menu item ids are the indices into this array, so the click handler below
					// depends on this order: 0 edit, 1 export, 2 remove all, 3 reset, 4 unlink.
					menuItems=new String[]{getString(R.string.EditClassNames), getString(R.string.ExportClassLists), getString(R.string.RemoveAllStudents), getString(R.string.ResetClass)};
				}
				//Class is linked
				else
				{
					// The unlink option is added only for linked classes, so item id 4 can only be
					// clicked when classroomIds[currentClass] is not empty.
					menuItems=new String[]{getString(R.string.EditClassNames), getString(R.string.ExportClassLists), getString(R.string.RemoveAllStudents), getString(R.string.ResetClass), getString(R.string.UnlinkFromClassroom)};
				}

				for (int i=0;i<menuItems.length;i++){
					popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);

				}


				//Make text color for the delete option in menu red
				MenuItem menuItemRemoveAll= popup.getMenu().getItem(2);
				SpannableString spanRemoveAll = new SpannableString(menuItems[2]);
				spanRemoveAll.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.UAColor)), 0, spanRemoveAll.length(), 0);
				menuItemRemoveAll.setTitle(spanRemoveAll);

				//Make text color for the reset option in menu red
				MenuItem menuItemReset= popup.getMenu().getItem(3);
				SpannableString spanReset = new SpannableString(menuItems[3]);
				spanReset.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.UAColor)), 0, spanReset.length(), 0);
				menuItemReset.setTitle(spanReset);

				//Make text color for the unlink option in menu red if class is linked
				if (!classroomIds[currentClass].equals(""))
				{
					MenuItem menuItemUnlink= popup.getMenu().getItem(4);
					SpannableString spanUnlink = new SpannableString(menuItems[4]);
					spanUnlink.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.UAColor)), 0, spanUnlink.length(), 0);
					menuItemUnlink.setTitle(spanUnlink);
				}


				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(final MenuItem item) {

						//Edit class name
						if (item.getItemId()==0)
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(ManageStudentList.this);
							alert.setTitle(getString(R.string.EditClassNames));

							LinearLayout lp = new LinearLayout(ManageStudentList.this);
							lp.setOrientation(LinearLayout.VERTICAL);
							lp.setPadding(paddingUnit*2,paddingUnit,paddingUnit*2,paddingUnit);

							// Fixed width in dp converted to pixels, for example 180 dp at density
							// 2.0 gives 360 px.
							int period_edit_text_width= (int) (180 * density);
							final EditText period_input = new EditText(ManageStudentList.this);
							period_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
							period_input.setWidth(period_edit_text_width);
							// Period names are shown with each "*!" turned back into a comma.
							period_input.setText(periodNames[currentClass].replace("*!",","));
							period_input.setHint(getString(R.string.Period) + " " + String.valueOf(currentClass + 1));
							period_input.setSelection(period_input.getText().length());
							lp.addView(period_input);

							alert.setView(lp);
							alert.setPositiveButton(getString(R.string.Save), new ManageStudentListSaveListener(ManageStudentList.this, period_input));
							alert.setNegativeButton(getString(R.string.Cancel), new ManageStudentListKeyboardHideListener(ManageStudentList.this, period_input));
							alert.create().show();
						}

						//Export student list
						if (item.getItemId()==1) {
							//Get apps to display on bottom sheet if installed
							boolean rubricScorerInstalled;
							try {
								// getApplicationInfo throws NameNotFoundException when the package
								// is not installed, so each app option is shown only for installed
								// apps.
								getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
								rubricScorerInstalled=true;
							} catch (PackageManager.NameNotFoundException e) {
								rubricScorerInstalled=false;
							}

							boolean randomStudentInstalled;
							try {
								getPackageManager().getApplicationInfo("com.apps.ips.randomstudent3", 0);
								randomStudentInstalled=true;
							} catch (PackageManager.NameNotFoundException e) {
								randomStudentInstalled=false;
							}

							boolean teacherNotesInstalled;
							try {
								getPackageManager().getApplicationInfo("com.apps.ips.teachernotes3", 0);
								teacherNotesInstalled=true;
							} catch (PackageManager.NameNotFoundException e) {
								teacherNotesInstalled=false;
							}

							//Create bottom sheet
							View bottomSheetView =getLayoutInflater().inflate(R.layout.bottom_sheet, null);
							LinearLayout backgroundColor=(LinearLayout) bottomSheetView.findViewById(R.id.llBottom);
							if (darkMode)
							{
								backgroundColor.setBackgroundColor(Color.rgb(50,50,50));
							}
							BottomSheetDialog dialog=new BottomSheetDialog(ManageStudentList.this);
							dialog.setContentView(bottomSheetView);
							dialog.setCanceledOnTouchOutside(true);
							dialog.setCancelable(true);

							//Set header text
							TextView tvHeader=(TextView) bottomSheetView.findViewById(R.id.tvHeader);
							tvHeader.setText(getString(R.string.ExportStudentList));
							tvHeader.setTextColor(Color.rgb(130,130,130));

							//Set description text
							TextView tvDescription=(TextView) bottomSheetView.findViewById(R.id.tvDescription);
							tvDescription.setVisibility(View.VISIBLE);
							tvDescription.setText(getString(R.string.ClassListExportMessage));
							tvDescription.setTextColor(Color.rgb(130,130,130));

							//Check if Rubric Scorer installed
							if (rubricScorerInstalled)
							{
								LinearLayout llRubricScorer=(LinearLayout) bottomSheetView.findViewById(R.id.ll1);
								llRubricScorer.setVisibility(View.VISIBLE);
								TextView tvRubricScorer=(TextView) bottomSheetView.findViewById(R.id.tvOption1);
								tvRubricScorer.setText(getString(R.string.ExportToRubricScorer));
								if (darkMode)
								{
									tvRubricScorer.setTextColor(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark));
								}

								//Click listener for Rubric Scorer
								tvRubricScorer.setOnClickListener(new ExportToRubricScorerListener(ManageStudentList.this,dialog));
							}

							//Check if Random Student installed
							if (randomStudentInstalled)
							{
								LinearLayout llRandomStudent=(LinearLayout) bottomSheetView.findViewById(R.id.ll2);
								llRandomStudent.setVisibility(View.VISIBLE);
								TextView tvRandomStudent=(TextView) bottomSheetView.findViewById(R.id.tvOption2);
								tvRandomStudent.setText(getString(R.string.ExportToRandomStudent));
								if (darkMode)
								{
									tvRandomStudent.setTextColor(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark));
								}

								//Click listener for Random Student
								tvRandomStudent.setOnClickListener(new ShareStudentListListener(ManageStudentList.this,dialog));
							}

							//Check if Teacher Notes installed
							if (teacherNotesInstalled)
							{
								LinearLayout llTeacherNotes=(LinearLayout) bottomSheetView.findViewById(R.id.ll3);
								llTeacherNotes.setVisibility(View.VISIBLE);
								TextView tvTeacherNotes=(TextView) bottomSheetView.findViewById(R.id.tvOption3);
								tvTeacherNotes.setText(getString(R.string.ExportToTeacherNotes));
								if (darkMode)
								{
									tvTeacherNotes.setTextColor(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark));
								}

								//Click listener for Teacher Notes
								tvTeacherNotes.setOnClickListener(new SendToNotesListener(ManageStudentList.this,dialog));
							}

							//Show other apps
                            LinearLayout llOtherApps=(LinearLayout) bottomSheetView.findViewById(R.id.ll4);
                            llOtherApps.setVisibility(View.VISIBLE);
                            TextView tvOtherApps=(TextView) bottomSheetView.findViewById(R.id.tvOption4);
                            if (darkMode)
                            {
                                tvOtherApps.setTextColor(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark));
                            }
                            tvOtherApps.setText(getString(R.string.MenuOtherApps));

                            //Click listener for Other Apps
                            tvOtherApps.setOnClickListener(new OpenOtherAppsListener(ManageStudentList.this,dialog));

							//Set cancel button
							TextView tvOption=(TextView) bottomSheetView.findViewById(R.id.tvCancel);
							tvOption.setText(getString(R.string.Cancel));
							tvOption.setVisibility(View.VISIBLE);
							tvOption.setTypeface(null,Typeface.BOLD);

							//Click listener for Cancel
							tvOption.setOnClickListener(new CancelExportListener(ManageStudentList.this,dialog));
							dialog.show();

							//On large screens, reset width to fixed 500 dp
							if (screenWidth2>500)
							{
								int dialogWidth = (int) (500 * density);
								dialog.getWindow().setLayout(dialogWidth,ViewGroup.LayoutParams.MATCH_PARENT);
							}
						}

						//Remove all students
						if (item.getItemId()==2){
							//Confirm the deletion command for all students
							AlertDialog.Builder removeAlert = new AlertDialog.Builder(ManageStudentList.this);
							removeAlert.setCancelable(false);

							//Set up the alert properties
							removeAlert.setTitle(getString(R.string.DeleteClassStudentsHeader) + " " + periodNames[currentClass].replace("*!",","));
							removeAlert.setMessage(getString(R.string.AllStudentsDeleteMessage));

							//Remove all students
							removeAlert.setPositiveButton(getString(R.string.RemoveAllStudents), new RemoveAllStudentsConfirmListener(ManageStudentList.this));

							//Cancel the delete
							removeAlert.setNegativeButton(getString(R.string.Cancel), new ManageListDismissListener(ManageStudentList.this));

							//Display alert
							removeAlert.create().show();
						}

						//Reset class
						if (item.getItemId()==3){
							//Confirm the reset for all students
							AlertDialog.Builder removeAlert = new AlertDialog.Builder(ManageStudentList.this);
							removeAlert.setCancelable(false);

							//Set up the alert properties
							removeAlert.setTitle(getString(R.string.ResetClass));
							removeAlert.setMessage(getString(R.string.ResetClassMessage));

							//Reset the class
							removeAlert.setPositiveButton(getString(R.string.ResetTitle), new ResetClassConfirmListener(ManageStudentList.this));

							//Cancel the reset
							removeAlert.setNegativeButton(getString(R.string.Cancel), new ResetClassCancelListener(ManageStudentList.this));

							//Display alert
							removeAlert.create().show();
						}

						//Unlink class
						if (item.getItemId()==4){
							//Clear the class ID for the class
							classroomIds[currentClass]="";

							//Save the class IDs
							saveClassroomIds();

							//Notify user
							showAlertDialog(getString(R.string.Alert),getString(R.string.UnlinkClassMessage));
						}

						// Returning true marks the click as handled for every item id.
						return true;
					}
				});

				popup.show();


	}


	//Add student to class
	public void addStudent(String studentId,String studentLastName,String studentEmail,String studentFirstName,String namePrefix,String nameSuffix,String nameAlt){
		// A student matches an existing profile only when id and last name agree ignoring case and
		// the email stored in that profile equals the given email exactly.
		boolean studentExists=false;
		String currentStudentId="";
		String currentStudentLastName="";
		String currentStudentEmail="";


		//Look for student match
		for (int i=0;i<studentCount;i++)
		{
			// Once a match is found, later entries are not checked, so the first matching profile
			// wins.
			if (studentExists==false)
			{
				if (studentId.toLowerCase().equals(studentIds[i].toLowerCase()) && studentLastName.toLowerCase().equals(studentLastNames[i].toLowerCase()))
				{
					//Get email
					String[] pref_Student_Info1 = prefs.getString("year" + current_year + studentId + studentLastName + studentEmails[i], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").split(",");
					// Field 8 of the profile string holds the email; the string written below
					// places studentEmail in both field 3 and field 8.
					String profileEmail=pref_Student_Info1[8];

					//Match on email
					if (profileEmail.equals(studentEmail))
					{
						studentExists=true;
						currentStudentId=studentIds[i];
						currentStudentLastName=studentLastNames[i];
						currentStudentEmail=studentEmails[i];
					}
				}
			}
		}

		//If student is not already part of list, add it to profiles
		if (studentExists==false)
		{
			// Profile key is "year", the year, id, last name and email run together, for example
			// year 2 with id "7", last name "Lee" and email "a@b" gives "year27Leea@b". The value
			// is a comma separated record whose fields 1 to 3 are id, last name and email.
			prefsEditor.putString("year" + current_year + studentId + studentLastName + studentEmail," ," + studentId + "," + studentLastName + "," + studentEmail + ",,0,M,," + studentEmail + ",,,,,,," + studentFirstName + ",,," + namePrefix + ",0,Email," + nameSuffix + ",,," + nameAlt + ",0,Email,,, ");

			//Save student to the array lists
			studentIds[studentCount]=studentId;
			studentLastNames[studentCount]=studentLastName;
			studentEmails[studentCount]=studentEmail;

			//Increment student count
			studentCount++;
		}

		else
		{
			// On a match, the stored id, last name and email replace the given ones, so the class
			// entry and its keys below use the exact case already saved for that profile.
			studentId=currentStudentId;
			studentLastName=currentStudentLastName;
			studentEmail=currentStudentEmail;
		}

		//Check if student name combo is already used for class
		if (!classStudentNames.contains(studentId + "," + studentLastName + "," + studentEmail + ",") && studentCount2<199) {
			//Add student to class
			StringBuilder sb = new StringBuilder();
			sb.append(classStudentNames).append(studentId).append(",").append(studentLastName);
			// Each student is appended as active; the status follows the email in the same group.
			classStudentNames=sb.append(",").append(studentEmail).append(",active,").toString();

			//Store student details for the class
			classLastNames[studentCount2]=studentId;
			classFirstNames[studentCount2]=studentLastName;
			classMiddleNames[studentCount2]=studentEmail;
			classExtras[studentCount2]="active";

			//Increment student count
			studentCount2++;

			//Initialize student attendance, assessments and comments
			String studentKey = studentId + studentLastName + studentEmail;
			// Attendance, assessments and both comment fields start from the current template
			// values held in the fields, and are written only when the student is newly added to
			// this class.
			prefsEditor.putString("attendance" + classId + studentKey, attendanceData);
			prefsEditor.putString("as" + classId + studentKey, assessmentData);
			prefsEditor.putString("attendanceCom" + classId + studentKey, attendanceComment);
			prefsEditor.putString("assignmentCom" + classId + studentKey, assignmentComment);
		}
	}
}
