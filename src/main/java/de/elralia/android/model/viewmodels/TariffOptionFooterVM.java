/*
 * A footer row for the tariff option list that carries no data of its own. The int type goes to
 * TariffListViewItem, and both directions of parcelling are left entirely to the superclass.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffOptionFooterVM extends TariffListViewItem {
    public TariffOptionFooterVM(int type) {
        super(type);
    }

    /**
     * Reads only what super.writeToParcel wrote, so reading and writing stay symmetric.
     */
    private TariffOptionFooterVM(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TariffOptionFooterVM> CREATOR = new Parcelable.Creator< TariffOptionFooterVM >() {
        @Override
        public TariffOptionFooterVM createFromParcel(Parcel in) {
            return new TariffOptionFooterVM(in);
        }

        @Override
        public TariffOptionFooterVM[] newArray(int size) {
            return new TariffOptionFooterVM[size];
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
