package com.zenvolio.core.util;

import android.graphics.BitmapFactory;

import java.io.File;

public class BaseUtils {
    /** An http image URL asks the image server for that size in pixels; anything else is returned as it was. */
    public static String transformImageUrl(String url, int width, int height) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
    }

    /** The same with the size in dp. */
    public static String transformImageUrl(String url, float width, float height) {
        return transformImageUrl(url, DeviceUtils.dip2px(width), DeviceUtils.dip2px(height));
    }

    /** {width, height} of an image file, or null when it cannot be read. */
    public static int[] getWidthHeightFromPath(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }
}
