/*
 * Shows the user's GDPR consents as a RecyclerView list of text labels and checkboxes, and saves
 * changes to them. onCreateView sets up the list and calls fetchConsents; FetchConsentObserver
 * stores consentResult and calls buildConsentItems, which turns consent entries into items through
 * findConsentData and addConfigItems. Any checkbox change clears isUnchanged. A save, started from
 * the menu or from the quit dialog's positive button, runs saveConsents, and SaveConsentObserver
 * then refetches with finishOnSuccess so the fetch observer can close the screen. consentResult,
 * removedPermissions, trackingData and isUnchanged are the state shared with both observers.
 */
package de.elralia.android.ui.fragment.profile.forms

import consent.ConsentClickHandler
import widget.ConsentButtonView
import wording.ConsentTextResolverImpl
import app.tariff.ConsentCheckboxAdapter
import app.service.ElraliaApiService
import app.session.DialogsDataManager
import app.image.JsonHelper
import de.elralia.android.model.singleton.DialogManager
import htmlformat.BlackTextFormatter
import htmlformat.TextFormatter
import htmlformat.WhiteTextFormatter

import android.app.Activity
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
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject

import de.elralia.android.R
import de.elralia.android.model.apimodel.DialogButtonData
import de.elralia.android.model.apimodel.GDPRConsentData
import de.elralia.android.model.apimodel.GDPRConsentResult
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.DeeplinkHandler
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.TriggerEventManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.NameValuePair
import de.elralia.android.model.viewmodels.SelectableItem
import de.elralia.android.model.viewmodels.TypefaceLabel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.NPALinearLayoutManager
import de.elralia.android.utils.helper.TextViewClickMovement

import retrofit2.adapter.rxjava.Result

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class GDPRConsentFragment : FormFragment(), androidx.core.view.MenuProvider, ApiSubscriber.ErrorHandler, CustomCheckbox.CheckedChangeListener, TextViewClickMovement.JavascriptCallback, ConsentClickHandler {


    /**
     * Assigned in onCreateView; while it is null, fetchConsents and saveConsents enqueue nothing.
     */
    private var consentManager: ApiManager? = null
    private var adapter: ConsentCheckboxAdapter? = null
    /**
     * Set by configureMenu so the overlay helpers can hide and restore the menu while a request
     * runs; it is null until the menu is created.
     */
    internal var menu: Menu? = null

    /**
     * True after view creation and after a finished save. onCheckedChanged clears it on any
     * toggle, even one that puts a box back to its old state.
     */
    internal var isUnchanged = false
    private var items: MutableList<ViewModelBase>? = null
    /**
     * Latest fetched consents; FetchConsentObserver writes them, and items, the save request and
     * note dialogs read them.
     */
    internal var consentResult: GDPRConsentResult? = null
    /**
     * Comma-separated withdrawn permissions, set by saveConsents and nulled by
     * FetchConsentObserver once the fetch after the save has reported them.
     */
    internal var removedPermissions: String? = null
    /**
     * Maps a consent label or type to its tracked yes/no values. addConfigItems seeds them,
     * saveConsents appends the new choice, and SaveConsentObserver sends and clears the map.
     */
    var trackingData: HashMap<String, String>? = null
        private set

    /**
     * Holds the dialog built by onCall, so its close button and onLinkClicked can cancel it.
     */
    private var dialog: Dialog? = null

    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(bundle: Bundle?): GDPRConsentFragment {
            val gdprConsentFragment = GDPRConsentFragment()
            gdprConsentFragment.arguments = bundle
            return gdprConsentFragment
        }
    }

    private fun createSaveObserver(subscriber: String): ApiSubscriber {
        return SaveConsentObserver(subscriber, this, requireContext())
    }
    /**
     * Only the save key is retried. The fetch observer refreshes its own 401s itself and passes
     * the fetch key to onHttpError for other codes.
     */
    private fun retrySaveOnRefresh(subscriber: String?, fragment: GDPRConsentFragment) {
        if ("SUB_ADCONSENT_CHANGE" == subscriber) {
            fragment.saveConsents(true)
        }
    }
    /**
     * The bottom padding is the system-bar bottom inset plus the space_l dimension, so the last
     * item can scroll clear of the bar. For example, a 63 px inset and a 24 px dimension give 87
     * px; the other three paddings stay as they are.
     */
    private fun applyBottomInsets(
        recyclerView: RecyclerView,
        fragment: GDPRConsentFragment,
        _view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom + fragment.resources.getDimensionPixelSize(
                R.dimen.space_l
            )
        )
        // Returning the insets unchanged leaves them unconsumed.
        return insets
    }

    private fun dismissDialog(view: View) {
        val activeDialog = dialog
        if (activeDialog != null) {
            activeDialog.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    // Lets the back press through unless there are unsaved changes; the listener handles the save/discard choice.
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // With changes and no suppression, the code falls through to the quit dialog. A set
        // suppressBackPress, from a finished save or a discard, is cleared and the press goes
        // through. With no changes, the flag is set and back is dispatched again, and true is
        // returned for this press.
        if (hasChanges() && !suppressBackPress) {
            suppressBackPress = false
        } else if (suppressBackPress) {
            suppressBackPress = false
            return false
        } else {
            suppressBackPress = true
            activity?.onBackPressedDispatcher?.onBackPressed()
            return true
        }
        val quitDialogListener: DialogManager.OnDialogButtonClickListener? =
            object : DialogManager.OnDialogButtonClickListener {
                // Positive starts a save; the screen closes only after the save and its following
                // fetch succeed. Negative discards by setting suppressBackPress before dispatching
                // back, so the next pass through this method lets the press through.
                override fun onButtonClick(activity: Activity, tag: String?, button: View) {
                    val id = button.id
                    when {
                        id == R.id.btnPositive -> {
                            saveConsents(false)
                        }
                        id == R.id.btnNegative -> {
                            this@GDPRConsentFragment.suppressBackPress = true
                            (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                        }
                    }
                }
                override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
                }
            }
        // Only the changed, unsuppressed case reaches the base implementation, and the
        // save/discard listener goes with it.
        return super.isBackPressHandledInsideFragment(quitDialogListener)
    }

    override fun onCall(url: String?) {
        // The dialog content is looked up by url; an unknown url shows nothing. The JSON gives the
        // headline, copy, buttons array and cancelable flag.
        val jsonObject = DialogsDataManager.getInstance().getDialog(url) ?: return
        val headline = jsonObject["headline"].asString
        val copy = jsonObject["copy"].asString

        val buttons = jsonObject["buttons"].asJsonArray

        dialog = context?.let { Dialog(it) }

        val view = layoutInflater.inflate(R.layout.dialog_window_layout, null)

        val dialogHeadline = view.findViewById<CustomTextView>(R.id.dialogHeadline)
        val content = view.findViewById<CustomTextView>(R.id.dialogContent)

        // The JSON flag only decides whether the close button is shown.
        if (jsonObject["cancelable"].asBoolean) {
            val close = view.findViewById<CustomTextView>(R.id.close)
            close.visibility = View.VISIBLE

            close.setOnClickListener { view -> dismissDialog(view) }
        }

        dialogHeadline.setText(headline)
        content.text = copy

        content.enableLinkMovement()

        val buttonContainer = view.findViewById<LinearLayout>(R.id.btnContainer)

        // Each JSON button becomes a ConsentButtonView with this fragment as its click handler;
        // its view id is its index, from 0 to size minus one.
        for (i in 0 until buttons.size()) {
            val buttonData = Gson().fromJson(
                buttons[i],
                DialogButtonData::class.java
            )
            val dialogView = ConsentButtonView(requireContext())
            dialogView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            dialogView.bind(
                buttonData,
                this
            )
            dialogView.id = i
            buttonContainer.addView(dialogView)
        }
        // Set to true whatever the JSON flag says, so the back key can dismiss the dialog even
        // when no close button is shown.
        dialog?.setCancelable(true)
        dialog?.setContentView(view)
        dialog?.show()
    }

    override fun onCallWithArgs(
        url: String,
        consentType: String
    ) {
        // Uses the note texts of the given consent type, or those of the DAT entry when that type
        // has none; the url selects the note inside notes. With no match the message stays null
        // and is passed on as null.
        var noteData = consentResult?.getText(consentType)
        if (noteData == null) {
            noteData = consentResult?.getText("DAT")
        }
        var message: JsonObject? = null
        if (noteData != null) {
            message = noteData.notes?.get(url)?.asJsonObject
        }

        context?.let { context ->
            UiHelpers.showHeadlineDialog(
                context,
                message
            )
        }
    }

    /**
     * A linear search where the first entry matching by id or consentType wins. It returns null
     * when the result, its data or a match is missing. Callers pass "selfcare_blacklist", "PRI",
     * "BEW" and "DAT".
     */
    fun findConsentData(
        result: GDPRConsentResult?,
        idOrType: String
    ): GDPRConsentResult.GDPRConsentData? {
        result?.data?.let {
            for (consentData in it) {
                if (idOrType == consentData.id || idOrType == consentData.consentType) {
                    return consentData
                }
            }
        }
        return null

    }

    /**
     * finishOnSuccess goes to FetchConsentObserver, and reload goes to the manager's enqueue;
     * reload is true only on the retry after a session refresh. Nothing is sent when no key can be
     * built.
     */
    fun fetchConsents(finishOnSuccess: Boolean, reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val key = consentManager?.buildKey(this, "SUB_ADCONSENT_GET")

        if (key != null) {

            val subscriber = createFetchObserver(key, finishOnSuccess)
            val observable = ElraliaApiService.getInstance().getGdprConsent(msisdn, subscriber)
            consentManager?.enqueue(observable, subscriber, reload)
        }
    }

    fun createFetchObserver(key: String, finishOnSuccess: Boolean): ApiSubscriber {
        return FetchConsentObserver(key, this, finishOnSuccess, requireContext())
    }

    /**
     * Lists, comma-separated, the consents that were active and are now false in checkValues.
     * Example: a BEW entry has active channels A and B, DAT is active, and checkValues is {A=true,
     * B=false, DAT=false}; the result is "B,DAT". The order follows the data and channel order,
     * and entries that were inactive or are missing from checkValues are skipped.
     */
    fun collectDeniedTypes(checkValues: HashMap<String, Boolean>): String {
        var removedPermission = ""
        // Returns "" when consentResult or its data is null.
        for (i in consentResult?.data?.indices ?: return removedPermission) {
            val data = consentResult?.data?.get(i)
            if (data != null && data.consentType == "BEW") {
                val channels = data.channels
                val countChannels = channels.size
                for (n in 0 until countChannels) {
                    val channel = channels[n]
                    if (channel.isActive && checkValues.containsKey(channel.adChannelType)) {
                        if (!checkValues.getValue(channel.adChannelType)) {
                            if (removedPermission.isNotEmpty()) {
                                removedPermission += ","
                            }
                            removedPermission += channel.adChannelType

                        }
                    }
                }
            } else if (data?.consentType == "DAT" && data.isActive && checkValues.containsKey("DAT")) {
                if (!checkValues.getValue("DAT")) {
                    if (removedPermission.isNotEmpty()) {
                        removedPermission += ","
                    }
                    removedPermission += data.consentType
                }
            }
        }
        return removedPermission
    }

    /**
     * Shows the overlay, builds the request from the current checkbox states, records tracking,
     * derives removedPermissions and enqueues the save with SaveConsentObserver.
     */
    private fun saveConsents(reload: Boolean) {

        showOverlayAndHideMenu(menu)
        val consentData = GDPRConsentData()
        val changeMap = HashMap<String, Boolean>()
        // Only SelectableItem entries count. Selected ones go into the request with their hash and
        // key, and every one is recorded as true or false in changeMap.
        for (item in items.orEmpty()) {
            if (item !is SelectableItem) {
                continue
            }

            if (item.selected) {
                consentData.addItem(consentResult, item.hash, item.key)
                changeMap[item.key] = true
            } else {
                changeMap[item.key] = false
            }
            // Appends the new choice to the earlier value; for example, a DAT item seeded as "yes"
            // and now unselected becomes "yes | no". The DAT item is keyed by "DAT", and every
            // other item by its label.
            if (item.key == "DAT") {
                trackingData?.put(
                    "DAT",
                    trackingData?.get(item.key) + " | " + (if (item.selected) "yes" else "no")
                )
            } else {
                trackingData?.put(
                    item.label,
                    trackingData?.get(item.label) + " | " + (if (item.selected) "yes" else "no")
                )
            }
        }

        context?.let {
            TrackingManager.getInstance(it)
                .trackJourneyStart("save data privacy permissions", trackingData)
        }

        // Computed before the request is sent, so the fetch that follows a successful save can
        // report it.
        removedPermissions = collectDeniedTypes(changeMap)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val consentRequest = ElraliaApiService.getInstance().setGdprConsent(msisdn, consentData)
        val key = consentManager?.buildKey(this, "SUB_ADCONSENT_CHANGE")

        if (key != null) {
            val subscriber = createSaveObserver(key)

            consentManager?.enqueue(consentRequest, subscriber, reload)
        }
    }


    private fun hasChanges() = !isUnchanged


    /**
     * SaveConsentObserver passes the fragment's own trackingData as additionalTrackingData, so the
     * error code and message end up in the map that trackJourneyError sends.
     */
    internal fun handleSaveError(
        context: Context,
        result: Result<RequestData>,
        responseCode: Int,
        additionalTrackingData: java.util.HashMap<String, String>
    ) {
        additionalTrackingData["O.Errorcode"] = responseCode.toString()
        additionalTrackingData["O.Errormessage"] =
            ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
        context.let {
            TrackingManager.getInstance(it)
                .trackJourneyError("save data privacy permissions", trackingData)
        }
        // onHttpError runs only when the response carries a parsed body.
        if (result.response() != null) {
            val data = result.response()?.body()

            if (data != null) {
                onHttpError(context, responseCode, data, "SUB_ADCONSENT_CHANGE", true)
            }
        }
    }


    /**
     * Stores the menu and scans every item for home_save; if it has an action view, its title text
     * is set from the save wording.
     */
    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        this.menu = menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.home_save) {
                val layout = item.actionView

                if (layout != null) {
                    val title = layout.findViewById<TextView>(R.id.title)
                    title.text = WordingManager.getInstance().lookup(getString(R.string.gdpr_consents_info_save))
                }
            }
        }
    }

    /**
     * The base class's toolbarMode gives the menu resource to inflate.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context?.let { context ->
            val trackingManager = TrackingManager.getInstance(context)
            trackingManager.trackScreen("account:settings:data privacy statement", "overlay")
        }

        // A fresh tracking map for each created view; addConfigItems fills it when the list is
        // built.
        trackingData = HashMap()
        consentManager = ApiManager.getInstance()

        // Without arguments, screenId keeps its current value.
        val args = arguments
        if (args != null)
            screenId = args.getInt("SUB_CONTENT")
        val view = inflater.inflate(R.layout.fragment_gdpr_consent_info, container, false)
        progressBar = view.findViewById(R.id.progressBar)
        recyclerView = view.findViewById(R.id.recyclerView)

        items = ArrayList()
        // The adapter receives this fragment both as the checkbox listener and as the consent
        // click handler.
        adapter = ConsentCheckboxAdapter(
            activity,
            items,
            this,
            null,
            this
        )
        recyclerView?.apply {
            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                applyBottomInsets(this, this@GDPRConsentFragment, view, insets)
            }
            layoutManager = NPALinearLayoutManager(inflater.context)
            adapter = this@GDPRConsentFragment.adapter
            attachScrollListener(this)
        }

        // The first load neither closes the screen nor forces a reload. The form then counts as
        // unchanged until a checkbox changes.
        fetchConsents(false, false)
        isUnchanged = true

        TriggerEventManager.getInstance(requireContext()).sendPermissionsStart()

        return view
    }

    override fun onDestroyView() {
        // Removes the listeners added by attachScrollListener before the base class destroys the
        // view.
        recyclerView?.clearOnScrollListeners()
        super.onDestroyView()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.home_save -> {
                saveConsents(false)

                true
            }

            // The up arrow runs the same back handling as the back key; its result is ignored and
            // the event is always consumed.
            android.R.id.home -> {
                if (activity != null && isAdded) {
                    hideKeyboard()
                    isBackPressHandledInsideFragment()
                }
                true
            }

            else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The menu provider is bound to the view lifecycle, so it is active only while resumed and
        // is dropped with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
        // Every error restores the menu. A 401 refreshes the session and then passes the same key
        // to retrySaveOnRefresh; other codes do nothing more here.
        hideOverlayAndShowMenu(menu)
        if (errorCode == 401) {
            AccountManager.getInstance().refreshSession(
                this.context, Runnable { retrySaveOnRefresh(key, this) })
        }
    }

    /**
     * Adds list items for one consent entry according to its configType; a null entry adds
     * nothing. The items parameter holds extra entries from the caller, while this.items is the
     * fragment's list.
     */
    fun addConfigItems(
        data: GDPRConsentResult.GDPRConsentData?,
        items: List<ViewModelBase>,
        formatter: TextFormatter
    ) {
        if (data == null) {
            return
        }

        // A configType other than the three below adds nothing, and the extra items are dropped.
        when (data.configType) {

            "channels" -> {
                for (channel in data.channels) {
                    // The wording key is the gdpr_consent_service string followed by the
                    // lowercased channel type.
                    val top = channel.adChannelType.lowercase(Locale.getDefault())
                    val title = WordingManager.getInstance()
                        .lookup(getString(R.string.gdpr_consent_service) + top)
                    var changeDate = ""
                    // Only the first ten characters of changeDate are formatted and put in place
                    // of {DATE}.
                    channel.changeDate?.let {
                        changeDate = WordingManager.getInstance()
                            .lookup(getString(R.string.gdpr_consent_change_date))
                            .replace("{DATE}", UiHelpers.formatDate(it.substring(0, 10)))
                    }
                    trackingData?.put(title, if (channel.isActive) "yes" else "no")
                    this.items?.add(
                        SelectableItem(
                            data.hash,
                            channel.adChannelType,
                            title,
                            changeDate,
                            channel.isActive
                        )
                    )
                }
                // The caller's extra items go after the channel checkboxes and before the entry's
                // own text; only this branch uses them.
                this.items?.addAll(items)
                this.items?.add(
                    TypefaceLabel(
                        formatter.format(data.text),
                        fontId = null,
                        fontSize = 14
                    )
                )
            }

            "none" ->
                this.items?.add(
                    TypefaceLabel(
                        formatter.format(data.text),
                        fontId = null,
                        fontSize = 14
                    )
                )

            "flag" -> {
                // A single checkbox keyed by the consent type, with its starting state tracked
                // under that type.
                this.items?.add(
                    SelectableItem(
                        data.hash,
                        data.consentType,
                        formatter.format(data.text), "", data.isActive
                    )
                )
                trackingData?.put(data.consentType, if (data.isActive) "yes" else "no")
            }
        }
    }

    /**
     * Closes any open dialog. Any non-empty url then opens the same "meine-daten" deeplink through
     * the hosting activity.
     */
    override fun onLinkClicked(url: String) {
        dialog?.cancel()

        if (!url.isNullOrEmpty()) {
            val data = DeeplinkHandler.parseDeeplink("meine-daten", "", null)
            (context as AppCompatActivity?)?.let {
                DeeplinkHandler.handleDeeplink(it, data)
            }
        }
    }

    /**
     * Rebuilds the list from consentResult in a fixed order: intro, PRI, later info, settings,
     * BEW, DAT, extra info, note and web link. Text is formatted white in dark mode and black
     * otherwise.
     */
    fun buildConsentItems() {
        val formatter: TextFormatter = context?.let {
            if (DisplayHelper.isDarkMode(it)) WhiteTextFormatter() else BlackTextFormatter()
        } ?: BlackTextFormatter()

        val wordingManager = WordingManager.getInstance()
        val textResolver = ConsentTextResolverImpl(formatter, wordingManager)
        val headlineFormatter = context?.let {
            if (DisplayHelper.isDarkMode(it)) WhiteTextFormatter() else BlackTextFormatter()
        } ?: BlackTextFormatter()

        // Cleared first so a refetch does not duplicate entries. With no context the list stays
        // empty, the spinner stays visible and the adapter is not notified.
        items?.clear()

        context?.let { context ->
            val headlineTypeface =
                ResourcesCompat.getFont(context, R.font.titilliumweb_regular)
            val copyTypeface = ResourcesCompat.getFont(context, R.font.titilliumweb_light)

            // A blacklist entry replaces the whole list with its text, so no checkboxes are shown.
            val blacklist = findConsentData(consentResult, "selfcare_blacklist")

            if (blacklist != null) {
                items?.add(TypefaceLabel(formatter.format(blacklist.text)))
            } else {
                items?.add(
                    TypefaceLabel(
                        textResolver.resolve(getString(R.string.gdpr_consents_info_intro)),
                        fontId = headlineTypeface,
                        fontSize = 14
                    )
                )

                findConsentData(consentResult, "PRI")?.let {
                    items?.add(
                        TypefaceLabel(
                            textResolver.resolve(
                                getString(R.string.gdpr_consent_title_service_pri),
                                headlineFormatter
                            ),
                            fontId = copyTypeface,
                            fontSize = 14
                        )
                    )
                    addConfigItems(it, emptyList(), formatter)
                }

                items?.add(
                    TypefaceLabel(
                        textResolver.resolve(
                            getString(R.string.gdpr_consent_information_you_later),
                            headlineFormatter
                        ),
                        fontId = copyTypeface,
                        fontSize = 14
                    )
                )
                items?.add(
                    TypefaceLabel(
                        textResolver.resolve(
                            getString(R.string.gdpr_consent_info_settings),
                            headlineFormatter
                        ),
                        fontId = headlineTypeface,
                        fontSize = 14
                    )
                )

                // The BEW title and info go in as extra items, so they appear after the BEW
                // checkboxes, and only when BEW is of type "channels".
                val additionalItems = ArrayList<ViewModelBase>()
                additionalItems.add(
                    TypefaceLabel(
                        textResolver.resolve(
                            getString(R.string.gdpr_consent_title_service_bew),
                            headlineFormatter
                        ),
                        fontId = copyTypeface,
                        fontSize = 14
                    )
                )
                additionalItems.add(
                    TypefaceLabel(
                        textResolver.resolve(
                            getString(R.string.gdpr_consent_info_bew),
                            headlineFormatter
                        ),
                        fontId = headlineTypeface,
                        fontSize = 14
                    )
                )
                addConfigItems(findConsentData(consentResult, "BEW"), additionalItems, formatter)
                items?.add(
                    TypefaceLabel(
                        textResolver.resolve(
                            getString(R.string.gdpr_consent_title_service_dat),
                            headlineFormatter
                        ),
                        fontId = copyTypeface,
                        fontSize = 14
                    )
                )

                addConfigItems(
                    findConsentData(consentResult, "DAT"),
                    emptyList(),
                    formatter
                )

                items?.add(
                    TypefaceLabel(
                        textResolver.resolve(
                            getString(R.string.gdpr_consent_info_extra),
                            headlineFormatter
                        ),
                        fontId = headlineTypeface,
                        fontSize = 14
                    )
                )
                items?.add(
                    TypefaceLabel(
                        textResolver.resolve(
                            getString(R.string.gdpr_consent_info_note),
                            headlineFormatter
                        ),
                        fontId = headlineTypeface,
                        fontSize = 14
                    )
                )

                // The link row pairs the resolved web text, with " >" appended, with its label.
                val url =
                    textResolver.resolve(getString(R.string.gdpr_consent_info_web)) + " >"
                val label = textResolver.resolve(getString(R.string.gdpr_consent_info_web_label))
                items?.add(NameValuePair(url, label))
            }

            // Hides the spinner and redraws the adapter once the rebuild is done.
            progressBar?.visibility = View.GONE

            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Any change counts, whatever its new state.
     */
    override fun onCheckedChanged(checkbox: CustomCheckbox, state: CustomCheckbox.State) {
        isUnchanged = false
    }
}
