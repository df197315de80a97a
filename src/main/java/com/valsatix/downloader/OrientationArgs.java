/*
 * Holds the requested orientation mode as a string. It has no setter, so it is filled
 * reflectively.
 */
package com.valsatix.downloader;

public final class OrientationArgs {
    private String mode;

    public String getMode() {
        return mode;
    }
}
