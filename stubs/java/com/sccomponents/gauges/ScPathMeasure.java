// Stand-in for the ScComponents gauge library (see ScFeature): measures a gauge's path and gives its bounds.
package com.sccomponents.gauges;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

public class ScPathMeasure extends PathMeasure {

    private final RectF mBounds = new RectF();

    public ScPathMeasure(Path path) {
        super(path, false);
        if (path != null) path.computeBounds(mBounds, true);
    }

    public RectF getBounds() {
        return mBounds;
    }
}
