/*
 * Holds one FaqManager per FAQ type string, each with its own parsed FaqData tree of topics, then
 * groups, then entries. A caller fetches the instance for a type, stores data with setFAQ, and
 * later looks up topics, groups or entries by id. Creating instances is synchronized on the class.
 * Data reads and writes lock a single static object, so all instances share one lock.
 */
package de.elralia.android.model.singleton;

import androidx.annotation.Nullable;

import de.elralia.android.model.apimodel.FaqData;
import de.elralia.android.model.apimodel.ServiceEntryData;
import de.elralia.android.model.apimodel.FaqGroupData;
import de.elralia.android.model.apimodel.FaqTopicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FaqManager {
    public static final String FAQ_DEFAULT = "default";
    public static final String FAQ_CALL_FORWARDING = "call-forwarding";

    /**
     * Created lazily on the first getInstance call. It maps a type such as FAQ_DEFAULT to its
     * instance, and an instance, once made, is never removed.
     */
    private static Map<String, FaqManager> sInstance;
    private final static Object LOCK_OBJECT = new Object();

    private FaqData mData;

    private FaqManager() {
    }
    /**
     * The first call for an unknown type creates an empty instance, so this never returns null.
     * Any string, including null as a HashMap key, gets its own instance.
     */
    public synchronized static FaqManager getInstance(String type) {
        if (sInstance == null) {
            sInstance = new HashMap<>();
        }

        if (!sInstance.containsKey(type)) {
            sInstance.put(type, new FaqManager());
        }

        return sInstance.get(type);
    }

    public void setFAQ(FaqData data) {
        synchronized (LOCK_OBJECT) {
            // Replaces the whole tree in one step. Passing null makes every lookup return null.
            mData = data;
        }
    }

    @Nullable
    public FaqTopicData getTopic(String topicId) {
        synchronized (LOCK_OBJECT) {
            FaqTopicData topic = null;
            if (mData != null && mData.getTopics() != null) {
                for (FaqTopicData t : mData.getTopics()) {
                    // Returns the first topic whose id matches. A null topicId matches nothing,
                    // and each topic is expected to have a non-null id.
                    if (t.getId().equals(topicId)) {
                        topic = t;
                        break;
                    }
                }
            }
            return topic;
        }
    }

    @Nullable
    public ArrayList<FaqTopicData> getTopics() {
        synchronized (LOCK_OBJECT) {
            return mData == null ? null : mData.getTopics();
        }
    }

    @Nullable
    public FaqGroupData getEntryGroup(String entryId) {
        synchronized (LOCK_OBJECT) {
            FaqGroupData group = null;
            if (mData != null && mData.getTopics() != null) {
                for (FaqTopicData topic : mData.getTopics()) {
                    if (topic.getGroups() != null) {
                        for (FaqGroupData g : topic.getGroups()) {
                            if (g.getEntries() != null) {
                                // There is no break, so every group is scanned and the last group
                                // containing the entry wins. If entry "x" is in groups A and then
                                // B, the result is B.
                                for (ServiceEntryData entry : g.getEntries()) {
                                    if (entry.getId().equals(entryId)) {
                                        group = g;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return group;
        }
    }

    @Nullable
    public ServiceEntryData getEntry(String entryId) {
        synchronized (LOCK_OBJECT) {
            ServiceEntryData entry = null;
            if (mData != null && mData.getTopics() != null) {
                for (FaqTopicData topic : mData.getTopics()) {
                    if (topic.getGroups() != null) {
                        for (FaqGroupData group : topic.getGroups()) {
                            if (group.getEntries() != null) {
                                for (ServiceEntryData e : group.getEntries()) {
                                    if (e.getId().equals(entryId)) {
                                        entry = e;
                                        // This break leaves only the innermost loop, so later
                                        // groups are still searched. Within one group the first
                                        // match is kept, but a match in a later group overwrites
                                        // it.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return entry;
        }
    }
}
