/*
 * Shows three fixed dialogs — SIM card, stream quality info and warning — each built by hand from
 * its own layout, plus an info screen that is built as a DialogBundle and passed to DialogManager.
 * Every visible text is a string resource name looked up through WordingManager. The hand-built
 * dialogs share the same setup: no title, centered layout params, cancelable, and an OK button
 * that calls a companion dismiss function. The SIM card dialog is the one that also loads an image
 * and attaches DialogManager's shared dismiss listener.
 */
package app.dialog

import de.elralia.android.model.singleton.DialogManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import timber.log.Timber
import de.elralia.android.ui.view.ElraliaDialog
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * The stored context is used for inflation, resource lookup and dialog creation in every show
 * method.
 */
class InfoDialogs(context: Context) {

    private val context: Context

    init {
        this.context = context
    }

    /**
     * Sets the image from the app cache directory when the file is there. Otherwise it requests a
     * download through UiHelpers and sets the bitmap in the success callback. Either way, it
     * returns before the image is on screen only in the download case.
     */
    private fun loadBrandImage(context: Context, fileName: String, altText: String, view: ImageView) {
        try {
            val file = File(context.getCacheDir(), fileName)
            if (!file.exists()) {
                UiHelpers.downloadImage(context, fileName, null, altText, object : UiHelpers.ImageDownloadCallback {
                    override fun onSuccess(bitmap: Bitmap?) {
                        view.setImageBitmap(bitmap)
                    }

                    // A failed download leaves the ImageView as the layout defined it.
                    override fun onFailure() {
                    }
                })
                return
            }
            // Decoding goes through BitmapHelper.decodeSampledBitmap. An IOException here, for
            // example from opening the file, is only logged and the view stays unchanged.
            val fileInputStream = FileInputStream(file)
            view.setImageBitmap(BitmapHelper.decodeSampledBitmap(context, fileInputStream))
        } catch (e: IOException) {
            Timber.e("error loading brand image from assets")
        }
    }

    companion object {
        @JvmStatic
        fun dismissSimCardDialog(alertDialog: ElraliaDialog, view: View?) {
            alertDialog.dismiss()
        }

        @JvmStatic
        fun dismissInfoDialog(alertDialog: ElraliaDialog, view: View?) {
            alertDialog.dismiss()
        }

        @JvmStatic
        fun dismissWarningDialog(alertDialog: ElraliaDialog, view: View?) {
            alertDialog.dismiss()
        }
    }

    /**
     * The content view is added before the window lookups, so window.findViewById can reach the
     * inflated headline, copy, link and image views.
     */
    fun showSimCardDialog() {
        val alertDialog = ElraliaDialog(
            this.context, R.style.AlertDialogStyle
        )
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = alertDialog.getWindow()
        val layoutParams = LinearLayout.LayoutParams(-2, -2)
        layoutParams.gravity = 17
        val inflate = LayoutInflater.from(this.context).inflate(R.layout.dialog_simcard, null)
        alertDialog.addContentView(inflate, layoutParams)
        alertDialog.setCancelable(true)
        if (window != null) {
            // The owner activity comes from DialogManager.getActivity and is set only when that
            // returns non-null.
            val activity = DialogManager.getActivity(window.context)
            if (activity != null) {
                alertDialog.setOwnerActivity(activity)
            }

            val isDarkMode = DisplayHelper.isDarkMode(this.context)
            // Dark mode picks both a different cached image file and a different alt-text key, so
            // the two always match.
            val imageName = if (DisplayHelper.isDarkMode(this.context)) "simcard_dark.jpg" else "simcard.jpg"
            val translation = if (isDarkMode) WordingManager.getInstance()
                .lookup(this.context.getString(R.string.simcard_image_alt_dark)) else WordingManager.getInstance()
                .lookup(this.context.getString(R.string.simcard_image_alt))
            loadBrandImage(this.context, imageName, translation, window.findViewById<View>(R.id.image) as ImageView)

            val textView = window.findViewById<View>(R.id.headline) as CustomTextView
            val textView2 = window.findViewById<View>(R.id.copy) as CustomTextView
            val textView3 = window.findViewById<View>(R.id.link) as CustomTextView
            // The button is looked up on the inflated view, not the window; both reach the same
            // view once it is added as content.
            val textButton = inflate.findViewById<CustomTextButton>(R.id.buttonMain)
            textView.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.features_simcard_headline)))
            textView2.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.simcard_copy1)))
            textView3.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.simcard_copy2)))
            textButton.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.button_ok)))
            textButton.setOnClickListener {
                dismissSimCardDialog(alertDialog, it)
            }
            // This is the shared dismiss listener from DialogManager, so closing this dialog goes
            // through the same handling as the configurable dialogs.
            alertDialog.setOnDismissListener(DialogManager.getDialogQueueDismiss())
            alertDialog.show()
        }
    }

    /**
     * The post flag chooses between the "post" and "pre" copy keys, for example post=true uses
     * info_screen_copy_post. Headline and close-button texts are the same in both cases.
     */
    fun showInfoScreen(post: Boolean) {
        val text = WordingManager.getInstance().lookup(this.context.getString(R.string.info_screen_headline))
        val text2 = WordingManager.getInstance().lookup(this.context.getString(if (post) R.string.info_screen_copy_post else R.string.info_screen_copy_pre))
        val text3 = WordingManager.getInstance().lookup(this.context.getString(R.string.button_close))
        val bundle: Bundle = DialogBundle(
            headline = text,
            copy = text2,
            buttonMain = text3
        ).toBundle()
        // No listener is passed, so the caller gets no click callback.
        DialogManager.showDialog(this.context, bundle, null)
    }

    fun showInfoDialog() {
        val alertDialog = ElraliaDialog(
            this.context, R.style.AlertDialogStyle
        )
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = alertDialog.getWindow()
        val layoutParams = LinearLayout.LayoutParams(-2, -2)
        layoutParams.gravity = 17
        val inflate = LayoutInflater.from(this.context).inflate(R.layout.dialog_info, null)
        // All lookups use the inflated view, so they work even though the content is added to the
        // dialog only afterwards. This dialog sets no owner activity and no dismiss listener.
        if (window != null) {
            val textView = inflate.findViewById<View>(R.id.headline) as CustomTextView
            val textView2 = inflate.findViewById<View>(R.id.copy) as CustomTextView
            val textView3 = inflate.findViewById<View>(R.id.link) as CustomTextView
            val textButton = inflate.findViewById<CustomTextButton>(R.id.buttonMain)
            textView.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.stream_quality_info_headline)))
            textView2.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.stream_quality_info_copy)))
            textView3.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.stream_quality_info_link)))
            // Only the link text gets link movement, which makes its links clickable.
            textView3.enableLinkMovement()
            textButton.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.button_ok)))
            textButton.setOnClickListener {
                dismissInfoDialog(alertDialog, it)
            }
            // Content is added only inside the null-window check, so when the window is null the
            // dialog is neither filled nor shown.
            alertDialog.addContentView(inflate, layoutParams)
            alertDialog.setCancelable(true)
            alertDialog.show()
        }
    }

    fun showWarningDialog() {
        val alertDialog = ElraliaDialog(
            this.context, R.style.AlertDialogStyle
        )
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = alertDialog.getWindow()
        val layoutParams = LinearLayout.LayoutParams(-2, -2)
        layoutParams.gravity = 17
        val inflate = LayoutInflater.from(this.context).inflate(R.layout.dialog_warning, null)
        alertDialog.addContentView(inflate, layoutParams)
        alertDialog.setCancelable(true)
        if (window != null) {
            val activity = DialogManager.getActivity(window.context)
            if (activity != null) {
                alertDialog.setOwnerActivity(activity)
            }

            val textView = inflate.findViewById<View>(R.id.headline) as CustomTextView
            // Window lookups work here because the content view was already added before the null
            // check.
            val textView2 = window.findViewById<View>(R.id.copy1) as CustomTextView
            val textView3 = inflate.findViewById<View>(R.id.copy2) as CustomTextView
            val textView4 = window.findViewById<View>(R.id.copy3) as CustomTextView
            val textView5 = window.findViewById<View>(R.id.copy4) as CustomTextView
            val textButton = inflate.findViewById<CustomTextButton>(R.id.buttonMain)
            textView.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.warning_disclaimer_headline)))
            textView2.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.warning_disclaimer_prev_plan_copy1)))
            textView3.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.warning_disclaimer_prev_plan_copy2)))
            textView4.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.warning_disclaimer_settings_copy1)))
            textView5.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.warning_disclaimer_settings_copy2)))
            textButton.setText(WordingManager.getInstance().lookup(this.context.getString(R.string.button_ok)))
            textButton.setOnClickListener {
                dismissWarningDialog(alertDialog, it)
            }
            // No dismiss listener is set, so closing this dialog runs only the button's dismiss
            // call.
            alertDialog.show()
        }
    }
}
