package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat: the served support-v4 r7 has a class of this
 * name without requestPermissions, so this one takes its place with only the call the app makes,
 * handed to the platform (API 23 and later ask at run time; earlier ones grant at install).
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 nothing reaches the activity, unlike the support library, which reports the
        // result back.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
