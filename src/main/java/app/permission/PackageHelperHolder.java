/*
 * Lazily builds a single shared PackageHelper under a lock, wrapping the application context when
 * one is available.
 */
package app.permission;

import android.content.Context;

public class PackageHelperHolder {
    public static PackageHelperHolder instance = new PackageHelperHolder();
    public PackageHelper helper = null;
    public static PackageHelper get(Context context) {
        return instance.getOrCreateHelper(context);
    }

    public final synchronized PackageHelper getOrCreateHelper(Context context){
        // Later calls return the first helper, whatever context they pass.
        if (helper == null){

            if (context.getApplicationContext() != null){
                context = context.getApplicationContext();
            }
            helper = new PackageHelper(context);
        }

        return helper;
    }
}
