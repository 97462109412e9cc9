/*
 * Downloads one gzip-compressed sensor history file and hands its text to a FetchListener.
 * doInBackground only builds a client and enqueues an asynchronous GET with this object as the
 * OkHttp callback, so the outcome arrives later in onResponse or onFailure on OkHttp's thread.
 * onResponse gunzips the whole body into a string and calls onPostExecute itself, which passes the
 * text and the lastChunk flag to the listener and then calls release. A failed call or unreadable
 * body is re-enqueued up to three times before onFailed is reported. release clears client, url
 * and listener, so a task is not reusable afterwards.
 */
package com.teltavio.lollipop.sensorhistory;

import app.media.BackgroundTask;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This task is responsible to download the whole sensor history data file,
 * unzip it and hand it to the listener which inserts it into the local content provider.
 */
public final class SensorHistoryFetchTask extends BackgroundTask<Void, Void, String> implements Callback {
    public interface FetchListener {
        // called when the task ends without a downloaded file
        void onProceed();

        // called with the unzipped content of the downloaded file
        void onResponse(String data, boolean lastChunk);

        // called when the download failed after all retries
        void onFailed(URL url);
    }

    /**
     * Counts re-enqueued attempts; with the check retryCount < 3 a URL is requested at most four
     * times.
     */
    public int retryCount = 0;

    public OkHttpClient client;

    public URL url;
    public FetchListener listener;
    public boolean lastChunk;

    public SensorHistoryFetchTask(URL url, CallbackHolder callbacks, FetchListener listener, boolean lastChunk) {
        super(callbacks);
        this.url = url;
        this.listener = listener;
        this.lastChunk = lastChunk;
    }

    @Override
    public final String doInBackground(Void[] voids) {
        if (url == null) {
            return null;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each attempt is bounded by 15 s to connect and 10 s between reads.
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.connectTimeout(15, TimeUnit.SECONDS);
        client = builder.build();

        Request request = new Request.Builder().url(url.toString()).method("GET", null).build();
        // The call runs asynchronously, so returning null here does not mean the download ended;
        // the result comes through onResponse or onFailure.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), this);

        return null;
    }

    @Override
    public final void onCancelled(String s) {
        if (listener != null) {
            listener.onProceed();
        }
        release();
    }

    public final void release() {
        try {
            if (client != null) {
                // Stops the dispatcher's threads and drops pooled connections so the per-task
                // client holds nothing once the task is done.
                client.dispatcher().executorService().shutdown();
                client.connectionPool().evictAll();
                if (client.cache() != null) {
                    client.cache().close();
                }
                client = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        url = null;
        listener = null;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // retryCount goes 0 to 1 to 2 to 3 on the first three failures, so the fourth failure is
        // the one that reports onFailed.
        if (retryCount < 3) {
            retryCount++;
            Request request = call.request();
            // A new Call is built from the same request because an OkHttp Call can be executed
            // only once.
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), this);
        } else {
            if (listener != null) {
                listener.onFailed(url);
                release();
            }
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        String data = null;
        InputStream inputStream = null;
        try {
            if (response != null && response.body() != null) {
                InputStream zipInputStream = response.body().byteStream();
                // The body is read as gzip data; anything else throws while reading and takes the
                // retry path below.
                inputStream = new GZIPInputStream(zipInputStream);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(b)) > -1) {
                    baos.write(b, 0, bytesRead);
                }
                baos.close();
                zipInputStream.close();
                response.close();

                // Decodes the bytes with the platform default charset.
                data = baos.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            response.close();
            // Passing null as the exception works because onFailure only uses the call and
            // retryCount.
            onFailure(call, null);
            return;
        }

        try {
            // Called directly on OkHttp's callback thread to deliver the text; a RuntimeException
            // from the listener still leads to release.
            onPostExecute(data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    @Override
    public final void onPostExecute(final String s) {
        // Null text, including the null returned by doInBackground, neither notifies the
        // listener nor releases.
        if (s == null) {
            return;
        }

        if (listener != null) {
            listener.onResponse(s, lastChunk);
        }
        release();
    }
}
