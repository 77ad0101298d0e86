package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage's filter of two inputs (see {@link GPUImage}): the picture and a second
 * bitmap that subclasses combine with it.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
