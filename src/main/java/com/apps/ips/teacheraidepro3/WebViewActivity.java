/*
 * Shows a WebView filling the screen, loaded with a fixed two-row HTML table built by joining two
 * string pieces; it reads no extras and has no toolbar.
 */
package com.apps.ips.teacheraidepro3;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.Helpers;

public class WebViewActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        String summary = Helpers.concatStrings("<TABLE BORDER = \"1\"><TR><TD><B>First</B></TD><TD>Last</TD></TR>",
                           "<TR><TD>Alex</TD><TD>Sample</TD></TR></TABLE>");

        webView = new WebView(this);

        webView.loadData(summary, "text/html; charset=utf-8", "utf-8");

        setContentView(webView);
    }
}
