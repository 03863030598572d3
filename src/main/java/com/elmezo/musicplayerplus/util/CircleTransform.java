/*
 * A Glide bitmap transformation that crops the source to its centred square and paints it as an
 * antialiased circle. The output bitmap is taken from Glide's bitmap pool when one matches, and is
 * created otherwise. The Context constructor just looks up the pool from the Glide singleton.
 */
package com.elmezo.musicplayerplus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CircleTransform implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;

    public CircleTransform(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CircleTransform(BitmapPool pool) {
        this.bitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = (Bitmap)resource.get();
        int size = Math.min(source.getWidth(), source.getHeight());
        // Offsets of the centred square; for a 300x200 source, size is 200, x is 50 and y is 0, so
        // the shader is shifted 50 pixels left to sample the middle 200 columns.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // The pool returns null when it holds no matching bitmap; ARGB_8888 keeps an alpha channel
        // for the area outside the circle.
        Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // With size 200 the circle is centred at (100,100) with radius 100, touching all four
        // edges of the square.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // Passing the pool lets Glide return this bitmap to it when the resource is released.
        return BitmapResource.obtain(result,bitmapPool);
    }

    /**
     * Glide uses this id in its cache key, so every instance counts as the same transformation.
     */
    @Override public String getId() {
        return "GlideCircleTransformation()";
    }

}
