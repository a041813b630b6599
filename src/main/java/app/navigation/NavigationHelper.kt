/*
 * Gathers navigation helpers into a stateless singleton. It resets session flags on AccountManager
 * and StatusMessages, and turns deep link URIs into ParcelableBundles through DeeplinkHandler
 * keys. It copies push notification extras into AppConfig and builds positional DialogBundles that
 * DialogManager displays. All state it touches lives in those other singletons. splitDeepLink also
 * changes AppConfig's user agent for some links as a side effect, so callers get both a bundle and
 * an altered config.
 */
package app.navigation

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import de.elralia.android.model.singleton.DialogManager.OnDialogButtonClickListener
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import app.session.AppConfig
import de.elralia.android.R
import de.elralia.android.model.apimodel.ParcelableBundle
import de.elralia.android.model.apimodel.PWResetOptionData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.DeeplinkHandler
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.StatusMessages
import de.elralia.android.model.utils.UiHelpers
import timber.log.Timber

object NavigationHelper {

    /**
     * Refreshes the activity's status message view, passing true exactly when ResponseCacheHelper
     * reports no network.
     */
    fun updateAnalyticsConsent(activity: Activity) {
        StatusMessages.updateActivityView(activity, !ResponseCacheHelper.isNetworkAvailable(activity))
    }

    /**
     * Clears both the update-available and biometrics-available flags on the shared
     * AccountManager.
     */
    fun clearSession() {
        AccountManager.getInstance().setUpdateAvailable(false)
        AccountManager.getInstance().setBiometricsAvailable(false)
    }

    fun resetSessionState(context:Context) {
        // Reset internal state for session.
        AccountManager.getInstance().recentlyVerified = false
        AccountManager.getInstance().sessionFlag = false // reset
        StatusMessages.publishMessage(context, false) // reset
    }

    /**
     * Picks a DeeplinkHandler key from the URI's last path segment, and for some segments also
     * from the fragment or query. It returns null for a URI without path segments or with an
     * unknown last segment. Example: a path ending in dashboard, with ?value=5#MyOffersTariffs,
     * sets user agent status and returns the dashboard-MyOffersTariffs parse with value 5.
     */
    fun splitDeepLink(rawData: Uri, pdUrl: String?): ParcelableBundle? {

        if (rawData.pathSegments.size > 0) {
            // Concatenating with an empty string gives a non-null String for the when match below.
            val lastSegment = "" + rawData.lastPathSegment
            Timber.tag("Deeplink").d("lastSegment: %s", lastSegment)

            return when (lastSegment) {
                "tarifoption" -> {
                    // A missing iid is stored as the text null, because concatenating a null with
                    // a string yields that text.
                    val iid = "" + rawData.getQueryParameter("iid")
                    val intent = Bundle().apply {
                        putString("iid", iid)
                    }
                    // The tarifoption segment is parsed under the different key tarifoptionen,
                    // with iid carried in the extras bundle.
                    DeeplinkHandler.parseDeeplink("tarifoptionen", null, intent)
                }

                "dashboard" -> {
                    val value = "" + rawData.getQueryParameter("value")
                    // The plain dashboard parse always runs first and is kept only when the
                    // fragment matches none of the three MyOffers names.
                    var deeplink = DeeplinkHandler.parseDeeplink(lastSegment, value, null)
                    AppConfig.setUserAgent("status")
                    val fragment = "" + rawData.fragment
                    // Add fragment name if available
                    when (fragment) {
                        "MyOffersPromotions" -> {
                            deeplink = DeeplinkHandler.parseDeeplink("dashboard-MyOffersPromotions", value, null)
                        }
                        "MyOffersTariffs" -> {
                            deeplink = DeeplinkHandler.parseDeeplink("dashboard-MyOffersTariffs", value, null)
                        }
                        "MyOffersOptions" -> {
                            deeplink = DeeplinkHandler.parseDeeplink("dashboard-MyOffersOptions", value, null)
                        }
                    }
                    deeplink
                }

                "promos" -> {
                    // Unlike the iid cases, PROMO_ID stores getQueryParameter's result directly,
                    // so it can be null, and PROMO_DETAIL_URL carries pdUrl as given.
                    val extras = Bundle().apply {
                        putString("PROMO_DETAIL_URL", pdUrl)
                        putString("PROMO_ID", rawData.getQueryParameter("iid"))
                    }
                    DeeplinkHandler.parseDeeplink(lastSegment, null, extras)
                }

                "tarif" -> {
                    val iid = "" + rawData.getQueryParameter("iid")
                    val intent = Bundle().apply {
                        putString("iid", iid)
                    }
                    DeeplinkHandler.parseDeeplink(lastSegment, null, intent)
                }

                "meine-daten" -> {
                    // Each known fragment selects the key meine-daten_ followed by that fragment;
                    // any other or missing fragment falls back to the plain meine-daten key.
                    val fragment = "" + rawData.fragment
                    AppConfig.setUserAgent("account")
                    when (fragment) {
                        "paymentData" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_paymentData", null, null)
                        }
                        "mnpOut" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_mnpOut", null, null)
                        }
                        "billing" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_billing", null, null)
                        }
                        "adconsent" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_adconsent", null, null)
                        }
                        "sim" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_sim", null, null)
                        }
                        "acrSetting" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_acrSetting", null, null)
                        }
                        "evnSetting" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_evnSetting", null, null)
                        }
                        "customerData" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_customerData", null, null)
                        }
                        "gdprData" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_gdprData", null, null)
                        }
                        "password" -> {
                            DeeplinkHandler.parseDeeplink("meine-daten_password", null, null)
                        }
                        else -> DeeplinkHandler.parseDeeplink(lastSegment, null, null)
                    }
                }

                "postfach",
                "komfortaufladung" -> {
                    // Both segments set the user agent to status:auto topup before parsing under
                    // their own segment name.
                    AppConfig.setUserAgent("status:auto topup")
                    DeeplinkHandler.parseDeeplink(lastSegment, null, null)
                }

                "meine-services",
                "freunde-werben" -> DeeplinkHandler.parseDeeplink(lastSegment, null, null)

                "gewinnspiel" -> {
                    // gewinnspiel maps to the separate key customCampaign2.
                    DeeplinkHandler.parseDeeplink("customCampaign2", null, null)
                }
                else -> null
            }
        }
        // Reached only when the URI has no path segments, because every branch of the when above
        // returns.
        return null
    }

    /**
     * Reads the push data extras of the intent and hands them to AppConfig.
     *
     * @param receivedIntent
     */
    fun handlePushIntent(receivedIntent: Intent) {
        val cid = receivedIntent.getStringExtra("cid")
        val appolloid = receivedIntent.getStringExtra("appolloid")
        val ti = receivedIntent.getStringExtra("notification_title")
        val idc = receivedIntent.getStringExtra("deeplink")
        // A missing or empty channel extra falls back to app, so setRegionCode always receives a
        // non-empty value.
        var env = receivedIntent.getStringExtra("channel")
        if (env == null || env.isEmpty()) {
            env = "app"
        }

        // The other four extras are applied only when present; an absent extra leaves the earlier
        // AppConfig value in place.
        cid?.let {
            AppConfig.setAuthToken(it)
        }
        appolloid?.let {
            AppConfig.setApiKey(it)
        }
        ti?.let {
            AppConfig.setBaseUrl(it)
        }
        idc?.let {
            AppConfig.setClientId(it)
        }
        AppConfig.setRegionCode(env)
    }

    /**
     * Show dialog with positive & negative buttons.
     */
    fun showConfirmDialog(context: Context) {
        // Each resource string serves as the lookup key in WordingManager, and the looked-up text
        // is what the dialog shows.
        val mWording = WordingManager.getInstance()
        val headline = mWording.lookup(context.getString(R.string.FlashDialogIntroHeadline))
        val text = mWording.lookup(context.getString(R.string.FlashDialogIntroText))
        val negative = mWording.lookup(context.getString(R.string.FlashDialogIntroButtonLater))
        val positive = mWording.lookup(context.getString(R.string.FlashDialogIntroButtonDownload))

        // DialogBundle arguments are positional: headline, text, positive label and negative label
        // fill positions 2, 3, 4 and 6, and every other slot stays null, false or 0.
        val params = DialogBundle(
            null,
            headline,
            text,
            positive,
            false,
            negative,
            false,
            null,
            false,
            0,
            null,
            false,
            false,
            false,
            null,
            null
        )

        DialogManager.showDialog(context, params.toBundle(), object : OnDialogButtonClickListener {
            override fun onInputSubmit(
                activity: Activity,
                dialog: Dialog,
                input: String
            ) {
                // noop
            }

            /**
             * On clicking the first dialog button.
             * Redirect to app store
             * @param activity
             * @param button
             */
            override fun onButtonClick(
                activity: Activity,
                arg: String?,
                button: View
            ) {
                // Only the main button opens the app store; clicks on any other button do nothing
                // here.
                if (R.id.dialog_btn_main == button.id) {
                    UiHelpers.openAppStore(activity)
                }
            }
        })
    }

    /**
     * Shows the password reset dialog with the phone number filled into the text.
     * @param resetOptions
     */
    fun showPasswordResetDialog(context: Context, resetOptions: PWResetOptionData, listener: OnDialogButtonClickListener) {
        val msisdn = resetOptions.msisdn
        val msisdnShortend = resetOptions.msisdnShortend
        // The cancel, body and confirm texts start as resource strings and are replaced below by
        // their WordingManager lookups.
        var receiver = context.getString(R.string.password_forgotten_box_cancel) // no
        var text: String =
            context.getString(R.string.password_forgotten_box1_text) // dialog text

        var confirm = context.getString(R.string.password_forgotten_box_confirm) // yes

        val mWording = WordingManager.getInstance()
        receiver = mWording.lookup(receiver)
        text = mWording.lookup(text)
        confirm = mWording.lookup(confirm)

        // The shortened number is preferred, and the full msisdn fills {PHONE} only when the
        // shortened one is null or empty. Every occurrence of the placeholder is replaced.
        if (!TextUtils.isEmpty(msisdnShortend))
            text = text.replace("{PHONE}", msisdnShortend)
        else
            text = text.replace("{PHONE}", msisdn)

        // Same positional layout as the confirm dialog, but with an empty headline, confirm as the
        // positive label and receiver as the negative one.
        val bundle = DialogBundle(
            null,
            "",
            text,
            confirm,
            false,
            receiver,
            false,
            null,
            false,
            0,
            null,
            false,
            false,
            false,
            null,
            null
        )

        // The caller's listener receives every button click, so the caller decides what each
        // choice does.
        DialogManager.showDialog(context, bundle.toBundle(), listener)
    }

    /**
     * Show popup alert.
     * @param context
     */
    fun showDebuggerWarning(context: Context) {
        // A single OK button with a fixed German headline and text that bypass WordingManager.
        val bundle = DialogBundle(
            null,
            "Warnung",
            "Mit angeschlossenem Debugger kann die App nicht verwendet werden.",
            "OK", // confirm
            false,
            null,
            false,
            null,
            false,
            0,
            null,
            false,
            false,
            false,
            null,
            null
        )
        // With a null listener, no click callback is attached to this dialog.
        DialogManager.showDialog(context, bundle.toBundle(), null)
    }
}
