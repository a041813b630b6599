package de.elralia.android.model.singleton;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Api calls should be sequential (FIFO).
 *
 */
public final class ApiManager {

    /**
     * Guards every read and change of mSubscriptionQueue. Because it is static, all queue access
     * shares one monitor.
     */
    private static final Object QUEUE_LOCK_OBJECT = new Object();
    private static ApiManager sInstance;

    // keys
    static final String SUB_LOGIN = "SUB_LOGIN";

    public static final String SUB_CUSTOMER_DATA_GET = "SUB_CUSTOMER_DATA_GET";
    public static final String SUB_CONTRACT_DATA_GET= "SUB_CONTRACT_DATA_GET";
    public static final String SUB_CONSUMPTION_DATA_GET = "SUB_CONSUMPTION_DATA_GET";
    public static final String SUB_CONSUMPTION_DETAIL_DATA_GET = "SUB_CONSUMPTION_DETAIL_DATA_GET";
    public static final String SUB_TOPUP_STATUS_GET = "SUB_TOPUP_STATUS_GET";
    public static final String SUB_TOPUP_AUTO_GET = "SUB_TOPUP_AUTO_GET";
    public static final String SUB_TARIFF_SUMMARY_GET = "SUB_TARIFF_SUMMARY_GET";
    public static final String SUB_PROMOTIONS_GET = "SUB_PROMOTIONS_GET";
    public static final String SUB_PROMO_BOOK = "SUB_PROMO_BOOK";
    public final static String SUB_PAUSED_TARIFF_GET = "SUB_PAUSED_TARIFF_GET";
    public static final String SUB_SEND_CONTACT = "SUB_SEND_CONTACT";
    public static final String SUB_TAGS_GET = "SUB_TAGS_GET";

    public static final String SUB_CALLOUTS_GET = "SUB_CALLOUTS_GET";
    public static final String SUB_LOW_BALANCE_GET = "SUB_LOW_BALANCE_GET";
    public static final String SUB_LOW_VOLUME_GET = "SUB_LOW_VOLUME_GET";

    public static final String SUB_VALIDATION_RULES = "SUB_VALIDATION_RULES";

    public final static String SUB_ADDRESS_CHANGE = "SUB_ADDRESS_CHANGE";
    public final static String SUB_BILLING_CHANGE = "SUB_BILLING_CHANGE";
    public final static String SUB_PAYMENT_DATA_CHANGE_SEPA = "SUB_PAYMENT_DATA_CHANGE_SEPA";
    public final static String SUB_TARIFF_OPTIONS_GET = "SUB_TARIFF_OPTIONS_GET";
    public final static String SUB_TARIFF_OPTION_DETAIL_GET = "SUB_TARIFF_OPTION_DETAIL_GET";
    public final static String SUB_TARIFF_OPTION_DETAIL_BOOK = "SUB_TARIFF_OPTION_DETAIL_BOOK";
    public final static String SUB_TARIFF_OPTION_DETAIL_CANCEL = "SUB_TARIFF_OPTION_DETAIL_CANCEL";
    public static final String SUB_LOTTERY_DRAW = "SUB_LOTTERY_DRAW";
    public static final String SUB_LOTTERY_SUBMIT = "SUB_LOTTERY_SUBMIT";
    public final static String SUB_PAYMENT_DATA_GET = "SUB_PAYMENT_DATA_GET";
    public final static String SUB_PAYMENT_DATA_PUT = "SUB_PAYMENT_DATA_PUT";
    public static final String SUB_ADCONSENT_CHANGE = "SUB_ADCONSENT_CHANGE";
    public static final String SUB_ADCONSENT_GET = "SUB_ADCONSENT_GET";
    public static final String SUB_CANCEL_TARIFF_CANCELLATION = "SUB_CANCEL_TARIFF_CANCELLATION";
    public static final String SUB_TARIFF_CANCELLATION = "SUB_TARIFF_CANCELLATION";
    public static final String SUB_DOCUMENT_LIST_GET = "SUB_DOCUMENT_LIST_GET";
    public static final String SUB_DOCUMENT_GET = "SUB_DOCUMENT_GET";

    public static final String SUB_TOPUP_VOUCHER_SET = "SUB_TOPUP_VOUCHER_SET";
    public static final String SUB_TOPUP_DIRECT_CHARGE_SET = "SUB_TOPUP_DIRECT_CHARGE_SET";
    public static final String SUB_TOPUP_AUTO_SET = "SUB_TOPUP_AUTO_SET";

    public static final String SUB_BMNP_PROVIDERS = "SUB_BMNP_PROVIDERS";
    public static final String SUB_BMNP_CHECK = "SUB_BMNP_CHECK";
    public static final String SUB_BMNP_CONFIRM = "SUB_BMNP_CONFIRM";

    static final String SUB_RESET_EMAIL = "SUB_RESET_EMAIL";
    public static final String SUB_PASSWORD_CHANGE = "SUB_PASSWORD_CHANGE";
    static final String SUB_RESET_SMS = "SUB_RESET_SMS";
    public static final String SUB_RELOGIN = "SUB_RELOGIN";

    public static final String SUB_TEAVARO_SAVE = "SUB_TEAVORA_SAVE";
    public static final String SUB_TEAVARO_INFO = "SUB_TEAVARO_INFO";

    public static final String SUB_FLEX_MODE_STATE_GET = "SUB_FLEX_MODE_STATE_GET ";
    public static final String SUB_FLEX_MODE_TOKEN_GET = "SUB_FLEX_MODE_TOKEN_GET";

    public static final String SUB_PW_RESET_NEW = "SUB_PW_RESET_NEW";
    public static final String SUB_PW_RESET_OPTIONS_GET = "SUB_PW_RESET_OPTIONS_GET";

    public static final String SUB_EVN_SET = "SUB_EVN_SET";
    public static final String SUB_EVN_GET = "SUB_EVN_GET";
    public static final String SUB_TARIFF_PROMOTION_GET = "SUB_TARIFF_PROMOTION_GET";
    public static final String SUB_TARIFF_DETAIL_GET = "SUB_TARIFF_DETAIL_GET";
    public static final String SUB_TARIFFS_GET = "SUB_TARIFFS_GET";
    public static final String SUB_TARIFF_PROMOTION_AD_CONSENT_GET = "SUB_TARIFF_PROMOTION_AD_CONSENT_GET";
    public static final String SUB_TARIFF_PROMOTION_DETAIL_GET = "SUB_TARIFF_PROMOTION_DETAIL_GET";
    public static final String SUB_TARIFF_CHANGE = "SUB_TARIFF_CHANGE";
    public static final String SUB_FLATRATES_GET = "SUB_FLATRATES_GET";

    public static final String SUB_BALANCE_DATA_GET = "SUB_BALANCE_DATA_GET";
    public static final String PUSH_TOKEN_DELETE = "PUSH_TOKEN_DELETE";
    public static final String PUSH_TOKEN_GET = "PUSH_TOKEN_GET";
    public static final String PUSH_TOKEN_SET = "PUSH_TOKEN_SET";

    public static final String SUB_GDPR_META_GET = "SUB_GDPR_META_GET";

    public static final String SUB_LOCK_SIMCARD = "SUB_LOCK_SIMCARD";


    public static final String SUB_PROFILE_RAW = "SUB_PROFILE_RAW";
    public static final String SUB_PROFILE_CSV = "SUB_PROFILE_CSV";
    public static final String SUB_EMAIL_VALIDATION = "SUB_EMAIL_VALIDATION";
    public static final String SUB_EMAIL_VALIDATION_GET = "SUB_EMAIL_VALIDATION_GET";
    public static final String SUB_MARKETING_BANNER = "SUB_MARKETING_BANNER";

    public static final String SUB_REPLACEMENT_GET = "SUB_REPLACEMENT_GET";
    public static final String SUB_REPLACEMENT_ACTIVATE = "SUB_REPLACEMENT_ACTIVATE";
    public static final String SUB_REPLACEMENT_ORDER = "SUB_REPLACEMENT_ORDER";
    public static final String SUB_GET_AVATAR = "SUB_GET_AVATAR";
    public static final String SUB_UPDATE_AVATAR = "SUB_UPDATE_AVATAR";

    /**
     * holds the subscriptions
     */
    private final LinkedHashSet<QueueItem> mSubscriptionQueue;
    /**
     * The item whose observable was last subscribed, or null before the first start and after
     * unsubscribeAll. subscribeNext compares it by identity with the head so a running call is not
     * subscribed twice.
     */
    private QueueItem mCurrentRunning;

    /**
     * While true, subscribeNext starts a head item only if its key contains SUB_RELOGIN. Every
     * other head waits until setPaused(false).
     */
    private boolean mPaused = false;

    /**
     * The queue manager when subscribing to activities that should be queued
     */
    private ApiManager() {

        synchronized (QUEUE_LOCK_OBJECT) {
            // LinkedHashSet keeps insertion order, which gives the FIFO order. QueueItem does not
            // override equals, so two items with the same key are both kept unless add filters
            // them.
            mSubscriptionQueue = new LinkedHashSet<>();
        }

    }

    /**
     * Get the ApiManager Singleton.
     */
    public static synchronized ApiManager getInstance() {
        if (null == sInstance) {
            sInstance = new ApiManager();
        }
        return sInstance;
    }

    /**
     * assigns the given subscriber to the subscriber's key and adds it as first element into the queue
     *
     * @param observable
     * @param subscriber this is only necessary because the subscriber in {@param observable} is not unsubscribable
     */
    public void addStart(@NonNull Observable observable, @NonNull ApiSubscriber subscriber) {
        // Position 0 puts the item ahead of the running head. Unless paused, subscribeNext then
        // sees a new head, cancels the current call and starts this one.
        addPosition(0, subscriber.getKey(), observable, subscriber);
    }

    // ================================================================================================= [ ADD ITEM TO QUEUE ]

    /**
     * add an observable with the subscriber's key to the queue.
     *
     * @param observable
     * @param subscriber its key identifies the call
     * @param override   if true and the queue is not empty, puts the queue element to the first position after the running one. Otherwise it is appended, unless an item with that key is already queued
     */
    public void add(@NonNull Observable observable, @NonNull ApiSubscriber subscriber, boolean override) {

        // Position 1 keeps the head, normally the running call, in place. This item goes directly
        // behind it. This branch skips the duplicate-key check, so the same key can be queued more
        // than once.
        if (override && mSubscriptionQueue.size() > 0) {
            addPosition(1, subscriber.getKey(), observable, subscriber);
        } else {
            boolean keyAlreadyInside = false;

            synchronized (QUEUE_LOCK_OBJECT) {
                // Keys are compared exactly, so "X@ff" and "X@1a" count as different calls.
                for (QueueItem item : mSubscriptionQueue) {
                    if (item.mKey.equals(subscriber.getKey())) {
                        keyAlreadyInside = true;
                        break;
                    }
                }

                if (!keyAlreadyInside) {
                    // addPosition takes QUEUE_LOCK_OBJECT again. Java monitors are reentrant, so
                    // this does not block, and its subscribeNext runs while the lock is still
                    // held.
                    addPosition(mSubscriptionQueue.size(), subscriber.getKey(), observable, subscriber);
                }
            }
        }


    }

    /**
     * cancel all subscriptions and empty the queue
     */
    public void unsubscribeAll() {

        synchronized (QUEUE_LOCK_OBJECT) {

            Iterator<QueueItem> iterator = mSubscriptionQueue.iterator();

            while (iterator.hasNext()) {
                QueueItem item = iterator.next();

                Subscriber subscriber = item.mSubscriber;
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.unsubscribe();
                }

                iterator.remove();
                // The running call is the queue head and was unsubscribed in this loop. Clearing
                // the reference lets the next added item start.
                mCurrentRunning = null;
            }

        }

    }

    /**
     * Generate a unique key for {@param requestKey}, using {@param manager}
     *
     * @param manager
     * @param requestKey
     */
    public String generateUniqueKey(@NonNull Object manager, @NonNull String requestKey) {
        // Example: "SUB_TAGS_GET" with a manager whose hashCode is 255 gives "SUB_TAGS_GET@ff".
        // Keys are only as distinct as the managers' hash codes.
        return requestKey + "@" + Integer.toHexString(manager.hashCode());
    }

    /**
     * remove the given {@param keys} of {@param manager} from the queue.
     * if one is currently running, this method will do nothing for it.
     *
     * @param manager
     * @param keys
     */
    public void removeFromQueue(@NonNull Object manager, @NonNull String... keys) {

        for (String key : keys) {
            // A call already in flight is neither removed nor cancelled here. It leaves the queue
            // through its own onCompleted or onError.
            if(mCurrentRunning == null || !mCurrentRunning.mKey.equals(generateUniqueKey(manager, key)))
                removeFromQueue(generateUniqueKey(manager, key));

        }



    }


    /**
     * cancels the currently running subscription
     */
    private void unsubscribeCurrent() {
        if (null != mCurrentRunning) {
            // Cancels the subscription and drops the item from the queue, since its subscriber
            // cannot be subscribed again.
            mCurrentRunning.unsubscribe();
            mSubscriptionQueue.remove(mCurrentRunning);

            mCurrentRunning = null;
        }
    }

    // ================================================================================================= [ [PRIVATE] REMOVE ITEM FROM QUEUE ]

    /**
     * remove an item from the queue. This does not cancel a currently running event if its the one that is removed!
     *
     * @param key
     */
    void removeFromQueue(String key) {

        synchronized (QUEUE_LOCK_OBJECT) {

            Iterator<QueueItem> iterator = mSubscriptionQueue.iterator();

            while (iterator.hasNext()) {
                QueueItem item = iterator.next();

                /**
                 *
                 * Also remove the request for the same object
                 * With object key : SUB_FLEX_MODE_TOKEN_GET@42b95108
                 * Without object key: SUB_FLEX_MODE_TOKEN_GET
                 * This will help to unique the request calling for the same object
                 */
                if (item.mKey.equals(key) || (key.indexOf('@') == -1 && item.mKey.startsWith(key))) {
                    // A key without '@' matches every key that begins with it. For example,
                    // SUB_EMAIL_VALIDATION removes both "SUB_EMAIL_VALIDATION@ff" and
                    // "SUB_EMAIL_VALIDATION_GET@1a".
                    iterator.remove();
                }
            }

        }

    }

    // ================================================================================================= [ [PRIVATE] SUBSCRIBE NEXT ITEM ]

    /**
     * run next subscribable.
     */
    void subscribeNext() {
        synchronized (QUEUE_LOCK_OBJECT) {

            Iterator<QueueItem> iterator = mSubscriptionQueue.iterator();

            // Only the head is considered. If it may not start because the queue is paused,
            // nothing behind it starts either. On an empty queue nothing happens and
            // mCurrentRunning keeps its value.
            if (iterator.hasNext()) {
                QueueItem item = iterator.next();
                if (mCurrentRunning != item && !(mPaused && !item.mKey.contains(SUB_RELOGIN))) {
                    unsubscribeCurrent();
                    // subscribe() returns the item itself, so the head becomes the running item.
                    mCurrentRunning = item.subscribe();
                }
            }

        }
    }

    // ================================================================================================= [ [PRIVATE] ADD POSITION ]

    /**
     * adds new QueueItem to the given position and moves the item that already had that position to the next position
     *
     * @param position position in array list to insert the item at
     * @param key
     * @param observable the observable to queue
     */
    private void addPosition(int position, String key, Observable observable, ApiSubscriber subscriber) {

        // Created before taking the lock. Only the queue changes happen under it.
        QueueItem item = new QueueItem(key, observable, subscriber);

        synchronized (QUEUE_LOCK_OBJECT) {

            int i = 0;
            List<QueueItem> items = new ArrayList<>();

            // determine all items that get shifted with this add
            for (QueueItem queued : mSubscriptionQueue) {
                // LinkedHashSet has no positional insert. Items at index >= position are
                // collected, the new item is appended, then each collected item is removed and
                // re-added behind it. Example: [A,B,C] at position 1 collects [B,C], becomes
                // [A,B,C,X], then ends as [A,X,B,C]. A position at or past the size collects
                // nothing, so the item is simply appended.
                if (i >= position) {
                    items.add(queued);
                }

                i++;
            }

            // add item as the given position
            mSubscriptionQueue.add(item);

            // reshift all items
            for (int n = 0; n < items.size(); n++) {
                QueueItem reAdd = items.get(n);
                mSubscriptionQueue.remove(reAdd);
                mSubscriptionQueue.add(reAdd);

            }
        }

        // Starts the new head at once if it differs from the running item. A queue that was idle
        // begins here.
        subscribeNext();

    }

    /**
     * Pausing does not cancel the running call; it only holds back new heads. Unpausing calls
     * subscribeNext so a waiting head starts.
     */
    public void setPaused(boolean paused) {
        this.mPaused = paused;
        if(!paused)
            subscribeNext();
    }

    // ================================================================================================= [ [PRIVATE] QUEUE ITEM ]

    /**
     * represents an item in the queue.
     * saves the key together with the observable
     */
    private static class QueueItem {

        private final String mKey;
        private final Observable mObservable;
        private final Subscriber mSubscriber;

        QueueItem(String key, Observable observable, Subscriber subscriber) {
            mKey = key;
            mObservable = observable;
            mSubscriber = subscriber;
        }


        /**
         * use this to unsubscribe the subscriber
         */
        void unsubscribe() {
            if (mSubscriber != null && !mSubscriber.isUnsubscribed()) {
                mSubscriber.unsubscribe();
            }

        }

        /**
         * use this to subscribe the observable to the subscriber
         */
        QueueItem subscribe() {

            // With either value null nothing is subscribed, yet the item is still recorded as
            // running. No onCompleted or onError will then arrive for it.
            if (null != mObservable && null != mSubscriber) {
                mObservable.subscribe(mSubscriber);
            }

            return this;
        }

    }

}
