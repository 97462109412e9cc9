package com.teltavio.lollipop.diagnosis;

/**
 * Request type codes read by DetectTaskFactory.createTask. No type uses the value 2.
 */
public abstract class DetectRequests {

  static final int TYPE_CAMERA_DETECTION = 0;

  static final int TYPE_TIMER_DETECTION = 1;

  static final int TYPE_DIAGNOSIS_SESSION = 3;

  /**
   * Ping camera host. The ping types also identify the results reported back by ping tasks.
   */
  static final int TYPE_PING_CAMERA = 4;

  /**
   * Ping router IP.
   */
  static final int TYPE_PING_ROUTER = 5;

  /**
   * Ping cloud server domain.
   */
  static final int TYPE_PING_CLOUD = 6;

  static final int TYPE_SERVER_PING = 7;

  public static final class DetectRequest {

    /**
     * Any value without a matching TYPE_ constant makes createTask return null.
     */
    public int type;

  }
}
