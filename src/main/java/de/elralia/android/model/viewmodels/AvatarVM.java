/*
 * Holds an avatar's id and stored URL plus a selection flag, and carries all three through
 * Parcelable. getUrl derives a sized image URL from the stored one, while getRawUrl returns the
 * stored URL unchanged.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Model for a users avatar.
 */
public class AvatarVM extends ViewItem {

    private String mId;
    private String mUrl;

    private boolean mSelected;

    public AvatarVM(String id, String url) {
        mId = id;
        mUrl = url;
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {

        String urlOut = mUrl;
        // Appends the size suffix only to a non-empty URL that lacks it, so "img/7" becomes
        // "img/7.208x208.png". An already-suffixed, empty or null URL is returned as stored.
        if (!TextUtils.isEmpty(urlOut) && !urlOut.endsWith(".208x208.png")) {
            urlOut = urlOut + ".208x208.png";
        }

        return urlOut;
    }

    public String getRawUrl() {
        return mUrl;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mUrl);
        // Writes id, URL, then the selection flag as one byte (1 for true, 0 for false); the
        // Parcel constructor reads them back in this same order.
        dest.writeByte(this.mSelected ? (byte) 1 : (byte) 0);
    }

    protected AvatarVM(Parcel in) {
        this.mId = in.readString();
        this.mUrl = in.readString();
        this.mSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AvatarVM> CREATOR = new Parcelable.Creator<AvatarVM>() {
        @Override
        public AvatarVM createFromParcel(Parcel source) {
            return new AvatarVM(source);
        }

        @Override
        public AvatarVM[] newArray(int size) {
            return new AvatarVM[size];
        }
    };
}
