/*
 * Reads a whole text stream into one string, line by line, using the platform default charset.
 */
package au.com.prirerex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils
{

   public static String getStringFromInputStream(InputStream is)
   {

      BufferedReader br = null;
      StringBuilder sb = new StringBuilder();

      String line;
      try
      {

         br = new BufferedReader(new InputStreamReader(is));
         // readLine strips line terminators and they are not added back, so "a\nb" becomes "ab".
         while ((line = br.readLine()) != null)
         {
            sb.append(line);
         }

      }
      catch (IOException e)
      {
         // On a read error, the text read so far is returned.
         e.printStackTrace();
      }
      finally
      {
         if (br != null)
         {
            try
            {
               // Closing the BufferedReader also closes the wrapped input stream.
               br.close();
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }

      return sb.toString();
   }

}
