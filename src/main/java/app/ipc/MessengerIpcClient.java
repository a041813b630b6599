/*
 * Process-wide client that queues IPC requests. getInstance lazily creates one instance holding
 * the application context and a one-thread scheduled executor. Each enqueue call stamps a request
 * with a fresh id from a counter and adds it to the current RequestQueue, replacing a queue that
 * refuses it. The caller receives the task obtained from the request's taskSource.
 */
package app.ipc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MessengerIpcClient {

    public static MessengerIpcClient instance;
    public final Context context;
    public final ScheduledExecutorService executor;
    public RequestQueue requestQueue = new RequestQueue(this, null);
    public int nextRequestId = 1;


    public MessengerIpcClient(Context context, ScheduledExecutorService scheduledExecutorService) {
        this.executor = scheduledExecutorService;
        // Only the application context is kept, so the singleton holds no reference to a
        // shorter-lived caller context.
        this.context = context.getApplicationContext();
    }

    public static synchronized MessengerIpcClient getInstance(Context context) {
        if (instance == null) {
            x1.e_2.a();
            instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new p1.a_2("MessengerIpcClient"))));
        }
        return instance;
    }

    public final K1.g_2 enqueueRequestType2(int i, Bundle bundle) {
        return enqueue(new GetRequest(nextRequestId(), 2, bundle));
    }

    public final K1.g_2 enqueueRequestType1(int i, Bundle bundle) {
        return enqueue(new SendRequest(nextRequestId(), 1, bundle));
    }

    /**
     * Returns the current id and then advances it, so the first request gets 1. Ids and queue
     * position are taken under separate locks, so two threads may queue their requests out of id
     * order.
     */
    public final synchronized int nextRequestId() {
        int i;
        i = this.nextRequestId;
        this.nextRequestId = i + 1;
        return i;
    }

    public final synchronized K1.g_2 enqueue(IpcRequest ipcRequest) {
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            String valueOf = String.valueOf(ipcRequest);
            Log.d("MessengerIpcClient", new StringBuilder(valueOf.length() + 9).append("Queueing ").append(valueOf).toString());
        }
        // a queue that no longer accepts requests is replaced by a fresh one
        if (!this.requestQueue.add(ipcRequest)) {
            this.requestQueue = new RequestQueue(this, null);
            this.requestQueue.add(ipcRequest);
        }
        return ipcRequest.taskSource.a();
    }

    public static ScheduledExecutorService getExecutor(MessengerIpcClient messengerIpcClient) {
        return messengerIpcClient.executor;
    }

    public static Context getContext(MessengerIpcClient messengerIpcClient) {
        return messengerIpcClient.context;
    }
}
