/*
 * Builds the string cache key for a Uri, reached through the KeyGenerator interface as key.
 */
package app.resource

import android.content.ContentResolver
import android.net.Uri
import de.elralia.android.model.singleton.UserDataManager
import util.ConfigurationHelper

class UriKeyGenerator : KeyGenerator {

    override fun key(`object`: Any, session: UserDataManager): String {
        // Any object that isn't a Uri throws ClassCastException here.
        val uri = `object` as Uri

        return buildKey(uri, session)
    }

    fun buildKey(uri: Uri, session: UserDataManager): String {
        // android resources are dependent on the configuration of the device
        // attached.
        return if (uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            uri.toString() + "-" + ConfigurationHelper.keyOf(session.getContext().getResources().getConfiguration())

        } else {
            uri.toString()
        }
    }

}
