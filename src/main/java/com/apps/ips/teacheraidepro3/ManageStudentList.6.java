package com.apps.ips.teacheraidepro3;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import b.b.k.k;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import h.a.a.c_2;
import java.util.Locale;

public class ManageStudentList extends k implements c_2 {

    public String[] termNames;
    public String[] periodNames;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public int maxStudents = 2000;
    public int maxStudents2 = 200;
    public String allStudentsData;
    public int studentCount, studentCount2;
    public String[] studentIds = new String[maxStudents], studentLastNames = new String[maxStudents], studentEmails = new String[maxStudents], studentExtras = new String[maxStudents];
    public String classStudentNames;
    public String[] classLastNames = new String[maxStudents2], classFirstNames = new String[maxStudents2], classMiddleNames = new String[maxStudents2], classExtras = new String[maxStudents2];
    public int firstStudentRow, builtStudentCount, matchCount;
    public boolean darkMode = false;

    public int classId;
    public int maxPeriods = 20;
    public int selectedIndex = 0;
    public String currentText;

    public TextView classCountView, allCountView, emptyView;
    public float density;
    public int labelTextSize, screenWidth2, screenWidth;
    public LinearLayout allStudentsContainer;
    public SeekBar seekBar;
    public EditText searchField;
    public LinearLayout[] allRowLayouts = new LinearLayout[maxStudents];
    public LinearLayout[] allInfoLayouts = new LinearLayout[maxStudents];
    public TextView[] allFirstNameViews = new TextView[maxStudents];
    public TextView[] allLastNameViews = new TextView[maxStudents];
    public TextView[] allMiddleNameViews = new TextView[maxStudents];
    public ImageView[] allDeleteButtons = new ImageView[maxStudents];
    public ImageView[] allArrowButtons = new ImageView[maxStudents];
    public LinearLayout classListLayout;
    public LinearLayout[] classInfoLayouts = new LinearLayout[maxStudents];
    public TextView[] classFirstNameViews = new TextView[maxStudents2];
    public TextView[] classLastNameViews = new TextView[maxStudents2];
    public TextView[] classMiddleNameViews = new TextView[maxStudents];
    public ImageView[] classMenuButtons = new ImageView[maxStudents2];
    public LinearLayout[] classRowLayouts = new LinearLayout[maxStudents2];
    public int paddingUnit;
    public TypedValue selectableBackground;

    public TextView classSelectorText;
    public int visibleClassCount;
    public int currentClass, currentTerm, currentYear, currentPosition;

    /**
     * Deletes a student from this year's master list. If any class this year still lists the
     * student, a confirmation sheet names those classes first.
     */
    public void removeStudent(final int position) {
        StringBuilder studentClassList = new StringBuilder();
        String studentInfo = studentIds[position] + "," + studentLastNames[position] + "," + studentEmails[position] + ",";
        // This stays true only while no class holds the student. In that case the deletion skips
        // the confirmation sheet.
        boolean isNew = true;
        for (int i=0; i<6; i++) {
            for (int j = 0; j < maxPeriods; j++) {
                int k1 = 10000 * currentYear + i * 100 + j;
                // Classes are stored under 10000*year + term*100 + period. For example, year 3,
                // term 2, period 5 gives 30205. This loop checks all 6 terms and every period for
                // the student's record.
                if (prefs.getString("classStudentNames" + k1, " , ").contains(studentInfo)) {
                    // The first class found is written without a leading ", ", and later ones are
                    // joined with ", ".
                    if (studentClassList.toString().equals("")) {
                        // "*!" stands in for a comma inside a stored period name, so the name does
                        // not break the comma-separated format. Here it is turned back into a
                        // comma for display.
                        studentClassList.append(termNames[i]).append(" ").append(periodNames[j].replace("*!", ","));
                    } else {
                        studentClassList.append(", ").append(termNames[i]).append(" ").append(periodNames[j].replace("*!", ","));
                    }
                    isNew = false;
                }
            }
        }
        if (!isNew) {
            final View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
            LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.llBottom);
            if (darkMode) {
                llBottom.setBackgroundColor(Color.rgb(50, 50, 50));
            }
            final BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            TextView tvHeader = ((TextView) view.findViewById(R.id.tvHeader));
            tvHeader.setText(getString(R.string.ConfirmDeletion));
            tvHeader.setGravity(Gravity.CENTER);
            tvHeader.setTextSize(17);
            tvHeader.setTextColor(Color.rgb(130, 130, 130));

            TextView tvDescription = ((TextView) view.findViewById(R.id.tvDescription));
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setGravity(Gravity.CENTER);
            tvDescription.setText(studentIds[position] + " " + studentLastNames[position] + " " + getString(R.string.IsInFollowingClasses) + "\n\n" + studentClassList.toString() + "\n\n" + getString(R.string.DeletingFromMasterListMessage));
            tvDescription.setTextColor(Color.rgb(130, 130, 130));

            LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll1);
            ll1.setVisibility(View.VISIBLE);

            final TextView tvOption1 = (TextView) view.findViewById(R.id.tvOption1);
            tvOption1.setBackgroundResource(selectableBackground.resourceId);
            tvOption1.setText(getString(R.string.Delete) + " " + studentIds[position]);
            tvOption1.setGravity(Gravity.CENTER);
            tvOption1.setTextColor(b.i.e.a_2.b(ManageStudentList.this, R.color.UAColor));
            tvOption1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // This removes the student's "id,last,email," text, which filterStudents
                    // cached in studentExtras. That cache is set only for rows that matched the
                    // last filter, and the student being deleted is always one of those rows.
                    allStudentsData = allStudentsData.replace(studentExtras[position], "");
                    // Each student's details sit under their own key, built from the year, id,
                    // last name and email. That key is dropped together with the list entry.
                    prefsEditor.remove("year" + currentYear + studentIds[position] + studentLastNames[position] + studentEmails[position]);
                    prefsEditor.putString("allStudentsList" + currentYear, allStudentsData);
                    // The list is committed and then read back, so the arrays are rebuilt from
                    // exactly what was stored.
                    prefsEditor.commit();
                    allStudentsData = prefs.getString("allStudentsList" + currentYear, " , ");
                    String[] values = allStudentsData.split(",");
                    // The stored list starts with a placeholder field and ends with one, and every
                    // student takes three fields, so the count is (length-2)/3. For example, "
                    // ,A,B,C,D,E,F, " splits into 8 values, which gives 2 students.
                    studentCount = (values.length-2)/3;
                    // Only the first studentCount slots are rewritten. Slots past that keep stale
                    // entries, and every loop must stop at studentCount.
                    for (int j = 0; j < studentCount; j++) {
                        studentIds[j] = values[1+j*3];
                        studentLastNames[j] = values[2+j*3];
                        studentEmails[j] = values[3+j*3];
                    }
                    sortAndSaveStudents();
                    filterStudents(searchField.getText().toString());
                }
            });

            final TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
            tvCancel.setText(getString(R.string.Cancel));
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setBackgroundResource(selectableBackground.resourceId);
            tvCancel.setGravity(Gravity.CENTER);
            tvCancel.setTypeface(null, Typeface.BOLD);
            if (darkMode) {
                tvCancel.setTextColor(b.i.e.a_2.b(ManageStudentList.this, R.color.ToolBarColorDark));
            } else {
                tvCancel.setTextColor(b.i.e.a_2.b(ManageStudentList.this, R.color.ToolBarColor));
            }
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // On wide screens the sheet is held to 500dp, changed to pixels with the screen
            // density. For example, at density 2 this is 1000px.
            if (screenWidth2 > 500) {
                final int dialogWidth = (int) (500 * density); // Convert 500dp to pixels
                dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            // This branch does the same deletion as the dialog's Delete button, but it runs at
            // once because the student is in no class this year.
            allStudentsData = allStudentsData.replace(studentExtras[position], "");
            prefsEditor.remove("year" + currentYear + studentIds[position] + studentLastNames[position] + studentEmails[position]);
            prefsEditor.putString("allStudentsList" + currentYear, allStudentsData);
            prefsEditor.commit();
            allStudentsData = prefs.getString("allStudentsList" + currentYear, " , ");
            String[] values = allStudentsData.split(",");
            studentCount = (values.length-2)/3;
            for (int j = 0; j < studentCount; j++) {
                studentIds[j] = values[1+j*3];
                studentLastNames[j] = values[2+j*3];
                studentEmails[j] = values[3+j*3];
            }
            sortAndSaveStudents();
            filterStudents(searchField.getText().toString());
        }
    }

    /**
     * Redraws the class list in full, then shows every master-list student whose id, last name or
     * email contains the query.
     */
    public void filterStudents(String query) {
            classListLayout.removeAllViews();
            for (int i = 0; i < studentCount2; i++) {
                // The class arrays keep a student's fields in the same order as the master arrays.
                // classLastNames matches studentIds and classFirstNames matches studentLastNames,
                // as the match test below shows. The views are filled in that same order.
                classLastNameViews[i].setText(classFirstNames[i]);
                classFirstNameViews[i].setText(classLastNames[i]);
                if (classMiddleNames[i].equals("")) {
                    classMiddleNameViews[i].setVisibility(View.GONE);
                    classFirstNameViews[i].setPadding(paddingUnit * 4, 0, paddingUnit, paddingUnit);
                } else {
                    classMiddleNameViews[i].setText(classMiddleNames[i]);
                    classMiddleNameViews[i].setVisibility(View.VISIBLE);
                    classFirstNameViews[i].setPadding(paddingUnit * 4, 0, paddingUnit, 0);
                }
                classListLayout.addView(classRowLayouts[i]);
            }

            classCountView.setText(studentCount2+" "+getString(R.string.StudentsLower));
            allStudentsContainer.removeAllViews();
            matchCount = 0;
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setCornerRadius(10);
            if (darkMode) {
                myGrad.setColor(Color.rgb(100, 100, 100));
            } else {
                myGrad.setColor(Color.rgb(230, 230, 230));
            }
            for (int i = 0; i < studentCount; i++) {
                // Only the stored fields are lowercased. The query is used as passed in, so it
                // must already be lowercase for a case-insensitive match.
                if (studentIds[i].toLowerCase(Locale.getDefault()).contains(query) || studentLastNames[i].toLowerCase(Locale.getDefault()).contains(query) || studentEmails[i].toLowerCase(Locale.getDefault()).contains(query)) {
                    boolean isDisabled = false;
                    for (int j = 0; j < studentCount2; j++) {
                        // A student is already in the class only when all three fields match
                        // exactly. Such a row gets a grey background and no add arrow.
                        if (studentIds[i].equals(classLastNames[j]) && studentLastNames[i].equals(classFirstNames[j]) && studentEmails[i].equals(classMiddleNames[j])) {
                            isDisabled = true;
                        }
                    }
                    allLastNameViews[i].setText(studentLastNames[i]);
                    allFirstNameViews[i].setText(studentIds[i]);
                    if (studentEmails[i].equals("")) {
                        allMiddleNameViews[i].setVisibility(View.GONE);
                        allFirstNameViews[i].setPadding(paddingUnit * 4, 0, paddingUnit, paddingUnit);
                    } else {
                        allMiddleNameViews[i].setText(studentEmails[i]);
                        allMiddleNameViews[i].setVisibility(View.VISIBLE);
                        allFirstNameViews[i].setPadding(paddingUnit * 4, 0, paddingUnit, 0);
                    }
                    allStudentsContainer.addView(allRowLayouts[i]);
                    // This caches the student's exact stored text. removeStudent uses it to remove
                    // the student from allStudentsData.
                    studentExtras[i] = studentIds[i] + "," + studentLastNames[i] + "," + studentEmails[i] + ",";
                    if (darkMode) {
                        allFirstNameViews[i].setTextColor(Color.rgb(230, 230, 230));
                        allLastNameViews[i].setTextColor(Color.rgb(230, 230, 230));
                        allMiddleNameViews[i].setTextColor(Color.rgb(230, 230, 230));
                    } else {
                        allFirstNameViews[i].setTextColor(Color.rgb(30, 30, 30));
                        allLastNameViews[i].setTextColor(Color.rgb(30, 30, 30));
                        allMiddleNameViews[i].setTextColor(Color.rgb(30, 30, 30));
                    }
                    if (isDisabled) {
                        allInfoLayouts[i].setBackground(myGrad);
                        allArrowButtons[i].setVisibility(View.INVISIBLE);
                    } else {
                        allInfoLayouts[i].setBackgroundColor(0);
                        allArrowButtons[i].setVisibility(View.VISIBLE);
                    }
                    matchCount = matchCount + 1;
                }
            }
            // The header shows the total number of students, not the number that matched.
            allCountView.setText(studentCount+" "+getString(R.string.StudentsLower));
            // When nothing matches, the placeholder view is shown in the empty list.
            if (matchCount == 0) {
                allStudentsContainer.addView(emptyView);
            }
    }


    /**
     * Builds a popup with one item per visible class. Each item's id is its period index, which
     * the click handler reads back as the class number.
     */
    public void showClassList(View v) {
        PopupMenu popup = new PopupMenu(ManageStudentList.this, v);
        for (int i = 0; i < visibleClassCount; i ++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, periodNames[i].replace("*!",","));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentClass = item.getItemId();
                // The chosen period is saved so the selection is restored the next time the screen
                // opens.
                prefsEditor.putInt("currentPeriod", currentClass);
                prefsEditor.commit();
                classSelectorText.setText(periodNames[currentClass].replace("*!",","));
                // This must use the same key formula as removeStudent, 10000*year + term*100 +
                // period.
                classId = 10000*currentYear + currentTerm*100 + currentClass;
                classStudentNames = prefs.getString("classStudentNames" + classId, " , ");
                String[] values = classStudentNames.split(",");
                // Class records hold four fields per student, between the same leading and
                // trailing placeholder fields as the master list. So the count is (length-2)/4.
                studentCount2 = (values.length-2)/4;
                for (int j = 0; j < studentCount2; j++) {
                    classLastNames[j] = values[1+j*4];
                    classFirstNames[j] = values[2+j*4];
                    classMiddleNames[j] = values[3+j*4];
                    classExtras[j] = values[4+j*4];
                }
                buildStudentRows();
                filterStudents(searchField.getText().toString());
                updateRowColors();
                return true;
            }
        });
        popup.show();
    }


    /**
     * Copies students from another year's master list into the current year. It skips any student
     * already present and any student with no stored details.
     */
    public void importMasterList(int currentPeriodId) {
        String masterListData = prefs.getString("allStudentsList" + currentPeriodId, " , ");
        String[] values = masterListData.split(",");
        int studentCount = (values.length-2)/3;
        // The two leading spaces stand in for the placeholder field, so the first student can be
        // found by a contains check with a leading comma.
        String allStudentsData2 = "  " + allStudentsData.trim();

        for (int j = 0; j < studentCount; j++) {
            String student = values[1+j*3] + "," + values[2+j*3] + "," + values[3+j*3] + ",";
            String studentKey = values[1+j*3] + values[2+j*3] + values[3+j*3];
            // This is a substring test on "id,last,email,". A student is skipped if the same text
            // appears anywhere in the current list.
            if (!allStudentsData2.contains(student)) {
                String studentData = prefs.getString("year" + currentPeriodId + studentKey, "");
                if (!studentData.equals("")) {
                    // The student's details are copied to the current year's key. Only then is the
                    // student added to the list, so every list entry has a matching details
                    // record.
                    prefsEditor.putString("year" + currentYear + studentKey, studentData);
                    allStudentsData2 += student;
                }
            }
        }
        // The trailing space acts as the final placeholder field that the (length-2) counts
        // expect.
        prefsEditor.putString("allStudentsList" + currentYear, allStudentsData2 + " ");
        prefsEditor.commit();

        // The data is reloaded from storage before sorting and rebuilding, so the views match what
        // was just committed.
        loadStudentLists();
        sortAndSaveStudents();
        buildStudentRows();
        filterStudents(searchField.getText().toString());
        updateRowColors();
        showAlertDialog(getString(R.string.Alert), getString(R.string.MasterListSuccessfullyImported));
    }

    /**
     * Builds row views for the current class and for the master list. Rows are created once here,
     * and filterStudents only fills them in and attaches them. Later rows beyond builtStudentCount
     * would need new views.
     */
    public void createStudentViews() {
        firstStudentRow = studentCount2;
        int textBoxWidth = 0;
        // Each text column's width depends on the screen width class: a half below 450, two fifths
        // below 900, otherwise a quarter. 40dp is kept free for the menu button.
        if (screenWidth2<450) {
            textBoxWidth = (int) (screenWidth/2 - 40*density);
        } else if (screenWidth2<900) {
            textBoxWidth = (int) (screenWidth*2/5 - 40*density);
        } else {
            textBoxWidth = (int) (screenWidth/4 - 40*density);
        }
        for (int i = 0; i < studentCount2; i++) {
            classInfoLayouts[i] = new LinearLayout(this);
            classInfoLayouts[i].setOrientation(LinearLayout.VERTICAL);
            classLastNameViews[i] = new TextView(this);
            classLastNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            classLastNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize);
            classLastNameViews[i].setWidth(textBoxWidth);
            classLastNameViews[i].setPadding(paddingUnit*2,paddingUnit,paddingUnit,0);
            classLastNameViews[i].setSingleLine(true);
            classFirstNameViews[i] = new TextView(this);
            classFirstNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            classFirstNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize);
            classFirstNameViews[i].setWidth(textBoxWidth);
            classFirstNameViews[i].setPadding(paddingUnit*4,0,paddingUnit,0);
            classFirstNameViews[i].setSingleLine(true);
            classMiddleNameViews[i] = new TextView(this);
            classMiddleNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize-4);
            classMiddleNameViews[i].setPadding(paddingUnit*4,0,paddingUnit,paddingUnit);
            classMiddleNameViews[i].setTextColor(Color.rgb(100,100,100));
            classMiddleNameViews[i].setSingleLine(true);
            classInfoLayouts[i].addView(classLastNameViews[i]);
            classInfoLayouts[i].addView(classFirstNameViews[i]);
            classInfoLayouts[i].addView(classMiddleNameViews[i]);
            classMenuButtons[i] = new ImageView(this);
            classMenuButtons[i].setImageResource(R.drawable.vector_more_vert);
            classMenuButtons[i].setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            classMenuButtons[i].setBackgroundResource(selectableBackground.resourceId);
            if (darkMode) {
                classMenuButtons[i].setColorFilter(b.i.e.a_2.b(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                classMenuButtons[i].setColorFilter(b.i.e.a_2.b(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            // Each listener keeps its own copy of the index. The loop variable cannot be captured
            // by the inner class.
            final int classNumber = i;
            classMenuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStudentMenu(classMenuButtons[classNumber], classNumber);
                }
            });
            classRowLayouts[i] = new LinearLayout(this);
            classRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            classRowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
            classRowLayouts[i].setPadding(0,0,0,paddingUnit);
            classRowLayouts[i].addView(classInfoLayouts[i]);
            classRowLayouts[i].addView(classMenuButtons[i]);
        }
        builtStudentCount = studentCount;
        // Master-list rows hold two icons, delete and arrow, so 70dp is kept free instead of 40dp.
        if (screenWidth2<450) {
            textBoxWidth = (int) (screenWidth/2 - 70*density);
        } else if (screenWidth2<900) {
            textBoxWidth = (int) (screenWidth*2/5 - 70*density);
        } else {
            textBoxWidth = (int) (screenWidth/4 - 70*density);
        }
        for (int i = 0; i < studentCount; i++) {
            allInfoLayouts[i] = new LinearLayout(this);
            allInfoLayouts[i].setOrientation(LinearLayout.VERTICAL);
            allLastNameViews[i] = new TextView(this);
            allLastNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            allLastNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize);
            allLastNameViews[i].setPadding(paddingUnit*2,paddingUnit,paddingUnit,0);
            allLastNameViews[i].setWidth(textBoxWidth);
            allLastNameViews[i].setSingleLine(true);
            allFirstNameViews[i] = new TextView(this);
            allFirstNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            allFirstNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize);
            allFirstNameViews[i].setPadding(paddingUnit*4,0,paddingUnit,0);
            allFirstNameViews[i].setWidth(textBoxWidth);
            allFirstNameViews[i].setSingleLine(true);
            allMiddleNameViews[i] = new TextView(this);
            allMiddleNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize-4);
            allMiddleNameViews[i].setPadding(paddingUnit*4,0,paddingUnit,paddingUnit);
            allMiddleNameViews[i].setWidth(textBoxWidth);
            allMiddleNameViews[i].setSingleLine(true);
            allInfoLayouts[i].addView(allLastNameViews[i]);
            allInfoLayouts[i].addView(allFirstNameViews[i]);
            allInfoLayouts[i].addView(allMiddleNameViews[i]);
            allDeleteButtons[i] = new ImageView(this);
            allDeleteButtons[i].setImageResource(R.drawable.vector_delete);
            allDeleteButtons[i].setBackgroundResource(selectableBackground.resourceId);
            allDeleteButtons[i].setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            if (darkMode) {
                allDeleteButtons[i].setColorFilter(b.i.e.a_2.b(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                allDeleteButtons[i].setColorFilter(b.i.e.a_2.b(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            final int finalI = i;
            allDeleteButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeStudent(finalI);
                }
            });
            allArrowButtons[i] = new ImageView(this);
            allArrowButtons[i].setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            allArrowButtons[i].setImageResource(R.drawable.vector_arrow_right);
            allArrowButtons[i].setBackgroundResource(selectableBackground.resourceId);
            if (darkMode) {
                allArrowButtons[i].setColorFilter(b.i.e.a_2.b(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                allArrowButtons[i].setColorFilter(b.i.e.a_2.b(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            allArrowButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A class holds at most maxStudents2 students, because the class arrays are
                    // that size. Adding one more would go past their bounds.
                    if (studentCount2<maxStudents2) {
                        saveStudentToClass(finalI);
                    } else {
                        showAlertDialog(getString(R.string.Alert),getString(R.string.MaxStudentsWarning));
                    }
                }
            });
            allRowLayouts[i] = new LinearLayout(this);
            allRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            allRowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
            allRowLayouts[i].setPadding(0,0,0,paddingUnit);
            allRowLayouts[i].addView(allDeleteButtons[i]);
            allRowLayouts[i].addView(allInfoLayouts[i]);
            allRowLayouts[i].addView(allArrowButtons[i]);
        }
    }

    /**
     * Returns true only when Google Play services reports SUCCESS. Any other result, whether the
     * user can resolve it or not, returns false.
     */
    public final boolean checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
            }
            return false;
        }
        return true;
    }

}
