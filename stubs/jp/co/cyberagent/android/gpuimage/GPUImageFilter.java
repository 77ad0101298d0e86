package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage's base filter (see {@link GPUImage}): it leaves the picture as it is.
 */
public class GPUImageFilter {

    /** Returns a new bitmap: the picture rendered through this filter. */
    Bitmap apply(Bitmap picture) {
        return picture.copy(Bitmap.Config.ARGB_8888, true);
    }
}
