/*
 * Appends each map entry, encoded, through Uri.Builder in map order; a name already in the link
 * gains a second value. appendParams only calls build.
 */
package app.image

import android.net.Uri

/**
 * Adds query parameters to a URL (e.g. the referral share link's c_id), keeping the parameters
 * it already has.
 */
object UrlBuilder {

    @JvmStatic
    fun build(link: String, params: Map<String, CharSequence>): String {
        val builder = Uri.parse(link).buildUpon()
        params.forEach { (name, value) -> builder.appendQueryParameter(name, value.toString()) }
        return builder.build().toString()
    }

    @JvmStatic
    fun appendParams(url: String, params: Map<String, CharSequence>): String = build(url, params)
}
