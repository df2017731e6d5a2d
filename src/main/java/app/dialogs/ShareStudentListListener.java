package app.dialogs;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.helpers.Helpers;

/** Dismisses the sheet, builds CSV rows of the student list from prefs (adding the fourth and fifth
 * fields only when some student has them) and sends them to ImportCSVView of the random student app */
public class ShareStudentListListener
        implements View.OnClickListener
{
    public final ManageStudentList activity;
    public final BottomSheetDialog dialog;

    public ShareStudentListListener(ManageStudentList activity, BottomSheetDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        String studentName = "";
        // check to see if any student has middle name or email address data
        boolean hasMiddle = false;
        boolean hasEmail = false;
        // The first pass only decides which optional columns appear, so every row ends up with the
        // same number of fields.
        for (int m = 0; m < activity.studentCount2; m++)
        {
            if (!hasMiddle || !hasEmail) // we don't have all of the data we want yet; get 'em, if we got 'em.
            {
                // The key is "year" + year + last + first + middle name. When a student has no
                // entry, the default string supplies blank fields.
                String[] tempA1 = Helpers.appendPrefSplit(Helpers.newBuilderWith("year").append(activity.currentYear).append(activity.classFirstNames[m]).append(activity.classLastNames[m]), activity.classStudentIds[m], activity.prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ", ",");
                if (!tempA1[3].equals(""))
                {
                    hasMiddle = true;
                }
                if (!tempA1[4].equals(""))
                {
                    hasEmail = true;
                }
            }
        }
        for (int j = 0; j < activity.studentCount2; j++)
        {
            String[] tempA1 = Helpers.appendPrefSplit(Helpers.newBuilderWith("year").append(activity.currentYear).append(activity.classFirstNames[j]).append(activity.classLastNames[j]), activity.classStudentIds[j], activity.prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ", ",");
            // Rows are joined with newlines, and each row starts with " ," followed by the
            // comma-separated fields.
            if (j > 0)
            {
                studentName = Helpers.concatStrings(studentName, "\n");
            }
            String tempΨ = Helpers.concatStrings(studentName, " ,");
            tempΨ = Helpers.appendTwo(Helpers.newBuilderWith(tempΨ), tempA1[1], ",");
            tempΨ = Helpers.appendTwo(Helpers.newBuilderWith(tempΨ), tempA1[2], ",");
            if (hasMiddle)
            {
                tempΨ = Helpers.appendTwo(Helpers.newBuilderWith(tempΨ), tempA1[3], ",");
            }
            if (hasEmail)
            {
                tempΨ = Helpers.appendTwo(Helpers.newBuilderWith(tempΨ), tempA1[4], ",");
            }

            studentName = Helpers.concatStrings(tempΨ, " ");
        }

        // An explicit component sends the data straight to the other app's import screen. If that
        // app is not installed, startActivity throws.
        ComponentName cn_csv3 = new ComponentName("com.apps.ips.randomstudent3", "com.apps.ips.randomstudent3.ImportCSVView");
        Intent intent_csv3 = new Intent(Intent.ACTION_SEND);
        intent_csv3.putExtra("scale",activity.density);
        intent_csv3.putExtra("deviceType",activity.deviceType);
        intent_csv3.putExtra("market",activity.market);
        intent_csv3.putExtra("darkMode",activity.darkMode);
        intent_csv3.putExtra("fromAnotherApp",true);
        // The whole list travels as a single string extra under "otherAppData".
        intent_csv3.putExtra("otherAppData",studentName);

        intent_csv3.setComponent(cn_csv3);

        activity.startActivity(intent_csv3);
    }
}
