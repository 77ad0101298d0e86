/*
 * Runs the app for a person to look at rather than checking it. The intents that HomeActivity
 * starts are read back from its shadow and replayed by hand. The picker gets a made-up result, and
 * the intent Home starts in answer to it is built into EditActivity.
 */
package raldavik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on this machine, Robolectric playing the device: the launcher opens HomeActivity,
 * the picker answers with the picture named by -Dimage, and each screen is saved as a PNG under
 * target/. Run by the README's start command, not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        save(home, "target/screen-home.png");

        home.findViewById(R.id.pick_button).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent picker = shadow.getNextStartedActivity();
        // -Dimage is required: without it getProperty gives null and new File throws a
        // NullPointerException.
        Uri picture = Uri.fromFile(new File(System.getProperty("image")).getAbsoluteFile());
        // This delivers the result to Home, which must start the edit screen here, since the next
        // line reads that intent.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));

        // The picker intent was already taken off the queue, so this is the one Home started after
        // the result.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadow.getNextStartedActivity())
                .setup().get();
        save(edit, "target/screen-edit.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        // Pending layout runs first; without it the decor view can measure 0 wide, and
        // createBitmap rejects a zero size.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
