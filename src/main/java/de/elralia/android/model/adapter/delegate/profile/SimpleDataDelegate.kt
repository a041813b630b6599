/*
 * Turns each CustomerInfoVM row into a nested list: the bind maps the VM's (string resource id,
 * value) pairs to LabeledChoice entries with WordingManager labels, puts them in a new ItemAdapter
 * with the inherited callback and the constructor's click listener, and shows or hides the
 * progress bar. A fresh layout manager and adapter are set on every bind, so a recycled holder
 * keeps no rows from the item it showed before.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.LabeledChoice
import de.elralia.android.model.viewmodels.CustomerInfoVM
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.utils.helper.NPALinearLayoutManager
import app.tariff.ItemAdapter

/**
 * Binds any CustomerInfoVM. Its label/value pairs are listed, and a progress bar shows until at
 * least one value is non-empty.
 */
class SimpleDataDelegate(private val clickListener: View.OnClickListener) : ProfileActionDelegate() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return isSimpleItem(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return onCreateSimpleDataViewHolder(parent)
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        val viewHolder = holder as SimpleViewHolder
        val userDataBaseVM = items[position] as CustomerInfoVM
        val labeledChoices = ArrayList<LabeledChoice>()
        var hasValue = false

        val context = viewHolder.itemView.context

        // A null items list adds no rows and leaves hasValue false, so the bind ends with an empty
        // list and a visible progress bar.
        userDataBaseVM.items?.let {
            // Each first is used as a string resource id; an id with no string resource makes
            // getString throw Resources.NotFoundException.
            val customerInfo = it as List<Pair<Int, String?>>

            for (info in customerInfo) {

                // The resource text is both lookup key and fallback, and the entry is added before
                // the value check, so rows with null or empty values still show their label.
                labeledChoices.add(
                    LabeledChoice(
                        WordingManager.getInstance().lookup(
                            context.getString(info.first),
                            context.getString(info.first)
                        ),
                        info.second,
                        false
                    )
                )

                // Example: pairs (name, "") and (email, "a@b") give two rows and hasValue true; if
                // every value is null or empty, hasValue stays false.
                if (TextUtils.isEmpty(info.second)) continue

                hasValue = true
            }
        }

        val listAdapter = ItemAdapter(labeledChoices, callback, clickListener)

        viewHolder.recyclerView.layoutManager = NPALinearLayoutManager(context)
        viewHolder.recyclerView.adapter = listAdapter
        listAdapter.notifyDataSetChanged()

        if (hasValue) {
            viewHolder.progressBar.visibility = View.GONE
        } else {
            // The bar is only tinted on the path that shows it.
            UiHelpers.setProgressBarColor(viewHolder.progressBar)
            viewHolder.progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Any subclass of CustomerInfoVM also matches here.
     */
    private fun isSimpleItem(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is CustomerInfoVM
    }

    private fun onCreateSimpleDataViewHolder(parent: ViewGroup): SimpleViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.row_progressbar_profile, parent, false)
        return SimpleViewHolder(view)
    }

    internal class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.profile_user_layout)
        val progressBar: ProgressBar = itemView.findViewById(R.id.profile_user_data_base_progress)
    }
}
