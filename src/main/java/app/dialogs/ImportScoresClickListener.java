/*
 * Imports one column of scores from the clipboard, or opens a help video. For choice 0, the clip
 * is read as tab-separated rows, and the first row must have exactly four cells. Each row's first
 * three cells are matched against a student's first name, last name and ID, and the last cell is
 * parsed as that student's score. The score is stored in scores at column, shown in the student's
 * cell and saved. Any other width shows a format alert. Choice 1 opens the video through an
 * ACTION_VIEW intent.
 */
package app.dialogs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.lang.reflect.Array;

public class ImportScoresClickListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro pro;
    public final int column;

    public ImportScoresClickListener(TeacherAidePro pro, int column) {
        this.pro = pro;
        this.column = column;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == 0) {
            ClipboardManager clipboard = (ClipboardManager) this.pro.getSystemService(Context.CLIPBOARD_SERVICE);
            // With no clip on the clipboard, nothing happens.
            if (clipboard.hasPrimaryClip()) {
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                // A null clip text becomes "". It then splits into one row of one cell, so the
                // format alert is shown.
                String string = text == null ? "" : text.toString();
                // split into rows, ignoring line breaks inside quoted cells
                String[] rows = string.split("\n(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                int length = rows.length;
                // The column count comes from the first row only; later rows may be shorter or
                // longer.
                int length2 = rows[0].split("\t").length;
                if (length2 == 4) {
                    // Cells start as "", so a short row compares its missing cells as empty text,
                    // not null.
                    String[][] strings = (String[][]) Array.newInstance(String.class, length, length2);
                    for (int row = 0; row < length; row++) {
                        for (int col = 0; col < length2; col++) {
                            strings[row][col] = "";
                        }
                    }
                    for (int length23 = 0; length23 < length; length23++) {
                        String[] split = rows[length23].split("\t");
                        int length3 = split.length;
                        for (int i2 = 0; i2 < length3 && i2 < length2; i2++) {
                            // Cells beyond the fourth in a row are ignored.
                            strings[length23][i2] = split[i2];
                        }
                    }
                    String score;
                    int createdIndex;
                    for (int student = 0; student < this.pro.studentCount; student++) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(this.pro.firstNames[student]);
                        stringBuilder.append(this.pro.lastNames[student]);
                        stringBuilder.append(this.pro.studentIds[student]);
                        // The key is the three fields joined without a separator; "Ann", "Lee" and
                        // "12" give "AnnLee12".
                        String studentKey = stringBuilder.toString();
                        boolean created = false;
                        for (int i2 = 0; i2 < length; i2++) {
                            // After a match, later rows are skipped, so if a student appears
                            // twice, the first row's score wins. Students with no matching row
                            // keep their old score.
                            if (!created) {
                                stringBuilder = new StringBuilder();
                                stringBuilder.append(strings[i2][0]);
                                stringBuilder.append(strings[i2][1]);
                                stringBuilder.append(strings[i2][2]);
                                if (studentKey.equals(stringBuilder.toString())) {
                                    GradeCalculator calculator = new GradeCalculator();
                                    // The score comes from the last cell, index 3, in the class's
                                    // scoring form.
                                    score = calculator.parseScoreInput(this.pro, strings[i2][(length2 - 1)], this.pro.classKey);
                                    this.pro.scores[student][this.column] = score;
                                    // When only one score column is shown, the visible cell for
                                    // this column is index 0.
                                    if (this.pro.showAllColumns) {
                                        createdIndex = this.column;
                                    } else {
                                        createdIndex = 0;
                                    }

                                    // Numeric scores are shown with " / maxPoints" added. Text
                                    // that does not parse as a number is shown alone.
                                    try {
                                        Double.parseDouble(this.pro.scores[student][this.column]);
                                        TeacherAidePro target = this.pro;
                                        target.scoreViews[student][createdIndex].setText(calculator.displayScore(target, this.pro.scores[student][this.column], this.pro.classKey) + " / " + this.pro.maxPoints[this.column]);
                                    } catch (NumberFormatException e) {
                                        TeacherAidePro target = this.pro;
                                        target.scoreViews[student][createdIndex].setText(calculator.displayScore(target, this.pro.scores[student][this.column], this.pro.classKey));
                                    }

                                    // Recomputes the student's grade, saves the score and commits
                                    // it, then refreshes the class averages and statistics, in
                                    // that order, for each matched student.
                                    this.pro.updateStudentGrade(student);
                                    this.pro.saveScore(student, this.column);
                                    this.pro.editor.commit();
                                    this.pro.refreshAverages();
                                    this.pro.refreshStatistics();
                                    created = true;
                                }
                            }
                        }
                    }
                } else {
                    this.pro.showMessage(this.pro.getString(R.string.Alert), this.pro.getString(R.string.ImportScoresFormatMessage));

                }
            }
        }

        if (i == 1) {
            this.pro.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=ro55VxZhNOs")));
        }


    }
}
