package unit;

import kotlin.InitializedLazyImpl;
import kotlin.Lazy;

/**
 * Factory for creating already-initialized lazy values.
 * 
 * Useful when you have a value available but need to provide a lazy wrapper.
 */
public abstract class InitializedLazyFactory {

    /**
     * The returned lazy already holds the value, so no initializer is ever run.
     */
    public static Lazy createInitialized(Object value) {
        return new InitializedLazyImpl<>(value);
    }
}
