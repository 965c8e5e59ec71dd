/*
 * Wraps the permission calls on Context and Activity. The Activity methods exist only from API 23,
 * so callers must check the version first.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/**
 * Run-time permissions (API 23 and up).
 */
public class PermissionHelper {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkPermission(Context context, String permission) {
        // Checked against this process's pid and uid, so the result is the app's own grant.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The result arrives in the activity's onRequestPermissionsResult, carrying this
        // requestCode.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
