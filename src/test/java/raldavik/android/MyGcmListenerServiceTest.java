/*
 * Feeds push intents straight into MyGcmListenerService as the push service would, then reads what
 * it posted through the shadow NotificationManager. The tests check that a push's title and body
 * become the notification and its tap target, that missing ones fall back to defaults, and that a
 * "fb_push_card" payload replaces the usual notification.
 */
package raldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages, delivered the way the push service delivers them. */
@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    static ShadowNotificationManager deliver(Intent push) {
        // startCommand runs onStartCommand with this intent, which is how the message reaches the
        // service; every push gets a "from" sender.
        Robolectric.buildService(MyGcmListenerService.class, push.putExtra("from", "1234")).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static Intent push() {
        // The action under which GCM hands a received message over.
        return new Intent("com.google.android.c2dm.intent.RECEIVE");
    }

    @Test
    public void pushPostsANotificationThatOpensHomeWithThePush() {
        ShadowNotificationManager notifications = deliver(push().putExtra("title", "New badge").putExtra("body", "Try it"));
        assertEquals(1, notifications.size());
        // 123 is the id the service posts its notification under.
        Notification posted = notifications.getNotification(123);
        assertEquals("New badge", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("New badge", opens.getBundleExtra("push").getString("title"));
        // The push bundle handed to HomeActivity keeps the message's fields but not the sender in
        // "from".
        assertNull(opens.getBundleExtra("push").getString("from"));
    }

    @Test
    public void pushWithoutTitleAndBodyPostsTheDefaults() {
        Notification posted = deliver(push()).getNotification(123);
        // Without extras the title is an empty string and the text "Hello world".
        assertEquals("", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello world", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void cardPayloadIsPresentedInsteadOfTheNotification() {
        ShadowNotificationManager notifications = deliver(push().putExtra("fb_push_card", "{\"body\":\"card\"}"));
        assertEquals(1, notifications.size());
        // A notification is still posted, but not under id 123.
        assertNull(notifications.getNotification(123));
    }
}
