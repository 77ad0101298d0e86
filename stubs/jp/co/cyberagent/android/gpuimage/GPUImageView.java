package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for GPUImage's view (see {@link GPUImage}): it shows the picture with its filter
 * applied, rendered again whenever the picture or the filter changes.
 */
public class GPUImageView extends ImageView {
    private final GPUImage gpuImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setImage(Uri uri) {
        gpuImage.setImage(uri);
        render();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        render();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    /** Writes the rendered picture as a JPEG to Pictures/folderName/fileName, then tells the listener. */
    public void saveToPictures(String folderName, String fileName, OnPictureSavedListener listener) {
        // Saves on the calling thread and reports a file Uri; the real view saves in the
        // background and reports the media scanner's Uri.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                folderName);
        File file = new File(folder, fileName);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            gpuImage.getBitmapWithFilterApplied().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("GPUImage", "cannot save " + file, e);
            return;
        }
        listener.onPictureSaved(Uri.fromFile(file));
    }

    private void render() {
        setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
