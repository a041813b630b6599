/*
 * Base for tariff list entries that belong to a group, carrying only an int group id set at
 * construction. Its parcel form is that single int. Subclasses call super.writeToParcel before
 * writing their own fields and super(in) before reading them, so the id comes first in their
 * parcel data.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffListViewItem extends ViewItem {
    private int mGroupId;

    public TariffListViewItem(int groupId) {
        mGroupId = groupId;
    }

    public int getGroupId() {
        return mGroupId;
    }

    // Parcelling part
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mGroupId);
    }

    protected TariffListViewItem(Parcel in) {
        mGroupId = in.readInt();
    }

    public static final Parcelable.Creator<TariffListViewItem> CREATOR
            = new Parcelable.Creator<TariffListViewItem>() {
        public TariffListViewItem createFromParcel(Parcel in) {
            return new TariffListViewItem(in);
        }

        public TariffListViewItem[] newArray(int size) {
            return new TariffListViewItem[size];
        }
    };
}
