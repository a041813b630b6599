package de.elralia.android.sticker

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import androidx.compose.runtime.internal.StabilityInferred
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

@StabilityInferred(parameters = 1)
class StickerProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = throw UnsupportedOperationException("no queries allowed")

    override fun getType(uri: Uri): String? = getMimeType(getCacheFile(uri))

    override fun insert(
        uri: Uri,
        values: ContentValues?,
    ): Uri? = throw UnsupportedOperationException("no insert allowed")

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = throw UnsupportedOperationException("no delete allowed")

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = throw UnsupportedOperationException("no update allowed")

    @Throws(FileNotFoundException::class)
    override fun openFile(
        uri: Uri,
        mode: String,
    ): ParcelFileDescriptor? {
        val file = getCacheFile(uri)
        // A missing cache file is copied from the assets on demand. If the asset is absent too,
        // the copy still returns true, and ParcelFileDescriptor.open then throws
        // FileNotFoundException.
        if (!file.exists() && !copyStickerAssets(arrayOf(uri.encodedPath))) {
            throw FileNotFoundException()
        }
        // The requested mode is ignored; the file is always opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * Copies the given asset files from the apk into the cache directory.
     *
     * @param stickerFileNames a list of file names, relative to the sticker assets
     * @return false if no context is available, true otherwise
     */
    @Suppress("SameParameterValue")
    private fun copyStickerAssets(stickerFileNames: Array<out String?>): Boolean {
        val ctx: Context = context ?: return false

        val assets = ctx.assets
        for (stickerFileName in stickerFileNames) {
            try {
                // The encoded path starts with '/', so "/a.webp" reads the asset "sticker/a.webp"
                // and is written to the same relative path under the cache directory.
                val input = assets.open("sticker" + stickerFileName)
                val outFile = File(ctx.cacheDir, stickerFileName!!)
                val output = FileOutputStream(outFile)
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                val buf = ByteArray(1024)
                var len: Int
                while (input.read(buf).also { len = it } != -1) {
                    output.write(buf, 0, len)
                }
                input.close()
                output.flush()
                output.close()
            } catch (e: IOException) {
                // File does not exists in the assets or could not be copied to the cache folder
            }
        }
        return true
    }

    /**
     * Resolves the given uri to a file within the cache directory. It throws
     * an [IllegalArgumentException] if the file can't be resolved or is not within the cache directory.
     *
     * @param uri An Uri pointing to a sticker file within the cache directory
     * @return a [File] object.
     */
    private fun getCacheFile(uri: Uri): File {
        // The encoded path stays percent-encoded, so the file name must match the URI path as
        // written.
        val file = File(context?.cacheDir, uri.encodedPath)
        try {
            val canonicalFile = file.canonicalFile
            // Reject paths that leave the cache directory
            val cacheDir = context?.cacheDir?.canonicalPath
            // The trailing separator stops sibling folders from passing the prefix test, e.g.
            // "/data/cache2/x" against "/data/cache". When there is no context, this check is
            // skipped.
            if (cacheDir != null && !canonicalFile.path.startsWith(cacheDir + File.separator)) {
                throw IllegalArgumentException("Invalid file path: $file")
            }
            return canonicalFile
        } catch (e: IOException) {
            throw IllegalArgumentException("Failed to get canonical file: $file")
        }
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz". A name without a dot gives null.
     */
    private fun getExtension(file: File): String? {
        val name = file.name
        val index = name.lastIndexOf('.')
        return if (index >= 0) name.substring(index + 1) else null
    }

    /**
     * Unknown or missing extensions fall back to "application/octet-stream".
     */
    private fun getMimeType(file: File): String =
        getExtension(file)?.let {
            MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(it)
        } ?: "application/octet-stream"
}
