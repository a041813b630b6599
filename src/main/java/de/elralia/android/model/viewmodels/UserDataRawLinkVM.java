/*
 * Holds one link text for the user data view, given at construction, returned by getText and
 * parcelled as a single string.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDataRawLinkVM extends ViewItem {

    private String mText;

    public String getText() {
        return mText;
    }

    /**
     * The parameter named type becomes the text that getText returns.
     */
    public UserDataRawLinkVM(String type) {
        mText = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

    /**
     * Reads the single string that writeToParcel wrote; Parcel strings may be null, so a null text
     * survives the round trip.
     */
    protected UserDataRawLinkVM(Parcel in) {
        mText = in.readString();
    }

    public static final Parcelable.Creator< UserDataRawLinkVM > CREATOR = new Parcelable.Creator< UserDataRawLinkVM >() {
        @Override
        public UserDataRawLinkVM createFromParcel(Parcel in) {
            return new UserDataRawLinkVM(in);
        }

        @Override
        public UserDataRawLinkVM[] newArray(int size) {
            return new UserDataRawLinkVM[size];
        }
    };

}
