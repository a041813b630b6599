/*
 * Narrows the request options type D0.d_2 so every chained option call returns
 * CustomRequestOptions. Each override forwards its arguments to the superclass and casts the
 * result, adding no state or behaviour. CustomRequestManager.setRequestOptions converts any other
 * options object into this class by calling a on a new instance. The class is final, so no further
 * narrowing can be layered on top of it.
 */
package app.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Custom request options
 */
public final class CustomRequestOptions extends D0.d_2 implements
    Cloneable {

    /**
     * Each cast below throws ClassCastException if the superclass returns an object of another
     * class, so they depend on it returning this instance or a same-class copy.
     */
    @Override
    public CustomRequestOptions l0(float sizeMultiplier) {
        return (CustomRequestOptions) super.l0(sizeMultiplier);
    }

    @Override
    public CustomRequestOptions t0(boolean flag) {
        return (CustomRequestOptions) super.t0(flag);
    }

    @Override
    public CustomRequestOptions m0(boolean flag) {
        return (CustomRequestOptions) super.m0(flag);
    }

    @Override
    public CustomRequestOptions g() {
        return (CustomRequestOptions) super.g();
    }

    @Override
    public CustomRequestOptions R() {
        return (CustomRequestOptions) super.R();
    }

    @Override
    public CustomRequestOptions S() {
        return (CustomRequestOptions) super.S();
    }

    @Override
    public CustomRequestOptions U() {
        return (CustomRequestOptions) super.U();
    }

    @Override
    public CustomRequestOptions V() {
        return (CustomRequestOptions) super.V();
    }

    @Override
    public CustomRequestOptions b() {
        return (CustomRequestOptions) super.b();
    }

    @Override
    public CustomRequestOptions h(DownsampleStrategy strategy) {
        return (CustomRequestOptions) super.h(strategy);
    }

    @Override
    public CustomRequestOptions e(Class<?> resourceClass) {
        return (CustomRequestOptions) super.e(resourceClass);
    }

    @Override
    public CustomRequestOptions n0(int value) {
        return (CustomRequestOptions) super.n0(value);
    }

    @Override
    public CustomRequestOptions k0(m0.b_2 format) {
        return (CustomRequestOptions) super.k0(format);
    }


    @Override
    public CustomRequestOptions c0(Drawable drawable) {
        return (CustomRequestOptions) super.c0(drawable);
    }

    @Override
    public CustomRequestOptions j0(m0.d_2 option,
        Object value) {
        return (CustomRequestOptions) super.j0(option, value);
    }

    @Override
    public CustomRequestOptions d0(Priority priority) {
        return (CustomRequestOptions) super.d0(priority);
    }

    @Override
    public CustomRequestOptions Z(int width, int height) {
        return (CustomRequestOptions) super.Z(width, height);
    }

    @Override
    public CustomRequestOptions q0(m0.h_2 transformation) {
        return (CustomRequestOptions) super.q0(transformation);
    }

    /**
     * CustomRequestManager.setRequestOptions calls this on a new instance to copy a foreign
     * options object into this class, and receives the narrowed type back.
     */
    @Override
    public CustomRequestOptions a(D0.a_2 options) {
        return (CustomRequestOptions) super.a(options);
    }

    @Override
    public CustomRequestOptions f(o0.c_2 value) {
        return (CustomRequestOptions) super.f(value);
    }

    /**
     * The copy keeps this class when the inherited clone preserves the runtime type, as
     * Object.clone does, which Cloneable permits.
     */
    @Override
    public CustomRequestOptions clone() {
        return (CustomRequestOptions) super.clone();
    }
}
