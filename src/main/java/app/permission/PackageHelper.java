/*
 * Wraps a Context to answer permission and package questions through the PackageManager,
 * AppOpsManager and the Binder calling identity. Most methods forward straight to the platform;
 * isCallerInstantApp and isPackageOwnedByUid choose a code path by OS level, and the former uses
 * InstantAppDetector's cached answer when the caller is this process.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper {
    public final Context context;

    public PackageHelper(Context context){
        this.context = context;
    }

    public int checkSelfPermission(String permission){
        // Grants if either the IPC caller or this app holds the permission, and returns a
        // PackageManager PERMISSION_ constant.
        return context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(String permission, String packageName){
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        // Loads the ApplicationInfo with flags 0 only to resolve the label; an unknown package
        // throws NameNotFoundException.
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            // Calling from the same process, so this app's own instant app status applies.
            return InstantAppDetector.isInstantApp(context);
        }

        // From O onward the caller's uid is mapped to a package name; a null name, or an older OS,
        // yields false.
        if (PlatformVersion.isAtLeastO()) {
            String callingPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());

            if (callingPackage != null) {
                return context.getPackageManager().isInstantApp(callingPackage);
            }
        }

        return false;
    }

    /**
     * Examines the list of package names for the given uid and returns if the specific
     * package is part of it.
     */
    public final boolean isPackageOwnedByUid(int uid, String packageName) {
        // On KitKat and later, checkPackage throws SecurityException when the package does not
        // belong to the uid, which maps to false.
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if(appOpsManager == null)
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                appOpsManager.checkPackage(uid,packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        }

        // Older releases scan the uid's package list instead; a null name or a null list returns
        // false.
        String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
        if ((packageName != null) && (packagesForUid != null)) {
            for (int i=0; i < packagesForUid.length; ++i) {
                if (packageName.equals(packagesForUid[i])) {
                    return true;
                }
            }
        }

        return false;
    }
}
