/*
 * Sends a single request that activates a replacement SIM for the user's number and reports the
 * outcome. Tapping the submit button shows its progress state, dims the form, tracks the journey
 * start and enqueues activateReplacementSim under the key "SUB_REPLACEMENT_ACTIVATE". The observer
 * restores the UI for every reply. On success it tracks the finish, navigates with popToRoot and
 * shows a success dialog 500 ms later. Failures are tracked and passed to onHttpError, which on
 * 401 refreshes the session and retries with reload true if the fragment is still attached.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import app.service.ElraliaApiService
import java.util.HashMap

/**
 * It lets the user activate a replacement SIM card
 */
class ActivateSimRepCardFragment : FormFragment(), ApiSubscriber.ErrorHandler {
    private var submitButton: CustomProgressButton? = null
    private var contentView: View? = null
    private var requestManager: ApiManager? = null

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): ActivateSimRepCardFragment {
            val fragment = ActivateSimRepCardFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        arguments?.let { bundle ->
            val screenID = bundle.getInt("SUB_CONTENT")
            screenId = screenID
        }

        requestManager = ApiManager.getInstance()
        val rootView = inflater.inflate(R.layout.activity_activate_sim_rep_card, container, false)

        contentView = rootView.findViewById(R.id.form_content)

        submitButton = rootView.findViewById(R.id.button_submit)
        // Enabled from the start; each tap sends a new request with reload false.
        submitButton?.isEnabled = true
        submitButton?.btn?.setOnClickListener { activateSim(false) }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        onResumeHook()
        setToolbarLabel(null)
    }

    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // Always set before super runs, and super gets a listener that does nothing for any
        // button, so no dialog choice here starts an activation.
        suppressBackPress = true

        return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}
            override fun onButtonClick(
                activity: Activity,
                identifier: String?,
                button: View
            ) {
            }
        })
    }

    /**
     * It creates a request for replacement SIM activation
     */
    private fun activateSim(reload: Boolean) {
        // Show the progress button overlay
        submitButton?.showProgress()
        // The form stays dimmed while the request runs; the observer restores full opacity.
        contentView?.alpha = 0.2f

        context?.let { TrackingManager.getInstance(it).trackJourneyStart("sim activation", null) }

        val context = context
        val web2SmsNumber = UserDataManager.getInstance().getMsisdn(context)
        // Nothing is enqueued when there is no ApiManager or the key is null.
        val key = requestManager?.buildKey(this, "SUB_REPLACEMENT_ACTIVATE")
        if (key != null) {
            val activateSimObserver = createActivateObserver(key)
            val activateSimRequest = ElraliaApiService.getInstance().activateReplacementSim(web2SmsNumber)

            requestManager?.enqueue(activateSimRequest, activateSimObserver, reload)
        }
    }

    /**
     * It creates an observer to deal with activation request
     */
    private fun createActivateObserver(key: String): ApiSubscriber {
        val context = requireContext()
        return object : ApiSubscriber(context, key, this@ActivateSimRepCardFragment) {
            override fun onNext(next: Any?) {
                val value = next as Result<Unit>?
                super.onNext(value)

                // The button and form are restored before the reply is examined, whatever its
                // outcome.
                submitButton?.hideProgress()
                contentView?.alpha = 1f

                if (value?.response() != null) {
                    val code = value.response()?.code() ?: 400
                    // Which codes count as success is decided by
                    // ResponseCacheHelper.isSuccessCode.
                    if (ResponseCacheHelper.isSuccessCode(code)) {
                        TrackingManager.getInstance(context).trackJourneyFinish("sim activation", null)
                        // The dialog is posted 500 ms later on the main looper, while popToRoot
                        // runs at once. It uses the context captured when the observer was built.
                        Handler(Looper.getMainLooper()).postDelayed({
                            showActivationDialog(context)
                        },500)
                        NavigationManager.popToRoot(context, 3, true)
                    } else {
                        // The tracking data carries the code and the server's message; a 403
                        // reply, for example, gives O.Errorcode "403".
                        val data = HashMap<String, String>()
                        data["O.Errorcode"] = code.toString()
                        data["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(value))
                        TrackingManager.getInstance(context).trackJourneyError("sim activation", data)
                        onHttpError(context, code, JsonHelper.parseRequestData(value), "SUB_REPLACEMENT_ACTIVATE", false)
                    }
                }
            }
        }

    }

    /**
     * It shows an activation dialog
     */
    private fun showActivationDialog(context: Context?) {
        // With a null context all three texts are null and no dialog is shown.
        val title = context?.getString(R.string.replacementsim_form_success_header)
        val message = context?.getString(R.string.replacementsim_form_success_text1)
        val buttonText = context?.getString(R.string.ok)

        // Each text goes through WordingManager before being packed into the Bundle that
        // DialogManager displays.
        val string = DialogBundle(
            headline = WordingManager.getInstance().getText(title),
            copy = WordingManager.getInstance().getText(message),
            buttonMain = WordingManager.getInstance().getText(buttonText)
        ).toBundle()

        context?.let { DialogManager.showDialog(it, string, null) }
    }

    override fun onHttpError(context: Context, errorCode: Int, errorData: RequestData?, key: String?, trackError: Boolean) {
        if (errorCode == 401) {
            val refreshSessionCallback = Runnable {
                // The retry after a session refresh runs only if the key matches and the fragment
                // is still added; it passes reload true.
                if (key == "SUB_REPLACEMENT_ACTIVATE" && isAdded) {
                    activateSim(true)
                }
            }

            AccountManager.getInstance().refreshSession(this.context, refreshSessionCallback)
        }else{
            // Uses the fragment's own context rather than the parameter, and forwards trackError
            // unchanged.
            ResponseCacheHelper.handleError(this.context, errorData, trackError)
        }
    }
}
