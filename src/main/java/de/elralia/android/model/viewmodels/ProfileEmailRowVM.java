/*
 * Holds the display data for one profile row: a label, an input value, a state string and an info
 * flag, and carries them across Android parcels. The public constructor fills label, input, state
 * and flag but leaves the id at 0; only the parcel constructor restores an id. Apart from
 * setHasInfo, the values are fixed once the row is built.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileEmailRowVM extends ViewItem {

    private int mId;
    private final String mLabel;
    private String mInput;
    private String mState;
    private boolean mHasInfo;


    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getInput() {
        return mInput;
    }

    public String getState() {
        return mState;
    }

    public boolean isHasInfo() {
        return mHasInfo;
    }

    public void setHasInfo(boolean hasInfo) {
        this.mHasInfo = hasInfo;
    }

    public ProfileEmailRowVM(String label, String input, String state, boolean hasInfo) {
        this.mLabel = label;
        this.mInput = input;
        this.mState = state;
        this.mHasInfo = hasInfo;
    }
    public static final Parcelable.Creator<ProfileEmailRowVM> CREATOR = new Parcelable.Creator<ProfileEmailRowVM>() {
        @Override
        public ProfileEmailRowVM createFromParcel(Parcel in) {
            return new ProfileEmailRowVM(in);
        }

        @Override
        public ProfileEmailRowVM[] newArray(int size) {
            return new ProfileEmailRowVM[size];
        }
    };

    /**
     * Written as id, label, input, state, info flag; the parcel constructor must read back in exactly
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mLabel);
        dest.writeString(mInput);
        dest.writeString(mState);
        // The flag goes out as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (mHasInfo ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reached only through CREATOR; reading out of the written order would put strings into the
     * wrong fields, for example the label into the input.
     */
    private ProfileEmailRowVM(Parcel in) {
        mId = in.readInt();
        mLabel = in.readString();
        mInput = in.readString();
        mState = in.readString();
        mHasInfo = in.readByte() != 0;
    }
}
