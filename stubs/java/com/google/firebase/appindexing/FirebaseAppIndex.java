// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which no registry
// serves: only the members the app calls. The on-device index (read by Gboard for the sticker pack)
// is kept in this process: update adds or replaces entries by url, removeAll empties it.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();
    private final Map<String, Indexable> index = new LinkedHashMap<>();

    public static synchronized FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            index.put(indexable.getUrl(), indexable);
        }
        // Returns a task that is already done, whereas the real index completes it later and may
        // fail it.
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeAll() {
        index.clear();
        return Tasks.forResult(null);
    }

    /** The entries now in the index, in the order they were added. */
    public synchronized List<Indexable> getIndexed() {
        return new ArrayList<>(index.values());
    }
}
