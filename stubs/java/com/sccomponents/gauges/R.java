// Stand-in for the ScComponents gauge library (see ScFeature): its R class. The library's ScGauges attributes
// are declared in the app's res/values/attrs.xml, so aapt numbers them in the app's R.
package com.sccomponents.gauges;

public final class R {
    public static final class styleable {
        public static final int[] ScGauges = de.elralia.android.R.styleable.ScGauges;
    }
}
