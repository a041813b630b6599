/*
 * Represents the footer entry of a tariff group and adds nothing to TariffListViewItem. Its parcel
 * form is just the group id, written and read by the superclass, and the creator restores it
 * through the private parcel constructor.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffFooterVM extends TariffListViewItem {

    public TariffFooterVM(int mGroupId) {
        super(mGroupId);
    }

    // Parcelling part
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    private TariffFooterVM(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TariffFooterVM> CREATOR
            = new Parcelable.Creator<TariffFooterVM>() {
        public TariffFooterVM createFromParcel(Parcel in) {
            return new TariffFooterVM(in);
        }

        public TariffFooterVM[] newArray(int size) {
            return new TariffFooterVM[size];
        }
    };
}
