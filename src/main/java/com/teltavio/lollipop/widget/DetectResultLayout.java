/*
 * Draws a network-check diagram. After inflateLayout loads the camera, router, cloud and device
 * icons and a status indicator, each show… method clears the error and connector flags and then
 * sets the ones for one state. dispatchDraw reads those flags on each pass. It draws connector
 * lines between the icons and a dot bitmap on each link marked as failing. The router-cloud and
 * device-cloud lines switch to errorPaint from the outdoor-cost flag, and dispatchDraw clears that
 * flag when a router-cloud or router-device error is set. The badge and tip visibility are
 * recomputed while drawing, and the flag setters never invalidate, so changes show on the next
 * redraw.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.utils.BitmapUtils;

/**
 * Composite view, contains:
 * <p>
 * - Indicator
 * - Ip camera
 * - Network info icon
 */
public class DetectResultLayout extends FrameLayout {
    private final String logTag = DetectResultLayout.class.getSimpleName();
    private ImageView cameraIcon;
    private ImageView routerIcon;
    private ImageView cloudIcon;
    private ImageView deviceIcon;
    private StatusIndicator statusIndicator;
    private View cameraNameView;
    private TextView cameraNameText;
    private TextView deviceNetworkText;
    private TextView deviceWifiNameText;
    private TextView badgeView;
    private TextView tipView;
    private Paint normalPaint;
    private Paint errorPaint;
    private Bitmap dotBitmap;
    /**
     * Each …Dash flag, when true, makes dispatchDraw draw that connector line; all four start true
     * and enableDashLines restores them.
     */
    private boolean wifiToCameraDash = true;
    private boolean wifiToCloudDash = true;
    private boolean deviceToWifiDash = true;
    private boolean deviceToCloudDash = true;
    /**
     * Each error flag, when true, makes dispatchDraw draw a dot bitmap at the midpoint of that
     * link; clearErrors resets all four but leaves outdoorCostHigh alone.
     */
    private boolean errorWifiToCamera = false;
    private boolean errorWifiToCloud = false;
    private boolean errorDeviceToCloud = false;
    private boolean errorDeviceToWifi = false;
    /**
     * Changed only through setOutdoorCostTime; when true it can switch the router-cloud and
     * device-cloud lines to errorPaint and gates the badge and tip.
     */
    private boolean outdoorCostHigh = false;

    /**
     * Only the paints are built here; every child view field stays null until inflateLayout is
     * called.
     */
    public DetectResultLayout(Context context) {
        super(context);
        init();
    }

    public DetectResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Shows the active internet icon only when neither cloud link is in error and outdoor cost is
     * not high; it uses cloudIcon, so inflateLayout must run first.
     */
    public void refreshCloudIcon() {
        setCloudIcon(!errorDeviceToCloud && !errorWifiToCloud && !outdoorCostHigh);
    }


    /**
     * setErrorWifiToCamera also sets the indicator icon to the camera-no-wifi image, so this needs
     * statusIndicator and replaces whatever icon it showed.
     */
    private void clearErrors() {
        setErrorWifiToCamera(false);
        setErrorWifiToCloud(false);
        setErrorDeviceToWifi(false);
        setErrorDeviceToCloud(false);
    }

    private void init() {
        createPaints();
    }


    private void setCloudIcon(boolean connected) {
        cloudIcon.setImageResource(connected ? R.drawable.active_internet : R.drawable.inactive_internet);
    }

    private void createPaints() {
        // Both paints get the same width and equal dash and gap lengths, and differ in colour and
        // paint style, so selectPaint picks between two dashed looks.
        float dashWidth = getResources().getDimension(R.dimen.wifi_strength_detect_connect_line_dash);
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeCap(Paint.Cap.ROUND);
        normalPaint.setColor(getResources().getColor(R.color.wifi_signal_detection_line_normal_color));
        normalPaint.setStrokeWidth(getResources().getDimension(R.dimen.wifi_strength_detect_line_width));
        normalPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashWidth}, 0));

        errorPaint = new Paint();
        errorPaint.setAntiAlias(true);
        errorPaint.setStyle(Paint.Style.FILL);
        errorPaint.setStrokeCap(Paint.Cap.ROUND);
        errorPaint.setColor(getResources().getColor(R.color.wifi_signal_detection_line_error_color));
        errorPaint.setStrokeWidth(getResources().getDimension(R.dimen.wifi_strength_detect_line_width));
        errorPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashWidth}, 0));
    }


    private void showIndicator() {
        statusIndicator.startLoading();
    }

    /**
     * Inflates the child views and switches this view to a software layer.
     */
    public void inflateLayout() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a null root the inflated view is not attached, so addView attaches it explicitly;
        // each call adds another copy and repoints the fields to the newest one.
        final View layout = inflater.inflate(R.layout.wifi_detection_composite_view, null, true);
        addView(layout);

        cameraIcon = layout.findViewById(R.id.ip_camera);
        routerIcon = layout.findViewById(R.id.wifi_router);
        cloudIcon = layout.findViewById(R.id.cloud);
        deviceIcon = layout.findViewById(R.id.device);
        // StatusIndicator looks up its own icon, label and value views inside the same inflated
        // layout.
        statusIndicator = new StatusIndicator(layout);
        cameraNameView = layout.findViewById(R.id.camera_wifi_info);
        cameraNameText = layout.findViewById(R.id.camera_wifi_name);
        deviceNetworkText = layout.findViewById(R.id.device_wifi_info);
        deviceWifiNameText = layout.findViewById(R.id.device_internet_info);
        badgeView = layout.findViewById(R.id.outdoor_badge);
        tipView = layout.findViewById(R.id.locate_to_find_error);
        dotBitmap = BitmapUtils.getBitmap(getContext(), R.drawable.dot);
    }

    /**
     * Resets to the loading state: no errors, all four connectors drawn, text labels hidden and
     * the spinner started; call after inflateLayout.
     */
    public void prepareDetect() {
        Log.d(logTag, "prepareDetect");
        clearErrors();
        enableDashLines();
        cameraNameView.setVisibility(GONE);
        deviceNetworkText.setVisibility(GONE);
        deviceWifiNameText.setVisibility(GONE);
        showIndicator();
    }

    private void enableDashLines() {
        setWifiToCameraDashLine(true);
        setWifiToCloudDashLine(true);
        setDeviceToWifiDashLine(true);
        setDeviceToCloudDashLine(true);
    }

    /**
     * Starts from the cleared state, hides the device-router connector, then fills the camera
     * Wi-Fi name, the progress value and the device network; a null or empty string hides its
     * label.
     */
    public void showWifiConnecting(String cameraWifiName, int value, String deviceNetwork) {
        clearErrors();
        enableDashLines();
        setDeviceToWifiDashLine(false);
        setCameraWifiName(cameraWifiName);
        showProgress(value);
        setDeviceNetwork(deviceNetwork);
    }

    /**
     * Marks the router-camera and router-cloud links as failing, so dispatchDraw puts dots on
     * both, and shows the device network; the progress value and camera name keep their previous
     * content.
     */
    public void showWifiError(String deviceNetwork) {
        clearErrors();
        enableDashLines();
        setDeviceToWifiDashLine(false);
        setErrorWifiToCloud(true);
        setErrorWifiToCamera(true);
        setDeviceNetwork(deviceNetwork);
    }

    /**
     * Same as the connecting state plus a router-cloud error dot; the error is set after
     * showWifiConnecting because that call clears all errors.
     */
    public void showWifiCloudError(String cameraWifiName, int value, String deviceNetwork) {
        showWifiConnecting(cameraWifiName, value, deviceNetwork);
        setErrorWifiToCloud(true);
    }

    /**
     * Hides the device-cloud connector instead of the device-router one and puts the device
     * network text in the device Wi-Fi name label.
     */
    public void showDeviceCloudConnecting(String cameraWifiName, int value, String deviceNetwork) {
        clearErrors();
        enableDashLines();
        setDeviceToCloudDashLine(false);
        showProgress(value);
        setCameraWifiName(cameraWifiName);
        setDeviceWifiName(deviceNetwork);
    }

    /**
     * Adds a router-cloud error dot after the device-cloud connecting state, which has already
     * cleared errors.
     */
    public void showCloudConnectError(String cameraWifiName, int value, String deviceNetwork) {
        showDeviceCloudConnecting(cameraWifiName, value, deviceNetwork);
        setErrorWifiToCloud(true);
    }

    /**
     * Reuses the connecting state with null texts and -1 progress, which hides both labels and
     * sets "--". It then adds a device-cloud error and hides the indicator that showProgress just
     * made visible. Finally it shows the inactive cloud icon.
     */
    public void showNetworkUnavailable() {
        Log.d(logTag, "showNetworkNotAvailable");
        showWifiConnecting(null, -1, null);

        setErrorDeviceToCloud(true);

        //hide detected data
        statusIndicator.setAllVisibility(GONE);
        cameraNameView.setVisibility(GONE);
        deviceNetworkText.setVisibility(GONE);

        setCloudIcon(false);
    }

    /**
     * Picks icon and value colour by range: below 60 is error, 60 to 69 warning, 70 and up normal.
     * For example 65 gives the warning icon, and -1 gives the error icon with the text "--".
     */
    public void showProgress(int progress) {
        int iconResId;
        int color;
        if (progress < 60) {
            iconResId = R.drawable.ic_wifi_detect_error;
            color = R.color.wifi_signal_detection_no_wifi;
        } else if (progress < 70) {
            iconResId = R.drawable.ic_wifi_detect_warning;
            color = R.color.circular_progress_broken_color;
        } else {
            iconResId = R.drawable.ic_wifi_detect_normal;
            color = R.color.wifi_signal_detection_connect;
        }
        String status = progress >= 0 ? String.valueOf(progress) : "--";
        statusIndicator.setAllVisibility(VISIBLE);
        statusIndicator.setIconResource(iconResId);
        statusIndicator.setValue(status, getResources().getColor(color));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the lines and dots land on top of the icons; dots come
        // before lines, so a line is painted over a dot on the same link.
        super.dispatchDraw(canvas);

        if (errorWifiToCamera) {
            drawCameraToRouterDot(canvas);
        }
        if (errorWifiToCloud) {
            drawRouterToCloudDot(canvas);
            // This clears outdoorCostHigh before the line and badge checks below run, so in the
            // same pass the router-cloud line uses normalPaint and the badge and tip are hidden.
            setOutdoorCostTime(0);
        }
        if (errorDeviceToCloud) {
            drawDeviceToCloudDot(canvas);
        }
        if (errorDeviceToWifi) {
            drawRouterToDeviceDot(canvas);
            setOutdoorCostTime(0);
        }
        if (wifiToCameraDash) {
            drawCameraToRouterLine(canvas);
        }
        if (wifiToCloudDash) {
            drawRouterToCloudLine(canvas);
            // The badge shows only when the device-router connector is drawn, there is no
            // router-cloud error and outdoor cost is high; the non-short-circuit & gives the same
            // result as && here.
            setBadgeVisible(deviceToWifiDash & !errorWifiToCloud & outdoorCostHigh);
        }
        if (deviceToWifiDash) {
            drawRouterToDeviceLine(canvas);
        }
        if (deviceToCloudDash) {
            drawDeviceToCloudLine(canvas);
            // The tip needs the device-router connector to be off while the badge needs it on, so
            // one pass never sets both visible; when a connector flag is false, its label keeps
            // its earlier visibility.
            setTipVisible(!deviceToWifiDash & !errorDeviceToCloud & outdoorCostHigh);
        }
    }

    /**
     * Runs diagonally from the device's top edge at 85% of its width to the cloud at 15% of its
     * width and 85% of its height. It returns early until inflateLayout has set the icons.
     */
    private void drawDeviceToCloudLine(Canvas canvas) {
        if (deviceIcon == null || cloudIcon == null) {
            return;
        }
        int startX = (int) deviceIcon.getX() + (int) (deviceIcon.getWidth() * 0.85);
        int startY = (int) (deviceIcon.getY());
        int endX = (int) (cloudIcon.getX() + (int) (cloudIcon.getWidth() * 0.15));
        int endY = (int) (cloudIcon.getY() + cloudIcon.getHeight() * 0.85);

        canvas.drawLine(startX, startY, endX, endY, selectPaint(!errorDeviceToCloud & outdoorCostHigh));
    }

    /**
     * Horizontal line at the router's vertical centre, from 85% of the router's width to 10% into
     * the cloud; endY reuses startY, so the line stays level wherever the cloud sits.
     */
    private void drawRouterToCloudLine(Canvas canvas) {
        if (cloudIcon == null || routerIcon == null) {
            return;
        }
        int startX = (int) (routerIcon.getX() + routerIcon.getWidth() * 0.85);
        int startY = (int) (routerIcon.getY() + routerIcon.getHeight() / 2);
        float endX = cloudIcon.getX() + (int) (cloudIcon.getWidth() * 0.1);
        int endY = startY;

        canvas.drawLine(startX, startY, endX, endY, selectPaint(deviceToWifiDash & !errorWifiToCloud & outdoorCostHigh));
    }

    /**
     * Vertical line from the router's bottom centre down to the device's top, always in
     * normalPaint.
     */
    private void drawRouterToDeviceLine(Canvas canvas) {
        if (deviceIcon == null || routerIcon == null) {
            return;
        }
        int startX = (int) routerIcon.getX() + routerIcon.getWidth() / 2;
        int startY = (int) (routerIcon.getY() + routerIcon.getHeight());
        int endX = startX;
        int endY = (int) deviceIcon.getY();

        canvas.drawLine(startX, startY, endX, endY, normalPaint);
    }

    /**
     * Horizontal line at the camera's vertical centre, from 85% of the camera's width to 15% into
     * the router, always in normalPaint.
     */
    private void drawCameraToRouterLine(Canvas canvas) {
        if (cameraIcon == null || routerIcon == null) {
            return;
        }
        int startX = (int) (cameraIcon.getX() + cameraIcon.getWidth() * 0.85);
        int startY = (int) (cameraIcon.getY() + cameraIcon.getHeight() / 2);
        float endX = routerIcon.getX() + (int) (routerIcon.getWidth() * 0.15);
        int endY = startY;

        canvas.drawLine(startX, startY, endX, endY, normalPaint);
    }

    /**
     * These four setters only store the flag; the change appears when the view next redraws.
     */
    public void setWifiToCameraDashLine(boolean wifiToCamera) {
        this.wifiToCameraDash = wifiToCamera;
    }

    public void setWifiToCloudDashLine(boolean wifiToCloud) {
        this.wifiToCloudDash = wifiToCloud;
    }

    public void setDeviceToWifiDashLine(boolean deviceToWifi) {
        this.deviceToWifiDash = deviceToWifi;
    }

    public void setDeviceToCloudDashLine(boolean deviceToCloud) {
        this.deviceToCloudDash = deviceToCloud;
    }

    public void setCameraWifiName(String ssid) {
        // TextUtils.isEmpty treats null and empty alike, so either hides the label; the text is
        // still set.
        cameraNameView.setVisibility(TextUtils.isEmpty(ssid) ? GONE : VISIBLE);
        cameraNameText.setText(ssid);
    }

    public void setDeviceNetwork(String deviceNetwork) {
        deviceNetworkText.setVisibility(TextUtils.isEmpty(deviceNetwork) ? GONE : VISIBLE);
        deviceNetworkText.setText(deviceNetwork);
    }

    public void setDeviceWifiName(String deviceWifiName) {
        deviceWifiNameText.setVisibility(TextUtils.isEmpty(deviceWifiName) ? GONE : VISIBLE);
        deviceWifiNameText.setText(deviceWifiName);
    }

    public void setErrorWifiToCamera(boolean error) {
        this.errorWifiToCamera = error;
        // The icon is set to the camera-no-wifi image whatever the flag, so clearErrors also
        // replaces the current indicator icon.
        int resId = R.drawable.camera_no_wifi;
        statusIndicator.setIconResource(resId);
    }

    public void setErrorWifiToCloud(boolean errorWifiToCloud) {
        this.errorWifiToCloud = errorWifiToCloud;
    }

    public void setErrorDeviceToCloud(boolean error) {
        this.errorDeviceToCloud = error;
    }

    public void setErrorDeviceToWifi(boolean error) {
        this.errorDeviceToWifi = error;
    }

    /**
     * @param costTime the outdoor cost time is counted as high when it is above 2000
     */
    public void setOutdoorCostTime(long costTime) {
        // For example 2000 gives false and 2001 gives true; dispatchDraw calls this with 0 to
        // clear the flag.
        outdoorCostHigh = costTime > 2000;
    }

    /**
     * Draw dot in camera-router line
     */
    private void drawCameraToRouterDot(Canvas canvas) {
        // Midpoint of the camera-router line at the same centre Y, with X the average of the
        // line's two end Xs. For example a camera at 0 with width 100 and a router at 300 with
        // width 100 give (85 + 315) / 2 = 200.
        int y = (int) (cameraIcon.getY() + cameraIcon.getHeight() / 2);
        int x = (int) (cameraIcon.getX() + cameraIcon.getWidth() * 0.85 + (routerIcon.getX() + (int) (routerIcon.getWidth() * 0.15)));
        //noinspection SuspiciousNameCombination
        x /= 2;
        // Offsetting by half the bitmap size centres the dot on the computed point.
        canvas.drawBitmap(dotBitmap, x - dotBitmap.getWidth() / 2, y - dotBitmap.getHeight() / 2, normalPaint);
    }

    /**
     * Draw dot in router-device line
     */
    private void drawRouterToDeviceDot(Canvas canvas) {
        // This halves the router top plus its height times 1.1 plus the device top. For example,
        // top 0, height 100 and device top 300 give 205.
        int y = (int) (routerIcon.getY() + routerIcon.getHeight() * 1.1 + (int) deviceIcon.getY());
        y /= 2;
        // X matches the router-device line, the router's horizontal centre.
        int x = (int) routerIcon.getX() + routerIcon.getWidth() / 2;
        canvas.drawBitmap(dotBitmap, x - dotBitmap.getWidth() / 2, y - dotBitmap.getHeight() / 2, normalPaint);
    }

    /**
     * Draw dot in router-cloud line
     */
    private void drawRouterToCloudDot(Canvas canvas) {
        int y = (int) (routerIcon.getY() + routerIcon.getHeight() / 2);
        // Averages the router-cloud line's start at 85% of the router's width and its end 10% into
        // the cloud.
        int x = (int) (routerIcon.getX() + routerIcon.getWidth() * 0.85 + (cloudIcon.getX() + (int) (cloudIcon.getWidth() * 0.1)));
        //noinspection SuspiciousNameCombination
        x /= 2;
        canvas.drawBitmap(dotBitmap, x - dotBitmap.getWidth() / 2, y - dotBitmap.getHeight() / 2, normalPaint);
    }

    /**
     * Draw dot in device-cloud line
     */
    private void drawDeviceToCloudDot(Canvas canvas) {
        // Averages the device top and the cloud's 85%-height point, the two end Ys of the
        // device-cloud line.
        int y = (int) (deviceIcon.getY() + (int) (cloudIcon.getY() + cloudIcon.getHeight() * 0.85));
        y /= 2;
        int x = (int) (deviceIcon.getX() + deviceIcon.getWidth() * 0.85 + (cloudIcon.getX() + (int) (cloudIcon.getWidth() * 0.15)));
        //noinspection SuspiciousNameCombination
        x /= 2;
        canvas.drawBitmap(dotBitmap, x - dotBitmap.getWidth() / 2, y - dotBitmap.getHeight() / 2, normalPaint);
    }

    private void setBadgeVisible(boolean visible) {
        // The null check lets dispatchDraw call this before inflateLayout has found the badge.
        if (badgeView != null) {
            badgeView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void setTipVisible(boolean visible) {
        if (tipView != null) {
            tipView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * True picks errorPaint, false picks normalPaint.
     */
    private Paint selectPaint(boolean b) {
        return (b) ? errorPaint : normalPaint;
    }

    /**
     * Wraps the icon, label and value views of the inflated layout; the label's text is never
     * changed here, only its visibility.
     */
    private class StatusIndicator {
        private ImageView iconView;
        private TextView labelView;
        private TextView valueView;

        StatusIndicator(View layout) {
            iconView = layout.findViewById(R.id.icon);
            labelView = layout.findViewById(R.id.label);
            valueView = layout.findViewById(R.id.value);
        }

        public void startLoading() {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.circular_progress_1);
            // The circular_progress_1 resource must inflate to an AnimationDrawable, or this cast
            // throws ClassCastException.
            AnimationDrawable drawable = (AnimationDrawable) iconView.getDrawable();
            drawable.start();
        }

        public void setAllVisibility(int visibility) {
            iconView.setVisibility(visibility);
            labelView.setVisibility(visibility);
            valueView.setVisibility(visibility);
        }

        public void setIconResource(int resId) {
            iconView.setImageResource(resId);
        }

        public void setValue(String value, int color) {
            valueView.setText(value);
            valueView.setTextColor(color);
        }
    }
}
