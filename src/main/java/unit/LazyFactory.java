package unit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

/**
 * Factory for lazy values with various evaluation modes.
 * 
 * Provides convenience methods for creating lazy values.
 * Also inherits factory methods from {@link InitializedLazyFactory} for pre-initialized values.
 */
public abstract class LazyFactory extends InitializedLazyFactory {

    /**
     * Both lazy methods only delegate to kotlin.LazyKt; nothing is evaluated here.
     */
    public static Lazy lazyWithMode(LazyThreadSafetyMode mode, Function0 initializer) {
        return LazyKt.lazy(mode, initializer);
    }

    public static Lazy lazyDefault(Function0 initializer) {
        return LazyKt.lazy(initializer);
    }

    /**
     * Delegates to the inherited factory; the value is held as given.
     */
    public static Lazy createInitialized(Object value) {
        return InitializedLazyFactory.createInitialized(value);
    }
}
