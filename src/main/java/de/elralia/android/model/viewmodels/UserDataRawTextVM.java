/*
 * A header and sub-text pair for a plain text block in the user data view, set once in the
 * constructor and exposed through getters. writeToParcel writes the header before the sub-text,
 * and the Parcel constructor reads them in that order; swapping either side would exchange the two
 * texts.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDataRawTextVM extends ViewItem {

    private String mHeader;
    private String mSubText;

    public String getHeader() {
        return mHeader;
    }

    public String getSubText() {
        return mSubText;
    }

    public UserDataRawTextVM(String header, String subText) {
        mHeader = header;
        mSubText = subText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mHeader);
        dest.writeString(mSubText);
    }

    /**
     * Protected, so a subclass can chain to it and read its own fields after these two strings.
     */
    protected UserDataRawTextVM(Parcel in) {
        mHeader = in.readString();
        mSubText = in.readString();
    }

    public static final Parcelable.Creator< UserDataRawTextVM > CREATOR = new Parcelable.Creator< UserDataRawTextVM >() {
        @Override
        public UserDataRawTextVM createFromParcel(Parcel in) {
            return new UserDataRawTextVM(in);
        }

        @Override
        public UserDataRawTextVM[] newArray(int size) {
            return new UserDataRawTextVM[size];
        }
    };

}
