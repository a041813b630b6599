/*
 * Supplies a fragment whose view is only an empty FrameLayout with the sub_content id, together
 * with a factory that packs the flow number and two bundles into its arguments.
 */
package de.elralia.android.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import de.elralia.android.R

/**
 * The container the fragment manager puts in place for a sub content (a form flow such as the
 * password reset): the forms of the flow are added into its sub_content frame.
 */
open class BaseFragment : BaseToolbarFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.sub_content }

    companion object {
        /**
         * subContent names the flow; extras and args go into the arguments under "extras" and
         * "params".
         */
        @JvmStatic
        fun newInstance(context: Context, subContent: Int, extras: Bundle, args: Bundle): BaseFragment =
            BaseFragment().apply {
                // These key strings are what any code reading the arguments back must use, so
                // renaming one breaks that reading.
                arguments = Bundle().apply {
                    putInt("SUB_CONTENT", subContent)
                    putBundle("extras", extras)
                    putBundle("params", args)
                }
            }
    }
}
