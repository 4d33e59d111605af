/*
 * Loads bitmaps from app assets or streams, computes a power-of-two downsampling factor, and looks
 * up a drawable by resource name. Every loader catches its failure, prints the stack trace and
 * returns null.
 */
package au.com.prirerex.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility functions to get images
 */
public class ImageUtils
{

   /**
    * Get bitmap from assets
    */
   public static Bitmap getBitmap(AssetManager assets, String resource)
   {
      try (InputStream in = assets.open(resource))
      {
         // A missing asset makes open throw IOException, and null is returned.
         return getBitmap(in);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return null;
   }

   public static Bitmap decodeSampledBitmapFromAssets(AssetManager assets, String resource, int inSampleSize)
   {

      try (InputStream in = assets.open(resource))
      {
         final BitmapFactory.Options options = new BitmapFactory.Options();
         // A factor of 4 decodes at a quarter of the width and height. BitmapFactory rounds other
         // values down to a power of two.
         options.inSampleSize = inSampleSize;
         options.inJustDecodeBounds = false;
         return BitmapFactory.decodeStream(in, null, options);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Expects options whose outWidth and outHeight were filled, usually by a bounds-only decode. It
    * doubles the factor while both halved sides, divided by the factor, stay above the target.
    * Example: 4000x3000 to 1000x750 gives halves 2000x1500; factor 2 is reached, then 2000 / 2 >
    * 1000 fails, so it returns 2. An image already within the target gives 1.
    */
   public static int calculateInSampleSize(BitmapFactory.Options options, int w, int h)
   {
      int out_h = options.outHeight;
      int out_w = options.outWidth;

      int inSampleSize = 1;

      if (out_h > h || out_w > w)
      {
         int halfHeight = out_h / 2;
         int halfWidth = out_w / 2;

         // Calculate the largest inSampleSize value that is a power of 2 and keeps both
         // height and width larger than the requested height and width.
         while ((halfHeight / inSampleSize) > h && (halfWidth / inSampleSize) > w)
         {
            inSampleSize *= 2;
         }
      }

      return inSampleSize;
   }

   /**
    * Get bitmap from inputstream
    * @return bitmap
    */
   public static Bitmap getBitmap(InputStream in)
   {
      Bitmap bmImg = null;
      try
      {
         bmImg = BitmapFactory.decodeStream(in);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return bmImg;
   }

   public static Drawable getDrawableImage(Context context, String name)
   {
      try
      {
         // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws, so an
         // unknown name yields null.
         return context.getResources().getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return null;
   }
}
