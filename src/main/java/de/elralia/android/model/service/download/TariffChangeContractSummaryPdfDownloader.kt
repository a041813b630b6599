/*
 * Downloads the tariff-change contract summary PDF for the current msisdn and the document's
 * processId, writes it to the cache directory and opens it. downloadPdf enqueues the request
 * through ApiManager with a subscriber built by createSubscriber. That subscriber handles a
 * success code by saving the body and handing the caller's callback to PdfOpener.openFile. Any
 * other status is passed to handleResponseError. A 401 there triggers a session refresh, and the
 * refresh then reruns downloadPdf with the same arguments; any other error is reported through
 * ResponseCacheHelper.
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

class TariffChangeContractSummaryPdfDownloader(private val context: Context) {

    private val caller: ApiManager = ApiManager.getInstance()

    fun downloadPdf(
        document: EeccDocument,
        filename: String,
        callback: () -> Unit
    ) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // Uses the tariff-change endpoint; the response is handled the same way as other contract
        // summary downloads.
        val observable = ElraliaApiService.instance.getTariffChangeDocument(msisdn, document.processId)
        val subscriber = createSubscriber(document, filename, callback)
        caller.enqueue(observable, subscriber, false)
    }

    private fun createSubscriber(
        document: EeccDocument,
        filename: String,
        callback: () -> Unit
    ): ApiSubscriber {
        return object : ApiSubscriber(context, ApiManager.getInstance().buildKey(this, "SUB_CONTRACT_DATA_GET"), null) {
            override fun onNext(documentDataResult: Any?) {
                // Unchecked cast: an emission that is not a Result<ResponseBody> fails here with
                // ClassCastException.
                documentDataResult as Result<ResponseBody>
                super.onNext(documentDataResult)
                // When response() is null, neither the success nor the error branch runs and the
                // callback is never called.
                documentDataResult.response()?.let { response ->
                    if (PdfOpener.isSuccessCode(response.code())) {
                        try {
                            // Because the name comes from the caller, equal filenames resolve to
                            // the same cache file.
                            val file = File(context.cacheDir, filename)
                            FileHelper.saveResponseToFile(file, response)
                            // Opening depends on the save having created the file; if it does not
                            // exist, the flow ends without the callback.
                            if (file.exists()) {
                                PdfOpener.openFile(context, file) {
                                    callback.invoke()
                                }
                            }
                        } catch (e: IOException) {
                            // Pass
                        }
                    } else {
                        // Non-success codes such as 401 or 404 are delegated together with the
                        // original arguments so they can be retried.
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
        // Example: status 401 leads to refreshSession, while 500 falls through to handleError.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) { // we can retry request
            val requestFailedCallback = Runnable {
                // After the refresh, the request is rebuilt from scratch with the same document,
                // filename and callback.
                downloadPdf(document, filename, callback)
            }
            AccountManager.getInstance().refreshSession(context, requestFailedCallback)
        } else {
            // Any status other than 401 is parsed into request data and reported without retrying.
            ResponseCacheHelper.handleError(context, JsonHelper.parseRequestData(result), true)
        }
    }
}
