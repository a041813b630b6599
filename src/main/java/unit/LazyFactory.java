package unit;

import kotlin.LazyThreadSafetyMode;

import unit.f_2;
import q5.a_2;

/**
 * Factory for lazy values with various evaluation modes.
 * 
 * Provides convenience methods for creating lazy values.
 * Also inherits factory methods from {@link InitializedLazyFactory} for pre-initialized values.
 */
public abstract class LazyFactory extends InitializedLazyFactory {

    /**
     * Both lazy methods only delegate to kotlin.a_2; nothing is evaluated here.
     */
    public static f_2 lazyWithMode(LazyThreadSafetyMode mode, a_2 initializer) {
        return kotlin.a_2.a(mode, initializer);
    }

    public static f_2 lazyDefault(a_2 initializer) {
        return kotlin.a_2.b(initializer);
    }

    /**
     * Delegates to the inherited factory; the value is held as given.
     */
    public static f_2 createInitialized(Object value) {
        return InitializedLazyFactory.createInitialized(value);
    }
}
