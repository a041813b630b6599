/*
 * Shows a read-only summary of a belated number-porting request, which arrives as MnpData, and
 * submits it once the user ticks a commission checkbox. When the view is created, an init request
 * fetches a process id. The confirm request and the contract-summary PDF download both send that
 * id, so both rely on init having succeeded first. Three nested ApiSubscriber observers handle the
 * replies and write back into the fragment's processId, progress bar and buttons. Their HTTP
 * errors flow into onHttpError, which refreshes the session on 401 and replays the request named
 * by its key, or maps form field errors back to the previous screen and pops this one.
 */
package de.elralia.android.ui.fragment.service.forms.belatedmnp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.setFragmentResult
import app.image.FileHelper
import app.image.JsonHelper
import app.image.LinkHelper
import app.service.ElraliaApiService
import de.elralia.android.R
import de.elralia.android.model.apimodel.BmnpInitData
import de.elralia.android.model.apimodel.MnpData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.SimType
import de.elralia.android.model.apimodel.SimcardData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextView
import okhttp3.ResponseBody
import retrofit2.adapter.rxjava.Result
import java.io.File
import java.io.IOException

/**
 * Besides showing the summary, the fragment is nextButton's click listener and the error handler
 * that the observers call through onHttpError.
 */
class BelatedMnpConfirmFragment : FormFragment(), View.OnClickListener, ApiSubscriber.ErrorHandler {

    /**
     * nextButton and confirmButton are both looked up under R.id.confirm_button. Each stays
     * disabled until the commission checkbox is checked, shows progress while a confirm request
     * runs and hides it again on a failed reply.
     */
    private var nextButton: CustomProgressButton? = null
    private var confirmButton: CustomProgressButton? = null
    private var progressBar: ProgressBar? = null

    private var mnpData: MnpData? = null
    private var requestManager: ApiManager? = null

    private var contractSummaryText: TextView? = null
    private var scrollView: NestedScrollView? = null

    /**
     * Process id from the init reply. It stays empty until InitObserver stores it, and it is empty
     * again if a successful reply has no body. It is sent with the confirm and contract-summary
     * requests.
     */
    private var processId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // SUB_CONTENT becomes screenId; Bundle.getInt yields 0 when the key is absent.
        arguments?.let {
            screenId = it.getInt("SUB_CONTENT")
        }

        val view = inflater.inflate(R.layout.fragment_belatedmnp_confirm, container, false)

        requestManager = ApiManager.getInstance()

        // Porting data entered on earlier steps. When it is absent, the summary rows below stay
        // unfilled and initPorting sends null.
        mnpData = arguments?.getParcelable("data")
        nextButton = view.findViewById(R.id.confirm_button)
        nextButton?.isEnabled = false
        nextButton?.btn?.setOnClickListener(this)

        confirmButton = view.findViewById(R.id.confirm_button)
        progressBar = view.findViewById(R.id.progressBar)
        confirmButton?.isEnabled = false
        confirmButton?.btn?.setOnClickListener(::onConfirmButtonClick)
        val contentScrollView = view.findViewById<NestedScrollView>(R.id.contentScrollView)


        val advance_text = view.findViewById<CustomTextView>(R.id.advance_text)

        val siteInfo = UserDataManager.getInstance().getUserType(inflater.context)
        if (siteInfo != "PUC") {
            advance_text.setTextFromResource(R.string.BELATED_MNP_CURRENT_PROVIDER_TITLE)
        } else {
            advance_text.setTextFromResource(R.string.BELATED_MNP_CURRENT_PROVIDER_TITLE_ESIM)
        }

        val phone_number = view.findViewById<CustomTextView>(R.id.phone_number)
        val provider = view.findViewById<CustomTextView>(R.id.provider)
        val gender = view.findViewById<CustomTextView>(R.id.gender)
        val first_name = view.findViewById<CustomTextView>(R.id.first_name)
        val last_name = view.findViewById<CustomTextView>(R.id.last_name)
        val birth_day = view.findViewById<CustomTextView>(R.id.birth_day)


        val sim_type: TextView = view.findViewById<CustomTextView>(R.id.sim_type)
        val sim_size: TextView = view.findViewById<CustomTextView>(R.id.sim_size)


        val checkbox = view.findViewById<CustomCheckbox>(R.id.custom_checkbox)

        checkbox.setLabelText(WordingManager.getInstance().lookup(getString(R.string.BELATED_MNP_CONFIRMATION_COMMISSION)))
        // The checkbox ends unchecked, so both buttons stay disabled until the user ticks the box.
        checkbox.setChecked(true)
        checkbox.setChecked(false)

        // Enables both buttons exactly while the box is CHECKED; any other state disables them.
        checkbox.setOnCheckedChangeListener(object : CustomCheckbox.CheckedChangeListener {

            override fun onCheckedChanged(
                checkbox: CustomCheckbox,
                state: CustomCheckbox.State
            ) {
                nextButton?.isEnabled = (state == CustomCheckbox.State.CHECKED)
                confirmButton?.isEnabled = (state == CustomCheckbox.State.CHECKED)

            }
        })

        val asap = view.findViewById<View>(R.id.asap)
        val normal = view.findViewById<View>(R.id.normal)

        contractSummaryText = view.findViewById(R.id.contract_summary)


        if (mnpData != null) {
            val valueParts: MnpData? = mnpData
            // Each date row shows only for one exact value: "eoc" shows the asap view and "asap"
            // shows the normal view. Null or any other value hides both.
            if ("eoc".equals(valueParts?.portingDateType)) {
                asap.visibility = View.VISIBLE
            } else {
                asap.visibility = View.GONE
            }
            if ("asap".equals(valueParts?.portingDateType)) {
                normal.visibility = View.VISIBLE
            } else {
                normal.visibility = View.GONE
            }
            phone_number.setFormattedText(valueParts?.msisdn)
            val providerName: String? = valueParts?.provider?.name
            provider.setFormattedText(providerName)
            // Only the exact value "mrs" selects the female label; null or any other salutation
            // falls back to the male label.
            val selectedSalutation: String? = if ("mrs".equals(valueParts?.salutation)) {
                getString(R.string.ACCOUNTING_FEMALE)
            } else {
                getString(R.string.ACCOUNTING_MALE)
            }
            gender.setFormattedText(WordingManager.getInstance().lookup(selectedSalutation))
            first_name.setFormattedText(valueParts?.firstName)
            last_name.setFormattedText(valueParts?.lastName)
            birth_day.setFormattedText(valueParts?.dateOfBirth)
            val otherSelected: String? = context?.getString(R.string.BELATED_MNP_COMMCENTER)
            val select_sim_type = WordingManager.getInstance().lookup(otherSelected)
            val esimSelected: String? = context?.getString(R.string.BELATED_MNP_ESIM)
            val esim_type = WordingManager.getInstance().lookup(esimSelected)
            // The SIM type row follows the account's current SIM from UserDataManager, not
            // mnpData. A type equal to SimType.Esim.value shows the eSIM wording; anything else,
            // including no SIM card, shows the commcenter wording. sim_size shows mnpData.simType
            // unchanged.
            val simcard: SimcardData? = UserDataManager.getInstance().simcard
            sim_type.text =
                if (simcard?.simType == SimType.Esim.value) esim_type else select_sim_type

            sim_size.text = valueParts?.simType


            // format label text and link to PDF
            val linkKey: String =
                WordingManager.getInstance().lookup(context?.getString(R.string.link_contract_summery))

            val contractSummaryTemplate: String =
                WordingManager.getInstance().lookup(context?.getString(R.string.BELATED_MNP_SUMMARY_CHECK_SUMMARY))

            // The looked-up link text replaces the {CONTRACT_SUMMARY_PDF} placeholder, and the
            // same linkKey is then passed to LinkHelper as the text to link.
            val contractSummaryWithLink: String =
                contractSummaryTemplate.replace("{CONTRACT_SUMMARY_PDF}", linkKey)

            // Tapping the link starts the PDF download only while the fragment still has a
            // context.
            contractSummaryText?.text = contractSummaryWithLink

            //link click handle
            contractSummaryText?.let { textView ->
                LinkHelper.setLinkedText(textView, linkKey) {
                    context?.let {
                        loadContractSummary(false)
                    }
                }
            }
        }


        // Each scroll of the content view updates the shadow through onScrollChanged.
        contentScrollView?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener
            { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
            })

        return view
    }

    override fun onDestroyView() {
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    /**
     * Back press is suppressed on this screen, and the summary view is tracked on every resume,
     * not only the first.
     */
    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
        suppressBackPress = true
        trackSummaryView()
    }

    /**
     * Init runs as soon as the view exists, so processId is requested before the user can confirm.
     * It runs again whenever the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initPorting(false)
    }

    /**
     * Downloads the booking document for the current msisdn and processId. The progress bar shown
     * here is hidden by ContractSummaryObserver once a response arrives. isRepeatRequest is true
     * only when retryRequest replays the call after a session refresh.
     */
    private fun loadContractSummary(isRepeatRequest: Boolean) {
        progressBar?.visibility = View.VISIBLE
        val userData = UserDataManager.getInstance()
        val msisdn = userData.getMsisdn(context)
        val apiManager = ApiManager.getInstance()
        apiManager.enqueue(
            ElraliaApiService.instance.getMnpBookingDocument(
                msisdn,
                processId
            ),
            ContractSummaryObserver(
                apiManager.buildKey(
                    this@BelatedMnpConfirmFragment,
                    "SUB_BMNP_CONTRACT_SUMMARY_DOCUMENT"
                ),
                this@BelatedMnpConfirmFragment, requireContext()
            ),
            isRepeatRequest
        )
    }

    // callbacks for the belated MNP confirm and init requests

    fun getConfirmCallback(key: String?): ApiSubscriber {
        // The key must be non-null, because every observer constructor applies !! to it.
        return ConfirmObserver(key, this@BelatedMnpConfirmFragment, requireContext())
    }

    fun getInitCallback(key: String?): ApiSubscriber {
        return InitObserver(key, this@BelatedMnpConfirmFragment, requireContext())
    }

    /**
     * Unlike the init and confirm observers, this one passes null as the third super argument
     * where they pass the fragment.
     */
    class ContractSummaryObserver : ApiSubscriber {
        private val fragment: BelatedMnpConfirmFragment?

        constructor(key: String?, fragment: BelatedMnpConfirmFragment?, context : Context): super(
            context,
            key!!,
            null
        ) {
            this.fragment = fragment
        }


        /**
         * On a success code, the body is saved to a fixed file name in the cache directory and
         * handed to FileHelper.shareFile if the file exists. An IOException is swallowed, so the
         * user sees no message. A null response returns without hiding the progress bar.
         */
        override fun onNext(responseData: Any?) {
            super.onNext(responseData)
            val data = responseData as Result<ResponseBody>?
            val response = data?.response()
            if (response != null) {
                val httpStatus = response.code()
                if (ResponseCacheHelper.isSuccessCode(httpStatus)) {
                    fragment?.progressBar?.visibility = View.GONE

                    try {
                        val file = File(context.cacheDir, "Vertragszusammenfassung.pdf")
                        FileHelper.saveResponseToFile(file, response)
                        if (file.exists()) {
                            FileHelper.shareFile(file, context)
                        }
                    } catch (ex: IOException) {
                    }
                } else {
                    fragment?.progressBar?.visibility = View.GONE

                    // Non-success codes go through the fragment's error routing with this
                    // request's key, so a 401 replays the download after the session refresh.
                    fragment?.onHttpError(
                        context,
                        httpStatus,
                        JsonHelper.parseRequestData(data),
                        "SUB_BMNP_CONTRACT_SUMMARY_DOCUMENT",
                        false
                    )
                }
            }
        }
    }

    /**
     * Sends the entered porting data with the account's SIM type and msisdn; the reply goes to
     * InitObserver. If requestManager is null, no key is built and nothing is enqueued, so the
     * progress bar stays visible.
     */
    private fun initPorting(isRepeatRequest: Boolean) {
        progressBar?.visibility = View.VISIBLE
        val userData = UserDataManager.getInstance()
        
        val simType = userData.simcard?.simType
        val msisdn = userData.getMsisdn(context)

        val key = requestManager?.buildKey(this@BelatedMnpConfirmFragment, "SUB_BMNP_INIT")
        val callback = if (key != null) getInitCallback(key) else null

        val observable = ElraliaApiService.instance.initMnpPorting(
            msisdn,
            mnpData,
            simType
        )

        if (callback != null) {
            requestManager?.enqueue(observable, callback, isRepeatRequest)
        }
    }

    /**
     * Submits the porting for the current processId. Unlike initPorting, it leaves the progress
     * bar alone, because the pressed button shows its own progress.
     */
    private fun confirmPorting(isRepeatRequest: Boolean) {

        val userData = UserDataManager.getInstance()
        val msisdn = userData.getMsisdn(context)

        val key = requestManager?.buildKey(this@BelatedMnpConfirmFragment, "SUB_BMNP_CONFIRM")
        val callback = if (key != null) getConfirmCallback(key) else null

        val observable = ElraliaApiService.getInstance().confirmMnpPorting(
            msisdn,
            processId
        )

        if (callback != null) {
            requestManager?.enqueue(observable, callback, isRepeatRequest)
        }
    }

    /**
     * Stores the process id from a successful init reply into the fragment, which the confirm and
     * download requests then send.
     */
    class InitObserver : ApiSubscriber {
        private val fragment: BelatedMnpConfirmFragment?

        constructor(key: String?, fragment: BelatedMnpConfirmFragment?, context: Context)
                : super(context, key!!, fragment) {
            this.fragment = fragment
        }


        override fun onNext(responseData: Any?) {
            super.onNext(responseData)
            val data = responseData as Result<BmnpInitData>?
            if (responseData != null && data?.response() != null) {
                val response = data.response()
                // response() was checked non-null just above, so the 400 fallback only satisfies
                // the nullable type.
                val httpStatus = response?.code() ?: 400
                if (ResponseCacheHelper.isSuccessCode(httpStatus)) {
                    if (fragment != null) {
                        fragment.processId = response?.body()?.processId ?: ""
                    }
                    fragment?.progressBar?.visibility = View.GONE

                } else {
                    // Error codes leave the progress bar shown. The key SUB_BMNP_INIT makes
                    // onHttpError choose handleInitError.
                    fragment?.onHttpError(
                        context,
                        httpStatus,
                        JsonHelper.parseRequestData(data),
                        "SUB_BMNP_INIT",
                        false
                    )
                }
            }
        }
    }

    /**
     * Handles the confirm reply. Success clears cached account data, returns to the root screen
     * and announces the result; failure resets the buttons.
     */
    class ConfirmObserver : ApiSubscriber {
        private val fragment: BelatedMnpConfirmFragment?

        constructor(key: String?, fragment: BelatedMnpConfirmFragment?, context: Context)
                : super(
            context, key!!,
            fragment
        ) {
            this.fragment = fragment
        }


        override fun onNext(responseData: Any?) {
            super.onNext(responseData)
            val data = responseData as Result<Unit>?
            if (responseData != null && data?.response() != null) {
                val response = data.response()
                val httpStatus = response?.code() ?: 400
                if (ResponseCacheHelper.isSuccessCode(httpStatus)) {
                    // After a confirmed porting, the cached tariff summary, tariff list, bookable
                    // tariff options and promotions for this msisdn are all deleted.
                    val msisdn = UserDataManager.getInstance().getMsisdn(context)
                    ResponseCacheHelper.deleteCacheFile(
                        context,
                        ElraliaApiService.instance.buildTariffSummaryKey(msisdn)
                    )
                    ResponseCacheHelper.deleteCacheFile(
                        context,
                        ElraliaApiService.instance.buildTariffsKey(msisdn)
                    )
                    ResponseCacheHelper.deleteCacheFile(
                        context,
                        ElraliaApiService.instance.buildBookableTariffOptionsKey(msisdn)
                    )
                    ResponseCacheHelper.deleteCacheFile(
                        context,
                        ElraliaApiService.instance.buildPromotionsKey(msisdn)
                    )


                    val message : String = WordingManager.getInstance().lookup(fragment?.getString(R.string.BELATED_MNP_SUCCESS))


                    // The activity is captured here for the delayed snackbar. That snackbar runs
                    // 500 ms later on the main looper, after popToRoot below has already been
                    // called.
                    val selectedActivity: Activity? = fragment?.activity
                    Handler(Looper.getMainLooper()).postDelayed({ showCopyHint(selectedActivity, message) }, 500)

                    NavigationManager.popToRoot(selectedActivity, -1, false)
                } else {

                    // On failure, both buttons leave their progress state. The key
                    // SUB_BMNP_CONFIRM makes onHttpError choose handleFormError.
                    fragment?.confirmButton?.hideProgress()
                    fragment?.nextButton?.hideProgress()

                    fragment?.onHttpError(
                        context,
                        httpStatus,
                        JsonHelper.parseRequestData(data),
                        "SUB_BMNP_CONFIRM",
                        false
                    )
                }
            }
        }

        /**
         * Anchors the snackbar on snackbar_helper_view when the activity has one and on
         * main_content otherwise. A null activity shows nothing.
         */
        private fun showCopyHint(activity: Activity?, hintText: String) {
            if (activity != null) {
                val hintAnchor =
                    activity.findViewById<View?>(R.id.snackbar_helper_view)
                UiHelpers.showSnackbar(
                    hintAnchor ?: activity.findViewById<View?>(R.id.main_content),
                    activity.findViewById<View?>(R.id.banner_content), hintText, null
                )
            }
        }
    }

    /**
     * Click handler for nextButton's inner button; it shows that button's progress and submits
     * without the repeat flag.
     */
    override fun onClick(view: View?) {
        nextButton?.showProgress()
        confirmPorting(false)

    }

    /**
     * Replays the request named by key with isRepeatRequest set to true after a session refresh. A
     * null or unknown key replays nothing.
     */
    private fun retryRequest(key: String?, fragment: BelatedMnpConfirmFragment) {
        when (key) {
            "SUB_BMNP_CONTRACT_SUMMARY_DOCUMENT" -> {
                fragment.loadContractSummary(true)
            }

            "SUB_BMNP_INIT" -> {
                fragment.initPorting(true)
            }

            "SUB_BMNP_CONFIRM" -> {
                fragment.confirmPorting(true)
            }
        }
    }

    /**
     * Routes request errors. A 401 refreshes the session and then replays the request through
     * retryRequest. Other codes for SUB_BMNP_INIT go to handleInitError, and every other key, the
     * contract-summary one included, goes to handleFormError. The context parameter goes unused;
     * the fragment's own context is passed on.
     */
    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        isRepeatRequest: Boolean
    ) {
        if (errorCode == 401) {
            AccountManager.getInstance().refreshSession(
                this.context,
                Runnable({ ->
                    retryRequest(key, this@BelatedMnpConfirmFragment)
                })
            )
        }else if ("SUB_BMNP_INIT"  == key ){
            handleInitError(errorData, isRepeatRequest)
        }else {
            handleFormError(errorData, isRepeatRequest)
        }
    }

    /**
     * Only the first form field error is acted on. For example, errors [contact_number/invalid,
     * first_name/missing] lead to handleFieldError("contact_number", "invalid", ...), which sends
     * the field result and pops back. With no field errors, an empty REQUEST_INPUT_FIELD_ERROR
     * result is sent before the generic handler runs, which handleFormError does not do.
     */
    fun handleInitError(data: RequestData?, repeatRequest: Boolean) {
        val errors = data?.error?.formFieldErrors
        if (errors != null && !errors.isEmpty()) {
            if (errors.size > 0) {
                val error = errors[0]
                handleFieldError(error.field, error.type, data, repeatRequest)
            }
        } else {
            setFragmentResult("REQUEST_INPUT_FIELD_ERROR", Bundle())
            ResponseCacheHelper.handleError(
                context,
                data,
                repeatRequest
            )
        }
    }

    /**
     * Same first-error rule as handleInitError, but without the empty fragment result when no
     * field errors are present.
     */
    private fun handleFormError(data: RequestData?, repeatRequest: Boolean) {
        val errors = data?.error?.formFieldErrors
        if (errors != null && !errors.isEmpty()) {
            if (errors.size > 0) {
                val error = errors[0]
                handleFieldError(error.field, error.type, data, repeatRequest)
            }
        } else {
            ResponseCacheHelper.handleError(
                context,
                data,
                repeatRequest
            )
        }
    }

    /**
     * Only contact_number is reported back, as a fragment result carrying fieldName, errorType and
     * trackError, the last being the repeat flag. Any other field gets the generic error handling.
     */
    private fun handleFieldError(
        fieldName: String?,
        errorType: String?,
        data: RequestData?,
        repeatRequest: Boolean
    ) {
        if ("contact_number" == fieldName) {
            setFragmentResult(
                "REQUEST_INPUT_FIELD_ERROR",
                bundleOf(
                    "fieldName" to fieldName,
                    "errorType" to errorType,
                    "trackError" to repeatRequest
                )
            )
        } else {
            ResponseCacheHelper.handleError(context, data, repeatRequest)
        }

        // This screen is popped in both branches, so any field error leaves the summary.
        parentFragmentManager.popBackStack()
    }

    /**
     * Only the vertical offset is used; the shadow depends on scrollY alone.
     */
    private fun onScrollChanged(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {

        updateScrollShadow(scrollY)
    }

    /**
     * Click handler for confirmButton's inner button, registered in onCreateView. It follows the
     * same flow as onClick but shows confirmButton's progress.
     */
    fun onConfirmButtonClick(view: View?) {
        confirmButton?.showProgress()
        confirmPorting(false)

    }

    /**
     * Reports the summary as step 3 of the number portability form, with a success status and the
     * SIM card type taken from mnpData. It returns early when the fragment is detached.
     */
    fun trackSummaryView() {
        val ctx = context ?: return

        val wordingManager = WordingManager.getInstance()

        // Determine SIM type label
        val physicalSim = wordingManager.lookup(ctx.getString(R.string.BELATED_MNP_COMMCENTER))
        // The entered simType is compared with the commcenter wording: an exact match reports
        // "physical", and anything else, null included, reports "esim". This differs from the
        // on-screen SIM type row, which reads the account's current SIM.
        val simType = if (mnpData?.simType == physicalSim) {
            "physical"
        } else {
            "esim"
        }

        val extraParams = hashMapOf(
            "o.SimCardType" to simType,
            "o.FormStatus" to "success"
        )

        trackFormEvent(
            "service:services:number porting:summary",
            "form",
            "number portability",
            "3",
            "summary",
            extraParams
        )
    }


    /**
     * Arguments should carry the int SUB_CONTENT and the parcelable MnpData under "data", since
     * onCreateView reads both.
     */
    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): BelatedMnpConfirmFragment {
            val fragment = BelatedMnpConfirmFragment()
            fragment.arguments = args
            return fragment
        }
    }




}
