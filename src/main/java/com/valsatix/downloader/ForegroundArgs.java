/*
 * Arguments for switching the download notification on or off, with the title, text, progress and
 * count it shows. The fields are only filled reflectively, and a boxed progress stays null when
 * absent.
 */
package com.valsatix.downloader;

public final class ForegroundArgs {
    private boolean active;
    private String title;
    private String text;
    private Integer progress;
    private int count;

    public boolean getActive() {
        return active;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Integer getProgress() {
        return progress;
    }

    public int getCount() {
        return count;
    }
}
