/*
 * Shows a TextItem as a single clickable text row in a delegated RecyclerView list. Binding sets
 * the label and a click listener, and the click dispatches on the item's count to log the user
 * out, open the consent settings screen through NavigationManager, or open a form via onOpen.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.viewmodels.TextItem
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.fragment.consent.ConsentSettingsFragment
import de.elralia.android.ui.view.text.CustomTextView

class UserDataSingleTextDelegate(private val context: Context):ProfileActionDelegate() {
    override fun isForViewType(items: List<ViewModelBase>, position: Int) = isSingleTextItem(items, position)
    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payLoads: MutableList<Any>)
            = bindViewHolder(items, position, holder as SingleTextViewHolder)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_user_data_single_text, parent, false)
        return SingleTextViewHolder(view)
    }

    private inner class SingleTextViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val textView: CustomTextView = view.findViewById(R.id.single_text_item)
    }

    fun bind(items: MutableList<Any>, position: Int, holder: RecyclerView.ViewHolder, payLoads: List<Any>) {
        bindViewHolder(items as List<ViewModelBase>, position, holder as SingleTextViewHolder)
    }

    private fun bindViewHolder(items:List<ViewModelBase>, position: Int, holder: SingleTextViewHolder) {
        val item = items[position] as TextItem
        holder.textView.text = item.label
        // The listener is replaced on every bind, so a recycled row acts on the item it currently
        // shows.
        holder.textView.setOnClickListener { onItemClick(item, it) }
    }

    private fun isSingleTextItem(items: List<ViewModelBase>, position: Int) = items[position] is TextItem

    private fun onItemClick(item: TextItem, view: View) {
        // The inner if has no braces, so it is the whole body of the outer condition: clicks act
        // only when the delegate's context is an AppCompatActivity and the item is not enabled.
        // Example: count 12 tracks the click and logs out; count 85 opens ConsentSettingsFragment
        // with "ProfileFragment" as BACK_TARGET and 85 as SUB_CONTENT; any other count, say 7,
        // opens FormularFragment with 7 and the item's url.
        if (context is AppCompatActivity && item.isEnabled.not())
            if (item.count == 12) {
                TrackingManager.getInstance(context).trackButtonClick("logout:success")
                AccountManager.getInstance().logout(context, false, false)
            } else if (item.count == 85) {
                val bundle = Bundle()
                bundle.putString("BACK_TARGET", "ProfileFragment")
                bundle.putInt("SUB_CONTENT", item.count)
                NavigationManager.openFragment(context, ConsentSettingsFragment::class.java, bundle, -1)
            } else {
                onOpen(context, "FormularFragment", item.count, item.url)
            }
    }
}
