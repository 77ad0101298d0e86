/*
 * Calls EditActivity's public and static helpers and the BooVariable and RecyclerViewAdapter
 * classes directly, apart from the tap-by-tap flows. Native graphics make Bitmap encoding and
 * decoding real, so the size and type of written files can be read back, and a local JDK
 * HttpServer serves a PNG for the URL loader.
 */
package raldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** EditActivity's static and public helpers, BooVariable and RecyclerViewAdapter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicCallsTest {

    @Test
    public void distFromGivesHaversineMetres() {
        // One degree of latitude is 6,371,000 m × π / 180 ≈ 111,195 m, the Earth's mean radius
        // giving the expected value within 1 m.
        assertEquals(111195, EditActivity.distFrom(0, 0, 1, 0), 1);
        // Identical points give exactly zero.
        assertEquals(0, EditActivity.distFrom(-22.9f, -43.2f, -22.9f, -43.2f), 0);
    }

    @Test
    public void drawableFromUrlLoadsTheServedPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, read back below through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/badge.png", exchange -> {
            // The length is sent up front so the client reads exactly the PNG's bytes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            BitmapDrawable drawable = (BitmapDrawable) EditActivity.drawableFromUrl(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/badge.png");
            assertEquals(30, drawable.getBitmap().getWidth());
            assertEquals(20, drawable.getBitmap().getHeight());
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void bitmapToUriConverterWritesA200SquareJpegInTheFilesDir() throws Exception {
        EditActivity edit = AppHost.openEdit(AppHost.picture(Color.RED, 40, 30));
        // A 640 by 480 bitmap comes back as a 200 by 200 JPEG, so the output is a fixed square
        // whatever the input's shape.
        Uri uri = edit.bitmapToUriConverter(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        File file = new File(uri.getPath());
        assertEquals(edit.getFilesDir(), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpeg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header, giving width, height and MIME type without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
        assertEquals("image/jpeg", bounds.outMimeType);
    }

    @Test
    public void verifyStoragePermissionsAsksOnlyWhenWriteIsNotGranted() {
        // Only an activity instance is needed here, not a readable picture.
        EditActivity edit = AppHost.openEdit(Uri.fromFile(new File("missing.png")));
        Object before = shadowOf(edit).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity.verifyStoragePermissions(edit);
        // assertSame shows no new request was made while write was granted.
        assertSame(before, shadowOf(edit).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity.verifyStoragePermissions(edit);
        // With write denied, read and write are both requested, in that order.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(edit).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void booVariableTellsItsListenerAndIsLoadedOnlyAtMax() {
        BooVariable boo = new BooVariable();
        final int[] changes = {0};
        boo.setListener(() -> changes[0]++);
        // Every setMax and setBoo call notifies, so the five calls below give five changes.
        boo.setMax(0);
        assertFalse(boo.hasLoaded());
        boo.setMax(3);
        boo.setBoo(2);
        assertFalse(boo.hasLoaded());
        // Loaded only when the value reaches the max: 2 of 3 is not loaded, 3 of 3 is, 4 of 3 is
        // not.
        boo.setBoo(3);
        assertTrue(boo.hasLoaded());
        boo.setBoo(4);
        assertFalse(boo.hasLoaded());
        assertEquals(5, changes[0]);
    }

    static int rowColour(RecyclerView list, int position) {
        // A row's colour is read from the background of its item view.
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void adapterAddsRemovesAndMovesTheHighlightOnClick() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(activity);
        // Trace: [b], then [a, b], then [a, b, c]; remove(3) is past the end and leaves three
        // rows, and remove(1) drops "b", leaving [a, c].
        adapter.add(0, "b", new ColorDrawable(Color.BLUE), false);
        adapter.add(0, "a", new ColorDrawable(Color.RED), false);
        adapter.add(2, "c", new ColorDrawable(Color.GREEN), false);
        adapter.remove(3);
        adapter.remove(1);
        assertEquals(2, adapter.getItemCount());

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        AppHost.idle();
        assertEquals("c", ((RecyclerViewAdapter.ItemHolder) list.findViewHolderForAdapterPosition(1)).getItemName().toString());

        // The highlight followed "b", so its removal left no row highlighted, and a click with no
        // listener moves none.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle();
        // #1C1C1C is the plain row colour, so neither row is highlighted.
        assertEquals(Color.parseColor("#1C1C1C"), rowColour(list, 0));
        assertEquals(Color.parseColor("#1C1C1C"), rowColour(list, 1));

        final List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((holder, position) -> clicked.add(position));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle();
        // With a listener set, a click reports its position and moves the highlight to that row.
        assertEquals(List.of(1), clicked);
        assertEquals(Color.parseColor("#1C1C1C"), rowColour(list, 0));
        assertEquals(Color.parseColor("#FF6578"), rowColour(list, 1));
    }
}
