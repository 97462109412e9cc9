/*
 * Paint subclass that clamps alpha to 0..255 and makes setTextLocales do nothing.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import com.airbnb.lottie.utils.MiscUtils;

public final class AlphaPaint extends Paint {
   public AlphaPaint() {
   }

   public AlphaPaint(int flags) {
      super(flags);
   }

   public AlphaPaint(int flags, PorterDuff.Mode mode) {
      super(flags);
      this.setXfermode(new PorterDuffXfermode(mode));
   }

   public AlphaPaint(PorterDuff.Mode mode) {
      this.setXfermode(new PorterDuffXfermode(mode));
   }

   @Override
   public void setAlpha(int alpha) {
      // Below API 30, alpha is written into the color's top byte with the RGB bits kept; for
      // example, alpha 300 clamps to 255.
      if (Build.VERSION.SDK_INT < 30) {
         int color = this.getColor();
         this.setColor(color & 16777215 | MiscUtils.clamp(alpha, 0, 255) << 24);
      } else {
         super.setAlpha(MiscUtils.clamp(alpha, 0, 255));
      }

   }

   @Override
   public void setTextLocales(LocaleList locales) {
   }
}
