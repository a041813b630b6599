package de.elralia.android.ui.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import com.sccomponents.gauges.ScFeature;

import java.util.Arrays;

/**
 * <p> Draws a copy of part of a given {@link Path}, between the start and the end percentage set on
 * {@link com.sccomponents.gauges.ScFeature}. </p>
 * <p> If more than one color is given the copy is painted with a {@link SweepGradient} rotated by
 * 90 degrees around the center of the path bounds. Five colors are placed at fixed positions,
 * otherwise the gradient runs from position 0 to 1. </p>
 */
public class TachoCopier extends ScFeature {

    private final Path mSegment = new Path();
    private SweepGradient mShader;

    private OnDrawListener mOnDrawListener;
    private boolean mForceCreateShader = true;
    private static final float DEFAULT_GRADIENT_ROTATION = 90f;

    public interface OnDrawListener{}


    /**
     * Creates an instance
     *
     * @param path Path that will be copied when drawing.
     */
    public TachoCopier(Path path) {
        super(path);
    }

    /*
     * draw methods
     */

    private void drawCopy(Canvas c) {
        // Percentages from 0 to 100 become distances along the path. For example, length 300 with
        // 25% to 75% gives 75 to 225.
        float startDistance = mPathLength * mStartPercentage / 100f;
        float endDistance = mPathLength * mEndPercentage / 100f;
        mSegment.reset();
        // The segment begins with a moveTo, so it is drawn as its own contour.
        mPathMeasure.getSegment(startDistance, endDistance, mSegment, true);
        if ((c != null) && (mPaint != null)) {
            // A stroke paint is drawn only with a positive width; fill styles are always drawn.
            if ((mPaint.getStyle() != Paint.Style.STROKE) || (mPaint.getStrokeWidth() > 0)) {
                // The shader is set on a copy, so mPaint itself never carries it.
                Paint paint = new Paint(mPaint);
                paint.setShader(mShader);
                c.drawPath(mSegment, paint);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Equal start and end percentages give an empty segment, so nothing is drawn.
        if ((mPath != null) && (mStartPercentage != mEndPercentage)) {
            if ((mColors != null) && (mColors.length > 1)) {
                // The shader is rebuilt only after refresh or a change of colors or mode, not on
                // every frame.
                if (mForceCreateShader) {
                    mForceCreateShader = false;
                    int[] colors = getColors();
                    float position[] = {0, 0.25f, 0.5f, 0.75f, 1};
                    // Exactly five colors are spread at quarter-turn stops.
                    if (colors.length == 5) {
                        mShader =
                                new SweepGradient(mPathMeasure.getBounds().width() / 2,
                                                  mPathMeasure.getBounds().height() / 2, colors, position);
                    } else {
                        mShader =
                                new SweepGradient(mPathMeasure.getBounds().width() / 2,
                                                  mPathMeasure.getBounds().height() / 2, colors,
                                                  null);
                    }
                    // A 90 degree turn about the gradient's own center moves the sweep start from
                    // the right side to the bottom.
                    Matrix shaderMatrix = new Matrix();
                    shaderMatrix.setRotate(DEFAULT_GRADIENT_ROTATION,
                                           mPathMeasure.getBounds().width() / 2, mPathMeasure.getBounds().height() / 2);

                    Shader shader = mShader;
                    if (shader != null) {
                        shader.setLocalMatrix(shaderMatrix);
                    }
                }
            } else {
                // With one color or none the shader is cleared, and the paint's own color is used.
                mShader = null;
            }
            drawCopy(canvas);
        }
    }


    /*
     * setters
     */

    @Override
    public void refresh() {
        super.refresh();
        mForceCreateShader = true;
    }

    @Override
    public void setColors(int... color) {
        // Identical colors keep the cached shader; only a real change forces a rebuild.
        if (!Arrays.equals(mColors, color)) {
            mForceCreateShader = true;
            super.setColors(color);
        }
    }

    @Override
    public void setColorsMode(ColorsMode Android_Gradient_colorsMode) {
        if (mColorsMode != Android_Gradient_colorsMode) {
            mForceCreateShader = true;
            super.setColorsMode(Android_Gradient_colorsMode);
        }
    }
}
