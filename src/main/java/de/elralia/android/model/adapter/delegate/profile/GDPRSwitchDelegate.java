/*
 * Binds GDPRSwitchVM list items to a titled switch with a hint and a warning line. Each bind
 * copies the texts and the checked state from the model, and the warning shows only while the
 * switch is off. A user toggle updates the model and the warning and tags the switch with its
 * model. The toggle is then forwarded to the listener passed to the constructor, which can read
 * the model back through getTag.
 */
package de.elralia.android.model.adapter.delegate.profile;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.GDPRSwitchVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomSwitch;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class GDPRSwitchDelegate extends AdapterDelegate<List<ViewItem>> {

    /**
     * Called on every user toggle without a null check, so the constructor must receive a non-null
     * listener.
     */
    private CompoundButton.OnCheckedChangeListener mListener;

    public GDPRSwitchDelegate(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof GDPRSwitchVM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.gdpr_switch,parent,false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        final ViewHolder vh = (ViewHolder) holder;
        final GDPRSwitchVM switchVM = (GDPRSwitchVM) items.get(position);

        vh.mTitle.setFormattedText(switchVM.getTitle());
        vh.mHint.setFormattedText(switchVM.getHint());
        vh.mWarning.setFormattedText(switchVM.getWarning());
        // Removing the listener first keeps setChecked from running the previous item's handler.
        // That handler would write this value into the old item's model and forward a change the
        // user never made.
        vh.mSwitch.setOnCheckedChangeListener(null);
        vh.mSwitch.setChecked(switchVM.isChecked());
        showWarning(vh.mWarning, switchVM.isChecked());
        vh.mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchVM.setChecked(isChecked);
            showWarning(vh.mWarning,isChecked);
            // The tag is set only here, just before forwarding. The shared listener therefore sees
            // the model of the switch that actually changed.
            vh.mSwitch.setTag(switchVM);
            mListener.onCheckedChanged(buttonView,isChecked);
        });

    }

    private void showWarning(View warning, boolean isChecked) {
        // Off shows the warning; on hides it with GONE, so the row shrinks.
        warning.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView mTitle;
        private CustomTextView mHint;
        private CustomTextView mWarning;
        private CustomSwitch mSwitch;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle=(CustomTextView) itemView.findViewById(R.id.title);
            mHint=(CustomTextView) itemView.findViewById(R.id.hint);
            mWarning=(CustomTextView) itemView.findViewById(R.id.warning);
            mSwitch = (CustomSwitch) itemView.findViewById(R.id.active);
        }
    }


}
