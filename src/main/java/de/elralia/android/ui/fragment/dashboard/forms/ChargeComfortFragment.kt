/*
 * Shows and edits a customer's automatic top-up settings: a switch to turn it on, a choice between
 * threshold, monthly and date modes, and seek bars for the top-up amount and the threshold. The
 * screen is filled from a top-up status cached in UserDataManager. When none is cached, the first
 * updateView fetches it once through TopupStatusCallback, which stores the result and calls
 * updateView again. Saving takes two requests: the save call goes to AutoTopupSaveCallback, which
 * on success reloads the status through AutoTopupLoadCallback, and that callback shows the closing
 * message, marks the screen saved and leaves it. A 401 on the save or on the reload refreshes the
 * session in onHttpError and repeats the same request, while the saved and changed flags decide
 * whether leaving goes through a discard-or-save prompt.
 */
package de.elralia.android.ui.fragment.dashboard.forms

import app.service.ElraliaApiService
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import de.elralia.android.model.singleton.DialogManager
import app.image.JsonHelper
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerLevel
import de.elralia.android.model.apimodel.PaymentData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TopupStatusData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomRadiobutton
import de.elralia.android.ui.view.text.CustomSwitch
import de.elralia.android.ui.view.text.CustomTextView
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference
import retrofit2.adapter.rxjava.Result

/**
 * Each callback class passes this fragment to ApiSubscriber as its error handler, so API errors
 * from every request arrive in onHttpError here; the fragment also supplies its own toolbar menu
 * as a MenuProvider.
 */
public class ChargeComfortFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler {
    /**
     * Set in onCreateView; it builds the request keys and enqueues every call this screen makes.
     */
    private var requestManager: ApiManager? = null
    /**
     * Captured in configureMenu; the save and reload paths hide it with the overlay while a
     * request runs, and their callbacks and onHttpError show it again.
     */
    private var optionsMenu: Menu? = null
    private var autoTopupSwitch: CustomSwitch? = null
    private var amountContainer: View? = null
    /**
     * Set only by AutoTopupLoadCallback after a successful save; once true, hasPendingChanges is
     * false and leaving no longer prompts.
     */
    private var saved: Boolean = false
    /**
     * Mode string sent on save. It starts as the stored status value, which may be empty, and the
     * switch and radio listeners then set it to "threshold", "timed_monthly" or "timed_date";
     * saveAutoTopup overrides it for MMO users.
     */
    private var autoTopupType: String = ""
    /**
     * Values last shown on the two seek bars; saveAutoTopup sends both whatever mode is chosen.
     */
    private var selectedAmount: Int = 0
    private var selectedThreshold: Int = 0
    /**
     * Set by the switch, radio and amount listeners and cleared at the end of updateView, so only
     * edits made after the screen is filled count as pending.
     */
    private var changed: Boolean = false
    private var rootView: View? = null
    /**
     * Counts status fetches since onCreateView reset it; updateView fetches only while it is 0, so
     * each view creation triggers at most one fetch.
     */
    private var loadAttempts: Int = 0
    private var loadingView: View? = null
    private var scrollView: NestedScrollView? = null
    private var settingsContainer: View? = null
    private var thresholdRadio: CustomRadiobutton? = null
    private var monthlyRadio: CustomRadiobutton? = null
    private var dateRadio: CustomRadiobutton? = null
    private var amountLabel: CustomTextView? = null
    private var thresholdLabel: CustomTextView? = null
    private var amountSeekBar: SeekBar? = null
    private var thresholdSeekBar: SeekBar? = null
    private var mmoHint: CustomTextView? = null
    private var infoText: CustomTextView? = null
    private var levelLabel: CustomTextView? = null
    /**
     * Starts from the status cached in UserDataManager, so a repeat visit can fill the screen
     * without a request; TopupStatusCallback replaces this field and the cache together.
     */
    private var topupStatus: TopupStatusData? = UserDataManager.getInstance().topupStatus

    /**
     * Read once when the fragment is constructed; its type decides the MMO wording and whether the
     * amount box is shown.
     */
    private val paymentData: PaymentData? = UserDataManager.getInstance().payment

    /**
     * Handles the status reload that follows a successful save. It reads only the response code,
     * not the body. prevHttpCode is the code of the save response, or 401 when the reload is a
     * retry after a session refresh.
     */
    private class AutoTopupLoadCallback(
        key: String?,
        private val fragment: ChargeComfortFragment,
        private val prevHttpCode: Int,
        context: Context
    ) :
        ApiSubscriber(context, key ?: "", fragment) {
        /**
         * Any code below 400 counts as success. The closing wording depends on two facts, an "MMO"
         * user type and the switch state, which gives four texts. A result without a response does
         * nothing beyond hiding the overlay.
         */
        fun handleResult(result: Result<TopupStatusData?>?) {
            super.onNext(result)
            fragment.hideOverlayAndShowMenu(fragment.optionsMenu)
            if (result?.response() != null) {
                val httpCode = if (result.response() != null) result.response()!!.code() else 400
                if (httpCode < 400) {
                    val userType = UserDataManager.getInstance().getUserType(context)
                    val wording: String
                    if (!TextUtils.isEmpty(userType) && "MMO" == userType) {
                        if (fragment.autoTopupSwitch?.isChecked == true) {
                            wording = fragment.getString(R.string.wording_dashboard_autotopup_on_mobile)
                        } else {
                            wording = fragment.getString(R.string.wording_dashboard_autotopup_off_mobile)
                        }
                    } else {
                        if (fragment.autoTopupSwitch?.isChecked == true) {
                            wording = fragment.getString(R.string.wording_dashboard_autotopup_on)
                        } else {
                            wording = fragment.getString(R.string.wording_dashboard_autotopup_off)
                        }
                    }

                    // When the save returned 202, a general error dialog appears after 500 ms
                    // instead of the success message, yet the screen is still marked saved and
                    // left. Example: the save answers 202, loadTopupStatus(false, 202) runs, the
                    // reload answers 200, and this branch shows the dialog.
                    if (prevHttpCode == 202) {
                        NavigationManager.showDialogDelayed(R.string.wording_errors_general, R.string.wording_data_show_error, R.string.wording_errors_ok_button, 500L)
                    } else {
                        val endMessage = WordingManager.getInstance().lookup(wording, wording)
                        fragment.finishWithMessage(fragment.activity, endMessage, null)
                    }

                    // Must be set before the back press below. Otherwise hasPendingChanges would
                    // still be true, and the press would go to the superclass with the dialog
                    // listener instead of taking the suppress-and-repeat path.
                    fragment.saved = true

                    val appRatingManager = AppRatingManager.getInstance()
                    // Hands the current activity to the app rating manager's resume hook once a
                    // save has gone through.
                    appRatingManager.onActivityResumed(fragment.activity)

                    // Leaves through the activity's back dispatcher, so the same back handling
                    // runs as for a user press.
                    fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    // The error is reported under the SUB_TOPUP_AUTO_GET key, which onHttpError
                    // uses to repeat the reload after a 401.
                    fragment.onHttpError(
                        context,
                        httpCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_TOPUP_AUTO_GET",
                        true
                    )
                }
            }
        }

        /**
         * ApiSubscriber delivers untyped results; the cast assumes the call enqueued with this
         * callback returns Result<TopupStatusData?>.
         */
        override fun onNext(o: Any?) {
            @Suppress("UNCHECKED_CAST")
            handleResult(o as Result<TopupStatusData?>?)
        }
    }

    /**
     * Handles the save response. On success it does not close the screen itself but chains the
     * status reload, handing over the save's HTTP code.
     */
    private class AutoTopupSaveCallback(
        key: String?,
        private val fragment: ChargeComfortFragment,
        context: Context
    ) :
        ApiSubscriber(context, key ?: "", fragment) {
        fun handleResult(result: Result<Void?>?) {
            super.onNext(result)
            fragment.hideOverlayAndShowMenu(fragment.optionsMenu)
            if (result?.response() != null) {
                val httpCode = if (result.response() != null) result.response()!!.code() else 400
                if (httpCode < 400) {
                    // The save's code travels on so AutoTopupLoadCallback can tell a 202 from
                    // other successes; reload is false on this path.
                    fragment.loadTopupStatus(false, httpCode)
                    // track settings change
                    TrackingManager.getInstance(context).trackJourneyFinish("save settings auto topup", null)
                } else {
                    // The journey error is tracked with the code and the message from
                    // ResponseCacheHelper, and onHttpError is then called with track false,
                    // whereas the status and reload callbacks pass true.
                    val errorAttributes = HashMap<String, String>()
                    errorAttributes.put("O.Errorcode", httpCode.toString())
                    errorAttributes.put("O.Errormessage", ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result)))
                    TrackingManager.getInstance(context).trackJourneyError("save settings auto topup", errorAttributes)
                    fragment.onHttpError(context, httpCode, JsonHelper.parseRequestData(result), "SUB_TOPUP_AUTO_SET", false)
                }
            }
        }

        override fun onNext(o: Any?) {
            @Suppress("UNCHECKED_CAST")
            handleResult(o as Result<Void?>?)
        }
    }

    /**
     * Shows a downloaded brand image and swaps which view is visible: showView is the scroll view
     * hidden during the download, and hideView is the loading view.
     */
    private class BrandImageCallback(showView: View?, hideView: View?, imageView: ImageView) :
        UiHelpers.ImageDownloadCallback {
        /**
         * Weak references keep the pending download from holding the views; if they are gone when
         * it finishes, onSuccess finds a null and does nothing.
         */
        private val showViewRef: WeakReference<View?>
        private val hideViewRef: WeakReference<View?>
        private val imageViewRef: WeakReference<ImageView>

        init {
            this.showViewRef = WeakReference<View?>(showView)
            this.hideViewRef = WeakReference<View?>(hideView)
            this.imageViewRef = WeakReference<ImageView>(imageView)
        }

        override fun onSuccess(bitmap: Bitmap?) {
            val showView = this.showViewRef.get()
            val hideView = this.hideViewRef.get()
            val imageView = this.imageViewRef.get()
            // Nothing changes unless all three views are still alive and a bitmap arrived.
            if (showView != null && hideView != null && imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap)
                showView.visibility = View.VISIBLE
                hideView.visibility = View.GONE
            }
        }

        override fun onFailure() {
        }
    }

    /**
     * Handles the first status fetch from updateView; unlike the save and reload callbacks, it
     * never touches the toolbar overlay.
     */
    private class TopupStatusCallback(
        key: String?,
        private val fragment: ChargeComfortFragment,
        context: Context
    ) :
        ApiSubscriber(context, key ?: "", fragment) {
        fun handleResult(result: Result<TopupStatusData?>?) {
            super.onNext(result)
            if (result?.response() != null) {
                val httpCode = if (result.response() != null) result.response()!!.code() else 400
                if (httpCode < 400) {
                    fragment.topupStatus = result.response()?.body()
                    // Storing the body in UserDataManager as well lets the next instance of this
                    // fragment start from it.
                    UserDataManager.getInstance().topupStatus = fragment.topupStatus
                    fragment.loadingView?.visibility = View.GONE
                    // updateView runs again with the status present. If the body was null, it
                    // takes the branch that shows the settings with the switch off, because
                    // loadAttempts is already 1.
                    fragment.updateView()
                } else {
                    val errorData = JsonHelper.parseRequestData(result)
                    fragment.onHttpError(context, httpCode, errorData, "SUB_TOPUP_STATUS_GET", true)
                }
            }
        }

        override fun onNext(o: Any?) {
            @Suppress("UNCHECKED_CAST")
            handleResult(o as Result<TopupStatusData?>?)
        }
    }

    /**
     * Looks up each view once, hides the amount box until the switch is turned on, resets
     * loadAttempts and fills the screen. The threshold seek bar is looked up later, in
     * setupThresholdSeekBar.
     */
    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.requestManager = ApiManager.getInstance()

        // screenId comes from the SUB_CONTENT int argument set through newInstance; without
        // arguments it keeps its inherited value.
        val bundle = getArguments()
        if (bundle != null) {
            screenId = bundle.getInt("SUB_CONTENT")
        }
        this.rootView = inflater.inflate(R.layout.fragment_chargecomfort, container, false)
        this.scrollView = rootView?.findViewById<NestedScrollView?>(R.id.fragment_chargecomfort_scrollview)
        this.loadingView = rootView?.findViewById(R.id.loading)
        this.settingsContainer = rootView?.findViewById(R.id.autotopup_settings)
        this.thresholdRadio = rootView?.findViewById<CustomRadiobutton?>(R.id.autotopup_radio_threshold)
        this.monthlyRadio = rootView?.findViewById<CustomRadiobutton?>(R.id.autotopup_radio_monthly)
        this.dateRadio = rootView?.findViewById<CustomRadiobutton?>(R.id.autotopup_radio_date)
        this.amountLabel = rootView?.findViewById<CustomTextView?>(R.id.autotopup_amount_value)
        this.thresholdLabel = rootView?.findViewById<CustomTextView?>(R.id.autotopup_threshold_value)
        this.amountSeekBar = rootView?.findViewById<SeekBar?>(R.id.amountseekbar)
        this.infoText = rootView?.findViewById<CustomTextView?>(R.id.autotopup_info_text)
        this.mmoHint = rootView?.findViewById<CustomTextView?>(R.id.autotopup_info_mmo)
        this.levelLabel = rootView?.findViewById<CustomTextView?>(R.id.autotopup_info_level)
        this.amountContainer = rootView?.findViewById(R.id.autotopup_amount_box)
        this.amountContainer?.visibility = View.GONE
        this.autoTopupSwitch = rootView?.findViewById<CustomSwitch?>(R.id.autotopup_switch)
        // Only the vertical offset is used, to drive the scroll shadow.
        this.scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int -> updateScrollShadow(scrollY) })
        // Resetting here lets a recreated view fetch the status again if none is cached.
        this.loadAttempts = 0
        this.updateView()
        return this.rootView
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tying the provider to the view lifecycle at RESUMED adds the save button when the view
        // resumes and removes it when the view drops below that state.
        val host: MenuHost = requireActivity()
        // Add menu items without overriding methods in the Activity
        host.addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED)
    }

    /**
     * handles clicks on the toolbar menu items
     * @param menuItem  the menu item
     * @return  true if the item was handled
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Home closes the keyboard and then runs the fragment's back check; the save item starts a
        // save without forced reload. Both report the item as handled.
        when (menuItem.itemId) {
            android.R.id.home -> if ((getActivity() != null) && isAdded()) {
                this.hideKeyboard()
                isBackPressHandledInsideFragment()
            }

            R.id.menu_save_button -> this.saveAutoTopup(false)
            else -> return false
        }
        return true
    }

    public override fun onResume() {
        super.onResume()
        onResumeHook()
        // hide toolbar title
        setToolbarLabel(null)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        // Kept so the overlay calls can hide and show the menu around requests.
        this.optionsMenu = menu
        // Only the save item is customised: its action view gets the looked-up save caption.
        for (i in 0..<menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.menu_save_button) {
                val menuView = item.actionView
                if (menuView != null) {
                    val tv: TextView = menuView.findViewById<TextView>(R.id.action_save)
                    val caption = getString(R.string.wording_global_save)
                    val value: String? = WordingManager.getInstance().lookup(caption, caption)
                    tv.text = value
                    // The action view takes the taps on the item: they reach onMenuItemSelected through onMenuItemClicked.
                    menuView.setOnClickListener { onMenuItemClicked(item, it) }
                }
            }
        }
    }

    public override fun onDestroyView() {
        // The listener lambda references this fragment, so it is cleared before the view is
        // destroyed.
        this.scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    /**
     * There are three cases. With unsaved edits and no suppression, and also once suppression is
     * already on, the call goes to the superclass with a dialog listener. With no pending edits,
     * suppression is switched on and the back press is dispatched again.
     */
    public override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        if (this.hasPendingChanges() && !this.suppressBackPress) {
            suppressBackPress = false
        } else if (!suppressBackPress) {
            suppressBackPress = true
            val activity = getActivity()
            if (activity != null) {
                val onBackPressedDispatcher = activity.onBackPressedDispatcher
                onBackPressedDispatcher.onBackPressed()
                // The activity asks this fragment again and, the prompt now suppressed, pops it.
                return true
            }
        }
        return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
            }

            override fun onButtonClick(context: Activity, dialog: String?, button: View) {
                // The main button discards the edits, suppressing the prompt so the repeated back
                // press leaves. The second saves, and on success AutoTopupLoadCallback closes the screen.
                if (button.id == R.id.dialog_btn_main) {
                    suppressBackPress = true
                    val appCompatActivity = context as AppCompatActivity
                    val onBackPressedDispatcher = appCompatActivity.onBackPressedDispatcher
                    onBackPressedDispatcher.onBackPressed()
                } else if (button.id == R.id.dialog_btn_second) {
                    saveAutoTopup(false)
                }
            }
        })
    }

    /**
     * Edits count only while no save has gone through, so once saved is set, later edits no longer
     * prompt.
     */
    private fun hasPendingChanges(): Boolean {
        return !this.saved && this.changed
    }

    /**
     * Rebuilds the screen from topupStatus. The switch and amount listeners are bound before
     * values are set, so those programmatic changes also mark the screen changed until the flag is
     * cleared at the end.
     */
    private fun updateView() {
        this.setupBranding()

        this.bindAutoTopupSwitch()

        this.setupPaymentDescription()

        this.setupLevelLabel()

        if (this.topupStatus != null) {
            this.autoTopupSwitch?.visibility = View.VISIBLE
            this.settingsContainer?.visibility = View.VISIBLE

            // Any non-empty autoTopupStatus counts as auto top-up switched on.
            this.autoTopupSwitch?.setChecked(!TextUtils.isEmpty(this.topupStatus?.autoTopupStatus))

            this.setupAmountSeekBar(this.topupStatus!!)
            // This must come before the threshold progress calls below, because
            // setupThresholdSeekBar is what looks up thresholdSeekBar; before its first call the
            // field is null and those calls do nothing.
            this.setupThresholdSeekBar()

            val topupPercentage = resources.getIntArray(R.array.threshold_percentages)

            this.autoTopupType = this.topupStatus?.autoTopupStatus ?: ""
            // An empty status and "threshold" both select threshold mode. The bar position is the
            // index of the stored threshold in threshold_percentages, or 0 when the threshold is
            // missing or absent from the array. Example: with percentages 10, 20 and 30 and a
            // stored threshold of 20, the position is 1.
            if (TextUtils.isEmpty(this.topupStatus?.autoTopupStatus) || "threshold" == this.topupStatus?.autoTopupStatus) {
                var position = 0
                if (this.topupStatus?.autoTopupThreshold != null) {
                    for (i in topupPercentage.indices) {
                        if (this.topupStatus?.autoTopupThreshold == topupPercentage[i]) {
                            position = i
                            break
                        }
                    }
                }
                this.thresholdSeekBar?.setProgress(position)
                thresholdRadio?.setChecked(true)
            } else {
                // For timed modes the threshold bar is reset and disabled; any status other than
                // "timed_date" selects monthly.
                this.thresholdSeekBar?.setProgress(0)
                this.thresholdSeekBar?.setEnabled(false)
                if ("timed_date" == this.topupStatus?.autoTopupStatus) {
                    dateRadio?.setChecked(true)
                } else {
                    monthlyRadio?.setChecked(true)
                }
            }
            // The radio listeners are bound only after the stored mode is checked, so that initial
            // check does not go through them.
            this.bindRadioListeners()
        } else {
            // Fetches once per view: it hides the settings, shows the loader and requests the
            // status, and the reply comes back through TopupStatusCallback, which calls this
            // method again.
            if (this.loadAttempts == 0) {
                this.loadAttempts++
                this.autoTopupSwitch?.visibility = View.GONE
                this.settingsContainer?.visibility = View.GONE
                this.loadingView?.visibility = View.VISIBLE

                val requestKey = requestManager?.buildKey(this, "SUB_TOPUP_STATUS_GET")
                if (requestKey != null) {
                    val callback = createStatusCallback(requestKey)
                    val callbackMsisdn = UserDataManager.getInstance().getMsisdn(getContext())
                    val topupStatusCall = ElraliaApiService.getInstance().getTopupStatus(callbackMsisdn, null)
                    requestManager?.enqueue(topupStatusCall, callback, true)
                }
            } else {
                // The status is still missing after the fetch, so the settings are shown with auto
                // top-up off.
                this.loadingView?.visibility = View.GONE
                this.autoTopupSwitch?.visibility = View.VISIBLE
                this.settingsContainer?.visibility = View.VISIBLE
                this.autoTopupSwitch?.setChecked(false)
            }
        }
        // Clears what the switch and seek bar listeners recorded while the values above were being
        // set.
        this.changed = false
    }

    /**
     * BASIC and NONE get no benefits text; every other level takes its text from getLevelText.
     */
    private fun setupLevelLabel() {
        val customerLevel = UserDataManager.getInstance().customerLevel
        if (customerLevel == CustomerLevel.BASIC || customerLevel == CustomerLevel.NONE) {
            this.levelLabel?.visibility = View.GONE
        } else {
            this.levelLabel?.visibility = View.VISIBLE
            val htmlText = getLevelText(customerLevel)
            this.levelLabel?.setFormattedText(htmlText)
        }
    }


    /**
     * SILVER maps to the level 2 text and GOLD to the level 3 text; any other level passes an
     * empty caption to the lookup.
     */
    private fun getLevelText(customerLevel: CustomerLevel?): String? {
        var caption: String? = ""
        if (customerLevel == CustomerLevel.SILVER) {
            caption = getString(R.string.wording_level_benefits_level_2_text)
        } else if (customerLevel == CustomerLevel.GOLD) {
            caption = getString(R.string.wording_level_benefits_level_3_text)
        }
        return WordingManager.getInstance().lookup(caption, caption)
    }


    /**
     * A 401 refreshes the session and then repeats the failed request by its key, with reload
     * true: the save as it was, and the reload with 401 as its previous code. Other keys are not
     * repeated after the refresh. Any other code goes to showError.
     */
    public override fun onHttpError(context: Context, httpCode: Int, errorData: RequestData?, reqKey: String?, track: Boolean) {
        this.hideOverlayAndShowMenu(this.optionsMenu)

        if (httpCode == 401) {
            val callback: Runnable = object : Runnable {
                override fun run() {
                    if ("SUB_TOPUP_AUTO_SET" == reqKey) {
                        saveAutoTopup(true)
                    } else if ("SUB_TOPUP_AUTO_GET" == reqKey) {
                        loadTopupStatus(true, httpCode)
                    }
                }
            }

            val accountManager = AccountManager.getInstance()
            accountManager.refreshSession(getContext(), callback)
        } else {
            this.showError(errorData, track)
        }
    }

    private fun showError(errorData: RequestData?, track: Boolean) {
        ResponseCacheHelper.handleError(getContext(), errorData, track)
    }

    /**
     * Only one brand value shows the logo and its layer; for other brands they stay as laid out.
     */
    private fun setupBranding() {
        /* Check users brand */
        if ("rossmann" == UserDataManager.getInstance().getBrand(getContext())) {
            val logo = rootView?.findViewById<View?>(R.id.autotopup_logo)
            logo?.visibility = View.VISIBLE
            val logoLayer = rootView?.findViewById<View?>(R.id.autotopup_logo_layer)
            logoLayer?.visibility = View.VISIBLE

            // Check if we have the brand image available in cache
            try {
                // FileNotFoundException from loadBrandImage is an IOException, so a cache file
                // that cannot be opened is caught here and only logged.
                val context = getContext()
                if (context != null) {
                    loadBrandImage(context)
                }
            } catch (e: IOException) {
                Timber.e("error loading brand image from assets")
            }
        }
    }

    @Throws(FileNotFoundException::class)
    private fun loadBrandImage(context: Context) {
        // The cached image is looked up under this fixed name in the cache directory, and the
        // download below is given the same name.
        val file = File(context.getCacheDir(), "branding_topup.jpg")
        val logo = this.rootView?.findViewById<ImageView?>(R.id.autotopup_logo_image)

        // No file in cache, so download it
        if (!file.exists()) {
            // During the download the whole scroll view is hidden and the loader shown;
            // BrandImageCallback reverses this on success.
            val layer = rootView?.findViewById<View?>(R.id.fragment_chargecomfort_scrollview)
            layer?.visibility = View.GONE
            loadingView?.visibility = View.VISIBLE
            // The image location comes from the wording table under the branding key.
            val path = WordingManager.getInstance().lookup(getString(R.string.wording_key_branding_autotopup_image))
            if (logo != null) {
                UiHelpers.downloadImage(
                    context,
                    "branding_topup.jpg",
                    null,
                    path,
                    BrandImageCallback(layer, loadingView, logo)
                )
            }
        } else {
            // File in cache already, load from there
            val inputStream = FileInputStream(file)
            // A cached file is decoded through BitmapHelper and shown straight away, without
            // hiding anything.
            val bitmap = BitmapHelper.decodeSampledBitmap(context, inputStream)
            logo?.setImageBitmap(bitmap)
        }
    }

    /**
     * Turning the switch on shows the amount box except for the "mmo" payment type, and reselects
     * threshold mode if its radio is checked; turning it off hides the box. Every change marks the
     * screen changed.
     */
    private fun bindAutoTopupSwitch() {
        autoTopupSwitch?.setOnCheckedChangeListener { b, isChecked ->
            this.changed = true

            if (isChecked) {
                val userType = this.paymentData?.type
                if (userType != null && "mmo" == userType) {
                    this.amountContainer?.visibility = View.GONE
                } else {
                    this.amountContainer?.visibility = View.VISIBLE
                }

                if (this.thresholdRadio?.isChecked() == true) {
                    autoTopupType = "threshold"
                }
            } else {
                this.amountContainer?.visibility = View.GONE
            }
        }
    }

    /**
     * The bar indexes into topups: progress i shows topups[i], and the max is the last index. The
     * start position is the index of the stored amount, or 0 if that amount is absent. Example:
     * topups 10, 15 and 25 with a stored amount of 15 give max 2 and position 1. At least one
     * entry is needed, since the label reads topups[position].
     */
    private fun setupAmountSeekBar(topupStatus: TopupStatusData) {
        val topups = topupStatus.topups
        var position = 0
        for (i in topups.indices) {
            if (topups[i] == topupStatus.autoTopupAmount) {
                position = i
                break
            }
        }

        this.amountSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                amountLabel?.let { showSelectedAmount(topups[progress], it) }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // no impl
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // no impl
            }
        })

        this.amountSeekBar?.setMax(topups.size - 1)
        this.amountSeekBar?.setProgress(position)
        // Called directly so that selectedAmount and the label are filled even when setProgress
        // left the progress unchanged.
        this.amountLabel?.let { showSelectedAmount(topups[position], it) }
    }

    /**
     * Maps bar progress to an entry of threshold_percentages and writes it into selectedThreshold
     * and the threshold label, reusing the select-amount wording with its {AMOUNT} placeholder.
     */
    private fun setupThresholdSeekBar() {
        val percentage = resources.getIntArray(R.array.threshold_percentages)

        // This is the only place thresholdSeekBar is assigned.
        thresholdSeekBar = rootView?.findViewById<SeekBar?>(R.id.thresholdseekbar)
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                selectedThreshold = percentage[progress]
                val strValue = UiHelpers.formatPrice(selectedThreshold, true)
                val caption = getString(R.string.wording_dashboard_select_amount)
                val value = WordingManager.getInstance().lookup(caption, caption)
                val formatted: String? = value.replace("{AMOUNT}", strValue)
                thresholdLabel?.setFormattedText(formatted)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        }
        thresholdSeekBar?.setOnSeekBarChangeListener(listener)
        // SeekBar does not notify its listener when the progress is unchanged, for example
        // position 0 on a fresh bar, so selectedThreshold and the label start from the bar's
        // current progress.
        thresholdSeekBar?.let { listener.onProgressChanged(it, it.progress, false) }
    }

    /**
     * Marks the screen changed, which is why updateView resets changed after setting the bar. The
     * wording's {AMOUNT} placeholder is replaced with the price formatted by
     * UiHelpers.formatPrice.
     */
    private fun showSelectedAmount(amount: Int, textView: CustomTextView) {
        this.changed = true
        this.selectedAmount = amount

        val strValue = UiHelpers.formatPrice(amount, true)
        val caption = getString(R.string.wording_dashboard_select_amount)
        val value = WordingManager.getInstance().lookup(caption, caption)
        val formatted: String? = value.replace("{AMOUNT}", strValue)
        textView.setFormattedText(formatted)
    }

    /**
     * An "mmo" payment type shows the MMO hint and the mobile-user text; any other or missing type
     * hides the hint.
     */
    private fun setupPaymentDescription() {
        val userType = this.paymentData?.type
        val caption: String
        val value: String?
        if (userType != null && "mmo" == userType) {
            this.mmoHint?.visibility = View.VISIBLE
            caption = getString(R.string.wording_dashboard_autotopup_text_mobile_user)
            value = WordingManager.getInstance().lookup(caption, caption)
        } else {
            this.mmoHint?.visibility = View.GONE
            caption = getString(R.string.wording_dashboard_autotopup_text)
            value = WordingManager.getInstance().lookup(caption, caption)
        }
        this.infoText?.setFormattedText(value)
    }

    /**
     * Each radio sets autoTopupType when checked and marks the screen changed on both check and
     * uncheck. The threshold radio also enables or disables the threshold bar and tints its label.
     */
    private fun bindRadioListeners() {
        this.thresholdRadio?.setOnCheckedChangeListener { b, isChecked ->
            changed = true
            if (isChecked) {
                autoTopupType = "threshold"

                this.thresholdSeekBar?.setEnabled(true)

                val context = getContext()
                if (context != null) {
                    thresholdLabel?.setTextColor(ContextCompat.getColor(context, R.color.blue_v2))
                }
            } else {
                this.thresholdSeekBar?.setEnabled(false)

                val context = getContext()
                if (context != null) {
                    thresholdLabel?.setTextColor(ContextCompat.getColor(context, R.color.blue_disabled_v2))
                }
            }
        }

        this.monthlyRadio?.setOnCheckedChangeListener { b, isChecked ->
            changed = true
            if (isChecked) {
                autoTopupType = "timed_monthly"
            }
        }

        this.dateRadio?.setOnCheckedChangeListener { b, isChecked ->
            changed = true
            if (isChecked) {
                autoTopupType = "timed_date"
            }
        }
    }

    /**
     * All three factories use requireContext, so they must be called while the fragment is
     * attached.
     */
    private fun createStatusCallback(requestKey: String?): ApiSubscriber {
        return TopupStatusCallback(requestKey, this, requireContext())
    }

    private fun createSaveCallback(requestKey: String?): ApiSubscriber {
        return AutoTopupSaveCallback(requestKey, this, requireContext())
    }

    private fun createLoadCallback(requestKey: String?, prevHttpCode: Int): ApiSubscriber {
        return AutoTopupLoadCallback(requestKey, this, prevHttpCode, requireContext())
    }

    /**
     * requests the topup status with a custom callback
     */
    private fun loadTopupStatus(reload: Boolean, httpCode: Int) {
        // httpCode plays no part in the request; it is handed to AutoTopupLoadCallback as the
        // previous code. The overlay stays until that callback or onHttpError hides it.
        this.showOverlayAndHideMenu(this.optionsMenu)

        val callbackMsisdn: String = UserDataManager.getInstance().getMsisdn(getContext())
        val requestKey: String? = requestManager?.buildKey(this, "SUB_TOPUP_AUTO_GET")
        if (requestKey != null) {
            val callback: ApiSubscriber = createLoadCallback(requestKey, httpCode)
            val topupStatusCall = ElraliaApiService.getInstance().getTopupStatus(callbackMsisdn, null)
            // reload is true only on the retry after a session refresh and false when chained from
            // a successful save.
            requestManager?.enqueue(topupStatusCall, callback, reload)
        }
    }

    /**
     * saves autotopup options
     */
    private fun saveAutoTopup(reload: Boolean) {
        this.showOverlayAndHideMenu(this.optionsMenu)
        // An empty type is sent when the switch is off. With the switch on, the selected mode is
        // sent, except that an "MMO" user type sends "threshold_mmo".
        var type: String = ""
        val callbackMsisdn: String = UserDataManager.getInstance().getMsisdn(getContext())
        if (autoTopupSwitch != null && autoTopupSwitch?.isChecked == true) {
            type = autoTopupType

            // check user types
            val userType = UserDataManager.getInstance().getUserType(getContext())
            if (!TextUtils.isEmpty(userType) && "MMO" == userType) {
                type = "threshold_mmo"
            }
        }

        // start tracking
        getContext()?.let {
            // The journey started here ends in AutoTopupSaveCallback, either as a finish or as an
            // error.
            TrackingManager.getInstance(it)
                .trackJourneyStart("save settings auto topup", null)
        }
        // Amount and threshold are sent as last selected, whatever the mode.
        val call = ElraliaApiService.getInstance().setTopupAuto(callbackMsisdn, type, selectedAmount, selectedThreshold)
        if (call != null) {
            val requestKey = requestManager?.buildKey(this, "SUB_TOPUP_AUTO_SET")
            if (requestKey != null) {
                val callback: ApiSubscriber = createSaveCallback(requestKey)
                requestManager?.enqueue(call, callback, reload)
            }
        }
    }

    companion object {
        /**
         * create a new fragment instance with given args
         *
         * @param args all parameters to be bundled
         * @return invoked fragment
         */
        @JvmStatic
        @Keep
        fun newInstance(args: Bundle?): ChargeComfortFragment {
            // onCreateView reads the SUB_CONTENT value from the arguments set here.
            val f = ChargeComfortFragment()
            f.setArguments(args)
            return f
        }
    }
}
