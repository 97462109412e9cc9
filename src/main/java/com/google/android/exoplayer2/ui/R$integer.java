/*
 * Holds fixed int resource identifiers for integer resources of the player UI package, read as
 * static constants.
 */
package com.google.android.exoplayer2.ui;

public final class R$integer {
   public static final int cancel_button_image_alpha = 2131427332;
   public static final int exo_media_button_opacity_percentage_disabled = 2131427337;
   public static final int exo_media_button_opacity_percentage_enabled = 2131427338;
   public static final int status_bar_notification_info_maxnum = 2131427398;

   /**
    * Private, so the class only holds constants.
    */
   private R$integer() {
   }
}
