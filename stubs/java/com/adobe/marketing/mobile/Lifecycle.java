// Stand-in for the Adobe Experience Platform Mobile SDK (see MobileCore): the Lifecycle extension.
package com.adobe.marketing.mobile;

public final class Lifecycle extends Extension {
    public static final Class<? extends Extension> EXTENSION = Lifecycle.class;
}
