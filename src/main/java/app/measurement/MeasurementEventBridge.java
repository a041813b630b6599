/*
 * Adapts MeasurementApi onto a W0_2 instance: each interface method forwards its arguments
 * unchanged to a single delegate call and returns that call's result as is. The class keeps no
 * state besides the delegate, adds no checks or caching, and needs no particular call order beyond
 * what the delegate itself requires.
 */
package app.measurement;

import analytics.MeasurementApi;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.W0_2;

import java.util.List;
import java.util.Map;

public final class MeasurementEventBridge implements MeasurementApi {
    /**
     * Set once in the constructor and shared by every forwarded call; it is never replaced, so all
     * calls reach the same instance.
     */
    public final W0_2 delegate;

    public MeasurementEventBridge(W0_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int getMaxUserProperties(String str) {
        return this.delegate.n(str);
    }

    @Override
    public final long generateEventId() {
        return this.delegate.o();
    }

    @Override
    public final String getAppInstanceId() {
        return this.delegate.u();
    }

    @Override
    public final String getCurrentScreenName() {
        return this.delegate.v();
    }

    @Override
    public final String getGmpAppId() {
        return this.delegate.w();
    }

    @Override
    public final String getCurrentScreenClass() {
        return this.delegate.x();
    }

    @Override
    public final void beginAdUnitExposure(String str) {
        this.delegate.D(str);
    }

    @Override
    public final void endAdUnitExposure(String str) {
        this.delegate.F(str);
    }

    /**
     * Both strings and the bundle are passed on in the order they arrive, with no copy of the
     * bundle made here.
     */
    @Override
    public final void logEvent(String str, String str2, Bundle bundle) {
        this.delegate.H(str, str2, bundle);
    }

    @Override
    public final void setDefaultEventParameters(Bundle bundle) {
        this.delegate.c(bundle);
    }

    @Override
    public final void setUserProperty(String str, String str2, Bundle bundle) {
        this.delegate.E(str, str2, bundle);
    }

    @Override
    public final List getConditionalUserProperties(String str, String str2) {
        return this.delegate.y(str, str2);
    }

    /**
     * The boolean flag is handed through untouched, so its meaning is decided entirely by the
     * delegate.
     */
    @Override
    public final Map getUserProperties(String str, String str2, boolean z) {
        return this.delegate.z(str, str2, z);
    }
}
