/*
 * Renders a primary detail button with an optional hint text below it and a progress bar that
 * replaces the button while loading. This delegate claims only DetailButtonVM items marked
 * primary, so any non-primary button has to be claimed by some other registered delegate. Creation
 * attaches the shared click listener and tints the progress bar once. Each bind then sets the
 * button's id and label, the hint and the loading state from the view model.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.DetailButtonVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextButton;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class DetailButtonDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;
    private final View.OnClickListener mClickListener;

    public DetailButtonDelegate(Context context, View.OnClickListener onClickListener) {
        mContext = context;
        mClickListener = onClickListener;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        ViewItem item = items.get(position);
        // Both conditions must hold: a DetailButtonVM whose isPrimary is false is not claimed
        // here.
        return (item instanceof DetailButtonVM) && ((DetailButtonVM) item).isPrimary();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The listener is passed into the holder constructor, so each new holder wires its button
        // to the same listener.
        return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.detail_button_primary, viewGroup, false), mClickListener);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final DetailButtonVM button = (DetailButtonVM) items.get(position);
        final TileViewHolder viewHolder = (TileViewHolder) holder;

        // The item's view id is written onto the button at every bind, so the shared listener sees
        // the id of the row currently shown.
        viewHolder.mButton.setId(button.getViewId());
        viewHolder.mButton.setText(WordingManager.getInstance().lookup(button.getLabelId()));

        // A non-empty hint is shown and made visible again, which matters for recycled holders. A
        // null or empty hint hides the subtext completely.
        if (!TextUtils.isEmpty(button.getHint())) {
            viewHolder.mSubText.setFormattedText(button.getHint());
            viewHolder.mSubText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mSubText.setVisibility(View.GONE);
        }

        // Loading swaps the button for the progress bar, and not loading swaps them back, so each
        // bind leaves exactly one of the two visible.
        if (button.isLoading()) {
            viewHolder.mProgressBar.setVisibility(View.VISIBLE);
            viewHolder.mButton.setVisibility(View.GONE);
        } else {
            viewHolder.mProgressBar.setVisibility(View.GONE);
            viewHolder.mButton.setVisibility(View.VISIBLE);
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextButton mButton;
        private final CustomTextView mSubText;
        private final ProgressBar mProgressBar;

        /**
         * Runs once per inflated view: it finds the child views, attaches the listener and tints
         * the progress bar, so binds don't repeat this work.
         */
        private TileViewHolder(View view, View.OnClickListener onClickListener) {
            super(view);
            mButton = view.findViewById(R.id.detail_btn);
            mButton.setOnClickListener(onClickListener);
            mSubText = view.findViewById(R.id.detail_btn_subtext);
            mProgressBar = (ProgressBar) view.findViewById(R.id.button_progress);
            // The tint is applied when the holder is created and persists across rebinds of the
            // same holder.
            Utils.tintProgress(mProgressBar);
        }
    }
}
