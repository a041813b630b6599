/*
 * Base Rx subscriber for requests queued in ApiManager, carrying a context and the queue key it
 * was enqueued under. onNext checks the HTTP status of the retrofit Result and sends "page"
 * messages from the RequestData meta to a web view. It also shows relogin, restricted-service or
 * update prompts, driven by AccountManager flags. onCompleted and onError remove this key and call
 * promoteHead, which starts the next queued request. HTTP errors are also passed to the optional
 * ErrorHandler.
 */
package de.elralia.android.model.singleton

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.dialog.DialogBundle
import de.elralia.android.model.singleton.DialogManager
import app.image.JsonHelper
import timber.log.Timber
import de.elralia.android.R
import de.elralia.android.model.apimodel.MessageData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.utils.StatusMessages
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.GenericWebviewFragment
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.adapter.rxjava.Result
import rx.Subscriber

abstract class ApiSubscriber(val context: Context,  val key: String, errorListener: ErrorHandler?): Subscriber<Any>() {

    private val apiManager: ApiManager

    private val errorListener: ErrorHandler?

    init {
        this.apiManager = ApiManager.getInstance()
        this.errorListener = errorListener
    }


    /**
     * When there is no body, RequestData is parsed from the error response. Otherwise the body is
     * used if it is RequestData. Messages are handled in list order, and only for non-cached data
     * that has meta.
     */
    fun handleResponseMessages(response: Response<*>, result: Result<*>) {
        var requestData: RequestData? = null
        if (response.body() == null && response.errorBody() != null) {
            requestData = JsonHelper.parseRequestData(result)
        }
        else if (response.body() != null && response.body() is RequestData){
            requestData = response.body() as RequestData?
        }

        if (requestData != null) {
            if (!requestData.isCached && requestData.meta != null) {
                val meta = requestData.meta ?: return
                if (meta.messages != null && !meta.messages.isEmpty()) {
                    for (i in meta.messages.indices) {
                        handleMessage(meta.messages[i])
                    }
                }
            }
        }
    }




    fun handleMessage(message: MessageData?) {
        if (message == null) {
            return
        }
        // Only messages of type "page" act, by opening their url. All other types are ignored.
        if (message.type != null && message.type == "page") {
            val url = message.url
            openWebPage(url)
        }
    }

    /**
     * Logs out only when an umdid is stored. It then clears the biometrics flag so that
     * showConfirmDialog is sure to show its dialog.
     */
    fun handleSessionExpired() {
        if (SessionHelper.getUmdid(context) != null) {
            AccountManager.getInstance().logout(context, false, true)
        }
        AccountManager.getInstance().setBiometricsAvailable(false)
        showConfirmDialog()
    }

    fun showConfirmDialog() {
        if (context is AppCompatActivity) {
            // The biometrics flag works as a shown-once guard here. The first call sets it and
            // shows the dialog, and later calls show nothing until handleSessionExpired clears it.
            if (!AccountManager.getInstance().isBiometricsAvailable()) {
                AccountManager.getInstance().setBiometricsAvailable(true)

                val headline = WordingManager.getInstance()
                    .lookup(context.getString(R.string.wt_relogin_headline))

                val text = WordingManager.getInstance()
                    .lookup(context.getString(R.string.wt_relogin_text))

                val buttonNegative = WordingManager.getInstance()
                    .lookup(context.getString(R.string.wt_relogin_cancel_button))

                val buttonPositive = WordingManager.getInstance()
                    .lookup(context.getString(R.string.wt_relogin_login_button))

                val dialogBundle = DialogBundle()
                dialogBundle.headline = headline
                dialogBundle.copy = text
                dialogBundle.buttonMain = buttonPositive
                dialogBundle.buttonSecondary = buttonNegative
                val bundle = dialogBundle.toBundle()

                DialogManager.showDialog(context, bundle, ConfirmDialogListener())
            }
        }
    }

    protected fun setNavigationLocked(locked: Boolean) {
        if (context is AppCompatActivity) {
            NavigationManager.setMaintenanceMode(locked)
        }
    }

    fun openWebPage(url: String?) {
        val bundle = Bundle()
        bundle.putString("AppContext", "confirmPage")
        bundle.putInt("ActionBarIcon", 1)
        bundle.putInt("BackgroundColor", Color.WHITE)
        bundle.putString("FragmentToolbar", "")
        bundle.putString("WebViewUrl", url)
        bundle.putInt("SUB_CONTENT", 92)
        NavigationManager.openFragment(context, GenericWebviewFragment::class.java, bundle, -1)
    }

    class ConfirmDialogListener: DialogManager.OnDialogButtonClickListener {
        override fun onButtonClick(activity: Activity, fragmentToolbar: String?, view: View) {
            // Only the view with id dialog_btn_second acts, by opening the app store. Other clicks
            // and input submits do nothing.
            if (view.id == R.id.dialog_btn_second) {
                UiHelpers.openAppStore(activity)
            }
        }

        override fun onInputSubmit(activity: Activity, dialog: Dialog, state: String) {}
    }

    fun handleRestrictedService() {
        if (context is AppCompatActivity) {
            val activity = context
            StatusMessages.publishMessage(context, true)
            // The status message is published on every call. sessionFlag limits the snackbar to
            // once, until SessionHelper.resetAccount clears the flag.
            if (!AccountManager.getInstance().sessionFlag) {
                AccountManager.getInstance().sessionFlag = true
                showRestrictedServiceDialog(activity)
            }
        }
    }

    fun showRestrictedServiceDialog(activity: Activity) {
        try {
            // Uses the fragment view when the activity has no main_container. Any failure is only
            // logged.
            var container = activity.findViewById<View>(R.id.main_container)
            if (container == null) {
                container = activity.findViewById(R.id.fragment)
            }
            val bottomNav = activity.findViewById<View>(R.id.navView)
            val text = WordingManager.getInstance().lookup(
                context.getString(R.string.wt_api_header_account_restricted_headline))
            val button = WordingManager.getInstance().lookup(
                context.getString(R.string.wt_api_header_account_restricted_button))
            UiHelpers.showSnackbar(container, bottomNav, text, button)
        } catch (e: Exception) {
            Timber.e("error X-Restricted-Service")
        }
    }

    override fun onCompleted() {
        Timber.d("onCompleted (%s)", key)
        // Removing this key before promoteHead lets the next queued request become head and start.
        apiManager.removeByKey(key)
        apiManager.promoteHead()
    }

    override fun onError(e: Throwable) {
        Timber.d("onError (%s)", key)
        apiManager.removeByKey(key)
        apiManager.promoteHead()
        if (AccountManager.getInstance().recentlyVerified) {
            handleRestrictedService()
        }
        // Only an HttpException reaches the listener, with its status code, or 0 when it has no
        // response. Other errors reach no listener.
        if (errorListener != null && e is HttpException) {
            val statusCode = e.response()?.code() ?: 0
            errorListener.onHttpError(context, statusCode, null, null, true)
        }

    }

    override fun onNext(next: Any?) {
        if (next != null) {
            // Expects a retrofit Result, and the status code picks the path. For example, 406 runs
            // the relogin flow, and 503 empties the whole queue and locks navigation. 401 skips
            // message handling, while 200 has its messages handled. Every code except 503 unlocks
            // navigation.
            val result = next as Result<*>
            val response = result.response()
            if (response != null) {
                if (response.code() == 406) {
                    handleSessionExpired()
                } else if (response.code() == 503) {
                    apiManager.cancelAll()
                    setNavigationLocked(true)
                } else if (response.code() != 401) {
                    handleResponseMessages(response, result)
                }
                if (response.code() != 503) {
                    setNavigationLocked(false)
                }
            }
        }

        // These checks run for every item, including null items and items without a response.
        if (AccountManager.getInstance().recentlyVerified) {
            handleRestrictedService()
        }
        if (AccountManager.getInstance().isUpdateAvailable()) {
            showConfirmDialog()
        }

    }

    interface ErrorHandler {
        fun onHttpError(context: Context, statusCode: Int, requestData: RequestData?, errorMessage: String?, abort: Boolean)

    }
}
