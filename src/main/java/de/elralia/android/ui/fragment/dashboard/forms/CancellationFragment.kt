/*
 * Shows a tariff cancellation form and either sends the cancellation or forwards to the ad consent
 * screen. Each resume requests ad consent data and contract data through ApiManager.
 * ContractDataCallback fills the contract id, cancellation date, billing mode, reason list and
 * description, then builds cancelData and picks the submit button's action. ConsentCallback sets
 * three flags on the fragment and picks the action again once cancelData exists. A 401 refreshes
 * the session and repeats the request named by its key; other errors go to ResponseCacheHelper.
 */
package de.elralia.android.ui.fragment.dashboard.forms

import app.service.ElraliaApiService
import android.content.Context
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
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.MenuProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import com.airbnb.lottie.LottieAnimationView
import app.image.JsonHelper
import app.session.RequestParams
import app.tariff.CancellationReasonAdapter
import de.elralia.android.R
import de.elralia.android.model.apimodel.CancellationInfo
import de.elralia.android.model.apimodel.CancellationReasonData
import de.elralia.android.model.apimodel.ConsentData
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.ElraliaFragmentManager as FragmentStackManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.CancellationFragment as BaseCancellationFragment
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomTextView
import retrofit2.adapter.rxjava.Result
import java.net.HttpURLConnection

/**
 * The fragment itself is passed as the third argument to every ApiSubscriber it creates, and it
 * implements the error handler interface whose onHttpError is defined below.
 */
@StabilityInferred(parameters = 0)
class CancellationFragment : BaseCancellationFragment(), MenuProvider, ApiSubscriber.ErrorHandler {
    /**
     * Set in onCreateView; while it is null, loadConsents returns early and loadContractData
     * enqueues nothing.
     */
    private var requestManager: ApiManager? = null
    private var descriptionView: CustomTextView? = null
    private var reasonSpinner: Spinner? = null
    private var reasonAdapter: CancellationReasonAdapter? = null
    private var commentField: CustomEditText? = null
    private var animationView: LottieAnimationView? = null
    private var contentOverlay2: View? = null
    private var progressBar: ProgressBar? = null
    private var scrollView: NestedScrollView? = null
    private var formField: CustomFormField? = null
    /**
     * Read from the "tariffId" argument and later stored as the details of the CancellationInfo.
     */
    private var tariffId: String? = null
    /**
     * Stays null until ContractDataCallback gets a successful response; submitCancellation and
     * buildCancelData use whatever value it has at that moment.
     */
    private var contractId: String? = null
    private var possibleCancellationDate: String? = null

    /**
     * The onCreate
     *
     * @param savedInstanceState bundle parameter
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    /**
     * The onCreateView
     *
     * @param inflater           the layout inflater
     * @param container          the parent view
     * @param savedInstanceState the bundle data
     * @return the root view
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val layout = inflater.inflate(R.layout.fragment_cancellation, container, false)
        // loading wheel
        contentOverlay2 = layout.findViewById(R.id.contentOverlay)
        progressBar = layout.findViewById(R.id.progressBar)
        scrollView = layout.findViewById(R.id.cancellationScroll)
        UiHelpers.setProgressBarColor(progressBar)
        val formBackground = layout.findViewById<View>(R.id.formBackground)
        formView = formBackground

        animationView = layout.findViewById(R.id.animationView)

        requestManager = ApiManager.getInstance()
        // screenId falls back to 0 when "SUB_CONTENT" is missing, and tariffId stays null when
        // "tariffId" is missing.
        if (arguments != null) {
            screenId = arguments?.getInt("SUB_CONTENT") ?: 0
            tariffId = arguments?.getString("tariffId")
        }

        formField = layout.findViewById(R.id.cancellationEditTextContainer)
        descriptionView = layout.findViewById(R.id.cancellationDescription)
        commentField = layout.findViewById(R.id.cancellationEditText)
        reasonAdapter = context?.let { CancellationReasonAdapter(it) }

        reasonSpinner = layout.findViewById(R.id.cancellationReason)
        reasonSpinner?.adapter = reasonAdapter
        // On every selection the adapter learns the position. The comment field is shown only for
        // reason key "SON", the same key that makes a comment mandatory in submitCancellation, and
        // any old error is cleared.
        reasonSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                reasonAdapter?.setSelectedPosition(position)
                formField?.visibility = if ((reasonAdapter?.getItem(position) as? CancellationReasonData)?.reasonKey == "SON") View.VISIBLE else View.GONE
                formField?.clearError()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        submitButton = layout.findViewById(R.id.cancellationSubmit)
        // The shadow is driven by the vertical scroll offset y alone.
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, y, _, _ ->
            updateScrollShadow(y)
        })

        return layout
    }

    override fun onDestroyView() {
        // The listener is detached so updateScrollShadow is not called for a view that is being
        // torn down.
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The home item is consumed by returning true, and the back press follows after 200 ms.
        // Every other item returns false and is left to other handlers.
        if (menuItem.itemId == android.R.id.home && activity != null && isAdded) {
            // Handle the back button event
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                },
                200L
            )
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Each resume requests both data sets again with reload false, so the form and the button
        // choice are rebuilt every time the screen comes back.
        onResumeHook()
        setToolbarLabel(null)
        super.suppressBackPress = true
        loadConsents(false)
        loadContractData(false)
    }

    /**
     * The onViewCreated
     *
     * @param view               the root view
     * @param savedInstanceState the data bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so the menu callbacks run only while the view is at least
        // RESUMED.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // The animation URL comes from WordingManager, looked up by a string resource key, and is
        // loaded only when the animation view exists.
        val url = WordingManager.getInstance().getText(getString(R.string.default_bml_light))
        animationView?.let { BitmapHelper.loadLottieUrl(url, it) }
    }

    /**
     * The submitCancellation
     *
     * @param reload the boolean data
     */
    private fun submitCancellation(reload: Boolean) {
        // Without a selected CancellationReasonData nothing happens, and no error is shown.
        val reason = reasonSpinner?.selectedItem as? CancellationReasonData ?: return
        val reasonKey = reason.reasonKey
        cancellationReason = reasonKey
        // The screen is tracked before validation, so submits that are rejected below are tracked
        // as well.
        context?.let { TrackingManager.getInstance(it).trackScreen("tariff:contract cancellation:confirmation", "form") }
        // For "SON" an empty comment sets an error on the form field and stops before the sending
        // state is entered.
        if ("SON" == reasonKey) {
            if (TextUtils.isEmpty(commentField?.text)) {
                formField?.setError(WordingManager.getInstance().getText(getString(R.string.cancellation_simo_error)))
                return
            }
        }
        // An empty comment is sent as null, never as an empty string.
        var comment: String? = null
        val commentText = commentField?.text
        if (commentText != null) {
            if (!TextUtils.isEmpty(commentText)) {
                comment = commentText.toString()
            }
        }
        formField?.clearError()
        // Reset by onHttpError for a non-401 error on "SUB_TARIFF_CANCELLATION"; after a 401 the
        // request is sent again with reload true.
        setSendingState(true)

        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val key = requestManager?.buildKey(this, "SUB_TARIFF_CANCELLATION")
        // The response subscriber gets a tariff key built from the MSISDN and cancelData's
        // details, which is the tariffId stored by buildCancelData. If cancelData is still null,
        // null is passed.
        val subscriber = createContractDataSubscriber(key, ElraliaApiService.getInstance().buildTariffKey(msisdn, cancelData?.getDetails()))
        val observable = ElraliaApiService
            .getInstance()
            .cancelTariff(msisdn, contractId, possibleCancellationDate, reasonKey, comment)

        requestManager?.enqueue(observable, subscriber, reload)
    }

    /**
     * The setProgressVisible
     *
     * @param loading the loading indicator
     */
    private fun setProgressVisible(loading: Boolean) {
        // While loading, the spinner is visible and the content overlay is fully transparent; when
        // loading ends, both are reversed.
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
        contentOverlay2?.alpha = if (loading) 0f else 1f
    }

    /**
     * Takes a snapshot of the form as it is now. The reason is null if nothing is selected and the
     * description holds only a non-empty comment. Subject holds the contract id, message the
     * cancellation date, reference the billing mode and details the tariff id. Called by
     * ContractDataCallback to set cancelData and by navigateToAdConsent for a fresh copy.
     */
    fun buildCancelData(): CancellationInfo {
        val cancellationInfo = CancellationInfo()
        cancellationInfo.setCancellationReason(reasonSpinner?.selectedItem as? CancellationReasonData)
        cancellationInfo.setDescription(if (!TextUtils.isEmpty(commentField?.text)) commentField?.text.toString() else null)
        cancellationInfo.setSubject(contractId)
        cancellationInfo.setMessage(possibleCancellationDate)
        cancellationInfo.setReference(billingMode)
        cancellationInfo.setDetails(tariffId)
        return cancellationInfo
    }

    /**
     * The loadConsents
     *
     * @param reload the boolean data
     */
    fun loadConsents(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val key = requestManager?.buildKey(this, "SUB_ADCONSENT_GET") ?: return
        val apiSubscriber = createConsentCallback(key)
        // The same subscriber is handed to the API call and to enqueue.
        val observable = ElraliaApiService.getInstance().getConsentAggregated(msisdn, apiSubscriber)
        requestManager?.enqueue(observable, apiSubscriber, reload)
    }

    private fun createContractDataCallback(key: String): ApiSubscriber {
        return ContractDataCallback(key, this, requireContext())
    }

    private fun createConsentCallback(key: String): ApiSubscriber {
        return ConsentCallback(key, this, requireContext())
    }

    /**
     * The loadContractData
     *
     * @param reload the boolean data
     */
    fun loadContractData(reload: Boolean) {
        // The progress display is ended by ContractDataCallback on a null result, a null response
        // or a successful response.
        setProgressVisible(true)
        val key = requestManager?.buildKey(this, "SUB_CONTRACT_DATA_GET")
        if (key != null) {
            val callback = createContractDataCallback(key)
            val msisdn = UserDataManager.getInstance().getMsisdn(context)
            val observable = ElraliaApiService.getInstance().getContractData(msisdn, callback)
            requestManager?.enqueue(observable, callback, reload)
        }
    }

    /**
     * The updateCancelButton
     */
    fun updateCancelButton() {
        // Both listeners are built on every call, and only one is attached, to the button's inner
        // btn view.
        val reloadLoadingTrue = View.OnClickListener { submitCancellation(false) }
        val gotoNext = View.OnClickListener { navigateToAdConsent() }

        submitButton?.setEnabled(true)
        // The button is chosen when contract data arrives, and again when consent data arrives
        // after it, from the flags ConsentCallback sets via setCancelConfirmed, setLoading and
        // setDataLoaded. If these flags allow it, the button sends the cancellation; otherwise it
        // leads to the ad consent screen.
        if ((loading && cancelConfirmed) || dataLoaded) {
            submitButton?.btn?.setOnClickListener(reloadLoadingTrue)
            submitButton?.setButtonText(WordingManager.getInstance().getText(getString(R.string.cancellation_send)))
        } else {
            submitButton?.btn?.setOnClickListener(gotoNext)
            submitButton?.setButtonText(WordingManager.getInstance().getText(getString(R.string.cancellation_submit)))
        }
    }

    /**
     * the hideLoading
     */
    fun hideLoading() {
        setProgressVisible(false)
    }

    /**
     * The navigateToAdConsent
     */
    fun navigateToAdConsent() {
        val data = Bundle()
        // All arguments are copied so values such as tariffId and tariffName carry on.
        // BACK_TARGET, SUB_CONTENT and actionBarButton are then overwritten.
        if (arguments != null) {
            data.putAll(arguments)
        }
        data.putParcelable("CancelData", buildCancelData())
        data.putString("BACK_TARGET", "StatusFragment")
        data.putInt("SUB_CONTENT", 75)
        data.putInt("actionBarButton", 1)
        NavigationManager.openFragment(
            context,
            CancellationAdConsentFragment::class.java,
            data,
            -1
        )
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): CancellationFragment {
            val fragment = CancellationFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onHttpError(context: Context, statusCode: Int, requestData: RequestData?, key: String?, track: Boolean) {
        // After the session refresh only contract data and the cancellation are repeated, with
        // reload true. A 401 on consent data is handled by ConsentCallback itself.
        if (statusCode == 401) {
            // Refresh the session, then repeat the failed request
            val callback = Runnable {
                if (key == "SUB_CONTRACT_DATA_GET")  {
                    loadContractData(true)
                } else if (key == "SUB_TARIFF_CANCELLATION") {
                    submitCancellation(true)
                }
            }
            AccountManager.getInstance().refreshSession(context, callback)
        } else {
            // Only a failed cancellation leaves the sending state; any other key keeps it
            // unchanged before the error is handled.
            if ("SUB_TARIFF_CANCELLATION" == key) {
                setSendingState(false)
            }
            ResponseCacheHelper.handleError(context, requestData, track)
        }
    }

    /**
     * Receives the contract data response and writes its values into the enclosing fragment's
     * private fields.
     */
    internal class ContractDataCallback(key: String, private val fragment: CancellationFragment, context: Context) :
        ApiSubscriber(context, key, fragment) {
        override fun onNext(result: Any?) {
            handleContractResponse(result as Result<ContractSimData>?)
        }

        /**
         * The handleContractResponse
         *
         * @param result the generic data
         */
        fun handleContractResponse(result: Result<ContractSimData>?) {
            // super.onNext runs first for every result, including null.
            super.onNext(result)
            // A null result only hides the progress display, so the form stays empty.
            if (result == null) {
                fragment.hideLoading()
                return
            }
            val response = result.response()
            if (response != null) {
                val statusCode = response.code()
                val data = response.body()
                // A missing or cached body is not used to fill the form. Only when an error body
                // is present is the error reported and, unless a 401 has the request repeated
                // after the session refresh, the screen left 500 ms later.
                if (data == null || data.isCached) {
                    if (response.errorBody() != null) {
                        fragment.onHttpError(context, statusCode, JsonHelper.parseRequestData(result), "SUB_CONTRACT_DATA_GET", true)

                        // After a 401 the screen stays open, because onHttpError repeats the
                        // request once the session is refreshed.
                        if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Handler(Looper.getMainLooper()).postDelayed({ this.navigateBack() }, 500)
                        }
                    }
                    return
                }
                if (ResponseCacheHelper.isSuccessCode(statusCode)) {
                    // The contract id is stored on the fragment and also in RequestParams, where
                    // it is available beyond this screen.
                    fragment.contractId = data.contractId
                    fragment.possibleCancellationDate = data.possibleCancellationDate
                    fragment.billingMode = data.billingMode
                    RequestParams.setContractId(data.contractId)
                    // A null reason list empties the spinner instead of failing.
                    val reasons = data.cancellationReason ?: emptyList()
                    fragment.reasonAdapter?.setReasons(reasons)
                    val tariffName: String?
                    var content: String = WordingManager.getInstance().getText(fragment.getString(R.string.cancellation_description))

                    // {TARIF} is replaced only when arguments exist, and with "demo" if tariffName
                    // is missing. Example: "{TARIF} ends {DATE}" with tariffName "Basic" becomes
                    // "Basic ends {DATE}" before the date step.
                    if (fragment.arguments != null) {
                        tariffName = fragment.arguments?.getString("tariffName", "demo")
                        content = content.replace("{TARIF}", tariffName ?: "demo", false)
                    }

                    val cancellationDate = fragment.possibleCancellationDate
                    // Without a possible cancellation date, {DATE} stays in the text as it is.
                    if (null != cancellationDate) {
                        content = content.replace("{DATE}", UiHelpers.formatDate(cancellationDate), false)
                    }

                    fragment.descriptionView?.setFormattedText(content)
                    // cancelData is built only after the fields above are set so it carries them.
                    // Because ConsentCallback updates the button only when cancelData exists, this
                    // call picks the button whichever response comes first.
                    fragment.cancelData = fragment.buildCancelData()
                    fragment.updateCancelButton()
                    fragment.hideLoading()
                } else {
                    // A body with a non-success status is reported, but the progress display is
                    // not hidden here.
                    fragment.onHttpError(context, statusCode, JsonHelper.parseRequestData(result), "SUB_CONTRACT_DATA_GET", true)
                }
            } else {
                fragment.hideLoading()
            }
        }

        /**
         * The navigateBack
         */
        private fun navigateBack() {
            // When a non-empty BACK_TARGET is present, that fragment is restored by name.
            // Otherwise a normal back press runs. The activity is cast to AppCompatActivity
            // without a check.
            if (fragment.arguments != null &&
                !TextUtils.isEmpty(fragment.arguments?.getString("BACK_TARGET"))
            ) {
                FragmentStackManager.getInstance().restoreFragment(
                    fragment.activity as AppCompatActivity,
                    fragment.arguments?.getString("BACK_TARGET")
                )
            } else {
                fragment.activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }

    /**
     * Subscriber for the ad consent request
     */
    class ConsentCallback internal constructor(key: String, private val fragment: CancellationFragment, context: Context) : ApiSubscriber(context, key, fragment) {
        override fun onNext(result: Any?) {
            handleConsentResponse(result as Result<ConsentData>?)
        }

        /**
         * The handleConsentResponse
         *
         * @param result the generic data
         */
        fun handleConsentResponse(result: Result<ConsentData>?) {
            super.onNext(result)
            // A null result is ignored, and no progress or button change follows.
            if (result == null) {
                return
            }
            val response = result.response()
            if (response != null) {
                val statusCode = response.code()
                when (statusCode) {
                    HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_NO_CONTENT -> {
                        // A response that arrives after the fragment is detached is dropped.
                        if (fragment.activity == null || !fragment.isAdded) {
                            return
                        }
                        val consentData = response.body()
                        if (consentData != null) {
                            // Mapping: isAdConsent sets cancelConfirmed, isPassData sets loading,
                            // and isBlacklisted sets dataLoaded.
                            fragment.cancelConfirmed = consentData.isAdConsent
                            fragment.loading = consentData.isPassData
                            fragment.dataLoaded = consentData.isBlacklisted
                            // Before contract data has arrived, the flags are only stored, and
                            // ContractDataCallback applies them later through its own
                            // updateCancelButton call.
                            if (fragment.cancelData != null) {
                                fragment.updateCancelButton()
                            }
                        }
                    }
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        // After the session refresh the consent request is sent again with reload
                        // true.
                        val callback = Runnable { fragment.loadConsents(true) }
                        AccountManager.getInstance().refreshSession(context, callback)
                    }
                    else -> fragment.onHttpError(context, statusCode, JsonHelper.parseRequestData(result), "SUB_ADCONSENT_GET", true)
                }
            }
        }
    }
}
