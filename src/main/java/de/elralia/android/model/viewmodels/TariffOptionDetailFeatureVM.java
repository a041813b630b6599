/*
 * Holds one info string for a tariff option detail row. updateFromApiModel sets the string and
 * getInfo reads it back. The Parcelable methods write nothing and read nothing, so an instance
 * built by CREATOR carries only the empty-string default.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class TariffOptionDetailFeatureVM extends ViewItem {

    private String mInfo = "";

    public TariffOptionDetailFeatureVM() {
    }

    private TariffOptionDetailFeatureVM(Parcel in) {
    }

    public static final Parcelable.Creator< TariffOptionDetailFeatureVM > CREATOR = new Parcelable.Creator< TariffOptionDetailFeatureVM >() {
        @Override
        public TariffOptionDetailFeatureVM createFromParcel(Parcel in) {
            return new TariffOptionDetailFeatureVM(in);
        }

        @Override
        public TariffOptionDetailFeatureVM[] newArray(int size) {
            return new TariffOptionDetailFeatureVM[size];
        }
    };

    public String getInfo() {
        return mInfo;
    }

    /**
     * Stores info exactly as given, null included, and replaces the empty default; the Context
     * argument plays no part in the result.
     */
    public void updateFromApiModel(Context context, String info) {
        mInfo = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches the Parcel constructor reading nothing; any field added here
     * must also be read there, in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
