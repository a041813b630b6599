/*
 * Binds GDPRCheckBoxVM list items to a custom checkbox with an optional sub-text below it. Each
 * bind copies the label and checked state from the model into the recycled holder. It then
 * installs a listener that writes user changes back into that same model before forwarding them to
 * the listener passed to the constructor. The sub-text row is hidden but keeps its space when the
 * model has no sub-text.
 */
package de.elralia.android.model.adapter.delegate.profile;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.GDPRCheckBoxVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomCheckbox;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class GDPRCheckBoxDelegate extends AdapterDelegate<List<ViewItem>> {

    /**
     * Optional; when null, changes are only written to the model.
     */
    private CustomCheckbox.CheckedChangeListener mListener;

    public GDPRCheckBoxDelegate(CustomCheckbox.CheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof GDPRCheckBoxVM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.gdpr_checkbox,parent,false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final ViewHolder vh = (ViewHolder) holder;
        final GDPRCheckBoxVM checkBoxVM = (GDPRCheckBoxVM) items.get(position);

        vh.mCheckbox.setText(checkBoxVM.getLabel());
        // Detaching the listener before setChecked keeps the restore from firing the handler of
        // the item this holder showed before. That handler would otherwise write this state into
        // the older model.
        vh.mCheckbox.setOnCheckedChangeListener(null);
        vh.mCheckbox.setChecked(checkBoxVM.isChecked());
        vh.mCheckbox.setOnCheckedChangeListener((CheckBox, state) -> {
            // Only the CHECKED state counts as true; any other state stores false.
            checkBoxVM.setChecked(state == CustomCheckbox.State.CHECKED);
            if(mListener!=null) {
                mListener.onCheckedChanged(CheckBox,state);
            }
        });
        vh.mTextView.setFormattedText(checkBoxVM.getSubText());
        // INVISIBLE rather than GONE, so the row keeps the same height with or without a sub-text;
        // TextUtils.isEmpty treats null as empty.
        vh.mTextView.setVisibility(TextUtils.isEmpty(checkBoxVM.getSubText()) ? View.INVISIBLE : View.VISIBLE);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private CustomCheckbox mCheckbox;
        private CustomTextView mTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mCheckbox = itemView.findViewById(R.id.checkBox);
            mTextView = itemView.findViewById(R.id.textView);
        }
    }

}
