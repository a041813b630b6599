/*
 * Binds a UserDataPaymentVM row in a delegated RecyclerView list, choosing which of four child
 * views to show from the stored user type, the item's type and the user's scopes. Each bind hides
 * every child view, then shows either a details area that dials a support number, or an action
 * label plus either a "none" placeholder or a nested list built from the item's rows.
 * PaymentTitleSubscriber fills in the label's text asynchronously from the item's observable.
 * Clicking the label opens a form, through a confirmation dialog when a payment type is already
 * set.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import app.tariff.ItemAdapter
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.LabeledChoice
import de.elralia.android.model.viewmodels.UserDataPaymentVM
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.utils.helper.NPALinearLayoutManager
import rx.Subscriber

class UserDataPaymentDelegate(private val clickListener :View.OnClickListener):ProfileActionDelegate() {
    override fun isForViewType(items: List<ViewModelBase>, position: Int) = isPaymentItem(items, position)
    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payLoads: MutableList<Any>)
            = bindViewHolder(items, position, holder as PaymentViewHolder)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_data_payment, parent, false)
        return PaymentViewHolder(view)
    }

    class PaymentViewHolder(view:View):RecyclerView.ViewHolder(view) {
        val actionView :TextView = view.findViewById(R.id.user_data_payment_name)
        val recycler :RecyclerView = view.findViewById(R.id.payment_list)
        val noneView :View = view.findViewById(R.id.none_layout)
        val detailView :View = view.findViewById(R.id.user_data_payment_details_layout)
    }

    /**
     * Untyped entry point that casts both arguments and then binds exactly like onBindViewHolder;
     * payLoads is ignored, and a holder not created by this delegate fails the cast.
     */
    fun bind(items: MutableList<Any>, position: Int, holder: RecyclerView.ViewHolder, payLoads: List<Any>) {
        bindViewHolder(items as List<ViewModelBase>, position, holder as PaymentViewHolder)
    }

    private fun bindViewHolder(items:List<ViewModelBase>, position: Int, holder: PaymentViewHolder) {
        val item = items[position] as UserDataPaymentVM
        // Everything starts hidden because holders are recycled: without this, a view made visible
        // for one item would stay visible for the next item bound to the same holder.
        holder.recycler.visibility = View.GONE
        holder.detailView.visibility = View.GONE
        holder.noneView.visibility = View.GONE
        holder.actionView.visibility = View.GONE
        // A new subscription is made on every bind; a null observable leaves the label with
        // whatever text it already had.
        item.observable?.subscribe(PaymentTitleSubscriber(holder))
        val context = holder.itemView.context
        val userType = UserDataManager.getInstance().getUserType(context)
        // Example: an empty user type, the user type "MMO" or an empty item type each show only
        // the dial-out details area; with user type "PUA" and item type "none", the action label
        // and the placeholder are shown instead.
        if (TextUtils.isEmpty(userType) || userType == "MMO" || TextUtils.isEmpty(item.type)) {
            holder.detailView.visibility = View.VISIBLE
            holder.detailView.setOnClickListener { onDialClick(context, it) }
        } else if (!TextUtils.isEmpty(item.type)) {
            holder.actionView.visibility = View.VISIBLE
            holder.actionView.setOnClickListener { onPaymentClick(item, it) }
            if (item.type == "none") {
                holder.noneView.visibility = View.VISIBLE
            } else {
                holder.recycler.visibility = View.VISIBLE
                val itemsList = buildRows(context, item)
                // A fresh adapter and layout manager are attached on each bind, so the nested list
                // shows this item's rows and not those of the item the holder last showed.
                val adapter = ItemAdapter(itemsList, callback, clickListener)
                holder.recycler.layoutManager = NPALinearLayoutManager(context)
                holder.recycler.adapter = adapter
                adapter.notifyDataSetChanged()
            }
        }
        // Runs last so it overrides the branches above: when scopes are known but none grants
        // write access, the action label and placeholder are hidden again, while the details area
        // and nested list keep their visibility.
        if (!hasDataPermission()) {
            holder.actionView.visibility = View.GONE
            holder.noneView.visibility = View.GONE
        }
    }

    /**
     * True when no scopes are known at all. Otherwise true only if some scope is "mydata" itself or
     * one of the "mydata:write..." forms.
     */
    private fun hasDataPermission(): Boolean {
        val scopes = UserDataManager.getInstance().scope
        // An empty scope list counts as permitted, so the loop only decides when scopes are known,
        // returning true at the first matching scope.
        if (scopes.isNotEmpty()) {
            for (scope in scopes) {
                if (scope == "mydata" ||
                        scope.contains("mydata:write") ||
                        scope.contains("mydata:write:payment")) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * Produces one entry more than item.rows: a header entry whose value key is the resolved
     * wording_name string with item.type appended, then one entry per row, so two rows give three
     * entries.
     */
    private fun buildRows(context: Context, item: UserDataPaymentVM): List<LabeledChoice> {
        val itemsList = ArrayList<LabeledChoice>()
        val rows = item.rows
        val labelName = WordingManager.getInstance().getText(context.getString(R.string.wording_birthday))
        val paymentName = WordingManager.getInstance().getText(context.getString(R.string.wording_name) + item.type)
        itemsList.add(LabeledChoice(labelName, paymentName, false))
        for (j in rows.indices) {
            val pair = rows[j]
            // Each row's first value is a string resource id whose resolved text is both the
            // lookup key and its fallback; the row's second value is shown unchanged.
            val name = WordingManager.getInstance().lookup(context.getString(pair.first), context.getString(pair.first))
            itemsList.add(LabeledChoice(name, pair.second, false))
        }
        return itemsList
    }

    private fun onPaymentClick(item: UserDataPaymentVM, view: View) {
        openPaymentForm(item, view)
    }

    private fun onDialClick(context: Context, view: View) {
        dialSupportNumber(context)
    }

    private fun isPaymentItem(items: List<ViewModelBase>, position: Int) = items[position] is UserDataPaymentVM

    /**
     * Keeps the holder it was created for, so a title emitted later still lands on that holder's
     * label. Both termination callbacks only unsubscribe, so an error leaves the label unchanged;
     * emissions are cast to String, and a null clears the label.
     */
    class PaymentTitleSubscriber(private val holder: PaymentViewHolder) : Subscriber<Any>() {
        override fun onCompleted() {
            unsubscribe()
        }

        override fun onError(e: Throwable) {
            unsubscribe()
        }

        override fun onNext(name: Any?) {
            holder.actionView.text = name as String?
        }

    }

    /**
     * Does nothing unless the view's context is an AppCompatActivity. A set payment type goes
     * through the confirmation dialog; with type "none" the form opens at once, with 11 for user
     * type "PUA" and 13 for any other.
     */
    private fun openPaymentForm(item: UserDataPaymentVM, view: View) {
        if (view.context is AppCompatActivity) {
            val userType = UserDataManager.getInstance().getUserType(view.context)
            if (item.type != "none")
                showChangeDialog(view.context)
            else if (!TextUtils.isEmpty(userType) && userType == "PUA") {
                onOpen(view.context as AppCompatActivity, "FormularFragment", 11)
            } else {
                onOpen(view.context as AppCompatActivity, "FormularFragment", 13)
            }
        }
    }

    /**
     * Nothing happens when the lookup yields an empty string or the key itself, or when no app
     * handles ACTION_DIAL; the resolveActivity check keeps startActivity from throwing
     * ActivityNotFoundException.
     */
    private fun dialSupportNumber(context: Context) {
        val lookupKey = context.getString(R.string.wording_phone_contact)
        val phoneNumber = WordingManager.getInstance().lookup(lookupKey, lookupKey)
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber != lookupKey) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNumber")
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Tracks the overlay screen first, then resolves the headline, copy and main-button text
     * through the wording lookup, each key serving as its own fallback.
     */
    private fun showChangeDialog(context: Context) {
        TrackingManager.getInstance(context).trackScreen("account:payment details:info change", "overlay")
        val headLineKey    = context.getString(R.string.wording_payment_information_change_headline)
        val copyKey        = context.getString(R.string.wording_payment_information_change)
        val buttonMainKey  = context.getString(R.string.wording_btn_carry_on)
        val headline    = WordingManager.getInstance().lookup(headLineKey, headLineKey)
        val copy        = WordingManager.getInstance().lookup(copyKey, copyKey)
        val buttonMain  = WordingManager.getInstance().lookup(buttonMainKey, buttonMainKey)
        val bundle = DialogBundle(headline = headline, copy = copy, buttonMain = buttonMain)
        DialogManager.showDialog(context, bundle.toBundle(), object: DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
                //No input expected
            }

            override fun onButtonClick(activity: Activity, tag: String?, button: View) {
                // Only the main button opens the form, choosing 11 or 13 by the user type read at
                // click time, as openPaymentForm does.
                if (button.id == R.id.dialog_btn_main) {
                    val userType = UserDataManager.getInstance().getUserType(button.context)
                    if (!TextUtils.isEmpty(userType) && userType == "PUA") {
                        onOpen(activity as AppCompatActivity, "FormularFragment", 11)
                    } else {
                        onOpen(activity as AppCompatActivity, "FormularFragment", 13)
                    }
                }
            }

        })
    }
}
