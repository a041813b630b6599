/*
 * Registers a DataWrapperAdapter for each listed API model class on a Gson builder and returns
 * that same builder, so the call can sit inside a builder chain as GsonUtils.getGson does. Each
 * registration creates its own adapter instance. Gson applies an adapter registered through
 * registerTypeAdapter only to that exact class, not to its subclasses. A model class whose JSON
 * needs this treatment must be registered here before the builder's create() call, because a Gson
 * that is already built does not see later registrations.
 */
package de.elralia.android.model.utils;

import com.google.gson.GsonBuilder;

import de.elralia.android.model.apimodel.Avatars;
import de.elralia.android.model.apimodel.BalanceData;
import de.elralia.android.model.apimodel.BannerImage;
import de.elralia.android.model.apimodel.BannerPromo;
import de.elralia.android.model.apimodel.CalloutPromo;
import de.elralia.android.model.apimodel.CalloutTarget;
import de.elralia.android.model.apimodel.Callouts;
import de.elralia.android.model.apimodel.CodeSendData;
import de.elralia.android.model.apimodel.ConsentData;
import de.elralia.android.model.apimodel.ConsumptionData;
import de.elralia.android.model.apimodel.ContractSimData;
import de.elralia.android.model.apimodel.CustomerData;
import de.elralia.android.model.apimodel.DocumentData;
import de.elralia.android.model.apimodel.DocumentsData;
import de.elralia.android.model.apimodel.EVNSettingsData;
import de.elralia.android.model.apimodel.EmailState;
import de.elralia.android.model.apimodel.FlatratesData;
import de.elralia.android.model.apimodel.FlexModeToken;
import de.elralia.android.model.apimodel.GDPRConsentMeta;
import de.elralia.android.model.apimodel.GDPRConsentResult;
import de.elralia.android.model.apimodel.LoginData;
import de.elralia.android.model.apimodel.LotteryData;
import de.elralia.android.model.apimodel.LowBalanceData;
import de.elralia.android.model.apimodel.LowVolumeData;
import de.elralia.android.model.apimodel.MarketingBannerData;
import de.elralia.android.model.apimodel.PWResetOptionData;
import de.elralia.android.model.apimodel.PaymentData;
import de.elralia.android.model.apimodel.PortingStateData;
import de.elralia.android.model.apimodel.PromoDetailData;
import de.elralia.android.model.apimodel.ReplacementSim;
import de.elralia.android.model.apimodel.RulesData;
import de.elralia.android.model.apimodel.SingleBannerData;
import de.elralia.android.model.apimodel.SingleFlatrateData;
import de.elralia.android.model.apimodel.Tags;
import de.elralia.android.model.apimodel.TariffConditionData;
import de.elralia.android.model.apimodel.TariffDocumentData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.apimodel.TariffPausedData;
import de.elralia.android.model.apimodel.TariffsListData;
import de.elralia.android.model.apimodel.TariffsSummeryListData;
import de.elralia.android.model.apimodel.TopupStatusData;
import de.elralia.android.model.apimodel.adapter.DataWrapperAdapter;

public final class GsonHelper {



    /**
     * Changes the passed builder in place. If the same class were registered twice, the later
     * adapter would take effect, because Gson gives priority to the most recently registered
     * adapter for a type.
     */
    public static GsonBuilder addApiModel(GsonBuilder builder) {

        // The order of these lines does not matter: each of the 41 classes appears once and
        // receives the same kind of adapter. None of them overlaps the ErrorData, FormFieldError
        // or JSONObject adapters that getGson registers first.
        builder.registerTypeAdapter(BalanceData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(LowVolumeData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(Avatars.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(FlatratesData.class, new DataWrapperAdapter());

        // DocumentsData and DocumentData are separate classes, so each needs its own registration;
        // covering one does not cover the other.
        builder.registerTypeAdapter(DocumentsData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(TariffPausedData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(MarketingBannerData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(PWResetOptionData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(ConsentData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(BannerPromo.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(ContractSimData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(GDPRConsentMeta.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(LowBalanceData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(TariffsListData.class, new DataWrapperAdapter());

        // The same holds for SingleFlatrateData beside FlatratesData, and for TariffItemData
        // beside the two tariff list types.
        builder.registerTypeAdapter(SingleFlatrateData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(TariffConditionData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(CalloutTarget.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(LotteryData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(PromoDetailData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(Tags.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(TariffItemData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(TariffsSummeryListData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(PaymentData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(TopupStatusData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(LoginData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(EVNSettingsData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(PortingStateData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(RulesData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(CustomerData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(BannerImage.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(GDPRConsentResult.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(DocumentData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(ReplacementSim.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(CalloutPromo.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(EmailState.class, new DataWrapperAdapter());

        // SingleBannerData, MarketingBannerData, BannerImage and BannerPromo are distinct types,
        // and each is wrapped independently.
        builder.registerTypeAdapter(SingleBannerData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(CodeSendData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(FlexModeToken.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(ConsumptionData.class, new DataWrapperAdapter());

        builder.registerTypeAdapter(Callouts.class, new DataWrapperAdapter());
        // A newly added wrapped model needs one more line here. If it is left out, Gson falls back
        // to its default reflective mapping for that class and ignores the wrapper handling.
        builder.registerTypeAdapter(TariffDocumentData.class, new DataWrapperAdapter());

        // Returning the same instance lets callers keep chaining builder methods and call create()
        // afterwards.
        return builder;
    }



}
