/*
 * Shows the raw card payload as plain notification text instead of rendering the card.
 */
package com.facebook.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for Facebook's in-app notification card presenter (not served): a push whose data
 * carries a card payload under "fb_push_card" is shown as a notification of that card, which opens
 * the given intent with the payload.
 */
public final class NotificationsManager {
    private static final String CARD = "fb_push_card";
    private static final int CARD_NOTIFICATION_ID = 1;

    public static boolean canPresentCard(Bundle data) {
        return data != null && data.getString(CARD) != null;
    }

    public static void presentNotification(Context context, Bundle data, Intent intent) {
        String card = data.getString(CARD);
        intent.putExtra(CARD, card);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(data.getString("title", ""))
                .setContentText(card)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, CARD_NOTIFICATION_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(CARD_NOTIFICATION_ID, builder.build());
    }
}
