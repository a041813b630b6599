/*
 * Carries the data of a promotional banner: promo id, type, image URL, action context, a product
 * target and a link URL. Each field is set and read through its own setter and getter. It is a
 * ViewItem that can be created through its Parcelable creator or its no-argument constructor.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import de.elralia.android.model.apimodel.ProductTargetData;

public class BannerVM extends ViewItem {

    private String mPromoId;
    private String mType;
    private String mImageUrl;
    private String mActionContext;
    private ProductTargetData mProductTarget;
    private String mUrl;

    public String getPromoId() {
        return mPromoId;
    }

    public void setPromoId(String promoId) {
        mPromoId = promoId;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getActionContext() {
        return mActionContext;
    }

    public void setActionContext(String actionContext) {
        mActionContext = actionContext;
    }

    public ProductTargetData getProductTarget() {
        return mProductTarget;
    }

    /**
     * Stores the given object itself rather than a copy, so later changes to that object show
     * through this banner.
     */
    public void setProductTarget(ProductTargetData productTarget) {
        mProductTarget = productTarget;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Every field starts null, so callers fill the banner through the setters before any getter
     * returns data.
     */
    public BannerVM() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    private BannerVM(Parcel in) {
    }

    /**
     * The creator builds banners through the private Parcel constructor, which outside code cannot
     * call directly.
     */
    public static final Parcelable.Creator<BannerVM> CREATOR = new Parcelable.Creator<BannerVM>() {
        public BannerVM createFromParcel(Parcel in) {
            return new BannerVM(in);
        }

        public BannerVM[] newArray(int size) {
            return new BannerVM[size];
        }
    };
}
