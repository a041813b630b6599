/*
 * Keeps the signed-in user's session data in one shared in-memory instance obtained through
 * getInstance(). Login fields are written both to memory and to SecurePrefs under fixed keys.
 * Their getters reload a field from SecurePrefs whenever the cached value is null or empty.
 * Setting customer also updates dunningLevel, contractStatus, scope and loadState, and posts the
 * new values to the LiveData observers. reset() clears only the in-memory state, so the stored
 * login fields come back through the lazy getters afterwards.
 */
package de.elralia.android.model.singleton

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import de.elralia.android.model.apimodel.ConsumptionData
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.ContractSimDataBelatedMnp
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.CustomerLevel
import de.elralia.android.model.apimodel.FlatratesData
import de.elralia.android.model.apimodel.LoginData
import de.elralia.android.model.apimodel.PWResetOptionData
import de.elralia.android.model.apimodel.PaymentData
import de.elralia.android.model.apimodel.PortingStateData
import de.elralia.android.model.apimodel.ReplacementSim
import de.elralia.android.model.apimodel.SimcardData
import de.elralia.android.model.apimodel.TopupStatusData
import de.elralia.android.model.apimodel.owntariffoverview.OwnTariffOverviewData
import de.elralia.android.model.utils.SecurePrefs
import java.util.Arrays

class UserDataManager private constructor() {
    var token: String? = null
    var fullName: String? = null
    var brand: String? = null

    /**
     * An empty string counts as missing here, just as null does, so the value is read again from
     * SecurePrefs. If nothing is stored, "elralia" is used.
     */
    fun getBrand(context: Context?): String {
        if (TextUtils.isEmpty(brand)) {
            brand = SecurePrefs.getString(context, "LOGIN_BRAND", "elralia")
        }
        return brand ?: ""
    }

    /**
     * setScope() and reset() replace this list as a whole, and scopeLiveData is always given that
     * same list.
     */
    var scope: List<String> = mutableListOf()

    var scopeLiveData: MutableLiveData<List<String>> = MutableLiveData()

    var enabled = true

    fun saveFullName(context: Context?, name: String?) {
        fullName = name
        SecurePrefs.putString(context, "LOGIN_USER_FULLNAME", fullName)
    }

    fun saveAvatarId(context: Context, avatarId:String?) {
        SecurePrefs.putString(context, "AVATAR_ID", avatarId?:"")
    }

    /**
     * Appends the size suffix only when it is not already there. For example, "img/a" is stored as
     * "img/a.208x208.png", and a URL that already ends with the suffix is stored as it is. A null
     * or empty URL is stored unchanged.
     */
    fun saveAvatarUrl(context: Context, avatarUrl:String?) {
        var mAvatarUrl = avatarUrl
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl != null
            && !avatarUrl.endsWith(".208x208.png")
        ) {
            mAvatarUrl = "$avatarUrl.208x208.png"
        }
        SecurePrefs.putString(context, "AVATAR_URL", mAvatarUrl)
    }

    fun getAvatarId(context: Context?): String? {
        return SecurePrefs.getString(context, "AVATAR_ID", null)
    }

    fun getAvatarUrl(context: Context?): String? {
        return SecurePrefs.getString(context, "AVATAR_URL", null)
    }

    fun savePhoneNumber(context: Context?, phoneNumber: String?) {
        this.phoneNumber = phoneNumber
        SecurePrefs.putString(context, "LOGIN_PHONE_NUMBER", phoneNumber)
    }

    /**
     * Because the stored default is "", an empty stored value makes every call read SecurePrefs
     * again.
     */
    fun getPhoneNumber(context: Context?): String? {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = SecurePrefs.getString(context, "LOGIN_PHONE_NUMBER", "")
        }
        return phoneNumber
    }

    /**
     * This is 0 until a non-null customer is set, and then 1. isComplete() needs it to be
     * non-zero, and reset() sets it back to 0.
     */
    var loadState: Int = 0

    fun saveBrand(context: Context?, brand: String?) {
        this.brand = brand
        SecurePrefs.putString(context, "LOGIN_BRAND", brand)
    }

    /**
     * Unlike the other save methods, this one needs a non-null context. The in-memory field is
     * assigned before the context is dereferenced.
     */
    fun saveMsisdn(context: Context?, msisdn: String?) {
        this.msisdn = msisdn
        SecurePrefs.putString(context!!, "LOGIN_USER_MSISDN", msisdn)
    }

    fun getMsisdn(context: Context?): String {
        if (msisdn.isNullOrEmpty()) {
            msisdn = SecurePrefs.getString(context, "LOGIN_USER_MSISDN", "")
        }
        return msisdn ?: ""
    }

    var customerLiveData: MutableLiveData<CustomerData?> = MutableLiveData()

    // Backing field of customer, cleared directly by reset()
    private var customerData: CustomerData? = null

    /**
     * The setter always posts the value to customerLiveData, which delivers it later on the main
     * thread. Only a non-null customer copies dunningLevel, contractStatus and scope and sets
     * loadState. Assigning null keeps those derived fields as they were.
     */
    var customer: CustomerData?
        get() = customerData
        set(cutomer) {
            customerData = cutomer
            customerLiveData.postValue(cutomer)
            if (cutomer != null) {
                // This reads through the getter, which already returns the new customer because
                // customerData was assigned above.
                dunningLevel = customer?.dunningLevel ?: 0
                contractStatus = customer?.contractStatus
                setScope(cutomer.scope)
                loadState = 1
            }
        }

    val customerLevel: CustomerLevel
        get() = customer?.customerLevel ?: CustomerLevel.NONE

    val simcard: SimcardData?
        get() = contractSim?.simcard

    /**
     * The string is split on single spaces. "read write" gives ["read", "write"], "a  b" gives
     * ["a", "", "b"], and "" gives [""].
     */
    fun setScope(scope: String) {
        this.scope = Arrays.asList(*scope.split(" ").toTypedArray())
        this.scopeLiveData.postValue(this.scope)
    }

    fun getUserType(context: Context?): String {
        if (TextUtils.isEmpty(userType)) {
            userType = SecurePrefs.getString(
                context,
                "USER_TYPE",
                ""
            )
        }
        return userType ?: ""
    }

    fun getFullName(context: Context?): String? {
        if (TextUtils.isEmpty(fullName)) {
            fullName = SecurePrefs.getString(context, "LOGIN_USER_FULLNAME", "")
        }
        return fullName
    }

    var pwResetOption: PWResetOptionData? = null
    var payment: PaymentData? = null
    // contractSim and replacementSim are Compose states: the Profile tab's SIM card reads them and is composed again when they change.
    var contractSim: ContractSimData? by mutableStateOf(null)
    var topupStatus: TopupStatusData? = null
    var flatrates: FlatratesData? = null
    var replacementSim: ReplacementSim? by mutableStateOf(null)
    var consumption: ConsumptionData? = null
    var portingStateData: PortingStateData? = null
    var userType: String? = null
    var msisdn: String? = null
    var incomplete = false

    var contractId: String? = null
    var contractNumber: String? = null
    var customerNumber: String? = null
    var phoneNumber: String? = null
    var tariffName: String? = null
    var active = false

    var pending = false

    var dunningLevel = 0

    var contractStatus: String? = ""

    var belatedMnp: ContractSimDataBelatedMnp? = null

    var items: List<Any?>? = null
    var portingState: PortingStateData? = null

    /**
     * userType, msisdn, full name, phone number, brand and avatar data are persisted. incomplete
     * and contractStatus live only in memory. A null scope leaves the current scope in place.
     */
    fun saveLoginData(context: Context, loginData: LoginData) {
        saveUserType(context, loginData.userType)
        saveMsisdn(context, loginData.msisdn)
        saveFullName(context, loginData.name)
        savePhoneNumber(context, loginData.phoneNumber)
        saveBrand(context, loginData.brand)
        incomplete = loginData.isIncomplete
        saveAvatarId(context, loginData.avatarId)
        saveAvatarUrl(context, loginData.avatarUrl)
        loginData.scope?.let {
            setScope(it)
        }
        contractStatus = loginData.contractStatus ?: ""
    }

    fun isComplete(): Boolean {
        // This needs a customer to have been set through the setter, since that is what makes
        // loadState non-zero. Login data alone is not enough.
        return customer != null && fullName != null && phoneNumber != null && loadState != 0
    }

    /**
     * With no customer, the template produces "null null".
     */
    fun getDisplayName(): String {
        return "${customer?.firstName} ${customer?.lastName}"
    }

    /**
     * SecurePrefs is left untouched. After a reset, getBrand, getFullName, getPhoneNumber and
     * getUserType return the stored values again.
     */
    fun reset() {
        // The backing field is cleared directly so the customer setter's side effects do not run.
        // Observers are told about the change through the postValue(null) below.
        customerData = null
        payment = null
        userType = null
        consumption = null
        topupStatus = null
        flatrates = null
        fullName = null
        phoneNumber = null
        brand = null
        active = false
        replacementSim = null
        contractSim = null
        belatedMnp = null
        pending = false
        dunningLevel = 0
        contractStatus = ""
        portingState = null

        scope = mutableListOf()
        scopeLiveData.postValue(scope)
        enabled = true

        customerLiveData.postValue(null)

        loadState = 0
    }

    fun saveUserType(context: Context?, userType: String?) {
        this.userType = userType
        SecurePrefs.putString(context, "USER_TYPE", userType)
    }

    var tariffOverview: OwnTariffOverviewData? = null

    companion object {
        private var instance: UserDataManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): UserDataManager {
            // @Synchronized on the companion means concurrent first calls create only one
            // instance.
            if (instance == null) instance = UserDataManager()
            return instance as UserDataManager
        }
    }
}
