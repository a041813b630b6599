/*
 * A marker item for the empty state of the user data view, with no fields. writeToParcel writes
 * nothing and the Parcel constructor reads nothing, so the two sides stay consistent.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDataEmptyVM extends ViewItem {

    public UserDataEmptyVM() {
    }

    /**
     * Private, so only CREATOR calls it when rebuilding from a Parcel.
     */
    private UserDataEmptyVM(Parcel in) {
    }

    public static final Parcelable.Creator<UserDataEmptyVM> CREATOR = new Parcelable.Creator< UserDataEmptyVM >() {
        @Override
        public UserDataEmptyVM createFromParcel(Parcel in) {
            return new UserDataEmptyVM(in);
        }

        @Override
        public UserDataEmptyVM[] newArray(int size) {
            return new UserDataEmptyVM[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
