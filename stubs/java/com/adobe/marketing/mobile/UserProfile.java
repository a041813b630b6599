// Stand-in for the Adobe Experience Platform Mobile SDK (see MobileCore): the UserProfile extension.
package com.adobe.marketing.mobile;

public final class UserProfile extends Extension {
    public static final Class<? extends Extension> EXTENSION = UserProfile.class;
}
