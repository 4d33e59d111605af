/*
 * Applies a given typeface to the text a span covers, both when the text is measured and when it
 * is drawn, so line widths match the drawn glyphs.
 */
package au.com.prirerex.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan
{
   /**
    * Can be null. The context argument is not stored.
    */
   private Typeface mTypeface;

   /**
    * Apply the given {@link Typeface} to text.
    */
   public TypefaceSpan(Context context, Typeface typeface)
   {
      mTypeface = typeface;
   }

   @Override
   public void updateMeasureState(TextPaint p) {
      p.setTypeface(mTypeface);

      // Subpixel positioning is turned on in both methods so that measured and drawn advances stay
      // equal.
      p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
   }

   @Override
   public void updateDrawState(TextPaint tp) {
      tp.setTypeface(mTypeface);

      tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
   }
}
