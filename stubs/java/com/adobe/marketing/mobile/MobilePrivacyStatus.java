// Stand-in for the Adobe Experience Platform Mobile SDK (see MobileCore): the privacy status.
package com.adobe.marketing.mobile;

public enum MobilePrivacyStatus {
    OPT_IN, OPT_OUT, UNKNOWN
}
