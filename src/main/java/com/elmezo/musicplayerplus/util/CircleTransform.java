package com.elmezo.musicplayerplus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.a.a.d.b.k;
import com.a.a.d.g;
import com.a.a.g_2;

public class CircleTransform implements g {

    private com.a.a.d.b.a.c_2 bitmapPool;

    public CircleTransform(Context context) {
        this(g_2.a(context).a());
    }

    public CircleTransform(com.a.a.d.b.a.c_2 pool) {
        this.bitmapPool = pool;
    }

    @Override
    public k a(k resource, int outWidth, int outHeight) {
        Bitmap source = (Bitmap)resource.b();
        // This crops to the largest centred square. For example, 400x300 gives size 300, x 50, y
        // 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // Reuse a pooled bitmap of the right size when there is one, and allocate only when the
        // pool returns null.
        Bitmap result = bitmapPool.a(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shift moves the centred square to the origin. Square sources need no shift.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle fills the square: its radius is half the side, centred at the middle.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return com.a.a.d.d.a.c_2.a(result,bitmapPool);
    }

    @Override public String a() {
        return "GlideCircleTransformation()";
    }

}
