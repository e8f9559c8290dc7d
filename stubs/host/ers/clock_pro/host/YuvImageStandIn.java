// Stand-in for YuvImage's native JPEG encoder, which Robolectric lacks (compressToJpeg wrote nothing):
// turns the NV21 rectangle into pixels (JFIF full-range BT.601) and writes them as JPEG through
// Bitmap.compress. Needs @GraphicsMode(NATIVE) for a real JPEG.
package ers.clock_pro.host;

import android.graphics.Bitmap;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvImage.class)
public class YuvImageStandIn {

    /** offsets/strides: [0] for the Y plane, [1] for the VU plane, as YuvImage computes them. */
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
            int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int l = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                int at = offsets[1] + (y / 2) * strides[1] + (x & ~1);
                int v = (yuv[at] & 0xff) - 128;
                int u = (yuv[at + 1] & 0xff) - 128;
                int r = clamp(l + (359 * v >> 8));
                int g = clamp(l - ((88 * u + 183 * v) >> 8));
                int b = clamp(l + (454 * u >> 8));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }
}
