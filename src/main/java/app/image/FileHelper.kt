/*
 * Shares a file through the Android chooser and writes a Retrofit response body to disk. shareFile
 * turns the file into a content URI through a FileProvider authority and wraps it in an
 * ACTION_SEND intent typed as PDF. It then starts a chooser from the activity that DialogManager
 * returns. saveResponseToFile copies the body into the file in 4096-byte chunks and closes both
 * streams in finally, whether the copy succeeds or throws.
 */
package app.image

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import de.elralia.android.model.singleton.DialogManager
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileHelper {
    fun shareFile(file: File, context: Context) {
        val fileUri = FileProvider.getUriForFile(context, "de.elralia.android.provider.files", file)
        val share = Intent(Intent.ACTION_SEND)
        share.setDataAndType(fileUri, "application/pdf")
        // The receiving app needs this grant to read the content URI that the provider serves.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.putExtra(Intent.EXTRA_STREAM, fileUri)
        val pm = context.packageManager
        // Nothing is started unless DialogManager finds an activity and some app can handle the
        // intent.
        if (DialogManager.getActivity(context) != null) {
            if (share.resolveActivity(pm) != null) {
                val chooser = Intent.createChooser(share, null)
                DialogManager.getActivity(context)?.startActivity(chooser)
            }
        }
    }

    @Throws(IOException::class)
    fun saveResponseToFile(file: File, response: Response<ResponseBody>) {
        // If the response has no body, inputStream stays null and the loop never runs, but
        // FileOutputStream has still created an empty file.
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            val buffer = ByteArray(4096)
            var currentRead: Int?

            inputStream = response.body()?.byteStream()
            outputStream = FileOutputStream(file)

            // The loop ends when read returns -1 at end of stream, or at once when there is no
            // stream and the expression is null.
            while (inputStream?.read(buffer).also { currentRead = it } != null &&
                    currentRead != -1) {

                currentRead?.let { outputStream.write(buffer, 0, it) }
            }

            outputStream.flush()

        } catch (e: IOException) {
            throw e
        } finally {
            inputStream?.close()
            outputStream?.close()
        }
    }
}
