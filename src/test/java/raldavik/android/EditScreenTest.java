package raldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {

    static Bitmap shown(EditActivity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.view)).getDrawable()).getBitmap();
    }

    static void tap(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opens() throws Exception {
        EditActivity a = AppHost.openEdit(AppHost.picture(0xFF00FF00, 128, 128));
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.my_recycler_view);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imageButton2).getVisibility());
        assertEquals(0xFF00FF00, shown(a).getPixel(92, 92));
        tap(rv, 2);
        assertEquals(0xFFFFC107, shown(a).getPixel(92, 92));
        tap(rv, 9);
        assertEquals(0xFF6D4C41, shown(a).getPixel(92, 92));
        assertEquals(0xFF00FF00, shown(a).getPixel(10, 10));
        Toolbar tb = (Toolbar) a.findViewById(R.id.toolbar);
        System.out.println("menu " + tb.getMenu().size());
    }
}
