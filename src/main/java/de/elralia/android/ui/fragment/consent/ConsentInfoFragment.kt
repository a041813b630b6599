/*
 * Shows a consent screen where the user allows, refuses or adjusts two marketing permissions, and
 * sends the choice to the API. Clicks go through onClick: allow and disallow call
 * submitTeavaroInfo, which enqueues setMarketingPermissions with a ConsentResponseSubscriber. On a
 * success code the subscriber lifts the restriction, clears consentPending, and then either closes
 * the screen or opens AdConsentFragment. The two stored flags, which are read from the arguments
 * in onResume, decide that route, not the values just submitted. Failure codes are passed to
 * onHttpError.
 */
package de.elralia.android.ui.fragment.consent

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import consent.ConsentDialogHelper
import app.image.JsonHelper
import app.service.ElraliaApiService
import de.elralia.android.R
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import retrofit2.adapter.rxjava.Result

@StabilityInferred(parameters = 0)
class ConsentInfoFragment : AbstractConsentFragment(), View.OnClickListener {
    private var scrollView: NestedScrollView? = null

    /**
     * Both flags are only set from the arguments in onResume. They are forwarded to the settings
     * screen and, after a successful submit, choose between closing and opening AdConsentFragment.
     */
    private var datConsent = false
    private var bewConsent = false

    /**
     * Starts true, so isOverlayEnabled reports an overlay until a successful response sets this to
     * false.
     */
    var consentPending = true

    override fun isOverlayEnabled(): Boolean =
        consentPending

    private fun submitTeavaroInfo(bewConsent: Boolean, datConsent: Boolean) {
        // If requestHandler is null or buildKey returns null, nothing is sent and no subscriber is
        // created.
        val key = requestHandler?.buildKey(this, "SUB_TEAVARO_SET") ?: return
        val subscriber = ConsentResponseSubscriber(key, this, requireContext())
        requestHandler?.enqueue(
            ElraliaApiService.getInstance().setMarketingPermissions(
                SessionHelper.getUmdid(
                    requireContext()
                ), bewConsent, datConsent
            ),
            subscriber,
            false
        )
    }

    class ConsentResponseSubscriber(
        key: String,
        private val fragment: ConsentInfoFragment,
        context: Context
    ) : ApiSubscriber(
        context, key,
        fragment
    ) {
        override fun onNext(result: Any?) {
            // A null or non-Result value makes this cast throw before any handling runs.
            this.onConsentResult(result as Result<*>)
        }

        fun onConsentResult(consent: Result<*>?) {
            // The base onNext runs first, so its handling comes before the routing below.
            super.onNext(consent)

            // A missing result or response is treated as code 400.
            val code = consent?.response()?.code() ?: 400
            if (ResponseCacheHelper.isSuccessCode(code)) {
                // remove restriction
                fragment.requestHandler?.setRestricted(false)
                fragment.consentPending = false
                // Example: arguments with both flags false close this screen; if either flag is
                // true, AdConsentFragment opens with both flags.
                if (!fragment.datConsent && !fragment.bewConsent) {
                    // Skipped when the fragment is detached, so neither the shown mark nor the
                    // back press happens then.
                    if (fragment.activity != null) {
                        // mark the consent dialog as shown
                        ConsentDialogHelper().isConsentShown = true

                        // close this fragment
                        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                        // Runs after the back press has been dispatched, still inside the attached
                        // check.
                        fragment.handleBiometricLogin()
                    }
                } else {
                    val bundle = Bundle()
                    bundle.putBoolean("CONSENT_TYPE_BEW", fragment.bewConsent)
                    bundle.putBoolean("CONSENT_TYPE_DAT", fragment.datConsent)
                    // The context here is the requireContext() passed in at construction, which
                    // must be a FragmentActivity for this cast to succeed.
                    NavigationManager.openModal(
                        context as FragmentActivity, AdConsentFragment::class.java, bundle
                    )
                }
            } else {
                // The error handler gets the same key name used to build the request key, plus the
                // parsed request data.
                fragment.onHttpError(
                    context, code,
                    JsonHelper.parseRequestData(consent),
                    "SUB_TEAVARO_SET", false
                )
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both buttons send one value for both permissions, true or false.
            R.id.btn_disallow -> submitTeavaroInfo(bewConsent = false, datConsent = false)
            R.id.btn_allow -> submitTeavaroInfo(bewConsent = true, datConsent = true)
            R.id.txt_adjust -> {
                // The settings screen gets show_button plus the current flags. It opens only
                // through a ModalActivity host, and a null activity opens nothing.
                val bundlePageIntodmation = Bundle()
                bundlePageIntodmation.putBoolean("show_button", true)
                bundlePageIntodmation.putBoolean("CONSENT_TYPE_BEW", bewConsent)
                bundlePageIntodmation.putBoolean("CONSENT_TYPE_DAT", datConsent)
                (ConsentSettingsFragment::class.java.canonicalName)?.let { view: String ->
                    (activity as ModalActivity?)?.openFragment(view, bundlePageIntodmation)
                }
            }

            // The string resource is a wording key; its looked-up text is parsed as the URI to
            // open.
            R.id.txt_controller_bew -> UiHelpers.openUri(
                requireContext(), Uri.parse(
                    WordingManager.getInstance().lookup(
                        getString(
                            R.string.URL_TEAVARO_BEW_INFORMATION
                        )
                    )
                )
            )

            R.id.txt_controller_dat -> UiHelpers.openUri(
                requireContext(), Uri.parse(
                    WordingManager.getInstance().lookup(
                        getString(
                            R.string.URL_TEAVARO_DAT_INFORMATION
                        )
                    )
                )
            )

            else -> {}
        }
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(args: Bundle?): ConsentInfoFragment {
            val fragment = ConsentInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_consent_info, container, false)

        val btnDisallowConsent = view.findViewById<CustomTextButton>(R.id.btn_disallow)

        btnDisallowConsent.setOnClickListener(this)

        val btnAllowConsent = view.findViewById<CustomTextButton>(R.id.btn_allow)
        btnAllowConsent.setOnClickListener(this)

        val adjustSettings = view.findViewById<CustomTextButton>(R.id.txt_adjust)
        adjustSettings.setOnClickListener(this)

        val txtControllerBew = view.findViewById<CustomTextButton>(R.id.txt_controller_bew)
        txtControllerBew.setOnClickListener(this)

        val txtControllerDat = view.findViewById<CustomTextButton>(R.id.txt_controller_dat)
        txtControllerDat.setOnClickListener(this)

        val txtPartnerLink = view.findViewById<CustomTextView>(R.id.txt_partner_link)
        txtPartnerLink.enableLinkMovement()

        // The vertical offset feeds updateScrollShadow. The view is kept so onDestroyView can
        // detach the listener.
        scrollView = view.findViewById<NestedScrollView?>(R.id.main)?.apply {
            setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                updateScrollShadow(scrollY)
            })
        }

        return view
    }

    override fun onDestroyView() {
        // Removes the listener before the view goes away, so the lambda that captures this
        // fragment is no longer held by the view.
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setupToolbar(0, WordingManager.getInstance().lookup(getString(R.string.SETTINGS_PRIVACY)))

        // Re-read on every resume; a missing argument or missing key yields false.
        datConsent = arguments?.getBoolean("CONSENT_TYPE_DAT") == true
        bewConsent = arguments?.getBoolean("CONSENT_TYPE_BEW") == true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records the view with the host activity's class name and this fragment's class name.
        ScreenTracking.trackScreenView(
            view.context,
            requireActivity().javaClass.simpleName,
            ConsentInfoFragment::class.java.simpleName
        )
    }
}
