/*
 * Turns indexing calls into task results. The constructor builds one ApiClient from the context
 * and shares it with an Indexer. Each public method packs its input into an IndexingRequest, whose
 * first argument picks the kind of request, and hands it to that Indexer.
 */
package appindexing;

import android.content.Context;

import appindex.AppIndex;
import appindex.IndexableItem;
import com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException;
import com.google.firebase.appindexing.internal.Thing;
import tasks.TaskResult;
import tasks.TaskResults;

public final class AppIndexingClient extends AppIndex {
    public final com.google.android.gms.common.api.b_2 client;
    public final Context context;
    public final Indexer indexer;

    public AppIndexingClient(Context context) {
        com.google.android.gms.common.api.b_2 apiClient = new ApiClient(context);
        this.client = apiClient;
        this.context = context;
        this.indexer = new Indexer(apiClient);
    }

    @Override
    public final TaskResult getStatus() {
        // Kind 4 carries no payload, so every other argument is null.
        IndexingRequest request = new IndexingRequest(4, null, null, null, null, null, null);
        return this.indexer.submit(request);
    }

    @Override
    public final TaskResult index(IndexableItem... indexables) {
        Thing[] things;
        try {
            // A null varargs array fails the task before any request is built; an empty array
            // yields an empty Thing array and is still submitted.
            things = indexables == null ? null : new Thing[indexables.length];
            if (things != null) {
                // An element that is not a Thing makes the copy throw ArrayStoreException
                System.arraycopy(indexables, 0, things, 0, things.length);
            }
            if (things == null) {
                return TaskResults.failed(new FirebaseAppIndexingInvalidArgumentException("Indexables cannot be null."));
            }
        } catch (ArrayStoreException unused) {
            return TaskResults.failed(new FirebaseAppIndexingInvalidArgumentException("Custom Indexable-objects are not allowed. Please use the 'Indexables'-class for creating the objects."));
        }
        // Kind 1 carries the newly copied Thing array rather than the caller's array.
        IndexingRequest request = new IndexingRequest(1, things, null, null, null, null, null);
        return this.indexer.submit(request);
    }
}
