/*
 * Shows the advertising and data-sharing consent texts and sends the user's consent to the API.
 * onCreateView starts a load whose ConsentLoadCallback fills bewTextView and datTextView, stores
 * their text hashes in bewTextHash and datTextHash, hides the progress bar and enables the
 * buttons. Submit builds a JSON body from those hashes and sends it through ConsentSaveCallback,
 * which tracks the choice and finishes the activity. Links of the consent type inside either text
 * open a dialog built from DialogsDataManager data. Skip, the home button and a successful save
 * all end the flow by finishing the host activity.
 */
package de.elralia.android.ui.fragment.consent

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.annotation.Keep
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle

import com.google.gson.Gson
import com.google.gson.JsonObject

import app.session.DialogsDataManager
import app.service.ElraliaApiService
import widget.ConsentButtonView
import consent.ConsentDialogHelper

import de.elralia.android.R
import de.elralia.android.model.apimodel.DialogButtonData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.TextViewClickMovement

class AdConsentFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler {
    /**
     * Hash of the BEW consent text, set by ConsentLoadCallback. When it is non-empty,
     * submitConsent sends ad_consent true with it and ConsentSaveCallback tracks "yes".
     */
    var bewTextHash: String? = null
    var datTextHash: String? = null

    /**
     * Resolved on first use, so ApiManager.getInstance runs only when a request is first built or
     * enqueued.
     */
    private val apiManager : ApiManager by lazy {
        ApiManager.getInstance()
    }

    /**
     * These lateinit views are assigned in onCreateView. Any access before that, from
     * setButtonsEnabled or ConsentLoadCallback, throws UninitializedPropertyAccessException.
     */
    lateinit var submitButton : CustomTextButton
    lateinit var skipButton : CustomTextButton

    lateinit var bewTextView : CustomTextView
    lateinit var datTextView : CustomTextView

    lateinit var progressBar : ProgressBar

    /**
     * Both buttons always change together. They start disabled in onCreateView, and only a
     * successful load enables them.
     */
    fun setButtonsEnabled(enable: Boolean) {
        submitButton.isEnabled = enable
        skipButton.isEnabled = enable
    }

    companion object {
        /**
         * Static factory method for creating a new fragment instance.
         */
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle): AdConsentFragment {
            // ConsentLoadCallback reads the booleans CONSENT_TYPE_BEW and CONSENT_TYPE_DAT from
            // these args. A missing key, or a null bundle, counts as false and hides that text.
            val fragment = AdConsentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * requireContext throws if the fragment is not attached when the callback is created.
     */
    private fun createSaveCallback(apiKey :String): ApiSubscriber {
        return ConsentSaveCallback(apiKey, this, requireContext())
    }

    fun createLoadCallback(apiKey: String): ApiSubscriber {
        return ConsentLoadCallback(apiKey, this, requireContext())
    }

    /**
     * The subscriber key is built from this fragment and the "SUB_ADCONSENT_GET" tag, so the
     * response reaches ConsentLoadCallback bound to this instance.
     */
    fun loadConsentText() {
        val consentLoadSubscriber = createLoadCallback(
            apiManager.buildKey(this, "SUB_ADCONSENT_GET")
        )
        val consentLoadApi = ElraliaApiService.getInstance().getGdprConsents()
        apiManager.enqueue(consentLoadApi, consentLoadSubscriber, false)
    }

    /**
     * Does nothing if the fragment has no context or DialogsDataManager has no dialog for the url.
     * The headline, copy, buttons and cancelable keys must all be present, because each accessor
     * is called on the result of get.
     */
    fun showConsentDialog(url: String?) {
        context?.let {
            val dialogData = DialogsDataManager.getInstance().getDialog(url) ?: return
            val headLine = dialogData.get("headline").asString
            val copy = dialogData.get("copy").asString
            val buttons = dialogData.get("buttons").asJsonArray

            val dialogContent = Dialog(it)
            val dialogView: View = layoutInflater.inflate(R.layout.dialog_consent, null)
            val headLineTextView = dialogView.findViewById<CustomTextView>(R.id.headLine)
            val copyTextView = dialogView.findViewById<CustomTextView>(R.id.copy)

            // The close view appears only for cancelable dialogs. setCancelable(true) below still
            // lets the back key cancel every dialog.
            if (dialogData.get("cancelable").asBoolean) {
                val closeTextView = dialogView.findViewById<CustomTextView>(R.id.close)
                closeTextView.visibility = View.VISIBLE
                closeTextView.setOnClickListener {
                    dialogContent.cancel()
                }
            }

            headLineTextView.text = headLine
            copyTextView.text = copy
            copyTextView.enableLinkMovement()

            val buttonContainer = dialogView.findViewById<LinearLayout>(R.id.buttonContainer)

            // Each JSON button is parsed into DialogButtonData and becomes a ConsentButtonView
            // whose id is its index (0, 1, ...). A link click on any of them cancels the dialog.
            for (i in 0 until buttons.size()) {
                val button = buttons.get(i)
                val dialogButton: DialogButtonData = Gson().fromJson(button, DialogButtonData::class.java)
                val rnButton = ConsentButtonView(it).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    bind(dialogButton, ConsentDialogButtonListener(dialogContent))
                    id = i
                }
                buttonContainer.addView(rnButton)
            }

            dialogContent.setCancelable(true)
            dialogContent.setContentView(dialogView)
            dialogContent.show()
        }
    }

    fun submitConsent() {
        // Each consent is sent only if its hash is non-empty. For example, bewTextHash "a" with a
        // null datTextHash gives {"ad_consent":true,"ad_consent_text_hash":"a"}. If both are
        // empty, an empty object is sent.
        val consentData = JsonObject()
        if(!bewTextHash.isNullOrEmpty()) {
            consentData.addProperty("ad_consent", true)
            consentData.addProperty("ad_consent_text_hash", bewTextHash)
        }
        if(!datTextHash.isNullOrEmpty()) {
            consentData.addProperty("pass_data", true)
            consentData.addProperty("pass_data_text_hash", datTextHash)
        }

        val consentSaveSubscriber = createSaveCallback(apiManager.buildKey(this, "SUB_AD_CONSENT"))
        // If setConsentInquiry returns null, nothing is enqueued, so the save callback never runs
        // and the activity stays open.
        ElraliaApiService.getInstance().setConsentInquiry(
            UserDataManager.getInstance().getMsisdn(context), consentData
        )?.let {
            apiManager.enqueue(it, consentSaveSubscriber, false)
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // toolbarMode is used as the menu resource to inflate, then configureMenu adjusts the
        // inflated items.
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_adconsent, container, false)

        // The load starts before the views below are looked up. The callback writes to those
        // lateinit views, so they must be assigned before its result is delivered.
        loadConsentText()

        progressBar = view.findViewById(R.id.progress_bar)

        bewTextView = view.findViewById(R.id.bew_data)
        bewTextView.enableLinkMovementWithListener(
            object : TextViewClickMovement.LinkClickListener {
                override fun onLinkClick(url: String?, linkText: String?, linkType: TextViewClickMovement.LinkType?) {
                    if (linkType === TextViewClickMovement.LinkType.JAVASCRIPT_CONSENT_TYPE) {
                        showConsentDialog(url)
                    }
                }
            }
        )
        datTextView = view.findViewById(R.id.dat_data)
        datTextView.enableLinkMovementWithListener(
            object : TextViewClickMovement.LinkClickListener {
                override fun onLinkClick(url: String?, linkText: String?, linkType: TextViewClickMovement.LinkType?) {
                    if (linkType === TextViewClickMovement.LinkType.JAVASCRIPT_CONSENT_TYPE) {
                        showConsentDialog(url)
                    }
                }
            }
        )

        submitButton = view.findViewById(R.id.submit)
        submitButton.setOnClickListener {
            submitConsent()
        }

        skipButton = view.findViewById(R.id.skip)
        skipButton.setOnClickListener {
            activity?.finish()
        }

        // Keeping the buttons disabled until the load finishes stops submitConsent from running
        // before the hashes are set.
        setButtonsEnabled(false)

        return view
    }

    override fun onDestroy() {
        // Marks consent as shown on a ConsentDialogHelper before destruction, whether the user
        // submitted, skipped or left.
        ConsentDialogHelper().isConsentShown = true
        super.onDestroy()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Only the home/up item is handled, and it finishes the activity just as skip does. Other
        // items return false so other handlers can take them.
        when (menuItem.itemId) {
            android.R.id.home -> {
                activity?.finish()
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        setupToolbar(2, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is tied to the view lifecycle. Its menu appears only while the fragment is
        // at least RESUMED and is removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onHttpError(context: Context, statusCode: Int, call: RequestData?, code: String?, success: Boolean) {
        // This fragment is passed to both callbacks as their error handler. Any HTTP error shows
        // the shared error view for the failed request.
        ResponseCacheHelper.showErrorView(context, call, null)
    }
}
