/*
 * Groups tariff options under a headline, a subline and a URL, on top of the list item type kept
 * by TariffListViewItem. The fields start as empty strings and change only through the setters.
 * Parcelling writes the superclass state first and then the three strings, and the Parcel
 * constructor reads them back in that same order.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffOptionGroupVM extends TariffListViewItem {
    private String mHeadline = "";
    private String mSubline = "";
    private String mUrl = "";

    public TariffOptionGroupVM(int type) {
        super(type);
    }

    /**
     * The superclass state must be read before the strings because writeToParcel writes it first;
     * reading in any other order would put values into the wrong fields.
     */
    protected TariffOptionGroupVM(Parcel in) {
        super(in);
        mHeadline = in.readString();
        mSubline = in.readString();
        mUrl = in.readString();
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public String getSubline() {
        return mSubline;
    }

    public void setSubline(String subline) {
        mSubline = subline;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public static final Parcelable.Creator< TariffOptionGroupVM > CREATOR = new Parcelable.Creator< TariffOptionGroupVM >() {
        @Override
        public TariffOptionGroupVM createFromParcel(Parcel in) {
            return new TariffOptionGroupVM(in);
        }

        @Override
        public TariffOptionGroupVM[] newArray(int size) {
            return new TariffOptionGroupVM[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first so that super(in) in the Parcel constructor consumes it
        // before headline, subline and URL are read.
        super.writeToParcel(dest, flags);
        dest.writeString(mHeadline);
        dest.writeString(mSubline);
        dest.writeString(mUrl);
    }
}
