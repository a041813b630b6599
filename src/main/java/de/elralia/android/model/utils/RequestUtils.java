/*
 * Gathers request-side helpers used around the HTTP client: a connectivity check, header
 * processing into AccountManager, a file cache of JSON responses, and the display of backend
 * errors. saveResponse wraps a response body in a CacheFile and writes it to the app cache
 * directory, naming the file from the request URL minus the stored base URL. loadResponse and
 * deleteResponse must be given that same relative URL to reach the same file. Error display builds
 * wording keys from the error's full code, or from its code when the full code is null, and
 * resolves them through WordingManager. showErrorResponse shows a snackbar when none of the four
 * action wordings exists; otherwise it hands them to showErrorDialog, whose listener performs the
 * chosen action.
 */
package de.elralia.android.model.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.CacheFile;
import de.elralia.android.model.apimodel.ErrorData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.ui.fragment.start.StartFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Helps requests to be better encapsulated.
 */
public final class RequestUtils {

    /**
     * Status codes offered to callers; in this class only the 406 constant is compared, in
     * showErrorResponse.
     */
    public static final int HTTP_RESPONSE_CODE_200 = 200; // ok
    public static final int HTTP_RESPONSE_CODE_201 = 201; // created
    public static final int HTTP_RESPONSE_CODE_202 = 202; // accepted
    public static final int HTTP_RESPONSE_CODE_204 = 204; // empty Response
    public static final int HTTP_RESPONSE_CODE_400 = 400; // bad request
    public static final int HTTP_RESPONSE_CODE_401 = 401; // unauthorized request
    public static final int HTTP_RESPONSE_CODE_404 = 404; // not found
    public static final int HTTP_RESPONSE_CODE_406 = 406; // not acceptable
    public static final int HTTP_RESPONSE_CODE_422 = 422; // unprocessable entity
    public static final int HTTP_RESPONSE_CODE_503 = 503; // service unavailable request
    /**
     * Suffix that getCacheFile appends to every cache file name.
     */
    static final String CACHE_FILE_EXTENSION = ".cache";
    private static final String TAG = "RequestUtils";

    private RequestUtils() {
    }

    /**
     * Test if the internet connection is available.
     *
     * @param pContext activity
     * @return true if it's available otherwise false
     */
    public static boolean isNetworkAvailable(Context pContext) {
        // A missing ConnectivityManager and no active network both count as offline. A network
        // that exists but is not connected also returns false.
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Handle header information.
     * The headers carry a new nonce and the restricted and update flags of the service.
     *
     * @param pContext activity
     * @param pHeaders header information
     */
    public static void handleHeaderInformation(Context pContext, Headers pHeaders) {
        // A null header set is ignored, and each header is applied only when present. The
        // restricted and update flags are only ever switched on here, so a later response without
        // the header leaves an earlier true in place.
        if (pHeaders != null) {
            String xNonce = pHeaders.get("X-Nonce");

            if (!TextUtils.isEmpty(xNonce)) {
                AccountManager.getInstance().saveNewXNonce(pContext, xNonce);
            }

            String restrictedServiceMode = pHeaders.get("X-Restricted-Service");

            if (!TextUtils.isEmpty(restrictedServiceMode) && restrictedServiceMode.equals("restricted")) {
                AccountManager.getInstance().setRestrictedMode(true);
            }

            String updateService = pHeaders.get("X-Update-Service");

            if (!TextUtils.isEmpty(updateService) && updateService.equals("updated")) {
                AccountManager.getInstance().setUpdateAvailable(true);
            }
        }
    }


    /**
     * Caches a response body as CacheFile JSON together with the request send time and the two
     * codes passed in. Nothing is written when the body is empty or not a JSON object, because the
     * parse or toString then throws inside the try and json stays null. A failure while writing
     * the file throws IOException to the caller.
     */
    public static void saveResponse(Context pContext, Response pResponse, int pResponseCode, int pErrorCode) throws IOException {

        // Read response body
        BufferedSource source = pResponse.body().source();
        // Requesting Long.MAX_VALUE buffers the whole body. Reading from a clone of that buffer
        // below leaves the buffered bytes unconsumed, so the body can still be read afterwards.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();

        Charset UTF8 = Charset.forName("UTF-8");

        MediaType contentType = pResponse.body().contentType();
        Charset charset = UTF8;
        if (contentType != null) {
            // Uses the charset named in the content type when there is one. It falls back to UTF-8
            // when the type names no charset or there is no content type.
            charset = contentType.charset(UTF8);
        }

        Gson gson = new Gson();
        String jsonResponse = buffer.clone().readString(charset);
        String json = null;

        try {
            JsonObject jsonObject = gson.fromJson(jsonResponse, JsonObject.class);
            CacheFile cacheFile = new CacheFile(pResponse.sentRequestAtMillis(), jsonObject.toString(), pResponseCode, pErrorCode);
            // Gson without pretty printing writes the whole CacheFile on one line, which lets
            // loadResponse join lines without separators.
            json = gson.toJson(cacheFile);
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(json)) {

            // get app base url
            String appBaseUrl = SharedPrefManager.getStringFromPreferencesById(pContext, "APP_BASE_URL", "");

            // The cache key is the request URL with the stored base URL removed. For example, with
            // base X, a request to X + "user/1" is keyed as "user/1", and loadResponse must be
            // called with that relative form.
            String requestUrl = pResponse.request().url().toString().replace(appBaseUrl, "");

            // Any existing file for the same key is overwritten.
            FileWriter fileWriter = new FileWriter(getCacheFile(pContext, requestUrl));
            fileWriter.write(json);
            fileWriter.flush();
            fileWriter.close();
        }
    }

    /**
     * Load locally saved message from previous request.
     *
     * @param pContext activity
     * @param pUrl     fileName
     * @return the cached response or null if none could be read
     */
    @Nullable
    public static CacheFile loadResponse(Context pContext, String pUrl) throws IOException {
        // Returns null when the file is missing or unreadable. An IOException while reading
        // propagates, after the reader is closed in the finally block. Lines are concatenated
        // without separators, which keeps the single-line JSON written by saveResponse intact.
        File cacheFile = getCacheFile(pContext, pUrl);

        CacheFile responseStringEntity = null;

        if (cacheFile.exists() && cacheFile.canRead()) {
            FileReader fileReader = new FileReader(cacheFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            try {
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } finally {
                bufferedReader.close();
            }

            try {
                Gson gson = new Gson();
                responseStringEntity = gson.fromJson(stringBuilder.toString(), CacheFile.class);
            } catch (Exception e) {
                // An entry that Gson cannot parse is deleted so the next call does not hit it
                // again, and null is returned just as for a missing file.
                deleteResponse(pContext, pUrl);
                responseStringEntity = null;
            }
        }

        return responseStringEntity;
    }

    /**
     * Does nothing for a null or empty URL, and the boolean result of delete is not used.
     */
    public static void deleteResponse(Context pContext, @Nullable String pUrl) {
        if (!TextUtils.isEmpty(pUrl)) {
            File cacheFile = getCacheFile(pContext, pUrl);

            if (cacheFile.exists() && cacheFile.canWrite()) {
                cacheFile.delete();
            }
        }
    }

    /**
     * Cache file
     *
     * @param pContext activity
     * @param pUrl     fileName
     * @return file
     */
    private static File getCacheFile(Context pContext, String pUrl) {
        // The file lives in the app's cache directory and is named by Hash.md5 of the URL plus the
        // cache extension. This lets saveResponse, loadResponse and deleteResponse map one URL to
        // one file.
        return new File(pContext.getCacheDir(), Hash.md5(pUrl) + CACHE_FILE_EXTENSION);
    }

    /**
     * Uses the full code, or the plain code when the full code is null. For code "E1" it looks up
     * the key "err_E1"; if no wording exists, the string resource snackbar_default_error is used
     * as the key instead. An empty code skips all of this and returns the generic error wording.
     */
    public static String getErrorMessageByCode(Context pContext, RequestData pRequestData) {
        String code = "";

        if (pRequestData != null && pRequestData.getError() != null) {
            code = pRequestData.getError().getFullCode() != null ? pRequestData.getError().getFullCode() : pRequestData.getError().getCode();
        }

        String errorMessage;

        if (!TextUtils.isEmpty(code)) {
            String messageId = "err_" + code;
            String defaultMessage = WordingManager.getInstance().lookup(messageId, messageId);

            // lookup returns its fallback, here the id itself, when no wording exists. A
            // result equal to the id therefore means "not found", and the default error wording is
            // used instead.
            if (TextUtils.isEmpty(defaultMessage) || defaultMessage.equals(messageId)) {
                messageId = pContext.getString(R.string.snackbar_default_error);
            }

            // The specific wording and the default wording can both carry a {CODE} placeholder,
            // which is replaced by the code: "Error {CODE}" becomes "Error E1".
            errorMessage = WordingManager.getInstance().lookup(messageId, messageId).replace("{CODE}", code);
        } else {
            String defaultMessage = pContext.getString(R.string.snackbar_default_generic_error);

            errorMessage = WordingManager.getInstance().lookup(defaultMessage, defaultMessage);
        }
        return errorMessage;
    }

    /**
     * Looks up "err_<code>_app_button" and falls back to the OK button wording when that finds
     * nothing. With an empty code the key becomes "err__app_button", and the same fallback
     * applies.
     */
    private static String getErrorButtonLabelByCode(Context pContext, RequestData pRequestData) {
        String code = "";

        if (pRequestData != null && pRequestData.getError() != null) {
            code = pRequestData.getError().getFullCode() != null ? pRequestData.getError().getFullCode() : pRequestData.getError().getCode();
        }

        String errorMessageId = "err_" + code + "_app_button";
        String defaultButton = WordingManager.getInstance().lookup(errorMessageId, errorMessageId);

        if (TextUtils.isEmpty(defaultButton) || defaultButton.equals(errorMessageId)) {
            errorMessageId = pContext.getString(R.string.snackbar_button_ok);
        }

        return WordingManager.getInstance().lookup(errorMessageId, errorMessageId);
    }

    /**
     * Returns the wording for "err_<code>_app_number", or an empty string when none exists. That
     * empty default is what showErrorResponse tests to choose between snackbar and dialog. The
     * three getters below follow the same pattern for the _app_view, _app_webview and _app_url
     * suffixes.
     */
    private static String getErrorPhoneNumberByCode(RequestData pRequestData) {
        String code = "";

        if (pRequestData != null && pRequestData.getError() != null) {
            code = pRequestData.getError().getFullCode() != null ? pRequestData.getError().getFullCode() : pRequestData.getError().getCode();
        }

        String errorNumberId = "err_" + code + "_app_number";

        return WordingManager.getInstance().lookup(errorNumberId, "");
    }

    private static String getErrorViewTargetByCode(RequestData pRequestData) {
        String code = "";

        if (pRequestData != null && pRequestData.getError() != null) {
            code = pRequestData.getError().getFullCode() != null ? pRequestData.getError().getFullCode() : pRequestData.getError().getCode();
        }

        String errorViewId = "err_" + code + "_app_view";

        return WordingManager.getInstance().lookup(errorViewId, "");
    }

    private static String getErrorUrlByCode(RequestData pRequestData) {
        String code = "";

        if (pRequestData != null && pRequestData.getError() != null) {
            code = pRequestData.getError().getFullCode() != null ? pRequestData.getError().getFullCode() : pRequestData.getError().getCode();
        }

        String errorViewId = "err_" + code + "_app_webview";

        return WordingManager.getInstance().lookup(errorViewId, "");
    }

    private static String getErrorExternalUrlByCode(RequestData pRequestData) {
        String code = "";

        if (pRequestData != null && pRequestData.getError() != null) {
            code = pRequestData.getError().getFullCode() != null ? pRequestData.getError().getFullCode() : pRequestData.getError().getCode();
        }

        String errorExternalViewId = "err_" + code + "_app_url";

        return WordingManager.getInstance().lookup(errorExternalViewId, "");
    }

    /**
     * Shows a two-button dialog. The main button carries the cancel wording and the secondary
     * button carries the error-specific label. Only a click on the secondary button triggers an
     * action, and the dialog id tells the listener which action to take.
     */
    private static void showErrorDialog(final Context pContext, RequestData pRequestData, final String pNumber, final String pTargetView, final String pWebViewUrl, final String pExternalUrl) {
        DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(Activity pActivity, String pDialogId, View pView) {
                if (pView.getId() == R.id.dialog_btn_second && pDialogId != null) {
                    switch (pDialogId) {
                        case "phone":
                            // Opens the dialer prefilled with the number. The resolveActivity
                            // check skips startActivity, which would throw, when no app handles
                            // ACTION_DIAL.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + pNumber));

                            if (intent.resolveActivity(pContext.getPackageManager()) != null) {
                                pContext.startActivity(intent);
                            }
                            break;
                        case "view":
                            // Only the "password-reset" target is handled; any other view target
                            // makes the button do nothing.
                            if (pTargetView.equals("password-reset")) {
                                ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity) pContext, "PasswordLost", 40, R.id.content, 3, true, null);
                            }
                            break;
                        case "external_url":
                            // http and https URLs go through Utils.openUrl. mailto links go to
                            // ACTION_VIEW only when an app can handle them, and any other scheme
                            // is ignored.
                            if (pExternalUrl.startsWith("http://") || pExternalUrl.startsWith("https://")) {
                                Utils.openUrl(pActivity, Uri.parse(pExternalUrl));
                            } else if (pExternalUrl.startsWith("mailto:")) {
                                Intent mailInt = new Intent(Intent.ACTION_VIEW);
                                mailInt.setData(Uri.parse(pExternalUrl));

                                if (mailInt.resolveActivity(pContext.getPackageManager()) != null) {
                                    pContext.startActivity(mailInt);
                                }
                            }
                            break;
                        case "webview":
                            // Acts only for an activity context. When the fragment in
                            // R.id.container is a StartFragment, the web view replaces the base
                            // fragment there; otherwise it is added on top in R.id.content. Both
                            // paths receive the URL under the WebViewUrl bundle key.
                            if (pContext instanceof Activity) {
                                Fragment fragment = ((AppCompatActivity) pContext).getSupportFragmentManager().findFragmentById(R.id.container);
                                Bundle webViewUrlBundle = new Bundle();

                                webViewUrlBundle.putString("WebViewUrl", pWebViewUrl);

                                if (fragment != null && fragment instanceof StartFragment) {
                                    ElraliaFragmentManager.getInstance().replaceBaseFragment((AppCompatActivity) pContext, "CoordinatorFragment", 65, R.id.container, 3, webViewUrlBundle);
                                } else {
                                    ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity) pContext, "GenericWebviewFragment", 65, R.id.content, 3, true, webViewUrlBundle);
                                }
                            }
                            break;
                    }
                }
            }

            @Override
            public void onInputSubmit(Activity activity, Dialog pDialog, String pInputValue) {

            }
        };

        String tempName = pContext.getString(R.string.dialog_button_cancel);
        String lblMsg = getErrorMessageByCode(pContext, pRequestData);
        String lblBtn = getErrorButtonLabelByCode(pContext, pRequestData);
        String lblbtnNo = WordingManager.getInstance().lookup(tempName, tempName);
        // The priority is phone, then view, then webview, then external_url, so only the first
        // non-empty action is offered. For example, with no number and a view target of
        // "password-reset", the id is "view" even if a web view URL also exists. All four being
        // empty gives null.
        String dialogId = TextUtils.isEmpty(pNumber) ? TextUtils.isEmpty(pTargetView) ? TextUtils.isEmpty(pWebViewUrl) ? TextUtils.isEmpty(pExternalUrl) ? null : "external_url" : "webview" : "view" : "phone";

        DialogManager.showDialog(pContext, new DialogManager.BundleBuilder()
                .setDialogId(dialogId)
                .setHeadline("")
                .setCopy(lblMsg)
                .setButtonMain(lblbtnNo)
                .setButtonSecondary(lblBtn)
                .build(), listener);
    }

    /**
     * Does nothing for a null context. On the snackbar path the context must be an Activity,
     * because it is cast to find the parent view.
     */
    public static void showErrorResponse(Context pContext, RequestData pRequestData) {
        if (pContext != null) {
            String number = getErrorPhoneNumberByCode(pRequestData);
            String targetView = getErrorViewTargetByCode(pRequestData);
            String webViewUrl = getErrorUrlByCode(pRequestData);
            String externalUrl = getErrorExternalUrlByCode(pRequestData);

            if (TextUtils.isEmpty(number) && TextUtils.isEmpty(targetView) && TextUtils.isEmpty(webViewUrl) && TextUtils.isEmpty(externalUrl)) {
                // Anchors the snackbar to the first view that exists among R.id.content,
                // R.id.login_container and R.id.container.
                View parentView = ((Activity) pContext).findViewById(R.id.content);
                parentView = (parentView == null) ? ((Activity) pContext).findViewById(R.id.login_container) : parentView;
                parentView = (parentView == null) ? ((Activity) pContext).findViewById(R.id.container) : parentView;

                String lblMsg;
                String lblBtn;

                // Backend errors are tracked with the full code when present, otherwise with the
                // code. A null RequestData is treated as a network error and uses the network
                // error and OK wordings.
                if (pRequestData != null) {
                    ErrorData errorData = pRequestData.getError();

                    if (errorData != null) {
                        if (errorData.getFullCode() != null) {
                            TrackingManager.getInstance(pContext).track(TrackingState.backendError, errorData.getFullCode());
                        } else if (errorData.getCode() != null) {
                            TrackingManager.getInstance(pContext).track(TrackingState.backendError, errorData.getCode());
                        }
                    }

                    lblMsg = getErrorMessageByCode(pContext, pRequestData);
                    lblBtn = getErrorButtonLabelByCode(pContext, pRequestData);
                } else {
                    lblMsg = WordingManager.getInstance().lookup(pContext.getString(R.string.error_network));
                    lblBtn = WordingManager.getInstance().lookup(pContext.getString(R.string.snackbar_button_ok));
                }

                // Only an error whose status is exactly 406 suppresses the snackbar. A missing
                // RequestData, error or status still shows it.
                if (pRequestData == null
                    || pRequestData.getError() == null
                    || pRequestData.getError().getStatus() == null
                    || pRequestData.getError().getStatus() != HTTP_RESPONSE_CODE_406) { // no snackbar for "not acceptable"
                    Utils.showSnackBar(parentView, lblMsg, lblBtn);
                }
            } else {
                // At least one action wording is non-empty here, so the dialog always receives a
                // non-null id.
                showErrorDialog(pContext, pRequestData, number, targetView, webViewUrl, externalUrl);
            }
        }
    }
}
