/*
 * Shows the screen a user sees before cancelling a contract, with buttons to call the hotline,
 * open the cancellation form and, when the arguments ask for it, view personal offers. Once the
 * view exists it requests the contract data for the logged-in number. A successful response stores
 * the contract id in RequestParams and sends a cancellation-start trigger event with the possible
 * cancellation date. Failures reach onHttpError, which on a 401 refreshes the session and, through
 * onSessionRefreshed, requests the data again with reload set to true. Back navigation from the
 * home menu item runs after a 200 ms delay through the activity's back dispatcher.
 */
package de.elralia.android.ui.fragment.dashboard.forms

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle

import com.airbnb.lottie.LottieAnimationView

import com.google.gson.JsonObject

import de.elralia.android.R
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.ElraliaFragmentManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.TriggerEventManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.fragment.FormFragment

import app.image.JsonHelper
import app.service.ElraliaApiService
import app.session.RequestParams

import java.net.HttpURLConnection

import retrofit2.adapter.rxjava.Result

@StabilityInferred(parameters = 0)
class PreCancellationFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler {

    /**
     * View references are filled in onCreateView and used only through safe calls, so a missing
     * view id disables that feature instead of crashing.
     */
    private var loadingAnimation: LottieAnimationView? = null
    private var hotlineButton: View? = null
    private var personalOffersButton: View? = null
    private var cancellationButton: View? = null
    private var vvlSection: View? = null
    private var scrollView: NestedScrollView? = null

    /**
     * Subscriber tied to this fragment so that failed contract-data requests are routed to the
     * fragment's onHttpError.
     */
    class ContractDataSubscriber(
            callbackData: String,
            private val fragment: PreCancellationFragment,
            context: Context) : ApiSubscriber(context, callbackData, fragment) {
        override fun onNext(next: Any?) {
            // A null result is still passed to super.onNext, but everything after that is skipped.
            val result = next as Result<*>?
            super.onNext(result)
            if (result?.response() != null) {
                // Falls back to 400 if the response reads as null here, so a missing code counts
                // as a failure.
                val code = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                if (ResponseCacheHelper.isSuccessCode(code)) {
                    if (result.response()?.body() as ContractSimData? != null) {
                        val item = result.response()?.body() as ContractSimData?
                        RequestParams.setContractId(item?.contractId)
                    }
                    val bundle = JsonObject()
                    // The property is added even when the body is null, in which case Gson stores
                    // a JSON null for the date.
                    bundle.addProperty("next_possible_dismissal_date", (result.response()?.body() as ContractSimData?)?.possibleCancellationDate)

                    TriggerEventManager.getInstance(context).sendCancellationStart(bundle)
                } else {
                    // The tag passed here returns to onSessionRefreshed, which only reloads when
                    // it matches the contract-data tag.
                    fragment.onHttpError(
                            context,
                            code,
                            JsonHelper.parseRequestData(result),
                            "SUB_CONTRACT_DATA_GET",
                            true
                    )
                }
            }
        }
    }

    /**
     * Returns without a request when the user is not logged in or the number is null or empty, so
     * nothing is shown or reported in that case.
     */
    private fun loadContractData(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (!SessionHelper.isLoggedIn(context) || TextUtils.isEmpty(msisdn)) return

        val callback = ApiManager.getInstance().buildKey(
                this,
                "SUB_CONTRACT_DATA_GET"
        )
        val subscriber = ContractDataSubscriber(callback, this, requireContext())
        val call = ElraliaApiService.getInstance().getContractData(msisdn, null)
        // The reload flag is handed to enqueue unchanged: false on first display, true after a
        // session refresh.
        ApiManager.getInstance().enqueue(call, subscriber, reload)
    }

    override fun onShown() {
        super.onShown()
        setToolbarLabel(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view: View =
                inflater.inflate(R.layout.fragment_pre_cancellation, container, false)
        loadingAnimation = view.findViewById(R.id.cancellationLoadingAnimation)
        hotlineButton = view.findViewById(R.id.btnGoToCallLayout)
        personalOffersButton = view.findViewById(R.id.btnRedirectToOffers)
        cancellationButton = view.findViewById(R.id.btnRedirectToCancellation)
        vvlSection = view.findViewById(R.id.llVVLCase)
        scrollView = view.findViewById(R.id.svLowerScroll)
        return view
    }

    override fun onDestroyView() {
        // Detaches the scroll listener so the destroyed view no longer calls back into this
        // fragment.
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The home item is consumed (returns true) even when the fragment is detached, so no other
        // provider handles it.
        if (menuItem.itemId == android.R.id.home) {
            if (activity != null && isAdded) {
                Handler(Looper.getMainLooper()).postDelayed(
                        { this.navigateBack(this) },
                        200
                )
            }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
        suppressBackPress = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // The menu provider is bound to the view lifecycle and active only while RESUMED, so it is
        // removed together with the view.
        menuHost.addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED)

        val animationPath = WordingManager.getInstance().lookup(getString(R.string.cancel_contract_loading_animation))
        loadingAnimation?.let { BitmapHelper.loadLottieUrl(animationPath, it) }

        // Stays empty when there are no arguments, and becomes null if the arguments lack
        // "tariffName".
        var tariffName: String? = ""
        val bundle = getArguments()
        val isFromVVLScreen = bundle?.getBoolean("withVVL", false) ?: false
        if (bundle != null) {
            tariffName = bundle.getString("tariffName")
            // Bundle.getInt yields 0 when "SUB_CONTENT" is absent.
            screenId = bundle.getInt("SUB_CONTENT")
        }
        cancellationButton?.setOnClickListener(View.OnClickListener {
            onOpenCancellationFormClicked(tariffName)
        })
        hotlineButton?.setOnClickListener(View.OnClickListener {
            onGoToCallClicked(it)
        })
        // The offers section is hidden by default; only when "withVVL" is true does it become
        // visible and its button get a click listener.
        if (vvlSection != null) {
            vvlSection?.visibility = View.GONE
        }
        if (isFromVVLScreen) {
            vvlSection?.visibility = View.VISIBLE
            personalOffersButton?.setOnClickListener(View.OnClickListener {
                onPersonalOffersClicked(
                        it
                )
            })
        }
        scrollView?.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                    this.onScrollChanged(
                            v,
                            scrollX,
                            scrollY,
                            oldScrollX,
                            oldScrollY
                    )
                })

        // The first load passes false for reload; a reload is requested only after a 401 triggers
        // a session refresh.
        loadContractData(false)
    }

    private fun onScrollChanged(
            v: NestedScrollView?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
    ) {
        updateScrollShadow(scrollY)
    }

    /**
     * Only a 401 is acted on in this override; any other response code has no effect here.
     */
    override fun onHttpError(
            context: Context,
            responseCode: Int,
            data: RequestData?,
            tag: String?,
            allowCustomError: Boolean
    ) {
        // An expired session is refreshed first, then the failed request is repeated
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AccountManager.getInstance().refreshSession(
                    this.context
            ) {
                onSessionRefreshed(
                        tag
                )
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}

    /**
     * Other tags are ignored, so only the contract-data request is repeated after a refresh.
     */
    private fun onSessionRefreshed(tag: String?) {
        if ("SUB_CONTRACT_DATA_GET" == tag) {
            loadContractData(true)
        }
    }

    /**
     * Hides the keyboard, then triggers the activity's back dispatcher; this does nothing if the
     * fragment is no longer attached to an activity.
     */
    private fun navigateBack(fragment: PreCancellationFragment) {
        fragment.hideKeyboard()

        val activity = fragment.getActivity()
        if (activity != null) {
            val onBackPressedDispatcher = activity.onBackPressedDispatcher
            if (onBackPressedDispatcher != null) {
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    fun onOpenCancellationFormClicked(name: String?) {
        context?.let {
            TrackingManager.getInstance(it).trackFormStep(
                    "tariff:contract cancellation:cancellation",
                    "Cancellation",
                    "contract cancellation",
                    "2",
                    "form",
                    null
            )
        }

        // ElraliaFragmentManager.stateSaved is cleared before the next fragment is opened.
        ElraliaFragmentManager.getInstance().stateSaved = false
        val parameters = Bundle()
        // All current arguments, such as "withVVL", are copied first, so the puts below override
        // only these four keys for CancellationFragment.
        getArguments()?.let { parameters.putAll(it) }
        parameters.putString("tariffName", name)
        parameters.putString("BACK_TARGET", "PreCancellationFragment")
        parameters.putInt("SUB_CONTENT", 71)
        parameters.putInt(
                "actionBarButton",
                2
        )

        NavigationManager.openFragment(activity, CancellationFragment::class.java, parameters, -1)
    }

    fun onGoToCallClicked(view: View) {
        TrackingManager.getInstance(requireContext())
                .trackButtonClick("tariff:cancel contract:call")
        // Opens the dialer with the hotline number already filled in, rather than placing the call
        // directly.
        val intent = Intent(Intent.ACTION_DIAL)
        val phoneNumber: String = WordingManager.getInstance().lookup(getString(R.string.service_hotline_number))
        intent.data = Uri.parse("tel:" + phoneNumber)
        val resolve = intent.resolveActivity(view.getContext().getPackageManager())
        // The intent starts only when some app can handle ACTION_DIAL, so on devices without a
        // dialer the tap does nothing beyond tracking.
        if (resolve != null) {
            view.getContext().startActivity(intent)
        }
    }

    fun onPersonalOffersClicked(view: View) {
        TrackingManager.getInstance(requireContext()).trackButtonClick("tariff:cancel contract:personal offers")
        val bundle = Bundle()
        bundle.putString("scrollPosition", "scrollTariff")
        bundle.putBoolean("VVL_PRESELECTION_WITH_HARDWARE", true)
        // Switches to tab index 1 and passes the scroll target and preselection flag as arguments.
        NavigationManager.changeTabWithArgs(getContext(), 1, bundle)
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(args: Bundle?): PreCancellationFragment {
            val fragment = PreCancellationFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
