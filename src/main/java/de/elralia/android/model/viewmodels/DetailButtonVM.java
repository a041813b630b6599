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
     * The public constructor sets every field. The true initialisers for mLoading and mPrimary
     * therefore only show through objects built from a Parcel.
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
        // The write order, view id then label id, must match the read order in the Parcel
        // constructor.
        dest.writeInt(this.mViewId);
        dest.writeString(this.mLabelId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DetailButtonVM(Parcel in) {
        this.mViewId = in.readInt();
        this.mLabelId = in.readString();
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
