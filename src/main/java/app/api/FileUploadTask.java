/*
 * Runs one file upload through FileUploader.postToS3 with the signed form fields it was built
 * with, then reports the outcome to its UploadListener. On success the listener gets the bare name
 * and the file's length with a null exception. On a non-2xx response or any thrown exception it
 * gets a null name, size 0 and an exception. UploadUrlCallback starts one of these on a new
 * thread.
 */
package app.api;

import java.io.File;

import okhttp3.Response;

public final class FileUploadTask implements Runnable {
    public final String policy;
    public final String signature;
    public final String date;
    public final String algorithm;
    public final String credential;
    public final String encryption;
    public final String uuid;
    public final String prefix;
    public final String name;
    public final File mFile;
    public final String mimeType;
    public final UploadListener mListener;

    public FileUploadTask(String policy, String signature, String date, String algorithm, String credential, String encryption, String uuid, String prefix, String name, File file, String mimeType, UploadListener listener) {
        this.policy = policy;
        this.signature = signature;
        this.date = date;
        this.algorithm = algorithm;
        this.credential = credential;
        this.encryption = encryption;
        this.uuid = uuid;
        this.prefix = prefix;
        this.name = name;
        mFile = file;
        this.mimeType = mimeType;
        mListener = listener;
    }

    @Override
    public void run() {
        try {
            // The object key sent is prefix + name, e.g. prefix "u/1/" and name "a.jpg" give
            // "u/1/a.jpg", while the listener later receives only name.
            Response response = FileUploader.postToS3(policy, signature, date, algorithm,
                    credential, encryption, uuid, prefix + name, mFile, mimeType);
            if (response.isSuccessful()) {
                // The successful response is closed here because its body is never read; only the
                // name and the local file length are reported.
                response.close();
                mListener.onUploadFinished(name, mFile.length(), null);
            } else {
                // The error body text becomes the exception message, so the listener sees the
                // server's reason and not just a status.
                String responseString = response.body().string();
                response.code();
                response.message();
                mListener.onUploadFinished(null, 0L,
                        new Exception(responseString));
            }
        } catch (Exception e) {
            e.getMessage();
            mListener.onUploadFinished(null, 0L,
                    e);
        }
    }
}
