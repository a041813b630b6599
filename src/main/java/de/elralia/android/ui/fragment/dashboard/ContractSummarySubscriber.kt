/*
 * Turns a contract summary download into a PDF in the app cache and offers it to an external
 * viewer through a chooser. The bytes are written to one fixed cache file, exposed through a
 * FileProvider content URI with read permission, and started only if some activity can handle it.
 * The loading indicator state is set to View.GONE on every path, including write failures, error
 * codes and stream errors.
 */
package de.elralia.android.ui.fragment.dashboard

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import de.elralia.android.R
import de.elralia.android.model.apimodel.ContractSummaryData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import retrofit2.adapter.rxjava.Result
import java.io.File
import java.io.FileOutputStream

class ContractSummarySubscriber(key: String, fragment: TariffFragment, state: MutableState<Int>, context: Context) :
        ApiSubscriber(context, key, fragment) {
    private val fragment: TariffFragment = fragment
    /**
     * Holds the loading indicator's visibility, which this subscriber only ever sets to View.GONE
     * once the request ends.
     */
    private val state: MutableState<Int>

    /**
     * Constructor
     * @param key           String - optional request identification key
     * @param fragment      [TariffFragment] - fragment using this subscriber
     * @param state         [MutableState] - visibility of the loading indicator
     * @param context       [Context] - current context
     */
    init {
        this.state = state
    }

    override fun onNext(next: Any?) {
        val `object` = next as Result<ContractSummaryData>?
        super.onNext(`object`)
        if (`object`?.response() != null) {
            val response = `object`.response()
            if (response != null && ResponseCacheHelper.isSuccessCode(response.code())) {
                // One fixed file name is used, so each download replaces the previous summary.
                val pdfFile = File(context.cacheDir, "Vertragszusammenfassung.pdf")
                // The old file is deleted first so that createNewFile below can create a fresh
                // one.
                if (pdfFile.exists()) pdfFile.delete()
                try {
                    if (pdfFile.createNewFile()) {
                        val fileOutputStream = FileOutputStream(pdfFile, false)
                        // The body is cast to ContractSummaryData, and its getData bytes become
                        // the file content.
                        fileOutputStream.write((`object`.response()?.body() as ContractSummaryData).getData())
                        fileOutputStream.flush()
                        fileOutputStream.close()
                    }
                } catch (e: Exception) {
                    // the file could not be written to the cache, so nothing is opened
                    state.value = View.GONE
                    fragment.showErrorMessage(context, null, false)
                    return
                }
                // The authority string must match a FileProvider declared for the app, otherwise
                // getUriForFile throws.
                val contentUri = FileProvider.getUriForFile(context, "de.elralia.android.provider.files", pdfFile)
                val sendIntent = Intent(Intent.ACTION_VIEW)
                sendIntent.setDataAndType(contentUri, "application/pdf")
                // Grants the receiving viewer temporary read access to the content URI, which it
                // could not open otherwise.
                sendIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                state.value = View.GONE
                val parentActivity = fragment.activity
                // Checking resolveActivity avoids starting an intent with no handler, which would
                // throw; with no handler or no attached activity nothing is opened.
                if (parentActivity != null && sendIntent.resolveActivity(parentActivity.packageManager) != null) parentActivity
                    .startActivity(
                        Intent.createChooser(sendIntent,
                            WordingManager.getInstance().lookup(parentActivity.getString(R.string.service_SendFileTitle)))
                    )
            } else {
                // Any non-success code hides the indicator and shows the generic error message.
                state.value = View.GONE
                fragment.showErrorMessage(context, null, false)
            }
        }
    }

    /**
     * Stream-level failures reset the indicator the same way as a failed response, so it never
     * stays visible.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        state.value = View.GONE
        fragment.showErrorMessage(context, null, false)
    }
}
