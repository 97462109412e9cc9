/*
 * Builds detection sessions for one camera from a request type. The camera's targets are resolved
 * once at construction, so each createTask call only picks a class and a target. Ping tasks
 * receive their type so their results come back tagged with it.
 */
package com.teltavio.lollipop.diagnosis;

import android.content.Context;
import android.net.Uri;

import com.teltavio.lollipop.manager.NetworkManager;
import com.teltavio.lollipop.provider.LollipopContent;

import java.net.InetAddress;
import java.net.UnknownHostException;

import messaging.Endpoints;

import detection.DetectionCallback;
import detection.DetectionSession;

import app.diagnosis.CameraDetection;
import app.diagnosis.DiagnosisSession;
import app.diagnosis.DetectionTimer;
import app.diagnosis.PingTask;
import app.diagnosis.ServerPinger;

import org.koin.java.KoinJavaComponent;

public final class DetectTaskFactory extends DetectRequests {

  public Context context;
  public String cameraId;
  public String cameraUid;
  public String cameraHost;
  public DetectionCallback listener;
  public NetworkManager networkManager;

  public DetectTaskFactory(Context context, String cameraId, DetectionCallback listener) {
    this.networkManager = KoinJavaComponent.get(NetworkManager.class);
    this.context = context;
    this.cameraId = cameraId;
    this.listener = listener;
    // The camera must exist, since its fields are read unchecked. cameraUid comes from
    // mSignalingHost. cameraHost is only the host part of mInternalLiveUrl and serves as the
    // camera ping target.
    LollipopContent.BabyCamera camera = LollipopContent.BabyCamera.findByUid(context, cameraId);
    cameraUid = camera.mSignalingHost;
    cameraHost = Uri.parse(camera.mInternalLiveUrl).getHost();
  }

  public final DetectionSession createTask(DetectRequest request) {
    switch (request.type) {
      case TYPE_CAMERA_DETECTION:
        return new CameraDetection(context, cameraId, listener);
      case TYPE_TIMER_DETECTION:
        return new DetectionTimer(context, cameraUid, listener);
      case TYPE_DIAGNOSIS_SESSION:
        return new DiagnosisSession(context, cameraId, cameraUid, listener);
      case TYPE_SERVER_PING:
        return new ServerPinger(context, cameraId, Endpoints.Hosts.ec2Host(cameraUid), listener);
      case TYPE_PING_CAMERA:
        return new PingTask(cameraHost, listener, TYPE_PING_CAMERA);
      case TYPE_PING_ROUTER:
        // DhcpInfo holds the gateway with its first octet in the lowest byte, so bytes are taken
        // low to high: 0x04030201 gives octets 1, 2, 3, 4 in that order.
        int gw = networkManager.getWifiManager().getDhcpInfo().gateway;
        String ip;
        try {
          InetAddress addr = InetAddress.getByAddress(
              new byte[] {
                (byte) (0xff & gw),
                (byte) (0xff & (gw >> 8)),
                (byte) (0xff & (gw >> 16)),
                (byte) (0xff & (gw >> 24))
              }
          );
          ip = addr.getHostAddress();
          if (ip == null) ip = "";
        } catch (UnknownHostException e) {
          // Cannot happen: the address always has four bytes.
          throw new AssertionError();
        }
        return new PingTask(ip, listener, TYPE_PING_ROUTER);
      case TYPE_PING_CLOUD:
        return new PingTask(Endpoints.Hosts.ec2Host(cameraUid), listener, TYPE_PING_CLOUD);
    }
    // Any type without a case, such as 2, returns null.
    return null;
  }
}
