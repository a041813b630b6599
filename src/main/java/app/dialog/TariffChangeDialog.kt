/*
 * Builds, fills and shows a queued tariff-change confirmation dialog, then starts the tariff
 * change on the server while the dialog is on screen. createDialog gets its text from
 * buildDialogArgs, inflates the layout, wires the buttons and the info section, and enqueues the
 * initiate request. When the request answers, TariffInitiateSubscriber hands the result to
 * showContractSummary, which clears the loading state and may show a contract-summary link.
 * Tapping that link makes SummaryLinkClickListener download the document through
 * DocumentDownloadSubscriber, which saves it to the cache and shares it. A one-element processIds
 * array, created per dialog, carries the process id from the initiate response to the link
 * listener and to the secondary button's input submission.
 */
package app.dialog

import app.service.ElraliaApiService
import de.elralia.android.model.singleton.DialogManager
import android.content.Context
import android.os.Bundle
import android.text.Html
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

import de.elralia.android.R
import de.elralia.android.model.apimodel.TariffInitiateRequestData
import de.elralia.android.model.apimodel.TariffItemData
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

import de.elralia.android.ui.view.ElraliaDialog

import java.io.File
import java.io.IOException
import java.util.Locale

import retrofit2.adapter.rxjava.Result
import okhttp3.ResponseBody

/**
 * Holds what one tariff-change dialog needs. listener may be null, in which case every button
 * press is ignored except the optional dismiss. currentBasicFee is the fee the new tariff's
 * basicFee is compared against when the text is built.
 */
class TariffChangeDialog(
    private val context: Context,
    private val listener: DialogManager.OnDialogButtonClickListener?,
    private val tariff: TariffItemData?,
    private val newTariff: TariffItemData?,
    private val currentBasicFee: Int,
    private val selectedIds: Set<String>?,
    private val compact: Boolean
) {
    /**
     * Builds the dialog, queues it and shows it through DialogManager, and returns it. The
     * initiate request is sent before the dialog is shown, so its answer may arrive while the
     * dialog is still waiting in the queue.
     */
    fun createDialog(): ElraliaDialog {
        val dialogBundle = buildDialogArgs(tariff, newTariff, currentBasicFee)

        val dialog = ElraliaDialog(context, R.style.ApplicationTheme_DialogTheme)

        // The dialog enters the DialogManager queue before any setup, so it is queued even when
        // the early return below skips the rest.
        DialogManager.addDialogToQueue(dialog, compact)

        // Holds the process id once the tariff change has been initiated
        val processIds = arrayOf<String?>("")

        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_tariff_change, null)
        dialog.addContentView(dialogView, layoutParams)

        // The dialog can be closed with back or an outside tap only when the bundle's showModal
        // flag is false or missing.
        dialog.setCancelable(!dialogBundle.getBoolean("showModal"))
        // Without a window, the dialog is returned after being queued, with no buttons wired, no
        // request sent and no call to showQueuedDialog.
        if (window == null) return dialog

        val activity = DialogManager.getActivity(window.context)
        if (activity != null) {
            dialog.ownerActivity = activity
        }

        val stub = window.findViewById<ViewStub>(R.id.vsTitleImage)
        stub?.inflate()

        // Find buttons
        val progressBar = window.findViewById<ProgressBar>(R.id.pbLoading)
        UiHelpers.setProgressBarColor(progressBar)
        val vSpacer = window.findViewById<View>(R.id.vSpacer)
        val buttonMain = window.findViewById<Button>(R.id.buttonMain)

        // The main button is always made visible, even when the bundle has no buttonMain text.
        setupMainButton(buttonMain, dialog, dialogBundle)

        val buttonSecondary = window.findViewById<Button>(R.id.buttonSecondary)
        if (buttonSecondary != null) {
            val primarySpacer = window.findViewById<View>(R.id.vSpacerPrimary)
            if (!TextUtils.isEmpty(dialogBundle.getString("buttonSecondary"))) {
                buttonSecondary.visibility = View.VISIBLE
                buttonSecondary.text = dialogBundle.getString("buttonSecondary")

                // Input types above 1 start with the secondary button disabled and label the input
                // field. Any nonzero type still sends the secondary click to onInputSubmit in
                // handleSecondaryClick.
                if (dialogBundle.getInt("inputType", 0) > 1) {
                    buttonSecondary.isEnabled = false
                    val validation = window.findViewById<CustomTextInputLayout>(R.id.cv_input)
                    validation?.hint = dialogBundle.getString("inputLabel")
                    validation?.tag = dialogBundle.getString("inputLabel")
                }

                // The same processIds array is captured here, so a tap made before the initiate
                // response has arrived submits the initial empty string.
                buttonSecondary.setOnClickListener { v ->
                    handleSecondaryClick(this, dialogBundle, progressBar, vSpacer, buttonSecondary, buttonMain, dialog, processIds, v)
                }
            } else {
                buttonSecondary.visibility = View.GONE
                primarySpacer?.visibility = View.GONE
            }
        }

        val buttonThird = window.findViewById<Button>(R.id.buttonThird)
        if (buttonThird != null) {
            if (!TextUtils.isEmpty(dialogBundle.getString("buttonThird"))) {
                buttonThird.visibility = View.VISIBLE
                buttonThird.text = dialogBundle.getString("buttonThird")
                buttonThird.setOnClickListener { v ->
                    dialog.ownerActivity?.let {  listener?.onButtonClick(it as AppCompatActivity, dialogBundle.getString("dialogId"), v) }
                    if (dialogBundle.getBoolean("buttonThirdDismiss")) dialog.dismiss()
                }
            } else {
                buttonThird.visibility = View.GONE
            }
        }

        // Loading stays on until showContractSummary runs or TariffInitiateSubscriber gets a
        // response with no body.
        dialog.showLoading(true)

        val headline = window.findViewById<CustomTextView>(R.id.dialogTitle)
        headline?.dynamic = false

        if (TextUtils.isEmpty(dialogBundle.getString("headline"))) {
            headline?.visibility = View.GONE
        } else {
            // The headline is upper-cased with the device's default locale before formatting.
            dialogBundle.getString("headline")?.let { headline.setFormattedText(it.uppercase(Locale.getDefault())) }
            headline.visibility = View.VISIBLE
        }

        val copy = window.findViewById<CustomTextView>(R.id.dialogCopy)
        copy?.enableLinkMovement()
        if (TextUtils.isEmpty(dialogBundle.getString("copy"))) {
            copy?.visibility = View.GONE
        } else {
            copy?.text = dialogBundle.getString("copy")
            copy?.visibility = View.VISIBLE
        }

        setupInfoSection(window)

        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // Requests the tariff change for the user's msisdn. A missing new tariff sends an empty
        // id, and missing selections send an empty set. The answer goes to
        // TariffInitiateSubscriber, which shares this dialog's window and processIds.
        ElraliaApiService.getInstance()
            .initiateTariffChange(msisdn, newTariff?.id.orEmpty(), selectedIds.orEmpty())
            .let { initiateCall ->
                ApiManager.getInstance().enqueue(initiateCall,
                    TariffInitiateSubscriber(
                        ApiManager.getInstance().buildKey(context, "SUB_TARIFF_CHANGE_INIT"),
                        this, window, dialog, processIds, context),
                    false
                )
            }

        // The queue's dismiss listener is set here so that closing this dialog lets DialogManager
        // move on to the next queued one.
        dialog.setOnDismissListener(DialogManager.getDialogQueueDismiss())

        // activity may be null when no activity was found for the window context.
        DialogManager.showQueuedDialog(activity, dialog)

        return dialog
    }

    /**
     * Builds the dialog's text and flags from wording keys, filling the copy's placeholders from
     * both tariffs. A placeholder is left in the copy whenever its value can't be formed.
     */
    fun buildDialogArgs(tariff: TariffItemData?, newTariff: TariffItemData?, currentBasicFee: Int): Bundle {
        val headlineText = context.getString(R.string.data_tariff_details_modal_headline)
        val copyText = context.getString(R.string.data_tariff_details_modal_copy)
        val buttonTextMain = context.getString(R.string.modal_tariff_change_button_main)
        val buttonTextSecondary = context.getString(R.string.modal_tariff_change_button_secondary)

        val headline = WordingManager.getInstance().getText(headlineText)
        var copyBase = WordingManager.getInstance().getText(copyText)
        val buttonMain = WordingManager.getInstance().getText(buttonTextMain)
        val buttonSecondary = WordingManager.getInstance().getText(buttonTextSecondary)

        // Replace {NAME_OLD}
        if (tariff != null) {
            // The name is "headline subline". For example, headline "Smart" and subline "XL" give
            // "Smart XL". A subline alone gives " XL" with a leading space. If both are empty,
            // {NAME_OLD} stays in the copy.
            var oldName = ""
            if (!TextUtils.isEmpty(tariff.headline)) oldName = tariff.headline.orEmpty()
            if (!TextUtils.isEmpty(tariff.subline)) oldName = "$oldName ${tariff.subline.orEmpty()}"
            if (oldName.isNotEmpty()) {
                copyBase = copyBase.replace("{NAME_OLD}", oldName)
            }
        }

        if (newTariff != null) {
            var newName = ""
            if (!TextUtils.isEmpty(newTariff.headline)) newName = newTariff.headline.orEmpty()
            if (!TextUtils.isEmpty(newTariff.subline)) newName = "$newName ${newTariff.subline.orEmpty()}"
            if (newName.isNotEmpty()) {
                copyBase = copyBase.replace("{NAME_NEW}", newName)
            }

            // The amount and date placeholders are filled only when the new tariff has a basic
            // fee. For example, newFee 1999 and currentBasicFee 1499 give 500, while a cheaper new
            // tariff gives 0 because of the max.
            newTariff.basicFee?.let { newFee ->
                val diff = Math.max(0, newFee - currentBasicFee)

                copyBase = TariffHelper.replaceAmountPlaceholder(copyBase, diff)
                val realizationDate = TariffHelper.findRealizationDate(newTariff, false, false)
                copyBase = TariffHelper.replaceDatePlaceholder(copyBase, realizationDate)
            }
        }

        val args = DialogBundle()
        args.headline = headline
        args.copy = copyBase
        args.buttonMain = buttonMain
        args.buttonSecondary = buttonSecondary
        args.showLoading = true
        args.expandable = true
        // inputType 1 is nonzero, so the secondary button takes the input-submit path in
        // handleSecondaryClick.
        args.inputType = 1
        return args.toBundle()
    }

    /**
     * Runs when the initiate response has a body. It stores the process id, stops the dialog's
     * loading state and, when HTML wording exists, shows a tappable document link.
     */
    private fun showContractSummary(context: Context, window: Window, model: TariffInitiateRequestData, dialog: ElraliaDialog, processIds: Array<String?>) {
        val htmlProcessText = context.getString(R.string.t_contract_summary_html)
        val wordingProcessText = context.getString(R.string.t_contract_summary)
        val linkText = WordingManager.getInstance().getText(wordingProcessText)
        val constraintLayout = window.findViewById<ConstraintLayout>(R.id.cLayoutContractSummary)
        val textView = window.findViewById<CustomTextView>(R.id.dialogCopyBottom)
        val progressbar = window.findViewById<ProgressBar>(R.id.pBar)
        var tmpHtmlText: String? = WordingManager.getInstance().getText(htmlProcessText)

        // No wording configured for the key: the contract summary stays hidden
        if (tmpHtmlText == context.getString(R.string.t_contract_summary_html)) tmpHtmlText = null

        // The id is stored before the wording check, so the secondary button can submit it even
        // when no summary is shown.
        processIds[0] = model.processId
        dialog.showLoading(false)

        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        // With no wording, the summary layout keeps its inflated visibility and its progress bar
        // is left untouched.
        if (tmpHtmlText != null) {
            constraintLayout.visibility = View.VISIBLE
            progressbar.visibility = View.GONE

            // The href only marks the link text. The click listener ignores the url and fetches
            // the document from msisdn and processIds[0] instead.
            val link = "fakelink://msisdn/" + msisdn + "/tariff-change/" + processIds[0] + "/document"
            val htmlContract = tmpHtmlText.replace("{CONTRACT_SUMMARY_PDF}", "<a href=\"$link\">$linkText</a>")
            textView.text = Html.fromHtml(htmlContract)
            textView.enableLinkMovementWithListener(SummaryLinkClickListener(progressbar, textView, msisdn, processIds, context))
        }
    }

    /**
     * Shows the main button and forwards its taps to the listener with the bundle's dialogId. The
     * dialog closes after a tap only when buttonMainDismiss is set. The owner activity must be an
     * AppCompatActivity, or the cast throws.
     */
    fun setupMainButton(
        buttonMain: Button?,
        dialog: ElraliaDialog,
        dialogBundle: Bundle
    ) {
        buttonMain?.apply {
            visibility = View.VISIBLE
            text = dialogBundle.getString("buttonMain")
            setOnClickListener { v ->
                dialog.ownerActivity?.let {
                    listener?.onButtonClick(
                        it as AppCompatActivity,
                        dialogBundle.getString("dialogId"),
                        v
                    )
                }
                if (dialogBundle.getBoolean("buttonMainDismiss")) dialog.dismiss()
            }
        }
    }

    /**
     * Fills the info headline and text from wording keys. Tapping anywhere in the section shows or
     * hides the text, starting from whatever visibility the layout gives it.
     */
    fun setupInfoSection(window: Window) {
        val tipSection = window.findViewById<ConstraintLayout>(R.id.cLayoutTipDescription)
        val tipHeadline = window.findViewById<CustomTextView>(R.id.tv_Title)
        val tipCopy = window.findViewById<CustomTextView>(R.id.tv_Description)

        tipHeadline.setText(WordingManager.getInstance().getText(context.getString(R.string.modal_button_info)))
        tipCopy.text = WordingManager.getInstance().getText(context.getString(R.string.modal_button_info_text))

        tipSection.setOnClickListener { toggleVisibility(tipCopy) }
    }

    // Link listener
    class SummaryLinkClickListener(private val progressBar: ProgressBar, private val textView: CustomTextView, private val msisdn: String, private val processIds: Array<String?>, private val context: Context) : TextViewClickMovement.LinkClickListener {

        /**
         * Dims the text and shows the progress bar while the document loads. processIds[0] is read
         * at tap time, so it is the id stored by showContractSummary.
         */
        override fun onLinkClick(url: String?, text: String?, link: TextViewClickMovement.LinkType?) {
            progressBar.visibility = View.VISIBLE
            textView.alpha = 0.3f

            val apiManager = ApiManager.getInstance()
            val observable = ElraliaApiService.getInstance().getTariffChangeDocument(msisdn, processIds[0])
            val id = apiManager.buildKey(context, "SUB_TARIFF_CHANGE_DOCUMENT")
            val subscriber = DocumentDownloadSubscriber(context, id, progressBar, textView)
            apiManager.enqueue(observable, subscriber, false)
        }

        class DocumentDownloadSubscriber(private val downloadContext: Context, id: String, private val progressBar: ProgressBar, private val textView: CustomTextView) : ApiSubscriber(downloadContext, id, null) {

            /**
             * Casts the untyped result to a raw response-body result and passes it to
             * ApiSubscriber before using it.
             */
            override fun onNext(next: Any?) {
                val result = next as Result<ResponseBody>?
                super.onNext(result)

                val response = result?.response()
                // Responses without a success code leave the progress bar showing and the text
                // dimmed.
                if (response != null && ResponseCacheHelper.isSuccessCode(response.code())) {
                    try {
                        // Each download writes to the same fixed file name in the app cache, so a
                        // later download replaces the earlier file.
                        val contractDocument = File(downloadContext.cacheDir, "Vertragszusammenfassung.pdf")

                        FileHelper.saveResponseToFile(contractDocument, response)

                        // The loading state is cleared and the file shared only when saving
                        // actually produced the file. An IOException skips both steps.
                        if (contractDocument.exists()) {
                            progressBar.visibility = View.GONE
                            textView.alpha = 1f

                            FileHelper.shareFile(contractDocument, downloadContext)
                        }
                    } catch (e: IOException) {
                        // io issue
                    }
                }
            }
        }
    }

    class TariffInitiateSubscriber(id: String, private val dialog: TariffChangeDialog, private val window: Window, private val appDialog: ElraliaDialog, private val processIds: Array<String?>, context: Context) : ApiSubscriber(context, id, null) {
        /**
         * Passes the result to ApiSubscriber first. A result without a response changes nothing,
         * so the dialog keeps loading.
         */
        override fun onNext(next: Any?) {
            val result = next as Result<*>?
            super.onNext(result)

            val response = result?.response()
            if (response != null) {
                // A null body leaves the contract summary hidden and clears the busy state.
                val model = response.body() as TariffInitiateRequestData?
                if (model != null) {
                    // showContractSummary is private to the outer class but reachable from this
                    // nested class through the dialog reference.
                    dialog.showContractSummary(context, window, model, appDialog, processIds)
                } else {
                    appDialog.showLoading(false)
                }
            }
        }
    }

    companion object {
        /**
         * Handles the secondary button and does nothing when the dialog has no listener. A nonzero
         * input type shows progress, hides this button, disables the main button and submits the
         * stored process id, with a null id sent as an empty string. Otherwise it forwards a plain
         * click and dismisses only if buttonSecondaryDismiss is set.
         */
        private fun handleSecondaryClick(
            dialog: TariffChangeDialog,
            dialogBundle: Bundle,
            progressBar: ProgressBar?,
            vSpacer: View?,
            buttonSecondary: Button,
            buttonMain: Button?,
            appDialog: ElraliaDialog,
            processIds: Array<String?>,
            v: View
        ) {
            if (dialog.listener != null) {
                if (dialogBundle.getInt("inputType", 0) != 0) {
                    progressBar?.visibility = View.VISIBLE
                    vSpacer?.visibility = View.VISIBLE
                    buttonSecondary.visibility = View.INVISIBLE

                    buttonMain?.isEnabled = false

                    appDialog.ownerActivity?.let { dialog.listener.onInputSubmit(it as AppCompatActivity, appDialog, processIds[0] ?: "") }
                } else {
                    appDialog.ownerActivity?.let { dialog.listener.onButtonClick(it as AppCompatActivity, dialogBundle.getString("dialogId"), v) }

                    if (dialogBundle.getBoolean("buttonSecondaryDismiss")) {
                        appDialog.dismiss()
                    }
                }
            }
        }

        /**
         * Shows the text only when it is GONE. Both VISIBLE and INVISIBLE switch to GONE.
         */
        private fun toggleVisibility(tipCopy: CustomTextView) {
            if (tipCopy.visibility == View.GONE) {
                tipCopy.visibility = View.VISIBLE
            } else {
                tipCopy.visibility = View.GONE
            }
        }
    }
}
