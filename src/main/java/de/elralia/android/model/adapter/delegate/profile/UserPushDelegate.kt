/*
 * Renders CheckItem rows as a title plus a description that reflects whether the item is checked.
 * Each holder gets the constructor's click listener once, when it is created. Each bind then
 * stores the current item in the row's tag, so that shared listener can tell which item was
 * tapped. currentHolder keeps the most recently bound holder.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.CheckItem
import de.elralia.android.model.viewmodels.ViewModelBase

class UserPushDelegate constructor(
    private val context: Context?,
    private val clickListener: View.OnClickListener?
) : ProfileActionDelegate() {

    /**
     * This is the last holder passed to bindItems, not necessarily a visible one or the one for
     * any particular item; only bindItems writes it.
     */
    var currentHolder: UserPushViewHolder? = null
        private set

    /**
     * The listener is attached once per holder here and is not re-attached on bind; the tag set in
     * bindItems is what changes per row.
     */
    inner class UserPushViewHolder(
        itemView: View,
        clickListener: View.OnClickListener?
    ) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(clickListener)
        }

        val title: TextView = itemView.findViewById(R.id.textview_title_vertical_list_item)
        val message: TextView = itemView.findViewById(R.id.textview_description_vertical_list_item)
    }

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return isUserPush(items, position)
    }

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payLoads: MutableList<Any>) {
        bindItems(items, position, holder, payLoads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.user_push_row_view, parent, false)
        return UserPushViewHolder(view, clickListener)
    }

    @Suppress("UNUSED_PARAMETER")
    fun bindItems(items: List<*>, position: Int, holder: RecyclerView.ViewHolder, payLoads: List<*>) {
        val item = items[position] as CheckItem
        val vh = holder as UserPushViewHolder

        currentHolder = vh

        // The shared click listener depends on this tag to find the CheckItem, so it must be
        // refreshed on every bind.
        vh.itemView.tag = item

        currentHolder?.title?.text = item.label
        // If no context is found, binding stops here and the message keeps its previous text.
        val context = currentHolder?.itemView?.context ?: return

        // isChecked selects one of two description resources, and the chosen one is passed through
        // WordingManager.
        if (item.isChecked) {
            currentHolder?.message?.text = WordingManager.getInstance().getText(context.getString(R.string.user_push_row_description_on_text))
        } else {
            currentHolder?.message?.text = WordingManager.getInstance().getText(context.getString(R.string.user_push_row_description_off_text))
        }
    }

    fun isUserPush(items: List<*>, position: Int): Boolean {
        // The cast accepts a null element, which then yields false rather than a crash.
        val `object` = items[position] as ViewModelBase?

        return `object` is CheckItem
    }
}
