/*
 * Represents a divider line entry in a tariff list; it declares no fields of its own, so
 * writeToParcel writes nothing and the creator builds a fresh instance from the parcel.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffDividerLineVM extends ViewItem {

    public TariffDividerLineVM() {
    }

    // Parcelling part
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }

    private TariffDividerLineVM(Parcel in) {
    }

    public static final Parcelable.Creator<TariffDividerLineVM> CREATOR
            = new Parcelable.Creator<TariffDividerLineVM>() {
        public TariffDividerLineVM createFromParcel(Parcel in) {
            return new TariffDividerLineVM(in);
        }

        public TariffDividerLineVM[] newArray(int size) {
            return new TariffDividerLineVM[size];
        }
    };
}
