/*
 * Handles broadcasts with the logout-event action by logging out through AccountManager with the
 * held activity. It then shows the debugger warning dialog only once per activity, using the
 * activity's stateFlag to suppress repeats. The activity is held weakly, so once it has been
 * collected the broadcast does nothing.
 */
package app.navigation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.ui.activities.MainElraliaActivity
import java.lang.ref.WeakReference

class LogoutReceiver(activity: MainElraliaActivity) : BroadcastReceiver() {

    private val activityRef: WeakReference<MainElraliaActivity> = WeakReference(activity)

    override fun onReceive(context: Context, intent: Intent) {
         if ("logout-event" == intent.action) {
             val activity = activityRef.get()
             activity?.let {
                 AccountManager.getInstance().logout(activity, false, true)
                 if(!activity.stateFlag) {
                     NavigationHelper.showDebuggerWarning(context)
                     activity.stateFlag = true
                 }
             }
         }
    }
}
