/*
 * Stand-in for the push messaging service (Firebase Cloud Messaging), which is not on the class
 * path: it hands this install a registration token, made once and kept, and delivers a message to
 * the app's messaging service the way the platform does, as an intent to the service that answers
 * MESSAGE_ACTION, with the message's data as the intent's extras.
 */
package pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

public final class PushService {
    public static final String MESSAGE_ACTION = "com.opentable.push.MESSAGE";
    private static final String PREFS = "push_service";
    private static final String TOKEN = "token";

    private PushService() {
    }

    /** This install's registration token. */
    public static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN, token).apply();
        }
        return token;
    }

    /** The intent that delivers a message with the given data to the app's messaging service. */
    public static Intent deliver(Context context, Map<String, String> data) {
        Intent intent = new Intent(MESSAGE_ACTION).setPackage(context.getPackageName());
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        context.startService(intent);
        return intent;
    }
}
