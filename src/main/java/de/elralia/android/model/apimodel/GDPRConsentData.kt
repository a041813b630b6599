/*
 * Builds a consent payload that groups channel names under one Channel per consent hash. addItem
 * looks for the most recently added Channel with the given hash. If there is none, it creates one,
 * takes its consent type from the GDPRConsentResult entry with that hash, and appends it. It then
 * hands the key to that Channel.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class GDPRConsentData {

    /**
     * Repeated calls with one hash reuse a single Channel, so (r, "h1", "sms") followed by (r,
     * "h1", "mail") gives one Channel holding both values.
     */
    fun addItem(result: GDPRConsentResult?, hash: String, key: String) {
        val channel = mChannels
            .lastOrNull { it != null && it.mHash == hash }
            ?: Channel(result, hash)
                .also { mChannels.add(it) }

        channel.addItem(key)
    }

    val channels: List<Channel>
        get() = mChannels

    @Keep
    inner class Channel(result: GDPRConsentResult?, hash: String) {

        @Expose
        @SerializedName("consent_type")
        var key: String? = null

        @Expose
        @SerializedName("consent_hash")
        val mHash: String

        @Expose
        @SerializedName("channels")
        var mChannels: MutableList<String>? = null

        init {
            mHash = hash
            // With a null result, or no entry whose hash matches, key stays null.
            if (result != null) {
                for (data in result.data) {
                    if (data.hash == hash) {
                        key = data.consentType
                        break
                    }
                }
            }
        }

        fun addItem(value: String) {
            // A value equal to the consent type is never stored. The list is created only when the
            // first value is stored, so it stays null until then.
            if (value != key) {
                if (mChannels == null) {
                    mChannels = ArrayList()
                }

                mChannels!!.add(value)
            }
        }

        val channels: List<String>?
            get() = mChannels
    }

    @Expose
    @SerializedName("channels")
    private val mChannels: ArrayList<Channel>

    init {
        mChannels = ArrayList()
    }
}
