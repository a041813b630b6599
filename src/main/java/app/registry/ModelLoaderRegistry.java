/*
 * Groups model loader factories into named buckets whose order decides lookup priority. getBucket
 * adds a bucket name to the order on first use and creates its list; add appends entries to it.
 * Queries walk buckets in that order and entries in insertion order, collecting every match, and
 * reorderBuckets changes the order without removing any bucket.
 */
package app.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.model.ModelLoaderFactory;

public class ModelLoaderRegistry {
    /**
     * Bucket names in priority order; every name used by getBucket is kept here once, though
     * reorderBuckets may add names that have no list in buckets.
     */
    public final List<String> bucketOrder = new ArrayList();
    public final Map<String, List<ModelLoaderEntry>> buckets = new HashMap();

    public static class ModelLoaderEntry {
        public final ModelLoaderFactory factory;
        public final Class dataClass;
        public final Class modelClass;

        public ModelLoaderEntry(Class modelClass, Class dataClass, ModelLoaderFactory factory) {
            this.modelClass = modelClass;
            this.dataClass = dataClass;
            this.factory = factory;
        }

        /**
         * Model side checks that the entry's model class is a supertype of the queried model; data
         * side runs the other way, requiring the queried data class to be a supertype of the
         * entry's data class.
         */
        public boolean handles(Class model, Class data) {
            return this.modelClass.isAssignableFrom(model)
                    && data.isAssignableFrom(this.dataClass);
        }
    }

    public synchronized void add(String str, ModelLoaderFactory factory, Class cls, Class dataClass) {
        List bucket = getBucket(str);
        bucket.add(new ModelLoaderEntry(cls, dataClass, factory));
    }

    /**
     * Returns all matching factories, duplicates included; bucket names without a list are
     * skipped.
     */
    public synchronized List getFactories(Class cls, Class cls2) {
        List factories = new ArrayList();
        for (String bucket : this.bucketOrder) {
            List<ModelLoaderEntry> entries = this.buckets.get(bucket);
            if (entries == null) {
                continue;
            }
            for (ModelLoaderEntry entry : entries) {
                if (entry.handles(cls, cls2)) {
                    factories.add(entry.factory);
                }
            }
        }
        return factories;
    }

    /**
     * Registers the name in the order list before looking up its list, so even a bucket with no
     * entries keeps its place.
     */
    public final synchronized List getBucket(String str) {
        List bucket;
        if (!this.bucketOrder.contains(str)) {
            this.bucketOrder.add(str);
        }
        bucket = this.buckets.get(str);


        if (bucket == null) {
            bucket = new ArrayList();
            this.buckets.put(str, bucket);
        }

        return bucket;
    }

    /**
     * Collects the data classes, not factories, of matching entries, each at most once and in
     * first-seen order across buckets.
     */
    public synchronized List getUniqueFactories(Class cls, Class cls2) {
        ArrayList getBucket;
        getBucket = new ArrayList();
        Iterator iterator = this.bucketOrder.iterator();
        while (iterator.hasNext()) {
            Iterator it;
            java.util.List list;
            list = this.buckets.get((String) iterator.next());
            if (list != null) {
                it = list.iterator();
                while (it.hasNext()) {
                    ModelLoaderEntry entry = (ModelLoaderEntry) it.next();

                    if (entry.handles(cls, cls2) && !getBucket.contains(entry.dataClass)) {
                        getBucket.add(entry.dataClass);
                    }
                }

                continue;
            }

        }


        return getBucket;
    }

    /**
     * The given names come first in their given order, then former names missing from it keep
     * their old relative order. Example: order [a, b, c] with list [c, x] becomes [c, x, a, b].
     * Duplicates in the list are kept as given.
     */
    public synchronized void reorderBuckets(List list) {

        // Copy taken before clearing, since the old order is still needed to append the leftover
        // names.
        List<String> source = new ArrayList<>(this.bucketOrder);

        this.bucketOrder.clear();
        this.bucketOrder.addAll( (Collection<? extends String>) list);


        for (String bucket : source) {


            if (!list.contains(bucket)) {
                this.bucketOrder.add(bucket);
            }

        }

        return;
    }
}
