/*
 * Client-side binder proxy bound to the service descriptor passed to the superclass. sendRequest
 * writes the callback and then the request into the parcel from k0, passes it to l0 with code 8,
 * and reads the reply back as an IndexingResponse through its CREATOR.
 */
package appindexing;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import callbacks.IndexingCallback;

public final class AppIndexingProxy extends com.google.android.gms.internal.icing.a_2 implements IInterface {
    public AppIndexingProxy(IBinder iBinder) {
        super(iBinder, "com.google.firebase.appindexing.internal.IAppIndexingService");
    }

    public final IndexingResponse sendRequest(IndexingCallback callback, IndexingRequest indexingRequest) {
        Parcel data = k0();
        com.google.android.gms.internal.icing.y_2.c(data, callback);
        com.google.android.gms.internal.icing.y_2.b(data, indexingRequest);
        Parcel reply = l0(8, data);
        IndexingResponse indexingResponse = (IndexingResponse) com.google.android.gms.internal.icing.y_2.a(reply, IndexingResponse.CREATOR);
        // The reply is recycled only after the response has been read from it.
        reply.recycle();
        return indexingResponse;
    }
}
