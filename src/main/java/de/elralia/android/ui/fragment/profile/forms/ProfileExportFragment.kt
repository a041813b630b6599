/*
 * Shows the signed-in user's stored profile data as a list and exports it as a CSV file that is
 * offered through a share chooser. Each resume calls loadRawData, whose RawCallback refills the
 * items list that the adapter shares. A click starts biometric auth or a password dialog, and both
 * paths pass a password to exportCsv; its CsvCallback copies the response body into a cache file
 * and shares it. Both callbacks send failures to onHttpError, where a 401 refreshes the session
 * and retryAfterAuth repeats the request named by the key.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.content.FileProvider
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import app.image.JsonHelper
import app.service.ElraliaApiService
import app.tariff.ProfileExportAdapter
import de.elralia.android.R
import de.elralia.android.model.apimodel.ProfileRawData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.viewmodels.StringHolderVM
import de.elralia.android.model.viewmodels.StringPairFlagVM
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.utils.helper.NPALinearLayoutManager
import okhttp3.ResponseBody
import retrofit2.adapter.rxjava.Result
import form.FormListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

class ProfileExportFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler,
    View.OnClickListener, FormListener {
    /**
     * Set in onCreateView; until then buildKey is never reached, so neither load nor export sends
     * a request.
     */
    private var requestManager:ApiManager? = null
    private var loadingView:View? = null
    private var loadingOverlay:View? = null
    private var recyclerView:RecyclerView? = null
    /**
     * The same list instance is handed to the adapter, so RawCallback must clear and refill it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private var items:MutableList<Any>? = null
    /**
     * Holds the last password given to exportCsv, so a retry after a session refresh can send it
     * again without asking the user.
     */
    private var password:String? = null
    /**
     * Both views are toggled together and stay null, so this does nothing, before onCreateView has
     * run.
     */
    private fun setLoading(isLoading:Boolean) {
        loadingView?.visibility = if (isLoading) View.VISIBLE else View.GONE
        loadingOverlay?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
    override fun isBackPressHandledInsideFragment(listener:DialogManager.OnDialogButtonClickListener?):Boolean {
        // Sets the inherited flag first and then leaves the decision to the base class.
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(listener)
    }
    override fun onBiometricFailed() {
        // Passing true makes the dialog show the not-valid message instead of the plain confirm
        // text.
        showPasswordDialog(true)
    }


    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View {
        context?.let { TrackingManager.getInstance(it).trackScreen("account:download customer data", "content") }
        requestManager = ApiManager.getInstance()
        // Without arguments screenId keeps whatever value it already had.
        arguments?.let { screenId = it.getInt("SUB_CONTENT") }
        items = ArrayList()
        val view = inflater.inflate(R.layout.fragment_profile_export, container, false)
        loadingView = view.findViewById(R.id.loading_view)
        loadingOverlay = view.findViewById(R.id.loading_overlay)
        recyclerView = view.findViewById<RecyclerView?>(R.id.recycler_view)?.apply {
            layoutManager = NPALinearLayoutManager(inflater.context)
            // The adapter gets this fragment as its listener, so row clicks reach onClick.
            adapter = ProfileExportAdapter(items, this@ProfileExportFragment, this@ProfileExportFragment.context)
            // Registered here and removed again in onDestroyView, so listeners do not pile up over
            // recreated views.
            attachScrollListener(this)
        }
        return view
    }
    private fun startBiometricAuth() {
        // Results come back through onBiometricSuccess, onBiometricFailed and onBiometricError on
        // this fragment.
        AccountManager.getInstance().startBiometricAuthentication(requireActivity(), 1, this)
    }
    override fun onBiometricSuccess() {
        context?.let { ctx ->
            val password = SecurePrefs.getString(ctx, "LOGIN_BIOMETRICS", null)
            exportCsv(password, false)
        }
    }



    override fun onDestroyView() {
        recyclerView?.clearOnScrollListeners()
        super.onDestroyView()
    }
    override fun onClick(v:View) {
        context?.let { ctx ->
            val selectedLoginMethod = SecurePrefs.getInt(ctx, "LOGIN_BIOMETRICS_SELECTED", 0)
            val password = SecurePrefs.getString(ctx, "LOGIN_BIOMETRICS", null)
            // Biometrics are used only when the stored method is 1 and a password is saved; for
            // example method 1 with an empty stored password still falls back to the dialog.
            if (selectedLoginMethod == 1 && !TextUtils.isEmpty(password)) {
                startBiometricAuth()
            } else {
                showPasswordDialog(false)
            }
        }
    }
    override fun hideLoading() {}

    override fun onLoginFailed() {}

    override fun onBiometricError() {}

    private fun showPasswordDialog(fingerPrintError:Boolean) {
        // getString and showDialog need an attached fragment, so a detached one shows nothing.
        if (!isAdded) {
            return
        }
        val listener = object:DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity:Activity, dialog:Dialog, pinText:String) {
                // The dialog is closed before the request starts, and the typed text becomes the
                // export password.
                dialog.dismiss()
                exportCsv(pinText, false)
            }
            override fun onButtonClick(activity:Activity, tag:String?, view:View) {}
        }
        val keyEnterPin = getString(R.string.TITLE_CONFIRM_PLEASE_INPUT)
        val keyNotValid = if (fingerPrintError) getString(R.string.DIALOG_AUTHENTICATION_PIN_NOT_VALID) else getString(R.string.DIALOG_AUTHENTICATION_TEXT_CONFIRM)
        val keyConfirm = getString(R.string.DIALOG_CHANGE_EMAIL_BUTTON_SAVE)
        val keyCancel = getString(R.string.TITLE_CONFIRM_CANCEL)
        val keyTitle = getString(R.string.TITLE_CONFIRM_TITLE)
        val wm = WordingManager.getInstance()
        // Each text is looked up in WordingManager with the resource string as both key and
        // fallback.
        val title = wm.lookup(keyEnterPin, keyEnterPin)
        val message = wm.lookup(keyNotValid, keyNotValid)
        val messagePositive = wm.lookup(keyCancel, keyCancel)
        val messageNegative = wm.lookup(keyConfirm, keyConfirm)
        val messageNeutral = wm.lookup(keyTitle, keyTitle)
        val bundle = DialogBundle(
            null, title, message, messageNegative,
            false, messagePositive, false, null, false,
            3, messageNeutral,
            false, false, false, null, null
        ).toBundle()
        // Without an activity no dialog is shown and no export happens.
        activity?.let { DialogManager.showDialog(it, bundle, listener) }
    }


    fun loadRawData(reload:Boolean) {
        setLoading(true)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // If buildKey returns null no request is sent, though setLoading has already shown the
        // loading views.
        val key = requestManager?.buildKey(this, "SUB_PROFILE_RAW")
        if (key != null) {
            val callback = createRawCallback(key)
            val observable = ElraliaApiService.getInstance().getProfileRawData(msisdn)
            // reload is false from onResume and true from retryAfterAuth.
            requestManager?.enqueue(observable, callback,reload)
        }
    }

    fun exportCsv(pw:String?, reload: Boolean) {
        // Without a context it returns before tracking or showing the loading state.
        val ctx = context ?: return
        TrackingManager.getInstance(ctx).trackButtonClick("download customer data as csv")
        setLoading(true)
        // Stored before the request so retryAfterAuth can reuse it after a 401.
        password = pw
        val msisdn = UserDataManager.getInstance().getMsisdn(ctx)
        val key = requestManager?.buildKey(this, "SUB_PROFILE_CSV")
        if (key != null) {
            val callback = createCsvCallback(key)
            val observable = ElraliaApiService.getInstance().getProfileCsvData(msisdn, password)
            requestManager?.enqueue(observable, callback,reload)
        }
    }

    fun createRawCallback(key:String):ApiSubscriber {
        // requireContext throws if the fragment is no longer attached when the callback is built.
        return RawCallback(key, this, requireContext())
    }

    fun createCsvCallback(key:String):ApiSubscriber {
        return CsvCallback(key, this, requireContext())
    }

    override fun onHttpError(context:Context, errorCode:Int, errorData:RequestData?, key:String?, alert:Boolean) {
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Session expired: refresh it, then repeat the failed request
            AccountManager.getInstance().refreshSession(getContext(), Runnable { retryAfterAuth(key, this@ProfileExportFragment)})
        } else {
            // Errors are dropped when the fragment has no activity.
            val currentActivity = activity ?: return
            // The error is posted to the main thread 300 ms later, so for raw-data failures it
            // appears after the back navigation below has already been triggered.
            Handler(Looper.getMainLooper()).postDelayed({ showError(currentActivity, errorData, alert) }, 300)
            // Only a failed raw-data load leaves the screen; a failed CSV export keeps the user on
            // the list.
            if (key == "SUB_PROFILE_RAW" && isAdded) {
                currentActivity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
        // The list is loaded again on every resume, not just the first.
        loadRawData(false)
    }

    /**
     * No items are added; only the home button is handled in onMenuItemSelected.
     */
    override fun onCreateMenu(menu:Menu, menuInflater:MenuInflater) {}

    override fun onMenuItemSelected(menuItem:MenuItem):Boolean {
        return if (menuItem.itemId == android.R.id.home) {
            if (activity != null && isAdded) {
                hideKeyboard()
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
            // The home event counts as handled even when the fragment was detached and nothing
            // happened.
            true
        } else false
    }

    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost:MenuHost = requireActivity()
        // Bound to the view lifecycle, so the provider is active only while the view is RESUMED
        // and is removed with it.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }
    class CsvCallback(
        key:String,
        private val fragment:ProfileExportFragment,
        context:Context
    ):ApiSubscriber(context, key, fragment) {

        /**
         * The cast checks only that the value is a Result or null; the body type is not checked at
         * runtime.
         */
        public override fun onNext(result:Any?) {
            @Suppress("UNCHECKED_CAST")
            onNextCsvData(result as Result<ResponseBody>?)
        }
        fun onNextCsvData(result:Result<ResponseBody>?) {
            // The base handling runs before the result is inspected.
            super.onNext(result)
            val ctx = context
            // Three outcomes: no response reports -1, an unsuccessful response reports its status
            // code, and a successful one is written to a file.
            if (result?.response() != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                if (result.response()?.isSuccessful == true) {
                    try {
                        // A fixed name in the cache directory means each export replaces the
                        // previous file.
                        val outputFile = File(ctx.cacheDir, "elralia-kundendaten.csv")
                        if (outputFile.exists()) outputFile.delete()
                        var inputStream:InputStream? = null
                        var outputStream:FileOutputStream? = null
                        try {
                            val buffer = ByteArray(4096)
                            inputStream = result.response()?.body()?.byteStream()
                            outputStream = FileOutputStream(outputFile)
                            var len1:Int
                            // Copies in chunks of up to 4096 bytes; a 10000-byte body is written
                            // as 4096, 4096 and 1808. A null body stream reads as -1 at once and
                            // leaves an empty file.
                            while ((inputStream?.read(buffer) ?: -1).also { len1 = it } != -1) {
                                outputStream?.write(buffer, 0, len1)
                            }
                            outputStream?.flush()
                        } catch (e:IOException) {
                            // A failed copy removes the partial file and is reported below
                            outputFile.delete()
                            throw e
                        } finally {
                            // Both streams are closed whether or not the copy failed; an
                            // IOException from close reaches the outer catch.
                            inputStream?.close()
                            outputStream?.close()
                        }
                        if (outputFile.exists()) {
                            // The authority must match a FileProvider declared for the app, and
                            // the file must lie in a path that provider exposes.
                            val uri = FileProvider.getUriForFile(ctx, "de.elralia.android.provider.files", outputFile)
                            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/csv"
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                            // Lets the chosen app read the content URI without access to the app's
                            // cache directory.
                            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            // When no app handles text/csv, nothing is shown and no error is
                            // reported.
                            if (shareIntent.resolveActivity(ctx.packageManager) != null) {
                                val chooser = Intent.createChooser(shareIntent, null)
                                // A detached fragment has no activity, so the chooser is silently
                                // skipped.
                                fragment.activity?.startActivity(chooser)
                            }
                        }
                    } catch (e:IOException) {
                        // An IOException from creating, copying or sharing the file is reported with
                        // code -1, like a missing response.
                        fragment.onHttpError(ctx, -1, JsonHelper.parseRequestData(result), "SUB_PROFILE_CSV", true)
                    }
                } else {
                    fragment.onHttpError(ctx, statusCode, JsonHelper.parseRequestData(result), "SUB_PROFILE_CSV", true)
                }
            } else {
                fragment.onHttpError(ctx, -1, JsonHelper.parseRequestData(result), "SUB_PROFILE_CSV", true)
            }

            // Runs after every outcome, so the loading views are hidden after both success and
            // error.
            updateLoadingState(fragment, isLoading = false)
        }
    }

    class RawCallback(
        key:String,
        private val fragment:ProfileExportFragment,
        context:Context
    ):ApiSubscriber(context, key, fragment) {
        /**
         * Same unchecked cast as in CsvCallback, here for ProfileRawData.
         */
        public override fun onNext(result:Any?) {
            @Suppress("UNCHECKED_CAST")
            onNextRawData(result as Result<ProfileRawData>?)
        }

        /**
         * On success the list is rebuilt in place: a header row flagged true, one row per returned
         * entry flagged false, then a footnote. A null body is reported as an error with code -1
         * when the response succeeded and with its status code otherwise, and a missing response
         * with code -1; any code but 401 makes onHttpError leave the screen.
         */
        fun onNextRawData(result:Result<ProfileRawData>?) {
            super.onNext(result)
            if (result?.response() != null) {
                val data = result.response()?.body()
                if (data != null) {
                    getItems(fragment)?.clear()
                    getItems(fragment)?.add(StringPairFlagVM("", WordingManager.getInstance().lookup(fragment.getString(R.string.TITLE_PROFILE_DOWNLOAD_DATAGRIDTABLEITEM_TEXT)), true))
                    for (item in data.data) {
                        getItems(fragment)?.add(StringPairFlagVM(item.name, item.value, false))
                    }
                    getItems(fragment)?.add(StringHolderVM(WordingManager.getInstance().lookup(fragment.getString(R.string.TITLE_PROFILE_DOWNLOAD_FOOTNOTEITEM_TEXT))))
                    // The whole list was replaced, so the adapter is told to redraw everything.
                    getRecyclerView(fragment)?.adapter?.notifyDataSetChanged()
                    updateLoadingState(fragment, isLoading = false)
                } else {
                    // Loading is hidden before the error handling, which may leave the screen.
                    updateLoadingState(fragment, isLoading = false)
                    fragment.onHttpError(
                        context,
                        if (result.response()?.isSuccessful == true) -1 else result.response()?.code() ?: -1,
                        JsonHelper.parseRequestData(result),
                        "SUB_PROFILE_RAW",
                        true
                    )
                }
            } else {
                updateLoadingState(fragment, isLoading = false)
                fragment.onHttpError(context, -1, JsonHelper.parseRequestData(result), "SUB_PROFILE_RAW", true)
            }
        }
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(args:Bundle?):ProfileExportFragment {
            // Arguments are stored unchanged; onCreateView reads "SUB_CONTENT" from them.
            val fragment = ProfileExportFragment()
            fragment.arguments = args
            return fragment
        }
        private fun getItems(fragment:ProfileExportFragment):MutableList<Any>? {
            // Null before onCreateView, so the callbacks' list changes do nothing then.
            return fragment.items
        }

        private fun getRecyclerView(fragment:ProfileExportFragment):RecyclerView? {
            return fragment.recyclerView
        }

        /**
         * A raw-data retry forces a reload, and a CSV retry resends the stored password; any other
         * key is ignored.
         */
        fun retryAfterAuth(key:String?, fragment:ProfileExportFragment) {
            when (key) {
                "SUB_PROFILE_RAW" -> fragment.loadRawData(true)
                "SUB_PROFILE_CSV" -> fragment.exportCsv(fragment.password, true)
            }
        }
        private fun updateLoadingState(fragment:ProfileExportFragment, isLoading:Boolean) {
            fragment.setLoading(isLoading)
        }

        fun showError(activity:FragmentActivity, errorData:RequestData?, alert:Boolean) {
            // Showing the error is left entirely to ResponseCacheHelper, with alert passed through
            // unchanged.
            ResponseCacheHelper.handleError(activity, errorData, alert)
        }
    }
}
