/*
 * Turns deeplink link names into coded ParcelableBundle targets and routes each code to a screen,
 * a tab, an activity result or an external browser. parseDeeplink maps a link string plus an
 * optional iid and params to a numeric code. handleDeeplink then switches on that code and calls
 * one handler. Each handler checks the stored session cookie through isLoggedIn, and for some
 * codes also the user type from UserDataManager. Logged in, a handler builds an argument Bundle
 * and opens its target through NavigationManager, mostly from the shared main-thread Handler after
 * a fixed delay. Logged out, many handlers instead store the bundle on ElraliaFragmentManager's
 * apiModel.
 */
package de.elralia.android.model.singleton

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

import de.elralia.android.model.apimodel.ParcelableBundle
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.fragment.RootFragment
import de.elralia.android.ui.fragment.dashboard.TariffDetailFragment
import de.elralia.android.ui.fragment.dashboard.TariffFragment
import de.elralia.android.ui.fragment.dashboard.forms.ChargeComfortFragment
import de.elralia.android.ui.fragment.dashboard.forms.TopupVoucherFragment
import de.elralia.android.ui.fragment.profile.forms.ACRFragment
import de.elralia.android.ui.fragment.profile.forms.ChangeAddressFragment
import de.elralia.android.ui.fragment.profile.forms.ChangeBillingFragment
import de.elralia.android.ui.fragment.profile.forms.ChangePasswordFragment
import de.elralia.android.ui.fragment.profile.forms.ChangePaymentFragmentSepa
import de.elralia.android.ui.fragment.profile.forms.ChoosePaymentFragment
import de.elralia.android.ui.fragment.profile.forms.GDPRConsentFragment
import de.elralia.android.ui.fragment.profile.forms.ProfileExportFragment
import de.elralia.android.ui.fragment.profile.forms.ReportsFragment
import de.elralia.android.ui.fragment.promo.PromoAdConsentDetailFragment
import de.elralia.android.ui.fragment.promo.PromoDetailWebviewFragment
import de.elralia.android.ui.fragment.promo.ScratchPromoFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.BelatedMnpCheckFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.MnpInfoFragment


import app.image.UrlBuilder

import timber.log.Timber

/**
 * Centralized deep link dispatcher.
 */
object DeeplinkHandler {

    /**
     * A single Handler on the main looper is shared by every delayed open below. Each posted
     * lambda captures the activity it was given. Nothing in this object removes posted callbacks,
     * so each one runs once its delay has passed.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // ── Main dispatcher ─────────────────────────────────────────────────────

    @JvmStatic
    fun handleDeeplink(activity: AppCompatActivity, apiModel: ParcelableBundle?, launcher: ActivityResultLauncher<Intent>? = null) {
        Timber.tag("Deeplink").d("handleDeeplink: %s", apiModel)
        Timber.i("Method : handleDeeplink | DeeplinkTarget : ${apiModel?.code}")

        // A null bundle is logged above and then ignored, so parseDeeplink's null result can be
        // passed straight in.
        apiModel ?: return

        // Each code has exactly one handler. A code with no branch here falls through and nothing
        // happens. For example, parseDeeplink("tarif", iid, params) yields 32, which reaches
        // deeplinkToTarif.
        when (apiModel.code) {
            1 -> handleTariffDetail(activity, apiModel)
            2 -> handleTariffDetailType63(activity, apiModel)
            4 -> handleTopupVoucher(activity, apiModel)
            6 -> handleChangeAddress(activity, apiModel)
            7 -> handlePaymentSetup(activity, apiModel)
            8 -> handleGdprConsent(activity, apiModel)
            9 -> handleBelatedMnp(activity, apiModel)
            // Code 10 runs only when a launcher was supplied, because the launcher is handed on to
            // NavigationManager.openModal; without one the call is skipped.
            10 -> launcher?.let { handleDetailsDeeplink(activity, apiModel, it) }
            // Code 11 is acted on only when the user type is PUC. For any other type nothing runs,
            // so the bundle is not stored either.
            11 ->
                if (UserDataManager.getInstance().getUserType(activity) == "PUC") handleModalDeeplink(activity, apiModel)
            12 -> handleRenewContract(activity, apiModel)
            13 -> showScratchPromo(activity)
            14 -> handlePromoWebview(activity, apiModel)
            16 -> handleInbox(activity, apiModel)
            17 -> handleChangePassword(activity, apiModel)
            18 -> handleChangeAddressDeeplink(activity, apiModel)
            19 -> handlePaymentData(activity, apiModel)
            20 -> handleProfileSim(activity, apiModel)
            21 -> handleReports(activity, apiModel)
            22 -> handleChangeBilling(activity, apiModel)
            23 -> handleGdprData(activity, apiModel)
            24 -> handleMnpInfo(activity, apiModel)
            25 -> handleProfileExport(activity, apiModel)
            26 -> handleServicesTab(activity, apiModel)
            27 -> handleTariffOptions(activity, apiModel)
            28 -> handleTariffTab(activity, apiModel)
            29 -> handleTariffPromotions(activity, apiModel)
            30 -> handleChargeComfort(activity, apiModel)
            31 -> handleServiceInbox(activity, apiModel)
            32 -> deeplinkToTarif(activity, apiModel)
            33 -> handlePromoWebviewDeeplink(activity, apiModel)
            34 -> deeplinkToTarifOptions(activity, apiModel)
            35 -> deeplinkToBrowser(activity, apiModel)
            36 -> handleAcrSettings(activity, apiModel)
            37 -> handleFriendsReferral(activity, apiModel)
        }
    }

    // ── Individual handlers ─────────────────────────────────────────────────

    /** Opens the tariff detail screen (type 61) for a pending deeplink target. */
    fun handleTariffDetail(activity: AppCompatActivity, apiModel: ParcelableBundle?) {
        if (apiModel == null) return
        // An empty or null label ends the call without storing anything. Logged out, the bundle is
        // stored on ElraliaFragmentManager; logged in, the detail opens at once rather than
        // through the delayed post most other handlers use.
        if (!TextUtils.isEmpty(apiModel.label)) {
            if (!isLoggedIn(activity)) {
                ElraliaFragmentManager.getInstance().apiModel = apiModel
            } else {
                val bundle = Bundle()
                bundle.putString("TARIFF_ID", apiModel.label)
                bundle.putInt("TYPE", 61)
                // Example: label "T1" gives TARIFF_ID "T1" and TYPE 61, opened with navigation
                // index 1.
                NavigationManager.openFragment(activity, TariffDetailFragment::class.java, bundle, 1)
            }
        }
    }

    private fun openTariffDetailType61(args: Bundle, activity: AppCompatActivity) {
        // Adds TYPE 61 to the caller's bundle in place, so that bundle must already hold
        // TARIFF_ID; deeplinkToTarif builds it.
        args.putInt("TYPE", 61)
        NavigationManager.openFragment(activity, TariffDetailFragment::class.java, args, 1)
    }

    private fun openTariffDetailType63(args: Bundle, activity: AppCompatActivity) {
        // Adds TYPE 63 to the caller's bundle in place before opening; deeplinkToTarifOptions
        // builds it.
        args.putInt("TYPE", 63)
        NavigationManager.openFragment(activity, TariffDetailFragment::class.java, args, 1)
    }

    /** Opens the tariff detail screen (type 63) for a pending deeplink target. */
    fun handleTariffDetailType63(activity: AppCompatActivity, deepLinkData: ParcelableBundle?) {
        // Unlike handleTariffDetail, a logged-out call returns here without storing the bundle.
        if (deepLinkData == null || TextUtils.isEmpty(deepLinkData.label)) return
        if (!isLoggedIn(activity)) return
        val bundle = Bundle()
        bundle.putString("TARIFF_ID", deepLinkData.label)
        bundle.putInt("TYPE", 63)
        NavigationManager.openFragment(activity, TariffDetailFragment::class.java, bundle, 1)
    }

    fun handleRenewContract(activity: AppCompatActivity, apiModel: ParcelableBundle?) {
        apiModel ?: return
        // A null label is passed through as a null TARIFF_ID. The two boolean flags are the only
        // difference from a plain type-61 detail. Logged out, nothing is stored.
        if (isLoggedIn(activity)) {
            val bundle = Bundle()
            bundle.putBoolean("ARGS_SHOW_WITHDRAW_CANCELATION_DIALOG", true)
            bundle.putBoolean("ARGS_SHOW_OWN_TARIF", true)
            bundle.putString("TARIFF_ID", apiModel.label)
            bundle.putInt("TYPE", 61)
            NavigationManager.openFragment(activity, TariffDetailFragment::class.java, bundle, 1)
        }
    }

    /** Selects the tariffs tab and scrolls to the tariff options section. */
    fun handleTariffOptions(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            // The label goes under key TariffFragment, and scrollPosition names the section. Tab 1
            // is changed with these args after 500 ms.
            args.putString("TariffFragment", apiModel.label)
            args.putString("scrollPosition", "scrollOptions")
            mainHandler.postDelayed({ openTariffScroll(activity, args) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the tariff detail screen (type 63) for the tariff id in the deeplink extras. */
    fun deeplinkToTarifOptions(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        Timber.tag("Deeplink").d("deeplinkToTarifOptionen: %s", apiModel)
        if (isLoggedIn(activity)) {
            val args = Bundle()
            // The tariff id is read from the extras key iid, not from the label. Null extras or a
            // missing key leave TARIFF_ID null.
            args.putString("TARIFF_ID", apiModel.extras?.getString("iid"))
            // openTariffDetailType63 adds TYPE 63 to this same bundle when it runs 100 ms later.
            mainHandler.postDelayed({ openTariffDetailType63(args, activity) }, 100L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Selects the tariffs tab and scrolls to the promotions section. */
    fun handleTariffPromotions(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("TariffFragment", apiModel.label)
            // Differs from handleTariffOptions only in the section key scrollPromotion and in the
            // helper it posts.
            args.putString("scrollPosition", "scrollPromotion")
            mainHandler.postDelayed({ openTariffPromotionsScroll(activity, args) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    fun handleModalDeeplink(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        // Logged out, the bundle is stored. Logged in, the kind of host activity decides whether
        // the bundle is returned as a result or the tariff tab is scrolled in place.
        if (isLoggedIn(activity)) {
            // Inside a ModalActivity the deeplink is handed back as the activity result.
            if (activity is ModalActivity) {
                val intent = Intent()
                intent.putExtra("deeplink", apiModel)
                activity.setResult(Activity.RESULT_OK, intent)
                // setResult comes before finish, so the RESULT_OK intent carrying extra deeplink
                // is what the launching activity receives.
                activity.finish()
            } else {
                showTariffTab(activity, apiModel)
            }
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    fun showTariffTab(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        // The tab switch comes first, and the child fragment is then looked up immediately. If the
        // RootFragment tagged TariffFragment or its TariffFragment child is not in the fragment
        // manager yet, the chain yields null and no scroll is applied.
        NavigationManager.changeTab(activity, 1)
        val fragmentManager = activity.supportFragmentManager
        val tariff = fragmentManager
            .findFragmentByTag("TariffFragment") as RootFragment?
        val tariffFragment = tariff
            ?.childFragmentManager
            ?.findFragmentByTag(TariffFragment::class.java.canonicalName) as TariffFragment?
        val hasHardware = apiModel.extras?.getBoolean("PROMO_TARIFF_WITH_HARDWARE") ?: false
        // hasHardware is false when extras are null or lack PROMO_TARIFF_WITH_HARDWARE. The scroll
        // target is always scrollTariff here.
        tariffFragment?.applyScrollTarget("scrollTariff", hasHardware)
    }

    /** Switches to the tariffs tab and scrolls directly to the current tariff section (PUC users only). */
    fun handleTariffTab(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        // Non-PUC users are skipped whether logged in or not, so nothing is stored for them.
        if (UserDataManager.getInstance().getUserType(activity) == "PUC") {
            if (isLoggedIn(activity)) {
                val args = Bundle()
                args.putString("TariffFragment", apiModel.label)
                args.putString("scrollPosition", "scrollTariff")
                mainHandler.postDelayed({ openTariffScrollTariff(activity, args) }, 500L)
            } else {
                ElraliaFragmentManager.getInstance().apiModel = apiModel
            }
        }
    }

    /** Opens the topup voucher screen for a pending deeplink target. */
    fun handleTopupVoucher(activity: AppCompatActivity, apiModel: ParcelableBundle?) {
        if (apiModel == null) return
        // Only the nullness of apiModel matters here. Logged out, nothing is stored; logged in,
        // the voucher modal opens after 500 ms with SUB_CONTENT 69.
        if (isLoggedIn(activity)) {
            val bundle = Bundle()
            bundle.putInt("SUB_CONTENT", 69)
            mainHandler.postDelayed({ openTopupVoucher(activity, bundle) }, 500L)
        }
    }

    /** Opens the GDPR consent management screen for a pending deeplink target. */
    fun handleGdprConsent(activity: AppCompatActivity, apiModel: ParcelableBundle?) {
        if (apiModel == null) return
        if (isLoggedIn(activity)) {
            Bundle().putInt("SUB_CONTENT", 4)
            // openGdprConsent opens the modal with null arguments. handleGdprData is the variant
            // that passes SUB_CONTENT.
            mainHandler.postDelayed({ openGdprConsent(activity) }, 500L)
        }
    }

    /** Opens the change-address screen for a pending deeplink target. */
    fun handleChangeAddress(activity: AppCompatActivity, apiModel: ParcelableBundle?) {
        // A null bundle and a logged-out session both return without storing anything.
        if (apiModel == null || !isLoggedIn(activity)) return
        val bundle = Bundle()
        bundle.putInt("SUB_CONTENT", 8)
        mainHandler.postDelayed({ openChangeAddress(activity, bundle) }, 500L)
    }

    /** Opens the belated MNP check screen for a pending deeplink target. */
    fun handleBelatedMnp(activity: AppCompatActivity, apiModel: ParcelableBundle?) {
        // Same guard as handleChangeAddress; the belated MNP check modal receives SUB_CONTENT 80
        // after 500 ms.
        if (apiModel == null || !isLoggedIn(activity)) return
        val bundle = Bundle()
        bundle.putInt("SUB_CONTENT", 80)
        mainHandler.postDelayed({ openBelatedMnpCheck(activity, bundle) }, 500L)
    }

    fun handleServiceInbox(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        // Logged in, this switches to tab 4 after 500 ms and opens no screen. Logged out, the
        // bundle is stored.
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("ProfileFragment", apiModel.label)
            mainHandler.postDelayed({ openServiceTab(activity) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the scratch promo after a short delay. */
    fun showScratchPromo(activity: AppCompatActivity) {
        // Runs whatever the login state and stores nothing. openScratchPromo adds noBottomInset
        // true to the modal arguments.
        mainHandler.postDelayed({ openScratchPromo(activity) }, 500L)
    }

    /** Opens the promo detail WebView with the launcher for a pending deeplink target. */
    fun handleDetailsDeeplink(activity: AppCompatActivity, apiModel: ParcelableBundle?, launcher: ActivityResultLauncher<Intent>) {
        // A non-empty label is required. Logged out, the bundle is stored; logged in, the WebView
        // opens as a modal using the launcher from handleDeeplink.
        if (apiModel == null || TextUtils.isEmpty(apiModel.label)) return
        if (!isLoggedIn(activity)) {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        } else {
            // When extras exist, the bundle returned by apiModel.extras becomes the argument
            // bundle and receives the keys written below. Only missing extras get a fresh Bundle.
            val args = apiModel.extras ?: Bundle()
            args.putString("PROMO_ID", apiModel.label)
            args.putInt("BackgroundColor", -1)
            // When extras were null, this reads null, because the fresh Bundle above is not what
            // extras returns.
            args.putString("WebViewUrl", apiModel.extras?.getString("PROMO_DETAIL_URL"))
            args.putInt("SUB_CONTENT", 76)
            NavigationManager.openModal(activity, PromoDetailWebviewFragment::class.java, args, launcher)
        }
    }

    /** Opens the promo ad-consent detail screen for a pending deeplink target. */
    fun handlePromoWebview(activity: AppCompatActivity, apiModel: ParcelableBundle?) {
        if (apiModel == null || TextUtils.isEmpty(apiModel.label)) return
        if (!isLoggedIn(activity)) {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        } else {
            // The extras bundle is reused in the same way as in handleDetailsDeeplink. It is then
            // given PROMO_ID, SUB_CONTENT 77, actionBarButton 2, BACK_TARGET StatusFragment and
            // ADD_TO_BACK_STACK false.
            val args = apiModel.extras ?: Bundle()
            args.putString("PROMO_ID", apiModel.label)
            args.putInt("SUB_CONTENT", 77)
            args.putInt("actionBarButton", 2)
            args.putString("BACK_TARGET", "StatusFragment")
            args.putBoolean("ADD_TO_BACK_STACK", false)
            val promoDetailArgs = args
            // The ad-consent modal opens 100 ms later.
            mainHandler.postDelayed({ openPromoAdConsentDetail(activity, promoDetailArgs) }, 100L)
        }
    }

    /** Opens the change-address form from the profile for a pending deeplink target. */
    fun handleChangeAddressDeeplink(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        // Opens the same ChangeAddressFragment modal with SUB_CONTENT 8 as handleChangeAddress. It
        // also passes BACK_TARGET ProfileFragment and actionBarButton 2, and a logged-out call is
        // stored rather than discarded.
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("ChangeAddressFragment", apiModel.label)
            args.putString("BACK_TARGET", "ProfileFragment")
            args.putInt("actionBarButton", 2)
            args.putInt("SUB_CONTENT", 8)
            mainHandler.postDelayed({ openChangeAddressParams(activity, args) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Switches to the services tab. */
    fun handleServicesTab(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("ServiceFragment", apiModel.label)
            args.putInt("SUB_CONTENT", 0)
            // Logged in, the posted openInboxTab switches to tab 3 after 500 ms and passes no
            // arguments.
            mainHandler.postDelayed({ openInboxTab(activity) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    fun handleInbox(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("InboxFragment", apiModel.label)
            // Logged in, the posted openInbox switches to tab 2 after 500 ms.
            mainHandler.postDelayed({ openInbox(activity) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    fun handleChangePassword(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("BACK_TARGET", "StatusFragment")
            args.putInt("SUB_CONTENT", 0)
            // ChangePasswordFragment opens as a fragment with navigation index 4, not as a modal.
            mainHandler.postDelayed({ openChangePassword(activity, args) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the SEPA payment form for PUC users and the payment choice for PUA users. */
    fun handlePaymentData(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        // Only PUC and PUA are handled. A logged-in user of any other type gets no navigation, and
        // the bundle is not stored either.
        if (isLoggedIn(activity)) {
            val args = Bundle()
            val userType = UserDataManager.getInstance().getUserType(activity)
            if (userType == "PUC") {
                args.putString("ChangePaymentFragmentSepa", apiModel.label)
                args.putInt("SUB_CONTENT", 13)
                // PUC opens the SEPA form as a modal with SUB_CONTENT 13, and PUA opens the
                // payment choice as a modal with SUB_CONTENT 11. handlePaymentSetup opens the same
                // fragments as plain fragments instead.
                mainHandler.postDelayed({ openChangePaymentSepaParams(activity, args) }, 500L)
            } else if (userType == "PUA") {
                args.putString("ChoosePaymentFragment", apiModel.label)
                args.putInt("SUB_CONTENT", 11)
                mainHandler.postDelayed({ openChoosePaymentParams(activity, args) }, 500L)
            }
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the export-profile screen for a pending deeplink target. */
    fun handleProfileExport(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("ProfileExportFragment", apiModel.label)
            args.putInt("SUB_CONTENT", 20)
            // ProfileExportFragment opens as a fragment with navigation index 4, not as a modal.
            mainHandler.postDelayed({ openProfileExport(activity, args) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the outgoing-MNP info screen for a pending deeplink target. */
    fun handleMnpInfo(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("MnpInfoFragment", apiModel.label)
            args.putInt("SUB_CONTENT", 23)
            // MnpInfoFragment opens as a fragment with navigation index 4.
            mainHandler.postDelayed({ openMnpInfo(activity, args) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the GDPR consent screen from the profile and keeps the deeplink pending. */
    fun handleGdprData(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("GDPRConsentFragment", apiModel.label)
            args.putInt("SUB_CONTENT", 4)
            // The bundle is stored even when logged in, before the delayed open, so
            // ElraliaFragmentManager holds it in both branches. The modal receives SUB_CONTENT 4,
            // unlike openGdprConsent's null arguments.
            ElraliaFragmentManager.getInstance().apiModel = apiModel
            mainHandler.postDelayed({ openGdprConsentParams(activity, args) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the change-billing screen for PUC users. */
    fun handleChangeBilling(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        // Only PUC is handled. Other types are skipped in both login states, so nothing is stored
        // for them.
        if (UserDataManager.getInstance().getUserType(activity) == "PUC") {
            if (isLoggedIn(activity)) {
                val args = Bundle()
                args.putString("ChangeBillingFragment", apiModel.label)
                args.putInt("SUB_CONTENT", 16)
                mainHandler.postDelayed({ openChangeBilling(activity, args) }, 500L)
            } else {
                ElraliaFragmentManager.getInstance().apiModel = apiModel
            }
        }
    }

    /** Opens the account-reports list for PUC users. */
    fun handleReports(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        // Same PUC-only gate as handleChangeBilling. The reports modal gets BACK_TARGET
        // ProfileFragment and SUB_CONTENT 2.
        if (UserDataManager.getInstance().getUserType(activity) == "PUC") {
            if (isLoggedIn(activity)) {
                val args = Bundle()
                args.putString("ReportsFragment", apiModel.label)
                args.putString("BACK_TARGET", "ProfileFragment")
                args.putInt("SUB_CONTENT", 2)
                mainHandler.postDelayed({ openReports(activity, args) }, 500L)
            } else {
                ElraliaFragmentManager.getInstance().apiModel = apiModel
            }
        }
    }

    /** Opens the profile SIM management section. */
    fun handleProfileSim(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putString("ProfileFragment", apiModel.label)
            args.putString("scroll", "sim")
            args.putInt("SUB_CONTENT", 30)
            // No screen is opened here; tab 4 is changed with args carrying scroll sim and
            // SUB_CONTENT 30.
            mainHandler.postDelayed({ openProfileSim(activity, args) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the ACR settings screen. */
    fun handleAcrSettings(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putInt("SUB_CONTENT", 24)
            // The ACR modal is posted after 200 ms, a shorter delay than most handlers use, and
            // receives SUB_CONTENT 24.
            mainHandler.postDelayed({ openAcrSettings(activity, args) }, 200L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Switches to the start tab with the friends referral content. */
    fun handleFriendsReferral(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            val args = Bundle()
            args.putInt("SUB_CONTENT", 93)
            // Tab 0 is changed with SUB_CONTENT 93 in its args.
            mainHandler.postDelayed({ openStartPage(activity, args) }, 500L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the comfort top-up screen for PUA users. */
    fun handleChargeComfort(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        // Only PUA is handled; ChargeComfortFragment then opens as a fragment with navigation
        // index 0.
        if (UserDataManager.getInstance().getUserType(activity) == "PUA") {
            if (isLoggedIn(activity)) {
                val args = Bundle()
                args.putString("ChargeComfortFragment", apiModel.label)
                args.putInt("SUB_CONTENT", 62)
                mainHandler.postDelayed({ openChargeComfort(activity, args) }, 500L)
            } else {
                ElraliaFragmentManager.getInstance().apiModel = apiModel
            }
        }
    }

    /** Opens the tariff detail screen (type 61) for the tariff id in the deeplink extras. */
    fun deeplinkToTarif(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        Timber.tag("Deeplink").d("deeplinkToTarif: %s", apiModel)
        if (isLoggedIn(activity)) {
            val args = Bundle()
            // Like deeplinkToTarifOptions, but for type 61 after 300 ms. Example: extras iid "abc"
            // becomes TARIFF_ID "abc", and openTariffDetailType61 then adds TYPE 61.
            args.putString("TARIFF_ID", apiModel.extras?.getString("iid"))
            mainHandler.postDelayed({ openTariffDetailType61(args, activity) }, 300L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    fun deeplinkToBrowser(activity: AppCompatActivity, deepLinkData: ParcelableBundle?) {
        if (deepLinkData == null) {
            Timber.w("DeeplinkData", "DeeplinkData is null")
            return
        }
        // Both the url and the cid come from extras. With null extras, url stays null and the
        // method returns at the parse step below after logging.
        var url: String? = deepLinkData.extras?.getString("url")
        Timber.i("Method : deeplinkToBrowser | DeeplinkUrl : $url")
        val cidValue = deepLinkData.extras?.getString("cid")
        // A non-empty cid is added under the name c_id through UrlBuilder.appendParams. An empty
        // cid or a null url leaves the url as it was.
        if (!cidValue.isNullOrEmpty()) {
            val params = HashMap<String, CharSequence>()
            params["c_id"] = cidValue
            if (url != null) {
                url = UrlBuilder.appendParams(url, params)
            }
        }
        // A null url returns here without starting anything. Otherwise buildBrowserIntent chooses
        // which app receives the link.
        val intent = buildBrowserIntent(activity, Uri.parse(url ?: return))
        // If no activity accepts the intent, the ActivityNotFoundException is logged and not
        // rethrown.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w("ActivityNotFoundException %s", e.toString())
        }
    }

    fun handlePasswordReset(activity: AppCompatActivity, deepLink: String) {
        // Only the exact string passwort-vergessen acts; it opens the login screen with
        // PasswordNew and 67. Any other string does nothing.
        if (deepLink == "passwort-vergessen") {
            NavigationManager.openLoginScreen(activity, "PasswordNew", 67)
        }
    }

    // ── Parsing ─────────────────────────────────────────────────────────────

    /** Returns the deeplinks this handler can process. */
    val supportedDeeplinks: List<String>
        get() = listOf("passwort-vergessen")

    /** Returns true when the given deep link is known by this handler. */
    fun isSupportedDeeplink(deepLink: String): Boolean {
        // Exact, case-sensitive match against a list rebuilt on each access. The list holds only
        // passwort-vergessen, the one string handlePasswordReset acts on.
        return supportedDeeplinks.contains(deepLink)
    }

    /** Returns true when a session cookie value is stored. */
    fun isLoggedIn(context: Context): Boolean {
        // Login is judged only by a non-empty APP_SESSION_COOKIE_VALUE stored in SecurePrefs. No
        // other session check happens here.
        val cookie = SecurePrefs.getString(context, "APP_SESSION_COOKIE_VALUE", null)
        return !cookie.isNullOrEmpty()
    }

    /**
     * Parses a raw deeplink path and optional parameters into a typed ParcelableBundle.
     */
    @JvmStatic
    fun parseDeeplink(
        link: String?,
        iid: String?,
        params: Bundle?
    ): ParcelableBundle? {
        // A null link returns null, and so does any unrecognised link through the else branch.
        // handleDeeplink ignores null in both cases.
        if (link == null) return null
        // The second argument is either iid or null, and only some links pass params as a third.
        // For example, "details" with iid "p1" gives code 10 with "p1" and params, while
        // "dashboard" gives 15 with neither. Aliases share codes: bookTariffoption and
        // showTariffOption both give 2. Matching is exact and case-sensitive.
        return when (link) {
            "customCampaign2" ->
                ParcelableBundle(13, null)
            "singleTopup" ->
                ParcelableBundle(3, iid)
            "renewContract" ->
                ParcelableBundle(11, null, params)
            "voucherTopup" ->
                ParcelableBundle(4, null)
            "changeContactdata" ->
                ParcelableBundle(6, null)
            "setupPayment" ->
                ParcelableBundle(7, null)
            "belatedMnp" ->
                ParcelableBundle(9, null)
            "details" ->
                ParcelableBundle(10, iid, params)
            "showTariff" ->
                ParcelableBundle(1, iid)
            "bookTariffoption", "showTariffOption" ->
                ParcelableBundle(2, iid)
            "tarifoptionen" ->
                ParcelableBundle(34, iid, params)
            "dashboard-MyOffersOptions" ->
                ParcelableBundle(27, iid)
            "dashboard-MyOffersPromotions" ->
                ParcelableBundle(29, iid)
            "dashboard-MyOffersTariffs" ->
                ParcelableBundle(28, iid)
            "dashboard" -> ParcelableBundle(15, null)
            "meine-services" -> ParcelableBundle(26, iid)
            "postfach" -> ParcelableBundle(16, iid)
            "withdrawCancellation" ->
                ParcelableBundle(12, iid)
            "komfortaufladung" -> ParcelableBundle(30, iid)
            "promos" -> ParcelableBundle(33, iid, params)
            "tarif" -> ParcelableBundle(32, iid, params)
            "unknown-url" -> ParcelableBundle(35, iid, params)
            "detailsWithAdConsent" ->
                ParcelableBundle(14, iid, params)
            "setConsult" -> ParcelableBundle(8, null)
            "changePassword",
            "meine-daten_password" -> ParcelableBundle(17, iid)
            "meine-daten_customerData" ->
                ParcelableBundle(18, iid)
            "meine-daten_paymentData" -> ParcelableBundle(19, iid)
            "meine-daten_sim" -> ParcelableBundle(20, iid)
            "meine-daten_evnSetting" -> ParcelableBundle(21, iid)
            "meine-daten_acrSetting" -> ParcelableBundle(36, iid)
            "meine-daten_billing" -> ParcelableBundle(22, iid)
            "meine-daten_adconsent" -> ParcelableBundle(23, iid)
            "meine-daten_mnpOut" -> ParcelableBundle(24, iid)
            "meine-daten_gdprData" ->
                ParcelableBundle(25, iid)
            "meine-daten" ->
                ParcelableBundle(31, iid)
            "freunde-werben" -> ParcelableBundle(37, iid)
            else -> null
        }
    }

    // ── Navigation helpers ───────────────────────────────────────────────────

    fun buildBrowserIntent(activity: AppCompatActivity, uri: Uri): Intent {
        // The package manager is first asked which activity would handle the link by default,
        // using MATCH_DEFAULT_ONLY.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val resolveInfo = activity.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfo != null && resolveInfo.activityInfo.packageName == activity.packageName) {
            // The link would open this app again, so another browser is chosen.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
            val resolvedApp = activity.packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            // No default handler for a bare https URI: the intent is pinned to the Chrome package.
            // startActivity can still fail, which deeplinkToBrowser catches.
            if (resolvedApp == null) {
                intent.setPackage("com.android.chrome")
            } else {
                val otherApp = resolvedApp.activityInfo
                // Setting an explicit component sends the link straight to that app, so this app's
                // own filter is not matched again.
                intent.setComponent(ComponentName(otherApp.applicationInfo.packageName, otherApp.name))
            }
        } else if (resolveInfo == null) {
            // When nothing at all resolves the original link, the intent is pinned to the Chrome
            // package as well.
            intent.setPackage("com.android.chrome")
        }
        // Both flags are added in every branch. FLAG_ACTIVITY_NEW_TASK starts the target in its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    private fun openTopupVoucher(activity: AppCompatActivity, args: Bundle) {
        // Opens the voucher modal with the SUB_CONTENT 69 bundle from handleTopupVoucher.
        NavigationManager.openModal(activity, TopupVoucherFragment::class.java, args)
    }

    private fun openGdprConsent(activity: AppCompatActivity) {
        NavigationManager.openModal(activity, GDPRConsentFragment::class.java, null)
    }

    private fun openChangeAddress(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openModal(activity, ChangeAddressFragment::class.java, args)
    }

    private fun openBelatedMnpCheck(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openModal(activity, BelatedMnpCheckFragment::class.java, args)
    }

    private fun openScratchPromo(activity: AppCompatActivity) {
        val args = Bundle()
        args.putBoolean("noBottomInset", true)
        // The modal arguments are built here, so showScratchPromo needs no bundle.
        NavigationManager.openModal(activity, ScratchPromoFragment::class.java, args)
    }

    private fun openPromoDetailWebview(activity: AppCompatActivity, args: Bundle?) {
        // Navigation index -1 is passed, unlike the other openFragment calls in this object. args
        // may be null when the deeplink had no extras.
        NavigationManager.openFragment(activity, PromoDetailWebviewFragment::class.java, args, -1)
    }

    private fun openInboxTab(activity: AppCompatActivity) {
        // Tab 3, used by handleServicesTab.
        NavigationManager.changeTab(activity, 3)
    }

    private fun openInbox(activity: AppCompatActivity) {
        // Tab 2, used by handleInbox.
        NavigationManager.changeTab(activity, 2)
    }

    private fun openChangePassword(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openFragment(activity, ChangePasswordFragment::class.java, args, 4)
    }

    private fun openChangePaymentSepa(activity: AppCompatActivity, args: Bundle) {
        // The plain variants open as fragments with index 4 and are used by handlePaymentSetup.
        NavigationManager.openFragment(activity, ChangePaymentFragmentSepa::class.java, args, 4)
    }

    private fun openChoosePayment(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openFragment(activity, ChoosePaymentFragment::class.java, args, 4)
    }

    private fun openChangePaymentSepaParams(activity: AppCompatActivity, args: Bundle) {
        // The Params variants open the same fragments as modals and are used by handlePaymentData.
        NavigationManager.openModal(activity, ChangePaymentFragmentSepa::class.java, args)
    }

    private fun openChoosePaymentParams(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openModal(activity, ChoosePaymentFragment::class.java, args)
    }

    private fun openProfileSim(activity: AppCompatActivity, args: Bundle) {
        // Tab 4 with args, used by handleProfileSim.
        NavigationManager.changeTabWithArgs(activity, 4, args)
    }

    private fun openReports(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openModal(activity, ReportsFragment::class.java, args)
    }

    private fun openMnpInfo(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openFragment(activity, MnpInfoFragment::class.java, args, 4)
    }

    private fun openProfileExport(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openFragment(activity, ProfileExportFragment::class.java, args, 4)
    }

    private fun openGdprConsentParams(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openModal(activity, GDPRConsentFragment::class.java, args)
    }

    private fun openChangeBilling(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openModal(activity, ChangeBillingFragment::class.java, args)
    }

    private fun openChangeAddressParams(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openModal(activity, ChangeAddressFragment::class.java, args)
    }

    private fun openChargeComfort(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openFragment(activity, ChargeComfortFragment::class.java, args, 0)
    }

    private fun openStartPage(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.changeTabWithArgs(activity, 0, args)
    }

    private fun openTariffScroll(activity: AppCompatActivity, args: Bundle) {
        // The three tariff scroll helpers all change to tab 1 with args; only the scrollPosition
        // inside the args differs.
        NavigationManager.changeTabWithArgs(activity, 1, args)
    }

    private fun openTariffPromotionsScroll(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.changeTabWithArgs(activity, 1, args)
    }

    private fun openTariffScrollTariff(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.changeTabWithArgs(activity, 1, args)
    }

    private fun openServiceTab(activity: AppCompatActivity) {
        // Tab 4 without args, used by handleServiceInbox.
        NavigationManager.changeTab(activity, 4)
    }

    private fun openAcrSettings(activity: AppCompatActivity, args: Bundle) {
        NavigationManager.openModal(activity, ACRFragment::class.java, args)
    }

    private fun openPromoAdConsentDetail(activity: AppCompatActivity, args: Bundle?) {
        // Receives the extras bundle prepared in handlePromoWebview.
        NavigationManager.openModal(activity, PromoAdConsentDetailFragment::class.java, args)
    }

    /** Opens the promo detail WebView for a pending deeplink target. */
    fun handlePromoWebviewDeeplink(activity: AppCompatActivity, apiModel: ParcelableBundle) {
        if (isLoggedIn(activity)) {
            // Logged in, the extras bundle itself becomes the argument bundle. With null extras,
            // args stays null, both puts are skipped, and the WebView opens with null args after
            // 200 ms.
            val args = apiModel.extras
            args?.putString("WebViewUrl", apiModel.extras?.getString("PROMO_DETAIL_URL"))
            args?.putInt("BackgroundColor", -1)
            mainHandler.postDelayed({ openPromoDetailWebview(activity, args) }, 200L)
        } else {
            ElraliaFragmentManager.getInstance().apiModel = apiModel
        }
    }

    /** Opens the payment setup flow for a pending deeplink target, branching by user type. */
    fun handlePaymentSetup(activity: AppCompatActivity, apiModel: ParcelableBundle?) {
        if (apiModel == null || !isLoggedIn(activity)) return
        // Any type other than PUA, including PUC or an unknown type, takes the SEPA path. Both
        // paths open fragments with index 4 and BACK_TARGET StatusFragment, not modals, and a
        // logged-out call is not stored.
        if (UserDataManager.getInstance().getUserType(activity) == "PUA") {
            val bundle = Bundle()
            bundle.putString("BACK_TARGET", "StatusFragment")
            bundle.putInt("SUB_CONTENT", 11)
            mainHandler.postDelayed({ openChoosePayment(activity, bundle) }, 500L)
        } else {
            val bundle = Bundle()
            bundle.putString("BACK_TARGET", "StatusFragment")
            bundle.putInt("SUB_CONTENT", 13)
            mainHandler.postDelayed({ openChangePaymentSepa(activity, bundle) }, 500L)
        }
    }
}
