package com.valsatix.downloader;

public final class BuildConfig {
}
