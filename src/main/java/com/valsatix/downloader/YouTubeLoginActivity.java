/*
 * Hosts a WebView on the sign-in page, and after every finished load on a youtube.com host it
 * tries to turn the WebView's cookies into a cookie file. saveCookies writes only when an auth
 * cookie is present, so loads before sign-in leave the activity open. The first qualifying load
 * sets RESULT_OK and finishes. The file lands in the atlan folder of the app's files directory.
 */
package com.valsatix.downloader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.TextCharsets;

// Google's sign-in page for YouTube; closes with RESULT_OK once the cookies of a youtube.com page
// hold an auth cookie and are saved.
public class YouTubeLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Prefixing a dot lets youtube.com itself match as well as subdomains such as
                // m.youtube.com, while notyoutube.com does not. A URL with no host becomes ".null"
                // and never matches.
                if (("." + Uri.parse(url).getHost()).endsWith(".youtube.com") && saveCookies()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl("https://accounts.google.com/ServiceLogin?service=youtube&continue=https://www.youtube.com/");
    }

    // Writes the youtube.com cookies as a Netscape cookie file if one is an auth cookie.
    private boolean saveCookies() {
        String cookies = CookieManager.getInstance().getCookie("https://www.youtube.com");
        StringBuilder lines = new StringBuilder("# Netscape HTTP Cookie File\n");
        boolean signedIn = false;
        // Every line gets an expiry one year from now in epoch seconds, since getCookie does not
        // report the real expiry.
        long expiry = System.currentTimeMillis() / 1000 + 365L * 24 * 60 * 60;
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            // Pairs without '=' or with an empty name are skipped. The value keeps any further
            // '=', so "A=b=c" gives name A and value b=c.
            int eq = cookie.indexOf('=');
            if (eq > 0) {
                String name = cookie.substring(0, eq).trim();
                signedIn |= YouTubeCookies.authCookieNames.contains(name);
                // Tab-separated Netscape fields: domain, include subdomains, path, secure, expiry,
                // name and value.
                lines.append(".youtube.com\tTRUE\t/\tTRUE\t").append(expiry).append('\t').append(name)
                    .append('\t').append(cookie.substring(eq + 1).trim()).append('\n');
            }
        }
        // Without an auth cookie nothing is written, and the page stays open for the user to
        // continue.
        if (!signedIn) {
            return false;
        }
        File dir = new File(getFilesDir(), "atlan");
        // The result of mkdirs is ignored; a missing directory shows up as an IOException when the
        // file is opened.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "youtube-cookies.txt"))) {
            // The file is written as UTF-8, and a non-append stream replaces any earlier file.
            out.write(lines.toString().getBytes(TextCharsets.DEFAULT));
            return true;
        } catch (IOException e) {
            // A write failure leaves the activity open, just as when no one is signed in.
            return false;
        }
    }
}
