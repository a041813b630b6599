/*
 * Represents the header entry of a tariff group in the list and adds no state to
 * TariffListViewItem. Parcelling is left entirely to the superclass, which writes and reads the
 * group id, and the creator rebuilds the header through the private parcel constructor.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffListHeaderVM extends TariffListViewItem {

    public TariffListHeaderVM(int groupId) {
        super(groupId);
    }

    // Parcelling part
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    private TariffListHeaderVM(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TariffListHeaderVM> CREATOR
            = new Parcelable.Creator<TariffListHeaderVM>() {
        public TariffListHeaderVM createFromParcel(Parcel in) {
            return new TariffListHeaderVM(in);
        }

        public TariffListHeaderVM[] newArray(int size) {
            return new TariffListHeaderVM[size];
        }
    };
}
