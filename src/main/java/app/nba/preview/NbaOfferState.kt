/*
 * Holds the Compose-observable display state for one next-best-action tariff offer, together with
 * the actions tied to it. init must run first, because it loads the localized labels and the core
 * URL that prefixes image paths. applyNba then copies an NBAData into the headline, price,
 * document and image states, and picks either an article-with-hardware layout or a SIM-only
 * layout. updatePromos sums matching promo discounts and reapplies the stored data so prices
 * reflect them. openDetails and the tracking methods build links and keys from the title and
 * article name that applyNba sets.
 */
package app.nba.preview

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import de.elralia.android.R
import de.elralia.android.model.apimodel.Callouts
import de.elralia.android.model.apimodel.HardwareRequirementsEnum
import de.elralia.android.model.apimodel.NBAData
import de.elralia.android.model.apimodel.TarifFilterEnum
import de.elralia.android.model.apimodel.TargetEntity
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.TariffItemStyle
import de.elralia.android.model.apimodel.TariffsListData
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.TariffHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.GenericWebviewFragment
import app.image.TariffHelper as PromoDiscountHelper
import app.util.getLocalizedString

class NbaOfferState {

    val bookableTariff = mutableStateOf<TariffItemData?>(null)
    val callouts = mutableStateOf<Callouts?>(null)

    /**
     * Last data passed to applyNba; it stays null until then, and hardwareRequirement,
     * hasMatchingHardware, openDetails and updatePromos read it.
     */
    private var nbaData: NBAData? = null
    private var loaded = false
    /**
     * Prefix that loadImage puts before every image path; it is empty until init runs.
     */
    private var coreUrl: String = ""

    private var currencySuffix: String = ""
    private var fallbackImage: String = ""
    private var durationTemplate: String = ""
    private var priceLabelText: String = ""
    private var currentTabName: String = ""
    private var articleName: String = ""
    /**
     * Used as articleName when there is no orderable article or no article image, so tracking keys
     * end in "_simonly".
     */
    private var defaultArticleName: String = "simonly"
    private var tariffTitle: String = ""

    private val headlineState = mutableStateOf("")
    private val copyState = mutableStateOf("")
    private val summaryState = mutableStateOf("")
    private val tariffIdState = mutableStateOf("")
    private val imageUrlState = mutableStateOf("")

    private var bodyLabel: String = ""
    private var fallbackLabel: String = ""
    private var labelTwo: String = ""

    private val labelOne = mutableStateOf("")
    private val feeState = mutableStateOf("")
    private val paymentState = mutableStateOf("")
    private val monthlyState = mutableStateOf("")
    private val secondLabelState = mutableStateOf("")
    private val trackingQueryState = mutableStateOf("")
    private val basicFeeState = mutableStateOf("")
    private val basicFeeLabelState = mutableStateOf("")
    private val documentNameState = mutableStateOf("")
    private val documentUrlState = mutableStateOf("")
    private val renewalTextState = mutableStateOf("")

    val priceLabel = mutableStateOf("")

    /**
     * Sum of matching promo positions, subtracted from the monthly and basic totals in applyNba.
     */
    val discount = mutableStateOf(0)
    var style: TariffItemStyle? = TariffItemStyle.NONE

    val isLoaded get() = loaded
    val headline get() = headlineState
    val copy get() = copyState
    val summary get() = summaryState
    val imageUrl get() = imageUrlState

    val renewalText get() = renewalTextState
    val labelTwoValue get() = labelOne
    val secondLabel get() = secondLabelState
    val monthlyText get() = monthlyState
    val feeText get() = paymentState
    val priceText get() = feeState
    val trackingQuery get() = trackingQueryState
    val basicFeeText get() = basicFeeLabelState
    val documentName get() = documentNameState
    val documentUrl get() = documentUrlState
    val nba get() = nbaData

    /**
     * Reports SIM_ONLY both when the offer has no orderable article and when no data has been
     * applied yet.
     */
    val hardwareRequirement: HardwareRequirementsEnum
        get() = if (nbaData?.orderableArticle != null)
            HardwareRequirementsEnum.SIM_PLUS
        else
            HardwareRequirementsEnum.SIM_ONLY

    /**
     * With tariffTitle "A B" and articleName "simonly" this yields "&c_id=app_nba_click:A
     * B_simonly"; openDetails appends it to the renewal link.
     */
    fun trackingQuery(): String = "&c_id=app_nba_click:$tariffTitle" + "_" + "$articleName"

    fun init(context: Context, currentTabName: String) {
        // A missing or null preference gives an empty prefix, so image URLs become the bare
        // cleaned path.
        coreUrl = SecurePrefs.getString(
            context, "APP_CORE_URL", ""
        ) ?: ""

        fallbackLabel = context.getLocalizedString(R.string.nba_offer_empty_field)
        labelTwo = context.getLocalizedString(R.string.nba_offer_label_two)
        priceLabelText = context.getLocalizedString(R.string.nba_offer_price)
        bodyLabel = context.getLocalizedString(R.string.nba_offer_body_label)
        currencySuffix = context.getLocalizedString(R.string.general_currency_euro)
        durationTemplate = context.getLocalizedString(R.string.nba_duration_months)
        fallbackImage = context.getLocalizedString(R.string.asset_tarifs_image_placeholder)
        this.currentTabName = currentTabName
    }

    fun openDocument(context: Context) {
        // Opens whatever URL applyNba last stored; the state is not cleared when a later offer has
        // no matching document.
        UiHelpers.openUri(context, Uri.parse(documentUrlState.value))
    }

    fun setCallouts(callouts: Callouts) {
        this.callouts.value = callouts
    }

    fun updatePromos(promos: TariffsListData) {
        // Returning here skips the reset below, so an earlier discount stays in place.
        if (!hasMatchingHardware(promos)) return

        // Reset before summing so that repeated calls do not accumulate discounts.
        discount.value = 0
        // Before applyNba has set a bookable tariff, the method stops here with the discount at 0.
        val bookable = bookableTariff.value ?: return

        for (t in promos.tariffItemList) {
            val requirements = hardwareRequirement
            // Only promos whose product target lists the bookable tariff's id contribute; the
            // others are skipped.
            val targetTariffs = t.productTarget?.tariffList
                ?.firstOrNull { it.id == bookable.id } ?: continue

            val result = PromoDiscountHelper.buildItemResult(
                t,
                TargetEntity.TARIFFS.value,
                0,
                bookable,
                null,
                requirements
            )

            // For example, two matching promos with positions 3 and 2 give a discount of 5; the
            // style comes from the last promo with a positive position.
            discount.value += result.position
            if (result.position > 0) style = result.style
        }

        // Reapplies the stored offer so the price strings are recomputed with the new discount.
        nbaData?.let { applyNba(it) }
    }

    fun trackImpression(context: Context, tabName: String) {
        val dataMap: MutableMap<String, String> = HashMap()
        // The key takes the form tab:slot1:title_article, using the values set by the last
        // applyNba.
        dataMap["o.ICMP"] = tabName + ":" + "slot1:" + tariffTitle + "_" + articleName
        TrackingManager.getInstance(context).trackOfferButtonClick(dataMap)
    }

    fun trackClick(context: Context, tabName: String) {
        val dataMap: MutableMap<String, String> = HashMap()
        dataMap["o.ICMP"] = tabName + ":" + "slot1:" + tariffTitle + "_" + articleName
        TrackingManager.getInstance(context).trackOfferButtonView(dataMap)
    }

    fun applyNba(data: NBAData) {
        // loaded only ever becomes true; nothing in the class resets it.
        nbaData = data
        loaded = true

        val bookable = data.bookableTariff.also { bookableTariff.value = it }
        headlineState.value = data.headline
        copyState.value = data.copy
        tariffIdState.value = bookable.id ?: ""
        summaryState.value = "+ " + bookable.headline + " " + bookable.subline

        tariffTitle = bookable.headline + " " + bookable.subline
        // Takes the first document whose showAts contains "nba"; without one, the document states
        // keep their earlier values.
        val document = bookable.tariffDocumentDataList
            .firstOrNull { it.showAts.contains("nba") }

        if (document != null) {
            documentNameState.value = document.name
            documentUrlState.value = document.url
        }

        val article = data.orderableArticle
        articleName = article?.name ?: defaultArticleName

        // Empties the SIM-only fields before the hardware layout fills its own fields.
        clearPrices()
        labelOne.value = labelTwo
        secondLabelState.value = bodyLabel

        // Picks the first tariff-map entry whose iid equals the bookable id. With no article or no
        // match, the fee, monthly, payment and price-label states keep their previous values.
        val feeInfo = article?.tariffMap
            ?.filterValues { it.iid == bookable.id }
            ?.values
            ?.firstOrNull()

        feeInfo?.let {
            val oneTimeFee = UiHelpers.formatPrice(it.singlePaymentFee?.unit ?: 0, true)
            feeState.value = "$oneTimeFee $currencySuffix"

            // Example: a basic fee of 1999 plus a payment fee of 500 gives 2499, and a discount of
            // 300 then shows 2199 as the payment text.
            val monthlyTotal = (bookable.basicFee ?: 0) + (it.paymentFee?.unit ?: 0)
            val monthlyTotalStr = UiHelpers.formatPrice(monthlyTotal, true)
            monthlyState.value = "$monthlyTotalStr $currencySuffix"

            val discountedTotal = UiHelpers.formatPrice(monthlyTotal - discount.value, true)
            paymentState.value = "$discountedTotal $currencySuffix"
            priceLabel.value = priceLabelText
        }

        // Replaces {MONTH} case-sensitively with the renewal duration.
        bookable.getByCondition(TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE)?.let {
            renewalTextState.value =
                durationTemplate.replace("{MONTH}", "" + it.newDurationMonth, false)
        }

        // This is true whenever the article has an image object, even if its src is null, in which
        // case an empty path is loaded.
        val hasImage = article?.image?.let {
            loadImage(it.src.orEmpty())
            true
        } ?: false

        // Without an article image the offer is shown as a SIM-only tariff
        if (!hasImage) {
            // The SIM-only layout overrides the article name and wipes the hardware fee fields set
            // above.
            articleName = defaultArticleName
            clearFees()
            loadImage(fallbackImage)
            basicFeeLabelState.value = fallbackLabel

            val basicFee = UiHelpers.formatPrice(bookable.basicFee ?: 0, true)
            basicFeeState.value = "$basicFee $currencySuffix"

            // Example: a basic fee of 1999 and a discount of 300 give 1699, which is stored in the
            // state exposed by the trackingQuery property, not the trackingQuery() function.
            val basicTotal = UiHelpers.formatPrice(
                (bookable.basicFee ?: 0) - discount.value,
                true
            )
            trackingQueryState.value = "$basicTotal $currencySuffix"

            // When present, this replaces any renewal text set from the with-hardware condition.
            bookable.getByCondition(TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE)?.let {
                renewalTextState.value =
                    durationTemplate.replace("{MONTH}", "" + it.newDurationMonth, false)
            }
        }
    }

    fun openDetails(context: Context) {
        // The tracking call runs before the link is built and the modal opens.
        trackImpression(context, currentTabName)
        val bundle = TariffHelper.buildContractRenewalBundle(context)
        bundle.putInt("SUB_CONTENT", 72)

        val article = nbaData?.orderableArticle
        // An orderable article adds its eID and the true flag to the renewal message; otherwise
        // false and null are passed.
        val link = if (article != null) {
            TariffHelper.buildRenewalMessage(context, tariffIdState.value, true, article.eID)
        } else {
            TariffHelper.buildRenewalMessage(context, tariffIdState.value, false, null)
        }

        bundle.putString("WebViewUrl", link + trackingQuery())
        // The cast requires the context to be a FragmentActivity and throws a ClassCastException
        // otherwise.
        NavigationManager.openModal(
            context as FragmentActivity,
            GenericWebviewFragment::class.java,
            bundle
        )
    }

    // True when there is no hardware class to match or a promo targets the article's hardware class
    fun hasMatchingHardware(promos: TariffsListData): Boolean {
        // With no offer, or no hardware class on its article, there is nothing to match, so the
        // check passes.
        val nba = nbaData ?: return true
        val articleClass = nba.orderableArticle?.hardwareClassName ?: return true

        for (item in promos.tariffItemList) {
            // Promos without hardware classes are ignored rather than counted as matches.
            val classes = item.productTarget?.hardwareClasses ?: continue
            if (classes.any { it.value == articleClass }) return true
        }
        // This is also reached when the promo list is empty while the article has a hardware
        // class.
        return false
    }

    private fun clearPrices() {
        trackingQueryState.value = ""
        basicFeeLabelState.value = ""
    }

    private fun clearFees() {
        paymentState.value = ""
        secondLabelState.value = ""
        feeState.value = ""
        secondLabelState.value = ""
        priceLabel.value = ""
    }

    private fun loadImage(src: String) {
        var clean = src
        if (src.contains("/")) {
            // Removes every slash, so "img/a/b.png" becomes "imgab.png" before coreUrl is
            // prepended.
            clean = src.replace("/".toRegex(), "")
        }
        imageUrlState.value = "$coreUrl$clean"
    }
}
