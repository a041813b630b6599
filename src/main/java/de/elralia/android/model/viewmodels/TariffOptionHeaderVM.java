/*
 * Header row for the tariff option list, carrying a headline, a subline and a string type next to
 * the int type that TariffListViewItem holds. The setters replace the empty-string defaults.
 * writeToParcel writes the superclass state first, then headline, subline and type, and the
 * private Parcel constructor reads them in that exact order.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffOptionHeaderVM extends TariffListViewItem {

    private String mHeadline = "";
    private String mSubline = "";
    /**
     * This string type is separate from the int type handed to TariffListViewItem by the
     * constructor; the two are never compared or synced.
     */
    private String mType = "";

    public TariffOptionHeaderVM(int type) {
        super(type);
    }

    /**
     * Reads the three strings after the superclass state, mirroring writeToParcel. The constructor
     * is private, so only CREATOR rebuilds instances from a Parcel.
     */
    private TariffOptionHeaderVM(Parcel in) {
        super(in);
        this.mHeadline = in.readString();
        this.mSubline = in.readString();
        this.mType = in.readString();
    }

    public static final Parcelable.Creator< TariffOptionHeaderVM > CREATOR = new Parcelable.Creator< TariffOptionHeaderVM >() {
        @Override
        public TariffOptionHeaderVM createFromParcel(Parcel in) {
            return new TariffOptionHeaderVM(in);
        }

        @Override
        public TariffOptionHeaderVM[] newArray(int size) {
            return new TariffOptionHeaderVM[size];
        }
    };

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String headline) {
        this.mHeadline = headline;
    }

    public String getSubline() {
        return mSubline;
    }

    public void setSubline(String subline) {
        this.mSubline = subline;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mHeadline);
        dest.writeString(this.mSubline);
        dest.writeString(this.mType);
    }
}
