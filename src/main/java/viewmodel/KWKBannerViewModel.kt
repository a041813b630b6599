package viewmodel

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.service.ElraliaApiService
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.ui.fragment.dashboard.status.kwk.KWKFragment
import de.elralia.android.model.apimodel.KWKReferralData
import retrofit2.adapter.rxjava.Result

/**
 * State of the friend-referral banner on the Status tab. The banner shows once it is made visible
 * and the referral status says the customer may refer friends; a tap opens the friend-referral
 * screen.
 */
class KWKBannerViewModel {
    private val visibleState: MutableState<Boolean> = mutableStateOf(false)
    private val eligibleState: MutableState<Boolean> = mutableStateOf(false)

    /** Read from both states, so the banner follows whichever of them changes last. */
    val showBanner: MutableState<Boolean> = object : MutableState<Boolean> {
        override var value: Boolean
            get() = visibleState.value && eligibleState.value
            set(value) { visibleState.value = value; eligibleState.value = value }
        override fun component1() = value
        override fun component2(): (Boolean) -> Unit = { value = it }
    }

    fun getVisibleState(): MutableState<Boolean> = visibleState

    fun loadBanner(context: Context) {
        val apiManager = ApiManager.getInstance()
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val subscriber = ReferralStatusSubscriber(context, apiManager.buildKey(this, "SUB_KWK_BANNER_STATUS_GET"), this)
        apiManager.enqueue(ElraliaApiService.getInstance().getKwkReferralStatus(msisdn), subscriber, false)
    }

    fun onBannerClick(context: Context) {
        NavigationManager.openFragment(context, KWKFragment::class.java, null, -1)
    }

    private class ReferralStatusSubscriber(context: Context, key: String, private val model: KWKBannerViewModel) :
        ApiSubscriber(context, key, null) {
        override fun onNext(next: Any?) {
            super.onNext(next)
            val status = (next as Result<*>?)?.response()?.body() as KWKReferralData?
            model.eligibleState.value = status?.friendReferralEligibility?.isEligibleForReferral == true
        }
    }
}
