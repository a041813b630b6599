package collections;

import java.util.Collection;

import r5.a_2;

/**
 * Abstract base class for collections.
 */
public abstract class CollectionBase implements Collection, a_2 {
}
