/*
 * A started service: each start hands its extras to onMessageReceived and then stops itself. The
 * message type decides the intent that a tap opens. Both kinds of intent become a notification on
 * a single channel, and each notification gets its own id taken from the clock.
 */
package com.opentable.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.opentable.R;
import com.opentable.activities.Home;
import com.opentable.gcm.DeepLinkPushProperties;
import com.opentable.utils.Strings;

/**
 * Turns a push message into a notification. A message has a type, a title, a text and its
 * properties as JSON ("props"): a reservation message opens the reservation's details from home, a
 * deep-link message opens its link; a message of any other type is ignored.
 */
public class OpenTableMessagingService extends Service {
    /**
     * Key under which the parsed reservation properties are carried on the Home intent.
     */
    public static final String EXTRA_RESO_DEEP_LINK_PROPS = "resoDeepLinkProps";
    static final String CHANNEL_ID = "push";
    private static final String TYPE_RESERVATION = "reservation";
    private static final String TYPE_DEEP_LINK = "deeplink";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no intent or no extras posts nothing, but it still stops the service.
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(intent.getExtras());
        }
        // stopSelf with a start id stops the service only if no later start has arrived, so a
        // newer message is not cut off.
        stopSelf(startId);
        // After being killed, the service is not restarted, and a message it had not handled is
        // not delivered again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void onMessageReceived(Bundle data) {
        Intent target;
        String type = data.getString("type");
        if (TYPE_RESERVATION.equals(type)) {
            ReservationDeepLinkProperties props = ReservationDeepLinkProperties.parse(data.getString("props"));
            // Gson returns null for a missing or empty props string, so such a message posts no
            // notification.
            if (props == null) {
                return;
            }
            target = Home.getIntent(this).putExtra(EXTRA_RESO_DEEP_LINK_PROPS, props);
        } else if (TYPE_DEEP_LINK.equals(type)) {
            DeepLinkPushProperties props = DeepLinkPushProperties.parse(data.getString("props"));
            if (props == null || Strings.isEmpty(props.getUrl())) {
                return;
            }
            // Pinning the package keeps the link inside this app instead of offering it to other
            // apps.
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(props.getUrl())).setPackage(getPackageName());
        } else {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Channels exist only on Android 8 and up. Creating the same channel again on each message
        // is allowed and does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Masking clears the sign bit, so the id is never negative. Messages received in different
        // milliseconds get different ids, and so separate notifications.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        // Because the request code is the same id, each notification gets its own PendingIntent,
        // and one message's extras do not overwrite another's. The immutable flag keeps the intent
        // from being changed by others.
        PendingIntent content = PendingIntent.getActivity(this, id, target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once the diner taps it.
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(data.getString("title"))
                .setContentText(data.getString("message"))
                .setContentIntent(content)
                .setAutoCancel(true)
                .build());
    }
}
