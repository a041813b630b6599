// Stand-in for the Adobe Experience Platform Mobile SDK (see MobileCore): the base of its extensions.
package com.adobe.marketing.mobile;

public abstract class Extension {
}
