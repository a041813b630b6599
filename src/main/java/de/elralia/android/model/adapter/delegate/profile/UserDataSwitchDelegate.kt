/*
 * Shows a ToggleItem as a switch row and also serves as the FormListener for the check that starts
 * when the user flips it. A flip writes the new state into the item, remembers it as toggledItem
 * and calls onSwitchToggled with this delegate as listener. The callbacks then either turn the
 * switch on, or turn it off and clear the item's enabled flag, through the shared holder and
 * toggledItem fields.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.ToggleItem
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomSwitch
import form.FormListener

class UserDataSwitchDelegate(private val context: Context):ProfileActionDelegate(), FormListener {
    override fun isForViewType(items: List<ViewModelBase>, position: Int) = isSwitchItem(items, position)
    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payLoads: MutableList<Any>)
            = bindViewHolder(items, position, holder as SwitchViewHolder)

    /**
     * Counts onBiometricError calls for the delegate's whole life and is not reset in this class;
     * only the call that brings it to exactly 5 turns the switch and the item off.
     */
    private var clickCount = 0
    /**
     * Set on every bind to the holder just bound; the listener callbacks change that holder's
     * switch.
     */
    private var holder :SwitchViewHolder? = null
    private var toggledItem: ToggleItem? = null

    override fun onBiometricError() {
        val hold = holder ?: return
        clickCount += 1
        if (5 == clickCount) {
            hold.switchView.isChecked = false
            toggledItem?.enabled = false
        }
    }

    override fun onLoginFailed() {
        holder?.switchView?.isChecked = false
        toggledItem?.enabled = false
    }

    override fun onBiometricSuccess() {
        holder?.switchView?.isChecked = true
    }

    override fun onBiometricFailed() {
        holder?.switchView?.isChecked = false
        toggledItem?.enabled = false
    }

    override fun hideLoading() {

    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_user_data_switch, parent, false)
        return SwitchViewHolder(view)
    }

    private inner class SwitchViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val switchView: CustomSwitch = view.findViewById(R.id.switch_item)
    }

    fun bind(items: MutableList<Any>, position: Int, holder: RecyclerView.ViewHolder, payLoads: List<Any>) {
        bindViewHolder(items as List<ViewModelBase>, position, holder as SwitchViewHolder)
    }

    private fun bindViewHolder(items: List<ViewModelBase>, position: Int, holder: SwitchViewHolder) {
        val item = items[position] as ToggleItem
        this.holder = holder
        holder.switchView.setHtmlText(item.label)
        holder.switchView.isChecked = item.enabled

        holder.switchView.setOnCheckedChangeListener { view, checked ->
            onSwitchChanged(item, view, checked)
        }
    }

    private fun onSwitchChanged(item: ToggleItem, view: CompoundButton?, checked: Boolean) {
        // isPressed filters out programmatic changes: setting isChecked in bindViewHolder or in
        // the callbacks also fires the listener, but only a touch marks the view pressed, so only
        // user flips start the check.
        if (view != null && view.isPressed) {
            item.enabled = checked
            toggledItem = item
            onSwitchToggled(context as AppCompatActivity, item.count, checked, this)
        }
    }

    private fun isSwitchItem(items: List<ViewModelBase>, position: Int) = items[position] is ToggleItem
}
