/*
 * Runs QR scanning end to end without a device. The test opens the edit screen and asks it for the
 * scanner. It then calls the scanner's preview callback itself, with a synthetic NV21 frame that
 * has a QR code drawn where the scanner looks. The scanner's result is handed back to the edit
 * screen by hand. A known code should lay its badge, and an unknown one should bring up the
 * not-found dialog.
 */
package raldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Scanning a QR code from the others tab; the test plays the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrActivityTest {

    /**
     * A camera preview frame (NV21, the camera's default) of the given size, with a QR code of the
     * text where the scanner's finder is: the camera's frame is the portrait screen turned a quarter.
     */
    static byte[] frame(String text, int width, int height, Rect finder) throws Exception {
        // Three quarters of the finder's shorter side, so the code and its quiet zone fit inside
        // the finder; a 600x400 finder gives a 300-pixel code.
        int side = Math.min(finder.width(), finder.height()) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The finder's x and y swap and x mirrors in the landscape frame; with height 480, finder
        // centre x 200 and side 300, top = 480 - 1 - 200 - 150 = 129.
        int left = finder.centerY() - side / 2, top = height - 1 - finder.centerX() - side / 2;
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size,
        // so 640x480 needs 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // A chroma value of 128 means no colour, so the frame stays grey-scale; the loop below
        // then overwrites only the luma plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - left, cy = y - top;
                // The bounds are checked first, so code.get is only asked about points inside the
                // matrix; everything outside the code comes out light.
                boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Opens the scanner as the edit screen asks for it, shows the camera a code, and returns what comes back. */
    static void scan(EditActivity edit, String text) throws Exception {
        RecyclerView row = (RecyclerView) edit.findViewById(R.id.my_recycler_view);
        // Tapping the second item is what makes the edit screen start the scanner, as the
        // assertion below checks.
        EditActivityTest.tap(row, 1);
        ShadowActivity shadow = shadowOf(edit);
        // This takes the started intent off the shadow's queue, so a later scan sees only its own
        // request.
        Intent request = shadow.getNextStartedActivity();
        assertEquals(QrActivity.class.getName(), request.getComponent().getClassName());

        // Built from the edit screen's own request, so QrActivity gets the same extras it would on
        // a device.
        QrActivity qr = Robolectric.buildActivity(QrActivity.class, request).setup().get();
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        // the scanner opens the camera on its own thread and lays out its preview once it is open
        AppHost.waitFor(() -> scanner.getChildCount() > 0);
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Height and width are passed swapped because the preview is landscape and the screen
        // portrait, the same quarter turn that frame() applies.
        Rect finder = scanner.getFramingRectInPreview(size.height, size.width);
        scanner.onPreviewFrame(frame(text, size.width, size.height, finder), camera);
        // Runs the main-thread work the decode posts, which must finish the activity before its
        // result is read.
        AppHost.idle();

        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        // Robolectric does not pass results between separately built activities, so the result is
        // delivered by hand, together with the original request.
        shadow.receiveResult(request, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        AppHost.idle();
    }

    @Test
    public void scannedCodeLaysItsBadgeAndAnUnknownOneSaysNotFound() throws Exception {
        EditActivity edit = AppHost.openEdit(AppHost.picture(EditActivityTest.PICTURE, 128, 128));
        edit.findViewById(R.id.others_button).performClick();
        AppHost.idle();
        // The others button first shows a dialog; it is dismissed so it does not stand in front of
        // the scanner tap.
        EditActivityTest.dialog().dismiss();

        scan(edit, "steve");
        assertEquals(EditActivityTest.STEVE, EditActivityTest.badgeSpot(edit));

        // The same edit screen scans again; this text matches no badge.
        scan(edit, "NOT A BADGE");
        assertEquals(edit.getString(R.string.qr_not_found_title),
                EditActivityTest.dialog().getTitleView().getText().toString());
    }
}
