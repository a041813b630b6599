/*
 * Holds the display data for a banner or offer tile and carries it across an Android Parcel.
 * writeToParcel writes the properties in one fixed sequence, and BannerCreator reads them back in
 * that same sequence, so the two methods must change together. The nullable productTarget and
 * offerTilePrice each get an int presence flag before their payload. The other nullable strings
 * rely on Parcel's own null handling. equals and hashCode cover the same 23 properties, so equal
 * banners hash alike.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.model.apimodel.ProductTargetData

/**
 * Every constructor parameter has a default, so code can build an empty banner and set the mutable
 * properties later; the creator passes all of them by name.
 */
class BannerViewModel constructor(
    var imageUrl: String? = null,
    var actionContext: String? = null,
    var type: String? = null,
    var trackingId: String? = null,
    var url: String? = null,
    var context: String? = null,
    var detailUrl: String? = null,
    var checkAdConsent: Boolean = false,
    var isAdConsentRequiredBew: Boolean = false,
    var isAdConsentRequiredDat: Boolean = false,
    var adConsentHeadline: String? = null,
    var adConsentSubline: String? = null,
    var productTarget: ProductTargetData? = null,
    var offerTileHeadline: String? = null,
    var offerTileSubline: String? = null,
    var offerTileImageSm: String? = null,
    var offerTileImageLg: String? = null,
    var offerTilePrice: Int? = null,
    var offerTilePricePrefix: String? = null,
    var offerTilePriceType: String? = null,
    var colorScheme: String? = null,
    var volume: String? = null,
    var sections: List<String>? = null

) : ViewModelBase() {
    /**
     * Parcel is positional: reordering, inserting or removing a write here without the matching
     * change in createFromParcel shifts every later read onto the wrong field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(imageUrl)
        out.writeString(actionContext)
        out.writeString(type)
        out.writeString(trackingId)
        out.writeString(url)
        out.writeString(context)
        out.writeString(detailUrl)
        // Booleans travel as 1 or 0; the reader treats any nonzero int as true.
        out.writeInt((if (checkAdConsent) 1 else 0))
        out.writeInt((if (isAdConsentRequiredBew) 1 else 0))
        out.writeInt((if (isAdConsentRequiredDat) 1 else 0))
        out.writeString(adConsentHeadline)
        out.writeString(adConsentSubline)

        // A presence flag precedes the nested object. A null target writes just 0 and no payload,
        // so the next item in the stream is offerTileHeadline.
        when (productTarget) {
            null -> out.writeInt(0)
            else -> {
                out.writeInt(1)
                // productTarget is a mutable property, so Kotlin cannot smart-cast it after the
                // null branch and the safe call is needed to compile.
                productTarget?.writeToParcel(out, flags)
            }
        }


        out.writeString(offerTileHeadline)
        out.writeString(offerTileSubline)
        out.writeString(offerTileImageSm)
        out.writeString(offerTileImageLg)
        // The price also uses a presence flag, e.g. 499 writes the ints 1 and 499, while null
        // writes a single 0 with no value after it.
        when (offerTilePrice) {
            null -> out.writeInt(0)
            else -> {
                out.writeInt(1)
                offerTilePrice?.let { out.writeInt(it) }
            }
        }

        out.writeString(offerTilePricePrefix)
        out.writeString(offerTilePriceType)
        out.writeString(colorScheme)
        out.writeString(volume)
        // writeStringList accepts a null list, and createStringArrayList on the read side gives
        // null back for it.
        out.writeStringList(this.sections)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all 23 properties with ==, so productTarget uses its own equals and sections is
     * compared element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerViewModel) return false

        if (imageUrl != other.imageUrl) return false
        if (actionContext != other.actionContext) return false
        if (type != other.type) return false
        if (trackingId != other.trackingId) return false
        if (url != other.url) return false
        if (context != other.context) return false
        if (detailUrl != other.detailUrl) return false
        if (checkAdConsent != other.checkAdConsent) return false
        if (isAdConsentRequiredBew != other.isAdConsentRequiredBew) return false
        if (isAdConsentRequiredDat != other.isAdConsentRequiredDat) return false
        if (adConsentHeadline != other.adConsentHeadline) return false
        if (adConsentSubline != other.adConsentSubline) return false
        if (productTarget != other.productTarget) return false
        if (offerTileHeadline != other.offerTileHeadline) return false
        if (offerTileSubline != other.offerTileSubline) return false
        if (offerTileImageSm != other.offerTileImageSm) return false
        if (offerTileImageLg != other.offerTileImageLg) return false
        if (offerTilePrice != other.offerTilePrice) return false
        if (offerTilePricePrefix != other.offerTilePricePrefix) return false
        if (offerTilePriceType != other.offerTilePriceType) return false
        if (colorScheme != other.colorScheme) return false
        if (volume != other.volume) return false
        if (sections != other.sections) return false

        return true
    }

    /**
     * Folds the properties in the same order as equals with the usual 31 multiplier, counting null
     * as 0; Int overflow simply wraps, which does not matter for a hash.
     */
    override fun hashCode(): Int {
        var result = imageUrl?.hashCode() ?: 0
        result = 31 * result + (actionContext?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (trackingId?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (context?.hashCode() ?: 0)
        result = 31 * result + (detailUrl?.hashCode() ?: 0)
        result = 31 * result + checkAdConsent.hashCode()
        result = 31 * result + isAdConsentRequiredBew.hashCode()
        result = 31 * result + isAdConsentRequiredDat.hashCode()
        result = 31 * result + (adConsentHeadline?.hashCode() ?: 0)
        result = 31 * result + (adConsentSubline?.hashCode() ?: 0)
        result = 31 * result + (productTarget?.hashCode() ?: 0)
        result = 31 * result + (offerTileHeadline?.hashCode() ?: 0)
        result = 31 * result + (offerTileSubline?.hashCode() ?: 0)
        result = 31 * result + (offerTileImageSm?.hashCode() ?: 0)
        result = 31 * result + (offerTileImageLg?.hashCode() ?: 0)
        result = 31 * result + (offerTilePrice?.hashCode() ?: 0)
        result = 31 * result + (offerTilePricePrefix?.hashCode() ?: 0)
        result = 31 * result + (offerTilePriceType?.hashCode() ?: 0)
        result = 31 * result + (colorScheme?.hashCode() ?: 0)
        result = 31 * result + (volume?.hashCode() ?: 0)
        result = 31 * result + (sections?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every property under the short name BannerVM; productTarget prints through its own
     * toString.
     */
    override fun toString(): String {
        return "BannerVM(imageUrl=$imageUrl, actionContext=$actionContext, type=$type, trackingId=$trackingId, url=$url, context=$context, detailUrl=$detailUrl, checkAdConsent=$checkAdConsent, isAdConsentRequiredBew=$isAdConsentRequiredBew, isAdConsentRequiredDat=$isAdConsentRequiredDat, adConsentHeadline=$adConsentHeadline, adConsentSubline=$adConsentSubline, productTarget=$productTarget, offerTileHeadline=$offerTileHeadline, offerTileSubline=$offerTileSubline, offerTileImageSm=$offerTileImageSm, offerTileImageLg=$offerTileImageLg, offerTilePrice=$offerTilePrice, offerTilePricePrefix=$offerTilePricePrefix, offerTilePriceType=$offerTilePriceType, colorScheme=$colorScheme, volume=$volume, sections=$sections)"
    }

    /**
     * Kotlin evaluates named arguments in the order they are written at the call site, so the
     * reads below run top to bottom and must mirror writeToParcel exactly.
     */
    class BannerCreator : Parcelable.Creator<BannerViewModel> {
        override fun createFromParcel(parcel: Parcel): BannerViewModel {
            return BannerViewModel(
                imageUrl = parcel.readString(),
                actionContext = parcel.readString(),
                type = parcel.readString(),
                trackingId = parcel.readString(),
                url = parcel.readString(),
                context = parcel.readString(),
                detailUrl = parcel.readString(),
                checkAdConsent = parcel.readInt() != 0,
                isAdConsentRequiredBew = parcel.readInt() != 0,
                isAdConsentRequiredDat = parcel.readInt() != 0,
                adConsentHeadline = parcel.readString(),
                adConsentSubline = parcel.readString(),
                productTarget = when (parcel.readInt()) {
                    // A 0 flag means no payload follows. Any other value hands the parcel to
                    // ProductTargetData.CREATOR, which reads its own fields from the current
                    // position.
                    0 -> null
                    else -> ProductTargetData.CREATOR.createFromParcel(parcel)
                },
                offerTileHeadline = parcel.readString(),
                offerTileSubline = parcel.readString(),
                offerTileImageSm = parcel.readString(),
                offerTileImageLg = parcel.readString(),
                offerTilePrice = when (parcel.readInt()) {
                    // The nonzero flag means the next int in the stream is the price itself.
                    0 -> null
                    else -> parcel.readInt()
                },
                offerTilePricePrefix = parcel.readString(),
                offerTilePriceType = parcel.readString(),
                colorScheme = parcel.readString(),
                volume = parcel.readString(),
                sections = parcel.createStringArrayList()
            )
        }

        /**
         * Parcel uses this to allocate typed arrays when it reads a list or array of banners.
         */
        override fun newArray(size: Int): Array<BannerViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerViewModel> = BannerCreator()
    }
}
