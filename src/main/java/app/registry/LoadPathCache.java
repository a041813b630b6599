/*
 * Caches load paths keyed by a triple of classes. get builds a lookup key, reads the map under its
 * lock and then parks the key for reuse by the next lookup, while put always stores a freshly
 * built key. Storing EMPTY_PATH for a null path lets callers tell a combination known to have no
 * path (isEmptyPath true) apart from one never cached (get returns null).
 */
package app.registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    // Marker stored for class combinations known to have no load path
    public static final LoadPath EMPTY_PATH;
    public final ArrayMap cache = new ArrayMap();
    /**
     * Holds at most one key left over from the previous get, so lookups do not allocate a new key
     * each time.
     */
    public final AtomicReference previousKey = new AtomicReference();

    static {
        DecodePath emptyDecodePath = new DecodePath(Object.class, Object.class, Object.class,
                Collections.emptyList(), new UnitTranscoder(), null);
        EMPTY_PATH = new LoadPath(Object.class, Object.class, Object.class,
                Collections.singletonList(emptyDecodePath), null);
    }

    /**
     * Takes the parked key and clears the slot in one atomic step, so two concurrent lookups never
     * mutate the same key; if the slot is empty a new key is made.
     */
    public final MultiClassKey obtainKey(Class cls, Class cls2, Class cls3) {
        MultiClassKey changeAndSet = (MultiClassKey) this.previousKey.getAndSet(null);
        if (changeAndSet == null) {
            changeAndSet = new MultiClassKey();
        }
        changeAndSet.set(cls, cls2, cls3);
        return changeAndSet;
    }

    public boolean isEmptyPath(LoadPath loadPath) {
        return EMPTY_PATH.equals(loadPath);
    }

    public LoadPath get(Class cls, Class cls2, Class cls3) {
        LoadPath loadPath;
        MultiClassKey key = obtainKey(cls, cls2, cls3);
        synchronized (this.cache) {
            loadPath = (LoadPath) this.cache.get(key);
        }
        // Parked only after the map read has finished, since the next obtainKey overwrites this
        // key's classes.
        this.previousKey.set(key);
        return loadPath;
    }

    public void put(Class cls, Class cls2, Class cls3, LoadPath loadPath) {
        synchronized (this.cache) {
            ArrayMap arrayMap = this.cache;
            // A new key is needed here because the stored key must never be the reusable one,
            // which later lookups change.
            MultiClassKey multiClassKey = new MultiClassKey(cls, cls2, cls3);
            if (loadPath == null) {
                loadPath = EMPTY_PATH;
            }
            arrayMap.put(multiClassKey, loadPath);
        }
    }
}
