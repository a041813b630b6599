/*
 * Binds ProfileTextRowVM items to a tile with a label, an input value and an optional info view.
 * An empty input collapses all three. Otherwise the label shows when non-empty, the info view
 * shows when the model reports it has info, and tapping the info view passes the row model to the
 * ProfileTextAdapter listener from the constructor.
 */
package de.elralia.android.model.adapter.delegate.profile;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.adapter.ProfileTextAdapter;
import de.elralia.android.model.viewmodels.ProfileTextRowVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class UserProfileTextDelegate extends ProfileDelegate {

    private ProfileTextAdapter.OnItemClickListener mListener;

    public UserProfileTextDelegate(ProfileTextAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof ProfileTextRowVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_tile_content_text, parent, false);

        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;

        final ProfileTextRowVM textRowVM = (ProfileTextRowVM) items.get(position);

        // An empty or null input hides the label as well, even when the label has text.
        if (TextUtils.isEmpty(textRowVM.getInput())) {
            viewHolder.mLabel.setVisibility(View.GONE);
            viewHolder.mInput.setVisibility(View.GONE);
            viewHolder.mInfo.setVisibility(View.GONE);
        } else {
            viewHolder.mLabel.setVisibility(TextUtils.isEmpty(textRowVM.getLabel()) ? View.GONE : View.VISIBLE);
            viewHolder.mInput.setVisibility(View.VISIBLE);
            // The info view is hidden unless the model has info, but its click listener below is
            // still set.
            viewHolder.mInfo.setVisibility(textRowVM.isHasInfo() ? View.VISIBLE : View.GONE);

            viewHolder.mLabel.setText(textRowVM.getLabel());
            viewHolder.mInput.setText(textRowVM.getInput());

            // When the label is gone the input drops its start margin, so it begins at the start
            // edge instead of leaving the label's space empty.
            if (viewHolder.mLabel.getVisibility() == View.GONE) {
                RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) viewHolder.mInput.getLayoutParams();
                inputParams.setMarginStart(0);
                viewHolder.mInput.setLayoutParams(inputParams);
            }

            // The lambda captures this row's model, so each bind replaces the previous listener
            // and a recycled tile reports the row it now shows.
            viewHolder.mInfo.setOnClickListener(v -> mListener.onItemClick(textRowVM));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mLabel;
        private final TextView mInput;
        private final View mInfo;

        public ViewHolder(View itemView) {
            super(itemView);

            mLabel = (TextView) itemView.findViewById(R.id.label);
            mInput = (TextView) itemView.findViewById(R.id.input);
            mInfo = itemView.findViewById(R.id.info);
        }
    }
}
