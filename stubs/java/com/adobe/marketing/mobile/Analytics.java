// Stand-in for the Adobe Experience Platform Mobile SDK (see MobileCore): the Analytics extension.
package com.adobe.marketing.mobile;

public final class Analytics extends Extension {
    public static final Class<? extends Extension> EXTENSION = Analytics.class;
}
