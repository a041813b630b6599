package collections;

import java.util.Collection;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Abstract base class for collections.
 */
public abstract class CollectionBase implements Collection, KMappedMarker {
}
