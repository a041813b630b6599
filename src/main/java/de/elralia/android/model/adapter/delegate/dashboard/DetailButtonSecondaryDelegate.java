/*
 * Renders each DetailButtonVM that is not primary as a button row in a RecyclerView built with the
 * AdapterDelegates library. isForViewType decides whether a list item belongs here.
 * onCreateViewHolder inflates detail_button_secondary and attaches the shared click listener once
 * per holder. onBindViewHolder then copies the view id, label, optional hint and loading state
 * onto that holder each time it is bound. Because every row shares one listener, handlers can tell
 * the buttons apart only by the view id set during binding.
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
import de.elralia.android.model.viewmodels.DetailButtonVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextButton;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class DetailButtonSecondaryDelegate extends AdapterDelegate<List<ViewItem>> {

    private final Context mContext;
    /**
     * Every holder this delegate creates shares this one listener, which is handed the clicked
     * button view.
     */
    private final View.OnClickListener mClickListener;

    public DetailButtonSecondaryDelegate(Context context, View.OnClickListener onClickListener) {
        mContext = context;
        mClickListener = onClickListener;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int i) {
        ViewItem item = items.get(i);
        // Primary DetailButtonVM items and items of any other type return false, so the adapter's
        // other delegates handle them.
        return item instanceof DetailButtonVM && !((DetailButtonVM) item).isPrimary();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.detail_button_secondary, viewGroup, false);
        return new TileViewHolder(view, mClickListener);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> list) {
        DetailButtonVM buttonVM = (DetailButtonVM) items.get(position);
        TileViewHolder tileViewHolder = (TileViewHolder) viewHolder;
        // The id comes from the view model and is set again on each bind, because a recycled
        // holder still carries the id of the row it showed before.
        tileViewHolder.mButton.setId(buttonVM.getViewId());
        // The view model holds a label key, and WordingManager turns that key into the displayed
        // text.
        tileViewHolder.mButton.setText(WordingManager.getInstance().lookup(buttonVM.getLabelId()));

        // TextUtils.isEmpty treats null and "" the same way, so in both cases the hint view is set
        // to GONE and takes no space.
        if (!TextUtils.isEmpty(buttonVM.getHint())) {
            tileViewHolder.mSubText.setFormattedText(buttonVM.getHint());
            tileViewHolder.mSubText.setVisibility(View.VISIBLE);
        } else {
            tileViewHolder.mSubText.setVisibility(View.GONE);
        }

        // While loading, the progress bar takes the button's place, so the button cannot be
        // tapped. Both branches set both views, so a recycled holder never keeps the previous
        // row's state.
        if (buttonVM.isLoading()) {
            tileViewHolder.mProgressBar.setVisibility(View.VISIBLE);
            tileViewHolder.mButton.setVisibility(View.GONE);
        } else {
            tileViewHolder.mProgressBar.setVisibility(View.GONE);
            tileViewHolder.mButton.setVisibility(View.VISIBLE);
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextButton mButton;
        private final CustomTextView mSubText;
        private final ProgressBar mProgressBar;

        private TileViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            mButton = itemView.findViewById(R.id.detail_btn);
            mButton.setOnClickListener(onClickListener);
            mSubText = itemView.findViewById(R.id.detail_btn_subtext);
            mProgressBar = itemView.findViewById(R.id.button_progress);
        }
    }
}
