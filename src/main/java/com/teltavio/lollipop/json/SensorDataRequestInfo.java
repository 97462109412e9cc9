/*
 * Carries a camera id and an update-after timestamp, stored as its decimal string, for a sensor
 * data request.
 */
package com.teltavio.lollipop.json;

public class SensorDataRequestInfo {
    private String cameraId;
    private String updateAfter;

    public SensorDataRequestInfo(String cameraId, long updateAfter) {
        this.cameraId = cameraId;
        this.updateAfter = String.valueOf(updateAfter);
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getUpdateAfter() {
        return updateAfter;
    }
}
