/*
 * Shows ServiceQuestionVM entries as question rows whose taps hand the question's value to a
 * ValueCallback supplied by the owner of the list. As in the other delegates, isForViewType and
 * onBindViewHolder cast the list and forward to matchesItem and bindItem, and those casts rely on
 * the match being checked first.
 */
package app.service.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tariff.DelegateAdapter
import de.elralia.android.R
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import tariff.ListItem
import tariff.ServiceQuestionVM

class ServiceQuestionAdapter(val callback: DelegateAdapter.ValueCallback?) : AdapterDelegate<List<Any>>() {

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return matchesItem(items as List<ListItem>, position)
    }

    override fun onBindViewHolder(
        items: List<Any>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        bindItem(items as List<ListItem>, position, holder, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return QuestionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.service_faq_layout, parent, false)
        )
    }

    fun matchesItem(items: List<ListItem>, position: Int): Boolean =
        items[position] is ServiceQuestionVM

    fun bindItem(
        items: List<ListItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        val questionViewHolder = holder as QuestionViewHolder
        val questionVM = items[position] as ServiceQuestionVM
        questionViewHolder.text.text = questionVM.question
        questionViewHolder.itemView.setOnClickListener {
            // With a null callback the safe call skips the whole call, including the value!!
            // argument, so nothing happens; with a callback set, a null value throws
            // NullPointerException on tap.
            callback?.onValue(questionVM.value!!)
        }
    }

    class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.question)
    }

}
