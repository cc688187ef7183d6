package org.ox.sdk.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the library's auth page from the context a provider holds.
 */
public class LoginLauncher {

    public void launch(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs NEW_TASK, or Android throws. The
        // flag is added to the caller's own intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
