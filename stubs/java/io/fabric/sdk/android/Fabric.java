// Stand-in for Fabric (io.fabric.sdk.android:fabric), the crash-report platform that Crashlytics runs on, which no
// registry serves: Fabric.with, which starts the given kits. There is no crash-report service here, so it starts none.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Returns nothing and accepts any objects, unlike Fabric, whose with takes Kit arguments and
     * returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
