/*
 * Shared constants: the cookie names whose presence counts as signed in, and a list of YouTube and
 * Google sign-in origins.
 */
package com.valsatix.downloader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class YouTubeCookies {
    /**
     * Cookies are matched against these names exactly and case-sensitively.
     */
    public static final Set<String> authCookieNames = new HashSet<>(Arrays.asList(
        "SID", "HSID", "SSID", "APISID", "SAPISID", "__Secure-1PSID", "__Secure-3PSID", "LOGIN_INFO"));

    public static final List<String> origins = Arrays.asList(
        "https://www.youtube.com", "https://m.youtube.com", "https://accounts.youtube.com",
        "https://accounts.google.com");
}
