// Stand-in for the analytics service, which is not rebuilt: each event goes to the log.
package unnamed;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void trackPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void trackResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }
}
