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
        String sharedText = "";
        // check to see if any student has student id or phonetic name data
        boolean hasStudentId = false;
        boolean hasPhoneticName = false;
        // The first pass only decides which optional columns appear, so every row ends up with the
        // same number of fields.
        for (int m = 0; m < activity.studentCount2; m++)
        {
            if (!hasStudentId || !hasPhoneticName) // we don't have all of the data we want yet; get 'em, if we got 'em.
            {
                // The key is "year" + year + first + last + student id. When a student has no
                // entry, the default string supplies blank fields.
                String[] profile = Helpers.appendPrefSplit(Helpers.newBuilderWith("year").append(activity.currentYear).append(activity.classFirstNames[m]).append(activity.classLastNames[m]), activity.classStudentIds[m], activity.prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ", ",");
                if (!profile[3].equals(""))
                {
                    hasStudentId = true;
                }
                if (!profile[4].equals(""))
                {
                    hasPhoneticName = true;
                }
            }
        }
        for (int j = 0; j < activity.studentCount2; j++)
        {
            String[] profile = Helpers.appendPrefSplit(Helpers.newBuilderWith("year").append(activity.currentYear).append(activity.classFirstNames[j]).append(activity.classLastNames[j]), activity.classStudentIds[j], activity.prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ", ",");
            // Rows are joined with newlines, and each row starts with " ," followed by the
            // comma-separated fields.
            if (j > 0)
            {
                sharedText = Helpers.concatStrings(sharedText, "\n");
            }
            String textWithRow = Helpers.concatStrings(sharedText, " ,");
            textWithRow = Helpers.appendTwo(Helpers.newBuilderWith(textWithRow), profile[1], ",");
            textWithRow = Helpers.appendTwo(Helpers.newBuilderWith(textWithRow), profile[2], ",");
            if (hasStudentId)
            {
                textWithRow = Helpers.appendTwo(Helpers.newBuilderWith(textWithRow), profile[3], ",");
            }
            if (hasPhoneticName)
            {
                textWithRow = Helpers.appendTwo(Helpers.newBuilderWith(textWithRow), profile[4], ",");
            }

            sharedText = Helpers.concatStrings(textWithRow, " ");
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
        intent_csv3.putExtra("otherAppData",sharedText);

        intent_csv3.setComponent(cn_csv3);

        activity.startActivity(intent_csv3);
    }
}
