/*
 * Shows the advertising-contact and data-passing consent checkboxes during a contract
 * cancellation, and sends the cancellation and any changed consents when the form is submitted.
 * The data comes from two chained requests. loadConsents fetches the user's consent state into
 * consentData, and its subscriber then calls loadGdprMeta. That subscriber stores the consent
 * texts in gdprMeta and calls bindConsentView to fill the checkboxes. The fields userChanged,
 * updatingCheckboxes and backNavigationPending are shared with the subscriber classes: they decide
 * whether a save is sent, whether a checkbox change counts as the user's, and whether leaving asks
 * for confirmation. HTTP errors from the three consent subscribers come back through onHttpError.
 */
package de.elralia.android.ui.fragment.dashboard.forms

import app.service.ElraliaApiService
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.JsonObject
import de.elralia.android.R
import de.elralia.android.model.apimodel.CancellationInfo
import de.elralia.android.model.apimodel.ConsentData
import de.elralia.android.model.apimodel.FormFieldError
import de.elralia.android.model.apimodel.GDPRConsentMeta
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.CancellationFragment
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.utils.helper.TextViewClickMovement
import de.elralia.android.model.singleton.DialogManager
import htmlformat.SmallGrayFormatter
import java.net.HttpURLConnection
import java.util.Locale

/**
 * Acts as the menu provider, as the checked-change listener for both checkboxes, and as the link
 * listener for the checkbox labels.
 */
class CancellationAdConsentFragment :
        CancellationFragment(),
        MenuProvider,
        CustomCheckbox.CheckedChangeListener,
        TextViewClickMovement.LinkClickListener {

    private var apiManager: ApiManager? = null
    private var formContent: View? = null
    private var progressBar: ProgressBar? = null
    private var adConsentCheckbox: CustomCheckbox? = null
    private var passDataCheckbox: CustomCheckbox? = null
    // Set once the consents were saved and the screen closes, so no unsaved-changes check runs.
    internal var backNavigationPending = false
    /**
     * True while code sets checkbox state, so onCheckedChanged does not count those changes as the
     * user's.
     */
    private var updatingCheckboxes = false
    /**
     * Set by onCheckedChanged for real user toggles; saveConsents sends nothing and no save
     * tracking happens while it is false.
     */
    internal var userChanged = false

    private var animationView: LottieAnimationView? = null
    /**
     * Last fetched consent state; a consent already given hides its checkbox in bindConsentView.
     */
    internal var consentData: ConsentData? = null
    /**
     * Consent texts looked up by "BEW" and "DAT"; saveConsents also reads their text hashes from
     * here.
     */
    internal var gdprMeta: GDPRConsentMeta? = null
    private val textFormatter = SmallGrayFormatter()
    private var scrollView: NestedScrollView? = null

    /**
     * Each "Shown" key is "no" when the consent was already given, because bindConsentView then
     * hides that checkbox. The allow keys follow the current checked state. For example,
     * isAdConsent true with the hidden box still checked gives BEWAllowContactMe "yes" and
     * BEWAllowContactMeShown "no". A null checkbox or null consentData yields "no" for the allow
     * key and "yes" for its Shown key.
     */
    internal fun buildConsentTrackingMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["o.BEWAllowContactMe"] =
                if (adConsentCheckbox?.isChecked() == true) "yes" else "no"
        map["o.BEWAllowContactMeShown"] =
                if (consentData?.isAdConsent == true) "no" else "yes"
        map["o.BEWAllowDataUsage"] =
                if (passDataCheckbox?.isChecked() == true) "yes" else "no"
        map["o.BEWAllowDataUsageShown"] =
                if (consentData?.isPassData == true) "no" else "yes"
        map["o.o.BEWPartOfFlow"] = "contract cancellation"
        return map
    }

    /**
     * Hides the form with alpha 0 rather than GONE, so its layout keeps its place while the
     * spinner shows.
     */
    private fun setLoadingState(loading: Boolean) {
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
        formContent?.alpha = if (loading) 0f else 1f
    }

    /**
     * The spinner is shown first, and bindConsentView hides it only after both this fetch and the
     * GDPR text fetch succeed. If no key is built, nothing is requested and the spinner stays.
     * finishOnSuccess is handed to ConsentFetchSubscriber, which closes the screen after a
     * successful fetch when it is true.
     */
    fun loadConsents(finishOnSuccess: Boolean, reload: Boolean) {
        setLoadingState(true)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val key = apiManager?.buildKey(this, "SUB_ADCONSENT_GET")
        if (key == null) return
        val subscriber = createConsentFetchSubscriber(key, finishOnSuccess)
        val service = ElraliaApiService.getInstance()
        val observable = service.getConsentAggregated(msisdn, subscriber)
        apiManager?.enqueue(observable, subscriber, reload)
    }

    fun createConsentChangeSubscriber(key: String): ApiSubscriber {
        return de.elralia.android.ui.fragment.dashboard.forms.ConsentChangeSubscriber(
                key,
                this,
                requireContext()
        )
    }

    fun createConsentFetchSubscriber(
            key: String,
            finish: Boolean,
    ): ApiSubscriber {
        return de.elralia.android.ui.fragment.dashboard.forms.ConsentFetchSubscriber(
                key,
                this,
                finish,
                requireContext()
        )
    }

    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // Leaving only asks for confirmation when a consent was changed.
        suppressBackPress = !hasChangedConsent() || suppressBackPress
        // The listener serves the unsaved-changes dialog. The neutral button saves the consents.
        // The negative one sets suppressBackPress and dispatches back again, so the second pass
        // leaves without asking.
        return super.isBackPressHandledInsideFragment(
                object : DialogManager.OnDialogButtonClickListener {
                    override fun onInputSubmit(
                            activity: Activity,
                            dialog: Dialog,
                            input: String,
                    ) {}

                    override fun onButtonClick(
                            activity: Activity,
                            message: String?,
                            button: View,
                    ) {
                        when (button.id) {
                            R.id.buttonNeutral -> saveConsents(false)
                            R.id.buttonNegative -> {
                                suppressBackPress = true
                                (activity as AppCompatActivity)
                                        .onBackPressedDispatcher
                                        .onBackPressed()
                            }
                        }
                    }
                }
        )
    }

    /**
     * Called by ConsentFetchSubscriber once consent data has arrived; its subscriber then binds
     * the checkboxes.
     */
    fun loadGdprMeta(reload: Boolean) {
        val key = apiManager?.buildKey(this, "SUB_GDPR_META_GET")
        if (key == null) return
        val subscriber = createGdprMetaSubscriber(key)
        val service = ElraliaApiService.getInstance()
        val observable = service.getGdprConsents()
        apiManager?.enqueue(observable, subscriber, reload)
    }

    fun createGdprMetaSubscriber(key: String): ApiSubscriber {
        return de.elralia.android.ui.fragment.dashboard.forms.GdprMetaSubscriber(
                key,
                this,
                requireContext()
        )
    }

    /**
     * Relies on the checkboxes' own isChangedByUser, not on userChanged. After a save that closes
     * the screen, backNavigationPending forces false, so no dialog appears.
     */
    fun hasChangedConsent(): Boolean {
        return !backNavigationPending &&
                (adConsentCheckbox?.isChangedByUser() == true ||
                        passDataCheckbox?.isChangedByUser() == true)
    }

    /**
     * The listeners are registered before the first consent load starts, so that load's results go
     * through onCheckedChanged with updatingCheckboxes set.
     */
    fun bindViews(view: View) {
        adConsentCheckbox = view.findViewById(R.id.cb_ad_consent)
        adConsentCheckbox?.setOnCheckedChangeListener(this)
        passDataCheckbox = view.findViewById(R.id.cb_pass_data)
        passDataCheckbox?.setOnCheckedChangeListener(this)

        loadConsents(finishOnSuccess = false, reload = false)
    }

    /**
     * Does nothing unless both cancelData and its cancellation reason are present. The reason key
     * is kept in cancellationReason and also sent, and the description is passed as the
     * cancellation type.
     */
    fun submitCancellation(reload: Boolean) {
        cancelData?.let { data ->
            data.getCancellationReason()?.let { subject ->
                val reasonKey = subject.reasonKey
                cancellationReason = reasonKey
                val type = data.getDescription()
                setSendingState(true)
                val msisdn = UserDataManager.getInstance().getMsisdn(context)
                val key = apiManager?.buildKey(this, "SUB_TARIFF_CANCELLATION")
                val key2 = ElraliaApiService.getInstance().buildTariffKey(msisdn, data.getDetails())
                val subscriber = createContractDataSubscriber(key, key2)
                val service = ElraliaApiService.getInstance()
                val observable = service.cancelTariff(
                        msisdn,
                        data.getSubject(),
                        data.getMessage(),
                        reasonKey,
                        type
                )
                apiManager?.enqueue(observable, subscriber, reload)
            }
        }
    }

    /**
     * When the response lists form field errors, each goes to showFieldError and the generic
     * handling is skipped. Otherwise ResponseCacheHelper handles the whole error.
     */
    fun handleCancelError(errorData: RequestData?, trackError: Boolean) {
        val fieldErrors: List<FormFieldError>? = errorData?.error?.formFieldErrors
        if (!fieldErrors.isNullOrEmpty()) {
            for (error: FormFieldError in fieldErrors) {
                showFieldError(error.field, errorData)
            }
            return
        }

        ResponseCacheHelper.handleError(context, errorData, trackError)
    }

    /**
     * Only "ad_consent" and "pass_data" map to a checkbox, and any other field name closes the
     * screen with the response's error message. updatingCheckboxes is set around these calls so
     * that a state change caused by setError is not counted as the user's.
     */
    fun showFieldError(fieldName: String?, errorData: RequestData?) {
        updatingCheckboxes = true
        when (fieldName) {
            "ad_consent" -> adConsentCheckbox?.setError(true)
            "pass_data" -> passDataCheckbox?.setError(true)
            else -> {
                val errorMsg = ResponseCacheHelper.getErrorMessage(context, errorData)
                finishWithMessage(activity, errorMsg, null)
            }
        }

        updatingCheckboxes = false
    }

    /**
     * The request body carries both checked states plus the hashes of the "BEW" and "DAT" texts
     * taken from gdprMeta.
     */
    fun saveConsents(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val param = JsonObject()

        param.addProperty("ad_consent", adConsentCheckbox?.isChecked() == true)
        param.addProperty("pass_data", passDataCheckbox?.isChecked() == true)
        param.addProperty("ad_consent_text_hash", ResponseCacheHelper.getConsentHash(gdprMeta, "BEW"))
        param.addProperty("pass_data_text_hash", ResponseCacheHelper.getConsentHash(gdprMeta, "DAT"))
        // Consents are only sent when the user touched a checkbox.
        if (userChanged) {
            // The journey start is tracked before the request, and ConsentChangeSubscriber later
            // tracks its finish or error.
            context?.let { ctx: Context ->
                TrackingManager.getInstance(ctx)
                        .trackJourneyStart("save BEW permissions", buildConsentTrackingMap())
            }

            val service = ElraliaApiService.getInstance()
            val observable = service.setConsentAggregated(msisdn, param)
            val key = apiManager?.buildKey(this, "SUB_ADCONSENT_CHANGE")
            if (key == null) return
            val subscriber = createConsentChangeSubscriber(key)
            apiManager?.enqueue(observable, subscriber, reload)
        }
    }

    /**
     * Runs after GdprMetaSubscriber has stored gdprMeta. A consent already given hides its
     * checkbox but still sets it checked, so later saves keep sending true for it. A text missing
     * from gdprMeta leaves that checkbox untouched. updatingCheckboxes stays true throughout, so
     * the setChecked calls never set userChanged.
     */
    internal fun bindConsentView() {
        adConsentCheckbox?.clearLabel()
        passDataCheckbox?.clearLabel()
        setLoadingState(false)
        updatingCheckboxes = true

        gdprMeta?.let { gdprMeta ->
            gdprMeta.getText("BEW")?.let { text ->
                if (consentData?.isAdConsent == true) {
                    adConsentCheckbox?.visibility = View.GONE
                } else {
                    adConsentCheckbox?.visibility = View.VISIBLE
                    adConsentCheckbox?.setLabelTextWithListener(
                            textFormatter.format(text.text),
                            this
                    )
                }
                adConsentCheckbox?.setChecked(consentData?.isAdConsent == true)
            }
            gdprMeta.getText("DAT")?.let { text ->
                if (consentData?.isPassData == true) {
                    passDataCheckbox?.visibility = View.GONE
                } else {
                    passDataCheckbox?.visibility = View.VISIBLE
                    passDataCheckbox?.setLabelTextWithListener(
                            textFormatter.format(text.text),
                            this
                    )
                }
                passDataCheckbox?.setChecked(consentData?.isPassData == true)
            }
        }

        updatingCheckboxes = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    /**
     * Reads the screen id, the cancellation data and its reference from the arguments. bindViews
     * already starts the consent load here, before onViewCreated runs.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        apiManager = ApiManager.getInstance()
        arguments?.let { args ->
            screenId = args.getInt("SUB_CONTENT")
            cancelData =
                    args.getParcelable<CancellationInfo?>("CancelData")
            billingMode = cancelData?.getReference()
        }

        val view = inflater.inflate(R.layout.fragment_cancellation_ad_consent, container, false)
        formContent = view.findViewById(R.id.cl_form_content)
        progressBar =
                view.findViewById<ProgressBar?>(R.id.pb_loading).apply { UiHelpers.setProgressBarColor(
                        this
                )
                }
        submitButton = view.findViewById(R.id.btn_submit)
        animationView = view.findViewById(R.id.lottie_view_permissions)
        formView = view.findViewById(R.id.sv_form)
        scrollView = view.findViewById(R.id.nsv_content_wrapper)
        bindViews(view)
        return view
    }

    /**
     * Removes the scroll listener, which calls updateScrollShadow on this fragment, before the
     * view is torn down.
     */
    override fun onDestroyView() {
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) = Unit

    /**
     * Up navigation is consumed. If the fragment is attached, the keyboard is hidden after 200 ms
     * and the back dispatcher runs, so it takes the same path as a back press.
     */
    override fun onMenuItemSelected(menuItem: MenuItem) =
            if (menuItem.itemId == android.R.id.home) {
                if ((activity != null) && isAdded) {
                    Handler(Looper.getMainLooper()).postDelayed(
                            {
                                hideKeyboard()
                                activity?.apply {
                                    onBackPressedDispatcher?.onBackPressed()
                                }
                            },
                            200L
                    )
                }
                true
            } else {
                false
            }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle and the RESUMED state, so the menu provider is active only
        // while the view is resumed and is removed together with the view.
        requireActivity().addMenuProvider(
                this,
                viewLifecycleOwner,
                Lifecycle.State.RESUMED
        )

        context?.apply {
            TrackingManager.getInstance(this).trackFormStep(
                    "tariff:contract cancellation:future contact",
                    "form",
                    "contract cancellation",
                    "3",
                    "future contact",
                    null
            )
        }

        val wm = WordingManager.getInstance()
        wm.lookup(getString(R.string.wording_cancel_heading_image))
                .also { url -> animationView?.let { BitmapHelper.loadLottieUrl(url, it) } }

        submitButton?.btn?.apply { isEnabled = true }
        // The cancellation is sent first, then the view scrolls to the top, then saveConsents
        // runs, which sends only when userChanged is true.
        submitButton?.btn?.setOnClickListener {
            submitCancellation(false)
            scrollView?.scrollTo(0, 0)
            saveConsents(false)
        }
        submitButton?.setButtonText(wm.lookup(getString(R.string.wording_button_save)))
        scrollView?.apply {
            // Pads the bottom by the system-bar inset so the last content does not sit under the
            // navigation bar.
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                val navBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                setPadding(0, 0, 0, navBars.bottom)
                return@setOnApplyWindowInsetsListener insets
            }
        }
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            updateScrollShadow(scrollY)
        })
    }

    /**
     * On 401 the session is refreshed, and only a failed consent save (key SUB_ADCONSENT_CHANGE)
     * is retried, with reload true. The fetch subscribers handle their own 401s, so those never
     * reach here. Any other status goes to handleCancelError.
     */
    override fun onHttpError(
            context: Context,
            statusCode: Int,
            errorData: RequestData?,
            key: String?,
            trackError: Boolean
    ) {
        hideOverlayAndShowMenu(null)
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            val runnable = Runnable {
                if (key == "SUB_ADCONSENT_CHANGE") saveConsents(true)
            }
            AccountManager.getInstance().refreshSession(this.context, runnable)
        } else {
            handleCancelError(errorData, trackError)
        }
    }

    /**
     * The part of the URL before the first underscore picks the text: "bew_terms" selects "BEW",
     * and any other prefix selects "DAT". The dialog shows the note stored under the full URL in
     * that text's notes.
     */
    override fun onLinkClick(url: String?, linkText: String?, linkType: TextViewClickMovement.LinkType?) {
        val segments = (url ?: "").split("_".toRegex()).dropLastWhile { it.isEmpty() }
        val urlType = segments.toTypedArray()[0]
        val type = if (urlType.uppercase(Locale.getDefault()) == "BEW") "BEW" else "DAT"

        gdprMeta?.getText(type)?.let { item ->
            context?.let {
                UiHelpers.showHeadlineDialog(it, item.notes.get(url)?.asJsonObject)
            }
        }
    }

    /**
     * A change counts as the user's only outside programmatic updates and only when the new state
     * is not ERROR. Nothing here resets userChanged once it is set.
     */
    override fun onCheckedChanged(checkbox: CustomCheckbox, state: CustomCheckbox.State) {
        if (!updatingCheckboxes && state != CustomCheckbox.State.ERROR) {
            userChanged = true
        }
    }

    companion object {
        /**
         * The arguments are expected to carry "SUB_CONTENT" and "CancelData", which onCreateView
         * reads.
         */
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): CancellationAdConsentFragment {
            return CancellationAdConsentFragment().apply { arguments = args }
        }
    }
}
