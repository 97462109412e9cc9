/*
 * First step of an upload. It receives the server's signed-upload response, pulls the form fields
 * out of it and starts a FileUploadTask on a new thread with the stored file, MIME type and
 * listener. A missing field or an API failure is reported straight to the listener with a null
 * name and size 0.
 */
package app.api;

import java.io.File;

import app.network.ApiException;
import org.json.JSONObject;

public final class UploadUrlCallback implements ParseResultCallback {

    public final File mFile;
    public final String mimeType;
    public final UploadListener mListener;

    public UploadUrlCallback(File mFile, String mimeType, UploadListener mListener) {
        this.mFile = mFile;
        this.mimeType = mimeType;
        this.mListener = mListener;
    }

    @Override
    public void onSuccess(String tag, Object object) {
        // The cast sits outside the try, so a result that is not a JSONObject throws to the caller
        // instead of reaching the listener.
        JSONObject json = (JSONObject) object;
        try {
            String uuid, policy, signature, algorithm, credential, encryption, date, prefix, name;

            JSONObject result = json.getJSONObject("result");
            // Only the first entry of result.datas is used, and an empty array throws into the
            // catch; it supplies the per-file name, uuid, policy and signature, while the
            // algorithm, credential, encryption, date and key prefix come from result.
            JSONObject data = (JSONObject) result.getJSONArray("datas").get(0);

            name = data.getString("nameNew");
            uuid = data.getString("uuid");
            policy = data.getString("policy");
            signature = data.getString("sign");
            encryption = result.getString("enc");
            credential = result.getString("cred");
            algorithm = result.getString("alg");
            date = result.getString("date");
            prefix = result.getString("prefix");
            // The upload runs on a fresh thread, so its listener call happens on that thread, not
            // the caller's.
            Thread thread = new Thread(new FileUploadTask(policy, signature, date, algorithm,
                    credential, encryption, uuid, prefix, name, mFile, mimeType, mListener));
            thread.start();
        } catch (Exception e) {
            e.getMessage();
            mListener.onUploadFinished(null, 0L,
                    e);
        }
    }

    @Override
    public void onFailure(String tag, ApiException apiException) {
        apiException.getMessage();
        mListener.onUploadFinished(null, 0L,
                apiException);
    }
}
