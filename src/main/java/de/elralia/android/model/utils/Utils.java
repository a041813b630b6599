/*
 * Static helpers shared across the app's screens: they format dates, countdowns, cent amounts,
 * consumption and duration texts, build styled HTML pages, open URLs, the store, PDF documents and
 * dialogs, tidy the cache directory and animate views. Most text helpers take a placeholder key,
 * resolve it through WordingManager and then fill tokens such as {VALUE}, {UNIT}, {AMOUNT},
 * {CONSUMPTION} or {URL} with computed values. One Snackbar is held in the static sSnackBar field:
 * showSnackBar sets it, its dismiss callback clears it, and dismissSnackBar acts on it only while
 * it shows without a timeout. Files live under the app cache directory: saveDocument writes the
 * single PDF that openDocument later hands to a viewer through a FileProvider, loadAndSaveImage
 * stores downloaded bitmaps there, and clearCache removes entries outside a fixed whitelist.
 */
package de.elralia.android.model.utils;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import app.util.ContextUtilsKt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.elralia.android.ElraliaApplication;
import de.elralia.android.R;
import de.elralia.android.model.apimodel.Callout;
import de.elralia.android.model.apimodel.CalloutType;
import de.elralia.android.model.apimodel.DocumentData;
import de.elralia.android.model.apimodel.DurationData;
import de.elralia.android.model.apimodel.SingleConsumptionData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.SessionHelper;
import app.config.GlobalValues;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.ui.view.text.CustomTagHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Final with a private constructor, so it only carries static members and the one piece of static
 * snackbar state.
 */
public final class Utils {

    /**
     * Prefix for not yet loaded formerly loaded default startscreen image
     */
    public static final String STARTSCREEN_IMAGE_PATH = "startscreen.png";

    /**
     * Prefix for not yet loaded formerly loaded default startscreen avatar image
     */
    public static final String STARTSCREEN_AVATAR_IMAGE_PATH = "panda.png";

    /**
     * Prefix for not yet loaded formerly loaded default BRANDING badge image
     */
    public static final String BRANDING_BADGE_IMAGE_PATH = "{BRANDING}_badge.jpg";

    /**
     * Prefix for not yet loaded formerly loaded default BRANDING logo image
     */
    public static final String BRANDING_LOGO_IMAGE_PATH = "{BRANDING}_logo.jpg";

    /**
     * Prefix for not yet loaded formerly loaded default "callforw disable" image
     */
    public static final String CALLFORW_DISABLE_IMAGE_PATH = "callforw_disable.jpg";

    /**
     * Prefix for not yet loaded formerly loaded default "callforw state" image
     */
    public static final String CALLFORW_STATE_IMAGE_PATH = "callforw_state.jpg";

    /**
     * Prefix for not yet loaded formerly loaded default "callforw mailbox" image
     */
    public static final String CALLFORW_MAILBOX_IMAGE_PATH = "callforw_mailbox.jpg";

    /**
     * Prefix for not yet loaded formerly loaded default SIM card image
     */
    public static final String SIM_IMAGE_PATH = "simcard.jpg";

    /**
     * Prefix for not yet loaded formerly loaded default "branding" image for auto topup dialog
     */
    public static final String BRANDING_AUTO_TOPUP_IMAGE_PATH = "branding_topup.jpg";

    /**
     * Key for Cancellation Step 0 PDF image
     */
    public static final String ABF_CANCELLATION_IMAGE_PATH1 = "ABF_CANCELLATION_IMAGE_PATH1";

    /**
     * Key for Cancellation Step 1 PDF image
     */
    public static final String ABF_CANCELLATION_IMAGE_PATH2_PRE = "ABF_CANCELLATION_IMAGE_PATH2_PRE";

    /**
     * Key for Cancellation Step 1 with auth code PDF image
     */
    public static final String ABF_CANCELLATION_IMAGE_PATH2 = "ABF_CANCELLATION_IMAGE_PATH2";

    /**
     * Key for Cancellation Step 2 PDF image
     */
    public static final String ABF_CANCELLATION_IMAGE_PATH3 = "ABF_CANCELLATION_IMAGE_PATH3";

    /**
     * Key for Change Step 0 PDF image
     */
    public static final String ABF_CHANGE_IMAGE_PATH1 = "ABF_CANCELLATION_IMAGE_PATH1";

    /**
     * Key for Change Step 1 PDF image
     */
    public static final String ABF_CHANGE_IMAGE_PATH2 = "ABF_CANCELLATION_IMAGE_PATH2";

    /**
     * Key for Change Step 2 PDF image
     */
    public static final String ABF_CHANGE_IMAGE_PATH3 = "ABF_CANCELLATION_IMAGE_PATH3";

    /**
     * Milliseconds for one day
     */
    public static final long DAY_IN_MILLI_SECONDS = 86400000L;

    /**
     * Milliseconds for one second
     */
    public static final int MILLI_SECONDS = 1000;

    public static final int SNACKBAR_DELAY_AFTER_POP_BACKSTACK = 300;

    public static final int SNACKBAR_DELAY_AFTER_LOGIN = 500;

    public static final int DIALOG_DELAY_AFTER_POP_BACKSTACK = 500;

    /**
     * Default value for image compression when caches locally
     */
    public static final int IMAGE_COMPRESSION_QUALITY = 85;

    /**
     * Fixed name of the only PDF kept on disk; saveDocument replaces it on every call, so
     * openDocument always opens the most recently saved document.
     */
    private static final String PDF_FILE_NAME = "dokument.pdf";

    /**
     * Subdirectory of getCacheDir() that holds the PDF; getDownloadRoot builds the same path for
     * both writing and reading.
     */
    private static final String PDF_PATH = "downloads";

    /**
     * Indices into the array produced by splitting on "-" in formatDateString; index 0 ends up
     * last in the output and index 2 first.
     */
    private static final int DATE_DAY    = 0;
    private static final int DATE_MONTH    = 1;
    private static final int DATE_YEAR    = 2;

    /**
     * Message length above which a snackbar without a button uses LENGTH_LONG; a message of
     * exactly 25 characters still gets LENGTH_SHORT.
     */
    private static final int SNACKBAR_CHAR_SWITCH = 25;

    // single snackbar instance
    private static Snackbar sSnackBar;

    /**
     * Utility class, no instances
     */
    private Utils() {
        // empty
    }

    /**
     * Splits on "-" and reverses the pieces: three parts "A-B-C" give "C.B.A", two parts "A-B"
     * give "B/A", and any other count, including input without a dash, gives an empty string.
     */
    public static String formatDateString(String dateString) {

        String value;

        // A null dateString throws here, since split is called on it directly.
        String[] parts = dateString.split("-");
        if (parts.length == 3) {
            value = parts[DATE_YEAR] + "." + parts[DATE_MONTH] + "." + parts[DATE_DAY];
        } else if (parts.length == 2) {
            value = parts[DATE_MONTH] + "/" + parts[DATE_DAY];
        } else {
            value = "";
        }

        return value;
    }

    /**
     * Pads only values below 10 to two digits, so 7 becomes "07" while 12 stays "12"; used for the
     * hour, minute and second fields of the countdown.
     */
    private static String getLeadingNullString(long value) {
        String stringReturn = String.valueOf(value);
        if (value < 10) {
            stringReturn = "0" + stringReturn;
        }

        return stringReturn;
    }

    /**
     * Returns null unless now lies strictly between start and end; equal timestamps at either edge
     * also give null, which updateCalloutLabel turns into a null label.
     */
    @Nullable
    public static String getTimerLabel(Context context, Date start, Date end, Date now) {

        String timer = null;

        // Remaining time in milliseconds until end; it is only positive inside the window checked
        // below.
        long diff = end.getTime() - now.getTime();

        if (start.before(now) && end.after(now)) {
            // Whole days left; the remainder in one is then split into hours, minutes and seconds
            // by repeated division and modulo.
            long t = diff / Utils.DAY_IN_MILLI_SECONDS;
            long one = diff % Utils.DAY_IN_MILLI_SECONDS;
            // Total hours, including the full days, so below two days the hour field can reach 47
            // instead of wrapping at 24.
            long tt = t * 24 + (one / (Utils.DAY_IN_MILLI_SECONDS / 24));
            one = one % (Utils.DAY_IN_MILLI_SECONDS / 24);
            // Minutes are taken from what is left after removing whole hours, and seconds likewise
            // after removing whole minutes; leftover milliseconds are dropped.
            long ttt = one / (Utils.DAY_IN_MILLI_SECONDS / 24 / 60);
            one = one % (Utils.DAY_IN_MILLI_SECONDS / 24 / 60);
            long tttt = one / (Utils.DAY_IN_MILLI_SECONDS / 24 / 60 / 60);

            // Example: 97,445,000 ms left gives t=1, tt=27, ttt=4, tttt=5 and the label
            // "27:04:05"; with 2.5 days left t=2, so the label becomes "2" followed by the
            // looked-up word for days.
            if (t >= 2) {
                timer = t + " " + WordingManager.getInstance().lookup(context.getString(R.string.gui_word_days));
            } else {
                timer = getLeadingNullString(tt) + ":"
                        + getLeadingNullString(ttt) + ":"
                        + getLeadingNullString(tttt);
            }
        }

        return timer;
    }

    /**
     * TIMER callouts get {VALUE} replaced by the countdown and return null once the window is not
     * running; COUNTER callouts are handed to updateCounterText; any other or null type returns
     * the wording unchanged.
     */
    @Nullable
    public static String updateCalloutLabel(Context context, String wording, Callout callout) {

        String value;

        if ((callout.getType() != null) && (callout.getType() == CalloutType.TIMER)) {
            // The current wall-clock time is read on every call, so callers refresh the label by
            // calling again.
            String timerLabel = getTimerLabel(context, callout.getStartDate(), callout.getEndDate(), new Date(System.currentTimeMillis()));
            if (timerLabel != null) {
                value = wording.replace("{VALUE}", timerLabel);
            } else {
                value = null;
            }
        } else if ((callout.getType() != null) && (callout.getType() == CalloutType.COUNTER)) {
            value = updateCounterText(wording, callout);
        } else {
            value = wording;
        }

        return value;
    }

    /**
     * Computes S*exp(-5x/R) - (S/R)*exp(-5)*x, where S is counterStart, R the window length in ms
     * and x the time elapsed since start; at x=0 this equals S and at x=R both terms cancel to 0.
     */
    @Nullable
    public static String updateCounterText(String wording, Callout callout) {
        String value;

        if ((callout.getType() != null) && (callout.getType() == CalloutType.COUNTER)) {

            Date startDate = callout.getStartDate();
            Date endDate = callout.getEndDate();
            Date nowDate = new Date(System.currentTimeMillis());

            long startDateMillis = startDate.getTime();
            long endDateMillis = endDate.getTime();
            long nowDateMillis = nowDate.getTime();
            double counterStart = callout.getCounterStart();
            double counterRange = (double) (endDateMillis - startDateMillis);
            double nowDateRelative = (double) (nowDateMillis - startDateMillis);
            // Steepness of the decay; larger values make the counter fall faster early in the
            // window.
            double countermax = 5;

            // Slope of the linear correction term, chosen so the exponential's remaining value
            // S*exp(-5) is pulled down to exactly zero at the end date.
            double left = -(counterStart / counterRange) * Math.exp(-countermax);
            double leftValue = left * nowDateRelative;
            double right = (callout.getCounterStart() * Math.exp(-countermax * nowDateRelative / counterRange));

            // Example: S=1000 halfway through the window gives 1000*exp(-2.5) - 500*exp(-5), about
            // 82.08 - 3.37 = 78.72, which rounds to 79.
            long counterValue = Math.round(leftValue + right);
            // Once the rounded value drops to zero or below, near or after the end date, null is
            // returned so the callout can be hidden.
            if (counterValue > 0) {
                value = wording.replace("{VALUE}", counterValue+ "");
            } else {
                value = null;
            }
        } else {
            value = wording;
        }

        return value;
    }

    /**
     * A null cent amount is treated as 0, so the method always returns a number string.
     */
    public static String formatCentTOEuro(@Nullable Integer cent, boolean showSmallityary) {
        String value;

        int cost = (cent != null) ? cent : 0;

        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);

        // With fractions the German locale gives a comma decimal separator and dot grouping:
        // 123456 cents become "1.234,56" and 500 become "5,00".
        if (showSmallityary) {
            numberFormat.setMinimumFractionDigits(2);
            value = numberFormat.format((float)cost / 100);
        } else {
            // Without fractions integer division truncates toward zero and no grouping is applied:
            // 199 cents become "1" and 123456 become "1234".
            value = "" + cost / 100;
        }

        return value;
    }

    /**
     * Return wording for form field error
     *
     * @param section Name of section calling this method
     * @param cardId Id of error card
     * @return wording for form field error
     */
    public static String findFormError(String section, String cardId) {

        // Tries four keys from most to least specific; for section "login_" and cardId "email"
        // these are "login_email", "fer_email", "login_generic" and finally "fer_generic".
        String error = section + cardId;
        // The empty default makes a missing key look like an empty text, which triggers the next
        // fallback.
        String textByIdMessage = WordingManager.getInstance().lookup(error, "");
        if (TextUtils.isEmpty(textByIdMessage)) {
            error = "fer_" + cardId;
            textByIdMessage = WordingManager.getInstance().lookup(error, "");
        }

        if (TextUtils.isEmpty(textByIdMessage)) {
            error = section + "generic";
            textByIdMessage = WordingManager.getInstance().lookup(error, "");
        }

        if (TextUtils.isEmpty(textByIdMessage)) {
            error = "fer_generic";
            // Only the last lookup uses the key as its default, so when no wording exists at all
            // the literal "fer_generic" is returned rather than an empty string.
            textByIdMessage = WordingManager.getInstance().lookup(error, error);
        }

        return textByIdMessage;
    }

    /**
     * clear all caches
     *
     * @param context Current context
     */
    public static void clearCache(Context context) {
        // Names in this list survive cache clearing; they are compared against the bare file names
        // in the top level of the cache directory only.
        List<String> whiteList = new ArrayList<>();
        whiteList.add(Hash.md5("textbook") + ".cache");
        whiteList.add(Hash.md5("textbook/faq") + ".cache");
        whiteList.add(STARTSCREEN_IMAGE_PATH);
        // The filter removes whitelisted names before deletion, so those files are never touched.
        File[] cachedFiles = context.getCacheDir().listFiles((arg0, arg1) -> !whiteList.contains(arg1));
        for (File file : cachedFiles) {
            // The "retrofit" directory is emptied recursively; every other entry gets a single
            // delete call whose result is ignored.
            if (file.isDirectory() && file.getName().equals("retrofit")) {
                deleteRecursive(file);
            } else {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * recursively delete directory
     *
     * @param fileOrDirectory Directory to remove
     */
    private static void deleteRecursive(@NonNull File fileOrDirectory) {
        // listFiles returns null for plain files or unreadable directories, in which case only the
        // node itself is deleted.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    //noinspection ResultOfMethodCallIgnored
                    child.delete();
                } else {
                    // Children are removed depth-first because File.delete cannot remove a
                    // directory that still has contents.
                    deleteRecursive(child);
                }
            }
        }

        //noinspection ResultOfMethodCallIgnored
        fileOrDirectory.delete();
    }

    /**
     * Reads a bundled asset as UTF-8, parses it as HTML and returns its plain text with tags
     * stripped, or null if the asset cannot be opened or read.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Nullable
    public static String getAssetFileContent(Context context, String assetFileName) {

        String content = null;

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.getAssets().open(assetFileName);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);

            // Lines are collected without their terminators and rejoined below with the platform
            // line separator.
            List<String> strings = new LinkedList<>();
            String line = bufferedReader.readLine();
            while (line != null) {
                strings.add(line);
                line = bufferedReader.readLine();
            }

            // After the HTML parse that follows, visible line breaks come from tags such as <br>
            // or <p>, not from the file's own line breaks.
            content = TextUtils.join(System.getProperty("line.separator"), strings);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT).toString();
            } else {
                //noinspection deprecation
                content = Html.fromHtml(content).toString();
            }
        } catch (IOException e) {
            Timber.e(e);
            // Any read failure is logged and reported to the caller as null.
            content = null;
        }

        return content;
    }

    /**
     * Encodes each byte as two lowercase hex digits, high nibble first; an empty array gives an
     * empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and encodes as "ff";
            // bytes {0x0A, 0x3C} give "0a3c".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Always replaces any snackbar that is currently held.
     */
    public static void showSnackBar(View currentView, String message, String buttonText) {
        showSnackBar(currentView, message, buttonText, true);
    }

    /**
     * With overwrite false the call is skipped while an earlier snackbar is still held, meaning it
     * has not been dismissed yet.
     */
    public static void showSnackBar(View currentView, String message, String buttonText, boolean overwrite) {

        if ((sSnackBar != null) && !overwrite) {
            return;
        }

        // A missing view, for example when findViewById found nothing, or a null message makes the
        // call a no-op.
        if ((currentView == null) || (message == null)) {
            return;
        }

        // A snackbar with a button stays until dismissed; one without a button is timed, for
        // example a 30-character message gets LENGTH_LONG and a 10-character one LENGTH_SHORT.
        int duration;
        if (TextUtils.isEmpty(buttonText)) {
            duration = (message.length() > SNACKBAR_CHAR_SWITCH) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
        } else {
            duration = Snackbar.LENGTH_INDEFINITE;
        }

        sSnackBar = Snackbar.make(currentView, message, duration);

        sSnackBar.setText(message);

        // Clearing the static reference on dismissal lets later calls with overwrite false show
        // again and stops the field from keeping the dismissed snackbar's view.
        sSnackBar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>(){
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                sSnackBar = null;
            }
        });

        if (!TextUtils.isEmpty(buttonText)) {
            // The button dismisses through dismissSnackBar, whose indefinite-duration check always
            // passes here because a button forces LENGTH_INDEFINITE.
            sSnackBar.setAction(buttonText, v -> Utils.dismissSnackBar());
        }

        sSnackBar.show();
    }

    /**
     * Only dismisses an indefinite snackbar that is on screen; timed ones are left to expire on
     * their own.
     */
    public static void dismissSnackBar() {
        if ((sSnackBar != null) && sSnackBar.isShown() && (sSnackBar.getDuration() == Snackbar.LENGTH_INDEFINITE)) {
            sSnackBar.dismiss();
        }
    }

    /**
     * Open Google Play Store at given activity
     *
     * @param activity Current activity
     */
    public static void openPlayStore(Activity activity) {
        // FLAG_ACTIVITY_NEW_TASK opens the store listing in its own task instead of on top of this
        // activity's back stack.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Cut .dev from package name for dev versions!
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName().replace(".dev", "")));

        // Checking resolveActivity first avoids an ActivityNotFoundException on devices without a
        // store app; the fallback snackbar is skipped silently when main_content is not in the
        // layout.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // app can be found, open it!
            activity.startActivity(intent);
        } else {
            // app can not be found, show snackbar
            final String placeHolder = activity.getString(R.string.no_playstore_available);
            String text = WordingManager.getInstance().lookup(placeHolder, placeHolder);
            showSnackBar(activity.findViewById(R.id.main_content), text, null);
        }
    }

    /**
     * Opens the uri, or offers to copy it to the clipboard if no app can handle it
     *
     * @param context Current context
     * @param uri Uri to copy/open
     */
    public static void openUrl(Context context, Uri uri) {
        // When no installed app can view the URI, a dialog shows the URL and offers to copy it;
        // otherwise the URI is opened directly.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(uri);

        if (viewIntent.resolveActivity(context.getPackageManager()) == null) {
            WordingManager wordingManager = WordingManager.getInstance();
            // The main button carries the "negative" wording and the secondary button the
            // "positive" one; the {URL} token in the copy text is filled with the full URI.
            DialogManager.BundleBuilder bundleBuilder = new DialogManager.BundleBuilder()
                    .setHeadline(wordingManager.lookup(context.getString(R.string.dialog_copy_url_headline)))
                    .setCopy(wordingManager.lookup(context.getString(R.string.dialog_copy_url_copy)).replace("{URL}", uri.toString()))
                    .setButtonMain(wordingManager.lookup(context.getString(R.string.dialog_copy_url_negative)))
                    .setButtonSecondary(wordingManager.lookup(context.getString(R.string.dialog_copy_url_positive)));

            DialogManager.showDialog(context, bundleBuilder.build(), new DialogManager.OnDialogButtonClickListener() {
                @Override
                public void onButtonClick(Activity activity, String analyticsTag, View view) {
                    // Only the secondary button copies the URL; other buttons run no action in
                    // this listener.
                    if (view.getId() == R.id.dialog_btn_second) {
                        ContextUtilsKt.copyToClipboard(activity, uri.toString());
                    }
                }

                @Override
                public void onInputSubmit(Activity activity, Dialog dialog, String input) {}
            });
        } else {
            context.startActivity(viewIntent);
        }
    }

    /**
     * insert given HTML string into on HTML format which has the app fonts integrated, colorAccent
     * and other design specific style information
     *
     * @param context Current context instance of this method call
     * @param htmlScript html script to style
     * @param useDefaultPadding use default padding or not
     *
     * @return Given HTML string placed in styled HTML part
     */
    public static String getStyledHtml(Context context, String htmlScript, boolean useDefaultPadding) {
        // Builds a style block whose colour fields are placeholders in parentheses, filled in
        // after the block has been inserted into the page template.
        String css = "";
        css += "<style>";
        css += "@font-face {font-family: Interstate-Light;src: url('file:///android_asset/fonts/Interstate-Light.otf');}";
        css += " @font-face {font-family: Interstate-Regular;src: url('file:///android_asset/fonts/Interstate-Regular.otf');}";
        css += " body {font-family: 'Interstate-Light'; font-size:14px; color:(hexColor); ";

        // Default padding gives the page inner spacing; otherwise the body margin is set to zero
        // so the content sits flush.
        if (useDefaultPadding) {
            css += "padding-top: 20px; padding-bottom: 16px; padding-left: 16px; padding-right: 16px;";
        } else {
            css += "margin: 0px";
        }

        // Images are limited to the container width with proportional height.
        css += "} img { max-width:100%; height: auto; } b,strong { font-family:'Interstate-Regular'; font-weight: bold; } ";
        css += "h2 { font-family: 'Interstate-Light'; color:(hColor);} ";
        css += "a { color: (hexColorLinks); font-family:'Interstate-Regular'; font-weight: normal; text-decoration: none;}";
        css += " </style>";

        String body = "<html><head>(style)</head><body>(htmlStr)</body></html>";

        final int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        // Masking with 0xffffff drops the alpha byte so only the RGB part is written into the
        // style.
        String hexColor = Integer.toHexString(colorPrimary & 0xffffff);

        final int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
        String hexColorLinks = Integer.toHexString(colorAccent & 0xffffff);

        final int colorDarkGrey = ContextCompat.getColor(context, R.color.colorDarkGrey);
        String hColor = Integer.toHexString(colorDarkGrey & 0xffffff);

        // The style goes in first so its colour placeholders exist before they are replaced, and
        // the caller's HTML goes in last so text in it that looks like a placeholder is left
        // untouched.
        body = body.replace("(style)", css)
                .replace("(hexColor)", hexColor)
                .replace("(hexColorLinks)", hexColorLinks)
                .replace("(hColor)", hColor)
                .replace("(htmlStr)", htmlScript);
        return body;
    }

    /**
     * returns html styled content of given textbook wordingId
     *
     * @param context Current context instance of this method call
     * @param wordingId id of textbook entry to return html content for
     *
     * @return html styled content of given textbook wordingId
     */
    public static String getHTMLContentByWordingId(Context context, String wordingId) {
        // Using the id as the default means an unknown id is rendered as the id text itself.
        String html = WordingManager.getInstance().lookup(wordingId, wordingId);

        Spanned spannedHtml;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // CustomTagHandler receives tags the platform parser does not handle itself; both
            // branches pass the same handler, only the parser signature differs by API level.
            spannedHtml = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler(context, 0.0F));
        } else {
            spannedHtml = Html.fromHtml(html, null, new CustomTagHandler(context, 0.0F));
        }

        // Linkify needs a Spannable, so the parsed text is copied into a SpannableString before
        // links are added.
        SpannableString f = new SpannableString(spannedHtml);
        // Plain web addresses and e-mail addresses get URL spans, which toHtml turns into anchor
        // tags styled by the link colour.
        Linkify.addLinks(f, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

        String styledHtml;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            styledHtml = Html.toHtml(f, Html.FROM_HTML_MODE_COMPACT);
        } else {
            styledHtml = Html.toHtml(f);
        }
        // The HTML regenerated from the spans is wrapped in the app style with default padding.
        return getStyledHtml(context, styledHtml, true);
    }

    public static String getHTMLContentByWordingIdWithoutCustomTagHandler(Context context, String wordingId) {
        // The wording is not parsed as HTML here, so any markup it contains goes into the styled
        // page as written.
        String wording = WordingManager.getInstance().lookup(wordingId, wordingId);
        SpannableString f = new SpannableString(wording);
        Linkify.addLinks(f, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return getStyledHtml(context, f.toString(), true);
    }

    /**
     * Both saveDocument and openDocument use this path, which keeps the writer and the reader
     * pointing at the same file.
     */
    private static File getDownloadRoot(Context context) {
        return new File(context.getCacheDir(), PDF_PATH);
    }

    /**
     * Returns true only when the file was newly created and fully written; an existing file is
     * deleted first so createNewFile can succeed.
     */
    public static boolean saveDocument(Context context, DocumentData document) {
        boolean result = false;
        File downloads = getDownloadRoot(context);
        if (!downloads.exists()) {
            //noinspection ResultOfMethodCallIgnored
            downloads.mkdirs();
        }

        File f = new File(downloads, PDF_FILE_NAME);

        if (f.exists()) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }

        FileOutputStream fOut;
        try {
            // If createNewFile reports false the method returns false without writing, for example
            // when the earlier delete did not remove the old file.
            if (f.createNewFile()) {
                fOut = new FileOutputStream(f, false);
                fOut.write(document.getData());
                fOut.flush();
                fOut.close();
                result = true;
            }
        } catch (IOException e) {
            // A write failure is logged and reported as false.
            Timber.e(e);
        }

        return result;
    }

    /**
     * Expects saveDocument to have written the file first; it always opens the one fixed file
     * name.
     */
    public static void openDocument(Activity activity) {
        File pdfFolder = getDownloadRoot(activity);
        File pdfFile = new File(pdfFolder, PDF_FILE_NAME);
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws; the file must also lie under a path that provider exposes.
        Uri path = FileProvider.getUriForFile(activity, "de.elralia.android.provider.files",
                pdfFile);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        // The viewer app gets temporary read access to the content URI, as it cannot read the
        // app's private cache directly.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (pdfIntent.resolveActivity(activity.getPackageManager()) != null) {
            // app can be found, open it!
            String inboxMessage = activity.getString(R.string.inbox_pdf_open_text);
            inboxMessage = WordingManager.getInstance().lookup(inboxMessage);
            // A chooser is shown each time, titled with the looked-up wording, instead of using a
            // default PDF app.
            activity.startActivity(Intent.createChooser(pdfIntent, inboxMessage));
        } else {
            askForPDfReaderDownload(activity);
        }
    }

    /**
     * Shows a two-button dialog; the main button carries the cancel text and does nothing here,
     * while the secondary one searches the store for a PDF reader.
     */
    private static void askForPDfReaderDownload(Activity activity) {
        DialogManager.OnDialogButtonClickListener onDialogButtonClickListener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(Activity activity, String analyticsTag, View view) {
                switch (view.getId()) {
                    case R.id.dialog_btn_main:
                        break;
                    case R.id.dialog_btn_second:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=" + "pdf reader"));

                        // Same store check as openPlayStore: without a store app a snackbar is
                        // shown instead of starting an activity.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            // app can be found, open it!
                            activity.startActivity(intent);
                        } else {
                            // app can not be found, show snackbar
                            final String placeHolder = activity.getString(R.string.no_playstore_available);
                            String text = WordingManager.getInstance().lookup(placeHolder, placeHolder);
                            showSnackBar(activity.findViewById(R.id.main_content), text, null);
                        }
                        break;
                }
            }

            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String input) {
                // nothing to do
            }
        };

        final String headlinePlaceholder = activity.getString(R.string.inbox_pdf_install_title);
        final String messagePlaceholder = activity.getString(R.string.inbox_pdf_install_message);
        final String submitCtaPlaceholder = activity.getString(R.string.inbox_pdf_install_button_submit);
        final String cancelCtaPlaceholder = activity.getString(R.string.inbox_pdf_install_button_cancel);

        // Each placeholder is also its own default, so missing wordings show the raw key text.
        String headline = WordingManager.getInstance().lookup(headlinePlaceholder, headlinePlaceholder);
        String message = WordingManager.getInstance().lookup(messagePlaceholder, messagePlaceholder);
        String submitCta = WordingManager.getInstance().lookup(submitCtaPlaceholder, submitCtaPlaceholder);
        String cancelCta = WordingManager.getInstance().lookup(cancelCtaPlaceholder, cancelCtaPlaceholder);

        DialogManager.BundleBuilder bundleBuilder = new DialogManager.BundleBuilder()
                .setHeadline(headline)
                .setCopy(message)
                .setButtonMain(cancelCta)
                .setButtonSecondary(submitCta);

        DialogManager.showDialog(activity, bundleBuilder.build(), onDialogButtonClickListener);
    }

    /**
     * A null progress bar is ignored; SRC_IN paints the accent colour over the indeterminate
     * drawable while keeping its shape and transparency.
     */
    public static void tintProgress(ProgressBar progress) {
        if (progress != null) {
            Drawable indeterminateDrawable = progress.getIndeterminateDrawable();
            int color = ContextCompat.getColor(progress.getContext(), R.color.colorAccent);
            indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void openBalanceDialog(Activity activity) {
        // Tracking runs before the dialog is built, so the overlay is counted even when the dialog
        // fails to appear.
        TrackingManager.getInstance(activity).track(TrackingState.dashboardConsumptionCostsOverlay);
        final String headlinePlaceholder = activity.getString(R.string.dashboard_balance_dialog_headline);
        final String copyPlaceholder = activity.getString(R.string.dashboard_balance_dialog_copy);
        final String ctaPlaceholder = activity.getString(R.string.dashboard_balance_dialog_button);

        String headline = WordingManager.getInstance().lookup(headlinePlaceholder, headlinePlaceholder);
        String copy = WordingManager.getInstance().lookup(copyPlaceholder, copyPlaceholder);
        String cta = WordingManager.getInstance().lookup(ctaPlaceholder, ctaPlaceholder);

        DialogManager.BundleBuilder bundleBuilder = new DialogManager.BundleBuilder()
                .setHeadline(headline)
                .setCopy(copy)
                .setButtonMain(cta);

        // No listener is passed, so the single button triggers no action from here.
        DialogManager.showDialog(activity, bundleBuilder.build(), null);
    }

    /**
     * A null consumption type skips tracking and leaves the three keys empty; known types pick
     * their own headline, summary and button keys.
     */
    public static void openConsumptionDialog(Activity activity, String consumptionType) {
        String headlinePlaceholder = "";
        String copyPlaceholder = "";
        String ctaPlaceholder = "";
        if (consumptionType != null) {

            TrackingState baseStatus = TrackingState.dashboardConsumptionOverlay;
            // The tracked name is the state's string form followed by the type, while the action
            // comes from the base state.
            TrackingManager.getInstance(activity).track(baseStatus + consumptionType, baseStatus.getAction());

            switch (consumptionType) {
                case "unit":
                    headlinePlaceholder = activity.getString(R.string.dashboard_consumption_dialog_headline_unit);
                    copyPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_summary_unit);
                    ctaPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_ok_unit);
                    break;
                case "data":
                    headlinePlaceholder = activity.getString(R.string.dashboard_consumption_dialog_headline_data);
                    copyPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_summary_data);
                    ctaPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_ok_data);
                    break;
                case "min":
                    headlinePlaceholder = activity.getString(R.string.dashboard_consumption_dialog_headline_min);
                    copyPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_summary_min);
                    ctaPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_ok_min);
                    break;
                case "sms":
                    headlinePlaceholder = activity.getString(R.string.dashboard_consumption_dialog_headline_sms);
                    copyPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_summary_sms);
                    ctaPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_ok_sms);
                    break;
                // "roaming" and any unrecognised type share the default texts.
                case "roaming":
                default:
                    headlinePlaceholder = activity.getString(R.string.dashboard_consumption_dialog_headline_default);
                    copyPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_summary_default);
                    ctaPlaceholder = activity.getString(R.string.dashboard_consumption_dialog_ok_default);
                    break;
            }
        }

        String headline = WordingManager.getInstance().lookup(headlinePlaceholder, headlinePlaceholder);
        String copy = WordingManager.getInstance().lookup(copyPlaceholder, copyPlaceholder);
        String cta = WordingManager.getInstance().lookup(ctaPlaceholder, ctaPlaceholder);

        DialogManager.BundleBuilder bundleBuilder = new DialogManager.BundleBuilder()
                .setHeadline(headline)
                .setCopy(copy)
                .setButtonMain(cta);

        // The raw consumption type is passed on, including null.
        DialogManager.showConsumptionDialog(activity, bundleBuilder.build(), null, consumptionType);
    }

    public static void setPush(Context context, boolean onOff) {
        Intent intent;
        if (onOff) {
            intent = new Intent("de.elralia.android.token.register");
            intent.putExtra("de.elralia.android.token.register.forced", true);
        } else {
            intent = new Intent("de.elralia.android.token.unregister");
        }

        // The registration worker (ElraliaRegistrationWorkManager) does the job now.
        UiHelpers.INSTANCE.enqueueRegistrationWork(context, onOff);
    }

    /**
     * Returns null for a null URL; otherwise normalises the URL against the stored core URL and,
     * for listed hosts over HTTP or HTTPS, adds app tracking query parameters.
     */
    public static Uri trackUrl(Context context, @Nullable String url, boolean isDownload) {
        Uri uri = null;

        if (url != null) {
            String baseUrl = SharedPrefManager.getStringFromPreferencesById(context, "APP_CORE_URL", null);

            // A trailing slash is removed so joining with a path that starts with "/" does not
            // double it; base "B/" becomes "B".
            if (baseUrl != null && baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }

            // With base "B", a URL "{baseUrl}/faq" becomes "B/faq"; without a stored base the
            // token stays in place.
            if (url.contains("{baseUrl}") && !TextUtils.isEmpty(baseUrl)) {
                url = url.replace("{baseUrl}", baseUrl);
            }

            if (!url.startsWith("elralia://") && !url.startsWith("tel:") && !url.startsWith("mailto:") && !url.startsWith("http://") && !url.startsWith("https://")) {
                if (!TextUtils.isEmpty(baseUrl)) {
                    url = baseUrl + url;
                } else {
                    url = "http://" + url;
                }
            }

            uri = Uri.parse(url);

            boolean isTrackingEligible = false;
            String[] trackingEligibleDomains = GlobalValues.INSTANCE.getURL_TRACK_LIST();
            // A host qualifies when it ends with any entry of the configured list; the loop stops
            // at the first match.
            for (String trackingEligibleDomain : trackingEligibleDomains) {
                if (uri != null && uri.getHost() != null && uri.getHost().endsWith(trackingEligibleDomain)) {
                    isTrackingEligible = true;
                    break;
                }
            }

            // The "http" prefix check accepts both http and https, so app, tel and mailto links
            // are returned without tracking parameters.
            if (uri != null && uri.getScheme().startsWith("http") && isTrackingEligible) {
                Uri.Builder uriBuilder = uri.buildUpon();

                // Downloads are marked with appdirect=android, everything else with
                // appview=android.
                if (isDownload) {
                    uriBuilder.appendQueryParameter("appdirect", "android");
                } else {
                    uriBuilder.appendQueryParameter("appview", "android");
                }

                String umdid = SessionHelper.INSTANCE.getUmdid(context);
                // The identifier parameter is only added when the session helper returns an id.
                if (umdid != null) {
                    uriBuilder.appendQueryParameter("identifier", umdid);
                }

                uri = uriBuilder.build();
            }
        }

        return uri;
    }

    /**
     * Returns the first run of uppercase letters, a dash and digits found in the text, e.g.
     * "AB-1234" from "Your code: AB-1234.", or null when there is none.
     */
    @Nullable
    public static String getSmsCode(Context context, String smsText) {
        String smsRegex = context.getString(R.string.formular_pw_sms_regex);
        smsRegex = WordingManager.getInstance().lookup(smsRegex);

        Pattern pat = Pattern.compile("([A-Z]+-\\d+)");
        Matcher m = pat.matcher(smsText);

        String sms = null;
        if (m.find()) {
            sms = m.group();
        }
        return sms;
    }

    /**
     * Restarts at the launcher activity with makeRestartActivityTask, which clears the existing
     * task; if the package has no launch intent nothing happens.
     */
    public static void restartApp(Activity activity) {
        Intent i = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        if (i != null) {
            activity.startActivity(Intent.makeRestartActivityTask(i.getComponent()));
        }
    }

    /**
     * Builds one line per non-null consumption, joined with <br>; "data" entries use the amount-of
     * template and all others the left template, and an empty or null list gives an empty string.
     */
    public static String getConsumptions(Context context, TariffItemData tariffItemData, @StringRes int amountOfResId, @StringRes int leftResid, DecimalFormat decimalFormat) {
        String value = "";
        List<SingleConsumptionData> consumptions = tariffItemData.getConsumptions();
        if ((consumptions != null) && (!consumptions.isEmpty())) {
            for (int i = 0; i < consumptions.size(); i++) {

                SingleConsumptionData consumption = consumptions.get(i);
                if (consumption != null) {
                    String phText;
                    if ((consumption.getType() != null) && consumption.getType().equals("data")) {
                        phText = context.getString(amountOfResId);
                    } else {
                        phText = context.getString(leftResid);
                    }

                    if (i > 0) {
                        value += "<br>";
                    }
                    value += WordingManager.getInstance().lookup(phText, phText);
                    // {CONSUMPTION} is max minus left in the number's default string form, so max
                    // 10 and left 4 give 6.
                    value = value.replace("{CONSUMPTION}", (consumption.getMax() - consumption.getLeft()) + "");

                    CharSequence unit = consumption.getUnit();
                    if (unit != null) {
                        value = value.replace("{UNIT}", consumption.getUnit().toUpperCase());
                    }

                    // Only GB amounts go through the supplied DecimalFormat; every other unit uses
                    // the plain string form of max.
                    if ((consumption.getUnit() != null) && consumption.getUnit().toUpperCase().equals("GB")) {
                        value = value.replace("{AMOUNT}", decimalFormat.format(consumption.getMax()));
                    } else {
                        value = value.replace("{AMOUNT}", consumption.getMax() + "");
                    }
                }
            }
        }

        return value;
    }

    /**
     * Saves downloaded image on local storage
     *
     * @param context Current context
     * @param filename Filename of saved image
     * @param wordingKey Wording key holding the image URL
     * @param baseUrl Image URL to use instead of the wording value, if not empty
     * @param listener Listener to get notified when loading and saving is complete
     */
    public static void loadAndSaveImage(final Context context, final String filename, String wordingKey, @Nullable final String baseUrl, LoadImageListener listener) {
        // A non-empty baseUrl wins over the wording value; otherwise the image URL is looked up
        // under wordingKey.
        String imagePath;
        if (TextUtils.isEmpty(baseUrl)) {
            imagePath = WordingManager.getInstance().lookup(wordingKey);
        } else {
            imagePath = baseUrl;
        }

        // DiskCacheStrategy.DATA makes Glide keep the downloaded source data in its disk cache,
        // separate from the PNG written to the app cache below.
        Glide.with(context).asBitmap().load(imagePath).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    // The file name is taken as given and placed directly in the cache directory,
                    // so an existing file of that name is overwritten.
                    File imageStoragePath = new File(context.getCacheDir(), filename);
                    FileOutputStream fileOutputStream = new FileOutputStream(imageStoragePath);

                    // The bitmap is re-encoded as PNG regardless of the source format.
                    resource.compress(Bitmap.CompressFormat.PNG, IMAGE_COMPRESSION_QUALITY, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();

                    if (listener != null) {
                        listener.onSuccess(resource);
                    }
                } catch (Exception e) {
                    Timber.e(e, "Exception while saving downloaded image");
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Download or decode failures also end in onFailure, so every call reports exactly
                // one outcome when a listener is set.
                super.onLoadFailed(errorDrawable);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * A null callout gives black; a null colour scheme becomes an empty string so the String
     * switch, which throws on null, falls through to the primary colour.
     */
    public static int getCalloutBackgroundColor(Context context, Callout callout, Boolean isDarkTheme) {
        int color = Color.BLACK;

        if (callout != null) {
            String colorScheme = "";
            if (callout.getColorScheme() != null) {
                colorScheme = callout.getColorScheme();
            }

            switch (colorScheme) {
                case "tertiary":
                    color = ContextCompat.getColor(context, R.color.colorCalloutTertiary);
                    break;
                case "secondary":
                    // The theme flag only matters for the secondary scheme, which has separate
                    // dark and light colours.
                    if (isDarkTheme) {
                        color = ContextCompat.getColor(context, R.color.colorCalloutSecondayDark);
                    } else {
                        color = ContextCompat.getColor(context, R.color.colorCalloutSecondayLight);
                    }
                    break;
                case "primary":
                default:
                    color = ContextCompat.getColor(context, R.color.colorCalloutPrimary);
                    break;
            }
        }

        return color;
    }

    /**
     * White text everywhere except the secondary scheme in a light theme, which gets black; a null
     * callout also gives white.
     */
    public static int getCalloutTextColor(Callout callout, Boolean isDarkTheme) {
        int color = Color.WHITE;

        if (callout != null) {
            String colorScheme = "";
            if (callout.getColorScheme() != null) {
                colorScheme = callout.getColorScheme();
            }

            switch (colorScheme) {
                case "secondary":
                    if (!isDarkTheme) {
                        color = Color.BLACK;
                    }
                    break;
                case "primary":
                case "tertiary":
                default:
                    color = Color.WHITE;
                    break;
            }
        }

        return color;
    }

    /**
     * Chooses a wording key from visibility, duration and fallbacks, looks it up, and only for a
     * found duration wording adds the prefix and suffix.
     */
    public static String createDurationText(Context context, Boolean isVisable, DurationData duration, int disabledText, int defaultText, String preText, boolean untiText, String unit) {
        String pHolder;
        String text = "";
        int prefixi = 0;
        int suffix = 0;

        // Only an explicit false hides the duration; a null flag counts as visible.
        if ((isVisable != null) && !isVisable) {
            pHolder = context.getString(disabledText);
        } else if (duration != null) {
            int amount = duration.getAmount();
            // The key combines unit and amount, e.g. unit "month", amount 24 and untiText true
            // give "gui_duration_month_24_abbr"; a null unit leaves the segment empty.
            pHolder = "gui_duration_" + (duration.getUnit() != null ? duration.getUnit() : "") + "_" + amount;
            if (untiText) {
                pHolder += "_abbr";
            }
            // The empty default signals that no wording exists for this duration, which switches
            // to the default text below.
            text = WordingManager.getInstance().lookup(pHolder, "");
            if (!TextUtils.isEmpty(text)) {
                if (preText != null) {
                    prefixi = 1;
                }
                if (!TextUtils.isEmpty(unit)) {
                    suffix = 1;
                }
            } else {
                // no duration wording found, fall back to the default text
                pHolder = context.getString(defaultText);
            }
        } else {
            pHolder = context.getString(defaultText);
        }

        // Fallback keys are looked up with themselves as default; a found duration wording instead
        // gets the prefix joined with a space.
        if (TextUtils.isEmpty(text)) {
            text = WordingManager.getInstance().lookup(pHolder, pHolder);
        } else if (prefixi != 0) {
            text = preText + " " + text;
        }

        // The unit is appended with no space, so duration text "T", preText "P" and unit "U" give
        // "P TU"; fallback texts never get a prefix or suffix.
        if (suffix != 0) {
            text = text + unit;
        }

        return text;
    }

    /**
     * Cool animation to expand view vertically
     *
     * @param view View to expand
     * @param duration Duration of the animation in milliseconds
     * @param targetHeight Final height of the view
     */
    public static void expand(final View view, int duration, int targetHeight) {
        // Animates from the current height to targetHeight; the view is made visible first so the
        // growing height is laid out and drawn.
        int prevHeight  = view.getHeight();
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(animation -> {
            // Each frame writes the height into the layout params and requests a new layout; after
            // the end the height stays fixed at targetHeight instead of wrapping its content.
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        // The accelerate interpolator starts slowly and speeds up toward the end of the duration.
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }


    // ================================================
    // INTERFACE
    // ================================================

    /**
     * Interface to get notified when download and saving is done
     */
    public interface LoadImageListener {
        /**
         * Will be called when image was loaded and saved successfully
         *
         * @param bitmap Bitmap which was downloaded
         */
        void onSuccess(@Nullable Bitmap bitmap);

        /**
         * Will be called when loading and saving image has failed
         */
        void onFailure();
    }
}
