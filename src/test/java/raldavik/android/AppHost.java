/*
 * Test helpers that set up what a device provides around EditActivity under Robolectric. start()
 * registers the Facebook content provider and routes binds for BeaconService to a real service
 * instance. idle() and waitFor() advance the main looper in 20 ms steps so posted and off-thread
 * work lands. picture() writes one-colour PNGs, and openEdit and launchEdit build EditActivity
 * with the "image" extra HomeActivity sends.
 */
package raldavik.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.altbeacon.beacon.service.BeaconService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Plays the part of the Android host around the app's screens, as a device would. */
final class AppHost {

    /** What Android does at process start: creates the manifest's providers and serves its bound services. */
    static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the provider under this authority runs its onCreate the way process start
        // would, before any activity is built.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "raldavik.android.FacebookInitProvider");
        BeaconService beacons = Robolectric.buildService(BeaconService.class).create().get();
        // Robolectric does not start bound services by itself; this makes every bindService for
        // BeaconService's component receive the binder of the service just created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                beacons.onBind(new Intent(app, BeaconService.class)));
        return app;
    }

    /** Lets the main looper run what is due, frames and short delays included. */
    static void idle() {
        // Advancing the clock by 20 ms, rather than running only what is already due, lets short
        // posted delays and frame callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until work on the app's other threads (camera, uCrop's tasks) has reached it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep plus a looper step, about five seconds, before the
        // assertion below fails the test.
        for (int wait = 0; wait < 250 && !done.getAsBoolean(); wait++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A picture file of one colour, as a gallery would hand it over. */
    static Uri picture(int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens the edit screen on a picture, as HomeActivity does. */
    static EditActivity openEdit(Uri picture) {
        return launchEdit(picture).get();
    }

    static ActivityController<EditActivity> launchEdit(Uri picture) {
        // start() runs on every launch, so each edit screen gets the provider and the beacon
        // binding set up again.
        Intent intent = new Intent(start(), EditActivity.class).putExtra("image", picture.toString());
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, intent).setup();
        // Drains work posted during create, start and resume, such as the first layout, before a
        // test reads the screen.
        ShadowLooper.idleMainLooper();
        return edit;
    }
}
