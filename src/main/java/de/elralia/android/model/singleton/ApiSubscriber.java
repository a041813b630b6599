/*
 * Connects an Rx call to the sequential ApiManager queue through its key and turns each HTTP
 * Result into app-wide UI reactions. When the call completes or fails, the subscriber removes its
 * key from the queue and asks the manager to start the next queued item. onNext reads the response
 * status: 406 logs the user out and asks for an update, and 503 clears the whole queue and shows
 * the maintenance overlay. Any other status except 401 is parsed into RequestData, whose server
 * messages become dialogs and whose events are dispatched. After each onNext, the restricted-mode
 * and update-available flags from AccountManager decide whether a banner or an update dialog is
 * shown.
 */
package de.elralia.android.model.singleton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.SupportRequestManagerFragment;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.DialogButtonData;
import de.elralia.android.model.apimodel.MessageData;
import de.elralia.android.model.apimodel.MetaData;
import de.elralia.android.model.apimodel.MetaEventData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.utils.BannerManager;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.ui.fragment.dashboard.DashboardFragment;

import java.util.List;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.Result;

import rx.Subscriber;

import timber.log.Timber;

public class ApiSubscriber<T> extends Subscriber<T> {

    private final String mKey;
    private final Listener mListener;
    private final Context mContext;
    /**
     * Fetched once per subscriber from the singleton, so every subscriber reports to the same
     * queue.
     */
    private final ApiManager mManager = ApiManager.getInstance();

    /**
     * The key must match the one the item was queued under, since completion removes queue entries
     * by this key. The listener may be null, and each UI helper checks the context for null and
     * AppCompatActivity before using it.
     */
    protected ApiSubscriber(Context ctx, String key, @Nullable Listener listener) {
        super();

        this.mKey = key;
        this.mListener = listener;
        this.mContext = ctx;
    }

    @Override
    public void onCompleted() {
        Timber.d("onCompleted (%s)", mKey);
        // Removal has to happen before subscribeNext. If this item were still at the head,
        // subscribeNext would see it as mCurrentRunning and start nothing. A key without '@', such
        // as SUB_TAGS_GET, also removes entries keyed like SUB_TAGS_GET@1a2b, because they start
        // with it.
        mManager.removeFromQueue(mKey);
        mManager.subscribeNext();
    }

    @Override
    public void onError(Throwable e) {
        Timber.d("onError (%s)", mKey);
        mManager.removeFromQueue(mKey);
        mManager.subscribeNext();

        if (AccountManager.getInstance().isRestrictedMode()) {
            showRestrictedMode();
        }

        // Only HttpException reaches the listener, with its status code and null data and message.
        // Other throwables, such as network failures, are only logged.
        if (mListener != null) {
            if (e instanceof HttpException) {
                int status = ((HttpException) e).response().code();
                mListener.handleErrorInRequest(mContext, status, null, null);
            }
        }
    }

    @Override
    public void onNext(T t_) {
        RequestData data = null;
        if (t_ != null) {
            // Requires T to be a Retrofit Result, otherwise this cast throws. A null item skips
            // all status handling, but the restricted-mode and update checks below still run.
            Result result = (Result) t_;
            Response response = result.response();
            if (response != null) {
                int status = response.code();
                if (status == 406) {
                    // log out and ask the user to update the app
                    AccountManager.getInstance().logout(mContext, false);
                    // Clears the seen flag so that showAppUpdateNote below passes its once-only
                    // check and shows the dialog again.
                    AccountManager.getInstance().setHasSeenUpdateAvailable(false);
                    showAppUpdateNote();
                } else if (response.code() == 503) {
                    // maintenance: drop all queued calls
                    mManager.unsubscribeAll();
                    // unsubscribeAll also drops this subscriber's own queue entry, so the later
                    // removeFromQueue in onCompleted finds nothing to remove.
                    showMaintenanceScreen();
                } else if (response.code() == 401) {
                    // unauthorized is not handled here
                } else {

                    // use data object as we need to retrieve the message data first.
                    // if body is present, the request was sucessful so lets try to fetch the internal RequestData
                    if (response.body() == null && response.errorBody() != null) {
                        // call is an error.. We need to parse the error body as the global Error object.
                        data = GsonUtils.parseErrorBody(result);

                    } else if (response.body() != null && response.body() instanceof RequestData) {
                        // seems as we got a valid response here
                        data = (RequestData) response.body();

                    }

                    // parse messages and handle event
                    if (data != null && !data.isCached() && data.getMeta() != null) {

                        // Reached only for data that is not cached and has meta, so replayed
                        // cached responses don't show their dialogs again.
                        MetaData meta = data.getMeta();

                        if (meta.getMessages() != null && meta.getMessages().size() > 0) {
                            // overlay messages
                            for (int i = 0; i < meta.getMessages().size(); i++) {
                                MessageData msg = meta.getMessages().get(i);

                                // Each message opens its own dialog, in list order, so three
                                // messages give three dialogs.
                                showMetaDialog(msg);
                            }
                        }

                        if (meta.getEvents() != null && meta.getEvents().size() > 0) {
                            handleMetaEvents(meta);
                        }

                    }
                }

                // hide warning if previously loaded
                if (response.code() != 503 && mContext != null && mContext instanceof AppCompatActivity) {
                    // Runs for every status except 503, including 401 and 406, so any later
                    // non-maintenance response hides an overlay that is still showing.
                    View viewWarning = ((AppCompatActivity) mContext).findViewById(R.id.maintenance);
                    if (viewWarning != null) {
                        viewWarning.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Checked after every onNext whatever the status, so the banner reappears while the
        // account stays restricted.
        if (AccountManager.getInstance().isRestrictedMode()) {
            showRestrictedMode();
        }

        if (AccountManager.getInstance().isUpdateAvailable()) {
            showAppUpdateNote();
        }

    }

    /**
     * Handles only events of type promo_booked_success and ignores other types. It refreshes the
     * dashboard's promo views when the dashboard is the visible fragment.
     */
    private void handleMetaEvents(MetaData data) {
        for (int i = 0; i < data.getEvents().size(); i++) {
            MetaEventData metaEventData = data.getEvents().get(i);

            if (metaEventData != null && metaEventData.getType() != null) {
                if (metaEventData.getType().equals("promo_booked_success") &&
                        getContext() instanceof AppCompatActivity) {

                    FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();

                    DashboardFragment fragmentFirst = null;
                    Fragment fragment = null;
                    List<Fragment> fragments = fm.getFragments();

                    if (fragments != null) {
                        // Scans from the end of the fragment list and skips Glide's
                        // request-manager fragments, which are not screens, to find the topmost
                        // real fragment.
                        for (int fragmentId = fragments.size() - 1; fragmentId > 0; fragmentId--) {
                            fragment = fragments.get(fragmentId);
                            if (!(fragment instanceof SupportRequestManagerFragment)) {
                                break;
                            }
                        }
                    }

                    if (fragment != null && fragment instanceof DashboardFragment) {
                        // The visible fragment only confirms that the dashboard is on top. The
                        // instance that gets refreshed is the one looked up by the tag
                        // DashboardFragment.
                        fragmentFirst = (DashboardFragment) fm.findFragmentByTag("DashboardFragment");
                    }

                    if (fragmentFirst != null) {
                        fragmentFirst.updatePromoViews();
                    }

                }
            }
        }
    }

    /**
     * Uses the first button's title, or the gui_word_ok wording when there is none. A null
     * headline or copy becomes an empty string, so the dialog always has a button to close it.
     */
    private void showMetaDialog(MessageData data) {
        if (data != null) {
            String btnMain = null;
            if (data.getButtons() != null && data.getButtons().size() > 0) {
                btnMain = data.getButtons().get(0).getTitle();
            }

            if (btnMain == null) {
                // without any idea, what to do, lets give the user something to click
                btnMain = WordingManager.getInstance().lookup("gui_word_ok");
            }

            String headline = (data.getHeadline() != null) ? data.getHeadline() : "";
            String copy = (data.getCopy() != null) ? data.getCopy() : "";

            Bundle showDialogBundle = new DialogManager.BundleBuilder()
                    .setHeadline(headline)
                    .setCopy(copy)
                    .setButtonMain(btnMain)
                    .build();

            DialogManager.showDialog(mContext, showDialogBundle, null);
        }
    }

    /**
     * Shows the maintenance overlay in the current activity. The image URL and background color
     * come from wording lookups.
     */
    private void showMaintenanceScreen() {
        if (mContext != null && mContext instanceof AppCompatActivity) {
            View viewWarning = ((AppCompatActivity) mContext).findViewById(R.id.maintenance);
            if (viewWarning != null) {
                viewWarning.setVisibility(View.VISIBLE);

                String url = WordingManager.getInstance().lookup(getContext().getString(R.string.maintenance_background_image));
                ImageView iv = (ImageView) viewWarning.findViewById(R.id.maintenance_image);
                Glide.with(mContext).load(Uri.parse(url)).into(iv);

                try {
                    String colorWording = mContext.getString(R.string.maintenance_background_color);
                    // Uppercased before parsing, so "#ff0000" becomes "#FF0000". An unparsable
                    // value, or any other exception here, falls back to a black background.
                    String backgroundColor = WordingManager.getInstance().lookup(colorWording).toUpperCase();
                    viewWarning.setBackgroundColor(Color.parseColor(backgroundColor));

                } catch (Exception e) {
                    // wrong color sense
                    viewWarning.setBackgroundColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * The banner is shown on every call. The snackbar is shown only the first time, guarded by the
     * hasSeenRestrictedMode flag.
     */
    private void showRestrictedMode() {
        if (mContext != null && mContext instanceof AppCompatActivity) {
            BannerManager.showRestrictedBanner((Activity) mContext, true);

            if (!AccountManager.getInstance().hasSeenRestrictedMode()) {
                // The flag is set before the snackbar is built, so a failure in the try block is
                // not retried on the next response.
                AccountManager.getInstance().setHasSeenRestrictedMode(true);

                try {
                    // Falls back to the container view when the activity has no content view.
                    View coordinatorLayout = ((Activity) mContext).findViewById(R.id.content);
                    if (coordinatorLayout == null) {
                        coordinatorLayout = ((Activity) mContext).findViewById(R.id.container);
                    }

                    String wordingContent = mContext.getString(R.string.snackbar_restricted_message);
                    String content = WordingManager.getInstance().lookup(wordingContent);

                    String wordingAction = mContext.getString(R.string.snackbar_restricted_message_button);
                    String action = WordingManager.getInstance().lookup(wordingAction);

                    Utils.showSnackBar(coordinatorLayout, content, action);
                } catch (Exception e) {
                    Log.e("ElraliaApplication", "error X-Restricted-Service");
                }
            }
        }
    }

    /**
     * Shows the update dialog only while hasSeenUpdateAvailable is false and sets the flag first,
     * so repeated responses don't stack dialogs.
     */
    private void showAppUpdateNote() {
        if (mContext != null && mContext instanceof AppCompatActivity) {
            AppCompatActivity activityContext = (AppCompatActivity) mContext;

            if (!AccountManager.getInstance().hasSeenUpdateAvailable()) {
                AccountManager.getInstance().setHasSeenUpdateAvailable(true);

                WordingManager wordingManager = WordingManager.getInstance();
                String titleText = wordingManager.lookup(mContext.getString(R.string.app_update_title));
                String messageText = wordingManager.lookup(mContext.getString(R.string.app_update_message));

                String btnMainText = wordingManager.lookup(mContext.getString(R.string.app_update_positive));
                String btnSecondText = wordingManager.lookup(mContext.getString(R.string.app_update_negative));

                // The positive wording is placed on the secondary button, which is why the click
                // handler opens the store for dialog_btn_second. The main button carries the
                // negative wording and does nothing.
                Bundle showDialogBundle = new DialogManager.BundleBuilder()
                        .setHeadline(titleText)
                        .setCopy(messageText)
                        .setButtonMain(btnSecondText)
                        .setButtonSecondary(btnMainText)
                        .build();

                DialogManager.showDialog(mContext, showDialogBundle, new DialogManager.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(Activity activity, String content, View view) {
                        switch (view.getId()) {
                            case R.id.dialog_btn_second:
                                Utils.openPlayStore(activity);
                                break;
                        }
                    }

                    @Override
                    public void onInputSubmit(Activity activity, Dialog dialog, String content) {

                    }
                });


            }
        }
    }

    /**
     * Package-private so that ApiManager can queue the item under this subscriber's key.
     */
    String getKey() {
        return mKey;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Implemented by callers to react to HTTP errors. From this class, data and serverError are
     * always null.
     */
    public interface Listener {
        void handleErrorInRequest(Context context, int statusCode, RequestData data, String serverError);
    }

}
