/*
 * Builds the display state of one tariff, tariff option or hardware row in a grouped tariff list.
 * updateFromApiModel copies ids, state and flags from a TariffItemData and composes headline,
 * subline, detail and price texts from WordingManager lookups, string resources and Utils
 * formatters. updateTariffDependencies then adds loading, error, changeable and renewable state
 * from the list of dependent items. Every field set by these methods or by setParentId goes
 * through the parcel except the TariffItemData reference, and all are written and read in the same
 * order after the superclass group id.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.DurationData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class TariffInfoVM extends TariffListViewItem {

    private final String mCopy = "";
    /**
     * Handed to Utils.getConsumptions when the consumption subline of a non-hardware row is built.
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("0,00");
    private String mId = "";
    private String mState = "";
    private String mStateDate = "";
    private String mPrice = "";
    private String mPriceUnit = "";
    private String mHeadline = "";
    private String mHeadline2 = "";
    private String mSubline = "";
    private String mDetail = "";
    private String mType = "";
    private boolean mClickable = false;
    private boolean mCancelable;
    private boolean mRenewable = false;
    private boolean mChangeable;
    private boolean mLastElement;
    private String mParentId = "";
    /**
     * Kept only in memory; a copy restored from a parcel has this as null.
     */
    private TariffItemData mTariffItemData;
    private boolean mCanceled;
    private boolean mBookable = false;
    /**
     * Starts true and changes only inside updateTariffDependencies; a copy restored from a parcel
     * keeps the value it had.
     */
    private boolean mIsLoading = true;
    private boolean mHasError = false;

    public TariffInfoVM(int groupId) {
        super(groupId);
    }

    public String getState() {
        return mState;
    }

    public String getStateDate() {
        return mStateDate;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getHeadline2() {
        return mHeadline2;
    }

    public String getSubline() {
        return mSubline;
    }

    public String getDetail() {
        return mDetail;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public String getPriceUnit() {
        return mPriceUnit;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public boolean isRenewable() {
        return mRenewable;
    }

    public boolean isChangeable() {
        return mChangeable;
    }

    public boolean isLastElement() {
        return mLastElement;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public TariffItemData getTariffItemData() {
        return mTariffItemData;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public boolean isBookable() {
        return mBookable;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public boolean isHasError() {
        return mHasError;
    }

    /**
     * Order matters: this method overwrites mRenewable from data.isRenewable(), so it must run
     * before updateTariffDependencies, or the renewable flag gained from dependencies is lost.
     * lastElement is stored even when data is null.
     */
    public void updateFromApiModel(Context context, TariffItemData data, boolean lastElement) {

        mLastElement = lastElement;

        if (data != null) {

            // These are copied without null checks, unlike the texts composed below.
            mId = data.getId();
            mType = data.getType();
            mState = data.getState();
            mStateDate = data.getStateDate();
            mBookable = data.isBookable();
            mTariffItemData = data;

            // A null fee leaves mPrice at its previous value, which is initially an empty string.
            if (data.getBasicFee() != null) {
                mPrice = Utils.formatCentTOEuro(data.getBasicFee(), true);
            }

            // Hardware rows use a fixed looked-up headline, put the item's own headline into the
            // subline, and show its short copy after the looked-up hardware label in the detail.
            if (data.getType() != null && data.getType().equals("hardware")) {
                String originalHeadline = context.getString(R.string.dashboard_tariff_hardware_headline);
                mHeadline = WordingManager.getInstance().lookup(originalHeadline);

                mSubline = (!TextUtils.isEmpty(data.getHeadline())) ? data.getHeadline() : "";

                String originalHardwareEmei = context.getString(R.string.dashboard_tariff_hardware_emei);
                String hardwareEmeiWording = WordingManager.getInstance().lookup(originalHardwareEmei);
                if (!TextUtils.isEmpty(data.getShortCopy())) {
                    mDetail = hardwareEmeiWording + " " + data.getShortCopy();
                }

            } else {
                mHeadline = (!TextUtils.isEmpty(data.getHeadline())) ? data.getHeadline() : "";

                // A subline equal to the headline is dropped. Otherwise a tariff shows it as a
                // second headline, while any other type appends it: headline 'Data' and subline '5
                // GB' on a 'tariff_option' become 'Data 5 GB'.
                if (data.getSubline() != null && !data.getSubline().equals(mHeadline)) {

                    if ("tariff".equals(data.getType())) {
                        mHeadline2 = data.getSubline();
                    } else {
                        mHeadline += " " + data.getSubline();
                    }
                }

                mSubline = Utils.getConsumptions(context, data, R.string.dashboard_tariff_consumption_volume, R.string.dashboard_tariff_consumption_unit, mDecimalFormat);

                if (!TextUtils.isEmpty(data.getState())) {
                    String wordingKey = "";

                    // The key is a base string resource plus the state, with one base for tariffs
                    // and another for every other type.
                    if (data.getType() != null) {
                        wordingKey = data.getType().equals("tariff") ?
                                context.getString(R.string.dashboard_tariff_state_base) + data.getState() :
                                context.getString(R.string.dashboard_tariffoption_state_base) + data.getState();
                    }

                    // Keys with no wording resolve to an empty detail, and {DATE} is only replaced
                    // when both the text and a state date are present.
                    mDetail = WordingManager.getInstance().lookup(wordingKey, "");

                    if (!TextUtils.isEmpty(mDetail) && !TextUtils.isEmpty(data.getStateDate())) {
                        mDetail = mDetail.replace("{DATE}", Utils.formatDateString(data.getStateDate()));
                    }

                    // A cancellation date overrides the state text entirely with the terminated
                    // pattern and its formatted date.
                    if (!TextUtils.isEmpty(data.getCancellationDate())) {
                        String stateStringPattern = context.getString(R.string.dashboard_tariff_detail_state_terminated);
                        mDetail = WordingManager.getInstance().lookup(stateStringPattern);
                        mDetail = mDetail.replace("{DATE}", Utils.formatDateString(data.getCancellationDate()));
                    }

                } else {
                    mDetail = "";
                }
            }

            mCancelable = data.isCancelable();
            mCanceled = data.isCanceled();
            mRenewable = data.isRenewable();
            // Only tariffs and tariff options with a non-empty id are clickable; hardware,
            // promotions and every other type never are.
            mClickable = !TextUtils.isEmpty(data.getId()) && ("tariff".equals(data.getType()) || "tariff_option".equals(data.getType()));

            DurationData durationData = data.getDuration();

            // At this stage: if the tariff is PUC,
            // then the duration may be null (on this type of tariffs, no duration in info)

            if (durationData == null &&
                    data.getType() != null &&
                    data.getType().equals("tariff") &&
                    !UserDataManager.getInstance().getUserType(context).equals("PUC")) {

                durationData = new DurationData(28, "day"); // default value for tariff
            }

            // The '/ ' separator and the dashboard price resources are passed to
            // Utils.createDurationText. The duration it receives is null for PUC users' tariffs
            // and for other types that have none.
            mPriceUnit = Utils.createDurationText(context, data.isAutomaticExtension(), durationData, R.string.dashboard_tariff_price_single, R.string.dashboard_tariff_price_monthly, "/ ", true, null);
        }
    }

    /**
     * For non-PUC users the first call ends loading whatever the list is. For PUC users loading
     * ends only once a non-null list arrives, and once false it never returns to true. userType
     * must not be null, since equals is called on it. Example: PUC with a null list stays loading;
     * PUC with an empty list is loaded but not changeable.
     */
    public void updateTariffDependencies(@Nullable List<TariffItemData> tariffDependencies, String userType, boolean hasError) {

        if (mIsLoading) {
            if (!userType.equals("PUC")) {
                mIsLoading = false;
            } else {
                mIsLoading = (tariffDependencies == null);
            }
        }

        mHasError = hasError;

        mChangeable = (tariffDependencies != null && tariffDependencies.size() > 0);

        // Dependencies can only switch renewable on: the first item renewable with or without
        // hardware sets it and ends the loop, and a row that is already renewable skips the scan.
        if (!mRenewable && tariffDependencies != null) {
            for (TariffItemData item : tariffDependencies) {
                if (item.isRenewableWithHardware() || item.isRenewableWithoutHardware()) {
                    mRenewable = true;
                    break;
                }
            }
        }
    }

    public String getCopy() {
        return mCopy;
    }

    // Parcelling part
    public int describeContents() {
        return 0;
    }

    /**
     * The tariff item data has no parcel form of its own (RequestData's creator gives back a plain
     * RequestData), so it is not written.
     */
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the private parcel constructor exactly; each boolean
        // travels as a single byte, 1 for true and 0 for false.
        super.writeToParcel(out, flags);
        out.writeString(mId);
        out.writeString(mState);
        out.writeString(mStateDate);
        out.writeString(mPrice);
        out.writeString(mPriceUnit);
        out.writeString(mHeadline);
        out.writeString(mHeadline2);
        out.writeString(mSubline);
        out.writeString(mDetail);
        out.writeString(mType);
        out.writeString(mParentId);
        out.writeByte(mClickable ? (byte) 1 : (byte) 0);
        out.writeByte(mCancelable ? (byte) 1 : (byte) 0);
        out.writeByte(mRenewable ? (byte) 1 : (byte) 0);
        out.writeByte(mChangeable ? (byte) 1 : (byte) 0);
        out.writeByte(mLastElement ? (byte) 1 : (byte) 0);
        out.writeByte(mCanceled ? (byte) 1 : (byte) 0);
        out.writeByte(mBookable ? (byte) 1 : (byte) 0);
        out.writeByte(mIsLoading ? (byte) 1 : (byte) 0);
        out.writeByte(mHasError ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the group id through the superclass first, then the fields in the order writeToParcel
     * wrote them; mTariffItemData stays null.
     */
    private TariffInfoVM(Parcel in) {
        super(in);
        mId = in.readString();
        mState = in.readString();
        mStateDate = in.readString();
        mPrice = in.readString();
        mPriceUnit = in.readString();
        mHeadline = in.readString();
        mHeadline2 = in.readString();
        mSubline = in.readString();
        mDetail = in.readString();
        mType = in.readString();
        mParentId = in.readString();
        mClickable = in.readByte() != 0;
        mCancelable = in.readByte() != 0;
        mRenewable = in.readByte() != 0;
        mChangeable = in.readByte() != 0;
        mLastElement = in.readByte() != 0;
        mCanceled = in.readByte() != 0;
        mBookable = in.readByte() != 0;
        mIsLoading = in.readByte() != 0;
        mHasError = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TariffInfoVM> CREATOR
            = new Parcelable.Creator<TariffInfoVM>() {
        public TariffInfoVM createFromParcel(Parcel in) {
            return new TariffInfoVM(in);
        }

        public TariffInfoVM[] newArray(int size) {
            return new TariffInfoVM[size];
        }
    };
}
