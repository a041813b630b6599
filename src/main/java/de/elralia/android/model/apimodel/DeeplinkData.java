/*
 * Describes a deep-link destination as an integer target code plus an id string, and lets it
 * travel through a Parcel. Instances cannot change after construction, because the public
 * constructor sets both fields and only getters are exposed.
 */
package de.elralia.android.model.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

public class DeeplinkData implements Parcelable {

    /**
     * Codes numbered 1 to 13 meant for mTarget; the constructor accepts any int without checking
     * it against them.
     */
    public static final int DEEPLINK_TARIFF = 1;
    public static final int DEEPLINK_TARIFF_OPTION = 2;
    public static final int DEEPLINK_SINGLE_TOPUP = 3;
    public static final int DEEPLINK_VOUCHER_TOPUP = 4;
    public static final int DEEPLINK_CHANGE_PASSWORD = 5;
    public static final int DEEPLINK_CHANGE_CONTACT = 6;
    public static final int DEEPLINK_SETUP_PAYMENT = 7;
    public static final int DEEPLINK_SET_CONSULT = 8;
    public static final int DEEPLINK_BELATED_MNP = 9;
    public static final int DEEPLINK_DETAILS = 10;
    public static final int DEEPLINK_VVL = 11;
    public static final int DEEPLINK_WITHDRAW_CANCELATION = 12;
    public static final int DEEPLINK_SCRATCHCARD = 13;

    private int mTarget;
    private String mId;

    public int getTarget() { return mTarget; }

    public String getId() { return mId; }

    public static final Parcelable.Creator<DeeplinkData> CREATOR = new Parcelable.Creator<DeeplinkData>() {
        @Override
        public DeeplinkData createFromParcel(Parcel in) {
            return new DeeplinkData(in);
        }

        @Override
        public DeeplinkData[] newArray(int size) {
            return new DeeplinkData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the target before the id, and DeeplinkData(Parcel) must read them back in that
        // same order.
        parcel.writeInt(mTarget);
        parcel.writeString(mId);
    }

    public DeeplinkData(int target, String id){
        mTarget = target;
        mId = id;
    }

    protected DeeplinkData(Parcel in) {
        mTarget = in.readInt();
        mId = in.readString();
    }
}
