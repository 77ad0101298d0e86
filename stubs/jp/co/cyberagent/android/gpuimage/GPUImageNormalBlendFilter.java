package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Stand-in for GPUImage's normal blend (see {@link GPUImage}): the second bitmap, stretched to the
 * picture, is drawn over it, its transparent parts letting the picture through.
 */
public class GPUImageNormalBlendFilter extends GPUImageTwoInputFilter {

    @Override
    Bitmap apply(Bitmap picture) {
        Bitmap out = super.apply(picture);
        new Canvas(out).drawBitmap(bitmap, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        return out;
    }
}
