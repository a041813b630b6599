/*
 * Draws a divider line under each item currently shown in a RecyclerView. The line spans the
 * list's width inside its left and right padding. Because it is drawn in onDrawOver, which runs
 * after the items, the line is painted on top of the item content.
 */
package de.elralia.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import de.elralia.android.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Context context) {
        // The drawable is loaded once and reused for every divider. Its bounds are reset before
        // each draw.
        mDivider = ContextCompat.getDrawable(context, R.drawable.recycler_line_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin. For example, a child bottom
            // of 200 with a bottom margin of 8 gives a top of 208, and a bottom of 208 plus the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
