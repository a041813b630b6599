/*
 * Marks a placeholder position in a tariff detail list; it declares no fields of its own, so its
 * parcel form carries no data and the creator rebuilds it through the private parcel constructor.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffDetailPlaceholderVM extends ViewItem {

    public TariffDetailPlaceholderVM() {
    }

    // Parcelling part
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }

    private TariffDetailPlaceholderVM(Parcel in) {
    }

    public static final Parcelable.Creator<TariffDetailPlaceholderVM> CREATOR
            = new Parcelable.Creator<TariffDetailPlaceholderVM>() {
        public TariffDetailPlaceholderVM createFromParcel(Parcel in) {
            return new TariffDetailPlaceholderVM(in);
        }

        public TariffDetailPlaceholderVM[] newArray(int size) {
            return new TariffDetailPlaceholderVM[size];
        }
    };
}
