/*
 * Fetches the device's Firebase Cloud Messaging token and registers it with the backend.
 * onHandleWork asks FirebaseMessaging for the token, handleTokenTask unpacks it, and registerToken
 * stores it in TokenStore and sends it with the session's ban value through
 * ElraliaApiService.setPushToken. The reply goes to a callback from createPushTokenCallback, which
 * saves the push preferences only on HTTP 204 and otherwise hands the failure to onRequestError,
 * which ignores it.
 */
package de.elralia.android.fcm;

import app.service.ElraliaApiService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import de.elralia.android.model.apimodel.RequestData;

import app.core.common.data.network.ApiCallback;
import app.core.common.data.network.SessionManager;
import app.core.common.data.network.RequestHelper;
import app.core.common.data.network.TokenStore;
import app.core.common.data.util.ErrorMessages;
import app.core.common.data.util.PreferencesHelper;

import timber.log.Timber;

import retrofit2.adapter.rxjava.Result;
import rx.Observable;

public class ElraliaRegistrationService extends JobIntentService implements ApiCallback.ErrorListener {

	public final RequestHelper requestManager = RequestHelper.getInstance();

	@Override
	public void onHandleWork(@NonNull Intent intent) {
		//getting token is implemented via Task API
		// Get token
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> handleTokenTask(task));
	}

	/**
	 * If the task failed, the error is only logged and the method returns, so no request is sent
	 * and the stored push preferences stay unchanged.
	 */
	private void handleTokenTask(Task<String> task) {
		if (!task.isSuccessful()) {
			Timber.e("Fetching FCM registration token failed%s", task.getException());
			return;
		}

		String token = task.getResult();
		Timber.i("Fetching FCM registration token successful token: %s", token);
		registerToken(token);
	}

	/**
	 * The action string decides what a 204 reply does: "PUSH_TOKEN_SET" stores the token,
	 * "PUSH_TOKEN_DELETE" clears it, and any other action changes nothing. The token is captured
	 * here so that it reaches preferences only after the server confirms it.
	 */
	public final ApiCallback<Result<RequestData>> createPushTokenCallback(String action, String token) {
		String requestTag = requestManager.createRequestTag(this, action);
		return new ApiCallback<Result<RequestData>>(getApplicationContext(), requestTag, this) {
			@Override
			public void onNext(Result<RequestData> requestDataResult) {
				super.onNext(requestDataResult);
				// A null result, or a Result without an HTTP response (Retrofit's wrapper for a
				// transport error), stops here without reaching the error listener.
				if (requestDataResult == null || requestDataResult.response() == null) {
					return;
				}
				int responseCode = requestDataResult.response().code();
				// Only 204 counts as success. A 200 with a body, for example, takes the error
				// branch.
				if (responseCode == 204) {
					switch (action) {
						case "PUSH_TOKEN_SET":
							PreferencesHelper.putString(getApplication(), "PUSH_TOKEN", token);
							TokenStore.INSTANCE.setToken(token);
							PreferencesHelper.putBoolean(getApplication(), "PUSH_ACTIVE", true);
							break;
						case "PUSH_TOKEN_DELETE":
							// Deleting clears the preference copy and the active flag, but leaves
							// the TokenStore value as it is.
							PreferencesHelper.putString(getApplication(), "PUSH_TOKEN", null);
							PreferencesHelper.putBoolean(getApplication(), "PUSH_ACTIVE", false);
							break;
						default:
							break;
					}
				} else {
					// Any non-204 code is passed on with the parsed error body and the action as
					// tag. Because onRequestError is empty, these replies are dropped.
					ElraliaRegistrationService.this.onRequestError(ElraliaRegistrationService.this.getApplication(), responseCode, ErrorMessages.parseError(requestDataResult), action);
				}
			}
		};
	}

	@Override
	public void onRequestError(Context appContext, int errorCode, RequestData data, String tag) {
		// No error handling
	}

	public final void registerToken(String token) {
		// The token goes into TokenStore before the request and is read back from there for the
		// call. The preference copy is written only on a 204 reply.
		TokenStore.INSTANCE.setToken(token);
		String ban = SessionManager.getInstance().getBan(getApplication());
		ApiCallback<Result<RequestData>> callback = this.createPushTokenCallback("PUSH_TOKEN_SET", token);

		Observable<Result<RequestData>> request = ElraliaApiService.getInstance().setPushToken(ban, TokenStore.INSTANCE.getToken());

		requestManager.execute(request, callback, false);
	}
}
