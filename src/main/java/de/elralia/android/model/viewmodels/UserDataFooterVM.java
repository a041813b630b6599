/*
 * A footer marker item for the user data view, with no fields. Parcelling writes nothing and reads
 * nothing; the view type alone carries its meaning.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDataFooterVM extends ViewItem {

    public UserDataFooterVM() {
    }

    /**
     * Private, so CREATOR is the only path that builds one from a Parcel.
     */
    private UserDataFooterVM(Parcel in) {
    }

    public static final Parcelable.Creator< UserDataFooterVM > CREATOR = new Parcelable.Creator< UserDataFooterVM >() {
        @Override
        public UserDataFooterVM createFromParcel(Parcel in) {
            return new UserDataFooterVM(in);
        }

        @Override
        public UserDataFooterVM[] newArray(int size) {
            return new UserDataFooterVM[size];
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
