/*
 * Shows a confirmation screen after a basic fee change or a billing cancellation. The "from"
 * argument picks the wording, the images and the exit path; it is "change",
 * "cancel_billing_mode_pre" (the default) or "cancel_billing_mode_post". onCreateView fills in the
 * text and calls loadImage on the first image. Each ImageLoadHandler callback then calls loadImage
 * for the next view, so the images load one after another, from a to b to c. An image comes from a
 * cache file unless the URL stored in SecurePrefs differs from the current wording URL, in which
 * case it is downloaded. The close button and the toolbar home item both end in goBack.
 */
package de.elralia.android.ui.fragment.dashboard

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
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
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.R
import de.elralia.android.model.apimodel.CancellationInfo
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.BaseToolbarFragment
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import timber.log.Timber
import app.session.ScreenMetrics
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference

class AdvancedBasicFeeConfirmationFragment : BaseToolbarFragment(), MenuProvider {

    /**
     * Holds abfc_image_b; secondImageView holds abfc_image_c. loadImage reads both as the next
     * view in the chain, so they must be assigned before the first loadImage call in onCreateView.
     */
    private var firstImageView: ImageView? = null
    private var secondImageView: ImageView? = null
    /**
     * Read from the "CancelData" argument. Its message, formatted by UiHelpers.formatDate,
     * replaces {DATE} in the cancellation subheading.
     */
    private var cancelData: CancellationInfo? = null
    /**
     * loadImage shows placeholderView and hides contentView when it receives a null view. This
     * happens at the end of the chain, because the handler for abfc_image_c gets no next view.
     */
    private var placeholderView: View? = null
    private var contentView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        val view = inflater.inflate(R.layout.fragment_ab_fee_conf, container, false)

        placeholderView = view.findViewById(R.id.abfc_placeholder)
        contentView = view.findViewById(R.id.abfc_content)
        val closeButton: View = view.findViewById(R.id.abfc_btn_complete)
        closeButton.setOnClickListener { v ->
            onCancelClick(this, v)
        }

        // If the key is missing, cancelData stays null and the subheading keeps its {DATE} wording
        // unchanged.
        if (arguments != null) {
            cancelData = arguments?.getParcelable("CancelData")
        }

        val firstParagraph: CustomTextView = view.findViewById(R.id.abfc_para1)
        val secondParagraph: CustomTextView = view.findViewById(R.id.abfc_para2)
        val subHeading: CustomTextView = view.findViewById(R.id.abfc_subheading)
        val stepImageA: ImageView = view.findViewById(R.id.abfc_image_a)
        firstImageView = view.findViewById(R.id.abfc_image_b)

        // Only post mode makes abfc_image_b clickable. Mode 2 makes SupportClickListener show the
        // contact dialog. The null check inside always passes here, because the comparison has
        // just matched a non-null value.
        if ("cancel_billing_mode_post" == arguments?.getString("from", "cancel_billing_mode_pre")) {
            val clickListener = if (arguments?.getString("from", "cancel_billing_mode_pre") != null) {
                SupportClickListener(context, 2, arguments?.getString("from", "cancel_billing_mode_pre")!!)
            } else {
                null
            }
            firstImageView?.setOnClickListener(clickListener)
        }
        secondImageView = view.findViewById(R.id.abfc_image_c)

        // A missing "from" key defaults to pre and hides abfc_image_c. When arguments itself is
        // null, getString returns null, so the comparison fails and the image stays visible with a
        // null listener.
        if ("cancel_billing_mode_pre" == arguments?.getString("from", "cancel_billing_mode_pre")) {
            secondImageView?.visibility = View.GONE
        } else {
            val clickListener = if (arguments?.getString("from", "cancel_billing_mode_pre") != null) {
                SupportClickListener(context, 3, arguments?.getString("from", "cancel_billing_mode_pre")!!)
            } else {
                null
            }
            secondImageView?.setOnClickListener(clickListener)
        }

        // Starts the sequential load at abfc_image_a. Later images are loaded from
        // ImageLoadHandler callbacks, not from here.
        loadImage(stepImageA)
        // Change mode shows one subheading and hides both paragraphs. The cancellation modes show
        // a dated subheading and both paragraphs.
        if ("change" == arguments?.getString("from", "cancel_billing_mode_pre")) {
            subHeading.setFormattedText(
                WordingManager.getInstance().lookup(
                    getString(
                        R.string.change_ddate_abfee_confirmation,
                    ),
                ),
            )
            firstParagraph.visibility = View.GONE
            secondParagraph.visibility = View.GONE
        } else {

            val cancelDate = WordingManager.getInstance()
                .lookup(getString(R.string.change_date_abfee_confirmation_PM))

            // The date is filled in only when both cancelData and its message exist. Otherwise the
            // looked-up wording is shown as it is, including {DATE}.
            val formattedDate = if (cancelData != null && cancelData?.getMessage() != null) {
                cancelDate.replace("{DATE}", UiHelpers.formatDate(cancelData?.getMessage()!!))
            } else {
                cancelDate
            }

            subHeading.setFormattedText(formattedDate)

            firstParagraph.visibility = View.VISIBLE
            firstParagraph.setFormattedText(
                WordingManager.getInstance().lookup(
                    getString(
                        R.string.change_paragraph1_abfee_confirmation,
                    ),
                ),
            )
            secondParagraph.visibility = View.VISIBLE
            secondParagraph.setFormattedText(
                WordingManager.getInstance().lookup(
                    getString(
                        R.string.change_paragraph2_abfee_confirmation,
                    ),
                ),
            )
        }

        return view
    }

    /**
     * The click is ignored while the fragment is detached, so goBack never runs without an
     * activity.
     */
    private fun onCancelClick(
        fragment: AdvancedBasicFeeConfirmationFragment,
        view: View,
    ) {
        if (fragment.activity != null && fragment.isAdded) {
            goBack()
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The home item is consumed even when the fragment is detached, so no other handler acts
        // on it. Any other item returns false, which leaves it to other menu providers.
        if (menuItem.itemId == android.R.id.home) {
            if (activity == null || !isAdded) {
                return true
            }

            goBack()
            return true
        }
        return false
    }

    /**
     * Maps the given view to a wording key and the view to load after it. abfc_image_a uses the
     * primary key and then b. abfc_image_b uses the secondary key and then c. Any other id uses
     * the fallback key with no next view. If imageView or arguments is null, imageKey stays 0 and
     * nothing is loaded.
     */
    private fun loadImage(imageView: ImageView?) {
        var cachePrefKey: String? = null
        var imageFileName: String? = null
        var imageKey: Int = 0
        var imageHolder: ImageView? = null

        // Read from resources, so whichever configuration sets this bool decides between the _day
        // and plain key variants.
        val isDay = resources.getBoolean(R.bool.is_day)

        if (imageView == null) {
            placeholderView?.visibility = View.VISIBLE
            contentView?.visibility = View.GONE
        } else if (arguments != null) {
            val mode = arguments?.getString("from", "cancel_billing_mode_pre")
            when (imageView.id) {
                R.id.abfc_image_a -> {
                    imageKey = getPrimaryStringId(isDay, mode)
                    imageHolder = firstImageView
                }

                R.id.abfc_image_b -> {
                    imageKey = getSecondaryStringId(isDay, mode)
                    imageHolder = secondImageView
                }

                else -> {
                    imageKey = getFallbackStringId(isDay, mode)
                }
            }
        }

        val dataKey = imageKey

        if (dataKey != 0) {

            // Preference key of the last loaded URL and cache file name for each image
            when (dataKey) {
                // The day and non-day variants of one step map to the same preference key and
                // cache file. The URL stored under that key is therefore compared against
                // whichever variant is current.
                R.string.change_image_abfee_confirmation_day1_PM,
                R.string.change_image_abfee_confirmation1_PM,
                -> {
                    cachePrefKey = "LAST_CANCELLATION_PRE_IMAGE1"
                    imageFileName = "ABF_CANCELLATION_IMAGE_PATH1"
                }

                R.string.change_image_abfee_confirmation_day2_PM,
                R.string.change_image_abfee_confirmation2_PM,
                -> {
                    cachePrefKey = "LAST_CANCELLATION_PRE_IMAGE2"
                    imageFileName = "ABF_CANCELLATION_IMAGE_PATH2"
                }

                R.string.change_image_abfee_confirmation_day2_PRE,
                R.string.change_image_abfee_confirmation2_PRE,
                -> {
                    cachePrefKey = "LAST_CANCELLATION_PRE_IMAGE2_PRE"
                    imageFileName = "ABF_CANCELLATION_IMAGE_PATH2_PRE"
                }

                R.string.fallback_change_image_abfee_confirmation_day3_PRE,
                R.string.fallback_change_image_abfee_confirmation3_PRE,
                -> {
                    cachePrefKey = "LAST_CANCELLATION_PRE_IMAGE3"
                    imageFileName = "ABF_CANCELLATION_IMAGE_PATH3"
                }

                R.string.change_image_abfee_confirmation_day1,
                R.string.change_image_abfee_confirmation1,
                -> {
                    cachePrefKey = "LAST_CHANGE_POST_IMAGE1"
                    imageFileName = "ABF_CANCELLATION_IMAGE_PATH1"
                }

                R.string.change_image_abfee_confirmation_day2,
                R.string.change_image_abfee_confirmation2,
                -> {
                    cachePrefKey = "LAST_CHANGE_POST_IMAGE2"
                    imageFileName = "ABF_CANCELLATION_IMAGE_PATH2"
                }

                R.string.fallback_change_image_abfee_confirmation_day3,
                R.string.fallback_change_image_abfee_confirmation3,
                -> {
                    cachePrefKey = "LAST_CHANGE_POST_IMAGE3"
                    imageFileName = "ABF_CANCELLATION_IMAGE_PATH3"
                }

                else -> {
                    cachePrefKey = ""
                    imageFileName = ""
                }
            }

            // The looked-up wording is the current image URL. The URL stored under cachePrefKey
            // decides whether the cached file still matches it.
            val imageUrl = WordingManager.getInstance().lookup(getString(dataKey))
            val lastImageUrl = context?.let { SecurePrefs.getString(it, cachePrefKey, null) }

            Timber.d("load image: %s", imageUrl)

            // The handler holds this view and the next one, so each completion moves the chain on
            // by exactly one image.
            val handler = ImageLoadHandler(activity, this, imageView, imageHolder)

            // Download again when the stored URL is empty or differs from the current one
            if (lastImageUrl != null && (TextUtils.isEmpty(lastImageUrl) || lastImageUrl != imageUrl)) {
                context?.let {
                    UiHelpers.downloadImage(it, imageFileName, getString(dataKey), null, handler)
                }
            } else {
                // Reached when no URL is stored yet (null) or the stored URL matches. Example: on
                // first run the preference is null, so the file is read. If the file does not
                // exist, FileInputStream throws and the catch block downloads it.
                try {
                    val imageFile = File(context?.cacheDir, imageFileName!!)
                    val imageStream = FileInputStream(imageFile)
                    val bitmapData = BitmapHelper.decodeSampledBitmap(context, imageStream)
                    handler.onSuccess(bitmapData)
                } catch (ex: Exception) {
                    context?.let {
                        // Resets the stored URL to null, then downloads into the same file with
                        // the same handler. The chain continues whether the cached read failed or
                        // not.
                        SecurePrefs.putString(it, cachePrefKey, null)
                        UiHelpers.downloadImage(it, imageFileName, getString(dataKey), null, handler)
                    }
                }
            }
        }
    }

    /**
     * "change" mode uses the change heading, and any other or missing mode uses the cancellation
     * heading. With no arguments at all, an empty string is passed to lookup.
     */
    override fun onResume() {
        super.onResume()
        onResumeHook()
        val title =
            if (arguments != null) {
                if (arguments?.getString("from", "cancel_billing_mode_pre") == "change") {
                    getString(R.string.heading_change_abfee_confirmation)
                } else {
                    getString(R.string.change_heading_abfee_confirmation)
                }
            } else {
                ""
            }
        setupToolbar(2, WordingManager.getInstance().lookup(title))
    }

    /**
     * The menu provider is tied to the view lifecycle at RESUMED. It is added only while the
     * fragment is resumed and removed when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MenuHost).addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED,
        )

        // No default is used here. "change" produces the screen name
        // AdvancedBasicFeeConfirmationFragment_change, and a missing key produces the bare class
        // name.
        val mode = arguments?.getString("from")
        var className = AdvancedBasicFeeConfirmationFragment::class.java.simpleName

        if (mode != null) {
            className += "_$mode"
        }

        val activityName = activity?.javaClass?.simpleName ?: "no_activity"
        ScreenTracking.trackScreenView(view.context, activityName, className)
    }

    /**
     * Weak references stop a pending download from keeping the activity, fragment or views alive.
     * If any of them has been collected, that step is skipped.
     */
    private class ImageLoadHandler(
        activity: Activity?,
        fragment: AdvancedBasicFeeConfirmationFragment,
        imageView: ImageView?,
        nextImageView: ImageView?,
    ) : UiHelpers.ImageDownloadCallback {
        private var activityRef: WeakReference<Activity?> = WeakReference(activity)
        private var fragmentRef: WeakReference<AdvancedBasicFeeConfirmationFragment> =
            WeakReference(fragment)
        private var imageViewRef: WeakReference<ImageView?> = WeakReference(imageView)
        private var nextImageViewRef: WeakReference<ImageView?> = WeakReference(nextImageView)

        /**
         * Scales the bitmap to the usable screen width and keeps its aspect ratio. Example: a
         * width of 1080 and a 540×300 bitmap give a ratio of 2.0 and a 1080×600 result. The chain
         * continues only after a bitmap is shown; a null bitmap, view or activity stops it here.
         */
        override fun onSuccess(bitmap: Bitmap?) {
            val imageView = imageViewRef.get()
            if (imageView != null && bitmap != null && activityRef.get() != null) {
                val screenWidth = ScreenMetrics.getUsableWidth(activityRef.get() as Context)
                val scaleRatio = screenWidth.toFloat() / bitmap.width.toFloat()
                val newWidth = screenWidth
                val newHeight = (bitmap.height.toFloat() * scaleRatio).toInt()
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
                imageView.setImageBitmap(scaledBitmap)

                val fragment = fragmentRef.get()
                if (fragment != null && fragment.isAdded) {
                    fragment.loadImage(nextImageViewRef.get())
                }
            }
        }

        /**
         * A failed load still moves on to the next view, so a missing image does not block the
         * ones after it.
         */
        override fun onFailure() {
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isAdded) {
                fragment.loadImage(nextImageViewRef.get())
            }
        }
    }

    /**
     * Mode 2 shows the contact dialog whatever "from" holds. Any other mode picks the change popup
     * for "change" and the cancellation popup otherwise. The dialog is shown only when context is
     * non-null.
     */
    class SupportClickListener(val context: Context?, val mode: Int, val from: String) : View.OnClickListener {
        override fun onClick(v: View) {
            val buttonText = WordingManager.getInstance().lookup(context?.getString(R.string.button_close_abfee_confirmation))
            var dialogHeading: String?
            var dialogContent: String?

            if (mode == 2) {
                dialogHeading = WordingManager.getInstance().lookup(context?.getString(R.string.ab_fee_contact_heading))
                dialogContent = WordingManager.getInstance().lookup(context?.getString(R.string.ab_fee_contact))
            } else {
                if (from == "change") {
                    dialogHeading = WordingManager.getInstance().lookup(context?.getString(R.string.change_popup_heading_abfee_confirmation))
                    dialogContent = WordingManager.getInstance().lookup(context?.getString(R.string.change_popup_ddate_abfee_confirmation))
                } else {
                    dialogHeading = WordingManager.getInstance().lookup(context?.getString(R.string.popup_heading_abfee_confirmation))
                    dialogContent = WordingManager.getInstance().lookup(context?.getString(R.string.popup_paragraph_abfee_confirmation))
                }
            }

            val dialogBundle = DialogBundle(
                headline = dialogHeading,
                copy = dialogContent,
                buttonMain = buttonText,
            ).toBundle()
            context?.let { DialogManager.showDialog(it, dialogBundle, null) }
        }
    }

    /**
     * Step 1 key. It depends on day state and on change versus any other mode; pre, post and null
     * all get the _PM keys.
     */
    private fun getPrimaryStringId(isDay: Boolean, mode: String?): Int {
        return if (isDay) {
            if (mode == "change") {
                R.string.change_image_abfee_confirmation_day1
            } else {
                R.string.change_image_abfee_confirmation_day1_PM
            }
        } else {
            if (mode == "change") {
                R.string.change_image_abfee_confirmation1
            } else {
                R.string.change_image_abfee_confirmation1_PM
            }
        }
    }

    /**
     * Step 2 key. It separates all three modes, and anything that is neither change nor post,
     * including null, gets the _PRE keys.
     */
    private fun getSecondaryStringId(isDay: Boolean, mode: String?): Int {
        return if (isDay) {
            if (mode == "change") {
                R.string.change_image_abfee_confirmation_day2
            } else if (mode == "cancel_billing_mode_post") {
                R.string.change_image_abfee_confirmation_day2_PM
            } else {
                R.string.change_image_abfee_confirmation_day2_PRE
            }
        } else {
            if (mode == "change") {
                R.string.change_image_abfee_confirmation2
            } else if (mode == "cancel_billing_mode_post") {
                R.string.change_image_abfee_confirmation2_PM
            } else {
                R.string.change_image_abfee_confirmation2_PRE
            }
        }
    }

    /**
     * Step 3 key. Change gets the plain fallback keys, and every other mode gets the _PRE
     * variants.
     */
    private fun getFallbackStringId(isDay: Boolean, mode: String?): Int {
        return if (isDay) {
            if (mode == "change") {
                R.string.fallback_change_image_abfee_confirmation_day3
            } else {
                R.string.fallback_change_image_abfee_confirmation_day3_PRE
            }
        } else {
            if (mode == "change") {
                R.string.fallback_change_image_abfee_confirmation3
            } else {
                R.string.fallback_change_image_abfee_confirmation3_PRE
            }
        }
    }

    /**
     * Does nothing without an activity or arguments. Change mode goes back through the back-press
     * dispatcher. The cancellation modes finish the activity and, 50 ms later on the main looper,
     * call NavigationManager.popToRoot with this fragment's context.
     */
    private fun goBack() {
        if (activity == null || arguments == null) {
            return
        }
        val mode = arguments?.getString("from", "cancel_billing_mode_pre")
        if (mode == "change") {
            activity?.onBackPressedDispatcher?.onBackPressed()
        } else {
            activity?.finish()
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    navigateHome(this)
                },
                50,
            )
        }
    }

    private fun navigateHome(fragment: AdvancedBasicFeeConfirmationFragment) {
        NavigationManager.popToRoot(fragment.context, 1, false)
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): AdvancedBasicFeeConfirmationFragment {
            return AdvancedBasicFeeConfirmationFragment().apply {
                arguments = args
            }
        }
    }
}
