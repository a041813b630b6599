/*
 * A tappable row with a check icon, a formatted label and an error line, whose look is driven by
 * one three-valued state. Taps go through toggle to setChecked, which clears any error, stores
 * CHECKED or UNCHECKED, notifies the registered listener and redraws the icon. setError(Boolean)
 * can move the state to ERROR or back to UNCHECKED without notifying anyone. The label text is
 * either set directly or, when auto-translation is on, replaced on attach with a WordingManager
 * result.
 */
package de.elralia.android.ui.view.text

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.utils.helper.TextViewClickMovement

@StabilityInferred(parameters = 0)
class CustomCheckbox(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Set to true by toggle, so it tells taps apart from programmatic setChecked calls; only
     * setChangedByUser resets it.
     */
    private var changedByUser = false
    private lateinit var checkIcon: ImageView
    private lateinit var label: CustomTextView
    private var autoTranslate: Boolean = false
    private var initialized = false
    private lateinit var errorView: TextView
    /**
     * ERROR counts as not checked: isChecked is true only for CHECKED, so toggling from ERROR
     * yields CHECKED.
     */
    var state = State.UNCHECKED
    private var checkedChangeListener: CheckedChangeListener? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckbox, 0, 0)
        // Styleable index 3 picks the chevron layout variant; both layouts must provide the check,
        // label and errorView ids looked up below.
        val chevron = array.getBoolean(3, false)

        if (chevron) {
            LayoutInflater.from(context).inflate(R.layout.custom_checkbox_chevron, this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.custom_checkbox, this)
        }
        checkIcon = findViewById(R.id.check)
        label = findViewById(R.id.label)
        errorView = findViewById(R.id.errorView)
        // Auto-translation defaults to on when index 0 is absent; indices 2 and 1 become the tags
        // of the label and the error view.
        autoTranslate = array.getBoolean(0, true)
        label.setTag(array.getString(2))
        errorView.setTag(array.getString(1))
        array.recycle()

        setOnClickListener {
            toggle()
        }

        updateIcon()
        // setChecked only notifies the listener once this flag is true.
        initialized = true
    }

    fun isChangedByUser(): Boolean {
        return changedByUser
    }

    fun isChecked(): Boolean {
        return state == State.CHECKED
    }

    fun clearLabel() {
        label.enableLinkMovementWithListener(null)
    }

    fun setLabelWithListener(
            labelText: String?,
            ClickMovementListener: TextViewClickMovement.LinkClickListener?
    ) {
        label.dynamic = false
        label.setFormattedText(labelText)
        label.textSize = 14f
        // Passes null first, the same call clearLabel makes, before installing the given listener.
        label.enableLinkMovementWithListener(null)
        label.enableLinkMovementWithListener(ClickMovementListener)
    }

    fun updateIcon() {
        val icon = when (state) {
            State.CHECKED -> ContextCompat.getDrawable(context, R.drawable.ic_checkbox_checked)
            State.ERROR -> ContextCompat.getDrawable(
                context,
                R.drawable.ic_checkbox_unchecked_error
            )
            else -> ContextCompat.getDrawable(context, R.drawable.ic_checkbox_unchecked)
        }
        checkIcon.setImageDrawable(icon)
    }

    fun toggle() {
        changedByUser = true
        setChecked(!isChecked())
        updateIcon()
        errorView.visibility = View.GONE
    }

    fun setLabelText(text: String?) {
        label.setFormattedText(text)
    }

    fun setLabelTextWithListener(
            labelText: String?,
            ClickMovementListener: TextViewClickMovement.LinkClickListener?
    ) {
        label.setFormattedText(labelText)
        label.enableLinkMovementWithListener(ClickMovementListener)
    }

    fun setLabelColor(color: Int) {
        label.setTextColor(color)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (autoTranslate) {
            // Uses this view's own tag, not the label tag set in init, together with the label's
            // current text.
            setLabelText(WordingManager.getInstance().lookup(tag?.toString(), label.text.toString()))
        }
    }

    fun setIsDynamic(isDynamic: Boolean) { label.dynamic = isDynamic }

    fun setChangedByUser(changedByUser: Boolean) {
        this.changedByUser = changedByUser
    }

    fun setChecked(isChecked: Boolean) {
        // Clearing the error first turns an ERROR state into UNCHECKED and hides the error line
        // before the new value is stored.
        setError(null)
        state = if (isChecked) State.CHECKED else State.UNCHECKED
        if (initialized) {
            // Fires on every call after construction, even when the value does not change:
            // setChecked(true) twice notifies twice with CHECKED.
            checkedChangeListener?.let { it.onCheckedChanged(this, state) }
        }
        updateIcon()
    }

    fun setError(error: String?) {
        // A null or empty message leaves a CHECKED state untouched and turns ERROR into UNCHECKED.
        setError(!TextUtils.isEmpty(error))

        if (!TextUtils.isEmpty(error)) {
            errorView.text = error
            errorView.visibility = View.VISIBLE
        } else {
            errorView.visibility = View.GONE
        }
    }

    fun setOnCheckedChangeListener(listener: CheckedChangeListener) {
        checkedChangeListener = listener
    }

    fun setText(text: String?) {
        label.setFormattedText(text)
    }

    fun setError(error: Boolean) {
        // Only leaving ERROR is handled here; clearing the error never restores CHECKED, and no
        // listener is notified either way.
        if (error) {
            state = State.ERROR
        } else if (state == State.ERROR) {
            state = State.UNCHECKED
        }
        updateIcon()
    }

    interface CheckedChangeListener {
        fun onCheckedChanged(customCheckbox: CustomCheckbox, state: State)
    }

    enum class State {
        UNCHECKED,
        CHECKED,
        ERROR
    }
}
