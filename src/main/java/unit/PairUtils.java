package unit;

import kotlin.Pair;

/**
 * Factory for {@link Pair} values.
 */
public abstract class PairUtils {

    /**
     * Makes a new Pair on each call, in the order given.
     */
    public static final Pair pairOf(Object first, Object second) {
        return new Pair<>(first, second);
    }
}
