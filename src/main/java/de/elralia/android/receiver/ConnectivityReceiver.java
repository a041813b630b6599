/*
 * Re-checks network availability for the held activity on every broadcast and passes true to
 * BannerManager's connectivity banner when no network is available.
 */
package de.elralia.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.elralia.android.model.utils.BannerManager;
import de.elralia.android.model.utils.ResponseCacheHelper;

public class ConnectivityReceiver extends BroadcastReceiver {

    private final Activity mActivity;

    public ConnectivityReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so any delivered broadcast triggers a fresh check.
        BannerManager.showConnectivityBanner(mActivity, !ResponseCacheHelper.isNetworkAvailable(mActivity));
    }
}
