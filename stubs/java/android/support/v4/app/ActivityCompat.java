// Stand-in for the Android support library's ActivityCompat (support-compat, not served). It takes
// the place of support-v4 r7's class of this name, so it keeps startActivities, which r7's own
// TaskStackBuilder calls, and adds the runtime-permission calls the app makes.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class ActivityCompat {

    public static boolean startActivities(Activity activity, Intent[] intents) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.startActivities(intents);
            return true;
        }
        return false;
    }

    /**
     * Asks the system for the permissions; the answer comes to the activity's
     * onRequestPermissionsResult. Before API 23 permissions are granted at install, and the app
     * only asks on 23+.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 nothing is called back; the library posts results anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
    }
}
