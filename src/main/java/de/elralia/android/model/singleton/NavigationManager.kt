/*
 * Central singleton that drives in-app navigation by starting BottomNavActivity, ModalActivity or
 * BeforeLoginActivity with an action string and extras such as "tab", "fragment" and "params".
 * Most navigation methods get their target from buildIntent, which keeps a caller that is a
 * ModalActivity inside ModalActivity and sends every other caller to BottomNavActivity. They set
 * FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top receives the intent instead of a new one
 * being created. The dialog methods do not take a context; they read the weakly held contextRef,
 * so setContext must be called first, and they do nothing once that context has been collected.
 * maintenanceMode and terminatedMode are BehaviorSubjects that start at false and replay their
 * latest value to each new subscriber.
 */
package de.elralia.android.model.singleton

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import de.elralia.android.R
import de.elralia.android.model.apimodel.DocumentData
import de.elralia.android.ui.activities.BeforeLoginActivity
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import timber.log.Timber
import rx.subjects.BehaviorSubject
import java.lang.ref.WeakReference

object NavigationManager {

    /**
     * Only setContext can write this. Because it is a WeakReference, it does not keep an Activity
     * alive.
     */
    var contextRef: WeakReference<Context>? = null
        private set
    var tabList: List<DocumentData?>? = null
    /**
     * Created lazily on first access with the initial value false, so early subscribers see false
     * until setMaintenanceMode is called.
     */
    val maintenanceMode: BehaviorSubject<Boolean> by lazy { BehaviorSubject.create(false) }
    val terminatedMode: BehaviorSubject<Boolean> by lazy { BehaviorSubject.create(false) }

    fun setContext(context: Context) {
        contextRef = WeakReference(context)
    }

    /**
     * Every current subscriber receives the new value immediately, and later subscribers receive
     * it as the replayed latest value.
     */
    fun setMaintenanceMode(isMaintenanceMode: Boolean) {
        maintenanceMode.onNext(isMaintenanceMode)
    }

    fun setTerminatedMode(isTerminatedMode: Boolean) {
        terminatedMode.onNext(isTerminatedMode)
    }

    /**
     * Sends action "changeTab" with the tab id. Called from a ModalActivity, the intent targets
     * ModalActivity rather than the bottom navigation.
     */
    fun changeTab(context: Context?, @IdRes tabId: Int) {
        if (context != null) {
            val intent = buildIntent(context)
            // Assigning flags replaces any flags set earlier, so only SINGLE_TOP is set.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.action = "changeTab"
            intent.putExtra("tab", tabId)
            context.startActivity(intent)
        } else {
            // With a null context the request is only logged; no navigation happens.
            Timber.e("Can't change to tab $tabId - context is null")
        }
    }

    /**
     * Same as changeTab, but also forwards a Bundle under "params"; the bundle may be null.
     */
    fun changeTabWithArgs(context: Context?, @IdRes tabId: Int, bundle: Bundle?) {
        if (context != null) {
            val intent = buildIntent(context)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.action = "changeTabArgs"
            intent.putExtra("tab", tabId)
            intent.putExtra("params", bundle)
            context.startActivity(intent)
        } else {
            Timber.e("Can't change to tab $tabId - context is null")
        }
    }

    /**
     * The fragment class travels as its canonicalName. A local or anonymous class has no canonical
     * name, so the extra would be null.
     */
    fun openFragment(context: Context?, fragmentClass: Class<*>, bundle: Bundle?, @IdRes idToSelect: Int) {
        Timber.tag("Deeplink")
            .d("openFragment context: %s class: %s tab: %s", context, fragmentClass, idToSelect)
        if (context != null) {
            val intent = buildIntent(context)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.action = "openFragment"
            intent.putExtra("tab", idToSelect)
            intent.putExtra("fragment", fragmentClass.canonicalName)
            // -1 marks a missing value. Example: a bundle without "actionBarButton" gets 1, while
            // a bundle holding 0 keeps 0. A null bundle is passed on unchanged.
            if (bundle != null && bundle.getInt("actionBarButton", -1) == -1){
                bundle.putInt("actionBarButton", 1)
            }
            intent.putExtra("params", bundle)
            context.startActivity(intent)
        } else {
            Timber.e("Can't open fragment for class '" + fragmentClass.canonicalName + "' - context is null")
        }
    }

    /**
     * Inside a ModalActivity, the current modal finishes unless preserveCurrent is true, and no
     * flags are set. From any other activity, SINGLE_TOP is used.
     */
    fun openModal(context: FragmentActivity?, fragmentClass: Class<*>, bundle: Bundle? = null, launcher: ActivityResultLauncher<Intent>? = null, preserveCurrent: Boolean = false) {
        if (context != null) {
            val intent = Intent(context, ModalActivity::class.java)
            if (context is ModalActivity) {
                if (!preserveCurrent) {
                    context.finish()
                }
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            intent.putExtra("fragment", fragmentClass.canonicalName)
            // Modals default "actionBarButton" to 2, whereas openFragment defaults it to 1.
            if (bundle != null && bundle.getInt("actionBarButton", -1) == -1){
                bundle.putInt("actionBarButton", 2)
            }
            intent.putExtra("params", bundle)
            context.overridePendingTransition(R.anim.slide_up, R.anim.no_animation)
            // A launcher lets the caller receive the modal's result; without one, the modal starts
            // as a plain activity.
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                context.startActivity(intent)
            }
        } else {
            Timber.e("Can't open modal view for class '" + fragmentClass.canonicalName + "' - context is null")
        }
    }

    fun openLoginScreen(context: FragmentActivity?, Tag: String, @StringRes subContentId: Int) {
        // When the caller is already a BeforeLoginActivity, the fragment is swapped in place by
        // Tag instead of starting a new activity.
        if (context is BeforeLoginActivity) {
            ElraliaFragmentManager.getInstance().replaceFragmentByTag(
                context, Tag, subContentId,
                R.id.content_layout, 1, null, true
            )
        } else if (context != null) {
            val intent = Intent(context, BeforeLoginActivity::class.java)
            val bundle = Bundle()
            // The receiving BeforeLoginActivity gets the same sub-content id and tag inside
            // "params".
            bundle.putInt("SUB_CONTENT", subContentId)
            bundle.putString("TAG", Tag)
            intent.putExtra("params", bundle)
            context.overridePendingTransition(R.anim.fade_in, R.anim.no_animation)
            context.startActivity(intent)
        } else {
            Timber.e("Can't open openElraliaMainPasswordActivity with Fragment '$subContentId' - context is null")
        }
    }

    /**
     * The default tabId of -1 keeps the caller's flow via buildIntent. Any other tab forces
     * BottomNavActivity, even from a modal. Example: popToRoot(modal) targets ModalActivity, while
     * popToRoot(modal, someTab) targets BottomNavActivity.
     */
    fun popToRoot(context: Context?, @IdRes tabId: Int = -1, scroll: Boolean? = false) {
        if (context != null) {
            var intent = buildIntent(context)
            if (tabId != -1) {
                intent = Intent(context, BottomNavActivity::class.java)
            }
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.action = "popToRoot"
            intent.putExtra("tab", tabId)
            intent.putExtra("scroll", scroll)
            context.startActivity(intent)
        } else {
            Timber.e("Can't pop to root on tab $tabId - context is null")
        }
    }

    /**
     * Uses the same "popToRoot" action but sends "scrollAnchor" instead of "scroll", and tabId has
     * no default value.
     */
    fun popToRootWithAnchor(context: Context?, @IdRes tabId: Int, anchor: String?) {
        if (context != null) {
            var intent = buildIntent(context)
            if (tabId != -1) {
                intent = Intent(context, BottomNavActivity::class.java)
            }
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.action = "popToRoot"
            intent.putExtra("tab", tabId)
            intent.putExtra("scrollAnchor", anchor)
            context.startActivity(intent)
        } else {
            Timber.e("Can't pop to root on tab $tabId - context is null")
        }
    }

    fun showDialogFromResources(@StringRes headLine: Int?, @StringRes copy: Int?, @StringRes mainButtonTitle: Int?) {
        val context = contextRef?.get()
        // Each non-null resource id is turned into a string and then passed through
        // WordingManager.lookup; null ids stay null in the dialog.
        context?.let { ctx ->
            val headLine = headLine?.let { id -> WordingManager.getInstance().lookup(ctx.getString(id)) }
            val copy = copy?.let {id -> WordingManager.getInstance().lookup(ctx.getString(id)) }
            val mainButtonTitle = mainButtonTitle?.let { id -> WordingManager.getInstance().lookup(ctx.getString(id)) }
            showDialog(headLine, copy, mainButtonTitle)
        }
    }

    fun showDialogDelayed(@StringRes headLine: Int?, @StringRes copy: Int?, @StringRes mainButtonTitle: Int?, time: Long) {
        // Posts to the main looper after time milliseconds. contextRef is read when the task runs,
        // not when it is scheduled.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            showDialogFromResources(headLine, copy, mainButtonTitle)
        }, time)
    }

    fun showDialog(headLine: String?, copy: String?, mainButtonTitle: String?) {
        val context = contextRef?.get()
        context?.let { c ->
            val params = DialogBundle(headline = headLine, copy = copy, buttonMain = mainButtonTitle).toBundle()
            DialogManager.showDialog(c, params, null)
        }
    }

    fun showSnackbar(context: Context?, message: String, buttonText: String?) {
        if (context != null) {
            // Always targets BottomNavActivity, even when called from a modal.
            val intent = Intent(context, BottomNavActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.action = "snackbar"
            intent.putExtra("snackbarMessage", message)
            intent.putExtra("snackbarButton", buttonText)
            context.startActivity(intent)
        } else {
            Timber.e("Can't show Snackbar, context is null")
        }
    }

    // Stays inside the modal flow when called from a ModalActivity
    private fun buildIntent(context: Context): Intent {
        // Any context that is not a ModalActivity, including a non-Activity context, targets
        // BottomNavActivity.
        return when (context) {
            is ModalActivity -> {
                Intent(context, ModalActivity::class.java)
            }
            else -> {
                Intent(context, BottomNavActivity::class.java)
            }
        }
    }

}
