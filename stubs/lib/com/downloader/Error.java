/*
 * Stand-in for PRDownloader's Error (the library is not served here): why a download failed.
 */
package com.downloader;

public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
