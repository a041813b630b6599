/*
 * Prepares images for display: it decodes a stream into a bitmap downsampled to fit the usable
 * screen area, builds Coil image loaders whose requests pass through an authorization interceptor,
 * and forms URLs from the stored core URL. decodeSampledBitmap reads the whole stream, measures it
 * with a bounds-only decode, and gets the target size from getScreenSize and the factor from
 * calculateInSampleSize. It then decodes again.
 */
package de.elralia.android.model.utils

import okhttp3.OkHttpClient
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Insets
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import coil.ImageLoader
import com.airbnb.lottie.LottieAnimationView
import app.interceptor.AuthorizationInterceptor
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

object BitmapHelper {

    @JvmStatic
    fun decodeSampledBitmap(context: Context?, stream: InputStream): Bitmap? {
        return try {
            // The bytes are buffered because the bounds pass and the real decode each need the
            // full data, and a stream cannot be read twice.
            val readAllBytes = readAllBytes(stream)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(readAllBytes, 0, readAllBytes.size, options)
            val screenSize = getScreenSize(context)
            // A null context or a missing WindowManager gives a 0x0 point, so the sample size
            // falls back to 1 and the image decodes at full size.
            options.inSampleSize = if (screenSize.x > 0 && screenSize.y > 0) this.calculateInSampleSize(options, screenSize.x, screenSize.y) else 1
            options.inJustDecodeBounds = false
            BitmapFactory.decodeByteArray(readAllBytes, 0, readAllBytes.size, options)
        } catch (e: IOException) {
            null
        } catch (e: OutOfMemoryError) {
            null
        }

    }

    @Throws(IOException::class)
    fun readAllBytes(inputStream: InputStream): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val bArr = ByteArray(1024)
        while (true) {
            // Reads in 1024-byte chunks until end of stream and leaves the stream open for the
            // caller.
            val read = inputStream.read(bArr)
            if (read == -1) {
                return byteArrayOutputStream.toByteArray()
            }
            byteArrayOutputStream.write(bArr, 0, read)
        }
    }

    @JvmStatic
    fun loadLottieUrl(url: String?, lottieView: LottieAnimationView) {
        lottieView.setAnimationFromUrl(url)
        lottieView.playAnimation()
    }

    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int,
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Doubles the factor while either halved side still reaches the target. Example:
            // 4000x3000 against 1080x2000 gives halves 2000 and 1500. At 1, 2000 >= 1080, so it
            // becomes 2. At 2, 1000 and 750 are both below, so the result is 2.
            while (halfHeight / inSampleSize >= reqHeight || halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    fun buildCoreUrl(context: Context, path: String): String {
        // Drops the last character of the stored core URL before appending path, so a stored
        // "base/" plus "/img" gives "base/img". With nothing stored, the result is path alone.
        return (
            SecurePrefs.getString(context,
                "APP_CORE_URL",
                ""
            ) ?: "").dropLast(1
        ) + path
    }

    fun getImageLoaderWithHTAccess(context: Context): ImageLoader {
        val builder: ImageLoader.Builder = ImageLoader.Builder(context)
        // The OkHttp client is built in the lambda and adds AuthorizationInterceptor to every
        // request this loader makes.
        builder.okHttpClient { OkHttpClient.Builder().addInterceptor(AuthorizationInterceptor(context)).build() }
        return builder.build()
    }

    fun getScreenSize(context: Context?): Point {
        val point = Point()
        if (context != null) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            if (windowManager != null) {
                // On Android 11 and later, the size is the window bounds minus navigation bar and
                // display cutout insets, whether or not those are showing. Older versions use the
                // default display's size.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
                    val bounds: Rect = windowMetrics.bounds

                    val windowInsets: WindowInsets = windowMetrics.windowInsets
                    val insets: Insets = windowInsets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars()
                                or WindowInsets.Type.displayCutout()
                    )

                    val insetsWidth = insets.right + insets.left
                    val insetsHeight = insets.top + insets.bottom

                    return Point(bounds.width() - insetsWidth, bounds.height() - insetsHeight)
                } else {
                    windowManager.getDefaultDisplay().getSize(point)
                }
            }
        }
        return point
    }
}
