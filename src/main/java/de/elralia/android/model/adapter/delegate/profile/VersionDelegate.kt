/*
 * Shows the app version in the profile list: MarkerVM rows are claimed here, and each bind takes
 * the version_number wording, with its resource text as fallback, and replaces every {VERSION}
 * placeholder with the version string from AppDataProvider.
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
import de.elralia.android.model.viewmodels.MarkerVM
import de.elralia.android.model.viewmodels.ViewModelBase
import app.session.AppDataProvider

class VersionDelegate(private val context: Context) : ProfileActionDelegate() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return isVersionItem(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return onCreateVersionViewHolder(parent)
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payLoads: MutableList<Any>
    ) {
        val viewHolder = holder as VersionViewHolder

        // Uses the constructor's Context for both the version and the wording, not the holder's
        // view context.
        val version = AppDataProvider.getInstance(context).getVersionString(context)
        val value = WordingManager.getInstance()
            .lookup(context.getString(R.string.version_number), context.getString(R.string.version_number))
        // Example: wording "Version {VERSION}" and version "4.2" give "Version 4.2"; a wording
        // without the placeholder is shown unchanged.
        viewHolder.textView.text = value.replace("{VERSION}", version)
    }

    private fun isVersionItem(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is MarkerVM
    }

    private fun onCreateVersionViewHolder(parent: ViewGroup): VersionViewHolder {
        // Inflates with the constructor's Context and attachToRoot false, leaving attachment to
        // the RecyclerView.
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.row_version_profile, parent, false)
        return VersionViewHolder(view)
    }

    inner class VersionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.profile_version_text)
    }
}
