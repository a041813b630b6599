/*
 * Builds and shows a dialog for booking a tariff option, then fetches the booking's contract
 * summary on request. createAppDialog gets its texts from buildArgs as a Bundle, inflates the
 * layout, wires up to three buttons and starts an initiate-booking request. On success,
 * TariffInitiateSubscriber stores the server's process id in processIds[0] and fills the hint with
 * a download link. Tapping that link starts a document request through ContractLinkListener, and
 * DocumentDownloadSubscriber saves the response to the cache and shares it, or refreshes the
 * session on 401 and rebuilds the dialog. The lateinit view fields exist only after
 * createAppDialog has found the dialog window.
 */
package app.dialog

import app.service.ElraliaApiService
import de.elralia.android.model.singleton.DialogManager
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.FileHelper
import app.image.JsonHelper
import de.elralia.android.ui.view.ElraliaDialog
import de.elralia.android.R
import de.elralia.android.model.apimodel.DurationData
import de.elralia.android.model.apimodel.TariffInitiateRequestData
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.TariffHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.view.text.CustomTextInputLayout
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.TextViewClickMovement
import retrofit2.adapter.rxjava.Result
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.util.HashSet
import java.util.Locale
import kotlin.math.max

/**
 * Holds one dialog's views and request state; the nested subscribers read and write these fields
 * directly, so views must be bound before any response arrives.
 */
class TariffOptionDialog {
    val context:Context
    private val callback:DialogManager.OnDialogButtonClickListener?
    val tariff:TariffItemData
    /**
     * Subtracted from the tariff's basic fee in buildArgs, with the result clamped at zero.
     */
    private val discount:Int
    /**
     * Passed unchanged to the initiate-booking request and may be null.
     */
    private val excludedIds:HashSet<String>?
    lateinit var dialog:ElraliaDialog
    /**
     * Only forwarded to DialogManager.addDialogToQueue.
     */
    private val fullscreen:Boolean

    /**
     * Nullable because they are looked up by id and are only shown when the secondary button
     * submits input.
     */
    private var loadingView:View? = null
    private var loadingProgress:ProgressBar? = null
    lateinit var buttonMain:Button
    lateinit var headline:CustomTextView
    lateinit var copy:CustomTextView
    private var secondaryButton:Button? = null
    private var thirdButton:Button? = null
    lateinit var hintLayout:ConstraintLayout
    lateinit var hint:CustomTextView
    lateinit var hintProgress:ProgressBar
    /**
     * Shown while the contract document downloads and hidden once the saved file exists; every
     * access is null-safe, so nothing happens while it is null.
     */
    var spinner:ProgressBar? = null

    constructor(localContext:Context, callback: DialogManager.OnDialogButtonClickListener?, selectedTariffOption:TariffItemData, discount:Int, excluded:HashSet<String>?, fullscreen:Boolean) {

        this.context = localContext
        this.callback = callback
        this.tariff = selectedTariffOption
        this.discount = discount
        this.excludedIds = excluded
        this.fullscreen = fullscreen
    }

    /**
     * A one-slot array lets the nested subscriber classes store the process id through a val. It
     * starts as "" and holds the server's processId (possibly null) after a successful initiate
     * call.
     */
    val processIds:Array<String?> = arrayOf("")


    /**
     * Hides the headline when the bundle's "headline" is null or empty; otherwise shows it
     * uppercased with the default locale.
     */
    fun setupHeadline(dialog:Window, args:Bundle) {
        headline = dialog.findViewById(R.id.dialogHeadline)
        headline.dynamic = false
        if(TextUtils.isEmpty(args.getString("headline"))) {
            headline.visibility = View.GONE
        } else {
            args.getString("headline")?.let {
                headline.setFormattedText(it.uppercase(Locale.getDefault()))
            }
            headline.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces {DURATION} only when text is non-empty, so an empty text leaves the placeholder in
     * place; for example, "valid {DURATION}" with "30 days" gives "valid 30 days".
     */
    fun replaceDurationPlaceholder(wording:String, text:String) : String {
        var value = wording
        if(!TextUtils.isEmpty(text)) {
            value = value.replace("{DURATION}", text)
        }
        return value
    }

    /**
     * Builds the name as headline plus a space plus subline, uppercased. Headline "Data" and
     * subline "5 GB" give "DATA 5 GB"; with only a subline, the name starts with a space. If both
     * are empty, {NAME} is left untouched.
     */
    fun replaceNamePlaceholder(wording:String, tariff:TariffItemData) : String {
        var value = wording

        var name = ""

        if(!TextUtils.isEmpty(tariff.headline)) {
            name = name + tariff.headline
        }

        if(!TextUtils.isEmpty(tariff.subline)) {
            name = "$name ${tariff.subline}"
        }

        if(!TextUtils.isEmpty(name)) {
            value = value.replace("{NAME}", name.uppercase(Locale.getDefault()))
        }

        return value
    }

    /**
     * Must run before any response handler touches the lateinit views. It creates a new
     * ElraliaDialog on each call, which is what lets the 401 path call it again.
     */
    fun createAppDialog() {
        val args = buildArgs()
        dialog = ElraliaDialog(context, R.style.DialogSlideAnim_leftright)

        // The dialog is queued before it is shown; the queue size decides at the end whether it is
        // shown right away.
        DialogManager.addDialogToQueue(dialog, fullscreen)

        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        val dialogWindow = dialog.getWindow()
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER
        val inflate = LayoutInflater.from(context).inflate(R.layout.top_snack_bar, null)
        dialog.addContentView(inflate, lp as ViewGroup.LayoutParams)
        // If the Bundle has no "showModal" key, getBoolean returns false, so the dialog is
        // cancelable.
        dialog.setCancelable(!args.getBoolean("showModal"))

        // Without a window nothing is inflated, no request is made and the dialog is not shown,
        // although it is already queued.
        if(dialogWindow != null) {

            val ownerActivity = DialogManager.getActivity(dialogWindow.context)
            if(ownerActivity != null) {
                dialog.setOwnerActivity(ownerActivity)
            }

            // ViewStub.inflate() works only once per stub; each call here uses the window of a
            // newly created ElraliaDialog.
            dialogWindow.findViewById<ViewStub>(R.id.optionalLayout).inflate()
            // The loading views are kept in fields so that the secondary button's input path can
            // reveal them later.
            loadingProgress = dialogWindow.findViewById<ProgressBar>(R.id.btnMainLoading)
            UiHelpers.setProgressBarColor(loadingProgress)

            loadingView = dialogWindow.findViewById<View>(R.id.btnMainLoadingContainer)

            buttonMain = dialogWindow.findViewById<Button>(R.id.btnMain)
            hintLayout = dialogWindow.findViewById<ConstraintLayout>(R.id.hintLayout)
            hint = dialogWindow.findViewById<CustomTextView>(R.id.dialogHint)
            hintProgress = dialogWindow.findViewById<ProgressBar>(R.id.hintProgress)

            buttonMain.visibility = View.VISIBLE
            // The main button is always visible; its label comes from the bundle.
            buttonMain.text = args.getString("buttonMain")
            //Button Main onClick
            buttonMain.setOnClickListener { view ->
                if(dialog.getOwnerActivity() != null) {
                    callback?.onButtonClick(dialog.getOwnerActivity() as AppCompatActivity, args.getString("dialogId"), view)
                }
                // Dismissal depends only on the bundle flag, not on whether a callback or owner
                // activity exists.
                if(args.getBoolean("buttonMainDismiss")) {
                    dialog.dismiss()
                }
            }

            setupSecondaryButton(dialogWindow, args)
            setupThirdButton(dialogWindow, args)

            // Loading stays on until a successful initiate response turns it off; error paths
            // dismiss the dialog instead.
            dialog.showLoading(true)

            setupHeadline(dialogWindow, args)
            setupCopy(dialogWindow, args)

            // The queue's dismiss listener is set after the button setup.
            dialog.setOnDismissListener(DialogManager.getDialogQueueDismiss())

            val msisdn = UserDataManager.getInstance().getMsisdn(context)

            // The initiate request carries the MSISDN, the tariff id and the excluded ids; its
            // subscriber holds this instance so it can update the views.
            val observable = ElraliaApiService.getInstance().initiateTariffOptionBooking(msisdn, tariff.id, excludedIds)
            ApiManager.getInstance().enqueue(observable, createSubscriber(), false)

            // The dialog is shown only when at most two dialogs are queued and the owner activity
            // exists and is not finishing, since showing a window on a finishing activity can
            // fail.
            if(DialogManager.getDialogs().size <= 2) {
                if(ownerActivity != null && !ownerActivity.isFinishing) {
                    dialog.show()
                }
            }
        }
    }

    /**
     * The body text starts from the formatted duration string and passes through the name, date
     * and amount placeholders in that order. When automatic extension is true or unset and the
     * duration has a unit, the duration is first wrapped in the tariff_duration wording via
     * {DURATION}.
     */
    fun buildArgs() : Bundle {
        val headlineId = context.getString(R.string.button_tariff_option_booking_headline)
        var duration = UiHelpers.formatDuration(context, tariff.isAutomaticExtension, tariff.duration, R.string.tariff_duration_option_infinity, R.string.tariff_duration_option_period, null, false, null)

        val tariffDuration: DurationData? = tariff.duration

        if(!TextUtils.isEmpty(duration) && tariffDuration?.unit != null && (tariff.isAutomaticExtension == null || tariff.isAutomaticExtension == true)) {
            val tariffDurationId = context.getString(R.string.tariff_duration)
            val tariffDurationWording = WordingManager.getInstance().lookup(tariffDurationId)
            duration = replaceDurationPlaceholder(tariffDurationWording, duration)
        }

        val secondaryId = context.getString(R.string.tariff_option_booking_secondary_button)
        val mainId = context.getString(R.string.button_tariff_option_booking)

        val headlineText = WordingManager.getInstance().lookup(headlineId)
        val buttonSecondaryText = WordingManager.getInstance().lookup(secondaryId)
        val buttonMainText = WordingManager.getInstance().lookup(mainId)

        val copyReplacedName = replaceNamePlaceholder(duration, tariff)
        val copyReplacedDate = TariffHelper.replaceDatePlaceholder(copyReplacedName, tariff.stateDate)

        var copyReplacedAmount = copyReplacedDate
        if(tariff.basicFee != null) {
            // The fee is reduced by the discount and never goes below zero: a fee of 999 with
            // discount 200 gives 799, and with discount 1200 it gives 0.
            copyReplacedAmount = TariffHelper.replaceAmountPlaceholder(copyReplacedDate, max(0, tariff.basicFee!!.toInt() - discount))
        }

        val args = DialogBundle()
        args.headline = headlineText
        args.copy = copyReplacedAmount
        args.buttonMain = buttonMainText
        args.buttonSecondary = buttonSecondaryText
        // TYPE_CLASS_TEXT is 1. In setupSecondaryButton, "> TYPE_CLASS_TEXT" is therefore false,
        // so the button stays enabled with no input label, while "!= 0" is true, so a click takes
        // the onInputSubmit path.
        args.inputType = InputType.TYPE_CLASS_TEXT
        return args.toBundle()
    }

    /**
     * The subscriber key is built from "SUB_TARIFF_OPTION_INIT", and the MSISDN is read once here
     * when the subscriber is created.
     */
    fun createSubscriber(): ApiSubscriber {
        return TariffOptionDialog.TariffInitiateSubscriber(ApiManager.getInstance().buildKey(context, "SUB_TARIFF_OPTION_INIT"), this, UserDataManager.getInstance().getMsisdn(context), ApiManager.getInstance(), context)
    }

    /**
     * A lookup result equal to the id itself is treated as missing wording and returned as null,
     * which suppresses the hint.
     */
    fun loadInfoText() : String? {
        val id = context.getString(R.string.button_tariff_option_info_text)
        val text = WordingManager.getInstance().lookup(id)

        return if(text != id) text else null
    }

    /**
     * Handles the initiate-booking response: on success it stores the process id and shows the
     * hint; on failure or no response it dismisses the dialog and reports the error.
     */
    class TariffInitiateSubscriber : ApiSubscriber {
        private var tariffDialog:TariffOptionDialog? = null
        private var apiManager:ApiManager
        private var msisdn:String

        constructor(key:String, dialog:TariffOptionDialog, msisdn:String, apiManager:ApiManager, context:Context) : super(context,key, null) {
            this.tariffDialog = dialog
            this.msisdn = msisdn
            this.apiManager = apiManager
        }

        override fun onNext(response: Any?) {
            this.handleInitiateResult(response as Result<*>?)
        }

        private fun handleInitiateResult(result: Result<*>?) {
            // Base handling runs first, before any dialog updates.
            super.onNext(result)

            if(result?.response() != null) {
                // The 400 fallback sends a missing status code down the error branch.
                if(ResponseCacheHelper.isSuccessCode(result.response()?.code()?: 400)) {
                    val data = result.response()?.body() as TariffInitiateRequestData?
                    data?.let {
                        tariffDialog?.let {
                            val dialog = this.tariffDialog as TariffOptionDialog
                            val documentInfoTextId = (tariffDialog as TariffOptionDialog).loadInfoText()
                            val downloadTextId = WordingManager.getInstance().lookup(dialog.context.getString(R.string.button_tariff_option_download))

                            // The body is cast again here instead of reusing data; the stored id
                            // is later used by the link URL, the download and onInputSubmit.
                            dialog.processIds[0] = (result.response()?.body() as TariffInitiateRequestData?)?.processId
                            dialog.dialog.showLoading(false)

                            // The hint appears only when info wording exists and automatic
                            // extension is exactly true; otherwise the hint layout keeps its
                            // layout default.
                            if(documentInfoTextId != null && dialog.tariff.isAutomaticExtension == true) {
                                dialog.hintLayout.visibility = View.VISIBLE
                                dialog.hintProgress.visibility = View.GONE

                                // The URL is only link markup; the click listener ignores it and
                                // downloads through the API using processIds[0].
                                val link = "fakelink://msisdn/" + msisdn + "/tariff-options/" + dialog.processIds[0] + "/document"

                                //Replace contract summary pdf placeholder with actual link markup
                                val copy = documentInfoTextId.replace("{CONTRACT_SUMMARY_PDF}", "<a href=\"$link\">${downloadTextId}</a>")

                                // Html.fromHtml turns the anchor into a clickable span shown in
                                // the hint.
                                dialog.hint.setText(Html.fromHtml(copy))

                                // The listener gets this subscriber so the download request can
                                // reuse its context.
                                val movementAdapter = ContractLinkListener(dialog, msisdn, apiManager, this)
                                dialog.hint.enableLinkMovementWithListener(movementAdapter)
                            }
                        }
                    }
                } else {
                    // A non-success code closes the dialog, and the parsed error body is then
                    // passed to the shared error handler.
                    this.tariffDialog?.dialog?.dismiss()
                    ResponseCacheHelper.handleError(context, JsonHelper.parseRequestData(result as Result<*>?), true)
                }
            } else {
                // No response at all is reported by parsing null request data.
                this.tariffDialog?.dialog?.dismiss()
                ResponseCacheHelper.handleError(context, JsonHelper.parseRequestData(null), true)
            }
        }

        /**
         * Every link click in the hint starts a download for the current processIds[0], whatever
         * the url, text or link type.
         */
        class ContractLinkListener : TextViewClickMovement.LinkClickListener {
            private var tariffDialog: TariffOptionDialog
            private var msisdn:String
            private var apiManager:ApiManager
            private var subscriber:TariffInitiateSubscriber

            constructor(dialog:TariffOptionDialog, msisdn:String, apiManager:ApiManager, subscriber:TariffInitiateSubscriber) {
                this.tariffDialog = dialog
                this.msisdn = msisdn
                this.apiManager = apiManager
                this.subscriber = subscriber
            }

            override fun onLinkClick(url: String?, text: String?, link: TextViewClickMovement.LinkType?) {
                // The hint is dimmed and the spinner shown until the download subscriber restores
                // them after saving the file.
                tariffDialog.spinner?.visibility = View.VISIBLE
                tariffDialog.hint.alpha = 0.3f

                val documentCall = ElraliaApiService.getInstance().getTariffOptionDocument(msisdn, tariffDialog.processIds[0])
                val documentSubscriber = DocumentDownloadSubscriber(ApiManager.getInstance().buildKey(tariffDialog.context, "SUB_TARIFF_OPTION_DOCUMENT"), tariffDialog, subscriber.context)
                apiManager.enqueue(documentCall, documentSubscriber, false)
            }
        }

        /**
         * Handles the document response: it saves and shares the PDF, refreshes the session on 401
         * and reports other errors; it does nothing if there is no response.
         */
        class DocumentDownloadSubscriber : ApiSubscriber {
            private var tariffDialog:TariffOptionDialog

            constructor(key:String, tariffDialog:TariffOptionDialog, context:Context) : super(context, key, null) {
                this.tariffDialog = tariffDialog
            }

            override fun onNext(response: Any?) {
                this.handleDocumentResult(response as Result<ResponseBody>?)
            }

            private fun handleDocumentResult(result: Result<ResponseBody>?) {
                super.onNext(result)

                result?.response()?.let {
                    val context = tariffDialog.context
                    // The fixed name means each download overwrites the same file in the cache
                    // directory.
                    val docName = "Vertragszusammenfassung.pdf"

                    if(ResponseCacheHelper.isSuccessCode(it.code())) {
                        try {
                            val contractFile = File(context.cacheDir, docName)
                            FileHelper.saveResponseToFile(contractFile, it)

                            // The spinner and hint opacity are restored only when the file exists
                            // after saving.
                            if(contractFile.exists()) {

                                tariffDialog.spinner?.visibility = View.GONE
                                tariffDialog.hint.alpha = 1f
                                FileHelper.shareFile(contractFile, tariffDialog.context)
                            }

                        } catch (e: IOException) {
                            // ignored
                        }
                    } else if(it.code() == 401) {
                        // session expired: refresh it, then rebuild the dialog
                        AccountManager.getInstance().refreshSession(context) {
                            // The old dialog is dismissed, and createAppDialog then builds a new
                            // dialog and sends a new initiate request, which yields a fresh
                            // process id.
                            tariffDialog.dialog.dismiss()
                            tariffDialog.createAppDialog()
                        }
                    } else {
                        // Codes other than success and 401 go to the shared error handler.
                        ResponseCacheHelper.handleError(context, JsonHelper.parseRequestData(result as Result<*>?), true)
                    }
                }
            }
        }
    }

    /**
     * Binds the optional secondary button. An empty label hides it together with its bottom
     * spacer; an input type above TYPE_CLASS_TEXT disables it and sets the input layout's hint and
     * tag from "inputLabel".
     */
    fun setupSecondaryButton(dialog: Window, args:Bundle) {
        secondaryButton = dialog.findViewById(R.id.btnSecondary)

        if(secondaryButton != null) {
            val secondaryButtonSpace:View? = dialog.findViewById(R.id.secondaryButtonBottomSpace)

            if(!TextUtils.isEmpty(args.getString ("buttonSecondary"))) {
                secondaryButton?.visibility = View.VISIBLE
                secondaryButton?.setText(args.getString("buttonSecondary"))

                if(args.getInt("inputType", 0) > InputType.TYPE_CLASS_TEXT) {
                    secondaryButton?.setEnabled(false)
                    val inputLayout = dialog.findViewById<CustomTextInputLayout>(R.id.tariffInputLayout)
                    inputLayout?.setHint(args.getString("inputLabel"))
                    inputLayout?.tag = args.getString("inputLabel")
                }

                //Secondary Button onClick
                secondaryButton?.setOnClickListener { view ->
                    if(callback == null) {
                        return@setOnClickListener
                    }

                    // With a nonzero input type, the click shows the loading views, hides this
                    // button, disables the main button and submits the process id, or "" if none
                    // is stored.
                    if(args.getInt("inputType", 0) != 0) {
                        loadingProgress?.visibility = View.VISIBLE
                        loadingView?.visibility = View.VISIBLE
                        secondaryButton!!.visibility = View.INVISIBLE
                        buttonMain.setEnabled(false)

                        if(this.dialog.getOwnerActivity() != null) {
                            callback!!.onInputSubmit(this.dialog.getOwnerActivity()!!, this.dialog, processIds[0] ?: "")
                        }
                    } else {
                        if(this.dialog.getOwnerActivity() != null) {
                            callback!!.onButtonClick(this.dialog.getOwnerActivity()!!, args.getString("dialogId"), view)
                        }
                        if(args.getBoolean("buttonSecondaryDismiss")) {
                            this.dialog.dismiss()
                        }
                    }
                }
            } else {
                secondaryButton?.visibility = View.GONE
                secondaryButtonSpace?.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the optional third button, which is shown only when the bundle has a non-empty
     * "buttonThird" label.
     */
    fun setupThirdButton(dialog: Window, args:Bundle) {
        thirdButton = dialog.findViewById(R.id.btnThird)
        if(thirdButton != null) {
            if(!TextUtils.isEmpty(args.getString ("buttonThird"))) {
                thirdButton?.visibility = View.VISIBLE
                thirdButton?.setText(args.getString("buttonThird"))

                //Third Button onClick
                thirdButton?.setOnClickListener { view ->
                    callback?.let {
                        if (this.dialog.getOwnerActivity() != null) {
                            callback!!.onButtonClick(
                                this.dialog.getOwnerActivity()!!,
                                args.getString("dialogId"),
                                view
                            )
                        }
                    }
                    // Dismissal follows the bundle flag even when there is no callback.
                    if(args.getBoolean("buttonThirdDismiss")) {
                        this.dialog.dismiss()
                    }
                }
            } else {
                thirdButton?.visibility = View.GONE
            }
        }
    }

    /**
     * Link movement is enabled before the text is set, so links in the copy are clickable; an
     * empty copy hides the view.
     */
    fun setupCopy(dialog:Window, args:Bundle) {
        copy = dialog.findViewById(R.id.dialogCopy)
        copy.enableLinkMovement()

        if(TextUtils.isEmpty(args.getString("copy"))) {
            copy.visibility = View.GONE
        } else {
            copy.setText(args.getString("copy"))
            copy.visibility = View.VISIBLE
        }
    }
}
