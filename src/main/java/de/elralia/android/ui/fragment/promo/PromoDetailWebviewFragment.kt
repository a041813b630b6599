/*
 * Hosts a promotion detail web page and reacts to call-to-action events sent from the page's
 * JavaScript bridge. onCreateView reads the promo, tariff and deeplink arguments and stores the
 * shared ApiManager. onCtaPromo passes the button type to handlePromoDetails, which opens a URL, a
 * tariff, a deeplink or a booking request. The booking result reaches BookPromoSubscriber, which
 * on success clears the cached promotion and navigates back. On failure it hands off to
 * onHttpError, which refreshes the session and retries on 401, and otherwise shows a delayed error
 * and navigates back.
 */
package de.elralia.android.ui.fragment.promo

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf


import app.service.ElraliaApiService

import de.elralia.android.R
import de.elralia.android.model.apimodel.MessageData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.DeeplinkHandler
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.webview.jsbridge.CTAData
import de.elralia.android.model.webview.jsbridge.CTAPromoData
import de.elralia.android.ui.fragment.GenericWebviewFragment

import timber.log.Timber

import app.image.JsonHelper as ResultUtils

import retrofit2.adapter.rxjava.Result

/**
 * Acts as the error handler for its own booking subscriber, so HTTP failures from the request come
 * back into onHttpError.
 */
class PromoDetailWebviewFragment : GenericWebviewFragment(), ApiSubscriber.ErrorHandler {
    /**
     * Starts as an empty string but is replaced by the PROMO_ID argument, which is null when that
     * key is missing.
     */
    private var promoId: String? = ""
    private var tariffId: String? = null
    private var tariffOptionId: String? = null
    private var deeplinkContext: String? = null
    /**
     * Forwarded only into the context deeplink's parameter bundle.
     */
    private var tariffWithHardware: Boolean = false

    /**
     * Stays null until onCreateView runs; while null, bookPromo enqueues nothing and the
     * subscriber key becomes an empty string.
     */
    private var presenter: ApiManager? = null

    /**
     * Lifts the API restriction before dispatching. Only events of type "ctaMyPromoDetails" are
     * acted on; every other type is logged and dropped.
     */
    override fun onCtaPromo(data: CTAPromoData) {
        Timber.i("onCTACall [%s]", data)
        Timber.i("Class name : PromoDetailWebviewFragment | Method : onCTACall | PrimaryButtonType : ${data.data?.primayButtonType} | PrimaryButtonUrl : ${data.data?.primayButtonUrl} | Screen Name : PromoDetailWebviewFragment")
        ApiManager.getInstance().setRestricted(false)

        if (data.type != null) {
            if (data.type == "ctaMyPromoDetails") {
                handlePromoDetails(data.data)
            }
        }
    }

    private fun bookPromo(promoId: String?) {
        Timber.i("bookPromo")
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val bookPromotions = ElraliaApiService.getInstance().bookPromotions(msisdn, promoId)
        val subscriber = bookPromoSubscriber
        presenter?.enqueue(bookPromotions, subscriber, false)
    }

    /**
     * The getter builds a new subscriber on every access, so each booking call gets a fresh
     * instance with a key derived from this fragment.
     */
    private val bookPromoSubscriber: ApiSubscriber
        get() {
            val key = presenter?.buildKey(this, "SUB_PROMO_BOOK") ?: ""
            return BookPromoSubscriber(requireContext(), key)
        }

    private fun openDeeplinkContext() {
        // Does nothing when no CONTEXT_DEEPLINK argument was given. The deeplink is parsed with an
        // empty id and a bundle carrying the hardware flag.
        deeplinkContext?.let {
            val parameters = bundleOf("PROMO_TARIFF_WITH_HARDWARE" to tariffWithHardware)

            val target = DeeplinkHandler.parseDeeplink(it, "", parameters)

            (context as AppCompatActivity?)?.let { activity ->
                DeeplinkHandler.handleDeeplink(activity, target)
            }
        }
    }

    private fun openTariff() {
        var link = ""
        var id = ""

        // A tariff id takes precedence over a tariff option id when both are present.
        if (!TextUtils.isEmpty(tariffId)) {
            id = tariffId.orEmpty()
            link = "showTariff"
        } else if (!TextUtils.isEmpty(tariffOptionId)) {
            id = tariffOptionId.orEmpty()
            link = "showTariffOption"
        }

        val target = DeeplinkHandler.parseDeeplink(link, id, null)

        (context as AppCompatActivity?)?.let { activity ->
            DeeplinkHandler.handleDeeplink(activity, target)
        }
    }

    private fun handlePromoDetails(data: CTAData?) {
        Timber.i("Class name : PromoDetailWebviewFragment | Method : handlePromoDetails | PrimaryButtonType : ${data?.primayButtonType} | PrimaryButtonUrl : ${data?.primayButtonUrl}")
        if (null != data && null != data.primayButtonType) {
            // Button types outside these five are ignored silently. "dialog" only logs a warning.
            when (data.primayButtonType) {
                "info" -> openInfoUrl(data.primayButtonUrl)
                "product" -> openTariff()
                "redeem" -> bookPromo(promoId)
                "dialog" -> Timber.w("type info deprecated")
                "context" -> openDeeplinkContext()
            }
        }
    }

    /**
     * Opens nothing unless both the hosting activity and the URL are non-null.
     */
    private fun openInfoUrl(url: String?) {
        activity?.let { activity ->
            url?.let {
                val uri = UiHelpers.getLinkUri(context, it, true)
                UiHelpers.openUri(activity, uri)
            }
        }
    }

    /**
     * Declared inner so it can read promoId and call back into the fragment's navigation and error
     * methods.
     */
    private inner class BookPromoSubscriber constructor(context: Context, key: String) : ApiSubscriber(context, key, this@PromoDetailWebviewFragment) {
        override fun onStart() {
            super.onStart()
            Timber.i("getBookPromoSubscriber onStart")
        }

        override fun onNext(o: Any?) {
            val result = o as Result<RequestData?>?
            super.onNext(result)
            Timber.i("getBookPromoSubscriber onNext")
            if (result?.response() != null) {
                val responseCode = result.response()?.code() ?: 400
                // Any code below 400 counts as success. For example, a 200 or 204 deletes the
                // cached promotion response keyed by msisdn and promoId.
                if (responseCode < 400) {
                    val msisdn = UserDataManager.getInstance().getMsisdn(context)
                    val cacheKey = ElraliaApiService.getInstance().buildPromotionKey(msisdn, promoId)
                    ResponseCacheHelper.deleteCacheFile(context, cacheKey)

                    val promoResult = result.response()?.body()
                    if (promoResult != null) {
                        val meta = promoResult.meta
                        if (meta != null) {
                            var containsPageMessage = false
                            val size = meta.messages.size
                            // Scans every message. A single "page" message is enough to return
                            // early, which skips the hint, the rating check and the back
                            // navigation.
                            for (i in 0 until size) {
                                val messageData: MessageData? = meta.messages[i]
                                if (messageData?.type != null && messageData.type == "page") {
                                    containsPageMessage = true
                                }
                            }

                            if (containsPageMessage) {
                                // stop here when the response carries a page message
                                return
                            }
                        }
                    }
                    // The activity is captured before navigating back, so the delayed hint still
                    // has a reference after this fragment is popped.
                    val activity = this@PromoDetailWebviewFragment.activity
                    Handler(Looper.getMainLooper()).postDelayed(
                        { showRetryHint(activity) },
                        500
                    )

                    // check app rating
                    AppRatingManager.getInstance().onActivityResumed(this@PromoDetailWebviewFragment.activity)

                    // navigate back
                    activity?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    // Codes of 400 and above go to the fragment's handler under the booking key,
                    // with tracking enabled, so a 401 there leads to a session refresh and a
                    // retry.
                    this@PromoDetailWebviewFragment.onHttpError(context, responseCode, ResultUtils.parseRequestData(result), "SUB_PROMO_BOOK", true)
                }
            }
        }
    }

    override fun onHttpError(context: Context, errorCode: Int, errorData: RequestData?, key: String?, trackError: Boolean) {
        // On 401, the session is refreshed and the booking is repeated through retryBookPromo once
        // the refresh callback runs.
        if (errorCode == 401) {
            AccountManager.getInstance().refreshSession(getContext()) {
                retryBookPromo(key, this)
            }
        } else if (activity != null && isAdded) {
            Handler(Looper.getMainLooper()).postDelayed(
                { showErrorDialog(context, errorData, trackError) },
                500
            )
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun showErrorDialog(context: Context, data: RequestData?, trackError: Boolean) {
        ResponseCacheHelper.handleError(context, data, trackError)
    }

    /**
     * Only the "SUB_PROMO_BOOK" key triggers a new booking request; any other key ends the retry
     * here.
     */
    private fun retryBookPromo(key: String?, fragment: PromoDetailWebviewFragment) {
        if (key == "SUB_PROMO_BOOK") {
            fragment.bookPromo(fragment.promoId)
        }
    }

    private fun showRetryHint(activity: Activity?) {
        if (activity != null) {
            var message: String = activity.getString(R.string.unknown_error)
            message = WordingManager.getInstance().lookup(message)

            // Uses content_container as the snackbar parent when the layout has one, and falls
            // back to navigation_host otherwise; nav_view is passed alongside it.
            var root = activity.findViewById<View?>(R.id.content_container)
            if (null == root) {
                root = activity.findViewById(R.id.navigation_host)
            }

            UiHelpers.showSnackbar(root, activity.findViewById(R.id.nav_view), message, null)
        }
    }

    /**
     * Pops the navigation stack to its root as a side effect when the fragment is attached, and
     * returns true in every case.
     */
    override fun isOverlayEnabled(): Boolean {
        if (activity != null) {
            // pop to root
            NavigationManager.popToRoot(context, 0, true)
        }

        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The presenter must be set before any CTA can trigger a booking, because bookPromo and
        // the subscriber key depend on it.
        presenter = ApiManager.getInstance()
        if (null != arguments) {
            promoId = arguments?.getString("PROMO_ID")

            tariffId = arguments?.getString("PROMO_TARIFF_ID")
            tariffOptionId = arguments?.getString("PROMO_TARIFF_OPTION_ID")

            deeplinkContext = arguments?.getString("CONTEXT_DEEPLINK")
            // The `== true` comparison yields false both when arguments are null and when the key
            // is absent.
            tariffWithHardware = arguments?.getBoolean("PROMO_TARIFF_WITH_HARDWARE") == true
        }
        // Tracks the screen as "offer:" followed by promoId, which becomes "offer:null" when
        // PROMO_ID was not supplied.
        TrackingManager.getInstance(requireContext()).trackScreen("offer:$promoId", "overlay")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(args: Bundle?): PromoDetailWebviewFragment {
            // The bundle is attached unchanged; its keys are read only later, in onCreateView.
            val fragment = PromoDetailWebviewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
