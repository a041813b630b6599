/*
 * Draws a filled round bullet in a paragraph's leading margin, with a configurable gap, upward
 * shift and extra dot distance. drawLeadingMargin paints only on the span's first line.
 * getLeadingMargin reserves room for the bullet diameter plus the gap and dot distance.
 */
package de.elralia.android.ui.view.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class CustomBulletSpan extends BulletSpan {
    private static final int BULLET_RADIUS = 3;
    private static final float BULLET_RADIUS_SCALE = 1.2f;
    public static final int STANDARD_GAP_WIDTH = 2;
    /**
     * One lazily built circle path shared by all instances, used only on hardware-accelerated
     * canvases.
     */
    private static Path sBulletPath;
    private final int mGapWidth;
    private final int mColor;
    private final int mDotDistance;
    private final boolean mWantColor;
    private final float mLineSpacing;

    public CustomBulletSpan() {
        mGapWidth = STANDARD_GAP_WIDTH;
        mDotDistance = 0;
        mWantColor = false;
        mColor = 0; // No color: ignored.
        mLineSpacing = 0;
    }

    /**
     * Creates a bullet span with the specified parameters (and not color)
     */
    public CustomBulletSpan(int gapWidth, float lineSpacing, int dotDistance) {
        mGapWidth = gapWidth;
        mWantColor = false;
        mColor = 0; // No color: ignored.
        mLineSpacing = lineSpacing;
        mDotDistance = dotDistance;
    }

    /**
     * Fields are read in this order: gap, dot distance, color flag, color, line spacing.
     */
    public CustomBulletSpan(Parcel src) {
        mGapWidth = src.readInt();
        mDotDistance = src.readInt();
        mWantColor = src.readInt() != 0;
        mColor = src.readInt();
        mLineSpacing = src.readInt();
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // Draws only when this line starts where the span starts, so wrapped lines of the same
        // item get no bullet.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            int oldcolor = 0;

            if (mWantColor) {
                oldcolor = p.getColor();
                p.setColor(mColor);
            }

            p.setStyle(Paint.Style.FILL);

            // The hardware path uses a radius of 1.2 × 3 = 3.6 and shifts the canvas; the software
            // path draws a plain circle of radius 3.
            if (c.isHardwareAccelerated()) {
                if (sBulletPath == null) {
                    sBulletPath = new Path();
                    sBulletPath.addCircle(0.0f, 0.0f, BULLET_RADIUS_SCALE * BULLET_RADIUS, Path.Direction.CW);
                }

                // Shift coordinate system, and draw the bullet using path.
                c.save();
                // Example: x=0, dir=1, gap 10, top 0, bottom 40, spacing 4 puts the centre at (3 +
                // 10 - 6, 20 - 4) = (7, 16).
                c.translate(x + dir * BULLET_RADIUS + mGapWidth - 6, (top + bottom) / 2.0f - mLineSpacing);
                c.drawPath(sBulletPath, p);
                c.restore();
            } else {
                c.drawCircle(x + dir * BULLET_RADIUS, (top + bottom) / 2.0f - mLineSpacing, BULLET_RADIUS, p);
            }

            if (mWantColor) {
                p.setColor(oldcolor);
            }

            // Restores the caller's paint style so later text draws unchanged.
            p.setStyle(style);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Example: 3 * 2 + gap 10 + dot distance 5 = 21 pixels of margin.
        return BULLET_RADIUS * 2 + mGapWidth + mDotDistance;
    }
}
