/*
 * Replaces YuvImage.compressToJpeg under Robolectric. It reads the first width × height bytes of
 * the NV21 buffer, which form the luma plane, and turns each one into an opaque grey ARGB pixel.
 * Bitmap then encodes the result as JPEG. Chroma is never read, so every encoded test frame is
 * greyscale.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Stands in for the device's native JPEG encoder: the NV21 luma plane becomes a grey JPEG. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject private YuvImage mYuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int width = mYuvImage.getWidth();
        int height = mYuvImage.getHeight();
        byte[] nv21 = mYuvImage.getYuvData();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The & 0xff undoes Java's signed byte: a stored luma of 200 reads as -56 and would
            // otherwise give a negative channel.
            int luma = nv21[i] & 0xff;
            pixels[i] = Color.rgb(luma, luma, luma);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
