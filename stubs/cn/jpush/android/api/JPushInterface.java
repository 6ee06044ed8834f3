// Stand-in for the push SDK (not served here), not a rebuild of it: once init has run, this install
// has a registration id (a random id made once, kept in SharedPreferences); init, debug mode and badge
// calls are recorded in static fields that tests can read. No messages are received.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public class JPushInterface {
    public static boolean debugMode, initialized;
    public static int badgeNumber = -1;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
        getRegistrationID(context);
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    /** "" before init; then this install's id, made on first use. */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        if (initialized && !prefs.contains("registration_id")) {
            prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        return prefs.getString("registration_id", "");
    }
}
