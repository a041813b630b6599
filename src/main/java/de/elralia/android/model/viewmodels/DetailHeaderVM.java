/*
 * Holds a headline, subline and background image that the constructor copies once from a
 * PromoDetailData, and exposes them through read-only getters. As a ViewItem it also has
 * describeContents and a Parcelable.Creator for rebuilding instances from a parcel.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import de.elralia.android.model.apimodel.ImageData;
import de.elralia.android.model.apimodel.PromoDetailData;

public class DetailHeaderVM extends ViewItem {

    private String mHeadline = "";
    private String mSubline = "";
    private ImageData mImage;

    /**
     * The empty-string defaults on the fields are overwritten by whatever the data returns,
     * including null, so the getters can return null.
     */
    public DetailHeaderVM(PromoDetailData data) {
        mHeadline = data.getHeadline();
        mSubline = data.getSubline();
        mImage = data.getBackgroundImage();
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getSubline() {
        return mSubline;
    }

    public ImageData getImage() {
        return mImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {

    }

    private DetailHeaderVM(Parcel in) {

    }

    public static final Parcelable.Creator<DetailHeaderVM> CREATOR = new Parcelable.Creator<DetailHeaderVM>() {
        public DetailHeaderVM createFromParcel(Parcel in) {
            return new DetailHeaderVM(in);
        }

        public DetailHeaderVM[] newArray(int size) {
            return new DetailHeaderVM[size];
        }
    };
}
