/*
 * Binds UserDataAddressVM rows. The bind checks the user's scopes for write access, subscribes an
 * AddressSubscriber that writes the VM's observable emissions into the holder's button text, turns
 * addressVM.rows into entries for a nested ItemAdapter, and then shows either the list with the
 * form button or the progress bar. When no row has a value, MMO users get a hint entry and button
 * text instead of the progress bar. The form button opens FormularFragment through onOpen only
 * when the scope check passed and the view's context is an AppCompatActivity.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.LabelEntry
import de.elralia.android.model.viewmodels.LabeledChoice
import de.elralia.android.model.viewmodels.UserDataAddressVM
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.utils.helper.NPALinearLayoutManager
import rx.Subscriber
import app.tariff.ItemAdapter

internal class UserDataAddressDelegate(private val clickListener: View.OnClickListener) :
    ProfileActionDelegate() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is UserDataAddressVM
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return onCreateAddressViewHolder(parent)
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        val viewHolder = holder as AddressViewHolder
        val scopes = UserDataManager.getInstance().scope
        // Set by the scope loop below and read only by updateFormButton, so a user without a
        // matching scope never gets a click listener or a visible button.
        var hasMDW = false

        // the form button is only offered with one of the mydata scopes
        for (scope in scopes) {
            // The bare "mydata" scope must match whole, so "mydata:read" does not set the flag.
            if (scope == "mydata" ||
                scope.contains("mydata:write") ||
                scope.contains("mydata:write:contact")
            ) {
                // Example: scopes "profile" then "mydata:write:contact" set the flag at the second
                // entry, and the loop stops there.
                hasMDW = true
                break
            }
        }

        val addressVM = items[position] as UserDataAddressVM

        val observable = addressVM.observable
        // A null observable skips the subscription, leaving the button text as set when the holder
        // was created.
        observable?.subscribe(AddressSubscriber(viewHolder))

        val labeledChoices = ArrayList<ViewModelBase>()
        var hasValue = false

        val context = viewHolder.itemView.context

        val userDataRows = addressVM.rows

        for (row in userDataRows) {

            // Rows are added before the value check, so empty rows still appear with their label.
            addPairToList(row, labeledChoices, context, addressVM)

            // Example: rows (name, "") and (email, "a@b") give hasValue true; all rows empty
            // leaves it false.
            if (TextUtils.isEmpty(row.second)) continue

            hasValue = true
        }

        // the empty hint is only shown for MMO users
        if (!hasValue && UserDataManager.getInstance().getUserType(context) == "MMO") {
            val def = context.getString(R.string.profile_user_data_empty_hint_mobile)
            // The hint replaces the button's text, and the shorter hint below is added as an entry
            // with an empty label.
            viewHolder.textView.text = WordingManager.getInstance().lookup(def)

            labeledChoices.add(
                LabeledChoice(
                    "",
                    WordingManager.getInstance().lookup(
                        context.getString(R.string.profile_user_data_empty_hint_mobile_small)
                    ),
                    false
                )
            )

            // Forcing hasValue true makes this case hide the progress bar and go through
            // updateFormButton like a filled address.
            hasValue = true
        }

        val listAdapter = ItemAdapter(labeledChoices, callback, clickListener)

        viewHolder.recyclerView.layoutManager = NPALinearLayoutManager(context)
        viewHolder.recyclerView.adapter = listAdapter
        listAdapter.notifyDataSetChanged()

        if (hasValue) {
            viewHolder.progressBar.visibility = View.GONE
            // The button is only offered once data or the MMO hint is shown; otherwise it is
            // hidden while the bar spins.
            updateFormButton(viewHolder, hasMDW)
        } else {
            viewHolder.progressBar.visibility = View.VISIBLE
            UiHelpers.setProgressBarColor(viewHolder.progressBar)
            viewHolder.textView.visibility = View.GONE
        }
    }

    /**
     * Only the e-mail row becomes a LabelEntry carrying addressVM.note. Every other row goes to the
     * plain overload.
     */
    private fun addPairToList(
        row: Pair<Int, String?>,
        labeledChoices: ArrayList<ViewModelBase>,
        context: Context,
        addressVM: UserDataAddressVM
    ) {
        // Dispatches on the row's string resource id, so only rows keyed by
        // R.string.Label_User_Data_email take the LabelEntry path.
        when (row.first) {
            R.string.Label_User_Data_email -> {
                row.first?.let {
                    val label =
                        WordingManager.getInstance()
                            .lookup(context.getString(it), context.getString(it))

                    labeledChoices.add(
                        LabelEntry(
                            label,
                            row.second,
                            addressVM.note,
                            false
                        )
                    )
                }
            }
            else -> {
                addPairToList(row, labeledChoices, context)
            }
        }
    }

    /**
     * Same label lookup as the e-mail branch, with the resource text as both key and fallback, but
     * produces a plain LabeledChoice.
     */
    private fun addPairToList(
        row: Pair<Int, String?>,
        labeledChoices: ArrayList<ViewModelBase>,
        context: Context
    ) {
        row.first?.let {
            val label =
                WordingManager.getInstance().lookup(context.getString(it), context.getString(it))

            labeledChoices.add(LabeledChoice(label, row.second, false))
        }
    }

    private fun onCreateAddressViewHolder(parent: ViewGroup): AddressViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.row_textview_profile, parent, false)
        return AddressViewHolder(view)
    }

    /**
     * Writes emitted values into the holder's button TextView; a non-String emission makes the
     * cast in onNext throw ClassCastException.
     */
    private class AddressSubscriber(private val holder: AddressViewHolder) : Subscriber<Any>() {

        private fun showText(text: String?) {

            holder.textView.text = text
        }

        override fun onCompleted() {
            // On completion or error the subscriber unsubscribes itself; an error is otherwise
            // dropped and the last text stays.
            unsubscribe()
        }

        override fun onError(e: Throwable) {
            unsubscribe()
        }

        override fun onNext(response: Any?) {
            // only string response
            showText(response as String?)
        }
    }

    private fun updateFormButton(viewHolder: AddressViewHolder, hasMDW: Boolean) {
        if (hasMDW) {
            // Setting a listener on each bind replaces any earlier one on a recycled holder.
            viewHolder.textView.setOnClickListener {
                onFormButtonClick(it)
            }
            viewHolder.textView.visibility = View.VISIBLE
        } else {
            viewHolder.textView.visibility = View.GONE
        }
    }

    private fun onFormButtonClick(v: View) {
        // With any other context type the click does nothing.
        if (v.context is AppCompatActivity) {
            onOpen(
                v.context as AppCompatActivity,
                "FormularFragment",
                8
            )
        }
    }

    internal class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.profile_user_layout)
        val progressBar: ProgressBar = itemView.findViewById(R.id.profile_user_progress)
        /**
         * The button text comes from WordingManager.setTextByName under the name
         * "profile_user_data_button", with the resource text as hint; later binds may overwrite it
         * through the subscriber or the MMO hint.
         */
        val textView: TextView =
            itemView.findViewById<TextView>(R.id.profile_user_data_button)
                .apply {
                    val hint = itemView.context.getString(R.string.profile_user_data_button)
                    WordingManager.getInstance()
                        .setTextByName(itemView.context, itemView, "profile_user_data_button", hint)
                }
    }
}
