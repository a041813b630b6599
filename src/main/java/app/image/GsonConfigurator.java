/*
 * Registers an adapter on a caller-supplied GsonBuilder for each of 70 API model types, so that a
 * Gson later built from it handles those types through DataWrapperAdapter. The builder is changed
 * in place and the same instance is returned, so the call can sit inside a builder chain and must
 * come before create(). Every type gets its own new adapter instance and no type is registered
 * twice, so the order of the calls does not change the result. The class is abstract and offers
 * only this static method, so it is used without instances.
 */
package app.image;

import de.elralia.android.model.apimodel.Avatars;
import de.elralia.android.model.apimodel.BalanceData;
import de.elralia.android.model.apimodel.BannerImage;
import de.elralia.android.model.apimodel.BannerPromo;
import de.elralia.android.model.apimodel.BmnpInitData;
import de.elralia.android.model.apimodel.CalloutPromo;
import de.elralia.android.model.apimodel.CalloutTarget;
import de.elralia.android.model.apimodel.Callouts;
import de.elralia.android.model.apimodel.CodeSendData;
import de.elralia.android.model.apimodel.ConsentData;
import de.elralia.android.model.apimodel.ConsentInquiryData;
import de.elralia.android.model.apimodel.ConsumptionData;
import de.elralia.android.model.apimodel.ConsumptionSummaryData;
import de.elralia.android.model.apimodel.Consumptions;
import de.elralia.android.model.apimodel.ContractSimData;
import de.elralia.android.model.apimodel.ContractSummaryData;
import de.elralia.android.model.apimodel.CumulativeConsumptionCostsRequestData;
import de.elralia.android.model.apimodel.CustomerData;
import de.elralia.android.model.apimodel.DeepLinkApiData;
import de.elralia.android.model.apimodel.DialogEntry;
import de.elralia.android.model.apimodel.DiscountData;
import de.elralia.android.model.apimodel.DocumentData;
import de.elralia.android.model.apimodel.DocumentsData;
import de.elralia.android.model.apimodel.EVNSettingsData;
import de.elralia.android.model.apimodel.EmailState;
import de.elralia.android.model.apimodel.EsimPairingData;
import de.elralia.android.model.apimodel.FlatratesData;
import de.elralia.android.model.apimodel.FlexModeToken;
import de.elralia.android.model.apimodel.GDPRConsentMeta;
import de.elralia.android.model.apimodel.GDPRConsentResult;
import de.elralia.android.model.apimodel.IncentiveData;
import de.elralia.android.model.apimodel.IndividualCycleData;
import de.elralia.android.model.apimodel.KWKCurrentReferralBookings;
import de.elralia.android.model.apimodel.KWKFriendReferralEligibility;
import de.elralia.android.model.apimodel.KWKHistoryItemData;
import de.elralia.android.model.apimodel.KWKReferralData;
import de.elralia.android.model.apimodel.KWKReferralHistoryData;
import de.elralia.android.model.apimodel.KWKReferralLinkData;
import de.elralia.android.model.apimodel.LoginData;
import de.elralia.android.model.apimodel.LotteryData;
import de.elralia.android.model.apimodel.LowBalanceData;
import de.elralia.android.model.apimodel.LowVolumeData;
import de.elralia.android.model.apimodel.MarketingBannerData;
import de.elralia.android.model.apimodel.MnpOutData;
import de.elralia.android.model.apimodel.NBAData;
import de.elralia.android.model.apimodel.OrderableArticleData;
import de.elralia.android.model.apimodel.PWResetOptionData;
import de.elralia.android.model.apimodel.PaymentData;
import de.elralia.android.model.apimodel.PaymentFeeData;
import de.elralia.android.model.apimodel.PortingStateData;
import de.elralia.android.model.apimodel.PromoDetailData;
import de.elralia.android.model.apimodel.RepSimDeviceListData;
import de.elralia.android.model.apimodel.ReplacementSim;
import de.elralia.android.model.apimodel.RulesData;
import de.elralia.android.model.apimodel.SingleBannerData;
import de.elralia.android.model.apimodel.SingleFlatrateData;
import de.elralia.android.model.apimodel.Tags;
import de.elralia.android.model.apimodel.TariffConditionData;
import de.elralia.android.model.apimodel.TariffCostsData;
import de.elralia.android.model.apimodel.TariffDocumentData;
import de.elralia.android.model.apimodel.TariffInitiateRequestData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.apimodel.TariffPausedData;
import de.elralia.android.model.apimodel.TariffsListData;
import de.elralia.android.model.apimodel.TariffsSummeryListData;
import de.elralia.android.model.apimodel.TeavaroInfo;
import de.elralia.android.model.apimodel.TopupStatusData;
import de.elralia.android.model.apimodel.adapter.DataWrapperAdapter;
import de.elralia.android.model.apimodel.owntariffoverview.AggregatedCosts;
import de.elralia.android.model.apimodel.owntariffoverview.AggregatedVolumes;
import de.elralia.android.model.apimodel.owntariffoverview.OwnTariffOverviewData;

/**
 * GsonBuilder Configurator
 */
public abstract class GsonConfigurator {

    /** handles DataWrapperAdapter */
    public static com.google.gson.GsonBuilder registerTypeAdapters(com.google.gson.GsonBuilder gsonBuilder){

        // A null gsonBuilder fails here with NullPointerException before anything is registered.
        // Gson rejects with IllegalArgumentException any adapter that is not a JsonSerializer,
        // JsonDeserializer, InstanceCreator or TypeAdapter, so DataWrapperAdapter must be one of
        // these for the method to finish. The adapter binds to this exact class only; a subclass
        // of a listed type falls back to Gson's other adapters unless it is listed itself.
        gsonBuilder.registerTypeAdapter(BalanceData.class, new DataWrapperAdapter());
        // Each line creates a separate DataWrapperAdapter, so any state an adapter instance could
        // hold is not shared between types.
        gsonBuilder.registerTypeAdapter(DialogEntry.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(MarketingBannerData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(ConsentData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(ContractSimData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(LowBalanceData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(SingleFlatrateData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(IncentiveData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(BmnpInitData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(IndividualCycleData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(LotteryData.class, new DataWrapperAdapter());
        // Registering the same class again would replace this adapter in the built Gson, since
        // Gson consults the most recently registered adapter first; keep each type listed once.
        gsonBuilder.registerTypeAdapter(CalloutTarget.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(PromoDetailData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(Tags.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(TariffItemData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(PaymentData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(TopupStatusData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(KWKCurrentReferralBookings.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(PortingStateData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(TeavaroInfo.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(CustomerData.class, new DataWrapperAdapter());
        // Lists and arrays of a listed type use the adapter too, because Gson's collection and
        // array adapters look up the element type's adapter in the same Gson.
        gsonBuilder.registerTypeAdapter(CumulativeConsumptionCostsRequestData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(GDPRConsentResult.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(NBAData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(DiscountData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(ReplacementSim.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(ConsentInquiryData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(CalloutPromo.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(KWKReferralData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(EmailState.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(PaymentFeeData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(SingleBannerData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(FlexModeToken.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(ConsumptionData.class, new DataWrapperAdapter());
        // AggregatedCosts, AggregatedVolumes and OwnTariffOverviewData come from the
        // owntariffoverview subpackage but are registered the same way as the top-level model
        // types.
        gsonBuilder.registerTypeAdapter(AggregatedCosts.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(LowVolumeData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(KWKReferralLinkData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(Avatars.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(FlatratesData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(DocumentsData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(KWKHistoryItemData.class, new DataWrapperAdapter());
        // A new model type is not covered automatically; it only goes through DataWrapperAdapter
        // once a registration line for it is added to this list.
        gsonBuilder.registerTypeAdapter(TariffPausedData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(PWResetOptionData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(OrderableArticleData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(BannerPromo.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(Consumptions.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(GDPRConsentMeta.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(KWKFriendReferralEligibility.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(TariffsListData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(TariffCostsData.class, new DataWrapperAdapter());
        // When Gson's reflective adapter handles a class with a field whose declared type is
        // listed here, that field also goes through the registered adapter.
        gsonBuilder.registerTypeAdapter(OwnTariffOverviewData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(TariffConditionData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(TariffsSummeryListData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(TariffInitiateRequestData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(AggregatedVolumes.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(LoginData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(RulesData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(EVNSettingsData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(DeepLinkApiData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(BannerImage.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(MnpOutData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(DocumentData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(RepSimDeviceListData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(EsimPairingData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(CodeSendData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(ConsumptionSummaryData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(ContractSummaryData.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(Callouts.class, new DataWrapperAdapter());
        gsonBuilder.registerTypeAdapter(KWKReferralHistoryData.class, new DataWrapperAdapter());
        // This is the last of the 70 registrations; nothing between these calls and the return
        // reads from the builder or builds from it.
        gsonBuilder.registerTypeAdapter(TariffDocumentData.class, new DataWrapperAdapter());

        // Returns the argument itself rather than a copy, so the caller's builder already holds
        // these adapters even if the return value is ignored.
        return gsonBuilder;
    }
}
