/*
 * Defines easing curves, each with separate ease-in and ease-out mappings and a scale factor.
 * forId maps id 0 to the shared accelerate-decelerate instance and id 1 to the shared linear one.
 */
package easing;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class Easing {
    public static final Easing accelerateDecelerate = new AccelerateDecelerateEasing();
    public static final Easing linear = new LinearEasing();

    public abstract float easeIn(float f);

    public abstract float easeOut(float f);

    /**
     * The base scale is a constant 1, which linear easing keeps.
     */
    public float getScale(float f) {
        return 1.0f;
    }

    public static Easing forId(int i) {
        if (i != 0) {
            if (i == 1) {
                return linear;
            }
            // Any id other than 0 or 1 is rejected rather than given a default curve.
            throw new IllegalArgumentException("Unknown id: " + i);
        }
        return accelerateDecelerate;
    }

    public static class LinearEasing extends Easing {
        @Override
        public float easeIn(float f) {
            return f;
        }

        @Override
        public float easeOut(float f) {
            return f;
        }
    }

    public static class AccelerateDecelerateEasing extends Easing {
        public final Interpolator accelerate;
        public final Interpolator decelerate;

        public AccelerateDecelerateEasing() {
            // Factor 3 makes the accelerate curve x^6 and the decelerate curve 1 − (1 − x)^6.
            this(3.0f);
        }

        public AccelerateDecelerateEasing(float f) {
            this.accelerate = new AccelerateInterpolator(f);
            this.decelerate = new DecelerateInterpolator(f);
        }

        @Override
        public float easeIn(float f) {
            return this.accelerate.getInterpolation(f);
        }

        @Override
        public float easeOut(float f) {
            return this.decelerate.getInterpolation(f);
        }

        @Override
        public float getScale(float f) {
            // The denominator is 1 at both ends, so the scale is 1 at f = 0 and f = 1; at f = 0.5
            // with factor 3, easeIn is 0.015625 and easeOut is 0.984375, giving 1 / 1.96875 ≈
            // 0.508.
            return 1.0f / ((1.0f - easeIn(f)) + easeOut(f));
        }
    }
}
