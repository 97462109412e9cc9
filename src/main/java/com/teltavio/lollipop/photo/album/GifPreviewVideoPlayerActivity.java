/*
 * Plays a generated GIF video preview with zoom and a name and date panel, and on Save uploads it
 * and records it on the server. The Save button checks permissions, then asks for a name.
 * uploadGifPreview then uploads the preview image on a worker thread, and uploadVideo uploads the
 * mp4 at videoPath. Both uploads write their results into the shared createData map, which is then
 * sent to createGifVideo. onSuccess or onFailure receives the result. finish reports whether a
 * save succeeded, and the back key and back icon both lead to the give-up dialog.
 */
package com.teltavio.lollipop.photo.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import app.api.ParseResultCallback;
import app.media.StorageDirs;
import app.network.ApiException;
import com.teltavio.lollipop.api.ApiClient;
import app.api.FileUploader;
import com.teltavio.lollipop.apis.FileUploadListener;
import com.teltavio.lollipop.utils.AsyncTaskBase;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.utils.FileUtil;
import com.teltavio.lollipop.utils.PermissionUtil;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.utils.ScreenHeightUtil;
import toast.ToastHolder;
import com.teltavio.lollipop.player.Mp4PlayerBaseActivity;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.teltavio.lollipop.widget.ZoomAndDragVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The GIF video preview activity, otherwise known as the 'player'.
 *
 */
public class GifPreviewVideoPlayerActivity extends Mp4PlayerBaseActivity implements View.OnClickListener, ParseResultCallback {
    private static final String TAG = "GifVideoPlayerActivity";

    /**
     * Non-null only while a dialog from showProgress is up. hideProgress always nulls it, so the
     * next showProgress builds a fresh dialog, and a second showProgress while one is showing does
     * nothing.
     */
    protected Dialog progressDialog;

    private View actionBarLayout;
    private ActionBarHelper actionBar;

    private ZoomAndDragVideoView videoView;
    private View infoPanel;
    private TextView nameText;
    private TextView dayText;
    private TextView timeText;

    /**
     * Item passed in the intent. It may be null, in which case the name text is left unset and the
     * date fields format a timestamp of -1.
     */
    private LollipopContent.BabyVideo video;

    /**
     * Creation fields from the intent, changed in place during a save. "preview_file" starts as a
     * URI string and is then replaced by the uploaded URL and later a JSON object, or removed.
     * "name" and "video_file" are added before the whole map is sent to createGifVideo.
     */
    private Map<String,Object> createData;

    /**
     * Set to true only by a successful createGifVideo, and handed back to the caller in finish.
     */
    private boolean videoUpdated = false;
    /**
     * Local mp4 path from the intent. It is the file that is uploaded and also the source of the
     * local copy.
     */
    private String videoPath;

    /**
     * Shared lock handed to every CopyFileTask through the AsyncTaskBase constructor.
     */
    protected AsyncTaskBase.TaskLock taskOwner = new AsyncTaskBase.TaskLock();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gif_video_player);
        Log.d(TAG, "onCreate");

        videoPath = getIntent().getStringExtra("VideoPlayerUtils.video_path");

        videoView = findViewById(R.id.video_view);
        videoView.setZoomEnabled(true);
        videoView.setPortrait(orientation == Configuration.ORIENTATION_PORTRAIT);
        videoView.setDragEnabled(false);
        attachVideoView(videoView);

        // Assumes the video view's parent is a LinearLayout. The height is pinned to the 16:9
        // height for the screen width, the same as the portrait branch of
        // updateViewForOrientation, so keep the two in step.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        params.height = ScreenHeightUtil.getScreenHeight(this);
        videoView.setLayoutParams(params);
        videoView.setOnTouchListener(this);
        videoView.setAutoStart(true);

        videoView.setListener(this);

        // readIntentExtras has to run before bindInfoPanel, because bindInfoPanel reads the video
        // field it sets.
        readIntentExtras();
        bindInfoPanel();
        setupActionBar();
    }

    /**
     * Both action buttons use this activity as their listener, and onClick tells them apart by
     * view id: the back icon asks to give up and Save starts the permission and naming flow.
     */
    private void setupActionBar() {
        actionBarLayout = findViewById(R.id.action_bar_layout);
        actionBar = new ActionBarHelper(this, actionBarLayout);
        actionBar.setTitle(R.string.gif_video_action_bar_preview_title);
        actionBar.setLeftActionIcon(R.drawable.btn_back02_bg);
        actionBar.setLeftActionClickListener(this);
        actionBar.setRightActionText(R.string.common_save);
        actionBar.setRightActionClickListener(this);
    }

    private void readIntentExtras() {
        final Bundle bundle = getIntent().getExtras();
        video = bundle.getParcelable("GifVideoPlayerActivity.GIF_VIDEO_ITEM");
        // The map is cast without a check, so the extra must hold a String to Object map with
        // "preview_file" mapped to a String, as the uploads assume.
        createData = (Map<String, Object>) bundle.getSerializable("GifVideoPlayerActivity.GIF_CREATE_DATAS");

        String previewFile = (String) createData.get("preview_file");
    }

    /**
     * The name line is the label string followed by the video name. Day and time are both
     * formatted from recordTime in "default_timezone", for example "2019.03.05" and "07:15 PM".
     */
    private void bindInfoPanel() {
        infoPanel = findViewById(R.id.gif_video_info_panel);
        nameText = findViewById(R.id.gif_video_name_text);
        dayText = findViewById(R.id.gif_video_day_text);
        timeText = findViewById(R.id.gif_video_time_text);

        long timestamp = -1;
        if (video != null) {
            nameText.setText(getString(R.string.picture_of_the_day_gif_label) + video.name);
            timestamp = video.recordTime;
        }

        dayText.setText(DateFormatter.format(timestamp, "yyyy.MM.dd", "default_timezone", false));
        timeText.setText(DateFormatter.format(timestamp, "hh:mm a", "default_timezone", false));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        ToastHolder.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every exit, including a give-up, returns RESULT_OK. The caller tells a saved video from an
     * abandoned one only by the boolean extra, which stays false unless onSuccess ran.
     */
    @Override
    public void finish() {
        Intent i = new Intent();
        i.putExtra("PhotoViewerAvitvity.video_updated", videoUpdated);
        setResult(Activity.RESULT_OK, i);

        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 must match the request code used in onClick. If any permission is denied nothing is
        // shown, and the user has to tap Save again.
        if (requestCode == 101
                && PermissionUtil.isAllGranted(permissions, grantResults)) {
            showNameDialog();
        }
    }

    private void showGiveUpDialog() {
        // A finishing activity gets no dialog, so none is attached to a window that is closing.
        if (isFinishing()) {
            return;
        }

        ConfirmDialog.Builder builder = DialogUtils.createMessageDialogBuilder(this,
                getResources().getString(R.string.gif_video_give_up_dialog_message));

        builder
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Yes discards the preview by finishing, which still sends the current
                        // videoUpdated flag back.
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        ConfirmDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Single entry point shared by the back key and the back icon.
     */
    private void confirmExit() {
        showGiveUpDialog();
    }

    private void showNameDialog() {
        ConfirmDialog.Builder builder = DialogUtils.createDialogBuilder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_with_text_edit_text_and_error_message, null, false);

        final TextView messageText = contentView.findViewById(R.id.text);
        messageText.setText(R.string.gif_video_name_gif_dialog_message);
        final TextView errorText = contentView.findViewById(R.id.error_text);
        // The error text is filled in up front and only swapped into view when an empty name is
        // submitted.
        errorText.setText(R.string.gif_video_name_gif_dialog_empty_notify);
        final EditText editText = contentView.findViewById(R.id.edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the empty-name error has been shown, the next edit swaps it back to the
                // prompt.
                if (errorText.getVisibility() != View.INVISIBLE) {
                    messageText.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        builder.setView(contentView);

        builder
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        final ConfirmDialog dialog = builder.create();

        // The positive button is bound on show so that an empty name keeps the dialog open
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button buttonYes = dialog.getPositiveButton();
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = editText.getText().toString();

                        // Only a zero-length name is rejected. The text is not trimmed, so "  "
                        // (two spaces) is accepted as a name.
                        if (TextUtils.isEmpty(name)) {
                            messageText.setVisibility(View.INVISIBLE);
                            errorText.setVisibility(View.VISIBLE);

                            return;
                        }

                        // The upload starts before the dialog closes. uploadGifPreview shows its
                        // own progress dialog, which covers the screen until a result arrives.
                        uploadGifPreview(name);

                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    private void uploadGifPreview(final String name) {
        // With no createData nothing happens at all: no progress dialog and no upload.
        if (createData != null) {
            showProgress(R.string.common_uploading_data_progress_text);

            final String previewFile = (String) createData.get("preview_file");

            Runnable worker = new Runnable() {
                @Override
                public void run() {
                    // Reading and scaling the image happens on the worker thread, so it stays off
                    // the main thread.
                    byte[] previewData = FileUtil.readScaledImage(GifPreviewVideoPlayerActivity.this,
                            Uri.parse(previewFile), 1280, 720);
                    // With no preview data the image upload is skipped. The local "preview_file"
                    // string then stays in createData, and uploadVideo leaves it as a plain string
                    // because it does not start with "http".
                    if (previewData == null || previewData.length == 0) {
                        uploadVideo(name);
                        return;
                    }

                    // Upload image
                    String photoName = FileUtil.createFileName(2);

                    FileUploader.uploadBytes(GifPreviewVideoPlayerActivity.this, previewData, photoName, "image/jpeg", new FileUploadListener() {
                        @Override
                        public void onProgress(int percentage) {
                        }

                        @Override
                        public void onSaveCompleted(String fileName, String fileUrl, Exception exception) {
                            if (exception != null) {
                                // A failed preview upload only drops the key, so no local path is
                                // sent, and the save still goes on with the video. On success the
                                // key holds the remote URL, which uploadVideo wraps.
                                createData.remove("preview_file");
                            } else {
                                createData.put("preview_file", fileUrl);
                            }

                            uploadVideo(name);
                        }
                    });
                }
            };

            new Thread(worker).start();
        }
    }

    /**
     * Runs either on the worker thread or from the preview upload callback, never directly from a
     * click. That is why the failure branch posts its UI work with runOnUiThread.
     */
    private void uploadVideo(final String name) {
        String videoName = FileUtil.createFileName(1);

        FileUploader.upload(this, new File(videoPath), videoName, "video/mp4", new FileUploadListener() {
            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onSaveCompleted(final String fileName, final String fileUrl, final Exception exception) {
                if (exception != null) {
                    // A failed video upload stops here. No API call is made, so the progress is
                    // hidden and the failure told here, as onFailure does.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();

                            ToastHolder.show(GifPreviewVideoPlayerActivity.this, R.string.gif_video_upload_fail);
                        }
                    });
                    return;
                }

                // Replace name
                createData.put("name", name);

                // Preview file;
                String previewFile = (String) createData.get("preview_file");
                if (!TextUtils.isEmpty(previewFile) && previewFile.startsWith("http")) {
                    JSONObject previewObject = new JSONObject();
                    try {
                        // Uploaded files are sent as {"__type":"File","name":...,"url":...}. The
                        // name is taken from the URL by FileUtil.getFileName.
                        previewObject.put("__type", "File").put("name", FileUtil.getFileName(previewFile)).put("url", previewFile);
                    } catch (JSONException e) {
                        exception.printStackTrace();
                    }
                    createData.put("preview_file", previewObject);
                }

                // Video file
                JSONObject videoObject = new JSONObject();
                try {
                    videoObject.put("__type", "File").put("name", fileName).put("url", fileUrl);
                } catch (JSONException e) {
                    exception.printStackTrace();
                }
                createData.put("video_file", videoObject);

                // Upload to cloud database
                ApiClient.getInstance(GifPreviewVideoPlayerActivity.this).createGifVideo(createData, GifPreviewVideoPlayerActivity.this);

                // Save to local
                if (GifPreviewVideoPlayerActivity.this.videoPath != null && GifPreviewVideoPlayerActivity.this.videoPath.length() > 0) {
                    // URLUtil.guessFileName takes the local file name from the uploaded URL, and
                    // the copy goes into the app directory from StorageDirs.
                    String localFilename = URLUtil.guessFileName(fileUrl, null, null);
                    String previewFileLocalPath = StorageDirs.getLollipopDir().getAbsolutePath()+"/"+localFilename;
                    try {
                        new CopyFileTask(GifPreviewVideoPlayerActivity.this, GifPreviewVideoPlayerActivity.this.videoPath,
                                previewFileLocalPath).execute();
                    } catch (NullPointerException npe) {
                    }
                }
            }
        });
    }

    /**
     * Copies a file in the background and then asks FileUtil.scanFile to index the target. It is
     * an inner class so that it can pass the activity's taskOwner to AsyncTaskBase.
     */
    public class CopyFileTask extends AsyncTaskBase<Void, Void, Void> {
        private final Context context;
        private final String sourcePath;
        private final String targetPath;

        public CopyFileTask(Context c, String sourcePath, String targetPath) {
            super(taskOwner);
            this.context = c;
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                copyFile(new File(sourcePath), new File(targetPath));
            } catch (IOException e) {
                // A copy error is only printed. onPostExecute still scans the target path
                // afterwards.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs whether or not the copy wrote anything, including when the source was missing.
            FileUtil.scanFile(context, targetPath);
        }

        private void copyFile(File src, File dst) throws IOException {
            // A missing source writes nothing and throws nothing.
            if (src.exists()) {
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dst);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // The loop stops once read returns -1 at the end of the stream. A 2500-byte file
                // is written as 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so it stays up until
     * hideProgress runs on success, on failure or on a failed video upload.
     */
    public void showProgress(int messgaeResId) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this, getString(messgaeResId));

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Any error from dismissing is ignored, and the finally block still clears the field so
        // that showProgress can work again.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the base class. Returning false after showing the dialog leaves the
        // activity open until the user chooses Yes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            confirmExit();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void updateViewForOrientation() {
        Log.d(TAG, "updateViewForOrientation :" + orientation + " to " + PreferenceUtils.getOrientation(this));

        // The orientation stored in preferences is compared with the current field, so zoom is
        // reset and the layout changed only when the orientation really changes.
        if (PreferenceUtils.getOrientation(this) == orientation) return;
        videoView.resetZoom();
        orientation = PreferenceUtils.getOrientation(this);

        // Portrait uses the fixed 16:9 height, a white background and shows the bars. Landscape
        // fills the parent, uses black and hides them. Any other value only updates the field.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
            params.height = ScreenHeightUtil.getScreenHeight(this);
            videoView.setLayoutParams(params);
            videoView.setPortrait(true);
            videoView.setBackgroundResource(R.color.white);
            actionBarLayout.setVisibility(View.VISIBLE);
            infoPanel.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(params);
            videoView.setPortrait(false);
            videoView.setBackgroundResource(R.color.black);
            actionBarLayout.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
        }

        // Called after every real orientation change, including one that matches neither branch.
        cancelRetry();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_action:
                confirmExit();
                break;
            case R.id.right_action:
                // If permission is already granted the name dialog opens now. Otherwise
                // onRequestPermissionsResult opens it once the grant with code 101 arrives.
                if (PermissionUtil.checkAndRequestPermission(this, 101)) {
                    showNameDialog();
                }
                break;
        }
    }

    @Override
    public void onSuccess(String funcName, Object response) {
        // Other function names are ignored, and so is their progress dialog.
        if ("createGifVideo".equals(funcName)) {
            videoUpdated = true;

            hideProgress();

            ToastHolder.show(this, R.string.gif_video_upload_success);
            // finish sends videoUpdated as true back to the caller.
            finish();
        }
    }

    @Override
    public void onFailure(String funcName, ApiException error) {
        // A failure from any call keeps the activity open with videoUpdated false, so the user can
        // tap Save again.
        hideProgress();

        ToastHolder.show(this, R.string.gif_video_upload_fail);
    }
}
