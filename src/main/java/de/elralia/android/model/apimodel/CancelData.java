/*
 * Carries one contract cancellation: reason, free text, contract id, cancel date, billing mode and
 * tariff id. The fields are mutable and the object can pass between Android components through a
 * Parcel. Callers build it with the no-argument constructor and setters. CREATOR rebuilds it
 * through the protected constructor, which must read the fields in exactly the order writeToParcel
 * writes them.
 */
package de.elralia.android.model.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

public class CancelData implements Parcelable {

    /**
     * Parcelable requires this object; Android uses it to recreate single instances and arrays
     * when unparcelling.
     */
    public static final Creator<CancelData> CREATOR = new Creator<CancelData>() {
        @Override
        public CancelData createFromParcel(Parcel in) {
            return new CancelData(in);
        }

        @Override
        public CancelData[] newArray(int size) {
            return new CancelData[size];
        }
    };
    private CancellationReasonData mCancellationReasonData;
    private String mText;
    private String mContractId;
    private String mCancelDate;
    private String mBillingMode;
    private String mTariffId;

    public CancellationReasonData getCancellationReasonData() {
        return mCancellationReasonData;
    }

    public String getText() {
        return mText;
    }

    public String getContractId() {
        return mContractId;
    }

    public String getCancelDate() {
        return mCancelDate;
    }

    public void setCancellationReasonData(CancellationReasonData cancellationReasonData) {
        this.mCancellationReasonData = cancellationReasonData;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public void setContractId(String contractId) {
        this.mContractId = contractId;
    }

    public void setCancelDate(String cancelDate) {
        this.mCancelDate = cancelDate;
    }

    public String getBillingMode() { return mBillingMode; }

    public String getTariffId() { return mTariffId; }

    public void setTariffId(String tariffId) { this.mTariffId = tariffId; }

    public void setBillingMode(String billingMode) { this.mBillingMode = billingMode; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the parcel layout, and each write must match the read at the same
        // position in CancelData(Parcel), or the strings land in the wrong fields. The flags
        // argument i is passed on unchanged to the nested reason object.
        parcel.writeParcelable(this.mCancellationReasonData, i);
        parcel.writeString(this.mText);
        parcel.writeString(this.mContractId);
        parcel.writeString(this.mCancelDate);
        parcel.writeString(this.mBillingMode);
        parcel.writeString(this.mTariffId);
    }

    public CancelData(){}

    protected CancelData(Parcel in) {
        // Reads with the reason class's loader so the nested object can be resolved. A null
        // written on the other side reads back as null.
        this.mCancellationReasonData = in.readParcelable(CancellationReasonData.class.getClassLoader());
        this.mText = in.readString();
        this.mContractId = in.readString();
        this.mCancelDate = in.readString();
        this.mBillingMode = in.readString();
        this.mTariffId = in.readString();
    }
}
