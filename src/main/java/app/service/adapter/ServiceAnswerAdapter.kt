/*
 * Displays a service answer as a formatted title above HTML content in a WebView, with a link that
 * opens the contact form. Binding wraps the answer's HTML with app styling through UiHelpers and
 * loads it against the asset base URL. It then attaches a web client tied to the holder's progress
 * bar.
 */
package app.service.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.help.ContactFormFragment
import de.elralia.android.ui.view.text.CustomTextView
import tariff.ListItem
import tariff.ServiceAnswerVM
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import de.elralia.android.model.webview.ElraliaWebClient as ProgressWebViewClient

class ServiceAnswerAdapter : AdapterDelegate<List<ListItem>>() {

    override fun isForViewType(items: List<ListItem>, position: Int): Boolean {
        return isAnswerItem(items, position)
    }

    fun isAnswerItem(items: List<ListItem>, position: Int): Boolean {
        return items[position] is ServiceAnswerVM
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_service_answer, parent, false)
        return AnswerViewHolder(view)
    }

    override fun onBindViewHolder(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindAnswer(items, position, holder, payloads)
    }

    fun bindAnswer(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val answerHolder = holder as AnswerViewHolder
        val answer = items[position] as ServiceAnswerVM
        answerHolder.title.setFormattedText(answer.title)

        val html = UiHelpers.wrapHtmlWithStyle(holder.itemView.context, answer.html, false)
        answerHolder.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null)
        // A new client is created on every bind so it refers to this holder's progress bar.
        answerHolder.webView.webViewClient = ProgressWebViewClient(null, answerHolder.progressBar, null, false, true)

        answerHolder.linkView.setOnClickListener { openContactForm(answerHolder, it) }
    }

    private fun openContactForm(holder: AnswerViewHolder, view: View) {
        val bundle = Bundle()
        bundle.putInt("SUB_CONTENT", 64)
        // The item's context must be a FragmentActivity, or the cast throws ClassCastException;
        // the SUB_CONTENT value of 64 is passed as given.
        NavigationManager.openFragment(holder.itemView.context as FragmentActivity, ContactFormFragment::class.java, bundle, -1)
    }

    class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: CustomTextView = itemView.findViewById(R.id.service_topic_answer_title_tv)
        val webView: WebView = itemView.findViewById(R.id.service_topic_answer_content_wv)
        val linkView: CustomTextView = itemView.findViewById(R.id.service_topic_answer_link_tv)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)

        init {
            // Set once per holder, so every answer loaded into this WebView, including after
            // recycling, runs with JavaScript on.
            webView.settings.javaScriptEnabled = true
        }
    }
}
