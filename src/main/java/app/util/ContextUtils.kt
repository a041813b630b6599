/*
 * Context extension helpers for copying text to the clipboard, looking up localized text through
 * WordingManager, detecting whether the app has been updated since install, and sharing plain text
 * through a chooser. They also include a PackageManager wrapper that picks the getPackageInfo
 * overload matching the running API level.
 */
package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager

fun Context.copyToClipboard(text: CharSequence) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    val clip = ClipData.newPlainText(null, text)
    // If the clipboard service cannot be obtained, the copy is silently skipped.
    clipboard?.setPrimaryClip(clip)
}

fun Context.getLocalizedString(resId: Int): String =
    WordingManager.getInstance().lookup(getString(resId))

fun Context.translate(string1: String, string2: String): String =
    WordingManager.getInstance().lookup(string1, string2)

fun getPackageInfoCompat(manager: PackageManager, packageName: String, flags: Int): PackageInfo {
    // Android 13 (TIRAMISU) added the PackageInfoFlags overload, and the int overload is
    // deprecated there; older releases only accept the int flags.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        manager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        manager.getPackageInfo(packageName, flags)
    }
}

fun Context.isAppUpdated(): Boolean {
    val pkg = getPackageInfoCompat(packageManager, packageName, 0)
    // Counts as updated when the last update time differs from the first install time; a fresh
    // install has both equal.
    return pkg.firstInstallTime != pkg.lastUpdateTime
}

fun Context.share(shareText: String) {
    Intent(Intent.ACTION_SEND)
        .apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
            // Inside apply, startActivity resolves to the receiving Context, and the chooser wraps
            // the send intent under a localized title.
            startActivity(
                Intent.createChooser(this, getLocalizedString(R.string.app_cancel_subscription_share))
            )
        }
}
