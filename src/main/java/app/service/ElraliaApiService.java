/*
 * Builds the app's backend requests: each method turns its arguments into a relative path and,
 * where needed, a Gson JsonObject body, hands them to an ElraliaRestApi client, and returns the
 * resulting RxJava Observable set to run on the io scheduler and deliver on the Android main
 * thread. One instance is created by init and reached through getInstance, and it shares the
 * application object and the client obtained in the constructor. Many read methods first look up
 * an encrypted cache entry stored under the same path as the request. They parse it, mark it
 * cached and push it to the supplied subscriber before returning the network observable, so stored
 * data can be shown first. The funnel-connect helpers also write tracking and marketing
 * preferences from their responses.
 */
package app.service;

import android.content.Context;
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
import de.elralia.android.model.apimodel.ConsentData;
import de.elralia.android.model.apimodel.ConsumptionData;
import de.elralia.android.model.apimodel.ContractSimData;
import de.elralia.android.model.apimodel.CumulativeConsumptionCostsRequestData;
import de.elralia.android.model.apimodel.CustomerData;
import de.elralia.android.model.apimodel.DocumentsData;
import de.elralia.android.model.apimodel.EVNSettingsData;
import de.elralia.android.model.apimodel.EmailState;
import de.elralia.android.model.apimodel.FlatratesData;
import de.elralia.android.model.apimodel.GDPRConsentData;
import de.elralia.android.model.apimodel.GDPRConsentResult;
import de.elralia.android.model.apimodel.MarketingBannerData;
import de.elralia.android.model.apimodel.MnpData;
import de.elralia.android.model.apimodel.NBAData;
import de.elralia.android.model.apimodel.PaymentData;
import de.elralia.android.model.apimodel.PortingStateData;
import de.elralia.android.model.apimodel.ReplacementSim;
import de.elralia.android.model.apimodel.RulesData;
import de.elralia.android.model.apimodel.ServiceData;
import de.elralia.android.model.apimodel.ServiceOptionsData;
import de.elralia.android.model.apimodel.Tags;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.apimodel.TariffsListData;
import de.elralia.android.model.apimodel.TariffsSummeryListData;
import de.elralia.android.model.apimodel.TeavaroInfo;
import de.elralia.android.model.apimodel.TopupStatusData;
import de.elralia.android.model.apimodel.owntariffoverview.OwnTariffOverviewData;
import de.elralia.android.model.backend.ElraliaRestApi;
import de.elralia.android.model.singleton.ApiSubscriber;
import de.elralia.android.model.singleton.SessionHelper;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.ResponseCacheHelper;
import de.elralia.android.model.utils.SecurePrefs;
import de.elralia.android.model.utils.UiHelpers;

import app.image.JsonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ElraliaApiService {

    /**
     * Monitor that guards both creating instance in init and reading it in getInstance, so a
     * thread never sees a half-published instance.
     */
    public static final Object lock = new Object();
    /**
     * Client created once in the constructor with getRestApi(false) and used by most methods here.
     * login asks app for a client with true instead, and setTopupAuto fetches a fresh client with
     * false.
     */
    public ElraliaRestApi api;
    /**
     * Set only by init and never reset in this class. It stays null until init has run, so
     * getInstance returns null before that.
     */
    public static ElraliaApiService instance;
    /**
     * Application object taken from the constructor's context. It is passed as the context to the
     * cache, preference, session and asset helpers, so no Activity is kept alive by this
     * long-lived instance.
     */
    public ElraliaApplication app;


    /**
     * The cast requires the application context to be an ElraliaApplication, otherwise a
     * ClassCastException is thrown. The client is fetched here once, so later changes inside app
     * do not reach api unless a new instance is created.
     */
    public ElraliaApiService(Context context){
        app = (ElraliaApplication) context.getApplicationContext();
        api = app.getRestApi(false);
    }

    /**
     * Idempotent: only the first call creates the instance. Later calls, even with a different
     * context, keep the first one because of the null check inside the lock.
     */
    public static void init(Context context){
        synchronized (lock){
            if(instance == null){
                instance = new ElraliaApiService(context);
            }
        }
    }

    /**
     * Callers must have called init first. Before that this returns null, and any method called on
     * the result throws a NullPointerException.
     */
    public static ElraliaApiService getInstance(){
        synchronized (lock){
            return instance;
        }
    }


    /**
     * Uses a client from getRestApi(true) rather than the shared api field, and posts the
     * credentials as a JSON body with keys "username" and "password" to "authenticate". Like every
     * observable returned here, nothing is sent until someone subscribes.
     */
    public Observable login(String username, String password){
        ElraliaRestApi restApi = app.getRestApi(true);
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        Observable call = restApi
                .getLogin("authenticate", body)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The optional endpoint becomes a path suffix. For example, "abc" gives "reauthenticate/abc",
     * while null or "" gives plain "reauthenticate". The refresh token goes in the body under
     * "refreshToken".
     */
    public Observable reLogin(String refreshToken, String endpoint){
        String fEndpoint = "reauthenticate";
        if(!TextUtils.isEmpty(endpoint)){
            fEndpoint += "/" + endpoint;
        }
        JsonObject body = new JsonObject();
        body.addProperty("refreshToken", refreshToken);
        Observable call = api
                .getReLogin(fEndpoint, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The token is appended as a query parameter exactly as given, without encoding. For example,
     * idToken "abc" produces "authenticate/logout?id_token_hint=abc".
     */
    public Observable logout(String idToken){
        String action = "authenticate/logout";
        action += "?id_token_hint=";
        action += idToken;
        Observable call = api
                .getLogout(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Starts a tariff option booking at "msisdn/{msisdn}/tariff-options/initiate". For msisdn "1",
     * tariffId "T" and promotions {"P"}, the body is
     * {"product":{"promotions":[{"promotion_id":"P"}],"tariff_option_id":"T","promo_code":""},"order_context":{"campaign_id":"","retailer_id":""}}.
     */
    public Observable initiateTariffOptionBooking(String msisdn, String tariffId, HashSet<String> selectedPromotions){
        String action = "msisdn/";
        action += msisdn;
        action += "/tariff-options/initiate";
        JsonObject body = new JsonObject();
        JsonObject product = new JsonObject();
        JsonArray array = new JsonArray();
        // A null set leaves out the "promotions" key entirely. An empty set still sends
        // "promotions" as an empty array.
        if (selectedPromotions != null) {
            // HashSet has no index, so it is copied into a list for the indexed loop. The array
            // order is whatever order the set iterates in, not the order the promotions were
            // chosen.
            List<String> list = new ArrayList<>(selectedPromotions);
            for(int i=0; i<list.size(); i++) {
                JsonObject obj = new JsonObject();
                obj.addProperty("promotion_id", list.get(i));
                array.add(obj);
            }
            product.add("promotions", array);
        }
        product.addProperty("tariff_option_id", tariffId);
        // promo_code is sent as an empty string on every call; nothing in this method fills it.
        product.addProperty("promo_code", "");
        body.add("product", product);

        // order_context is part of every body, with campaign_id and retailer_id both empty
        // strings.
        JsonObject order_context = new JsonObject();
        order_context.addProperty("campaign_id", "");
        order_context.addProperty("retailer_id", "");
        body.add("order_context", order_context);

        Observable call = api.initiateTariffOptionBooking(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Confirmation step of a tariff change. For msisdn "1" and id "9" the path is
     * "msisdn/1/tariff-change/9/confirm", and the body carries contract_summary_confirmed true.
     */
    public Observable confirmChangeTariff(String msisdn, String id) {
        String action = String.format("msisdn/%s/tariff-change/%s/confirm", msisdn, id);
        JsonObject body = new JsonObject();
        body.addProperty("contract_summary_confirmed", true);
        Observable call = api
                .confirmChangeTariff(action, body)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Same confirm body as confirmChangeTariff. For msisdn "1" and option "7" the path is
     * "msisdn/1/tariff-options/7/confirm".
     */
    public Observable bookTariffOption(String msisdn, String tariffOptionID) {
        String action = String.format("msisdn/%s/tariff-options/%s/confirm", msisdn, tariffOptionID);
        JsonObject body = new JsonObject();
        body.addProperty("contract_summary_confirmed", true);
        Observable call = api
                .bookTariffOption(action, body)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Confirms a number porting under "msisdn/{msisdn}/bmnp/{mnpId}/confirm" with the same
     * contract_summary_confirmed body. It goes through the client's setMnpPorting method.
     */
    public Observable confirmMnpPorting(String msisdn, String mnpId) {
        String action = String.format("msisdn/%s/bmnp/%s/confirm", msisdn, mnpId);
        JsonObject body = new JsonObject();
        body.addProperty("contract_summary_confirmed", true);
        Observable call = api
                .setMnpPorting(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Confirms a tariff option cancellation. The id sits after "cancel" in the path, as in
     * "msisdn/1/tariff-options/cancel/5/confirm".
     */
    public Observable cancelTariffOption(String msisdn, String id) {
        String action = String.format("msisdn/%s/tariff-options/cancel/%s/confirm", msisdn, id);
        JsonObject body = new JsonObject();
        body.addProperty("contract_summary_confirmed", true);
        Observable call = api
                .cancelTariffOption(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Sends no body. It uses the same "/api/v2/msisdn/{msisdn}/contracts/{id}/cancellation" path
     * as cancelTariff but a different client method, so the two requests differ only in how the
     * client issues them.
     */
    public Observable cancelTariffCancellation(String msisdn, String id){
        String action = "/api/v2/msisdn/%s/contracts/%s/cancellation";
        // String.format fills the two %s slots in order: msisdn first, then the contract id.
        action = String.format(action, msisdn, id);
        Observable call = api
                .cancelTariffCancellation(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Posts a contract cancellation. cancel_date and cancel_reason_key are always written; Gson
     * stores a null value for either as JSON null. The free-text reason is added only when it has
     * content.
     */
    public Observable cancelTariff(String msisdn, String id, String date, String key, String text){
        String action = "/api/v2/msisdn/%s/contracts/%s/cancellation";
        action = String.format(action, msisdn, id);

        JsonObject body = new JsonObject();
        body.addProperty("cancel_date", date);
        body.addProperty("cancel_reason_key", key);
        if(!TextUtils.isEmpty(text)){
            body.addProperty("cancel_reason_text", text);
        }
        Observable call = api
                .tariffCancellation(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * selectedPromotions must not be null, because addAll dereferences it. An empty set sends only
     * tariff_identifier. A non-empty set also adds a "promotions" array of {"promotion_id": id}
     * objects, unlike initiateTariffOptionBooking, which sends an empty array for an empty set.
     */
    public Observable initiateTariffChange(String msisdn, String tariffId, final Set<String> selectedPromotions) {
        String action = String.format("msisdn/%s/tariff-change/initiate", msisdn);

        List<String> list = new ArrayList<>();
        list.addAll(selectedPromotions);

        JsonObject body = new JsonObject();
        JsonObject product = new JsonObject();
        if (!list.isEmpty()) {
            // tariff_identifier is written in both branches, so the body always names the target
            // tariff whatever the promotions are.
            product.addProperty("tariff_identifier", tariffId);
            JsonArray array = new JsonArray();
            for (int i = 0; i < list.size(); i++) {
                JsonObject obj = new JsonObject();
                obj.addProperty("promotion_id", list.get(i));
                array.add(obj);
            }
            product.add("promotions", array);
        }
        else {
            product.addProperty("tariff_identifier", tariffId);
        }
        body.add("product", product);
        Observable call = api
                .initiateChangeTariff(action, body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Blocks the SIM card by calling the "sim-card/passivate" path with no body, for example
     * "msisdn/1/sim-card/passivate".
     */
    public Observable lockSimcard(String msisdn) {
        String action = "msisdn/";
        action += msisdn;
        action += "/sim-card/passivate";
        Observable call = api.lockSimcard(action)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread())
                ;
        return call;
    }

    /**
     * Reads the low-balance notification for the number from
     * "msisdn/{msisdn}/notifications/low-balance". No cache lookup is done.
     */
    public Observable getLowBalance(String msisdn) {
        String action = "msisdn/" + msisdn + "/notifications/low-balance";
        Observable call = api.getLowBalance(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Counterpart of getLowBalance for the low-volume notification at
     * ".../notifications/low-volume".
     */
    public Observable getLowVolume(String msisdn) {
        String action = "msisdn/" + msisdn + "/notifications/low-volume";
        Observable call = api.getLowVolume(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }


    /**
     * Activates a previously ordered replacement SIM. The only input is the number embedded in
     * "msisdn/{msisdn}/replacement-sim-card/activation".
     */
    public Observable activateReplacementSim(String msisdn){
        String action = String.format("msisdn/%s/replacement-sim-card/activation", msisdn);
        Observable call = api.activateReplacementSim(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The caller builds the device token body; this method only supplies the
     * "msisdn/{msisdn}/device-token" path.
     */
    public Observable setPushToken(String msisdn, JsonObject body) {
        String action = "msisdn/";
        action += msisdn;
        action += "/device-token";
        Observable call = api.setPushToken(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Sends only the new address under "email". Contact number and postal address are changed
     * through changeCustomerContact instead.
     */
    public Observable changeCustomerEmail(String msisdn, String email) {
        String action = "msisdn/";
        action += msisdn;
        action += "/customer/email";
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        Observable call = api.changeCustomerEmail(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The caller supplies the full debit payment body, which is posted unchanged to
     * "msisdn/{msisdn}/payment-data/debit".
     */
    public Observable setPaymentDataSepa(String msisdn, JsonObject body) {
        String action = String.format("msisdn/%s/payment-data/debit", msisdn);
        Observable call = api.setPaymentDataSepa(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The path is built in two steps. For msisdn "1" the format gives "msisdn/1/payment-data" and
     * concat turns it into "msisdn/1/payment-data/credit_card".
     */
    public Observable setPaymentDataCredit(String msisdn, JsonObject body) {
        String action = String.format("msisdn/%s/payment-data", msisdn);
        action =  action.concat("/credit_card");
        Observable call = api.setPaymentDataCredit(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Fetches the document for a porting. It reuses the client's getTariffChangeBookingDocument
     * method with a "msisdn/{msisdn}/bmnp/{mnpId}/document" path, so the same client call serves
     * several document types.
     */
    public Observable getMnpBookingDocument(String msisdn, String mnpId){
        String action = "msisdn/" + msisdn + "/bmnp/" + mnpId + "/document";
        Observable call = api
                .getTariffChangeBookingDocument(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cancellation document for a tariff option. It shares the getTariffOptionBookingDocument
     * client method with getTariffOptionDocument and differs only by the "cancel/" segment in the
     * path.
     */
    public Observable getTariffOptionCancelDocument(String msisdn, String id){
        String action = "msisdn/" + msisdn + "/tariff-options/cancel/" + id + "/document";
        Observable call = api
                .getTariffOptionBookingDocument(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Booking document for a tariff option, for example "msisdn/1/tariff-options/7/document".
     */
    public Observable getTariffOptionDocument(String msisdn, String tariffOptionId) {
        String action = "msisdn/" + msisdn + "/tariff-options/" + tariffOptionId + "/document";
        Observable call = api
                .getTariffOptionBookingDocument(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Sends both passwords in the body under "old" and "new". Any check that they differ is left
     * to the server.
     */
    public Observable changePassword(String msisdn, String oldPassword, String newPassword) {
        String action =
                "msisdn/" + msisdn + "/change-password";
        JsonObject body = new JsonObject();
        body.addProperty("old", oldPassword);
        body.addProperty("new", newPassword);
        Observable call = api
                .changePassword(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * customerData must not be null. Each getter result is written as is, and Gson turns a null
     * into JSON null. The postal fields are nested under "address", beside the top-level
     * contact_number and email.
     */
    public Observable changeCustomerContact(String msisdn, CustomerData customerData){
        String action = "msisdn/";
        action += msisdn;
        action += "/customer/contact";
        JsonObject body = new JsonObject();
        body.addProperty("contact_number", customerData.getContactNumber());
        body.addProperty("email", customerData.getEmail());
        JsonObject address = new JsonObject();
        address.addProperty("house_number", customerData.getHouseNumber());
        address.addProperty("street", customerData.getStreet());
        address.addProperty("zip", customerData.getZip());
        address.addProperty("city", customerData.getCity());
        address.addProperty("address_supplement", customerData.getAddressSupplement());
        body.add("address", address);
        Observable call = api
                .changeCustomerData(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Only billing_delivery is taken from data. Every other CustomerData field is ignored here.
     */
    public Observable changeBillingData(String msisdn, CustomerData data){
        String action = "msisdn/";
        action += msisdn;
        action += "/customer/invoice-channel";
        JsonObject body = new JsonObject();
        body.addProperty("billing_delivery", data.getBillingDelivery());
        Observable call = api
                .changeBillingData(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }


    /**
     * Cache-first read. When apiSubscriber is given, the encrypted cache entry stored under the
     * request path "msisdn/{msisdn}/customer-data" is decrypted and parsed. It is then flagged
     * cached and sent to apiSubscriber on the calling thread before this method returns, so it
     * comes before any result of the returned observable.
     */
    public Observable getCustomerData(String msisdn, final ApiSubscriber apiSubscriber) {
        String action = "msisdn/";
        action += msisdn;
        action += "/customer-data";
        // A null apiSubscriber skips the cache entirely; only the network observable is returned.
        if (apiSubscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    CustomerData data = JsonHelper.getGson().fromJson(returnValue, CustomerData.class);
                    data.setCached(true);
                    // The cached object is wrapped in Result.response(Response.success(...)) so it
                    // has the same shape as a network result and the subscriber can handle both
                    // the same way.
                    apiSubscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = null;
        // Building the call is guarded too. If it throws, the stack trace is printed and this
        // method returns null instead of an observable, so callers must handle null here.
        try {
            call = api
                    .getCustomerData(action)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return call;
    }

    /**
     * Same cache-first pattern as getCustomerData, keyed on "msisdn/{msisdn}/payment-data" and
     * producing PaymentData. It also accepts an ApiSubscriber, but lets any exception while
     * building the call propagate.
     */
    public Observable getPaymentData(String msisdn, final ApiSubscriber apiSubscriber) {
        String action = String.format("msisdn/%s/payment-data", msisdn);

        if (apiSubscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    PaymentData data = JsonHelper.getGson().fromJson(returnValue, PaymentData.class);
                    data.setCached(true);
                    apiSubscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getPaymentData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;

    }
    /**
     * Cache-first read of the service options under "msisdn/{msisdn}/service-options". It takes
     * any Subscriber; the cached value arrives wrapped in a Result, just like the network
     * emission.
     */
    public Observable getServiceOptions(String msisdn, final Subscriber subscriber) {
        String action = String.format("msisdn/%s/service-options", msisdn);

        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    ServiceOptionsData data = JsonHelper.getGson().fromJson(returnValue, ServiceOptionsData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getServiceOptionsData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;

    }

    /**
     * Writes to the same path that getServiceOptions reads. The body only carries
     * anonymous_call_rejection, set from isChecked.
     */
    public Observable setServiceOptions(String msisdn, boolean isChecked) {
        String action = String.format("msisdn/%s/service-options", msisdn);
        JsonObject body = new JsonObject();
        body.addProperty("anonymous_call_rejection", isChecked);
        Observable call = api.setServiceOptionsData(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * A null or empty avatarId is sent as "", so the body always has an avatar_id string.
     */
    public Observable setAvatar(String msisdn, final String avatarId) {
        String action = "msisdn/";
        action += msisdn;
        action += "/customer/avatar";
        JsonObject body = new JsonObject();
        body.addProperty("avatar_id", TextUtils.isEmpty(avatarId) ? "" : avatarId);
        Observable call = api
                .setAvatar(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The path "avatars" has no number in it, so a single cache entry serves the list no matter
     * which number is signed in.
     */
    public Observable getAvatars(final Subscriber subscriber) {
        String action = "avatars";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    Avatars data = JsonHelper.getGson().fromJson(returnValue, Avatars.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getAvatarList(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Asks for a reset code by SMS. The number travels in the JSON body, not in the path.
     */
    public Observable requestPasswordResetSms(String msisdn) {
        String action = "password-reset/sms";
        JsonObject body = new JsonObject();
        body.addProperty("msisdn", msisdn);
        Observable call = api
                .getPWResetSms(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Same body as requestPasswordResetSms; only the path differs ("password-reset/email").
     */
    public Observable requestPasswordResetEmail(String msisdn) {
        String action = "password-reset/email";
        JsonObject body = new JsonObject();
        body.addProperty("msisdn", msisdn);
        Observable call = api
                .getPWResetEmail(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The number is passed to the client as its own argument rather than in the path or a body.
     * How it is put into the request is decided by the ElraliaRestApi method.
     */
    public Observable getPasswordResetOptions(String msisdn) {
        return api.getPWResetOption("password-reset/options", msisdn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Completes a password reset. The token received by SMS or mail, the new password and the
     * birthday are all sent in one body.
     */
    public Observable setPasswordResetCode(String token, String password, String birthday) {
        String action = "password-reset/set";
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("password", password);
        body.addProperty("birthday", birthday);
        Observable call = api
                .setPWCode(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Requests the account's data export from "msisdn/{msisdn}/gdpr/data-portability" with no
     * body.
     */
    public Observable getProfileRawData(String msisdn) {
        String action = "msisdn/";
        action += msisdn;
        action += "/gdpr/data-portability";
        Observable call = api
                .getProfileRawData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return call;
    }

    /**
     * CSV variant of the data export. The account password must be sent in the body under
     * "password".
     */
    public Observable getProfileCsvData(String msisdn, String password) {
        String action = "msisdn/";
        action += msisdn;
        action += "/gdpr/data-portability.csv";
        JsonObject body = new JsonObject();
        body.addProperty("password", password);

        Observable call = api
                .getProfileCSVData(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return call;
    }

    /**
     * Cache-first read of the balance. The cache key and request path are both
     * "msisdn/{msisdn}/balance", so the stored copy matches what the same request last returned.
     */
    public Observable getBalance(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/";
        action += msisdn;
        action += "/balance";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    BalanceData data = JsonHelper.getGson().fromJson(returnValue, BalanceData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getBalance(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Reads the paused tariff option notification with no cache lookup.
     */
    public Observable getPausedTariffOption(String msisdn) {
        String action = "msisdn/";
        action += msisdn;
        action += "/notifications/paused-tariff-option";
        Observable call = api.getTariffPaused(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of the top-up status under "msisdn/{msisdn}/topup/status". The cached
     * TopupStatusData is emitted wrapped in a Result before the network observable is returned.
     */
    public Observable getTopupStatus(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/";
        action += msisdn;
        action += "/topup/status";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    TopupStatusData data = JsonHelper.getGson().fromJson(returnValue, TopupStatusData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getTopupStatus(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Redeems a voucher. The entered code goes under "code", and validation of it is left to the
     * server.
     */
    public Observable setTopupVoucher(String msisdn, String coupon) {
        String action = "msisdn/";
        action += msisdn;
        action += "/topup/voucher";
        JsonObject body = new JsonObject();
        body.addProperty("code", coupon);
        Observable call = api
                .setTopupVoucher(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * amount is always sent. payment_type "paypal" and payment_token are added only when a token
     * is present; without one, the body holds just the amount.
     */
    public Observable setTopupSingle(String msisdn, int amount, String paypal_token) {
        String action = "msisdn/";
        action += msisdn;
        action += "/topup/single";
        JsonObject body = new JsonObject();
        body.addProperty("amount", amount);
        if (!TextUtils.isEmpty(paypal_token)) {
            body.addProperty("payment_type", "paypal");
            body.addProperty("payment_token", paypal_token);
        }
        Observable call = api
                .setTopupSingle(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Fetches a new client with getRestApi(false) instead of using the api field.
     * auto_topup_threshold is sent only when the state is empty or "threshold". For example, state
     * "threshold", amount 15 and minAmount 5 give threshold 5, while any other non-empty state
     * sends just status and amount.
     */
    public Observable setTopupAuto(String msisdn, String creditAutoState, int amount, int minAmount) {
        ElraliaRestApi restApi = app.getRestApi(false);
        String action = "msisdn/";
        action += msisdn;
        action += "/topup/auto";
        JsonObject body = new JsonObject();
        body.addProperty("auto_topup_status", creditAutoState);
        body.addProperty("auto_topup_amount", amount);
        if (TextUtils.isEmpty(creditAutoState) || "threshold".equals(creditAutoState)) {
            body.addProperty("auto_topup_threshold", minAmount);
        }
        Observable call = restApi
                .setTopupAuto(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }


    /**
     * type must not be null, because type.equals is called on it. For "paypal" the body gains the
     * amount and a one-item "cart" named from WordingManager text for the R.string.payment_code
     * key. Customer fields are added one by one, skipping null or empty values.
     */
    public Observable getFlexModeToken(Context context, String tenantId, String type, int amount, CustomerData customerData){
        String url = "market/" + tenantId + "/flexmode-token/" + type;
        JsonObject body = new JsonObject();
        body.addProperty("payment_type", type);
        if (type.equals("paypal")) {
            body.addProperty("amount", amount);
            String paypalCode = context.getString(R.string.payment_code);
            JsonArray jsonArray = new JsonArray();
            JsonObject cartObj = new JsonObject();
            cartObj.addProperty("name", WordingManager.getInstance().getText(paypalCode));
            cartObj.addProperty("amount", amount);
            jsonArray.add(cartObj);
            body.add("cart", jsonArray);
        }
        // A null customerData leaves out all personal fields; the token request then carries only
        // the payment data.
        if (customerData != null) {
            putIfNotEmpty(body, "first_name", customerData.getFirstName());
            putIfNotEmpty(body, "last_name", customerData.getLastName());
            putIfNotEmpty(body, "email", customerData.getEmail());
            putIfNotEmpty(body, "street", customerData.getStreet());
            putIfNotEmpty(body, "house_number", customerData.getHouseNumber());
            putIfNotEmpty(body, "zip", customerData.getZip());
            putIfNotEmpty(body, "city", customerData.getCity());
        }
        return api.getFlexModeToken(url, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Adds key only when value is non-null and non-empty, so absent customer fields are left out
     * rather than sent as "" or JSON null.
     */
    public final void putIfNotEmpty(JsonObject body, String key, String value) {
        if (!TextUtils.isEmpty(value))
            body.addProperty(key, value);
    }

    /**
     * Shares the "market/{tenantId}/flexmode-token/" prefix with getFlexModeToken, but appends the
     * token returned earlier in place of the payment type.
     */
    public Observable getFlexModeState(String tenantId, String token){
        String url = "market/" + tenantId + "/flexmode-token/" + token;
        return api.getFlexModeState(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cache-first read of the booking overview. It checks the parsed object for null before
     * flagging it, so a cached text that parses to nothing (Gson returns null for an empty string)
     * is skipped without throwing.
     */
    public Observable getOwnTariffOverview(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/";
        action += msisdn;
        action += "/booking-overview";

        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    OwnTariffOverviewData data = JsonHelper.getGson().fromJson(returnValue, OwnTariffOverviewData.class);
                    if (data != null) {
                        data.setCached(true);
                        subscriber.onNext(Result.response(Response.success(data)));
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        Observable call = api
                .getOwnTariffOverview(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Emits a ServiceData to subscriber from the cache entry under path or, failing that, from the
     * bundled asset named filename. It does nothing when subscriber is null, and returns before
     * any network work is started by its callers.
     */
    public final void loadServiceData(final String path, final Subscriber subscriber, final String filename ) {
        if (subscriber != null) {
            try {
                Gson gson = JsonHelper.getGson();
                String returnValue = null;
                ServiceData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, path);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    try {
                        data = gson.fromJson(returnValue, ServiceData.class);
                    } catch (Exception e) {
                        Timber.e(e);
                        // an unreadable cache entry falls back to the bundled asset
                        returnValue = null;
                    }
                }

                // Reached both when nothing was cached and when the cached text failed to parse,
                // since the catch above clears returnValue.
                if (returnValue == null) {
                    String returnValueFromAssets = UiHelpers.INSTANCE.readHtmlAsset(app, filename);
                    // An empty or missing asset means nothing is emitted when there is also no
                    // usable cache.
                    if (!TextUtils.isEmpty(returnValueFromAssets)) {
                        data = gson.fromJson(returnValueFromAssets, ServiceData.class);
                    }
                }

                if (data != null) {
                    // Unlike the other cache reads here, the ServiceData is emitted bare rather
                    // than wrapped in a Result, so subscribers of getFaq and getCallForwardingFaq
                    // must accept both shapes.
                    subscriber.onNext(data);
                }
            } catch (IOException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * The cached or bundled FAQ ("faq.json") is pushed first through loadServiceData, then the
     * "textbook/faq" network observable is returned.
     */
    public Observable getFaq(final Subscriber subscriber) {
        String action = "textbook/faq";
        loadServiceData(action, subscriber, "faq.json");
        Observable call = api
                .getFAQ(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Same flow as getFaq for call forwarding, with "call-forwarding.json" as the asset used when
     * no readable cache exists.
     */
    public Observable getCallForwardingFaq(final Subscriber subscriber) {
        String action = "textbook/faq/call-forwarding";
        loadServiceData(action, subscriber, "call-forwarding.json");
        Observable call = api
                .getCallForwarding(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of the EVN setting under "msisdn/{msisdn}/evn-setting", the same path
     * setEvnSettings writes to.
     */
    public Observable getEvnSettings(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/";
        action += msisdn;
        action += "/evn-setting";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    EVNSettingsData data = JsonHelper.getGson().fromJson(returnValue, EVNSettingsData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getEVNSettings(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Sends the new status string as given under "status".
     */
    public Observable setEvnSettings(String msisdn, String status) {
        String action = "msisdn/";
        action += msisdn;
        action += "/evn-setting";
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        Observable call = api
                .setEVNSettings(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of "tags". The key has no number, so a single cached copy serves every
     * signed-in number.
     */
    public Observable getTags(final Subscriber subscriber){
        String action = "tags";
        if (subscriber != null) {
            try {
                String returnValue = null;

                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    Tags data = JsonHelper.getGson().fromJson(returnValue, Tags.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getTags(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;

    }


    /**
     * Requests consumptions from "msisdn/{msisdn}/consumptions" through the client's
     * getConsumptionNewData method.
     */
    public Observable getConsumptions(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/" + msisdn + "/consumptions";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    ConsumptionData data = JsonHelper.getGson().fromJson(returnValue, ConsumptionData.class);
                    data.setCached(true);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getConsumptionNewData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Flatrate consumptions are read from the "consumptions/flatrates" sub-path of the same
     * number.
     */
    public Observable getFlatrates(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/" + msisdn + "/consumptions/flatrates";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    FlatratesData data = JsonHelper.getGson().fromJson(returnValue, FlatratesData.class);
                    data.setCached(true);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getFlatrates(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * mnpData and its provider must not be null, since getProvider() is dereferenced twice.
     * porting_consent is always sent as true, and the SIM type goes in a separate "product" object
     * beside "mobile_number_portability".
     */
    public Observable initMnpPorting(String msisdn, MnpData mnpData, final String simType){
        String action = "msisdn/";
        action += msisdn;
        action += "/bmnp/initiate";

        JsonObject mnpPortingObj = new JsonObject();
        JsonObject productObj = new JsonObject();
        mnpPortingObj.addProperty("gender", mnpData.getSalutationApi());
        mnpPortingObj.addProperty("porting_msisdn", mnpData.getMsisdn());
        mnpPortingObj.addProperty("provider_key", mnpData.getProvider().getId());
        mnpPortingObj.addProperty("network_key", mnpData.getProvider().getNetwork());
        mnpPortingObj.addProperty("porting_date_type", mnpData.getPortingDateTypeApi());
        mnpPortingObj.addProperty("first_name", mnpData.getFirstName());
        mnpPortingObj.addProperty("last_name", mnpData.getLastName());
        mnpPortingObj.addProperty("birth_date", mnpData.getDateOfBirth());
        mnpPortingObj.addProperty("porting_consent", true);
        productObj.addProperty("sim_type", simType);

        JsonObject body = new JsonObject();
        body.add("mobile_number_portability", mnpPortingObj);
        body.add("product", productObj);

        Observable call = api.initMnpPorting(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of the incoming porting state under "msisdn/{msisdn}/mnp".
     */
    public Observable getMnpPortingState(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/";
        action += msisdn;
        action += "/mnp";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    PortingStateData data = JsonHelper.getGson().fromJson(returnValue, PortingStateData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getMnpPortingState(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return call;
    }

    /**
     * Reads the outgoing porting state from "mnp-out" with no cache lookup.
     */
    public Observable getMnpOutState(String msisdn) {
        String action = "msisdn/";
        action += msisdn;
        action += "/mnp-out";
        Observable call = api
                .getMNPOutState(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Fetches the PDF for the outgoing porting. The path only differs from getMnpOutState by the
     * ".pdf" suffix.
     */
    public Observable getMnpOutPdf(String msisdn) {
        String action = "msisdn/";
        action += msisdn;
        action += "/mnp-out.pdf";
        Observable call = api
                .getMNPOutPDFData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The provider list is keyed by tenant, not by number: "market/{tenantId}/mnp/providers".
     */
    public Observable getMnpProviders(String tenantId) {
        String action = "market/" + tenantId + "/mnp/providers";
        Observable call = api
                .getMnpProviders(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Uses buildTariffsKey for both the cache lookup and the request, so the two can never drift
     * apart.
     */
    public Observable getTariffs(String msisdn, final Subscriber subscriber) {
        String action = buildTariffsKey(msisdn);
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    TariffsListData data = JsonHelper.getGson().fromJson(returnValue, TariffsListData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getTariffs(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * For "1" this gives "msisdn/1/tariffs". It serves as both the request path and the cache key.
     */
    public String buildTariffsKey(String msisdn) {
        return "msisdn/" + msisdn + "/tariffs";
    }

    /**
     * Parses the cache into TariffsListData, the same type used by getTariffs and getPromotions.
     * The key includes the bookable filter query, so this list is cached apart from other option
     * lists.
     */
    public Observable getBookableTariffOptions(String msisdn, final Subscriber subscriber) {
        String action = buildBookableTariffOptionsKey(msisdn);
        if (subscriber != null) {
            try {
                String returnValue = null;
                TariffsListData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    data = JsonHelper.getGson().fromJson(returnValue, TariffsListData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getTariffOptions(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The detail of one tariff is cached per id under buildTariffKey, for example
     * "msisdn/1/tariffs/T".
     */
    public Observable getTariffDetail(String msisdn, String tariffId, final Subscriber subscriber) {
        String action = buildTariffKey(msisdn, tariffId);
        if (subscriber != null) {
            try {
                String returnValue = null;
                TariffItemData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    data = JsonHelper.getGson().fromJson(returnValue, TariffItemData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getTariffDetail(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Same as getTariffDetail but for a tariff option. It also parses into TariffItemData, under
     * "msisdn/{msisdn}/tariff-options/{id}".
     */
    public Observable getTariffOption(String msisdn, String tariffOptionId, final Subscriber subscriber) {
        String action = buildTariffOptionKey(msisdn, tariffOptionId);
        if (subscriber != null) {
            try {
                String returnValue = null;
                TariffItemData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    data = JsonHelper.getGson().fromJson(returnValue, TariffItemData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getTariffOptionDetail(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The query string is part of the key. For example, "1" gives
     * "msisdn/1/tariff-options?filter[bookable]=1", so the cache entry differs from one without
     * the filter.
     */
    public String buildBookableTariffOptionsKey(String msisdn) {
        return "msisdn/" + msisdn + "/tariff-options?filter[bookable]=1";
    }

    /**
     * Path and cache key of a single tariff, as in "msisdn/1/tariffs/T".
     */
    public String buildTariffKey(String msisdn, String id) {
        return "msisdn/" + msisdn + "/tariffs/" + id;
    }

    /**
     * Path and cache key of a single tariff option, as in "msisdn/1/tariff-options/7".
     */
    public String buildTariffOptionKey(String msisdn, String id) {
        return "msisdn/" + msisdn + "/tariff-options/" + id;
    }


    /**
     * Path of one promotion, as in "msisdn/1/promotions/P". It is built like the other key
     * builders.
     */
    public String buildPromotionKey(String msisdn, String id) {
        return "msisdn/" + msisdn + "/promotions/" + id;
    }

    /**
     * Cache-first read of the booked tariff summary. The key carries the booked filter from
     * buildTariffSummaryKey.
     */
    public Observable getTariffSummary(String msisdn, final Subscriber subscriber) {
        String action = buildTariffSummaryKey(msisdn);
        if (subscriber != null) {
            try {
                String returnValue = null;
                TariffsSummeryListData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    data = JsonHelper.getGson().fromJson(returnValue, TariffsSummeryListData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getTariffSummary(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * For "1" this gives "msisdn/1/tariff-summary?filter[booked]=1".
     */
    public String buildTariffSummaryKey(String msisdn) {
        return "msisdn/" + msisdn + "/tariff-summary?filter[booked]=1";
    }

    /**
     * Cache-first read of promotions under buildPromotionsKey. The cache is parsed into
     * TariffsListData.
     */
    public Observable getPromotions(String msisdn, final Subscriber subscriber) {
        String action = buildPromotionsKey(msisdn);
        if (subscriber != null) {
            try {
                String returnValue = null;
                TariffsListData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    data = JsonHelper.getGson().fromJson(returnValue, TariffsListData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getPromotions(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Same path that bookPromotions posts to: "msisdn/{msisdn}/promotions".
     */
    public String buildPromotionsKey(String msisdn) {
        return "msisdn/" + msisdn + "/promotions";
    }

    /**
     * The second argument is placed where the tariff change id belongs:
     * "msisdn/{msisdn}/tariff-change/{id}/document".
     */
    public Observable getTariffChangeDocument(String msisdn, String mnpId){
        String action = "msisdn/" + msisdn + "/tariff-change/" + mnpId + "/document";
        Observable call = api
                .getTariffChangeBookingDocument(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The current contract summary needs only the number.
     */
    public Observable getContractSummaryDocument(String msisdn){
        String action = "msisdn/" + msisdn + "/contract-summary/document";
        Observable call = api
                .getCurrentContractSummaryDocument(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The article group list is requested without any number, from an absolute "/api/v2" path.
     */
    public Observable getRepSimDeviceList(){
        String action = "/api/v2/article-information/article-groups";
        Observable call = api
                .getRepSimDeviceList(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of the replacement SIM state under "msisdn/{msisdn}/replacement-sim-card".
     */
    public Observable getReplacementSim(String msisdn, final Subscriber subscriber){
        String action =  "msisdn/";
        action += msisdn;
        action += "/replacement-sim-card";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    ReplacementSim data = JsonHelper.getGson().fromJson(returnValue, ReplacementSim.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getReplacementSim(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * With a null simCard the body stays empty ({}). Otherwise it carries the card's article
     * number and the activated flag.
     */
    public Observable orderReplacementSim(String msisdn, ReplacementSim.ReplacementSimCard simCard, boolean isActive){
        String action =  "msisdn/";
        action += msisdn;
        action += "/replacement-sim-card/order";

        JsonObject body = new JsonObject();
        if(simCard != null){
            body.addProperty("article_number", simCard.getArticleNumber());
            body.addProperty("activated", isActive);
        }

        Observable call = api
                .orderReplacementSim(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
        return call;
    }

    /**
     * Requests the offers from "msisdn/{msisdn}/offers/nba" through the client's getNBAData
     * method.
     */
    public Observable getNbaData(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/" + msisdn + "/offers/nba";
        if (subscriber != null) {
            try {
                String returnValue = null;
                NBAData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if(cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if(returnValue != null) {
                    data = JsonHelper.getGson().fromJson(returnValue, NBAData.class);
                    data.setCached(true);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getNBAData(action)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Sends the tracking flag as "LI-OPT" and the marketing flag as "LI-OM" under "permissions".
     */
    public Observable setMarketingPermissions(String msisdn, boolean trackingEnabled, boolean marketingEnabled){
        String key = "permissions";
        JsonObject permissions = new JsonObject();
        permissions.addProperty("LI-OPT", trackingEnabled);
        permissions.addProperty("LI-OM", marketingEnabled);

        // The local settings are written before the request is sent. postTeavaroInfo is called
        // with isModified true, so a response carrying permissions overwrites them again with the
        // server's values.
        UiHelpers.INSTANCE.setTrackingEnabled(app, trackingEnabled);
        SecurePrefs.putBoolean(app, "MARKETING_ENABLED", marketingEnabled);

        return postTeavaroInfo(msisdn, key, permissions, true );
    }

    /**
     * Cache-first read of cumulative consumption costs under
     * "msisdn/{msisdn}/cumulative-consumption/cost".
     */
    public Observable getCumulativeConsumptionCosts(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/" + msisdn + "/cumulative-consumption/cost";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CumulativeConsumptionCostsRequestData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if(cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if(returnValue != null) {
                    data = JsonHelper.getGson().fromJson(returnValue, CumulativeConsumptionCostsRequestData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getCumulativeConsumptionsCostsData(action)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Without a number the path is just "funnel-connect/info"; with "1" it becomes
     * "funnel-connect/info/1". The map sits before observeOn, so applyTeavaroPermissions writes
     * preferences on the io thread before the result reaches the main thread.
     */
    public Observable getTeavaroInfo(String msisdn){
        String key = "funnel-connect/info";
        if (!TextUtils.isEmpty(msisdn)) key += "/" + msisdn;
        Observable call = api.getTeavaroInfo(key)
                .map(result -> applyTeavaroPermissions((Result) result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Posts data under the given key together with the identifier. The response is run through
     * applyConditionalPermissions, which writes local settings only when isModified is true.
     */
    public final Observable postTeavaroInfo(String msisdn, String key, JsonObject data, boolean isModified){

        JsonObject body = new JsonObject();
        body.addProperty("identifier", msisdn);
        body.add(key, data);

        // The notifications flags are sent as true on every call, whatever the data or key.
        JsonObject notifications = new JsonObject();
        notifications.addProperty("LI-OM", true);
        notifications.addProperty("LI-OPT", true);
        body.add("notifications", notifications);

        Observable call = api
                .postTeavoroInfo("funnel-connect/info", body )
                .map(result -> applyConditionalPermissions(isModified, (Result) result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Reads both flags from a TeavaroInfo body but leaves them null when there is no result,
     * response, body or permissions. Each setting is then written only if shouldChange is true and
     * its value is non-null. The result is returned unchanged.
     */
    public final Result applyConditionalPermissions(boolean shouldChange, Result result) {
        Boolean isOptIn = null;
        Boolean isOm = null;
        if (result != null && result.response() != null && result.response().body() != null) {
            // The body is cast to TeavaroInfo, so this only fits responses of the funnel-connect
            // calls.
            if(((TeavaroInfo) result.response().body()).getPermissions() != null) {
                TeavaroInfo.Values values = ((TeavaroInfo) result.response().body()).getPermissions();
                isOptIn = values.isLiOPT();
                isOm = values.isLiOM();
            }
        }
        if(shouldChange){
            if (isOptIn != null) UiHelpers.INSTANCE.setTrackingEnabled(app, isOptIn);
            if (isOm != null) SecurePrefs.putBoolean(app, "MARKETING_ENABLED", isOm);
        }
        return result;
    }

    /**
     * Unlike applyConditionalPermissions, both flags default to false and are always written. A
     * missing body or missing permissions therefore turns tracking and marketing off locally.
     */
    public final Result applyTeavaroPermissions(Result result) {
        boolean isOptIn = false;
        boolean isOm = false;
        if (result != null && result.response() != null && result.response().body() != null) {
            if(((TeavaroInfo)result.response().body()).getPermissions() != null){
                isOptIn =  ((TeavaroInfo)result.response().body()).getPermissions().isLiOPT();
                isOm = ((TeavaroInfo)result.response().body()).getPermissions().isLiOM();
            }
            // A returned identifier is stored in the session through setUmdid. When it is absent,
            // the stored value is left as it was.
            if(((TeavaroInfo)result.response().body()).getIdentifier() != null){
                SessionHelper.INSTANCE.setUmdid(app, ((TeavaroInfo)result.response().body()).getIdentifier());
            }
        }
        // Runs on every result, including null ones, which is what makes the defaults above take
        // effect.
        SecurePrefs.putBoolean(app, "MARKETING_ENABLED", isOm);
        UiHelpers.INSTANCE.setTrackingEnabled(app, isOptIn);
        return result;
    }

    /**
     * Cache-first read of the dashboard banner under "msisdn/{msisdn}/marketing/banner/dashboard".
     */
    public Observable getMarketingBanner(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/" + msisdn + "/marketing/banner/dashboard";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    MarketingBannerData data = JsonHelper.getGson().fromJson(returnValue, MarketingBannerData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getMarketingBanner(action)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of callouts. The null check on the parsed object skips emission when the
     * cached text parses to nothing.
     */
    public Observable getCallouts(String msisdn, final Subscriber subscriber){
        String action = "msisdn/" + msisdn + "/marketing/callouts";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    Callouts data = JsonHelper.getGson().fromJson(returnValue, Callouts.class);
                    if(data != null){
                        data.setCached(true);
                        subscriber.onNext(Result.response(Response.success(data)));
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getCallouts(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of the document list under "msisdn/{msisdn}/documents".
     */
    public Observable getDocuments(String msisdn, final Subscriber subscriber) {
        String action = "msisdn/" + msisdn + "/documents";
        if (subscriber != null) {
            try {
                String returnValue = null;
                DocumentsData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if(cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if(returnValue != null) {
                    data = JsonHelper.getGson().fromJson(returnValue, DocumentsData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getDocuments(action)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * A single document is fetched by id from "msisdn/{msisdn}/documents/{id}" with no cache
     * lookup.
     */
    public Observable getDocumentById(String msisdn, String id) {
        String action = "msisdn/" + msisdn + "/documents/" + id;
        Observable call = api
                .getDocumentsById(action)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Takes an ApiSubscriber rather than a plain Subscriber, but follows the same cache-first
     * steps for EmailState under "msisdn/{msisdn}/email-validation".
     */
    public Observable getEmailValidation(String msisdn, final ApiSubscriber apiSubscriber) {
        String action = "msisdn/" + msisdn + "/email-validation";
        if (apiSubscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if (returnValue != null) {
                    EmailState data = JsonHelper.getGson().fromJson(returnValue, EmailState.class);
                    data.setCached(true);
                    apiSubscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getValidationMail(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Same path as getEmailValidation, sent through the client's sendValidationMail method to
     * trigger a new mail.
     */
    public Observable sendEmailValidation(String msisdn) {
        String action = "msisdn/" + msisdn + "/email-validation";
        Observable call = api.sendValidationMail(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * General consent metadata, not tied to a number, from "/api/v2/gdpr/consents".
     */
    public Observable getGdprConsents() {
        String action = "/api/v2/gdpr/consents";
        Observable call = api
                .getGDPRMeta(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Fetches the deep link sitemap from an absolute "/api/v2" path with no arguments.
     */
    public Observable getDeepLinks() {
        String action = "/api/v2/sitemap/deeplinks";
        Observable call = api
                .getDeepLinkApiData(action)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Fetches "dialogs" with no arguments and no cache lookup.
     */
    public Observable getDialogs() {
        String action = "dialogs";
        Observable call = api
                .getDialogs(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Emits the textbook as a raw JSON string rather than a Result, from the cache or from the
     * bundled "textbook.json".
     */
    public Observable getTextbook(final Subscriber subscriber) {
        String action = "textbook";
        if (subscriber != null) {
            try {
                String returnValue = null;
                // The stored version defaults to 0, so a device that never saved it takes the
                // asset branch on its first call.
                int version = SecurePrefs.getInt(app, "TEXTBOOK_VERSION",0);
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                // the cached textbook is only used when it was stored for textbook version 3
                if (returnValue != null && version == 3) {
                    subscriber.onNext(cacheFile.getDecryptedContent());
                } else {
                    // Taken when there is no cache entry or the stored version is not 3.
                    returnValue = UiHelpers.INSTANCE.readHtmlAsset(app, "textbook.json");
                    if (!TextUtils.isEmpty(returnValue))
                        subscriber.onNext(returnValue);
                    // Recording version 3 and deleting the cache entry means a cache entry written
                    // afterwards, once version 3 is stored, will be used on later calls.
                    SecurePrefs.putInt(app,"TEXTBOOK_VERSION", 3);
                    ResponseCacheHelper.deleteCacheFile(app, action);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getTextbook(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }


    /**
     * Referral history from an absolute "/api/v2/msisdn/{msisdn}/friend-referral/history" path.
     */
    public Observable getKwkReferralHistory(String msisdn) {
        String action = "/api/v2/msisdn/" + msisdn + "/friend-referral/history" ;
        Observable call = api.getKWKReferralHistoryData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Referral status, on the same path prefix as the history with "status" at the end.
     */
    public Observable getKwkReferralStatus(String msisdn) {
        String action = "/api/v2/msisdn/" + msisdn + "/friend-referral/status" ;
        Observable call = api.getKWKReferralData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Fetches the number's referral link from ".../friend-referral/link".
     */
    public Observable getKwkReferralLink(String msisdn) {
        String action = "/api/v2/msisdn/" + msisdn + "/friend-referral/link" ;
        Observable call = api.getKWKReferralLink(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Books exactly one promotion. Its id is sent as a bare string in the "promotions" array, not
     * as a {"promotion_id": ...} object as in the initiate calls.
     */
    public Observable bookPromotions(String msisdn, String promotionId) {
        String action = "msisdn/" + msisdn + "/promotions";
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(promotionId);
        JsonObject body = new JsonObject();
        body.add("promotions", jsonArray);
        Observable call = api.bookPromotions(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Contract summary document for one promotion, as in "msisdn/1/promotions/P/document".
     */
    public Observable getPromotionDetailDocument(String msisdn, String promotionId){
        String action = "msisdn/" + msisdn + "/promotions/" + promotionId + "/document";
        Observable call = api.getPromotionDetailContractSummaryDocument(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of the number's consents under the absolute
     * "/api/v2/msisdn/{msisdn}/gdpr/consents" path, which doubles as the cache key.
     */
    public Observable getGdprConsent(String msisdn, final Subscriber subscriber) {
        String action = "/api/v2/msisdn/" + msisdn + "/gdpr/consents";

        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    GDPRConsentResult data = JsonHelper.getGson().fromJson(returnValue, GDPRConsentResult.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getGDPRConsent(action)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Posts the GDPRConsentData object itself. Its serialization is left to the client, unlike the
     * hand-built JsonObject bodies elsewhere in this class.
     */
    public Observable setGdprConsent(String msisdn, GDPRConsentData consentData){
        String action = "/api/v2/msisdn/" + msisdn + "/gdpr/consents";
        Observable call = api
                .setGDPRConsent(action, consentData)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Draws lottery lots for the number from "lottery/lots" with no body.
     */
    public Observable drawLottery(String msisdn){
        String action = "msisdn/" + msisdn + "/lottery/lots";
        Observable call = api
                .drawLottery(action)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * A null identifier sends an empty body ({}); otherwise the id goes under "id".
     */
    public Observable submitLottery(String msisdn, String identifier){
        String action = "msisdn/" + msisdn + "/lottery/submit";
        JsonObject body = new JsonObject();
        if(identifier != null){
            body.addProperty("id", identifier);
        }
        Observable call = api
                .submitLottery(action, body)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
        return call;
    }


    /**
     * Forwards the caller's event body unchanged to "event-gateway/events". No number is involved.
     */
    public Observable sendTriggerEvent(JsonObject body){
        String action = "event-gateway/events";
        Observable call = api
                .sendTriggerEvent(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Posts the caller's contact form body to "msisdn/{msisdn}/contact".
     */
    public Observable sendContact(String msisdn, JsonObject body){
        String action = "msisdn/" + msisdn + "/contact";
        Observable call = api
                .sendContact(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Same path as setConsentAggregated, but sent through the client's setConsentInquiry method.
     */
    public Observable setConsentInquiry(String msisdn, JsonObject body){
        String action = "msisdn/" + msisdn + "/gdpr/consents/aggregated";
        Observable call = api
                .setConsentInquiry(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Asks which consents to show. The body carries a fixed context of type "login":
     * {"context":{"type":"login"}}.
     */
    public Observable getConsentInquiry(String msisdn){
        String action = "msisdn/" + msisdn + "/gdpr/consents/aggregated/inquiry";
        JsonObject body = new JsonObject();
        JsonObject context = new JsonObject();
        context.addProperty("type", "login");
        body.add("context", context);
        Observable call = api
                .getConsentInquiry(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * The caller's aggregated consent body is posted to
     * "msisdn/{msisdn}/gdpr/consents/aggregated".
     */
    public Observable setConsentAggregated(String msisdn, JsonObject body){
        String action = "msisdn/" + msisdn + "/gdpr/consents/aggregated";
        Observable call = api
                .setConsentAggregated(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of the aggregated consents. Emission needs both cached text and a non-null
     * parse result, so an entry that parses to nothing is skipped.
     */
    public Observable getConsentAggregated(String msisdn, final Subscriber subscriber){
        String action = "msisdn/" + msisdn + "/gdpr/consents/aggregated";
        if (subscriber != null) {
            try {
                String returnValue = null;
                ConsentData data = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if(cacheFile != null)
                    returnValue = cacheFile.getDecryptedContent();
                if(returnValue != null)
                    data = JsonHelper.getGson().fromJson(returnValue, ConsentData.class);
                if(returnValue != null && data != null) {
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api
                .getConsentAggregated(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }


    /**
     * Reads the eSIM status from "msisdn/{msisdn}/sim-card/esim/status" with no cache lookup.
     */
    public Observable getEsimStatus(String msisdn, Subscriber subscriber) {
        String action = "msisdn/";
        action += msisdn;
        action += "/sim-card/esim/status";
        Observable call = api
                .getEsimData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Starts a tariff option cancellation with the option id in the body. The matching confirm
     * step is cancelTariffOption.
     */
    public Observable initiateTariffOptionDelete(String msisdn, String id){
        String action = "msisdn/";
        action += msisdn;
        action += "/tariff-options/cancel/initiate";
        JsonObject body = new JsonObject();
        body.addProperty("tariff_option_id", id);

        Observable call = api
                .initiateTariffOptionDelete(action, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Reads the eSIM pairing notification from ".../notifications/esim-ready-to-pair".
     */
    public Observable getEsimPairingData(String msisdn, final Subscriber subscriber){
        String action = "msisdn/";
        action += msisdn;
        action += "/notifications/esim-ready-to-pair";

        Observable call = api
                .getEsimPairingData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * Cache-first read of the contract data under "msisdn/{msisdn}/contract-data", parsed as
     * ContractSimData.
     */
    public Observable getContractData(String msisdn, final Subscriber subscriber){
        String action = "msisdn/";
        action += msisdn;
        action += "/contract-data";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    ContractSimData data = JsonHelper.getGson().fromJson(returnValue, ContractSimData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        Observable call = api.
                getContractData(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return call;
    }

    /**
     * endPoint is prepended with no separator, so it must end in "/" when one is wanted. For
     * example, "auth/" gives "auth/validation/rules", and a null endPoint gives
     * "nullvalidation/rules". The result is both the cache key and the request path.
     */
    public Observable getValidationRules(String endPoint,final Subscriber subscriber){
        String action = endPoint + "validation/rules";
        if (subscriber != null) {
            try {
                String returnValue = null;
                CacheFile cacheFile = ResponseCacheHelper.readCacheFile(app, action);
                if (cacheFile != null) {
                    returnValue = cacheFile.getDecryptedContent();
                }
                if (returnValue != null) {
                    RulesData data = JsonHelper.getGson().fromJson(returnValue, RulesData.class);
                    data.setCached(true);
                    subscriber.onNext(Result.response(Response.success(data)));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        Observable call = api
                .getValidationRules(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return call;
    }
}
