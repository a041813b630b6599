/*
 * Holds the display data for one profile text row (label, input value, info flag) and lets Android
 * parcel it between components. Rows made with the public constructor keep id 0, because only the
 * parcel constructor assigns it.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileTextRowVM extends ViewItem {

    private int mId;
    private final String mLabel;
    private String mInput;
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

    public boolean isHasInfo() {
        return mHasInfo;
    }

    public void setHasInfo(boolean hasInfo) {
        this.mHasInfo = hasInfo;
    }

    /**
     * The value argument is stored as the input returned by getInput.
     */
    public ProfileTextRowVM(String label, String value, boolean hasInfo) {
        this.mLabel = label;
        this.mInput = value;
        this.mHasInfo = hasInfo;
    }

    public static final Parcelable.Creator<ProfileTextRowVM> CREATOR = new Parcelable.Creator<ProfileTextRowVM>() {
        @Override
        public ProfileTextRowVM createFromParcel(Parcel in) {
            return new ProfileTextRowVM(in);
        }

        @Override
        public ProfileTextRowVM[] newArray(int size) {
            return new ProfileTextRowVM[size];
        }
    };

    /**
     * Written as id, label, input, flag; the parcel constructor reads the same sequence, so both sides
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mLabel);
        dest.writeString(mInput);
        // The boolean travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mHasInfo ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private and reached only from CREATOR; it must read id, label, input and flag in the order
     * writeToParcel writes them.
     */
    private ProfileTextRowVM(Parcel in) {
        mId = in.readInt();
        mLabel = in.readString();
        mInput = in.readString();
        mHasInfo = in.readByte() != 0;
    }
}
