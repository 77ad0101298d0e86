/*
 * Handles each incoming push message. Payloads that NotificationsManager can show as a card go to
 * it, with HomeActivity as the target; every other payload becomes a system notification built
 * from its title and body. Tapping that notification opens HomeActivity with the whole payload
 * attached.
 */
package raldavik.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Cards this manager can present are shown by it alone, so the push is not posted twice.
        if(NotificationsManager.canPresentCard(data)){
            Log.d("",data.toString());
            NotificationsManager.presentNotification(this,
                    data,new Intent(getApplicationContext(), HomeActivity.class));
            return;
        }

        Context context = getApplicationContext();
        Intent i = new Intent(context, HomeActivity.class);
        i = i.setAction(Intent.ACTION_VIEW);
        // The full payload travels as the "push" extra, so the opened screen can read it back.
        i.putExtra("push", data);

        String title = data.getString("title");
        String body = data.getString("body");

        // A missing title shows as blank and a missing body falls back to fixed text; auto-cancel
        // dismisses the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_template_icon_bg)
                        .setContentTitle(title != null ? title : "")
                        .setContentText(body != null ? body : "Hello world")
                        .setAutoCancel(true)
                        .setContentIntent(
                                PendingIntent.getActivity(
                                        context,
                                        0,
                                        i,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                ));

        // Because the notification id is fixed, each new push replaces the one still showing.
        // FLAG_UPDATE_CURRENT with request code 0 makes the shared PendingIntent carry the newest
        // payload.
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(123, mBuilder.build());

    }
}
