/*
 * Turns one consumption item from the API into three display strings for a detail row: a name, an
 * amount with its unit, and an expiry note. updateFromApiModel fills them by picking a wording
 * resource from the item's type, looking it up through WordingManager and inserting the formatted
 * expiry date; the getters then read the results. The fields start as empty strings, so a row that
 * was never updated shows nothing.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.SingleConsumptionData;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;

import java.text.DecimalFormat;

/**
 * View model for a detail row of the 'show consumption' dialog.
 */
public class ConsumptionDetailVM extends ViewItem {

    private String mName = "";
    private String mValue = "";
    private String mInfo = "";

    /**
     * Used only for items whose unit is GB; items in other units print the raw maximum instead.
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("0,00");

    public static final Parcelable.Creator<ConsumptionDetailVM> CREATOR = new Parcelable.Creator<ConsumptionDetailVM>() {

        @Override
        public ConsumptionDetailVM createFromParcel(Parcel source) {
            return new ConsumptionDetailVM(source);
        }

        @Override
        public ConsumptionDetailVM[] newArray(int size) {
            return new ConsumptionDetailVM[size];
        }
    };

    public ConsumptionDetailVM() {

    }

    private ConsumptionDetailVM(Parcel in) {

    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public String getInfo() {
        return mInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Updates the name and value according to the given consumption item.
     *
     * @param context  - current {@link Context} (used to get the wording ids)
     * @param dataItem - item received from the api
     */
    public void updateFromApiModel(Context context, SingleConsumptionData dataItem) {

        // A null item leaves all three strings at their previous values.
        if (dataItem != null) {

            mName = dataItem.getTitle();

            // The unit check ignores case, so "gb" and "GB" both take the formatted path.
            if (dataItem.getUnit() != null && dataItem.getUnit().toUpperCase().equals("GB")) {
                mValue = "" + mDecimalFormat.format(dataItem.getMax());
            } else {
                mValue = "" + dataItem.getMax();
            }

            // Any dot in the amount becomes a comma, so a maximum printed as 1.5 reads 1,5.
            mValue = mValue.replace(".", ",");

            // The unit is appended in upper case after a space, so 500 with unit "min" becomes
            // "500 MIN".
            if (!TextUtils.isEmpty(dataItem.getUnit())) {
                mValue = mValue + " " + dataItem.getUnit().toUpperCase();
            }

            // pick the wording for the expiration info by consumption type
            String wordingId;
            // A null type or an unrecognised type both fall back to the default validity wording.
            if (dataItem.getType() != null) {
                switch (dataItem.getType()) {
                    case "data":
                        wordingId = context.getString(R.string.dashboard_consumption_dialog_valid_to_data);
                        break;
                    case "min":
                        wordingId = context.getString(R.string.dashboard_consumption_dialog_valid_to_min);
                        break;
                    case "sms":
                        wordingId = context.getString(R.string.dashboard_consumption_dialog_valid_to_sms);
                        break;
                    case "unit":
                        wordingId = context.getString(R.string.dashboard_consumption_dialog_valid_to_unit);
                        break;
                    default:
                        wordingId = context.getString(R.string.dashboard_consumption_dialog_valid_to_default);
                        break;
                }
            } else {
                wordingId = context.getString(R.string.dashboard_consumption_dialog_valid_to_default);
            }

            // The resource string is passed as both arguments of the lookup.
            String wording = WordingManager.getInstance().lookup(wordingId, wordingId);

            if (!TextUtils.isEmpty(wording)) {
                // The info text is set only when a wording exists and the item has an expiration
                // date; the {DATE} placeholder is then replaced by the formatted date. Otherwise
                // mInfo keeps its earlier value.
                if (dataItem.getExpirationDate() != null) {
                    mInfo = wording.replace("{DATE}", Utils.formatDateString(dataItem.getExpirationDate()));
                }
            }
        }
    }
}
