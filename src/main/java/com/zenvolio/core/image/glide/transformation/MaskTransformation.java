/*
 * A Glide transformation that keeps a bitmap's pixels only where a mask drawable is opaque.
 * transform draws the mask stretched to the source's size, then draws the source over it with
 * SRC_IN, so each result pixel gets the source colour and the mask's alpha. emptyBitmap supplies
 * the target bitmap and is shared with CircleCropTransformation.
 */
package com.zenvolio.core.image.glide.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Cuts the bitmap to the shape of a mask drawable: what the mask leaves transparent is dropped. */
public class MaskTransformation extends BitmapTransformation {
    private final Context context;
    private final int maskId;

    public MaskTransformation(Context context, int maskId) {
        super(context);
        // The application context is kept, so the transformation holds no activity.
        this.context = context.getApplicationContext();
        this.maskId = maskId;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap result = emptyBitmap(pool, source.getWidth(), source.getHeight());
        Canvas canvas = new Canvas(result);
        Drawable mask = context.getDrawable(maskId);
        // The mask is stretched over the whole source, and the output keeps the source's size;
        // outWidth and outHeight are ignored.
        mask.setBounds(0, 0, result.getWidth(), result.getHeight());
        mask.draw(canvas);
        Paint paint = new Paint();
        // SRC_IN works only after the mask has been drawn, because it keeps source pixels only
        // where the destination already has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** A transparent bitmap of that size, from the pool when it has one. */
    static Bitmap emptyBitmap(BitmapPool pool, int width, int height) {
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // When the pool has no bitmap of this size, a new ARGB_8888 bitmap is created, which
        // starts out transparent.
        return bitmap != null ? bitmap : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public String getId() {
        // The id includes maskId, so results made with different masks are cached separately.
        return "MaskTransformation" + maskId;
    }
}
