// Stand-in for PRDownloader (not served here): told on the main looper how a download ended.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
