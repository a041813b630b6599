/*
 * Narrows Glide's RequestBuilder so that every chained option call returns CustomRequestBuilder
 * instead of the base type. Each override passes its arguments unchanged to the superclass method
 * and casts the result, so callers can keep chaining without casting. Instances are built by
 * CustomRequestManager.as. Each cast succeeds only while the superclass returns this builder or a
 * copy of the same runtime class; otherwise it fails with ClassCastException.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Custom RequestBuilder
 */
public class CustomRequestBuilder
        extends RequestBuilder implements
        Cloneable {

    /**
     * Passes all four arguments unchanged to RequestBuilder; transcodeClass is a raw Class, so the
     * resource type is not checked at compile time.
     */
    public CustomRequestBuilder(
            Glide glide,
            RequestManager requestManager,
            Class transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * This is the first of the narrowing overrides, and every one that follows has the same shape:
     * call super with the same arguments, cast, and add no behaviour of its own.
     */
    @Override
    public CustomRequestBuilder l0(float sizeMultiplier) {
        return (CustomRequestBuilder) super.l0(sizeMultiplier);
    }

    @Override
    public CustomRequestBuilder t0(boolean flag) {
        return (CustomRequestBuilder) super.t0(flag);
    }

    @Override
    public CustomRequestBuilder m0(boolean flag) {
        return (CustomRequestBuilder) super.m0(flag);
    }

    @Override
    public CustomRequestBuilder e(Class<?> resourceClass) {
        return (CustomRequestBuilder) super.e(resourceClass);
    }

    @Override
    public CustomRequestBuilder h(DownsampleStrategy strategy) {
        return (CustomRequestBuilder) super.h(strategy);
    }

    @Override
    public CustomRequestBuilder k0(m0.b_2 format) {
        return (CustomRequestBuilder) super.k0(format);
    }

    @Override
    public CustomRequestBuilder R() {
        return (CustomRequestBuilder) super.R();
    }

    @Override
    public CustomRequestBuilder S() {
        return (CustomRequestBuilder) super.S();
    }

    @Override
    public CustomRequestBuilder U() {
        return (CustomRequestBuilder) super.U();
    }

    @Override
    public CustomRequestBuilder V() {
        return (CustomRequestBuilder) super.V();
    }

    @Override
    public CustomRequestBuilder a(D0.a_2 options) {
        return (CustomRequestBuilder) super.a(options);
    }

    @Override
    public CustomRequestBuilder j0(m0.d_2 option, Object value) {
        return (CustomRequestBuilder) super.j0(option, value);
    }

    @Override
    public CustomRequestBuilder q0(m0.h_2 transformation) {
        return (CustomRequestBuilder) super.q0(transformation);
    }

    @Override
    public CustomRequestBuilder s0(m0.h_2... transformations) {
        return (CustomRequestBuilder) super.s0(transformations);
    }

    @Override
    public CustomRequestBuilder Z(int width,
                                             int height) {
        return (CustomRequestBuilder) super.Z(width, height);
    }

    @Override
    public CustomRequestBuilder c0(Drawable drawable) {
        return (CustomRequestBuilder) super.c0(drawable);
    }

    /**
     * Cloneable lets the inherited clone copy this builder; the cast holds when that copy keeps
     * the runtime class, as Object.clone does.
     */
    @Override
    public CustomRequestBuilder clone() {
        return (CustomRequestBuilder) super.clone();
    }

    @Override
    public CustomRequestBuilder d0(Priority priority) {
        return (CustomRequestBuilder) super.d0(priority);
    }

    @Override
    public CustomRequestBuilder f(o0.c_2 value) {
        return (CustomRequestBuilder) super.f(value);
    }

    @Override
    public CustomRequestBuilder H0(Object model) {
        return (CustomRequestBuilder) super.H0(model);
    }

    /**
     * Because this overload is overridden, a builder reached through CustomRequestManager.load
     * stays typed as CustomRequestBuilder for the rest of the chain.
     */
    @Override
    public CustomRequestBuilder load(String model) {
        return (CustomRequestBuilder) super.load(model);
    }

    @Override
    public CustomRequestBuilder u0(D0.c_2 options) {
        return (CustomRequestBuilder) super.u0(options);
    }

}
