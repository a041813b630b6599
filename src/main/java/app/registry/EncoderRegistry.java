/*
 * Ordered list of encoders keyed by data class, guarded by the instance lock. Lookups scan in
 * registration order and take the first match.
 */
package app.registry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.bumptech.glide.load.Encoder;

public class EncoderRegistry {
    public final List<EncoderEntry> entries = new ArrayList();

    public static final class EncoderEntry {
        public final Class dataClass;
        public final Encoder encoder;

        public EncoderEntry(Class dataClass, Encoder encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        /**
         * Matches when the registered class is the queried class or one of its supertypes.
         */
        public boolean handles(Class cls) {
            return this.dataClass.isAssignableFrom(cls);
        }
    }

    public synchronized void append(Class dataClass, Encoder encoder) {
        this.entries.add(new EncoderEntry(dataClass, encoder));
    }

    /**
     * First registered match wins: after append(Object, e1) and append(String, e2), asking for
     * String returns e1. Null means no entry matched.
     */
    public synchronized Encoder getEncoder(Class dataClass) {
        Iterator entries = this.entries.iterator();
        while (entries.hasNext()) {
            EncoderEntry entry = (EncoderEntry) entries.next();

            if (entry.handles(dataClass)) {
                return entry.encoder;
            }
        }
        return null;
    }
}
