/*
 * Shows a SIM unlock screen whose message can contain tappable links and whose button opens the
 * phone dialer with the support number. Nothing is requested from the API here, and onHttpError
 * ignores every error it receives.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.model.singleton.DialogManager

class SimcardUnlockFragment : FormFragment(), ApiSubscriber.ErrorHandler {
    //region BASE
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_form_simcard_unlock, container, false)

        val bundle = arguments
        if (bundle != null) {
            // Without arguments, screenId keeps its inherited value.
            screenId = bundle.getInt("SUB_CONTENT")
        }

        val wvForm: CustomTextView = v.findViewById(R.id.wv_unlock_message)
        // LinkMovementMethod makes the link spans in the message respond to taps.
        wvForm.setMovementMethod(LinkMovementMethod())

        val btnUnlock = v.findViewById<CustomProgressButton>(R.id.btnSimcardUnlock)
        btnUnlock.isEnabled = true
        // The button makes no API call; it only opens the dialer.
        btnUnlock.btn?.setOnClickListener { view: View? -> dialSupportNumber() }

        return v
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    /**
     * Left empty: errors reported to this handler are dropped with no tracking and nothing shown
     * to the user.
     */
    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
    }

    /**
     * The passed listener is ignored; suppressBackPress is set and the base class is asked with
     * null.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(params: Bundle?): SimcardUnlockFragment {
            val fragment = SimcardUnlockFragment()
            fragment.arguments = params
            return fragment
        }
    }

    //endregion
    //region UNLOCK
    fun dialSupportNumber() {
        // Skipped when the fragment has no context.
        context?.let { ctx ->
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only fills in the number, and the user still places the call, so no call
            // permission is needed.
            intent.data = Uri.parse("tel:" + WordingManager.getInstance().lookup(getString(R.string.phone_number)))
            // With no app to handle the dial intent, resolveActivity returns null and nothing
            // starts, so ActivityNotFoundException cannot occur.
            if (intent.resolveActivity(ctx.packageManager) != null) ctx.startActivity(intent)
        }
    }
    //endregion
}
