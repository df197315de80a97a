/*
 * Pulls the first http or https link out of text shared to the app and keeps it in an atomic slot
 * until it is taken.
 */
package com.valsatix.downloader;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SharedIntents {
    /**
     * Atomic, so one thread can set the link while another takes it. A later share overwrites a
     * link that was not yet taken.
     */
    public static final AtomicReference<String> pendingUrl = new AtomicReference<>();

    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    public static void handle(Intent intent) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
            return;
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Missing text becomes an empty string, which matches nothing and leaves the slot
        // unchanged.
        Matcher matcher = LINK.matcher(text == null ? "" : text);
        if (matcher.find()) {
            pendingUrl.set(matcher.group());
        }
    }
}
