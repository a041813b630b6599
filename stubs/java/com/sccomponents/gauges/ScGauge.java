// Stand-in for the ScComponents gauge library (see ScFeature): the gauge view. A subclass gives the path; the
// gauge strokes it twice, a grey base over its whole length and the progress up to the high value (a percentage).
package com.sccomponents.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ScGauge extends View {

    private final List<ScFeature> mFeatures = new ArrayList<>();
    private final ScFeature mProgress;
    private float mHighValue;

    /**
     * This constructor only hands attrs to View and reads none of the ScGauges attributes, so both
     * strokes are fixed at 8 dp, light grey for the base and dark grey for the progress, unlike
     * the library, which styles its strokes from those attributes.
     */
    public ScGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ScFeature base = addFeature("ScGauge_Base", Color.LTGRAY, stroke);
        mProgress = addFeature("ScGauge_Progress", Color.DKGRAY, stroke);
        base.setLimits(0f, 100f);
        mProgress.setLimits(0f, 0f);
    }

    public abstract Path createPath(int width, int height);

    private ScFeature addFeature(String tag, int color, float stroke) {
        ScFeature feature = new ScFeature(new Path());
        feature.setTag(tag);
        feature.setColors(color);
        feature.getPainter().setStrokeWidth(stroke);
        mFeatures.add(feature);
        return feature;
    }

    public ScFeature findFeature(String tag) {
        for (ScFeature feature : mFeatures) {
            if (tag.equals(feature.getTag())) return feature;
        }
        return null;
    }

    public float getHighValue() {
        return mHighValue;
    }

    public void setHighValue(float percentage) {
        mHighValue = Math.max(0f, Math.min(100f, percentage));
        mProgress.setLimits(0f, mHighValue);
        invalidate();
    }

    public void setProgressColors(int[] colors) {
        mProgress.setColors(colors);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float inset = mProgress.getPainter().getStrokeWidth();
        Path path = createPath(Math.max(0, width - (int) inset), Math.max(0, height - (int) inset));
        path.offset(inset / 2, inset / 2);
        for (ScFeature feature : mFeatures) feature.setPath(path);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ScFeature feature : mFeatures) feature.onDraw(canvas);
    }
}
