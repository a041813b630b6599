/*
 * Runs the first step of a belated number-porting form, where the user enters a number and picks
 * the previous provider, then moves on to BelatedMnpContentFragment with both packed into an
 * MnpData parcel. onCreateView logs the form start, picks the intro wording by user type, wires
 * the input, spinner and submit button, and starts loading providers through ApiManager.
 * ProviderRequestCallback receives the result and either fills the spinner adapter and reveals the
 * form, or passes the failure to onHttpError. A 401 refreshes the session and reloads; listeners
 * attached in onCreateView are detached in onDestroyView.
 */
package de.elralia.android.ui.fragment.service.forms.belatedmnp

import app.service.ElraliaApiService
import app.tariff.ProviderSpinnerAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.addGlobalLayoutListener
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import de.elralia.android.R
import de.elralia.android.model.apimodel.MnpData
import de.elralia.android.model.apimodel.ProviderData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextView
import app.image.JsonHelper
import java.net.HttpURLConnection
import retrofit2.adapter.rxjava.Result

class BelatedMnpCheckFragment : FormFragment(), ApiSubscriber.ErrorHandler, View.OnClickListener {
    private var scrollView: NestedScrollView? = null
    private var layout: ConstraintLayout? = null
    /**
     * Assigned in onCreateView from the main layout and removed from that same layout's observer
     * in onDestroyView.
     */
    lateinit var globalListener: ViewTreeObserver.OnGlobalLayoutListener
    private var progressBar: ProgressBar? = null
    private var msisdnInput: CustomEditText? = null
    private var submitButton: CustomProgressButton? = null
    private var requestManager: ApiManager? = null
    private var providerAdapter: ProviderSpinnerAdapter? = null
    private var providerSpinner: Spinner? = null
    /**
     * Recreated with each view, filled in onClick and handed on as the "data" parcel.
     */
    private var mnpData: MnpData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        val params: HashMap<String, String> = HashMap()
        params["o.FormStatus"] = "start"

        // Marks the form start with FormStatus "start" for step 1, number entry.
        trackFormEvent("service:services:number porting:number entry", "form", "number portability", "1", "number entry", params)

        // screenId is only taken from SUB_CONTENT when arguments were passed in newInstance.
        if (arguments != null) {
            screenId = requireArguments().getInt("SUB_CONTENT")
        }
        val view = inflater.inflate(R.layout.fragment_mnp_check, container, false)
        requestManager = ApiManager.getInstance()
        val wordingView = view.findViewById<CustomTextView>(R.id.mnpCheckWording)
        val userType = UserDataManager.getInstance().getUserType(inflater.context)
        // Any user type other than "PUC", including null, gets the standard wording.
        if (userType != "PUC") {
            wordingView.setTextFromResource(R.string.porting_enter_msisdn)
        } else {
            wordingView.setTextFromResource(R.string.porting_enter_msisdn_unlimited)
        }
        scrollView = view.findViewById(R.id.scroll_view)
        progressBar = view.findViewById(R.id.progressBar)
        UiHelpers.setProgressBarColor(progressBar)
        msisdnInput = view.findViewById(R.id.msisdn_input)
        msisdnInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Enables submit only while the field has text; clearing the field disables it again.
            override fun afterTextChanged(s: Editable) {
                val request = submitButton?.btn
                request?.isEnabled = !TextUtils.isEmpty(s)
            }
        })
        mnpData = MnpData()
        // With no context the adapter stays null, so the spinner gets no items.
        providerAdapter = context?.let { ProviderSpinnerAdapter(it) }
        providerSpinner = view.findViewById(R.id.provider)
        providerSpinner?.adapter = providerAdapter
        providerSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // Mirrors the spinner choice into the adapter so it can track which row is
                // selected.
                providerAdapter?.setSelectedIndex(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        }
        submitButton = view.findViewById(R.id.button_next)
        submitButton?.btn?.setOnClickListener(this)
        // The first load passes reload false, while the retry after a session refresh in
        // onHttpError passes true.
        loadProviders(false)
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            updateScrollShadow(scrollY)
        })
        layout = view.findViewById(R.id.main_layout)
        layout?.let {
            // The returned listener is kept so onDestroyView can remove exactly this instance.
            globalListener = addGlobalLayoutListener(it, requireActivity())
        }
        return view
    }

    /**
     * Builds a request key from this fragment and "SUB_BMNP_PROVIDERS"; if ApiManager returns no
     * key, no subscriber exists and nothing is enqueued.
     */
    private fun loadProviders(reload: Boolean) {
        val userType = UserDataManager.getInstance().getUserType(activity)

        var subscriber: ApiSubscriber? = null
        requestManager?.buildKey(this, "SUB_BMNP_PROVIDERS")?.let {
            subscriber = createCallback(it)
        }

        val observable = ElraliaApiService.getInstance().getMnpProviders(userType)

        subscriber?.let { ref ->
            requestManager?.enqueue(observable, ref, reload)
        }
    }

    private fun createCallback(key: String): ApiSubscriber {
        return ProviderRequestCallback(key, this, requireContext())
    }

    /**
     * A nested class rather than an inner one, so it reaches the fragment only through the
     * reference passed in.
     */
    class ProviderRequestCallback(key: String, private val fragment: BelatedMnpCheckFragment, context: Context) : ApiSubscriber(context, key, fragment) {
        override fun onNext(result: Any?) {
            super.onNext(result)
            // Results without an HTTP response are left to the base class and change nothing here.
            if (result != null && (result as Result<*>).response() != null) {
                // A missing code falls back to 400, which sends it down the error branch.
                val statusCode = result.response()?.code() ?: 400
                if (ResponseCacheHelper.isSuccessCode(statusCode)) {
                    val data = result.response()?.body() as ProviderData?
                    if (data != null) {
                        fragment.providerAdapter?.setProviders(data.mobileProvider)
                    }
                    // Notifies even when the body is null, so the spinner redraws with whatever
                    // list it already had.
                    fragment.providerAdapter?.notifyDataSetChanged()
                    fragment.setProgressVisible(true)
                } else {
                    // Uses the same key as the request, so onHttpError takes its provider branch
                    // and shows an alert.
                    fragment.onHttpError(context, statusCode, JsonHelper.parseRequestData(result), "SUB_BMNP_PROVIDERS", true)
                }
            }
        }
    }

    /**
     * true shows the form and removes the progress bar; false hides the form but keeps its space
     * (INVISIBLE) and shows the progress bar.
     */
    private fun setProgressVisible(show: Boolean) {
        scrollView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        progressBar?.visibility = if (show) View.GONE else View.VISIBLE
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): BelatedMnpCheckFragment {
            val frag = BelatedMnpCheckFragment()
            frag.arguments = args
            return frag
        }
    }

    override fun onClick(v: View) {
        // Copies the typed number; an empty field still yields an empty string.
        if (msisdnInput?.text != null) {
            mnpData?.msisdn = msisdnInput?.text.toString()
        }
        // Without a loaded provider list there is nothing to pass on.
        mnpData?.provider = providerSpinner?.selectedItem as ProviderData.Provider? ?: return
        // Passes the filled MnpData plus SUB_CONTENT 80 to the next step.
        val bundle = Bundle()
        bundle.putParcelable("data", mnpData)
        bundle.putInt("SUB_CONTENT", 80)
        // Moves focus off the input before hiding the keyboard.
        layout?.requestFocus()
        hideKeyboard()
        val fragment = BelatedMnpContentFragment.newInstance(bundle)
        // Adds the next step on top of this one with a back-stack entry, so Back returns to this
        // form with its input intact.
        parentFragmentManager.beginTransaction().addToBackStack("BelatedMnpContent").add(R.id.fragment_container_main, fragment).commit()
    }

    override fun onDestroyView() {
        // Detaches the scroll listener before the view goes so it no longer calls
        // updateScrollShadow.
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        layout?.let {
            val observer = it.viewTreeObserver
            observer?.let { ref -> ref.removeOnGlobalLayoutListener(globalListener) }
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
        suppressBackPress = true
    }

    /**
     * A 401 refreshes the session and, once that completes, reloads providers; any other code for
     * the provider key reveals the form and lets ResponseCacheHelper show the error. Other codes
     * for other keys are ignored here.
     */
    override fun onHttpError(context: Context, code: Int, data: RequestData?, key: String?, displayAlert: Boolean) {
        // Callback when Authorization fails
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Uses the fragment's own context for the refresh, not the context passed in.
            AccountManager.getInstance().refreshSession(this.context) {
                when (key) {
                    "SUB_BMNP_PROVIDERS" -> loadProviders(true)
                }
            }
        } else if (key == "SUB_BMNP_PROVIDERS") {
            setProgressVisible(true)
            ResponseCacheHelper.handleError(context, data, displayAlert)
        }
    }
}
