/*
 * Returns a new KotlinVersion of 1.9.20 on each call; INSTANCE holds no state.
 */
package unit;

/**
 * Provides the fixed version 1.9.20.
 */
public final class KotlinVersionProvider {

    public static final KotlinVersionProvider INSTANCE = new KotlinVersionProvider();

    public static final KotlinVersion getVersion() {
        return new KotlinVersion(1, 9, 20);
    }
}
