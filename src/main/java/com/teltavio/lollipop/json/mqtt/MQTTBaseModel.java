/*
 * Plain data holder with getters and setters for an int id, an int mono, a long epoch and a String
 * apikey; it has no other logic.
 */
package com.teltavio.lollipop.json.mqtt;

public class MQTTBaseModel {

  /**
   * id is given 0 explicitly; mono and epoch also start at 0 and apikey at null by Java field
   * defaults.
   */
  private int id = 0;

  private int mono;

  private long epoch;

  private String apikey;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getMono() {
    return mono;
  }

  public long getEpoch() {
    return epoch;
  }

  public void setMono(int mono) {
    this.mono = mono;
  }

  public void setEpoch(long epoch) {
    this.epoch = epoch;
  }

  public String getApikey() {
    return apikey;
  }

  public void setApikey(String apikey) {
    this.apikey = apikey;
  }

}
