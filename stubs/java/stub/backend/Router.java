// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps method + path to handlers. API routes are written relative to the API root and match
 * under /api/v2/ and /api/v3/; other routes (/web/..., /js/..., /__stub/...) are host paths.
 * Every handler runs under the store's lock.
 */
final class Router implements HttpHandler {

    enum Auth { NONE, OPTIONAL, SESSION }

    interface Handler {
        Reply handle(Call c);
    }

    private record Route(String method, Pattern pattern, boolean api, Auth auth, Handler handler) {}

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)}");
    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    Router(Store store) {
        this.store = store;
    }

    void get(String template, Auth auth, Handler h) { add("GET", template, auth, h); }
    void post(String template, Auth auth, Handler h) { add("POST", template, auth, h); }
    void put(String template, Auth auth, Handler h) { add("PUT", template, auth, h); }
    void delete(String template, Auth auth, Handler h) { add("DELETE", template, auth, h); }

    /** A route on a host path such as "/web/img/{name}". */
    void page(String method, String template, Handler h) {
        routes.add(new Route(method, compile(template), false, Auth.NONE, h));
    }

    private void add(String method, String template, Auth auth, Handler h) {
        routes.add(new Route(method, compile(template), true, auth, h));
    }

    private static Pattern compile(String template) {
        StringBuilder re = new StringBuilder();
        Matcher m = PLACEHOLDER.matcher(template);
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(template.substring(last, m.start())));
            re.append("(?<").append(m.group(1)).append(">[^/]+)");
            last = m.end();
        }
        re.append(Pattern.quote(template.substring(last)));
        return Pattern.compile(re.toString());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            byte[] raw = in.readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            String origin = "http://" + (host == null || host.isEmpty()
                    ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
            String path = ex.getRequestURI().getRawPath();
            Call call = new Call(ex.getRequestMethod().toUpperCase(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), raw, origin);
            reply = dispatch(call);
        } catch (ApiError e) {
            reply = Reply.error(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(ApiError.of(ApiError.Kind.INTERNAL, String.valueOf(e)));
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean noBody = reply.status == 204 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply dispatch(Call c) {
        String apiPath = null;
        for (String prefix : new String[] {"/api/v2/", "/api/v3/"}) {
            if (c.path.startsWith(prefix)) apiPath = c.path.substring(prefix.length());
        }
        boolean pathKnown = false;
        for (Route r : routes) {
            String target = r.api ? apiPath : c.path;
            if (target == null) continue;
            Matcher m = r.pattern.matcher(target);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(c.method)) continue;
            for (String name : groupNames(r.pattern)) c.params.put(name, Call.decode(m.group(name)));
            synchronized (store) {
                return r.api ? runApi(r, c) : r.handler.handle(c);
            }
        }
        // The web site answers a HEAD for any other of its pages with the page itself (the app's redirect lookup).
        if (c.method.equals("HEAD") && apiPath == null) return Reply.html(c.path, "");
        if (pathKnown) throw ApiError.of(ApiError.Kind.METHOD, c.method + " is not served on " + c.path);
        throw ApiError.of(ApiError.Kind.NOT_FOUND, "no route for " + c.method + " " + c.path);
    }

    private Reply runApi(Route r, Call c) {
        Reply reply;
        try {
            reply = runChecked(r, c);
        } catch (ApiError e) {
            reply = Reply.error(e);
        }
        if (store.flag("update_available")) reply.header("X-Update-Service", "updated");
        if (c.session != null && c.session.usable()) {
            reply.header("X-Nonce", c.session.nonce);
            if (c.customer != null && Json.bool(c.customer, "restricted")) reply.header("X-Restricted-Service", "restricted");
        }
        return reply;
    }

    private Reply runChecked(Route r, Call c) {
        boolean content = c.method.equals("GET") && (c.path.contains("/textbook") || c.path.endsWith("/dialogs"));
        if (store.flag("maintenance") && !content) {
            throw ApiError.of(ApiError.Kind.MAINTENANCE, "the service is in maintenance");
        }
        String token = bearer(c);
        Store.Session s = token.isEmpty() ? null : store.session(token);
        // SESSION routes need a live token; OPTIONAL routes check one only when it is sent.
        if (r.auth == Auth.SESSION || (r.auth == Auth.OPTIONAL && !token.isEmpty())) {
            if (s == null) throw ApiError.of(ApiError.Kind.TOKEN, token.isEmpty() ? "no access token" : "unknown access token");
            if (s.ended) throw ApiError.of(ApiError.Kind.SESSION_ENDED, "the session was ended");
            if (s.expired()) throw ApiError.of(ApiError.Kind.TOKEN, "the access token has expired");
            if (c.params.containsKey("m") && !Store.normalize(c.param("m")).equals(s.msisdn)) {
                throw ApiError.of(ApiError.Kind.FORBIDDEN, "the token does not belong to msisdn " + c.param("m"));
            }
        }
        if (s != null && s.usable()) {
            c.session = s;
            c.customer = store.customer(s.msisdn);
        }
        return r.handler.handle(c);
    }

    static String bearer(Call c) {
        String auth = c.header("Authorization");
        if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) return auth.substring(7).trim();
        for (String part : c.header("Cookie").split(";")) {
            String p = part.trim();
            if (p.startsWith("_OTO_SID_JWT=")) return p.substring("_OTO_SID_JWT=".length());
        }
        return "";
    }

    private static List<String> groupNames(Pattern p) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\(\\?<(\\w+)>").matcher(p.pattern());
        while (m.find()) names.add(m.group(1));
        return names;
    }
}
