/*
 * Shows the tracking and marketing consent checkboxes among descriptive rows and keeps their state
 * in line with the server. onCreateView builds the row list with start values from SecurePrefs and
 * hands it to ConsentCheckboxAdapter. onResume reads the follow-up flags from the arguments, then
 * either shows the content at once when a save button exists or loads the current permissions
 * first. Loading and saving both report to TeavaroSaveObserver, which copies the server flags into
 * the two entries and refreshes only the rows that changed. After a button save it either finishes
 * the activity or opens AdConsentFragment. Without a save button, every checkbox change is saved
 * at once.
 */
package de.elralia.android.ui.fragment.consent

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.image.JsonHelper
import app.service.ElraliaApiService
import app.tariff.ConsentCheckboxAdapter
import consent.ConsentDialogHelper
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TeavaroInfo
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.EntryItem
import de.elralia.android.model.viewmodels.GDPRLineVM
import de.elralia.android.model.viewmodels.TypefaceLabel
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.utils.helper.NPALinearLayoutManager
import retrofit2.adapter.rxjava.Result

class ConsentSettingsFragment :
    AbstractConsentFragment(),
    CompoundButton.OnCheckedChangeListener,
    MenuProvider,
    CustomCheckbox.CheckedChangeListener {
    private var progressBar: ProgressBar? = null
    /**
     * Rows for the adapter in a fixed order: label, details entry, line, tracking entry, line,
     * marketing entry, line. TeavaroSaveObserver looks up positions in this list to refresh rows.
     */
    private var items: MutableList<Any?>? = null
    /**
     * This is the same object that sits in items, so indexOf finds its row and the adapter sees
     * changes to enabled.
     */
    private var trackingConsent: EntryItem? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ConsentCheckboxAdapter? = null
    private var buttonContainer: View? = null
    private var saveButton: CustomTextButton? = null
    private var marketingConsent: EntryItem? = null
    /**
     * Set on every onResume from the arguments; together with bewConsent it decides whether a
     * successful button save closes the activity or opens AdConsentFragment.
     */
    private var datConsent = false
    private var bewConsent = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context?.let { TrackingManager.getInstance(it).trackScreen("account:settings:cookie permissions", "content") }
        val view: View = inflater.inflate(R.layout.fragment_consent_settings, container, false)

        progressBar = view.findViewById(R.id.progressbar_view_item_incl_progressBar)
        UiHelpers.setProgressBarColor(progressBar)

        items = ArrayList()

        val wordingManager: WordingManager = WordingManager.getInstance()
        // tracking / usage / analystics:
        val liOPTTitle: String = wordingManager.getText(getString(R.string.cookie_consent_cookies_liopt_title))
        val liOPTEntry: String = wordingManager.getText(getString(R.string.cookie_consent_cookies_liopt_c_1))
        // Tracking entry with id 1. Its enabled value comes from SecurePrefs key TRACKING_ENABLED,
        // with TrackingManager's current tracking flag as the third argument.
        trackingConsent = EntryItem(
            1,
            liOPTTitle,
            liOPTEntry,
            null,
            SecurePrefs.getBoolean(
                inflater.getContext(),
                "TRACKING_ENABLED",
                TrackingManager.getInstance(inflater.context).isTrackingEnabled
            )
        )
        // marketing information
        val marketingTitle: String = wordingManager.getText(getString(R.string.cookie_consent_cookies_liom_title))
        val marketingEntry: String = wordingManager.getText(getString(R.string.cookie_consent_cookies_liom_c_1))
        // Marketing entry with id 2. It reads MARKETING_ENABLED but uses the same TrackingManager
        // tracking flag as its third argument.
        marketingConsent = EntryItem(
            2,
            marketingTitle,
            marketingEntry,
            null,
            SecurePrefs.getBoolean(
                inflater.getContext(),
                "MARKETING_ENABLED",
                TrackingManager.getInstance(inflater.context).isTrackingEnabled
            )
        )

        items?.add(
            TypefaceLabel(
                wordingManager.getText(
                    getString(R.string.cookie_consent_checkbox_privacy_description_more_details)
                )
            )
        )
        val cookieDetailsTitle: String = wordingManager.getText(getString(R.string.cookie_consent_cookie_details_title))
        val cookieDetailsEntry: String = wordingManager.getText(getString(R.string.cookie_consent_cookie_details_c_1))
        // Info-only entry with id 0 and null enabled, so only ids 1 and 2 carry a consent value.
        items?.add(
            EntryItem(
                0,
                cookieDetailsTitle,
                cookieDetailsEntry,
                null,
                null
            )
        )
        // After these adds, trackingConsent is at index 3 and marketingConsent at index 5. The
        // observer's row refresh depends on these positions.
        items?.add(GDPRLineVM(GDPRLineVM.Margin.NONE))
        items?.add(trackingConsent)
        items?.add(GDPRLineVM(GDPRLineVM.Margin.NONE))
        items?.add(marketingConsent)
        items?.add(GDPRLineVM(GDPRLineVM.Margin.BOTTOM))

        recyclerView = view.findViewById(R.id.fragment_account_consent_settings_list)
        if (recyclerView != null) {
            // The fragment is passed twice, once as the CompoundButton listener and once as the
            // CustomCheckbox listener. The unchecked cast works because ArrayList is a List.
            adapter = ConsentCheckboxAdapter(activity, items as List<Any>?, this, this, null)
            recyclerView!!.layoutManager = NPALinearLayoutManager(requireContext())
            recyclerView!!.adapter = adapter
            attachScrollListener(recyclerView!!)
        }

        val bundle: Bundle? = getArguments()
        // If show_button is missing or false, saveButton stays null. That null later switches
        // onResume to loading from the server and switches checkbox changes to immediate saves.
        if (bundle?.getBoolean("show_button") == true) {
            buttonContainer = view.findViewById(R.id.buttonsLayout)
            saveButton = view.findViewById(R.id.fragment_account_consent_settings_btn)
            if (saveButton != null) {
                // The save passes backPress true, so a successful response also moves on to the
                // next step.
                saveButton!!.setOnClickListener { v: View? -> this.saveConsent(true) }
            }
        }

        return view
    }

    override fun onDestroyView() {
        if (recyclerView != null) {
            // Removes the listener added by attachScrollListener before the view is torn down.
            recyclerView!!.clearOnScrollListeners()
        }
        super.onDestroyView()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    /**
     * The toolbar home arrow is routed through the back dispatcher and reported as handled. Every
     * other item returns false so other providers can handle it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.getItemId() == android.R.id.home) {
            if (this.isAdded && activity != null) {
                val dispatcher = requireActivity().onBackPressedDispatcher
                dispatcher?.onBackPressed()
            }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        val arguments = getArguments()
        // With == true, a missing bundle or key counts as false.
        datConsent = arguments?.getBoolean("CONSENT_TYPE_DAT") == true
        bewConsent = arguments?.getBoolean("CONSENT_TYPE_BEW") == true
        onResumeHook()
        setupToolbar(
            1,
            WordingManager.getInstance().getText(
                getString(R.string.cookie_consent_cookie_settings_nav_title)
            )
        )
        // A save button means the user saves by hand, so the current local values are shown as
        // they are. Without one, the server permissions are loaded first, and the progress bar
        // stays until the response arrives.
        if (saveButton != null) {
            showContent()
        } else {
            // load the permissions from the server to set the correct checkbox status
            loadTeavaroInfo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val menuHost: MenuHost = requireActivity()
        // The menu provider is bound to the view lifecycle and is active only while RESUMED, so it
        // is removed together with the view.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        ScreenTracking.trackScreenView(
            view.getContext(),
            requireActivity().javaClass.getSimpleName(),
            ConsentSettingsFragment::class.java.getSimpleName()
        )
    }

    /**
     * Uses the same observer as saving but with backPress false, so a success only updates the
     * checkboxes. If buildKey gives null or requestHandler is null, no request is sent.
     */
    private fun loadTeavaroInfo() {
        val requestKey: String? = requestHandler?.buildKey(this, "SUB_TEAVARO_INFO")
        if (requestKey != null) {
            val subscriber: ApiSubscriber? = createSaveObserver(requestKey, false)
            val client = ElraliaApiService.getInstance()
            val call = client.getTeavaroInfo(
                SessionHelper.getUmdid(
                    requireContext()
                )
            )
            requestHandler?.enqueue(call, subscriber!!, false)
        }
    }

    /**
     * Load and save share this factory; backPress decides whether a success response triggers
     * navigation.
     */
    fun createSaveObserver(
        requestKey: String,
        backPress: Boolean
    ): ApiSubscriber {
        return TeavaroSaveObserver(
            requestKey,
            this,
            backPress,
            requireContext()
        )
    }

    /**
     * Called after every response, whether it succeeded or failed, so the progress bar is also
     * hidden on errors. Each view is null-checked because the button views exist only in
     * show_button mode.
     */
    private fun showContent() {
        if (progressBar != null) {
            progressBar!!.visibility = View.GONE
        }
        if (recyclerView != null) {
            recyclerView!!.visibility = View.VISIBLE
        }
        if (buttonContainer != null) {
            buttonContainer!!.visibility = View.VISIBLE
        }
        if (saveButton != null) {
            saveButton!!.visibility = View.VISIBLE
        }
    }

    /**
     * Sends both flags in one request. A null entry or null enabled counts as false.
     */
    private fun saveConsent(backPress: Boolean) {
        val requestKey: String? = requestHandler?.buildKey(this, "SUB_TEAVARO_SAVE")
        if (requestKey != null) {
            val subscriber: ApiSubscriber? = createSaveObserver(requestKey, backPress)
            val apiService = ElraliaApiService.getInstance()
            val permissionList = apiService.setMarketingPermissions(
                SessionHelper.getUmdid(requireContext()),
                trackingConsent?.enabled == true,
                marketingConsent?.enabled == true
            )
            requestHandler?.enqueue(permissionList, subscriber!!, false)
        }
    }

    /**
     * Acts only in auto-save mode and only for views tagged with an EntryItem. The value b is not
     * used: the request reads enabled from both entries.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
        if (saveButton == null && compoundButton.getTag() is EntryItem) {
            saveConsent(false)
        }
    }

    override fun onCheckedChanged(customCheckbox: CustomCheckbox, state: CustomCheckbox.State) {
    }

    /**
     * Handles both the permissions load and the save. It updates the shared entries and adapter
     * through the companion accessors and, if backPress is set, moves on to the next consent step.
     */
    protected inner class TeavaroSaveObserver(
        key: String,
        private val fragment: ConsentSettingsFragment,
        private val backPress: Boolean,
        context: Context
    ) :
        ApiSubscriber(context, key, fragment) {
        override fun onNext(t: Any?) {
            this.handleResult(t as Result<*>?)
        }

        fun handleResult(objectResult: Result<*>?) {
            // The base ApiSubscriber handling runs first; the content is then shown whatever the
            // outcome.
            super.onNext(objectResult)
            refreshViews(fragment)

            // A null result or response counts as 400, which sends it to the error branch below.
            val httpStatusCode = objectResult?.response()?.code() ?: 400
            if (ResponseCacheHelper.isSuccessCode(httpStatusCode)) {
                if (objectResult != null) {
                    val teavaroInfo = objectResult.response()?.body() as TeavaroInfo?
                    if (teavaroInfo != null) {
                        val permissionsList = teavaroInfo.permissions
                        if (permissionsList != null) {
                            // Collects only the changed rows. For example, if the server turns
                            // tracking off and leaves marketing as it is, only index 3 is
                            // refreshed.
                            val dataIdsToRefresh = mutableListOf<Int>()

                            // updates the cookie-consent-flags based on the received teavaro data
                            val liOPT = getTrackingConsent(fragment)
                            if (liOPT != null && liOPT.enabled != permissionsList.isLiOPT) {
                                liOPT.enabled = permissionsList.isLiOPT
                                if (getItems(fragment) != null) {
                                    dataIdsToRefresh.add(getItems(fragment)!!.indexOf(liOPT))
                                }
                            }
                            val liOM = getMarketingConsent(fragment)
                            if (liOM != null && liOM.enabled != permissionsList.isLiOM) {
                                liOM.enabled = permissionsList.isLiOM
                                // refresh only those datasets that have changed in this case
                                if (getItems(fragment) != null) {
                                    dataIdsToRefresh.add(getItems(fragment)!!.indexOf(liOM))
                                }
                            }
                            for (i in dataIdsToRefresh) {
                                getAdapter(fragment)?.notifyItemChanged(i)
                            }
                        }
                    }
                }
                // Only a button save has backPress set, so loads and auto-saves end here. isAdded
                // keeps a detached fragment from navigating.
                if (backPress && fragment.isAdded) {
                    fragment.requestHandler?.setRestricted(false)
                    // When neither follow-up consent page is requested, the host activity is
                    // closed.
                    if (!getDatConsent(fragment) && !getBewConsent(fragment)) {
                        // if there are no other consent-pages following, close this consent-dialog
                        fragment.requestHandler?.setRestricted(false)

                        val helper = ConsentDialogHelper()
                        helper.isConsentShown = true

                        fragment.getActivity()?.finish()
                    } else {
                        // otherwise the next consent page is opened
                        val bundle = Bundle()
                        // Passes the same follow-up flags on, and show_button true makes the next
                        // page save by hand as well.
                        bundle.putBoolean("CONSENT_TYPE_BEW", getBewConsent(fragment))
                        bundle.putBoolean("CONSENT_TYPE_DAT", getDatConsent(fragment))
                        bundle.putBoolean("show_button", true)
                        // The canonical class name identifies the fragment to open. The cast
                        // throws if the host activity is not a ModalActivity.
                        val toOpen = AdConsentFragment::class.java.canonicalName
                        if (toOpen != null) {
                            (fragment.requireActivity() as ModalActivity).openFragment(toOpen, bundle)
                        }
                    }
                }
            } else {
                // Parses the error data from the raw result and hands it to the shared handler
                // with key SUB_TEAVARO_SAVE and trackError false.
                val errorData: RequestData? = JsonHelper.parseRequestData(objectResult)
                fragment.onHttpError(context, httpStatusCode, errorData, "SUB_TEAVARO_SAVE", false)
            }
        }
    }

    /**
     * These private accessors let the inner observer read the fragment's private state through the
     * fragment it was given.
     */
    companion object {
        private fun refreshViews(fragment: ConsentSettingsFragment) {
            fragment.showContent()
        }

        private fun getTrackingConsent(fragment: ConsentSettingsFragment): EntryItem? {
            return fragment.trackingConsent
        }

        private fun getMarketingConsent(fragment: ConsentSettingsFragment): EntryItem? {
            return fragment.marketingConsent
        }

        private fun getDatConsent(fragment: ConsentSettingsFragment): Boolean {
            return fragment.datConsent
        }

        private fun getBewConsent(fragment: ConsentSettingsFragment): Boolean {
            return fragment.bewConsent
        }

        private fun getAdapter(fragment: ConsentSettingsFragment): ConsentCheckboxAdapter? {
            return fragment.adapter
        }

        private fun getItems(fragment: ConsentSettingsFragment): MutableList<Any?>? {
            return fragment.items
        }

        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): ConsentSettingsFragment {
            val f = ConsentSettingsFragment()
            f.setArguments(args)
            return f
        }
    }
}
