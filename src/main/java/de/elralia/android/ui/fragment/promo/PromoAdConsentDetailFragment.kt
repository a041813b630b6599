/*
 * Shows the ad-consent (BEW) and pass-data (DAT) checkboxes before a promotion web view or a
 * scratch card opens, and sends the user's choice to the API. On resume it loads the stored
 * consents through TariffConsentCallback. A blacklisted user, or one who has given both consents,
 * moves straight on. Otherwise the GDPR texts are loaded through GdprMetaCallback and a checkbox
 * is shown for each consent still missing. The three callbacks reach the fragment's private state
 * only through the companion's static accessors. Submitting validates the form, starts a tracking
 * journey, sends the change and navigates without waiting for AdConsentChangeCallback, which later
 * finishes or fails that journey.
 */
package de.elralia.android.ui.fragment.promo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import com.google.gson.JsonObject
import app.consent.ConsentItem
import consentfactory.ConsentConfigFactory
import de.elralia.android.R
import de.elralia.android.model.apimodel.ConsentData
import de.elralia.android.model.apimodel.GDPRConsentMeta
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.fragment.BaseToolbarFragment
import de.elralia.android.ui.fragment.dashboard.TariffFragment
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.TextViewClickMovement
import htmlformat.SmallGrayFormatter
import app.service.ElraliaApiService
import java.util.HashMap
import java.util.Locale

@StabilityInferred(parameters = 0)
class PromoAdConsentDetailFragment : BaseToolbarFragment(), MenuProvider, ApiSubscriber.ErrorHandler,
    CustomCheckbox.CheckedChangeListener, TextViewClickMovement.LinkClickListener {

    private var tariffId: String? = null
    private var tariffOptionId: String? = null
    private var contextDeeplink: String? = null
    /**
     * Read from the arguments. Both flags go into ConsentConfigFactory, and when both are true the
     * instruction text is hidden.
     */
    private var adConsentRequired = false
    private var passDataRequired = false
    /**
     * Built once in onCreateView. Its type selects promo or scratch-card handling in navigation
     * and tracking, and its enabled and visible flags decide which checkboxes validateCheckboxes
     * requires. Methods that call getType() through !! depend on onCreateView having run first.
     */
    private var consentConfig: ConsentItem? = null

    private var adConsentCheckbox: CustomCheckbox? = null
    private var passDataCheckbox: CustomCheckbox? = null
    private var submitButton: CustomProgressButton? = null
    private var retryButton: CustomProgressButton? = null

    private var requestManager: ApiManager? = null
    /**
     * Null until TariffConsentCallback stores the response body. Every reader treats null as no
     * consent given.
     */
    private var consentData: ConsentData? = null
    /**
     * Set by GdprMetaCallback. It supplies the checkbox label texts, the link notes and the text
     * hashes sent with the change.
     */
    private var gdprConsentMeta: GDPRConsentMeta? = null

    private var promoId: String? = null
    private var webViewUrl: String? = null
    private var isWinning = false
    /**
     * A non-null lotteryId marks the scratch-card flow: titles, labels and backgrounds then take
     * colors looked up in the wording.
     */
    private var lotteryId: String? = null

    private var progressContainer: View? = null
    private var scrollContainer: NestedScrollView? = null
    private val linkTextParser = SmallGrayFormatter()

    /**
     * Set by the first navigation call. A later call, such as a submit after the automatic proceed
     * from TariffConsentCallback, then cannot open a second screen.
     */
    private var navigationStarted = false
    /**
     * Becomes true on the first checkbox toggle. All three tracking methods send nothing until
     * then.
     */
    private var checkboxChanged = false

    /**
     * Declared as a property initializer so registration happens during construction, as the
     * Activity Result API requires before the fragment starts. When the promo web view modal
     * returns RESULT_OK inside BottomNavActivity, the launcher finds the tariff screen and asks it
     * to scroll. It locates that screen by the top-level tag TariffFragment, then by the child
     * fragment tagged with the class's canonical name.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult: ActivityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK && activity is BottomNavActivity) {
            val fragment = (activity as BottomNavActivity?)?.supportFragmentManager?.findFragmentByTag("TariffFragment")

            if (fragment != null) {
                val tariffFragment = fragment.childFragmentManager.findFragmentByTag(TariffFragment::class.java
                    .canonicalName) as TariffFragment

                tariffFragment.scheduleScroll("scrollTariff")
            }
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): PromoAdConsentDetailFragment {
            // All argument keys are read later, in onCreateView and onResume, not here.
            val fragment = PromoAdConsentDetailFragment()
            fragment.setArguments(args)
            return fragment
        }

        // Static accessors used by the response callbacks.
        @JvmStatic
        fun saveBewConsents(fragment: PromoAdConsentDetailFragment) {
            // Only sends the journey-error tracking event through saveBewPermissions; no consent
            // is stored here.
            fragment.saveBewPermissions()
        }

        @JvmStatic
        fun getConsentData(fragment: PromoAdConsentDetailFragment): ConsentData? {
            return fragment.consentData
        }

        @JvmStatic
        fun reloadAdConsent(fragment: PromoAdConsentDetailFragment, reload: Boolean) {
            // Loads the GDPR meta texts, not the consents themselves. The response lands in
            // GdprMetaCallback.
            fragment.loadGdprMeta(reload)
        }

        @JvmStatic
        fun setConsentData(fragment: PromoAdConsentDetailFragment, data: ConsentData?) {
            fragment.consentData = data
        }

        @JvmStatic
        fun setGdprConsentMeta(fragment: PromoAdConsentDetailFragment, meta: GDPRConsentMeta?) {
            fragment.gdprConsentMeta = meta
        }

        @JvmStatic
        fun onConsentsAccepted(fragment: PromoAdConsentDetailFragment) {
            fragment.proceedAfterConsent()
        }

        @JvmStatic
        fun onAdConsentChanged(fragment: PromoAdConsentDetailFragment) {
            // Runs when the change request returns 200 and finishes the tracking journey.
            fragment.saveBewPermissionsOnPause()
        }

        @JvmStatic
        fun onGdprMetaLoaded(fragment: PromoAdConsentDetailFragment) {
            fragment.showConsentTexts()
        }
    }

    /**
     * Fetches the aggregated consents for the user's msisdn. Without a request manager or a key,
     * nothing is sent and the progress overlay stays up. reload is false on resume and true when
     * the call is repeated after a session refresh.
     */
    fun loadTariffConsents(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val key = requestManager?.buildKey(this, "SUB_TARIFF_PROMOTION_AD_CONSENT_GET")
        if (key != null) {
            val callback = createTariffConsentCallback(key)
            requestManager?.enqueue(
                ElraliaApiService.getInstance().getConsentAggregated(msisdn, null),
                callback,
                reload,
            )
        }
    }

    private fun createTariffConsentCallback(key: String): TariffConsentCallback {
        return TariffConsentCallback(key, this, requireContext())
    }

    /**
     * Same pattern as loadTariffConsents. The key SUB_GDPR_META_GET is also what handleAuthError
     * matches to repeat this call.
     */
    private fun loadGdprMeta(reload: Boolean) {
        val key = requestManager?.buildKey(this, "SUB_GDPR_META_GET")
        if (key != null) {
            val callback = createGdprMetaCallback(key)
            requestManager?.enqueue(
                ElraliaApiService.getInstance().getGdprConsents(),
                callback,
                reload,
            )
        }
    }

    private fun createGdprMetaCallback(key: String): GdprMetaCallback {
        return GdprMetaCallback(key, this, requireContext())
    }

    private fun bindViews(view: View?) {
        if (view != null) {
            submitButton = view.findViewById(R.id.submit)
            retryButton = view.findViewById(R.id.retry)
            adConsentCheckbox = view.findViewById(R.id.ad_consent)
            passDataCheckbox = view.findViewById(R.id.pass_data)
            // Registers the fragment as listener, so each toggle runs onCheckedChanged and
            // refreshes the button choice.
            adConsentCheckbox?.setOnCheckedChangeListener(this)
            passDataCheckbox?.setOnCheckedChangeListener(this)
        }
    }

    /**
     * Called once the GDPR texts arrive. It hides the progress overlay and handles each of BEW and
     * DAT found in the meta. A consent already given hides its checkbox; a missing one shows the
     * checkbox with its linked label. The checked state mirrors the stored consent, so a hidden,
     * already-given consent counts as checked during validation and tracking. With no meta, only
     * the button state is refreshed.
     */
    private fun showConsentTexts() {
        adConsentCheckbox?.clearLabel()
        passDataCheckbox?.clearLabel()
        progressContainer?.visibility = View.GONE

        val meta = gdprConsentMeta
        if (meta != null) {
            val bewText = meta.getText("BEW")
            if (bewText != null) {
                val adConsentAccepted = consentData != null && consentData!!.isAdConsent
                if (adConsentAccepted) {
                    adConsentCheckbox?.visibility = View.GONE
                } else {
                    adConsentCheckbox?.visibility = View.VISIBLE
                    adConsentCheckbox?.setLabelTextWithListener(linkTextParser.format(bewText.text), this)
                    if (activity != null && lotteryId != null) {
                        // In the scratch-card flow the looked-up wording value must be a string
                        // that Color.parseColor accepts, or it throws.
                        adConsentCheckbox?.setLabelColor(Color.parseColor(WordingManager.getInstance().lookup(
                            getActivity()!!.getString(R.string.scratchcard_label_color_key)
                        )))
                    }
                }
                adConsentCheckbox?.setChecked(adConsentAccepted)
            }

            val datText = meta.getText("DAT")
            if (datText != null) {
                val dataAccepted = consentData != null && consentData!!.isPassData
                if (dataAccepted) {
                    passDataCheckbox?.visibility = View.GONE
                } else {
                    passDataCheckbox?.visibility = View.VISIBLE
                    passDataCheckbox?.setLabelTextWithListener(linkTextParser.format(datText.text), this)
                    if (activity != null && lotteryId != null) {
                        passDataCheckbox?.setLabelColor(Color.parseColor(WordingManager.getInstance().lookup(
                            getActivity()!!.getString(R.string.scratchcard_label_color_key)
                        )))
                    }
                }
                passDataCheckbox?.setChecked(dataAccepted)
            }
        }

        updateSubmitState()
    }

    /**
     * Chooses between two buttons that share one click action. Example: the stored pass data is
     * false and its checkbox is unchecked, so the retry button shows; checking the box falls
     * through to the submit button. A missing checkbox reads as null, not false, so its branch is
     * skipped.
     */
    private fun updateSubmitState() {
        val data = consentData
        if (data == null) {
            showSubmitButton()
        } else if (data.isPassData && data.isAdConsent) {
            showSubmitButton()
        } else if (!data.isPassData && passDataCheckbox?.isChecked() == false) {
            showRetryButton()
        } else if (!data.isAdConsent && adConsentCheckbox?.isChecked() == false) {
            showRetryButton()
        } else {
            showSubmitButton()
        }
    }

    fun showSubmitButton() {
        retryButton?.visibility = View.GONE
        submitButton?.visibility = View.VISIBLE
    }

    fun showRetryButton() {
        retryButton?.visibility = View.VISIBLE
        submitButton?.visibility = View.GONE
    }

    /**
     * Marks each required but unchecked checkbox with the wording error and returns false if any
     * was marked. Ad consent is required when the config is enabled, and pass data when the config
     * is visible. With no config, every check passes.
     */
    fun validateCheckboxes(): Boolean {
        var valid = true
        val errorText = WordingManager.getInstance().lookup(this@PromoAdConsentDetailFragment.getString(R.string.errors_EU_195))

        if (consentConfig != null && consentConfig!!.enabled && adConsentCheckbox != null && !adConsentCheckbox!!.isChecked()) {
            adConsentCheckbox?.setError(errorText)
            valid = false
        }
        if (consentConfig != null && consentConfig!!.visible && passDataCheckbox != null && !passDataCheckbox!!.isChecked()) {
            passDataCheckbox?.setError(errorText)
            valid = false
        }
        return valid
    }

    /**
     * Sends the journey-error event, tagged promotion or scratchcard by config type; any other
     * type sends nothing. It needs consentConfig to be set and runs only after a checkbox was
     * toggled.
     */
    fun saveBewPermissions() {
        if (checkboxChanged && context != null) {
            when (consentConfig!!.getType()) {
                "AD_CONSENT_PROMO" -> TrackingManager.getInstance(requireContext()).trackJourneyError("save BEW permissions", buildTrackingMap("promotion"))
                "AD_CONSENT_SCRATCH_GAME" -> TrackingManager.getInstance(requireContext()).trackJourneyError("save BEW permissions", buildTrackingMap("scratchcard"))
            }
        }
    }

    /**
     * Same guard and tags as saveBewPermissions, but it starts the journey. It is called from the
     * submit and retry buttons.
     */
    fun saveBewPermissionsOnResume() {
        if (checkboxChanged && context != null) {
            when (consentConfig!!.getType()) {
                "AD_CONSENT_PROMO" -> TrackingManager.getInstance(requireContext()).trackJourneyStart("save BEW permissions", buildTrackingMap("promotion"))
                "AD_CONSENT_SCRATCH_GAME" -> TrackingManager.getInstance(requireContext()).trackJourneyStart("save BEW permissions", buildTrackingMap("scratchcard"))
            }
        }
    }

    /**
     * Same guard and tags, but it finishes the journey. It runs after the change request returns
     * 200.
     */
    fun saveBewPermissionsOnPause() {
        if (checkboxChanged && context != null) {
            when (consentConfig!!.getType()) {
                "AD_CONSENT_PROMO" -> TrackingManager.getInstance(requireContext()).trackJourneyFinish("save BEW permissions", buildTrackingMap("promotion"))
                "AD_CONSENT_SCRATCH_GAME" -> TrackingManager.getInstance(requireContext()).trackJourneyFinish("save BEW permissions", buildTrackingMap("scratchcard"))
            }
        }
    }

    /**
     * The checked states come from the checkboxes. Each Shown flag is no when that consent was
     * already stored, because showConsentTexts hides that checkbox. Example: stored ad consent
     * true and an unchecked pass-data box give AllowContactMe yes, AllowContactMeShown no,
     * AllowDataUsage no and AllowDataUsageShown yes.
     */
    fun buildTrackingMap(bewPartOfFlow: String): HashMap<String, String> {
        val adConsentGiven = consentData != null && consentData!!.isAdConsent
        val data: HashMap<String, String> = java.util.HashMap<String, String>()
        data["o.BEWAllowContactMe"] = if (adConsentCheckbox?.isChecked() == true) "yes" else "no"
        data["o.BEWAllowContactMeShown"] = if (adConsentGiven) "no" else "yes"
        data["o.BEWAllowDataUsage"] = if (passDataCheckbox?.isChecked() == true) "yes" else "no"
        data["o.BEWAllowDataUsageShown"] = if (consentData != null && consentData!!.isPassData) "no" else "yes"
        data.put("o.o.BEWPartOfFlow", bewPartOfFlow)
        return data
    }

    /**
     * Posts both consent flags together with the hash of each GDPR text. A consent already stored
     * is always sent as true, so this screen cannot withdraw it. Otherwise the checkbox state is
     * sent, and false when the checkbox is missing.
     */
    private fun sendAdConsentChange(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val attrs = JsonObject()
        attrs.addProperty("ad_consent_text_hash", ResponseCacheHelper.getConsentHash(gdprConsentMeta, "BEW"))
        attrs.addProperty("pass_data_text_hash", ResponseCacheHelper.getConsentHash(gdprConsentMeta, "DAT"))

        if (consentData != null && consentData!!.isAdConsent) {
            attrs.addProperty("ad_consent", true)
        } else {
            attrs.addProperty("ad_consent", adConsentCheckbox != null && adConsentCheckbox!!.isChecked())
        }
        if (consentData != null && consentData!!.isPassData) {
            attrs.addProperty("pass_data", true)
        } else {
            attrs.addProperty("pass_data", passDataCheckbox != null && passDataCheckbox!!.isChecked())
        }

        val consentRequest = ElraliaApiService.getInstance().setConsentAggregated(msisdn, attrs)
        // The key SUB_ADCONSENT_CHANGE routes errors and the 401 retry back to this method.
        val key = requestManager?.buildKey(this, "SUB_ADCONSENT_CHANGE")
        if (key != null) {
            requestManager?.enqueue(
                consentRequest,
                createAdConsentChangeCallback(key),
                reload,
            )
        }
    }

    private fun createAdConsentChangeCallback(key: String): AdConsentChangeCallback {
        return AdConsentChangeCallback(key, this, requireContext())
    }

    fun proceedAfterConsent() {
        // Types other than the two handled ones do nothing. consentConfig must be non-null here.
        when (consentConfig!!.getType()) {
            "AD_CONSENT_PROMO" -> navigateToPromoWebview()
            "AD_CONSENT_SCRATCH_GAME" -> navigateToScratchCard()
        }
    }

    /**
     * The first call schedules the modal 200 ms later on the view's message queue. Any later call
     * presses back instead, which leaves this screen. -0x1 is the ARGB int for opaque white.
     */
    fun navigateToPromoWebview() {
        if (!navigationStarted) {
            navigationStarted = true
            val args = Bundle()
            args.putString("CONTEXT_DEEPLINK", contextDeeplink)
            args.putString("PROMO_ID", promoId)
            args.putString("WebViewUrl", webViewUrl)
            args.putInt("BackgroundColor", -0x1)
            args.putString("PROMO_TARIFF_ID", tariffId)
            args.putString("PROMO_TARIFF_OPTION_ID", tariffOptionId)
            args.putInt("SUB_CONTENT", 91)

            if (activity != null && view != null) {
                view!!.postDelayed({ openPromoWebview(args) }, 200)
            }
        } else if (activity != null && activity!!.onBackPressedDispatcher != null) {
            activity!!.onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun openPromoWebview(args: Bundle) {
        args.putString("BACK_TARGET", "StatusFragment")
        NavigationManager.openModal(activity, PromoDetailWebviewFragment::class.java, args, resultLauncher)
    }

    /**
     * Works like navigateToPromoWebview, except that a later call does nothing. The scratch card
     * opens as a regular fragment, not a modal.
     */
    fun navigateToScratchCard() {
        if (!navigationStarted) {
            navigationStarted = true
            val args = Bundle()
            args.putBoolean("is_winning", isWinning)
            args.putString("lottery_id", lotteryId)

            if (activity != null && view != null) {
                view!!.postDelayed({ openScratchCard(args) }, 200)
            }
        }
    }

    private fun openScratchCard(args: Bundle) {
        NavigationManager.openFragment(activity, ScratchCardFragment::class.java, args, -1)
    }

    /**
     * Reads every argument and builds consentConfig before inflating, because the views and later
     * callbacks depend on them. With no arguments bundle, the title and description are empty and
     * both required flags are false.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var titleText: String? = ""
        var descriptionText: String? = ""
        var consentType: String? = null
        // Must be set before onResume, because every request is enqueued through it.
        requestManager = ApiManager.getInstance()

        val args = this.arguments
        if (args != null) {
            tariffId = args.getString("PROMO_TARIFF_ID")
            tariffOptionId = args.getString("PROMO_TARIFF_OPTION_ID")
            contextDeeplink = args.getString("CONTEXT_DEEPLINK")
            adConsentRequired = args.getBoolean("ADCONSENT_REQUIRED_BEW")
            passDataRequired = args.getBoolean("ADCONSENT_REQUIRED_DAT")
            titleText = args.getString("ADCONSENT_HEADLINE")
            descriptionText = args.getString("ADCONSENT_SUBLINE")
            consentType = args.getString("CONSENT_TYPE")
            isWinning = args.getBoolean("is_winning")
            lotteryId = args.getString("lottery_id")
        }

        consentConfig = ConsentConfigFactory.create(consentType, adConsentRequired, passDataRequired, titleText, descriptionText)

        val rootView = inflater.inflate(R.layout.fragment_promo_consent_detail, container, false)
        progressContainer = rootView.findViewById(R.id.progessContainer)
        scrollContainer = rootView.findViewById(R.id.scrollerView)
        // In the scratch-card flow, the scroll area and the progress overlay share the wording
        // background color.
        if (activity != null && lotteryId != null) {
            val backgroundColor = Color.parseColor(WordingManager.getInstance().lookup(
                getActivity()!!.getString(R.string.background_color_key)
            ))
            scrollContainer?.setBackgroundColor(backgroundColor)
            progressContainer?.setBackgroundColor(backgroundColor)
        }
        val progressBar = progressContainer?.findViewById<ProgressBar?>(R.id.progressBar)
        UiHelpers.setProgressBarColor(progressBar)
        bindViews(rootView)

        return rootView
    }

    /**
     * The menu provider is bound to the view lifecycle and is active only while RESUMED, so it is
     * removed together with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MenuHost).addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        if (!TextUtils.isEmpty(consentConfig?.title)) {
            val titleView = view.findViewById<CustomTextView>(R.id.title)
            titleView.setFormattedText(consentConfig?.title)
            if (activity != null && lotteryId != null) titleView.setTextColor(Color.parseColor(WordingManager.getInstance()
                .lookup(this@PromoAdConsentDetailFragment.getString(R.string.scratchcard_label_color_key))))
        }
        if (!TextUtils.isEmpty(consentConfig?.description)) {
            val descView = view.findViewById<CustomTextView>(R.id.description)
            descView.setFormattedText(consentConfig?.description)
            descView.visibility = View.VISIBLE
            if (activity != null && lotteryId != null) descView.setTextColor(Color.parseColor(WordingManager.getInstance()
                .lookup(this@PromoAdConsentDetailFragment.getString(R.string.scratchcard_label_color_key))))
        }
        val instructionView = view.findViewById<CustomTextView>(R.id.consentInstruction)
        if (activity != null && lotteryId != null) instructionView.setTextColor(Color.parseColor(WordingManager.getInstance()
            .lookup(this@PromoAdConsentDetailFragment.getString(R.string.scratchcard_label_color_key))))
        // The instruction is hidden only when both consents are required.
        if (adConsentRequired && passDataRequired) {
            instructionView.visibility = View.GONE
        }

        submitButton?.btn?.setEnabled(true)
        // Navigation starts right after the change is enqueued, without waiting for its response.
        // An invalid form scrolls back to the top, where the error marks are.
        submitButton?.btn?.setOnClickListener({ v: View? ->
            if (validateCheckboxes()) {
                saveBewPermissionsOnResume()
                sendAdConsentChange(false)
                proceedAfterConsent()
            } else {
                val scrollView = scrollContainer
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0)
                }
            }
        })
        submitButton?.setButtonText(WordingManager.getInstance().lookup(getString(R.string.LR2G_JX)))

        retryButton?.btn?.setEnabled(true)
        // Same action as the submit button. The two differ only in which one updateSubmitState
        // makes visible.
        retryButton?.btn?.setOnClickListener({ v: View? ->
            if (validateCheckboxes()) {
                saveBewPermissionsOnResume()
                sendAdConsentChange(false)
                proceedAfterConsent()
            } else {
                scrollContainer?.scrollTo(0, 0)
            }
        })
        retryButton?.setButtonText(WordingManager.getInstance().lookup(getString(R.string.LR2G_JX)))
    }

    /**
     * promoId and webViewUrl are reset and reread from the arguments on every resume; each is null
     * if its key is absent. The consents are then fetched again, which restarts the chain through
     * the callbacks.
     */
    override fun onResume() {
        super.onResume()
        this.onResumeHook()
        promoId = ""
        val args = this.arguments
        if (args != null) {
            promoId = args.getString("PROMO_ID")
        }
        webViewUrl = ""
        if (args != null) {
            webViewUrl = args.getString("PROMO_DETAIL_URL")
        }
        setupToolbar(2, "")
        progressContainer?.visibility = View.VISIBLE
        loadTariffConsents(false)
    }

    /**
     * A 401 refreshes the session and then repeats the failed request by its key, with reload
     * true. Any other status, while the fragment is attached, leaves the screen with an immediate
     * back press. The error is then shown through ResponseCacheHelper 500 ms later on the main
     * looper, using the context that was passed in.
     */
    override fun onHttpError(context: Context, status: Int, requestData: RequestData?, key: String?, isHandled: Boolean) {
        progressContainer?.visibility = View.GONE
        if (status == 401) {
            AccountManager.getInstance().refreshSession(getContext(), Runnable { handleAuthError(key) })
        } else if (activity != null && isAdded) {
            Handler(Looper.getMainLooper()).postDelayed({
                    showErrorDialog(context, requestData, isHandled)
                }, 500)
            if (activity != null && activity!!.onBackPressedDispatcher != null) {
                activity!!.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private fun handleAuthError(key: String?) {
        // Keys other than the three request keys are ignored.
        when (key) {
            "SUB_TARIFF_PROMOTION_AD_CONSENT_GET" -> loadTariffConsents(true)
            "SUB_GDPR_META_GET" -> loadGdprMeta(true)
            "SUB_ADCONSENT_CHANGE" -> sendAdConsentChange(true)
        }
    }

    private fun showErrorDialog(context: Context, requestData: RequestData?, isHandled: Boolean) {
        ResponseCacheHelper.handleError(context, requestData, isHandled)
    }

    /**
     * The url's prefix before the first underscore selects the text. For bew_info the code is BEW;
     * any other prefix falls back to DAT. The note is then looked up by the full url in that
     * text's notes and shown as a headline dialog.
     */
    override fun onLinkClick(url: String?, linkText: String?, linkType: TextViewClickMovement.LinkType?) {
        var code = url.orEmpty().split("_").toTypedArray()[0]
        code = code.uppercase(Locale.getDefault())
        val prefix = if (code == "BEW") "BEW" else "DAT"
        val consentText: GDPRConsentMeta.ConsentMetaText? = gdprConsentMeta?.getText(prefix)
        if (consentText != null) {
            val consentInfo = consentText.notes.get(url)
            val noteObject: JsonObject = consentInfo.asJsonObject
            val ctx = context
            if (ctx != null) {
                UiHelpers.showHeadlineDialog(ctx, noteObject)
            }
        }
    }

    override fun onCheckedChanged(checkbox: CustomCheckbox, state: CustomCheckbox.State) {
        updateSubmitState()
        // Records that the user touched a checkbox, which enables the tracking calls.
        checkboxChanged = true
    }

    /**
     * Adds no items. The provider only handles the home item in onMenuItemSelected.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Home is consumed even when the fragment is detached. Other items return false and are
        // left to other handlers.
        if (menuItem.itemId == android.R.id.home) {
            if (isAdded && activity != null && activity!!.onBackPressedDispatcher != null) {
                activity!!.onBackPressedDispatcher.onBackPressed()
            }
            return true
        }
        return false
    }
}
