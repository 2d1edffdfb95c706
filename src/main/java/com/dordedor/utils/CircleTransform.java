/*
 * Crops a bitmap to its largest centred square, then paints that square through a circular mask
 * onto a new transparent bitmap for Picasso to use. The fixed key is what Picasso adds to its
 * cache key for this transform.
 */
package com.dordedor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Picasso transformation that crops the picture to a centred circle. */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 300x200 source gives size 200 and an x offset of 50.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        // createBitmap can hand back the source itself when the crop covers all of it, so the
        // source is recycled only when a distinct copy was made. Picasso expects the source to be
        // recycled once a new bitmap is returned.
        if (square != source) {
            source.recycle();
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader fills only the drawn circle, so the corners of the ARGB_8888 output stay
        // transparent.
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(output).drawCircle(radius, radius, radius, paint);
        square.recycle();
        return output;
    }

    @Override
    public String key() {
        return "circle";
    }
}
