/*
 * Fills one entry of a tariff list from a TariffItemData: headline, subline, formatted price and
 * price unit, a feature text, and the action and button label that the entry offers. The type
 * passed to updateFromApiModel decides the rules. A "tariff" builds feature lines and may choose
 * booking or renewal, a "tariff_option" may choose booking, and any other type only takes the
 * short copy. Wording comes from the WordingManager singleton, and choosing a renewal also depends
 * on the UserDataManager singleton. The full state is parcelled after the height kept by
 * TariffListViewItem.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.Callout;
import de.elralia.android.model.apimodel.TariffFeatureData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;

import java.util.List;

public class TariffChoiceVM extends TariffListViewItem {

    private String mType = "";
    private String mHeadline = "";
    private String mSubline = "";
    private String mPrice = "";
    private String mPriceUnit = "";
    private String mFeatureDetails = "";

    private Callout mCalloutLabel;
    private Callout mCalloutBadge;
    private Callout mCalloutContent;

    private String mId;

    private boolean mRenewable;
    /**
     * Holds one of the TariffDetailActionVM action codes, or 0 when updateFromApiModel chose none.
     */
    private int mAction;
    private String mLabel = "";


    public TariffChoiceVM(int height) {
        super(height);
    }

    public String getType() {
        return mType;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getSubline() {
        return mSubline;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceUnit() {
        return mPriceUnit;
    }

    public String getFeatureDetails() {
        return mFeatureDetails;
    }

    public String getId() {
        return mId;
    }

    public Callout getCalloutLabel() {
        return mCalloutLabel;
    }

    public void setCalloutLabel(Callout calloutLabel) {
        mCalloutLabel = calloutLabel;
    }

    public Callout getCalloutBadge() {
        return mCalloutBadge;
    }

    public void setCalloutBadge(Callout calloutBadge) {
        mCalloutBadge = calloutBadge;
    }

    public Callout getCalloutContent() {
        return mCalloutContent;
    }

    public void setCalloutContent(Callout calloutContent) {
        mCalloutContent = calloutContent;
    }

    public boolean isRenewable() {
        return mRenewable;
    }

    public int getAction() {
        return mAction;
    }

    public String getLabel() {
        return mLabel;
    }

    public void updateFromApiModel(Context context, TariffItemData item, String type) {
        // A null item leaves every field unchanged.
        if (null == item) {
            return;
        }
        mId = item.getId();
        mType = type;
        mRenewable = item.isRenewableWithHardware() || item.isRenewableWithoutHardware();
        mHeadline = item.getHeadline() != null ? item.getHeadline() : "";
        mSubline = item.getSubline() != null ? item.getSubline() : "";
        // A null basic fee leaves mPrice unchanged, which on a new object is the empty default.
        if (item.getBasicFee() != null)
            mPrice = Utils.formatCentTOEuro(item.getBasicFee(), true);

        String euroWording = WordingManager.getInstance().lookup("gui_symbol_euro", "");

        // Utils builds the unit text from the automatic-extension flag, the duration and the
        // single and monthly price resources; a missing euro wording arrives as an empty string.
        mPriceUnit = Utils.createDurationText(context, item.isAutomaticExtension(), item.getDuration(),
                R.string.dashboard_tariff_option_price_single,
                R.string.dashboard_tariff_option_price_monthly,
                euroWording, true, null);

        // Reset so that repeated calls do not keep appending to the text of an earlier item.
        mFeatureDetails = "";

        if (mType != null && mType.equals("tariff")) {
            List<TariffFeatureData> list = item.getFeatures();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    TariffFeatureData feature = list.get(i);

                    if (feature == null) continue;

                    // The separator depends on the index and not on what has been written, so a
                    // null first feature still makes the second one start with "<br>". Features A
                    // with subline x and B with no subline give "A x<br>B".
                    if (i > 0) {
                        mFeatureDetails += "<br>";
                    }

                    if (!TextUtils.isEmpty(feature.getHeadline()))
                        mFeatureDetails += feature.getHeadline();

                    if (!TextUtils.isEmpty(feature.getSubline()))
                        mFeatureDetails += " " + feature.getSubline();

                }

            }
            else
                mFeatureDetails = item.getShortCopy();

            // A bookable tariff is offered as a change, but a renewal chosen below replaces both
            // this action and its label.
            if (item.isBookable()) {
                String labelId = context.getString(R.string.tariff_detail_change_button);
                mAction = TariffDetailActionVM.ACTION_BOOK;
                mLabel = WordingManager.getInstance().lookup(labelId);
            }

            List<TariffItemData> subscriptionItems = (List) UserDataManager.getInstance().getItems();
            // Renewal is considered only when the user's items are loaded; the with-hardware check
            // comes last, so it wins when both renewal flags are set.
            if (subscriptionItems != null) {
                if (item.isRenewableWithoutHardware()) {
                    mAction = TariffDetailActionVM.ACTION_RENEWAL;
                    String labelId = context.getString(R.string.tariff_detail_extend_button_default);
                    mLabel = WordingManager.getInstance().lookup(labelId);
                }
                if (item.isRenewableWithHardware()) {
                    mAction = TariffDetailActionVM.ACTION_RENEWAL_WITH_HARDWARE;
                    String labelId = context.getString(R.string.tariff_detail_extend_button_default);
                    mLabel = WordingManager.getInstance().lookup(labelId);
                }

            }
        } else {
            // A tariff option offers booking only when it is bookable; one in state booked_single
            // gets the book-again wording.
            if (mType != null && mType.equals("tariff_option") && item.isBookable()) {
                String labelId;
                if (!TextUtils.isEmpty(item.getState()) && item.getState().equals("booked_single")) {
                    labelId = context.getString(R.string.tariffoption_detail_book_again_button);

                } else {
                    labelId = context.getString(R.string.tariffoption_detail_book_button);
                }

                mAction = TariffDetailActionVM.ACTION_BOOK;
                mLabel = WordingManager.getInstance().lookup(labelId);
            }
            // A null short copy keeps the empty feature text set above.
            if (item.getShortCopy() != null) {
                mFeatureDetails = item.getShortCopy();
            }
        }


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first; the parcel constructor must read the same fields in the
        // same order, the three callouts included, using Callout's class loader.
        super.writeToParcel(dest, flags);
        dest.writeString(mType);
        dest.writeString(mHeadline);
        dest.writeString(mSubline);
        dest.writeString(mPrice);
        dest.writeString(mPriceUnit);
        dest.writeString(mFeatureDetails);
        dest.writeParcelable(mCalloutLabel, flags);
        dest.writeParcelable(mCalloutBadge, flags);
        dest.writeParcelable(mCalloutContent, flags);
        dest.writeString(mId);
        dest.writeByte(mRenewable ? (byte) 1 : (byte) 0);
        dest.writeInt(mAction);
        dest.writeString(mLabel);
    }

    public static final Parcelable.Creator<TariffChoiceVM> CREATOR = new Parcelable.Creator<TariffChoiceVM>() {
        @Override
        public TariffChoiceVM createFromParcel(Parcel in) {
            return new TariffChoiceVM(in);
        }

        @Override
        public TariffChoiceVM[] newArray(int size) {
            return new TariffChoiceVM[size];
        }
    };

    private TariffChoiceVM(Parcel in) {
        super(in);
        mType = in.readString();
        mHeadline = in.readString();
        mSubline = in.readString();
        mPrice = in.readString();
        mPriceUnit = in.readString();
        mFeatureDetails = in.readString();
        mCalloutLabel = in.readParcelable(Callout.class.getClassLoader());
        mCalloutBadge = in.readParcelable(Callout.class.getClassLoader());
        mCalloutContent = in.readParcelable(Callout.class.getClassLoader());
        mId = in.readString();
        // The renewable flag travels as one byte, and any nonzero value reads back as true.
        mRenewable = in.readByte() != 0;
        mAction = in.readInt();
        mLabel = in.readString();
    }

}
