package pdf

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import java.io.File

/**
 * Opens a downloaded PDF (the contract summaries of the web view's JS bridge) in a PDF viewer.
 */
object PdfOpener {

    fun isSuccessCode(code: Int?): Boolean = ResponseCacheHelper.isSuccessCode(code)

    /**
     * Offers the file, which must lie in the cache directory the app's file provider serves, to
     * the apps that view PDFs; callback runs once the viewer has been asked to open it, or right
     * away when no viewer is installed.
     */
    fun openFile(context: Context, file: File, callback: () -> Unit) {
        val uri = FileProvider.getUriForFile(context, "de.elralia.android.provider.files", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/pdf")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (intent.resolveActivity(context.packageManager) != null) {
            val chooser = Intent.createChooser(intent, WordingManager.getInstance().lookup(context.getString(R.string.pdfopen)))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        }
        callback.invoke()
    }
}
