/*
 * Holds the name and info text of one tariff feature row for a detail screen, filled by
 * updateFromApiModel from a TariffFeatureData headline and subline. Both texts start as empty
 * strings, and a null headline or subline also becomes an empty string, so the getters never
 * return null.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.elralia.android.model.apimodel.TariffFeatureData;

public class TariffDetailFeatureVM extends ViewItem {

    private String mName = "";
    private String mInfo = "";

    public TariffDetailFeatureVM() {
    }

    public String getName() {
        return mName;
    }

    public String getInfo() {
        return mInfo;
    }

    /**
     * A null data leaves both texts at their previous values; the context argument is not read by
     * this method.
     */
    public void updateFromApiModel(Context context, TariffFeatureData data) {

        if (data != null) {

            mName = (data.getHeadline() != null) ? data.getHeadline() : "";
            mInfo = (data.getSubline() != null) ? data.getSubline() : "";
        }
    }

    // Parcelling part
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }

    private TariffDetailFeatureVM(Parcel in) {
    }

    public static final Parcelable.Creator<TariffDetailFeatureVM> CREATOR
            = new Parcelable.Creator<TariffDetailFeatureVM>() {
        public TariffDetailFeatureVM createFromParcel(Parcel in) {
            return new TariffDetailFeatureVM(in);
        }

        public TariffDetailFeatureVM[] newArray(int size) {
            return new TariffDetailFeatureVM[size];
        }
    };
}
