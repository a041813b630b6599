/*
 * Ordered list of resource encoders keyed by resource class, guarded by the instance lock. Lookups
 * scan in registration order and return the first match.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

public class ResourceEncoderRegistry {
    public final List<ResourceEncoderEntry> entries = new ArrayList();

    public static final class ResourceEncoderEntry {
        public final ResourceEncoder encoder;
        public final Class resourceClass;

        public ResourceEncoderEntry(Class resourceClass, ResourceEncoder encoder) {
            this.resourceClass = resourceClass;
            this.encoder = encoder;
        }

        /**
         * True when the registered class equals the queried class or is one of its supertypes.
         */
        public boolean handles(Class cls) {
            return this.resourceClass.isAssignableFrom(cls);
        }
    }

    public synchronized void append(Class resourceClass, ResourceEncoder encoder) {
        this.entries.add(new ResourceEncoderEntry(resourceClass, encoder));
    }

    /**
     * Earlier registrations take priority: a general class added first shadows a more specific one
     * added later. An empty list or no match gives null.
     */
    public synchronized ResourceEncoder getEncoder(Class resourceClass) {
        List<ResourceEncoderEntry> list = this.entries;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ResourceEncoderEntry entry = (ResourceEncoderEntry) list.get(i);
            if (entry.handles(resourceClass)) {
                return entry.encoder;
            }
        }

        return null;
    }
}
