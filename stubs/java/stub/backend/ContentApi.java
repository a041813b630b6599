// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stub.backend.Router.Auth.NONE;

/** Texts and lists the app loads without a session: textbook, FAQ, dialogs, tags, avatars, ... */
final class ContentApi {
    private ContentApi() {}

    static void register(Router r, Store store) {
        // The textbook goes out as a plain object of strings; the app flattens nested keys with "_".
        r.get("textbook", NONE, c -> Reply.exact(Json.withOrigin(Json.child(store.content(), "textbook"), c.origin)));
        r.get("textbook/faq", NONE, c -> Reply.exact(Json.withOrigin(Json.child(store.content(), "faq"), c.origin)));
        r.get("textbook/faq/call-forwarding", NONE, c -> Reply.exact(Json.withOrigin(Json.child(store.content(), "call_forwarding"), c.origin)));
        r.get("dialogs", NONE, c -> Reply.exact(Json.obj("data", Json.withOrigin(Json.child(store.content(), "dialogs"), c.origin))));

        r.get("tags", NONE, c -> Reply.flat(Json.obj("tags", Json.withOrigin(Json.list(store.content(), "tags"), c.origin))));
        r.get("avatars", NONE, c -> Reply.flat(Json.obj("avatars", Json.withOrigin(Json.list(store.content(), "avatars"), c.origin))));
        // The web site's short links: a HEAD (or GET) answers with a redirect to the page they stand for.
        for (String method : new String[] {"HEAD", "GET"}) {
            r.page(method, "/go/{name}", c -> {
                String target = Json.str(Json.child(store.content(), "short_links"), c.param("name"));
                if (target.isEmpty()) throw ApiError.of(ApiError.Kind.NOT_FOUND, "no short link " + c.param("name"));
                return new Reply(302, "text/plain", new byte[0]).header("Location", target);
            });
        }
        r.get("sitemap/deeplinks", NONE, c -> Reply.wrappedList(Json.list(store.content(), "deeplinks").deepCopy()));
        r.get("article-information/article-groups", NONE, c -> Reply.wrappedList(Json.list(store.content(), "article_groups").deepCopy()));
        r.get("market/{tenant}/mnp/providers", NONE, c -> Reply.exact(Json.obj("mobile_providers", Json.list(store.content(), "mnp_providers").deepCopy())));

        r.get("gdpr/consents", NONE, c -> {
            JsonArray texts = new JsonArray();
            for (JsonObject t : Json.objects(Json.list(store.content(), "gdpr_texts"))) {
                texts.add(Json.obj("consent_type", Json.str(t, "consent_type"), "text", Json.str(t, "text"),
                        "hash", ConsentApi.hash(Json.str(t, "text")), "notes", new JsonObject()));
            }
            return Reply.flat(Json.obj("texts", texts));
        });
    }
}
