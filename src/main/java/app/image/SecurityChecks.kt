/*
 * Runs runtime checks for rooted devices, emulators and debugging, and supplies the AES key used
 * for the cache. warnIfRooted asks RootBeer and, on a positive result, shows a modal dialog whose
 * button handler ends the process. isDebuggable, isEmulator and isUnsafeEnvironment are computed
 * again on each read from manifest flags, Debug and Build fields. isDebuggable needs
 * ElraliaApplication.instance to be set and throws otherwise. cacheKey fetches or creates a single
 * AndroidKeyStore entry, so repeated reads return the same key.
 */
package app.image

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Debug
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.view.View
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import de.elralia.android.ElraliaApplication
import com.scottyab.rootbeer.RootBeer
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.util.Locale
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import kotlin.system.exitProcess

/**
 * isEmulator is true as soon as any single Build property matches a pattern, so a PRODUCT such as
 * "sdk_gphone" is enough on its own. isUnsafeEnvironment ORs that result with isDebuggable and
 * leaves root status to warnIfRooted.
 */
object SecurityChecks {

    /**
     * Shows a dialog when device is rooted
     */
    fun warnIfRooted(context: Context) {

        val dialogListenerObject = RootDialogCallback()
        // The warning is shown only when RootBeer(context).isRooted returns true.
        if (RootBeer(context).isRooted) {
            val bundle = DialogBundle(
                headline = "warnung",
                copy = "Ihr Ger\u00e4t scheint gerootet zu sein. Dies kann die Sicherheit ihrer pers\u00f6nlichen Daten gef\u00e4hrden.",
                buttonMain = "OK",
                showModal = true
            ).toBundle()

            // Once the dialog is shown, pressing its button runs RootDialogCallback and the app
            // exits.
            DialogManager.showDialog(context, bundle, dialogListenerObject, true)
        }
    }

    /**
     * Checks if the app is debuggable or a debugger is connected
     *
     * @return boolean
     */
    val isDebuggable: Boolean
        get() = ElraliaApplication.instance!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 || Debug.isDebuggerConnected()

    /**
     * Checks if App is running on emulator
     *
     * @return boolean
     */
    val isEmulator: Boolean
        get() = ((Build.FINGERPRINT == "generic") || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("google_sdk") || Build.MODEL.lowercase(Locale.getDefault()).contains("droid4x") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || "google_sdk" == Build.PRODUCT || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains("google_sdk") || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("vbox86p") || Build.DEVICE.contains("vbox86p") || Build.PRODUCT.contains("emulator") || Build.BOARD.lowercase(Locale.getDefault()).contains("nox") || Build.BOOTLOADER.lowercase(Locale.getDefault()).contains("nox") || Build.HARDWARE.lowercase(Locale.getDefault()).contains("nox") || Build.PRODUCT.lowercase(Locale.getDefault()).contains("nox") || Build.BOARD == "unknown" || Build.MODEL == "sdk" || Build.DEVICE == "generic" || Build.PRODUCT.contains("simulator"))

    /**
     * AES key for the cache, kept in the Android keystore and created on first use
     */

    @get:Throws(IOException::class, InvalidAlgorithmParameterException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableEntryException::class,
            CertificateException::class)
    val cacheKey: SecretKey
        get() {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // The Android keystore is loaded with null because it takes no input stream or
            // password, and it must be loaded before any lookup.
            keyStore.load(null)

            // The first read generates the key, which the provider stores under the alias; later
            // reads take the else branch and return the stored key.
            if (keyStore.containsAlias("cacheKey").not()) {
                val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                // The key is restricted to AES in CBC mode with PKCS7 padding for encryption and
                // decryption, so any Cipher that uses it must request AES/CBC/PKCS7Padding.
                keyGenerator.init(KeyGenParameterSpec.Builder("cacheKey", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build())
                return keyGenerator.generateKey()
            } else {
                // The cast expects a secret-key entry; an alias that holds another kind of entry
                // would throw ClassCastException.
                val secretKeyEntry = keyStore.getEntry("cacheKey", null) as KeyStore.SecretKeyEntry
                return secretKeyEntry.secretKey
            }
        }

    /**
     * Checks if device is unsafe
     *
     * @return boolean
     */
    val isUnsafeEnvironment: Boolean
        get() = isEmulator || isDebuggable

    /**
     * Listener for the root warning: any button ends the process with exit status 0, and submitted
     * text is ignored.
     */
    class RootDialogCallback : DialogManager.OnDialogButtonClickListener{
        override fun onInputSubmit(activity: Activity, container: Dialog, input: String) {}
        override fun onButtonClick(activity: Activity, label: String?, btn: View) {
            exitProcess(0)
        }
    }
}
