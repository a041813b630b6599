package de.elralia.android.model.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import de.elralia.android.R
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.WordingManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class StatusMessages {

    companion object {

        /**
         * Starts with "" so new subscribers get the latest label at once. An empty string stands
         * for a hidden label.
         */
        var subject = rx.subjects.BehaviorSubject.create<String>("")

        /**
         * Updates the [view] with a new time label.
         *
         * @param context is used to publish the update message when the view is hidden.
         * @param view is the text view to display last request status.
         * @param isVisible indicates to show or hide the given view.
         */
        fun updateLastRequestView(context: Context?, view: TextView?, isVisible: Boolean) {
            if (view != null) {

                // 0 means no request time has been stored yet.
                val lastRequest = SecurePrefs.getLong(view.context, "LAST_REQUEST", 0L)
                val label =
                    if (lastRequest != 0L) {
                        val date = Date(lastRequest)

                        // The date is day first. kk is a 1–24 hour clock, so midnight shows as
                        // 24:mm:ss.
                        val dateString = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(date)
                        val timeString = SimpleDateFormat("kk:mm:ss", Locale.GERMAN).format(date)
                        WordingManager.getInstance()
                            .lookup(view.context.getString(R.string.account_budget_last_date))
                            .replace("{DATE}", dateString)
                            .replace("{TIME}", timeString)
                    } else {
                        WordingManager.getInstance()
                            .lookup(view.context.getString(R.string.account_budget_time_waiting))
                    }

                view.text = label
                // INVISIBLE keeps the view's layout space, unlike GONE.
                view.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

                // When hidden after a recent verification, the budget-update success wording is
                // published instead of "". In that case context must be non-null, or !! throws.
                if (!isVisible && AccountManager.getInstance()
                        .recentlyVerified
                ) {
                    publishMessage(context!!, true)
                } else {
                    subject.onNext(
                        if (isVisible) {
                            label
                        } else {
                            ""
                        },
                    )
                }
            }
        }

        /**
         * If tv_entry_time is not in the activity's layout, the lookup yields null and nothing is
         * updated.
         */
        fun updateActivityView(activity: Activity, isVisible: Boolean) {
            updateLastRequestView(
                activity,
                activity.findViewById(R.id.tv_entry_time),
                isVisible,
            )
        }

        fun publishMessage(context: Context, isVisible: Boolean) {
            val label =
                WordingManager.getInstance()
                    .lookup(context.getString(R.string.subscription_success_update_budget))
            subject.onNext(
                if (isVisible) {
                    label
                } else {
                    ""
                },
            )
        }
    }
}
