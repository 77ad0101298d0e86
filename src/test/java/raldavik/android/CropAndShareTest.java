/*
 * Drives EditActivity's crop and share flows end to end, with native graphics so pixels in shown
 * and saved bitmaps are real. The crop test hands the captured request to a real UCropActivity,
 * waits on its background loading and saving, and feeds its result back into the edit screen. The
 * share tests grant storage permission, lay the badge at row 2 and pick one of the three
 * share-menu items through the shared helpers. assertColour allows a small difference per channel,
 * since saved pictures go through compression.
 */
package raldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Crop and the share menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropAndShareTest {

    @Test
    public void croppedPictureComesBackSquareAndIsShown() throws Exception {
        // A 160 by 120 picture makes the square crop visible: the shown result comes back 120 by
        // 120.
        EditActivity edit = AppHost.openEdit(AppHost.picture(EditActivityTest.PICTURE, 160, 120));
        edit.findViewById(R.id.imageButton).performClick();
        Intent request = shadowOf(edit).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), request.getComponent().getClassName());

        // Building UCropActivity from the captured intent runs the real crop screen with the
        // source and destination the edit screen put in it.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        ImageView cropView = (ImageView) crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // The crop view loads its image on another thread; waitFor keeps the main looper turning
        // until the drawable arrives.
        AppHost.waitFor(() -> cropView.getDrawable() != null);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        AppHost.waitFor(crop::isFinishing);
        // Passing the crop screen's own result code and intent to the edit screen does what
        // Android does when a started-for-result activity finishes.
        shadowOf(edit).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The edit screen's image now points at croppedImage.png in its cache directory.
        assertEquals(Uri.fromFile(new File(edit.getCacheDir(), "croppedImage.png")), edit.image);
        Bitmap shown = EditActivityTest.shownPicture(edit);
        assertEquals(120, shown.getWidth());
        assertEquals(120, shown.getHeight());

        // The same request with UCrop.RESULT_ERROR checks the failure path: the message carried in
        // EXTRA_ERROR must be logged under the tag "ERROR".
        shadowOf(edit).receiveResult(request, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("no picture")));
        assertTrue(ShadowLog.getLogsForTag("ERROR").get(0).msg.contains("no picture"));
    }

    static EditActivity openWithStorage() throws Exception {
        // Granted before the screen opens, so the share menu shows its dialog instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity edit = AppHost.openEdit(AppHost.picture(EditActivityTest.PICTURE, 128, 128));
        // Row 2 lays the badge whose colour is HAPPY, so shared and saved pictures carry it at the
        // badge spot.
        EditActivityTest.tap((RecyclerView) edit.findViewById(R.id.my_recycler_view), 2);
        return edit;
    }

    /** Opens the share menu and taps its item at index. */
    static void share(EditActivity edit, int index) {
        // The toolbar item with id action_search is the one that opens the share menu.
        shadowOf(edit).clickMenuItem(R.id.action_search);
        MaterialDialog menu = EditActivityTest.dialog();
        // Index 0 is the profile picture, 1 saves to the gallery and 2 sends through a chooser, as
        // the tests below use them.
        assertEquals(3, menu.getRecyclerView().getAdapter().getItemCount());
        // The dialog's list has no view holders until it is laid out, so the looper runs before
        // the lookup.
        AppHost.idle();
        menu.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        AppHost.idle();
    }

    @Test
    public void withoutStoragePermissionTheShareMenuAsksForIt() throws Exception {
        EditActivity edit = AppHost.openEdit(AppHost.picture(EditActivityTest.PICTURE, 128, 128));
        ShadowActivity shadow = shadowOf(edit);
        // Taken before the click, so assertNotSame shows the click made a new request rather than
        // an older one being found.
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        shadow.clickMenuItem(R.id.action_search);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotSame(before, request);
        assertEquals(1, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // No share dialog appears while the permission is being asked for.
        assertNull(EditActivityTest.dialog());
    }

    @Test
    public void shareSendsTheBadgedPictureFromTheMediaStore() throws Exception {
        EditActivity edit = openWithStorage();
        share(edit, 2);
        // Sharing wraps an ACTION_SEND intent in a chooser; the inner intent travels in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("#FadeIt", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(edit.image, stream);
        // A content Uri under the "media" authority, also stored as the screen's image, shows the
        // badged picture was inserted into the MediaStore before sending.
        assertEquals("media", stream.getAuthority());
        Bitmap stored = BitmapFactory.decodeStream(edit.getContentResolver().openInputStream(stream));
        // (92, 92) is the badge spot, so it must show the badge's colour in the stored picture.
        assertColour(EditActivityTest.HAPPY, stored.getPixel(92, 92));
    }

    @Test
    public void saveWritesTheBadgedPictureToTheGalleryAndSaysSo() throws Exception {
        EditActivity edit = openWithStorage();
        share(edit, 1);
        // One save must leave exactly one file in a "Fade It" folder under the public Pictures
        // directory.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Fade It").listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertColour(EditActivityTest.HAPPY, picture.getPixel(92, 92));
        // (10, 10) lies outside the badge and keeps the picture's own colour.
        assertColour(EditActivityTest.PICTURE, picture.getPixel(10, 10));
        assertEquals(edit.getString(R.string.saved_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profilePictureGoesToFacebookOrOffersToGetIt() throws Exception {
        EditActivity edit = openWithStorage();
        share(edit, 0);
        // With no Facebook app installed, the first tap offers to fetch it from the store.
        MaterialDialog getFacebook = EditActivityTest.dialog();
        assertEquals(edit.getString(R.string.get_facebook), getFacebook.getTitleView().getText().toString());
        getFacebook.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.facebook.katana", shadowOf(edit).getNextStartedActivity().getDataString());

        // Once a package named com.facebook.katana is installed, the same tap hands the picture
        // straight to that package.
        android.content.pm.PackageInfo facebook = new android.content.pm.PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(edit.getPackageManager()).installPackage(facebook);
        share(edit, 0);
        Intent handed = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.facebook.katana", handed.getPackage());
        assertEquals(edit.image, handed.getData());
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8, 16) within 6 each and ignores alpha;
     * 0xFFFFC107 against 0xFFFDC30A passes, the bytes differing by 3, 2 and 2.
     */
    static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 6);
        }
    }
}
