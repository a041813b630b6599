package unit;

import kotlin.InitializedLazyImpl;

import unit.f_2;

/**
 * Factory for creating already-initialized lazy values.
 * 
 * Useful when you have a value available but need to provide a lazy wrapper.
 */
public abstract class InitializedLazyFactory extends kotlin.a_2 {

    /**
     * The returned lazy already holds the value, so no initializer is ever run.
     */
    public static f_2 createInitialized(Object value) {
        return new InitializedLazyImpl<>(value);
    }
}
