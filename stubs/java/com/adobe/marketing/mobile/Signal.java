// Stand-in for the Adobe Experience Platform Mobile SDK (see MobileCore): the Signal extension.
package com.adobe.marketing.mobile;

public final class Signal extends Extension {
    public static final Class<? extends Extension> EXTENSION = Signal.class;
}
