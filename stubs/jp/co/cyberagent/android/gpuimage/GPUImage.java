package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for GPUImage's renderer: the served library draws only through OpenGL ES, which the
 * Robolectric host lacks, so this one loads the picture and applies the filter on the CPU.
 */
public class GPUImage {
    public enum ScaleType { CENTER_CROP }

    private final Context context;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
        this.context = context;
    }

    void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    void setImage(Uri uri) {
        // Loads at once on the calling thread; the real library loads an image from a Uri in the
        // background.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("GPUImage", "cannot load " + uri, e);
        }
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : filter.apply(image);
    }
}
