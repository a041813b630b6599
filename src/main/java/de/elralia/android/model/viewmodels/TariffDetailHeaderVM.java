/*
 * Holds the header texts of a tariff detail screen (a prefix, a headline and a consumption line)
 * plus two Callout objects that are set from outside through their setters. updateFromApiModel
 * maps the TariffItemData headline to the prefix and its subline to the headline. It then asks
 * Utils.getConsumptions to build the consumption text from the data, two string resources and a
 * DecimalFormat.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.Callout;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.utils.Utils;

import java.text.DecimalFormat;

public class TariffDetailHeaderVM extends ViewItem {

    private String mPrefix = "";
    private String mHeadline = "";
    private String mConsumptions = "";

    /**
     * Neither callout is filled from the API model; callers supply both through setCallout and
     * setContent.
     */
    private Callout mCallout;
    private Callout mContent;

    public TariffDetailHeaderVM() {
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getConsumptions() {
        return mConsumptions;
    }

    public Callout getCallout() {
        return mCallout;
    }

    public void setCallout(Callout callout) {
        mCallout = callout;
    }

    public Callout getContent() {
        return mContent;
    }

    public void setContent(Callout content) {
        this.mContent = content;
    }

    /**
     * Does nothing when data is null, so the previous texts stay. Otherwise a null headline or
     * subline becomes an empty string, mConsumptions takes whatever Utils.getConsumptions returns,
     * and the two callouts are left untouched.
     */
    public void updateFromApiModel(Context context, TariffItemData data, String tariffType) {

        DecimalFormat decimalFormat = new DecimalFormat("0,00");

        if (data != null) {

            mPrefix = (data.getHeadline() != null) ? data.getHeadline() : "";
            mHeadline = (data.getSubline() != null) ? data.getSubline() : "";
            mConsumptions = Utils.getConsumptions(context, data, R.string.dashboard_tariff_consumption_volume, R.string.dashboard_tariff_consumption_unit, decimalFormat);
        }
    }

    // Parcelling part
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }

    private TariffDetailHeaderVM(Parcel in) {
    }

    public static final Parcelable.Creator<TariffDetailHeaderVM> CREATOR
            = new Parcelable.Creator<TariffDetailHeaderVM>() {
        public TariffDetailHeaderVM createFromParcel(Parcel in) {
            return new TariffDetailHeaderVM(in);
        }

        public TariffDetailHeaderVM[] newArray(int size) {
            return new TariffDetailHeaderVM[size];
        }
    };
}
