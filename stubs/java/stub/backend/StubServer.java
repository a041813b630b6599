// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The stub backend: an HTTP server on the loopback interface serving the app's REST API under
 * /api/v2/ (and /api/v3/), plus plain web pages under /web/ and test controls under /__stub/.
 *
 * <p>Run: {@code java -cp gson.jar:classes:resources stub.backend.StubServer [port]} (default
 * 8089, 0 = any free port). Tests: {@code StubServer.start().baseUrl()}.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8089;

    private static StubServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(int port) throws IOException {
        store = new Store();
        Router router = new Router(store);
        AuthApi.register(router, store);
        ContentApi.register(router, store);
        CustomerApi.register(router, store);
        DashboardApi.register(router, store);
        TopupApi.register(router, store);
        TariffApi.register(router, store);
        SimApi.register(router, store);
        ConsentApi.register(router, store);
        ReferralApi.register(router, store);
        MiscApi.register(router, store);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", router);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
    }

    /**
     * Starts the server once per class loader on a free port and returns it; later calls return
     * the running instance.
     */
    public static synchronized StubServer start() {
        if (running == null) running = launch(0);
        return running;
    }

    /** Starts a new server on the given port (0 = any free port). Its threads are daemon threads. */
    public static StubServer launch(int port) {
        AtomicReference<Object> result = new AtomicReference<>();
        CountDownLatch ready = new CountDownLatch(1);
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(() -> {
            try {
                StubServer s = new StubServer(port);
                s.http.start();
                result.set(s);
            } catch (Throwable t) {
                result.set(t);
            } finally {
                ready.countDown();
            }
        }, "stub-backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        Object r = result.get();
        if (r instanceof IOException e) throw new UncheckedIOException(e);
        if (r instanceof RuntimeException e) throw e;
        if (r instanceof Error e) throw e;
        return (StubServer) r;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:PORT/} */
    public String origin() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** {@code http://127.0.0.1:PORT/api/v2/} */
    public String baseUrl() {
        return origin() + "api/v2/";
    }

    /** Reloads the store from the seed; every session, process and outbox entry is dropped. */
    public void reset() {
        store.reset();
    }

    /** Makes every access token expire: the next call answers 401 and re-authentication works. */
    public void expireTokens() {
        store.expireTokens();
    }

    /** Marks every session as ended: calls answer 406 (session expired) and refresh is refused. */
    public void endSessions() {
        store.endSessions();
    }

    /**
     * Switches a flag of the store: "maintenance" (503 on API calls), "update_available"
     * (X-Update-Service header).
     */
    public void setFlag(String name, boolean on) {
        store.setFlag(name, on);
    }

    /** Marks one customer as restricted (X-Restricted-Service header on their calls). */
    public void setRestricted(String msisdn, boolean on) {
        synchronized (store) {
            var rec = store.customer(msisdn);
            if (rec == null) throw new IllegalArgumentException("no customer " + msisdn);
            rec.addProperty("restricted", on);
        }
    }

    /** Runs f on one customer's record under the store's lock: a test sets up a state or reads one. */
    public <T> T customer(String msisdn, java.util.function.Function<com.google.gson.JsonObject, T> f) {
        synchronized (store) {
            var rec = store.customer(msisdn);
            if (rec == null) throw new IllegalArgumentException("no customer " + msisdn);
            return f.apply(rec);
        }
    }

    /** Books a charge from the network (calls, data abroad) on one customer's account, as using the phone would. */
    public void charge(String msisdn, int cents, String text) {
        synchronized (store) {
            var rec = store.customer(msisdn);
            if (rec == null) throw new IllegalArgumentException("no customer " + msisdn);
            new Account(store, rec, origin()).charge(cents, text);
        }
    }

    /** Records use of the phone on one customer's allowances: type data (MB), min or sms. */
    public void use(String msisdn, String type, int amount) {
        synchronized (store) {
            var rec = store.customer(msisdn);
            if (rec == null) throw new IllegalArgumentException("no customer " + msisdn);
            var usage = Json.child(rec, "usage");
            usage.addProperty(type, Json.num(usage, type) + amount);
        }
    }

    /** Drops one customer's stored payment method, as if none had been set up. */
    public void dropPayment(String msisdn) {
        synchronized (store) {
            var rec = store.customer(msisdn);
            if (rec == null) throw new IllegalArgumentException("no customer " + msisdn);
            rec.add("payment", Json.obj("type", "none"));
        }
    }

    /** The last code (SMS code or e-mail token) sent to a msisdn, or null. */
    public String lastCode(String msisdn) {
        synchronized (store) {
            for (int i = store.outbox.size() - 1; i >= 0; i--) {
                var m = store.outbox.get(i);
                if (Store.normalize(Json.str(m, "msisdn")).equals(Store.normalize(msisdn)) && Json.has(m, "code")) {
                    return Json.str(m, "code");
                }
            }
            return null;
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (StubServer.class) {
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = launch(port);
        System.out.println(s.baseUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }
}
