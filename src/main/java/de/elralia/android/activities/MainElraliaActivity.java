/*
 * Hosts the app's fragment screens. On creation it either shows an incompatibility screen or
 * starts loading wording and FAQ data, and the first wording result, or its failure, triggers
 * init. init picks the start or coordinator fragment depending on whether a login token is stored.
 * Deeplinks from onNewIntent are parked in mDeeplinkToPWReset or mDeeplinkData and consumed by
 * init, either at first setup or on a later call. Lifecycle callbacks work in pairs: onResume
 * registers the connectivity receiver and resets restricted-mode flags, onPause unregisters it,
 * and onDestroy cancels the metadata subscriptions and resets update flags, while menu and back
 * handling ask the current CoordinatorFragment first.
 */
package de.elralia.android.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.adobe.mobile.Config;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.DeeplinkData;
import de.elralia.android.model.apimodel.FaqData;
import de.elralia.android.model.backend.ObservableBuilder;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.ApiManager;
import de.elralia.android.model.singleton.DeeplinkManager;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.FaqManager;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.BannerManager;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.RequestUtils;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.receiver.ConnectivityReceiver;
import de.elralia.android.ui.fragment.CoordinatorFragment;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.fragment.FragmentActionListener;
import de.elralia.android.ui.fragment.start.StartFragment;
import de.elralia.android.ui.view.text.CustomTextButton;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public class MainElraliaActivity extends BaseElraliaActivity implements FragmentActionListener {

	public static final int ACTIONBAR_BACK = 0;
	public static final int ACTIONBAR_CLOSE = 1;
	public static final int ACTIONBAR_LOGO = 2;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Set once init has chosen the first fragment. Before that, deeplinks are only stored;
	 * afterwards onNewIntent calls init again to consume them.
	 */
	private boolean mInitDone;
	private ConnectivityReceiver mConnectivityReceiver;
	private Subscription mTextbookSubscription = Subscriptions.empty();
	private Subscription mFaqSubscription = Subscriptions.empty();
	private Subscription mCallForwardingSubscription = Subscriptions.empty();
	/**
	 * Pending password-reset deeplink flag, cleared by deeplinkToPWReset.
	 */
	private boolean mDeeplinkToPWReset = false;
	/**
	 * Pending non-reset deeplink, set back to null once DeeplinkManager has handled it.
	 */
	private DeeplinkData mDeeplinkData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to every view created afterwards.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		boolean hasIcon;
		// Loading the logo drawable serves as the compatibility probe. If it throws, the
		// incompatible layout is shown and onCreate returns before any setup; if it returns null,
		// the else branch below shows the same screen.
		try {
			hasIcon = ContextCompat.getDrawable(this, R.drawable.logo) != null;
		} catch (Exception rr) {
			setContentView(R.layout.activity_main_incompatible);
			CustomTextView copytext = (CustomTextView) findViewById(R.id.copy_text);
			CustomTextButton button = (CustomTextButton) findViewById(R.id.call_to_action);
			button.setOnClickListener((View view) -> {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// replace removes every occurrence of .dev, so a package name such as
				// de.elralia.android.dev opens the settings of de.elralia.android.
				String mPackageName = getPackageName().replace(".dev", "");
				Uri mUri = Uri.parse("package:" + mPackageName);
				intent.setData(mUri);
				startActivity(intent);
			});
			try {
				// Without a Play Store this lookup throws NameNotFoundException, which leaves the
				// settings button in place.
				int playstoreVersion = getPackageManager().getPackageInfo("com.android.vending", 0).versionCode;

				// A Play Store versionCode at or above this threshold switches the text and makes
				// the button open the Play Store instead of the app settings.
				if (playstoreVersion >= 81302300) {
					copytext.updateText(R.string.incompatible_copytext_playstore);
					button.updateText(getString(R.string.incompatible_button_playstore));
					button.setOnClickListener((View view) -> {
						Utils.openPlayStore(this);
					});
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Play Store not installed
			}
			return;
		}
		if (hasIcon) {
			// The layout is set before loadMetadata because the wording result calls init, which
			// places fragments into R.id.container.
			Config.setContext(getApplicationContext());
			DialogManager.init();

			setContentView(R.layout.activity_main_elralia);

			loadMetadata();

			// Created here but registered only in onResume and unregistered in onPause.
			mConnectivityReceiver = new ConnectivityReceiver(this);

			// The launching intent goes through the same deeplink parsing as later intents.
			// Because mInitDone is still false, a deeplink is only stored here and is handled when
			// init runs.
			onNewIntent(getIntent());

			// The start-screen image and avatar are downloaded from URLs in string resources and
			// saved under fixed file names.
			Utils.loadAndSaveImage(this, "startscreen.png", getString(R.string.start_screen_image_url), null, null);
			Utils.loadAndSaveImage(this, "panda.png", getString(R.string.start_screen_avatar_url), null, null);
		} else {
			setContentView(R.layout.activity_main_incompatible);
			CustomTextView copytext = (CustomTextView) findViewById(R.id.copy_text);
			CustomTextButton button = (CustomTextButton) findViewById(R.id.call_to_action);
			button.setOnClickListener((View view) -> {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				String mPackageName = getPackageName().replace(".dev", "");
				Uri mUri = Uri.parse("package:" + mPackageName);
				intent.setData(mUri);
				startActivity(intent);
			});
			try {
				int playstoreVersion = getPackageManager().getPackageInfo("com.android.vending", 0).versionCode;

				if (playstoreVersion >= 81302300) {
					copytext.updateText(R.string.incompatible_copytext_playstore);
					button.updateText(getString(R.string.incompatible_button_playstore));
					button.setOnClickListener((View view) -> {
						Utils.openPlayStore(this);
					});
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Play Store not installed
			}
		}
	}

	/**
	 * Cancels any running subscription of each kind before resubscribing, so a repeated call
	 * replaces rather than adds a request. The ObservableBuilder singleton is initialized lazily
	 * when getInstance returns null. Three requests start: wording, which drives init, then the
	 * default and the call-forwarding FAQ sets.
	 */
	public void loadMetadata() {
		if (!mTextbookSubscription.isUnsubscribed()) {
			mTextbookSubscription.unsubscribe();
		}
		ObservableBuilder observableBuilder = ObservableBuilder.getInstance();
		if (observableBuilder == null) {
			ObservableBuilder.initialize(getApplication());
			observableBuilder = ObservableBuilder.getInstance();
		}
		Subscriber<Object> subscriber = getTextbookSubscriber();
		// The same subscriber is handed to the observable factory and then subscribed to the
		// observable it returns.
		mTextbookSubscription = observableBuilder.getTextbookObservable(subscriber).subscribe(subscriber);

		if (!mFaqSubscription.isUnsubscribed()) {
			mFaqSubscription.unsubscribe();
		}
		Subscriber<FaqData> faqSubscriber = getFaqSubscriber("default");
		mFaqSubscription = observableBuilder.getFAQObservable(faqSubscriber).subscribe(faqSubscriber);

		if (!mCallForwardingSubscription.isUnsubscribed()) {
			mCallForwardingSubscription.unsubscribe();
		}
		Subscriber<FaqData> faqSubscriber2 = getFaqSubscriber("call-forwarding");
		mCallForwardingSubscription = observableBuilder.getCallForwarding(faqSubscriber2).subscribe(faqSubscriber2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Config.collectLifecycleData(this);
		Config.setDebugLogging(false);

		// Shows the connectivity banner for the state at resume time; the receiver registered
		// below listens for CONNECTIVITY_ACTION broadcasts after that.
		checkForConnectivity();

		// Restricted mode and its seen flag are cleared on each resume, and the restricted banner
		// is hidden.
		resetRestrictedMode();

		IntentFilter mConnectivityFilter = new IntentFilter();
		mConnectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectivityReceiver, mConnectivityFilter);

		registerGcm();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Config.pauseCollectingLifecycleData();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that case is logged instead of crashing.
		if (mConnectivityReceiver != null) {
			try {
				unregisterReceiver(mConnectivityReceiver);
			} catch (IllegalArgumentException e) {
				Log.e("ElraliaApplication", "MainElraliaActivity onPause IllegalArgumentException: " + e.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The subscription fields start as Subscriptions.empty(), so unsubscribing them works even
		// if loadMetadata never ran. After these three, all ApiManager subscriptions are cancelled
		// as well.
		if (mTextbookSubscription != null) {
			mTextbookSubscription.unsubscribe();
		}
		if (mFaqSubscription != null) {
			mFaqSubscription.unsubscribe();
		}
		if (mCallForwardingSubscription != null) {
			mCallForwardingSubscription.unsubscribe();
		}
		ApiManager.getInstance().unsubscribeAll();

		resetAppUpdate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		String data = intent.getDataString();
		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			// Takes the text after the last question mark. Without one, lastIndexOf gives -1 and
			// the whole data string is kept. Example: data ending in
			// /passwort-vergessen?email_token=abc gives deeplink email_token=abc and token abc.
			String deeplink = data.substring(data.lastIndexOf("?") + 1);
			// the password reset token is not written to the log
			Timber.d("onNewIntent: " + (data.contains("/passwort-vergessen") ? "password reset" : deeplink));
			if (data.contains("/passwort-vergessen")) {
				String token = deeplink.replace("email_token=", "");
				UserDataManager.getInstance().setResetPWCode(token);
				mDeeplinkToPWReset = true;
			} else {
				// Other links keep their query with the value= prefix removed, so value=42 becomes
				// 42; the full data string goes to DeeplinkManager alongside it.
				String value = deeplink.replace("value=", "");
				mDeeplinkData = DeeplinkManager.setDeeplink(data, value);
			}

			// After setup, init is posted to the content view instead of running inline. Before
			// setup, the stored deeplink waits for the wording result to call init.
			if (mInitDone) {
				findViewById(android.R.id.content).postDelayed(() -> init(), 1);
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (level >= 20) {    // >= TRIM_MEMORY_UI_HIDDEN
			resetAppUpdate();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Fingerprint scanning is only used from Android M (API 23) on, hence the version
				// guard.
				AccountManager.getInstance().stopFingerprintScan();
			}
			TrackingManager.getInstance(getApplicationContext()).clearSessionTrackingCalls();
		}
	}

	@Override
	public void onFragmentActionClick() {
		// Only a visible StartFragment, found by its tag, is switched to the login view; in every
		// other case the click does nothing.
		StartFragment startFragment = (StartFragment) getSupportFragmentManager().findFragmentByTag("StartFragment");
		if (startFragment != null && startFragment.isVisible()) {
			startFragment.switchToLogin(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CoordinatorFragment fragment = getFragment(true);
		if (fragment != null) {
			// The menu is cleared before inflating so items from a previous fragment do not
			// remain. A menu resource of -1 leaves it empty.
			menu.clear();
			int menuRes = fragment.getMenuRes();
			if (menuRes != -1) {
				getMenuInflater().inflate(menuRes, menu);
				fragment.bindMenu(menu);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CoordinatorFragment fragment = getFragment(true);
		boolean actionResult = false;
		if (fragment != null) {
			// The fragment sees the item first; default handling runs only if it returns false.
			actionResult = fragment.onOptionsItemClicked(item);
		}

		return actionResult || super.onOptionsItemSelected(item);
	}

	@NonNull
	private Subscriber<Object> getTextbookSubscriber() {
		return new Subscriber<Object>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				Timber.e(e, "wording request failed");
				// Without wording the first fragment is still shown, so the screen does not stay empty.
				init();
			}

			@Override
			public void onNext(Object o) {
				// A null emission stores nothing and does not call init. A String is flattened
				// directly, and any other object is first serialized to JSON with Gson, so
				// GsonUtils.flatObject always receives JSON text.
				if(o != null) {
					HashMap<String, String> dictionary;
					Gson gson = new Gson();
					if (o instanceof String) {
						dictionary = GsonUtils.flatObject((String) o);
					} else {
						dictionary = GsonUtils.flatObject(gson.toJson(o));
					}
					WordingManager.getInstance().setDictionary(dictionary);
					// init runs on each emission; after the first one it only consumes pending
					// deeplinks.
					init();
				}
			}
		};
	}

	@NonNull
	private Subscriber<FaqData> getFaqSubscriber(String type) {
		return new Subscriber<FaqData>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(FaqData faqData) {
				if(faqData != null) {
					FaqManager.getInstance(type).setFAQ(faqData);
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment mainFragment = fragmentManager.findFragmentById(R.id.container);
		Fragment currentFragment = fragmentManager.findFragmentById(R.id.overlay);

		// Priority order: an overlay fragment is removed first, a StartFragment in the container
		// closes the activity, and only then is the content fragment consulted.
		if (currentFragment != null) {
			ElraliaFragmentManager.getInstance().removeFragment(MainElraliaActivity.this, currentFragment, 3);
		} else if (mainFragment instanceof StartFragment) {
			finish();
		} else {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
			// When checkBackPressForDialog returns true, the press is consumed here and only
			// logged.
			if (fragment instanceof FormularFragment && ((FormularFragment) fragment).checkBackPressForDialog(null, null)) {
				//show confirm dialog
				Log.d("Elralia", "onBackPressed");
			} else if (fragment instanceof CoordinatorFragment && fragment.isAdded()) {
				CoordinatorFragment coordinatorFragment = (CoordinatorFragment) fragment;
				// The fragment's own back handling wins, and a fragment without a view is left
				// alone as well.
				if (coordinatorFragment.onBackPressed()) {
					//just return do nothing
				} else if (fragment.getView() == null) {
					//just return do nothing
				} else {
					//Normal Backpress
					boolean isFragmentAttached = ElraliaFragmentManager.getInstance().attachFragment(MainElraliaActivity.this);
					// Default back navigation runs when attachFragment reports success or a login
					// token is stored. A logged-out user with nothing to attach is sent to
					// StartFragment instead.
					String token = SharedPrefManager.getStringFromPreferencesById(getApplicationContext(), "LOGIN_LAST_TOKEN", null);
					if (isFragmentAttached || !TextUtils.isEmpty(token)) {
						try {
							super.onBackPressed();
						} catch (Exception ignore) {
						}
					} else {
						ElraliaFragmentManager.getInstance().replaceFragment(MainElraliaActivity.this, "StartFragment", 50, R.id.container, 2, null);
					}
				}
			} else {
				// The attach result is ignored here, and default back handling always follows.
				ElraliaFragmentManager.getInstance().attachFragment(MainElraliaActivity.this);

				super.onBackPressed();
			}
		}
	}

	private void checkForConnectivity() {
		// The banner is shown when no network is available and hidden otherwise.
		boolean connected = RequestUtils.isNetworkAvailable(this);
		BannerManager.showConnectivityBanner(MainElraliaActivity.this, !connected);
	}

	private void resetRestrictedMode() {
		AccountManager.getInstance().setRestrictedMode(false);
		AccountManager.getInstance().setHasSeenRestrictedMode(false);
		BannerManager.showRestrictedBanner(MainElraliaActivity.this, false);
	}

	private void resetAppUpdate() {
		AccountManager.getInstance().setUpdateAvailable(false);
		AccountManager.getInstance().setHasSeenUpdateAvailable(false);
	}

	/**
	 * Inits the first fragment depending on the stored login token and handles pending deeplinks
	 */
	private void init() {
		Timber.d("onNewIntent init deeplink: " + mDeeplinkToPWReset + " mInitDone: " + mInitDone);
		if (!mInitDone) {
			// An empty or missing token means logged out: StartFragment is placed and any pending
			// deeplink is handled right away. With a token the coordinator is placed, and pending
			// deeplinks stay stored until the next init call, such as a later wording emission or
			// a new intent.
			String token = SharedPrefManager.getStringFromPreferencesById(getApplicationContext(), "LOGIN_LAST_TOKEN", null);
			if (TextUtils.isEmpty(token)) {
				ElraliaFragmentManager.getInstance().replaceFragment(MainElraliaActivity.this, "StartFragment", -1, R.id.container, 0, null);

				if (mDeeplinkToPWReset) {
					deeplinkToPWReset();
				} else if (mDeeplinkData != null) {
					DeeplinkManager.handleDeeplink(MainElraliaActivity.this, mDeeplinkData);
					mDeeplinkData = null;
				}
			} else {
				ElraliaFragmentManager.getInstance().replaceBaseFragment(MainElraliaActivity.this, "CoordinatorFragment", 60, R.id.container, 0, null);
			}
			// Set on both paths so later calls skip fragment setup and only handle deeplinks.
			mInitDone = true;
		} else if (mDeeplinkToPWReset) {
			deeplinkToPWReset();
		} else if (mDeeplinkData != null) {
			DeeplinkManager.handleDeeplink(MainElraliaActivity.this, mDeeplinkData);
			mDeeplinkData = null;
		}
	}

	/**
	 * Deeplink with intent to the password reset fragment
	 */
	private void deeplinkToPWReset() {
		// Cleared first so a repeated init does not open the reset screen twice.
		mDeeplinkToPWReset = false;
		ElraliaFragmentManager.getInstance().replaceBaseFragment(MainElraliaActivity.this, "CoordinatorFragment", 67, R.id.container, 1, null);
	}

	/**
	 * Applies the stored push setting if the play services are available
	 */
	private void registerGcm() {
		if(checkPlayServices()) {
			// Push defaults to off when no preference is stored.
			boolean active = SharedPrefManager.getBooleanFromPreferencesById(this, "PUSH_ACTIVE", false);
			Utils.setPush(this, active);
		}
	}

	/**
	 * Checks if the play services are available
	 * @return true if the play services are available
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS returns false. A user-resolvable problem also shows the
		// GoogleApiAvailability resolution dialog under PLAY_SERVICES_RESOLUTION_REQUEST.
		if (result != ConnectionResult.SUCCESS) {
			if(googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("ElraliaApplication", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the the actual attached fragment
	 *
	 * @param isTop - specify if is top fragment or the top minus 1
	 * @return the fragment if it is a CoordinatorFragment, otherwise null
	 */
	private CoordinatorFragment getFragment(boolean isTop) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment;
		// The second-from-top branch needs more than two back stack entries. With four entries,
		// the entry at index 2 is used and its name is taken as the fragment tag. Both callers in
		// this class pass true, so R.id.content is used.
		if (!isTop && fragmentManager.getBackStackEntryCount() > 2) {
			fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(
					fragmentManager.getBackStackEntryCount() - 2).getName());
		} else {
			fragment = fragmentManager.findFragmentById(R.id.content);
		}

		// Anything that is not a CoordinatorFragment, including null, yields null.
		if (fragment != null && fragment instanceof CoordinatorFragment) {
			return (CoordinatorFragment) fragment;
		}

		return null;
	}
}
