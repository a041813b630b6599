package unit;

import unit.d_2;

/**
 * Provides the fixed version 1.9.20.
 */
public final class KotlinVersionProvider {

    public static final KotlinVersionProvider INSTANCE = new KotlinVersionProvider();

    /**
     * Builds a new instance from 1, 9, 20 on each call.
     */
    public static final d_2 getVersion() {
        return new d_2(1, 9, 20);
    }
}
