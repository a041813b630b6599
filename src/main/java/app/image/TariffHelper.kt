/*
 * Builds display text for tariff screens (headlines, status and date lines, contract summary) from
 * wording lookups, opens the tariff detail screen, and picks which promotional callouts to show
 * for a tariff item. Callout selection starts in collectCallouts, which derives the item's action
 * context via getTariffAction and its hardware need via getHardwareRequirement. It then calls
 * processCallout once per callout index; that checks targets and promo contexts and hands accepted
 * callouts to applyCalloutTheme and registerSticker, which write into one shared CalloutState.
 * processCallout first writes isContextMatching, hasContext and matching promo ids onto the
 * Callout objects themselves, and the two later steps read those flags, so that order matters.
 * Date text relies on parseDate trying several ISO-like patterns.
 */
package app.image

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import de.elralia.android.R
import de.elralia.android.model.apimodel.Callout
import de.elralia.android.model.apimodel.CalloutTarget
import de.elralia.android.model.apimodel.Callouts
import de.elralia.android.model.apimodel.HardwareRequirementsEnum
import de.elralia.android.model.apimodel.TargetEntity
import de.elralia.android.model.apimodel.TarifFilterEnum
import de.elralia.android.model.apimodel.TariffConditionData
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.TariffItemStyle
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ElraliaDateUtils
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.TariffSelection
import de.elralia.android.ui.fragment.dashboard.TariffDetailFragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The class is abstract and used only through its companion Utils, whose members need no instance.
 */
abstract class TariffHelper {
    companion object Utils {
        /**
         * Hardware gets its headline unchanged, and the tariff the user has booked (matched by id
         * against UserDataManager's tariffOverview) gets the current-tariff wording. Otherwise
         * planType is appended after a space unless it is null, equals the headline, or type is
         * "tariff". Example: type "tariff_option", headline "Data", planType "XL" gives "Data XL";
         * an empty headline gives " XL".
         */
        fun buildTariffHeadline(
            context: Context,
            type: String,
            tariffId: String,
            headline: String,
            planType: String?,
        ): String {
            if (type == "hardware") return headline
            val ownTariff = UserDataManager.getInstance().tariffOverview?.bookedTariff
            if (tariffId == ownTariff?.id) {
                return WordingManager.getInstance()
                    .lookup(context.getString(R.string.value_lclbl_fin_detailspage_h_currenttariff))
            }
            val mainHeadline = if (!TextUtils.isEmpty(headline)) headline else ""
            return if (planType != null && planType != headline && type != "tariff") {
                "$mainHeadline $planType"
            } else {
                mainHeadline
            }
        }

        /**
         * Follows the same rules as buildTariffHeadline; only the wording key used for the booked
         * tariff differs.
         */
        fun buildTariffSubHeadline(
            context: Context,
            type: String,
            tariffId: String,
            headline: String,
            planType: String?,
        ): String {
            if (type == "hardware") return headline
            val ownTariff = UserDataManager.getInstance().tariffOverview?.bookedTariff
            if (tariffId == ownTariff?.id) {
                return WordingManager.getInstance()
                    .lookup(context.getString(R.string.tariffs_generic_currenttariff))
            }
            val mainHeadline = if (!TextUtils.isEmpty(headline)) headline else ""
            return if (planType != null && planType != headline && type != "tariff") {
                "$mainHeadline $planType"
            } else {
                mainHeadline
            }
        }

        /**
         * Uses the same composition without the booked-tariff check, so it needs no Context.
         */
        fun composeHeadline(
            type: String,
            headline: String,
            planType: String?,
        ): String {
            if (type == "hardware") return headline
            val mainHeadline = if (!TextUtils.isEmpty(headline)) headline else ""
            return if (planType != null && planType != headline && type != "tariff") {
                "$mainHeadline $planType"
            } else {
                mainHeadline
            }
        }

        /**
         * A non-null cancellation date takes priority over the state date, even when it cannot be
         * parsed, in which case the result is null without trying the state date; with neither set
         * the result is also null.
         */
        fun formatDateText(context: Context, stateDate: String?, cancellationDate: String?): String? {
            val germanDateOnly = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN)

            return when {
                cancellationDate != null -> {
                    val parsed = try {
                        parseDate(cancellationDate)
                    } catch (e: Throwable) {
                        null
                    }
                    // The time is zero-padded and inserted with a leading space, so hour 9 and
                    // minute 5 fill {TIME} with " 09:05", while {DATE} gets the dd.MM.yyyy form.
                    parsed?.let { date ->
                        val dateText = germanDateOnly.format(date)
                        val calendar = Calendar.getInstance()
                        calendar.time = date
                        val hour = calendar.get(Calendar.HOUR_OF_DAY)
                        val minute = calendar.get(Calendar.MINUTE)
                        val timeText = String.format("%02d", hour)
                        val minuteText = String.format("%02d", minute)
                        val template = WordingManager.getInstance()
                            .lookup(context.getString(R.string.tariffs_contracts_cancelled_on_date))
                        template.replace("{DATE}", dateText)
                            .replace("{TIME}", " $timeText:$minuteText")
                    }
                }
                stateDate != null -> {
                    val parsed = try {
                        parseDate(stateDate)
                    } catch (e: Throwable) {
                        null
                    }
                    parsed?.let { date ->
                        if (date.time > ElraliaDateUtils.millisYearsFromNow(20)) {
                            WordingManager.getInstance()
                                .lookup(context.getString(R.string.value_lclbl_fin_contractfindetailspage_t_tariffunavailable))
                        } else germanDateOnly.format(date).let { dateText ->
                            WordingManager.getInstance()
                                .lookup(context.getString(R.string.value_lclbl_fin_contractfindetailspage_h_contractuntil))
                                .replace("{DATE}", dateText)
                        }
                    }
                }
                else -> null
            }
        }

        /**
         * Hardware items show the IMEI label followed by the IMEI, or empty text when there is no
         * IMEI. For other items a canceled flag always selects the cancelled wording; otherwise
         * the state picks the wording, and the formatted date fills {DATE}.
         */
        fun getStatusText(context: Context, data: TariffItemData): String? {
            val isHardware = data.type == "hardware"
            if (isHardware) {
                val serialLabel = WordingManager.getInstance()
                    .lookup(context.getString(R.string.value_lclbl_fin_detailspage_t_imei))
                return if (!TextUtils.isEmpty(data.imei)) "$serialLabel ${data.imei}" else ""
            }
            var stateDate = data.stateDate
            val cancellationDate = data.cancellationDate
            val isCanceled = data.isCanceled
            // A canceled item shows its cancellation date in place of the state date, even when
            // that date is null.
            if (isCanceled) {
                stateDate = cancellationDate
            }
            val germanDateOnly = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN)
            try {
                stateDate = parseDate(stateDate)?.let { germanDateOnly.format(it) }
            } catch (e: Throwable) {
                // an unreadable date leaves the original value, shown as empty text below if missing
            }
            // A missing date fills {DATE} with empty text rather than failing.
            val displayDate = stateDate ?: ""
            if (isCanceled) {
                return WordingManager.getInstance()
                    .lookup(context.getString(R.string.value_lclbl_fin_detailspage_t_status_cancelled))
                    .replace("{DATE}", displayDate)
            }
            // "in_process" wording takes no date, and any state not listed yields null.
            return when (data.state) {
                "active" -> WordingManager.getInstance()
                    .lookup(context.getString(R.string.tariffs_statuses_active))
                    .replace("{DATE}", displayDate)
                "booked" -> WordingManager.getInstance()
                    .lookup(context.getString(R.string.tariffs_statuses_booked))
                    .replace("{DATE}", displayDate)
                "terminated" -> WordingManager.getInstance()
                    .lookup(context.getString(R.string.value_lclbl_fin_detailspage_t_status_terminated))
                    .replace("{DATE}", displayDate)
                "in_change" -> WordingManager.getInstance()
                    .lookup(context.getString(R.string.value_lclbl_fin_detailspage_t_status_inchange))
                    .replace("{DATE}", displayDate)
                "paused" -> WordingManager.getInstance()
                    .lookup(context.getString(R.string.value_lclbl_fin_detailspage_t_status_paused))
                    .replace("{DATE}", displayDate)
                "canceled" -> WordingManager.getInstance()
                    .lookup(context.getString(R.string.value_lclbl_fin_detailspage_t_status_cancelled))
                    .replace("{DATE}", displayDate)
                "in_process" -> WordingManager.getInstance()
                    .lookup(context.getString(R.string.value_lclbl_fin_detailspage_t_status_inprocess))
                else -> null
            }
        }

        /**
         * Builds the Bundle for TariffDetailFragment keyed by the tariff id and sets TYPE per item
         * type. Only type "tariff" is tracked as a screen view and flagged as the user's own
         * tariff, together with the renewable-tariffs flag.
         */
        fun openTariffDetails(
            context: Context,
            id: String,
            type: String,
            headline: String,
            subline: String,
            isRenewableTariffsAvailable: Boolean
        ) {
            val args = Bundle()
            args.putString("TARIFF_ID", id)
            when (type) {
                "tariff" -> {
                    val info = HashMap<String, String>()
                    // The tracked tariff name joins headline and subline with a space.
                    info["o.TariffName"] = "$headline $subline"
                    TrackingManager
                        .getInstance(context)
                        .trackScreenWithData("tariff:details", "content", info)

                    args.putBoolean("ARGS_SHOW_OWN_TARIF", true)
                    args.putBoolean("IS_OWN_TARIFF", true)
                    args.putBoolean("ARGS_HAS_RENEWABLE_TARIFFS", isRenewableTariffsAvailable)
                    args.putInt("TYPE", 61)
                }
                "tariff_option" -> args.putInt("TYPE", 63)
                else -> args.putInt("TYPE", 68)
            }
            if (args.getInt("TYPE", -1) != -1) {
                NavigationManager.openFragment(context, TariffDetailFragment::class.java, args, -1)
            }
        }

        /**
         * Starts from an empty CalloutState. When there are no callouts, that empty state is
         * returned with an empty sticker map.
         */
        fun collectCallouts(tariffCallout: Callouts?, selectedTariffItemData: TariffItemData, tariffs: TariffSelection?,
                            contactId: String?): CalloutState {
            // These are computed once per call and shared by every callout checked below.
            val calloutActionContext = getTariffAction(selectedTariffItemData, tariffs)
            val calloutState = CalloutState()
            val hardwareRequirement = getHardwareRequirement(selectedTariffItemData, tariffs)

            calloutState.labelCallout = null
            calloutState.badgeCallout = null
            calloutState.contentCallout = null

            if (tariffCallout?.callouts != null) {
                calloutState.stickerCallouts = HashMap()
                for (j in tariffCallout.callouts!!.indices) {
                    processCallout(tariffCallout, calloutState, calloutActionContext, hardwareRequirement,
                        j, selectedTariffItemData, contactId)
                }
            }

            return calloutState
        }

        fun processCallout(
            tariffCallout: Callouts, calloutState: CalloutState, calloutActionContext: String,
            hardwareRequirement: HardwareRequirementsEnum?, j: Int, item: TariffItemData, contactId: String?
        ) {
            // Each matching target of a callout runs the whole check again, so flags and promo ids
            // are set once per matching target.
            val callout = tariffCallout.callouts?.get(j)
            if (callout != null) {
                for (i in callout.targets.indices)
                    if (targetMatches(callout.targets[i], item, contactId)) {
                        var hasContext = false
                        var isContextMatching = false
                        if (callout.promos.isNotEmpty()) {
                            // the first promo whose context fits the current action (and hardware) marks the callout as matching
                            for (k in callout.promos.indices) {
                                val promo = callout.promos[k]
                                // Promos with a null or empty context are ignored and do not make
                                // the callout context-bound. Example: action "changeTariff" and
                                // promo context "ChangeTariff" with no hardware requirement match,
                                // since both sides are lowercased with Locale.ROOT.
                                if (promo.context != null && !TextUtils.isEmpty(promo.context)) {
                                    if (promo.context!!.lowercase(Locale.ROOT) == calloutActionContext.lowercase(Locale.ROOT)
                                        && (promo.hardwareRequirement == null
                                            || promo.hardwareRequirement?.value == hardwareRequirement?.value)
                                    ) {
                                        // The promo id, or "" when it has none, is appended to the
                                        // callout's own list, which outlives this call.
                                        callout.matchingContextPromoIds?.add(promo.id ?: "")
                                        hasContext = true
                                        isContextMatching = true
                                        break
                                    }
                                    // A context that does not match still marks the callout as
                                    // context-bound, so it is dropped unless a later promo
                                    // matches.
                                    hasContext = true
                                }
                            }
                        }
                        callout.isContextMatching = isContextMatching
                        callout.hasContext = hasContext

                        // Callouts without any promo context always pass; context-bound ones pass
                        // only when a promo matched.
                        if (!hasContext || isContextMatching) {
                            applyCalloutTheme(callout, calloutState)
                            registerSticker(callout, j, calloutState)
                        }
                    }
            }
        }

        /**
         * Keeps one slot per theme: the first accepted callout takes the slot, and a later one
         * replaces it only when it matches the context and the current holder does not. Themes
         * other than badge, label and content leave the slots unchanged.
         */
        fun applyCalloutTheme(callout: Callout, calloutState: CalloutState) {
            if (callout.theme == null) return

            when (callout.theme) {
                "badge" -> if (calloutState.badgeCallout != null) {
                    if (callout.isContextMatching) {
                        val current = calloutState.badgeCallout
                        if (current != null && !current.isContextMatching) {
                            calloutState.badgeCallout = callout
                        }
                    }
                } else {
                    calloutState.badgeCallout = callout
                }
                "label" -> if (calloutState.labelCallout != null) {
                    if (callout.isContextMatching) {
                        val current = calloutState.labelCallout
                        if (current != null && !current.isContextMatching) {
                            calloutState.labelCallout = callout
                        }
                    }
                } else {
                    calloutState.labelCallout = callout
                }
                "content" -> if (calloutState.contentCallout != null) {
                    if (callout.isContextMatching) {
                        val current = calloutState.contentCallout
                        if (current != null && !current.isContextMatching) {
                            calloutState.contentCallout = callout
                        }
                    }
                } else {
                    calloutState.contentCallout = callout
                }
            }
        }

        /**
         * Stickers are kept per callout index j under the same rule: the first one wins, and a
         * context-matching callout displaces a non-matching one.
         */
        fun registerSticker(callout: Callout, j: Int, calloutState: CalloutState) {
            if ("sticker" == callout.theme) {
                if (calloutState.stickerCallouts[j] == null) {
                    calloutState.stickerCallouts[j] = callout
                } else if (calloutState.stickerCallouts[j] != null && callout.isContextMatching) {
                    if (!calloutState.stickerCallouts[j]!!.isContextMatching) {
                        calloutState.stickerCallouts[j] = callout
                    }
                }
            }
        }

        /**
         * A target counts only if its id is non-null and equals either the item's id or contactId.
         */
        fun targetMatches(target: CalloutTarget?, item: TariffItemData, contactId: String?): Boolean =
            target?.id != null && (item.id?.let { it == target.id } == true || contactId?.let { it == target.id } == true)

        /**
         * This is the result of collectCallouts: the chosen label, badge and content callouts,
         * plus the stickers keyed by their index in the callouts list.
         */
        class CalloutState {
            var labelCallout: Callout? = null
            var badgeCallout: Callout? = null
            var contentCallout: Callout? = null
            var stickerCallouts: MutableMap<Int, Callout> = HashMap()
        }

        /**
         * "PUC" users read the prepaid wording keys and all others the default keys; both paths
         * put the clause text in place of {CONTRACT_SUMMARY_PDF}. Empty text is returned when the
         * looked-up text equals the fallback string resource or the literal "null".
         */
        fun getContractSummaryText(context: Context): String {
            if (UserDataManager.getInstance().getUserType(context) == "PUC") {
                val vertragsubersichtText = WordingManager.getInstance().lookup(
                    context.getString(R.string.value_prepaid_fin_contractfindetailspage_t_summaryofbenefits), "")
                val pdfText = WordingManager.getInstance()
                    .lookup(context.getString(R.string.value_prepaid_app_contractclausestext))
                val contractSummaryText = vertragsubersichtText.replace("{CONTRACT_SUMMARY_PDF}", pdfText)
                if (vertragsubersichtText != context.getString(R.string.empty_no_suitable_contract_found)
                    && vertragsubersichtText != "null"
                ) {
                    return contractSummaryText
                }
                return ""
            }
            val vertragsubersichtText = WordingManager.getInstance().lookup(
                context.getString(R.string.value_lclbl_fin_contractfindetailspage_t_summaryofbenefits), "")
            val pdfText = WordingManager.getInstance()
                .lookup(context.getString(R.string.value_lclbl_app_contractclausestext))
            val contractSummaryText = vertragsubersichtText.replace("{CONTRACT_SUMMARY_PDF}", pdfText)
            if (vertragsubersichtText != context.getString(R.string.lang_no_suitable_contract)
                && vertragsubersichtText != "null"
            ) {
                return contractSummaryText
            }
            return ""
        }

        /**
         * This gives the action context for callouts. Tariff options are always
         * "booktariffoption". Otherwise the available condition for the selection decides:
         * IS_CHANGEABLE gives "changeTariff", either renewable filter gives "renewContract", and
         * no selection, no condition or another filter gives "".
         */
        fun getTariffAction(item: TariffItemData, tariffs: TariffSelection?): String {
            if (item.type != null) {
                if (item.type == "tariff_option") {
                    return "booktariffoption"
                }
            }

            var tariffCondition: TariffConditionData?
            var tariffActionType = ""

            if (tariffs != null) {
                tariffCondition = item.getAvailableConditionForFilter(tariffs)
                if (tariffCondition != null) {
                    if (tariffCondition.tarifFilterEnum == TarifFilterEnum.IS_CHANGEABLE) {
                        tariffActionType = "changeTariff"
                    }
                    if (tariffCondition.tarifFilterEnum == TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE
                        || tariffCondition.tarifFilterEnum == TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE
                    ) {
                        tariffActionType = "renewContract"
                    }
                }
            }
            return tariffActionType
        }

        /**
         * Position is count plus UiHelpers.sumIncentiveDiscount, and style comes from promo. A
         * null item leaves position 0 and style NONE. When item is given,
         * item.isAutomaticExtension must be non-null, because the !! below throws otherwise.
         */
        fun buildItemResult(
            promo: TariffItemData, targetEntity: String, count: Int, item: TariffItemData?,
            tariffs: TariffSelection? = null, hardwareRequirement: HardwareRequirementsEnum? = null): TariffItemResult {
            val tariffItemResult = TariffItemResult()
            if (item != null) {
                var requirement: HardwareRequirementsEnum? = null
                var tariffCondition: TariffConditionData? = null
                if (tariffs != null) {
                    requirement = getHardwareRequirement(item, tariffs)
                    tariffCondition = item.getAvailableConditionForFilter(tariffs)
                }
                // An explicit hardwareRequirement overrides the selection: it picks the renewable
                // condition directly and replaces the requirement. For example, SIM_ONLY uses the
                // IS_RENEWABLE_WITHOUT_HARDWARE condition even when tariffs is null.
                if (hardwareRequirement != null) {
                    tariffCondition = getRenewableCondition(item, hardwareRequirement)
                    requirement = hardwareRequirement
                }
                // Without a condition the action type stays null and is passed on as null.
                val tariffActionType = tariffCondition?.let { getTariffActionType(it, targetEntity, promo, requirement) }
                tariffItemResult.position = count + UiHelpers.sumIncentiveDiscount(
                    item.isAutomaticExtension!!, promo, targetEntity, tariffActionType)
                tariffItemResult.style = promo.style
            }
            return tariffItemResult
        }

        /**
         * Maps the selection's condition to a hardware need: renewable with hardware gives
         * SIM_PLUS and renewable without hardware gives SIM_ONLY. Any other filter, no condition
         * or no selection gives null.
         */
        fun getHardwareRequirement(
            item: TariffItemData, tariffs: TariffSelection? = null): HardwareRequirementsEnum? {
            var contactHardwareCallout: HardwareRequirementsEnum? = null
            if (tariffs != null) {
                var tariffCondition: TariffConditionData?
                tariffCondition = item.getAvailableConditionForFilter(tariffs)
                if (tariffCondition != null) {
                    if (tariffCondition.tarifFilterEnum == TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE) contactHardwareCallout = HardwareRequirementsEnum.SIM_PLUS
                    if (tariffCondition.tarifFilterEnum == TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE) contactHardwareCallout = HardwareRequirementsEnum.SIM_ONLY
                }
            }
            return contactHardwareCallout
        }

        /**
         * The condition is mapped only for the TARIFFS target entity and an item whose hardware
         * requirement is unset or equals mHardwareRequirement: IS_CHANGEABLE gives "changeTariff",
         * the renewable filters give "renewContract", and other filters give null. Every other
         * case returns "booktariffoption".
         */
        fun getTariffActionType(tariffCondition: TariffConditionData, targetEntity: String?, tariffItem: TariffItemData, mHardwareRequirement: HardwareRequirementsEnum?): String? {
            return if (targetEntity == TargetEntity.TARIFFS.value && (tariffItem.hardwareRequirement == null || tariffItem.hardwareRequirement == mHardwareRequirement)
            ) {
                when (tariffCondition.tarifFilterEnum) {
                    TarifFilterEnum.IS_CHANGEABLE -> "changeTariff"
                    TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE, TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE ->
                        "renewContract"
                    else -> null
                }
            } else {
                "booktariffoption"
            }
        }

        /**
         * SIM_ONLY selects the without-hardware condition, while SIM_PLUS and null both fall back
         * to the with-hardware condition.
         */
        fun getRenewableCondition(item: TariffItemData, hardwareRequirement: HardwareRequirementsEnum?): TariffConditionData? =
            if (hardwareRequirement == HardwareRequirementsEnum.SIM_ONLY) {
                item.getByCondition(TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE)
            } else {
                item.getByCondition(TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE)
            }

        /**
         * Tries the patterns from most to least detailed and returns the first successful parse,
         * or null when each one throws ParseException. A date-only string fails both time patterns
         * and matches "yyyy-MM-dd". Callers wrap calls in a catch of Throwable, so other failures
         * also end as null for them.
         */
        fun parseDate(dateStr: String?): Date? =
            listOf(
                "yyyy-MM-dd'T'HH:mm:ssZZZ",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd"
            ).firstNotNullOfOrNull { pattern ->
                try {
                    SimpleDateFormat(pattern).parse(dateStr)
                } catch (e: ParseException) {
                    null
                }
            }

        /**
         * Holds the position and style of a tariff list entry as filled by buildItemResult.
         */
        class TariffItemResult {
            var position = 0
            var style: TariffItemStyle? = TariffItemStyle.NONE
        }
    }
}
