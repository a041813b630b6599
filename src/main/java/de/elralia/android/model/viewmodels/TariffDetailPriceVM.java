/*
 * Turns one TariffItemData into the price, price unit, runtime, state and cancellation texts of a
 * tariff detail screen. updateFromApiModel does all the work in one pass. It formats the fee and
 * picks a duration, falling back to 28 days for non-PUC tariffs without one. It builds duration
 * texts through Utils.createDurationText and fills patterns taken from WordingManager by replacing
 * {DATE} or {DURATION}. The type argument and the hardware flag decide which state wording keys
 * are used and whether cancellation texts are set at all.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.DurationData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;

public class TariffDetailPriceVM extends ViewItem {

    /**
     * Stays null until a cancellation date is present for a non-hardware tariff, while the other
     * text fields start as empty strings.
     */
    private String mCancellationDate;
    private String mPossibleCancellationDate;
    private String mPrice = "";
    private String mPriceUnit = "";
    private String mRuntime = "";
    private String mState = "";

    public TariffDetailPriceVM() {
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceUnit() {
        return mPriceUnit;
    }

    public String getRuntime() {
        return mRuntime;
    }

    public String getState() {
        return mState;
    }

    public String getPossibleCancellationDate() {
        return mPossibleCancellationDate;
    }

    public String getCancellationDate() {
        return mCancellationDate;
    }

    /**
     * Nothing changes when data is null. mState and the two cancellation texts are only written
     * when the state or the matching date is present, so an earlier value survives a later call
     * without them; the other texts are recomputed on each call.
     */
    public void updateFromApiModel(Context context, TariffItemData data, Boolean isAutomaticExtension, String type, boolean isHardware) {


        if (data != null) {

            mPrice = Utils.formatCentTOEuro(data.getBasicFee(), true);

            DurationData durationData = data.getDuration();

            // At this stage: if the tariff is PUC,
            // then the duration may be null (on this type of tariffs, no duration in info)

            if (durationData == null &&
                    data.getType() != null &&
                    data.getType().equals("tariff") &&
                    !UserDataManager.getInstance().getUserType(context).equals("PUC")) {

                // A non-PUC user's tariff with no duration gets 28 days, so its unit text is built
                // as if a duration were known; a PUC user's tariff keeps a null duration.
                // getUserType's result has equals called on it, so it must not be null here.
                durationData = new DurationData(28, "day");
            }

            WordingManager wordingManager = WordingManager.getInstance();
            String euroSymbol = wordingManager.lookup("gui_symbol_euro", "");
            // The looked-up euro symbol, which defaults to an empty string, and '*' are passed to
            // Utils.createDurationText together with the single and monthly price resources.
            mPriceUnit = Utils.createDurationText(context, data.isAutomaticExtension(), durationData, R.string.tariff_detail_price_single, R.string.tariff_detail_price_monthly, euroSymbol, true, "*");

            // Only tariff options and promotions get a runtime text; every other type, including a
            // null type, clears it.
            if (data.getType() != null && (data.getType().equals("tariff_option") || data.getType().equals("promotion"))) {

                mRuntime = Utils.createDurationText(context, data.isAutomaticExtension(), durationData, R.string.tariffoption_detail_automatic_none, R.string.tariffoption_detail_automatic, null, false, null);

                // When the first runtime text is non-empty, the duration has a unit and automatic
                // extension is null or true, the runtime is replaced by the looked-up duration
                // pattern, with {DURATION} filled by the same duration text. A null
                // isAutomaticExtension counts as extending here.
                if (!TextUtils.isEmpty(mRuntime) && durationData != null && durationData.getUnit() != null && (data.isAutomaticExtension() == null || data.isAutomaticExtension())) {
                    String valuePattern = context.getString(R.string.tariffoption_detail_automatic_duration);
                    mRuntime = WordingManager.getInstance().lookup(valuePattern);
                    mRuntime = mRuntime.replace("{DURATION}", Utils.createDurationText(context, data.isAutomaticExtension(), durationData, R.string.tariffoption_detail_automatic_none, R.string.tariffoption_detail_automatic, null, false, null));
                }

            } else {
                mRuntime = "";
            }

            if (!TextUtils.isEmpty(data.getState())) {
                String patternId = "";

                // The type argument, not data.getType(), chooses the key family. For 'tariff' the
                // key is 'view_tariff-detail_state_' plus the state unless isHardware is set, so
                // state 'active' gives 'view_tariff-detail_state_active'. For other types the
                // tariffoption key is used only when automatic extension is exactly TRUE.
                if (type != null && type.equals("tariff")) {
                    if (!TextUtils.isEmpty(data.getState()) && isHardware == false) {
                        patternId = "view_tariff-detail_state_" + data.getState();
                    }
                } else {
                    if (!TextUtils.isEmpty(data.getState()) && Boolean.TRUE.equals(data.isAutomaticExtension())) {
                        patternId = "view_tariffoption-detail_state_" + data.getState();
                    }
                }

                mState = "";
                // The state text is shown unless the state is 'booked_single' and the item is
                // bookable. The lookup falls back to the key itself, and {DATE} is filled from the
                // formatted state date when one exists.
                if (!TextUtils.isEmpty(data.getState()) && (!data.getState().equals("booked_single") || !data.isBookable())) {
                    mState = WordingManager.getInstance().lookup(patternId, patternId);
                    if (!TextUtils.isEmpty(data.getStateDate())) {
                        mState = mState.replace("{DATE}", Utils.formatDateString(data.getStateDate()));
                    }
                }
            }

            // Cancellation texts apply only when data's own type is 'tariff' and isHardware is
            // false. Each pattern is a string resource run through WordingManager, with {DATE}
            // replaced by the formatted date.
            if (data.getType() != null && data.getType().equals("tariff") && isHardware == false) {
                if (!TextUtils.isEmpty(data.getPossibleCancellationDate())) {
                    String cancelCondition = context.getString(R.string.tariff_detail_cancel_condition);
                    mPossibleCancellationDate = WordingManager.getInstance().lookup(cancelCondition);
                    mPossibleCancellationDate = mPossibleCancellationDate.replace("{DATE}", Utils.formatDateString(data.getPossibleCancellationDate()));
                }

                if (!TextUtils.isEmpty(data.getCancellationDate())) {
                    String stateStringPattern = context.getString(R.string.tariff_detail_state_terminated);
                    mCancellationDate = WordingManager.getInstance().lookup(stateStringPattern);
                    mCancellationDate = mCancellationDate.replace("{DATE}", Utils.formatDateString(data.getCancellationDate()));
                }
            }
        }
    }

    // Parcelling part
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }

    private TariffDetailPriceVM(Parcel in) {
    }

    public static final Parcelable.Creator<TariffDetailPriceVM> CREATOR
            = new Parcelable.Creator<TariffDetailPriceVM>() {
        public TariffDetailPriceVM createFromParcel(Parcel in) {
            return new TariffDetailPriceVM(in);
        }

        public TariffDetailPriceVM[] newArray(int size) {
            return new TariffDetailPriceVM[size];
        }
    };
}
