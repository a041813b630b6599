/*
 * Models a button entry in a tariff list, adding a view id, a label id, a loading flag, a
 * no-bookable-options flag and a background colour to the height kept by TariffListViewItem. Only
 * the superclass state, the view id and the label id go into a parcel. A restored button therefore
 * starts with loading true, the no-options flag false and colour 0.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffButtonVM extends TariffListViewItem {
    /**
     * Defaults to true, so an instance rebuilt from a parcel reports loading until setLoading is
     * called.
     */
    private boolean mLoading = true;
    private boolean mHasNoBookableOptions = false;
    private int mBackgroundColor;

    private int mViewId;
    private String mLabelId;


    public TariffButtonVM(int viewId, String labelId, int height, boolean loading, int backgroundColor) {
        super(height);
        this.mViewId = viewId;
        this.mLabelId = labelId;
        this.mLoading = loading;
        mBackgroundColor = backgroundColor;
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

    public boolean isHasNoBookableOptions() {
        return mHasNoBookableOptions;
    }

    public void setHasNoBookableOptions(boolean mHasNoBookableOptions) {
        this.mHasNoBookableOptions = mHasNoBookableOptions;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public static final Parcelable.Creator<TariffButtonVM> CREATOR = new Parcelable.Creator<TariffButtonVM>() {
        @Override
        public TariffButtonVM createFromParcel(Parcel in) {
            return new TariffButtonVM(in);
        }

        @Override
        public TariffButtonVM[] newArray(int size) {
            return new TariffButtonVM[size];
        }
    };

    protected TariffButtonVM(Parcel in) {
        super(in);
        this.mViewId = in.readInt();
        this.mLabelId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first and the parcel constructor calls super(in) first, so both
        // sides see the same sequence.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mViewId);
        dest.writeString(this.mLabelId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
