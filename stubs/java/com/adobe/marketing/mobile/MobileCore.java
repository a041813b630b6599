// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile:core), which no
// registry serves: only the members the app calls. It keeps the privacy status and the registered
// extensions; the tracking calls become hits ("state:NAME", "action:NAME") kept in this process, as the
// analytics service they would go to is not there.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MobileCore {
    private static Application application;
    private static String appId;
    private static MobilePrivacyStatus privacyStatus = MobilePrivacyStatus.UNKNOWN;
    private static final List<Class<? extends Extension>> extensions = new ArrayList<>();
    private static boolean lifecycleRunning;
    private static final List<String> hits = new ArrayList<>();

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void configureWithAppID(String id) {
        appId = id;
    }

    public static void registerExtensions(List<Class<? extends Extension>> list, AdobeCallback<?> completion) {
        synchronized (extensions) {
            for (Class<? extends Extension> e : list) {
                if (!extensions.contains(e)) extensions.add(e);
            }
        }
        // Called at once on the caller's thread, whereas the real SDK calls it after registration
        // finishes on its own thread.
        if (completion != null) completion.call(null);
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        lifecycleRunning = true;
    }

    public static void lifecyclePause() {
        lifecycleRunning = false;
    }

    public static void trackState(String state, Map<String, String> contextData) {
        synchronized (hits) {
            // Kept under any privacy status; the real SDK sends no hits when opted out.
            hits.add("state:" + state);
        }
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        synchronized (hits) {
            hits.add("action:" + action);
        }
    }

    /** The hits tracked so far, oldest first. */
    public static List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        privacyStatus = status;
    }
}
