/*
 * Opens the PDF header settings screen on a seeded UserDB that already holds a header text. It
 * then checks that the screen's texts include the header title and the logo label. The helper
 * texts flattens the whole view tree into one string for those checks.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPDFHeaderTest {

    /**
     * Walks the tree depth first and appends each TextView's text followed by a newline. It has no
     * visibility check, so a label matches wherever it sits in the window, shown or hidden.
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void showsHeaderAndLogoRows() {
        // commit writes synchronously, so the header text is stored before setup creates the
        // screen and reads it.
        Seed.userDb(RuntimeEnvironment.getApplication()).edit().putString("pdfHeaderText", "Room 12").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsPDFHeader.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("darkMode", false);
        SettingsPDFHeader activity = Robolectric.buildActivity(SettingsPDFHeader.class, intent).setup().get();
        String shown = texts(activity.getWindow().getDecorView());
        // The collected text is the failure message, so a failing run prints everything the screen
        // held.
        assertTrue(shown, shown.contains(activity.getString(R.string.PDFHeaderTitle)));
        assertTrue(shown, shown.contains(activity.getString(R.string.Logo)));
    }
}
