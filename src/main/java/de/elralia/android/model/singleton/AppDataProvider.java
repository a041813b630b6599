/*
 * Reads app metadata from the package manager through a lazily created singleton. The singleton
 * keeps the package name of the context passed to the first getInstance call and ignores the
 * context passed to later calls.
 */
package de.elralia.android.model.singleton;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This class provides app metadata
 */
public final class AppDataProvider {

    private static AppDataProvider sInstance;
    private final String mPackageName;

    private AppDataProvider(Context context) {
        // Only the package name is stored, not the context, so no Activity is held by the
        // singleton.
        mPackageName = context.getPackageName();
    }

    /**
     * Get the AppDataProvider Singleton.
     */
    public static synchronized AppDataProvider getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new AppDataProvider(context);
        }
        return sInstance;
    }

    /**
     * Formats versionName with versionCode in parentheses, so a name X with code 7 gives "X (7)".
     * A null versionName prints as "null (7)". If the package lookup fails, the empty string is
     * returned.
     */
    public String getAppVersionName(Context context) {

        String versionName = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(mPackageName, 0);
            versionName = packageInfo.versionName;
            versionName += " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
