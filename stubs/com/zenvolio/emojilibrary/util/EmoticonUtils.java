/*
 * Stand-in for the emoticon library (com.zenvolio.emojilibrary), which is not part of this module
 * and cannot be had here: only the members the chat list calls, written from how it calls them.
 * Emoticons of type ANIMATED are GIFs, all others PNGs. A downloaded emoticon is the file
 * <files dir>/emoticon/<pkgid>/<id>.<gif|png>; its download address is that same name under the
 * base address in the system property "emoticon.base.url" (default http://emoticon.invalid, which
 * names no real host).
 */
package com.zenvolio.emojilibrary.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class EmoticonUtils {
    private static final int ANIMATED = 2;

    public static String getLocalPath(Context context, String pkgid, String id, int type) {
        File file = new File(context.getFilesDir(), "emoticon/" + fileName(pkgid, id, type));
        return file.isFile() ? file.getPath() : "";
    }

    public static String getEmoticonUrl(String pkgid, String id, int type) {
        return System.getProperty("emoticon.base.url", "http://emoticon.invalid") + "/" + fileName(pkgid, id, type);
    }

    /** Loads a local path or a URL into the view at that size, animated for the animated type. */
    public static void loadEmoticonView(String path, ImageView imageView, int width, int height, int type, Context context) {
        if (type == ANIMATED) {
            Glide.with(context).load(path).asGif().override(width, height).into(imageView);
        } else {
            Glide.with(context).load(path).asBitmap().override(width, height).into(imageView);
        }
    }

    private static String fileName(String pkgid, String id, int type) {
        return pkgid + "/" + id + (type == ANIMATED ? ".gif" : ".png");
    }
}
