/*
 * An immutable teaser entry with an id, a text and an int color, all set in the constructor and
 * exposed by getters. The static TEASER_ID constants hold id strings that callers can compare with
 * getId. writeToParcel writes color, text and id, and the Parcel constructor reads them in the
 * same order.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TeaserVM extends ViewItem {

    public static String TEASER_ID_BMNP = "TEASER_ID_3";
    public static String TEASER_ID_CONTRACT_STATUS = "TEASER_ID_2";
    public static String TEASER_ID_DUNNING = "TEASER_ID_1";
    public static String TEASER_ID_SIM_CARD_STATUS = "TEASER_ID_SIM_CARD_STATUS";

    private String mId;
    private String mText;
    private int mColor;

    public String getText() {
        return mText;
    }

    public String getId() {
        return mId;
    }

    public int getColor() {
        return mColor;
    }

    public TeaserVM(String id, String text, int color) {
        mId = id;
        mText = text;
        mColor = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mColor);
        dest.writeString(mText);
        dest.writeString(mId);
    }

    /**
     * The order must match writeToParcel: the int first, then text, then id. Reading the strings
     * in swapped order would silently exchange text and id.
     */
    protected TeaserVM(Parcel in) {
        mColor = in.readInt();
        mText = in.readString();
        mId = in.readString();
    }

    public static final Parcelable.Creator< TeaserVM > CREATOR = new Parcelable.Creator< TeaserVM >() {
        @Override
        public TeaserVM createFromParcel(Parcel in) {
            return new TeaserVM(in);
        }

        @Override
        public TeaserVM[] newArray(int size) {
            return new TeaserVM[size];
        }
    };

}
