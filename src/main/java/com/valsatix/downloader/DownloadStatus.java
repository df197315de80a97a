/*
 * An immutable snapshot of what the download notification shows, handed from Companion.start to
 * DownloadService.notification.
 */
package com.valsatix.downloader;

// progress is a percentage, null while unknown; count the number of downloads under way.
public final class DownloadStatus {
    public final String title;
    public final String text;
    public final Integer progress;
    public final int count;

    public DownloadStatus(String title, String text, Integer progress, int count) {
        this.title = title;
        this.text = text;
        this.progress = progress;
        this.count = count;
    }
}
