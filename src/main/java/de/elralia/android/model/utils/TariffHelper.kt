/*
 * Loads contract and tariff data for tariff dialogs, and fills placeholder text and navigation
 * bundles for tariff and contract renewal screens. The load functions read the MSISDN from
 * UserDataManager, close the dialog if it is empty, and otherwise queue an ElraliaApiService call
 * on ApiManager. Each call has a subscriber nested here. ContractSimSubscriber writes the billing
 * mode and contract id into shared session state and updates the open dialog.
 * TariffsListSubscriber stores the tariff list and shows a snackbar. After a 401 it refreshes the
 * session and calls loadTariffSummary again.
 */
package de.elralia.android.model.utils

import app.service.ElraliaApiService
import de.elralia.android.model.singleton.DialogManager
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import de.elralia.android.R
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.TariffsListData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import app.dialog.DialogBundle
import de.elralia.android.model.singleton.DialogManager.ResultListener
import de.elralia.android.model.singleton.DialogManager.OnDialogButtonClickListener
import app.dialog.TariffChangeDialog
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import app.session.RequestParams
import de.elralia.android.ui.view.ElraliaDialog
import java.util.Locale
import java.util.regex.Pattern

object TariffHelper {
    /**
     * Returns the formatted full headline of a tariff item.
     *
     * @param item TariffItemData object.
     * @return Returns the formatted full headline of a tariff item.
     */
    fun getFullHeadline(item: TariffItemData?): String {
        // Joins headline and subline with no separator, and only when the subline is non-empty and
        // differs from the headline. For example, "Flat" and "XL" give "FlatXL", and "Flat" and
        // "Flat" give "Flat". A null item gives "".
        var fullHeadline = item?.headline
        val subline = item?.subline
        if (item != null && !subline.isNullOrEmpty() && fullHeadline != subline) {
            fullHeadline += item.subline
        }
        return fullHeadline ?: ""
    }

    /**
     * Despite its name, fullHeadline is a tariff item that is passed straight to
     * TariffChangeDialog. The dialog is created first, and contract data is then loaded into it
     * with refresh on and no result listener.
     */
    fun showTariffComparison(
        context: Context,
        fullHeadline: TariffItemData?,
        bookedTariffOption: TariffItemData?,
        dialogListener: OnDialogButtonClickListener?,
        userType: Int,
        ids: Set<String>?
    ) {
        val appDialog = TariffChangeDialog(
            context,
            dialogListener,
            fullHeadline,
            bookedTariffOption,
            userType,
            ids.orEmpty(),
            false
        )
        // createDialog must run before loading, because the contract subscriber reads views from
        // this dialog and later hides its loading state or dismisses it.
        val dialog = appDialog.createDialog()
        loadContractData(context, dialog, null, true)
    }

    /**
     * Loads the contract data.
     */
    fun loadContractData(
        context: Context,
        dialog: ElraliaDialog,
        buttonListener: ResultListener?,
        refresh: Boolean
    ) {
        // Shared by showTariffComparison and any caller that already holds an ElraliaDialog. The
        // refresh flag reaches only the subscriber, where it decides whether the expandable
        // section is shown. It is not passed to enqueue, which always gets false here.
        val apiManager =
            ApiManager.getInstance()
        val appSession = UserDataManager.getInstance()

        val msisdn = appSession.getMsisdn(context)

        // Validate contract data
        if (!TextUtils.isEmpty(msisdn)) {

            // Create the subscriber
            val subscriber = createContractSimSubscriber(context,
                apiManager.buildKey(Any(), SUB_CONTRACT_DATA_GET),
                dialog,
                buttonListener,
                refresh)

            // Setup the API service
            val apiService =
                ElraliaApiService.getInstance()

            // Create the observable
            val observable = apiService.getContractData(msisdn, subscriber)

            // Execute the request
            apiManager.enqueue(observable, subscriber, false)
        } else {
            // There is no MSISDN to query with, so the dialog is closed instead of staying in its
            // loading state.
            dialog.dismiss()
        }
    }

    fun createContractSimSubscriber(
        context: Context, key: String,
        dialog: ElraliaDialog, buttonListener: ResultListener?, refresh: Boolean
    ): ApiSubscriber {
        // The argument order differs from this function's own parameters. The constructor takes
        // the dialog first and the context second.
        return ContractSimSubscriber(dialog, context, key, refresh, buttonListener)
    }

    /**
     * Creates a tariffs list subscriber.
     */
    fun createTariffsSubscriber(
        context: Context, key: String,
        dialog: Dialog, buttonListener: ResultListener?,
        successMessage: String
    ): ApiSubscriber {
        // The dialog passed here is dismissed by the subscriber on success or on a non-401 error.
        // After a 401 it stays open while the session is refreshed.
        return TariffsListSubscriber(context, key, dialog, successMessage, buttonListener)
    }

    /**
     * Handles the tariff summary response. appContext must be an Activity, because it is cast to
     * one to find views and show the snackbar. A null Result or a null raw response is ignored
     * after super.onNext.
     */
    class TariffsListSubscriber(
        private val appContext: Context,
        key: String,
        private val dialog: Dialog,
        private val message: String,
        private val listener: ResultListener?
    ) : ApiSubscriber(
        appContext,
        key,
        null
    ) {
        public override fun onNext(response: Any?) {
            val result = response as Result<RequestData?>?
            super.onNext(result)

            if (result?.response() != null) {
                val code = result.response()?.code()

                // Validate successful data refresh
                if (ResponseCacheHelper.isSuccessCode(code)) {
                    dialog.dismiss()
                    val data = result.response()?.body() as TariffsListData?

                    if (data != null) {
                        // The list is stored only when a body is present. A success with an empty
                        // body keeps the previous list but still shows the message and calls the
                        // listener.
                        UserDataManager.getInstance().items = data.tariffItemList
                    }
                    // Finds a snackbar anchor in this order: content, then tariff_list_layout,
                    // then hardware_store_layout, and finally coordinator. The first view found in
                    // the current Activity is used.
                    var rootView = (appContext as Activity).findViewById<View?>(R.id.content)

                    if (rootView == null) {
                        rootView = (appContext as Activity).findViewById(R.id.tariff_list_layout)
                    }
                    if (rootView == null) {
                        rootView = (appContext as Activity).findViewById(R.id.hardware_store_layout)
                    }

                    UiHelpers.showSnackbar(
                        if (rootView != null) rootView else (appContext as Activity).findViewById(R.id.coordinator),
                        (appContext as Activity).findViewById(
                            R.id.bottomNavigation), message, null
                    )

                    if (listener != null) {
                        listener.onSuccess()
                    }
                } else if (code == 401) {
                    // Refresh the session, then load the summary again
                    AccountManager.getInstance().refreshSession(
                        appContext,
                        Runnable { retryTariffSummary(appContext, dialog, listener, message) }
                    )
                } else {
                    // Any code other than success or 401 closes the dialog before the parsed error
                    // is handed to the shared error handler.
                    dialog.dismiss()
                    ResponseCacheHelper.handleError(
                        appContext,
                        JsonHelper.parseRequestData(result),
                        true
                    )
                }
            }
        }

        /**
         * Kept in a companion object so the retry Runnable can call it without a subscriber
         * instance.
         */
        companion object {
            /**
             * Retries the loading of the tariff summary.
             */
            fun retryTariffSummary(
                appContext: Context,
                dialog: Dialog,
                buttonListener: ResultListener?,
                successMessage: String
            ) {
                // Passes refresh as true, unlike a first load, where the caller chooses the flag.
                loadTariffSummary(appContext, dialog, true, buttonListener, successMessage)
            }
        }
    }

    /**
     * Handles the contract data response for an open ElraliaDialog. It looks up mf_layout once,
     * when it is constructed, so the dialog's content must already exist by then.
     */
    class ContractSimSubscriber(
        private val dialog: ElraliaDialog,
        private val appContext: Context,
        key: String,
        private val refresh: Boolean,
        private val listener: ResultListener?
    ) : ApiSubscriber(appContext, key, null) {
        private val rootView: View? = dialog.findViewById(R.id.mf_layout)
        override fun onNext(response: Any?) {
            val result = response as Result<RequestData?>?
            super.onNext(result)

            if (result?.response() != null) {
                // Only a fresh, non-cached body takes the success path. A cached body matches
                // neither this block nor the null-body block below, so it leaves the dialog
                // unchanged.
                if ((result.response()?.body() as ContractSimData?) != null) {
                    val data = result.response()?.body() as ContractSimData?
                    if (data != null && !data.isCached) {
                        val code = result.response()?.code()
                        // A fresh body with a code other than 200 or 201 is dropped silently, and
                        // the dialog stays in its loading state.
                        if (code != 200 && code != 201) {
                            return
                        }
                        // The billing mode is stored as the session token. Later code compares it
                        // with "post" to decide whether the expandable section is shown.
                        UserDataManager.getInstance()
                            .token = (result.response()?.body() as ContractSimData?)?.billingMode

                        if (rootView != null) {
                            // The contract id is kept on the layout's tag so views in the dialog
                            // can read it later.
                            rootView.tag = (result.response()?.body() as ContractSimData?)?.contractId
                        }
                        dialog.hideLoading()

                        if (refresh) {
                            // For example, a billing mode of "post" with refresh true shows the
                            // expandable part. Any other mode, including null, hides it.
                            dialog.showExpandable("post" == UserDataManager.getInstance().token)
                        }
                        // The contract id is also set on RequestParams, so state outside the
                        // dialog is updated as well.
                        RequestParams.setContractId((result.response()?.body() as ContractSimData?)?.contractId)
                        return
                    }
                }

                // No usable body: show the error, or close the dialog on an empty error body
                if ((result.response()?.body() as ContractSimData?) == null) {
                    if (result.response()?.errorBody() != null) {
                        val errorBody = result.response()?.errorBody()
                        // contentLength is -1 when the size is unknown, so that case also goes to
                        // the detailed error handler. Only an error body of exactly zero bytes
                        // falls through.
                        if (errorBody == null || errorBody.contentLength() != 0L) {
                            dialog.dismiss()
                            ResponseCacheHelper.handleError(
                                appContext,
                                JsonHelper.parseRequestData(result),
                                true
                            )
                            return
                        }
                    }
                    // Reached when there is no error body or it is empty. The dialog is closed and
                    // only the listener, if any, is told.
                    dialog.dismiss()
                    // A missing or empty error body closes the dialog and reports an error.
                    listener?.onError()
                }
            }
        }
    }

    /**
     * Loads the tariff summary.
     */
    fun loadTariffSummary(
        context: Context,
        dialog: Dialog,
        refresh: Boolean,
        buttonListener: ResultListener?,
        successMessage: String
    ) {
        // Same flow as loadContractData, but refresh goes to ApiManager.enqueue and the tariff
        // list subscriber is used.
        val apiManager =
            ApiManager.getInstance()
        val appSession = UserDataManager.getInstance()

        val msisdn = appSession.getMsisdn(context)

        // Validate contract data
        if (!TextUtils.isEmpty(msisdn)) {

            // Create the subscriber
            val subscriber = createTariffsSubscriber(context,
                apiManager.buildKey(Any(), SUB_TARIFF_SUMMARY_GET),
                dialog,
                buttonListener,
                successMessage)

            // Setup the API service
            val apiService =
                ElraliaApiService.getInstance()

            // Create the observable
            val observable = apiService.getTariffSummary(msisdn, null)

            // Execute the request
            apiManager.enqueue(observable, subscriber, refresh)
        } else {
            // There is no MSISDN to query with, so the dialog is closed. No error is reported and
            // the listener is not called.
            dialog.dismiss()
        }
    }

    /**
     * Used with buildKey to make the subscriber key for each request type.
     */
    private const val SUB_TARIFF_SUMMARY_GET = "SUB_TARIFF_SUMMARY_GET"
    private const val SUB_CONTRACT_DATA_GET = "SUB_CONTRACT_DATA_GET"
    /**
     * Queues a cancellation of the given tariff option for the current MSISDN. The result goes
     * only to the caller's subscriber. This path does not check for an empty MSISDN.
     */
    fun executeRequest(
        context: Context, optionId: String?,
        subscriber: ApiSubscriber
    ) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val apiService =
            ElraliaApiService.getInstance()
        val observable = apiService.cancelTariffOption(msisdn, optionId)

        val apiManager =
            ApiManager.getInstance()
        apiManager.enqueue(observable, subscriber, false)
    }

    /**
     * Replaces the name placeholder on the string.
     */
    fun replaceNamePlaceholder(
        text: String,
        selectedTariffOption: TariffItemData
    ): String {
        // Builds the name as headline, a space and the subline, then uppercases it with the
        // default locale. For example, "Flat" and "XL" give "FLAT XL". With only a subline the
        // result starts with a space, as in " XL". If both are empty, the text is returned
        // unchanged.
        var text = text
        var bookedOptionName = ""
        if (!TextUtils.isEmpty(selectedTariffOption.headline)) {
            bookedOptionName += selectedTariffOption.headline
        }
        if (!TextUtils.isEmpty(selectedTariffOption.subline)) {
            bookedOptionName = "$bookedOptionName ${selectedTariffOption.subline}"
        }
        if (bookedOptionName.isNotEmpty()) {
            bookedOptionName = bookedOptionName.uppercase(Locale.getDefault())
            // Replaces every {NAME} occurrence, but only in that exact case.
            text = text.replace(
                TAG_NAME,
                bookedOptionName
            )
        }
        return text
    }

    /**
     * Replaces the date placeholder on the string.
     */
    fun replaceDatePlaceholder(text: String, date: String?): String {
        var text = text
        if (!TextUtils.isEmpty(date)) {
            date?.let {
                // Unlike the name and amount tags, {DATE} matches in any case, so {date} is also
                // replaced. Pattern.quote stops the braces from being read as regex syntax.
                text = Regex("(?i)" + Pattern.quote(TAG_DATE)).replace(
                    text, UiHelpers.formatDate(date)
                )
            }
        }
        return text
    }

    /**
     * Replaces the amount placeholder on the string.
     */
    fun replaceAmountPlaceholder(text: String, amount: Int?): String {
        var text = text

        // Format the price string
        val price = UiHelpers.formatPrice(amount ?: 0, true)

        // Add to string
        if (!TextUtils.isEmpty(price)) {
            // Replaces every exact-case {AMOUNT} occurrence. If the formatted price is empty, the
            // text is left as it is.
            text = text.replace(
                TAG_AMOUNT,
                price
            )
        }
        return text
    }

    /**
     * Returns the default parameter bundle for the DialogFragment.
     */
    fun buildContractRenewalBundle(context: Context): Bundle {
        val wordingManager = WordingManager.getInstance()
        // The toolbar title and main button use getText. The other labels use lookup, which gets
        // the same resource string as both of its arguments.
        val title =
            wordingManager.getText(context.getString(R.string.OTLO051))
        val renewalBundle = DialogBundle()
        val buttonMain = wordingManager.getText(context.getString(R.string.OTLO049))
        val buttonSecondary = wordingManager.lookup(
            context.getString(R.string.OTLO045), context.getString(
                R.string.OTLO045
            )
        )
        val buttonThird = wordingManager.lookup(
            context.getString(R.string.OTLO047), context.getString(
                R.string.OTLO047
            )
        )
        val headline = wordingManager.lookup(
            context.getString(R.string.OTLO048), context.getString(
                R.string.OTLO048
            )
        )
        val copy = wordingManager.lookup(
            context.getString(R.string.OTLO046), context.getString(
                R.string.OTLO046
            )
        )
        renewalBundle.dialogId = "contractRenewal"
        renewalBundle.headline = headline
        renewalBundle.copy = copy
        renewalBundle.buttonMain = buttonMain
        renewalBundle.buttonSecondary = buttonSecondary
        renewalBundle.buttonThird = buttonThird
        // The dialog texts are packed into their own bundle and nested under "DialogBundle". The
        // outer bundle carries the screen context, an action bar icon of 1 and the toolbar title.
        val dialogBundle = renewalBundle.toBundle()
        val contractRenewalBundle = Bundle()
        contractRenewalBundle.putString("AppContext", "contractRenewal")
        contractRenewalBundle.putInt("ActionBarIcon", 1)
        contractRenewalBundle.putString(
            "FragmentToolbar",
            title
        )

        contractRenewalBundle.putBundle("DialogBundle", dialogBundle)
        return contractRenewalBundle
    }

    fun buildRenewalMessage(
        context: Context, tariffId: String?,
        hasHardware: Boolean,
        productNo: String?
    ): String {
        val downloadCommentUrl: String
        // Picks the URL template: hardware with a non-empty product number uses OTLO016, hardware
        // without one uses OTLO015, and no hardware uses OTLO013.
        if (hasHardware && !TextUtils.isEmpty(productNo)) {
            downloadCommentUrl =
                WordingManager.getInstance().getText(context.getString(R.string.OTLO016))
        } else if (hasHardware) {
            downloadCommentUrl =
                WordingManager.getInstance().getText(context.getString(R.string.OTLO015))
        } else {
            downloadCommentUrl =
                WordingManager.getInstance().getText(context.getString(R.string.OTLO013))
        }
        var renewalUrl = downloadCommentUrl
        // A null product or tariff id leaves its placeholder in the URL. A non-null but empty
        // productNo still replaces {hardwareId} with "".
        if (productNo != null) {
            renewalUrl = renewalUrl.replace("{hardwareId}", productNo)
        }
        if (tariffId != null) {
            renewalUrl = renewalUrl.replace("{tariffId}", tariffId)
        }
        val baseUrl = SecurePrefs.getString(context, "APP_CORE_URL", "")
        renewalUrl = renewalUrl.replace(
            "{baseUrl}",
            baseUrl ?: ""
        )
        return renewalUrl
    }

    fun findRealizationDate(
        item: TariffItemData,
        includesHardware: Boolean,
        renewalRequired: Boolean
    ): String? {
        // The item's state date is used when no condition matches or the condition list is null or
        // empty.
        var realizationDate = item.stateDate

        // Iterate through the condition list
        val conditions =
            item.conditionData
        if (conditions != null && conditions.isNotEmpty()) {
            for (condition in conditions) {

                // Check for target item
                if (condition.isHardwareIncluded == includesHardware
                    && condition.isContractRenewalRequired == renewalRequired
                ) {
                    realizationDate = condition.realizationDate
                    // The first condition whose hardware and renewal flags both match wins. Its
                    // date is returned even if it is null.
                    break
                }
            }
        }
        return realizationDate
    }

    /**
     * Placeholder tags are matched literally. NAME and AMOUNT are case-sensitive, and DATE is
     * matched without regard to case.
     */
    private const val TAG_AMOUNT = "{AMOUNT}"

    private const val TAG_NAME = "{NAME}"
    private const val TAG_DATE = "{DATE}"
}
