/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation from the
 * annotations. Each method takes its target through @Url, so callers build every path themselves
 * and Retrofit resolves it against the base URL. Most calls return an RxJava 1 Observable of
 * Result: network failures arrive as a Result error instead of onError, and non-2xx replies arrive
 * as ordinary responses. A few calls return the body type directly and so report failures through
 * onError. The Observables are cold, so nothing is sent until subscription, and each new
 * subscription sends the request again.
 */
package de.elralia.android.model.backend

import okhttp3.ResponseBody as ResponseContent
import com.google.gson.JsonObject
import de.elralia.android.model.apimodel.Avatars
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.apimodel.BmnpInitData
import de.elralia.android.model.apimodel.Callouts
import de.elralia.android.model.apimodel.CodeSendData
import de.elralia.android.model.apimodel.ConsentData
import de.elralia.android.model.apimodel.ConsentInquiryData
import de.elralia.android.model.apimodel.ConsumptionData
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.ContractSummaryData
import de.elralia.android.model.apimodel.CumulativeConsumptionCostsRequestData
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.DeepLinkApiData
import de.elralia.android.model.apimodel.DialogsData
import de.elralia.android.model.apimodel.DocumentData
import de.elralia.android.model.apimodel.DocumentsData
import de.elralia.android.model.apimodel.EVNSettingsData
import de.elralia.android.model.apimodel.EmailState
import de.elralia.android.model.apimodel.EsimPairingData
import de.elralia.android.model.apimodel.EsimStatusUpdated
import de.elralia.android.model.apimodel.FlatratesData
import de.elralia.android.model.apimodel.FlexModeToken
import de.elralia.android.model.apimodel.FlexModelState
import de.elralia.android.model.apimodel.GDPRConsentData
import de.elralia.android.model.apimodel.GDPRConsentMeta
import de.elralia.android.model.apimodel.GDPRConsentResult
import de.elralia.android.model.apimodel.KWKReferralData
import de.elralia.android.model.apimodel.KWKReferralHistoryData
import de.elralia.android.model.apimodel.KWKReferralLinkData
import de.elralia.android.model.apimodel.LoginData
import de.elralia.android.model.apimodel.LotteryData
import de.elralia.android.model.apimodel.LowBalanceData
import de.elralia.android.model.apimodel.LowVolumeData
import de.elralia.android.model.apimodel.MarketingBannerData
import de.elralia.android.model.apimodel.MnpOutData
import de.elralia.android.model.apimodel.NBAData
import de.elralia.android.model.apimodel.PWResetOptionData
import de.elralia.android.model.apimodel.PaymentData
import de.elralia.android.model.apimodel.PortingStateData
import de.elralia.android.model.apimodel.ProfileRawData
import de.elralia.android.model.apimodel.PromoDetailData
import de.elralia.android.model.apimodel.ProviderData
import de.elralia.android.model.apimodel.RepSimDeviceListData
import de.elralia.android.model.apimodel.ReplacementSim
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.RulesData
import de.elralia.android.model.apimodel.ServiceData
import de.elralia.android.model.apimodel.ServiceOptionsData
import de.elralia.android.model.apimodel.Tags
import de.elralia.android.model.apimodel.TariffInitiateRequestData
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.TariffPausedData
import de.elralia.android.model.apimodel.TariffsListData
import de.elralia.android.model.apimodel.TariffsSummeryListData
import de.elralia.android.model.apimodel.TeavaroInfo
import de.elralia.android.model.apimodel.TopupStatusData
import de.elralia.android.model.apimodel.owntariffoverview.OwnTariffOverviewData
import retrofit2.Call
import retrofit2.adapter.rxjava.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url
import rx.Observable

/**
 * The HTTP verb comes only from the annotation. Methods whose names start with get but are marked
 * POST still send a POST with a body.
 */
interface ElraliaRestApi {
    @GET
    fun getAvatarList(@Url relativePath: String): Observable<Result<Avatars>>

    /**
     * The reply is parsed as the base RequestData and not as a specific model.
     */
    @PUT
    fun setAvatar(@Url relativePath: String, @Body body: JsonObject): Observable<Result<RequestData>>

    @GET
    fun getContractData(@Url relativePath: String): Observable<Result<ContractSimData>>

    @GET
    fun getPaymentData (@Url relativePath: String): Observable<Result<PaymentData>>

    /**
     * The two payment updates are separate PUT calls with the same shape; only the URL and the
     * body differ.
     */
    @PUT
    fun setPaymentDataSepa (@Url relativePath: String, @Body body: JsonObject): Observable<Result<RequestData>>

    @PUT
    fun setPaymentDataCredit(@Url relativePath: String, @Body jsonObject: JsonObject): Observable<Result<RequestData>>

    @GET
    fun getDocuments(@Url relativePath: String): Observable<Result<DocumentsData>>

    /**
     * Returns the model without a Result wrapper, so HTTP errors arrive as an HttpException and
     * network failures as the raw exception in onError.
     */
    @GET
    fun getDialogs(@Url relativePath: String): Observable<DialogsData>

    @GET
    fun getTags(@Url relativePath: String): Observable<Result<Tags>>

    @GET
    fun getDocumentsById(@Url relativePath: String): Observable<Result<DocumentData>>

    @GET
    fun getConsumptionNewData(@Url relativePath: String): Observable<Result<ConsumptionData>>

    @GET
    fun getCallouts(@Url relativePath: String): Observable<Result<Callouts>>

    /**
     * Typed as Any, so the caller gets whatever the converter produces for an untyped target and
     * must cast it.
     */
    @GET
    fun getTextbook(@Url relativePath: String): Observable<Any>

    /**
     * Returns a Call instead of an Observable, so the caller runs it with execute or enqueue. A
     * HEAD reply has no body, hence Void, and only the status and headers carry information.
     */
    @HEAD
    fun getHead(@Url url: String): Call<Void>

    /**
     * Like getDialogs, this call has no Result wrapper and reports errors through onError.
     */
    @GET
    fun getFAQ(@Url url: String): Observable<ServiceData>

    @POST
    fun sendContact(@Url url: String, @Body body: JsonObject): Observable<Result<RequestData>>

    /**
     * The login payload travels in the POST body; getReLogin below has the same signature and
     * reply model.
     */
    @POST
    fun getLogin(@Url url: String, @Body body: JsonObject): Observable<Result<LoginData>>

    @POST
    fun getReLogin(@Url url: String, @Body body: JsonObject): Observable<Result<LoginData>>

    @POST
    fun activateReplacementSim(@Url url: String): Observable<Result<RequestData>>

    @POST
    fun lockSimcard(@Url url: String): Observable<Result<RequestData>>

    @POST
    fun orderReplacementSim(@Url url: String, @Body body: JsonObject): Observable<Result<RequestData>>

    @GET
    fun getReplacementSim(@Url url: String): Observable<Result<ReplacementSim>>

    @GET
    fun getLogout(@Url url: String): Observable<Result<RequestData>>

    @GET
    fun getValidationRules(@Url url: String): Observable<Result<RulesData>>

    @GET
    fun getValidationMail(@Url url: String): Observable<Result<EmailState>>

    @POST
    fun sendValidationMail(@Url url: String): Observable<Result<EmailState>>

    /**
     * Unlike the other document calls, this one parses into ContractSummaryData instead of
     * returning raw bytes.
     */
    @GET
    fun getCurrentContractSummaryDocument(@Url url: String): Observable<Result<ContractSummaryData>>

    @GET
    fun getTariffChangeBookingDocument(@Url url: String): Observable<Result<ResponseContent>>

    @GET
    fun getTariffOptionBookingDocument(@Url url: String): Observable<Result<ResponseContent>>

    @GET
    fun getPromotionDetailContractSummaryDocument(@Url url: String): Observable<Result<ResponseContent>>

    @GET
    fun getTariffDetail(@Url url: String): Observable<Result<TariffItemData>>

    /**
     * Parses into OwnTariffOverviewData, whose fields have private setters and are filled only by
     * deserialization.
     */
    @GET
    fun getOwnTariffOverview(@Url url: String): Observable<Result<OwnTariffOverviewData>>

    @GET
    fun getTariffSummary(@Url url: String): Observable<Result<TariffsSummeryListData>>

    @GET
    fun getTariffPaused(@Url url: String): Observable<Result<TariffPausedData>>

    @GET
    fun getLowVolume(@Url url: String): Observable<Result<LowVolumeData>>

    @GET
    fun getLowBalance(@Url url: String): Observable<Result<LowBalanceData>>

    @GET
    fun getEsimData(@Url url: String): Observable<Result<EsimStatusUpdated>>

    @GET
    fun getPromotions(@Url url: String): Observable<Result<TariffsListData>>

    @GET
    fun getServiceOptionsData(@Url url: String): Observable<Result<ServiceOptionsData>>

    @GET
    fun getProfileRawData(@Url url: String): Observable<Result<ProfileRawData>>

    /**
     * A POST whose reply is kept raw instead of parsed, so the caller reads the body stream
     * itself.
     */
    @POST
    fun getProfileCSVData(@Url url: String, @Body body: JsonObject): Observable<Result<ResponseContent>>

    @GET
    fun getGDPRMeta(@Url url: String): Observable<Result<GDPRConsentMeta>>

    /**
     * The nullable type argument means Kotlin callers must handle a null consent result.
     */
    @GET
    fun getGDPRConsent(@Url url: String): Observable<Result<GDPRConsentResult?>>

    /**
     * Sends a typed GDPRConsentData model as the body instead of a JsonObject, so the converter
     * serializes its fields. The Observable and its Result are declared nullable, so callers need
     * safe calls before subscribing.
     */
    @POST
    fun setGDPRConsent(@Url url: String, @Body body: GDPRConsentData): Observable<Result<RequestData?>?>?

    @POST
    fun setPushToken(@Url url: String, @Body body: JsonObject): Observable<Result<RequestData>>

    /**
     * changeBillingData and changeCustomerData are both PUT with a JSON body and a generic reply;
     * changeCustomerEmail further down has the same shape.
     */
    @PUT
    fun changeBillingData(@Url url: String, @Body body: JsonObject): Observable<Result<RequestData>>

    @PUT
    fun changeCustomerData(@Url url: String, @Body body: JsonObject): Observable<Result<RequestData>>

    @GET
    fun getCustomerData(@Url url: String): Observable<Result<CustomerData>>

    @GET
    fun getRepSimDeviceList(@Url url: String): Observable<Result<RepSimDeviceListData>>

    /**
     * Retrofit appends the msisdn to the given URL as an encoded query parameter, so callers pass
     * the bare number and not a prebuilt query string.
     */
    @GET
    fun getPWResetOption(@Url url: String, @Query("msisdn") msisdn: String): Observable<Result<PWResetOptionData>>

    /**
     * Despite the parameter name, the whole JSON object is sent as the body. The reply is parsed
     * as CodeSendData, as in getPWResetSms.
     */
    @POST
    fun getPWResetEmail(@Url url: String, @Body msisdn: JsonObject): Observable<Result<CodeSendData>>

    @POST
    fun getPWResetSms(@Url url: String, @Body msisdn: JsonObject): Observable<Result<CodeSendData>>

    /**
     * setPWCode and changePassword share one shape: a JSON object goes in and the base RequestData
     * comes out.
     */
    @POST
    fun setPWCode(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @POST
    fun changePassword (@Url url: String, @Body code: JsonObject) : Observable<Result<RequestData>>

    @POST
    fun postTeavoroInfo(@Url url: String, @Body code: JsonObject): Observable<Result<TeavaroInfo>>

    @GET
    fun getTeavaroInfo(@Url url: String): Observable<Result<TeavaroInfo>>

    /**
     * Reuses ServiceData and, like getFAQ, is not wrapped in Result.
     */
    @GET
    fun getCallForwarding(@Url url: String): Observable<ServiceData>

    @POST
    fun setServiceOptionsData(@Url url: String, @Body jsonObject: JsonObject): Observable<Result<ServiceOptionsData>>

    @GET
    fun getMNPOutPDFData(@Url url: String): Observable<Result<ResponseContent>>

    /**
     * The three top-up calls differ only in URL and body, and all reply with the base RequestData;
     * getTopupStatus reads TopupStatusData separately.
     */
    @POST
    fun setTopupSingle(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @POST
    fun setTopupAuto(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @POST
    fun setTopupVoucher(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @GET
    fun getTopupStatus(@Url url: String): Observable<Result<TopupStatusData>>

    /**
     * Marked POST although named get, so the token request carries a JSON body.
     */
    @POST
    fun getFlexModeToken(@Url url: String, @Body body: JsonObject): Observable<Result<FlexModeToken>>

    @GET
    fun getMNPOutState(@Url url: String): Observable<Result<MnpOutData>>

    @GET
    fun getEVNSettings(@Url url: String): Observable<Result<EVNSettingsData>>

    @PUT
    fun setEVNSettings(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @GET
    fun getMnpPortingState(@Url url: String): Observable<Result<PortingStateData>>

    /**
     * Returns BmnpInitData, while setMnpPorting below replies with the base RequestData.
     */
    @POST
    fun initMnpPorting(@Url url: String, @Body code: JsonObject): Observable<Result<BmnpInitData>>

    @POST
    fun setMnpPorting(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @PUT
    fun changeCustomerEmail(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @GET
    fun getBalance(@Url url: String): Observable<Result<BalanceData>>

    @GET
    fun getMnpProviders(@Url url: String): Observable<Result<ProviderData>>

    @GET
    fun getEsimPairingData(@Url url: String): Observable<Result<EsimPairingData>>

    @GET
    fun getTariffOptions(@Url url: String): Observable<Result<TariffsListData>>

    @GET
    fun getTariffOptionDetail(@Url url: String): Observable<Result<TariffItemData>>

    @POST
    fun bookTariffOption(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @POST
    fun sendTriggerEvent(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @POST
    fun cancelTariffOption(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    /**
     * This DELETE has no body, so the URL alone names what is withdrawn.
     */
    @DELETE
    fun cancelTariffCancellation(@Url url: String): Observable<Result<RequestData>>

    @GET
    fun getPromotion(@Url url: String): Observable<Result<TariffItemData>>

    @GET
    fun getPromotionDetail(@Url url: String): Observable<Result<PromoDetailData>>

    @POST
    fun bookPromotions(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @GET
    fun getTariffs(@Url url: String): Observable<Result<TariffsListData>>

    @GET
    fun getDeepLinkApiData(@Url url: String): Observable<Result<DeepLinkApiData>>

    /**
     * The initiate calls return TariffInitiateRequestData. The tariff change uses POST, while
     * option delete and booking use PUT; confirmChangeTariff is a separate POST.
     */
    @POST
    fun initiateChangeTariff (@Url url: String, @Body code: JsonObject) : Observable<Result<TariffInitiateRequestData>>

    @PUT
    fun initiateTariffOptionDelete (@Url url: String, @Body code: JsonObject) : Observable<Result<TariffInitiateRequestData>>

    @PUT
    fun initiateTariffOptionBooking (@Url url: String, @Body code: JsonObject) : Observable<Result<TariffInitiateRequestData>>

    @POST
    fun confirmChangeTariff (@Url url: String, @Body code: JsonObject) : Observable<Result<RequestData>>

    @GET
    fun getCumulativeConsumptionsCostsData(@Url url: String): Observable<Result<CumulativeConsumptionCostsRequestData>>

    @GET
    fun getFlexModeState(@Url url: String): Observable<Result<FlexModelState>>

    @GET
    fun getMarketingBanner(@Url url: String): Observable<Result<MarketingBannerData>>

    @GET
    fun getFlatrates(@Url url: String): Observable<Result<FlatratesData>>

    @GET
    fun getNBAData(@Url url: String): Observable<Result<NBAData>>

    /**
     * getAdConsent and getConsentAggregated share the signature and the ConsentData model; only
     * the URL passed in tells them apart.
     */
    @GET
    fun getAdConsent(@Url url: String): Observable<Result<ConsentData>>

    @GET
    fun getConsentAggregated(@Url url: String): Observable<Result<ConsentData>>

    @POST
    fun setConsentInquiry(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    /**
     * A read that is sent as a POST with a body and replies with ConsentInquiryData.
     */
    @POST
    fun getConsentInquiry(@Url url: String, @Body code: JsonObject): Observable<Result<ConsentInquiryData>>

    @POST
    fun setConsentAggregated(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    /**
     * A bodyless POST like activateReplacementSim that replies with LotteryData; submitLottery
     * sends a body and gets the base RequestData back.
     */
    @POST
    fun drawLottery(@Url url: String): Observable<Result<LotteryData>>

    @POST
    fun submitLottery(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @POST
    fun tariffCancellation(@Url url: String, @Body code: JsonObject): Observable<Result<RequestData>>

    @GET
    fun getKWKReferralData(@Url relativePath: String): Observable<Result<KWKReferralData>>

    @GET
    fun getKWKReferralLink(@Url relativePath: String): Observable<Result<KWKReferralLinkData>>

    @GET
    fun getKWKReferralHistoryData(@Url relativePath: String): Observable<Result<KWKReferralHistoryData>>
}
