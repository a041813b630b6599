/*
 * Presents a contract's SIM data (PUK, provider id and serial number) as an ordered list of
 * label-resource and value pairs for display. updateFromApiModel copies the three values from the
 * API model and rebuilds the list. The Parcelable methods carry the three strings, and equals and
 * hashCode compare both the list and the strings.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.ContractSimData;

import java.util.ArrayList;
import java.util.List;

/**
 * View Model for information of a contracts SIM card.
 */
public class ContractSimDataVM extends ViewItem {

    /**
     * Each pair holds a string resource id for the label and the value shown next to it.
     */
    private ArrayList<Pair<Integer, String>> mDataPairs = new ArrayList<>();

    private String mPukValue;
    private String mProviderIdValue;
    private String mSerialNumberValue;

    public ContractSimDataVM() {

        // The value fields are still null here, so a new instance lists three rows whose values
        // are null.
        setupDataPairs();
    }

    protected ContractSimDataVM(Parcel in) {
        this.mPukValue = in.readString();
        this.mProviderIdValue = in.readString();
        this.mSerialNumberValue = in.readString();
    }

    public List<Pair<Integer, String>> getDataPairs() {
        return mDataPairs;
    }

    public void updateFromApiModel(Context context, ContractSimData simDataItem) {

        // A null item, or an empty field on it, yields "" for that value, so after an update none
        // of the three values is null.
        mPukValue = simDataItem != null && !TextUtils.isEmpty(simDataItem.getPuk()) ? simDataItem.getPuk() : "";
        mProviderIdValue = simDataItem != null && !TextUtils.isEmpty(simDataItem.getProviderId()) ? simDataItem.getProviderId() : "";
        mSerialNumberValue = simDataItem != null && !TextUtils.isEmpty(simDataItem.getSerialNumber()) ? simDataItem.getSerialNumber() : "";
        // Rebuilding after the assignments keeps the list in step with the new values.
        setupDataPairs();
    }

    /**
     * Puts the values from {@link #updateFromApiModel(Context, ContractSimData)} into the {@link #mDataPairs} list.
     */
    private void setupDataPairs() {
        // Clearing first means repeated updates replace the three rows instead of appending more.
        mDataPairs.clear();
        mDataPairs.add(new Pair<>(R.string.profile_elralia_sim_puk_label, mPukValue));
        mDataPairs.add(new Pair<>(R.string.profile_elralia_sim_provider_id_label, mProviderIdValue));
        mDataPairs.add(new Pair<>(R.string.profile_elralia_sim_serial_number_label, mSerialNumberValue));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes PUK, provider id, then serial number; the Parcel constructor reads them in the
        // same order.
        dest.writeString(this.mPukValue);
        dest.writeString(this.mProviderIdValue);
        dest.writeString(this.mSerialNumberValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContractSimDataVM)) return false;

        ContractSimDataVM that = (ContractSimDataVM) o;

        // Each field is compared null-safely: two nulls count as equal, while one null and one
        // value do not.
        if (mDataPairs != null ? !mDataPairs.equals(that.mDataPairs) : that.mDataPairs != null)
            return false;
        if (mPukValue != null ? !mPukValue.equals(that.mPukValue) : that.mPukValue != null)
            return false;
        if (mProviderIdValue != null ? !mProviderIdValue.equals(that.mProviderIdValue) : that.mProviderIdValue != null)
            return false;
        return mSerialNumberValue != null ? mSerialNumberValue.equals(that.mSerialNumberValue) : that.mSerialNumberValue == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual multiplier of 31, treating null
        // as 0, so equal objects produce equal hashes.
        int result = mDataPairs != null ? mDataPairs.hashCode() : 0;
        result = 31 * result + (mPukValue != null ? mPukValue.hashCode() : 0);
        result = 31 * result + (mProviderIdValue != null ? mProviderIdValue.hashCode() : 0);
        result = 31 * result + (mSerialNumberValue != null ? mSerialNumberValue.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<ContractSimDataVM> CREATOR = new Parcelable.Creator<ContractSimDataVM>() {
        @Override
        public ContractSimDataVM createFromParcel(Parcel source) {
            return new ContractSimDataVM(source);
        }

        @Override
        public ContractSimDataVM[] newArray(int size) {
            return new ContractSimDataVM[size];
        }
    };
}
