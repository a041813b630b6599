/*
 * Holds one image taken from a PromoDetailData when constructed and exposes it read-only; it also
 * has a Parcelable.Creator for rebuilding instances from a parcel.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import de.elralia.android.model.apimodel.ImageData;
import de.elralia.android.model.apimodel.PromoDetailData;

public class DetailImageVM extends ViewItem {

    private ImageData mImage;

    public ImageData getImage() {
        return mImage;
    }

    /**
     * Reads getImage() rather than getBackgroundImage(), which DetailHeaderVM uses, from the same
     * data type; data must not be null.
     */
    public DetailImageVM(PromoDetailData data) {
        mImage = data.getImage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {

    }

    private DetailImageVM(Parcel in) {

    }

    public static final Parcelable.Creator<DetailImageVM> CREATOR = new Parcelable.Creator<DetailImageVM>() {
        public DetailImageVM createFromParcel(Parcel in) {
            return new DetailImageVM(in);
        }

        public DetailImageVM[] newArray(int size) {
            return new DetailImageVM[size];
        }
    };
}
