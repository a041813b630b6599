/*
 * Lets the user block their SIM card: a button tap starts a tracked lock request for the stored
 * MSISDN, and LockSimcardSubscriber turns the response into a confirmation snackbar and a back
 * navigation, or into tracked error handling. Errors go to onHttpError, which on a first 401
 * refreshes the session and calls lockSimcard(true) again. lockFromRetry is set by every
 * lockSimcard call, which limits that retry to one attempt per tap.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.widget.NestedScrollView
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.model.singleton.DialogManager
import app.image.JsonHelper
import okhttp3.ResponseBody
import retrofit2.adapter.rxjava.Result
import app.service.ElraliaApiService
import java.net.HttpURLConnection

class SimcardLockFragment : FormFragment(), ApiSubscriber.ErrorHandler {
    private var scrollView: NestedScrollView? = null
    /**
     * True while the current request is the one relaunched after a session refresh; onHttpError
     * reads it so a second 401 goes to the shared handler instead of refreshing again. The next
     * button tap resets it to false.
     */
    private var lockFromRetry = false

    //region LOCK
    private fun showConfirmDialog() {
        val title = WordingManager.getInstance().lookup(getString(R.string.sim_blocked_title))
        val message = WordingManager.getInstance().lookup(getString(R.string.sim_blocked_text))

        // Does nothing once the fragment is detached. The snackbar anchors on scroll_simcard_block
        // if the activity has it, otherwise on menu_container, and also gets tabs_container.
        activity?.let { fragmentActivity ->
            val view: View? = fragmentActivity.findViewById(R.id.scroll_simcard_block)
            UiHelpers.showTitledSnackbar(view ?: fragmentActivity.findViewById(R.id.menu_container), fragmentActivity.findViewById(R.id.tabs_container), message, title)
        }
    }

    /**
     * Receives the result of the lock call; the fragment is handed to ApiSubscriber together with
     * the key.
     */
    class LockSimcardSubscriber(key: String, private val fragment: SimcardLockFragment, context: Context) : ApiSubscriber(context, key, fragment) {
        override fun onNext(next: Any?) {
            // The next value is read as a Result wrapping a ResponseBody, and super.onNext gets it
            // before any handling here.
            val result = next as Result<ResponseBody>?
            super.onNext(result)
            // A result without a response skips both branches below.
            if (result?.response() != null) {
                // The 400 default is always overwritten, since the response was checked non-null
                // just above.
                var code = 400
                result.response()?.let { code = it.code() }

                // 202 Accepted is treated as success as well
                if (ResponseCacheHelper.isSuccessCode(code) || code == HttpURLConnection.HTTP_ACCEPTED) {

                    // The snackbar is attached to activity views, which are looked up before the
                    // back navigation pops this screen.
                    TrackingManager.getInstance(context).trackJourneyFinish("block sim card", null)
                    fragment.showConfirmDialog()
                    fragment.requireActivity().onBackPressedDispatcher.onBackPressed()

                } else if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {

                    // Any code from 400 upward lands here, for example 401 or 500; a code under
                    // 400 that neither test accepts gets no tracking or error handling.
                    val eventInfo = HashMap<String, String>()
                    eventInfo["O.Errorcode"] = code.toString()
                    // The error body is parsed twice: once for the tracked message and again for
                    // onHttpError.
                    eventInfo["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
                    TrackingManager.getInstance(context).trackJourneyError("block sim card", eventInfo)

                    // trackError is false because the journey error was tracked just above; the
                    // SUB_LOCK_SIMCARD key lets onHttpError recognise this request for a retry.
                    fragment.onHttpError(context, code, JsonHelper.parseRequestData(result), SUB_LOCK_SIMCARD, false)
                }
            }
        }
    }

    /**
     * requireContext throws if the fragment is not attached when the subscriber is built.
     */
    fun createLockSubscriber(key: String): ApiSubscriber {
        return LockSimcardSubscriber(key, this, requireContext())
    }

    /**
     * Called with false from the button and with true from the retry after a session refresh.
     */
    fun lockSimcard(fromRetry: Boolean) {
        lockFromRetry = fromRetry
        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        context?.let {
            TrackingManager.getInstance(it).trackJourneyStart("block sim card", null)
        }

        // The subscriber key is built from this fragment and SUB_LOCK_SIMCARD; fromRetry is also
        // passed on to enqueue.
        val subscriber = createLockSubscriber(ApiManager.getInstance().buildKey(this, SUB_LOCK_SIMCARD))
        ApiManager.getInstance().enqueue(
            ElraliaApiService.getInstance().lockSimcard(msisdn),
            subscriber,
            fromRetry
        )
    }
    //endregion

    //region BASE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_form_simcard_lock, container, false)
        scrollView = v.findViewById(R.id.web_scroll_view)

        val bundle = arguments
        // Without arguments, screenId keeps its inherited value.
        if (bundle != null) screenId = bundle.getInt("SUB_CONTENT")
        trackScreen("service:services:block sim card", "content")

        val btnLock = v.findViewById<CustomProgressButton>(R.id.btnSimcardLock)
        btnLock.isEnabled = true
        btnLock.btn?.setOnClickListener {
            // Each tap starts a first-attempt request, which resets lockFromRetry.
            lockSimcard(false)
        }

        // The vertical scroll offset drives the toolbar shadow through updateScrollShadow.
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            updateScrollShadow(scrollY)
        })

        return v
    }

    override fun onDestroyView() {
        // The listener is detached before the view goes away, so it no longer calls back into the
        // fragment.
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    /**
     * Ignores the given listener: it sets suppressBackPress and asks the base class with null.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
        // Only a 401 on a first attempt triggers a refresh; everything else goes to the shared
        // error handler.
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED && !lockFromRetry) {
            // Retry the lock request once the session has been refreshed
            val retryRunnable = Runnable { if (SUB_LOCK_SIMCARD == key) lockSimcard(true) }

            // Example: the first tap gets a 401 while lockFromRetry is false, so the session is
            // refreshed and the runnable calls lockSimcard(true); if that also gets a 401,
            // lockFromRetry is true and the error goes to handleError. With any key other than
            // SUB_LOCK_SIMCARD, the session is refreshed and nothing is retried.
            AccountManager.getInstance().refreshSession(getContext(), retryRunnable)
        } else {

            // Uses the fragment's getContext() rather than the context argument, and passes
            // trackError through.
            ResponseCacheHelper.handleError(getContext(), errorData, trackError)
        }
    }

    companion object {

        /**
         * Used both in the subscriber key and as the error key that onHttpError compares before it
         * retries.
         */
        private const val SUB_LOCK_SIMCARD = "SUB_LOCK_SIMCARD"

        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): SimcardLockFragment {
            // The args are stored unchanged; their SUB_CONTENT entry becomes screenId in
            // onCreateView.
            val fragment = SimcardLockFragment()
            fragment.arguments = args
            return fragment
        }
    }
    //endregion
}
