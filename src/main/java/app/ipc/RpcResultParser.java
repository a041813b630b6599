package app.ipc;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

/**
 * A successful task yields its Bundle. Any failure becomes IOException("SERVICE_NOT_AVAILABLE"),
 * with the task's exception as the cause.
 */
public final class RpcResultParser
        implements K1.a_2 {
    public static final RpcResultParser instance = new RpcResultParser();

    @Override
    public final Object a(K1.g_2 task) throws IOException {
        if (task.n()) {
            return (Bundle) task.j();
        }
        if (Log.isLoggable("Rpc", 3)) {
            String s = String.valueOf(task.i());
            Log.d("Rpc", new StringBuilder(String.valueOf(s).length() + 22).append("Error making request: ").append(s).toString());
        }
        throw new IOException("SERVICE_NOT_AVAILABLE", task.i());
    }
}
