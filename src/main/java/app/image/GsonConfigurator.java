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

        // Each model class gets its own new DataWrapperAdapter instance, so no adapter object is
        // shared between types. Every class in this list appears exactly once. To cover a new
        // model class, add its own line here and its import above.
        gsonBuilder.c(BalanceData.class, new DataWrapperAdapter());
        gsonBuilder.c(DialogEntry.class, new DataWrapperAdapter());
        gsonBuilder.c(MarketingBannerData.class, new DataWrapperAdapter());
        gsonBuilder.c(ConsentData.class, new DataWrapperAdapter());
        gsonBuilder.c(ContractSimData.class, new DataWrapperAdapter());
        gsonBuilder.c(LowBalanceData.class, new DataWrapperAdapter());
        gsonBuilder.c(SingleFlatrateData.class, new DataWrapperAdapter());
        gsonBuilder.c(IncentiveData.class, new DataWrapperAdapter());
        gsonBuilder.c(BmnpInitData.class, new DataWrapperAdapter());
        gsonBuilder.c(IndividualCycleData.class, new DataWrapperAdapter());
        gsonBuilder.c(LotteryData.class, new DataWrapperAdapter());
        gsonBuilder.c(CalloutTarget.class, new DataWrapperAdapter());
        gsonBuilder.c(PromoDetailData.class, new DataWrapperAdapter());
        gsonBuilder.c(Tags.class, new DataWrapperAdapter());
        gsonBuilder.c(TariffItemData.class, new DataWrapperAdapter());
        gsonBuilder.c(PaymentData.class, new DataWrapperAdapter());
        gsonBuilder.c(TopupStatusData.class, new DataWrapperAdapter());
        gsonBuilder.c(KWKCurrentReferralBookings.class, new DataWrapperAdapter());
        gsonBuilder.c(PortingStateData.class, new DataWrapperAdapter());
        gsonBuilder.c(TeavaroInfo.class, new DataWrapperAdapter());
        gsonBuilder.c(CustomerData.class, new DataWrapperAdapter());
        gsonBuilder.c(CumulativeConsumptionCostsRequestData.class, new DataWrapperAdapter());
        gsonBuilder.c(GDPRConsentResult.class, new DataWrapperAdapter());
        gsonBuilder.c(NBAData.class, new DataWrapperAdapter());
        gsonBuilder.c(DiscountData.class, new DataWrapperAdapter());
        gsonBuilder.c(ReplacementSim.class, new DataWrapperAdapter());
        gsonBuilder.c(ConsentInquiryData.class, new DataWrapperAdapter());
        gsonBuilder.c(CalloutPromo.class, new DataWrapperAdapter());
        gsonBuilder.c(KWKReferralData.class, new DataWrapperAdapter());
        gsonBuilder.c(EmailState.class, new DataWrapperAdapter());
        gsonBuilder.c(PaymentFeeData.class, new DataWrapperAdapter());
        gsonBuilder.c(SingleBannerData.class, new DataWrapperAdapter());
        gsonBuilder.c(FlexModeToken.class, new DataWrapperAdapter());
        // ConsumptionData, Consumptions and ConsumptionSummaryData are three distinct classes.
        // Each needs its own line, so none of them is a duplicate to remove.
        gsonBuilder.c(ConsumptionData.class, new DataWrapperAdapter());
        // AggregatedCosts, AggregatedVolumes and OwnTariffOverviewData come from the
        // owntariffoverview subpackage. All the other classes come from apimodel.
        gsonBuilder.c(AggregatedCosts.class, new DataWrapperAdapter());
        gsonBuilder.c(LowVolumeData.class, new DataWrapperAdapter());
        gsonBuilder.c(KWKReferralLinkData.class, new DataWrapperAdapter());
        gsonBuilder.c(Avatars.class, new DataWrapperAdapter());
        gsonBuilder.c(FlatratesData.class, new DataWrapperAdapter());
        // DocumentsData and DocumentData are separate classes, as are the tariff document type and
        // the documents list type. Each needs its own line.
        gsonBuilder.c(DocumentsData.class, new DataWrapperAdapter());
        gsonBuilder.c(KWKHistoryItemData.class, new DataWrapperAdapter());
        gsonBuilder.c(TariffPausedData.class, new DataWrapperAdapter());
        gsonBuilder.c(PWResetOptionData.class, new DataWrapperAdapter());
        gsonBuilder.c(OrderableArticleData.class, new DataWrapperAdapter());
        gsonBuilder.c(BannerPromo.class, new DataWrapperAdapter());
        gsonBuilder.c(Consumptions.class, new DataWrapperAdapter());
        gsonBuilder.c(GDPRConsentMeta.class, new DataWrapperAdapter());
        gsonBuilder.c(KWKFriendReferralEligibility.class, new DataWrapperAdapter());
        gsonBuilder.c(TariffsListData.class, new DataWrapperAdapter());
        gsonBuilder.c(TariffCostsData.class, new DataWrapperAdapter());
        gsonBuilder.c(OwnTariffOverviewData.class, new DataWrapperAdapter());
        gsonBuilder.c(TariffConditionData.class, new DataWrapperAdapter());
        // The class name is used exactly as it is spelled in the model package.
        gsonBuilder.c(TariffsSummeryListData.class, new DataWrapperAdapter());
        gsonBuilder.c(TariffInitiateRequestData.class, new DataWrapperAdapter());
        gsonBuilder.c(AggregatedVolumes.class, new DataWrapperAdapter());
        gsonBuilder.c(LoginData.class, new DataWrapperAdapter());
        gsonBuilder.c(RulesData.class, new DataWrapperAdapter());
        gsonBuilder.c(EVNSettingsData.class, new DataWrapperAdapter());
        gsonBuilder.c(DeepLinkApiData.class, new DataWrapperAdapter());
        gsonBuilder.c(BannerImage.class, new DataWrapperAdapter());
        gsonBuilder.c(MnpOutData.class, new DataWrapperAdapter());
        gsonBuilder.c(DocumentData.class, new DataWrapperAdapter());
        gsonBuilder.c(RepSimDeviceListData.class, new DataWrapperAdapter());
        gsonBuilder.c(EsimPairingData.class, new DataWrapperAdapter());
        gsonBuilder.c(CodeSendData.class, new DataWrapperAdapter());
        gsonBuilder.c(ConsumptionSummaryData.class, new DataWrapperAdapter());
        gsonBuilder.c(ContractSummaryData.class, new DataWrapperAdapter());
        gsonBuilder.c(Callouts.class, new DataWrapperAdapter());
        gsonBuilder.c(KWKReferralHistoryData.class, new DataWrapperAdapter());
        gsonBuilder.c(TariffDocumentData.class, new DataWrapperAdapter());

        return gsonBuilder;
    }
}
