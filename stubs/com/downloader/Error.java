// Stand-in for PRDownloader (not served here): why a download failed (the server's answer or the connection's fault).
package com.downloader;

public class Error {
    private final String serverErrorMessage;

    Error(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    /**
     * Connection faults land here too, while PRDownloader's Error keeps them apart.
     */
    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
