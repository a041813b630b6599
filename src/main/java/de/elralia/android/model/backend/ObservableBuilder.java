/*
 * Builds RxJava 1 observables for the backend requests, each one wrapping a method of the REST API
 * held in mApi. Every returned chain ends with subscribeOn(Schedulers.io()) and
 * observeOn(AndroidSchedulers.mainThread()), so network work runs on an IO thread and results
 * arrive on the Android main thread. Most read methods first look up a cached response stored
 * under the same endpoint string that is sent to the API. When a subscriber is given, they parse
 * it with the shared Gson, mark it as cached and push it synchronously, then return the network
 * observable for fresh data. Write methods build a JSON body from their arguments and skip the
 * cache entirely. initialize creates the single instance and getInstance reads it under one static
 * lock; the funnel-connect info methods also copy the flags in each response into shared
 * preferences.
 */
package de.elralia.android.model.backend;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.elralia.android.ElraliaApplication;
import de.elralia.android.R;
import de.elralia.android.model.apimodel.Avatars;
import de.elralia.android.model.apimodel.BalanceData;
import de.elralia.android.model.apimodel.CacheFile;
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
import de.elralia.android.model.apimodel.FaqData;
import de.elralia.android.model.apimodel.FlatratesData;
import de.elralia.android.model.apimodel.FlexModeToken;
import de.elralia.android.model.apimodel.FlexModelState;
import de.elralia.android.model.apimodel.GDPRConsentData;
import de.elralia.android.model.apimodel.GDPRConsentMeta;
import de.elralia.android.model.apimodel.GDPRConsentResult;
import de.elralia.android.model.apimodel.LoginData;
import de.elralia.android.model.apimodel.LotteryData;
import de.elralia.android.model.apimodel.LowBalanceData;
import de.elralia.android.model.apimodel.LowVolumeData;
import de.elralia.android.model.apimodel.MarketingBannerData;
import de.elralia.android.model.apimodel.MnpData;
import de.elralia.android.model.apimodel.PWResetOptionData;
import de.elralia.android.model.apimodel.PaymentData;
import de.elralia.android.model.apimodel.PortingStateData;
import de.elralia.android.model.apimodel.ProfileRawData;
import de.elralia.android.model.apimodel.PromoDetailData;
import de.elralia.android.model.apimodel.ProviderData;
import de.elralia.android.model.apimodel.ReplacementSim;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.RulesData;
import de.elralia.android.model.apimodel.Tags;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.apimodel.TariffPausedData;
import de.elralia.android.model.apimodel.TariffsListData;
import de.elralia.android.model.apimodel.TariffsSummeryListData;
import de.elralia.android.model.apimodel.TeavaroInfo;
import de.elralia.android.model.apimodel.TopupStatusData;
import de.elralia.android.model.singleton.ApiSubscriber;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.RequestUtils;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Final, with a private constructor, so the only instance is the one initialize stores in
 * sInstance.
 */
public final class ObservableBuilder
{

    /**
     * REST client that almost every request method uses; setTopupByDirectCharge and setTopupAuto
     * fetch their own instead. updateObservableBuilder replaces it.
     */
    private ElraliaRestApi mApi;
    /**
     * Application context, used for cache lookups, asset reads and shared preference writes. The
     * cast means the application object must be the app's own application class, or construction
     * fails with a ClassCastException.
     */
    private ElraliaApplication mApplication;
    /**
     * Single lock object guarding sInstance in both initialize and getInstance.
     */
    private static final Object sObject = new Object();
    /**
     * Null until initialize has run once; never reset in this class.
     */
    private static ObservableBuilder sInstance;

    /**
     * Private, so instances come only through initialize. It resolves the application from any
     * context and asks it for the REST API with the false flag, the same call made by
     * updateObservableBuilder and the two top-up methods.
     */
    private ObservableBuilder(Context context)
    {
        mApplication = (ElraliaApplication) context.getApplicationContext();
        mApi = mApplication.getElraliaRestApi(false);
    }

    /**
     * Returns null if initialize has not been called yet, so initialize must run first, for
     * example at application start. Reading under sObject makes an instance created on another
     * thread visible here.
     */
    public static ObservableBuilder getInstance()
    {
        synchronized(sObject)
        {
            return sInstance;
        }
    }

    /**
     * Only the first call creates the instance; later calls keep it even when they pass a
     * different context. Use updateObservableBuilder to rebind an existing instance.
     */
    public static void initialize(Context context)
    {
        synchronized(sObject)
        {
            if(sInstance == null)
            {
                sInstance = new ObservableBuilder(context);
            }
        }
    }

    /**
     * Rebinds to the given context's application and fetches the REST API again. Requests built
     * after this call use the new API object, while observables returned earlier still hold the
     * old one.
     */
    public void updateObservableBuilder(Context context)
    {
        mApplication = (ElraliaApplication) context.getApplicationContext();
        mApi = mApplication.getElraliaRestApi(false);
    }

    /**
     * Unlike the other cached getters, this one pushes a plain String to the subscriber instead of
     * a parsed object wrapped in a Result. The subscriber must therefore handle String values as
     * well as whatever the API observable emits. A null subscriber skips all local reads.
     */
    public Observable<Object> getTextbookObservable(@Nullable Subscriber<Object> subscriber)
    {
        // push the cached textbook content, or the bundled asset, before the request
        if(subscriber != null)
        {
            try
            {
                // The cache key is the same literal passed as the endpoint to getTextbook below,
                // so a stored response for that endpoint is what gets replayed.
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, "textbook");
                if(cacheFile != null)
                    subscriber.onNext(cacheFile.getContent());
                else
                {
                    final String assetFileContent = Utils.getAssetFileContent(mApplication, "textbook.json");
                    // TextUtils.isEmpty is true for both null and the empty string, so a missing
                    // or empty asset produces no emission at all.
                    if(!TextUtils.isEmpty(assetFileContent))
                        subscriber.onNext(assetFileContent);
                }
            }
            catch(IOException e)
            {
                // A failed cache or asset read is only logged; the network observable is still
                // returned and the subscriber simply gets no early value.
                Timber.e(e);
            }
        }

        // subscribeOn moves the request to an IO thread and observeOn delivers every emission on
        // the main thread. The same chain ends nearly every request method in this class.
        return mApi.getTextbook("textbook").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The endpoint textbook/faq serves as both the request path and the cache key. faq.json is the
     * bundled fallback used when nothing is cached.
     */
    public Observable<FaqData> getFAQObservable(@Nullable Subscriber<FaqData> subscriber)
    {
        readCachedFaq("textbook" + "/faq", subscriber, "faq.json");

        return mApi.getFAQ("textbook" + "/faq").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same flow as getFAQObservable for the call-forwarding subsection. It uses its own path,
     * cache key textbook/faq/call-forwarding and asset call-forwarding.json.
     */
    public Observable<FaqData> getCallForwarding(@Nullable Subscriber<FaqData> subscriber)
    {
        readCachedFaq("textbook" + "/faq/call-forwarding", subscriber, "call-forwarding.json");

        return mApi.getCallForwarding("textbook" + "/faq/call-forwarding").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits at most one FaqData: the parsed cache entry if one exists, otherwise the parsed asset.
     * A cache entry that exists but parses to null, such as empty content, emits nothing and does
     * not fall back to the asset.
     */
    private void readCachedFaq(String textbook, @Nullable Subscriber<FaqData> subscriber, String fileName)
    {
        // push the cached faq data if it exists
        if(subscriber != null)
        {
            try
            {
                // One Gson instance from GsonUtils parses both the cache content and the asset, so
                // both are read with the same configuration.
                Gson gson = GsonUtils.getGson();
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, textbook);
                FaqData faqData = null;
                if(cacheFile != null)
                    faqData = gson.fromJson(cacheFile.getContent(), FaqData.class);
                else
                {
                    // fall back to the bundled asset file
                    final String assetFileContent = Utils.getAssetFileContent(mApplication, fileName);
                    if(!TextUtils.isEmpty(assetFileContent))
                        faqData = gson.fromJson(assetFileContent, FaqData.class);


                }

                // This null check covers an empty asset, a missing asset and cache content that
                // Gson parses to null.
                if(faqData != null)
                    subscriber.onNext(faqData);

            }
            catch(IOException e)
            {
                // Only IOException is caught here. A JsonSyntaxException from Gson is unchecked,
                // so malformed JSON passes up to the caller of the public getter.
                Timber.e(e);
            }
        }
    }

    /**
     * Sends the credentials as a JSON body with username and password fields to the authenticate
     * endpoint. Nothing is read from or pushed out of the cache.
     */
    public Observable<Result<LoginData>> getLoginObservable(String mobile, String password)
    {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", mobile);
        jsonObject.addProperty("password", password);
        return mApi.getLogin("authenticate", jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /*
     * The push token, if given, is appended to the reauthentication endpoint
     */
    public Observable<Result<LoginData>> getReLoginObservable(String refreshToken, String pushToken)
    {
        // Example: pushToken abc gives reauthenticate/abc, while a null or empty pushToken leaves
        // plain reauthenticate. The refresh token always goes in the body.
        String endpoint = "reauthenticate";
        if(!TextUtils.isEmpty(pushToken))
            endpoint += "/" + pushToken;

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("refreshToken", refreshToken);

        return mApi.getReLogin(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Example: msisdn 123 gives msisdn/123/change-password. The old and new passwords travel in
     * the body under the keys old and new.
     */
    public Observable<Result<RequestData>> getChangePasswordObservable(String msisdn, String oldPass, String newPass)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/change-password";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("old", oldPass);
        jsonObject.addProperty("new", newPass);
        return mApi.changePassword(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the ConsentData object itself as the body. It uses the same endpoint string that
     * getFetchAdConsentObservable reads and uses as its cache key.
     */
    public Observable<Result<RequestData>> getAdConsentObservable(String msisdn, ConsentData consentData)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/ad-consent";
        return mApi.setAdConsent(endpoint, consentData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This cached-first pattern repeats in most getters below. The code loads the cache entry
     * keyed by the exact endpoint string, parses it, flags it cached, wraps it as a successful
     * Result and calls onNext. All of this runs synchronously on the calling thread before the
     * network observable is returned, so the cached value normally arrives before the fresh one.
     */
    public Observable<Result<ConsentData>> getFetchAdConsentObservable(String msisdn, @Nullable Subscriber<Result<ConsentData>> subscriber)
    {
        // get the ad consent from cache first
        String endpoint = "msisdn" + "/" + msisdn + "/ad-consent";

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    ConsentData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), ConsentData.class);
                    // setCached(true) lets the subscriber tell the replayed value apart from the
                    // network one, which arrives later through the returned observable.
                    responseClass.setCached(true);
                    // Result.response(Response.success(...)) builds the same wrapper shape the API
                    // observable emits, so one onNext handler can serve both the cached and the
                    // fresh value.
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                // A cache read failure only skips the early emission; the request below is still
                // built and returned.
                Timber.e(e);
            }
        }

        return mApi.getAdConsent(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This path starts with /api/v2, while most endpoints here are relative msisdn paths. The same
     * prefix is used by the three GDPR consent methods and the two contract cancellation methods.
     */
    public Observable<Result<RequestData>> setGDPRConsentObservable(String msisdn, GDPRConsentData gdprConsentData)
    {
        String endpoint = "/api/v2/msisdn" + "/" + msisdn + "/gdpr/consents";
        return mApi.setGDPRConsent(endpoint, gdprConsentData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The write method above and this getter share one endpoint string, and that string is also
     * the cache key for the early emission.
     */
    public Observable<Result<GDPRConsentResult>> getGDPRConsentObservable(String msisdn, @Nullable Subscriber<Result<GDPRConsentResult>> subscriber)
    {
        String endpoint = "/api/v2/msisdn" + "/" + msisdn + "/gdpr/consents";

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    GDPRConsentResult responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), GDPRConsentResult.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }

        return mApi.getGDPRConsent(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Global consent metadata that does not depend on an msisdn. It is never read from the cache
     * and needs no subscriber.
     */
    public Observable<Result<GDPRConsentMeta>> getGDPRConsentGlobal()
    {
        final String endpoint = "/api/v2/gdpr/consents";
        return mApi.getGDPRMeta(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes an ApiSubscriber rather than a plain Subscriber, but the cache step is the same as in
     * the other getters. If building the request throws, the method returns null, so callers must
     * check the result before subscribing to it.
     */
    public Observable<Result<CustomerData>> getCustomerDataObservable(String msisdn, @Nullable ApiSubscriber<Result<CustomerData>> subscriber)
    {
        // get the customer data from cache first
        String endpoint = "msisdn" + "/" + msisdn + "/customer-data";

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    CustomerData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), CustomerData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        try
        {
            // Any exception raised while creating the API observable is printed by the catch
            // below, and the method then falls through to return null.
            return mApi.getCustomerData(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the whole CustomerData object as the body. setAvatar and
     * getChangeBillingDataObservable write to this same customer-data path with smaller bodies.
     */
    public Observable<Result<RequestData>> getChangeCustomerDataObservable(String msisdn, CustomerData customerData)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/customer-data";

        return mApi.changeCustomerData(endpoint, customerData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only billing_delivery is taken from customerData, so changes to any other field of the
     * object are not sent.
     */
    public Observable<Result<RequestData>> getChangeBillingDataObservable(String msisdn, CustomerData customerData)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/customer-data";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("billing_delivery", customerData.getBillingDelivery());
        return mApi.changeBillingData(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The subscriber parameter is not annotated, yet a null value is handled the same way as
     * elsewhere: the cache read is skipped.
     */
    public Observable<Result<EmailState>> getEmailValidationStateObservable(String msisdn, ApiSubscriber<Result<EmailState>> subscriber)
    {
        // get the email validation state from cache first
        String endpoint = "msisdn" + "/" + msisdn + "/email-validation";

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    EmailState responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), EmailState.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getValidationMail(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Triggers a validation mail on the same endpoint the state getter reads. The call sends no
     * body and emits nothing from the cache.
     */
    public Observable<Result<EmailState>> getEmailSendValidationObservable(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/email-validation";
        return mApi.sendValidationMail(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cached-first like the other getters; the early value arrives only when a subscriber is given
     * and a cache entry exists.
     */
    public Observable<Result<PaymentData>> getPaymentDataObservable(String msisdn, ApiSubscriber<Result<PaymentData>> subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/payment-data";

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    PaymentData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), PaymentData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }

        return mApi.getPaymentData(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The caller builds the full JSON body. Only the path differs from the debit variant:
     * payment-data/credit_card here against payment-data/debit below.
     */
    public Observable<Result<RequestData>> getSaveCreditPaymentDataObservable(String msisdn, JsonObject jsonObject)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/payment-data" + "/credit_card";

        return mApi.setPaymentDataCredit(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The same API call shape as the credit card variant, with the debit sub-path.
     */
    public Observable<Result<RequestData>> getSaveSepaPaymentDataObservable(String msisdn, JsonObject jsonObject)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/payment-data" + "/debit";

        return mApi.setPaymentDataSepa(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The cache key is msisdn/<msisdn>/consumptions, which keeps it separate from the details and
     * flatrates endpoints below.
     */
    public Observable<Result<ConsumptionData>> getConsumptionDataObservable(String msisdn, @Nullable Subscriber<Result<ConsumptionData>> subscriber)
    {
        // get the consumption data from cache first
        String endpoint = "msisdn" + "/" + msisdn + "/consumptions";

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    ConsumptionData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), ConsumptionData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }

        return mApi.getConsumptionData(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The detail view is always fetched fresh; there is no subscriber parameter and no cache
     * emission, unlike the summary getter above.
     */
    public Observable<Result<ConsumptionData>> getConsumptionDetailDataObservable(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/consumptions/details";

        return mApi.getConsumptionDetailData(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The msisdn is handed to getPWResetOption as its own argument, not in the path or in a JSON
     * body, unlike the other reset calls.
     */
    public Observable<Result<PWResetOptionData>> getPWResetOptions(String msisdn)
    {
        String endpoint = "password-reset/options";
        return mApi.getPWResetOption(endpoint, msisdn).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends a one-field body holding msisdn; the SMS variant below sends the same body to
     * password-reset/sms.
     */
    public Observable<Result<CodeSendData>> getPWResetEmail(String msisdn)
    {
        String endpoint = "password-reset/email";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("msisdn", msisdn);
        return mApi.getPWResetEmail(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Result<CodeSendData>> getPWResetSms(String msisdn)
    {
        String endpoint = "password-reset/sms";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("msisdn", msisdn);
        return mApi.getPWResetSms(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The code argument is sent under the key token, next to the new password and the birthday.
     * Each of the three keys is always present in the body.
     */
    public Observable<Result<RequestData>> setPWCode(String code, String password, String birthday)
    {
        String endpoint = "password-reset/set";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", code);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("birthday", birthday);
        return mApi.setPWCode(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cached-first balance read; the cache key and the request path are both
     * msisdn/<msisdn>/balance.
     */
    public Observable<Result<BalanceData>> getBalance(String msisdn, @Nullable Subscriber<Result<BalanceData>> subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/balance";

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    BalanceData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), BalanceData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }

        return mApi.getBalance(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The voucher string goes into the body under the key code; nothing is cached.
     */
    public Observable<Result<RequestData>> setTopupByVoucher(String msisdn, String voucher)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/topup/voucher";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", voucher);
        return mApi.setTopupVoucher(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Asks the application for the REST API on every call instead of using mApi. Without a token
     * the body holds only amount. Example: amount 15 and no token gives a body with only amount
     * 15, while a non-empty token adds payment_type and payment_token.
     */
    public Observable<Result<RequestData>> setTopupByDirectCharge(String msisdn, int amount, @Nullable String token)
    {
        ElraliaRestApi api = mApplication.getElraliaRestApi(false);

        String endpoint = "msisdn" + "/" + msisdn + "/topup/single";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("amount", amount);

        if(!TextUtils.isEmpty(token))
        {
            // The payment type is a fixed literal here and is sent only together with the token.
            jsonObject.addProperty("payment_type", "paypal");
            jsonObject.addProperty("payment_token", token);
        }

        return api.setTopupSingle(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Also fetches its own API instance from the application. auto_topup_status and
     * auto_topup_amount are always sent.
     */
    public Observable<Result<RequestData>> setTopupAuto(String msisdn, String auto_status, int top, int bottom)
    {
        ElraliaRestApi api = mApplication.getElraliaRestApi(false);
        String endpoint = "msisdn" + "/" + msisdn + "/topup/auto";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("auto_topup_status", auto_status);
        jsonObject.addProperty("auto_topup_amount", top);
        // The threshold is added only when auto_status is null, empty or exactly threshold.
        // Example: status threshold with top 20 and bottom 5 sends all three fields, while any
        // other non-empty status drops the 5.
        if(TextUtils.isEmpty(auto_status) || "threshold".equals(auto_status))
            jsonObject.addProperty("auto_topup_threshold", bottom);
        return api.setTopupAuto(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cached-first read of the top-up status, keyed by msisdn/<msisdn>/topup/status.
     */
    public Observable<Result<TopupStatusData>> getTopupStatus(String msisdn, @Nullable Subscriber<Result<TopupStatusData>> subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/topup/status";
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    TopupStatusData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), TopupStatusData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getTopupStatus(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cached-first read; setEVNSettings below writes to the same evn-setting path.
     */
    public Observable<Result<EVNSettingsData>> getEVNSettings(String msisdn, @Nullable Subscriber<Result<EVNSettingsData>> subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/evn-setting";
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    EVNSettingsData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), EVNSettingsData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getEVNSettings(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the setting string under the key status; the value is passed through unchanged.
     */
    public Observable<Result<RequestData>> setEVNSettings(String msisdn, String evnSetting)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/evn-setting";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("status", evnSetting);
        return mApi.setEVNSettings(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // market/{msisdn}/flexmode-token
    public Observable<Result<FlexModeToken>> getFlexModeToken(String msisdn)
    {
        String endpoint = "market" + "/" + msisdn + "/flexmode-token";
        return mApi.getFlexModeToken(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

// market/{msisdn}/flexmode-token/{payment_type}
    public Observable<Result<FlexModeToken>> getFlexModeToken(Context context, String msisdn, String paymentType, int amount,  @Nullable CustomerData customerData)
    {
        String endpoint = "market" + "/" + msisdn + "/flexmode-token" + "/" + paymentType;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("payment_type", paymentType);
        jsonObject.addProperty("amount", amount);

        if(customerData!=null)
        {
            // The string resource is used as a lookup key. What goes into cart_label is the text
            // WordingManager returns for that key.
            String cartLabelKey = context.getString(R.string.formular_payment_flexmode_cartlabel);
            String value = WordingManager.getInstance().lookup(cartLabelKey);
            addJsonProperty(jsonObject, "cart_label", value);
            addJsonProperty(jsonObject, "first_name", customerData.getFirstName());
            addJsonProperty(jsonObject, "last_name", customerData.getLastName());
            addJsonProperty(jsonObject, "email", customerData.getEmail());
            addJsonProperty(jsonObject, "street", customerData.getStreet());
            addJsonProperty(jsonObject, "house_number", customerData.getHouseNumber());
            addJsonProperty(jsonObject, "zip", customerData.getZip());
            addJsonProperty(jsonObject, "city", customerData.getCity());
        }


        return mApi.getFlexModeToken(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Skips null and empty values, so the key is left out of the body instead of being sent with
     * an empty string.
     */
    private void addJsonProperty(@NonNull JsonObject jsonObject, @NonNull String key, @Nullable String value)
    {
        if(!TextUtils.isEmpty(value))
            jsonObject.addProperty(key, value);
    }

    // market/{msisdn}/flexmode-token/{token_id}
    public Observable<Result<FlexModelState>> getFlexModeState(String msisdn, String tokenId)
    {
        String endpoint = "market" + "/" + msisdn + "/flexmode-token" + "/" + tokenId;
        return mApi.getFlexModeState(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Result<ContractSimData>> getContractData(String msisdn, @Nullable Subscriber<Result<ContractSimData>> subscriber)
    {
        // Cached-first read of the contract data, keyed by msisdn/<msisdn>/contract-data.
        String endpoint = "msisdn" + "/" + msisdn + "/contract-data";
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    ContractSimData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), ContractSimData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getContractData(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Public so other code can build the same string that serves as this request's path and cache
     * key. The query filter[booked]=1 is part of both.
     */
    public String getTariffSummaryEnpoint(String msisdn)
    {
        return "msisdn" + "/" + msisdn + "/tariff-summary?filter[booked]=1";
    }

    public Observable<Result<TariffsSummeryListData>> getTariffSummary(String msisdn, @Nullable Subscriber<Result<TariffsListData>> subscriber)
    {
        // Using the shared helper keeps the request path and the cache key identical, query string
        // included.
        String endpoint = getTariffSummaryEnpoint(msisdn);
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    TariffsSummeryListData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), TariffsSummeryListData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getTariffSummary(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shared by getTariffs as both the request path and the cache key.
     */
    public String getTargetTariffsEnpoint(String msisdn)
    {
        return "msisdn" + "/" + msisdn + "/tariffs";
    }

    public Observable<Result<TariffsListData>> getTariffs(String msisdn, @Nullable Subscriber<Result<TariffsListData>> subscriber)
    {
        // The path has no query filter, unlike the summary and options endpoints.
        String endpoint = getTargetTariffsEnpoint(msisdn);

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    TariffsListData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), TariffsListData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getTariffs(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The filter[bookable]=1 query is part of the cache key as well as the request.
     */
    public String getTariffOptionsEnpoint(String msisdn)
    {
        return "msisdn" + "/" + msisdn + "/tariff-options?filter[bookable]=1";
    }

    public Observable<Result<TariffsListData>> getTariffOptions(String msisdn, @Nullable Subscriber<Result<TariffsListData>> subscriber)
    {
        // The cached value is parsed as TariffsListData, the same type getTariffs uses.
        String endpoint = getTariffOptionsEnpoint(msisdn);

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    TariffsListData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), TariffsListData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getTariffOptions(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the promotions of a customer, pushing the cached result to the subscriber first
     */
    public Observable<Result<TariffsListData>> getPromotions(String msisdn, @Nullable Subscriber<Result<TariffsListData>> subscriber)
    {
        String endpoint = getPromotionsEndpoint(msisdn);
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    Gson gson = GsonUtils.getGson();
                    try
                    {
                        TariffsListData data = gson.fromJson(cacheFile.getContent(), TariffsListData.class);
                        data.setCached(true);
                        subscriber.onNext(Result.response(Response.success(data)));
                    }
                    catch(Exception e)
                    {
                        Timber.e(e);
                    }

                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getPromotions(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Written as one literal but has the same shape as the other msisdn paths. It is both the
     * request path and the cache key for getPromotions.
     */
    public String getPromotionsEndpoint(String msisdn)
    {
        return "msisdn/" + msisdn + "/promotions";
    }

    /**
     * Example: msisdn 123 and id 7 give msisdn/123/tariffs/7, which also keys that tariff's cache
     * entry.
     */
    public String getTariffDetailEndpoint(String msisdn, String tariffItemId)
    {
        return "msisdn" + "/" + msisdn + "/tariffs/" + tariffItemId;
    }

    /**
     * Cached-first read of a single tariff; each tariff id gets its own cache entry.
     */
    public Observable<Result<TariffItemData>> getTariffDetail(String msisdn, String tariffItemId, @Nullable Subscriber<Result<TariffItemData>> subscriber)
    {
        String endpoint = getTariffDetailEndpoint(msisdn, tariffItemId);
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    TariffItemData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), TariffItemData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getTariffDetail(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * promotion_ids is always present, as an empty array when promotionIds is null or empty.
     * Example: target T1 with [P1, P2] sends target_tariff_id T1 and promotion_ids [P1, P2] in
     * list order.
     */
    public Observable<Result<RequestData>> changeTariff(String msisdn, String targetTariffId, ArrayList<String> promotionIds)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/tariffs/change";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("target_tariff_id", targetTariffId);
        JsonArray array = new JsonArray();
        if (promotionIds != null){
            for(int i = 0; i < promotionIds.size(); i++){
                array.add(promotionIds.get(i));
            }
        }
        jsonObject.add("promotion_ids", array);

        return mApi.changeTariff(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * cancel_date and cancel_reason_key are always added, while cancel_reason_text is added only
     * when the free text is non-empty. The path includes contractId under the /api/v2 prefix.
     */
    public Observable<Result<RequestData>> cancelTariff(String msisdn, String contractId, String cancellationDate, String cancellationReason, String cancellationText)
    {
        String endpoint = "/api/v2/msisdn" + "/" + msisdn + "/contracts/" + contractId + "/cancellation";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cancel_date", cancellationDate);
        jsonObject.addProperty("cancel_reason_key", cancellationReason);
        if (!TextUtils.isEmpty(cancellationText))
            jsonObject.addProperty("cancel_reason_text", cancellationText);

        return mApi.tariffCancellation(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Targets the same cancellation path as cancelTariff but sends no body; the API method alone
     * sets the kind of request.
     */
    public Observable<Result<RequestData>> cancelTariffCancellation(String msisdn, String contractId)
    {
        String endpoint = "/api/v2/msisdn" + "/" + msisdn + "/contracts/" + contractId + "/cancellation";
        return mApi.cancelTariffCancellation(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Path and cache key for one tariff option. bookTariffOption posts to the path without the id,
     * and cancelTariffOption uses the path with it.
     */
    public String getTariffOptionDetailEndpoint(String msisdn, String tariffItemId)
    {
        return "msisdn" + "/" + msisdn + "/tariff-options/" + tariffItemId;
    }

    /**
     * Path and cache key for one promotion, used by getTariffPromotion.
     */
    public String getTariffPromotionDetailEndpoint(String msisdn, String promotionId)
    {
        return "msisdn" + "/" + msisdn + "/promotions/" + promotionId;
    }

    /**
     * Cached-first read of an option, parsed into the same TariffItemData type as a tariff.
     */
    public Observable<Result<TariffItemData>> getTariffOptionDetail(String msisdn, String tariffItemId, @Nullable Subscriber<Result<TariffItemData>> subscriber)
    {
        String endpoint = getTariffOptionDetailEndpoint(msisdn, tariffItemId);
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    TariffItemData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), TariffItemData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getTariffOptionDetail(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Also parses into TariffItemData, so options, tariffs and promotions share one detail model.
     */
    public Observable<Result<TariffItemData>> getTariffPromotion(String msisdn, String promoId, @Nullable Subscriber<Result<TariffItemData>> subscriber)
    {
        String endpoint = getTariffPromotionDetailEndpoint(msisdn, promoId);
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    TariffItemData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), TariffItemData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getPromotion(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Takes a ready endpoint instead of an msisdn, so the caller decides both the request path and
     * the cache key.
     */
    public Observable<Result<PromoDetailData>> getPromotionDetail(String endpoint, @Nullable Subscriber<Result<PromoDetailData>> subscriber)
    {
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    PromoDetailData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), PromoDetailData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getPromotionDetail(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The option id goes in the body under tariff_option_id, and the path has no id segment.
     */
    public Observable<Result<RequestData>> bookTariffOption(String msisdn, String tariffItemId)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/tariff-options";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tariff_option_id", tariffItemId);
        return mApi.bookTariffOption(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps the single promotionId in a one-element promotions array, sent to the same promotions
     * path getPromotions reads.
     */
    public Observable<Result<RequestData>> bookPromotion(String msisdn, String promotionId)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/promotions";
        JsonArray promotions = new JsonArray();

        promotions.add(promotionId);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("promotions", promotions);
        return mApi.bookPromotions(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The id is the last path segment and no body is sent.
     */
    public Observable<Result<RequestData>> cancelTariffOption(String msisdn, String tariffItemId)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/tariff-options/" + tariffItemId;
        return mApi.cancelTariffOption(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cached-first read of the document list; single documents below are never cached.
     */
    public Observable<Result<DocumentsData>> getDocuments(String msisdn, @Nullable Subscriber<Result<DocumentsData>> subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/documents";
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    DocumentsData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), DocumentsData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getDocuments(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the password in a body to fetch one document by id. There is no cache step for a
     * single document.
     */
    public Observable<Result<DocumentData>> getDocumentsById(String msisdn, String documentId, String password)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/documents" + "/" + documentId;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("password", password);
        return mApi.getDocumentsById(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cached-first read keyed by msisdn/<msisdn>/consumptions/flatrates.
     */
    public Observable<Result<FlatratesData>> getFlatrates(String msisdn, @Nullable Subscriber<Result<FlatratesData>> subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/consumptions/flatrates";
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    FlatratesData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), FlatratesData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getFlatrates(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The three notification getters here share the notifications path prefix and always read
     * fresh data, with no subscriber parameter.
     */
    public Observable<Result<LowBalanceData>> getLowBalance(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/notifications/low-balance";
        return mApi.getLowBalance(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Result<LowVolumeData>> getLowVolume(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/notifications/low-volume";
        return mApi.getLowVolume(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Result<TariffPausedData>> getTariffPaused(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/notifications/paused-tariff-option";
        return mApi.getTariffPaused(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * deletePushToken, getPushRegistration and setPushToken all build the same registration path
     * with the token as its last segment. Only the API method that is called differs.
     */
    public Observable<Result<RequestData>> deletePushToken(String msisdn, String token)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/push-notifications/registrations/android" + "/" + token;
        return mApi.deletePushToken(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Result<RequestData>> getPushRegistration(String msisdn, String token)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/push-notifications/registrations/android" + "/" + token;
        return mApi.getPushRegistration(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Result<RequestData>> setPushToken(String msisdn, String token)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/push-notifications/registrations/android" + "/" + token;
        return mApi.setPushToken(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The caller supplies the whole contact form body; this method only adds the path.
     */
    public Observable<Result<RequestData>> sendContactForm(String msisdn, JsonObject jsonObject)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/contact";
        return mApi.sendContact(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cached-first read of the dashboard banner, keyed by the full marketing path.
     */
    public Observable<Result<MarketingBannerData>> getMarketingBanner(String msisdn, @Nullable Subscriber<Result<MarketingBannerData>> subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/marketing/banner/dashboard";
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    MarketingBannerData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), MarketingBannerData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getMarketingBanner(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keyed by market instead of msisdn and never cached.
     */
    public Observable<Result<ProviderData>> getMnpProviders(String market)
    {
        String endpoint = "market" + "/" + market + "/mnp/providers";
        return mApi.getMnpProviders(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The subscriber parameter is not annotated, yet a null value simply skips the cache read.
     */
    public Observable<Result<PortingStateData>> getMnpPortingState(String msisdn, Subscriber<Result<PortingStateData>> subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/mnp";
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    PortingStateData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), PortingStateData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getMnpPortingState(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Every field comes from mnpData. getProvider() must return non-null because both network and
     * provider id are read from it. porting_consent_given is always sent as true.
     */
    public Observable<Result<RequestData>> setMnpPorting(String msisdn, MnpData mnpData)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/mnp";
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("porting_date_type", mnpData.getPortingDateType());
        jsonObject.addProperty("last_name", mnpData.getLastName());
        jsonObject.addProperty("msisdn", mnpData.getMsisdn());
        jsonObject.addProperty("first_name", mnpData.getFirstName());
        jsonObject.addProperty("network", mnpData.getProvider().getNetwork());
        jsonObject.addProperty("birthdate", mnpData.getJsonDate());
        jsonObject.addProperty("provider", mnpData.getProvider().getId());
        jsonObject.addProperty("contact_number", mnpData.getCallbackNumber());
        jsonObject.addProperty("salutation", mnpData.getSalutation());
        jsonObject.addProperty("porting_consent_given", true);

        return mApi.setMnpPorting(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Global list: both the cache key and the endpoint are the literal avatars, with no msisdn.
     */
    public Observable<Result<Avatars>> getAvatarList(@Nullable Subscriber<Result<Avatars>> subscriber)
    {
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, "avatars");
                if(cacheFile != null)
                {
                    Avatars responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), Avatars.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getAvatarList("avatars").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Result<RequestData>> setAvatar(String msisdn, @Nullable String avatarId)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/customer-data";

        JsonObject jsonObject = new JsonObject();
        // A null or empty avatarId is sent as an empty string rather than left out.
        jsonObject.addProperty("avatar_id", TextUtils.isEmpty(avatarId) ? "" : avatarId);

        return mApi.setAvatar(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes a raw Subscriber, so the pushed Result is not type-checked against the subscriber.
     */
    public Observable<Result<ReplacementSim>> getReplacementSim(String msisdn, @Nullable Subscriber subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/replacement-sim-card";
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    ReplacementSim responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), ReplacementSim.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getReplacementSim(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Result<RequestData>> activateReplacementSim(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/replacement-sim-card/activation";
        return mApi.activateReplacementSim(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Without a replacementSimCard the body is an empty JSON object. With one, it holds the
     * article number and the networkError flag under the key activated.
     */
    public Observable<Result<RequestData>> orderReplacementSim(String msisdn, ReplacementSim.ReplacementSimCard replacementSimCard, boolean networkError)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/replacement-sim-card" + "/order";
        JsonObject jsonObject = new JsonObject();
        if(replacementSimCard != null)
        {
            jsonObject.addProperty("article_number", replacementSimCard.getArticleNumber());
            jsonObject.addProperty("activated", networkError);
        }
        return mApi.orderReplacementSim(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Global tag list; the literal tags is both the cache key and the endpoint.
     */
    public Observable<Result<Tags>> getTags(@Nullable Subscriber subscriber)
    {
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, "tags");
                if(cacheFile != null)
                {
                    Tags responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), Tags.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }

        return mApi.getTags("tags").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike most getters, this one checks the parsed value for null, so empty cached content
     * emits nothing instead of failing on setCached.
     */
    public Observable<Result<Callouts>> getCallouts(String msisdn, @Nullable Subscriber subscriber)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/marketing/callouts";
        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    Callouts responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), Callouts.class);
                    if(responseClass != null)
                    {
                        responseClass.setCached(true);
                        subscriber.onNext(Result.response(Response.success(responseClass)));
                    }
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getCallouts(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A request with no body and no cache step.
     */
    public Observable<Result<LotteryData>> drawLottery(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/lottery/lots";
        return mApi.drawLottery(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * id is left out when null, so the body is then an empty JSON object.
     */
    public Observable<Result<RequestData>> submitLottery(String msisdn, String id)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/lottery/submit";

        JsonObject jsonObject = new JsonObject();
        if (id != null)
            jsonObject.addProperty("id", id);

        return mApi.submitLottery(endpoint, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /*
     * GDPR data output is never read from the cache, it always comes from the backend
     */
    public Observable<Result<ProfileRawData>> getProfileRawData(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/gdpr/data-portability";
        return mApi.getProfileRawData(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the raw ResponseBody of the .csv variant, which the caller reads itself.
     */
    public Observable<Result<ResponseBody>> getProfileCSVData(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/gdpr/data-portability.csv";
        return mApi.getProfileCSVData(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Gets info from the teavaro elements and stores the tracking enabled state.
     * If identifier is empty, the endpoint without an identifier is used instead.
     */
    public Observable<Result<TeavaroInfo>> getTeavaroInfo(String identifier)
    {
        String endpoint = "funnel-connect/info";
        if(!TextUtils.isEmpty(identifier))
            endpoint += "/" + identifier;

        // The map step runs on the IO thread, because subscribeOn applies upstream and observeOn
        // follows map. The preference write therefore happens off the main thread before the
        // result reaches the subscriber.
        return mApi.getTeavaroInfo(endpoint).map(teavaroInfoResult ->
        {
            // Any missing link in this chain stores false, including a failed response without a
            // body, so TRACKING_ENABLED is cleared on errors. This getter reads the flag from
            // notifications, while the two post methods read permissions.
            boolean trackingEnabled = teavaroInfoResult != null
                    && teavaroInfoResult.response() != null
                    && teavaroInfoResult.response().body() != null
                    && teavaroInfoResult.response().body().getNotifications() != null
                    && teavaroInfoResult.response().body().getNotifications().isLiOPT();
            SharedPrefManager.saveBooleanToPreferences(mApplication, "TRACKING_ENABLED", trackingEnabled);
            return teavaroInfoResult;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts the identifier with both keys set to true under notifications. It then stores the
     * values the server returns under permissions, not the values it sent.
     */
    public Observable<Result<TeavaroInfo>> saveTeavaroInfo(String identifier)
    {
        String endpoint = "funnel-connect/info";

        // add default li-opt and li-om values
        JsonObject notifications = new JsonObject();
        notifications.addProperty("LI-OM", true);
        notifications.addProperty("LI-OPT", true);

        JsonObject body = new JsonObject();
        body.addProperty("identifier", identifier);
        body.add("notifications", notifications);
        return mApi.postTeavoroInfo(endpoint, body).map(teavaroInfoResult ->
        {
            // Both flags start as false and stay false if the result, the response, the body or
            // the permissions are missing.
            boolean liOPT = false;
            boolean liOM = false;
            if (teavaroInfoResult != null && teavaroInfoResult.response() != null
                    && teavaroInfoResult.response().body() != null
                    && teavaroInfoResult.response().body().getPermissions() != null)
            {
                TeavaroInfo.Values values = teavaroInfoResult.response().body().getPermissions();
                liOPT = values.isLiOPT();
                liOM = values.isLiOM();
            }
            // Both preferences are written on every completion, so a failed call overwrites
            // earlier true values with false.
            SharedPrefManager.saveBooleanToPreferences(mApplication, "TRACKING_ENABLED", liOPT);
            SharedPrefManager.saveBooleanToPreferences(mApplication, "MARKETING_ENABLED", liOM);

            return teavaroInfoResult;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the caller's two flags under permissions instead of notifications. It then stores the
     * server's echoed permissions rather than the requested values, so a failed call writes false
     * to both preferences.
     */
    public Observable<Result<TeavaroInfo>> setTeavaroInfo(String identifier, boolean trackingEnabled, boolean marketingEnabled)
    {
        String endpoint = "funnel-connect/info";

        JsonObject notifications = new JsonObject();
        notifications.addProperty("LI-OPT", trackingEnabled);
        notifications.addProperty("LI-OM", marketingEnabled);

        JsonObject body = new JsonObject();
        body.addProperty("identifier", identifier);
        body.add("permissions", notifications);
        return mApi.postTeavoroInfo(endpoint, body).map(teavaroInfoResult ->
        {
            boolean liOPT = false;
            boolean liOM = false;
            if (teavaroInfoResult != null && teavaroInfoResult.response() != null
                    && teavaroInfoResult.response().body() != null
                    && teavaroInfoResult.response().body().getPermissions() != null)
            {
                TeavaroInfo.Values values = teavaroInfoResult.response().body().getPermissions();
                liOPT = values.isLiOPT();
                liOM = values.isLiOM();
            }
            SharedPrefManager.saveBooleanToPreferences(mApplication, "TRACKING_ENABLED", liOPT);
            SharedPrefManager.saveBooleanToPreferences(mApplication, "MARKETING_ENABLED", liOM);

            return teavaroInfoResult;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    public Observable<Result<RulesData>> getValidationRules(@NonNull String baseUrl, @Nullable Subscriber subscriber)
    {
        // baseUrl is concatenated as is, so it must end with a slash. Example: base x/ gives
        // x/validation/rules, and that full string is also the cache key.
        String endpoint = baseUrl + "validation/rules";

        if(subscriber != null)
        {
            try
            {
                CacheFile cacheFile = RequestUtils.loadResponse(mApplication, endpoint);
                if(cacheFile != null)
                {
                    RulesData responseClass = GsonUtils.getGson().fromJson(cacheFile.getContent(), RulesData.class);
                    responseClass.setCached(true);
                    subscriber.onNext(Result.response(Response.success(responseClass)));
                }
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
        return mApi.getValidationRules(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passivates the SIM card through the sim-card/passivate path, with no body and no cache step.
     */
    public Observable<Result<RequestData>> lockSimcard(String msisdn)
    {
        String endpoint = "msisdn" + "/" + msisdn + "/sim-card/passivate";
        return mApi.lockSimcard(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
