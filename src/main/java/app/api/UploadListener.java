/*
 * Single completion callback: name and size on success; a null name, 0 and an exception on
 * failure.
 */
package app.api;

public interface UploadListener {
    void onUploadFinished(String filename,
                          long size,
                          Exception e);

}
