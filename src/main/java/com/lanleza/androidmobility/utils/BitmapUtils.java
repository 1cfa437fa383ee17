/*
 * Produces a grayscale, color-inverted copy of an image, either from a Bitmap or from encoded
 * image bytes, which come back as PNG bytes.
 */
package com.lanleza.androidmobility.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static Bitmap invert(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        ColorMatrix gray_scale = new ColorMatrix();
        gray_scale.setSaturation(0);

        ColorMatrix invert = new ColorMatrix();
        invert.set(new float[]
                {
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0
                });
        // preConcat applies the saturation matrix first, so each pixel turns gray and is then
        // inverted while alpha is kept; e.g. a gray of 200 becomes 55, and white becomes black.
        invert.preConcat(gray_scale);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(invert);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static byte[] inverseBitmapBytes(byte[] bytes) {
        Bitmap bitmapOriginal = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Bitmap bitmapInverted = invert(bitmapOriginal);

        // The original can be recycled here because its pixels were already drawn into the
        // separate output bitmap.
        bitmapOriginal.recycle();

        ByteArrayOutputStream streamInverted = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value of 100 has no effect.
        bitmapInverted.compress(Bitmap.CompressFormat.PNG, 100, streamInverted);
        byte[] byteContent = streamInverted.toByteArray();
        bitmapInverted.recycle();

        return byteContent;
    }
}
