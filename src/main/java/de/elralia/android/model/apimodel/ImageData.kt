/*
 * Image reference whose src getter prefers the 960w variant when it is present.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ImageData(
    @Expose @SerializedName("src") private var mSrc: String,
    @Expose @SerializedName("variations") private val mVariants: ImageVariantsData
) {
    val src: String?
        get() {
            // Reading src overwrites mSrc with the 960w URL, so after that first read the original
            // src is gone.
            if (mVariants?.image960 != null) {
                mSrc = mVariants.image960
            }
            return mSrc
        }
}
