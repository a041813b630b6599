/*
 * Holds a titled, typed on/off entry for a list and carries it through a Parcel. The checked state
 * starts false in the constructor and changes only through setChecked. The state is written and
 * read as an int, and it counts in equals and hashCode together with title and type.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDataSwitchVM extends ViewItem {

    /**
     * Marks used on the wire for the checked state.
     */
    private static final int CHECKED = 1;
    private static final int UNCHECKED = 0;

    private final String mTitle;
    private final int mType;
    private boolean mIsChecked;

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public UserDataSwitchVM(String title, int type) {
        mTitle = title;
        mType = type;
        mIsChecked = false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeInt(mType);
        // Must stay in the same order as the reads in the Parcel constructor.
        dest.writeInt(mIsChecked ? CHECKED : UNCHECKED);
    }

    private UserDataSwitchVM(Parcel in) {
        mTitle = in.readString();
        mType = in.readInt();
        // Only the value 1 reads back as checked, so any other stored int, not only 0, means
        // unchecked.
        mIsChecked = in.readInt() == CHECKED;
    }

    public static final Parcelable.Creator<UserDataSwitchVM> CREATOR = new Parcelable.Creator<UserDataSwitchVM>() {
        @Override
        public UserDataSwitchVM createFromParcel(Parcel in) {
            return new UserDataSwitchVM(in);
        }

        @Override
        public UserDataSwitchVM[] newArray(int size) {
            return new UserDataSwitchVM[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof UserDataSwitchVM)) {
            return false;
        } else {
            UserDataSwitchVM dataVM = (UserDataSwitchVM) obj;
            if (mType != dataVM.mType) {
                return false;
            } else if (mIsChecked != dataVM.mIsChecked) {
                return false;
            } else {
                return mTitle != null ? mTitle.equals(dataVM.mTitle) : dataVM.mTitle == null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Example: title null, type 19, checked gives 0, then 19, then 31*19+1 = 590. Because the
        // checked flag is mutable, toggling it changes the hash.
        int result;
        result = mTitle != null ? mTitle.hashCode() : 0;
        result = 31 * result + mType;
        result = 31 * result + (mIsChecked ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
