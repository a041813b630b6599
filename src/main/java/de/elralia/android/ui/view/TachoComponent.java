/*
 * Gauge view whose path is an arc, with the start angle and sweep read from the ScGauges styleable
 * and defaulting to 0 and 360 degrees. Both angles are saved in a Bundle beside the parent state
 * so they survive recreation. setValue stores the value before passing it to setHighValue.
 */
package de.elralia.android.ui.view;

import com.sccomponents.gauges.ScGauge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.sccomponents.gauges.R;

/**
 * A GaugeView drawn as an arc whose angles are kept in the saved instance state.
 */
public class TachoComponent extends ScGauge {

  public float        mAngleStart;
  public float        mAngleSweep;
  public int          mValue;

  public TachoComponent(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs, 0);
  }

  public int getValue() {
    return mValue;
  }

  @Override
  public Path createPath(int width, int height) {
    // A wrap_content width takes the height, and a wrap_content height then copies that width,
    // which gives a square; for example, 300x200 with a wrap_content width gives a 200x200 box.
    int desiredWidth  = (getLayoutParams().width  == ViewGroup.LayoutParams.WRAP_CONTENT) ? height : width;
    int desiredHeight = (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) ? desiredWidth : height;

    Path p = new Path();
    RectF r = new RectF(0, 0, desiredWidth, desiredHeight);
    p.addArc(r, mAngleStart, mAngleSweep);

    // On a full turn either way, the path is rotated by mAngleStart about the origin.
    if ((mAngleSweep == 360) || (mAngleSweep == -360)) {
      Matrix matrix = new Matrix();
      matrix.postRotate(mAngleStart);
      p.transform(matrix);
    }

    return p;
  }

  @Override
  public void onRestoreInstanceState(Parcelable ss) {
    // Expects the Bundle built by onSaveInstanceState and restores the parent state from the
    // PARENT key first.
    Bundle b = (Bundle) ss;
    super.onRestoreInstanceState(b.getParcelable("PARENT"));
    mAngleStart = b.getFloat("mAngleStart");
    mAngleSweep = b.getFloat("mAngleSweep");
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable parcelable = super.onSaveInstanceState();

    Bundle b = new Bundle();
    b.putParcelable("PARENT", parcelable);
    b.putFloat("mAngleStart", mAngleStart);
    b.putFloat("mAngleSweep", mAngleSweep);

    return b;
  }

  public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScGauges, defStyleAttr, 0);
    mAngleStart = a.getFloat(0, 0f);
    mAngleSweep = a.getFloat(1, 360f);
    a.recycle();
  }

  public void setValue(int value) {
    mValue = value;
    this.setHighValue(value);
  }
}
