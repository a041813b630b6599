/*
 * Builds the texts for a tariff-change summary: the tariff being booked, its price and one-off
 * costs, the change date, and the user's current tariff. updateFromApiModel reads the booked
 * TariffItemData, wording from the WordingManager singleton and the subscription items held by the
 * UserDataManager singleton. The getters only return what that call stored.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;

import java.util.List;

public class TariffChangeInfoBlockVM extends ViewItem {

    /**
     * Shown as it stands when no item of type tariff is found among the user's items.
     */
    private String mCurrentTariff = "-";
    private String mNewTariff = "";
    private String mRuntime = "";
    private String mPrice = "";
    private String mCosts = "";

    private String mDateOfChange = "";

    public TariffChangeInfoBlockVM() {
    }

    public String getCurrentTariff() {
        return mCurrentTariff;
    }

    public String getNewTariff() {
        return mNewTariff;
    }

    public String getRuntime() {
        return mRuntime;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCosts() {
        return mCosts;
    }

    public String getDateOfChange() {
        return mDateOfChange;
    }

    public void updateFromApiModel(Context context, TariffItemData bookedItem) {
        if (null == bookedItem) {
            return;
        }

        // Headline and a non-empty subline are joined with one space; a null headline followed by
        // a subline gives a string that starts with that space.
        mNewTariff = bookedItem.getHeadline() != null ? bookedItem.getHeadline() : "";

        if (!TextUtils.isEmpty(bookedItem.getSubline()))
            mNewTariff += " " + bookedItem.getSubline();

        String runtimeKey = context.getString(R.string.tariff_detail_change_info_runtime);
        // The resource string serves as both lookup key and fallback, so a missing wording shows
        // the key itself.
        mRuntime = WordingManager.getInstance().lookup(runtimeKey, runtimeKey);

        String moneyKey = context.getString(R.string.tariff_detail_change_currency);
        String moneySymbol = WordingManager.getInstance().lookup(moneyKey, moneyKey);
        // Fees arrive in cents and are formatted by Utils before a space and the currency symbol
        // are appended; the transfer fee below is formatted the same way.
        mPrice = Utils.formatCentTOEuro(bookedItem.getBasicFee(), true)
                + " " + moneySymbol;
        if (!TextUtils.isEmpty(bookedItem.getStateDate())) {
            // Without a state date the change date stays an empty string.
            mDateOfChange = Utils.formatDateString(bookedItem.getStateDate());
        }

        mCosts = Utils.formatCentTOEuro(bookedItem.getTransferFee(), true)
                + " " + moneySymbol;

        // Only the first item of type tariff counts; the return leaves both the loop and the
        // method once it is found.
        List<TariffItemData> data = (List) UserDataManager.getInstance().getItems();

        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                TariffItemData itemData = data.get(i);
                if (itemData.getType().equals("tariff")) {
                    // With a null headline the "-" default is kept, so a subline then yields "- "
                    // followed by the subline.
                    if (itemData.getHeadline() != null) {
                        mCurrentTariff = itemData.getHeadline();
                    }
                    if (!TextUtils.isEmpty(itemData.getSubline())) {
                        mCurrentTariff += " " + itemData.getSubline();
                    }
                    return;
                }
            }
        }


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


    }

    public static final Parcelable.Creator<TariffChangeInfoBlockVM> CREATOR = new Parcelable.Creator<TariffChangeInfoBlockVM>() {
        @Override
        public TariffChangeInfoBlockVM createFromParcel(Parcel in) {
            return new TariffChangeInfoBlockVM(in);
        }

        @Override
        public TariffChangeInfoBlockVM[] newArray(int size) {
            return new TariffChangeInfoBlockVM[size];
        }
    };

    private TariffChangeInfoBlockVM(Parcel in) {

    }
}
