/*
 * Handles an encrypted on-disk response cache, user-facing error presentation and response header
 * processing. writeCacheFile encrypts the response JSON with AES-CBC and stores it, together with
 * its IV, timestamp and codes, as a Gson-serialized CacheFile in the app cache directory.
 * readCacheFile and deleteCacheFile find the same file through getCacheFile. For errors,
 * handleError calls showErrorView, which looks up wording keys built from the error code. It then
 * shows either a dialog whose secondary button is wired to ErrorActionListener, or a snackbar.
 * Header handling stores the X-Nonce and raises AccountManager flags.
 */
package de.elralia.android.model.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.JsonElement

import de.elralia.android.R
import de.elralia.android.model.apimodel.CacheFile
import de.elralia.android.model.apimodel.GDPRConsentMeta
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ElraliaFragmentManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.start.StartFragment

import app.image.HashUtils
import app.image.SecurityChecks

import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import de.elralia.android.model.singleton.DialogManager.OnDialogButtonClickListener

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.Writer
import java.net.HttpURLConnection
import java.nio.charset.Charset

import javax.crypto.Cipher

import okhttp3.Headers
import okhttp3.Response
import okio.BufferedSource

object ResponseCacheHelper {

    @JvmStatic
    fun isSuccessCode(integer: Int?): Boolean {
        // Accepts exactly 200, 201 and 204; null and every other code, including other 2xx values,
        // give false.
        return (integer != null && integer == HttpURLConnection.HTTP_OK) ||
                (integer != null && integer == HttpURLConnection.HTTP_CREATED) ||
                (integer != null && integer == HttpURLConnection.HTTP_NO_CONTENT)
    }

    /**
     * Encrypts the JSON body of the response and writes it, together with its IV, to the cache file
     * of the request url.
     */
    @JvmStatic
    fun writeCacheFile(context: Context, response: Response, httpCode: Int, appCode: Int) {
        var json: String? = null
        val charset: Charset = Charsets.UTF_8
        val source: BufferedSource? = response.body?.source()
        // Requesting Long.MAX_VALUE bytes buffers the whole body. Reading from a clone of the
        // buffer leaves the original bytes in place for whoever consumes the body afterwards.
        source?.request(Long.MAX_VALUE)
        val buffer = source?.buffer
        val contentType = response.body?.contentType()
        // Falls back to UTF-8 when the body has no content type or the content type names no
        // charset.
        val responseCharset: Charset = contentType?.charset(charset) ?: Charsets.UTF_8
        val gson = Gson()
        val bufferJson = if (buffer != null) buffer.clone().readString(responseCharset) else null

        try {
            // Re-serializing through JsonElement stores the JSON in Gson's compact form. A body
            // that is missing or is not valid JSON throws inside this try and leaves json null.
            val plainJson = gson.fromJson(bufferJson, JsonElement::class.java).toString()
            val key = SecurityChecks.cacheKey
            val cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING")
            // Initializing without an explicit IV lets the provider generate one for each write.
            // That is why cipher.iv is read afterwards and stored in the CacheFile next to the
            // ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val cipheredText = cipher.doFinal(plainJson.toByteArray(charset))
            val iv = cipher.iv
            val cacheFile = CacheFile(
                response.receivedResponseAtMillis,
                httpCode,
                appCode,
                cipheredText,
                iv
            )
            json = gson.toJson(cacheFile)
        } catch (ex: java.lang.Exception) {
        }

        // Nothing is written when any step above failed, so an earlier cache file for the same key
        // stays untouched.
        if (!TextUtils.isEmpty(json)) {
            val appBaseUrl: String? = SecurePrefs.getString(context, "APP_BASE_URL", "")
            // The key is the request URL with the stored APP_BASE_URL removed: with base "B/" and
            // request "B/user/list" the key is "user/list". readCacheFile and deleteCacheFile must
            // be given that same shortened form to reach this file.
            val key: String? = response.request.url.toString()?.replace(appBaseUrl!!, "")

            val cacheFile = getCacheFile(context, key.orEmpty())
            val writer: Writer = FileWriter(cacheFile)
            writer.write(json)
            writer.flush()
            writer.close()
        }
    }

    @JvmStatic
    fun deleteCacheFile(context: Context?, url: String?) {
        // Null or empty urls are ignored; the file is deleted only when it exists and is writable.
        if (context != null && url != null && !TextUtils.isEmpty(url)) {
            val file = getCacheFile(context, url)
            if (file.exists() && file.canWrite()) file.delete()
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readCacheFile(context: Context, url: String?): CacheFile? {
        // read file
        var result = ""
        val file = getCacheFile(context, url)
        if (!file.exists() || !file.canRead()) return null
        val reader = FileReader(file)
        val bufferedReader = BufferedReader(reader)
        // Lines are joined without separators, which keeps Gson's compact single-line output from
        // writeCacheFile intact.
        while (true) {
            val line = bufferedReader.readLine() ?: break
            result += line
        }
        bufferedReader.close()

        return try {
            // A file Gson cannot parse is deleted and reported as null, so a corrupt entry is not
            // read again.
            Gson().fromJson(result, CacheFile::class.java)
        } catch (ex: java.lang.Exception) {
            deleteCacheFile(context, url)
            null
        }
    }

    fun getCacheFile(context: Context, url: String?): File {
        // The name comes from HashUtils.md5 of the exact url string plus ".cache", so writing,
        // reading and deleting must use identical strings.
        return File(context.cacheDir, HashUtils.md5(url) + ".cache")
    }

    fun shouldShowError(data: RequestData?): Boolean {
        return when {
            // Only an error status of 406 suppresses the snackbar; a null data or error still
            // counts as showable.
            data?.error?.status == 406 -> {
                false
            }
            else -> true
        }
    }

    @JvmStatic
    fun handleError(context: Context?, data: RequestData?, tracking: Boolean) {
        // Shows first, then tracks; tracking runs only when the flag is set and both context and
        // data are present.
        showErrorView(context, data, null)
        trackErrorShown(tracking, context, data)
    }

    fun trackErrorShown(tracking: Boolean, context: Context?, data: RequestData?) {
        if (tracking) {
            if (context != null && data != null) {
                context.let { TrackingManager.getInstance(it).trackError("error:show", data.error?.fullCode, null, TrackingManager.getInstance(context).previousScreen) }
            }
        }
    }

    fun showErrorView(context: Context?, data: RequestData?, parent: View?) {
        if (context == null) return

        var viewParent: View? = parent
        if (viewParent == null) {
            // Requires an Activity context. Without a passed parent, coordinator_layout is tried
            // first, then root_view.
            viewParent = (context as Activity).findViewById(R.id.coordinator_layout)
        }

        if (viewParent == null) {
            viewParent = (context as Activity).findViewById(R.id.root_view)
        }

        val errorNumber = getErrorNumber(data)
        val errorText = getErrorViewText(data)
        val errorWebview = getErrorWebViewText(data)
        val errorUrl = getErrorUrl(data)


        // Any non-empty wording among the four lookups turns the error into a dialog, and
        // shouldShowError is not consulted on that path. For fullCode "E12" the keys are
        // err_E12_app_number, err_E12_app_view, err_E12_app_webview and err_E12_app_url.
        if (!TextUtils.isEmpty(errorNumber) || !TextUtils.isEmpty(errorText) ||
                !TextUtils.isEmpty(errorWebview) || !TextUtils.isEmpty(errorUrl)) {
            // The lookups land in the parameters phone, viewName, webViewUrl and externalUrl in
            // that order, so the number wording becomes the phone number and the view wording the
            // view name.
            showErrorDialog(context, data, errorNumber, errorText, errorWebview, errorUrl)
        } else {
            // The snackbar anchor is the first of coordinatorRootView, insuranceCoordinatorView
            // and container found in the activity.
            var coordinatorLayout: View? = (context as Activity).findViewById<View>(R.id.coordinatorRootView)
            if (coordinatorLayout == null) {
                coordinatorLayout = context.findViewById(R.id.insuranceCoordinatorView)
            }
            if (coordinatorLayout == null) {
                coordinatorLayout = context.findViewById(R.id.container)
            }
            val errorMessage: String? = getErrorMessage(context, data)
            val buttonText: String = getErrorButtonText(context, data)

            if (shouldShowError(data))
                UiHelpers.showSnackbar(coordinatorLayout, viewParent, errorMessage, buttonText)
        }
    }

    fun getErrorNumber(data: RequestData?): String {
        // Unlike the other action lookups, this one always uses fullCode and never falls back to
        // code; with no error the key becomes err__app_number.
        val code: String = if (data != null && data.error != null) data.error!!.fullCode else ""
        val errorKey = "err_${code}_app_number"
        return WordingManager.getInstance().lookup(errorKey, "")
    }

    fun getErrorViewText(data: RequestData?): String {
        // Uses fullCode, or code when fullCode is empty; the webview and url keys below follow the
        // same rule.
        val errorKey = "err_${if (data != null && data.error != null) data.error!!.fullCode.ifEmpty { data.error!!.code } else ""}_app_view"
        return WordingManager.getInstance().lookup(errorKey, "")
    }

    fun getErrorWebViewText(data: RequestData?): String {
        val errorKey = "err_${if (data != null && data.error != null) data.error!!.fullCode.ifEmpty { data.error!!.code } else ""}_app_webview"
        return WordingManager.getInstance().lookup(errorKey, "")
    }

    fun getErrorUrl(data: RequestData?): String {
        val errorKey = "err_${if (data != null && data.error != null) data.error!!.fullCode.ifEmpty { data.error!!.code } else ""}_app_url"
        return WordingManager.getInstance().lookup(errorKey, "")
    }

    fun getErrorButtonText(context: Context, data: RequestData?): String {
        if (data == null) {
            return WordingManager.getInstance().lookup(context.getString(R.string.button_try_again))
        }

        val error = data.error ?: return WordingManager.getInstance().lookup(context.getString(R.string.button_try_again))
        // Here a blank fullCode, not only an empty one, falls back to code.
        val errorKey = if (error.fullCode.isBlank()) error.code ?: "" else error.fullCode

        // Resolution order: the code-specific button wording, then the wording for the try-again
        // string resource, then that string itself.
        if (errorKey.isNotEmpty()) {
            val key = "err_${errorKey}_app_button"
            var text = WordingManager.getInstance().lookup(key, "")
            if (text.isEmpty()) {
                text = context.getString(R.string.button_try_again)
                text = WordingManager.getInstance().lookup(text, text)
            }
            return text
        } else {
            return WordingManager.getInstance().lookup(context.getString(R.string.button_try_again))
        }
    }

    /**
     * Checks in a fixed priority, so phone wins over everything. With phone and viewId empty and
     * both webViewUrl and externalUrl set, the result is "webview"; with nothing set it is an
     * empty string.
     */
    fun getActionType(phone: String?, viewId: String?, webViewUrl: String?, externalUrl: String?): String {
        return when {
            !TextUtils.isEmpty(phone) -> {
                "phone"
            }
            !TextUtils.isEmpty(viewId) -> {
                "view"
            }
            !TextUtils.isEmpty(webViewUrl) -> {
                "webview"
            }
            !TextUtils.isEmpty(externalUrl) -> {
                "external_url"
            }
            else -> {
                ""
            }
        }
    }

    fun showWebViewFragment(activity: Context, webViewUrl: String?) {
        if (activity is Activity) {
            val activity = activity as AppCompatActivity
            // When the container holds a StartFragment, CoordinatorFragment is shown in the
            // container; otherwise GenericWebviewFragment is added into coordinatorLayout. Either
            // way the url travels in the WebViewUrl bundle entry.
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)

            //add bundle with url
            val bundle = Bundle()
            bundle.putString("WebViewUrl", webViewUrl)
            if (fragment != null && fragment is StartFragment) {
                ElraliaFragmentManager.getInstance().showFragment(activity, "CoordinatorFragment",
                        65, R.id.container, 3,
                        bundle)
            } else {
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "GenericWebviewFragment",
                        65, R.id.coordinatorLayout, 3, true, bundle)
            }
        }
    }

    /**
     * Carries out an error action when the dialog's secondary button is clicked. The type string
     * passed to onButtonClick selects which stored target is used; it matches the strings
     * getActionType produces.
     */
    class ErrorActionListener
    /**
     * Creates a new ErrorActionListener
     *
     * @param phone The phone number to dial if the action type is
     * `phone`
     * @param viewName The view name to open if the action type is
     * `view`
     * @param webviewUrl The url to open if the action type is
     * `webview`
     * @param externalUrl The external url to open if the
     * action type is `external_url`
     */
    (
            private val phone: String?,
            private val context: Context,
            private val viewName: String?,
            private val externalUrl: String?,
            private val webviewUrl: String?
    ) : OnDialogButtonClickListener {
        override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
        }

        override fun onButtonClick(activity: Activity, type: String?, button: View) {
            // Only the button with the action's label (the dialog's secondary button) triggers an action.
            if (button.id == R.id.dialog_btn_second) {
                // In the view case only the name password-reset opens a screen. In the
                // external_url case http and https go to UiHelpers.openUri, mailto opens an
                // ACTION_VIEW intent, and any other scheme or a null url does nothing.
                when (type) {
                    "phone" -> {
                        val view = Intent(Intent.ACTION_DIAL)
                        view.data = Uri.parse("tel:$phone")
                        // Dial and mailto intents start only when some activity can handle them,
                        // so no ActivityNotFoundException is raised.
                        if (view.resolveActivity(context.packageManager) != null) {
                            context.startActivity(view)
                        }
                    }
                    "view" -> if (viewName == "password-reset") {
                        val context = context as AppCompatActivity
                        ElraliaFragmentManager.getInstance().addFragmentByTag(context, "PasswordLost", 40, R.id.coordinatorLayout, 3, true, null)
                    }
                    "webview" -> showWebViewFragment(activity, webviewUrl)
                    "external_url" -> if (externalUrl.orEmpty().startsWith("http://") || externalUrl.orEmpty().startsWith("https://")) {
                        UiHelpers.openUri(activity, Uri.parse(externalUrl))
                    } else if (externalUrl.orEmpty().startsWith("mailto:")) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(externalUrl)
                        if (intent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    fun showErrorDialog(context: Context, data: RequestData?, phone: String?, viewName: String?, webViewUrl: String?, externalUrl: String?) {
        // The listener's constructor order (phone, context, viewName, externalUrl, webviewUrl)
        // differs from this method's parameter order, so keep the named values aligned when
        // editing.
        val dialogListener: OnDialogButtonClickListener = ErrorActionListener(phone, context, viewName, externalUrl, webViewUrl)
        val headline: String = context.getString(R.string.generic_error_headline)
        val copy: String? = getErrorMessage(context, data)
        val mainButton: String = getErrorButtonText(context, data)
        val header: String = WordingManager.getInstance().lookup(headline, headline)
        val cancel: String = context.getString(R.string.dialog_button_cancel)
        val dialogId = getActionType(phone, viewName, webViewUrl, externalUrl)
        // The main button cancels; the secondary one carries the action (see ErrorActionListener).
        val dialogBundle = DialogBundle(dialogId = dialogId,
            headline = header,
            copy = copy,
            buttonMain = WordingManager.getInstance().lookup(cancel, cancel),
            buttonSecondary = mainButton
        )
        DialogManager.showDialog(context, dialogBundle.toBundle(), dialogListener)
    }

    @JvmStatic
    fun getErrorMessage(context: Context?, data: RequestData?): String {
        if (data == null) {
             // With no data the default network error wording is used; without a context the
             // resource name itself serves as both lookup key and fallback.
             val key = context?.getString(R.string.snackbar_default_error_network) ?: "snackbar_default_error_network"
             return WordingManager.getInstance().lookup(key, key)
        }

        // A blank fullCode falls back to code. When error is null both branches give null, so the
        // generic message below is used.
        val code: String? = if (data.error?.fullCode != null && data.error!!.fullCode.isBlank()) {
            data.error?.code ?: ""
        } else {
            data.error?.fullCode
        }

        return if (code != null && code.isNotEmpty()) {
            getErrorMessageForCode(context, code)
        } else {
             val key = context?.getString(R.string.snackbar_default_fer_generic_error) ?: "snackbar_default_fer_generic_error"
             WordingManager.getInstance().lookup(key, key)
        }
    }

    fun getErrorMessageForCode(context: Context?, code: String): String {
        val errorKey = "err_$code"
        // Falls back to the wording for the snackbar_default_error resource, then to that string
        // itself, and finally fills in the code: wording "Error {CODE}" with code "E12" gives
        // "Error E12".
        var text = WordingManager.getInstance().lookup(errorKey, "")
        if (text.isEmpty()) {
             text = context?.getString(R.string.snackbar_default_error) ?: "snackbar_default_error"
             text = WordingManager.getInstance().lookup(text, text)
        }
        return text.replace("{CODE}", code)
    }

    @JvmStatic
    fun getConsentHash(meta: GDPRConsentMeta?, key: String?): String? {
        // Gives null when meta is null or holds no text for the key.
        return if (meta != null) {
            val text = meta.getText(key)
            text?.hash
        } else {
            null
        }
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var activeNetwork: NetworkInfo? = null
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.activeNetworkInfo
        }
        // True only when an active network exists and reports itself connected; a missing
        // ConnectivityManager counts as offline.
        return activeNetwork != null && activeNetwork.isConnected
    }

    @JvmStatic
    fun handleResponseHeaders(context: Context?, headers: Headers?) {
        // Each header is handled independently, and the two flags are only set to true here, never
        // reset.
        if (headers != null) {
            val securityToken = headers["X-Nonce"]
            // An empty or missing nonce leaves the previously saved one unchanged.
            if (!TextUtils.isEmpty(securityToken) && context != null) {
                AccountManager.getInstance().saveXNonce(context, securityToken)
            }

            val restrictedService = headers["X-Restricted-Service"]
            if (restrictedService != null && !TextUtils.isEmpty(restrictedService) && restrictedService == "restricted") {
                AccountManager.getInstance().recentlyVerified = true
            }

            val updateService = headers["X-Update-Service"]
            if (updateService != null && !TextUtils.isEmpty(updateService) && updateService == "updated") {
                AccountManager.getInstance().setUpdateAvailable(true)
            }
        }
    }
}
