// Stand-in for the ScComponents gauge library (com.github.paroca72:sc-gauges), which no registry serves: one
// feature of a gauge. It strokes the part of the gauge's path between its start and end percentage with its
// painter, in the first of its colours.
package com.sccomponents.gauges;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class ScFeature {

    public enum ColorsMode { SOLID, GRADIENT }

    protected Path mPath;
    protected ScPathMeasure mPathMeasure;
    protected float mPathLength;
    protected float mStartPercentage = 0f;
    protected float mEndPercentage = 100f;
    protected Paint mPaint;
    protected int[] mColors;
    protected ColorsMode mColorsMode = ColorsMode.GRADIENT;

    private String mTag;
    private final Path mDrawn = new Path();

    public ScFeature(Path path) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        setPath(path);
    }

    public void setPath(Path path) {
        mPath = path;
        mPathMeasure = new ScPathMeasure(path);
        mPathLength = mPathMeasure.getLength();
        refresh();
    }

    public Paint getPainter() {
        return mPaint;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    /** Percentages from 0 to 100 of the path's length. */
    public void setLimits(float start, float end) {
        mStartPercentage = Math.max(0f, Math.min(100f, start));
        mEndPercentage = Math.max(mStartPercentage, Math.min(100f, end));
    }

    public int[] getColors() {
        return mColors;
    }

    public void setColors(int... colors) {
        mColors = colors;
        if (colors != null && colors.length > 0) mPaint.setColor(colors[0]);
    }

    /**
     * The mode is only stored: onDraw always strokes one solid colour, unlike ScComponents, where
     * GRADIENT blends the colours along the path.
     */
    public void setColorsMode(ColorsMode colorsMode) {
        mColorsMode = colorsMode;
    }

    public void refresh() {
    }

    public void onDraw(Canvas canvas) {
        if (mPath == null || mStartPercentage == mEndPercentage) return;
        mDrawn.reset();
        mPathMeasure.getSegment(mPathLength * mStartPercentage / 100f, mPathLength * mEndPercentage / 100f, mDrawn, true);
        canvas.drawPath(mDrawn, mPaint);
    }
}
