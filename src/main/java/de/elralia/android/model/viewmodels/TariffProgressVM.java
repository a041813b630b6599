/*
 * A progress row in the tariff list. It has no fields beyond the int type held by
 * TariffListViewItem, and both directions of parcelling are delegated to the superclass.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffProgressVM extends TariffListViewItem {

    public TariffProgressVM(int type) {
        super(type);
    }

    /**
     * Private, so CREATOR is the only way to rebuild one from a Parcel.
     */
    private TariffProgressVM(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TariffProgressVM> CREATOR = new Parcelable.Creator< TariffProgressVM >() {
        @Override
        public TariffProgressVM createFromParcel(Parcel in) {
            return new TariffProgressVM(in);
        }

        @Override
        public TariffProgressVM[] newArray(int size) {
            return new TariffProgressVM[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
