/*
 * Returns a bitmap whose width and height are both powers of two, passing it through unchanged
 * when they already are and stretching it up otherwise.
 */
package bralelin.inightwaterharmonizer;

import android.graphics.Bitmap;

public class ScalePowerof2 {

    public ScalePowerof2()
    {

    }

    public static Bitmap scalePowerof2(Bitmap inputBitmap)
    {
        Bitmap output = null;
        if (inputBitmap != null)
        {
            int bWidth = inputBitmap.getWidth();
            int bHeight = inputBitmap.getHeight();

            if ((isPowerof2(bWidth) & isPowerof2(bHeight)) == true)
            {
                output = inputBitmap;
            }
            else
            {
                // Each side is rounded up on its own, so the aspect ratio can change: 300x200
                // becomes 512x256, with filtering off.
                output = Bitmap.createScaledBitmap(inputBitmap,nextPowerof2(bWidth),nextPowerof2(bHeight),false);
            }
        }
        return output;
    }

    private static int nextPowerof2(int size)
    {

        // Doubles i from 1 and returns the first value not below size, so size 1 or less gives 1
        // and 300 gives 512.
        for (int i=1;i!=0;i<<=1)
        {
            if (i>=size)
            {
                return i;
            }
        }
        return 0;
    }

    private static boolean isPowerof2(int a)
    {

        for(int i=1;i!=0;i<<=1)
        {
            if (a==i)
            {
                return true;
            }
        }
        return false;
    }
}
