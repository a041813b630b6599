/*
 * Downloads the promotion-detail contract summary PDF for the current user's msisdn and the
 * document's processId, stores it in the app cache directory and opens it. downloadPdf builds the
 * request and hands it to ApiManager together with a subscriber from createSubscriber. On a
 * success code, the subscriber saves the body to a file and passes the caller's callback to
 * PdfOpener.openFile. Any other status goes to handleResponseError. On 401 it refreshes the
 * session and then starts the whole download again; on any other status it reports the parsed
 * request data through ResponseCacheHelper.
 */
package de.elralia.android.model.service.download

import app.service.ElraliaApiService
import android.content.Context
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.webview.jsbridge.EeccDocument
import app.image.FileHelper
import app.image.JsonHelper
import okhttp3.ResponseBody
import pdf.PdfOpener
import retrofit2.adapter.rxjava.Result
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection

class PromotionDetailContractSummaryPdfDownloader(private val context: Context) {

    private val caller: ApiManager = ApiManager.getInstance()

    fun downloadPdf(
        document: EeccDocument,
        filename: String,
        callback: () -> Unit
    ) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // processId selects which promotion document the server returns for this msisdn.
        val observable = ElraliaApiService.instance.getPromotionDetailDocument(msisdn, document.processId)
        val subscriber = createSubscriber(document, filename, callback)
        caller.enqueue(observable, subscriber, false)
    }

    private fun createSubscriber(
        document: EeccDocument,
        filename: String,
        callback: () -> Unit
    ): ApiSubscriber {
        return object : ApiSubscriber(context, ApiManager.getInstance().buildKey(this, "SUB_PROMO_DATA_GET"), null) {
            override fun onNext(documentDataResult: Any?) {
                // The cast assumes the enqueued observable emits Result<ResponseBody>; any other
                // type throws ClassCastException before anything else runs.
                documentDataResult as Result<ResponseBody>
                super.onNext(documentDataResult)
                // A null response (a Result that carries only an error) skips both the success
                // path and handleResponseError, so the callback never runs.
                documentDataResult.response()?.let { response ->
                    if (PdfOpener.isSuccessCode(documentDataResult.response()?.code())) {
                        try {
                            // The same filename always maps to the same path under cacheDir, so
                            // repeated downloads with one name target one file.
                            val file = File(context.cacheDir, filename)
                            FileHelper.saveResponseToFile(file, response)
                            // The file is opened only if saving actually produced it; otherwise
                            // the callback is not invoked.
                            if (file.exists()) {
                                PdfOpener.openFile(context, file) {
                                    callback.invoke()
                                }
                            }
                        } catch (e: IOException) {
                            // Pass
                        }
                    } else {
                        // Any status that PdfOpener.isSuccessCode rejects ends up here, for
                        // example 401 or 500.
                        handleResponseError(documentDataResult, document, filename, callback)
                    }
                }
            }
        }
    }

    private fun handleResponseError(
        result: Result<ResponseBody>,
        document: EeccDocument,
        filename: String,
        callback: () -> Unit
    ) {
        val status = result.response()?.code()
        // Example: 401 triggers refreshSession; 403 or 500 go to the else branch.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) { // we can retry request
            val requestFailedCallback = Runnable {
                // The retry reuses the original arguments, so a fresh request and subscriber are
                // built after the refresh.
                downloadPdf(document, filename, callback)
            }
            AccountManager.getInstance().refreshSession(context, requestFailedCallback)
        } else {
            // Non-401 errors are parsed from the Result and shown through the shared error
            // handling.
            ResponseCacheHelper.handleError(context, JsonHelper.parseRequestData(result), true)
        }
    }
}
