/*
 * Continuation that unwraps a finished Task into its Bundle result. On failure it logs at debug
 * level and throws IOException("SERVICE_NOT_AVAILABLE"), with the task's exception as the cause.
 */
package app.ipc;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class RpcResultParser
        implements Continuation {
    public static final RpcResultParser instance = new RpcResultParser();

    @Override
    public final Object then(Task task) throws IOException {
        if (task.isSuccessful()) {
            return (Bundle) task.getResult();
        }
        if (Log.isLoggable("Rpc", 3)) {
            String s = String.valueOf(task.getException());
            Log.d("Rpc", new StringBuilder(String.valueOf(s).length() + 22).append("Error making request: ").append(s).toString());
        }
        // For a cancelled task getException returns null, so the IOException then has no cause.
        throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
    }
}
