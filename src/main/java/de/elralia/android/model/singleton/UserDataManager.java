/*
 * Holds the signed-in user's account data for the whole app in one lazily created instance, mostly
 * as plain in-memory getters and setters. readLoginData copies a LoginData response into fields,
 * and a few of them (user type, MSISDN, name, phone number, brand, avatar id and URL) are also
 * written to SharedPreferences through SharedPrefManager. Their getters read the in-memory value
 * first and reload from preferences only while it is empty, so these values survive a process
 * restart or a clearAllUserData call. setCustomerData also derives the dunning level, contract
 * status and scope list. Nothing here synchronizes field access apart from getInstance.
 */
package de.elralia.android.model.singleton;

import android.content.Context;
import android.text.TextUtils;

import de.elralia.android.model.apimodel.ConsumptionData;
import de.elralia.android.model.apimodel.ContractSimData;
import de.elralia.android.model.apimodel.ContractSimDataBelatedMnp;
import de.elralia.android.model.apimodel.CustomerData;
import de.elralia.android.model.apimodel.CustomerLevel;
import de.elralia.android.model.apimodel.FlatratesData;
import de.elralia.android.model.apimodel.LoginData;
import de.elralia.android.model.apimodel.PWResetOptionData;
import de.elralia.android.model.apimodel.PaymentData;
import de.elralia.android.model.apimodel.ReplacementSim;
import de.elralia.android.model.apimodel.SimcardData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.apimodel.TopupStatusData;
import de.elralia.android.model.utils.SharedPrefManager;

import java.util.Arrays;
import java.util.List;

/**
 * Singleton - manager which manages user data (login data)
 */
public final class UserDataManager {
    public static final String USER_TYPE_PUA = "PUA";
    public static final String USER_TYPE_PUC = "PUC";
    public static final String USER_TYPE_MMO = "MMO";

    public static final String CONTRACT_STATUS_CAN = "CAN";
    public static final String CONTRACT_STATUS_TER = "TER";
    public static final String CONTRACT_STATUS_DIS = "DIS";

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static UserDataManager sInstance;

    private CustomerData mCustomerData;
    private PaymentData mPaymentData;
    private ConsumptionData mConsumptionData;
    private PWResetOptionData mPWResetOptions;
    private TopupStatusData mTopupStatus;
    private FlatratesData mFlatratesData;

    private String mUserType;
    private String mMsisdn;
    private String mUsername;
    private String mPhoneNumber;
    private String mBrand;
    private String mTopUpCode;
    private String mBillingMode;

    private boolean mMarketingVisible;
    private boolean mUserDataIncomplete;

    private String mResetPWCode;
    private String mResetPWBirthday;
    private String mResetPWBirthdayString;
    private List<TariffItemData> mSubscriptionItems;

    private ReplacementSim mReplacementSim;
    private ContractSimData mContractSimData;

    private boolean mBMNPPossible;
    private ContractSimDataBelatedMnp mBMNPData;

    /**
     * These defaults are restored by clearAllUserData, so callers can read them before any
     * customer data arrives without getting null.
     */
    private int mDunningLevel = 0;
    private String mContractStatus = "";

    /**
     * Tokens from the customer's space-separated scope string; stays null until setCustomerData
     * sees a non-null scope.
     */
    private List<String> mScope;

    private UserDataManager() {
    }

    /**
     * Synchronized so that two threads calling this at once cannot each create a separate
     * instance.
     */
    public synchronized static UserDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserDataManager();
        }
        return sInstance;
    }

    /**
     * Resets in-memory values only; preferences are left as they are, so afterwards getUserType,
     * getUsername, getPhoneNumber and getBrand return the persisted values again on their next
     * call.
     */
    void clearAllUserData() {
        mCustomerData = null;
        mPaymentData = null;
        mUserType = null;
        mConsumptionData = null;
        mTopupStatus = null;
        mFlatratesData = null;
        mUsername = null;
        mPhoneNumber = null;
        mBrand = null;
        mMarketingVisible = false;
        mReplacementSim = null;
        mContractSimData = null;
        mBMNPData = null;
        mBMNPPossible = false;
        mDunningLevel = 0;
        mContractStatus = "";
        mScope = null;
    }

    /**
     * Each setter here also writes to preferences, so the context must be usable for
     * SharedPreferences. A null contract status becomes "", keeping getContractStatus non-null; a
     * later setCustomerData call overwrites it.
     */
    void readLoginData(Context context, LoginData data) {
        setUserType(context, data.getUserType());
        setMsisdn(context, data.getMsisdn());
        setUsername(context, data.getName());
        setPhoneNumber(context, data.getPhoneNumber());
        setBrand(context, data.getBrand());
        setUserDataIncomplete(data.isIncomplete());
        setAvatarId(context, data.getAvatarId());
        setAvatarUrl(context, data.getAvatarUrl());
        mContractStatus = data.getContractStatus() != null ? data.getContractStatus() : "";
    }

    public CustomerData getCustomerData() {
        return mCustomerData;
    }

    /**
     * A null argument only clears mCustomerData; dunning level, contract status and scope keep
     * their previous values.
     */
    public void setCustomerData(CustomerData customerData) {
        mCustomerData = customerData;
        if (mCustomerData != null) {
            mDunningLevel = customerData.getDunningLevel();
            mContractStatus = customerData.getContractStatus() != null ? customerData.getContractStatus() : "";
            // A null scope leaves the previous list in place. Splitting is on single spaces: "a b"
            // gives ["a", "b"], while "a  b" gives ["a", "", "b"]. Arrays.asList returns a
            // fixed-size list, so callers cannot add or remove entries.
            if (customerData.getScope() != null) {
                mScope = Arrays.asList(customerData.getScope().split(" "));
            }
        }
    }

    /**
     * Returns CustomerLevel.NONE when there is no customer data or it has no level, so callers
     * never receive null.
     */
    public CustomerLevel getCustomerLevel() {
        return (mCustomerData != null && mCustomerData.getCustomerLevel() != null)
                ? mCustomerData.getCustomerLevel()
                : CustomerLevel.NONE;
    }

    public PaymentData getPaymentData() {
        return mPaymentData;
    }

    public void setPaymentData(PaymentData paymentData) {
        mPaymentData = paymentData;
    }

    public ConsumptionData getConsumptionData() {
        return mConsumptionData;
    }

    public void setConsumptionData(ConsumptionData consumptionData) {
        mConsumptionData = consumptionData;
    }

    public PWResetOptionData getPWResetOptions() {
        return mPWResetOptions;
    }

    public void setPWResetOptions(PWResetOptionData pwResetOptions) {
        mPWResetOptions = pwResetOptions;
    }

    public TopupStatusData getTopupStatus() {
        return mTopupStatus;
    }

    public void setTopupStatus(TopupStatusData topupStatus) {
        mTopupStatus = topupStatus;
    }

    public FlatratesData getFlatratesData() {
        return mFlatratesData;
    }

    public void setFlatratesData(FlatratesData flatratesData) {
        mFlatratesData = flatratesData;
    }

    /**
     * If both the field and the stored preference are empty, the field stays "" and every later
     * call reads preferences again.
     */
    public String getUserType(Context context) {
        if (!TextUtils.isEmpty(mUserType)) {
            return mUserType;
        } else {
            mUserType = SharedPrefManager.getStringFromPreferencesById(context, "USER_TYPE", "");
            return mUserType;
        }
    }

    private void setUserType(Context context, String userType) {
        mUserType = userType;
        SharedPrefManager.saveStringToPreferences(context, "USER_TYPE", mUserType);
    }

    /**
     * Unlike the other persisted values, the MSISDN is not reset by clearAllUserData, so this
     * usually returns the cached value.
     */
    public String getMsisdn(Context context) {
        if (TextUtils.isEmpty(mMsisdn)) {
            mMsisdn = SharedPrefManager.getStringFromPreferencesById(context, "LOGIN_USER_MSISDN", "");
        }
        return mMsisdn;
    }

    public void setMsisdn(Context context, String msisdn) {
        mMsisdn = msisdn;
        SharedPrefManager.saveStringToPreferences(context, "LOGIN_USER_MSISDN", mMsisdn);
    }

    public String getUsername(Context context) {
        if (TextUtils.isEmpty(mUsername)) {
            mUsername = SharedPrefManager.getStringFromPreferencesById(context, "LOGIN_USER_FULLNAME", "");
        }
        return mUsername;
    }

    private void setUsername(Context context, String username) {
        mUsername = username;
        SharedPrefManager.saveStringToPreferences(context, "LOGIN_USER_FULLNAME", mUsername);
    }

    public String getPhoneNumber(Context context) {
        if (TextUtils.isEmpty(mPhoneNumber)) {
            mPhoneNumber = SharedPrefManager.getStringFromPreferencesById(context, "LOGIN_PHONE_NUMBER", "");
        }
        return mPhoneNumber;
    }

    private void setPhoneNumber(Context context, String phoneNumber) {
        mPhoneNumber = phoneNumber;
        SharedPrefManager.saveStringToPreferences(context, "LOGIN_PHONE_NUMBER", mPhoneNumber);
    }

    /**
     * Falls back to "elralia" when no brand has been persisted.
     */
    public String getBrand(Context context) {
        if (TextUtils.isEmpty(mBrand)) {
            mBrand = SharedPrefManager.getStringFromPreferencesById(context, "LOGIN_BRAND", "elralia");
        }
        return mBrand;
    }

    private void setBrand(Context context, String brand) {
        mBrand = brand;
        SharedPrefManager.saveStringToPreferences(context, "LOGIN_BRAND", mBrand);
    }


    /**
     * Always read from preferences; there is no in-memory copy to clear.
     */
    public String getAvatarId(Context context) {
        return SharedPrefManager.getStringFromPreferencesById(context, "AVATAR_ID", null);
    }

    /**
     * Null or empty ids are stored as "", so once this has run, getAvatarId receives "" from
     * preferences instead of its null default.
     */
    public void setAvatarId(Context context, String avatarId) {
        SharedPrefManager.saveStringToPreferences(context, "AVATAR_ID", TextUtils.isEmpty(avatarId) ? "" : avatarId);
    }

    public String getAvatarUrl(Context context) {
        return SharedPrefManager.getStringFromPreferencesById(context, "AVATAR_URL", null);
    }

    /**
     * Appends the ".208x208.png" size suffix unless the URL is empty or already ends with it:
     * "img/42" is stored as "img/42.208x208.png", and storing that value again leaves it
     * unchanged. Null and "" are stored as given.
     */
    public void setAvatarUrl(Context context, String avatarUrl) {
        SharedPrefManager.saveStringToPreferences(context, "AVATAR_URL", !TextUtils.isEmpty(avatarUrl) && !avatarUrl.endsWith(".208x208.png") ? avatarUrl + ".208x208.png" : avatarUrl);
    }

    public boolean isMarketingVisible() {
        return mMarketingVisible;
    }

    public void setMarketingVisible(boolean marketingVisible) {
        mMarketingVisible = marketingVisible;
    }

    public String getResetPWCode() {
        return mResetPWCode;
    }

    public void setResetPWCode(String resetPWCode) {
        mResetPWCode = resetPWCode;
    }

    public String getResetPWBirthday() {
        return mResetPWBirthday;
    }

    public void setResetPWBirthday(String resetPWBirthday) {
        mResetPWBirthday = resetPWBirthday;
    }

    public String getResetPWBirthdayString() {
        return mResetPWBirthdayString;
    }

    public void setResetPWBirthdayString(String resetPWBirthdayString) {
        mResetPWBirthdayString = resetPWBirthdayString;
    }

    public boolean isUserDataIncomplete() {
        return mUserDataIncomplete;
    }

    private void setUserDataIncomplete(boolean userDataIncomplete) {
        mUserDataIncomplete = userDataIncomplete;
    }

    public String getTopUpCode() {
        return mTopUpCode;
    }

    public void setTopUpCode(String topUpCode) {
        mTopUpCode = topUpCode;
    }

    public String getBillingMode() {
        return mBillingMode;
    }

    public void setBillingMode(String billingMode) {
        mBillingMode = billingMode;
    }

    public ReplacementSim getReplacementSim() {
        return mReplacementSim;
    }

    public List<TariffItemData> getSubscriptionItems() {
        return mSubscriptionItems;
    }

    public void setSubscriptionItems(List<TariffItemData> subscriptionItems) {
        mSubscriptionItems = subscriptionItems;
    }

    public void setReplacementSim(ReplacementSim replacementSim) {
        mReplacementSim = replacementSim;
    }

    public ContractSimData getContractSimData() {
        return mContractSimData;
    }

    /**
     * Returns null when no contract SIM data has been set, so callers must check for null before
     * using the SIM card.
     */
    public SimcardData getSimData() {
        if (mContractSimData != null) {
            return mContractSimData.getSimcard();
        }
        return null;
    }

    public void setContractSimData(ContractSimData contractSimData) {
        mContractSimData = contractSimData;
    }

    public boolean isBMNPPossible() {
        return mBMNPPossible;
    }

    public void setBMNPPossible(final boolean BMNPPossible) {
        mBMNPPossible = BMNPPossible;
    }

    public ContractSimDataBelatedMnp getBMNPData() {
        return mBMNPData;
    }

    public void setBMNPData(final ContractSimDataBelatedMnp BMNPData) {
        mBMNPData = BMNPData;
    }

    public int getDunningLevel() {
        return mDunningLevel;
    }

    public String getContractStatus() {
        return mContractStatus;
    }

    public List<String> getScope() {
        return mScope;
    }
}
