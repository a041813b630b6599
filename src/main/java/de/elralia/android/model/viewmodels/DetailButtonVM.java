package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * View item for displaying a button on any view.
 */
public class DetailButtonVM extends ViewItem {

    private int mViewId;
    private String mLabelId;
    private boolean mLoading = true;
    private boolean mPrimary = true;

    private String mHint;

    /**
     * The public constructor sets every field. The Parcel constructor restores every field too,
     * so the true initialisers for mLoading and mPrimary are always overwritten.
     */
    public DetailButtonVM(int id, String labelId, boolean loading, String hint, boolean primary) {
        mViewId = id;
        mLabelId = labelId;
        mLoading = loading;
        mHint = hint;
        mPrimary = primary;
    }

    public String getLabelId() {
        return mLabelId;
    }

    public int getViewId() {
        return mViewId;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public String getHint() {
        return mHint;
    }

    public boolean isPrimary() {
        return mPrimary;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, view id, label id, loading, hint then primary, must match the read
        // order in the Parcel constructor.
        dest.writeInt(this.mViewId);
        dest.writeString(this.mLabelId);
        dest.writeByte(this.mLoading ? (byte) 1 : (byte) 0);
        dest.writeString(this.mHint);
        dest.writeByte(this.mPrimary ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DetailButtonVM(Parcel in) {
        this.mViewId = in.readInt();
        this.mLabelId = in.readString();
        this.mLoading = in.readByte() != 0;
        this.mHint = in.readString();
        this.mPrimary = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DetailButtonVM> CREATOR = new Parcelable.Creator<DetailButtonVM>() {
        @Override
        public DetailButtonVM createFromParcel(Parcel source) {
            return new DetailButtonVM(source);
        }

        @Override
        public DetailButtonVM[] newArray(int size) {
            return new DetailButtonVM[size];
        }
    };
}
