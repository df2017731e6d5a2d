/*
 * Waits for a report WebView to finish drawing, shrinks it once if the content is tall, then
 * prints it to a PDF and opens the file in a viewer. The scaled flag lets the shrink happen at
 * most once, so a later picture with scaled true goes to printing. When printing starts, the
 * listener removes itself so later pictures do nothing.
 */
package app.dialogs;

import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.PDFTextReports;

import java.io.File;

public class TextReportPictureListener implements WebView.PictureListener {
	public final PDFTextReports reports;
	public final WebView webView;
	public final File pdfFile;
	public boolean scaled;

	public TextReportPictureListener(PDFTextReports r, WebView w, File f) {
		reports = r;
		webView = w;
		pdfFile = f;
		scaled = false;
	}

	@Override
	public void onNewPicture(WebView view, Picture picture) {
		// Pictures drawn before loading reaches 100 or with no content height yet are ignored.
		if(view.getProgress() != 100 || view.getContentHeight() <= 0) {
			return;
		}
		// Content taller than 1400 is rescaled once, using a scale that Helpers derives from the
		// view and 140000; wide viewport and overview mode are turned off for the new scale.
		if(view.getContentHeight() > 1400 && !scaled) {
			scaled = true;
			final int scale = Helpers.webViewScaledOffset(view, 140000, 1);
			webView.invalidate();
			webView.setInitialScale(scale);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setUseWideViewPort(false);
		} else {
			// Removing the listener first keeps further pictures from starting another print.
			view.setPictureListener(null);
			// The output name is "/PDF/", then the class name with any of \ / ? : " * > < |
			// replaced by "-", then "_Student_Info.pdf", so "Math 5/6" gives "/PDF/Math
			// 5-6_Student_Info.pdf".
			android.print.PdfPrint.print(reports, webView, reports.getExternalFilesDir(null), Helpers.appendReplaced(reports.classNames[reports.classIndex], "[\\\\/?:\"*><|]", "-", Helpers.newBuilderWith("/PDF/"), "_Student_Info.pdf"), false, new PdfSaveCallback() {

				@Override
				public void onReady(String fileLocation) {
					// The viewer gets pdfFile, given at construction, through the authority made
					// of the package name plus ".provider"; the fileLocation argument is not used.
					Uri path = FileProvider.getUriForFile(reports, reports.getApplicationContext().getPackageName()+".provider", pdfFile);
					reports.checkPdfViewers();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					// A specific viewer package is set only when one of the report's viewer flags
					// is true; otherwise any app that handles PDFs may open it.
					if(reports.useAdobeReader) {
						intent.setPackage("com.adobe.reader");
					} else if(reports.googlePdfViewerInstalled) {
						intent.setPackage("com.google.android.apps.pdfviewer");
					}
					// The read grant lets the chosen viewer open the content URI.
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					reports.startActivity(intent);
				}

				@Override
				public void onError() {
					return;
				}
			});
		}
	}
}
