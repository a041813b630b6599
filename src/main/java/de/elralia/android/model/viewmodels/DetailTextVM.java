/*
 * Holds a text and a style type, both fixed at construction and exposed through getters, with a
 * Parcelable.Creator for rebuilding instances from a parcel.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailTextVM extends ViewItem {

    /**
     * The two known values for mType; the constructor takes any int without checking it against
     * them.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SMALL = 1;

    private String mText = "";
    private int mType = TYPE_DEFAULT;

    /**
     * Replaces both defaults, so a null text passed here is stored as null.
     */
    public DetailTextVM(String text, int type) {
        mText = text;
        mType = type;
    }

    public String getText() {
        return mText;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {

    }

    private DetailTextVM(Parcel in) {

    }

    public static final Parcelable.Creator<DetailTextVM> CREATOR = new Parcelable.Creator<DetailTextVM>() {
        public DetailTextVM createFromParcel(Parcel in) {
            return new DetailTextVM(in);
        }

        public DetailTextVM[] newArray(int size) {
            return new DetailTextVM[size];
        }
    };
}
