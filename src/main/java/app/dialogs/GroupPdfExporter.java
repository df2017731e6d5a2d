/*
 * Turns the on-screen group arrangement of the selected class into a PDF and opens it. The whole
 * group layout is drawn to a bitmap, then cropped to the box around all group views plus a margin.
 * The crop is embedded as a base64 PNG in a small HTML page headed by the class name. That page is
 * loaded into an off-screen WebView. Once the page has loaded, the picture listener may rescale it
 * once, then prints it to PDF/Groups, with the page orientation taken from the crop's aspect
 * ratio. The save callback restores the dark background if darkMode is set, then opens the file in
 * a PDF viewer.
 */
package app.dialogs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import app.helpers.Helpers;


import com.apps.ips.teacheraidepro3.GroupUI;
import com.apps.ips.teacheraidepro3.R;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class GroupPdfExporter implements Runnable {

    public final GroupUI ui;
    /**
     * When true, the save callback sets the layout background back to dark gray (30, 30, 30) and
     * sets darkBackground.
     */
    public final boolean darkMode;


    public GroupPdfExporter(GroupUI ui, boolean darkMode) {
        super();
        this.ui = ui;
        this.darkMode = darkMode;
    }

    @Override
    public void run() {
        RelativeLayout itView = this.ui.groupLayout;
        itView.setDrawingCacheEnabled(true);
        // Full layout size for the first bitmap; height is reused later as a scaled image height.
        int height = this.ui.groupLayout.getHeight();
        int width = this.ui.groupLayout.getWidth();
        // bounding box of all group views, cropped from the full layout
        int topLeftX = (int) (1366.0F * this.ui.density);
        // The minimum corner starts at 1366 * density, which is 2732 px at density 2. The maximum
        // corner starts at 0, so the first group always replaces both.
        int topLeftY = (int) (1366.0F * this.ui.density);
        int bottomRightX = 0;
        int bottomRightY = 0;
        int widgetCounter = 0;

        int count;
        // Each group widens the box using its stored position and its view's measured width and
        // height.
        for (count = this.ui.groupCount; widgetCounter < count; ++widgetCounter) {
            if (this.ui.groupPositions[widgetCounter][0] < topLeftX) {
                topLeftX = this.ui.groupPositions[widgetCounter][0];
            }

            if (this.ui.groupPositions[widgetCounter][0] + this.ui.groupViews[widgetCounter].getWidth() > bottomRightX) {
                bottomRightX = this.ui.groupPositions[widgetCounter][0] + this.ui.groupViews[widgetCounter].getWidth();
            }

            if (this.ui.groupPositions[widgetCounter][1] < topLeftY) {
                topLeftY = this.ui.groupPositions[widgetCounter][1];
            }

            if (this.ui.groupPositions[widgetCounter][1] + this.ui.groupViews[widgetCounter].getHeight() > bottomRightY) {
                bottomRightY = this.ui.groupPositions[widgetCounter][1] + this.ui.groupViews[widgetCounter].getHeight();
            }
        }

        // A margin of 10 * density px (20 at density 2) is added on each side. It is added only
        // where the crop stays above 0 and within 1366 * density.
        if (topLeftX - (int) (this.ui.density * 10.0F) > 0) {
            topLeftX -= (int) (this.ui.density * 10.0F);
        }

        if (topLeftY - (int) (this.ui.density * 10.0F) > 0) {
            topLeftY -= (int) (this.ui.density * 10.0F);
        }

        if (bottomRightX + (int) (this.ui.density * 10.0F) <= (int) (1366.0F * this.ui.density)) {
            bottomRightX += (int) (this.ui.density * 10.0F);
        }

        if (bottomRightY + (int) (this.ui.density * 10.0F) <= (int) (1366.0F * this.ui.density)) {
            bottomRightY += (int) (this.ui.density * 10.0F);
        }

        // Corners become sizes; for example, left 100 and right 700 give a crop width of 600.
        bottomRightX -= topLeftX;
        bottomRightY -= topLeftY;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas itCanvas = new Canvas(bmp);
        // The layout is placed at 0,0 at full size before drawing, so the group positions line up
        // with bitmap pixels.
        itView.layout(0, 0, width, height);
        itView.draw(itCanvas);
        itView.setDrawingCacheEnabled(false);
        itView.destroyDrawingCache();
        // Crops the full bitmap to the group box.
        Bitmap bitMap = Bitmap.createBitmap(bmp, topLeftX, topLeftY, bottomRightX, bottomRightY);
        // Title line: the class name with "*!" turned back into a comma, then the localized
        // "Groups" word.
        String html = this.ui.classNames[this.ui.selectedClass].replace("*!", ",") + "&nbsp" + this.ui.getString(R.string.Groups) + "<br><br>";
        boolean isLandscape;
        // When wider than tall and the ratio is above 1.35, the width is fixed at 950 and the
        // height scaled; 1900x1000 gives 950x500. Otherwise the height is fixed at 650; 1300x1000
        // (ratio 1.3) gives 845x650.
        if (bitMap.getWidth() > bitMap.getHeight()) {
            if ((double) bitMap.getWidth() / bitMap.getHeight() > 1.35) {
                height = bitMap.getHeight() * 950 / bitMap.getWidth();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, os);
                byte[] bitMapBytes = os.toByteArray();
                String encodedImage = BaseEncoding.base64().encode(bitMapBytes);

                html = html + "<img src=\"data:image/png;base64," + encodedImage + "\" height=\"" + height
                        + "\" width=\"950\">";
            } else {
                int width2 = bitMap.getWidth() * 650 / bitMap.getHeight();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, os);
                byte[] bitMapBytes = os.toByteArray();
                String encodedImage = BaseEncoding.base64().encode(bitMapBytes);

                html = html + "<img src=\"data:image/png;base64," + encodedImage
                        + "\" height=\"650\" width=\"" + width2 + "\">";
            }
            isLandscape = true;

        } else {
            // When taller than or as tall as wide: a ratio above 1.35 fixes the height at 950,
            // otherwise the width is fixed at 650. A square crop of 800x800 becomes 650x650.
            if ((double) bitMap.getHeight() / bitMap.getWidth() > 1.35) {
                int width2 = bitMap.getWidth() * 950 / bitMap.getHeight();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, os);
                byte[] bitMapBytes = os.toByteArray();
                String encodedImage = BaseEncoding.base64().encode(bitMapBytes);

                html = html + "<img src=\"data:image/png;base64," + encodedImage
                        + "\" height=\"950\" width=\"" + width2 + "\">";
            } else {
                height = bitMap.getHeight() * 650 / bitMap.getWidth();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, os);
                byte[] bitMapBytes = os.toByteArray();
                String encodedImage = BaseEncoding.base64().encode(bitMapBytes);

                html = html + "<img src=\"data:image/png;base64," + encodedImage + "\" height=\"" + height
                        + "\" width=\"650\">";
            }
            isLandscape = false;
        }
        WebView webView = new WebView(this.ui);
        // The off-screen WebView gets a 1000x1400 page box. With overview mode and a wide
        // viewport, the 950 or 650 px image fits inside it.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setPadding(this.ui.paddingUnit * 2, this.ui.paddingUnit * 2, this.ui.paddingUnit * 2, this.ui.paddingUnit * 2);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);


        // Copied into a final variable so the anonymous listener can read it.
        final boolean isLandscapeCopy = isLandscape;
        webView.setPictureListener(new WebView.PictureListener() {
            // Guards the rescale so it happens at most once; the picture drawn after it goes to
            // print.
            private boolean scaled = false;

            @Override
            public void onNewPicture(WebView it, Picture picture) {
                // Acts only when loading is complete and content has been measured.
                if (it.getProgress() == 100 && it.getContentHeight() > 0) {
                    // rescale once so tall content fits on the page
                    if (it.getContentHeight() > 1400 && !this.scaled) {
                        // Content taller than the 1400 page box is rescaled with overview and wide
                        // viewport turned off. The invalidate brings a new picture, and that
                        // second pass prints.
                        it.setInitialScale(Helpers.webViewScaledOffset(it, 140000, 1));
                        it.getSettings().setLoadWithOverviewMode(false);
                        it.getSettings().setUseWideViewPort(false);
                        it.invalidate();
                        this.scaled = true;
                    } else {
                        // Removed first, so later picture events cannot start a second print.
                        it.setPictureListener(null);
                        // The path is PDF/Groups/<class name with illegal file characters replaced
                        // by "-">_Groups.pdf, under the external files dir. It is printed in
                        // landscape when the crop was wider than tall.
                        android.print.PdfPrint.print(ui, webView, ui.getExternalFilesDir(null), Helpers.appendReplacedRegex(ui.classNames[ui.selectedClass], "[\\\\/?:\"*><|]", "-", Helpers.newBuilderWith("/PDF/Groups/"), "_Groups.pdf"), isLandscapeCopy, new PdfSaveCallback() {
                            @Override
                            public void onReady(String path) {
                                if(darkMode){
                                    ui.groupLayout.setBackgroundColor(Color.rgb(30, 30, 30));
                                    ui.darkBackground = true;
                                }

                                // Rebuilds the same path as an absolute file name so it can be
                                // shared.
                                String pdfName = Helpers.appendReplacedRegex(ui.classNames[ui.selectedClass],
                                        "[\\\\/?:\"*><|]", "-", new StringBuilder().append(ui.getExternalFilesDir(null)).append("/PDF/Groups/"), "_Groups.pdf");

                                File pdfFile = new File(pdfName);

                                // A FileProvider content URI lets the viewer app read a file in
                                // the app's own storage.
                                Uri uri = FileProvider.getUriForFile(ui, "com.apps.ips.teacheraidepro3.provider", pdfFile);
                                ui.adobeReaderInstalled = false;
                                ui.pdfViewerInstalled = false;

                                // Checks each viewer package; a missing package throws
                                // NameNotFoundException and leaves its flag false.
                                try {
                                    ui.getPackageManager().getApplicationInfo("com.adobe.reader", 0);
                                    ui.adobeReaderInstalled = true;
                                } catch (PackageManager.NameNotFoundException e) {
                                    ;
                                }

                                try {
                                    ui.getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
                                    ui.pdfViewerInstalled = true;
                                } catch (PackageManager.NameNotFoundException e) {
                                    ;
                                }

                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setDataAndType(uri, "application/pdf");
                                // Prefers Adobe Reader, then Google's PDF viewer; with neither
                                // installed, the system picks any app that handles PDFs.
                                if (ui.adobeReaderInstalled) {
                                    intent.setPackage("com.adobe.reader");
                                } else if (ui.pdfViewerInstalled) {
                                    intent.setPackage("com.google.android.apps.pdfviewer");
                                }

                                // 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which the viewer
                                // needs to open the content URI.
                                intent.setFlags(1);
                                ui.startActivity(intent);

                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                }

            }
        });
    }
}
