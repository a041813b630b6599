/*
 * Holds one copy text for display, set through updateFromApiModel and read through getCopy.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class TariffDetailCopyVM extends ViewItem {
    private String mCopy = "";

    public TariffDetailCopyVM() {
    }

    public String getCopy() {
        return mCopy;
    }

    public void updateFromApiModel(Context context, String copy) {
        // Null input is stored as an empty string, so getCopy never returns null; the Context
        // argument is not used.
        mCopy = copy == null ? "" : copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


    }

    public static final Parcelable.Creator<TariffDetailCopyVM> CREATOR = new Parcelable.Creator<TariffDetailCopyVM>() {
        @Override
        public TariffDetailCopyVM createFromParcel(Parcel in) {
            return new TariffDetailCopyVM(in);
        }

        @Override
        public TariffDetailCopyVM[] newArray(int size) {
            return new TariffDetailCopyVM[size];
        }
    };

    private TariffDetailCopyVM(Parcel in) {

    }
}
