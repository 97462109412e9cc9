package com.teltavio.lollipop.apis;

/**
 * Hears one file upload: its progress in percent, then its end with the stored name and url, or
 * with the exception that stopped it.
 */
public interface FileUploadListener {
    void onProgress(int percentDone);

    void onSaveCompleted(String name, String url, Exception e);
}
