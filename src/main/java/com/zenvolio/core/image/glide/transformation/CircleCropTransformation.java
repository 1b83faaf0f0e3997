/*
 * A Glide transformation that crops the centre square of a bitmap and draws it as a circle onto a
 * transparent bitmap. The target bitmap is taken from the pool through
 * MaskTransformation.emptyBitmap.
 */
package com.zenvolio.core.image.glide.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Crops the bitmap's centre square to a circle. */
public class CircleCropTransformation extends BitmapTransformation {
    public CircleCropTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // The square's side is the shorter edge, and outWidth and outHeight are ignored, so a
        // 400x300 source gives a 300x300 circle.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = MaskTransformation.emptyBitmap(pool, size, size);
        Matrix matrix = new Matrix();
        // Shifting the shader back by half the excess centres the square: for a 400x300 source it
        // moves 50 left and 0 up.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, so results from different transformations are
        // cached separately.
        return "CircleCropTransformation";
    }
}
