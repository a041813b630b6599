/*
 * Collects UI helpers that map callout color schemes to drawables and colors, format prices,
 * durations, dates, counters and countdowns, resolve links, and launch dial, view, store and
 * chooser intents. Dialogs go through DialogManager, and most visible text comes from
 * WordingManager.lookup, which uses a string resource's text as the key and often also as the
 * fallback. The only shared mutable state is currentSnackbar: showSnackbar writes it, the
 * snackbar's dismiss callback clears it, and dismissIndefiniteSnackbar reads it. savePdfDocument
 * must write dokument.pdf into cache/downloads before openPdf can share that file through a
 * FileProvider.
 */
package de.elralia.android.model.utils

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.util.Linkify
import android.util.AndroidRuntimeException
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.webkit.CookieManager
import android.widget.ProgressBar

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toUpperCase
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject

import de.elralia.android.R
import de.elralia.android.fcm.ElraliaRegistrationWorkManager
import de.elralia.android.model.apimodel.Callout
import de.elralia.android.model.apimodel.CalloutType
import de.elralia.android.model.apimodel.DocumentData
import de.elralia.android.model.apimodel.DurationData
import de.elralia.android.model.apimodel.FeeType
import de.elralia.android.model.apimodel.IncentiveType
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.view.text.HtmlTagHandler

import app.config.GlobalValues
import app.image.HashUtils
import app.util.copyToClipboard
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Date
import java.util.LinkedList

import kotlin.math.exp

import org.joda.time.DateTime

import timber.log.Timber

object UiHelpers {
    /**
     * Set by showSnackbar to the bar it just created and reset to null when a bar it created is
     * dismissed; dismissIndefiniteSnackbar reads it to find the bar to close.
     */
    var currentSnackbar: Snackbar? = null

    @DrawableRes
    fun getCalloutIconRes(callout: Callout?): Int = callout?.let {
        when (it.colorScheme) {
            "primary", "secondary", "tertiary" -> R.drawable.icon_star_white
            else -> R.drawable.icon_star_white
        }
    } ?: R.drawable.icon_star_white

    @DrawableRes
    fun getCalloutBackgroundRes(callout: Callout?): Int = callout?.let {
        when (it.colorScheme) {
            "primary", "secondary", "tertiary" -> R.drawable.callout_white_rounded_corners
            else -> R.drawable.callout_white_rounded_corners
        }
    } ?: R.drawable.callout_white_rounded_corners

    /**
     * Returns a color int, not a resource id. Primary, tertiary, unknown schemes and a null
     * callout give WHITE; secondary gives BLACK unless removeContrast is true.
     */
    fun getCalloutTextColor(
        callout: Callout?,
        removeContrast: Boolean,
    ): Int = callout?.let {
        when (it.colorScheme) {
            "primary", "tertiary" -> Color.WHITE
            "secondary" -> if (removeContrast) Color.WHITE else Color.BLACK
            else -> Color.WHITE
        }
    } ?: Color.WHITE

    /**
     * Unlike getCalloutTextColor, this returns a color resource id that the caller must resolve,
     * for example with ContextCompat.getColor. Secondary gives white10 unless removeContrast is
     * true; every other case gives R.color.white.
     */
    @ColorRes
    fun getCalloutBorderColor(
        callout: Callout?,
        removeContrast: Boolean,
    ): Int = callout?.let {
        when (it.colorScheme) {
            "primary", "tertiary" -> R.color.white
            "secondary" -> if (removeContrast) R.color.white else R.color.white10
            else -> R.color.white
        }
    } ?: R.color.white

    /**
     * Adds up discount.unit over the promo's CREDIT incentives that target targetItemId. With
     * isMonthly it counts only MONTHLY fees, otherwise only ONE_TIME fees. Example: matching
     * credits of 500 monthly and 300 one-time give 500 when isMonthly is true and 300 when it is
     * false.
     */
    fun sumIncentiveDiscount(
        isMonthly: Boolean,
        promo: TariffItemData,
        targetItemId: String?,
        promoCode: String?,
    ): Int {
        // Without a promo context the result is 0, even if incentives exist.
        if (promo.promoContext == null) return 0
        var value = 0
        promo.incentives?.run {
            forEach {
                // A null promoCode accepts any promo; otherwise the promo context must equal it
                // ignoring case. The check does not depend on the incentive, so a mismatch rejects
                // every item and the sum is 0.
                if ((promoCode == null || promo.promoContext.equals(promoCode, true)) &&
                    it.type == IncentiveType.CREDIT.value &&
                    it.targetEntity == targetItemId
                ) {
                    value += if (isMonthly && it.feeType == FeeType.MONTHLY.value) {
                        it.discount.unit
                    } else if (!isMonthly && it.feeType == FeeType.ONE_TIME.value) {
                        it.discount.unit
                    } else {
                        0
                    }
                }
            }
        }
        // Also 0 when incentives is null or no item matches.
        return value
    }

    /**
     * Legacy mode separates block elements with blank lines, unlike the compact mode used by
     * getHtmlWording.
     */
    fun parseHtml(value: String?): Spanned = Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY)

    /**
     * Builds a styled HTML page from a wording. The wording, falling back to its id, is parsed
     * with HtmlTagHandler; bare URLs and email addresses become links; the spans are written back
     * to HTML; and the result is wrapped with padding by wrapHtmlWithStyle.
     */
    fun getHtmlWording(
        context: Context,
        wordingId: String,
    ): String {
        val spanned =
            Html.fromHtml(
                WordingManager.getInstance().lookup(wordingId, wordingId),
                Html.FROM_HTML_MODE_COMPACT,
                null,
                HtmlTagHandler(context, 0f),
            )
        // Linkify needs a mutable Spannable, so the parsed Spanned is copied into a
        // SpannableString first.
        val spannable = SpannableString(spanned)
        Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        // Converting the spans back to markup carries the links added by Linkify into the page as
        // anchor tags.
        val htmlText = Html.toHtml(spannable, Html.FROM_HTML_MODE_COMPACT)
        return wrapHtmlWithStyle(context, htmlText, true)
    }

    /**
     * Wraps htmlStr in a complete HTML document with an inline style sheet: fonts bundled as
     * assets, 14px body text, and body, heading and link colors taken from color resources. The
     * parenthesised placeholders are filled by plain string replacement after the style text is
     * built. Both context and htmlStr must be non-null; the !! operators throw otherwise.
     */
    fun wrapHtmlWithStyle(
        context: Context?,
        htmlStr: String?,
        padded: Boolean,
    ): String {
        var style = "<style>"
        style +=
            "@font-face {" +
            "font-family: Interstate-Light;" +
            "src: url('file:///android_asset/fonts/Interstate-Light.otf');" +
            "} "
        style +=
            "@font-face {" +
            "font-family: Interstate-Regular;" +
            "src: url('file:///android_asset/fonts/Interstate-Regular.otf');" +
            "} "
        style += "body {"
        style += "font-family: 'Interstate-Light'; "
        style += "font-size:14px; "
        // (hexColor), (hColor) and (hexColorLinks) are placeholders that are replaced further down
        // with the resolved resource colors.
        style += "color:(hexColor); "
        // padded adds fixed inner spacing; without it the body margin is set to zero so the
        // content sits flush with the container.
        if (padded) {
            style += "padding-top: 20px; "
            style += "padding-bottom: 16px; "
            style += "padding-left: 16px; "
            style += "padding-right: 16px;"
        } else {
            style += "margin: 0px"
        }
        style += "} "
        style += "img { max-width:100%; height: auto; } "
        style += "b,strong { font-family:'Interstate-Regular'; font-weight: bold; } "
        style += "h2 { font-family: 'Interstate-Light'; color:(hColor);} "
        style +=
            "a { color: (hexColorLinks); font-family:'Interstate-Regular'; font-weight: normal; " +
            "text-decoration: none;} "
        style += "</style>"
        // Masking with 0x00ffffff drops the alpha byte before the value is written as lowercase
        // hex; for example 0xFF8A8A8A becomes 8a8a8a.
        val hex =
            Integer.toHexString(
                ContextCompat.getColor(
                    context!!,
                    R.color.grey,
                ) and 0x00ffffff,
            )
        val hexLinks =
            Integer.toHexString(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimary,
                ) and 0x00ffffff,
            )
        val hColor =
            Integer.toHexString(
                ContextCompat.getColor(
                    context,
                    R.color.colorParadise,
                ) and 0x00ffffff,
            )
        // The style goes in first, then the color placeholders inside it, and htmlStr last.
        // Because the content is inserted last, placeholder-like text inside htmlStr is never
        // replaced.
        var build = "<html><head>(style)</head><body>(htmlStr)</body></html>"
        build = build.replace("(style)", style)
        build = build.replace("(hexColor)", hex)
        build = build.replace("(hexColorLinks)", hexLinks)
        build = build.replace("(hColor)", hColor)
        build = build.replace("(htmlStr)", htmlStr!!)
        return build
    }

    /**
     * Maps a numeric type code to a string resource given by its raw id. Several codes share one
     * label, and any unmapped code returns an empty string.
     */
    fun getLabelForType(
        context: Context,
        type: Int,
    ): String =
        when (type) {
            0 -> context.getString(2132018001)
            2 -> context.getString(2132018082)
            3 -> context.getString(2132020667)
            4 -> context.getString(2132017991)
            5 -> context.getString(2132018041)
            6 -> context.getString(2132017993)
            8 -> context.getString(2132017957)
            11 -> context.getString(2132018008)
            13 -> context.getString(2132018020)
            14 -> context.getString(2132018021)
            15 -> context.getString(2132020666)
            16 -> context.getString(2132017964)
            17 -> context.getString(2132020522)
            20 -> context.getString(2132018135)
            21 -> context.getString(2132018089)
            22 -> context.getString(2132018093)
            23 -> context.getString(2132020491)
            24 -> context.getString(2132017221)
            26 -> context.getString(2132017901)
            40, 41, 43, 67 -> context.getString(2132018045)
            44 -> context.getString(2132017946)
            62 -> context.getString(2132017606)
            69 -> context.getString(2132017525)
            71, 74, 75 -> context.getString(2132020843)
            72 -> context.getString(2132017901)
            73 -> context.getString(2132018019)
            80 -> context.getString(2132017298)
            82 -> context.getString(2132020667)
            83 -> context.getString(2132020666)
            else -> ""
        }

    /**
     * Loads a bitmap with Glide from url or, when url is null or empty, from the URL stored in the
     * wording under key. It then writes the bitmap as PNG into the app cache under fileName and
     * reports the outcome through callback. DiskCacheStrategy.DATA keeps the original downloaded
     * data in Glide's disk cache.
     */
    fun downloadImage(
        context: Context,
        fileName: String?,
        key: String?,
        url: String?,
        callback: ImageDownloadCallback?,
    ) {
        // A null key is looked up as the empty key.
        val urlToDownload: String? =
            if (TextUtils.isEmpty(url)) WordingManager.getInstance().lookup(key ?: "") else url
        Glide
            .with(context)
            .asBitmap()
            .load(urlToDownload)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
            .into(
                object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?,
                    ) {
                        try {
                            // A null fileName points the stream at the cache directory itself,
                            // which FileOutputStream cannot open; the exception leads to
                            // onFailure.
                            val appCacheDir = File(context.cacheDir, fileName ?: "")
                            val os = FileOutputStream(appCacheDir)
                            resource.compress(Bitmap.CompressFormat.PNG, 85, os)
                            os.flush()
                            os.close()
                            // The callback receives the bitmap only after the file is written and
                            // closed. Any exception while writing reports onFailure instead.
                            callback?.onSuccess(resource)
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while saving downloaded image")
                            callback?.onFailure()
                        }
                    }

                    // Glide calls this when the request fails, for example on a bad URL or a
                    // network error; only the callback's failure path runs.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        callback?.onFailure()
                    }

                    // This target keeps no reference to the bitmap, so there is nothing to drop
                    // when Glide clears it.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        // Do nothing on clear
                    }
                },
            )
    }

    /**
     * Opens the dialer prefilled with a tel: URI. ACTION_DIAL does not place the call, so no call
     * permission is needed. Nothing happens for a null context or when no app handles the intent.
     */
    fun dialNumber(
        context: Context?,
        number: String,
    ) {
        context?.run {
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse("tel:$number")
            // Checking resolveActivity first avoids ActivityNotFoundException on devices without a
            // dialer.
            if (dialIntent.resolveActivity(packageManager) != null) {
                startActivity(dialIntent)
            }
        }
    }

    /**
     * Works like dialNumber, but the caller passes a complete URI string including its scheme.
     */
    fun dialUri(
        context: Context?,
        uri: String?,
    ) {
        context?.run {
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse(uri)
            if (dialIntent.resolveActivity(packageManager) != null) {
                startActivity(dialIntent)
            }
        }
    }

    /**
     * Shows the imprint text in a dialog with one close button. Each resource string is both the
     * wording key and the text shown when no wording exists.
     */
    fun showLegalDialog(activity: Activity) {
        val headline = activity.getString(R.string.common_impressum)
        val copy = activity.getString(R.string.common_impressum_text)
        val closeButton = activity.getString(R.string.common_close)
        val headlineString = WordingManager.getInstance().lookup(headline, headline)
        val copyString = WordingManager.getInstance().lookup(copy, copy)
        val closeButtonString = WordingManager.getInstance().lookup(closeButton, closeButton)
        val dialogBundle = DialogBundle(null, headlineString, copyString, buttonMain = closeButtonString)
        DialogManager.showDialog(activity, dialogBundle.toBundle(), null)
    }

    /**
     * Opens the file written by savePdfDocument, so that call must have succeeded first. The cache
     * file is shared as a content URI in a chooser; if no app can view PDFs, a dialog offers a
     * store search instead.
     */
    fun openPdf(activity: Activity) {
        val directory = getDownloadDir(activity)
        val file = File(directory, "dokument.pdf")
        // The authority must match a FileProvider declared for the app, and its paths must cover
        // cache/downloads; otherwise getUriForFile throws IllegalArgumentException.
        val photoURI =
            FileProvider.getUriForFile(
                activity,
                "de.elralia.android.provider.files",
                file,
            )
        val ShareIntent = Intent(Intent.ACTION_VIEW)
        ShareIntent.setDataAndType(photoURI, "application/pdf")
        // Without this flag the chosen viewer could not read the content URI.
        ShareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        if (ShareIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(
                Intent.createChooser(
                    ShareIntent,
                    WordingManager.getInstance().lookup(activity.getString(R.string.pdfopen)),
                ),
            )
        } else {
            showPdfReaderDialog(activity)
        }
    }

    /**
     * Shows a two-button dialog: the main button only closes it, and the second button is handled
     * by PdfReaderListener.
     */
    private fun showPdfReaderDialog(activity: Activity) {
        val listener = PdfReaderListener()
        val headline = activity.getString(R.string.pdfopen_wrong_file_format_dialog_title)
        val copy = activity.getString(R.string.pdfopen_wrong_file_format_dialog_text)
        val closeButton =
            activity.getString(
                R.string.pdfopen_wrong_file_format_dialog_button_close,
            )
        val openPlayStoreButton =
            activity.getString(
                R.string.pdfopen_wrong_file_format_dialog_button_to_playstore,
            )
        val headlineString = WordingManager.getInstance().lookup(headline, headline)
        val copyString = WordingManager.getInstance().lookup(copy, copy)
        val closeButtonString = WordingManager.getInstance().lookup(closeButton, closeButton)
        val openPlayStoreButtonString = WordingManager.getInstance().lookup(openPlayStoreButton, openPlayStoreButton)
        val dialogBundle =
            DialogBundle(
                null,
                headlineString,
                copyString,
                buttonMain = closeButtonString,
                buttonSecondary = openPlayStoreButtonString,
            )
        DialogManager.showDialog(activity, dialogBundle.toBundle(), listener)
    }

    /**
     * Reacts only to the second dialog button: it opens a store search for PDF readers, or shows a
     * snackbar if no store app resolves the intent. Text input is not used by this dialog.
     */
    private class PdfReaderListener : DialogManager.OnDialogButtonClickListener {
        override fun onInputSubmit(
            activity: Activity,
            dialog: Dialog,
            input: String,
        ) {
            // Not supported
        }

        override fun onButtonClick(
            activity: Activity,
            hint: String?,
            button: View,
        ) {
            val id = button.id
            if (id == R.id.dialog_btn_second) {
                val intent = Intent(Intent.ACTION_VIEW)
                // The market: scheme is handled by an installed app store, and resolveActivity
                // below checks that one exists.
                intent.data = Uri.parse("market://search?q=pdf reader")

                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                } else {
                    val appStoreUnavailable = activity.getString(R.string.common_appstore_unavailable)
                    val message = WordingManager.getInstance().lookup(appStoreUnavailable, appStoreUnavailable)
                    // The activity's content_frame is the snackbar parent and bottomnavigation is
                    // the anchor. If the layout lacks content_frame, findViewById returns null and
                    // showSnackbar does nothing.
                    showSnackbar(
                        activity.findViewById(
                            R.id
                                .content_frame,
                        ),
                        activity.findViewById(R.id.bottomnavigation),
                        message,
                        null,
                    )
                }
            }
        }
    }

    /**
     * Opens the store page for this package. Every ".dev" in the package name is removed first, so
     * a.b.dev becomes a.b. If no store app resolves the intent, a snackbar reports it instead.
     */
    fun openAppStore(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK starts the store in its own task instead of this app's task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse("market://details?id=" + activity.packageName.replace(".dev", ""))
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            val appStoreUnavailable = activity.getString(R.string.common_appstore_unavailable)
            showSnackbar(
                activity.findViewById(R.id.content_frame),
                activity.findViewById(R.id.bottomnavigation),
                WordingManager.getInstance().lookup(appStoreUnavailable, appStoreUnavailable),
                null,
            )
        }
    }

    /**
     * Views uri with any capable app. If none resolves, it shows a dialog whose text has {URL}
     * replaced by the uri, and the second button copies the uri to the clipboard. A null uri does
     * nothing.
     */
    fun openUri(
        context: Context,
        uri: Uri?,
    ) {
        uri?.let {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                val wording = WordingManager.getInstance()
                val headline = wording.lookup(context.getString(R.string.browser_not_found_error_headline))
                val copyTemplate = context.getString(R.string.browser_not_found_error_text)
                val closeButton = context.getString(R.string.browser_not_found_error_button)
                val copyButton = context.getString(R.string.browser_not_found_error_copy)
                val copyString = wording.lookup(copyTemplate).replace("{URL}", uri.toString())
                val closeButtonString: String = wording.lookup(closeButton)
                val copyButtonString: String = wording.lookup(copyButton)
                val dialogBundle =
                    DialogBundle(
                        null,
                        headline,
                        copyString,
                        buttonMain = closeButtonString,
                        buttonSecondary = copyButtonString,
                    )
                DialogManager.showDialog(
                    context,
                    dialogBundle.toBundle(),
                    object : DialogManager.OnDialogButtonClickListener {
                        override fun onInputSubmit(
                            activity: Activity,
                            dialog: Dialog,
                            input: String,
                        ) = Unit

                        override fun onButtonClick(
                            activity: Activity,
                            hint: String?,
                            button: View,
                        ) = when (button.id) {
                            // Only the second button acts; every other id returns Unit.
                            R.id.dialog_btn_second -> activity.copyToClipboard(uri.toString())
                            else -> Unit
                        }
                    },
                )
            }
        }
    }

    /**
     * Rebuilds the app's task from its launcher activity: makeRestartActivityTask clears the
     * existing task and starts the launch component as its root. The process keeps running, and
     * nothing happens if the package has no launch intent.
     */
    fun restartApp(activity: Activity) {
        val packageManager = activity.packageManager
        val intent = packageManager.getLaunchIntentForPackage(activity.packageName)
        intent?.run {
            activity.startActivity(Intent.makeRestartActivityTask(component))
        }
    }

    /**
     * Writes the document bytes to cache/downloads/dokument.pdf, the fixed path openPdf reads, and
     * returns whether they were written. Any earlier file is deleted first, so a null data
     * argument or a failed write leaves no old PDF behind.
     */
    fun savePdfDocument(
        context: Context,
        data: DocumentData?,
    ): Boolean {
        val directory = getDownloadDir(context)
        if (!directory.exists()) {
            directory.mkdirs()
        }

        val file = File(directory, "dokument.pdf")
        if (file.exists()) {
            file.delete()
        }
        var saved = false

        if (data != null) {
            try {
                if (file.createNewFile()) {
                    val fos = FileOutputStream(file, false)
                    fos.write(data.data)
                    fos.flush()
                    fos.close()
                    saved = true
                }
            } catch (e: IOException) {
                Timber.d(e)
            }
        }
        return saved
    }

    /**
     * Shared by savePdfDocument and openPdf so both use the same folder.
     */
    private fun getDownloadDir(context: Context): File = File(context.cacheDir, "downloads")

    /**
     * A null context or a null url returns without effect; the return inside the elvis expression
     * leaves openUrl itself. Unlike openUri, nothing is shown when no app can handle the link.
     */
    fun openUrl(
        context: Context?,
        url: String?,
    ) {
        context?.apply {
            val i = Intent(Intent.ACTION_VIEW)
            i.setData(Uri.parse(url ?: return))
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i)
            }
        }
    }

    /**
     * Makes the view clickable only when the callout has info with both a non-empty headline and
     * copy. Otherwise any earlier listener is removed, so a view bound again to a different
     * callout does not keep the old click behaviour.
     */
    fun bindCalloutClick(
        view: View,
        callout: Callout?,
    ) {
        if (callout == null || callout.calloutInfo == null) {
            view.setOnClickListener(null)
            return
        }
        val info = callout.calloutInfo
        if (TextUtils.isEmpty(info?.headline) || TextUtils.isEmpty(info?.copy)) {
            view.setOnClickListener(null)
            return
        }
        view.setOnClickListener(CalloutClickListener(callout))
    }

    /**
     * Holds the callout bound at bind time and opens its details with the clicked view's context.
     */
    private class CalloutClickListener(
        private val callout: Callout,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            showCalloutDetails(v.context, callout)
        }
    }

    /*
     * IMAGE HELPERS
     */
    interface ImageDownloadCallback {
        /**
         * Receives the downloaded bitmap after it has been saved to the cache file.
         */
        fun onSuccess(bitmap: Bitmap?)

        /**
         * Called when Glide fails to load the image or when the file cannot be written.
         */
        fun onFailure()
    }

    /**
     * Schedules one run of the registration worker. The request is built even for a null context
     * but is enqueued only when a context exists. No unique work name is used, so each call adds
     * an independent request.
     */
    fun enqueueRegistrationWork(
        context: Context?,
        changeRegID: Boolean,
    ) {
        val request = OneTimeWorkRequest.Builder(ElraliaRegistrationWorkManager::class.java).build()
        context?.run {
            WorkManager.getInstance(this).enqueue(request)
        }
    }

    /**
     * Turns Firebase Analytics collection on or off and stores the choice under TRACKING_ENABLED
     * in SecurePrefs. Disabling also clears WebView cookies; enabling plants a Timber debug tree.
     * Every exception, including the one from a null context, is swallowed, so steps already done
     * before a failure stay applied.
     */
    fun setTrackingEnabled(
        context: Context?,
        trackingEnabled: Boolean,
    ) {
        try {
            FirebaseAnalytics.getInstance(context!!).setAnalyticsCollectionEnabled(trackingEnabled)

            SecurePrefs.putBoolean(context, "TRACKING_ENABLED", trackingEnabled)

            if (!trackingEnabled) {
                // CookieManager's callback-based calls need a thread with a Looper; posting to the
                // main looper provides one whatever thread the caller is on.
                Handler(Looper.getMainLooper()).post {
                    clearCookies()
                }
            } else {
                Timber.plant(Timber.DebugTree())
            }
        } catch (e: Exception) {
            // Do nothing
        }
    }

    /**
     * Asynchronously removes all cookies and then the session cookies; both result callbacks
     * ignore the result. CookieManager.getInstance can throw AndroidRuntimeException when no
     * WebView is available on the device, and that case is ignored.
     */
    private fun clearCookies() {
        try {
            val cookieManager = CookieManager.getInstance()
            cookieManager?.run {
                removeAllCookies(::onAllCookiesRemoved)
                removeSessionCookies(::onSessionCookiesRemoved)
            }
        } catch (ignore: AndroidRuntimeException) {
        }
    }

    private fun onAllCookiesRemoved(value: Boolean?) {
        // Do nothing
    }

    private fun onSessionCookiesRemoved(value: Boolean?) {
        // Do nothing
    }

    /**
     * Shows a one-button dialog built from the JSON string fields headline and copy. A missing
     * field makes the get call return null, and asString on null throws. A null dialog object
     * shows nothing.
     */
    fun showHeadlineDialog(
        context: Context,
        dialog: JsonObject?,
    ) {
        dialog?.run {
            var headline = dialog["headline"].asString
            val copy = dialog["copy"].asString

            headline?.run {
                if (isNotEmpty() && endsWith(":")) {
                    // Only one trailing colon is removed: "Note:" becomes "Note", and "A::"
                    // becomes "A:".
                    headline = substring(0, length - 1)
                }
            }

            val closeButton = WordingManager.getInstance().lookup(context.getString(R.string.ok))
            val dialogBundle = DialogBundle(null, headline, copy, buttonMain = closeButton)
            DialogManager.showDialog(context, dialogBundle.toBundle(), null)
        }
    }

    /**
     * Shows a snackbar on view; nothing happens when view or text is null. The duration is
     * indefinite when an action label is given; otherwise it is 2750 ms for texts longer than 25
     * characters and 1500 ms for shorter ones. Example: a 30-character text without an action
     * stays for 2750 ms.
     */
    fun showSnackbar(
        view: View?,
        anchorView: View?,
        text: String?,
        action: String?,
        scrollUp: Boolean = false,
    ) {
        if (view != null && text != null) {
            val duration =
                when {
                    !TextUtils.isEmpty(action) -> Snackbar.LENGTH_INDEFINITE
                    // Snackbar accepts a custom duration in milliseconds besides its LENGTH
                    // constants.
                    text.length > 25 -> 2750
                    else -> 1500
                }
            currentSnackbar = Snackbar.make(view, text, duration)
            currentSnackbar?.animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
            currentSnackbar?.setText(text)
            currentSnackbar?.addCallback(
                object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    // Clearing the shared reference after dismissal keeps
                    // dismissIndefiniteSnackbar from acting on a bar that is already gone.
                    override fun onDismissed(
                        transientBottomBar: Snackbar?,
                        event: Int,
                    ) {
                        super.onDismissed(transientBottomBar, event)
                        currentSnackbar = null
                    }
                },
            )
            // Anchoring places the bar above the anchor view, for example a bottom navigation,
            // instead of covering it.
            anchorView?.apply { currentSnackbar?.anchorView = this }
            if (scrollUp) {
                // Shifts the shown bar 300 pixels up from its laid-out position.
                currentSnackbar?.view?.translationY = -300f
            }
            if (!TextUtils.isEmpty(action)) {
                // The action only dismisses the bar; an indefinite bar stays until this action or
                // another dismiss call.
                currentSnackbar?.setAction(action) { onSnackbarActionClick(it) }
            }
            currentSnackbar?.show()
        }
    }

    /**
     * A snackbar whose text is the title line followed by the message.
     */
    fun showTitledSnackbar(
        view: View?,
        anchorView: View?,
        text: String?,
        title: String?,
    ) {
        // A null title or null text is dropped, so a single part shows without a newline. If both
        // are null, the joined string is empty and an empty snackbar is shown.
        showSnackbar(view, anchorView, listOfNotNull(title, text).joinToString("\n"), null)
    }

    /**
     * The action dismisses the current bar through dismissIndefiniteSnackbar.
     */
    private fun onSnackbarActionClick(view: View) {
        dismissIndefiniteSnackbar()
    }

    /**
     * Tints the indeterminate drawable with the primary color; SRC_IN keeps the drawable's shape
     * and alpha and replaces its color. A null bar is ignored.
     */
    fun setProgressBarColor(bar: ProgressBar?) {
        if (bar != null) {
            val color = ContextCompat.getColor(bar.context, R.color.colorPrimary)
            bar.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Resolves a link to a Uri: adds the core base URL to links without a known scheme and
     * appends the app tracking parameters for hosts on the tracking list.
     */
    fun getLinkUri(
        context: Context?,
        link: String?,
        isDirect: Boolean,
    ): Uri? {
        var identifier: String? = null
        var uri: Uri? = null
        if (link != null) {
            // Links with this prefix are returned as they are, with no base URL and no tracking
            // parameters.
            if (link.startsWith("fakelink")) {
                return Uri.parse(link)
            }
            var baseUrl: String? =
                if (context != null) {
                    // The base URL comes from SecurePrefs; without a context there is no base, and
                    // relative links get the http fallback below.
                    SecurePrefs.getString(context, "APP_CORE_URL", null)
                } else {
                    null
                }
            if (baseUrl != null && baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length - 1)
            }
            val resolvedLink =
                if (link.contains("{baseUrl}") && baseUrl != null) {
                    link.replace("{baseUrl}", baseUrl)
                } else {
                    link
                }
            uri =
                Uri.parse(
                    if (!resolvedLink.startsWith("elralia://") &&
                        !resolvedLink.startsWith("tel:") &&
                        !resolvedLink.startsWith("mailto:") &&
                        !resolvedLink.startsWith("http://") &&
                        !resolvedLink.startsWith("https://")
                    ) {
                        if (!TextUtils.isEmpty(baseUrl)) baseUrl + resolvedLink else "http://$resolvedLink"
                    } else {
                        resolvedLink
                    },
                )
            var isTracked = false
            // A host counts as tracked when it ends with a list entry, so subdomains match: host
            // b.c.d matches entry c.d. The loop stops at the first match.
            for (trackedHost in GlobalValues.URL_TRACK_LIST) {
                if (uri != null && uri.host != null) {
                    val host = uri.host!!
                    if (host.endsWith(trackedHost)) {
                        isTracked = true
                        break
                    }
                }
            }
            if (uri != null) {
                val scheme = uri.scheme
                // Only http and https links to tracked hosts get parameters; tel, mailto and
                // app-scheme links pass through unchanged.
                if (scheme != null && scheme.startsWith("http") && isTracked) {
                    val builder = uri.buildUpon()
                    if (isDirect) {
                        // isDirect chooses the appdirect marker or the appview marker; both get
                        // the value android.
                        appendQueryParameterIfMissing(builder, uri, "appdirect", "android")
                    } else {
                        appendQueryParameterIfMissing(builder, uri, "appview", "android")
                    }
                    if (context != null) {
                        // The identifier comes from SessionHelper and is appended only when one is
                        // available.
                        identifier = SessionHelper.getUmdid(context)
                    }
                    if (identifier != null) {
                        appendQueryParameterIfMissing(builder, uri, "identifier", identifier)
                    }
                    uri = builder.build()
                }
            }
            return uri
        }
        return uri
    }

    /**
     * Treats the key as present if its text appears anywhere in the URI string, not only as a
     * query name. A URI that already has appview=x keeps that value and gets no second appview.
     */
    private fun appendQueryParameterIfMissing(
        builder: Uri.Builder,
        uri: Uri,
        key: String,
        value: String,
    ) {
        if (!uri.toString().contains(key)) {
            builder.appendQueryParameter(key, value)
        }
    }

    /**
     * From API 28, clearPrimaryClip empties the clipboard; earlier versions lack that call, so an
     * empty plain-text clip is set instead. Exceptions are only logged.
     */
    fun clearClipboard(context: Context?) {
        try {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboard?.clearPrimaryClip()
            } else {
                clipboard?.setPrimaryClip(ClipData.newPlainText(null, ""))
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Fills {VALUE} for COUNTER callouts with a count that falls from counterStart at startDate
     * toward the end date, and returns null once the rounded value is 0 or less. Other callout
     * types, and a null callout, return the text unchanged.
     */
    fun formatCounterValue(
        text: String?,
        callout: Callout?,
    ): String? {
        var ret = text
        callout?.run {
            if (type == null || type != CalloutType.COUNTER) {
                return@run
            }

            // Counter callouts need both startDate and endDate, because the !! operators below
            // throw on null.
            val beginInMillis = startDate?.time
            val endInMillis = endDate?.time
            val now = Date(System.currentTimeMillis()).time
            val totalInMillis: Long? = run {
                if (beginInMillis != null && endInMillis != null) {
                    endInMillis - beginInMillis
                } else {
                    null
                }
            }

            // Counter decays exponentially from counterStart over the callout's lifetime
            val timeSinceBeginning = now - beginInMillis!!
            // With t as elapsed time and T as total lifetime, the exponential term counterStart
            // times e^(−5t/T) falls from counterStart to about 0.7% of it at T. The linear term
            // subtracts (counterStart / T) times e^−5 for each elapsed millisecond. Example:
            // counterStart 1000 at t = T/2 gives an exponential part of about 82.
            val leftOver =
                -(counterStart / totalInMillis!!) * exp(-5.0) * timeSinceBeginning +
                    counterStart *
                    exp(-5 * timeSinceBeginning / totalInMillis.toDouble())
            // Rounded to the nearest whole number.
            val currentValue = Math.round(leftOver)
            ret =
                if (ret != null && currentValue > 0) {
                    ret.replace("{VALUE}", "$currentValue")
                } else {
                    null
                }
        }
        return ret
    }

    /**
     * Returns null unless start < now < end. With two or more whole days left it shows the day
     * count and the days wording; below that it shows hours:minutes:seconds, with hours counted
     * past 24. Example: 1 day 2 h 3 min 4 s left gives "26:03:04".
     */
    private fun formatCountdown(
        context: Context,
        startDate: Date,
        endDate: Date,
        now: Date,
    ): String? {
        val millisUntilFinished = endDate.time - now.time
        val visible = startDate.before(now) && endDate.after(now)
        return if (visible) {
            // These are Int constants, and dividing the Long remaining time by them gives Long
            // results. dayInMillis is 86,400,000, which fits in an Int.
            val secondInMillis = 1000
            val minuteInMillis = 60 * secondInMillis
            val hourInMillis = 60 * minuteInMillis
            val dayInMillis = 24 * hourInMillis

            val remainingDays = millisUntilFinished / dayInMillis
            val hoursLeftOver = millisUntilFinished % dayInMillis
            val hours = hoursLeftOver / hourInMillis + remainingDays * 24
            val minutesLeftOver = hoursLeftOver % hourInMillis
            val minutes = minutesLeftOver / minuteInMillis
            val secondsLeftOver = minutesLeftOver % minuteInMillis
            val seconds = secondsLeftOver / secondInMillis

            if (remainingDays >= 2) {
                "$remainingDays ${WordingManager.getInstance().lookup(context.getString(R.string.common_days))}"
            } else {
                "${hours.padTwoDigits()}:${minutes.padTwoDigits()}:${seconds.padTwoDigits()}"
            }
        } else {
            null
        }
    }

    /**
     * Adds a leading zero only to values below ten: 7 becomes "07" and 26 stays "26".
     */
    private fun Long.padTwoDigits(): String {
        val stringValue = this.toString()
        return if (this < 10) {
            "0$stringValue"
        } else {
            stringValue
        }
    }

    /**
     * Fills {VALUE} with a countdown for TIMER callouts and with the decayed count for COUNTER
     * callouts. The result is then uppercased for the current locale and passed to appendHeadline.
     * A timer without both dates, or one outside its time window, turns the text into null.
     */
    fun formatCalloutText(
        context: Context,
        text: String?,
        callout: Callout?,
    ): String? {
        var ret: String? = text
        callout?.run {
            if (type != null) {
                when (type) {
                    CalloutType.TIMER -> {
                        val start = startDate
                        val end = endDate
                        val suffix =
                            if (start != null && end != null) {
                                formatCountdown(context, start, end, Date(System.currentTimeMillis()))
                            } else {
                                null
                            }
                        // A missing date or a countdown outside its interval sets the text to
                        // null.
                        ret = if (ret != null && suffix != null) ret.replace("{VALUE}", suffix) else null
                    }

                    CalloutType.COUNTER -> {
                        ret = formatCounterValue(ret, this)
                    }

                    else -> {}
                }
            }
        }
        // Uppercasing happens before appendHeadline, so the appended resource text keeps its own
        // case.
        ret = appendHeadline(context, ret?.toUpperCase(Locale.current), callout)
        return ret
    }

    /**
     * Appends the promotion_common_addition string when the callout has info with both headline
     * and copy, the same condition bindCalloutClick uses. Null text stays null, and text for a
     * callout without that info is returned unchanged.
     */
    fun appendHeadline(
        context: Context,
        text: String?,
        callout: Callout?,
    ): String? {
        var ret: String? = text
        if (text != null) {
            val tmp = StringBuilder(text)
            if (callout?.calloutInfo != null &&
                !TextUtils.isEmpty(
                    callout.calloutInfo?.copy,
                ) &&
                !TextUtils.isEmpty(callout.calloutInfo?.headline)
            ) {
                tmp.append(context.getString(R.string.promotion_common_addition))
            }
            ret = tmp.toString()
        }
        return ret
    }

    /**
     * A missing headline or copy is shown as an empty string; a callout without info shows no
     * dialog.
     */
    fun showCalloutDetails(
        context: Context,
        callout: Callout,
    ) {
        if (callout.calloutInfo != null) {
            val headline = callout.calloutInfo?.headline ?: ""
            val copy = callout.calloutInfo?.copy ?: ""
            val closeButton =
                WordingManager.getInstance().lookup(
                    context.getString(R.string.promotion_direct_actions_notification_close),
                )
            val dialogBundle = DialogBundle(null, headline, copy, buttonMain = closeButton)
            DialogManager.showDialog(context, dialogBundle.toBundle(), null)
        }
    }

    /**
     * Dismisses the current bar only if it is indefinite and still shown or queued; timed bars
     * close by themselves.
     */
    fun dismissIndefiniteSnackbar() {
        currentSnackbar?.run {
            if (isShownOrQueued && duration == Snackbar.LENGTH_INDEFINITE) {
                dismiss()
            }
        }
    }

    /**
     * Animates the layout height from the view's current height to targetHeight with an
     * accelerating curve. The view is made visible first so the change can be seen whether it
     * grows or shrinks. Example: 0 to 200 over 300 ms.
     */
    fun animateHeight(
        view: View,
        duration: Int,
        targetHeight: Int,
    ) {
        view.visibility = View.VISIBLE
        // view.height is 0 before the view is laid out, for example while it was GONE, so the
        // animation then starts from nothing.
        val valueAnimator: ValueAnimator = ValueAnimator.ofInt(view.height, targetHeight)
        valueAnimator.addUpdateListener { animation ->
            applyAnimatedHeight(view, animation)
        }
        valueAnimator.interpolator = AccelerateInterpolator()
        valueAnimator.duration = duration.toLong()
        valueAnimator.start()
    }

    private fun applyAnimatedHeight(
        view: View,
        animation: ValueAnimator,
    ) {
        // The view must already have layout params, which means it has been added to a parent.
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        layoutParams.height = animation.animatedValue as Int
        view.requestLayout()
    }

    /**
     * Tries four wording keys in order and takes the first non-empty text: baseId+errorType,
     * "fer_"+errorType, baseId+"generic", and finally "fer_generic", which falls back to its own
     * key. Example: baseId "login_" and type "timeout" try login_timeout, fer_timeout,
     * login_generic and fer_generic. A null errorType is joined as the text "null". When tracking,
     * the key that produced the text is reported with it.
     */
    fun getErrorMessage(
        baseId: String,
        errorType: String?,
        context: Context?,
        shouldTrack: Boolean,
    ): String {
        var errorKey = baseId + errorType
        val wording = WordingManager.getInstance()
        var errorMessage: String = wording.lookup(errorKey, "")
        if (TextUtils.isEmpty(errorMessage)) {
            errorKey = "fer_$errorType"
            errorMessage = wording.lookup(errorKey, "")
        }
        if (TextUtils.isEmpty(errorMessage)) {
            errorKey = baseId + "generic"
            errorMessage = wording.lookup(errorKey, "")
        }
        if (TextUtils.isEmpty(errorMessage)) {
            errorKey = "fer_generic"
            errorMessage = wording.lookup(errorKey, errorKey)
        }
        if (context != null && shouldTrack) {
            TrackingManager.getInstance(context).trackError(
                "error:show",
                errorKey,
                errorMessage,
                TrackingManager.getInstance(context).previousScreen,
            )
        }
        return errorMessage
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. Masking with 0xFF maps negative
     * bytes into 0..255 so the shift and mask index the table: byte −1 gives "ff" and byte 10
     * gives "0a".
     */
    fun bytesToHex(bytes: ByteArray): String {
        val hexArray = "0123456789abcdef".toCharArray()
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = hexArray[v ushr 4]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    /**
     * Deletes the children before the folder itself, because File.delete removes only empty
     * directories. For a plain file, or a folder that cannot be listed, listFiles returns null and
     * the file is deleted directly.
     */
    private fun deleteRecursively(file: File) {
        val children = file.listFiles()
        for (child in children ?: emptyArray()) {
            if (child.isFile) {
                child.delete()
            } else {
                deleteRecursively(child)
            }
        }
        file.delete()
    }

    /**
     * Follows the same steps as getHtmlWording but parses without HtmlTagHandler.
     */
    fun getLinkifiedWording(
        context: Context,
        key: String,
    ): String {
        val wording = WordingManager.getInstance().lookup(key, key)
        val spannable = SpannableString(Html.fromHtml(wording, Html.FROM_HTML_MODE_COMPACT))
        Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        return wrapHtmlWithStyle(context, Html.toHtml(spannable, Html.FROM_HTML_MODE_COMPACT), true)
    }

    /**
     * Takes a value in cents; null counts as 0. With decimals it uses German formatting, with a
     * comma and at least two fraction digits: 123456 gives "1.234,56". Without decimals, integer
     * division drops the cents and nothing is grouped: 123456 gives "1234" and 199 gives "1".
     */
    fun formatPrice(
        value: Int?,
        withDecimals: Boolean,
    ): String {
        val npf = NumberFormat.getNumberInstance(java.util.Locale.GERMAN)
        return if (withDecimals) {
            npf.minimumFractionDigits = 2
            npf.format((value ?: 0) / 100f)
        } else {
            ((value ?: 0) / 100).toString()
        }
    }

    /**
     * When withCurrency is set, appends a space and the euro wording.
     */
    fun formatPriceWithCurrency(
        value: Int?,
        withDecimals: Boolean,
        withCurrency: Boolean,
        context: Context,
    ): String {
        val formatted = formatPrice(value, withDecimals)
        return if (withCurrency) {
            "$formatted ${WordingManager.getInstance().lookup(context.getString(R.string.Waehrung_Euro))}"
        } else {
            formatted
        }
    }

    /**
     * Always two decimals with a German comma: 3.5 gives "3,50". A null value is printed by
     * String.format as "null".
     */
    fun formatDecimal(value: Double?): String = String.format(java.util.Locale.GERMAN, "%.2f", value)

    // Drops trailing zeros and a dangling decimal separator
    fun formatDecimalTrimmed(value: Double?): String =
        formatDecimal(value).trimEnd { it == '0' }.trimEnd { it == '.' }.trimEnd { it == ',' }

    /**
     * Parses an ISO-8601 string with Joda-Time and prints it as day.month.year; input that cannot
     * be parsed gives an empty string.
     */
    fun formatDate(dateString: String): String {
        val date = runCatching { DateTime.parse(dateString) }
        return if (date.isFailure) {
            ""
        } else {
            date.getOrThrow().toString("dd.MM.YYYY")
        }
    }

    /**
     * Reads an asset as UTF-8, line by line, joins the lines with the system line separator, and
     * returns the HTML's text with the markup removed. An IOException, such as a missing asset,
     * gives null; a null fileName throws from !!, which is not caught.
     */
    fun readHtmlAsset(
        context: Context,
        fileName: String?,
    ): String? {
        var result: String?
        try {
            val stream = context.assets.open(fileName!!)
            val reader = BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8))
            val lines = LinkedList<String>()
            var line = reader.readLine()
            while (line != null) {
                lines.add(line)
                line = reader.readLine()
            }
            val separator = System.getProperty("line.separator")
            result = Html.fromHtml(TextUtils.join(separator ?: "", lines), Html.FROM_HTML_MODE_COMPACT).toString()
        } catch (e: IOException) {
            Timber.d(e)
            result = null
        }
        return result
    }

    /**
     * Deletes every top-level entry in the cache directory whose name is not in the keep list;
     * folders are removed with their contents. The keep list holds two md5-named cache files, the
     * start screen image and two image cache folders. Anything else is deleted, including the
     * downloads folder used by savePdfDocument and files written by downloadImage under other
     * names.
     */
    fun clearImageCache(context: Context) {
        val whiteList =
            ArrayList<String>().apply {
                add(HashUtils.md5("textbook") + ".cache")
                add(HashUtils.md5("textbook/faq") + ".cache")
                add("Startscreen-Image.jpeg")
                add("image_cache")
                add("image_manager_disk_cache")
            }

        // Only top-level names are filtered; kept folders are skipped as a whole, so their
        // contents stay.
        val files = context.cacheDir.listFiles { file, s -> isNotInKeepList(whiteList, file, s) }
        files?.forEach { file ->
            if (file.isDirectory) {
                deleteRecursively(file)
            } else {
                file.delete()
            }
        }
    }

    /**
     * Compares exact names, case-sensitively.
     */
    private fun isNotInKeepList(
        keepList: List<String>,
        file: File,
        name: String,
    ) = !keepList.contains(name)

    /**
     * When isActiveExtra is false, the nonActiveExtraId string is the wording key. With a
     * duration, the key gui_duration_<unit>_<amount>, plus _abbr when abbreviated, is looked up;
     * if found, that text is prefixed with the separator and a space and followed by the suffix.
     * Otherwise the activeExtraId string serves as both key and fallback. Example: unit "day",
     * amount 28, abbreviated looks up gui_duration_day_28_abbr, and separator "|" gives "|
     * <text>".
     */
    fun formatDuration(
        context: Context,
        isActiveExtra: Boolean?,
        duration: DurationData?,
        nonActiveExtraId: Int,
        activeExtraId: Int,
        separator: String?,
        isAbbreviated: Boolean,
        suffix: String?,
    ): String {
        var key: String
        var ret = ""
        var addSeparator = false
        var addSuffix = false
        when {
            // The comparison is with false explicitly, so a null isActiveExtra takes the duration
            // branch, like true.
            isActiveExtra == false -> key = context.getString(nonActiveExtraId)

            duration != null -> {
                key = "gui_duration_${duration.unit.orEmpty()}_${duration.amount}"
                if (isAbbreviated) {
                    key += "_abbr"
                }
                ret = WordingManager.getInstance().lookup(key, "")
                if (!TextUtils.isEmpty(ret)) {
                    addSeparator = separator != null
                    addSuffix = !TextUtils.isEmpty(suffix)
                } else {
                    key = context.getString(activeExtraId)
                }
            }

            else -> key = context.getString(activeExtraId)
        }
        // The separator and suffix are added only to a found duration wording, never to the
        // fallback text.
        if (!TextUtils.isEmpty(ret)) {
            if (addSeparator) {
                ret = "$separator $ret"
            }
        } else {
            ret = WordingManager.getInstance().lookup(key, key)
        }
        if (addSuffix) {
            ret += suffix
        }
        return ret
    }

    /**
     * Builds the text shown after a price; it starts with a space unless it is empty. Promotions
     * and active promotions show a month wording chosen by billingType, or nothing when
     * billingType is null. Other items go through formatDuration, abbreviated and with a " / "
     * separator.
     */
    fun getDurationSuffix(
        data: TariffItemData,
        context: Context,
    ): String {
        var duration = data.duration
        if (duration == null &&
            data.type != null &&
            data.type == "tariff" &&
            UserDataManager.getInstance().getUserType(context) != "PUC"
        ) {
            // A tariff without a duration defaults to 28 days unless the user type is PUC; for PUC
            // the duration stays null, so formatDuration uses common_month.
            duration = DurationData(28, "day")
        }
        val isPromo = data.type == "promotion"
        val isActivePromo = data.type == "active_promotion"
        // && binds tighter than ||, so this reads (type != null && isPromo) || isActivePromo.
        return if (data.type != null && isPromo || isActivePromo) {
            data.billingType?.let {
                // MONTHLY billing uses common_month; any other billing value uses topup_month.
                if (data.billingType == FeeType.MONTHLY.value) {
                    " ${WordingManager.getInstance().lookup(context.getString(R.string.common_month))}"
                } else {
                    " ${WordingManager.getInstance().lookup(context.getString(R.string.topup_month))}"
                }
            } ?: ""
        } else {
            " ${
                formatDuration(
                    context,
                    data.isAutomaticExtension,
                    duration,
                    R.string.topup_month,
                    R.string.common_month,
                    " / ",
                    true,
                    null,
                )
            }"
        }
    }
}
