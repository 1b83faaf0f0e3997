/*
 * Converts dp to pixels and reads the display size, using either the application's resources or an
 * activity's.
 */
package com.zenvolio.core.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.zenvolio.core.BaseApplication;

public class DeviceUtils {
    public static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
        // which becomes 8 px.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    /** {width, height} of the activity's display in pixels. */
    public static int[] getDeviceInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
