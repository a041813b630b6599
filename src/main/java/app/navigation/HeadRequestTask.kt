/*
 * Resolves the final URL behind a link. It sends a HEAD request through its own OkHttp client,
 * which has 60 second read and connect timeouts, via a Retrofit ElraliaRestApi. It then reads the
 * URL of the request that produced the raw response, which is the last hop after any redirects
 * OkHttp followed. call() uses execute(), which blocks, so the task belongs on a background
 * executor.
 */
package app.navigation

import okhttp3.OkHttpClient
import android.net.Uri
import de.elralia.android.model.backend.ElraliaRestApi
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

// Sends a HEAD request to the uri and returns the url of the request behind the response
class HeadRequestTask(private val uri: Uri) : Callable<String> {

    private val api: ElraliaRestApi

    init {
        val client = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl("https://www.acmetel.example")
            .client(client)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()

        api = retrofit.create(ElraliaRestApi::class.java)
    }

    override fun call(): String {
        // The elralia.api.origin setting points the lookup at another server (scheme, host and port), and
        // the url behind the response back at the link's own host.
        val origin = System.getProperty("elralia.api.origin")?.let(Uri::parse)
        val response = api.getHead((origin?.let { moved(uri, it) } ?: uri).toString())?.execute()
        val url = response?.raw()?.request?.url.toString()
        return if (origin != null && Uri.parse(url).encodedAuthority == origin.encodedAuthority) moved(Uri.parse(url), uri).toString() else url
    }

    /**
     * Keeps url's path, query and fragment and swaps in only the scheme and encoded authority
     * (user info, host and port) of to.
     */
    private fun moved(url: Uri, to: Uri) = url.buildUpon().scheme(to.scheme).encodedAuthority(to.encodedAuthority).build()
}
