// Stand-in for the Adobe Experience Platform Mobile SDK (see MobileCore): the Identity extension.
package com.adobe.marketing.mobile;

public final class Identity extends Extension {
    public static final Class<? extends Extension> EXTENSION = Identity.class;
}
