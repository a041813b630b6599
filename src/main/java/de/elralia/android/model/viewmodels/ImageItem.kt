/*
 * Holds a named image entry with a selection flag and parcels name, URL and flag in that order for
 * ImageItemCreator to read back. getSizedImageUrl derives the display URL from imageUrl without
 * changing the stored value.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class ImageItem(
    var name: String?,
    var imageUrl: String?,
    var isSelected: Boolean
) : ViewModelBase() {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(imageUrl)
        out.writeInt((if (isSelected) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    // Appends the 208x208 size suffix unless the path already carries it
    fun getSizedImageUrl(): String? {
        var imagePath = imageUrl
        // Null or empty URLs are returned unchanged. Otherwise, e.g., "img/a.png" becomes
        // "img/a.png.208x208.png", and a URL already ending in the suffix is left alone.
        if (!TextUtils.isEmpty(imagePath)) {
            if (!imagePath!!.endsWith(".208x208.png")) {
                imagePath = "$imagePath.208x208.png"
            }
        }
        return imagePath
    }

    class ImageItemCreator : Parcelable.Creator<ImageItem> {
        override fun createFromParcel(parcel: Parcel): ImageItem {
            return ImageItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ImageItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageItem> = ImageItemCreator()
    }
}
