/*
 * Shows the benefits page with one action button; when the host context implements
 * ActivityCallback, a tap makes the host MainElraliaActivity's bottom view visible and asks the
 * callback to refresh the start fragment. The callback reference is held only from view creation
 * until the view is destroyed.
 */
package de.elralia.android.ui.fragment.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import de.elralia.android.R
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.fragment.BaseToolbarFragment
import app.callback.ActivityCallback

class BenefitsFragment : BaseToolbarFragment() {

    private var listener: ActivityCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_benefits, container, false)
        val button = view.findViewById<View>(R.id.buttonActionBenefits)

        // The click handler is wired only when the context implements ActivityCallback, so
        // otherwise the button does nothing.
        if (context is ActivityCallback) {
            listener = context as ActivityCallback
            button?.setOnClickListener { onButtonClick(it) }
        }
        return view
    }

    override fun onDestroyView() {
        // Dropped here so the fragment holds no host reference once its view is gone.
        listener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
    }

    companion object {

        @JvmStatic
        @Keep
        fun newInstance(): BenefitsFragment {
            val args = Bundle()
            val fragment = BenefitsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun onButtonClick(view: View) {
        (activity as MainElraliaActivity).bottomView?.visibility = View.VISIBLE
        listener?.refreshStartFragment()
    }
}
