/*
 * Works out the label and hint text of a tariff detail action button from an action code, an item
 * type and the item data. Tariffs map each action to a resource key, and promotions take their
 * button texts straight from the item. Every other type is handled as a tariff option, with cancel
 * or book hints whose {DATE} and {AMOUNT} placeholders are filled in. A label still empty at the
 * end is looked up through the WordingManager singleton, with its key as fallback.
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

public class TariffDetailActionVM extends ViewItem {
    /**
     * Action codes shared with TariffChoiceVM, which stores them in its own action field.
     */
    public static final int ACTION_BOOK = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_CANCEL_DISABLED = 3;
    public static final int ACTION_RENEWAL = 4;
    public static final int ACTION_RENEWAL_WITH_HARDWARE = 5;
    public static final int ACTION_CANCEL_CANCELATION = 6;
    public static final int ACTION_BOOK_DISABLED = 7;
    public static final int ACTION_RENEWAL_DISABLE = 8;
    private String mLabel = "";
    private int mAction;
    private String mType = "";
    private String mSubText = "";
    /**
     * Set only through setLoading; updateFromApiModel leaves it alone.
     */
    private boolean mIsLoading;

    public TariffDetailActionVM() {
    }

    public String getLabel() {
        return mLabel;
    }

    public int getAction() {
        return mAction;
    }

    public String getType() {
        return mType;
    }

    public String getSubText() {
        return mSubText;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    public void updateFromApiModel(Context context, int action, String type, TariffItemData itemData) {
        mAction = action;
        mType = type;
        String labelId = "";
        // ACTION_CANCEL_DISABLED and unlisted codes set no key here; the disabled book and renewal
        // variants reuse the labels of their enabled forms.
        if (type != null && type.equals("tariff")) {
            switch (action) {
                case ACTION_CANCEL:
                    labelId = context.getString(R.string.tariff_detail_cancellation);
                    break;
                case ACTION_BOOK:
                case ACTION_BOOK_DISABLED:
                    labelId = context.getString(R.string.tariff_detail_change_button);
                    break;
                case ACTION_RENEWAL:
                case ACTION_RENEWAL_DISABLE:
                    labelId = context.getString(R.string.tariff_detail_extend_button_exclusive);
                    break;
                case ACTION_RENEWAL_WITH_HARDWARE:
                    labelId = context.getString(R.string.tariff_detail_extend_button_inclusive);
                    break;
                case ACTION_CANCEL_CANCELATION:
                    labelId = context.getString(R.string.dashboard_tariff_cancellation_cancel);
                    break;
            }

        } else if (type != null && type.equals("promotion")) {
            // Promotion buttons use the item's own submit text and hint; any other action clears
            // the label so that the final lookup decides it.
            switch (action) {
                case ACTION_BOOK:
                    mLabel = itemData.getButtonSubmit();
                    mSubText = itemData.getButtonHint();
                    break;
                default:
                    mLabel = "";
            }

        } else {
            switch (action) {
                case ACTION_CANCEL:
                case ACTION_CANCEL_DISABLED:
                    labelId = context.getString(R.string.tariffoption_detail_cancel_button);
                    String prefix = context.getString(R.string.tariffoption_detail_cancel_text_prefix);
                    // Without item data the hint becomes null, which also skips the placeholder
                    // step below.
                    if (itemData == null) {
                        mSubText = null;
                    }
                    else if (itemData.isAutomaticExtension() != null && itemData.isAutomaticExtension()) {

                        // Only items whose automatic extension is true get a cancel hint;
                        // otherwise mSubText keeps its earlier value. An item in_process gets the
                        // prefix plus not_possible key, and any other state, none included, gets
                        // condition_monthly.
                        String state = itemData.getState();
                        switch (state == null ? "" : state) {
                            case "in_process":
                                mSubText = WordingManager.getInstance().lookup(prefix + "not_possible");
                                break;
                            default:
                                mSubText = WordingManager.getInstance().lookup(prefix + "condition_monthly");
                        }
                    }

                    break;

                case ACTION_BOOK:
                case ACTION_BOOK_DISABLED:
                    if (itemData != null && !TextUtils.isEmpty(itemData.getState()) && itemData.getState().equals("booked_single")) {
                        labelId = context.getString(R.string.tariffoption_detail_book_again_button);

                    } else {
                        labelId = context.getString(R.string.tariffoption_detail_book_button);
                    }
                    // PUC users get their own booking sub-line key; a null user type counts as
                    // non-PUC.
                    String userType = UserDataManager.getInstance().getUserType(context);

                    String subTextKey;
                    if (userType != null && userType.equals("PUC")) {
                        subTextKey = context.getString(R.string.tariffoption_detail_book_text_subline_puc);

                    } else {
                        subTextKey = context.getString(R.string.tariffoption_detail_book_text_subline);

                    }



                    mSubText = WordingManager.getInstance().lookup(subTextKey);

            }
            // Each placeholder is replaced only when its source exists, so a hint may keep a
            // literal {DATE} or {AMOUNT}. A basic fee of 499 cents, for example, is passed to
            // Utils.formatCentTOEuro and the result replaces {AMOUNT}.
            if (mSubText != null && itemData != null) {
                if (!TextUtils.isEmpty(itemData.getStateDate()))
                    mSubText = mSubText.replace("{DATE}", Utils.formatDateString(itemData.getStateDate()));

                if (itemData.getBasicFee() != null)
                    mSubText = mSubText.replace("{AMOUNT}", Utils.formatCentTOEuro(itemData.getBasicFee(), true));
            }

        }

        // A non-empty label from the promotion branch is kept; otherwise the resource key is
        // resolved, falling back to the key itself.
        if (TextUtils.isEmpty(mLabel))
            mLabel = WordingManager.getInstance().lookup(labelId, labelId);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


    }

    public static final Parcelable.Creator<TariffDetailActionVM> CREATOR = new Parcelable.Creator<TariffDetailActionVM>() {
        @Override
        public TariffDetailActionVM createFromParcel(Parcel in) {
            return new TariffDetailActionVM(in);
        }

        @Override
        public TariffDetailActionVM[] newArray(int size) {
            return new TariffDetailActionVM[size];
        }
    };

    private TariffDetailActionVM(Parcel in) {

    }
}
