/*
 * Produces the rows of the profile base-data view as pairs of a string-resource id and a display
 * value. updateFromApiModel turns CustomerData into six strings, using empty text for null or
 * missing parts and Utils.formatDateString for the two dates, then rebuilds mDataPairs. The public
 * constructor builds the same list with empty values, so a new instance already has six rows. The
 * private Parcel constructor reads nothing and does not call setUpDataPairs, so an instance built
 * by CREATOR starts with an empty list.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.CustomerData;
import de.elralia.android.model.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserDataBaseVM extends ViewItem {

    private String mCustomerValue = "";
    private String mBirthdayValue = "";
    private String mPhoneNumberValue = "";
    private String mCustomerIdValue = "";
    private String mContractIdValue = "";
    private String mActiveSinceValue = "";

    /**
     * The row order is fixed by setUpDataPairs: customer, birthday, phone, customer number,
     * provider id, active since. Each value is a copy of its field taken at rebuild time, so
     * changing a field alone does not update the list.
     */
    private List< Pair<Integer, String> > mDataPairs = new ArrayList<>();

    public UserDataBaseVM() {
        setUpDataPairs();
    }

    private UserDataBaseVM(Parcel in) {
    }

    public List< Pair<Integer, String> > getDataPairs() {
        return mDataPairs;
    }

    public static final Parcelable.Creator< UserDataBaseVM > CREATOR = new Parcelable.Creator< UserDataBaseVM >() {
        @Override
        public UserDataBaseVM createFromParcel(Parcel in) {
            return new UserDataBaseVM(in);
        }

        @Override
        public UserDataBaseVM[] newArray(int size) {
            return new UserDataBaseVM[size];
        }
    };

    /**
     * A null customerData gives six empty values. The name is filled only when both first and last
     * name are non-empty. Customer id and contract id are null-checked and turned into text by
     * concatenating with "", so an id of 12345 becomes "12345".
     */
    public void updateFromApiModel(CustomerData customerData) {
        mCustomerValue = customerData == null || TextUtils.isEmpty(customerData.getFirstName()) || TextUtils.isEmpty(customerData.getLastName()) ? "" :
                customerData.getFirstName() + " " + customerData.getLastName();

        mBirthdayValue = customerData == null || TextUtils.isEmpty(customerData.getBirthdate()) ? "" : Utils.formatDateString(customerData.getBirthdate());
        mPhoneNumberValue = customerData == null || TextUtils.isEmpty(customerData.getPhoneNumber()) ? "" : customerData.getPhoneNumber();
        mCustomerIdValue = customerData == null || customerData.getCustomerId() == null ? "" : customerData.getCustomerId() + "";
        mContractIdValue = customerData == null || customerData.getContractId() == null ? "" : customerData.getContractId() + "";
        mActiveSinceValue = customerData == null || customerData.getActivationDate() == null ? "" : Utils.formatDateString(customerData.getActivationDate());

        // Must run after the fields are assigned, because the pairs copy the current values;
        // calling it earlier would show the previous values.
        setUpDataPairs();
    }

    private void setUpDataPairs() {
        // Clearing first keeps the list at exactly six rows on every rebuild instead of appending
        // another six.
        mDataPairs.clear();
        mDataPairs.add(new Pair<>(R.string.profile_user_base_customer_label, mCustomerValue));
        mDataPairs.add(new Pair<>(R.string.profile_user_base_birthday_label, mBirthdayValue));
        mDataPairs.add(new Pair<>(R.string.profile_user_base_phone_label, mPhoneNumberValue));
        mDataPairs.add(new Pair<>(R.string.profile_user_base_customer_number_label, mCustomerIdValue));
        mDataPairs.add(new Pair<>(R.string.profile_user_base_provider_id_label, mContractIdValue));
        mDataPairs.add(new Pair<>(R.string.profile_user_base_active_since_label, mActiveSinceValue));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Compares the six values and also the pair list; the list is rebuilt from the values on each
     * update, so the two normally agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserDataBaseVM)) return false;

        UserDataBaseVM that = (UserDataBaseVM) o;

        if (mCustomerValue != null ? !mCustomerValue.equals(that.mCustomerValue) : that.mCustomerValue != null)
            return false;
        if (mBirthdayValue != null ? !mBirthdayValue.equals(that.mBirthdayValue) : that.mBirthdayValue != null)
            return false;
        if (mPhoneNumberValue != null ? !mPhoneNumberValue.equals(that.mPhoneNumberValue) : that.mPhoneNumberValue != null)
            return false;
        if (mCustomerIdValue != null ? !mCustomerIdValue.equals(that.mCustomerIdValue) : that.mCustomerIdValue != null)
            return false;
        if (mContractIdValue != null ? !mContractIdValue.equals(that.mContractIdValue) : that.mContractIdValue != null)
            return false;
        if (mActiveSinceValue != null ? !mActiveSinceValue.equals(that.mActiveSinceValue) : that.mActiveSinceValue != null)
            return false;
        return mDataPairs != null ? mDataPairs.equals(that.mDataPairs) : that.mDataPairs == null;
    }

    @Override
    public int hashCode() {
        // Folds the same seven members that equals compares, multiplying by 31 at each step and
        // using 0 for null, so equal objects hash equal.
        int result = mCustomerValue != null ? mCustomerValue.hashCode() : 0;
        result = 31 * result + (mBirthdayValue != null ? mBirthdayValue.hashCode() : 0);
        result = 31 * result + (mPhoneNumberValue != null ? mPhoneNumberValue.hashCode() : 0);
        result = 31 * result + (mCustomerIdValue != null ? mCustomerIdValue.hashCode() : 0);
        result = 31 * result + (mContractIdValue != null ? mContractIdValue.hashCode() : 0);
        result = 31 * result + (mActiveSinceValue != null ? mActiveSinceValue.hashCode() : 0);
        result = 31 * result + (mDataPairs != null ? mDataPairs.hashCode() : 0);
        return result;
    }
}
