/*
 * Shows a confirmation page for a replacement SIM order, with the customer's contact data, the
 * chosen SIM type, its activation state and its fees, and then sends the order. onCreateView reads
 * the screen id and the selected SIM card from the arguments and binds the views. initCustomerData
 * then either uses the customer cached in UserDataManager or fetches it through ElraliaApiService,
 * and CustomerDataSubscriber fills the views on success. Submitting sends orderReplacementSim with
 * the SIM card and the "simState" flag, and ReplacementOrderSubscriber tracks the order, schedules
 * an info dialog and pops the navigation to root. A 401 from either request refreshes the session
 * and resends the same request, chosen by its key in retryAfterUnauthorized.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.annotation.Keep
import androidx.core.widget.NestedScrollView

import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.ReplacementSim
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.SimType
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.fragment.profile.forms.ChangeAddressFragment
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextView
import app.service.ElraliaApiService
import app.image.JsonHelper
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import app.dialog.InfoDialogs

import java.net.HttpURLConnection
import java.util.HashMap
import java.util.Locale

import retrofit2.adapter.rxjava.Result

/**
 * Registers itself as the ApiSubscriber.ErrorHandler for both requests, so non-success responses
 * come back to onHttpError on this fragment.
 */
class ConfirmSimRepCardFragment : FormFragment(), ApiSubscriber.ErrorHandler {
    /**
     * Assigned in onCreateView. While it is null, buildKey yields null, so loadCustomerData and
     * submitReplacementOrder enqueue nothing.
     */
    private var requestManager: ApiManager? = null
    private var scrollView: NestedScrollView? = null
    private var progressBar: ProgressBar? = null
    private var submitButton: CustomProgressButton? = null
    /**
     * Dimmed to alpha 0.2 while an order is in flight. Both subscribers restore it to 1 when a
     * response arrives.
     */
    private var dimmedView: View? = null
    private var simInfoView: CustomTextView? = null
    private var phoneNumberView: CustomTextView? = null
    private var salutationView: CustomTextView? = null
    private var firstNameView: CustomTextView? = null
    private var lastNameView: CustomTextView? = null
    private var streetView: CustomTextView? = null
    private var cityView: CustomTextView? = null
    private var emailView: CustomTextView? = null
    private var simTypeView: CustomTextView? = null
    private var simStateView: CustomTextView? = null
    private var basicFeeView: CustomTextView? = null
    private var shippingFeeView: CustomTextView? = null
    private var totalFeeView: CustomTextView? = null
    private var productView: CustomTextView? = null
    private var simNumberProfileView: CustomTextView? = null
    /**
     * These row layouts are hidden for any SIM type other than Classic, which removes the postal
     * and contact rows from the summary.
     */
    private var streetRowLayout: LinearLayout? = null
    private var zipRowLayout: LinearLayout? = null
    private var nameRowLayout: LinearLayout? = null
    private var phoneRowLayout: LinearLayout? = null
    private var emailRowLayout: LinearLayout? = null
    /**
     * Parcelable read from the "simCard" argument. When it is null, all SIM-specific views keep
     * their layout defaults and tracking reports "undefined".
     */
    private var simCard: ReplacementSim.ReplacementSimCard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // init sub content based on arguments
        arguments?.let {
            // Bundle.getInt returns 0 when the arguments lack "SUB_CONTENT".
            screenId = it.getInt("SUB_CONTENT")
        }

        requestManager = ApiManager.getInstance()

        // sim card selected on the previous form page
        simCard = arguments?.getParcelable("simCard")

        val view = inflater.inflate(R.layout.fragment_confirm_sim_rep_card, container, false)

        // init views
        view.findViewById<View>(R.id.order_sim_description).setOnClickListener {
            onOrderSimClick(it)
        }
        view.findViewById<View>(R.id.change_address_link).setOnClickListener {
            onShowDialogClick(it)
        }

        dimmedView = view.findViewById(R.id.customer_data_dimmed)
        this.scrollView = view.findViewById(R.id.scroll_confirm_data)
        progressBar = view.findViewById(R.id.progress_bar)
        UiHelpers.setProgressBarColor(progressBar)

        simInfoView = view.findViewById(R.id.simInfo)
        phoneNumberView = view.findViewById(R.id.phoneNumberValue)
        salutationView = view.findViewById(R.id.salutationValue)
        firstNameView = view.findViewById(R.id.firstNameValue)
        lastNameView = view.findViewById(R.id.lastNameValue)
        streetView = view.findViewById(R.id.streetValue)
        streetRowLayout = view.findViewById(R.id.streetLayout)
        zipRowLayout = view.findViewById(R.id.zip_city_row)
        nameRowLayout = view.findViewById(R.id.name_data_row)
        phoneRowLayout = view.findViewById(R.id.layout_phone_no_row)
        emailRowLayout = view.findViewById(R.id.layout_email_row)

        cityView = view.findViewById(R.id.zipCityValue)
        emailView = view.findViewById(R.id.emailValue)
        simTypeView = view.findViewById(R.id.simTypeValue)
        simStateView = view.findViewById(R.id.simStateValue)
        basicFeeView = view.findViewById(R.id.basicFeeValue)
        shippingFeeView = view.findViewById(R.id.shipping_fee_value)
        totalFeeView = view.findViewById(R.id.total_fee_value)
        productView = view.findViewById(R.id.product_details_value)
        simNumberProfileView = view.findViewById(R.id.simNumberProfileValue)

        submitButton = view.findViewById(R.id.btn_rep_sim_card_form_confirm)
        // Re-enabled on every view creation, so a recreated view always starts with a usable
        // button.
        submitButton?.isEnabled = true
        // The click listener is set on the inner btn of CustomProgressButton, which is the part
        // that receives taps.
        submitButton?.btn?.setOnClickListener { onSubmitClick(it) }

        // Each vertical scroll position is forwarded to updateScrollShadow through
        // onScrollChanged.
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            onScrollChanged(v, scrollY)
        })

        // Read current customer
        initCustomerData()
        return view
    }

    override fun onDestroyView() {
        // Clears the scroll listener before the view is torn down, so the released view no longer
        // calls back into this fragment.
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    /**
     * Navigates back to the order page (SUB_CONTENT 82) and hands back simState and simCard so the
     * earlier selection is restored. Without arguments, only actionBarButton and SUB_CONTENT are
     * passed.
     */
    fun onOrderSimClick(view: View) {
        val bundle = Bundle()
        bundle.putInt("actionBarButton", 1)
        bundle.putInt("SUB_CONTENT", 82)
        arguments?.apply {// restoring arguments
            bundle.putBoolean(SIM_STATE, this.getBoolean(SIM_STATE))
            bundle.putParcelable("simCard", simCard)
        }
        NavigationManager.openFragment(
            activity,
            OrderSimRepCardFragment::class.java, bundle, -1
        )
    }

    fun onShowDialogClick(view: View) {
        showConfirmDialog()
    }

    fun onSubmitClick(view: View) {
        submitReplacementOrder(false)
    }

    private fun onScrollChanged(view: NestedScrollView, scrollY: Int) {
        updateScrollShadow(scrollY)
    }

    /**
     * A cached customer skips the network call. Otherwise the scroll view is hidden behind the
     * spinner, and only the success branch of CustomerDataSubscriber switches it back.
     */
    private fun initCustomerData() {
        val userData = UserDataManager.getInstance()
        if (userData.customer == null) {
            setLoadingState(true)
            loadCustomerData(false)
        } else {
            updateCustomerViews(userData.customer)
        }
    }

    /**
     * The scroll view and the progress bar are always toggled in opposite directions, so only one
     * of them is visible at a time.
     */
    private fun setLoadingState(isLoading: Boolean) {
        scrollView?.visibility = if (isLoading) View.GONE else View.VISIBLE
        progressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Sets suppressBackPress before delegating, and passes null to super instead of the supplied
     * listener.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        this.suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    /**
     * The string resources act as keys resolved through WordingManager.lookup. Only the main
     * button has an effect: it pops to root and opens ChangeAddressFragment as a modal with
     * SUB_CONTENT 8. Any other button id falls through, and onInputSubmit is empty because the
     * dialog takes no input.
     */
    fun showConfirmDialog() {
        val listener = object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, pin: String) {}
            override fun onButtonClick(activity: Activity, tag: String?, view: View) {
                if (view.id == R.id.btnMain) {
                    NavigationManager.popToRoot(context, -1, false)
                    val bundle = Bundle()
                    bundle.putInt(
                        "SUB_CONTENT", 8
                    )
                    NavigationManager.openModal(
                        this@ConfirmSimRepCardFragment.activity, ChangeAddressFragment::class.java, bundle
                    )
                }
            }
        }
        val headline = getString(R.string.replacement_order_info_title)
        val copy = getString(R.string.replacement_order_info_message)
        val cancel_button_text = getString(R.string.order_sim_info_cancel_button_text)
        val action_button_text = getString(R.string.order_sim_info_action_button_text)

        val bundle = DialogBundle(
            headline = WordingManager.getInstance().lookup(headline),
            copy = WordingManager.getInstance().lookup(copy),
            buttonMain = WordingManager.getInstance().lookup(action_button_text),
            buttonSecondary = WordingManager.getInstance().lookup(cancel_button_text)
        ).toBundle()

        // When the fragment is detached, context is null and no dialog is shown.
        context?.let {
            DialogManager.showDialog(it, bundle, listener)
        }
    }

    /**
     * buildKey ties the request to this fragment and to KEY_CUSTOMER_DATA. reload is passed
     * straight to enqueue and is true only when retrying after a 401. A null request from
     * getCustomerData means nothing is sent.
     */
    private fun loadCustomerData(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val requestObject = requestManager?.buildKey(this, KEY_CUSTOMER_DATA)
        if (requestObject != null) {
            val callback = createCustomerDataCallback(requestObject)
            val request = ElraliaApiService.getInstance().getCustomerData(msisdn, callback)
            if (request != null) {
                requestManager?.enqueue(request, callback, reload)
            }
        }
    }

    // Create a customer data callback
    private fun createCustomerDataCallback(key: String): ApiSubscriber {
        // requireContext throws when the fragment is not attached, so the callback must be created
        // while the fragment is attached.
        return CustomerDataSubscriber(
            key,
            this, requireContext()
        )
    }

    /**
     * A nested (not inner) class that holds the fragment explicitly. It can therefore reach its
     * private views and methods.
     */
    private class CustomerDataSubscriber(
        key: String,
        private val fragment: ConfirmSimRepCardFragment, context: Context
    ) :
        ApiSubscriber(context, key, fragment) {
        override fun onNext(result: Any?) {
            // An unchecked cast. A null result still reaches super.onNext, but everything after
            // the progress reset is skipped.
            val castResult = result as Result<CustomerData>?
            super.onNext(castResult)
            // hide progress
            fragment.submitButton?.hideProgress()
            // The button and the dim are reset here too, because they are shared with the order
            // request.
            fragment.dimmedView?.setAlpha(1f)
            castResult?.response()?.let { response ->
                val code = castResult.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                // On success the body is stored in UserDataManager, so later visits to this page
                // take the cached path in initCustomerData.
                if (ResponseCacheHelper.isSuccessCode(code)) {
                    fragment.setLoadingState(false)
                    val customerData = castResult.response()?.body()
                    UserDataManager.getInstance().customer = customerData
                    fragment.updateCustomerViews(customerData)
                } else {
                    // No error payload is parsed for this request, so a non-401 failure reaches
                    // handleError with null request data.
                    fragment.onHttpError(context, code, null, KEY_CUSTOMER_DATA, true)
                }
            }
        }
    }

    /**
     * Maps a request key back to the call that produced it, and resends that call with reload
     * true. Any other key is ignored.
     */
    private fun retryAfterUnauthorized(requestKey: String?, fragment: ConfirmSimRepCardFragment) {
        if (requestKey == KEY_CUSTOMER_DATA) {
            fragment.loadCustomerData(true)
        } else if (requestKey == KEY_REPLACEMENT_ORDER) {
            fragment.submitReplacementOrder(true)
        }
    }

    /**
     * Only a 401 is handled specially. Every other code goes to ResponseCacheHelper.handleError
     * with the passed debug flag.
     */
    override fun onHttpError(
        context: Context,
        code: Int,
        error: RequestData?,
        requestKey: String?,
        _debug: Boolean
    ) {
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            val accountManager = AccountManager.getInstance()
            val completion = Runnable {
                retryAfterUnauthorized(requestKey, this)
            }
            // The completion runnable runs the retry after the session refresh, using the
            // requestKey that the failing subscriber reported.
            accountManager.refreshSession(getContext(), completion)
        } else {
            // Uses the fragment's own getContext() here rather than the context parameter.
            ResponseCacheHelper.handleError(getContext(), error, _debug)
        }
    }

    /**
     * Fills every summary field from the customer and from simCard. It is called both from the
     * cache path and from CustomerDataSubscriber, and it also fires the summary tracking.
     */
    fun updateCustomerViews(customer: CustomerData?) {
        phoneNumberView?.setFormattedText(customer?.phoneNumber)

        salutationView?.let {
            // Comparison is case-insensitive: "mr" or "Mr" gives the male text, any other non-null
            // value gives the female text, and a null salutation gives an empty string for lookup.
            val salutationValue = customer?.salutation?.let { gender ->
                if ("MR" == gender.uppercase(Locale.getDefault()))
                    getString(R.string.order_sim_male_salutation)
                else getString(R.string.order_sim_female_salutation)
            } ?: ""

            salutationView?.setFormattedText(WordingManager.getInstance().lookup(salutationValue))
        }

        firstNameView?.setFormattedText(customer?.firstName)
        lastNameView?.setFormattedText(customer?.lastName)
        // Zip and city are joined by one space into a single row.
        cityView?.setFormattedText(customer?.zip + " " + customer?.city)
        emailView?.setFormattedText(customer?.email)

        // The whole SIM block, including fees and the button text, is skipped when simCard is
        // null.
        simCard?.let {
            // A Classic SIM is shipped, so the street and house number are shown. Any other type
            // hides the five address and contact rows and uses the eSIM description.
            if(it.simType == SimType.Classic.value) {
                streetView?.setFormattedText(customer?.street + " " + customer?.houseNumber)
                simInfoView?.setFormattedText(WordingManager.getInstance().lookup(getString(R.string.confirm_sim_details_postpaid_physical_description)))
            } else {
                streetRowLayout?.visibility = View.GONE
                zipRowLayout?.visibility = View.GONE
                nameRowLayout?.visibility = View.GONE
                phoneRowLayout?.visibility = View.GONE
                emailRowLayout?.visibility = View.GONE

                simInfoView?.setFormattedText(WordingManager.getInstance().lookup(getString(R.string.confirm_sim_details_postpaid_esim_description)))
            }

            val simTypeValue = if(simCard?.simType == SimType.Classic.value)
                getString(R.string.replacement_sim_card_postpaid_physical)
            else getString(R.string.replacement_sim_card_postpaid_esim)

            simTypeView?.setFormattedText(WordingManager.getInstance().lookup(simTypeValue))

            // Activation text comes from the "simState" argument. Without arguments the value is
            // null and is still passed to lookup.
            simStateView?.let {
                val value = if (arguments != null) {
                    if (arguments?.getBoolean(SIM_STATE) == true)
                        getString(R.string.confirm_sim_details_states_sim_activated)
                    else getString(R.string.confirm_sim_details_states_sim_not_activated)
                } else null

                simStateView?.setFormattedText(WordingManager.getInstance().lookup(value))
            }

            // These are fixed wording texts, not computed amounts. Activated plus Classic gives
            // the physical costs text, activated plus another type gives the eSIM costs text, and
            // not activated gives the general costs text.
            basicFeeView?.let {
                val basicValue = if (arguments != null) {
                    if (arguments?.getBoolean(SIM_STATE) == true) {
                        if (simCard?.simType == SimType.Classic.value)
                            getString(R.string.confirm_sim_details_states_physical_costs)
                        else getString(R.string.confirm_sim_details_states_esim_costs)
                    } else getString(R.string.confirm_sim_details_states_costs)
                } else null

                basicFeeView?.setFormattedText(WordingManager.getInstance().lookup(basicValue))
            }

            // Amounts are formatted by UiHelpers.formatPrice with a trailing euro sign.
            shippingFeeView?.setFormattedText(UiHelpers.formatPrice(simCard?.shippingFee, true) + " €")

            // The total is basicFee plus shippingFee. For example, 10 plus 5 is formatted as the
            // price for 15.
            totalFeeView?.setFormattedText(UiHelpers.formatPrice(simCard?.let { sim -> sim.basicFee + sim.shippingFee }, true) + " €")

            // The product row shows the same basicFee plus shippingFee sum as the total row.
            simCard?.let { sim ->
                productView?.setFormattedText(UiHelpers.formatPrice(sim.basicFee + sim.shippingFee, true) + " €")
            }

            // A fee sum above zero picks the call-to-action text with costs. For example, 0 plus 0
            // gives the plain order text, and 0 plus 4 gives the costs text.
            val submitButtonValue = if (((simCard?.basicFee ?: 0) + (simCard?.shippingFee
                    ?: 0)) > 0
            ) getString(R.string.replacement_sim_card_call_to_action_process_order_with_costs)
            else getString(R.string.replacement_sim_card_call_to_action_process_order)

            submitButton?.setButtonText(WordingManager.getInstance().lookup(submitButtonValue))
        }

        // Runs on every call, also when simCard is null, in which case the tracked type is
        // "undefined".
        trackSummaryPage(buildCostText())

        // A user type of exactly "PUC" selects the PUC number-profile text. Any other value,
        // including null, selects the other text.
        val title =
            if (UserDataManager.getInstance().getUserType(context) == "PUC") getString(
                R.string.replacement_sim_number_profile_puc
            )
            else getString(R.string.replacement_sim_number_profile_comb)

        simNumberProfileView?.setFormattedText(WordingManager.getInstance().lookup(title))
    }


    /**
     * Shows progress and dims the content before the call. The request is built only when
     * arguments exist, because it needs the "simState" flag. reload is true only on a post-401
     * retry.
     */
    private fun submitReplacementOrder(reload: Boolean) {
        submitButton?.showProgress()
        dimmedView?.setAlpha(0.2f)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val requestObject = requestManager?.buildKey(this, KEY_REPLACEMENT_ORDER)
        if (requestObject != null) {
            val callback = createOrderCallback(requestObject)
            val request = arguments?.let {
                ElraliaApiService.getInstance()
                    .orderReplacementSim(msisdn, simCard, it.getBoolean(SIM_STATE))
            }
            if (request != null) {
                requestManager?.enqueue(request, callback, reload)
            }
        }
    }

    private fun createOrderCallback(requestKey: String): ApiSubscriber {
        return ReplacementOrderSubscriber(
            requestKey,
            this, requireContext()
        )
    }

    /**
     * Tracked as form step "3" after a successful order. A null type is sent as an empty string.
     */
    fun trackConfirmationPage(simCardType: String?) {
        val extras = HashMap<String, String>()
        extras["o.SimCardType"] = simCardType.orEmpty()

        trackFormEvent(
            "service:services:replacement sim card:confirmation",
            "form",
            "replacement sim card",
            "3",
            "confirmation",
            extras
        )
    }

    // Builds the sim card type value used for tracking
    private fun buildCostText(): String? {
        // Example: Classic with basicFee 0 and shippingFee 4 gives "physical(paid)", and an eSIM
        // with both fees at 0 gives "esim(free)". "undefined" has no placeholder, so the replace
        // leaves it unchanged.
        val simVal = if (simCard != null) {
            if (simCard?.simType == SimType.Classic.value)
                "physical(#esimCost#)" else "esim(#esimCost#)"
        } else "undefined"

        return if ((simCard != null && (simCard?.basicFee!!>0 || simCard?.shippingFee!!>0))){
            simVal.replace("#esimCost#", "paid", false)
        } else simVal.replace("#esimCost#", "free", false)
    }

    /**
     * Tracked as form step "2". The status is "already activated" only when the "simState"
     * argument is true, and "not activated" when it is false or the arguments are missing.
     */
    fun trackSummaryPage(simCardType: String?) {
        val extras = HashMap<String, String>()
        extras["o.ReplacementSimCardStatus"] =
            if (arguments != null && arguments?.getBoolean(SIM_STATE) == true) "already activated" else "not activated"

        extras["o.SimCardType"] = simCardType.orEmpty()

        trackFormEvent(
            "service:services:replacement sim card:summary",
            "form",
            "replacement sim card",
            "2",
            "summary",
            extras
        )
    }


    /**
     * Handles the order response. It shares the progress and dim reset with CustomerDataSubscriber
     * but uses its own success check.
     */
    private class ReplacementOrderSubscriber(
        requestKey: String,
        private val fragment: ConfirmSimRepCardFragment, context: Context
    ) : ApiSubscriber(context, requestKey, fragment) {

        // Shows the order info dialog after a successful order
        private fun showOrderInfoDialog() {
            // Classic SIMs get the info screen, which receives the activation flag. Other types
            // get the warning dialog, and nothing is shown without arguments.
            fragment.arguments?.let {
                if(fragment.simCard?.simType == SimType.Classic.value)
                    InfoDialogs(context).showInfoScreen(it.getBoolean(SIM_STATE))
                else InfoDialogs(context).showWarningDialog()
            }
        }

        override fun onNext(result: Any?) {
            val castResult = result as Result<Void>?
            super.onNext(castResult)
            // hide progress
            fragment.submitButton?.hideProgress()
            fragment.dimmedView?.setAlpha(1f)
            castResult?.response()?.let { response ->
                val code = castResult.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                // Here success means any code below 400, not ResponseCacheHelper.isSuccessCode as
                // in the customer request.
                if (code < HttpURLConnection.HTTP_BAD_REQUEST) {

                    //Tracking with success
                    fragment.trackConfirmationPage(fragment.buildCostText())

                    // Posted to the main looper with a 500 ms delay, so the dialog opens after
                    // popToRoot has been issued. It uses the subscriber's own context rather than
                    // the fragment's.
                    Handler(Looper.getMainLooper()).postDelayed({
                        showOrderInfoDialog()
                    }, 500)

                    NavigationManager.popToRoot(context, -1, false)
                } else {
                    // Unlike the customer request, the error body is parsed by JsonHelper, so
                    // handleError receives the server's request data.
                    fragment.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(castResult),
                        KEY_REPLACEMENT_ORDER,
                        true
                    )
                }
            }
        }
    }

    /**
     * The two request keys let retryAfterUnauthorized tell the calls apart. SIM_STATE is the
     * argument key that the previous page must supply.
     */
    companion object {
        private const val KEY_CUSTOMER_DATA = "SUB_CUSTOMER_DATA_GET"
        private const val KEY_REPLACEMENT_ORDER = "SUB_REPLACEMENT_ORDER"
        private const val SIM_STATE = "simState"

        @JvmStatic
        @Keep
        fun newInstance(args: Bundle?): ConfirmSimRepCardFragment {
            val fragment = ConfirmSimRepCardFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
