package app.permission;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

/** Detects whether the current app is running as an Instant App. */
public abstract class InstantAppDetector {
  // Last seen app context. This is used to verify the logic to detect instant app status is only
  // performed against the same context, as instant app status is fixed per context. If the context
  // ever changes, we cache the new instant app status against this context.
  public static Context appContext = null;

  // As instant app status is expected to be fixed per context against a single app all of the
  // execution context's lifetime, it's only detected the once. Here we cache the flag value.
  public static Boolean cachedInstantApp = null;

  /** Returns true if the current app is running as an Instant App, false otherwise. */
  public static synchronized boolean isInstantApp(Context context) {
    // Cache entries are keyed by the application context, so different component contexts of one
    // app share one result.
    Context applicationContext = context.getApplicationContext();
    // Re-detect when nothing is cached yet or the application context differs from the last one
    // seen.
    if (appContext == null || cachedInstantApp == null || appContext != applicationContext) {
      // Cleared first so that if detection throws, the next call detects again instead of using a
      // stale flag.
      cachedInstantApp = null;
      // Android O and later have a platform query; older releases fall back to probing for a
      // class.
      if (PlatformVersion.isAtLeastO()) {
        cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
      } else {
        try {
          // Uses the caller's context class loader, not the application context's.
          ClassLoader loader = context.getClassLoader();
          loader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
          // The class loading without error is taken to mean the app runs as an instant app.
          cachedInstantApp = true;
        } catch (ClassNotFoundException e) {
          // Ignore. The feature is not present.
          cachedInstantApp = false;
        }
      }
      // Recorded only after a flag has been set, so cache and context always change together.
      appContext = applicationContext;
    }
    return cachedInstantApp;
  }
}
