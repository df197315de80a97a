/*
 * Arguments of a file command: a path and an optional MIME type. There are no setters, so the
 * fields are only filled reflectively.
 */
package com.valsatix.downloader;

public final class FileArgs {
    private String path;
    private String mime;

    public String getPath() {
        return path;
    }

    public String getMime() {
        return mime;
    }
}
