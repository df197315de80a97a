/*
 * The argument of a command that needs one file path. It has no setter, so it is set reflectively.
 */
package com.valsatix.downloader;

public final class PathArgs {
    private String path;

    public String getPath() {
        return path;
    }
}
