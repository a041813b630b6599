package android.view

import android.app.Activity
import android.graphics.Rect
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

// Checks the keyboard visibility on every pre-draw pass and emits only when it changes
fun View.keyboardVisibilityChanges(): Flow<Boolean> =
    onPreDrawFlow().map { isImeVisible() }.distinctUntilChanged()

/**
 * Reports false when the view has no root insets, e.g. before it is attached.
 */
fun View.isImeVisible(): Boolean =
    ViewCompat.getRootWindowInsets(this)?.isVisible(WindowInsetsCompat.Type.ime()) ?: false

fun View.onPreDrawFlow() = callbackFlow {
    // Returning true lets the draw continue; trySend drops the pass while the channel buffer is
    // full, as the passes already queued read the keyboard state when they are collected.
    val listener = ViewTreeObserver.OnPreDrawListener { trySend(Unit); true }
    viewTreeObserver.addOnPreDrawListener(listener)
    // Without this removal the listener would outlive the collector.
    awaitClose { viewTreeObserver.removeOnPreDrawListener(listener) }
}

/**
 * Returns the listener so the caller can remove it later.
 */
fun addGlobalLayoutListener(fragmentRootLayout: View, activity: Activity): ViewTreeObserver.OnGlobalLayoutListener {
    val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        adjustBottomPadding(
            activity,
            fragmentRootLayout
        )
    }
    fragmentRootLayout.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    return onGlobalLayoutListener
}

fun adjustBottomPadding(activity: Activity, fragmentRootLayout: View) {
    val rect = Rect()
    val windowView = activity.window.decorView
    windowView.getWindowVisibleDisplayFrame(rect)

    // 画面縦のサイズを取得
    val height = windowView.context.resources.displayMetrics.heightPixels

    // ナビゲーションバーを非表示にした場合のボトムのpaddingを取得
    val navigationBarHeight = activity.resources.getDimensionPixelSize(2131165288)

    // キーボードの有り無しでpaddingの調整をした結果が格納される
    val bottomPadding = height + rect.top - rect.bottom - navigationBarHeight
    // Example: height 2000, rect.top 0, rect.bottom 1200, navigationBarHeight 100 gives 700.
    if (bottomPadding != 0) {
        // キーボード表示時
        if (fragmentRootLayout.paddingBottom != bottomPadding) {
            // キーボードの表示の有無に応じてpaddingが変化した場合のみ修正する
            fragmentRootLayout.setPadding(0, 0, 0, bottomPadding)
        }
    } else {
        // キーボード非表示時
        if (fragmentRootLayout.paddingBottom != 0) {
            // キーボードの表示の有無に応じてpaddingが変化した場合のみ修正する
            fragmentRootLayout.setPadding(0, 0, 0, 0)
        }
    }
}
