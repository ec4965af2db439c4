package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's ContextCompat (the served support-v4 r7 has none): only the
 * permission check the app calls, answered by the platform.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // A null permission is not refused here, unlike the support library, which throws.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
