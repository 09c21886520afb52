/*
 * Converts density-independent sizes to pixels using the system display density, and reports the
 * full physical screen size. It picks a direct API or a reflective fallback depending on platform
 * level. getMaxScreenDimension builds on getRealDisplaySize. Failures along the way are handed to
 * ExceptionLogger instead of being thrown.
 */
package app.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (dp == 0) {
            return 0;
        }
        // Rounds up, so any positive fraction of a pixel becomes a whole pixel: at density 1.5, 3
        // dp gives 4.5 and returns 5.
        return (int) Math.ceil(density * dp);
    }

    public static Point getRealDisplaySize(Context context) {
        Point size = new Point();

        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(size);
            } else {
                // Older releases only expose the raw size through hidden methods
                try {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    size.set(
                            (Integer) mGetRawW.invoke(windowManager.getDefaultDisplay()),
                            (Integer) mGetRawH.invoke(windowManager.getDefaultDisplay())
                    );
                } catch (Exception e) {
                    size.set(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
                    ExceptionLogger.log(e);
                }
            }
        } catch (Exception ex) {
            // If even the window service fails, the point keeps its initial 0 by 0 size, and
            // getMaxScreenDimension then returns 0.
            ExceptionLogger.log(ex);
        }

        return size;
    }

    public static int getMaxScreenDimension(Context context) {
        Point screenSize = getRealDisplaySize(context);
        return Math.max(screenSize.x, screenSize.y);
    }
}
