/*
 * Two tests share one start routine: one runs on a fresh install, the other after Seed.userDb has
 * filled UserDB. start resolves the launcher activity from the package's launch Intent, runs it
 * through setup and the main looper, and asserts it is TeacherAidePro. It then prints the visible
 * texts that collect gathers and writes a PNG of the decor view. Native graphics mode and the
 * fixed screen qualifiers give that image a real rendered size.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: launches the app the way Android does (its launch Intent), prints the texts
 * the screen shows and saves a screenshot under target/, on a new install and on a seeded UserDB.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartScreen {

    @Test
    public void newInstall() throws Exception {
        start("start-new-install");
    }

    @Test
    public void seeded() throws Exception {
        Seed.userDb(RuntimeEnvironment.getApplication());
        start("start-seeded");
    }

    private void start(String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns the Intent for the manifest's launcher activity, and
        // its component names the class that is loaded by reflection below.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the work the activity posted while starting, so the texts and the layout
        // reflect the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TeacherAidePro.class, activity.getClass());

        View decor = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collect(decor, shown);
        System.out.println("== " + name + " (" + launcher.getSimpleName() + ")\n" + shown);

        // The bitmap takes the decor view's laid-out size. At xhdpi's scale of 2, the 411dp width
        // comes to 822 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, so target/ resolves against the test run's working directory.
        File png = new File("target", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Gathers the texts of shown views in tree order, each followed by " | ". It starts a new line
     * after a text that is its parent's last child. Returning on a hidden view skips its whole
     * subtree.
     */
    private void collect(View view, StringBuilder shown) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines inside a text become spaces, so a single text never breaks a printed line.
            shown.append(((TextView) view).getText().toString().replace("\n", " ")).append(" | ");
            if (view.getParent() instanceof ViewGroup && ((ViewGroup) view.getParent()).indexOfChild(view) == ((ViewGroup) view.getParent()).getChildCount() - 1) {
                shown.append("\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
