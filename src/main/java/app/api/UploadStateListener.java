/*
 * Callback pair for an upload's start and for its failure, which carries the file name, a role id
 * and the cause.
 */
package app.api;

public interface UploadStateListener {
    void onStarted();
    void onFailed(String fileName,
                  String roleId,
                  Exception e);
}
