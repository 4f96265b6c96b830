/*
 * Estimates the navigation bar height as the real screen height minus the default display's usable
 * height, calling Display.getRealMetrics through reflection.
 */
package com.client.tds.app.tdsandroid.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {
    /**
     * Difference between the real screen height and the height of the default display,
     * or 0 if the real metrics cannot be read.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        try {
            // Any exception during the reflective call leaves result at 0.
            Class displayClass = Class.forName("android.view.Display");
            Method method = displayClass.getMethod("getRealMetrics",
                    DisplayMetrics.class);
            method.invoke(display, realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int displayHeight = windowManager.getDefaultDisplay().getHeight();

            // Example: a real height of 2340 px and a display height of 2200 px give 140.
            result = realHeight - displayHeight;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
