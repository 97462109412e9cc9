/*
 * Draws a diagram of camera, gateway, cloud and viewing device on top of its child views, using
 * icon and text views that the owner assigns to the public fields. dispatchDraw reads the link
 * flags and error flags to draw dashed links and error dots. showCloudState and showGatewayState
 * reset every flag, turn off one device link and fill in latency and network names, so they choose
 * which of the two device paths appears. setOutdoorCostTime decides whether a link is drawn with
 * fillPaint.
 */
package com.teltavio.lollipop.diagnosis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltavio.lollipop.R;

import java.util.concurrent.TimeUnit;

import messaging.CameraStatus;

public class DetectResultLayout extends FrameLayout {

  public ImageView gatewayIcon;
  public ImageView cloudIcon;

  /**
   * Link flags: each one enables one line in dispatchDraw. The setters only store the value, which
   * takes effect on the next draw.
   */
  public boolean wifiToCameraDashLine = true;
  public boolean wifiToCloudDashLine = true;
  public boolean deviceToWifiDashLine = true;
  public boolean deviceToCloudDashLine = true;
  public Paint dashPaint;
  public Paint fillPaint;
  public Bitmap dotBitmap;

  /**
   * Error flags: each one draws dotBitmap at the midpoint of one link. When a flag is set,
   * dotBitmap and both icons of that link must already be assigned, because the dot code checks
   * none of them for null.
   */
  public boolean errorWifiToCamera = false;
  public boolean errorWifiToCloud = false;
  public boolean errorDeviceToCloud = false;
  public boolean errorDeviceToWifi = false;

  public final class NodeViews {
    public ImageView icon;
    public TextView title;
    public TextView value;

    public NodeViews(View view) {
      icon = view.findViewById(R.id.node_icon);
      title = view.findViewById(R.id.node_title);
      value = view.findViewById(R.id.node_value);
    }
  }

  public ImageView cameraIcon;

  public NodeViews signalViews;

  public ImageView deviceIcon;
  /**
   * Set by setOutdoorCostTime. When true, the wifi-to-cloud or device-to-cloud line is drawn with
   * fillPaint and its label is shown.
   */
  public boolean highCostTime = false;

  public TextView cloudLabelView;
  public TextView deviceLabelView;

  public View cameraWifiView;
  public TextView cameraWifiNameText;
  public TextView deviceNetworkText;
  public TextView deviceWifiText;

  public DetectResultLayout(Context context) {
    super(context);
    initPaints();
  }

  public DetectResultLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public final void initPaints() {
    // Both paints use this dimension as dash and gap length, so lines alternate equal on and off
    // segments. fillPaint shares the width and dash pattern and differs in color and style.
    float dashedLineWidth = getResources().getDimension(R.dimen.detect_result_layout);
    DashPathEffect dashPathEffect =
        new DashPathEffect(new float[] {dashedLineWidth, dashedLineWidth}, 0);
    dashPaint = new Paint();
    dashPaint.setAntiAlias(true); // 设置非锯齿
    dashPaint.setStyle(Paint.Style.STROKE);
    dashPaint.setStrokeCap(Paint.Cap.ROUND);
    dashPaint.setColor(getResources().getColor(R.color.detect_result_layout_2));
    dashPaint.setStrokeWidth(getResources().getDimension(R.dimen.detect_result_layout_2));
    dashPaint.setPathEffect(dashPathEffect);

    fillPaint = new Paint();
    fillPaint.setAntiAlias(true); // 设置非锯齿
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setStrokeCap(Paint.Cap.ROUND);
    fillPaint.setColor(getResources().getColor(R.color.detect_result_layout));
    fillPaint.setStrokeWidth(getResources().getDimension(R.dimen.detect_result_layout_2));
    fillPaint.setPathEffect(dashPathEffect);
  }

  @Override
  public final void dispatchDraw(Canvas canvas) {
    // Children are drawn first, so the dots and lines land on top of them. Dots are drawn before
    // lines, so a line crossing a dot paints over it.
    super.dispatchDraw(canvas);

    if (errorWifiToCamera) {
      int y = (int) (cameraIcon.getY() + cameraIcon.getHeight() / 2);
      // midpoint of the camera to gateway line
      int centerX = (int) (cameraIcon.getWidth() * 0.85 + cameraIcon.getX()
          + (gatewayIcon.getX() + (int) (gatewayIcon.getWidth() * 0.15))) / 2;
      // With the camera at x 0 and width 100 and the gateway at x 300 and width 100, the line ends
      // are 85 and 315, so the dot is centered at 200.
      canvas.drawBitmap(dotBitmap, centerX - dotBitmap.getWidth()/2, y - dotBitmap.getHeight()/2, dashPaint);
    }

    // A failed gateway-to-cloud link clears highCostTime during this pass, before the line code
    // below reads it. That line and cloudLabelView then fall back to the plain state. The
    // device-to-wifi block does the same.
    if (errorWifiToCloud) {
      int y = (int) (gatewayIcon.getY() + gatewayIcon.getHeight() / 2);
      // midpoint of the gateway to cloud line
      int centerX = (int) (gatewayIcon.getWidth() * 0.85 + gatewayIcon.getX()
          + (cloudIcon.getX() + (int) (cloudIcon.getWidth() * 0.1))) / 2;
      canvas.drawBitmap(dotBitmap, centerX - dotBitmap.getWidth()/2, y - dotBitmap.getHeight()/2, dashPaint);

      // clear ping result
      setOutdoorCostTime(0L);
    }

    if (errorDeviceToCloud) {
      // Vertically halfway between the top of the device icon and the point at 85% of the cloud
      // icon's height. The x is the midpoint of the device-to-cloud line's ends.
      int centerY = (int) (deviceIcon.getY()
          + (int) (cloudIcon.getHeight() * 0.85 + cloudIcon.getY())) / 2;

      int centerX = (int) (deviceIcon.getWidth() * 0.85 + deviceIcon.getX()
          + (cloudIcon.getX() + (int) (cloudIcon.getWidth() * 0.15))) / 2;
      canvas.drawBitmap(dotBitmap, centerX - dotBitmap.getWidth()/2, centerY - dotBitmap.getHeight()/2, dashPaint);
    }

    if (errorDeviceToWifi) {
      // Y is midway between a point 10% of the gateway's height below its bottom edge and the top
      // of the device icon. X is the gateway's center, the same x as the vertical device-to-wifi
      // line.
      int centerY = (int) (gatewayIcon.getY() + gatewayIcon.getHeight() * 1.1 + (int) deviceIcon.getY()) / 2;

      int centerX = (int) (gatewayIcon.getX()) + gatewayIcon.getWidth()/2;
      canvas.drawBitmap(dotBitmap, centerX - dotBitmap.getWidth()/2, centerY - dotBitmap.getHeight()/2, dashPaint);

      // clear ping result
      setOutdoorCostTime(0L);
    }

    if (wifiToCameraDashLine) {
      // Unlike the error dots, each line is skipped while either of its icons is unassigned.
      if (cameraIcon != null && gatewayIcon != null) {
        int startX = (int) (cameraIcon.getX() + cameraIcon.getWidth() * 0.85);
        float stopX = gatewayIcon.getX() + (int) (gatewayIcon.getWidth() * 0.15);
        int y = (int) (cameraIcon.getY() + cameraIcon.getHeight() / 2);
        canvas.drawLine(startX, y, stopX, y, dashPaint);
      }
    }

    if (wifiToCloudDashLine) {
      if (gatewayIcon != null && cloudIcon != null) {
        int y = (int) (gatewayIcon.getY() + gatewayIcon.getHeight() / 2);
        int startX = (int) (gatewayIcon.getX() + gatewayIcon.getWidth() * 0.85);
        float stopX = cloudIcon.getX() + (int) (cloudIcon.getWidth() * 0.1);
        // Highlighted only when the link has no error, the device-to-wifi link is on and cost time
        // is high. In the state set by showCloudState, the first two already hold.
        canvas.drawLine(startX, y, stopX, y,
            (!errorWifiToCloud & deviceToWifiDashLine & highCostTime) ? fillPaint : dashPaint);
      }
      // Visibility is changed inside the draw pass and only while this link is enabled. When the
      // link is off, the label keeps its last visibility.
      if (cloudLabelView != null)
        cloudLabelView.setVisibility((!errorWifiToCloud & deviceToWifiDashLine & highCostTime)
            ? VISIBLE
            : GONE);
    }

    if (deviceToWifiDashLine) {
      if (deviceIcon != null && gatewayIcon != null) {
        int left = (int) (gatewayIcon.getX());
        int x = left + gatewayIcon.getWidth()/2;
        int startY = (int) (gatewayIcon.getY() + gatewayIcon.getHeight());
        int stopY = (int) (deviceIcon.getY());
        canvas.drawLine(x, startY, x, stopY, dashPaint);
      }
    }

    if (deviceToCloudDashLine) {
      if (deviceIcon != null && cloudIcon != null) {
        // Runs from the device icon's top edge at 85% of its width to a point 15% into the cloud
        // icon and 85% down its height.
        int startX = (int) (deviceIcon.getX()) + (int) (deviceIcon.getWidth() * 0.85);
        int startY = (int) (deviceIcon.getY());
        int stopX = (int) (cloudIcon.getX() + (int) (cloudIcon.getWidth() * 0.15));
        int stopY = (int) (cloudIcon.getY() + cloudIcon.getHeight() * 0.85);
        canvas.drawLine(startX, startY, stopX, stopY,
            (!errorDeviceToCloud & highCostTime) ? fillPaint : dashPaint);
      }
      // Needs the device-to-wifi link off, which is the state showGatewayState sets. The cloud
      // label needs it on, so one pass makes at most one of the two labels visible.
      if (deviceLabelView != null)
        deviceLabelView.setVisibility(
            (!errorDeviceToCloud & !deviceToWifiDashLine & highCostTime)
                ? VISIBLE
                : GONE);
    }
  }

  public void setOutdoorCostTime(long ms) {
    // Strictly greater: 2000 ms leaves highCostTime false, while 2001 ms sets it.
    highCostTime = ms > TimeUnit.SECONDS.toMillis(2);
  }

  public void setWifiToCameraDashLine(boolean wifiToCameraDashLine) {
    this.wifiToCameraDashLine = wifiToCameraDashLine;
  }

  public void setWifiToCloudDashLine(boolean wifiToCloudDashLine) {
    this.wifiToCloudDashLine = wifiToCloudDashLine;
  }

  public void setDeviceToWifiDashLine(boolean deviceToWifiDashLine) {
    this.deviceToWifiDashLine = deviceToWifiDashLine;
  }

  public void setDeviceToCloudDashLine(boolean deviceToCloudDashLine) {
    this.deviceToCloudDashLine = deviceToCloudDashLine;
  }


  public final void showLatency(int latencyMs) {
    int iconResId;
    int textColorId;

    // Levels 2, 3 and 4 each pick an icon and a text color. Any other level falls to the default
    // pair.
    switch (CameraStatus.aqi_impact(latencyMs)) {
      case 2:
        iconResId = R.drawable.all_wifi_signal_weak_32dp;
        textColorId = R.color.detect_result_layout_3;
        break;

      case 3:
        iconResId = R.drawable.all_wifi_signal_normal_32dp;
        textColorId = R.color.data_history_activity;
        break;

      case 4:
        iconResId = R.drawable.all_wifi_signal_strong_32dp;
        textColorId = R.color.data_history_activity;
        break;

      default:
        iconResId = R.drawable.all_wifi_signal_very_weak_32dp;
        textColorId = R.color.detect_result_layout_4;
        break;
    }

    // A negative latency shows "--", while the icon still comes from the switch above.
    String value = latencyMs >= 0 ? String.valueOf(latencyMs) : "--";

    signalViews.icon.setVisibility(VISIBLE);
    signalViews.title.setVisibility(VISIBLE);
    signalViews.value.setVisibility(VISIBLE);
    signalViews.icon.setImageResource(iconResId);
    signalViews.value.setText(value);

    int color = getResources().getColor(textColorId);
    signalViews.value.setTextColor(color);
  }

  /**
   * Also replaces the signal icon with the no-signal image, because setErrorWifiToCamera sets it
   * whatever the flag. Callers that want a latency icon call showLatency afterwards.
   */
  public final void clearErrors() {
    setErrorWifiToCamera(false);
    setErrorWifiToCloud(false);
    setErrorDeviceToWifi(false);
    setErrorDeviceToCloud(false);
  }

  public final void enableDashLines() {
    setWifiToCameraDashLine(true);
    setWifiToCloudDashLine(true);
    setDeviceToWifiDashLine(true);
    setDeviceToCloudDashLine(true);
  }

  public void setErrorWifiToCamera(boolean errorWifiToCamera) {
    this.errorWifiToCamera = errorWifiToCamera;
    signalViews.icon.setImageResource(R.drawable.all_wifi_no_signal_32dp);
  }

  public void setErrorWifiToCloud(boolean errorWifiToCloud) {
    this.errorWifiToCloud = errorWifiToCloud;
  }

  public void setErrorDeviceToCloud(boolean errorDeviceToCloud) {
    this.errorDeviceToCloud = errorDeviceToCloud;
  }

  public void setErrorDeviceToWifi(boolean errorDeviceToWifi) {
    this.errorDeviceToWifi = errorDeviceToWifi;
  }

  public final void showCloudState(String cameraWifiName, int latencyMs, String deviceWifiName) {
    // Order matters. Flags are reset first, then one device link is turned off. showLatency runs
    // after clearErrors so its icon replaces the no-signal image. Cloud state keeps the
    // device-to-wifi path and drops the direct device-to-cloud line.
    clearErrors();
    enableDashLines();
    setDeviceToCloudDashLine(false);

    showLatency(latencyMs);

    setCameraWifiName(cameraWifiName);
    setDeviceWifiName(deviceWifiName);
  }

  public final void showGatewayState(String cameraWifiName, int latencyMs, String deviceNetworkName) {
    clearErrors();
    enableDashLines();
    // Gateway state does the opposite: it drops the device-to-wifi line, keeps the direct
    // device-to-cloud line, and shows a device network name in place of a wifi name.
    setDeviceToWifiDashLine(false);

    setCameraWifiName(cameraWifiName);
    showLatency(latencyMs);

    setDeviceNetwork(deviceNetworkName);
  }

  public void setCameraWifiName(String name) {
    // A null or empty name hides cameraWifiView, but the text is still set. The other two name
    // setters follow the same rule.
    cameraWifiView.setVisibility(!TextUtils.isEmpty(name) ? VISIBLE : GONE);
    cameraWifiNameText.setText(name);
  }

  public void setDeviceNetwork(String deviceNetwork) {
    deviceNetworkText.setVisibility(!TextUtils.isEmpty(deviceNetwork) ? VISIBLE : GONE);
    deviceNetworkText.setText(deviceNetwork);
  }

  public void setDeviceWifiName(String name) {
    deviceWifiText.setVisibility(!TextUtils.isEmpty(name) ? VISIBLE : GONE);
    deviceWifiText.setText(name);
  }
}
