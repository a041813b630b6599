/*
 * Connects OkHttp's cookie callbacks and java.net's CookieManager to Android's WebView cookie
 * store and SecurePrefs. On responses, saveFromResponse hands the cookies to put, which lets the
 * superclass store them and then copies only the _OTO_SID_JWT cookie into WebView and three
 * SecurePrefs keys. On OkHttp requests, loadForRequest rebuilds that one cookie from SecurePrefs
 * through getSessionCookie and parseCookie. get answers from WebView's cookies instead. A session
 * cookie can be loaded only after put has stored one.
 */
package cookie.session

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.internal.delimiterOffset
import okhttp3.internal.trimSubstring
import android.content.Context
import de.elralia.android.model.utils.SecurePrefs
import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.CookieStore
import java.net.URI
import java.util.Arrays
import java.util.Collections
import java.util.HashMap

class WebkitCookieManager(
    cookieStore: CookieStore?,
    policy: CookiePolicy?,
    private val context: Context
) :
    CookieManager(cookieStore, policy), CookieJar {
    private val webkitCookieManager = android.webkit.CookieManager.getInstance()


    /**
     * Turns each cookie back into Set-Cookie text so that put can parse it again. For example, two
     * cookies become one "Set-Cookie" key holding two values.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val cookieString: MutableList<String> = mutableListOf<String>()
        for (cookie in cookies) {
            cookieString.add(cookie.toString())
        }

        val cookieMap: MutableMap<String?, MutableList<String>?> =
            Collections.singletonMap("Set-Cookie", cookieString)

        try {
            put(url.toUri(), cookieMap)
        } catch (e: IOException) {
            timber.log.Timber.d("Saving cookies failed for " + url.resolve("/..."), e)
        }
    }

    /**
     * OkHttp requests carry at most the stored session cookie, and only when Cookie.matches
     * accepts url. Cookies held in WebView or in the superclass store are not sent from here.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val sessionCookie = getSessionCookie()
        if (sessionCookie != null && sessionCookie.matches(url)) {
            return listOf(sessionCookie)
        }

        return emptyList()
    }

    /**
     * Rebuilds the cookie one attribute at a time, so host-only cookies stay host-only and an
     * expiry is written only for persistent cookies. A null cookie gives an empty string, not
     * null.
     */
    fun cookieToString(cookie: Cookie?): String? {
        var ret = ""
        if (cookie != null) {
            val b = Cookie.Builder()
            b.name(cookie.name).value(cookie.value).path(cookie.path)
            if (cookie.hostOnly) {
                b.hostOnlyDomain(cookie.domain)
            } else {
                b.domain(cookie.domain)
            }
            if (cookie.persistent) {
                b.expiresAt(cookie.expiresAt)
            }
            if (cookie.secure) {
                b.secure()
            }
            if (cookie.httpOnly) {
                b.httpOnly()
            }
            ret = b.build().toString()
        }
        return ret
    }

    /**
     * Reads only the first name=value pair, up to the first ';' or ',', and binds it host-only to
     * url, so url must be a bare host. For example, SID="abc"; Path=/x gives name SID and value
     * abc, and the Path is dropped. With no '=', the whole segment becomes the name. A null or
     * empty header gives null.
     */
    fun parseCookie(url: String, header: String?): Cookie? {
        var cookie: Cookie? = null
        if (header != null && !header.isEmpty()) {
            val endIndex = header.delimiterOffset(";,", 0, header.length)
            val index = header.delimiterOffset('=', 0, endIndex)
            val name = header.trimSubstring(0, index)
            var value = if (index < endIndex) header.trimSubstring(index + 1, endIndex) else ""
            if (value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length - 1)
            }
            val b = Cookie.Builder()
            b.name(name).value(value).hostOnlyDomain(url)
            cookie = b.build()
        }
        return cookie
    }

    fun getSessionCookie(): Cookie? {
        val sessionCookie: String? =
            SecurePrefs.getString(context, "APP_SESSION_COOKIE",  "")
        val hostUrl: String? =
            SecurePrefs.getString(context, "APP_SESSION_COOKIE_HOST_URL",  "")
        // put writes both keys together, storing uri.host as the host that parseCookie uses for
        // the host-only domain.
        if (sessionCookie!= null && !sessionCookie.isEmpty() && hostUrl!= null && !hostUrl.isEmpty()) {
            return parseCookie(hostUrl, sessionCookie)
        }
        return null
    }


    /**
     * Returns a "Cookie" entry holding WebView's cookie string for uri, or an empty map when
     * WebView has none.
     */
    override fun get(uri: URI?, requestHeaders: MutableMap<String?, MutableList<String?>?>?): MutableMap<String?, MutableList<String?>?>? {
        require(!(uri == null || requestHeaders == null)) { "Argument is null" }
        val url = uri.toString()
        val cookieMap: MutableMap<String?, MutableList<String?>?> = HashMap<String?, MutableList<String?>?>()
        val cookie = webkitCookieManager.getCookie(url)
        if(cookie != null) {
            val cookieList: MutableList<String?> = Arrays.asList<String?>(cookie)
            cookieMap.put("Cookie", cookieList)
        }
        return cookieMap
    }

    @Throws(IOException::class)
    override fun put(uri: URI?, responseHeaders: MutableMap<String?, MutableList<String>?>?) {
        super.put(uri, responseHeaders)
        if (uri == null || responseHeaders == null) {
            return
        }

        // Every header key is scanned, not only Set-Cookie. Values that fail to parse leave cookie
        // null, and the name check below then skips them.
        for (key in responseHeaders.keys.toList()) {
            for (value in responseHeaders.get(key)!!) {
                val urlObject: HttpUrl? = uri.toHttpUrlOrNull()
                var cookie: Cookie? = null;
                if(urlObject != null)
                {
                    cookie = Cookie.parse(urlObject, value)
                }
                var formatCookie: String? = null;
                if (uri.toHttpUrlOrNull()!= null) {
                    formatCookie = cookieToString(cookie)
                }

                val cookieName = cookie?.name
                // SecurePrefs keeps the full formatted string, the bare value and the request
                // host, which getSessionCookie later reads back.
                if (cookieName == "_OTO_SID_JWT") {
                    webkitCookieManager.setCookie(uri.toString(), formatCookie)
                    timber.log.Timber.tag("SessionCookie").d("Session cookie stored")
                    SecurePrefs.putString(context, "APP_SESSION_COOKIE",   formatCookie?:"")
                    SecurePrefs.putString(context, "APP_SESSION_COOKIE_VALUE",  cookie!!.value)
                    SecurePrefs.putString(context, "APP_SESSION_COOKIE_HOST_URL",  uri.host)
                }
            }
        }
    }


    /**
     * Always throws UnsupportedOperationException, so callers cannot reach the underlying store
     * through this accessor.
     */
    override fun getCookieStore(): CookieStore? {
        throw UnsupportedOperationException()
    }

    companion object
}
