/*
 * Holds one titled, typed text entry for a list, with an optional payload string and a mutable
 * disabled flag, and carries it through a Parcel. The disabled flag is set only by setDisabled,
 * not by any constructor, yet it is parcelled and counted in equals and hashCode. Two items are
 * equal only when type, flag, title and payload all match.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;

public class UserDataSingleTextVM extends ViewItem {

    private final String mTitle;
    private final int mType;
    /**
     * Mutable and part of hashCode, so toggling it on an item held in a hash-based collection
     * changes the item's hash.
     */
    private boolean mDisabled = false;
    private final String mPayload;

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public String getPayload() {
        return mPayload;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    public UserDataSingleTextVM(String title, int type) {
        // The payload is left null, and equals and hashCode treat a null payload as a value of its
        // own.
        this(title, type, null);
    }

    public UserDataSingleTextVM(String title, int type, String payload) {
        mTitle = title;
        mType = type;
        mPayload = payload;
    }

    /**
     * Field order here must match the Parcel constructor exactly, because parcels carry no field
     * names. The boolean goes out as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeInt(mType);
        dest.writeByte(mDisabled ? (byte) 1 : (byte) 0);
        dest.writeString(mPayload);
    }

    private UserDataSingleTextVM(Parcel in) {
        mTitle = in.readString();
        mType = in.readInt();
        // Any non-zero byte reads back as disabled.
        mDisabled = in.readByte() != 0;
        mPayload = in.readString();
    }

    public static final Creator<UserDataSingleTextVM> CREATOR = new Creator<UserDataSingleTextVM>() {
        @Override
        public UserDataSingleTextVM createFromParcel(Parcel in) {
            return new UserDataSingleTextVM(in);
        }

        @Override
        public UserDataSingleTextVM[] newArray(int size) {
            return new UserDataSingleTextVM[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof UserDataSingleTextVM)) {
            return false;
        } else {
            UserDataSingleTextVM dataVM = (UserDataSingleTextVM) obj;
            if (mType != dataVM.mType) {
                return false;
            } else if (mDisabled != dataVM.mDisabled) {
                return false;
            } else if (mTitle != null ? !mTitle.equals(dataVM.mTitle) : dataVM.mTitle != null) {
                return false;
            } else {
                return mPayload != null ? mPayload.equals(dataVM.mPayload) : dataVM.mPayload == null;
            }
        }
    }

    @Override
    public int hashCode() {
        // The fields are mixed in a different order than equals checks them, which is harmless
        // because both use the same fields. Example: title null, type 3, payload null, disabled
        // gives 0, then 3, then 93, then 31*93+1 = 2884.
        int result;
        result = mTitle != null ? mTitle.hashCode() : 0;
        result = 31 * result + mType;
        result = 31 * result + (mPayload != null ? mPayload.hashCode() : 0);
        result = 31 * result + (mDisabled ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
