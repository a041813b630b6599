/*
 * Shows a fragment whose entire view is one centred TextView with a fixed German message, built in
 * code without a layout; since that view has no app_bar child, the inherited toolbar calls find no
 * bar to act on.
 */
package de.elralia.android.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep

/**
 * Stand-in for the voucher code scanner: the camera scan (a device) can't be had here, so the
 * screen only says so; the code is typed in on the voucher screen.
 */
class BarcodeFragment : ToolbarFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(inflater.context)
        text.gravity = Gravity.CENTER
        text.text = "Kamera-Scan ist auf diesem Gerät nicht verfügbar. Bitte gib den Code von Hand ein."
        return text
    }

    companion object {
        /**
         * Keep stops the code shrinker from removing or renaming the method, and JvmStatic makes
         * it callable as BarcodeFragment.newInstance() from Java.
         */
        @Keep
        @JvmStatic
        fun newInstance(): BarcodeFragment = BarcodeFragment()
    }
}
