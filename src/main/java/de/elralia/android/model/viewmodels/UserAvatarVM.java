/*
 * Builds the avatar header for a user. updateFromApiModel derives a display name from
 * CustomerData, falling back to the phone number for one user type. It then pulls the avatar URL,
 * avatar id and customer level from the UserDataManager singleton. The object is parcelled as
 * three strings and a serializable CustomerLevel, read back in the same order. equals and hashCode
 * both use all four fields.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.elralia.android.model.apimodel.CustomerData;
import de.elralia.android.model.apimodel.CustomerLevel;
import de.elralia.android.model.singleton.UserDataManager;

public class UserAvatarVM extends ViewItem {

    private String mUsername = "";
    private String mAvatarUrl = "";
    private String mAvatarId = "";
    /**
     * Starts as CustomerLevel.NONE until an update. It travels through writeSerializable, so the
     * Parcel constructor casts the result of readSerializable back to CustomerLevel.
     */
    private CustomerLevel mCustomerStatus = CustomerLevel.NONE;

    public UserAvatarVM() {
    }

    protected UserAvatarVM(Parcel in) {
        mUsername = in.readString();
        mAvatarUrl = in.readString();
        mAvatarId = in.readString();
        mCustomerStatus = (CustomerLevel) in.readSerializable();
    }

    public static final Parcelable.Creator< UserAvatarVM > CREATOR = new Parcelable.Creator< UserAvatarVM >() {
        @Override
        public UserAvatarVM createFromParcel(Parcel in) {
            return new UserAvatarVM(in);
        }

        @Override
        public UserAvatarVM[] newArray(int size) {
            return new UserAvatarVM[size];
        }
    };

    public String getUsername() {
        return mUsername;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getAvatarId() { return mAvatarId; }

    public CustomerLevel getCustomerStatus() {
        return mCustomerStatus;
    }

    /**
     * Traced: first name "A" and last name "B" give "A B". If either name is empty, or
     * customerData is null, the user type from UserDataManager decides. For "MMO" the phone number
     * is used when present; otherwise mUsername keeps its earlier value. Any other type, or a null
     * type, sets mUsername to an empty string. The three avatar fields are then always overwritten
     * from UserDataManager, regardless of customerData.
     */
    public void updateFromApiModel(Context context, CustomerData customerData) {

        if (customerData != null && !TextUtils.isEmpty(customerData.getFirstName()) && !TextUtils.isEmpty(customerData.getLastName())) {
            mUsername = customerData.getFirstName() + " " + customerData.getLastName();
        } else {
            String user = UserDataManager.getInstance().getUserType(context);
            // The null check runs before equals; the comparison is exact and case-sensitive.
            if (user != null && user.equals("MMO")) {
                if (customerData != null && customerData.getPhoneNumber() != null) {
                    mUsername = customerData.getPhoneNumber();
                }
            } else {
                    mUsername = "";
            }
        }

        mAvatarUrl = UserDataManager.getInstance().getAvatarUrl(context);
        mAvatarId = UserDataManager.getInstance().getAvatarId(context);
        mCustomerStatus = UserDataManager.getInstance().getCustomerLevel();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeString(mAvatarUrl);
        dest.writeString(mAvatarId);
        dest.writeSerializable(mCustomerStatus);
    }

    /**
     * Compares all four fields null-safely; hashCode combines the same four, so equal objects get
     * equal hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserAvatarVM)) return false;

        UserAvatarVM avatarVM = (UserAvatarVM) o;

        if (mUsername != null ? !mUsername.equals(avatarVM.mUsername) : avatarVM.mUsername != null)
            return false;
        if (mAvatarUrl != null ? !mAvatarUrl.equals(avatarVM.mAvatarUrl) : avatarVM.mAvatarUrl != null)
            return false;
        if (mCustomerStatus != null ? !mCustomerStatus.equals(avatarVM.mCustomerStatus) : avatarVM.mCustomerStatus != null)
            return false;
        return mAvatarId != null ? mAvatarId.equals(avatarVM.mAvatarId) : avatarVM.mAvatarId == null;
    }

    @Override
    public int hashCode() {
        // Standard fold: start with the username hash, then for each later field multiply the
        // running value by 31 and add that field's hash, using 0 for null.
        int result = mUsername != null ? mUsername.hashCode() : 0;
        result = 31 * result + (mAvatarUrl != null ? mAvatarUrl.hashCode() : 0);
        result = 31 * result + (mAvatarId != null ? mAvatarId.hashCode() : 0);
        result = 31 * result + (mCustomerStatus != null ? mCustomerStatus.hashCode() : 0);
        return result;
    }
}
