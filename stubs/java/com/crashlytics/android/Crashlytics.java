// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), Fabric's crash-report kit, which no registry
// serves: the kit that activities/BaseElraliaActivity hands to Fabric.with. It reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
