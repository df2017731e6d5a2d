/*
 * Seeds UserDB and builds the student photos screen with GroupsAndNotesTest.intent. With one JPEG
 * in the Photos folder, the screen must count one photo and embed exactly one image in its HTML.
 * The student without a photo must still be listed. With no photos at all, exporting a PDF must
 * only show a warning dialog.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StudentPhotosTest {

    @Test
    public void sheetHoldsTheStoredPhotoAndAnEmptyBoxForTheOther() throws Exception {
        Seed.userDb(RuntimeEnvironment.getApplication());
        File photos = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photos");
        photos.mkdirs();
        // Writes an 8x8 image, all black because a new BufferedImage starts zeroed. The file name
        // joins first name, last name and number with underscores.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, "Ann_Lee_7.jpg"));
        StudentPhotos screen = Robolectric.buildActivity(StudentPhotos.class, GroupsAndNotesTest.intent(StudentPhotos.class)).setup().get();
        assertEquals(1, screen.photoCount);
        // pdfName is taken from the seeded class name.
        assertEquals("Math 1", screen.pdfName);
        String html = screen.buildHtml();
        // Splitting on the data URI prefix gives exactly 2 parts only when the prefix occurs once.
        // That means one embedded photo, while the other student still appears by name.
        assertTrue(html, html.split("data:image/jpeg;base64,/9j/").length == 2 && html.contains("Bob Kim"));
    }

    @Test
    public void pdfWithoutPhotosOnlyWarns() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        StudentPhotos screen = Robolectric.buildActivity(StudentPhotos.class, GroupsAndNotesTest.intent(StudentPhotos.class)).setup().get();
        // Called directly; with no photos it must stop at the warning dialog instead of producing
        // a file.
        screen.exportPdf();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.NoPhotosWarning), message.getText().toString());
    }
}
