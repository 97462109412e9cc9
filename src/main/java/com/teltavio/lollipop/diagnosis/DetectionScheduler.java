/*
 * Runs camera detection with retries and gathers ping results for the host, which it casts to
 * DetectActivity. runAttempt starts a camera detection from DetectTaskFactory, which gets this
 * scheduler as its callback. finish and finishAndStop report a phase to the host, and finish
 * retries a failed camera detection through retryRunnable. recordResult stores ping values in the
 * host's pingResult and completes progress once enough results are counted.
 */
package com.teltavio.lollipop.diagnosis;

import android.content.Context;
import android.os.Handler;

import com.teltavio.lollipop.manager.NetworkManager;

import java.util.ArrayList;

import org.json.JSONException;

import detection.DetectionCallback;
import detection.DetectionSession;

import org.koin.java.KoinJavaComponent;

public final class DetectionScheduler implements DetectionCallback {

  public Context context;
  public String cameraId;
  public NetworkManager networkManager;

  public boolean networkReady;
  public int attemptCount = 0;
  public int maxAttempts = 3;
  public int retryIntervalMs = 5000;

  public DetectionSession activeTask;
  public DetectionSession secondaryTask;
  public DetectionSession tertiaryTask;

  public final DetectionHost listener;
  public DetectTaskFactory taskFactory;

  public ArrayList<DetectionSession> tasks;
  public Handler handler;
  public int completedCount = 0;

  public interface DetectionHost {
    /** A diagnosis step (task id) has ended, successfully or not. */
    void onPhaseChanged(int detectPhase, boolean success);
  }

  public DetectionScheduler(Context context, String cameraId, DetectionHost l) {
    this.networkManager = KoinJavaComponent.get(NetworkManager.class, null, null);
    this.tasks = new ArrayList<>();
    this.context = context;
    this.cameraId = cameraId;
    this.listener = l;
    this.handler = new Handler();
    this.taskFactory = new DetectTaskFactory(context, cameraId, this);
    this.networkReady = networkManager.isWifiValidated();
  }

  public final void runAttempt() {
    // Without wifi validated at construction, no session starts and phase 0 is reported as failed
    // at once.
    if (!networkReady) {
      finish(0);
    } else {
      DetectRequests.DetectRequest request = new DetectRequests.DetectRequest();
      request.type = DetectRequests.TYPE_CAMERA_DETECTION;
      DetectionSession task = taskFactory.createTask(request);
      activeTask = task;
      task.start();
      attemptCount++;
    }
  }

  public final void finish(int taskId) {
    // Only a failed camera detection (id 0) is retried, and only while the network is ready and
    // attempts remain. Removing the callback before posting keeps a single pending retry.
    if (taskId != 0 || !networkReady || attemptCount >= maxAttempts) {
      completedCount++;
      ((DetectActivity) listener).onPhaseChanged(taskId,false);
    } else {
      handler.removeCallbacks(retryRunnable);
      handler.post(retryRunnable);
    }
  }

  public final void finishAndStop(int taskId) {
    // A successful camera detection cancels any pending retry, which ends the retry chain.
    if (taskId == 0) handler.removeCallbacks(retryRunnable);
    completedCount++;
    ((DetectActivity) listener).onPhaseChanged(taskId, true);
  }

  public Runnable retryRunnable = new Runnable() {
    @Override
    public void run() {
      if (activeTask != null) {
        activeTask.destroy();
        DetectActivity activity = (DetectActivity) listener;
        activity.rtspOptionResult = 3;
      }
      // With maxAttempts 3, attempts 2 and 3 start here, each followed by a re-post after
      // retryIntervalMs. Once attemptCount reaches 3, the runnable stops posting itself.
      if (attemptCount < maxAttempts) {
        runAttempt();
        handler.postDelayed(this, retryIntervalMs);
      }
    }
  };

  public final void recordResult(int taskId, Object result) {
    // Counted before the switch, so every call counts, whatever the id or whether a put fails.
    completedCount++;
    DetectActivity listener = (DetectActivity) this.listener;
    switch (taskId) {
      case DetectRequests.TYPE_PING_CAMERA:
        try {
          // The first two values are stored with an "ms" suffix and the third as a number. A
          // failed put is printed, and the rest of that case's keys are skipped.
          Long[] values = (Long[]) result;
          listener.pingResult.put("camera", values[0]+"ms");
          listener.pingResult.put("camera_jitter", values[1]+"ms");
          listener.pingResult.put("camera_timeout_times", values[2]);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case DetectRequests.TYPE_PING_ROUTER:
        try {
          Long[] values = (Long[]) result;
          listener.pingResult.put("gateway", values[0]+"ms");
          listener.pingResult.put("gateway_jitter", values[1]+"ms");
          listener.pingResult.put("gateway_timeout_times", values[2]);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case DetectRequests.TYPE_PING_CLOUD:
        try {
          Long[] values = (Long[]) result;
          listener.pingResult.put("cloud", values[0]+"ms");
          listener.pingResult.put("cloud_jitter", values[1]+"ms");
          listener.pingResult.put("cloud_timeout_times", values[2]);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case DetectRequests.TYPE_SERVER_PING:
        try {
          listener.pingResult.put("camera_to_cloud", result);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      default:
        break;
    }
    DetectionScheduler scheduler = listener.presenter;
    // Equality means completeProgress fires on the one call that reaches three plus the size of
    // tasks. With an empty list, that is the third counted finish or result.
    boolean completed = scheduler.completedCount == 3 + (scheduler.tasks.size());
    if (completed) listener.completeProgress();
  }

}
